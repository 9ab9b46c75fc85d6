/*
 * Pairs an icon view with a label view for one row.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

public class ImageTextHolder {
  ImageView icon;
  TextView label;
}
