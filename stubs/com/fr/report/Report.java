// Stand-in for com.fr.report.Report (an outside reporting engine that no registry serves).
// A report is a grid of cells. It lays out as one page of fixed-size cells (80 by 20 px) with a
// plain style; a formula "=$NAME" takes its value from the column NAME of the report's data (see
// GroupReport), any other value is shown as it is. It has no web attributes and no background.
package com.fr.report;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.fr.base.FRFont;
import com.fr.base.background.Background;
import com.fr.report.core.paint.CellPaintElement;
import com.fr.report.hyperlink.Hyperlink;

public abstract class Report {

	public static final double CELL_WIDTH = 80, CELL_HEIGHT = 20;

	/** Cells by row, then column. */
	private final Map cells = new TreeMap();

	public ReportWebAttr getReportWebAttr() {
		return null;
	}

	public ReportSettings getReportSettings() {
		return new ReportSettings();
	}

	public CellElement getCellElement(int column, int row) {
		Map line = (Map) cells.get(Integer.valueOf(row));
		return line == null ? null : (CellElement) line.get(Integer.valueOf(column));
	}

	public void setCellElement(int column, int row, CellElement cell) {
		Map line = (Map) cells.get(Integer.valueOf(row));
		if (line == null) {
			cells.put(Integer.valueOf(row), line = new TreeMap());
		}
		line.put(Integer.valueOf(column), cell);
	}

	/** The value a cell shows: here its own value. */
	protected Object evaluate(Object value) {
		return value;
	}

	public Iterator generateReportPageIterator() {
		int columns = 0, rows = 0;
		List elements = new ArrayList();
		for (Iterator r = cells.entrySet().iterator(); r.hasNext();) {
			Map.Entry line = (Map.Entry) r.next();
			int row = ((Integer) line.getKey()).intValue();
			rows = Math.max(rows, row + 1);
			for (Iterator c = ((Map) line.getValue()).entrySet().iterator(); c.hasNext();) {
				Map.Entry cell = (Map.Entry) c.next();
				int column = ((Integer) cell.getKey()).intValue();
				columns = Math.max(columns, column + 1);
				Object value = evaluate(((CellElement) cell.getValue()).getValue());
				elements.add(new Cell(new Rectangle2D.Double(column * CELL_WIDTH, row * CELL_HEIGHT, CELL_WIDTH, CELL_HEIGHT), value));
			}
		}
		double[] widths = new double[columns], heights = new double[rows];
		java.util.Arrays.fill(widths, CELL_WIDTH);
		java.util.Arrays.fill(heights, CELL_HEIGHT);
		return Collections.singletonList(new ReportPage(794, 1123, widths, heights, elements)).iterator();
	}

	/** A laid out cell: thin black borders, text wrapped, numbers right and text left. */
	static final class Cell implements CellPaintElement, CellStyle {
		private final Rectangle2D rect;
		private final Object value;

		Cell(Rectangle2D rect, Object value) {
			this.rect = rect;
			this.value = value;
		}

		public Rectangle2D getClipRectangle() { return rect; }
		public Rectangle2D getPaintRectangle() { return rect; }
		public CellStyle getCellStyle() { return this; }
		public Object getValue() { return value; }
		public Hyperlink getHyperlink() { return null; }
		public String getTooltipText() { return null; }
		public int getBorderTop() { return 1; }
		public int getBorderBottom() { return 1; }
		public int getBorderLeft() { return 1; }
		public int getBorderRight() { return 1; }
		public Color getBorderTopColor() { return Color.black; }
		public Color getBorderBottomColor() { return Color.black; }
		public Color getBorderLeftColor() { return Color.black; }
		public Color getBorderRightColor() { return Color.black; }
		public Background getBackground() { return null; }
		public FRFont getFRFont() { return null; }
		public Format getFormat() { return null; }
		public int getHorizontalAlignment() { return 5; }
		public int getVerticalAlignment() { return 0; }
		public int getTextStyle() { return 0; }
	}
}
