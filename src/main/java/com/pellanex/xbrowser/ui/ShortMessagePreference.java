/*
 * Dialog preference that reports each dialog button press to an optional listener, passing the
 * button code and itself.
 */
package com.pellanex.xbrowser.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class ShortMessagePreference extends DialogPreference {
	private OnDialogButtonClick dialogButtonListener;

	public interface OnDialogButtonClick {
		void onDialogButton(int which, ShortMessagePreference smsPreference);

	}
	public ShortMessagePreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public ShortMessagePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDialogButtonListener(OnDialogButtonClick listener) {
		dialogButtonListener = listener;
	}
	@Override
	
	public void onClick (DialogInterface dialog, int which)	{
	       // The superclass handles the click first; with no listener set, only that default
	       // handling happens.
	       super.onClick(dialog, which);
	       if (dialogButtonListener != null)
	          dialogButtonListener.onDialogButton(which, this);
	   }
	 
}
