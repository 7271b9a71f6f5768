// Stand-in for com.fr.report.MultiReport (an outside reporting engine that no registry serves).
package com.fr.report;

import java.util.ArrayList;
import java.util.List;

public class MultiReport {

	private final List names = new ArrayList();

	private final List reports = new ArrayList();

	public void addReport(int index, String name, Report report) {
		names.add(index, name);
		reports.add(index, report);
	}

	public int getReportCount() {
		return reports.size();
	}

	public Report getReport(int index) {
		return (Report) reports.get(index);
	}

	public String getReportName(int index) {
		return (String) names.get(index);
	}
}
