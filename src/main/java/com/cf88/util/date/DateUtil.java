package com.cf88.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers in the JVM's default time zone. "Bore" offsets are signed and added: getBoreDay(-1)
 * is yesterday's midnight, getBoreDay(1) tomorrow's.
 */
public class DateUtil {

    private DateUtil() {
    }

    /** Formats a date with the pattern; null gives null. */
    public static String date2String(Date date, String format) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(format).format(date);
    }

    /** Parses text with the pattern; null when it is blank or does not match. */
    public static Date string2Date(String text, String format) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(format).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Formats epoch milliseconds with the pattern. */
    public static String timesToDate(long millis, String format) {
        return date2String(new Date(millis), format);
    }

    /**
     * Parses text with the pattern to epoch milliseconds.
     *
     * @throws IllegalArgumentException when the text does not match
     */
    public static long parseDate(String text, String format) {
        Date date = string2Date(text, format);
        if (date == null) {
            throw new IllegalArgumentException("[" + text + "] does not match " + format);
        }
        return date.getTime();
    }

    /** Parses a yyyy-MM-dd day to the epoch milliseconds of its midnight. */
    public static long parseDate(String day) {
        return parseDate(day, "yyyy-MM-dd");
    }

    public static Calendar getCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /** 00:00:00.000 of the day holding millis. */
    public static Date getStartTime(long millis) {
        return midnight(getCalendar(millis), 0).getTime();
    }

    /** 23:59:59.999 of the day holding millis. */
    public static Date getEndTime(long millis) {
        return new Date(midnight(getCalendar(millis), 1).getTimeInMillis() - 1);
    }

    /** Month of the year, 1 to 12. */
    public static int getMonth(long millis) {
        return getCalendar(millis).get(Calendar.MONTH) + 1;
    }

    /** Midnight of today plus days (negative days go back). */
    public static Calendar getBoreDay(int days) {
        return midnight(Calendar.getInstance(), days);
    }

    /** Midnight of the day of calendar plus days; calendar itself is left unchanged. */
    public static Calendar getBoreDay(Calendar calendar, int days) {
        return midnight(getCalendar(calendar.getTimeInMillis()), days);
    }

    /** Now plus minutes. */
    public static Calendar getBoreMinue(int minutes) {
        return getBoreMinue(System.currentTimeMillis(), minutes);
    }

    /** base plus minutes. */
    public static Calendar getBoreMinue(long baseMillis, int minutes) {
        Calendar calendar = getCalendar(baseMillis);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar;
    }

    /** Now plus hours. */
    public static Calendar getBoreHour(int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar;
    }

    /** Seven days before now. */
    public static Date getLastWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        return calendar.getTime();
    }

    private static Calendar midnight(Calendar calendar, int days) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }
}
