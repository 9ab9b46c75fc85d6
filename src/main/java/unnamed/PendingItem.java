package unnamed;

/**
 * Pairs a DownloadEntry with the onTop flag given at construction.
 */
class PendingItem {
	final DownloadEntry entry;
	public boolean flag;

	public PendingItem(DownloadEntry entry, boolean onTop) {
		this.entry = entry;
		this.flag = onTop;
	}
}
