/*
 * Turns lists of query results, given as raw maps or row objects, into Excel workbooks for
 * download. Each public method walks its input list once and builds one list of string cells per
 * record in a fixed column order. It then passes those rows, with a header array of matching
 * order, to ExcelUtils.createWorkbook. Cell text comes from getters, from converObjectData and the
 * two formatDate overloads (which write a single space for missing values), and from
 * KeyValueUtils.getLabel lookups under keys such as k15. The only shared state is the date
 * formatter, and two exports also set a logops_type attribute on the incoming request when they
 * include personal columns.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.enums.SMSTunnelEnum;
import com.cf88.model.mysql.mis.po.CustomerRelationDetail;
import com.cf88.model.mysql.mis.po.RegisterUserLog;
import com.cf88.model.mysql.mis.po.ShortMsgLog;
import com.cf88.model.mysql.mis.po.Tracker;
import com.cf88.model.mysql.mis.vo.TradeDetails;
import com.cf88.model.mysql.mis.vo.effectiveCustomer;
import com.cf88.util.ExcelUtils;
import com.cf88.util.KeyValueUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;

/**
 * A Spring-managed service whose only instance field is the formatter; every method builds its
 * rows in local lists and shares nothing else between calls.
 */
@Service
public class ClientRecommendView {
	/**
	 * One thread-safe formatter instance is shared by both formatDate overloads and every workbook
	 * built by this service. It writes year-month-day followed by 24-hour time to the second.
	 */
	FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");
	private static final Logger log = LogManager.getLogger(ClientRecommendView.class);
	
	
	
	@LoggingType(opType=LogOpsEnum.downloadLimit)
	public XSSFWorkbook getWorkBookByProposalLimit(List<Map<?, ?>> list,Integer dataType){
		// Each map yields eight cells: the loginName value twice, three fixed platform, currency
		// and adjustment-type strings, a subtype picked by dataType, then finalAmount and comment.
		List<List<String>> rows=new ArrayList<>();
		for(Map<?, ?> row:list){
			List<String> item=new ArrayList<>();
			item.add(converObjectData(row.get("loginName")));
			item.add(converObjectData(row.get("loginName")));
			item.add("GTS2:GTS2");
			item.add("USD");
			item.add("308:額度調整-其他調整");
			// dataType is unboxed here, so a null argument throws NullPointerException; 0 selects
			// the trade-rebate subtype and every other value the referral-reward subtype.
			if(dataType==0){
				item.add("交易返利");
			}else{
				item.add("推荐奖励");
			}
			item.add(converObjectData(row.get("finalAmount")));
			item.add(converObjectData(row.get("comment")));
			rows.add(item);
		}
		
		// The header array names ten columns while each row has eight cells, so the two trailing
		// flag_hidden headers receive no value from the loop above.
		return ExcelUtils.createWorkbook(rows, new String[]{"统一账号","交易账号","交易平台","账户货币","调整类型","子类型\n（調整類型=其他調整時有效）","调整金额","备注","flag_hidden","flag_hidden"});
	}
			
			
	@LoggingType(opType=LogOpsEnum.download)
	public XSSFWorkbook downloadCustomerDepositDetails(List<Map<?, ?>> list ){
		List<List<String>> rows=new ArrayList<>();
		for(Map<?, ?> row:list){
			List<String> item=new ArrayList<>();
			item.add(converObjectData(row.get("createdDate")));
			item.add(converObjectData(row.get("loginName")));
			item.add(converObjectData(row.get("mobile")));
			item.add(converObjectData(row.get("name")));
			
			// The map key is spelled acountStatus; the value goes through converObjectData before
			// the k12 lookup, so a missing status is looked up as a single space rather than null.
			String accountStatus = converObjectData(row.get("acountStatus"));
			item.add(KeyValueUtils.getLabel("k12", accountStatus));
			item.add(converObjectData(row.get("amount")));
			item.add(converObjectData(row.get("correctionAmount")));
			item.add(converObjectData(row.get("finalAmount")));
			item.add(KeyValueUtils.getLabel("k13", (converObjectData(row.get("status")))));
			item.add(converObjectData(row.get("updatedUser")));
			item.add(converObjectData(row.get("updatedDate")));
			item.add(converObjectData(row.get("approvalUser")));
			item.add(converObjectData(row.get("approvedDate")));
			item.add(converObjectData(row.get("comment")));
			rows.add(item);
		}
		return ExcelUtils.createWorkbook(rows, new String[]{"结算时间","结算账号","结算手机号","结算客户姓名","账户状态","奖励金额","调整金额","最终返利","状态","修改人","修改时间","审批人","审批时间","备注(拒绝原因)"});
		
	}

