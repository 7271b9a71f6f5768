/*
 * Maintains service records and their trees of child nodes, using three tables. The FunctionInfo
 * table holds top-level services. The SysInfo table holds child nodes, linked by service_id and
 * superior_id. The UserActionInfo table holds per-service actions. Each method reads request
 * parameters or arguments, builds SQL text with quoted values passed through esc, and runs it
 * through the inherited ExecSql and query helpers. When ConfigInfo.currentDBType is 1, new keys
 * come from TableIndex.getOkMaxID; type 2 either leaves the key column out of the insert or
 * computes max plus one. Cascade deletes clear a service's permissions, nodes and actions in a
 * fixed order.
 */
package com.hr.oa;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

/**
 * The pool given to the constructor also builds the TableIndex and PermitManager helpers used
 * below.
 */
public class ServiceManager extends BaseDataOP
{
	public ServiceManager(Object pool)
	{
		super(pool);
	}
	public void delete(HttpServletRequest request)throws Exception
	{
		int count = IncString.formatInt(request.getParameter("count")); 
		String submit = request.getParameter("submit"); 
		String superior_id = request.getParameter("superior_id");
		String service_id = request.getParameter("service_id");
		String SQL = ""; 
		String[] tabindex = request.getParameterValues("tabindex");  
		String[] del_subservice_id = request.getParameterValues("del_subservice_id");
		int tabindexLen = ((tabindex != null) ? tabindex.length : 0);
		int del_subservice_idLen = ((del_subservice_id != null) ? del_subservice_id.length : 0);
		String[][] result = (String[][])null;
 
	}
	 
	/**
	 * Deletes SysInfo nodes depth first: it removes each listed id, then looks up that id's
	 * children within the same service and recurses on them.
	 */
	public void delete(String[] del_subservice_id,String[] tabindex,int serviceId)  throws Exception
	{ 
		int del_subservice_idLen = ((del_subservice_id != null) ? del_subservice_id.length : 0);
		int tabindexLen = ((tabindex != null) ? tabindex.length : 0);
		String SQL = ""; 
		String[][] temp = (String[][])null;
		String[] newDel_subservice_id=null,newTabindex=null;
		for(int i=0;i<del_subservice_idLen;i++) 
		{
			SQL = "DELETE FROM "+tab.get("SysInfo","RunAdmin")+" WHERE id="+del_subservice_id[i] ;
		 	ExecSql(SQL);
		 	// Finding children needs only the deleted id as superior_id, so the query still works
		 	// after the parent row is gone. For example, deleting 5 under service 3 selects the
		 	// rows with service_id=3 and superior_id=5.
		 	SQL = "SELECT id,tabindex FROM "+tab.get("SysInfo","RunAdmin")+" WHERE service_id="+serviceId+" AND superior_id="+del_subservice_id[i] ;
		 	temp = queryRowAndCol(SQL);
		 	int tempLen = ((temp != null) ? temp.length : 0);
		 	if(tempLen > 0)
		 	{
		 		newDel_subservice_id = new String[tempLen];
		 		newTabindex = new String[tempLen];
				for(int j=0;j<tempLen;j++)
				{
					newDel_subservice_id[j] = temp[j][0];
					newTabindex[j] = temp[j][1];
					delete(newDel_subservice_id,newTabindex,serviceId);
				}
		 	} 
		} 
	}
	 
