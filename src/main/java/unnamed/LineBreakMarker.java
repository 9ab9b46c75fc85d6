/*
 * Plain holder of the owning loader and a lineBreak flag, both set in the constructor; lineBreak
 * stays writable.
 */
package unnamed;

/**
 * Stands for a <br> inside a link or a do block: the next run of the link starts a new line.
 */
class LineBreakMarker {
    final PageLoader2 owner;

    public boolean lineBreak;

    public LineBreakMarker(PageLoader2 owner, boolean lineBreak) {
        this.owner = owner;
        this.lineBreak = lineBreak;
    }

}
