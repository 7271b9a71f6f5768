/*
 * Holds one cell of a two-key chart: categoryName1 and categoryName2 name the cell, categoryValue
 * is its number and url is an optional link. HRBarDataset.addComplexChartData uses categoryName1
 * as the row key and categoryName2 as the column key, and files the url under both names.
 */
package com.hr.plat.chart;

public class ComplexChartData {
	private String categoryName1;
	private String categoryName2;
	/**
	 * This is a primitive double, so an instance made with the no-argument constructor holds 0.0.
	 */
	private double categoryValue;
	/**
	 * This stays null with the three-argument constructor, and HRBarDataset then records no link
	 * for the cell.
	 */
	private String url;
	
	public ComplexChartData() {
		super();
	}

	public ComplexChartData(String categoryName1, String categoryName2, double categoryValue) {
		super();
		this.categoryName1 = categoryName1;
		this.categoryName2 = categoryName2;
		this.categoryValue = categoryValue;
	}

	public ComplexChartData(String categoryName1, String categoryName2, double categoryValue, String url) {
		super();
		this.categoryName1 = categoryName1;
		this.categoryName2 = categoryName2;
		this.categoryValue = categoryValue;
		this.url = url;
	}
	
	public String getCategoryName1() {
		return categoryName1;
	}
	public String getCategoryName2() {
		return categoryName2;
	}
	public double getCategoryValue() {
		return categoryValue;
	}
	public String getUrl() {
		return url;
	}
	public void setCategoryName1(String categoryName1) {
		this.categoryName1 = categoryName1;
	}
	public void setCategoryName2(String categoryName2) {
		this.categoryName2 = categoryName2;
	}
	public void setCategoryValue(double categoryValue) {
		this.categoryValue = categoryValue;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
