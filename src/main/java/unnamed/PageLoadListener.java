/*
 * Callback for a PageLoader: delivers loaded data with a status, or a text message.
 */
package unnamed;

import java.io.DataInputStream;

public abstract interface PageLoadListener
{
  public abstract void onLoadData(PageLoader loader, DataInputStream stream, int status);

  public abstract void onLoadMessage(PageLoader loader, String message);
}
