/*
 * Declares callbacks for a new width and height and for a refresh.
 */
package unnamed;

public interface SizeChangeListener {
	void onResize(int width, int height);

	void onRefresh();
}
