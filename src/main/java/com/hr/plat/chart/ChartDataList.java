/*
 * Collects single-series and multi-series chart points in the order they are added and converts
 * them into a JFreeChart line dataset, a bar dataset or a pie dataset. The conversion methods also
 * set the legend flag, so isLegend only reports a meaningful value after one of them has run.
 */
package com.hr.plat.chart;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.category.DefaultCategoryDataset;

public class ChartDataList {

	/**
	 * Set to true by the line and bar conversions when any ComplexChartData is present, and always
	 * by the pie conversion; nothing sets it back to false.
	 */
	private boolean legend;
	
	private List dataList = null;

	public ChartDataList() {
		this.dataList = new ArrayList();
	}

	public void addSignleChartData(SingleChartData chartdata) {
		this.dataList.add(chartdata);
	}

	public void addComplexChartData(ComplexChartData chartdata) {
		this.dataList.add(chartdata);
	}

	/**
	 * @return the legend
	 */
	boolean isLegend() {
		return legend;
	}

	/**
	 * 获取曲线图数据集
	 * 
	 * @return
	 */
	DefaultCategoryDataset getLineDataset() {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		int size = this.dataList.size();
		for (int i = 0; i < size; i++) {
			Object dataobj = this.dataList.get(i);
			if (dataobj instanceof ComplexChartData) {
				this.legend = true;
				ComplexChartData chartdata = (ComplexChartData) dataobj;
				String rowKey = chartdata.getCategoryName1();
				String columnKey = chartdata.getCategoryName2();
				dataset.addValue(chartdata.getCategoryValue(), rowKey,
						columnKey);
			} else if (dataobj instanceof SingleChartData) {
				SingleChartData chartdata = (SingleChartData) dataobj;
				// Every single-series point shares this one row key, so all of them form one line
				// series.
				String rowKey = "highrun";
				String columnKey = chartdata.getCategoryName();
				dataset.addValue(chartdata.getCategoryValue(), rowKey,
						columnKey);
			}
		}
		return dataset;
	}

	HRBarDataset getBarDataset() {
		HRBarDataset dataset = new HRBarDataset();
		int size = this.dataList.size();
		for (int i = 0; i < size; i++) {
			Object dataobj = this.dataList.get(i);
			if (dataobj instanceof ComplexChartData) {
				this.legend = true;
				ComplexChartData chartdata = (ComplexChartData) dataobj;
				dataset.addComplexChartData(chartdata);
			} else if (dataobj instanceof SingleChartData) {
				SingleChartData chartdata = (SingleChartData) dataobj;
				dataset.addSingleChartData(chartdata);
			}
		}
		return dataset;
	}

	HRPieDataset getPieDataset() {
		// Pie charts always show a legend, whatever data the list holds.
		this.legend = true;
		HRPieDataset dataset = new HRPieDataset();
		int size = this.dataList.size();
		for (int i = 0; i < size; i++) {
			Object dataobj = this.dataList.get(i);
			// Each element is cast to SingleChartData, so a list holding a ComplexChartData throws
			// ClassCastException here.
			dataset.addChartData((SingleChartData) dataobj);
		}
		return dataset;
	}

	public static void main(String args[]) {
	}
}
