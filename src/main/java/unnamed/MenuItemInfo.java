/*
 * Holds the shared table of context-menu entries and the static int arrays that list the entry
 * numbers each menu shows. loadMenuItems fills instances once from the menu_item_titles string
 * array and pairs title i with icon i. The entry numbers in the menu arrays all fall between 0 and
 * 28, the range of the two 29-element icon tables. BookmarkLongClickListener passes such arrays to
 * requestManager.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import com.pellanex.xbrowser.R;

public class MenuItemInfo {

	public static final int[] linkMenu = new int[] { 0, 1, 2, 4, 7, 3 };
	public static final int[] linkMenuOrdered = new int[] { 0, 1, 2, 3, 4, 7 };
	public static final int[] pageMenu = new int[] { 13, 4, 7, 8, 15, 14 };
	public static final int[] bookmarkMenu = new int[] { 0, 1, 28, 7, 5, 6 };
	public static final int[] editModeBookmarkMenu = new int[] { 0, 1, 4, 7, 5, 6 };
	public static final int[] folderMenu = new int[] { 6, 5 };
	public static final int[] linkDeleteMenu = new int[] { 0, 1, 28, 4, 7, 6 };
	public static final int[] downloadLinkMenu = new int[] { 10, 0, 1, 2, 7, 8 };
	public static final int[] downloadPropertyMenu = new int[] { 10, 2 };
	public static final int[] bookmarkFileMenu = new int[] { 17, 16, 18 };
	public static final int[] addBookmarkMenu = new int[] { 11 };
	public static final int[] reservedItemMenu = new int[] { 5, 6 };
	public static final int[] propertyEditMenu = new int[] { 0, 1, 4, 2, 5, 6 };
	public static final int[] activeDownloadMenu = new int[] { 22, 21, 23, 6 };
	public static final int[] inactiveDownloadMenu = new int[] { 22, 23, 24, 6 };
	public static final int[] selectionMenu = new int[] { 25, 26, 27 };
	/**
	 * Null until loadMenuItems runs; slot i then holds menu entry i.
	 */
	public static MenuItemInfo[] instances = null;

	/**
	 * Parallel to iconNames: position i of each table gives the icon of menu entry i, and both
	 * tables have 29 entries.
	 */
	private static final int[] iconResIds = new int[] { 2130837645,
			2130837644, 2130837652,
			2130837623, 2130837602,
			2130837626, 2130837618,
			2130837658, 2130837648,
			2130837649, 2130837623,
			2130837602, 2130837618,
			2130837652, 2130837651,
			2130837649, 2130837609,
			2130837610, 2130837611,
			2130837610, 2130837622,
			2130837620, 2130837621,
			2130837619, 2130837626,
			2130837677, 2130837658,
			2130837651, 2130837603 };

	private static final String[] iconNames = new String[] { "menu_opennew",
			"menu_open_bg", "menu_property", "menu_download", "menu_addtobm",
			"menu_edit", "menu_delete", "menu_share", "menu_page_close",
			"menu_page_copy", "menu_download", "menu_addtobm", "menu_delete",
			"menu_property", "menu_page_search", "menu_page_copy",
			"menu_bm_export", "menu_bm_import", "menu_bm_importsys",
			"menu_bm_import", "menu_dl_start", "menu_dl_pause",
			"menu_dl_reload", "menu_dl_infor", "menu_edit",
			"quickoption_copy", "menu_share", "menu_page_search",
			"menu_addtosc" };

	public boolean visible = true;
	public String title;
	public int index;
	public Drawable icon;

	/**
	 * The icon comes from ThemeManager, which is given iconNames[pos] and iconResIds[pos], so pos
	 * must be below 29.
	 */
	public MenuItemInfo(String title, int imageId, int pos) {
		this.title = title;
		this.index = pos;
		icon = ThemeManager.getInstance().getDrawable(iconNames[pos],
				iconResIds[pos]);
	}

	/**
	 * Runs only while instances is null, so later calls keep the first table even if another
	 * context is passed. Titles past the 29 icons leave null slots; 31 titles leave instances[29]
	 * and instances[30] null.
	 */
	public static void loadMenuItems(Context context) {
		if (instances == null) {
			String[] title = context.getResources().getStringArray(
					R.array.menu_item_titles);
			instances = new MenuItemInfo[title.length];
			for (int i = 0; i < instances.length; i++) {
				if (i < iconResIds.length) {
					instances[i] = new MenuItemInfo(title[i], iconResIds[i], i);
				}
			}
		}
	}
}
