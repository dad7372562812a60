package com.cf88.model.mysql.mis.vo;

import java.util.List;

/**
 * One page of a DataTables server-side table: the rows, the total and filtered counts, and the
 * start offset and page length. Query objects such as TradeDetails extend it so the mappers can
 * read start/length from the parameter.
 */
public class Page<T> {

	private List<T> data;
	private int recordsTotal;
	private int recordsFiltered;
	private int start;
	private int length;

	/** "200": a built page is a successful answer (GraduateSchoolService.getQueryList keeps only such pages' data) */
	private String status = "200";

	public Page() {
	}

	/**
	 * A page holding the rows with their count as both the total and the filtered count.
	 */
	public Page(List<T> data, int total) {
		this.data = data;
		this.recordsTotal = total;
		this.recordsFiltered = total;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	public int getRecordsTotal() {
		return recordsTotal;
	}

	/**
	 * Counts come straight from mappers as Integer; null (an aggregate over no rows) counts as 0.
	 */
	public void setRecordsTotal(Integer recordsTotal) {
		this.recordsTotal = recordsTotal == null ? 0 : recordsTotal;
	}

	public int getRecordsFiltered() {
		return recordsFiltered;
	}

	public void setRecordsFiltered(Integer recordsFiltered) {
		this.recordsFiltered = recordsFiltered == null ? 0 : recordsFiltered;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getStatus() {
		return status;
	}
}
