/*
 * Static one-call wrappers around Toast. The int overloads take a string resource id, showToast
 * uses the short duration and showMessage the long one, and showToastResId only forwards to
 * showToast.
 */
package com.pellanex.xbrowser.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts. showMessage stays longer than showToast.
 */
public class UiUtils {

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastResId(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
}
