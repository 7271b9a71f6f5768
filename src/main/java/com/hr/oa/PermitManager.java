/*
 * Reads and writes rows of the GrantInfo table, each linking a holder ID to an item (a SysInfo
 * row, or a service when IsService is 1) and an action class from UserActionInfo. The select and
 * get methods render HTML fragments: one hidden div per item or holder, holding a checkbox table
 * whose boxes are pre-checked from existing grants and mostly named act<itemId>@<classId> or
 * act<holderId>@<classId>. The write methods read those same parameter names from the request,
 * delete old rows and insert a row for each box whose value is yes. In most methods the holder ID
 * range selects the Type column: below 10000 gives 1, the middle range gives 0, and group IDs
 * around 1000000 and up give 2. Group grants are copied onto each member as rows carrying
 * FromGroup, and writePermit keeps those copies in step through getGroupAllMember,
 * delPermitOfNotGroup and addGroupPersons, which in turn use delPermitOfCurGroupNotHave and
 * getPermitsNotHeldBy.
 */
package com.hr.oa;

import com.hr.basic.ItemVar;
import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.message.MsgParmBean;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyTransaction;
import com.hr.util.MyXml;
import com.hr.util.TransInterface;
import com.hr.util.d;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

//权限管理
public class PermitManager extends BaseDataOP
{

 /**
  * The pool is passed to BaseDataOP and reused later through the inherited pool field, for
  * GroupManager and MyTransaction.
  */
 public PermitManager(Object pool)
 {
  super(pool);
 }

 /**
  * Comma-separated item IDs that InfoService pastes straight into two SQL IN lists; an empty
  * string turns the filter off, and any other value must be a valid list of numbers or the query
  * fails.
  */
 public String itemids = "";

 /**
  * Builds the grant editor for the items of service 2 (system management) for one holder, in
  * TabIndex order. Items shown as tables get checkboxes named act<itemId>@<classId>, which
  * writeInfoPermit reads back. Items not shown still get their div, holding hidden yes inputs for
  * the actions already granted, so a later submit keeps those grants.
  */
 public String InfoService(int deptId_or_userId, String filterstr) {
  String returnValue = "";
  // Column indexes into the query results; SYS_SERV_ID (0) is also used on the action rows, where
  // column 0 is class_id, so userActionInfoSet[j][SYS_SERV_ID] reads the class id.
  int SYS_SERV_ID = 0 ;
  int SYS_ID = 1 ;
  int SYS_NAME = 2 ;
  int USER_CLASS_ID = 0 ;
  int USER_NAME = 1 ;
  String SQL_SYSINFO = "select Service_ID,ID,Name,Superior_ID from " + tab.get("SysInfo","runadmin")
    +" where service_id=2 " ;//系统管理
  // Keeps both the listed items and their direct children.
  if(itemids.length()>0)
  SQL_SYSINFO = SQL_SYSINFO
    +" and (Superior_ID in(" + itemids +") or id in(" + itemids +"))" ;
  SQL_SYSINFO = SQL_SYSINFO+" order by TabIndex" ;
  String [] []  sysInfoSet = queryRowAndCol(SQL_SYSINFO) ;
  int sysInfoSetLen = 0 ;
  // The length is captured inside the condition; a null or empty result skips everything and the
  // method returns an empty string.
  if((sysInfoSet != null)&&((sysInfoSetLen = sysInfoSet.length) > 0))
  {
   String SQL_SYSBY_SUPERIORID = "";
   String SQL_USERACTIONINFO = "" ;
   String SQL_UNITGRANTDEF = "";
   String sonId = "" ;
   String classId = "" ;
   String [] [] userActionInfoSet = (String[][])null ;
   
   String checkFlag = "" ;
   String class_color = "" ;
   
   int userActionInfoLen = 0 ;
   int j = 0 ;
   for(int i=0;i<sysInfoSetLen;i++)
   {
		boolean addhidden = true;//是否输出可见的权限表格
		// filterstr picks which level is editable: non-empty shows tables only for top items
		// (Superior_ID 0), empty shows tables only for child items. For example, with filterstr
		// "x", an item whose Superior_ID is 5 gets hidden inputs only.
		if(filterstr.length()>0 && !sysInfoSet[i][3].equals("0")){
			addhidden = false;
		}else if(filterstr.length()==0 && sysInfoSet[i][3].equals("0")){
			addhidden = false;//只输出隐藏字段
		}
    // Every item gets a div with id act_<itemId>, visible table or not, so the page can toggle it
    // by ID.
    returnValue = returnValue+"<div id=act_"+sysInfoSet[i][1]+" style='display:none'>\r\n" ;
		if(addhidden){
			returnValue = returnValue+"<font class='font_bt'>"+sysInfoSet[i][2] 
			    + "的权限设置：</font><br>\r\n" ;
			returnValue = returnValue
			+"<table valign=top class='bgcolor1'>\r\n"
			+"<tr>\r\n"
			+"<td class='bgcolor2'>权限名称</td>" 
			+"<td class='bgcolor2'>选择</td>\r\n" 
			+"</tr>\r\n" ;
		}

    //取功能权限项目
    SQL_USERACTIONINFO="select class_id,name from "+tab.get("UserActionInfo","runadmin") 
      + " where service_id=" + sysInfoSet[i][SYS_SERV_ID] ;
    userActionInfoSet=queryRowAndCol(SQL_USERACTIONINFO) ;

	    // Collects the action classes this holder already has on this item. For IDs below 10000
	    // neither holder clause is appended, so grants of every holder on the item count.
	    String sql="SELECT distinct g.Class_ID FROM "+tab.get("USERACTIONINFO","runadmin")+" u, "+tab.get("GrantInfo","runadmin")+" g"
		    +" WHERE(u.Class_ID = g.Class_ID)"
		+" and(u.Service_ID ="+sysInfoSet[i][0]+")" 
		+" and(g.IsService = 0)"
		+" and (g.Item_ID="+sysInfoSet[i][1]+")";
	    // For a group ID, rows are matched by fromgroup, meaning the copies written onto members,
	    // not rows keyed by the group's own ID.
	    if (deptId_or_userId>=1000000)//用户组：按来源组查询
		sql=sql+" and(g.fromgroup = "+deptId_or_userId+")";
	    else if (deptId_or_userId>=10000)//单一用户：按ID查询
		sql=sql+" and(g.ID = "+deptId_or_userId+")";

		String temp[][]=queryRowAndCol(sql);

    if(userActionInfoSet!=null)
    {
     userActionInfoLen=userActionInfoSet.length ;
     for(j=0;j<userActionInfoLen;j++)
     {
      if(j%2==0)
       class_color = "bgcolor3" ;
      else
       class_color = "bgcolor4" ;
      //检查该用户是否已经定义该权限。
      classId = null;
	    // Linear search of the granted classes; classId is set to a non-null marker only when a
	    // match is found, and the null check below turns that into the checked flag.
	    for (int yj=0;yj <temp.length ; yj++)
	    {
		if(userActionInfoSet[j][0].equals (temp[yj][0])){
		classId = "go" ;
		break;
		}
	    }
      if (classId==null)
      {
       checkFlag = "";
      }
      else
      {
       checkFlag = " checked ";
      }
					if(addhidden)
					{
					  returnValue = returnValue	+"<tr class='"+class_color+"'>\r\n"
						   +"<td>"+userActionInfoSet[j][USER_NAME]+"</td>\r\n"
						   +"<td>\r\n"
						   +"<input type=checkbox name=act"+sysInfoSet[i][SYS_ID]
						   +"@"+userActionInfoSet[j][SYS_SERV_ID]+"  value=yes "+checkFlag
						   +">\r\n"
						   +"</td>\r\n"
						   +"</tr>\r\n" ;
						   }else{
						// Only granted actions are written as hidden inputs, so unchecked actions
						// are not submitted and stay absent after writeInfoPermit rewrites the
						// grants.
						if(classId!=null)
						returnValue = returnValue+" <input type=hidden name=act"+sysInfoSet[i][SYS_ID]
							   +"@"+userActionInfoSet[j][SYS_SERV_ID]+"  value=yes > " ;
						   }
     }
	   if(addhidden){
	      returnValue = returnValue + "</table>\r\n" ;
	    }

     returnValue = returnValue + "</div>\r\n" ;
    

    }
   }
   // Reads row 0, which exists because this branch requires at least one row, and sets the page
   // variable Empshow to the first item's ID.
   returnValue = returnValue+"<script>Empshow="+sysInfoSet[0][1]+"</script>" ;

  }
  return returnValue ;
 }
 
