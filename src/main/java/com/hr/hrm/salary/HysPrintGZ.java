/*
 * Builds the data for printing salary sheets: factory lists filtered by group clauses loaded in
 * the constructor, per-class salary grids read from the yearly HrmSalary table with per-item
 * totals, and the stored list of items shown on each sheet set. getClassManGZ fills ClassManGZSum
 * as a side effect, so getClassManGZSum reflects only the latest call, and addtoTotalSum adds such
 * per-class totals into a running total. The static methods read and write the display-field table
 * through the HrDB they are given.
 */
package com.hr.hrm.salary;

import com.hr.hrm.HrmVar;
import com.hr.table.Constants;
import com.hr.util.ConnectionPool;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

/**
 * 打印工资时用的
 */
public class HysPrintGZ extends HrDB {
	MyHash parm = null;// 集团单位代码....
	/**
	 * Per-item totals from the last getClassManGZ call, indexed like its cnFieldName argument;
	 * null before any call and after a call that found no rows.
	 */
	double[] ClassManGZSum = null;
	String[] GroupWhereSqlArr = null;// upper(conformMinname)=upper(集团单位代码) 子句

	public HysPrintGZ(Object pool_or_con) throws Exception {
		super(pool_or_con);
		// parm is loaded first because getGroupWhereSqlArr builds the group clauses from it; both
		// factory lists index into the resulting array.
		parm = HrmVar.getHysJGDM(this);
		GroupWhereSqlArr = HrmVar.getGroupWhereSqlArr(parm, this);
	}

	/**
	 * 得到新工厂列表
	 */
	public String[][] getNewFactoryList() {
		// The clause must already contain WHERE, since "and superior_ID=1" is appended directly
		// after it.
		String whereSQL = GroupWhereSqlArr[0];
		return queryRowAndCol("select id,name from "
				+ tab.get("deptInfo", "RunAdmin") + " " + whereSQL
				+ " and superior_ID=1");
	}

	/**
	 * 给某一组工资项目保存显示的薪资选项,不存在则插入,存在则更新 <br>
	 * setID:需要确定的有表显示的id号<br>
	 * FieldList: 需要在该表上显示的薪资项目,以+分开<br>
	 * 这里就不管权限了,都有权保存
	 * 
	 */
	public static void addDisplayFieldList(int setID, String FieldList, HrDB db) {
		if (FieldList == null || FieldList.equals(""))
			return;
		// Full-width plus is turned into ASCII plus first so either separator splits the list.
		FieldList = IncString.str_Replace(FieldList, "＋", "+");
		String arr[] = Md5.splitOnly(FieldList, "+");
		if (arr == null)
			return;
		MyHash cnFieldTo = new MyHash();// 中文项目->项目显示
		/**
		 * 去重中文项目
		 */
		FieldList = "";
		for (int k = 0; k < arr.length; k++) {
			String tempS = arr[k];
			if (tempS == null || tempS.trim().equals(""))
				continue;
			tempS = tempS.trim();
			if (cnFieldTo.get(tempS).equals("1"))
				continue;
			cnFieldTo.set(tempS, "1");
			if (FieldList.equals(""))
				FieldList = tempS;
			else
				FieldList += "+" + tempS;
		}
		if (FieldList.equals(""))
			return;
		// 转义单引号,用于SQL字符串常量
		String sqlFieldList = IncString.str_Replace(FieldList, "'", "''");
		String gzDisplayTab = tab.get("GZdisplay", "RunInfo");
		String sql = "select setID from " + gzDisplayTab + " where setID="
				+ setID;
		// Keeps one row per setID: an existing row is updated, otherwise one is inserted, so each
		// call overwrites the previous list.
		if (db.querySingleData(sql) == null) {
			// 不存在该表的项目设置,插入该行
			sql = "insert into " + gzDisplayTab
					+ "(setID,FieldList) values(" + setID + ",'" + sqlFieldList
					+ "')";
			db.ExecSql(sql);
		} else {
			sql = "update " + gzDisplayTab + " set fieldList='" + sqlFieldList
					+ "' where setID=" + setID;
			db.ExecSql(sql);
		}
	}

	/**
	 * 找到工资表setID显示的项目,可为null;表不存在时创建该表
	 * */
	public static String getDisplayFieldList(int setID, HrDB db) {
		String gzDisplayTab = tab.get("GZdisplay", "RunInfo");
		String sql = "select fieldList from " + gzDisplayTab
				+ " where setID=" + setID;
		String fieldList = null;
		try {
			fieldList = db.myOne(sql);
		} catch (Exception ex) {
			// Any failure of the query is treated as a missing table: the table is created with
			// setID as primary key and null is returned.
			sql = "create table "
					+ tab.get("GZdisplay", "RunInfo")
					+ " (setID "
					+ Constants.fieldTypeNumber
					+ "(9,0) not null"
					+ ",fieldList varchar(2000)  null "
					+ ",flag "
					+ Constants.fieldTypeNumber
					+ "(9,0)  null"
					+ ",by1 varchar(1000)  null,primary key(setID))";
			db.ExecSql(sql);
		}
		return fieldList;
	}

