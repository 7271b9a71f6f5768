/*
 * Holds an empty hook for inserting basic personnel records from a MyHash.
 */
package com.hr.myInterface;

import com.hr.util.MyHash;

public class InsertToTab {
	
	//插入人事基本信息表
	public void insertToHrBasicInfoTab(MyHash hash) throws Exception{
		
	}
	
	public static void main(String args[]){
		 new InsertToTab();
	}
}
