/*
 * Handles vehicle dispatch requests over one request table whose name ends in tableSuffix. The
 * constructor sets that suffix to "list" and creates the table if it is missing. Requests are
 * inserted or reassigned by addManagerMsg and approved or rejected by AuditCar, which also mails
 * the applicant. Several methods build HTML for pickers, paged lists and usage statistics, and
 * they pass records around as compound "year-id" strings that the reading methods split back
 * apart. Paged lists call the paged queryRowAndCol and then getRowSum, so that order must hold.
 * Static column arrays and createTabs set up the related vehicle tables, and getConfigVal reads
 * values from an XML config.
 */
package com.hr.car;

import com.hr.basic.Parm;
import com.hr.oa.CustomAction;
import com.hr.oa.InterfaceException;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyXml;
import com.hr.util.PermitSelect;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.sql.Date;
import java.util.Calendar;
import java.util.Properties;

import org.jdom.Element;

/**
 * Inherits from BaseDataOP the SQL helpers used throughout (ExecSql, queryLine, queryRowAndCol,
 * getRowSum, ifExistsTab) and the pool field. The pool is handed on to helper objects such as
 * TableIndex, PermitSelect, CustomAction and SendMailToSponser.
 */
public class Manager extends BaseDataOP {

	/**
	 * Label shown beside the statistics checkbox that getUseCarList adds when its page has rows.
	 */
	private String detailLabel = "查看详细信息";
	
	/**
	 * Parsed config file, loaded the first time getConfigVal is called with a null xmlStr and
	 * reused on later calls by this instance.
	 */
	private MyXml globalConfigMyXml=null;
	
	private String[] descriptionColumns=new String[]{"CarDescription"};
	
	/**
	 * Appended to the base table name. The constructor sets it to "list", and every method that
	 * builds the name from it then targets that one table.
	 */
	private String tableSuffix = "";// 表后缀
	
    /**
     * 使用给定的连接池创建，并确保数据表存在
     */
    public Manager(Object pool) {
        super(pool);// 设置连接对像

        String date=getCurrTime();
        Md5.split(date,"-");
    
         // Must be assigned before createTable runs, because createTable both checks for and names
         // the table with this suffix.
         tableSuffix="list" ;
        
        createTable();//建表
    }
    
    //判断 是否存在此年份的表
	public boolean isTable(String year){
		// Checks for a table called "p_CarManager_" plus the given suffix in the "runcar" scope.
		// createTable passes tableSuffix and getUseCarList passes year numbers.
		return ifExistsTab("p_CarManager_"+year,"runcar");
	}
		
	 /**
	  * The lock is on this instance only, so two separate Manager objects can still both reach the
	  * CREATE at the same time.
	  */
	 public synchronized void createTable(){//建表
		 
		    // The DDL runs only when the table is absent, so an existing table keeps its columns
		    // and its data.
		    if(!isTable(tableSuffix)){// 如果不存在此表
		    	
                String sql="";
                
                sql="CREATE TABLE "
					+ tab.get("p_CarManager_", "runcar")
					+ tableSuffix
					+ "( id "+ConfigInfo.fieldTypeInt+" "+ConfigInfo.fieldIncrease+" NOT NULL,"// 主键
					+ "carid "+ConfigInfo.fieldTypeInt+" ,"// 车的ID
					+ "driverid "+ConfigInfo.fieldTypeInt+" ,"// 司机的ID
					+ "sponser "+ConfigInfo.fieldTypeInt+" ,"// 申请人
					+ "sponsorTime varchar (50) NOT NULL ,"// 申请时间
					+ "startTime varchar (50)  NOT NULL ,"// 开始时间
					+ "endTime varchar (50)  NOT NULL ,"// 结束时间
					+ "purpose varchar (4000) ,"// 用途
					+ "auditor "+ConfigInfo.fieldTypeInt+" ,"// 审核人
					+ "auditstate "+ConfigInfo.fieldTypeInt+" ,"// 0为没有审核(默认状态)。1为审核没通过。2为审核通过
					+ "audit_note varchar (2000)," // 审核意见
					+ "auditTime varchar (50)," // 审核时间
					+ "validity "+ConfigInfo.fieldTypeInt+" ,"// 是否有效(0为无效,1为有效)
					+ "carRunArea varchar (50)," // 行车区域
					+ "carRunMileage varchar (50)," // 行车里程
					+ "carRunTime varchar (50)," // 行车时间
					+ "carRunOil varchar (50)," // 用油量
					+ "description varchar (4000)," // 车辆使用情况的备注
					+ "yuliou1 varchar (50),"
					+ "yuliou2 varchar (50),"
					+ "yuliou3 varchar (50))";
                              
                  // This is the statement that is executed. Mileage, time and oil are numeric
                  // (18,2) so that getUseCarTongji can SUM them. auditstate uses 0 for unreviewed,
                  // 1 for rejected and 2 for approved; validity uses 0 and 1. The backtime column
                  // is what getCarSelect and addDescrption use to tell whether a trip has ended.
                  sql="CREATE TABLE "
					+ tab.get("p_CarManager_", "runcar")
					+ tableSuffix
					+ "( id "+ConfigInfo.fieldTypeInt+" "+ConfigInfo.fieldIncrease+" NOT NULL,"// 主键
					+ "carid "+ConfigInfo.fieldTypeInt+" ,"// 车的ID
					+ "driverid "+ConfigInfo.fieldTypeInt+" ,"// 司机的ID
					+ "sponser "+ConfigInfo.fieldTypeInt+" ,"// 申请人
					+ "sponsorTime varchar (50) NOT NULL ,"// 申请时间
					+ "startTime varchar (50)  NOT NULL ,"// 开始时间
					+ "endTime varchar (50)  NOT NULL ,"// 结束时间
					+ "purpose varchar (4000) ,"// 用途
					+ "auditor "+ConfigInfo.fieldTypeInt+" ,"// 审核人
					+ "auditstate "+ConfigInfo.fieldTypeInt+" ,"// 0为没有审核(默认状态)。1为审核没通过。2为审核通过
					+ "audit_note varchar (2000)," // 审核意见
					+ "auditTime varchar (50)," // 审核时间
					+ "validity "+ConfigInfo.fieldTypeInt+" ,"// 是否有效(0为无效,1为有效)
					+ "carRunArea varchar (50)," // 行车区域
					+ "carRunMileage "+ConfigInfo.fieldTypeNumber+"(18,2),"// 行车里程
					+ "carRunTime "+ConfigInfo.fieldTypeNumber+"(18,2),"// 行车时间
					+ "carRunOil "+ConfigInfo.fieldTypeNumber+"(18,2),"// 用油量
					+ "description varchar (4000)," // 车辆使用情况的备注
					+ "yuliou1 varchar (50),"
					+ "yuliou2 varchar (50),"
					+ "yuliou3 varchar (50),"
					+ "gotime varchar (50),"
					+ "backtime varchar (50),"
					 + "bz varchar (2000),"
					+ "yuliou4 varchar (50)"
					+ ")";
			
		        // Any exception from the CREATE is caught and ignored, so the constructor finishes
		        // whether or not the table was made.
		        try{
				    ExecSql(sql);
		        }catch(Exception e){ 
		        	
		        }
		        // For database type 1 the new table is passed to TableIndex.sysInfo. The same
		        // helper's getOkMaxID supplies explicit ids on insert for that database type.
		        if(ConfigInfo.currentDBType == 1){
		            TableIndex index = new TableIndex(pool);
		            index.sysInfo(tab.get("p_CarManager_","runcar")+tableSuffix,"1");
				}
		    }
	}
	
