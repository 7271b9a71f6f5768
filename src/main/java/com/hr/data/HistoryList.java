/*
 * Pages the log table with all columns, newest first by the split year, month, day, hour, minute
 * and second columns. It uses MutiQuery's single-table DataArr, so pageInfo and buttonInfo are
 * refreshed as a side effect.
 */
package com.hr.data;

import com.hr.util.IncString;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

public class HistoryList extends MutiQuery {

	/**
	 *
	 * @param pool 连接池
	 */
	public HistoryList(Object pool) {
		super(pool);
	}

	public String[][] getCopyTrace(HttpServletRequest request, int offset,
			int rows) {
		String t_sql = "";
		IncString.formatNull(request.getParameter("rows"));
		String tabs = tab.get("LogInfo", "RunAdmin");
		String fields = "";
		fields = "*";
		String whereSql = " where  2>1 " + t_sql;
		String orderby = " order by logyear desc,logmonth desc,logday desc,loghour desc,logminute desc,logsecond desc ";
		// The ip column is the count field used for the row total.
		return DataArr(rows, offset, fields, "ip", tabs, whereSql, orderby);
	}

	public static void main(String[] args) {

	}
}
