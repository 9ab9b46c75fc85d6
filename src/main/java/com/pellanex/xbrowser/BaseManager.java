package com.pellanex.xbrowser;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import unnamed.BrowserCommandTarget;
import unnamed.MenuView;
import unnamed.SelectionCallback2;

/**
 * Base for the browser's tab managers. The active flag is changed only by activate() and
 * deactivate(); subclasses decide what it controls.
 */
public abstract class BaseManager implements BrowserActionInterface, BrowserCommandTarget,
        SelectionCallback2 {

    public boolean active = false;
    public MenuView tab; // tab button view
    public ViewGroup container; // content container view

    /**
     * Key press event
     * 
     * @param keyCode key code
     * @param event key event
     * @return true(key press event was handled) or false(no processing)
     */
    public abstract boolean onKeyEvent(int keyCode, KeyEvent event);

    public abstract View getView();

    /**
     * The container must be assigned before this is called; a null container throws here.
     */
    public void setViewVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    public abstract void release();

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    public MenuView getBrowserTab() {
        return tab;
    }

    /**
     * Empty default, so subclasses override it only if they react to notifications.
     */
    @Override
    public void onNotify(String action, String data) {
        // do nothing in base manager
    }

}
