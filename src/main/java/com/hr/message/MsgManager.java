/*
 * Stores, edits, audits and counts message records kept in one table per year, whose name comes
 * from tab.get("p_msgList_<year>", "runinfo"). The constructor fixes the current date and minute
 * once and creates the current year's table if it is absent. Every timestamp written later, and
 * the year used by addnewMSG and getNextId, comes from those fixed values, not from the time of
 * the call. getMSGList and getTjInfo read every existing yearly table between two dates and limit
 * rows to the caller's own unless isMessageAudit or isMessageLindao accepts the user. getTjInfo
 * fills the count maps and source list that the getters return, and getMSGList stores the row
 * total that getRowNum reads.
 */
package com.hr.message;

import com.hr.basic.Parm;
import com.hr.path.Path;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.tab;

import java.io.File;
import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;
import java.util.Properties;

/**
 * 信息提供，录入模快的管理操作方法
 */
public class MsgManager extends BaseDataOP {
	/**
	 * Formatted as yyyy-MM-dd by java.sql.Date.toString; the part before the first dash is the
	 * year.
	 */
	public String Currdate        ="";   //当前日期
	/**
	 * Holds HH:mm once the constructor drops the seconds.
	 */
	private String currTime       ="";   //当前时间
	/**
	 * Start and end dates that the last getMSGList call filtered on.
	 */
	public String[] f_time        =null;
	/**
	 * Built by getTjInfo with a leading comma, e.g. sources A then B give ",A,B".
	 */
	private String allSource      ="";   //所有信息来源,由逗号隔开
	private String provinceName   ="";   //省份名称
	/**
	 * Maps each source to a nested Properties of provider name to a count kept as text; getTjInfo
	 * puts states 0, 5 and 3 here.
	 */
	private Properties state0Map  =new Properties();    //信息被添加时，信息的统计情况
	/**
	 * Same layout as state0Map, for state 1.
	 */
	private Properties state1Map  =new Properties();    //信息被审核通过时，信息的统计情况
	/**
	 * Same layout as state0Map, for states 2 and 4.
	 */
	private Properties state2Map  =new Properties();    //信息被推荐时，信息的统计情况
	/**
	 * Maps each source to its provider names wrapped in commas, e.g. ",x,y,".
	 */
	private Properties tgrMap     =new Properties();    //提供者
	/**
	 * Cache for getName, keyed "<type>_<id>", e.g. "1_25" for user 25.
	 */
	Properties userpro            = new Properties();
	/**
	 * 构造方法,初始化数据库连接对象
	 * @param pool 连接对象
	 */
	public MsgManager(Object pool){
		super(pool);
		Currdate = new Date(System.currentTimeMillis()).toString();
		currTime = new Time(System.currentTimeMillis()).toString();
		// Drops ":ss", so "14:05:33" becomes "14:05".
		this.currTime = this.currTime.substring(0,this.currTime.length()-3);
		// Must run after Currdate is set, because the table year is taken from it.
		createMsgTableIfNotExists();
	}

	public static void main(String[] args) {
	}

	/**
	 * 得到字段显示名称
	 * @return
	 */
	public String[][] getFieldInfo(){
	   // Each pair is a display label and its column name.
	   return new String[][]{{"主题","subject"},{"信息来源","source"},{"信息类别","by9"},{"信息提供类别","by7"},{"提供者名称","tgr"},
			   {"职务","by8"},{"内容简介","description"}};
	}

	/**
	 * 信息类型
	 * @return
	 */
	public String[] getMsgType(){
		return new String[]{"体育","娱乐","政治"};
	}

	/**
	 * 信息提供者类别
	 * @return
	 */
	public String[] getTgType(){
		return new String[]{"地方组织","个人","会中央部门"};
	}

	/**
	 * 1、当信息被添加时的，信息来源的信息量统计
	 * @return
	 */
	public Properties getState_0(){
		return state0Map;
	}

	/**
	 * 2、当信息通过审核时,信息来源的信息量统计
	 * @return
	 */
	public Properties getState_1(){
		return state1Map;
	}

