/*
 * A named list of TabItems kept in an ObjectStack in the order they were added. It can find the
 * selected item and deselect every item but one.
 */
package unnamed;

public class TabList {

	private String name;
	private ObjectStack items;
	
	public TabList(String name) {
		this.name = name;
		this.items = new ObjectStack();
	}

	/**
	 * Returns the first selected item. With none selected it returns the last item, and it returns
	 * null only when the list is empty.
	 */
	public TabItem getSelectedItem() {
		TabItem t = null;
		for (int i = 0; i < items.getSize(); i++) {
			t= (TabItem)items.get(i);
			if (t.selected)
				return t;
		}
		return t;
	}
	
	public TabItem getItem(int i) {
		return (TabItem)items.get(i);
	}
	
	/**
	 * Items are compared by identity, and tabItem itself keeps whatever selection state it has.
	 */
	public void clearSelectionExcept(TabItem tabItem) {
		if (items == null || items.getSize() <= 0)
			return;
		int size = items.getSize(); 
		for (int i = 0; i < size; i++) {
			TabItem t = (TabItem)items.get(i);
			if (t != tabItem)
				t.setSelected(false);
		}
	}
	
	public String getName() {
		return this.name;
	}

	public void addItem(TabItem ti) {
		items.push(ti);
	}
}
