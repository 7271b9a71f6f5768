/*
 * Data access on top of HrDB for three tables. LoginLogList holds one row per login attempt and is
 * later updated with the last activity time. ReqControlConfig holds the single mode flag that
 * selects black-list or white-list checking. ReqControlIpList holds the IP ranges, typed 1 for
 * black and 2 for white. IPs are stored zero-padded to three digits per octet, so the plain string
 * comparisons used in SQL order them like numbers. Tables are built from the column arrays when a
 * read of them fails, or before the first login row is inserted. Online status is derived from
 * lastInLineTimelong falling inside a timeout window.
 */
package com.hr.servlet;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.table.Constants;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.tab;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class LoginLoger extends HrDB {
	/**
	 * Rows are name, type, length and two flags, passed to Constants.BuildCreateTabSql; times are
	 * kept both as formatted strings and as epoch milliseconds, and the millisecond columns drive
	 * the duration arithmetic and the online window.
	 */
	private String[][] loginLogListColumns = new String[][]{
		{"id", "varchar", "50", "0", "0"},	
		{"loginUser", Constants.fieldTypeNumber, "18", "0", "0"},
		{"loginUserName", "varchar", "50", "0", "0"},
		{"loginUserDept", Constants.fieldTypeNumber, "18", "0", "0"},
		{"loginUserOrg", Constants.fieldTypeNumber, "18", "0", "0"},
		{"sessionid", "varchar", "200", "0", "0"},
		{"loginIpAddress", "varchar", "30", "0", "0"},
		{"loginTime", "varchar", "30", "0", "0"},
		{"loginTimelong", Constants.fieldTypeNumber, "18", "0", "0"},	
		{"lastInLineTime", "varchar", "30", "0", "0"},	
		{"lastInLineTimelong", Constants.fieldTypeNumber, "18", "0", "0"},
		{"flag", Constants.fieldTypeNumber, "10", "0", "0"}
		};
	
	private String[][] reqControlConfigColumns  = new String[][]{
		{"orgid", Constants.fieldTypeNumber, "18", "0", "0"},	
		{"useflag", Constants.fieldTypeNumber, "18", "0", "0"}
		};
	
	private String[][] reqControlIpListColumns  = new String[][]{
		{"id", "varchar", "50", "0", "0"},	
		{"orgid", Constants.fieldTypeNumber, "18", "0", "0"},
		{"type", Constants.fieldTypeNumber, "18", "0", "0"},
		{"startip", "varchar", "30", "0", "0"},
		{"endip", "varchar", "30", "0", "0"},
		{"descstr", "varchar", "1200", "1", "0"},
		{"by1", "varchar", "50", "1", "0"},
		{"by2", "varchar", "100", "1", "0"},
		{"by3", "varchar", "200", "1", "0"}
		};
	
	public LoginLoger(	Object pool) {
		super(pool );
	}
	
	/**
	 * 还原补全的计算机字符串ip ,如: 192.010.000.001,还原成192.10.0.1
	 * @param fillipAddress 补全的ip
	 * @return 还原的ip
	 */
	public static String ipAddressClsFull(String fillipAddress) {		
		try{
			// Each dot-separated part passes through IncString.formatNull with default 0, and the
			// parts are joined again with dots; an exception is swallowed and returns whatever was
			// built so far, since the input variable was reset to "" first.
			String[] temp = Md5.split(fillipAddress, ".");
			fillipAddress = "";
			for (int i = 0; i < temp.length; i++) {
				if (i == 0) {
					fillipAddress = String.valueOf(IncString.formatNull(temp[i],
							0));
				} else {
					fillipAddress = fillipAddress + "."
							+ String.valueOf(IncString.formatNull(temp[i], 0));
				}
			}
		}catch(Exception ex){}
		return fillipAddress;
	}
	
	/**
	 * 补全计算机字符串ip ,如: 192.10.0.1,补成192.010.000.001
	 * @param ipAddress 计算机真实ip
	 * @return 补全的ip
	 */
	public static String ipAddressToFull(String ipAddress) {		
		try{
			String[] temp = Md5.split(ipAddress, ".");
			ipAddress = "";
			for (int i = 0; i < temp.length; i++) {
				String part = temp[i];
				while(part.length()<3){
					part="0"+part;
				}
				if (i == 0) {
					ipAddress = part;
				} else {
					ipAddress = ipAddress + "." + part;
				}
			}
		}catch(Exception ex){}
		return ipAddress;
	}
	
	
	/**
	 * 存放请求控制信息
	 * @param request 请求，含isuse(是否：空、黑名单、白名单)及黑、白名单的起始ip、终止ip、描述
	 */
	public void saveReqControlInfo(HttpServletRequest request){
		// isuse falls back to -1 when absent; the end-IP and description arrays are indexed with
		// the start-IP count, so each must be at least that long.
		int isuse = Parm.getValueInt(request, "isuse",-1);
		String[] itemstartip1 = Parm.getValues(request, "itemstartip1");
		String[] itemendip1 = Parm.getValues(request, "itemendip1");
		String[] itemdesc1 = Parm.getValues(request, "itemdesc1");
		int itemstartip1Len=itemstartip1.length;
		
		String[] itemstartip2 = Parm.getValues(request, "itemstartip2"); 
		String[] itemendip2 = Parm.getValues(request, "itemendip2");
		String[] itemdesc2 = Parm.getValues(request, "itemdesc2");
		int itemstartip2Len=itemstartip2.length;
		
		//先删除请求控制基本信息表与请求控制ip表原有数据
		this.ExecSql("delete from ReqControlConfig");
		this.ExecSql("delete from ReqControlIpList");
		
		this.ExecSql("insert into ReqControlConfig(orgid,useflag)values(-1,"+isuse+")");
		String sql="insert into ReqControlIpList(id,orgid,type,startip,endip,descstr)values(?,?,?,?,?,?)";
		//生成黑、白名单组id
		String _id=Md5.date("yyyyMMddHHmmssSSSS")+Md5.md5(7);
		//黑名单
		for(int i=0;i<itemstartip1Len;i++){
			this.ExecSql(sql,new String[]{_id+"1"+i,"-1","1",ipAddressToFull(itemstartip1[i]),ipAddressToFull(itemendip1[i]),itemdesc1[i]});
		}
		//白名单
		for(int i=0;i<itemstartip2Len;i++){
			this.ExecSql(sql,new String[]{_id+"2"+i,"-1","2",ipAddressToFull(itemstartip2[i]),ipAddressToFull(itemendip2[i]),itemdesc2[i]});
		}
	}
	
	/**
	 * 判断ip是否处于某区域内
	 * @param ipaddress 要判断的ip
	 * @param type 1黑名单、2白名单
	 * @return 是否处于某区域内 
	 */
	public boolean isIpInArea(String ipaddress,int type){
		String fullip=ipAddressToFull(ipaddress);
		String sql="select id from ReqControlIpList where type="+type+" and startip<='"+fullip+"' and endip>='"+fullip+"' ";
		return querySingleData(sql)!=null;
	}
	
	/**
	 * 获取请求控制的配置信息
	 * @return 配置信息
	 */
	public int getReqControlConfig(){
		String sql="select useflag from ReqControlConfig";
		try{
			// Any failure is treated as a missing table: the table is created if absent and 0 (no
			// IP control) is returned.
			return IncString.formatInt(myOne(sql));
		}catch(Exception ex){
			if (!this.ifExistsTab("ReqControlConfig")) {
				this.ExecSql(Constants.BuildCreateTabSql("ReqControlConfig",reqControlConfigColumns));
			}
		}
		return 0;
	}
	
	/**
	 * 获取请求控制的ip信息
	 * @return ip信息
	 */
	public String[][] getReqControlInfo(){
		String sql="select id,orgid,type,startip,endip,descstr from ReqControlIpList";
		try{
			// Same recovery as getReqControlInfo's sibling: on failure it prints the stack trace,
			// creates the table if absent and returns null.
			return this.myRC(sql);
		}catch(Exception ex){
			ex.printStackTrace();
			if (!this.ifExistsTab("ReqControlIpList")) {
				this.ExecSql(Constants.BuildCreateTabSql("ReqControlIpList",reqControlIpListColumns));
			}
		}
		return null;
	}

	/**
	 * 获取在线人数(前台， 部门>1)
	 * 在线规则：前台往服务器发的每次请求中都会把当前用户的信息发到服务器，服务器根据用户信息记录当前用户的最后请求时间。
	 * 如果此时间在限定时间内，则用户在线
	 * @return 在线人数
	 */
	public int getInLineUserCount(){
		// Counts distinct users whose rows fall inside the online window from inlineWheresql.
		String sql="select count(distinct loginuser) from LoginLogList "+inlineWheresql();
		return IncString.formatInt(querySingleData(sql));
	}
	public static String inlineWheresql(){
		// The timeoutminue setting falls back to 5 when below 1; the cutoff is now minus that many
		// minutes in epoch milliseconds, and only rows with flag 1 (logged in, not failed or
		// logged out) and dept above 1 qualify.
		int timeout=UserVar.getiVal("timeoutminue");
		if(timeout<1){
			timeout=5;
		}
		long datetimeval=Md5.getDate(new Date(), timeout, "minue", "before").getTime();
		return "where lastinlinetimelong>="+datetimeval+" and flag=1 and loginUserDept>1";
	}
	/**
	 * 获取在线人员(前台， 部门>1)
	 * 在线规则：前台往服务器发的每次请求中都会把当前用户的信息发到服务器，服务器根据用户信息记录当前用户的最后请求时间。
	 * 如果此时间在限定时间内，则用户在线
	 * @return 在线人员(id,name)
	 */
	public String[][] getInLineUsers(){
		// Joins the user table to the distinct online user ids to return id and name pairs.
		String sql="select u.id,u.name from "+tab.get("UserInfo", "RunAdmin")+" u"+
					" join("+
					" select distinct loginUser "+
					" from LoginLogList"+
					" "+inlineWheresql()+
					" )l on l.loginUser=u.id";
		return queryRowAndCol(sql);
	}
	/**
	 * 记录登录信息
	 * @param username  用户名
	 * @param userid 用户id
	 * @param deptid 用户所在部门id
	 * @param orgId 用户所在组织id
	 * @param sessionId session id
	 * @param ipAddress ip地址
	 * @param flag 1登录、0登录失败
	 */
	public void addLoginInfo(String username, int userid,int deptid,int orgId,String sessionId,String ipAddress,int flag){
		// Login and last-online times start equal, so a new row has zero online duration until
		// setLastInLineTime updates it.
		String id=Md5.md5(10)+"_"+String.valueOf(System.currentTimeMillis());
		long loginTimelong=System.currentTimeMillis();
		String loginTime=Md5.date("yyyy-MM-dd HH:mm:ss");
		String lastInLineTime=loginTime;
		long lastInLineTimelong=loginTimelong;
		ipAddress = LoginLoger.ipAddressToFull(ipAddress);
		String sql="insert into LoginLogList(id,loginUser,loginUserName,loginUserDept,loginUserOrg,sessionid,loginIpAddress,loginTime,loginTimelong,lastInLineTime,lastInLineTimelong,flag)values("+
				"?,"+
				userid+","+
				"?,"+
				deptid+","+
				orgId+","+
				"?,"+
				"?,"+
				"?,"+
				loginTimelong+","+
				"?,"+
				lastInLineTimelong+","+
				+flag+		
				")";
		try{
			// The table is created on demand before the insert; errors are printed and not passed
			// to the caller. The IP is padded twice, which leaves already three-digit parts
			// unchanged.
			if (!this.ifExistsTab("LoginLogList")) {
				this.ExecSql(Constants.BuildCreateTabSql("LoginLogList",loginLogListColumns));
			}
			this.ExecSql(sql,new String[]{id,username,sessionId,LoginLoger.ipAddressToFull(ipAddress),loginTime,lastInLineTime});
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * 记录用户操作时的最后在线时间
	 * 注，注销时sessionId形式为logout_xxx
	 * @param sessionId session id
	 * @param ipaddress ip地址
	 */
	public void setLastInLineTime(String sessionId,String ipaddress){
		ipaddress = LoginLoger.ipAddressToFull(ipaddress);
		// A "logout_" prefix (7 characters, stripped) sets flag 2 instead of 1; rows with flag 0
		// (failed logins) are never touched.
		int flag=1;
		if(sessionId.startsWith("logout_")){//注销
			flag=2;
			sessionId=sessionId.substring(7);
		}
		long lastInLineTimelong=System.currentTimeMillis();
		String lastInLineTime=Md5.date("yyyy-MM-dd HH:mm:ss");
		String wheresql="where sessionid=?"+
				" and loginIpAddress=?"+
				" and flag!=0";
		String sql="update LoginLogList set flag="+flag+",lastInLineTime="+
				"'"+(lastInLineTime)+"',"+
				"lastInLineTimelong="+
				lastInLineTimelong+
				" "+wheresql+
				" and logintime=(select max(logintime) from LoginLogList "+wheresql+")";
		// Only the latest row for this session and IP is updated, picked by max(logintime), which
		// sorts chronologically because of the yyyy-MM-dd HH:mm:ss format; the two parameters are
		// passed twice because wheresql appears twice.
		this.ExecSql(sql,new String[]{sessionId,ipaddress,sessionId,ipaddress});
	}
	
	/**
	 * 获取登录信息列表
	 * @param pagerows 每页行数
	 * @param currentpage 当前页
	 * @param wheresql1 附加条件
	 * @param sortname 排序
	 * @return 登录信息列表
	 */
	public String[][] getLoginListInfo(int pagerows,int currentpage,String wheresql1,String sortname){
		// inlinemis is the whole minutes between login and last activity; wheresql1 is appended
		// after the joins and is paged by queryRowAndCol with log1.id as key.
		String fields="log1.id,log1.loginUser,log1.loginUserName,log1.loginUserDept,"+
					"log1.loginUserOrg,log1.sessionid,log1.loginIpAddress,log1.loginTime,"+
					"log1.lastInLineTime,log1.flag,u.name,d.name,"+
					"(lastInLineTimelong-loginTimelong)/60000 as inlinemis";
		String tab1="loginLoglist log1";
		String wheresql=" left join(select id,name from "+tab.get("UserInfo", "RunAdmin")+")u on u.id=log1.loginUser"+
						" left join(select id,name from "+tab.get("DeptInfo", "RunAdmin")+")d on d.id=log1.loginUserDept"+
						" "+wheresql1;
		return this.queryRowAndCol(pagerows, currentpage, fields, "log1.id", tab1, wheresql, sortname);
	}
	
	/**
	 * 登录次数统计,
	 * 统计前台登录次数、在线时间
	 * @param type 统计类型：1、按部门统计并按总在线时间排，其他、按用户统计并按总在线时间、平均在线时间排
	 * @param topRow 取多少行
	 * @param wheresql1 附加条件
	 * @return 统计结果
	 */
    public String[][] loginTjInfo(int type,int topRow,String wheresql1){
        String sql=null;
        String wheresql=" left join(select id,name from "+tab.get("UserInfo", "RunAdmin")+")u on u.id=log1.loginUser"+
        " left join(select id,name from "+tab.get("DeptInfo", "RunAdmin")+")d on d.id=log1.loginUserDept"+
        " "+wheresql1;
        // Type 1 first totals logins and minutes per department and user, then per department sums
        // them and averages minutes per user, ordered by total minutes descending; otherwise
        // per-user totals and the average per login are returned in the same order.
        if(type==1){
        	 sql="select loginuserdept,count(loginuser) as loginusercount,sum(_count) as logincountsum,"+
        	"sum(inlinemis) as inlinemissum,sum(inlinemis)/count(loginuser) as inlinemissumavg from("+
        	" select log1.loginuserdept,log1.loginuser,count(log1.id) as _count,"+
        	"(sum(log1.lastInLineTimelong)-sum(log1.loginTimelong))/60000 as inlinemis"+
        	" from LoginLogList log1 "+wheresql+" group by log1.loginuserdept,log1.loginuser"+
        	" )logtab"+
        	" group by loginuserdept"+
        	" order by inlinemissum desc,inlinemissumavg";
        }else{
        	sql="select * from(select log1.loginuserdept,log1.loginuser,count(log1.id) as _count,"+
            		"(sum(log1.lastInLineTimelong)-sum(log1.loginTimelong))/60000 as inlinemis ,"+
            		"((sum(log1.lastInLineTimelong)-sum(log1.loginTimelong))/60000)/count(log1.id) as inlinemisavg"+
            		" from LoginLogList log1 "+wheresql+" group by log1.loginuserdept,log1.loginuser"+
            		")logtab order by inlinemis desc,inlinemisavg";
        }
        // A positive topRow fetches only the first page of topRow rows.
        if(topRow>0)
        	return this.queryRowAndCol(1,topRow, sql);
        else
        	return this.queryRowAndCol(sql);
    }
    
	/**
	 * Only constructs an instance with a null pool.
	 */
	public static void main(String[] args){
		new LoginLoger(null);
	}
}