	public boolean addChild(HttpServletRequest request)
	{
		// -1 is passed on as the orgId value.
		return this.addChild(request, -1);
	}
	/**
	 * Returns false without writing anything when name is null or empty, and true once the insert
	 * has run.
	 */
	public boolean addChild(HttpServletRequest request,int orgId_sess)
	{
		int newTabIndex = 0,nodetype;
		String superior_id = request.getParameter("superior_id");
		String name = request.getParameter("name"); 
		String description = request.getParameter("description");
		String url = IncString.formatNull(request.getParameter("url")) ;
		// The four optional flags are joined as text, so viewsys "1" plus notverify "1" gives
		// "11". If none is sent, the value becomes "0". It is stored in IsExpanded through
		// formatInt.
		String display = Parm.getValueStr(request,"viewsys","");
		display += Parm.getValueStr(request,"displayAll","");
		display += Parm.getValueStr(request,"addadvice","");
		display += Parm.getValueStr(request,"notverify","");  
		if(display.equals(""))
		{
			display = "0";
		}
		String target = IncString.formatNull(request.getParameter("target")); 
		int service_id = Parm.getValueInt(request,"service_id",-1);
		String SQL = ""; 
		if(name != null && !name.equals(""))
		{
			SQL = "SELECT tabindex FROM "+tab.get("SysInfo","RunAdmin")+" WHERE service_id="+service_id+" AND superior_id="+IncString.formatInt(superior_id) ;
			// The new node goes at the end of its siblings: with three siblings under the same
			// superior, TabIndex becomes 4.
			newTabIndex = queryRowNum(SQL)+1;//这是在本分支下的索引值 全体成员的索引值应该另外维护		
			//维护runoffice表数据
			String updatesql = null;
			//根据表名determine id编号
			nodetype = 1;
			// Type 1 writes an explicit ID taken from getOkMaxID on runoffice.ID. Type 2 leaves ID
			// out of the column list.
			if(ConfigInfo.currentDBType==1){
				TableIndex op2 = new TableIndex(pool);
				int MaxID = op2.getOkMaxID("SysInfo","runoffice","ID");
				SQL = "INSERT INTO "+tab.get("SysInfo","RunAdmin")+" (Service_ID,Superior_ID,ID,name,Description,Node,NodeType,IsExpanded,Target,TabIndex,orgId) VALUES ("+
				service_id+","+IncString.formatInt(superior_id)+","+	MaxID+",'"+ esc(name) +"','"+ esc(description)+"','"+ esc(url)+"',"+ nodetype+","+	IncString.formatInt(display)+",'"+esc(target)+"',"+		newTabIndex+","+orgId_sess+")";
			} 
			else if(ConfigInfo.currentDBType==2)
			{
				SQL = "INSERT INTO "+tab.get("SysInfo","RunAdmin")+" (Service_ID,Superior_ID,name,Description,Node,NodeType,IsExpanded,Target,TabIndex,orgId) VALUES ("+
				service_id+","+IncString.formatInt(superior_id)+","+	"'"+esc(name)+"','"+ esc(description)+"','"+ esc(url)+"',"+ nodetype+","+IncString.formatInt(display)+",'"+esc(target)+"',"+	newTabIndex+","+orgId_sess+")";
			} 
			ExecSql(SQL); 
		 
			if(updatesql != null)
			{
				ExecSql(updatesql);
			}
			return true;	
		}
		return false;
			
	}	
	/* 根据提交的名称顺序更新同一上级下各节点的tabindex */
	public void compositorOfSub(HttpServletRequest request)
	{
		// Renumbers the siblings under one superior in the order their names appear in
		// tabindex_txt.
		String SQL = "";
		String tabindex_txt = request.getParameter("tabindex_txt");
		String service_id = request.getParameter("service_id");
		String superior_id = request.getParameter("superior_id");
		// tabindex_txt is a ";"-separated list of node names in the wanted order.
		String[] tabindex = Md5.split(tabindex_txt,";");
		int tabIndexLen = ((tabindex != null) ? tabindex.length : 0);
		String[][] sqlResult = (String[][])null;
		// Ordering by the current tabindex fixes which row each newindex slot refers to.
		SQL = "SELECT name,id FROM "+tab.get("SysInfo","RunAdmin")+" WHERE service_id="+IncString.formatInt(service_id)+" AND superior_id="+IncString.formatInt(superior_id)+" ORDER BY tabindex" ;
		sqlResult = queryRowAndCol(SQL);
		int sqlResultLen = ((sqlResult!=null) ? sqlResult.length : 0);
		String[] newindex = new String[sqlResultLen];
		//遍历提交的顺序
		for(int i = 0; i < tabIndexLen; i++)
		{
			//遍历数据库中的节点
			for(int j = 0 ;  j < sqlResultLen; j++)
			{
				// Nodes are matched by name, and each one gets its submitted position plus one.
				// With "B;A" and rows A (id 7) and B (id 9), newindex becomes {"2","1"}. If a name
				// is submitted twice, its later position wins.
				if(tabindex[i].equals(sqlResult[j][0]))
				{
					newindex[j] = String.valueOf(i+1);
				}
			}
 			  
		}
		
		//写回新的索引
		for(int i = 0; i < sqlResultLen; i++)
		{
			// Rows whose names were not submitted keep their old tabindex.
			if(newindex[i] != null)
			{
 				SQL = "UPDATE "+tab.get("SysInfo","RunAdmin")+" SET tabindex="+newindex[i]+" WHERE id="+sqlResult[i][1] ;
		
				ExecSql(SQL);
			} 
		}
		 
		
		
	}
	
