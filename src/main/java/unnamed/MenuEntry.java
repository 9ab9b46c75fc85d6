/*
 * Holds a static table of menu entries, one per string in the menu_names resource. Each entry
 * pairs its label and position with an icon looked up through ThemeManager. loadMenuEntries must
 * run before entries is read, and it rebuilds the array on each call. The static int arrays hold
 * values within 0–35, the index range of the icon tables.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pellanex.xbrowser.R;

public class MenuEntry {
	public static MenuEntry[] entries;
	public static final int[] menuIdsPrimary = new int[]{1, 9, 5, 31, 28, 7, 6, 8};
	public static final int[] menuIdsSecondary = new int[]{15, 19, 17, 16};
	public static final int[] menuIdsTertiary = new int[]{17, 16, 6};
	public static final int[] menuIdsEmpty = new int[]{};
	public static final int[] menuIdsExtra = new int[]{29, 30};
	public static final int[] menuIdsFooter = new int[]{6, 4, 18};
	public static final int[] menuIdsSingle = new int[]{6};
	public static final int[] menuIdsPair = new int[]{0, 22};
	public static final int[] menuIdsLong = new int[]{27, 33, 25, 26, 9, 3, 2, 11, 28, 34, 6, 8};
	public String name;
	public int index;
	public Drawable icon;
	
	/**
	 * Icon resources indexed by entry position. Each slot must line up with the same slot in
	 * iconNames, because the constructor reads both with one index.
	 */
	private static final int[] iconResIds = new int[]{
			R.drawable.menu_home,		// 0
			R.drawable.menu_widget,		// 1
			R.drawable.menu_bookmark,		// 2
			R.drawable.menu_history,		// 3
			R.drawable.menu_filemgr,		// 4
			R.drawable.menu_recommand,		// 5
			R.drawable.menu_setting,		// 6
			R.drawable.menu_help,		// 7
			R.drawable.menu_exit,		// 8
			R.drawable.menu_download,		// 9
			R.drawable.menu_theme,		// 10
			R.drawable.menu_addtobm,	// 11
			R.drawable.menu_addtosc,	// 12
			R.drawable.menu_webswitch,	// 13
			R.drawable.menu_multiwin,	// 14
			R.drawable.menu_bm_addfolder,	// 15
			R.drawable.menu_bm_sync,	// 16
			R.drawable.menu_bm_eximport,	// 17
			R.drawable.menu_delete,	// 18
			R.drawable.menu_addtobm,	// 19
			R.drawable.menu_addtobm,	// 20
			R.drawable.menu_multiwin,		// 21
			R.drawable.menu_refresh,		// 22
			R.drawable.menu_page_close,		// 23
			R.drawable.menu_viewpage,	// 24
			R.drawable.menu_page_copy,	// 25
			R.drawable.menu_page_search,	// 26
			R.drawable.menu_webswitch,		// 27
			R.drawable.menu_nightmode,			// 28
			R.drawable.menu_widgt_add,	// 29
			R.drawable.menu_widgt_delete,	// 30
			R.drawable.menu_feedback,		// 31
			R.drawable.menu_share,		// 32
			R.drawable.menu_input,		// 33
			R.drawable.menu_freezescreen,		// 34
			R.drawable.menu_stop	// 35
	};
	/**
	 * Names passed to ThemeManager.getDrawable together with the resource id from the same slot.
	 * Slots that repeat a name also repeat the matching resource.
	 */
	private static final String[] iconNames = new String[]{
			"menu_home",
			"menu_widget",
			"menu_bookmark",
			"menu_history",
			"menu_filemgr",
			"menu_recommand",
			"menu_setting",
			"menu_help",
			"menu_exit",
			"menu_download",
			"menu_theme",
			"menu_addtobm",
			"menu_addtosc",
			"menu_webswitch",
			"menu_multiwin",
			"menu_bm_addfolder",
			"menu_bm_sync",
			"menu_bm_eximport",
			"menu_delete",
			"menu_addtobm",
			"menu_addtobm",
			"menu_multiwin",
			"menu_refresh",
			"menu_page_close",
			"menu_viewpage",
			"menu_page_copy",
			"menu_page_search",
			"menu_webswitch",
			"menu_nightmode",
			"menu_widgt_add",
			"menu_widgt_delete",
			"menu_feedback",
			"menu_share",
			"menu_input",
			"menu_freezescreen",
			"menu_stop"
	};
	
	/**
	 * The icon comes from both tables at the entry's index, so index must be below 36, the length
	 * of the tables.
	 */
	public MenuEntry(String name, int iconResId, int index) {
		this.name = name;
		this.index = index;
		this.icon = ThemeManager.getInstance().getDrawable(iconNames[index], iconResIds[index]);
	}

	/**
	 * Entry i uses name i and icon slot i. The menu_names array may therefore hold at most 36
	 * strings; a longer array makes construction throw ArrayIndexOutOfBoundsException.
	 */
	public static void loadMenuEntries(Context context) {
		String[] nameTable = context.getResources().getStringArray(R.array.menu_names);
		entries = new MenuEntry[nameTable.length];
		for (int i = 0; i < nameTable.length; i++) {
			entries[i] = new MenuEntry(nameTable[i], iconResIds[i], i);
		}
	}
}
