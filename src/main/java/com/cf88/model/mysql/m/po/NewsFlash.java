/*
 * A plain serializable bean for one CMS flash-news item in the table named by TABLE, with getter
 * and setter pairs only. Unlike HXNews, the CMS id (cmsid) is text and ctime is epoch milliseconds
 * rather than a formatted string, so the two kinds of news need different id and time handling.
 */
package com.cf88.model.mysql.m.po;

import java.io.Serializable;

/**
 * A flash news item copied from the CMS (m site).
 */
public class NewsFlash implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Public and static, so the table can be named without an instance.
     */
    public static final String TABLE = "cf_news_flash";

    /**
     * The local row id, kept apart from cmsid, which links back to the CMS item.
     */
    private Integer id;

    /** id of the flash news in the CMS */
    private String cmsid;

    /** publish time, epoch ms */
    private Long ctime;

    private String title;

    private String src;

    private Integer startnum;

    /**
     * Pairs with seedId. If seedName is the second entry of CMSAPIConst.seekNames, seedId must be
     * 2. Setting one without the other leaves the pair out of step, and nothing here keeps them
     * aligned.
     */
    private String seedName;

    /** 1-based position of seedName in CMSAPIConst.seekNames */
    private Integer seedId;

    private String tag;

    /**
     * The no-argument constructor lets frameworks create the bean and fill it through the setters.
     */
    public NewsFlash() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCmsid() {
        return cmsid;
    }

    public void setCmsid(String cmsid) {
        this.cmsid = cmsid;
    }

    public Long getCtime() {
        return ctime;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public Integer getStartnum() {
        return startnum;
    }

    public void setStartnum(Integer startnum) {
        this.startnum = startnum;
    }

    public String getSeedName() {
        return seedName;
    }

    public void setSeedName(String seedName) {
        this.seedName = seedName;
    }

    public Integer getSeedId() {
        return seedId;
    }

    public void setSeedId(Integer seedId) {
        this.seedId = seedId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
