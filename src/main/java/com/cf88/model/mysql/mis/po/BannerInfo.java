/*
 * A plain serializable bean for one banner row in the table named by TABLE, with getter and setter
 * pairs only. A banner has an image URL, a link, an order and a display window from imgDate to
 * expDate. All four times are epoch milliseconds held in boxed Longs, so an unset time is null
 * rather than 0.
 */
package com.cf88.model.mysql.mis.po;

import java.io.Serializable;

/**
 * A banner image.
 */
public class BannerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Public and static, so the table can be named without an instance.
     */
    public static final String TABLE = "cf_banner_info";

    private Integer id;

    private String name;

    /** image URL */
    private String url;

    /** link target */
    private String href;

    private Integer status;

    /** display order */
    private Integer sequence;

    /** start of display, epoch ms */
    private Long imgDate;

    /** end of display, epoch ms */
    private Long expDate;

    /** epoch ms */
    private Long createdDate;

    /** epoch ms */
    private Long updatedDate;

    /**
     * The no-argument constructor lets frameworks create the bean and fill it through the setters.
     */
    public BannerInfo() {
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getSequence() {
        return sequence;
    }

    /**
     * Not checked for duplicates; two banners with the same sequence have no order defined between
     * them here.
     */
    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    /**
     * For example, imgDate 1000 with expDate 61000 gives a one-minute window; nothing here checks
     * that imgDate comes before expDate.
     */
    public Long getImgDate() {
        return imgDate;
    }

    public void setImgDate(Long imgDate) {
        this.imgDate = imgDate;
    }

    public Long getExpDate() {
        return expDate;
    }

    /**
     * Stored as given; a null end leaves the window open as far as this bean is concerned.
     */
    public void setExpDate(Long expDate) {
        this.expDate = expDate;
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    public Long getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Long updatedDate) {
        this.updatedDate = updatedDate;
    }
}
