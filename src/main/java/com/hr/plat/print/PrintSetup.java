/*
 * Loads one paper-and-margin record from the PrintSetupInfo table and writes a report's chosen
 * setup back to it, creating the table before reads if it does not exist. The private constructor
 * builds a select keyed on reportId and an optional paperName, and fills the fields from the first
 * returned row. The getPrintSetup overloads are the only way to get an instance. getPrintSetupInfo
 * merges the shared 'system' rows with one report's row. savePrintSetupInfo replaces a report's
 * row, mixing paper data from the system row with this object's margins and orientation.
 */
package com.hr.plat.print;

import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;

public class PrintSetup {
	private String paperName;
	private String paperDisplayName;
	private int orientation; // 2: landscape, paper width and height swapped
	private int excelPaperIndex;
	private double paperWidth;
	private double paperHeight;
	private double marginLeft;
	private double marginTop;
	private double marginRight;
	private double marginBottom;
	private boolean initialized=false;
	
	/**
	 * Column definitions handed to Constants.BuildCreateTabSql; the names here must stay in step
	 * with the select, insert and delete statements below.
	 */
	private static String[][] tableColumns = {
		{ "reportId", "varchar", "30", "0","1"},
		{ "paperName", "varchar",  "30", "0","1"},  
		{ "paperDisplayName", "varchar", "100", "0","0"},
		{ "paperWidth", Constants.fieldTypeNumber, "10,2", "0","0"},  
		{ "paperHeight", Constants.fieldTypeNumber, "10,2", "0","0" },  
		{ "defalutOrientation", Constants.fieldTypeNumber, "10", "0","0"},
		{ "defalutMarginLeft", Constants.fieldTypeNumber, "10,2", "0","0"},  
		{ "defalutMarginTop", Constants.fieldTypeNumber, "10,2", "0","0"},  
		{ "defalutMarginRight", Constants.fieldTypeNumber, "10,2", "0","0"},  
		{ "defalutMarginBottom", Constants.fieldTypeNumber, "10,2", "0","0" },  
		{ "excelPaperIndex", Constants.fieldTypeNumber, "10", "0","0"},
		{ "tabindex", Constants.fieldTypeNumber, "10", "0","0"},
	};
	
