/*
 * Four int bounds and four StatCounter objects tied to a ViewHost; reset zeroes the bounds and
 * resets each counter.
 */
package unnamed;

/**
 * 保存四个数值和四个计数器，可整体重置
 */
class SlotPool {
	final ViewHost owner;

	public int minX, minY, maxX, maxY;
	public StatCounter brushes[];

	public SlotPool(ViewHost context) {
		owner = context;
		minX = minY = maxX = maxY = 0;
		brushes = new StatCounter[4];
		for (int n = 0; n < brushes.length; n++) {
			brushes[n] = new StatCounter(context);
		}

		// The constructor ends with reset, so the new counters also start in their reset state.
		reset();
	}

	public void reset() {
		minX = 0;
		maxX = 0;
		minY = 0;
		maxY = 0;

		for (int n = 0; n < brushes.length; n++) {
			brushes[n].reset();
		}
	}
}
