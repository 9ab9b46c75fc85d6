/*
 * Shows the bookmark tree on two list pages, page 0 for the root folder's children and page 1 for
 * one chosen folder, and hands edits to the folders under BrowserDatabase.rootFolder. Editors and
 * file pickers are started with request codes that onActivityResult completes. setMode(101)
 * toggles mode 2, in which the flipper's interceptor is the current list; drags are vetted by
 * canStartDrag and getTargetPosition and applied by onDrop. The separate editMode flag makes
 * delete and edit act on an item's shortcut record. Sync runs through a lazily made BookmarkSync
 * behind a progress dialog and a login/register dialog, and onResult forwards results to
 * messageHandler2; static accessors give the helper listener and handler classes access to private
 * fields.
 */
package com.pellanex.xbrowser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellanex.xbrowser.ui.DialogHelper;
import com.pellanex.xbrowser.ui.TouchInterceptor;
import com.pellanex.xbrowser.ui.TouchViewFlipper;
import com.pellanex.xbrowser.ui.UiUtils;
import com.alnora.gobrowser.webpage.UserInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.AddBookmarkTask;
import unnamed.BookmarkAdapter;
import unnamed.BookmarkClickListener;
import unnamed.BookmarkHandler;
import unnamed.BookmarkItemClickListener;
import unnamed.BookmarkLongClickListener;
import unnamed.BookmarkRecord;
import unnamed.BookmarkSync;
import unnamed.BookmarkViewHolder2;
import unnamed.BrowserDatabase;
import unnamed.DeleteSelectedListener;
import unnamed.ImportBookmarkTask;
import unnamed.IntStringCallback;
import unnamed.MenuItemInfo;
import unnamed.MenuView;
import unnamed.RefreshHandler;
import unnamed.RowButtonListener;
import unnamed.SaveBookmarkListener;
import unnamed.SelectionCallback2;
import unnamed.SystemBookmarkImportTask;

public class BookmarkActivity extends	AListTest	implements	IntStringCallback,TouchViewFlipper.FlipperActionListener,SelectionCallback2
{
	/**
	 * Created on the first sync, login or register request and reused after that.
	 */
	private BookmarkSync	syncTask;
	/**
	 * When true, removeItem and openEditor work on the shortcut record at the item's slot;
	 * showPreviousList resets it to false.
	 */
	private boolean editMode = false;
	private View flipperView;
	private View overlayView;

	private LayoutInflater inflater;
	/**
	 * Folder shown on page 1; setMode(19) passes its index in the root as folderid for a new
	 * bookmark.
	 */
	private BookmarkActivity$BookmarkFolder currentFolder;
	private TextView	nameLabel;
	private TextView 	urlLabel;
	private TextView toggleText;
	/**
	 * Read from a dimension in onCreate and applied to all four sides of each row's checkbox.
	 */
	private int indentPadding;
	private static final String[]	FIELD_NAMES =
	{
		"title", "url"
	};
	