    /**
     *增加发起车辆调度的信息
     *@param type 1为发起调度申请,2为修改调度,3为手动安排车辆
     */
	public void addManagerMsg(String[] inValues,String type,String id,int userid)throws InterfaceException{
		Md5.split(inValues[3],"-");//sponsorTime
		
		// java.sql.Date.toString yields yyyy-mm-dd, and this string is stored as sponsorTime. Its
		// first part is the year prefix that list pages later put into compound ids.
		String currTime=new Date(System.currentTimeMillis()).toString();
		String sql="";
		if(type.equals("1")){//直接发起申请
		    // On database type 2 the id column is auto-increment, so the insert leaves id out.
		    if(ConfigInfo.currentDBType == 2){
			    sql="insert into "+tab.get("p_CarManager_","runcar")+tableSuffix+"(carid,driverid,sponser,startTime," 
				  +"endTime,purpose,validity,auditstate,sponsorTime)values(";
            }else if(ConfigInfo.currentDBType == 1){
            	 TableIndex index = new TableIndex(pool);
                 // On database type 1 the id is not generated by the column, so it comes from
                 // getOkMaxID and is inserted as the first value.
                 int MaxId =index.getOkMaxID(tab.get("p_CarManager_","runcar")+tableSuffix,"runcar","id");
                sql="insert into "+tab.get("p_CarManager_","runcar")+tableSuffix+"(id,carid,driverid,sponser,startTime," 
                      +"endTime,purpose,validity,auditstate,sponsorTime)values('"+(MaxId)+"',";
            }
			  
			   // inValues must hold exactly six entries in column order: carid, driverid, sponser,
			   // startTime, endTime, purpose. Each is quoted after its single quotes are doubled,
			   // for example Bob's becomes 'Bob''s'.
			   for(int i=0;i<inValues.length;i++){
				   inValues[i]=str_Replace(inValues[i],"'","''");
				   sql+="'"+inValues[i]+"',";
			   } 
			   // The fixed tail fills validity=1, auditstate=0 (unreviewed) and sponsorTime=today,
			   // which closes the nine-column list.
			   sql+="1,0,'"+currTime+"')";
			   ExecSql(sql);
			   // Looks up the users who hold the review/handle permission in the vehicle system,
			   // so each of them gets a reminder about the new request.
			   PermitSelect ps = new PermitSelect(pool);//给审核人发送提醒信息
		       String[][] value = ps.getPermitServiceOwner("车辆管理系统","审核","处理");
		     
			   CustomAction ca = new CustomAction(pool); 
				
                // value[i][0] is taken as a user id through IncString.formatInt. The title and
                // content are reset before each alert.
                for(int i=0;i<value.length;i++){
                	 ca.msg_title="审核提醒";				  
   	 	             ca.msg_content="有车辆申请要审核!!";

   	 	           // The first alert that fails is rethrown and stops the loop. The insert above
   	 	           // has already run at that point.
   	 	           try {
 					ca.AllOnTimeMessAlert(IncString.formatInt(value[i][0]));
 			      } catch (InterfaceException ex) {
 					throw ex;

 				}
                 
                }

		
		}else if(type.equals("2")||type.equals("3")){//修改或者手动分配车辆
			String y = tableSuffix; 
			String t_id=id;  
			 
			// Compound ids look like "yyyy-15", built as the first part of sponsorTime, a dash,
			// then the row id. Only the part after the dash is used as the row id.
			if(id.indexOf("-")!=-1){
				String[] in =Md5.split(id,"-");
				 y =in[0]; 
				 t_id=in[1];
			}
			 
			// Whatever prefix was parsed, the update targets the tableSuffix table.
			y=tableSuffix;
			// Null entries are skipped here and stay null. inValues[0..2] are carid, driverid and
			// audit_note in that order.
			for(int i=0;i<inValues.length;i++){
				if(inValues[i]!=null) inValues[i]=str_Replace(inValues[i],"'","''");
			}
			// Only car, driver and review note are changed. The audit state is set afterwards by
			// AuditCar.
			sql = "update "+tab.get("p_CarManager_","runcar")+y+" set" +
			" carid='" + inValues[0] + "',driverid='"
					+ inValues[1] + "'"
					+ ",audit_note='" + inValues[2] + "' "
					+ " where id='" + str_Replace(t_id,"'","''") + "'";
			
			ExecSql(sql);
			// A manual assignment (type 3) is recorded exactly like an approval (audit code 2).
			// AuditCar then stamps the auditor and time and mails the applicant.
			if(type.equals("3")) type="2";
			// The id still carries its year prefix here; AuditCar strips it.
			String[] ids={id};
			AuditCar(ids,type,userid);
		}
	    

	}

	
	/**
	 *获取车辆信息供选择
	 */
    public String getCarSelect(String id){
	    // Builds a select named 'cars'. Its onchange calls selectMaster(), which can read the
	    // carmaster attribute on each option.
	    StringBuffer szHTML = new StringBuffer();
    	String sql = "select id,CarType,CarNum,CarMaster from " + tab.get("p_CarMessage","runcar") 
		                         	+ " where isUse=1 order by yuliou1";
    	// Only this query runs. It counts maintenance rows with flag 1 per car, and approved
    	// requests with an empty or null backtime (trips not yet returned). Columns: 0 id, 1 type,
    	// 2 plate, 3 master, 4 master again, 5 wxcount, 6 usecount.
    	sql="select c.id,c.CarType,c.CarNum,c.CarMaster,c.CarMaster,w.wxcount,q.usecount from p_CarMessage c "+
        "left join(select parentid,count(flag) as wxcount from CarWeiXiuInfo where flag=1 group by parentid)w on w.parentid=c.id "+
        "left join(select carid,count(id) as usecount from p_CarManager_list where auditstate=2 and (backtime is null or backtime='') group by carid)q on q.carid=c.id "+
        "where c.isUse=1  order by c.yuliou1 desc";

    	String[][] carmsg = queryRowAndCol(sql);
		
        szHTML.append("<select size='1' name='cars' class='input' style='width:200' onchange='selectMaster()'>");
        
        String onSelect = "";
        // "0" selects the blank option. Value 0 is the "nothing assigned" marker that other
        // methods test when disabling rows.
        if (id.equals("0"))
			onSelect = " selected";
		else
			onSelect = "";
		szHTML.append("<option value='0' " + onSelect + " ></option>");
		
        for (int i = 0; i < carmsg.length; i++) {
			if (id.equals(carmsg[i][0]))
				onSelect = " selected";
			else
				onSelect = "";
			String opttext =carmsg[i][1] + "(" + carmsg[i][2] + ")";
			// A car with no matching rows gets null counts from the left joins; they are read
			// through IncString.formatInt.
			int wxcount=IncString.formatInt(carmsg[i][5]);
			int usecount=IncString.formatInt(carmsg[i][6]);
			// A car that is out on an approved trip or has flagged maintenance stays selectable
			// but is labelled "[维护中]" and shown in red. For example, usecount 1 with wxcount 0 is
			// marked.
			if (usecount <= 0&&wxcount<=0) {
			  
			}else{
			 opttext +=  "[维护中]";
			 onSelect += " style='color:red'";
			}
			
			szHTML.append("<option value='" + carmsg[i][0] + "' carmaster='"+carmsg[i][3]+"' " + onSelect + " >"+opttext+"</option>");
		}
        
        szHTML.append("</select>");
        return szHTML.toString();
    }

    /**
	 *获取车辆信息供选择没有得到车辆主管本车辆名称
	 */
    public String getCarSelect111(){
	    // Returns bare option tags only, with no select wrapper, no blank option and no
	    // preselection, so the caller supplies the surrounding select.
	    StringBuffer szHTML = new StringBuffer();
    	String sql = "select id,CarType,CarNum,CarMaster from " + tab.get("p_CarMessage","runcar") 
		                         	+ " where isUse=1 order by yuliou1";
    	                                 
    	String[][] carmsg = queryRowAndCol(sql);
        for (int i = 0; i < carmsg.length; i++) {
			
			szHTML.append("<option value='" + carmsg[i][0] + "' carmaster='"+carmsg[i][3]+"' >"+carmsg[i][1] + "(" + carmsg[i][2] + ")" + "</option>");
		}
        
         return szHTML.toString();
    }

	
	/**
	 *获取司机信息供选择
	 */
    public String getDriverSelect(String id){
	    // Same pattern as getCarSelect, but simpler: a select named 'drivers' with a blank value-0
	    // option, preselecting the driver whose id equals the argument.
	    StringBuffer szHTML = new StringBuffer();
    	String sql = "select id,name from " + tab.get("p_DriverMessage","runcar") 
		                         	+ " where isUse=1 order by yuliou1";
    	                                 
    	String[][] carmsg = queryRowAndCol(sql);
    	
    	szHTML.append("<select size='1' name='drivers' class='input' style='width:150'>");
    	
    	String onSelect = "";
        if (id.equals("0"))
			onSelect = " selected";
		else
			onSelect = "";
		szHTML.append("<option value='0' " + onSelect + " ></option>");
		
        for (int i = 0; i < carmsg.length; i++) {
			if (id.equals(carmsg[i][0]))
				onSelect = " selected";
			else
				onSelect = "";
			
			szHTML.append("<option value='" + carmsg[i][0] + "' " + onSelect + " >"+carmsg[i][1]  + "</option>");
		}
        
        szHTML.append("</select>");
        
         return szHTML.toString();
    }

  
    /**
     *审核汽车信息
     */
    public void AuditCar(String[] ids,String audit,int auditId){
    	
    	// Each entry may be a compound "yyyy-id". The array element is replaced in place with the
    	// bare id, so the caller's array is changed.
    	for(int i=0;i<ids.length;i++){
    		 String t_id=ids[i];  
			 
			if(t_id.indexOf("-")!=-1){
				String[] in =Md5.split(t_id,"-");
				 ids[i] =in[1];
			}
			
    	    // audit is parsed to an int: 1 rejects and 2 approves. The time is stored in
    	    // getCurrTime's yyyy-MM-dd-HH-mm form, along with the reviewer id.
    	    String sql = "update "+tab.get("p_CarManager_","runcar" )+ tableSuffix + " set auditstate=" +
             IncString.formatInt(audit)+",auditTime='"+getCurrTime()+"',auditor="+auditId+" where id='" + str_Replace(ids[i],"'","''") + "'";
        
    	  // The row is re-read and the applicant notified only when the update reports success.
    	  boolean yes = ExecSql(sql);
    	  if(yes){
    		  // temp indexes: 0 carid, 1 driverid, 2 sponser, 3 startTime, 4 auditor, 5 auditTime,
    		  // 6 endTime, 7 audit_note.
    		  sql = "select carid,driverid,sponser,startTime,auditor,auditTime,endTime,audit_note from "+tab.get("p_CarManager_","runcar")+
                  tableSuffix+" where id='"+str_Replace(ids[i],"'","''")+"'";
         
    		  String[] temp = queryLine(sql);
         
    		  if(audit.equals("1")){//审核不通过，通知申请人
    			  String sponserName = getName(temp[2],0);
    			 
    			  // formatDate keeps only the first three dash parts, so a startTime of
    			  // yyyy-MM-dd-HH-mm reads as yyyy年MM月dd日. endTime is appended as stored.
    			  String text = sponserName+"同志: 您申请于"+formatDate(temp[3])+ temp[6]+"使用车辆的申请审核没有通过!";
    			  String audit_node = IncString.formatNull(temp[7]);//审核意见
    			  // The review note is appended only when it has non-blank text.
    			  if(audit_node.trim().length()>0){
    				  text +="\n\n审核意见: \n      "+audit_node;
    			  }
    			 
    			  // The mail is built from the applicant id, the reviewer id, the text and the
    			  // pool.
    			  SendMailToSponser send = new SendMailToSponser(temp[2],temp[4],text,pool);//发行内部邮件
    			  send.SendMail();
    	       
    		  }else{//审核通过，通知申请人
    			  sql = "select name,lxType from "+tab.get("p_DriverMessage","runcar")+" where id='"+temp[1]+"'";
    			  queryLine(sql);
               
    			  String sponserName = getName(temp[2],0);
        
    			  // getName with type 1 renders the car as CarType(CarNum).
    			  String text = sponserName+"同志: 您申请于"+formatDate(temp[3])+ temp[6]+"使用车辆的申请已得到安排, "+
    			  "请您使用["+getName(temp[0],1)+"]型号车。";
    			  String audit_node = IncString.formatNull(temp[7]);//审核意见
    			  if(audit_node.trim().length()>0){
    				  text +="\n\n审核意见: \n      "+audit_node;
    			  }
        	   SendMailToSponser send = new SendMailToSponser(temp[2],temp[4],text,pool);//发行内部邮件
        		   
        		   send.SendMail();
    		  }
    	  }
    	}
    }

