/*
 * Holds one day of registration and activation counts, broken down by source into app, lp and
 * other columns plus totals, and four hourly breakdowns kept as comma-joined text.
 * setAllTwentyFourFileds fills the hourly text from up to four TwentyFourFileds objects, and uses
 * hours to join each object's 24 values in hour order. The totals are plain fields: nothing here
 * sums the source columns into them.
 */
package com.cf88.model.mysql.mis.po;

import com.cf88.model.mysql.mis.vo.TwentyFourFileds;
import java.io.Serializable;

/**
 * Daily counts of registrations and activations.
 */
public class DayRegActReport implements Serializable {

    /**
     * Fixed at 1 so earlier serialized reports stay readable.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_day_reg_act_report";

    private Integer id;

    /** day as yyyyMMdd */
    private Long ctime;

    /**
     * A primitive int, so an unset count reads 0 rather than null.
     */
    private int act_app;

    private int act_lp;

    private int act_other;

    /**
     * Set on its own: with act_app 3, act_lp 2 and act_other 1, it still reads 0 until
     * setAct_total is called.
     */
    private int act_total;

    private int act_reg_total;

    private int real_app;

    private int real_lp;

    private int real_other;

    private int real_total;

    private int demo_app;

    private int demo_lp;

    private int demo_other;

    private int demo_total;

    /** activations per hour, 24 comma-separated counts */
    private String act_24;

    /** activations of same-day registrations per hour */
    private String act_reg_24;

    /** real registrations per hour */
    private String real_24;

    /** demo registrations per hour */
    private String demo_24;

    /**
     * Leaves each count at 0, and leaves id, ctime and the hourly text fields null.
     */
    public DayRegActReport() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * A yyyyMMdd number orders the same way as the days it names, so comparing two ctime values
     * compares days; ctime / 10000 gives the year and ctime % 100 the day.
     */
    public Long getCtime() {
        return ctime;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    public int getAct_app() {
        return act_app;
    }

    public void setAct_app(int act_app) {
        this.act_app = act_app;
    }

    public int getAct_lp() {
        return act_lp;
    }

    public void setAct_lp(int act_lp) {
        this.act_lp = act_lp;
    }

    public int getAct_other() {
        return act_other;
    }

    public void setAct_other(int act_other) {
        this.act_other = act_other;
    }

    public int getAct_total() {
        return act_total;
    }

    public void setAct_total(int act_total) {
        this.act_total = act_total;
    }

    public int getAct_reg_total() {
        return act_reg_total;
    }

    public void setAct_reg_total(int act_reg_total) {
        this.act_reg_total = act_reg_total;
    }

    public int getReal_app() {
        return real_app;
    }

    public void setReal_app(int real_app) {
        this.real_app = real_app;
    }

    public int getReal_lp() {
        return real_lp;
    }

    public void setReal_lp(int real_lp) {
        this.real_lp = real_lp;
    }

    public int getReal_other() {
        return real_other;
    }

    public void setReal_other(int real_other) {
        this.real_other = real_other;
    }

    public int getReal_total() {
        return real_total;
    }

    public void setReal_total(int real_total) {
        this.real_total = real_total;
    }

    public int getDemo_app() {
        return demo_app;
    }

    public void setDemo_app(int demo_app) {
        this.demo_app = demo_app;
    }

    public int getDemo_lp() {
        return demo_lp;
    }

    public void setDemo_lp(int demo_lp) {
        this.demo_lp = demo_lp;
    }

    public int getDemo_other() {
        return demo_other;
    }

    public void setDemo_other(int demo_other) {
        this.demo_other = demo_other;
    }

    public int getDemo_total() {
        return demo_total;
    }

    public void setDemo_total(int demo_total) {
        this.demo_total = demo_total;
    }

    public String getAct_24() {
        return act_24;
    }

    public void setAct_24(String act_24) {
        this.act_24 = act_24;
    }

    public String getAct_reg_24() {
        return act_reg_24;
    }

    public void setAct_reg_24(String act_reg_24) {
        this.act_reg_24 = act_reg_24;
    }

    public String getReal_24() {
        return real_24;
    }

    public void setReal_24(String real_24) {
        this.real_24 = real_24;
    }

    public String getDemo_24() {
        return demo_24;
    }

    public void setDemo_24(String demo_24) {
        this.demo_24 = demo_24;
    }

    /**
     * Takes the hourly counts in the order activations, activations of same-day registrations,
     * real registrations, demo registrations.
     */
    public void setAllTwentyFourFileds(TwentyFourFileds[] four24Array) {
        // A null array leaves all four hourly fields unchanged.
        if (four24Array == null) {
            return;
        }
        // Each field is set only when the array reaches its index: an array of length 2 fills
        // act_24 and act_reg_24 and leaves real_24 and demo_24 as they were, and entries after
        // index 3 are ignored.
        if (four24Array.length > 0) {
            // A null element still overwrites, setting the matching field to null because hours
            // returns null for it.
            this.act_24 = hours(four24Array[0]);
        }
        if (four24Array.length > 1) {
            this.act_reg_24 = hours(four24Array[1]);
        }
        if (four24Array.length > 2) {
            this.real_24 = hours(four24Array[2]);
        }
        if (four24Array.length > 3) {
            this.demo_24 = hours(four24Array[3]);
        }
    }

    /**
     * Returns null for a null input instead of dereferencing it.
     */
    private static String hours(TwentyFourFileds t) {
        if (t == null) {
            return null;
        }
        // Joins h_0 through h_23 in hour order, with one comma between neighbours and none at
        // either end, so the text has 24 entries and 23 commas and entry k (counting from 0) is
        // hour k.
        return t.getH_0() + "," + t.getH_1() + "," + t.getH_2() + "," + t.getH_3() + "," + t.getH_4() + ","
                + t.getH_5() + "," + t.getH_6() + "," + t.getH_7() + "," + t.getH_8() + "," + t.getH_9() + ","
                + t.getH_10() + "," + t.getH_11() + "," + t.getH_12() + "," + t.getH_13() + "," + t.getH_14() + ","
                + t.getH_15() + "," + t.getH_16() + "," + t.getH_17() + "," + t.getH_18() + "," + t.getH_19() + ","
                + t.getH_20() + "," + t.getH_21() + "," + t.getH_22() + "," + t.getH_23();
    }
}
