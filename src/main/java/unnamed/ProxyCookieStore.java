/*
 * Keeps a process-wide cookie table keyed by "domain;path" for requests that may go through a
 * proxy. storeCookies parses a cookie string with its attributes into the table, and
 * buildCookieHeader reads it back into a request cookie string. Both first call extractUrl to
 * recover the real target URL and strip its query parts. They then use getHost2 and getPath2 to
 * build keys with a leading dot on the domain and a trailing slash on the path. Each value holds
 * newline-separated lines of the form name=value;expires=X;F, with F being 0 or 1. saveCookies and
 * loadCookies mirror the whole table to proxycookies.txt in the cache directory, and clearCookies
 * empties both.
 */
package unnamed;

import com.alnora.gobrowser.webpage.UserInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

public class ProxyCookieStore
{
    //key为"域名;路径"，value为该域名路径下的多行cookie
	private static Hashtable cookieStore = new Hashtable();
	
	/**
	 * Set true whenever storeCookies changes the table, and reset to false only after
	 * saveCookiesToFile has written the table out.
	 */
	private static boolean cookiesDirty = false;
	
	private static boolean cookiesCleared = false;

	public ProxyCookieStore()
	{
	}

	//按域名和路径逐级查找已存的cookie，拼成请求用的cookie串
	public static String buildCookieHeader(HttpRequest taskRequest)
	{
		StringBuffer headerBuffer = new StringBuffer();
		// One-element arrays act as out-parameters filled in by extractUrl.
		boolean[] isPost = new boolean[1];
		// Becomes 1 when any stored line picked up by filterCookies carries flag 1.
		int cacheflag = 0;
		String[] url = new String[1];
		boolean[] isProxy = new boolean[1];

		extractUrl(taskRequest, url, isPost, isProxy);

		String tempHost = getHost2(url[0]);
		// An unparsable URL, or one with no host, returns null; when no cookie matches, the result
		// is an empty string instead.
		if (tempHost == null) {
			return null;
		}
		String path = getPath2(url[0]);
		
		String tempPath = null;
		int pathLenth = 0;
		
		// Keys are stored with a leading dot, so the lookup host needs one too.
		if (!tempHost.startsWith("."))
			tempHost = (new StringBuilder(".")).append(tempHost).toString();
		if (path == null)
			tempPath = "/";
		else{
			//获得当前Path中最后"/"的位置
			pathLenth = path.lastIndexOf("/");
			// A path with no slash maps to "/"; otherwise it is cut after the last slash, e.g.
			// /x/y/z.html gives /x/y/.
			if (pathLenth < 0)
				tempPath = "/";
			else
				//截取0~"/"最后位置的值
				tempPath = path.substring(0, pathLenth+1);
		}
		
		// Holds the lower-cased names already emitted. It is shared across every host and path
		// level, so the most specific match for a name wins and later ones are skipped.
		Vector uriList2 = new Vector();
		
		String tempPath2 = null;
		// Walks host suffixes from most to least specific while at least two labels remain. For
		// example .a.b.com is followed by .b.com, and the walk stops at .com, so a bare last label
		// is never looked up.
		do{
			if(tempHost.indexOf('.')!=0)
				break;
			if(tempHost.substring(1).indexOf('.')<=0)
				break;
			tempPath2 = tempPath;
			// Walks the path upward: /x/y/ looks up /x/y/, then /x/, then /. The root goes through
			// the else branch, which ends this inner loop.
			do{
				//得到"/"最后出现的位置
				pathLenth = tempPath2.lastIndexOf('/');
				if((pathLenth<0)||((pathLenth>0)&&!tempPath2.endsWith("/")))
					break;
				if(pathLenth>0){
					//截取0~"/"最后出现位置整个字符串
					String pathLenth1 = tempPath2.substring(0, pathLenth);
					int k1 = pathLenth1.lastIndexOf('/');
					if(k1<0)
						break;
					String cookieKey = (new StringBuilder(String.valueOf(tempHost))).append(";").append(tempPath2).toString();
					Object storedCookies;
					synchronized (cookieStore) {
						storedCookies = cookieStore.get(cookieKey);
					}
					if(storedCookies != null)
					{
						String[] quoteAndCacheFlag= new String[1];
						// isProxy decides whether filterCookies adds expires, domain and path
						// attributes to each cookie.
						boolean cacheflag1 = ProxyCookieStore.filterCookies(storedCookies.toString(), quoteAndCacheFlag, 
                                                 isProxy[0], 
                                                 tempHost.trim(), tempPath2.trim(), uriList2);
						if(cacheflag1)
							cacheflag = 1;
						if((quoteAndCacheFlag[0] != null) && (quoteAndCacheFlag[0].length() > 0))
							headerBuffer.append(quoteAndCacheFlag[0]);

					}
					//去掉最后一级路径
					tempPath2 = tempPath2.substring(0, k1+1);
					
			    }else{
			    	// The root path key is always the last path tried for each host level.
			    	String cookieKey = (new StringBuilder(String.valueOf(tempHost))).append(";/").toString();
			    	String[] cacheFlagAndCookiesString= new String[1];
			    	Object storedCookies;
			    	synchronized (cookieStore) {
			    		storedCookies = cookieStore.get(cookieKey);
			    	}
			    	if(storedCookies != null)
			    	{
			    		boolean cacheflag1 = ProxyCookieStore.filterCookies(storedCookies.toString(), cacheFlagAndCookiesString, 
								 isProxy[0], 
								 tempHost.trim(), tempPath2.trim(), uriList2);
			    		
			    		if(cacheflag1)
							cacheflag = 1;
			    		
			    		if((cacheFlagAndCookiesString[0] != null) && (cacheFlagAndCookiesString[0].length() > 0))
							headerBuffer.append(cacheFlagAndCookiesString[0]);	
			    	}
			    	//根路径处理完就结束
			    	break;
			    }	
			}while(true);
			//去掉最前面一级域名，继续查找上级域名
			tempHost = tempHost.substring(tempHost.substring(1).indexOf('.')+1);
		}while(true);

		
		// Proxied requests with any cookie get a marker prefix. cookieEquals2 is used when the
		// request is not a POST and no matched line had flag 1; cookieEquals is used otherwise.
		if((isProxy[0])&&(headerBuffer.length()>0)){
			if((!isPost[0])&&(cacheflag==0)){
				 headerBuffer.insert(0, cookieEquals2);
			}else{
				 headerBuffer.insert(0, cookieEquals);
			}
		 }
		
		String result;
		if (headerBuffer.length() == 0)
			result = "";
		else
			result = headerBuffer.toString();
		
		return result;
	}
	
