/*
 * Loads one page of WML-style markup, either from a cache file or over HTTP, and streams it
 * through an XmlPullParser into a PageController that lays out text, links, images, input fields
 * and selects. start() picks the source and then calls parse(), whose loop sends each start tag,
 * end tag and text event to startElement, endElement and handleText. Those three share a stack of
 * NavState entries, one per open element, plus flags and buffers. Link and anchor content is
 * collected while the element is open and is only handed to the renderer when it closes. Spacing
 * flows through gapBefore and blockMode, which most emits read and resetLineLayout restores.
 * Results go to a PageEventHandler as numbered events, and close() stops further events and
 * releases the stream and connection.
 */
package unnamed;

import android.util.Xml;

import com.alnora.gobrowser.webpage.PagePane;
import com.alnora.gobrowser.webpage.PageView;
import com.alnora.gobrowser.webpage.UserInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Timer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PageLoader2 implements ErrorListener {
    /**
     * Raised by 8 for each parser event consumed in parse(), including retried steps; only the
     * constructor resets it.
     */
    private int progress = 0;
    /**
     * Set by close() and cleared at the start of parse(). The parse loop and most event dispatches
     * check it, so a closed loader stops reporting.
     */
    private boolean stopped = false;
    private HttpFetcher connection = null;
    private InputStream inputStream = null;
    private XmlPullParser parser = null;
    private String url = "";
    private String parentUrl = "";
    private String hostUrl = "";
    private String method = "GET";
    /**
     * Receives every laid-out element and request parameter; most element handlers call it without
     * a null check.
     */
    private PageController renderer = null;
    /**
     * Gets next/previous page URLs from addLinkControl when pre-reading is on.
     */
    private PageController2 linkSink = null;
    /**
     * Collects PageLoader3 image loaders as images are placed. When null, no loaders are created.
     * parse() clears it before each run.
     */
    private ObjectStack cacheSink = null;
    private PageEventHandler eventHandler = null;
    /**
     * NavState per open element, with the root state at the bottom. startElement pushes after
     * handling a tag, endElement pops, and handleText reads the top to choose a font and routing
     * by label.
     */
    Stack stateStack = new Stack();
    /**
     * True inside wml or card content and false once text arrives; table and p spacing use 4
     * instead of 12 while it is set.
     */
    private boolean inWmlDocument = true;
    /**
     * True after a block-level tag adds spacing. The next block then adds the line height of the
     * current font to its gap. Text clears it.
     */
    private boolean hasPrevBlock = false;
    /**
     * Set by the first card. A second card sets extraCardSeen instead.
     */
    private boolean cardSeen = false;
    /**
     * Once set, the next text event ends parsing early, so only the first card's content is laid
     * out.
     */
    private boolean extraCardSeen = false;
    /**
     * Only when an html element has been seen is title text reported as the page title.
     */
    private boolean htmlSeen = false;
    private boolean divSeen = false;
    /**
     * Spacing passed to the renderer whenever blockMode is 16; other modes get a fixed 4.
     */
    private int gapBefore = 4;
    /**
     * Only 16 or 32 are assigned here. Block-level tags set 16, and resetLineLayout returns it to
     * 32 outside links and do blocks.
     */
    private int blockMode = 32;
    /**
     * Font used for plain text, input fields and selects, recomputed from the top NavState for
     * each text run.
     */
    private TextStyle currentFont = makeFont(0, TextStyle.baseTextSize);
    /**
     * Set by anchor, by a non-optional do, and by a recognized onevent. Styled text inside goes to
     * anchorItems instead of the renderer.
     */
    private boolean inDoBlock = false;
    private String targetUrl = "";
    /**
     * StyleRun entries gathered inside an anchor or do block and replayed at the closing anchor
     * tag.
     */
    private Vector anchorItems = new Vector();
    private boolean inLink = false;
    private String linkUrl = "";
    /**
     * StyleRun, ListEntry and LineBreakMarker entries gathered inside an a element and emitted in
     * order at its end tag.
     */
    private Vector linkItems = new Vector();
    /**
     * postfield elements count only while a go element is open.
     */
    private boolean inGo = false;
    private String selectName = "";
    /**
     * RecordItem per option of the open select, turned into arrays at the select end tag.
     */
    private Vector selectOptions = new Vector();
    private String optionValue = "";
    private String optionOnPick = "";
    /**
     * Sequential image counter; each img takes the current value and then increments it, so images
     * get distinct indexes in document order.
     */
    private int imageIndex = 0;
    /**
     * Resolved ontimer URL from the first card that has one, consumed once by fireTimer.
     */
    private String timerUrl = null;
    private String doLabel = null;
    /**
     * Type of the open onevent, used at its end tag to build the "##(type)##" parameter name.
     */
    private String eventName = null;
    /**
     * Resolved onenterforward URL. After a network load it is navigated to in place of scheduling
     * the timer.
     */
    private String enterForwardUrl = null;
    /**
     * Adjusted timer value; start() multiplies it by 100 to get milliseconds.
     */
    private int timerDelay = 0;
    private Timer timer = null;
    private PageRequest request = null;
    /**
     * Gzip flag reported by the connection after a fetch.
     */
    private boolean connectionFlag = false;
    /**
     * True only after a cache file of version 1 has been read; connect() resets it, and image
     * loaders read from the cache id instead of writing it while it is set.
     */
    private boolean cacheHit = false;
    private byte[] postBody;
    private String referer;
    public boolean cacheEnabled;
    /**
     * ValueHolder per setvar, name in title and value in url, applied to inputFields by
     * applyInputValues.
     */
    private ObjectStack variables;
    /**
     * TextElement per text or password input, in document order.
     */
    private ObjectStack inputFields;

    /**
     * Only a case-insensitive "POST" selects POST; any other method string becomes GET, and a null
     * one throws. parentUrl and hostUrl come from the requested URL here. connect() recomputes
     * them from the fetched URL, or start() replaces them with values read from a cache file.
     */
    public PageLoader2(String url, String method, byte[] postBody, String referer, PageController2 linkSink, PageController renderer, PageEventHandler eventHandler, PageRequest request, boolean cacheEnabled) {
        this.url = url;
        this.renderer = renderer;
        this.eventHandler = eventHandler;
        this.linkSink = linkSink;
        if (method.equalsIgnoreCase("POST")) {
            this.method = "POST";
        } else {
            this.method = "GET";
        }
        this.postBody = postBody;
        this.referer = referer;
        // One pull parser per loader, given its input in parse().
        this.parser = Xml.newPullParser();
        this.request = request;
        this.cacheEnabled = cacheEnabled;
        this.parentUrl = computeParentUrl(this.url);
        this.hostUrl = computeHostUrl(this.url);
        this.progress = 0;
        this.variables = new ObjectStack();
        this.inputFields = new ObjectStack();
    }

    /**
     * The first argument goes through to getCached unchanged. A second argument equal to
     * smallTextSize is looked up as baseTextSize instead. Callers pass a NavState's scrollX, then
     * its scrollY.
     */
    private TextStyle makeFont(int fontSize, int fontStyle) {
        return TextStyle.getCached(null, fontSize, fontStyle == TextStyle.smallTextSize ? TextStyle.baseTextSize : fontStyle);
    }

    /**
     * Only short link texts (under 5 characters) with a URL are checked, and only when prereadMode
     * is positive. A next-page label registers the URL with true and a previous-page label with
     * false, both with kind 2 and the rendered segment.
     */
    private void addLinkControl(TextSegment segment, String text, String url) {
        if (UserInfo.prereadMode > 0 && text.length() < 5 && url != null) {
            if (WmlPageParser.isNextPageLabel(text)) {
                this.linkSink.setPendingUrl(url, 2, true, segment);
            } else if (WmlPageParser.isPrevPageLabel(text)) {
                this.linkSink.setPendingUrl(url, 2, false, segment);
            }
        }
    }

    public static String computeHostUrl(String url) {
        if (url == null || "".equals(url)) {
            return "";
        }
        String scheme = url.startsWith("https://") ? "https://" : "http://";
        if (!url.startsWith(scheme)) {
            return "";
        }
        String temp = url.substring(scheme.length());
        // 63 is '?'. A '?' at position 0 is not cut, because the test is > 0.
        if (temp.indexOf(63) > 0) {
            temp = temp.substring(0, temp.indexOf(63));
        }
        int index = temp.indexOf(47);
        return index < 0 ? scheme + temp + "/" : scheme + temp.substring(0, index) + "/";
    }

    /**
     * Routes one normalized text run by the label of the innermost open element. It goes to the
     * title, straight to the renderer, to the open select's options, or to the link and anchor
     * buffers. Text whose innermost label matches no branch, such as the root "default" state, a
     * div or a go, is dropped, though resetLineLayout still runs.
     */
    private void handleText(String text) {
        if (this.inWmlDocument) {
            this.inWmlDocument = false;
        }
        if (this.hasPrevBlock) {
            this.hasPrevBlock = false;
        }
        NavState top;
        // Peek throws on an empty stack; the text is then ignored. parse() pushes a root state, so
        // this happens only after more end tags than start tags.
        try {
            top = (NavState) this.stateStack.peek();
        } catch (Exception e) {
            return;
        }
        // Nested style bits set in startElement reach the font here through the top state's
        // scrollX and scrollY.
        this.currentFont = makeFont(top.scrollX, top.scrollY);
        // Title text is reported only after an html element; in a WML document the card's title
        // attribute is used instead.
        if (top.label.equalsIgnoreCase("title")) {
            if (this.htmlSeen) {
                if (this.renderer != null) {
                    this.renderer.loadPageData(text, this.url, this.hostUrl, "utf-8", null);
                }
                if (!this.stopped && this.eventHandler != null) {
                    this.eventHandler.onPageEvent(this, 1, text);
                }
            }
        } else if (top.label.equalsIgnoreCase("wml")) {
            // Text in wml, card and td is emitted at once with no link, using gapBefore only when
            // blockMode is 16.
            this.renderer.addLink(text, this.currentFont, 0, this.blockMode, this.blockMode == 16 ? this.gapBefore : 4, null, null, -1);
        } else if (top.label.equalsIgnoreCase("card")) {
            this.renderer.addLink(text, this.currentFont, 0, this.blockMode, this.blockMode == 16 ? this.gapBefore : 4, null, null, -1);
        } else if (top.label.equalsIgnoreCase("td")) {
            this.renderer.addLink(text, this.currentFont, 0, this.blockMode, this.blockMode == 16 ? this.gapBefore : 4, null, null, -1);
        } else if (top.label.equalsIgnoreCase("br") || top.label.equalsIgnoreCase("p")) {
            if (this.inDoBlock) {
                StyleRun run = new StyleRun(this, top.label, this.currentFont, text);
                this.anchorItems.addElement(run);
            } else if (this.inLink) {
                StyleRun run = new StyleRun(this, top.label, this.currentFont, text);
                this.linkItems.addElement(run);
            } else {
                this.renderer.addLink(text, this.currentFont, 0, this.blockMode, this.blockMode == 16 ? this.gapBefore : 4, null, null, -1);
            }
        } else if (top.label.equalsIgnoreCase("b") || top.label.equalsIgnoreCase("big") || top.label.equalsIgnoreCase("em") || top.label.equalsIgnoreCase("i") || top.label.equalsIgnoreCase("small") || top.label.equalsIgnoreCase("strong") || top.label.equalsIgnoreCase("u")) {
            if (this.inDoBlock) {
                StyleRun run = new StyleRun(this, top.label, this.currentFont, text);
                this.anchorItems.addElement(run);
            } else if (this.inLink) {
                StyleRun run = new StyleRun(this, top.label, this.currentFont, text);
                this.linkItems.addElement(run);
            } else {
                this.renderer.addLink(text, this.currentFont, 0, this.blockMode, this.blockMode == 16 ? this.gapBefore : 4, null, null, -1);
            }
        } else if (top.label.equalsIgnoreCase("option")) {
            // Pairs the option's display text with the value and onpick last read from an option
            // tag.
            this.selectOptions.addElement(new RecordItem(this, this.optionValue, text, this.optionOnPick));
        } else if (top.label.equalsIgnoreCase("a")) {
            // Text directly inside a or anchor is tagged "normal", which the end tag handlers emit
            // as inline runs.
            StyleRun run = new StyleRun(this, "normal", this.currentFont, text);
            this.linkItems.addElement(run);
        } else if (top.label.equalsIgnoreCase("anchor")) {
            StyleRun run = new StyleRun(this, "normal", this.currentFont, text);
            this.anchorItems.addElement(run);
        }
        // After each run the gap returns to 4, and outside links the mode returns to 32.
        resetLineLayout();
    }

    private String computeParentUrl(String url) {
        if (url == null || "".equals(url)) {
            return "";
        }
        String scheme = url.startsWith("https://") ? "https://" : "http://";
        if (!url.startsWith(scheme)) {
            return "";
        }
        String temp = url.substring(scheme.length());
        if (temp.indexOf(63) > 0) {
            temp = temp.substring(0, temp.indexOf(63));
        }
        int index = temp.lastIndexOf(47);
        // Applies when a slash exists past the first character and something follows it.
        if (index > 0 && index < temp.length() - 1) {
            // a last segment with a dot is taken as a file name and cut off
            if (temp.substring(index + 1, temp.length()).indexOf(46) >= 0) {
                temp = temp.substring(0, index);
            }
            return scheme + temp + "/";
        } else if (index == temp.length() - 1) {
            return scheme + temp;
        } else {
            if (index <= 0) {
                return scheme + temp + "/";
            }
            return "";
        }
    }

    /**
     * Handles one start tag, reading its attributes and updating shared state or calling the
     * renderer. It then pushes a NavState for the element. Because the push comes last,
     * stateStack.peek() inside the branches returns the parent element's state.
     */
    private void startElement() {
        NavState state = new NavState(this);
        String label = this.parser.getName();
        state.label = label;
        // Attribute names are lowercased, so lookups below use lower-case keys. Null values are
        // skipped, so containsKey implies a usable value.
        Hashtable hashEle = new Hashtable();
        for (int i = 0; i < this.parser.getAttributeCount(); i++) {
            if (this.parser.getAttributeValue(i) != null) {
                hashEle.put(this.parser.getAttributeName(i).toLowerCase(), this.parser.getAttributeValue(i));
            }
        }
        if (label.equalsIgnoreCase("card")) {
            this.inWmlDocument = true;
            // A second card returns before its state is pushed; parse() then stops at the next
            // text event.
            if (this.cardSeen) {
                this.extraCardSeen = true;
                return;
            }
            this.cardSeen = true;
            // The card title becomes the page title via loadPageData and event 1.
            if (hashEle.containsKey("title")) {
                String title = hashEle.get("title").toString();
                if (this.renderer != null) {
                    this.renderer.loadPageData(title, this.url, this.hostUrl, "utf-8", null);
                }
                if (!this.stopped && this.eventHandler != null) {
                    this.eventHandler.onPageEvent(this, 1, title);
                }
            }
            // Only the first ontimer is kept, since later ones are ignored while timerUrl is set.
            if (hashEle.containsKey("ontimer") && this.timerUrl == null) {
                this.timerUrl = hashEle.get("ontimer").toString();
                if (this.timerUrl != null && this.timerUrl.startsWith("/")) {
                    this.timerUrl = this.hostUrl + this.timerUrl.substring(1);
                } else if ((this.timerUrl == null || this.timerUrl.indexOf("://") <= 0) && (this.timerUrl == null || !this.timerUrl.startsWith("#"))) {
                    this.timerUrl = this.parentUrl + this.timerUrl;
                }
            }
            if (hashEle.containsKey("onenterbackward")) {
            }
            if (hashEle.containsKey("onenterforward")) {
                this.enterForwardUrl = hashEle.get("onenterforward").toString();
                // resolved as the ontimer URL is
                if (this.enterForwardUrl.indexOf("://") <= 0 && !this.enterForwardUrl.startsWith("#")) {
                    this.enterForwardUrl = this.enterForwardUrl.startsWith("/") ? this.hostUrl + this.enterForwardUrl.substring(1) : this.parentUrl + this.enterForwardUrl;
                }
            }
        } else if (label.equalsIgnoreCase("wml")) {
            this.inWmlDocument = true;
        } else if (label.equalsIgnoreCase("html")) {
            // Turns on title handling in handleText.
            this.htmlSeen = true;
        } else if (label.equalsIgnoreCase("div")) {
            this.divSeen = true;
            // Reports event 4 with the current URL for every div.
            if (!this.stopped && this.eventHandler != null) {
                this.eventHandler.onPageEvent(this, 4, this.url);
            }
        } else if (label.equalsIgnoreCase("table")) {
            // A table title is emitted as its own line in font (1, baseTextSize) with mode 16. Its
            // gap is 4 in a WML document and 12 otherwise.
            if (hashEle.containsKey("title")) {
                this.renderer.addLink(hashEle.get("title").toString(), makeFont(1, TextStyle.baseTextSize), 0, 16, this.inWmlDocument ? 4 : 12, null, null, -1);
                if (this.hasPrevBlock) {
                    // Gap after a previous block is the parent font's line height plus 4; a line
                    // height of 20 gives 24.
                    this.gapBefore = makeFont(((NavState) this.stateStack.peek()).scrollX, ((NavState) this.stateStack.peek()).scrollY).getLineHeight() + 4;
                } else {
                    this.gapBefore = 4;
                }
                this.hasPrevBlock = true;
            } else if (this.inWmlDocument) {
                this.gapBefore = 4;
            } else {
                if (this.hasPrevBlock) {
                    // Outside WML, an untitled table adds 12 to the line height, or uses 12 alone
                    // as the first block.
                    this.gapBefore = makeFont(((NavState) this.stateStack.peek()).scrollX, ((NavState) this.stateStack.peek()).scrollY).getLineHeight() + 12;
                } else {
                    this.gapBefore = 12;
                }
                this.hasPrevBlock = true;
            }
            this.blockMode = 16;
        } else if (label.equalsIgnoreCase("tr")) {
            if (this.hasPrevBlock) {
                this.gapBefore = makeFont(((NavState) this.stateStack.peek()).scrollX, ((NavState) this.stateStack.peek()).scrollY).getLineHeight() + 4;
            } else {
                this.gapBefore = 4;
            }
            this.hasPrevBlock = true;
            this.blockMode = 16;
        } else if (label.equalsIgnoreCase("br")) {
            if (this.hasPrevBlock) {
                this.gapBefore = makeFont(((NavState) this.stateStack.peek()).scrollX, ((NavState) this.stateStack.peek()).scrollY).getLineHeight() + 4;
            } else {
                this.gapBefore = 4;
            }
            this.hasPrevBlock = true;
            this.blockMode = 16;
        } else if (label.equalsIgnoreCase("p")) {
            // Inside a WML document a paragraph gets a fixed 4 and leaves hasPrevBlock as it is.
            if (this.inWmlDocument) {
                this.gapBefore = 4;
            } else {
                if (this.hasPrevBlock) {
                    this.gapBefore = makeFont(((NavState) this.stateStack.peek()).scrollX, ((NavState) this.stateStack.peek()).scrollY).getLineHeight() + 12;
                } else {
                    this.gapBefore = 12;
                }
                this.hasPrevBlock = true;
            }
            this.blockMode = 16;
        } else if (label.equalsIgnoreCase("b")) {
            state.scrollX |= 1;
        } else if (label.equalsIgnoreCase("big")) {
            state.scrollY |= TextStyle.largeTextSize;
        } else if (label.equalsIgnoreCase("em")) {
            state.scrollX |= 3;
        } else if (label.equalsIgnoreCase("i")) {
            state.scrollX |= 3;
        } else if (label.equalsIgnoreCase("small")) {
            state.scrollY |= TextStyle.smallTextSize;
        } else if (label.equalsIgnoreCase("strong")) {
            state.scrollX |= 1;
        } else if (label.equalsIgnoreCase("u")) {
            state.scrollX |= 1;
        } else if (label.equalsIgnoreCase("input")) {
            String name = "null";
            String value = "";
            if (hashEle.containsKey("name")) {
                name = hashEle.get("name").toString();
            }
            if (hashEle.containsKey("value")) {
                value = hashEle.get("value").toString();
                // Values starting with "$$" are cleared. A field without a name then takes its
                // value, possibly empty, as its name.
                if (value.startsWith("$$")) {
                    value = "";
                }
                // an unnamed field takes its value as name
                if (name.equalsIgnoreCase("null")) {
                    name = value;
                }
            }
            String type = "text";
            if (hashEle.containsKey("type")) {
                type = hashEle.get("type").toString();
            }
            int length = -1;
            if (hashEle.containsKey("maxlength")) {
                // Non-numeric maxlength or size throws NumberFormatException. The parse loop's
                // handler catches it and ends parsing with event 18, unless the message contains
                // "&nbsp;".
                length = Integer.parseInt(hashEle.get("maxlength").toString());
            }
            int width = -1;
            if (hashEle.containsKey("size")) {
                width = Integer.parseInt(hashEle.get("size").toString());
            }
            if (type.equalsIgnoreCase("hidden")) {
                if (this.renderer != null) {
                    // Hidden fields are added with the first flag true; visible fields and selects
                    // use false.
                    this.renderer.addRequestParam(true, name == null ? "null" : name, value, null, -1);
                }
            } else if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("password")) {
                TextStyle font = this.currentFont;
                // size times the measured width of one glyph plus 32. With size 10 and a glyph 16
                // wide this gives 192. Without size, the renderer's getViewHeight value is used.
                if (width > 0) {
                    width = width * (int) font.paint.measureText("啊") + 32;
                } else {
                    width = this.renderer.getViewHeight();
                }
                // Password fields pass kind 1 and text fields kind 2. The element itself is
                // registered as the parameter value, so its current text is what gets read.
                TextElement te = this.renderer.addEmbed(name, value, font, width, 1, length, type.equalsIgnoreCase("password") ? 1 : 2, this.blockMode, this.blockMode == 16 ? this.gapBefore : 4, null, -1);
                this.renderer.addRequestParam(false, name, te, null, -1);
                // Kept so applyInputValues can fill it from setvar values after parsing.
                this.inputFields.push(te);
                resetLineLayout();
            }
        } else if (label.equalsIgnoreCase("option")) {
            if (hashEle.containsKey("value")) {
                this.optionValue = hashEle.get("value").toString();
            }
            if (hashEle.containsKey("onpick")) {
                this.optionOnPick = hashEle.get("onpick").toString();
            }
        } else if (label.equalsIgnoreCase("select")) {
            if (hashEle.containsKey("name")) {
                this.selectName = hashEle.get("name").toString();
            }
            // Options from a previous select are dropped before this one's options are collected.
            this.selectOptions.removeAllElements();
        } else if (label.equalsIgnoreCase("a")) {
            // Opens link collection: text and images until the end tag go to linkItems instead of
            // the renderer.
            this.inLink = true;
            this.linkUrl = "";
            this.linkItems.removeAllElements();
            if (hashEle.containsKey("href")) {
                this.linkUrl = hashEle.get("href").toString();
                // Resolved like the ontimer URL. In addition, a "../" prefix loses its first two
                // characters and the rest is appended to hostUrl.
                if (this.linkUrl != null && this.linkUrl.startsWith("/")) {
                    this.linkUrl = this.hostUrl + this.linkUrl.substring(1);
                } else if ((this.linkUrl == null || this.linkUrl.indexOf("://") <= 0) && (this.linkUrl == null || !this.linkUrl.startsWith("#"))) {
                    if (this.linkUrl != null && this.linkUrl.startsWith("../")) {
                        this.linkUrl = this.hostUrl + this.linkUrl.substring(2, this.linkUrl.length());
                    } else {
                        this.linkUrl = this.parentUrl + this.linkUrl;
                    }
                }
            }
        } else if (label.equalsIgnoreCase("anchor")) {
            // Opens anchor collection; text runs go to anchorItems until the anchor closes.
            this.inDoBlock = true;
            this.targetUrl = "";
            this.anchorItems.removeAllElements();
            // Starts a fresh request on the renderer, which go, noop, prev, refresh and postfield
            // then fill.
            this.renderer.setRequest(null, null);
        } else if (label.equalsIgnoreCase("go")) {
            this.inGo = true;
            // A go without href only sets inGo, so its postfields still register.
            if (hashEle.containsKey("href")) {
                this.targetUrl = hashEle.get("href").toString();
                if (this.targetUrl != null && this.targetUrl.startsWith("/")) {
                    this.targetUrl = this.hostUrl + this.targetUrl.substring(1);
                } else if ((this.targetUrl == null || this.targetUrl.indexOf("://") <= 0) && (this.targetUrl == null || !this.targetUrl.startsWith("#"))) {
                    this.targetUrl = this.parentUrl + this.targetUrl;
                }
                // Method defaults to "get"; sendreferer counts only when it equals "true" ignoring
                // case.
                String goMethod = hashEle.containsKey("method") ? hashEle.get("method").toString() : "get";
                boolean sendReferer = hashEle.containsKey("sendreferer") ? hashEle.get("sendreferer").toString().equalsIgnoreCase("true") : false;
                this.renderer.setPendingRequest(this.targetUrl, goMethod, sendReferer);
            }
        } else if (label.equalsIgnoreCase("noop")) {
            // noop, prev and refresh set pseudo targets. handleNavigation sends "prev" and
            // "refresh" to goPrev and goRefresh.
            this.targetUrl = "#";
            this.renderer.setPendingRequest(this.targetUrl, "get", false);
        } else if (label.equalsIgnoreCase("prev")) {
            this.targetUrl = "prev";
            this.renderer.setPendingRequest(this.targetUrl, "prev", false);
        } else if (label.equalsIgnoreCase("refresh")) {
            this.targetUrl = "refresh";
            this.renderer.setPendingRequest(this.targetUrl, "refresh", false);
        } else if (label.equalsIgnoreCase("img")) {
            String alt = "";
            if (hashEle.containsKey("alt")) {
                alt = hashEle.get("alt").toString();
            }
            String href = "";
            if (hashEle.containsKey("href")) {
                href = hashEle.get("href").toString();
                // href is resolved like a link URL, but without the "../" rule.
                if (href != null && href.startsWith("/")) {
                    href = this.hostUrl + href.substring(1);
                } else if ((href == null || href.indexOf("://") <= 0) && (href == null || !href.startsWith("#"))) {
                    href = this.parentUrl + href;
                }
            }
            String imageUrl = "";
            if (hashEle.containsKey("src")) {
                imageUrl = hashEle.get("src").toString();
                // src has no "#" exemption: any value without "://" after its first character,
                // "#x" included, is prefixed with parentUrl.
                if (imageUrl.startsWith("/")) {
                    imageUrl = this.hostUrl + imageUrl.substring(1);
                } else if (imageUrl.indexOf("://") <= 0) {
                    imageUrl = this.parentUrl + imageUrl;
                }
            }
            // An image inside a link with no href of its own takes the link's URL.
            if (this.inLink && (href == null || href.length() == 0)) {
                href = this.linkUrl;
            }
            int imgIndex = this.imageIndex;
            this.imageIndex++;
            if (!this.inLink) {
                ImageElement imgElem;
                // An imgQuality below 3 places an image loaded from its URL; otherwise the default
                // image is placed with the source URL attached.
                if (UserInfo.imgQuality < 3) {
                    imgElem = this.renderer.addImageFromUrl(alt, imgIndex, 0, 0, this.blockMode, this.blockMode == 16 ? this.gapBefore : 4, -1, href, null, -1, imageUrl);
                } else {
                    imgElem = this.renderer.addImage(AppConfig.defaultImage, this.blockMode, this.blockMode == 16 ? this.gapBefore : 4, -1, href, null, -1, imageUrl);
                }
                if (this.cacheSink != null) {
                    // With url.hashCode() of 12345 and no body the id is "12345"; a body adds "_"
                    // and the array's hashCode. That hash is identity-based for a Java array, so
                    // equal bodies in different arrays give different ids.
                    String cacheId = "" + this.url.hashCode() + (this.postBody != null ? "_" + this.postBody.hashCode() : "");
                    // A page read from cache gives the loader a read id and no write id; a network
                    // page gives the reverse.
                    boolean ifCache = isCacheHit();
                    if (UserInfo.imgQuality < 3) {
                        PageLoader3 imgLoader = new PageLoader3(ifCache ? cacheId : null, ifCache ? null : cacheId, this.eventHandler != null && (this.eventHandler instanceof PageController2) ? (PageController2) this.eventHandler : null, false, true, true);
                        imgLoader.addItem(imgIndex, imageUrl, imgElem, 2);
                        this.cacheSink.push(imgLoader);
                    }
                }
                resetLineLayout();
            } else {
                // Inside a link the image is only recorded. endElement places it when the a
                // element closes, keeping it in order with the link text.
                ImageElement ie = new ImageElement(0, 0, this.blockMode, -1, alt, imgIndex, href, null, -1, imageUrl);
                ListEntry ii = new ListEntry(this, imgIndex, imageUrl, ie);
                this.linkItems.addElement(ii);
            }
        } else if (label.equalsIgnoreCase("do")) {
            // A do marked optional="true" is skipped entirely; its text then falls through to
            // ordinary handling.
            if (!hashEle.containsKey("optional") || !hashEle.get("optional").toString().equalsIgnoreCase("true")) {
                this.targetUrl = "";
                this.inDoBlock = true;
                if (hashEle.containsKey("label")) {
                    this.doLabel = hashEle.get("label").toString();
                }
                this.renderer.setRequest(null, null);
            }
        } else if (label.equalsIgnoreCase("onevent")) {
            // Only the four listed event types open a block; other types only push state.
            if (hashEle.containsKey("type")) {
                String type = hashEle.get("type").toString();
                if (type.equalsIgnoreCase("onenterbackward") || type.equalsIgnoreCase("onenterforward") || type.equalsIgnoreCase("onpick") || type.equalsIgnoreCase("ontimer")) {
                    this.eventName = type;
                    this.targetUrl = "";
                    this.inDoBlock = true;
                    this.renderer.setRequest(null, null);
                }
            }
        } else if (label.equalsIgnoreCase("postfield")) {
            // Counted only inside a go and only with a name attribute.
            if (this.inGo && hashEle.containsKey("name")) {
                String fieldName = hashEle.get("name").toString();
                Object fieldValue = null;
                boolean bReq = true;
                if (hashEle.containsKey("value")) {
                    String rawValue = hashEle.get("value").toString();
                    fieldValue = rawValue;
                    // Values starting with "$" name a variable: "$(user)" gives "user" by dropping
                    // "$(" and the last character, and "$user" gives "user".
                    if (fieldValue != null && rawValue.startsWith("$")) {
                        // a "$name" or "$(name)" value refers to a page variable
                        String varName;
                        if (rawValue.indexOf("(") == 1 && rawValue.endsWith("")) {
                            varName = rawValue.substring(2, rawValue.length() - 1);
                        } else {
                            varName = rawValue.substring(1);
                        }
                        // A match supplies both the value and the flag; no match registers a null
                        // value with the flag true.
                        TaggedItem item = this.renderer.findTargetByPrefix(varName);
                        if (item != null) {
                            fieldValue = item.payload;
                            bReq = item.flagged;
                        } else {
                            bReq = true;
                            fieldValue = null;
                        }
                    } else if (fieldValue == null) {
                        fieldValue = "";
                        bReq = true;
                    }
                }
                this.renderer.addRequestParam(bReq, fieldName, fieldValue, null, -1);
            }
        } else if (label.equalsIgnoreCase("setvar")) {
            hashEle.size();
            // Empty name or value attributes are left unset; applyInputValues skips entries
            // missing either.
            ValueHolder iqe = new ValueHolder();
            Enumeration eu = hashEle.keys();
            while (eu.hasMoreElements()) {
                String key = (String) eu.nextElement();
                String attrValue = (String) hashEle.get(key);
                if (key.equals("name") && attrValue.length() > 0) {
                    iqe.setTitle(attrValue);
                } else if (key.equals("value") && attrValue.length() > 0) {
                    iqe.setUrl(attrValue);
                }
            }
            this.variables.push(iqe);
        } else if (label.equalsIgnoreCase("timer") && hashEle.containsKey("value")) {
            // Non-numeric values throw NumberFormatException into the parse loop's handler. Values
            // under 20 double (10 gives 20), values under 200 gain 50 (100 gives 150), values over
            // 1000 drop to 1000, and 200 to 1000 stay as they are.
            String delay = hashEle.get("value").toString();
            int ts = Integer.parseInt(delay);
            if (ts < 20) {
                ts += ts;
            } else if (ts < 200) {
                ts += 50;
            } else if (ts > 1000) {
                ts = 1000;
            }
            this.timerDelay = ts;
        }
        // Every branch except the second card ends here, so each handled start tag has a state for
        // the matching end tag to pop.
        this.stateStack.push(state);
    }

    /**
     * Pops the top NavState and finishes what its start tag opened. It emits buffered links,
     * anchors, selects and do labels and sets spacing for the next block. An empty stack makes pop
     * throw EmptyStackException, which the parse loop's handler treats as an error.
     */
    private void endElement() {
        NavState state = (NavState) this.stateStack.pop();
        String label = state.label;
        if (label.equalsIgnoreCase("table")) {
            // Spacing after a block uses the closing element's own font. For a table or p that is
            // line height plus 12.
            if (this.hasPrevBlock) {
                this.gapBefore = makeFont(state.scrollX, state.scrollY).getLineHeight() + 12;
            } else {
                this.gapBefore = 12;
            }
            this.hasPrevBlock = true;
            this.blockMode = 16;
        } else if (label.equalsIgnoreCase("tr")) {
            if (this.hasPrevBlock) {
                this.gapBefore = makeFont(state.scrollX, state.scrollY).getLineHeight() + 4;
            } else {
                this.gapBefore = 4;
            }
            this.hasPrevBlock = true;
            this.blockMode = 16;
        } else if (label.equalsIgnoreCase("br")) {
            // A line break inside a do or link is recorded in linkItems. There it makes the next
            // inline run of an a element start a new block.
            if (this.inDoBlock || this.inLink) {
                LineBreakMarker item = new LineBreakMarker(this, true);
                this.linkItems.addElement(item);
            }
        } else if (label.equalsIgnoreCase("p")) {
            if (this.hasPrevBlock) {
                this.gapBefore = makeFont(state.scrollX, state.scrollY).getLineHeight() + 12;
            } else {
                this.gapBefore = 12;
            }
            this.hasPrevBlock = true;
            this.blockMode = 16;
        } else if (label.equalsIgnoreCase("select")) {
            // The three arrays are filled index by index from the option list, so entry i of each
            // comes from the same option.
            String[] titles = new String[this.selectOptions.size()];
            String[] urls = new String[this.selectOptions.size()];
            String[] favicons = new String[this.selectOptions.size()];
            for (int i = 0; i < this.selectOptions.size(); i++) {
                titles[i] = ((RecordItem) this.selectOptions.elementAt(i)).title;
                urls[i] = ((RecordItem) this.selectOptions.elementAt(i)).url;
                favicons[i] = ((RecordItem) this.selectOptions.elementAt(i)).favicon;
            }
            // The select uses the current font and layout and is registered as its own parameter
            // under the select's name.
            SelectControl ti = this.renderer.addSelect(this.selectName, titles, urls, favicons, 0, this.currentFont, this.blockMode, this.blockMode == 16 ? this.gapBefore : 4, null, -1);
            this.renderer.addRequestParam(false, this.selectName, ti, null, -1);
            this.selectOptions.removeAllElements();
            this.selectName = "";
            resetLineLayout();
            StringBuffer buff = new StringBuffer();
            for (int i = 0; i < this.selectOptions.size(); i++) {
                buff.append(titles[i]);
                buff.append(":");
                buff.append(urls[i]);
                buff.append(" ");
            }
        } else if (label.equalsIgnoreCase("a")) {
            // Replays the buffered link content with one link color and linkUrl. isNewLine follows
            // a LineBreakMarker; isParagraph follows a p run and removes the gap of the next br or
            // p run.
            boolean isNewLine = false;
            boolean isParagraph = false;
            for (int index = 0; index < this.linkItems.size(); index++) {
                Object textElement = this.linkItems.elementAt(index);
                if (textElement instanceof StyleRun) {
                    StyleRun si = (StyleRun) textElement;
                    if (si.name.equalsIgnoreCase("br")) {
                        // A br run starts a new block with gap 4, or 0 right after a paragraph
                        // run.
                        TextSegment segment = this.renderer.addLink(si.text, si.style, -15174706, 16, isParagraph ? 0 : 4, this.linkUrl, null, -1);
                        addLinkControl(segment, si.text, this.linkUrl);
                        isParagraph = false;
                    } else if (si.name.equalsIgnoreCase("p")) {
                        // A p run uses gap 12, or 0 after a paragraph. An empty link line with gap
                        // 12 then gives the paragraph its trailing space.
                        TextSegment segment = this.renderer.addLink(si.text, si.style, -15174706, 16, isParagraph ? 0 : 12, this.linkUrl, null, -1);
                        addLinkControl(segment, si.text, this.linkUrl);
                        this.renderer.addLink("", si.style, -15174706, 16, 12, this.linkUrl, null, -1);
                        isParagraph = true;
                    } else if (si.name.equalsIgnoreCase("normal") || si.name.equalsIgnoreCase("b") || si.name.equalsIgnoreCase("big") || si.name.equalsIgnoreCase("em") || si.name.equalsIgnoreCase("i") || si.name.equalsIgnoreCase("small") || si.name.equalsIgnoreCase("strong") || si.name.equalsIgnoreCase("u")) {
                        // The first inline run keeps the surrounding layout. Later runs go inline
                        // with mode 32 and gap 4, unless a line break came before, which forces
                        // mode 16 with gapBefore. For [normal "Next", marker, normal "page"],
                        // "page" starts a new block.
                        if (index != 0) {
                            TextSegment segment = isNewLine ? this.renderer.addLink(si.text, si.style, -15174706, 16, this.gapBefore, this.linkUrl, null, -1) : this.renderer.addLink(si.text, si.style, -15174706, 32, 4, this.linkUrl, null, -1);
                            isNewLine = false;
                            addLinkControl(segment, si.text, this.linkUrl);
                        } else {
                            TextSegment segment = this.renderer.addLink(si.text, si.style, -15174706, this.blockMode, this.blockMode == 16 ? this.gapBefore : 4, this.linkUrl, null, -1);
                            addLinkControl(segment, si.text, this.linkUrl);
                        }
                        isParagraph = false;
                    }
                } else if (textElement instanceof ListEntry) {
                    ListEntry ii = (ListEntry) textElement;
                    ImageElement ie = ii.payload;
                    // Each deferred image keeps the mode it was recorded with, and gets gapBefore
                    // only when that mode is 16.
                    int mode = ie.getType();
                    int gap = mode == 16 ? this.gapBefore : 4;
                    String href = ie.getHref();
                    ImageElement imgElem = UserInfo.imgQuality < 3 ? this.renderer.addImageFromUrl(ie.getAltText(), ii.position, (int) ie.getWidth(), (int) ie.getHeight(), mode, gap, -1, href, null, -1, ii.label) : this.renderer.addImage(AppConfig.defaultImage, mode, gap, -1, href, null, -1, ii.label);
                    if (this.cacheSink != null) {
                        String cacheId = "" + this.url.hashCode() + (this.postBody != null ? "_" + this.postBody.hashCode() : "");
                        boolean ifCache = isCacheHit();
                        if (UserInfo.imgQuality < 3) {
                            // Same read-or-write choice as for images outside links. The loader
                            // gets the element's priority and alt text as its item arguments.
                            String readCacheId = ifCache ? cacheId : null;
                            if (ifCache) {
                                cacheId = null;
                            }
                            PageLoader3 imgLoader = new PageLoader3(readCacheId, cacheId, this.eventHandler != null && (this.eventHandler instanceof PageController2) ? (PageController2) this.eventHandler : null, false, true, true);
                            imgLoader.addItem(ie.getPriority(), ie.getAltText(), imgElem, 2);
                            this.cacheSink.push(imgLoader);
                        }
                    }
                } else if (textElement instanceof LineBreakMarker) {
                    isNewLine = true;
                }
            }
            // Link state is reset, so the next a starts empty and text goes back to the renderer.
            this.linkUrl = "";
            this.linkItems.removeAllElements();
            this.inLink = false;
            resetLineLayout();
        } else if (label.equalsIgnoreCase("anchor")) {
            // Replays anchor text with the same br, p and inline spacing rules as a link. Every
            // segment points at the marker string "#@[wm#@l_submit]@#" and is also registered as a
            // parameter under that name. Inline runs after the first always use mode 32 and gap 4.
            boolean afterParagraph = false;
            for (int index = 0; index < this.anchorItems.size(); index++) {
                StyleRun run = (StyleRun) this.anchorItems.elementAt(index);
                TextSegment segment = null;
                if (run.name.equalsIgnoreCase("br")) {
                    segment = this.renderer.addLink(run.text, run.style, -15174706, 16, afterParagraph ? 0 : 4, "#@[wm#@l_submit]@#", null, -1);
                    afterParagraph = false;
                } else if (run.name.equalsIgnoreCase("p")) {
                    segment = this.renderer.addLink(run.text, run.style, -15174706, 16, afterParagraph ? 0 : 12, "#@[wm#@l_submit]@#", null, -1);
                    this.renderer.addLink("", run.style, -15174706, 16, 12, "#@[wm#@l_submit]@#", null, -1);
                    afterParagraph = true;
                } else if (run.name.equalsIgnoreCase("normal") || run.name.equalsIgnoreCase("b") || run.name.equalsIgnoreCase("big") || run.name.equalsIgnoreCase("em") || run.name.equalsIgnoreCase("i") || run.name.equalsIgnoreCase("small") || run.name.equalsIgnoreCase("strong") || run.name.equalsIgnoreCase("u")) {
                    if (index != 0) {
                        segment = this.renderer.addLink(run.text, run.style, -15174706, 32, 4, "#@[wm#@l_submit]@#", null, -1);
                    } else {
                        segment = this.renderer.addLink(run.text, run.style, -15174706, this.blockMode, this.blockMode == 16 ? this.gapBefore : 4, "#@[wm#@l_submit]@#", null, -1);
                    }
                    afterParagraph = false;
                }
                if (segment != null) {
                    this.renderer.addRequestParam(false, "#@[wm#@l_submit]@#", segment, null, -1);
                }
            }
            StringBuffer buff = new StringBuffer();
            for (int index = 0; index < this.anchorItems.size(); index++) {
                buff.append(((StyleRun) this.anchorItems.elementAt(index)).name);
                buff.append(":");
                buff.append(((StyleRun) this.anchorItems.elementAt(index)).text);
                buff.append(" ");
            }
            this.targetUrl = "";
            this.anchorItems.removeAllElements();
            this.inDoBlock = false;
            // Pairs with the setRequest(null, null) issued when the anchor opened.
            this.renderer.clearRequest();
            resetLineLayout();
        } else if (label.equalsIgnoreCase("go")) {
            this.inGo = false;
        } else if (label.equalsIgnoreCase("do")) {
            // Only a non-optional do reaches here with inDoBlock set. Its label, or a single space
            // if it has none, becomes one block-level segment tied to the marker parameter.
            if (this.inDoBlock) {
                TextSegment segment = null;
                if (this.doLabel == null || this.doLabel.length() <= 0) {
                    segment = this.renderer.addLink(" ", this.currentFont, 0, 16, this.gapBefore, "#@[wm#@l_submit]@#", null, -1);
                } else {
                    segment = this.renderer.addLink(this.doLabel, this.currentFont, 0, 16, this.gapBefore, "#@[wm#@l_submit]@#", null, -1);
                }
                if (segment != null) {
                    this.renderer.addRequestParam(false, "#@[wm#@l_submit]@#", segment, null, -1);
                }
                this.renderer.clearRequest();
            }
            // Runs for optional do elements too. It clears do state and forces the next block to
            // add line height to its gap.
            this.inDoBlock = false;
            this.targetUrl = "";
            this.doLabel = "";
            this.gapBefore = 4;
            this.blockMode = 16;
            this.hasPrevBlock = true;
        } else if (label.equalsIgnoreCase("onevent")) {
            // Registers "##(type)##" as both name and value of a parameter. An onenterforward
            // event also shows the document found under that key right away.
            if (this.inDoBlock && this.eventName != null) {
                String ename = "##(" + this.eventName + ")##";
                this.renderer.addRequestParam(false, ename, ename, null, -1);
                this.renderer.clearRequest();
                if (this.eventName.equalsIgnoreCase("onenterforward")) {
                    showMessage("##(onenterforward)##");
                }
            }
            this.inDoBlock = false;
            this.targetUrl = "";
            this.eventName = "";
        } else if (!label.equalsIgnoreCase("postfield") && !label.equalsIgnoreCase("setvar") && label.equalsIgnoreCase("timer")) {
        }
    }

    /**
     * Gap returns to 4 in every case. Mode returns to 32 only outside links and do or anchor
     * blocks, so buffered content keeps its mode until the closing tag.
     */
    private void resetLineLayout() {
        this.gapBefore = 4;
        if (!this.inLink && !this.inDoBlock) {
            this.blockMode = 32;
        }
    }

    /**
     * Base state for each parse: no style bits. A pageTextSize of 0 maps to largeTextSize, 1 to
     * baseTextSize, and anything else to smallTextSize.
     */
    private NavState createRootState() {
        NavState top = new NavState(this);
        top.label = "default";
        top.scrollX = 0;
        top.scrollY = UserInfo.pageTextSize == 0 ? TextStyle.largeTextSize : UserInfo.pageTextSize == 1 ? TextStyle.baseTextSize : TextStyle.smallTextSize;
        return top;
    }

    /**
     * Every connection error is reported as event 2 with a fixed message; the three ids aren't
     * used.
     */
    @Override
    public void onError(int errorId, int dialogId, int msgId) {
        this.eventHandler.onPageEvent(this, 2, "网络连接超时，请尝试重试。");
    }

    public void setRenderer(PageController renderer) {
        this.renderer = renderer;
    }

    public void showMessage(String id) {
        // Looks up the document stored under the key and reports it as event 8, unless the loader
        // has been closed.
        PageDocument rr = this.renderer.findDocument((Object) id);
        if (!this.stopped && this.eventHandler != null && rr != null) {
            this.eventHandler.onPageEvent(this, 8, rr);
        }
    }

    public void handleNavigation(String url, String method2) {
        // "prev" and "refresh" (any case) become events 6 and 7; other URLs are reported as event
        // 5.
        if (url.equalsIgnoreCase("prev")) {
            goPrev();
        } else if (url.equalsIgnoreCase("refresh")) {
            goRefresh();
        } else if (!this.stopped && this.eventHandler != null) {
            this.eventHandler.onPageEvent(this, 5, url);
        }
    }

    /**
     * Reads the page from the cache file when caching is on and a file exists; otherwise it
     * fetches over the network. It then parses, and after a network load it handles onenterforward
     * or the timer. On any path that can't produce a stream it closes the loader.
     */
    public void start(EditStateListener cl) {
        String tempFileName;
        if (this.cacheEnabled) {
            try {
                // The cache file name is "page_" plus the hashCode of url, timestamp and postData
                // (when present), plus "_cache", the name PageController2.saveCache writes.
                // Requests with equal hashes share one file.
                tempFileName = this.request.url + this.request.timestamp;
                if (this.request.postData != null) {
                    tempFileName = tempFileName + this.request.postData;
                }
                tempFileName = "page_" + tempFileName.hashCode() + "_cache";
                File f = new File(AppConfig.cacheDir, tempFileName);
                // A missing file leaves inputStream null, so the network path below runs.
                if (f.isFile()) {
                    // cache file: gzip flag, format version, length-prefixed url, parent url and host url, then the page
                    DataInputStream dis = new DataInputStream(new FileInputStream(f));
                    if (dis != null) {
                        // read() returns -1 at end of file, so a truncated header fails the
                        // version test or the length tests below.
                        int compressed = dis.read();
                        int version = dis.read();
                        if (version == 1) {
                            // Each URL length is one byte, so stored URLs are 0 to 255 bytes. A
                            // zero length keeps the value from the constructor.
                            int ul = dis.read();
                            if (ul > 0) {
                                byte[] bytes = new byte[ul];
                                dis.readFully(bytes);
                                this.url = new String(bytes);
                            }
                            int pul = dis.read();
                            if (pul > 0) {
                                byte[] bytes2 = new byte[pul];
                                dis.readFully(bytes2);
                                this.parentUrl = new String(bytes2);
                            }
                            int hul = dis.read();
                            if (hul > 0) {
                                byte[] bytes3 = new byte[hul];
                                dis.readFully(bytes3);
                                this.hostUrl = new String(bytes3);
                            }
                            // A nonzero first byte means the rest of the file is gzip data, which
                            // is read through GZIPInputStream.
                            if (compressed != 0) {
                                this.inputStream = new GZIPInputStream(dis);
                            } else {
                                this.inputStream = dis;
                            }
                            this.cacheHit = true;
                        } else {
                            // Any version other than 1 reports event 17 with the request title,
                            // clears the loading state and closes without parsing.
                            if (this.eventHandler != null) {
                                if (cl != null) {
                                    cl.setLoading(false);
                                }
                                this.eventHandler.onPageEvent(this, 17, this.request.title);
                            }
                            dis.close();
                            close();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while reading the cache falls back to the network with a clean
                // state.
                this.inputStream = null;
                this.cacheHit = false;
            }
        }
        // connect() runs only when no cache stream was opened. It returns true only with a stream
        // set, so the null check handles a cache path that left nothing to read.
        if (this.inputStream != null || connect(cl)) {
            if (this.inputStream == null) {
                close();
                return;
            }
            if (this.eventHandler != null) {
                // Event 16 comes just before parsing starts, for both sources.
                this.eventHandler.onPageEvent(this, 16, null);
            }
            parse();
            if (!this.cacheHit) {
                if (this.enterForwardUrl != null) {
                    handleNavigation(this.enterForwardUrl, "get");
                } else if (this.timerDelay > 0) {
                    // timerDelay counts tenths of a second, as WML timers do, so 150 fires after
                    // 15000 ms. Enter-forward and the timer run only after a network fetch, never
                    // for a page read from the cache file. An onenterforward URL takes precedence
                    // over the timer. close() cancels it.
                    (this.timer = new Timer()).schedule(new RefreshTimerTask(this, this), this.timerDelay * 100);
                }
            }
        } else {
            close();
        }
    }

    public void setCacheSink(ObjectStack cacheSink2) {
        this.cacheSink = cacheSink2;
    }

    public boolean isGetMethod() {
        return this.method.equalsIgnoreCase("GET");
    }

    /**
     * Fetches the page with a User-Agent and an optional Referer header. It then accepts only
     * content types containing "vnd.wap"; other pages are handed on as event 4 or sent to the
     * downloader. Returns true only when inputStream is ready for parse().
     */
    public boolean connect(EditStateListener cl) {
        try {
            this.cacheHit = false;
            this.connection = new HttpFetcher(cl);
            String userAgent = UserInfo.userAgent;
            // URLs containing either of two host fragments get a fixed User-Agent instead of the
            // configured one.
            if (this.url.contains(".qq.com") || this.url.contains("3g.cn")) {
                userAgent = "NOKIA N95/GoBrowser";
            }
            HttpHeader[] headers = this.referer != null ? new HttpHeader[]{new HttpHeader("Referer", this.referer), new HttpHeader("User-Agent", userAgent)} : new HttpHeader[]{new HttpHeader("User-Agent", userAgent)};
            // Page count rises by one and stays within 0 to 50000.
            UserInfo.pvStatistics.pageCount = Math.max(0, Math.min(UserInfo.pvStatistics.pageCount + 1, 50000));
            if (this.request.content == null) {
                // Marks the request cached while a body-less fetch runs; close() clears the mark.
                this.request.setCached(true);
            }
            // Wall-clock times just before and after fetch are stored in PageView statics.
            PageView.totalScrollY = System.currentTimeMillis();
            this.inputStream = this.connection.fetch(this.url, this.method, headers, null, this.postBody, this.request.content, this);
            this.connectionFlag = this.connection.isGzipEncoded();
            PageView.frameCount = System.currentTimeMillis();
            if (this.inputStream == null) {
                if (!this.stopped && this.eventHandler != null) {
                    this.eventHandler.onPageEvent(this, 3, "can not open url");
                }
                return false;
            }
            // URLs are recomputed from the connection's current URL, so relative links resolve
            // against the page actually fetched.
            this.url = this.connection.getCurrentUrl();
            this.parentUrl = computeParentUrl(this.url);
            this.hostUrl = computeHostUrl(this.url);
            String contentType = this.connection.getHeader("Content-Type");
            // Checked only when not stopped. A missing content type, or one lacking "vnd.wap",
            // ends here.
            if (!this.stopped && (contentType == null || contentType.toLowerCase().indexOf("vnd.wap") < 0)) {
                // not a WAP page: hand it to another viewer or to the downloader
                if (this.eventHandler != null && contentType != null && (contentType.toLowerCase().indexOf("wap") >= 0 || contentType.indexOf("text") >= 0 || contentType.toLowerCase().indexOf("xml") >= 0)) {
                    if (cl != null) {
                        cl.setLoading(false);
                    }
                    this.eventHandler.onPageEvent(this, 4, this.connection.getCurrentUrl());
                } else {
                    DownloadManager.instance.download(PagePane.instance.getContext(), null, this.url, this.referer, null);
                    if (this.eventHandler != null) {
                        this.eventHandler.onPageEvent(this, 2, null);
                    }
                }
                return false;
            }
            if (contentType.toLowerCase().indexOf("vnd.sun.j2me.app-descriptor") >= 0) {
                this.eventHandler.onPageEvent(this, 9, "download jad file");
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            String errorMessage = null;
            // An HTTP 413 status gets a specific message; other failures report event 3 with a
            // null message.
            if (this.connection != null && this.connection.getStatusCode2() == 413) {
                errorMessage = "请求数据过大";
            }
            if (this.eventHandler != null && !this.stopped) {
                this.eventHandler.onPageEvent(this, 3, errorMessage);
            }
            return false;
        }
    }

    public byte[] getPostBody() {
        return this.postBody;
    }

    public boolean getConnectionFlag() {
        return this.connectionFlag;
    }

    public boolean isCacheHit() {
        return this.cacheHit;
    }

    public PageRequest getRequest() {
        return this.request;
    }

    /**
     * Stops event reporting by setting stopped and dropping the handler. It cancels a pending
     * timer, clears the request's cached mark, and closes stream and connection, ignoring close
     * errors. Repeat calls find both already null.
     */
    public void close() {
        this.stopped = true;
        this.eventHandler = null;
        if (this.timer != null) {
            this.timer.cancel();
        }
        if (this.request != null) {
            this.request.setCached(false);
        }
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
                this.inputStream = null;
            } catch (Exception e) {
            }
        }
        if (this.connection != null) {
            try {
                this.connection.close();
                this.connection = null;
            } catch (Exception e2) {
            }
        }
    }

    public void fireTimer() {
        // With no ontimer URL the timer shows the "##(ontimer)##" document. Otherwise it navigates
        // once and clears the URL, so a later call shows the document instead.
        if (this.timerUrl == null || this.timerUrl.length() <= 0) {
            showMessage("##(ontimer)##");
            return;
        }
        handleNavigation(this.timerUrl, "get");
        this.timerUrl = null;
    }

    public void goPrev() {
        if (!this.stopped && this.eventHandler != null) {
            this.eventHandler.onPageEvent(this, 6, null);
        }
    }

    public void goRefresh() {
        if (!this.stopped && this.eventHandler != null) {
            this.eventHandler.onPageEvent(this, 7, null);
        }
    }

    /**
     * Resets layout state, then pulls parser events until END_DOCUMENT or stop. After a full run
     * it reports event 2, fills inputs from setvar values and closes stream and connection. Parse
     * errors end the run with event 18; failures outside the loop end it with event 3.
     */
    public void parse() {
        this.stopped = false;
        if (this.cacheSink != null) {
            this.cacheSink.clear();
        }
        this.stateStack.removeAllElements();
        // A fresh root state means text outside any element uses the user's text size.
        this.stateStack.push(createRootState());
        this.blockMode = 16;
        this.gapBefore = 4;
        this.currentFont = makeFont(((NavState) this.stateStack.peek()).scrollX, ((NavState) this.stateStack.peek()).scrollY);
        try {
            try {
                // A null encoding lets the parser choose it from the document. A failure to set
                // input closes everything with no event.
                this.parser.setInput(this.inputStream, null);
            } catch (XmlPullParserException inputEx) {
                inputEx.printStackTrace();
                if (this.inputStream != null) {
                    try {
                        this.inputStream.close();
                        this.inputStream = null;
                    } catch (Exception e) {
                    }
                }
                if (this.connection != null) {
                    try {
                        this.connection.close();
                        this.connection = null;
                    } catch (Exception e) {
                    }
                }
                return;
            }
            // Event 0 is sent without a null check. A null handler throws NullPointerException,
            // which the outer catch handles, reporting no event because the handler is null.
            this.eventHandler.onPageEvent(this, 0, "begin parse");
            Stack eleStack = new Stack();
            int eventType = this.parser.getEventType();
            boolean first = true;
            // Event codes follow XmlPullParser: 1 END_DOCUMENT, 2 START_TAG, 3 END_TAG, 4 TEXT;
            // other events are skipped.
            while (!this.stopped && eventType != 1) {
                try {
                    if (eventType == 2) {
                        startElement();
                    } else if (eventType == 3) {
                        endElement();
                    } else if (eventType == 4) {
                        // The first text after a second card finishes the page as if the document
                        // had ended and returns without reading further.
                        if (this.extraCardSeen) {
                            if (!this.stopped && this.eventHandler != null) {
                                this.eventHandler.onPageEvent(this, 2, null);
                                applyInputValues();
                            }
                            if (this.inputStream != null) {
                                try {
                                    this.inputStream.close();
                                    this.inputStream = null;
                                } catch (Exception e) {
                                }
                            }
                            if (this.connection == null) {
                                return;
                            }
                            try {
                                this.connection.close();
                                this.connection = null;
                                return;
                            } catch (Exception e2) {
                                return;
                            }
                        } else {
                            String text = this.parser.getText();
                            // Removes CR, LF and U+FEFF, collapses each run of spaces to one
                            // space, then trims. "  a\n  b " becomes " a b " and then "a b". A
                            // space before a removed line break still suppresses the spaces after
                            // it, because the flag is only updated for kept characters.
                            if (text != null && text.length() > 0) {
                                // drop line breaks and byte order marks, collapse runs of spaces
                                StringBuffer buf = new StringBuffer();
                                char[] cs = text.toCharArray();
                                boolean accept = false;
                                for (int buffLen = 0; buffLen < cs.length; buffLen++) {
                                    if (cs[buffLen] != '\r' && cs[buffLen] != '\n' && cs[buffLen] != '\ufeff') {
                                        if (cs[buffLen] != ' ' || (cs[buffLen] == ' ' && !accept)) {
                                            buf.append(cs[buffLen]);
                                        }
                                        accept = cs[buffLen] == ' ';
                                    }
                                }
                                String trimmed = buf.toString().trim();
                                if (trimmed != null && trimmed.length() > 0) {
                                    handleText(trimmed);
                                }
                            }
                        }
                    }
                    try {
                        int nextType = this.parser.next();
                        // Advancing happens after the current event is handled, so handlers see
                        // parser state for their own event.
                        this.progress += 8;
                        first = false;
                        eventType = nextType;
                    } catch (XmlPullParserException ex) {
                        ex.printStackTrace();
                        // A failure on the very first step is fatal. Later failures get up to
                        // three more next() calls, and any other exception stops the retries.
                        if (!first) {
                            // try to step past malformed markup a few times
                            boolean isOk = false;
                            int i = 0;
                            while (!isOk && i < 3) {
                                try {
                                    eventType = this.parser.next();
                                    this.progress += 8;
                                    isOk = true;
                                } catch (XmlPullParserException retryEx) {
                                    i++;
                                } catch (Exception otherEx) {
                                    break;
                                }
                            }
                            if (!isOk) {
                                throw new Exception(ex.getMessage());
                            }
                        } else {
                            throw new Exception(ex.getMessage());
                        }
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                    String errMsg = e4.getMessage();
                    // An error whose message mentions "&nbsp;" after its first character becomes a
                    // single space. eventType -1 matches no branch, so the next pass only advances
                    // the parser.
                    if (errMsg != null && errMsg.indexOf("&nbsp;") > 0) {
                        this.renderer.addLink(" ", this.currentFont, 0, this.blockMode, this.blockMode == 16 ? this.gapBefore : 4, null, null, -1);
                        eventType = -1;
                        continue;
                    }
                    // InterruptedIOException ends parsing without event 18. Both paths then fall
                    // through to the normal finish below.
                    if (!(e4 instanceof InterruptedIOException)) {
                        this.eventHandler.onPageEvent(this, 18, this.renderer);
                    }
                    break;
                }
            }
            // Completion is reported only while still running, and setvar values are applied only
            // then.
            if (!this.stopped && this.eventHandler != null) {
                this.eventHandler.onPageEvent(this, 2, null);
                applyInputValues();
            }
            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }
            if (this.connection != null) {
                try {
                    this.connection.close();
                    this.connection = null;
                } catch (Exception e6) {
                }
            }
        } catch (Exception ex2) {
            // Reported as event 3 when not stopped; stream and connection are released either way.
            ex2.printStackTrace();
            if (this.eventHandler != null && !this.stopped) {
                this.eventHandler.onPageEvent(this, 3, null);
            }
            if (this.inputStream != null) {
                try {
                    this.inputStream.close();
                    this.inputStream = null;
                } catch (Exception e7) {
                }
            }
            if (this.connection != null) {
                try {
                    this.connection.close();
                    this.connection = null;
                } catch (Exception e8) {
                }
            }
        } catch (Throwable th) {
            if (this.inputStream != null) {
                try {
                    this.inputStream.close();
                    this.inputStream = null;
                } catch (Exception e9) {
                }
            }
            if (this.connection != null) {
                try {
                    this.connection.close();
                    this.connection = null;
                } catch (Exception e10) {
                }
            }
            throw th;
        }
    }

    /**
     * For each setvar in document order, every input whose getUrl2() equals the variable name gets
     * the variable's value. A later setvar with the same name therefore overwrites an earlier one.
     */
    public void applyInputValues() {
        for (int i = 0; i < this.variables.getSize(); i++) {
            ValueHolder qe = (ValueHolder) this.variables.get(i);
            for (int k = 0; k < this.inputFields.getSize(); k++) {
                TextElement te = (TextElement) this.inputFields.get(k);
                if (!(qe.title == null || !qe.title.equals(te.getUrl2()) || qe.url == null)) {
                    te.updateFullText(qe.url);
                }
            }
        }
    }

    /**
     * After connect() or a cache read this is the effective page URL, not necessarily the one
     * passed to the constructor.
     */
    public String getUrl() {
        return this.url;
    }

    public String getParentUrl() {
        return this.parentUrl;
    }

    public String getHostUrl() {
        return this.hostUrl;
    }
}
