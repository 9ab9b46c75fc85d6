/*
 * Callback for a chosen city and region, with two integer positions.
 */
package unnamed;

public interface CitySelectionListener {
  public void onCitySelected(String city, String region, int line, int col);
}
