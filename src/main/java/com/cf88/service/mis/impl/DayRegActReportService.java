/*
 * Builds a per-day report of user registrations and activations from tracker rows and upserts it
 * into the daily report table keyed by the date as a yyyyMMdd number. statisticsByDay pages
 * through tracker rows whose creation or activation timestamp falls on the day and passes each row
 * to staticGroupData. That method adds to the report's counters by source and account type, and
 * through setFiledValue adds one to an hourly bucket in one of four TwentyFourFileds objects.
 * After all pages the buckets are attached to the report, which is inserted if no row for the day
 * exists and updated otherwise.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.StaticConfigData;
import com.cf88.model.mysql.mis.po.DayRegActReport;
import com.cf88.model.mysql.mis.vo.TwentyFourFileds;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.datasource.ReadOnlyConnection;
import com.cf88.service.mis.postgre.GtsDataChange;
import com.cf88.util.date.DateUtil;

import java.lang.reflect.InvocationTargetException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DayRegActReportService extends MysqlDao<DayRegActReport>{
	@Autowired
	TrackerService trackerService;
	
	public DayRegActReport statisticsToday() {
		return statisticsByDay(LocalDate.now().toString());
	}
	
	public void synYestoday() {
		// The yesterday report runs only when StaticConfigData.iCanDone returns true for this job
		// name.
		if(!StaticConfigData.iCanDone(2,"syn_Yestoday_report")) {
			log.info("syn Yestoday report is not me");
			return;
		}
		statisticsYestoday();
	}
	
	public DayRegActReport statisticsYestoday() {
		LocalDate localDate = LocalDate.now();
		localDate = localDate.minus(1, ChronoUnit.DAYS);
		return statisticsByDay(localDate.toString());
	}
	
	private TwentyFourFileds[] getTwentyFourFileds(DayRegActReport dayRegActReport) {
		// Returns four fresh empty objects regardless of the argument; index 0 holds activations,
		// 1 activated same-day registrations, 2 real registrations and 3 demo registrations.
		return new TwentyFourFileds[]{new TwentyFourFileds(),new TwentyFourFileds(),new TwentyFourFileds(),new TwentyFourFileds()};
	}
	
	public DayRegActReport statisticsByDay(String day) {
		DayRegActReport dayRegActReport = new DayRegActReport();
		// Removing the dashes turns a yyyy-MM-dd string into an eight-digit number used as the
		// report's key.
		dayRegActReport.setCtime(Long.valueOf(day.replace("-", "")));
		TwentyFourFileds[] four24Array = getTwentyFourFileds(dayRegActReport);
		JSONObject json = new JSONObject();
		// Only rows with a non-empty login name whose creation or activation timestamp begins with
		// the day are read.
		json.put("complexCondition", " LENGTH(loginname)>0  and (createdDate like '"+day+"%' or activatedDate like '"+day+"%')");
		long offset = 0;
		int perTotal = 100;
		List<Map<?,?>> resultList = null;
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			offset = (i*perTotal);
			resultList = trackerService.getByParm(json, new String[]{"utm_source","loginname","createdDate","activatedDate"},offset, perTotal);
			if(resultList==null||resultList.isEmpty()) {
				break;
			}
			for (Map<?,?> map : resultList) {
				staticGroupData(dayRegActReport, map, day, four24Array);
			}
			// A page shorter than 100 rows is the last one, which saves an extra empty query.
			if(resultList.size()<perTotal) {
				break;
			}
		}
		dayRegActReport.setAllTwentyFourFileds(four24Array);
		json = new JSONObject();
		json.put("ctime", dayRegActReport.getCtime());
		// Insert or update depends on whether a report row for this ctime already exists.
		int total = selectCount(json);
		if(total==0) {
			insert(dayRegActReport);
		}else {
			updateIt(json, dayRegActReport);
		}
		return dayRegActReport;
	}

	private void updateIt(JSONObject where, DayRegActReport dayRegActReport) {
		JSONObject update = new JSONObject();
		update.put("act_app", dayRegActReport.getAct_app());
		update.put("act_lp", dayRegActReport.getAct_lp());
		update.put("act_other", dayRegActReport.getAct_other());
		update.put("act_total", dayRegActReport.getAct_total());
		update.put("act_reg_total", dayRegActReport.getAct_reg_total());
		
		update.put("real_app", dayRegActReport.getReal_app());
		update.put("real_lp", dayRegActReport.getReal_lp());
		update.put("real_other", dayRegActReport.getReal_other());
		update.put("real_total", dayRegActReport.getReal_total());
		
		update.put("demo_app", dayRegActReport.getDemo_app());
		update.put("demo_lp", dayRegActReport.getDemo_lp());
		update.put("demo_other", dayRegActReport.getDemo_other());
		update.put("demo_total", dayRegActReport.getDemo_total());
		
		update.put("act_24", dayRegActReport.getAct_24());
		update.put("act_reg_24", dayRegActReport.getAct_reg_24());
		update.put("demo_24", dayRegActReport.getDemo_24());
		update.put("real_24", dayRegActReport.getReal_24());
		updateByPram(update, where);
	}

	private void staticGroupData(DayRegActReport dayRegActReport, Map<?, ?> map,String day ,TwentyFourFileds[] four24Array) {
		String utm_source = GtsDataChange.obToString(map.get("utm_source"));
		String loginname = GtsDataChange.obToString(map.get("loginname"));
		String createdDate = GtsDataChange.obToString(map.get("createdDate"));
		String activatedDate = GtsDataChange.obToString(map.get("activatedDate"));
		//统计注册数与注册数详细数据
		if(createdDate.startsWith(day)) {
			// A login name beginning with "8" counts as a real account; any other counts as demo.
			if(loginname.startsWith("8")) {
				realUserReg(dayRegActReport, utm_source,four24Array[2], createdDate);
			}else {
				demoUserReg(dayRegActReport, utm_source,four24Array[3], createdDate);
			}
			// Real accounts that registered on the day and have any activation time are also
			// counted as registered-and-activated.
			if(activatedDate.length()>0 && loginname.startsWith("8")) {
				actUserReg(dayRegActReport,four24Array[1], activatedDate);
			}
		}
		//统计激活数与激活数详细数据
		if(activatedDate.length()>0 && loginname.startsWith("8")) {
			actUser(dayRegActReport, utm_source,four24Array[0],activatedDate);
		}
	}
	
	private void actUserReg(DayRegActReport dayRegActReport,TwentyFourFileds twentyFour,String activatedDate) {
		dayRegActReport.setAct_reg_total(dayRegActReport.getAct_reg_total()+1);
		setFiledValue(twentyFour,activatedDate);
	}
	
	private boolean isApp(String utm_source) {
		return "app".equalsIgnoreCase(utm_source);
	}
	
	private boolean isLP(String utm_source) {
		// Any non-empty source other than "app" counts as LP; an empty source counts as other.
		return !"app".equalsIgnoreCase(utm_source)&&utm_source.length()>0;
	}
	
	private void actUser(DayRegActReport dayRegActReport, String utm_source,TwentyFourFileds twentyFour,String activatedDate) {
		if(isApp(utm_source)) {
			dayRegActReport.setAct_app(dayRegActReport.getAct_app()+1);
		}else if(isLP(utm_source)){
			dayRegActReport.setAct_lp(dayRegActReport.getAct_lp()+1);
		}else {
			dayRegActReport.setAct_other(dayRegActReport.getAct_other()+1);
		}
		dayRegActReport.setAct_total(dayRegActReport.getAct_total()+1);
		setFiledValue(twentyFour,activatedDate);
	}

	private void demoUserReg(DayRegActReport dayRegActReport, String utm_source,TwentyFourFileds twentyFour,String createdDate) {
		if(isApp(utm_source)) {
			dayRegActReport.setDemo_app(dayRegActReport.getDemo_app()+1);
		}else if(isLP(utm_source)){
			dayRegActReport.setDemo_lp(dayRegActReport.getDemo_lp()+1);
		}else {
			dayRegActReport.setDemo_other(dayRegActReport.getDemo_other()+1);
		}
		dayRegActReport.setDemo_total(dayRegActReport.getDemo_total()+1);
		setFiledValue(twentyFour,createdDate);
	}

	private void realUserReg(DayRegActReport dayRegActReport, String utm_source,TwentyFourFileds twentyFour,String createdDate) {
		if(isApp(utm_source)) {
			dayRegActReport.setReal_app(dayRegActReport.getReal_app()+1);
		}else if(isLP(utm_source)){
			dayRegActReport.setReal_lp(dayRegActReport.getReal_lp()+1);
		}else {
			dayRegActReport.setReal_other(dayRegActReport.getReal_other()+1);
		}
		dayRegActReport.setReal_total(dayRegActReport.getReal_total()+1);
		setFiledValue(twentyFour,createdDate);
		
	}
	
	private void setValue(TwentyFourFileds twentyFour,int hour) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		String getMethodStr = "getH_"+hour;
		String setMethodStr = "setH_"+hour;
		Class<?> objClass = twentyFour.getClass();
		// The hourly getter and setter are looked up by name, so hour 14 uses getH_14 and setH_14.
		Object value = objClass.getMethod(getMethodStr).invoke(twentyFour);
		// Only an Integer result is incremented; any other value leaves the bucket unchanged.
		if(value instanceof Integer) {
			int hValue = (int) value;
			hValue++;
			objClass.getMethod(setMethodStr,int.class).invoke(twentyFour,hValue);
		}
	}
	
	private void setFiledValue(TwentyFourFileds twentyFour,String ctime) {
		// Characters 11 to 13 of a "yyyy-MM-dd HH:mm:ss" timestamp are the hour, so a time of
		// 14:05:00 gives "14"; strings shorter than 13 are skipped.
		ctime = ctime.length()>=13?ctime.substring(11,13):"";
		if(ctime.length()>0) {
			int hour = Integer.parseInt(ctime);
			try {
				setValue(twentyFour, hour);
			} catch (Exception e) {
				// Reflection failures are logged and the hourly bucket is not changed, while the
				// day's totals are already counted.
				log.error(e.getMessage());
			}
		}
	}

	@ReadOnlyConnection
	public Object queryByWeek() {
		String endTime = DateUtil.date2String(new Date(), "yyyyMMdd");
		String startTime = DateUtil.date2String(DateUtil.getLastWeek(), "yyyyMMdd");
		JSONObject where = new JSONObject();
		where.put("complexCondition", "ctime >= "+startTime+" and ctime <= "+endTime);
		where.put("orderBy", "ctime desc");
		return getByParm(where);
	}
}
