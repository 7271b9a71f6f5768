/*
 * Opens or creates an Excel file for writing through jxl and works on its first sheet. An existing
 * file is read and copied into a writable workbook aimed at the same file, so saving overwrites
 * it; a missing file gets a new workbook with one sheet named sheet1. write and writeNum add text
 * or number cells, and the getters read cells back through ReadJxl's static converters. Nothing
 * reaches disk until save or close.
 */
package com.hr.hrm.excel;

import com.hr.util.IncString;

import java.io.File;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * excel写入类
 */
public class WriteJxl {

    File excelFile = null;
    WritableWorkbook wworkbook = null;
    WritableSheet wsheet = null;
    Workbook workbook = null;
    Sheet sheet = null;
    int curCellWidth = 12;

    protected WritableFont NormalFont = new WritableFont(WritableFont.ARIAL, 10);
    protected WritableFont BoldFont = new WritableFont(WritableFont.ARIAL, 14,
            WritableFont.BOLD);

    /**
     * Every Label added by write uses this one format object, so changing it affects all of those
     * text cells.
     */
    public WritableCellFormat cellStyle = new WritableCellFormat(NormalFont);

    public WritableSheet getWritableSheet() {
        return wsheet;
    }

    public String[] getHeaders(int rowNum) throws Exception {
        Cell[] cels = wsheet.getRow(rowNum);
        return ReadJxl.getCelsValues(cels);
    }

    /**
     * Row comes first here, while jxl takes column first; date cells come back as yyyy-MM-dd.
     */
    public String getOneCell(int rowNum, int colNum) throws Exception {
        Cell cel = wsheet.getCell(colNum, rowNum);
        return ReadJxl.getCelValue(cel);
    }

    public Cell getCell(int rowNum, int colNum) {
        return wsheet.getCell(colNum, rowNum);
    }

    /**
     * 某列的值
     *
     * @param colNum
     *            int
     * @return String[]
     * @throws Exception
     */
    public String[] getColumnData(int colNum) throws Exception {
        Cell[] cels = wsheet.getColumn(colNum);
        return ReadJxl.getCelsValues(cels);
    }

    /**
     * 某行的值
     *
     * @param rowNum
     *            int
     * @return String[]
     * @throws Exception
     */
    public String[] getRowData(int rowNum) throws Exception {
        Cell[] cels = wsheet.getRow(rowNum);
        return ReadJxl.getCelsValues(cels);
    }

    /**
     * Drops a fractional part made only of zeros: "1234.00" leaves ".00", which becomes "." once
     * its zeros are replaced, so "1234" is returned; "12.50" leaves ".5" and stays "12.50".
     */
    public static String getIntString(String val) {
        String returnStr = val;
        int index = val.indexOf(".");
        if (index != -1) {
            String end = val.substring(index);
            end = IncString.str_Replace(end, "0", "");
            if (end.equals("."))
                returnStr = val.substring(0, index);
        }
        return returnStr;
    }

    public WritableWorkbook getWritableWorkbook() {
        return wworkbook;
    }

    public WriteJxl(String fileName) throws Exception {
        try {
            excelFile = new File(fileName);
            if (excelFile.exists()) {
                workbook = Workbook.getWorkbook(excelFile);
                wworkbook = Workbook.createWorkbook(excelFile, workbook);
                wsheet = wworkbook.getSheet(0);
            } else {
                wworkbook = Workbook.createWorkbook(excelFile);
                wsheet = wworkbook.createSheet("sheet1", 0);
            }
        } catch (Exception ex) {
            // On failure, close runs save, which writes and closes any writable workbook already
            // created and releases the read one; the original error is then rethrown.
            close();
            throw ex;
        }
    }

    private void initCellStyle() throws Exception {
        cellStyle.setBorder(Border.NONE, BorderLineStyle.THIN);
        cellStyle.setVerticalAlignment(VerticalAlignment.TOP);
        cellStyle.setAlignment(Alignment.LEFT);
        cellStyle.setWrap(true);
    }

    public void save() throws Exception {
        try {
            if (wworkbook != null) {
                wworkbook.write();
                wworkbook.close();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // The read workbook is closed even when writing fails, and it is set to null so a
            // second call skips it.
            if (workbook != null) {
                workbook.close();
                workbook = null;
            }
        }
    }

    public int getRowCount() {
        return wsheet.getRows();
    }

    public void close() throws Exception {
        // Closing always saves, so changes cannot be discarded through this class.
        save();
    }

    public void writeNum(int row, int col, String value) throws Exception {
        // jxl takes column before row; the text is parsed as a double with 0.0 as the fallback.
        wsheet.addCell(new jxl.write.Number(col, row, IncString.formatDouble(
                value, 0.0)));
    }

    public void write(int row, int col, String value) throws Exception {
        wsheet.addCell(new Label(col, row, value, cellStyle));
    }

    public static void main(String[] args) throws Exception {
        System.out.println(getIntString("1234.00"));
    }

}