 //根据人物ID，设置功能
 public void writeInfoPermit(HttpServletRequest request,int objectid) throws Exception
 {
  // Rewrites the service-2 grants of one holder from the submitted form. Type follows the ID
  // range: below 10000 is 1, from 1000000 is 2 and filtered by FromGroup, otherwise 0 filtered by
  // id. For a group, one row per member is inserted with FROMGROUP set to the group ID, and no row
  // is keyed by the group itself.
  String actStr = "";
  String sql = "" ;
  String [] [] sysIds = (String[][])null ;
  String [] [] classIds = (String[][])null ;
  String [] itemIds=null;
  int i = 0;
  int j = 0;
  int k = 0;
  int p = 0;
  int isservice = 0;
  // Only action classes and items of service 2 are deleted and rewritten.
  int Service_ID = 2 ; //系统管理
  int type=0, FROMGROUP=0 ;
  // Default holder filter for types 0 and 1; replaced by a FromGroup filter for groups.
  String tempsql=" and id="+objectid ;
  if(objectid<10000)
	type=1;
  else if(objectid>=1000000)
  {
	type=2;
	tempsql=" and FromGroup="+objectid;
	FROMGROUP=objectid;
  }
  String req_name = "";
  //删除曾赋予的权限
  sql = "delete from "+tab.get("GrantInfo","runadmin")+" where type='"+type+"'"+
       " and Class_id  in(SELECT class_id" 
      +" FROM "+tab.get("USERACTIONINFO","runadmin")+" WHERE (Service_ID ="+Service_ID+"))"+tempsql;
  // Deleting before reading the form means any box not submitted as yes loses its grant.
  ExecSql(sql) ;

  //取所有的权限，有了多少权限项就要赋上多少
  sql = "select class_id from "+tab.get("UserActionInfo","runadmin")
       + " where service_id=" + Service_ID + "" ;
  // Each class is paired with every item, so with 3 classes and 10 items, 30 request parameters
  // are checked.
  classIds = queryRowAndCol(sql) ;
  for(j=0;j<classIds.length;j++)
  {
   //取所有的功能项目(包括父项目)
   sql = "select id from "+tab.get("SysInfo","runadmin")
        + " where service_id =" + Service_ID + "" ;
   // The item list does not depend on j and is re-read with the same result on each pass of the
   // class loop.
   sysIds = queryRowAndCol(sql) ;
   for(k=0;k<sysIds.length;k++)
   {
    // Matches the checkbox name built in InfoService.
    req_name = "act" + sysIds[k][0] + "@" + classIds[j][0] ;
    //前台选中的权限值为yes
    if(IncString.formatNull(request.getParameter(req_name)).equals("yes"))
    {
	// By default the grant goes to the holder itself.
	String temp[]={""+objectid};
	if(type==2){
		sql="SELECT USER_LIST FROM "+tab.get("GroupUserList","runadmin")+" WHERE GROUP_ID="+FROMGROUP;
		// For a group, the target list is replaced by the member IDs parsed from the
		// comma-separated USER_LIST.
		temp=Md5.split(IncString.formatNull(querySingleData(sql)).trim(),",");
	}
	for(int iii=0;iii<temp.length;iii++)
	{
	     sql="insert into "+tab.get("GrantInfo","runadmin")+"(type,id,isservice,item_id,class_id,FROMEMPLOYEE,FROMDEPARTMENT,FROMGROUP,FROMSUPERVISE)"
		+" values("+type+","+temp[iii]+",0,"+sysIds[k][0]+","+classIds[j][0]+",0,0,"+FROMGROUP+",0)" ; //人物权限
	     ExecSql(sql) ;

	}
    }
   }
  }

 }

 /**
  * Passing -1 turns the organisation filter off, because the filter applies only when orgId_sess
  * is above 1.
  */
 public String selectServiceChildItem(int deptId_or_userId)
 {
  return selectServiceChildItem(deptId_or_userId, -1);
 }

 //根据子系统产生选择的菜单和子系统设置的权限项目
 public String selectServiceChildItem(int deptId_or_userId, int orgId_sess)
 {
  // Builds one div per SysInfo item across all services, ordered by service and TabIndex. Items
  // that are superiors of other items get an empty placeholder div; the other items get a checkbox
  // table of their service's actions, checked from the holder's IsService=0 grants.
  String returnValue = "";
  int SYS_SERV_ID = 0 ;
  int SYS_ID = 1;
  int SYS_NAME = 2 ;
  int USER_CLASS_ID = 0 ;
  int USER_NAME = 1 ;

  //取所有的权限定义
       MsgParmBean actionMB=new MsgParmBean();
       String USERACTIONINFO="select service_id,class_id,name from "+tab.get("UserActionInfo","runadmin");
       String [] []  actionArr=queryRowAndCol(USERACTIONINFO);
	for(int i=0;i<actionArr.length;i++){
		String tempSign="service"+actionArr[i][0];
		actionMB.set(tempSign,actionArr[i][1]+"$"+actionArr[i][2]);
	}

  
       // itemMB maps "item<superior_id>" to the ID of one child, so looking up an item's own ID
       // finds a value only when the item has children.
       MsgParmBean itemMB=new MsgParmBean();
       String itemSql="select superior_id,id from "+tab.get("SysInfo",
         "runadmin")+" where service_id>0"+(orgId_sess>1?" and((service_id=2 and orgid="+orgId_sess+") or service_id!=2)":"");
       String [] []  itemArr=queryRowAndCol(itemSql);
	for(int i=0;i<itemArr.length;i++){
		// Rows with a negative child ID are not recorded, so they never mark their superior as a
		// parent.
		if(IncString.formatInt(itemArr[i][1])>=0){
			String tempSign="item"+itemArr[i][0];//superior_id
			itemMB.set(tempSign,itemArr[i][1]);//id
		}
	}


       // permitMB records every (item, class) grant of the ID as key act<item>@@<class> with value
       // 1; the type is not filtered.
       MsgParmBean permitMB=new MsgParmBean();
       String permitSql="select item_ID,Class_ID from "+tab.get("GrantInfo","runadmin")
        +" where ID="+deptId_or_userId+" and IsService=0 ";
       String [] []  permitArr=queryRowAndCol(permitSql);
	for(int i=0;i<permitArr.length;i++){
			  String tempSign="act"+permitArr[i][0]+"@@"+permitArr[i][1];
			  permitMB.set(tempSign,"1");
	}


  String [] [] CurrentServiceAction=(String[][])null ;
  String CurrentService ="" ;

  String SQL_SYSINFO="select Service_ID,ID,Name from "+ tab.get("SysInfo",
      "runadmin")+" where service_id>0"+(orgId_sess>1?" and((service_id=2 and orgid="+orgId_sess+") or service_id!=2)":"") ;

  //isDepartFromNews时排除service_id为2及考核服务的系统
  String khservice_id="";
  // With isDepartFromNews set, service 2 and the service found by name ItemVar.khServiceCn are
  // left out; if that name lookup returns null, only service 2 is excluded.
  if(UserVar.getbVal("isDepartFromNews")){
	SQL_SYSINFO=SQL_SYSINFO+" and service_id <>2 ";
	khservice_id=querySingleData("select Service_ID from "+tab.get("FunctionInfo","RunAdmin")+" where Name='"+ItemVar.khServiceCn+"'");
	if(khservice_id!=null)SQL_SYSINFO=SQL_SYSINFO+" and service_id <>"+khservice_id;
  }
  // Ordering by service_id keeps each service's items together, so the cached action list below is
  // rebuilt only when the service changes.
  SQL_SYSINFO=SQL_SYSINFO+" order by service_id,TabIndex" ;


  String [] [] sysInfoSet = queryRowAndCol(SQL_SYSINFO) ;
  //系统所有含子系统项
  int sysInfoSetLen = 0 ;
  if((sysInfoSet != null)&&((sysInfoSetLen = sysInfoSet.length) > 0))
  {
   String SQL_SYSBY_SUPERIORID = "";
   String SQL_USERACTIONINFO = "" ;
   String SQL_UNITGRANTDEF = "";
   String sonId = "" ;
   String classId = "" ;
   String [] [] userActionInfoSet = (String[][])null ;
   
   String checkFlag = "" ;
   String class_color = "" ;
   
   int userActionInfoLen = 0 ;
   int j = 0 ;
   for(int i=0;i<sysInfoSetLen;i++)
   {
	//查找系统权限项
	if(CurrentService.equals(sysInfoSet[i][0]))
	{
	} 
	else 
	{
 	  // Remembers the current service and its action rows for the items that follow in the same
 	  // service.
 	  CurrentService = sysInfoSet[i][0] ;
	  CurrentServiceAction = MyXml.getChildArr(actionArr,CurrentService);
	}		

	String tempSign="item"+sysInfoSet[i][1];
	int itemID=IncString.formatInt(itemMB.get(tempSign));
	// A negative value means the lookup found no child, so the item is a leaf and gets a table.
	if(itemID<0){
	
    returnValue = returnValue+"<div id=act_"+sysInfoSet[i][1]+" style='position:absolute;display:none'>\r\n" ;

    returnValue = returnValue+"<font class='font_bt'>"+sysInfoSet[i][2]
    + "的权限设置：</font><br>\r\n" ;

    returnValue = returnValue
	+"<table valign=top class='bgcolor1'>\r\n"
	+"<tr>\r\n"
	+"<td class='bgcolor2'>权限名称</td>" 
	+"<td class='bgcolor2'>选择</td>\r\n" 
	+"</tr>\r\n" ;

	if(CurrentServiceAction!=null)
	{
         userActionInfoLen=CurrentServiceAction.length ;


     for(j=0;j<userActionInfoLen;j++)
     {
      if(j%2==0)
       class_color = "bgcolor3" ;
      else
       class_color = "bgcolor4" ;
      //检查该用户是否已经定义该权限。
			           String mySign="act"+sysInfoSet[i][SYS_ID]+"@@"+CurrentServiceAction[j][1];
			           // Key format must match the act<item>@@<class> keys built in permitMB
			           // above.
			           String isHavePermit=permitMB.get(mySign);
     
      if (isHavePermit.equals("1"))
      {
       checkFlag = " checked";
      }
      else
      {
       checkFlag = "";
      }
    
    returnValue = returnValue	+"<tr class='"+class_color+"'>\r\n"
           +"<td>"+CurrentServiceAction[j][2]+"</td>\r\n"
           +"<td>\r\n"
           +"<input type=checkbox name=act"+sysInfoSet[i][SYS_ID]
           +"@"+CurrentServiceAction[j][1]+"  value=yes "+checkFlag
           +">\r\n"
           +"</td>\r\n"
           +"</tr>\r\n" ;
     }
    returnValue = returnValue + "</table>\r\n" ;
     returnValue = returnValue + "</div>\r\n" ;
    }
    }else{
	    // Parent items get an empty div with the same act_<id> so the page can still find it.
	    returnValue = returnValue + "<div id=act_"+sysInfoSet[i][SYS_ID]+">\r\n</div>\r\n";

    }
   }
   // Empshow points at the first item's ID.
   returnValue = returnValue+"<script>Empshow="+sysInfoSet[0][1]+"</script>" ;

  }
  return returnValue ;
 }

