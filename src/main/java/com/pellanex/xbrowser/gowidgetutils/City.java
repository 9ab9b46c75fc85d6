/*
 * Holds one city's forecast (a day list, high and low strings, six index entries), loads it from
 * and saves it to weather_info.dat, and runs background fetches. startFetch creates a fresh
 * pendingCity and hands it, with this City's Handler, to a fetch thread. handleMessage then treats
 * what 0 as success, copies pendingCity into this City and notifies the listener. The field order
 * in save and loadFromFile must stay identical.
 */
package com.pellanex.xbrowser.gowidgetutils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pellanex.xbrowser.GoApplication;
import com.pellanex.xbrowser.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;

import unnamed.WebTextUtils;
import unnamed.WeatherFetchThread;

public class City implements Handler.Callback {

		public static int parseWeatherType(String weatherText) {
			return matchWeatherType(weatherText);
		}

		public static City$IndexInfo parseIndexInfo(Context context, int titleId, String text) {
			return createIndexInfo(context, titleId, text);
		}
		
		/**
		 * Returns the type for the first keyword found, checked in the order fog, snow, rain,
		 * overcast, cloud, and 0 if none matches; a text containing both the snow and rain
		 * keywords gives 4. The keywords are string resources read through GoApplication.instance,
		 * which must already be set, and a null text throws.
		 */
		private static int matchWeatherType(String weatherText) {
			if (weatherText.indexOf(GoApplication.instance.getString(R.string.weather_key_fog)) != -1) {
	    		return 5;
	    	}
	    	if (weatherText.indexOf(GoApplication.instance.getString(R.string.weather_key_snow)) != -1) {
	    		return 4;
	    	}
	    	if (weatherText.indexOf(GoApplication.instance.getString(R.string.weather_key_rain)) != -1) {
	    		return 3;
	    	}
	    	if (weatherText.indexOf(GoApplication.instance.getString(R.string.weather_key_overcast)) != -1) {
	    		return 2;
	    	}
	    	if (weatherText.indexOf(GoApplication.instance.getString(R.string.weather_key_cloud)) != -1) {
	    		return 1;
	    	}
	    	return 0;
		}

		/** Builds an index entry from text of the form "...|level|advice". */
		private static City$IndexInfo createIndexInfo(Context context, int titleId, String text) {
			City$IndexInfo info = new City$IndexInfo(context.getString(titleId));
			// Both bars must be present, with the first past index 0; otherwise level and advice
			// keep defaultText. Example: "UV|strong|use sunscreen" gives level "strong" and advice
			// "use sunscreen", while "|a|b" keeps the defaults because first is 0.
			int first = text.indexOf('|');
			int second = text.indexOf('|', first + 1);
			if (first > 0 && second > first) {
				first++;
				info.level = text.substring(first, second);
				info.advice = text.substring(second + 1);
			}
			return info;
		}

		
		/** days[0] is today */
		private ArrayList days;
		private String tempLow;
		private String tempHigh;
		private String name;
		private City$IndexInfo indexInfo1;
		private City$IndexInfo indexInfo2;
		private City$IndexInfo indexInfo3;
		private City$IndexInfo indexInfo4;
		private City$IndexInfo indexInfo5;
		private City$IndexInfo indexInfo6;
		private WeatherFetchThread fetchTask;
		private Context context;
		private Handler handler;
		private City$IWeatherUpdateListener listener;
		private int code;
		private String region;
		/**
		 * The City the running fetch writes into, null when no fetch is running; handleMessage
		 * copies it on success.
		 */
		private City pendingCity;
		/**
		 * Shared placeholder text, assigned by every City constructor from a string resource and
		 * read by the nested info classes.
		 */
		static String defaultText;
		private boolean loaded;
		/**
		 * False only between startFetch and either the handler's message or a cancelFetch.
		 */
		private boolean idle;
		
