/*
 * Holds the views of one bookmark row together with the owning BookmarkActivity, so a list adapter
 * can fill and reuse them without looking each view up again.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.xbrowser.AListTest$BaseViewHolder;
import com.pellanex.xbrowser.BookmarkActivity;

/**
 * View holder for bookmark list items in {@link BookmarkActivity}.
 */
public class BookmarkViewHolder2
        extends AListTest$BaseViewHolder {

    public ImageView icon;

    public ImageView thumbnail;

    public TextView titleView;

    public TextView subtitleView;

    public ImageView starIcon;

    public ImageView folderIcon;

    public ImageView smallIcon;

    public ImageView arrowIcon;

    public View checkBox;

    public View divider;

    final BookmarkActivity activity;

    /**
     * Stores only the activity; every view field stays null until the code that builds the row
     * assigns it.
     */
    BookmarkViewHolder2(BookmarkActivity activity) {
        super();
        this.activity = activity;
    }
}
