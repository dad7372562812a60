package com.cf88.util;

/**
 * Paging parameters of the current request, kept per thread. The web layer sets them from the
 * request parameters; the services and BaseDao read them without a request at hand. A thread where
 * nothing was set (background jobs) sees start 0, length 10 and page 1.
 */
public class GlobalParamUtil {

    private static final int DEFAULT_START = 0;
    private static final int DEFAULT_LENGTH = 10;
    private static final int DEFAULT_PAGE = 1;

    private static final ThreadLocal<int[]> PARAMS = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[] { DEFAULT_START, DEFAULT_LENGTH, DEFAULT_PAGE };
        }
    };

    private GlobalParamUtil() {
    }

    /** 0-based offset of the first row. */
    public static int getStart() {
        return PARAMS.get()[0];
    }

    /** Rows per page. */
    public static int getLength() {
        return PARAMS.get()[1];
    }

    /** 1-based page number. */
    public static int getPage() {
        return PARAMS.get()[2];
    }

    /**
     * Sets the paging of this thread from request-parameter text. A null, blank or non-numeric value
     * leaves that value as it was.
     */
    public static void setBaseParam(String page, String start, String length) {
        int[] params = PARAMS.get();
        params[0] = parse(start, params[0]);
        params[1] = parse(length, params[1]);
        params[2] = parse(page, params[2]);
    }

    private static int parse(String value, int current) {
        if (value == null || value.trim().isEmpty()) {
            return current;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return current;
        }
    }
}
