/*
 * Checks that the app takes its HTTP proxy from the mobile network's APN rows. A content provider
 * under the telephony authority serves two static tables, and network() swaps the shadowed active
 * network and broadcasts the change. HttpFetcher's static ready flag and proxy fields are then
 * asserted. Tables and network are shared static state, so each test fills the tables before
 * calling network(), and the @After method empties them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import testutil.App;

/** Job 26: the proxy taken from the APN of a mobile network; then the rule behind it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkProxyTest {
	@Before
	public void closeWindows() {
		App.closeWindows();
	}

	/** The system's APN table as a device has it: preferred APN, and the current carriers with their proxies. */
	public static class Carriers extends testutil.ReadOnlyProvider {
		/**
		 * Each row's length must equal the number of columns in the caller's projection, or
		 * MatrixCursor.addRow throws.
		 */
		static String[][] preferred = {};
		static String[][] current = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			String table = uri.getLastPathSegment();
			// Any table other than current or preferapn yields an empty cursor, as does either
			// table while its array is empty.
			for (String[] row : "current".equals(table) ? current : "preferapn".equals(table) ? preferred : new String[0][]) {
				cursor.addRow(row);
			}
			return cursor;
		}
	}

	static void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state));
		// The broadcast makes the app re-read the active network; the 200 ms idle lets its
		// receiver run before the caller asserts.
		App.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		App.idle(200);
	}

	@After
	public void backToWifi() {
		// Both tables share one empty array, which nothing writes to, so the next test starts with
		// no APN rows.
		Carriers.preferred = Carriers.current = new String[0][];
		App.wifi();
	}

	@Test
	public void pagesGoThroughTheProxyOfTheMobileNetworksApn() throws Exception {
		String[] host = App.stubs().host().split(":");
		List<String> requests = App.serve("/apn/page", App.WML, App.wml("Through the gateway", "ok"));
		Robolectric.setupContentProvider(Carriers.class, "telephony");
		// The page's host is a reserved .test name, so the request can reach the stub server only
		// through this proxy.
		Carriers.preferred = new String[][] { { "2", "cmwap", host[0], host[1] } };
		Carriers.current = new String[][] { { "1", "cmnet", "", "" }, { "2", "cmwap", host[0], host[1] } };
		network(ConnectivityManager.TYPE_MOBILE, true);

		App.view("http://wap.operator.test/apn/page");
		assertTrue(App.waitFor(() -> App.shows("Through the gateway"), 5000));
		// A request sent to a proxy carries the whole URL in its request line, as asserted here.
		assertEquals("GET http://wap.operator.test/apn/page", requests.get(0));
	}

	@Test
	public void theProxyFollowsTheActiveNetwork() {
		Robolectric.setupContentProvider(Carriers.class, "telephony");
		Carriers.current = new String[][] { { "7", "cmwap", "10.0.0.172", "80" } };
		network(ConnectivityManager.TYPE_MOBILE, true);
		// A connected mobile network whose current carrier has no preferred row leaves the fetcher
		// not ready.
		assertFalse("no preferred APN: not ready", HttpFetcher.networkReady);

		Carriers.preferred = new String[][] { { "7", "cmwap", "10.0.0.172", "80" } };
		network(ConnectivityManager.TYPE_MOBILE, true);
		assertTrue(HttpFetcher.networkReady);
		assertEquals("10.0.0.172", HttpFetcher.proxyHost);
		assertEquals("80", HttpFetcher.proxyPort);

		network(ConnectivityManager.TYPE_MOBILE, false);
		assertFalse(HttpFetcher.networkReady);
		assertEquals("kept while disconnected", "10.0.0.172", HttpFetcher.proxyHost);

		network(ConnectivityManager.TYPE_WIFI, true);
		assertTrue(HttpFetcher.networkReady);
		// On WiFi the fetcher is ready with no proxy, although the APN tables still hold row 7.
		assertNull(HttpFetcher.proxyHost);
	}
}
