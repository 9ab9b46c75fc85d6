/*
 * Filters File listings by mode, returning directories only for mode 1.
 */
package unnamed;

import com.pellanex.xbrowser.ui.FileListView;

import java.io.File;
import java.io.FileFilter;

public class FileListFilter implements FileFilter {
    
    final FileListView view;
    /**
     * Any value other than 1 accepts every file.
     */
    private int mode;

    public FileListFilter(FileListView view, int mode) {
        this.view = view;
        this.mode = mode;

    }

    @Override
    public boolean accept(File pathname) {
        // mode 1 lists directories only
        if (mode == 1) {
            return pathname.isDirectory();
        }
        return true;
    }
}
