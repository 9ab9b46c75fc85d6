/*
 * Layout element that can report whether the point x, y falls on it.
 */
package unnamed;

public abstract class HitTestElement extends LayoutElement {

	public abstract boolean hitTest(int x, int y);

}
