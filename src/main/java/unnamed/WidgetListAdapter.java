/*
 * Supplies the widget cells for WidgetActivity's picker from that activity's static icon and text
 * arrays. The number of cells equals the number of icons. getView inflates a cell only when there
 * is no recycled view, and it keeps the cell's views in a holder stored as the view's tag. It then
 * fills in the title and the icon for the given position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.WidgetActivity;

public class WidgetListAdapter extends BaseAdapter{

	final WidgetActivity activity;
	
	private LayoutInflater inflater = null;
	
	private int itemWidth = 0;
	
	private int textColor  = 0;
	
	public WidgetListAdapter(WidgetActivity activity, Context c) {
		this.activity = activity;
		
		inflater = LayoutInflater.from(c);
		
		// Each cell's fixed width comes from a dimension resource, and the text color comes from
		// the current theme with a color resource as the fallback.
		itemWidth =  c.getResources().getDimensionPixelOffset(R.dimen.widget_item_width);
		
		textColor = ThemeManager.getInstance().getColor("widget_text_color", R.color.menu_text);
	}

	@Override
	public int getCount() {
		return WidgetActivity.getWidgetIcons().length;
	}

	@Override
	public Object getItem(int position) {
		// The item is simply its position, since the cell's data comes from the static arrays.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		
		View v = null;
		WidgetViewHolder item = null;
		
		// Only new views are inflated and looked up; recycled views reuse the holder in their tag,
		// which skips findViewById.
		if (convertView == null) {
			
			v = inflater.inflate(R.layout.widget_item, null);
			
			item = new WidgetViewHolder(this);
			
			item.title = (TextView)v.findViewById(R.id.widget_title);
			
			item.image = (ImageView)v.findViewById(R.id.widget_image);
			
			v.setTag(item);
			
			v.setLayoutParams(new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT));
			
		}
		else {
			item = (WidgetViewHolder)convertView.getTag();
			v = convertView;
		}
		
		// the text array holds two entries per widget; the title is the first of each pair
		item.title.setText(WidgetActivity.getWidgetTexts()[index*2]);
		
		item.title.setTextColor(textColor);
		
		// Icons are indexed one per widget, unlike the texts, which come in pairs.
		item.image.setImageResource(WidgetActivity.getWidgetIcons()[index]);
		
		return v;
	}

}
