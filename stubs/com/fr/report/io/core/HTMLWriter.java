// Stand-in for com.fr.report.io.core.HTMLWriter (an outside reporting engine that no registry serves).
package com.fr.report.io.core;

import com.fr.report.ReportPage;

public abstract class HTMLWriter {

	private final ReportPage reportPage;

	public HTMLWriter(ReportPage reportPage, int x, int y) {
		this.reportPage = reportPage;
	}

	public ReportPage getReportPage() {
		return reportPage;
	}

	protected abstract double getToolbarHeight();

	public abstract void writePage();
}
