/*
 * Declares callbacks to reset, report activity and set a mode and a level.
 */
package unnamed;

public interface ScrollCallback {
	void reset();

	boolean isActive();

	void setMode3(int mode);

	void setLevel(int level);
}
