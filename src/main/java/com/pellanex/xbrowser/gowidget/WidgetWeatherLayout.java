/*
 * Shows today's forecast for one city inside a RelativeLayout and keeps it current. init reads the
 * saved city and region, the theme colours and the click handlers. The first measure pass binds
 * the child views and may adopt a newer city file through loadCachedCity. It then builds a City,
 * shows the cached weather_info.dat copy if there is one, and starts a fetch when that copy is
 * missing or at least twelve hours old. Results come back through onWeatherUpdate, which ignores
 * any City other than the current weatherData, while a broadcast receiver is registered on attach
 * and unregistered on detach.
 */
package com.pellanex.xbrowser.gowidget;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.gowidgetutils.City;
import com.pellanex.xbrowser.gowidgetutils.City$DayInfo;
import com.pellanex.xbrowser.gowidgetutils.City$IWeatherUpdateListener;
import com.pellanex.xbrowser.ui.UiUtils;
import com.alnora.gobrowser.webpage.UserInfo;

import java.io.File;
import java.util.Calendar;

import unnamed.ItemPickerDialog;
import unnamed.WebTextUtils;
import unnamed.WeatherLayoutLongClickListener;
import unnamed.WeatherLayoutClickListener;
import unnamed.WeatherUpdateReceiver;
import unnamed.ThemeManager;

/**
 * Shows today's weather for one city and reacts to two sources: results from its own City, and the
 * "com.pellanex.weather.update" broadcast while attached to a window.
 */
