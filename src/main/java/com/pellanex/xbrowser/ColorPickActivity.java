/*
 * Lets the user pick a theme colour on a colour wheel plus a brightness bar, previewing it live
 * and saving it on request. The wheel's onColorChanged and the bar's onColorAdjusted both funnel
 * into applyColor, which updates the red, green and blue channel panels, the tinted preview and
 * currentColor. onCreate restores the start colour and handle position from default preferences,
 * and seeds the last* channel cache. The preset, OK, cancel and random buttons share one
 * ColorPickClickListener, which gets the static accessors below for reaching the colour state and
 * saveTheme.
 */
package com.pellanex.xbrowser;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.xbrowser.colorpicker.ColorPickView;
import com.pellanex.xbrowser.colorpicker.ColorPickView$ColorChangeListener;
import com.pellanex.xbrowser.colorpicker.SingleColorPanel;
import com.pellanex.xbrowser.colorpicker.SuperSeekBar;
import com.pellanex.xbrowser.colorpicker.SuperSeekBar$ColorAdjustListener;
import com.alnora.gobrowser.webpage.UserInfo;

import java.util.Random;

import unnamed.AppConfig;
import unnamed.ColorPickClickListener;
import unnamed.ColorUtils;

/**
 * 主题编辑
 */
public class ColorPickActivity extends Activity implements
        ColorPickView$ColorChangeListener, SuperSeekBar$ColorAdjustListener {

    private ColorPickView colorPickView;

    private SuperSeekBar brightnessBar;

    private ImageView previewImage;

    private SingleColorPanel redPanel;

    private SingleColorPanel greenPanel;

    private SingleColorPanel bluePanel;

    /**
     * Last channel values pushed to each panel, kept so a panel is only redrawn when its own
     * channel changes.
     */
    private int lastRed;

    private int lastGreen;

    private int lastBlue;

    /**
     * Colour as last applied; this is the value read by the static accessors below.
     */
    private int currentColor;

    private SharedPreferences prefs;

    /**
     * colorGroupIds, labelIds and iconIds are parallel: index i of each describes the same preset
     * item, so all three must keep the same order and length.
     */
    private static final int[] colorGroupIds = new int[] {
            R.id.colorgroup_frame, R.id.colorgroup_xp, R.id.colorgroup_night
    };

    private static final int[] labelIds = new int[] {
            R.string.color_group_frame, R.string.color_group_xp, R.string.color_group_night
    };

    private static final int[] iconIds = new int[] {
            2130837616, 2130837614, 2130837615
    };

    private OnClickListener themeClickListener = new ColorPickClickListener(
            this);

    /**
     * Random hue from 0 to 360 with fixed saturation 0.36 and value 0.75, so random colours differ
     * only in hue.
     */
    private int randomColor() {
        float[] f = {
                new Random().nextFloat() * 360, 0.36f, 0.75f
        };
        return Color.HSVToColor(f);
    }

    /**
     * Static accessors give code outside the class access to the private colour state, to random
     * colour generation and to saveTheme.
     */
    public static int getCurrentColor(ColorPickActivity activity) {
        return activity.currentColor;
    }

    public static int setCurrentColor(ColorPickActivity activity, int color) {
        activity.currentColor = color;
        return color;
    }

    public static int nextRandomColor(ColorPickActivity activity) {
        return activity.randomColor();
    }

    /**
     * Saves the chosen colour and the picker handle's x and y as one array. It then refreshes the
     * themed drawables so they take the new colour, and closes the activity.
     */
    private void saveTheme(int color) {
        int[] pos = colorPickView.getHandlePosition();
        UserInfo.saveSetting(this, "setting_theme_colorgroup",
                new int[] {
                        color, pos[0], pos[1]
                }, true);
        // 更新icon资源
        AppConfig.loadDrawable(this, true, R.drawable.btn_goto);
        AppConfig.loadDrawable(this, true, R.drawable.img_favicon_default);
        AppConfig.loadDrawable(this, true, R.drawable.topbar_green);
        AppConfig.loadDrawable(this, true, R.drawable.tabbar_active);
        finish();
    }

    public static void selectTheme(ColorPickActivity activity, int color) {
        activity.saveTheme(color);
    }

    private void applyColor(int color) {
        // Example: 0xff3366cc gives red 0x33, so redPanel gets 0xff330000, the channel alone at
        // full alpha.
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        if (red != lastRed) {
            lastRed = red;
            redPanel.setColor(0xff000000 | red << 16);
        }

        if (green != lastGreen) {
            lastGreen = green;
            greenPanel.setColor(0xff000000 | green << 8);
        }

        if (blue != lastBlue) {
            lastBlue = blue;
            bluePanel.setColor(0xff000000 | blue);
        }

        // The preview is refreshed before currentColor is stored, so updateBackground always gets
        // the colour as an argument.
        updateBackground(color);
        currentColor = color;
    }

    @Override
    public void onColorAdjusted(int color) {
        applyColor(color);
        updateBackground(currentColor);
    }

    @Override
    public void onColorChanged(int oldColor, int newColor) {
        // The wheel's new colour goes to the brightness bar first, keeping the bar in step with
        // the wheel before the panels and preview update.
        brightnessBar.setColor(newColor);
        applyColor(newColor);
    }

    private void updateBackground(int newColor) {
        // Starts from a fixed grey in a one-element array; tintPixels is given the new colour, and
        // a[0] is read back afterwards as the preview background.
        int[] a = new int[] {
                0xff636363
        };
        float i = Color.red(newColor);
        float j = Color.green(newColor);
        float f = Color.blue(newColor);
        ColorUtils.tintPixels(a, newColor);
        previewImage.setBackgroundColor(a[0]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colorpick_layout);

        View colorGroupView = findViewById(R.id.colorpick_colorgroup);
        View item;
        // The bound of 3 must match the lengths of the three parallel id arrays.
        for (int i=0; i<3; i++) {
            item = colorGroupView.findViewById(colorGroupIds[i]);
            item.setOnClickListener(themeClickListener);
            ((ImageView) item.findViewById(R.id.icon)).setImageResource(iconIds[i]);
            ((TextView) item.findViewById(R.id.title)).setText(labelIds[i]);
        }

        getWindow().getAttributes().format = PixelFormat.RGBA_8888;

        // Each channel panel is the view with id panel inside its own channel container, and each
        // gets its own channel number.
        redPanel = (SingleColorPanel) findViewById(R.id.colorpick_red)
                .findViewById(R.id.panel);
        redPanel.setChannel(1);
        greenPanel = (SingleColorPanel) findViewById(R.id.colorpick_green)
                .findViewById(R.id.panel);
        greenPanel.setChannel(2);
        bluePanel = (SingleColorPanel) findViewById(R.id.colorpick_blue)
                .findViewById(R.id.panel);
        bluePanel.setChannel(3);

        brightnessBar = (SuperSeekBar) findViewById(R.id.view_colorpick_superseekbar);
        colorPickView = (ColorPickView) findViewById(R.id.view_colorpick_panel);
        brightnessBar.setOnColorAdjustListener(this);
        colorPickView.setOnColorChangeListener(this);
        previewImage = (ImageView) findViewById(R.id.view_colorpick_preview);
        findViewById(R.id.pick_ok).setOnClickListener(themeClickListener);
        findViewById(R.id.pick_cancel).setOnClickListener(themeClickListener);
        findViewById(R.id.pick_random).setOnClickListener(themeClickListener);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With no saved preferences, this starts from 0xffff7800 with the picker handle at (160,
        // 100).
        currentColor = prefs.getInt("bkcolor", 0xffff7800);
        int handlerX = prefs.getInt("color1", 160);
        int handlerY = prefs.getInt("color2", 100);
        updateBackground(currentColor);
        colorPickView.setHandlePosition(handlerX, handlerY);
        brightnessBar.setColor(currentColor);

        // Seeding the cache from the starting colour means the first applyColor redraws only the
        // channels that actually differ.
        lastRed = Color.red(currentColor);
        lastGreen = Color.green(currentColor);
        lastBlue = Color.blue(currentColor);
        redPanel.setColor(lastRed << 16);
        greenPanel.setColor(lastGreen << 8);
        bluePanel.setColor(lastBlue);
    }

}
