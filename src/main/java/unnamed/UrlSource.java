package unnamed;

/***
 * Interface for page elements that carry a link
 */
public abstract interface UrlSource
{

  /**
   * A request id of 0 or more together with a non-null file makes callers pass the element itself
   * instead of its URL.
   */
  public abstract int getRequestId();

  public abstract String getFile();

  public abstract String getUrl();

  public abstract boolean isValid();

  public abstract void setPrefetch(boolean preloadEnabled);
}
