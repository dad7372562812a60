/*
 * Records tracking entries for users who register and reads them back for listing. saveLog checks
 * the form on the calling thread, then hands the write to the injected TaskExecutor. That write
 * deletes any row with the same phone and dataType and inserts a new one, so the caller gets a
 * success reply before the write happens and never sees a failed write. deleteByPhone removes a
 * phone's rows of types 1 to 3. The query methods pass the paging window from GlobalParamUtil to
 * the mapper.
 */
package com.cf88.service.mis.impl;

import com.cf88.mapper.mis.RegisterUserLogMapper;
import com.cf88.model.mysql.mis.po.RegisterUserLog;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.model.mysql.mis.vo.TrackerForm;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.datasource.ReadOnlyConnection;
import com.cf88.util.GlobalParamUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class RegisterUserLogService extends MysqlDao<RegisterUserLog> {
    @Autowired
    private RegisterUserLogMapper mapper;
    @Autowired
    TaskExecutor taskExecutor;

    public Result saveLog(final TrackerForm form) {
        if (null == form || StringUtils.isEmpty(form.getPhone())) {
            return Result.error("手机号不能为空");
        }
        // The delete and insert run later on the executor thread; the returned "操作成功" only means
        // the task was submitted. The form is read inside the task, so changes made to it after
        // this returns can reach the saved row.
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RegisterUserLog userLog = new RegisterUserLog(form);
                userLog.setCreatedDate(System.currentTimeMillis());
                userLog.setUpdateDate(System.currentTimeMillis());
                JSONObject where = new JSONObject();
                where.put("phone", userLog.getPhone());
                where.put("dataType", userLog.getDataType());
                // Deleting first makes the insert replace the earlier entry for this phone and
                // dataType instead of adding a second one.
                deleteByParm(where);
                insert(userLog);
            }
        });
        return Result.info("操作成功");
    }

    public int deleteByPhone(String phone) {
        if (StringUtils.isEmpty(phone))
            return 0;
        JSONObject where = new JSONObject();
        where.put("phone", phone);
        where.put("complexCondition", " dataType in (1,2,3)");
        return deleteByParm(where);
    }

    @ReadOnlyConnection
    public Page<RegisterUserLog> queryPage(RegisterUserLog userLog) {
        Page<RegisterUserLog> result = new Page<>();
        List<RegisterUserLog> list = mapper.queryPage(userLog, GlobalParamUtil.getStart(), GlobalParamUtil.getLength());
        // The count uses the same filter as the page query, so it fills both recordsFiltered and
        // recordsTotal.
        int count = mapper.selectCount(userLog);
        result.setData(list);
        result.setRecordsFiltered(count);
        result.setRecordsTotal(count);
        result.setLength(GlobalParamUtil.getLength());
        return result;
    }

    @ReadOnlyConnection
    public List<RegisterUserLog> getListNoPage(RegisterUserLog userLog) {
        // Start and length of 0 are how this asks for the unpaged list; the mapper query decides
        // what those values mean.
        return mapper.queryPage(userLog, 0, 0);
    }

    public List<RegisterUserLog> getByType(int dataType) {
        return mapper.getByType(dataType);
    }
}
