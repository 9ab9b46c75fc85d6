/*
 * List adapter for a grid picker in which each int in the array is an index into
 * MenuItemInfo.instances, and each cell shows that item's title and icon. getItemId returns the
 * stored index, so a click listener receives the MenuItemInfo index as its id, while getItem
 * returns only the position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.xbrowser.R;

class GridPickerAdapter extends BaseAdapter {
  private LayoutInflater mInflater;
  private int[] mData;
  final GridPickerDialog owner;

  public GridPickerAdapter(GridPickerDialog d, Context context, int[] data) {
    owner = d;
    mInflater = LayoutInflater.from(context);
    mData = data;
  }

  public int getCount() {
    // The data array must not be null; the count is its length.
    return mData.length;
  }

  /**
   * Returns the position itself; the stored id comes from getItemId instead.
   */
  public Object getItem(int position) {
    return position;
  }

  public long getItemId(int position) {
    return mData[position];
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    // A new row is inflated on every call, so convertView is never reused.
    convertView = mInflater.inflate(R.layout.theme_list_item, null);

    TextView name = (TextView) convertView.findViewById(R.id.text);
    ImageView image = (ImageView) convertView.findViewById(R.id.thumbnail);

    // Every value in mData must be a valid index into MenuItemInfo.instances.
    int id = mData[position];
    // Title and icon come from the same instance, so a cell never mixes two items.
    name.setText(MenuItemInfo.instances[id].title);
    image.setImageDrawable(MenuItemInfo.instances[id].icon);
    return convertView;
  }
}
