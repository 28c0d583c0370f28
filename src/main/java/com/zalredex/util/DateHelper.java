/*
 * Formats the current local date-time as text on each call, using the JVM default time zone; a new
 * formatter is built every time.
 */
package com.zalredex.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * 当前日期时间
 */
public class DateHelper {

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String getCurDateTime() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * yyyy-MM-dd
     */
    public static String getCurrentDate() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
    }
}
