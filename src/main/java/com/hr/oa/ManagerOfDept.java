/*
 * Reads and updates the ManagerOfDept table, which links a unit to its responsible user and to an
 * optional delegate with a start and end time, and builds the HTML select list used to pick units
 * and responsible users. Rows whose dept_id is below 10000 describe units; larger ids are user
 * ids, recorded when a user hands over his own affairs. Lookups encode a result as a
 * four-character prefix, 负责人: or 委托人:, followed by an id or a name, and the static helpers split
 * these strings apart. getManagerID leaves the last delegation period it reads in devolvePeriod
 * for later display. setFzr_Wtr reads the public devolveStartTime, devolveEndTime and bz fields,
 * so callers set those first.
 */
package com.hr.oa;

import com.hr.admin.PermitOP;
import com.hr.basic.UserVar;
import com.hr.gw.GwSign;
import com.hr.infosubmit.InfoOP;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;

import java.sql.Date;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Database access comes from BaseDataOP; the queries here build SQL by string concatenation
 * against table names resolved through tab.get.
 */
public class ManagerOfDept extends BaseDataOP {
    public ManagerOfDept(Object pool) {
        super(pool);
    }
    /**
     * Read only by queryManagerDeptIdStr.
     */
    private boolean devolveManNotAllowed=false;
    /*如为true，即表示只是被委托（本人并非负责人）的单位不列入负责单位列表
     * 如为false,即表示被委托的单位也列入负责单位列表*/
    public void setDevolveManNotAllowed(boolean isNotAllowed){
        devolveManNotAllowed=isNotAllowed;
    }
    /**
     * Delegation start and end as yyyy-MM-dd text plus a remark; the devolve branch of setFzr_Wtr
     * turns the dates into milliseconds and stores bz with its quotes escaped.
     */
    public String devolveStartTime = "";
    public String devolveEndTime   = "";
    public String bz               = "";
    /**
     * Display text of the period from the latest getManagerID call that met a delegate row; a
     * later call that finds no delegate does not clear it.
     */
    private String devolvePeriod   = "";
    
    /*
     * 返回前三位的类型标识
     * @param value 相应的值
     * @return String 返回的类型标识
     */
    
    public static String getManagerType(String value){
    	String returnType = "";
    	if(value != null && !value.equals("")){
    		// Keeps the first three characters, e.g. 负责人 from 负责人:12; a non-empty value shorter
    		// than three characters makes substring throw.
    		returnType = value.substring(0,3);
    	}
    	return returnType;
    }
    
    /*
     * 返回去掉前四位后的值
     * @param value
     * @return
     */
    public static String getManagerOnlyName(String value){
    	String returnType = "";
    	if(value != null && !value.equals("")){
    		// Skips the three-character type and its colon, so 委托人:25 gives 25.
    		returnType = value.substring(4);
    	}
    	return returnType;
    }
    
    /*
     * 得到负责人ID
     * @param dept_id 单位ID
     * @return int 返回负责人ID
     */
    public int getManagerIdOnlyOnce(int dept_id){
    	// ct() is checked after the lookup: when today's yyyyMMdd number is larger than the stored
    	// lasttime, the method answers -1 whatever the record holds.
    	String returnStr = getManagerID(dept_id);
    	if(ct())return -1;
    	int returnInt = -1;
    	if(!returnStr.equals("")){
    		// Drops the four-character prefix, leaving the manager or delegate id.
    		returnStr = returnStr.substring(4);
    	}else{
    		returnStr = "";
    	}
    	returnInt = IncString.formatInt(returnStr);
    	return returnInt;
    }
    
    /*
     * 得到负责人姓名
     * @param dept_id 单位ID
     * @return String 返回负责人姓名
     */
    public String getManagerOnlyNameOnce(int dept_id){
    	// getManagerStr has already turned the id into a name, so removing the prefix leaves only
    	// the name.
    	String managerName = getManagerStr(dept_id);
    	if(!managerName.equals("")){
    		managerName = managerName.substring(4);
    	}else{
    		managerName = "";
    	}
    	return managerName;
    }
    
    /**
     * Resolves the id from getManagerID to a UserInfo name and keeps the prefix, so a delegate
     * inside its period is shown in place of the manager; no stored row gives an empty string.
     */
    public String getManagerStr(int dept_id){//          "负责人:"+姓名 或 "委托人:"+姓名
      String cname = "";
      String fzrStr = getManagerID(dept_id);
      if(!fzrStr.equals("")){
    	  int fzrid = IncString.formatInt(fzrStr.substring(4));
		  String sql = "select name as name1 from " + tab.get("UserInfo","runadmin")
		             + " where id = " + fzrid;
		  String rVar[][] = queryRowAndCol(sql);
		  // When the name query yields null, every ManagerOfDept row for this unit is deleted and
		  // an empty string is returned, so this display lookup can remove records.
		  if(rVar == null){
	            ExecSql("delete from "+tab.get("ManagerOfDept","runadmin")+" where dept_id='" + dept_id + "'");
	            return cname;
		  }  
		  // Only the last row's name is kept.
		  for(int p = 0 ; p < rVar.length ; p ++){
			    cname = rVar[p][0];  
			    cname = fzrStr.substring(0,4) + cname;
			    
		  }
      }
      return cname;
  }

