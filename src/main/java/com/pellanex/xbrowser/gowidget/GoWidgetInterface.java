package com.pellanex.xbrowser.gowidget;

import android.view.KeyEvent;

import com.pellanex.xbrowser.BrowserActionInterface;

/** Interface for the widget. Handles the basic widget interactions */
public interface GoWidgetInterface {
  public void show();

  /**
   * Stores the target that later receives the browser actions the widget raises.
   */
  public void setActionHandler(BrowserActionInterface target);

  /** Handle key events, if any, that are sent to the widget. */
  public boolean handleKey(int keyCode, KeyEvent msg);

  public void hide();

}
