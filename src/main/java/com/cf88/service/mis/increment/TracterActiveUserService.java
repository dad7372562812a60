/*
 * Turns customer data maps into ShortMsgLog records and hands them to ShortMsgRuleService, which
 * applies the SMS rules. There are three kinds of call: a single notice for a user not active
 * today, a single notice for a user who just became active, and scheduled passes over customers
 * inactive one or three days ago. Each scheduled pass pages through
 * CustomerSerivce.limitDayNotActiveUser until a page comes back null or empty. It adds up the
 * counts returned by the rule service and logs every login name it handled. All three paths share
 * getShortMsgLog for the field mapping.
 */
package com.cf88.service.mis.increment;

import com.cf88.model.mysql.mis.po.ShortMsgLog;
import com.cf88.service.mis.impl.CustomerSerivce;
import com.cf88.service.mis.impl.ShortMsgRuleService;
import com.cf88.service.mis.postgre.GtsDataChange;
import com.cf88.util.date.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 顾客活动用户
 */
@Service
public class TracterActiveUserService {

    Logger log = LogManager.getLogger(getClass());

    @Autowired
    CustomerSerivce customerSerivce;

    @Autowired
    ShortMsgRuleService shortMsgRuleService;

    /**
     * 当日未活跃用户进行短信通知
     */
    public void todayDayNotActive(Long customerNumber, String mobilePhone, String levelCode, boolean isDemo) {
        // The keys set here are the ones getShortMsgLog reads, so a single notice goes through the
        // same mapping as the query rows.
        Map<String, Object> map = new HashMap<>();
        // Demo accounts get userType 0 and all others get 1, which is also the value
        // getShortMsgLog uses when the key is absent.
        if (isDemo)
            map.put("userType", 0);
        else
            map.put("userType", 1);
        map.put("customer_number", customerNumber);
        map.put("mobile_phone", mobilePhone);
        map.put("account_level_code", levelCode);
        log.info("sms customer_number [{}] mobile_phone[{}] account_level_code [{}]", customerNumber, mobilePhone, levelCode);
        shortMsgRuleService.todayNotActiveUser(getShortMsgLog(map));
    }


    /**
     * Uses the window from getTime(now, 1) and passes each row to newUser1DayNotActive. row ends
     * up as the sum of the values that call returns.
     */
    public void oneDayNotActive(long now) {
        int row = 0;
        long[] time = getTime(now, 1);
        StringBuffer sb = new StringBuffer();
        ShortMsgLog shortMsgLog = null;
        // i is passed to the query as the page index. The loop ends at the first null or empty
        // page, so the Integer.MAX_VALUE bound is only a formal upper limit.
        for (int i = 0; i< Integer.MAX_VALUE; i++ ) {
            List<Map<?, ?>> list =  customerSerivce.limitDayNotActiveUser(time, i);
            if (list == null || list.size() <= 0) break;
            for (Map<?, ?> map: list) {
                if (map == null) continue;
                shortMsgLog = getShortMsgLog(map);
                row += shortMsgRuleService.newUser1DayNotActive(shortMsgLog);
                // Collects login names for the summary log line, comma-separated with a trailing
                // comma.
                sb.append(shortMsgLog.getLoginName()).append(",");
            }
        }
        log.info("oneDayNotActive row[{}], activeUser[{}]", row, sb.toString());
    }

    /**
     * Builds a window from two day offsets one day apart. For example, day = 3 takes start from
     * getBoreDay(-3) and end from getBoreDay(-2), and both bounds are logged as formatted times.
     */
    private long[] getTime(long now, int day) {
        long start = DateUtil.getBoreDay(-day).getTimeInMillis();
        long end = DateUtil.getBoreDay((-day + 1)).getTimeInMillis();
        log.info("not actived[{}] start-time[{}] = end-time[{}] ",  day, DateUtil.date2String(DateUtil.getCalendar(start).getTime(), "yyyy-MM-dd HH:mm:ss"), DateUtil.date2String(DateUtil.getCalendar(end).getTime(), "yyyy-MM-dd HH:mm:ss"));
        return new long[]{start, end};
    }

    /**
     * Same paging as oneDayNotActive, but with a window three days back and the
     * newUser3DayNotActive rule.
     */
    public void threeDayNotActive(long now) {
        int row = 0;
        StringBuffer sb = new StringBuffer();
        ShortMsgLog shortMsgLog = null;
        long[] time = getTime(now, 3);
        for (int i = 0; i< Integer.MAX_VALUE; i++ ) {
            List<Map<?, ?>> list = customerSerivce.limitDayNotActiveUser(time, i );
            if (list == null || list.size() <= 0) break;
            for (Map<?, ?> map: list) {
                if (map == null) continue;
                shortMsgLog = getShortMsgLog(map);
                row += shortMsgRuleService.newUser3DayNotActive(shortMsgLog);
                sb.append(shortMsgLog.getLoginName()).append(",");
            }
        }
        log.info("threeDayNotActive row[{}], activeUser[{}]", row, sb.toString());
    }

    /**
     * Logs the incoming map as JSON before the activedUser rule receives the mapped record.
     */
    public void nowActived(Map<?, ?> map) {
        log.info("activedUser->[{}]", JSONObject.fromObject(map));
        shortMsgRuleService.activedUser(getShortMsgLog(map));
    }

    /**
     * Runs the one-day pass first and then the three-day pass, both with the same timestamp.
     */
    public void scheduled(int day) {
        long now = System.currentTimeMillis();
        oneDayNotActive(now);
        threeDayNotActive(now);
    }

    /**
     * A userType present in the map is converted with obToInt; otherwise it is 1. customer_number
     * becomes the login name, and the phone and level are copied as strings.
     */
    private ShortMsgLog getShortMsgLog(Map<?, ?> map) {
        ShortMsgLog shortMsgLog = new ShortMsgLog();
        if (map.containsKey("userType"))
            shortMsgLog.setUserType(GtsDataChange.obToInt(map.get("userType")));
        else
            shortMsgLog.setUserType(1);

        shortMsgLog.setLoginName(GtsDataChange.obToString(map.get("customer_number")));
        shortMsgLog.setMobilePhone(GtsDataChange.obToString(map.get("mobile_phone")));
        shortMsgLog.setUserLevel(GtsDataChange.obToString(map.get("account_level_code")));
        return shortMsgLog;
    }
}
