/*
 * Turns one executed trade into referral-rebate rows for the trader, the direct referrer and the
 * indirect referrer, and keeps records of volume that has not yet earned a rebate. insertRebate
 * prices each level with getRebateByActType. getRebate trims that amount against per-pair and
 * per-beneficiary caps held as Redis sorted-set scores, and save and setValue then fill and insert
 * one row per level. saveNotEnuf and deleteByIdNotEnuf keep a relation type 3 row that gathers
 * unqualified volume and deal ids. oneDayRebeate later rolls one day's rebate totals into deposit
 * detail records and skips days already approved.
 */
package com.cf88.service.mis.impl;

import com.cf88.mapper.mis.TradeRecommendMapper;
import com.cf88.model.mysql.mis.po.ClientRecommend;
import com.cf88.model.mysql.mis.po.Customer;
import com.cf88.model.mysql.mis.po.CustomerDepositDetails;
import com.cf88.model.mysql.mis.po.CustomerRelation;
import com.cf88.model.mysql.mis.po.Product;
import com.cf88.model.mysql.mis.po.TradeLogs;
import com.cf88.model.mysql.mis.po.TradeRecommendRebate;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;
import com.cf88.util.consts.CacheKey;
import com.cf88.util.date.DateUtil;
import com.cf88.util.date.NumberUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.stereotype.Service;

/**
 * Row persistence (insert, getOnlyOne, updateByPram, deleteByParm) comes from MysqlDao typed on
 * TradeRecommendRebate. The injected services supply relations, names and phones, Redis caps and
 * daily deposit records.
 */
@Service
public class TradeRecommendRebateService  extends MysqlDao<TradeRecommendRebate>{
	@Autowired
	CustomerRelationService customerRelationService;
	@Autowired
	CustomerSerivce customerSerivce ;
	/**
	 * Its sorted sets hold the running rebate totals that getRebate checks caps against.
	 */
	@Autowired
	RedisCacheService redisCacheService;
	@Autowired
	TradeRecommendMapper tradeRecommendMapper;
	/**
	 * Reference to this service's own Spring bean; oneDayRebeate calls getdayReBate through it
	 * rather than directly.
	 */
	@Autowired
	TradeRecommendRebateService tradeRecommendRebateService;
	@Autowired
	CustomerDepositDetailsService customerDepositDetailsService;
	@Autowired
	TradeLogsService tradeLogsService;
	@Autowired
	ProductService productService;