 //用户单位权限设置取单位Id清单
 public String selectDeptChildItem(int service_id,int isService,int item_id)
 {
  // Lists every department, each with a checkbox table of one service's actions. A box is checked
  // when a Type=1 grant exists for that department, item_id and isService. All boxes share the
  // name act, with value <deptId>-<classId>, so a submit yields a multi-valued parameter.
  String returnValue = "";
  String SQL="select id,name from "+tab.get("DeptInfo","runadmin") ;
  String [] []  deptInfoSet=queryRowAndCol(SQL) ;
  int deptInfoSetLen=0  ;
  if((deptInfoSet!=null)&&((deptInfoSetLen=deptInfoSet.length)>0))
  {
   //权限项的两种不同状态的css
   String class_color = "";

   for(int xx=0;xx<deptInfoSetLen;xx++)
   {
    returnValue = returnValue
                  +"<div id=act_"+deptInfoSet[xx][0]
                  +" style='display:none'>"
                  +"<font class='font_bt'>"
                  +deptInfoSet[xx][1]
                  +"的权限设置：</font><br>" ;
   
    //其他功能信息(需要设置权限的信息)
    returnValue = returnValue
                  +"<table valign=top class='bgcolor1'>"
                  +"<tr>" 
                          +"<td class='bgcolor2'>权限名称</td>" 
                          +"<td class='bgcolor2'>选择</td>" 
                  +"</tr>" ;
		  // The action list does not depend on the department and is re-read on each pass.
		  SQL="select class_id,name from "+tab.get("UserActionInfo","runadmin")
       		  +" where service_id="+service_id ;
   
  	  String [][]  userActionInfoSet=queryRowAndCol(SQL) ;
  	  if(userActionInfoSet!=null)
  	  {
   		 int userActionInfoSetLen=userActionInfoSet.length ;
  		 for(int xy=0;xy<userActionInfoSetLen;xy++)
  		 {
     		  if(xy%2==0)
       		  class_color="bgcolor3" ;
     		  else
       		  class_color="bgcolor4" ;
      
		  SQL="select Class_ID from "+tab.get("GrantInfo","runadmin")
          		+" where Type=1 and ID="+deptInfoSet[xx][0]+" and IsService="+isService+""
          		+" and Item_ID="+item_id
          		+" and Class_ID="+userActionInfoSet[xy][0] ;
     		  // One lookup per department and action; a null result leaves the box unchecked.
     		  String old_act=querySingleData("class_id",SQL) ;
     		  String check_flag="";
		  if (old_act==null){
           		  check_flag="";
			}else{
           		  check_flag=" checked";
			}
     
    returnValue = returnValue
                              +"<tr class='"+class_color+"'>"
                              +"<td>"+userActionInfoSet[xy][1]+"</td>"
                              +"<td><input type=checkbox name=act value="+deptInfoSet[xx][0]+"-"+userActionInfoSet[xy][0]+" "+check_flag+"></td>"
                              +"</tr>\r\n" ;
   
  		 }
  	  }
      returnValue = returnValue+"</table></div>\r\n" ;
   }
   // Empshow is set to the first department's ID.
   returnValue = returnValue
                 +"<script language=\"javascript\">\r\n"
                 +" var Empshow = "+deptInfoSet[0][0]+";\r\n" 
                 +"</script>\r\n" ;
  }
  return returnValue ;
 }

 //设置最高系统信息项目
 public String selectTopServiceItem()
 {
  // Emits one empty div per FunctionInfo service, id act_<serviceId>, in TabIndex order; the
  // action and class variables here are not read.
  String returnValue = "";
  String SQL_FUNCINFO = "" ;
  String SQL_SYSSERVID_BY_FUNCSERVID = "";
  String SQL_USERACTIONINFO = "" ;
  String SQL_UNITGRANTDEF = "";
  String servId = "" ;
  String classId = "" ;
  String [] [] userActionInfoSet = (String[][])null ;

  String class_color = "" ;
  String checkFlag = "" ;

  int FUNC_SERVID = 0 ;
  int FUNC_NAME = 1 ;
  int USER_CLASSID = 0 ;
  int USER_NAME = 1 ;

  //系统所有功能项
  SQL_FUNCINFO="select Service_ID,Name from "+tab.get("FunctionInfo","runadmin")+"  order by TabIndex" ;

  String [] [] funcInfoSet = queryRowAndCol(SQL_FUNCINFO) ;
  if(funcInfoSet!=null) 
  {
   int funcInfoSetLen = funcInfoSet.length ;
   for(int i=0;i<funcInfoSetLen;i++)
   {
    returnValue = returnValue+"<div id=act_"+funcInfoSet[i][FUNC_SERVID]+"></div>" ;
   }
  }
  return returnValue ;
 }

 //根据Id删除赋给某个部门或人员或用户组的所有权限
 public void deleteGrantByDeptId(int deptId) throws Exception
 {
  String SQL_DEL ;
	int type=0;
	// Type follows the ID: above 1000000 is 2, below 10000 is 1, otherwise 0; an ID of exactly
	// 1000000 is treated as 0.
	if(deptId>1000000) 
	   type=2;
	else if(deptId<10000)
	   type=1;
	else 
	   type=0;
	SQL_DEL=null;
	if(type==2){
		// For a group, the member copies (Type 2, fromgroup set to the group) are removed one
		// member at a time before the group's own rows.
		String[] allGroupUsers=new GroupManager(pool).getAllUsers(deptId);
		int allGroupUsersLen=allGroupUsers!=null?allGroupUsers.length:0;
		for(int i=0;i<allGroupUsersLen;i++ ){
			SQL_DEL="delete from "+tab.get("GrantInfo","runadmin")+" where fromgroup="+deptId+" and Type="+type+" and ID="+allGroupUsers[i] ;
		   ExecSql(SQL_DEL) ;
		}
	}
  // Removes the rows keyed by the ID itself with the derived type.
  SQL_DEL="delete from "+tab.get("GrantInfo","runadmin")+" where Type="+type+" and ID="+deptId ;
  ExecSql(SQL_DEL) ;

 }