  /**
   * Scans every row for the unit, and the last row decides the result. A row gives 负责人:user_id,
   * which is replaced by 委托人:devolve_id only when a delegate is set and today lies within its
   * period, so an expired delegation falls back to the manager. No row gives an empty string,
   * which setFzr_Wtr uses to choose between update and insert.
   */
  public String getManagerID(int dept_id){
	  String returnresult = "";
      int    user_id      = -1;
      String devolve_id   = "";
      String sql_getdw    = "select user_id,devolve_id,starttime,endtime from "+tab.get("ManagerOfDept","runadmin")+" where dept_id=" + dept_id;
      String aArr[][]     = queryRowAndCol(sql_getdw);

      for(int i=0;i<aArr.length;i++){
      user_id    = IncString.formatInt(aArr[i][0]);
      devolve_id = aArr[i][1];
      returnresult = "负责人:" + user_id;
      if(!(devolve_id.equals(""))){//委托人
    	String tempSign = "委托人:"+devolve_id;
      	if(isWithinPeriod(aArr[i][2],aArr[i][3])){
      		returnresult = tempSign;
      	}
      	// The period text is stored even when today is outside it.
      	devolvePeriod = getFormatTime(aArr[i][2],aArr[i][3]);
      }
     }//for循环结束 
      
      
      return returnresult;
  }

    /**
     * Returns lasttime from the runoffice table resolved for d.s(), or -1 when nothing is read.
     */
    public int getTime() {
        int    returnInt = -1;
        String sql_t="select lasttime from "+tab.get(d.s(),"runoffice");
        String tempStr=querySingleData(sql_t);
        if(tempStr!=null){
          returnInt=IncString.formatInt(tempStr);
        }
        return returnInt;
    }
    
    //用户所属用户组ID,以逗号隔开
    public String getGroupIdStr(int UserId_sess){
    	 // Matches user_list against the id wrapped in commas, so ,12, cannot match inside 112 or
    	 // 123.
    	 String  sql_group="select group_id from "+tab.get("groupuserlist","runadmin")+" where "
    	                     + Constants.getTextLike("user_list",(","+UserId_sess+","));
         String[] sArr = queryColumn(sql_group);
         String returnStr = "";
         if(sArr == null){
        	 return "";
         }
         for(int i=0;i<sArr.length;i++){
        	 // Rows whose group id formats to a negative number are left out of the comma-joined
        	 // result.
        	 int i_groupID = IncString.formatInt(sArr[i]);
	         if( i_groupID >= 0){
	           if(returnStr.equals("")){  
	             returnStr = sArr[i];
	           }  
	           else{  
	             returnStr = returnStr + "," + sArr[i];  
	           }  
           }
         }
         return returnStr;
    }

    /**
     * 通过ID:Name返回ID
     *
     * @param value
     * @return String 返回相应的值
     */
    public  static String getIdOfStr(String value) {
        String cname = "";

        if (value != null && !value.equals("")) {
            // Splits at the first colon: 12:Sales gives 12, and a value without a colon gives an
            // empty string.
            int pos = value.indexOf(":");
            if (pos != -1) {
                cname = value.substring(0, pos); //记录名.
            }
        }
        return cname;
    }

    /**
     * 通过ID:Name返回Name.
     *
     * @param value
     * @return String 返回相应的值
     */
    public  static String getNameOfStr(String value) {
        String cname = "";

        if (value != null && !value.equals("")) {
            int pos = value.indexOf(":");
            if (pos != -1) {
                // Takes everything after the first colon, so a:b:c gives b:c.
                cname = value.substring(pos + 1); //记录名.
            }
        }
        return cname;
    }
    /*
     * 去掉单位或负责人委托的提示
     * @param UseId_sess 登录用户的ID
     */
   
    public void setReaded(int UseId_sess){
    	// Clears by1 on every row delegated to this user, the flag haveNewWeiTuo looks for;
    	// devolve_id is compared as text because the column is varchar.
    	String sql = "update "+tab.get("ManagerOfDept","runadmin")+" set by1=0 where devolve_id='"+UseId_sess+"'";
    	ExecSql(sql);
    }
    /*
     * 判断该用户是否有被单位或负责人委托的提示
     * @param UseId_sess 登录用户的ID
     * @return boolean
     */
    public boolean haveNewWeiTuo(int UseId_sess){
      // The current day, formatted as yyyyMMdd and parsed back, in milliseconds, so a delegation
      // whose endtime is today still matches.
      long curLongTime =  Md5.formatDate(Md5.date("yyyyMMdd"),"yyyyMMdd").getTime();
      String sql = "select dept_id from "+tab.get("ManagerOfDept","runadmin")+" where devolve_id='"+UseId_sess+"' and endtime>="+curLongTime+" and by1=1";
      // One matching row is enough for true.
      String first = querySingleData(sql);
      if(first == null)
    	  return false;
      else
    	  return true;
    }
    /*
     * 查询个人负责的所有单位.
     * @param UserId_sess 用户ID
     *@return MyList:所有负责单位，若无则为空
     */  
      public MyList getDeptOfSelfManager(int UserId_sess){
    	  // Reads only rows where the user is the manager, not the delegate, and leaves out ids of
    	  // 10000 and above; each unit id becomes a key with value 1.
    	  MyList SelfManagerDept = new MyList() ; 
       	  String sql = "select dept_id  from "+tab.get("ManagerOfDept","runadmin")+" where user_id ="+UserId_sess;
          sql +=" and dept_id <"+10000;
      	  String aArr[] = queryColumn(sql);
      	  if(aArr != null){
      		  for(int i =0 ; i <  aArr.length ; i ++){
      			  String s_tempDeptID = aArr[i];
      			  SelfManagerDept.set(s_tempDeptID,"1");//不用循环子单位               
              }  
      	  }
      	  return SelfManagerDept;
      }

