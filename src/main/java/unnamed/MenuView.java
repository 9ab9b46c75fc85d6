/*
 * Drives a bottom toolbar and its pop-up grid menu. The constructor picks a menu template and
 * button count from the type, finds that many button views in the container, and wires them to one
 * shared click listener. It also gives each button a label, an icon and an integer tag. Later
 * calls repaint single buttons (page count, edit/confirm, download state, navigation enablement)
 * or switch the five-button layout into and out of fullscreen, where a hidden buttons[0] is the
 * record of that state. The background drawable is static, so the first instance loads it and all
 * later ones reuse it.
 */
package unnamed;

import com.pellanex.xbrowser.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellanex.xbrowser.AListTest;
import com.pellanex.xbrowser.BookmarkActivity;
import com.pellanex.xbrowser.DownloadActivity;
import com.pellanex.xbrowser.GoBrowser;
import com.pellanex.xbrowser.GoPreferences;
import com.pellanex.xbrowser.HistoryActivity;
import com.pellanex.xbrowser.WidgetActivity;
import com.alnora.gobrowser.webpage.PagePane;

import java.util.ArrayList;

public class MenuView {

	View popupView;

	PopupWindow popup;

	GridView gridView;

	/**
	 * Resource ids of up to five button slots, in on-screen index order. Its length also sizes
	 * icons, which keeps five slots even after the constructor shrinks buttons.
	 */
	private static final int[] buttonIds = { R.id.toolbar_button_1,
			R.id.toolbar_button_2, R.id.toolbar_button_3,
			R.id.toolbar_button_4, R.id.toolbar_button_5 };

	/**
	 * Compared by identity against the MenuEntry arrays to tell which layout this view was built
	 * with.
	 */
	int[] menuTemplate;

	private View[] buttons = new View[buttonIds.length];

	private ImageView[] icons = new ImageView[buttonIds.length];

	private TextView pageCountText;

	private TextView pageCountTextSecondary;

	private ImageView confirmIcon;

	private TextView confirmText;

	private View downloadItem;

	private TextView downloadText;

	private ImageView downloadIcon;

	View pressedView;

	View selectedView;

	private View moreItem;

	/**
	 * Built only for type 5, so the methods that show or hide these views need a type-5 menu.
	 */
	private View[] extraItems;

	SelectionCallback2 callback;

	Context context;

	ViewGroup container;

	ArrayList items;

	int[] extraIds;

	BrowserHost host;

	private Animation hideAnim;

	private Animation showAnim;

	/**
	 * Reapplies the shared static background, for example after enterFullscreen set it to null.
	 */
	public void updateBackground() {
		container.setBackgroundDrawable(background);
	}

