/*
 * Fetches a profile document from the server, parses it with a pull parser and applies the result
 * to the static settings, reporting to an optional listener. run drives the sequence once.
 * fetchAndParse downloads the body, cuts it to the XML declaration and walks the events.
 * onStartElement and onEndElement switch parseState between top-level sections while keeping
 * elementStack in step, and each section's start, end and text handlers fill shared fields such as
 * navlink, update, wapList and city. After a successful walk, saveProfiles writes the parsed parts
 * to private files, applyProfile copies new version values into UpdateSettings and calls back, and
 * the parts are dropped.
 */
package com.pellanex.xbrowser.gowidgetutils;

import android.content.Context;
import android.util.Xml;

import com.pellanex.xbrowser.GoApplication;
import com.alnora.gobrowser.webpage.UserInfo;
import com.pellanex.xbrowser.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

import unnamed.HttpFetcher;
import unnamed.UpdateSettings;

/**
 * Runs as a Runnable; one instance fetches and applies at most once, because run checks and sets
 * loaded.
 */
public class XProfileParser implements Runnable {

    /**
     * Static, so it is shared by every instance; it stays -1 until a user section's msg element
     * sets it and keeps the last value for later readers.
     */
    private static int errorCode = -1;
    /**
     * Set to true only by handleResultText and never cleared; applyProfile branches on it, so a
     * response that walks cleanly but has no result of 1 still ends in onError.
     */
    public boolean success = false;
    /**
     * Filled by both the sv and SERVER sections, so update.result holds the value from whichever
     * of the two comes later in the document.
     */
    public XProfileParser$UpdateType update = new XProfileParser$UpdateType();
    /**
     * The user section's result number, -1 until parsed; it decides how the following msg element
     * sets errorCode.
     */
    private int resultValue;
    /**
     * Result number read at the top level of the nav section; it stays -1 when absent or not
     * numeric.
     */
    private int navResult;
    private XmlPullParser parser;
    /**
     * url and version come from the av section; applyProfile uses them to decide whether
     * clientType changes.
     */
    private String url;
    private String version;
    /**
     * Names of the open elements, pushed on every start tag and popped on every end tag, so the
     * text handlers can peek at the innermost one.
     */
    private Stack elementStack;
    private HttpFetcher httpRequest;
    private InputStream responseStream;
    private XProfileParser$IListener listener;
    /**
     * Built once by the constructor; fetchAndParse refuses to run when it is null or empty.
     */
    private String requestUrl;
    // top-level section currently being parsed (0 = none)
    private int parseState;
    /**
     * 1 while inside the SERVER section's result element, 2 inside its host element, 0 otherwise.
     */
    private int serverState;
    /**
     * Set after the first successful walk, so run never fetches or applies again on this instance.
     */
    private boolean loaded;
    /**
     * Created lazily by the first link inside a searchengine element of the nav section.
     */
    private XProfileParser$SearchEngineType searchEngine;
    /**
     * Result number from the av section; applyProfile considers a client change only when it is
     * above 0.
     */
    public int avResult;
    /**
     * Created by the first element of the nav section, filled through sectionState, and cleared by
     * run after applying.
     */
    private XProfileParser$NavlinkType navlink;
    /**
     * Lists from the waplist and fweblist sections; each loop element appends a WapItem that later
     * domain and path text fill.
     */
    private XProfileParser$WapList wapList;
    private XProfileParser$WapList fwebList;
    // position inside the navigation section
    private int sectionState;
    /**
     * Replaced each time a city element opens; the city text handler writes into it, so it must
     * exist before that section's result or msg text arrives.
     */
    private XProfileParser$CityType city;

    /**
     * Reads the current static settings into the request URL here and nowhere else, so settings
     * changed after construction do not reach this instance's request. The values sent as n, wapv
     * and fwebv are the same fields that applyProfile overwrites from the response, and tjp, tja
     * and tjw are the counters it resets to 1.
     */
    public XProfileParser(String al) {
        super();
        this.resultValue = -1;
        this.avResult = -1;
        this.navResult = -1;
        this.searchEngine = null;
        this.url = null;
        this.version = null;
        this.parseState = 0;
        this.sectionState = 0;
        this.serverState = 0;
        this.loaded = false;
        this.wapList = new XProfileParser$WapList();
        this.fwebList = new XProfileParser$WapList();
        this.elementStack = new Stack();
        this.listener = null;
        this.requestUrl = null;
        String profileId = Integer.toString(UpdateSettings.profileId);
        String url = "http://" + UserInfo.zyHost + "/xmedia/check.php?s=" + UpdateSettings.userAgent + "&n="
                + UpdateSettings.screenHeight + "&a=" + UpdateSettings.clientType + "&u=" + profileId + "&i=IMEI%20"
                + UpdateSettings.deviceId + "&al=" + al + "&bn=" + UpdateSettings.screenWidth + "&wapv="
                + UpdateSettings.languageCode + "&fwebv=" + UpdateSettings.regionCode + "&tjp=" + UserInfo.pvStatistics.tjp
                + "&tja=" + UserInfo.pvStatistics.tja + "&tjw=" + UserInfo.pvStatistics.tjw + "&tjad=" + UserInfo.tabIndex;
        this.requestUrl = url + "&tjzj=1";
    }

