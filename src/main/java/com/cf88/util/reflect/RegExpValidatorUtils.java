package com.cf88.util.reflect;

import java.util.regex.Pattern;

public class RegExpValidatorUtils {

    private RegExpValidatorUtils() {
    }

    /** True when the whole input matches the regex; a null input never matches. */
    public static boolean match(String regex, String input) {
        return input != null && Pattern.matches(regex, input);
    }
}
