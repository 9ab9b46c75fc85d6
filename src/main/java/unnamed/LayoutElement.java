/*
 * Base class for measured, positioned layout elements, plus shared static dimensions that
 * initDimensions derives from resources. Subclasses supply measure. attach stores the owning
 * controller, and detach clears it along with both boundary nodes. Elements that also implement
 * UrlSource expose their request id and file as event type and target.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;

import com.pellanex.xbrowser.R;

import java.util.ArrayList;

public abstract class LayoutElement
{
  protected int type;
  protected float width;
  protected float left;
  protected float top;
  protected float height;
  public static int spacing = 0;
  public static float lineWidth = 0.0F;
  public static float lineSpacing = 0.0F;
  public static int paddingTop = 0;
  public static int paddingBottom = 0;
  public static int marginLeft = 0;
  public static int marginRight = 0;
  public static int border = 0;
  public static int minWidth = 0;
  public static int offsetX = 0;
  public static int offsetY = 0;
  public static String label;
  public static int maxItems = 0;
  public static int iconSize = 0;
  public static int dividerSize = 0;
  
  protected PageController parent;
  
  protected TabPosition firstNode;
  
  protected TabPosition lastNode;
  
  /**
   * spacing == 0 acts as the not-yet-initialized flag, so a call that yields a nonzero spacing
   * fills every static value and later calls do nothing. Most sizes are density multiples
   * truncated to int: density 1.5 gives spacing 3, marginLeft 18, minWidth 48 and iconSize 33.
   * lineWidth keeps the fraction (0.51).
   */
  public static void initDimensions(Context c)
  {
    if (spacing == 0)
    {
      Resources r = c.getResources();
      
      label = r.getString(R.string.tab_separator);
      
      float density = r.getDimension(R.dimen.xdensity);
      dividerSize = r.getDimensionPixelSize(R.dimen.separator_item_width);


      spacing = (int)(2.0F * density);
      lineWidth = 0.34F * density;
      lineSpacing = 1.2F * density;
      paddingTop = (int)(4.0F * density);
      paddingBottom = (int)(4.0F * density);
      marginLeft = (int)(12.0F * density);
      marginRight = (int)(12.0F * density);
      border = (int)(2.0F * density);
      minWidth = (int)(32.0F * density);
      maxItems = 60;
      iconSize = (int)(22.0F * density);
      offsetX = r.getDimensionPixelOffset(R.dimen.bookmark_item_offset_x);
      offsetY = r.getDimensionPixelOffset(R.dimen.bookmark_item_offset_y);
    }
  }
  
  public abstract float measure(ArrayList list, float f);
  
  public int getType() { return type; }

  /**
   * The proxy event of an element with a link: its request id as the event type (-1 for none)
   * and its file as the event target.
   */
  public int getEventType()
  {
    return this instanceof UrlSource ? ((UrlSource)this).getRequestId() : -1;
  }

  public String getEventTarget()
  {
    return this instanceof UrlSource ? ((UrlSource)this).getFile() : null;
  }
  
  public float getWidth()
  {
    return width;
  }
  
  public float getHeight()
  {
    return height;
  }
  
  /**
   * Only the controller is recorded; the items list is not used here.
   */
  public void attach(PageController c, ArrayList items)
  {
    parent = c;
  }
  
  /**
   * Drops the controller and both boundary nodes, so the element keeps no references into its old
   * page.
   */
  public void detach() {
    parent = null;
    
    lastNode = null;
    firstNode = null;
  }
  
  /**
   * The test is horizontal only and inclusive at both edges; range is not consulted, so left 10
   * and width 20 accept x from 10 to 30.
   */
  public boolean isInRange(int x, TabPosition range)
  {
    return (x >= left) && (x <= left + width);
  }
  
  public boolean draw(Canvas canvas, int f)
  {
    return true;
  }
}
