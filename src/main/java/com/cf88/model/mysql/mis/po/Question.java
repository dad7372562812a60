/*
 * Carries one row of cf_question, with plain getters and setters: an id, the answers as raw JSON
 * text, and a creation time. The JSON is neither parsed nor checked here.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A filled-in questionnaire.
 */
public class Question implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE = "cf_question";

    private Integer id;

    /** JSON text of the answers */
    private String questionInfo;

    /** epoch ms */
    private Long ctime;

    /**
     * Leaves ctime null, so a caller must set it; nothing here stamps the current time.
     */
    public Question() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getQuestionInfo() {
        return questionInfo;
    }

    public void setQuestionInfo(String questionInfo) {
        this.questionInfo = questionInfo;
    }

    public Long getCtime() {
        return ctime;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }
}
