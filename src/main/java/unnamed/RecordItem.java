package unnamed;

class RecordItem {
  final RecordList owner;

  /**
   * Arguments come as owner list, title, url, favicon.
   */
  public RecordItem(RecordList list, String t, String u, String f) {
    owner = list;
    title = t;
    url = u;
    favicon = f;
  }

  public String title;
  public String url;
  public String favicon;
}
