/*
 * Theme values shared as static fields. The static block gives defaults, which
 * UserInfo.loadSettings and saveSetting later replace.
 */
package com.alnora.gobrowser.webpage;

public class UserInfo$ThemeSetting {
    public static int themeType;
    public static int staticBgIndex;
    public static String fileBgPath;
    public static int bkColor;

    static {
        themeType = 2;
        staticBgIndex = 2;
        fileBgPath = "";
        bkColor = -8675136;
    }
}
