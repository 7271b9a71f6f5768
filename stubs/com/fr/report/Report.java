// Stand-in for com.fr.report.Report (an outside reporting engine that no registry serves).
// A report made here holds no cells, no web attributes and no background, and lays out as one
// empty A4 page.
package com.fr.report;

import java.util.Collections;
import java.util.Iterator;

public abstract class Report {

	public ReportWebAttr getReportWebAttr() {
		return null;
	}

	public ReportSettings getReportSettings() {
		return new ReportSettings();
	}

	public CellElement getCellElement(int column, int row) {
		return null;
	}

	public Iterator generateReportPageIterator() {
		return Collections.singletonList(new ReportPage(794, 1123)).iterator();
	}
}
