/*
 * Keeps screen measurements in static fields that initialize fills from the default display: its
 * size, its density and the metrics' two sides, ordered so shortSide is never larger than
 * longSide.
 */
package com.alnora.gobrowser.webpage;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Display {
	public static int screenWidth = 480;
	public static int screenHeight = 480;
	public static int shortSide;
	public static int longSide;
	public static int densityDpi;
	public static int screenOffset = 0;
	public static int unusedValue = 6;
	/** Size of the page view, written by PageView.onLayout. */
	public static int width = 480;
	public static int height = 480;

	public static void initialize(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();	
		
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		densityDpi = dm.densityDpi;		
		
		
		
		shortSide = dm.widthPixels;
		longSide = dm.heightPixels;
		
	    if(shortSide > longSide) {
	       // Swaps in place by sum and difference: 800 and 480 give shortSide 1280, then longSide
	       // 800, then shortSide 480.
	       shortSide += longSide;
	       longSide = shortSide - longSide;
	       shortSide = shortSide - longSide;
	     }
		
		
	}
}
