/*
 * A titled entry with a level and an advice string, stored as three UTF strings in the cache file;
 * City keeps six of them.
 */
package com.pellanex.xbrowser.gowidgetutils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class City$IndexInfo {
    private String title;
    String level;
    String advice;

    /**
     * Package-private, so only classes in this package can create entries; level and advice start
     * as City.defaultText.
     */
    City$IndexInfo(String title)
    {
        this.title = title;
        level = City.defaultText;
        advice = City.defaultText;
    }

    public static City$IndexInfo readFrom(DataInputStream dis) throws IOException
    {
        City$IndexInfo info = new City$IndexInfo(null);
        info.title = dis.readUTF();
        info.level = dis.readUTF();
        info.advice = dis.readUTF();
        return info;
    }

    public void writeTo(DataOutputStream dos)
        throws IOException
    {
        dos.writeUTF(title == null ? "" : title);
        dos.writeUTF(level == null ? "" : level);
        dos.writeUTF(advice == null ? "" : advice);
    }
}
