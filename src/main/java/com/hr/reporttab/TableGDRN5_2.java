/*
 * Report sheet over rows 9 to 25 and columns 4 to 22 that keeps no state and returns an empty
 * string for every cell; main only constructs one.
 */
package com.hr.reporttab;

/**
 * 事业编制情况
 * 基本按照机构来计数
 */
public class TableGDRN5_2 extends CellDataAbstract {
	public TableGDRN5_2(){
		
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
	
	public static void main(String args[]) {
		new TableGDRN5_2();
	}

}
