/*
 * Callbacks the profile parser makes after a fetch: the profile loaded, an update notice with its
 * status and text, or an error.
 */
package com.pellanex.xbrowser.gowidgetutils;

public interface XProfileParser$IListener {
    void onProfileLoaded(XProfileParser parser);

    void onUpdateReceived(XProfileParser parser, int status, String message, String detail);

    void onError(XProfileParser parser, String message);
}
