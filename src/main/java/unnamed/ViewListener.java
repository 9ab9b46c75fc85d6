package unnamed;

/**
 * Receives the repeated presses of TouchController's two page buttons: 1 pages back, 2 pages on.
 */
public interface ViewListener {
	void onZoomAction(int direction);
}
