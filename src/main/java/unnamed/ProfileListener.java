/*
 * Reacts to profile parser results for the application. A successful load turns on the statistics
 * flags and stores a profile id the first time one is seen. Update notices are formatted and
 * posted to the application handler as codes 2 to 6. Errors replay the load when a profile id is
 * set, then report the failure to the profile listener.
 */
package unnamed;

import android.os.Message;

import com.pellanex.xbrowser.GoApplication;
import com.pellanex.xbrowser.gowidgetutils.XProfileParser;
import com.pellanex.xbrowser.gowidgetutils.XProfileParser$IListener;
import com.alnora.gobrowser.webpage.UserInfo;

public class ProfileListener implements XProfileParser$IListener {

	final GoApplication app;
	public ProfileListener(GoApplication a) {
		this.app = a;
	}
	
	@Override
	public void onProfileLoaded(XProfileParser parser) {
		// On a failed load only the host is replaced; no flags change and the listener is not
		// called.
		if (!parser.success) {
			UserInfo.zyHost = "profile.browser.example";
		} else {
			UserInfo.pvStatistics.tjp = 1;
			UserInfo.pvStatistics.tja = 1;
			UserInfo.pvStatistics.tjw = 1;
			// A negative id means none is stored yet. The parser's code is saved only when it is
			// positive, so a zero result is asked for again on the next load.
			if (UpdateSettings.profileId < 0) {
				UpdateSettings.profileId = XProfileParser.getErrorCode();
				if (UpdateSettings.profileId > 0) {
					UserInfo.shortcutVisible2 = true;
					UpdateSettings.save();
				}
			} else {
				UserInfo.shortcutVisible2 = true;
			}
			// A check that finds no update also ends the waiting of the caller that asked for it.
			if (GoApplication.getProfileListener(app) != null)
				GoApplication.getProfileListener(app).onUpdateNotified();
		}
	}

	@Override
	public void onUpdateReceived(XProfileParser parser, int type, String title,
			String msg) {
		// Each "///" in the text becomes a newline followed by two spaces.
		if (msg != null && msg.length() > 0)
			msg = msg.replaceAll("///", "\n  ");
		if (title != null && title.length() > 0)
			title = title.replaceAll("///", "\n  ");
	
		// Title and message are joined by a newline. With an empty message only the title remains,
		// and a null title gives the text "null".
		String newMsg = title + ((msg == null || msg.length() == 0) ? "" : "\n"+msg);
		Message message = Message.obtain();
		message.obj = new String[]{newMsg, parser.update.url};
		// Parser types 1 to 5 become codes 2 to 6, which AppMessageHandler maps back to subtypes 1
		// to 5. Any other type leaves what at 0, which AppMessageHandler treats as subtype 3.
		switch(type) {
		case 1:
			message.what = 2;
		    break;
		case 2:
			message.what = 3;
		    break;
		case 3:
			message.what = 4;
		    break;
		case 4:
			message.what = 5;
		    break;
		case 5:
			message.what = 6;
		    break;
		default:
			break;
		}
		GoApplication.getHandler(app).sendMessage(message);	
		
	}
	
	@Override
	public void onError(XProfileParser parser, String msg) {
		// Replays the load with the application's parser rather than the parser passed in.
		if (UpdateSettings.profileId != -1)
			onProfileLoaded(GoApplication.getProfileParser(app));
			
		if(GoApplication.getProfileListener(app) != null)
			GoApplication.getProfileListener(app).onProfileFailed(msg);
	}

}
