/*
 * Variant of the salary-sheet grid that totals each item with BigDecimal instead of double and
 * returns the user id alongside the name. The override never sets the parent's ClassManGZSum, so
 * callers read totals through getSumSalaryItem instead.
 */
package com.hr.hrm.salary;

import com.hr.util.MyHash;
import com.hr.util.tab;

import java.math.BigDecimal;

/**
 * 快速打印工资
 */
public class HysPrintGZNew extends HysPrintGZ {
	/**
	 * Indexed like cnFieldName; replaced only when both queries return rows, so after a null
	 * return it still holds the previous call's totals.
	 */
	private BigDecimal iSumSalaryItem[];	// 每个工资项目的合计
	
	public HysPrintGZNew(Object pool_or_con) throws Exception {
		super(pool_or_con);
	}
	
	public BigDecimal[] getSumSalaryItem()
	{
		return iSumSalaryItem;
	}
	/**
	 * 找到某一组的工资细类:如:生产组---打包金额(30).......
	 * month:必须传入正确的月份
	 * */
	public String[][] getClassManGZ(int classID, int nd, int month,String cnFieldName[]) 
	{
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
		// 工资项目数+1(用户ID)+1(用户名)
		String returnArr[][] = new String[manLen][fLen + 2];
		// 合计数组
		iSumSalaryItem = new BigDecimal[fLen];
		// Every total starts at zero, so an item nobody has still sums to 0.0 rather than null.
		for (int i = 0; i < fLen; i++)
			iSumSalaryItem[i] = new BigDecimal("0.0");
		
		for (int p = 0; p < manArr.length; p++) {
			String userid = manArr[p][0];
			String manName = manArr[p][1];
			
			for (int f = 0; f < cnFieldName.length; f++) {
				String cField = cnFieldName[f];// 工资项目
				String sign = userid + "_" + cField;
				String val = idanditemToVal.get(sign);
				if (val == null || val.equals(""))
					continue;
				
				returnArr[p][f] = val;
				// new BigDecimal parses the text exactly and throws NumberFormatException on
				// non-numeric values. Example: items {A,B} and user 7 with A=30 gives the row
				// {"30", null, "7", name}.
				iSumSalaryItem[f] = iSumSalaryItem[f].add(new BigDecimal(val));				
			}
			// 把userid放入数组
			returnArr[p][fLen] = userid;
			returnArr[p][fLen+1] = manName;
		}
		return returnArr;
	}
}
