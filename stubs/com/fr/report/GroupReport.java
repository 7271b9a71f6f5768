// Stand-in for com.fr.report.GroupReport (an outside reporting engine that no registry serves).
// A formula "=$NAME" in a cell shows the value of the data column NAME in the data's first row.
package com.fr.report;

import com.fr.data.AbstractTableData;
import com.fr.report.cellElement.Formula;

public class GroupReport extends Report {

	private AbstractTableData tableData;

	public void setTableData(AbstractTableData tableData) {
		this.tableData = tableData;
	}

	protected Object evaluate(Object value) {
		String text = value instanceof Formula ? value.toString() : null;
		if (text == null || !text.startsWith("=$") || tableData == null || tableData.getRowCount() < 1) {
			return value;
		}
		for (int i = 0; i < tableData.getColumnCount(); i++) {
			if (text.substring(2).equals(tableData.getColumnName(i))) {
				return tableData.getValueAt(0, i);
			}
		}
		return "";
	}
}
