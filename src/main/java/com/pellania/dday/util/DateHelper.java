/*
 * Turns the slash-separated date text into numbers and counts calendar days to it from today.
 * parseDate feeds calcDDay, whose month runs 1..12. Calendar counts months from 0, so both sides
 * of the count go through utcDays with a zero-based month and are then subtracted.
 */
package com.pellania.dday.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Reads the "yyyy/MM/dd" dates that the entries keep and counts the days to them.
 */
public class DateHelper {

    /**
     * Returns {year, month 1..12, day}, or null when the text does not split into three numbers.
     */
    public static int[] parseDate(String date) {
        // The text must hold exactly two slashes: "2030/07/15" gives three parts, while "2030/07"
        // gives two and returns null.
        String[] parts = date.split("/");
        if (parts.length != 3) {
            return null;
        }
        try {
            return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()) };
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Whole calendar days from today to the given date (month 1..12): positive ahead, 0 for today,
     * negative past.
     */
    public static int calcDDay(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        // Today's fields are read in the default time zone, so today means the local date, and
        // Calendar.MONTH is already zero-based here.
        long from = utcDays(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // Example: today 2030/07/15 and target 2030/07/18 are two UTC midnights three days apart,
        // so the result is 3.
        return (int) (utcDays(year, month - 1, day) - from);
    }

    // Counted in UTC, where every day has 24 hours, so a daylight-saving change shifts no count.
    private static long utcDays(int year, int zeroBasedMonth, int day) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear drops the current time of day, so the millis land exactly on midnight UTC and
        // divide evenly into whole days.
        calendar.clear();
        calendar.set(year, zeroBasedMonth, day);
        return calendar.getTimeInMillis() / (24L * 60 * 60 * 1000);
    }
}
