package com.pellanex.xbrowser.colorpicker;

public interface SuperSeekBar$ColorAdjustListener {
    /**
     * colorRgb is the current colour with its HSV value set from the thumb position.
     */
    void onColorAdjusted(int colorRgb);
}
