package com.zalredex.util;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

/**
 * 日期工具。Dates are yyyy-MM-dd text; a week runs from Monday to Sunday.
 */
public class DateUtil {

    private static String now(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** yyyy-MM-dd */
    public static String getCurrentDate() {
        return LocalDate.now().toString();
    }

    /** yyyy-MM-dd */
    public static String getCurrentDateString() {
        return getCurrentDate();
    }

    /** yyyy */
    public static String getCurrentYear() {
        return now("yyyy");
    }

    /** yyyy-MM */
    public static String getCurrentMonth() {
        return now("yyyy-MM");
    }

    /** HH:mm:ss */
    public static String getCurrentTime() {
        return now("HH:mm:ss");
    }

    /** HH:mm:ss */
    public static String getOnlyCurrentTimeString() {
        return getCurrentTime();
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getCurDateTime() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    /** yyyyMMddHHmmss, for names */
    public static String getNowDateTimeStr() {
        return now("yyyyMMddHHmmss");
    }

    /** The date as yyyy-MM-dd. */
    public static String getDate(Date date) {
        return toLocalDate(date).toString();
    }

    /**
     * The yyyy-MM-dd date days later (earlier when negative), e.g. ("2024-03-01", -1) gives
     * "2024-02-29".
     */
    public static String dayMove(String date, int days) {
        return LocalDate.parse(date.trim()).plusDays(days).toString();
    }

    /**
     * The yyyy-MM-dd date months later, the day kept or cut to the month's end.
     */
    public static String monthMove(String date, int months) {
        return LocalDate.parse(date.trim()).plusMonths(months).toString();
    }

    /** Monday of this week, at the current time. */
    public static Date getCurrentWeekFirstDay() {
        LocalDateTime now = LocalDateTime.now();
        return Date.from(now.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atZone(ZoneId.systemDefault()).toInstant());
    }

    /** Monday of the date's week. */
    public static String getFirstDayOfWeek(Date date) {
        return toLocalDate(date).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toString();
    }

    /** Sunday of the date's week. */
    public static String getLastDayOfWeek(Date date) {
        return toLocalDate(date).with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).toString();
    }

    /** The first day of the date's month. */
    public static String getFirstDayOfMonthWeek(Date date) {
        return toLocalDate(date).with(TemporalAdjusters.firstDayOfMonth()).toString();
    }

    /** The last day of the date's month. */
    public static String getLastDayOfMonthWeek(Date date) {
        return toLocalDate(date).with(TemporalAdjusters.lastDayOfMonth()).toString();
    }

    /** The first day of season 1 to 4 of the current year, e.g. 2 gives yyyy-04-01. */
    public static String getSeasonStart(int season) {
        return LocalDate.of(LocalDate.now().getYear(), season * 3 - 2, 1).toString();
    }

    /** The last day of season 1 to 4 of the current year, e.g. 2 gives yyyy-06-30. */
    public static String getSeasonend(int season) {
        return LocalDate.of(LocalDate.now().getYear(), season * 3, 1).with(TemporalAdjusters.lastDayOfMonth()).toString();
    }
}
