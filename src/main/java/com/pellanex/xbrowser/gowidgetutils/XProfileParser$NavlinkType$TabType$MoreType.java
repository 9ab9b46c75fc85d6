/*
 * Holds a tab's "more" part as a second set of 51 group objects plus one extra link. TabType
 * creates it and trim cuts its groups to groupCount.
 */
package com.pellanex.xbrowser.gowidgetutils;

import java.io.Serializable;

/**
 * The "more" part of a tab: its groups and one extra link.
 */
public class XProfileParser$NavlinkType$TabType$MoreType implements Serializable {
    public XProfileParser$NavlinkType$TabType$GroupType[] groups;
    public int groupCount;
    public String extraName;
    public String extraHref;
    public String extraUrl;
    public String extraMode;

    public XProfileParser$NavlinkType$TabType$MoreType(XProfileParser$NavlinkType$TabType tab) {
        super();
        // Gets its own fresh groups, bound to the owning tab, separate from the tab's own groups.
        this.groups = XProfileParser$NavlinkType$TabType.newGroups(tab);
    }
}