	@LoggingType(opType=LogOpsEnum.download)
	public XSSFWorkbook downloadTradeDetailsToDay(List<TradeDetails> list ){
		List<List<String>> rows=new ArrayList<>();
		for(TradeDetails row:list){
			List<String> item=new ArrayList<>();
			item.add(row.getCustomerNumber());
			item.add(row.getMobilePhone());
			item.add(row.getCustomerName());
			item.add(row.getExcuteNumber());
			// Only the exact string "0" is written as real; null or any other value, including a
			// non-string zero, is written as simulated.
			item.add("0".equals(row.getIsDemo())?"真实":"模拟");
			item.add(KeyValueUtils.getLabel("k15", row.getUserLevel()));
			item.add(row.getActiveId());
			item.add(KeyValueUtils.getLabel("k10", row.getSymbolType()));
			item.add(row.getExecvolume());
			item.add(row.getExcutePhone());
			item.add(KeyValueUtils.getLabel("k11", row.getRelationType()));
			item.add(row.getDirect());
			item.add(row.getIndirect());
			item.add(row.getCurrentRebete());
			// The settlement time is converted to Long and read as milliseconds since the epoch,
			// so zero or a negative value gives a blank cell instead of a date.
			item.add(formatDate(Long.valueOf(row.getTtime())));
			rows.add(item);
		}
		// Fifteen headers line up with the fifteen cells added above; changing the order of either
		// side shifts every later column.
		return ExcelUtils.createWorkbook(rows, new String[]{"结算账号","结算账号手机号","结算账号姓名","客户交易账号","客户账号类型","客户账号级别","活动ID","产品类型","交易手数","客户手机号","返利类型","直接推荐人","间接推荐人","金额","结算时间"});
		
	}
	
	@LoggingType(opType=LogOpsEnum.download)
	public XSSFWorkbook downloadTradeDetails(List<TradeDetails> list ){
		List<List<String>> rows=new ArrayList<>();
		for(TradeDetails row:list){
			List<String> item=new ArrayList<>();
			item.add(row.getCustomerNumber());
			item.add(row.getMobilePhone());
			item.add(row.getCustomerName());
			item.add(row.getExcuteNumber());
			item.add("0".equals(row.getIsDemo())?"真实":"模拟");
			item.add(KeyValueUtils.getLabel("k15", row.getUserLevel()));
			item.add(row.getActiveId());
			// Unlike downloadTradeDetailsToDay, the product type and traded volume are left out,
			// giving thirteen cells that match the thirteen headers below.
			item.add(row.getExcutePhone());
			item.add(KeyValueUtils.getLabel("k11", row.getRelationType()));
			item.add(row.getDirect());
			item.add(row.getIndirect());
			item.add(row.getCurrentRebete());
			item.add(formatDate(Long.valueOf(row.getTtime())));
			rows.add(item);
		}
		return ExcelUtils.createWorkbook(rows, new String[]{"结算账号","结算账号手机号","结算账号姓名","客户交易账号","客户账号类型","客户账号级别","活动ID","客户手机号","奖励类型","直接推荐人","间接推荐人","金额","结算时间"});
		
	}
	
