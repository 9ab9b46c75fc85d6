/*
 * ImageView that draws one colour-channel icon tinted by how strong that channel is in the current
 * colour. setChannel picks the label and icon for 1 (R), 2 (G) or 3 (B) and works out a centred
 * label position. setColor stores a new colour and redraws only when the value changes. onDraw
 * rebuilds a colour matrix from the stored colour and draws channelIcon through it. channelIcon is
 * set only by setChannel with 1 to 3, so that call has to come before drawing.
 */
package com.pellanex.xbrowser.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pellanex.xbrowser.R;

public class SingleColorPanel extends ImageView {
    private int channel;//1:R 2:G 3:B
    private int color = 0xFFFF0000;

    /**
     * Static, so its style, colour and text size are shared by all panels.
     */
    private static Paint textPaint = new Paint();

    static {
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(12f);
    }

    private String label = "A";
    private Paint filterPaint = new Paint();
    private int labelX;
    private int labelY;
    /**
     * A 4 by 5 row-major ColorMatrix. Index 18, alpha to alpha, is 1, so alpha passes unchanged,
     * and indexes 0, 6 and 12 scale red, green and blue. With all other entries zero, each output
     * colour channel is zero unless its own scale is set.
     */
    private float colorMatrix[] = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 1, 0};
    private Bitmap channelIcon;

    private Paint shadowPaint = new Paint();

    public SingleColorPanel(Context context) {
        this(context, null);
    }

    public SingleColorPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleColorPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(5, 0, 0, 0xFF000000);
    }

    /**
     * 1:R 2:G 3:B
     *
     * @param channel the colour channel shown by this panel
     */
    public void setChannel(int channel) {
        this.channel = channel;
        switch (channel) {
            case 0:
                break;
            case 1:
                label = "R";
                channelIcon = BitmapFactory.decodeResource(getResources(), R.drawable.r);
                break;
            case 2:
                label = "G";
                channelIcon = BitmapFactory.decodeResource(getResources(), R.drawable.g);
                break;
            case 3:
                label = "B";
                channelIcon = BitmapFactory.decodeResource(getResources(), R.drawable.b);
                break;
        }

        // Centres the label using the view size at the time of this call. The offsets are not
        // recomputed when the layout changes later.
        int labelWidth = (int) textPaint.measureText(label);
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        int fontHeight = fm.bottom - fm.top;
        labelX = (getWidth() - labelWidth) / 2;
        labelY = (getHeight() - fontHeight) / 2;
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Resets all three channel scales first so that a changed channel leaves no old scale
        // behind. With channel 0 the icon is drawn black with its alpha kept.
        colorMatrix[0] = colorMatrix[6] = colorMatrix[12] = 0;
        switch (channel) {
            case 0:
                break;
            case 1:
                // Dividing by 128 makes a value of 128 leave the icon channel unchanged, 64 halve
                // it and 255 nearly double it, clamped at 255.
                colorMatrix[0] = Color.red(color) / 128f;
                break;
            case 2:
                colorMatrix[6] = Color.green(color) / 128f;
                break;
            case 3:
                colorMatrix[12] = Color.blue(color) / 128f;
                break;
        }
        // A new filter is built on every draw so that it reflects the current matrix.
        filterPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(channelIcon, 0, 0, filterPaint);

    }
}