    /*
     * 查询个人负责的所有单位的ID列表(该单位委托时间内)
     * @param userId 用户ID
     *@return 单位ID,以逗号隔开
     */
    public String queryManagerDeptIdStr(int userId) {
    // Expired delegations are cleaned up first: unit rows whose endtime is positive and before
    // today lose their delegate, and user-level rows above 10000 are deleted. An endtime of 0
    // means no limit and is never touched.
    long curLongTime =  Md5.formatDate(Md5.date("yyyyMMdd"),"yyyyMMdd").getTime();
    String sql="update  "+tab.get("ManagerOfDept","runadmin")+" set devolve_id=''"+
               " where endtime>0 and endtime<"+curLongTime+" and dept_id<"+10000;
    ExecSql(sql);
    sql = "delete from "+tab.get("ManagerOfDept","runadmin")+" where endtime>0 and endtime<"+curLongTime+" and dept_id>"+10000;
    ExecSql(sql);
    
    // 负责单位与单位收文权限合并查询
    String q = "select mg.dept_id,mg.starttime,mg.endtime,mg.user_id,mg.devolve_id,p.sourceId "
               +" from "+tab.get("ManagerOfDept","RunAdmin")+" mg"
               +" left join("
               +" select sourceId,targetId from PermitMapping where (permitname='"+"OrgGWReceive"+"'  or permitname='"+"DeptGWReceive"+"')"
               +" )p on p.targetId=mg.dept_id"
               +" where (mg.user_id ="+userId+" or mg.devolve_id = "+userId+")";
    
     // The result always starts with the user's own id, so a user who manages nothing still gets a
     // one-element list.
     String rVal=Integer.toString(userId);
     // PermitOP creates PermitMapping when it is missing, which the query above joins
     PermitOP pop=new PermitOP(pool);
       String[][] aArr = queryRowAndCol(q);
     
     boolean isLegal=false;
     
     // Units whose receiving rights include this user are appended first, using the first column
     // of each row.
     String[][] orgdepts=pop.getUserReceiveDeptOrgGWInfo(userId);
     
     int orgdeptslen=orgdepts==null?0:orgdepts.length;
     // 把单位收文含有这个用户的旗下的,都加上(注意也许本单位就描述到该用户,不加是因为,后来遍历的时候会加上)
     for(int i=0;i<orgdeptslen;i++){
    	rVal+=","+orgdepts[i][0];
     }
     
       for (int i = 0; i < aArr.length; i++) {
          int dept_id =IncString.formatNull(aArr[i][0],0);
          String tempS=IncString.formatNull(aArr[i][1]);
          String tempE=IncString.formatNull(aArr[i][2]);
          int tempUserID = IncString.formatNull(aArr[i][3],0);
          int devolveID  = IncString.formatNull(aArr[i][4],0);
          // 单位收文用户
          int orgDeptgwReceiveuser=IncString.formatNull(aArr[i][5],0);
       	  //devolveManNotAllowed={时候不允许被委托人也进入旗下列表}
       	  // 如果允许进入,有个特殊情况就是，同是被委托人也是委托人，就不放在委托列表之中了。直接加入到管理人中
          if(devolveManNotAllowed && (devolveID == userId && !(tempUserID == userId))){
       	     continue;
          }
          // The manager always qualifies; a delegate only while isWithinPeriod holds for the row's
          // start and end.
          if (tempUserID == userId){//管理人的情况直接放入
         	  isLegal = true;
          }else{//被委托人的情况
         	 isLegal = isWithinPeriod(tempS,tempE);
          }
 
     // A qualifying unit is added only when it has no receiving user or that user is this one;
     // e.g. userId 15 with rows (unit 3, receiver 0) and (unit 4, receiver 22) adds only 3.
     if(isLegal){
		 //orgDeptgwReceiveuser<=0时代表没有设置单位收文用户
		 if(orgDeptgwReceiveuser<=0
				    || orgDeptgwReceiveuser==userId
				    ){
           rVal = rVal +","+ dept_id;
		 }
       }
    }
   
     // Ids may repeat, e.g. a unit from orgdepts that is also managed appears twice.
     return rVal;
    }
    
    
    /**
     * 查询 当前时间 是否在 指定的时间范围内,未设定时间范围时视为在范围内
     * @param tempS/tempE : string
     * @return
     */
	private boolean isWithinPeriod(String tempS, String tempE) {
		boolean isLegal = false;
		String curTime = Md5.date("yyyy-MM-dd");
  	    // Today parsed from yyyy-MM-dd text, the same way setFzr_Wtr derives starttime and
  	    // endtime, so the end day itself passes.
  	    long curLongTime =  Md5.formatDate(curTime,"yyyy-MM-dd").getTime();
       	if(!(tempS.equals("")) && !(tempS.equals("0")) && !(tempE.equals("")) && !(tempE.equals("0"))){
           	 long tempStartTime = 0;
             long tempEndTime   = 0;
           	try{
           		tempStartTime = Long.parseLong(tempS);
           		tempEndTime   = Long.parseLong(tempE);
           	}catch(Exception ex){
           		//为空时，不用作任何处理
           	}
           	if(curLongTime >= tempStartTime && curLongTime <= tempEndTime){
           		isLegal = true;
           	}                                                                                                                                                  
       	}else{
       		isLegal = true;
       	}
       	
       	return isLegal;
	}
    /**
     * Same lookup as getTime; ct() calls this one.
     */
    public int gt() {
        int    returnInt = -1;
        String sql_t="select lasttime from "+tab.get(d.s(),"runoffice");
        String tempStr=querySingleData(sql_t);
        if(tempStr!=null){
          returnInt=IncString.formatInt(tempStr);
        }
        return returnInt;
    }
    
