/*
 * Click handler that opens the weather entry through UserInfo.openEntry with the host layout's
 * context; the clicked view itself is ignored.
 */
package unnamed;

import android.view.View;

import com.pellanex.xbrowser.gowidget.WidgetWeatherLayout;
import com.alnora.gobrowser.webpage.UserInfo;

public class WeatherLayoutClickListener implements View.OnClickListener
{
  public WeatherLayoutClickListener(WidgetWeatherLayout host) { this.layout = host; }
  
  public void onClick(View v)
  {
    UserInfo.openEntry(this.layout.getContext(), "weather", false, false, null, 1);
  }
  
  final WidgetWeatherLayout layout;
}
