/*
 * Hosts app widgets in a vertical container and keeps their ids in shared preferences under
 * "allwidgt" so they come back on the next launch. Adding allocates an id, runs the system widget
 * picker (request 9), and then either the provider's configure screen (request 5) or adds the view
 * directly. Every added view is also tracked in the widgets list, which saveWidgetIds writes out
 * on stop and through refreshLayout. A grid of built-in shortcuts sits in the same container.
 * Listener classes reach the activity's private state through the static accessors.
 */
package com.pellanex.xbrowser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pellanex.xbrowser.ui.UiUtils;

import java.util.ArrayList;

import unnamed.MenuItemInfo2;
import unnamed.MenuView;
import unnamed.SelectionCallback2;
import unnamed.WidgetCancelListener;
import unnamed.WidgetItemClickListener;
import unnamed.WidgetListAdapter;
import unnamed.WidgetLongClickListener;
import unnamed.WidgetMultiChoiceListener;
import unnamed.WidgetMultiRemoveListener;
import unnamed.WidgetNoOpListener;
import unnamed.WidgetRemoveListener;
import unnamed.WidgetScrollHandler;

public class WidgetActivity extends BaseActivity implements SelectionCallback2 {
	// Pairs of label and target (built-in module key or URL)
	private static final String[] WIDGET_NAMES = {
			"音乐播放", "musicstore",
			"小说阅读", "bookstore",
			"在线音乐", "musicsearch",
			"收音机", "radio",
			"开心网", "http://wap.kaixin001.com/",
			"淘宝", "http://m.taobao.com/",
			"美女坊", "http://m.bomowo.com/",
			"优酷", "http://3g.youku.com/",
			"QQ空间", "http://z.qq.com/",
			"新浪微博", "http://t.sina.cn/",
			"大众点评", "http://m.dianping.com/",
			"携程网", "http://wap.ctrip.com/",
			"人人网", "http://m.renren.com/",
			"网易邮箱", "http://m.mail.163.com/",
			"嘀咕", "http://m.digu.com/",
			"有道词典", "http://dict.youdao.com/m",
			"GO论坛", "http://bbs.browser.example/",
			"web QQ", "http://w.qq.com/",
			"糗事百科", "http://www.qiushibaike.com/",
			"搜房网", "http://wap.soufun.com/"
	};

	/**
	 * Twenty icons, one for each of the twenty label and target pairs in WIDGET_NAMES.
	 */
	private static final int[] WIDGET_ICONS = {
			2130837710, 2130837708, 2130837709, 2130837711, 2130837746,
			2130837754, 2130837755, 2130837756, 2130837757, 2130837758,
			2130837759, 2130837760, 2130837761, 2130837747, 2130837748,
			2130837749, 2130837750, 2130837751, 2130837752, 2130837753 };
	private LinearLayout widgetContainer;
	private AppWidgetManager appWidgetManager;
	/**
	 * Must start listening before views are created so hosted widgets receive updates.
	 */
	private GoWidgetHost widgetHost;
	private SharedPreferences prefs;
	private GridView gridView;
	private ScrollView scrollView;
	private MenuItemInfo2 selectedWidget;
	private AdapterView.OnItemClickListener onItemClickListener = new WidgetItemClickListener(
			this);
	/**
	 * Kept in the order views were added, which is the order saved and restored and the order
	 * shown in the remove dialog.
	 */
	private ArrayList<MenuItemInfo2> widgets = new ArrayList<MenuItemInfo2>();
	private View.OnLongClickListener onLongClickListener = new WidgetLongClickListener(
			this);


	private Handler handler = new WidgetScrollHandler(this);

	public static ArrayList<MenuItemInfo2> getItemList(WidgetActivity activity) {
		return activity.widgets;
	}

	public static MenuItemInfo2 setSelectedItem(
			WidgetActivity activity, MenuItemInfo2 selectedWidgetTag) {
		activity.selectedWidget = selectedWidgetTag;
		return selectedWidgetTag;
	}

