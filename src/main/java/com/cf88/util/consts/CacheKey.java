package com.cf88.util.consts;

/** Redis keys (and sorted-set members) shared by the writers and readers of each cache. */
public class CacheKey {

    /** Hash of the app home page's top items; fields "1" calendar, "2" flash news, "3" news, "4" commentary. */
    public static final String MULTIPLE_TOP4 = "news:multiple:top4";

    /** Prefix of the running referral activities; ClientRecommendService scans it with KEYS. */
    private static final String RECOMMEND_ACTS = "recommend:acts:";

    private CacheKey() {
    }

    /** Hash of a customer's activation (fields customer:lelve, cretetime, profit). */
    public static String getActKey(long customerNumber) {
        return "act:customer:" + customerNumber;
    }

    /** Sorted set of an activity's traded volumes and rebate-done flags. */
    public static String getActAllKey(Integer activityId) {
        return "recommend:act:" + activityId + ":amount";
    }

    /** Member of getActAllKey: an account's traded volume for a product type. */
    public static String getActAmountKey(int productType, long accountId) {
        return "amount:" + accountId + ":" + productType;
    }

    /** Member of getActAllKey: set once an account was rebated for a product type (0 for any). */
    public static String getAlreadRebateKey(long accountId, int productType) {
        return "rebated:" + accountId + ":" + productType;
    }

    /** Sorted set of an activity's granted rebate totals (members "7-0-9", "7-0", "7-1"). */
    public static String getActAllKeyTotal(Integer activityId) {
        return "recommend:act:" + activityId + ":rebate";
    }

    /** A running referral activity, by proposal number. */
    public static String getRecommendActiveKey(String proposalNo) {
        return RECOMMEND_ACTS + proposalNo;
    }
}
