/*
 * Checks a person's ID number, name and optionally phone against an external credit-check HTTP
 * service and keeps the outcomes in a validation log table. validateIdCard serves the registration
 * step: it rejects ID numbers that are already active. Unless the phone is whitelisted, it then
 * either reuses a logged row or calls validate and stores a new row asynchronously. preValidate
 * runs before an account is opened: setTarget tags the proposal with a flow code, and
 * updateValidateStatus later writes the result of the phone check into the matching log row.
 * validateCallBack marks that same row as registered once an account number exists, and the
 * listing methods filter rows through getWhere.
 */
package com.cf88.service.mis.impl;

import com.alibaba.fastjson.JSON;
import com.cf88.model.StaticConfigData;
import com.cf88.model.mysql.mis.po.RegisterValidateLog;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.datasource.ReadOnlyConnection;
import com.cf88.service.mis.increment.UserValidPropService;
import com.cf88.util.PatternUtil;
import com.cf88.util.SqlConverter;
import com.cf88.util.http.HttpClientUtil;
import com.cf88.util.http.ResultPrinter;
import com.gwghk.gts2.client.models.autogen.CustomerProposalParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class RegisterValidateLogService extends MysqlDao<RegisterValidateLog> {
    private static final Logger log = LogManager.getLogger(RegisterValidateLogService.class);

    @Autowired
    private WhiteListService whiteListService;
    @Autowired
    private TaskExecutor taskExecutor;
    @Autowired
    private CfdAccountService cfdAccountService;
    @Autowired
    UserValidPropService userValidPropService;
    @Autowired
    RedisCacheService redisCacheService;
    @Autowired
    private TrackerService trackerService;

    /**
     * 开户前验证,白名单用户绕过验证
     *
     * @param customerProposalParam
     */
    public void preValidate(final CustomerProposalParam customerProposalParam) {
        String mobilePhone = customerProposalParam.getMobilePhone();
        // A whitelisted phone gets tag P5 and skips both the external check and the log update.
        boolean isWhiteList = whiteListService.validate(mobilePhone);
        if (isWhiteList) {
            customerProposalParam.setPaySwitchFlowTagCode("P5");
            return;
        }
        // Passing the phone makes validate send check type 3 (name, ID and phone), unlike the
        // registration step, which sends no phone.
        final Result rs3 = validate(customerProposalParam.getIdDocumentNumber().getValue(), customerProposalParam.getChineseName(), mobilePhone);
        //记录验证状态
        setTarget(customerProposalParam, rs3);
        // setTarget has already run on this thread, so the tag is on the proposal before this
        // method returns; the queued update reads that tag for its target column.
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                updateValidateStatus(customerProposalParam, rs3);
            }
        });

    }

    /**
     * Picks the flow tag from the GA cookie and the check result. A utm_target value in the cookie
     * wins outright and ends the method whatever the result. Otherwise code 0 gives P2 when a
     * utm_source was found and P3 when none was, and any other code gives P4. For example, a
     * cookie with utm_source=x and code 0 gives P2; the same cookie with code -1 gives P4.
     */
    private void setTarget(CustomerProposalParam param, Result rs) {
        //渠道来源
        String utmSource = null;
        String href = param.getGaCookie();
        if (StringUtils.isNotEmpty(href)) {
            String utmTarget = PatternUtil.url("utm_target=", href);
            if (StringUtils.isNotEmpty(utmTarget)) {
                param.setPaySwitchFlowTagCode(utmTarget);
                return;
            }
            utmSource = PatternUtil.url("utm_source=", href);
        }
        // 如果存在体验账户
        if (StringUtils.isEmpty(utmSource) && StringUtils.isNotEmpty(param.getRelateCustomerUuid())) {
            //根据手机号查询渠道来源
            SqlConverter where = new SqlConverter().eq("userType", "demo")
                    .eq("phone", param.getMobilePhone()).orderByDesc("createdDate");
            // Reached only when the cookie gave no utm_source and the proposal links a demo
            // account. Demo tracker rows for the phone are sorted by createdDate descending, so
            // the newest one supplies utm_source; no row, or a row without that key, leaves the
            // source empty.
            Map<?, ?> onlyOne = trackerService.getOnlyOne(where.json());
            if (onlyOne != null) {
                Object utm_source = onlyOne.get("utm_source");
                if (null != utm_source) {
                    utmSource = utm_source.toString();
                }
            }
        }
        if (rs.getCode() == 0) {
            if (StringUtils.isNotEmpty(utmSource)) {
                //渠道真实用户
                param.setPaySwitchFlowTagCode("P2");
            } else {
                //已验证(官网无渠道)
                param.setPaySwitchFlowTagCode("P3");
            }
        } else {
            //验证失败
            param.setPaySwitchFlowTagCode("P4");
        }

    }

    /**
     * 注册身份证号验证
     *
     * @param logs
     * @return
     */
    public Object validateIdCard(final RegisterValidateLog logs) {
        //匹配身份证号是否已经存在
        boolean isExisted = cfdAccountService.checkContainActivateID(logs.getIdNumber());
        if (isExisted) {
            return ResultPrinter.printDefinedErrorCodeAndMsg(500, "身份证已经存在，请更换身份证再注册!");
        }
        // A whitelisted phone skips both the log lookup and the external check and goes straight
        // to the 200 result.
        boolean isWhiteList = whiteListService.validate(logs.getMobilePhone());
        if (!isWhiteList) {
            // 验证开户状态
            SqlConverter where = new SqlConverter().eq("mobilePhone", logs.getMobilePhone())
                    .eq("chineseName", logs.getChineseName()).eq("idNumber", logs.getIdNumber());
            // A row already logged for this exact phone, name and ID is reused instead of calling
            // the external service again; a validateStatus2 below 1 means that earlier check
            // failed.
            Map<?, ?> onlyOne = getOnlyOne(where.json());
            if (onlyOne != null) {
                Integer validateStatus2 = (Integer) onlyOne.get("validateStatus2");
                if (validateStatus2.intValue() < 1) {
                    return ResultPrinter.printDefinedErrorCodeAndMsg(500, "证件信息不一致!");
                }
            } else {
                //校验手机号和IP是否允许验证
                String result = userValidPropService.valide(logs.getMobilePhone(), logs.getIp(), redisCacheService.getRedisTemplate());
                // A non-blank message from the phone and IP limit check is returned to the caller,
                // and the external service is not called.
                if (StringUtils.isNotBlank(result)) {
                    return ResultPrinter.printConstsErrorMsg(result);
                }
                // No phone is passed here, so validate sends check type 2 (name and ID only).
                final Result rs2 = validate(logs.getIdNumber(), logs.getChineseName(), null);
                //异步存日志
                taskExecutor.execute(new Runnable() {
                    public void run() {
                        // The log row is written whether the check passed or failed, so once this
                        // asynchronous insert lands, a repeat call with the same data is answered
                        // by the lookup above.
                        saveLog(logs, rs2);
                    }
                });
                if (rs2.getCode() != 0) {
                    return ResultPrinter.printDefinedErrorCodeAndMsg(500, "证件信息不一致!");
                }
            }
        }
        return ResultPrinter.printConstsErrorCode(200);
    }

    /**
     * 开户回调修改验证账户信息
     */
    public void validateCallBack(CustomerProposalParam param, long customerNum) {
        try {
            log.info("开始更新开户验证账户状态:{},{},{}", param.getMobilePhone(), param.getChineseName(), param.getIdDocumentNumber().getValue());
            // Only a positive customer number updates the row; zero or a negative number does
            // nothing. Any exception is logged and swallowed, so the caller never sees a failure.
            if (customerNum > 0) {
                JSONObject update = new JSONObject();
                JSONObject where = new JSONObject();
                where.put("mobilePhone", param.getMobilePhone());
                where.put("chineseName", param.getChineseName());
                where.put("idNumber", param.getIdDocumentNumber().getValue());
                update.put("loginName", customerNum);
                update.put("registerStatus", 1);
                // The row is matched on mobilePhone, chineseName and idNumber, the same fields
                // saveLog stores; the logged count is 0 when no row matches.
                int count = updateByPram(update, where);
                log.info("更新开户验证账户状态完成:{},{},{}", param.getMobilePhone(), param.getChineseName(),count);
            }
        } catch (Exception e) {
            log.error("更新开户验证账户状态信息很失败", e);
        }
    }

    /**
     * 开户验证结果回写
     *
     * @param param
     */
    public void updateValidateStatus(final CustomerProposalParam param, final Result rs3) {
        JSONObject where = new JSONObject();
        JSONObject update = new JSONObject();
        where.put("mobilePhone", param.getMobilePhone());
        where.put("chineseName", param.getChineseName());
        where.put("idNumber", param.getIdDocumentNumber().getValue());
        // A null result writes no validateStatus3, creditTunnel3 or remark. A non-zero code writes
        // the tunnel and remark but not validateStatus3; a result without data writes neither.
        if (rs3 != null) {
            if (rs3.getCode() == 0) {
                update.put("validateStatus3", 1);
            }
            com.alibaba.fastjson.JSONObject data = (com.alibaba.fastjson.JSONObject) rs3.getData();
            if (data != null) {
                update.put("creditTunnel3", data.get("channel"));
                update.put("remark", data.get("verifyMsg"));
            }
        }
        // channel is written only when the cookie holds a utm_source; otherwise the stored value
        // is left unchanged.
        if (StringUtils.isNotEmpty(param.getGaCookie())) {
            String utmSource = PatternUtil.url("utm_source=", param.getGaCookie());
            if (StringUtils.isNotEmpty(utmSource)) {
                update.put("channel", utmSource);
            }
        }
        update.put("target", param.getPaySwitchFlowTagCode());
        // createdDate is overwritten with the time of this update, which moves the row within
        // lists ordered by createdDate.
        update.put("createdDate", System.currentTimeMillis());
        // Nothing is inserted here; if registration never logged this phone, name and ID, the
        // update matches no row.
        updateByPram(update, where);
    }

    public int saveLog(RegisterValidateLog source, Result rs) {
        RegisterValidateLog reLog = new RegisterValidateLog();
        reLog.setCreatedDate(System.currentTimeMillis());
        reLog.setMobilePhone(source.getMobilePhone());
        reLog.setChineseName(source.getChineseName());
        reLog.setIdNumber(source.getIdNumber());
        com.alibaba.fastjson.JSONObject data = (com.alibaba.fastjson.JSONObject) rs.getData();
        // validateStatus2 is set to 1 only for code 0; for any other code the field keeps its
        // default.
        if (rs.getCode() == 0) {
            reLog.setValidateStatus2(1);
        }
        // Any non-empty dcfdTransfer sets the registration type to 1.
        if (StringUtils.isNotEmpty(source.getDcfdTransfer())) {
            reLog.setRegisterType(1);
        }
        // Tunnel and remark come from the service's data object; when the result has no data, both
        // stay unset.
        if (data != null) {
            reLog.setCreditTunnel2(data.getString("channel"));
            reLog.setRemark(data.getString("verifyMsg"));
        }
        return insert(reLog);
    }

    /**
     * 验证用户身份
     *
     * @param idNumber
     * @param chineseName
     * @return
     */
    public Result validate(String idNumber, String chineseName, String phone) {
        // The default of -1 is what callers see when the HTTP call or the parsing throws, or the
        // body is empty.
        Result rs = new Result();
        rs.setCode(-1);
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("appKey", StaticConfigData.getAppKey());
            headers.put("appSecret", StaticConfigData.getAppSecret());
            // Without a phone the request asks for check type 2 on name and ID; with a phone it
            // asks for type 3 and adds the phone.
            if (StringUtils.isEmpty(phone)) {
                param.put("type", "2");
            } else {
                param.put("type", "3");
                param.put("phone", phone);
            }
            param.put("name", chineseName);
            param.put("idNo", idNumber);
            String body = HttpClientUtil.doPost(StaticConfigData.validateUrl, param, headers);
            log.info("rs:{}", body);
            // A null parse, as for an empty body, keeps the -1 default.
            Result parsed = JSON.parseObject(body, Result.class);
            if (parsed != null) {
                rs = parsed;
            }
            if (rs != null && rs.getData() != null) {
                com.alibaba.fastjson.JSONObject data = (com.alibaba.fastjson.JSONObject) rs.getData();
                // The outer code is replaced by data.verifyCode, so the callers' code == 0 tests
                // read verifyCode; a response without data keeps its own code.
                rs.setCode(data.getIntValue("verifyCode"));
            }
        } catch (Exception e) {
            log.error("调用征信通道接口异常", e);
        }
        return rs;
    }

    public SqlConverter getWhere(RegisterValidateLog filter) {
        // createdDate and endDate bound the same createdDate column as an inclusive range. The
        // phone, loginName and name filters use like and the others use exact match, with the
        // newest rows first.
        return new SqlConverter()
                .gte("createdDate", filter.getCreatedDate())
                .lte("createdDate", filter.getEndDate())
                .like("mobilePhone", filter.getMobilePhone())
                .like("loginName", filter.getLoginName())
                .like("chineseName", filter.getChineseName())
                .eq("registerType", filter.getRegisterType())
                .eq("target", filter.getTarget())
                .eq("creditTunnel2", filter.getCreditTunnel2())
                .eq("validateStatus2", filter.getValidateStatus2())
                .eq("validateStatus3", filter.getValidateStatus3())
                .eq("registerStatus", filter.getRegisterStatus()).orderByDesc("createdDate");
    }

    @ReadOnlyConnection
    public Object pageList(RegisterValidateLog filter) {
        SqlConverter sqlConvert = getWhere(filter);
        return getByPage(sqlConvert.json());
    }

    @ReadOnlyConnection
    public List<Map<?, ?>> getList(RegisterValidateLog filter) {
        SqlConverter sqlConvert = getWhere(filter);
        // Integer.MAX_VALUE as the limit returns every matching row at once.
        return getByParm(sqlConvert.json(), Integer.MAX_VALUE);
    }
}
