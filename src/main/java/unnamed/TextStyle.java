/*
 * Builds and caches the paints used to draw page text. init makes a 3 by 3 grid of styles, with
 * weight rows and size columns. The sizes come from the default font size times the user's text
 * scale, and an optional typeface can be loaded from a file. applyScale and setFontPath later
 * change the size or typeface in place on the cached paints and ask every page view to lay out
 * again. getCached maps a requested style and size onto the grid, so init must have run first.
 */
package unnamed;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;

import com.alnora.gobrowser.webpage.PagePane;
import com.alnora.gobrowser.webpage.UserInfo;
import com.pellanex.xbrowser.R;

public class TextStyle {
  public static int baseTextSize = 19;
  /**
   * These starting values follow base 19; init and applyScale replace them with the base minus and
   * plus 20 percent.
   */
  public static int largeTextSize = baseTextSize + 2;
  public static int smallTextSize = baseTextSize - 2;
  public static int mediumLineHeight;
  public static int largeLineHeight = 0;
  public static float fontSpacing;
  private static Typeface customTypeface = null;
  private int lineHeight = 0;
  public Paint paint;
  private Paint.FontMetricsInt metrics;
  /**
   * Indexed as [row][column]: row 0 is plain, row 1 fake bold and row 2 plain again; column 0 is
   * small, 1 base and 2 large. It stays null until init runs.
   */
  private static TextStyle[][] cache;
  public static Paint dashedPaint;
  public static Paint thinPaint;
  public static TextStyle titleStyle;
  /**
   * A style built here has no metrics until this class sets them, so getBaseline and getDescent
   * need a cached style or titleStyle.
   */
  public TextStyle(Paint p) {
    paint = p;
  }

  public static Paint createPaint() {
    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    if (customTypeface != null)
      p.setTypeface(customTypeface);
    return p;
  }

  /**
   * Any style other than 0 or 1 maps to row 2, and any size other than the current small or base
   * size maps to the large column. For example, with base 30 and small 24, sizes 36 and 28 both
   * give column 2.
   */
  public static TextStyle getCached(Context context, int style, int size) {
    int sizeCategory;
    int styleCategory;

    if (style == 0) {
      styleCategory = 0;
    } else if (style == 1) {
      styleCategory = 1;
    } else {
      styleCategory = 2;
    }
    if (size == smallTextSize) {
      sizeCategory = 0;
    } else if (size == baseTextSize) {
      sizeCategory = 1;
    } else {
      sizeCategory = 2;
    }
    return cache[styleCategory][sizeCategory];
  }

  /**
   * scale is multiplied by density; for example, scale 20 at density 1.5 gives base 30, small 24
   * and large 36. An unchanged base returns early and also skips the relayout.
   */
  public static void applyScale(int scale) {
    if (baseTextSize == (int) (scale * AppConfig.density))
      return;
    baseTextSize = (int) (scale * AppConfig.density);
    // The cast truncates after scaling: base 19 gives small (int) 15.2 = 15 and large (int) 22.8 =
    // 22.
    smallTextSize = (int) (baseTextSize - baseTextSize * 0.2);
    largeTextSize = (int) (baseTextSize + baseTextSize * 0.2);

    if (cache != null) {
      int[] sizes = new int[] { smallTextSize, baseTextSize, largeTextSize };
      for (int i = 0; i < 3; i++) {
        for (int s = 0; s < 3; s++) {
          // Each cell keeps its own paint, so text size, metrics and line height are refreshed
          // cell by cell.
          cache[i][s].paint.setTextSize((float) sizes[s]);
          cache[i][s].metrics = cache[i][s].paint.getFontMetricsInt();
          cache[i][s].setLineHeight(cache[i][s].metrics.bottom - cache[i][s].metrics.top);
          fontSpacing = cache[i][s].paint.getFontSpacing();
        }
      }
      // The shared line heights are read from row 0, the plain style.
      largeLineHeight = cache[0][2].lineHeight;
      mediumLineHeight = cache[0][1].lineHeight;
    }

    // Every PageController2 in the pane lays out again, since the line heights it measures with
    // have changed.
    int count = PagePane.instance.size();
    for (int i = 0; i < count; i++) {
      Object view = PagePane.instance.getItemAt(i);
      if (view instanceof PageController2) {
        ((PageController2) view).getBrowserState().requestLayout();
      }
    }
  }

  /**
   * Centers the font's top-to-bottom box in fieldHeight, then adds descent and a tenth of
   * lineHeight using integer division. Example: field 40, top -28, bottom 8, descent 7 and
   * lineHeight 36 give (40 - 8 - 28) / 2 + 7 + 3 = 12.
   */
  public float getBaseline(float fieldHeight) {
    return ((fieldHeight - metrics.bottom + metrics.top) / 2f + metrics.descent + this.lineHeight / 10);
  }

