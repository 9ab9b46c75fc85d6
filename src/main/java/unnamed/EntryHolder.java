/*
 * Keeps only its owning PageDocument; the tag and title arguments are not stored.
 */
package unnamed;

class EntryHolder {

    final PageDocument owner;

    public EntryHolder(PageDocument owner, String tag, String title) {
        super();
        this.owner = owner;
    }
}
