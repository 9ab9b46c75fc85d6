/*
 * Loads weather for a picked city. A null city or region falls back to the layout's current pair.
 * A full pair is stored on the layout and saved as the city setting before loading.
 */
package unnamed;

import com.pellanex.xbrowser.gowidget.WidgetWeatherLayout;
import com.alnora.gobrowser.webpage.UserInfo;

class WeatherCitySelector implements CitySelectionListener {
  final WeatherLayoutLongClickListener owner;

  WeatherCitySelector(WeatherLayoutLongClickListener l) {
    owner = l;
  }

  public void onCitySelected(String city, String region, int jsonStreamBegin, int jsonStreamEnd) {
    if (city == null || region == null) {
      city = WidgetWeatherLayout.getCityName(owner.layout);
      region = WidgetWeatherLayout.getRegionName(owner.layout);
    } else {
      WidgetWeatherLayout.setCityName(owner.layout, city);
      WidgetWeatherLayout.setRegionName(owner.layout, region);
      // Saved as city, underscore, region; for example Paris and IDF become "Paris_IDF".
      UserInfo.saveSetting(owner.layout.getContext(), "city", city + "_" + region, true);
    }

    WidgetWeatherLayout.loadWeather(owner.layout, city, region);
  }
}
