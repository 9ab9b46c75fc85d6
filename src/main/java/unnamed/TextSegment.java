/*
 * Lays out and draws one run of page text, wrapping it across several lines when needed. measure
 * places the run in the shared list of line positions. It records lastNode, the line where the run
 * starts, and firstNode, the line where it ends, and stores the wrap offsets in breaks. draw,
 * isInRange, getCharRange and getSelectionRects all read these same fields, so measure must run
 * before them and again whenever the layout width changes. A run with a non-empty url counts as a
 * link: it is underlined, and it is highlighted while selected.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.alnora.gobrowser.webpage.Display;
import com.alnora.gobrowser.webpage.UserInfo;

import java.util.ArrayList;

/**
 * 处理文本及换行
 */
public class TextSegment extends BaseListItem implements ItemCallback {
    /**
     * baseline is the style's descent plus 3 and lifts the text above the bottom of its line;
     * lineHeight is cached from the style during measure.
     */
    private int baseline, lineHeight;
    /**
     * Vertical extent below the first line, and the baseline of a one-line run as last drawn.
     */
    private float spanWidth, baselineY;
    /**
     * Holds the end offset in text of every line except the last, boxed as Integer. A null or
     * empty list means the run fits on one line.
     */
    private ArrayList breaks = null;
    /**
     * Set through setPrefetch. When true, the run is drawn over the selection drawable in noColor
     * and without an underline.
     */
    private boolean selected = false;
    private TextStyle paint;
    private String text, url;
    private int textColor;


    public static int noColor = 0xffffffff;
    public static int defaultColor = 0xFF1873CE;
    public static boolean enabled = true;
    public static boolean visible = true;

    public static int lineSpacing2 = 2;
    private static int highlightColor = 0xffff0000;
    private static int baselineOffset = 0;
    private int position = -1;
    private String hint = null;

    public TextSegment(String text, TextStyle paint, int color, String url,
                       String secondaryUrl, int pos, int type, boolean isTextTag) {
        this.text = text;

        if (isTextTag) {
            this.paint = TextStyle.titleStyle;
        }
        else {
            this.paint = paint;
        }

        // A value above 0xffffff already has alpha bits and is kept as it is; a smaller value gets
        // full alpha. Example: 0x336699 becomes 0xff336699.
        this.textColor = (color > 0xffffff ? color : color | 0xff000000);
        this.url = url;
        position = pos;
        // secondaryUrl is kept as hint, and getFile returns it.
        hint = secondaryUrl;
        selected = false;
        this.type = type;
    }

    /**
     * Returns startX plus the measured width of the text, with both truncated to int.
     * getSelectionRects uses it to turn character offsets into x positions.
     */
    private int measureWidth(float startX, String text) {
        return (int) (startX + (int) paint.paint.measureText(text));
    }

    private void applyColor() {
        // Only a selected link is drawn in noColor; every other run uses its own colour.
        int color = isValid() ? (selected ? noColor : textColor) : textColor;
        paint.paint.setColor(color);
    }

