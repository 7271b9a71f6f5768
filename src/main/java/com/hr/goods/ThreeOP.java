/*
 * Builds XML trees, HTML select lists and flat arrays from a hierarchy of goods types, where rows
 * are linked by superid, and from the goods attached to each type. It also inserts, updates and
 * deletes type rows, and the delete runs as one transaction. The tree builders recurse: each type
 * node nests its child types, optionally wrapped in a child-group List, then its goods as func
 * leaves. The setters' flags and deptId decide which parts appear and which rows are selected. The
 * shared level counter rises on entry to a recursive call and falls on exit, so it returns to its
 * starting value after a full traversal.
 */
package com.hr.goods;

import com.hr.basic.UserVar;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Trans;
import com.hr.util.tab;

public class ThreeOP extends BaseDataOP {

    /**
     * Shared by getObjInfo_Select_1 and getAllType_Info to know the current nesting depth; each
     * call increments it first and decrements it just before returning.
     */
    private int level = 0; //递归调用次数

    private boolean showChildDept=true;//显示子部门
    private String childDeptTitle="子部门";//显示子部门的名称
        
    private boolean showPerson=true;//显示是否显示人员
    private String personTitle="人员";//人员的名称
    
    private String goodsTypeTable="p_goodsType";//表名
    private String goodsManagerTable="p_GoodsManager";
    
    /**
     * Used as a filter in getXML, getChildTypeXML, getAllChildType and getPersonXML, so call
     * setDeptId before those; with the default -1 they select rows whose deptId is -1.
     */
    private int deptId = -1;//权限树的起点，当前部门的id
    /**
     * When false, getGoodsXML returns an empty string, so no goods leaves appear in the type tree.
     */
    private boolean showChild = true;//显示具体的表数据
    /**
     * Read only by getDeptSubXML; when false, a department's content is appended to its parent
     * without the department's own List node.
     */
    private boolean showDept = true;//显示部门内容

	public ThreeOP(Object tempObj)
    {
        super(tempObj);
    }
	
	/**
	 * 是否显示部门内容
	 * @param show
	 */
	public void setShowDept(boolean show){
		this.showDept = show;		
	}
	
    /**
     * 设置是否显示叶子节点的内容
     * @param isshow
     */
    public void setShowChild(boolean isshow) {
        this.showChild = isshow;
    }
    
    /**
     * Demonstration run: department 2, no goods leaves, no department nodes, printing the
     * department tree from root code -1.
     */
    public static void main(String args[])
    {
        Object pool=ConnectionPool.getPool();//得到连接池        
        ThreeOP tm = new ThreeOP(pool);//创建权限树操作对像

        tm.setDeptId(2);
        tm.setShowChild(false);
        tm.setShowDept(false);
        System.out.println(tm.getdeptXML("-1","单位信息"));//根编码从-1开始
    }    
            
    /**
     * 设置部门Id
     * @param deptid
     */
    public void setDeptId(int deptid){
    	this.deptId = deptid;
    }
        
    /**
     * 设置子部门
     * @param name   名称
     * @param show   是否显示子部门
     */
    public void setChildDept(String name,boolean show){
        this.childDeptTitle=name;
        this.showChildDept=show;
    }
    
    /**
     * 设置是否显示人员
     * @param name   名称
     * @param show   是否显示人员
     */
    public void setPerson(String name,boolean show){
        this.personTitle=name;
        this.showPerson=show;
    }
        
