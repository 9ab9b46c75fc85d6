/*
 * Holds a name and a byte type together with the WmlPageParser that owns them.
 */
package unnamed;

class RequestInfo {

	final WmlPageParser owner;
	byte type;
	String name;

	RequestInfo(WmlPageParser owner, byte type, String name) {
		this.owner = owner;
		this.type = type;
		this.name = name;
	}
}
