package unnamed;

import com.pellanex.xbrowser.ui.SuggestionEditText;

public class SuggestionSelection {
  public int start, end;
  final SuggestionEditText editText;

  private SuggestionSelection(SuggestionEditText edit) {
    editText = edit;
  }

  /**
   * The access argument is unused; it only distinguishes this constructor from the private one.
   */
  public SuggestionSelection(SuggestionEditText edit, SuggestionEditAccess access) {
    this(edit);
  }

}
