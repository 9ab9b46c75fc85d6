/*
 * Grid adapter that indexes MenuEntry.entries through template: position p shows entry
 * template[p], and getItemId returns that same template value. Disabled positions are looked up in
 * owner.extraIds on every getView or isEnabled call. Replacing that array therefore changes which
 * cells respond without building a new adapter.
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

import java.util.ArrayList;

/**
 * Grid of MenuView's popup: one cell per id of the template, showing that MenuEntry. Positions
 * listed in the owner's extraIds are drawn at half opacity, kept in owner.items for the dismiss
 * listener to restore, and can't be clicked.
 */
public class BrowserHost extends BaseAdapter {
	final MenuView owner;
	final Context context;
	final int[] template;

	public BrowserHost(MenuView owner, Context context, int[] template) {
		this.owner = owner;
		this.context = context;
		this.template = template;
	}

	public int getCount() {
		return template.length;
	}

	public Object getItem(int position) {
		return MenuEntry.entries[template[position]];
	}

	public long getItemId(int position) {
		return template[position];
	}

	public boolean isEnabled(int position) {
		return !isDisabled(position);
	}

	/**
	 * False tells the list to ask isEnabled for each position instead of treating every cell as
	 * clickable.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * extraIds holds positions, not entry ids, and null means nothing is disabled.
	 */
	private boolean isDisabled(int position) {
		if (owner.extraIds != null) {
			for (int i = 0; i < owner.extraIds.length; i++) {
				if (owner.extraIds[i] == position)
					return true;
			}
		}
		return false;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null)
			cell = LayoutInflater.from(context).inflate(R.layout.menu_grid_item, parent, false);
		MenuEntry entry = MenuEntry.entries[template[position]];
		ImageView icon = (ImageView) cell.findViewById(R.id.cell_icon);
		TextView label = (TextView) cell.findViewById(R.id.cell_label);
		icon.setImageDrawable(entry.icon);
		label.setText(entry.name);
		// Alpha is set on both branches because a recycled cell may still carry the other state.
		if (isDisabled(position)) {
			icon.setAlpha(128);
			label.getPaint().setAlpha(128);
			if (owner.items == null)
				owner.items = new ArrayList();
			owner.items.add(cell);
		} else {
			icon.setAlpha(255);
			label.getPaint().setAlpha(255);
		}
		return cell;
	}
}
