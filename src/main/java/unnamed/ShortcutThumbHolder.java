/*
 * Holds the root, icon and title views of one shortcut thumbnail entry, with its
 * WidgetShortcutThumb.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.xbrowser.gowidget.WidgetShortcutThumb;

public class ShortcutThumbHolder {
  public View view;
  public ImageView icon;
  public TextView title;

  final WidgetShortcutThumb thumb;
  public ShortcutThumbHolder(WidgetShortcutThumb wt) {
    thumb = wt;
  }
}
