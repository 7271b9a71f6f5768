/*
 * Loads one database row into the Vals hash, keyed by field name. The values come either from a
 * query run through a BaseDataOP or from a ready value array. The String[][] field form uses the
 * first element of each entry as the name, and the constructor without fields takes names from
 * queryColumnNames.
 */
package com.hr.util;

import com.hr.workplan.WorkVar;

/**
 * <p>
 * Description:单行即时的数据对象 该类代表了一条记录，它的特点是， 所有数据读取后，放到内部hash表里存储；
 * 对外只支持用户的只读引用，而不支持用户主动设置和修改对象附属数据 它局限性在于，初始化时必须是单行数据的查询结果
 * </p>
 */

public class RowBean {
	public MyHash Vals = null;

	public RowBean(String sql, String[][] fields, BaseDataOP op) {
		String[] vals = op.queryLine(sql);
		setVals(vals, fields);
	}

	/**
	 * 传入field，这是个[列][字段名、字段类型、意义说明] (传入类型为：String[][])结构 a、用户指定字段列表,
	 * b、必须是列表中数量的字段值，是个标准值；
	 * c、使用最简单的基数匹配原则来匹配：如果传入参数为null或者长度不相等,都不作任何设置
	 */
	public RowBean(String[] standardValue, String[][] fields) {
		setVals(standardValue, fields);
	}

	/**
	 * 最简单构造函数
	 */
	public RowBean(String sql, BaseDataOP op) {
		String[] vals = op.queryLine(sql);
		String[] cols = op.queryColumnNames(sql);
		setVals(vals, cols);
	}

	public void setVals(String[] standardValue, String[][] fields) {
		if (fields != null) {
			String[] FieldArr = new String[fields.length];
			for (int i = 0; i < fields.length; i++) {
				FieldArr[i] = fields[i][0];
			}
			setVals(standardValue, FieldArr);
		}
	}

	public void setVals(String[] standardValue, String[] fields) {
		// Values and names are paired only when both arrays exist and have equal length; otherwise
		// Vals is left unchanged, which is null for a new bean, e.g. 3 values against 4 names.
		if (standardValue != null && fields != null
				&& standardValue.length == fields.length) {
			Vals = new MyHash();
			int FLen = fields.length;
			String tempVal, tempField;
			for (int j = 0; j < FLen; j++) {
				tempVal = IncString.formatNull(standardValue[j]);
				tempField = fields[j];
				Vals.setIgnoreCase(tempField, tempVal);
			}
		}

	}

	public static void main(String[] args) {
		BaseDataOP op = new BaseDataOP(ConnectionPool.getPool());
		RowBean rowBean1 = new RowBean("select * from planResult where ID=13",
				WorkVar.getPlanList(), op);
		System.out.print(rowBean1.Vals.get("title") + "=====");
	}

}
