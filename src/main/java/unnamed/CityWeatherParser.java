package unnamed;

import com.pellanex.xbrowser.gowidgetutils.City;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Pull-parses weather XML into the given City. A day element builds a DayInfo, and a daytime or
 * night element builds a DetailInfo. Each one is attached when its end tag is seen.
 */
public class CityWeatherParser {
	private City city;
	private City.DayInfo dayInfo;
	private City.DetailInfo detailInfo;
	private boolean isDaytime;
	private boolean cancelled;
	private boolean parseFailed;
	
	public CityWeatherParser(City city) {
		this.city = city;
		cancelled = false;
		parseFailed = false;
	}
	
	public void cancel() {
		cancelled = true;
	}
	
	public void parse(InputStream input) throws IOException, XmlPullParserException {
    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    	XmlPullParser parser = factory.newPullParser();
    	String text;
    	
    	parser.setInput(input, "utf-8");
    	// cancel() is checked only between events, so the event being handled still runs to the
    	// end.
    	for (int event = parser.getEventType(); !cancelled && event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
    		if (event == XmlPullParser.START_TAG) {
    			String tag = parser.getName();
    			
    			if (tag.equalsIgnoreCase("day")) {
    				dayInfo = new City.DayInfo();
    			}
    			else if (tag.equalsIgnoreCase("daytime")) {
    				detailInfo = new City.DetailInfo();
    				isDaytime = true;
    			}
    			else if (tag.equalsIgnoreCase("night")) {
    				detailInfo = new City.DetailInfo();
    				isDaytime = false;
    			}
    			
    			// Date and week tags count only inside an open day element and are ignored
    			// elsewhere.
    			if (dayInfo != null) {
    				if (tag.equalsIgnoreCase("riqi")) {
    					text = parser.nextText();
    					City.DayInfo.setDate(dayInfo, text);
    				}
    				else if (tag.equalsIgnoreCase("xingqi")) {
    					text = parser.nextText();
    					City.DayInfo.setWeek(dayInfo, text);
    				}
    			}
    			
    			// Description and temperature tags count only inside an open daytime or night
    			// block.
    			if (detailInfo != null) {
    				if (tag.equalsIgnoreCase("wenzi")) {
    					text = parser.nextText();
    					City.DetailInfo.setDescription(detailInfo, text);
    					
    					int resId = City.getWeatherKind(text);
    					City.DetailInfo.setKind(detailInfo, resId);
    				}
    				else if (tag.equalsIgnoreCase("qiwen")) {
    					try {
    						text = parser.nextText();
    						// A trailing Celsius sign is cut off, so "25℃" becomes 25. Text that
    						// still fails to parse stores 0 instead of stopping the parse.
    						int index = text.indexOf("℃");
    						
    						if (index != -1) {
    							text = text.substring(0, index);
    						}
    						
    						int temperature = Integer.parseInt(text);
    						City.DetailInfo.setTemperature(detailInfo, temperature);
    					}
    					catch (Exception e) {
    						City.DetailInfo.setTemperature(detailInfo, 0);
    					}
    				}
    			}
    			
    			if (city != null) {
    				if (tag.equalsIgnoreCase("city")) {
    					text = parser.nextText();
    					City.setName(city, text);
    				}
    				else if (tag.equalsIgnoreCase("realTimeHumidity")) {
    					text = parser.nextText();
    					City.setHumidityDescription(city, text);
    				}
    				else if (tag.equalsIgnoreCase("realTimeWind")) {
    					text = parser.nextText();
    					City.setWindDescription(city, text);
    				}
    				else if (tag.equalsIgnoreCase("realTimeTemperature")) {
    					// Fractions are rounded, so "23.6℃" gives 24. Unlike qiwen, a value that
    					// does not parse throws NumberFormatException out of parse().
    					text = parser.nextText();
    					int index = text.indexOf("℃");
						
						if (index != -1) {
							text = text.substring(0, index);
						}
    					
    					City.setTemperature(city, Math.round(Float.parseFloat(text)));
    				}
    				else if (tag.equalsIgnoreCase("shushidu")) {
    					text = parser.nextText();
    					City.setComfortDesc(city, City.formatIndexDesc(City.getContext(city), R.id.RELATIVE_LAYOUT_COMFORT, text));
    				}
    				else if (tag.equalsIgnoreCase("xiche")) {
    					text = parser.nextText();
    					City.setWashCarDesc(city, City.formatIndexDesc(City.getContext(city), R.id.RELATIVE_LAYOUT_WASH_CAR, text));
    				}
    				else if (tag.equalsIgnoreCase("ziwaixian")) {
    					text = parser.nextText();
    					City.setUltravioletDesc(city, City.formatIndexDesc(City.getContext(city), R.id.RELATIVE_LAYOUT_ULTRAVIOLET, text));
    				}
    				else if (tag.equalsIgnoreCase("chuanyi")) {
    					text = parser.nextText();
    					City.setDressDesc(city, City.formatIndexDesc(City.getContext(city), R.id.RELATIVE_LAYOUT_DRESS, text));
    				}
    				else if (tag.equalsIgnoreCase("kongqi")) {
    					text = parser.nextText();
    					City.setQualityDesc(city, City.formatIndexDesc(City.getContext(city), R.id.RELATIVE_LAYOUT_QUALITY, text));
    				}
    				else if (tag.equalsIgnoreCase("lvxing")) {
    					text = parser.nextText();
    					City.setTravelDesc(city, City.formatIndexDesc(City.getContext(city), R.id.RELATIVE_LAYOUT_TRAVEL, text));
    				}
    			}
    		}
    		else if (event == XmlPullParser.END_TAG) {
    			String tag = parser.getName();
    			
    			// A closing day with no open DayInfo marks the parse as failed, but parsing goes
    			// on.
    			if (tag.equalsIgnoreCase("day")) {
    				if (dayInfo != null) {
    					City.getDays(city).add(dayInfo);
    				}
    				else {
    					parseFailed = true;
    				}
    				dayInfo = null;
    			}
    			else if (tag.equalsIgnoreCase("daytime")) {
    				// The block is attached only if it was opened as daytime inside a day.
    				// detailInfo is cleared either way, so stray detail tags after it are ignored.
    				if (detailInfo != null && dayInfo != null && isDaytime) {
    					City.DayInfo.setDaytimeInfo(dayInfo, detailInfo);
    				}
    				else {
    					parseFailed = true;
    				}
    				detailInfo = null;
    			}
    			else if (tag.equalsIgnoreCase("night")) {
    				if (detailInfo != null && dayInfo != null && !isDaytime) {
    					City.DayInfo.setNightInfo(dayInfo, detailInfo);
    				}
    				else {
    					parseFailed = true;
    				}
    				detailInfo = null;
    			}
    		}
    	}
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	/**
	 * False only when a day, daytime or night end tag did not match. Cancellation is reported
	 * separately by isCancelled().
	 */
	public boolean isSuccess() {
		return !parseFailed;
	}
}