    @Override
    public float measure(ArrayList positions, float startX) {
        this.left = startX;
        // A one-character run that is not a link is pulled two spacings to the left.
        boolean isMisMatchTag = !isValid() && text.length() == 1;
        if (isMisMatchTag) {
            this.left = startX - LayoutElement.spacing * 2;
        }
        lineHeight = paint.getLineHeight();
        // Old wrap offsets are dropped so that a re-measure starts again from a single line.
        if (breaks != null) {
            breaks.clear();
            breaks = null;
        }
        int currentX;
        Paint p = paint.paint;

        // A type 16 run opens a new line below the last one and is indented by two lineSpacing
        // units, or by one for a single-character run that is not a link.
        if (type == 16) { // always starts on a new line
            int size = positions.size();
            TabPosition lastPosition;
            // With no line to stack on, lastNode and firstNode are left as they were.
            if (size == 0) {
                return 0f;
            } else {
                lastPosition = (TabPosition) positions.get(size - 1);
            }
            TabPosition tp = new TabPosition();
            // The new line's height is the style's line height plus one lineWidth on each side,
            // and its bottom offsetY is the previous bottom plus that height.
            tp.height = paint.getLineHeight() + LayoutElement.lineWidth * 2;
            tp.offsetY = lastPosition.offsetY + tp.height;
            positions.add(tp);
            this.left = LayoutElement.lineSpacing * 2;
            if (isMisMatchTag)
                this.left = LayoutElement.lineSpacing;
        }
        // lastNode is the line the run starts on, and it stays that line unless the new-line
        // branch below replaces it.
        lastNode = (TabPosition) positions.get(positions.size() - 1);

        float len = p.measureText(text);
        // The run stays on one line when its right edge is left of parent.viewHeight minus one
        // lineSpacing.
        if (this.left + len < parent.viewHeight
                - LayoutElement.lineSpacing) {
            // no need to break into multiple lines
            TabPosition pos = (TabPosition) positions.get(positions.size() - 1);
            // The line grows to fit this run while its top stays put. Example: offsetY 40, height
            // 10, lineHeight 16 and lineWidth 1 give offsetY 40 - 10 + 18 = 48 and height 18.
            if (pos.height < lineHeight + LayoutElement.lineWidth * 2) {
                pos.offsetY = pos.offsetY - pos.height
                        + lineHeight + LayoutElement.lineWidth * 2;
                pos.height = lineHeight + LayoutElement.lineWidth * 2;
            }
            // currentX is the x after the run plus two spacings.
            currentX = (int) (this.left + len + LayoutElement.spacing * 2);
        }
        else {
            // text will be break into multiple lines
            if (type != 16 && isValid() && this.left > parent.viewHeight >> 2) {
                // a link starting past a quarter of the screen width starts on a new line
                TabPosition tp = new TabPosition();
                tp.height = paint.getLineHeight() + LayoutElement.lineWidth * 2;
                // Stacks under lastNode, not under whatever line is last in positions.
                tp.offsetY = this.lastNode.offsetY + tp.height;
                positions.add(tp);
                this.lastNode = tp;
                this.left = isMisMatchTag ? LayoutElement.lineSpacing
                        : LayoutElement.lineSpacing * 2;

            }
            if (breaks == null) {
                breaks = new ArrayList();
            }
            // wrapText fills breaks, may add lines to positions, and returns the x where the run
            // ends. It wraps at parent.viewHeight minus two lineSpacing units, one unit narrower
            // than the fit test above.
            currentX = (int) WebTextUtils.wrapText(p, paint.getLineHeight(),
                    text, breaks, positions, this.left, parent.viewHeight
                    - LayoutElement.lineSpacing * 2, false);
        }

        // firstNode is the last line in positions after layout, which is where the run ends; it is
        // the same line as lastNode when nothing was added.
        firstNode = (TabPosition) positions.get(positions.size() - 1);
        // Example: a start line with offsetY 40 and height 18 and an end line with offsetY 76 give
        // 76 - 40 - 18 = 18.
        spanWidth = firstNode.offsetY - this.lastNode.offsetY
                - this.lastNode.height;

        // For a one-line run, width is measured from left. For a wrapped run it is the end x of
        // the last line, which starts at the left margin.
        if (breaks == null || breaks.size() == 0) {
            width = currentX - this.left;
        }
        else {
            width = currentX;
        }
        baseline = paint.getDescent() + 3;

        // Apart from a single-character non-link run, the returned x includes one extra spacing,
        // ready for the next item.
        if (!isMisMatchTag) {
            return (float) (LayoutElement.spacing + currentX);
        }

        return currentX;

    }

    public String getText() {
        return text;
    }

    @Override
    public void setPrefetch(boolean prefetch) {
        selected = prefetch;
    }

    @Override
    public boolean isInRange(int currentY, TabPosition currentPos) {
        // A one-line run uses the base check. A wrapped run matches any line strictly between its
        // start and end lines, its start line itself, or any currentY up to width.
        boolean containXY = (lastNode == firstNode) ? super.isInRange(
                currentY, currentPos)
                : (currentPos.offsetY > lastNode.offsetY && currentPos.offsetY < firstNode.offsetY)
                || currentPos == lastNode || (currentY <= width);

        return containXY;
    }

