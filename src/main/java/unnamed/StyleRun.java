package unnamed;

/**
 * A named piece of text with the TextStyle used for it.
 */
class StyleRun {

	final PageLoader2 owner;
	public String name;
	public TextStyle style;
	public String text;

	public StyleRun(PageLoader2 owner, String name, TextStyle style, String text) {
		this.owner = owner;
		this.name = name;
		this.style = style;
		this.text = text;
	}

}
