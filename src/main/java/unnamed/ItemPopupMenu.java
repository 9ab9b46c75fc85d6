/*
 * Builds a popup with five rows: a top label, a separator and three items. The rows are inflated
 * once and reused on every show. Row clicks go to PopupItemClickListener and dismissal goes to
 * PopupDismissListener, each given this menu. Each row stores its index as its view tag, so the
 * click listener can tell the rows apart.
 */
package unnamed;

import com.pellanex.xbrowser.R;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ItemPopupMenu {
	
	private View.OnClickListener itemClickListener = new PopupItemClickListener(this);

	private View anchor;
	
	private View contentView;
	
	private ViewGroup itemContainer;
	
	private View[] itemViews;
	
	PopupWindow popupWindow;
	
	private LayoutInflater inflater;
	
	SizeChangeListener listener;
	
	int[] iconIds;
	public ItemPopupMenu(Context context, View anchor) {
		this.anchor = anchor;
		this.inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.item_popup_menu, null);
		
		itemContainer = (ViewGroup) contentView.findViewById(R.id.item_container);
		// The order here matters, because each array position becomes the row's tag and lines up
		// with the same position in the arrays given to show.
		int[] ids = {
				R.id.top_label,
				R.id.top_separator,
				R.id.item1,
				R.id.item2,
				R.id.item3
		};
		itemViews = new View[5];
		for (int i = 0; i < itemViews.length; i++) {
			itemViews[i] = itemContainer.findViewById(ids[i]);
			itemViews[i].setOnClickListener(itemClickListener);
			itemViews[i].setTag(new Integer(i));
		}
		
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.top_menu_item_animation);
		popupWindow.setFocusable(true);

		// The popup gets a zero-colour drawable as its window background.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setOnDismissListener(new PopupDismissListener(this));
		
	}
	
	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	
	/**
	 * The length of itemImages sets how many rows show: with three entries, rows 0 to 2 show and
	 * rows 3 and 4 are hidden. itemTexts and itemDrawables, when given, must be at least as long
	 * as itemImages.
	 */
	public void show(int x_off, int y_disp, boolean forceDock, int[] itemImages, String[] itemTexts, Drawable[] itemDrawables){
		// Keeps the image ids of the last show so that other members can read them.
		this.iconIds = itemImages;
		for (int i = 0; i < itemViews.length; i++) {
			if (i < itemImages.length) {
				itemViews[i].setVisibility(View.VISIBLE);
				// A zero image id leaves the row visible but keeps its previous icon, text and
				// tag.
				if (itemImages[i] == 0) {
					continue;
				}
				// When drawables are supplied, they are used in place of the resource ids.
				if (itemDrawables == null) {
					((ImageView)itemViews[i].findViewById(R.id.label_icon)).setImageResource(itemImages[i]);
				} else {
					((ImageView)itemViews[i].findViewById(R.id.label_icon)).setImageDrawable(itemDrawables[i]);
				}
				TextView v = (TextView) itemViews[i].findViewById(R.id.label_text);
				if (itemTexts != null) {
					v.setVisibility(View.VISIBLE);
					v.setText(itemTexts[i]);
				} else {
					v.setVisibility(View.GONE);

				}
				itemViews[i].setTag(Integer.valueOf(i));
			} else {
				itemViews[i].setVisibility(View.GONE);
			}
		}
		// y_disp moves the popup down from a fixed vertical offset of 24.
		popupWindow.showAtLocation(anchor, Gravity.TOP,  -1000, 24 + y_disp);
	}
	
	public void setListener(SizeChangeListener l) {
		this.listener = l;
	}
	
}
