/*
 * Holds the title, url, time, favicon, delete icon and thumbnail views of one history row,
 * together with the HistoryActivity passed in, so row code can reach it.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.xbrowser.AListTest$BaseViewHolder;
import com.pellanex.xbrowser.HistoryActivity;

public class HistoryViewHolder extends AListTest$BaseViewHolder {
  View rootView;
  public TextView titleView;
  public TextView urlView;
  public TextView timeView;
  public ImageView favicon;
  public ImageView deleteIcon;
  public ImageView thumbnail;

  final HistoryActivity activity;
  HistoryViewHolder(HistoryActivity historyActivity) {
    activity = historyActivity;
  }
}
