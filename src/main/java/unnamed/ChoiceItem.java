package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Drop-down element: draws the chosen label over a drop-down background and passes hits to its
 * SelectionListener.
 */
public class ChoiceItem extends HitTestElement implements ItemCallback {

	private boolean selected;
	private int itemId;
	private String hint;
	private Rect bounds;
	private int selectedIndex;
	private String label;
	private String[] titles;
	private String[] labels;
	private String[] values;
	private TextStyle textStyle;
	private String displayText;
	private float baseline;
	private int defaultIndex;
	private SelectionListener selectionListener;

	public ChoiceItem(String label, String[] titles,
			String[] labels, String[] values, int defaultIndex, TextStyle textStyle,
			String hint, int itemId, int y) {

		this.selected = false;
		this.itemId = -1;
		this.hint = null;
		this.bounds = new Rect();
		this.selectedIndex = -1;

		this.label = label;
		this.layoutType = y;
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
		this.width = Dimens.arrowWidth + Dimens.textPaddingLeft;
	}

	@Override
	public float measure(ArrayList tabPositions,
			float currentPos) {
		float newY;

		// Height is line height plus top and bottom text padding plus verticalMargin on both
		// sides.
		this.height = textStyle.getLineHeight() + (Dimens.textPaddingTop + Dimens.textPaddingBottom)
				+ 2.0F * Dimens.verticalMargin;

		// Width follows the default label, not the selected one, and a negative defaultIndex is
		// measured as 0. Example: a label 60 wide, arrow 16 and padding 8 give 84.
		this.width = (int) this.textStyle.paint.measureText(this.labels[defaultIndex < 0 ? 0 : defaultIndex])
				+ Dimens.arrowWidth + Dimens.textPaddingLeft;

		if (this.width + currentPos > this.page.contentWidth
				|| this.layoutType == 16) {

			TabPosition x = new TabPosition();
			x.height = this.height;
			x.bottom = ((TabPosition) tabPositions.get(tabPositions.size() - 1)).bottom
					+ x.height;
			tabPositions.add(x);

			newY = this.width + Dimens.lineStart;

			this.left = Dimens.lineStart;

		} else {
			TabPosition tabPos = (TabPosition) tabPositions.get(tabPositions
					.size() - 1);

			// A taller item grows the current line in place: the bottom moves by the height
			// difference. Example: bottom 100 and height 20 with a 30-high item give bottom 110
			// and height 30.
			if (tabPos.height < this.height) {
				tabPos.bottom -= tabPos.height;
				tabPos.bottom += this.height;
				tabPos.height = this.height;
			}

			newY = currentPos + this.width;

			// Only the same-line branch offsets left by itemMargin; both branches add 2 *
			// itemMargin to the returned position.
			this.left = currentPos + Dimens.itemMargin;
		}

		this.lastLine = (TabPosition) tabPositions.get(tabPositions.size() - 1);
		this.currentLine = this.lastLine;

		baseline = this.textStyle.getBaseline(this.height);

		return newY + Dimens.itemMargin * 2;
	}

	/**
	 * An index of -1 or below keeps the old displayText. Otherwise the label is cut to width minus
	 * arrowWidth, so measure should run first for a real width.
	 */
	public void setSelectedIndex(int sel) {
		this.selectedIndex = sel;
		if (selectedIndex > -1) {
			displayText = labels[selectedIndex];
			displayText = TextUtils.ellipsize(this.textStyle.paint, displayText, width - Dimens.arrowWidth);
		}
	}

	public void onChange(int index, boolean flag) {
		
	}

	@Override
	public void setHighlighted(boolean selected) {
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
		boolean drawn = super.draw(canvas, y);
		if (!drawn)
			return false;

		this.baseY = this.currentLine.bottom;
		
		if (this.left <= 0.0F) {
		}

		float top = y + this.baseY - this.height;
		float left = this.left;
		this.bounds.set((int) left, (int) top, (int) (left + this.width),
				(int) (y + this.baseY));
		Drawable background;

		if (!this.selected) {
			background = AppConfig.dropDownNormal;
		} else {
			background = AppConfig.dropDownHighlighted;
		}

		background.setBounds(this.bounds);
		background.draw(canvas);

		// Paint is shared, so the color is reset to opaque black on each draw.
		this.textStyle.paint.setColor(0xff000000);

		// Before any selection, the default label is drawn without ellipsizing.
		canvas.drawText(selectedIndex < 0 ? this.labels[defaultIndex] : displayText, this.left
				+ Dimens.textPaddingLeft, y + this.baseY - baseline,
				this.textStyle.paint);

		return true;
	}

	public String[] getLabels() {
		return this.labels;
	}

	public String getLabel() {
		return this.label;
	}

	@Override
	public boolean hitTest(int x, int y) {
		// Choosing is left to the listener; this always returns false.
		if (this.selectionListener != null) {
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
	public int getItemId() {
		return this.itemId;
	}

	@Override
	public String getText() {
		return this.label;
	}

	@Override
	public String getHint() {
		return this.hint;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public boolean hasNoLastNode() {
		return this.currentLine == null;
	}

	public String getSelectedTitle() {
		// titles must be at least as long as labels for every selectable index; with no selection
		// the result is null.
		return this.selectedIndex > -1 ? this.titles[this.selectedIndex] : null;
	}

	public String getSelectedValue() {
		// A null or empty values array gives null even when something is selected.
		if (this.values == null || this.values.length == 0)
			return null;
		else
			return this.selectedIndex > -1 ? this.values[this.selectedIndex]
					: null;
	}
}
