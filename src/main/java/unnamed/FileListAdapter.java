package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.ui.FileListView;

import java.io.File;

/**
 * Adapter for the legacy {@code FileListView}.
 * Renders a simple list of files/directories with a title text view
 * and an icon (folder for directories, file icon otherwise).
 */
public class FileListAdapter extends BaseAdapter {

    final FileListView listView;
    private LayoutInflater inflater;

    /**
     * Creates a new file list adapter.
     *
     * @param listView the enclosing {@code FileListView} used to access the files list
     * @param context  the Android context
     */
    public FileListAdapter(FileListView listView, Context context) {
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reads the live files list on every call. Changes to it need notifyDataSetChanged().
        return FileListView.getFiles(listView).size();
    }

    @Override
    public Object getItem(int position) {
        return FileListView.getFiles(listView).get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the files are reordered.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        BookmarkViewHolder holder;

        // Only rows inflated here carry a BookmarkViewHolder tag, so convertView must come from
        // this adapter.
        if (convertView == null) {
            // Inflating with a null parent drops the row root's layout_ attributes.
            row = inflater.inflate(R.layout.bookmark_swipe_list_row, null);
            holder = new BookmarkViewHolder();
            holder.title = (TextView) row.findViewById(R.id.bookmark_row_title);
            holder.icon = (ImageView) row.findViewById(R.id.trailing_favicon_view);
            row.setTag(holder);
        } else {
            holder = (BookmarkViewHolder) convertView.getTag();
            row = convertView;
        }

        File file = (File) FileListView.getFiles(this.listView).get(position);
        String fileName = file.getName();
        holder.title.setText(fileName);
        // A missing file is not a directory, so it shows the file icon.
        if (file.isDirectory()) {
            holder.icon.setImageResource(R.drawable.list_item_folder);
        } else {
            holder.icon.setImageResource(R.drawable.list_item_file);
        }

        // Alternate row backgrounds even/odd
        if (position % 2 == 0) {
            row.setBackgroundResource(R.drawable.aaa_bookmark_list_even_row);
        } else {
            row.setBackgroundResource(R.drawable.aaa_bookmark_list_odd_row);
        }

        return row;
    }
}