    /**
	 * 获取车辆审核列表
	 */
     public String getAuditCarList(int currpage,String audit){
    	
     	// Page numbers below 1 are raised to 1 before the query.
     	if(currpage<1) currpage=1;
    	StringBuffer szHTML = new StringBuffer();
    	
	    String tabstr="";
	    	
     	tabstr=tab.get("p_CarManager_list","runcar");
	  
	    String fieldnames=" id,carid,driverid,sponser,startTime,purpose,auditstate,auditTime,endTime,sponsorTime,purpose";
	   
	    // The table string is split on ";" into the table list that the paged query takes.
	    String[] tabnames=Md5.split(tabstr,";");
	  
	    // Filters by the chosen audit state, with quotes doubled.
	    String sql=" where auditstate='"+str_Replace(audit,"'","''")+"'";
	 
	    String orderby=" order by carid,startTime";
	    
	    int Count = 10;//每页显示的记录数
    	
    	// The paged helper takes the page size, page, fields, key column, tables, where clause and
    	// order. getRowSum is read right after, so it reports this query's total.
    	String[][] msg = queryRowAndCol(Count,currpage,fieldnames,"id",tabnames,sql,orderby);
    	    	
		 
    	int len = getRowSum();//得到行数
    	
    	// Rounds up to whole pages. len 25 gives 25/10+1 = 3 with a remainder, so 3 pages. len 20
    	// gives 3 then drops to 2. len 0 gives 1 then 0.
    	int PageCount=len/Count+1;
    	if(len%Count==0) PageCount--;//如果刚好整除，则页数不变
    	
    	// With no rows PageCount is 0, so currpage becomes 0 and begin = 10*(0-1) = -10. The
    	// empty-result check below resets begin to 0.
    	if(currpage>PageCount) currpage=PageCount;//如果没有这页
    	
    	// begin is the offset of the page's first row. It is pre-incremented per row to print
    	// serial numbers that continue across pages, for example 11 to 20 on page 2.
    	int begin=Count*(currpage-1);//开始位置
        int end=begin+Count;
        if (end>len) end=len;
        
        if(msg.length==0){//如果没有记录
           end=0;
           begin=0;
        }
        
        szHTML.append("<table nowrap border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"95%\" bordercolordark=\"#FFFFFF\" bordercolorlight=\"#000000\" align=\"center\">");
    	szHTML.append(
				"<tr><td colspan=5 align='left'>"
						+ "<font style='font-size:12px'>总共有" + len
						+ "条车辆审核信息</font></td>" +
						"<td align='right' colspan=2><font style='font-size:12px'>共"
						+ PageCount + "页 当前第" + currpage + "页</font> " +
						"</td></tr></table>");
		
        szHTML.append("<table border='0' cellpadding='2' cellspacing='1' bgcolor='buttonface' align='center' width='95%' >");
        
        szHTML.append("<tr><td nowrap class='bgcolor2' width='3%'align='center'><input type='checkbox'id='chkAll' name='chkAll' value='ON' onclick='chkAllItem()'></td>"+
        		"<td nowrap class='bgcolor2' width='3%'align='center'><font style='font-size:12px'color='#FFFFFF'>序号</font></td>" +
				"<td nowrap class='bgcolor2' width='45%'align='center'><font style='font-size:12px'color='#FFFFFF'>车辆用途</font></td>" +
				"<td nowrap class='bgcolor2' width='15%'align='center'><font style='font-size:12px'color='#FFFFFF'>车辆类型</font></td>" +
				"<td nowrap class='bgcolor2' width='5%'align='center'><font style='font-size:12px'color='#FFFFFF'>申请人</font></td>" +
				"<td nowrap class='bgcolor2' width='20%'align='center'><font style='font-size:12px'color='#FFFFFF'>使用时间</font></td>" +
				"<td nowrap class='bgcolor2' width='10%'align='center'><font style='font-size:12px'color='#FFFFFF'>状态</font></td></tr>");
		
		for (int i = 0; i < msg.length; i++) {
			// msg columns: 0 id, 1 carid, 2 driverid, 3 sponser, 4 startTime, 5 purpose, 6
			// auditstate, 7 auditTime, 8 endTime, 9 sponsorTime, 10 purpose.
			String sponserName = getName(msg[i][3],0);
			String carName=getName(msg[i][1],1)+"待确认...";
			// Status labels follow the audit codes, and the date shown is the review date through
			// formatDate.
			String state = "未审核";
			if (msg[i][6].equals("1")) {
				state = "未通过(" + formatDate(msg[i][7]) + ")";
			}
			else if (msg[i][6].equals("2")) {
				state = "通过(" + formatDate(msg[i][7]) + ")";
			}
			// getName returns "" for car id "0", and such rows show "待确认..." instead.
			carName = getName(msg[i][1],1);
			if(carName!=null&&carName.equals("")){
				carName="待确认...";
			}
			
			// Builds the compound id from the year part of sponsorTime and the row id, for example
			// "yyyy-15". AuditCar, getOneCarMsg and the description methods split it back apart.
			String[] year11=Md5.split(msg[i][9],"-");
			String t_carid=year11[0] + "-" + msg[i][0];
			String purpose=msg[i][10];
			String ondisabled="";
			// Rows with no car or no driver (id "0") get a disabled checkbox and cannot be
			// batch-approved.
			if(msg[i][1].equals("0")||msg[i][2].equals("0")){
				ondisabled="disabled";
			}
			
			// purpose and audit pass through escapeHtml before going into the link and its text.
			szHTML.append("<tr><td nowrap class='bgcolor3' align='center'><input  type='checkbox' id='chkItem' name='chkItem' value='"+t_carid+"' "+ondisabled+" ></td>"+
			        "<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"
							+ (++begin)
							+ "</font></td>"
							+ "<td nowrap class='bgcolor3' ><font style='font-size:12px'><a href='RequestCar.jsp?page1="+currpage +
							"&requestid="+t_carid+"&audittype="+escapeHtml(audit)+"'>"+escapeHtml(purpose)+"</a></font></td>"
							+ "<td nowrap class='bgcolor3' ><font style='font-size:12px'><a href='RequestCar.jsp?page1="+currpage +
							"&requestid="+t_carid+"&audittype="+escapeHtml(audit)+"'>"+carName+"</a></font></td>"
							+ "<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"
							+ sponserName	+ "</font></td>"
					        + "<td nowrap class='bgcolor3'><font style='font-size:12px'>"
					        + msg[i][4] + "至" + msg[i][8] + "</font></td>" 
							+ "<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>" + state
							+ "</font></td>"
							+ "</tr>");
		}
		
	    // The buttons pass 2 and 1, the same codes AuditCar stores as approved and rejected.
	    szHTML.append("<tr><td  colspan='7' align='right' class='bgcolor3'><input type='button' id='cancel' name='cancel' value='审核通过' "+
	    "class='loginlong' " +
				"onClick='javascript:onSubmit(2)'>&nbsp;<input type='button' value='审核不通过' name='btnSave' class='loginlong' onClick='javascript:onSubmit(1)'></td></tr>"+
				"</table>");
		
	    // Preselects the filter option that matches the audit state currently listed.
	    String onSelected1 = "";
	    String onSelected2 = "";
	    String onSelected3 = "";
		if(audit.equals("0")) onSelected1 = "selected";
		if(audit.equals("1")) onSelected2 = "selected";
		if(audit.equals("2")) onSelected3 = "selected";
		
	    szHTML.append("<table border='0' cellpadding='0' cellspacing='0' width='800' align='center'>");
		szHTML.append("<tr><td align='center'>" +
			   "<font style='font-size:13px'>查看 <select id='auditType'name='auditType' onchange="+"'"+
			   "javascript:Change1()" +
			   "' class='input'>"+
			   "<option value='0' "+onSelected1+" > 未审核</option>"+
			   "<option value='1' "+onSelected2+" >审核不通过</option>"+
			   "<option value='2' "+onSelected3+" >审核通过</option>"+
			   "</select>信息</font></td>");
		
        // The pager appears only with more than one page. It offers previous and next when they
        // exist, plus a jump box whose submit2 receives the page count.
        if(PageCount>1){
           szHTML.append("<td align='right'>");
 	       if(currpage>1){
 	          int n=currpage;
 	          szHTML.append("<input type='button'  name='back' value='上一页' class='login' onClick=javascript:nextpage('"+(--n)+"')>");
 	        }
 	       if(currpage<PageCount)
             szHTML.append("<input type='button' value='下一页' name='next' class='login' onClick=javascript:nextpage('"+(++currpage)+"')>");
             
 	            szHTML.append("<font style='font-size:12px'>跳转到 <input type=text size=2 name=goPage "+
			     "style='height:16px'/> 页</font>  "+
			     "<input type=button  class='login' name=forward value='转 到' "+
			     "onClick='javascript:submit2("+ PageCount +")'></td>");
          
        }
        szHTML.append("</tr></table>");
     	return szHTML.toString();
      }
     

     
     