	//写入该人物的权限信息
	public void setGrant(int deptId, String [] ser_act,String[] act)
	throws Exception
	{
	 // Adds Type=1 grants for a department in two phases. ser_act entries are item-class pairs for
	 // service-level grants (IsService=1), inserted only when missing. act entries are item-class
	 // pairs for item grants; each also ensures the item's direct superior and its service hold
	 // the same class. Each entry is split on "-" into item (index 0) and class (index 1).
	 int ser_actLen = ser_act.length ;

	 if(ser_actLen>0)
	 {
	  String SQL_GRANTID="" ;
	  String SQL_INSERTGRANT="" ;
	  String grantId="";  //原数据库中的GrantInfo id

	  String[][] new_ser_act=new String[ser_actLen][];
	  
	  TransInterface trans=new MyTransaction(pool);

	  for(int i=0;i<ser_actLen;i++)
	  {
	   // For example "3-19" becomes ["3","19"]: item 3, class 19.
	   new_ser_act[i]= Md5.split(ser_act[i],"-");
	   //查看该权限是否原已存在
	   SQL_GRANTID="select id from "+tab.get("GrantInfo","runadmin")
          	 +" where Type=1 and ID="+deptId+""
          	 +" and IsService=1"
          	 +" and Item_ID="+new_ser_act[i][0]+" and Class_ID="+new_ser_act[i][1] ;
		  // A null result means no matching grant row, which is the only case that inserts.
		  grantId=querySingleData("id",SQL_GRANTID) ;

	   if(grantId==null)
	   {
	    SQL_INSERTGRANT="INSERT INTO "+tab.get("GrantInfo","runadmin")
          +" (Type,ID,IsService,Item_ID,Class_ID,FromEmployee,FromDepartment,FromGroup,FromSupervise)"
          +" VALUES(1,"
          +deptId+",1,"+new_ser_act[i][0]+","+new_ser_act[i][1]+",0,0,0,0)" ;
	    
	    // Each missing service grant is written in its own begin/execute/commit sequence.
	    trans.begin();
     	    trans.addStmt(SQL_INSERTGRANT) ;
     	    try{
       	     trans.ExecTrans();
    	     }catch(Exception e){
      	     System.err.println(e) ;
	     throw new Exception("写入权限表失败！");
     	    }
	    // Reached only when ExecTrans succeeds; a failure prints the error and throws before
	    // commit.
	    trans.commit();
	   }
	  }
	 }

	 int actLen = act.length ;

	 String[][] new_act=new String[actLen][];
	 //查看该系统权限项的父节点是否原已存在，定义该权限
	 String SQL_SERVID="" ;
	 String SQL_SUPERID="" ;
	 String servId="" ;
	 String superId="" ;
	 String superId2="" ;
	 String grantId="" ;
	 String grantId2="" ;
	 String SQL_INSERTGRANT2="" ;
	 String SQL_INSERTGRANT3="" ;
	 String SQL_INSERTGRANT4="" ;
	 String SQL_GRANTID2="" ;
	 //取系统权限相关的父项目
	 String SQL_SYSSUPERID="" ;

	 if(actLen>0)
	 {
	  TransInterface trans=new MyTransaction(pool);

	  for(int i=0;i<actLen;i++){
	   // One transaction per act entry collects the parent, service and item inserts so they
	   // execute together.
	   trans.begin();
	   new_act[i]= Md5.split(act[i],"-");

	   // The item's service_id decides which service-level grant is checked at the step below.
	   SQL_SERVID="select service_id from "+tab.get("SysInfo","runadmin")+" where ID="+ new_act[i][0] ;
	   servId=querySingleData("service_id",SQL_SERVID);

	   SQL_SUPERID="select Superior_ID from "+tab.get("SysInfo","runadmin")+" where ID="+ new_act[i][0] ;
	   superId=querySingleData("Superior_ID",SQL_SUPERID);

			// Only the direct superior is checked and granted here; higher ancestors are not
			// written by this loop.
			if(superId!=null)
			 {
			   //查看父项目的ID是否在权限表中，
			   String SQL_GRANTID="select id from "+tab.get("GrantInfo","runadmin")+" where Type=1 and ID="+deptId+""
					+" and IsService=0"
					+" and Item_ID="+superId
					+" and Class_ID="+new_act[i][1] ;
			   // Parent grants use IsService=0, like item grants.
			   grantId=querySingleData("id",SQL_GRANTID);
			   if(grantId==null)
			   {
				 SQL_INSERTGRANT2="INSERT INTO "+tab.get("GrantInfo","runadmin")
				 +" (Type,ID,IsService,Item_ID,Class_ID,FromEmployee,FromDepartment,FromGroup,FromSupervise)"
					+" VALUES(1,"+deptId+",0,"
					+superId+","+new_act[i][1]+",0,0,0,0)";

				 trans.addStmt(SQL_INSERTGRANT2);

				  //取得插入权限项的上一级父项
				  SQL_SYSSUPERID="select Superior_ID from "+tab.get("SysInfo","runadmin")+" where ID="+superId ;
				  superId=querySingleData("Superior_ID",SQL_SYSSUPERID) ;
				}
			else
			{
			  superId="0";
			}
		     }

	   //查看该系统权限项所属服务是否原已存在该权限
	   SQL_GRANTID2="select id from "+tab.get("GrantInfo","runadmin")+" where Type=1 and ID="+deptId+""
          	+" and IsService=1"
          	+" and Item_ID="+servId+" and Class_ID="+new_act[i][1] ;
	   // Service-level grants use IsService=1 with the service_id as Item_ID.
	   grantId2=querySingleData("id",SQL_GRANTID2);

	   if(grantId2==null)
	   {
	    SQL_INSERTGRANT3="INSERT INTO "+tab.get("GrantInfo","runadmin")
	            +" (Type,ID,IsService,Item_ID,Class_ID,FromEmployee,FromDepartment,FromGroup,FromSupervise)"
	      +" VALUES(1,"+deptId+",1,"+servId+","+new_act[i][1]+",0,0,0,0)";

	    trans.addStmt(SQL_INSERTGRANT3);
	   }

	   // The item grant itself is added without an existence check.
	   SQL_INSERTGRANT4= "INSERT INTO "+tab.get("GrantInfo","runadmin")
             +" (Type,ID,IsService,Item_ID,Class_ID,FromEmployee,FromDepartment,FromGroup,FromSupervise)"
             +" VALUES(1,"+deptId+",0,"
             +new_act[i][0]+","+new_act[i][1]+",0,0,0,0)";
	   trans.addStmt(SQL_INSERTGRANT4);
     	    // If execution fails the error is printed and a generic exception is thrown, so commit
     	    // is skipped for that entry and later entries are not processed.
     	    try{
       		trans.ExecTrans();
     	    }catch(Exception e){
      		System.err.println(e) ;
		throw new Exception("写入权限表失败！");
     	    }
	   trans.commit();
	  }
	 }
	}

 /**
  * Passing -1 turns the organisation filter off.
  */
 public String getAllServiceItem(int deptId_or_userId)
 {
  return getAllServiceItem(deptId_or_userId, -1);
 }

