/*
 * Maps a department or user id to the organisation that owns it. Ids above 10000 are treated as
 * user ids and resolved to their department. getOrgInfo climbs SUPERIOR_ID links until it reaches
 * a department with a non-blank zipcode. formatDeptId changes the id only on the node whose code
 * equals the DNS server node code.
 */
package com.hr.budget;

import com.hr.distribute.DistributeNodeInfo;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.tab;

public class CommFunc{
	public static int formatDeptId(BaseDataOP op,int deptId_userId){
		DistributeNodeInfo nodeop = new DistributeNodeInfo(op.getCurPool());
		MyHash localnode = nodeop.getLocalNodeInfo();
		String localnodeCode =  localnode.get("nodecode");
		MyHash dnsnode = nodeop.getDNSServerNodeInfo();
		String dnsnodeCode = dnsnode.get("nodecode");	
		// On any other node the id is returned unchanged, even a user id.
		if(localnodeCode.equals(dnsnodeCode) ){
			// The reference department is the one whose zipcode equals the DNS node code.
			int dnsDeptId = IncString.formatInt(op.querySingleData("select id from "+tab.get("DeptInfo","RunAdmin")+" where zipcode='"+dnsnodeCode+"'")); 
			if(deptId_userId>10000){
				deptId_userId = IncString.formatInt(op.querySingleData("select dept_id from "+tab.get("userinfo","runadmin")+" where id in("+deptId_userId+")"));
			}
			// If no reference department is found, a converted user id still comes back as its
			// department id.
			if(dnsDeptId>0){
				String[] orgInfo = getOrgInfo(op,deptId_userId);
				if(orgInfo!=null){
					int orgId = IncString.formatInt(orgInfo[0]);
					if(orgId!=dnsDeptId){//非总部的部门										
						deptId_userId = orgId;
					}
				}
			}			
		}
		return deptId_userId;
	}
	/**
	 * Returns id, name and zipcode of the first department, itself or an ancestor, with a
	 * non-blank zipcode, or null when a lookup finds no row. Example: dept 12 with blank zipcode
	 * and SUPERIOR_ID 3, where dept 3 has zipcode X, gives {3, name of 3, X}.
	 */
	public static String[] getOrgInfo(BaseDataOP op,int deptId_userId){
		String[] orgInfo = null;
		String sql= null;
		// User ids are resolved to their department in a subquery, so the same row shape comes
		// back either way.
		if(deptId_userId>10000){
			sql = "select id,name,zipcode,SUPERIOR_ID from "+tab.get("DeptInfo","RunAdmin")+" where id in(select dept_id from "+tab.get("UserInfo","RunAdmin")+" where id="+deptId_userId+")";	
		}else{
			sql = "select id,name,zipcode,SUPERIOR_ID from "+tab.get("DeptInfo","RunAdmin")+" where id="+deptId_userId;	
		}
		String[][] values = op.queryRowAndCol(sql);
		int len = (values==null)?0:values.length;
		if(len > 0){				
			String id = IncString.formatNull(values[0][0]);
			String name = IncString.formatNull(values[0][1]);
			String zipcode = IncString.formatNull(values[0][2]).trim();
			String SUPERIOR_ID = IncString.formatNull(values[0][3]);
			if(!zipcode.equals("")){				
				orgInfo= new String[]{id,name,zipcode};
			}else{
				// Recursion moves one level up per call and ends at the first non-blank zipcode or
				// at a missing row.
				orgInfo = getOrgInfo(op,IncString.formatInt(SUPERIOR_ID));
			}			
		}
		return orgInfo;
	}
	
	public static void main(String[] args) {
		
	}
}
