/*
 * Finds the department IDs below a given department by querying deptinfo for rows whose
 * superior_id matches, one level at a time until a level returns no rows, and answers related
 * lookups on departments and users. getSubDeptIDByID starts the walk. getSubDeptListID returns one
 * String[] per parent that has children, listToArr flattens those arrays, and getSubDeptIDByList
 * feeds each flattened level back in as the next set of parents. Every query goes through the
 * inherited queryColumn and querySingleData.
 */
package com.hr.hrm.dept;

import com.hr.hrm.HrmVar;
import com.hr.oa.DeptManager;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.List;

public class DeptManagerNew extends DeptManager {

	public DeptManagerNew(Object pool) {
		super(pool);
	}

	//把list集合转换为一维的String数组
	public  String[] listToArr(List list){
		String[] arr ;
		// Works in two passes: the first sums the lengths so the result is allocated once, and the
		// second copies each array at a running offset. Every element must be a String[], and an
		// empty list gives an empty array. Example: [{"3","4"},{"7"}] gives length 3 and then
		// {"3","4","7"}.
		int arrLength=0;
		for (int i = 0; i < list.size(); i++) {
			arrLength=arrLength+((String[])list.get(i)).length;
		}
		arr= new String[arrLength];
		// Reset so the same counter now serves as the write offset into arr.
		arrLength=0;
		for (int i = 0; i < list.size(); i++) {
			String[] temp=(String[])list.get(i);
			for (int j = 0; j < temp.length; j++) {
				arr[arrLength+j]=temp[j];
			}
			arrLength=arrLength+temp.length;
		}
		return arr;
	}
	//通过取得传递的当前部门ID取得其下所有的部门ID(多级判断)
	//参数:部门ID
	public String[] getSubDeptIDByID(int deptID){
		String[] id = new String[1] ;
		id[0]=String.valueOf(deptID);
		//调用多级判断的方法
		List list=getSubDeptListID(id) ;

		// The result holds descendants only, grouped level by level and in tabindex order within
		// each parent. deptID itself is not included, and a department with no children gives an
		// empty array.
		return getSubDeptIDByList(list);
	}
	//通过部门ID取得下属部门ID
	//参数:部门ID的数组
	public List getSubDeptListID(String[] id){
		List list = new ArrayList();

		for(int i=0;i<id.length;i++){
			String sql = "select id from "+tab.get("deptinfo","runadmin")+" where superior_id="+id[i]+" order by tabindex";
			String[] deptID = queryColumn(sql);
			// A parent with no children adds nothing, so an all-leaf level gives an empty list,
			// which ends the walk in getSubDeptIDByList.
			if(deptID.length>0){
				//把部门ID存入到list中去
				list.add(deptID);
			}
		}
		return list;
	}
	//通过传递的list逐级取得所有下级部门ID
	//参数:list
	public String[] getSubDeptIDByList(List list){
		String[] deptID ;
		List deptListID = new ArrayList();
		// Each pass stores the flattened current level and then queries that level's children.
		// Example: if 5 has children 8 and 9, and 9 has child 12, the stored levels are {8,9} and
		// then {12}, and the next query returns an empty list, giving {8,9,12}.
		do{
			if(list.size()>0){
				deptID = listToArr(list);
				deptListID.add(deptID);
				list =  getSubDeptListID(deptID);
			}
		}while(list.size()>0);
		//把list转换为数组
		return listToArr(deptListID);
	}

	/***
	 * 根据传入的部门ID获取部门的直属下级部门ID(同级)
	 * @param deptID 部门id 
	 */
	public String[] getSubDeptID(int deptID){
		String sql="select id from "+tab.get("deptinfo","runadmin")+" where superior_id="+deptID+" order by tabindex";
		return queryColumn(sql);
	}

	/****
	 * 根据指定的部门ID取得该部门的所以人数
	 * 
	 */
	public String getDeptMannum(int deptID){
		String strDeptID = HrmVar.getSelfAndAllChildDeptQueryStr(deptID, this);
		// The comma is appended only when HrmVar returned IDs, so deptID can close the IN list in
		// both cases: "(3,4,5)" or "(5)".
		if(strDeptID!=null && strDeptID.length()>0){
			strDeptID = strDeptID + ",";
		}
		// The count covers users of deptID and of the listed child departments, and is returned as
		// the query's single value in string form.
		String sql ="select count(id) from "+tab.get("userinfo","runadmin")+" where dept_id in "+
		"("+strDeptID + deptID+")";
		return querySingleData(sql);
		
	}
	/****
	 * 根据指定的部门取得该部门的人员ID集合
	 * 
	 */
	public String[] getDeptManUserID(int deptID,String str){
		String strDeptID = HrmVar.getSelfAndAllChildDeptQueryStr(deptID, this);
		if(strDeptID!=null && strDeptID.length()>0){
			strDeptID = strDeptID + ",";
		}
		// str is appended verbatim after the IN clause, so callers pass extra SQL such as a
		// further condition or an ordering, or "" for none.
		String sql ="select id from "+tab.get("userinfo","runadmin")+" where  dept_id in "+
		"("+strDeptID + deptID+") "+ str;
		return queryColumn(sql);
		
	}
	/****
	 * 根据指定部门ID取得该部门的父级编号
	 * @param deptID 指定部门ID
	 * @return 	部门父级编号
	 */
	public String getDeptIDforFather(int deptID){
		String sql ="select distinct(superior_id) from "+ tab.get("deptinfo","runadmin") +" where id="+deptID;
		return querySingleData(sql);
	}
	/***
	 * 根据人员ID获取人员的部门ID
	 * @param userid 人员Id
	 * @return 部门ID
	 */
	public String getDeptIDByuserid(String userid){
		String sql = "select dept_id from "+tab.get("userinfo","runadmin") +" where id="+userid;
		return querySingleData(sql);
	}
	
}
