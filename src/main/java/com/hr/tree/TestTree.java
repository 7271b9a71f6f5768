/*
 * Sample tree of departments with users as leaves, where the pix parameter prefixes both table
 * names. Node -1 maps to department 1, and a leaf shows name and email and alerts the id on click.
 */
package com.hr.tree;

import com.hr.gw.GwSign;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class TestTree extends TreeDataImpl
{
	private BaseDataOP dataOp=null;
	public  TestTree( )
	{
		this.dataOp=new BaseDataOP(this.pool);
	}


	public String getLeafEvent(String[] parm1)
	{
		return "<span onclick=\"alert("+parm1[0]+");\">"+parm1[1]+"("+parm1[2]+")</span>";
	}


	public String[][] getNodeValue(String parentid)
	{
		int _parentid=IncString.formatInt(parentid);
		if(_parentid==-1) _parentid=1;
		String pix=getParmHash().get("pix");

		return this.dataOp.queryRowAndCol("select id,name from "+tab.get(pix+"deptinfo","RunAdmin")+
						" where Superior_ID="+_parentid+" order by tabindex");
	}

	/**
	 * 内置事件
	 * @param parm1 String[]
	 * @return String
	 */
	public String getNodeEvent(String[] parm1)
	{

		return "<span onclick=\"alert("+parm1[0]+");\">"+parm1[1]+"</span>";
	}

	public String getRootNode()
	{
		return "示例单位";

	}

	public String[][] getLeafValue(String parentid)
	{
		int _parentid=IncString.formatInt(parentid);
		// Only departments with id above 1 list users, skipping those whose email carries the
		// deleted-user flag; others get null.
		if(_parentid>1)
		{
			String pix=getParmHash().get("pix");
			return this.dataOp.queryRowAndCol("select id,name,email from "+tab.get(pix+"userinfo","RunAdmin")+
							""+
							" where dept_id="+_parentid+" and  email<>'"+GwSign.getdeleteManFlag()+"'"+
							" order by tabindex");
		}
		return null;
	}

	public static void main(String[] args)
	{
	}
}