 //获取所有的系统信息项目
 public String getAllServiceItem(int deptId_or_userId, int orgId_sess ){
	// Builds a read-only overview for one holder: for each FunctionInfo service with service_id
	// above 0, a label and a hidden, absolutely positioned table listing that service's items. The
	// columns are name, superior ID, item ID and one column per action class. Each action cell
	// reads "有" (has) or "无" (has not).
	String returnValue = "";  
	boolean flag=false ;
	String jug_color="";   
	String ifHave = "";   
	//检查类型
	int type=0;
	// Here a group must be above 1000000; exactly 1000000 falls into type 0.
	if (deptId_or_userId>1000000 ) type=2;
	else if (deptId_or_userId<10000 ) type=1;
	else type=0; 
   	int DEPT_GRANT_ITEMID=0;  
   	int DEPT_GRANT_CLASSID=1 ;  
   	int USER_GRANT_ITEMID=0;  
   	int USER_GRANT_CLASSID=1 ;  
   	// Only item-level grants (IsService=0) of the holder's own type and ID are loaded once and
   	// reused for every cell.
   	String SQL_ALLGRANT_BYUSERID = "select Item_ID,Class_ID from "+tab.get("GrantInfo","runadmin")
            +" where IsService=0 and Type="+type+" and ID="  
      +deptId_or_userId ;   
   	String []  [] grantInfoSet = queryRowAndCol(SQL_ALLGRANT_BYUSERID) ;   
   	int grantInfoSetLen=0 ;   
   	if(grantInfoSet!=null)
    	 grantInfoSetLen=grantInfoSet.length ;  
   	int FUNC_SERVID =0;   
   	int FUNC_NAME =1;  
   	int USER_CLASSID=0;   
   	int USER_NAME = 1 ;   
   	int SYS_SUPERID=0 ;  
   	int SYS_ID = 1 ;   
   	int SYS_NAME = 2 ;   
   	// Services with service_id 0 or below are skipped.
   	String SQL_FUNC = "select service_id,name from "+tab.get("FunctionInfo","runadmin")+" where service_id>0" ;
   	String SQL_USERACTION = "" ;   
   	String SQL_SYSINFO = "" ;   
   	String [] [] funcInfoSet = queryRowAndCol(SQL_FUNC) ;  
   	String [] [] userActionInfoSet = (String[][])null ; 
     int userActionInfoSetLen = 0 ;   
     String [] [] sysInfoSet = (String[][])null ;  

   	int funcInfoSetLen = funcInfoSet.length ;   
   	for(int i=0;i<funcInfoSetLen;i++)   
   	{    
    	 returnValue = returnValue
         	+"<br>\r\n&nbsp;&nbsp;<font id='Service_"+funcInfoSet[i][FUNC_SERVID]+"' class='MenuClass'>"
         	+funcInfoSet[i][FUNC_NAME]+"</font>\r\n";

     	returnValue = returnValue+"<div id='Service_"+funcInfoSet[i][FUNC_SERVID]
         	+"_Body' style='position:absolute;left:125;top:60;display:none;z-index:-1'>\r\n";
     	returnValue = returnValue+"<TABLE cellspacing=\"1\" class=\"bgcolor1\">\r\n";
    
     	returnValue = returnValue+"<TBODY>\r\n"
         		+"<TR>\r\n" 
         		+"  <TD bgColor=#6699cc class=\"bgcolor2\">子项名称</TD>\r\n" 
			+" <TD bgColor=#6699cc class=\"bgcolor2\">上级子项ID号</TD>\r\n" 
			+" <TD bgColor=#6699cc class=\"bgcolor2\">子项ID号</TD>\r\n" ; 
     
	  SQL_USERACTION="select class_id,name from "+tab.get("UserActionInfo","runadmin")
        	+" where service_id="+funcInfoSet[i][FUNC_SERVID];
  
	  userActionInfoSet=queryRowAndCol(SQL_USERACTION) ;
	  if(userActionInfoSet!=null)
	  {
   	   userActionInfoSetLen = userActionInfoSet.length ;
           for(int j=0;j<userActionInfoSetLen;j++) { 
      		returnValue = returnValue
       		+"  <TD bgColor=#6699cc class=\"bgcolor2\">"
       		+userActionInfoSet[j][USER_NAME]+"权限</TD>\r\n" ;  
   	   }
	  }
  
	  returnValue = returnValue+"</TR>\r\n"; 
  
	   SQL_SYSINFO="select Superior_ID,ID,Name from "+tab.get("SysInfo","runadmin")
       +" where service_id="+funcInfoSet[i][FUNC_SERVID]+(orgId_sess>1?" and((service_id=2 and orgid="+orgId_sess+") or service_id!=2)":"");

     	// The same organisation filter as selectServiceChildItem applies when orgId_sess is above
     	// 1.
     	sysInfoSet = queryRowAndCol(SQL_SYSINFO) ;
     	if(sysInfoSet!=null)
      	{
       	int sysInfoSetLen=sysInfoSet.length ;
       	String class_color="";
       	for(int k=0;k<sysInfoSetLen;k++)	//权力对象
       	{
        	if(k%2==0)
      		class_color="bgcolor3";
        	else
         		class_color="bgcolor4";

		//输出前段
        	returnValue = returnValue+"<TR>\r\n" 
                	+"  <TD align=\"center\" class="+class_color+">"
            	+sysInfoSet[k][SYS_NAME]+"</TD>\r\n" ;
		//上级功能ID号
                returnValue = returnValue
                    +"  <TD align=\"center\" class="+class_color+">"
                    +sysInfoSet[k][SYS_SUPERID]+"</TD>\r\n" ;
		//本身功能ID号
                returnValue = returnValue
                    +"  <TD align=\"center\" class="+class_color+">"
                     +sysInfoSet[k][SYS_ID]+"</TD>\r\n" ;

         	// With 4 items and 3 actions this yields 12 cells, each scanning the whole grant list.
         	for(int j=0;j<userActionInfoSetLen;j++)	//权力项目
         	{
	  	  flag=false;
          	  // The scan has no break; flag stays true once any row matches the item ID and class.
          	  for(int n=0;n<grantInfoSetLen;n++)	//所有设置权限
          	  {
           	    //该功能是否有权限项的标识
           	    if((sysInfoSet[k][SYS_ID].equals(grantInfoSet[n][USER_GRANT_ITEMID]))
             		&&(userActionInfoSet[j][USER_CLASSID].equals(grantInfoSet[n][USER_GRANT_CLASSID])))
           	    {
            		//表明有权限
            		flag=true;
           	    }
         	  }
         	  if(flag)
         	  {
          		jug_color="#888888" ;
          		ifHave="有" ;
         	  }
         	  else
         	  {
          		jug_color="#e0e0e0";
			ifHave="无";
	 	  }

		  //输出数据
		  returnValue = returnValue
		  +" <TD align=\"center\" bgcolor="+jug_color+">"
		  +ifHave+"</TD>\r\n";

         	}
		 returnValue = returnValue+"</TR>\r\n";
	       }
       	       returnValue = returnValue+"</TBODY>\r\n</TABLE>\r\n</DIV>\r\n" ;
        	
      	}
   	}

   return returnValue;
	}

	//取某一组的所有成员的id
	public String[] getGroupAllMember(int groupID){
		// Splits the group's comma-separated USER_LIST into member IDs; the group's own ID is not
		// included.
		String userList=querySingleData("select user_list from "+tab.get("GROUPUSERLIST","runadmin")+" where group_id="+groupID);
		return Md5.splitOnly(IncString.formatNull(userList).trim(),",");
	}

	//根据人物或组织ID，设置功能
 	public void writePermit(HttpServletRequest request,int objectid) throws Exception
 	{
	  	// Rewrites a holder's item grants from the form and, for a group, re-syncs its members.
	  	// Grants the holder got from groups are saved first, because the delete removes them too.
	  	// Only leaf items are written. The type is 1 below 10000, 2 above 1000000, otherwise 0.
	  	String actStr = "";
  		String sql = "" ;
  		String [] [] permitRows = (String[][])null ;
		String [] [] permitRows1 = (String[][])null ;
		String [] [] permitRows2 = (String[][])null ;
  		String [] permitIds=null;
  		int i = 0;
  		int j = 0;
  		int k = 0;
		int p = 0;
  		int type=0;
		if(objectid<10000)
			type=1;
		if(objectid>1000000)
			type=2;
		int isservice=0;
		String req_name = "";
		// Columns follow the table order type, id, isservice, item_id, class_id, FromEmployee,
		// FromDepartment, FromGroup, FromSupervise, the same order the column-less insert in
		// extendDept relies on; index 7 is FromGroup.
		sql="select * from "+tab.get("GrantInfo","runadmin")+" where FromGroup<>0 and id="+objectid;//条件：来自组的权限
		String [][] groupPermitArr=queryRowAndCol(sql);
		//删除原权限
		sql = "delete from "+tab.get("GrantInfo","runadmin")+" where id="+objectid;
		// The delete matches on id only, not type; with isDepartFromNews on, rows whose class
		// belongs to service 2 or the service named by ItemVar.khServiceCn are kept.
		if(ItemVar.getVal("isDepartFromNews").equals("1")){
			sql = sql+" and Class_id not in(SELECT class_id FROM "+tab.get("USERACTIONINFO","runadmin")
			+" WHERE (Service_ID = 2";
			String khservice_id=querySingleData("select Service_ID from "+tab.get("FunctionInfo","RunAdmin")+" where Name='"+ItemVar.khServiceCn+"'");
			if(khservice_id!=null)sql=sql+" or service_id ="+khservice_id;
			sql=sql+"))";
		}
  		// Runs before the inserts, so anything not checked on the form is gone afterwards.
  		ExecSql(sql) ;

		//取所有权限
		String [][] allAction=queryRowAndCol("select service_id,class_id,Name from "+tab.get("UserActionInfo","runadmin"));
	  	//取除所有父节点的权限：
		sql="select service_id,superior_id,id from "+tab.get("SysInfo","runadmin")+" where id not in(select distinct(superior_id) from "+tab.get("SysInfo","runadmin")+")";
		String[][] allLastItem=queryRowAndCol(sql);

		//只设定末端权限
		boolean isExec=false;
		// Each action is paired only with leaf items of its own service; the parameter name
		// act<itemId>@<classId> is the same one the checkbox pages emit.
		for(int x=0;x<allAction.length;x++){
			for(int y=0;y<allLastItem.length;y++){
				if(allAction[x][0].equals(allLastItem[y][0])){
					// For example, leaf item 65 with class 19 reads the parameter act65@19.
					req_name = "act" + allLastItem[y][2] + "@" + allAction[x][1] ;//ID 
					if(IncString.formatNull(request.getParameter(req_name)).equals("yes"))
					{
						sql="insert into "+tab.get("GrantInfo","runadmin")+"(type,id,isservice,item_id,class_id,FROMEMPLOYEE,FROMDEPARTMENT,FROMGROUP,FROMSUPERVISE)"
							+" values("+type+","+objectid+",0,"+allLastItem[y][2]+","+allAction[x][1]+",0,0,0,0)" ; //人物权限
						ExecSql(sql) ;
						isExec=true;
					}
				}
			}
		}

		//如果是组赋值，则重新设定组中所有成员的权限
		if(isExec && type==2){
			// The group rows were just rewritten, so member copies are rebuilt: rows of
			// non-members are dropped, then missing grants are copied to each current member.
			String[] users=getGroupAllMember(objectid);
			//删除组中多余的副本
			delPermitOfNotGroup(objectid,users);
			//加入权限
			addGroupPersons(objectid,users,(String[][])null);
		}else if(groupPermitArr!=null && groupPermitArr.length>0){//非组赋值
			//写回权限取自的原用户
			for(p=0;p<groupPermitArr.length;p++){
				// Only rows still present can be updated, chiefly those the loop above re-created
				// from checked boxes; they are re-marked with their former FromGroup and type 2,
				// and group grants whose boxes were left unchecked stay deleted.
				sql="update "+tab.get("grantinfo","Runadmin")+" set FromGroup="+groupPermitArr[p][7]+",type=2 "
				+" where id="+groupPermitArr[p][1]+" and isservice="+groupPermitArr[p][2]+" and item_id="+groupPermitArr[p][3]+" and class_id="+groupPermitArr[p][4];
				ExecSql(sql);
			}
		}
 	}

