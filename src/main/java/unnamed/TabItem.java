/*
 * Represents one square item in a TabList. Items are laid out in rows, drawn as a background
 * rectangle and selected by hit testing. The constructor registers the item with its owner.
 * measure then places it on the current line or starts a new TabPosition line. draw uses the line
 * stored in lastNode to set its bounds and picks one of four AppConfig backgrounds. hitTest calls
 * clearSelectionExcept on the owner and selects this item.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class TabItem extends HitTestElement implements ItemCallback {

	private TabList owner;

	boolean selected;

	private int index;

	private String label2;

	private String title;

	private String url;

	private boolean focused;

	private Rect bounds;

	private int offset;

	private float drawY;

	private Drawable background;

	@Override
	public int getRequestId() {
		return this.index;
	}

	@Override
	public String getUrl() {
		return this.title;
	}

	@Override
	public String getFile() {
		return this.url;
	}

	public TabItem(String title, String label, boolean selected,
								  TabList owner, String url, int index, int layoutFlags) {
		// These defaults are overwritten right away by the arguments.
		this.selected = false;
		this.focused = false;
		this.offset = -1;
		this.index = -1;
		this.url = null;
		this.bounds = new Rect();
		this.drawY = 0.0F;
		this.selected = selected;
		this.title = title;
		this.label2 = label;
		this.owner = owner;
		this.index = index;
		this.url = url;
		this.type = layoutFlags;

		// Starts as a square of mediumLineHeight, which measure shrinks by 4.
		this.width = TextStyle.mediumLineHeight;
		this.height = this.width;

		//把当前的item加入到tablist中
		this.owner.addItem(this);
	}

	/**
	 * positions must hold at least one line. A new line starts when the item would pass
	 * the layout width (parent.viewHeight) or type is 16. Its offsetY is the previous offsetY plus this item's
	 * height, e.g. 36 + 36 = 72. Returns the next x as left + width + 2 * spacing, e.g. 10 + 36 +
	 * 8 = 54.
	 */
	@Override
	public float measure(ArrayList positions,
						 float offsetX) {
		this.width = (TextStyle.mediumLineHeight - 4);
		this.height = this.width;
		if ((offsetX + this.width > this.parent.viewHeight) || (this.type == 16)) {
			//放不下或要求换行时新起一行
			TabPosition newLine = new TabPosition();
			newLine.height = this.height;

			TabPosition lastLine = (TabPosition) positions
					.get(positions.size() - 1);
			newLine.offsetY = (newLine.height + lastLine.offsetY);
			positions.add(newLine);
			// A new line starts at lineSpacing instead of the incoming x.
			this.left = LayoutElement.lineSpacing;
			//乘以2两边的距离
			offsetX = this.left + this.width + LayoutElement.spacing * 2;
		} else {
			this.left = offsetX;
			//左边的距离+宽度
			offsetX = this.left + this.width + LayoutElement.spacing * 2;
		}
		// draw reads the current line from lastNode, so measure must run before draw.
		this.lastNode = (TabPosition) positions.get(positions.size() - 1);
		this.firstNode = this.lastNode;
		return offsetX;
	}

	@Override
	public void setPrefetch(boolean prefetch) {
		this.focused = prefetch;
	}

	public boolean isFocused() {
		return this.focused;
	}

	@Override
	public boolean draw(Canvas canvas, int translateY) {
		if (!super.draw(canvas, translateY))
			return false;
		this.drawY = this.lastNode.offsetY;
		// Example: line offsetY 72, height 32 and translateY 10 give top 50 and bottom 82.
		this.bounds.set((int) this.left, (int) (
						this.lastNode.offsetY - this.height + translateY),
				(int) (this.left + this.width), (int) (this.drawY + translateY));
		if (this.selected)
			if (isFocused()) {
				this.background = AppConfig.itemBackgroundSelectedFocused;
			} else {
				this.background = AppConfig.itemBackgroundSelected;
			}
		else if (isFocused()) {
			this.background = AppConfig.itemBackgroundFocused;
		} else {
			this.background = AppConfig.itemBackground;
		}
		this.background.setBounds(this.bounds);
		this.background.draw(canvas);
		return true;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	public String getValue() {
		return this.label2;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean hitTest(int x, int y) {
		// Returns false even after selecting this item.
		this.owner.clearSelectionExcept(this);
		setSelected(true);
		return false;
	}

	@Override
	public void detach() {
		super.detach();
		// After detach, bounds is null, so draw can no longer run on this item.
		this.url = null;
		this.title = null;
		this.bounds = null;
		this.background = null;
	}

}
