/*
 * Writes and pages the admin operation log. One opLog overload stores the caller's text together
 * with the IP and browser, and maps a numeric operation to its log type. The other builds its text
 * from the account, the page found by matching the referer against the cached full menu, and the
 * operation name. queryPage turns the form's filters into a where object for MysqlDao.getByPage,
 * newest first.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.enums.LogOpType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.Menu;
import com.cf88.model.mysql.mis.po.OperatorLog;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.MysqlDao;
import com.cf88.util.http.Printer;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OperatorLogService  extends MysqlDao<OperatorLog> {

    @Autowired
    MenuService menuService;
	
	public void opLog(String acount,int op,String content,HttpServletRequest request){
		OperatorLog operatorLog = new OperatorLog();
		operatorLog.setIp(Printer.getIpAddr(request));
		operatorLog.setAcount(acount);
		operatorLog.setOp(content);
		// Scans every LogOpsEnum. If several share the index the last one wins, and if none
		// matches the log type stays unset.
		for (LogOpsEnum e : LogOpsEnum.values()) {
			if (e.getIndex() == op) {
				operatorLog.setLogOpType(e.getLogOpType().getCode());
			}
		}
		operatorLog.setTime(System.currentTimeMillis());
		operatorLog.setBrowser(request.getHeader("User-Agent").toLowerCase());
		insert(operatorLog);
	}

	public void opLog(OperatorLog operatorLog , LogOpsEnum opType) {
		// An entry with an empty account is dropped without being stored.
		if (StringUtils.isEmpty(operatorLog.getAcount())) {
			return;
		}
		// getContent runs before the null check below and reads the name of opType.
		operatorLog.setOp(getContent(operatorLog.getAcount(), opType , operatorLog.getReferer()));
        if (opType != null) {
        	LogOpType  logOpType = opType.getLogOpType();
        	operatorLog.setLogOpType(logOpType.getCode());
        }
		operatorLog.setTime(System.currentTimeMillis());
		insert(operatorLog);
	}

	public Page<OperatorLog> queryPage(OperatorLog operatorLog) {
		JSONObject where = new JSONObject();
		StringBuffer sql = new StringBuffer();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try{
			// -1 stands for all types, so no type filter is added.
			if(null != operatorLog.getLogOpType() && !operatorLog.getLogOpType().equals(-1) ){
				where.put("logOpType", operatorLog.getLogOpType());
			}
			//开始时间
			if (StringUtils.isNotEmpty(operatorLog.getStartDate())) {
				sql.append(" and time >=" + format.parse(operatorLog.getStartDate()).getTime());
			} 
			//结束时间
			if (StringUtils.isNotEmpty(operatorLog.getEndDates())) {
				// One day is added so the end date is inclusive: an end day D becomes time < the
				// midnight that starts D+1.
				sql.append(" and time <" + DateUtils.addDays(format.parse(operatorLog.getEndDates()), 1).getTime());
			}
			if(StringUtils.isNotEmpty(operatorLog.getAcount())){
				//转义引号和反斜杠，防止拼接SQL注入
				String acount = operatorLog.getAcount().replace("\\", "\\\\").replace("'", "''");
				sql.append(" and acount like '%" + acount + "%'");
			}
			
			if (sql.length() > 0) {
				// Strips only the first " and", so " and time >=X and acount like '%a%'" becomes "
				// time >=X and acount like '%a%'".
				String condition = sql.substring(sql.indexOf(" and") + 4);
				where.put("complexCondition", condition);
			}

			where.put("orderBy", " time desc");
		}catch (Exception e) {
			// A date that fails to parse skips the remaining filters and the ordering. The query
			// then runs with only what was already in where.
			super.log.error("查询失败", e);
		}
		return getByPage(where);
	}

	private String getContent(String account , LogOpsEnum opType , String referer){
		// Reads the full cached menu list; with a null request and user, the host rule in
		// getMenuList does not apply.
		List<Menu> menuList = menuService.getMenuList(null, null);
		String result = "用户：_1，页面：_2，操作：_3";
		result = result.replace("_1", account);
		
		for (int i = 0; i < menuList.size(); i++) {
			Menu menu = menuList.get(i);
			// Once "_2" is replaced, later matches change nothing, so the first menu in list order
			// whose URL appears in the referer names the page.
			if(referer != null && referer.indexOf(menu.getUrl()) != -1 ){
				result = result.replace("_2", menu.getName());
			}
		}
		// When no menu URL matched, the page falls back to 后台管理.
		if(result.indexOf("_2") != -1){
			result = result.replace("_2", "后台管理");
		}
		result = result.replace("_3", opType.getName());
		return result;
	}
	
	public void login(String acount,String content,HttpServletRequest request){
		opLog(acount,LogOpsEnum.LogIn.getIndex(),content,request);
	}
	
	public void logout(String acount,String content,HttpServletRequest request){
		opLog(acount,LogOpsEnum.LogOut.getIndex(),content,request);
	}
	
	public void del(String acount,String content,HttpServletRequest request){
		opLog(acount,LogOpsEnum.Del.getIndex(),content,request);
	}
	
	public void modify(String acount,String content,HttpServletRequest request){
		opLog(acount,LogOpsEnum.Mod.getIndex(),content,request);
	}
	
	public void other(String acount,String content,HttpServletRequest request){
		opLog(acount,LogOpsEnum.Oth.getIndex(),content,request);
	}

}
