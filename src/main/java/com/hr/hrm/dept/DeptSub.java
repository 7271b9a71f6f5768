/*
 * Gives numbers to the users of a department's direct children. For each child it reads the
 * child's code from a subset table chosen through HrmVar, then writes that code plus a zero-padded
 * position into a named field for every user of the child and its descendants. updateManBHForDept
 * drives updateManBHForClass, which combines getDeptJGDM, DeptManagerNew.getDeptManUserID and
 * getTempleIDAndfieldValue, and then calls updateManBH once per user. The DeptManagerNew and
 * BaseDataOP built in the constructor are both created from the same pool object.
 */
package com.hr.hrm.dept;

import com.hr.hrm.HrmVar;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.MyHash;
import com.hr.util.tab;

public class DeptSub{
	
	DeptManagerNew deptManger;
	BaseDataOP dataOP;
	public DeptSub(Object pool) {
		deptManger = new DeptManagerNew(pool);
		dataOP = new BaseDataOP(pool);
	}
	/***
	 * 获取部门的机构代码
	 * @param deptID 部门ID
	 * @param op 数据操作对象
	 * @return 部门机构代码
	 * @throws Exception
	 */
	public static String getDeptJGDM(int deptID,BaseDataOP op) throws Exception {
		//取得部门所在模板ID，及字段名
		MyHash hash = HrmVar.getHysJGDM(op);
		// The table name is SUBSET_ followed by the set ID from HrmVar. The selected column is the
		// hash's fieldName, and the row is matched on deptid.
		String tableName = "SUBSET_"+ hash.get("setID");
		StringBuffer strBuffer = new StringBuffer("select ");
			strBuffer.append(hash.get("fieldName")).append(new StringBuffer(" from ").append(tab.get(tableName,"runinfo")).toString())
			.append(new StringBuffer(" where deptid="+deptID).toString());
		
		return op.querySingleData(strBuffer.toString());
	}
	
	/**
	 * 更新部门下的所以班级的员工的腓导员编号
	 * @param deptID 部门ID
	 * @param templeName 模板
	 * @param fieldName 字段名称
	 * @throws Exception
	 */
	public void updateManBHForDept(int deptID,String templeName,String fieldName) throws Exception{
		//取得指定科级的下级部门
		String[] arrDeptID = deptManger.getSubDeptID(deptID);
		if(arrDeptID.length>0){
			for(int i=0;i<arrDeptID.length;i++) {
				// The IDs come back from the query as strings, so each one is parsed. A
				// non-numeric value would throw NumberFormatException out of this loop, and later
				// children would not be processed.
				updateManBHForClass(Integer.parseInt(arrDeptID[i]),templeName,fieldName);
			}
		}
	}
	/***
	 * 更新班级的同学的腓导员编号
	 * @param deptID
	 * @throws Exception 
	 */
	public void updateManBHForClass(int deptID,String templeName,String fieldName) throws Exception{
		//取得班级编号
		String classBH = getDeptJGDM(deptID, dataOP);
		// A child with no code is skipped, so no user is given a bare position number.
		if(classBH!=null && classBH.length()>0){
			String[] arrUserID = deptManger.getDeptManUserID(deptID, "");
			//取得字段所在的模板ID，及字段名称
			MyHash hash =getTempleIDAndfieldValue(templeName, fieldName); 
			String setID =hash.get("templeName");
			String fieldValue = hash.get("fieldName");
			String bh ="";
			// Positions start at 1 and are padded to two digits below 10. With code "A3", the
			// third user gets "A303" and the twelfth gets "A312", and from the hundredth on the
			// suffix has three digits. Order follows the order the user query returns, because no
			// ordering is passed.
			for(int i=1;i<=arrUserID.length;i++){
				if(i<10)
					bh = "0"+i;
				else
					bh = String.valueOf(i);
				updateManBH(arrUserID[i-1],classBH+bh,setID,fieldValue);
			}
		}
	}
	/**
	 * 更新同学的腓导员编号
	 * @param userID
	 * @param newBH
	 * @param setID
	 * @param fieldValue
	 */
	public void updateManBH(String userID,String newBH,String setID,String fieldValue){
		StringBuffer sql = new StringBuffer("update ");
		// newBH goes in as a quoted literal with its single quotes doubled, while setID,
		// fieldValue and userID are inserted as written. The target table name is lowercase
		// subset_ followed by the set ID.
		sql.append("subset_").append(setID).append(" set ").append(fieldValue).append("=")
		.append("'").append(newBH.replace("'", "''")).append("'")
		.append(" where ").append("userid").append("=").append(userID);
		dataOP.ExecSql(sql.toString());
	}
	
	/**
	 * 获取指定模板的ID及字段名称
	 * @param templeName
	 * @param fieldName
	 * @return 返回MyHash key: templeName 模板ID, fieldName 字段名称
	 * @throws Exception
	 */
	public MyHash getTempleIDAndfieldValue(String templeName,String fieldName) throws Exception{
		int setTempleID = HrmVar.getSetIDforSetName(dataOP, templeName);
		// A set ID of 0 means the template was not found. Both failures throw with fieldName in
		// the message. On success, the key templeName carries the set ID, not the name.
		if(setTempleID==0){
			throw new Exception(new StringBuffer().append("指定的 ").append(fieldName).append(" 模板不存在").toString());
		}else{
			String fieldValue = HrmVar.getSetFieldName(setTempleID, fieldName, dataOP);
			if(fieldValue!=null && fieldValue.length()>0 ){
				MyHash hash = new MyHash();
				hash.set("templeName",String.valueOf( setTempleID));
				hash.set("fieldName", fieldValue);
				return hash;
			}else{
				throw new Exception(new StringBuffer().append("指定的 ").append(fieldName).append(" 字段不存在").toString());
			}
		}
	}
	
	public static void main(String[] args) {
		// Runs one numbering pass for the fixed department ID 158 against the pool from
		// ConnectionPool, and prints any failure.
		DeptSub objDeptSub = new DeptSub(ConnectionPool.getPool());
		try {
			objDeptSub.updateManBHForDept(158,"人员基本情况","编号");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
