// Stand-in for com.fr.report.GroupReport (an outside reporting engine that no registry serves).
package com.fr.report;

import com.fr.data.AbstractTableData;

public class GroupReport extends Report {

	private AbstractTableData tableData;

	public void setTableData(AbstractTableData tableData) {
		this.tableData = tableData;
	}
}
