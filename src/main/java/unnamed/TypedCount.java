package unnamed;

/**
 * A struct-like class holding a byte type tag and an integer count.
 */
class TypedCount {

    final WmlPageParser owner;

    /** A byte type/tag value. */
    byte kind;

    /** An integer count. */
    int count;

    /**
     * The owning parser is fixed, while kind and count stay mutable.
     */
    TypedCount(WmlPageParser owner, byte kind, int count) {
        this.owner = owner;
        this.kind = kind;
        this.count = count;
    }
}