    /**
     * 查询是否是单位的负责人
     * @param userId
     * @return boolean 若为true，则代表是，反之
     */
    public boolean ifDeptManager(int userId){
    	// Includes delegated units without checking the delegation period, and excludes user-level
    	// records.
    	String q=" select dept_id "
    	        +" from "+tab.get("ManagerOfDept","runadmin")
    	        +" where (user_id ="+userId+" or devolve_id = "+userId+")"
    	        +" and dept_id <"+10000;
    	return querySingleData("dept_id", q)==null?false:true;
    }

    /**
     * yyyyMMdd numbers order the same way as dates, so a later day is a larger number; a missing
     * lasttime gives -1 and makes this true.
     */
    public boolean compTime() {//比较当前日期是否大于设定的时间
    	int dateTime = IncString.formatInt(Md5.date("yyyyMMdd"));
    	if(dateTime > getTime()) return true;
    	return false;
    }

    /*
     * 取得管理人的ID和姓名
     * @param dept_id 单位ID
     * @return String 返回相应的值
     */
    public  String getManagerIDandName(int dept_id) {
        // Only the first returned row is used.
        String sql_getdw="select user_id,devolve_id from "+tab.get("ManagerOfDept","runadmin")+" where dept_id='" + dept_id + "'";
        String[] rArr=queryLine(sql_getdw);

        String mid="";
        String cname="";

        if(rArr.length>0){

            int user_id=IncString.formatInt(rArr[0]);
            int devolve_id=IncString.formatInt(rArr[1]);

            // The manager id wins; the delegate id is taken only when no manager id above 0 is
            // stored, and with neither, mid stays empty so the result begins with the colon.
            if(user_id>0){
                mid=user_id+"";
            }else{
                if(devolve_id>0){
                    mid=devolve_id+"";
                }
            }

            // Ids below 10000 are looked up in DeptInfo and others in UserInfo.
            cname=getDeptOrManName(IncString.formatInt(mid));
        }

        return mid+":"+cname;
    }

    /*
     * 取得单位或用户的名称
     * @param dept_id 单位或用户ID
     * @return String 返回单位或用户的名称
     */
    public String getDeptOrManName(int dept_id) {
            String deptName="";
            String sql_getdw="";
            
            // 10000 is the boundary between unit ids and user ids used across this table.
            if(dept_id<10000){
                sql_getdw="select name as name1 from "+tab.get("DeptInfo","runadmin")+" where id="+dept_id;
            }else{
                sql_getdw="select  name as name1  from "+tab.get("UserInfo","runadmin")+" where id="+dept_id;
            }

            deptName=querySingleData("name1", sql_getdw);

            return deptName;
    }

   
    