	public void  add(HttpServletRequest request)
	{
		// Nothing is inserted when name is absent or empty after formatNull.
		String servicename = IncString.formatNull(request.getParameter("name"));
		String description = IncString.formatNull(request.getParameter("description"));
		String url = IncString.formatNull(request.getParameter("url"));
		String sql = ""; 
		if(!servicename.equals(""))
		{
			int maxid = 0;
			if(ConfigInfo.currentDBType==1){
				TableIndex op2 = new TableIndex(pool);
				maxid = op2.getOkMaxID("FunctionInfo","runadmin","service_id");
				// The new ID is used for both service_id and tabindex.
				sql = "INSERT INTO "+tab.get("FunctionInfo","RunAdmin")+" (service_id,name,description,url,tabindex) VALUES(" + maxid +
				",'"+ esc(servicename) +"','"+esc(description)+"','"+ esc(url) +"',"+maxid+")";
			}
			if(ConfigInfo.currentDBType==2){
				// Type 2 takes the current maximum service_id plus one. A -1 result is replaced by
				// 1.
				maxid = IncString.formatInt(querySingleData("maxid","select max(service_id)+1 as maxid from "+tab.get("FunctionInfo","RunAdmin")));
				if(maxid==-1){
					maxid=1;
				}
				sql = "INSERT INTO "+tab.get("FunctionInfo","RunAdmin")+" (service_id,name,description,url,tabindex) VALUES(" + maxid +
				",'"+ esc(servicename) +"','"+esc(description)+"','"+ esc(url) +"',"+maxid+")";
			}
			ExecSql(sql);	
		} 	
		
	} 
	

