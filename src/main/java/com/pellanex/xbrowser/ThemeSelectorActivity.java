/*
 * Lists the packages that run under this process's uid, except the browser's own, as theme choices
 * in a plain ListView. A leading null entry stands for the built-in theme, so the list has at
 * least one entry. Rows are drawn by ThemeListAdapter and clicks go to ThemeItemClickListener.
 * Those helpers reach the activity's package manager, inflater, list and adapter through the
 * static getters.
 */
package com.pellanex.xbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ThemeListAdapter;
import unnamed.ThemeItemClickListener;

public class ThemeSelectorActivity extends Activity {
	private PackageManager packageManager;
	/**
	 * Holds null first, then one ApplicationInfo per accepted package.
	 */
	private List apps;
	private LayoutInflater inflater;
	private ListView listView;
	private ThemeListAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener = new ThemeItemClickListener(
			this);

	public static List getApps(ThemeSelectorActivity activity) {
		return activity.apps;
	}

	public static LayoutInflater getInflater(
			ThemeSelectorActivity activity) {
		return activity.inflater;
	}

	public static PackageManager getPackageManager2(
			ThemeSelectorActivity activity) {
		return activity.packageManager;
	}

	public static ThemeListAdapter getAdapter(
			ThemeSelectorActivity activity) {
		return activity.adapter;
	}

	public List loadInstalledApps(Context context) {
		List themeApps = new ArrayList();
		// First entry stands for the built-in theme
		themeApps.add(null);
		// Packages sharing this process's uid are the candidates. For example, if the browser and
		// one other package share it, the result is [null, that package's info].
		int i = android.os.Process.myUid();
		String[] arrayOfString = context.getPackageManager()
				.getPackagesForUid(i);
		for (int j = 0; j < arrayOfString.length; j++) {
			ApplicationInfo appInfo = null;
			try {
				appInfo = this.packageManager
						.getApplicationInfo(arrayOfString[j], 1024);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The browser's own package is skipped so only other themes are offered.
			if ((appInfo != null)
					&& (!appInfo.packageName
							.equals("com.pellanex.xbrowser")))
				themeApps.add(appInfo);
		}
		return themeApps;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// loadInstalledApps uses this field, so it must be set before the list is built.
		this.packageManager = getPackageManager();
		this.apps = loadInstalledApps(this);
		this.inflater = LayoutInflater.from(this);
		this.listView = new ListView(this);
		this.adapter = new ThemeListAdapter(this, null);
		this.listView
				.setAdapter(new ThemeListAdapter(this, null));
		this.listView.setOnItemClickListener(this.itemClickListener);
		setContentView(this.listView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Brightness is reapplied on every start, not only on creation.
		BaseActivity.applyBrightness(getWindow());
	}
}
