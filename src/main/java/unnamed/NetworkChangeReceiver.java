/*
 * Stateless broadcast receiver: every intent it receives, whatever its action, triggers the same
 * static update with the receiving context.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by HttpFetcher.registerNetworkReceiver: recomputes the proxy and network state on
 * every connectivity change.
 */
public class NetworkChangeReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		HttpFetcher.updateProxySettings(context);
	}
}
