/*
 * Holds the icon, title and subtitle views of one suggestion row, a foreground color span, and the
 * SuggestionEditText passed in.
 */
package unnamed;

import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.xbrowser.ui.SuggestionEditText;

public class SuggestionItemHolder {
  final SuggestionEditText editText;
  ImageView icon;
  TextView title;
  TextView subtitle;
  ForegroundColorSpan highlight;
  SuggestionItemHolder(SuggestionEditText edit) {
    editText = edit;
  }
}