 	//WEB设置权限时，查询上级父项:根据项目的itemid号，查询上一级父节点itemid
 	public String[] queryPermitSuperior_ID(String itemid){
		// Returns the item ID followed by each ancestor up the Superior_ID chain. For example, if
		// item 65 has superior 12 and item 12 has superior 0, the result is ["65","12"].
		String sql=null;
		itemid=String.valueOf(IncString.formatInt(itemid));
		String tempStr=itemid;
		String str=null;
		int superior_id=-1;//上级Superior_ID
		// The loop ends once a lookup returns 0 or no row, both of which are normalised to "0".
		while(superior_id!=0){
			sql="select superior_id from "+tab.get("SysInfo","runadmin")+" where id="+IncString.formatInt(itemid);
			//執行查詢
			str=querySingleData("superior_id", sql);
			// A missing or zero superior is not appended, so the root marker never appears in the
			// result.
			if(str==null || str.equals("0")){
				str="0";
			}else{
				tempStr=tempStr+";"+str;
			}
			itemid=str;
			superior_id=IncString.formatInt(str);
		}
		return Md5.split(tempStr,";");
	}

	//根据人物工号，删除该人物的所有权限
 	public void deleteAll(int userId) throws Exception
 	{
  	String SQL_DELETE ;
  	// Only type 0 (individual user) rows for this ID are removed.
  	SQL_DELETE="delete from "+tab.get("GrantInfo","runadmin")+" where type=0 and id="+userId ;
  	ExecSql(SQL_DELETE) ;
 	}

 	//人员继承部门的权限
 	public void extendDept(int userId,int deptId) throws Exception
 	{
	  	//原先的权限全部删除
	  	String SQL_DELETE;
	  	// The user's type 0 rows are cleared first, so the copies below are rebuilt from the
	  	// department alone.
	  	SQL_DELETE="delete from "+tab.get("GrantInfo","runadmin")+" where type=0 and id="+userId ;
	  	ExecSql(SQL_DELETE);

	  	//读取部门的权限
	  	String SQL_GRANT ;
	  	// All rows with this ID are read, whatever their type.
	  	SQL_GRANT="select * from "+tab.get("GrantInfo","runadmin")+" where id="+deptId ;
	  	String [][] grantInfoSet=queryRowAndCol(SQL_GRANT) ;
	  	if(grantInfoSet!=null){
			int grantInfoSetLen=grantInfoSet.length;
			for(int xx=0;xx<grantInfoSetLen;xx++){
				// Since the user's type 0 rows were just deleted, this check only skips department
				// rows that repeat the same isservice, item, class and source fields, for example
				// under a different type.
				String SQL_GRANT2=" select * from "+tab.get("GrantInfo","runadmin")+" where Type=0 and id="+userId
						+" and IsService="+grantInfoSet[xx][2]
						+" and Item_ID="+grantInfoSet[xx][3]
						+" and Class_ID="+grantInfoSet[xx][4]
						+" and FromEmployee="+grantInfoSet[xx][5]
						+" and FromDepartment="+grantInfoSet[xx][6]
						+" and FromGroup="+grantInfoSet[xx][7]
						+" and FromSupervise=1";
				int grant2Len=queryRowNum(SQL_GRANT2);
				if (grant2Len==0){
					// The insert gives no column list, so the values must follow the table's
					// column order; type is 0 and FromSupervise is 1 to mark inherited rows.
					String SQL_IN_GRANT=" insert into "+tab.get("GrantInfo","runadmin")
								+" values(0,"+userId+","+grantInfoSet[xx][2]
								+","+grantInfoSet[xx][3]+","+grantInfoSet[xx][4]
								+","+grantInfoSet[xx][5]
								+","+grantInfoSet[xx][6]
								+","+grantInfoSet[xx][7]
								+",1)";
		     			ExecSql(SQL_IN_GRANT) ;
				}
			}
	  	}
 	}

	//获得基础信息表员工权限用HTML字符串id=员工工号
 	public String getFundationEmpPermit(int ser_type, String serviceId, String id){
		// Lists every employee, department or group (ser_type 0, 1 or 2), each with a checkbox
		// table of one service's actions. The boxes are named act<holderId>@<classId> with value
		// yes, the names writePermitByItemId reads. A box is checked when a grant of that type
		// exists for the holder on item id, or on serviceId when id is null or the text "null".
		String SQL = "";
		String returnValue = "";
		String sourceTab="";
		// Any other ser_type leaves SQL empty.
		switch(ser_type){
			//0:员工 1:部门 2:用户组
			case 0:
				sourceTab=tab.get("UserInfo","runadmin");
				SQL = "select id,name from "+sourceTab+" order by TabIndex";
				break;
			case 1: 	
				sourceTab=tab.get("DeptInfo","runadmin");
				SQL = "select id,name from "+sourceTab+" order by TabIndex";
     			break;
			case 2:
				sourceTab=tab.get("GroupList","runadmin");
				SQL = "select group_id,group_name from "+sourceTab+" order by group_id";
     			break;
		}
   
  		String[][] userInfoSet = queryRowAndCol(SQL) ;
  		int userInfoSetLen = 0 ;
  		if((userInfoSet!=null)&&((userInfoSetLen=userInfoSet.length)>0))
  		{
    		for(int xx=0;xx<userInfoSetLen;xx++)
    		{
     		 returnValue = returnValue
               			+"<div id=act_"+userInfoSet[xx][0]
               			+" style='display:none'>"
               			+"<font class='font_bt'>"
               			+userInfoSet[xx][1]
               			+"的权限设置：</font><br>\r\n" ;
     
				returnValue = returnValue
    					+"<table valign=top class='bgcolor1'>\r\n";
				returnValue = returnValue
					+"    <tr>\r\n" ;   
				returnValue = returnValue
					+"        <td class='bgcolor2'>权限名称</td>\r\n" ;
				returnValue = returnValue
					+"        <td class='bgcolor2'>选择</td>\r\n"+"</tr>\r\n" ;
   
     			SQL="select class_id,name from "+tab.get("UserActionInfo","runadmin") 
       			+" where service_id="+serviceId ;
    
    			String [][] userActionInfoSet = queryRowAndCol(SQL) ;
    			if(userActionInfoSet!=null)
    			{
    				String class_color = "";
     			 	String check_flag="";
     			 	String old_act="";
				int len=userActionInfoSet.length;
     	 			for(int xy=0;xy<len;xy++)
     	 			{
						if(xy%2==0)
	   						class_color="bgcolor3" ;
						else
	   						class_color="bgcolor4" ;
      
	 					// The item used is id when given, otherwise the service ID itself.
	 					SQL="select Class_ID from "+tab.get("GrantInfo","runadmin")
	           					+" where Type="+ser_type+" and ID="+userInfoSet[xx][0]+""
	           					+" and Item_ID="+(id!=null&&!id.equals("null")?id:serviceId)
	            					+" and Class_ID="+userActionInfoSet[xy][0] ;
	 					old_act=querySingleData("class_id",SQL) ;
	 					if (old_act==null){
	           						check_flag="";
		    				}else{
	           						check_flag=" checked";
		    				}
      
						returnValue = returnValue
              					+"<tr class='"+class_color+"'>\r\n" ;
						returnValue = returnValue
              					+"    <td>"+userActionInfoSet[xy][1]+"</td>\r\n" ;
						returnValue = returnValue
              					+"    <td><input type=checkbox name=act"+userInfoSet[xx][0]
              						+"@"+userActionInfoSet[xy][0]+check_flag+" value=\"yes\"></td>\r\n" ;
						returnValue = returnValue+"</tr>\r\n" ;
     					}
      	     	}
				returnValue = returnValue+"</table></div>\r\n" ;
    		}
   		// Empshow is set to the first holder's ID.
   		returnValue = returnValue+"<script language='javascript'>Empshow="+userInfoSet[0][0]+"</script>\r\n";  
  		}
  		return returnValue ;
	 }

	//检查d.s()表是否存在于runoffice中
	public boolean abc(){
		// Returns whether ifExistsTab reports the table named by d.s() in runoffice.
		if(ifExistsTab(d.s(),"runoffice")){
			return true;
		}
		return false;
	}

