package unnamed;

/**
 * 帶有標題和一個ID的物件
 */
public class TaggedItem {
	private String title = null;
	private int id = -1;
	public boolean flagged;
	public String url;
	public Object payload;

	/**
	 * Stores all five arguments as given; label becomes title and number becomes id.
	 */
	public TaggedItem(boolean flag, String data, Object extra, String label, int number) {
		flagged = flag;
		url = data;
		payload = extra;
		id = number;
		title = label;
	}
	/**
	 * 獲取標題
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * The proxy event type of the field, -1 for none.
	 */
	public int getEventType() {
		return id;
	}

	/**
	 * The field name.
	 */
	public String getName() {
		return url;
	}

}
