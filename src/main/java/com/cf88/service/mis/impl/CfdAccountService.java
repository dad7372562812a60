/*
 * Opens trading-platform customer accounts through remote account managers and screens a mainland
 * mobile number or ID number before opening. checkCustomerByMobileNo asks the related-account
 * manager who already owns a phone and turns that into a user-facing error, which convertError
 * reduces to plain text for app clients. The account-creation methods fill defaults with
 * setDefaultParams, build a one-entry sub-account list and call the manager with a "System"
 * principal. On success they read the new customer number from the "GTS2" context entry and hand
 * relation and tracker bookkeeping to the TaskExecutor, so the result is returned before that work
 * finishes.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.mysql.mis.po.Tracker;
import com.cf88.model.mysql.mis.vo.Result;
import com.cf88.util.CheckIdCardUtils;
import com.gwghk.gts2.client.ManagerFactory;
import com.gwghk.gts2.client.enums.ResultCode;
import com.gwghk.gts2.client.interfaces.readonly.common._AccountRoManager;
import com.gwghk.gts2.client.interfaces.readonly.common._BackofficeRoManager;
import com.gwghk.gts2.client.models.ResultMap;
import com.gwghk.gts2.client.models.autogen.AccountInfoProposalParam;
import com.gwghk.gts2.client.models.autogen.CustomerInfoFinanceProposalParam;
import com.gwghk.gts2.client.models.autogen.CustomerProposalParam;
import com.gwghk.gts2.client.models.autogen.ParameterModifierParam;
import com.gwghk.gts2.common.enums.CustomerOpenFrom;
import com.gwghk.gts2.relatedaccount.client.interfaces.RelatedAccountManager;
import com.gwghk.gts2.relatedaccount.client.models.autogen.RelatedCustomerParam;
import com.gwghk.persistence.detached.model.EncryptedString;
import com.gwghk.persistence.detached.model.Principal;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class CfdAccountService {
	
	@Autowired
	private CustomerRelationService customerRelationService;
	
	private final static Logger log = LogManager.getLogger(CfdAccountService.class);
	@Autowired
	TaskExecutor taskExecutor;
	@Autowired
	private TrackerService trackerService;

	@Autowired
	private RegisterValidateLogService registerValidateLogService;
	
	/**
	 * The three remote managers are obtained from the ManagerFactory singleton once, when the bean
	 * is constructed, and are shared by every request.
	 */
	private _AccountRoManager accountManager = ManagerFactory.getInstance()
			.getAccountManager(null);
	
	public RelatedAccountManager relatedAccountManager = ManagerFactory.getInstance()
			.getManager(RelatedAccountManager.class, null);

	private _BackofficeRoManager backofficeManager = ManagerFactory.getInstance()
			.getBackofficeManager(null);


	public boolean checkContainActivateID(String id) {
		return accountManager.checkContainActivateID(id);
	}

	/**
	 * When isApp is true and the message contains the live-chat anchor, every anchor in the
	 * message is replaced by its inner text, so "<a href='x'>交易平台</a>" becomes "交易平台". Messages
	 * without that anchor are returned unchanged even if they hold other links.
	 */
	public static String convertError(boolean isApp,String message){
		if (isApp && message.indexOf("<a href='javascript:;' onclick='openLive800()'>在线客服</a>")!=-1){
			return message.replaceAll("<a[^>]+>([^<]+)</a>", "$1");
		}
		return message;
	}

	public static void main(String arg[]){
		convertError(true,"您的手机已注册模拟账号，请用手机号码直接登录<a href='https://www.platform.example/cn/platform/cfd/step.html' >交易平台</a>，如有疑问，请联系<a href='javascript:;' onclick='openLive800()'>在线客服</a>。 ");
	}
	

	/**
	 * Success is returned when the lookup code is not OK, and also when no rule below matches. Any
	 * exception becomes a generic cannot-open-account error rather than being thrown.
	 */
	public Result checkCustomerByMobileNo(String phone,boolean isDemo, boolean isApp){
		try {
			ResultMap<RelatedCustomerParam> result  = relatedAccountManager.getCustomerByMobileNo("86", phone);
			log.info("checkCustomerByMobileNo_resultcode:{}",result.getCode());
			String err = "";
			// Two paths apply. A bound record is judged by its real and demo customer numbers.
			// Otherwise the context's realCustomerList and demoCustomerList are checked, and the
			// real list is checked first.
			if(result.getCode()==ResultCode.OK){
				
				RelatedCustomerParam rs = result.getResult();
				if (rs!=null && rs.getIsBind()){
					// Both numbers being positive means the phone already has both account kinds,
					// so the message only varies with isDemo.
					if (rs.getCustomerNumber()!=null && rs.getCustomerNumber()>0 && rs.getDemoCustomerNumber()!=null && rs.getDemoCustomerNumber()>0){
						
						err = convertError(isApp,isDemo?"您的手机已注册模拟账号，请用手机号码直接登录<a href='https://www.platform.example/cn/platform/cfd/step.html' >交易平台</a>，如有疑问，请联系<a href='javascript:;' onclick='openLive800()'>在线客服</a>。 ":"您的手机已注册真实账号，请用手机号码直接登录<a href='https://www.platform.example/cn/platform/cfd/step.html' >交易平台</a>，如有疑问，请联系<a href='javascript:;' onclick='openLive800()'>在线客服</a>。 ");
						log.info("checkCustomerByMobileNo_error:{}",err);
						return Result.error(err);
					}
					// A real account exists and a demo is requested: the message tells the user to
					// log in and open the demo from the platform.
					if (rs.getCustomerNumber()!=null && rs.getCustomerNumber()>0 && isDemo){
						err = convertError(isApp,"您的手机已注册！请用手机号码登陆<a href='https://www.platform.example/cn/platform/cfd/step.html' >交易平台</a>，直接开通模拟账号。如有疑问，请联系<a href='javascript:;' onclick='openLive800()'>在线客服</a>。");
						log.info("checkCustomerByMobileNo_error:{}",err);
						return Result.error(err);
					}
					// Only a demo exists and a real account is requested: the user is sent to the
					// user center to open it.
					if (rs.getDemoCustomerNumber()!=null && rs.getDemoCustomerNumber()>0 && !isDemo ){
						err = convertError(isApp,"您的手机已注册！请用手机号码登陆<a href='https://admin.portal.example/'>用户中心</a>开通真实账户。如有疑问，请联系<a href='javascript:;' onclick='openLive800()'>在线客服</a>。");
						log.info("checkCustomerByMobileNo_error:{}",err);
						return Result.error(err);
					}
					// Reached when the record is bound but neither number is positive, or only the
					// matching kind exists; the same already-registered text as above is returned.
					err = convertError(isApp,isDemo?"您的手机已注册模拟账号，请用手机号码直接登录<a href='https://www.platform.example/cn/platform/cfd/step.html' >交易平台</a>，如有疑问，请联系<a href='javascript:;' onclick='openLive800()'>在线客服</a>。 ":"您的手机已注册真实账号，请用手机号码直接登录<a href='https://www.platform.example/cn/platform/cfd/step.html' >交易平台</a>，如有疑问，请联系<a href='javascript:;' onclick='openLive800()'>在线客服</a>。 ");
					log.info("checkCustomerByMobileNo_error:{}",err);
					return Result.error(err);
				}else{
					 Map<String, Object> map =  result.getContext();
					 List realList = (List) map.get("realCustomerList");
					 if (realList!=null && realList.size()>0){
						
						 if (isDemo){
							 err = convertError(isApp,"您的手机已注册！请用手机号码登陆<a href='https://www.platform.example/cn/platform/cfd/step.html' >交易平台</a>，直接开通模拟账号。如有疑问，请联系<a href='javascript:;' onclick='openLive800()'>在线客服</a>。");
						 }else{
							 err = convertError(isApp,"您的手机已注册真实账号，请用手机号码直接登录<a href='https://www.platform.example/cn/platform/cfd/step.html' >交易平台</a>，如有疑问，请联系<a href='javascript:;' onclick='openLive800()'>在线客服</a>。 ");
						 }
						 log.info("checkCustomerByMobileNo_error:{}",err);
						 return Result.error(err);
					 }
					 // The demo list is read from the context as a HashSet. Any other collection
					 // type there fails the cast and ends in the catch block.
					 HashSet demoList =(HashSet) map.get("demoCustomerList");
					 if (demoList!=null && demoList.size()>0){
						 if (isDemo){
							 err = convertError(isApp,"您的手机已注册模拟账号，请用手机号码直接登录<a href='https://www.platform.example/cn/platform/cfd/step.html' >交易平台</a>，如有疑问，请联系<a href='javascript:;' onclick='openLive800()'>在线客服</a>。 ");
						 }else{
							 err = convertError(isApp,"您的手机已注册！请用手机号码登陆<a href='https://admin.portal.example/'>用户中心</a>开通真实账户。如有疑问，请联系<a href='javascript:;' onclick='openLive800()'>在线客服</a>。");
						 }
						 log.error("checkCustomerByMobileNo_error:{}",err);
						 return Result.error(err);
					 }
				}
			}
			return Result.info("success");
		} catch (Exception e) {
			log.error("验证手机号失败",e);
			return Result.error(convertError(isApp,"暂无法在CFD平台开户，如有问题请联系<a href='javascript:;' onclick='openLive800()'>在线客服</a>"));
		}
	}
	
	
	/**
	 * Returns the raw lookup result for the "86" prefix, without the interpretation done in
	 * checkCustomerByMobileNo.
	 */
	public Object test(String phone){
		return relatedAccountManager.getCustomerByMobileNo("86", phone);
	}
	
	public boolean checkContainActivateMobile(String phone) {
		return accountManager.checkContainActivateMobile("86",phone);
	}
	
	public boolean checkContainActivateEmail(String email){
		return accountManager.checkContainActivateEmail(email);
	}
	
	/**
	 * Returns null if the remote call throws, so callers must check for null.
	 */
	public ResultMap<String>  createRelatedDemoAccount(final CustomerProposalParam customerProposalParam){
		setDefaultParams(customerProposalParam);
		try {
			final ResultMap<String> result = relatedAccountManager.newDemoCustomer(customerProposalParam.getRelateCustomerUuid(), customerProposalParam, true, true, initPrincipal(customerProposalParam));
			long customerNum = 0;
			// A missing or empty "GTS2" entry leaves the customer number at 0, and that 0 is still
			// passed to the async bookkeeping.
			if(result.get("GTS2") != null && !StringUtils.isEmpty(result.get("GTS2").toString())){
				customerNum = Long.valueOf(result.get("GTS2").toString());
			}
			final long customerNum_t = customerNum;
			taskExecutor.execute(new Runnable() {
				public void run() {
					// The result code is only checked inside the task. A failed creation is still
					// returned to the caller, but nothing is recorded.
					if(result.getCode().equals(ResultCode.OK)){
						customerRelationService.updateCustomerRelationDemoNo(customerProposalParam.getMobilePhone(), customerNum_t);
						trackerService.addTrackerByRelatedAccount(customerProposalParam.getMobilePhone(), customerNum_t ,2);  //关联账户注册模拟账户
					}
					
				}
			});
			return result;
		} catch (Exception e) {
			log.error("创建关联账户失败:",e);
			return null;
		}
		
	}
	
	/**
	 * Every outcome is a string of the form "phone:{p},result:{r}". For example, phone 13800000000
	 * with new customer number 12345 gives "phone:13800000000,result:12345". Errors fill {r} with
	 * a message instead.
	 */
	public Object createAccount(String phone,String idCard,String chineseName,String email){
		String resultTemplate = "phone:{p},result:{r}";
		try{
			// Checked as a real, non-app request, so the links in any error message are kept.
			Result rs = checkCustomerByMobileNo(phone,false,false);
			if (rs.error()){
				return resultTemplate.replace("{p}",phone).replace("{r}", rs.getMsg());
			}
			boolean isExisted = checkContainActivateID(idCard);
			if (isExisted){
				return resultTemplate.replace("{p}",phone).replace("{r}","身份证已经存在");
			}
			ResultMap<String> result = createAccountLite(phone, chineseName, email,idCard);
			if (result==null){
				return resultTemplate.replace("{p}",phone).replace("{r}","连接失败");
			}
			if("OK".equals(result.getCode().getCode()) ){
				Map<String, Object> map =  result.getContext();
				String customerNum="";
				if(map.get("GTS2") != null && !StringUtils.isEmpty(map.get("GTS2").toString())){
					customerNum = map.get("GTS2").toString();
				}
				return resultTemplate.replace("{p}",phone).replace("{r}",customerNum);
			}
			// On a non-OK code, {r} holds the manager's result text.
			return resultTemplate.replace("{p}",phone).replace("{r}",result.getResult());
		}catch(Exception e){
			log.error("开户失败",e);
			return resultTemplate.replace("{p}",phone).replace("{r}","---开户异常---");
		}
	}
	
	/**
	 * The order matters. Remark "STD" must be set before initAccountInfoProposalParamList, which
	 * moves it into the account level and clears it. The final remark is set afterwards.
	 * setDefaultParams runs after the ID number is set, so the title can follow the ID's gender.
	 */
	public ResultMap<String>  createAccountLite(String phone,String chineseName,String email,String idCard){
		CustomerProposalParam param = new CustomerProposalParam();
		param.setRemark("STD");
		param.setMobilePhone(phone);
		param.setChineseName(chineseName);
		param.setEmail(email);
		EncryptedString id = new EncryptedString();
		if(StringUtils.isNotEmpty(idCard)){
			// Upper-casing means an ID ending in "x" is stored with "X".
			id.setValue(idCard.toUpperCase());  
		}
		param.setIdDocumentNumber(id );
		param.setOpenFrom(CustomerOpenFrom.WEBSITE_Other);
		// The initial password is the last six characters of idCard as given, before upper-casing.
		// An ID of fewer than six characters makes substring throw, and the null check above does
		// not protect this line.
		String password = idCard.substring(idCard.length()-6);
		param.setPasswordRaw(password);
		setDefaultParams(param);
		List<AccountInfoProposalParam> accountInfoParams = initAccountInfoProposalParamList(param);
		param.setPaySwitchFlowTagCode("P2");
		param.setRemark("天周转移客户");
		return relatedAccountManager.newCustomer(param.getRelateCustomerUuid(), param, null, null, null, null, accountInfoParams, null, initPrincipal(param));
	}
	
	public ResultMap<String>  createAccount(final CustomerProposalParam customerProposalParam ,  Tracker tracker){
			
			// 获取注册级别
			String remark = customerProposalParam.getRemark();
			tracker.setUserLevel(remark);
			
			setDefaultParams(customerProposalParam);
			ResultMap<String> result=null;
			try {
				registerValidateLogService.preValidate(customerProposalParam);
				List<AccountInfoProposalParam> accountInfoParams = initAccountInfoProposalParamList(customerProposalParam);
				ParameterModifierParam parameterModifier = null;
				// A Base64 uuid is decoded and looked up first. A non-empty agent code then
				// replaces that lookup, even if its own lookup returns null.
				if(StringUtils.isNotEmpty(customerProposalParam.getUuid())){
					String uuid = uuidFromBase64(customerProposalParam.getUuid());
					parameterModifier = backofficeManager.getParameterModifier(uuid);
				}
				
				if (StringUtils.isNotEmpty(customerProposalParam.getAgentCode())){
					parameterModifier = backofficeManager.getParameterModifierByAlias(customerProposalParam.getAgentCode());
				}
				// Only an identifier the back office recognises is kept. The parameter's uuid is
				// rewritten to the modifier's uuid or cleared, so a raw client value never reaches
				// newCustomer.
				if (parameterModifier!=null){  /*有效的代理码uuid*/
					customerProposalParam.setUuid(parameterModifier.getUuid());
					log.info("/v1/cfd/account/create  validate uuid ok p=="+parameterModifier);				
				}else{
					customerProposalParam.setUuid(null);
				}
				log.info("/v1/cfd/account/create  validate uuid end uuid=="+customerProposalParam.getUuid());

				// The field is read into a final local so the async task can use it as the direct
				// recommender.
				final String directRecommender=customerProposalParam.getFirstWithdrawPlatform();

				result = relatedAccountManager.newCustomer(customerProposalParam.getRelateCustomerUuid(), customerProposalParam, null, null, null, null, accountInfoParams, null
						, initPrincipal(customerProposalParam));
				log.info("create user filish:"+result);

				if(result!=null && "OK".equals(result.getCode().getCode() )){
					Map<String, Object> map =  result.getContext();
					long customerNum = 0;
					if(map.get("GTS2") != null && !StringUtils.isEmpty(map.get("GTS2").toString())){
						customerNum = Long.valueOf(map.get("GTS2").toString());
					}

					final long customerNum_t = customerNum;
					// Runs only when the code is OK. It saves the registration relation with the
					// remark, then runs the validation-log callback with the customer number. A
					// missing "GTS2" entry gives 0.
					taskExecutor.execute(new Runnable() {
					    public void run() {
					    	customerRelationService.saveRegRelation(customerProposalParam.getMobilePhone(), directRecommender, customerNum_t, false,remark);
					
					    	registerValidateLogService.validateCallBack(customerProposalParam,customerNum_t);
					    }
					});
				}
			} catch (Exception e) {
				// Any failure in pre-validation, uuid decoding or creation is logged here, and
				// result keeps its last value, possibly null.
				log.error("uuiddecode失败:",e);
			}
			// Runs whether or not creation succeeded, so the tracker is also saved with a null or
			// failed result.
			trackerService.saveNewTrackerAsync(tracker, customerProposalParam, "real", result);
			return result;
	}

	/**
	 * Decodes the Base64 text and reads two big-endian longs as the most and least significant
	 * bits of a UUID. The input must decode to at least 16 bytes, or getLong throws
	 * BufferUnderflowException. For example, a 22-character unpadded string gives exactly 16
	 * bytes.
	 */
	private String uuidFromBase64(String encodedUuid) {
		byte[] bytes = Base64.decodeBase64(encodedUuid);
		ByteBuffer bb = ByteBuffer.wrap(bytes);
		UUID uuid = new UUID(bb.getLong(), bb.getLong());
		return uuid.toString();
	}
	
	
	/**
	 * 默认赋值
	 */
	private void setDefaultParams(CustomerProposalParam params){
		// These values overwrite whatever the caller set on the same fields.
		params.setIsAutoApprove(true); 
		params.setTitle("0081");
		params.setIdDocument("0111");//证件类型
		params.setIdDocumentCountry("ISO_3166_156"); //证件注册地
		params.setDateOfBirth(new Date());
		params.setNationality("ISO_3166_156"); //国籍
		params.setMobilePhonePrefix("86");
		params.setCountry("ISO_3166_156");
		params.setIbornInUs(false);
		params.setIamNotAmerican(true);
		params.setIamUsCitizen(true);
		// When an ID number is present, the title is set from its gender. Only "M" keeps the first
		// code, and any other answer, including null, gives the second.
		if (params.getIdDocumentNumber()!=null && StringUtils.isNotEmpty(params.getIdDocumentNumber().getValue())){
			String number = params.getIdDocumentNumber().getValue();
			String gender = CheckIdCardUtils.getGenderByIdCard(number);
			if ("M".equals(gender)){
				params.setTitle("0081");
			}else{			
				params.setTitle("0082");
			}
		}
	}
	
	/**
	 * 初始化子账号信息
	 */
	private List<AccountInfoProposalParam> initAccountInfoProposalParamList(CustomerProposalParam customerProposalParam) {
		// Builds a single INDIVIDUAL USD sub-account on GTS2.
		AccountInfoProposalParam accountInfoProposalParam = new AccountInfoProposalParam();
		accountInfoProposalParam.setAccountType("INDIVIDUAL");
		accountInfoProposalParam.setCurrency("USD");
		accountInfoProposalParam.setPlatform("GTS2");
		//将备注中的注册级别传递进去
		accountInfoProposalParam.setAccountLevel(customerProposalParam.getRemark());
		// Clearing the remark is a side effect that callers depend on. A second call on the same
		// parameter would produce a null account level.
		customerProposalParam.setRemark(null);
		List<AccountInfoProposalParam> result = new ArrayList<AccountInfoProposalParam>();
		result.add(accountInfoProposalParam);
		return result;
		
	}
	
	private List<CustomerInfoFinanceProposalParam> initCustomerInfoFinanceProposalParamList() {
		// Builds one finance-profile entry with fixed answers.
		CustomerInfoFinanceProposalParam customerInfoFinanceProposalParam = new CustomerInfoFinanceProposalParam();
		customerInfoFinanceProposalParam.setInvestPurposeIncrease(true);
		customerInfoFinanceProposalParam.setIsInvestSixMonth(true);
		customerInfoFinanceProposalParam.setIsGoldenwayStaff(false);
		customerInfoFinanceProposalParam.setBusinessWorkStatus("0243");
		customerInfoFinanceProposalParam.setAgreedTerms(true);
		List<CustomerInfoFinanceProposalParam> result = new ArrayList<CustomerInfoFinanceProposalParam>();
		result.add(customerInfoFinanceProposalParam);
		return result;
		
	}
	
	
	private Principal initPrincipal(CustomerProposalParam customerProposalParam) {
		// Every remote call is made as the "System" principal, tagged with the IP where the
		// creation request came from.
		return new Principal("System", customerProposalParam.getCreateIp());
	}
	
}