	/**
	 * Does nothing when name is null. An empty flag edits a FunctionInfo service by service_id.
	 * Any other flag edits the SysInfo node whose id arrives in the superior_id parameter, storing
	 * url in node and the joined flags in IsExpanded.
	 */
	public void modi(HttpServletRequest request)
	{
		String name = request.getParameter("name");
		String flag = IncString.formatNull(request.getParameter("flag")); 
		int superior_id = IncString.formatInt(request.getParameter("superior_id"));
		String description = IncString.formatNull(request.getParameter("description"));
		int service_id = IncString.formatInt(request.getParameter("service_id"));
		String url = IncString.formatNull(request.getParameter("url")) ;
		String display = Parm.getValueStr(request,"viewsys","");
		display += Parm.getValueStr(request,"displayAll","");
		display += Parm.getValueStr(request,"addadvice","");
		display += Parm.getValueStr(request,"notverify","");  
		if(display.equals(""))
		{
			display = "0";
		}
		String SQL = null;
		if(name != null)
		{
			if(flag.equals(""))
			{
				SQL = "UPDATE "+tab.get("FunctionInfo","RunAdmin")+" SET name='"+esc(name)+"',description='"+esc(description)+"',url='"+esc(url)+"' WHERE service_id="+service_id;
			}
			else
			{
				SQL = "UPDATE "+tab.get("SysInfo","RunAdmin")+" SET name='"+esc(name)+"',description='"+esc(description)+"',IsExpanded='" + esc(display) +"', node='"+esc(url)+"' WHERE id="+superior_id;
			}
			ExecSql(SQL);
		} 
		
	} 
	/**
	 * Returns HTML that replaces the current page with mainPage, then posts an empty form to
	 * leftPage in the frame named left.
	 */
	public static String refresh(String leftPage,String mainPage)
	{
		String refresh="";		
		refresh =
		"<Form method=\"post\" name=\"FormLink\" action=\""+ leftPage + "\" target=\"left\">"+
		"</Form>"+
		"<SCRIPT LANGUAGE='JAVASCRIPT'>"+
		"  location.replace(\""+ mainPage+"\");"+
		"  document.FormLink.submit(); "+
		"</SCRIPT>";
 		return refresh;
 	}
	/**
	 * Removes the service row, then its service-level permissions (type 1), then each node's
	 * permissions (type 0), then its nodes and actions.
	 */
	public void deleteFunctionCascade(int serviceId){
		String sql;
		sql = "delete from "+tab.get("FunctionInfo","runAdmin")+" where service_id="+serviceId;
		ExecSql(sql);
		
		//删除权限表中对应的记录
		PermitManager permit = new PermitManager(pool);
		permit.deleteBySysOrServ(serviceId,1);
		
		//获取对应的runAdmin中的记录
		sql = "select id from "+tab.get("SysInfo","runAdmin")+" where service_id="+serviceId;
		String[][] itemId = queryRowAndCol(sql);
		int lenOfItemId = (itemId!=null)?itemId.length:0;
		for(int i=0;i<lenOfItemId;i++){
			permit.deleteBySysOrServ(itemId[i][0],0);
		}
		
		//删除runAdmin中对应的记录
		sql = "delete from "+tab.get("SysInfo","runAdmin")+" where service_id="+serviceId;
		ExecSql(sql);
		
		//删除UserActionInfo表中的记录
		sql = "delete from "+tab.get("UserActionInfo","runAdmin")+" where service_id="+serviceId;
		ExecSql(sql);
	}
	public void deleteFunctionCascade(String[] serviceIdArr)
	{
		int len = (serviceIdArr != null)?serviceIdArr.length:0;
		for(int i=0;i<len;i++){
			// Each id is converted with formatInt before the cascade runs.
			deleteFunctionCascade(IncString.formatInt(serviceIdArr[i]));
		}
	}
	public String getGroupName()
	{
		// Builds one option element per group, with Group_Id as the value and Group_Name as the
		// text. Returns "" when the query gives null.
		StringBuffer returnStr = new StringBuffer();
		String sql = "select Group_Id,Group_Name from " + tab.get("GroupList","runAdmin");
		String[][] value = queryRowAndCol(sql);
		if (value == null)
			return "";
		for(int i=0;i<value.length;i++)
		{
			returnStr.append("<option value='"+value[i][0]+"'>"+value[i][1]+"</option>");
		}
		return returnStr.toString();
	}
	public String[][] getServiceNames()
	{
		String SQL = "SELECT service_id,name,description FROM "+tab.get("FunctionInfo","RunAdmin")+" ORDER BY tabindex" ;
		return queryRowAndCol(SQL);
	}
	public String[][] getChildServiceInfo(String service_id,String superior_id)
	{
		
		// -1 turns off the orgId filter.
		return this.getChildServiceInfo(service_id, superior_id, -1);
	}
	public String[][] getChildServiceInfo(String service_id,String superior_id,int orgId_sess){
		String[][] result = (String[][])null;
		String SQL = ""; 
		// The orgId condition is added only when orgId_sess is not -1. Rows come back in tabindex
		// order.
		SQL = "SELECT id,name,tabindex,description FROM "+tab.get("SysInfo","RunAdmin")+" WHERE service_id="+service_id+" AND superior_id="+superior_id+((orgId_sess!=-1)?" and orgId="+orgId_sess:"")+" ORDER BY tabindex" ;
		result = queryRowAndCol(SQL); 
		return result;
	}
	public String[] getOneFunctionInfo(String serviceId){
		String[] temp = null;
		String SQL1 = "";
		// The constant '0' fourth column gives this row the same shape as getOneSysInfo's name,
		// description, node, IsExpanded.
		SQL1 = "SELECT name,description,url,'0' FROM "+tab.get("FunctionInfo","RunAdmin")+" WHERE service_id="+serviceId;
		temp = queryLine(SQL1); 
		return temp;
	}
	public String[] getOneSysInfo(String id){
		String[] temp = null;
		String SQL1 = "";
		SQL1 = "SELECT name,description,node,IsExpanded FROM "+tab.get("SysInfo","RunAdmin")+" WHERE id="+id;
		temp = queryLine(SQL1); 
		return temp;
	}
	public int getChildSysInfoCount(int type,String id){
		String SQL2 = "";
		int temp = 0;
		// Type 1 counts every node of a service. Any other type counts the direct children of one
		// node. The count defaults to 0.
		if(type==1){
			SQL2 = "SELECT count(*) FROM "+tab.get("SysInfo","RunAdmin")+" WHERE service_id="+id; 
		}else{
			SQL2 = "SELECT count(*) FROM "+tab.get("SysInfo","RunAdmin")+" WHERE superior_id="+id;
		}
		temp = IncString.formatNull(querySingleData(SQL2),0);
		return temp;
	}
	public void sortServiceFunction(HttpServletRequest request)
	{
		String sql = "", tabindex_txt = "";
		tabindex_txt = IncString.formatNull(request.getParameter("tabindex_txt"));
		String[] tabindex = Md5.split(tabindex_txt,";");
		for( int i = 0; i < tabindex.length ; i++ )
		{
			// Positions start at 0 here, unlike compositorOfSub, and each service is matched by
			// its trimmed name.
			sql = "UPDATE "+tab.get("FunctionInfo","RunAdmin")+" SET tabindex="+i+" WHERE name='"+esc(tabindex[i].trim())+"'";
			ExecSql( sql );
		}
	}
	/*获取某个特定的UserActionInfo内容*/
	public String[] getOneUserActionInfo(String classId){
		String SQL = null;
		String[] actionInfo = null;
		// class_id is inserted into the SQL without quoting or conversion.
		SQL = "SELECT name,description FROM "+tab.get("UserActionInfo","RunAdmin")+" WHERE class_id="+classId;
		actionInfo = queryLine(SQL);
		return actionInfo;
	}
	public String[][] getUserActionInfo(String serviceId)
	{
		String SQL = "SELECT name,description,class_id FROM "+tab.get("UserActionInfo","RunAdmin")+" WHERE service_id="+serviceId;
		return queryRowAndCol(SQL);
	}
	public void deleteActionInfo(String id)
	{
		String SQL = "DELETE FROM "+tab.get("UserActionInfo","RunAdmin")+" WHERE class_id="+id ;
		ExecSql( SQL);
	}
	
