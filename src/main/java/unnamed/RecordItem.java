/*
 * Holds a title, url and favicon string along with the PageLoader2 given at construction.
 */
package unnamed;

class RecordItem {
  final PageLoader2 owner;

  public RecordItem(PageLoader2 list, String t, String u, String f) {
    owner = list;
    title = t;
    url = u;
    favicon = f;
  }

  public String title;
  public String url;
  public String favicon;
}
