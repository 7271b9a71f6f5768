// Stand-in for com.fr.report.io.ExcelExporter (an outside reporting engine that no registry serves).
// Writes one sheet per report, named as given. Reports made here hold no cells, so the sheets
// stay empty.
package com.fr.report.io;

import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import com.fr.report.MultiReport;

public class ExcelExporter {

	private final OutputStream out;

	public ExcelExporter(OutputStream out) {
		this.out = out;
	}

	public void exportMultiReport(MultiReport multiReport) throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		for (int i = 0; i < multiReport.getReportCount(); i++) {
			book.createSheet(multiReport.getReportName(i));
		}
		book.write(out);
	}
}
