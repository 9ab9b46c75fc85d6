/*
 * Shared input form for folder, bookmark, file and shortcut entries; the reqType extra picks which
 * one. onCreate reads reqType, the caption array "text" and the initial values "edit". It fills up
 * to four fields, hides the unused ones and shows the extra controls each type needs. collectItems
 * gathers the visible fields into an Intent and checks them by the same reqType. For folders,
 * bookmarks and shortcuts it also writes changes straight into BrowserDatabase. A rejected input
 * leaves resultIntent null, which other code reads through the static accessors; onActivityResult
 * can fill the fourth field with a picked path.
 */
package com.pellanex.xbrowser;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellanex.xbrowser.ui.DialogHelper;
import com.alnora.gobrowser.webpage.UserInfo;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.BookmarkRecord;
import unnamed.BrowserDatabase;
import unnamed.DeleteFileDialogListener;
import unnamed.EditTextClickListener;
import unnamed.EditTextItemSelectListener;
import unnamed.SelectAllOnFocusListener2;
import unnamed.ThemeManager;

public class EditTextActivity extends BaseActivity {

    /**
     * Folder or bookmark being renamed or edited. onCreate sets it only for type 1 when an initial
     * name is given, or for type 2 when bookmarkId is not negative; otherwise it stays null.
     */
    private BookmarkActivity$BookmarkItem bookmarkItem;

    private InputMethodManager inputMethodManager;

    /**
     * Captions tv1 to tv4, plus the folder-selector caption at index 4, which has no matching
     * input field.
     */
    private TextView[] textViews = new TextView[5];

    /**
     * Input fields et1 to et4, in the same order as the first four captions; collectItems reads
     * only the ones still visible.
     */
    private TextView[] editViews = new TextView[4];

    /**
     * Holds the bookmark folder list for type 2 and the shortcut category list for type 5; hidden
     * otherwise unless the layout shows it.
     */
    private Spinner folderSpinner;

    private Button confirmButton;

    private Button cancelButton;

    /**
     * Either the Intent built by the last collectItems call, or null when that call rejected the
     * input.
     */
    private Intent resultIntent;

    /**
     * Initial shortcut value from edits[0], set only in type 5 and exposed through getInitialUrl.
     */
    private String originalValue;

    /**
     * Looked up only in type 5, so it stays null for every other type.
     */
    private TextView shortcutNameView;

    private TextView inputView;

    /**
     * Folder index from the extras, where -1 means the root folder. In type 2 it also sets the
     * starting spinner position and lets collectItems tell whether an edited bookmark changed
     * folder.
     */
    private int folderId;

    /**
     * Index of the bookmark inside its folder; a negative value means no existing bookmark is
     * being edited.
     */
    private int bookmarkId;

    /**
     * reqType picks both the setup branch in onCreate and the check branch in collectItems. The value
     * 0 matches neither branch.
     */
    private int reqType = 0;

    /**
     * String resource id from the "title" extra, shown as the caption and compared in collectItems
     * to choose between add, rename and edit.
     */
    private int titleResId;

    /**
     * Index into BrowserDatabase.shortcuts, read from "shortcutid" in type 5 with -1 as the
     * default when the extra is absent.
     */
    private int shortcutId = 0;

    private View.OnFocusChangeListener focusListener = new SelectAllOnFocusListener2(this);

    private View.OnClickListener clickListener = new EditTextClickListener(this);

    /**
     * These static accessors give code that holds an activity reference access to its private
     * fields and to collectItems.
     */
    public static Intent setResultIntent(EditTextActivity activity, Intent intent) {
        activity.resultIntent = intent;
        return intent;
    }

    public static TextView getInputField(EditTextActivity activity) {
        return activity.shortcutNameView;
    }

    public static String getInitialUrl(EditTextActivity activity) {
        return activity.originalValue;
    }

    public static InputMethodManager getInputMethodManager(EditTextActivity activity) {
        return activity.inputMethodManager;
    }

    public static Button getConfirmButton(EditTextActivity activity) {
        return activity.confirmButton;
    }

    /**
     * Runs validation and saving; afterwards getResultIntent returns null if the input was
     * rejected.
     */
    public static void callValidateAndSave(EditTextActivity activity) {
        activity.collectItems();
    }

