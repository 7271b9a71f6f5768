/*
 * Shows HRM fieldsets as nodes and their field items as leaves; clicking a leaf calls
 * parent.addResultCol with the fieldset name plus the table and field names that DBControl
 * derives. getLeafValue stores fieldsetName, which getLeafEvent then reads, so leaf events must
 * follow the getLeafValue call of their own fieldset.
 */
package com.hr.tree;

import com.hr.hrm.DBControl;
import com.hr.hrm.HrmVar;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class SearchFieldhrmTree extends TreeDataImpl
{
	protected BaseDataOP op=null;
	private String fieldsetName="";
	public  SearchFieldhrmTree( )
	{
		super();
		op=new BaseDataOP(pool);
	}

	public String getLeafEvent(String[] parm1)
	{

		int infoID= IncString.formatInt(parm1[0]);
		String cname=parm1[1];
		int parentid=IncString.formatInt(parm1[2]);
		String fieldType=parm1[3];
		String appendMode=parm1[4];
		String resourceId=parm1[5];
		String fieldname=DBControl.getFieldName(parentid,infoID,fieldType);
		String subtable=DBControl.getTableName(parentid);
		return "<a href=\"javascript:parent.addResultCol('"+fieldsetName+"','"+cname+"','"+subtable+"','"+fieldname+"','"+fieldType+"','"+appendMode+"','"+resourceId+"')\">"+cname+"</a>";

	}

	public String[][] getNodeValue(String parentid)
	{
		if(parentid.equals("-1")) parentid="0";
		parentid=String.valueOf(IncString.formatInt(parentid));
		// Leaves out fieldsets flagged as either template, rows with by1 1, and any system other
		// than 1.
		String sql="select id,name,parentid from "+tab.get("HRMFieldset","runinfo")+" where parentid="+parentid+" and description<>'"+HrmVar.JJTempleFlag+"'"+" and description<>'"+HrmVar.gzTempleFlag+"'"+" and by1<>1 and sysid=1 order by tabindex";
	   	return op.queryRowAndCol(sql);

	}

	public String getNodeEvent(String[] parm1)
	{
		return parm1[1];
	}
	public String[][] getLeafValue(String parentid)
	{

		parentid=String.valueOf(IncString.formatInt(parentid));
		fieldsetName=op.querySingleData("select name from "+tab.get("HRMFieldset","runinfo")+" where id="+parentid);

		String sql="select id,cname,parentid,fieldType,appendMode,resourceId from "+tab.get("HRMFieldItem","runinfo")+" where parentid="+parentid;
		return op.queryRowAndCol(sql);
	}

	public String getRootNode()
	{
		return "人员信息子集";

	}


}
