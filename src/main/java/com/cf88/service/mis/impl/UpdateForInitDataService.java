/*
 * Backfills existing rebate rows in the database. initHistoryData selects rebate records through
 * tradeRecommendRebateService and skips any row missing id, excuteNum, tradeId, actId or
 * relationType. It passes each remaining row to updateNullRebate. That method loads the trading
 * customer, the trade log, the customer's relation and the recommend activity with its products.
 * It then builds one JSON object of customer, trade, product quantity and referrer name and phone
 * fields, and writes it back to the same row by id.
 */
package com.cf88.service.mis.impl;

import com.cf88.mapper.mis.TradeRecommendMapper;
import com.cf88.model.mysql.mis.po.ClientRecommend;
import com.cf88.model.mysql.mis.po.Customer;
import com.cf88.model.mysql.mis.po.CustomerRelation;
import com.cf88.model.mysql.mis.po.Product;
import com.cf88.model.mysql.mis.po.TradeLogs;
import com.cf88.service.base.RedisCacheService;
import com.cf88.util.date.DateUtil;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/***
 * 初始化历史返佣数据使用
 * 取出后台原本的返佣记录，根据 id excuteNum tradeId actId relationType
 * 补全手机号、名字、手数等信息并更新到数据库中
 */
@Service
public class UpdateForInitDataService {
	public Logger log = LogManager.getLogger(getClass());
	@Autowired
	CustomerRelationService customerRelationService;
	@Autowired
	CustomerSerivce customerSerivce;

	@Autowired
	RedisCacheService  redisCacheService;
	@Autowired
	TradeRecommendMapper tradeRecommendMapper;

	@Autowired
	TradeRecommendRebateService  tradeRecommendRebateService;


	@Autowired
	CustomerDepositDetailsService customerDepositDetailsService;


	@Autowired
	TradeLogsService tradeLogsService;
	@Autowired
	ClientRecommendService clientRecommendService;
	@Autowired
	ProductService productService;


	/**
	 * Runs the backfill with no day window, no actId filter and the default batch value of 10.
	 */
	public int initHistoryData(){
		return initHistoryData(null,null,null);
	}

	/**
	 *
	 * @param day-从多少天前开始 null 全部
	 */
	public int initHistoryData(Integer day,Integer actId,Integer perTotal){
		int total=0;
		JSONObject json=new JSONObject();
		// Only rows whose is_demo is null are selected; the day window and actId narrow this
		// further when given.
		String condition="is_demo is null";
		if(day!=null){
			// Both bounds are epoch milliseconds from getBoreDay(day) and getBoreDay(day+1), and
			// both comparisons are inclusive.
			long start= DateUtil.getBoreDay(day).getTime().getTime();
			long end= DateUtil.getBoreDay(day+1).getTime().getTime();
			condition+= " and ctime>="+start+" and ctime<="+end;
		}
		if(actId!=null){
			json.put("actId",actId);
		}
		json.put("complexCondition",condition);
		json.put("orderBy","ctime desc");
		// A null perTotal becomes 10 before it is handed to getByParm along with the newest-first
		// ordering.
		if(perTotal==null){
			perTotal=10;
		}
		List<Map<?,?>> list=tradeRecommendRebateService.getByParm(json,new String[]{"current","relationType","actId","id","excuteNum","tradeId"},perTotal);
		for(int i=0;i<list.size();i++){
			Map<?,?> map=list.get(i);

			// These casts require the columns to come back as Integer; another numeric type would
			// throw ClassCastException instead of being skipped.
			Integer id=(Integer)map.get("id");
			if(id==null){
				log.info("id  is null ");
				continue;
			}

			Integer  excuteNum=(Integer)map.get("excuteNum");
			if(excuteNum==null){
				log.info("id[{}]'s excuteNum is null ",id);
				continue;
			}

			Integer  tradeId=(Integer)map.get("tradeId");
			if(tradeId==null){
				log.info("id[{}]'s tradeId is null ",id);
				continue;
			}
			Integer  clientActId=(Integer)map.get("actId");
			if(clientActId==null){
				log.info("id[{}]'s actId is null ",id);
				continue;
			}
			Integer  relationType=(Integer)map.get("relationType");
			if(relationType==null){
				log.info("id[{}]'s relationType is null ",id);
				continue;
			}
			// Only rows that pass every null check reach the update, so total sums just their
			// update results.
			total+=updateNullRebate(id,excuteNum,tradeId,clientActId,relationType);
		}
		return total;
	}