	/**
	 * 3、当信息被推荐时,信息来源的信息量统计
	 * @return
	 */
	public Properties getState_2(){
		return state2Map;
	}

	/**
	 * 4、当信息被添加时的提供者的统计情况
	 * @return
	 */
	public Properties getTGR(){
		return tgrMap;
	}

	/**
	 * 所有信息来源的统计信息
	 * @return
	 */
	public String getAllsource(){
		return allSource;
	}

	/**
	 * 更新为一条信息的入口
	 * @param year      年
	 * @param id        ID号
	 * @param value     被更新的信息
	 */
	public void updateMsg(String year,String id,String[] value){
		//根据ID号对该条信息作更新操作,并且同时修改添加时间(为当前日期).
		String tablename = msgTable(year);
		// value must hold at least eight entries, at indexes 0 to 7: subject, source, description,
		// tgr, by7, by8, by9, by1. addDateTime is also reset to the constructor's time.
		String sql  = "update "+tablename+" set "+
					" subject='"+ sqlStr(value[0]) +"'," +
					"source='"+ sqlStr(value[1]) +"',"+
					"description='"+ sqlStr(value[2]) +"'," +
					"tgr='"+ sqlStr(value[3]) +"'," +
					"addDateTime='"+ Currdate +" "+currTime+"'" +
					",by7='"+ sqlStr(value[4]) +"'" +
					",by8='"+ sqlStr(value[5]) +"'" +
					",by9='"+ sqlStr(value[6]) +"'" +
					",by1='"+ sqlStr(value[7]) +"'" +
					" where id='"+ sqlStr(id) +"'";
		ExecSql(sql);
	}

	/**
	 * Doubles single quotes so text can sit inside a quoted SQL literal, e.g. O'Neil becomes
	 * O''Neil; null gives null, which string concatenation writes as null.
	 */
	private static String sqlStr(String s){
		return s == null ? null : s.replace("'", "''");
	}

	private String msgTable(String year){
		// The year text goes through IncString.formatInt before it forms the table key.
		return tab.get("p_msgList_" + IncString.formatInt(year), "runinfo");
	}

	/**
	 * 删除信息
	 * @param year   年
	 * @param id     ID号
	 */
	public void DeleteMSG(String year,String id){
		//根据ID号,删除该条信息
		String tablename = msgTable(year);
		String sql  = "delete from "+tablename+" where id='"+ sqlStr(id) +"'";
		ExecSql(sql);
		// The attachment directory for a message is named "year-id" inside a "message" folder
		// under the GPK path.
		String path = Parm.addPath(getGPKPath(),"message"+Parm.fgh()+year+"-"+id);
		File f = new File(path);
		if(f.exists()){
			// Files directly inside are removed first, since File.delete only removes an empty
			// directory.
			File[] f1 = f.listFiles();
			for(int i=0;i<f1.length;i++){
				f1[i].delete();
			}
		}
		f.delete();
	}

	/**
	 * 添加新的信息进数据库
	 * @param value  字符型一维数组(顺序应与数据库字段相一致)
	 */
	public void addnewMSG(String[] value){
		//把一条信息添加进数据库
		String[] year = Md5.split(Currdate,"-");
		String tablename = tab.get("p_msgList_" + year[0], "runinfo");
		String sql = "insert into "+tablename+"(addDateTime,id,subject,source,description,writer,sessionId,tgr,by7,by8,by9,by1,state)"+
					 " values('"+Currdate+" "+currTime+"'";
		for(int i=0;i<value.length;i++){
			sql = sql + ",'" + sqlStr(value[i]) + "'";
		}
		sql = sql + ",'0')";
		ExecSql(sql);
	}

	/**
	 * 设置当前的省份名称,
	 * 如果不设置的话,则在用户能够看到所有省份的信息.
	 * 如果设置的话,则在用户只能看到设置的省份的信息.
	 * @param ProvinceName 省份名称
	 */
	public void setProvinceName(String ProvinceName){
		// getMSGList adds a condition that source equals this name when it is not empty.
		provinceName = ProvinceName;
	}

