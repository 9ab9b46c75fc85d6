/*
 * Wraps a string; isEmpty is true for null or zero length.
 */
package unnamed;

public class TextValue {
  public TextValue(String v) {
    text = v;
  }

  public boolean isEmpty() {
    return (text == null || text.length() == 0);
  }

  public String text;
}
