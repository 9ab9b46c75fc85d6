/*
 * Draws a text label as a button-like box inside a row-based layout and answers the
 * thumbnail-callback calls with fixed values. measure() sizes the box from the text and the
 * margins, then either opens a new row node or joins the last one, and it records that node.
 * draw() reads the row's y position from that node, so measure() must run before draw().
 * setPrefetch() and setVisible() set flags that draw() and getUrl() read. detach() clears the
 * text, paints and bounds that both measure() and draw() use.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class TextItem extends HitTestElement implements ThumbnailTask, ItemCallback {
	 /**
	  * Used when the label passed to the constructor is empty.
	  */
	 private static final String defaultLabel = AppConfig.emptyLabel;
	 private boolean highlighted = false, dirty = false;
	 private Rect bounds = new Rect();
	 private float textX = 0f, baseline;
	 private int index;
	 private String tag, text, subtitle, link;
	 private boolean visible;
	 private TextStyle paints;
	 private int type2;
	 public TextItem(int index, String url, String label, String iconUrl, TextStyle paints, int totalTabs, String iconFile, int requestId, int type) {
	  this.index = index;
	  this.tag = url;
	  this.subtitle = iconUrl;
	  this.paints = paints;
	  this.link = iconFile;
	  this.text = label.trim();
	  this.type2 = requestId;
	  // This checks the untrimmed label, so a label of only spaces keeps the empty trimmed text
	  // instead of taking the default.
	  if (label == null || label.length() == 0)
	   this.text = defaultLabel;
	  visible = true;
	  this.type = type;
	 }
	 @Override
	 public float measure(ArrayList v, float startX) {
	  float contentWidth;
	  // Box width is the text width plus both margins, with a floor of 45; for example, 20 px of
	  // text with margins of 5 and 5 gives 30, which is raised to 45.
	  width = (int) paints.paint.measureText(text) + (LayoutElement.marginLeft + LayoutElement.marginRight);
	  width = width > 45 ? width : 45;
	  // A box wider than parent.viewHeight shrinks to that size minus the margins, and the text is
	  // ellipsized to the new width.
	  if (width > parent.viewHeight) {
	   width = parent.viewHeight - (LayoutElement.marginLeft + LayoutElement.marginRight);
	   text = WebTextUtils.ellipsize(paints.paint, text, (int) width);
	  }
	  height = paints.getLineHeight() + LayoutElement.dividerSize * 2;
	  // type 16 always starts a new line
	  if (startX + width > parent.viewHeight || type == 16) {
	   // A row node's offsetY marks the row's bottom edge, so a new row's offsetY is the previous
	   // bottom plus its own height, for example 100 + 30 = 130.
	   TabPosition newNode = new TabPosition();
	   newNode.height = height;
	   newNode.offsetY = ((TabPosition) v.get(v.size() - 1)).offsetY + newNode.height;
	   v.add(newNode);
	   left = LayoutElement.lineSpacing;
	   contentWidth = width;
	  }
	  else {
	   TabPosition prevNode = (TabPosition) v.get(v.size() - 1);
	   // A taller item grows the current row while keeping its top fixed, for example offsetY 130
	   // with height 30 becomes 140 with height 40.
	   if (prevNode.height < height) {
	    prevNode.offsetY = prevNode.offsetY - prevNode.height + height;
	    prevNode.height = height;
	   }
	   left = startX;
	   contentWidth = startX + width;
	  }
	  firstNode = (TabPosition) v.get(v.size() - 1);
	  lastNode = firstNode;
	  // The returned x is where this box ends, plus spacing on both sides.
	  float newWidth = contentWidth + LayoutElement.spacing * 2;
	  // Centers the possibly ellipsized text horizontally within the box.
	  textX = left + (width - (int) paints.paint.measureText(text)) / 2f;
	  baseline = paints.getBaseline(height);
	  return newWidth;
	 }
	 @Override
	 public int getPriority() {
	  return 0;
	 }
	 @Override
	 public void setPrefetch(boolean v) {
	  highlighted = v;
	 }
	 @Override
	 public boolean onBitmapLoaded(Bitmap image, boolean immediately) {
	  return false;
	 }
	 @Override
	 public boolean draw(Canvas canvas, int offsetY) {
	  Drawable background;
	  if (!super.draw(canvas, offsetY))
	   return false;
	  top = lastNode.offsetY;
	  // The box spans from the row's bottom minus the height up to the row's bottom, shifted by
	  // the scroll offset.
	  bounds.set((int) left, (int) (top + offsetY - height), (int) (left + width), (int) (top + offsetY));
	  if (!highlighted)
	   background = AppConfig.buttonBackground;
	  else
	   background = AppConfig.buttonHighlightBackground;
	  background.setBounds(bounds);
	  background.draw(canvas);
	  if (visible)
	   paints.paint.setColor(Color.BLACK);
	  else
	   paints.paint.setColor(-0x3f3f40);
	  paints.paint.setColor(Color.BLACK);
	  canvas.drawText(text, textX, offsetY + top - baseline, paints.paint);
	  return true;
	 }
	 @Override
	 public void onStart() {
	 }
	 public void applyImage(Bitmap b, boolean immediately) {
	 }
	 public void setVisible(boolean v) {
	  visible = v;
	 }
	 @Override
	 public boolean hitTest(int x, int y) {
	  return false;
	 }
	 @Override
	 public void detach() {
	  super.detach();
	  tag = null;
	  text = null;
	  subtitle = null;
	  link = null;
	  paints = null;
	  bounds = null;
	 }
	 @Override
	 public int getRequestId() {
	  return type2;
	 }
	 @Override
	 public String getUrl() {
	  // Returns an empty string when there is no URL or the item has been hidden through
	  // setVisible(false).
	  if (tag == null || !visible)
	   return "";
	  return tag;
	 }
	 @Override
	 public String getFile() {
	  return link;
	 }
	 @Override
	 public boolean isValid() {
	  return true;
	 }
	 @Override
	 public void release() {
	 }
	 public int getIndex() {
	  return index;
	 }
	 public String getText() {
	  return text;
	 }
	 public String getSubtitle() {
	  return subtitle;
	 }
}
