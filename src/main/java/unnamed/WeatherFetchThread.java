/*
 * Runs one weather update off the UI thread. run calls fetch, which opens the region's URL with
 * HttpFetcher, clears the City's days, parses into them and checks today's two halves; with retry,
 * a failure is fetched once more. cancel may come from another thread: it sets the volatile flag
 * and stops the current parser, and run then neither saves nor sends a message. The City is saved
 * only after a successful fetch.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.pellanex.xbrowser.gowidgetutils.City;
import com.alnora.gobrowser.webpage.UserInfo;

import java.io.InputStream;

/**
 * Fetches the weather XML for the target City's region, parses it into the City with
 * CityWeatherParser and saves it. Its server is the setting UserInfo.weatherHost. The handler gets 0 on success and 1 on failure; a cancelled
 * fetch sends nothing.
 */
public class WeatherFetchThread extends Thread {
	private final boolean retry;
	private final City target;
	private final Handler handler;
	/**
	 * volatile, because cancel writes it on the calling thread while run reads it on this one.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced by each fetch, so cancel stops only the latest parser.
	 */
	private CityWeatherParser parser;

	public WeatherFetchThread(boolean retry, City target, Handler handler, Context context) {
		this.retry = retry;
		this.target = target;
		this.handler = handler;
	}

	public void cancel() {
		cancelled = true;
		if (parser != null) {
			parser.cancel();
		}
	}

	@Override
	public void run() {
		// With retry, a failed fetch is tried once more.
		boolean ok = fetch() || (retry && !cancelled && fetch());
		// A cancel that arrives during the second fetch also suppresses the message.
		if (!cancelled) {
			if (ok) {
				target.save();
			}
			handler.sendEmptyMessage(ok ? 0 : 1);
		}
	}

	private boolean fetch() {
		HttpFetcher fetcher = new HttpFetcher();
		try {
			InputStream in = fetcher.fetch("http://" + UserInfo.weatherHost + "/weather.xml?region=" + target.getRegion(), "GET", null, null, null, null, null);
			// A cancel before parsing leaves the City's days untouched.
			if (in == null || cancelled) {
				return false;
			}
			// The old days are cleared before parsing, so a failed parse leaves them empty or
			// partial; run then skips save.
			City.getDays(target).clear();
			parser = new CityWeatherParser(target);
			parser.parse(in);
			// Today needs both halves, which the widget shows and City.save writes.
			return !parser.isCancelled() && parser.isSuccess() && target.getToday() != null
					&& target.getToday().getDayDetail() != null && target.getToday().getNightDetail() != null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The fetcher is closed on every path, including the early returns and the exceptions.
			fetcher.close();
		}
	}
}
