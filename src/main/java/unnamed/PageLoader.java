/*
 * Each loader is built by one of three constructors: a plain page request, a form submit or a
 * script event. The constructor sets requestType and composes requestParams, a query string filled
 * from UserInfo, UpdateSettings and Display settings. start() then reads the page from a cache
 * file or fetches it through an HttpFetcher. It reads a leading 32-bit status, passes data or a
 * message to the PageLoadListener, and finally closes the stream and connection. The static
 * protocolMode keeps the protocol in its low nibble and the proxy mode in its high nibble, and is
 * read by the ua and protocol helpers.
 */
package unnamed;

import com.alnora.gobrowser.webpage.Display;
import com.alnora.gobrowser.webpage.UserInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

/**
 * Builds a request to the proxy CGI (convert, submit or jsevent) for a page,
 * optionally reads the page from the local cache, and hands the response to a listener.
 */
public class PageLoader implements ErrorListener
{
    public static final int PROTO_NONE = 0;
    public static final int PROTO_MASK = 0x0F;
    public static final int PROTO_WWW = 1;
    public static final int PROTO_WAP = 2;

    // high nibble of the protocol mode selects the "&ua=" value
    public static final int PROXY_MODE_DEFAULT = 0x00;
    /**
     * Combined with a protocol code, 0x12 means WAP with the mobile proxy mode.
     */
    public static final int PROXY_MODE_MOBILE = 0x10;

    /**
     * In start(), GET goes to convert.cgi, POST to submit.cgi and IMAGE to jsevent.cgi.
     */
    private static final int REQUEST_GET = 0;
    private static final int REQUEST_POST = 1;
    private static final int REQUEST_IMAGE = 2;

    /**
     * The first two constructors replace PROTO_NONE before storing it, and the third always stores
     * PROTO_WWW.
     */
    private int urlType;
    /**
     * Page address as returned by getUrl. For the submit and script constructors it also has the
     * raw post data appended.
     */
    private String url;
    /**
     * Query or body sent to the proxy. For GET it begins with the bare encoded URL, and start()
     * prefixes "url=".
     */
    private String requestParams;
    private String referer;

    private PageLoadListener listener = null;
    /**
     * Set by cancel(). start() checks it before each listener callback.
     */
    private boolean cancelled = false;
    /**
     * Supplies the cache-file key and the content buffer that the fetch copies the response into.
     */
    private PageRequest page = null;
    private HttpFetcher connection = null;
    private InputStream stream = null;

    /**
     * Set only from response headers on the network path. The cache path reads its flag into a
     * local of the same name, so this stays false for cached pages.
     */
    private boolean gzipped = false;
    private boolean fromCache;
    /**
     * Only the first and third constructors set it, so submit loaders always go to the network.
     */
    public boolean useCache;
    /**
     * Shared by all loaders. Each setProtocol call and the third constructor overwrite it.
     */
    private static int protocolMode;

    /**
     * Filled only when the proxy answers with status 2002.
     */
    private String errorMessage = null;

    /**
     * convertUrl and versionParam are shared by all loaders. The constructors rewrite convertUrl,
     * so start() uses the value left by the most recent constructor. submitUrl is kept per loader.
     */
    private static String convertUrl = null;
    /**
     * Per-loader submit endpoint, which the second constructor may point at another server.
     */
    private String submitUrl = null;
    private static String versionParam = "&v=160";
    private String jsEventUrl = null;

    /**
     * One of the REQUEST_ codes, and selects the endpoint and HTTP method in start().
     */
    private int requestType;

