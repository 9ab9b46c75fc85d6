/*
 * Plain state holder with a shared static instance slot, tag and id counter, plus per-object
 * sizes, flags, a text source and a grid that starts null.
 */
package unnamed;

class ConnectionState {
	static ConnectionState instance = null;
	static String tag = "";
	static int nextId;
	int rows;
	int cols;
	int flags;
	TextSegment source;
	int[][] grid = (int[][])null;
}
