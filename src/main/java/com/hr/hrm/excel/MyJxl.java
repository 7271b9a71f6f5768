/*
 * Writes string data into a single-sheet Excel workbook using the jxl library. Both constructors
 * build the fonts and the shared cell format, then createFile opens a new workbook at the path and
 * adds sheet1. Data goes in through setHeaders (row 0), addCell and write (rows from 1) or
 * writeValue, and nothing reaches disk until write or close calls workbook.write. write closes the
 * workbook and nulls it, so a later close does nothing. Cell-write errors are logged and
 * swallowed, while file-creation and close failures are rethrown as RuntimeException.
 */
package com.hr.hrm.excel;

import com.hr.util.BaseDataOP;
import com.hr.util.Log;
import com.hr.util.d;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
import jxl.write.WriteException;

/***
 *  本类用于生成excel文件用的
 *
 */
public class MyJxl {
  

    BaseDataOP op;

    private String unusedText = ""; // 未使用
    private  String fileName = null; // 文件名
    private  String[] headers; // 表头数组

    protected WritableFont NormalFont; // 字体对象
    protected WritableFont BoldFont;
    /**
     * Built once by the constructors from NormalFont, then shared by every Label written.
     */
    protected WritableCellFormat cellStyle; // 单元格格式对象
    /**
     * Set by createFile and nulled by write. close returns early while it is null.
     */
    protected WritableWorkbook workbook; // 表对象
    protected WritableSheet sheet;
  
    public MyJxl(String path ,String fName) {

        // Fonts must exist before initCellStyle builds the format from NormalFont, and both must
        // exist before createFile opens the sheet.
        initFonts();
        initCellStyle();
        
        createFile(d.addPath(path,fName));
    }
    public MyJxl(String filepath) {
    	initFonts();
        initCellStyle();
    	createFile(filepath);
    }
    
    /**
     * 指定文件路径和文件名
     * 
     * @param path 所在的路径
     * @param fileName 文件名:如 fileName.xls
     */
    public void createFile(String path,String fileName){
    	String currPath = path;
        // 如果不存在这个目录则先建立
        File filepath = new File(currPath);
        if (!filepath.exists()) {
            // mkdir creates only the last directory level, and its result is not checked.
            filepath.mkdir();
        }
        currPath = d.addPath(currPath,fileName);
        createFile(currPath);
    }
    
    private WritableWorkbook pendingWorkbook = null;
    private WritableSheet pendingSheet= null;
    
    /**
     * 指定要写入到的文件为
     * 
     * @param filePath
     */
    public void createFile(String filePath) {
        File file = new File(filePath);
       
        try {
        	if(file.exists()){
        		workbook = Workbook.createWorkbook(file);
				
				// Workbook.createWorkbook starts a new empty workbook for the file, so any earlier
				// content is replaced once it is written. sheet1 is placed at index 0.
				sheet = workbook.createSheet("sheet1", 0);
        	}else{
        	
        	workbook = Workbook.createWorkbook(file);
        	
			sheet = workbook.createSheet("sheet1", 0);
        	}
        } catch (IOException e) {
        	Log.error("无法创建excel对象 "+ e.getMessage());
        	// Rethrown unchecked so that a constructor fails rather than leaving workbook and
        	// sheet null.
        	throw new RuntimeException("无法创建excel对象 " + e.getMessage(), e);
        }
    }
  

    // 初始化字体对象
    private void initFonts() {
        NormalFont = new WritableFont(WritableFont.ARIAL, 10);
        BoldFont = new WritableFont(WritableFont.ARIAL, 14, WritableFont.BOLD);
    }

    // 初始化单元格格时
    private void initCellStyle() {
        cellStyle = new WritableCellFormat(NormalFont);
        try {
            // If any of these setters throws, the error is only logged, and cellStyle keeps the
            // properties set before the failure.
            cellStyle.setBorder(Border.NONE, BorderLineStyle.THIN);
            cellStyle.setVerticalAlignment(VerticalAlignment.TOP);
            cellStyle.setAlignment(Alignment.LEFT);
            cellStyle.setWrap(false);
        } catch (WriteException ex) {
        	Log.error("单元格格式定义错误");
        }
    }