		/**
		 * reset creates a Handler bound to the current thread's Looper, so a City must be built on
		 * a thread that has one.
		 */
		public City(String name, String region, Context context) {
			this.name = name;
			this.region = region;
			this.context = context;
			this.reset();
			this.idle = true;
			City.defaultText = context.getString(R.string.weather_default_text);
		}
		
		/**
		 * Reads what save writes: name, region, code, low, high, the day count and days, then six
		 * index entries. Any failure, such as a missing file, short data or bad UTF, returns null.
		 * A City that is returned is marked loaded and has no listener.
		 */
		public static City loadFromFile(Context context, String dataFile) {
			City c = null;
			try
			{
				FileInputStream fis = new FileInputStream(dataFile);
				DataInputStream dis = new DataInputStream(fis);
				
				c = new City(null, null, context);
				c.name = dis.readUTF();
				c.region = dis.readUTF();
				c.code = dis.readInt();
				c.tempLow = dis.readUTF();
				c.tempHigh = dis.readUTF();
				
				int dayCount = dis.readInt();
				for (int i = 0; i < dayCount; i++) {
					c.days.add(City$DayInfo.readFrom(dis));
				}
				
				c.indexInfo1 = City$IndexInfo.readFrom(dis);
				c.indexInfo2 = City$IndexInfo.readFrom(dis);
				c.indexInfo3 = City$IndexInfo.readFrom(dis);
				c.indexInfo4 = City$IndexInfo.readFrom(dis);
				c.indexInfo5 = City$IndexInfo.readFrom(dis);
				c.indexInfo6 = City$IndexInfo.readFrom(dis);
				c.loaded = true;				
				fis.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				c = null;
			}
			
			return c;
		}

		public static int setCode(City city, int code) {
			city.code = code;
			return code;
		}

		public static City$IndexInfo setIndexInfo1(City city, City$IndexInfo info) {
			city.indexInfo1 = info;
			return info;
		}

		public static City$IndexInfo setIndexInfo2(City city, City$IndexInfo info) {
			city.indexInfo2 = info;
			return info;
		}

		public static City$IndexInfo setIndexInfo3(City city, City$IndexInfo info) {
			city.indexInfo3 = info;
			return info;
		}

		public static City$IndexInfo setIndexInfo4(City city, City$IndexInfo info) {
			city.indexInfo4 = info;
			return info;
		}

		public static City$IndexInfo setIndexInfo5(City city, City$IndexInfo info) {
			city.indexInfo5 = info;
			return info;
		}

		public static City$IndexInfo setIndexInfo6(City city, City$IndexInfo info) {
			city.indexInfo6 = info;
			return info;
		}

		public static String setName(City city, String name) {
			city.name = name;
			return name;
		}

		public static String setTempLow(City city, String tempLow) {
			city.tempLow = tempLow;
			return tempLow;
		}

		public static String setTempHigh(City city, String tempHigh) {
			city.tempHigh = tempHigh;
			return tempHigh;
		}

		public static Context getContext(City city) {
			return city.context;
		}

		public static ArrayList getDays(City city) {
			return city.days;
		}

		/**
		 * Returns null for any index outside the list, so getToday is null on a City with no days.
		 */
		public City$DayInfo getDay(int n) {
			if (n < 0 || n >= days.size()) {
				return null;
			}
			return ((City$DayInfo)days.get(n));
		}

		public String getName() {
			return name;
		}

		public void setListener(City$IWeatherUpdateListener l) {
			this.listener = l;
		}

		/**
		 * Shares the other City's days list instead of copying it, so a later change to either
		 * list shows in both. This City keeps its own listener, handler and fetch state.
		 */
		public void copyFrom(City other) {
			this.name = other.name;
			this.region = other.region;
			this.code = other.code;
			this.tempLow = other.tempLow;
			this.tempHigh = other.tempHigh;
			this.days = other.days;
			this.indexInfo1 = other.indexInfo1;
			this.indexInfo2 = other.indexInfo2;
			this.indexInfo3= other.indexInfo3;
			this.indexInfo4 = other.indexInfo4;
			this.indexInfo5 = other.indexInfo5;
			this.indexInfo6 = other.indexInfo6;
			this.loaded = other.loaded;			
		}

