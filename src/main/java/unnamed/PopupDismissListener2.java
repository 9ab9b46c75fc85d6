/*
 * When the popup is dismissed, empties the menu's items list, resetting each item view's icon and
 * label alpha to 255 as it is removed, then calls the menu callback's onHide. Items are always
 * taken from index 0 until the list is empty.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.pellanex.xbrowser.R;

class PopupDismissListener2 implements PopupWindow.OnDismissListener
{
  final MenuView menu;

  PopupDismissListener2(final MenuView mv)
  {
    this.menu = mv;
  }

  @Override
  public void onDismiss()
  {
    if ((this.menu.items != null) && (this.menu.items.size() > 0))
    {
      while (this.menu.items.size() > 0)
      {
        final View cur = (View)this.menu.items.get(0);
        final ImageView labelView = (ImageView)cur.findViewById(R.id.cell_icon);
        labelView.setAlpha(255);
        final TextView label = (TextView)cur.findViewById(R.id.cell_label);
        label.getPaint().setAlpha(255);
        this.menu.items.remove(cur);
      }
    }

    this.menu.callback.onHide();
  }
}
