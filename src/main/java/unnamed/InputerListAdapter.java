/*
 * Supplies a fixed five-row list for the input window, filling rows from the window's filtered
 * list and leaving the rest blank.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellanex.xbrowser.ui.InputerWindow;

public class InputerListAdapter extends BaseAdapter {

	final InputerWindow window;

	private InputerListAdapter(InputerWindow window) {
		this.window = window;
	}

	public InputerListAdapter(InputerWindow window,
			InputerFocusListener listener) {
		this(window);
	}

	@Override
	public int getCount() {
		// There are always five rows, whatever the filtered list holds.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		WindowHolder holder;
		// Rows are recycled: a new row stores a WindowHolder in its tag, and a reused row reads it
		// back.
		if (convertView == null) {
			view = InputerWindow.getLayoutInflater(window).inflate(
					2130903077, null);
			holder = new WindowHolder(window);
			holder.textView = (TextView) view;
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (WindowHolder) view.getTag();
		}
		// With two filtered entries, rows 0 and 1 show text and are not focusable, while rows 2 to
		// 4 are empty and focusable.
		if (position < InputerWindow.getFilteredList(window).size()) {
			holder.textView.setText((CharSequence) InputerWindow.getFilteredList(
					window).get(position));
			holder.textView.setFocusable(false);
		} else {
			holder.textView.setText("");
			holder.textView.setFocusable(true);
		}
		return view;
	}
}
