/*
 * Builds a tree of resource types, and the resourceInfo records under each type, from parent-child
 * links on superior_id. getXML writes the XML root and hands each subtree to getXML1, which
 * recurses per type and calls getChildName for its records. The flags from setChildDept and
 * setPerson only decide which wrappers are added. The select and array builders walk the same
 * links depth-first and share the depth field for indenting and level markers.
 */
package com.hr.hrm.resource;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class TreeView extends BaseDataOP
{
	/**
	 * Recursion level shared by getObjInfo_Select_1, getObjInfo_Arry and getAllType_Info; each
	 * raises it on entry and lowers it before a normal return.
	 */
	private int depth=0;
	private boolean showChildDept = true ;
	private String childDeptName = "子部门" ;
	private boolean showPerson = false ;
	private String personName = "人员" ;
	public TreeView(Object pool)
	{
		super(pool) ;
	}

	public static void main(String[] args)
	{

	}
	/**
	 * The flag only decides whether descendant types are wrapped in an element labelled name;
	 * without the wrapper they are still emitted.
	 */
	public void setChildDept(String name,boolean show)
	{
		this.childDeptName = name ;
		this.showChildDept = show ;
	}
	/**
	 * In getXML1 the flag only decides whether records are wrapped in an element labelled name;
	 * they appear either way.
	 */
	public void setPerson(String name,boolean show)
	{
		this.personName = name ;
		this.showPerson = show ;
	}
	/**
	 * Each top-level type also gets an empty personName element linking with fid=2, whatever
	 * showPerson says; rootName is inserted unescaped.
	 */
	public String getXML(String sperid,String rootName)
	{
    	String sql = "select ID,Name from " + tab.get("resourceType") + " where superior_id='" + escapeSqlValue(sperid) + "' order by TabIndex ";
	    String sDeptXml = "<?xml version='1.0'?><root Name='"+rootName+"' URL='InfoList.jsp?fid=1&amp;id=-1'>";
		String[][] sResult = queryRowAndCol(sql);
		for(int i=0;i<sResult.length;i++)
		{
			String Id = sResult[i][0];
			String Name = sResult[i][1];
	        Name = Replace_1(Name);
			sDeptXml = sDeptXml + "<List Name='"+Name+"' ID='"+Id+"' URL='Editmain.jsp?fid=1&amp;id="+Id+"'>";
			String ls = getXML1(Id);
            //添加子节点
			if(showChildDept&&ls.length()>0)
	        {
	          ls = "<List Name='"+childDeptName+"' ID='"+Id+"' URL='InfoList.jsp?fid=1&amp;id="+Id+"'>"+ls+"</List>";
	        }

			sDeptXml = sDeptXml + ls;
			sDeptXml = sDeptXml + "<List Name='"+personName+"' ID='"+Id+"' URL='InfoList.jsp?fid=2&amp;id="+Id+"'/>";
            //结束部门数据
            sDeptXml = sDeptXml + "</List>";
		}
	sDeptXml = sDeptXml + "</root>";
    return sDeptXml;
	}
	/**
	 * Recursion stops at a type with no children, so superior_id links must form a tree; a cycle
	 * would recurse without end.
	 */
	public String getXML1(String sperid)
	{
    	String sql = "select ID,Name from " + tab.get("resourceType") + " where superior_id='" + escapeSqlValue(sperid) + "' order by TabIndex"; 
		String sDeptXml = "";
		String[][] sResult = queryRowAndCol(sql);
		for(int i=0;i<sResult.length;i++)
		{
			String Id = sResult[i][0];
			String Name = sResult[i][1];
	        Name = Replace_1(Name);
			sDeptXml = sDeptXml + "<List Name='"+Name+"' ID='"+Id+"' URL='Editmain.jsp?fid=1&amp;id="+Id+"'>";
			String ls = getXML1(Id);
	        if(showChildDept&&ls.length()>0)
	        {
	         	ls = "<List Name='"+childDeptName+"' ID='"+Id+"' URL='InfoList.jsp?fid=1&amp;id="+Id+"'>"+ls+"</List>";
	        }
			sDeptXml = sDeptXml + ls;
			String ls1 = getChildName(Id);
	        if(showPerson&&ls1.length()>0)
	        {
	         	ls1 = "<List Name='"+personName+"' ID='"+Id+"' URL='InfoList.jsp?fid=2&amp;id="+Id+"'>"+ls1+"</List>";
	        }
			sDeptXml = sDeptXml + ls1;
			sDeptXml = sDeptXml + "</List>";
		}
	return sDeptXml;
	}
	public String getChildName(String WZTypeId)
	{
		String sql = "select ID,Name from " + tab.get("resourceInfo") + " where WZTypeId='" + escapeSqlValue(WZTypeId) + "' order by TabIndex";
		String[][] sResult = queryRowAndCol(sql);
		String str="";
		for(int i=0;i<sResult.length;i++)
		{
			String Id = sResult[i][0];
			String Name = Replace_1(sResult[i][1]);
			str = str + "<func Name='"+Name+"' ID='"+Id+"' URL='Editmain.jsp?fid=2&amp;id="+Id+"'/>";
		}
		return str;
	}
  	/**
  	 * Ampersands go first, or the entities added after them would become &amp;lt; and the like;
  	 * a<b&c gives a&lt;b&amp;c.
  	 */
  	public String Replace_1(String instr)
  	{
        instr = IncString.str_Replace(instr,"&","&amp;"); //&
    	instr = IncString.str_Replace(instr,"'","&#39;"); //'
        instr = IncString.str_Replace(instr,"<","&lt;"); //<
        instr = IncString.str_Replace(instr,">","&gt;"); //>
        return instr;
   	}

	/**
	 * Doubles single quotes so the value stays inside its quoted literal, so it's becomes it''s; a
	 * null is concatenated as the text null.
	 */
	private static String escapeSqlValue(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	public String getObjInfo_Select(String sperid)
	{

		StringBuffer str=new StringBuffer();
		String[][] sResult = getObjInfo_Arry(sperid);
		str.append("<select name='typeid' id='typeid' style='width:240'>");
		for(int i=0;i<sResult.length;i++)
		{
			str.append("<option value='"+sResult[i][0]+"'>"+sResult[i][2]+sResult[i][1]+"</option>");

		}
		str.append("</select>");
		return str.toString();
	}
	public String getObjInfo_Select_1(String sperid)
	{
		String str_kg="";
		// Raised before the indent is built, so with depth 0 the direct children of sperid get
		// four spaces and grandchildren eight.
		depth++;
		for(int i=0;i<depth;i++)
		{
			str_kg=str_kg+"    ";
		}
		String sql = "select ID,Name from " + tab.get("resourceType") + " where superior_id='" + escapeSqlValue(sperid) + "' order by TabIndex ";
		StringBuffer str=new StringBuffer();
		String[][] sResult = queryRowAndCol(sql);
		for(int i=0;i<sResult.length;i++)
		{
			str.append("<option value='"+sResult[i][0]+"'>"+str_kg+sResult[i][1]+"</option>");
			str.append(getObjInfo_Select_1(sResult[i][0]));
		}
		depth--;
		return str.toString();
	}
	public String[][] getObjInfo_Arry(String sperid)
	{
		String str_kg="";
		// The indent is built before raising depth, so top rows get none; it is selected as a
		// third column, which getObjInfo_Select prints before the name.
		for(int i=0;i<depth;i++)
		{
			str_kg=str_kg+"    ";
		}
		depth++;
		String sql = "select ID,Name,'"+str_kg+"' from " + tab.get("resourceType") + " where superior_id='" + escapeSqlValue(sperid) + "' order by TabIndex ";
		String[][] returnArry=new String[0][0];
		String[][] sResult = queryRowAndCol(sql);
		String[][] temp=new String[1][];
		
		for(int i=0;i<sResult.length;i++)
		{
			temp[0]=sResult[i];
			returnArry=IncString.copyArray(returnArry,IncString.copyArray(temp,getObjInfo_Arry(sResult[i][0])));
		}
		depth--;
		return returnArry;
	}
	public String[][] getNodesForParentId(String sperid)
	{
		// Reads one level only, with codesetid; it neither recurses nor touches depth.
		String sql = "select ID,Name,codesetid from " + tab.get("resourceType") + " where superior_id='" + escapeSqlValue(sperid) + "' order by TabIndex ";
		String[][] returnArry=new String[0][0];
		return queryRowAndCol(sql);
	}
	
	/**
	 * Rows come depth-first: each type, then its descendant types, then its own records from
	 * getAllInfo.
	 */
	public String[][] getAllType_Info(String sperid)
	{
		depth++;
				
		String[][] sResult=new String[0][4];
		String sql = "select ID,Name,superior_id from " + tab.get("resourceType") + " where superior_id='" + escapeSqlValue(sperid) + "' order by TabIndex ";
		StringBuffer str=new StringBuffer();
		String[][] sResult0 = queryRowAndCol(sql);
		String[][] sResult1=new String[0][4];
		String[][] sResult2=new String[0][4];
		for(int i=0;i<sResult0.length;i++)
		{
			sResult1=getAllType_Info(sResult0[i][0]);
			sResult2=getAllInfo(sResult0[i][0]);
		
				String[][] temp=sResult;
	            // With depth 0 on the first call, top types get marker 14, children 13 and
	            // grandchildren 12, the same value getAllInfo gives records.
	            String[][] sResult00 = new String[1][4];
	            sResult00[0][0]=sResult0[i][0];
	            sResult00[0][1]=sResult0[i][1];
	            sResult00[0][2]=sResult0[i][2];
	            // level marker derived from the current recursion depth
	            sResult00[0][3]=(12+(3-depth)) +"";
	            
	             
	            int len0=sResult00.length;
	            int len1=sResult1.length;
	            int len2=sResult2.length;
	            int len3=temp.length;
	            
            	// Rebuilt each iteration as earlier rows, this row, its descendant types, then its
            	// records.
            	sResult=new String[len0+len1+len2+len3][4];
            	if(len3>0)
            	{
					System.arraycopy(temp,0,sResult,0,len3);
            	}
				if(len0>0)
            	{
            	    System.arraycopy(sResult00,0,sResult,len3,len0);
				}
				if(len1>0)
				{
				    System.arraycopy(sResult1,0,sResult,len0+len3,len1);
				}
				if(len2>0)
            	{
            	    System.arraycopy(sResult2,0,sResult,len0+len1+len3,len2);
				}
			
			
		}
		depth--;
		return sResult;
	}
	
	public String[][] getAllInfo(String WZTypeId)
	{
		// The literal '12' fills a fourth column to match the type rows of getAllType_Info.
		String sql = "select Id,Name,WZTypeId,'12' from " + tab.get("resourceInfo") + " where WZTypeId='" + escapeSqlValue(WZTypeId) + "' order by TabIndex";
		return queryRowAndCol(sql);
	}
}