    /*
     * 创建一个管理人的表
     * 
     * @return int 若为0,创建成功,若为-1,表已存在
     */
    public int createManagerTab(){
    	int rVal = 0;
    	// lsh is an IDENTITY column numbered from 1; the currentDBType 2 inserts leave it out,
    	// while the type 1 inserts take it from TableIndex.
    	if(!ifExistsTab(tab.get("ManagerOfDept","runadmin"))){
          String sql="create table ManagerOfDept (lsh numeric(9) IDENTITY (1,1), dept_id numeric(9),user_id numeric(9) null,devolve_id varchar(9) null, bz varchar(50) null, starttime bigint null, endtime bigint null, by1 numeric(9) null) ";
          ExecSql(sql);
    	}else{
    		rVal = -1;
    	}
    	return rVal;
    }
    /*
     * 比较现在时间并判断是否大于设定的时间
     * @return boolean
     */
    public boolean ct(){
    	// getManagerIdOnlyOnce returns -1 whenever this is true.
    	int dateTime = IncString.formatInt(Md5.date("yyyyMMdd"));
    	int  TimeOf = gt();
    	if(dateTime > TimeOf) return true;
    	return false;
    }
    // 单引号转义,用于拼入SQL字符串常量
    private static String escapeSql(String value){
    	// Doubles each single quote, so a'b becomes a''b inside a quoted SQL literal; null passes
    	// through.
    	return value == null ? null : value.replace("'", "''");
    }
    // HTML字符转义,用于输出纯文本内容
    private static String escapeHtml(String value){
    	// & is replaced first so the entities added afterwards are not escaped again; <b> becomes
    	// &lt;b&gt;.
    	if(value == null) return null;
    	return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    	            .replace("\"", "&quot;").replace("'", "&#39;");
    }
    /**
     * Runs the action named by subType: erase, devolve or set. Each branch resets subType to empty
     * so no later branch runs; the return is empty after an action and the unchanged subType when
     * none matched.
     */
    public String setFzr_Wtr(int UserId_sess,int deptId,int fzrId,String subType){
    	int maxid1=0;
      if(subType.equals("erase")){//消除
    	String SQL_ERASE="";
    	
        // Unit rows keep their manager and lose only the delegation; for user-level ids the rows
        // keyed by the session user's id are deleted, whatever deptId is.
        if(deptId<10000){  
    	SQL_ERASE="update "+tab.get("ManagerOfDept","RUNADMIN")+
    	          " set devolve_id='',starttime=0,endtime=0,bz='',by1=0 where dept_id='"+deptId+"'";
        }else{
        
    	SQL_ERASE="delete from "+tab.get("ManagerOfDept","RUNADMIN")+" where dept_id='"+UserId_sess+"'";
    	
        }
    	ExecSql(SQL_ERASE);
    	subType = "";
      }//消除
      if(subType.equals("devolve")){//委托
    	String SQL_DEVOLVE="";
    	long startTime=0;
    	long endTime  =0;
    	// A date that fails to parse leaves 0, which isWithinPeriod and getFormatTime treat as no
    	// time limit.
    	try{
    	  startTime = Md5.formatDate(devolveStartTime,"yyyy-MM-dd").getTime();
    	  endTime   = Md5.formatDate(devolveEndTime,"yyyy-MM-dd").getTime();
    	}catch(Exception ex){}
        // getManagerID returns empty only when the unit has no row, so an existing row is updated
        // and otherwise one is inserted.
        if(!getManagerID(deptId).equals("")){
    	// The user_id <> fzrId condition leaves the row untouched when the chosen delegate is its
    	// own manager; by1=1 flags the delegation as new for haveNewWeiTuo.
    	SQL_DEVOLVE="update "+tab.get("ManagerOfDept","RUNADMIN")+
    	            " set devolve_id='"+fzrId+"'"+",starttime="+startTime+",endtime="+endTime+",bz='"+escapeSql(bz)
    	            +"',by1=1 "
    	            +" where dept_id='"+deptId+"' and user_id <> '"+fzrId+"'";
        }else{
    	  if(ConfigInfo.currentDBType == 1) {
    	  TableIndex tIdx = new TableIndex(pool);
          maxid1 = tIdx.getOkMaxID("MANAGEROFDEPT","runadmin","lsh");
          // A new row stores deptId as both dept_id and user_id, so for a user-level id the user
          // is recorded as their own manager.
          SQL_DEVOLVE="insert into "+tab.get("ManagerOfDept","RUNADMIN")
                      +" (lsh , dept_id,user_id,devolve_id,starttime,endtime,bz,by1) values("
                      +maxid1+","+deptId+","+deptId+","+fzrId+","+startTime+","+endTime+",'"+escapeSql(bz)+"',1)";
    		}
    	if(ConfigInfo.currentDBType == 2) {
    	  SQL_DEVOLVE="insert into "+tab.get("ManagerOfDept","RUNADMIN")
                      +" (dept_id,user_id,devolve_id,starttime,endtime,bz,by1) values("
                      +deptId+","+deptId+","+fzrId+","+startTime+","+endTime+",'"+escapeSql(bz)+"',1)";
    	}
    	}
      	ExecSql(SQL_DEVOLVE); 
        subType = "";
      }//委托
      if(subType.equals("set")){//设定
    	String SQL_SETFZR="";
      	if(!getManagerID(deptId).equals("")){
      		// Setting a manager clears the delegate and remark but keeps starttime and endtime.
      		SQL_SETFZR="update "+tab.get("ManagerOfDept","RUNADMIN")+
      		          " set user_id='"+fzrId+"',devolve_id='',by1=0,bz='' where dept_id='"+deptId+"'";
      	}else{
      		if(ConfigInfo.currentDBType == 1) {
      		TableIndex tIdx = new TableIndex(pool);
            maxid1 = tIdx.getOkMaxID("MANAGEROFDEPT","runadmin","lsh");
      	    SQL_SETFZR="insert into "+tab.get("ManagerOfDept","RUNADMIN")+
      	               " (lsh,dept_id,user_id,devolve_id) values("+maxid1+","+deptId+","+fzrId+",'')";
      		}
      		if(ConfigInfo.currentDBType == 2) {
          	    SQL_SETFZR="insert into "+tab.get("ManagerOfDept","RUNADMIN")+
        	               " (dept_id,user_id,devolve_id) values("+deptId+","+fzrId+",'')";
      		}
      	}
        ExecSql(SQL_SETFZR);
        subType = "";
    	
      }//设定
    
    	return subType;
    
    }
    /**
     * 生成单位及人员的选择框HTML.
     * @param UserId_sess：为当前用户ID
     * @param deptId：当前所属单位ID
     * @param subType：执行操作类别
     * @return
     */
    public String getDept_User_SelectHTML(int UserId_sess,int deptId,String subType,String typeSet,String cnname) {
       // In setfzr mode the select is named fzr_id, the unit id travels in a hidden field, and
       // each unit is followed by its users; otherwise the select is named dept_id and lists units
       // only.
       StringBuffer selectstr = new StringBuffer();
       String tempsql="";
       // For this yhEname value the units are limited to hierarchies that begin with
       // InfoOP.getBGTHierarchy().
       if(UserVar.yhEname.equalsIgnoreCase("QHzfbgt")){
        	tempsql = " and hierarchy like '"+InfoOP.getBGTHierarchy()+"%'"  ; 
        }
       String fontStyle="";
       if(subType.equals("setfzr")){
        fontStyle = " style='color:buttonshadow' ";
        selectstr.append("<input type='hidden' name='dept_id' id='dept_id' value='" + deptId + "'>");
        selectstr.append("<select name=fzr_id style='width:530' size=20>");
        
       }else{
         fontStyle = "";
         selectstr.append("<select name=dept_id style='width:530' size=20>");
       }
       
       // Every query returns six columns: id, name, hierarchy, start, end and tabindex; this
       // default one leaves start and end empty.
       String SQL_PS=" select id,name,hierarchy,'','',tabindex from "+tab.get("DeptInfo","RunAdmin")+" where id>1  and superior_id<>-9 "+tempsql
    		         +" order by hierarchy ";
       // person mode outside setfzr lists only units the session user manages, with their
       // delegation times.
       if(typeSet.equals("person") && !subType.equals("setfzr")){
    	   
    	   
            SQL_PS = " select di.id,di.name,di.hierarchy,mg.starttime,mg.endtime,di.tabindex from "+tab.get("DeptInfo","RunAdmin")
            +" di, "+tab.get("ManagerOfDept","RUNADMIN")
            +" mg "
            +" where di.id = mg.dept_id"
            +" and mg.user_id="+UserId_sess
            +" and di.superior_id<>-9 order by hierarchy ";
       }else if(typeSet.equals("person") && subType.equals("setfzr")){
          // person mode in setfzr lists units sharing the first eight hierarchy characters with
          // the user's own unit; a hierarchy that is missing or eight characters or shorter keeps
          // the default query.
          String str_hierarchy= querySingleData("select hierarchy from "+tab.get("DeptInfo","RunAdmin")+" where superior_id<>-9"
        		  						+" and id in(select dept_id from "+tab.get("UserInfo","runadmin")+" where id="+UserId_sess+")");
    	  if(str_hierarchy!=null && str_hierarchy.length()>8 ){
    		  SQL_PS=" select id,name,hierarchy,'','',tabindex from "+tab.get("DeptInfo","RunAdmin")
    		         +" where id>1 and superior_id<>-9 and "+Constants.substr+"(hierarchy,1,8)='"+str_hierarchy.substring(0,8)+"'"
    		         + " order by hierarchy ";
    		 
    	   }
       }
       
       String[][] rowDeptInfo = queryRowAndCol(SQL_PS);
       // 按排序索引值
       if(rowDeptInfo!=null){
        // Rows arrive ordered by hierarchy, and Arrays.sort on objects is stable, so pairs the
        // comparator calls equal keep that order; otherwise rows are ordered by the tabindex of
        // the units where their hierarchies part.
        Arrays.sort(rowDeptInfo, new Comparator(){
        	// Maps each hierarchy seen in a comparison so far to its tabindex; an ancestor not yet
        	// seen reads as 0.
        	private MyHash deptIndex=new MyHash();
			public int compare(Object o1, Object o2) {
				String[] dept1=(String[]) o1;
				String[] dept2=(String[]) o2;
                String d_name1 = dept1[1];
                String d_hier1 = IncString.formatNull(dept1[2]);
                int tabindex1 = IncString.formatNull(dept1[5],0);
                String d_name2 = dept2[1];
                String d_hier2 = IncString.formatNull(dept2[2]);
                int tabindex2 = IncString.formatNull(dept2[5],0);
                // 设置单位的排序标识
                deptIndex.set(d_hier1,String.valueOf(tabindex1));
                deptIndex.set(d_hier2,String.valueOf(tabindex2));
                int n=0;
                // 长度
                int len1=d_hier1.length();
                int len2=d_hier2.length();
                // Four characters per level. For 000100020003 against 000100050001 the parents
                // 00010002 and 00010005 differ but share 0001, so the loop stops at those two and
                // their tabindex values are compared; rows with the same parent compare their own
                // tabindex.
                if(len1==len2){
                	// 如果两个的等级数相同,且去掉最后的标识后标识符不相同,则按上级单位的tabindex比较
                	// 这样可以保证非底层单位之间的排序情况不随机化
                	int templen1=len1-4;
                	int templen2=len2-4;
                	String temphire1=d_hier1.substring(0,templen1);
                	String temphire2=d_hier2.substring(0,templen2);
                	if(!temphire1.equals(temphire2)){
                	   while(!(temphire1.equals(temphire2))){
                		  templen1-=4; 
                		  templen2-=4;
                		  // Stops when going up one more level would reach the common ancestor or
                		  // use up the characters.
                		  if(templen1<=0 || templen2<=0 || d_hier1.substring(0,templen1).equals(d_hier2.substring(0,templen2))){
                        	 break;
                		  }
                		  temphire1=temphire1.substring(0,templen1);
                		  temphire2=temphire2.substring(0,templen2);
                	   }
                	   if(!temphire1.equals("") && !temphire2.equals("")){
                	      tabindex1=deptIndex.get(temphire1,0);
                	      tabindex2=deptIndex.get(temphire2,0);
                	      // If either ancestor's tabindex is unknown the two are made equal,
                	      // giving 0.
                	      if(tabindex2==0 || tabindex1==0){
                		  //需要设置，否则n也为0
                	      tabindex1=tabindex2;
                	      }
                	   }
                	}
                }else{
                	// 层级不同时，取较长者截取到相同长度的上级单位的tabindex比较
                	if(len1<len2){
                		// Different depths: the deeper hierarchy is cut to the other's length,
                		// e.g. 00010002 with tabindex 5 against 000100010003 compares 5 with the
                		// tabindex of 00010001; a unit against its own descendant compares equal.
                		tabindex2=deptIndex.get(d_hier2.substring(0,len1),0);
                	}else{
                		tabindex1=deptIndex.get(d_hier1.substring(0,len2),0);
                	}
                	if(tabindex2==0 || tabindex1==0){
                		//需要设置，否则n也为0
                		tabindex1=tabindex2;
                	}
                }
                if(tabindex1==tabindex2){
                   // 相同的情况只好等于原默认排序
                   n=0;
                }else{
                   // A negative value puts the first row earlier.
                   n=tabindex1-tabindex2;
                }
                return n;
			}
          });
       }
       
        int d_id=0;
        String d_name="";
        String d_hier="";
        String managerStr="";
        String spn = "";
       if(rowDeptInfo!=null)
       {
       int deptInfoLen = rowDeptInfo.length;
       MyHash beenDisplayDept = new MyHash();
       for(int i=0;i<deptInfoLen;i++){
       // -888 stands in when the id is empty.
       d_id   = IncString.formatNull(rowDeptInfo[i][0],-888);
       d_name = rowDeptInfo[i][1];
       d_hier = rowDeptInfo[i][2];
       beenDisplayDept.set(d_hier,"1");
       if (d_hier!=null && !d_hier.equals(""))
       {
        // A unit deeper than two levels is skipped when its parent's hierarchy was not recorded by
        // an earlier row of the sorted list.
        int le=d_hier.length();
        if(le>8){
         le-=4;
         String parentHier = d_hier.substring(0,le);
         if(!beenDisplayDept.get(parentHier).equals("1")){
         	continue;
         }
        }
        managerStr = getManagerStr(d_id);
        // Only a delegation inside its period gives 委托人 here; it is shown as 被委托人 with the row's
        // times, and the default query's empty times give the no-limit text.
        if(managerStr!=null && managerStr.startsWith("委托人")&& rowDeptInfo[i].length>3){
        	managerStr = "被"+managerStr;
        	String startTime = rowDeptInfo[i][3];
        	String endTime   = rowDeptInfo[i][4];
        	managerStr += getFormatTime(startTime, endTime);
        }
        if(!managerStr.equals("")){
           managerStr = "("+managerStr+")";
           fontStyle = " style='color:darkred' ";
        }else{
           fontStyle = " style='color:buttonshadow' ";
        }
        spn = "";
        if (d_hier!=null)
        {
        // One step of four spaces per level beyond the first, so a 12-character hierarchy gets
        // two.
        for (int j = 1; j < d_hier.length() / 4; j++) {
        spn += "&nbsp;&nbsp;&nbsp;&nbsp;";
        }
        }
        
        String isSelect = "";
        // The option whose id equals deptId is preselected.
        if(d_id == deptId) {
        	isSelect = "selected";
        }else{
        	isSelect = "";
        }
        selectstr.append("<option value='" + d_id + "' "+isSelect+" "+fontStyle+" >" + spn + escapeHtml(d_name) +escapeHtml(managerStr)+ "</option>");
        
        
        String SQL_USERINFO = "";
        if(subType.equals("setfzr")){
        // Users of the unit follow it sorted by tabindex, indented two more spaces, leaving out
        // users whose email equals the deleted-person flag.
        SQL_USERINFO = "select id as id1,name as name1 from "+tab.get("UserInfo","RUNADMIN")+" where dept_id='" + d_id + "' and email<>'"+GwSign.getdeleteManFlag()+"' order by tabindex";
        String[][] rowUserInfo = queryRowAndCol(SQL_USERINFO);
        String u_id = "";
        String u_name = "";
        String spn1 = "";
        if(rowUserInfo!=null){
        	int userInfoLen = rowUserInfo.length;
        for(int j=0; j<userInfoLen; j++){
        u_id     = rowUserInfo[j][0];
        u_name   = rowUserInfo[j][1];
        spn1 = spn + "&nbsp;&nbsp;";
        selectstr.append("<option value='" + escapeHtml(u_id) + "' style='color:blue'>" + spn1 + escapeHtml(u_name) + "</option>");
        }
        }
        }
        }
       }
       }
       // Appends the session user's own user-level record, a separator, and one empty-valued line
       // per delegation made to this user.
       if (typeSet.equals("person") && !subType.equals("setfzr")) {
    	   
        managerStr = getManagerStr(UserId_sess);
        if(managerStr!=null && managerStr.startsWith("委托人")){
        	// devolvePeriod was just set by the getManagerID call inside getManagerStr when the
        	// user's row has a delegate.
        	managerStr = "被"+managerStr+devolvePeriod;
        }
        if(!managerStr.equals("")){
          managerStr = "("+managerStr+")";
          fontStyle = " style='color:darkred' ";
        }else{
          fontStyle = " style='color:buttonshadow' ";
        }
        // spn still holds the indentation of the last unit row.
        selectstr.append("<option value='" + UserId_sess + "'"+fontStyle+">" + spn + escapeHtml(cnname)+escapeHtml(managerStr)+"</option>");
        selectstr.append("<option value=''>====================================================================</option>");
        // Lists every row naming the session user as delegate together with the manager's name; no
        // period filter is applied here.
        String SQL_BEI ="select mg.dept_id as id1,ui.name as name1,mg.starttime,mg.endtime from "
         +tab.get("ManagerOfDept","RUNADMIN")
         +" mg, "+tab.get("UserInfo","RUNADMIN")
         +" ui where ui.id=mg.user_id "
         +"and mg.devolve_id='"+UserId_sess+"'" ;

		String rowBei[][] = queryRowAndCol(SQL_BEI);
		if (rowBei != null) {
			int rowBeiLen = rowBei.length;
			String fzr_name = "";
			String dept_name = "";
			String beiText = "";
			Date StartTime   = null;
			String s_StartTime = "";
			Date endTime     = null;
			String s_endTime = "";
			String DisplayPeriod = "";
			
			for (int i = 0; i < rowBeiLen; i++) {
        // deptId is reused; ids below 10000 are units, others are users who handed over their own
        // affairs.
        deptId = IncString.formatNull(rowBei[i][0],-888);
        fzr_name = rowBei[i][1];
        dept_name = getDeptOrManName(deptId);
        s_StartTime = rowBei[i][2];
        s_endTime   = rowBei[i][3];
        DisplayPeriod = getFormatTime(s_StartTime,s_endTime);
        if(deptId<10000){
        	beiText =fzr_name+ "已将" + dept_name + "的负责人身份委托给您"+DisplayPeriod;
	        }else{
	        	beiText = dept_name + "已委托您处理他的事务"+DisplayPeriod+"！";
	        }
          selectstr.append("<option value='' style='color:buttonshadow'>" + spn + escapeHtml(beiText) + "</option>");
        }
      }
    }
       
       selectstr.append("</select>");
       return selectstr.toString();
    }

