/*
 * Holds the formatting state for one element of a page parser. A new context copies its style,
 * link and position fields from the context on top of the owner's stack, or starts from defaults
 * when that stack is empty. It must therefore be built before it is pushed, so that a nested
 * element inherits whatever its enclosing element had.
 */
package unnamed;

class ParseContext {
    int underline;
    int bold;
    int sizeLevel;
    int listLevel;
    int color;
    String href;
    boolean inLink;
    int fontIndex;
    int italic;
    int align;
    int lastMatch;
    int lastDepth;
    int startOffset;
    String tagName;
    private int depth;
    int startLine;
    int startColumn;

    ParseContext(WmlPageParser owner, int line, int col) {
        this.parser = owner;
        this.lastMatch = -1;
        this.lastDepth = -1;
        this.startOffset = -1;
        this.tagName = null;

        this.startLine = line;
        this.startColumn = col;

        this.depth = 0;
        // inherit the state of the enclosing context
        if (!owner.stack.empty()) {
            // The constructor peeks rather than pops, so the enclosing context stays on the stack.
            ParseContext context = (ParseContext) owner.stack.peek();
            this.bold = context.bold;
            this.italic = context.italic;
            this.align = context.align;
            this.color = context.color;
            this.fontIndex = context.fontIndex;
            this.sizeLevel = context.sizeLevel;
            this.underline = context.underline;
            this.listLevel = context.listLevel;
            this.href = context.href;
            this.startOffset = context.startOffset;
            this.tagName = context.tagName;
            // A negative lastDepth on the parent is not copied, so the -1 set above stays in
            // place.
            if (context.lastDepth >= 0) {
                this.lastDepth = context.lastDepth;
            }
        }
        else {
            this.depth = 0;
            this.align = 0;
            // With no enclosing context, the font index starts from the base text size in
            // TextStyle rather than from zero.
            this.fontIndex = TextStyle.baseTextSize;
            this.color = 0;
            this.sizeLevel = 0;
            this.underline = 0;
            this.bold = 0;
            this.italic = 0;
            this.listLevel = 0;
            this.lastDepth = -1;
            this.href = null;
        }

        // lastMatch and inLink are reset after both branches, so they are never inherited from the
        // parent.
        this.lastMatch = -1;
        this.inLink = false;
    }

    final WmlPageParser parser;
}
