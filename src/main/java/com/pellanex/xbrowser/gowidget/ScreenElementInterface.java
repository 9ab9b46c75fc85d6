package com.pellanex.xbrowser.gowidget;

/** Marker interface for elements shown within the widget. */
public interface ScreenElementInterface {
}
