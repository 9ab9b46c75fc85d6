/*
 * One URL with its count; saveToFile writes the URL with writeUTF, then the count.
 */
package com.alnora.gobrowser.webpage;

public class UserInfo$PvStatistics$PvVBKItem {
    public String vbkUrl;
    public int vbkCount;
}
