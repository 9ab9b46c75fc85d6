/*
 * One-method interface; PageRequest.release calls cancel before destroying its controller.
 */
package unnamed;

/**
 * A load a PageRequest may hold; release() cancels it.
 */
public interface Loader
{
	void cancel();
}
