package com.pellanex.xbrowser;

/**
 * Callbacks for the profile download, passed to requestProfile.
 */
public interface GoApplication$IProfileDownloadListener {
    public void onDownloadStarted();

    public void onDownloadFinished(String path);
}
