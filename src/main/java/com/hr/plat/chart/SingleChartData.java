/*
 * Plain holder for one chart item: a category name, its numeric value and an optional link.
 * HRPieDataset.addChartData uses it as a pie section, and HRBarDataset.addSingleChartData uses it
 * as a column of the highrun row. url stays null unless the three-argument constructor or setUrl
 * supplies it.
 */
package com.hr.plat.chart;

/**
 * <pre>
 *     单个图形数据，包括：类别，值，超连接路径（URL）
 * </pre>
 */
public class SingleChartData {
	private String categoryName;
	private double categoryValue;
	private String url;
	
	public SingleChartData() {
		super();
	}

	public SingleChartData(String categoryName, double categoryValue) {
		super();
		this.categoryName = categoryName;
		this.categoryValue = categoryValue;
	}
	
	public SingleChartData(String categoryName, double categoryValue, String url) {
		super();
		this.categoryName = categoryName;
		this.categoryValue = categoryValue;
		this.url = url;
	}
	
	public String getCategoryName() {
		return categoryName;
	}
	public double getCategoryValue() {
		return categoryValue;
	}
	public String getUrl() {
		return url;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public void setCategoryValue(double categoryValue) {
		this.categoryValue = categoryValue;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	
}
