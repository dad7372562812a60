/*
 * Manages central-bank rate records through the inherited MysqlDao, using a status flag for soft
 * deletion: add inserts rows with status 1, delete sets status to 0, and the queries read only
 * status 1 rows. Before writing, add and update call vaName to reject a name already held by
 * another active row. The delete, add and update methods reply with a JSON object from
 * packReturnJson carrying code 200 on success or 300 on failure, plus a message.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.BrankRate;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.MysqlDao;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Description: 各大经济体相关政策实体（美，英，日，欧元区等等）
 */

@Service
public class BrankRateService extends MysqlDao<BrankRate> {


    /**
     * 分页查询，
     * 只查询status=1的数据
     */
    public Page<?> queryByPage() {
        // Paging parameters come from the inherited getByPage; this filter limits it to active
        // rows.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", 1);
        return getByPage(jsonObject);
    }

    /**
     * 删除政策实体（将status置为0）
     */
    @LoggingType(opType = LogOpsEnum.Del)
    public Object delete(Integer id) {
        // A null id fails at once with code 300 and the database is not touched.
        if (id == null) {
            return packReturnJson(300, "删除失败,找不到对应id,请重试");
        }
        JSONObject where = new JSONObject();
        where.put("id", id);
        JSONObject update = new JSONObject();
        // The row stays in the table, but queries filtering on status 1 stop returning it.
        update.put("status", 0);
        int i = updateByPram(update, where);
        // The updated row count decides the reply; 0 means no row had that id.
        if (i > 0) {
            return packReturnJson(200, "删除成功");
        }
        return packReturnJson(300, "删除失败,此数据可能已经不存在，请刷新");
    }

    /**
     * 添加政策实体
     * 
     * @param brankRate
     */
    @LoggingType(opType = LogOpsEnum.Add)
    public Object add(BrankRate brankRate) {
        // A null or empty name gets null back and skips the check. Only active rows count, so the
        // name of a deleted row can be reused.
        List<Map<?, ?>> list = vaName(brankRate.getName());
        if (list != null && list.size() > 0) {
            return packReturnJson(300, "添加失败，央行名称已存在");
        }

        // New rows are always stored as active, whatever status the caller set.
        brankRate.setStatus(1);
        int insert = insert(brankRate);
        return packReturnJson(200, "添加成功" + insert + "条数据");
    }

    /**
     * 校验是否重名
     * 
     * @param name
     * @return 名称为空时返回null
     */
    public List<Map<?, ?>> vaName(String name) {
        if (StringUtils.isNotEmpty(name)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", 1);
            jsonObject.put("name", name);
            return getByParm(jsonObject);
        }
        return null;
    }

    /**
     * 修改政策实体
     * 
     * @param brankRate
     *            需要修改的政策
     */
    @LoggingType(opType = LogOpsEnum.Update)
    public Object update(BrankRate brankRate) {

        if (brankRate.getId() == null) {
            return packReturnJson(300, "修改失败，数据唯一标识id找不到，请刷新重新修改");
        }
        // As in add, another active row may not hold the name.
        List<Map<?, ?>> list = vaName(brankRate.getName());
        // A match passes only if it is the row being edited. For example, editing id 5 with its
        // unchanged name finds row 5 and passes, but finding row 7 fails. Only the first match is
        // compared, with its id converted through Number so Integer.equals can match.
        if (list != null && list.size() > 0 && !brankRate.getId().equals(((Number) list.get(0).get("id")).intValue())) {
            return packReturnJson(300, "修改失败，央行名称已存在");
        }
        JSONObject where = new JSONObject();
        where.put("id", brankRate.getId());

        JSONObject update = new JSONObject();
        update.put("name", brankRate.getName());
        update.put("changeTime", brankRate.getChangeTime());
        update.put("rate", brankRate.getRate());
        update.put("nextTime", brankRate.getNextTime());
        update.put("expectation", brankRate.getExpectation());
        update.put("effect", brankRate.getEffect());
        // A count of 0 means no row matched the id. Status is left unchanged.
        int i = updateByPram(update, where);
        if (i > 0) {
            return packReturnJson(200, "修改成功");
        }
        return packReturnJson(300, "修改失败,此数据可能已经不存在，请刷新");
    }

    /**
     * 获取央行policy信息，不传任何条件
     * 
     * @return 返回所有status=1的央行policy数据
     */
    public String queryAll() {
        JSONObject where = new JSONObject();
        where.put("status", 1);
        // Offset 0 with an Integer.MAX_VALUE limit fetches every active row and all its columns in
        // one call.
        List<Map<?, ?>> brankList = getByParm(where, new String[] { "*" }, 0l, Integer.MAX_VALUE);
        return JSONArray.fromObject(brankList).toString();
    }


    /**
     * 返回结果封装
     * 
     * @param code
     * @param message
     */
    public JSONObject packReturnJson(int code, String message) {
        JSONObject jsonObject = new JSONObject();
        packReturnMessage(jsonObject, code, message);
        return jsonObject;
    }

    /**
     * 封装返回值
     * 
     * @param jsonObject
     * @param code
     * @param message
     */
    public void packReturnMessage(JSONObject jsonObject, int code, String message) {
        // The "code" and "message" keys make up the reply shape that every write method returns.
        jsonObject.put("code", code);
        jsonObject.put("message", message);
    }
}
