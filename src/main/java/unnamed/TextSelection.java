/*
 * Tracks a text selection on a laid-out page. selectStart fixes the start at a touch point,
 * extendSelection moves the end as the finger drags and scrolls near the screen edges, and
 * getSelectedText collects the text between them. Each end is kept as a row (TabPosition), the
 * layout item hit in that row, a character index inside a TextSegment and an x position. Both
 * touch methods write through navigation.selection rather than this object's own fields, so they
 * change the page's current selection. The constructor derives padding and line height for the
 * anchor handles from resources.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;

import com.alnora.gobrowser.webpage.Display;
import com.pellanex.xbrowser.R;

class TextSelection {

    /**
     * Character indexes taken from the first element of getCharRange; getSelectedText shifts them
     * by one when cutting substrings.
     */
    private int startIndex;
    private int endIndex;
    /**
     * clear sets both anchor fields to -1.
     */
    private int anchorIndex;
    private int anchorLine;
    private LayoutElement startItem;
    private LayoutElement currentItem;
    private LayoutElement endItem;
    TabPosition startRun;
    private TabPosition lastRun;
    TabPosition endRun;
    /**
     * x positions of the two ends: a character boundary from getCharRange, or the left or right
     * edge of a non-text item.
     */
    float startX;
    float endX;
    private float baseX;
    final PageController navigation;
    public int padding;
    public int lineHeight;

    /**
     * Reused buffer that getSelectedText empties on each call; callers receive a String copy made
     * with toString.
     */
    public StringBuffer selectedText ;
    public TextSelection(PageController navigation, Context context, Paint textPaint) {
        this.navigation = navigation;
        startX = 0;
        endX = 0;
        baseX = 0;
        selectedText = new StringBuffer();
        Resources res = context.getResources();
        // Sets the text size on the caller's Paint, which stays changed after the constructor
        // returns.
        textPaint.setTextSize(res.getDimension(R.dimen.anchor_height));
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        padding = res.getDimensionPixelOffset(R.dimen.anchor_margin);
        int height = res.getDimensionPixelOffset(R.dimen.main_tab_indicator_height);
        int textHeight = fontMetrics.bottom - fontMetrics.top;
        lineHeight = res.getDimensionPixelSize(R.dimen.cursor_width);
        // padding is the anchor margin plus half the space left when the text height is taken from
        // the indicator height. With margin 4, height 40 and text height 24, padding is 4 + 8 =
        // 12.
        padding += (height - textHeight)/2;
    }

    public void clear() {
        startRun = null;
        endRun = null;
        startItem = null;
        currentItem = null;
        endItem = null;
        startIndex = 0;
        endIndex = 0;
        startX = 0;
        endX = 0;
        selectedText.setLength(0);
        anchorIndex = -1;
        anchorLine = -1;
    }

    /**
     * Starts a new selection at screen point x, y. If no row or item is found, the selection is
     * left cleared.
     */
    public void selectStart(int x, int y) {
        // Clearing first discards the old end row, item and indexes, so they are not mixed into
        // the new selection.
        navigation.selection.clear();
        navigation.selection.startRun = navigation.findRowAtOrAfter(y
                - navigation.scrollY);
        // lastRun is set before the null check, so a failed lookup leaves it null.
        navigation.selection.lastRun = navigation.selection.startRun;
        if (navigation.selection.lastRun == null) {
            return;
        }
        // Tries a hit test within the row's index first, then falls back to the row's own item
        // when nothing is under x.
        LayoutElement item = navigation.hitTest(x, y, navigation.rows.indexOf(navigation.selection.startRun));
        if (item == null) {
            item = navigation.findItemForRow(navigation.selection.startRun);
            if (item == null) {
                return;
            }
        }
        if (item instanceof TextSegment) {
            // range[0] is the character index and range[1] is its x position. A null range leaves
            // the start item unset.
            int range[] = ((TextSegment) item).getCharRange(x,
                    navigation.selection.startRun, navigation.rows);
            if (range == null) {
                return;
            }
            navigation.selection.startX = range[1];
            navigation.selection.startIndex = range[0];
        } else {
            // Non-text items snap to the nearer edge. With left 100 and width 60, x 120 gives 100
            // and x 140 gives 160.
            if (x < item.left + item.width / 2) {
                navigation.selection.startX = item.left;
            } else {
                navigation.selection.startX = item.left + item.width;
            }
        }
        navigation.selection.startItem = item;
        navigation.selection.currentItem = item;
        navigation.refresh(true, true);
    }

    /**
     * Items are put in layout order, and startIndex and endIndex are swapped with them. Non-text
     * items add nothing to the result. A drag end off every text item has no item (index -1): the
     * items of its row are then taken whole, from the first at or below it to the last at or above.
     */
    public String getSelectedText() {
        selectedText.setLength(0);
        int start,end;
        // Local copies let the indexes be swapped below without changing the fields.
        int fromIndex = this.startIndex, toIndex = this.endIndex;
        start =  navigation.layoutItems.indexOf(navigation.selection.startItem);
        end =  navigation.layoutItems.indexOf(navigation.selection.endItem);
        // If the start item comes after the end item, the items and indexes are swapped. With
        // start 7 and end 3, the loop runs from item 3 to item 7. No swap happens when the end
        // item is missing.
        if(start > end && end >= 0){
            end = start;
            start  = navigation.layoutItems.indexOf(navigation.selection.endItem);
            fromIndex = this.endIndex;
            toIndex = this.startIndex;
        }
        // The lower bound is the start item, or the end item if there is no start, or the list
        // size, a value past the end that widen can lower.
        int span[] = {start >= 0 ? start : end >= 0 ? end : navigation.layoutItems.size(), end};
        if(start < 0)
            widen(span, navigation.selection.startRun);
        if(end < 0)
            widen(span, navigation.selection.endRun);
        // Same text item: the substring runs from min + 1 to max + 1. Indexes 2 and 5 give the
        // characters at 3, 4 and 5. Two ends on the same non-text item give "".
        if(start == end && start >= 0){
            if(navigation.selection.startItem instanceof TextSegment){
                TextSegment segment = (TextSegment)navigation.selection.startItem ;
                String text = segment.getText();
                int endIndexL = startIndex > endIndex ? startIndex: endIndex;
                int startIndexL = startIndex < endIndex ?startIndex: endIndex;
                selectedText.append(text.substring(startIndexL+1, endIndexL+1));
                return selectedText.toString();
            }else{
                return selectedText.toString();
            }
        }else{
            // If the bounds stay crossed (span[0] greater than span[1]), the loop does not run and
            // the result is "".
            for(int i = span[0]; i <= span[1];++i){
                Object object = navigation.layoutItems.get(i);
                if(object instanceof TextSegment){
                    TextSegment segment = (TextSegment)object ;
                    String text = segment.getText();
                    if(text == null || text.length() == 0)
                        continue;
                    int length = text.length();
                    if(i == start){
                        // The start item's index is clamped to length - 1 and then stepped back by
                        // one unless it is 0. With length 10 and index 4, the text is taken from 3
                        // onward.
                        int startIndex = fromIndex >= length ? length -1 : fromIndex;
                        startIndex = startIndex == 0 ? 0 : (startIndex -1);
                        selectedText.append(text.substring(startIndex));
                    }else if(i == end){
                        // The end item's index is clamped the same way and kept inclusive: index 4
                        // gives characters 0 to 4.
                        int endIndex = toIndex >= length ? length -1 : toIndex;
                        selectedText.append(text.substring(0,endIndex + 1));
                    }else{
                        selectedText.append(text);
                    }
                }else{
                    continue;
                }
            }
            return selectedText.toString();
        }

    }

    /**
     * Scans every layout item. span[0] drops to the first item whose first row lies at or below
     * the given row, and span[1] rises to the last item whose last row lies at or above it. The
     * row must not be null.
     */
    private void widen(int span[], TabPosition row) {
        for(int i = 0; i < navigation.layoutItems.size(); ++i){
            LayoutElement item = (LayoutElement)navigation.layoutItems.get(i);
            if(item.firstNode.offsetY >= row.offsetY && i < span[0])
                span[0] = i;
            if(item.lastNode.offsetY <= row.offsetY && i > span[1])
                span[1] = i;
        }
    }

    /**
     * Moves the selection end to screen point x, y. Does nothing until selectStart has set a start
     * row.
     */
    public void extendSelection(int x, int y) {
        if (navigation.selection.startRun == null) {
            return;
        }
        navigation.selection.lastRun = navigation.findRowAtOrAfter(y - navigation.scrollY);
        if (navigation.selection.lastRun == null) {
            return;
        }
        // endRun changes only when a row was found, so a drag past the content keeps the last good
        // end.
        navigation.selection.endRun = navigation.selection.lastRun;

        LayoutElement item = navigation.hitTest(x, y, navigation.rows.indexOf(navigation.selection.endRun));
        if (item == null) {
            item = navigation.findItemForRow(navigation.selection.endRun);
            if (item == null) {
                return;
            }
        }
        if (item instanceof TextSegment) {
            int range[] = ((TextSegment) item).getCharRange(x,
                    navigation.selection.endRun, navigation.rows);
            if (range == null) {
                return;
            }
            navigation.selection.endX = range[1];
            navigation.selection.endIndex = range[0];
        } else {
            if (x < item.left + item.width / 2) {
                navigation.selection.endX = item.left;
            } else {
                navigation.selection.endX = item.left + item.width;
            }
        }
        navigation.selection.endItem = item;
        navigation.selection.currentItem = item;

        // Scroll the page while dragging near the bottom or top edge
        if(y > Display.height - 40 * AppConfig.density
                && navigation.scrollY > (Display.height - navigation.getContentHeight())){
            // The edge bands are 40 * density pixels; at density 2 on an 800-pixel display, the
            // bottom band starts at y 720. Scrolling happens only while scrollY has not yet
            // reached Display.height minus the content height.
            navigation.pageView.scrollByPage(-0.2f);
        }else if(y < 40 * AppConfig.density && navigation.scrollY < 0){
            // The top band scrolls only while scrollY is below 0.
            navigation.pageView.scrollByPage(0.2f);
        }else{
            // The scroll branches skip this refresh.
            navigation.refresh(true,true);
        }
    }
}
