/*
 * Holds a code, a title and a url, starting at code -1 with empty strings so the fields begin
 * non-null.
 */
package com.pellanex.xbrowser.gowidgetutils;

public class XProfileParser$ItemResultType {
    public int code;
    public String title;
    public String url;

    public XProfileParser$ItemResultType() {
        super();
        this.code = -1;
        this.title = "";
        this.url = "";
    }
}
