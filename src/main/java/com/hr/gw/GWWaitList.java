/*
 * Builds SQL over the gwlist document table and runs it through the inherited query helpers to
 * list and count documents for a user's scope. The scope is the id string from
 * ManagerOfDept.queryManagerDeptIdStr, matched against gw.actorid. Urgency filters and the
 * source-unit filter join per-year GWBROWSESHOT_/gwbrowseshot_ snapshot tables, and copy and
 * distribution data comes from per-year copytrace tables. Each instance caches the id string in
 * userIds and the year list in ndArray; both are loaded once and reused by later calls. Call
 * setLaiWenDw before a list method so that the source-unit join and condition are added.
 */
package com.hr.gw;

import com.hr.mission.Mission;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.SaveFormData;
import com.hr.user.MissionExport;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.PoolConfig;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 公文待阅列表
 */
public class GWWaitList extends BaseDataOP{
	// 流程分类（workflow.sortnum），为-1时不按分类过滤
	private int workFlowTypeId=-1;
	
	public GWWaitList(Object _pool){
		super(_pool);
	}
	
	/**
	 * A workFlowTypeId of 0 or more makes the copy-trace count and list queries join workflow rows
	 * whose sortnum equals it.
	 */
	public GWWaitList(Object _pool,int _WorkFlowTypeId){
		super(_pool);
		this.workFlowTypeId=_WorkFlowTypeId;
	}
	
	// 来文单位限制条件值
	private String[] laiWenDwConditions=null;
	/**
	 * The flag "t" in any letter case keeps rows whose field value is 'T' or has no value; any
	 * other flag becomes one equality, with single quotes doubled, so "F" gives ='F'. Each
	 * fragment is later placed after a ".vars " column by getToDoListSQLOnOneCondition.
	 */
	public void setLaiWenDw(String LaiWenDwFlag){
		if(LaiWenDwFlag.equalsIgnoreCase("t")){
			laiWenDwConditions=new String[2];
			laiWenDwConditions[0]="='T'";// tab_shouwenfenlei_zihao
			laiWenDwConditions[1]=" is null ";// tab_shouwenfenlei_zihao
		}else{
			laiWenDwConditions=new String[1];
			laiWenDwConditions[0]="='"+LaiWenDwFlag.replace("'","''")+"'";// tab_shouwenfenlei_zihao
		}
	}
	
	/**
	 * 获取公文待办事务列表
	 * @param workflowid
	 */
	public String[][] getWaitDealGWList(int toprow,int workflowid,int userid,int type,String readDealTaskIds){
		// Same list starting at offset 1.
		return getWaitDealGWList(1,toprow,workflowid,userid,type,readDealTaskIds);
	}
	
