/*
 * Holds the guide rows (WidgetGuideCloseView), each of which may be followed by a
 * WidgetGuideOpenView panel, and owns the paint, sizes, colors and drawables that the rows read
 * directly while drawing. init loads these from resources and the ThemeManager. The first layout
 * at a new width measures font metrics and binds each row's title, icon and background; once
 * positionsReady is set, updateItemPositions computes the column x-positions that every row shares
 * and binds link names from navlinkType. toggleOpenView keeps at most one panel visible and syncs
 * the rows' icons, while handleKey closes an open panel. showPopup opens the bookmark, history or
 * book screens or shows a fading text popup, and bindItem and onOptionSelected act on a chosen
 * link through the action handler.
 */
package com.pellanex.xbrowser.gowidget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellanex.xbrowser.BrowserActionInterface;
import com.pellanex.xbrowser.EditTextActivity;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.gowidgetutils.XProfileParser$NavlinkType;
import com.pellanex.xbrowser.ui.DialogHelper;
import com.alnora.gobrowser.webpage.Display;
import com.alnora.gobrowser.webpage.PagePane;

import java.util.ArrayList;

import unnamed.BrowserCommandTarget;
import unnamed.DownloadManager;
import unnamed.GuideAnimationListener;
import unnamed.GuideLayoutHandler;
import unnamed.GuideLayoutLoadThread;
import unnamed.MenuItemInfo;
import unnamed.ThemeManager;

