/*
 * Lays out and draws one page as an ordered list of layout items placed on a shared list of rows,
 * and handles scrolling, focus, text selection, find-in-page and form data for that page. Builder
 * methods such as addLink, addImageFromUrl and addInputItem create an item and pass it to addItem.
 * addItem attaches the item, measures it into rows (or hands it to a TextLineBuilder while a batch
 * is open) and binds it to any color ranges opened by pushStyle. Each row carries a bottom offsetY
 * and a height; an item records its top row in lastNode and its bottom row in firstNode, and
 * layoutItem re-measures one item in place and splices the new rows in. Drawing, hit tests and
 * focus moves work in content coordinates shifted by scrollY, and their loops stop early while
 * loadState is 0 or 6 or while clearPage has set updating.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.pellanex.xbrowser.BrowserManager;
import com.alnora.gobrowser.webpage.Display;
import com.alnora.gobrowser.webpage.PagePane;
import com.alnora.gobrowser.webpage.PageView;
import com.alnora.gobrowser.webpage.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class PageController
{
    /**
     * The selection handle bitmaps, label background and label offset are static, so they are
     * loaded once on the first draw of a non-empty selection and then reused by every controller.
     */
    private static Bitmap handleStartBitmap;

    private static Bitmap handleEndBitmap;

    private static Drawable labelBackground;

    private static int labelOffset;

    /**
     * Fill paint whose color is reset to each range's color before drawHighlights paints that
     * range's band.
     */
    private static Paint fillPaint = new Paint();

    /**
     * Shared by the caret lines, the selection fill and the character-count label, and handed to
     * every TextSelection this class creates, so each draw step sets its own color first.
     */
    private static Paint selectionPaint;

    /**
     * Guards the one-time setup of directories, dimensions and text styles in the constructor; set
     * once and never cleared.
     */
    private static boolean initialized;

    private static Paint findPaint;

    /**
     * The top row of the first item drawn in the last frame; findRowAtOrAfter starts its scan
     * here, so it returns null until something has been drawn.
     */
    private TabPosition scanAnchor;

    /**
     * The first item drawn in the last frame; findItemForRow starts scanning from its index, or
     * from 0 when it is not in the list.
     */
    private LayoutElement firstVisible;

    /**
     * The item added most recently; bindPendingStyles makes it the start of open color ranges and
     * popStyle makes it their end.
     */
    private LayoutElement lastItem;

    private int pendingId;

    private boolean pendingFlag;

    private SelectionListener listener;

    private String pendingUrl;

    /**
     * The form opened by setRequest; setPendingRequest and addRequestParam only touch the top of
     * requestStack while this is non-null, and clearRequest ends the form.
     */
    private PageDocument currentDoc;

    /**
     * Non-null only between beginBatch and finishBatch, and while it is set addItem routes items
     * to it instead of layoutItems.
     */
    private TextLineBuilder pageLoader;

    public Bitmap favicon;

    /**
     * Collects request parameters added while no form is open; created on first use with fixed
     * placeholder values.
     */
    public PageDocument baseRequest;

    public String linkUrl;

    private String pageText;

    private String baseUrl;

    private String referrer;

    private LayoutElement focusedItem;

    /**
     * TabPosition rows ordered from top to bottom, each with its bottom edge in offsetY and its
     * height; resetRows leaves one seed row in it, so getContentHeight can read the last entry.
     */
    protected ArrayList rows;

    /**
     * Closed color ranges from popStyle, drawn as full-width bands behind the items.
     */
    private ArrayList highlightRanges;

    /**
     * Items in layout order; the binary search in drawVisibleItems and the early exits in hitTest
     * assume their rows increase down the list.
     */
    ArrayList layoutItems;

    private ArrayList embeds;

    /**
     * Image items whose bounds may still change; update, refreshAnimation and clearPage remove
     * entries.
     */
    private ArrayList animations;

    /**
     * One PageDocument per form, pushed by setRequest in page order; findDocument and
     * findTargetByPrefix search it from the bottom up.
     */
    private ObjectStack requestStack;

    /**
     * Vertical offset added to content y to get screen y; scrollBy keeps it at zero or below.
     */
    int scrollY;

    /**
     * Horizontal offset, kept at zero unless isTwoPane holds.
     */
    private int scrollX;

    /**
     * Running value that measure takes and returns; it starts at LayoutElement.lineSpacing, the
     * same value that marks a line-start item's left edge.
     */
    private float contentHeight;

    /**
     * The group that consecutive checkbox items of the same type name join in addCheckBox.
     */
    private TabList formState;

    /**
     * getUrl and getTitle return null while this is 1; 0 is set by clearPage(true), 6 by destroy,
     * and drawing and hit tests stop while it is 0 or 6.
     */
    public int loadState;

    public float loadProgress;

    public String pageTitle;

    /**
     * True while clearPage empties the lists; drawing, hitTest and layoutItem check it so they do
     * not walk lists being cleared.
     */
    private boolean updating;

    /**
     * Stack of RangePairs opened by pushStyle and not yet closed by popStyle.
     */
    private Stack historyStack;

    private int layoutMode;

    /**
     * Horizontal extent used for layout, overflow checks and the selection fill; setLayoutMode
     * picks the larger screen dimension for mode 2 and the smaller otherwise.
     */
    public int viewHeight;

    private boolean pendingReset;

    private boolean batchMode;

    private LayoutArranger loaderListener;

    /**
     * Set by requestLayout; refresh runs relayout before redrawing when it is true.
     */
    private boolean needsLayout;

    /**
     * firstIndex and lastIndex bound the items drawn in the last frame and are passed to
     * drawSearchHits.
     */
    private int firstIndex;

    private int lastIndex;

    /**
     * Counts refreshAnimation calls within one 3-second window so that a page with many loading
     * images refreshes only on every sixth call.
     */
    private int flingCount;

    private long lastLoadTime;

    PageView pageView;

    TextSelection selection;

    private String pageUrl;

    /**
     * One ConnectionState per match of the last searchText, in page order;
     * ConnectionState.instance marks the current one.
     */
    private ArrayList searchHits;

    /**
     * Scratch row list reused by layoutItem for each re-measure.
     */
    private ArrayList tempRows;

    /**
     * Selects the overlay drawn after the items: 2 draws the text selection and 4 draws search
     * hits.
     */
    private int viewMode;

    public PageController()
    {
        // The lists are presized; their capacities only affect allocation.
        rows = new ArrayList(256);
        highlightRanges = new ArrayList(20);
        layoutItems = new ArrayList(512);
        embeds = new ArrayList(2);
        animations = new ArrayList(64);
        requestStack = null;
        scrollY = 0;
        scrollX = 0;
        // The measure chain starts at lineSpacing, the same value relayout uses.
        contentHeight = LayoutElement.lineSpacing;
        formState = null;
        loadState = 0;
        loadProgress = 0.0f;
        updating = false;
        layoutMode = 1;
        viewHeight = Display.screenWidth;
        pendingReset = false;
        batchMode = false;
        loaderListener = new ReorderListener(this);
        needsLayout = false;
        flingCount = 0;
        lastLoadTime = 0;
        tempRows = new ArrayList(32);
        // Static setup runs only for the first controller; all three calls receive the application
        // context from BrowserManager.
        if(!initialized)
        {
            PageResources.initDirs(BrowserManager.getInstance().getContext().getApplicationContext());
            LayoutElement.initDimensions(BrowserManager.getInstance().getContext().getApplicationContext());
            TextStyle.init(BrowserManager.getInstance().getContext().getApplicationContext());
            initialized = true;
        }
        historyStack = new Stack();
        requestStack = new ObjectStack();
        layoutItems.clear();
        embeds.clear();
        // resetRows seeds rows with one empty row, so later measurement and getContentHeight
        // always find a last row.
        resetRows();
        pageUrl = AppConfig.blankUrl;
        PagePane.instance.resetProgress();
        // Records the background color from UserInfo with a false flag as the initial pending
        // state.
        setPendingState(UserInfo.pageBgColor, false);
    }

    /**
     * Walks open ranges from the top of the stack down and sets the start of each range that has
     * none to lastItem, stopping at the first one already bound. For example, two pushStyle calls
     * followed by one addItem bind both ranges to that item, while a later item leaves them
     * unchanged.
     */
    private void bindPendingStyles()
    {
        for(int i = historyStack.size() - 1; i >= 0; i--)
        {
            RangePair range = (RangePair)historyStack.get(i);
            if(range.first != null)
                break;
            range.first = lastItem;
        }

    }

    /**
     * Returns the last of a run of consecutive items whose bottom row is the given row, provided
     * another item follows that run; it returns null when the run reaches the end of the list,
     * when an item with a lower bottom row comes first, or when nothing matches. For items A and B
     * on row r followed by C on row s, the result is B.
     */
    LayoutElement findItemForRow(TabPosition row)
    {
        int start = Math.max(layoutItems.indexOf(firstVisible), 0);
        int size = layoutItems.size();
        LayoutElement last = null;
        for(int i = start; i < size; i++)
        {
            LayoutElement current = (LayoutElement)layoutItems.get(i);
            if(current.firstNode == row)
            {
                for(int j = i + 1; j < size; j++)
                {
                    LayoutElement check = (LayoutElement)layoutItems.get(j);
                    if(check.firstNode == row)
                        current = check;
                    else
                        return current;
                }

                break;
            }
            if(current.firstNode.offsetY > row.offsetY)
            {
                last = null;
                break;
            }
        }

        return last;
    }

    /**
     * Passes the distance between y and half the display height to the view, so the row at content
     * y ends up near mid-screen.
     */
    private void scrollToY(float y)
    {
        float v = y - (float)(Display.height / 2);
        pageView.scrollBy(v, true);
    }

    /**
     * Adds offset to the offsetY of every row from startIndex to the end; a zero offset or an
     * out-of-range start leaves rows untouched.
     */
    private void shiftRowsFrom(int startIndex, float offset)
    {
        if(offset != 0.0f && startIndex < rows.size())
        {
            int size = rows.size();
            for(int i = startIndex; i < size; i++)
            {
                TabPosition row = (TabPosition)rows.get(i);
                row.offsetY += offset;
            }

        }
    }

    /**
     * Draws one caret line at each selection end over its row, then fills the rows between them.
     * The end with the smaller offsetY is treated as the upper one: a single row is filled between
     * the two x values, the upper row from its x to the right margin, the lower row from the left
     * margin to its x, and rows in between margin to margin. Handles and a count label follow when
     * text is selected.
     */
    private void drawSelection(Canvas canvas)
    {
        int y = scrollY;
        selectionPaint.setColor(0xff000000);
        if(selection != null && selection.startRun != null)
            canvas.drawLine(selection.startX, y + (selection.startRun.offsetY - selection.startRun.height), selection.startX, y + selection.startRun.offsetY, selectionPaint);
        if(selection != null && selection.endRun != null)
            canvas.drawLine(selection.endX, y + (selection.endRun.offsetY - selection.endRun.height), selection.endX, y + selection.endRun.offsetY, selectionPaint);
        selectionPaint.setColor(0x331370ab);
        if(selection != null && selection.startRun != null && selection.endRun != null)
        {
            int start;
            int end;
            int dir;
            // dir is 1 when the start run lies above or on the same row as the end run, and 0 when
            // the selection was dragged upward; it picks which x belongs to the upper row.
            if(selection.startRun.offsetY > selection.endRun.offsetY)
            {
                start = rows.indexOf(selection.endRun);
                end = rows.indexOf(selection.startRun);
                dir = 0;
            } else
            if(selection.startRun.offsetY < selection.endRun.offsetY)
            {
                start = rows.indexOf(selection.startRun);
                end = rows.indexOf(selection.endRun);
                dir = 1;
            } else
            {
                start = end = rows.indexOf(selection.startRun);
                dir = 1;
            }
            for(int i = start; i <= end; i++)
            {
                TabPosition r = (TabPosition)rows.get(i);
                if(start == end)
                {
                    int x0 = (int)Math.min(selection.startX, selection.endX);
                    int x1 = (int)Math.max(selection.startX, selection.endX);
                    canvas.drawRect(x0, (r.offsetY - r.height) + y, x1, y + r.offsetY, selectionPaint);
                } else
                if(i == start)
                {
                    float startX = (int)(dir != 0 ? selection.startX : selection.endX);
                    float endX = (float)viewHeight - LayoutElement.lineSpacing;
                    canvas.drawRect(startX, (r.offsetY - r.height) + y, endX, y + r.offsetY, selectionPaint);
                } else
                if(i == end)
                {
                    float startX = LayoutElement.lineSpacing;
                    float endX = (int)(dir != 0 ? selection.endX : selection.startX);
                    canvas.drawRect(startX, (r.offsetY - r.height) + y, endX, y + r.offsetY, selectionPaint);
                } else
                {
                    canvas.drawRect(LayoutElement.lineSpacing, (r.offsetY - r.height) + y, (float)viewHeight - LayoutElement.lineSpacing, y + r.offsetY, selectionPaint);
                }
            }

            String text = selection.getSelectedText();
            if(text.length() > 0)
            {
                // Resources are decoded once and kept in the static fields, so later controllers
                // reuse them.
                if(handleStartBitmap == null)
                {
                    handleStartBitmap = BitmapFactory.decodeResource(pageView.getResources(), 0x7f02002d);
                    handleEndBitmap = BitmapFactory.decodeResource(pageView.getResources(), 0x7f02002c);
                    labelBackground = pageView.getResources().getDrawable(0x7f02002b);
                    labelOffset = pageView.getResources().getDimensionPixelSize(0x7f09001d);
                }
                float startRowY = selection.startRun.offsetY + (float)y;
                float endRowY = selection.endRun.offsetY + (float)y;
                // The start handle is always drawn above the upper end (four thirds of its height
                // above the row bottom) and the end handle just below the lower end, whichever way
                // the selection was dragged.
                if(startRowY <= endRowY)
                {
                    canvas.drawBitmap(handleStartBitmap, selection.startX - (float)(handleStartBitmap.getWidth() / 2), startRowY - (float)((handleStartBitmap.getHeight() * 4) / 3), null);
                    canvas.drawBitmap(handleEndBitmap, selection.endX - (float)(handleEndBitmap.getWidth() / 2), endRowY - (float)(handleEndBitmap.getHeight() / 3), null);
                    drawSelectionLabel(canvas, text, selection.padding);
                } else
                {
                    canvas.drawBitmap(handleStartBitmap, selection.endX - (float)(handleStartBitmap.getWidth() / 2), endRowY - (float)((handleStartBitmap.getHeight() * 4) / 3), null);
                    canvas.drawBitmap(handleEndBitmap, selection.startX - (float)(handleEndBitmap.getWidth() / 2), startRowY - (float)(handleEndBitmap.getHeight() / 3), null);
                    drawSelectionLabel(canvas, text, -selection.padding);
                }
            } else
            {
                // With no selected text a fixed prompt is drawn instead of handles.
                selectionPaint.setColor(0xa000ff00);
                canvas.drawText(PageResources.emptyText, Display.height / 2, viewHeight / 2, selectionPaint);
            }
        }
    }

    /**
     * For each hit whose item is on screen, computes its rectangle grid once from the match's
     * start and end indexes and caches it on the hit, then draws the current hit with borderStart
     * and the others with borderEnd.
     */
    private void drawSearchHits(Canvas canvas, int firstVisible, int lastVisible)
    {
        if(searchHits != null)
        {
            int size = searchHits.size();
            for(int i = 0; i < size; i++)
            {
                ConnectionState hit = (ConnectionState)searchHits.get(i);
                if(isOnScreen(hit.source))
                {
                    if(hit.grid == null)
                        hit.grid = hit.source.getSelectionRects(hit.rows, hit.cols);
                    if(hit == ConnectionState.instance)
                        drawBorders(canvas, hit.grid, hit.source.lastNode, hit.source.getHeight2(), true);
                    else
                        drawBorders(canvas, hit.grid, hit.source.lastNode, hit.source.getHeight2(), false);
                }
            }

        }
    }

    /**
     * Centers the background on selection.endX with a half-width of selection.lineHeight, with its
     * bottom edge at the top of the end row plus offset and its top labelOffset above that, then
     * writes the number of selected characters inside it.
     */
    private void drawSelectionLabel(Canvas canvas, String text, int offset)
    {
        int y = scrollY;
        selectionPaint.setColor(0xffffffff);
        selectionPaint.setTextAlign(Paint.Align.CENTER);
        labelBackground.setBounds((int)(selection.endX - selection.lineHeight), (int)((float)(-labelOffset) + (selection.endRun.offsetY - selection.endRun.height) + (float)y + (float)offset), (int)(selection.endX + selection.lineHeight), (int)((selection.endRun.offsetY - selection.endRun.height) + (float)y + (float)offset));
        labelBackground.draw(canvas);
        canvas.drawText((new StringBuilder()).append("").append(text.length()).toString(), (int)selection.endX, (((float)y + (selection.endRun.offsetY - selection.endRun.height)) - (float)selection.padding) + (float)offset, selectionPaint);
    }

    /**
     * Each grid entry holds a row offset relative to row's index in rows, a left x (-1 means 0)
     * and a right x (-1 means viewHeight, otherwise widened by 4). The first entry's top uses the
     * given height and later entries use their own row height, so a match spanning two lines draws
     * two boxes.
     */
    private void drawBorders(Canvas canvas, int grid[][], TabPosition row, int height, boolean first)
    {
        if(grid == null)
            return;
        int start = rows.indexOf(row);
        int padding = PageResources.borderPadding;
        for(int i = 0; i < grid.length; i++)
        {
            TabPosition row2;
            if(grid[i][0] != 0)
                row2 = (TabPosition)rows.get(grid[i][0] + start);
            else
                row2 = row;
            float y = (row2.offsetY + (float)scrollY) - 0.0F;
            float startY;
            if(i == 0)
                startY = y - (float)height;
            else
                startY = y - row2.height;
            int startX;
            if(grid[i][1] == -1)
                startX = 0;
            else
                startX = grid[i][1];
            int endX;
            if(grid[i][2] == -1)
                endX = viewHeight;
            else
                endX = grid[i][2] + 4;
            if(first)
            {
                PageResources.borderStart.setBounds(startX, (int)startY, endX, (int)y);
                PageResources.borderStart.draw(canvas);
            } else
            {
                PageResources.borderEnd.setBounds(startX, (int)startY, endX, (int)y);
                PageResources.borderEnd.draw(canvas);
            }
        }

    }

    /**
     * Counts an item as visible when its top row's bottom edge is below the screen top and its
     * bottom row's top edge is above the screen bottom; null is never visible.
     */
    private boolean isOnScreen(LayoutElement e)
    {
        boolean res;
        if(e == null)
            res = false;
        else
            res = (e.lastNode.offsetY + (float)scrollY) - 0.0F > 0.0F && (e.firstNode.offsetY - e.firstNode.height + (float)scrollY) - 0.0F < (float)Display.height;
        return res;
    }

    /**
     * Converts y to content coordinates, then picks either the given row or the first row whose
     * bottom lies below y. It returns the first item that spans that row and accepts x through
     * isInRange, stops as soon as an item starts below the row, and gives null if the page is
     * cleared or being cleared during the walk.
     */
    final LayoutElement hitTest(int x, int y, int startIndex)
    {
        y -= scrollY;
        int rowCount = rows.size();
        TabPosition row;
        if(startIndex < 0)
        {
            row = null;
            for(int i = 0; i < rowCount; i++)
            {
                if(loadState == 6 || loadState == 0 || updating)
                    return null;
                TabPosition candidate = (TabPosition)rows.get(i);
                if(candidate.offsetY > (float)y)
                {
                    row = candidate;
                    break;
                }
            }

        } else
        {
            row = (TabPosition)rows.get(startIndex);
        }
        if(row != null)
        {
            int size = layoutItems.size();
            for(int i = 0; i < size; i++)
            {
                if(loadState == 6 || loadState == 0 || updating)
                    return null;
                LayoutElement e = (LayoutElement)layoutItems.get(i);
                if(e.lastNode == null || e.firstNode == null)
                    return null;
                // A row between the item's top and bottom rows may still miss it, because
                // isInRange decides on x within that row.
                if(row.offsetY >= e.lastNode.offsetY && row.offsetY <= e.firstNode.offsetY)
                {
                    if(e.isInRange(x, row))
                        return e;
                } else
                if(row.offsetY < e.lastNode.offsetY)
                    return null;
            }

        }
        return null;
    }

    /**
     * Paints each closed range as a full-width band from the top of its first item to the bottom
     * of its last, in reverse order, clipped to the screen and skipped if it lies wholly off
     * screen. The width is the screen height in display mode 2 and the screen width otherwise.
     */
    private void drawHighlights(Canvas canvas, int y)
    {
        int size = highlightRanges.size();
        if(size == 0 || layoutItems.size() == 0)
            return;
        int width = BrowserManager.getInstance().getDisplayMode() != 2 ? Display.screenWidth : Display.screenHeight;
        for(int i = size - 1; i >= 0 && loadState != 6 && loadState != 0; i--)
        {
            RangePair range = (RangePair)highlightRanges.get(i);
            TabPosition top;
            if(range.first == null)
                top = (TabPosition)rows.get(0);
            else
                top = range.first.lastNode;
            float topY;
            if(top != null)
                topY = (top.offsetY + (float)y) - top.height;
            else
                continue;
            if(topY > (float)Display.height)
                continue;
            // While the scroll offset is smaller than the seed row's bottom and the band starts
            // exactly there (within 0.1), the top snaps to 0; the same test below then zeroes the
            // bottom as well, so that band is skipped.
            if(Math.abs(y) < ((TabPosition)rows.get(0)).offsetY && Math.abs(topY - (((TabPosition)rows.get(0)).offsetY + (float)y)) < 0.1F)
                topY = 0.0F;
            else
            if(topY <= 0.0F)
                topY = 0.0F;
            TabPosition bottom = range.second.firstNode;
            float bottomY;
            if(bottom != null)
                bottomY = bottom.offsetY + (float)y;
            else
                continue;
            if(bottomY < 0.0F)
                continue;
            if(!(bottomY < (float)Display.height))
                bottomY = Display.height;
            if((top.offsetY > 0) && (bottom.offsetY > 0))
            {
                if(Math.abs(y) < ((TabPosition)rows.get(0)).offsetY && Math.abs(topY - (((TabPosition)rows.get(0)).offsetY + (float)y)) < 0.1F)
                    bottomY = 0.0F;
                if(topY == bottomY)
                    continue;
                // A band covering the whole content of a page shorter than the screen is stretched
                // to the screen bottom.
                if(topY == 0.0F && bottomY == getContentHeight() && bottomY < (float)Display.height)
                    bottomY = Display.height;
                fillPaint.setColor(range.count);
                canvas.drawRect(0.0F, topY, width, bottomY, fillPaint);
            }
        }

    }

    /**
     * measure lays the item onto rows starting from the running value and returns the value the
     * next item starts from.
     */
    private final void updateContentHeight(LayoutElement item)
    {
        contentHeight = item.measure(rows, contentHeight);
    }

    /**
     * Order matters: attach and lastItem come first, so bindPendingStyles can bind open ranges to
     * this item before it is measured. In batch mode the item goes only to pageLoader and is
     * neither measured here nor added to layoutItems.
     */
    private void addItem(LayoutElement item)
    {
        item.attach(this, rows);
        lastItem = item;
        if(historyStack.size() > 0)
            bindPendingStyles();
        if(batchMode)
        {
            pageLoader.addChild(item);
        } else
        {
            updateContentHeight(item);
            // Images are tracked for later bound updates only when imgQuality is below 3, matching
            // update, which drops all tracking at 3.
            if(item instanceof ImageElement && UserInfo.imgQuality < 3)
                animations.add((ImageElement)item);
            layoutItems.add(item);
        }
    }

    /**
     * Binary searches for one item that overlaps the viewport, draws the highlight bands behind
     * everything, then draws items forward from it until one starts below the screen and backward
     * until one ends above it. The focused item is skipped in both loops and drawn afterward; the
     * selection or search overlay comes last, outside the horizontal translation by startIndex.
     */
    private boolean drawVisibleItems(Canvas canvas, int startIndex)
    {
        int y = (int)(0.0F + (float)scrollY);
        int size = layoutItems.size();
        if(size != 0)
        {
            int idx = 0;
            int lower = 0;
            int upper = size;
            // binary search for an item that lies inside the viewport
            while(true) 
            {
                // If the search runs past the last item, for example when every item lies above
                // the screen, nothing is drawn. With 10 items the first probe is index 5; an item
                // below the screen moves upper to 5, one above moves lower to 6.
                if((float)(lower + (upper - lower) / 2) >= 0.0F && (float)(lower + (upper - lower) / 2) < (float)layoutItems.size())
                {
                    idx = lower + (upper - lower) / 2;
                    if(lower == upper)
                        break;
                } else
                {
                    return false;
                }
                LayoutElement item = (LayoutElement)layoutItems.get(idx);
                if((item.lastNode.offsetY - item.lastNode.height + (float)y) - 0.0F > (float)Display.height)
                {
                    upper = idx;
                    continue;
                }
                if((item.firstNode.offsetY + (float)y) - 0.0F < 0.0F)
                {
                    lower = idx + 1;
                    continue;
                }
                break;
            }
            drawHighlights(canvas, y);
            if(startIndex != 0)
            {
                canvas.save();
                canvas.translate(startIndex, 0.0F);
            }
            lastIndex = -1;
            int counter = 0;
            for(int i = idx; i < size; i++)
            {
                if(loadState == 6 || loadState == 0 || updating)
                    return false;
                LayoutElement item = (LayoutElement)layoutItems.get(i);
                if((item.lastNode.offsetY - item.lastNode.height + (float)y) - 0.0F > (float)Display.height)
                {
                    lastIndex = i - 1;
                    break;
                }
                if(focusedItem != item)
                {
                    item.draw(canvas, y);
                    counter++;
                }
            }

            if(lastIndex == -1)
                lastIndex = size - 1;
            firstIndex = -1;
            for(int i = idx; i >= 0; i--)
            {
                if(loadState == 6 || loadState == 0 || updating)
                    return false;
                LayoutElement item = (LayoutElement)layoutItems.get(i);
                if((item.firstNode.offsetY + (float)y) - 0.0F < 0.0F)
                {
                    firstIndex = i + 1;
                    break;
                }
                if(focusedItem != item)
                {
                    item.draw(canvas, y);
                    counter++;
                }
            }

            if(firstIndex == -1)
                firstIndex = 0;
            // The first visible item and its top row become the starting points for findItemForRow
            // and findRowAtOrAfter.
            if(firstIndex < layoutItems.size())
            {
                firstVisible = (LayoutElement)layoutItems.get(firstIndex);
                scanAnchor = firstVisible.lastNode;
            }
            // the focused item is drawn last so it stays on top
            if(focusedItem != null && (focusedItem.lastNode.offsetY - focusedItem.lastNode.height + (float)y) - 0.0F <= (float)Display.height && (focusedItem.lastNode.offsetY + (float)y) - 0.0F >= 0.0F)
            {
                focusedItem.draw(canvas, y);
                counter++;
            }
            if(startIndex != 0)
                canvas.restore();
            switch(viewMode)
            {
            case 2:
                drawSelection(canvas);
                break;

            case 4:
                drawSearchHits(canvas, firstIndex, lastIndex);
                break;
            }
        }
        return false;
    }

    /**
     * Sets updating first so draw and hit-test loops on other threads stop, then detaches and
     * drops every item, range, form and search hit and reseeds rows. On a page with no items it
     * returns right after clearing the flag, leaving the URL, text and rows as they were. With
     * reset true, loadState goes to 0 and the progress bar to zero.
     */
    private synchronized void clearPage(boolean reset)
    {
        scrollX = 0;
        updating = true;
        if(layoutItems.size() == 0)
        {
            updating = false;
            return;
        }
        loadProgress = 0.0f;
        if(reset)
        {
            loadState = 0;
            loadProgress = 0.0F;
            PagePane.instance.updateProgress(this, 0.0F);
        }
        synchronized(layoutItems)
        {
            focusedItem = null;
            int size = layoutItems.size();
            for(int i = 0; i < size; i++)
            {
                LayoutElement item = (LayoutElement)layoutItems.get(i);
                item.detach();
            }

            layoutItems.clear();
        }
        synchronized(animations)
        {
            for(ImageElement image : (ArrayList<ImageElement>)animations)
            {
            }
            animations.clear();
        }
        embeds.clear();
        historyStack.clear();
        synchronized(highlightRanges)
        {
            highlightRanges.clear();
        }
        requestStack.clear();
        currentDoc = null;
        baseRequest = null;
        scrollY = 0;
        resetRows();
        pendingUrl = null;
        pageUrl = AppConfig.blankUrl;
        pageText = "";
        if(searchHits != null)
            searchHits.clear();
        selection = null;
        updating = false;
        flingCount = 0;
        System.gc();
    }

    /**
     * Scans forward from scanAnchor and returns the first row whose bottom offsetY is at or below
     * y; gives null when the anchor is not in rows or no row qualifies.
     */
    final TabPosition findRowAtOrAfter(int y)
    {
        int size = rows.size();
        int start = rows.indexOf(scanAnchor);
        if(start >= 0)
        {
            for(int i = start; i < size; i++)
            {
                TabPosition row = (TabPosition)rows.get(i);
                if(row.offsetY >= y)
                    return row;
            }

            return null;
        } else
        {
            return null;
        }
    }

    public int getScrollX()
    {
        return scrollX;
    }

    /**
     * Reads the current screen width rather than the viewHeight field.
     */
    public int getViewHeight()
    {
        return Display.screenWidth;
    }

    /**
     * Only marks the layout as stale; the rebuild happens on the next refresh.
     */
    public void requestLayout()
    {
        needsLayout = true;
    }

    /**
     * Rebuilds rows from the seed row by measuring every item again in list order with the running
     * value restarted at lineSpacing.
     */
    public void relayout()
    {
        int size = layoutItems.size();
        resetRows();
        contentHeight = LayoutElement.lineSpacing;
        for(int i = 0; i < size; i++)
        {
            LayoutElement e = (LayoutElement)layoutItems.get(i);
            contentHeight = e.measure(rows, contentHeight);
        }

        needsLayout = false;
    }

    /**
     * Expects the focused item to be a HitTestElement and taps it at (0, 0) before telling the
     * listener.
     */
    public void performClick()
    {
        if(focusedItem == null)
            return;
        ((HitTestElement)focusedItem).hitTest(0, 0);
        if(listener != null)
            listener.onSelect(focusedItem);
    }

    /**
     * The bottom edge of the last row is the content height used for scroll clamping; the
     * second-to-last entry is used when the last entry is null.
     */
    public float getContentHeight()
    {
        TabPosition bottom = (TabPosition)rows.get(rows.size() - 1);
        if(bottom == null)
            bottom = (TabPosition)rows.get(rows.size() - 2);
        return bottom.offsetY;
    }

    public String getSelectionText()
    {
        return selection != null && selection.selectedText != null ? selection.selectedText.toString() : "";
    }

    public void clearSearch()
    {
        if(searchHits != null)
            searchHits.clear();
        ConnectionState.nextId = 0;
        ConnectionState.tag = null;
        ConnectionState.instance = null;
    }

    /**
     * Returns the item just before the focused one only when its index is at least 1, so the first
     * item and the no-focus case (index -2) both give null.
     */
    public LayoutElement getPreviousItem()
    {
        int index = layoutItems.indexOf(focusedItem) - 1;
        return index >= 1 ? (LayoutElement)layoutItems.get(index) : null;
    }

    public SelectControl addSelect(String name, String labels[], String values[], String selectedValues[], int selectedIndex, TextStyle style, int width, int height, String bodyHtml, int tapIndex)
    {
        SelectControl select = new SelectControl(name, labels, values, selectedValues, selectedIndex, style, bodyHtml, tapIndex, width);
        addItem(select);
        return select;
    }

    /**
     * Consecutive checkboxes with the same type name share one TabList; a differing name starts a
     * new group whose first item is always selected. Within a group, adding a selected item
     * deselects the group's first item, so for types "a", "a" with the second selected, only the
     * second stays selected.
     */
    public TabItem addCheckBox(String type, String value, boolean selected, int margin, int indent, String bodyHtml, int rowCount)
    {
        boolean first = false;
        if(formState == null || !type.equals(formState.getName()))
        {
            formState = new TabList(type);
            first = true;
        } else
        if(selected)
            formState.getItem(0).setSelected(false);
        TabItem tab = new TabItem(type, value, first ? true : selected, formState, bodyHtml, rowCount, margin);
        addItem(tab);
        return tab;
    }

    /**
     * Delegates with no source, background -1 and zero horizontal and vertical spacing.
     */
    public ImageElement addImage(Bitmap image, int height, int width, int align, String linkUrl, String label, int tapUrl, String prefetchUrl)
    {
        return addImageFromUrl(null, -1, 0, 0, height, width, align, linkUrl, label, tapUrl, prefetchUrl);
    }

    public ImageElement addImageFromUrl(String src, int bg, int hspace, int vspace, int height, int width, int align, String linkUrl, String label, int tapUrl, String prefetchUrl)
    {
        ImageElement imageElement = new ImageElement(hspace, vspace, height, align, src, bg, linkUrl, label, tapUrl, prefetchUrl);
        addItem(imageElement);
        return imageElement;
    }

    public TextElement addEmbed(String text, String format, TextStyle style, int bgColor, int type, int padding, int width, int height, int border, String prefetchUrl, int tapUrl)
    {
        return addEmbedWithBitmaps(text, format, style, bgColor, type, padding, width, height, border, null, null, prefetchUrl, tapUrl);
    }

    /**
     * Besides the normal add, the item is also recorded in embeds.
     */
    public TextElement addEmbedWithBitmaps(String text, String fontFamily, TextStyle style, int textColor, int fontWeight, int italic, int underline, int width, int height, Bitmap images[], Bitmap images2[], String prefetchUrl, int tapUrl)
    {
        TextElement item = new TextElement(this, text, fontFamily, style, textColor, fontWeight, italic, underline, prefetchUrl, tapUrl, width);
        addItem(item);
        embeds.add(item);
        return item;
    }

    public TextItem addInputItem(int maxlength, String bodyHtml, String value, String ref, TextStyle style, int defaultType, int width, int height, int margin, int padding, String type, int tapUrl)
    {
        TextItem el = new TextItem(maxlength, bodyHtml, value, ref, style, viewHeight, type, tapUrl, margin);
        addItem(el);
        return el;
    }

    /**
     * Searches every form's parameters in stack order for one whose payload equals item, marks it
     * as that form's selected parameter and returns the form; null item or no match gives null.
     */
    public PageDocument findDocument(Object item)
    {
        if(item == null)
            return null;
        if(requestStack.getSize() != 0)
            for(int i = 0; i < requestStack.getSize(); i++)
            {
                PageDocument request = (PageDocument)requestStack.get(i);
                for(int j = 0; j < request.params.getSize(); j++)
                {
                    TaggedItem targetItem = (TaggedItem)request.params.get(j);
                    if(targetItem.payload.equals(item))
                    {
                        request.selected = targetItem;
                        return request;
                    }
                }

            }

        return null;
    }

    public TextSegment addLink(String text1, TextStyle style, int size, int x, int y, String title, String targetUrl, int tapIndex)
    {
        TextSegment link = new TextSegment(text1, style, size, title, targetUrl, tapIndex, x, false);
        addItem(link);
        return link;
    }

    /**
     * Mode 2 lays the page out on the longer screen side and any other mode on the shorter one,
     * for example 1280 and 720 respectively on a 720 by 1280 screen.
     */
    public void setLayoutMode(int mode)
    {
        layoutMode = mode;
        viewHeight = layoutMode != 2 ? Math.min(Display.screenHeight, Display.screenWidth) : Math.max(Display.screenHeight, Display.screenWidth);
    }

    public void scrollBy(int dx, int dy)
    {
        onScrolled(dx, dy, 0);
    }

    public void onScrolled(int dx, int dy, int unused)
    {
    }

    public void addSwipe(int x, int y, int width, int height)
    {
        DecorationElement element = new DecorationElement(this, x, y, width, height);
        addItem(element);
    }

    /**
     * Applies the vertical delta and, only in two-pane layout, the horizontal one, keeping scrollX
     * between screenWidth minus viewHeight and 0, so with viewHeight 1200 on an 800-wide screen it
     * stays in -400..0. Focus is dropped unless the fourth argument is true. scrollY is clamped to
     * 0 at the top and to Display.height minus the content height at the bottom, so 3000 of
     * content on a 1000 screen allows -2000..0, and content shorter than the screen pins it to 0.
     */
    public void scrollBy(int dx, int dy, boolean unused1, boolean unused2)
    {
        scrollY += dy;
        if(isTwoPane())
        {
            scrollX += dx;
            if(scrollX > 0)
            {
                scrollX = 0;
            } else
            {
                float max = viewHeight;
                if((float)Display.screenWidth > max + (float)scrollX)
                    scrollX = Display.screenWidth - viewHeight;
            }
        } else
        {
            scrollX = 0;
        }
        if(focusedItem != null && !unused2)
        {
            ((UrlSource)focusedItem).setPrefetch(false);
            focusedItem = null;
        }
        if((float)scrollY > 0.0F)
        {
            scrollY = 0;
        } else
        {
            float bottom = getContentHeight();
            if((float)Display.height >= bottom)
                scrollY = 0;
            else
            if((float)Display.height - (float)scrollY > bottom)
                scrollY = (int)((float)Display.height - bottom);
        }
    }

    public void setPendingState(int id, boolean state)
    {
        pendingId = id;
        pendingFlag = state;
    }

    /**
     * The view is given this controller before the field is set; null just detaches.
     */
    public synchronized void attachView(PageView view)
    {
        if(view != null)
        {
            view.setContent(this);
            pageView = view;
        } else
        {
            pageView = null;
        }
    }

    public void setListener(SelectionListener newListener)
    {
        listener = newListener;
    }

    /**
     * Opens a batch only if none is open. The root item is added before batchMode is set, so it
     * goes straight into layoutItems and rows, and every later addItem goes to the loader until
     * finishBatch.
     */
    public void beginBatch(TextStyle style, int value)
    {
        if(pageLoader == null)
        {
            pageLoader = new TextLineBuilder(this, 0, style, null, 0);
            pageLoader.setListener(loaderListener);
            RootItem root = new RootItem(pageLoader, 0, style, "", 0);
            addItem(root);
            pageLoader.setContainer(root);
            pageLoader.setChildren(rows);
            batchMode = true;
        }
    }

    /**
     * Without a view the image's bounds are finalized and it stops being tracked. Otherwise a
     * tracked image triggers a redraw, throttled: the first call after more than 3 seconds always
     * refreshes and restarts the window; inside the window, with more than five tracked images,
     * only every sixth call refreshes, and with five or fewer every call does.
     */
    public void refreshAnimation(ImageElement el)
    {
        if(pageView != null)
        {
            if(animations.indexOf(el) >= 0)
            {
                long time = System.currentTimeMillis();
                if(time - lastLoadTime > 3000L)
                {
                    flingCount = 0;
                    lastLoadTime = time;
                    refresh(true, false);
                } else
                if(animations.size() > 5)
                {
                    flingCount++;
                    if(flingCount > 5)
                    {
                        flingCount = 0;
                        refresh(true, false);
                    }
                } else
                {
                    refresh(true, false);
                }
            }
        } else
        {
            el.updateBounds(true);
            animations.remove(el);
        }
    }

    /**
     * Re-measures one item after its size changed and shifts the following rows by the growth. The
     * viewHeight parameter shadows the field and is the running value passed to measure; y seeds
     * the first temporary row. It does nothing for a null row or while the page is cleared,
     * destroyed or being cleared.
     */
    public synchronized void layoutItem(LayoutElement item, float viewHeight, float y, TabPosition row)
    {
        if(row == null)
            return;
        if(loadState == 6 || loadState == 0 || updating)
            return;
        int layoutIndex = layoutItems.indexOf(item);
        // fixed is the index of the item's top row and delta that row's top edge; new rows are
        // measured from 0 and moved down by delta before being spliced in.
        int fixed = rows.indexOf(item.lastNode);
        float delta = (item.lastNode.offsetY - item.lastNode.height) - 0.0F;
        int size = layoutItems.size();
        if(layoutIndex <= 0)
            layoutIndex = 0;
        // a line-start item followed by a line break only re-measures its own row
        if((item.left == LayoutElement.lineSpacing || item.left == LayoutElement.lineSpacing + 5F) && (layoutIndex + 1 == layoutItems.size() || ((LayoutElement)layoutItems.get(layoutIndex + 1)).type == 0x10))
        {
            TabPosition oldRow = item.firstNode;
            tempRows.clear();
            TabPosition row2 = new TabPosition();
            tempRows.add(row2);
            item.measure(tempRows, 0.0F);
            TabPosition row3 = (TabPosition)tempRows.get(tempRows.size() - 1);
            // Only the height difference moves anything: a row growing from 20 to 50 gets a delta2
            // of 30, so its bottom and every row after it move down by 30.
            float delta2 = row3.height - oldRow.height;
            oldRow.offsetY += delta2;
            oldRow.height = row3.height;
            item.lastNode = oldRow;
            item.firstNode = oldRow;
            int start = rows.indexOf(oldRow);
            if(start >= 0)
                shiftRowsFrom(start + 1, delta2);
            return;
        }
        tempRows.clear();
        TabPosition newRow = new TabPosition();
        newRow.height = y;
        newRow.offsetY = y;
        int start;
        findStart:
        {
            // An item wider than the remaining line makes the walk go back to the start of its
            // line, so the whole line is measured again.
            if(item.width + item.left > (float)this.viewHeight)
            {
                // walk back to the first item of the line that holds this item
                for(start = layoutIndex - 1; start >= 0; start--)
                {
                    LayoutElement e = (LayoutElement)layoutItems.get(start);
                    if(e.firstNode != item.firstNode || start == 0)
                    {
                        // The re-measure starts one past the first earlier item on a different
                        // bottom row, and the running value restarts at 0 when that item begins a
                        // line.
                        start++;
                        float left = ((LayoutElement)layoutItems.get(start)).left;
                        viewHeight = left != LayoutElement.lineSpacing && left != LayoutElement.lineSpacing + 5F ? viewHeight : 0.0F;
                        break findStart;
                    }
                    // A type 0x10 item on the same row ends the walk; a single-line text segment
                    // or non-text item is re-measured from an empty row, while a multi-line
                    // segment keeps its text height and measuring starts after it.
                    if(e.type == 0x10)
                    {
                        if(e instanceof TextSegment)
                        {
                            TextSegment segment = (TextSegment)e;
                            if(segment.getLineCount() == 1)
                            {
                                newRow.height = 0.0F;
                                newRow.offsetY = 0.0F;
                                segment.firstNode = newRow;
                                segment.lastNode = newRow;
                            } else
                            {
                                newRow.offsetY = (newRow.offsetY + (float)segment.getTextHeight()) - newRow.height;
                                newRow.height = segment.getTextHeight();
                                segment.firstNode = newRow;
                                start++;
                            }
                            break findStart;
                        }
                        newRow.height = 0.0F;
                        newRow.offsetY = 0.0F;
                        e.firstNode = newRow;
                        e.lastNode = newRow;
                        break findStart;
                    }
                }

                start = layoutIndex;
            } else
            if(item.left == LayoutElement.lineSpacing || item.left == LayoutElement.lineSpacing + 5F)
            {
                newRow.height = 0.0F;
                newRow.offsetY = 0.0F;
                start = layoutIndex;
            } else
            {
                newRow.height = y;
                newRow.offsetY = y;
                start = layoutIndex;
            }
        }
        tempRows.add(newRow);
        int lastRowIndex = 0;
        // Measures from start through the list, stopping at the first type 0x10 item after the
        // changed one, and remembers the old bottom-row index of the last item measured as the end
        // of the span to replace.
        for(int i = start; i < size; i++)
        {
            LayoutElement e = (LayoutElement)layoutItems.get(i);
            if(e.type == 0x10 && i > layoutIndex)
                break;
            TabPosition oldLast = e.firstNode;
            lastRowIndex = rows.indexOf(oldLast);
            viewHeight = e.measure(tempRows, viewHeight);
            if(start != layoutIndex || i != layoutIndex)
                continue;
            // If the changed item still fits on one row, earlier items that ended on its old
            // bottom row are moved onto the new row so they keep pointing at rows that will stay
            // in the list.
            if(tempRows.size() == 1)
            {
                TabPosition newFirst = (TabPosition)tempRows.get(0);
                for(int j = layoutIndex - 1; j >= 0; j--)
                {
                    LayoutElement e2 = (LayoutElement)layoutItems.get(j);
                    if(e2.firstNode != oldLast)
                        break;
                    if(e2.lastNode == e2.firstNode)
                    {
                        e2.lastNode = newFirst;
                        e2.firstNode = newFirst;
                    } else
                    {
                        e2.firstNode = newFirst;
                    }
                }

                continue;
            }
            tempRows.remove(0);
        }

        // Without both ends of the old span in rows there is nothing to splice.
        if(fixed < 0 || lastRowIndex < 0)
            return;
        if(((TabPosition)tempRows.get(0)).height == 0.0F)
            tempRows.remove(0);
        int size2 = tempRows.size();
        // offset is the new span's height minus the old span's height; for an old span from a top
        // edge of 100 to a bottom of 300 and new rows ending at 260, it is 60.
        float offset = ((TabPosition)tempRows.get(size2 - 1)).offsetY - (((TabPosition)rows.get(lastRowIndex)).offsetY - (((TabPosition)rows.get(fixed)).offsetY - ((TabPosition)rows.get(fixed)).height));
        if(offset != 0.0F)
        {
            int size3 = rows.size();
        }
        for(Iterator iterator = tempRows.iterator(); iterator.hasNext();)
        {
            TabPosition r = (TabPosition)iterator.next();
            r.offsetY += delta;
        }

        // Removing at fixed repeatedly drops the whole old span, lastRowIndex - fixed + 1 rows,
        // before the new rows are inserted in its place.
        for(int i = fixed; i <= lastRowIndex; i++)
            rows.remove(fixed);

        rows.addAll(fixed, tempRows);
        shiftRowsFrom(fixed + tempRows.size(), offset);
    }

    public void setLinkUrl(String url)
    {
        linkUrl = null;
        linkUrl = url;
    }

    /**
     * State 3 forwards the result through BrowserManager; any other state clears the page, marks
     * it state 0x0a with full progress and shows one fixed message link.
     */
    public void handleLoadResult(String result, int state)
    {
        if(state == 3)
        {
            BrowserManager.getInstance().sendUrlMessage(result);
            setState(3);
        } else
        {
            clearPage(true);
            setState(0x0a);
            PagePane.instance.updateProgress(this, 100F);
            addLink("\u6253\u5f00\u5931\u8d25\uff0c\u8bf7\u5237\u65b0...", TextStyle.titleStyle, 0xff000000, 16, 0, "", "", 0);
            refresh(true, false);
        }
    }

    /**
     * A null url becomes an empty string; the new form is resolved against the current baseUrl and
     * becomes the target of later parameters.
     */
    public void setRequest(String url, String method)
    {
        if(url == null)
            url = "";
        currentDoc = new PageDocument(url, method, baseUrl);
        requestStack.push(currentDoc);
    }

    /**
     * The page is cleared before the new values are stored, since clearing resets pageUrl and
     * pageText.
     */
    public void loadPageData(String url, String text, String baseUrl, String refUrl, Bitmap icon)
    {
        setLayoutMode(BrowserManager.getInstance().getDisplayMode());
        clearPage(true);
        if(pageView != null)
            pageView.bringToFront();
        if(url != null)
            pageUrl = url;
        if(text != null)
            pageText = text;
        if(baseUrl != null)
        {
            int start = baseUrl.lastIndexOf('/');
            if(start == baseUrl.length() - 1)
                this.baseUrl = baseUrl;
            else
            if(start == 6 || start == 7)
                // only the slashes of the scheme were found
                this.baseUrl = (new StringBuilder()).append(baseUrl).append("/").toString();
            else
                this.baseUrl = baseUrl.substring(0, start + 1);
        }
        if(refUrl != null)
            referrer = refUrl;
        if(icon != null)
            favicon = icon;
        PagePane.instance.showPage(this);
        PageView.frameTime = System.currentTimeMillis();
        loadState = 2;
        refresh(true, false);
    }

    /**
     * Updates the top form's target, resolved against baseUrl, with the method defaulting to
     * "get"; ignored when no form is open.
     */
    public void setPendingRequest(String url, String method, boolean needsReset)
    {
        if(requestStack.getSize() == 0)
            return;
        if(currentDoc != null)
        {
            PageDocument request = (PageDocument)requestStack.get(requestStack.getSize() - 1);
            if(url == null)
                url = "";
            request.url = WebTextUtils.resolveUrl(url, baseUrl);
            request.method = method == null ? "get" : method;
            request.encoded = needsReset;
        }
    }

    /**
     * A null name is dropped and a null value stored as an empty string. Parameters go to the open
     * form, or to baseRequest when none is open.
     */
    public void addRequestParam(boolean required, String name, Object value, String url, int useForm)
    {
        if(name == null)
            return;
        if(value == null)
            value = "";
        if(requestStack.getSize() != 0 && currentDoc != null)
        {
            PageDocument request = (PageDocument)requestStack.get(requestStack.getSize() - 1);
            request.addParam(required, name, value, url, useForm);
        } else
        {
            if(baseRequest == null)
                baseRequest = new PageDocument("default", "get", "baseurl");
            baseRequest.addParam(required, name, value, url, useForm);
        }
    }

    public void onStateChanged(boolean busy)
    {
    }

    public LayoutElement getFocusedElement()
    {
        return focusedItem;
    }

    /**
     * True while the lists are being cleared or when nothing is laid out; PageView then draws only
     * the background and refuses the selection mode.
     */
    public boolean isBusy()
    {
        return updating || layoutItems.isEmpty();
    }

    /**
     * A double tap does nothing on a laid-out page.
     */
    public boolean handleDoubleTap()
    {
        return false;
    }

    public void setFlinging(boolean flinging, boolean vertical)
    {
    }

    /**
     * Runs a pending relayout before asking the view to redraw, so the view never draws stale
     * rows.
     */
    public void refresh(boolean redraw, boolean updateScroll)
    {
        if(needsLayout)
            relayout();
        if(pageView != null)
            pageView.refreshDisplay(redraw, updateScroll);
    }

    /**
     * True only when the layout uses the longer screen side and the display is in mode 1.
     */
    public boolean isTwoPane()
    {
        return layoutMode == 2 && BrowserManager.getInstance().getDisplayMode() == 1;
    }

    public boolean draw(Canvas canvas, int startIndex)
    {
        return drawVisibleItems(canvas, startIndex);
    }

    public CheckBox2 addRadio(String group, String value, boolean checked, int tabIndex, int indent, String bodyHtml, int tapIndex)
    {
        CheckBox2 radio = new CheckBox2(group, value, checked, bodyHtml, tapIndex, tabIndex);
        addItem(radio);
        return radio;
    }

    /**
     * Matches on the part of url before its first colon and returns the first parameter whose url
     * starts with it, checking baseRequest from its last parameter backward and then every form in
     * stack order; an empty url gives null.
     */
    public TaggedItem findTargetByPrefix(String url)
    {
        if(url.length() == 0)
            return null;
        int colon = url.indexOf(':');
        String ref;
        if(colon != -1)
            ref = url.substring(0, colon);
        else
            ref = url;
        if(baseRequest != null)
        {
            for(int i = baseRequest.params.getSize() - 1; i >= 0; i--)
            {
                TaggedItem item = (TaggedItem)baseRequest.params.get(i);
                if(item.url.indexOf(ref) == 0)
                    return item;
            }

        }
        if(requestStack.getSize() != 0)
        {
            for(int i = 0; i < requestStack.getSize(); i++)
            {
                PageDocument doc = (PageDocument)requestStack.get(i);
                for(int j = 0; j < doc.params.getSize(); j++)
                {
                    TaggedItem item = (TaggedItem)doc.params.get(j);
                    if(item.url.indexOf(ref) == 0)
                        return item;
                }

            }

        }
        return null;
    }

    /**
     * loadPageData stores the page title in pageUrl and the page URL in pageText.
     */
    public String getUrl()
    {
        if(loadState == 1)
            return null;
        else
            return pageText;
    }

    /**
     * Returns null while loadState is 1.
     */
    public String getTitle()
    {
        if(loadState == 1)
            return null;
        else
            return pageUrl;
    }

    /**
     * Focus is dropped unless the current mode is 1, tested before the new mode is stored; the
     * selection and search results are then cleared for the new mode.
     */
    public void setMode(int mode)
    {
        if(viewMode != 1 && focusedItem != null)
        {
            ((UrlSource)focusedItem).setPrefetch(false);
            focusedItem = null;
        }
        viewMode = mode;
        if(selection != null)
            selection.clear();
        clearSearch();
        refresh(false, false);
    }

    public void onTap(Object tappedElement)
    {
    }

    /**
     * Only a focused HitTestElement consumes the click: it gets the coordinates, the view
     * refreshes with a scroll update and the listener is told.
     */
    public boolean click(int x, int y)
    {
        boolean ret = false;
        if(focusedItem != null && (focusedItem instanceof HitTestElement))
        {
            ((HitTestElement)focusedItem).hitTest(x, y);
            refresh(false, true);
            if(listener != null)
                listener.onSelect(focusedItem);
            ret = true;
        } else
        if(focusedItem == null && y > Display.height / 2);
        return ret;
    }

    /**
     * At image quality 3 every image stops being tracked. Otherwise an image needing resize gets a
     * provisional bounds update and stays tracked only when forced, visible, attached to a view
     * and dynamic backgrounds are on; in all other cases it is finalized and dropped, and an image
     * that already has its bitmap is dropped. Each removal steps i and size back so the next
     * element is not skipped. Returns true if any provisional update happened.
     */
    public boolean update(boolean force)
    {
        boolean changed = false;
        if(UserInfo.imgQuality == 3)
        {
            animations.clear();
        } else
        {
            int size = animations.size();
            if(size == 0)
                return false;
            long time = System.currentTimeMillis();
            for(int i = 0; i < size; i++)
            {
                ImageElement item = (ImageElement)animations.get(i);
                if(item.needsResize())
                    if(force && pageView != null && isOnScreen(item) && UserInfo.dynamicBg)
                    {
                        item.updateBounds(false);
                        changed = true;
                    } else
                    {
                        item.updateBounds(true);
                        animations.remove(item);
                        i--;
                        size--;
                    }
                else
                if(item.hasImage())
                {
                    animations.remove(item);
                    i--;
                    size--;
                }
            }

        }
        return changed;
    }

    /**
     * Case-insensitive scan of every text segment; each hit stores the item index, the start index
     * and the end index, and the next search starts at the end, so "aaaa" with "aa" yields hits at
     * 0 and 2. The first hit becomes current, and an empty query finds nothing.
     */
    public int searchText(String query)
    {
        if(searchHits == null)
            searchHits = new ArrayList();
        else
            searchHits.clear();
        ConnectionState.nextId = 0;
        ConnectionState.tag = query;
        ConnectionState.instance = null;
        int size = layoutItems.size();
        int len = query.length();
        boolean first = true;
        query = query.toLowerCase();
        for(int i = 0; i < size; i++)
        {
            LayoutElement el = (LayoutElement)layoutItems.get(i);
            if(el instanceof TextSegment)
            {
                TextSegment textItem = (TextSegment)el;
                String text = textItem.getText().toLowerCase();
                int index = query.length() == 0 ? -1 : text.indexOf(query);
                while(index >= 0) 
                {
                    ConnectionState hit = new ConnectionState();
                    hit.source = textItem;
                    hit.flags = i;
                    hit.rows = index;
                    hit.cols = index + len;
                    index = text.indexOf(query, hit.cols);
                    searchHits.add(hit);
                    if(first)
                    {
                        ConnectionState.instance = hit;
                        first = false;
                    }
                }
            }
        }

        return searchHits.size();
    }

    public String getText()
    {
        return pageText;
    }

    public void zoomByDirection(boolean zoomInDir)
    {
        pageView.scrollByPage(zoomInDir ? 1.0F : -1F);
    }

    /**
     * Every state except 7 is stored. State 7 forces loadState to 1 and resets progress without a
     * redraw, state 1 does the same with a redraw, state 3 zeroes progress and redraws only an
     * empty page, and state 5 fills the progress bar.
     */
    public void setState(int state)
    {
        if(state != 7)
            loadState = state;
        if(state == 1)
        {
            loadProgress = 0.0F;
            PagePane.instance.resetProgress();
            refresh(true, false);
        } else
        if(state == 3)
        {
            loadProgress = 0.0F;
            PagePane.instance.updateProgress(this, 0.0F);
            if(layoutItems.size() == 0)
                refresh(true, false);
        } else
        if(state == 7)
        {
            loadState = 1;
            PagePane.instance.resetProgress();
        } else
        if(state == 5)
        {
            loadProgress = 100F;
            PagePane.instance.updateProgress(this, 100F);
        }
    }

    /**
     * The listener must be set; it receives the focused item only when that item is a
     * HitTestElement.
     */
    public void longPress(int x, int y)
    {
        if(focusedItem != null && (focusedItem instanceof HitTestElement))
            listener.onDeselect(focusedItem);
        else
            listener.onDeselect(null);
    }

    public int getOffsetY()
    {
        return scrollY;
    }

    public String getBaseUrl()
    {
        return baseUrl;
    }

    /**
     * The color is stored with its alpha forced to full, so 0x336699 becomes 0xff336699; the range
     * starts at the next added item.
     */
    public void pushStyle(int color)
    {
        RangePair item = new RangePair();
        item.count = 0xff000000 | color;
        historyStack.push(item);
    }

    /**
     * Replaces the focus with the item under the touch, keeping it only if it is a valid
     * UrlSource, and switches prefetch off on the old item and on for the new one.
     */
    public void touchDown(int x, int y)
    {
        if(focusedItem != null)
        {
            ((UrlSource)focusedItem).setPrefetch(false);
            focusedItem = null;
        }
        focusedItem = hitTest(x, y, -1);
        if((focusedItem instanceof UrlSource) && ((UrlSource)focusedItem).isValid());
        else
            focusedItem = null;
        if(focusedItem != null)
            ((UrlSource)focusedItem).setPrefetch(true);
        refresh(true, true);
    }

    public void reload()
    {
        refresh(true, false);
    }

    /**
     * Moves the current match cyclically, so with 3 hits going back from index 0 gives (-1 + 3) %
     * 3 = 2; with no current match the first is taken. The match's rectangle grid is computed if
     * missing, and the row at the grid's first row offset below the item's top row is centered on
     * screen.
     */
    public boolean findNextMatch(boolean forward)
    {
        if(ConnectionState.tag == null || ConnectionState.tag.length() == 0 || searchHits == null || searchHits.size() == 0)
            return false;
        if(ConnectionState.instance == null)
            ConnectionState.instance = (ConnectionState)searchHits.get(0);
        else
        if(searchHits.size() > 1)
        {
            int size = searchHits.size();
            int current = searchHits.indexOf(ConnectionState.instance);
            if(forward)
            {
                current = (current + 1) % size;
            } else
            {
                int val = current - 1;
                current = (val + size) % size;
            }
            ConnectionState.instance = (ConnectionState)searchHits.get(current);
        }
        if(ConnectionState.instance.source != null);
        if(ConnectionState.instance.grid == null)
            ConnectionState.instance.grid = ConnectionState.instance.source.getSelectionRects(ConnectionState.instance.rows, ConnectionState.instance.cols);
        int index = rows.indexOf(ConnectionState.instance.source.lastNode);
        scrollToY(((TabPosition)rows.get(index + ConnectionState.instance.grid[0][0])).offsetY);
        return true;
    }

    public String getReferrer()
    {
        return referrer;
    }

    /**
     * The page charset: loadPageData stores its fourth argument in referrer.
     */
    public String getCharset()
    {
        return referrer;
    }

    /**
     * Creates the selection on first use, which needs an attached view, then starts it at the
     * touch point.
     */
    public void startSelection(int touchX, int touchY)
    {
        if(selection == null)
            selection = new TextSelection(this, pageView.getContext(), selectionPaint);
        selection.selectStart(touchX, touchY);
    }

    // direction 4 moves the focus forward, 3 backward; true means no focusable item was reached
    public boolean moveFocus(int direction)
    {
        // Focus on an off-screen item is dropped first, so movement always starts from what is
        // visible.
        if(focusedItem != null && !isOnScreen(focusedItem))
        {
            ((UrlSource)focusedItem).setPrefetch(false);
            focusedItem = null;
        }
        int size = layoutItems.size();
        // Without focus the search starts at the screen edge in the direction of travel: forward
        // from the first item, backward from the last down to index 1. It returns true once it
        // passes an off-screen item beyond the screen.
        if(focusedItem == null)
        {
            int y = scrollY;
            if(direction == 4)
            {
                for(int i = 0; i < size; i++)
                {
                    LayoutElement item = (LayoutElement)layoutItems.get(i);
                    if(isOnScreen(item))
                    {
                        if((item instanceof UrlSource) && ((UrlSource)item).isValid())
                        {
                            focusedItem = item;
                            ((UrlSource)focusedItem).setPrefetch(true);
                            refresh(true, true);
                            return false;
                        }
                    } else
                    if(item.lastNode.offsetY + (float)y > (float)Display.height)
                    {
                        return true;
                    }
                }

            } else
            if(direction == 3)
            {
                for(int i = size - 1; i > 0; i--)
                {
                    LayoutElement item = (LayoutElement)layoutItems.get(i);
                    if(isOnScreen(item))
                    {
                        if((item instanceof UrlSource) && ((UrlSource)item).isValid())
                        {
                            focusedItem = item;
                            ((UrlSource)focusedItem).setPrefetch(true);
                            refresh(true, true);
                            return false;
                        }
                    } else
                    if(item.firstNode.offsetY + (float)y < 0.0F)
                    {
                        return true;
                    }
                }

            }
        } else
        {
            // With focus, only the neighbors in the direction of travel are tried, and the first
            // off-screen item ends the search with true.
            if(direction == 4)
            {
                for(int i = layoutItems.indexOf(focusedItem) + 1; i < size; i++)
                {
                    LayoutElement item = (LayoutElement)layoutItems.get(i);
                    if(!isOnScreen(item))
                        return true;
                    if((item instanceof UrlSource) && ((UrlSource)item).isValid())
                    {
                        ((UrlSource)focusedItem).setPrefetch(false);
                        focusedItem = item;
                        ((UrlSource)focusedItem).setPrefetch(true);
                        refresh(true, true);
                        return false;
                    }
                }

                return true;
            }
            if(direction == 3)
            {
                for(int i = layoutItems.indexOf(focusedItem) - 1; i >= 0; i--)
                {
                    LayoutElement item = (LayoutElement)layoutItems.get(i);
                    if(!isOnScreen(item))
                        return true;
                    if((item instanceof UrlSource) && ((UrlSource)item).isValid())
                    {
                        ((UrlSource)focusedItem).setPrefetch(false);
                        focusedItem = item;
                        ((UrlSource)focusedItem).setPrefetch(true);
                        refresh(true, true);
                        return false;
                    }
                }

            }
        }
        return true;
    }

    public Bitmap getPageData()
    {
        return null;
    }

    public void extendSelection(int touchX, int touchY)
    {
        selection.extendSelection(touchX, touchY);
    }

    /**
     * A focused text segment yields its own text and a focused image the static
     * LayoutElement.label.
     */
    public String getFocusedUrl()
    {
        UrlSource item = (UrlSource)focusedItem;
        if(focusedItem == null || item == null)
            return null;
        if((focusedItem instanceof TextSegment) && (TextSegment)focusedItem != null)
            return ((TextSegment)focusedItem).getText();
        if(focusedItem instanceof ImageElement)
            return LayoutElement.label;
        else
            return null;
    }

    public String getHiddenName()
    {
        return linkUrl;
    }

    /**
     * loadState 6 is set before clearing so concurrent loops stop. The text and URL are reset
     * again here because clearPage skips that step on an empty page.
     */
    public synchronized void destroy()
    {
        loadState = 6;
        clearPage(true);
        if(pageView != null)
            pageView.setContent((PageController)null);
        pageText = "";
        pageUrl = AppConfig.blankUrl;
    }

    /**
     * Gives every tracked image the placeholder bitmap; the images stay tracked.
     */
    public void refreshAnimations()
    {
        if(animations.size() > 0)
        {
            for(int i = 0; i < animations.size(); i++)
            {
                ImageElement img = (ImageElement)animations.get(i);
                img.onBitmapLoaded(AppConfig.placeholderBitmap, false);
            }

        }
    }

    public void clear()
    {
        clearPage(true);
    }

    public void release()
    {
        pageView = null;
    }

    public boolean isEmpty()
    {
        return layoutItems.size() == 0;
    }

    public String getCurrentUrl()
    {
        return pageUrl;
    }

    public String getPageText()
    {
        return pageText;
    }

    public void onNavigate(String path, String data)
    {
    }

    public void onResume()
    {
    }

    public EmptyTransition createTouchHandler()
    {
        return new EmptyTransition(this, 0, 0);
    }

    public void clearRequest()
    {
        currentDoc = null;
    }

    public TabList getLastControl()
    {
        return formState;
    }

    public ObjectStack getForms()
    {
        return requestStack;
    }

    public PageDocument getActiveForm()
    {
        return baseRequest;
    }

    /**
     * Hands the rows to the loader for float placement and returns addItem to direct mode; does
     * nothing without an open batch.
     */
    public void finishBatch()
    {
        if(pageLoader != null)
        {
            pageLoader.setFloats(rows);
            pageLoader = null;
            batchMode = false;
        }
    }

    /**
     * Must follow a matching pushStyle, since popping an empty Stack throws. A range with no items
     * added since its push has no start and is dropped; otherwise it ends at lastItem and becomes
     * a band drawn by drawHighlights.
     */
    public void popStyle()
    {
        RangePair item = (RangePair)historyStack.pop();
        if(item.first != null)
        {
            item.second = lastItem;
            highlightRanges.add(item);
            if(item.first != null && item.first.lastNode == null)
                item.first = lastItem;
        }
    }

    public void onPause()
    {
    }

    static 
    {
        fillPaint.setStyle(android.graphics.Paint.Style.FILL);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        selectionPaint = new Paint(1);
        selectionPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
        selectionPaint.setColor(-1);
        initialized = false;
        findPaint = new Paint();
        findPaint.setColor(-16711936);
        findPaint.setStyle(android.graphics.Paint.Style.FILL);
        findPaint.setStrokeWidth(2.0F);
        findPaint.setTextSize(40F);
    }

    /**
     * Leaves exactly one row, of zero height, with its bottom at 14 times LayoutElement.lineWidth,
     * as the starting row for measurement.
     */
    private void resetRows()
    {
        int size = rows.size();
        for(int i = 0; i < size; i++)
        {
            TabPosition row = (TabPosition)rows.get(i);
        }

        rows.clear();
        TabPosition firstRow = new TabPosition();
        firstRow.height = 0.0F;
        firstRow.offsetY = 14F * LayoutElement.lineWidth;
        rows.add(firstRow);
    }
}
