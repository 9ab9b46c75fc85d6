/*
 * Collects layout elements for one line, measures them into float positions and passes them to a
 * LayoutArranger whenever the laid-out state changes. setLaidOut(true) measures and then arranges
 * with the container's overlay; false arranges without the overlay and then makes the float
 * offsets negative. The container must be set before a state change reaches a listener, because
 * its origin is read.
 */
package unnamed;

import java.util.ArrayList;

public class TextLineBuilder {
	private ArrayList floatItems = new ArrayList(10);
	private boolean laidOut;
	private RootItem container;
	private float cursorY;
	private ArrayList children = new ArrayList(64);
	private LayoutArranger listener;
	private int ordinal = -1;
	private String name = null;
	private boolean measured = false;

	/**
	 * Only the nickname and the line number are kept; getEventTarget and getEventType return them.
	 */
	public TextLineBuilder(PageController controller, int ignored1,
			TextStyle ignored2, String nickname, int line) {
		ordinal = line;
		name = nickname;
	}

	/**
	 * Sets the sign of every float offset, positive for true and negative for false. It returns at
	 * once if the first offset already has that sign; otherwise offsets [0, -5, 3] become [0, 5,
	 * 3] for true.
	 */
	private void updateFloats(boolean direction) {
		int size = this.floatItems.size();
		if (size > 0) {
			TabPosition firstItem = (TabPosition) this.floatItems.get(0);
			if (direction && firstItem.offsetY > 0f
					|| !direction && firstItem.offsetY < 0f) {
				return;
			}
		}

		for (int i = 0; i < size; ++i) {
			TabPosition tab = (TabPosition) this.floatItems.get(i);
			if (direction) {
				tab.offsetY = Math.abs(tab.offsetY);
			} else {
				tab.offsetY = -Math.abs(tab.offsetY);
			}
		}
	}

	private void measure() {
		// An already measured line only flips its floats back to positive. Otherwise the floats
		// restart from a single zero tab, and each child's measure advances cursorY.
		if (this.measured) {
			updateFloats(true);
		} else {
			this.floatItems.clear();
			TabPosition beginTab = new TabPosition();
			beginTab.offsetY = 0f;
			beginTab.height = 0f;
			this.floatItems.add(beginTab);

			int childCount = this.children.size();
			this.measured = true;
			for (int i = 0; i < childCount; ++i) {
				LayoutElement child = (LayoutElement) this.children.get(i);
				// The first child is forced to type 16, and any type-16 child restarts cursorY at
				// 12.
				if (i == 0) {
					child.type = 16;
				}
				if (child.type == 16) {
					this.cursorY = 12f;
				}
				// An image element without its image leaves the line unmeasured, so the next call
				// measures again from scratch.
				if ((child instanceof ImageElement)
						&& !((ImageElement) child).hasImage()) {
					this.measured = false;
				}
				this.cursorY = child.measure(this.floatItems, this.cursorY);
			}
		}
	}

	public int getEventType() {
		return this.ordinal;
	}

	public void setListener(LayoutArranger listener) {
		this.listener = listener;
	}

	public void addChild(LayoutElement child) {
		if (child instanceof TextSegment) {
			container.appendText(((TextSegment) child).getText());
		}
		this.children.add(child);
	}

	public void setChildren(ArrayList children) {
	}

	public void setFloats(ArrayList floats) {
	}

	public void setContainer(RootItem container) {
		this.container = container;
	}

	public void setLaidOut(boolean laidOut) {
		if (this.laidOut != laidOut) {
			this.laidOut = laidOut;
			if (this.listener != null) {
				if (this.laidOut) {
					measure();
					this.listener.arrange(this, this.floatItems,
							this.children, this.container, this.container.origin,
							this.container.overlay);
				} else {
					this.listener.arrange(this, this.floatItems,
							this.children, this.container, this.container.origin,
							null);
				}
			}
			if (!laidOut) {
				updateFloats(false);
			}
		}
	}

	public String getEventTarget() {
		return this.name;
	}

	public boolean isLaidOut() {
		return this.laidOut;
	}

	public void reset() {
		floatItems.clear();
		int childCount = this.children.size();
		for (int i = 0; i < childCount; ++i) {
			((LayoutElement) this.children.get(i)).detach();
		}
		this.children.clear();
		this.name = null;
		this.container = null;
	}
}
