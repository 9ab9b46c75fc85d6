/*
 * Lets the user browse storage and pick either a file or a folder, then returns the choice to the
 * caller. onCreate reads the op and initpath extras, sets the list's filter mode and starting
 * folder, shows the current path, and wires the bottom buttons to one shared click listener.
 * finishWithSelectedPath returns the list's selected path as a file URI with RESULT_OK. The back
 * key climbs one folder at a time and closes the screen once the list cannot go higher.
 */
package com.pellanex.xbrowser;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.xbrowser.ui.FileListView;
import com.pellanex.xbrowser.ui.TitleLayout;
import com.alnora.gobrowser.webpage.UserInfo;

import java.io.File;

import unnamed.AppConfig;
import unnamed.FileManagerClickListener;
import unnamed.FileSelectHandler;
import unnamed.ThemeManager;

public class FileManagerActivity extends BaseActivity {

    private FileListView fileList;

    private View parentButton;

    private View createButton;

    private TextView actionTextView;

    private TextView pathView;

    /**
     * Shared by the parent and create buttons; the static accessors below expose the views and
     * finishWithSelectedPath to code holding an activity reference.
     */
    private View.OnClickListener clickListener = new FileManagerClickListener(this);

    public static TextView getActionTextView(FileManagerActivity activity) {
        return activity.actionTextView;
    }

    public static FileListView getFileList(FileManagerActivity activity) {
        return activity.fileList;
    }

    public static TextView getPathView(FileManagerActivity activity) {
        return activity.pathView;
    }

    public static void callFinishWithSelectedPath(FileManagerActivity activity) {
        activity.finishWithSelectedPath();
    }

    public static View getCreateButton(FileManagerActivity activity) {
        return activity.createButton;
    }

    public static View getParentButton(FileManagerActivity activity) {
        return activity.parentButton;
    }

    private void finishWithSelectedPath() {
        // The selected path comes from the list and is returned as a file URI, so the caller reads
        // it with getData().getPath().
        String filePath = fileList.getSelectedPath();
        Intent data = new Intent();
        data.setData(Uri.fromFile(new File(filePath)));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return 2130903067;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.pathView = (TextView) findViewById(R.id.filemanager_path);

        Intent intent = getIntent();
        int op = intent.getIntExtra("com.pellanex.xbrowser.FileManagerActivity.op", 1);
        // op defaults to 1, which gives mode 0 (file picking); only op 0 gives mode 1 (folder
        // picking). The same mode picks the list filter, the title and whether the use-folder
        // button shows.
        int mode = op == 0 ? 1 : 0;
        String initPath = intent.getStringExtra("com.pellanex.xbrowser.FileManagerActivity.initpath");

        this.fileList = (FileListView) this.findViewById(R.id.filemanager_list);
        this.fileList.setFilterMode(mode);

        this.fileList.setDivider(null);
        this.fileList.setDividerHeight(0);
        // Without initpath, the list stays at its own starting folder.
        if (initPath != null) {
            fileList.navigateTo(initPath);
        }
        // The label is followed by whatever folder the list ended up in.
        this.pathView.setText(getString(R.string.filemanager_path_label) + this.fileList.getCurrentPath());
        fileList.setOnFileSelectListener(new FileSelectHandler(this));

        View bottomPanel = this.findViewById(R.id.filemanager_bottom);
        Drawable bottomPanelBackground = null;
        if (bottomPanelBackground == null) {
            // With skins on, the panel background comes from the theme; otherwise it comes from
            // the shared AppConfig cache, loaded only when still empty.
            if (ThemeManager.skinEnabled) {
                bottomPanelBackground = ThemeManager.getInstance().getDrawable("menu_bg", 2130837606);
            } else {
                if (AppConfig.menuBackground == null) {
                    AppConfig.loadDrawable(this, false, 2130837606);
                }
                bottomPanelBackground = AppConfig.menuBackground;
            }
        }
        bottomPanel.setBackgroundDrawable(bottomPanelBackground);

        TitleLayout titleView = (TitleLayout) findViewById(R.id.title);
        titleView.setTitleRes(mode == 0 ? R.string.filemanager_title_file : R.string.filemanager_title_folder);
        titleView.hideActionPanel();

        this.parentButton = bottomPanel.findViewById(R.id.filemanager_btn_1);
        // Only folder mode shows the first button, relabelled to use the current folder; in file
        // mode it is hidden.
        if (mode == 1) {
            ((ImageView) parentButton.findViewById(R.id.btn_icon)).setImageResource(2130837617);
            parentButton.setOnClickListener(clickListener);
            ((TextView) parentButton.findViewById(R.id.btn_text)).setText(R.string.filemanager_use_folder);
        } else {
            parentButton.setVisibility(View.GONE);
        }

        this.createButton = bottomPanel.findViewById(R.id.filemanager_btn_2);
        ((ImageView) this.createButton.findViewById(R.id.btn_icon)).setImageResource(2130837669);
        this.createButton.setOnClickListener(clickListener);
        this.actionTextView = (TextView) this.createButton.findViewById(R.id.btn_text);
        // The second button reads back at the external storage root (compared ignoring case) and
        // up anywhere else.
        if (fileList.getCurrentPath().equalsIgnoreCase(UserInfo.externalStorageDir)) {
            this.actionTextView.setText(R.string.filemanager_back);
        } else {
            (this.actionTextView).setText(R.string.filemanager_up);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here: it moves the list up one level and finishes only when
            // navigateUp reports it could not. The method returns false in both cases.
            if (this.fileList.navigateUp() == false) {
                finish();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