public class WidgetGuideLayout extends LinearLayout implements GoWidgetInterface,
    BrowserCommandTarget {
  /**
   * Smallest nonzero height seen in onLayout, starting from 1000.
   */
  private int minHeightValue = 1000;
  /**
   * While true, showPopup ignores every call; it is written only through setPopupBusy.
   */
  private boolean popupBusy = false;
  /**
   * ICON_RES_IDS and ICON_NAMES are parallel: index k gives row k's theme drawable name and its
   * fallback resource, so five rows can be bound.
   */
  private static final int[] ICON_RES_IDS = new int[] {R.drawable.widget_webguide_cate1,
      R.drawable.widget_webguide_cate2, R.drawable.widget_webguide_cate3,
      R.drawable.widget_webguide_cate4, R.drawable.widget_webguide_cate5};

  private static final String[] ICON_NAMES = new String[] {
      "widget_webguide_cate1",
      "widget_webguide_cate2",
      "widget_webguide_cate3",
      "widget_webguide_cate4",
      "widget_webguide_cate5"};

  private static final String[] HISTORY_NAMES = new String[] {"history1", "history2", "history3",
      "history4", "history5", "bookmark"};

  Drawable moreIconUp;
  Drawable moreIcon;
  private Drawable panelBackground;
  private Drawable windowBackground;
  Drawable selectedBackground;
  String hintText;
  private String[] itemNames;
  public int titleLineHeight;
  public int subLineHeight;
  public int titleBaseline;
  int titleTextSize = 20;
  int subTextSize = 16;
  int subBaseline;
  private ArrayList positionList;
  /**
   * Slot x-positions shared by every row: 0 is the icon, 1 the title, and 2 onward the link
   * columns; built by updateItemPositions.
   */
  public int[] itemPositions;
  Paint paint;
  Animation fadeAnimation;
  /**
   * Gates updateItemPositions and toggleOpenView; it is set from outside through
   * setPositionsReady.
   */
  private boolean positionsReady;
  private XProfileParser$NavlinkType navlinkType;
  public int leftMargin;
  public int topMargin;
  int itemPadding;
  int itemWidth;
  public int itemHeight;
  int moreIconSpacing;
  int moreIconWidth;
  int sampleTextWidth;
  public int titleColor;
  public int subColor;
  int edgePadding;
  private WindowManager windowManager;
  private WindowManager.LayoutParams popupParams;
  private View popupView;
  private TextView popupText;
  private BrowserActionInterface actionHandler;
  private String itemTitle;
  private String itemUrl;
  private int itemIndex;
  private String currentKey;
  private Handler handler;
  /**
   * needsInit makes the row binding in onLayout run once, and lastWidth makes onLayout's extra
   * work run only when the width changes.
   */
  private boolean needsInit;
  private int lastWidth;

  /**
   * Static accessors expose private state to other classes; each setter returns the value it
   * stored.
   */
  public static WindowManager getWindowManager(WidgetGuideLayout p0) {
    return p0.windowManager;
  }

  public static XProfileParser$NavlinkType setNavlinkType(WidgetGuideLayout p0, XProfileParser$NavlinkType p1) {
    p0.navlinkType = p1;
    return p1;
  }

  public static XProfileParser$NavlinkType getNavlinkType(WidgetGuideLayout p0) {
    return p0.navlinkType;
  }

  public static boolean setPopupBusy(WidgetGuideLayout p0, boolean p1) {
    p0.popupBusy = p1;
    return p1;
  }

  public static View getPopupView(WidgetGuideLayout p0) {
    return p0.popupView;
  }

  public static boolean setPositionsReady(WidgetGuideLayout p0, boolean p1) {
    p0.positionsReady = p1;
    return p1;
  }

  public static String getCurrentKey(WidgetGuideLayout p0) {
    return p0.currentKey;
  }

  private void init(Context context) {
    // The fade-out keeps its end state after 400 ms and reports to a GuideAnimationListener that
    // holds this layout.
    fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.go_fade_out);
    fadeAnimation.setFillAfter(true);
    fadeAnimation.setDuration(400);
    fadeAnimation.setAnimationListener(new GuideAnimationListener(this));
    Resources resources = context.getResources();
    hintText = resources.getString(R.string.guide_hint);
    itemNames = resources.getStringArray(R.array.guide_items);
    titleTextSize = resources.getDimensionPixelSize(R.dimen.title_text_size);
    subTextSize = resources.getDimensionPixelSize(R.dimen.sub_text_size);
    leftMargin = resources.getDimensionPixelSize(R.dimen.gowdiget_margin);
    topMargin = resources.getDimensionPixelSize(R.dimen.gowdiget_top_margin);
    itemPadding = resources.getDimensionPixelOffset(R.dimen.item_horizontal_padding);
    itemWidth = resources.getDimensionPixelSize(R.dimen.item_image_width);
    itemHeight = resources.getDimensionPixelSize(R.dimen.item_image_height);
    moreIcon =
        ThemeManager.getInstance().getDrawable("widget_webguide_more",
            R.drawable.widget_webguide_more);
    moreIconUp =
        ThemeManager.getInstance().getDrawable("widget_webguide_more_up",
            R.drawable.widget_webguide_more_up);
    moreIconSpacing = resources.getDimensionPixelSize(R.dimen.more_image_height);
    moreIconWidth = resources.getDimensionPixelSize(R.dimen.more_image_width);
    // The themed icon's intrinsic width replaces the dimension read on the line above, so icon
    // placement follows the drawable.
    moreIconWidth = moreIcon.getIntrinsicWidth();
    selectedBackground = resources.getDrawable(R.drawable.guide_item_background);
    titleColor =
        ThemeManager.getInstance().getColor("websit_guide_color1",
            R.color.redcolor);
    subColor =
        ThemeManager.getInstance().getColor("websit_guide_color2",
            R.color.greycolor);
    edgePadding = resources.getDimensionPixelOffset(R.dimen.edge_padding);
    positionList = new ArrayList();
    needsInit = true;
    lastWidth = 0;
    panelBackground =
        ThemeManager.getInstance().getDrawable(
            "widget_webguide_background",
            R.drawable.widget_webguide_background);
    windowBackground =
        ThemeManager.getInstance().getDrawable("widget_webguide_bg",
            R.drawable.widget_webguide_bg);
    setBackgroundDrawable(windowBackground);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(titleColor);
    paint.setStyle(Paint.Style.FILL);
    paint.setTextSize(subTextSize);
    // Width of a two-character sample at the link text size, used as the assumed width of every
    // link label in both layout and drawing.
    sampleTextWidth = (int)paint.measureText("\u554a\u554a");
    handler = new GuideLayoutHandler(this);
  }

  /**
   * Opens EditTextActivity as request type 2, with the text_name array as field labels and the
   * item's title and url as the values to edit.
   */
  private void openEditActivity(String[] titles) {
    Intent intent = new Intent(getContext(), EditTextActivity.class);
    intent.putExtra("reqType", 2);
    String[] strings = getResources().getStringArray(R.array.text_name);
    // The title is passed as a string resource id, not as text: the add-bookmark title, under
    // which alone EditTextActivity adds the bookmark.
    intent.putExtra("title", R.string.title_add_bookmark);
    intent.putExtra("text", strings);
    intent.putExtra("edit", titles);
    getContext().startActivity(intent);
  }

  /**
   * Called on each width change; while any panel reports not ready, each call starts a new
   * GuideLayoutLoadThread.
   */
  private void updateOpenViews() {
    boolean openViewsReady = true;
    int childCount = this.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = this.getChildAt(i);
      if (child instanceof WidgetGuideOpenView) {
        if (!((WidgetGuideOpenView)child).isReady()) {
          openViewsReady = false;
          break;
        }
      }
    }
    if (!openViewsReady) {
      new GuideLayoutLoadThread(this).start();
    }
  }

  public WidgetGuideLayout(Context context) {
    super(context);
    this.init(context);
  }

  public WidgetGuideLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.init(context);
  }

  @Override
  public void show() {
  }

  @Override
  public void setActionHandler(BrowserActionInterface target) {
    actionHandler = target;
  }

  public static BrowserActionInterface getActionHandler(WidgetGuideLayout p0) {
    return p0.actionHandler;
  }

  /**
   * The key picks the action: bookmark and book open their screens, a key starting with history
   * opens history, and any other key shows the popup. key must not be null, since startsWith is
   * called on it.
   */
  public void showPopup(int x, int y, String title, String key, int index, int color) {
    if (!this.popupBusy) {
      if ("bookmark".equals(key)) {
        Intent intent = new Intent("com.pellanex.xbrowser.bookmark");
        getContext().startActivity(intent);
      } else if (key.startsWith("history")) {
        Intent intent = new Intent("com.pellanex.xbrowser.history");

        if (!key.equals("history")) {
          // A numeric suffix becomes the day extra, so history3 sends day 3; a non-numeric suffix
          // makes parseInt throw NumberFormatException.
          intent.putExtra("day", Integer.parseInt(key.substring("history".length())));
        }

        getContext().startActivity(intent);
      } else if ("book".equals(key)) {
        getContext().startActivity(new Intent("com.pellanex.xbrowser.book"));
      } else {
        // The window manager, the window parameters and the popup views are created on the first
        // popup and reused after that.
        if (this.windowManager == null) {
          this.windowManager = (WindowManager)getContext().getSystemService("window");
          this.popupParams = new WindowManager.LayoutParams(2, 24, -3);
          this.popupParams.flags &= ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
          this.popupParams.gravity = 48;
          this.popupParams.height = -1;
          this.popupParams.width = -1;
          LayoutInflater inflater = LayoutInflater.from(getContext());
          this.popupView = inflater.inflate(R.layout.text_popup, null);
          this.popupText = (TextView)this.popupView.findViewById(R.id.popup_text);
        }

        // The popup view is added on every call, so it must be off the window before the next
        // popup, or WindowManager refuses the second add.
        this.windowManager.addView(this.popupView, this.popupParams);
        this.popupText.setTextColor(color);
        this.popupText.setText(title);
        int i = this.getTop();
        int topOffset = this.actionHandler.getMode();
        this.windowManager.updateViewLayout(this.popupView, this.popupParams);
        AbsoluteLayout.LayoutParams textParams =
            (AbsoluteLayout.LayoutParams)this.popupText.getLayoutParams();
        textParams.x = x;

        // The item y is shifted by this layout's top and raised by the handler's getMode value:
        // top 200, y 30 and mode 50 give 180.
        textParams.y = i + y - topOffset;

        this.popupText.setLayoutParams(textParams);
        this.popupText.setVisibility(View.VISIBLE);
        this.popupText.startAnimation(this.fadeAnimation);
        // The index and key are kept for getItemIndex and getCurrentKey.
        this.itemIndex = index;
        this.currentKey = key;
      }
    }
  }

  /**
   * The column count comes from the first tab's link count and Display.screenWidth, not from this
   * view's width, and every row shares the result.
   */
  private void updateItemPositions() {
    if (this.positionsReady) {
      this.positionList.clear();
      int i = Display.screenWidth;
      int position = this.getPaddingLeft() + this.itemPadding / 2;
      this.positionList.add(Integer.valueOf(position));
      position += this.itemPadding / 2 + this.itemWidth;
      this.positionList.add(Integer.valueOf(position));
      this.paint.setTextSize(this.titleTextSize);
      // The title column is four sample characters at title size plus one and a half paddings.
      position += (int)(this.itemPadding * 1.5 + (int)this.paint.measureText("\u554a\u554a\u554a\u554a"));
      this.positionList.add(Integer.valueOf(position));
      this.paint.setTextSize(this.subTextSize);
      int count = 0;
      // count++ is a post-increment, so at most linkNames.length columns are added; the second
      // test runs only while the first one holds.
      while (position + this.sampleTextWidth < i
          && (count++ < this.navlinkType.tabs[0].linkNames.length)) {
        position += this.sampleTextWidth + this.itemPadding;
        this.positionList.add(Integer.valueOf(position));
      }
      // Drops the last edge, then one more if its column would reach the icon zone. With padding
      // 10, icon width 40, title width 80, sample 30, screen 300, icon 20 and enough links, the
      // edges are 5, 50, 145, 185, 225, 265, 305; 305 goes, then 265 since 295 > 275, leaving
      // five.
      this.positionList.remove(this.positionList.size() - 1);
      if (((Integer)this.positionList.get(this.positionList.size() - 1)).intValue()
          + this.sampleTextWidth > i - this.moreIconWidth - this.itemPadding / 2) {
        this.positionList.remove(this.positionList.size() - 1);
      }
      this.itemPositions = new int[this.positionList.size()];
      for (int j = 0; j < this.itemPositions.length; j++) {
        this.itemPositions[j] = ((Integer)this.positionList.get(j)).intValue();
      }
      int childCount = getChildCount();
      int k = 0;
      for (int index = 0; index < childCount; index++) {
        View view = getChildAt(index);
        if (view instanceof WidgetGuideCloseView) {
          ((WidgetGuideCloseView)view).setGuideLayout(this);
          // Rows past tabCount keep their earlier data but still get an icon; k indexes
          // ICON_NAMES, so at most five rows can be bound.
          if (k < navlinkType.tabCount)
            ((WidgetGuideCloseView)view).setData(itemNames[k],
                navlinkType.tabs[k].linkNames, navlinkType.tabs[k].linkHrefs);
          Drawable drawable =
              ThemeManager.getInstance().getDrawable(ICON_NAMES[k], ICON_RES_IDS[k]);

          ((WidgetGuideCloseView)view).setIconDrawable(drawable);
          view.invalidate();
          k++;
        }
      }
    }
  }

  public static Handler getHandler(WidgetGuideLayout p0) {
    return p0.handler;
  }

  public static void refreshItemPositions(WidgetGuideLayout p0) {
    p0.updateItemPositions();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Hide the last child when there are nine children
    if (this.getChildCount() == 9) {
      // Hiding happens before super.onMeasure, so the ninth child takes no space in this pass.
      View view = this.getChildAt(this.getChildCount() - 1);
      view.setVisibility(View.GONE);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public static int getItemIndex(WidgetGuideLayout p0) {
    return p0.itemIndex;
  }

  private void measureTextMetrics() {
    /* default item text baseline approximately vertical center-line */
    paint.setTextSize(titleTextSize);
    Paint.FontMetricsInt metrics = new Paint.FontMetricsInt();
    paint.getFontMetricsInt(metrics);
    // Line height is bottom minus top, and the baseline offset is half of it minus the descent:
    // top -20, bottom 6 and descent 5 give height 26 and offset 8, and a row 60 tall then draws at
    // 38 before the text offset.
    titleLineHeight = metrics.bottom - metrics.top;
    titleBaseline = (metrics.bottom - metrics.top) / 2 - metrics.descent;

    paint.setTextSize(subTextSize);
    paint.getFontMetricsInt(metrics);
    subLineHeight = metrics.bottom - metrics.top;
    subBaseline = (metrics.bottom - metrics.top) / 2 - metrics.descent;
  }

  /**
   * A row's panel is the child right after it; without positionsReady the call does nothing.
   */
  public void toggleOpenView(View view) {
    if (this.positionsReady) {
      int i = -1;
      int childCount = getChildCount();
      for (int j = 0; j < childCount; j++) {
        if (getChildAt(j) == view) {
          i = j;
          break;
        }
      }
      // If view is not a child, i stays -1 and the first child is checked instead.
      View childAt = getChildAt(i + 1);
      if ((childAt != null) && (childAt instanceof WidgetGuideOpenView)) {
        boolean flag = false;
        // Every other panel is hidden and the matching one toggled, so at most one panel is
        // visible; flag records that it was just shown.
        for (int k = 0; k < childCount; k++) {
          View openView = getChildAt(k);
          if ((openView instanceof WidgetGuideOpenView)) {
            if (openView != childAt) {
              openView.setVisibility(View.GONE);
            } else {
              if (openView.getVisibility() != View.VISIBLE) {
                openView.setVisibility(View.VISIBLE);
                flag = true;
              } else {
                openView.setVisibility(View.GONE);
              }
            }
          }
        }
        // Only a panel that was just opened posts message 2, carrying the row, to the layout's
        // handler after 100 ms.
        if (flag) {
          Message msg = handler.obtainMessage();
          msg.what = 2;
          msg.obj = view;
          handler.sendMessageDelayed(msg, 100);
        }
        // Each row's icon is synced to the panel after it: up while that panel is visible, more
        // otherwise; for a panel at index 0, getChildAt(-1) returns null and nothing changes.
        for (int l = 0; l < childCount; l++) {
          View gov = getChildAt(l);
          if ((gov instanceof WidgetGuideOpenView)) {
            if (gov.getVisibility() == View.VISIBLE) {
              View gv = getChildAt(l - 1);
              if ((gv instanceof WidgetGuideCloseView))
                ((WidgetGuideCloseView)gv).setExpanded(false);
            } else if (gov.getVisibility() != View.VISIBLE) {
              View gv = getChildAt(l - 1);
              if ((gv instanceof WidgetGuideCloseView))
                ((WidgetGuideCloseView)gv).setExpanded(true);
            }
          }
        }

      } else if (i == 8) {
        final Intent intent = new Intent("com.pellanex.xbrowser.history");
        getContext().startActivity(intent);
      }
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Zero-height passes are skipped, so the minimum records only real heights.
    if ((this.minHeightValue > bottom - top) && (bottom != top)) {
      this.minHeightValue = bottom - top;
    }
    if (lastWidth != right - left) {
      lastWidth = right - left;
      if (needsInit) {
        if (needsInit) {
          // Rows get titles from itemNames, icons by index and the panel background, with null
          // links, so they draw the hint until updateItemPositions binds data.
          measureTextMetrics();
          int childCount = this.getChildCount();
          int k = 0;
          for (int i = 0; i < childCount; i++) {
            View view = this.getChildAt(i);
            if (view instanceof WidgetGuideCloseView) {
              ((WidgetGuideCloseView)view).setGuideLayout(this);
              ((WidgetGuideCloseView)view).setData(itemNames[k], null, null);
              Drawable drawable =
                  ThemeManager.getInstance().getDrawable(ICON_NAMES[k], ICON_RES_IDS[k]);
              ((WidgetGuideCloseView)view).setIconDrawable(drawable);
              k++;

              view.setBackgroundDrawable(this.panelBackground);
              ((WidgetGuideCloseView)view).setNormalBackground(this.panelBackground);
            }
          }
          needsInit = false;
        }
      }
      this.updateOpenViews();
    }
  }

  /**
   * url must not be null; a url starting with history is not registered with the action handler as
   * the link-menu target.
   */
  public void bindItem(String title, String url, int itemIndex) {
    itemUrl = url;
    itemTitle = title;
    this.itemIndex = itemIndex;
    if (!this.itemUrl.startsWith("history")) {
      actionHandler.setPageListener(MenuItemInfo.linkMenu, this);
    }
  }

  @Override
  public boolean onOptionSelected(int id) {
    boolean handled = false;
    // Ids 0 and 1 differ only in the third flag passed to onStateChanged; 2 shows info, 3
    // downloads with the current page URL, 4 opens the edit screen and 7 shares; any other id
    // returns false.
    switch (id) {
      case 0:
        actionHandler.onStateChanged(itemUrl, true, true, itemIndex, false);
        handled = true;
        break;

      case 1:
        actionHandler.onStateChanged(itemUrl, true, false, itemIndex, false);
        handled = true;
        break;

      case 2:
        DialogHelper.showInfoDialog(this.getContext(), itemTitle, this.itemUrl, false);
        handled = true;
        break;

      case 3:
        DownloadManager.instance.download(getContext(), null, this.itemUrl,
            PagePane.instance.getUrl(), null);
        handled = true;
        break;

      case 4:
        String[] titles = {itemTitle, this.itemUrl};
        openEditActivity(titles);
        handled = true;
        break;

      case 7:
        DialogHelper.shareText(getContext(), itemTitle, this.itemUrl);
        handled = true;
        break;
    }

    return handled;
  }

  /**
   * Neither the key code nor the event is consulted: if a panel is open, the first visible one
   * closes, its row shows the more icon again, and the key counts as handled.
   */
  @Override
  public boolean handleKey(int i, KeyEvent keyevent) {
    boolean handled = false;
    int childCount = getChildCount();
    for (int j = 0; j < childCount; j++) {
      View child = getChildAt(j);
      if ((child instanceof WidgetGuideOpenView) && child.getVisibility() == View.VISIBLE) {
        View grandChild = getChildAt(j - 1);
        if ((grandChild instanceof WidgetGuideCloseView)) {
          ((WidgetGuideCloseView)grandChild).setExpanded(true);
        }
        child.setVisibility(View.GONE);
        handled = true;
        break;
      }
    }
    return handled;
  }

  @Override
  public void hide() {
  }
}
