/*
 * Holds two LayoutElement references and an int count, with no behaviour of its own.
 */
package unnamed;

public class RangePair {
	LayoutElement first, second;
	int count;
}
