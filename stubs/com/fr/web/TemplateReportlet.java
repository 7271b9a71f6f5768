// Stand-in for com.fr.web.TemplateReportlet (an outside reporting engine that no registry serves).
// The template file's own format is not read: the report made from an existing file is a
// GroupReport with no cells, so the project's code that hands it table data still runs.
package com.fr.web;

import java.io.File;
import java.io.FileNotFoundException;

import javax.servlet.http.HttpServletRequest;

import com.fr.report.GroupReport;
import com.fr.report.Report;

public class TemplateReportlet {

	private final File template;

	private Report report;

	public TemplateReportlet(File template) {
		this.template = template;
	}

	public void init(Object config) throws Exception {
		if (!template.isFile()) {
			throw new FileNotFoundException(template.getPath());
		}
		report = new GroupReport();
	}

	public Report getReport() {
		return report;
	}

	/** Without template parameters the request changes nothing. */
	public Report createReport(HttpServletRequest request) throws Exception {
		return report;
	}
}
