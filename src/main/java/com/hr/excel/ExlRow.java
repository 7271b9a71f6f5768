/*
 * Represents one row of a sheet: its row number, a begin column and an inclusive end column, and a
 * list of cell objects in the order addCell received them. toString prints a banner with the row
 * number, then one line per cell.
 */
package com.hr.excel;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：对应Excel的二维表格的一行数据
 */
public class ExlRow
{
    /**
     * 行号
     */
    private int rowIndex;

    /**
     * 开始列号
     */
    private int beginCellIndex;

    /**
     * 结束列号(包括该列)
     */
    private int endCellIndex;

    /**
     * Created empty in the constructor. getCells returns this same list, so a caller that changes
     * it changes the row.
     */
    private List cells = null;

    /**
     * 构造函数
     * @param _rowIndex int 行号
     * @param _beginCellIndex int 开始列号
     * @param _endCellIndex int 结束列号(包括该列)
     */
    public ExlRow(int _rowIndex, int _beginCellIndex, int _endCellIndex)
    {
        this.rowIndex = _rowIndex;
        this.beginCellIndex = _beginCellIndex;
        this.endCellIndex = _endCellIndex;
        this.cells = new ArrayList();
    }

    public int getBeginCellIndex()
    {
        return this.beginCellIndex;
    }

    public int getEndCellIndex()
    {
        return this.endCellIndex;
    }

    public int getRowIndex()
    {
        return this.rowIndex;
    }

    public List getCells()
    {
        return this.cells;
    }

    public void addCell(ExlCell cell)
    {
        cells.add(cell);
    }

    public void setBeginCellIndex(int beginCellIndex) {
        this.beginCellIndex = beginCellIndex;
    }

    public void setEndCellIndex(int endCellIndex) {
        this.endCellIndex = endCellIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * 得到Row的打印形式
     * @return String
     */
    public String toString()
    {
        // For row 3 with two cells, the output is a dashed banner containing 第3行, then two lines
        // prefixed "[3]" with each cell's string form, and every line ends in CRLF.
        StringBuffer str = new StringBuffer();
        str.append("---------------------" + "第" + this.rowIndex + "行---------------------------\r\n");
        for (int i = 0; i < this.cells.size(); i++)
        {
            str.append("[" + this.rowIndex + "]" + this.cells.get(i) + "\r\n");
        }
        return str.toString();
    }
}
