/*
 * Mutable holder filled by the parser: addParam appends fields to a stack in call order, and
 * selected may point at one of them.
 */
package unnamed;

/**
 * One form of a page: its action url and method, its fields (TaggedItem: hidden flag, name, value
 * or control, event target, event type) and the field last selected. The url is resolved against
 * the page's base later, by PageController.setPendingRequest.
 */
public class PageDocument
{
    public String url;
    public String method;
    /** WML sendreferer / the proxy's attribute 127: the submit sends the referer. */
    public boolean encoded;
    public ObjectStack params = new ObjectStack();
    public TaggedItem selected;

    public PageDocument(String url, String method, String baseUrl)
    {
        this.url = url;
        this.method = method;
    }

    public void addParam(boolean hidden, String name, Object value, String eventTarget, int eventType)
    {
        // Each call pushes a new TaggedItem, so a repeated name yields two fields, both kept in
        // call order.
        params.push(new TaggedItem(hidden, name, value, eventTarget, eventType));
    }
}
