/*
 * Listens for clicks on a bookmark screen, and only a click on the activity's toggle text view
 * does anything: it asks the activity to refresh its dialog mode.
 */
package unnamed;

import android.view.View;

import com.pellanex.xbrowser.BookmarkActivity;

public class BookmarkClickListener implements View.OnClickListener {

    final BookmarkActivity activity;

    public BookmarkClickListener(BookmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view == BookmarkActivity.getToggleText(this.activity)) {
            BookmarkActivity.refreshDialogMode(this.activity);
        }
    }
}
