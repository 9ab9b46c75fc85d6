package com.pellanex.xbrowser;

import unnamed.BrowserCommandTarget;
import unnamed.LayoutElement;

/**
 * Callbacks a manager gets from the browser about notifications, loaded resources, page state and
 * setting changes.
 */
public interface BrowserActionInterface {

    /**
     * BaseManager ignores these unless a subclass overrides it.
     */
    void onNotify(String action, String data);

    void onResourceLoaded(String url, String mime, LayoutElement wp, int[] header);

    void setPageListener(int[] header, BrowserCommandTarget ds);

    /**
     * State changed in web page
     * 
     * @param url resource url
     * @param isLoading whether page is loading
     */
    void onStateChanged(String url, boolean isLoading, boolean canGoBack,
            int scrollPos, boolean showReloadBtn);

    /**
     * A Int config changed
     * 
     * @param key config key
     * @param newValue new value
     */
    void updateIntSetting(int key, int newValue);

    /**
     * A String config changed
     * 
     * @param key config key
     * @param newValue new value
     */
    void updateStringSetting(int key, String newValue);

    void setMode2(int newMode);

    int getMode();
}
