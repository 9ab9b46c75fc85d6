/*
 * Callback that switches a view's selection mode and its loading state on or off.
 */
package unnamed;

public interface EditStateListener {
	void setSelectionMode(boolean on) ;
	void setLoading(boolean loading);
}