	/**
	 * 得到当前周或当前月的起止日期
	 * @param type     1.TYPE=1时,当前周的(周一至周日)
	 *                 2.TYPE=2时,当前月的(本月1日至月末)
	 * @return         字符型一维数组
	 */
	public String[] getDateInfo(int type){
		//得到日期信息
		String[] datearray = new String[2];
		Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        if(type==1){
	        // Converts DAY_OF_WEEK (Sunday 1 to Saturday 7) into days since Monday: Monday 2 gives
	        // 0, Saturday 7 gives 5, Sunday gives 6.
	        int t_n = cal.get(Calendar.DAY_OF_WEEK);
	        if(t_n==Calendar.SUNDAY){
	        	t_n=6;
	        }else{
	        	t_n=t_n-2;
	        }
	        // This may be zero or negative early in a month; Calendar is lenient by default and
	        // rolls such a day back into the previous month, e.g. a Sunday on day 2 gives -4.
	        int monday = day-t_n;
	        cal.set(year,month-1,monday);
	        cal2.set(year,month-1,monday+6);
        }
        if(type==2){
        	cal.set(year,month-1,1);
        	// month is 1-based here, so as a 0-based month it is the next one, and day 0 of that
        	// is the last day of the current month; for February it lands on the last day of
        	// February.
        	cal2.set(year,month,0);
        }
        // For any type other than 1 and 2, both dates stay today.
        java.util.Date date1 = cal.getTime();
        java.sql.Date date2 = new java.sql.Date(date1.getTime());
        datearray[0] = date2.toString();
        date1 = cal2.getTime();
        date2 = new java.sql.Date(date1.getTime());
        datearray[1] = date2.toString();
        return datearray;
	}

	/**
	 * 更改信息的状态
	 * @param year      年
	 * @param id        ID号
	 * @param State     状态
	 * @param UserId    审核人ID
	 * @param AuditDemo 审核描述
	 */
	public void UpdateState(String year,String id,String State,int UserId,String AuditDemo){
		//修改信息的审核状态
		if(State.equals("0")){
			// Resetting to state 0 clears the audit note, but the auditor and audit time are still
			// written.
			AuditDemo="";
		}
		String tablename = msgTable(year);
		String sql = "update "+tablename+" set "+
					" state='"+ sqlStr(State) +"',"+
					"Auditor='"+UserId+"',"+
					"AuditDateTime='"+ Currdate +" "+currTime+"',"+
					"AuditDemo='"+ sqlStr(AuditDemo) +"'"+
					" where id='"+ sqlStr(id) +"'";
		ExecSql(sql);
	}

	/**
	 * 把信息的状态转化为文字
	 * @param index 信息状态
	 * @return
	 */
	public String getStateStr(String index){
		//取得信息的状态描述,并以字符形式返回
		String[] statearry = {"未处理","审核通过","采用","存查","已发布","审核中","审核不通过"};
		// The number is used directly as an index into the seven labels, so valid states are 0 to
		// 6.
		int n = IncString.formatNull(index,0);
		return statearry[n];
	}

	/**
	 * 根据人员ID号或单位ID号得到人员或单位名称,并且以字符型返回
	 * @param id 人员ID号或单位ID号
	 * @param type type=1时,返回用户名
	 *             type=2时,返回单位名
	 * @return
	 */
	public String getName(String id,int type){
		String sql="";
		// Only non-empty names are cached, so a missing name is queried again on each call.
		String name1 = userpro.getProperty(type+"_"+id,"");
		if(name1.length()==0){
			if(type==1){
				sql = "select Name from "+tab.get("UserInfo", "runadmin")
				+" where id ='"+ sqlStr(id) +"'";
			}else if(type==2){
				sql = "select Name from "+tab.get("DeptInfo", "runadmin")
				+" where id ='"+ sqlStr(id) +"'";
			}
			String[] value = queryLine(sql);
			if(value==null){
				return "";
			}else if(value[0]==null){
				return "";
			}
			name1 = value[0];
			userpro.setProperty(type+"_"+id,name1);
		}
		return name1;
	}

