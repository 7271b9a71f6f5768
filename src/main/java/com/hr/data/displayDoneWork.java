/*
 * Holds search settings in public fields; getToSearchFinishGWlist passes titleStr, seleTitle (as
 * the AND/OR separator) and workflowID to displayDoneWork2, which builds the page.
 */
package com.hr.data;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;

public class displayDoneWork {
	private int rows = 0;
	private int offset = 0;
	private boolean finished = false;
	public int workflowID = -1;
	private String tabTitle = "";
	public String titleStr = "";
	public String queryType = "";
	public String seleTitle = "";

	/**
	 * Walks down from last year and returns one more than the first year with no gwlist table in
	 * runoffice, or 0 if none is missing.
	 */
	public int getUserGwBeginYear(Object pool) {
		BaseDataOP op = new BaseDataOP(pool);
		String gwlist = "";
		int returnInt = 0;
		int ThisYear = IncString.formatInt(Md5.date("yyyy"));
		for (int k = ThisYear - 1; k > 0; k--) {
			gwlist = new StringBuffer().append("gwlist").append(k).toString();
			if (!op.ifExistsTab(gwlist, "runoffice")) {
				returnInt = k + 1;
				break;
			}
		}
		return returnInt;
	}

	
	public String getToSearchFinishGWlist(int userId,int rows,int offset,Object pool)
	{
		displayDoneWork2 done = new displayDoneWork2(pool);
		return done.getToSearchFinishGWlist(titleStr, seleTitle, workflowID, userId, rows, offset);
	}
	
	public static void main(String[] args) {

	}
}
