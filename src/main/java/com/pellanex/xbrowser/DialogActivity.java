/*
 * Shows a dialog chosen by the intent's int extra "type": 1 runs the update-check flow and 2 asks
 * the user to confirm installing the app named in "name". Any other type shows nothing. The update
 * flow keeps updateUrl for later use. startDownload shows a blocking progress dialog and runs
 * DownloadTask2 on a new thread. finishDownload closes that dialog and optionally shows a toast.
 * Static accessors expose the handler, the update URL and the download start to the listener and
 * task classes constructed with this activity.
 */
package com.pellanex.xbrowser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.pellanex.xbrowser.ui.DialogHelper;
import com.alnora.gobrowser.webpage.UserInfo;

import unnamed.DialogMessageHandler;
import unnamed.DismissListener;
import unnamed.DownloadTask2;
import unnamed.InstallConfirmListener;
import unnamed.RetryConfirmListener;

public class DialogActivity extends Activity {

    private ProgressDialog pd;

    private String updateUrl;

    /**
     * Bound to this activity at construction, so messages it gets are handled on the main thread
     * that created the activity.
     */
    private Handler handler = new DialogMessageHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    // 1-checkUpdate, 2-pmInstall
    private void handleIntent() {
        Intent intent = getIntent();
        int type = intent.getIntExtra("type", 0);
        switch (type) {
            case 1:
                showUpdateDialog();
                break;
            case 2:
                String name = intent.getStringExtra("name");
                DialogHelper.showConfirmDialog(this,
                        getString(R.string.warning), 
                        getString(R.string.extreme_warning_install_app, name),
                        android.R.string.ok, 
                        new InstallConfirmListener(this));
                break;
            default:
                break;
        }
    }

    private void showUpdateDialog() {
        Intent intent = getIntent();
        updateUrl = intent.getStringExtra("updateUrl");
        // A missing subtype defaults to 3, the no-update notice.
        int subType = intent.getIntExtra("subtype", 3);
        String msg = intent.getStringExtra("msg");
        boolean forceShow = intent.getBooleanExtra("forceshow", false);
        switch (subType) {
            case 1:
            case 2:
                // When update hints are turned off, the dialog is skipped unless forceshow is set;
                // finishing here means no empty activity stays open.
                if (UserInfo.noUpdateHint && !forceShow) {
                    this.finish();
                    return;
                }
                DialogHelper.showCheckboxDialog(this,
                        getString(R.string.check_update),
                        msg, R.string.update, R.string.cancel,
                        new RetryConfirmListener(this), true);
                break;
            case 3:
                // Subtype 3 swaps the intent's message for the built-in no-update text, then
                // shares the notice dialog with subtypes 4 and 5.
                msg = getResources().getString(R.string.no_update_hint);
                // falls through to case 4 and 5
            case 4:
            case 5:
                DialogHelper.showCheckboxDialog(this,
                        getString(R.string.dialog_notice_title),
                        msg, android.R.string.ok, android.R.string.cancel,
                        new DismissListener(this), false);
                break;
        }
    }

    private void startDownload() {
        showProgress(null, getString(R.string.download_hint));
        // The download runs off the main thread; the progress dialog stays up until finishDownload
        // dismisses it.
        new Thread(new DownloadTask2(this)).start();
    }

    public static void requestDownload(DialogActivity activity) {
        activity.startDownload();
    }

    public static Handler getHandler(DialogActivity activity) {
        return activity.handler;
    }

    public void finishDownload(String msg) {
        // pd is null if a progress dialog was never shown; a null msg means no toast.
        if (pd != null) {
            pd.dismiss();
        }
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showProgress(String title, String msg) {
        // One dialog is created lazily and reused. It is indeterminate and cannot be cancelled, so
        // only finishDownload removes it.
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
        }
        pd.setTitle(title);
        pd.setMessage(msg);
        pd.show();
    }

    public static String getUpdateUrl(DialogActivity activity) {
        return activity.updateUrl;
    }

}
