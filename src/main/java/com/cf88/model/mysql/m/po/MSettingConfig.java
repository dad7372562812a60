/*
 * A plain serializable bean for the m-site settings row; StaticConfig holds the single loaded copy
 * that the news, CMS, K-line and live-studio jobs read. Setters store values without checks, so a
 * null or badly formed value reaches those jobs unchanged. Most fields are CMS tag or position ids
 * held as strings. The others hold the CMS API base, request credentials, a JSON map of further
 * positions, a comma list of flash seeds, the K-line URL and a key.
 */
package com.cf88.model.mysql.m.po;

import java.io.Serializable;

/**
 * Settings of the m site; the single row has id 1.
 */
public class MSettingConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Public and static, so the settings table can be named without an instance.
     */
    public static final String TABLE = "cf_m_setting_config";

    private Integer id;

    /** base URL of the CMS API */
    private String api;

    /**
     * A string like the other ids, stored and returned unchanged.
     */
    private String appId;

    /** seed of the CMS request token */
    private String appKey;

    /** CMS tag id of expert comments */
    private String commentsId;

    /** CMS tag id of world news */
    private String newsId;

    /**
     * This field and the position ids after it are strings, not numbers, so they go into requests
     * as text; an id that was never set is null.
     */
    private String adId;

    private String bigPnId;

    private String smallPnId;

    private String bannerId;

    /**
     * The accessors getmBannerId and setmBannerId keep the lowercase m. Under the JavaBeans naming
     * rule this still maps to the property mBannerId, whereas getMBannerId would map to MBannerId,
     * because its first two letters are upper case.
     */
    private String mBannerId;

    /**
     * Uses the same lowercase-m accessor naming as mBannerId, for the same reason.
     */
    private String mPromotionId;

    private String appBannerId;

    private String appPromotionId;

    private String recommendId;

    private String academyId;

    private String indexDialogId;

    private String liveId;

    /** JSON object of further ad-position ids keyed "1", "2", ... */
    private String advertising;

    /** comma list of flash-news seed ids */
    private String flashTypeId;

    /** k-line quote URL, already holding the "?" */
    private String kchartsUrl;

    /** AES key */
    private String qrcode;

    /**
     * The no-argument constructor lets the loader create the bean and fill it through the setters.
     */
    public MSettingConfig() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getCommentsId() {
        return commentsId;
    }

    public void setCommentsId(String commentsId) {
        this.commentsId = commentsId;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getBigPnId() {
        return bigPnId;
    }

    public void setBigPnId(String bigPnId) {
        this.bigPnId = bigPnId;
    }

    public String getSmallPnId() {
        return smallPnId;
    }

    public void setSmallPnId(String smallPnId) {
        this.smallPnId = smallPnId;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getmBannerId() {
        return mBannerId;
    }

    public void setmBannerId(String mBannerId) {
        this.mBannerId = mBannerId;
    }

    public String getmPromotionId() {
        return mPromotionId;
    }

    public void setmPromotionId(String mPromotionId) {
        this.mPromotionId = mPromotionId;
    }

    public String getAppBannerId() {
        return appBannerId;
    }

    public void setAppBannerId(String appBannerId) {
        this.appBannerId = appBannerId;
    }

    public String getAppPromotionId() {
        return appPromotionId;
    }

    public void setAppPromotionId(String appPromotionId) {
        this.appPromotionId = appPromotionId;
    }

    public String getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(String recommendId) {
        this.recommendId = recommendId;
    }

    public String getAcademyId() {
        return academyId;
    }

    public void setAcademyId(String academyId) {
        this.academyId = academyId;
    }

    public String getIndexDialogId() {
        return indexDialogId;
    }

    public void setIndexDialogId(String indexDialogId) {
        this.indexDialogId = indexDialogId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getAdvertising() {
        return advertising;
    }

    public void setAdvertising(String advertising) {
        this.advertising = advertising;
    }

    public String getFlashTypeId() {
        return flashTypeId;
    }

    public void setFlashTypeId(String flashTypeId) {
        this.flashTypeId = flashTypeId;
    }

    public String getKchartsUrl() {
        return kchartsUrl;
    }

    public void setKchartsUrl(String kchartsUrl) {
        this.kchartsUrl = kchartsUrl;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }
}
