/*
 * Wraps one legacy .xls workbook tied to a file path and exports configured data into it. The
 * constructor opens the file, or starts an empty workbook if the file is absent. setSheet picks
 * the current sheet, and the row, validation and sizing helpers all act on that sheet. The whole
 * workbook is written back to the same path only by save or close. writeExcel runs the full
 * export: it reads a mapping file, fetches rows, writes merged header rows, data rows, styles and
 * print settings, then saves. The last group of helpers builds IF formulas and cell-range
 * references as text.
 */
package com.hr.mj;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyHash;
import com.hr.util.d;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.poi.hssf.usermodel.DVConstraint;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFName;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.poi.hssf.util.CellRangeAddressList;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class ExcelPOI{
	/**
	 * Connection pool from ConnectionPool.getPool; op, and every SzhbjUtil made here, are built on
	 * it.
	 */
	Object pool;
	BaseDataOP op;
	org.apache.poi.hssf.usermodel.HSSFWorkbook workbook;	
	/**
	 * Starts null and is assigned only by setSheet, so call setSheet before any method that reads
	 * or writes rows.
	 */
	org.apache.poi.hssf.usermodel.HSSFSheet sheet;	//工作区
	/**
	 * Refreshed from the current sheet on each getRowValue call.
	 */
	private int maxRowNum;
	private int defaultFontSize = 10;
	private String fileName;
	public ExcelPOI(String excelFileName) {
		init(excelFileName);
	}
	/**
	 * Any load failure is rethrown as IllegalStateException, so the constructor fails at once on
	 * an unreadable file.
	 */
	private void init(String excelFileName) {
		this.fileName = excelFileName;
		pool = ConnectionPool.getPool();
		op = new BaseDataOP(pool);
		try {
			this.workbook = loadWorkbook();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	/**
	 * Looks the name up with getSheetIndex; an unknown name adds a new sheet with that name.
	 */
	public void setSheet(String sheetName){
		if (this.getExistsSheet(sheetName)) {
			sheet=this.workbook.getSheet(sheetName);
		} else {
			sheet = this.workbook.createSheet(sheetName);
		}
	}
	/**
	 * An out-of-range index creates a sheet with a default name at the next free index. For
	 * example, with 2 sheets, setSheet(5) creates the sheet at index 2.
	 */
	public void setSheet(int sheetIndex){
		
		if (this.getExistsSheet(sheetIndex)) {
			
			sheet = this.workbook.getSheetAt(sheetIndex);
		} else {
			sheet = this.workbook.createSheet();
		}
		
	}
	
	/**
	 * Each call adds a new style and a new font to the workbook. Border is on when the "border"
	 * key is 1 or "true". Fontweight "bold" or "italic" sets that font option. Fontsize defaults
	 * to 10 and the font name to 宋体. Any other align or valign value leaves the POI default, and
	 * wrapping is always on.
	 */
	public HSSFCellStyle getCellStyle(MyHash cellStyleHash) {
		HSSFCellStyle style=this.workbook.createCellStyle();
		if (cellStyleHash.get("border", 0)==1 || cellStyleHash.get("border").equals("true")) 
		{
			style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			style.setBorderTop(HSSFCellStyle.BORDER_THIN);
			style.setBorderRight(HSSFCellStyle.BORDER_THIN);
			style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			style.setBottomBorderColor(HSSFColor.BLACK.index);
		}
		HSSFFont font=this.workbook.createFont();
		String fontweight=cellStyleHash.get("fontweight");
		if (fontweight.toLowerCase().equals("bold")) {
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		} else if(fontweight.toLowerCase().equals("italic")) {
			font.setItalic(true);
		}
		// The size is narrowed to short, as the font API needs.
		font.setFontHeightInPoints((short) cellStyleHash.get("fontsize", this.defaultFontSize));
		String fontname=cellStyleHash.get("fontname");
		if (fontname==null || fontname.equals("")) {
			fontname="宋体";
		}
		font.setFontName(fontname);
		style.setFont(font);
		style.setWrapText(true);
		String align=cellStyleHash.get("align").toLowerCase();
		if (align.equals("center")) {
			style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		} else if(align.equals("left")) {
			style.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		} else if(align.equals("right")) {
			style.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		}
		String valign=cellStyleHash.get("valign").toLowerCase();
		if (valign.equals("center")) {
			style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		} else if (valign.equals("top")) {
			style.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
		} else if (valign.equals("bottom")) {
			style.setVerticalAlignment(HSSFCellStyle.VERTICAL_BOTTOM);
		}
		return style;
	}
	
	public boolean makeFileDirs(String dirs) {
		File file=new File(dirs);
		return file.mkdirs();
	}
	/**
	 * Clamps the index into 0..last row: on a sheet whose last row is 9, rownum -3 reads row 0 and
	 * rownum 50 reads row 9. Returns null if the row is absent or has no cells, since dataArr
	 * starts null.
	 */
	public String[] getRowValue(int rownum) throws Exception {
		String[] dataArr = null;
		maxRowNum = this.sheet.getLastRowNum();
		if(rownum < 0 ){
			rownum = 0;
		} else if (rownum > maxRowNum) {
			rownum = maxRowNum;
		}
		HSSFRow row = this.sheet.getRow(rownum);
		// getLastCellNum is one past the last cell index, so the loop covers every column up to
		// the last one.
		int cels_length = row == null ? 0 : row.getLastCellNum();
		String[] tmpArr = null;
		HSSFCell cell = null;
		for(int i=0; i<cels_length; i++) {
			cell = row.getCell(i);
			tmpArr = new String[1];
			tmpArr[0] = cell == null ? "" : getCellValue(cell);
			// Grows the result by one element per cell; a missing cell adds "" so positions stay
			// aligned with columns.
			dataArr = BaseDataOP.copyArr(dataArr, tmpArr);
		}
		return dataArr;
	}
	
	public int getSheetNumbers() {
		return this.workbook.getNumberOfSheets();
	}

	/**
	 * A negative index is always false; otherwise true only when the index is one of the
	 * workbook's sheet positions.
	 */
	public boolean getExistsSheet(int sheetIndex){
		boolean bool=false;
		Hashtable hash=getSheetNameAndIndex();
		
		if (sheetIndex>=0) {
			if (hash.containsKey(String.valueOf(sheetIndex)) ) {
				bool=true;
			}
		}
		
		return bool;
	}
	/**
	 * getSheetIndex returns -1 for an unknown name, which the index check turns into false.
	 */
	public boolean getExistsSheet(String sheetName){
		
		return getExistsSheet(this.workbook.getSheetIndex(sheetName));
	}
	/**
	 * Keys are sheet indexes as strings, for example "0", and the values are sheet names.
	 */
	public  Hashtable  getSheetNameAndIndex(){
		Hashtable hash = new Hashtable();
		int sheetLen = getSheetNumbers();
		for(int i=0; i<sheetLen; i++) {
			String sheetName=this.workbook.getSheetName(i);
			hash.put(String.valueOf(workbook.getSheetIndex(sheetName)) ,sheetName);			
		}
		return hash;
	}
	public HSSFSheet[]  getSheetArray(){
		
		int sheetLen = getSheetNumbers();
		HSSFSheet[] sheetArr =new HSSFSheet[sheetLen];
		for(int i=0; i<sheetLen; i++) {
			HSSFSheet sheetTemp=this.workbook.getSheetAt(i);			
			sheetArr[i]=sheetTemp;
			
		}
		return sheetArr;
	}
	
	/**
	 * Overwrites the file with the whole workbook. An open failure throws IllegalStateException; a
	 * write failure is only printed, and the stream is still closed.
	 */
	public void save() {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
		} catch (FileNotFoundException e) {
			throw new IllegalStateException(e);
		}
		try {
			this.workbook.write(fos);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Only saves; the workbook stays in memory and can still be used.
	 */
	public void close() {
		this.save();
	}

	/**
	 * An existing file is parsed through a POIFS file system. Otherwise parent directories are
	 * created and an empty workbook is returned; nothing reaches disk until save.
	 */
	private HSSFWorkbook loadWorkbook() throws Exception{
		HSSFWorkbook hssfworkbook=null;
		File excelfile = new File(fileName);
		
		if( excelfile.exists()){
			POIFSFileSystem fs=null;
			FileInputStream finput = null;
				
				finput = new FileInputStream(excelfile);
				fs = new POIFSFileSystem(finput);
				hssfworkbook = new HSSFWorkbook(fs);	
		} else {
			makeFileDirs(excelfile.getParent());
			hssfworkbook = new HSSFWorkbook();
		}
		
		return hssfworkbook;
	}

	public void setActiveSheet(int sheetIndex){
		workbook.setActiveSheet(sheetIndex);
	}
	
	public void setActiveSheet(String sheetName){
		
		workbook.setActiveSheet(workbook.getSheetIndex(sheetName));
	}
	 /**
	  * Formula cells return the formula text, not its result. Numbers come back as double text, so
	  * 3 becomes "3.0". Error cells give their numeric error code as text.
	  */
	 public String getCellValue(HSSFCell cell) throws Exception{
		 String value="";
		 switch(cell.getCellType()) {
		 	case HSSFCell.CELL_TYPE_STRING:
		 		value = String.valueOf(cell.getRichStringCellValue());
		 		break;
		 	case HSSFCell.CELL_TYPE_NUMERIC:
		 		value = String.valueOf(cell.getNumericCellValue());
		 		break;
		 	case HSSFCell.CELL_TYPE_FORMULA:
		 		value = String.valueOf(cell.getCellFormula());
		 		break;
		 	case HSSFCell.CELL_TYPE_BLANK:
		 		value="";
		 		break;
		 	case HSSFCell.CELL_TYPE_BOOLEAN:
		 		value=String.valueOf(cell.getBooleanCellValue());
				break;
		 	case HSSFCell.CELL_TYPE_ERROR:
		 		value=String.valueOf(cell.getErrorCellValue());
		 		break;	
		 	default:
		 		value="";
		 		break;
		 }
		 if(value==null){
			 value="";
		 }
		 return value;
	 }
	 /**
	  * valueType picks the setter. ExcelDataType.CELL_TYPE_INT writes an int from formatInt.
	  * Numeric writes a double, with 0.0 passed to formatDouble as the default. Boolean is true
	  * only for the exact text "true". Any other type, such as blank, leaves the cell unchanged.
	  */
	 public void writeCellValue(HSSFCell cell, int valueType, String strValue){
		 switch(valueType) {
	 	case HSSFCell.CELL_TYPE_STRING:
	 		HSSFRichTextString textTemp =new HSSFRichTextString(IncString.formatNull(strValue));
	 		cell.setCellValue(textTemp);
	 		break;
	 	case HSSFCell.CELL_TYPE_NUMERIC:
	 		
	 		cell.setCellValue(IncString.formatDouble(strValue,0.0));
	 		break;
	 	case HSSFCell.CELL_TYPE_FORMULA:
	 		cell.setCellFormula(strValue);
	 		break;	
	 	case HSSFCell.CELL_TYPE_BOOLEAN:
	 		cell.setCellValue(strValue.equals("true"));
			break;
	 	case ExcelDataType.CELL_TYPE_INT:			
	 		cell.setCellValue(IncString.formatInt(strValue));
	 		break;	
	 	default:	 		
	 		break;
	 }
	 }
	 public void setRowHeightInPoints(org.apache.poi.hssf.usermodel.HSSFRow row, int points){
		 row.setHeightInPoints(points);
	 }
	 /**
	  * The row must already exist, because getRow gives no row for an unused index.
	  */
	 public void setRowHeightInPoints( int rownum, int points){
		 setRowHeightInPoints(this.sheet.getRow(rownum),points);
	 }
	 public void setCellWidthInPoints( int cellnum, int points){
		 // Multiplies by 35.7 into the sheet's width units, so 120 gives 4284. Keep points at or
		 // below 917 so the product fits in a short.
		 sheet.setColumnWidth(cellnum, (short)(35.7 * (points)));
	 
	 }
	 
	 /**
	  * Returns null for a null or empty list. Otherwise the explicit values become a dropdown
	  * constraint, with the four bounds narrowed to short.
	  */
	 public org.apache.poi.hssf.usermodel.HSSFDataValidation getDataValidationList(int firstRow,int firstCol,
	    	    						int endRow,int endCol,String[] textListArr)
	    {
	    	if(textListArr==null || textListArr.length==0){
	    		return null;
	    	}
			org.apache.poi.hssf.usermodel.DVConstraint constraint =
							org.apache.poi.hssf.usermodel.DVConstraint.createExplicitListConstraint(textListArr);
			org.apache.poi.hssf.util.CellRangeAddressList regions = new  org.apache.poi.hssf.util.CellRangeAddressList((short)firstRow,(short)firstCol,
			                                                         (short)endRow,(short)endCol);
			
			org.apache.poi.hssf.usermodel.HSSFDataValidation data_validation_list = new org.apache.poi.hssf.usermodel.HSSFDataValidation(regions,
			                                            constraint);
			
			return (data_validation_list);
	    }
	    
	    
	    
	    /**
	     * Same as the list variant, but cells are checked against a custom formula instead of a
	     * fixed list.
	     */
	    public org.apache.poi.hssf.usermodel.HSSFDataValidation getDataValidationView(int firstRow,int firstCol,
	    							int endRow,int endCol,String formula)
	    {
			org.apache.poi.hssf.usermodel.DVConstraint constraint = org.apache.poi.hssf.usermodel.DVConstraint.createCustomFormulaConstraint(formula);
			org.apache.poi.hssf.util.CellRangeAddressList regions = new org.apache.poi.hssf.util.CellRangeAddressList((short)firstRow,(short)firstCol,
			                                                        (short)endRow,(short)endCol);
			
			org.apache.poi.hssf.usermodel.HSSFDataValidation data_validation_view = new org.apache.poi.hssf.usermodel.HSSFDataValidation(regions,constraint);
			
			return (data_validation_view);
	    }
	    
	    
	    public void addSheetDataValidationList(int firstRow,int firstCol,int endRow,int endCol,String[] textListArr)
	    {
	    	
	    	// Adds the validation to the current sheet.
	    	org.apache.poi.hssf.usermodel.HSSFDataValidation data_validation_list = getDataValidationList( firstRow, firstCol, endRow, endCol, textListArr);
			sheet.addValidationData(data_validation_list);
	    }
	    
	    public void addSheetDataValidationListView(int firstRow,int firstCol,int endRow,int endCol,String formula)
	    {

	     org.apache.poi.hssf.usermodel.HSSFDataValidation data_validation_view = getDataValidationView( firstRow, firstCol, endRow, endCol, formula);
			sheet.addValidationData(data_validation_view);
	    }
	    
	    public void setSheetHidden(int sheetIndex, boolean ishidden) {
			workbook.setSheetHidden(sheetIndex, ishidden);
		}

		public void setSheetHidden(String sheetName, boolean ishidden) {
			
			setSheetHidden(workbook.getSheetIndex(sheetName), ishidden);
		}
		
		public HSSFRow createRow(int rowNumber){
			return sheet.createRow(rowNumber);
		}
		public HSSFRow getRow(int rowNumber){
			return sheet.getRow(rowNumber);
		}
		
		/**
		 * The list is taken from the formula, for example a named range set with
		 * insertWorkbookName; the bounds are not narrowed.
		 */
		public void addSheetValidationData(int firstRow,int firstCol,int endRow,int endCol,String formula){
			
			DVConstraint constraint = DVConstraint.createFormulaListConstraint(formula);
			CellRangeAddressList regions = new CellRangeAddressList(firstRow, firstCol, endRow, endCol);
			HSSFDataValidation data_validation_list = new HSSFDataValidation(regions,constraint);
			sheet.addValidationData(data_validation_list);
		}
		
public String writeExcel(int sysid,String sheetName){
	String[][] dataArray = (String[][]) null;		
	SzhbjUtil util=new SzhbjUtil(pool);
	String  RootRealPath = Parm.getConfigInfo("RootRealPath",op);
	// The mapping file sits under the RootRealPath setting, in RunImpExp, named
	// excelExportMapping.xml.
	String xmlFile=d.addPath(RootRealPath,new StringBuffer().append("RunImpExp").append(d.fgh()).append("excelExportMapping.xml").toString());
	
	// Gives parameters, data source, page settings, header cell rows and column definitions for
	// this sysid and sheetName.
	ParseExportExcelXML peex=new  ParseExportExcelXML(xmlFile,sysid,sheetName);
	MyHash parmHash=peex.getParmHash();
	String datasource=peex.getDatasource();	
	MyHash pagesetHash=peex.getPagesetHash();
	
		if (datasource.startsWith("sql://")) {
		
		   String formulaval= datasource.substring(6);
		Enumeration en = parmHash.getKeys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			String val = parmHash.get(key);
			
			formulaval = IncString.str_Replace(formulaval, new StringBuffer().append("${").append(key).append("}").toString(), val);
		}
		try {
			dataArray = this.op.queryRowAndCol(formulaval);
			if (dataArray == null) {
				throw new Exception(formulaval);
			}
		} catch (Exception e) {
			Log.error(new StringBuffer().append("根据查询语句[").append(datasource).append("]查询数据出错。").toString(), e);
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		
	} else if (datasource.startsWith("formula://")) {
		CreateExportData createdata = null;
		datasource = datasource.substring(10);
		try {
			 createdata = (CreateExportData) getClass().getClassLoader()
					.loadClass(datasource).newInstance();
			 dataArray = createdata.getDataArray();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	// With no name, the new sheet is "sheet" plus the count plus 1, so 2 sheets give "sheet3". An
	// existing name gets the prefix "复件 "; if that prefixed sheet also exists, setSheet reuses it.
	if (sheetName == null || sheetName.equals("")) {
		int sheetindex = this.getSheetNumbers();
		this.setSheet("sheet".concat(String.valueOf(sheetindex + 1)));
	} else {
		if (this.getExistsSheet(sheetName)) {
			this.setSheet("复件 ".concat(sheetName));
		} else {
			this.setSheet(sheetName);
		}
	}
	// Each inner list is one header row. Cells go left to right and each colspan moves the column
	// on, so colspans 2, 1, 3 cover columns 0-1, 2 and 3-5. All cell attributes are copied into
	// the region map after the bounds are set.
	ArrayList regionList=new ArrayList();	
	ArrayList title= peex.getCellsArrayList();
	int title_len=title==null?0:title.size();
	for(int i=0;i<title_len;i++){
		
		ArrayList tempTitle=(ArrayList)title.get(i);
		int tempTitle_len=tempTitle==null?0:tempTitle.size();
		// Created here so the merge loop below finds the row with getRow.
		this.sheet.createRow(i);
		int indextemp=0;
		for(int j=0;j<tempTitle_len;j++){
			MyHash cellhash=(MyHash)tempTitle.get(j);
			int colspan=cellhash.get("colspan",1);
			
			MyHash regionhash=new MyHash();
			regionhash.set("firstrow",String.valueOf(i));
			regionhash.set("lastrow",String.valueOf(i));
			regionhash.set("firstcol",String.valueOf(indextemp));
			regionhash.set("lastcol",String.valueOf(colspan-1+indextemp));
			Enumeration en=cellhash.getKeys();
			while(en.hasMoreElements()){
			   String key=(String)en.nextElement();
			   String val=cellhash.get(key);
			   regionhash.set(key,val);
			}
			regionList.add(regionhash);
			indextemp=indextemp+colspan;
		}
	}
	int regionListLen=regionList==null?0:regionList.size();
	// Every region is merged, even single-column ones. Row height defaults to 20 and column width
	// to 120. Width is set on the region's first column, so a later region starting in the same
	// column overrides it.
	for(int k=0;k<regionListLen;k++){
		MyHash cellshash=(MyHash)regionList.get(k);
		int firstrow=cellshash.get("firstrow",0);
		int lastrow=cellshash.get("lastrow",0);
		int firstcol=cellshash.get("firstcol",0);
		int lastcol=cellshash.get("lastcol",0);
		CellRangeAddress celladdr = new CellRangeAddress(firstrow, lastrow, firstcol, lastcol);
		this.sheet.addMergedRegion(celladdr);
		org.apache.poi.hssf.usermodel.HSSFRow rowobj=this.sheet.getRow(firstrow);
		
		this.setRowHeightInPoints(rowobj,cellshash.get("height",20));
		org.apache.poi.hssf.usermodel.HSSFCell cell=rowobj.createCell(firstcol);
		this.setCellWidthInPoints(firstcol,cellshash.get("width",120));
		cell.setCellStyle(this.getCellStyle(cellshash));
		this.writeCellValue(cell,HSSFCell.CELL_TYPE_STRING,cellshash.get("cellvalue"));
	}	
	
	
	ArrayList celllist= peex.getCelllistArrayList();
	int celllist_len=celllist==null?0:celllist.size();
	
	// Data rows start after the header rows, at index title_len.
	int rowslen=dataArray==null?0:dataArray.length;
	for(int i=0;i<rowslen;i++){
		org.apache.poi.hssf.usermodel.HSSFRow rowobjlist=this.sheet.createRow(i+title_len);
		
		// First pass: "datasource[n]" takes column n of the current query row, so "datasource[2]"
		// reads dataArray[i][2]. Any other value is an expression given to parseValue. Each result
		// is stored in parmHash under the column's name, so other columns and later rows can use
		// it.
		String[] tempValueArr=new String[celllist_len];
		for(int j=0;j<celllist_len;j++){
			String valueTemp="";
			MyHash cellhash=(MyHash)celllist.get(j);
			//在手动sql数据中取值
			String cellvalue=cellhash.get("cellvalue").toLowerCase();
			if(cellvalue.startsWith("datasource[")){
				
				int dataindex=IncString.formatInt(IncString.str_Replace(IncString.str_Replace(cellvalue,"datasource[",""),"]",""));				
				valueTemp=IncString.formatNull(dataArray[i][dataindex]);
				
				
			}else{
				//表达式情况
				try {
					valueTemp=util.parseValue(parmHash,cellvalue);
				} catch (Exception e) {
					valueTemp="";
					e.printStackTrace();
				}
				
			}
			tempValueArr[j]=valueTemp;
			parmHash.setIgnoreCase(cellhash.get("name"), valueTemp);
		}
		
		// Second pass: type "int" or "numeric" selects that cell type, and anything else is
		// written as a string. Each value is parsed again now that parmHash holds every column of
		// this row. If parsing fails, the first-pass value is kept.
		for(int j=0;j<celllist_len;j++){
			org.apache.poi.hssf.usermodel.HSSFCell rowobjcelll =rowobjlist.createCell(j);
			MyHash cellhash=(MyHash)celllist.get(j);
			
			
			int dataType=HSSFCell.CELL_TYPE_STRING;
			String typeName=cellhash.get("type").toLowerCase();
			if(typeName.equals("int")){
				dataType=ExcelDataType.CELL_TYPE_INT;
			}else if(typeName.equals("numeric")){
				dataType=HSSFCell.CELL_TYPE_NUMERIC;
			}
			String tempValueStr=IncString.formatNull(tempValueArr[j]);
			try {
				tempValueStr=util.parseValue(parmHash,tempValueStr);
			} catch (Exception e) {
				e.printStackTrace();
			}

			writeCellValue(rowobjcelll,dataType, tempValueStr);	
			
		}
	}
//定义样式---------------------------------------------------------------------	
	for(int j=0;j<celllist_len;j++){
		
		// One style per column is shared by all its data rows. Row heights are reset for each
		// column, so the last column's height wins. A missing row or cell is skipped silently.
		MyHash cellhash=(MyHash)celllist.get(j);
		HSSFCellStyle cellstyle = this.getCellStyle(cellhash);
		for(int i=0;i<rowslen;i++){			
			int rowindex=title_len+i;
			this.setRowHeightInPoints(rowindex,cellhash.get("height",20) );
			try{
				this.sheet.getRow(rowindex).getCell(j).setCellStyle(cellstyle);
			}catch(Exception ex){
			}
		}
		
	}
	
	//应用页面
	HSSFPrintSetup print = sheet.getPrintSetup();
	// Paper is always A4; landscape comes from the page settings.
	print.setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);

	print.setLandscape(pagesetHash.getB("landscape"));
	//边界设置
	sheet.setMargin(HSSFSheet.LeftMargin, IncString.formatDouble(String.valueOf((pagesetHash.get("leftmargin", 25)/25.0))));
	sheet.setMargin(HSSFSheet.TopMargin, IncString.formatDouble(String.valueOf((pagesetHash.get("topmargin", 25)/25.0))));
	sheet.setMargin(HSSFSheet.RightMargin, IncString.formatDouble(String.valueOf((pagesetHash.get("rightmargin", 25)/25.0))));
	sheet.setMargin(HSSFSheet.BottomMargin, IncString.formatDouble(String.valueOf((pagesetHash.get("bottommargin", 25)/25.0))));
	
	
	
	sheet.setDisplayGridlines(pagesetHash.getB("displaygridlines"));
	// Expects four 1-based numbers: start column, end column, start row, end row. For example,
	// "1,2,1,3" repeats columns 0-1 and rows 0-2; any other count is ignored.
	String[] repeatingrowsandcolumns=IncString.allSplit(pagesetHash.get("repeatingrowsandcolumns"),",");
	int repeatingrowsandcolumns_len=repeatingrowsandcolumns==null?0:repeatingrowsandcolumns.length;
	if(repeatingrowsandcolumns_len==4) {
		int start_col=IncString.formatInt(repeatingrowsandcolumns[0])-1;
		int end_col=IncString.formatInt(repeatingrowsandcolumns[1])-1;
		int start_row=IncString.formatInt(repeatingrowsandcolumns[2])-1;
		int end_row=IncString.formatInt(repeatingrowsandcolumns[3])-1;
		workbook.setRepeatingRowsAndColumns(workbook.getSheetIndex(sheet),start_col,end_col,start_row,end_row);
	}
	
	// Writes the workbook to disk and returns its path.
	this.close();
	return this.fileName;
	}
/**
 * Adds a workbook-level name for the reference, such as one built by getExcelReference.
 */
public void insertWorkbookName(String workbookName,String reference){
	HSSFName sfname=workbook.createName();	
	sfname.setNameName(workbookName);
	sfname.setReference(reference);
}


	/**************************************************************
	 * IF(实例):=IF(A8=0,"输入A8不为0",IF(A8=1,"输入A8不为1",IF(A8=2,"输入A8不为2",IF(A8=3,"输入A8不为3",""))))
	 * @param cellName String 单元格名
	 * @param cellValue String
	 * @param disValue String
	 * @param formula String
	 * @return String
	 ***************************************************************/
	private String buildIfFormula(String cellName, String cellValue,
								  String disValue, String formula) {

		// Produces IF(cell="value","display",inner); the value is compared as quoted text.
		return new StringBuffer().append("IF(").append(cellName).append("=\"").append(cellValue).
			append("\",\"").append(disValue).append("\",").append(formula).append(")").toString();
	}

	/***************************************************************
	 * getFormula_IF
	 * 格式:IF(实例):=IF(A8=0,"输入A8不为0",IF(A8=1,"输入A8不为1",IF(A8=2,"输入A8不为2",IF(A8=3,"输入A8不为3",""))))
	 * @param rowNum int
	 * @param colNum int
	 * @param formulaHash MyHash
	 * @return String
	 ***************************************************************/
	public String getFormula_IF(int rowNum, int colNum,
								MyHash formulaHash) {
		// Starts from "" as the innermost result, and each entry wraps the formula so far. The
		// last key enumerated becomes the outermost test, so the order follows MyHash enumeration.
		String formula = new String("\"\"");
		
		Enumeration en = formulaHash.getKeys();
		while (en.hasMoreElements()) {

			String cellValue = (String) en.nextElement();
			String disValue = formulaHash.get(cellValue);

			formula = buildIfFormula(getExcelColumnName(colNum,rowNum), cellValue, disValue,formula);

		}
		return formula;
	}

	/***************************************************************
	 * getExcelColumnName
	 * @param colNum int 列数字索引
	 * @param rowNum int 行号
	 * @return String
	 ***************************************************************/
	public String getExcelColumnName(int colNum, int rowNum) {

		// A1-style rows start at 1, so smaller row numbers are raised to 1.
		if (rowNum < 1) {
			rowNum = 1;
		}
		String rowName = String.valueOf(rowNum);
		return getExcelColumnName(colNum).concat(rowName);
	}

	/***************************************************************
	 * getExcelColumnName
	 * @param colNum int 列数字索引
	 * @return String
	 ***************************************************************/
	public String getExcelColumnName(int colNum) {
		// Makes a new SzhbjUtil on each call and uses its column-name mapping.
		SzhbjUtil util=new SzhbjUtil(pool);
		return util.getExcelColumnName(colNum);
	}
	/**
	 * Without a sheet name the result is relative, like start:end. With one it is
	 * sheet!$col$row:$col$row. Row numbers are used as given, unlike the clamped
	 * getExcelColumnName overload.
	 */
	public String getExcelReference(String sheetName, int firstColNum,int firstRowNum,int endColNum,int endRowNum){
		String reference=new String("");
		if (sheetName == null || sheetName.length() == 0) {
			reference=new StringBuffer().append(getExcelColumnName(firstColNum)).append(firstRowNum).append(":").append(getExcelColumnName(endColNum)).append(endRowNum).toString();		
	    } else {
	    	reference=new StringBuffer().append(sheetName).append("!$").append(getExcelColumnName(firstColNum)).append("$").append(firstRowNum).
				append(":$").append(getExcelColumnName(endColNum)).append("$").append(endRowNum).toString();
		}
		return reference;
	}
	public static void main(String[] args) {
		// Builds a pool-backed util and opens or creates a workbook at a fixed path; nothing is
		// saved.
		new SzhbjUtil(ConnectionPool.getPool());
		String excelfile = "c:/excel/办公用品信息目录20090720.xls";
		 new   ExcelPOI(excelfile);
	}

	
}
