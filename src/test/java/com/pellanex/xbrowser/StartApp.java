/*
 * Starts the app under Robolectric the way the launcher or a VIEW intent would, then lets the main
 * looper run for a while. It then prints the visible view tree as text and renders the window into
 * a PNG. start builds the intent and the activity. print walks the views depth first, and
 * printPage reads the own engine's page by reflection on PageController's layoutItems. The url and
 * stubs system properties come from the JVM command line.
 */
package com.pellanex.xbrowser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's start command (README): starts the app as the launcher does, optionally with a URL
 * (-Durl=...; -Dstubs=127.0.0.1:PORT points the hosts at the stand-ins), lets the main looper
 * run, prints what the screen shows and saves target/screen.png.
 * Run only on request: mvn -B -ntp test -Dtest=StartApp [-Durl=http://...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		String url = System.getProperty("url", "");
		// The stand-ins' host:port (-Dstubs=, else the URL's when it is on this machine) in the host settings.
		String stubs = System.getProperty("stubs", url.startsWith("http://127.0.0.1:") ? Uri.parse(url).getAuthority() : "");
		// Only a nonblank stubs value repoints the host settings; a remote URL with no -Dstubs
		// leaves them unchanged.
		if (stubs.length() > 0) {
			testutil.App.pointAt(stubs);
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher activity is resolved from the manifest; if the query finds nothing,
		// GoBrowser is used so the run still starts an activity.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		String name = found.isEmpty() ? "com.pellanex.xbrowser.GoBrowser" : found.get(0).activityInfo.name;
		// Without -Durl the launcher intent itself is started; with it, a VIEW intent carries the
		// URL. setClassName pins either intent to the resolved class.
		Intent intent = url.isEmpty() ? launcher : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setClassName(RuntimeEnvironment.getApplication(), name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Fifty rounds of 100 ms of looper time plus a 20 ms real sleep give about 5 s of
		// simulated time for posted work and about 1 s of real time for other threads.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== screen of " + activity.getClass().getName());
		print(root, "");
		// Both sides are clamped to at least 1 because createBitmap rejects a zero size, which a
		// decor view that was never laid out reports.
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		// try-with-resources closes the file even if compress throws. PNG is lossless, so the
		// quality value of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved " + png.getAbsolutePath() + " (" + w + "x" + h + ")");
	}

	/** The own engine's page: its title, then the text of each text and link item in order. */
	private static void printPage(unnamed.PageController page, String indent) {
		if (page == null) {
			return;
		}
		System.out.println(indent + "[PageView] " + page.getTitle() + " <" + page.getText() + ">");
		try {
			// layoutItems is private, so it is read by reflection. Any reflective failure is
			// printed in place of the items instead of ending the dump.
			java.lang.reflect.Field items = unnamed.PageController.class.getDeclaredField("layoutItems");
			items.setAccessible(true);
			for (Object item : (List<?>) items.get(page)) {
				try {
					// The items are of several classes, so getText is looked up on each one; text
					// that is blank after trimming is skipped.
					Object text = item.getClass().getMethod("getText").invoke(item);
					if (text instanceof String && ((String) text).trim().length() > 0) {
						System.out.println(indent + "  " + ((String) text).trim());
					}
				} catch (NoSuchMethodException e) {
					// images, form fields and decorations have no text
				}
			}
		} catch (ReflectiveOperationException e) {
			System.out.println(indent + "  (" + e + ")");
		}
	}

	private static void print(View v, String indent) {
		// An invisible or gone view is skipped together with all its children, so the dump shows
		// only what is on screen.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Each view gets at most one label, checked in this order: text, the WebView's last loaded
		// URL, the own engine's page, then the content description. Children are walked after any
		// of these.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + "[" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
		} else if (v instanceof WebView) {
			System.out.println(indent + "[WebView] " + shadowOf((WebView) v).getLastLoadedUrl());
		} else if (v instanceof com.alnora.gobrowser.webpage.PageView) {
			printPage(com.alnora.gobrowser.webpage.PageView.getContent((com.alnora.gobrowser.webpage.PageView) v), indent);
		} else if (v.getContentDescription() != null) {
			System.out.println(indent + "[" + v.getClass().getSimpleName() + "] " + v.getContentDescription());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Each level of nesting adds two spaces of indent.
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