	/**
	 * Null and objects whose toString() is empty both become " ", anything else its toString(),
	 * e.g. a value 12.50 becomes "12.50". Because it never returns null, callers call equals on
	 * its result without a null check.
	 */
	private String converObjectData(Object data){
		if(data==null){
			return " ";
		}
		if(StringUtils.isEmpty(data.toString())){
			return " ";
		}
		return data.toString();
	}
	@LoggingType(opType=LogOpsEnum.download)
	public XSSFWorkbook downloadeffectiveCustomer(List<effectiveCustomer> list){
		List<List<String>> rows=new ArrayList<>();
		for(effectiveCustomer row:list){
			List<String> item=new ArrayList<>();
			item.add(row.getCustomerNumber());
			// The test here is the reverse of the trade-detail exports: isDemo equal to 1 means
			// simulated and any other value means real.
			item.add(row.getIsDemo()==1?"模拟":"真实");
			item.add(KeyValueUtils.getLabel("k15", row.getUserLevel()));
			item.add(row.getMobilePhone());
			item.add(row.getChineseName());
			item.add(row.getDirectPhone());
			item.add(row.getIndirectPhone());
			item.add(row.getActiveId());
			// Progress cells join two values with a slash, e.g. 500 deposited against a 1000
			// target gives "500/1000"; string concatenation prints a null side as "null".
			item.add(row.getAmountTrade()+"/"+row.getLowAmount());
			item.add(KeyValueUtils.getLabel("k10", row.getSymbolType()));
			item.add(row.getExecVolume()+"/"+row.getQuantity());
			item.add(formatDate(Long.valueOf(row.getCtime())));
			rows.add(item);
		}
		return ExcelUtils.createWorkbook(rows, new String[]{"会员账号","账号类型","账号级别","电话","姓名","直接推荐人","间接推荐人","活动ID","客户入金金额/达标金额","产品类型","客户交易手数/达标手数","达标时间"});
	}
	
	@LoggingType(opType=LogOpsEnum.download)
	public XSSFWorkbook downloadTradingByProposal(List<Map<?, ?>> list  ){
		List<List<String>> rows=new ArrayList<>();
		for(Map<?, ?> row:list){
			List<String> item=new ArrayList<>();
			item.add(converObjectData(row.get("proposalNo")));
			// A missing proposalType becomes " " and so falls into the 新增 branch, as does every
			// value other than "1"; the same holds for proposalStatus below.
			item.add(converObjectData(row.get("proposalType")).equals("1")?"修改":"新增");
			item.add(converObjectData(row.get("activeId")));
			item.add(converObjectData(row.get("activeName")));
			item.add(converObjectData(row.get("proposalStatus")).equals("1")?"已审核":"未审核");
			item.add(converObjectData(row.get("beginDate")));
			item.add(converObjectData(row.get("endDate")));
			item.add(converObjectData(row.get("expDay")));
			// Only the exact value register maps to 开户日期; a missing or different expDate is shown
			// as 激活日期.
			item.add(converObjectData(row.get("expDate")).equals("register")?"开户日期":"激活日期");
			item.add(converObjectData(row.get("proposalUser")));
			item.add(converObjectData(row.get("proposalDate")));
			item.add(converObjectData(row.get("approvalDate")));
			item.add(converObjectData(row.get("approvalUser")));
			
			rows.add(item);
		}
		return ExcelUtils.createWorkbook(rows, new String[]{"提案号","提案类型","活动ID","活动名称","提案状态","活动开始时间","活动结束时间","有效期","有效期起始日","提案人","提案时间","审批时间","审批人"});
	}
	
	
	