	/**
	 * Adds key to the front of a comma-separated list unless it is already a whole item. Example:
	 * source "7,9" and key "8" give "8,7,9", while key "7" leaves "7,9". A blank source returns
	 * key, or "" when key is blank too.
	 */
	private String prependIfAbsent(String source,String key){
		if(StringUtils.isBlank(source)){
			if(StringUtils.isBlank(key)){
				return "";
			}else
				return key;
		}else{
			// 按逗号分隔的完整项判断是否已包含
			if((","+source+",").indexOf(","+key+",")<0){
				if(source.startsWith(","))
					return key+source;
				else return key+","+source;
			}else{
				return source;
			}
		}
	}
	/**
	 * 根据map 获取  symbol dealids 统计多条  symbol只有一条
	 * @param tradeLogMap
	 * @param tradeLogs
	 * @return
	 */
	public Map<String, String> getTradeId_Symbol(Map<String, String> tradeLogMap,TradeLogs  tradeLogs) {
		// A null map starts fresh with just this trade's id; otherwise the id is merged into the
		// existing dealId list. The symbol is overwritten on each call, so several merged trades
		// keep only the last one's symbol.
		if(tradeLogMap==null){
			tradeLogMap = new HashMap<String, String>();
			tradeLogMap.put("dealId", tradeLogs.getId()+"");
		}else{
			tradeLogMap.put("dealId", prependIfAbsent(tradeLogMap.get("dealId"), tradeLogs.getId()+""));
		}
		tradeLogMap.put("symbol", getShortSymbol(tradeLogs.getSymbol()));
		return tradeLogMap;
	}

	
	/**
	 * Returns the number of rows inserted, from 0 to 3. One TradeRecommendRebate object is reused
	 * for every level. save overwrites its amount, relation type and current customer before each
	 * insert, so fields set here carry into every row. The trader's own rebate is tried first,
	 * then direct when restatus starts with "11", then indirect when it starts with "111".
	 */
	public int insertRebate(CustomerRelation customerRelation,Customer customer,Product product,ClientRecommend clientRecommend,
			TradeLogs tradeLogs,Map<String, String> tradeLogMap){
		tradeLogMap = getTradeId_Symbol(tradeLogMap, tradeLogs);
		TradeRecommendRebate tradeRecommendRebate = new TradeRecommendRebate();
		tradeRecommendRebate.setCtime(DateUtil.parseDate(tradeLogs.getExectime(), "yyyy-MM-dd HH:mm:ss"));
		tradeRecommendRebate.setCurrent(tradeLogs.getAccountid());
		tradeRecommendRebate.setActType(clientRecommend.getActiveType());
		tradeRecommendRebate.setExcuteNum(tradeLogs.getAccountid());
		tradeRecommendRebate.setTradeId(tradeLogs.getId());
		tradeRecommendRebate.setActId(clientRecommend.getId());
		tradeRecommendRebate.setSymbolType(tradeLogs.getSymbolType());
		tradeRecommendRebate.setComplianceStatus(tradeLogs.getComplianceStatus());
		tradeRecommendRebate.setExecVolume(tradeLogs.getExecvolume());
		int total =0;
		// The trader's own amount uses the product's clintAmount; direct and indirect below use
		// directAmount and indirectAmount.
		double currentRebate =getRebateByActType(product.getClintAmount(),clientRecommend,tradeLogs,product);
		if(currentRebate>0){
			//客户自身
			tradeRecommendRebate.setCurrentRebete(getRebate(currentRebate,tradeLogs.getAccountid(),clientRecommend,tradeLogs.getAccountid()));
			// Kept only for the log line, which shows the amount after caps beside the uncapped
			// one.
			double tempRebate = tradeRecommendRebate.getCurrentRebete();
			if(tradeRecommendRebate.getCurrentRebete()>0){
				total+=save(tradeRecommendRebate.getCurrentRebete(), 0, customerRelation.getCustomerNum(),
						tradeRecommendRebate, product, clientRecommend, tradeLogs, customer, customerRelation,tradeLogMap);
			}
			log.info(" act[{}] has  prize to current[{}] currentRebate[${}] tempRebate[${}]  total[{}]",clientRecommend.getId(),
					customerRelation.getCustomerNum(),currentRebate,tempRebate,total);
		}

		// The restatus prefix gates the levels: "111" passes both this test and the indirect one,
		// "110" passes only this one, and "100" passes neither.
		if(customerRelation.getRestatus().indexOf("11")==0){
			double directRebate=getRebateByActType(product.getDirectAmount(),clientRecommend,tradeLogs,product);
			double tempRebate =0;
			if(directRebate>0){
				tradeRecommendRebate.setDirectRebate(getRebate(directRebate,tradeLogs.getAccountid(),clientRecommend,customerRelation.getDirect()));
				tempRebate = tradeRecommendRebate.getDirectRebate();
				if(tradeRecommendRebate.getDirectRebate()>0){
					total+=save(tradeRecommendRebate.getDirectRebate(), 1,  customerRelation.getDirect(),
							tradeRecommendRebate, product, clientRecommend, tradeLogs, customer, customerRelation,tradeLogMap);
				}
			}
			log.info(" act[{}] has  prize to direct[{}] directRebate[${}]  tempRebate[${}] total[{}]",clientRecommend.getId(),
					customerRelation.getDirect(),directRebate,tempRebate,total);
		}
		if(customerRelation.getRestatus().indexOf("111")==0){
			double indirectRebate=
					getRebateByActType(product.getIndirectAmount(),clientRecommend,tradeLogs,product);
			double tempRebate = 0;
			if(indirectRebate>0){
				tradeRecommendRebate.setIndirectRebate(getRebate(indirectRebate,tradeLogs.getAccountid(),
						clientRecommend,customerRelation.getIndirect()));
				tempRebate = tradeRecommendRebate.getIndirectRebate();
				if(tradeRecommendRebate.getIndirectRebate()>0){
					total+=save(tradeRecommendRebate.getIndirectRebate(), 2, customerRelation.getIndirect(),
							tradeRecommendRebate, product, clientRecommend, tradeLogs, customer, customerRelation,tradeLogMap);
				}
			}
			log.info(" act[{}] has  prize to indirect[{}] indirectRebate[${}] tempRebate[${}]  total[{}]",clientRecommend.getId(),
					customerRelation.getIndirect(),indirectRebate,tempRebate,total);
		}
		return total;
	}
	/**
	 * Stores the amount in currentRebete whatever the level, with type 0 for self, 1 for direct
	 * and 2 for indirect. It also sets current to the beneficiary, so each inserted row names who
	 * receives that amount. Returns the insert result, or 0 without inserting when rebate is not
	 * positive.
	 */
	public int save(double rebate,int type,long customerNumber,TradeRecommendRebate tradeRecommendRebate,
			Product product,ClientRecommend clientRecommend,TradeLogs tradeLogs,Customer customer,CustomerRelation customerRelation,Map<String, String> tradeLogMap){
		if(rebate>0){
			// The rebate goes through NumberUtil.fixDouble with 2 before being stored.
			tradeRecommendRebate.setCurrentRebete(NumberUtil.fixDouble(rebate,2));
			tradeRecommendRebate.setRelationType(type);
			tradeRecommendRebate.setCurrent(customerNumber);
			setValue(tradeRecommendRebate, product, clientRecommend, tradeLogs, customer, customerRelation,tradeLogMap);
			return insert(tradeRecommendRebate);
		}
		return 0;
	}
	/**
	 * Copies the trader's details and the referrers' phones onto the row;
	 * customer.getCreate_date() must not be null.
	 */
	private void setValue(TradeRecommendRebate tradeRecommendRebate,Product product,ClientRecommend clientRecommend,
			TradeLogs tradeLogs,Customer customer,CustomerRelation customerRelation,Map<String, String> tradeLogMap){
		tradeRecommendRebate.setUserLevel(customer.getAccount_level_code());
		tradeRecommendRebate.setIs_demo(customer.getIs_demo());
		tradeRecommendRebate.setMobilePhone(customer.getMobile_phone());
		tradeRecommendRebate.setChineseName(customer.getChinese_name());
		// Referrer phones are looked up only while directPhone is still blank, so later saves on a
		// reused row skip these lookups.
		if(StringUtils.isBlank(tradeRecommendRebate.getDirectPhone())){
			if(customerRelation.getDirect()!=null&&customerRelation.getDirect()>0){
				Map<?, ?> map =customerSerivce.getNameAndPhone(customerRelation.getDirect());
				if(map!=null)
				tradeRecommendRebate.setDirectPhone((String) map.get("mobile_phone"));
			}

			if(customerRelation.getIndirect()>0){
				Map<?, ?> map =customerSerivce.getNameAndPhone(customerRelation.getIndirect());
				if(map!=null)
				tradeRecommendRebate.setIndirectPhone((String) map.get("mobile_phone"));
			}
		}
		tradeRecommendRebate.setActiveId(clientRecommend.getActiveId());
		tradeRecommendRebate.setAmount_trade(customer.getAmount());
		tradeRecommendRebate.setLowAmount(clientRecommend.getLowAmount());
		tradeRecommendRebate.setQuantity(product.getQuantity());
		tradeRecommendRebate.setUser_create_date(customer.getCreate_date().getTime());
		tradeRecommendRebate.setActiveTime(customer.getActivetime());
		// current不等于自身的时
		if(tradeRecommendRebate.getRelationType()!=0&&tradeRecommendRebate.getRelationType()!=3){
			Map<?, ?> map =customerSerivce.getNameAndPhone(tradeRecommendRebate.getCurrent());
			if(map!=null){
				tradeRecommendRebate.setCurrent_mobilePhone((String) map.get("mobile_phone"));
				tradeRecommendRebate.setCurrent_chineseName((String) map.get("chinese_name"));
			}		
		}else{
			tradeRecommendRebate.setCurrent_mobilePhone(customer.getMobile_phone());
			tradeRecommendRebate.setCurrent_chineseName(customer.getChinese_name());
		}
		tradeRecommendRebate.setOrderid(tradeLogs.getOrderid());
		// saveNotEnuf passes null, so the symbol and deal id then come from this trade alone.
		if(tradeLogMap==null){
			tradeLogMap= getTradeId_Symbol(tradeLogMap, tradeLogs);
		}
		tradeRecommendRebate.setSymbol(tradeLogMap.get("symbol"));
		tradeRecommendRebate.setDealId(tradeLogMap.get("dealId"));
	}
	/**
	 * Keeps the last "/"-separated segment and strips "_CF" from it. Example: "FX/EURUSD_CF" gives
	 * "EURUSD". A string made only of slashes splits to an empty array and is returned unchanged.
	 */
	public String getShortSymbol(String symbol){
		log.info("trade symbol is [{}]",symbol);
		if(StringUtils.isBlank(symbol))
			return "";
		String[] symbols = symbol.split("\\/");
		if(symbols.length==0)
			return symbol;
		else
			return symbols[symbols.length-1].replaceAll("_CF", "");
	}
	/**
	 * 根据活动类型获取实际金额
	 * @param amount
	 * @param clientRecommend
	 * @param tradeLogs
	 * @param product
	 * @return
	 */
	public double getRebateByActType(double amount,ClientRecommend clientRecommend,TradeLogs tradeLogs,Product product){
		// Active type 1 pays the configured amount as a flat sum. Any other type pays it per unit
		// of executed volume, so 5 with volume 2.5 gives 12.5.
		if(clientRecommend.getActiveType()==1){
			return amount;
		}else{
			return amount*tradeLogs.getExecvolume();
		}
	}
	/**
	 * Returns how much of currentRebate may still be paid to beneficiary and records it in the
	 * activity's Redis sorted set. Each beneficiary and trader pair has a score capped by
	 * highAmount. For active type 0, the beneficiary's score across all traders is also capped by
	 * sumHighAmount. Example: highAmount 100, pair score 80 and rebate 30 give 20, which raises
	 * the pair to 100. With a beneficiary total of 490 and sumHighAmount 500, the result then
	 * becomes 10. Any non-positive outcome returns 0.
	 */
	public double getRebate(double currentRebate,long accountId,ClientRecommend clientRecommend,long beneficiary) {
		if(currentRebate>0){
			Double pairAmount = null;
			Double beneficiaryTotal = null;
			ZSetOperations<String, Object> zSetOperations = redisCacheService.getRedisTemplate().opsForZSet();
			String totalsKey = CacheKey.getActAllKeyTotal(clientRecommend.getId());
			String pairMember =beneficiary+"-0-"+accountId;

			// 活动类型为1或返利给自身时使用自身的累计键
			if(clientRecommend.getActiveType()==1||accountId==beneficiary){
				pairMember = beneficiary+"-0";
			}
			pairAmount = zSetOperations.score(totalsKey,pairMember);
			//之前是否还有差额 (a highAmount of 0 or less means no cap, as in getneedAdd)
			if(pairAmount ==null||clientRecommend.getHighAmount()<=0||pairAmount < clientRecommend.getHighAmount()){
				log.info("key[{}] from someone rebate directAmount:{},currentRebate:{},highAmount:{}",pairMember,pairAmount,currentRebate,clientRecommend.getHighAmount());
				currentRebate =  getneedAdd(pairAmount,currentRebate, clientRecommend.getHighAmount());
				if(currentRebate>0){
					// The score is raised here, before any row is inserted, so the cap counts an
					// amount as soon as it is granted.
					zSetOperations.incrementScore(totalsKey, pairMember, currentRebate);
					if(clientRecommend.getActiveType()==0){
						// The suffix "-1" marks the beneficiary's total across traders, separate
						// from the "-0" pair members.
						String	allMember =  beneficiary+"-1";
						beneficiaryTotal = zSetOperations.score(totalsKey,allMember);

						if(beneficiaryTotal ==null||clientRecommend.getSumHighAmount()<=0||beneficiaryTotal <clientRecommend.getSumHighAmount()){
							currentRebate =  getneedAdd(beneficiaryTotal,currentRebate,clientRecommend.getSumHighAmount());
							if(currentRebate>0){
								zSetOperations.incrementScore(totalsKey, allMember, currentRebate);
								return currentRebate;
							}else{
								return 0;
							}
						}else{
							return 0;
						}
					}else{
						return currentRebate;
					}
				}else{
					return 0;
				}
			}else{
				return 0;
			}
		}else{
			return 0;
		}
	}
	/**
	 * Returns how much of willAdd still fits under sumHigh, and a non-positive sumHigh means no
	 * cap. Example: stored 80, willAdd 30 and sumHigh 100 give 20, while stored null and willAdd
	 * 30 give 30. Callers check stored < cap (or no cap) first, so the result is not negative there.
	 */
	public double getneedAdd(Double storedAmount,double willAdd,double sumHigh) {
		if(sumHigh<=0)
			return willAdd;
		storedAmount= storedAmount==null?0:storedAmount;
		if(storedAmount+willAdd>sumHigh){
			return sumHigh-storedAmount;
		}else{
			return willAdd;
		}
	}
	
