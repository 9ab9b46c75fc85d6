/*
 * One search engine id with its count, which saveToFile writes as two ints.
 */
package com.alnora.gobrowser.webpage;

public class UserInfo$PvStatistics$PvSearchEngItem {
    public int engineId;
    public int searchCount;
}