	/**
	 * 获取公文待办事务列表
	 * @param workflowid
	 */
	public String[][] getWaitDealGWList(int offset,int toprow,int workflowid,int userid,int type,String readDealTaskIds){
		String[][] list=null;
		// Keeps only the integer tokens, so "5, x,7" becomes "5,7" before it is placed inside not
		// in(...).
		readDealTaskIds=toIdList(readDealTaskIds);
		ManagerOfDept manager=new ManagerOfDept(pool);
		String userIds=manager.queryManagerDeptIdStr(userid);
		// Storing the id string here means loadNdArray reuses it instead of querying ManagerOfDept
		// again.
		this.setUserIds(userIds);
		int year=IncString.formatInt(Md5.date("yyyy"));
		// 处理controlvalue字段（1: Oracle，2: SQL Server）
		String controlvalue="controlvalue";
		// The snapshot value is cast to a string on database type 1 or 2 so it can be compared
		// with the text values below; other types use the raw column.
		if(PoolConfig.currentDBType==1) controlvalue="to_char(controlvalue)";
		else if(PoolConfig.currentDBType==2) controlvalue="CONVERT(varchar(50),controlvalue)";
		String fields="u.name as sendcname,gw.sendtime,gw.sortnum,gw.id,gw.step,gw.title,gw.actorid,gw.workflowid,gw.status,gw.currenttaskid,gw.year";
		List tabs=new ArrayList();
		// Statuses 6 and 9 are excluded. Type 1 keeps rows that are not marked 紧急 or 特急, or have
		// no value; since AND binds tighter than OR, this reads as null OR (not 紧急 AND not 特急).
		// The outer parentheses keep that OR from escaping the other AND conditions.
		String wheresql=" where gw.workflowid="+workflowid+" and gw.status<>6 and gw.status<>9"
		+((!isEmpty(readDealTaskIds))?(" and gw.currenttaskid not in("+readDealTaskIds+")"):"")
		+" and gw.actorid in("+userIds+")"
		+" and ("+((type==1)?"gwbro.huanji is null or gwbro.huanji<>'紧急' and gwbro.huanji<>'特急'"
				:"gwbro.huanji='紧急' or gwbro.huanji='特急'")+")";
		
		// ndArray is cached, so a later call with a different workflowid still uses the years
		// loaded first.
		loadNdArray(userid,workflowid);
		int ndLen=0;
		if(ndArray!=null) ndLen=ndArray.length;
		
		// Builds one table source per cached year whose snapshot table exists; missing years are
		// skipped, so the list can be empty.
		for(int i=0;i<ndLen;i++){
			String gwbrow="GWBROWSESHOT_"+ndArray[i];
			if(ifExistsTab(gwbrow)){
				tabs.add("gwlist gw"
							  +" join( select listid,"+controlvalue+" huanji from "+gwbrow+" where workflowid="+workflowid+" and controlname='tab_fawen_huanji' ) gwbro on gwbro.listid=gw.id "
							  +" join("
							  +" select id,name from "+tab.get("UserInfo","RunAdmin")
							  +" ) u on u.id=gw.senderid"
				);
			}
		}
		
		// 获取来文分类（如：来文单位）关联SQL
		String[] laiWhereSQL=null;
		if(laiWenDwConditions!=null){
			// Element 0 is the left-join text and element 1 is the " and (...)" condition; a null
			// result means no years were cached.
			laiWhereSQL=getToDoListSQLOnOneCondition(workflowid,"tab_shouwenfenlei_zihao",laiWenDwConditions, userid,"gw");
			if(laiWhereSQL!=null) wheresql+=laiWhereSQL[1];
		}
		
		int len=tabs.size();
		String[] tabsarry=new String[len];
		for(int i=0;i<len;i++){
			tabsarry[i]=(String)tabs.get(i);
			// The same join text, which covers every cached year, is appended to each year's
			// source.
			if(laiWhereSQL!=null) tabsarry[i]+=" "+laiWhereSQL[0];
		}
		
		// Pages by toprow and offset, counts on gw.id, and sorts newest first.
		list=queryRowAndCol(toprow,offset,fields,"gw.id",tabsarry,wheresql,"order by gw.sendtime desc");
		return list;
	}
	
	/**
	 * 获取公文已读事务列表
	 * @param workflowid
	 */
	public String[][] getReadGWList(int toprow,int workflowid,int userid,String readDealTaskIds){
		// Same list starting at offset 1.
		return getReadGWList(1,toprow,workflowid,userid,readDealTaskIds);
	}
	
	/**
	 * 获取公文已读事务列表
	 * @param workflowid
	 */
	public String[][] getReadGWList(int offset,int toprow,int workflowid,int userid,String readDealTaskIds){
		readDealTaskIds=toIdList(readDealTaskIds);
		ManagerOfDept manager=new ManagerOfDept(pool);
		String userIds=manager.queryManagerDeptIdStr(userid);
		String tabname="gwlist gw join(select id,name from "+tab.get("UserInfo","RunAdmin")+") u on u.id=gw.senderid";
		String fields="u.name as sendcname,gw.sendtime,gw.sortnum,gw.id,gw.step,gw.title,gw.actorid,gw.workflowid,gw.status,gw.currenttaskid,gw.year";
		// Read documents have sortnum above 0 and either status 9 or a current task among the
		// given ids.
		String wheresql=" where gw.workflowid="+workflowid+" and gw.sortnum>0 "
		+" and (gw.status=9"+((!isEmpty(readDealTaskIds))?(" or gw.currenttaskid in("+readDealTaskIds+")"):"")+")"
		+" and gw.actorid in("+userIds+")";
		String[] laiWhereSQL=null;
		if(laiWenDwConditions!=null){
			laiWhereSQL=getToDoListSQLOnOneCondition(workflowid,"tab_shouwenfenlei_zihao",laiWenDwConditions, userid,"gw");
			if(laiWhereSQL!=null){
				// The join text is added to the single source and the matching condition to the
				// where clause.
				tabname+=laiWhereSQL[0];
				wheresql+=laiWhereSQL[1];
			}
		}
		return queryRowAndCol(toprow,offset,fields,"gw.id",tabname,wheresql,"order by gw.sendtime desc");
	}
	 
	/**
	   * 判断字符串是否为空
	   * @param str String
	   * @return boolean
	   */
	
	  public boolean isEmpty(String str){
	    // Whitespace-only strings count as empty.
	    return (str == null||str.trim().equals(""));
	  }
	
