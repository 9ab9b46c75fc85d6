/*
 * Process-wide static configuration, set up in a fixed order. setup derives density and the cache
 * directories from the Context, loadSettings scales the fixed sizes by that density, and init
 * builds the shared placeholder bitmaps and element backgrounds once. init keeps this order itself
 * by calling the first two when fixedWidth is still 0. loadDrawable keeps themed resource
 * drawables in a map keyed by id and hands them out through public fields.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore.Images;

import com.pellanex.xbrowser.R;
import com.alnora.gobrowser.webpage.UserInfo$ThemeSetting;

import java.io.File;
import java.util.HashMap;

/**
 * Static holder of the app's shared settings, directories, bitmaps and drawables. The
 * directories have defaults because UserInfo and ImageCache read them at class load, before
 * setup runs.
 */
public class AppConfig {

	public static float density = 1.0f;
	public static int bottomBarHeight = 0;

	/**
	 * Fallback used until setup replaces it with the real files directory. The paths below are
	 * computed from it at class load, so setup has to rebuild them too.
	 */
	public static String rootDir = "/data/data/com.pellanex.xbrowser/files";
	public static String cacheDir = rootDir + "/cache";
	/** Ends with "/", file names are appended to it. */
	public static String imageCacheDir = rootDir + "/images/";
	/** ImageCache's root: CacheCleaner empties it and its folders 0..19. */
	public static String cacheRoot = imageCacheDir;
	public static String slotDir = rootDir + "/slots";

	/**
	 * One decode options object for every caller; setup switches it to RGB_565, which uses two
	 * bytes per pixel.
	 */
	public static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	/** Values of WebTextUtils.getMailProviderType; 0 means none. */
	public static final int qqMail = 1, mobileMail = 2, mail163 = 3, sinaMail = 4, qqNews = 5, g3Cn = 6;
	/** Sites whose pages WmlPageParser lays out in their own way. */
	public static final int narrowInputProvider = qqMail, wideInputProvider = mobileMail,
			radioInlineProvider = mail163, largeHeadingProvider = qqNews;

	public static String submitLabel = "Submit";
	public static String fileButtonLabel = "Browse...";
	public static String emptyLabel = "";
	public static String defaultTitle = "Untitled";
	public static String blankUrl = "about:blank";

	public static int fixedWidth, fixedHeight;
	public static Bitmap placeholderBitmap, sharedBitmap, placeholderImage, defaultImage, brokenImage,
			oversizeBitmap, errorImage, blankImage;

	public static Drawable menuBackground, tabBackgroundOn, widgetBackground, inputBackground;
	public static Drawable shadowDrawable, frameDrawable, selectionDrawable, highlightBackground, plainBackground,
			buttonBackground, buttonHighlightBackground, itemBackground, itemBackgroundFocused,
			itemBackgroundSelected, itemBackgroundSelectedFocused, dropDownNormal, dropDownHighlighted,
			checkBoxOn, checkBoxOff, checkBoxOnHighlighted, checkBoxOffHighlighted;

	/**
	 * Drawables already loaded by loadDrawable, keyed by resource id, so a call without force
	 * reuses the same instance.
	 */
	private static HashMap themed = new HashMap();

