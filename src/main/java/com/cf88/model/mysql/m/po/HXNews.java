/*
 * A plain serializable bean for one CMS news article, stored in the table named by TABLE. Each
 * field has a getter and setter with no logic, so values pass through unchanged and unchecked. The
 * underscore fields keep the underscore in their accessor names, for example getDivision_id, so a
 * property-based mapper sees the properties division_id and division_category_id. Renaming a field
 * and its accessors changes that property name.
 */
package com.cf88.model.mysql.m.po;

import java.io.Serializable;

/**
 * A news article copied from the CMS (m site).
 */
public class HXNews implements Serializable {

    /**
     * Fixed at 1L, so serialized copies still read after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Public and static, so callers can name the table without an instance.
     */
    public static final String TABLE = "cf_hx_news";

    /**
     * Kept apart from no, which holds the article's CMS id; lookups by CMS article go through no.
     */
    private Integer id;

    /** id of the article in the CMS */
    private Integer no;

    private String title;

    private String content;

    /** 1 published, 3 deleted */
    private Integer status;

    /** 1 visible, 2 hidden */
    private Integer visibility;

    private Integer share;

    private String source;

    private String language;

    private Integer division_id;

    /** news category: 1 expert comment, 2 world news, a KeyWord id, -1 none */
    private Integer division_category_id;

    private String author;

    /** CMS tag names */
    private String keyword;

    private String publishedUser;

    /** short tag: forex, oil, gold, stock */
    private String tag;

    /** publish time as the CMS sends it ("yyyy-MM-dd HH:mm:ss"); the column is a DATETIME */
    private String ctime;

    /**
     * The no-argument constructor lets frameworks create the bean and then fill it through the
     * setters.
     */
    public HXNews() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getNo() {
        return no;
    }

    public void setNo(Integer no) {
        this.no = no;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getVisibility() {
        return visibility;
    }

    public void setVisibility(Integer visibility) {
        this.visibility = visibility;
    }

    public Integer getShare() {
        return share;
    }

    public void setShare(Integer share) {
        this.share = share;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Integer getDivision_id() {
        return division_id;
    }

    public void setDivision_id(Integer division_id) {
        this.division_id = division_id;
    }

    public Integer getDivision_category_id() {
        return division_category_id;
    }

    public void setDivision_category_id(Integer division_category_id) {
        this.division_category_id = division_category_id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getPublishedUser() {
        return publishedUser;
    }

    public void setPublishedUser(String publishedUser) {
        this.publishedUser = publishedUser;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }
}