	@LoggingType(opType=LogOpsEnum.download)
	public XSSFWorkbook downloadShortMsgSendLog(List<ShortMsgLog> data){
		List<List<String>> rows=new ArrayList<>();
		for(ShortMsgLog msgLog:data){
			List<String> item=new ArrayList<>();
			item.add(formatDate(msgLog.getSendTime()));
			item.add(msgLog.getLoginName());
			item.add(msgLog.getMobilePhone());
			item.add(KeyValueUtils.getLabel("k15", msgLog.getUserLevel()));
			item.add(msgLog.getPushType());
			// A null sendType leaves a blank cell, 1 means scheduled and any other number
			// automatic; sendStatus below follows the same null-blank, 1-versus-rest rule.
			if(msgLog.getSendType()!=null){
				if(msgLog.getSendType()==1){
					item.add("定时发送");
				}else{
					item.add("自动发送");
				}
			}else{
				item.add(" ");
			}
			item.add(msgLog.getRuleName());
			item.add(SMSTunnelEnum.getChineseName(msgLog.getSmsTunnel()));
			if(msgLog.getSendStatus()!=null){
				if(msgLog.getSendStatus()==1){
					item.add("成功");
				}else{
					item.add("失败");
				}
			}else{
				item.add(" ");
			}
			item.add(converObjectData(msgLog.getJobMsg()));
			item.add(converObjectData(msgLog.getContent()));
			rows.add(item);
		}
		return ExcelUtils.createWorkbook(rows, new String[]{"发送时间","客户账号","客户手机号","账户级别","推送类别","发送类型","发送条件","短信通道","发送状态","说明","短信内容"});
	}
	
	
	
	@LoggingType(opType=LogOpsEnum.download)
	public XSSFWorkbook downloadTradingDetails(List<Map<?, ?>> list  ){
		List<List<String>> rows=new ArrayList<>();
		for(Map<?, ?> row:list){
			List<String> item=new ArrayList<>();
			item.add(converObjectData(row.get("proposalNo")));
			item.add(converObjectData(row.get("activeId")));
			item.add(converObjectData(row.get("activeName")));
			// activeStatus is handed to the k14 lookup as the raw map value, without
			// converObjectData, unlike every other column of this export.
			item.add(KeyValueUtils.getLabel("k14", row.get("activeStatus")));
			item.add(converObjectData(row.get("beginDate")));
			item.add(converObjectData(row.get("endDate")));
			item.add(converObjectData(row.get("expDay")));
			item.add(converObjectData(row.get("proposalUser")));
			item.add(converObjectData(row.get("proposalDate")));
			item.add(converObjectData(row.get("approvalDate")));
			item.add(converObjectData(row.get("approvalUser")));
			item.add(converObjectData(row.get("disableDate")));
			rows.add(item);
		}
		return ExcelUtils.createWorkbook(rows, new String[]{"提案号","活动ID","活动名称","活动状态","活动开始时间","活动结束时间","有效期","提案人","提案时间","审批时间","审批人","禁用时间"});
	}
	
	
	@LoggingType(opType=LogOpsEnum.download)
	public XSSFWorkbook getCustomerRelationByProposal(List<CustomerRelationDetail> list ){
		List<List<String>> rows=new ArrayList<>();
		for(CustomerRelationDetail row:list){
			List<String> item=new ArrayList<>();
			item.add(row.getProposalNo());
			// Status 1 and 0 get their own labels, every other non-null number is shown as 已取消,
			// and null gives a blank.
			if(row.getProposalStatus()!=null){
				if(row.getProposalStatus()==1){
					item.add("已审核");
				}else if(row.getProposalStatus()==0){
					item.add("未审核");
				}else{
					item.add("已取消");
				}
			}else{
				item.add(" ");
			}
			item.add(String.valueOf(row.getCustomerNum()));
			item.add(row.getMobilePhone());
			item.add(row.getUserName());
			// Null, zero and negative values are written as real; only a positive isDemo is
			// simulated.
			if(row.getIsDemo()!=null&&row.getIsDemo()>0){
				item.add("模拟");
			}else{
				item.add("真实");
			}
			item.add(KeyValueUtils.getLabel("k15",row.getUserLevel()));
			item.add(row.getDirectPhone());
			item.add(row.getIndirectPhone());
			item.add(row.getProposalUser());
			item.add(formatDate(row.getProposalDate()));
			item.add(row.getApprovalUser());
			item.add(formatDate(row.getApprovalDate()));
			rows.add(item);
		}
		return ExcelUtils.createWorkbook(rows, new String[]{"提案号","提案状态","交易账号","电话","姓名","账号类型","账号级别","直接推荐人","间接推荐人","提案人","提案时间","审批人","审批时间"});
	}
	@LoggingType(opType=LogOpsEnum.download)
	public XSSFWorkbook getCustomerRelation(List<CustomerRelationDetail> list ){
		List<List<String>> rows=new ArrayList<>();
		for(CustomerRelationDetail row:list){
			List<String> item=new ArrayList<>();
			item.add(String.valueOf(row.getCustomerNum()));
			// A missing demo account number gives a blank instead of the text "null" that
			// String.valueOf would produce.
			item.add(row.getDemoCustomerNum()==null?" ":String.valueOf(row.getDemoCustomerNum()));
			item.add(row.getUserName());
			if(row.getIsDemo() !=null &&row.getIsDemo()>0){
				item.add("模拟");
			}else{
				item.add("真实");
			}
			item.add(KeyValueUtils.getLabel("k15",row.getUserLevel()));
			item.add(row.getMobilePhone());
			item.add(row.getEmail());
			item.add(row.getCreateDate());
			// Restatus "100" switches this column to getPhone and, further down, the match result
			// to 无推荐人 or 不匹配; any other restatus, including null, shows getDirectPhone and 匹配.
			if("100".equals(row.getRestatus())){
				item.add(row.getPhone());
			}else{
				item.add(row.getDirectPhone());
			}
			item.add(row.getIndirectPhone());
			// Activation time goes through formatDate(Long), so 0 leaves the time blank while the
			// next cell reads 未激活, since both use the same greater-than-zero rule.
			item.add(formatDate(Long.valueOf(row.getActiveTime())));
			if(row.getActiveTime()>0){
				item.add("已激活");
			}else{
				item.add("未激活");
			}
			if("100".equals(row.getRestatus())){
				// Under restatus 100 a null or empty phone gives 无推荐人 and a non-empty phone gives
				// 不匹配.
				if(StringUtils.isEmpty(row.getPhone())){
					item.add("无推荐人");
				}else{
					item.add("不匹配");
				}
			}else{
				item.add("匹配");
			}
			rows.add(item);
		}
		return ExcelUtils.createWorkbook(rows, new String[]{"会员账号","模拟账号","姓名","账号类型","账号级别","电话","Email","开户日期","直接推荐人","间接推荐人","激活时间","激活状态","匹配结果"});
	}
	
