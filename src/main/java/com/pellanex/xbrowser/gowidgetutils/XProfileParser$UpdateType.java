/*
 * Plain holder for the update section's fields, with no behaviour of its own.
 */
package com.pellanex.xbrowser.gowidgetutils;

/**
 * The update section of the profile: result 1..5 asks the user to update.
 */
public class XProfileParser$UpdateType {
    public int result;
    public String message;
    public String url;
    public String launchData;
    public String version;
    public String description;
}