	public static void saveCookies()
	{
	  saveCookiesToFile();
	}

	public static void loadCookies()
	{
		loadCookiesFromFile();
	}

	/**
	 * Empties the in-memory table under its lock and deletes the saved file, so a later
	 * loadCookies finds nothing.
	 */
	public static void clearCookies() {
		cookiesCleared = true;
		synchronized (cookieStore) {
			cookieStore.clear();
		}
		File cookiesPath = new File(UserInfo.cacheDir, "proxycookies.txt");
		if (cookiesPath.exists()) {
			cookiesPath.delete();
		}
	}

	//解析cookie串，按"域名;路径"存入cookieStore，每条cookie一行
	public static void storeCookies(HttpRequest taskRequest, String cookieString) {
		boolean[] isPost = new boolean[1];
		String[] url = new String[1];
		
		// Only the URL and the POST state are needed here; the proxy flag goes into a throwaway
		// array.
		extractUrl(taskRequest, url, isPost, new boolean[1]);
      
        String maxAge = null;
        StringBuffer sbCookie = new StringBuffer();
        //Cookie的字符数组
        char[] charCookie = cookieString.toCharArray();
        String domain = null;
        String expires = null;
        String name = null;
        //Cookie值
        String valueCookie = null;
        String path = null;

		// Splits on ';' and closes the final segment at the last character, so "a=1; path=/p"
		// yields "a=1" and " path=/p".
		for (int k = 0; k < charCookie.length; k++) {
			//遇到分号或结尾得到一段
			String segment;
			if (charCookie[k] == ';') {
				segment = sbCookie.toString();
				sbCookie.setLength(0);
			} else if (k == charCookie.length - 1) {
				sbCookie.append(charCookie[k]);
				segment = sbCookie.toString();
				sbCookie.setLength(0);
			}else{
				sbCookie.append(charCookie[k]);
				continue;
			}

			int eqIndex = segment.indexOf('=');
			// Segments without '=', or starting with '=', are skipped, so bare flags such as
			// secure are ignored.
			if ((eqIndex <= 0)||(eqIndex > segment.length() - 1)) {
				continue;
			}
			String attrName = segment.substring(0, eqIndex).trim();
			String attrValue;
			if (segment.length() <= eqIndex + 1)
				attrValue = "";
			else
			    attrValue = segment.substring(eqIndex + 1).trim();

			// Attribute names are matched case-insensitively after trimming. A repeated attribute
			// overwrites the earlier one.
			if (attrName.equalsIgnoreCase("domain"))
				domain = attrValue;
			else if (attrName.equalsIgnoreCase("path"))
				path = attrValue;
			else if (attrName.equalsIgnoreCase("expires"))
				expires = attrValue;
			else if (attrName.equalsIgnoreCase("max-age")){
				maxAge = attrValue;
			}
			//第一个其他属性为cookie本身
			else if (name == null){
				valueCookie = attrValue;
				name = attrName;
			}

		}
       
		// Nothing is stored when no name=value pair other than the known attributes was found.
		if (name != null){
			// Without a domain attribute, the cookie is bound to the request host. With one, the
			// request host must equal it or be a subdomain of it, otherwise the cookie is dropped.
			if (domain == null){
				domain = getHost2(url[0]);
				if (domain == null)
					return;
			} else if (!domainMatches(getHost2(url[0]), domain)) {
				return;
			}
			
			if(path == null){
				String tempUrl = getPath2(url[0]);
				int slashIndex = tempUrl.lastIndexOf('/');
				if (slashIndex == -1)
					path = "/";
				else
					path = tempUrl.substring(0, slashIndex+1);
			}
			
			// Keys always end with '/', e.g. /x becomes /x/. The upward path walk in
			// buildCookieHeader relies on that.
			if (!path.endsWith("/"))
				path = (new StringBuilder(String.valueOf(path))).append("/").toString();
			
			if (expires == null){
				//Cookie中没有expires数据
				if(maxAge==null)
				{
					// This fixed string marks a cookie that has no expiry, and filterCookies
					// leaves the expires attribute out for it.
					expires = "Sat,1-Jan-00 00:00:00 GMT";
				}
				else 
				{
					//由Max-Age计算过期时间
					Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
					
					Date gmtDate = calendar.getTime();
					
					// Max-Age is in seconds, so it is multiplied by 1000 for milliseconds. A
					// non-numeric value throws NumberFormatException out of storeCookies.
					gmtDate.setTime(gmtDate.getTime() + Long.parseLong(maxAge) * 1000L);
					
					calendar.setTime(gmtDate);
					String[] dayNames = { "Sun", "Mon", "Tue", "Wed", "Thu",
							"Fri", "Sat" };
					
					String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May",
							"Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

					int curDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

					int curTime_mDays = calendar.get(Calendar.DATE);

					int curMonth = calendar.get(Calendar.MONTH);

					int curYear = calendar.get(Calendar.YEAR);

					int sHour = calendar.get(Calendar.HOUR_OF_DAY);

					int sMinute = calendar.get(Calendar.MINUTE);
					int second = calendar.get(Calendar.SECOND);
					
					String curr_HttpyerDate = Integer.toString(curYear);
					
					// DAY_OF_WEEK runs from 1 for Sunday, hence the -1. The year keeps only its
					// last two digits, and numbers are not zero-padded, so a time prints like
					// 9:5:3.
					expires = (dayNames[curDayOfWeek - 1] + ", " + curTime_mDays
							+ "-" + monthNames[curMonth] + "-"
							+ curr_HttpyerDate.substring(2) + " " + sHour + ":"
							+ sMinute + ":" + second + " " + "GMT");
				}
			}
			else{
				// An expires value without "GMT" is replaced by the no-expiry marker.
				if (!expires.contains("GMT")) {
				expires = "Sat,1-Jan-00 00:00:00 GMT";
			    }
			}
   	
			if(!domain.startsWith(".")){
				domain = (new StringBuilder(".")).append(domain).toString();
			}
			
			String tempDomainPath = (new StringBuilder(String.valueOf(domain))).append(";").append(
					path).toString();
			
			Object storedCookies;
			synchronized (cookieStore) {
				storedCookies = cookieStore.get(tempDomainPath);
			}
			
			// The first cookie for a key becomes a single line with flag 1 for POST requests and 0
			// otherwise.
			if (storedCookies == null)
			{
				synchronized (cookieStore) {
			    	cookieStore.put(tempDomainPath, (new StringBuilder(String.valueOf(name))).append("=").append(valueCookie).append(";expires=").append(expires).append(isPost[0] ? ";1" : ";0").toString());
                    cookiesDirty = true;
				}

			}
			else {
				// Rebuilds the value line by line. Lines that fail the name=value;expires=X;F
				// shape are dropped, a line with the same name (ignoring case) is replaced, and
				// the others are copied with a newline.
				StringBuffer cookieBuffer = new StringBuffer();
				byte stage = 0;
				StringBuffer lineBuffer = new StringBuffer();
				
				//遍历之前同一个Domain\Path下的cookie
				char[] chars2 = storedCookies.toString().toCharArray();
				boolean cacheflag2=false;
				
				for (int pos = 0; pos < chars2.length; pos++) {
					String line;
					if (chars2[pos] == '\n') {
						line = lineBuffer.toString();
						lineBuffer.setLength(0);
					} else if (pos == chars2.length - 1) {
						lineBuffer.append(chars2[pos]);
						line = lineBuffer.toString();
						lineBuffer.setLength(0);
					}else{
						lineBuffer.append(chars2[pos]);
						continue;
					}
					
					line.trim();
					int semicolonIndex = line.indexOf(';');
					if ((semicolonIndex >= 0) && (semicolonIndex != line.length() - 1)) {
						String namePart = line.substring(0, semicolonIndex);
						String attrPart = line.substring(semicolonIndex + 1);
						int nameEqIndex = namePart.indexOf('=');
						int attrEqIndex = attrPart.indexOf('=');
							
						// The first ';' after the name part must be second to last, so the final
						// character is the flag.
						if ((nameEqIndex >= 0) && (attrEqIndex >= 0) && attrPart.contains("expires")
								&& attrPart.indexOf(";") == attrPart.length() - 2)
						{
						    //获得之前cookie的缓存状态
						    if (!cacheflag2) {
						       cacheflag2 = attrPart.substring(attrPart.length() - 1).equalsIgnoreCase("1");
						    }

						    String storedName = namePart.substring(0, nameEqIndex);
						    //同名cookie用新值替换
						    if (storedName.equalsIgnoreCase(name)) {
							    cookieBuffer.append((new StringBuilder(String.valueOf(name))).append('=').append(valueCookie).append(";expires=").append(expires).append(((!isPost[0] && !cacheflag2) ? ";0" : ";1")).append("\n").toString());
						        stage = 1;
						    }
						    else{
							   cookieBuffer.append((new StringBuilder(String.valueOf(namePart))).append(';').append(attrPart).append("\n").toString());
						    }
						}
					}
				}
				
				// Writes the rebuilt lines when a same-name line was replaced; otherwise the new
				// cookie is appended after them.
				synchronized (cookieStore) {
				  if (stage != 0) {
				    cookieStore.put(tempDomainPath, cookieBuffer.toString());
				  }else{
				    //没有同名cookie，追加一条
			        cookieStore.put(tempDomainPath,
			    		  ((new StringBuilder(String.valueOf(cookieBuffer.toString()))).append(name).append("=").append(valueCookie).append(";expires=")
			    					  .append(expires).append((!isPost[0] && !cacheflag2) ? ";0" : ";1").append("\n").toString()));
				  }
				  cookiesDirty = true;
				}

			}
		}
	}