	/**
	 * An id with no provider info is skipped silently. It is then absent from widgets, so the next
	 * save drops it.
	 */
	private void addWidgetView(int widgetId, boolean saveToList) {
		AppWidgetProviderInfo pinfo = this.appWidgetManager.getAppWidgetInfo(widgetId);
		if (pinfo != null) {
			String name = pinfo.label;
			AppWidgetHostView hostView = this.widgetHost.createView(this, widgetId, pinfo);
			// A long press on the widget offers to remove it (dialog 1).
			hostView.setOnLongClickListener(this.onLongClickListener);
			LinearLayout.LayoutParams params
			= new LinearLayout.LayoutParams(-2, -2);
			// Gravity 1 centres the widget horizontally, and the -2 layout values wrap the
			// widget's own size.
			params.gravity = 1;
			this.widgetContainer.addView(hostView, params);
			// Passing false only shows the view without tracking it, so it would not be saved or
			// offered for removal.
			if (saveToList)
				this.widgets.add(new MenuItemInfo2(widgetId, hostView, name));
		}
	}

	public static MenuItemInfo2 getSelectedItem(WidgetActivity activity) {
		return activity.selectedWidget;
	}

	public static LinearLayout getContainer(WidgetActivity activity) {
		return activity.widgetContainer;
	}

	public static String[] getWidgetTexts() {
		return WIDGET_NAMES;
	}

	/**
	 * Lets listener classes persist the list after they change it.
	 */
	public static void refreshLayout(WidgetActivity activity) {
		activity.saveWidgetIds();
	}

	public static int[] getWidgetIcons() {
		return WIDGET_ICONS;
	}

	public static ScrollView getScrollView(WidgetActivity activity) {
		return activity.scrollView;
	}

	private void addNewWidget() {
		// The new id is passed to the picker, which binds the chosen provider to it and hands the
		// id back in onActivityResult.
		int widgetId = this.widgetHost.allocateAppWidgetId();
		Intent intent = new Intent("android.appwidget.action.APPWIDGET_PICK");
		intent.putExtra("appWidgetId", widgetId);
		intent.putParcelableArrayListExtra("customInfo", new ArrayList());
		startActivityForResult(intent, 9);
	}

