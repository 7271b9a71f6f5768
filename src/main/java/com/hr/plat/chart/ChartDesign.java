/*
 * Renders JFreeChart charts as PNG images into a stream the caller supplies: a dial meter, a line
 * chart, a pie chart and a bar chart. Each builder takes its data from the ChartDataList returned
 * by the given ChartDataProvider. It then builds the chart, either through ChartFactory or as a
 * hand-built DialPlot, sets fonts, and writes the image at the requested pixel size. When the pie
 * and bar builders get a non-empty map name, they attach a URL generator that reads links from
 * HRPieDataset or HRBarDataset and collect rendering info while drawing. buildImageMap then turns
 * that info into HTML map text, which they return. Otherwise they return null. The meter builder
 * returns an empty string and the line builder returns null.
 */
package com.hr.plat.chart;

import java.awt.Color;
import java.awt.Font;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.DialValueIndicator;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialRange;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.urls.CategoryURLGenerator;
import org.jfree.chart.urls.PieURLGenerator;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.TextAnchor;

public class ChartDesign {
	//图形类型
	public static final int 
			CHART_TYPE_BAR 		= 1, 
			CHART_TYPE_PIE 		= 2, 
			CHART_TYPE_LINE	 	= 3;
	
	public String buildMeterChart(
			int 			 	chartWidth, 
			int 				chartHeight, 
			String 				chartTitle, 
			String 				dialTextAnnotation,
			ChartDataProvider 	chartDataProvider, 
			OutputStream 		chartOutStream
	) throws Exception {
		// The scale runs from dMin to dMax (0 to 60). dStart and dExtent are the angle in degrees
		// where the scale begins and how far it sweeps. dIncrement spaces the major ticks, which
		// gives labelled ticks at 0, 5, 10, …, 60 (13 in all).
		double dMin=       0;
		double dMax=      60;
		double dStart=  -120;
		double dExtent= -300;
		double dIncrement= 5;
		
		// This is the number of minor ticks drawn between neighbouring major ticks, so each 5-unit
		// step is cut into five 1-unit steps.
		int tickcount=4;
		// The needle value is the first value the provider holds.
		double dValue=chartDataProvider.getChartDataList().getLineDataset().getValue(0, 0).doubleValue();
		DialPlot dialplot = new DialPlot();
		// Wrapping the single number in a DefaultValueDataset makes it dataset 0 of the plot,
		// which both the pointer and the value indicator read.
		DefaultValueDataset standarddialrange = new DefaultValueDataset(dValue);
		{
			// Three adjoining coloured bands cover 1–20, 20–40 and 40–60 on the scale. They share
			// radii 0.52 to 0.55, so together they draw as one thin ring.
			StandardDialRange stddr = new StandardDialRange(  1, 20, Color.blue);
			stddr.setInnerRadius(0.52D);
			stddr.setOuterRadius(0.55D);
			dialplot.addLayer(stddr);
		}
		{
			StandardDialRange stddr = new StandardDialRange( 20, 40, Color.yellow);
			stddr.setInnerRadius(0.52D);
			stddr.setOuterRadius(0.55D);
			dialplot.addLayer(stddr);
		}
		{
			StandardDialRange stddr = new StandardDialRange( 40, 60, Color.red);
			stddr.setInnerRadius(0.52D);
			stddr.setOuterRadius(0.55D);
			dialplot.addLayer(stddr);
		}
		dialplot.setDataset(standarddialrange);
		dialplot.setDialFrame(new StandardDialFrame());
		dialplot.setBackground(new DialBackground());
		// The annotation text is the dialTextAnnotation argument. Radius 0.7 places it between the
		// hub and the tick ring at 0.9.
		DialTextAnnotation dialTextAnnotation1 = new DialTextAnnotation(dialTextAnnotation);
		dialTextAnnotation1.setFont(new Font("宋体", Font.BOLD, 14));
		dialTextAnnotation1.setRadius(0.7D);
		dialplot.addLayer(dialTextAnnotation1);
		// Index 0 ties this numeric readout to the dataset set above, so it shows the same number
		// the needle points at.
		DialValueIndicator dialValueIndicator = new DialValueIndicator(0);
		dialplot.addLayer(dialValueIndicator);
		// Dataset 0 is measured against scale index 0 unless it is remapped, so the needle angle
		// is computed on this 0–60 scale.
		StandardDialScale standarddialscale = new StandardDialScale(dMin, dMax, dStart, dExtent, dIncrement, tickcount);
		standarddialscale.setTickRadius(0.9D);
		standarddialscale.setTickLabelOffset(0.15D);
		standarddialscale.setTickLabelFont(new Font("Dialog", Font.PLAIN, 14));
		dialplot.addScale(0, standarddialscale);
		dialplot.addPointer(new DialPointer.Pin());
		DialCap dialCap = new DialCap();
		dialplot.setCap(dialCap);
		JFreeChart jfreechart = new JFreeChart(chartTitle, dialplot);
	    // The theme is applied before the title font is set, because applying a theme afterwards
	    // would reset the title font.
	    ChartUtilities.applyCurrentTheme(jfreechart);
	    TextTitle textTitle = jfreechart.getTitle();
	    textTitle.setFont(new Font("宋体", Font.BOLD, 20));
	    // No rendering info is passed, so no clickable areas are recorded and the meter has no
	    // image map.
	    ChartUtilities.writeChartAsPNG(chartOutStream, jfreechart, chartWidth, chartHeight, null);
		// This method always returns an empty string, whatever the data.
		return "";
	}
	