	/**
	 * 得到信息留言的信息
	 * @param UserId    留言者
	 * @param type      时间类型(1：周，2：月，3：其它年限)
	 * @param startdate 开始时间(当type不等于3时，此参数无用)
	 * @param enddate   结束时间(当type不等于3时，此参数无用)
	 * @param sortname  排序条件
	 * @param filter    过滤条件
	 * @param Count     每页显示的记录数
	 * @param currpage  当前页数
	 * @return          字符型二维数组
	 */
	public String[][] getMSGList(int UserId,int type,String startdate,String enddate,String sortname,String filter,int Count,int currpage){
		//得到提交的搜索条件后的查询结果,并以字符型二维数组返回
		int i=0;
		String[][] value = null;
		String[] time = {Currdate,Currdate};
		// type 1 or 2 gives the current week or month, 3 uses the given dates, and any other value
		// uses today for both.
		if(type==1||type==2){
			time = getDateInfo(type);
		}else if(type==3){
			time[0] = startdate;
			time[1] = enddate;
		}
		f_time = time;
		// The start and end years come from the text before the first dash in each date, and they
		// decide which yearly tables are searched.
		String[] ta = Md5.split(time[0], "-");
		int sy = IncString.formatInt(ta[0]);
		ta = Md5.split(time[1], "-");
		int ey = IncString.formatInt(ta[0]);
		//识别用户的权限,如果不是高级管理员,则查询只返回用户所写的,其它则返回全部
		MessageCheck mc = new MessageCheck(pool);
		String t_sql = " writer='"+UserId+"' And ";
		if(mc.isMessageAudit(UserId)||mc.isMessageLindao(UserId)){
			t_sql = "";
		}
		if(filter.length()>0){
			// filter is added as raw SQL, so it must already be a valid condition.
			t_sql = t_sql + filter + " And ";
		}
		if(provinceName.length()>0){
			t_sql = t_sql + " source='"+sqlStr(provinceName)+"' And ";
		}
		String tabs ="";
		String finalStr ="";
		// Years without a table are skipped; each existing table and its year are joined with ';'
		// in the same way, so tabnames and finalv stay paired by position.
		for(i=sy;i<=ey;i++){
			if(ifExistsTab("p_msgList_" + i, "runinfo")){
				String tablename = tab.get("p_msgList_" + i, "runinfo");
				tabs = tabs+";"+tablename;
				finalStr = finalStr+";"+i;
			}
		}
		// addDateTime is varchar, so BETWEEN compares text; adding " 23:59:59" to end date D keeps
		// a row stamped "D 14:05" inside the range.
		String sql = " where "+t_sql+" (addDateTime BETWEEN '"+sqlStr(time[0])+"' AND '"+sqlStr(time[1])+" 23:59:59') ";
		// The constant 'nothing' fills the fifth result column.
		String fieldNames="id,subject,addDateTime,state ,'nothing',source,writer,Auditor,AuditDateTime,AuditDemo,tgr,by7,by8,by9,by1";
		String[] tabnames = Md5.split(tabs, ";");
		String[] finalv = Md5.split(finalStr, ";");
		String orderby = sortname;
		value = queryRowAndCol(Count,currpage,fieldNames,"id",tabnames,sql,orderby,finalv);
		rowNum=getRowSum();
		return value;
	}

	/**
	 * Only getMSGList sets this, so it stays 0 until that method runs.
	 */
	private int rowNum=0;
	/**
	 * 得到记录总行数
	 */
	public int getRowNum(){
		return rowNum;
	}

