/*
 * Handles a tap in the theme list by returning the chosen theme's package name to the calling
 * activity in the "themepkg" extra and then closing the activity. The first row sends an empty
 * string. Any other row reads the package name from the ApplicationInfo in the activity's adapter.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.AdapterView;

import com.pellanex.xbrowser.ThemeSelectorActivity;

public class ThemeItemClickListener implements AdapterView.OnItemClickListener {
	
	final ThemeSelectorActivity activity;
	
	public ThemeItemClickListener(ThemeSelectorActivity activity) {
		this.activity = activity;
	}
	

	@Override
	public void onItemClick(AdapterView parent, View view, int index,
			long id) {
		
		Intent data = new Intent();
		
		// the first entry stands for the default theme
		if (index != 0) {
			ApplicationInfo info = (ApplicationInfo) ThemeSelectorActivity.getAdapter(activity).getItem(index);
			
			data.putExtra("themepkg", info.packageName);
			
			String title = info.loadLabel(ThemeSelectorActivity.getPackageManager2(activity)).toString();
		}
		else {
			data.putExtra("themepkg", "");
		}
		
		// The result is set before finish() so that the caller receives it.
		activity.setResult(Activity.RESULT_OK, data);
		
		activity.finish();

	}

}