    public static Intent getResultIntent(EditTextActivity activity) {
        return activity.resultIntent;
    }

    public static TextView[] getFieldViews(EditTextActivity activity) {
        return activity.editViews;
    }

    // Builds the result intent from the visible inputs; leaves it null when the input is rejected.
    private void collectItems() {
        // A fresh Intent is made on every call, and each rejecting branch sets it back to null.
        resultIntent = new Intent();
        ArrayList<String> values = new ArrayList<String>();
        // Fields are collected by visibility, not position, so list indexes shift. For example,
        // with one caption in type 3 or 4, only et1 and et4 are visible, so values is [name,
        // directory].
        for (int index = 0; index < editViews.length; index++) {
            if (editViews[index].getVisibility() == View.VISIBLE) {
                values.add(editViews[index].getText().toString());
            }
        }
        // The full list of visible texts is attached before validation, so every accepted result
        // carries it as the "edit" extra.
        resultIntent.putExtra("edit", values);

        switch (reqType) {
            case 1: {
                // Type 1 reads et1 directly and needs a non-empty folder name.
                String name = editViews[0].getText().toString();
                if ((name == null) || (name.length() == 0)) {
                    showToastResId(R.string.folder_name_required);
                    resultIntent = null;
                    return;
                }
                if (titleResId == R.string.title_new_folder) {
                    // A new folder is refused when the root already holds a folder with that name;
                    // otherwise it is created and inserted into the root.
                    if (BrowserDatabase.rootFolder.containsFolder(name)) {
                        showToastResId(R.string.folder_exists);
                        resultIntent = null;
                        return;
                    }
                    final BookmarkActivity$BookmarkFolder folder = BrowserDatabase.createFolder(name);
                    BrowserDatabase.rootFolder.insertItem(folder, false);
                } else if (titleResId == R.string.title_rename_folder) {
                    // Renaming to the same name returns a null result without a toast, so nothing
                    // is saved.
                    if (name.equals(bookmarkItem.title)) {
                        resultIntent = null;
                        return;
                    }
                    if (BrowserDatabase.rootFolder.containsFolder(name)) {
                        showToastResId(R.string.folder_exists);
                        resultIntent = null;
                        return;
                    }
                    // The rename is written onto the item in place, and the static modified flag
                    // records the change.
                    bookmarkItem.title = name;
                    BookmarkActivity$BookmarkFolder.modified = true;
                }
                // A title that is neither new-folder nor rename-folder keeps the intent and
                // changes nothing.
                return;
            }
            case 2:
                // Type 2 needs a name first and then a URL; each missing one gets its own toast.
                if ((values.get(0) != null) && (values.get(0).length() != 0)) {
                    if ((values.get(1) == null) || (values.get(1).length() == 0)) {
                        showToast(getString(R.string.url_empty));
                        resultIntent = null;
                        return;
                    }

                    // Spinner position 0 is the root label added in onCreate, and other positions
                    // are rootFolder item indexes. For example, position 0 becomes -1 and picks
                    // rootFolder, while position 3 picks rootFolder.getItem(3).
                    int folder = folderSpinner.getSelectedItemPosition();
                    if (folder == 0) {
                        folder = -1;
                    }
                    BookmarkActivity$BookmarkFolder targetFolder = (folder == -1) ? BrowserDatabase.rootFolder :
                            ((BookmarkActivity$BookmarkFolder) BrowserDatabase.rootFolder.getItem(folder));
                    String bookmarkName = values.get(0);
                    String bookmarkUrl = values.get(1);

                    if (titleResId == R.string.title_add_bookmark) {
                        // Duplicate URLs are checked only inside the target folder.
                        if (targetFolder.containsUrl(bookmarkUrl, false)) {
                            showToastResId(R.string.bookmark_url_exists);
                            resultIntent = null;
                            return;
                        }
                        targetFolder.addBookmark(bookmarkUrl, bookmarkName, true);
                        showToastResId(R.string.bookmark_added);
                    } else if (titleResId == R.string.title_edit_bookmark) {
                        // When the folder did not change, the bookmark is updated in place with no
                        // duplicate check.
                        if (folder == folderId) {
                            bookmarkItem.title = bookmarkName;
                            bookmarkItem.setUrl(bookmarkUrl, true);
                            BookmarkActivity$BookmarkFolder.modified = true;
                            return;
                        } else {

                            // When the folder changed, the URL is checked in the new folder. The
                            // old entry is then removed and unlinked, and a new bookmark with the
                            // edited name and URL is added to the target folder.
                            if (targetFolder.containsUrl(bookmarkUrl, false)) {
                                showToastResId(R.string.bookmark_url_exists);
                                resultIntent = null;
                                return;
                            }
                            bookmarkItem.parent.removeItem(bookmarkItem, true);
                            bookmarkItem.parent = null;
                            targetFolder.addBookmark(bookmarkUrl, bookmarkName, true);
                            return;
                        }
                    }
                    return;
                } else {
                    showToast(getString(R.string.name_empty));
                    resultIntent = null;
                    return;
                }
            case 3:
                // Type 3 needs a file name; the file is built from the directory field (values[1])
                // and that name.
                if ((values.get(0) == null) || (values.get(0).length() == 0)) {
                    showToast(getString(R.string.file_name_invalid));
                    resultIntent = null;
                    return;
                }

                File file = new File(values.get(1), values.get(0));
                // If the file already exists, the result is cleared and a confirm dialog is shown
                // instead, whose handling is left to DeleteFileDialogListener.
                if (file.exists()) {
                    resultIntent = null;
                    DialogHelper.showConfirmDialog(this, getResources().getString(R.string.export_title),
                            getResources().getString(R.string.file_exists_overwrite),
                            android.R.string.ok,
                            new DeleteFileDialogListener(this));
                    return;
                } else {
                    // If the file is new, its file URI goes into the intent data.
                    resultIntent.setData(Uri.fromFile(file));
                    return;
                }
            case 4:
                // Type 4 needs a name and refuses a name that already exists in the directory. On
                // success it passes the directory and the name as separate "path" and "fileName"
                // extras instead of a URI.
                if ((values.get(0) != null) && (values.get(0).length() != 0)) {
                    File exist = new File(values.get(1), values.get(0));
                    if (exist.exists()) {
                        showToast(getString(R.string.file_exists));
                        resultIntent = null;
                        return;
                    }

                    resultIntent.putExtra("path", values.get(1));
                    resultIntent.putExtra("fileName", values.get(0));
                    return;
                } else {
                    showToast(getString(R.string.file_name_invalid));
                    resultIntent = null;
                    return;
                }
            case 5:
                // Type 5 does no validation: it flags shortcut data as changed and marks the
                // record as checked with status 1 before reading the name.
                BookmarkRecord.dataChanged = true;

                BookmarkRecord record = BrowserDatabase.shortcuts[shortcutId];
                record.checked = true;
                record.status = 1;

                String name = shortcutNameView.getText().toString();
                int i = -1;
                // The name is matched against the category names ignoring case. For example, if it
                // matches categoryNames[2], the record takes that entry's exact name and
                // categoryKeys[2] as its URL.
                for (int index = 0; index < BrowserDatabase.categoryNames.length; index++) {
                    if (name.equalsIgnoreCase(BrowserDatabase.categoryNames[index])) {
                        i = index;
                        break;
                    }
                }

                if (i >= 0) {
                    record.title = BrowserDatabase.categoryNames[i];
                    record.url = BrowserDatabase.categoryKeys[i];
                } else {
                    // With no category match, the typed text becomes both URL and thumbnail and
                    // the title is cleared.
                    record.url = name;
                    record.thumbnail = name;
                    record.title = "";
                }
                return;
            case 6:
                // Type 6 only needs a non-empty first field; et2 cannot be edited in this type.
                if ((values.get(0) != null) && (values.get(0).length() != 0)) {
                    return;
                }

                showToast(getString(R.string.name_empty));
                resultIntent = null;
                return;
        }

    }

