/*
 * Dialog preference that picks an integer in a range with a SeekBar, showing the value and its
 * unit in the dialog and as the summary. The range, starting value and unit come from the
 * toolbarAttrs styled attributes. The bar works in offsets from minValue, so progress p means
 * value p + minValue. Listener classes read and write the fields through the static accessors, and
 * onSetInitialValue replaces the starting value with the matching UserInfo setting for known keys.
 * For the setting_download_prog key the shown value is ten times the stored one.
 */
package com.pellanex.xbrowser.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pellanex.xbrowser.R;
import com.alnora.gobrowser.webpage.UserInfo;

import unnamed.ParcelItem;
import unnamed.PreferenceClickListener;
import unnamed.PreferenceSeekBarListener;

public class SeekbarPreference extends DialogPreference {
	private int currentValue;
	private int maxValue;
	private int minValue;
	private String unit;
	private SeekBar seekBar;
	private TextView valueView;
	private View dialogView;
	private Context context;
	
	private DialogInterface.OnClickListener positiveClickListener;

	public SeekbarPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// Set only here, after the delegated constructor has run, so the three-argument
		// constructor alone leaves it null.
		this.context = context;
	}

	public SeekbarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.toolbarAttrs, 0, 0);
		// Attribute indexes 0 to 3 hold max, current, unit and min as strings; a missing or
		// non-numeric number makes parseInt throw.
		maxValue = Integer.parseInt(a.getString(0));
		minValue = Integer.parseInt(a.getString(3));
		unit = a.getString(2);
		if (unit == null) {
			unit = "";
		}
		currentValue = Integer.parseInt(a.getString(1));
		a.recycle();

		LayoutInflater inflater = LayoutInflater.from(context);
		dialogView = inflater.inflate(R.layout.seekbar_custom_dialog, null);
		seekBar = (SeekBar) dialogView.findViewById(R.id.seekbar_custom_dialog);
		seekBar.setOnSeekBarChangeListener(new PreferenceSeekBarListener(this));
		valueView = (TextView) dialogView.findViewById(R.id.inputfield_input);
		valueView.setTextColor(-1);

		if (getKey().equalsIgnoreCase("setting_download_prog")){
			valueView.setText(currentValue * 10 + " " + unit);
		} 
		else
			valueView.setText(currentValue + " " + unit);

		// Shifts the range to start at zero: with min 5, max 50 and current 20 the bar gets max 45
		// and progress 15.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(currentValue - minValue);
		positiveClickListener = new PreferenceClickListener(this);
	}

	// Accessors used by the seek bar and dialog listeners
	public static int getMinValue(SeekbarPreference preference) {
		return preference.minValue;
	}

	public static int setCurrentValue(SeekbarPreference preference, int value) {
		preference.currentValue = value;
		return value;
	}

	public static String getUnit(SeekbarPreference preference) {
		return preference.unit;
	}

	public static TextView getValueView(SeekbarPreference preference) {
		return preference.valueView;
	}

	public static SeekBar getSeekBar(SeekbarPreference preference) {
		return preference.seekBar;
	}

	public static int getCurrentValue(SeekbarPreference preference) {
		return preference.currentValue;
	}

	public static Context getStoredContext(SeekbarPreference preference) {
		return preference.context;
	}

	@Override
	protected void onAttachedToActivity() {
		if (getKey().equalsIgnoreCase("setting_download_prog"))
			setSummary(currentValue*10 + " " + unit);
		else
			setSummary(currentValue + " " + unit);
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// The same dialogView is returned each time the dialog is built, so it is detached from a
		// previous parent before it goes into the new dialog.
		ViewParent parent = dialogView.getParent();
		if ((parent != view) && (parent != null)) {
			((ViewGroup) parent).removeView(dialogView);
		}
	}

	@Override
	protected View onCreateDialogView() {
		return dialogView;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		builder.setPositiveButton(android.R.string.ok, positiveClickListener);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only a state of exactly the ParcelItem class carries a value; anything else, including
		// null, goes straight to the superclass.
		if ((state == null) || !state.getClass().equals(ParcelItem.class)) {
			super.onRestoreInstanceState(state);
		} else {
			ParcelItem myState = (ParcelItem) state;
			super.onRestoreInstanceState(myState.getSuperState());
			seekBar.setProgress(myState.value - minValue);
			if (getKey().equalsIgnoreCase("setting_download_prog"))
				setSummary(myState.value*10 + " " + unit);
			else
				setSummary(myState.value + " " + unit);
		}
 	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		ParcelItem myState = new ParcelItem(superState);
		// Saves the value rather than the raw progress by adding minValue back; restore subtracts
		// it again.
		myState.value = seekBar.getProgress() + minValue;
		return myState;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);
		String key = getKey();
		// Reads the live setting for known keys. The cache size in bytes is shifted right by 20,
		// so 8388608 becomes 8. The download progress interval is divided by 10, so 30 becomes 3
		// and displays as 30 again. Other keys keep the value from the attributes.
		if (key.equals("setting_page_textsize")) currentValue = UserInfo.pageTextSize;
		else if (key.equals("setting_browser_cachesize")) currentValue = UserInfo.browserCacheBytes >> 20;
		else if (key.equals("setting_download_prog"))	currentValue = UserInfo.downloadSetting.progressInterval/10;	
		else if (key.equals("setting_download_multitask")) currentValue = UserInfo.downloadSetting.taskCount;
		else if (key.equals("setting_download_multithread")) currentValue = UserInfo.downloadSetting.threadCount;
		seekBar.setProgress(currentValue - minValue);
		if (getKey().equalsIgnoreCase("setting_download_prog")){
			setSummary(String.valueOf(currentValue*10) + " " + unit);
			valueView.setText(String.valueOf(currentValue*10) + " " + unit);
		}else{
			setSummary(String.valueOf(currentValue) + " " + unit);
			valueView.setText(String.valueOf(currentValue) + " " + unit);
		}
	}
}
