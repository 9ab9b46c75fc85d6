/*
 * Base type that keeps the HolderPool given to its constructor in controller.
 */
package unnamed;

public class BaseHolder {
	final HolderPool controller;
	protected BaseHolder(HolderPool controller) {
		this.controller = controller;
	}
}
