/*
 * Supplies the ChartDataList from which a chart is drawn.
 */
package com.hr.plat.chart;

/**
 * 提供图形数据对象
 * 
 *
 */
public interface ChartDataProvider {

	ChartDataList getChartDataList();

}
