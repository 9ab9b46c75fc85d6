/*
 * Routes clicks on a TitleLayout's action panel and badge layer to its title listener. An
 * action-panel click toggles edit mode and the mode label only when the listener returns true; a
 * badge-layer click only notifies the listener.
 */
package unnamed;

import android.view.View;

import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.ui.TitleLayout;

public class TitleLayoutClickListener implements View.OnClickListener {
	final TitleLayout titleLayout;
	
	public TitleLayoutClickListener(TitleLayout titleLayout) {
		this.titleLayout = titleLayout;
	}

	@Override
	public void onClick(View view) {
		if (view == TitleLayout.getActionPanel(titleLayout)) {
			if (TitleLayout.isEditMode(titleLayout)) {
				// In edit mode the listener gets code 1; if it returns false, the label and the
				// mode stay as they are.
				if (TitleLayout.getTitleListener(titleLayout).onTitleChanged(1)) {
					TitleLayout.getModeLabel(titleLayout).setText(R.string.label_update);
					TitleLayout.assignEditMode(titleLayout, false);
				}
			}
			else {
				if (TitleLayout.getTitleListener(titleLayout).onTitleChanged(3)) {
					TitleLayout.getModeLabel(titleLayout).setText(R.string.label_done);
					TitleLayout.assignEditMode(titleLayout, true);
				}
			}
		}
		else if (view == TitleLayout.getBadgeLayer(titleLayout)) {
			TitleLayout.getTitleListener(titleLayout).onTitleChanged(2);
		}
	}

}
