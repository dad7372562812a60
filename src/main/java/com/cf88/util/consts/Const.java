package com.cf88.util.consts;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Constants of the live-studio article API. The article codes can be set with the settings
 * "live.bannerCodes" and "live.analystCodes" (comma lists; system property, else
 * config.properties), read by init().
 */
public class Const {

    /** Article codes of the live-studio banner images (cached together as live_banner_liveimg). */
    public static String[] LIVE_BANNER_LIVEIMG = { "live_banner" };

    /** Article codes of the analyst sections (cached with the analyst list as live_chat_analysts). */
    public static String[] LIVE_ANALYS = { "analyst_intro" };

    private Const() {
    }

    /** Loads the code lists from the settings; an unset or blank setting keeps the current list. */
    public static synchronized void init() {
        Properties config = new Properties();
        InputStream in = Const.class.getClassLoader().getResourceAsStream("config.properties");
        if (in != null) {
            try {
                config.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("config.properties cannot be read", e);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing left to read
                }
            }
        }
        LIVE_BANNER_LIVEIMG = codes(config, "live.bannerCodes", LIVE_BANNER_LIVEIMG);
        LIVE_ANALYS = codes(config, "live.analystCodes", LIVE_ANALYS);
    }

    private static String[] codes(Properties config, String name, String[] current) {
        String value = System.getProperty(name, config.getProperty(name));
        if (value == null || value.trim().isEmpty()) {
            return current;
        }
        return value.trim().split("\\s*,\\s*");
    }
}