	//取出请求对应的真实url（经代理转换的要还原），并去掉参数部分
	public static void extractUrl(HttpRequest taskRequest, String[] url, boolean[] isPost, boolean[] isProxy) {
		isPost[0] = false;
		url[0] = taskRequest.url;
		isProxy[0] = taskRequest.url.indexOf(UserInfo.zglHost) == "http://".length()
				|| taskRequest.url.indexOf("imagepack.cgi") != -1
				|| taskRequest.url.toLowerCase().indexOf("jsevent.cgi") >= 0;
		if (isProxy[0]) {
			int convertIndex = url[0].indexOf("convert.cgi?url=http");
			if (convertIndex > 0) {
				if (url[0].indexOf("convert.cgi?url=https") > 0) {
					url[0] = "http://" + url[0].substring(convertIndex + 30);
				} else {
					url[0] = "http://" + url[0].substring(convertIndex + 29);
				}
			} else if ((url[0].indexOf("submit.cgi") > 0 || url[0]
					.indexOf("jsevent.cgi") > 0)
					&& taskRequest.method.equalsIgnoreCase("POST")
					&& taskRequest.contentType.length() > 0) {
				// For POSTs to submit.cgi or jsevent.cgi with a non-empty contentType, that field
				// is taken as the target URL, and the request is marked POST for the cookie flags.
				isPost[0] = true;
				url[0] = taskRequest.contentType;
			}
			// Only proxied URLs are URL-decoded.
			url[0] = WebTextUtils.urlDecode(url[0]);
		}
		int cutIndex = url[0].indexOf('?');
		if (cutIndex > 0) {
			url[0] = url[0].substring(0, cutIndex);
		}
		cutIndex = url[0].indexOf('&');
		if (cutIndex > 0) {
			url[0] = url[0].substring(0, cutIndex);
		}
		cutIndex = url[0].indexOf('#');
		if (cutIndex > 0) {
			url[0] = url[0].substring(0, cutIndex);
		}
	}
	
