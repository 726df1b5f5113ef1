/*
 * Time helpers: a tail of the current epoch millis, and a yyyy-MM-dd date in the default time
 * zone.
 */
package com.teltario.statictouch.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 关于时间的工具类.
 */
public class TimeUtils {

    public static String getTimestampSuffix() {
        String time = System.currentTimeMillis() + "";
        // Drops the first eight digits, so a 13-digit millis value leaves five.
        return time.substring(8);
    }

    public static String formatDate(long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date(date));
    }
}
