/*
 * Bottom-docked find-in-page dialog that searches either a WebView or a PageController, whichever
 * was set last, since setWebView and setFindHelper each clear the other. Typing only marks a
 * search as pending. performSearch, reached through triggerSearch, then runs the search once,
 * stores and shows the match count and clears the flag. The static trigger methods let the
 * listener classes search and step forward or back. Stepping also hides the keyboard, and dismiss
 * ends with clearFindMatches on the BrowserManager. Typing or stepping with neither backend set
 * throws an AssertionError.
 */
package com.pellanex.xbrowser.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pellanex.xbrowser.BrowserManager;
import com.pellanex.xbrowser.R;

import java.lang.reflect.Method;

import unnamed.FindDismissListener;
import unnamed.FindNextListener;
import unnamed.FindPrevListener;
import unnamed.PageController;

public class FindDialog extends Dialog implements TextWatcher {
	private BrowserManager browserManager;
	private PageController findHelper;
	private View nextButton;
	private View prevButton;
	private TextView matchCountView;
	private EditText searchInput;
	private WebView webView;
	/**
	 * Set by onTextChanged and cleared by performSearch, so a repeated trigger with no new typing
	 * does not search again.
	 */
	private boolean pendingSearch = false;
	private int matchCount = 0;
	
	private View.OnClickListener nextClickListener = new FindNextListener(this);
	private View.OnClickListener prevClickListener = new FindPrevListener(this);
	private View.OnClickListener closeClickListener = new FindDismissListener(this);

	public FindDialog(Context context) {
		super(context, R.style.collectionDialog);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Looks up setFindIsUp by reflection; if the method is absent or the call fails, the exception
	 * is swallowed and the search goes on without it.
	 */
	private void enableFindMode() {
		try {
			Method method = WebView.class.getMethod("setFindIsUp", boolean.class);
			method.invoke(webView, true);
		} catch(Exception e) {
			// hidden WebView API, may be missing on this platform
		}
	}

	private void showMatchCount(int matches) {
		matchCountView.setText(getContext(). 
				getString(R.string.findDialog_match_count, Integer.valueOf(matches)));
	}

	// Entry points used by the button listeners
	public static void triggerSearch(FindDialog dialog) {
		dialog.performSearch();
	}

	public static int getMatchCount(FindDialog dialog) {
		return dialog.matchCount;
	}

	public static void triggerFindNext(FindDialog dialog) {
		dialog.findNext();
	}

	public static void triggerFindPrevious(FindDialog dialog) {
		dialog.findPrevious();
	}

	private void performSearch() {
		// With no text change since the last search this does nothing, so matchCount and the label
		// keep their last values.
		if (pendingSearch) {
			String search = searchInput.getText().toString();
			if (webView != null) {
				// Find mode is switched on and old highlights are cleared before findAll, whose
				// return value becomes matchCount; three hits show the count string formatted with
				// 3.
				enableFindMode();
				webView.clearMatches();
				matchCount = webView.findAll(search);
			} else {
				matchCount = findHelper.searchText(searchInput.getText().toString());
			}
			showMatchCount(matchCount);
			pendingSearch = false;
		}
	}

	private void showNoMatchMessage() {
		UiUtils.showMessage(getContext(), R.string.findDialog_noMatchMessage);
	}

	/**
	 * The WebView path gives no feedback when nothing is found; only the PageController path shows
	 * the no-match message, when findNextMatch returns false.
	 */
	private void findNext() {
		if ((webView != null) || (findHelper != null)) {
			if (webView != null) {
				webView.findNext(true);
			} else if (findHelper != null) {
				boolean result = findHelper.findNextMatch(true);
				if (!result) {
					showNoMatchMessage();
				}
			}
			hideKeyboard();
		} else {
			throw new AssertionError("No WebView for FindDialog::findNext");
		}
	}

	private void findPrevious() {
		if ((webView != null) || (findHelper != null)) {
			if (webView != null) {
				webView.findNext(false);
			} else if (findHelper != null) {
				boolean result = findHelper.findNextMatch(false);
				if (!result) {
					showNoMatchMessage();
				}
			}
			hideKeyboard();
		} else {
			throw new AssertionError("No WebView for FindDialog::findNext");
		}
	}

	private void enableNavButtons() {
		prevButton.setFocusable(true);
		nextButton.setFocusable(true);
		prevButton.setEnabled(true);
		nextButton.setEnabled(true);
	}

	private void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) BrowserManager.getInstance().getContext()
		.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Expects setBrowserManager to have been called; the matches are cleared after the dialog
	 * itself is dismissed.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		browserManager.clearFindMatches();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if ((webView != null) || (findHelper != null)) {
			pendingSearch = true;
			// Emptying the field restores the plain label but leaves matchCount as it was until
			// the next search.
			if (s.length() == 0) {
				matchCountView.setText(R.string.findDialog_matchCountLabel);
			}
		} else {
			throw new AssertionError("No WebView for FindDialog::onTextChanged");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// layout parameters
		Window window = getWindow();
		// Docks the window at the bottom across the full width, wraps its height to the content
		// and asks for the soft keyboard to be visible when the dialog opens.
		window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
		setContentView(R.layout.find_dialog);
		View web = findViewById(R.id.browser_webview);
		web.setBackgroundColor(0x60000000);
		window.setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		searchInput = (EditText) findViewById(R.id.findDialog_searchInput);
		nextButton = findViewById(R.id.findDialog_nextButton);
		nextButton.setOnClickListener(nextClickListener);
		prevButton = findViewById(R.id.findDialog_prevButton);
		prevButton.setOnClickListener(prevClickListener);
		findViewById(R.id.findDialog_closeButton).setOnClickListener(
				closeClickListener);
		matchCountView = (TextView) findViewById(R.id.findDialog_matchCount);
		enableNavButtons();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		window.setBackgroundDrawable(null);
	}

	@Override
	public void show() {
		super.show();
		searchInput.requestFocus();
		// The field is emptied on every show, then this dialog is attached as a span over the new
		// text. An Editable notifies TextWatcher spans of edits, and the inclusive flags let the
		// empty span grow as characters are typed into it.
		searchInput.setText("");
		Spannable str = searchInput.getText();
		str.setSpan(this, 0, str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		enableNavButtons();
	}

	public void setFindHelper(PageController pView) {
		findHelper = pView;
		webView = null;
	}

	public void setBrowserManager(BrowserManager manager) {
		browserManager = manager;
	}

	public void setWebView(WebView wView) {
		webView = wView;
		findHelper = null;
	}
}
