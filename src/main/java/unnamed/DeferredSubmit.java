/*
 * Stores every argument of a loadForward call in final fields, so the call can be posted and
 * replayed unchanged later. The values are the ones passed at construction, with no checks.
 */
package unnamed;

/**
 * Runnable that sends a script-event request later: it calls loadForward on the host with its
 * arguments.
 */
class DeferredSubmit implements Runnable
{
    final PageController2 host;
    final String url;
    final String charset;
    final String method;
    final String params;
    final boolean keepEntry;
    final boolean addEntry;
    final boolean customAgent;

    DeferredSubmit(final PageController2 host, final String url, final String charset, final String method, final String params, final boolean keepEntry, final boolean addEntry, final boolean customAgent)
    {
        this.host = host;
        this.url = url;
        this.charset = charset;
        this.method = method;
        this.params = params;
        this.keepEntry = keepEntry;
        this.addEntry = addEntry;
        this.customAgent = customAgent;
    }

    @Override
    public void run()
    {
        // Runs on whichever thread executes the Runnable, and the arguments keep the constructor's
        // order.
        this.host.loadForward(this.url, this.charset, this.method, this.params, this.keepEntry, this.addEntry, this.customAgent);
    }
}
