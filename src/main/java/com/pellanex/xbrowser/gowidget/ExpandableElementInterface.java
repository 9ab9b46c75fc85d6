/*
 * Adds no members; any implementer is simply also a ScreenElementInterface.
 */
package com.pellanex.xbrowser.gowidget;

public interface ExpandableElementInterface extends ScreenElementInterface {
}
