/*
 * Report sheet over rows 9 to 16 and columns 3 to 19 that loads no data and answers "1" for every
 * cell; main has an empty body.
 */
package com.hr.reporttab;

public class TableGZW1 extends CellDataAbstract {

	 

	@Override
	public String getCellValue(int row, int col) {
		// Constant, whatever row and col are.
		return "1";
	}

	@Override
	public int getBeginRow() {
		return 9;
	}

	@Override
	public int getBeginCol() {
		return 3;
	}
	
	  /** 

     * @return 返回 endRow 

     */

    @Override

    public int getEndRow()

    {

          return 16;

    }

   

    /** 

     * @return 返回 endCol 

     */

    @Override

    public int getEndCol()

    {

          return 19;

    }
	
	

    /** 

     * 主函数 

     */

    public static void main(String[] args)

    {

    }


}
