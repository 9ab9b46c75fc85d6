/*
 * A drop-down item in a laid-out page. The constructor stores the option arrays and the default
 * index. measure sizes the item from the default label and places it either on the current
 * TabPosition row or on a new one. draw then paints a background, picked by the prefetch flag,
 * with the current label over it from that row's bottom, and hitTest hands every hit to the
 * listener. The index chosen through setSelection drives getValue, which reads titles, and
 * getLink, which reads values. detach drops the arrays, the style and the bounds, so nothing that
 * reads them may run afterwards.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Drop-down element: draws the chosen label over a drop-down background and passes hits to its
 * SelectionListener.
 */
public class SelectControl extends HitTestElement implements ItemCallback {

	/**
	 * Set by setPrefetch; when true, draw uses the highlighted drop-down background.
	 */
	private boolean selected;
	/**
	 * Returned by getRequestId.
	 */
	private int itemId;
	/**
	 * Returned by getFile.
	 */
	private String hint;
	/**
	 * Reused by every draw to place the background; detach sets it to null.
	 */
	private Rect bounds;
	/**
	 * -1 means nothing has been chosen: draw then shows the default label, and getValue and
	 * getLink return null.
	 */
	private int selectedIndex;
	private String label;
	/**
	 * Read by getValue at the selected index.
	 */
	private String[] titles;
	/**
	 * The visible texts; measure sizes the item from the default entry.
	 */
	private String[] labels;
	/**
	 * Read by getLink; it may be null or empty.
	 */
	private String[] values;
	private TextStyle textStyle;
	/**
	 * The label of the last setSelection with an index of 0 or more, cut to fit the width.
	 */
	private String displayText;
	/**
	 * Computed by measure from the item height; draw subtracts it from the row bottom to place the
	 * text.
	 */
	private float baseline;
	private int defaultIndex;
	private SelectionListener selectionListener;

	public SelectControl(String label, String[] titles,
			String[] labels, String[] values, int defaultIndex, TextStyle textStyle,
			String hint, int itemId, int y) {

		// The itemId, hint and selectedIndex defaults are overwritten a few lines below; only
		// selected and bounds keep theirs.
		this.selected = false;
		this.itemId = -1;
		this.hint = null;
		this.bounds = new Rect();
		this.selectedIndex = -1;

		this.label = label;
		// The y argument goes into type, and measure always starts a new row when it equals 16.
		this.type = y;
		this.values = values;
		this.textStyle = textStyle;
		this.itemId = itemId;
		this.hint = hint;
		this.titles = titles;
		this.labels = labels;
		this.defaultIndex = defaultIndex;
		this.selectedIndex = defaultIndex;
		// defaultIndex must be a valid index into labels; this line throws otherwise.
		this.displayText = labels[defaultIndex];
		// This width is provisional; measure replaces it.
		this.width = LayoutElement.iconSize + LayoutElement.marginLeft;
	}

	@Override
	public float measure(ArrayList tabPositions,
			float currentPos) {
		float newY;

		// Height is line height plus top and bottom text padding plus lineWidth on both
		// sides.
		this.height = textStyle.getLineHeight() + (LayoutElement.paddingTop + LayoutElement.paddingBottom)
				+ 2.0F * LayoutElement.lineWidth;

		// Width follows the default label, not the selected one, and a negative defaultIndex is
		// measured as 0. Example: a label 60 wide, arrow 16 and padding 8 give 84.
		this.width = (int) this.textStyle.paint.measureText(this.labels[defaultIndex < 0 ? 0 : defaultIndex])
				+ LayoutElement.iconSize + LayoutElement.marginLeft;

		// The right edge is compared with parent.viewHeight. Example: at currentPos 200 a width of
		// 84 reaches 284, which is past 250, so the item wraps to a new row.
		if (this.width + currentPos > this.parent.viewHeight
				|| this.type == 16) {

			TabPosition x = new TabPosition();
			x.height = this.height;
			// The new row's bottom is the previous row's bottom plus this height. Example: a
			// previous offsetY of 100 and a height of 30 give 130.
			x.offsetY = ((TabPosition) tabPositions.get(tabPositions.size() - 1)).offsetY
					+ x.height;
			tabPositions.add(x);

			// On a new row the item starts at lineSpacing, so the returned position continues
			// after width plus lineSpacing.
			newY = this.width + LayoutElement.lineSpacing;

			this.left = LayoutElement.lineSpacing;

		} else {
			TabPosition tabPos = (TabPosition) tabPositions.get(tabPositions
					.size() - 1);

			// A taller item grows the current line in place: the bottom moves by the height
			// difference. Example: bottom 100 and height 20 with a 30-high item give bottom 110
			// and height 30.
			if (tabPos.height < this.height) {
				tabPos.offsetY -= tabPos.height;
				tabPos.offsetY += this.height;
				tabPos.height = this.height;
			}

			newY = currentPos + this.width;

			// Only the same-line branch offsets left by spacing; both branches add 2 *
			// spacing to the returned position.
			this.left = currentPos + LayoutElement.spacing;
		}

		// Both nodes point to the row the item ended on; draw reads that row's offsetY, which
		// later items on the same row may still move down.
		this.firstNode = (TabPosition) tabPositions.get(tabPositions.size() - 1);
		this.lastNode = this.firstNode;

		baseline = this.textStyle.getBaseline(this.height);

		return newY + LayoutElement.spacing * 2;
	}

