/*
 * Shows twelve shortcut slots, each an icon and title bound by index to BrowserDatabase.shortcuts,
 * inside a ViewGroup whose child pages sit side by side and scroll horizontally. Touches feed a
 * GestureDetector and end in snapToPage, which animates to a page with the Scroller driven by
 * computeScroll and mirrors the page to the point indicator and UserInfo.shortcutScreen. Saved
 * thumbnails are read on a ThumbRefreshThread and passed to the UI through the ThumbHandler.
 * Record changes made elsewhere are applied by refresh from the BookmarkRecord flags, and
 * PageThumbLoader callbacks write downloaded images to the slot file and the database.
 */
package com.pellanex.xbrowser.gowidget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.pellanex.xbrowser.BrowserActionInterface;
import com.pellanex.xbrowser.EditTextActivity;
import com.pellanex.xbrowser.GoDragView;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.gowidgetutils.PageThumbLoader;
import com.pellanex.xbrowser.gowidgetutils.PageThumbLoader$onDownloadListener;
import com.pellanex.xbrowser.ui.DialogHelper;
import com.alnora.gobrowser.webpage.UserInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import unnamed.BrowserDatabase;
import unnamed.BrowserCommandTarget;
import unnamed.BookmarkRecord;
import unnamed.ShortcutThumbHolder;
import unnamed.ThemeManager;
import unnamed.ThumbGestureListener;
import unnamed.ThumbHandler;
import unnamed.ThumbRefreshThread;

