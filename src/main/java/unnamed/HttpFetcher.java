package unnamed;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.BaseColumns;

import com.alnora.gobrowser.webpage.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpFetcher
{
	
	/**
	 * Replaced on every executeRequest, and the previous client's connections are shut down first.
	 */
	HttpClient httpClient;
	/**
	 * Entity of the last accepted response; close consumes it to release the connection.
	 */
	private HttpEntity responseEntity;
	/**
	 * Recomputed for each response, so after redirects it describes the final one.
	 */
	private boolean gzipEncoded;
	/**
	 * Set only when fetch is given a copy stream.
	 */
	private CountingInputStream copyStream = null;
	/**
	 * Follows redirects, so after a fetch it holds the URL that produced the body.
	 */
	private String currentUrl;
	private Transferable responseListener = null;
	/**
	 * Stays -1 until a response has been read.
	 */
	private int statusCode = -1;
	/**
	 * Keys are lowercased and the first value of a repeated header wins; cleared at the start of
	 * each response read.
	 */
	private Hashtable responseHeaders;
	private boolean initialized;
	
	private long creationTime;
	private byte[] dataBuffer;
	
	/**
	 * An empty proxyHost still counts as a proxy here, though createHttpClient sets no proxy for
	 * it.
	 */
	public static boolean hasProxy() {
		if(HttpFetcher.proxyHost != null) return true;
		return false;
	}
	
	public HttpFetcher()
	{
		responseHeaders = new Hashtable();
		initialized = false;
		creationTime = System.currentTimeMillis();
		dataBuffer = null;
	}
	
	public HttpFetcher(EditStateListener editState)
	{
		
		// Selection mode on the given listener is switched off before the fetcher is set up.
		if(editState != null) editState.setSelectionMode(false);
		responseHeaders = new Hashtable();
		initialized = false;
		creationTime = System.currentTimeMillis();
		dataBuffer = null;
	}
	
	/**
	 * fetch starts with 0 and each recursion passes the incremented count. The original response
	 * and up to four redirected responses are therefore read, and a fifth redirect's response
	 * yields null.
	 */
	private InputStream readResponseStream(HttpRequest request, HttpResponse response, ErrorListener errorListener, int redirectCount)

	{
		redirectCount++;
		if(redirectCount > 5) return null;
		responseHeaders.clear();
		statusCode = response.getStatusLine().getStatusCode();
		InputStream input = null;
		// Only 2xx and 3xx responses go on. Since the headers were just cleared, getHeader finds
		// nothing after an error status.
		if(statusCode < 200 || statusCode >= 400) return null;
		String location = null;
		gzipEncoded = false;
		for(HeaderIterator e = response.headerIterator(); e.hasNext(); ) {
			Header current = e.nextHeader();
			String key = current.getName().toLowerCase();
			String value = current.getValue();
			if(responseHeaders.get(key) == null) responseHeaders.put(key, value);
			if(key.equalsIgnoreCase("Content-Encoding") || key.equalsIgnoreCase("X_Enc")) {
				if(value.indexOf("gzip") != -1 || value.indexOf("x-gzip") != -1) gzipEncoded = true;
			}
			else if(key.equalsIgnoreCase("Location")) {
				location = value;
			}
			else if(key.equalsIgnoreCase("Set-Cookie") || key.equalsIgnoreCase("Set-Cookie2") || key.equalsIgnoreCase("X_Sck")) {
				// a comma right after a weekday belongs to an expires date, not a cookie separator
				String[] weekDays = new String[] { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };
				// Commas split a Set-Cookie value into cookies unless the three characters before
				// a comma form a weekday name. For "a=1, b=2" the comma at index 3 follows "a=1",
				// so "a=1" is stored. The final character closes " b=2", which is trimmed and
				// stored as "b=2".
				StringBuffer cookieLine = new StringBuffer();
				char[] cookies = value.toCharArray();
				for(int i = 0; i < cookies.length; i++) {
					if(cookies[i] != ',' && i != cookies.length - 1)
						cookieLine.append(cookies[i]);
					else if(cookies[i] == ',' && i >= 3) {
						char[] temp = new char[3];
						temp[0] = cookies[i - 3];
						temp[1] = cookies[i - 2];
						temp[2] = cookies[i - 1];
						String weekDay = String.valueOf(temp);
						boolean weekFound =false;
						for(int j = 0; j < weekDays.length; j++) {
							if(weekDay.equalsIgnoreCase(weekDays[j])) {
								weekFound = true;
								break;
							}
						}
						if(weekFound) {
							cookieLine.append(cookies[i]);
						} else {
							String cookie = cookieLine.toString();
							ProxyCookieStore.storeCookies(request, cookie.trim());
							cookieLine.setLength(0);
						}
					}
					else if(i == cookies.length - 1) {
						cookieLine.append(cookies[i]);
						String cookie = cookieLine.toString();
						ProxyCookieStore.storeCookies(request, cookie.trim());
						cookieLine.setLength(0);
					}

				}
			}
		}
		
		// A 3xx without Location falls through and returns its body like a normal response.
		if(statusCode >= 300 && statusCode < 400 && location != null) {
			if(location.indexOf("://") < 0) {
				String site = ProxyCookieStore.getHost2(request.url);
				int port = ProxyCookieStore.getPort2(request.url);
				if(location.startsWith("/")) {
					if(port == 80) {
						location = "http://" + site + location;
					} else {
						location = "http://" + site + ":" + Integer.toString(port) + location;
					}
				}
				else {
					String url = ProxyCookieStore.getPath2(request.url);
					int slashIndex = url.lastIndexOf('/');
					if(slashIndex > 0)
						url = url.substring(0, slashIndex + 1);
					if(port == 80) {
						location = "http://" + site + url + location;
					} else {
						location = "http://" + site + ":" + Integer.toString(port) + url + location;
					}
				}
			}
			// The same request object is mutated and re-sent, keeping its method, headers,
			// parameters and body.
			request.url = location.replace('\\', '/');
			this.currentUrl = request.url;
			response = executeRequest(request, errorListener);
			if(response != null)
				return readResponseStream(request, response, errorListener, redirectCount);
			else
				return null;
		}
		// The entity comes from the final non-redirect response.
		responseEntity = response.getEntity();
		try {
			// A HEAD reply has headers only.
			if(responseEntity != null)
				input = responseEntity.getContent();
		} 
		catch(IllegalStateException e) {
			e.printStackTrace();
		} 
		catch(IOException e) {
			e.printStackTrace();
		}
		// Null when there is no entity or opening its content failed.
		return input;
	}
	
	/**
	 * Builds the Apache request (query string, default headers, cookies, POST body) and runs it on
	 * a new client.
	 */
	private HttpResponse executeRequest(HttpRequest request, ErrorListener errorListener)
	{
		// The URL may be rewritten before it is recorded and used.
		this.rewriteGmailUrl(request);
		this.currentUrl = request.url;
		
		HttpRequestBase httpGet = null;
		if(request.method.equals("GET")) {
			StringBuffer postBody = new StringBuffer();
			try {
				if(request.params != null && request.params.length > 0) {
					for(int i = 0; i < request.params.length; i++) {
						if(request.params[i] == null) continue;
						postBody.append(URLEncoder.encode(request.params[i].getName(), "utf-8"));
						postBody.append("=");
						postBody.append(URLEncoder.encode(request.params[i].getValue(), "utf-8"));
						// A null entry is skipped, and a separator is added only when the
						// following entry is non-null.
						if(i + 1 < request.params.length && request.params[i + 1] != null)
							postBody.append("&");
					}
				}

			} catch(Exception e) {
				// An encoding failure reports error 3 but keeps going with whatever query text was
				// built.
				if(errorListener != null)
					errorListener.onError(3, -1, -1);
			}
			StringBuffer newUrl = new StringBuffer(request.url);
			if(postBody.length() > 0) {
				if(request.url.indexOf("?") < 0)
					newUrl.append("?");
				else
					newUrl.append("&");
				newUrl.append(postBody.toString());
				request.url = newUrl.toString();
			}
		}
		
		if(request.method.equals("GET")) {
			try {
				httpGet = new HttpGet(request.url);
			} catch(Exception e) {
				// When HttpGet rejects the URL, it is percent-encoded while the listed reserved
				// characters and existing "%" escapes are kept, and then retried once.
				request.url = Uri.encode(request.url, ":/?#[]@!$&'()*+,;=%");
				httpGet = new HttpGet(request.url);
			}
		} else if(request.method.equals("POST"))
			httpGet = new HttpPost(request.url);
		else if(request.method.equals("HEAD")) 
			httpGet = new HttpHead(request.url);
		// These flags record which headers the caller supplied, so the defaults below are added
		// only for missing ones. Content-Type is tracked only for POST.
		boolean acceptEncoding = false, userAgent = false, accept = false, acceptLang = false, contentType = false, connection = false;
		String name;
		if(request.headers != null) {
			for(int i = 0; i < request.headers.length; i++) {
				name = request.headers[i].getName();
				if(name.equalsIgnoreCase("Accept-Encoding"))
					acceptEncoding = true;
				else if(name.equalsIgnoreCase("User-Agent"))
					userAgent = true;
				else if(name.equalsIgnoreCase("Accept"))
					accept = true;
				else if(name.equalsIgnoreCase("Accept-Language"))
					acceptLang = true;
				else if(name.equalsIgnoreCase("Connection"))
					connection = true;
				if(request.method.equalsIgnoreCase("POST") && name.equalsIgnoreCase("Content-Type"))
					contentType = true;
				// Caller headers are added as given, before any defaults.
				httpGet.addHeader(request.headers[i].getName(), request.headers[i].getValue());
			}
		}
		
		if(!acceptEncoding)
			httpGet.addHeader("Accept-Encoding", "deflate, gzip");
		if(!userAgent)
			httpGet.addHeader("User-Agent", UserInfo.userAgent);
		if(!accept)
			httpGet.addHeader("Accept", "application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml, text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
		if(!acceptLang)
			httpGet.addHeader("Accept-Language", "zh-cn,en-us,en;q=0.5");
		if(request.method.equalsIgnoreCase("POST")) {
			if(!contentType)
				httpGet.addHeader("Content-Type", "application/x-www-form-urlencoded");
			// POST without a body sends no entity.
			if(request.body != null) {
				HttpEntity postBody= new ByteArrayEntity(request.body);
				((HttpPost) httpGet).setEntity(postBody);
			}
		}
		
		if(!connection)
			httpGet.addHeader("Connection", "Keep-Alive");
		// Cookies come from the shared store and match the possibly rewritten URL.
		String sCookie = ProxyCookieStore.buildCookieHeader(request);
		if(sCookie != null && sCookie.length() > 0)
			httpGet.addHeader("Cookie", sCookie);			
		// One client per request, so proxy changes from updateProxySettings take effect on the
		// next call.
		if(httpClient != null)
			httpClient.getConnectionManager().shutdown(); 
		httpClient = createHttpClient();
		// All retry counters start at zero.
		return executeWithRetry(request, httpGet, 0, 0, 0, errorListener);
	}
	
	/**
	 * Runs the request with retries. An IOException raises the connect timeout to 20 s, 30 s ...
	 * 60 s and gives up with error 4 after six failed attempts. Other exceptions are retried three
	 * times and then report error 5. A ClientProtocolException returns null without retry. Only
	 * GET, POST and HEAD are executed; any other method gets null. count1 is passed along unchanged.
	 */
	private HttpResponse executeWithRetry(HttpRequest request, HttpRequestBase httpGet, int count1, int count2, int count3, ErrorListener errorListener)
	{
		HttpResponse response = null;
		
		try {
			// GET, POST and HEAD all execute the same way, so only the method check separates
			// them.
			if(request.method.equalsIgnoreCase("GET")) {
				response = httpClient.execute(httpGet);
			} else if(request.method.equalsIgnoreCase("POST") || request.method.equalsIgnoreCase("HEAD")) {
				response = httpClient.execute(httpGet);
			}
		} catch(ClientProtocolException e) {
			// This path returns null without notifying errorListener.
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
			count2++;
			if(count2 > 5){
				if(errorListener != null)
					errorListener.onError(4, -1, -1);
				return null;
			}
			// The raised timeout goes on the live client's parameters, so the recursive retry uses
			// it.
			httpClient.getParams().setIntParameter("http.connection.timeout", count2 * 10000 + 10000);
			return executeWithRetry(request, httpGet, count1, count2, count3, errorListener);
		} catch(Exception e) {
			e.printStackTrace();
			count3++;
			if(count3 > 3){
				if(errorListener != null)
					errorListener.onError(5, -1, -1);
				return null;
			}
			return executeWithRetry(request, httpGet, count1, count2, count3, errorListener);
		}
		return response;
	}
	
	/**
	 * extractUrl fills the one-element arrays as out-parameters: the raw URL, a secure flag and a
	 * gzip flag. When the raw URL starts with one of the listed hosts and the gzip flag is set,
	 * the encoded host prefix in request.url is replaced. The replacement happens only if the
	 * store has a cookie for the built convert.cgi address on the same host.
	 */
	private void rewriteGmailUrl(HttpRequest request) {
		// google mail
		boolean[] pSecure = new boolean[1];
		String[] rawUrl = new String[1];
		boolean[] pGzipEnabled = new boolean[1];
		ProxyCookieStore.extractUrl(request, rawUrl, pSecure, pGzipEnabled);
		String oldUrlPrefix = null;
		if(rawUrl[0].startsWith("http://mail.google.com")) 
			oldUrlPrefix = "mail.google.com%2F";

		else if(rawUrl[0].startsWith("http://www.gmail.com"))
			oldUrlPrefix = "www.gmail.com%2F";
		
		else if(rawUrl[0].startsWith("http://m.gmail.com"))
			oldUrlPrefix="m.gmail.com%2F";
		
		else if(rawUrl[0].startsWith("http://gmail.google.com"))
			oldUrlPrefix="gmail.google.com%2F";
		
		if(oldUrlPrefix != null && pGzipEnabled[0] == true)
		{
			StringBuffer sb = new StringBuffer();

			sb.append("http://").append(ProxyCookieStore.getHost2(request.url)).append("/cgi-bin/convert.cgi?url=https%3a%2f%2fmail.google.com%2fmail%2fh");
			HttpRequest req2=new HttpRequest();
			req2.url=sb.toString();

			if(ProxyCookieStore.buildCookieHeader(req2)!=null)
				request.url = request.url.replace(oldUrlPrefix, "mail.google.com%2fmail%2fh");

		}
	}
	
	/**
	 * Written only by updateProxySettings. fetch refuses to run while it is false.
	 */
	static boolean networkReady = false;
	
	private static BroadcastReceiver connectivityReceiver;

	public static int networkStatus = 0;
	/**
	 * The proxy host and port are shared by all instances and read by createHttpClient on each
	 * request.
	 */
	public static String proxyHost;
	public static String proxyPort;
	
	public static int requestCounter = 0;
	
	private static final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
	private static final Uri preferApn2Uri = Uri.parse("content://telephony/carriers/preferapn2");
	private static final Uri currentApnUri = Uri.parse("content://telephony/carriers/current");
		/**
		 * Column 0 is the row id, so the values updateProxySettings compares are ids rather than
		 * APN names. Proxy and port are read from columns 2 and 3.
		 */
		private static final String[] apnProjection = new String[] { BaseColumns._ID,
		android.provider.Telephony.Carriers.APN, android.provider.Telephony.Carriers.PROXY,
		android.provider.Telephony.Carriers.PORT };
	
	/**
	 * No active connection gives false, and Wi-Fi clears the proxy and gives true. Otherwise the
	 * ids of the two preferred-APN rows are looked up, and the current carrier list is scanned for
	 * a row with either id so its proxy and port can be copied. If a preferred row exists but no
	 * current row matches, the network counts as ready and the previous proxy values stay.
	 */
	public static boolean updateProxySettings(Context context) 
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		if(net == null || !net.isConnected()) {
			networkReady = false;
		}
		else if(net.getType() == ConnectivityManager.TYPE_WIFI) {
			proxyHost = null;
			proxyPort = null;
			networkReady = true;
		}
		else {

			final ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(preferApnUri, apnProjection, null, null, null);
			
 			String cmnetApn = null; 
			String cmwapApn = null;
			if(cursor != null) {
				cursor.moveToFirst();
				if(!cursor.isAfterLast())
					cmnetApn = cursor.getString(0);
				cursor.close();
			}

			cursor = resolver.query(preferApn2Uri, apnProjection, null, null, null);
			if(cursor != null) {
				cursor.moveToFirst();
				if(!cursor.isAfterLast())
					cmwapApn = cursor.getString(0);
				cursor.close();
			}
			
			if(cmnetApn != null || cmwapApn != null) {
				cursor = resolver.query(currentApnUri, apnProjection, null, null, null);
				if(cursor != null) {
					cursor.moveToFirst();
					while(!cursor.isAfterLast()) {
						String apn = cursor.getString(0);
						if(apn != null) {
							// equalsIgnoreCase returns false for a null argument, so one missing
							// preferred id does not break the match on the other.
							if(apn.equalsIgnoreCase(cmnetApn) || apn.equalsIgnoreCase(cmwapApn)) {
								HttpFetcher.proxyHost = cursor.getString(2);
								HttpFetcher.proxyPort = cursor.getString(3);
								break;
							}
						}
						cursor.moveToNext();
					}
					cursor.close();
				}
				networkReady = true;
			}
			else 
				networkReady = false;
		}
		return networkReady;
	}
	
	/**
	 * Computes the settings immediately so that networkReady is correct before the first broadcast
	 * arrives.
	 */
	public static void registerNetworkReceiver(Context context) 
	{
		connectivityReceiver = new unnamed.NetworkChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(connectivityReceiver, filter);
		HttpFetcher.updateProxySettings(context);
	}
	
	public static void unregisterNetworkReceiver(Context context)
	{
		if(connectivityReceiver != null)
			context.unregisterReceiver(connectivityReceiver);
	}
	
	/**
	 * Redirects are turned off because readResponseStream follows them itself, keeping cookies and
	 * the redirect limit under its control. The 10 s connect timeout is only the starting value
	 * that executeWithRetry raises.
	 */
	private DefaultHttpClient createHttpClient()
	{
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		params.setBooleanParameter("http.protocol.expect-continue", false);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(
                new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager manager =
                new ThreadSafeClientConnManager(params, schemeRegistry);

		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpClientParams.setRedirecting(params, false);
		HttpConnectionParams.setSocketBufferSize(params, 2048);
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setStaleCheckingEnabled(params,false);
		DefaultHttpClient httpClient = new DefaultHttpClient(manager, params);
		
		if(proxyHost != null && proxyHost.length() > 0)	{
			// A missing port defaults to 80, and a non-numeric port makes parseInt throw
			// NumberFormatException.
			int proxyPortValue = proxyPort == null || proxyPort.length() <= 0 ? 80
					: Integer.parseInt(proxyPort);
			HttpHost proxy = new HttpHost(proxyHost, proxyPortValue);
			httpClient.getParams().setParameter("http.route.default-proxy", proxy);
		} else {
			// The proxy parameter is cleared explicitly so the client connects directly.
			httpClient.getParams().setParameter("http.route.default-proxy", null);
		}
		return httpClient;
	}
	
	public InputStream fetch(String url, String method,
							 HttpHeader[] headers, HttpHeader[] content,
							 byte[] body, OutputStream copy, ErrorListener errListener) throws IOException
	{
		InputStream input = null;
	
		// Only plain http URLs are accepted; https and null return null with no error reported.
		if(url == null || !url.startsWith("http://")) return null;
		// Waits up to three seconds in one-second steps for the network, then reports error 1.
		for(int i=0;!networkReady && i<3; i++) {
			try {
				Thread.sleep(1000);			
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(!networkReady) {
			if(errListener != null)
			errListener.onError(1, -1, -1);
			return null;
		}
		HttpRequest request = new HttpRequest();

		// Any method other than HEAD or POST, including null or empty, is sent as GET.
		if(method == null || "".equals(method)) {
			request.method = "GET";
		} else if(method.equalsIgnoreCase("HEAD")) {
			request.method = "HEAD";
		} else if(method.equalsIgnoreCase("POST")) {
			request.method = "POST";
		} else {
			request.method = "GET";
		}
		request.url = url;
		request.headers = headers;
		request.body = body;
		request.params = content;

		if((request.url.contains("submit.cgi") || request.url.contains("jsevent.cgi")) && request.method.equalsIgnoreCase("POST") && body != null) {
			// body starts with "url=http"; the target host follows the encoded "://"
			if(body.length > 19 &&body[0] == 117 && body[1] == 114 && body[2] == 108 && body[3] == 61
			   && body[4] == 104 && body[5] == 116 && body[6] == 116 && body[7] == 112) {
				// Copying starts at offset 17, or at 18 when byte 8 matches. It stops at the stop
				// byte, the end of the body or index 1024.
				int j = 17;
				if(body[8] == 115) j = 18;
				StringBuffer url2 = new StringBuffer();
				while(j < body.length && body[j] != 38 && j < 1024)
					url2.append((char)body[j++]);
				// This is the only place here that sets request.contentType.
				request.contentType = "http://" + url2.toString();
			
			}
		}
		
		HttpResponse response = executeRequest(request, errListener);
		if(response != null) {
			// The redirect count starts at 0.
			input = readResponseStream(request, response, errListener, 0);
			if(input != null) {
				if(copy == null) {
					if(this.gzipEncoded)
						input = new GZIPInputStream(input);
				} else {
					// The copy wrapper sits below the GZIPInputStream, so it sees the
					// still-compressed bytes. Building a GZIPInputStream reads the gzip header at
					// once, which is one way this method throws IOException.
					copyStream = new CountingInputStream(this, input, copy);
					if(this.gzipEncoded)
						input = new GZIPInputStream(copyStream);
					else
						input = copyStream;
				}
			}
		}
		return input;
	}
	
	/**
	 * Lookup is case-insensitive because keys were stored lowercased. The result is null for an
	 * absent header or before any accepted response.
	 */
	public String getHeader(String key)
	{
		Object value = null;
		key = key.toLowerCase();
		value = responseHeaders.get(key);
		if(value != null) value = value.toString();
		return (String) value;
	}
	
	public void setResponseListener(Transferable listener) 
	{
		this.responseListener = listener;
	}
	
	public String getCurrentUrl()
	{
		return this.currentUrl;
	}
	
	public int getStatusCode2() {
		return this.statusCode;
	}
	
	public boolean isGzipEncoded() {
		return this.gzipEncoded;
	}
	
	/**
	 * Consumes the remaining entity and shuts the client down. Any exception is swallowed, so
	 * close can be called after a failed fetch.
	 */
	public void close()
	{
		try {
			if(responseEntity != null) {
				responseEntity.consumeContent();
				
				responseEntity = null;
			}
			if(httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}

			System.gc();
		} catch(Exception e) {
		}
	}

}
