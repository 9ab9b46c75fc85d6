package unnamed;

import com.pellanex.xbrowser.R;

import android.view.View;

import com.pellanex.xbrowser.ui.UiUtils;
import com.alnora.gobrowser.webpage.PagePane;

/**
 * Handles clicks on the TabBar. The add button creates a tab while fewer than nine pages are open
 * and otherwise shows a toast. Clicking a tab either reports a level on the already selected tab
 * or moves the selection to the clicked tab.
 */
class ItemClickListener implements View.OnClickListener {
	final TabBar host;
	ItemClickListener(TabBar h)
	{
		host = h;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_add_tab) {
			// With nine pages open, only the toast shows and no tab is created.
			if(PagePane.instance.size() < 9)
			{
				host.createTab(true);
				host.listener.isActive();
			}
			else
			{
				UiUtils.showToast(v.getContext(), R.string.overages);
				return;
			}
			return;
		}
		// Tab clicks are ignored until the bar is marked ready.
		if (!host.ready)
			return;

		// A view that is not one of the tabs gives a negative index and is ignored.
		int viewID = host.indexOfTab(v);
		if(viewID < 0)
			return;
		if (host.selectedView == v) {
			// A second tap on the selected tab only acts while no animation is running, that is
			// while expanded is false.
			if (host.listener != null && !host.expanded)
				host.listener.setLevel(viewID);
		} else {
			//restyle the previously selected view and the newly selected one
			ImageTextHolder holder = (ImageTextHolder)host.selectedView.getTag();
			host.selectedView.setBackgroundDrawable(host.unselectedBackground);
			holder.label.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.GONE);
			
			host.selectedView = v;
			holder = (ImageTextHolder)host.selectedView.getTag();
			host.selectedView.setBackgroundDrawable(host.selectedBackground);
			holder.label.setVisibility(View.GONE);
			holder.icon.setVisibility(View.VISIBLE);
			// The listener gets the new index only after the old and new tabs have been restyled.
			host.listener.setMode3(viewID);
		}
	}
}