    /**
     * 取得根节点下数据的XML格式
     * @param sperid
     * @return
     */
    public String getXML(String sperid,String rootName)
    {
        // superid is quote-doubled; deptId is an int, so it is concatenated without quoting.
        String sql="select ID,Name from "+tab.get(goodsTypeTable,"runinfo")+" where superid='"+quoteSql(sperid)+"' And deptId='"+this.deptId+"' order by TabIndex ";
        String sDeptXml = "<?xml version='1.0'?><root Name='"+rootName+"' URL='GoodsTypeList.jsp?fid=1&amp;typeid=-1'>";
        String sResult[][]=queryRowAndCol(sql);
        for(int i=0;i<sResult.length;i++)
        {
            String Id=sResult[i][0];
            String Name=sResult[i][1];
            // Escapes XML-special characters so a name containing a quote cannot break the
            // single-quoted Name attribute.
            Name=Replace_1(Name);
            sDeptXml += "<List Name='"+Name+"' ID='"+Id+"' URL='GoodsList.jsp?fid=1&amp;typeid="+Id+"'>";
            //子部门
            String ls=getChildTypeXML(Id);
            // The child-group wrapper is added only when the flag is on and child types exist;
            // with the flag off, child types are appended directly under this node.
            if(showChildDept&&ls.length()>0)
            	ls="<List Name='"+childDeptTitle+"' ID='"+Id+"' URL='InfoList.jsp?fid=1&amp;id="+Id+"'>"+ls+"</List>";            
            sDeptXml +=ls;

            //人员
            String ls1=getGoodsXML(Id);
            if(showPerson&&ls1.length()>0)
            	ls1="<List Name='"+personTitle+"' ID='"+Id+"' URL='InfoList.jsp?fid=2&amp;id="+Id+"'>"+ls1+"</List>";            
            sDeptXml +=ls1;
            // Closes the type node only after its child types and goods, so the XML stays well
            // nested.
            sDeptXml+="</List>";
        }
        sDeptXml += "</root>";
        return sDeptXml;
    }
    
    /**
     * 子类别XML格式
     * @param sperid
     * @return
     */
    private String getChildTypeXML(String sperid)
    {
        // Same per-level query as getXML without the root element; the recursion stops at a type
        // that has no children because the loop then does not run.
        String sql="select ID,Name from "+tab.get(goodsTypeTable,"runinfo")+" where superid='"+sperid+"' And deptId='"+this.deptId+"' order by TabIndex";
        String sDeptXml = "";
        String sResult[][]=queryRowAndCol(sql);
        for(int i=0;i<sResult.length;i++)
        {
            String Id=sResult[i][0];
            String Name=sResult[i][1];
            Name=Replace_1(Name);
            sDeptXml += "<List Name='"+Name+"' ID='"+Id+"' URL='GoodsList.jsp?fid=1&amp;typeid="+Id+"'>";
            //子部门
            String ls=getChildTypeXML(Id);
            if(showChildDept&&ls.length()>0)
            	ls="<List Name='"+childDeptTitle+"' ID='"+Id+"' URL='InfoList.jsp?fid=1&amp;id="+Id+"'>"+ls+"</List>";            
            sDeptXml +=ls;
            //人员
            String ls1=getGoodsXML(Id);
            if(showPerson&&ls1.length()>0)
            	ls1="<List Name='"+personTitle+"' ID='"+Id+"' URL='InfoList.jsp?fid=2&amp;id="+Id+"'>"+ls1+"</List>";            
            sDeptXml +=ls1;
            sDeptXml+="</List>";
        }
        return sDeptXml;
    }
    
    
    
    /**
     * Returns the goods of one type as self-closing func elements, ordered by TabIndex, or an
     * empty string when there are none.
     */
    private String getGoodsXML(String WZTypeId)
    {
		if(!showChild){
			return "";
		}
		
        String sql="select ID,goodsname from "+tab.get(goodsManagerTable,"runinfo")+" where goodstypeid='"+WZTypeId+"' order by TabIndex";
        String sResult[][]=queryRowAndCol(sql);
        String str="";
        for(int i=0;i<sResult.length;i++)
        {
            String Id=sResult[i][0];
            String Name=sResult[i][1];
            Name=Replace_1(Name);
            str+="<func Name='"+Name+"' ID='"+Id+"' URL='Editmain.jsp?fid=2&amp;id="+Id+"'/>";
        }
        return str;
    }
    
    /**
     * Doubles each single quote so the value can sit inside a single-quoted SQL literal, for
     * example O'Brien becomes O''Brien. A null input returns null, which string concatenation then
     * writes as the text null.
     */
    private static String quoteSql(String value)
    {
        if(value==null)
            return null;
        return IncString.str_Replace(value,"'","''");
    }
    
    /**
     * The ampersand must be replaced first; otherwise the ampersands introduced by the later
     * replacements would be escaped again. Example: a<b&c gives a&lt;b&amp;c.
     */
    public String Replace_1(String instr)
    {
        instr = IncString.str_Replace(instr,"&","&"+"amp;");
        instr = IncString.str_Replace(instr,"'","&"+"#39;");
        instr = IncString.str_Replace(instr,"<","&"+"lt;");
        instr = IncString.str_Replace(instr,">","&"+"gt;");
        return instr;
    }
    
