package com.cf88.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Values out of URL-like text. */
public class PatternUtil {

    private PatternUtil() {
    }

    /**
     * The value after key (which ends with "=", e.g. "utm_source=") in a URL or cookie text: the key
     * must start the text or follow a character that is no letter, digit or '_', and the value
     * runs to the next '&', '#', '|', ';', '"' or white space. It is URL-decoded (UTF-8) when that
     * works. The first occurrence wins; null when the key is absent or either argument is null.
     */
    public static String url(String key, String text) {
        if (key == null || text == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("(?<![A-Za-z0-9_])" + Pattern.quote(key) + "([^&#|;\"\\s]*)").matcher(text);
        if (!matcher.find()) {
            return null;
        }
        String value = matcher.group(1);
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