	//从同一域名路径下存的多行cookie中取出还未出现过的名字，拼成cookie串；返回是否有缓存标记为1的cookie
	private static boolean filterCookies(String storedCookies, String[] out, boolean withAttributes,
									String domain, String path, Vector cookieNames){
		boolean cacheflag = false;
		// Null or empty input returns false and leaves out[0] unassigned.
		if ((storedCookies == null) || (storedCookies.length() == 0)){
			return false;
		}
		
		StringBuffer subStringBuffer = new StringBuffer();
		StringBuffer lineBuffer = new StringBuffer();
		char[] arrayOfChar = storedCookies.toCharArray();
		
		//将可能拥有的多条Cookie拆分
        for (int i = 0; i < arrayOfChar.length; i++)
		{
			String enterStr= null;
			if (arrayOfChar[i] == '\n')
			{
				enterStr = lineBuffer.toString();
				lineBuffer.setLength(0);
			} else if (i == arrayOfChar.length - 1)
			{
				lineBuffer.append(arrayOfChar[i]);
				enterStr= lineBuffer.toString();
				lineBuffer.setLength(0);
			} else{
				lineBuffer.append(arrayOfChar[i]);
				continue;
			}			
			
			enterStr.trim();
			//每行格式为 name=value;expires=xxx;标记
			int sepIndex =enterStr.indexOf(';');
			if ((sepIndex < 0) || (sepIndex == enterStr.length() - 1))
				continue;
			String cookieName = enterStr.substring(0, sepIndex);
			String str_com = enterStr.substring(sepIndex + 1);

			sepIndex = cookieName.indexOf('=');
 			int attrEqIndex = str_com.indexOf('=');
			
			// Uses the same line shape check as storeCookies: name=value, then expires=X, then ';'
			// and a one-character flag.
			if ((sepIndex < 0) || (attrEqIndex < 0) || (!str_com.contains("expires"))
					|| (str_com.indexOf(";") != str_com.length() - 2))
				continue;
			String cookieN = cookieName.substring(0, sepIndex).trim();
			//同名cookie只取第一个
			if (cookieNames.indexOf(cookieN.toLowerCase()) != -1) 
				continue;
			// The name is recorded before the flag check, so a skipped duplicate can never set
			// cacheflag.
			cookieNames.addElement(cookieN.toLowerCase());
			String expiresTime = str_com.substring(attrEqIndex + 1);

			// Drops the trailing ";F"; e.g. the value part "X;1" gives "X".
			expiresTime = expiresTime.substring(0, expiresTime.length() - 2);
			
			if (str_com.substring(str_com.length() - 1).equalsIgnoreCase("1"))
			{
				cacheflag = true;
			}
			
			// The plain form appends "name=value;" for each cookie. The attribute form adds
			// expires=X; unless X is the no-expiry marker, then domain= and path=, ending with
			// --cookie-- as a separator.
			if (!withAttributes){
				subStringBuffer.append(cookieName);
				subStringBuffer.append(";");
			}else{
				subStringBuffer.append(cookieName);
				subStringBuffer.append(';');
				if(!expiresTime.equalsIgnoreCase("Sat,1-Jan-00 00:00:00 GMT")){
					subStringBuffer
					.append(str_com.substring(0, str_com.length() - 2));
					subStringBuffer.append(';');
				}
				subStringBuffer.append((new StringBuilder("domain=")).append(domain).append(";").toString());
				subStringBuffer.append((new StringBuilder("path=")).append(
						path).append("--cookie--").toString());
			}
		}
        
        String subCookieString2;
        if (subStringBuffer.length() == 0)
        	subCookieString2 = "";
        else {
            subCookieString2 = subStringBuffer.toString();
        }
        // out[0] gets an empty string when no line passed.
        out[0] = subCookieString2;
        return cacheflag;
	}
	
