/*
 * Saves a batch of source rows through this DAO, skipping rows whose key is already stored, and
 * returns the highest key in the batch. Subclasses name the key column in getKey(), and keys are
 * read as ints. saveList(SynData, long) fetches rows from the SynData, and the private saveList
 * finds the maximum key. saveLeftNotInDb then looks up the stored keys with one GROUP_CONCAT query
 * and passes the remaining rows to SynData.saveAs.
 */
package com.cf88.service.mis.impl.syn;

import com.cf88.service.base.MysqlDao;
import com.cf88.service.mis.postgre.GtsDataChange;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractSynDataService<T> extends MysqlDao<T> {
	public abstract String getKey();

	/**
	 * Returns -1 when the source gives null or no rows. Otherwise it returns the largest key in
	 * the batch, whether or not any row was new. Example: keys 5, 7, 9 with 7 already stored saves
	 * 5 and 9 and returns 9.
	 */
	public long saveList(final SynData<T> synData, long synId) {
		List<Map<?, ?>> list = synData.getSource(synId);
		if (list != null && list.size() > 0) {
			return saveList(list, synData);
		} else {
			if (log.isDebugEnabled()) {
				log.debug("{}.tradeList.size()==null 0r ==0", this.getClass().getName());
			}
		}
		return -1;
	}

	private long saveList(final List<Map<?, ?>> tradeList, SynData<T> synData) {
		// The get() inside getMaxTradeId cannot fail here, since only non-empty lists reach this
		// method.
		final int maxId = GtsDataChange.obToInt(getMaxTradeId(tradeList).get(this.getKey()), 0);
		log.info("{}.maxId->{}", this.getClass().getName(), maxId);
		saveLeftNotInDb(tradeList, synData);
		return maxId;
	}

	private long saveLeftNotInDb(List<Map<?, ?>> tradeList, SynData<T> synData) {
		String ids = getAllByIds(getAllIds(tradeList));
		if (StringUtils.isNoneBlank(ids)) {
			if (log.isDebugEnabled()) {
				log.debug("{}.{}->{}", this.getClass().getName(), this.getKey(), ids);
			}
			// GROUP_CONCAT joins with commas by default, hence the split on ','; keys are then
			// compared as decimal strings.
			List<String> idList = Arrays.asList(ids.split(","));
			tradeList = tradeList.stream().filter(new Predicate<Map<?, ?>>() {
				@Override
				public boolean test(Map<?, ?> t) {
					int id = getMapKey(t);
					if (idList.contains(String.valueOf(id))) {
						return false;
					} else {
						return true;
					}
				}
			}).collect(Collectors.toList());
		}
		int size = tradeList == null ? 0 : tradeList.size();
		if (size > 0) {
			log.info("{}.saveLeftNotInDb.size()->{}", this.getClass().getName(), size);
		}
		// The count from saveAs is returned, but saveList ignores it.
		return size > 0 ? synData.saveAs(tradeList) : 0L;
	}

	public boolean hasIt(Object ob) {
		JSONObject json = new JSONObject();
		json.put(this.getKey(), ob);
		Map<?, ?> map = getOnlyOne(json, new String[] { this.getKey() });
		if (map == null) {
			return false;
		} else {
			return true;
		}
	}

	public String getAllByIds(String ids) {
		String key = this.getKey();
		JSONObject json = new JSONObject();
		json.put("complexCondition", key + "  in (" + ids + ")");
		final Map<?, ?> map = getOnlyOne(json, new String[] { "GROUP_CONCAT(" + key + ") " + key });
		// No row, or a null concatenation, yields "", which keeps every row in saveLeftNotInDb.
		if (map == null) {
			return "";
		} else {
			return GtsDataChange.obToString(map.get(this.getKey()), "");
		}
	}

	private String getAllIds(List<Map<?, ?>> tradeList) {
		return tradeList.stream().map(new Function<Map<?, ?>, String>() {
			@Override
			public String apply(Map<?, ?> t) {
				return getMapKey(t) + "";
			}
		}).collect(Collectors.joining(","));
	}

	private Map<?, ?> getMaxTradeId(List<Map<?, ?>> tradeList) {
		return tradeList.stream().max(new Comparator<Map<?, ?>>() {
			@Override
			public int compare(Map<?, ?> o1, Map<?, ?> o2) {
				int v1 = getMapKey(o1);
				int v2 = getMapKey(o2);
				return v1 - v2;
			}
		}).get();
	}

	private int getMapKey(final Map<?, ?> map) {
		return GtsDataChange.obToInt(map.get(this.getKey()), 0);
	}
}
