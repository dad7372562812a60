package com.cf88.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Chinese resident ID numbers: 18 characters (17 digits and a check character, digit or X) or the
 * older 15 digits (two-digit year of the 1900s). Gender and birthday are read from any number of
 * that shape whose birth date is a real date not in the future; the check character and the
 * region code are not verified, as they do not change what is read.
 */
public class CheckIdCardUtils {

    private CheckIdCardUtils() {
    }

    /** "M" for a man, "F" for a woman, null when the number cannot be read. */
    public static String getGenderByIdCard(String idCard) {
        String id = normalize(idCard);
        if (id == null) {
            return null;
        }
        return isMale(id) ? "M" : "F";
    }

    /** The number trimmed with an upper-case X when it can be read, else null. */
    static String normalize(String idCard) {
        if (idCard == null) {
            return null;
        }
        String id = idCard.trim().toUpperCase();
        if (!id.matches("\\d{17}[\\dX]|\\d{15}") || birthday(id) == null) {
            return null;
        }
        return id;
    }

    /** The birth date of a normalized number, or null when it is no real past date. */
    static Date birthday(String id) {
        int year;
        int at;
        if (id.length() == 18) {
            year = Integer.parseInt(id.substring(6, 10));
            at = 10;
        } else {
            year = 1900 + Integer.parseInt(id.substring(6, 8));
            at = 8;
        }
        int month = Integer.parseInt(id.substring(at, at + 2));
        int day = Integer.parseInt(id.substring(at + 2, at + 4));
        Calendar calendar = new GregorianCalendar();
        calendar.clear();
        calendar.setLenient(false);
        calendar.set(year, month - 1, day);
        try {
            Date date = calendar.getTime();
            return year < 1900 || date.after(new Date()) ? null : date;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The sequence digit (17th of 18, 15th of 15) is odd for men. */
    static boolean isMale(String id) {
        char c = id.length() == 18 ? id.charAt(16) : id.charAt(14);
        return (c - '0') % 2 == 1;
    }
}
