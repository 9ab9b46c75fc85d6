/*
 * Page element for a form check box. measure places the square on the current line or starts a new
 * line, and draw picks one of four AppConfig backgrounds by checked and highlighted state and
 * paints it at the line's bottom. hitTest toggles the state. The UrlSource getters map label, hint
 * and itemId to getUrl, getFile and getRequestId. AppConfig.init must have built the check box
 * drawables before the first draw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Check box element in a laid-out page: a square box TextStyle.mediumLineHeight on a side that flips
 * checked on every hit.
 */
public class CheckBox2 extends HitTestElement implements ItemCallback {

	private boolean checked;
	private boolean highlighted;
	private int index;
	private int itemId;
	private String hint;
	private Rect bounds;
	private String label;
	private String key;
	private float labelY;

	public CheckBox2(String label, String key, boolean checked, String hint,
			int itemId, int y) {

		// Defaults are set first and then overwritten by the arguments; index stays -1.
		this.checked = false;
		this.highlighted = false;
		this.index = -1;
		this.itemId = -1;
		this.hint = null;
		this.bounds = new Rect();

		this.label = label;
		this.key = key;
		this.checked = checked;
		this.itemId = itemId;
		this.hint = hint;

		this.labelY = 0f;

		this.width = TextStyle.mediumLineHeight;
		this.height = this.width;
		// A type of 16 forces this item onto a new line in measure.
		this.type = y;
	}

	/**
	 * Returns the x where the next element starts, left + width + 2 * spacing. Example: with
	 * mediumLineHeight 20, spacing 4 and currentPos 100, left is 100 and 128 is returned.
	 * tabPositions must already hold at least one line.
	 */
	@Override
	public float measure(ArrayList tabPositions,
			float currentPos) {
		this.width = TextStyle.mediumLineHeight;
		this.height = this.width;

		float newY;

		// Wraps when the box would pass parent.viewHeight or the type is 16. The new line's
		// offsetY is the previous line's plus the box height.
		if (this.width + currentPos > this.parent.viewHeight
				|| this.type == 16) {

			TabPosition x = new TabPosition();
			x.height = this.height;
			x.offsetY = ((TabPosition) tabPositions.get(tabPositions.size() - 1)).offsetY
					+ x.height;
			tabPositions.add(x);

			this.left = LayoutElement.lineSpacing;

			newY = this.left + this.width + LayoutElement.spacing * 2;
		} else {

			this.left = currentPos;

			newY = this.left + this.width + LayoutElement.spacing * 2;;
		}

		// firstNode and lastNode are the line the box ended up on, and draw reads its offsetY.
		this.firstNode = (TabPosition) tabPositions.get(tabPositions.size() - 1);
		this.lastNode = this.firstNode;

		return newY;
	}

	public String getValue() {
		return this.key;
	}

	@Override
	public void attach(PageController page, ArrayList items) {
		this.parent = page;
	}

	@Override
	public void setPrefetch(boolean highlighted) {
		this.highlighted = highlighted;
	}

	@Override
	public boolean draw(Canvas canvas, int y) {
		// Nothing is drawn when the base class declines.
		boolean drawn = super.draw(canvas, y);
		if (!drawn)
			return false;

		// The box bottom sits on the current line's bottom, shifted by y.
		this.labelY = this.lastNode.offsetY;

		// Example: y -50, line offsetY 120 and height 20 give a box from 50 to 70.
		float top = (y + this.labelY - this.height);
		float left = this.left;
		this.bounds.set((int) left, (int) top, (int) (left + this.width),
				(int) (y + this.labelY));

		// Chooses one of four AppConfig drawables from checked and highlighted.
		if (this.checked) {
			if (this.isHighlighted()) {
				this.background = AppConfig.checkBoxOnHighlighted;
			} else {
				this.background = AppConfig.checkBoxOn;
			}
		} else {
			if (this.isHighlighted()) {
				this.background = AppConfig.checkBoxOffHighlighted;
			} else {
				this.background = AppConfig.checkBoxOff;
			}
		}

		this.background.setBounds(this.bounds);
		this.background.draw(canvas);

		return true;
	}

	public boolean isChecked() {
		return this.checked;
	}

	/**
	 * x and y are not checked, so every call toggles, and two calls for one tap leave the state
	 * unchanged.
	 */
	@Override
	public boolean hitTest(int x, int y) {
		// Every hit flips checked and returns the new state.
		this.checked = !this.checked;
		return this.checked;
	}

	/**
	 * After detach the element can't be drawn again, since bounds and background are null.
	 */
	@Override
	public void detach() {
		super.detach();
		this.hint = null;
		this.bounds = null;
		this.background = null;
		this.label = null;
		this.key = null;
	}

	private Drawable background;

	@Override
	public int getRequestId() {
		return this.itemId;
	}

	@Override
	public String getUrl() {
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

	public boolean isHighlighted() {
		return this.highlighted;
	}

}
