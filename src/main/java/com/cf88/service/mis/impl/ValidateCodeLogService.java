/*
 * Keeps a log table of SMS verification codes: listing it with filters, recording each newly sent
 * code, marking sends as failed from provider delivery callbacks, and expiring codes whose Redis
 * entry is gone. saveValidateNo first sets every still-unused code (codeStatus 0) of the phone to
 * 2, then inserts the new row, so older unused codes of that phone stop counting as unused.
 * updateSmsCodeReceiveStatus passes failed reports to updateCallBackInfo, which sets codeStatus 4
 * on rows matched by order id and phone. ctrlSmsCodeStatus moves rows from 0 to 2 once their cache
 * key is gone.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.mysql.mis.po.ValidateCodeLog;
import com.cf88.model.mysql.mis.vo.SmsResult;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.datasource.ReadOnlyConnection;
import com.cf88.util.SqlConverter;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ValidateCodeLogService extends MysqlDao<ValidateCodeLog> {
    @Autowired
    private RedisCacheService redisCacheService;
    /**
     * 发送端用户名
     */
    @Value("#{sms.cf_account}")
    private String cfAccount;
    /**
     * 验证码发送短信接口密码
     */
    @Value("#{sms.cf_password}")
    private String cfPassword;

    @ReadOnlyConnection
    public Object pageList(ValidateCodeLog filter) {
        JSONObject where = getWhere(filter);
        return getByPage(where);
    }

    private JSONObject getWhere(ValidateCodeLog filter){
        // createdDate is bounded below by the filter's createdDate and above by its updatedDate,
        // so those two fields act as a date range; only status 1 rows are listed, newest update
        // first.
        SqlConverter where = new SqlConverter()
                .like("mobilePhone", filter.getMobilePhone())
                .like("email", filter.getEmail())
                .gte("createdDate", filter.getCreatedDate())
                .lte("createdDate", filter.getUpdatedDate())
                .eq("codeStatus", filter.getCodeStatus())
                .eq("smsTunnel", filter.getSmsTunnel())
                .eq("status", 1)
                .orderByDesc("updatedDate");
        return where.json();
    }

    @ReadOnlyConnection
    public List<Map<?, ?>> getByList(ValidateCodeLog filter) {
        JSONObject where = getWhere(filter);
        // Same conditions as pageList but unpaged, with Integer.MAX_VALUE as the limit so every
        // matching row comes back.
        return getByParm(where, Integer.MAX_VALUE);
    }

    /**
     * 保存短信验证码
     */
    public int saveValidateNo(String phone, String code, String userName) {
        // Wraps the three values in an SmsResult and goes through the full save below.
        return saveValidateNo(new SmsResult(phone, code, userName));
    }

    /**
     * 保存验证码，并将该手机号之前未使用的验证码置为失效
     */
    public int saveValidateNo(SmsResult result) {
        // Any failure is logged and returns 0; 1 means both the invalidation and the insert ran.
        try {
            JSONObject where = new JSONObject();
            where.put("mobilePhone", result.getMobilePhone());
            where.put("codeStatus", 0);
            JSONObject update = new JSONObject();
            update.put("codeStatus", 2);
            update.put("updatedDate", System.currentTimeMillis());
            updateByPram(update, where);

            ValidateCodeLog codeLog = new ValidateCodeLog();
            codeLog.setCode(result.getCode());
            codeLog.setOrderId(result.getJobID());
            codeLog.setReceiveTunnel(result.getReceiveTunnel());
            // A non-empty provider return code other than "OK" stores the row with codeStatus 3;
            // an empty one leaves codeStatus as the entity's default.
            if (StringUtils.isNotEmpty(result.getRetCode()) && !"OK".equals(result.getRetCode())) {
                codeLog.setCodeStatus(3);
            }
            if(null !=result.getSmsTunnel()){
                // The tunnel's code is stored only when a tunnel was given.
                codeLog.setSmsTunnel(result.getSmsTunnel().getCode());
            }
            // The raw return code goes to orderMsg and the provider message to remark, next to the
            // job id stored as orderId, which the delivery callbacks match on.
            codeLog.setOrderMsg(result.getRetCode());
            codeLog.setRemark(result.getMessage());
            codeLog.setMobilePhone(result.getMobilePhone());
            codeLog.setCreatedUser(result.getUserName());
            codeLog.setUpdatedUser(result.getUserName());
            codeLog.setCreatedDate(System.currentTimeMillis());
            codeLog.setUpdatedDate(System.currentTimeMillis());
            insert(codeLog);
            return 1;
        } catch (Exception e) {
            log.error("插入验证码失败", e);
            return 0;
        }

    }

    /**
     * 接收短信验证码发送情况
     */
    public int updateSmsCodeReceiveStatus(Map<String, String> map) {
        // Two callback formats are told apart by whether "dxstr" is present; 1 tells the caller
        // the report was accepted, 0 that it was rejected or failed.
        try {
            String dxstr = map.get("dxstr");
            if (StringUtils.isNotEmpty(dxstr)) {
                log.info("至臻的报告回来了");
                // dxstr is comma-separated with the phone at index 1, the status at index 2 and
                // the order id at index 3; e.g. "x,p,5,o" marks order o of phone p with status 5,
                // while a status of "0" or fewer than four fields is accepted with no update.
                String[] arr = dxstr.split(",");
                if (null == arr || arr.length < 4) {
                    return 1;
                }
                String phone = arr[1];
                String status = arr[2];
                String orderId = arr[3];
                if ("0".equals(status)) {
                    return 1;
                }
                updateCallBackInfo(orderId, phone, status);
            } else {
                String receiver = map.get("receiver");
                String pswd = map.get("pswd");
                // The other format must carry an account and password equal to the configured
                // sms.cf_account and sms.cf_password, or 0 is returned before any update.
                if (StringUtils.isEmpty(receiver) || !cfAccount.equals(receiver)) {
                    return 0;
                }
                if (StringUtils.isEmpty(pswd) || !cfPassword.equals(pswd)) {
                    return 0;
                }
                String status = map.get("status");
                // Only a status other than "DELIVRD" is recorded, a missing one included; a
                // delivered report changes nothing.
                if (!"DELIVRD".equals(status)) {
                    String orderId = map.get("msgid");
                    String phone = map.get("mobile");
                    updateCallBackInfo(orderId, phone, status);
                }
            }
            return 1;
        } catch (Exception e) {
            log.error("更新验证码接收状态异常", e);
            return 0;
        }
    }

    /**
     * 接收失败更新
     */
    private void updateCallBackInfo(String orderId, String phone, String status) {
        // Matches on both order id and phone, so a report changes only rows sent under that order
        // id to that phone; the provider status text goes into remark.
        JSONObject where = new JSONObject();
        where.put("orderId", orderId);
        where.put("mobilePhone", phone);
        JSONObject update = new JSONObject();
        update.put("codeStatus", 4);
        update.put("remark", status);
        updateByPram(update, where);
        log.info("更新接收失败状态成功：{},{},{}", status, orderId, phone);
    }

    /**
     * 将缓存中已不存在的未使用验证码更新为失效状态
     */
    public void ctrlSmsCodeStatus() {
        // Scans unused codes (codeStatus 0) with status 1; a missing Redis key
        // "sms:cuser:code:<phone>" is taken to mean the code is no longer valid, and the row is
        // set to 2.
        JSONObject where = new JSONObject();
        where.put("codeStatus", 0);
        where.put("status", 1);
        List<Map<?, ?>> list = getByParm(where);
        if (list == null || list.size() < 1) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (Map<?, ?> map : list) {
            Object obj = map.get("mobilePhone");
            if (obj != null) {
                String phone = obj.toString();
                Object cache = redisCacheService.getCache("sms:cuser:code:" + phone);
                if (cache == null) {
                    where.clear();
                    where.put("id", map.get("id"));
                    JSONObject update = new JSONObject();
                    update.put("codeStatus", 2);
                    updateByPram(update, where);
                    // Collects "id_phone" pairs of the updated rows for the single log line below.
                    sb.append(map.get("id")).append("_").append(phone);
                }
            }
        }
        log.info("更新验证码失效状态success:[{}]", sb.toString());
    }
}
