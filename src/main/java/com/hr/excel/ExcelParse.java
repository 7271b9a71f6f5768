/*
 * Loads an .xls workbook with Apache POI and converts sheets into EXLSheet, ExlRow and ExlCell
 * objects holding plain strings. The constructor reads the whole workbook into memory; parseSheet
 * converts one sheet and parseExcel every sheet in order, both through parseRows, which formats
 * each cell via cellValueOf.
 */
package com.hr.excel;

import com.hr.util.Md5;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelParse {
	private HSSFWorkbook workbook = null;
	public ExcelParse(String excelFile) throws Exception{
		this(new File(excelFile));
	}
	public ExcelParse(File excelFile) throws Exception{
		FileInputStream in = null;
    	try{
    		if(!excelFile.exists()){
    			throw new Exception("EXCEL文件不存在！"+excelFile.getAbsolutePath());
    		}
    		in = new FileInputStream(excelFile);
    		workbook = new HSSFWorkbook(in);
    	}finally{
    		try{
    			in.close();
    		}catch(Exception ex){}
    	}
	}
	
    public List parseExcel() {
    	List sheets = new ArrayList();
        int sheetCount = workbook.getNumberOfSheets();
        for(int index = 0; index < sheetCount; index++){
        	sheets.add(parseSheet(index));
        }
        return sheets;
    }
    
    public EXLSheet parseSheet(int sheetIndex){
    	HSSFSheet sheet = workbook.getSheetAt(sheetIndex);
    	String sheetName = workbook.getSheetName(sheetIndex);
    	return parseRows(sheetIndex,sheetName,sheet);
    }
    
    public EXLSheet parseSheet(String sheetName){
    	HSSFSheet sheet = workbook.getSheet(sheetName);
    	int sheetIndex = workbook.getSheetIndex(sheetName);
    	return parseRows(sheetIndex,sheetName,sheet);
    }
    private EXLSheet parseRows(int sheetIndex,String sheetName,HSSFSheet sheet){
    	EXLSheet mySheet = new EXLSheet(sheetIndex,sheetName);
        // The iterator visits only rows that exist in the file, so a skipped row leaves no entry
        // and list positions can differ from row numbers.
        Iterator it = sheet.iterator();
        while(it.hasNext()){
        	HSSFRow row = (HSSFRow)it.next();
            int rowIndex = row.getRowNum();
            int cellStartIndex = row.getFirstCellNum();
            // getLastCellNum is one past the last column, so the loop covers first to last
            // inclusive and gaps become cells with a null value; a row without cells reports -1
            // for both and gets no cells.
            int cellEndIndex = row.getLastCellNum();
            ExlRow myRow = new ExlRow(rowIndex,cellStartIndex,cellEndIndex);
            for (int i =cellStartIndex; i<cellEndIndex; i++) {
            	HSSFCell cell = row.getCell(i);
            	String cellVal = null;
            	if(cell != null){
            		cellVal = cellValueOf(cell);
            	}
            	ExlCell mycell = new ExlCell(i,cellVal);
            	myRow.addCell(mycell);
            }
            mySheet.addRow(myRow);
        }    	
    	
    	return mySheet;
    }
    
    private String cellValueOf(HSSFCell cell){
    	String value = null;
    	switch(cell.getCellType()){
    		case HSSFCell.CELL_TYPE_NUMERIC:
    			if(HSSFDateUtil.isCellDateFormatted(cell)){
    				// Date-formatted numbers are passed to Md5.formatDate with the yyyy-MM-dd
    				// pattern.
    				value = Md5.formatDate(cell.getDateCellValue(),"yyyy-MM-dd");
    			}else{
	    			double doubleval = cell.getNumericCellValue();
	    			String pattern = "#,##0.00";
	    			// 有小数部分时保留两位小数，否则按整数输出
	    			if(doubleval % 1 != 0){
	    				pattern = "###0.00";
	    			}else{
	    				pattern = "###0";
	    			}
	    			try{
		    			DecimalFormat df = new DecimalFormat(pattern);
		    		    value = df.format(doubleval);
		    		    
	    			}catch(Exception ex){
	    				value = String.valueOf(doubleval);
	    			}
    			}
    			break;
    		case HSSFCell.CELL_TYPE_STRING:
    			value = String.valueOf(cell.getRichStringCellValue()).trim();
    			break;
    		case HSSFCell.CELL_TYPE_FORMULA:
    			// Formula cells yield the formula text, not its computed result.
    			value = String.valueOf(cell.getCellFormula()).trim();
    			break;
    		case HSSFCell.CELL_TYPE_BOOLEAN:
    			value = String.valueOf(cell.getBooleanCellValue()).trim();
    			break;
    		case HSSFCell.CELL_TYPE_ERROR:
    			// Error cells yield the numeric error code as text.
    			value = String.valueOf(cell.getErrorCellValue()).trim();
    			break;
    		// Blank cells and any other type leave the value null.
    		default:
    			break;
    	}
    	return value;
    }
    
    /**
     * Prints 123422 % 1, which is 0.0, the case that selects the whole-number pattern.
     */
    public static void main1(String[] args) throws Exception{
    	double n = 123422;
    	System.out.println(n % 1);
    }
    
    /**
     * Parses a fixed local file and prints each sheet through EXLSheet.toString.
     */
    public static void main(String[] args) throws Exception{
    	ExcelParse excelparse = new ExcelParse("C:/testexcel/资产清单.xls");
    	List l = excelparse.parseExcel();
    	for(int i = 0; i< l.size();i++){
    		System.out.println(l.get(i));
    	}
    }
}
