/*
 * Shows a title-less dialog, cancelable by touching outside it, holding a grid that
 * GridPickerAdapter fills from an int array. The grid and Dialog are reused while show() gets the
 * same Context, and a new Context rebuilds both. The column count and side margins depend on the
 * number of items.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pellanex.xbrowser.BrowserActionInterface;
import com.pellanex.xbrowser.R;

public class GridPickerDialog {
	Dialog dialog;
	private Context context;
	private LayoutInflater inflater;
	private GridView gridView;
	private AdapterView.OnItemClickListener itemClickListener = new DismissItemClickListener(this);
	BrowserCommandTarget callback;
	private View.OnClickListener clickListener = new NoOpClickListener2(this);
	private String detail;
	private String label;
	private BrowserActionInterface actionHandler;
	private GridPickerAdapter adapter;
	
	public GridPickerDialog(Context context) {
		super();
		// Menu item data is loaded only on the first construction, while MenuItemInfo.instances is
		// null. The context is not stored here.
		if (MenuItemInfo.instances == null) {
			MenuItemInfo.loadMenuItems(context);
		}
	}

	public void setActionHandler(BrowserActionInterface actionHandler) {
		this.actionHandler = actionHandler;
	}
		
	public void show(Context context, int[] macros, String label, String detail, BrowserCommandTarget reference) {
		
		this.callback = reference;
		this.label = label;
		this.detail = detail;
		
		adapter = new GridPickerAdapter(this, context, macros);
		
		if (this.context != context) {
			this.context = context;
		
			inflater = LayoutInflater.from(context);
			gridView = (GridView) inflater.inflate(R.layout.grid_picker, null);
			gridView.setOnItemClickListener(itemClickListener);
			
			dialog = new Dialog(context);
			// Android requires requestFeature to run before setContentView on the same window.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
					
			dialog.setContentView(gridView);
			dialog.setCanceledOnTouchOutside(true);
		}
			
		int cardCount = macros.length;
		android.view.ViewGroup.MarginLayoutParams mlp = (android.view.ViewGroup.MarginLayoutParams)gridView.getLayoutParams();
		// Example: 4 items give 2 columns with 45 × density margins; 0, 3 or 5 items fall through
		// to 3 columns.
		switch (cardCount) {
		case 1:
			gridView.setNumColumns(1);
			mlp.leftMargin = mlp.rightMargin = (int)(95 * AppConfig.density);
			break;
		case 2:
		case 4:
			gridView.setNumColumns(2);
			mlp.leftMargin = mlp.rightMargin = (int)(45 * AppConfig.density);
			break;
		default:
			gridView.setNumColumns(3);
			mlp.leftMargin = mlp.rightMargin = (int)(6 * AppConfig.density);
			break;
		}
		gridView.setAdapter(adapter);
		// The context must be an Activity for this cast, and showing is skipped while it is
		// finishing.
		if (!((Activity)context).isFinishing()) {
			dialog.show();
		}
	}
}
