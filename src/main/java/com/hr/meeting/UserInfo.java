/*
 * Builds an XML tree of departments and their users, marking each node checked when its id is in a
 * comma-separated selection. getUserTree starts at departments whose superior is -1, and
 * getDeptNode recurses into child departments, then appends users when showUser is true.
 */
package com.hr.meeting;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.tab;

public class UserInfo extends BaseDataOP {
	public boolean showUser=true;  //是否显示人员
	public UserInfo(Object pool) {
		super(pool);
	}

	public String getUserNode(String strDeptId,String sChked){
		// Columns come from select *, so the indexes below rely on the table's column order: index
		// 2 is used as the user id, index 1 as the name.
		String sql="select * from "+tab.get("UserInfo","runadmin")+" where dept_id='"+strDeptId+"' order by tabindex";
		String sUserXml="";
		String[][] sResult=queryRowAndCol(sql);
		for(int i=0;i<sResult.length;i++){
			 String UserId=sResult[i][2];
			 String UserName=sResult[i][1];
			 // Wrapping both sides in commas makes the match exact: for "10002,10003", id 1000
			 // looks for ",1000," and is not found.
			 if((","+sChked+",").indexOf(","+UserId+",")==-1){
				 sUserXml+="<User id='"+UserId+"' name='"+esc(UserName)+"' checked='0'/>";
			 }else{
				 sUserXml+="<User id='"+UserId+"' name='"+esc(UserName)+"' checked='1'/>";
			 }
		}
		return sUserXml;
    }

    public String getDeptNode(String strParentDeptId,String sChked){
    	// Here index 1 is used as the department id and index 3 as its name.
    	String sql="select * from "+tab.get("DeptInfo","runadmin")+" where superior_id='"+strParentDeptId+"' order by tabindex";
    	String sDeptXml="";
    	String[][] sResult=queryRowAndCol(sql);
    	for(int i=0;i<sResult.length;i++){
    		String deptId=sResult[i][1];
    		String deptName=sResult[i][3];
    		String ischeck="checked='0'";
    		if((","+sChked+",").indexOf(","+deptId+",")!=-1) ischeck="checked='1'";
    		sDeptXml +="<Dept id='"+deptId+"' name='"+esc(deptName)+"' "+ischeck+" >";
    		// Child departments are emitted before the department's own users, inside the same
    		// Dept element.
    		sDeptXml +=getDeptNode(deptId,sChked);
    		if(showUser) sDeptXml +=getUserNode(deptId,sChked);
    		sDeptXml +="</Dept>";
    	}
    	return sDeptXml;
    }

    private static String esc(String s){
    	if(s==null) return s;
    	// Ampersands are escaped first so the entities added afterwards stay intact.
    	return s.replace("&","&amp;").replace("'","&apos;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;");
    }

    public String getUserTree(String sChked){
    	StringBuffer UserTree=new StringBuffer("<?xml version='1.0'?><root name='人员列表'>");
    	UserTree.append(getDeptNode("-1",sChked));
    	return (UserTree.append("</root>")).toString();
    }

	public static void main(String[] args) {
		ConnectionPool pool=ConnectionPool.getPool();
		UserInfo userInfo=new UserInfo(pool);
		System.out.println("::::::"+userInfo.getUserTree("10002,10003"));
	}

}