	/**
	 * Row picked by canStartDrag and consumed by onDrop. It is reset to null at the start of each
	 * drag check, so a refused row leaves onDrop with nothing to move.
	 */
	private BookmarkActivity$BookmarkItem	selectedItem2;
	private AdapterView.OnItemClickListener itemClickListener	=	new	BookmarkItemClickListener(this);
	private AdapterView.OnItemLongClickListener	itemLongClickListener = new	BookmarkLongClickListener(this);
	private View.OnClickListener	actionClickListener	=	new	RowButtonListener(this);
	private AlertDialog actionDialog;
	private View dialogView;
	private Handler	uiHandler =	new RefreshHandler(this);
	private TextView copyButton;
	private TextView moveButton;
	private TextView	folderLabel;
	private TextView	folderRow;
	/**
	 * Used in onActivityResult to re-sort the root after a new folder is added.
	 */
	private	Comparator	itemComparator	=	new	BookmarkActivity$Mycomparator(this);
	private View.OnClickListener widgetClickListener =	new	BookmarkClickListener(this);
	/**
	 * Receives the messages built by onResult, so their handling runs on this handler's thread
	 * rather than the caller's.
	 */
	Handler messageHandler2	= new BookmarkHandler(this);
	
/**
 * Not cancellable, so the dialog stays up until code dismisses it.
 */
private void initProgressDialog()
{
	progressDialog2	= new ProgressDialog(this);
	progressDialog2.setCancelable(false);
}

/**
 * Null until the first sync, login or register call creates it, so getProgressDialog can return
 * null before then.
 */
private ProgressDialog progressDialog2;

/**
 * With stored credentials, the upload starts behind the progress dialog; without them, the
 * login/register dialog is shown instead.
 */
private void syncBookmarks() {
	if (	syncTask == null	) {
		syncTask = new	BookmarkSync(this, this);
	}
	if (	syncTask.hasCredentials()	) 
	{
		if (	progressDialog2 == null	) {
			initProgressDialog();
		}
		progressDialog2.setMessage(getString(R.string.sync_syncing));
		progressDialog2.show();
		syncTask.startUpload();
		
	} else {
		showActionDialog();
	}
}

/**
 * Static accessors like this one let the helper listener and handler classes read or set private
 * fields; setters return the value they stored.
 */
public static	View setFlipperView(BookmarkActivity	activity, View view)
{
	activity.flipperView	= view;
	return	view;
}

public static BookmarkActivity$BookmarkFolder setCurrentFolder(BookmarkActivity	activity, BookmarkActivity$BookmarkFolder folder)
{
	activity.currentFolder = folder;
	return folder;
}

/**
 * 刷新poition位置条目 
 */

private void refreshItemView(int position,AListTest$BaseItem	record)
{
	// 第一个可见条目
	int lpos = this.currentListView.getFirstVisiblePosition();
	// 获取改变的viewHolder
	BookmarkViewHolder2 holder = (BookmarkViewHolder2)this.currentListView.getChildAt(position - lpos).getTag();
	// The row's child index is the adapter position minus the first visible position, so position
	// 7 with row 5 first visible gives child 2. The row must be on screen for getChildAt to find
	// it; its holder is then rebound to the edited record.
	bindItemView((BookmarkActivity$BookmarkItem)record, holder);
}

/**
 * Checked rows show the selection icon, with the divider following updated and the icon image
 * chosen by marked; in editMode the arrow and thumbnail are hidden. Unchecked rows in mode 1 hide
 * the icon and divider. Folders show their title with a count and no subtitle, and plain bookmarks
 * show title and URL.
 */
private void bindItemView(final BookmarkActivity$BookmarkItem record,final	BookmarkViewHolder2 holder)
{
	if	(record.checked)
	{
		if	(editMode)	{
			holder.arrowIcon.setVisibility(View.GONE);
			holder.thumbnail.setVisibility(View.GONE);
		}	 else	{
			holder.arrowIcon.setVisibility(View.VISIBLE);
			holder.thumbnail.setVisibility(View.VISIBLE);
		}	
		holder.icon.setVisibility(View.VISIBLE);
		if(	record.updated	){
			holder.divider.setVisibility(View.VISIBLE);
		}	else	{
			holder.divider.setVisibility(View.GONE);
		}	
		if(	record.marked	)
			holder.icon.setImageResource(2130837507);
		else
			holder.icon.setImageResource(2130837506);
		
	}	 else	if(	this.mode	==	1	)	{
		holder.icon.setVisibility(View.GONE);
		holder.divider.setVisibility(View.GONE);
	}	
	if(record	instanceof	BookmarkActivity$BookmarkFolder)	{
		if	(record.checked)	{
			holder.folderIcon.setVisibility(View.GONE);
		}	 else	{
			holder.folderIcon.setVisibility(View.VISIBLE);
		}	
		holder.starIcon.setVisibility(View.VISIBLE);
		holder.starIcon.setImageResource(2130837513);
		int folderItemCount	=	((BookmarkActivity$BookmarkFolder)record).getItemCount();
		// The count leaves out one child, so a folder with 3 children shows "(2)" and one with 0
		// or 1 children shows "(0)"; saveToFile likewise skips each folder's item 0.
		if	(folderItemCount	<	2)	{
			folderItemCount	=	0;
		}	 else	{
			folderItemCount	=	folderItemCount	-	1;
		}	
		holder.titleView.setText(record.title	+	"("	+	folderItemCount	+	")");
		holder.subtitleView.setVisibility(View.GONE);
		holder.checkBox.setPadding(indentPadding,	indentPadding,	indentPadding,	indentPadding);
		
	}	else{
		if	(record.checked)	{
			holder.starIcon.setVisibility(View.GONE);
		}	 else	{
			holder.starIcon.setVisibility(View.VISIBLE);
			holder.starIcon.setImageResource(2130837512);
		}	
		holder.folderIcon.setVisibility(View.GONE);
		holder.subtitleView.setVisibility(View.VISIBLE);
		holder.checkBox.setPadding(indentPadding,	indentPadding,	indentPadding,	indentPadding);
		holder.titleView.setTextColor(0xFF000000);
		holder.titleView.setText(record.title);
		holder.subtitleView.setText(record.getUrl());

	}
}

public static void bindItemView(BookmarkActivity	activity,BookmarkActivity$BookmarkItem item,	BookmarkViewHolder2	holder)
{
	activity.bindItemView(item,	holder);
}

@Override    protected	int	getLayoutId()	
{        return	2130903044;    }

/**
 * True when the item's URL equals, ignoring case, any of the first four category keys; the URL
 * must be non-null.
 */
private boolean isReservedName(BookmarkActivity$BookmarkItem current)	
{
	String	url	=	current.getUrl();
	return	(url.equalsIgnoreCase(BrowserDatabase.categoryKeys[0])||url.equalsIgnoreCase(BrowserDatabase.categoryKeys[1])||url.equalsIgnoreCase(BrowserDatabase.categoryKeys[2])||url.equalsIgnoreCase(BrowserDatabase.categoryKeys[3]));
}

public static boolean isEditMode(BookmarkActivity	activity)
{		return	activity.editMode;	}

public static boolean isReservedItem(BookmarkActivity	activity,BookmarkActivity$BookmarkItem		item)	
{
	return	activity.isReservedName(item);
}

public static boolean saveToFile(BookmarkActivity	activity,String	path)	
{
	return	activity.saveToFile(path);
}

public static boolean setEditMode(BookmarkActivity	activity,boolean	enabled)	
{
	activity.editMode	= enabled;
	return	enabled;
}

/**
 * 保存书签到文件
 * */
private boolean	saveToFile(String	path)	
{
	// Writes the root's items from index 1 on, so item 0 is never saved. The format is an int item
	// count, then for each item an int type: 1 for a folder, followed by its title, an int child
	// count and a title and URL per child from index 1; or 2 for a bookmark, followed by its title
	// and URL. Example: root [X, F with [Y, a, b], c] writes 2, then 1, "F", 2, a's title and URL,
	// b's title and URL, then 2, c's title and URL.
	boolean saved	=	false;
	int c	=	BrowserDatabase.rootFolder.getItemCount();
	// A root holding only item 0 has nothing to save, so the call returns false.
	if	(c<=1)	{
		saved	=	false;
	}	 else	{
		File	file	=	new	File(path);
		// An existing file is never overwritten; the call returns false instead.
		if(file.exists())	{
			saved	=	false;
		}	else	{
			File dir	=	file.getParentFile();
			dir.mkdirs();
			DataOutputStream stream	=	null;
			try	{
				file.createNewFile();
				stream	=	new	DataOutputStream(new	FileOutputStream(file));
				stream.writeInt(c - 1);
				for(int i	=	1; i < c; i++) {
					BookmarkActivity$BookmarkItem	current	=	BrowserDatabase.rootFolder.getItem(i);
					String title = current.title;
					String url = current.getUrl();
					if	(current	instanceof	BookmarkActivity$BookmarkFolder)	{
						stream.writeInt(1);
						stream.writeUTF(title);
						int subCount = ((BookmarkActivity$BookmarkFolder)current).getItemCount();
						stream.writeInt(subCount - 1);
						for(int j = 1; j < subCount; j++) {
							BookmarkActivity$BookmarkItem	subItem	=	((BookmarkActivity$BookmarkFolder)current).getItem(j);
							stream.writeUTF(subItem.title);
							stream.writeUTF(subItem.getUrl());
						}
					}	else	{
						stream.writeInt(2);
						stream.writeUTF(title);
						stream.writeUTF(url);
					}	
				}
				saved	=	true;
			} 	
			catch	(IOException ie)	{
		 		// Any write error gives false; the stream is still closed in finally.
		 		saved	=	false;
			}	
			finally	{
				if(stream	!=	null)	{
					try	{
						stream.close();
					}	catch	(IOException	e)	{
						e.printStackTrace();
					}	
				}	
			}	
		}	
	}
	return	saved;
}

public static View	getFlipperView(BookmarkActivity	activity)	
{
	return	activity.flipperView;
}

public static View setOverlayView(BookmarkActivity	activity,View	view)	
{
	activity.overlayView	= view;
	return	view;
}

/**
 * 删除书签条目
 * */
private	void	removeItem(BookmarkActivity$BookmarkItem item)
{		
	// In editMode the item is removed without a history refresh. Its shortcut record at item.slot
	// is blanked, given status 2 and marked changed before updateShortcut stores it, and onCreate
	// skips status 2 records when it rebuilds root item 0. item.slot must be a valid index into
	// BrowserDatabase.shortcuts, which the default -1 is not.
	if	(this.editMode)	{
		item.parent.removeItem(item,false);
		currentAdapter.notifyDataSetChanged();
		firstAdapter.notifyDataSetChanged();
		int slot = item.slot;
		BookmarkRecord record = BrowserDatabase.shortcuts[slot];
		record.title = "";
		record.url = "";
		record.status = 2;
		record.checked = true;
		BookmarkRecord.dataChanged = true;
		BrowserDatabase.getInstance().updateShortcut(record);
	}	else	{
		item.parent.removeItem(item,true);
		currentAdapter.notifyDataSetChanged();
		// On page 1 the root list is refreshed too, since its rows show each folder's child count.
		if(getCurrentPage() ==	1)
			firstAdapter.notifyDataSetChanged();
	}
}


public static boolean importFromFile(BookmarkActivity	activity,String	path)
{
	return	activity.readBookmarkFile(path);
}

public static LayoutInflater	getInflater(BookmarkActivity	activity)
{
	return	activity.inflater;
}

/**
 * Reads the format saveToFile writes into a new list that begins with the root's current item 0,
 * and replaces the root's children only after the whole file has been parsed. A missing file, a
 * negative count or any exception leaves the tree untouched and returns false. Any record type
 * other than 1 is read as a bookmark. Folders come from BrowserDatabase.createFolder and are
 * filled through addBookmark, so duplicate URLs inside one folder are dropped.
 */
private boolean	readBookmarkFile(String	path)
{
	boolean success =	false;
	File file = new File(path);
	if	(!file.isFile())	{
		success = false;
	}	else	{
		DataInputStream stream	=	null;
		BookmarkActivity$BookmarkItem	firstItem	=	BrowserDatabase.rootFolder.getItem(0);
		ArrayList items	=	new	ArrayList();
		items.add(firstItem);
		try	{
			stream	=	new	DataInputStream(new	FileInputStream(file));
			int count	=	stream.readInt();
			if(count	< 0)	{
				success =	false;
			}	else	{
				for(int	i=0;i<count;i++)
				{
					int record_type	=	stream.readInt();
					if(record_type == 1) {
						
						BookmarkActivity$BookmarkFolder	group	=	BrowserDatabase.createFolder(stream.readUTF());
						items.add(group);
						int c	=	stream.readInt();
						for(int	j=0;j<c;j++)
						{
							String title	=	stream.readUTF();
							String url	=	stream.readUTF();
							group.addBookmark(url,title, false);
						}
					}	 else	{
						String title	=	stream.readUTF();
						String url	=	stream.readUTF();
						BookmarkActivity$BookmarkItem item	=	new	BookmarkActivity$BookmarkItem();
						item.title	=	title;
							item.setUrl(url, false);					
						items.add(item);
					}
				}
				success = true;
			}	
		}	
		catch	(Exception ex)	{
			success = false;
		}	
		finally	{
			if(stream	!=	null)	{
				try	{
					stream.close();
				}	catch	(Exception e)	{
				}	
			}	
		}	
		if(success)	{
			// Clearing the root wipes the whole count map, including the counts addBookmark raised
			// while reading. insertItems then counts each item again and refreshes history flags;
			// items it rejects, such as a second folder with the same title, are dropped.
			BrowserDatabase.rootFolder.clearItems(true);
			BrowserDatabase.rootFolder.insertItems(items,	true);
		}	
	}	
	return	success;
}

public static View	getOverlayView(BookmarkActivity	activity)
{
	return	activity.overlayView;
}

public static int	getPadding(BookmarkActivity	activity)	
{
	return	activity.indentPadding;
}

public static View.OnClickListener getActionClickListener(BookmarkActivity activity) {	return activity.actionClickListener;	}

public static void openEditor(BookmarkActivity activity) {
	activity.openEditor();
}

public static Handler getUiHandler(BookmarkActivity	activity)
{
	return	activity.uiHandler;
}

public static BookmarkActivity$BookmarkFolder getCurrentFolder(BookmarkActivity	activity)
{		return	activity.currentFolder;	}

public static TextView getMoveButton(BookmarkActivity	activity)	{
	return	activity.moveButton;
}
public static TextView getCopyButton(BookmarkActivity	activity)	{
	return	activity.copyButton;
}
public static TextView getFolderLabel(BookmarkActivity	activity)	{
	return	activity.folderLabel;
}
public static TextView getFolderRow(BookmarkActivity	activity)	{
	return	activity.folderRow;
}
public static TextView getToggleText(BookmarkActivity	activity)	{
	return	activity.toggleText;
}

public static void refreshDialogMode(BookmarkActivity	activity)	{
		activity.updateDialogMode();
}

public static ProgressDialog getProgressDialog(BookmarkActivity	activity)
{
	return	activity.progressDialog2;
}


public static String[] getFieldNames()	
{
	return FIELD_NAMES;
}

public static Comparator getItemComparator(BookmarkActivity	activity)
{
	return	activity.itemComparator;
}

/**
 * Chooses one of three editors. In editMode the item is edited as a shortcut under request 9,
 * whose result renames the shortcut record. A folder gets the rename form under request 6, with
 * its root index as folderid. A plain bookmark gets the bookmark form under request 1, with its
 * parent's root index and its own index in that parent; for a bookmark directly in the root, the
 * parent is not a root child, so folderid is -1.
 */
private void openEditor()
{	
	Resources resources	= getResources();
	Intent intent = new Intent(this, EditTextActivity.class);
	String[] texts;
	String[] edits;
	if (this.editMode)	 {
		intent.putExtra("title", R.string.title_edit_item);
		intent.putExtra("reqType", 6);
		texts = resources.getStringArray(R.array.bookmark_edit_labels);
		edits = new String[] { ((BookmarkActivity$BookmarkItem)this.linkItem).title, ((BookmarkActivity$BookmarkItem)this.linkItem).getUrl() };
		intent.putExtra("text", texts);
		intent.putExtra("edit", edits);
		startActivityForResult(intent, 9);
	} else if (this.linkItem instanceof BookmarkActivity$BookmarkFolder)	 {
		texts = resources.getStringArray(R.array.folder_edit_labels);
		edits = new String[] { this.linkItem.title };
		intent.putExtra("title", R.string.title_rename_folder);
		intent.putExtra("reqType", 1);
		intent.putExtra("folderid", BrowserDatabase.rootFolder.indexOfItem((BookmarkActivity$BookmarkItem)this.linkItem));
		intent.putExtra("text", texts);
		intent.putExtra("edit", edits);
		startActivityForResult(intent, 6);
	} else {
		BookmarkActivity$BookmarkFolder parent = ((BookmarkActivity$BookmarkItem)this.linkItem).getParent();
		texts = resources.getStringArray(R.array.bookmark_edit_labels);
		edits = new String[] { this.linkItem.title, ((BookmarkActivity$BookmarkItem)this.linkItem).getUrl()};
		intent.putExtra("title", R.string.title_edit_bookmark);
		intent.putExtra("reqType", 2);
		intent.putExtra("folderid", BrowserDatabase.rootFolder.indexOfItem(parent));
		intent.putExtra("bookmarkid", parent.indexOfItem((BookmarkActivity$BookmarkItem)this.linkItem));
		intent.putExtra("text", texts);
		intent.putExtra("edit", edits);
		startActivityForResult(intent, 1);
	}
	
}

/**
 * The dialog is built once and reused. The views it finds are stored in fields that
 * updateDialogMode and the static getters read, so those must not run before the first call here.
 * The updateDialogMode call flips whatever visibility the layout starts with.
 */
private void showActionDialog() {
	if (	actionDialog == null	) {
		dialogView	=	LayoutInflater.from(this).inflate(2130903090,
				null);
		actionDialog = new AlertDialog.Builder(this).setView(dialogView).setPositiveButton(android.R.string.ok, new SaveBookmarkListener(this))
				.setNegativeButton(android.R.string.cancel, null).create();
		toggleText	= (TextView) dialogView.findViewById(R.id.sync_mode_toggle);
		toggleText.setOnClickListener(widgetClickListener);
		nameLabel = ((TextView) dialogView.findViewById(R.id.sync_user_caption));
		urlLabel = ((TextView) dialogView.findViewById(R.id.sync_password_caption));
		folderRow	= (TextView) dialogView.findViewById(R.id.sync_confirm_caption);
		moveButton = (TextView) dialogView.findViewById(R.id.sync_user_input);
		copyButton = (TextView) dialogView.findViewById(R.id.sync_password_input);
		folderLabel = (TextView) dialogView.findViewById(R.id.sync_confirm_input);
		updateDialogMode();
	}
	actionDialog.show();
}

/**
 * The confirm row's visibility is the only record of the form. Visible means register, so a call
 * then hides the row and switches to login, and the other way round.
 */
private void updateDialogMode() {
	if (	folderRow.getVisibility() == View.VISIBLE	) {
		folderRow.setVisibility(View.GONE);
		folderLabel.setVisibility(View.GONE);
		toggleText.setText(R.string.sync_toggle_to_register);
		actionDialog.setTitle(R.string.sync_title_login);
	}	else{
		folderRow.setVisibility(View.VISIBLE);
		folderLabel.setVisibility(View.VISIBLE);
		toggleText.setText(R.string.sync_toggle_to_login);
		actionDialog.setTitle(R.string.sync_title_register);
	}
}

/**
 * Name and password are set before either start call. isRegister picks startRegister, and
 * otherwise startRegisterOperator runs; the progress dialog is shown after the start call.
 */
public void startSyncTask(String userName,String password, boolean isRegister)
{
	if(	this.progressDialog2	==	null	)	{
		initProgressDialog();
	}	
	if(	this.syncTask	==	null	)	{
		this.syncTask	=	new	BookmarkSync(this, this);
	}	
	this.syncTask.setUserName(userName);
	this.syncTask.setPassword(password);
	if(isRegister)	{
		this.progressDialog2.setMessage(getString(R.string.sync_registering));
		this.syncTask.startRegister();
	}	else	{
		this.progressDialog2.setMessage(getString(R.string.sync_logging_in));
		this.syncTask.startRegisterOperator();
	}	
	this.progressDialog2.show();
}

/**
 * Command 15 opens the new-folder editor under request 5, 16 syncs, 17 opens the bookmark file
 * menu, 19 opens the add-bookmark editor under request 2, and 101 toggles mode 2 editing; other
 * commands are ignored.
 */
@Override
public void setMode(int command) {
	switch (command) {
	case 15:
		{
			Intent folderIntent = new Intent(this, EditTextActivity.class);
			folderIntent.putExtra("reqType", 1);
			String[] folderTexts = getResources().getStringArray(R.array.folder_edit_labels);
			folderIntent.putExtra("title", R.string.title_new_folder);
			folderIntent.putExtra("text", folderTexts);
			startActivityForResult(folderIntent, 5);
			break;
		}
	case 16:
		syncBookmarks();
		break;
	case 17:
		requestManager.show(this, MenuItemInfo.bookmarkFileMenu, "", "", this);
		break;
	case 19:
		{
			Intent bookmarkIntent = new Intent(this, EditTextActivity.class);
			bookmarkIntent.putExtra("reqType", 2);
			String[] bookmarkTexts = getResources().getStringArray(R.array.bookmark_edit_labels);
			bookmarkIntent.putExtra("title", R.string.title_add_bookmark);
			bookmarkIntent.putExtra("text", bookmarkTexts);
			// On page 0 folderid is -1; on page 1 it is the current folder's index in the root.
			bookmarkIntent.putExtra("folderid", getCurrentPage() == 0 ? -1 : BrowserDatabase.rootFolder.indexOfItem(currentFolder));
			startActivityForResult(bookmarkIntent, 2);
			break;
		}
	case 101:
		// 切换编辑模式
		if (mode == 2) {
			// Leaving mode 2 hides the action panel, clears marks, restores the menu and title and
			// detaches the flipper's interceptor before resetting progress to 0.
			titleLayout.hideActionPanel();
			clearMarks();
			menuController.setEditMode(false);
			setEditMode(false);
			setTitleMode(false);
			((TouchViewFlipper) viewFlipper).setInterceptor((TouchInterceptor) null);
			updateProgress(0);
			break;
		}
		// Row 0 cannot be selected, so the action panel appears only when at least one other row
		// exists.
		if (currentItems.size() > 1) {
			titleLayout.showActionPanel();
		}
		menuController.setEditMode(true);
		setEditMode(true);
		setTitleMode(true);
		((TouchViewFlipper) viewFlipper).setInterceptor((TouchInterceptor) currentListView);
		break;
	default:
		break;
	}
}

/**
 * Row 0 and positions outside the list are refused. On page 0 folders are refused too, while page
 * 1 accepts any other row; accepted rows are stored in selectedItem2 for onDrop.
 */
@Override
public boolean canStartDrag(int position) {
	boolean selected = false;
	selectedItem2 = null;
	if (position > 0 && position < currentItems.size()) {
		if (getCurrentPage() == 0) {
			if (((BookmarkActivity$BookmarkItem) currentItems.get(position)) instanceof BookmarkActivity$BookmarkFolder) {
				selected = false;
			} else {
				selected = true;
				selectedItem2 = (BookmarkActivity$BookmarkItem) currentItems.get(position);
			}
		} else {
			selected = true;
			selectedItem2	= (BookmarkActivity$BookmarkItem) currentItems.get(position);
		}
	}
	return selected;
}

/**
 * Matches getProgressMax, which counts every row except row 0.
 */
@Override
protected boolean isSelectable(int position)	{
        return	(position	!=	0);
}

@Override public	int[]	getItems()
{        return	null;    }

@Override    protected	int	getTitleResId()	{        return	R.string.title_bookmarks;    }

/**
 * 删除确认
 * */
@Override
protected void onProgressChanged(int progress) {
	// progress is the number of selected rows. A positive count asks for confirmation before
	// DeleteSelectedListener acts, and zero shows a toast.
	if (progress > 0) {
		String message = getString(R.string.delete_count_title, Integer.valueOf(progress));
		DialogHelper.showConfirmDialog(this, getString(R.string.delete_confirm_title), message, android.R.string.ok, new DeleteSelectedListener(this));
	} else {
		Toast.makeText(this, getString(R.string.nothing_selected), Toast.LENGTH_SHORT).show();
	}
}

/**
 * Removes the inherited selectedItem, not the drag-selected selectedItem2.
 */
@Override
public void scaleImage(){
	removeItem((BookmarkActivity$BookmarkItem) selectedItem);
}

/**
 * Menu ids 0 and 1 pass the URL to onStateChanged with different third arguments; 4 opens the
 * add-bookmark editor without waiting for a result; 5 edits, 6 deletes and 7 shares the title and
 * URL. Id 16 asks for an export file under request 7, 17 picks an import file under request 8, 18
 * imports system bookmarks and 28 adds a shortcut. Handled ids return true, except 28, which
 * reaches the superclass call as every unhandled id does.
 */
@Override
public boolean onOptionSelected(int menuid) {
	switch (menuid) {
	case 0:
		onStateChanged(((BookmarkActivity$BookmarkItem) this.linkItem).getUrl(), true, true, 0, false);
		return true;
	case 1:
		onStateChanged(((BookmarkActivity$BookmarkItem) this.linkItem).getUrl(), true, false, 0, false);
		return true;
	case 4:
		Intent bintent = new Intent(this, EditTextActivity.class);
		bintent.putExtra("reqType", 2);
		String[] texts = getResources().getStringArray(R.array.bookmark_edit_labels);
		String[] edits = new String[] { this.linkItem.title, ((BookmarkActivity$BookmarkItem) this.linkItem).getUrl() };
		bintent.putExtra("title", R.string.title_add_bookmark);
		bintent.putExtra("text", texts);
		bintent.putExtra("edit", edits);
		startActivity(bintent);
		return true;
	case 5:
		openEditor();
		return true;
	case 6:
		removeItem(((BookmarkActivity$BookmarkItem) this.linkItem));
		return true;
	case 7:
		String title = this.linkItem.title;
		String url = ((BookmarkActivity$BookmarkItem) this.linkItem).getUrl();
		DialogHelper.shareText(this, title, url);
		return true;
	case 16:
		String[] bookmarkTexts = getResources().getStringArray(R.array.export_edit_labels);
		String[] bookmarkEdits = getResources().getStringArray(R.array.export_edit_defaults);
		Intent bookmarkIntent = new Intent();
		bookmarkIntent.setClass(this, EditTextActivity.class);
		bookmarkIntent.putExtra("reqType", 3);
		bookmarkIntent.putExtra("text", bookmarkTexts);
		bookmarkIntent.putExtra("edit", bookmarkEdits);
		bookmarkIntent.putExtra("filepick", true);
		bookmarkIntent.putExtra("title", R.string.export_title);
		startActivityForResult(bookmarkIntent, 7);
		return true;
	case 17:
		Intent fileintent = new Intent();
		fileintent.setClass(this, FileManagerActivity.class);
		fileintent.putExtra("com.pellanex.xbrowser.FileManagerActivity.op", 1);
		fileintent.putExtra("com.pellanex.xbrowser.FileManagerActivity.initpath", UserInfo.appDir);
		startActivityForResult(fileintent, 8);
		return true;

	case 18:
		startBackgroundTask();
		return true;
	case 28:
		// A false result shows the shortcuts-full toast instead of the added one.
		boolean newShortCut = BrowserDatabase.addShortcut(((BookmarkActivity$BookmarkItem) linkItem).getUrl());
		if (newShortCut)
		{
			UiUtils.showToast(this, R.string.shortcut_added);
		} else
			UiUtils.showToast(this, R.string.shortcuts_full);
	}
	return super.onOptionSelected(menuid);
}

/**
 * Hides the action panel once only row 0 remains.
 */
@Override
public void resetProgress() {
	super.resetProgress();
	if (currentItems.size() <= 1) 
		titleLayout.hideActionPanel();
}

/**
 * Shows the folder that BookmarkItemClickListener has just handed to secondAdapter.
 */
@Override
public void refreshList() {
	showNextList();
}

/**
 * Ignores the page and toggles mode 2 through setMode(101).
 */
@Override
protected void loadItems(int page) {
	setMode(101);
}

/**
 * editMode is cleared before going back; in mode 2 the interceptor is then moved to the list that
 * is now current.
 */
@Override
public boolean	showPreviousList()	{
	boolean	prev	=	false;
	editMode	=	false;
	prev	=	super.showPreviousList();
	if	(mode	==	2)	{
		((TouchViewFlipper)viewFlipper).setInterceptor((TouchInterceptor)currentListView);
	}	
	return	prev;
}

/**
 * Row 0 is excluded, so a list of 5 rows gives 4.
 */
@Override	protected	int	getProgressMax()		{        return	(currentItems.size()	-	1);    }

/**
 * Only a drop with which equal to 0 while page 1 is shown is handled: the root list's drop
 * position is reset and page 0 is shown.
 */
@Override
public	boolean	onEmptyDrop(int	which)
{
	if	(which	==	0 && this.getCurrentPage()	==	1)	{
		((TouchInterceptor)	firstListView).setDropPosition(-1);
		showPreviousList();
		return	true;
	}	 else	{
		return	false;
	}	
}

/**
 * Returns true whatever the superclass returned; the interceptor is moved only when the page
 * changed while in mode 2.
 */
@Override
public boolean showNextList() {
	if(super.showNextList()	&&	mode	==	2){
			((TouchViewFlipper)viewFlipper).setInterceptor((TouchInterceptor)this.currentListView);
		}	
	return true;
}

/**
 * Both pages share the click and long-click listeners. Page 0's adapter, like currentItems and
 * firstItems, uses the root's live children list, so folder edits appear after a notify, while
 * page 1's adapter starts with a null list. The rest rebuilds the folder at root index 0 from the
 * shortcut records.
 */
@Override    protected	void	onCreate(Bundle	state)	
{
	super.onCreate(state);
	currentItems =	firstItems = BookmarkActivity$BookmarkFolder.getChildren(BrowserDatabase.rootFolder);
	inflater	=	LayoutInflater.from(this);
	firstAdapter	=	new	BookmarkAdapter(this,	this,	BookmarkActivity$BookmarkFolder.getChildren(BrowserDatabase.rootFolder));
	firstListView.setAdapter(firstAdapter	);
	firstListView.setOnItemClickListener(itemClickListener	);
	currentAdapter	=	firstAdapter;
	secondListView.setOnItemClickListener(itemClickListener	);
	secondAdapter	=	new	BookmarkAdapter(this,	this,	null);
	indentPadding	=	this.getResources().getDimensionPixelOffset(R.dimen.list_item_indent);
	menuController	=	new	MenuView(this, findViewById(R.id.menubar), 2,	this);
	((TouchViewFlipper)viewFlipper).setActionListener((TouchViewFlipper.FlipperActionListener) this);
	firstListView.setOnItemLongClickListener(itemLongClickListener	);
	secondListView.setOnItemLongClickListener(itemLongClickListener	);
	// The local rootFolder is the root's item 0, which must be a folder for this cast.
	BookmarkActivity$BookmarkFolder rootFolder = (BookmarkActivity$BookmarkFolder) BrowserDatabase.rootFolder.getItem(0);
	
	// Its first child is kept and put back after clearing, so the rebuilt folder still starts with
	// it.
	BookmarkActivity$BookmarkItem accountsItem = rootFolder.getItem(0);
	// false skips the history pass; only this folder's children lose their counts, not the whole
	// map.
	rootFolder.clearItems(false);
	rootFolder.insertItem(accountsItem, false);
	BookmarkRecord[] shortcuts =	BrowserDatabase.shortcuts;	
	for(int i	=	0;i	<	shortcuts.length;i++)
	{
		BookmarkRecord record =	shortcuts[i];
		// 未删除
		if	(record.status	!=	2)
		{
			// 标题不为空
			if	((record.title	!=	null)	&&	(record.title.length()	!=	0))
			{
				// Records with status 2 or an empty title are skipped. Each other record becomes
				// an item whose slot is the record's position, added through addItem, which raises
				// no URL counts.
				rootFolder.addItem(record.url, record.title, record.position);
			}	
		}	
	}
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean bool;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// Back in mode 2 leaves editing instead of passing the key on.
        	if (mode == 2) {
        		setMode(101);
        		bool = true;
        	} else {
        		bool = super.onKeyDown(keyCode, event);
        	}
        	break;
        default:
        	bool = super.onKeyDown(keyCode, event);
        }
        return bool;
}

