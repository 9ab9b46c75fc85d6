/*
 * Lists theme choices for ThemeSelectorActivity, reading entries straight from the activity's app
 * list. Rows are inflated once and reused through a ThemeItemHolder tag. Position 0 always shows a
 * built-in default entry, and the other positions show the icon, label and description of their
 * ApplicationInfo.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.ThemeSelectorActivity;

public class ThemeListAdapter extends BaseAdapter {

	final ThemeSelectorActivity activity;

	private ThemeListAdapter(final ThemeSelectorActivity activity) {
		this.activity = activity;
	}

	/**
	 * The token only selects this public constructor; it delegates to the private one.
	 */
	public ThemeListAdapter(final ThemeSelectorActivity activity, ThemeAdapterToken token) {
		this(activity);
	}

	@Override
	public int getCount() {
		return ThemeSelectorActivity.getApps(activity).size();
	}

	@Override
	public Object getItem(final int idx) {
		return ThemeSelectorActivity.getApps(activity).get(idx);
	}

	@Override
	public long getItemId(final int idx) {
		return idx;
	}

	@Override
	public View getView(final int idx, final View retView, final ViewGroup parent) {
		final View inflatedView;
		final View outView;
		ThemeItemHolder mockHolder;
		// A recycled row is expected to carry a ThemeItemHolder tag, since every row built below
		// sets one.
		if (retView == null) {
			inflatedView = ThemeSelectorActivity.getInflater(activity).inflate(
					2130903102, (ViewGroup) null);

			mockHolder = new ThemeItemHolder(activity);
			mockHolder.preview = (ImageView) inflatedView.findViewById(R.id.cell_icon);
			mockHolder.name = (TextView) inflatedView.findViewById(R.id.row_title);
			mockHolder.summary = (TextView) inflatedView.findViewById(R.id.row_subtitle);

			inflatedView.setTag(mockHolder);

			outView = inflatedView;
		} else {
			outView = retView;
			mockHolder = (ThemeItemHolder) retView.getTag();
		}

		// Row 0 is drawn from fixed resources, so element 0 of the app list is counted by getCount
		// but never read here.
		if (idx == 0) {

			mockHolder.preview.setImageResource(2130837551);

			mockHolder.name.setText(R.string.theme_default_name);
			mockHolder.summary.setText(R.string.theme_default_summary);

		} else {

			// Elements after 0 must be ApplicationInfo; their icon, label and description come
			// from the activity's package manager.
			ApplicationInfo appInfo = (ApplicationInfo) this.getItem(idx);
			final Drawable appIcon = ThemeSelectorActivity.getPackageManager2(activity).getApplicationIcon(
					appInfo);

			mockHolder.preview.setImageDrawable(appIcon);

			mockHolder.name.setText(appInfo.loadLabel(ThemeSelectorActivity
					.getPackageManager2(activity)));
			mockHolder.summary.setText(appInfo.loadDescription(ThemeSelectorActivity
					.getPackageManager2(activity)));

		}

		return outView;
	}
}
