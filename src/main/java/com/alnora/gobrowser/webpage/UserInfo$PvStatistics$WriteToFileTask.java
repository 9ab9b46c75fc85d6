/*
 * A TimerTask whose run only calls saveToFile on the statistics it was given. PvStatistics
 * schedules it on its own Timer, so each save runs on that timer's thread.
 */
package com.alnora.gobrowser.webpage;

import java.util.TimerTask;

public class UserInfo$PvStatistics$WriteToFileTask extends TimerTask {
    final UserInfo$PvStatistics statistics;

    public UserInfo$PvStatistics$WriteToFileTask(UserInfo$PvStatistics statistics) {
        super();
        this.statistics = statistics;
    }

    @Override
    public void run() {
        statistics.saveToFile();
    }
}
