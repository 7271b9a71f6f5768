package com.hr.mj;

/**
 * Excel数据类型
 */
public class ExcelDataType {
	
	//数字，时间（日期，时间）
	public static final int CELL_TYPE_NUMERIC=0; 
	
	//string
	public static final int CELL_TYPE_STRING=1;
	
	//函数
	public static final int CELL_TYPE_FORMULA=2;
	
	//空白
	public static final int CELL_TYPE_BLANK=3;
	
	//boolean
	public static final int CELL_TYPE_BOOLEAN=4;
	
	//错误
	public static final int CELL_TYPE_ERROR=5;
	
	
	/**
	 * 以上类型外的数据类型值
	 */
	public static final int CELL_TYPE_INT = 1000;
	
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {

	}

}
