/*
 * Checks phone numbers, ID numbers and emails against a whitelist table and maintains its rows.
 * Every check adds status 1 to its query, so only rows with status 1 count, and a match means a
 * row count above zero. The checks differ in return shape: a JsonResult with "SUCCESS" or "FAIL",
 * a boolean, or a map keyed by the queried field. The remaining methods page, save and delete
 * rows.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.WhiteList;
import com.cf88.model.mysql.mis.vo.JsonResult;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.service.base.MysqlDao;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 白名单
 */
@Service
public class WhiteListService extends MysqlDao<WhiteList> {

    /**
     * 校验是否在白名单中
     *
     * @return "SUCCESS" 和 "FAIL"
     */
    public JsonResult validateWhiteList(String phone, String idNumber, String email) {
        // Starts as FAIL, so a call with every argument empty never queries and stays FAIL.
        JsonResult jsonResult = new JsonResult("FAIL", "");
        JSONObject json = new JSONObject();
        long count = 0;
        json.put("status", 1);
        if (StringUtils.isNotEmpty(phone)) {
            json.put("phone", phone);
        }
        if (StringUtils.isNotEmpty(idNumber)) {
            json.put("idNumber", idNumber);
        }
        if (StringUtils.isNotEmpty(email)) {
            //如果是公司内部邮箱 直接认为是白名单
            if (email.indexOf("@company-a.example") != -1 || email.indexOf("@company-b.example") != -1) {
                // The domain test is a substring match anywhere in the address and returns before
                // phone or ID number are looked up.
                jsonResult.setStatus("SUCCESS");
                return jsonResult;
            }
            json.put("email", email);
        }

        // json always holds status, so a size above 1 means at least one field was given; all
        // given fields go into one count query rather than being checked one by one.
        if (json.size() > 1) {
            count = this.selectCount(json);
        }
        if (count > 0) {
            jsonResult.setStatus("SUCCESS");
        }
        return jsonResult;
    }


    public boolean validate(String phone) {
        // A blank phone returns false without a query; otherwise true when a status-1 row has that
        // phone.
        if (StringUtils.isEmpty(phone)) {
            return false;
        }
        JSONObject json = new JSONObject();
        json.put("status", 1);
        if (StringUtils.isNotEmpty(phone)) {
            json.put("phone", phone);
        }
        int count = this.selectCount(json);
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 校验是否在白名单中
     *
     * @param key 查询字段
     * @return 以查询字段(key)为键，值为是否在白名单中
     */
    public Map<String, Object> checkWhiteList(String key, String value) {
        // The result always holds one entry under key, false unless a count finds a match; an
        // empty value skips the query.
        Map<String, Object> map = new HashMap<>();
        map.put(key, false);
        long count = 0;
        JSONObject json = new JSONObject();
        json.put("status", 1);
        if (StringUtils.isNotEmpty(value)) {
            // key is used as the column name of the condition, so it must name a whitelist column.
            json.put(key, value);
            count = this.selectCount(json);
        }
        if(count > 0l) {
            map.put(key, true);
            return map;
        }
        return map;
    }
    /**
     * 分页
     */
    public Page<WhiteList> page(WhiteList whiteList) {
        // Only non-empty idNumber, phone and ip filters are added; email and status cannot be
        // filtered here, and rows come newest update first.
        JSONObject json = new JSONObject();
        if (StringUtils.isNotEmpty(whiteList.getIdNumber())) {
            json.put("idNumber", whiteList.getIdNumber());
        }
        if (StringUtils.isNotEmpty(whiteList.getPhone())) {
            json.put("phone", whiteList.getPhone());
        }
        if (StringUtils.isNotEmpty(whiteList.getIp())) {
            json.put("ip", whiteList.getIp());
        }
        json.put("orderBy", " updateTime desc");
        return getByPage(json);
    }

    /**
     * 新增修改白名单
     */
    @LoggingType(opType = LogOpsEnum.Update)
    public Result edit(WhiteList whiteList, HttpServletRequest request) {
        try {
            // A non-null id updates that row's editable fields and updateTime; a null id inserts
            // the object with both timestamps set to now.
            if (whiteList.getId() != null) {
                JSONObject update = new JSONObject();
                JSONObject where = new JSONObject();
                where.put("id", whiteList.getId());
                update.put("phone", whiteList.getPhone());
                update.put("idNumber", whiteList.getIdNumber());
                update.put("email", whiteList.getEmail());
                update.put("status", whiteList.getStatus());
                update.put("updateTime", System.currentTimeMillis());
                update.put("remark", whiteList.getRemark());
                update.put("ip", whiteList.getIp());
                updateByPram(update, where);
            } else {
                // Flags the request as an add before inserting.
                request.setAttribute("is_add", true);
                whiteList.setCreateTime(System.currentTimeMillis());
                whiteList.setUpdateTime(System.currentTimeMillis());
                insert(whiteList);
            }
            return Result.info("操作成功");
        } catch (Exception e) {
            log.error("操作失败", e);
            return Result.error("操作失败");
        }
    }

    /**
     * 删除
     */
    @LoggingType(opType = LogOpsEnum.Del)
    public Result delete(Integer id) {
        // Deletes rows whose id equals the argument; errors are logged and returned as a failure
        // result.
        try {
            JSONObject where = new JSONObject();
            where.put("id", id);
            deleteByParm(where);
            return Result.info("更新成功");
        } catch (Exception e) {
            log.error("更新失败", e);
            return Result.error("更新失败");
        }
    }
}
