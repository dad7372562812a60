/*
 * Keeps customer deposit detail rows in MySQL through the inherited MysqlDao helpers and moves
 * them through a review workflow. List, export and total queries turn a filter bean into a JSON
 * condition object that convertWhere builds. Submit, cancel, approve and refuse take a
 * comma-separated id list and change each row's status in turn. Submit and approve also insert a
 * copy of the row flagged by isApproval. A daily sync reads one day's login names, fetches their
 * account status from GTS2DataService and writes it back, unless an approved row already exists
 * for that day.
 */
package com.cf88.service.mis.impl;

import com.cf88.mapper.mis.CustomerDepositDetailsMapper;
import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.CustomerDepositDetails;
import com.cf88.model.mysql.mis.vo.JsonResult;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.mis.postgre.GTS2DataService;
import com.cf88.util.date.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class CustomerDepositDetailsService extends MysqlDao<CustomerDepositDetails>{
	
	@Autowired
	private CustomerDepositDetailsMapper mapper;
	
	@Autowired
	private GTS2DataService gTS2DataService;

	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	public Page<CustomerDepositDetails> queryPage(CustomerDepositDetails p){
		
		JSONObject json = convertWhere(p);
		return getByPage(json);
	}
	
	/**
	 * Builds the condition object that getByPage and getByParm read. Plain keys are equality
	 * filters, and range and LIKE clauses are joined into one complexCondition string. dataType
	 * and isApproval are always put.
	 */
	private JSONObject convertWhere(CustomerDepositDetails p){
		
		JSONObject json = new JSONObject();
		
		json.put("dataType", p.getDataType());
		
		json.put("isApproval", p.getIsApproval());
		
		StringBuffer sql = new StringBuffer();
		
		// Dates are compared as Unix seconds through from_unixtime, so an input of 1700000000123
		// ms becomes from_unixtime(1700000000).
		if(p.getCreatedDate()!=null){						
			sql.append(" createdDate >=from_unixtime("+(p.getCreatedDate().getTime()/1000)+") and");
		}
		
		if(p.getEndDate()!=null){
			Calendar cal = Calendar.getInstance();
			cal.setTime(p.getEndDate());
			// Calendar.HOUR is the 12-hour field, so an end date at midnight moves to 08:00 that
			// day and rows created later that day fall outside the range.
			cal.set(Calendar.HOUR, 8);
			
			sql.append("  createdDate <=from_unixtime("+(cal.getTimeInMillis()/1000)+") and");
		}	
		
		if(StringUtils.isNotEmpty(p.getLoginName())){
			// The value is escaped before being placed inside the quoted LIKE pattern, which
			// matches it as a substring.
			sql.append("  loginName like '%"+escapeSql(p.getLoginName())+"%' and");
		}
		
		if(StringUtils.isNotEmpty(p.getMobile())){
			sql.append("  mobile like '%"+escapeSql(p.getMobile())+"%' and");
		}
		
		// "-1" for account status and -1 for status mean no filter, so no key is put.
		if(p.getAcountStatus() != null &&  !p.getAcountStatus().equals("-1")){
			
			json.put("acountStatus", p.getAcountStatus());
		}
		
		if(p.getStatus() != null && p.getStatus() != -1){
			
			json.put("status", p.getStatus());
		}
		
		if(StringUtils.isNotEmpty(sql.toString())) {	
			
			String condition = sql.toString();
			// Each clause ends in " and", so the last three characters are cut: " mobile like
			// '%12%' and" becomes " mobile like '%12%' ".
			if(condition.lastIndexOf("and") == (condition.length() -3)) {
				System.out.println(sql.length());
				condition = condition.substring(0,sql.length() -3);
			}
			
			json.put("complexCondition", condition);		
		}
		
		json.put("orderBy", "status asc,createdDate desc");//状态升序排列   时间降序排列
		
		return json;
	}
	
	// 转义拼入SQL字符串字面量的值
	private String escapeSql(String value){
		// Backslashes are doubled first so the backslashes this step adds are not doubled again,
		// then quotes are doubled: a'b\ becomes a''b\\.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	public List<Map<?, ?>> getList(CustomerDepositDetails p,String status){
		
		// A non-null status string overrides the bean's status, and a non-numeric value throws
		// NumberFormatException.
		if(status != null)
			p.setStatus(Integer.valueOf(status));
		
		JSONObject json = convertWhere(p);
	
		return getByParm(json,null,0);
	}
	
	/**
	 * Applies the same second-based bounds and 08:00 end shift as convertWhere, but passes them to
	 * the mapper as the createdDateu and endDateu fields.
	 */
	public Map<String, String> gettotalamount2(CustomerDepositDetails p){
		if(p.getCreatedDate()!=null)
			p.setCreatedDateu(p.getCreatedDate().getTime()/1000);
		if(p.getEndDate()!=null){
			Calendar cal = Calendar.getInstance();
			cal.setTime(p.getEndDate());
			cal.set(Calendar.HOUR, 8);
			p.setEndDateu(cal.getTimeInMillis()/1000);
		}
		
		return mapper.gettotalamount2(p);
			
	}
	
	@LoggingType(opType = LogOpsEnum.Mod)
	public JsonResult edit(CustomerDepositDetails p){
		// Updates only the row with the bean's id. Any exception is logged and reported as result
		// "0" rather than thrown.
		try {
			JSONObject update = new JSONObject();
			JSONObject where = new JSONObject();
			
			update.put("updatedDate", DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
			update.put("updatedUser",p.getUpdatedUser());
			update.put("correctionAmount", p.getCorrectionAmount());
			update.put("finalAmount", p.getFinalAmount());
			update.put("comment", p.getComment());
			
			where.put("id", p.getId());
			
			updateByPram(update, where);
			
			return new JsonResult("1", "操作成功");
			
		} catch (Exception e) {
			log.error("入账信息更新失败", e);
			return new JsonResult("0", "操作失败");
		}
	}
		
	@Transactional
	@LoggingType(opType = LogOpsEnum.enterSubmit)
	public int submitDetails(final String ids,final String userName){
		
		try {
			
			// Ids are processed in order inside one transaction, and a non-numeric id throws,
			// which the catch turns into a rollback and 0.
			String[] idsArr = ids.split(",");
			
			for(int i=0;i<idsArr.length;i++){
				
				String id = idsArr[i];
				
				CustomerDepositDetails p = new CustomerDepositDetails();
			
				p.setId(Integer.parseInt(id));
				p.setUpdatedUser(userName);
				
				JSONObject update = new JSONObject();

				update.put("updatedDate", DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
				update.put("updatedUser",p.getUpdatedUser());
				update.put("status", "1");	

				JSONObject where = new JSONObject();
				
				where.put("id", p.getId());
			
				// The row is read before the update only to test whether it already has an
				// approvalNo; one is assigned as "S" plus the id only when it is empty.
				Map<?, ?> rs = getOnlyOne(where);
				
				mapToEntity(rs, p);
				
				if(StringUtils.isEmpty(p.getApprovalNo())){
	                
					update.put("approvalNo", "S"+p.getId());										
				}		
				
				updateByPram(update, where);

				// Reread after the update so the inserted copy carries status 1 and the approval
				// number.
				rs = getOnlyOne(where);
				mapToEntity(rs, p);
				p.setIsApproval(1);
				insert(p);								
			}
			return 1;			
		} catch (Exception e) {
			log.error("入账信息提交失败", e);
			// The exception is caught here, so the rollback must be marked explicitly or the
			// earlier updates would commit.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return 0;
		}
		
	}
	
	@LoggingType(opType = LogOpsEnum.cancelSubmit)
	public int cancelDetails(String ids,String reason,String userName){

		// Runs without a transaction, so a bad id midway leaves the earlier ids already set to
		// status 3. The method returns 1 whenever no exception is thrown.
		String[] idsArr = ids.split(",");
		for(int i=0;i<idsArr.length;i++){

			CustomerDepositDetails p = new CustomerDepositDetails();
				
			p.setApprovalUser(userName);
			p.setComment(reason);

			p.setId(Integer.parseInt(idsArr[i]));
			
			JSONObject update = new JSONObject();
			JSONObject where = new JSONObject();
			
			where.put("id", p.getId());
			
			update.put("updatedDate", DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
			update.put("approvalUser",p.getApprovalUser());
			update.put("status",3);
			update.put("comment", p.getComment());
			
			updateByPram(update, where);
		
		}
		return 1;
	}
	
	
	@Transactional
	@LoggingType(opType = LogOpsEnum.approval)
	public JsonResult approvalDetails(final String ids,final String userName){
		
		try {
			
			String[] idsArr = ids.split(",");
			
			for(int i=0;i<idsArr.length;i++){
				
				String id = idsArr[i];
				
				CustomerDepositDetails p = new CustomerDepositDetails();
			
				p.setId(Integer.valueOf(id));
				p.setApprovalUser(userName);
				
				JSONObject update = new JSONObject();
				JSONObject where = new JSONObject();
			
				where.put("id", p.getId());

				update.put("updatedDate", DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
				update.put("approvalUser",p.getApprovalUser());
				update.put("approvedDate", DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
				update.put("status",2);
				
				// Status is set before the reread so the copy inserted below has status 2 and the
				// approver.
				updateByPram(update, where);

				Map<?, ?> rs = getOnlyOne(where);

				mapToEntity(rs, p);
				
				where.remove("id");
				where.put("approvalNo", p.getApprovalNo());
				where.put("isApproval", 0);
				// Rows with this approval number and isApproval 0 are deleted before the fresh
				// copy is inserted with isApproval 0.
				deleteByParm(where);
				
				p.setIsApproval(0);
				
				insert(p);	
			}
			
			return new JsonResult("1", "操作成功");
			
		} catch (Exception e) {
			
			log.error("审批失败", e);
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return new JsonResult("0", "操作失败");
		}
		
	}
	@Transactional
	@LoggingType(opType = LogOpsEnum.refuse)
	public int refuseDetails(final String ids,final String reason,final String userName){
		
		// There is no catch here, so a runtime exception such as a bad id leaves the method and
		// the transaction rolls back.
		String[] idsArr = ids.split(",");
		
		for(int i=0;i<idsArr.length;i++){
			
			String id = idsArr[i];
			
			CustomerDepositDetails p = new CustomerDepositDetails();
		
			p.setId(Integer.valueOf(id));
			p.setComment(reason);
			p.setUpdatedUser(userName);
			
			JSONObject update = new JSONObject();
			JSONObject where = new JSONObject();
		
			where.put("id", p.getId());			
			
			update.put("updatedDate", DateUtil.date2String(new Date(), "yyyy-MM-dd HH:mm:ss"));
			update.put("approvalUser",p.getUpdatedUser());
			update.put("status", 0);
			update.put("comment", p.getComment());		

			// The row is read before its deletion to learn its approval number. The update then
			// goes to the rows that share that approval number and have isApproval 0, setting
			// their status to 0.
			Map<?, ?> rs = getOnlyOne(where);
			mapToEntity(rs, p);
			deleteByParm(where);
		
			where.remove("id");
			where.put("approvalNo", p.getApprovalNo());
			where.put("isApproval", 0);
			updateByPram(update, where);
			
		}
		return 1;
	}
	
	/**
	 * 删除day天前当天创建的记录
	 */
	public int deleteDayReBebate(int day){

		
		// The window starts at getBoreDay(day) and ends at getBoreDay(day+1), and
		// deleteByCreateTime treats it as half-open.
		String start = DateUtil.date2String(DateUtil.getBoreDay(day).getTime(), "yyyy-MM-dd HH:mm:ss");
		
		String end = DateUtil.date2String(DateUtil.getBoreDay(day+1).getTime(), "yyyy-MM-dd HH:mm:ss");
		
		return deleteByCreateTime(start,end);

	}
	public int deleteYestoday(){
		
		String start = DateUtil.date2String(DateUtil.getBoreDay(-1).getTime(), "yyyy-MM-dd HH:mm:ss");
		
		String end = DateUtil.date2String(DateUtil.getBoreDay(0).getTime(), "yyyy-MM-dd HH:mm:ss");
		return deleteByCreateTime(start,end);
	}
	
	/**
	 * Deletes rows with start <= createdDate < end. Both strings are placed into the condition as
	 * given.
	 */
	public int deleteByCreateTime(String start,String end){

		JSONObject json = new JSONObject();
		
		json.put("complexCondition", "createdDate>='"+start+"' and createdDate<'"+end+"'");
		
		return deleteByParm(json);
	}
	
	public boolean isApproval(String date){
		
		JSONObject json = new JSONObject();

		// Fetching only the id column with a limit of 1 is enough to test whether any row on that
		// date has an approvalNo.
		json.put("complexCondition", "approvalNo is not null and "+getBetweenSql(date));
		
		List<?> list = getByParm(json, new String[]{"id"}, 1);
		
		if(list != null && list.size() > 0 )
			return true;
		
		return false;
	}
	
	/**
	 * Matches rows whose loginName equals the GTS2 account_no within the day, and sets
	 * acountStatus to account_status_code. A map missing either key throws NullPointerException.
	 * Returns the updated row count.
	 */
	public int updateAcountStatus(String daytimes, Map<?, ?> map){
		
		JSONObject where = new JSONObject();
		
		where.put("loginName", map.get("account_no").toString());
		
		where.put("complexCondition", getBetweenSql(daytimes));
								
		JSONObject update = new JSONObject();
		
		update.put("acountStatus", map.get("account_status_code").toString());
		
		return updateByPram(update, where);		
	}
	
	public int updateAcountS(String daytimes){
		
		int total = 0;
		
		JSONObject where = new JSONObject();
		
		where.put("complexCondition", getBetweenSql(daytimes));
		
		List<Map<?, ?>> list = getByParm(where, new String[]{"loginName"}, Integer.MAX_VALUE);
		
		if(list == null || list.isEmpty()) {
			log.info("time[{}] has no logiName", daytimes);
			return total;
		}
		
		// The set removes duplicate login names, so GTS2 is asked about each account once.
		Set<String> loginNames = new HashSet<String>();
		
		for(Map<?, ?> map :list){			
			loginNames.add(map.get("loginName").toString());
		}
		
		if(!loginNames.isEmpty()){
			List<Map<?, ?>> gtsList = gTS2DataService.getAccountStatus(loginNames);
			for(Map<?, ?> map : gtsList){
				// The total adds up the rows updated for every returned account.
				total += updateAcountStatus(daytimes, map);
			}
		}	
		
		return total;	
	
	}
	
	private String getBetweenSql(String daytimes){
		
		// Both bounds are inclusive and cover the whole day from 00:00:00 to 23:59:59.
		String start = escapeSql(daytimes.trim())+" 00:00:00";
		String end = escapeSql(daytimes.trim())+" 23:59:59";
		
		return "createdDate>='"+start+"' and createdDate<='"+end+"'";
	}

	public int updateAcountStatus(int day){
		
		String dayStr = DateUtil.date2String(DateUtil.getBoreDay(day).getTime(), "yyyy-MM-dd");
		
		// A day that already has approved rows is skipped and -1 is returned, so callers can tell
		// a skip from a sync that updated 0 rows.
		if(isApproval(dayStr)){
			log.info("已经同步过{}天前的数据",day);
			return -1;
		}
				
		return updateAcountS(dayStr);
	}

}