	/**
	 * 制作折线图
	 * 
	 * @param chartWidth     图形宽度
	 * @param chartHeight    图形高度
	 * @param chartTitle     图形标题
	 * @param domainLabel    x轴标题
	 * @param rangeLabel     y轴标题
	 * @param chartDataProvider	   图形数据容器获取器，本方法从容器中实例化出所需数据需要的数据
	 * @param chartOutStream 图形输出流
	 * @param imageMapName   未使用
	 * @return 总是返回null
	 * @throws Exception
	 */
	public String buildLineChart(
			int 			 	chartWidth, 
			int 				chartHeight, 
			String 				chartTitle, 
			String				domainLabel,
			String				rangeLabel,
			ChartDataProvider 	chartDataProvider, 
			OutputStream 		chartOutStream,
			String				imageMapName
	) throws Exception {
		ChartDataList chartDataList = chartDataProvider.getChartDataList();							//获得图形数据容器
		// Legend visibility follows chartDataList.isLegend(). The two false flags turn off
		// tooltips and URLs, so this chart carries no links.
		JFreeChart jfreechart = ChartFactory.createLineChart(
				chartTitle, 
				domainLabel, 
				rangeLabel, 
				chartDataList.getLineDataset(), 
				PlotOrientation.VERTICAL,	
				chartDataList.isLegend(),	
				false, 
				false
		);
		CategoryPlot plot=(CategoryPlot)jfreechart.getPlot();
		
      CategoryAxis domainAxis = plot.getDomainAxis();
      NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();

      // The cast relies on createLineChart installing a LineAndShapeRenderer. Turning on base
      // shapes draws a marker at each data point on the lines.
      LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();
		renderer.setBaseShapesVisible(true);
		
      TextTitle textTitle = jfreechart.getTitle();
      textTitle.setFont(new Font("黑体", Font.PLAIN, 20));
      // getLegend() returns null when the chart was built without a legend, which is why the font
      // is only set inside the null check.
      LegendTitle legendTitle = jfreechart.getLegend();
      if(legendTitle!=null) {
      	legendTitle.setItemFont(new Font("宋体", Font.PLAIN, 12));
      }
      // A named font that is not installed is replaced by AWT's default font, so the labels still
      // render.
      domainAxis.setTickLabelFont(new Font("宋体", Font.PLAIN, 11));
      domainAxis.setLabelFont(new Font("宋体", Font.PLAIN, 12));
      rangeAxis.setTickLabelFont(new Font("宋体", Font.PLAIN, 11));
      rangeAxis.setLabelFont(new Font("宋体", Font.PLAIN, 12));
      
      ChartUtilities.writeChartAsPNG(chartOutStream, jfreechart, chartWidth, chartHeight, null);
      
      return null;
	}
	