		/**
		 * Cancels any running fetch first, so each City has at most one live fetch. The pending
		 * City carries only the region; its name is null.
		 */
		public void startFetch(boolean retry) {
			this.cancelFetch();
			idle = false;
			this.pendingCity = new City(null, this.region, this.context);
			fetchTask = new WeatherFetchThread(retry, pendingCity, this.handler, this.context);
			fetchTask.start();
		}

		public String getRegion() {
			return region;
		}

		public City$DayInfo getToday() {
			return getDay(0);
		}

		public String getTempLow() {
			return tempLow;
		}
		public String getTempHigh() {
			return tempHigh;
		}

		/**
		 * Swaps in a new days list rather than clearing the old one, so a City that shared the old
		 * list through copyFrom keeps its data. It also makes a new Handler on the calling thread.
		 */
		public void reset() {
			this.tempLow = defaultText;
			this.tempHigh = defaultText;
			this.days = new ArrayList();			
			this.handler = new Handler(this);
			this.loaded = false;
			System.gc();
		}

		public boolean isLoaded() {			
			return loaded;
		}

		/**
		 * Encodes the whole file in memory before it is written, so an exception during encoding
		 * leaves the old file untouched. Null strings become "" and missing index entries are
		 * written as empty ones, so loadFromFile always finds six. writeUTF throws for a string
		 * whose encoded form exceeds 65 535 bytes, and that ends the save.
		 */
		public void save() {			
			try
			{
				String dataFile = WebTextUtils.getFilesDirPath(this.context) + "weather_info.dat";				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				dos.writeUTF(this.name == null ? "" : name);
				dos.writeUTF(this.region == null ? "" : this.region);
				dos.writeInt(this.code);
				dos.writeUTF(this.tempLow == null ? "" : this.tempLow);
				dos.writeUTF(this.tempHigh == null ? "" : this.tempHigh);
				
				dos.writeInt(days.size());
				for (int i = 0; i < days.size(); i++) {
					City$DayInfo d = (City$DayInfo)days.get(i);
					d.writeTo(dos);
				}				
				(indexInfo1 != null ? indexInfo1 : new City$IndexInfo("")).writeTo(dos);
				(indexInfo2 != null ? indexInfo2 : new City$IndexInfo("")).writeTo(dos);
				(indexInfo3 != null ? indexInfo3 : new City$IndexInfo("")).writeTo(dos);
				(indexInfo4 != null ? indexInfo4 : new City$IndexInfo("")).writeTo(dos);
				(indexInfo5 != null ? indexInfo5 : new City$IndexInfo("")).writeTo(dos);
				(indexInfo6 != null ? indexInfo6 : new City$IndexInfo("")).writeTo(dos);
				WebTextUtils.saveBytesToFile(bos.toByteArray(), dataFile);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public boolean handleMessage(Message msg) {			
			idle = true;
			// 0: update complete, 1: update failed
			if (msg.what == 0) {								
				// The copy sits inside the listener check, so a success with no listener set drops
				// the fetched data. It must come before cancelFetch below, which clears
				// pendingCity.
				if (this.listener != null) {
					pendingCity.loaded = true;
					this.copyFrom(pendingCity);
					this.listener.onWeatherUpdate(this, true);
				}		
			} else if (msg.what == 1){
				if (listener != null) {
					listener.onWeatherUpdate(this, false);
				}
			}
			this.cancelFetch();
			return true;
		}

		/**
		 * With no task present, this only marks the City idle and drops pendingCity.
		 */
		public void cancelFetch() {
			idle = true;
			pendingCity = null;
			if (fetchTask != null) {
				fetchTask.cancel();
				fetchTask = null;
			}
			System.gc();			
		}
		
		public boolean isIdle() {
			return idle;
		}

	}
