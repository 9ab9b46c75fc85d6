/*
 * Serializable list of WapItem entries with the profile's version and result. save and load go
 * through XProfileParser's profile files under the given file name, and load never returns null,
 * so callers always get a list whose items may be empty.
 */
package com.pellanex.xbrowser.gowidgetutils;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of sites (domain and path) from the profile.
 */
public class XProfileParser$WapList implements Serializable {
    public List items = new ArrayList();
    public String version;
    public int result;

    public void save(String fileName) {
        XProfileParser.saveProfile(fileName, this);
    }

    /**
     * The saved list, or an empty one before a profile was saved.
     */
    public static XProfileParser$WapList load(Context context, String fileName) {
        XProfileParser$WapList list = (XProfileParser$WapList) XProfileParser.loadProfile(context, fileName);
        return list != null ? list : new XProfileParser$WapList();
    }
}
