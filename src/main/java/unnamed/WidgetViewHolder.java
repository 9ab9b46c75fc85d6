/*
 * Groups one grid cell's title and image views with the WidgetListAdapter given to its
 * constructor, held in a final field.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one built-in shortcut in the widget screen's grid.
 */
public class WidgetViewHolder {
	final WidgetListAdapter adapter;
	public TextView title;
	public ImageView image;

	public WidgetViewHolder(WidgetListAdapter adapter) {
		this.adapter = adapter;
	}
}
