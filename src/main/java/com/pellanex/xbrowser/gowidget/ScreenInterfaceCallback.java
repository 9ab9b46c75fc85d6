/*
 * Declares no members, so implementing it requires no methods at all.
 */
package com.pellanex.xbrowser.gowidget;

public interface ScreenInterfaceCallback {
}