    /**
     * 类别选择框
     * @param sperid
     * @return
     */
    public String getObjInfo_Select(String sperid)
    {
        // Top-level options carry no indentation; each one is followed immediately by its whole
        // subtree, giving a depth-first list.
        String sql="select ID,Name from "+tab.get(goodsTypeTable,"runinfo")+" where superid='"+quoteSql(sperid)+"' order by TabIndex ";        
        StringBuffer str=new StringBuffer();
        String sResult[][]=queryRowAndCol(sql);
        str.append("<select name='typeid' id='typeid' style='width:240'>");
        for(int i=0;i<sResult.length;i++)
        {            
            str.append("<option value='"+sResult[i][0]+"'>"+Replace_1(sResult[i][1])+"</option>");
            str.append(getObjInfo_Select_1(sResult[i][0]));
        }
        str.append("</select>");
        return str.toString();
    }
    
    /**
     * 子类别选择框
     * @param sperid
     * @return
     */
    public String getObjInfo_Select_1(String sperid)
    {
        String str_kg="";
        // Indentation grows with depth: the first nested level gets four &nbsp entities, the
        // second eight, and so on.
        level++;
        for(int i=0;i<level;i++)
        {
            str_kg+="&nbsp&nbsp&nbsp&nbsp";
        }
        String sql="select ID,Name from "+tab.get(goodsTypeTable,"runinfo")+" where superid='"+quoteSql(sperid)+"' order by TabIndex ";        
        StringBuffer str=new StringBuffer();
        String sResult[][]=queryRowAndCol(sql);        
        for(int i=0;i<sResult.length;i++)
        {            
            str.append("<option value='"+sResult[i][0]+"'>"+str_kg+Replace_1(sResult[i][1])+"</option>");
            str.append(getObjInfo_Select_1(sResult[i][0]));
        }
        level--;
        return str.toString();
    }
    
    /**
     * 
     * @param sperid 类别ID
     * @return
     */
    public String[][] getAllType_Info(String sperid)
    {
        // Returns a depth-first flattening: each type row is followed by all its descendants and
        // then its own goods rows.
        level++;
        String sResult[][]=new String[0][4];
        String sql="select ID,Name,superid from "+tab.get(goodsTypeTable,"runinfo")+" where superid='"+quoteSql(sperid)+"' order by TabIndex ";
        StringBuffer str=new StringBuffer();
        String sResult0[][]=queryRowAndCol(sql);
        String sResult1[][]=new String[0][4];
        String sResult2[][]=new String[0][4];
        for(int i=0;i<sResult0.length;i++)
        {
            sResult1=getAllType_Info(sResult0[i][0]);
            sResult2=getAllInfo(sResult0[i][0]);
            String temp[][]=sResult;
            String sResult00[][]=new String[1][4];
            sResult00[0][0]=sResult0[i][0];
            sResult00[0][1]=sResult0[i][1];
            sResult00[0][2]=sResult0[i][2];
            // The fourth column is derived from depth: a top-level call starting from level 0 sees
            // level 1 and stores 14; its children see level 2 and store 13.
            sResult00[0][3]=(12+(3-level))+"";
            
            int len0=sResult00.length;
            int len1=sResult1.length;
            int len2=sResult2.length;
            int len3=temp.length;
            // The array is rebuilt on each iteration, holding earlier rows first, then this type,
            // its descendant types and its goods. arraycopy copies row references, so goods rows
            // keep their own column count rather than four.
            sResult=new String[len0+len1+len2+len3][4];
            //拼数组
            if(len3>0)
                System.arraycopy(temp,0,sResult,0,len3);
            if(len0>0)
                System.arraycopy(sResult00,0,sResult,len3,len0);
            if(len1>0)
                System.arraycopy(sResult1,0,sResult,len0+len3,len1);
            if(len2>0)
                System.arraycopy(sResult2,0,sResult,len0+len1+len3,len2);
        }
        level--;
        return sResult;
    }
    
    public String[][] getAllInfo(String WZTypeId)
    {
        // Goods are read from a table whose name is the goods table name plus an underscore and
        // the type id.
        String sql="select Id,goodstypeid,goodsname,goodscount,deptid,userid,description,GoodsState,TabIndex from "+tab.get(goodsManagerTable+"_"+WZTypeId,"runinfo")+" where goodstypeid='"+quoteSql(WZTypeId)+"' order by TabIndex";
        return queryRowAndCol(sql);
    }
    
