/*
 * Renders a vertical bar chart of a fixed five-value dataset as a 500 by 400 PNG onto a caller's
 * stream, and prints the matching HTML image map to standard output. build creates the dataset and
 * makes the chart through ChartFactory. It then restyles the fonts with applyFonts and swaps in a
 * BarRenderer that draws centred value labels and gives each bar a link. The image map is built
 * from the rendering info filled while the PNG is written, so the two writes must stay in that
 * order.
 */
package com.hr.plat.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.urls.StandardCategoryURLGenerator;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

public class Untitled1
{

    public Untitled1()
    {
    }

    /**
     * Sets fonts on the title, both axes and the legend of a chart made by
     * ChartFactory.createBarChart; the casts rely on that factory giving a CategoryPlot with a
     * NumberAxis for values. The title and axis labels use the escaped font names, and the tick
     * labels use sans-serif.
     */
    private static void applyFonts(JFreeChart jfreechart)
    {
        CategoryPlot categoryplot = (CategoryPlot)jfreechart.getPlot();
        NumberAxis numberaxis = (NumberAxis)categoryplot.getRangeAxis();
        CategoryAxis categoryaxis = categoryplot.getDomainAxis();
        LegendTitle legendtitle = jfreechart.getLegend();
        TextTitle texttitle = jfreechart.getTitle();
        texttitle.setFont(new Font("\u9ED1\u4F53", Font.PLAIN, 20));
        categoryaxis.setTickLabelFont(new Font("sans-serif", Font.PLAIN, 11));
        categoryaxis.setLabelFont(new Font("\u5B8B\u4F53", Font.PLAIN, 12));
        numberaxis.setTickLabelFont(new Font("sans-serif", Font.PLAIN, 12));
        numberaxis.setLabelFont(new Font("\u9ED1\u4F53", Font.PLAIN, 12));
        // The legend is null when the chart was created with the legend off, as build does, so it
        // is only styled when present.
        if(legendtitle != null)
            legendtitle.setItemFont(new Font("\u5B8B\u4F53", Font.PLAIN, 12));
    }

    /**
     * Writes the PNG to out and the image map to standard output; out is not closed here. An
     * IOException from writing reaches the caller, while other exceptions are printed and
     * swallowed.
     */
    public static void build(OutputStream out)
        throws IOException
    {
        CategoryDataset categorydataset = createDataset();
        // No category axis label is given, and the legend, tooltips and URLs are all off; links
        // are added afterwards through the replacement renderer.
        JFreeChart jfreechart = ChartFactory.createBarChart("\u6C34\u679C\u4EA7\u91CF\u56FE", null, "\u4EA7\u91CF", categorydataset, PlotOrientation.VERTICAL, false, false, false);
        applyFonts(jfreechart);
        CategoryPlot categoryplot = jfreechart.getCategoryPlot();
        // Replaces the factory's renderer; the base settings made below apply to every series and
        // every bar.
        CategoryItemRenderer cateItemRenderer = new BarRenderer();
        // The standard label generator prints each bar's value, e.g. 412 on the b1 bar, centred
        // inside the bar with no rotation by the position set below.
        cateItemRenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        cateItemRenderer.setBaseItemLabelsVisible(true);
        ItemLabelPosition itemlabelposition = new ItemLabelPosition(ItemLabelAnchor.CENTER, TextAnchor.CENTER, TextAnchor.CENTER, 0.0D);
        cateItemRenderer.setBasePositiveItemLabelPosition(itemlabelposition);
        // Each bar links to detail.jsp with its series and category as query parameters, and these
        // become the hrefs of the image map areas.
        StandardCategoryURLGenerator ddr = new StandardCategoryURLGenerator("detail.jsp");
        cateItemRenderer.setBaseItemURLGenerator(ddr);
        categoryplot.setRenderer(cateItemRenderer);
        try
        {
            // PNG goes to the given stream, the HTML image map to standard output
            ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
            ChartUtilities.writeChartAsPNG(out, jfreechart, 500, 400, info);
            PrintWriter pw = new PrintWriter(System.out);
            // The map is named querysmap, and the last argument switches its tooltips to the
            // OverLib form.
            ChartUtilities.writeImageMap(pw, "querysmap", info, true);
            // Flushed rather than closed, because closing the writer would also close System.out.
            pw.flush();
        }
        catch(Exception ex)
        {
            // Rethrown so that I/O failures on out reach the caller as the declared IOException
            // instead of being swallowed with the rest.
            if(ex instanceof IOException)
                throw (IOException)ex;
            ex.printStackTrace();
        }
    }

    /**
     * One series, bj, over five categories, so the chart shows five bars rising from 100 to 500.
     */
    private static CategoryDataset createDataset()
    {
        DefaultCategoryDataset defaultcategorydataset = new DefaultCategoryDataset();
        defaultcategorydataset.addValue(100D, "bj", "applet");
        defaultcategorydataset.addValue(210D, "bj", "a3");
        defaultcategorydataset.addValue(300D, "bj", "a5");
        defaultcategorydataset.addValue(412D, "bj", "b1");
        defaultcategorydataset.addValue(500D, "bj", "c5");
        return defaultcategorydataset;
    }

