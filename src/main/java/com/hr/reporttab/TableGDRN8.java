/*
 * Sets up a report sheet over rows 9 to 13 and columns 4 to 25, backed by a map of Row counter
 * objects. The constructor creates a BaseDataOP over pool and runs initData. initData reads the
 * AM, AI and RC columns of every record in the table named by tab.get and registers one zeroed Row
 * under bysSumKey. getCellValue returns an empty string for every cell, whatever was loaded.
 */
package com.hr.reporttab;

import com.hr.util.BaseDataOP;
import com.hr.util.tab;

import java.util.Properties;

public class TableGDRN8 extends CellDataAbstract {
	
	/**
	 * Maps key strings to Row objects; after construction it holds only the bysSumKey entry.
	 */
	private Properties rows = new Properties();
	
	private BaseDataOP dataOp = null;
	
	private String bysSumKey = "byssum";
	
	public TableGDRN8() {
		// dataOp has to exist before initData queries through it.
		dataOp = new BaseDataOP(pool);
		initData();
	}
 

	/**
	 * 初始化数据
	 */
	private void initData() {
		
		// There is no WHERE clause, so the whole table is read, and each result row holds AM, AI
		// and RC in that order.
		String sql = new StringBuffer().append("select ").
			append(SQLConstant.AM).append(",").
		    append(SQLConstant.AI).append(",").
		    append(SQLConstant.RC).append(" from ").append(tab.get("UserInfo", "RunAdmin")).append(" u").toString();
		
		// Gives one String array per record; for an empty table len is 0 and the loop does not
		// run.
		String[][] value = dataOp.queryRowAndCol(sql);
		int len = value.length;

		rows.put(bysSumKey, new Row());
		
		for(int i=0; i<len; i++){
			
		}
	}

	/**
	 * Returns the same empty string for any row and col.
	 */
	@Override
	public String getCellValue(int row, int col) {
		return "";
	}
 
	/**
	 * Sheet region reported to CellDataAbstract: rows 9 to 13 and columns 4 to 25.
	 */
	@Override
	public int getBeginRow() {
		return 9;
	}

	@Override
	public int getEndRow() {
		return 13;
	}
	
	@Override 
	public int getEndCol(){
		return 25;
	}
	
	@Override
	public int getBeginCol() {
		return 4;
	}

	
	/**
	 * Int counters that start at 0. The setters overwrite the stored value rather than adding to
	 * it, so a running count needs setX(getX() + 1).
	 */
	class Row{
		/**
		 * 合计
		 */
		private int sum = 0;

		private int gxsum = 0;
		
		private int gxdlxtauto = 0;

		private int gxjdbh = 0;

		private int gxgdyjy = 0;

		private int gxdcsn = 0;

		private int gxdcjk = 0;

		private int gxhjgz = 0;

		private int gxrgjckz = 0;

		private int gxdchx = 0;

		private int gxrlssauto = 0;

		private int gxsldl = 0;

		private int gxswszy = 0;

		private int gxjsjxx = 0;

		private int gxtxgc = 0;

		private int gxgcgys = 0;
		
		
		private int rlzy =0;

		private int ckl = 0;

		private int fll = 0;

		private int jzl = 0;

		private int gll = 0;
		
		private int other =0;
	
		public int getCkl() {
			return ckl;
		}

		public void setCkl(int ckl) {
			this.ckl = ckl;
		}

		public int getFll() {
			return fll;
		}

		public void setFll(int fll) {
			this.fll = fll;
		}

		public int getGll() {
			return gll;
		}

		public void setGll(int gll) {
			this.gll = gll;
		}

		public int getGxdchx() {
			return gxdchx;
		}

		public void setGxdchx(int gxdchx) {
			this.gxdchx = gxdchx;
		}

		public int getGxdcjk() {
			return gxdcjk;
		}

		public void setGxdcjk(int gxdcjk) {
			this.gxdcjk = gxdcjk;
		}

		public void setGxdcsn(int gxdcsn) {
			this.gxdcsn = gxdcsn;
		}

		public int getGxdcsn() {
			return gxdcsn;
		}

		public int getGxdlxtauto() {
			return gxdlxtauto;
		}

		public void setGxdlxtauto(int gxdlxtauto) {
			this.gxdlxtauto = gxdlxtauto;
		}

		public int getGxgcgys() {
			return gxgcgys;
		}

		public void setGxgcgys(int gxgcgys) {
			this.gxgcgys = gxgcgys;
		}

		public int getGxgdyjy() {
			return gxgdyjy;
		}

		public void setGxgdyjy(int gxgdyjy) {
			this.gxgdyjy = gxgdyjy;
		}

		public int getGxhjgz() {
			return gxhjgz;
		}

		public void setGxhjgz(int gxhjgz) {
			this.gxhjgz = gxhjgz;
		}

		public int getGxjdbh() {
			return gxjdbh;
		}

		public void setGxjdbh(int gxjdbh) {
			this.gxjdbh = gxjdbh;
		}

		public int getGxjsjxx() {
			return gxjsjxx;
		}

		public void setGxjsjxx(int gxjsjxx) {
			this.gxjsjxx = gxjsjxx;
		}

		public int getGxrgjckz() {
			return gxrgjckz;
		}

		public void setGxrgjckz(int gxrgjckz) {
			this.gxrgjckz = gxrgjckz;
		}

		public int getGxrlssauto() {
			return gxrlssauto;
		}

		public void setGxrlssauto(int gxrlssauto) {
			this.gxrlssauto = gxrlssauto;
		}

		public int getGxsldl() {
			return gxsldl;
		}

		public void setGxsldl(int gxsldl) {
			this.gxsldl = gxsldl;
		}

		public int getGxsum() {
			return gxsum;
		}

		public void setGxsum(int gxsum) {
			this.gxsum = gxsum;
		}

		public int getGxswszy() {
			return gxswszy;
		}

		public void setGxswszy(int gxswszy) {
			this.gxswszy = gxswszy;
		}

		public int getGxtxgc() {
			return gxtxgc;
		}

		public void setGxtxgc(int gxtxgc) {
			this.gxtxgc = gxtxgc;
		}

		public int getJzl() {
			return jzl;
		}

		public void setJzl(int jzl) {
			this.jzl = jzl;
		}

		public int getOther() {
			return other;
		}

		public void setOther(int other) {
			this.other = other;
		}

		public int getRlzy() {
			return rlzy;
		}

		public void setRlzy(int rlzy) {
			this.rlzy = rlzy;
		}

		public int getSum() {
			return sum;
		}

		public void setSum(int sum) {
			this.sum = sum;
		}
	}
 
}
