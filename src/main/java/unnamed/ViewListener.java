/*
 * Delivers page-button presses to a listener as a direction code.
 */
package unnamed;

/**
 * Receives the repeated presses of TouchController's two page buttons: 1 pages on, 2 pages back.
 */
public interface ViewListener {
	void onZoomAction(int direction);
}