	/**
	 * Every run of eleven consecutive digits keeps its first three and last four, e.g. 13812345678
	 * becomes 138****5678; shorter numbers come back unchanged, null or empty input gives "", and
	 * on an exception the input is returned after logging.
	 */
	private String formatPhone(String phone){
		try {
			if(StringUtils.isEmpty(phone))
				return "";
			return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
		} catch (Exception e) {
			log.error("手机号转换操作失败",e);
			return phone;
		}
	}
	
	@LoggingType(opType=LogOpsEnum.download)
	public  XSSFWorkbook getWorkBookByTracker(List<Tracker> list,Boolean hiddenPhone,HttpServletRequest request){
		List<List<String>> rows=new ArrayList<>();
		for(Tracker tracker:list){
			List<String> item=new ArrayList<>();
			item.add(tracker.getLoginname());
			item.add(tracker.getRelatedAccount());
			item.add(tracker.getUserName());
			item.add(tracker.getUniques());
			item.add(tracker.getHostname());
			item.add(tracker.getCreatedDate());
			item.add(tracker.getHref());
			item.add(tracker.getReferrer());
			// Channel 0 is mobile and 1 the front end; null and every other value fall to 后台.
			if(tracker.getChannel()==null){
				item.add("后台");
			}else{
				switch (tracker.getChannel()) {
					case 0:
						item.add("手机");
						break;
					case 1:
						item.add("前台");
						break;
					default:
						item.add("后台");
						break;
				}	
			}	
			// Null, zero or negative activation times count as not activated, and the following
			// formatDate call leaves the time cell blank for the same values.
			if(tracker.getActiveTime()!=null&&tracker.getActiveTime()>0){
				item.add("激活");
			}else{
				item.add("未激活");
			}
			item.add(formatDate(tracker.getActiveTime()));
			// hiddenPhone null or false adds the personal columns; this test appears three times
			// in the row and once more when headers are chosen, so all four must change together
			// or cells land under the wrong headers.
			if((null==hiddenPhone||!hiddenPhone)){
				item.add(tracker.getIp());
				item.add(tracker.getUserName());
				item.add(tracker.getPhone());
				item.add(tracker.getIdCard());
			}
			item.add(tracker.getUtm_source());
			item.add(tracker.getUtm_medium());
			item.add(tracker.getUtm_campaign());
			item.add(tracker.getUtm_content());
			item.add(tracker.getUtm_term());
			// Only the exact codes CFD and IST get labels; any other or empty category is blank.
			if(StringUtils.isNotEmpty(tracker.getCategory())){
				if("CFD".equals(tracker.getCategory())){
					item.add("差价合约");
				}else if("IST".equals(tracker.getCategory())){
					item.add("秒速天周");
				}else{
					item.add(" ");
				};
			}else{
				item.add(" ");
			}
			if(tracker.getUserType()==null&&"".equals(tracker.getUserType())){
				item.add(" ");
			}else if("demo".equals(tracker.getUserType())){
				item.add("模拟");
			}else if("real".equals(tracker.getUserType())){
				item.add("真实");
			}else{
				item.add(" ");
			}
			item.add(KeyValueUtils.getLabel("k15",tracker.getUserLevel()));
			if((null==hiddenPhone||!hiddenPhone)){
				item.add(tracker.getEmail());
				item.add(tracker.getIpAddress());
			}
			item.add(tracker.getUserAge());
			item.add(tracker.getGender());
			item.add(tracker.getBirthday());
			if((null==hiddenPhone||!hiddenPhone)){
				item.add(tracker.getUserAgent());
			}
			// Data type 1 and 2 name the two conversion directions; every other value leaves a
			// blank.
			if(tracker.getDataType()==1){
				item.add("模拟转真实");
			}else if(tracker.getDataType()==2){
				item.add("真实转模拟");
			}else{
				item.add(" ");
			}
			rows.add(item);
		}
		// Hidden rows carry 23 cells and match this 23-header array; full rows carry 30 cells for
		// the longer array below.
		if(hiddenPhone!=null&&hiddenPhone){
			return ExcelUtils.createWorkbook(rows, new String[]{"会员账号","关联账号","姓名","唯一ID","主机名","开户日期","来源url","着陆页","开户来源","状态","激活时间","来源","媒介","广告系列","广告组","关键字","平台类型","账号类型","账号级别","年龄","性别","出生日期","备注"});	
		}else{
			// Only the full export marks the request and only this branch touches request, so a
			// null request works only when hiddenPhone is true.
			request.setAttribute("logops_type",LogOpsEnum.export);
		  return ExcelUtils.createWorkbook(rows, new String[]{"会员账号","关联账号","姓名","唯一ID","主机名","开户日期","来源url","着陆页","开户来源","状态","激活时间","IP地址","姓名","电话","身份证","来源","媒介","广告系列","广告组","关键字","平台类型","账号类型","账号级别","邮件","IP地区","年龄","性别","出生日期","浏览器","备注"});
		}
		
	}
	
	
	@LoggingType(opType=LogOpsEnum.download)
	public  XSSFWorkbook getWorkBookByRegisterUserLogAll(List<RegisterUserLog> list,Boolean export,HttpServletRequest request){
		List<List<String>> rows=new ArrayList<>();
		for(RegisterUserLog row:list){
			List<String> item=new ArrayList<>();
			item.add(formatDate(row.getCreatedDate()));
			item.add(KeyValueUtils.getLabel("k16",row.getDataType()));
			// export must be non-null and true to add phone, IP and IP location; the header choice
			// at the end uses the same test, giving 15 cells per row when exporting and 12
			// otherwise.
			if((null!=export&&export!=false)){
				item.add(converObjectData(row.getPhone()));
				// The attribute is set inside the loop, once per row, so an empty list never sets
				// it and a null request fails only when at least one row is exported.
				request.setAttribute("logops_type",LogOpsEnum.export);
			}
			item.add(converObjectData(row.getUserName()));
			if((null!=export&&export!=false)){
				item.add(converObjectData(row.getIp()));
				item.add(converObjectData(row.getIpAddress()));
			}
			item.add(converObjectData(row.getHref()));
			item.add(converObjectData(row.getReferrer()));
			item.add(KeyValueUtils.getLabel("k17",row.getDriverType()));
			item.add(converObjectData(row.getUtmSource()));
			item.add(converObjectData(row.getUtmMedium()));
			item.add(converObjectData(row.getUtmCampaign()));
			item.add(converObjectData(row.getUtmContent()));
			item.add(converObjectData(row.getUtmTerm()));
			item.add(converObjectData(row.getEmail()));
			rows.add(item);
		}
		if((null!=export&&export!=false)){
			return ExcelUtils.createWorkbook(rows, new String[]{"时间","来源类型","电话","姓名","IP地址","IP所在地","来源URL","着陆页","设备","来源","媒介","广告系列","广告组","关键字","邮箱"});
		}else{
			return ExcelUtils.createWorkbook(rows, new String[]{"时间","来源类型","姓名","来源URL","着陆页","设备","来源","媒介","广告系列","广告组","关键字","邮箱"});
		}
	}
	
	
	@LoggingType(opType=LogOpsEnum.download)
	public XSSFWorkbook getWorkBookByRegisterValidateLog(List<Map<?, ?>>list){
		List<List<String>> rows=new ArrayList<>();
		for(Map<?, ?> row:list){
			List<String> item=new ArrayList<>();
			// createdDate is parsed from its toString(), so a non-numeric value throws
			// NumberFormatException; null goes to the Long overload and gives a blank.
			item.add(formatDate(row.get("createdDate")==null?null:Long.valueOf(row.get("createdDate").toString())));
			item.add(converObjectData(row.get("loginName")));
			item.add(converObjectData(row.get("mobilePhone")));
			item.add(converObjectData(row.get("chineseName")));
			item.add(converObjectData(row.get("idNumber")));
			item.add(converObjectData(row.get("channel")));
			item.add(converObjectData(row.get("creditTunnel2")));
			// Status values are cast straight to Integer, so a map holding a Long or String under
			// these keys throws ClassCastException; null passes through to the label lookup.
			Integer validateStatus2 =(Integer) row.get("validateStatus2");
			item.add(KeyValueUtils.getLabel("k1",validateStatus2));
			item.add(converObjectData(row.get("creditTunnel3")));
			Integer validateStatus3 =(Integer) row.get("validateStatus3");
			item.add(KeyValueUtils.getLabel("k1",validateStatus3));
			item.add(converObjectData(row.get("target")));
			Integer registerStatus =(Integer) row.get("registerStatus");
			item.add(KeyValueUtils.getLabel("k2",registerStatus));
			Integer registerType =(Integer) row.get("registerType");
			item.add(KeyValueUtils.getLabel("k3",registerType));
			item.add(converObjectData(row.get("remark")));
			rows.add(item);
		}
		
		return ExcelUtils.createWorkbook(rows, new String[]{"时间","账号","手机号","真实姓名","身份证号","渠道","二元素征信通道","二元素验证状态","三元素征信通道","三元素验证状态","标签","开户状态","开户类型","备注"});
	}
	
	
	/**
	 * Returns a workbook with a single phone-number header and no rows; unlike the other public
	 * methods it carries no LoggingType annotation.
	 */
	public  XSSFWorkbook downloadExcelExample() {
		List<List<String>> rows=new ArrayList<>();
		return ExcelUtils.createWorkbook(rows, new String[]{"手机号码"});	
	}
	
	
	/**
	 * A null date gives a single space, matching the blank used by converObjectData.
	 */
	private String formatDate(Date date){
		if(date==null){
			return " ";
		}
		return dateFormat.format(date);
	}
	
	/**
	 * Null, zero and negative values give a single space; any positive value is read as
	 * milliseconds since the epoch and written in the shared pattern.
	 */
	private String formatDate(Long date){
		if(date==null||date<1){
			return " ";
		}
		return dateFormat.format(new Date(date));
	}
}
