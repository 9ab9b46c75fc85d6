/*
 * Callback for an action: its source tag, integer type and data.
 */
package unnamed;

public abstract interface ActionCallback
{
  public abstract void onAction(WmlPageParser tag, int type, Object actionData);
}