    @Override
    public boolean draw(Canvas canvas, int scrollY) {

        // If the base draw returns false, the whole run is skipped.
        if (!super.draw(canvas, scrollY)) {
            return false;
        }

        applyColor();

        float x, y, w;
        // Line i runs from the previous break to breaks[i]. The last line, where i equals size,
        // runs to the end of text and sits on firstNode.
        if (breaks != null) {
            int size = breaks.size();
            int start = 0;
            int end;
            int i = 0;
            String s;
            while (true) {
                // Only the first line starts at left; later lines start at the margin of two
                // lineSpacing units.
                x = (i == 0 ? this.left : LayoutElement.lineSpacing * 2);
                // Line i's bottom is lastNode.offsetY + i * (lineHeight + 2 * lineWidth). For
                // example, 40 + 2 * (16 + 2) = 76. The last line uses firstNode.offsetY instead.
                y = (i == size) ? firstNode.offsetY : (this.lastNode.offsetY + i
                        * (paint.getLineHeight() + LayoutElement.lineWidth * 2));
                // Inner lines use the full line width less Display.unusedValue and one
                // lineSpacing; the last line uses the measured width.
                w = (i == size) ? this.width : (parent.viewHeight
                        - Display.unusedValue - LayoutElement.lineSpacing);
                end = ((i < size) ? ((Integer) breaks.get(i))
                        .intValue() : text.length());
                // An empty slice, from a repeated break offset, is skipped but still advances i,
                // so y stays in step with the lines.
                if (start == end) {
                    i++;
                    if (i > size)
                        break;
                    start = end;
                    continue;
                }
                s = text.substring(start, end);
                if (selected) {
                    // While the run is selected, inner lines are highlighted only as far as their
                    // measured text width.
                    if (i < size) {
                        w = (int) paint.paint.measureText(s);
                    }
                    else if (i == size) {
                        w = this.width - LayoutElement.lineSpacing;
                    }

                    int left = (int) (x - LayoutElement.spacing);
                    // The highlight runs from lineHeight plus lineWidth above the line bottom down
                    // to one pixel above lineWidth, all shifted by scrollY.
                    int top = (int) (scrollY + y - lineHeight - LayoutElement.lineWidth);
                    int right = (int) (x + w);
                    int bottom = (int) (scrollY + y - LayoutElement.lineWidth - 1);
                    AppConfig.selectionDrawable.setBounds(left, top, right,
                            bottom);
                    AppConfig.selectionDrawable.draw(canvas);
                }
                // y moves from the line bottom up to the text baseline.
                y = y + scrollY - baseline;
                canvas.drawText(s, x, y + baselineOffset, paint.paint);
                if (isValid() && !selected) {
                    // Setting 2 draws a solid underline and setting 1 a dashed one, in the text
                    // colour; any other value draws none.
                    if (UserInfo.pageLinkUnderline == 2) {
                        TextStyle.thinPaint.setColor(paint.paint.getColor());
                        float tmpX = x + LayoutElement.spacing;
                        float tmpY = y + baseline - LayoutElement.lineWidth - 2;
                        float tmpX2 = w - LayoutElement.spacing * 2;
                        canvas.drawLine(tmpX, tmpY, tmpX2, tmpY,
                                TextStyle.thinPaint);
                    }
                    else if (UserInfo.pageLinkUnderline == 1) {
                        TextStyle.dashedPaint.setColor(paint.paint.getColor());
                        float tmpX = x + LayoutElement.spacing;
                        float tmpY = y + baseline - LayoutElement.lineWidth - 2;
                        float tmpX2 = w - LayoutElement.spacing * 2;
                        canvas.drawLine(tmpX, tmpY, tmpX2, tmpY,
                                TextStyle.dashedPaint);
                    }
                }
                i++;
                if (i > size)
                    break;

                start = end;
            }
        }
        else {
            // A one-line run sits on the bottom of lastNode, and its baseline is kept in
            // baselineY.
            y = this.lastNode.offsetY;
            if (selected) {
                int left = (int) (this.left - LayoutElement.spacing);
                int top = (int) (scrollY + y - lineHeight - LayoutElement.lineWidth);
                int right = (int) (this.left + this.width);
                int bottom = (int) (scrollY + y - LayoutElement.lineWidth - 1);
                AppConfig.selectionDrawable.setBounds(left, top, right, bottom);
                AppConfig.selectionDrawable.draw(canvas);
            }
            baselineY = scrollY + y - baseline;
            canvas.drawText(text, this.left, baselineY + baselineOffset, paint.paint);
            if (isValid() && !selected) {
                if (UserInfo.pageLinkUnderline == 2) {
                    TextStyle.thinPaint.setColor(paint.paint.getColor());
                    float tmpX = this.left + LayoutElement.spacing;
                    float tmpY = scrollY + y - LayoutElement.lineWidth - 2;
                    float tmpX2 = this.left + this.width - LayoutElement.spacing
                            * 2;
                    canvas.drawLine(tmpX, tmpY, tmpX2, tmpY, TextStyle.thinPaint);
                }
                else if (UserInfo.pageLinkUnderline == 1) {
                    TextStyle.dashedPaint.setColor(paint.paint.getColor());
                    float tmpX = this.left + LayoutElement.spacing;
                    float tmpY = scrollY + y - LayoutElement.lineWidth - 2;
                    float tmpX2 = this.left + this.width - LayoutElement.spacing
                            * 2;
                    canvas.drawLine(tmpX, tmpY, tmpX2, tmpY,
                            TextStyle.dashedPaint);
                }
            }
        }

        return true;
    }

