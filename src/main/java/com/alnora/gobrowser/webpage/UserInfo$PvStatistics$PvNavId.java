/*
 * One nav entry's index and count, which PvStatistics.writeNavIds writes as two ints.
 */
package com.alnora.gobrowser.webpage;

public class UserInfo$PvStatistics$PvNavId {
    public int navIndex;
    public int navCount;
}
