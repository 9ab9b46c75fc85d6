/*
 * Shared pool of four BaseHolder objects, each created up front with a reference back to the pool.
 */
package unnamed;

public class HolderPool {
	/**
	 * A single static pool is created when the class loads.
	 */
	public static HolderPool instance = new HolderPool();
	private final int MAX_HOLDER_COUNT = 4;
	private BaseHolder[] slots = new BaseHolder[MAX_HOLDER_COUNT];
	
	public HolderPool() {
		for (int i = 0; i < MAX_HOLDER_COUNT; i++) {
			slots[i] = new BaseHolder(this);
		}
	}
}
