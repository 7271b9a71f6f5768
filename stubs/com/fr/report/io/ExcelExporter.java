// Stand-in for com.fr.report.io.ExcelExporter (an outside reporting engine that no registry serves).
// Writes one sheet per report, named as given, holding the values of the report's laid out cells
// (numbers as numbers, the rest as text) at their rows and columns.
package com.fr.report.io;

import java.io.OutputStream;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import com.fr.report.MultiReport;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.core.paint.CellPaintElement;

public class ExcelExporter {

	private final OutputStream out;

	public ExcelExporter(OutputStream out) {
		this.out = out;
	}

	public void exportMultiReport(MultiReport multiReport) throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		for (int i = 0; i < multiReport.getReportCount(); i++) {
			HSSFSheet sheet = book.createSheet(multiReport.getReportName(i));
			for (Iterator pages = multiReport.getReport(i).generateReportPageIterator(); pages.hasNext();) {
				ReportPage page = (ReportPage) pages.next();
				for (int k = 0; k < page.getPaintElementCount(); k++) {
					CellPaintElement cell = (CellPaintElement) page.getPaintElement(k);
					int row = (int) Math.round(cell.getPaintRectangle().getY() / Report.CELL_HEIGHT);
					int column = (int) Math.round(cell.getPaintRectangle().getX() / Report.CELL_WIDTH);
					HSSFRow line = sheet.getRow(row) == null ? sheet.createRow(row) : sheet.getRow(row);
					Object value = cell.getValue();
					if (value instanceof Number) {
						line.createCell(column).setCellValue(((Number) value).doubleValue());
					} else if (value != null) {
						line.createCell(column).setCellValue(new HSSFRichTextString(value.toString()));
					}
				}
			}
		}
		book.write(out);
	}
}
