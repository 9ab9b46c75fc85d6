/*
 * Returns true only when URLUtil reports an http or https URL.
 */
package unnamed;

import android.webkit.URLUtil;

public class UrlUtils {
	public static boolean isWebUrl(String url) {
		return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
	}
}
