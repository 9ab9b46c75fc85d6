/*
 * Handles the choice made in a theme background dialog of a preferences screen. Item 0 clears the
 * saved background file, applies the default background and resets the summary. Item 1 opens an
 * image picker with request code 2. Item 2 starts the camera with request code 3, writing to a new
 * file whose path is saved first. Item 3 loads a theme store page and opens the browser activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pellanex.xbrowser.BaseActivity;
import com.pellanex.xbrowser.BrowserManager;
import com.pellanex.xbrowser.GoBrowser;
import com.pellanex.xbrowser.GoPreferences;
import com.alnora.gobrowser.webpage.Display;
import com.alnora.gobrowser.webpage.UserInfo;
import com.pellanex.xbrowser.R;

import java.io.File;

class ThemeDialogClickListener implements DialogInterface.OnClickListener {
    final ItemsDialogPreferenceListener owner;

    ThemeDialogClickListener(ItemsDialogPreferenceListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        switch (which) {
            case 0:
                // The setting is cleared to an empty string before the default background is
                // applied.
                UserInfo.saveSetting(owner.preferences, "setting_theme_file_bg", "", true);
                BaseActivity.applyThemeBackground(owner.preferences.getApplicationContext(),
                        "default", 2);
                owner.preferences.findPreference("setting_theme_file_bg").setSummary(R.string.background_file_default);
                break;
            case 1:
                intent.setAction("android.intent.action.PICK");
                intent.setType("image/*");
                owner.preferences.startActivityForResult(intent, 2);
                break;
            case 2:
                // The camera directory is created if it is missing, so that the capture file can
                // be placed in it.
                File cameraDirFile = new File(UserInfo.cameraDir);
                if (!cameraDirFile.exists()) {
                    cameraDirFile.mkdirs();
                }

                intent.setAction("android.media.action.IMAGE_CAPTURE");
                File cameraFile = new File(UserInfo.cameraDir, "gobrowserBg.jpg");
                // Picks the first unused name. Example: if the base name and (1) both exist, (2)
                // is used.
                int num = 1;
                while (cameraFile.exists()) {
                    cameraFile = new File(UserInfo.cameraDir, "gobrowserBg(" + num++ + ").jpg");
                }

                // The chosen path is saved before the camera starts; the same file is passed as
                // the output target below.
                GoPreferences.setBackgroundFileName(
                        owner.preferences, cameraFile.getAbsolutePath());

                Uri uri = Uri.fromFile(cameraFile);

                // The output extra tells the capturing app where to write the full image.
                intent.putExtra("output", uri);
                owner.preferences.startActivityForResult(intent, 3);
                break;
            case 3:
                // Screen sizes, profile id and user agent are filled into the store address as
                // query values, in the order given.
                String url = String.format(
                        "http://store.example/index.php?wapid=1&fid=7&bn=%s&uid=%s&s=%s&w=%s&h=%s&uad=",
                        UpdateSettings.screenWidth, UpdateSettings.profileId,
                        UpdateSettings.userAgent, Display.screenWidth, Display.screenHeight);

                // The browser state is updated with the address first, and then the browser
                // activity is started in view mode 2.
                BrowserManager.getInstance().onStateChanged(url, false, true, 3, false);
                intent = new Intent();
                intent.setClass(owner.preferences, GoBrowser.class);
                intent.putExtra("viewmode", 2);
                owner.preferences.startActivity(intent);
        }
    }
}
