/*
 * A thin query layer over GTSDataMapper for the GTS source. It turns epoch-millisecond ranges into
 * Timestamps, supplies default windows and page sizes, and turns some absent results into 0 or
 * null. Overloads chain downward, each filling in defaults and passing to the fullest signature,
 * which calls the mapper. condition is a pure check of whether a recommendation activity is
 * currently running and touches no database. The only state is the injected mapper.
 */
package com.cf88.service.mis.postgre;

import com.cf88.mapper.mispostgre.GTSDataMapper;
import com.cf88.model.mysql.mis.po.ClientRecommend;
import com.cf88.model.mysql.mis.po.Customer;
import com.cf88.service.base.PostgreSqlDao;
import com.cf88.util.date.DateUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GTS2DataService extends PostgreSqlDao<Object> {
	@Autowired
	GTSDataMapper gTSDataMapper;



	/**
	 * 获取数据
	 */
	public List<Map<?, ?>> getDealData(Date start,Date endtime,int size,long maxId) {

		return gTSDataMapper.getDealData( start,  endtime, size, maxId);
	 }
     public List<Map<?, ?>> getFromGTSById(long maxId){
    	 return gTSDataMapper.getDealDataById(maxId);
     }

	/**
	 * 获取出客户的数据
	 */
	public List<Map<?, ?>> getCustomerData(long start, int size) {
		// The window runs from start up to the moment of the call, with offset 0 and synId 0.
		return getCustomerData(start, System.currentTimeMillis(), size, 0, 0);
	}

	public List<Map<?, ?>> getCustomerData(long startTime, long endTime, long offset) {
		// Uses a fixed page of 10 rows, and synId is 0.
		return getCustomerData(startTime, endTime, 10, offset, 0);
	}

	/**
	 * Converts both epoch-millisecond bounds to Timestamps before the mapper call; the mapper
	 * receives the paging arguments in the order perTotal, offset, synId.
	 */
	public List<Map<?, ?>> getCustomerData(long startTime, long endTime, int perTotal, long offset, long synId) {
		Timestamp start = new Timestamp(startTime);
		Timestamp end = new Timestamp(endTime);
		return gTSDataMapper.getCustomerDataByTime(start, end, perTotal, offset, synId);
	}

	/**
	 * 获取20个小时的数据
	 */
	public List<Map<?, ?>> getCustomerActiveTime(long offset, int size) {
		// The start is 1200 minutes (20 hours) before now and the end is the current time; this is
		// the window AcountInfoService pages through.
		long start = DateUtil.getBoreMinue(-20 * 60).getTime().getTime();

		return getCustomerActiveTime(start, System.currentTimeMillis(), offset, size);
	}

	public List<Map<?, ?>> getCustomerActiveTime(long start, long end, long offset, int size) {
		Timestamp startTime = new Timestamp(start);
		Timestamp endTime = new Timestamp(end);
		// The mapper takes size before offset, the reverse of this method's parameter order.
		return gTSDataMapper.getCustomerActiveTime(startTime, endTime, size, offset);
	}

	/**
	 * Returns 0 both when no row matches the phone and when the row has no customer_number, so
	 * callers cannot tell these cases apart. A non-numeric value throws NumberFormatException.
	 */
	public long getCustomerNumByPhone(String phone) {
		Map<?, ?> map = gTSDataMapper.getCustomerNumByPhone(phone);
		if (map == null) {
			return 0;
		}
		if (map.get("customer_number") == null) {
			return 0;
		}
		return Long.valueOf(map.get("customer_number").toString());
	}

	public Map<?, ?> getCustomerByCustomerNo(Long customerNo) {
		return gTSDataMapper.getCustomerByCustomerNo(customerNo);
	}

	/**
	 * Accepts an activity only if it has an id, its status passes the DISABLE,END test, both dates
	 * are set, it has begun, and its end date plus expiretime milliseconds has not yet passed.
	 */
	public boolean condition(ClientRecommend clientRecommend, long expiretime) {
		if (clientRecommend.getId() == null) {
			if (log.isDebugEnabled()) {
				log.debug("活动ID没找到");
			}
			return false;
		}
		// The status is tested as a substring of the literal "DISABLE,END", so a status equal to
		// either word is rejected.
		if ("DISABLE,END".contains(clientRecommend.getActiveStatus())) {
			log.info("{}:活动已经下线或禁用了", clientRecommend.getId());
			return false;
		}
		if (clientRecommend.getBeginDate() == null || clientRecommend.getEndDate() == null) {
			log.info("{}:开始或结束时间不能为空", clientRecommend.getId());
			return false;
		}
		if (clientRecommend.getBeginDate().getTime() > System.currentTimeMillis()) {
			log.info("{}:活动还没有开始;开始时间：{}", clientRecommend.getId(), clientRecommend.getBeginDate().getTime());
			return false;
		}
		// Example: with an end date at 10:00 and an expiretime of 3,600,000 ms (one hour), the
		// activity still passes at 10:59 and fails after 11:00.
		if (clientRecommend.getEndDate().getTime() + expiretime < System.currentTimeMillis()) {
			log.info("{}:活动已经结束;结束时间：{}", clientRecommend.getId(), clientRecommend.getEndDate().getTime());
			return false;
		}
		return true;
	}

	/**
	 * 返回最大的交易id
	 */
	public long getMaxTradeId() {
		Long maxId = gTSDataMapper.getMaxTradeId();
		// A null result becomes 0.
		return maxId == null ? 0 : maxId;
	}

	public Map<?, ?> getAccountInfo(String customerNo) {
		return gTSDataMapper.getAccountInfo(customerNo);
	}

	public List<Map<?, ?>> getAccountStatus(Set<String> customerNoList) {
		return gTSDataMapper.getAccountStatus(customerNoList);
	}

	public List<Map<?, ?>> getCustomerActiveTimeByAcount(List<?> acount) {
		return gTSDataMapper.getCustomerActiveTimeByAcount(acount);
	}

	public List<Map<?, ?>> getCustomerDataByAcount(List<?> acount) {
		return gTSDataMapper.getCustomerDataByAcount(acount);
	}

	/**
	 * Queries by customer number or phone and builds a fresh Customer from the first row only, or
	 * returns null when no row matches. The activation time is set to the current time, not to the
	 * row's value, and only when activate_time is a non-blank string.
	 */
	public Customer getCustomerByAcountOrPhone(int customerNumber, String phone) {
		Customer customer = new Customer();
		customer.setCustomer_number(customerNumber);
		customer.setMobile_phone(phone);
		List<Map<?, ?>> list = gTSDataMapper.getCustomerByAcountOrPhone(customer);
		if (list != null && list.size() > 0) {
			Map<?, ?> map = list.get(0);
			customer = new Customer();

			customer.setAccount_level_code((String) map.get("account_level_code"));
			// customer_number must be present and fit in an int, or parsing throws.
			customer.setCustomer_number(Integer.parseInt(map.get("customer_number").toString()));
			customer.setMobile_phone((String) map.get("mobile_phone"));
			if (StringUtils.isNoneBlank((String) map.get("activate_time"))) {
				customer.setActivetime(System.currentTimeMillis());
			}
			return customer;
		}
		return null;
	}

	public Map<?, ?> getCustomerActiveTimeByAcountOnlyOne(long customerno) {

		return gTSDataMapper.getCustomerActiveTimeByAcountOnlyOne(customerno);

	}

	public List<Map<?, ?>> getCustomerById(long customerId, int limit, long offset) {

		return gTSDataMapper.getCustomerById(customerId, limit, offset);
	}

}
