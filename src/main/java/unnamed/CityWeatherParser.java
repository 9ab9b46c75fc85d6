/*
 * Reads a weather XML stream with an XmlPullParser and fills the City passed to the constructor.
 * Start tags open a day record or a daytime or night detail record, and each recognised child
 * element's text goes to a setter on the city, the open day or the open detail. End tags attach
 * the finished detail to its day and the finished day to the city's day list. Tag names match
 * ignoring case. Once parse returns, isCancelled and isSuccess report how it ended.
 */
package unnamed;

import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.gowidgetutils.City;
import com.pellanex.xbrowser.gowidgetutils.City$DayInfo;
import com.pellanex.xbrowser.gowidgetutils.City$DetailInfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CityWeatherParser {
	private City city;
	private City$DayInfo dayInfo;
	private City$DetailInfo detailInfo;
	/**
	 * Set by the start tag of a detail and checked at its end tag, so a detail is attached only
	 * under the kind of tag that opened it.
	 */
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
    	// cancelled is read before each event, so cancel() makes parse return normally after the
    	// current event and keeps whatever was already stored.
    	for (int event = parser.getEventType(); !cancelled && event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
    		if (event == XmlPullParser.START_TAG) {
    			String tag = parser.getName();
    			
    			if (tag.equalsIgnoreCase("day")) {
    				dayInfo = new City$DayInfo();
    			}
    			else if (tag.equalsIgnoreCase("daytime")) {
    				detailInfo = new City$DetailInfo();
    				isDaytime = true;
    			}
    			else if (tag.equalsIgnoreCase("night")) {
    				detailInfo = new City$DetailInfo();
    				isDaytime = false;
    			}
    			
    			// These are separate ifs, not else branches, so the tag that opens a record is
    			// tested here too. nextText() leaves the parser on the element's end tag, and the
    			// loop's next() then steps past it.
    			if (dayInfo != null) {
    				if (tag.equalsIgnoreCase("riqi")) {
    					text = parser.nextText();
    					City$DayInfo.setDayCondition(dayInfo, text);
    				}
    				else if (tag.equalsIgnoreCase("xingqi")) {
    					text = parser.nextText();
    					City$DayInfo.setNightCondition(dayInfo, text);
    				}
    			}
    			
    			if (detailInfo != null) {
    				if (tag.equalsIgnoreCase("wenzi")) {
    					text = parser.nextText();
    					City$DetailInfo.setDescription(detailInfo, text);
    					
    					int resId = City.parseWeatherType(text);
    					City$DetailInfo.setIconIndex(detailInfo, resId);
    				}
    				else if (tag.equalsIgnoreCase("qiwen")) {
    					// For example "12℃" is cut at the degree sign and parsed to 12. Text that
    					// Integer.parseInt rejects, such as "12.5℃", stores 0 and parsing goes on.
    					try {
    						text = parser.nextText();
    						int index = text.indexOf("℃");
    						
    						if (index != -1) {
    							text = text.substring(0, index);
    						}
    						
    						int temperature = Integer.parseInt(text);
    						City$DetailInfo.setTemperature(detailInfo, temperature);
    					}
    					catch (Exception e) {
    						City$DetailInfo.setTemperature(detailInfo, 0);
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
    					City.setTempLow(city, text);
    				}
    				else if (tag.equalsIgnoreCase("realTimeWind")) {
    					text = parser.nextText();
    					City.setTempHigh(city, text);
    				}
    				else if (tag.equalsIgnoreCase("realTimeTemperature")) {
    					// For example "21.6℃" becomes "21.6" and rounds to 22. There is no catch
    					// here, so text that Float.parseFloat rejects throws NumberFormatException
    					// out of parse.
    					text = parser.nextText();
    					int index = text.indexOf("℃");
						
						if (index != -1) {
							text = text.substring(0, index);
						}
    					
    					City.setCode(city, Math.round(Float.parseFloat(text)));
    				}
    				else if (tag.equalsIgnoreCase("shushidu")) {
    					text = parser.nextText();
    					City.setIndexInfo1(city, City.parseIndexInfo(City.getContext(city), R.string.weather_index_comfort, text));
    				}
    				else if (tag.equalsIgnoreCase("xiche")) {
    					text = parser.nextText();
    					City.setIndexInfo2(city, City.parseIndexInfo(City.getContext(city), R.string.weather_index_wash_car, text));
    				}
    				else if (tag.equalsIgnoreCase("ziwaixian")) {
    					text = parser.nextText();
    					City.setIndexInfo3(city, City.parseIndexInfo(City.getContext(city), R.string.weather_index_ultraviolet, text));
    				}
    				else if (tag.equalsIgnoreCase("chuanyi")) {
    					text = parser.nextText();
    					City.setIndexInfo4(city, City.parseIndexInfo(City.getContext(city), R.string.weather_index_dress, text));
    				}
    				else if (tag.equalsIgnoreCase("kongqi")) {
    					text = parser.nextText();
    					City.setIndexInfo5(city, City.parseIndexInfo(City.getContext(city), R.string.weather_index_quality, text));
    				}
    				else if (tag.equalsIgnoreCase("lvxing")) {
    					text = parser.nextText();
    					City.setIndexInfo6(city, City.parseIndexInfo(City.getContext(city), R.string.weather_index_travel, text));
    				}
    			}
    		}
    		else if (event == XmlPullParser.END_TAG) {
    			String tag = parser.getName();
    			
    			// A day end tag with no open day marks the parse failed. dayInfo is cleared in
    			// both cases, so later field tags cannot land in a day that is already finished.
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
    				// A night start closed by a daytime end tag, for example, fails the isDaytime
    				// check, so the detail is dropped and parseFailed is set.
    				if (detailInfo != null && dayInfo != null && isDaytime) {
    					City$DayInfo.setDayDetail(dayInfo, detailInfo);
    				}
    				else {
    					parseFailed = true;
    				}
    				detailInfo = null;
    			}
    			else if (tag.equalsIgnoreCase("night")) {
    				if (detailInfo != null && dayInfo != null && !isDaytime) {
    					City$DayInfo.setNightDetail(dayInfo, detailInfo);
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
	 * True unless a nesting mismatch was seen. A cancelled parse leaves it true, so callers check
	 * isCancelled as well.
	 */
	public boolean isSuccess() {
		return !parseFailed;
	}
}
