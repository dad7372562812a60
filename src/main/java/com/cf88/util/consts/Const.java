package com.cf88.util.consts;

/**
 * Constants of the live-studio article API.
 */
public class Const {

    /** Article codes of the live-studio banner images (cached together as live_banner_liveimg). */
    public static String[] LIVE_BANNER_LIVEIMG = { "live_banner" };

    /** Article codes of the analyst sections (cached with the analyst list as live_chat_analysts). */
    public static String[] LIVE_ANALYS = { "analyst_intro" };

    private Const() {
    }

    /** Called at start-up (InitService); the constants need nothing loaded. */
    public static void init() {
    }
}
