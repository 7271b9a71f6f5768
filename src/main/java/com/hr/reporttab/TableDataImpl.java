/*
 * Presents a CellDataAbstract as a single-row table whose columns are its grid cells flattened row
 * by row, columnNum cells per grid row.
 */
package com.hr.reporttab;

import com.fr.data.AbstractTableData;

public class TableDataImpl extends AbstractTableData {
    private int columnNum=13;
    private int rowCount = 1;
    private int columnCount = 156;
    private CellDataAbstract cellData=null;
    public TableDataImpl(CellDataAbstract dataimpl,int colnum,int cellnums) {
        this.cellData = dataimpl;
        this.columnNum=colnum;
        this.columnCount=cellnums;
    }
    public int getRowCount() {
        return this.rowCount;
    }
    public int getColumnCount() {
        return this.columnCount;
    }
    /**
     * Turns the zero-based column into one-based grid coordinates, as getColumnName does for its
     * RnCm name: with columnNum 13, index 12 gives row 1 col 13 and index 13 gives row 2 col 1;
     * the exact-multiple check keeps a row's last cell from rolling over.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        columnIndex=columnIndex+1;
        int row = columnIndex / columnNum + 1;
        if(columnIndex > 0 && columnIndex % columnNum == 0){
            row = row - 1;
        }
        int col = columnIndex - (row - 1) * columnNum;
        return this.cellData.getCellValue(row, col);
    }
    public String getColumnName(int columnIndex) {
        columnIndex=columnIndex+1;
        int row = columnIndex / columnNum + 1;
        if(columnIndex > 0 && columnIndex % columnNum == 0){
            row = row - 1;
        }
        int col = columnIndex - (row - 1) * columnNum;
        return "R" + row + "C" + col+""; 
    }

    public static void main(String args[]) {
    }
}
