/*
 * Holds the result and msg text read from one city section.
 */
package com.pellanex.xbrowser.gowidgetutils;

public class XProfileParser$CityType {
    public String result;
    public String message;
}
