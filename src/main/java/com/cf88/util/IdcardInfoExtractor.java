package com.cf88.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Gender, age and birthday read from a Chinese resident ID number (rules in CheckIdCardUtils).
 * When the number cannot be read the gender is "", the age 0 and the birthday null.
 */
public class IdcardInfoExtractor {

    private final Date birthday;
    private final String gender;

    public IdcardInfoExtractor(String idCardNo) {
        String id = CheckIdCardUtils.normalize(idCardNo);
        if (id == null) {
            birthday = null;
            gender = "";
        } else {
            birthday = CheckIdCardUtils.birthday(id);
            gender = CheckIdCardUtils.isMale(id) ? "男" : "女";
        }
    }

    /** Full years from the birthday to today, or 0. */
    public int getAge() {
        if (birthday == null) {
            return 0;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(birthday);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) - born.get(Calendar.MONTH);
        if (month < 0 || (month == 0 && today.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /** "男" or "女", or "" when the number cannot be read. */
    public String getGender() {
        return gender;
    }

    /** The birth date at 00:00, or null. */
    public Date getBirthday() {
        return birthday == null ? null : new Date(birthday.getTime());
    }
}
