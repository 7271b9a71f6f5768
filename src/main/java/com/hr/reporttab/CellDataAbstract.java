package com.hr.reporttab;

/**
 * 报表的数据分装类
 *  
 */
public abstract class CellDataAbstract
{ 
	/**
	 * 数据库连接线程池
	 */
	Object pool = null;

	/**
	 * 当前连接数据库的用户id
	 */
	int UserId_sess = -1;

	/**
	 * 通过行列号获取相应的值
	 * 
	 * @param i
	 *            表格的行号
	 * @param j
	 *            表格的列号
	 * @return 相应的单元格的值
	 */
	public abstract String getCellValue(int i, int j);

	/**
	 * Bounds are 1-based and inclusive. Report turns them into zero-based template indexes.
	 */
	public abstract int getBeginRow();

	public abstract int getBeginCol();

	public abstract int getEndRow();

	public abstract int getEndCol(); 
	
}
