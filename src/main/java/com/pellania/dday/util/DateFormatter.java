/*
 * Formats the current moment with the pattern given on each call, in the default locale and time
 * zone, keeping no state.
 */
package com.pellania.dday.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

    /**
     * Today's date in the given SimpleDateFormat pattern.
     */
    public static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