@Override    public	boolean	onCreateOptionsMenu(Menu	menu)
{
	boolean result	=	super.onCreateOptionsMenu(menu);
	return	result;
}

@Override
public void onDestroy() {
	super.onDestroy();
}

@Override	public	boolean	onOptionsItemSelected(MenuItem	item)
{
	switch(item.getItemId())
	{
	}	
	
	boolean result	=	super.onOptionsItemSelected(item);
	
	return	result	;
}

/**
 * Switches to page 0 before showing the import progress and starting SystemBookmarkImportTask.
 */
public void startBackgroundTask() {
	showPreviousList();
	showProgress(getString(R.string.system_import_title), getString(R.string.system_importing));
	new	SystemBookmarkImportTask(this).start();
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
	String fileName;
	// Only -1, Activity.RESULT_OK, is handled; cancelled editors change nothing.
	if	(resultCode	==	-1)	{
		switch(requestCode)
		{
		case	6:
			// For a renamed folder, only its row is rebound, at the position held in itemCount.
			refreshItemView(itemCount,	linkItem);
			break;
		case	5:
			// A new folder may have been appended at the end; the stable sort moves folders ahead
			// of plain bookmarks and keeps the order within each group.
			Collections.sort(BookmarkActivity$BookmarkFolder.getChildren(BrowserDatabase.rootFolder), itemComparator);
			firstAdapter.notifyDataSetChanged();
			secondAdapter.notifyDataSetChanged();
			break;
		case	9:
			ArrayList	strList	=	resultData.getExtras().getStringArrayList("edit");
			String	bookmarkName	=	(String)	strList.get(0);
			// For a shortcut edited under request 9, the record takes the new title with status 5
			// and is stored before the row is rebound.
			BookmarkRecord	record	=	BrowserDatabase.shortcuts[((BookmarkActivity$BookmarkItem)	linkItem).slot];
			record.title	=	bookmarkName;
			record.checked	=	true;	
			record.status	=	5;
			BookmarkRecord.dataChanged	=	true;
			BrowserDatabase.getInstance().updateShortcut(record);
			linkItem.title	=	bookmarkName;
			refreshItemView(itemCount,	linkItem);
			break;
		case	7:
			showProgress(getString(R.string.export_title), getString(R.string.exporting));
			// The chosen export path goes to AddBookmarkTask, which is started behind the progress
			// dialog.
			fileName = resultData.getData().getPath();
			AddBookmarkTask addTask	=	new	AddBookmarkTask(this, fileName);
			addTask.start();
			break;
		case	8:
			// Import returns to page 0 first, then ImportBookmarkTask reads the picked file.
			showPreviousList();
			showProgress(getString(R.string.import_title), getString(R.string.importing));
			fileName = resultData.getData().getPath();
			ImportBookmarkTask importTask	=	new	ImportBookmarkTask(this, fileName);
			importTask.start();
			break;
		// Requests 1 and 2 only need both lists refreshed.
		case	1:
			firstAdapter.notifyDataSetChanged();
			secondAdapter.notifyDataSetChanged();
			break;
		case	2:
			firstAdapter.notifyDataSetChanged();
			secondAdapter.notifyDataSetChanged();
			break;
		}	
	}	
}

