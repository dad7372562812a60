package com.cf88.service.base;

/**
 * Implementations return the number of records they synchronized.
 */
public interface SynDataService {
	/**
	 * @return 同步记录数
	 * @desc 同步数据接口
	 */
	int synData();
}