    public PageLoader(String url,
                      String referer,
                      int urlType,
                      PageLoadListener listener,
                      PageRequest page,
                      boolean useCache) {
        super();

        if ( urlType == PROTO_NONE ) {
            if ( url.startsWith("http://wap.") ) {
                urlType = PROTO_WAP;
            } else {
                urlType = PROTO_WWW;
            }
        }

        this.urlType = urlType;
        // Must run before the parameters are built, because buildUaParam below reads the static
        // protocolMode it sets.
        setProtocol(urlType, url);

        // Rewritten on every construction with the current proxy host, so a host change takes
        // effect for later loaders.
        convertUrl = "http://" + UserInfo.proxyHost + "/cgi-bin/convert.cgi?";
        submitUrl = "http://" + UserInfo.proxyHost + "/cgi-bin/submit.cgi?";
        jsEventUrl = "http://" + UserInfo.proxyHost + "/cgi-bin/jsevent.cgi?";

        this.requestType = REQUEST_GET;
        this.url = url;
        this.referer = referer;
        try {
            // Java always supports utf-8, so the catch is not reached in practice.
            requestParams = URLEncoder.encode(url,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        requestParams += "&protocal=" + (this.urlType == PROTO_WWW?"www":"wap");
        // The uid is profileId, or timeoutMillis when profileId is -1.
        requestParams += "&uid="+ (UpdateSettings.profileId ==-1?UpdateSettings.timeoutMillis:UpdateSettings.profileId);
        // Image quality only when acceleration is on. Original quality gives x on 240-pixel-wide
        // screens and b otherwise, compressed gives b or n, and any other setting gives n or l.
        // For example, compressed on a 240-wide display yields "&q=b&xmode=turbo".
        if(UserInfo.webAccel) {
            if(UserInfo.isImgQualityOriginal()) {
                if(Display.width == 240) {
                    requestParams += "&q=x";
                }else {
                    requestParams += "&q=b";
                }
            } else if(UserInfo.isImgQualityCompressed()) {
                if(Display.width == 240) {
                    requestParams += "&q=b";
                }else {
                    requestParams += "&q=n";
                }
            } else {
                if(Display.width == 240) {
                    requestParams += "&q=n";
                }else {
                    requestParams += "&q=l";
                }
            }
            requestParams += "&xmode=turbo";
        }
        requestParams += "&bn="+UpdateSettings.screenWidth;

        requestParams += versionParam;
        // The ua value comes from the high nibble of the shared protocolMode set just above.
        requestParams +=  buildUaParam(protocolMode, url);
        requestParams += UserInfo.bbsEnabled?"&dz=e":"&dz=d";
        requestParams += getVersionParams(url);

        this.listener = listener;
        this.page = page;
        this.useCache = useCache;
    }

    public PageLoader(String serverUrl, String url, String charset, String method, String postData,
            String referer, int urlType, PageLoadListener listener, PageRequest page) 
    {
        super();

        if(urlType == PROTO_NONE) {
            if ( url.startsWith("http://wap.") ) {
                urlType = PROTO_WAP;
            } else {
                urlType = PROTO_WWW;
            }
        }
        this.urlType = urlType;
        setProtocol(urlType, url);
        
        this.convertUrl = "http://" + UserInfo.proxyHost + "/cgi-bin/convert.cgi?";
        this.submitUrl = "http://" + UserInfo.proxyHost + "/cgi-bin/submit.cgi?";
        this.jsEventUrl = "http://" + UserInfo.proxyHost + "/cgi-bin/jsevent.cgi?";
        if(serverUrl.length() > 0) {
            StringBuffer t = new StringBuffer();
            if(!serverUrl.startsWith("http"))
                t.append("http://");
            t.append(serverUrl);
            t.append("/cgi-bin/submit.cgi?");
            this.submitUrl = t.toString();
        } else {
            this.submitUrl = "http://" + UserInfo.proxyHost + "/cgi-bin/submit.cgi?";
        }

        this.requestType = REQUEST_POST;
        String encodePosData = null;
        try {
            requestParams = "url="+URLEncoder.encode(url, "utf-8");
            requestParams += "&charset=noencoding";
            requestParams += "&method="+method;
            // The post data is URL-encoded as a whole into the postdata field, and the charset
            // argument is not sent.
            encodePosData =URLEncoder.encode(postData, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        requestParams += "&postdata="+encodePosData;
        requestParams += "&protocal=" + (this.urlType == PROTO_WWW?"www":"wap");
        requestParams += "&uid="+ (UpdateSettings.profileId ==-1? UpdateSettings.timeoutMillis:UpdateSettings.profileId);
        // Same quality table as the first constructor.
        if(UserInfo.webAccel) {
            if(UserInfo.isImgQualityOriginal()) {
                if(Display.width == 240) {
                    requestParams += "&q=x";
                }else {
                    requestParams += "&q=b";
                }
            } else if(UserInfo.isImgQualityCompressed()) {
                if(Display.width == 240) {
                    requestParams += "&q=b";
                }else {
                    requestParams += "&q=n";
                }
            } else {
                if(Display.width == 240) {
                    requestParams += "&q=n";
                }else {
                    requestParams += "&q=l";
                }
            }
            requestParams+="&xmode=turbo";
        } 
        requestParams += "&bn="+UpdateSettings.screenWidth;
        requestParams += versionParam;
        requestParams +=  buildUaParam(protocolMode, url);
        requestParams += UserInfo.bbsEnabled?"&dz=e":"&dz=d";
        requestParams += getVersionParams(this.url);
        url = url + (url.indexOf("?") >= 0?"&":"?") + postData;
        this.url = url;
        this.referer = referer;     

        this.listener = listener;
        this.page = page;
    }

    /**
     * url, method, postData and jsData must not be null, since each is encoded or compared below.
     * The protocol is fixed to WWW, and writing 1 to the static protocolMode clears any proxy-mode
     * bits left by other loaders.
     */
    public PageLoader (String serverUrl, String url, String charset, String method, String postData, String jsData,
            PageLoadListener listener, PageRequest page, boolean replace, String referer) throws UnsupportedEncodingException {
        int protocol = PROTO_WWW;
        int proxyMode = PROTO_WWW;
        String encodeUrl = null;
        String encodePosData = null;
        String encodeJsData = null;

        this.urlType = protocol;
        this.protocolMode = proxyMode;

        // Unlike the other constructors, the shared convertUrl is only filled when no loader has
        // set it yet.
        if( convertUrl == null ) {
            convertUrl = "http://" + UserInfo.proxyHost + "/cgi-bin/convert.cgi?";
        }
        if(submitUrl == null ) {
            submitUrl = "http://" + UserInfo.proxyHost + "/cgi-bin/submit.cgi?";
        }
        if(serverUrl.length() > 0) {
            StringBuffer t = new StringBuffer();
            if(!serverUrl.startsWith("http"))
                t.append("http://");
            t.append(serverUrl);
            t.append("/cgi-bin/jsevent.cgi?");
            this.jsEventUrl = t.toString();
        } else {
            this.jsEventUrl = "http://" + UserInfo.proxyHost + "/cgi-bin/jsevent.cgi?";
        }
        // The two branches build the same fields. They differ in how ua is written and how the
        // post data is joined to the page URL.
        if( !method.equalsIgnoreCase("get") ) {
            encodeUrl = URLEncoder.encode(url, "utf-8");
            encodePosData = URLEncoder.encode(postData, "utf-8");
            encodeJsData =URLEncoder.encode(jsData, "utf-8");

            StringBuffer params = new StringBuffer();
            params.append("url=");
            params.append(encodeUrl);
            params.append("&charset=");
            params.append("utf-8");
            params.append("&method=");
            params.append(method);
            params.append("&jsdata=");
            params.append(encodeJsData);
            params.append("&postdata=");
            // Empty post data is sent as two literal double-quote characters rather than an empty
            // value.
            if( null != encodePosData && encodePosData.length() > 0 )
                params.append(encodePosData);
            else
                params.append("\"\"");

            params.append("&protocal=");
            params.append(protocol == PageLoader.PROTO_WWW ? "www" : "wap");
            params.append("&uid=");
            params.append(UpdateSettings.profileId ==-1 ? UpdateSettings.timeoutMillis : UpdateSettings.profileId );
            // Same quality table as the other constructors.
            if(UserInfo.webAccel) {
                if(UserInfo.isImgQualityOriginal()) {
                    if(Display.width == 240) {
                        params.append("&q=x");
                    }else {
                        params.append("&q=b");
                    }
                } else if(UserInfo.isImgQualityCompressed()) {
                    if(Display.width == 240) {
                        params.append("&q=b");
                    }else {
                        params.append("&q=n");
                    }
                } else {
                    if(Display.width == 240) {
                        params.append("&q=n");
                    }else {
                        params.append("&q=l");
                    }
                }
                params.append("&xmode=turbo");
            }
            
            params.append("&bn="+UpdateSettings.screenWidth);
            params.append(versionParam);
            params.append("&ua=");
            // Written directly here: uaMode 0 gives 10, 1 and 2 give 2 and 3, and higher values
            // give 6. This equals buildUaParam's default case.
            params.append(UserInfo.uaMode == 0?10:(UserInfo.uaMode <= 2 ? UserInfo.uaMode + 1:6));
            if(UserInfo.bbsEnabled)
                params.append("&dz=e");
            else
                params.append("&dz=d");
            params.append(getVersionParams(this.url));
            this.requestParams = params.toString();

            this.url = url;
            int pos = url.indexOf('?');
            if( pos == -1 )
                this.url += "?";
            else if( pos != url.length() - 1 )
                this.url += "&";

            this.url += postData;
        } else {
            encodeUrl = URLEncoder.encode(url, "utf-8");
            encodePosData = URLEncoder.encode(postData, "utf-8");
            encodeJsData =URLEncoder.encode(jsData, "utf-8");

            StringBuffer params = new StringBuffer();
            params.append("url=");
            params.append(encodeUrl);
            params.append("&charset=");
            params.append("utf-8");
            params.append("&method=");
            params.append(method);
            params.append("&jsdata=");
            params.append(encodeJsData);
            params.append("&postdata=");
            if( null != encodePosData && encodePosData.length() > 0 )
                params.append(encodePosData);
            else
                params.append("\"\"");

            params.append("&protocal=");
            params.append(protocol == PageLoader.PROTO_WWW ? "www" : "wap");
            params.append("&uid=");
            params.append(UpdateSettings.profileId ==-1 ? UpdateSettings.timeoutMillis : UpdateSettings.profileId );
            if(UserInfo.webAccel) {
                if(UserInfo.isImgQualityOriginal()) {
                    if(Display.width == 240) {
                        params.append("&q=x");
                    }else {
                        params.append("&q=b");
                    }
                } else if(UserInfo.isImgQualityCompressed()) {
                    if(Display.width == 240) {
                        params.append("&q=b");
                    }else {
                        params.append("&q=n");
                    }
                } else {
                    if(Display.width == 240) {
                        params.append("&q=n");
                    }else {
                        params.append("&q=l");
                    }
                }
                params.append("&xmode=turbo");
            }
            
            params.append("&bn="+UpdateSettings.screenWidth);
            params.append(versionParam);
            // proxyMode here is 1, whose high nibble is the default mode, so this yields the same
            // ua value as the other branch.
            params.append( buildUaParam( proxyMode, url ) );
            if(UserInfo.bbsEnabled)
                params.append("&dz=e");
            else
                params.append("&dz=d");
            params.append(getVersionParams(this.url));
            this.requestParams = params.toString();
            // In this branch the post data is always joined with "&", whether or not the URL
            // already has a query.
            this.url = url + "&" + postData;
        }
        // Set for both branches, so every script-event loader posts to jsEventUrl in start().
        this.requestType = REQUEST_IMAGE;

        this.page = page;
        // The replace flag decides whether start() first tries the cache file.
        this.useCache = replace;
        this.referer = referer;
        this.listener = listener;
    }

    /**
     * Keeps the protocol part of a mode, so 0x12 gives 2.
     */
    private static int lowNibble(int proxyMode) {
        return proxyMode & PROTO_MASK;
    }

    public static String getVersionParams(String url) {
        StringBuffer params = new StringBuffer();
        if(UserInfo.uaMode == 0 && !containsNear(url,"www.youku.com")) {
            params.append("&d=");
            params.append(URLEncoder.encode(UserInfo.deviceModel));
            params.append("&vn=");
            params.append("2.0.0.10");
        } else {
            params.append("&vn=");
            params.append("2.0.0.10");
        }
        return params.toString();
    }

    /**
     * An explicit WWW or WAP type wins. Otherwise the low nibble of the shared protocolMode
     * decides, and anything but WWW, including NONE, becomes "wap".
     */
    public static void appendProtocol(StringBuffer params, int type) {
        params.append("&protocal=");
        if(PROTO_WWW == type)
            params.append("www");
        else if(PROTO_WAP == type)
            params.append("wap");
        else {
            switch(lowNibble(protocolMode)) {
            case PageLoader.PROTO_WWW:
                params.append("www");
                break;
            default:
                params.append("wap");   
            }
        }
    }
    /**
     * Known hosts force the mobile value 6. In the default mode uaMode 0 gives 1, 1 and 2 give 2
     * and 3, and above 2 gives 6. Any other high nibble leaves "&ua=" with no value.
     */
    public static void appendUa(StringBuffer params, int proxyMode, String url) {
        params.append("&ua=");
        int mode = highNibble(proxyMode);
        if ( isSpecialHost(url) )
            mode = PageLoader.PROXY_MODE_MOBILE;
        switch (mode) {
        case PageLoader.PROXY_MODE_DEFAULT:
            params.append( UserInfo.uaMode == 0 ? 1 : ( UserInfo.uaMode <= 2 ? UserInfo.uaMode + 1 : 6 ) );
            break;

        case PageLoader.PROXY_MODE_MOBILE:
            params.append( 6 );  
            break;

        default:
            break;
        }
    }

    // true when the pattern occurs within the first characters (scheme part) of the string
    private static boolean containsNear(String str,String orignStr) {
        if(str == null) return false;
        int pos = str.indexOf(orignStr);
        return pos >= 0 && pos <= 8;
    }

    /**
     * Keeps the proxy-mode part of a mode, so 0x12 gives 0x10.
     */
    private static int highNibble(int proxyMode) {
        return proxyMode & 0xF0;
    }

    /**
     * Like appendUa but returns the text, does no host check, and maps uaMode 0 to 10 instead of
     * 1. Mode 0x10 gives "&ua=6".
     */
    public static String buildUaParam(int proxyMode, String url) {
        StringBuffer params = new StringBuffer();
        params.append("&ua=");
        switch (highNibble(proxyMode)) {
        case PageLoader.PROXY_MODE_DEFAULT:
            params.append( UserInfo.uaMode == 0 ? 10 : ( UserInfo.uaMode <= 2 ? UserInfo.uaMode + 1 : 6 ) );
            break;

        case PageLoader.PROXY_MODE_MOBILE:
            params.append( 6 );  
            break;

        default:
            break;
        }
        return params.toString();
    }

    private static boolean isSpecialHost(String host) {
        return containsNear(host, "www.youku.com") ||                
        containsNear(host, "www.sohu.com") ||
        containsNear(host, "www.163.com");
    }

    public PageRequest getPage() {
        return page;
    }

    /**
     * Codes 1 to 5 each send a fixed user-facing message to the listener. Other codes, or no
     * listener, are ignored.
     */
    @Override
    public void onError(int errcode, int finalKey, int prevKey) {
        if ( listener != null ) {
            switch(errcode) {
            case 1:
                listener.onLoadMessage(this, "没有网络，请点检查网络连接。");
                break;
            case 2:
                listener.onLoadMessage(this, "网络连接超时，请点击刷新。");
                break;
            case 3:
                listener.onLoadMessage(this, "网络连接参数错误。");
                break;
            case 4:
                listener.onLoadMessage(this, "网络读写错误。");
                break;
            case 5:
                listener.onLoadMessage(this, "网络异常。");
                break;
            default:
                break;
            }
        }
    }

    public void setProtocol(int portocolType, String url) {
        int protocol = lowNibble(portocolType);
        if (protocol == PageLoader.PROTO_NONE ) {
            if ( url.indexOf("http://wap.") == 0 ) {
                protocolMode = PageLoader.PROTO_WAP;
            } else {
                protocolMode = PageLoader.PROTO_WWW;
            }
        } else {
            protocolMode = protocol;
        }

        protocolMode |= highNibble(portocolType);
    }

    /**
     * Blocks until the whole response has been handled, because the listener is called and the
     * stream closed before it returns.
     */
    public void start(EditStateListener owner) {
        
		try {
            // Needs page to be set. If page is null the exception is caught below, printed, and
            // the network path is used.
            if( useCache ) {
                // The key is the hashCode of url+timestamp, plus postData when it is set. Pages
                // with equal hashes share one file.
                int cacheKey = (page.url + page.timestamp).hashCode();
                if( null != page.postData) {
                    cacheKey = (page.url + page.timestamp + page.postData).hashCode();
                }
                // Cache files live in AppConfig.cacheDir and are named from the key, for example
                // "page_12345_cache".
                String filename = "page_" + cacheKey + "_cache";
                File cacheFile = new File(AppConfig.cacheDir, filename);
                if( cacheFile.exists() ) {
                    InputStream is = new FileInputStream(cacheFile);
                    if( null != is ) {
                        // first byte: gzip flag, second byte must be 0
                        int gzipped = is.read();
                        // read() gives -1 at end of file, so a file shorter than two bytes fails
                        // this check and falls back to the network.
                        if( 0 == is.read() ) {
                            if( gzipped != 0 ) {
                                this.stream = new GZIPInputStream(is);
                            } else
                                this.stream = is;

                            // The only place fromCache becomes true. Cached data skips the network
                            // and header handling.
                            this.fromCache = true;
                        } else {
                            is.close();
                            this.stream = null;
                        }
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            // The network is used whenever the cache produced no stream: cache disabled, file
            // missing, bad header, or an exception.
            if ( null == this.stream ) {
                this.connection = new HttpFetcher(owner);
                HttpHeader[] headers = null;
                // A Referer header is sent only when a referer was given.
                if (referer != null ) {
                    headers = new HttpHeader[1];
                    headers[0] = new HttpHeader("Referer", referer);
                }

                switch( requestType ) {
                case REQUEST_GET:
                {
                    // Produces "url=<encoded page>&protocal=...", appended to the convert
                    // endpoint.
                    String query = "url=" + requestParams;

                    if( null != page ) {
                        if( null == page.content ) {
                            // A buffer for the page cache is made only while the page has none
                            // yet; the response is copied into it as it is read, and cancel()
                            // drops it.
                            page.setCached(true);
                        }
                    }

                    // page.content is passed as the buffer that receives a copy of the response
                    // while it is read.
                    stream = connection.fetch(convertUrl+(query == null ? "" : query), "GET", headers, null, null, page != null ? page.content : null, this);
                    break;
                }
                case REQUEST_POST:
                {
                    if( null != page ) {
                        if( null == page.content ) {
                            page.setCached(true);
                        }
                    }
                    // Both POST cases send the prebuilt parameter string as the request body.
                    stream = connection.fetch(submitUrl, "POST", headers, null, requestParams.getBytes(), page != null ? page.content : null, this);
                    break;
                }
                case REQUEST_IMAGE:
                {
                    if( null != page ) {
                        if( null == page.content ) {
                            page.setCached(true);
                        }
                    }
                    stream = connection.fetch(jsEventUrl, "POST", headers, null, requestParams.getBytes(), page != null ? page.content : null, this);
                    break;
                }
                }
                // Falls back to the X_Enc header when Content-Encoding is absent. Only "gzip", in
                // any case, sets the flag. The stream is not unwrapped here, so listeners check
                // isGzipped.
                String contentEncoding = connection != null ? connection.getHeader("Content-Encoding") : null;
                if (contentEncoding == null) 
                    contentEncoding = connection != null ? connection.getHeader("X_Enc") : null;
                if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                    gzipped = true;
                }
            }
            if ( stream != null ) {
                DataInputStream dis = new DataInputStream(stream);
                // The first four bytes are the proxy status, read for cached and fetched data
                // alike.
                int status = WmlPageParser.readInt32(dis);
                // Statuses 200, 1601 and 1602 hand the remaining stream to the listener, which
                // must read it during the callback because the finally block closes it.
                if ( status == 200 ) {
                    if (!cancelled && listener != null) {
                        listener.onLoadData(this, dis, status);
                    }
                } else if (status == 2002) {
                    // an error text follows the status code
                    errorMessage = WmlPageParser.readUtf8String(dis);

                    if (!cancelled && listener != null)
                        listener.onLoadData(this, null, status);
                }else if (status == 1601) {
                    if (!cancelled && listener != null) {
                        listener.onLoadData(this, dis, status);
                    }
                } else if (status == 1602) {
                    if (!cancelled && listener != null)
                        listener.onLoadData(this, dis, status);
                } else {
                    if ( !cancelled && listener!= null )
                        listener.onLoadMessage(this, "网页无法打开，请点击刷新。cgi code = "+status);
                }
            } else {
                // No stream came back from the fetch, so the message carries the connection's
                // status code instead.
                if ( !cancelled && listener != null ) {
                    listener.onLoadMessage(this, "无法建立网络连接.....http status code = "+connection.getStatusCode2());
                }
            }
        } catch (Exception e) {
            // Any exception from fetching, reading or the listener itself ends in a message unless
            // the load was cancelled.
            if ( !cancelled && listener != null )
                listener.onLoadMessage(this, "无法建立网络连接..222 is = "+stream+" conn = "+connection);
        } finally {
            // Always runs, so the stream and connection never outlive start(). A later cancel()
            // finds both already null.
            if ( stream != null )  {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
                stream = null;
            }
            if ( connection != null ) {
                connection.close();
                connection = null;
            }
        }
    }

    public String getUrl() {
        return url;
    }
    
    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isGzipped() {
        return gzipped;
    }

    /**
     * Nothing is kept per loader once its data is handed on, so there is nothing to mark.
     */
    public void markHandled() {
    }

    public boolean isFromCache() {
        return this.fromCache;
    }

    /**
     * The listener is cleared so an in-flight start() skips its callbacks. Closing the stream
     * aborts any read in progress.
     */
    public void cancel() {
        // Set first, so a start() still running sees it before its next callback.
        this.cancelled = true;
        if ( stream != null ) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
            stream = null;
        }
        if ( connection != null ) {
            connection.close();
            connection = null;
        }
        // Turns off page caching so the partly filled content buffer is dropped.
        if( null != page ) {
            page.setCached(false);
        }
        this.listener = null;
    }
}