	/**
	 * 制作饼图
	 * 
	 * @param chartWidth     图形宽度
	 * @param chartHeight    图形高度
	 * @param chartTitle     图形标题
	 * @param chartDataProvider	   图形数据容器获取器，本方法从容器中实例化出所需数据需要的数据
	 * @param chartOutStream 图形输出流
	 * @param imageMapName   图形Map标签的name（假如不需要用图形做超连接，传入“”）
	 * @return 图形的HTML的Map标签；不需要超连接时返回null
	 * @throws Exception
	 */
	public String buildPieChart(
			int 			 	chartWidth, 
			int 				chartHeight, 
			String 				chartTitle, 
			ChartDataProvider 	chartDataProvider, 
			OutputStream 		chartOutStream,
			String				imageMapName
	) throws Exception {
		ChartDataList chartDataList = chartDataProvider.getChartDataList();							//获得图形数据容器
		// The legend is always shown here, unlike the line and bar builders, which read
		// isLegend().
		JFreeChart jfreechart = ChartFactory.createPieChart(
				chartTitle, 
				chartDataList.getPieDataset(), 
				true, 						//true-有图例; false-没有图例
				false, 						//true-生成提示; false-不生成提示
				false						//true-生成URL; false-不生成URL
		);

		PiePlot piePlot = (PiePlot) jfreechart.getPlot();

      TextTitle textTitle = jfreechart.getTitle();
      textTitle.setFont(new Font("黑体", Font.PLAIN, 20));
      LegendTitle legendTitle = jfreechart.getLegend();
      if(legendTitle!=null) {
      	legendTitle.setItemFont(new Font("宋体", Font.PLAIN, 12));
      }
      piePlot.setLabelFont(new Font("宋体", Font.PLAIN, 12));
      // {0} is the section key, {1} its value and {2} its share of the total. For example, key A
      // with value 30 out of a total of 120 is labelled A(30,25%).
      piePlot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}({1},{2})"));
      
      ChartRenderingInfo chartRenderingInfo = null;
      // A null or empty imageMapName skips both the URL generator and the rendering info, and the
      // method then returns null.
      if(imageMapName!=null && !imageMapName.equals("")) {
	      piePlot.setURLGenerator(new PieURLGenerator(){
				public String generateURL(
						PieDataset pieDataset,
						Comparable comparable, 
						int categoryIndex
				) {
					try {
						// The link is looked up by the text of the section key. If the dataset is
						// not an HRPieDataset, the cast throws and that section gets no link.
						return ((HRPieDataset) pieDataset).getUrl(comparable.toString());
					} catch(Exception e) {
						return null;
					}
				}
	      });
	      // The rendering info must exist before writeChartAsPNG, because it gathers the clickable
	      // areas and their URLs while the chart is drawn. buildImageMap reads them afterwards.
	      chartRenderingInfo = new ChartRenderingInfo();
      }
      
      ChartUtilities.writeChartAsPNG(chartOutStream, jfreechart, chartWidth, chartHeight, chartRenderingInfo);

