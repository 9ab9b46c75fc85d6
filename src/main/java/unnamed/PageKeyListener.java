/*
 * Handles keys only for the page edit view; keys on any other view return false. Key code 4 hides
 * the manager's edit view and consumes the key. Codes 19 and 20 are always consumed, but they hide
 * the edit view only when a form field is set and its max lines is 1, so a multi-line field keeps
 * the view open.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.alnora.gobrowser.webpage.PageManager;
import com.pellanex.xbrowser.R;

/***
 * Key handling for the page's edit view
 */
public class PageKeyListener implements View.OnKeyListener
{
  final PageManager manager;

  public PageKeyListener(final PageManager pageManager)
  {
    this.manager = pageManager;
  }

  @Override
  public boolean onKey(final View v, final int keyCode, final KeyEvent ev)
  {
    boolean consumed = false;
    if (v.getId() == R.id.page_edit_view)
    {
      switch (keyCode)
      {
        default:
          break;
        case 4:
          PageManager.hideEditViewOf(this.manager);
          consumed = true;
          break;
          case 19:
          case 20:
            if ((PageManager.getFormField(this.manager) != null) && (PageManager.getFormField(this.manager).getMaxLines() == 1))
              PageManager.hideEditViewOf(this.manager);
            consumed = true;
      }
    }

    return consumed;
  }
}
