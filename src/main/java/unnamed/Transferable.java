package unnamed;

/**
 * Marks a task that HttpFetcher.setResponseListener may keep.
 */
public interface Transferable
{
}
