package unnamed;

/**
 * A named piece of text with the FontPreference used for it.
 */
class StyleRun {

	final PageLoader2 owner;
	public String name;
	public FontPreference style;
	public String text;

	public StyleRun(PageLoader2 owner, String name, FontPreference style, String text) {
		this.owner = owner;
		this.name = name;
		this.style = style;
		this.text = text;
	}

}
