/*
 * One entry: a host suffix and an optional path prefix.
 */
package com.pellanex.xbrowser.gowidgetutils;

import java.io.Serializable;

public class XProfileParser$WapList$WapItem implements Serializable {
    public String domain;
    public String path;
}
