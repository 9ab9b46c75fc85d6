/*
 * Holds one parsed tab with room for the parser to fill. The constructor allocates 81-slot link
 * arrays when the owning NavlinkType asks for them, plus 51 group objects and a MoreType with its
 * own 51 groups, all bound to this tab. linkCount and groupCount say how many slots hold data, and
 * trim shrinks every array to those counts before saving.
 */
package com.pellanex.xbrowser.gowidgetutils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One tab of the navigation links: its links, its groups and its "more" part. The parser counts
 * up to 80 links and 50 groups and may write one past that count.
 */
public class XProfileParser$NavlinkType$TabType implements Serializable {
    public final XProfileParser$NavlinkType navlink;
    public String name;
    public String[] linkNames;
    public String[] linkHrefs;
    public String[] linkUrls;
    public String[] linkModes;
    public int linkCount;
    public XProfileParser$NavlinkType$TabType$GroupType[] groups;
    public int groupCount;
    public XProfileParser$NavlinkType$TabType$MoreType more;

    public XProfileParser$NavlinkType$TabType(XProfileParser$NavlinkType navlink) {
        super();
        this.navlink = navlink;
        // With allocateLinks false the four link arrays stay null. The groups and the more part
        // are always created.
        if (navlink.allocateLinks) {
            this.linkNames = new String[81];
            this.linkHrefs = new String[81];
            this.linkUrls = new String[81];
            this.linkModes = new String[81];
        }
        this.groups = newGroups(this);
        this.more = new XProfileParser$NavlinkType$TabType$MoreType(this);
    }

    static XProfileParser$NavlinkType$TabType$GroupType[] newGroups(XProfileParser$NavlinkType$TabType tab) {
        // There are 51 slots, one more than the 50 groups counted, and every slot is filled, so no
        // group entry is null.
        XProfileParser$NavlinkType$TabType$GroupType[] groups = new XProfileParser$NavlinkType$TabType$GroupType[51];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new XProfileParser$NavlinkType$TabType$GroupType(tab);
        }
        return groups;
    }

    void trim() {
        // Example: linkCount 12 and groupCount 3 shrink the 81-slot link arrays to 12 entries and
        // the 51 groups to 3. The more part is cut to its own groupCount.
        this.linkNames = Arrays.copyOf(this.linkNames, this.linkCount);
        this.linkHrefs = Arrays.copyOf(this.linkHrefs, this.linkCount);
        this.linkUrls = Arrays.copyOf(this.linkUrls, this.linkCount);
        this.linkModes = Arrays.copyOf(this.linkModes, this.linkCount);
        this.groups = Arrays.copyOf(this.groups, this.groupCount);
        this.more.groups = Arrays.copyOf(this.more.groups, this.more.groupCount);
    }
}
