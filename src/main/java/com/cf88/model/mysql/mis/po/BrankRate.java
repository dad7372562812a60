/*
 * Holds one central bank's policy-rate record as a plain serializable bean, whose fields are set
 * through setters and read through getters with no logic linking them. The rate and its change and
 * next times are all kept as text, so this class neither parses nor checks them.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * The policy rate of a central bank.
 */
public class BrankRate implements Serializable {

    /**
     * Fixed at 1 so instances serialized earlier still deserialize; changing it makes those fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_brank_rate";

    private Integer id;

    /** central bank */
    private String name;

    /**
     * Stored as given text with no numeric check, so ordering rates as strings is lexical rather
     * than numeric.
     */
    private String rate;

    private String changeTime;

    private String nextTime;

    private String expectation;

    private String effect;

    /** 1 active, 0 deleted */
    private Integer status;

    public BrankRate() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(String changeTime) {
        this.changeTime = changeTime;
    }

    public String getNextTime() {
        return nextTime;
    }

    public void setNextTime(String nextTime) {
        this.nextTime = nextTime;
    }

    public String getExpectation() {
        return expectation;
    }

    public void setExpectation(String expectation) {
        this.expectation = expectation;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