	/*
	 * 根据手机号 获取活动返利
	 * 
	 */
	public  List<TradeRecommendRebate> getTradeRecommendRebateByPhone(Map<?,?> params){
		return tradeRecommendMapper.getTradeRecommendRebate(params);
	}
	/**
	 * 查询数量
	 * @param map
	 * @return
	 */
	public int getTradeRecommendRebateCountByPhone(Map<?, ?> map) {
		return tradeRecommendMapper.getTradeRecommendRebateCount(map);
	}
	/**
	 * 返利记录统计
	 * @param days
	 * @return
	 */
	public List<Map<?,?>> getdayReBate(int days){
		// Both bounds are epoch milliseconds of the getBoreDay results for days-1 and days, passed
		// as start and end to the mapper.
		long start = DateUtil.getBoreDay(days-1).getTime().getTime();
		long end = DateUtil.getBoreDay(days).getTime().getTime();		
		log.info("返利记录 start：[{}];end:[{}]",start,end);
		return getRebateOneDay(start, end);
	}
	/**
	 * 返利记录统计
	 * @param start
	 * @param end
	 * @return
	 */
	public List<Map<?,?>> getRebateOneDay(long start,long end){
		return tradeRecommendMapper.dayActAmount(start, end);
	}
	/**
	 * 按天同步返利记录
	 * @return
	 */

