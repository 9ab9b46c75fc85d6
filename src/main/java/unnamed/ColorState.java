/*
 * Three int components tied to a ViewHost; both the constructor and reset set all three to zero.
 */
package unnamed;

/**
 * 三個可一併歸零的數值
 */
class ColorState {
	final ViewHost owner;
	public int red;
	public int green;
	public int blue;

	public ColorState(ViewHost context) {
		owner = context;
		red = green = blue = 0;
	}

	public void reset() {

		red = 0;
		green = 0;
		blue = 0;
	}
}
