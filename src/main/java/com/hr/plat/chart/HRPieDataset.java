/*
 * Pie dataset that also maps each section key to an optional link. addChartData sets the section
 * value and, when a url is given, stores it under the key name.url. getUrl, called by the pie
 * chart's URL generator, returns that link or null.
 */
package com.hr.plat.chart;

import java.util.Properties;

import org.jfree.data.general.DefaultPieDataset;

/**
 * 饼图数据集合。该数据集合中要将图形上元素的URL及数据保存
 * 
 * 本HRPieDataset#urlProperties保存着<类别名 + .url>与<URL>的对应关系
 */
public class HRPieDataset extends DefaultPieDataset {
	private Properties urlProperties = null;
	
	public HRPieDataset() {
		super();
		this.urlProperties = new Properties();
	}
	
	public void  addChartData(SingleChartData chartData) {
		String 		pRow 	= chartData.getCategoryName();
		String 		url 	= chartData.getUrl();
		// Adding a section that already exists replaces its value, while a null url keeps any
		// earlier link.
		if(url!=null)this.urlProperties.setProperty(pRow + ".url", url);
		this.setValue(pRow, chartData.getCategoryValue());
	}
	
	
	public String getUrl(String pRow) {
		try {
			String	key = pRow + ".url";
			System.out.println(key);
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
		HRPieDataset rs = new HRPieDataset();
	}

}
