/*
 * Walks the widget screen from end to end. It opens the screen from the home menu, then adds
 * another app's AppWidget through the system pick flow. It rebuilds the activity to see the widget
 * hosted again, removes it with a long press, and follows a built-in shortcut back to GoBrowser.
 * Robolectric's AppWidgetManager shadow holds the installed provider and the id binding. The
 * preference allwidgt is checked empty once the widget is gone.
 */
package com.pellanex.xbrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alnora.gobrowser.webpage.PagePane;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testutil.App;

@RunWith(RobolectricTestRunner.class)
public class WidgetActivityTest {
	/** A stand-in AppWidget provider of another app, installed on the device. */
	public static class SampleProvider extends AppWidgetProvider {
	}

	@Test
	public void addsAHostedWidgetKeepsItAndRemovesIt() throws Exception {
		App.stubs();
		GoBrowser browser = App.launch().get();
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		// The provider is registered both as a receiver in the package manager and as an installed
		// provider in the AppWidgetManager shadow; the pick step below binds an id to this
		// component.
		info.provider = new ComponentName(browser, SampleProvider.class);
		info.label = "Sample widget";
		info.initialLayout = android.R.layout.simple_list_item_1;
		shadowOf(browser.getPackageManager()).addReceiverIfNotPresent(info.provider);
		AppWidgetManager manager = AppWidgetManager.getInstance(browser);
		shadowOf(manager).addInstalledProvider(info);

		// home menu "more", then its first entry: the widget screen
		browser.findViewById(R.id.home_layout).findViewById(R.id.menubar).findViewById(R.id.toolbar_button_3).performClick();
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView entries = more.getContentView().findViewById(R.id.gridview);
		entries.performItemClick(null, 0, 0);
		// Opening the screen only records an intent in the shadow, so the test builds
		// WidgetActivity from that intent itself.
		Intent open = shadowOf(browser).getNextStartedActivity();
		assertEquals(WidgetActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<WidgetActivity> controller = Robolectric.buildActivity(WidgetActivity.class, open).setup();
		WidgetActivity screen = controller.get();

		// add: the system's picker binds the chosen provider to the id and answers
		screen.findViewById(R.id.menubar).findViewById(R.id.toolbar_button_2).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
		// The screen allocates the id before asking for a pick. The test plays the picker: it
		// binds that id to the provider and returns it with RESULT_OK.
		int id = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		shadowOf(manager).bindAppWidgetId(id, info.provider);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		LinearLayout hosted = screen.findViewById(R.id.widgets);
		assertEquals(id, ((GoWidgetHostView) hosted.getChildAt(1)).getAppWidgetId()); // after the shortcut grid
		// The full lifecycle end runs here, so the next instance, built from the same intent, must
		// restore the widget by itself.
		controller.pause().stop().destroy();

		// after a restart the widget is hosted again
		controller = Robolectric.buildActivity(WidgetActivity.class, open).setup();
		screen = controller.get();
		hosted = screen.findViewById(R.id.widgets);
		// Two children: the shortcut grid and the one restored widget.
		assertEquals(2, hosted.getChildCount());
		GoWidgetHostView view = (GoWidgetHostView) hosted.getChildAt(1);
		assertEquals(id, view.getAppWidgetId());

		// long press: remove
		view.performLongClick();
		AlertDialog remove = (AlertDialog) ShadowDialog.getLatestDialog();
		remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// App.idle lets posted work run before the count falls back to the grid alone. After pause
		// and stop, the stored allwidgt value must be empty; the "?" default makes an absent key
		// fail too.
		App.idle(50);
		assertEquals(1, hosted.getChildCount());
		controller.pause().stop();
		assertEquals("", screen.getSharedPreferences("com.pellanex.xbrowser_preferences", 0).getString("allwidgt", "?"));

		// a built-in shortcut
		GridView shortcuts = screen.findViewById(R.id.widgetsgridview);
		shortcuts.performItemClick(null, 16, 16); // the forum, a web site
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(GoBrowser.class.getName(), back.getComponent().getClassName());
		// The shortcut returns to GoBrowser with viewmode 2, and its address is read from the
		// static PagePane.defaultUrl.
		assertEquals(2, back.getIntExtra("viewmode", 0));
		assertEquals("http://bbs.browser.example/", PagePane.defaultUrl);
	}
}