	//根据itemID反向填写授权表
	public void writePermitByItemId(HttpServletRequest request,int userType){
		// Applies a form built by getFundationEmpPermit for one item (request parameters
		// service_id and id). For every action class of the service and every holder of userType,
		// a checked box grants the item and each of its ancestors. An unchecked box removes the
		// grant on the item alone, not on its ancestors. For groups, each member also gets or
		// loses a copy carrying FROMGROUP set to the group ID.
		int same_act=0;
		int ser_type=0;
		boolean debug=false;
		String serviceId = request.getParameter("service_id");
		String superiorId = request.getParameter("superior_id");//superiorID未使用
		String itemID=request.getParameter("id");//用作queryPermitSuperior_ID()参数

		String sign="";
		String sign1="";
		if(debug){
 			serviceId="3";
 			superiorId=null;
 			itemID="65";
			sign1="act1000004@19";
		}
		// Both IDs pass through formatInt before being placed in SQL.
		serviceId=String.valueOf(IncString.formatInt(serviceId));
		itemID=String.valueOf(IncString.formatInt(itemID));

  		String sql = "" ;
  		String sourceTab="";
		String fieldname="";
		// The source table and its key column depend on userType; group IDs come from group_id.
		switch(userType){
			//0:员工 1:部门 2:用户组
			case 0:
				sourceTab=tab.get("UserInfo","runadmin");
				fieldname="id";
				break;
			case 1:sourceTab=tab.get("DeptInfo","runadmin");
     				fieldname="id";
				break;
			case 2:
				sourceTab=tab.get("GroupList","runadmin");
				fieldname="group_id";
     				break;
		}

		String[] superiorIds=null;
		sql="select class_id from "+tab.get("UserActionInfo","runadmin")+" where service_id ="+serviceId;
		String[] classID=queryColumn(sql);
		//做所有权限名字的循环
		for(int j=0;j<classID.length;j++){
 			//权限取值，包涵各部门或各员工
			sql="select "+fieldname+" from "+sourceTab;
			// The holder list does not depend on the class and is re-read on each pass.
			String[][] rows=queryRowAndCol(sql);
			//取每个user和dept的id，并判断是否选中
			for(int i=0;i<rows.length;i++){

				//得到user或dept的id
				sign="act"+rows[i][0]+"@"+classID[j];
				String[] allGroupUser=null;
				int allGroupUserLen=0;
				// Only groups load a member list; for other types the length stays 0, so the
				// member loops below do nothing.
				if(userType==2){//不是单一用户
					sql="SELECT USER_LIST FROM "+tab.get("GroupUserList","runadmin")+" WHERE GROUP_ID="+rows[i][0];
					allGroupUser=Md5.split(IncString.formatNull(querySingleData("USER_LIST",sql)).trim(),",");
					allGroupUserLen=allGroupUser.length;
				}

				// For example, with item 65 under parent 12 and holder 10001 checked for class 19,
				// grants are ensured for items 65 and 12 with class 19.
				if( IncString.formatNull(request.getParameter(sign)).equals("yes")){
 					//写权限表
					superiorIds=queryPermitSuperior_ID(itemID);
					//写上级父项
					for(int p=0;p<superiorIds.length;p++){
						//写入组中所有成员的权限
						for(int z=0;z<allGroupUserLen;z++){
							// Inserted only when the member has no IsService=0 grant of this type
							// on that item and class.
							sql="select id from "+tab.get("GrantInfo","runadmin")+" where type="+userType+" and id="+allGroupUser[z]+" and IsService =0 "+" and item_id="+superiorIds[p]+" and Class_ID="+classID[j];
							if(querySingleData("id",sql)==null){
								sql="insert into "+tab.get("GrantInfo","runadmin")+"(type,id,isservice,item_id,class_id,FROMEMPLOYEE,FROMDEPARTMENT,FROMGROUP,FROMSUPERVISE)"
				+" values("+userType+","+allGroupUser[z]+",0,"+superiorIds[p]+","+classID[j]+",0,0,'"+rows[i][0]+"',0)";
								ExecSql(sql);
							}
						}
						// The holder's own row also records its own ID in FROMGROUP, even for
						// users and departments.
						sql="select id from "+tab.get("GrantInfo","runadmin")+" where type="+userType+" and id="+rows[i][0]+" and IsService =0 "+" and item_id="+superiorIds[p]+" and Class_ID="+classID[j];
						if(querySingleData("id",sql)==null){
							//单一用户或组本身的权限设定
							sql="insert into "+tab.get("GrantInfo","runadmin")+"(type,id,isservice,item_id,class_id,FROMEMPLOYEE,FROMDEPARTMENT,FROMGROUP,FROMSUPERVISE)"
							+" values("+userType+","+rows[i][0]+",0,"+superiorIds[p]+","+classID[j]+",0,0,'"+rows[i][0]+"',0)";
							ExecSql(sql);
						}

					}
 				}else{
   					//取消选择，删除权限
   					for(int z=0;z<allGroupUserLen;z++){
    						// Member copies are matched by fromgroup, so copies that came from
    						// other groups stay.
    						sql="delete from "+tab.get("GrantInfo","runadmin")+" where item_id="+itemID+" and id="+allGroupUser[z]+" and class_id='"+classID[j]+"' and fromgroup='"+rows[i][0]+"'" ; //用户组权限
    						ExecSql(sql) ;
   					}

					// Deletes every row of this holder for the item and class, regardless of type.
					sql="delete from "+tab.get("GrantInfo","runadmin")+" where item_id="+itemID+" and id="+rows[i][0]+" and class_id='"+classID[j]+"'" ; //部门权限
					ExecSql(sql) ;
					
 				}
			}
		}
	}

	//SQL字符串中的单引号转义
	protected static String escapeSql(String value){
		// Doubles each single quote, so O'Neil becomes O''Neil; null stays null.
		return value==null?null:value.replace("'","''");
	}

 	//判断该用户是否已有该权限
	public boolean queryOnceManPermit(String id,String itemName,String permitName)
 	{
		// Returns true when the holder ID has any grant on a SysInfo item with the given name for
		// the action with the given name, the action being in the same service as the item. The
		// FunctionInfo join only requires that service to exist. The type is not checked.
		if(id==null || itemName==null || permitName==null){
	 		return false;
		}
  		String sql="";
  		sql="select g.id gid from "+tab.get("grantinfo","runadmin")+" g "
        		+" , "+tab.get("functioninfo","runadmin")+" f "
        		+" , "+tab.get("useractioninfo","runadmin")+" u "
        		+" ,"+tab.get("sysinfo","runadmin")+" s "
        		+" where s.name='"+escapeSql(itemName)+"'"
        		+" and u.name='"+escapeSql(permitName)+"' "
        		+" and g.id="+id
        		+" and f.service_id=s.service_id "
        		+" and s.service_id=u.service_id "
        		+" and u.class_id=g.class_id "
        		+" and g.item_id=s.id";
  		return querySingleData("gid",sql)==null?false:true;
    }

 	/**
 	 * Same check, with the service also matched by its FunctionInfo name.
 	 */
 	public boolean queryOnceManPermit(String id,String serviceName,String itemName,String permitName){
		if(id==null || itemName==null || permitName==null){
	 		return false;
		}
  		String sql="";
  		sql = "select g.id as gid from "+tab.get("grantinfo","runadmin")+" g "
        		+" , "+tab.get("functioninfo","runadmin")+" f "
        		+" , "+tab.get("useractioninfo","runadmin")+" u "
        		+" ,"+tab.get("sysinfo","runadmin")+" s "
        		+" where (s.name='"+escapeSql(itemName)+"' "
			+" and f.name='"+escapeSql(serviceName)+"')"
        		+" and u.name='"+escapeSql(permitName)+"' "
        		+" and g.id="+id
        		+" and f.service_id=s.service_id "
        		+" and s.service_id=u.service_id "
        		+" and u.class_id=g.class_id "
        		+" and g.item_id=s.id";
        return querySingleData("gid",sql)==null?false:true;
 	}

 	/**
 	 * Returns the smallest service_id in FunctionInfo, converted through formatInt.
 	 */
 	public int getDefaultID(){
  		String sql="select min(service_id) minid from "+tab.get("FunctionInfo","runAdmin");
  		return IncString.formatInt(querySingleData("minid",sql));
 	}

 	// isService:权限类别,1是功能权限,0为子权限 ,-1不限类别
 	public void deleteBySysOrServ(String itemId,int isService){
  		// Converts the text ID with formatInt and delegates.
  		deleteBySysOrServ(IncString.formatInt(itemId),isService);
 	}

 	/**
 	 * Removes every holder's grants on the item; passing -1 keeps every IsService category in
 	 * scope.
 	 */
 	public void deleteBySysOrServ(int itemId,int isService){
  		String sql="delete from "+tab.get("GrantInfo","runAdmin")+" where item_id="+itemId ;
  		if(isService!=-1){
   			sql=sql+" and isService="+isService;
  		}
  		ExecSql(sql);
 	}