    /**
     * Maps x on line pos to a character and returns {index in text, x of the nearer character
     * edge}, or null for empty text. For a wrapped run it first finds pos between lastNode and
     * firstNode in positions and measures only that line's slice.
     */
    public int[] getCharRange(int x, TabPosition pos, ArrayList positions) {
        if (text == null || text.length() == 0)
            return null;

        int[] range = new int[2];
        String s = null;
        int offset = 0;
        boolean found = false;
        float fx = this.left;

        if (breaks == null || breaks.size() == 0) {
            s = getText();
        }
        else {
            // The line's index relative to lastNode selects the slice. The first line runs from 0
            // to breaks[0], the last from the final break to the end of text, and inner line k
            // from breaks[k-1] to breaks[k].
            int start_idx = positions.indexOf(this.lastNode);
            int end_idx = positions.indexOf(this.firstNode);
            int pos_idx = start_idx;

            cont: for (; pos_idx <= end_idx; pos_idx++) {
                TabPosition tmpPos = (TabPosition) positions.get(pos_idx);
                if (tmpPos == pos) {
                    int brk_start, brk_end;
                    if (pos_idx == start_idx) {
                        brk_start = 0;
                        brk_end = (Integer) breaks.get(0);
                    }
                    else if (pos_idx == end_idx) {
                        brk_start = (Integer) breaks.get(breaks.size() - 1);
                        brk_end = text.length();
                        fx = LayoutElement.lineSpacing * 2;
                    }
                    else {
                        int middle_idx = pos_idx - start_idx;
                        brk_start = (Integer) breaks.get(middle_idx - 1);
                        if (middle_idx >= breaks.size()) {
                            brk_end = text.length();
                        }
                        else {
                            brk_end = (Integer) breaks.get(middle_idx);
                        }
                        fx = LayoutElement.lineSpacing * 2;
                    }
                    s = text.substring(brk_start, brk_end);
                    // offset turns positions within the slice back into positions in text.
                    offset += brk_start;

                    break cont;
                }
            }
        }

        int len = s.length();
        int i = 0;
        loop: for (; i < len; i++) {
            float fxShift = this.paint.paint.measureText(s, i, i + 1);
            fx += fxShift;
            // The result snaps to the nearer edge. Example: with 10-pixel characters starting at
            // 0, x=13 gives index 0 at x 10, and x=17 gives index 1 at x 20.
            if (fx > x) {
                if (fx - x > fxShift / (float) 2) {
                    int idx = (i - 1 < 0 ? 0 : i - 1);
                    range[0] = offset + idx;
                    range[1] = (int) (fx - fxShift);
                }
                else {
                    range[0] = offset + i;
                    range[1] = (int) fx;
                }
                found = true;
                break loop;
            }
        }

        // x lies past every character. i is 0 only for an empty slice. A non-final line reports
        // its last character and end x, and the final line reports the last character and the
        // right edge of the run.
        if (!found) {
            if (i == 0) {
                range[0] = 0;
                range[1] = (int) this.left;
            }
            else if (offset + len < text.length()) {
                range[0] = offset + len - 1;
                range[1] = (int) fx;
            }
            else {
                range[0] = text.length() - 1;
                range[1] = (int) (this.left + this.width);
            }
        }
        return range;
    }