    /**
     * 子类别数据
     * @param superid
     * @return
     */
    public String[][] getAllChildType(String superid)
    {
        String sql="select id,superid,name,Description,Tabindex,by1 from "+tab.get(goodsTypeTable,"runinfo")+" where superid='"+quoteSql(superid)+"' And deptId='"+this.deptId+"' ";
        return queryRowAndCol(sql);
    }
    
    /**
     * Type 1 reads the goods type table and type 2 reads the goods table; each returns max plus
     * one for both id and TabIndex. Example: max id 7 and max TabIndex 12 give {"8","13"}.
     * Negative values are clamped to 0, so they yield 1.
     */
    public String[] getNextId_Index(int type)
    {
        String sql="";
        String []value={"1","1"};
        if(type==1)
        {
            sql="select max(id),max(TabIndex) from "+tab.get(goodsTypeTable,"runinfo");
        }
        else if(type==2)
        {
            sql="select max(id),max(TabIndex) from "+tab.get(goodsManagerTable,"runinfo");
        }
        value=queryLine(sql);
        
        if(value==null)
            return value;
        if(value.length>1)
        {
            int id=IncString.formatInt(value[0]);
            int index=IncString.formatInt(value[1]);
            if(id<0)
                id=0;
            if(index<0)
                index=0;
            value[0]=(id+1)+"";
            value[1]=(index+1)+"";
            return value;
        }
        return value;
    }
    
    /**
     * For type 1, value must hold seven entries in the column order superid, Name, description,
     * DeptId, UserId, typestate, by1; the new Id and TabIndex come from getNextId_Index.
     */
    public void addInfo(int type,String []value)
    {
        String sql="";
        String []nextid_index=getNextId_Index(type);
        if(type==1)
        {
		    sql="insert into "+tab.get(goodsTypeTable,"runinfo")+"(Id,superid,Name,description,DeptId,UserId,typestate,by1,TabIndex) "
		    				+"values('"+nextid_index[0]+"'";
		    for(int i=0;i<value.length;i++)
		    	sql+=",'"+quoteSql(value[i])+"'";
		    sql+=",'"+nextid_index[1]+"' ) ";
        }
        ExecSql(sql);
    }
    
    /**
     * value[0] to value[3] map to name, description, typestate and by1, all quote-doubled.
     */
    public void updateInfo(String typeid,String value[])
    {
        String tablename=tab.get(goodsTypeTable,"runinfo");
        String sql="update "+tablename+" set name='"+quoteSql(value[0])+"',"
                                        +"description='"+quoteSql(value[1])+"',"
                                        +"typestate='"+quoteSql(value[2])+"',"
                                        +"by1='"+quoteSql(value[3])+"'"
                    +" where id='"+quoteSql(typeid)+"'";
        ExecSql(sql);
    }
       
