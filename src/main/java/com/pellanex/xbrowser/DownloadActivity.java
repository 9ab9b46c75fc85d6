/*
 * Shows two lists of downloads: active tasks and completed tasks, both read from
 * DownloadManager.instance and rebuilt in onStart and refreshList. Each DownloadTask is wrapped in
 * a DownloadingItem or a DownloadedItem, which format size, speed, time left and progress text for
 * bindItem and bindDownloadingItem to put into DownloadViewHolder rows. From onCreate, a Timer
 * runs the poll task every second; onStart and onStop flip the running flag that the task reads
 * through isRunning, and the manager's added and completed callbacks arrive as Handler messages.
 * Menu options and edit mode act either on selectedItem3 or on marked rows, and single and batch
 * deletes share one lazily built AlertDialog.
 */
package com.pellanex.xbrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import unnamed.BrowserDatabase;
import unnamed.ClearDownloadsListener;
import unnamed.ClearSelectionListener;
import unnamed.DeleteDownloadsListener;
import unnamed.DeleteItemListener;
import unnamed.DeleteItemListener2;
import unnamed.DialogCancelListener;
import unnamed.DownloadHandler;
import unnamed.DownloadItemButtonListener;
import unnamed.DownloadItemClickListener;
import unnamed.DownloadItemLongClickListener;
import unnamed.DownloadListAdapter;
import unnamed.DownloadManager;
import unnamed.DownloadPollTask;
import unnamed.DownloadTask;
import unnamed.DownloadViewHolder;
import unnamed.MenuView;
import unnamed.RenameListener;
import unnamed.ResultListener;
import unnamed.SelectAllOnFocusListener;
import unnamed.SelectionCallback2;
import unnamed.TransferListener;

/**
 * Acts as the manager's TransferListener only between onStart and onStop, because onStop registers
 * null in its place.
 */
public class DownloadActivity extends AListTest implements TransferListener, SelectionCallback2 {
	// Icons indexed by the file type returned from fileTypeOf
	private static final int[] fileIcons = new int[] {
		2130837564, 2130837561, 2130837562,
		2130837563, 2130837560, 2130837565,
	};
	/**
	 * Classifies a name by the text after its last dot, compared in lower case. "Clip.AVI" gives
	 * suffix "avi" and returns 5. Null, empty, dotless names and names ending in a dot such as
	 * "file." all return 0, as does any suffix that is not listed.
	 */
	public static int fileTypeOf(final String s) {
		if(s == null || s.length() == 0)
			return 0;
		final String ss = s.toLowerCase();
		if(ss.lastIndexOf('.') == -1 || ss.lastIndexOf('.') >= ss.length() - 1)
			return 0; // in this case unknown
		final String suffix = ss.substring(ss.lastIndexOf('.') + 1);
		if(suffix.equals("mpg") || suffix.equals("rmvb") || suffix.equals("avi")
			|| suffix.equals("mov") || suffix.equals("3gp"))
			return 5; // video file
		else if(suffix.equals("mp3") || suffix.equals("wav") || suffix.equals("mid")
			|| suffix.equals("wma"))
			return 1; // music file
		else if(suffix.equals("jpeg") || suffix.equals("jpg") || suffix.equals("bmp")
			|| suffix.equals("png") || suffix.equals("gif") || suffix.equals("tif")
			|| suffix.equals("tiff"))
			return 3; // picture file
		else if(suffix.equals("apk"))
			return 4; // app file
		return 0;
	}
	
	public static class DownloadItem extends AListTest$BaseItem {
		/**
		 * Uses decimal units and rounds to two decimals. For example, 1536 becomes
		 * round(153.6)/100.0 = 1.54, shown as "1.54K", and 2,500,000 becomes "2.5M". Any positive
		 * value up to 1000 shows as "1.0K", and zero or a negative value such as an unknown -1
		 * total shows as "?".
		 */
		String formatSize(double d) {
			if(d > 1000 * 1000)
				return Math.round(d / 1000000 * 100) / 100.0 + "M";
			if(d > 1000)
				return Math.round(d / 1000 * 100) / 100.0 + "K";
			if(d > 0)
				return "1.0K";
			return "?";
		}
		public void setPinned(Context context, boolean pinned) {
			// Hands the url and the flag to DownloadManager.removeTask; the item itself keeps no
			// pinned state.
			DownloadManager.instance.removeTask(this.url, pinned);
		}
		String getSizeText() {
			return "";
		}
		String url;
		String referer;
		public String directory;
		public String fileName;
		int fileType;
	}
	
