/*
 * Keeps usage counters in public int fields, plus lists of URL counts, search engine counts and
 * four lists of nav entries, and writes them all as one binary record to the file pv_d in
 * UserInfo.cacheDir. The constructor creates the lists, calls reset, and then starts a Timer that
 * runs saveToFile through WriteToFileTask. Callers raise the counters and fill the lists directly,
 * and reset begins a new counting period. saveToFile writes the fields in one fixed order with
 * DataOutputStream, so anything reading pv_d must follow that order field by field.
 */
package com.alnora.gobrowser.webpage;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

public class UserInfo$PvStatistics {
    public int launchCount;
    public int sessionCount;
    public int pageCount;
    public int linkClickCount;
    public int bookmarkClicks;
    public int searchCount;
    public int downloadCount;
    public int shareCount;
    public long startTime;
    public int pendingCount;
    public int imageCount;
    public int textCount;
    public int errorCount;
    public int refreshCount;
    public int backCount;
    public int forwardCount;
    public int homeCount;
    public int menuCount;
    public int zoomCount;
    public int fullscreenCount;
    public int nightModeCount;
    public int settingsCount;
    public int historyCount;
    public int navCount;
    public int weatherCount;
    public int newsCount;
    public int musicCount;
    public int radioCount;
    public int bookCount;
    public int wapCount;
    public int uaCount;
    public int cacheCount;
    public int clearCount;
    public int aboutCount;
    public int helpCount;
    public int exitCount;
    public int shortcutCount;
    public int pasteCount;
    public int copyCount;
    public int openCount;
    public Vector vbkItems;
    public Vector searchEngItems;
    public Vector navIdsA;
    public Vector navIdsB;
    public Vector navIdsC;
    public Vector navIdsD;
    /**
     * Every reset inverts this flag. The constructor sets it to false just before its own reset,
     * so the first period has it true and saves its elapsed minutes, the second saves 0, and so on
     * in turn.
     */
    public boolean recordDuration;
    /** Statistics switches sent with the profile request; the profile server turns them on. */
    public int tjp, tja, tjw;
    /**
     * Created once in the constructor and owned by this object; its thread runs WriteToFileTask.
     */
    Timer timer;

    /**
     * The lists must exist before reset runs, because reset calls removeAllElements on them
     * through the clear methods.
     */
    public UserInfo$PvStatistics() {
        this.vbkItems = new Vector();
        this.searchEngItems = new Vector();
        this.navIdsA = new Vector();
        this.navIdsB = new Vector();
        this.navIdsC = new Vector();
        this.navIdsD = new Vector();
        this.recordDuration = false;
        reset();
        this.timer = new Timer();
        // Timer.schedule counts in milliseconds, so the first save comes after 300,000,000 ms,
        // about 83 hours (300,000,000 / 3,600,000 ≈ 83.3), and the saves then repeat at that same
        // period.
        this.timer.schedule(new UserInfo$PvStatistics$WriteToFileTask(this), 300000000, 300000000);
    }

    /**
     * Starts a new counting period. Launch, session and page counts restart at 1 and every other
     * counter at 0, startTime becomes now, the lists are emptied and recordDuration is inverted.
     */
    public void reset() {
        this.launchCount = 1;
        this.sessionCount = 1;
        this.pageCount = 1;
        this.linkClickCount = 0;
        this.bookmarkClicks = 0;
        this.searchCount = 0;
        this.downloadCount = 0;
        this.shareCount = 0;
        // This inverts rather than sets the flag, so two resets in a row leave it as it was before
        // them.
        this.recordDuration = !this.recordDuration;
        this.startTime = System.currentTimeMillis();
        this.pendingCount = 0;
        this.imageCount = 0;
        this.textCount = 0;
        this.errorCount = 0;
        this.refreshCount = 0;
        this.backCount = 0;
        this.forwardCount = 0;
        this.homeCount = 0;
        this.menuCount = 0;
        this.zoomCount = 0;
        this.fullscreenCount = 0;
        this.nightModeCount = 0;
        this.settingsCount = 0;
        this.historyCount = 0;
        this.navCount = 0;
        this.weatherCount = 0;
        this.newsCount = 0;
        this.musicCount = 0;
        this.radioCount = 0;
        this.bookCount = 0;
        this.wapCount = 0;
        this.uaCount = 0;
        this.cacheCount = 0;
        this.clearCount = 0;
        this.aboutCount = 0;
        this.helpCount = 0;
        this.exitCount = 0;
        this.shortcutCount = 0;
        this.pasteCount = 0;
        this.copyCount = 0;
        this.openCount = 0;
        clearVbkItems();
        clearSearchEngItems();
        clearNavItems();
    }

    /**
     * Writes the list size, then each entry's navIndex and navCount, all as four-byte big-endian
     * ints, so n entries take 4 + 8n bytes. It returns true only when every write succeeded. On an
     * IOException it returns false, and whatever was written before the failure stays in the
     * stream. Each element must be a PvNavId, or the cast throws ClassCastException, which is not
     * caught here.
     */
    public boolean writeNavIds(DataOutputStream o, Vector navIds) {
        boolean res = false;
        int count = navIds.size();
        try {
            o.writeInt(count);
            for (int i = 0; i < count; i++) {
                UserInfo$PvStatistics$PvNavId npi = (UserInfo$PvStatistics$PvNavId) navIds.elementAt(i);
                o.writeInt(npi.navIndex);
                o.writeInt(npi.navCount);
            }
            res = true;
        } catch (IOException e) {
        }
        return res;
    }