    @Override
    protected int getLayoutId() {
        return 2130903064;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent intent) {
        super.onActivityResult(reqCode, resCode, intent);
        // Cancelled or failed results are ignored, so the field keeps its old text.
        if (resCode != RESULT_OK)
            return;

        switch (reqCode) {
            case 1:
                // The path from the result of request code 1 goes into et4, which collectItems
                // reads as the directory in types 3 and 4.
                editViews[3].setText(intent.getData().getPath());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        this.inputView = (TextView) findViewById(R.id.inputCaption);
        Drawable inputBackground;
        // With skins on, the background comes from the theme. Otherwise it comes from the shared
        // AppConfig cache, which is loaded only when still empty.
        if (ThemeManager.skinEnabled) {
            inputBackground = ThemeManager.getInstance().getDrawable("widget_inputer_bg", 2130837762);
        } else {
            if (AppConfig.inputBackground == null) {
                AppConfig.loadDrawable(this, false, 2130837606);
            }
            inputBackground = AppConfig.inputBackground;
        }
        inputView.setBackgroundDrawable(inputBackground);

        folderSpinner = (Spinner) findViewById(R.id.folder_spinner);

        confirmButton = (Button) findViewById(R.id.ok_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        // Both buttons share one click listener.
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        textViews[0] = (TextView) findViewById(R.id.tv1);
        textViews[1] = (TextView) findViewById(R.id.tv2);
        textViews[2] = (TextView) findViewById(R.id.tv3);
        textViews[3] = (TextView) findViewById(R.id.tv4);
        textViews[4] = (TextView) findViewById(R.id.folder_select_caption);

        editViews[0] = (TextView) findViewById(R.id.et1);
        // et1 and et2 are forced to be editable here; type 6 later disables et2 again.
        editViews[0].setOnFocusChangeListener(focusListener);
        editViews[0].setEnabled(true);
        editViews[0].setFocusable(true);
        editViews[0].setFocusableInTouchMode(true);
        editViews[1] = (TextView) findViewById(R.id.et2);
        editViews[1].setEnabled(true);
        editViews[1].setFocusable(true);
        editViews[1].setOnFocusChangeListener(focusListener);
        editViews[2] = (TextView) findViewById(R.id.et3);
        editViews[2].setOnFocusChangeListener(focusListener);
        editViews[3] = (TextView) findViewById(R.id.et4);
        // et4 gets a click listener instead of the select-all focus listener.
        editViews[3].setOnClickListener(clickListener);


        // Without extras, reqType stays 0 and every field keeps its layout default.
        Bundle bundle1 = getIntent().getExtras();
        if (bundle1 != null) {
            this.reqType = bundle1.getInt("reqType");
            String[] texts = bundle1.getStringArray("text");
            String[] edits = bundle1.getStringArray("edit");
            // Captions past the end of "text" are hidden along with their field. For example, a
            // two-entry array hides tv3, tv4, the folder caption, et3 and et4. Some types make
            // these visible again below.
            for (int index = 0; index < textViews.length; index++) {
                if (index >= texts.length) {
                    textViews[index].setVisibility(View.GONE);
                    if (index < editViews.length) {
                        editViews[index].setVisibility(View.GONE);
                    }
                    continue;
                }
                textViews[index].setText(texts[index]);

                // Each initial value is written into its field with all text selected; the end of
                // onCreate collapses the selection for et1 and et2.
                if ((edits != null) && (index < edits.length)) {
                    editViews[index].setText(edits[index]);
                    if (editViews[index] instanceof EditText) {
                        ((EditText) editViews[index]).selectAll();
                    }
                }
            }

            // "title" is a string resource id. collectItems also compares it to choose the add, rename
            // or edit branch.
            this.titleResId = bundle1.getInt("title");
            this.inputView.setText(titleResId);

            switch (reqType) {
                case 1:
                    folderId = bundle1.getInt("folderid");
                    // bookmarkItem is looked up only when an initial name is given, so a
                    // new-folder request leaves it null; folderId -1 picks the root folder itself.
                    if ((edits != null) && (edits[0] != null) && (edits[0].length() > 0)) {
                        bookmarkItem = (folderId == -1 ? BrowserDatabase.rootFolder : BrowserDatabase.rootFolder.getItem(folderId));
                    }
                    break;
                case 2:
                    folderId = bundle1.getInt("folderid");
                    bookmarkId = bundle1.getInt("bookmarkid");
                    if (bookmarkId >= 0) {
                        BookmarkActivity$BookmarkFolder folder = (folderId == -1 ? BrowserDatabase.rootFolder : ((BookmarkActivity$BookmarkFolder) BrowserDatabase.rootFolder.getItem(folderId)));
                        bookmarkItem = folder.getItem(bookmarkId);
                    }
                    // The folder caption and spinner are shown again even if the caption loop hid
                    // them.
                    this.textViews[4].setVisibility(View.VISIBLE);
                    this.folderSpinner.setVisibility(View.VISIBLE);
                    // The first folder name is replaced by the root label, so spinner position 0
                    // stands for the root, as collectItems expects.
                    ArrayList<String> folderNames = BrowserDatabase.rootFolder.getFolderNames();
                    folderNames.remove(0);
                    folderNames.add(0, getString(R.string.folder_root_name));
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, folderNames);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    folderSpinner.setAdapter(adapter);
                    folderSpinner.setSelection(folderId);
                    break;
                case 3:
                    // Type 3 shows the fourth row again after the caption loop and starts it at
                    // the app directory.
                    textViews[3].setVisibility(View.VISIBLE);
                    editViews[3].setVisibility(View.VISIBLE);
                    editViews[3].setText(UserInfo.appDir);
                    break;
                case 4:
                    textViews[3].setVisibility(View.VISIBLE);
                    editViews[3].setVisibility(View.VISIBLE);
                    // Type 4 starts with the directory from edits[1] when one is given, otherwise
                    // with the download directory.
                    if ((edits == null) || (edits.length <= 1) || (edits[1] == null)) {
                        editViews[3].setText(UserInfo.downloadDir);
                        break;
                    }
                    editViews[3].setText(edits[1]);
                    break;
                case 5:
                    // Type 5 swaps et1 for the shortcut name panel and remembers the starting
                    // value as originalValue.
                    View layout = findViewById(R.id.display_caption_panel);
                    layout.setVisibility(View.VISIBLE);

                    shortcutNameView = (TextView) findViewById(R.id.shortcut_name);
                    shortcutNameView.setVisibility(View.VISIBLE);

                    if (edits != null) {
                        shortcutNameView.setText(edits[0]);
                        originalValue = edits[0];
                    } else {
                        originalValue = null;
                    }

                    textViews[0].setVisibility(View.GONE);
                    editViews[0].setVisibility(View.GONE);
                    TextView title = (TextView) findViewById(R.id.title_display);
                    title.setText(R.string.title_shortcut_display);
                    title.setVisibility(View.VISIBLE);

                    shortcutId = bundle1.getInt("shortcutid", -1);

                    this.textViews[4].setVisibility(View.VISIBLE);
                    this.folderSpinner.setVisibility(View.VISIBLE);

                    // The category spinner starts at position 0, and EditTextItemSelectListener
                    // reacts to later picks.
                    String[] categories = getResources().getStringArray(R.array.shortcut_categories);
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
                            android.R.layout.simple_spinner_item, categories);
                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    folderSpinner.setAdapter(adapter1);
                    folderSpinner.setSelection(0);
                    folderSpinner.setOnItemSelectedListener(new EditTextItemSelectListener(this));

                    // If the starting value equals a category key, the spinner selects one past
                    // that key's index. For example, key 0 selects position 1. The field then
                    // shows the category name instead of the key.
                    if ((edits != null) && (edits.length > 0)) {
                        for (int index = 0; index < BrowserDatabase.categoryKeys.length; index++) {
                            if (BrowserDatabase.categoryKeys[index].equals(edits[0])) {
                                folderSpinner.setSelection(index + 1);
                                shortcutNameView.setText(BrowserDatabase.categoryNames[index]);
                                break;
                            }
                        }
                    }
                    break;
                case 6:
                    // Type 6 shows et2 but makes it read-only.
                    this.editViews[1].setEnabled(false);
                    this.editViews[1].setFocusable(false);
                    break;
            }
        }

        // The cursor moves to the start of et1 and et2, undoing the select-all from the setup
        // loop; et3 keeps its selection.
        if (this.editViews[0] instanceof EditText) {
            ((EditText) this.editViews[0]).setSelection(0, 0);
        }
        if (this.editViews[1] instanceof EditText) {
            ((EditText) this.editViews[1]).setSelection(0, 0);
        }
    }
}
