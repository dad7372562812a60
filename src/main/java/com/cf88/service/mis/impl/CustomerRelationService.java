/*
 * Keeps customer referral relations, where each row ties a customer number to a direct referrer,
 * an indirect referrer (the direct referrer's own referrer), a three-character restatus and
 * proposal fields. Registration goes through saveRegRelation: it finds the referrer phone from the
 * registration log, turns an existing demo row into a live one or inserts a new row, and
 * setReStatus derives indirect and restatus from the referrer's row. A change of referrer is a
 * proposal: edit stamps the row with status 0 and writes a dataType 1 shadow copy, enterProposal
 * sets status 1 and rewrites direct, indirect and restatus on dataType 0 rows, and cancelProposal
 * sets status 2. The rest are paged report queries and phone or account lookups that encrypt and
 * decrypt with the configured qrcode key.
 */
package com.cf88.service.mis.impl;

import com.cf88.mapper.mis.CustomerRelationMapper;
import com.cf88.model.StaticConfigData;
import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.mysql.mis.po.CustomerRelation;
import com.cf88.model.mysql.mis.po.CustomerRelationDetail;
import com.cf88.model.mysql.mis.vo.JsonResult;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.mis.increment.TracterActiveUserService;
import com.cf88.service.mis.postgre.GTS2DataService;
import com.cf88.util.SqlConverter;
import com.cf88.util.date.DateUtil;
import com.cf88.util.qrcode.Aes;
import com.gwghk.gts2.client.ManagerFactory;
import com.gwghk.gts2.client.models.ResultMap;
import com.gwghk.gts2.relatedaccount.client.interfaces.RelatedAccountManager;
import com.gwghk.gts2.relatedaccount.client.models.autogen.RelatedCustomerParam;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class CustomerRelationService extends MysqlDao<CustomerRelation> {
	
	@Autowired
	CustomerSerivce customerSerivce;
	
	@Autowired
	TradeRecommendRebateService tradeRecommendRebateService;
	
	@Autowired
	CustomerRelationMapper customerRelationMapper;
	
	@Autowired
	GTS2DataService gTS2DataService;
	
	@Autowired
	TracterActiveUserService tracterActiveUserService;

	@Autowired
	private RegisterUserLogService registerUserLogService;
	
	/**
	 * Taken from the ManagerFactory singleton when the bean is built, not injected; both
	 * saveRegRelation and updateCustomerRelationDemoNo look up linked demo and live numbers
	 * through it.
	 */
	public RelatedAccountManager relatedAccountManager =  ManagerFactory.getInstance().getManager(RelatedAccountManager.class, null);

	//注册保存直接与间接关联列表
	public int saveRegRelation(String myPhone,long customerNum,boolean isDemo,String userLevelCode){
		try{
			// Idempotency guard: a row already keyed by this customerNum ends the call with 0 and
			// nothing is written.
			SqlConverter where=new SqlConverter().eq("customerNum", customerNum);
			Map<?,?> onlyOne = getOnlyOne(where.json());
			if(onlyOne!=null) {
				log.info("推荐关系已存在、无需再save，{}", customerNum);
				return 0;
			}
			where.clear().eq("phone",myPhone);

			// The same builder is cleared and reused to find the registration log entry by phone;
			// a missing entry or a blank directPhone leaves directPhone null, so the row is saved
			// without a referrer.
			Map<?,?> regResult = registerUserLogService.getOnlyOne(where.json());
			String directPhone = null;
			if (regResult != null) {
				Object dPhone = regResult.get("directPhone");
				if (null != dPhone && StringUtils.isNotEmpty(dPhone.toString())) {
					directPhone = dPhone.toString();
				}
			}

			// Any exception, here or in the overload, is logged and turned into 0, so callers
			// cannot tell a failure from an existing row.
			return saveRegRelation(myPhone, directPhone, customerNum, isDemo, userLevelCode);
		}catch(Exception e){
			log.error("保存推荐关系列表失败", e);
			return 0;
		}
	}

	//注册保存直接与间接关联列表
	public int saveRegRelation(String myPhone, String directPhone, long customerNum,boolean isDemo,String userLevelCode) {
		// Direct starts at 0 so setReStatus sees no referrer unless one resolves below;
		// customerNum stays 0 for demo rows, which fill demoCustomerNum instead.
		CustomerRelation relation = new CustomerRelation();
		relation.setDirect(0L);
		relation.setCustomerNum(0L);
		
		log.info("准备调用当日开户未激活短信接口,isDemo：{}",isDemo);
		if(!isDemo) {
			//实户当日未激活，调用短信接口
			tracterActiveUserService.todayDayNotActive(customerNum, myPhone, userLevelCode, isDemo);
		}
			
		//模拟账户
		if(isDemo) {
			relation.setDemoCustomerNum(customerNum);
		} else {			
			relation.setCustomerNum(customerNum);
			//退出demo账户，重新入表
			ResultMap<RelatedCustomerParam> resultMap = relatedAccountManager.getCustomerByMobileNo("86", myPhone);
			RelatedCustomerParam	result = resultMap.getResult();
				// When a relation row already exists for the linked demo number, that row gets the
				// live customerNum and the method returns 1 without inserting, so it keeps its
				// original referrer and status.
				if(result!=null&&result.getDemoCustomerNumber()!=null&&result.getDemoCustomerNumber()>0){
					JSONObject where=new JSONObject();
					where.put("demoCustomerNum", result.getDemoCustomerNumber()); 
					Map<?, ?> map = getOnlyOne(where);
					if(null!=map) {
						log.info("exit demo,update account 【{}】",map);
						where.put("id", map.get("id"));
						JSONObject update=new JSONObject();
						update.put("customerNum", customerNum);
						updateByPram(update, where);
						return 1;
					}
				}
			}
		// A referrer is set only when its phone is non-blank, differs from the customer's own
		// phone and resolves to a number above 0.
		if(myPhone!=null && !myPhone.equals(directPhone) && StringUtils.isNoneBlank(directPhone)){
			long directCustomerNum=gTS2DataService.getCustomerNumByPhone(directPhone);
			if(directCustomerNum>0){
				relation.setDirect(directCustomerNum);
			}
		}
		// The referrer phone is stored even when it was rejected above, for example a
		// self-referral, while direct stays 0.
		if(StringUtils.isNotEmpty(directPhone)){
			relation.setPhone(directPhone);
		}
		relation.setCcttime(System.currentTimeMillis());
		// Must run after direct is final, because restatus and indirect are derived from it.
		setReStatus(relation);
		return insert(relation);
	}



	//设置状态
	public void setReStatus(CustomerRelation relation){
		// Restatus examples: no referrer gives "100"; a referrer without its own row gives "110";
		// a referrer whose row is "110" gives "111" and one whose row is "100" gives "110", since
		// the referrer's first two characters are shifted in behind a leading 1.
		if(relation.getDirect()>0){
			CustomerRelation directRelation=getRelationByCustomerNum(relation.getDirect());
			if(directRelation==null){
				relation.setRestatus("110");	
			}else{
				relation.setIndirect(directRelation.getDirect());
				relation.setRestatus("1"+directRelation.getRestatus().substring(0, 2));
			}
		}else{
			relation.setRestatus("100");
		}
	}
	public CustomerRelation getRelationByCustomerNum(long customerNum){
		JSONObject json= new JSONObject();
		json.put("customerNum", customerNum);
		// dataType 0 restricts the match to live relation rows and leaves out the dataType 1
		// shadow copies written by edit.
		json.put("dataType", 0);
		return getEntity(json);
	}
	//数据修改
	public int updateTradeData(long customerNum,long activeTime,int tradeactiId,double amount_trade){
		JSONObject update=new JSONObject();
		update.put("activeTime", activeTime);
		update.put("tradeactiId", tradeactiId);
		update.put("amount_trade", amount_trade);
		JSONObject where=new JSONObject();
		where.put("customerNum", customerNum);
		// Keyed only on customerNum with no dataType filter, so any row carrying that number gets
		// the trade values.
		return updateByPram(update, where);
	}





	public Page<CustomerRelationDetail> getRelationByPage(CustomerRelationDetail relation, int start, int length) {
		List<CustomerRelationDetail> list = customerRelationMapper.getRelationByPage(relation, start, length);
		// One count fills both recordsFiltered and recordsTotal; start is not set on the page.
		Integer count = customerRelationMapper.selectRelationByPageCount(relation);
		
		Page<CustomerRelationDetail> result = new Page<>();
		result.setData(list);
		result.setRecordsFiltered(count);
		result.setRecordsTotal(count);
		result.setLength(length);
		return result;
	}

	
	
	
	public List<CustomerRelationDetail> getRelationList(CustomerRelationDetail relation) {
		// Reuses the paged mapper query, passing 0 for both start and length.
		return customerRelationMapper.getRelationByPage(relation, 0, 0);
	}
	
	// 关系列表详细页  提案
		@LoggingType(opType = LogOpsEnum.Update)
		public JsonResult edit(CustomerRelationDetail dto) {
			try {
				// Checks run in order: new referrer present, different from the current one, known
				// to the customer service, and created no later than the customer being edited.
				if (StringUtils.isEmpty(dto.getNewdirectPhone())) {
					return new JsonResult("-1", "推荐人不能为空");
				}
				if (dto.getNewdirectPhone().equals(dto.getDirectPhone())) {
					return new JsonResult("-1", "未更改当前推荐人!!");
				}

				long id = customerSerivce.getByPhone(dto.getNewdirectPhone());
				if (id < 1) {
					return new JsonResult("-1", "当前输入的直接推荐人不存在");
				}
				// 页面输入的手机号，该用户的创建时间 应比当前用户的创建时间早。
				Map my = customerSerivce.getModelByCusotmerNo(dto.getCustomerNum());
				// create_date of the customer is passed to getModelByPhone and also compared
				// below; both values are parsed as yyyy-MM-dd HH:mm:ss.
				String createDate = my.get("create_date").toString();
				Map direct = customerSerivce.getModelByPhone(dto.getNewdirectPhone(), createDate);
				String myDate = my.get("create_date").toString();
				Date mDate = DateUtil.string2Date(myDate, "yyyy-MM-dd HH:mm:ss");
				String directDate = direct.get("create_date").toString();
				Date dDate = DateUtil.string2Date(directDate, "yyyy-MM-dd HH:mm:ss");
				if (dDate.getTime() > mDate.getTime()) {
					return new JsonResult("-1", "当前输入的直接推荐人不合法!!");
				}
				//生成提案编号
				if (StringUtils.isEmpty(dto.getProposalNo())) {
					// An existing proposal number is kept, so a re-edit overwrites the same
					// proposal; a new one is "C" plus a 14-digit timestamp plus the row id, so id
					// 42 ends in "42".
					SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
					dto.setProposalNo("C" + sd.format(new Date()) + dto.getId());
				}
				// 修改推荐人列表
				JSONObject update = new JSONObject();
				update.put("proposalNo", dto.getProposalNo());
				update.put("proposalUser", dto.getProposalUser());
				update.put("proposalDate", new Date().getTime());
				// Status 0 marks the proposal as pending; enterProposal sets 1 and cancelProposal
				// sets 2.
				update.put("proposalStatus", 0);
				update.put("remark", dto.getRemark());
				update.put("newdirectPhone", dto.getNewdirectPhone());

				JSONObject where = new JSONObject();
				where.put("id", dto.getId());
				// The live row is stamped first and then reloaded into dto, so the shadow copy
				// carries the stored values plus the proposal fields.
				updateByPram(update, where);
				
				Map<?, ?> rs = this.getOnlyOne(where);
				this.mapToEntity(rs, dto);
				// 生成影子列表
				dto.setDataType(1);
				JSONObject jsonObject = new JSONObject();
				// Pending shadow rows with the same proposal number are deleted before inserting,
				// so repeated edits leave only one dataType 1 copy.
				jsonObject.put("dataType", 1);
				jsonObject.put("proposalNo", dto.getProposalNo());
				jsonObject.put("proposalStatus", 0);
				this.deleteByParm(jsonObject);
				this.insert(dto);

				return new JsonResult("1", "操作成功");
			} catch (Exception e) {
				log.error("操作关系列表提案失败", e);
				return new JsonResult("-1", "操作失败");
			}
		}
		
		
		//进入提案
		@Transactional
		@LoggingType(opType = LogOpsEnum.enterProposal)
		public int enterProposal(String ids,String userName){
			// Each comma-separated id is handled in turn inside one transaction; the update object
			// built here is passed on and extended with direct and phone.
			String[] idArr = ids.split(",");
			for (String id : idArr) {
				JSONObject where = new JSONObject();
				where.put("id", id);
				JSONObject update = new JSONObject();
				update.put("proposalStatus", 1);
				update.put("approvalUser", userName);
				update.put("approvalDate", new Date().getTime());
				updateByPram(update, where);
				
				//查询原数据
				CustomerRelationDetail detail = new CustomerRelationDetail();
				Map<?, ?> rs = this.getOnlyOne(where);
				this.mapToEntity(rs, detail);
				
				// Returning 0 does not throw, so the transaction is marked for rollback: rows for
				// earlier ids, and this id's status change, are undone.
				String myDirect = getCustomerNum(detail.getNewdirectPhone());
				if(myDirect == null) {
					TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
					return 0;
				}
				updateCustomerRelation(update, detail, myDirect);

			}
			return 1;
		}
		
		/**
		 * Three writes follow: the proposal's live row gets the new direct and phone, customers
		 * directly referred by this customer get the new referrer as indirect, and the live row's
		 * indirect becomes the new referrer's own direct; restatus is recomputed last.
		 */
		private void updateCustomerRelation(JSONObject update, CustomerRelationDetail detail, String myDirect) {
			//更新当前用户及间接推荐人
			JSONObject where = new JSONObject();
			where.put("proposalNo",detail.getProposalNo());
			where.put("dataType", 0);
			update.put("direct", myDirect);
			update.put("phone", detail.getNewdirectPhone());
			
			this.updateByPram(update, where);
			
			// 修改原直接推荐人列表（直接与间接关系）
			where = new JSONObject();
			where.put("direct", detail.getCustomerNum());
			// Rows whose direct is the changed customer now sit one level below the new referrer,
			// so that referrer becomes their indirect.
			update = new JSONObject();
			update.put("indirect", myDirect);
			this.updateByPram(update, where);

			// 修改原间接推荐人列表（直接与间接关系）
			where = new JSONObject();
			where.put("customerNum", myDirect);
			// This lookup has no dataType filter, unlike the updates around it.
			Map<String, Object> directRow = this.getOnlyOne(where);
			//页面输入的直接推荐人，如果直接推荐人也有直接推荐人
			if (directRow != null) {
				String direct = directRow.get("direct").toString();
				// A referrer whose direct is 0 still passes this check, because "0" is not empty,
				// so indirect is set to 0.
				if(StringUtils.isNotEmpty(direct)){
					where = new JSONObject();
					where.put("proposalNo",detail.getProposalNo());
					where.put("dataType",0);
					update = new JSONObject();
					update.put("indirect", direct);
					this.updateByPram(update, where);
				}
			}
			updateRestatus(detail.getProposalNo(),myDirect,detail.getCustomerNum());
		}
		
		/**
		 * Mirrors setReStatus for the new referrer: 110 when that referrer's live row has direct 0
		 * or no live row exists, 111 when it has its own referrer.
		 */
		private void updateRestatus(String proposalNo, String myDirect,long customerNum) {
			//判断myDirect是否有推荐人，如果有推荐人，则更新 状态为111 否则置为110
			JSONObject where = new JSONObject();
			where.put("customerNum",myDirect);
			where.put("dataType",0);
			Map directRow = getOnlyOne(where);
			if(null !=directRow){
				CustomerRelationDetail detail = new CustomerRelationDetail();
				mapToEntity(directRow, detail);
				where = new JSONObject();
				where.put("proposalNo",proposalNo);
				where.put("dataType",0);
				JSONObject update = new JSONObject();
				
				//当前用户是否有直接推荐人
				if(detail.getDirect()== 0){
					update.put("restatus",110);
				}else{
					update.put("restatus",111);
				}
				updateByPram(update,where);
				
				// The update object is reused with only restatus changed, so every row directly
				// referred by this customer is set to 111, because they now have both a direct and
				// an indirect referrer.
				update.put("restatus",111);
				where = new JSONObject();
				where.put("direct", customerNum);
				updateByPram(update,where);
				return;
			}
			//设为110
			where = new JSONObject();
			where.put("proposalNo",proposalNo);
			where.put("dataType",0);
			JSONObject update = new JSONObject();
			update.put("restatus",110);
			updateByPram(update,where);
		}

		//取消提案
		@LoggingType(opType = LogOpsEnum.cancelProposal)
		public JsonResult cancelProposal(String ids,String remark, String userName) {
			try {
				String[] idArr = ids.split(",");
				JSONObject update = new JSONObject();
				update.put("remark", remark);
				// One shared update object sets status 2 plus approver, time and remark on each
				// listed id; rows are matched by id only, whatever their current status.
				update.put("proposalStatus", 2);
				update.put("approvalUser", userName);
				update.put("approvalDate", System.currentTimeMillis());
				for(String id : idArr) {
					JSONObject where = new JSONObject();
					where.put("id", id);
					this.updateByPram(update, where);
				}
				return new JsonResult("1", "更新成功");
			} catch (Exception e) {
				log.error("取消提案失败", e);
				return new JsonResult("-1", "取消提案失败！！");
			}
		}
		
		
		//根据phone获取customerNum
		private String getCustomerNum(String phone) {
			JSONObject cwhere = new JSONObject();
			cwhere.put("Mobile_Phone", phone);
			// Ordering by Create_Date descending makes the most recently created customer with
			// this phone win when several share it.
			cwhere.put("orderBy","Create_Date desc");
			List<Map<?, ?>> customerList = customerSerivce.getByParm(cwhere);
			if (customerList != null && customerList.size() > 0) {
				return customerList.get(0).get("customer_number").toString();
			}
			return null;
		}
		
		
		//佣金详情 - 按直接、间接划分
		public Page queryByPage(Map map) {
			Page result = new Page();
			List list = customerRelationMapper.queryRelationByPage(map);
			Integer count = customerRelationMapper.queryRebateSum(map);
			result.setData(list);
			// The map must hold numeric start and length entries; otherwise this line throws and
			// no page is returned.
			result.setStart(Integer.valueOf(map.get("start").toString()));
			result.setLength(Integer.valueOf(map.get("length").toString()));
			result.setRecordsTotal(count);
			return result;
		}

		//佣金详情 - 按WWW划分
		public Page queryRebateBywww(Map map) {
			Page result = new Page();
			List list = customerRelationMapper.queryRebateBywww(map);
			Integer count = customerRelationMapper.queryRebateBywwwCount(map);
			result.setData(list);
			result.setStart(Integer.valueOf(map.get("start").toString()));
			result.setLength(Integer.valueOf(map.get("length").toString()));
			result.setRecordsTotal(count);
			return result;
		}
		
	/**
	 * 代理佣金汇总
	 */
	public Integer querySumInfo(Map map, int type) {
		// Puts isDirect into the caller's map, so the map keeps that value after the call.
		map.put("isDirect", type);
		return customerRelationMapper.queryRebateSum(map);
	}

	/**
	 * 代理佣金汇总 - 按WWW划分
	 */
	public Double querySumInfoBywww(Map map, int type) {
		map.put("isDirect", type);
		return customerRelationMapper.queryRebateSumBywww(map);
	}

	/**
	 * 正常：返回手机号加密
	 * 异常：帐号未开通CFD 或 code错误
	 */
	public Result getPhoneByAccount(String code) {
		try {
			// The code is decrypted with the qrcode key to an account number; a bad code, a
			// non-numeric result or a customer without a mobile phone all end in the same empty
			// error result.
			String account = Aes.decrypt(code,StaticConfigData.getSettingConfig().getQrcode());
			
			Map customer = gTS2DataService.getCustomerByCustomerNo(Long.valueOf(account));
			String mobilePhone = null;
			if(customer != null) {
				mobilePhone = customer.get("mobile_phone") == null ? null : customer.get("mobile_phone").toString();
			}
			
			if(mobilePhone != null) {
				String mobile = Aes.encrypt(mobilePhone, StaticConfigData.getSettingConfig().getQrcode());
				return new Result(1,mobile);
			}
		} catch (Exception e) {
			log.error("解析失败,code:{}", code);
		}
		return Result.error("");
	}
	
	/**
	 * 绑定CFD后，重新获取 demoCustomerNum
	 */
	public void updateCustomerRelationDemoNo(String phone, Long customerNo) {
		ResultMap<RelatedCustomerParam> resultMap = relatedAccountManager.getCustomerByMobileNo("86", phone);
		RelatedCustomerParam	result = resultMap.getResult();		
		if(result!=null&&result.getCustomerNumber()!=null&&result.getCustomerNumber()>0){
			JSONObject where=new JSONObject();
			where.put("customerNum", result.getCustomerNumber());
			Map<?, ?> map = getOnlyOne(where);
			if(map != null) {
				where.put("id", map.get("id"));
				
				// where now holds both the live customerNum and the row id, so only that one row
				// gets the new demo number.
				JSONObject update=new JSONObject();
				update.put("demoCustomerNum", customerNo);
				updateByPram(update, where);
			}		
		}
	}
	

	/**
	 * 查询当前账户是否激活，如果激活，直接返回成功
	 */
	public Result checkCustomerActiveStatus(Long customerNo){
		try {
			log.info("检测当前账户激活状态：" + customerNo);
			Map<?, ?> map = gTS2DataService.getAccountInfo(String.valueOf(customerNo));
			// Three outcomes: null when no account info is found or the query throws, an error
			// result when activate_time is null or empty, and an info result when it is set.
			if(map == null) {
				log.info("未查询到当前账户激活信息：" + customerNo);
				return null;
			}
			Object activeTime = map.get("activate_time");	//激活状态
			log.info("当前账户激活状态为：" + activeTime);
			//未激活
			if(activeTime == null || activeTime.toString().equals("")) {
				return Result.error("失败");
			}
			return Result.info("成功");
		} catch (Exception e) {
			log.error("查询失败",e);
			return null;
		}
	}

	/**
	 * 检查推荐人列表是否有当前用户
	 */
	public Result checkDirectByPhone(String phone) {
		try {
			long num = gTS2DataService.getCustomerNumByPhone(phone);
			// Any number above 0 counts as found; zero, a negative value or an exception gives an
			// error result.
			if(num > 0) {
				return Result.info("");
			}
		} catch (Exception e) {
			log.error("查询失败",e);
		}
		return Result.error("");		
	}
	
	private static final String MY_WORK_HOST = "https://ac.portal.example";
	
	@LoggingType(opType = LogOpsEnum.customerRelationSearch)
	public Result getRelationUrlByPhone(String phone) {
		try {
			long customerNum = gTS2DataService.getCustomerNumByPhone(phone);
			if(customerNum > 0) {
				//加密手机号
				String mobile = Aes.encrypt(phone, StaticConfigData.getSettingConfig().getQrcode());
				return new Result(1, MY_WORK_HOST + "/cn/mobile/rcfd_account?code=" + mobile);
			}		
		} catch (Exception e) {
			log.error("操作失败",e);
			return Result.error("操作错误");
		}
		return Result.error("该手机号未开通CFD真实账户，不存在推荐链接");
	}
	
}
