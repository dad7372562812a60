/*
 * Stores survey answers that arrive as a JSON string and exports them to a spreadsheet. saveData
 * rejects empty text and text that JSON-lib cannot parse. Otherwise it inserts the raw string with
 * the current time, and packResult turns the mapper's row count into a success or failure map.
 * queryPage and downLoad both sort with the object from orderBy, newest first. downLoad flattens
 * each stored JSON into a row holding a time column plus the answers keyed "1" to "13".
 */
package com.cf88.service.mis.impl;

import com.cf88.mapper.mis.QuestionMapper;
import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.Question;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.mis.postgre.GtsDataChange;
import com.cf88.util.ExcelUtils;
import com.cf88.util.date.DateUtil;
import com.cf88.util.http.ResultPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QuestionService extends MysqlDao<Question> {
    @Autowired
    QuestionMapper questionMapper;


    public Object saveData(String questionStr) {
        if (StringUtils.isEmpty(questionStr)) {
            return ResultPrinter.printConstsErrorCode(300);
        }
        try {
            // The parsed object is thrown away; the call only checks that the text is valid JSON,
            // so malformed input returns the failure map and is never stored.
            JSONObject.fromObject(questionStr);
        } catch (Exception e) {
            //失败返回0
            return packResult(0);
        }
        Question question = new Question();
        question.setQuestionInfo(questionStr);
        question.setCtime(System.currentTimeMillis());
        // The stored value is the original string as received, not a re-serialized form of the
        // parsed JSON.
        return packResult(questionMapper.save(question));
    }

    public Map<String, Object> packResult(int result) {
        // A count of one or more is success; zero or a negative value gives the failure message.
        if (result >= 1)
            return ResultPrinter.printSuc("成功");
        return ResultPrinter.printConstsErrorMsg("修改失败");
    }

    public Object queryPage() {
        return getByPage(orderBy());
    }

    @LoggingType(opType = LogOpsEnum.download)
    public XSSFWorkbook downLoad() {
        // Offset 0 with Integer.MAX_VALUE as the limit loads every row into one list, so memory
        // use grows with the table.
        List<Map<?, ?>> questions = getByParm(orderBy(), new String[]{"*"}, 0L, Integer.MAX_VALUE);
        List<List<String>> param = new ArrayList<>();
        for (Map<?, ?> question : questions) {
            List<String> item = new ArrayList<>();
            //时间
            item.add(DateUtil.timesToDate(GtsDataChange.obToLong(question.get("ctime")), "yyyy-MM-dd HH:mm:ss"));
            JSONObject questionInfo = JSONObject.fromObject(question.get("questionInfo"));
            // Keys 1 through 13 line up with the 13 headers after the time column, and a missing
            // key becomes an empty cell, so every row has exactly 14 cells.
            for (int i = 1; i <= 13; i++) {
                item.add(questionInfo.optString(i + "", ""));
            }
            param.add(item);
        }
        return ExcelUtils.createWorkbook(param, new String[]{"提交时间", "名称", "手机号", "3题", "4题", "5题", "6题", "7题", "8题", "9题", "10题", "11题", "12题", "13题"});
    }

    public JSONObject orderBy() {
        // A new object is built on each call, so a caller can add keys to it without affecting
        // other calls.
        JSONObject jsonObject = new JSONObject();
        // 后台查询、默认查询时间降序
        jsonObject.put("orderBy", "ctime desc");
        return jsonObject;
    }
}