	/** Density and the directories of the page caches. */
	public static void setup(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		rootDir = context.getFilesDir().getAbsolutePath();
		cacheDir = rootDir + "/cache";
		imageCacheDir = rootDir + "/images/";
		cacheRoot = imageCacheDir;
		slotDir = rootDir + "/slots";
		// mkdirs creates missing parents and leaves an existing folder as it is; its result is not
		// checked.
		new File(cacheDir).mkdirs();
		new File(imageCacheDir).mkdirs();
		new File(slotDir).mkdirs();
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	/** Sizes that follow the density. */
	public static void loadSettings(Context context) {
		// Example: density 1.5 gives 72 by 54 pixels, and since the cast truncates, density 0.75
		// gives 36 by 27.
		fixedWidth = (int) (48 * density);
		fixedHeight = (int) (36 * density);
	}

	/**
	 * Called on the UI thread when the browser view is built: the page engine's placeholder
	 * images and element backgrounds. Runs setup and loadSettings first if they have not run.
	 */
	public static void init(Context context) {
		// placeholderBitmap doubles as the done flag, so later calls return at once and keep the
		// existing objects.
		if (placeholderBitmap != null)
			return;
		// fixedWidth stays 0 until loadSettings runs, so this catches a call to init that comes
		// before the startup steps.
		if (fixedWidth == 0) {
			setup(context);
			loadSettings(context);
		}
		// Base icon side of 16 dp, for example 32 pixels at density 2.
		int s = (int) (16 * density);
		placeholderBitmap = solidBitmap(s, s, 0xFFD0D0D0);
		// Several fields share one Bitmap instance, so recycling one of them affects all of its
		// aliases.
		placeholderImage = placeholderBitmap;
		defaultImage = placeholderBitmap;
		sharedBitmap = solidBitmap(fixedWidth, fixedHeight, 0xFFB0C4DE);
		brokenImage = solidBitmap(s, s, 0xFFE06060);
		errorImage = brokenImage;
		oversizeBitmap = solidBitmap(s, s, 0xFFE0C060);
		// A 1x1 fully transparent bitmap, since the alpha byte of the colour is 00.
		blankImage = solidBitmap(1, 1, 0x00FFFFFF);
		// A stroke colour of 0 means no border, because box skips setStroke for it.
		shadowDrawable = box(0x40000000, 0);
		frameDrawable = box(0, 0xFF808080);
		selectionDrawable = box(0x803399FF, 0);
		highlightBackground = box(0xFFFFF0C0, 0xFFFF7800);
		plainBackground = box(0xFFFFFFFF, 0xFF909090);
		buttonBackground = box(0xFFE0E0E0, 0xFF808080);
		buttonHighlightBackground = box(0xFFFFC080, 0xFFFF7800);
		itemBackground = box(0xFFE8E8E8, 0xFF909090);
		itemBackgroundFocused = box(0xFFE8E8E8, 0xFFFF7800);
		itemBackgroundSelected = box(0xFFFFFFFF, 0xFF909090);
		itemBackgroundSelectedFocused = box(0xFFFFFFFF, 0xFFFF7800);
		dropDownNormal = box(0xFFFFFFFF, 0xFF808080);
		dropDownHighlighted = box(0xFFFFF0C0, 0xFFFF7800);
		checkBoxOn = box(0xFF40A040, 0xFF808080);
		checkBoxOff = box(0xFFFFFFFF, 0xFF808080);
		checkBoxOnHighlighted = box(0xFF40A040, 0xFFFF7800);
		checkBoxOffHighlighted = box(0xFFFFFFFF, 0xFFFF7800);
	}

	/**
	 * Loads a drawable into the field its id stands for. With force it is reloaded and tinted
	 * with the theme colour (UserInfo$ThemeSetting.bkColor).
	 */
	public static void loadDrawable(Context context, boolean force, int resId) {
		Drawable d = (Drawable) themed.get(Integer.valueOf(resId));
		// A cached drawable is reused unless force is set. Force always loads a new one and
		// replaces the cache entry.
		if (d == null || force) {
			d = context.getResources().getDrawable(resId);
			// MULTIPLY scales each pixel by the theme colour, so white parts take that colour and
			// dark parts stay dark.
			if (force)
				d.setColorFilter(UserInfo$ThemeSetting.bkColor, PorterDuff.Mode.MULTIPLY);
			themed.put(Integer.valueOf(resId), d);
		}
		// Ids not listed below are still loaded into the cache but set no public field.
		if (resId == R.drawable.menu_bg) {
			menuBackground = d;
		} else if (resId == R.drawable.toptab_tabbg_on) {
			tabBackgroundOn = d;
		} else if (resId == R.drawable.widget_inputer_bg) {
			widgetBackground = d;
		} else if (resId == 2130837606) {
			// The edit form's caption and the file manager's bottom panel share this one.
			inputBackground = d;
			menuBackground = d;
		}
	}

	/** Path of a file:// or media content:// uri; null when it has none. */
	public static String getPathFromUri(Context context, Uri uri) {
		// file: URIs need no lookup; for any other scheme the content resolver is asked for its
		// DATA column.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			int column = cursor.getColumnIndex(Images.Media.DATA);
			// A missing column or an empty result leaves path null; only the first row is read.
			if (column != -1 && cursor.moveToFirst())
				path = cursor.getString(column);
			cursor.close();
		}
		return path;
	}

	private static Bitmap solidBitmap(int w, int h, int color) {
		// ARGB_8888 keeps the alpha channel, which the transparent blankImage needs.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(b).drawColor(color);
		return b;
	}

	private static Drawable box(int fill, int stroke) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(fill);
		if (stroke != 0)
			d.setStroke((int) Math.max(1, density), stroke);
		return d;
	}
}
