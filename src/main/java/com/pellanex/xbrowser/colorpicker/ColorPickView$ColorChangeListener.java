/*
 * Receives two colour ints from ColorPickView after each drag step inside its wheel.
 */
package com.pellanex.xbrowser.colorpicker;

public interface ColorPickView$ColorChangeListener {
    void onColorChanged(int selected, int calculated);
}
