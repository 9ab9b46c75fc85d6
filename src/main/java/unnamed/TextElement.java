/*
 * Lays out and draws a text box in a page's row layout, as one ellipsized line, wrapped lines or
 * an asterisk mask. The constructor clamps the width and, for non-empty text, calls setText, which
 * rebuilds the line rows and break indexes. measure sizes the box from maxLines, places it in the
 * caller's row list and returns the next x. draw then centres the box in that row, sets hitRect,
 * and paints the background and text. setFullText stores the whole string, sets the flag read by
 * isModified and reflows the text.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class TextElement extends BaseListItem implements UrlSource {
    /**
     * Smallest box width in pixels, 40 dp scaled by AppConfig.density.
     */
    private static final int minWidth2;
    private SelectionListener clickHandler;
    private String text;
    private TextStyle paints;
    private Rect hitRect;
    private int maxLines;
    private int displayMode;
    private ArrayList lineRows;
    private int preferredWidth;
    private String linkUrl;
    /**
     * Baseline offset from paints.getBaseline(height), set in measure; single-line text is drawn
     * this far above the row bottom.
     */
    private float textOffset;
    private String label3;
    private int actionId;
    private boolean highlighted;
    private boolean flagged;
    /**
     * Character index where each wrapped line ends, filled by wrapText together with lineRows.
     */
    private ArrayList lineBreaks;
    /**
     * The whole string; text may hold an ellipsized copy of it.
     */
    private String fullText;

    static {
        minWidth2 = (int)(40.0F * AppConfig.density);
    }

    public TextElement(PageController page, String linkUrl, String text, TextStyle paints, int width, int maxLines, int ignored, int displayMode, String label, int actionId, int type) {
        this.preferredWidth = -1;
        this.actionId = -1;
        this.label3 = null;
        this.highlighted = false;
        this.flagged = false;
        this.hitRect = new Rect();
        this.lineRows = new ArrayList(16);
        this.lineBreaks = new ArrayList();
        this.fullText = "";
        this.parent = page;
        this.paints = paints;
        this.width = (float)width;
        // The width is capped at parent.viewHeight and then raised to at least minWidth2, so
        // minWidth2 wins on a narrower view. With density 2, 500 on a 320 view gives 320, and 30
        // gives 80.
        this.width = this.width < page.viewHeight ? this.width : page.viewHeight;
        this.width = this.width < minWidth2 ? minWidth2 : this.width;
        this.text = text;
        this.linkUrl = linkUrl;
        this.type = type;
        this.label3 = label;
        this.actionId = actionId;
        this.maxLines = maxLines;
        this.displayMode = displayMode;
        // Null or empty text skips setText, so fullText stays empty and lineRows stays empty.
        if (text != null && text.length() > 0) {
            this.fullText = text;
            this.setText(text);
        }
    }

    @Override
    public float measure(ArrayList rows, float currentX) {
        if (this.text != null && this.text.length() > 0 && this.maxLines <= 1) {
            // A single-line box widens to fit its text plus margins plus 3 pixels per character:
            // 'abc' measuring 24 with margins 4 and 4 needs 24 + 8 + 9 = 41. This measures text,
            // which setText may already have ellipsized.
            int textWidth = (int)this.paints.paint.measureText(this.text) + LayoutElement.marginLeft + LayoutElement.marginRight + this.text.length() * 3;
            this.width = this.width > (float)textWidth ? this.width : (float)textWidth;
        }

        // maxLines 1 gets one line's height and any other value multiplies it, so 0 or less leaves
        // only the padding before the clamp below. Example: maxLines 3, line height 20 and
        // lineWidth 1 give 66 plus padding.
        if (this.maxLines == 1) {
            this.height = this.paints.getLineHeight() + LayoutElement.lineWidth * 2.0F + (LayoutElement.paddingTop + LayoutElement.paddingBottom);
        } else {
            this.height = (float)this.maxLines * (this.paints.getLineHeight() + LayoutElement.lineWidth * 2.0F) + (LayoutElement.paddingTop + LayoutElement.paddingBottom);
        }

        // LayoutElement.minWidth serves as the minimum height here.
        this.height = this.height > LayoutElement.minWidth ? this.height : LayoutElement.minWidth;
        // Unlike ImageElement, a box that fits starts right at currentX with no spacing. Type 16
        // or overflow opens a new row at lineSpacing, whose offsetY is the previous bottom plus
        // this height.
        if (this.width + currentX <= this.parent.viewHeight && this.type != 16) {
            TabPosition lastRow = (TabPosition)rows.get(rows.size() - 1);
            if (lastRow.height < this.height) {
                lastRow.offsetY = lastRow.offsetY - lastRow.height + this.height;
                lastRow.height = this.height;
            }

            this.left = currentX;
        } else {
            TabPosition newRow = new TabPosition();
            newRow.height = this.height;
            newRow.offsetY = ((TabPosition)rows.get(rows.size() - 1)).offsetY + newRow.height;
            rows.add(newRow);
            this.left = LayoutElement.lineSpacing;
        }

        this.lastNode = (TabPosition)rows.get(rows.size() - 1);
        this.firstNode = this.lastNode;
        this.top = this.lastNode.offsetY;
        this.textOffset = this.paints.getBaseline(this.height);
        // Next x, capped at parent.viewHeight.
        return this.left + this.width + (float)LayoutElement.spacing * 2.0F < this.parent.viewHeight ? this.left + this.width + (float)LayoutElement.spacing * 2.0F : this.parent.viewHeight;
    }

    /**
     * Rebuilds the layout from the current left and width, so wrapping done in the constructor
     * uses left 0. Multi-line text is split by wrapText into lineBreaks and lineRows. Single-line
     * text is replaced by an ellipsized copy, which is why getText can differ from getFullText.
     */
    public void setText(String value) {
        this.text = value;
        this.lineRows.clear();
        TabPosition firstRow = new TabPosition();
        firstRow.height = this.paints.getLineHeight();
        firstRow.offsetY = firstRow.height;
        this.lineRows.add(firstRow);
        this.lineBreaks.clear();
        if (this.maxLines > 1) {
            int wrapped = (int)WebTextUtils.wrapText(this.paints.paint, this.paints.getLineHeight(), value, this.lineBreaks, this.lineRows, this.left, this.width - (float)(LayoutElement.marginLeft + LayoutElement.marginRight), true);
        } else {
            this.text = WebTextUtils.ellipsize(this.paints.paint, value, this.width - (float)(LayoutElement.marginLeft + LayoutElement.marginRight));
        }

    }

    @Override
    public void setPrefetch(boolean value) {
        this.highlighted = value;
    }

    /**
     * True until measure has placed the element in a row.
     */
    public boolean isUnplaced() {
        return this.lastNode == null;
    }

    @Override
    public boolean draw(Canvas canvas, int scrollOffset) {
        if (!super.draw(canvas, scrollOffset)) {
            return false;
        } else {
            // top becomes an offset from the row bottom that centres the box. Row height 60 and
            // box height 40 give 10 - 60 = -50, so with offsetY 300 the box spans 250 to 290
            // inside the row's 240 to 300.
            this.top = (this.lastNode.height - this.height) / 2.0F - this.lastNode.height;
            this.hitRect.set((int)this.left, (int)((float)scrollOffset + this.lastNode.offsetY + this.top), this.left + this.width < this.parent.viewHeight ? (int)(this.left + this.width) : (int)(this.parent.viewHeight - this.left), (int)((float)scrollOffset + this.top + this.height + this.lastNode.offsetY));
            Drawable background;
            if (this.isHighlighted()) {
                background = AppConfig.highlightBackground;
            } else {
                background = AppConfig.plainBackground;
            }

            background.setBounds(this.hitRect);
            background.draw(canvas);
            this.paints.paint.setColor(-16777216);
            if (this.text != null && this.text.length() > 0) {
                float lineTop;
                if (this.maxLines > 1) {
                    lineTop = (float)scrollOffset + this.lastNode.offsetY - this.lastNode.height + (this.height / 2.0F - this.textOffset);
                    int start = 0;
                    int breakCount = this.lineBreaks.size();
                    int row = 0;

                    // Each pass draws from start to this row's break, or to the end after the last
                    // break, skipping one leading newline. It stops after breakCount + 1 lines or
                    // maxLines lines, whichever comes first. Breaks at 10 and 22 in 30 characters
                    // draw 0-10, 10-22 and 22-30 when maxLines is 5, but only the first two when
                    // maxLines is 2.
                    while(true) {
                        TabPosition lineRow = (TabPosition)this.lineRows.get(row);
                        float baseline = lineTop + lineRow.offsetY - 8.0F;
                        if (this.text.charAt(start) == '\n') {
                            ++start;
                        }

                        int end;
                        if (row < breakCount) {
                            end = (Integer)this.lineBreaks.get(row);
                        } else {
                            end = this.text.length();
                        }

                        if (start < end) {
                            canvas.drawText(this.text.substring(start, end), this.left + (float)LayoutElement.marginLeft, baseline, this.paints.paint);
                        }

                        int next = row + 1;
                        if (next > breakCount || next >= this.maxLines) {
                            break;
                        }

                        row = next;
                        start = end;
                    }
                } else if (this.displayMode == 1) {
                    // Display mode 1 draws one asterisk per character instead of the text.
                    StringBuilder masked = new StringBuilder();

                    for(int index = 0; index < this.text.length(); ++index) {
                        masked.append("*");
                    }

                    canvas.drawText(masked.toString(), this.left + (float)LayoutElement.marginLeft, (float)scrollOffset + this.lastNode.offsetY - this.textOffset, this.paints.paint);
                } else {
                    canvas.drawText(this.text, this.left + (float)LayoutElement.marginLeft, (float)scrollOffset + this.lastNode.offsetY - this.textOffset, this.paints.paint);
                }
            }

            return true;
        }
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    public void setFullText(String value) {
        // Sets the flag read by isModified before reflowing the text.
        this.flagged = true;
        this.fullText = value;
        this.setText(value);
    }

    @Override
    public boolean hitTest(int x, int y) {
        // Notifies the handler, if one is set, and returns false for every point.
        if (this.clickHandler != null) {
            this.clickHandler.onSelect(this);
        }

        return false;
    }

    @Override
    public void detach() {
        super.detach();
        // paints and text become null, so the element cannot be measured or drawn after detach.
        this.label3 = null;
        this.linkUrl = null;
        this.text = null;
        this.paints = null;
        this.hitRect = null;
    }

    public void updateFullText(String value) {
        this.setFullText(value);
    }

    @Override
    public int getRequestId() {
        return this.actionId;
    }

    @Override
    public String getUrl() {
        return this.linkUrl;
    }

    @Override
    public String getFile() {
        return this.label3;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public Rect getHitRect() {
        return this.hitRect;
    }

    public String getUrl2() {
        return this.linkUrl;
    }

    public String getFullText() {
        return this.fullText;
    }

    /**
     * Text size in pixels divided by density; 24 px at density 2 gives 12.
     */
    public float getTextSizeDp() {
        return this.paints.paint.getTextSize() / AppConfig.density;
    }

    public String getText() {
        return this.text;
    }

    public int getMaxLines() {
        return this.maxLines;
    }

    /**
     * True once the user has edited the field (setFullText).
     */
    public boolean isModified() {
        return this.flagged;
    }

    public boolean isSingleLine() {
        // maxLines 0 or less counts as single line here, though measure gives such boxes the
        // multi-line height formula.
        return this.maxLines <= 1;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    @Override
    public String toString() {
        return "text = " + this.text + " max line = " + this.maxLines;
    }
}
