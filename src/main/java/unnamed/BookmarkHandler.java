/*
 * Applies background bookmark results on the handler's thread, choosing the action by the message
 * code. Code 1000 dismisses the progress dialog. Code 1001 sorts the root folder's children,
 * refreshes the first adapter, resets progress and shows msg.obj as a toast. Code 0 shows the
 * toast and switches the dialog message to the syncing text. Any other code only shows the toast.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pellanex.xbrowser.BookmarkActivity;
import com.pellanex.xbrowser.BookmarkActivity$BookmarkFolder;
import com.pellanex.xbrowser.R;

import java.util.Collections;

public class BookmarkHandler extends Handler {

    final BookmarkActivity activity;

    public BookmarkHandler(BookmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case 1000:
                BookmarkActivity.getProgressDialog(activity).dismiss();
                break;

            case 1001:
                // Sorting must come before notifyDataSetChanged so the list redraws in the new
                // order.
                Collections.sort(BookmarkActivity$BookmarkFolder.getChildren(BrowserDatabase.rootFolder),
                        BookmarkActivity.getItemComparator(activity));
                activity.firstAdapter.notifyDataSetChanged();
                activity.resetProgress();
                // Every case except 1000 casts msg.obj to String, so a sender must put a String
                // there or the cast throws.
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;

            case 0:
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                BookmarkActivity.getProgressDialog(activity).setMessage(activity.getString(R.string.sync_syncing));
                break;

            default:
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
        }
    }
}
