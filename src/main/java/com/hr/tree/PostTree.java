/*
 * Builds a tree of departments whose children are departments plus post classes, with posts as
 * leaves. Class rows come back with their ids negated, so getNodeEvent can tell them apart by sign
 * and link classes to postDisplay.jsp and departments to classDisplay.jsp. Node -1 maps to
 * department 1.
 */
package com.hr.tree;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.tab;

public class PostTree extends TreeDataImpl
{
	protected BaseDataOP op = null;
	private String defaultStr = "";


	public  PostTree( )
	{
		super();
		op=new BaseDataOP(pool);
	}

	/**
	 * 内置事件
	 * 叶子节点值
	 * @param parm1 String[]
	 * @return String
	 */
	public String getLeafEvent(String[] parm1)
	{

		return "<a href=\"javascript:customAddrole(\'"+parm1[0]+":"+parm1[1]+":"+parm1[2]+"\')\">"+parm1[1]+"(岗)</a>";
	}

	
	
	public String[][] getNodeValue(String parentid)
	{
		String viewtype = this.parmHash.get("viewtype");
		if(parentid.equals("-1")) parentid="1";
		int i_parentid=IncString.formatInt(parentid);
		String condiDeptStr="";
		// With viewtype 1 the departments are narrowed through HrmAllDeptUser.getDeptList to those
		// found from the posttype and postinfo deptid values; any failure leaves condiDeptStr
		// empty, and then no narrowing applies.
		if(viewtype.equals("1"))
		{
			try{
			HrDB db = new HrDB(pool);
			String allChildClass[] = db.myCol(" select deptid from "+tab.get("posttype","RunInfo")+" where deptid>0 order by tabindex");
			String allChildPost[] = db.myCol("select deptid from "+tab.get("postinfo","RunInfo")+" where deptid>0 order by tabindex");
			String allChildClassAndPost[] = BaseDataOP.copyArr(allChildClass,allChildPost);
			condiDeptStr = Parm.getDbQueryStr(allChildClassAndPost,"int");
			}catch(Exception ex){}
			if(!condiDeptStr.equals(""))
				condiDeptStr = HrmAllDeptUser.getDeptList(condiDeptStr,op);
		}
		
		String sql = "select id,name from "+tab.get("deptinfo","runadmin")+
								   " where Superior_ID="+i_parentid;
		if(viewtype.equals("1") && !condiDeptStr.equals(""))
		{
			sql = sql + " and id in("+condiDeptStr+")";
		}
		sql = sql + " order by tabindex";
		String[][] allChildDept = this.op.queryRowAndCol(sql);

		// Negative ids mark class nodes. A class node holds no classes, so posttype.deptid
		// is queried only for department nodes.
		String[][]	allClass=null;
		if(i_parentid>=0)
			allClass=op.queryRowAndCol("select id,name from "+tab.get("posttype","RunInfo")+" where deptid="+i_parentid+" order by tabindex");
		int arrLen=0;
		if(allClass!=null)
		{
			for(int j=0;j<allClass.length;j++)
			{
				// Class 7 becomes "-7", which keeps it apart from department 7.
				allClass[j][0]="-"+allClass[j][0];
			}
		}
		String[][] deptAndClassArr=null;
		deptAndClassArr=IncString.copyArray(allChildDept,allClass);
		
		return deptAndClassArr;
	}

	/**
	 * 内置事件
	 * @param parm1 String[]
	 * @return String
	 */
	public String getNodeEvent(String[] parm1)
	{
		if(parm1==null) return "";

		int pID=IncString.formatInt(parm1[0]);
		String deptAction="../RunHr/post/classDisplay.jsp?deptid="+pID;
		String action="../RunHr/post/postDisplay.jsp?deptid="+pID;

		if(pID<0)
		{
			return "<a href=\""+action+"\" target=postmain><font color=blue>"+parm1[1]+"(班组)</font></a>";
		}
		else
		{
			return "<a href=\""+deptAction+"\" target=postmain>"+parm1[1]+"</a>";
		}
	}

	public String getRootNode()
	{
		return "岗位维护";

	}

	public String[][] getLeafValue(String parentid)
	{
		// A class node passes its negative id, so it lists posts whose deptid holds that negative
		// value; -1 is excluded.
		int i_parentid=IncString.formatInt(parentid);
		String sql = "select id,postname,deptid from "+tab.get("postinfo","runInfo")+" where deptid="+i_parentid
					 	+" and deptid<>'-1'";
		return this.op.queryRowAndCol(sql);
	}
}
