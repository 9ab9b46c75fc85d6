/*
 * A ListView that browses directories, starting at UserInfo.externalStorageDir. Each load rebuilds
 * one shared files list, made of a ".." entry plus the directory's entries, filtered when
 * filterMode is 1. It then sorts the list with Mycomparator and tells the adapter to refresh. The
 * adapter, the filter and the item-click listener are all given this view, and the static
 * accessors let code outside the class read and change its paths and files.
 */
package com.pellanex.xbrowser.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.alnora.gobrowser.webpage.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.FileListAdapter;
import unnamed.FileListFilter;
import unnamed.FileListItemClickListener;

public class FileListView extends ListView {
	
	private Context context;
	
	private Comparator comparator = new Mycomparator(this);
	private FileListAdapter adapter;

	private OnFileSelectListener onFileSelectListener;	
	
	private String currentPath;
	private String selectedPath;	
	
	private int filterMode = 0;
	
	/**
	 * Cleared and refilled in place, never replaced, so anyone holding the list from getFiles sees
	 * each new listing.
	 */
	private ArrayList files = new ArrayList();
	
	public FileListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FileListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public FileListView(Context context) {
		super(context);
		init(context);
	}	
	
	/**
	 * Returns its argument, so a caller can assign and use the path in one expression.
	 */
	public static String setCurrentPath(FileListView view, String path) {
		view.currentPath = path;
		return path;
	}
	
	public static ArrayList getFiles(FileListView view) {
		return view.files;
	}
	
	public static String getCurrentPath(FileListView view) {
		return view.currentPath;
	}
	
	public static void loadPath(FileListView view, String path) {
		view.loadPath(path);
	}
	
	public static OnFileSelectListener getOnFileSelectListener(FileListView view) {
		return view.onFileSelectListener;
	}
	
	public static String setSelectedPath(FileListView view, String path) {
		view.selectedPath = path;
		return path;
	}
	
	public static int getFilterMode(FileListView view) {
		return view.filterMode;
	}
	
	private void init(Context context) {
		
		this.context = context;
		
		this.currentPath = UserInfo.externalStorageDir;
		
		this.setOnItemClickListener(new FileListItemClickListener(this));
		
		// The first load runs before the adapter exists, so listFiles skips its refresh call that
		// time.
		loadPath(currentPath);
		
		adapter = new FileListAdapter(this, context);
		
		setAdapter(adapter);
	}
	
	private void listFiles(File directory) {
		File [] entries = null;
		
		if (filterMode == 1) {
			entries = directory.listFiles(new FileListFilter(this, 1));
		} else {
			// Any mode other than 1 lists every entry.
			entries = directory.listFiles();
		}
		
		files.clear();
		// ".." is added even when listing fails and entries is null, so an unreadable directory
		// still shows one row for going up.
		files.add(new File(directory.getAbsolutePath(), ".."));
		
		if (entries != null) {
			for (int i = 0; i < entries.length; i ++) {
				files.add(entries[i]);
			}
		}		
		
		// ".." counts as a directory when the parent exists, and its leading dot sorts it ahead of
		// names that start with a letter or digit.
		Collections.sort(files, comparator);
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();			
		}	
	}
	
	private void loadPath(String path) {					
		listFiles(new File(path));
	}
	
	public void setFilterMode(int mode) {
		// Setting the same mode again does not reload.
		if (mode != this.filterMode) {		
			this.filterMode = mode;
			loadPath(this.currentPath);
		}
	}
	
	public void setOnFileSelectListener(OnFileSelectListener listener) {
		this.onFileSelectListener = listener;
	}

	public void navigateTo(String path) {
		this.currentPath = path;
		// A path that does not exist falls back to the storage root, which is then listed.
		if (!new File(path).exists()) {
			this.currentPath = UserInfo.externalStorageDir;
		}
		loadPath(this.currentPath);
	}
	
	public boolean navigateUp() {
		boolean result = false;		
		// Going up stops at the storage root, compared ignoring case; this is the only place that
		// calls onPathChanged.
		if (!currentPath.equalsIgnoreCase(UserInfo.externalStorageDir)) {
			
			this.currentPath = new File(this.currentPath).getParent();
			loadPath(this.currentPath);
			result = true;
			
			if (onFileSelectListener != null) {
				onFileSelectListener.onPathChanged(this.currentPath);
			}
		}		
		return result;
	}	

	
	public String getSelectedPath() {
		// Mode 0 returns the last path given to setSelectedPath, which is null until one is set;
		// any other mode returns the current directory.
		if (filterMode == 0) {
			return this.selectedPath;
		} else {
			return this.currentPath;
		}
	}
	
	public String getCurrentPath() {
		return this.currentPath;
	}	
	
	public static interface OnFileSelectListener {
		
		void onFileSelected(File file);
		
		void onPathChanged(String newPath);
	}
	
	
	
	// Sorts directories before files, then by name ignoring case
	public static class Mycomparator implements Comparator {
		
		final FileListView view;
		
		public Mycomparator(FileListView view) {
			this.view = view;
		}
		
		@Override
		public int compare(Object object1, Object object2) {

			File file1 = (File) object1;
			File file2 = (File) object2;

			// A directory "b" sorts before a file "A.txt". Two directories or two files go by name
			// ignoring case, so "a.txt" precedes "B.txt", and entries that are neither also fall
			// through to the name comparison.
			if (file1.isDirectory() && file2.isFile()) {				
				return -1;

			} else if (file2.isDirectory() && file1.isFile()) {
				return 1;

			} else {
				return file1.getName().compareToIgnoreCase(file2.getName());				
			}			
		}
	}
}
