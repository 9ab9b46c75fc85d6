/*
 * Turns update notices into a dialog screen. It maps the message code to a dialog subtype and
 * launches DialogActivity with the notice text and update URL. It then tells the application's
 * profile listener, if one is set, that an update was notified. ProfileListener.onUpdateReceived
 * sends codes 2 to 6 here, and this handler maps them back to subtypes 1 to 5.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.pellanex.xbrowser.DialogActivity;
import com.pellanex.xbrowser.GoApplication;

public class AppMessageHandler extends Handler {
	final GoApplication app;
	public AppMessageHandler(GoApplication a) {
		this.app = a;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Any code outside 2 to 6 keeps subtype 3, so it is also held back until the profile is
		// loaded.
		int type = 3;
		switch(msg.what) {
		case 2:
			type = 1;
			break;
		case 3:
			type = 2;
			break;
		case 4:
			type = 3;
			break;
		case 5:
			type = 4;
			break;
		case 6:
			type = 5;
			break;
		default:
			break;
		
		}
		
		// subtype 3 is only shown once the profile has been loaded
		if ((type != 3) || GoApplication.isProfileLoaded(app)) {
			// msg.obj must be a String[] with at least two entries: the notice text first, then
			// the update URL.
			String[] strings = (String[])msg.obj;
			Intent intent = new Intent();
			intent.setClass(app, DialogActivity.class);
			// The application context starts this activity, not an activity context, so a new task
			// is required.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("type", 1);
			intent.putExtra("subtype", type);
			intent.putExtra("msg", strings[0]);
			intent.putExtra("updateUrl", strings[1]);
			intent.putExtra("forceshow", GoApplication.isProfileLoaded(app));
			
			
			app.startActivity(intent);
		}
		if(GoApplication.getProfileListener(app) != null)
			GoApplication.getProfileListener(app).onUpdateNotified();
	}
}
