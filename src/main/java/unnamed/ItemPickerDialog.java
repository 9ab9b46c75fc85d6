package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import com.pellanex.xbrowser.R;

import java.util.ArrayList;

public class ItemPickerDialog {
    /**
     * Order matters: position i here is the typeIndex passed to showSingleChoice and the index
     * into titles and descriptions.
     */
    private static final int[] resourceIds = {
        R.array.city_list_01, R.array.city_list_02, R.array.city_list_03, R.array.city_list_04, R.array.city_list_05, R.array.city_list_06, R.array.city_list_07,
        R.array.city_list_08, R.array.city_list_09, R.array.city_list_10, R.array.city_list_11, R.array.city_list_12, R.array.city_list_13, R.array.city_list_14,
        R.array.city_list_15, R.array.city_list_16, R.array.city_list_17, R.array.city_list_18, R.array.city_list_19, R.array.city_list_20, R.array.city_list_21,
        R.array.city_list_22, R.array.city_list_23, R.array.city_list_24, R.array.city_list_25, R.array.city_list_26, R.array.city_list_27, R.array.city_list_28,
        R.array.city_list_29
    };

    private Context context;
    private String[] itemLabels; 
    /**
     * titles.get(i) and descriptions.get(i) are parallel arrays parsed from the same resource; 20
     * is only the initial capacity.
     */
    ArrayList<String[]> titles = new ArrayList<String[]>(20);
    ArrayList<String[]> descriptions = new ArrayList<String[]>(20);

    CitySelectionListener host;
    private AlertDialog dialog; 
    /**
     * -1 means no item is checked when the dialog opens.
     */
    int selectedIndex = -1;	
    int choice = -1;
    
    public ItemPickerDialog(Context ctx) {
        this.context = ctx;
        this.itemLabels = ctx.getResources().getStringArray(R.array.browser_settings);
        this.loadPairs();
    }

    private void loadPairs() {
        int count = resourceIds.length;
        // each resource is a string array with entries of the form "title#description"
        for (int i = 0; i < count; i++) {
            String[][] items = this.parsePair(i);
            this.titles.add(items[0]);
            this.descriptions.add(items[1]);
        }
    }

    /**
     * Splits at the first '#': "A#b#c" gives title "A" and description "b#c". An item with no '#'
     * makes substring(0, -1) throw, so every item needs one.
     */
    private String[][] parsePair(int typeIndex) {
        String[] items = this.context.getResources().getStringArray(resourceIds[typeIndex]);
        String[] titles = new String[items.length];
        String[] descriptions = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            int split = items[i].indexOf("#");
            titles[i] = items[i].substring(0, split);
            descriptions[i] = items[i].substring(split + 1);
        }
        return new String[][]{titles, descriptions};
    }
    
    final void showSingleChoice(final int typeIndex) {
        // Kept so the listeners can tell which list the chosen index belongs to.
        this.choice = typeIndex;
        selectedIndex = -1;
        this.dialog = new AlertDialog.Builder(this.context).setTitle(R.string.choose_city)
                .setSingleChoiceItems(this.titles.get(typeIndex), selectedIndex, new ChoiceClickListener(this))
                .setPositiveButton(android.R.string.ok, new ConfirmClickListener(this))
        .setNegativeButton(android.R.string.cancel, null).create();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );  
        // Window features must be requested before show() installs the dialog content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        dialog.show();
    }

    public void showItemMenu(final ExpandableListView.OnChildClickListener listener) {
        this.dialog = new AlertDialog.Builder(this.context)
                .setTitle(R.string.options_menu_title)
                .setItems(this.itemLabels, new ItemChoiceListener(this))
                .create();
   
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        dialog.show();
    }

    public void setHost(CitySelectionListener listener) {
        this.host = listener;
    }
}
