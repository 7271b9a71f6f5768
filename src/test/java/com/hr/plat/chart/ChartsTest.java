/*
 * Checks two ways of making charts. ChartDesign draws bar, pie, line and meter charts as PNG bytes
 * into one shared stream and returns an HTML image map, and the test reads the image width back
 * with ImageIO and searches the map text. The stream is reset between charts, so each width check
 * sees only the latest image. StatisticGraph turns categories of named values into a chart script
 * string, and the test checks that string's data and options and its length.
 */
package com.hr.plat.chart;

import static org.junit.Assert.*;

import com.hr.graph.StatisticCategory;
import com.hr.graph.StatisticElement;
import com.hr.graph.StatisticGraph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** PNG charts (JFreeChart) from data given, with their image maps, and the VML chart script. */
public class ChartsTest {

    /**
     * A fresh provider is built on each call. Q1 and Q2 carry links and Q3 has none, so the maps
     * are checked for an entry without a link.
     */
    static ChartDataProvider quarters() {
        return () -> {
            ChartDataList list = new ChartDataList();
            list.addSignleChartData(new SingleChartData("Q1", 30, "list.jsp?q=1"));
            list.addSignleChartData(new SingleChartData("Q2", 50, "list.jsp?q=2"));
            list.addSignleChartData(new SingleChartData("Q3", 20));
            return list;
        };
    }

    /**
     * Decodes the whole stream as one image, which only works if the stream holds a single PNG;
     * that is why the stream is reset before every chart.
     */
    static int width(ByteArrayOutputStream png) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(png.toByteArray())).getWidth();
    }

    @Test
    public void pngChartsWithLinks() throws Exception {
        ChartDesign design = new ChartDesign();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        String map = design.buildBarChart(400, 300, "Sent", "quarter", "count", quarters(), png, "barmap");
        assertEquals(400, width(png));
        assertTrue(map, map.contains("<map id=\"barmap\" name=\"barmap\">") && map.contains("href=\"list.jsp?q=2\""));
        // Q3 has no link, and the missing link must not show up as the text null in the map.
        assertFalse(map, map.contains("null"));
        png.reset();
        map = design.buildPieChart(300, 300, "Share", quarters(), png, "piemap");
        assertEquals(300, width(png));
        assertTrue(map, map.contains("href=\"list.jsp?q=1\""));
        png.reset();
        // An empty map name gives null instead of a map element, although the PNG is still written
        // to the stream.
        assertNull(design.buildPieChart(300, 300, "Share", quarters(), png, ""));
        png.reset();
        ChartDataProvider twoSeries = () -> {
            ChartDataList list = new ChartDataList();
            list.addComplexChartData(new ComplexChartData("in", "Q1", 3));
            list.addComplexChartData(new ComplexChartData("out", "Q1", 5));
            return list;
        };
        // Two series share the category Q1. The map name is null and the returned map is ignored;
        // only the image size is checked.
        design.buildLineChart(500, 200, "Mail", "quarter", "count", twoSeries, png, null);
        assertEquals(500, width(png));
        png.reset();
        design.buildMeterChart(250, 250, "Load", "items", quarters(), png);
        assertEquals(250, width(png));
        // Keeps the meter drawn from quarters(), whose first value is 30, to compare it with one
        // drawn from a provider that gives 40.
        byte[] thirty = png.toByteArray();
        png.reset();
        design.buildMeterChart(250, 250, "Load", "items", () -> {
            ChartDataList list = new ChartDataList();
            list.addSignleChartData(new SingleChartData("now", 40));
            return list;
        }, png);
        assertFalse("the needle shows the provider's value", java.util.Arrays.equals(thirty, png.toByteArray()));
    }

    @Test
    public void vmlChartScript() throws Exception {
        StatisticGraph graph = new StatisticGraph();
        StatisticCategory one = new StatisticCategory();
        one.setName("one");
        one.setElements(new StatisticElement[] {new StatisticElement("A", 210), new StatisticElement("B", 12.5, "#ff0000")});
        StatisticCategory two = new StatisticCategory();
        two.setName("two");
        two.setElements(new StatisticElement[] {new StatisticElement("A", 410), new StatisticElement("B", 320)});
        try {
            // A graph with no type set must throw, and only the start of the message is checked.
            graph.build(new StatisticCategory[] {one, two});
            fail("no chart type");
        } catch (Exception ex) {
            assertTrue(ex.getMessage().startsWith("未指定统计图类型"));
        }
        graph.setType("bar");
        graph.setTitle("Visits");
        String html = graph.build(new StatisticCategory[] {one, two});
        // The data string starts with a comma and the element names as its header, followed by one
        // row per category separated by semicolons. Type and title go in the options string, and
        // the colour given to element B follows it.
        assertTrue(html, html.contains(",A,B;one,210,12.5;two,410,320\",\"type:bar;showVal:t;title:Visits\",\"#ff0000\""));
        // The ct1 setup must appear in the output before the document.write call.
        assertTrue(html.indexOf("ct1") < html.indexOf("document.write"));
        // A second build on the same graph with a single category must leave out the style block
        // and stay under 300 characters.
        String again = graph.build(one);
        assertFalse(again, again.contains("<style") || again.length() > 300);
    }
}
