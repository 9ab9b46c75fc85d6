/*
 * Keeps the parsed search engines in three parallel arrays and a count, and saves itself to the
 * searchengine.profile file. forName reads a saved copy for a name prefix, or starts from an empty
 * one. It then puts a default address into each of the first three hrefs slots that is null or
 * empty.
 */
package com.pellanex.xbrowser.gowidgetutils;

import com.pellanex.xbrowser.GoApplication;

import java.io.Serializable;

/**
 * The search engines of the profile. hrefs holds the search address that the query is appended
 * to, indexed like UserInfo.searchEngine.
 */
public class XProfileParser$SearchEngineType implements Serializable {
    /**
     * Baidu, Google and Yahoo, the engines the search field offers; used until a profile names them.
     */
    private static final String[] DEFAULT_HREFS = new String[] {"http://m.baidu.com/s?word=",
            "http://www.google.com/m/search?q=", "http://m.yahoo.com/search?p="};
    public String[] names;
    public String[] hrefs;
    public String[] urls;
    public int count;

    public XProfileParser$SearchEngineType(int capacity) {
        super();
        // The parser stores up to 10 links whatever capacity is asked for.
        capacity = Math.max(capacity, 10);
        this.names = new String[capacity];
        this.hrefs = new String[capacity];
        this.urls = new String[capacity];
    }

    public void save() {
        XProfileParser.saveProfile("searchengine.profile", this);
    }

    /**
     * Reads the saved profile name + "searchengine.profile"; engines it lacks get the defaults.
     */
    public static XProfileParser$SearchEngineType forName(String name) {
        XProfileParser$SearchEngineType type = (XProfileParser$SearchEngineType) XProfileParser
                .loadProfile(GoApplication.instance, name + "searchengine.profile");
        // With no saved profile the object starts empty, so all three defaults are filled in.
        if (type == null) {
            type = new XProfileParser$SearchEngineType(DEFAULT_HREFS.length);
        }
        // Only slots 0 to 2 are checked, and a saved address there is kept. For example, a profile
        // with an empty hrefs[1] keeps its hrefs[0] and gets the second default in hrefs[1].
        for (int i = 0; i < DEFAULT_HREFS.length; i++) {
            if (type.hrefs[i] == null || type.hrefs[i].length() == 0) {
                type.hrefs[i] = DEFAULT_HREFS[i];
            }
        }
        return type;
    }
}