	// Stores the hosted widget ids as a '#'-separated list
	private void saveWidgetIds() {
		// Each id is followed by '#'. For example, ids 5 and 7 are written as "5#7#", and split in
		// onCreate drops the trailing empty part, giving [5, 7].
		SharedPreferences.Editor editor = this.prefs.edit();
		int count = this.widgets.size();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			MenuItemInfo2 info = this.widgets.get(i);
			builder.append(info.code);
			builder.append("#");
		}
		// An empty list writes "", which onCreate skips by its length check.
		editor.putString("allwidgt", builder.toString());
		editor.commit();
	}

	private void showRemoveDialog() {
		int count = this.widgets.size();
		// With nothing hosted, a toast replaces the dialog.
		if (count == 0) {
			UiUtils.showToast(this, R.string.msg_no_items_in_screen);
		} else {
			// The same checked array given to setMultiChoiceItems is handed to
			// WidgetMultiRemoveListener. Index i matches widgets.get(i).
			String[] names = new String[count];
			boolean[] checked = new boolean[count];
			for (int i = 0; i < count; i++) {
				MenuItemInfo2 info = this.widgets.get(i);
				names[i] = info.text;
			}
			new AlertDialog.Builder(this).setTitle(R.string.remove_widgets)
			.setMultiChoiceItems(names, checked,
					new WidgetMultiChoiceListener(this))
					.setPositiveButton(R.string.remove,
							new WidgetMultiRemoveListener(this, checked))
							.setNegativeButton(android.R.string.cancel, new WidgetNoOpListener(this))
							.show();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.widget_activity;
	}

	@Override
	public void setMode(int command) {
		// Commands 30 and 101 both open the remove dialog, and 29 starts adding a widget.
		switch (command) {
		case 29:
			addNewWidget();
			break;
		case 30:
			showRemoveDialog();
			break;
		case 101:
			showRemoveDialog();
			break;
		default:
			break;
		}
	}

	void configureWidget(int appWidgetId) {
		AppWidgetProviderInfo pinfo = this.appWidgetManager
				.getAppWidgetInfo(appWidgetId);
		// A provider with a configure activity is added only once that activity returns OK
		// (request 5). Otherwise the view is added right away.
		if (pinfo.configure != null) {
			Intent intent = new Intent(
					"android.appwidget.action.APPWIDGET_CONFIGURE");
			intent.setComponent(pinfo.configure);
			intent.putExtra("appWidgetId", appWidgetId);
			startActivityForResult(intent, 5);
		} else {
			addWidgetView(appWidgetId, true);
		}
	}

	@Override
	public int[] getItems() {
		return null;
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onShow() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// -1 is Activity.RESULT_OK; other results leave the container unchanged.
		if (resultCode == -1) {
			Bundle bundle = intent.getExtras();
			int appWidgetId = bundle.getInt("appWidgetId", -1);
			switch (requestCode) {
			case 5:
				addWidgetView(appWidgetId, true);
				// Message 1 is sent 300 ms later, after the new view has been added to the
				// container.
				this.handler.sendEmptyMessageDelayed(1, 300L);
				break;
			// Request 9 is the picker's answer, which goes on to configureWidget.
			case 9:
				configureWidget(appWidgetId);
				this.handler.sendEmptyMessageDelayed(1, 300L);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.scrollView = ((ScrollView)findViewById(R.id.scrollview));
		// Private mode: world-readable files throw SecurityException on current Android.
		this.prefs = getSharedPreferences("com.pellanex.xbrowser_preferences",
				0);

		this.widgetContainer = ((LinearLayout)findViewById(R.id.widgets));
		this.gridView = ((GridView)this.widgetContainer
				.findViewById(R.id.widgetsgridview));
		this.gridView
				.setAdapter(new WidgetListAdapter(this, this));

		this.gridView.setOnItemClickListener(this.onItemClickListener);
		this.menuController = new MenuView(this, findViewById(R.id.menubar),
				7, this);
		this.appWidgetManager = AppWidgetManager.getInstance(this);
		// The host is created and started before the saved ids are restored, since addWidgetView
		// needs it to create views.
		this.widgetHost = new GoWidgetHost(this, 1024);
		this.widgetHost.startListening();
		String allwidgets = this.prefs.getString("allwidgt", "");


		// Earlier entries are cleared so each restored id is added once.
		if(allwidgets.length()>0){
			this.widgets.clear();
			String[] idStrs = allwidgets.split("#");
			int[] ids = new int[idStrs.length];
			for (int i = 0; i < idStrs.length; i++) {
				// parseInt throws NumberFormatException on any part that is not a number, such as
				// an empty part between two '#'.
				ids[i] = Integer.parseInt(idStrs[i]);
			}

			for (int id : ids) {
				addWidgetView(id, true);
			}
		}


	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			// The message ends with the text of selectedWidget, which must be set before this
			// dialog is built.
			return new AlertDialog.Builder(this)
			.setTitle(R.string.remove)
			.setMessage(
					getString(R.string.remove_widget_prompt)
					+ this.selectedWidget.text)
					.setPositiveButton(android.R.string.ok,
							new WidgetRemoveListener(this))
							.setNegativeButton(android.R.string.cancel,
									new WidgetCancelListener(this)).create();
		}
		return super.onCreateDialog(id);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			addNewWidget();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Every stop saves the current ids, so additions and removals survive a restart.
		saveWidgetIds();
	}
}
