/*
 * A plain holder that pairs an integer code with a view and a display text, all set once by the
 * constructor.
 */
package unnamed;

import android.view.View;

public class MenuItemInfo2 {
    public int code;
    public String text;
    View view;

    public MenuItemInfo2(int code, View view, String text) {
        this.code = code;
        this.view = view;
        this.text = text;
    }
}
