/*
 * Refreshes a weather widget when the "com.pellanex.weather.update" broadcast arrives, matching
 * the action ignoring case. It loads the cached city, copies it into the layout's weather data and
 * redraws the widget. Other actions are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellanex.xbrowser.gowidget.WidgetWeatherLayout;
import com.pellanex.xbrowser.gowidgetutils.City;

public class WeatherUpdateReceiver extends BroadcastReceiver {
	final WidgetWeatherLayout layout;
	private WeatherUpdateReceiver(WidgetWeatherLayout layout){
		this.layout = layout;
	}
	public WeatherUpdateReceiver(WidgetWeatherLayout layout, WeatherLayoutLongClickListener listener) {
		this(layout);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equalsIgnoreCase("com.pellanex.weather.update")){
			City city = WidgetWeatherLayout.loadCachedCity(layout);
			// Nothing is copied or redrawn when no city is cached.
			if(city != null) {
				WidgetWeatherLayout.getWeatherData(layout).copyFrom(city);
				WidgetWeatherLayout.renderWeather(layout, true);
			}
		}
	}

}
