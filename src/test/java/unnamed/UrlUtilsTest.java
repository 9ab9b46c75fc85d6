/*
 * Checks that UrlUtils.isWebUrl accepts http and https addresses and refuses others, such as tel:
 * and file: URIs.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UrlUtilsTest {
	@Test
	public void onlyHttpAndHttpsAreWebUrls() {
		assertTrue(UrlUtils.isWebUrl("http://127.0.0.1/a.wml"));
		assertTrue(UrlUtils.isWebUrl("https://127.0.0.1/"));
		assertFalse(UrlUtils.isWebUrl("tel:123"));
		assertFalse(UrlUtils.isWebUrl("file:///sdcard/go/a.html"));
	}
}
