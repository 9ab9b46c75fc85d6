/*
 * Weather detail for half a day: a description, an integer temperature and an icon index. The
 * binary form is one UTF string followed by two ints, read and written in the same order; the
 * default record has City.defaultText, temperature 0 and icon index 0.
 */
package com.pellanex.xbrowser.gowidgetutils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class City$DetailInfo {
    private String description;
    private int temperature;
    private int iconIndex;

    public City$DetailInfo()
    {
        description = City.defaultText;
        temperature = 0;
        iconIndex = 0;
    }

    public static int setIconIndex(City$DetailInfo info, int iconIndex)
    {
        info.iconIndex = iconIndex;
        return iconIndex;
    }

    public static String setDescription(City$DetailInfo info, String description)
    {
        info.description = description;
        return description;
    }

    public static int setTemperature(City$DetailInfo info, int temperature)
    {
        info.temperature = temperature;
        return temperature;
    }

    public String getDescription()
    {
        return description;
    }

    public int getTemperature()
    {
        return temperature;
    }

    /**
     * WidgetWeatherLayout clamps this value to 0..5 before it picks an icon, so an out-of-range
     * value still shows an icon.
     */
    public int getIconIndex()
    {
        return iconIndex;
    }

    public static City$DetailInfo readFrom(DataInputStream dis) throws IOException
    {
        City$DetailInfo info = new City$DetailInfo();
        info.description = dis.readUTF();
        info.temperature = dis.readInt();
        info.iconIndex = dis.readInt();
        return info;
    }

    public void writeTo(DataOutputStream dos)
        throws IOException
    {
        // A null description is written as an empty string, so after a save and load it reads back
        // as "" rather than null.
        dos.writeUTF(description == null ? "" : description);
        dos.writeInt(temperature);
        dos.writeInt(iconIndex);
    }

}
