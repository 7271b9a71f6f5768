/*
 * Reads the name, primary-key and 社会保障号 columns of every row in the basic-information subset. The
 * constructor resolves that subset's ID and throws if it has none.
 */
package com.hr.hrm.data;

import com.hr.hrm.HrmVar;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.Md5;
import com.hr.util.MyList;
import com.hr.util.tab;

public class Key extends BaseDataOP {
	
	/**
	 * Display names to look up; their order sets the result's column order.
	 */
	public String cnFieldStr = "姓名,"+ HrmVar.PrimaryKey
			+ ",社会保障号";
	private String enFieldList = null;
	public int setID = -1;
	public String[][] userArr = null;

	public Key(Object pool) throws Exception {
		super(pool);
		if(setID<0){
			setID = HrmVar.getBasicInfoSetID(this);
		}
		if(setID<0)
			throw new Exception("基本信息表不存在！！");
	}
	
	/**
	 * Rebuilds the column list on each call, throwing with the first display name that has no
	 * column.
	 */
	private void loadEnFields() throws Exception{
		enFieldList = null;
		MyList li = HrmVar.getCnnameAndField(setID,this);
		String[] arr = Md5.splitOnly(cnFieldStr,",");
		if(arr==null)
			throw new Exception("该子集没有定义！！ ");
		for(int p=0;p<arr.length;p++){
			String tempS = arr[p];
			String tempEnField = li.get(tempS,null);
			if(tempEnField==null
					||tempEnField.trim().length()==0)
				throw new Exception("["+tempS+"]字段不存在！！ ");
			if(enFieldList==null)
				enFieldList = tempEnField;
			else
				enFieldList = enFieldList + "," + tempEnField;
		}
	}
	
	public String[][] getUserInfoArr() throws Exception{
		loadEnFields();
		String subsetTab = "subset_" + setID;
		return this.queryRowAndCol("select " + enFieldList + " from "
				+ tab.get(subsetTab, "RunInfo"));
	}

	public static void main(String[] args) throws Exception{
		new Key(ConnectionPool.getPool());
	}

}