public class WidgetShortcutThumb extends ViewGroup implements
		PageThumbLoader$onDownloadListener, BrowserCommandTarget
{
	/**
	 * Cell ids within a row; with the three rowIds they give 12 holders at slot = row * 4 + col,
	 * so row 2, column 1 is slot 9.
	 */
	private static final int[] cellIds =
	{
		R.id.shortcut_cell1,
		R.id.shortcut_cell2,
		R.id.shortcut_cell3,
		R.id.shortcut_cell4
	};
	private static final int[] rowIds =
	{
		R.id.shortcut_row1,
		R.id.shortcut_row2,
		R.id.shortcut_row3
	};

	/**
	 * Built-in icon per slot index, written by saveDefaultIcons; a 0 entry means that slot gets no
	 * default image.
	 */
	private static final int defaultIcons[]
	= {
		R.drawable.home_icon_1, // 0
		R.drawable.home_icon_3, // 1
		R.drawable.home_icon_4, // 2
		0, // 3
		R.drawable.home_icon_5, // 4
		R.drawable.home_icon_6, // 5
		R.drawable.home_icon_7, // 6
		R.drawable.home_icon_8, // 7
		R.drawable.home_icon_mobile, // 8
		R.drawable.home_icon_tv, // 9
		R.drawable.home_icon_music, // 10
		0, // 11
	};

	private BrowserActionInterface actionListener;
	/**
	 * Static theme resources, loaded once while addIcon is still null and then shared by every
	 * instance.
	 */
	private static Drawable addIcon;
	private static Drawable shortcutBackground;
	private static int textColor;
	/**
	 * Field initialisers run before the constructor body, so this listener already exists when
	 * init builds the GestureDetector from it.
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener =
		new ThumbGestureListener(this);;
	private Handler handler;
	private boolean firstLayout = true;
	private GestureDetector gestureDetector;
	/**
	 * Starts on the page last stored in UserInfo; smoothScrollToPage writes each new page back
	 * there.
	 */
	private int currentPage = UserInfo.shortcutScreen;
	private int dragOffset;
	private int dragStartX;
	/**
	 * When set, lifting or cancelling a touch does not snap to a page.
	 */
	public boolean scrollLocked = false;
	private Scroller scroller;
	private int padding;
	private boolean ready = false;
	/**
	 * One holder per slot, created on the first onMeasure; code that indexes it earlier finds null
	 * entries.
	 */
	private ShortcutThumbHolder cells[] = new ShortcutThumbHolder[12];
	private BrowserDatabase shortcutStore;
	private int scrollDuration = 500;
	private WidgetShortcutPoint pointIndicator;
	/**
	 * Slot the option menu acts on, set through setSelectedIndex; -1 is not a valid index, so it
	 * must be set before onOptionSelected runs.
	 */
	private int selectedIndex = -1;

	public WidgetShortcutThumb(Context context)
	{
		super(context);
		// Created before init so it exists by the time onMeasure starts the refresh thread that
		// posts to it.
		handler = new ThumbHandler(this);
		init(context);
	}

	public WidgetShortcutThumb(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		handler = new ThumbHandler(this);
		init(context);
	}

	public WidgetShortcutThumb(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		handler = new ThumbHandler(this);
		init(context);
	}

	/**
	 * Called from both onInterceptTouchEvent and onTouchEvent so the gesture detector sees the
	 * stream whether or not a child takes it.
	 */
	private void handleTouch(MotionEvent event)
	{
		// A press turns off GoDragView dragging while this grid has the gesture; up or cancel
		// turns it back on.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			GoDragView.dragEnabled = false;
		}

		gestureDetector.onTouchEvent(event);

		if ((event.getAction() == MotionEvent.ACTION_UP)
				|| (event.getAction() == MotionEvent.ACTION_CANCEL))
		{
			if (!scrollLocked)
			{
				snapToPage();
			}
			GoDragView.dragEnabled = true;
		}
	}

	/**
	 * Opens EditTextActivity as request type 2 with the bookshelf labels and the slot's title and
	 * url as the initial text.
	 */
	private void startEditActivity(String thedata[])
	{
		Intent intent = new Intent(getContext(), EditTextActivity.class);
		intent.putExtra("reqType", 2);

		String strArray[] = getResources().getStringArray(R.array.bookshelf_dialog_texts);
		// The add-bookmark title: EditTextActivity adds the bookmark only under this title.
		intent.putExtra("title", R.string.title_add_bookmark);
		intent.putExtra("text", strArray);
		intent.putExtra("edit", thedata);
		getContext().startActivity(intent);
	}

	private boolean isPresetName(String target)
	{
		for (int i = 0; i < BrowserDatabase.categoryKeys.length; i++)
		{
			if (BrowserDatabase.categoryKeys[i].equals(target))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Save the default icons to disk.
	 */
	public static String saveDefaultIcons(Context context)
	{
		Resources rsc = context.getResources();
		// Only slots with no image file and a nonzero icon are written; a file that cannot be
		// opened stops the loop, so later slots are left unwritten. The result is always an empty
		// string.
		for (int i = 0; i < 12; ++i)
		{
			if (i < defaultIcons.length)
			{
				File icon = UserInfo.getSlotFile(i);
				if (!icon.exists() && (defaultIcons[i] != 0))
				{
					Bitmap bitmap = BitmapFactory.decodeResource(rsc,
							defaultIcons[i]);
					FileOutputStream image;
					try
					{
						image = new FileOutputStream(icon);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, image);
					} catch (FileNotFoundException ex)
					{
						ex.printStackTrace();
						break;
					}
				}
			}
		}

		return "";
	}

	/**
	 * Load the saved thumbnails of all non-empty slots and post them
	 * to the handler.
	 */
	private void sendThumbnails()
	{
		// Decoding happens on the calling thread and each bitmap is posted with what 1 and arg1
		// set to the slot; records with status 2 are skipped, so those cells keep the add icon.
		for (int i = 0; i < 12; ++i)
		{
			BookmarkRecord event = BrowserDatabase.shortcuts[i];
			if (event.status != 2)
			{
				File f = UserInfo.getSlotFile(event.position);
				if (f.exists())
				{
					Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
					Message msg = Message.obtain();
					msg.what = 1;
					msg.arg1 = i;
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
			}
		}
	}

	private void loadThumbs()
	{
		// move logic out of the 'dragging/ui' thread
		new ThumbRefreshThread(this).start();
	}

	/**
	 * A pending sync clears all cells and reloads every thumbnail in the background; otherwise,
	 * when dataChanged is set, only records flagged checked are updated, each by its status. With
	 * neither flag set nothing happens.
	 */
	public void refresh()
	{
		// we need a complete refresh of all shortcuts
		if (BookmarkRecord.syncPending)
		{
			BookmarkRecord.syncPending = false;
			BookmarkRecord.dataChanged = false;
			// reset all icons
			for (int i = 0; i < BrowserDatabase.shortcuts.length; ++i)
			{
				cells[i].icon.setImageBitmap(null);
				cells[i].view.setBackgroundDrawable(addIcon);
				// A slot without a url shows the empty-slot text, while a slot with a url has its
				// title cleared.
				if ((BrowserDatabase.shortcuts[i].url == null)
						|| (BrowserDatabase.shortcuts[i].url.length() == 0))
				{
					cells[i].title.setText(R.string.shortcut_slot_empty);
				} else
				{
					cells[i].title.setText("");
				}
			}
			loadThumbs();
		}
		else
		{
			// We're flagged as having data changes that may influence what's displayed
			// so first, clear the flag.
			// Then iterate through the cells and pick out individual elements
			// that have changed state. Update them in-place.
			if (BookmarkRecord.dataChanged)
			{
				BookmarkRecord.dataChanged = false;
				for (int i = 0; i < BrowserDatabase.shortcuts.length; ++i)
				{
					BookmarkRecord item = BrowserDatabase.shortcuts[i];
					if (item.checked)
					{
						item.checked = false;
						// Status 1: a url equal to a category key gets its icon written from
						// resources at once and is stored with status 0; any other url is queued
						// on PageThumbLoader, whose callbacks below finish the slot.
						if (item.status == 1)
						{
							// check if the given item corresponds to one of the default categories
							boolean handled = false;
							for (int k = 0; k < BrowserDatabase.categoryKeys.length; ++k)
							{
								if (BrowserDatabase.categoryKeys[k].equals(item.url))
								{
									handled = true;
									// yes, so load its icon right now and save the image
									File bmpfile = UserInfo.getSlotFile(i);
									if (bmpfile.exists())
									{
										bmpfile.delete();
									}
									Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
											BrowserDatabase.categoryIcons[k]);
									FileOutputStream image;
									try
									{
										image = new FileOutputStream(bmpfile);
									} catch (FileNotFoundException ex)
									{
										ex.printStackTrace();
										// If the file cannot be opened, the search ends with
										// handled already true, so the item is neither given an
										// icon nor queued.
										break;
									}
									bitmap.compress(Bitmap.CompressFormat.PNG, 100, image);
									cells[i].view.setBackgroundDrawable(null);
									cells[i].icon.setImageBitmap(bitmap);
									cells[i].title.setText(BrowserDatabase.categoryNames[k]);
									item.status = 0;
									BrowserDatabase.getInstance().updateShortcut(item);
									break;
								}
							}
							// no, so async download/load
							if (!handled)
							{
								PageThumbLoader.getInstance().enqueue(this.getContext().getApplicationContext(), item);
							}
						} else if (item.status == 2)
						{
							// Status 2 turns the cell at item.position back into an add slot;
							// status 5 only updates the title and sets the record to 0 in memory.
							int index = item.position;
							cells[index].view.setBackgroundDrawable(addIcon);
							cells[index].icon.setImageDrawable(null);
							cells[index].title.setText(R.string.shortcut_slot_default);
						} else if (item.status == 5)
						{
							cells[item.position].title.setText(item.title);
							item.status = 0;
						}
					}
				}
			}
		}
	}

	@Override
	public void computeScroll()
	{
		super.computeScroll();
		// Each frame moves to the Scroller's current x and asks for another frame until the
		// animation ends.
		if (scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	public void smoothScrollToPage(int whichPage)
	{
		if (!scroller.isFinished())
		{
			scroller.abortAnimation();
		}

		// Clamped to 0 through childCount-1. Duration grows with the pages crossed: going from
		// page 0 to page 2 gives delta 2 and 1000 ms, and staying on the same page still takes 500
		// ms.
		whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
		int delta = Math.abs(whichPage - currentPage);
		int sx = getScrollX();
		// dx is measured from the current scroll, so a partly dragged view still ends exactly at
		// page times width.
		int dx = getWidth() * whichPage - sx;
		final int duration = scrollDuration * (delta == 0 ? 1 : delta);
		scroller.startScroll(sx, 0, dx, 0, duration);
		currentPage = whichPage;

		if (pointIndicator != null)
		{
			pointIndicator.setCurrentIndex(currentPage);
		}
		UserInfo.shortcutScreen = currentPage;
		invalidate();
	}

	public void setActionListener(BrowserActionInterface listener)
	{
		this.actionListener = listener;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	/**
	 * Children are laid side by side at their measured widths and the full height, so page n
	 * starts at n times the width when every page is as wide as this view.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (changed)
		{
			// Position the children
			int childTop = 0;
			int childLeft = 0;

			final int count = getChildCount();
			for (int i = 0; i < count; i++)
			{
				final View child = getChildAt(i);
				if (child.getVisibility() != View.GONE)
				{
					int childWidth = child.getMeasuredWidth();
					child.layout(child.getPaddingLeft() + childLeft, childTop,
							childLeft + childWidth - child.getPaddingRight(), b
									- t);
					childLeft += childWidth;
				}
			}
			// Restores the current page without animation after the children move.
			jumpToPage(currentPage);
			if (firstLayout)
			{
				firstLayout = false;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Measure children
		final int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			// Each child gets this view's own specs, so each page can be as wide as the grid.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		// Cells are bound to their views once, on the first measure, and start as empty "add"
		// slots before thumbnails load. A parent may measure more than once before the first
		// layout, so the flag is cleared here.
		if (firstLayout)
		{
			firstLayout = false;
			for (int row = 0; row < rowIds.length; ++row)
			{
				View r = findViewById(rowIds[row]);
				for (int col = 0; col < cellIds.length; ++col)
				{
					int count2 = row * cellIds.length + col;
					cells[count2] = new ShortcutThumbHolder(this);
					cells[count2].view = r.findViewById(cellIds[col]).findViewById(R.id.shortcut_contents);
					cells[count2].icon = (ImageView)cells[count2].view.findViewById(R.id.thumb);
					cells[count2].title = (TextView)cells[count2].view.findViewById(R.id.thumb_title);
					cells[count2].title.setTextColor(textColor);
					cells[count2].view.setClickable(true);
					cells[count2].view.setFocusable(true);
					cells[count2].view.setBackgroundDrawable(addIcon);
					cells[count2].title.setText(R.string.shortcut_slot_default);
				}
			}

			loadThumbs();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		handleTouch(event);
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		handleTouch(event);
		// Returning false leaves the events with the cells, so they still get their clicks while
		// the detector watches.
		return false;
	}

	public void setPointIndicator(WidgetShortcutPoint pointIndicator)
	{
		this.pointIndicator = pointIndicator;

		// Three dots, with the first shown as active whatever currentPage is.
		pointIndicator.setDotCount(3);
		pointIndicator.setCurrentIndex(0);
	}

	/**
	 * Scrolls at once with no animation and leaves currentPage unchanged.
	 */
	private void jumpToPage(int whichPage)
	{
		scrollTo(getWidth()*whichPage, 0);
	}

	@Override
	public void scrollTo(int x, int y)
	{
		super.scrollTo(x, y);
	}

	/**
	 * Chooses the page from the scroll position and the sign of dragOffset. With width 480 and
	 * scrollX 100, a non-positive offset gives (100+60)/480 = 0 and a positive one gives
	 * (100+420)/480 = 1: a positive offset moves on once an eighth of the next page shows, and
	 * otherwise the next page is chosen only within an eighth of it.
	 */
	private void snapToPage()
	{
		int width = getWidth();
		int snapX = getScrollX();

		int whichPage;
		if (dragOffset <= 0)
		{
			whichPage = (snapX + width / 8) / width;
		}
		else
		{
			whichPage = (snapX + 7 * width / 8) / width;
		}
		smoothScrollToPage(whichPage);
	}

	private void init(Context context)
	{
		// Registers this grid for PageThumbLoader's download callbacks.
		PageThumbLoader.getInstance().setDownloadListener(this);
		scroller = new Scroller(context);

		gestureDetector = new GestureDetector(gestureListener);

		if (addIcon == null)
		{
			addIcon = ThemeManager.getInstance().getDrawable("shortcut_add",
					R.drawable.shortcut_plus);
			shortcutBackground = ThemeManager.getInstance().getDrawable(
					"shortcut_background", R.drawable.shortcut_background);
			textColor = ThemeManager.getInstance().getColor(
					"shortcut_text_color", R.color.shortcut_text_color);
		}
		// padding is per instance, so every grid reads it, not only the first one.
		padding = context.getResources().getDimensionPixelOffset(
				R.dimen.thumb_padding);

	}

	/**
	 * Shows the slot as waiting, with the progress icon, until its download reports back.
	 */
	@Override
	public void onDownloadQueued(BookmarkRecord data)
	{
		cells[data.position].view.setBackgroundDrawable(shortcutBackground);
		cells[data.position].icon.setImageResource(R.drawable.progress_ic_downloading);
		cells[data.position].title.setText(R.string.shortcut_slot_waiting);
	}

	/**
	 * Clears the stored thumbnail and, unless the record already has status 2, blanks and saves
	 * it; then it posts a message with a null bitmap and arg2 0 so the cell is reset on the
	 * handler's thread.
	 */
	@Override
	public void onDownloadFailed(BookmarkRecord data)
	{
		int position = data.position;
		BookmarkRecord item = BrowserDatabase.shortcuts[position];
		item.thumbnail = "";
		if (item.status != 2)
		{
			item.status = 2;
			resetShortcut(getContext(), BrowserDatabase.shortcuts[data.position], true);
		}
		// reset the slot UI
		Message msg = Message.obtain();
		msg.what = 1;
		msg.arg1 = position;
		msg.arg2 = 0;
		msg.obj = null;
		handler.sendMessage(msg);
	}

	@Override
	public void onThumbnailDownloaded(BookmarkRecord data, Bitmap thumb)
	{
		// A null thumbnail clears and saves the record and resets the cell directly; option 6 in
		// onOptionSelected uses this path to empty a slot.
		if (thumb == null)
		{
			// no thumbnail: clear the slot
			resetShortcut(getContext(), BrowserDatabase.shortcuts[data.position], true);
			cells[data.position].view.setBackgroundDrawable(addIcon);
			cells[data.position].icon.setImageBitmap(null);
			cells[data.position].title.setText(R.string.shortcut_slot_default);
		}
		else
		{
			// dump the thumb to disk + copy the metadata into the slot
			int position = data.position;
			// Copies url and title from the downloaded record into the slot and sets it to status
			// 0 before saving.
			BookmarkRecord pref = BrowserDatabase.shortcuts[position];
			pref.url = data.url;
			pref.title = data.title;
			pref.status = 0;
			if (pref.url.equalsIgnoreCase(data.url))
			{
				// save the data to disk
				File f = UserInfo.getSlotFile(pref.position);
				FileOutputStream fos = null;
				if (f.exists())
				{
					f.delete();
				}
				try
				{
					fos = new FileOutputStream(f);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				// If the file could not be opened the image is not written, but the bitmap is
				// still posted and the record still saved.
				if (fos != null)
				{
					thumb.compress(Bitmap.CompressFormat.PNG, 100, fos);
				}
				// send the thumb to the UI thread
				Message msg = Message.obtain();
				msg.what = 1;
				msg.arg1 = position;
				msg.obj = thumb;
				msg.arg2 = 10;
				handler.sendMessage(msg);
				// store the result to DB
				resetShortcut(getContext(), pref, false);
			}
		}
	}

	/**
	 * With clear set, the record is emptied and given status 2 before saving; otherwise it is
	 * saved as it is. The database instance is fetched once and kept, and the result is always
	 * true.
	 */
	public boolean resetShortcut(Context context, BookmarkRecord item,
			boolean clear)
	{
		if (clear)
		{
			item.title = "";
			item.url = "";
			item.status = 2;
		}
		if (this.shortcutStore == null)
		{
			this.shortcutStore = BrowserDatabase.getInstance();
		}
		shortcutStore.updateShortcut(item);
		return true;
	}

	@Override
	public boolean onOptionSelected(int id)
	{
		// Ids 0 and 1 both open the slot's url through actionListener, with id 0 passing true as
		// the third argument; a url matching defaultShortcuts passes 1, and a url of one character
		// or less is not opened.
		BookmarkRecord item = BrowserDatabase.shortcuts[selectedIndex];
		boolean menuHandled = true;
		switch (id)
		{
			case 0:
			case 1:
				// check if the given URL is a default URL
				boolean isDefault = false;
				int len = BrowserDatabase.defaultShortcuts.length;
				for (int i = 0; i < len; ++i)
				{
					if (item.url.equalsIgnoreCase(BrowserDatabase.defaultShortcuts[i]))
					{
						isDefault = true;
						break;
					}
				}
				if ((item.url == null) || (item.url.length() <= 1))
				{
					break;
				}
				actionListener.onStateChanged(item.url, true, id == 0, isDefault ? 1 : 0, false);
				break;
			case 2:
				DialogHelper.showInfoDialog(this.getContext(), item.title, item.url, false);
				break;
			// 4 opens the add-bookmark editor prefilled, 5 edits the url of slot selectedIndex, 6
			// empties the slot, and 11 opens the editor for the slot with no prefilled text; any
			// other id returns false.
			case 4:
				this.startEditActivity(new String[]
						{
							item.title,
							item.url
						});
				break;
			case 5:
			{
				Intent editIntent = new Intent();
				editIntent.putExtra("title", R.string.title_edit_item);
				editIntent.putExtra("reqType", 5);
				editIntent.putExtra("text", this.getContext().getResources().getStringArray(R.array.shortcut_edit_labels));
				editIntent.putExtra("edit", new String[]
						{
							item.url
						});
				editIntent.putExtra("shortcutid", selectedIndex);
				editIntent.setClass(getContext(), EditTextActivity.class);
				getContext().startActivity(editIntent);
				break;
			}
			case 6:
				item = BrowserDatabase.shortcuts[selectedIndex];
				onThumbnailDownloaded(item, null);
				break;
			case 11:
				Intent intent = new Intent();
				intent.putExtra("title", R.string.categories_assignnew_label);
				intent.putExtra("reqType", 5);
				intent.putExtra("text",this.getContext().getResources().getStringArray(R.array.shortcut_edit_labels));
				intent.putExtra("shortcutid", selectedIndex);
				intent.setClass(getContext(), EditTextActivity.class);
				getContext().startActivity(intent);
				break;
			default:
				menuHandled = false;
		}
		return menuHandled;
	}

	// Accessors used by the gesture listener, handler and refresh thread
	public static int setDragStartX(
			WidgetShortcutThumb webWidgetShortcutsScreen, int x)
	{
		// Each setter here stores the value on the given instance and returns it.
		webWidgetShortcutsScreen.dragStartX = x;
		return webWidgetShortcutsScreen.dragStartX;
	}

	public static int setDragOffset(
			WidgetShortcutThumb webWidgetShortcutsScreen, int offset)
	{
		webWidgetShortcutsScreen.dragOffset = offset;
		return webWidgetShortcutsScreen.dragOffset;
	}

	public static int setSelectedIndex(
			WidgetShortcutThumb webWidgetShortcutsScreen, int selectedIndex)
	{
		webWidgetShortcutsScreen.selectedIndex = selectedIndex;
		return webWidgetShortcutsScreen.selectedIndex;
	}

	public static boolean isPresetName(
			WidgetShortcutThumb webWidgetShortcutsScreen, String keys)
	{
		return webWidgetShortcutsScreen.isPresetName(keys);
	}

	public static int getDragStartX(
			WidgetShortcutThumb webWidgetShortcutsScreen)
	{
		return webWidgetShortcutsScreen.dragStartX;
	}

	public static int getCurrentPage(
			WidgetShortcutThumb webWidgetShortcutsScreen)
	{
		return webWidgetShortcutsScreen.currentPage;
	}

	public static void sendThumbnails(
			WidgetShortcutThumb webWidgetShortcutsScreen)
	{
		webWidgetShortcutsScreen.sendThumbnails();
	}

	public static BrowserActionInterface getActionListener(
			WidgetShortcutThumb webWidgetShortcutsScreen)
	{
		return webWidgetShortcutsScreen.actionListener;
	}

	public static int getPadding(WidgetShortcutThumb webWidgetShortcutsScreen)
	{
		return webWidgetShortcutsScreen.padding;
	}

	/**
	 * Returns the live array, so callers change the same holders the grid draws.
	 */
	public static ShortcutThumbHolder[] getCells(
			WidgetShortcutThumb webWidgetShortcutsScreen)
	{
		return webWidgetShortcutsScreen.cells;
	}

	public static Drawable getAddIcon()
	{
		return addIcon;
	}

	public static Drawable getShortcutBackground()
	{
		return shortcutBackground;
	}

}
