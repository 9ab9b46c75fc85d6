/*
 * Callback for a profile request: update notified, or failure with message.
 */
package com.pellanex.xbrowser;

public interface GoApplication$IProfileDownloadListener {
    public void onUpdateNotified();

    public void onProfileFailed(String msg);
}
