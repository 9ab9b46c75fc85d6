/*
 * Holds one forecast day: a condition string and a detail record for the day and for the night,
 * with a binary form used by the weather_info.dat cache. readFrom reads the fields in the order
 * writeTo writes them: day condition, night condition, day detail, night detail. Changing one side
 * without the other breaks every existing cache file.
 */
package com.pellanex.xbrowser.gowidgetutils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class City$DayInfo {
    private City$DetailInfo dayDetail;
    private City$DetailInfo nightDetail;
    private String dayCondition;
    private String nightCondition;

    /**
     * The conditions start as City.defaultText, which City's constructor assigns, so before any
     * City exists they are null. The details stay null until they are set or read.
     */
    public City$DayInfo()
    {
        dayCondition = City.defaultText;
        nightCondition = City.defaultText;
    }

    /**
     * DataInputStream throws EOFException when the stream ends in the middle of a record, and
     * City.loadFromFile turns that into a null result.
     */
    public static City$DayInfo readFrom(DataInputStream dis) throws IOException
    {
        City$DayInfo info = new City$DayInfo();
        info.dayCondition = dis.readUTF();
        info.nightCondition = dis.readUTF();
        info.dayDetail = City$DetailInfo.readFrom(dis);
        info.nightDetail = City$DetailInfo.readFrom(dis);
        return info;
    }

    public static City$DetailInfo setDayDetail(City$DayInfo info, City$DetailInfo detail)
    {
        info.dayDetail = detail;
        return detail;
    }

    public static String setDayCondition(City$DayInfo info, String condition)
    {
        info.dayCondition = condition;
        return condition;
    }

    public static City$DetailInfo setNightDetail(City$DayInfo info, City$DetailInfo detail)
    {
        info.nightDetail = detail;
        return detail;
    }

    public static String setNightCondition(City$DayInfo info, String condition)
    {
        info.nightCondition = condition;
        return condition;
    }

    /**
     * Null condition strings are written as "", and a null detail as a default one, so readFrom
     * always finds both.
     */
    public void writeTo(DataOutputStream dos)
        throws IOException
    {
        dos.writeUTF(dayCondition == null ? "" : dayCondition);
        dos.writeUTF(nightCondition == null ? "" : nightCondition);
        (dayDetail != null ? dayDetail : new City$DetailInfo()).writeTo(dos);
        (nightDetail != null ? nightDetail : new City$DetailInfo()).writeTo(dos);
    }

    public City$DetailInfo getDayDetail()
    {
        return dayDetail;
    }

    public City$DetailInfo getNightDetail()
    {
        return nightDetail;
    }

}
