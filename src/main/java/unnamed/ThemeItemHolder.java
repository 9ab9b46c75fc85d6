/*
 * Holds the preview, name and summary views of one theme row and the ThemeSelectorActivity passed
 * in.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.xbrowser.ThemeSelectorActivity;

public class ThemeItemHolder {
  ImageView preview;
  TextView name;
  TextView summary;
  final ThemeSelectorActivity activity;
  ThemeItemHolder(ThemeSelectorActivity t) {
    activity = t;
  }
}
