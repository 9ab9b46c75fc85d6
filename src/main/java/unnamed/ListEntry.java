/*
 * Holds one list row for a PageLoader2: its label, its position and an ImageElement payload.
 */
package unnamed;

class ListEntry {
    final PageLoader2 owner;

    public String label;
    public int position;
    public ImageElement payload;

    public ListEntry(PageLoader2 owner, int pos, String text, ImageElement image) {
        this.owner = owner;
        label = text;
        position = pos;
        payload = image;
    }

}
