/*
 * Sets up a report sheet over rows 9 to 25 and columns 4 to 22, backed by a map of Row counter
 * objects keyed by fixed strings. The constructor creates a BaseDataOP over pool and then runs
 * initData. initData reads the AJ, AX, AM and birthday columns of every record in the table named
 * by tab.get, and it registers nine zeroed Row objects in the map. getCellValue answers an empty
 * string for every cell, whatever was loaded.
 */
package com.hr.reporttab;

import com.hr.util.BaseDataOP;
import com.hr.util.tab;

import java.util.Properties;

/**
 * 事业编制情况
 * 基本按照机构来计数
 */
public class TableGDRN5_1 extends CellDataAbstract {
	/**
	 * 如果一个单位包含多个行
	 * 数据结果集合
	 * 用于端行处理
	 * 
	 */
	private Properties rows = new Properties();
	
	/**
	 * Created in the constructor before initData runs, and every query in this class goes through
	 * it.
	 */
	private BaseDataOP dataOp = null;

	/**
	 * This key and the ones below serve only as map keys for the nine Row objects that initData
	 * registers.
	 */
	private String zyjsSumKey = "zyjssum";
	
	private String zyjs1Key = "zyjs1";
	
	private String zyjs2Key = "zyjs2";
	
	private String zyjs3Key = "zyjs3";
	
	private String zyjs4Key = "zyjs4";
	
	private String zyjs5Key = "zyjs5";
	
	private String gcjsSumKey = "gcjssum";

	private String kjjsSumKey = "kjsjsum";

	private String jjtjsSumKey = "jjtjsum";
	
	public TableGDRN5_1() {
		// Must come before initData, which calls queryRowAndCol on this field and would hit its
		// null starting value otherwise.
		dataOp = new BaseDataOP(pool);
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
 
		// There is no WHERE clause, so the whole table is read, and each result row carries its
		// columns in the order AJ, AX, AM, birthday.
		String sql = new StringBuffer().append("select ").append(SQLConstant.AJ).append(",").append(SQLConstant.AX).append(",").append(
		SQLConstant.AM)
			.append(",").append(SQLConstant.birthday).append(" from ").append(tab.get("UserInfo", "RunAdmin")).append(" u")
			.toString();

		// An empty table gives a zero-length array, so len is 0 and the loop below does not run.
		String[][] value = dataOp.queryRowAndCol(sql);
		int len = value.length;

		// Each key gets its own fresh Row with all counters at 0, so all nine keys are present
		// once construction finishes.
		rows.put(zyjsSumKey, new Row());
		rows.put(zyjs1Key, new Row());
		rows.put(zyjs2Key, new Row());
		rows.put(zyjs3Key, new Row());
		rows.put(zyjs4Key, new Row());
		rows.put(zyjs5Key, new Row());
		rows.put(gcjsSumKey, new Row());
		rows.put(kjjsSumKey, new Row());
		rows.put(jjtjsSumKey, new Row());

		for (int i = 0; i < len; i++) {
 
		}
	}
 

	/**
	 * Returns the same empty string for any row and col, so the sheet renders blank.
	 */
	@Override
	public String getCellValue(int row, int col) {
		return "";
	}

	/**
	 * These four bounds tell CellDataAbstract the sheet region: rows 9 to 25 and columns 4 to 22.
	 */
	@Override
	public int getBeginRow() {
		return 9;
	}

	@Override
	public int getEndRow() {
		return 25;
	}
	
	@Override 
	public int getEndCol(){
		return 22;
	}
	
	@Override
	public int getBeginCol() {
		return 4;
	}
	
	/**
	 * Holds int counters that start at 0. Its setters replace the stored value rather than adding
	 * to it, so raising a count takes a get and then a set with the new total, such as
	 * setSum(getSum() + 1).
	 */
	class Row {
		
		Row(){
			
		}
		
		/**
		 * 合计
		 */
		private int sum = 0;

