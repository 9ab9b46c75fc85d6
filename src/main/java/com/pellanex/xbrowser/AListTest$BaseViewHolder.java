/*
 * Holds a row's two side views that edit-mode toggling animates.
 */
package com.pellanex.xbrowser;

import android.view.View;

public class AListTest$BaseViewHolder
	{
		public View leftView, rightView;
	}
