/*
 * Handles a click in the font choice dialog of a preferences screen. The entry equal to
 * owner.selected does not pick a font. Instead it builds a store page address from the screen
 * width, profile id and user agent, hands it to the browser manager and starts the browser
 * activity. Entry 0 returns to the default font, and each later entry picks a file from the font
 * directory. Both apply the font through TextStyle and save it under setting_browser_font only
 * when it differs from the current one.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.pellanex.xbrowser.BrowserManager;
import com.pellanex.xbrowser.GoBrowser;
import com.alnora.gobrowser.webpage.UserInfo;

import java.io.File;

class FontChoiceListener implements DialogInterface.OnClickListener {

    final ItemsArrayPreferenceListener owner;
    FontChoiceListener(ItemsArrayPreferenceListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // This check runs before the switch, so the entry at index selected always opens the store
        // page and never chooses a font.
        if (whichButton == owner.selected) {
            String format = "http://store.vendor.example/index.php?wapid=1&fid=3&bn=%s&uid=%s&s=%s&uad=";
            // The three %s slots take the width, the profile id and the user agent in that order,
            // and uad is left empty.
            String url = String.format(format, UpdateSettings.screenWidth,
                                       UpdateSettings.profileId, UpdateSettings.userAgent);
            BrowserManager.getInstance().onStateChanged(url, false, true, 3, false);
            Intent intent = new Intent();
            intent.setClass(owner.preferences, GoBrowser.class);
            intent.putExtra("viewmode", 2);
            owner.preferences.startActivity(intent);
            return;
        }

        switch (whichButton) {
            case 0: // default font
                // This only acts when a custom font is set. An empty path means the default font,
                // so choosing the default again writes nothing.
                if (UserInfo.fontName != null && UserInfo.fontName.length() != 0) {
                    TextStyle.setFontPath("");
                    UserInfo.saveSetting(owner.preferences,
                                         "setting_browser_font",
                                         "",
                                         true);
                }
                break;

            default: // font files from the font directory
                // Entries are shifted by one because entry 0 is the default font; for example,
                // whichButton 3 reads values[2].
                File file = new File(UserInfo.fontDir, owner.values[whichButton - 1]);

                // Absolute paths are compared, so reselecting the font already in use changes
                // nothing.
                if (!UserInfo.fontName.equals(file.getAbsolutePath())) {
                    TextStyle.setFontPath(file.getAbsolutePath());
                    UserInfo.saveSetting(owner.preferences,
                                         "setting_browser_font",
                                         file.getAbsolutePath(),
                                         true);
                }
                break;
        }
    }
    
}
