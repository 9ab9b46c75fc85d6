/*
 * Four public counters for a ViewHost that all start at zero. reset sets all four back to zero
 * together.
 */
package unnamed;

class StatCounter {

	final ViewHost owner;
	public StatCounter(ViewHost host){
		this.owner = host;
		hits = 0;
		misses = 0;
		failures = 0;
		skipped = 0;
	}
	public int hits;
	public int misses;
	public int failures;
	public int skipped;
	
	public void reset(){
		hits = 0;
		misses = 0;
		failures = 0;
		skipped = 0;
	}
}
