/*
 * A start and end pair kept with the SuggestionEditText it refers to.
 */
package unnamed;

import com.pellanex.xbrowser.ui.SuggestionEditText;

public class SuggestionSelection {
  public int start, end;
  final SuggestionEditText editText;

  public SuggestionSelection(SuggestionEditText edit) {
    editText = edit;
  }


}
