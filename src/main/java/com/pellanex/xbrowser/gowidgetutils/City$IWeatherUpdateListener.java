/*
 * Callback that City calls when a fetch ends, with flag true on success and false on failure.
 */
package com.pellanex.xbrowser.gowidgetutils;

public interface City$IWeatherUpdateListener {
	  void onWeatherUpdate(City city, boolean flag);
}