  public static void setFontPath(String path) {
    // A null path, a path of 5 characters or fewer, or SDK string "3" clears the custom typeface,
    // and so does a file that fails to load.
    if (path != null && path.length() > 5 && !Build.VERSION.SDK.equals("3")) {
      try {
        customTypeface = Typeface.createFromFile(path);
      } catch (Exception e) {
        customTypeface = null;
      }
    } else {
      customTypeface = null;
    }
    if (cache != null) {
      for (int i = 0; i < 3; i++) {
        for (int s = 0; s < 3; s++) {
          // Only the typeface is swapped here; text size stays as it was.
          cache[i][s].paint.setTypeface(customTypeface);
        }
      }
      largeLineHeight = cache[0][2].lineHeight;
      mediumLineHeight = cache[0][1].lineHeight;
    }

    int count = PagePane.instance.size();
    for (int i = 0; i < count; i++) {
      Object view = PagePane.instance.getItemAt(i);
      if (view instanceof PageController2) {
        ((PageController2) view).getBrowserState().requestLayout();
      }
    }
  }

  public static void init(Context context) {
    // Runs once, because later calls return as soon as cache exists.
    if (cache != null)
      return;
    String path = UserInfo.fontName;
    // Unlike setFontPath, a path that fails these checks leaves customTypeface as it was.
    if (path != null && path.length() > 5 && !Build.VERSION.SDK.equals("3")) {
      try {
        customTypeface = Typeface.createFromFile(path);
      } catch (Exception e) {
        customTypeface = null;
      }
    }
    // Reads UserInfo.pageTextSize at the moment of the call. For example, a dimension of 20 px at
    // scale 1.5 gives base 30.
    baseTextSize = (int) (context.getResources().getDimension(R.dimen.default_font_size) * UserInfo.pageTextSize);
    smallTextSize = (int) (baseTextSize - baseTextSize * 0.2);
    largeTextSize = (int) (baseTextSize + baseTextSize * 0.2);
    cache = new TextStyle[3][3];

    for (int i = 0; i < 3; i++) {
      // One TextPaint per row holds the row's flags, and each cell copies it into a new Paint, so
      // cells never share a text size.
      TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
      p.setStyle(Paint.Style.FILL);
      p.setDither(true);
      if (customTypeface != null)
        p.setTypeface(customTypeface);
      switch (i) {
      case 1:
        p.setFakeBoldText(true);
        break;
      default:
        break;
      }
      for (int s = 0; s < 3; s++) {
        int fontSize;

        if (s == 0) {
          fontSize = smallTextSize;
        } else if (s == 1) {
          fontSize = baseTextSize;
        } else if (s == 2) {
          fontSize = largeTextSize;
        } else {
          fontSize = baseTextSize;
        }

        Paint paint = new Paint();
        paint.set(p);
        paint.setTextSize(fontSize);
        TextStyle style = new TextStyle(paint);

        cache[i][s] = style;
        style.metrics = paint.getFontMetricsInt();
        style.setLineHeight(style.metrics.bottom - style.metrics.top);
        // fontSpacing ends up as the spacing of the last cell built, which is large text in row 2.
        fontSpacing = paint.getFontSpacing();
      }
    }
    largeLineHeight = cache[0][2].lineHeight;
    mediumLineHeight = cache[0][1].lineHeight;
    // These paints and titleStyle are made only when null, and applyScale and setFontPath never
    // touch them.
    if (dashedPaint == null) {
      dashedPaint = new Paint();
      dashedPaint.setTextSize(3);
      // The dash pattern is 1 on, 3 off, repeated twice, starting at phase 0.
      dashedPaint.setPathEffect(new DashPathEffect(new float[] { 1f, 3f, 1f, 3f }, 0f));
      dashedPaint.setColor(0xFF284466);
    }

    if (thinPaint == null) {
      thinPaint = new Paint();
      thinPaint.setTextSize(2);
      thinPaint.setColor(0xFF284466);
    }

    if (titleStyle == null) {
      Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
      if (customTypeface != null)
        p.setTypeface(customTypeface);
      // titleStyle uses a fixed 18 times density size and ignores the user's text scale.
      p.setTextSize(18 * AppConfig.density);
      titleStyle = new TextStyle(p);
      titleStyle.metrics = p.getFontMetricsInt();
      titleStyle.setLineHeight(titleStyle.metrics.bottom - titleStyle.metrics.top);
    }
  }

  public int getLineHeight() {
    return lineHeight;
  }

  public void setLineHeight(int lineHeight) {
    this.lineHeight = lineHeight;
  }

  public int getDescent() {
    return metrics.descent;
  }

}
