/*
 * EditText subclass whose every constructor calls an empty init hook, so it behaves as a plain
 * EditText.
 */
package com.pellanex.xbrowser.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FontEditText extends EditText {

    public FontEditText(Context context) {
        super(context);
        init();
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs after the superclass constructor in all three constructors.
     */
    private void init() {
    }
}