	public void addActionInfo(HttpServletRequest request)
	{
		int serviceId = 0;
		try
		{
			// A missing or non-numeric service_id ends the method without an insert, because
			// Integer.parseInt throws NumberFormatException.
			serviceId = Integer.parseInt(request.getParameter("service_id"));
		}
		catch(java.lang.NumberFormatException e)
		{
			return;
		}
		String name = request.getParameter("name");
		String description = request.getParameter("description");
		
		
		if(name!=null)
		{
			String SQL = "";
			
			// Type 2 leaves class_id out of the insert.
			if(ConfigInfo.currentDBType==2){
				SQL = "INSERT INTO "+tab.get("UserActionInfo","RunAdmin")+" (service_id,name,description) VALUES (" +
				serviceId + ",'"+esc(name)+"','"+esc(description)+"')";	
			}
			
			if(ConfigInfo.currentDBType==1){
				TableIndex tx = new TableIndex(pool);
				// Type 1 takes class_id from getOkMaxID and writes it as a quoted literal.
				int maxID = tx.getOkMaxID("UserActionInfo","RunAdmin","ID");
				SQL = "INSERT INTO "+tab.get("UserActionInfo","RunAdmin")+" (service_id,class_id,name,description) VALUES (" +
				serviceId + ",'" +maxID+"','"+esc(name)+"','"+esc(description)+"')";	
			}
			
			
			ExecSql(SQL);	
		}
	}
	
	public void updateActionInfo(HttpServletRequest request)
	{
		String name = request.getParameter("name");
		String description = request.getParameter("description");
		String classId = request.getParameter("class_id");
		String SQL = "";
		if(name!=null)
		{
			// class_id is converted through formatInt before it goes into the WHERE clause.
			SQL = "UPDATE "+tab.get("UserActionInfo","RunAdmin")+" SET name='"+esc(name)+"',description='"+esc(description)+"' WHERE class_ID="+IncString.formatInt(classId);
			
			ExecSql(SQL);
		}
	}

	public static void main(String[] args)
	{
	}

	/**
	 * Every quoted text value above is passed through PermitManager.escapeSql before it is joined
	 * into SQL.
	 */
	private static String esc(String s)
	{
		return PermitManager.escapeSql(s);
	}
}
