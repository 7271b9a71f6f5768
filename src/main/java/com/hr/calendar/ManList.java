/*
 * Pages through users whose name contains the given text and who share with the requesting userid
 * or with everyone, leaving out the requester. It also records the department names of the
 * returned users in a hash that getDeptHash exposes.
 */
package com.hr.calendar;

import com.hr.data.MutiQuery;
import com.hr.table.Constants;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.tab;

public class ManList extends MutiQuery{
	public ManList(Object pool){
		super(pool);
	}
	/**
	 * Maps department id to name and is filled by getManList; it is never cleared, so entries
	 * accumulate across calls on one instance.
	 */
	MyHash dept=new MyHash();
	public String[][] getManList(int rows,int offset,MyHash parm){
		String userid = parm.get("userid");
		String name = parm.get("name");
		String tabName=tab.get("UserInfo","RunAdmin");
		String whereSql=new StringBuffer().append(" where name like '%").append(name==null?"":name.replace("'","''")).append("%' ")
									      .append(" and id<>").append(userid).append("  and id in (select userid from ")
									      .append(tab.get(ShareOP.shareTabName,"RunInfo")).append("  where ")
									      .append(Constants.getTextLike("shareIds", new StringBuffer().append(";").append(userid).append(":").toString()))
									      .append(" or isAll=1)").toString();
		String[][] arr=DataArr(rows,offset,"id,name,dept_id","id",tabName,whereSql,"");
		String deptStr="";
		if(arr!=null){
			for(int i=0;i<arr.length;i++){
				// Column 2 is dept_id, following the select list. Ids that are not above zero are
				// skipped, and repeated ids stay in the list because IN tolerates them.
				int dept_ID=IncString.formatInt(arr[i][2]);
				if(dept_ID>0){
					if(deptStr.equals("")){
						deptStr=new StringBuffer().append(dept_ID).append("").toString();
					}else{
						deptStr=new StringBuffer().append(deptStr).append(",").append(dept_ID).toString();
					}
				}
			}
			if(deptStr!=null&&!deptStr.equals("")){
				String sql=new StringBuffer().append("select id,name from ").append(tab.get("DeptInfo","RunAdmin"))
				 							.append(" where id in(").append(deptStr).append(")").toString();
				String[][] deptArr=queryRowAndCol(sql);
				if(deptArr!=null){
					for(int i=0;i<deptArr.length;i++){
						int dept_ID=IncString.formatInt(deptArr[i][0]);
						if(dept_ID>0){
							dept.set(new StringBuffer().append(dept_ID).append("").toString(), deptArr[i][1]);
						}
					}
				}
			}
		}
		return arr;
	}

	public MyHash getDeptHash() {
		return this.dept;
	}
	
}
