// Stand-in for com.fr.report.ReportPage (an outside reporting engine that no registry serves).
// A page has its size, its column widths and row heights and the laid out cells; no margins,
// header or footer.
package com.fr.report;

import java.util.List;

import com.fr.report.core.paint.PaintElement;

public class ReportPage {

	private final double width;

	private final double height;

	private int pageNumber = 1;

	private final double[] columnWidths, rowHeights;

	private final List elements;

	public ReportPage(double width, double height, double[] columnWidths, double[] rowHeights, List elements) {
		this.width = width;
		this.height = height;
		this.columnWidths = columnWidths;
		this.rowHeights = rowHeights;
		this.elements = elements;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public double getMarginTop() {
		return 0;
	}

	public double getMarginLeft() {
		return 0;
	}

	public double getMarginRight() {
		return 0;
	}

	public double getMarginBottom() {
		return 0;
	}

	public double getHeaderHeight() {
		return 0;
	}

	public double getFooterHeight() {
		return 0;
	}

	public Object getHeaderPaintable() {
		return null;
	}

	public Object getFooterPaintable() {
		return null;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public double[] getColumnWidthArray() {
		return columnWidths;
	}

	public double[] getRowHeightArray() {
		return rowHeights;
	}

	public int getPaintElementCount() {
		return elements.size();
	}

	public PaintElement getPaintElement(int index) {
		return (PaintElement) elements.get(index);
	}

	public boolean isHorizontalCenterOnPage() {
		return false;
	}

	public boolean isVerticalCenterOnPage() {
		return false;
	}
}
