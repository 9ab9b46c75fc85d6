/*
 * EditText that edits the text of a TextElement and hands the result back when hidden. Setting
 * visibility to GONE hides the keyboard and, for a placed element, stores the full text. The
 * element then shows either that text or, in display mode 1, one asterisk per character, and this
 * view is emptied. Any other visibility shows the keyboard. The back key hides the view, while
 * before the input method sees it, it only clears focus, which in turn hides the keyboard.
 */
package com.pellanex.xbrowser.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import unnamed.TextElement;

public class PageEditView extends EditText {
	private Context context;
	private TextElement editCallback;
	private InputMethodManager inputMethodManager;

	public PageEditView(Context context) {
		super(context);
		initialize(context);
	}

	public PageEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public PageEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		this.context = context;
		this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.GONE) {
			inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
			if (this.editCallback != null) {
				// For example "abc" is stored in full while the element displays "***".
				if ((this.editCallback != null) && !this.editCallback.isUnplaced()) {
					this.editCallback.setFullText(getText().toString());
					if (this.editCallback.getDisplayMode() == 1) {
						StringBuilder masked = new StringBuilder();
						int i = getText().toString().length();
						for (int j = 0; j < i; j++) {
							masked.append("*");
						}
						this.editCallback.setText(masked.toString());
					} else {
						this.editCallback.setText(getText().toString());
					}
				}
				// The view is emptied whenever an element is attached, even an unplaced one whose
				// text was not copied.
				setText("");
			}
		} else {
			inputMethodManager.showSoftInput(this, 0);
		}
		super.setVisibility(visibility);
	}

	public void setFormElement(TextElement callback) {
		this.editCallback = callback;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			clearFocus();
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			inputMethodManager.showSoftInput(this, 0);
		} else if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
