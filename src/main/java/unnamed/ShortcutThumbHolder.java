package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.xbrowser.gowidget.WidgetShortcutThumb;

public class ShortcutThumbHolder {
  public View view;
  public ImageView icon;
  public TextView title;

  final WidgetShortcutThumb thumb;
  private ShortcutThumbHolder(WidgetShortcutThumb wt) {
    thumb = wt;
  }

  /**
   * The access argument is ignored; it only distinguishes this public constructor from the private
   * one.
   */
  public ShortcutThumbHolder(WidgetShortcutThumb wt, ShortcutThumbAccess access) {
    this(wt);
  }
}