	public List<Map<?,?>> oneDayRebeate(int day){
		// Returns null when the day is already approved or has no rebates; otherwise returns the
		// aggregated rows that were written.
		List<Map<?,?>> list = null;
		// Formatted as yyyy-MM-dd, the form isApproval takes.
		String dayStr = DateUtil.date2String(DateUtil.getBoreDay(day).getTime(), "yyyy-MM-dd");
		if(customerDepositDetailsService.isApproval(dayStr)){
			log.info("已经同步过{}天前的数据",day);
			return null;
		}
		list = tradeRecommendRebateService.getdayReBate(day);
		if(list!=null&&list.size()>0){
			// The day's existing records are removed first, so a rerun before approval replaces
			// them rather than adding copies.
			customerDepositDetailsService.deleteDayReBebate(day);
			CustomerDepositDetails customerDepositDetails  = null;
			Date createtime = DateUtil.getBoreDay(day).getTime();
			for(Map<?, ?> map :list){
				customerDepositDetails = new CustomerDepositDetails();
				// Each row must carry current, actType and amount. toString on a missing one
				// throws, which stops the loop part way, after the delete.
				customerDepositDetails.setLoginName(map.get("current").toString());
				customerDepositDetails.setDataType(Integer.parseInt(map.get("actType").toString()));
				customerDepositDetails.setAmount(Double.valueOf(map.get("amount").toString()));
				customerDepositDetails.setMobile((String) map.get("mobile_phone"));
				customerDepositDetails.setName((String) map.get("chinese_name"));
				customerDepositDetails.setFinalAmount(customerDepositDetails.getAmount());
				// Every record is dated to the processed day, not to the time of this run.
				customerDepositDetails.setCreatedDate(createtime);
				customerDepositDetailsService.insert(customerDepositDetails);
			}

			log.info("30分钟返利统计任务量：[{}]",list.size());
			return list;
		}else{
			log.info("getBeforeday {} 没有数据",day);
			return null;
		}
	}
	/**
	 * 记录未达标的交易量
	 * @param customer
	 * @param product
	 * @param clientRecommend
	 * @param tradeLogs
	 */
	void saveNotEnuf(Customer customer,Product product,ClientRecommend clientRecommend,
			TradeLogs tradeLogs){
		// Filters by trader and activity. For active type 1 the volume is pooled across symbols;
		// otherwise one row is kept per symbol type.
		Map<?,?> map =null;
		JSONObject json = new JSONObject();

		json.put("excuteNum", tradeLogs.getAccountid());
		json.put("actId", clientRecommend.getId());
		// For type 1, an existing row with relation type below 3 means the trader already earned a
		// rebate in this activity, so nothing more is recorded.
		if(clientRecommend.getActiveType()==1){
			json.put("complexCondition", " relationType <3 ");
			map =  getOnlyOne(json, new String[]{"current","execVolume"});
			if(map!=null){
				log.info(" acount[{}] actid[{}] gift already dabiao",tradeLogs.getAccountid(),clientRecommend.getId());
				return ;
			}
			// Removing this condition before adding relationType 3 stops both filters from
			// applying to the next lookup.
			json.remove("complexCondition");
		}else{
			json.put("symbolType", tradeLogs.getSymbolType());
		}
		json.put("relationType", 3);
		// An existing relation type 3 record adds this trade's volume and appends its id to dealId in SQL.
		// Otherwise a relation type 3 row with zero rebate is inserted.
		map =  getOnlyOne(json, new String[]{"current","execVolume"});
		if(map!=null){
			double execvolume  = Double.valueOf(map.get("execVolume").toString());
			JSONObject update = new JSONObject();
			update.put("execVolume",tradeLogs.getExecvolume()+execvolume);
			// complexCondition adds a raw SQL assignment that appends this trade's id to the
			// stored dealId list.
			update.put("complexCondition", "dealId=CONCAT(dealId,','," +tradeLogs.getId()+")");
			int total= updateByPram(update, json);
			log.info("update not enuf actId[{}] userid [{}] origin[{}] execvolume[{}] ,total[{}]",
					clientRecommend.getId(),tradeLogs.getAccountid(),execvolume,tradeLogs.getExecvolume(),total);
		}else{
			log.info("add not enuf actId[{}] userid [{}] ExecVolume[{}]",clientRecommend.getId(),
					tradeLogs.getAccountid(),tradeLogs.getExecvolume());
			TradeRecommendRebate tradeRecommendRebate = new  TradeRecommendRebate();
			tradeRecommendRebate.setTradeId(tradeLogs.getId());
			tradeRecommendRebate.setCurrentRebete(0);
			tradeRecommendRebate.setCtime(DateUtil.parseDate(tradeLogs.getExectime(), "yyyy-MM-dd HH:mm:ss"));
			tradeRecommendRebate.setCurrent(tradeLogs.getAccountid());
			tradeRecommendRebate.setActId(clientRecommend.getId());
			tradeRecommendRebate.setRelationType(3);
			tradeRecommendRebate.setExcuteNum(tradeLogs.getAccountid());
			tradeRecommendRebate.setActType( clientRecommend.getActiveType());
			tradeRecommendRebate.setExecVolume(tradeLogs.getExecvolume());
			tradeRecommendRebate.setSymbolType(tradeLogs.getSymbolType());
			// Compliance status starts at 0 here, instead of being copied from the trade as
			// insertRebate does.
			tradeRecommendRebate.setComplianceStatus(0);
			tradeRecommendRebate.setDealId(tradeLogs.getId()+"");
			// get current relation
			CustomerRelation  customerRelation = customerRelationService.getRelationByCustomerNum(tradeLogs.getAccountid());
			if(customerRelation==null){
				log.info("not enuf {} no relation!",tradeLogs.getAccountid());
				return ;
			}
			// Restatus must be exactly three characters, the form insertRebate reads by prefix;
			// otherwise no row is written.
			if(StringUtils.isBlank(customerRelation.getRestatus())||customerRelation.getRestatus().length()!=3){
				log.info("not enuf {} relation is error {}",tradeLogs.getAccountid(),customerRelation.getRestatus());
				return ;
			}
			log.info("not enuf current【{}】 "
					+ " direct【{}】 indirect【{}】 Restatus【{}】", customerRelation.getCustomerNum(),customerRelation.getDirect(),
											customerRelation.getIndirect(),customerRelation.getRestatus());
			setValue(tradeRecommendRebate, product, clientRecommend, tradeLogs, customer, customerRelation,null);
			insert(tradeRecommendRebate);
		}
	}
	/**
	 * Deletes the trader's relation type 3 row for this activity, matched per symbol type when
	 * active type is 0. Returns that row's dealId and symbol, read before the delete, or null when
	 * no such row exists.
	 */
	public Map<?, ?> deleteByIdNotEnuf(TradeLogs tradeLogs,ClientRecommend clientRecommend) {
		String result = "";
		JSONObject json = new JSONObject();
		json.put("excuteNum", tradeLogs.getAccountid());
		json.put("relationType", 3);
		json.put("actId", clientRecommend.getId());
		if(clientRecommend.getActiveType()==0){
			json.put("symbolType", tradeLogs.getSymbolType());
		}
		Map<?,?> map =  getOnlyOne(json, new String[]{"dealId","symbol"});
		if(map!=null){
			int total = deleteByParm(json);
			log.info("delete not enuf userid [{}] acttype[{}] symbolType[{}] total[{}] result[{}]",
					tradeLogs.getAccountid(),clientRecommend.getActiveType(),tradeLogs.getSymbolType(),total,result);
		}else{
			log.info("none data in DB userid [{}] acttype[{}] symbolType[{}] ",
					tradeLogs.getAccountid(),clientRecommend.getActiveType(),tradeLogs.getSymbolType());
		}
		return map;
	}

}