/**
 * Moves the drag-selected item. On page 0, a bookmark from a sub-folder dropped outside the list
 * moves to the root unless the root already holds its URL. Otherwise invalid positions are
 * ignored, positions past the end are clamped to the last row, and the target row decides between
 * moving into a folder, moving into the root, or reordering within page 1.
 */
@Override
public void onDrop(int fromPosition,int position)
{
	ArrayList bookmarkList;
	((TouchInterceptor)	firstListView).relayoutItems(false);
	((TouchInterceptor)	secondListView).relayoutItems(false);
	
	if(selectedItem2	!=	null)	
	{
		if	((getCurrentPage()	==	0)	&&	(selectedItem2.parent	!=	BrowserDatabase.rootFolder)&&((position	>=	currentItems.size())	||(position	==	AdapterView.INVALID_POSITION)	||(position	<	0)))	
		{
			if(BrowserDatabase.rootFolder.containsUrl(selectedItem2.getUrl(),false))	
			{
				showToastResId(R.string.bookmark_url_exists);
				return;
			}
			// removeItem and insertItem keep the URL counts balanced, one count lost and one
			// gained, with no history pass.
			selectedItem2.parent.removeItem(selectedItem2,false);
			BrowserDatabase.rootFolder.insertItem(selectedItem2,false);
			firstAdapter.notifyDataSetChanged();
			secondAdapter.notifyDataSetChanged();
			return;
		}  else
		{
			if	((position	<	0)	||(position	==	AdapterView.INVALID_POSITION))
			{
				return;
			}
			else	
			{
				// With 6 rows, a drop at position 9 targets row 5.
				if(position	>=	currentItems.size())
					position	=	currentItems.size()	-	1;
				BookmarkActivity$BookmarkItem	item	=	((BookmarkActivity$BookmarkItem)	currentItems.get(position));
				// Dropping onto the item's own parent folder changes nothing, unless that parent
				// is the root.
				if((item	==	selectedItem2.parent)&&	(item	!=	BrowserDatabase.rootFolder))	{
					return;
				}	else	if(item.position	==	-1)	{
					return;
				}	else	if(item	instanceof	BookmarkActivity$BookmarkFolder)
				{
					// Folder target. Root index 0 cannot take items, and a URL already in the
					// target shows a toast. Otherwise both child lists are edited directly rather
					// than through insertItem and removeItem, so the URL counts stay
					// as they were.
					int	i	=	BookmarkActivity$BookmarkFolder.getChildren(BrowserDatabase.rootFolder).indexOf(item);
					if(i	==	0)	{
						this.	showToast(getString(R.string.folder_drop_refused));
						return;
					}
					else if(((BookmarkActivity$BookmarkFolder)item).containsUrl(selectedItem2.getUrl(),false))	{
						showToastResId(R.string.bookmark_url_exists);
					}	else	{
						bookmarkList	=	BookmarkActivity$BookmarkFolder.getChildren((BookmarkActivity$BookmarkFolder)item);
						bookmarkList.add(selectedItem2);
						bookmarkList	=	BookmarkActivity$BookmarkFolder.getChildren(selectedItem2.parent);
						bookmarkList.remove(selectedItem2);
						selectedItem2.parent	=	(BookmarkActivity$BookmarkFolder)item;
					}
					// The selection flags are cleared whether or not the move happened.
					selectedItem2.checked	=	false;
					selectedItem2.updated =	false;
				} else	if(getCurrentPage()	==	0)	{
					if(selectedItem2.parent	!=	BrowserDatabase.rootFolder&&	BrowserDatabase.rootFolder.containsUrl(selectedItem2.getUrl(),	false))	{
						showToastResId(R.string.bookmark_url_exists);					} else {
						
						// When the bookmark already sits in the root, removing it first shifts
						// later rows up, so a bookmark dragged downward lands after the target row
						// and one dragged upward lands before it. For example, dropping A on row 5
						// of [0, 1, A, 3, 4, 5] gives [0, 1, 3, 4, 5, A].
						bookmarkList = BookmarkActivity$BookmarkFolder.getChildren(selectedItem2.parent);
						bookmarkList.remove(selectedItem2);
						currentItems.add(position, selectedItem2);
						
						selectedItem2.parent = BrowserDatabase.rootFolder;
					}
				} else {
					// Reorders within page 1's list, with the same shift as on page 0.
					currentItems.remove(selectedItem2);
					currentItems.add(position, selectedItem2);
				}	
				// The moves above edit the child lists directly, so the change is recorded here.
				BookmarkActivity$BookmarkFolder.modified	=	true;
				firstAdapter.notifyDataSetChanged();
				secondAdapter.notifyDataSetChanged();
			}	
		}	
	}
}

