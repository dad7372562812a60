/*
 * Stores synced trade log rows through the MysqlDao base. For trades whose reason is in pingcang,
 * it checks each cached ClientRecommend activity against per-account Redis data and passes
 * qualifying volume to TradeRecommendRebateService. doneWithtradeLogs is the batch path and
 * tradeByHand the manual one; both end in trades, which reads and raises Redis sorted-set scores
 * per activity. synData wraps a run between two SysConfigService.updateVersion calls so
 * overlapping runs back off. The rest are read queries: a filtered page, one day's rows, a generic
 * ten-row table query and an Excel export that maps stored codes to labels.
 */
package com.cf88.service.mis.impl;

import com.cf88.model.annotation.LoggingType;
import com.cf88.model.enums.LogOpsEnum;
import com.cf88.model.enums.UserLevel;
import com.cf88.model.mysql.mis.po.ClientRecommend;
import com.cf88.model.mysql.mis.po.Customer;
import com.cf88.model.mysql.mis.po.CustomerRelation;
import com.cf88.model.mysql.mis.po.Product;
import com.cf88.model.mysql.mis.po.TradeLogs;
import com.cf88.model.mysql.mis.vo.Page;
import com.cf88.service.base.MysqlDao;
import com.cf88.service.base.RedisCacheService;
import com.cf88.service.base.SynDataService;
import com.cf88.service.base.SysConfigService;
import com.cf88.service.datasource.ReadOnlyConnection;
import com.cf88.service.exception.CFException;
import com.cf88.service.mis.ini.InitService;
import com.cf88.service.mis.postgre.GTS2DataService;
import com.cf88.service.mis.postgre.GtsDataChange;
import com.cf88.util.ExcelUtils;
import com.cf88.util.SecretUtil;
import com.cf88.util.SqlBuilder;
import com.cf88.util.consts.CacheKey;
import com.cf88.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.BoundSetOperations;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean whose database access all goes through methods inherited from MysqlDao (insert,
 * getOnlyOne, getById, getByPage, getByParm, mapToEntity, excuteSelectSql).
 */
@Service
public class CopyOfTradeLogsService extends MysqlDao<TradeLogs> implements SynDataService{

	/**
	 * Used only in trades, where condition(activity, expireTimes) decides whether an activity is
	 * considered at all.
	 */
	@Autowired
	GTS2DataService gTS2DataService;
	
	@Autowired
	SysConfigService sysConfigService;
	
	@Autowired
	RedisCacheService redisCacheService;
	
	@Autowired
	ClientRecommendService clientRecommendService;
	
	@Autowired
	TradeRecommendRebateService tradeRecommendRebateService;
	
	@Autowired
	CustomerRelationService customerRelationService;
	
	@Autowired
	InitService initService;
	
	@Autowired
	CustomerSerivce customerSerivce;
		
	@Override
	@Transactional
	public int synData() {
		if(log.isDebugEnabled()){
			log.debug("交易数据同步开始时间...." + System.currentTimeMillis());
		}
		
		// A non-positive count from updateVersion(0, 1, 1) is taken to mean another run is in
		// progress, so the method returns 0 without calling donewith.
		if(this.sysConfigService.updateVersion(0, 1, 1)<=0){
			log.info("目前已经有线程在跑任务，直接跳出");
			return 0;
		}
		
		int total = donewith();
		
		// The mirrored updateVersion(1, 0, 1) must also change a row; otherwise CFException is
		// thrown out of this @Transactional method so the run is rolled back.
		if(this.sysConfigService.updateVersion(1, 0, 1)<=0){
			log.info("在更新版本时出现问题，事务回滚");
			throw new CFException("在更新版本时出现问题，回滚事务");
		}
		
		if(log.isDebugEnabled()){
			log.debug("交易数据同步结束时间...." + System.currentTimeMillis());
		}
		
		return total;
	}
	


	/**
	 * Scheduled entry point; fixes beforeMin at 30.
	 */
	public int donewith() {
		return this.donewith(30);
	}
	

	/**
	 * Primary-key existence check used by doneWithtradeLogs so a batch that repeats an id does not
	 * insert it twice.
	 */
	public boolean hasIt(long tradeId) {
		
		JSONObject json = new JSONObject();
		json.put("id", tradeId);
		Map<?, ?> map = this.getOnlyOne(json, new String[]{"id"});
		if (map == null) {
			return false;
		}

		return true;
	}
	
