/*
 * Checks DateUtil's conversions between strings, epoch milliseconds, Date and Calendar. It also
 * checks the start and end bounds of a day and the offsets of days from midnight and of minutes
 * from a given time.
 */
package com.cf88.util.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;

public class DateUtilTest {

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    @Test
    public void formatsAndParses() {
        long t = DateUtil.parseDate("2024-03-05 07:08:09", FULL);
        assertEquals("20240305", DateUtil.date2String(new java.util.Date(t), "yyyyMMdd"));
        assertEquals("070809", DateUtil.timesToDate(t, "HHmmss"));
        assertEquals("07:08:09", DateUtil.timesToDate(t, FULL).substring(11));
        assertEquals(DateUtil.parseDate("2024-03-05 00:00:00", FULL), DateUtil.parseDate("2024-03-05"));
        // Unparseable text gives null rather than an exception.
        assertNull(DateUtil.string2Date("not a date", FULL));
        // getMonth is 1-based: March gives 3, where Calendar.MONTH would give 2.
        assertEquals(3, DateUtil.getMonth(t));
    }

    @Test
    public void dayBounds() {
        long t = DateUtil.parseDate("2024-03-05 07:08:09", FULL);
        assertEquals("2024-03-05 00:00:00", DateUtil.date2String(DateUtil.getStartTime(t), FULL));
        // The day ends one millisecond before the next midnight, 2024-03-06 00:00:00.
        assertEquals(DateUtil.parseDate("2024-03-06") - 1, DateUtil.getEndTime(t).getTime());
    }

    @Test
    public void boreDayIsMidnightPlusDays() {
        Calendar today = Calendar.getInstance();
        String day = DateUtil.date2String(today.getTime(), "yyyy-MM-dd");
        assertEquals(day + " 00:00:00", DateUtil.date2String(DateUtil.getBoreDay(0).getTime(), FULL));
        today.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(DateUtil.date2String(today.getTime(), "yyyy-MM-dd") + " 00:00:00",
                DateUtil.date2String(DateUtil.getBoreDay(-1).getTime(), FULL));

        Calendar base = DateUtil.getCalendar(DateUtil.parseDate("2024-02-28 15:00:00", FULL));
        long before = base.getTimeInMillis();
        assertEquals(DateUtil.parseDate("2024-02-28"), DateUtil.getBoreDay(base, 0).getTimeInMillis());
        // 2024 is a leap year, so one day after February 28 is February 29, and the time of day is
        // reset to midnight.
        assertEquals(DateUtil.parseDate("2024-02-29"), DateUtil.getBoreDay(base, 1).getTimeInMillis());
        // getBoreDay must not move the Calendar passed in.
        assertEquals(before, base.getTimeInMillis());
        // getBoreMinue adds minutes to the time as given, with no truncation: 15:00:00 plus one
        // minute is 15:01:00.
        assertEquals("2024-02-28 15:01:00",
                DateUtil.date2String(DateUtil.getBoreMinue(before, 1).getTime(), FULL));
    }
}
