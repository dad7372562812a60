/*
 * Supplies the rows for a sync id and stores rows, returning a count.
 */
package com.cf88.service.mis.impl.syn;

import java.util.List;
import java.util.Map;

public interface SynData<T> {
	public List<Map<?, ?>> getSource(long synId);

	public int saveAs(List<Map<?, ?>> list);
}
