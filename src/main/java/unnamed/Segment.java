/*
 * Plain data record tied to an ImageFetcher, with start, end, length, position and a byte array.
 */
package unnamed;

class Segment {
	final ImageFetcher owner;
	Segment(ImageFetcher owner){
		this.owner = owner;
	}
	int start;
	int end;
	int length;
	byte[] data;
	int position;
}