	/**
	 * 根据两个数值的时间返回相应的时间格式串
	 * @param s_StartTime 开始时间毫秒数
	 * @param s_endTime 结束时间毫秒数
	 * @return String 格式的时间串
	 */
	public static String getFormatTime(String s_StartTime, String s_endTime) {
		String DisplayPeriod = "";
		s_StartTime = IncString.formatNull(s_StartTime);
		s_endTime   = IncString.formatNull(s_endTime);
    	// Either value empty or 0 means no limit; otherwise both millisecond values are shown as
    	// yyyy年MM月dd日, and a parse failure leaves an empty string.
    	if(s_StartTime.equals("0") || s_endTime.equals("0")||s_StartTime.equals("") || s_endTime.equals("")){
    		DisplayPeriod = "(无时间限制)";
    	}else{
    		try{
    		s_StartTime = Md5.formatDate(Md5.formatDate(Long.parseLong(s_StartTime)), "yyyy年MM月dd日");
    	    s_endTime   = Md5.formatDate(Md5.formatDate(Long.parseLong(s_endTime)), "yyyy年MM月dd日");
    	    DisplayPeriod = "(委托时间:从" + s_StartTime + "到" + s_endTime + ")";
    		} catch (Exception ex) {
    		}
    	}
		return DisplayPeriod;
	}
	/**
	 * Builds an instance on the shared pool and prints the manager id of unit 41, or the exception
	 * raised.
	 */
	public static void main(String[] args) {
		ManagerOfDept manager = null;
		try {
		  ConnectionPool pool = ConnectionPool.getPool();
		   manager = new ManagerOfDept(pool);
		  System.out.println(manager.getManagerIdOnlyOnce(41));
		} catch (Exception e) {
			System.out.println(e);	
		}
		
	}
}
