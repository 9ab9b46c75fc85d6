/*
 * Top of the parsed navigation profile. It creates five TabType objects up front, and they follow
 * its allocateLinks choice. The parser fills them and sets tabCount. save trims the object to the
 * used tabs and writes it to the navlink.profile file through XProfileParser, and load reads it
 * back.
 */
package com.pellanex.xbrowser.gowidgetutils;

import android.content.Context;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The navigation links of the profile: up to five tabs, which the home guide shows as rows.
 */
public class XProfileParser$NavlinkType implements Serializable {
    public String version;
    public XProfileParser$NavlinkType$TabType[] tabs = new XProfileParser$NavlinkType$TabType[5];
    public int tabCount;
    /**
     * The parser needs room for every link; a loaded profile holds only the saved ones.
     */
    public boolean allocateLinks;

    public XProfileParser$NavlinkType(boolean allocateLinks) {
        super();
        this.allocateLinks = allocateLinks;
        // All five tabs exist even when fewer are parsed; tabCount tells how many hold data.
        for (int i = 0; i < this.tabs.length; i++) {
            this.tabs[i] = new XProfileParser$NavlinkType$TabType(this);
        }
    }

    /**
     * Saves the parsed tabs only, each trimmed to its counts, so that the guide finds every array
     * exactly as long as its count.
     */
    public void save() {
        // Example: with tabCount 2 the array keeps tabs 0 and 1, each trimmed. This object itself
        // changes, so afterwards it holds only the saved data.
        this.tabs = Arrays.copyOf(this.tabs, this.tabCount);
        for (int i = 0; i < this.tabs.length; i++) {
            this.tabs[i].trim();
        }
        XProfileParser.saveProfile("navlink.profile", this);
    }

    /**
     * The saved navigation links, or null before a profile with them was saved.
     */
    public static XProfileParser$NavlinkType load(Context context) {
        return (XProfileParser$NavlinkType) XProfileParser.loadProfile(context, "navlink.profile");
    }
}
