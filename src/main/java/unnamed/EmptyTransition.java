/*
 * Carries no state: the constructor ignores the page and both coordinates.
 */
package unnamed;

/**
 * The transition PageController.createTouchHandler hands out: it does nothing, and the parser
 * drops it.
 */
public class EmptyTransition {
	public EmptyTransition(PageController page, int x, int y) {
	}
}