      // This repeats the earlier check, so buildImageMap is only reached when chartRenderingInfo
      // was created and filled.
      if(imageMapName!=null && !imageMapName.equals(""))
      	return this.buildImageMap(imageMapName, chartRenderingInfo);
      else
      	return null;
	}
	
   /**
    * Builds a vertical bar chart from getBarDataset() and labels each bar with its value. It
    * returns HTML map text when imageMapName is non-empty and null otherwise.
    */
   public String buildBarChart(
			int 			 	chartWidth, 
			int 				chartHeight, 
			String 				chartTitle, 
			String				domainLabel,
			String				rangeLabel,
			ChartDataProvider 	chartDataProvider, 
			OutputStream 		chartOutStream,
			String				imageMapName
   ) throws Exception {

      ChartDataList chartDataList = chartDataProvider.getChartDataList();

      // The factory's tooltip and URL flags stay off; links are added later through the
      // replacement renderer instead.
      JFreeChart jfreechart = ChartFactory.createBarChart(
    		  		chartTitle, 
                  domainLabel, 
                  rangeLabel, 
                  chartDataList.getBarDataset(), 
                  PlotOrientation.VERTICAL, 
                  chartDataList.isLegend() ,
                  false, 
                  false 
      );

      CategoryPlot plot = jfreechart.getCategoryPlot();
      NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();                //Y轴
      CategoryAxis domainAxis = plot.getDomainAxis();          //X轴

      LegendTitle legendTitle = jfreechart.getLegend();                        //图例
      TextTitle textTitle = jfreechart.getTitle();                           //标题
      textTitle.setFont(new Font("黑体", Font.PLAIN, 20));
      domainAxis.setTickLabelFont(new Font("宋体", Font.PLAIN, 11));       //X轴坐标上的显示的文字
      domainAxis.setLabelFont(new Font("宋体", Font.PLAIN, 12));           //X轴的标题
      rangeAxis.setTickLabelFont(new Font("宋体", Font.PLAIN, 11));        //Y轴坐标上的显示的文字
      rangeAxis.setLabelFont(new Font("宋体", Font.PLAIN, 12));            //Y轴的标题

      if(legendTitle!=null) {
      	legendTitle.setItemFont(new Font("宋体", Font.PLAIN, 12));
      }
      // The factory's renderer is replaced here, so every later renderer setting, including the
      // URL generator, has to go on cateItemRenderer.
      CategoryItemRenderer cateItemRenderer = new BarRenderer();
      plot.setRenderer(cateItemRenderer);
      // Value labels use the default category label format and sit centred inside each bar with no
      // rotation. Only the position for positive values is set, so negative bars keep the
      // renderer's default label position.
      cateItemRenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
      cateItemRenderer.setBaseItemLabelsVisible(true);
      ItemLabelPosition itemlabelposition = new ItemLabelPosition(ItemLabelAnchor.CENTER, TextAnchor.CENTER, TextAnchor.CENTER, 0.0D);
      cateItemRenderer.setBasePositiveItemLabelPosition(itemlabelposition);

      ChartRenderingInfo chartRenderingInfo = null;
      if(imageMapName!=null && !imageMapName.equals("")) {
	      CategoryURLGenerator urlGenerator = new CategoryURLGenerator(){
				@Override
				public String generateURL(
						CategoryDataset dataset,
						int series, 
						int category
				) {
					try {
						// series is the dataset row and category the column. getUrl rebuilds the
						// same row.column key that was used when the value was stored. A dataset
						// of any other type makes the cast throw, and that bar gets no link.
						return ((HRBarDataset) dataset).getUrl(series, category);
					} catch(Exception e) {
						return null;
					}
				}
	      };
	      cateItemRenderer.setBaseItemURLGenerator(urlGenerator);
	      chartRenderingInfo = new ChartRenderingInfo();
      }
      
      ChartUtilities.writeChartAsPNG(chartOutStream, jfreechart, chartWidth, chartHeight, chartRenderingInfo);

      if(imageMapName!=null && !imageMapName.equals(""))
      	return this.buildImageMap(imageMapName, chartRenderingInfo);
      else
      	return null;
	}

	/**
	 * Turns the areas recorded during writeChartAsPNG into an HTML map element named imageMapName
	 * and returns it as text. On failure it prints the stack trace and returns null, the same
	 * value callers get when no map was asked for.
	 */
	private String buildImageMap(String imageMapName, ChartRenderingInfo chartRenderingInfo) {
		PrintWriter pw = null;
		StringWriter stringWrite = null;
		try {
   		stringWrite = new StringWriter();
   		pw = new PrintWriter(stringWrite);
   		ChartUtilities.writeImageMap(pw, imageMapName, chartRenderingInfo, true);
   		pw.flush();
         return stringWrite.toString();
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {if(stringWrite!=null)stringWrite.close();} catch(Exception e1) {}
   		try {if(pw!=null)pw.close();} catch(Exception e1) {}
		}
	}

	public static void main(String aStrings[]) {
		ChartDesign chartDesign = new ChartDesign();
	}
}
