/*
 * A single-method callback, so any class can receive the picked option id.
 */
package unnamed;

/**
 * Receives the option picked in a GridPickerDialog. True when the option was handled.
 */
public interface BrowserCommandTarget {
	boolean onOptionSelected(int id);
}
