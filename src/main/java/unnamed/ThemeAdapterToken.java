package unnamed;

/**
 * Marker that selects ThemeListAdapter's theme-list constructor; callers pass null.
 */
public class ThemeAdapterToken {
}