    /**
     * 删除分类
     * @param typeid 分类的ID
     */
    public void deleteType(String typeid)
    {
        // All statements are queued and executed together: the type row, its p_UserView rows with
        // SystemId 1, its own goods table, and lend and book rows whose by1 is the type id.
        Trans tr=new Trans(this.pool);//创建事务处理类的对象
        tr.begin();
        String tablename=tab.get(goodsTypeTable,"runinfo");
        String sql="delete from "+tablename+" where id='"+quoteSql(typeid)+"'";
        tr.addStmt(sql);
        sql="delete from "+tab.get("p_UserView","runinfo")
                    +" where typeid='"+quoteSql(typeid)+"' And SystemId='1' ";
        tr.addStmt(sql);
        // The drop statement is queued only when the per-type goods table exists.
        if(ifExistsTab("p_GoodsManager_"+typeid,"runinfo")==true)
        {
            sql="drop table "+tab.get("p_GoodsManager_"+typeid,"runinfo");
            tr.addStmt(sql);
        }
        sql="delete from "+tab.get("p_Goodslend","runinfo")+" where by1='"+quoteSql(typeid)+"'";//借用表
        tr.addStmt(sql);
        sql="delete from "+tab.get("p_bookgoods","runinfo")+" where by1='"+quoteSql(typeid)+"'";//领用
        tr.addStmt(sql);
        
        tr.ExecTrans();
        tr.end();
    }

    
    /**
     * 在配置管理中的权限树
     */
    
    
    /**
     * 取得根节点下数据的XML格式
     * @param sperid
     * @return
     */
    public String getdeptXML(String sperid,String rootName)
    {
        // Top-level departments come from deptinfo in runadmin. For each one, the document is
        // started again with a root named by UserVar.oaaaa_user, followed by that department's
        // sub-departments and goods types.
        String sql="select ID,Name from "+tab.get("deptinfo","runadmin")
                        +" where Superior_ID='"+quoteSql(sperid)+"'  order by TabIndex ";
        String sDeptXml = "<?xml version='1.0'?><root Name='"+rootName+"' URL='javascript:void(0)'>";
        String sResult[][]=queryRowAndCol(sql);
        for(int i=0;i<sResult.length;i++)
        {
            String Id=sResult[i][0];
            String Name=UserVar.oaaaa_user;
            Name=Replace_1(Name);
			sDeptXml = "<?xml version='1.0'?><root Name='"+Name+"' URL='javascript:void(0)'>";
            //子部门
            String ls=getDeptSubXML(Id);
            if(showChildDept&&ls.length()>0)
            	ls="<List Name='"+childDeptTitle+"' ID='"+Id+"' URL='javascript:void(0)'>"+ls+"</List>";            
            sDeptXml +=ls;
            
            //人员
            String ls1=getPersonXML(Id);
            if(showPerson&&ls1.length()>0)
            	ls1="<List Name='"+personTitle+"' ID='"+Id+"' URL='javascript:void(0)'>"+ls1+"</List>";            
            sDeptXml +=ls1;
            sDeptXml+="</root>";
        }
        
        return sDeptXml;
    }
        
    /**
     * 部门节点XML格式
     * @param sperid
     * @return
     */
    private String getDeptSubXML(String sperid)
    {
        // Recurses through sub-departments by Superior_ID; a department with neither sub-content
        // nor goods types produces no output.
        String sql="select ID,Name from "+tab.get("deptinfo","runadmin")
						+" where Superior_ID='"+sperid+"'  order by TabIndex";
        String sDeptXml = "";
        String sResult[][]=queryRowAndCol(sql);
        for(int i=0;i<sResult.length;i++)
        {
            String Id=sResult[i][0];
            String Name=sResult[i][1];
            Name=Replace_1(Name);
            //子部门
            String ls=getDeptSubXML(Id);
            if(showChildDept&&ls.length()>0)
            	ls="<List Name='"+childDeptTitle+"' ID='"+Id+"' URL='javascript:void(0)'>"+ls+"</List>";            
            //人员
            String ls1=getPersonXML(Id);
            if(showPerson&&ls1.length()>0)
            	ls1="<List Name='"+personTitle+"' ID='"+Id+"' URL='javascript:void(0)'>"+ls1+"</List>";            
            // Empty departments are dropped so the tree shows only branches that lead to goods
            // types.
            if(ls.length()>0||ls1.length()>0){
	            if(showDept){
					sDeptXml +="<List Name='"+Name+"' ID='"+Id+"' URL='javascript:void(0)'>";
					sDeptXml +=ls;
					//人员
					sDeptXml +=ls1;
					sDeptXml+="</List>";
	            }else{
					sDeptXml +=ls;
					//人员
					sDeptXml +=ls1;
	            }
            }
            
              
        }
        return sDeptXml;
    }
    
    /**
     * 部门人员XML格式
     * @param deptid 部门ID
     * @return
     */
    private String getPersonXML(String deptid)
    {
        // A department matching the configured deptId lists all its types; any other department
        // lists only types with typestate 1. Example: with deptId 2, department 2 shows every
        // type, while department 5 shows only those with typestate 1.
        String sql="select ID,Name from "+tab.get(goodsTypeTable,"runinfo")
                    +" where deptid='"+deptid+"' And (typestate='1' or deptid='"+this.deptId+"') order by TabIndex ";
        String sResult[][]=queryRowAndCol(sql);
        String str="";
        for(int i=0;i<sResult.length;i++)
        {
            String Id=sResult[i][0];
            String Name=sResult[i][1];
            str+="<func Name='"+Name+"' ID='"+Id+"' URL='selectList.jsp?typeid="+Id+"&amp;deptid="+deptid+"'/>";
        }
        return str;
    }

}
