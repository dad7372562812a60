/*
 * Copies app event log rows fetched from GtsBiAppLogService into monthly MySQL tables, and serves
 * page queries, a monthly Excel export and per-day text-file exports over those tables. save
 * claims a version flag through SysConfigService, reads the Redis sync cursor with getMaxCtime and
 * passes it to saveLoginLog. saveLoginLog groups the fetched rows with classify, batch-inserts
 * each group into its shard table and stores the largest ctime as the next cursor. downLoadWrite
 * either streams a cached day file or schedules a background task that pages the day's rows into
 * that file under writeLock, publishing progress in the static map that checkCondition reads;
 * deleteFile removes those cached files.
 */
package com.cf88.service.mis.impl;

import com.cf88.mapper.mis.BiAppLogMapper;
import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.BiAppLog;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.base.SysConfigService;
import com.cf88.service.datasource.ReadOnlyConnection;
import com.cf88.service.exception.CFException;
import com.cf88.service.mis.postgre.GtsBiAppLogService;
import com.cf88.service.mis.postgre.GtsDataChange;
import com.cf88.service.shard.ShardUtils;
import com.cf88.util.ExcelUtils;
import com.cf88.util.GlobalParamUtil;
import com.cf88.util.data.DownLoadLargeFile;
import com.cf88.util.data.WriteResult;
import com.cf88.util.date.DateUtil;
import com.cf88.util.http.ResultPrinter;

