/*
 * Draws one collapsed guide row: a category icon, a bold title, as many link names as fit, and a
 * more or more-up icon at the right edge, all placed by the x-positions, paint, sizes and
 * drawables held by its WidgetGuideLayout. Until setData supplies link names, it draws the icon,
 * the title and the layout's hint text instead, and declines touches. Touches feed a
 * GestureDetector built around GuideGestureListener. Static accessors expose the row's data and
 * let other code move the selection, which up, cancel and focus loss clear. setGuideLayout and
 * setIconDrawable must run before the first draw, because onDraw reads both without a null check.
 */
package com.pellanex.xbrowser.gowidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pellanex.xbrowser.R;

import unnamed.GuideGestureListener;

public class WidgetGuideCloseView extends View {

  private WidgetGuideLayout guideLayout;
  private String[] items;
  private String[] detailItems;
  /**
   * -1 means nothing is selected, 1 is the title, 2 and up map to items[index - 2], and
   * itemPositions.length is the more icon.
   */
  private int selectedIndex = -1;
  private GestureDetector gestureDetector;
  private String title;
  private Drawable iconDrawable;
  /**
   * True draws the more icon on the normal background; false draws the up icon and switches the
   * row to the pressed background.
   */
  private boolean expanded = true;
  private Drawable normalBackground;
  /**
   * Both values are static, so the first instance reads them from resources and the rest share
   * them; a resource value of 0 would be reread by each new instance.
   */
  private static int textOffset = 0;
  private static int defaultHeight = 0;

  public WidgetGuideCloseView(Context context) {
    super(context);
    init(context);
  }

