/*
 * Popup address and search input anchored to a parent view, with a text field, left and right icon
 * buttons, a clear button and a suggestion list. The constructor builds the whole popup once and
 * copies the URLs of BrowserDatabase.historyItems into itemList, which collectSuggestions later
 * filters. showWithText opens it in URL mode (mode 2, list visible) and showWithIcon in search
 * mode (mode 1, list hidden); mode then decides which icon setIconState updates. Separate
 * listener, handler and adapter classes receive this window and reach its fields through the
 * static accessors.
 */
package com.pellanex.xbrowser.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pellanex.xbrowser.AListTest$BaseItem;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.gowidget.WidgetInput;

import java.util.ArrayList;

import unnamed.BrowserDatabase;
import unnamed.InputerClickListener;
import unnamed.InputerDismissListener;
import unnamed.InputerFocusListener;
import unnamed.InputerHandler;
import unnamed.InputerKeyListener;
import unnamed.InputerListAdapter;
import unnamed.InputerTextWatcher;
import unnamed.ItemPopupMenu;
import unnamed.SizeChangeListener;
import unnamed.SuggestionClickListener;

public class InputerWindow implements SizeChangeListener {
	/**
	 * Indexed by iconState, so valid states are 0, 1 and 2; setIconState shows the chosen icon and
	 * mirrors it to widgetInput when one is set.
	 */
	private static final int[] stateIcons = new int[] {
		R.drawable.input_icon_refresh_on,
		R.drawable.input_icon_stop_on,
		R.drawable.input_icon_search_on};
	private static final int[] EMPTY_INT_ARRAY = new int[0];
	private static final String[] adLinks = new String[] {
		"/link2.aspx?id=1933&skey=","/link2.aspx?id=475&skey=","/link2.aspx?id=908&skey="
	};
	/**
	 * URL strings copied from the history list once, in the constructor; nothing in this class
	 * adds to it later.
	 */
	private ArrayList itemList = new ArrayList();
	private ArrayList filteredList = new ArrayList();
	private Handler handler = new InputerHandler(this);
	private InputerListAdapter adapter;
	private LayoutInflater layoutInflater;
	private OnActionListener actionListener;
	private Context context;
	private View anchorView;
	private View.OnClickListener clickListener = new InputerClickListener(this);
	private int iconState = 0;
	/**
	 * -1 until first shown; 2 after showWithText, 1 after showWithIcon.
	 */
	private int mode = -1;
	private int popupYOffset;
	private View contentView;
	private View clearButton;
	private ImageView leftIcon;
	private ImageView rightIcon;
	private EditText inputField;
	private ListView listView;
	private ItemPopupMenu itemMenu;
	private PopupWindow popupWindow;
	private InputMethodManager inputMethodManager;
	private WidgetInput widgetInput;

