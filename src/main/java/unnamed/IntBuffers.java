/*
 * Holds four widths, four heights, four 64-int tables and an offset. The constructor calls reset,
 * so a new object and a reset object start in the same state.
 */
package unnamed;

class IntBuffers {
	final ViewHost owner;
	public int[] widths;
	public int[] heights;
	public int[][] tables;
	public int offset;

	public IntBuffers(ViewHost owner) {
		this.owner = owner;
		widths = new int[4];
		heights = new int[4];
		tables = new int[4][64];
		reset();
	}

	public void reset() {
		offset = 0;
		ViewHost.clearArray(widths);
		ViewHost.clearArray(heights);
		for (int i = 0; i < tables.length; ++i) {
			ViewHost.clearArray(tables[i]);
		}
	}
}