  public WidgetGuideCloseView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public WidgetGuideCloseView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    gestureDetector = new GestureDetector(new GuideGestureListener(this));
    if (defaultHeight == 0) {
      defaultHeight = context.getResources().getDimensionPixelOffset(R.dimen.close_view_height);
    }
    if (textOffset == 0) {
      textOffset = context.getResources().getDimensionPixelOffset(R.dimen.text_vertical_offset);
    }
  }

  public void setNormalBackground(Drawable v) {
    this.normalBackground = v;
  }

  public void setExpanded(boolean b) {
    this.expanded = b;
  }

  /** Selects the item under x; the more icon gets index length. */
  private void updateSelection(int x, int y) {
    if (items != null) {
      int length = guideLayout.itemPositions.length;
      boolean selectMore =
          x > getWidth() - guideLayout.moreIconWidth - guideLayout.itemPadding / 2;
      // A y past the last slot position drops the selection without a redraw; an x left of the
      // title slot leaves the selection as it was.
      if (y > guideLayout.itemPositions[length - 1]) {
        selectedIndex = -1;
      } else if (selectMore) {
        if (selectedIndex != length) {
          selectedIndex = length;
          invalidate();
        }
      } else {
        // Starting at 2 means the icon slot is never selected. An x between edges i-1 and i
        // selects slot i-1 (the last slot has no right edge), and the row redraws only when the
        // selection changes.
        for (int i = 2; i <= length; i++) {
          // With positions {10, 50, 130, 190} and x = 150, i = 3 matches (130 <= 150 <= 190) and
          // selects slot 2, the first link; x = 200 reaches i = 4, the last slot, and selects 3.
          if ((i == length || x <= guideLayout.itemPositions[i]) && x >= guideLayout.itemPositions[i - 1]
              && selectedIndex != i - 1) {
            selectedIndex = i - 1;
            invalidate();
            break;
          }
        }
      }
    }
  }

  public void setGuideLayout(WidgetGuideLayout layout) {
    guideLayout = layout;
  }

  /**
   * s is the title, ss the link names drawn in the row and ss1 their details, read only through
   * getDetailItems; a null ss puts the row in hint mode.
   */
  public void setData(String s, String[] ss, String[] ss1) {
    title = s;
    items = ss;
    detailItems = ss1;
  }

  public void setIconDrawable(Drawable drawable) {
    iconDrawable = drawable;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.save();
    // The paint belongs to the layout and is shared by every row, so the text size, color and bold
    // set here stay on it after this draw.
    Paint paint = guideLayout.paint;
    int left = getPaddingLeft();
    canvas.translate(left, 0);
    int i = textOffset;
    int k = getWidth();
    if (items != null) {
      int length = guideLayout.itemPositions.length;
      int j = 0;
      while (j < length) {
        int a = guideLayout.itemPositions[j];
        // j < items.length + 2 keeps items[j - 2] inside the array when there are more slots than
        // links.
        if (j == selectedIndex && j >= 1 && j < items.length + 2) {
          int l1 = 0;
          if (j == 1) {
            paint.setTextSize(guideLayout.titleTextSize);
            l1 = (int)paint.measureText(title);
          } else {
            paint.setTextSize(guideLayout.subTextSize);
            l1 = (int)paint.measureText(items[j - 2]);
          }
          // The highlight starts half a padding left of the slot, and j1 adds that half back, so
          // selected text lands at the slot x just as unselected text does: slot 130 with padding
          // 20 gives a highlight from 120 and text at 130.
          int a1 = a - guideLayout.itemPadding / 2;
          // Only a link gets the highlight sized to its measured text; selecting the title swaps
          // the whole row's background to the pressed drawable instead.
          if (selectedIndex > 1) {
            guideLayout.selectedBackground.setBounds(a1,
                (getHeight() - guideLayout.subLineHeight) / 2 - 6, a1 + l1
                    + guideLayout.itemPadding / 2 + 4,
                (getHeight() + guideLayout.subLineHeight) / 2 + 6);
            guideLayout.selectedBackground.draw(canvas);
          } else {
            setBackgroundResource(R.drawable.press_down);
          }

          int h = getHeight();
          int j1 = a1 + guideLayout.itemPadding / 2;

          if (j == 1) {
            paint.setFakeBoldText(true);
            int fontAscent = guideLayout.titleBaseline;
            canvas.drawText(title, j1, fontAscent + h / 2 - i, paint);
            paint.setFakeBoldText(false);
          } else {
            int textTop = guideLayout.subBaseline;
            canvas.drawText(items[j - 2], j1, textTop + h / 2 - i, paint);
          }

          j++;
        } else {
          // Slot 0 is the icon, centred vertically at the layout's item size; it is drawn even
          // when selected, since the selected branch needs j >= 1.
          if (j == 0) {
            int j1 = (getHeight() - guideLayout.itemHeight) / 2;
            iconDrawable.setBounds(a, j1, a + guideLayout.itemWidth, j1 + guideLayout.itemHeight);
            iconDrawable.draw(canvas);
            j++;
          } else {
            if (j == 1) {
              paint.setFakeBoldText(true);
              paint.setColor(guideLayout.titleColor);
              paint.setTextSize(guideLayout.titleTextSize);
              canvas.drawText(title, a, guideLayout.titleBaseline + getHeight() / 2 - i, paint);
              paint.setFakeBoldText(false);
              j++;
            } else if (j >= items.length + 2) {
              j++;
            } else {
              // A link is drawn only if a label of sample width starting at its slot ends left of
              // the icon zone; the first one that does not ends the loop, so later slots stay
              // undrawn.
              if (guideLayout.sampleTextWidth + a < k - guideLayout.moreIconWidth
                  - guideLayout.itemPadding / 2) {
                paint.setColor(guideLayout.subColor);
                paint.setTextSize(guideLayout.subTextSize);
                canvas.drawText(items[j - 2], a, guideLayout.subBaseline + getHeight() / 2
                    - i, paint);
                j++;
              } else {
                break;
              }
            }
          }
        }
      }
      int j1 = (getHeight() - guideLayout.moreIconSpacing) / 2;
      int h = k - guideLayout.moreIconWidth - guideLayout.itemPadding / 2;

      if (expanded) {
        guideLayout.moreIcon.setBounds(h, j1, h + guideLayout.moreIconWidth, j1
            + guideLayout.moreIconSpacing);
        guideLayout.moreIcon.draw(canvas);
        // Backgrounds are swapped only when they differ, so a draw does not set the same
        // background again on every pass.
        if (getBackground() != normalBackground) {
          setBackgroundDrawable(normalBackground);
        }
      } else {
        guideLayout.moreIconUp.setBounds(h, j1, h + guideLayout.moreIconWidth, j1
            + guideLayout.moreIconSpacing);
        guideLayout.moreIconUp.draw(canvas);
        if (getBackground() == normalBackground) {
          setBackgroundResource(R.drawable.press_down);
        }
      }
    } else {
      // In hint mode the icon sits one padding from the left, the bold title one padding after it,
      // and the hint one padding after the measured title; with padding 10 and icon width 40 the
      // icon spans 10 to 50 and the title starts at 60.
      int t = (getHeight() - guideLayout.itemHeight) / 2;
      int l = 0;
      l += guideLayout.itemPadding;
      int r = l + guideLayout.itemWidth;
      iconDrawable.setBounds(l, t, r, t + guideLayout.itemHeight);
      iconDrawable.draw(canvas);
      l = r + guideLayout.itemPadding;
      paint.setTextSize(guideLayout.titleTextSize);
      paint.setFakeBoldText(true);
      canvas.drawText(title, l, guideLayout.titleBaseline + getHeight() / 2 - i, paint);
      paint.setFakeBoldText(false);
      l += guideLayout.itemPadding + paint.measureText(title);
      paint.setTextSize(guideLayout.subTextSize);
      canvas.drawText(guideLayout.hintText, l, guideLayout.subBaseline + getHeight() / 2 - i,
          paint);
    }
    canvas.restore();
  }

  @Override
  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    // Losing focus clears the selection and redraws, so no highlight stays on an unfocused row.
    if (!gainFocus) {
      selectedIndex = -1;
      invalidate();
    }
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Width follows the spec's size whatever its mode; height is always the shared defaultHeight.
    int w = MeasureSpec.getSize(widthMeasureSpec);
    setMeasuredDimension(w, defaultHeight);
  }

  @Override
  public void setBackgroundDrawable(Drawable d) {
    super.setBackgroundDrawable(d);
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    // Returning false before data is set leaves the touch unconsumed, so a row in hint mode reacts
    // to none.
    if (items == null) {
      return false;
    }
    gestureDetector.onTouchEvent(e);
    // Every event reaches the gesture detector first; up and cancel then clear the selection and
    // restore the normal background.
    if (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_UP) {
      selectedIndex = -1;
      if (getBackground() != normalBackground) {
        setBackgroundDrawable(normalBackground);
      }
      invalidate();
    }
    return true;
  }

  public static WidgetGuideLayout getGuideLayout(WidgetGuideCloseView widgetguideclosview) {
    return widgetguideclosview.guideLayout;
  }

  public static String[] getItems(WidgetGuideCloseView widgetguideclosview) {
    return widgetguideclosview.items;
  }

  public static String[] getDetailItems(WidgetGuideCloseView widgetguideclosview) {
    return widgetguideclosview.detailItems;
  }

  public static int getSelectedIndex(WidgetGuideCloseView widgetguideclosview) {
    return widgetguideclosview.selectedIndex;
  }

  public static void setSelectionAt(WidgetGuideCloseView widgetguideclosview, int p1, int p2) {
    widgetguideclosview.updateSelection(p1, p2);
  }
}
