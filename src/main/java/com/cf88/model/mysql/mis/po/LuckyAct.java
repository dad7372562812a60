/*
 * Carries one row of cf_lucky_act as a plain bean whose setters store values unchecked: a draw
 * with a start and end time, prize JSON, two message texts, a per-customer try count and a which
 * value. The JSON in content stays a raw String, and no check that start comes before end is made
 * here.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A lucky draw.
 */
public class LuckyAct implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_lucky_act";

    private Integer id;

    /** epoch ms */
    private Long start;

    /** epoch ms */
    private Long end;

    /** JSON array of the prizes */
    private String content;

    /** text shown when nothing is won */
    private String noprzie;

    /** text shown when no tries are left */
    private String notimetips;

    /** tries per customer */
    private Integer pertimes;

    /**
     * Given no meaning in this class; it is stored and returned as is, and may be null.
     */
    private Integer which;

    /**
     * Leaves start and end null, so a caller comparing them with a current time must check for
     * null first, or unboxing throws NullPointerException.
     */
    public LuckyAct() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(Long end) {
        this.end = end;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNoprzie() {
        return noprzie;
    }

    public void setNoprzie(String noprzie) {
        this.noprzie = noprzie;
    }

    public String getNotimetips() {
        return notimetips;
    }

    public void setNotimetips(String notimetips) {
        this.notimetips = notimetips;
    }

    public Integer getPertimes() {
        return pertimes;
    }

    public void setPertimes(Integer pertimes) {
        this.pertimes = pertimes;
    }

    public Integer getWhich() {
        return which;
    }

    public void setWhich(Integer which) {
        this.which = which;
    }
}
