/*
 * Hosts app widgets and gives each one a GoWidgetHostView instead of the default host view.
 */
package com.pellanex.xbrowser;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

public class GoWidgetHost extends AppWidgetHost {

	public GoWidgetHost(Context context, int hostId) {
		super(context, hostId);
	}
	
	@Override
	protected AppWidgetHostView onCreateView(Context context, int appWidgetId,AppWidgetProviderInfo appWidget) {
		// The widget id and provider info are not used, so every widget gets the same view type.
		return new GoWidgetHostView(context);
	}

}
