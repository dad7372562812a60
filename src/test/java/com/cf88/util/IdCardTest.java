/*
 * Checks the gender, birthday and age derived from Chinese ID card numbers, and what comes back
 * for malformed input.
 */
package com.cf88.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class IdCardTest {

    @Test
    public void genderByIdCard() {
        // The expected genders follow the parity of the 17th digit (the last digit in the 15-digit
        // form): 7 is odd, so M; 2 is even, so F. A lower-case x check character is accepted.
        assertEquals("M", CheckIdCardUtils.getGenderByIdCard("110101199003077778"));
        assertEquals("F", CheckIdCardUtils.getGenderByIdCard("31010419920215002x"));
        assertEquals("F", CheckIdCardUtils.getGenderByIdCard("110101900307772"));
        // February 30 is not a date, so the result is null, as it is for the 5-digit number.
        assertNull(CheckIdCardUtils.getGenderByIdCard("110101199002307778"));
        assertNull(CheckIdCardUtils.getGenderByIdCard("12345"));
    }

    @Test
    public void extractor() {
        IdcardInfoExtractor info = new IdcardInfoExtractor("440305198512310014");
        assertEquals("男", info.getGender());
        assertEquals("1985-12-31", new SimpleDateFormat("yyyy-MM-dd").format(info.getBirthday()));
        Calendar now = Calendar.getInstance();
        // Calendar months count from 0, so 11 is December: the birthday has passed only on
        // December 31, and on every other day the age is one year less.
        int age = now.get(Calendar.YEAR) - 1985 - (now.get(Calendar.MONTH) == 11 && now.get(Calendar.DAY_OF_MONTH) == 31 ? 0 : 1);
        assertEquals(age, info.getAge());

        IdcardInfoExtractor bad = new IdcardInfoExtractor("abc");
        assertEquals("", bad.getGender());
        assertEquals(0, bad.getAge());
        assertNull(bad.getBirthday());
    }
}