	//更新查找到的这些返佣数据
	private int updateNullRebate(int id,int excuteNum,int tradeLogId,int clientRecommendId,int relationType){
		// A missing customer, trade log or relation returns 0 and nothing is written for this row.
		Customer tradeCustomer=customerSerivce.getCustomerByNo(excuteNum);
		if(tradeCustomer==null){
			log.info("customer[{}] is not in db",excuteNum);
			return 0;
		}
		TradeLogs tradeLogs=tradeLogsService.getEntity(tradeLogId);
		if(tradeLogs==null){
			log.info("tradeLogs[{}] is not in db",tradeLogId);
			return 0;
		}
		CustomerRelation  customerRelation=customerRelationService.getRelationByCustomerNum(excuteNum);
		if(customerRelation==null){
			log.info("customerRelation[{}] no relation!",excuteNum);
			return 0;
		}
		//首先得到对应的活动/产品信息
		JSONObject json=new JSONObject();
		json.put("id",clientRecommendId);
		Map<?,?> map=clientRecommendService.getOnlyOne(json);
		if(map==null){
			log.info("clientRecommend[{}] not in db!",clientRecommendId);
			return 0;
		}
		ClientRecommend  clientRecommend=new ClientRecommend();
		// The values are read with toString, so a null activeId, lowAmount or activeType throws
		// NullPointerException. lowAmount is parsed as a double and truncated, so "99.9" becomes
		// 99.
		clientRecommend.setActiveId(map.get("activeId").toString());
		clientRecommend.setLowAmount((int)Double.parseDouble(map.get("lowAmount").toString()));
		clientRecommend.setActiveType(Integer.parseInt(map.get("activeType").toString()));
		// Products are looked up by the recommend row id (clientRecommendId), not by activeId.
		List<Product> products=productService.getByActId(clientRecommendId);
		if(products==null || products.size()<=0){
			log.info("clientRecommend[{}]'s products not in db!",clientRecommendId);
			return 0;
		}
		clientRecommend.setProducts(products);

		json=new JSONObject();
		json.put("is_demo", tradeCustomer.getIs_demo());
		json.put("userLevel",tradeCustomer.getAccount_level_code());
		json.put("mobilePhone", tradeCustomer.getMobile_phone());
		json.put("chineseName", tradeCustomer.getChinese_name());
		json.put("activeId",clientRecommend.getActiveId());
		json.put("amount_trade",tradeCustomer.getAmount());
		json.put("lowAmount",clientRecommend.getLowAmount());
		String level=tradeCustomer.getAccount_level_code();
		// The "STD" fallback only affects product selection; userLevel in the JSON stays null for
		// such customers.
		level=level==null?"STD":level;
		Product product=tradeLogsService.getProduct(clientRecommend,tradeLogs.getSymbolType(),level);
		// quantity is written only when getProduct finds a match, so an unmatched symbol type
		// leaves that column untouched.
		if(product!=null){
			json.put("quantity",product.getQuantity());
		}
		// getCreate_date must be non-null here or the row fails with NullPointerException.
		json.put("user_create_date", tradeCustomer.getCreate_date().getTime());
		json.put("activeTime", tradeCustomer.getActivetime());
		json.put("orderid",tradeLogs.getOrderid());
		json.put("symbol",tradeRecommendRebateService.getShortSymbol(tradeLogs.getSymbol()));
		// relationType picks whose name and phone fill the current_ fields: 0 the trader, 1 the
		// direct relation, 2 the indirect one. A relation id of 0 means none, and any other
		// relationType leaves these fields unset.
		if(relationType==0){
			json.put("current_mobilePhone", tradeCustomer.getMobile_phone());
			json.put("current_chineseName", tradeCustomer.getChinese_name());
		}else if(relationType==1){
			if(customerRelation.getDirect()!=0){
				map=customerSerivce.getNameAndPhone(customerRelation.getDirect());
				if(map !=null){
					json.put("current_mobilePhone", map.get("mobile_phone"));
					json.put("current_chineseName", map.get("chinese_name"));
				}
			}
		}else if(relationType==2){
			if(customerRelation.getIndirect()!=0){
				map=customerSerivce.getNameAndPhone(customerRelation.getIndirect());
				if(map !=null){
					json.put("current_mobilePhone", map.get("mobile_phone"));
					json.put("current_chineseName", map.get("chinese_name"));
				}
			}
		}
		// directPhone and indirectPhone are filled whatever the relationType, so with relationType
		// 1 or 2 the same getNameAndPhone lookup runs twice.
		if(customerRelation.getDirect()!=0){
			map=customerSerivce.getNameAndPhone(customerRelation.getDirect());
			if(map !=null){
				json.put("directPhone", map.get("mobile_phone"));
			}
		}
		if(customerRelation.getIndirect()!=0){
			map=customerSerivce.getNameAndPhone(customerRelation.getIndirect());
			if(map !=null){
				json.put("indirectPhone", map.get("mobile_phone"));
			}
		}
		JSONObject where=new JSONObject();
		where.put("id",id);
		return tradeRecommendRebateService.updateByPram(json, where);
	}
}
