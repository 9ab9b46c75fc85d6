/*
 * Holds a title text view and an icon image view, and can only be created from within this
 * package.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

public class BookmarkViewHolder {
    TextView title;     
    ImageView icon;

    BookmarkViewHolder() {}
}