	private static void saveCookiesToFile() {
		try {

			// The file holds an int count, then count key/value pairs written with writeUTF, then
			// the string "end", which loadCookiesFromFile never reads.
			File file = new File(UserInfo.cacheDir, "proxycookies.txt");
			FileOutputStream fout = new FileOutputStream(file);
			DataOutputStream dout = new DataOutputStream(fout);

			synchronized (cookieStore) {
				Enumeration keyEnum = cookieStore.keys();
				int length = cookieStore.size();
				dout.writeInt(length);
				while (keyEnum.hasMoreElements()) {
					String keyName = keyEnum.nextElement().toString();
					String valueString = cookieStore.get(keyName).toString();
					dout.writeUTF(keyName);
					dout.writeUTF(valueString);

				}
                
				dout.writeUTF("end");
				dout.flush();
				dout.close();
				cookiesDirty = false;
			}

		} catch (Exception e) {
            // On any failure the trace is printed and cookiesDirty keeps its old value.
            e.printStackTrace();
			return;
		}

	}
	

	private static void loadCookiesFromFile() {
		try {
			// The table is emptied before reading. A missing file leaves no cookies, and a read
			// failure keeps only the pairs read before it.
			cookieStore.clear();
			File file = new File(UserInfo.cacheDir, "proxycookies.txt");
			if (file.exists()) {
				FileInputStream fin = new FileInputStream(file);
				DataInputStream din = new DataInputStream(fin);
				if (din != null) {
					int length = din.readInt();
					String key;
					String value;
					for (int i = 0; i < length; i++) {
						key = din.readUTF();
						value = din.readUTF();
						cookieStore.put(key, value);
		
					}
					din.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	//请求的主机必须等于cookie的域名或是其子域名
	private static boolean domainMatches(String host, String domain) {
		// Example: host a.b.com matches domain .b.com, but xb.com does not, because a suffix match
		// needs a dot before it. A domain of "." becomes empty and fails.
		if (host == null || domain == null) {
			return false;
		}
		String h = host.toLowerCase();
		String d = domain.toLowerCase();
		if (d.startsWith(".")) {
			d = d.substring(1);
		}
		if (d.length() == 0) {
			return false;
		}
		return h.equals(d) || h.endsWith("." + d);
	}

	private final static String cookieEquals="cacheflag=0--cookie--";
	private final static String cookieEquals2="cacheflag=1--cookie--";

	/**
	 * Returns null on URISyntaxException, and also when the URI has no host part.
	 */
	public static String getHost2(String url) {
		URI test;
		String result = null;
		try {
			test = new URI(url);
			result = test.getHost();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns / on a syntax error or a null path. An empty path is returned as is, and callers
	 * treat a path with no slash as /.
	 */
	public static String getPath2(String url) {
		URI test;
		String result = "/";
		try {
			test = new URI(url);
			result = test.getPath();
			if(result==null)
			{
				result="/";
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Falls back to 80 when no port is given or parsing fails, whatever the scheme.
	 */
	public static int getPort2(String url) {
		URI test;
		int result = 80;
		try {
			test = new URI(url);
			result = test.getPort();
			if (result == -1)
				result = 80;

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return result;
	}
	
}
