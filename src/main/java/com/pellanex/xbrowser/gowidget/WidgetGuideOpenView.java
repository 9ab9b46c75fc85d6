/*
 * Builds two row layouts of a tab's links, one for Display.longSide and one for Display.shortSide,
 * and draws whichever one matches the measured width. populate fills both lists through
 * layoutItems. onMeasure then swaps currentItems and the height by comparing the measured width
 * with Display.longSide, and onDraw uses the same test to pick its centring offset. Touches go to
 * a GestureDetector, while dispatchSelect hit-tests a point and sets selectedIndex. The highlight
 * shows only until the touch ends or focus is lost.
 */
package com.pellanex.xbrowser.gowidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.gowidgetutils.XProfileParser$NavlinkType$TabType;
import com.alnora.gobrowser.webpage.Display;

import java.util.ArrayList;

import unnamed.ItemInfo;
import unnamed.ThemeManager;
import unnamed.WidgetGestureListener2;

/**
 * Draws a tab's links as rows of text in one of two precomputed layouts, chosen in onMeasure by
 * whether the measured width equals Display.longSide. On an ItemInfo, startX holds the row index, startY
 * the x position and state the drawn width.
 */
public class WidgetGuideOpenView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private WidgetGuideLayout guideLayout;
	private int rowHeight = 0;
	private int contentHeight = 0;
	private int bgColorEven;
	private int bgColorOdd;
	private int textSize;
	private int textHeight;
	private int itemGap;
	private int minItemWidth;
	private int baselineOffset = 0;
	/**
	 * Index into currentItems of the highlighted item, or -1 for none.
	 */
	private int selectedIndex = -1;
	/**
	 * Points at wideItems or narrowItems. layoutItems and onMeasure switch it, and drawing,
	 * hit-testing and getCurrentItems all read whichever list it holds.
	 */
	private ArrayList<ItemInfo> currentItems;
	
	private ArrayList<ItemInfo> narrowItems = new ArrayList<ItemInfo>(32);
	private ArrayList<ItemInfo> wideItems = new ArrayList<ItemInfo>(32);
	private int wideHeight;
	private int narrowHeight;
	/**
	 * Shift that centres the first link row: half the space left after the last link that fit on
	 * it, kept per layout.
	 */
	private int wideOffset = 0;
	private int narrowOffset = 0;
	/**
	 * Count of the tab's top-level links only; group headers and entries are not counted.
	 */
	private int itemCount = 0;
	private GestureDetector gestureDetector;
	
	
	/**
	 * Set on touch up or cancel and cleared on down; while set, onDraw skips the selection
	 * highlight.
	 */
	boolean released = false;
	
	public static int getSelectedIndex(WidgetGuideOpenView v) {
		return v.selectedIndex;
	}
	
	public static int setSelectedIndex(WidgetGuideOpenView v, int value) {
		return v.selectedIndex = value;
	}
	
	/**
	 * Walks the items in stored order, which is row by row, and stops at the first item in the
	 * touched row whose span holds x, or at the first item of a later row.
	 */
	private void selectItemAt(int x, int y) {
		// Rows are rowHeight tall from y = 0, so y = 70 with rowHeight 31 falls in row 2.
		int rowIndex = y / rowHeight;
		
		for (int i=0, size = currentItems.size(); i < size; ++i) {
			ItemInfo item = currentItems.get(i);
			// x is compared with the laid-out left edges, before the offset onDraw translates by,
			// and both bounds are inclusive.
			if (item.startX == rowIndex && x >= item.startY && x <= item.startY + item.state) {
				if (item.url != null && item.url.length() > 0)  {
					// Hitting the item that is already selected skips the redraw.
					if (selectedIndex != i) {
						selectedIndex = i;
						this.invalidate();
					}
					
				} else {
					// A hit on an item with no url, such as a group header without an href, clears
					// the selection.
					selectedIndex = -1;
					this.invalidate();
				}
				break;
			}
			else if (item.startX > rowIndex) {
				selectedIndex = -1;
				this.invalidate();
				break;
			}
		}
	}
	
	private void setupMetrics(Context context) {
		Resources resources = context.getResources();
		bgColorEven = ThemeManager.getInstance().getColor("aa_webguide_link_bgcolor1", R.color.aa_webguide_link_bgcolor1);
		bgColorOdd = ThemeManager.getInstance().getColor("aa_webguide_link_bgcolor2", R.color.aa_webguide_link_bgcolor2);
		textSize = resources.getDimensionPixelSize(R.dimen.webguide_text_size);
		itemGap = resources.getDimensionPixelSize(R.dimen.webguide_item_gap);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		paint.setColor(Color.BLACK);
		// Narrowest width any link gets: a two-character string plus one pixel, so shorter titles
		// are widened to it.
		minItemWidth = (int)paint.measureText("啊啊") + 1;
		
		Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
		// Font height plus 6 px of spacing; with top -20 and bottom 5 this is 25 + 6 = 31.
		rowHeight = metricsInt.bottom - metricsInt.top + 6;
		textHeight = metricsInt.bottom - metricsInt.top;
		// Baseline that centres the text vertically in a row: with top -20, bottom 5, descent 4
		// and rowHeight 31 it is 12 - 4 + 15 = 23.
		baselineOffset = (metricsInt.bottom - metricsInt.top) / 2
						- metricsInt.descent
						+ rowHeight / 2;
		
		gestureDetector = new GestureDetector(new WidgetGestureListener2(this));
	}
	

	public WidgetGuideOpenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupMetrics(context);
	}
	
	public WidgetGuideOpenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupMetrics(context);
	}
	
	public WidgetGuideOpenView(Context context) {
		super(context);
		setupMetrics(context);
	}
	
	public void setGuideLayout(WidgetGuideLayout layout) {
		guideLayout = layout;
	}

	/**
	 * Builds the long-side list first, then the short-side list, so currentItems is left on
	 * narrowItems until onMeasure chooses again.
	 */
	public void populate(XProfileParser$NavlinkType$TabType tab, int narrowWidth, int wideWidth) {
		this.layoutItems(tab, narrowWidth, Display.longSide);
		this.layoutItems(tab, narrowWidth, Display.shortSide);
	}
	
	/**
	 * True only once both layouts hold at least one item.
	 */
	public boolean isReady() {
		return narrowItems.size() > 0 && wideItems.size() > 0;
	}
	
	
	// Lays out the link rows for the given width; each width keeps its own item list.
	private void layoutItems(XProfileParser$NavlinkType$TabType tab, int narrowWidth, int width) {
		
		// Each list is built once. If it already has items, only currentItems is switched and
		// nothing is recomputed.
		if (width == Display.longSide) {
			this.currentItems = wideItems;
			if (wideItems.size() > 0)
				return;
		}
		// Stays true unless width is the short side; it decides which height field receives
		// contentHeight at the end.
		boolean wideLayout = true;
		if (width == Display.shortSide) {
			this.currentItems = narrowItems;
			if (narrowItems.size() > 0)
				return;
			wideLayout = false;
		}
		
		paint.setTextSize(textSize);
		
		this.currentItems.clear();
		
		// Link rows start one gap in from the left edge.
		int offsetY = itemGap;
		int startRowIndex = 0;
		
		for (int i=0; i < tab.linkCount; ++i) {
			String title = tab.linkNames[i];
			String url = tab.linkHrefs[i];
			
			
			ItemInfo item = new ItemInfo(title, url, 0);
			item.startX = startRowIndex;
			currentItems.add(item);
			
			item.startY = offsetY;
			item.state = (int)paint.measureText(title);
			item.state = item.state > minItemWidth ? item.state : minItemWidth;
            
			offsetY += item.state;
			offsetY += itemGap;
			
			// Wraps once the item's right edge reaches width, unless the item is first in its row
			// (startY == itemGap), so an over-wide title keeps a row to itself. The item is
			// removed and --i retries it on the next row. Example: with gap 10 and width 200,
			// widths 80 and 90 end at 190, and a third item of 50 starts at 200 and moves to row
			// 1.
			if (offsetY - itemGap >= width && item.startY > itemGap) {
				++startRowIndex;
				--i;
				currentItems.remove(currentItems.size()-1);
				// Only the first wrap sets the centring offset, half of what is left after the
				// last fitting item: (200 - 200) / 2 = 0 in the example above, or 25 if the row
				// had ended at 150.
				if (startRowIndex == 1) {
					if (width == Display.longSide) {
						wideOffset = (width - item.startY) / 2;
						offsetY = itemGap;
					} else {
						narrowOffset = (width - item.startY) / 2;
					}
				}
				offsetY = itemGap;
				
			}
			
		}
		
		itemCount = tab.linkCount;
		
		// Group rows start at the left padding, and offsetY is reused as the x cursor for the
		// entries.
		int offsetX = getPaddingLeft();
		offsetY = getPaddingLeft();
		// Steps past the last link row so the first group begins on a fresh row.
		startRowIndex++;
		for(int g=0; g<tab.more.groups.length; ++g){
			// A group with no usable name ends the whole group list, not just this group.
			if (tab.more.groups[g].name == null || tab.more.groups[g].name.length() == 0 || (tab.more.groups[g].name.equals("null")))
				break;
			
			String title = "[" + tab.more.groups[g].name + "]";
			String url = tab.more.groups[g].href;
			ItemInfo item = new ItemInfo(title, url, -1);
			item.startX = startRowIndex;
			currentItems.add(item);
			
			// The header sits at the left padding, and its entries start two gaps after the header
			// text.
			item.startY = offsetX;
			
			offsetX += (int)paint.measureText(item.title) + itemGap*2;
			offsetY = offsetX;
			
			for(int e=0; e<tab.more.groups[g].linkCount; ++e){
				String titlee = tab.more.groups[g].linkNames[e];
				String urle = tab.more.groups[g].linkHrefs[e];
				
				// Entries with empty titles are skipped and take no space.
				if (titlee == null || titlee.length() <= 0)
					continue;
				ItemInfo itemEntry = new ItemInfo(titlee, urle, 0);
				itemEntry.startX = startRowIndex;
				currentItems.add(itemEntry);
				
				itemEntry.startY = offsetY;
				itemEntry.state = (int)paint.measureText(titlee);
				itemEntry.state = itemEntry.state > minItemWidth ? itemEntry.state : minItemWidth;
				offsetY += itemEntry.state;
				offsetY += itemGap;
				
				// Entries wrap once they pass width, except for the first entry after the header.
				// Wrapped entries are indented to line up under the first entry, so the header
				// keeps only its own row.
				if (offsetY > width && itemEntry.startY > offsetX) {
					++startRowIndex;
					--e;
					currentItems.remove(currentItems.size()-1);
					offsetY = offsetX;
				}
			}
			
			offsetX = getPaddingLeft();
			// Each group closes its last row, so after the loop startRowIndex equals the number of
			// rows.
			++startRowIndex;
		}
		
		// The height covers every row; for example, 5 rows of 31 px give 155.
		this.contentHeight = rowHeight * startRowIndex;
		
		if (wideLayout) {
			wideHeight = contentHeight;
		} else {
			narrowHeight = contentHeight;
		}
		
		// Updates the measured size only once the view already has a width.
		if (getWidth() > 0)
			setMeasuredDimension(getWidth(), contentHeight);
		
		
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Picks the offset with the same width test that onMeasure uses to pick the list.
		final int offsetX = getWidth() == Display.longSide ? wideOffset : narrowOffset;
		
		// The translation is undone either at the first item without a url or after the loop.
		// boldAlive records which, so the save and restore stay paired.
		canvas.save();
		canvas.translate(offsetX , 0);
		
		final int SIZE = currentItems.size();
		paint.setTextSize(textSize);

		boolean boldAlive = false;
		final int totalWidth = getRight();
		
		int lastY = -1;;
		for (int i=0; i < SIZE; ++i) {
			ItemInfo item = currentItems.get(i);
			
			// The first item of each row paints that row's band, with even rows in one colour and
			// odd rows in the other. The band spans from -|offset| to |offset| + getRight() so it
			// still covers the view after the translation.
			if (lastY != item.startX) {
				if (item.startX % 2 == 0)
					paint.setColor(bgColorEven);
				else
					paint.setColor(bgColorOdd);
				canvas.drawRect(-Math.abs(offsetX), item.startX * rowHeight
								, Math.abs(offsetX) + totalWidth, (item.startX + 1) * rowHeight
								, paint);
				lastY = item.startX;
			}
			
	
			// The highlight is drawn only while the finger is down. Its drawable is padded a few
			// pixels around the text, and the title is drawn in black over it.
			if ( (i == selectedIndex) && (released == false) ) {
				guideLayout.selectedBackground.setBounds(item.startY - 4
						, item.startX * rowHeight + (rowHeight - textHeight) / 2 - 1
						, item.startY + item.state + 3
						, item.startX * rowHeight + (rowHeight + textHeight) / 2 + 4);
				guideLayout.selectedBackground.draw(canvas);
				paint.setColor(Color.BLACK);
				canvas.drawText(item.title, item.startY, item.startX * rowHeight + baselineOffset, paint);
			} else {
				// The mask keeps the theme colour's RGB and caps alpha at 0xd0.
				paint.setColor(guideLayout.titleColor & 0xd0ffffff);
				if (item.url == null || item.url.length() == 0) {
					// Items without a link are drawn bold without the horizontal offset
					if (!boldAlive) {
						// After this restore, every later item in the same pass is also drawn
						// without the offset.
						boldAlive = true;
						canvas.restore();
					}
					paint.setFakeBoldText(true);
					canvas.drawText(item.title, item.startY+4, item.startX * rowHeight + baselineOffset, paint);
					paint.setFakeBoldText(false);
				} else {
					canvas.drawText(item.title, item.startY, item.startX * rowHeight + baselineOffset, paint);
				}
			}
				

		}
        if (!boldAlive)
        	canvas.restore();
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		// Losing focus drops the highlight before the base class handles the change.
		if (!gainFocus) {
			selectedIndex = -1;
			this.invalidate();
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height comes only from the chosen layout, and heightMeasureSpec is ignored. Any width
		// other than Display.longSide uses the short-side list.
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		if (measuredWidth == Display.longSide) {
			contentHeight = wideHeight;
			currentItems = wideItems;
		} else {
			contentHeight = narrowHeight;
			currentItems = narrowItems;
		}
		
		setMeasuredDimension(measuredWidth, contentHeight);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A new press clears released so a highlight can show again.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			released = false;
		}
		gestureDetector.onTouchEvent(event);
		
		// Redraws on release so the highlight disappears.
		if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			released = true;
			this.invalidate();
		}
		
		// The event is always consumed so the rest of the gesture keeps arriving here.
		return true;
	}
	
	public static Paint getPaint(WidgetGuideOpenView v) {
		return v.paint;
	}
	
	public static int getRowHeight(WidgetGuideOpenView v) {
		return v.rowHeight;
	}
	
	public static int getTextSize(WidgetGuideOpenView v) {
		return v.textSize;
	}
	public static int getWideOffset(WidgetGuideOpenView v) {
		return v.wideOffset;
	}
	
	public static int getNarrowOffset(WidgetGuideOpenView v) {
		return v.narrowOffset;
	}

	public static ArrayList<ItemInfo> getCurrentItems(WidgetGuideOpenView v) {
		return v.currentItems;
	}
	
	public static int getItemCount(WidgetGuideOpenView v) {
		return v.itemCount;
	}
	
	public static WidgetGuideLayout getGuideLayout(WidgetGuideOpenView v) {
		return v.guideLayout;
	}
	
	/**
	 * Runs the private hit test selectItemAt from outside the class.
	 */
	public static void dispatchSelect(WidgetGuideOpenView v, int x, int y) {
		v.selectItemAt(x, y);
	}
}