	private static boolean isNumeric(String str){
		// Allows an optional minus sign and digits only after trimming, so "12 " passes while
		// "1.5" and "" do not.
		return str!=null&&str.trim().matches("-?\\d+");
	}
	
	/**
	 * Null stays null. If no token is numeric the result is "", which isEmpty treats as empty, so
	 * callers leave out the in/not in clause.
	 */
	private static String toIdList(String ids){
		if(ids==null) return null;
		StringBuffer sb=new StringBuffer();
		String[] parts=ids.split(",");
		for(int i=0;i<parts.length;i++){
			String p=parts[i].trim();
			if(isNumeric(p)){
				if(sb.length()>0) sb.append(",");
				sb.append(p);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 获取公文已办事务列表
	 * @param workflowid
	 */
	public String[][] getDealingGWList(int toprow,int workflowid,int userid){
		// Same list starting at offset 1.
		return getDealingGWList(1,toprow,workflowid,userid);
	}
	
	/**
	 * 获取公文已办事务列表
	 * @param workflowid
	 */
	public String[][] getDealingGWList(int offset,int toprow,int workflowid,int userid){
		ManagerOfDept manager=new ManagerOfDept(pool);
		String userIds=manager.queryManagerDeptIdStr(userid);
		String tabname="gwlist gw,"+tab.get("UserInfo","RunAdmin")+" u";
		String fields="u.name as sendcname,gw.sendtime,gw.sortnum,gw.id,gw.step,gw.title,gw.actorid,gw.workflowid,gw.status,gw.currenttaskid,gw.year";
		// Lists documents at sortnum 0 that are still open and held by someone outside the id
		// string but inside one of its departments. The same string is matched against actorid and
		// against the user table's dept_id.
		String wheresql=" where gw.workflowid="+workflowid+" and gw.sortnum=0 "
		+" and gw.status<>6 and gw.status<>9"
		+" and gw.actorid not in("+userIds+")"
		+" and gw.actorid in(select id from "+tab.get("UserInfo","RunAdmin")+" where dept_id in("+userIds+"))"
		+" and gw.senderid=u.id";
		return queryRowAndCol(toprow,offset,fields,"gw.id",tabname,wheresql,"order by gw.sendtime desc");
	}
		
		
	/**
	 * 获取领导批示信息
	 * @return
	 */
	public String[][] getAlertLDPSInfo(int workflowid,int userid){
		   // The title and content columns are empty placeholders, filled below for each alert
		   // row.
		   String sql="select objid,workflowid,gwid,gwnd,writeid,writedate,'' as title,'' as pscontent from  psalertinfo"
			   +" where alertuserid="+userid;
		   String[][] alertlist = null;  
		   try{
		    
			   alertlist=queryRowAndCol(sql);
			   GWSearchResult gwsop=new GWSearchResult(-1);
			   // Column 2 is the document id and column 3 its year; together they select the
			   // snapshot. Columns 6 and 7 take its biaoti and departmentadvice_ldps values.
			   for(int i=0;i<alertlist.length;i++){
				    int gwid=IncString.formatInt(alertlist[i][2]);
				    int nd=IncString.formatInt(alertlist[i][3]);
				    MyHash hash=gwsop.getGWBrowseshot(this,gwid,nd);
				    alertlist[i][6]=hash.get("biaoti");
				    alertlist[i][7]=hash.get("departmentadvice_ldps");
				    hash=null;
			   }
			   gwsop=null;
		   }
		   catch(Exception ex){}
		   return alertlist;
	}
	
	/**
	 * 获取各项具体值
	 * @param workflowid
	 * @param userid
	 * @return
	 */
	public MyHash getInfo(int workflowid,int userid,String readDealTaskIds,boolean istjzb){
		String sql=null;
		MyHash hash=new MyHash();
		readDealTaskIds=toIdList(readDealTaskIds);
		
		// 如果是任务管理
		if(workflowid==8888){
			String wheresql="where 2>1 "+
			new Mission(pool).getWaitTodoWhereSQL(userid);
			// Dates are zero-padded yyyy-MM-dd strings, so the string comparisons below follow
			// calendar order.
			String today=Md5.date("yyyy-MM-dd");
			// Overdue means an end date is present and earlier than today.
			sql="select count(id) from missiontask "+wheresql+" and (enddate is not null and enddate>' ') and enddate<'"+today+"'";
			hash.set("超期任务",querySingleData(sql));
			
			// Due for filling means the end date is today or later and by8 is on or before today.
			sql="select count(id) from missiontask "+wheresql+" and enddate>='"+today+"' and '"+today+"'>=by8";
			hash.set("到时填报",querySingleData(sql));
			
			// In progress means no end date or one not yet passed, and by8 empty or later than
			// today.
			sql="select count(id) from missiontask "+wheresql+" and (enddate='' or enddate is null or enddate>='"+today+"') and (by8='' or by8 is null or by8>'"+today+"')";
			hash.set("办理中",querySingleData(sql));
			return hash;
		}
		
		ManagerOfDept manager=new ManagerOfDept(pool);
		String userIds=manager.queryManagerDeptIdStr(userid);
		int nd=IncString.formatInt(Md5.date("yyyy"));
		// 处理controlvalue字段（1: Oracle，2: SQL Server）
		String controlvalue="controlvalue";
		if(PoolConfig.currentDBType==1) controlvalue="to_char(controlvalue)";
		else if(PoolConfig.currentDBType==2) controlvalue="CONVERT(varchar(50),controlvalue)";
		
		int jijiancount=0;
		int banjiancount=0;
		int yuejiancount=0;
		int zaibancount=0;
		
		// 找出近十年内存在GWBROWSESHOT_年份表的年份
		for(int i=nd;i>=nd-10;i--){
			String gwbrow="GWBROWSESHOT_"+i;
			if(ifExistsTab(gwbrow)){
				// 统计急件数
				sql="select count(gw.id) "
				+" from gwlist gw "
				+" join( select listid,"+controlvalue+" huanji from GWBROWSESHOT_"+i+" where controlname='tab_fawen_huanji' ) gwbro on gwbro.listid=gw.id "
				+" where gw.workflowid="+workflowid+" and gw.year="+i+" and gw.status<>6 and gw.status<>9"
				+((!isEmpty(readDealTaskIds))?(" and gw.currenttaskid not in("+readDealTaskIds+")"):"")
				+" and gw.actorid in("+userIds+")"
				+" and (gwbro.huanji='紧急' or gwbro.huanji='特急')";
				// formatNull turns the count string into an int, using 0 when it is empty.
				jijiancount+=IncString.formatNull(querySingleData(sql),0);
				
				// 统计办件数
				sql="select count(gw.id) "
				+" from gwlist gw "
				+" join( select listid,"+controlvalue+" huanji from GWBROWSESHOT_"+i+" where controlname='tab_fawen_huanji' ) gwbro on gwbro.listid=gw.id "
				+" where gw.workflowid="+workflowid+" and gw.year="+i+" and gw.status<>6 and gw.status<>9"
				+((!isEmpty(readDealTaskIds))?(" and gw.currenttaskid not in("+readDealTaskIds+")"):"")
				+" and gw.actorid in("+userIds+") "
				+" and (gwbro.huanji is null or gwbro.huanji<>'紧急' and gwbro.huanji<>'特急')";
				// Uses the same filters as the urgent count, with the urgency test inverted.
				banjiancount+=IncString.formatNull(querySingleData(sql),0);
			}
		}
		
		// 阅件数目
		sql="select count(gw.id)  from gwlist gw"
		+" where gw.workflowid="+workflowid+" and gw.sortnum>0 " 
		+" and (gw.status=9"+((!isEmpty(readDealTaskIds))?(" or gw.currenttaskid in("+readDealTaskIds+")"):"")+")"
		+" and gw.actorid in("+userIds+")";
		yuejiancount+=IncString.formatNull(querySingleData(sql),0);
		
		// The in-progress count uses the same conditions as getDealingGWList and is only computed
		// when istjzb is true; otherwise it stays 0.
		if(istjzb){
			// 在办件数
			String userinfo=tab.get("UserInfo","RunAdmin");
			sql="select count(gw.id)  from gwlist gw"
			+" where gw.workflowid="+workflowid+" and gw.sortnum=0 "
			+" and gw.status<>6 and gw.status<>9 "
			+" and gw.actorid not in("+userIds+")"
			+" and gw.actorid in(select id from "+userinfo+" where dept_id in("+userIds+"))";
			zaibancount+=IncString.formatNull(querySingleData(sql),0);
		}
		
		// 设置值
		hash.set("急件",String.valueOf(jijiancount));
		hash.set("办件",String.valueOf(banjiancount));
		hash.set("阅件",String.valueOf(yuejiancount));
		// The key 办理中 is also one of the task-management keys above, but here it holds the
		// document count.
		hash.set("办理中",String.valueOf(zaibancount));
		
		return hash;
	}
	
	/**
	 * 主函数，用于测试
	 */
	public static void main(String[] args){
		// Prints the copy and distribution info for two ids of one year, filtered to a single
		// sender.
		GWWaitList op=new GWWaitList(null);
		MyHash hash=op.getGWBingXingInfo("2008:2385,2008:2378",10385);
		System.out.println(hash);
	}
	
	public static void main1(String[] args){
		GWWaitList op=new GWWaitList(null);
		String[][] vals=null;
		
		// 测试按个人id统计公文各项数值操作
		MyHash hash=op.getInfo(2,10459,"",true);
		System.out.println(hash);
		
		// 测试阅件公文列表
		String[] fenlei=new String[]{"F","G","X","T"};
		for(int k=0;k<fenlei.length;k++){
			op.setLaiWenDw(fenlei[k]);
			// Runs the read list once per source-unit flag, so that flag is the one in effect for
			// each pass.
			vals=op.getReadGWList(10,2,10381,"5");
			System.out.println("--------------阅件-------"+vals.length+"-----------------");
			for(int i=0;i<vals.length;i++){
				
			}
		}
	}
	
/***************************************以下为企业内部办文调用************************************/
	public MyHash gwNum = new MyHash();
	//流程中的userId 逗号分开string;
	private String userIds=null;
	/**
	 * Setting this before loadNdArray runs keeps it from loading the id string itself.
	 */
	public void setUserIds(String ids){
		this.userIds=ids;
	}
	
	//当前年份数组
	private String[] ndArray=null;
	/**
	 * Fills each cache only while it is null. Years come from gwlist rows of this workflow and
	 * scope, excluding debug workflows and statuses 6 and 9999.
	 */
	private void loadNdArray(int sessUserId,int workflowid){
		if(userIds==null){
			ManagerOfDept manager=new ManagerOfDept(this.getCurPool());
			userIds=manager.queryManagerDeptIdStr(sessUserId);
		}
		if(ndArray==null){
			String userIdStr=" gw.actorid in("+userIds+")";
			String sql="";
			sql="select distinct gw.year as nd from gwlist gw,workflow wf where gw.workflowid="+workflowid
			+" and "+userIdStr
			+" and wf.id=gw.workflowid and wf.debug=0 and  gw.status<>6 and gw.status<>9999 ";
			ndArray=queryColumn(sql);
		}
	}
	
	/**
	 * 获取跟卡片相关的公文条件
	 * @param workflowid --同日志型公文类别id
	 * @param fieldName   列名
	 * @param vals   需要的值
	 * @param gwlisAlis 公文列表的别名
	 * @param sessUserId 当前用户id
	 * @return SQL条件
	 */
	public String[] getToDoListSQLOnOneCondition(int workflowid,String fieldName,String[] vals,int sessUserId,String gwlisAlis){
		loadNdArray(sessUserId,workflowid);
		if(vals==null){
			// Passing null values uses the conditions stored by setLaiWenDw.
			vals=laiWenDwConditions;
		}
		int len=0;
		String[] arr=ndArray;
		String SQL="";
		MissionExport miss=new MissionExport(pool);
		// The conversion text comes from MissionExport, so the cast matches the database in use.
		String func=miss.function_convert("controlvalue","varchar(50)");
		String whereSQL=null;
		// With no cached years both parts are missing and null is returned; callers test for null.
		if(arr!=null){
			len=arr.length;
			for(int j=0;j<len;j++){
				String tempND=arr[j];
				// The alias combines the Md5.md5(5) output with the year, so each year's join has
				// a name of its own.
				String bralias="shot"+Md5.md5(5)+tempND;
				// A left join keeps documents that lack this field. The condition then requires a
				// matching listid for at least one year alias.
				SQL+=" left join(select listid,"+func+" as vars"
	          	   +" from gwbrowseshot_"+tempND+" where  workflowid="+workflowid
	          	   +" and controlname='"+fieldName+"'"
	          	   +") "+bralias+" on "+gwlisAlis+".id="+bralias+".listid";
				if(vals!=null){
					for(int k=0;k<vals.length;k++){
						String tempV=vals[k];
						// Makes an OR of every year alias with every value. With flag "t" and two
						// cached years this gives four terms, two per year (='T' and is null).
						if(whereSQL==null)
							whereSQL="("+bralias+".listid is not null and "+bralias+".vars "+tempV+")";
						else
							whereSQL+=" or ("+bralias+".listid is not null and "+bralias+".vars "+tempV+")";
					}
				}
			}
		}else return null;
		// whereSQL stays null when there are no values to test.
		if(whereSQL!=null) whereSQL=" and ("+whereSQL+")";
		String[] fullSql=new String[2];
		fullSql[0]=SQL;
		fullSql[1]=whereSQL;
		return fullSql;
	}
	
	/**
	 * 获取公文分发或者抄送信息
	 * @param gw_nd_ids  nd1:id1,nd2:id2
	 * @return MyHash
	 */
	public MyHash getGWBingXingInfo(String gw_nd_ids,int userid){
		boolean haveCopy=false;//是否有抄送人员
		// The prefix is nine characters long. Without it the query also requires levelflag!=0,
		// leaving out the rows it would filter.
		if(gw_nd_ids.startsWith("haveCopy_")){
			haveCopy=true;
			gw_nd_ids=gw_nd_ids.substring(9);
		}
		String[] arry=Md5.split(gw_nd_ids,",");
		MyHash idhash=new MyHash();
		SaveFormData sf=new SaveFormData(pool);
		for(int i=0;i<arry.length;i++){
			String nd=null;
			String gwid=null;
			int index1=arry[i].indexOf(":");
			// A token is either "year:id" or a bare id. For a bare id the year is looked up
			// through SaveFormData.getGwYear.
			if(index1!=-1){//年份:id
				nd=arry[i].substring(0,index1);
				gwid=arry[i].substring(index1+1);
			}else{
				gwid=arry[i];
				nd=sf.getGwYear(null,IncString.formatInt(gwid));
			}
			// Pairs whose year or id is not an integer are dropped.
			if(isNumeric(nd)&&isNumeric(gwid)){
				nd=nd.trim();
				gwid=gwid.trim();
				String temp=idhash.get(nd);
				// Missing keys read as "", so the first id starts the list. For example, "Y:5,Y:7"
				// stores key Y with the value "5,7".
				if(temp.equals("")){
					idhash.set(nd,gwid);
				}else{
					idhash.set(nd,temp+","+gwid);
				}
			}
		}
		Enumeration en=idhash.getKeys();
		String[][] values=new String[0][0];
		while(en.hasMoreElements()){
			String gwnd=(String)en.nextElement();
			String gwids=idhash.get(gwnd);
			// One query per year against that year's copytrace table, restricted to by1=18 and the
			// grouped ids, and to the sender when userid is above 0.
			String sql="select gw.gwID,us.name,de.name,gw.deleteDate,gw.step from copytrace"+gwnd+" gw"
			+" left join("
			+" select id,name from "+tab.get("userinfo","runadmin")
			+" ) us on us.id=gw.UserID"
			+" left join("
			+" select id,name from "+tab.get("deptinfo","runadmin")
			+" ) de on de.id=gw.UserID"
			+" where gw.by1=18"+(haveCopy?"":(" and levelflag!=0"))
			+" and gw.gwid in("+gwids+")"
			+((userid>0)?(" and gw.senderID="+userid):"");
			// Merges each year's rows into one array.
			values=IncString.copyArray(queryRowAndCol(sql),values);
		}
		MyHash hash=new MyHash();

		if(values!=null){
			int len=values.length;
			for(int i=0;i<len;i++){
				String gwid=values[i][0];
				String username=IncString.formatNull(values[i][1]);
				String deptname=IncString.formatNull(values[i][2]);
				// Shows the user name, or the department name when no user matches UserID.
				String targetname=username.equals("")?deptname:username;
				String deleteDate=IncString.formatNull(values[i][3]);
				String gwidstep=values[i][4];
				// Key gwid collects every target joined by "、", and key gwid.step collects the
				// targets of that step.
				String temp=hash.get(gwid);
				if(temp.equals("")){
					hash.set(gwid,targetname);
					hash.set(gwid+"."+gwidstep,targetname);
				}else{
					hash.set(gwid,temp+"、"+targetname);
					hash.set(gwid+"."+gwidstep,(hash.get(gwid+"."+gwidstep).equals("")?"":hash.get(gwid+"."+gwidstep)+"、")+targetname);
				}
				// Rows with a deleteDate are also filed under gwid_return and the others under
				// gwid_deal, each with its own .step key. For example, doc 5 step 2 with deleted
				// user A and dept B gives 5="A、B", 5_return="A" and 5_deal="B".
				if(!deleteDate.equals("")){
					gwid=gwid+"_return";
				}else{
					gwid=gwid+"_deal";
				}
				temp=hash.get(gwid);
				if(temp.equals("")){
					hash.set(gwid,targetname);
					hash.set(gwid+"."+gwidstep,targetname);
				}else{
					hash.set(gwid,temp+"、"+targetname);
					hash.set(gwid+"."+gwidstep,(hash.get(gwid+"."+gwidstep).equals("")?"":hash.get(gwid+"."+gwidstep)+"、")+targetname);
				}
			}
		}
		return hash;
	}
	/**
	 * 获取公文业务类型所有年份
	 * @param workflowid
	 * @param userid
	 * @return
	 */
	public String[] getGWListNdArry(int workflowid,int userid){
		ManagerOfDept manager=new ManagerOfDept(pool);
		String userIds=manager.queryManagerDeptIdStr(userid);
		return getGWListNdArry(workflowid,userIds);
	}
	public String[] getGWListNdArry(int workflowid,String userIds){
		// A workflowid of 0 or less covers all workflows. Only sortnum 0 rows are counted.
		return queryColumn("select distinct year from gwlist where "+((workflowid>0)?(" workflowid="+workflowid+" and "):"")
				+"actorid in("+userIds+") and sortnum=0");
	}
	
    /**
     * 不分年份获取所有的公文总数
     */

	public int[] getGwListFroBeingXingCount(int workflowid,int userid){
		// Slot 0 counts documents whose current step has an undeleted by1=18 copy row. Slot 1
		// counts those where every such row at that step is deleted. Slot 2 counts those with none
		// at that step. All three are summed over every year returned by getGWListNdArry. With no
		// years, all three are 0.
		int[] count={0,0,0};
		ManagerOfDept manager=new ManagerOfDept(pool);
		String userIds=manager.queryManagerDeptIdStr(userid);
		String[] ndarray=getGWListNdArry(workflowid,userIds);
		int ndLen=0;
		if(ndarray!=null) ndLen=ndarray.length;
		if(ndLen==0) return count;
		
		String[] sqlarry=new String[ndLen];
		for(int i=0;i<ndLen;i++){
			String joinCopysql1="";
			String joinCopysql2="";
			String tabalias1="copy"+ndarray[i];
			String tabalias0="copyA"+ndarray[i];
                        //可能含有抄送信息，以gwid和step区分
			joinCopysql1=" join(select gwId,step,count(lsh)as gwCountsum from copyTrace"+ndarray[i]+" where by1=18 and deleteDate is null group by gwId,step)"
            +" "+tabalias1+" on "+tabalias1+".gwId=l.id and "+tabalias1+".step=l.step";
			// The inner joins keep a step only when its deleted-row count equals its total by1=18
			// count, so every copy row there has been deleted.
			joinCopysql2=" join(select gwId,step,count(lsh)as gwCopyCount from copyTrace"+ndarray[i]+" where by1=18  group by gwId,step)"
            +" "+tabalias0	+" on "+tabalias0+".gwId=l.id and "+tabalias0+".step=l.step"
			+" join(select gwId,step,count(lsh)as gwCountsum"
			+" from copyTrace"+ndarray[i]+" where by1=18 and deleteDate is not null group by gwId,step)"
			+" "+tabalias1+" on "+tabalias1+".gwId=l.id"
			+" and "+tabalias1+".step=l.step"
			+" and "+tabalias1+".gwCountsum="+tabalias0+".gwCopyCount";
			String sql="select  count(l.id) from  gwlist l "
			+((workFlowTypeId>=0)?(" join(select id from workflow where sortnum="+workFlowTypeId+") wf on l.workflowid=wf.id"):"")
			+joinCopysql1
			+" where l.year='"+ndarray[i]+"'"
			+" and l.actorid in("+userIds+")"
			+" and l.status<>6"
			+((workflowid>0)?(" and l.workflowid="+workflowid):"")
			+" and l.sortnum=0";
			count[0]+=IncString.formatNull(querySingleData(sql),0);
                        sql="select  count(l.id) from  gwlist l "
			+((workFlowTypeId>=0)?(" join(select id from workflow where sortnum="+workFlowTypeId+") wf on l.workflowid=wf.id"):"")
			+joinCopysql2
			+" where l.year='"+ndarray[i]+"'"
			+" and l.actorid in("+userIds+")"
			+" and l.status<>6"
			+((workflowid>0)?(" and l.workflowid="+workflowid):"")
			+" and l.sortnum=0";
			count[1]+=IncString.formatNull(querySingleData(sql),0);
			
			// The same join is rebuilt without the deleteDate test; combined with "left" and the
			// gwId is null test below, it keeps only documents with no copy rows at their current
			// step.
			joinCopysql1=" join(select gwId,step,count(lsh)as gwCountsum from copyTrace"+ndarray[i]+" where by1=18  group by gwId,step)"
            +" "+tabalias1+" on "+tabalias1+".gwId=l.id and "+tabalias1+".step=l.step";
			sql="select  count(l.id) from  gwlist l "
			+((workFlowTypeId>=0)?(" join(select id from workflow where sortnum="+workFlowTypeId+") wf on l.workflowid=wf.id"):"")
			+" left "+joinCopysql1
			+" where l.year='"+ndarray[i]+"'"
			+" and l.actorid in("+userIds+")"
			+" and l.status<>6"
			+((workflowid>0)?(" and l.workflowid="+workflowid):"")
			+" and l.sortnum=0"
			+" and "+tabalias1+".gwId is null";
			sqlarry[i]=sql;
			count[2]+=IncString.formatNull(querySingleData(sql),0);
		}
		return count;
	}
	
	/**
	 * Types 1, 2 and 3 select the same three categories as slots 0, 1 and 2 of
	 * getGwListForBeingXingCount, and the rows are paged across all years.
	 */
	public String[][] getGwListForBeingXing(int rows,int offset,int workflowid,int userid,int type,MyHash parm){
		ManagerOfDept manager=new ManagerOfDept(pool);
		String userIds=manager.queryManagerDeptIdStr(userid);
		String[] ndarray=getGWListNdArry(workflowid,userIds);
		int ndLen=0;
		if(ndarray!=null) ndLen=ndarray.length;
		if(ndLen==0) return null;
		
		String[] fieldsarry=new String[ndLen];
		String[] tabsarry=new String[ndLen];
		String[] wherearry=new String[ndLen];
		String[] countarry=new String[ndLen];
		String[] orderbyarry=new String[ndLen];
		String[] finalarry=new String[ndLen];
		
		// The value for otherwheresqls is appended unchanged to every year's where clause; an
		// empty value adds nothing.
		String otherwheresqls=parm.get("otherwheresqls");
		String _wheresql = null;
		
		for(int i=0;i<ndLen;i++){
			String joinCopysql = null;
			
			String tabalias0="copyA"+ndarray[i];
			String tabalias1="copy"+ndarray[i];
			if(type==1){
				joinCopysql=" join(select gwId,step,count(lsh)as gwCountsum from copyTrace"+ndarray[i]+" where by1=18 and deleteDate is  null"
				+" group by gwId,step)"
	            +" "+tabalias1+" on "+tabalias1+".gwId=l.id and "+tabalias1+".step=l.step";
			}else if(type==2){
				joinCopysql=" join(select gwId,step,count(lsh)as gwCopyCount from copyTrace"+ndarray[i]+" where by1=18  group by gwId,step)"
	            +" "+tabalias0	+" on "+tabalias0+".gwId=l.id and "+tabalias0+".step=l.step"
				+" join(select gwId,step,count(lsh)as gwCountsum"
				+" from copyTrace"+ndarray[i]+" where by1=18 and deleteDate is not null group by gwId,step)"
				+" "+tabalias1+" on "+tabalias1+".gwId=l.id"
				+" and "+tabalias1+".step=l.step"
				+" and "+tabalias1+".gwCountsum="+tabalias0+".gwCopyCount";
			}else if(type==3){
				joinCopysql=" left join(select gwId,step,count(lsh)as gwCountsum from copyTrace"+ndarray[i]+" where by1=18 "
	            +" group by gwId,step)"
	            +" "+tabalias1+" on "+tabalias1+".gwId=l.id and "+tabalias1+".step=l.step";
				// Set only for type 3; type does not change inside the loop, so every year gets
				// the same anti-join condition.
				_wheresql=" and "+tabalias1+".gwId is null";
			}
			
			
			String fields="c.name,l.sendtime,l.sortnum,l.id,l.step,l.title,l.actorid,l.workflowid,l.status,l.currenttaskid,l.year";
			String tabname="gwlist l "
				   +((workFlowTypeId>=0)?(" join(select id from workflow where sortnum="+workFlowTypeId+") wf on l.workflowid=wf.id"):"")
				   +" join(select id,name from "+tab.get("userinfo","RunAdmin")+")c on c.id=l.senderid"
				   +joinCopysql;
		
			String wheresql=" where l.year='"+ndarray[i]+"' and l.actorid in("+userIds+") and l.status<>6 "
				   +((workflowid>0)?(" and l.workflowid="+workflowid):"")
				   +" and sortnum=0";
			if(!otherwheresqls.equals("")){
				wheresql+=otherwheresqls;
			}
			if(_wheresql!=null){
				wheresql+=_wheresql;
			}
			String orderby="order by l.sendtime desc";
			// Slot i of each array describes year i. The arrays are handed to queryRowAndCol
			// together, with "gwlist" as every entry of the last array.
			finalarry[i]="gwlist";
			fieldsarry[i]=fields;
			tabsarry[i]=tabname;
			wherearry[i]=wheresql;
			countarry[i]="l.id";
			orderbyarry[i]=orderby;
		}
		return queryRowAndCol(rows,offset,fieldsarry,countarry, tabsarry,wherearry, orderbyarry,finalarry);
	}
}
