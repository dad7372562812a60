/*
 * Lists active central-bank news rows, newest first, optionally narrowed to one bank by a keyword
 * LIKE condition built from a numeric type.
 */
package com.cf88.service.m.impl;

import com.cf88.model.mysql.m.po.HXNews;
import com.cf88.service.base.MysqlDao;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CentralBanklService extends MysqlDao<HXNews> {
    @Autowired
    ArticleListService articleListService;

    public List<Map<?, ?>> queryCentralBank(Integer type) {
        JSONObject json = new JSONObject();
        json.put("orderBy", "ctime desc");
        json.put("status", 1);
        String keyword = getNeedKeyWord(type);
        if (!StringUtils.isBlank(keyword)) {
            json.put("complexCondition", keyword);
        }
        // Only title, ctime, id and keyword are fetched, and the filter is passed as raw SQL text
        // under complexCondition.
        return this.getByParm(json, new String[]{"title", "ctime", "id", "keyword"});
    }

    /**
     * Null, or any value outside 1 to 6, falls back to the general keyword, which as a LIKE
     * substring also matches every bank-specific one. For example, 2 gives keyword like
     * '%创富-央行动态-欧央行%'.
     */
    public String getNeedKeyWord(Integer flag) {
        String keyWord = "创富-央行动态";
        if (flag != null) {
            int type = flag.intValue();
            if (type == 1) {
                keyWord = "创富-央行动态-美联储";
            } else if (type == 2) {
                keyWord = "创富-央行动态-欧央行";
            } else if (type == 3) {
                keyWord = "创富-央行动态-英央行";
            } else if (type == 4) {
                keyWord = "创富-央行动态-加央行";
            } else if (type == 5) {
                keyWord = "创富-央行动态-日央行";
            } else if (type == 6) {
                keyWord = "创富-央行动态-澳储行";
            }
        }
        return "keyword like '%" + keyWord + "%'";
    }
}
