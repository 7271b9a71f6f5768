/*
 * Extends JFreeChart's category dataset with a side table of links, one per cell, so the bar
 * chart's URL generator can find the link for each bar. Both add methods store the value and, when
 * a url is given, store the link under the key rowKey.columnKey.url. getUrl rebuilds that key from
 * a row index and a column index.
 */
package com.hr.plat.chart;

import java.util.Properties;

import org.jfree.data.category.DefaultCategoryDataset;

/**
 * <p>Title: 条形图数据集</p>
 * <p>Description: 本条形图数据集在原有数据集的基础上，封装了图形点的URL，在生成图形是可以用到，做成HTML超连接</p>
 */

public class HRBarDataset extends DefaultCategoryDataset {
	private Properties urlProperties = null;
	
	public HRBarDataset() {
		super();
		this.urlProperties = new Properties();
	}
	
	
	
	public void  addSingleChartData(SingleChartData chartData) {
		// Every single value goes into one row with the fixed key highrun, so each category
		// becomes a column of that row.
		String 		pColumn 		= "highrun";
		String 		pRow 	= chartData.getCategoryName();
		String 		url 	= chartData.getUrl();
		if(url!=null)this.urlProperties.setProperty(pColumn + "." + pRow + ".url", url);
		this.addValue(chartData.getCategoryValue(), pColumn, pRow);
	}
	
	public void  addComplexChartData(ComplexChartData chartData) {
		String 		pColumn 		= chartData.getCategoryName1();
		String 		pRow 	= chartData.getCategoryName2();
		String 		url 	= chartData.getUrl();
		// For example, row 发文 and column 一季度 give the key 发文.一季度.url. Adding the same cell again
		// replaces its value, but a null url leaves any earlier link in place.
		if(url!=null)this.urlProperties.setProperty(pColumn + "." + pRow + ".url", url);
		this.addValue(chartData.getCategoryValue(), pColumn, pRow);
		
	}
	
	public String getUrl(int pRowIndex, int pColumnIndex) {
		try {
			String 	columnName 	= this.getRowKey(pRowIndex).toString();
			String  rowName 	= this.getColumnKey(pColumnIndex).toString();
			String	key = columnName + "." + rowName + ".url";
			// An index outside the dataset makes getRowKey or getColumnKey throw. The exception is
			// caught and null is returned, as for a cell without a link.
			if(!this.urlProperties.containsKey(key) )
				return null;
			else
				return this.urlProperties.getProperty(key);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static void main(String[] args) {
	}

}