	/**
	 * Dispatches toolbar refreshes by event id. Id 21 refreshes the page counters, and 22/23 swap
	 * the confirm button, but only for the single template. 105/106 switch the download button
	 * between its two states and tags; 28 and unmatched ids change nothing.
	 */
	public void onEvent(int eventId, int extra1, int extra2) {
		if (eventId == 27) {
			if (pressedView != null) {
			}
		} else if (eventId != 28) {
			if (eventId == 21) {
				// the page counter is hidden while only a single page of type 3 is open
				if (pageCountText != null) {
					if (PagePane.instance.size() == 1
							&& PagePane.instance
									.getItemType(PagePane.instance.getCurrentIndex()) == 3) {
						pageCountText.setVisibility(View.GONE);
					} else {
						pageCountText.setVisibility(View.VISIBLE);
						// Concatenating with a string turns the page count into text; passing the
						// int to setText would treat it as a resource id.
						pageCountText.setText(""
								+ PagePane.instance.size());
					}
				}

				if (pageCountTextSecondary != null) {
					if (PagePane.instance.size() == 1
							&& PagePane.instance
									.getItemType(PagePane.instance.getCurrentIndex()) == 3) {
						pageCountTextSecondary.setVisibility(View.GONE);
					} else {
						pageCountTextSecondary.setVisibility(View.VISIBLE);
						pageCountTextSecondary.setText(""
								+ PagePane.instance.size());
					}
				}
			} else if (menuTemplate == MenuEntry.menuIdsSingle
					&& (eventId == 22 || eventId == 23)) {
				((View) confirmIcon.getParent()).setTag(eventId);
				// The parent's tag records which entry, 22 or 23, the button now shows; the same
				// number indexes MenuEntry.entries.
				confirmIcon.setImageDrawable(MenuEntry.entries[eventId].icon);
				confirmText.setText(MenuEntry.entries[eventId].name);
			} else if (eventId == 105) {
				// The tag mirrors the state now shown, using the same values the constructor and
				// the 106 branch assign.
				downloadItem.setTag(105);
				downloadIcon.setImageDrawable(ThemeManager.getInstance()
						.getDrawable("menu_downloadeded",
								R.drawable.menu_downloading));
				downloadText.setText(R.string.downloading_on);
			} else if (eventId == 106) {
				downloadItem.setTag(106);
				downloadIcon.setImageDrawable(ThemeManager.getInstance()
						.getDrawable("menu_downloadeding",
								R.drawable.menu_downloadeding));
				downloadText.setText(R.string.downloading_complete);
			}
		}
	}

	/**
	 * Applies only to the five-button template. In fullscreen (buttons[0] hidden), the last button
	 * follows flag and is dimmed to alpha 128 when disabled. Outside fullscreen it is forced back
	 * to enabled at full alpha, whatever flag says.
	 */
	public void setActionButtonEnabled(boolean flag) {
		if (menuTemplate == MenuEntry.menuIdsLong
				&& buttons[0].getVisibility() != View.VISIBLE) {
			// Comparing first skips redundant enable and alpha updates.
			if (flag != buttons[4].isEnabled()) {
				buttons[4].setEnabled(flag);

				if (flag)
					icons[4].setAlpha(255);
				else
					icons[4].setAlpha(128);
			}
		} else if (menuTemplate == MenuEntry.menuIdsLong
				&& buttons[0].getVisibility() == View.VISIBLE) {
			if (!(buttons[4].isEnabled())) {
				buttons[4].setEnabled(true);
				icons[4].setAlpha(255);
			}
		}
	}

	/**
	 * Needs a template with at least four buttons, since it reads buttons[1] and buttons[3]. A
	 * disabled button's icon is drawn at half alpha (128 of 255).
	 */
	public void setNavigationEnabled(boolean back, boolean forward) {
		if (back != buttons[1].isEnabled()) {
			buttons[1].setEnabled(back);

			if (back)
				icons[1].setAlpha(255);
			else
				icons[1].setAlpha(128);
		}

		if (forward != buttons[3].isEnabled()) {
			buttons[3].setEnabled(forward);

			if (forward)
				icons[3].setAlpha(255);
			else
				icons[3].setAlpha(128);
		}
	}

	/**
	 * Undoes enterFullscreen for the five-button template: clears the margins, shows buttons[0]
	 * again, and puts the fullscreen icon back on the middle slot. It also hides the extra items
	 * and restores normal backgrounds on buttons 1-4 and tag 100 on the last one.
	 */
	public void exitFullscreen() {
		if (menuTemplate == MenuEntry.menuIdsLong
				&& buttons[0].getVisibility() != View.VISIBLE) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) container
					.getLayoutParams();
			mlp.setMargins(0, 0, 0, 0);
			container.setLayoutParams(mlp);

			// Showing buttons[0] before the setActionButtonEnabled(true) call below makes that
			// call see a non-fullscreen toolbar and take its force-enable branch.
			buttons[0].setVisibility(View.VISIBLE);
			((ImageView) buttons[2].findViewById(R.id.toolbar_button_content))
					.setImageDrawable(ThemeManager.getInstance().getDrawable(
							"menu_fullscreen", R.drawable.menu_fullscreen));

