/*
 * Feeds CityWeatherParser hand-written weather XML through parse, which prepends the XML
 * declaration and encodes the text as UTF-8, then reads the filled City. One test also saves the
 * City and loads it back from its cache file. The other checks two inputs that must fail, each in
 * its own way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pellanex.xbrowser.gowidgetutils.City;
import com.pellanex.xbrowser.gowidgetutils.City$DayInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;

/** The weather answer as CityWeatherParser reads it into a City, and the City's cache file. */
@RunWith(RobolectricTestRunner.class)
public class CityWeatherParserTest {
	@Before
	public void appStarted() {
		App.started(); // a test this short could end before the app's receiver is registered
	}

	static CityWeatherParser parse(City city, String xml) throws Exception {
		CityWeatherParser parser = new CityWeatherParser(city);
		// The declaration names utf-8 and the bytes are UTF-8, so the Chinese text reaches the
		// parser unchanged.
		parser.parse(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8)));
		return parser;
	}

	@Test
	public void todayGivesTextTemperaturesIconAndIsCached() throws Exception {
		City city = new City("北京", "010", App.context());
		StringBuilder xml = new StringBuilder("<weather><city>北京</city><realTimeTemperature>23.6℃</realTimeTemperature>"
				+ "<realTimeHumidity>湿度:40%</realTimeHumidity><realTimeWind>北风3级</realTimeWind>");
		// All six index tags get the same three-part value t|level|advice, and none of them is
		// checked below.
		for (String index : new String[] {"shushidu", "xiche", "ziwaixian", "chuanyi", "kongqi", "lvxing"})
			xml.append('<').append(index).append(">t|level|advice</").append(index).append('>');
		xml.append("<day><riqi>6月10日</riqi><xingqi>星期二</xingqi><daytime><wenzi>晴</wenzi><qiwen>25℃</qiwen></daytime>"
				+ "<night><wenzi>雨夹雪</wenzi><qiwen>n/a</qiwen></night></day>"
				+ "<day><daytime><wenzi>阴</wenzi><qiwen>20℃</qiwen></daytime></day></weather>"); // a day with no night block
		assertTrue(parse(city, xml.toString()).isSuccess());
		City$DayInfo today = city.getToday();
		assertEquals("晴", today.getDayDetail().getDescription());
		assertEquals(25, today.getDayDetail().getTemperature());
		assertEquals(0, today.getDayDetail().getIconIndex()); // sunny
		assertEquals(4, today.getNightDetail().getIconIndex()); // snow is looked for before rain
		assertEquals(0, today.getNightDetail().getTemperature()); // a temperature that is no number
		assertEquals(2, city.getDay(1).getDayDetail().getIconIndex()); // overcast
		// getTempHigh returns the wind text and getTempLow the humidity text, so these getters
		// carry realTimeWind and realTimeHumidity, not temperatures.
		assertEquals("北风3级", city.getTempHigh());
		assertEquals("湿度:40%", city.getTempLow());

		city.save(); // the widget's cache
		// loadFromFile reads weather_info.dat under the files dir path; the night description and
		// the second day's temperature must come back intact.
		City cached = City.loadFromFile(App.context(), WebTextUtils.getFilesDirPath(App.context()) + "weather_info.dat");
		assertTrue(cached.isLoaded());
		assertEquals("北京", cached.getName());
		assertEquals("雨夹雪", cached.getToday().getNightDetail().getDescription());
		assertEquals(20, cached.getDay(1).getDayDetail().getTemperature());
	}

	@Test
	public void aBlockOutsideItsDayFailsAndACurrentTemperatureMustBeANumber() throws Exception {
		City city = new City("北京", "010", App.context());
		// A daytime block directly under weather, outside a day, makes isSuccess false, while a
		// realTimeTemperature that is not a number instead throws NumberFormatException out of
		// parse.
		assertFalse(parse(city, "<weather><daytime><wenzi>晴</wenzi></daytime></weather>").isSuccess());
		try {
			parse(city, "<weather><realTimeTemperature>hot</realTimeTemperature></weather>");
			fail();
		} catch (NumberFormatException expected) {
		}
	}
}