    /**
     * Last code recorded from a user section by any instance; -1 if none has been seen.
     */
    public static int getErrorCode() {
        return errorCode;
    }

    /**
     * Writes a parsed part of the profile to the application's files.
     */
    static void saveProfile(String fileName, Object profile) {
        try {
            // Mode 0 is Context.MODE_PRIVATE, so each call replaces the file with one serialized
            // object; an IOException is only printed, and the caller is not told.
            ObjectOutputStream out = new ObjectOutputStream(GoApplication.instance.openFileOutput(fileName, 0));
            out.writeObject(profile);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A part saved by saveProfile, or null when it was never saved or cannot be read.
     */
    static Object loadProfile(Context context, String fileName) {
        try {
            // Any failure, including a missing file or a stored object whose class no longer
            // matches, yields null; the finally closes the stream once it has been opened.
            ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Routes cleaned text to the handler for the section named by parseState and drops text at the
     * top level (state 0). Each handler then peeks at elementStack to learn which element the text
     * belongs to.
     */
    private void dispatchText(String text) {
        if (this.parseState == 1) {
            this.handleResultText(text);
        } else if (this.parseState == 2) {
            this.handleUpdateText(text);
        } else if (this.parseState == 3) {
            this.handleNavText(text);
        } else if (this.parseState == 4) {
            this.handleAvText(text);
        } else if (this.parseState == 5) {
            this.handleUserText(text);
        } else if (this.parseState == 6) {
            this.handleServerText(text);
        } else if (this.parseState == 7) {
            this.handleBaiduText(text);
        } else if (this.parseState == 8) {
            this.handleCityText(text);
        } else if (this.parseState == 9) {
            this.handleWapListText(text);
        } else if (this.parseState == 10) {
            this.handleFwebListText(text);
        }
    }

    private void handleResultStart(final String elementName, final Hashtable attributes) {
    }

    /**
     * wapList and fwebList exist from the constructor, so after a successful walk their files are
     * always rewritten, even as empty lists when the response had no such section. searchEngine
     * and navlink are saved only when their sections created them. This must run before run clears
     * these fields.
     */
    private void saveProfiles() {
        if (this.searchEngine != null && "searchengine.profile" != null) {
            this.searchEngine.save();
        }
        if (this.navlink != null && "navlink.profile" != null) {
            this.navlink.save();
        }
        if (this.wapList != null) {
            this.wapList.save("waplist.profile");
        }
        if (this.fwebList != null) {
            this.fwebList.save("fweblist.profile");
        }
    }

    private void handleResultEnd(final String elementName) {
    }

    private void handleUpdateStart(final String elementName, final Hashtable attributes) {
    }

    /**
     * Runs after every successful walk, whatever the response said; success chooses between
     * onProfileLoaded and onError. Each accepted version value is copied into UpdateSettings, and
     * UpdateSettings.save is called once at the end only if something changed, so the settings are
     * written at most once per profile.
     */
    private void applyProfile() {
        if (this.success) {
            boolean changed = false;
            // The counters sent as tjp, tja and tjw go back to 1 once a valid profile has arrived.
            UserInfo.pvStatistics.tjp = 1;
            UserInfo.pvStatistics.tja = 1;
            UserInfo.pvStatistics.tjw = 1;
            // A non-empty navigation ver that differs from the stored screenHeight replaces it; a
            // missing, empty or equal value leaves it alone.
            if (this.navlink.version != null && this.navlink.version.length() > 0
                    && !this.navlink.version.equals(UpdateSettings.screenHeight)) {
                UpdateSettings.screenHeight = this.navlink.version;
                changed = true;
            }
            // Update notices and client changes apply only when the stored profileId is positive.
            if (UpdateSettings.profileId > 0) {
                // Only results 1 to 5 reach onUpdateReceived, together with the msg and desc text
                // from the sv section; any other value is passed over here.
                switch (this.update.result) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        if (this.listener != null) {
                            this.listener.onUpdateReceived(this, this.update.result, this.update.message,
                                    this.update.description);
                        }
                        break;
                    }
                }
                // A client change needs avResult above 0, an av url longer than 10 characters, and
                // a version that differs from clientType. For example, an 11-character url with
                // version 2 against stored 1 stores 2, while a 10-character url blocks the change.
                if (this.avResult > 0 && this.url != null && this.url.length() > 10 && this.version != null
                        && !UpdateSettings.clientType.equals(this.version)) {
                    UpdateSettings.clientType = this.version;
                    changed = true;
                }
            }
            // Unlike the navigation check, these versions are stored whenever they are non-empty,
            // even when equal, and they still mark the settings as changed.
            if (this.wapList.version != null && this.wapList.version.length() > 0) {
                UpdateSettings.languageCode = this.wapList.version;
                changed = true;
            }
            if (this.fwebList.version != null && this.fwebList.version.length() > 0) {
                UpdateSettings.regionCode = this.fwebList.version;
                changed = true;
            }
            if (changed) {
                UpdateSettings.save();
            }
            // onProfileLoaded comes after UpdateSettings.save, so the listener already sees the
            // new values.
            if (this.listener != null) {
                this.listener.onProfileLoaded(this);
            }
        } else if (this.listener != null) {
            this.listener.onError(this, GoApplication.instance.getString(R.string.profile_parse_error));
        }
    }

    private void handleUpdateEnd(final String elementName) {
    }

    /**
     * Enters result or host only from the neutral state, so a nested element with the same name
     * does not move the state.
     */
    private void handleServerStart(final String elementName, final Hashtable attributes) {
        if (elementName.equalsIgnoreCase("result") && this.serverState == 0) {
            this.serverState = 1;
        } else if (elementName.equalsIgnoreCase("host") && this.serverState == 0) {
            this.serverState = 2;
        }
    }

    /**
     * The end of any element while inside result or host returns to the neutral state.
     */
    private void handleServerEnd(final String elementName) {
        switch (this.serverState) {
            case 1: {
                this.serverState = 0;
                break;
            }
            case 2: {
                this.serverState = 0;
                break;
            }
        }
    }

    /**
     * Fills navlink from the nav section's start tags, using sectionState: 0 at the top, 1 inside
     * keywords, 2 inside a tab, 3 in a tab's group, 4 in a tab's more element, 5 in a group under
     * more, 6 inside searchengine. Attributes go into the slot at the current count, and
     * handleNavEnd advances that count when the element closes, so a slot is complete only after
     * its end tag.
     */
    private void handleNavStart(final String elementName, final Hashtable attributes) {
        // The nav opening tag itself is dispatched here first, so navlink exists before any nested
        // element is handled.
        if (this.navlink == null) {
            this.navlink = new XProfileParser$NavlinkType(true);
        }
        // The ver attribute of navigation becomes the version that applyProfile compares with
        // screenHeight.
        if (elementName.equalsIgnoreCase("navigation") && this.sectionState == 0) {
            if (attributes.containsKey("ver")) {
                this.navlink.version = attributes.get("ver").toString();
            }
        } else if (elementName.equalsIgnoreCase("keywords") && this.sectionState == 0) {
            this.sectionState = 1;
        } else if (elementName.equalsIgnoreCase("searchengine") && this.sectionState == 0) {
            this.sectionState = 6;
        } else if (elementName.equalsIgnoreCase("tab") && this.sectionState == 0) {
            // A tab writes to tabs[tabCount]; handleNavEnd stops tabCount at 4, so a fifth tab and
            // any later ones all land in index 4.
            this.sectionState = 2;
            if (attributes.containsKey("name")) {
                this.navlink.tabs[this.navlink.tabCount].name = attributes.get("name").toString();
            }
        } else if (elementName.equalsIgnoreCase("group") && this.sectionState == 2) {
            // A group directly in a tab fills the group slot at that tab's groupCount; the mod
            // attribute is stored as mode.
            this.sectionState = 3;
            if (attributes.containsKey("name")) {
                this.navlink.tabs[this.navlink.tabCount].groups[this.navlink.tabs[this.navlink.tabCount].groupCount].name = attributes
                        .get("name").toString();
            }
            if (attributes.containsKey("href")) {
                this.navlink.tabs[this.navlink.tabCount].groups[this.navlink.tabs[this.navlink.tabCount].groupCount].href = attributes
                        .get("href").toString();
            }
            if (attributes.containsKey("url")) {
                this.navlink.tabs[this.navlink.tabCount].groups[this.navlink.tabs[this.navlink.tabCount].groupCount].url = attributes
                        .get("url").toString();
            }
            if (attributes.containsKey("mod")) {
                this.navlink.tabs[this.navlink.tabCount].groups[this.navlink.tabs[this.navlink.tabCount].groupCount].mode = attributes
                        .get("mod").toString();
            }
        } else if (elementName.equalsIgnoreCase("group") && this.sectionState == 4) {
            // Group attributes inside more go to more's own group list, which is counted
            // separately from the tab's groups.
            this.sectionState = 5;
            if (attributes.containsKey("name")) {
                this.navlink.tabs[this.navlink.tabCount].more.groups[this.navlink.tabs[this.navlink.tabCount].more.groupCount].name = attributes
                        .get("name").toString();
            }
            if (attributes.containsKey("href")) {
                this.navlink.tabs[this.navlink.tabCount].more.groups[this.navlink.tabs[this.navlink.tabCount].more.groupCount].href = attributes
                        .get("href").toString();
            }
            if (attributes.containsKey("url")) {
                this.navlink.tabs[this.navlink.tabCount].more.groups[this.navlink.tabs[this.navlink.tabCount].more.groupCount].url = attributes
                        .get("url").toString();
            }
            if (attributes.containsKey("mod")) {
                this.navlink.tabs[this.navlink.tabCount].more.groups[this.navlink.tabs[this.navlink.tabCount].more.groupCount].mode = attributes
                        .get("mod").toString();
            }
        } else if (elementName.equalsIgnoreCase("more") && this.sectionState == 2) {
            // more is accepted only directly inside a tab; its end tag returns to state 2.
            this.sectionState = 4;
        } else {
            // Elements that change no state are read according to the current state; anything not
            // named here, such as content inside keywords, is ignored.
            switch (this.sectionState) {
                case 2: {
                    // A link directly in a tab goes to the tab's own link arrays at its linkCount.
                    if (elementName.equalsIgnoreCase("link")) {
                        if (attributes.containsKey("name")) {
                            this.navlink.tabs[this.navlink.tabCount].linkNames[this.navlink.tabs[this.navlink.tabCount].linkCount] = attributes
                                    .get("name").toString();
                        }
                        if (attributes.containsKey("href")) {
                            this.navlink.tabs[this.navlink.tabCount].linkHrefs[this.navlink.tabs[this.navlink.tabCount].linkCount] = attributes
                                    .get("href").toString();
                        }
                        if (attributes.containsKey("url")) {
                            this.navlink.tabs[this.navlink.tabCount].linkUrls[this.navlink.tabs[this.navlink.tabCount].linkCount] = attributes
                                    .get("url").toString();
                        }
                        if (attributes.containsKey("mod")) {
                            this.navlink.tabs[this.navlink.tabCount].linkModes[this.navlink.tabs[this.navlink.tabCount].linkCount] = attributes
                                    .get("mod").toString();
                        }
                        break;
                    }
                    break;
                }

                case 3: {
                    // A link in a group goes to that group's arrays, indexed by the group's own
                    // linkCount rather than the tab's.
                    if (elementName.equalsIgnoreCase("link")) {
                        if (attributes.containsKey("name")) {
                            this.navlink.tabs[this.navlink.tabCount].groups[this.navlink.tabs[this.navlink.tabCount].groupCount].linkNames[this.navlink.tabs[this.navlink.tabCount].groups[this.navlink.tabs[this.navlink.tabCount].groupCount].linkCount] = attributes
                                    .get("name").toString();
                        }
                        if (attributes.containsKey("href")) {
                            this.navlink.tabs[this.navlink.tabCount].groups[this.navlink.tabs[this.navlink.tabCount].groupCount].linkHrefs[this.navlink.tabs[this.navlink.tabCount].groups[this.navlink.tabs[this.navlink.tabCount].groupCount].linkCount] = attributes
                                    .get("href").toString();
                        }
                        if (attributes.containsKey("url")) {
                            this.navlink.tabs[this.navlink.tabCount].groups[this.navlink.tabs[this.navlink.tabCount].groupCount].linkUrls[this.navlink.tabs[this.navlink.tabCount].groups[this.navlink.tabs[this.navlink.tabCount].groupCount].linkCount] = attributes
                                    .get("url").toString();
                        }
                        if (attributes.containsKey("mod")) {
                            this.navlink.tabs[this.navlink.tabCount].groups[this.navlink.tabs[this.navlink.tabCount].groupCount].linkModes[this.navlink.tabs[this.navlink.tabCount].groups[this.navlink.tabs[this.navlink.tabCount].groupCount].linkCount] = attributes
                                    .get("mod").toString();
                        }
                        break;
                    }
                    break;
                }

                case 4: {
                    // more holds one set of extra values, so a second extra element overwrites the
                    // first.
                    if (elementName.equalsIgnoreCase("extra")) {
                        if (attributes.containsKey("name")) {
                            this.navlink.tabs[this.navlink.tabCount].more.extraName = attributes.get("name").toString();
                        }
                        if (attributes.containsKey("href")) {
                            this.navlink.tabs[this.navlink.tabCount].more.extraHref = attributes.get("href").toString();
                        }
                        if (attributes.containsKey("url")) {
                            this.navlink.tabs[this.navlink.tabCount].more.extraUrl = attributes.get("url").toString();
                        }
                        if (attributes.containsKey("mod")) {
                            this.navlink.tabs[this.navlink.tabCount].more.extraMode = attributes.get("mod").toString();
                        }
                        break;
                    }
                    break;
                }

                case 5: {
                    // Links in a group under more fill that group's arrays the same way as in
                    // state 3.
                    if (elementName.equalsIgnoreCase("link")) {
                        if (attributes.containsKey("name")) {
                            this.navlink.tabs[this.navlink.tabCount].more.groups[this.navlink.tabs[this.navlink.tabCount].more.groupCount].linkNames[this.navlink.tabs[this.navlink.tabCount].more.groups[this.navlink.tabs[this.navlink.tabCount].more.groupCount].linkCount] = attributes
                                    .get("name").toString();
                        }
                        if (attributes.containsKey("href")) {
                            this.navlink.tabs[this.navlink.tabCount].more.groups[this.navlink.tabs[this.navlink.tabCount].more.groupCount].linkHrefs[this.navlink.tabs[this.navlink.tabCount].more.groups[this.navlink.tabs[this.navlink.tabCount].more.groupCount].linkCount] = attributes
                                    .get("href").toString();
                        }
                        if (attributes.containsKey("url")) {
                            this.navlink.tabs[this.navlink.tabCount].more.groups[this.navlink.tabs[this.navlink.tabCount].more.groupCount].linkUrls[this.navlink.tabs[this.navlink.tabCount].more.groups[this.navlink.tabs[this.navlink.tabCount].more.groupCount].linkCount] = attributes
                                    .get("url").toString();
                        }
                        if (attributes.containsKey("mod")) {
                            this.navlink.tabs[this.navlink.tabCount].more.groups[this.navlink.tabs[this.navlink.tabCount].more.groupCount].linkModes[this.navlink.tabs[this.navlink.tabCount].more.groups[this.navlink.tabs[this.navlink.tabCount].more.groupCount].linkCount] = attributes
                                    .get("mod").toString();
                        }
                        break;
                    }
                    break;
                }

                case 6: {
                    if (elementName.equalsIgnoreCase("link")) {
                        // The object is created on the first link, not on the searchengine
                        // element, so a section without links leaves searchEngine null and
                        // saveProfiles skips it.
                        if (this.searchEngine == null) {
                            this.searchEngine = new XProfileParser$SearchEngineType(7);
                        }
                        // Once count reaches 10, handleNavEnd stops incrementing it, so further
                        // links are skipped here instead of overwriting the last slot; mod is not
                        // kept for search engines.
                        if (this.searchEngine.count < 10) {
                            if (attributes.containsKey("name")) {
                                this.searchEngine.names[this.searchEngine.count] = attributes.get("name").toString();
                            }
                            if (attributes.containsKey("href")) {
                                this.searchEngine.hrefs[this.searchEngine.count] = attributes.get("href").toString();
                            }
                            if (attributes.containsKey("url")) {
                                this.searchEngine.urls[this.searchEngine.count] = attributes.get("url").toString();
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Downloads the response for requestUrl and feeds it through the pull parser. It returns true
     * only when the whole document was walked without an exception, which says nothing about the
     * profile's own result value. Every failure path returns false, and run then reports onError.
     */
    private boolean fetchAndParse() {
        try {
            if (this.requestUrl == null || this.requestUrl.length() == 0) {
                return false;
            }
            this.httpRequest = new HttpFetcher();
            this.responseStream = this.httpRequest.fetch(this.requestUrl, "Get", null, null, null, null, null);
            // A null stream releases the fetcher and ends with false.
            if (this.responseStream == null) {
                this.httpRequest.close();
                this.httpRequest = null;
                if (this.responseStream == null) {
                    return false;
                }
            }
            // The whole body is read into memory and decoded as UTF-8 before parsing, so the XML
            // declaration can be searched for as text.
            final byte[] responseData = UpdateSettings.readStreamBytes(this.responseStream);
            final String responseText = new String(responseData, "utf-8");
            // A body with no XML declaration anywhere counts as a failure.
            if (responseText.indexOf("<?xml") == -1) {
                return false;
            }
            final boolean xmlFirst = responseText.startsWith("<?xml");
            byte[] xmlBytes;
            // Anything before the declaration is cut off, because XML allows a declaration only at
            // the very start; for example, a body of ok<?xml … is parsed from index 2.
            if (!xmlFirst) {
                final String xmlContent = responseText.substring(responseText.indexOf("<?xml"));
                xmlBytes = xmlContent.getBytes("utf-8");
            } else {
                xmlBytes = responseText.getBytes("utf-8");
            }
            final ByteArrayInputStream byteStream = new ByteArrayInputStream(xmlBytes);
            this.parser = Xml.newPullParser();
            // A null encoding lets the parser take the encoding from the declaration or fall back
            // to its default.
            this.parser.setInput(byteStream, null);
            int eventType = this.parser.getEventType();
            // Event codes follow XmlPullParser: 0 START_DOCUMENT, 1 END_DOCUMENT, 2 START_TAG, 3
            // END_TAG and 4 TEXT; other codes are skipped, and the loop ends at END_DOCUMENT.
            while (eventType != 1) {
                try {
                    switch (eventType) {
                        case 0: {
                            break;
                        }

                        case 2: {
                            this.onStartElement();
                            break;
                        }

                        case 3: {
                            this.onEndElement();
                            break;
                        }

                        case 4: {
                            final String text = this.parser.getText();
                            if (text == null || text.length() <= 0) {
                                break;
                            }
                            // drop line breaks and collapse runs of spaces
                            final StringBuffer buffer = new StringBuffer();
                            final char[] chars = text.toCharArray();
                            boolean lastSpace = false;
                            // Line breaks are removed without adding a space and do not reset
                            // lastSpace, so two spaces around a break still collapse. For example,
                            // two spaces, a, CR LF, two spaces, b, two spaces becomes space a
                            // space b space and then a b after trim, while a LF b becomes ab. Tabs
                            // inside the text are kept.
                            for (int i = 0; i < chars.length; ++i) {
                                if (chars[i] != '\r' && chars[i] != '\n') {
                                    if (chars[i] != ' ' || (chars[i] == ' ' && !lastSpace)) {
                                        buffer.append(chars[i]);
                                    }
                                    lastSpace = (chars[i] == ' ');
                                }
                            }
                            final String s3 = buffer.toString().trim();
                            // Whitespace-only text is dropped, so the section handlers never
                            // receive an empty string.
                            if (s3 == null || s3.length() <= 0) {
                                break;
                            }
                            this.dispatchText(s3);
                            break;
                        }
                    }
                    eventType = this.parser.next();
                } catch (Exception e3) {
                    e3.printStackTrace();
                    this.httpRequest.close();
                    return false;
                }
            }
            this.httpRequest.close();
            return true;
        } catch (Exception e2) {
            e2.printStackTrace();
            this.httpRequest.close();
            return false;
        }
    }

    /**
     * Every start tag is pushed onto elementStack first, which keeps the stack balanced with the
     * pop in onEndElement. Attribute names are lower-cased so the handlers can look up name, href,
     * url and mod whatever case the document uses, and attributes with a null value are left out.
     */
    private void onStartElement() {
        final String elementName = this.parser.getName();
        this.elementStack.push(elementName);
        final Hashtable attributes = new Hashtable();
        for (int i = 0; i < this.parser.getAttributeCount(); ++i) {
            if (this.parser.getAttributeValue(i) != null) {
                attributes.put(this.parser.getAttributeName(i).toLowerCase(), this.parser.getAttributeValue(i));
            }
        }
        // A section is entered only from state 0, so a nested element named like a section, such
        // as result inside av, stays in the current section.
        if (this.parseState == 0) {
            if (elementName.equalsIgnoreCase("result")) {
                this.parseState = 1;
            } else if (elementName.equalsIgnoreCase("sv")) {
                this.parseState = 2;
            } else if (elementName.equalsIgnoreCase("nav")) {
                this.parseState = 3;
            } else if (elementName.equalsIgnoreCase("av")) {
                this.parseState = 4;
            } else if (elementName.equalsIgnoreCase("user")) {
                this.parseState = 5;
            } else if (elementName.equalsIgnoreCase("SERVER")) {
                this.parseState = 6;
            } else if (elementName.equalsIgnoreCase("baidu")) {
                this.parseState = 7;
            } else if (elementName.equalsIgnoreCase("city")) {
                this.parseState = 8;
            } else if (elementName.equalsIgnoreCase("waplist")) {
                this.parseState = 9;
            } else if (elementName.equalsIgnoreCase("fweblist")) {
                this.parseState = 10;
            }
        }
        // The section's own opening tag is also passed to its handler; handleNavStart and
        // handleCityStart rely on this to create navlink and city.
        switch (this.parseState) {
            case 1: {
                this.handleResultStart(elementName, attributes);
                break;
            }

            case 2: {
                this.handleUpdateStart(elementName, attributes);
                break;
            }

            case 3: {
                this.handleNavStart(elementName, attributes);
                break;
            }

            case 4: {
                this.handleAvStart(elementName, attributes);
                break;
            }

            case 5: {
                this.handleUserStart(elementName, attributes);
                break;
            }

            case 6: {
                this.handleServerStart(elementName, attributes);
                break;
            }

            case 7: {
                this.handleBaiduStart(elementName, attributes);
                break;
            }
            case 8: {
                this.handleCityStart(elementName, attributes);
                break;
            }
            case 9: {
                this.handleWapListStart(elementName, attributes);
                break;
            }
            case 10: {
                this.handleFwebListStart(elementName, attributes);
                break;
            }
        }
    }

    /**
     * Advances the counts that handleNavStart indexes with and moves sectionState back out. Link
     * counts stop at 80 and group counts at 50. With 82 links in a tab, links 1 to 80 fill indexes
     * 0 to 79, then links 81 and 82 both write index 80, and the last one remains.
     */
    private void handleNavEnd(final String elementName) {
        switch (this.sectionState) {
            case 1: {
                // Only the end of keywords leaves state 1; end tags of elements inside it are
                // ignored.
                if (!elementName.equalsIgnoreCase("title") && elementName.equalsIgnoreCase("keywords")) {
                    this.sectionState = 0;
                    break;
                }
                break;
            }

            case 2: {
                if (elementName.equalsIgnoreCase("tab")) {
                    // The count is capped at 4, but the state still returns to 0, so any later tab
                    // reuses index 4.
                    if (this.navlink.tabCount < 4) {
                        ++this.navlink.tabCount;
                    }
                    this.sectionState = 0;
                    break;
                }
                if (elementName.equalsIgnoreCase("link") && this.navlink.tabs[this.navlink.tabCount].linkCount < 80) {
                    ++this.navlink.tabs[this.navlink.tabCount].linkCount;
                    break;
                }
                break;
            }

            case 3: {
                if (elementName.equalsIgnoreCase("group")) {
                    // The group always returns to state 2, even when groupCount is already 50 and
                    // the next group will reuse index 50.
                    if (this.navlink.tabs[this.navlink.tabCount].groupCount < 50) {
                        ++this.navlink.tabs[this.navlink.tabCount].groupCount;
                    }
                    this.sectionState = 2;
                    break;
                }
                if (elementName.equalsIgnoreCase("link")
                        && this.navlink.tabs[this.navlink.tabCount].groups[this.navlink.tabs[this.navlink.tabCount].groupCount].linkCount < 80) {
                    ++this.navlink.tabs[this.navlink.tabCount].groups[this.navlink.tabs[this.navlink.tabCount].groupCount].linkCount;
                    break;
                }
                break;
            }

            case 4: {
                if (elementName.equalsIgnoreCase("more")) {
                    this.sectionState = 2;
                    break;
                }
                break;
            }

            case 5: {
                if (elementName.equalsIgnoreCase("group")) {
                    if (this.navlink.tabs[this.navlink.tabCount].more.groupCount < 50) {
                        ++this.navlink.tabs[this.navlink.tabCount].more.groupCount;
                    }
                    this.sectionState = 4;
                    break;
                }
                if (elementName.equalsIgnoreCase("link")
                        && this.navlink.tabs[this.navlink.tabCount].more.groups[this.navlink.tabs[this.navlink.tabCount].more.groupCount].linkCount < 80) {
                    ++this.navlink.tabs[this.navlink.tabCount].more.groups[this.navlink.tabs[this.navlink.tabCount].more.groupCount].linkCount;
                    break;
                }
                break;
            }

            case 6: {
                if (elementName.equalsIgnoreCase("link")) {
                    // count stops at 10, which matches the start-side check that skips any further
                    // links.
                    if (this.searchEngine.count < 10) {
                        ++this.searchEngine.count;
                    }
                    break;
                }
                if (elementName.equalsIgnoreCase("searchengine")) {
                    this.sectionState = 0;
                    break;
                }
                break;
            }
        }
    }

    private void handleAvStart(final String elementName, final Hashtable attributes) {
    }

    /**
     * Pops the name that onStartElement pushed, so the top of elementStack again names the
     * enclosing element.
     */
    private void onEndElement() {
        final String elementName = this.elementStack.pop().toString();
        // The end of the element that opened the current section returns parseState to 0 without
        // reaching the section handler; every other end tag goes to that section's end handler.
        // The match is by name only, so inside the result section a nested result element that
        // closes also ends the section.
        if ((this.parseState == 1 && elementName.equalsIgnoreCase("result"))
                || (this.parseState == 2 && elementName.equalsIgnoreCase("sv"))
                || (this.parseState == 3 && elementName.equalsIgnoreCase("nav"))
                || (this.parseState == 4 && elementName.equalsIgnoreCase("av"))
                || (this.parseState == 5 && elementName.equalsIgnoreCase("user"))
                || (this.parseState == 6 && elementName.equalsIgnoreCase("SERVER"))
                || (this.parseState == 7 && elementName.equalsIgnoreCase("BAIDU"))
                || (this.parseState == 8 && elementName.equalsIgnoreCase("city"))
                || (this.parseState == 9 && elementName.equalsIgnoreCase("waplist"))
                || (this.parseState == 10 && elementName.equalsIgnoreCase("fweblist"))) {
            this.parseState = 0;
        } else {
            switch (this.parseState) {
                case 1: {
                    this.handleResultEnd(elementName);
                    break;
                }

                case 2: {
                    this.handleUpdateEnd(elementName);
                    break;
                }

                case 3: {
                    this.handleNavEnd(elementName);
                    break;
                }

                case 4: {
                    this.handleAvEnd(elementName);
                    break;
                }

                case 5: {
                    this.handleUserEnd(elementName);
                    break;
                }

                case 6: {
                    this.handleServerEnd(elementName);
                    break;
                }

                case 7: {
                    this.handleBaiduEnd(elementName);
                    break;
                }
                case 8: {
                    this.handleCityEnd(elementName);
                    break;
                }
                case 9: {
                    this.handleWapListEnd(elementName);
                    break;
                }
                case 10: {
                    this.handleFwebListEnd(elementName);
                    break;
                }
            }
        }
    }

    private void handleAvEnd(final String elementName) {
    }

    private void handleUserStart(final String elementName, final Hashtable attributes) {
    }

    private void handleUserEnd(final String elementName) {
    }

    private void handleBaiduStart(final String elementName, final Hashtable attributes) {
    }

    private void handleBaiduEnd(final String elementName) {
    }

    /**
     * The city opening tag reaches this handler because onStartElement dispatches it after setting
     * state 8, so each city section starts with a fresh CityType.
     */
    private void handleCityStart(final String elementName, final Hashtable attributes) {
        if (elementName.equalsIgnoreCase("city")) {
            this.city = new XProfileParser$CityType();
        }
    }

    private void handleCityEnd(final String elementName) {
        if (this.city.result != null && this.city.message != null && this.city.message.length() > 0
                && this.city.message.indexOf("@") > 0) {
        }
    }

    /**
     * Each loop element appends an empty WapItem; domain and path text inside it fill the newest
     * item.
     */
    private void handleWapListStart(final String elementName, final Hashtable attributes) {
        if (elementName.equalsIgnoreCase("loop")) {
            final XProfileParser$WapList$WapItem wi = new XProfileParser$WapList$WapItem();
            this.wapList.items.add(wi);
        }
    }

    private void handleWapListEnd(final String elementName) {
    }

    private void handleFwebListStart(final String elementName, final Hashtable attributes) {
        if (elementName.equalsIgnoreCase("loop")) {
            final XProfileParser$WapList$WapItem wi = new XProfileParser$WapList$WapItem();
            this.fwebList.items.add(wi);
        }
    }

    private void handleFwebListEnd(final String elementName) {
    }

    /**
     * Only text directly inside a result element that equals 1, as in <result>1</result>, marks
     * success; any other value leaves success as it was.
     */
    private void handleResultText(final String text) {
        final String elementName = this.elementStack.peek().toString();
        if (elementName.equalsIgnoreCase("result") && text.equalsIgnoreCase("1")) {
            this.success = true;
        }
    }

    /**
     * Writes the same update.result field as the sv section. Unlike the other numeric handlers,
     * parseInt is not caught here, so non-numeric text fails the whole fetch.
     */
    private void handleServerText(final String text) {
        final String elementName = this.elementStack.peek().toString();
        if (elementName.equalsIgnoreCase("result")) {
            this.update.result = Integer.parseInt(text);
        } else if (elementName.equalsIgnoreCase("host")) {
        }
    }

    /**
     * Non-numeric result text is ignored and keeps the earlier value; the other fields take the
     * text as it is.
     */
    private void handleUpdateText(final String text) {
        final String elementName = this.elementStack.peek().toString();
        if (elementName.equalsIgnoreCase("result")) {
            try {
                this.update.result = Integer.parseInt(text);
            } catch (Exception ex) {
            }
        } else if (elementName.equalsIgnoreCase("msg")) {
            this.update.message = text;
        } else if (elementName.equalsIgnoreCase("url")) {
            this.update.url = text;
        } else if (elementName.equalsIgnoreCase("launch_data")) {
            this.update.launchData = text;
        } else if (elementName.equalsIgnoreCase("version")) {
            this.update.version = text;
        } else if (elementName.equalsIgnoreCase("desc")) {
            this.update.description = text;
        }
    }

    /**
     * Only a result element read while sectionState is 0 is used; text inside tabs, groups and
     * keywords is not kept.
     */
    private void handleNavText(final String text) {
        final String elementName = this.elementStack.peek().toString();
        switch (this.sectionState) {
            case 0: {
                if (elementName.equalsIgnoreCase("result")) {
                    try {
                        this.navResult = Integer.parseInt(text);
                    } catch (Exception ex) {
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * applyProfile acts on these values only when the stored profileId is positive.
     */
    private void handleAvText(final String text) {
        final String elementName = this.elementStack.peek().toString();
        if (elementName.equalsIgnoreCase("result")) {
            try {
                this.avResult = Integer.parseInt(text);
            } catch (Exception ex) {
            }
        } else if (elementName.equalsIgnoreCase("url")) {
            this.url = text;
        } else if (elementName.equalsIgnoreCase("version")) {
            this.version = text;
        }
    }

    /**
     * Depends on element order: result must come before msg. With result 2 and then msg 17,
     * errorCode becomes 17. With result 0, or with msg before any result (resultValue still -1),
     * errorCode takes that value instead of the msg text. Non-numeric msg text leaves errorCode
     * unchanged.
     */
    private void handleUserText(final String text) {
        final String elementName = this.elementStack.peek().toString();
        if (elementName.equalsIgnoreCase("msg")) {
            if (this.resultValue <= 0) {
                XProfileParser.errorCode = this.resultValue;
            } else {
                try {
                    XProfileParser.errorCode = Integer.parseInt(text);
                } catch (Exception e) {
                }
            }
        } else if (elementName.equalsIgnoreCase("result")) {
            try {
                this.resultValue = Integer.parseInt(text);
            } catch (Exception e2) {
            }
        }
    }

    private void handleBaiduText(final String text) {
        final String elementName = this.elementStack.peek().toString();
        if (elementName.equalsIgnoreCase("result")) {
        } else if (elementName.equalsIgnoreCase("msg") && text != null && !text.equals("")) {
        }
    }

    /**
     * msg is kept only after a result has been seen in the same city section; the text is never
     * empty here because fetchAndParse drops empty text.
     */
    private void handleCityText(final String text) {
        final String elementName = this.elementStack.peek().toString();
        if (elementName.equalsIgnoreCase("result")) {
            this.city.result = text;
        } else if (elementName.equalsIgnoreCase("msg") && text.length() > 0 && this.city.result != null) {
            this.city.message = text;
        }
    }

    /**
     * Result text that is not a number is printed and ignored. domain and path go to the last
     * item, so they must appear inside a loop element; before any loop, get(-1) throws and the
     * fetch fails.
     */
    private void handleWapListText(final String text) {
        final String elementName = this.elementStack.peek().toString();
        if (elementName.equalsIgnoreCase("result")) {
            try {
                this.wapList.result = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (elementName.equalsIgnoreCase("version")) {
            this.wapList.version = text;
        } else if (elementName.equalsIgnoreCase("domain")) {
            ((XProfileParser$WapList$WapItem) this.wapList.items.get(this.wapList.items.size() - 1)).domain = text;
        } else if (elementName.equalsIgnoreCase("path")) {
            ((XProfileParser$WapList$WapItem) this.wapList.items.get(this.wapList.items.size() - 1)).path = text;
        }
    }

    /**
     * Applies the same rules as handleWapListText, but to fwebList.
     */
    private void handleFwebListText(final String text) {
        final String elementName = this.elementStack.peek().toString();
        if (elementName.equalsIgnoreCase("result")) {
            try {
                this.fwebList.result = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (elementName.equalsIgnoreCase("version")) {
            this.fwebList.version = text;
        } else if (elementName.equalsIgnoreCase("domain")) {
            ((XProfileParser$WapList$WapItem) this.fwebList.items.get(this.fwebList.items.size() - 1)).domain = text;
        } else if (elementName.equalsIgnoreCase("path")) {
            ((XProfileParser$WapList$WapItem) this.fwebList.items.get(this.fwebList.items.size() - 1)).path = text;
        }
    }

    /**
     * Must be set before run; the callbacks arrive on whichever thread executes run.
     */
    public void setListener(final XProfileParser$IListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches and applies the profile once per instance. After a successful walk, the parts are
     * saved and applied, then dropped so the parsed data can be collected. A failed fetch reports
     * onError and leaves loaded false, so a later call fetches again. An exception in these steps
     * is only printed, and no callback follows it.
     */
    @Override
    public void run() {
        try {
            if (!this.loaded) {
                if (this.fetchAndParse()) {
                    this.loaded = true;
                    this.saveProfiles();
                    this.applyProfile();
                    // The fields are null from here on; loaded keeps run from reaching code that
                    // would use them again.
                    this.searchEngine = null;
                    this.navlink = null;
                    this.wapList = null;
                    this.fwebList = null;
                    System.gc();
                } else if (this.listener != null) {
                    this.listener.onError(this, GoApplication.instance.getString(R.string.profile_parse_error));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