			// extraItems exists here because the long template this branch requires is only ever
			// chosen for type 5.
			setExtraItemsVisibility(View.GONE);

			buttons[1].setBackgroundResource(R.drawable.menu_item_bg);
			buttons[2].setBackgroundResource(R.drawable.menu_item_bg);
			buttons[3].setBackgroundResource(R.drawable.menu_item_bg);
			buttons[4].setBackgroundResource(R.drawable.menu_item_bg);

			buttons[4].setTag(100);

			if (!(buttons[4].isEnabled())) {
				buttons[4].setEnabled(true);
				icons[4].setAlpha(255);
			}

			icons[4].setImageDrawable(ThemeManager.getInstance().getDrawable(
					"menu_more", R.drawable.menu_more));

			// enterFullscreen removed the background, so it is reapplied, and the container is
			// made visible in case hideToolbar hid it.
			container.setBackgroundDrawable(background);
			container.setVisibility(View.VISIBLE);

			setActionButtonEnabled(true);
		}
	}

	/**
	 * Acts only on the five-button template when not already fullscreen. Type 1 puts the scale
	 * action on the last button; any other type puts the refresh action there.
	 */
	public void enterFullscreen(int type) {

		if (menuTemplate == MenuEntry.menuIdsLong
				&& buttons[0].getVisibility() == View.VISIBLE) {

			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) container
					.getLayoutParams();

			// The bottom margin raises the toolbar by AppConfig.bottomBarHeight.
			mlp.setMargins(0, 0, 0, AppConfig.bottomBarHeight);
			container.setLayoutParams(mlp);

			container.setBackgroundDrawable(null);

			// INVISIBLE rather than GONE keeps the slot's space. This visibility is what
			// isFullscreen, hideToolbar, showToolbar and the icon swaps test.
			buttons[0].setVisibility(View.INVISIBLE);

			((ImageView) buttons[2].findViewById(R.id.toolbar_button_content))
					.setImageDrawable(ThemeManager.getInstance().getDrawable(
							"menu_page_scale", R.drawable.menu_page_scale));

			buttons[1].setBackgroundResource(R.drawable.menu_item_bg_noscen);
			buttons[2].setBackgroundResource(R.drawable.menu_item_bg_noscen);
			buttons[3].setBackgroundResource(R.drawable.menu_item_bg_noscen);
			buttons[4].setBackgroundResource(R.drawable.menu_item_bg_noscen);
			if (type == 1) {
				// These must run after buttons[0] is hidden, because both return early while it is
				// visible.
				showScaleIcon();
			} else {
				showRefreshIcon();
			}
		}
	}

	/**
	 * Shows the three extra items only when which == 2 and hides them for any other value; needs a
	 * type-5 menu.
	 */
	public void updateExtraItems(int which) {
		if (which == 2) {
			setExtraItemsVisibility(View.VISIBLE);
		} else {
			setExtraItemsVisibility(View.GONE);
		}
	}

	private void setExtraItemsVisibility(int visibility) {
		for (int i = 0; i < extraItems.length; i++) {
			extraItems[i].setVisibility(visibility);
		}
	}

	/**
	 * The type picks the template and button count: type 1 gives four buttons, 5 gives five, 2, 4
	 * and 7 give three, and 3 and 9 give two. Any other type gets the single template with three
	 * buttons. Only the first count ids of buttonIds are looked up, so the container must hold at
	 * least that many buttons.
	 */
	public MenuView(Context context, View container, int type,
			SelectionCallback2 callback) {

		this.callback = callback;
		this.container = (ViewGroup) container;

		// The static background is loaded once per process. It comes from the theme when skinning
		// is on; otherwise it comes from the cached AppConfig drawable, which is loaded first if
		// still null.
		if (background == null) {
			if (ThemeManager.skinEnabled) {
				background = ThemeManager.getInstance().getDrawable("menu_bg",
						R.drawable.menu_bg);
			} else {
				if (AppConfig.menuBackground == null) {
					AppConfig.loadDrawable(context, false, R.drawable.menu_bg);
				}
				background = AppConfig.menuBackground;
			}
		}

		this.container.setBackgroundDrawable(background);

		// Entries must be loaded before any branch below indexes MenuEntry.entries.
		if (MenuEntry.entries == null) {
			MenuEntry.loadMenuEntries(context);
		}

		popupView = LayoutInflater.from(context).inflate(
				R.layout.popup_more_menu_container, null);

		popupView.findViewById(R.id.popup_more_menu_container)
				.setOnTouchListener(new TouchForwarder(this));

		// The popup is focusable, full width and content height. A transparent background plus
		// outside-touchable lets a touch outside it dismiss it, which runs the dismiss listener.
		popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popup.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new PopupDismissListener2(this));

		int count;

		if (type == 1) {
			menuTemplate = MenuEntry.menuIdsPrimary;
			count = 4;
		} else if (type == 5) {
			menuTemplate = MenuEntry.menuIdsLong;
			count = 5;
		} else if (type == 2) {
			menuTemplate = MenuEntry.menuIdsSecondary;
			count = 3;
		} else if (type == 3) {
			menuTemplate = MenuEntry.menuIdsTertiary;
			count = 2;
		} else if (type == 4) {
			menuTemplate = MenuEntry.menuIdsFooter;
			count = 3;
		} else if (type == 7) {
			menuTemplate = MenuEntry.menuIdsExtra;
			count = 3;
		} else if (type == 9) {
			menuTemplate = MenuEntry.menuIdsPair;
			count = 2;
		} else {
			menuTemplate = MenuEntry.menuIdsSingle;
			count = 3;
		}

		pressedView = null;
		selectedView = null;

		// buttons is replaced by an array of exactly count views, so indexes from count upward do
		// not exist. icons keeps five slots, and the unused ones stay null.
		buttons = new View[count];

		for (int i = 0; i < count; i++) {
			buttons[i] = container.findViewById(buttonIds[i]);
			buttons[i].setOnClickListener(clickListener);
			icons[i] = (ImageView) buttons[i]
					.findViewById(R.id.toolbar_button_content);
		}

		// For every type, the second button serves as the confirm/edit button used by setEditMode
		// and onEvent.
		confirmIcon = (ImageView) buttons[1]
				.findViewById(R.id.toolbar_button_content);

		confirmText = (TextView) buttons[1]
				.findViewById(R.id.toolbar_button_text);

		// Types 2, 3, 4, 6 and 9 share a home button with tag 0 and an edit second button, which
		// becomes reload for type 9. The third slot becomes download (type 4), is hidden (types 3
		// and 9, if present) or becomes more.
		if (type == 2 || type == 3
				|| type == 4 || type == 6
				|| type == 9) {
			TextView label = (TextView) buttons[0]
					.findViewById(R.id.toolbar_button_text);

			label.setText(R.string.menu_home);
			icons[0].setImageDrawable(ThemeManager.getInstance().getDrawable(
					"menu_home", R.drawable.menu_home));

			if (type == 9) {
				icons[1].setImageDrawable(ThemeManager.getInstance()
						.getDrawable("menu_refresh", R.drawable.menu_refresh));
				label = (TextView) buttons[1]
						.findViewById(R.id.toolbar_button_text);

				label.setText(R.string.menu_reload);
				buttons[1].setTag(22);
			} else {
				icons[1].setImageDrawable(ThemeManager.getInstance()
						.getDrawable("menu_edit", R.drawable.menu_edit));
				label = (TextView) buttons[1]
						.findViewById(R.id.toolbar_button_text);

				label.setText(R.string.menu_edit);
				buttons[1].setTag(101);
			}

			buttons[0].setTag(0);

			if (type == 4) {
				downloadItem = buttons[2];
				downloadText = (TextView) buttons[2]
						.findViewById(R.id.toolbar_button_text);
				downloadText.setText(R.string.downloading_on);
				downloadIcon = (ImageView) buttons[2]
						.findViewById(R.id.toolbar_button_content);
				downloadIcon.setImageDrawable(ThemeManager.getInstance()
						.getDrawable("menu_downloading",
								R.drawable.menu_downloading));
				buttons[2].setTag(105);
			} else if (type == 3
					|| type == 9) {
				// With count 2 for types 3 and 9, this guard is false, so nothing is hidden.
				if (buttons.length > 2)
					buttons[2].setVisibility(View.GONE);
			} else if (buttons.length > 2) {
				label = (TextView) buttons[2]
						.findViewById(R.id.toolbar_button_text);
				label.setText(R.string.menu_more);
				icons[2].setImageDrawable(ThemeManager.getInstance()
						.getDrawable("menu_more", R.drawable.menu_more));
				buttons[2].setTag(100);
				moreItem = buttons[2];
			}
		} else if (type == 7) {
			// Type 7 takes icon, label and tag from MenuEntry entries 0, 29 and 30, so each tag
			// equals its entry index.
			icons[0].setImageDrawable(MenuEntry.entries[0].icon);
			icons[1].setImageDrawable(MenuEntry.entries[29].icon);
			icons[2].setImageDrawable(MenuEntry.entries[30].icon);

			TextView label = (TextView) buttons[0]
					.findViewById(R.id.toolbar_button_text);
			label.setText(MenuEntry.entries[0].name);

			label = (TextView) buttons[1]
					.findViewById(R.id.toolbar_button_text);
			label.setText(MenuEntry.entries[29].name);

			label = (TextView) buttons[2]
					.findViewById(R.id.toolbar_button_text);
			label.setText(MenuEntry.entries[30].name);

			buttons[0].setTag(0);
			buttons[1].setTag(29);
			buttons[2].setTag(30);
		} else if (type == 1) {
			TextView label = (TextView) buttons[0]
					.findViewById(R.id.toolbar_button_text);

			label.setText(R.string.menu_multiwindow);
			label = (TextView) buttons[1]
					.findViewById(R.id.toolbar_button_text);

			label.setText(R.string.menu_history);
			label = (TextView) buttons[2]
					.findViewById(R.id.toolbar_button_text);

			label.setText(R.string.menu_bookmark);
			label = (TextView) buttons[3]
					.findViewById(R.id.toolbar_button_text);

			label.setText(R.string.menu_more);
			icons[0].setImageDrawable(ThemeManager.getInstance().getDrawable(
					"menu_multiwin", R.drawable.menu_multiwin));

			// Only type 1 finds the page counter, so the id-21 refresh in onEvent has an effect
			// only for this layout.
			pageCountText = (TextView) buttons[0]
					.findViewById(R.id.toolbar_button_count);
			pageCountText.setVisibility(View.VISIBLE);
			pageCountText.setText("" + PagePane.instance.size());

			icons[1].setImageDrawable(ThemeManager.getInstance().getDrawable(
					"menu_history", R.drawable.menu_history));
			icons[2].setImageDrawable(ThemeManager.getInstance().getDrawable(
					"menu_bookmark", R.drawable.menu_bookmark));
			icons[3].setImageDrawable(ThemeManager.getInstance().getDrawable(
					"menu_more", R.drawable.menu_more));

			buttons[0].setTag(21);
			buttons[1].setTag(3);
			buttons[2].setTag(2);
			buttons[3].setTag(100);
			moreItem = buttons[3];
		} else if (type == 5) {
			// Type 5 also fetches the three extra views that exitFullscreen hides and
			// updateExtraItems toggles.
			extraItems = new View[3];

			extraItems[0] = container.findViewById(R.id.toobar_extra_1);
			extraItems[1] = container.findViewById(R.id.toobar_extra_2);
			extraItems[2] = container.findViewById(R.id.toobar_extra_3);

			TextView label = (TextView) buttons[0]
					.findViewById(R.id.toolbar_button_text);

			label.setText(R.string.menu_home);
			label = (TextView) buttons[1].findViewById(R.id.toolbar_button_text);

			label.setText(R.string.menu_backward);
			label = (TextView) buttons[2].findViewById(R.id.toolbar_button_text);

			label.setText(R.string.menu_overview);
			label = (TextView) buttons[3].findViewById(R.id.toolbar_button_text);

			label.setText(R.string.menu_forward);
			label = (TextView) buttons[4].findViewById(R.id.toolbar_button_text);

			label.setText(R.string.menu_more);
			icons[0].setImageDrawable(ThemeManager.getInstance().getDrawable(
					"menu_home", R.drawable.menu_home));
			icons[1].setImageDrawable(ThemeManager.getInstance().getDrawable(
					"menu_backward", R.drawable.menu_backward));
			icons[2].setImageDrawable(ThemeManager.getInstance().getDrawable(
					"menu_fullscreen", R.drawable.menu_fullscreen));
			icons[3].setImageDrawable(ThemeManager.getInstance().getDrawable(
					"menu_forward", R.drawable.menu_forward));
			icons[4].setImageDrawable(ThemeManager.getInstance().getDrawable(
					"menu_more", R.drawable.menu_more));

			// The last button's tag 100 is swapped for 35 or 22 by the fullscreen icon methods and
			// restored by exitFullscreen.
			buttons[0].setTag(0);
			buttons[1].setTag(102);
			buttons[2].setTag(104);
			buttons[3].setTag(103);
			buttons[4].setTag(100);
			moreItem = buttons[4];
		}

		container.setFocusable(true);
		container.setFocusableInTouchMode(true);

		gridView = (GridView) popupView.findViewById(R.id.gridview);

		this.context = context;
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnKeyListener(new KeyDismissListener(this));
	}

	/** Runs the action for the given item id; returns whether the menu should hide. */
	final boolean performAction(int id) {
		boolean needHide = false;
		// Ids 5 and 8, and any value not listed, do nothing and return false. Help launches
		// without hiding the menu, and id 0 hides it only when it actually starts the browser
		// activity.
		switch (id) {
			case 0:
				if (!(this.context instanceof GoBrowser)) {
					openBrowser();
					needHide = true;
				}
				break;
			case 1:
				openWidgets();
				needHide = true;
				break;
			case 2:
				openBookmarks();
				needHide = true;
				break;
			case 3:
				openHistory();
				needHide = true;
				break;
			case 4:
				openFeedback();
				needHide = true;
				break;
			case 6:
				openPreferences();
				needHide = true;
				break;
			case 7:
				openHelp();
				break;
			case 9:
				openDownloads();
				needHide = true;
				break;
		}

		return needHide;
	}

	private void openBrowser() {
		// When the context is an AListTest, it is reset before the browser activity is launched
		// with viewmode 1.
		if (context instanceof AListTest)
			((AListTest) context).reset();

		Intent intent = new Intent();

		intent.setClass(context, GoBrowser.class);
		intent.putExtra("viewmode", 1);
		context.startActivity(intent);
	}

	private void openBookmarks() {
		// Each opener starts its activity only if the current context is not already that
		// activity, so pressing it from that screen launches nothing.
		if (!(context instanceof BookmarkActivity)) {
			Intent intent = new Intent();
			intent.setClass(context, BookmarkActivity.class);
			context.startActivity(intent);
		}
	}

	private void openHistory() {
		if (!(context instanceof HistoryActivity)) {
			Intent intent = new Intent();
			intent.setClass(context, HistoryActivity.class);
			context.startActivity(intent);
		}
	}

	private void openDownloads() {
		if (!(context instanceof DownloadActivity)) {
			Intent intent = new Intent();
			intent.setClass(context, DownloadActivity.class);
			context.startActivity(intent);
		}
	}

	private void openFeedback() {
	}

	private void openWidgets() {
		if (!(context instanceof WidgetActivity)) {
			Intent intent = new Intent();
			intent.setClass(context, WidgetActivity.class);
			context.startActivity(intent);
		}
	}

	private void openPreferences() {
		if (!(context instanceof GoPreferences)) {
			Intent intent = new Intent();
			intent.setClass(context, GoPreferences.class);
			context.startActivity(intent);
		}
	}

	private void openHelp() {
		// Uses an implicit intent action, so startActivity throws if no installed component
		// handles it.
		Intent intent = new Intent("com.pellanex.xbrowser.help");
		context.startActivity(intent);
	}

	private AdapterView.OnItemClickListener itemClickListener = new ItemClickHandler(this);

	private View.OnClickListener clickListener = new ToolbarClickListener(this);

	/**
	 * Simulates a click on the more button. The footer template is excluded because its third slot
	 * is the download button.
	 */
	public void toggleMoreMenu() {
		if (menuTemplate != MenuEntry.menuIdsFooter)
			clickListener.onClick(moreItem);
	}

	/**
	 * Reuses the more-button click path, but only while the popup is showing.
	 */
	public void dismissMoreMenu() {
		if (popup.isShowing()) {
			clickListener.onClick(moreItem);
		}
	}

	/**
	 * Shared by every MenuView; set in the first constructor and reapplied by updateBackground and
	 * exitFullscreen.
	 */
	private static Drawable background;

	/**
	 * Hides only while fullscreen (buttons[0] not visible) and not already invisible. The 300 ms
	 * animation is loaded on first use and then reused.
	 */
	public void hideToolbar() {
		if (buttons[0].getVisibility() != View.VISIBLE
				&& container.getVisibility() != View.INVISIBLE) {
			if (hideAnim == null) {
				hideAnim = AnimationUtils.loadAnimation(
						container.getContext(),
						R.anim.menu_buttom_bar_hide);
				hideAnim.setDuration(300);
			}

			container.startAnimation(hideAnim);
			container.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only the five-button template can be fullscreen; any other template reports false.
	 */
	public boolean isFullscreen() {
		if (menuTemplate == MenuEntry.menuIdsLong) {
			return buttons[0].getVisibility() != View.VISIBLE;
		}

		return false;
	}

	/**
	 * Mirror of hideToolbar: shows the container again only while fullscreen and not currently
	 * visible.
	 */
	public void showToolbar() {
		if (buttons[0].getVisibility() != View.VISIBLE
				&& container.getVisibility() != View.VISIBLE) {
			if (showAnim == null) {
				showAnim = AnimationUtils.loadAnimation(
						container.getContext(),
						R.anim.menu_buttom_bar_show);
				showAnim.setDuration(300);
			}

			container.startAnimation(showAnim);
			container.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Changes only the second button's icon and text; its tag is left as it is.
	 */
	public void setEditMode(boolean edit) {
		if (edit) {
			confirmIcon.setImageDrawable(ThemeManager.getInstance()
					.getDrawable("menu_confirm", R.drawable.menu_confirm));
			confirmText.setText(R.string.menu_confirm);
		} else {
			confirmIcon.setImageDrawable(ThemeManager.getInstance()
					.getDrawable("menu_edit", R.drawable.menu_edit));
			confirmText.setText(R.string.menu_edit);
		}
	}

	/**
	 * Acts only in fullscreen and needs the five-button layout, since it writes icons[4] and
	 * buttons[4]. Tag 35 equals the MenuEntry index whose icon is shown.
	 */
	public void showScaleIcon() {
		if (buttons[0].getVisibility() != View.VISIBLE) {
			icons[4].setImageDrawable(MenuEntry.entries[35].icon);
			buttons[4].setTag(35);
		}
	}

	/**
	 * Same as showScaleIcon, but with entry 22 and tag 22.
	 */
	public void showRefreshIcon() {
		if (buttons[0].getVisibility() != View.VISIBLE) {
			icons[4].setImageDrawable(MenuEntry.entries[22].icon);
			buttons[4].setTag(22);
		}
	}
}