 	/*获取组权限中该用户尚未拥有的权限*/
 	private String [] [] getPermitsNotHeldBy(int manOrDeptId,String[][] allPermitOfGroup){//{allPermitOfGroup:type,isservice,item_id,class_id,fromgroup}
		// Returns the group grant rows the holder does not already have, comparing only isservice,
		// item_id and class_id; the holder's rows of any type count.
		String [][] userPermit=queryRowAndCol("select type,isservice,item_id,class_id from "+
  		tab.get("GrantInfo","runAdmin")+" where id="+manOrDeptId);
		MsgParmBean mb=new MsgParmBean();
		// Keys use columns 1 to 3 of the holder's rows, for example A0-65-19 for item 65, class
		// 19.
		for(int i=0;i<userPermit.length;i++){
			String tempSign="A"+userPermit[i][1]+"-"+
    				userPermit[i][2]+"-"+userPermit[i][3];
			String tempVal="1";
			mb.set(tempSign,tempVal);
		}
		userPermit=null;
		String ids="";

		// Group rows use the same three columns, 1 to 3 of type, isservice, item_id, class_id,
		// fromgroup, so keys line up.
		for(int i=0;i<allPermitOfGroup.length;i++){
			String tempSign="A"+allPermitOfGroup[i][1]+"-"+
    				allPermitOfGroup[i][2]+"-"+allPermitOfGroup[i][3];
			String tempVal=mb.get(tempSign).toString();
			// A missing key collects the row's index into a string with a leading comma, such as
			// ",0,2".
			if(!tempVal.equals("1")){
				ids=ids+","+i;
			}
		}
		// Four columns are allocated per result row, but each filled row is the group's own
		// five-column row.
		return getNewArr(ids,allPermitOfGroup,4);
 	}

	//根据ids中的项数，来取出parentArr中对应的值
	public static String [] []  getNewArr(String ids,String[] [] parentArr ,int arrCols){
		// Picks rows of parentArr by the index numbers in ids; a null split gives an empty array.
		String [] bArr=Md5.split(ids,",");
		if(bArr==null) return new String[0][0];
		int cols=arrCols;// 数组列数固定
		String [] [] returnArr=new String[bArr.length][cols];	
		for(int j=0;j<bArr.length;j++){
			int num=IncString.formatInt(bArr[j]);
			// A token that parses to a negative number leaves that result row as the freshly
			// allocated row of nulls.
			if(num<0)continue;
			// The result shares the row arrays of parentArr rather than copying them.
			returnArr[j]=parentArr[num];
		}
		return returnArr;
 	}

 	//检查group_id这个组的权限和curGroupPermit是否不同。如果不同，则删除掉在group_id中但curGroupPermit中没有的权限。
	public void delPermitOfCurGroupNotHave(int group_id , String [][] curGroupPermit){
		// Distinct (isservice, item_id, class_id) triples that were copied to members from this
		// group.
		String sql="select isservice,item_id,class_id from "+tab.get("GrantInfo","runAdmin")+" where fromgroup="+group_id+" group by isservice,item_id,class_id";
		String [] [] permitArr=queryRowAndCol(sql);
		if(permitArr==null) return;

		MsgParmBean mb=new MsgParmBean();
		// curGroupPermit rows have the columns type, isservice, item_id, class_id, fromgroup, so
		// indexes 1 to 3 give the triple.
		for(int i=0;i<curGroupPermit.length;i++){
			String tempSign="A"+curGroupPermit[i][1]+"-"+curGroupPermit[i][2]+"-"+curGroupPermit[i][3];
			mb.set(tempSign,"1");
		}

		for(int i=0;i<permitArr.length;i++){
			String tempSign="A"+permitArr[i][0]+"-"+permitArr[i][1]+"-"+permitArr[i][2];
			String tempVal=mb.get(tempSign).toString();
			// A triple the group no longer holds is deleted from every member copy of this group.
			if(!tempVal.equals("1")){
				String delSql="delete from "+tab.get("GrantInfo","runAdmin")+" where isservice ="+IncString.formatInt(permitArr[i][0])
				 +" and item_id ="+IncString.formatInt(permitArr[i][1])+" and class_id ="+IncString.formatInt(permitArr[i][2])+" and fromgroup="+group_id;
				ExecSql(delSql);
			}
		}
		permitArr=null;
	}
	
	//为用户组加人,参数manOrDeptId or manOrDeptId2只需一个有值,可以为null,group_id必填,manOrDeptId,里不能有重复人
	public void addGroupPersons(int group_id,String [] manOrDeptId,String[][] manOrDeptId2){
		//先清掉来自该组但组本身已没有的权限
		String sql="select type,isservice,item_id,class_id,fromgroup from "+tab.get("GrantInfo","runAdmin")+" where id="+group_id;
		// Copies the group's current grants onto members. Member copies the group no longer holds
		// are pruned first. With manOrDeptId, each member only gets the grants it lacks. With
		// manOrDeptId2, the first column of each row is the member ID and every group grant is
		// inserted without a check. Inserted rows have type 2 and fromgroup set to the group ID.
		String[][] allPermitOfGroup=queryRowAndCol(sql);
		delPermitOfCurGroupNotHave(group_id,allPermitOfGroup);
		//后把修改后的group权限赋给group里所有用户,	
		int TYPE=0,ISSERVICE=0,ITEM_ID=2,CLASS_ID=3,FROMGROUP=4;

		// The first array wins; manOrDeptId2 is used only when manOrDeptId is null, and if both
		// are null nothing is inserted.
		if(manOrDeptId!=null){
			for(int i=0;i<manOrDeptId.length;i++){
				// The comparison covers all of the member's rows, so a grant the member already
				// holds from any source is not copied again.
				String[][] arr=getPermitsNotHeldBy(IncString.formatInt(manOrDeptId[i]),allPermitOfGroup);
				for(int j=0;j<arr.length;j++){
					sql="insert into "+tab.get("GrantInfo","runAdmin")+" ( type,id,isservice,item_id,class_id,fromemployee,fromdepartment,fromgroup,fromsupervise)"
				  	+" values(2" //type:用户为组
			                     	+" , '"+manOrDeptId[i]+"'" //id
					     	+" , "+arr[j][1]+"" //ISSERVICE
			                     	+","+arr[j][ITEM_ID] //ITEM_ID
					     	+" , "+arr[j][CLASS_ID]+"" //CLASS_ID
			                     	+",'0','0'," //exployeeBuf ,departBuf
					     	+group_id //fromgroup
					     	+",'0' )";
					ExecSql(sql);
				}
			}
		}else if(manOrDeptId2!=null){
			for(int i=0;i<manOrDeptId2.length;i++){
				for(int j=0;j<allPermitOfGroup.length;j++){
					sql="insert into "+tab.get("GrantInfo","runAdmin")+" ( type,id,isservice,item_id,class_id,fromemployee,fromdepartment,fromgroup,fromsupervise)"
				  	+" values(2" //type:用户为组
			                     	+" , '"+manOrDeptId2[i][0]+"'" //id
					     	+" , "+allPermitOfGroup[j][1]+"" //ISSERVICE
			                     	+","+allPermitOfGroup[j][ITEM_ID] //ITEM_ID
					     	+" , "+allPermitOfGroup[j][CLASS_ID]+"" //CLASS_ID
			                     	+",'0','0'," //exployeeBuf ,departBuf
					     	+group_id //fromgroup
					     	+",'0' )";
					ExecSql(sql);
				}
			}
		}

	}
	
	//删除属于组Id的用户而又未包含在allDeptID(当前组里成员)里的用户,allDeptID不能为null
	public void delPermitOfNotGroup(int group_id,String[] allDeptID){
	    // Deletes the copies of this group held by IDs outside the given member list. The group's
	    // own ID is appended to the list, so rows keyed by the group keep their fromGroup. An
	    // empty list becomes 0 so the IN clause stays valid.
	    String str=Parm.getDbQueryStr( allDeptID ,"int");
	    if(str==null || str.equals("")){
		str="0";//防sql语句出错
	    }
	    // For example, if the list yields 10001,10002 for group 1000002, the clause becomes not
	    // in(10001,10002,1000002).
	    str=str+","+group_id;
	    String sql="delete "+tab.get("GrantInfo","runAdmin")+" where id not in("+str+") and fromGroup='"+group_id+"'";
	    ExecSql(sql);
	}
	
	//删除group中指定的成员
	public void delGroupPersons(int group_id , String [] manOrDeptId , String[][] manOrDeptId2){
		// Removes the copies of this group's grants from the given members; as in addGroupPersons,
		// manOrDeptId takes precedence and manOrDeptId2 supplies the ID in column 0.
		String sql="";
		if(manOrDeptId!=null){
			for(int i=0;i<manOrDeptId.length;i++){
				  sql="delete "+tab.get("GrantInfo","runAdmin")	+" where id='"+manOrDeptId[i]+"' and fromGroup='"+group_id+"'";
				ExecSql(sql);
			}
		}else if(manOrDeptId2!=null){
			for(int i=0;i<manOrDeptId2.length;i++){
				  sql="delete "+tab.get("GrantInfo","runAdmin")
				  +" where id='"+manOrDeptId2[i][0]+"' and fromGroup='"+group_id+"'";
				ExecSql(sql);
			}
		}
	}

	/**
	 * Re-syncs group 1000002 from its stored member list: copies of non-members are deleted before
	 * the missing grants are added.
	 */
	public static void main(String args[]){
		PermitManager permit=new PermitManager(ConnectionPool.getPool());
		String user=permit.querySingleData("select user_list from runadmin.dbo.GROUPUSERLIST where group_id=1000002");
		String[] userArr=Md5.splitOnly(user,",");
		permit.delPermitOfNotGroup(1000002,userArr);
		permit.addGroupPersons(1000002,userArr,(String [][])null);
	}


}