		/**
		 * 高等机构合计
		 */
		private int hdsum = 0;
		/**
		 * 高等机构--管理人员
		 */
		private int hdgl = 0;
		/**
		 * 高等机构--教学人员
		 */
		private int hdyx = 0;
		/**
		 * 高等机构--教辅人员
		 */
		private int hdjx = 0;
		/**
		 * 高等机构--工勤人员
		 */
		private int hdother = 0;
		/**
		 * 高等机构--附中人员
		 */
		private int hdfzy = 0;
		
		/**
		 * 中等机构合计 
		 */
		private int sdsum =0;
		/**
		 * 中等机构--管理人员
		 */
		private int sdgl = 0;
		/**
		 * 中等机构--教学人员
		 */
		private int sdyx = 0;
		/**
		 * 中等机构--教辅人员
		 */
		private int sdjx = 0;
		/**
		 * 中等机构--工勤人员
		 */
		private int sdother = 0;
		/**
		 * 中等机构--附中人员
		 */
		private int sdfzy = 0;
		
		/**
		 * 初等机构合计
		 */
		private int othersum =0;
		/**
		 * 初等机构--管理人员
		 */
		private int othergl = 0;
		/**
		 * 初等机构--科研开发
		 */
		private int otherkjkf = 0;
		/**
		 * 初等机构--其他人员
		 */
		private int otherother = 0;

		public int getHdfzy() {
			return hdfzy;
		}

		public void setHdfzy(int hdfzy) {
			this.hdfzy = hdfzy;
		}

		public int getHdgl() {
			return hdgl;
		}

		public void setHdgl(int hdgl) {
			this.hdgl = hdgl;
		}

		public int getHdjx() {
			return hdjx;
		}

		public void setHdjx(int hdjx) {
			this.hdjx = hdjx;
		}

		public int getHdother() {
			return hdother;
		}

		public void setHdother(int hdother) {
			this.hdother = hdother;
		}

		public int getHdsum() {
			return hdsum;
		}

		public void setHdsum(int hdsum) {
			this.hdsum = hdsum;
		}

		public int getHdyx() {
			return hdyx;
		}

		public void setHdyx(int hdyx) {
			this.hdyx = hdyx;
		}

		public int getOthergl() {
			return othergl;
		}

		public void setOthergl(int othergl) {
			this.othergl = othergl;
		}

		public int getOtherkjkf() {
			return otherkjkf;
		}

		public void setOtherkjkf(int otherkjkf) {
			this.otherkjkf = otherkjkf;
		}

		public int getOtherother() {
			return otherother;
		}

		public void setOtherother(int otherother) {
			this.otherother = otherother;
		}

		public int getOthersum() {
			return othersum;
		}

		public void setOthersum(int othersum) {
			this.othersum = othersum;
		}

		public int getSdfzy() {
			return sdfzy;
		}

		public void setSdfzy(int sdfzy) {
			this.sdfzy = sdfzy;
		}

		public int getSdgl() {
			return sdgl;
		}

		public void setSdgl(int sdgl) {
			this.sdgl = sdgl;
		}

		public int getSdjx() {
			return sdjx;
		}

		public void setSdjx(int sdjx) {
			this.sdjx = sdjx;
		}

		public int getSdother() {
			return sdother;
		}

		public void setSdother(int sdother) {
			this.sdother = sdother;
		}

		public int getSdsum() {
			return sdsum;
		}

		public void setSdsum(int sdsum) {
			this.sdsum = sdsum;
		}

		public int getSdyx() {
			return sdyx;
		}

		public void setSdyx(int sdyx) {
			this.sdyx = sdyx;
		}

		public int getSum() {
			return sum;
		}

		public void setSum(int sum) {
			this.sum = sum;
		}
	}
	
	/**
	 * Constructing an instance runs the query in initData, and the object is then discarded.
	 */
	public static void main(String args[]) {
		new TableGDRN5_1();
	}

}
