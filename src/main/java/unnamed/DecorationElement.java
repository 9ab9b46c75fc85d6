/*
 * Draws a horizontal rule across the page, inset by lineSpacing on each side and placed in a row
 * of its own. measure appends that row to the shared row list and records it as the element's
 * first and last node. draw then paints relative to that row, shifted by the vertical offset it is
 * passed.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class DecorationElement extends HitTestElement
{
    private static Paint paint;
    private int color;
    private int style;

    static {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Stores style 2, so draw takes the Paint path rather than the dashed one, and builds the
     * color by ORing the style argument with 0x80000000.
     */
    public DecorationElement(PageController navigation, int type, int thickness, int style, int color) {
    	this.style = 2;
    	this.parent = navigation;
        this.color = 0x80000000 | style;
        this.height = thickness;
        this.width = navigation.viewHeight - LayoutElement.lineSpacing * 2.0f;
    }

    /**
     * The list must hold at least one row, because the new row is stacked under the last one.
     * Example: height 1, lineWidth 1 and a previous offsetY of 100 give a row height of 5 and an
     * offsetY of 105. Returns 0.
     */
    @Override
    public float measure(ArrayList list, float f) {
        TabPosition segment = (TabPosition) list.get(list.size() - 1);
        TabPosition segment2 = new TabPosition();
        segment2.height = this.height + 4.0f * LayoutElement.lineWidth;
        segment2.offsetY = segment.offsetY + segment2.height ;
        list.add(segment2);
        this.left = LayoutElement.lineSpacing;
        this.firstNode = segment2;
        this.lastNode = segment2;
        this.top = segment2.offsetY;
        this.width = this.parent.viewHeight - this.left * 2.0f;
        return 0.0f;
    }

    @Override
    public boolean draw(Canvas canvas, int i) {
        if (!super.draw(canvas, i)) {
            return false;
        }
        // The rule sits 2 * lineWidth above the bottom of its row, which is centred in the 4 *
        // lineWidth padding that measure added.
        float f = this.lastNode.offsetY - 2.0f * LayoutElement.lineWidth;
        if(this.style == 1) {
        	// dashedPaint is shared through TextStyle, so its color is restored after drawing.
        	int oldColor = TextStyle.dashedPaint.getColor();
        	TextStyle.dashedPaint.setColor(this.color);
        	canvas.drawLine(this.left, f + i, this.parent.viewHeight - this.left, f + i, TextStyle.dashedPaint);
        	TextStyle.dashedPaint.setColor(oldColor);
        } else {
            paint.setColor(this.color);
            // A thickness of 1 or less is drawn as a line; anything thicker becomes a filled rect
            // that ends at top and extends height upward.
            if (this.height <= 1.0f) {
                canvas.drawLine(this.left, i + f, this.parent.viewHeight - this.left, i + f, paint);
            } else {
                canvas.drawRect(this.left, (i + this.top) - this.height, this.left + this.width, i + this.top, paint);
            }
        }
        return true;
    }

    /**
     * Returns false, so touches never land on a rule.
     */
    @Override
    public boolean hitTest(int i, int i2) {
        return false;
    }
    
    public void detach()
    {
        super.detach();
    }
}
