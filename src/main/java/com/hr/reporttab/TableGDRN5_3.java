/*
 * Report sheet over rows 9 to 25 and columns 4 to 22 that keeps no state and returns an empty
 * string for every cell.
 */
package com.hr.reporttab;

/**
 * 事业编制情况
 * 基本按照机构来计数
 */
public class TableGDRN5_3 extends CellDataAbstract {
	public TableGDRN5_3(){
		
	}
 
	@Override
	public String getCellValue(int row, int col) {
		return "";
	}

	@Override
	public int getBeginRow() {
		return 9;
	}

	@Override
	public int getEndRow() {
		return 25;
	}
	
	@Override 
	public int getEndCol(){
		return 22;
	}
	
	@Override
	public int getBeginCol() {
		return 4;
	}

}