	public InputerWindow(Context context, View parent) {
		this.context = context;
		anchorView = parent;
		popupYOffset = context.getResources().getDimensionPixelSize(R.dimen.input_popupYOffset);
		this.inputMethodManager = ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE));
		layoutInflater = LayoutInflater.from(context);
		contentView = layoutInflater.inflate(R.layout.inputer_popup_window, null);
		// The extended menu and submit control are hidden but stay in the layout, as INVISIBLE
		// still reserves their space.
		contentView.findViewById(R.id.inputer_extend_menu).setVisibility(View.INVISIBLE);
		contentView.findViewById(R.id.inputer_control_submit).setVisibility(View.INVISIBLE);
		this.listView = ((ListView)contentView.findViewById(R.id.inputer_suggestion_list));

		clearButton = contentView.findViewById(R.id.inputer_icon_button_smallclean);
		clearButton.setClickable(true);
		clearButton.setOnClickListener(clickListener);

		this.leftIcon = (ImageView)(contentView.findViewById(R.id.inputer_inputfield_header).
				findViewById(R.id.inputer_control_leftbutton).findViewById(R.id.inputer_icon_button_icon));
		this.rightIcon = ((ImageView)(contentView.findViewById(R.id.inputer_inputfield_header).
				findViewById(R.id.inputer_control_rightbutton).findViewById(R.id.inputer_icon_button_icon)));

		itemMenu = new ItemPopupMenu(context, parent);
		itemMenu.setListener(this);

		this.inputField = ((EditText)(contentView.findViewById(R.id.inputer_inputfield_header)).
				findViewById(R.id.inputfield_input));
		this.inputField.setFocusable(true);
		this.inputField.setFocusableInTouchMode(true);
		this.inputField.setClickable(true);
		// Focusing the field selects its whole text, so typing replaces the previous entry.
		this.inputField.setSelectAllOnFocus(true);
		this.inputField.setOnFocusChangeListener(new InputerFocusListener(this));
		this.inputField.addTextChangedListener(new InputerTextWatcher(this));
		this.inputField.setOnKeyListener(new InputerKeyListener(this));

		this.listView.setOnItemClickListener(new SuggestionClickListener(this));

		leftIcon.setOnClickListener(clickListener);
		rightIcon.setOnClickListener(clickListener);

		// The popup is focusable so its field can receive keyboard input, and a transparent
		// ColorDrawable is set as its background.
		popupWindow = new PopupWindow(contentView, -1, -2, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(new InputerDismissListener(this));
		
		for (int j=0;j<BrowserDatabase.historyItems.size();j++){
			this.itemList.add(((AListTest$BaseItem)BrowserDatabase.historyItems.get(j)).url);
		}
		adapter= new InputerListAdapter(this, null);
		this.listView.setAdapter(this.adapter);
		this.inputField.requestFocus();
	}

	// Accessors used by the listener and adapter classes
	public static InputMethodManager getInputMethodManager(InputerWindow window) {
		return window.inputMethodManager;
	}

	public static ArrayList getFilteredList(InputerWindow window) {
		return window.filteredList;
	}

	public static String[] getAdLinks() {
		return adLinks;
	}

	public static InputerListAdapter getAdapter(InputerWindow window) {
		return window.adapter;
	}

	public static View getClearButton(InputerWindow window) {
		return window.clearButton;
	}

	public static View.OnClickListener getClickListener(InputerWindow window) {
		return window.clickListener;
	}

	public static EditText getInputField(InputerWindow window) {
		return window.inputField;
	}

	public static View getAnchorView(InputerWindow window) {
		return window.anchorView;
	}

	public static ImageView getRightIcon(InputerWindow window) {
		return window.rightIcon;
	}

	public static WidgetInput getWidgetInput(InputerWindow window) {
		return window.widgetInput;
	}

	public static PopupWindow getPopupWindow(InputerWindow window) {
		return window.popupWindow;
	}

	public static ImageView getLeftIcon(InputerWindow window) {
		return window.leftIcon;
	}

	public static Context getContext(InputerWindow window) {
		return window.context;
	}

	public static int getMode(InputerWindow window) {
		return window.mode;
	}

	public static int getIconState(InputerWindow window) {
		return window.iconState;
	}

	public static OnActionListener getActionListener(InputerWindow window) {
		return window.actionListener;
	}

	public static LayoutInflater getLayoutInflater(InputerWindow window) {
		return window.layoutInflater;
	}

	/**
	 * In URL mode the state icon goes on the right, otherwise on the left, replacing the icon
	 * showWithText or showWithIcon put there.
	 */
	private void setIconState(int state) {
		iconState = state;
		if (mode == 2) {
			this.rightIcon.setImageResource(stateIcons[state]);
		} else {
			this.leftIcon.setImageResource(stateIcons[state]);
		}
		if (this.widgetInput != null)
			this.widgetInput.setActiveIcon(stateIcons[state]);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onResize(int width, int height) {
		setIconState(width);
		itemMenu.dismiss();
	}

	public void showWithText(int iconID, String txt) {
		mode = 2;
		this.rightIcon.setImageResource(iconID);
		this.leftIcon.setImageResource(R.drawable.faqs_icon);
		this.listView.setVisibility(View.VISIBLE);
		// txt must be non-null; a non-empty value is shown with the cursor at its end, so "abc"
		// leaves the cursor at 3.
		if (txt.length() > 0) {
			this.inputField.setText(txt);
			this.inputField.setSelection(txt.length());
		} else {
			this.inputField.setText("");
		}
		this.inputField.setHint(R.string.inputfield_hint_url);
		int x = (int)this.context.getResources().getDimension(R.dimen.input_popupXOffset);
		// Opens at the configured x offset and the shared y offset, then posts message 1 to the
		// InputerHandler after 500 ms.
		this.popupWindow.showAtLocation(this.anchorView, 48, x, popupYOffset);
		this.inputField.requestFocus();
		this.handler.sendEmptyMessageDelayed(1, 500);
	}

	public void showWithIcon(int iconID, boolean hasNextIcon) {
		mode = 1;
		this.leftIcon.setImageResource(iconID);
		this.rightIcon.setImageResource(R.drawable.faqs_icon);
		this.listView.setVisibility(View.GONE);
		this.inputField.setText("");
		this.inputField.setHint(R.string.inputfield_hint_search);
		// Unlike URL mode, the popup opens with no x offset and the field always starts empty.
		this.popupWindow.showAtLocation(this.anchorView, 48, 0, popupYOffset);
		this.inputField.requestFocus();
		this.handler.sendEmptyMessageDelayed(1, 500);
	}

	public interface OnActionListener {
		void onAction(String txt, boolean down, boolean isSearch);
	}

	public void setWidgetInput(WidgetInput input) {
		this.widgetInput = input;
	}

	public void setActionListener(OnActionListener l) {
		this.actionListener = l;
	}

	public static void buildDomainSuggestions(String input, boolean m,
			ArrayList suggestions)  {
		int j;
		if ((input==null)||(input.length()==0)){
			suggestions.add("www.");
			suggestions.add("wap.");
			return;
		};
		j = input.length();
		if (input.length()>0){
		if (!input.endsWith(".")) {
		} else if ((input.indexOf("com") != -1)&&(input.indexOf("com.cn")==-1)&&(input.indexOf("cn")==-1)) {
			suggestions.add(input + "cn");
			suggestions.add(input + "net");
		} else {
			suggestions.add(input + "com");
			suggestions.add(input + "net");
			suggestions.add(input + "cn");
			suggestions.add(input + "com.cn");
			suggestions.add(input + "org");
			suggestions.add(input + "org.cn");
		}
		if (!input.endsWith(".") && ((!input.startsWith("w"))||
				((input.startsWith("www.")||input.startsWith("wap.")))&&
				input.length()>4)){
		suggestions.add(input + ".com");
		suggestions.add(input + ".cn");
		suggestions.add(input + ".com.cn");
		suggestions.add(input + ".net");
		}
		if (input.startsWith("w") && j < 2) {
			suggestions.add("www.");
			suggestions.add("wap.");
		}
		if (input.startsWith("ww") && j <= 3) {
			suggestions.add("www.");
		}
		if ((input.startsWith("www") && j == 3)
				|| (input.startsWith("www.") && j == 4)) {
			suggestions.add("www.");
		}
		if (input.startsWith("b") && j < 2) {
			suggestions.add("bbs.");
			suggestions.add("blog.");
		}
		if (input.startsWith("bb") && j < 3) {
			suggestions.add("bbs.");
		}
		if ((input.startsWith("bbs") && j == 3)
				|| (input.startsWith("bbs.") && j == 4)) {
			suggestions.add("bbs.");
		}
		if (input.startsWith("bl") && j < 3) {
			suggestions.add("blog.");
		}
		if (input.startsWith("blo") && j < 4) {
			suggestions.add("blog.");
		}
		if ((input.startsWith("blog") && j == 4)
				|| (input.startsWith("blog.") && j == 5)) {
			suggestions.add("blog.");
		}}
		
	}

	/**
	 * Stops once suggestions holds more than 5 entries, so a list starting at 5 or fewer ends with
	 * at most 6. j must be non-null. A URL matches only if j occurs past index 0; an empty j
	 * matches every entry.
	 */
	public void collectSuggestions(String j, ArrayList suggestions) {
		int counts = this.itemList.size();
		for (int k = 0; (k < counts) && (suggestions.size() <= 5); k++) {
			
			String str = (String) this.itemList.get(k);
			if (str.indexOf(j) > 0 || j.length() == 0) {
				suggestions.add(str);
			}
		}
	}

	private boolean compactPadding = false;

	/**
	 * Passing false only records the flag; padding removed earlier is not put back here.
	 */
	public void setCompactPadding(boolean compact) {
		this.compactPadding = compact;
		if (this.compactPadding)
			this.contentView.setPadding(0, 0, 0, 0);
	}
}
