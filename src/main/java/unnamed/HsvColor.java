/*
 * Holds hue, saturation and brightness as public floats, together with the ColorPickView they
 * belong to.
 */
package unnamed;

import com.pellanex.xbrowser.colorpicker.ColorPickView;

public class HsvColor {

    final ColorPickView view;
    
    public float hue;
    public float saturation;
    public float brightness;
    
    public HsvColor(ColorPickView view, float h, float s, float b) {
        this.view = view;
        hue = h;
        saturation = s;
        brightness = b;
    }
}
