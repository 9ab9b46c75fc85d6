/*
 * The static fields start with defaults (an empty hint, 2 px padding and null frames) until
 * initDirs replaces them with density-scaled values from resources. Any reader before that sees
 * the defaults.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.pellanex.xbrowser.R;

/**
 * Static resources of the page drawing: the hint shown in selection mode before anything is
 * selected, the frames of find-in-page hits (borderStart for the current hit, borderEnd for the
 * others).
 */
public class PageResources {
	public static String emptyText = "";
	public static int borderPadding = 2;
	public static Drawable borderStart;
	public static Drawable borderEnd;

	/**
	 * Loads the texts and builds the hit frames; PageController runs it once, before the first
	 * page is laid out.
	 */
	public static void initDirs(Context context) {
		Resources r = context.getResources();
		float density = r.getDisplayMetrics().density;
		emptyText = r.getString(R.string.page_select_hint);
		// Padding scales with density: at density 1.5 it becomes (int) 3.0 = 3 px.
		borderPadding = (int) (2.0F * density);
		borderStart = frame(0x60FF7800, 0xFFFF7800, density);
		borderEnd = frame(0x60FFFF00, 0xFFC0A000, density);
	}

	private static Drawable frame(int fill, int stroke, float density) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(fill);
		// The stroke is at least 1 px: density 0.75 gives 1, density 2.5 gives (int) 2.5 = 2. The
		// default rectangle shape keeps square corners.
		d.setStroke((int) Math.max(1.0F, density), stroke);
		return d;
	}
}