import java.io.File;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundValueOperations;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BiAppLogService extends MysqlDao<BiAppLog>{
	
	/**
	 * Only the write side is used: the background export holds it for the whole file write, and
	 * checkCondition turns new export requests away while isWriteLocked is true.
	 */
	ReentrantReadWriteLock writeLock = new ReentrantReadWriteLock();
	/**
	 * This map is static, so progress values are shared by every instance and thread; it is a
	 * ConcurrentHashMap, since the export task writes it while requests read it.
	 */
	static Map<String,Long> map=new ConcurrentHashMap<String, Long>();
	@Autowired
	GtsBiAppLogService gtsBiAppLogService;
	@Autowired
	RedisCacheService redisCacheService;
	@Autowired
	BiAppLogMapper biAppLogMapper;
	@Autowired
	SysConfigService sysConfigService;
	@Autowired
	ThreadPoolTaskExecutor taskExecutor;
	
	@Autowired
	CustomerSerivce customerSerivce;
	
	/**
	 * The version flag acts as a run lock: if updateVersion(0, 1, 3) changes no row, another run
	 * holds it and this call returns 0 without syncing.
	 */
	@Transactional
	public int save(){
		if(log.isDebugEnabled())
			log.debug("推荐关系数据同步开始时间...."+System.currentTimeMillis());
		// 通过版本号加锁，防止重复执行
		if(sysConfigService.updateVersion(0, 1, 3)<=0){
			log.info("目前已经有线程在跑任务，直接跳出");
			return 0;
		}
		
		//执行同步
		int total=saveLoginLog(getMaxCtime());
		
		// Releasing the flag must also change a row; if it does not, CFException is thrown out of
		// the transactional method instead of returning the count.
		if(sysConfigService.updateVersion(1, 0, 3)<=0){
			log.info("在更新版本时出现问题，事务回滚");
			throw new CFException("在更新版本时出现问题，回滚事务");
		}
		if(log.isDebugEnabled())
			log.debug("推荐关系数据同步结束时间...."+System.currentTimeMillis());
		return total;
	}
	
	/**
	 * Returns the fetched row count only when it exceeds 50, otherwise 0, so 30 rows give 0 and
	 * 120 rows give 120. A blank cursor or a null list returns 0 and leaves the cursor unchanged.
	 */
	public int saveLoginLog(String ctime){
		if(StringUtils.isBlank(ctime)){
			log.info("can not found the operationTime");
			return 0;
		}
		
		List<BiAppLog> list=gtsBiAppLogService.getLimitByCtime(ctime);
		if(list==null){
			log.info("saveLoginLog list's size is 0");
			return 0;
		}
		
		log.info("biapplog from[{}],list.size[{}]",new Object[]{ctime,list==null?0:list.size()});
		
		// classify ignores its keyName argument and always groups by mtime.
		Object[] classified=classify(list,"shadingFiled");
		@SuppressWarnings("unchecked")
		LinkedHashMap<String, List<BiAppLog>> result=(LinkedHashMap<String, List<BiAppLog>>) classified[0];
		
		Set<Map.Entry<String, List<BiAppLog>>> entries= result.entrySet();
		
		if(!entries.isEmpty()){
			Map<String,Object> params=null;
			for (Map.Entry<String, List<BiAppLog>> entry : entries) {
				String tableName="";
				String key=entry.getKey();
				List<BiAppLog> logs=entry.getValue();
				// The group key is the mtime string, parsed with Integer.valueOf to pick the shard
				// node, so a non-numeric mtime throws NumberFormatException. Each non-empty group
				// gets one batchSave into its own table.
				if(logs!=null&&logs.size()>0){					
					//按月份分表写入
					tableName="cf_bi_applog_"+ShardUtils.getInstance(13).getTableNode(Integer.valueOf(key));
					params=new HashMap<String, Object>();
					params.put("table",tableName );
					params.put("list", logs);
					biAppLogMapper.batchSave(params);
				}
			}
		}
		// The cursor advances only after every group is inserted; for an empty list classify
		// reports 0, which setMaxCtime(long) ignores.
		setMaxCtime(((Long)classified[1]).longValue());
		return list.size()>50?list.size():0;
	}
	
	
	/**
	 * Returns a two-element array: [0] is a LinkedHashMap from mtime string to rows, with groups
	 * ordered by first appearance and rows kept in input order; [1] is the largest ctime as a
	 * Long, 0 for an empty list. Example: rows (mtime 5, ctime 100), (6, 300), (5, 200) give
	 * {"5":[r1,r3], "6":[r2]} and 300.
	 */
	public Object[] classify(List<BiAppLog> list,String keyName) {
	    
	    LinkedHashMap<String,List<BiAppLog>> target = new LinkedHashMap<String, List<BiAppLog>>();
	    long maxtime=0l;
	    /**
	     * 1、拿到该对象的mtime作为分组key
	     * 2、判断map是否存在对应的key的ArrayList
	     * 2.1、存在 则往list里添加数据
	     * 2.2、不存在 新建List 添加数据
	     * 同时记录最大的ctime
	     */
	    for (BiAppLog obj : list) {
	        // 1、取mtime的值
	    	String keyValue=obj.getMtime()+"";
	        // 2、判断是否存在
	        if(!target.containsKey(keyValue)){// 2.2
	        	List<BiAppLog> keyList = new ArrayList<BiAppLog>();
	            keyList.add(obj);
	            target.put(keyValue, keyList);
	        }else{// 2.1
	        	List<BiAppLog> keyList = target.get(keyValue);
	            keyList.add(obj);
	        }
	        if(maxtime<obj.getCtime())
	        	maxtime=obj.getCtime();
	    }
	    return new Object[]{target,maxtime};
	}
	
	
	/***************************************取得ctime的方法*****************************************/
	/**
	 * 获取最大的ctime
	 * @return
	 */
	public String getMaxCtime(){
		// The cursor lives under one Redis key shared with setMaxCtime(String); it is a formatted
		// date-time string, not a number.
		BoundValueOperations<String, Object> boundValueOperations = redisCacheService.getRedisTemplate().boundValueOps("syn:bi:log:ctime00");
		
		Object ob  = boundValueOperations.get();
		if(ob == null){
			// With no stored cursor, the run starts from one minute (60000 ms) before now, and
			// that value is stored so the next run continues from it.
			String time=DateUtil.timesToDate(System.currentTimeMillis()-60000l, "yyyy-MM-dd HH:mm:ss");
			boundValueOperations.set(time);
			return time;
		}
		return ob.toString();
	}
	
	/**
	 * 获取本月中最大的ctime
	 * @param time
	 */
	public Map<?, ?> getMaxCtimeForMonth(long time){
		// Asks MysqlDao for the largest ctime among rows whose mtime equals the month of the given
		// time, returned under the alias ctime.
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("mtime", DateUtil.getMonth(time));
		return getOnlyOne(jsonObject, new String[]{"max(ctime) as ctime"});
	}
	
	/**
	 * 把同步的ctime存起来
	 * @param time
	 */
	public void setMaxCtime(long time){
		// Non-positive times are skipped, so an empty batch keeps the previous cursor.
		if(time>0)
			setMaxCtime(DateUtil.timesToDate(time, "yyyy-MM-dd HH:mm:ss"));
	}
	
	/**
	 * 把同步的ctime存起来
	 * @param time
	 */
	public void setMaxCtime(String time){
		redisCacheService.getRedisTemplate().boundValueOps("syn:bi:log:ctime00").set(time);
	}
	
	/**
	 * 用本月最大的ctime设置同步时间
	 */
	public void initBiMaxTime(){
		// Resets the sync cursor to the newest ctime stored for the current month; if the month
		// has no rows or the value is not positive, the cursor is left as is.
		Map<?, ?> row= getMaxCtimeForMonth(System.currentTimeMillis());
		if(row!=null&&!row.isEmpty()){
			long time=GtsDataChange.obToLong(row.get("ctime"));
			if(time<=0)
				return;
			
			String ctime=DateUtil.timesToDate(time, "yyyy-MM-dd HH:mm:ss") ;
			log.info("=>initBiMaxTime[{}]",ctime);
			setMaxCtime(ctime);
		}
	}
	/************************************************************************************/
	/**
	 * 分页查询
	 * @param operationTime
	 * @param operationEndTime
	 * @param deviceId
	 * @param idfa
	 * @param account
	 * @param carrier
	 * @param model
	 * @param eventLabel
	 * @param platformName
	 * @param platformVersion
	 * @param eventCategory
	 * @param eventAction
	 * @param activate 用户是否被激活
	 * @param accountType 用户账号类型
	 * @param deviceType 设备类型
	 * @param channel 用户登陆的渠道
	 * @param netStatus 用户登陆的网络
	 * @param eventValue 事件参数
	 * @param userLevel 用户等级
	 * @return
	 */
	@ReadOnlyConnection
	public Object queryPage(String operationTime, String operationEndTime, String deviceId, 
			String idfa, String account, String carrier,String model, String platformName, 
			String eventLabel,String platformVersion, String eventCategory, String eventAction,
			Integer accountType,Integer userType,String deviceType,String channel,String eventValue,
			String netStatus,String userLevel,Integer activate) {
		// operationTime is required, in yyyy-MM-dd HH:mm:ss form; without it an empty Page is
		// returned and no query runs.
		Map<String, Object> where = new HashMap<String, Object>();
		if (StringUtils.isNotEmpty(operationTime)) {
			where.put("operationTime",DateUtil.string2Date(operationTime,"yyyy-MM-dd HH:mm:ss").getTime());
			long mtime=DateUtil.getMonth(DateUtil.string2Date(operationTime,"yyyy-MM-dd HH:mm:ss").getTime());
			// The table suffix is the month padded to four digits: month 3 gives cf_bi_applog_0003
			// and month 11 gives cf_bi_applog_0011, the same naming getParamJson uses.
			if(mtime<10){
				where.put("tableName", "cf_bi_applog_000"+mtime);
			}else{
				where.put("tableName", "cf_bi_applog_00"+mtime);
			}
			
		} else {
			return new Page();
		}
		if (StringUtils.isNotEmpty(operationEndTime))
			where.put("operationEndTime",DateUtil.string2Date(operationEndTime,"yyyy-MM-dd HH:mm:ss").getTime());
		if (StringUtils.isNotEmpty(deviceId))
			where.put("deviceId", deviceId.trim());
		if (StringUtils.isNotEmpty(idfa))
			where.put("idfa", idfa.trim());
		if(StringUtils.isNotEmpty(account))
			where.put("account", account.trim());
		if(StringUtils.isNotEmpty(carrier))
			where.put("carrier", carrier.trim());
		if(StringUtils.isNotEmpty(model))
			where.put("model",model.trim());
		if(StringUtils.isNotEmpty(platformName))
			where.put("platformName", platformName.trim());
		if(StringUtils.isNotEmpty(eventLabel))
			where.put("eventLabel", eventLabel.trim());
		if(StringUtils.isNotEmpty(platformVersion))
			where.put("platformVersion", platformVersion.trim());
		if(StringUtils.isNotEmpty(eventCategory))
			where.put("eventCategory", eventCategory.trim());
		if(StringUtils.isNotEmpty(eventAction))
			where.put("eventAction", eventAction.trim());
		if(StringUtils.isNotEmpty(eventValue))
			where.put("eventValue", eventValue.trim());
		if(StringUtils.isNotEmpty(netStatus))
			where.put("netStatus", netStatus.trim());
		if(StringUtils.isNotEmpty(deviceType))
			where.put("deviceType", deviceType.trim());
		if(StringUtils.isNotEmpty(channel))
			where.put("channel", channel.trim());
		// Unlike the string filters above, userLevel is passed without trimming.
		if(StringUtils.isNotEmpty(userLevel)){
			where.put("userLevel", userLevel);
		}
		if(activate!=null){
			where.put("activate", activate);
		}
		//用户类型,1、游客，2、模拟，3、真实
		if(userType!=null)
			where.put("userType", userType);
		//账号等级,1、迷你，2、标准，3、VIP
		if(accountType!=null)
			where.put("accountType", accountType);
		
		where.put("start", GlobalParamUtil.getStart());
		where.put("length", GlobalParamUtil.getLength());
		// Rows and the total count use the same where map, so both see identical filters; start
		// and length come from GlobalParamUtil.
		List<Map<String, Object>> maps = biAppLogMapper.selectByPage(where);
		int total = biAppLogMapper.selectcount(where);
		return new Page(maps,total);
	}
	
	/**
	 * A lone "#" (after trimming) becomes the literal text null; null or empty input gives an
	 * empty string; anything else is returned trimmed.
	 */
	public String getSqlForNull(String param){
		String sqlParam="";
		if(StringUtils.isNotEmpty(param)){
			if("#".equals(param.trim())){
				sqlParam="null";
			}else{
				sqlParam=param.trim();
			}
		}
		return sqlParam;
	}
	
	@LoggingType(opType=LogOpsEnum.download)
	public XSSFWorkbook downLoad() {
		JSONObject where = new JSONObject();
		where.put("mtime", DateUtil.getMonth(System.currentTimeMillis()));
		where.put("orderBy", "operationTime desc");
		List<Map<?, ?>> applogs = getByParm(where, new String[] { "*" }, 0L, Integer.MAX_VALUE);
		List<List<String>> param = new ArrayList<List<String>>();
		for (Map<?, ?> biAppLog : applogs) {
			List<String> item = new ArrayList<String>();
			Object operationTime=biAppLog.get("operationTime");
			item.add(getNeedTime(operationTime));
			
			Object deviceId=biAppLog.get("deviceId");
			item.add(deviceId==null?"":deviceId.toString());
			
			Object deviceType=biAppLog.get("deviceType");
			item.add(deviceType==null?"":deviceType.toString());
			
			Object idfa=biAppLog.get("idfa");
			item.add(idfa==null?"":idfa.toString());
			
			Object platformType=biAppLog.get("platformType");
			item.add(platformType==null?"":platformType.toString());
			
			Object channel=biAppLog.get("channel");
			item.add(channel==null?"":channel.toString());
			
			Object account=biAppLog.get("account");//用户账号
			item.add(account==null?"":account.toString());
			
			Object userType=biAppLog.get("userType");
			item.add(getUserType(userType));
			
			Object accountType = biAppLog.get("accountType");//1:迷你,2:标准,3:VIP
			item.add(getAccountType(accountType));
			
			Object carrier=biAppLog.get("carrier");
			item.add(carrier==null?"":carrier.toString());
			
			Object model=biAppLog.get("model");
			// Percent signs in the device model are replaced by dashes.
			item.add(model==null?"":model.toString().replaceAll("%", "-"));
			
			Object platformName=biAppLog.get("platformName");
			item.add(platformName==null?"":platformName.toString());
			
			Object platformVersion=biAppLog.get("platformVersion");
			item.add(platformVersion==null?"":platformVersion.toString());
			
			Object eventCategory=biAppLog.get("eventCategory");
			item.add(eventCategory==null?"":eventCategory.toString());
			
			Object eventAction=biAppLog.get("eventAction");
			item.add(eventAction==null?"":eventAction.toString());
			
			Object eventLabel=biAppLog.get("eventLabel");
			// A label stored as the text null (after trimming) is written as an empty cell;
			// eventValue below is handled the same way.
			item.add(eventLabel==null?"":!"null".equals(eventLabel.toString().trim()) ? eventLabel.toString() : (""));
			
			Object eventValue=biAppLog.get("eventValue");
			item.add(eventValue==null?"":!"null".equals(eventValue.toString().trim()) ? eventValue.toString() : (""));
			
			Object serverIP=biAppLog.get("serverIP");
			item.add(serverIP==null?"":serverIP.toString());
			
			param.add(item);
		}
		return ExcelUtils.createWorkbook(param,new String[] { "操作时间", "设备唯一标识", "设备类型", "IDFA", "操作平台", "渠道", "用户账号", "用户类型", "账号等级", "设备厂商",
				"设备型号", "应用名称", "版本号", "事件类别", "事件操作", "事件标签", "事件参数", "访问ip" });
	}
	
	/**
	 * Null or non-positive times give an empty string; others are formatted as yyyy-MM-dd
	 * HH:mm:ss.
	 */
	public String getNeedTime(Object time){
		String timeStr="";
		if(time!=null){
			long ctime=GtsDataChange.obToLong(time);
			if(ctime>0)
				timeStr=DateUtil.timesToDate(ctime, "yyyy-MM-dd HH:mm:ss");
		}
		return timeStr;
	}
	
	/**
	 * Codes 1, 2 and 3 map to the visitor, simulated and real labels; any other number gives an
	 * empty string.
	 */
	public String getUserType(Object userType){
		String typeStr="";
		int type=GtsDataChange.obToInt(userType);
		if(type==1){
			typeStr="游客";
		}else if(type==2){
			typeStr="模拟";
		}else if(type==3){
			typeStr="真实";
		}
		return typeStr;
	}
	
	/**
	 * Matching is on the string form, so the Integer 1 gives "1" and matches, while a value that
	 * prints as "1.0" yields an empty string.
	 */
	public String getAccountType(Object accountType){
		String typeStr="";
		if(accountType!=null){
			String type=accountType.toString();
			if(StringUtils.isNotEmpty(type)){
				if("1".equals(type))
					typeStr="迷你";
				else if("2".equals(type))
					typeStr="标准";
				else if("3".equals(type))
					typeStr="VIP";
			}
		}
		return typeStr;
	}
	
	@ReadOnlyConnection
	public Object downLoadWrite(long startTime,final HttpServletResponse response){
		String result=checkCondition(startTime);
		if(result!=null){
			return result;
		}
		Calendar calendar= DateUtil.getCalendar(startTime);
		String fileName=DateUtil.date2String(calendar.getTime(), "yyyyMMdd");
		final String filePath=getTxtFile(fileName);
		File file=new File(filePath);
		if(file.exists()){
			return DownLoadLargeFile.read(filePath, response);
		}
		// fileName holds only the yyyyMMdd digits, so it parses as a long; it is stored as day_now
		// for the progress message.
		final long day=Long.valueOf(fileName);
		final JSONObject json=getParamJson(calendar);
		taskExecutor.execute(new Runnable() {
			
			public void run() {
				downloadWrite(filePath,json,day);
			}
		});
		return null;
	}
	
	
	/**
	 * deleteFile builds the same path inline, so both must change together.
	 */
	private String getTxtFile(String fileName) {
		String filePath=ResultPrinter.getRealPath("webapp.root")+"tmp/biapp"+ResultPrinter.getRealPath("file.separator")+fileName+".txt";
		log.info("download file [{}]", filePath);
		return filePath;
	}

	/**
	 * 前置条件判断
	 * @param startTime
	 * @return
	 */
	private String checkCondition(long startTime) {
		// While an export holds the write lock, the reply reports progress from map: day_now is
		// the day being written and day is the last page offset recorded.
		if(writeLock.isWriteLocked()){
			log.info("creating startTime->{} ", startTime);
			return "不要急哦，"+map.get("day_now")+"的BI数据已经生成"+map.get("day")+"条记录了,请稍后再试";
		}
		// Any start time after getBoreDay(0) is refused, which the message describes as exporting
		// the current day.
		if(startTime>DateUtil.getBoreDay(0).getTimeInMillis()){
			log.info("startTime->{} must < today", startTime);
			return "不能导出当天的数据";
		}
		return null;
	}
	/**
	 * 下载
	 * @param filePath
	 * @param json
	 * @param day
	 */
	private void downloadWrite(final String filePath,final JSONObject json,long day){
		// Any exception is logged by its message only, and the finally block always releases the
		// write lock so later exports are not blocked.
		try {
			writeLock.writeLock().lock();
			// A second task for the same day, queued before the first took the lock, finds the
			// finished file and writes nothing.
			if(new File(filePath).exists()){
				return;
			}
			// day_now is set before writing begins so checkCondition can report which day is in
			// progress.
			map.put("day_now", day);
			DownLoadLargeFile.write(filePath, new WriteResult() {
				public void write(Writer writer) { getContent(writer,json);}
			});
		} catch (Exception e){
			log.error(e.getMessage());
		}finally{
			writeLock.writeLock().unlock();
		}
	}
	/**
	 * Pages through the day in blocks of 1000 rows, offset = i * 1000, flagging only the first
	 * page (i == 0) to queryToFile. The loop ends when queryToFile returns zero or less, clearing
	 * the progress map. If the first three pages return positive counts and the fourth does not,
	 * day ends at 2000.
	 */
	private void getContent(Writer writer,JSONObject json) {
		int offset=0;
		int pageSize=1000;
		for(int i=0;i<Integer.MAX_VALUE;i++){
			// Logs every 100 pages; because offset is still last round's value here, i = 100 logs
			// 99000.
			if(i%100==0)
				log.info("offset->"+offset);//输出 阶段进度条
			offset=i*pageSize;
			json.put("start", offset);
			json.put("length",pageSize);
			// fromObject gives the mapper a fresh map built from json on each page.
			if(DownLoadLargeFile.queryToFile(writer,biAppLogMapper.selectByPage(JSONObject.fromObject(json)), i==0)<=0){
				map.clear();//看做是 结束
				break;
			}
			setNum(offset);
		}
	}
	
	/**
	 * Stores the start offset of the page just written, so the reported count trails the rows
	 * written by up to one page.
	 */
	private void setNum(long offset) {
		map.put("day", offset);
	}
	/**
	 * 下载参数
	 * @param calendar
	 * @return
	 */
	private JSONObject getParamJson(Calendar calendar) {
		// Calendar.MONTH counts from 0, hence the +1: a September date gives 9 and table
		// cf_bi_applog_0009, December gives cf_bi_applog_0012.
		int mtime=calendar.get(Calendar.MONTH)+1;
		// The time range runs from getBoreDay offset 0 to offset 1 for the given calendar.
		long start=DateUtil.getBoreDay(calendar,0).getTimeInMillis();
		long end=DateUtil.getBoreDay(calendar,1).getTimeInMillis();
		log.info("getContent->(start[{}] end[{}] mtime[{}])",start,end,mtime);
		JSONObject json = new JSONObject();
		json.put("operationTime", start);
		json.put("operationEndTime", end);
		if(mtime<10){
			json.put("tableName", "cf_bi_applog_000"+mtime);
		}else{
			json.put("tableName", "cf_bi_applog_00"+mtime);
		}
		return json;
	}
	
	@LoggingType(opType=LogOpsEnum.Oth)
	public JSONObject deleteFile(String times) {
		String[] split = times.split(",|，");
		StringBuffer message=new StringBuffer();
		for (int i = 0; i < split.length; i++) {
			Long time=vaTime(split[i]);
			if(time==null){
				message.append(split[i]+"数据不是正确的时间;");
				continue;
			}
			if(time>DateUtil.getBoreDay(0).getTimeInMillis()){
				message.append(split[i]+"超出昨天的数据;");
				continue;
			}
			Calendar calendar= DateUtil.getCalendar(time);
			String fileName=DateUtil.date2String(calendar.getTime(), "yyyyMMdd");
			String filePath=ResultPrinter.getRealPath("webapp.root")+"tmp/biapp"+ResultPrinter.getRealPath("file.separator")+fileName+".txt";
			File file=new File(filePath);
			// Only a regular file is deleted; a directory at that path is reported as not
			// existing.
			if(file.isFile() && file.exists()){
				try {
					Boolean succeedDelete=file.delete();
					if(!succeedDelete){
						message.append(filePath+"文件删除失败;");
					}
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					message.append(filePath+"文件暂时不可进行删除操作;");
				}
			}else{
				message.append(filePath+"文件不存在;");
			}
		}
		return packResult(200,message.toString());
	}
	
	@ReadOnlyConnection
	public Map<?, ?> getCustomerInfo(String account) {
		return customerSerivce.getDataByAccount(account);
	}
	
	/**
	 * Null or empty input gives null; otherwise the trimmed text is converted with Long.valueOf
	 * only when NumberUtils.isNumber accepts it.
	 */
	public Long vaTime(String time){
		if(StringUtils.isEmpty(time))
			return null;
		time=time.trim();
		if(NumberUtils.isNumber(time)){
			return Long.valueOf(time);
		}
		return null;
	}
	
	/**
	 * A blank message is replaced by 失败, so deleteFile returns that text with code 200 when every
	 * listed file was deleted.
	 */
	public JSONObject packResult(int code,String message){
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("code", code);
		if(StringUtils.isBlank(message))
			message="失败";
		jsonObject.put("message", message);
		return jsonObject;
	}
	
}
