/*
 * Fixed sample provider: each call builds a new ChartDataList holding twelve ComplexChartData
 * items. The items form a grid of three first names (发文, 收文, 呈批件) by four second names (一季度 to
 * 四季度).
 */
package com.hr.plat.chart;

public class TestChartDataProvider implements ChartDataProvider {

	@Override
	public ChartDataList getChartDataList() {
		ChartDataList chartDataList = new ChartDataList();
		// Every item uses the three-argument constructor, so none carries a url. Each value is
		// read by its two names; for example, 收文 with 三季度 is 3524.
		chartDataList.addComplexChartData(new ComplexChartData("发文", "一季度", 1000));
		chartDataList.addComplexChartData(new ComplexChartData("发文", "二季度", 782));
		chartDataList.addComplexChartData(new ComplexChartData("发文", "三季度", 524));
		chartDataList.addComplexChartData(new ComplexChartData("发文", "四季度", 1127));
		chartDataList.addComplexChartData(new ComplexChartData("收文", "一季度", 700));
		chartDataList.addComplexChartData(new ComplexChartData("收文", "二季度", 2782));
		chartDataList.addComplexChartData(new ComplexChartData("收文", "三季度", 3524));
		chartDataList.addComplexChartData(new ComplexChartData("收文", "四季度", 2127));
		chartDataList.addComplexChartData(new ComplexChartData("呈批件", "一季度",  880));
		chartDataList.addComplexChartData(new ComplexChartData("呈批件", "二季度", 2000));
		chartDataList.addComplexChartData(new ComplexChartData("呈批件", "三季度", 1200));
		chartDataList.addComplexChartData(new ComplexChartData("呈批件", "四季度", 1800));
		return chartDataList;
		
	}
	
	public static void main(String[] args) {
	}

}