public class WidgetWeatherLayout extends RelativeLayout implements
		City$IWeatherUpdateListener  {

	private ItemPickerDialog styleHolder;
	/**
	 * The City whose results are shown. loadWeather replaces it when the region changes, and
	 * onWeatherUpdate drops callbacks from any other instance.
	 */
	private City weatherData;
	private TextView windText;
	private TextView tempHighText;
	private TextView tempLowText;
	private ImageView iconView;
	private TextView hiddenText;
	private TextView summaryText;
	private TextView detailText;
	private TextView cityText;
	private String forecastText;
	private String tempRangeText;
	/**
	 * Set true in onMeasure when the inflated layout contains a wind view.
	 */
	boolean hasExtraView = false;
	private String regionName;
	private String cityName;
	private WeatherUpdateReceiver weatherReceiver;
	/**
	 * Theme colours are read once in init and applied in onMeasure: title to the city name, text
	 * to the weather lines, accent to the hidden text.
	 */
	private int titleColor;
	private int textColor;
	private int accentColor;
	
	/**
	 * Both arrays have six entries, and getWeatherIcon reads them at the same position;
	 * renderWeather clamps the index into 0..5 first.
	 */
	private static final int[] weatherIconIds = {
		2130837776,
		2130837771,
		2130837773,
		2130837774,
		2130837775,
		2130837772
	};
	
	/**
	 * Passes the name and the id at index i together to the theme manager; an i outside 0..5 makes
	 * the array access throw.
	 */
	private Drawable getWeatherIcon(int i) {
		return ThemeManager.getInstance().getDrawable(weatherIconNames[i], weatherIconIds[i]);
	}
	
	
/**
 * Adopts the city file at appDir/.ww when it is more than one second newer than the private
 * weather_info.dat. Example: .ww modified at 10 000 ms and weather_info.dat at 8 000 ms gives 2
 * 000 > 1000, so the file is parsed. If it holds a loaded City, it is copied over
 * weather_info.dat; the name and region fields, the "city" setting and the city label are updated;
 * and that City is returned. In every other case, including any exception, the result is null.
 */
private City loadCachedCity() {
	City updatedCity = null;
	try
	{
		String settingFilename = UserInfo.appDir + "/.ww";
		String destFilename = WebTextUtils.getFilesDirPath(this.getContext()) + "weather_info.dat";
		
		File settingFile = new File(settingFilename);
		File destFile = new File(destFilename);
		long settingTime = settingFile.lastModified();
		long destTime = destFile.lastModified();
		// lastModified returns 0 for a missing file. A missing .ww is therefore skipped, and a
		// missing weather_info.dat lets any existing .ww qualify.
		if (settingTime > 0 && (settingTime - destTime) > 1000) {
			City loadedCity = City.loadFromFile(this.getContext(), settingFilename);
			if (loadedCity != null && loadedCity.isLoaded()) {
				if(WebTextUtils.copyFile(settingFilename, destFilename)) {
					
					this.cityName = loadedCity.getName();
					this.regionName = loadedCity.getRegion();
					UserInfo.saveSetting(this.getContext(), "city", loadedCity.getName() + "_" + loadedCity.getRegion(), true);											
					if (this.cityText != null) {
						this.cityText.setText(this.cityName);
					}
					updatedCity = loadedCity;
				} 
			}
		}
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	return updatedCity;
}
	
	
	
	/**
	 * The order matches the values City.matchWeatherType returns: fog 5, snow 4, rain 3, overcast
	 * 2, cloud 1, otherwise 0.
	 */
	private static final String[] weatherIconNames = {			
		"widget_weather_sunny",
		"widget_weather_cloud",
		"widget_weather_mulcloud",
		"widget_weather_rain",
		"widget_weather_snow",
		"widget_weather_fog"
	};
	
	public WidgetWeatherLayout(Context context, AttributeSet attrs) {
		super(context, attrs);		
		init(context);
		
	}

	public WidgetWeatherLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Splits the setting at its first underscore, so "Paris_France" gives cityName "Paris" and
	 * regionName "France". UserInfo.city must be non-null and contain an underscore, because with
	 * no underscore substring(0, -1) throws. clickListener and longClickListener are field
	 * initialisers, so they already exist when this runs from a constructor; the child views are
	 * not bound yet.
	 */
	private void init(Context context) {
		// the saved setting has the form "<city>_<region>"
		this.cityName = UserInfo.city;
		this.regionName = cityName.substring(this.cityName.indexOf("_") + 1);
		this.cityName = cityName.substring(0, cityName.indexOf("_"));		
		this.setBackgroundDrawable(null);
		this.titleColor = ThemeManager.getInstance().getColor("weather_color1",
				R.color.weather_color1);
		this.textColor = ThemeManager.getInstance().getColor("weather_color2",
				R.color.weather_color2);
		this.accentColor = ThemeManager.getInstance().getColor("weather_color3",
				R.color.weather_color3);
		
		this.setClickable(true);
		this.setOnClickListener(this.clickListener);
		this.setOnLongClickListener(this.longClickListener);
		
	}

	/**
	 * Builds and registers a new receiver on every attach, and onDetachedFromWindow unregisters
	 * that same instance, so attaches and detaches must alternate. Context.RECEIVER_EXPORTED is
	 * only defined from API 33, so older versions use the two-argument call.
	 */
	@Override
	protected void onAttachedToWindow() {		
		super.onAttachedToWindow();
		IntentFilter updateFilter = new IntentFilter();
		updateFilter.addAction("com.pellanex.weather.update");
		weatherReceiver = new WeatherUpdateReceiver(this, null);
		// The companion weather app sends the broadcast, so the receiver is exported.
		if (Build.VERSION.SDK_INT >= 33) {
			this.getContext().registerReceiver(weatherReceiver, updateFilter, Context.RECEIVER_EXPORTED);
		} else {
			this.getContext().registerReceiver(weatherReceiver, updateFilter);
		}
	}

	@Override
	protected void onDetachedFromWindow() {			
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// for example on a detach with no attach before it.
		this.getContext().unregisterReceiver(weatherReceiver);		
		super.onDetachedFromWindow();
	}

	/**
	 * Setup runs on the first measure because the child views exist only after inflation.
	 * summaryText, detailText, cityText, hiddenText and iconView must be present in the layout;
	 * the wind, high and low views are optional. The pass ends by loading weather: the cached file
	 * first, then a network fetch when the cache is missing or stale.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {				
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// iconView is assigned near the end of setup, so any later measure pass returns here
		// without rebinding or reloading.
		if (iconView != null) {			
			return;
		}		
		this.tempHighText = (TextView) this.findViewById(R.id.weather_temp_high);
		this.tempLowText = (TextView) this.findViewById(R.id.weather_temp_low);
		this.summaryText = (TextView) this.findViewById(R.id.weather_summary);
		this.detailText = (TextView) this.findViewById(R.id.weather_detail);
		this.windText = (TextView)this.findViewById(R.id.weather_wind);
		this.cityText = (TextView) this.findViewById(R.id.weather_city);
		this.cityText.getPaint().setFakeBoldText(true);
		this.hiddenText = (TextView)this.findViewById(R.id.weather_hidden_text);
		hiddenText.setVisibility(View.GONE);
		this.summaryText.setTextColor(textColor);
		this.detailText.setTextColor(textColor);
		if (windText != null) {
			windText .setTextColor(textColor);
			hasExtraView = true;
		}
		if (tempHighText != null) {
			this.tempHighText.setTextColor(textColor);
		}
		if (tempLowText != null) {
			this.tempLowText.setTextColor(textColor);
		}
		
		this.cityText.setTextColor(titleColor);
		this.hiddenText.setTextColor(accentColor);
		cityText.setText(cityName);
		this.iconView = (ImageView) this.findViewById(R.id.weather_icon);

		this.iconView.setOnClickListener(this.clickListener);
		this.cityText.setOnClickListener(this.clickListener);
		hiddenText.setOnClickListener(clickListener);
		
		if (tempLowText != null) {
			this.tempLowText.setOnClickListener(this.clickListener);
			tempLowText.setOnLongClickListener(this.longClickListener);
		}		
		this.iconView.setOnLongClickListener(this.longClickListener);
		this.cityText.setOnLongClickListener(this.longClickListener);
		this.hiddenText.setOnLongClickListener(this.longClickListener);
		
		// Runs before the City is built, so a newer .ww can overwrite cityName and regionName
		// first. The return value is not needed, because the file it copies is read again below.
		this.loadCachedCity();
		
		// Load weather here...
		weatherData = new City(this.cityName, this.regionName, this.getContext());
		weatherData.setListener(this);				
		String dataFile = WebTextUtils.getFilesDirPath(this.getContext()) + "weather_info.dat";
		// The cache may hold a different city than cityName. copyFrom takes its name and region,
		// so the stale refetch below uses the cached city's own values.
		City cachedCity = City.loadFromFile(this.getContext(), dataFile);
		
		if (cachedCity != null && cachedCity.isLoaded()) {
			weatherData.copyFrom(cachedCity);
			renderWeather(true);
			
			if (this.isStale(weatherData)) {
				loadWeather(weatherData.getName(), weatherData.getRegion());
			}
		} else {
			// No usable cache, so the City is cleared and weather is fetched for the city from the
			// setting.
			weatherData.reset();			
			this.loadWeather(cityName, regionName);
		}
	}	

	int mode = 0;
	private OnClickListener clickListener = new WeatherLayoutClickListener(this);
	private OnLongClickListener longClickListener = new WeatherLayoutLongClickListener(this);

	/**
	 * Shows a loading message and starts a fetch on weatherData; a null city or region does
	 * nothing. When the region differs from the current City's (ignoring case), any running fetch
	 * is cancelled and a new City is built. That new City takes the cityName and regionName
	 * fields, not the arguments, so the city argument only sets the label.
	 */
	private void loadWeather(String city, String region) {
		if (region == null || city == null) {
			return;
		}
		
		
		if (!region.equalsIgnoreCase(weatherData.getRegion())) {			
			if (!weatherData.isIdle()) {
				weatherData.cancelFetch();
			}
			weatherData = new City(this.cityName, this.regionName, this.getContext());
			weatherData.setListener(this);
		}
		
		// All text views are bound together in onMeasure, so this one null check covers
		// summaryText and detailText as well.
		if (this.cityText != null) {
			cityText.setText(city);
			summaryText.setText(R.string.weather_loading);
			detailText.setText("");
		}
		
		// startFetch cancels any earlier fetch on the same City before starting.
		this.weatherData.startFetch(false);
		
		
	}
	
	/**
	 * With b true and a first day present, the summary is built from today's day description and
	 * its night and day temperatures, the detail from the City's high and low strings, and the
	 * icon from today's icon index. Otherwise an update-failed toast appears, but only while the
	 * layout is visible. Nothing happens before onMeasure binds summaryText.
	 */
	private void renderWeather(boolean b) {
		if (summaryText == null) {
			return;
		}
		
		if (weatherData != null && weatherData.getToday() != null && b) {						
			City$DayInfo today = weatherData.getToday();
			forecastText = this.getContext().getString(R.string.weather_forecast,
					today.getDayDetail().getDescription(), 
					today.getNightDetail().getTemperature(), 
					today.getDayDetail().getTemperature());
			tempRangeText = this.getContext().getString(R.string.weather_temp_range,
					weatherData.getTempHigh(), weatherData.getTempLow());
			// Clamps the index into 0..5, so an index of 9 shows icon 5 and an index of -2 shows
			// icon 0.
			int iconId = Math.max(0, Math.min(weatherIconIds.length - 1, 
					weatherData.getToday().getDayDetail().getIconIndex()));
			
			summaryText.setText(forecastText);
			detailText.setText(tempRangeText);			
			this.iconView.setImageDrawable(getWeatherIcon(iconId));
		} else {
			if (this.getVisibility() == VISIBLE) {
				UiUtils.showToast(this.getContext(), R.string.weather_update_failed);
			}
		}
		
		
	}

	/**
	 * Judges age by the modification time of weather_info.dat, not by the City passed in; the
	 * argument only has to be non-null. The data counts as stale when the argument is null, the
	 * file is missing, or the file is at least 12 hours old.
	 */
	private boolean isStale(City cachedCity) {
		boolean stale = true;
		if (cachedCity != null) {
			String dataFile = WebTextUtils.getFilesDirPath(this.getContext()) + "weather_info.dat";
			File destFile = new File(dataFile);
			long lastModified = destFile.lastModified();
			if (lastModified > 0) {
				long now = Calendar.getInstance().getTime().getTime();
				long interval = now - lastModified;
				// 12 h is 43 200 000 ms, so a file written 11 h ago is fresh and one written
				// exactly 12 h ago is stale.
				stale = interval >= 12 * 60 * 60 * 1000;				 
			}
		}
		
		return stale;
	}
	
	/**
	 * A result from a City that loadWeather has since replaced is ignored, so it cannot overwrite
	 * the display.
	 */
	@Override
	public void onWeatherUpdate(City c, boolean ok) {
		if (weatherData == null || weatherData != c) {
			return;
		}
		
		if (ok) {
			renderWeather(true);
		} else {
			renderWeather(false);
		}
	}

	/**
	 * These static accessors give other classes access to private state; each setter returns the
	 * value it stores.
	 */
	public static ItemPickerDialog getStyleHolder(WidgetWeatherLayout layout) {
		return layout.styleHolder;
	}

	public static ItemPickerDialog setStyleHolder(WidgetWeatherLayout layout, ItemPickerDialog holder) {
		layout.styleHolder = holder;
		return holder;
	}

	public static String setCityName(WidgetWeatherLayout layout, String cityName) {
		layout.cityName = cityName;
		return cityName;
	}

	public static void loadWeather(WidgetWeatherLayout layout, String city, String region) {
		layout.loadWeather(city, region);
	}

	public static void renderWeather(WidgetWeatherLayout layout, boolean b) {
		layout.renderWeather(b);
	}

	public static String getCityName(WidgetWeatherLayout layout) {
		return layout.cityName;
	}

	public static String setRegionName(WidgetWeatherLayout layout, String regionName) {
		layout.regionName = regionName;
		return regionName;
	}

	public static String getRegionName(WidgetWeatherLayout layout) {
		return layout.regionName;
	}

	/**
	 * Performs the same .ww adoption that onMeasure runs, and returns the adopted City or null.
	 */
	public static City loadCachedCity(WidgetWeatherLayout layout) {
		return layout.loadCachedCity();
	}

	public static City getWeatherData(WidgetWeatherLayout layout) {
		return layout.weatherData;
	}
	
}
