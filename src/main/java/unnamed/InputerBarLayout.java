/*
 * The constructor does all the work once, in order. It finds the input in the bar's root view and
 * inflates the row against the bar without attaching it. It then moves the input from its old
 * parent into the row's field and appends the row and a hidden placeholder to the bar. The input
 * starts invisible and receives the row's title and icon views afterwards.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.ui.SuggestionEditText;

/**
 * The browser's URL bar. It puts the bar's row (left action icon, page title, engine or bookmark
 * icon) into the bar view, moves the URL input over the title and hands the views to the input,
 * which shows and hides them by its state.
 */
public class InputerBarLayout {
	final View bar;
	final View row;

	public InputerBarLayout(Context context, View bar) {
		this.bar = bar;
		SuggestionEditText input = (SuggestionEditText) bar.getRootView().findViewById(R.id.url_input);
		// Inflating with the bar as parent but attachToRoot false gives the row the bar's layout
		// params; the row is added explicitly below.
		row = LayoutInflater.from(context).inflate(R.layout.inputer_bar_row, (ViewGroup) bar, false);
		((ViewGroup) input.getParent()).removeView(input);
		((ViewGroup) row.findViewById(R.id.inputer_bar_field)).addView(input, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		((ViewGroup) bar).addView(row);
		// An empty View kept GONE so it takes no space; the input gets it as its placeholder.
		View placeholder = new View(context);
		placeholder.setVisibility(View.GONE);
		((ViewGroup) bar).addView(placeholder);
		input.setVisibility(View.INVISIBLE);
		input.setContainerView(row);
		input.setPlaceholderView(placeholder);
		input.setDisplayView((TextView) row.findViewById(R.id.inputer_bar_title));
		input.setActionIcon((ImageView) row.findViewById(R.id.inputer_bar_action));
		input.setEngineIconView((ImageView) row.findViewById(R.id.inputer_bar_engine));
		// Called last, once row is assigned, because restoreBackgrounds reads that field.
		restoreBackgrounds();
	}

	/** Applies the theme's input background to the row again. */
	public void restoreBackgrounds() {
		// The drawable is requested by the name widget_inputer_bg together with the bundled
		// resource id.
		row.setBackgroundDrawable(ThemeManager.getInstance().getDrawable("widget_inputer_bg", R.drawable.widget_inputer_bg));
	}
}
