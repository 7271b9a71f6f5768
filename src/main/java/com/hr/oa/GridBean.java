/*
 * Holds the paging state for a document list page (page size, current page, target page and the
 * query string) through plain getters and setters, with no validation or computation.
 */
package com.hr.oa;

/**
 * 电子公文分页功能bean
 * 用于电子公文列表页面分页功能,可以借鉴其用法,灵活使用
 *
 */
public class GridBean {
	
	//每页显示记录数
	private int numPerPage;
	
	//当前页
	private int currPage;
	
	//查询语句
	private String sql;
	
	//跳转页
	private int gotoPage;
	
	/**
	 * The accessors use underscored names such as num_per_page while the fields are camelCase, so
	 * JavaBeans property names follow the accessors.
	 */
	public int getNum_per_page() {
		return numPerPage;
	}
	public void setNum_per_page(int num_per_page) {
		this.numPerPage = num_per_page;
	}
	public void setCurr_page(int curr_page) {
		this.currPage = curr_page;
	}
	public int getCurr_page() {
		return currPage;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}
	public String getSql() {
		return sql;
	}
	public void setGoto_page(int goto_page) {
		this.gotoPage = goto_page;
	}
	public int getGoto_page() {
		return gotoPage;
	}

}
