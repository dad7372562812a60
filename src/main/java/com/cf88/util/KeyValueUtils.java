package com.cf88.util;

import java.util.HashMap;
import java.util.Map;

import com.cf88.model.enums.UserLevel;

/**
 * Display labels of coded export values, by dictionary key. A value that is not in its
 * dictionary (or a key without a dictionary) is shown as its own text; null is shown as "".
 */
public class KeyValueUtils {

    private static final Map<String, Map<String, String>> DICTIONARIES = new HashMap<String, Map<String, String>>();

    static {
        // identity check status (validateStatus2/3): 1 passed
        dictionary("k1", "0", "验证失败", "1", "验证通过");
        // registerStatus: 1 once the account is opened
        dictionary("k2", "0", "未开户", "1", "已开户");
        // registerType: 1 when the registration came with a dcfdTransfer
        dictionary("k3", "1", "转户");
        // symbolType of trades and products
        dictionary("k10", "0", "外汇", "1", "贵金属", "2", "指数", "3", "原油");
        // rebate relationType
        dictionary("k11", "0", "自身", "1", "直接推荐", "2", "间接推荐", "3", "未达标");
        // trading account status code
        dictionary("k12", "N", "未激活", "A", "已激活", "S", "冻结", "BL", "黑名单", "D", "销户", "T", "测试");
        // deposit-details status: refused rows return to 0
        dictionary("k13", "0", "未提交", "1", "待审批", "2", "审批通过", "3", "已取消");
        // referral activity status
        dictionary("k14", "DRAFT", "草稿", "PENDING", "进行中", "DISABLE", "禁用", "END", "结束");
        // account level, by code or by id
        Map<String, String> levels = new HashMap<String, String>();
        for (UserLevel level : UserLevel.values()) {
            levels.put(level.getCode().toUpperCase(), level.getName());
            levels.put(String.valueOf(level.getId()), level.getName());
        }
        DICTIONARIES.put("k15", levels);
        // k16 (RegisterUserLog dataType) and k17 (driverType): no labels are known, codes are shown
    }

    private KeyValueUtils() {
    }

    public static String getLabel(String key, Object value) {
        if (value == null) {
            return "";
        }
        String text = value.toString();
        Map<String, String> dictionary = DICTIONARIES.get(key);
        if (dictionary == null) {
            return text;
        }
        String label = dictionary.get(text.trim().toUpperCase());
        return label == null ? text : label;
    }

    private static void dictionary(String key, String... codesAndLabels) {
        Map<String, String> dictionary = new HashMap<String, String>();
        for (int i = 0; i < codesAndLabels.length; i += 2) {
            dictionary.put(codesAndLabels[i], codesAndLabels[i + 1]);
        }
        DICTIONARIES.put(key, dictionary);
    }
}
