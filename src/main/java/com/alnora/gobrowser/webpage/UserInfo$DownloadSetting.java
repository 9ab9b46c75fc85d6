/*
 * Holds the download preferences in public fields. The constructor and reset give the same
 * defaults, and path takes UserInfo.downloadDir as it stands at that moment. UserInfo.saveSetting
 * and loadSettings later overwrite the fields.
 */
package com.alnora.gobrowser.webpage;

public class UserInfo$DownloadSetting {
    public String path;
    public boolean hintEnabled;
    public int historyLimit;
    public int progressInterval;
    public int taskCount;
    public int threadCount;

    public UserInfo$DownloadSetting() {
        this.path = UserInfo.downloadDir;
        this.hintEnabled = false;
        this.historyLimit = 50;
        this.progressInterval = 300;
        this.taskCount = 2;
        this.threadCount = 2;
        reset();
    }

    public void reset() {
        this.path = UserInfo.downloadDir;
        this.hintEnabled = false;
        this.historyLimit = 50;
        this.progressInterval = 300;
        this.taskCount = 2;
        this.threadCount = 2;
    }
}
