// Stand-in for com.fr.report.ReportPage (an outside reporting engine that no registry serves).
// A page has its size and page number only: no margins, header, footer, rows, columns or paint
// elements.
package com.fr.report;

import com.fr.report.core.paint.PaintElement;

public class ReportPage {

	private final double width;

	private final double height;

	private int pageNumber = 1;

	public ReportPage(double width, double height) {
		this.width = width;
		this.height = height;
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
		return new double[0];
	}

	public double[] getRowHeightArray() {
		return new double[0];
	}

	public int getPaintElementCount() {
		return 0;
	}

	public PaintElement getPaintElement(int index) {
		throw new IndexOutOfBoundsException("no paint element " + index);
	}

	public boolean isHorizontalCenterOnPage() {
		return false;
	}

	public boolean isVerticalCenterOnPage() {
		return false;
	}
}
