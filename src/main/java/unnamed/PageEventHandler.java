/*
 * Callback receiving the loader, an int event type and an untyped parameter.
 */
package unnamed;

public abstract interface PageEventHandler {
	abstract public void onPageEvent(PageLoader2 loader, int type, Object param);
}