    /**
     * 将二维数组逐行写入单元格(从第1行开始)<br>
     * 该方法是的workbook, 和 sheet 必须生成完成
     * 
     * @param value
     */
    public void addCell(String[][] value) {
        try {
            if (value != null) {
            	
                for (int i = 0; i < value.length; i++) {
                	
                    // The row index is i+1 so row 0 stays free for setHeaders. For example,
                    // value[0] goes to row 1.
                    addCell(value[i], i+1);
                }
            }

        } catch (Exception ex) {
            Log.error("写入单元格数据错误！！！" + ex);
        }
    }

    /**
     * 将一个数组写入到指定行(也可理解为一维数组)
     * 
     * @param value
     * @param i 行
     */
    public void addCell(String[] value,int i) {
        try {

            for (int j = 0; j < value.length; j++) {
                // Label takes the column first and then the row, so value[j] goes to column j of
                // row i. An exception ends the row early, but cells already added stay in place.
                sheet.addCell(new Label(j, i, value[j], cellStyle));
            }
        } catch (Exception ex) {
            Log.error("写入单元格数据错误！！！" + ex);
        }
    }
    
    /**
     * 将单个值写入到单元格中
     * @param row 行
     * @param col 列
     * @param value 写入的属性
     * @throws Exception 
     */
    public void writeValue(int row,int col,String value) throws Exception{
           // Parameters are row then column and are swapped into Label's column-row order. Unlike
           // addCell, errors reach the caller.
           sheet.addCell(new Label(col, row, value, cellStyle));
    }

    /**
     * 将一个二维的数组，写入到excel中(从第1行开始)
     */
    public void write(String[][] value) {
        try {
            addCell(value);
            // The finally block closes the workbook even when writing fails, ignores any close
            // error, and drops the reference.
            workbook.write();
        } catch (IOException e) {
        	Log.error("写入失败");
        } finally {
            try {
                workbook.close();
            } catch (Exception e) {
            }
            workbook = null;
        }
    }
    /***
     * 写入并关闭工作簿
     */
	public void close(){
		// Returning on null lets close be called after write without writing a second time.
		if (workbook == null)
			return;
		try {
			workbook.write();
        	workbook.close();
    	} catch (Exception e) {
    		Log.error("写入失败 " + e);
    		throw new RuntimeException("写入失败", e);
    	}
	}
    /**
     * 设置标题
     * @param ti 标题栏
     */
    public void setHeaders(String[] ti){
    	headers = ti;
    	 try {
             // headers is stored even when empty, and only a non-empty array is written to row 0.
             // A null array throws NullPointerException inside the try, and the catch only logs
             // it.
             if(headers.length>0){
                 addCell(ti,0);
             }
         } catch (Exception e) {
         	Log.error(e.getMessage());
         }
    }
    /**
     * 返回标题栏
     * @return 标题栏
     */
    public String[] getHeaders(){
    	return headers;
    }
    /**
     * 将表的内容填充到二维的字符数据中，不能为空
     * @param sql 传入的sql语句
     * @return 二维的字符数据
     */
    public String[][] getValues(String sql){
    	String[][] reArr = op.queryRowAndCol(sql);
    	//调用获取标题栏的标题
    	setHeaders(op.queryColumnNames("select * from ("+sql+") t where 1=0"));
    	return reArr;
    }
    /**
     * 通过执行传递的sql语句 ，把内容写到excel文件中去
     * @param sql
     */
    public void writeTableToFile( String sql){
    	String[][] values = op.queryRowAndCol(sql);
    	// No header row is set on this path. Data starts at row 1, and write then closes the
    	// workbook.
    	write(values);
    }
    /**
     * 设置excel表的名字
     * @param string 传入给定的String類型的名字
     */
    public void setSheetName(String string) {
    	// Does nothing when no sheet was created.
    	if(sheet != null)
    		sheet.setName(string);
    }
    /**
	 * @return Returns the fileName.
	 */
	public String getFileName() {
		// Changed only through setFileName; createFile does not set it.
		return fileName;
	}
	/**
	 * 设置文件名称
	 * @param fileName The fileName to set.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public static void main(String[] args)throws Exception {
		MyJxl mj = new MyJxl("c:\\123.xls");
		// Writes one value at row 1, column 1, and then close writes the file to disk.
		mj.writeValue(1, 1, "45");
		mj.close();
	}

}
