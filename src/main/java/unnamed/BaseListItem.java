package unnamed;

/**
 * Base of the page elements that carry a link or source: text runs, text inputs and images.
 */
public abstract class BaseListItem extends HitTestElement implements UrlSource {
}
