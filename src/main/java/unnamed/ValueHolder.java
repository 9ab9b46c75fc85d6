/*
 * Mutable pair of a title and url, both null until set.
 */
package unnamed;

public class ValueHolder
{
  public String title = null;
  public String url = null;
  
  public void setTitle(String title) { this.title = title; }
  
  public void setUrl(String url) { this.url = url; }
}
