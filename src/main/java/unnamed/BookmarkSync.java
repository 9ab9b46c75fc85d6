/*
 * Synchronises the browser's bookmark tree with a remote service over HTTP on a worker thread. One
 * of the start methods stores a mode and spawns a thread; its run either registers or matches an
 * account and then uploads, or uploads directly. An upload compares the live tree under rootFolder
 * with the rows saved by the previous sync and posts the changes as XML. The XML reply goes
 * through a pull parser whose tag handlers apply the server's changes to the same tree, sharing
 * currentTag, currentFolder, currentItem and resultCode. Outcomes reach the caller as codes and
 * strings through the callback, and small binary files keep the credentials and sync version
 * between runs.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import com.alnora.gobrowser.webpage.UserInfo;
import com.pellanex.xbrowser.BookmarkActivity;
import com.pellanex.xbrowser.BookmarkActivity$BookmarkFolder;
import com.pellanex.xbrowser.BookmarkActivity$BookmarkItem;
import com.pellanex.xbrowser.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

public class BookmarkSync implements Runnable {
	private Context context;
	private String userName;
	private String password;
	private int syncVersion;
	private String lastSyncTime;
	private int mode = 0;
	/**
	 * Version number read from the reply's <v> element; it is loaded from and saved to
	 * syncInfo.txt and echoed in the next upload.
	 */
	int remoteVersion = 0;
	private String currentTag;
	private BrowserDatabase bookmarkStore;
	BookmarkActivity$BookmarkFolder rootFolder;
	BookmarkActivity$BookmarkFolder currentFolder;
	BookmarkActivity$BookmarkItem currentItem;
	/**
	 * Value of the last <res> element, which the handlers branch on: 1 applies folder and item
	 * operations, 2 replaces the whole tree, and anything above 100 is an error. A <res> must
	 * therefore come before the <dir> and <mk> elements it governs.
	 */
	int resultCode;
	private String resultCodeText;
	private String resultDescription;
	/**
	 * Folders and top-level bookmarks collected from a full-replace reply. It is cleared before
	 * each parse and inserted into rootFolder only by uploadBookmarks when resultCode is 2.
	 */
	ArrayList topLevelItems = new ArrayList(32);
	private XmlPullParser parser;
	private IntStringCallback callback;
	/**
	 * Set while run is executing; a run that starts while it is set does nothing.
	 */
	private boolean running = false;
	
	public BookmarkSync(Context context, IntStringCallback callback) {
		this.context = context;
		this.callback = callback;
		rootFolder = BrowserDatabase.rootFolder;
		loadSyncInfo();
	}

	/**
	 * Maps a status code to a localized message for the current mode and passes both to the
	 * callback; a code not listed for the mode produces no callback. In mode 3 the message is
	 * chosen from the field resultCode rather than the argument, and only 101 is reported.
	 */
	private synchronized void reportStatus(int statusCode, String description) {
		switch (mode) {
			case 1: {
				switch (statusCode) {
					case 0: {
						callback.onResult(statusCode, context.getString(R.string.register_success));
					} break;
					
					case 14: {
						callback.onResult(statusCode, context.getString(R.string.parameter_error));
					} break;
					
					case 15: {
						callback.onResult(statusCode, context.getString(R.string.validation_error));
					} break;
					
					case 12: {
						callback.onResult(statusCode, context.getString(R.string.account_crash));
					} break;
				} break;
			}
			
			case 2: {
				switch (statusCode) {
					case 0:
					// In mode 2, 13 counts as success, matching the check in registerAccount that
					// then saves the account and uploads.
					case 13: {
						callback.onResult(statusCode, context.getString(R.string.match_success));
					} break;
					
					case 11: {
						callback.onResult(statusCode, context.getString(R.string.account_unregister));
					} break;
					
					case 14: {
						callback.onResult(statusCode, context.getString(R.string.parameter_error));
					} break;
					
					case 15: {
						callback.onResult(statusCode, context.getString(R.string.validation_error));
					} break;
				}
			} break;
			
			case 3: {
				switch (resultCode) {
					case 101: {
						callback.onResult(resultCode, context.getString(R.string.account_unregister));
					} break;
				} break;
			}
		}
	}
	
	/**
	 * Writes each string as one length byte followed by its bytes in the platform charset, the
	 * layout loadCredentials reads back. The old file is deleted before the new one is written.
	 */
	private synchronized void saveRegistration(String userName, String password) {
		try {
			FileOutputStream fos;
			DataOutputStream dos;
			context.deleteFile("registInfo.txt");
			fos = context.openFileOutput("registInfo.txt", 0);
			dos = new DataOutputStream(fos);
			byte[] data = userName.getBytes();
			dos.writeByte(data.length);
			dos.write(data);
			data = password.getBytes();
			dos.writeByte(data.length);
			dos.write(data);
			dos.close();
			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Performs the request, keeps only the text from the first "<?xml" onward, and drives the pull
	 * parser over it. Tags go to handleStartTag and handleEndTag, and cleaned text goes to
	 * applyTagValue. Returns false when the reply has no XML declaration or parsing fails, and
	 * true once the document end is reached.
	 */
	private synchronized boolean sendRequest(String method, String additionalHeader, HttpHeader[] extraHeaders, HttpHeader[] postHeaders0, byte[] postData, OutputStream save) {
		String text;
		byte[] data;
		ByteArrayInputStream bais;
		InputStream is;
		HttpFetcher httpFetcher = new HttpFetcher();
		String trimmed;
		try {
			is = httpFetcher.fetch(method, additionalHeader, extraHeaders, postHeaders0, postData, save, null);
			data = WebTextUtils.readStream(is);
			String tmp = new String(data, "utf-8");
			if (tmp.indexOf("<?xml") == -1) {
				return false;
			}
			text = tmp.startsWith("<?xml")? tmp: tmp.substring(tmp.indexOf("<?xml"));
			// Parsing starts at the root with an empty collection, because the handlers attach
			// top-level content to currentFolder and topLevelItems.
			currentFolder = rootFolder;
			topLevelItems.clear();
			data = text.getBytes("utf-8");
			bais = new ByteArrayInputStream(data);
			parser = Xml.newPullParser();
			parser.setInput(bais, null);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				try {
					if (eventType != XmlPullParser.START_DOCUMENT) {
						if (eventType == XmlPullParser.START_TAG) {
							handleStartTag();
						} else if (eventType == XmlPullParser.END_TAG) {
							handleEndTag();
						} else if (eventType == XmlPullParser.TEXT) {
							String str = parser.getText();
							if (str != null && str.length() > 0) {
								// drop line breaks and collapse runs of spaces
								StringBuffer sb = new StringBuffer();
								char[] chs = str.toCharArray();
								boolean blankAdded = false;
								for (int i = 0; i < chs.length; i++) {
									// CR and LF are dropped without updating blankAdded, so a
									// space, a line break and another space collapse to a single
									// space.
									if (chs[i] == 13 || chs[i] == 10) {
										continue;
									} else if (chs[i] == ' ' && (chs[i] != ' ' || blankAdded)) {
									} else {
										sb.append(chs[i]);
									}
									blankAdded = chs[i] == ' '? true: false;
								}
								trimmed = sb.toString().trim();
								if (trimmed != null && trimmed.length() > 0) {
									applyTagValue(trimmed);
								}
							}
						}
					}
					eventType = parser.next();
				} catch (Exception ex) {
					ex.printStackTrace();
					String errMsg = ex.getMessage();
					if (errMsg != null && errMsg.indexOf("&nbsp;") > 0) {
						// unknown entity: skip it and keep parsing
						eventType = -1;
					} else {
						httpFetcher.close();
						return false;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			httpFetcher.close();
			return false;
		}
		httpFetcher.close();
		return true;
	}

	private String urlEncode(String str) {
		return URLEncoder.encode(str);
	}

	private String urlDecode(String str) {
		return URLDecoder.decode(str);
	}

	/**
	 * & is replaced first so the entities added by the later replacements are not escaped twice.
	 * For example, "a<b" becomes "a&lt;b", not "a&amp;lt;b".
	 */
	private String escapeXml(String str) {
		if (str == null) {
			return null;
		}
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Sends the changes from buildXmlPayload to the bookmark endpoint with the credentials in the
	 * query string. After a non-error reply it rewrites the saved rows from the updated tree and
	 * saves the sync info. userName and password must be non-null before this runs.
	 */
	private void uploadBookmarks() {
		try {
			StringBuffer uri = new StringBuffer();
			uri.append("http://" + UserInfo.syncHost + "/bookmark/bookmark.php?");
			uri.append("un="); uri.append(URLEncoder.encode(userName, "utf-8"));
			uri.append("&pd="); uri.append(URLEncoder.encode(password, "utf-8"));
			
			bookmarkStore = BrowserDatabase.getInstance();
			
			byte[] data = buildXmlPayload();
			// The reply sets this afresh; a value left from an earlier run would be applied again.
			resultCode = 0;
			
			if (!sendRequest(uri.toString(), "POST", null, null, data, null)) {
				callback.onResult(100, context.getString(R.string.network_error));
			} else if (resultCode <= 100) {
				// Codes above 100 are errors, already reported while parsing.
				switch (resultCode) {
					// A full-replace reply: keep the root's first item, drop the rest, and insert
					// what the parse collected in topLevelItems.
					case 2: {
						BookmarkActivity$BookmarkItem preserved = BrowserDatabase.rootFolder.getItem(0);
						rootFolder.clearItems(true);
						rootFolder.insertItem(preserved, false);
						rootFolder.insertItems(topLevelItems, true);
					} break;
				}
				
				// The rows cleared here belong to table 5, the same table buildXmlPayload queries
				// as the previous state, so the loop below makes the current tree the baseline for
				// the next comparison.
				bookmarkStore.deleteRow(5, -1);
				
				// Index 0 of the root and of each folder is never written, matching the loops in
				// buildXmlPayload. Only one folder level is stored, and children are linked by the
				// id returned for their folder.
				for (int i = 1; i < rootFolder.getItemCount(); i++) {
					BookmarkActivity$BookmarkItem bookmarkItem = rootFolder.getItem(i);
					if (bookmarkItem instanceof BookmarkActivity$BookmarkFolder) {
						BookmarkActivity$BookmarkFolder bmFolder = (BookmarkActivity$BookmarkFolder)bookmarkItem;
						long parentId = bookmarkStore.insertBookmarkSync(bmFolder.title, bmFolder.getUrl(), -1, 0);
						for (int j = 1; j < bmFolder.getItemCount(); j++) {
							BookmarkActivity$BookmarkItem child = bmFolder.getItem(j);
							bookmarkStore.insertBookmarkSync(child.title, child.getUrl(), (int)parentId, 0);
						}
					} else {
						bookmarkStore.insertBookmarkSync(bookmarkItem.title, bookmarkItem.getUrl(), -1, 0);
					}
				}
				
				if (callback != null) {
					callback.onResult(1001, context.getString(R.string.sync_success));
				}
				
				saveSyncInfo();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores cleaned element text according to the tag opened most recently. url, title and op
	 * write into currentItem, so they are only valid inside an <mk>.
	 */
	private synchronized void applyTagValue(String str) throws Exception {
		if (currentTag.equals("v")) {
			int v = Integer.parseInt(str);
			// -1 is rejected by throwing, which makes sendRequest stop and return false.
			if (v != -1) {
				remoteVersion = v;
			} else {
				throw (new Exception());
			}
		} else if (currentTag.equals("res")) {
			resultCode = Integer.parseInt(str);
		} else if (currentTag.equals("url")) {
			currentItem.setUrl(urlDecode(str), false);
		} else if (currentTag.equals("title")) {
			currentItem.title = str;
		} else if (currentTag.equals("op")) {
			currentItem.order = Integer.parseInt(str);
		} else if (currentTag.equals("code")) {
			resultCodeText = str;
		} else if (currentTag.equals("description")) {
			resultDescription = str;
		}
	}

	/**
	 * Registers (mode 1) or matches (mode 2) the account, and on success saves the credentials and
	 * goes straight on to an upload. The result is read from resultCodeText, which is filled while
	 * the <code> element is parsed; with no code the method returns without uploading.
	 */
	private void registerAccount() {
		String url;
		try {
			url = "http://" + UserInfo.syncHost + "/bookmark/phone_reg.php?";
			StringBuffer sb = new StringBuffer();
			sb.append(url); sb.append("un="); sb.append(URLEncoder.encode(userName, "utf-8"));
			sb.append("&pd="); sb.append(URLEncoder.encode(password, "utf-8"));
			// Uses UpdateSettings.profileId when it is positive, and the constant otherwise.
			sb.append("&ruid="); sb.append(UpdateSettings.profileId > 0? UpdateSettings.profileId: 50000);
			sb.append("&pnum=");
			if (mode == 1) {
				sb.append("&op=1");
			} else if (mode == 2) {
				sb.append("&op=2");
			}
			
			sendRequest(sb.toString(), "Get", null, null, null, null);
			if (resultCodeText == null) {
				return;
			}
			
			final int code = Integer.parseInt(resultCodeText);
			// For example, mode 2 with code 13 proceeds like 0, while mode 1 with 13 stops here.
			if (code == 0 || (mode == 2 && code == 13)) {
				saveRegistration(userName, password);
				uploadBookmarks();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the upload XML by comparing the live tree with the stored rows. Each current item
	 * gets a key: a top-level folder its title, a folder's child the folder title plus its URL,
	 * and a top-level bookmark its URL. A stored row with no matching key becomes a deletion (op
	 * 2), and a match with a different title becomes a modification (op 3) carrying the new title.
	 * Keys left unmatched become additions (op 1), and changes are grouped by folder name, with ""
	 * for the top level.
	 */
	private byte[] buildXmlPayload() {
		Hashtable itemHash = new Hashtable();
		for (int i = 1; i < rootFolder.getItemCount(); i++) {
			BookmarkActivity$BookmarkItem bookmarkItem = rootFolder.getItem(i);
			if (bookmarkItem instanceof BookmarkActivity$BookmarkFolder) {
				BookmarkActivity$BookmarkFolder bmFolder = (BookmarkActivity$BookmarkFolder)bookmarkItem;
				itemHash.put(bmFolder.title, bmFolder);
				for (int j = 1; j < bmFolder.getItemCount(); j++) {
					BookmarkActivity$BookmarkItem novo = bmFolder.getItem(j);
					itemHash.put(bmFolder.title + novo.getUrl(), novo);
				}
			} else {
				itemHash.put(bookmarkItem.getUrl(), bookmarkItem);
			}
		}
		
		ArrayList fList;
		Hashtable result = new Hashtable();
		Cursor c = bookmarkStore.queryTable(5);
		int parentId = c.getColumnIndex(BrowserDatabase.bookmarkColumns[5]);
		int url = c.getColumnIndex(BrowserDatabase.bookmarkColumns[2]);
		int title = c.getColumnIndex(BrowserDatabase.bookmarkColumns[1]);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			int pid = c.getInt(parentId);
			String url2 = c.getString(url);
			String title2 = c.getString(title);
			String folderName = "";
			// A top-level row with an empty URL is a folder, so its own title is the group name. A
			// top-level bookmark stays in the "" group, and a child takes its folder's title
			// through the parent id.
			if (pid == -1) {
				if (url2 == null || url2.length() == 0) {
					folderName = title2;
				}
			} else {
				folderName = bookmarkStore.getBookmarkSyncTitle(pid);
			}
			
			// For example, a row under folder "News" with URL "u" gives the key "Newsu", the same
			// key the first loop built for that child.
			String mark = folderName + url2;
			BookmarkActivity$BookmarkItem bookmarkItem = ((BookmarkActivity$BookmarkItem)itemHash.get(mark));
			if (bookmarkItem == null) {
				fList = (ArrayList)result.get(folderName);
				if (fList == null) {
					fList = new ArrayList();
					result.put(folderName, fList);
				}
				BookmarkActivity$BookmarkItem deleted = new BookmarkActivity$BookmarkItem();
				deleted.title = title2;
				deleted.setUrl(url2, false);
				deleted.order = 2;
				if (url2 != null && url2.length() != 0) {
					fList.add(deleted);
				} else {
					// Folder rows go to the front so the folder is the group's first entry, which
					// the writer below treats as the header.
					fList.add(0, deleted);
				}
			} else {
				if (!title2.equals(bookmarkItem.title)) {
					fList = (ArrayList)result.get(folderName);
					if (fList == null) {
						fList = new ArrayList();
						result.put(folderName, fList);
					}
					BookmarkActivity$BookmarkItem modified = new BookmarkActivity$BookmarkItem();
					modified.title = bookmarkItem.title;
					modified.setUrl(url2, false);
					modified.order = 3;
					fList.add(modified);
				}
				// Removing matched keys leaves only items missing from the stored rows for the
				// addition pass.
				itemHash.remove(mark);
			}
			c.moveToNext();
		}
		c.close();
		
		Enumeration addedItems = itemHash.elements();
		while (addedItems.hasMoreElements()) {
			BookmarkActivity$BookmarkItem bookmarkItem = (BookmarkActivity$BookmarkItem)addedItems.nextElement();
			String parentName = "";
			// Sets op 1 on the live tree object taken from the table, so the value stays on that
			// item.
			bookmarkItem.order = 1;
			if (bookmarkItem instanceof BookmarkActivity$BookmarkFolder) {
				BookmarkActivity$BookmarkFolder bmFolder = (BookmarkActivity$BookmarkFolder)bookmarkItem;
				parentName = bmFolder.title;
			} else {
				if (bookmarkItem.parent != null && bookmarkItem.parent.title != null) {
					parentName = bookmarkItem.parent.title;
				}
			}
			
			fList = (ArrayList)result.get(parentName);
			if (fList == null) {
				fList = new ArrayList();
				result.put(parentName, fList);
			}
			
			if (bookmarkItem instanceof BookmarkActivity$BookmarkFolder) {
				fList.add(0, bookmarkItem);
			} else {
				fList.add(bookmarkItem);
			}
		}
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buffer.append("<xml>");
		buffer.append("<v>" + remoteVersion + "</v>\n");
		
		Enumeration categories = result.keys();
		while (categories.hasMoreElements()) {
			String name = (String)categories.nextElement();
			ArrayList category = (ArrayList)result.get(name);
			// Hashtable enumeration order is unspecified, so groups appear in no fixed order. The
			// top-level group is written as bare <mk> entries.
			if (name.equals("")) {
				for (int i = 0; i < category.size(); i++) {
					BookmarkActivity$BookmarkItem bookmark1 = (BookmarkActivity$BookmarkItem)category.get(i);
					buffer.append("<mk>\n");
					buffer.append("<url>" + urlEncode(bookmark1.getUrl()) + "</url>\n");
					buffer.append("<title>" + escapeXml(bookmark1.title) + "</title>\n");
					buffer.append("<op>" + bookmark1.order + "</op>\n");
					buffer.append("</mk>\n");
				}
			} else {
				BookmarkActivity$BookmarkItem bmFolderHeader = (BookmarkActivity$BookmarkItem)category.get(0);
				String tmp = bmFolderHeader.getUrl();
				// A header without a URL is the folder itself, and its op becomes the dir op.
				// Otherwise the folder has no change of its own: the dir gets op 0 and the header
				// is written as an ordinary <mk>. For example, one bookmark added to an unchanged
				// "News" gives <dir nm="News" op="0"> holding that bookmark with op 1.
				if (tmp == null || tmp.length() == 0) {
					buffer.append("<dir nm=\"" + escapeXml(name) + "\" op=\"" + bmFolderHeader.order + "\">\n");
				} else {
					buffer.append("<dir nm=\"" + escapeXml(name) + "\" op=\"0\">\n");
					buffer.append("<mk>\n");
					buffer.append("<url>" + urlEncode(bmFolderHeader.getUrl()) + "</url>\n");
					buffer.append("<title>" + escapeXml(bmFolderHeader.title) + "</title>\n");
					buffer.append("<op>" + bmFolderHeader.order + "</op>\n");
					buffer.append("</mk>\n");
				}
				for (int i = 1; i < category.size(); i++) {
					BookmarkActivity$BookmarkItem bookmark1 = (BookmarkActivity$BookmarkItem)category.get(i);
					buffer.append("<mk>\n");
					buffer.append("<url>" + urlEncode(bookmark1.getUrl()) + "</url>\n");
					buffer.append("<title>" + escapeXml(bookmark1.title) + "</title>\n");
					buffer.append("<op>" + bookmark1.order + "</op>\n");
					buffer.append("</mk>\n");
				}
				buffer.append("</dir>\n");
			}
		}
		
		buffer.append("</xml>");
		
		String xmlData = buffer.toString();
		return xmlData.getBytes();
	}

	/**
	 * Reads remoteVersion and syncVersion as 16-bit values and lastSyncTime as a length-prefixed
	 * string, the layout saveSyncInfo writes. With no file the exception is caught, leaving
	 * syncVersion at -1 and lastSyncTime null.
	 */
	private synchronized void loadSyncInfo() {
		syncVersion = -1;
		lastSyncTime = null;
		try {
			FileInputStream fis;
			DataInputStream dis;
			fis = context.openFileInput("syncInfo.txt");
			dis = new DataInputStream(fis);
			
			remoteVersion = dis.readShort();
			syncVersion = dis.readShort();
			byte[] data = new byte[dis.readByte()];
			dis.read(data);
			lastSyncTime = new String(data);
			dis.close();
			fis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private synchronized void saveSyncInfo() {
		try {
			FileOutputStream fos;
			DataOutputStream dos;
			lastSyncTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
			context.deleteFile("syncInfo.txt");
			fos = context.openFileOutput("syncInfo.txt", 0);
			dos = new DataOutputStream(fos);
			
			dos.writeShort(remoteVersion);
			dos.writeShort(syncVersion);
			byte[] data = lastSyncTime.getBytes();
			dos.writeByte(data.length);
			dos.write(data);
			dos.close();
			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces userName and password with the stored values, or leaves both null when the file is
	 * missing or unreadable. Values set earlier through the setters are overwritten either way.
	 */
	private synchronized void loadCredentials() {
		userName = null;
		password = null;
		try {
			FileInputStream fis;
			DataInputStream dis;
			fis = context.openFileInput("registInfo.txt");
			dis = new DataInputStream(fis);
			byte[] accData = new byte[dis.readByte()];
			dis.read(accData);
			userName = new String(accData);
			
			byte[] pwdData = new byte[dis.readByte()];
			dis.read(pwdData);
			password = new String(pwdData);
			dis.close();
			fis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Records the tag for applyTagValue and handles structural elements. For <dir>, attribute 0 is
	 * the folder name and attribute 1 its op. Unless resultCode is 1, a new folder is created and
	 * collected for a full replace. With 1, op 1 inserts a new folder; any other op finds the
	 * existing top-level folder by title, stores the op on it, and removes the folder when the op
	 * is 2. When no folder matches, currentFolder keeps its previous value.
	 */
	private synchronized void handleStartTag() {
		currentTag = parser.getName();
		if (currentTag.equals("dir")) {
			String title = parser.getAttributeValue(0);
			if (resultCode != 1) {
				currentFolder = BrowserDatabase.createFolder(title);
				topLevelItems.add(currentFolder);
			} else {
				int order = Integer.parseInt(parser.getAttributeValue(1));
				if (order == 1) {
					currentFolder = BrowserDatabase.createFolder(title);
					currentFolder.order = order;
					rootFolder.insertItem(currentFolder, false);
				} else {
					for (int i = 1; i < rootFolder.getItemCount(); i++) {
						BookmarkActivity$BookmarkItem bookmarkItem = rootFolder.getItem(i);
						if (!(bookmarkItem instanceof BookmarkActivity$BookmarkFolder) || !bookmarkItem.title.equals(title)) {
							continue;
						}
						
						currentFolder = (BookmarkActivity$BookmarkFolder)bookmarkItem;
						currentFolder.order = order;
						if (currentFolder.order == 2) {
							rootFolder.removeFolder(title, true);
						}
						break;
					}
				}
			}
		} else if (currentTag.equals("mk")) {
			currentItem = new BookmarkActivity$BookmarkItem();
		} else if (currentTag.equals("result")) {
			// Clears the previous result so the code and description from one <result> are paired
			// only with each other.
			resultCodeText = null;
			resultDescription = null;
		}
	}

	/**
	 * Applies or collects a finished <mk> and reports results. With resultCode 2, items are only
	 * collected. Otherwise op 1 inserts, op 2 removes the first item with the same URL, and op 3
	 * renames that item and sets the shared modified flag. Items inside a folder marked op 2 are
	 * skipped because that folder was already removed.
	 */
	private synchronized void handleEndTag() {
		String endTag = parser.getName();
		if (endTag.equals("mk")) {
			String url;
			if (resultCode == 2) {
				if (currentFolder == rootFolder) {
					topLevelItems.add(currentItem);
				} else {
					currentFolder.insertItem(currentItem, false);
				}
			} else {
				if (currentFolder.order != 2) {
					switch (currentItem.order) {
						case 1: {
							currentFolder.insertItem(currentItem, true);
						} break;
						
						case 2: {
							for (int i = 1; i < currentFolder.getItemCount(); i++) {
								BookmarkActivity$BookmarkItem item1 = currentFolder.getItem(i);
								url = item1.getUrl();
								if (url != null && url.equals(currentItem.getUrl())) {
									currentFolder.removeBookmark(url, false, true);
									break;
								}
							}
						} break;
						
						case 3: {
							for (int i = 1; i < currentFolder.getItemCount(); i++) {
								BookmarkActivity$BookmarkItem bi = currentFolder.getItem(i);
								url = bi.getUrl();
								if (url != null && url.equals(currentItem.getUrl())) {
									bi.title = currentItem.title;
									BookmarkActivity$BookmarkFolder.modified = true;
									break;
								}
							}
						} break;
					}
				}
			}
			currentItem = null;
		} else if (endTag.equals("dir")) {
			// Closing a dir returns to the root, so later <mk> entries are top-level.
			currentFolder = rootFolder;
		} else if (endTag.equals("res")) {
			if (resultCode > 100) {
				reportStatus(resultCode, "");
			}
		} else if (endTag.equals("code")) {
			// Both the <code> and <description> end tags run this check, so the report fires once,
			// at whichever of the two closes last.
			if (resultCodeText != null && resultDescription != null) {
				reportStatus(Integer.parseInt(resultCodeText), resultDescription);
			}
		} else if (endTag.equals("description")) {
			if (resultCodeText != null && resultDescription != null) {
				reportStatus(Integer.parseInt(resultCodeText), resultDescription);
			}
		}
	}
	
	/**
	 * The start methods set the shared mode that run reads on the new thread. Set userName and
	 * password first, because registerAccount encodes them.
	 */
	public synchronized void startRegister() {
		mode = 1;
		new Thread(this).start();
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public synchronized void startRegisterOperator() {
		mode = 2;
		new Thread(this).start();
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public synchronized void startUpload() {
		mode = 3;
		new Thread(this).start();
	}
	
	/**
	 * Reads the stored credentials, overwriting the fields, and reports whether both are
	 * non-empty.
	 */
	public boolean hasCredentials() {
		loadCredentials();
		return userName != null && userName.length() > 0 && password != null && password.length() > 0;
	}
	
	/**
	 * Dispatches on mode, then sends code 1000 with a null message in every mode, whether or not
	 * the work succeeded.
	 */
	@Override
	public void run() {
		if (!running) {
			running = true;
			switch (mode) {
				case 1:
				case 2:
					registerAccount();
					break;
				case 3:
					uploadBookmarks();
					break;
			}
			if (callback != null) {
				callback.onResult(1000, null);
			}
			running = false;
		}
	}
}
