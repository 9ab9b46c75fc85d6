/*
 * Long-click handler that creates an ItemPickerDialog on first use and stores it on the host
 * layout with a WeatherCitySelector as its host. It then shows the dialog's item menu with no
 * child-click listener. Returning true consumes the long click.
 */
package unnamed;

import android.view.View;
import android.widget.ExpandableListView;

import com.pellanex.xbrowser.gowidget.WidgetWeatherLayout;

public class WeatherLayoutLongClickListener implements View.OnLongClickListener
{
  public WeatherLayoutLongClickListener(WidgetWeatherLayout host) { this.layout = host; }
  
  public boolean onLongClick(View v)
  {
    if (WidgetWeatherLayout.getStyleHolder(this.layout) == null) {
    	WidgetWeatherLayout.setStyleHolder(this.layout, new ItemPickerDialog(this.layout.getContext()));
    	
    	WidgetWeatherLayout.getStyleHolder(this.layout).setHost(new WeatherCitySelector(this));
    }
    
    WidgetWeatherLayout.getStyleHolder(this.layout).showItemMenu((ExpandableListView.OnChildClickListener) null);
    
    return true;
  }
  
  final WidgetWeatherLayout layout;
}
