package unnamed;

/**
 * Receives the zoom overlay's repeated presses: 1 zooms in, 2 zooms out.
 */
public interface ViewListener {
	void onZoomAction(int direction);
}
