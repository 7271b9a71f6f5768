/*
 * Lists report tables from exporttab as one level under the virtual root, each linking to its
 * template files in the templright frame. The root links to the full template list and loads
 * act.js, and no node has leaves.
 */
package com.hr.tree;

import com.hr.util.BaseDataOP;
import com.hr.util.tab;

public class ReportTemplate extends TreeDataImpl
{
	BaseDataOP op=null;

	public ReportTemplate()
	{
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
		return parm1[1];
	}

	/**
	 * 内置事件 取节点值
	 * 仅在虚根(-1)下列出报表
	 * @param parentid String
	 * @return String[][]
	 */
	public String[][] getNodeValue(String parentid)
	{
		String [][] v=new String[0][0];
		// Any other parent gets an empty array, so the tree stops after one level.
		if(parentid.equals("-1"))
		{
	       	v = this.op.queryRowAndCol("select id,tableName from "+tab.get("exporttab","runinfo")+" order by tabindex");
		}
     
		return v;
	}

	/**
	 * 内置事件
	 * @param parm1 String[]
	 * @return String
	 */
	public String getNodeEvent(String[] parm1)
	{
       	return "<a href='../RunReport/templfilesList.jsp?tableid="+parm1[0]+"' target='templright'>"+parm1[1]+"</a>";
	}

	public String getRootNode()
	{
       	return "<a href='../RunReport/templList.jsp' target='templright'>报表列表</a><script src=\"../RunReport/js/act.js\"></script>";

	}


	public String[][] getLeafValue(String parentid)
	{

    	return new String[0][0];
	}

	public static void main(String[] args)
	{
		ReportTemplate at=new ReportTemplate();
	}

}
