package unnamed;

/**
 * The UrlSource side of the focusable page controls: links, buttons, drop-downs, checkboxes and
 * radio buttons.
 */
public interface ItemCallback extends UrlSource {
}
