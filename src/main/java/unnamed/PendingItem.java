package unnamed;

/**
 * Pairs a PageLoader2 with the onTop flag given at construction.
 */
class PendingItem {
	final PageLoader2 entry;
	public boolean flag;

	public PendingItem(PageLoader2 entry, boolean onTop) {
		this.entry = entry;
		this.flag = onTop;
	}
}