    /**
     * Three series over the same five categories; within each category all three series share one
     * value, rising from 100 to 500 in steps of 100.
     */
    private static CategoryDataset createCityDataset()
    {
        DefaultCategoryDataset defaultcategorydataset = new DefaultCategoryDataset();
        defaultcategorydataset.addValue(100D, "\u5317\u4EAC", "\u82F9\u679C");
        defaultcategorydataset.addValue(100D, "\u4E0A\u6D77", "\u82F9\u679C");
        defaultcategorydataset.addValue(100D, "\u5E7F\u5DDE", "\u82F9\u679C");
        defaultcategorydataset.addValue(200D, "\u5317\u4EAC", "\u68A8\u5B50");
        defaultcategorydataset.addValue(200D, "\u4E0A\u6D77", "\u68A8\u5B50");
        defaultcategorydataset.addValue(200D, "\u5E7F\u5DDE", "\u68A8\u5B50");
        defaultcategorydataset.addValue(300D, "\u5317\u4EAC", "\u8461\u8404");
        defaultcategorydataset.addValue(300D, "\u4E0A\u6D77", "\u8461\u8404");
        defaultcategorydataset.addValue(300D, "\u5E7F\u5DDE", "\u8461\u8404");
        defaultcategorydataset.addValue(400D, "\u5317\u4EAC", "\u9999\u8549");
        defaultcategorydataset.addValue(400D, "\u4E0A\u6D77", "\u9999\u8549");
        defaultcategorydataset.addValue(400D, "\u5E7F\u5DDE", "\u9999\u8549");
        defaultcategorydataset.addValue(500D, "\u5317\u4EAC", "\u8354\u679D");
        defaultcategorydataset.addValue(500D, "\u4E0A\u6D77", "\u8354\u679D");
        defaultcategorydataset.addValue(500D, "\u5E7F\u5DDE", "\u8354\u679D");
        return defaultcategorydataset;
    }

    /**
     * Builds a separately styled bar chart with tooltips on: gradient backgrounds for the chart
     * and title, a transparent plot, and a value axis fixed to 0 to 800 with integer ticks.
     */
    private static JFreeChart createChart(CategoryDataset categorydataset)
    {
        JFreeChart jfreechart = ChartFactory.createBarChart("Bar Chart Demo 9", null, "Value", categorydataset, PlotOrientation.VERTICAL, false, true, false);
        TextTitle texttitle = jfreechart.getTitle();
        // Border widths run top, left, bottom, right, so only a one-pixel line is drawn under the
        // title.
        texttitle.setBorder(0.0D, 0.0D, 1.0D, 0.0D);
        // Red fades to white over 350 pixels horizontally and repeats, because the last argument
        // makes the gradient cyclic.
        texttitle.setBackgroundPaint(new GradientPaint(0.0F, 0.0F, Color.red, 350F, 0.0F, Color.white, true));
        texttitle.setExpandToFitSpace(true);
        jfreechart.setBackgroundPaint(new GradientPaint(0.0F, 0.0F, Color.yellow, 350F, 0.0F, Color.white, true));
        CategoryPlot categoryplot = (CategoryPlot)jfreechart.getPlot();
        categoryplot.setNoDataMessage("NO DATA!");
        // A null plot background lets the chart's yellow gradient show through behind the bars.
        categoryplot.setBackgroundPaint(null);
        categoryplot.setInsets(new RectangleInsets(10D, 5D, 5D, 5D));
        categoryplot.setOutlinePaint(Color.black);
        categoryplot.setRangeGridlinePaint(Color.gray);
        categoryplot.setRangeGridlineStroke(new BasicStroke(1.0F));
        createPaints();
        NumberAxis numberaxis = (NumberAxis)categoryplot.getRangeAxis();
        numberaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // With a fixed range the axis no longer scales to the data, so values above 800 fall
        // outside the plot.
        numberaxis.setRange(0.0D, 800D);
        numberaxis.setTickMarkPaint(Color.black);
        return jfreechart;
    }

    /**
     * Five gradient paints, each pairing a base colour with white, in the order red, green, blue,
     * orange, magenta.
     */
    private static Paint[] createPaints()
    {
        Paint apaint[] = new Paint[5];
        apaint[0] = new GradientPaint(0.0F, 0.0F, Color.red, 0.0F, 0.0F, Color.white);
        apaint[1] = new GradientPaint(0.0F, 0.0F, Color.green, 0.0F, 0.0F, Color.white);
        apaint[2] = new GradientPaint(0.0F, 0.0F, Color.blue, 0.0F, 0.0F, Color.white);
        apaint[3] = new GradientPaint(0.0F, 0.0F, Color.orange, 0.0F, 0.0F, Color.white);
        apaint[4] = new GradientPaint(0.0F, 0.0F, Color.magenta, 0.0F, 0.0F, Color.white);
        return apaint;
    }

    public static void main3(String args[])
    {
        new Untitled1();
    }
}
