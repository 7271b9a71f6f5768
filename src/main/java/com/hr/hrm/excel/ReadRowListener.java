/*
 * Callback contract for ReadJxl.parseExcel: names wanted columns and key, receives each row.
 */
package com.hr.hrm.excel;

public interface ReadRowListener {
	public void onRow(String[] values);
	
	//返回列选择，或者说列数据串
	public String[] getColNames();
	
	//返回主键列
	public String getPrimaryKeyColName();
}
