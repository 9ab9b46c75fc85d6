package unnamed;

public abstract interface OnItemEventListener {
	abstract public void onItemEvent(DownloadEntry entry, int type, Object param);
}