	private static void createTableIfAbsent(BaseDataOP op) {
		if(!op.ifExistsTab("PrintSetupInfo")) {
			op.ExecSql(Constants.BuildCreateTabSql("PrintSetupInfo", tableColumns));
		}
	}
	private boolean isBlank(String text){
        return text==null||text.trim().equals("");
    }	
	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String text){
		return text==null?null:text.replace("'", "''");
	}
	/**
	 * A blank reportId falls back to the shared 'system' rows, and a blank paperName drops the
	 * paper filter, so whichever row the database returns first is used. Example: reportId "" and
	 * paperName "A4" gives where reportId='system' and paperName='A4'. When nothing matches, the
	 * fields keep Java defaults: null names and zero sizes and margins.
	 */
	private PrintSetup(String reportId,String paperName,BaseDataOP op){
		PrintSetup.createTableIfAbsent(op);
		String sql=new StringBuffer()
		.append("select paperName,paperDisplayName,paperWidth,paperHeight,defalutOrientation,defalutMarginLeft,defalutMarginTop,defalutMarginRight,defalutMarginBottom,excelPaperIndex ")
		.append("from ")
		.append("PrintSetupInfo ")
		.append("where reportId='").append((isBlank(reportId)?"system":escapeSql(reportId))).append("' ")
		.append((isBlank(paperName)?"":(new StringBuffer().append("and paperName='").append(escapeSql(paperName)).append("'").toString())))
		.toString();
        
        String[][] temp=op.queryRowAndCol(sql);  
		// A null result is treated the same as an empty one.
		int len=temp==null?0:temp.length;
		if(len>0){
			// Indexes follow the select list: 4 is defalutOrientation and 9 is excelPaperIndex.
			this.paperName=IncString.formatNull(temp[0][0]);
			this.paperDisplayName=IncString.formatNull(temp[0][1]);
			this.paperWidth=IncString.formatDouble(temp[0][2]);
			this.paperHeight=IncString.formatDouble(temp[0][3]);
			this.orientation=IncString.formatInt(temp[0][4]);
			this.marginLeft=IncString.formatDouble(temp[0][5]);
			this.marginTop=IncString.formatDouble(temp[0][6]);
			this.marginRight=IncString.formatDouble(temp[0][7]);
			this.marginBottom=IncString.formatDouble(temp[0][8]);
			this.excelPaperIndex=IncString.formatInt(temp[0][9]);
				
		}
	}
	public static PrintSetup getPrintSetup(String reportId,String paperName,BaseDataOP op) {
		return new PrintSetup(reportId,paperName,op);
	}
	/**
	 * With no report id, this reads the 'system' row for the paper.
	 */
	public static PrintSetup getPrintSetup(String paperName,BaseDataOP op) {
		return new PrintSetup(null,paperName,op);
	}
	/**
	 * Returns the 'system' rows ordered by tabindex, with column 9 holding the reportId so callers
	 * can tell where a row came from. A system row is replaced by the report's first row when
	 * their paper names match. Example: system rows A4 and A3 and a report row for A3 give A4
	 * (system) followed by A3 (report).
	 */
	public static String[][] getPrintSetupInfo(String reportId,BaseDataOP op){
		PrintSetup.createTableIfAbsent(op);
	    String[][] arry1=op.queryRowAndCol("select paperName,paperDisplayName,paperWidth,paperHeight,defalutOrientation,defalutMarginLeft,defalutMarginTop,defalutMarginRight,defalutMarginBottom,reportId from PrintSetupInfo where reportId='system' order by tabindex");
	    String[][] arry2=op.queryRowAndCol(new StringBuffer().append("select paperName,paperDisplayName,paperWidth,paperHeight,defalutOrientation,defalutMarginLeft,defalutMarginTop,defalutMarginRight,defalutMarginBottom,reportId from ").append("PrintSetupInfo").append(" where reportId='").append(escapeSql(reportId)).append("'").append(" order by tabindex").toString());
		int len1=arry1.length;
		int len2=arry2.length;
		for(int i=0;i<len1;i++){
			for(int j=0;j<len2;j++){
				if(arry1[i][0].equals(arry2[0][0])){
					arry1[i]=arry2[0];
					break;
				}
			}
		}
		return arry1;
	} 
	/**
	 * Deletes every row for reportId and then inserts a single row with tabindex 1, so a report
	 * keeps one stored setup. Paper name, display name, width, height and Excel index come from
	 * the 'system' row for this object's paper name. Only orientation and margins come from this
	 * object, so values passed to setPaperWidth or setPaperHeight are not stored.
	 */
	public void savePrintSetupInfo(String reportId,BaseDataOP op){
		String delsql=new StringBuffer().append("delete from PrintSetupInfo where reportId='").append(escapeSql(reportId)).append("'").toString();
		op.ExecSql(delsql);
		String sql="insert into "
	          +"PrintSetupInfo"
	          +"(reportId"
	          +",paperName"
	          +",paperDisplayName"
	          +",paperWidth"
	          +",paperHeight"
	          +",defalutOrientation"
	          +",defalutMarginLeft"
	          +",defalutMarginTop"
	          +",defalutMarginRight"
	          +",defalutMarginBottom"						
		      +",excelPaperIndex"
	          +",tabindex"
	          +")"
	          +"values"
	          +"("
	          +"?,?,?,?,?,?,?,?,?,?,?,1"
	          +")";	 
	      PrintSetup dbps=getPrintSetup(getPaperName(),op);
	      // Eleven values in the order of the insert's column list; tabindex is the literal 1 in
	      // the SQL.
	      String[] vals={reportId,dbps.getPaperName(),dbps.getPaperDisplayName(),String.valueOf(dbps.getPaperWidth()),String.valueOf(dbps.getPaperHeight()),String.valueOf(getOrientation()),String.valueOf(getMarginLeft()),String.valueOf(getMarginTop()),String.valueOf(getMarginRight()),String.valueOf(getMarginBottom()),String.valueOf(dbps.getExcelPaperIndex())};
	      op.ExecSql(sql,vals);
	}
	public static void main(String args[]) {		
	}
	
	
	
	public int getOrientation() {
		return orientation;
	}
	public double getPaperHeight() {
		return paperHeight;
	}
	public double getPaperWidth() {
		return paperWidth;
	}
	public double getMarginBottom() {
		return marginBottom;
	}
	public double getMarginLeft() {
		return marginLeft;
	}
	public double getMarginRight() {
		return marginRight;
	}
	public double getMarginTop() {
		return marginTop;
	}
	public String getPaperName() {
		return paperName;
	}
	public int getExcelPaperIndex() {
		return excelPaperIndex;
	}
	public String getPaperDisplayName() {
		return paperDisplayName;
	}
	
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	public void setPaperWidth(double paperWidth) {
		this.paperWidth = paperWidth;
	}
	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}
	
	public void setPaperHeight(double paperHeight) {
		this.paperHeight = paperHeight;
	}	
	public void setMarginTop(double marginTop) {
		this.marginTop = marginTop;
	}	
	public void setMarginRight(double marginRight) {
		this.marginRight = marginRight;
	}	
	public void setMarginLeft(double marginLeft) {
		this.marginLeft = marginLeft;
	}	
	public void setMarginBottom(double marginBottom) {
		this.marginBottom = marginBottom;
	}	
	
}