     /**
      * 获取某一辆车信息
      * @return String[]
      */
      public String[] getOneCarMsg(String id){
    	  
    		 // Any year prefix is parsed and then ignored: the table name is always built with
    		 // "list".
    		 String y = tableSuffix; 
    		
      		if(id.indexOf("-")!=-1){
      			String[] in =Md5.split(id,"-");
      			 y =in[0]; 
      			 id=in[1];
      		}
      		
      		y="list";
    	  
    	  // Returns a single row: id, carid, driverid, sponser, startTime, purpose, auditstate,
    	  // auditTime, endTime.
    	  String sql = "select id,carid,driverid,sponser,startTime,purpose,"+
    	          "auditstate,auditTime,endTime from "+tab.get("p_CarManager_"+y,"runcar")
                  + " where id='"+str_Replace(id,"'","''")+"'";
    	  
          return queryLine(sql);
      }

      /**
       * 根据查询条件获取车辆使用情况列表
       * 统计
       */
      public String getUseCarTongji(String countdate,String dateName,String carid,String driverid){
      	
      	// Totals are kept per car and per driver as "mileage-oil-time-count" strings keyed by id.
      	Properties carValue=new Properties();//捆绑某车名
      	Properties driverValue=new Properties();//捆绑某驾驶员名

      	
      	StringBuffer szHTML = new StringBuffer();
        String[][] msg = null;
      	String[] dates=getStart_End_Date(countdate,dateName);
      	// With equal bounds the year loop runs once.
      	int t_year1 = 2012;
    	int t_year2 = 2012;
    	
    	String sqlstr="";
    	// A car or driver value of "0" means no filter on that column.
    	if(!carid.equals("0")){
    		sqlstr+=" And carid='"+str_Replace(carid,"'","''")+"'";
    	}
    	if(!driverid.equals("0")){
    		sqlstr+=" And driverid='"+str_Replace(driverid,"'","''")+"'";
    	}
      	
    	for(int i=t_year1;i<=t_year2;i++){
        	String[][] temp= null;
        	String sql="";
			String tabname=tab.get("p_CarManager_List","runcar");

			 // Sums only approved (2) and valid (1) rows whose startTime falls between the two
			 // yyyy-MM-dd bounds compared as strings, grouped per car and driver pair.
			 sql="SELECT carid,driverid, COUNT(carid),  SUM(carRunOil), SUM(carRunTime),  SUM(carRunMileage) FROM "+tabname+
			 " WHERE (auditstate=2"+sqlstr+" and validity=1 and "+
			 " startTime between '"+dates[0]+"' And '"+dates[1]+"' )"+
			 " GROUP BY carid,driverid";
			temp=queryRowAndCol(sql);
		
    	 	// Rows are gathered through IncString.copyArray, starting from a null msg.
    	 	msg=IncString.copyArray(msg,temp);
    	}
    	
    	 for(int i=0;i<msg.length;i++){
    	 	
    	 	 double RunOil=0.0;
    	 	 double RunTime=0.0;
    	 	 double RunMileage=0.0;
    	 	 String carkey="";
    	 	 String driverkey="";
    	 	 int countnum=0;
    	 	    carkey=msg[i][0];
    	 	    driverkey=msg[i][1];
    	 	    // Blank or unparsable cells fall back to 0 through the IncString defaults.
    	 	    countnum = IncString.formatNull(msg[i][2],0);
    	 	    RunOil=IncString.formatDouble(msg[i][3],0.0);
    	 	    RunTime=IncString.formatDouble(msg[i][4],0.0);
    	 	    RunMileage=IncString.formatDouble(msg[i][5],0.0);
    	 	  
    	 	   // Negative totals are clamped to 0. This keeps the "-"-joined value string
    	 	   // splitting into exactly four parts.
    	 	   if(RunOil<0) RunOil=0;
    	 	   if(RunTime<0) RunTime=0;
    	 	   if(RunMileage<0) RunMileage=0;
    	 	   
    	 	   
    	 	   //把车辆信息捆绑起来
    	 	   
    	 	   String getcarValue=carValue.getProperty(carkey,"0-0-0-0");
    	 	   // A key seen for the first time starts from "0-0-0-0". Several car–driver groups
    	 	   // for the same car are added together here.
    	 	   String[] temp11=Md5.split(getcarValue,"-");
    	 	   String RunMileage1=temp11[0];
    	 	   String RunOil1=temp11[1];
    	 	   String RunTime1=temp11[2];
    	 	   String count1=temp11[3];
    	 	   
    	 	   double tempmil=IncString.formatDouble(RunMileage1)+RunMileage;
    	 	   double tempoil=IncString.formatDouble(RunOil1)+RunOil;
    	 	   double temptime=IncString.formatDouble(RunTime1)+RunTime;
    	 	   
    	 	      // Rounds to two decimals: 3.456*100 = 345.6, which rounds to 346, giving 3.46.
    	 	      tempmil=Math.round(tempmil*100)/100.0;
    	 	      tempoil=Math.round(tempoil*100)/100.0;
    	 	      temptime=Math.round(temptime*100)/100.0;
    	 	   
    	 	   int tempcount=IncString.formatInt(count1)+countnum;
    	 	   // Writes the running totals back in the same mileage-oil-time-count order that the
    	 	   // display loop splits.
    	 	   carValue.setProperty(carkey,tempmil+"-"+tempoil+"-"+temptime+"-"+tempcount);//重新设置某辆车的值
    	 	   
    	 	   //把驾驶员信息捆绑起来
    	 	   String getdriverValue=driverValue.getProperty(driverkey,"0-0-0-0");
    	 	   temp11=Md5.split(getdriverValue,"-");
    	 	   RunMileage1=temp11[0];
    	 	   RunOil1=temp11[1];
    	 	   RunTime1=temp11[2];
    	 	   count1=temp11[3];
    	 	   
    	 	   tempmil=IncString.formatDouble(RunMileage1)+RunMileage;
    	 	   tempoil=IncString.formatDouble(RunOil1)+RunOil;
    	 	   temptime=IncString.formatDouble(RunTime1)+RunTime;
    	 	   tempcount=IncString.formatInt(count1)+countnum;
    	 	   
    	 	   tempmil=Math.round(tempmil*100)/100.0;
    	 	   tempoil=Math.round(tempoil*100)/100.0;
    	 	   temptime=Math.round(temptime*100)/100.0;
    	 	   driverValue.setProperty(driverkey,tempmil+"-"+tempoil+"-"+temptime+"-"+tempcount);//重新设置某驾驶员的值
    	 }
      	 
      	 //显示每一个车的使用情况
      	if(carValue.size()>0){
      	  String t_s="";
      	  // A one-day range shows a single date; otherwise the title shows start--end.
      	  if(dates[0].equals(dates[1])){
      		  t_s=formatDate(dates[0]);
          }else{
              t_s=formatDate(dates[0])+"--"+formatDate(dates[1]);
          }
      	 szHTML.append("<div id='carview' >"+
      			"<table border='0' cellpadding='0' bgcolor='buttonface' cellspacing='0' width='600' align='center'>\n");
      	 szHTML.append("<tr>\n");
      	 szHTML.append("<td nowrap class='bgcolor2' colspan='5' align='center'><font style='font-size:12px'"+
      			"color='#000000'>("+t_s+")车辆使用情况统计表</font></td>\n");
      	 szHTML.append("</tr>\n");
      	 
      	 szHTML.append("<tr>\n");
      	 szHTML.append("<td nowrap class='bgcolor4' align='center'><font style='font-size:12px'"+
      			"color='#000000'>车辆类型</font></td>\n"+
      			"<td nowrap class='bgcolor4' align='center'><font style='font-size:12px'"+
      			"color='#000000'>行车里程(公里)</font></td>\n"+
      			"<td nowrap class='bgcolor4' align='center'><font style='font-size:12px'"+
      			"color='#000000'>用油量(升)</font></td>\n"+
      			"<td nowrap class='bgcolor4' align='center'><font style='font-size:12px'"+
      			"color='#000000'>夜间行车时间(小时)</font></td>\n"+
      			"<td nowrap class='bgcolor4' align='center'><font style='font-size:12px'"+
      			"color='#000000'>使用次数</font></td>\n");
      	 szHTML.append("</tr>\n");
      	 
      	 // Properties is a Hashtable, so rows come out in no defined order.
      	 Object[] c=carValue.keySet().toArray();
      	 for(int i=0;i<c.length;i++){
      	 	String key=(String)c[i];
      	 	String s1=carValue.getProperty(key,"0-0-0-0");
      	 	// The display swaps the car id for getName's CarType(CarNum) text.
      	 	key=getName(key,1);
      	 	String[] lsmsg=Md5.split(s1,"-");
      	 	
      	 	 szHTML.append("<tr>\n");
	    	 szHTML.append("<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+key+"</font></td>\n");
	    	 szHTML.append("<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+lsmsg[0]+"</font></td>\n");
	    	 szHTML.append("<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+lsmsg[1]+"</font></td>\n");
	    	 szHTML.append("<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+lsmsg[2]+"</font></td>\n");
	    	 szHTML.append("<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+lsmsg[3]+"</font></td>\n");
	    	 szHTML.append("</tr>\n");
      	 }
      	 
      	 szHTML.append("</table></div>\n");
      	 
      	 szHTML.append("<br><div id='driverview' >"+
      			"<table border='0' cellpadding='0' bgcolor='buttonface' cellspacing='0' width='600' align='center'>\n");
      	 szHTML.append("<tr>\n");
      	 szHTML.append("<td nowrap  colspan='5' class='bgcolor2' align='center'><font style='font-size:12px'"+
          			"color='#000000'>("+t_s+")驾驶员出车情况统计表</font></td>\n");
      	 szHTML.append("</tr>\n");
      	 
      	 szHTML.append("<tr>\n");
      	 szHTML.append("<td nowrap class='bgcolor4' align='center'><font style='font-size:12px'"+
          			"color='#000000'>驾驶员</font></td>\n"+
          			"<td nowrap class='bgcolor4' align='center'><font style='font-size:12px'"+
          			"color='#000000'>行车里程(公里)</font></td>\n"+
          			"<td nowrap class='bgcolor4' align='center'><font style='font-size:12px'"+
          			"color='#000000'>用油量(升)</font></td>\n"+
          			"<td nowrap class='bgcolor4' align='center'><font style='font-size:12px'"+
          			"color='#000000'>夜间行车时间(小时)</font></td>\n"+
          			"<td nowrap class='bgcolor4' align='center'><font style='font-size:12px'"+
          			"color='#000000'>出车次数</font></td>\n");
      	 szHTML.append("</tr>\n");
      	 
      	 c=driverValue.keySet().toArray();
      	 for(int i=0;i<c.length;i++){
      	 	String key=(String)c[i];
      	 	String s1=driverValue.getProperty(key,"0-0-0-0");
      	 	// Driver ids are shown as names through getName with type 2.
      	 	key=getName(key,2);
      	 	String[] lsmsg=Md5.split(s1,"-");
      	 	
      	 	 szHTML.append("<tr>\n");
	    	 szHTML.append("<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+key+"</font></td>\n");
	    	 szHTML.append("<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+lsmsg[0]+"</font></td>\n");
	    	 szHTML.append("<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+lsmsg[1]+"</font></td>\n");
	    	 szHTML.append("<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+lsmsg[2]+"</font></td>\n");
	    	 szHTML.append("<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+lsmsg[3]+"</font></td>\n");
	    	 szHTML.append("</tr>\n");
      	 }
      	 szHTML.append("</table></div>\n");
      	}
      	 return szHTML.toString();
      }
      
      /**
       * 根据查询条件获取车辆使用情况列表
       */
      public String getUseCarList(int currpage,String countdate,String dateName,
      		                       String carid,String driverid){

    				  	StringBuffer szHTML = new StringBuffer();
					      String[][] msg = null;
					      String[] dates=getStart_End_Date(countdate,dateName);
					    	String[] year1=Md5.split(dates[0],"-");
					    	String[] year2=Md5.split(dates[1],"-");
					    
					    	// Both bounds start with a four-digit year, and these parse that part.
					    	int t_year1 = Integer.parseInt(year1[0]);
					    	int t_year2 = Integer.parseInt(year2[0]);
						    
					    	String sqlstr="";
					    	if(!carid.equals("0")){
					    		sqlstr+=" And carid='"+str_Replace(carid,"'","''")+"'";
					    	}
					    	if(!driverid.equals("0")){
					    		sqlstr+=" And driverid='"+str_Replace(driverid,"'","''")+"'";
					    	}
					    	
					    	String tabstr="";
					    	for(int i=t_year1;i<=t_year2;i++){
					    	    if(this.isTable(i+"")) {
                                    String tabn = tab.get("p_CarManager_"+ i,"runcar");
    		        				tabstr+=";"+tabn;
                                }
    				         
    				        }
    				      	int Count = 10;//每页显示的记录数
    			    			 if(currpage<1) currpage=1;
    				        // Column order: 0 id, 1 carid, 2 driverid, 3 sponser, 4 startTime, 5
    				        // purpose, 6 sponsorTime, 7 auditTime, 8 endTime, 9 oil, 10 time, 11
    				        // mileage.
    				        String fieldnames=" id,carid,driverid,sponser,startTime,purpose,sponsorTime,auditTime,endTime,carRunOil,carRunTime,carRunMileage";
                           
    				          String[] tabnames={"p_CarManager_list"};
    				          
    				          // Uses the same approved-and-valid date filter as getUseCarTongji,
    				          // so the list and the statistics cover the same rows.
    				          String sql=" where (auditstate=2"+sqlstr+" and validity=1 and "+
		             			" startTime between '"+dates[0]+"' And '"+dates[1]+"' )";
		    	             
                              String orderby=" order by carid,startTime";
                              
                              // As in getAuditCarList, getRowSum must be read after this paged
                              // call to get the matching total.
                              msg = queryRowAndCol( Count,currpage,fieldnames,"id",tabnames,sql,orderby);					    	 
					    	 
                              String t_s="";
						      if(dates[0].equals(dates[1])){
						    	  t_s=formatDate(dates[0]);
						      }else{
						    	  t_s=formatDate(dates[0])+"--"+formatDate(dates[1]);
						      }
					    		
					    		
					    		
					    			int len = getRowSum();
					    	
							    	// Same page arithmetic as getAuditCarList: the count is
							    	// rounded up, and 0 rows give 0 pages with begin reset to 0.
							    	int PageCount=len/Count+1;
							    	if(len%Count==0) PageCount--;
							    	
							    	if(currpage>PageCount) currpage=PageCount;
							    	
							    	int begin=Count*(currpage-1);
							        int end=begin+Count;
							        if (end>len) end=len;
							        
							        if(msg.length==0){
							           end=0;
							           begin=0;
							        }
							        
							    	szHTML.append("<table nowrap border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"800\" bordercolordark=\"#FFFFFF\" bordercolorlight=\"#000000\" align=\"center\">");
							    	szHTML.append("<tr><td align='center' colspan='2'><font style='font-size:13px'>"+t_s+"车辆使用情况</font></td></tr>");
							    	szHTML.append("<tr><td align='left'><font style='font-size:12px'>总共有" + len + "条车辆使用记录</font></td>" +
						  "<td align='right'><font style='font-size:12px'>共" + PageCount +
						  "页 当前第" + currpage + "页</font> " +
									"</td></tr></table>");

					    
					    		szHTML.append("<table  border='0' cellpadding='2' cellspacing='1' bgcolor='buttonface' align='center' width='800px'"+
					    			"height='' >");
					    		szHTML.append("<tr><td nowrap class='bgcolor2' width='3%'align='center'><font style='font-size:12px'"+
					    				"color='#FFFFFF'>记录号</font></td>" +
					    				"<td nowrap class='bgcolor2' width='30%'align='center'><font style='font-size:12px'color='#FFFFFF'>车辆类型</font></td>" +
					    				"<td nowrap class='bgcolor2' width='10%'align='center'><font style='font-size:12px'color='#FFFFFF'>驾驶员</font></td>" +
					    				"<td nowrap class='bgcolor2' width='10%'align='center'><font style='font-size:12px'color='#FFFFFF'>申请人</font></td>" +
					    				"<td nowrap class='bgcolor2' width='25%'align='center'><font style='font-size:12px'color='#FFFFFF'>使用时间</font></td>" +
					    				"<td nowrap class='bgcolor2' width='12%'align='center'><font style='font-size:12px'color='#FFFFFF'>车辆用途</font></td>" +
					    				"<td nowrap class='bgcolor2' width='10%'align='center'><font style='font-size:12px'color='#FFFFFF'>出车情况</font></td></tr>");
					    		
	
								for (int i = 0; i < msg.length; i++) {
									// The first part of sponsorTime becomes the year prefix of the
									// compound id passed to writeaudit_note.
									String[] year11=Md5.split(msg[i][6],"-");
									 String sponserName = getName(msg[i][3],0);
									 String carName = getName(msg[i][1],1);
									 String driverName = getName(msg[i][2],2);
									 
									 // The start is shown as a date only, followed by the stored
									 // endTime.
									 String useTime=formatDate(msg[i][4]) + " " + msg[i][8];
									 
									 // Both links pass the compound id; mode 2 opens the purpose
									 // view and 8888 the trip-details view.
									 szHTML.append("<tr><td nowrap class='bgcolor3' align='center'>"+(++begin)+"</td>"+
							    				"<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+carName+"</font></td>"+
							    				"<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+driverName+"</font></td>"+
							    				"<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+sponserName+"</font></td>"+
							    				"<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+useTime+"</font></td>"+
							    				"<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+
							    				"<a href='javascript:writeaudit_note(\""+year11[0]+"-"+msg[i][0]+"\",2)'>查看</a></font></td>"+
							    				"<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+
							    				"<a href='javascript:writeaudit_note(\""+year11[0]+"-"+msg[i][0]+"\",8888)'>查看</a></font></td>"+
							    				"</tr>"
									);
								}
							   
							    szHTML.append("</table>");
							    
                                if(PageCount>1){
		                            szHTML.append("<table border='0' cellpadding='0' cellspacing='0' width='800' align='center'><tr><td align='right'>");
		                 	      if(currpage>1){
			                 	          int n=currpage;
	                             	      szHTML.append("<input type='button'  name='back' value='上一页' class='login' onClick=javascript:nextpage('"+(--n)+"')>");
		                     	     }
		                     	       if(currpage<PageCount)
	                                 szHTML.append("<input type='button' value='下一页' name='next' class='login' onClick=javascript:nextpage('"+(++currpage)+"')>");
	                                	            szHTML.append("<font style='font-size:12px'>跳转到 <input type=text size=2 name=goPage "+
		                                         "style='height:16px'/> 页</font>  "+
			                                     "<input type=button  class='login' name=forward value='转 到' "+
			                                     "onClick='javascript:submit2("+ PageCount +")'></td>"+
		      "</tr>" +
		      "</table>");
	                     
                                }
                                
  				    		   String onSelect="";
  				    		  String str="";
  				    		  // Offers 1 to 9 units. The options have no value attribute, so the
  				    		  // browser submits their text, which is the number itself.
  				    		  for(int j=1;j<10;j++){
  				    			  if(countdate.equals(j+"")) 
					    		      onSelect=" selected";
  				    			  else  onSelect="";
  				    			  str+="<option "+onSelect+" >"+j+"</option>";
  				    			  
  				    		  }
  				    		  
  				    		  String str1="";
  				    		  // Codes 1 to 4 map to day, week, month and year, the same codes
  				    		  // getStart_End_Date reads.
  				    		  String[] date_name={"日","周","月","年"};
  				    		  for(int j=1;j<=date_name.length;j++){
  				    			  if(dateName.equals(j+"")) 
				    		      onSelect=" selected";
  				    			  else  onSelect="";
  				    			  str1+="<option value='"+j+"'"+ onSelect+" >"+date_name[j-1]+"</option>";
  				    			  
  				    		  }
					    	  
  				    		 // The filter row reuses getCarSelect and getDriverSelect with the
  				    		 // current choices preselected.
  				    		 szHTML.append("<table id='maintable' border='0' cellpadding='0' cellspacing='0' width='800' align='center'><tr>"+
				  				    			 "<td align='left'><font style='font-size:12px'>车辆  </font>"+
				  				    			 getCarSelect(carid)+"<font style='font-size:12px'>  驾驶员  </font>"+
				  				    			 getDriverSelect(driverid)+
				  				    			 "<font style='font-size:12px'>查询近</font>" +
				  				    			 "<select class='input'name='count'>"+
						                          str+"</select>" +
						                          "<select class='input'name='datename'>"+
						                          str1+"</select>"+
			  				 				      "<font style='font-size:12px'>的车辆使用记录   </font>" +
			  				 				      "<input type='button'  name='back' value='查 询' class='login' "+
			  				 				          "onClick=javascript:onSelect()>"+
			  				 				          "</td>"+
  				                          "</tr>");
                                // The statistics toggle is added only when the current page has at
                                // least one row.
                                if(msg.length>0){
	                     	   szHTML.append("<tr><td align='left'><input type='checkbox' name='Statist1' id='Statist1' onClick='javascript:showStatistics()'>"+
	    				                         "<font style='font-size:12px'>"+"  "+detailLabel+"</font></td></tr>");
                                }
					   
                     
                     		  szHTML.append("</table>");
      	 
      	         return szHTML.toString();
      }
      
      
      /**
       * 调度中心信息统计
       */
      public String carStatistMessage(){
      	
    	  return "";
      }
      
      										
	/**
	 *选择日期
	 */
	public String BuildDateSelect(String date, String type ,int t) {
	    // An empty date is replaced by getCurrTime. The input must have at least five numeric dash
	    // parts, yyyy-MM-dd-HH-mm, or the parsing below throws.
	    if(date.equals("")){
	    	date=getCurrTime();
	    }
		String[] temp = Md5.split(date, "-");
		String returnStr = "";
		Integer.parseInt(temp[2]);
		int Month = Integer.parseInt(temp[1]);
		int Year = Integer.parseInt(temp[0]);
		int hour= Integer.parseInt(temp[3]);
		int minute= Integer.parseInt(temp[4]);
		String ss = "<select class='input'name='"+type+"Year' id='"+type+"Year'>";
		// Lists 31 years, from Year-20 to Year+10, with the given year selected.
		for (int i = Year-20; i <= Year+10; i++) {
			String onSelect = "";
			if (i == Year)
				onSelect = " selected";
			else
				onSelect = "";
			ss += "<option" + onSelect + " value='" + i + "'>" + i
					+ "</option>";
		}
		ss += "</select>年";

		ss += "<select class='input' name='"+type+"Month' id='"+type+"Month'>";

		for (int i = 1; i <= 12; i++) {
			String onSelect = "";
			if (i == Month)
				onSelect = " selected";
			else
				onSelect = "";
			ss += "<option" + onSelect + " value='" + i + "'>" + i
					+ "</option>";
		}
		ss += "</select>月";
		// t == 1 returns only the year and month selects. For any other t the result is built in
		// returnStr, which holds only the hour and minute selects.
		if(t==1) return ss;
		returnStr+="<select class='input' name='"+type+"hour' id='"+type+"Day'>";
		for (int i = 0; i <= 23; i++) {
			String onSelect = "";
			if (i == hour)
				onSelect = " selected";
			else
				onSelect = "";
			ss="";
			// Hour values are zero-padded, for example "08", while the visible text stays
			// unpadded.
			if(i<10) ss="0";
			
			returnStr += "<option" + onSelect + " value='" + ss+i + "'>" + i
					+ "</option>";
		}
		returnStr += "</select>时";
		
        returnStr+="<select class='input' name='"+type+"minute' id='"+type+"Day'>";
		// Offers only 0 and 30. The current minute is floored to a half hour, so 45/30*30 = 30 is
		// selected.
		for (int i = 0; i <= 30; i+=30) {
			String onSelect = "";
			if (i == minute/30*30)
				onSelect = " selected";
			else
				onSelect = "";
			
			returnStr += "<option" + onSelect + " value='" + i+ "'>" + i
					+ "</option>";
		}
        returnStr +="</select>分";
		return returnStr;
	}
	
	/**
	 * Builds yyyy-MM-dd-HH-mm with each field zero-padded to two digits. This is the layout that
	 * BuildDateSelect and formatDate split on "-".
	 */
	public String getCurrTime(){
	    Calendar c = Calendar.getInstance();
		int d = c.get(Calendar.DATE);
		int m = c.get(Calendar.MONTH)+1;
		int y=c.get(Calendar.YEAR);
		int hour=c.get(Calendar.HOUR_OF_DAY);
		int minute=c.get(Calendar.MINUTE);
		String zero1 = "",zero2="",zero3="",zero4="";
		if (m < 10)
			zero1 += "0";
		if (d < 10)
			zero2 += "0";
		if (hour<10)
			zero3+="0";
		if(minute<10)
			zero4+="0";	
		return y+"-"+zero1+m+"-"+zero2+d+"-"+zero3+hour+"-"+zero4+minute;
	}
	
	//通过ID及type得打名字
	public String getName(String id,int type){
		
		// Null, "&nbsp;" and empty ids all yield "", so table cells built from empty columns stay
		// blank.
		if(id==null){
			return "";
		}
		if(id.equals("&nbsp;")||id.equals("")){
			return "";
		}
		
		// type 0, and any type other than 1 or 2, reads the user name from UserInfo.
		String sql="select Name from "+tab.get("UserInfo","runadmin")+" where ID='"+str_Replace(id,"'","''")+"'";
		// Car ids render as CarType(CarNum). Id "0", the unassigned marker, yields "".
		if(type==1){
			if(id.equals("0")){
				return "";
			}
			sql="select CarType,CarNum from "+tab.get("p_CarMessage","runcar") +" where id='"+str_Replace(id,"'","''")+"'";
			String[] temp = queryLine(sql);
			return temp[0]+"("+temp[1]+")";
		}
		// Drivers are read from the driver table, and id "0" again yields "".
		if(type==2){
			if(id.equals("0")){
				return "";
			}
			sql="select name from "+tab.get("p_DriverMessage","runcar") +" where id='"+str_Replace(id,"'","''")+"'";
		}
		String[] temp = queryLine(sql);
		return temp[0];
		
	}
	
	/**
	 *获取开始日期和结束日期
	 * @param countdate 表示从现在往前推countdate个dateName单位
	 * @return String[]
	 */
	public String[] getStart_End_Date(String countdate,String dateName){
		// The end date is today's yyyy-MM-dd. cal2 is set to the same year, month and day, so
		// date2 is simply today.
		Calendar cal = Calendar.getInstance(); 
		int y=cal.get(Calendar.YEAR);
		int m=cal.get(Calendar.MONTH)+1;
		int d=cal.get(Calendar.DATE);
		
        Calendar cal2 = Calendar.getInstance();   
        cal2.set(y,m-1,d);   
       
        int y2=cal2.get(Calendar.YEAR);
		int m2=cal2.get(Calendar.MONTH)+1;
		int d2=cal2.get(Calendar.DATE);
		
		String zero1="";
		String zero2="";
		if(m2<10) zero1="0";
		if(d2<10) zero2="0";
		
		String date2=y2+"-"+zero1+m2+"-"+zero2+d2;
		
		// countdate must be an integer string, or parseInt throws.
		int count=Integer.parseInt(countdate);//得到的数量
		
		// Weeks count as 7 days, months as 30 and years as 365, so "2" weeks moves the day back
		// 14. An unknown unit leaves both dates as today.
		if(dateName.equals("1")){//按日计
			d-=count;
		}else if(dateName.equals("2")){//按周计
			count*=7;
			d-=count;
		}else if(dateName.equals("3")){//按月计
			count*=30;
			d-=count;
		}else if(dateName.equals("4")){//按年计
			count*=365;
			d-=count;
		}
		
        
		// Calendar is lenient by default, so a day at or below zero rolls back into earlier
		// months. For example, day 3 minus 7 becomes day -4 of this month, which Calendar
		// normalizes into the previous month.
		cal.set(y,m-1,d);//设置日历时间 
		y=cal.get(Calendar.YEAR);
		m=cal.get(Calendar.MONTH)+1;
		d=cal.get(Calendar.DATE);
		
		zero1="";
		zero2="";
		if(m<10) zero1="0";
		if(d<10) zero2="0";
		
		String date1=y+"-"+zero1+m+"-"+zero2+d;
		String[] dates={date1,date2};
		// A span of one day is narrowed to today only: both bounds become today's java.sql.Date
		// string instead of yesterday and today.
		if(count==1&&dateName.equals("1")){
			date1 = new Date(System.currentTimeMillis()).toString();//设置为当天
	       	            
            String tmp = date1;
        	dates[0] = dates[1] = tmp;
		}
		
		return dates;	
	}
	
    /**
	 *获取用户自己申请的车辆信息列表
	 */
     public String getPersonRequestCar(int currpage,int userid){
    	
     	// Unlike the other lists, this loads all of the user's requests and pages them in memory.
     	if(currpage<1) currpage=1;
    	StringBuffer szHTML = new StringBuffer();
    	
    	String sql = "select id,carid,driverid,auditor,startTime,purpose,auditstate,auditTime,endTime,sponsorTime,purpose from "
		+tab.get("p_CarManager_","runcar")+tableSuffix+" where sponser='"+userid+"' order by startTime desc,sponsorTime desc";

    	String[][] msg = queryRowAndCol(sql);
    	// A null result gives an empty page with no table.
    	if(msg==null) return "";

    	int Count = 10;//每页显示的记录数
    	int len = msg.length;
    	
    	// With 0 rows PageCount is 0 and currpage 0, so begin is -10 and end 0. begin is clamped
    	// to 0 and the row loop does not run.
    	int PageCount=len/Count+1;
    	if(len%Count==0) PageCount--;
    	
    	if(currpage>PageCount) currpage=PageCount;
    	
    	int begin=Count*(currpage-1);
        int end=begin+Count;
        if (end>len) end=len;
        if (begin<0) begin=0;
        
        szHTML.append("<table nowrap border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"95%\" bordercolordark=\"#FFFFFF\" bordercolorlight=\"#000000\" align=\"center\">");
    	szHTML.append(
				"<tr><td colspan=5 align='left'>"
						+ "<font style='font-size:12px'>总共有" + len
						+ "条车辆申请信息</font></td>" +
						"<td align='right' colspan=2><font style='font-size:12px'>共"
						+ PageCount + "页 当前第" + currpage + "页</font> " +
						"</td></tr></table>");
		
        szHTML.append("<table border='0' cellpadding='2' cellspacing='1' bgcolor='buttonface' align='center' width='95%' >");
		szHTML
				.append("<tr><td nowrap class='bgcolor2' width='5%'align='center'><font style='font-size:12px'color='#FFFFFF'>序号</font></td>" +
				 "<td nowrap class='bgcolor2' width='37%'align='center'><font style='font-size:12px'color='#FFFFFF'>车辆用途</font></td>" +
						"<td nowrap class='bgcolor2' width='15%'align='center'><font style='font-size:12px'color='#FFFFFF'>车辆类型</font></td>" +
						"<td nowrap class='bgcolor2' width='5%' align='center'><font style='font-size:12px'color='#FFFFFF'>驾驶员</font></td>" +
				"<td nowrap class='bgcolor2' width='18%'align='center'><font style='font-size:12px'color='#FFFFFF'>使用时间</font></td>" +
				"<td nowrap class='bgcolor2' width='5%' align='center'><font style='font-size:12px'color='#FFFFFF'>审核<br>意见</font></td>" +
						"<td nowrap class='bgcolor2' width='5%' align='center'><font style='font-size:12px'color='#FFFFFF'>审核人</font></td>" +
				"<td nowrap class='bgcolor2' width='10%' align='center'><font style='font-size:12px'color='#FFFFFF'>状态</font></td></tr>");
		
        // Serial numbers are the absolute row index plus 1, so page 2 starts at 11.
        for (int i = begin; i < end; i++) {
          String auditname = getName(msg[i][3],0);
	      String carName=getName(msg[i][1],1);
	      // An unassigned car shows "待定".
	      if(carName.equals("")) carName="待定";
			String state = "未审核";
			if (msg[i][6].equals("1")) {
				state = "未通过(" + formatDate(msg[i][7]) + ")";
			}
			else if (msg[i][6].equals("2")) {
				state = "通过(" + formatDate(msg[i][7]) + ")";
			}
			String[] year11=Md5.split(msg[i][9],"-");
			String CarName=getName(msg[i][2],2);
			
			String ondisabled="";
			if(msg[i][1].equals("0")||msg[i][2].equals("0")){
				ondisabled="disabled";
			}
	
			String purpose=msg[i][10];
			szHTML.append("<tr><td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"
				+ (i + 1)
				+ "</font></td>"
				+ "<td nowrap class='bgcolor3' ><font style='font-size:12px'>"+Parm.htmlEncode(purpose)+"</font></td>"
				+ "<td nowrap class='bgcolor3' ><font style='font-size:12px'>"+carName+"</font></td>"
				+ "<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+CarName+"</font></td>"
				+
				"<td nowrap class='bgcolor3' ><font style='font-size:12px'>"+msg[i][4] + "至" + msg[i][8]
				+ "</font></td>" 
			  +"<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'><a href='javascript:view_note(\""
				+year11[0]+"-"+msg[i][0]+"\")'>查看</a></font></td>"
				+"<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>" +
			    auditname	+ "</font></td>"	
				+"<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>" + state
				+ "</font></td>"
				+
				"</tr>");
		}

		szHTML.append("</table>");
		szHTML.append("<table border='0' cellpadding='0' cellspacing='0' width='95%' align='center'>");
	  	szHTML.append("<tr>");
	
		if(PageCount>1){
		  szHTML.append("<td align='right'>");
 	      if(currpage>1){
 	          int n=currpage;
 	          szHTML.append("<input type='button'  name='back' value='上一页' class='login' onClick=javascript:nextpage('"+(--n)+"')>");
 	        }
 	      if(currpage<PageCount)
            szHTML.append("<input type='button' value='下一页' name='next' class='login' onClick=javascript:nextpage('"+(++currpage)+"')>");
 	            szHTML.append("<font style='font-size:12px'>跳转到 <input type=text size=2 name=goPage "+
			     "style='height:16px'/> 页</font>  "+
			     "<input type=button  class='login' name=forward value='转 到' "+
			     "onClick='javascript:submit2("+ PageCount +")'></td>");
        }
		szHTML.append("</tr></table>");
		
	    
     	return szHTML.toString();
     }
     
     /**
      * 填写描述，增加描述
      */
     public void addDescrption(String id,String[] values){
    	 
    	 // values must hold at least eight entries: area, time, mileage, oil, description, gotime,
    	 // backtime, driverid. Each has its quotes doubled.
    	 if(values == null) return;
    	 for(int i=0;i<values.length;i++)	{
    	     values[i] = str_Replace(values[i],"'","''");
    	 }
    	 
    	 String[] msg1 = Md5.split(id,"-");
    	 // The year prefix of the compound id is replaced with "list", so the update always
    	 // targets that table.
    	 msg1[0] = "list";
    	
    	// Empty time, mileage and oil become "0" so the numeric columns get a number. An empty
    	// driver id becomes "0", the unassigned marker.
    	if("".equals(values[1])) values[1] = "0";
    	if("".equals(values[2])) values[2] = "0";
    	if("".equals(values[3])) values[3] = "0";
    	if("".equals(values[7])) values[7] = "0";
    	
    	ExecSql("update "+tab.get("p_CarManager_","runcar")+msg1[0]+
    			" set carRunArea='"+values[0]+"'"
    			+",carRunTime='"+values[1]+"'"
    			+",carRunMileage='"+values[2]+"'"
    			+",carRunOil='"+values[3]+"'"
    			+",description='"+values[4]+"'"
    			+",gotime='"+values[5]+"'"
    			+",backtime='"+values[6]+"'"
    	        +",driverid='"+values[7]+"'"
	            +(values[6].equals("")?"":",validity=1")
	            +" where id='"+str_Replace(msg1[1],"'","''")+"'");
     }
     
     /**
      * 查看车辆使用描述
      */
      public String[] getDescription(String id){
     	 // Takes the compound id, reads from the "list" table and returns the trip fields in the
     	 // select order, or null when queryLine gives null.
     	 String[] msg1 = Md5.split(id,"-");
     	 msg1[0] = "list";
     	 String[] temp = queryLine("select carRunArea,carRunTime,carRunMileage,carRunOil,"+
     			 "description,validity,gotime,backtime,driverid from "+tab.get("p_CarManager_","runcar")+msg1[0]+
     			      " where id='"+str_Replace(msg1[1],"'","''")+"'");
     	 
     	 if(temp==null){
     		 return null;
     	 }
     	
     	
         return temp;
      }
      
    /**
     * 获取申请用途
     */
     public String getPurpose(String id){
    	 // Same compound-id handling as getDescription. Returns the purpose column of that row.
    	 String[] msg1 = Md5.split(id,"-");
    	 msg1[0] = "list";
    	 String[] temp = queryLine("select purpose from "+tab.get("p_CarManager_","runcar")+msg1[0]+
    			      " where id='"+str_Replace(msg1[1],"'","''")+"'");
    	
    	
       
       return temp[0];
     }
     
     
     /**
      * 获取审核意见
      */
     public String getAuditNote(String id){
    	 
    	 // Same compound-id handling. Returns the reviewer's note for that row.
    	 String[] msg1 = Md5.split(id,"-");
    	 msg1[0] = "list";
    	 
    	 String[] temp = queryLine("select audit_note from "+tab.get("p_CarManager_","runcar")+msg1[0]+
    			      " where id='"+str_Replace(msg1[1],"'","''")+"'");
         return temp[0];
     }
     
    
    /**
     * 格式化日期
     */
    public String formatDate(String date) {
		// Needs at least three dash parts. yyyy-MM-dd-HH-mm becomes yyyy年MM月dd日, and anything
		// without a dash gives "".
		if (date == null)
			return "";
		if (date.indexOf("-") == -1)
			return "";
		String[] s = Md5.split(date, "-");
		if (s.length < 3)
			return "";
		return s[0] + "年" + s[1] + "月" + s[2] + "日";
	}
    
    /**
     * Static so that static callers can also double quotes through IncString.str_Replace.
     */
    public static String str_Replace(String str,String oldS,String newS){
    	return IncString.str_Replace(str,oldS,newS);
	}

    /**
     * "&" is replaced first so the entities added afterwards are not escaped again. For example
     * "a<b" becomes "a&lt;b". null is returned unchanged.
     */
    static String escapeHtml(String s){
    	if(s==null) return s;
    	return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")
    			.replace("\"","&quot;").replace("'","&#39;");
    }


/**
       * 读取配置值
       * @param nodeName 节点路径，如 "globalConfig/sealWsdl"
       */
      public String getConfigVal(String nodeName,String xmlStr,BaseDataOP op) {
    		// The path is split on "/" and each trimmed segment is followed from the root with
    		// getChild. "globalConfig/sealWsdl" reads root > globalConfig > sealWsdl.
    		String[] nodeArr = Md5.split(nodeName, "/");
    		MyXml xml = null;
    		File xmlF = null;
    		String returnVal = "";
    		// A null xmlStr uses the cached config file, parsed once per instance. Otherwise the
    		// string is parsed as gb2312 on every call.
    		if(xmlStr==null){
    			if(globalConfigMyXml==null){
    				String xmlFilePath = "OAsrv" + d.fgh() + "webapps" + d.fgh()
    						+ "ROOT" + d.fgh() + "WEB-INF" + d.fgh() + "classes" + d.fgh() +"userconfig.xml";
    				Log.debug(xmlFilePath);
    				globalConfigMyXml = new MyXml(new File(xmlFilePath));
    			}
    			xml = globalConfigMyXml;
    		}else{
    			 xml = new MyXml(xmlStr,"gb2312");
    		}
    		Element el = xml.rootEl; // 文档的根节点
    		try {
    			for (int i = 0; i < nodeArr.length; i++) {
    				String node_name = nodeArr[i].trim();
    				// Once a step is missing, el stays null and the method returns "".
    				if (el != null) el = el.getChild(node_name);
    			}
    			if (el != null)	returnVal = IncString.formatNull(el.getTextTrim());
    		} catch (Exception e) {
    			// Errors are logged and the method returns whatever value was set before the
    			// failure, normally "".
    			Log.error(e);
    		}
    		return returnVal;
    	}
      
      
	//车辆(CarInfo)、用车申请(CarReqInfo)、派车(CarUseInfo)、维修保养(CarWeiXiuInfo)：{字段名,类型,长度,可为空,主键}
	private static final String I=Constants.fieldTypeInt, V="varchar";
	public static String[][] CarInfo={{"id",I,"10","0","1"},{"carType",V,"100","1","0"},{"carNumber",V,"50","1","0"},
		{"carEngineNumber",V,"100","1","0"},{"carFrameNumber",V,"100","1","0"},{"carFactory",V,"100","1","0"},{"carmaster",V,"50","1","0"},
		{"carColor",V,"50","1","0"},{"carWeight",V,"50","1","0"},{"carStoreWeight",V,"50","1","0"},{"carStorePeople",V,"50","1","0"},
		{"carByDate",V,"30","1","0"},{"carstatus",V,"50","1","0"},{"flag",I,"10","1","0"},{"bzdesc",V,"500","1","0"},{"tabindex",I,"10","1","0"}};
	/**
	 * The request table: car, applicant, department, title, requested start and end, flag,
	 * reviewer and review date.
	 */
	public static String[][] CarReqInfo={{"id",I,"10","0","1"},{"carId",I,"10","1","0"},{"requserId",I,"10","1","0"},
		{"reqDeptId",I,"10","1","0"},{"biaoti",V,"500","1","0"},{"reqstartdate",V,"30","1","0"},{"reqenddate",V,"30","1","0"},
		{"flag",I,"10","1","0"},{"auditUserId",I,"10","1","0"},{"auditdate",V,"30","1","0"},{"by1",V,"100","1","0"}};
	/**
	 * The dispatch table links a use record to its car and request and carries mileage, oil and
	 * the writer.
	 */
	public static String[][] CarUseInfo={{"id",I,"10","0","1"},{"carId",I,"10","1","0"},{"reqId",I,"10","1","0"},
		{"biaoti",V,"500","1","0"},{"startdate",V,"30","1","0"},{"enddate",V,"30","1","0"},{"runMileage",V,"50","1","0"},
		{"runOil",V,"50","1","0"},{"bzdesc",V,"500","1","0"},{"adddate",V,"30","1","0"},{"writeuser",I,"10","1","0"},{"by1",V,"100","1","0"}};
	/**
	 * This table name is the one getCarSelect joins, counting rows with flag 1 per parentid.
	 */
	public static String[][] CarWeiXiuInfo={{"id",I,"10","0","1"},{"parentId",I,"10","1","0"},{"reqUserId",I,"10","1","0"},
		{"reqDeptId",I,"10","1","0"},{"weixiuinfo",V,"2000","1","0"},{"reqmoney",V,"50","1","0"},{"flag",I,"10","1","0"},
		{"type",I,"10","1","0"},{"weixiutype",V,"50","1","0"},{"weixiuplace",V,"200","1","0"},{"weixiudate",V,"30","1","0"},
		{"totalmoney",V,"50","1","0"},{"zhifudate",V,"30","1","0"},{"adddate",V,"30","1","0"},{"writeTime",V,"30","1","0"},
		{"writeuser",I,"10","1","0"},{"by1",V,"100","1","0"}};

	/** 安装时建车辆用表，已有的表不变 */
	public static void createTabs(BaseDataOP op){
		// Pairs each table name with its column array. Only tables missing from "runoffice" are
		// created, so existing tables keep their columns.
		Object[][] tabs={{"CarInfo",CarInfo},{"CarReqInfo",CarReqInfo},{"CarUseInfo",CarUseInfo},{"CarWeiXiuInfo",CarWeiXiuInfo}};
		for(int i=0;i<tabs.length;i++){
			if(!op.ifExistsTab((String)tabs[i][0],"runoffice"))
				TabField.createTab("runoffice",(String)tabs[i][0],(String[][])tabs[i][1],op);
		}
		// The instance is discarded; only the table creation done by its constructor matters.
		new Manager(null);//用车记录表 p_CarManager_list 由构造方法建
	}
    /**
     * The BaseDataOP is passed in as the pool object. Constructing the Manager first runs
     * createTable, then one config value is read from the file and printed.
     */
    public static void main(String[] args) {
    	BaseDataOP op = new BaseDataOP(null);
    	Manager ma = new Manager(op);
    	
    	//测试获取配置中印章服务的wsdl地址
		String sealWsdl = ma.getConfigVal("globalConfig/sealWsdl", null, op);
		System.out.println(sealWsdl);
		
	}
    }