	/**
	 * 得到提交的搜索条件后的查询结果的统计信息
	 * @param startyear 开始日期
	 * @param enddate   截至日期
	 * @param UserId    用户ID号
	 *
	 */
	public void getTjInfo(String startyear,String enddate,int UserId){
		//按信息来源、状态和提供者统计信息数量
		int i=0;
		String[][] value = null;
		String[] ta = Md5.split(startyear, "-");
		int sy = IncString.formatInt(ta[0]);
		ta = Md5.split(enddate, "-");
		int ey = IncString.formatInt(ta[0]);
		//识别用户的权限,如果不是高级管理员,则查询只返回用户所写的,其它则返回全部
		MessageCheck mc = new MessageCheck(pool);
		String t_sql = " writer='"+UserId+"' And ";
		if(mc.isMessageAudit(UserId)||mc.isMessageLindao(UserId)){
			t_sql = "";
		}
		// Each yearly table is grouped by source, state and provider, and copyArray joins the rows
		// of all years.
		for(i=sy;i<=ey;i++){
			if(ifExistsTab("p_msgList_" + i, "runinfo")){
				String tablename = tab.get("p_msgList_" + i, "runinfo");
				String sql = " SELECT COUNT(id), source, state,tgr FROM "+tablename +
						" where "+t_sql+" (addDateTime BETWEEN '"+sqlStr(startyear)+"' AND '"+sqlStr(enddate)+" 23:59:59') " +
						" GROUP BY source, state,tgr";
				String[][] temp = queryRowAndCol(sql);
				value = copyArray(value,temp);
			}
		}
		// Nothing is recorded when no table exists in the range or no rows match.
		if(value==null){
			return;
		}
		for(i=0;i<value.length;i++){
			int n = IncString.formatInt(value[i][0]);
			String source = IncString.formatNull(value[i][1]).trim();
			String state = value[i][2];
			String tgr = IncString.formatNull(value[i][3]).trim();
			// Commas on both sides stop one source from matching inside a longer name; a new
			// source is appended, e.g. ",A" becomes ",A,B".
			if((allSource+",").indexOf(","+source+",")==-1){
				allSource  = allSource + "," + source;
			}
			// A provider is added to the source's list only when it is not already there, e.g.
			// ",x," becomes ",x,y,".
			String tgrs = tgrMap.getProperty(source,"");
			if(tgrs.length()>0){
				if(tgrs.indexOf(","+tgr+",")==-1){
					tgrs = tgrs +tgr + ",";
					tgrMap.setProperty(source,tgrs);
				}
			}else{
				tgrMap.setProperty(source,","+tgr+",");
			}

			// Counts for the same source and provider are added to what is already stored, which
			// merges states 0, 5 and 3 and rows from different years. For example, rows (3, A, 0,
			// x) and (2, A, 5, x) leave x = "5" under A. A stored negative count is treated as 0.
			// The maps are never cleared, so repeated calls on one instance keep adding.
			if(state.equals("0")||state.equals("5")||state.equals("3")){
				Properties t_pro = (Properties)state0Map.get(source);
				if(t_pro!=null){
					String t_value = t_pro.getProperty(tgr,"");
					if(t_value.length()>0){
						int n1 = IncString.formatInt(t_value);
						if(n1<0) n1 =0;
						n = n +n1;
					}
					t_pro.setProperty(tgr,n+"");
				}else{
					t_pro = new Properties();
					t_pro.setProperty(tgr,n+"");
				}
				state0Map.put(source,t_pro);
			}else if(state.equals("1")){
				Properties t_pro = (Properties)state1Map.get(source);
				if(t_pro!=null){
					String t_value = t_pro.getProperty(tgr,"");
					if(t_value.length()>0){
						int n1 = IncString.formatInt(t_value);
						if(n1<0) n1 =0;
						n = n +n1;
					}
					t_pro.setProperty(tgr,n+"");
				}else{
					t_pro = new Properties();
					t_pro.setProperty(tgr,n+"");
				}
				state1Map.put(source,t_pro);
			}else if(state.equals("2")||state.equals("4")){
				Properties t_pro = (Properties)state2Map.get(source);
				if(t_pro!=null){
					String t_value = t_pro.getProperty(tgr,"");
					if(t_value.length()>0){
						int n1 = IncString.formatInt(t_value);
						if(n1<0) n1 =0;
						n = n +n1;
					}
					t_pro.setProperty(tgr,n+"");
				}else{
					t_pro = new Properties();
					t_pro.setProperty(tgr,n+"");
				}
				state2Map.put(source,t_pro);
			}
		}
	}


