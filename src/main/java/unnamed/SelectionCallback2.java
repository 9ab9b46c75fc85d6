/*
 * Lets a MenuView hand chosen actions and popup show and hide events to its owner, and ask it
 * which items to disable.
 */
package unnamed;

/**
 * Owner of a MenuView. setMode gets the action ids that MenuView.performAction leaves; getItems
 * gives the popup positions to show disabled, then onShow runs; onHide runs when the popup closes.
 */
public interface SelectionCallback2 {
	void setMode(int action);
	int[] getItems();
	void onShow();
	void onHide();
}
