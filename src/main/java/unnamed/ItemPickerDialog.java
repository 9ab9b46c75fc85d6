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
        2131099729, 2131099704, 2131099713, 2131099728, 2131099711, 2131099712, 2131099723,
        2131099722, 2131099720, 2131099718, 2131099726, 2131099725, 2131099717, 2131099709,
        2131099715, 2131099716, 2131099727, 2131099701, 2131099708, 2131099714, 2131099707,
        2131099710, 2131099702, 2131099706, 2131099721, 2131099719, 2131099703, 2131099705,
        2131099724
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