	/**
	 * Joins the rows of two tables, first then second. A null first returns second as is, and a
	 * null or empty second returns first. Only the row references are copied.
	 */
	public String[][] copyArray(String[][] first,String[][] second){
		if(first==null){
			return second;
		}
		if(second==null){
			return first;
		}
		if(second.length==0){
			return first;
		}
		int len1 = first.length;
		int len2 = second.length;
		String[][] msg = new String[len1+len2][];
		System.arraycopy(first,0,msg,0,len1);
		System.arraycopy(second,0,msg,len1,len2);
		return msg;
	}


	/**
	 * 根据所给的ID号和年和号列出该条信息详细信息
	 * @param id    ID号
	 * @param year  年
	 * @return
	 */
	public String[] getOneMessageInfo(String id,String year){
		//得到此条信息所有的信息模块
		String tablename = msgTable(year);
		// The returned array follows this column order, e.g. index 6 is state and index 7 is
		// addDateTime.
		String sql = 	"select id,subject,source,description,writer,sessionId,state,addDateTime,Auditor"+
						",AuditDateTime,AuditDemo,tgr,by7,by8,by9,by1 from "+tablename+" where id='"+ sqlStr(id) +"'";
		return queryLine(sql);
	}

	/**
	 * 提供得到文件路径的方法(GPK路径)
	 * @return
	 */
	public String getGPKPath(){
		return Path.getGpkSavePath(this);
	}

	/**
	 * Only the current year's table is created here; dates are stored as varchar text.
	 */
	private void createMsgTableIfNotExists(){
		String[] year = Md5.split(Currdate,"-");
		//如果存在，直接返回
		if(ifExistsTab("p_msgList_" + year[0], "runinfo")){
			return;
		}
		String tablename = tab.get("p_msgList_" + year[0], "runinfo");
		String sql = "CREATE TABLE "+tablename+" (" +
		"       id int NOT NULL ," +
		"       subject varchar (200) , " +
		"       source varchar (100) , " +
		"       description varchar (3000) ," +
		"       addDateTime varchar (50) , " +
		"       writer int  ," +
		"       Auditor int  ," +
		"       AuditDateTime varchar (50) ," +
		"       sessionId varchar (300) ," +
		"       state int," +
		"       AuditDemo varchar (3000)," +
		"       tgr varchar (100)," +
		"       by1 varchar (100) ," +
		"       by2 varchar (100) , " +
		"       by3 varchar (200) ," +
		"       by4 varchar (200) ," +
		"       by5 varchar (500) , " +
		"       by6 varchar (500) , " +
		"       by7 varchar (50) , " +
		"       by8 varchar (500) ," +
		"       by9 varchar (50) , " +
		"       primary key (id) ) ";
		ExecSql(sql);
	}

	/**
	 * 更新BY1
	 * @param year   年
	 * @param id     ID号
	 * @param value  BY1保留字段信息
	 */
	public void updateBZ_by1(String year,String id,String[] value){
		String tablename = msgTable(year);
		// Only value[0] is used.
		String sql  = "update "+tablename+" set by1='"+sqlStr(value[0])+"' where id='"+sqlStr(id)+"'";
		ExecSql(sql);
	}

	/**
	 * 得到新的ID号
	 * @return 返加下一个ID
	 */
	public int getNextId(){
		// Keeps one counter row per year, with flag '1', in the msgId table.
		String tablename = tab.get("msgId", "runinfo");
		int id = 1;
		String[] year = Md5.split(Currdate,"-");
			String sql = "select id from "+tablename +" where curryear='"+year[0]+"' And  flag='1'";
			String[] value =queryLine(sql);
			// The first call in a year stores 2 and returns 1. Later calls return the stored
			// value, raised to 1 if lower, and store one more, e.g. a stored 7 returns 7 and
			// stores 8.
			if(value==null||value[0]==null){
				sql = "insert into "+tablename+"(id,curryear,flag)values('2','"+year[0]+"','1')";
				ExecSql(sql);
			}else{
				id = IncString.formatInt(value[0]);
				if(id<1){
					id = 1;
				}
				sql = "update "+tablename+" set id='"+(id+1)+"' where curryear='"+year[0]+"' And flag='1'";
				ExecSql(sql);
			}
		return id;
	}
}