    /**
     * Describes the selection from start_offset to end_offset line by line, and every entry starts
     * with its line index. A range within one line gives {i, startX, endX, 0}. A start line gives
     * {i, startX, -1}, an end line gives {i, -1, endX}, and a fully covered line gives {i, -1,
     * -1}.
     */
    public int[][] getSelectionRects(int start_offset, int end_offset) {
        if (breaks != null) {
            int size = breaks.size();
            ArrayList rects = new ArrayList();
            int t_start = 0, t_end = 0;
            int i = 0;
            cont: for (; i <= size; i++) {
                t_end = (i == size ? text.length() : (Integer) breaks
                        .get(i));
                if (start_offset >= t_start && start_offset <= t_end
                        && end_offset >= t_start && end_offset <= t_end) {
                    // An offset on a line boundary also matches the line before, so entries
                    // collected earlier are dropped and the scan ends here.
                    rects.clear();
                    int[] rect = new int[4];
                    rect[0] = i;
                    rect[1] = measureWidth(i == 0 ? this.left
                            : LayoutElement.lineSpacing * 2,
                            text.substring(t_start, start_offset)); // offsetX
                    rect[2] = measureWidth(rect[1],
                            text.substring(start_offset, end_offset)); // width
                    rects.add(rect);
                    break cont;
                }
                else if (start_offset >= t_start && start_offset <= t_end) {
                    int[] rect = new int[3];
                    rect[0] = i;
                    rect[1] = measureWidth(i == 0 ? this.left
                            : LayoutElement.lineSpacing * 2,
                            text.substring(t_start, start_offset));
                    rect[2] = -1;
                    rects.add(rect);
                }
                else if (end_offset >= t_start && end_offset <= t_end) {
                    int[] rect = new int[3];
                    rect[0] = i;
                    rect[1] = -1;
                    rect[2] = measureWidth(i == 0 ? this.left
                            : LayoutElement.lineSpacing * 2,
                            text.substring(t_start, end_offset));
                    rects.add(rect);
                    break cont;
                }
                else if (start_offset <= t_start && end_offset >= t_end) {
                    rects.add(new int[] { i, -1, -1 });
                }

                // The scan stops once the range ends before this line starts.
                if (end_offset <= t_start)
                    break cont;

                t_start = t_end;
            }

            i = rects.size();
            int[][] _rects = new int[i][];
            for (int j = 0; j < i; j++) {
                _rects[j] = (int[]) rects.get(j);
            }
            return _rects;
        }
        else {
            int[][] rects;
            float x1 = this.left;
            rects = new int[1][];
            rects[0] = new int[4];
            rects[0][0] = 0; // start line
            rects[0][1] = measureWidth(x1, text.substring(0, start_offset)); // offsetX
            rects[0][2] = measureWidth(rects[0][1],
                    text.substring(start_offset, end_offset));
            return rects;
        }
    }

    public final int getHeight2() {
        return paint.getLineHeight();
    }

    @Override
    public boolean hitTest(int devX, int devY) {
        return false;
    }

    @Override
    public void detach() {
        // After detach, text is null, so measure and draw must not be called again.
        super.detach();
        if (breaks != null) {
            breaks.clear();
            breaks = null;
        }
        text = null;
        url = null;
        hint = null;
    }

    @Override
    public int getRequestId() {
        return position;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getFile() {
        return hint;
    }

    @Override
    public boolean isValid() {
        // Any run with a non-empty url is a link; this choice drives the colour, the underline and
        // the line-start rule in measure.
        return url != null && url.length() > 0;
    }

    public int getLineCount() {
        // breaks has one offset per line except the last, so the line count is breaks.size() + 1.
        return breaks == null ? 1 : breaks.size() + 1;
    }

    public int getTextHeight() {
        return paint.getLineHeight();
    }

}