    /**
     * Rewrites pv_d from scratch. The old file is deleted first, so a failed write leaves no file
     * or only part of one. Layout: eight counters, the duration slot, thirty more counters, the
     * URL list, the nav lists A, B, C and D in that order, then the search engine list; each list
     * is a count followed by its entries. The two catch blocks are empty, so no error reaches the
     * caller, and finally closes both streams in every case. The target folder is
     * UserInfo.cacheDir, which initStorageDirs sets.
     */
    public void saveToFile() {
        File f = new File(UserInfo.cacheDir, "pv_d");
        f.delete();
        FileOutputStream fos = null;
        DataOutputStream data_o = null;
        try {
            fos = new FileOutputStream(f);
            data_o = new DataOutputStream(fos);
            data_o.writeInt(this.launchCount);
            data_o.writeInt(this.sessionCount);
            data_o.writeInt(this.pageCount);
            data_o.writeInt(this.linkClickCount);
            data_o.writeInt(this.bookmarkClicks);
            data_o.writeInt(this.searchCount);
            data_o.writeInt(this.downloadCount);
            data_o.writeInt(this.shareCount);
            // Whole minutes since startTime, rounded down by the integer division; for example,
            // 150,000 ms elapsed gives 2.
            int minutes = (int) ((System.currentTimeMillis() - this.startTime) / 60000L);
            // Only periods with recordDuration set carry the real minutes. Otherwise 0 fills the
            // slot, so the record keeps the same layout either way.
            if (this.recordDuration) {
                data_o.writeInt(minutes);
            } else {
                data_o.writeInt(0);
            }
            data_o.writeInt(this.imageCount);
            data_o.writeInt(this.textCount);
            data_o.writeInt(this.errorCount);
            data_o.writeInt(this.refreshCount);
            data_o.writeInt(this.backCount);
            data_o.writeInt(this.forwardCount);
            data_o.writeInt(this.homeCount);
            data_o.writeInt(this.menuCount);
            data_o.writeInt(this.zoomCount);
            data_o.writeInt(this.fullscreenCount);
            data_o.writeInt(this.nightModeCount);
            data_o.writeInt(this.settingsCount);
            data_o.writeInt(this.historyCount);
            data_o.writeInt(this.navCount);
            data_o.writeInt(this.weatherCount);
            data_o.writeInt(this.newsCount);
            data_o.writeInt(this.musicCount);
            data_o.writeInt(this.radioCount);
            data_o.writeInt(this.bookCount);
            data_o.writeInt(this.wapCount);
            data_o.writeInt(this.uaCount);
            data_o.writeInt(this.cacheCount);
            data_o.writeInt(this.clearCount);
            data_o.writeInt(this.aboutCount);
            data_o.writeInt(this.helpCount);
            data_o.writeInt(this.exitCount);
            data_o.writeInt(this.shortcutCount);
            data_o.writeInt(this.pasteCount);
            data_o.writeInt(this.copyCount);
            data_o.writeInt(this.openCount);
            // Each URL entry is written with writeUTF, a two-byte length then modified UTF-8,
            // followed by its count as an int.
            int count = this.vbkItems.size();
            data_o.writeInt(count);
            for (int i = 0; i < count; i++) {
                UserInfo$PvStatistics$PvVBKItem vbki = (UserInfo$PvStatistics$PvVBKItem) this.vbkItems.elementAt(i);
                data_o.writeUTF(vbki.vbkUrl);
                data_o.writeInt(vbki.vbkCount);
            }
            // The A, B, C, D order is part of the file layout. Each call catches its own
            // IOException, so a failure inside one nav list does not end this try block; the
            // search engine list is still attempted.
            writeNavIds(data_o, this.navIdsA);
            writeNavIds(data_o, this.navIdsB);
            writeNavIds(data_o, this.navIdsC);
            writeNavIds(data_o, this.navIdsD);
            count = this.searchEngItems.size();
            data_o.writeInt(count);
            for (int i = 0; i < count; i++) {
                UserInfo$PvStatistics$PvSearchEngItem pbi = (UserInfo$PvStatistics$PvSearchEngItem) this.searchEngItems.elementAt(i);
                data_o.writeInt(pbi.engineId);
                data_o.writeInt(pbi.searchCount);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // Both streams are closed even after an error, so the file handle is released. A
            // failure while closing is ignored.
            try {
                if (data_o != null) {
                    data_o.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public void clearVbkItems() {
        this.vbkItems.removeAllElements();
    }

    public void clearSearchEngItems() {
        this.searchEngItems.removeAllElements();
    }

    /**
     * Empties each of the four nav lists that is non-null. After this, the next saveToFile writes
     * a count of 0 for each of them.
     */
    public void clearNavItems() {
        int i;
        int count;
        UserInfo$PvStatistics$PvNavId npi;
        if (this.navIdsA != null) {
            count = this.navIdsA.size();
            for (i = 0; i < count; i++) {
                npi = (UserInfo$PvStatistics$PvNavId) this.navIdsA.elementAt(i);
            }
            this.navIdsA.removeAllElements();
        }
        if (this.navIdsB != null) {
            count = this.navIdsB.size();
            for (i = 0; i < count; i++) {
                npi = (UserInfo$PvStatistics$PvNavId) this.navIdsB.elementAt(i);
            }
            this.navIdsB.removeAllElements();
        }
        if (this.navIdsC != null) {
            count = this.navIdsC.size();
            for (i = 0; i < count; i++) {
                npi = (UserInfo$PvStatistics$PvNavId) this.navIdsC.elementAt(i);
            }
            this.navIdsC.removeAllElements();
        }
        if (this.navIdsD != null) {
            count = this.navIdsD.size();
            for (i = 0; i < count; i++) {
                npi = (UserInfo$PvStatistics$PvNavId) this.navIdsD.elementAt(i);
            }
            this.navIdsD.removeAllElements();
        }
    }
}