/**
 * Classifies the row under a drag: 2 for a plain bookmark, 3 for a folder, and 4 for row 0 or a
 * position outside the list.
 */
@Override
public int getTargetPosition(int position) {
	int itemType = 4;
	if (position > 0 && position < currentItems.size()) {
		if (((BookmarkActivity$BookmarkItem) currentItems.get(position)) instanceof BookmarkActivity$BookmarkFolder) {
			if (getCurrentPage() != 0 || position != 0) {
				itemType = 3;
			}
		} else {
			itemType = 2;
		}
	}
	return itemType;
}

/**
 * Message.obtain takes a pooled message; the type goes in what and the text in obj for
 * messageHandler2.
 */
@Override
public void onResult(int msgType, String message)
{
	Message msg	=	Message.obtain();
	msg.obj	=	message;
	msg.what	=	msgType;
	this.messageHandler2.	sendMessage(msg);
}

/**
 * Adapter hook that casts to the bookmark types and reuses the same binding as refreshItemView.
 */
@Override
protected void bindViewHolder(AListTest$BaseItem	record,	AListTest$BaseViewHolder	holder)
{
	bindItemView((BookmarkActivity$BookmarkItem)	record,	(BookmarkViewHolder2)	holder);
}

@Override	public	void onShow(){}
@Override	public	void onHide(){}

}