	public static class DownloadedItem extends DownloadItem {
		/**
		 * Copies the task's fields once, so a later change to the task reaches the item only
		 * through rename or a reload. The completion time is formatted as "yyyy/MM/dd HH:mm".
		 */
		public DownloadedItem(DownloadTask t) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			url = t.getUrl();
			referer = t.getReferer();
			directory = t.getDirectory();
			fileName = t.getFileName();
			size = t.getTotalSize();
			this.date = sdf.format(new Date(t.getDate()));
			fileType = fileTypeOf(this.fileName);
			task = t;
		}
		@Override
		String getSizeText() {
			return formatSize(this.size);
		}
		/**
		 * The file is renamed on disk first and the database second. If the database does not
		 * report exactly one changed row, the file is moved back and the method returns false,
		 * which keeps the disk and the stored record matching. A null name or a failed renameTo
		 * also returns false, with nothing changed.
		 */
		public boolean rename(Context ctx, String fileName) {
			if(fileName == null)
				return false;
			File oldFile;
			File newFile;
			try {
				oldFile = new File(this.directory, this.fileName);
				newFile = new File(this.directory, fileName);
				if(!oldFile.renameTo(newFile))
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			//OK, now modify database or restore file
			if(1 == BrowserDatabase.getInstance().renameDownloaded(directory, this.fileName, fileName)) {
				this.fileName = fileName;
				// The underlying task is updated as well, so any other holder of that DownloadTask
				// sees the new name.
				task.setFileName(fileName);
				Uri uri = Uri.fromFile(new File(this.directory, this.fileName));
				// Asks the media scanner to index the file under its new path.
				ctx.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
			} else {
				try {
					newFile.renameTo(oldFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
			return true;
		}
		int size;
		String date;
		DownloadTask task;
	}
	
	public static class DownloadingItem extends DownloadItem implements ResultListener {
		public DownloadingItem() {
		}
		/**
		 * Registers the item as the task's result listener, so onResult can refresh the name once
		 * the task settles it.
		 */
		public DownloadingItem(DownloadTask t) {
			task = t;
			url = task.getUrl();
			directory = task.getDirectory();
			fileName = task.getFileName();
			referer = task.getReferer();
			fileType = fileTypeOf(fileName);
			task.setResultListener(this);
		}
		public static DownloadTask getTask(DownloadingItem item) {
			return item.task;
		}
		public int getState() {
			return task.getState();
		}
		/**
		 * With a live speed and a known total, shows the remaining bytes divided by the speed as
		 * h:m:s with no zero padding. For example, a 10,000,000 total with 4,000,000 downloaded at
		 * 200,000 per second gives 30 and the text "0:0:30". Otherwise the text comes from the
		 * state: 2 means queued, 3 or 4 means stopped, and anything else means connecting.
		 */
		public String getStatusText(Context ctx) {
			String text;
			if(speed > 0 && task.getTotalSize() > 0) {
				text = ctx.getResources().getString(R.string.download_time_left);
				int time = (task.getTotalSize() - task.getDownloadedSize()) / speed;
				if(time <= 0)
					text += "0:0:1";
				else //Format to xx:xx:xx
					text = text + time / 3600 + ":" + (time % 3600) / 60 + ":" + time % 60;
			} else {
				int res = R.string.download_state_connecting;
				switch(getState()) {
				case 2:
					res = R.string.download_state_queued;
					break;
				case 3:
				case 4:
					res = R.string.download_state_stopped;
					break;
				}
				text = ctx.getResources().getString(res);
			}
			return text;
		}
		@Override
		public void onResult(DownloadTask task) {
			// Reads the name from the held task rather than from the parameter.
			this.fileName = this.task.getFileName();
			this.fileType = fileTypeOf(this.fileName);
		}
		/**
		 * Only state 1 keeps a speed; any other state resets it to 0. A positive sample replaces
		 * the stored speed. A zero sample lowers the stored speed by 1024 per call instead of
		 * dropping it at once, so 3000 goes to 1976, then 952, then 0.
		 */
		public void	updateSpeed() {
			int state = task.getState();
			if(state != 1) {
				speed = 0;
				return;
			}
			int speed = task.getSpeed();
			if(speed > 0)
				this.speed = speed;
			else if(this.speed > 0) {
				this.speed -= 1024;
				if(this.speed < 0)
					this.speed = 0;
			}
		}
		public String getSpeedText() {
			return formatSize(speed) + "/s";
		}
		/**
		 * A total of 0 gives 0%. An unknown total (-1) gives a counter that rises by one per call
		 * while data flows and stops at 98; bindDownloadingItem calls this method twice for each
		 * bind. A known total is capped at 99% once the downloaded size reaches it, so 100% never
		 * shows here.
		 */
		public int getPercent() {
			int totalSize = task.getTotalSize();
			if(totalSize == 0) {
				return 0;
			} else if(totalSize == -1) {
				if(unknownProgress < 98 && speed > 0) {
					unknownProgress++;
				}
				return unknownProgress;
			} else {
				if(task.getDownloadedSize() >= totalSize)
					return 99;
				// The long cast keeps the multiplication from overflowing, since 30,000,000 * 100
				// would exceed the int range.
				return (int) ((long) task.getDownloadedSize() * 100 / totalSize);
			}
		}
		public String getDownloadedText() {
			int size = task.getTotalSize();
			int downloaded = task.getDownloadedSize();
			// When more bytes have arrived than the known total, the text shows one byte less than
			// the total, so the downloaded figure never exceeds the size beside it.
			if(size > 0) {
				if(downloaded > task.getTotalSize())
					downloaded = size - 1;
			}
			return formatSize(downloaded);
		}
		@Override
		public String getSizeText() {
			return formatSize(task.getTotalSize());
		}
		public String getFileName() {
			// A placeholder stands in for a name the task has not yet reported.
			if(fileName == null || fileName.length() == 0)
				return "?.?";
			return fileName;
		}
		public void cancelDownload() {
			DownloadManager.instance.cancelTask(task);
		}
		public void pauseDownload() {
			DownloadManager.instance.pauseTask(task);
		}
		private DownloadTask task;
		private int speed;
		//Progress shown when the total size is not specified
		private int unknownProgress = 0;
	}

	/**
	 * Read by the poll task through isRunning. onStop clears it, and onStart and onDestroy set it
	 * under the refreshTask lock before waking any waiter.
	 */
	private boolean running = true;
	
	/**
	 * Created on first use by createDialogs. Every caller resets the title and both buttons before
	 * showing it, because single deletes and batch deletes reuse the same instance.
	 */
	private AlertDialog dialog;
	private DialogInterface.OnClickListener batchOkListener;
	private DialogInterface.OnClickListener primaryClickListener;
	private DialogInterface.OnClickListener cancelClickListener;
	
	private AdapterView.OnItemLongClickListener itemLongClickListener = new DownloadItemLongClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new DownloadItemClickListener(this);
	private View.OnClickListener actionClickListener = new DownloadItemButtonListener(this);

	private TimerTask refreshTask = new DownloadPollTask(this);
	private Handler handler = new DownloadHandler(this);

	private LayoutInflater inflater;
	private Timer refreshTimer;

	private int itemPadding;

	@Override
	public int[] getItems() {
		return null;
	}
	
	@Override
	public boolean onOptionSelected(int item) {
		// Every option needs a target row; without one, the option is reported as not handled.
		if(selectedItem3 == null) {
			return false;
		}
		switch(item) {
		// Confirms a single delete. Like option 24, this leaves selectedItem3 set, while the
		// pause, cancel, remove and properties options clear it.
		case 6:
			if (dialog == null)
				createDialogs();
			dialog.setTitle(R.string.delete_item_title);
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(
					android.R.string.ok), primaryClickListener);
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(
					android.R.string.cancel), cancelClickListener);
			dialog.show();
			return true;
		case 20:
			// Pause and cancel apply only to active downloads; on a completed item they just clear
			// the selection.
			if(selectedItem3 instanceof DownloadingItem) {
				((DownloadingItem)selectedItem3).pauseDownload();
			}
			selectedItem3 = null;
			return true;
		case 21:
			if(selectedItem3 instanceof DownloadingItem) {
				((DownloadingItem)selectedItem3).cancelDownload();
			}
			selectedItem3 = null;
			return true;
		case 22:
			removeItem(selectedItem3);
			selectedItem3 = null;
			return true;
		// Builds a read-only summary of name, size, directory and URL from the selected item.
		case 23: {
			Resources res = getResources();
			new AlertDialog.Builder(this).setTitle(R.string.download_properties)
				.setMessage(res.getString(R.string.property_file_name) + "\n" + selectedItem3.fileName + "\n\n"
					+ res.getString(R.string.property_file_size) + "\n" + selectedItem3.getSizeText()
					+ res.getString(R.string.property_size_suffix) + "\n\n" + res.getString(R.string.property_directory) + "\n" + selectedItem3.directory
					+ "\n\n" + res.getString(R.string.property_url) + "\n" + selectedItem3.url)
				.setPositiveButton(android.R.string.ok,new DialogCancelListener(this)).create().show();
			selectedItem3 = null;
			return true; }
		case 24:
			// Rename is offered only for completed files. The inflated view is kept in renameView,
			// which getRenameView returns.
			if(selectedItem3 instanceof DownloadedItem) {
				renameView = inflater.inflate(2130903060, null);
				EditText text = (EditText)renameView.findViewById(R.id.file_name);
				text.setText(selectedItem3.fileName);
				text.setOnFocusChangeListener(new SelectAllOnFocusListener(this));
				new AlertDialog.Builder(this)
					.setView(renameView).setTitle(R.string.rename_title)
					.setPositiveButton(android.R.string.ok, new RenameListener(this))
					.setNegativeButton(android.R.string.cancel, new ClearDownloadsListener(this))
					.create().show();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Decides the list from the item's type, updates that list, its adapter and the title count,
	 * and then asks the manager to delete the task. The final flag is true for completed items and
	 * false for active ones.
	 */
	public void removeItem(DownloadItem item) {
		if(item instanceof DownloadedItem) {
			secondItems.remove(item);
			secondAdapter.notifyDataSetChanged();
			super.setTitleText(getResources().getString(R.string.downloaded_title, secondItems.size()));
			DownloadManager.instance.deleteTask(this, item.directory, item.url, item.referer, item.fileName, true);
		} else {
			firstItems.remove(item);
			firstAdapter.notifyDataSetChanged();
			super.setTitleText(getResources().getString(R.string.downloading_title, firstItems.size()));
			DownloadManager.instance.deleteTask(this, item.directory, item.url, item.referer, item.fileName, false);
		}
	}
	
	@Override
	protected boolean isSelectable(int position) {
		return true;
	}
	
	@Override
	protected int getProgressMax() {
		// The count of rows in the visible list, which is the upper bound for the marked count in
		// edit mode.
		return currentItems.size();
	}

	@Override
	protected int getLayoutId() {
		return 2130903059;
	}
	
	private View dialogView, renameView;

	@Override
	protected int getTitleResId() {
		return R.string.title_downloads;
	}

	@Override
	protected void bindViewHolder(AListTest$BaseItem item, AListTest$BaseViewHolder holder) {
		bindItem((DownloadItem) item, (DownloadViewHolder) holder);
	}

	/**
	 * With a count above zero, shows a batch delete confirmation titled with that count; with
	 * zero, only shows a toast.
	 */
	@Override
	protected void onProgressChanged(int count) {
		if(count > 0) {
			if(dialog == null) {
				createDialogs();
			}
			Resources res = getResources();
			dialog.setTitle(res.getString(R.string.delete_count_title, count));
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, res.getString(
					android.R.string.ok), batchOkListener);
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, res.getString(
					android.R.string.cancel), (DialogInterface.OnClickListener)null);
			dialog.show();
		} else {
			Toast.makeText(DownloadActivity.this, getString(R.string.nothing_selected), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void scaleImage() {
		if(dialog == null) {
			createDialogs();
		}
		dialog.setTitle(R.string.delete_item_title);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(
				android.R.string.ok), deleteOkListener);
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(
				android.R.string.cancel), (DialogInterface.OnClickListener)null);
		dialog.show();
	}

	protected void onEditModeRequested(int mode) {
		// Ignores the requested mode and toggles edit mode.
		setMode(101);
	}
	
	@Override
	public void onTaskAdded(DownloadManager manager, DownloadTask task) {
		// Forwards the event as handler message 0 instead of changing the lists here.
		// onDownloadComplete uses code 1 for the same path.
		Message msg = Message.obtain();
		msg.obj = task;
		msg.what = 0;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onDownloadComplete(DownloadManager manager, DownloadTask task) {
		Message msg = Message.obtain();
		msg.obj = task;
		msg.what = 1;
		handler.sendMessage(msg);
	}

	private void refreshAfterAction() {
		// Mode 2 is edit mode; leaving it before switching pages keeps checkboxes and marks from
		// carrying over.
		if(mode == 2) {
			setMode(101);
			currentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean showNextList() {
		// Returns true even when super did not switch. The menu event, marked count and
		// "downloaded" title are updated only after a real switch.
		if(super.showNextList()) {
			menuController.onEvent(106, 0, 0);
			updateSelectedCount(secondItems);
			super.setTitleText(getResources().getString(R.string.downloaded_title, secondItems.size()));
		}
		return true;
	}

	@Override
	public boolean showPreviousList() {
		boolean previous = super.showPreviousList();
		if(previous) {
			menuController.onEvent(105, 0, 0);
			updateSelectedCount(currentItems);
			super.setTitleText(getString(R.string.downloading_title, firstItems.size()));
		}
		return previous;
	}
	
	/**
	 * Counts marked rows and passes the count on, but only in edit mode.
	 */
	private void updateSelectedCount(ArrayList<AListTest$BaseItem> items) {
		if(mode == 2) {
			int count = 0;
			for(int i = 0, size = items.size(); i < size; i++) {
				if(items.get(i).marked)
					count++;
			}
			updateProgress(count);
		}
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	@Override
	protected void loadItems(int page) {
	}
	
	private DeleteItemListener deleteOkListener = new DeleteItemListener(this);

	@Override
	public void setMode(int mode) {
		switch(mode) {
		// Works as a toggle: in mode 2 it hides the action panel and clears all marks; otherwise
		// it shows checkboxes on every row, and shows the action panel only when the current list
		// is non-empty.
		case 101:
			if(this.mode == 2) {
				titleLayout.hideActionPanel();
				clearMarks();
				selectAll(false);
				menuController.setEditMode(false);
				setEditMode(false);
				setTitleMode(false);
			} else {
				if(currentItems.size() > 0)
					titleLayout.showActionPanel();
				selectAll(true);
				menuController.setEditMode(true);
				setEditMode(true);
				setTitleMode(true);
			}
			break;
		// 105 and 106 leave edit mode first, then switch to the completed or the active list.
		case 105:
			refreshAfterAction();
			showNextList();
			break;
		case 106:
			refreshAfterAction();
			showPreviousList();
			break;
		default:
			break;
		}
	}
	
	/**
	 * checked makes a row show its checkbox. Turning it off also clears marked, so no hidden
	 * selection remains, and the selected count goes back to 0.
	 */
	private void selectAll(boolean select) {
		ArrayList<AListTest$BaseItem> items = currentItems;
		for(int i = 0, size = items.size(); i < size; i++) {
			AListTest$BaseItem item = items.get(i);
			item.checked = select;
			if(!select)
				item.marked = false;
		}
		updateProgress(0);
	}
	
	/**
	 * Static bridges for list classes outside this class that need the private binding methods.
	 */
	public static void bindItemOf(DownloadActivity activity, DownloadItem downloadItem, DownloadViewHolder holder) {
		activity.bindItem(downloadItem, holder);
	}
	public static void bindDownloadingItemOf(DownloadActivity activity, DownloadViewHolder holder, DownloadingItem item) {
		activity.bindDownloadingItem(holder, item);
	}
	
	private void bindItem(DownloadItem item, DownloadViewHolder holder) {
		// In edit mode the checkbox icon replaces the status text, and the marked flag chooses
		// between the two checkbox images.
		if(item.checked) {
			holder.iconView.setVisibility(View.VISIBLE);
			holder.statusView.setVisibility(View.INVISIBLE);
			holder.pauseIconView.setVisibility(View.VISIBLE);
			if(item.marked)
				holder.iconView.setImageResource(2130837507);
			else
				holder.iconView.setImageResource(2130837506);
			if(item instanceof DownloadingItem) {
				holder.pauseIconView.setVisibility(View.INVISIBLE);
				holder.deleteIconView.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.iconView.setVisibility(View.GONE);
			holder.statusView.setVisibility(View.VISIBLE);
			holder.pauseIconView.setVisibility(View.INVISIBLE);
			holder.deleteIconView.setVisibility(View.VISIBLE);
		}
		holder.leftView = holder.iconView;
		// Completed rows hide the progress bar, show the size followed by the completion date, and
		// choose the status from the file type: music and video (1, 5) share one text, apps (4)
		// get another, and everything else gets a third.
		if(item instanceof DownloadedItem) {
			DownloadedItem dli = (DownloadedItem)item;
			int icon;
			holder.progressBar.setVisibility(View.GONE);
			holder.titleView.setText(dli.fileName);
			holder.sizeView.setText(dli.getSizeText() + "  " + dli.date);
			icon = fileIcons[item.fileType];
			holder.actionIconView.setImageResource(icon);
			switch(item.fileType) {
			case 1:
			case 5:
				holder.statusView.setText(R.string.download_done_media);
				break;
			case 4:
				holder.statusView.setText(R.string.download_done_apk);
				break;
			default:
				holder.statusView.setText(R.string.download_done_file);
			}
		} else if(item instanceof DownloadingItem) {
			bindDownloadingItem(holder, (DownloadingItem)item);
		}
		// Padding is set again on every bind, so recycled views keep the same indent.
		holder.itemView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
	}
	
	private void bindDownloadingItem(DownloadViewHolder holder, DownloadingItem item) {
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.progressBar.setProgress(item.getPercent());
		holder.titleView.setText(item.getFileName());
		// Combines downloaded and total size, speed, percent and time left into one line; for
		// example "1.54K/2.5M 200.0K/s 0% " followed by the status text.
		holder.sizeView.setText(item.getDownloadedText() + "/" + item.getSizeText() + 
				" " + item.getSpeedText() + " " + item.getPercent() + "% " + item.getStatusText(this));
		// Any state other than 1 to 4 shows as waiting.
		int text = R.string.download_state_waiting;
		switch(item.getState()) {
		case 1:
			text = R.string.download_state_running;
			break;
		case 2:
			text = R.string.download_state_queued;
			break;
		case 3:
		case 4:
			text = R.string.download_state_stopped;
			break;
		}
		int icon = fileIcons[item.fileType];
		holder.actionIconView.setImageResource(icon);
		holder.statusView.setText(text);
	}

	/**
	 * Clears all three lists before refilling them, because currentItems can be the same list as
	 * firstItems or secondItems. Completed tasks fill secondItems and active tasks fill
	 * firstItems, and each rebuild creates new item objects.
	 */
	private void reloadItems() {
		firstItems.clear();
		secondItems.clear();
		currentItems.clear();
		loadDownloadedItems();
		loadDownloadingItems();
	}

	@Override
	public void refreshList() {
		reloadItems();
		firstAdapter.notifyDataSetChanged();
		secondAdapter.notifyDataSetChanged();
	}

	/**
	 * Told by DownloadListAdapter after each row is bound; nothing to do here.
	 */
	public void onItemBound(int position, int count) {
	}

	private void loadDownloadingItems() {
		// Each new DownloadingItem sets itself as its task's result listener.
		Vector tasks = DownloadManager.instance.getActiveTasks();
		for (int i = 0; i < tasks.size(); i++) {
			DownloadTask t = (DownloadTask) tasks.get(i);
			DownloadingItem item = new DownloadingItem(t);
			firstItems.add(item);
		}
	}

	private void loadDownloadedItems() {
		Vector tasks = DownloadManager.instance.getCompletedTasks();
		for (int i = 0; i < tasks.size(); i++) {
			DownloadTask t = (DownloadTask) tasks.get(i);
			DownloadedItem item = new DownloadedItem(t);
			
			secondItems.add(item);
		}
	}

	/**
	 * Builds the shared delete dialog and the three listeners it can use. Every caller checks
	 * dialog for null first, so this runs at most once per activity.
	 */
	private void createDialogs() {
		dialogView = inflater.inflate(2130903061, null);
		dialog = new AlertDialog.Builder(DownloadActivity.this).setView(
				dialogView).create();
		primaryClickListener = new DeleteItemListener2(this);
		batchOkListener = new DeleteDownloadsListener(this);
		cancelClickListener = new ClearSelectionListener(this);
}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// firstItems holds active downloads and secondItems holds completed ones. The view starts
		// on the first list.
		firstItems = new ArrayList<AListTest$BaseItem>();
		secondItems = new ArrayList<AListTest$BaseItem>();
		currentItems = firstItems;
		inflater = LayoutInflater.from(this);
		menuController = new MenuView(this, this.findViewById(R.id.menu), 4, this);
		itemPadding = getResources().getDimensionPixelOffset(R.dimen.list_item_indent);
		refreshTimer = new Timer();
		// Starts the poll at once and repeats it every 1000 ms for the life of the activity;
		// onDestroy cancels it.
		refreshTimer.schedule(refreshTask, 0, 1000);
		// Each list gets its own adapter, built with 2 for the active list and 1 for the completed
		// list.
		firstAdapter = new DownloadListAdapter(this, this, 2);
		secondAdapter = new DownloadListAdapter(this, this, 1);
		currentAdapter = firstAdapter;
		firstListView.setAdapter(firstAdapter);
		secondListView.setAdapter(secondAdapter);
		super.setTitleText(getString(R.string.downloading_title));
		firstListView.setOnItemClickListener(itemClickListener);
		secondListView.setOnItemClickListener(itemClickListener);
		firstListView.setOnItemLongClickListener(itemLongClickListener);
		secondListView.setOnItemLongClickListener(itemLongClickListener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back leaves edit mode instead of closing the screen; in any other mode the case
			// falls through to the default handling.
			if (mode == 2) {
				setMode(101);
				return true;
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Lists are rebuilt here, so changes made while the screen was hidden show when it
		// returns.
		reloadItems();
		firstAdapter.notifyDataSetChanged();
		secondAdapter.notifyDataSetChanged();
		
		DownloadManager.instance.setTransferListener((TransferListener) this);
		// Setting running and calling notifyAll under the task's monitor wakes a poll that is
		// waiting on refreshTask.
		synchronized (refreshTask) {
			running = true;
			refreshTask.notifyAll();
		}
		if(getCurrentPage() == 0) {
			super.setTitleText(getResources().getString(R.string.downloading_title, firstItems.size()));
			
		} else {
			super.setTitleText(getResources().getString(R.string.downloaded_title, secondItems.size()));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the flag lets the poll task pause. Removing the listener stops manager
		// callbacks while the screen is hidden.
		running = false;
		DownloadManager.instance.setTransferListener(null);
	}

	@Override
	protected void onDestroy() {
		refreshTimer.cancel();
		// A poll waiting since onStop is let go, so that the cancelled timer's thread ends.
		synchronized (refreshTask) {
			running = true;
			refreshTask.notifyAll();
		}
		super.onDestroy();
	}
	
	/**
	 * Static accessors let the listener, handler and poll classes reach this activity's private
	 * fields.
	 */
	public static DownloadItem getSelectedItem(DownloadActivity activity) {
		return activity.selectedItem3;
	}
	public static DownloadItem setSelectedItem(DownloadActivity activity, DownloadItem item) {
		activity.selectedItem3 = item;
		return item;
	}
	public static LayoutInflater getInflater(DownloadActivity activity) {
		return activity.inflater;
	}
	public static View.OnClickListener getActionClickListener(DownloadActivity activity) {
		return activity.actionClickListener;
	}
	/**
	 * The row chosen for the options in onOptionSelected. It is set from outside through
	 * setSelectedItem, and null means no target.
	 */
	private DownloadItem selectedItem3;
	
	public static boolean isRunning(DownloadActivity activity) {
		return activity.running;
	}
	public static Handler getHandler(DownloadActivity activity) {
		return activity.handler;
	}
	public static View getDialogView(DownloadActivity activity) {
		return activity.dialogView;
	}
	public static View getRenameView(DownloadActivity activity) {
		return activity.renameView;
	}
}
