/*
 * Describes an item by title, url and kind, plus a start position and a state.
 */
package unnamed;

public class ItemInfo {
  int kind;
  public String title;
  public String url;
  public int startX, startY;
  public int state;
  public ItemInfo(String t, String u, int k) {
    title = t;
    url = u;
    kind = k;
  }
}