	public int donewith(int beforeMin) {
		return 0;
	}


	/**
	 * 是否为平仓类型
	 */
	private boolean isPingCang(long reason){
		// Linear scan; the long reason is compared against the int entries widened to long.
		for (int item : pingcang) {
			if (item == reason) {
				return true;
			}
		}

		return false;
	}
	   
	/**
	 * pingcang and kaicang share no values, so the guard isKaiCang(r) || !isPingCang(r) lets
	 * through exactly the eight codes listed here.
	 */
	private static final int[] pingcang = {8,16,32,64,128,160,161,162};

	/**
	 * 开仓类型
	 */
	private static final int[] kaicang = {1,2,4,81};
	
	/**
	 * Matched case-insensitively as substrings, so any symbol containing "btcusd" in any case
	 * counts as a coin.
	 */
	private static final String[] coins = {"BCHUSD","BTCUSD","LTCUSD","ETHUSD"};
	
	public boolean isCoin(String  symbol) {
		
		// A null symbol throws NullPointerException here.
		symbol= symbol.toLowerCase();
		for (String elem : coins) {
			if(symbol.indexOf(elem.toLowerCase())>=0){
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isKaiCang(long reason){
		for (int item : kaicang) {
			if (item == reason) {
				return true;
			}
		}

		return false;
	}

	@Transactional
	public int doneWithtradeLogs(List<Map<?, ?>> tradeList) {
		int total = 0;

		RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
		
		HashOperations<String, Object, Object> hashOperations = redisTemplate.opsForHash();
		ZSetOperations<String, Object> zSetOperations = redisTemplate.opsForZSet();
		// Activities are loaded once and shared by every trade in the batch.
		List<ClientRecommend> list = this.clientRecommendService.cacheAct();			
		
		for (Map<?, ?> map : tradeList) {
			// Each map must carry "id"; a missing key throws NullPointerException and stops the
			// batch.
			long tradeId = Long.parseLong(map.get("id").toString());
			log.info("trade.log.id【{}】", tradeId);

			if(this.hasIt(tradeId)) {
				log.info("trade.log.id【{}】areadly in DB",tradeId);
				// Duplicates still advance the cursor so the next sync starts past them.
				this.initService.sCacheSynMaxId(1,  tradeId);
				continue;
			}
			
			
			TradeLogs tradeLogs = new TradeLogs();
			this.mapToEntity(map, tradeLogs);
			
			
			
			// Kaicang reasons get ordertype 1 (the "开仓" label in getOrdertype); other rows keep
			// whatever mapToEntity copied.
			if(this.isKaiCang(tradeLogs.getReason())){
					tradeLogs.setOrdertype(1);
			}
			
			total += this.insert(tradeLogs);
			
			// Kaicang and other non-pingcang trades are stored but never reach trades.
			if (isKaiCang(tradeLogs.getReason()) || !isPingCang(tradeLogs.getReason())) {
				log.info("reason[{}] is unvalible", tradeLogs.getReason());
				this.initService.sCacheSynMaxId(1,  tradeId);
				continue;
			}
			
			// Ensures the entity carries the source id that trades logs and passes to the rebate
			// service.
			tradeLogs.setId(tradeId);
			
			// Only logs; with an empty list, the loop in trades does nothing.
			if (list == null || list.size() <= 0) {
				log.info("trade.log.id【{}】，now has no acts^_^^_^",tradeId);
			}
		
			// A missing customer skips rebate work, but the cursor still moves at the end of the
			// loop.
			Customer customer = customerSerivce.getCustomerByNo(tradeLogs.getAccountid());
			
			if(customer == null){
				log.info("customer is null _id[{}]",tradeLogs.getAccountid());
			}else{
				trades(redisTemplate, hashOperations, zSetOperations, list, tradeId,
						tradeLogs,customer);
			}
			
			this.initService.sCacheSynMaxId(1,  tradeId);
		}
		
		return total;
	}
	
	/**
	 * Reprocesses a comma-separated list of trade log ids for one account. Returns an error string
	 * for bad input or when no activity exists, and null after running. The Redis set
	 * trade:hand:used:<customerNum> remembers ids already handled so repeated calls skip them.
	 */
	public String tradeByHand(String tradeLogIds,long customerNum) {
		
		if(customerNum<=0){
			log.info("customerNum[{}] is error",customerNum);
			return "customerNum is error";
		}
		
		if(StringUtils.isBlank(tradeLogIds)){
			log.info("tradeLogIds is null ");
			return "tradeLogIds is null ";
		}
		
		log.info("byhand tradeLogIds->{}",tradeLogIds);		
		
		List<ClientRecommend> list = this.clientRecommendService.cacheAct();			
		
		if (list == null || list.size() <= 0) {
			return "has no act";
		}

		RedisTemplate<String, Object> redisTemplate = redisCacheService.getRedisTemplate();
		
		HashOperations<String, Object, Object> hashOperations = redisTemplate.opsForHash();
		ZSetOperations<String, Object> zSetOperations = redisTemplate.opsForZSet();
		
		String[] tradeids = tradeLogIds.split(",");
	
		BoundSetOperations<String, Object> boundSetOperations = 
				redisTemplate.boundSetOps("trade:hand:used:" + customerNum);
		
		for (String elem : tradeids) {
			// Entries that fail NumberUtils.isNumber are ignored without a message.
			if(NumberUtils.isNumber(elem)){
				long id = Long.valueOf(elem.trim());
				
				// The set holds the Long ids added after a successful pass below.
				if(boundSetOperations.isMember(id)){
					log.info("tradeid[{}] is in redis",id);
					continue;
				}
				
				Map<?, ?> map = getById(id);
				 	
				TradeLogs tradeLogs  = new TradeLogs();
				this.mapToEntity(map, tradeLogs);
				
				
				// Same reason filter as the batch path.
				if (isKaiCang(tradeLogs.getReason()) || !isPingCang(tradeLogs.getReason())) {
					log.info("byhand reason[{}] is unvalible", tradeLogs.getReason());
					continue;
				}
				
				// Only trades belonging to customerNum are processed; ids from other accounts are
				// skipped.
				if (customerNum > 0 && customerNum != tradeLogs.getAccountid()) {
					log.info("byhand customerNum[{}] is not the user[{}]", customerNum, tradeLogs.getAccountid());
					continue;
				}
			
				Customer customer = customerSerivce.getCustomerByNo(tradeLogs.getAccountid());
				
				if (customer == null) {
					log.info("byhand customer is null _id[{}]", tradeLogs.getAccountid());
					continue;
				}	
				
				trades(redisTemplate, hashOperations, zSetOperations, list, 
						tradeLogs.getId(), tradeLogs, customer);
				
				// Added only after trades ran, so ids skipped by an earlier check stay eligible
				// for a later call.
				boundSetOperations.add(tradeLogs.getId());
			}
		}
		
		return null;
	}



	/**
	 * 按活动规则处理一条平仓交易并计算返佣
	 */
	private void trades(RedisTemplate<String, Object> redisTemplate,
			HashOperations<String, Object, Object> hashOperations,
			ZSetOperations<String, Object> zSetOperations,
			List<ClientRecommend> list,
			long tradeId, TradeLogs tradeLogs, Customer customer) {
		
		// The account needs a relation whose restatus contains "11"; otherwise no activity is
		// checked.
		CustomerRelation customerRelation = 
				this.customerRelationService.getRelationByCustomerNum(tradeLogs.getAccountid());
			
		if(customerRelation==null|| StringUtils.isBlank(customerRelation.getRestatus()) || customerRelation.getRestatus().indexOf("11")<0){
			log.info("trade.log.id【{}】 but[{}] no relation!",tradeId,tradeLogs.getAccountid());
			return;
		}
		
		// Kept because execvolume is overwritten with accumulated totals below, and every activity
		// must compare against this trade's own volume.
		double originalVolume = tradeLogs.getExecvolume();
		
		for(ClientRecommend clientRecommend:list){
			long expireTimes = 0;
			
			if(clientRecommend.getExpDay()!=null){
				// Days to milliseconds: expDay 7 gives 7*24*60*60*1000 = 604,800,000. A null
				// expDay leaves 0, which is also passed to condition.
				expireTimes = clientRecommend.getExpDay() * 24L * 60 * 60 * 1000;	
			}
			
			if(!(gTS2DataService.condition(clientRecommend, expireTimes))){
				continue;
			}
			
			// exectime must be in "yyyy-MM-dd HH:mm:ss" form.
			long execTime = DateUtil.string2Date(tradeLogs.getExectime(),"yyyy-MM-dd HH:mm:ss").getTime();
			
			if(execTime < clientRecommend.getBeginDate().getTime()){
				log.info("execttime:{}:交易数据时活动还没开始;ID:{}",execTime,clientRecommend.getId());
				continue;
			}
			
			// Per-account Redis hash read for the fields "cretetime", "profit" and
			// "customer:lelve"; without the key the activity is skipped.
			String firstInKey = CacheKey.getActKey(tradeLogs.getAccountid());	
			
			if(!redisTemplate.hasKey(firstInKey)){
				log.info("{}对应的用户还没有达到入金条件 ID:{}",firstInKey,clientRecommend.getId());
				continue;
			}
						
			Object ob = hashOperations.get(firstInKey,"cretetime");
			
			if(ob==null){
				log.info("入金时间不空，说明还没入金ID:{}",clientRecommend.getId());
				continue;
			}
			
			long depositTime = Long.valueOf(ob.toString());			
			
			// The deposit time must lie within the activity's begin and end dates, inclusive; the
			// trade time is only checked against beginDate and the expiry window.
			if( depositTime>=clientRecommend.getBeginDate().getTime()
					&& depositTime<=clientRecommend.getEndDate().getTime()
					){
				ob = hashOperations.get(firstInKey,"profit");
				if(ob==null){
					log.info("firstInKey:{};入金为空ID:{}",firstInKey,clientRecommend.getId());
					continue;
				}
				
				double profit = Double.valueOf(ob.toString());
				
				// The deposited amount must reach lowAmount.
				if(profit<clientRecommend.getLowAmount()){
					log.info("入金条件({})没在达到要求;ID:{}",profit,clientRecommend.getLowAmount());
					continue;
				}											

				ob = hashOperations.get(firstInKey,"cretetime");
							
				// Window example: deposit at 1,000,000 ms with expDay 7 gives a cutoff of
				// 605,800,000; a trade at or after that instant is skipped. With expireTimes 0,
				// only trades executed before the deposit time pass.
				if(Long.valueOf(ob.toString())+expireTimes<=execTime){
					log.info("execttime{};稍晚了一点点时间;ID：{}",execTime,clientRecommend.getId());
					continue;
				}				
				
				
				// These rewrites to symbol type 3 happen before getProduct, so the product lookup
				// uses type 3. They change the shared TradeLogs object, so later activities for
				// the same trade also see type 3.
				if(tradeLogs.getSymbolType() == 2 && tradeLogs.getSymbol().toLowerCase().indexOf("oil")>0){
					tradeLogs.setSymbolType(3);
				}
				
				if(tradeLogs.getSymbol().toLowerCase().indexOf("ngas")>=0){
					tradeLogs.setSymbolType(3);
				}
				
				if (this.isCoin(tradeLogs.getSymbol().toLowerCase())) {
					tradeLogs.setSymbolType(3);
				}
				
				// The Redis level selects the product, and it fills a blank level code on the
				// customer that insertRebate receives.
				Object customerLevel = hashOperations.get(firstInKey, "customer:lelve");
				
				if(customerLevel==null){
					log.info("{}:对应的用户类型没有找到",clientRecommend.getId());
					continue;
				}
				
				if(StringUtils.isBlank(customer.getAccount_level_code())){
					log.info("customer[]'s level_code is null",customer.getAcountid());
					customer.setAccount_level_code(customerLevel.toString());
				}
				
				Product product = this.getProduct(clientRecommend,tradeLogs.getSymbolType(),customerLevel.toString());
				if (product == null) {
					log.info("ID：{}用户的类型对应的产品没有找到", clientRecommend.getId());
					continue;
				}
				
				
				// One sorted set per activity holds the accumulated volume per account and product
				// type (actAmountKey) together with rebate-done markers (alreadyRebateKey).
				String amountKey = CacheKey.getActAllKey(clientRecommend.getId());
				String actAmountKey = CacheKey.getActAmountKey(product.getProductType(),tradeLogs.getAccountid());
				
				// A missing score counts as 0 prior volume.
				Double amount = zSetOperations.score(amountKey, actAmountKey);
				amount = (amount == null) ? 0 : amount.doubleValue();
				
				// an earlier activity may have set the accumulated volume; each one starts from the trade's own
				tradeLogs.setExecvolume(originalVolume);

				// Example: prior 3.0 plus this trade's 2.5 against quantity 5 gives 5.5, which
				// takes the rebate branch; at quantity 6, saveNotEnuf records the trade instead.
				if(amount+originalVolume>=product.getQuantity()){
					
					String alreadyRebateKey = CacheKey.getAlreadRebateKey(tradeLogs.getAccountid(),product.getProductType());
					
					// For activeType 1, the marker uses product type 0, so one marker covers every
					// product type of the account; activeType 0 keeps a marker per product type.
					if(clientRecommend.getActiveType().intValue() == 1){
						alreadyRebateKey = CacheKey.getAlreadRebateKey(tradeLogs.getAccountid(),0);						
					}
					
					
					Map tradeLogMap = null;
					
					Double alreadyRebated = zSetOperations.score(amountKey, alreadyRebateKey);				
					alreadyRebated = (alreadyRebated == null) ? 0 : alreadyRebated.doubleValue();
					
					// ActiveType 1 rebates only the first time the threshold is crossed, using the
					// accumulated volume; later crossings insert nothing.
					if(clientRecommend.getActiveType().intValue() == 1 && alreadyRebated<=0){						
						tradeLogMap = tradeRecommendRebateService.deleteByIdNotEnuf(tradeLogs, clientRecommend) ;
						
						tradeLogs.setExecvolume(amount+originalVolume);
						
						tradeRecommendRebateService.insertRebate(customerRelation, customer, product, clientRecommend, tradeLogs, tradeLogMap);
						
						log.info("ACTIVE_TYPE_GIFT【{}】,amount【{}】,Execvolume【{}】,tradeId【{}】,ProductType【{}】",
								clientRecommend.getId(),
								amount,
								tradeLogs.getExecvolume(),
								tradeLogs.getId(), product.getProductType());
					}
					
					if(clientRecommend.getActiveType().intValue() == 0){
						
						// ActiveType 0 rebates every qualifying trade. Only the first one carries
						// the accumulated volume, complianceStatus 1 and the map from
						// deleteByIdNotEnuf; later ones pass the original volume and a null map.
						if( alreadyRebated<= 0){
							tradeLogs.setExecvolume(amount+originalVolume);
							tradeLogs.setComplianceStatus(1);
							tradeLogMap = tradeRecommendRebateService.deleteByIdNotEnuf(tradeLogs, clientRecommend) ;
						}
						
						tradeRecommendRebateService.insertRebate(customerRelation, customer, product, clientRecommend, tradeLogs, tradeLogMap);
						
						log.info("ACTIVE_TYPE_TRADE【{}】,amount【{}】,Execvolume【{}】,tradeId【{}】,ProductType【{}】",
								clientRecommend.getId(),
								amount,
								tradeLogs.getExecvolume(),
								tradeLogs.getId(), product.getProductType());
					}
					
					// Raises the marker once, so later trades of this account see alreadyRebated
					// above zero.
					if( alreadyRebated<= 0){
						zSetOperations.incrementScore(amountKey, alreadyRebateKey, 1);
					}
				}else{
					log.info("NOT_ENUF CACHE AGEIN 【{}】,amount【{}】,Execvolume【{}】,tradeId【{}】,ProductType【{}】",
							clientRecommend.getId(),
							amount,
							tradeLogs.getExecvolume(),
							tradeLogs.getId(), product.getProductType());
					//给剩下的数据做记录
					this.tradeRecommendRebateService.saveNotEnuf(customer, product, clientRecommend, tradeLogs);
				}
				
				
				// Added after the decision on every in-window path, so this trade counts toward
				// the next comparison but not its own.
				zSetOperations.incrementScore(amountKey, actAmountKey, originalVolume);				
				
			}else{
				log.info("rjtime:{};入金时间不在活动时间内 ID:{}",depositTime,clientRecommend.getId());
				continue;
			}
		}
		

	}

	/**
	 * ActiveType 1 takes the first QUANTITY product matching type and level, then copies the
	 * amounts of the first CASH product with that level into it. This changes the object held in
	 * the activity's product list. It returns null if either product is missing. ActiveType 0
	 * takes the first product matching type and level whatever its type field. Any other
	 * activeType yields null, and customerLevel must not be null.
	 */
	public Product getProduct(ClientRecommend clientRecommend,int tradeType,String customerLevel){
		List<Product> products = clientRecommend.getProducts();
		
		if (products == null || products.size() <= 0) {
			return null;
		}
		
		if (clientRecommend.getActiveType().intValue() == 1) {
			Product quantityProduct = null;
			for (Product product : products) {
				if ("QUANTITY".equalsIgnoreCase(product.getType())
						&& (tradeType==product.getProductType()) && customerLevel.equals(product.getUserLevel())) {
					quantityProduct = product;
					break;
				}
			}
			
			if (quantityProduct == null) {
				if (log.isDebugEnabled()) {
					log.debug("用户的类型对应的产品没有找到");
				}
				return null;
			}

			for (Product product : products) {
				if ("CASH".equalsIgnoreCase(product.getType()) && customerLevel.equals(product.getUserLevel())) {
					quantityProduct.setClintAmount(product.getClintAmount());
					quantityProduct.setDirectAmount(product.getDirectAmount());
					quantityProduct.setIndirectAmount(product.getIndirectAmount());
					return quantityProduct;
				}
			}
			
			return null;
		}else if (clientRecommend.getActiveType().intValue() == 0) {
			for (Product product : products) {
				if ((tradeType==product.getProductType()) && customerLevel.equals(product.getUserLevel())) {
					return product;
				}
			}
		}
				
		return null;
	}
	
	
	public long getMaxId(){
					
		// An empty table yields a null max(id), which becomes 0.
		Map<?, ?> map = this.getOnlyOne(null,
				new String[]{"max(id) id"});
				
		if (map == null) {
			return 0;
		}
		
		return map.get("id") == null ? 0 : Long.valueOf(map.get("id").toString());
	}


	
	public Object getTableData(Integer start, String table,String condition) {
		if(StringUtils.isBlank(table)){
			return null;
		}
		
		// Accepts a name or schema.name made of letters, digits and underscores, e.g.
		// "mis.cf_trade_log"; a name containing spaces, quotes or semicolons is rejected.
		if(!table.matches("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)?")){
			return null;
		}
		
		
		String where = " where ";
		
		if(!StringUtils.isBlank(condition)){
			// condition arrives Base64-encoded JSON and is turned into predicates by
			// SqlBuilder.whereParam; with none, "1=1" keeps the WHERE clause valid.
			condition = SecretUtil.base64decode(condition);
			
			JSONObject json = JSONObject.fromObject(condition);
			
			where += SqlBuilder.whereParam(json, "update ", 0);
		}else{
			where += " 1=1 ";
		}
		
		
		// Always returns at most 10 rows, starting at start or at 0 when start is null.
		String sql = "select * from "+table+SqlBuilder.singleQuoteTransfer(where)
				+" limit "+10+" offset "+((start==null)?0:start);
		
		return this.excuteSelectSql(sql);
	}


	
	
	public Object getTradeLogsById(String ids) {
		// 只允许数字id列表，防止SQL注入
		if (ids != null && !ids.matches("[0-9,\\s]*")) {
			return null;
		}
		
		String sql = "select * from cf_trade_log where id in ("+ids+")";
		
		return this.excuteSelectSql(sql);
	}


	/**
	 * 转义拼接到SQL字符串常量中的值
	 */
	private static String escapeSql(String value) {
		// Backslashes are doubled and single quotes doubled, e.g. a\'b becomes a\\''b, so a value
		// cannot end the quoted literal it is placed in.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	@ReadOnlyConnection
	public Page<?> queryPage(String execStartTime, String execEndTime,
			Long accountid, Long p_id, String userLevel, Integer symbolType,
			String symbolContract, Integer reason, Integer direction, 
			Integer ordertype, Integer clienttype) {
		// Text filters are joined as " and ..." fragments; trim().substring(3) later drops the
		// leading "and". Example: only accountid 123 gives "and accountid like '%123%'", which
		// becomes " accountid like '%123%'".
		StringBuffer sql = new StringBuffer();
		if(StringUtils.isNotEmpty(execStartTime)){
			sql.append(" and exectime >= '"+ escapeSql(execStartTime) +"'");
		}if(StringUtils.isNotEmpty(execEndTime)){
			sql.append(" and exectime <= '"+ escapeSql(execEndTime) +"'");
		}
		if(accountid!=null){
			// Substring match on the number, so 123 also matches 91234.
			sql.append(" and accountid like '%"+ accountid +"%'");
		}
		if(p_id!=null){
			sql.append(" and p_id like '%"+ p_id +"%'");
		}
		if(StringUtils.isNotEmpty(userLevel)){
			// userLevel must be a whole slash-delimited symbol segment, while symbolContract only
			// has to start a segment.
			sql.append(" and symbol like '%/"+ escapeSql(userLevel.trim()) +"/%'");
		}
		if(StringUtils.isNotEmpty(symbolContract)){
			sql.append(" and symbol like '%/"+ escapeSql(symbolContract.trim()) +"%'");
		}
		
		// Equality filters go in as JSON keys next to complexCondition, and results are ordered by
		// newest exectime first.
		JSONObject where = new JSONObject();	
		
		if(symbolType!=null){
			where.put("symboltype", symbolType);
		}
		if(direction!=null){
			where.put("direction", direction);
		}
		if(ordertype!=null){
			where.put("ordertype", ordertype);
		}
		if(reason!=null){
			where.put("reason", reason);
		}
		if(clienttype!=null){
			where.put("clienttype", clienttype);
		}
		
		where.put("orderBy", "exectime desc");
		
		if(StringUtils.isNotEmpty(sql.toString())){
			where.put("complexCondition", sql.toString().trim().substring(3));
		}
		
		return this.getByPage(where);	
	}
	
	
	/**
	 * 获取指定一天的数据
	 * @param time yyyy-MM-dd
	 * @return
	 */
	public List<Map<?,?>> getNeedData(String time){
		
		JSONObject where = new JSONObject();	
		
		where.put("orderBy", "exectime desc");
		
		// A null day defaults to today; the bounds come from DateUtil's start and end of that day.
		if(time==null){
			time = DateUtil.date2String(new Date(), "yyyy-MM-dd");
		}
		
		long ctime = DateUtil.parseDate(time);
		
		where.put("complexCondition", 
				"exectime >= '"+DateUtil.date2String(DateUtil.getStartTime(ctime),"yyyy-MM-dd HH:mm:ss")
				+"' and exectime <= '"+DateUtil.date2String(DateUtil.getEndTime(ctime),"yyyy-MM-dd HH:mm:ss")+"'");

		log.info("tradelog ->(start[{}] end[{}]))",
				DateUtil.date2String(DateUtil.getStartTime(ctime),"yyyy-MM-dd HH:mm:ss"),
				DateUtil.date2String(DateUtil.getEndTime(ctime),"yyyy-MM-dd HH:mm:ss"));
		
		// Returns every matching row, with no paging limit short of Integer.MAX_VALUE.
		return this.getByParm(where, new String[]{"*"}, 0, Integer.MAX_VALUE);	
	}
	
	@LoggingType(opType=LogOpsEnum.download)
	@ReadOnlyConnection
	public XSSFWorkbook downLoad(String time) {

		// Each row adds its 14 cells in the header order below; a missing value becomes an empty
		// cell.
		List<Map<?, ?>> tradeLogs = this.getNeedData(time);
		
		List<List<String>> rows = new ArrayList<List<String>>();
		
		for (Map<?,?> tradeLog : tradeLogs) {
			List<String> item = new ArrayList<String>();
			
			//交易账号
			Object accountid = tradeLog.get("accountid");
			item.add(accountid==null?"":accountid.toString());
			
			//账号级别	
			Object symbol = tradeLog.get("symbol");
			// Level and contract come from slash-separated positions 4 and 7 of the symbol.
			String[] symbolStrs = getSymbol(symbol);
			item.add(symbolStrs[0]);
			
			//产品合约
			item.add(symbolStrs[1]);
			
			//产品类型
			Object symbolType = tradeLog.get("symbolType");
			item.add(getSymbolType(symbolType));
			
			//开平仓
			Object ordertype = tradeLog.get("ordertype");			
			item.add(this.getOrdertype(ordertype));
			
			//买卖方向
			Object direction = tradeLog.get("direction");	
			item.add(this.getDirection(direction));
			
			//订单类型
			Object reason = tradeLog.get("reason");
			// Written as the raw stored code.
			item.add((reason==null)?"":reason.toString());
			
			//订单价格
			Object open_price = tradeLog.get("open_price");
			item.add((open_price==null)?"":open_price.toString());
			
			//成交价格
			Object execprice = tradeLog.get("execprice");
			item.add((execprice==null)?"":execprice.toString());
			
			//成交手数
			Object execvolume = tradeLog.get("execvolume");
			item.add((execvolume==null)?"":execvolume.toString());
			
			//成交单号
			Object p_id = tradeLog.get("p_id");
			item.add((p_id==null)?"":p_id.toString());
			
			//盈亏
			Object profit = tradeLog.get("profit");			
			item.add((profit==null)?"":profit.toString());
			
			//订单途径
			Object clienttype = tradeLog.get("clienttype");
			item.add(this.getClienttype(clienttype));
			
			//成交时间
			Object exectime = tradeLog.get("exectime");					
			item.add((exectime==null)?"":exectime.toString());
			
			rows.add(item);
		}		
		
		
		return ExcelUtils.createWorkbook(rows,
				new String[]{
						"交易账号","账号级别","产品合约","产品类型","开仓/平仓",
						"买/卖","订单类型","订单价格","成交价格","成交手数",
						"成交单号","盈亏","订单途径","成交时间"
				});
	}

	
	/**
	 * Only 0 and 1 have labels; anything else, or a non-numeric value, gives "".
	 */
	public String getOrdertype(Object ordertype){
		String typeStr = ""; 
		
		if(ordertype!=null&&NumberUtils.isNumber(ordertype.toString())){
			int type = Integer.parseInt(ordertype.toString());
			
			if(type==0){
				typeStr = "平仓";
			}else if(type == 1){
				typeStr = "开仓";
			}
		}
		
		return typeStr;
	}
	
	public String getDirection(Object direction){
		String typeStr = ""; 
		
		Integer type = GtsDataChange.obToInt(direction);
		
		if(type==1){
			typeStr = "买";
		}else if(type == 2){
			typeStr = "卖";
		}
		
		return  typeStr;
	}
	
	/**
	 * Codes 0 to 3 have labels; type 3 is the value trades assigns to symbols containing "oil",
	 * "ngas" or a coin pair.
	 */
	public String getSymbolType(Object symbolType){
		String typeStr = ""; 
		
		if(symbolType!=null&&NumberUtils.isNumber(symbolType.toString())){
			int type = Integer.parseInt(symbolType.toString());
			
			if(type==0){
				typeStr = "外汇";
			}else if(type == 1){
				typeStr = "贵金属";
			}else if(type == 2){
				typeStr = "指数";
			}else if(type == 3){
				typeStr = "原油";
			}
		}
		
		return typeStr;
	}
	
	/**
	 * Returns {level, contract}; a short symbol such as "x/y" gives two empty strings. The
	 * UserLevel loop does not break, so the last enum whose code matches segment 4 ignoring case
	 * wins.
	 */
	public String[] getSymbol(Object symbol) {
		String level = "";
		String contract = "";

		if (symbol != null) {
			String[] split = symbol.toString().split("/");

			if (split.length > 4 && StringUtils.isNotEmpty(split[4])) {
			
				for (UserLevel userLevel : UserLevel.values()) {
					if (userLevel.getCode().equalsIgnoreCase(split[4].toString())) {
						level = userLevel.getName();
					}
				}
			}

			if (split.length > 7 && StringUtils.isNotEmpty(split[7])) {
				contract = split[7];
			}
		}

		return new String[] { level, contract };
	}
	
	/**
	 * Unknown codes give "".
	 */
	public String getClienttype(Object clienttype){
		String typeStr = ""; 
		
		Integer type = GtsDataChange.obToInt(clienttype);
		
		if(type==1){
			typeStr = "PC";
		}else if(type == 2){
			typeStr = "IOS";
		}else if(type == 3){
			typeStr = "Android";
		}else if(type == 4){
			typeStr = "Web";
		}else if(type == 14){
			typeStr = "系统";
		}else if(type == 15){
			typeStr = "其他";
		}
		
		return  typeStr;
	}
	
	/**
	 * Uses the same code-to-label table as getClienttype.
	 */
	public String getReason(Object reason){
		String typeStr = ""; 
		
		Integer type = GtsDataChange.obToInt(reason);
		
		if(type==1){
			typeStr = "PC";
		}else if(type == 2){
			typeStr = "IOS";
		}else if(type == 3){
			typeStr = "Android";
		}else if(type == 4){
			typeStr = "Web";
		}else if(type == 14){
			typeStr = "系统";
		}else if(type == 15){
			typeStr = "其他";
		}
		
		return  typeStr;
	}



}
