/*
 * Layout element for a section header, measured into a single row of the row list and drawn there.
 * Its text collects from the constructor and appendText. Open or closed lives only in the
 * builder's laid-out flag, which draw reads and hitTest flips, so the two always agree. As an
 * ItemCallback it has no url, file or request id and is always valid. setPrefetch only switches
 * the focus highlight.
 */
package unnamed;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * Header row of a collapsible section. The section's elements are held by its TextLineBuilder;
 * the header shows their text on one line behind a "+" (closed) or "-" (open) mark, and a hit
 * opens or closes the section.
 */
public class RootItem extends HitTestElement implements ItemCallback {
	/** The header's own row: the section's rows are inserted after it. */
	TabPosition origin;
	/** Non-null once laid out; handed to the arranger when the section opens. */
	TabPosition overlay;
	private TextLineBuilder builder;
	private TextStyle style;
	private StringBuffer text = new StringBuffer();
	private boolean focused;
	private float baseline;

	/**
	 * ignored is not used. text starts the header's text, to which appendText adds.
	 */
	public RootItem(TextLineBuilder builder, int type, TextStyle style, String text, int ignored) {
		this.builder = builder;
		this.type = type;
		this.style = style;
		if (text != null)
			this.text.append(text);
	}

	public void appendText(String s) {
		if (s == null)
			return;
		// Pieces are joined by one space: "a" then "b" gives "a b", and the first piece after
		// empty text gets no leading space.
		if (text.length() > 0)
			text.append(' ');
		text.append(s);
	}

	/**
	 * Always takes a row of its own and returns the layout width, so the next element starts on a
	 * new row.
	 */
	@Override
	public float measure(ArrayList rows, float x) {
		TabPosition row = new TabPosition();
		// The row's offsetY marks its bottom: the previous row's offsetY plus this height, which
		// draw uses as y - height to y.
		row.height = style.getLineHeight() + LayoutElement.lineWidth * 2;
		// rows must already hold at least one row for this header to build on.
		row.offsetY = ((TabPosition) rows.get(rows.size() - 1)).offsetY + row.height;
		rows.add(row);
		left = LayoutElement.lineSpacing;
		// Width spans parent.viewHeight less the spacing on both sides, so parent must be set
		// before measure.
		width = parent.viewHeight - LayoutElement.lineSpacing * 2;
		height = row.height;
		top = row.offsetY;
		firstNode = row;
		lastNode = row;
		origin = row;
		overlay = row;
		baseline = style.getDescent() + 3;
		return parent.viewHeight;
	}

	@Override
	public boolean draw(Canvas canvas, int scrollY) {
		// Nothing of the header is drawn when the superclass draw declines.
		if (!super.draw(canvas, scrollY))
			return false;
		float y = scrollY + lastNode.offsetY;
		if (focused) {
			AppConfig.selectionDrawable.setBounds((int) left, (int) (y - height), (int) (left + width), (int) y);
			AppConfig.selectionDrawable.draw(canvas);
		}
		// The open state is read from the builder on every draw; a detached header shows "+".
		String shown = (builder != null && builder.isLaidOut() ? "- " : "+ ") + text;
		shown = WebTextUtils.ellipsize(style.paint, shown, width);
		style.paint.setColor(focused ? TextSegment.noColor : TextSegment.defaultColor);
		canvas.drawText(shown, left, y - baseline, style.paint);
		return true;
	}

	/**
	 * Opens a closed section and closes an open one.
	 */
	@Override
	public boolean hitTest(int x, int y) {
		if (builder == null)
			return false;
		// Returns the new state: true when this hit opened the section, false when it closed it. A
		// detached header ignores hits.
		builder.setLaidOut(!builder.isLaidOut());
		return builder.isLaidOut();
	}

	@Override
	public void detach() {
		super.detach();
		// With the builder dropped, later hits return false and draw shows the closed mark.
		origin = null;
		overlay = null;
		builder = null;
	}

	@Override
	public void setPrefetch(boolean value) {
		focused = value;
	}

	@Override
	public int getRequestId() {
		return -1;
	}

	@Override
	public String getFile() {
		return null;
	}

	@Override
	public String getUrl() {
		return "";
	}

	@Override
	public boolean isValid() {
		return true;
	}
}