	/**
	 * An index of -1 or below keeps the old displayText. Otherwise the label is cut to width minus
	 * iconSize, so measure should run first for a real width.
	 */
	public void setSelection(int sel) {
		this.selectedIndex = sel;
		if (selectedIndex > -1) {
			displayText = labels[selectedIndex];
			displayText = WebTextUtils.ellipsize(this.textStyle.paint, displayText, width - LayoutElement.iconSize);
		}
	}

	public void setItemEnabled(int index, boolean flag) {
		
	}

	@Override
	public void setPrefetch(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Replaces titles and labels only; selectedIndex and displayText keep their values, so callers
	 * must keep the index valid for the new arrays.
	 */
	public void setOptions(String[] titles, String[] labels, int sel) {
		this.titles = titles;
		this.labels = labels;
	}

	@Override
	public boolean draw(Canvas canvas, int y) {
		// When the base class declines to draw, nothing is painted and false is passed on.
		boolean drawn = super.draw(canvas, y);
		if (!drawn)
			return false;

		// The row's offsetY is its bottom, so the item spans from bottom minus height to bottom,
		// shifted by y. Example: offsetY 130, height 30 and y 10 give bounds from 110 to 140.
		this.top = this.lastNode.offsetY;
		
		if (this.left <= 0.0F) {
		}

		float top = y + this.top - this.height;
		float left = this.left;
		this.bounds.set((int) left, (int) top, (int) (left + this.width),
				(int) (y + this.top));
		Drawable background;

		if (!this.selected) {
			background = AppConfig.dropDownNormal;
		} else {
			background = AppConfig.dropDownHighlighted;
		}

		// The drop-down drawables are static AppConfig fields shared by every control, so their
		// bounds are set again right before each draw.
		background.setBounds(this.bounds);
		background.draw(canvas);

		// Paint is shared, so the color is reset to opaque black on each draw.
		this.textStyle.paint.setColor(0xff000000);

		// Before any selection, the default label is drawn without ellipsizing.
		canvas.drawText(selectedIndex < 0 ? this.labels[defaultIndex] : displayText, this.left
				+ LayoutElement.marginLeft, y + this.top - baseline,
				this.textStyle.paint);

		return true;
	}

	public String[] getOptions() {
		return this.labels;
	}

	public String getLabel() {
		return this.label;
	}

	@Override
	public boolean hitTest(int x, int y) {
		// Choosing is left to the listener; this always returns false.
		if (this.selectionListener != null) {
			// The control passes itself, so the listener can read the options and call
			// setSelection.
			this.selectionListener
					.onSelect(this);
		}
		return false;
	}

	@Override
	public void detach() {
		super.detach();
		this.label = null;
		
		this.titles = null;
		this.labels = null;
		this.values = null;
		this.textStyle = null;
		this.hint = null;
		this.bounds = null;
	}

	@Override
	public int getRequestId() {
		// ItemCallback's request id is the itemId given to the constructor.
		return this.itemId;
	}

	@Override
	public String getUrl() {
		// ItemCallback's getUrl gives the control's label.
		return this.label;
	}

	@Override
	public String getFile() {
		return this.hint;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public boolean isEmpty() {
		// true until measure has assigned a row.
		return this.lastNode == null;
	}

	public String getValue() {
		// titles must be at least as long as labels for every selectable index; with no selection
		// the result is null.
		return this.selectedIndex > -1 ? this.titles[this.selectedIndex] : null;
	}

	public String getLink() {
		// A null or empty values array gives null even when something is selected.
		if (this.values == null || this.values.length == 0)
			return null;
		else
			return this.selectedIndex > -1 ? this.values[this.selectedIndex]
					: null;
	}
}
