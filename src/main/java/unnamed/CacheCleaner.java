/*
 * Deletes cached files under AppConfig.cacheRoot on a background thread. Equal bounds select the
 * root folder. Otherwise the numbered subfolders from startIndex up to, but not including,
 * endIndex are emptied in ascending order.
 */
package unnamed;

import java.io.File;

/**
 * 緩存清理器執行緒
 */
final class CacheCleaner extends Thread {
	final int startIndex;
	final int endIndex;
	CacheCleaner(int begin, int end) {
		super();
		startIndex = begin;
		endIndex = end;
	}

	@Override
	public void run() {
		// 起訖相同時只清理根目錄下的檔案，否則清理編號子目錄中的內容
		if (startIndex == endIndex) {
			File fh = new File(AppConfig.cacheRoot);
			String[] names = fh.list();
			if (names != null) {
				String prefix = fh.getAbsolutePath();
				for (int i = 0; i < names.length; i++) {
					File entry = new File(prefix, names[i]);
					if (entry.isFile()) {
						entry.delete();
					}
				}
			}
		} else {
			for (int n = startIndex; n < endIndex; n++) {
				File folder = new File(AppConfig.cacheRoot, "" + n);
				String[] contained = folder.list();
				// A missing or unlistable subfolder ends the whole run. With bounds 0 and 4 and no
				// folder 1, folder 0 is emptied and folders 2 and 3 are left untouched.
				if (contained == null) {
					return;
				}
				String parentPath = folder.getAbsolutePath();
				for (int j = 0; j < contained.length; j++) {
					File targetFile = new File(parentPath, contained[j]);
					// Entries are deleted without an isFile check; File.delete fails on a
					// non-empty directory, so such a directory stays.
					targetFile.delete();
				}
			}
		}
	}
}
