/*
 * Supplies TreeDataImpl with department nodes from DeptInfo and user leaves from UserInfo, each
 * rendered as a span whose click calls parent.addObject with the row's id and name.
 */
package com.hr.goods;

import com.hr.basic.UserVar;
import com.hr.gw.GwSign;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;

/**
*为用户查看部门信息而建立的权限树
*/
public class UserOrgTree  extends TreeDataImpl
{
	
	private BaseDataOP baseData=null;
	
	public UserOrgTree()
	{
		baseData=new BaseDataOP(getPool());
	}
	
	public String getLeafEvent(String[] val)
	{
		return "<span onclick=parent.addObject("+val[0]+",'"+val[1]+"')>"+val[1]+"</span>";
	}
	
	public String[][] getLeafValue(String parentid)
	{
		int deptid=IncString.formatInt(parentid);
		// Leaves are listed only for department ids above 1; otherwise null is returned. Users
		// whose email equals GwSign.getdeleteManFlag() are excluded.
		if(deptid > 1)
		return baseData.queryRowAndCol("select id,name from UserInfo where dept_id="+deptid+" and email<>'"+GwSign.getdeleteManFlag()+"' order by tabindex");
		else return null;
	}
	
	public String getNodeEvent(String[] val)
	{
		return "<span onclick=parent.addObject("+val[0]+",'"+val[1]+"')>"+val[1]+"</span>";
	}
	
	public String[][] getNodeValue(String parentid)
	{
		int deptid=IncString.formatInt(parentid);

		// Ids below 1 are mapped to 1, so the root lists the children of department 1.
		if(deptid<1) deptid=1;
		return baseData.queryRowAndCol("select id,name from DeptInfo where superior_id="+deptid+" order by tabindex");
	}
	
	public String getRootNode()
	{
		return UserVar.oaaaa_user;
	}
	
	public static void main(String[] args)
	{
		UserOrgTree tree=new UserOrgTree();
		
	}
	
}
