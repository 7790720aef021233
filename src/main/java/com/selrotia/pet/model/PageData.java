/*
 * Holds the paging details for a list (current page, page and item totals, page size, a limit
 * string and a page_html string), each stored exactly as given.
 */
package com.selrotia.pet.model;

public class PageData {
	private int page;
	private int page_total;
	private int data_total;
	/**
	 * limit and page_html are kept as text, and no setter checks ranges, so page may exceed
	 * page_total or pagesize may be zero.
	 */
	private String limit;
	private String page_html;
	private int pagesize;
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getPage_total() {
		return page_total;
	}
	public void setPage_total(int page_total) {
		this.page_total = page_total;
	}
	public int getData_total() {
		return data_total;
	}
	public void setData_total(int data_total) {
		this.data_total = data_total;
	}
	public String getLimit() {
		return limit;
	}
	public void setLimit(String limit) {
		this.limit = limit;
	}
	public String getPage_html() {
		return page_html;
	}
	public void setPage_html(String page_html) {
		this.page_html = page_html;
	}
	public int getPagesize() {
		return pagesize;
	}
	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}
}
