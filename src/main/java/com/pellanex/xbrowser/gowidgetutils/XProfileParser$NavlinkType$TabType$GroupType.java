/*
 * Holds one named group of navigation links inside a tab. Parallel arrays keep each link's name,
 * href, url and mode, and the group also keeps its own href, url and mode. The link arrays are
 * created only when the owning navlink has allocateLinks set; otherwise they stay null.
 */
package com.pellanex.xbrowser.gowidgetutils;

import java.io.Serializable;

public class XProfileParser$NavlinkType$TabType$GroupType implements Serializable {
    final XProfileParser$NavlinkType$TabType tab;
    public String name;
    public int linkCount;
    public String[] linkNames;
    public String[] linkHrefs;
    public String[] linkUrls;
    public String[] linkModes;
    public String href;
    public String url;
    public String mode;

    public XProfileParser$NavlinkType$TabType$GroupType(final XProfileParser$NavlinkType$TabType tabType) {
        super();
        this.tab = tabType;
        if (tabType.navlink.allocateLinks) {
            // The parser counts up to 80 links and may write one past that count.
            this.linkNames = new String[81];
            this.linkUrls = new String[81];
            this.linkHrefs = new String[81];
            this.linkModes = new String[81];
        }
    }
}
