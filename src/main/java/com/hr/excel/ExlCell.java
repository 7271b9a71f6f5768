/*
 * Pairs a cell's column number in its row with its text, null for a blank cell; the importer
 * matches cells to configured columns by this number, not by list position.
 */
package com.hr.excel;

public class ExlCell {
	private int cellIndex;
	private String cellValue;
	public ExlCell(int _cellIndex,String _cellValue){
		cellIndex =  _cellIndex;
		cellValue = _cellValue;
	}

	public int getCellIndex() {
		return cellIndex;
	}

	public String getCellValue() {
		return cellValue;
	}

	public void setCellIndex(int cellIndex) {
		this.cellIndex = cellIndex;
	}

	public void setCellValue(String cellValue) {
		this.cellValue = cellValue;
	}

	public String toString(){
		return ("["+cellIndex + "]=" + cellValue);
	}
}