	/**
	 * 得到旧工厂列表
	 */
	public String[][] getOldFactoryList() {
		String whereSQL = GroupWhereSqlArr[1];
		return queryRowAndCol("select id,name from "
				+ tab.get("deptInfo", "RunAdmin") + " " + whereSQL
				+ " and superior_ID=1");
	}

	/**
	 * 部门总工资,未实现,总是返回null
	 */
	public MyHash getDeptGZ(int deptID) {
		return null;
	}

	/***
	 * 上次getClassManGZ算出的各工资项目合计,可为null
	 * */
	public double[] getClassManGZSum() {
		return ClassManGZSum;
	}

	/** 得到某一班是放在工资表中的第几组: for HysPrintGZ */
	public int getSetIDOfOneClass(int classID) {
		String sql = "select ngw from " + tab.get("UserInfo", "RunAdmin")
				+ " where ngw>0 and dept_id=" + classID;
		return IncString.formatInt(this.querySingleData(sql));
	}

	/**
	 * 找到某一组的工资细类:如:生产组---打包金额(30).......
	 * month:必须传入正确的月份
	 * */
	public String[][] getClassManGZ(int classID, int nd, int month,
			String cnFieldName[]) {
		// Cleared first so that an early null return leaves no totals from an earlier call.
		ClassManGZSum = null;
		String monthSalaryTab = "HrmSalary" + nd;
		String sql = "select  userid,itemCname,moneyValue from "
				+ tab.get(monthSalaryTab, "RunInfo") + " where monthflag="
				+ month + " and valueType='money' " + " and userid in"
				+ "(select id from " + tab.get("UserInfo", "RunAdmin")
				+ " where ngw>0 and dept_id=" + classID + ")";
		String arr[][] = this.queryRowAndCol(sql);
		if (arr == null)
			return null;
		/**
		 * 装入值
		 */
		MyHash idanditemToVal = new MyHash();
		for (int k = 0; k < arr.length; k++) {
			String tempSign = arr[k][0] + "_" + arr[k][1];// key=人+"_"+工资项目
			// A later row for the same user and item replaces the earlier value.
			idanditemToVal.set(tempSign, arr[k][2]);
		}
		/**
		 * 找到该班的人员
		 */
		sql = "select id,name from " + tab.get("UserInfo", "RunAdmin")
				+ " where ngw>0 and dept_id=" + classID;
		String manArr[][] = this.queryRowAndCol(sql);
		if (manArr == null)
			return null;
		int manLen = manArr.length;
		int fLen = cnFieldName.length;
		// Each row holds item values in cnFieldName order with the name in the last column; items
		// without a value stay null. Example: items {A,B} and a person with only A=30 gives {"30",
		// null, name} and adds 30 to ClassManGZSum[0].
		String returnArr[][] = new String[manLen][fLen + 1];
		ClassManGZSum = new double[fLen];
		for (int p = 0; p < manArr.length; p++) {
			String userid = manArr[p][0];
			String manName = manArr[p][1];
			for (int f = 0; f < cnFieldName.length; f++) {
				String cField = cnFieldName[f];// 工资项目
				String sign = userid + "_" + cField;
				String val = idanditemToVal.get(sign);
				if (val == null || val.equals(""))
					continue;
				double dval = IncString.formatDouble(val, 0.0);
				returnArr[p][f] = val;
				ClassManGZSum[f] += dval;
			}
			returnArr[p][fLen] = manName;
		}
		return returnArr;
	}

	/**
	 * 把两个数组的值相加起来
	 */
	public double[] addtoTotalSum(double[] curSum, double[] curClassSum)
			throws Exception {
		// curSum is changed in place and returned; a null class sum leaves it untouched, and
		// arrays of different lengths are rejected before any addition.
		if (curClassSum == null)
			return curSum;
		if (curSum.length != curClassSum.length)
			throw new Exception("两个数组的长度不一样!!! ");
		for (int k = 0; k < curSum.length; k++)
			curSum[k] += curClassSum[k];
		return curSum;
	}

	public static void main(String[] args) throws Exception {
		HysPrintGZ printGZ = new HysPrintGZ(ConnectionPool.getPool());
		// No getClassManGZ call comes first here, so the sums are still null and nothing is
		// printed.
		double sums[] = printGZ.getClassManGZSum();
		if (sums != null)
		for (int i = 0; i < sums.length; i++) {
			System.out.println(sums[i]);
		}
	}
}
