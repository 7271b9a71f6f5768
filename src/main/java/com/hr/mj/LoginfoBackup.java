/*
 * Moves login records from the RunAdmin loginfo table into a backup table named by today's date,
 * finds every login table by name prefix, and builds reports over all of them. getLoginfoBackup
 * creates the backup table if needed, copies every row into it, and then empties the source.
 * Report methods get table names from getLoginfoTables or getTables, which query the database
 * catalog, and getTableName qualifies each name. getLogtime turns the split year-to-second columns
 * into one 14-digit yyyyMMddHHmmss expression, and getLogtimeWhereSql bounds it by day.
 * PoolConfig.currentDBType is read by getTables, getTableName and escapeSql, and it decides
 * catalog tables, name qualifiers and escaping.
 */
package com.hr.mj;

import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.PoolConfig;
import com.hr.util.tab;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

public class LoginfoBackup extends BaseDataOP{
	public LoginfoBackup(Object pool) {
		super(pool);
	}
	
	/**
	 * Returns the unqualified name loginfo_bak_ plus today's yyyyMMdd, so every call on the same
	 * day targets one table. The table is created only if ifExistsTab reports it missing. A failed
	 * create is printed and the name is still returned, so callers go on to use the table.
	 */
	public String createLoginfoBackupTable(BaseDataOP op){
		String loginfo_table = "loginfo_bak_"+Md5.date("yyyyMMdd");
		String loginfo_db = "RunAdmin";
		if(!ifExistsTab(loginfo_table, loginfo_db)){
			String sql = "create table "+tab.get(loginfo_table,loginfo_db)+"(" +
					"IP varchar(16) NOT NULL," +//IP地址
					"ACCOUNT varchar(50) NOT NULL," +//用户名称
					"PASSWORD varchar(50)," +//用户密码
					"LOGYEAR "+Constants.fieldTypeNumber+"(5) NOT NULL," +//登录时间 年
					"LOGMONTH "+Constants.fieldTypeNumber+"(2) NOT NULL," +//登录时间 月
					"LOGDAY "+Constants.fieldTypeNumber+"(2) NOT NULL," +//登录时间 日
					"LOGHOUR "+Constants.fieldTypeNumber+"(2) NOT NULL," +//登录时间 时
					"LOGMINUTE "+Constants.fieldTypeNumber+"(2) NOT NULL," +//登录时间 分
					"LOGSECOND "+Constants.fieldTypeNumber+"(2) NOT NULL," +//登录时间 秒
					"ACCESSFILE varchar(50) NOT NULL," +//访问的文件
					"FINISH "+Constants.fieldTypeNumber+"(2) NOT NULL" +//是否登录成功标记
					")"; 
			try {
				op.ExecSql(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return loginfo_table;
	}
	
	/**
	 * Copies every row of loginfo into today's backup table with a single insert-select over the
	 * eleven shared columns. The delete of the source runs only after ExecSql returns true for the
	 * copy, so rows are not removed when the copy fails or throws.
	 */
	public void getLoginfoBackup(BaseDataOP op){
		String loginfobak_table = this.createLoginfoBackupTable(op);
		String loginfo_source = tab.get("loginfo","RunAdmin");
		String field = "IP,ACCOUNT,PASSWORD,LOGYEAR,LOGMONTH,LOGDAY,LOGHOUR,LOGMINUTE,LOGSECOND,ACCESSFILE,FINISH";
		// createLoginfoBackupTable returns the bare name, so it is qualified here the same way as
		// the source table before both go into SQL.
		loginfobak_table = tab.get(loginfobak_table,"RunAdmin");
		String sql_getdata = "insert into "+loginfobak_table+"("+field+") select "+field+" from "+loginfo_source+"";
		try {
			boolean is = op.ExecSql(sql_getdata);
			if(is){
				String sql_del = "delete "+loginfo_source;
				op.ExecSql(sql_del);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists the tables whose names start with loginfo, each qualified by getTableName. Because the
	 * match is on a prefix, the live loginfo table and every loginfo_bak_ table are included. An
	 * empty list, not null, comes back when the catalog query fails.
	 */
	public ArrayList getLoginfoTables(){
		ArrayList table_loginfo = new ArrayList();
		String flag = "loginfo";
		String[] loginfo_tabs = getTables("RunAdmin",flag);
		if(loginfo_tabs!=null){
			int loginfo_tabs_len = loginfo_tabs.length;
			for(int i=0;i<loginfo_tabs_len;i++){
				String tab_temp = loginfo_tabs[i];
				table_loginfo.add(getTableName(tab_temp,"RunAdmin"));
			}
		}
		return table_loginfo;
	}
	
	/**
	 * Builds a catalog query whose form depends on the database type. On Oracle it reads TNAME
	 * from TAB, on MSSQL it reads NAME of user tables (TYPE='U') from SYSOBJECTS, and on MySQL it
	 * reads TABLE_NAME from information_schema.TABLES for the given schema. It returns the names
	 * sorted, or null if the query throws.
	 */
	public String[] getTables(String dataBaseName, String preFix){
		String sql="";
		String[] tabs=null;
		String tname="";
		String field="";
		String where=" where 1=1";
		String orderby="";
		switch(PoolConfig.currentDBType){
			case 1:{//oracle
					tname = this.getTableName("TAB","");
					field="TNAME";
				}
				break;
			case 2:{//mssql
					tname = this.getTableName("SYSOBJECTS",dataBaseName);
					field="NAME";
					where=where+" and TYPE='U'";
				}
				break;
			case 3:{//mysql
					tname = this.getTableName("TABLES","information_schema");
					field="TABLE_NAME";
					where=where+" and TABLE_SCHEMA='"+dataBaseName+"'";
				}
				break;
		}
		
		try {
			sql = "select " + field + " from "+tname+where;	
			orderby=" order by " + field;
			// An empty preFix matches every table. Otherwise the prefix is uppercased and matched
			// as prefix%, so "loginfo" becomes LIKE 'LOGINFO%'.
			if(!preFix.equals(""))
			{
				preFix = preFix.toUpperCase();		
				sql=sql+" and "+field+" like'"+preFix+"%'";
			}
			sql=sql+orderby;
			tabs = queryColumn(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return tabs;
	}
	
	/**
	 * Qualifies a table name for the current database type. On Oracle the name is returned
	 * unchanged. On MSSQL it becomes db.dbo.name and on MySQL db.name, and both are lowercased, so
	 * ("loginfo","RunAdmin") on MSSQL gives "runadmin.dbo.loginfo".
	 */
	public String getTableName(String varTname,String dbName){
		String addPrefix = "";
		String tablename = "";
		switch(PoolConfig.currentDBType){
			case 1:{//oracle
					addPrefix = "";
				}
				break;
			case 2:{//mssql
					addPrefix = ".dbo.";
				}
				break;
			case 3:{//mysql
					addPrefix = ".";
				}
				break;
		}
		if(addPrefix.equals("")){
			tablename = varTname;
		}
		else{
			tablename = dbName+addPrefix+varTname;
			tablename = tablename.toLowerCase();
		}
		return tablename;
	}
	
	/**
	 * Pads values below 10 with a leading zero, so 7 gives "07" and 12 gives "12".
	 */
	public String formatNumberToString(int number) {
        String return_str = "";

        if (number < 10) {
            return_str = "0" + String.valueOf(number);
        } else {
            return_str = String.valueOf(number);
        }
        return return_str;

    }
	
	/**
	 * Replaces the five HTML-special characters with entities before database values are written
	 * into the report markup. Null input returns null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Builds an SQL expression that joins the six time columns of the aliased table into one
	 * 14-digit string. Each part is zero-padded by a to_char mask, and LTRIM strips the leading
	 * blank that to_char leaves for the sign, so a month of 5 becomes "05".
	 */
	public String getLogtime(String tablename_as) {//年月日时分秒拼接
		return "(CONCAT(CONCAT(CONCAT(CONCAT(CONCAT(LTRIM(to_char(" + tablename_as + ".logyear,'0000'))," +
				"LTRIM(to_char(" + tablename_as + ".logmonth,'00'))),LTRIM(to_char(" + tablename_as + ".logday,'00'))),LTRIM(to_char(" + tablename_as + ".loghour,'00')))," +
				"LTRIM(to_char(" + tablename_as + ".logminute,'00'))),LTRIM(to_char(" + tablename_as + ".logsecond,'00'))))";
	}
	
	/**
	 * Produces " and ..." clauses comparing the numeric time string against whole days. begin gets
	 * "000000" appended (the day's first second) and end gets "235959" (its last second). A bound
	 * of 0 or below adds no clause, so both at 0 returns "".
	 */
	public String getLogtimeWhereSql(String logtime, int begin, int end) {
		String where_logtime = "";
		if (begin > 0) {
			String begin_ = String.valueOf(begin) + "000000";
			where_logtime += " and TO_NUMBER(" + logtime + ")>=" + begin_ + "";
		}
		if (end > 0) {
			String end_ = String.valueOf(end) + "235959";
			where_logtime += " and TO_NUMBER(" + logtime + ")<=" + end_ + "";
		}
		return where_logtime;
	}
	
	/**
	 * Returns each distinct superior_id above 0 in deptinfo. The super-administrator branch of
	 * getLogInfoList builds one department query per value.
	 */
	public String[] getDeptType() { //获取部门类型
		String sql = "select distinct superior_id from deptinfo where superior_id>0";
		return queryColumn(sql);
	}
	
	/**
	 * Renders an HTML table of login activity between two yyyy-MM-dd dates. An id above 10000
	 * lists each login of that one user across all login tables. An id of 1 summarises all
	 * departments grouped by superior_id, and other ids above 1 summarise the department with that
	 * id. Any other id gives only the header row.
	 */
	public String getLogInfoList(int id,String begintime,String endtime){
		int begin = IncString.formatInt(Md5.formatDate(Md5.formatDate(begintime, "yyyy-MM-dd"),"yyyyMMdd"));
		int end = IncString.formatInt(Md5.formatDate(Md5.formatDate(endtime, "yyyy-MM-dd"),"yyyyMMdd"));

		// The dates are swapped when given in reverse order. This happens only when both parsed to
		// positive numbers, so one missing bound is left as 0 and produces no clause.
		if(begin>0 && end>0 && begin>end){
			int temp = begin;
			begin = end;
			end = temp;
		}
		StringBuffer html = new StringBuffer();
		String return_html = "";
		String table_begin = "<table width='100%' bordercolorlight='#000000' bordercolordark='#000000' " +
			"style='border-width:2px;border-collapse:collapse' cellpadding='0' cellpadding='0' border='1' align='center'>\n";
		String table_end = "</table>";
		
		ArrayList tab_arr = this.getLoginfoTables();
		if(id>10000){//普通用户
			html.append("<tr>\n");
			html.append("<td class='title' width='50px' height='28px'>序号</td>\n");
			html.append("<td class='title'>IP地址</td>\n");
			html.append("<td class='title' width='200px'>用户名称</td>\n");
			html.append("<td class='title' width='200px'>登录时间</td>\n");
			html.append("<td class='title' width='80px'>是否成功</td>\n");
			html.append("</tr>\n");
			
			String[][] user_loginfo = null;
			String order_by = " order by logtime desc";
			String sql_user = "select email from "+tab.get("userinfo", "RunAdmin")+" where id='" + id + "'";
			String userename = querySingleData(sql_user);
			// The user's email is matched against loginfo.account. If no email is found, no query
			// runs and only the header row is rendered.
			if(tab_arr!=null && userename!=null && !userename.equals("")){
				int tab_arr_len = tab_arr.size();
				String sql = "";
				for(int i=0;i<tab_arr_len;i++){
					String tablename = tab_arr.get(i).toString();
					String tablename_as = "log" + String.valueOf(i);
					String logtime = this.getLogtime(tablename_as);
					String where_logtime = this.getLogtimeWhereSql(logtime,begin,end);
					// Each login table gets its own alias log0, log1 and so on, so the correlated
					// subquery for the display name and the time expression refer to the right
					// table inside the union.
					String temp_sql = "select ip,account,(select name from "+tab.get("userinfo", "RunAdmin")+" where email="+tablename_as +".account) as usercname," +
						logtime+" as logtime,finish from "+tablename+" " +
						tablename_as+" where 1=1 and "+tablename_as+".account='"+userename+"'";

					if(sql.equals("")){
						sql = temp_sql;
						sql += where_logtime;
					}
					else{
						// The time clause is appended after each part, so it lands in that part's
						// WHERE clause before the next union. The single order by added afterwards
						// sorts the whole union.
						sql += " union "+temp_sql;
						sql += where_logtime;
					}
				}
				if(!sql.equals("")){
					sql += order_by;
				}
				user_loginfo = queryRowAndCol(sql);
				if(user_loginfo!=null){
					int user_loginfo_len = user_loginfo.length;
					for(int i=0;i<user_loginfo_len;i++){
						String ip = escapeHtml(user_loginfo[i][0]);
						String account = escapeHtml(user_loginfo[i][2])+"["+escapeHtml(user_loginfo[i][1])+"]";
						String logtime = user_loginfo[i][3];
						// logtime comes back as the 14-digit string from getLogtime and is
						// reformatted here for display.
						logtime = Md5.formatDate(Md5.formatDate(logtime, "yyyyMMddHHmmss"),"yyyy-MM-dd HH:mm:ss");
						String finish = user_loginfo[i][4];
						// A finish value of "0" is shown as a successful login, and every other
						// value as a failure.
						if(finish.equals("0")){
							finish = "登录成功";
						}
						else{
							finish = "登录失败";
						}
						
						html.append("<tr>\n");
						html.append("<td class='info_menu14' height='26px' align='center'>"+(i+1)+"</td>\n");
						html.append("<td class='info_menu14' align='center'>"+ip+"</td>\n");
						html.append("<td class='info_menu14' align='center'>"+account+"</td>\n");
						html.append("<td class='info_menu14' align='center'>"+logtime+"</td>\n");
						html.append("<td class='info_menu14' align='center'>"+finish+"</td>\n");
						html.append("</tr>\n");
					}
				}
			}
		}
		else{
			html.append("<tr>\n");
			html.append("<td class='title' width='50px' height='28px'>序号</td>\n");
			html.append("<td class='title'>部门名称</td>\n");
			html.append("<td class='title' width='200px'>用户名称</td>\n");
			html.append("<td class='title' width='180px'>最后访问时间</td>\n");
			html.append("<td class='title' width='100px'>登录次数</td>\n");
			html.append("</tr>\n");
			
			String[][] dept_loginfo = null;
			if(tab_arr!=null){
				int tab_arr_len = tab_arr.size();
				String sql_total="";
				String sql_lastlogtime="";
				for(int i=0;i<tab_arr_len;i++){
					String tablename = tab_arr.get(i).toString();
					String tablename_as = "log" + String.valueOf(i);
					String logtime = this.getLogtime(tablename_as);
					String where_logtime = this.getLogtimeWhereSql(logtime,begin,end);
					// One count subquery per login table, correlated to u.email and bounded by the
					// date range. They are joined with "+", so logcount is the user's total across
					// all tables.
					String temp_sql_count = "(select count("+tablename_as+".account) from "+tablename+" "+tablename_as+" where 1=1 "
						+"and u.email="+tablename_as+".account "+where_logtime+")";
					//获取最后访问时间即最大登录时间
					String sql_lastlogtime_temp = "select max("+this.getLogtime(tablename_as)+") from "+
												  tablename+" "+tablename_as+" where "+tablename_as+".account=u.email";
					
					if(sql_total.equals("")){
						sql_total = temp_sql_count;
					}
					else{
						sql_total += "+" + temp_sql_count;
					}
					
					// Each table's latest login time gets a trailing comma and is concatenated
					// onto the previous ones, so lastlogtime holds one value per table.
					// getLastLogTime then picks the largest of them.
					String temp = "CONCAT(("+sql_lastlogtime_temp+"),',')";
					if(sql_lastlogtime.equals("")){
						sql_lastlogtime = temp;
					}
					else{
						sql_lastlogtime = "CONCAT(("+sql_lastlogtime+")"+","+temp+")";
					}
				}
				
				String sql_temp = "select d.name as deptname,d.id as deptid,u.name,u.id as userid,u.email," +
						"("+sql_total+") as logcount," +
						"(select count(id) from "+tab.get("userinfo","RunAdmin")+" where dept_id=d.id) as deptusers,u.tabindex as uindex," +
						"d.tabindex as dindex," +
						"("+sql_lastlogtime+") as lastlogtime from "+tab.get("userinfo","RunAdmin")+" u,"+tab.get("deptinfo","RunAdmin")+" d " +
						"where d.id=u.dept_id";
				String sql_data = "";
				String orderby = " order by dindex,deptname,uindex";
				// The super-administrator gets one copy of the department query per superior_id
				// above 1, joined by union. The final order by then applies to the whole union.
				if(id==1){//超级管理员
					String[] dept_type = this.getDeptType();
					if(dept_type!=null){
						int dept_type_len = dept_type.length;
						for(int i=0;i<dept_type_len;i++){
							int superior_id = IncString.formatInt(dept_type[i]);
							if(superior_id>1){
								if(sql_data.equals("")){
									sql_data = sql_temp+" and superior_id="+superior_id+"";
								}
								else{
									sql_data += " union "+sql_temp+" and superior_id="+superior_id+"";
								}
							}
						}
					}
				}
				else if(id>1){
					sql_data += sql_temp+" and u.dept_id='" + id + "'";
				}
				if(!sql_data.equals("")){
					sql_data += orderby;
					dept_loginfo = queryRowAndCol(sql_data);
				}
			}
			
			// Rows arrive ordered by department, and deptusers (column 6) is that department's
			// user count. index counts rows within the current department. The first row's number
			// and name cells span rowspan+1 rows, so they also cover the total row added when
			// index reaches rowspan. This layout assumes each department's rows are consecutive
			// and equal in number to deptusers.
			if(dept_loginfo!=null){
				int dept_loginfo_len = dept_loginfo.length;
				int index = 0;
				int number = 1;
				int dept_count = 0; //部门访问量
				for(int i=0;i<dept_loginfo_len;i++){
					String deptname = escapeHtml(dept_loginfo[i][0]);
					String username = escapeHtml(dept_loginfo[i][2]);
					int logcount = IncString.formatInt(dept_loginfo[i][5]);
					int rowspan =  IncString.formatInt(dept_loginfo[i][6]);
					String lasttime = this.getLastLogTime(dept_loginfo[i][9]);//最后访问时间
					lasttime = Md5.formatDate(Md5.formatDate(lasttime, "yyyyMMddHHmmss"),"yyyy-MM-dd HH:mm:ss");
					index +=1;
					dept_count+=logcount;
					
					if(index==1){
						html.append("<tr height='26px'>\n");
						html.append("<td class='info_menu14' rowspan='"+(rowspan+1)+"' align='center'>"+(number++)+"</td>\n");
						html.append("<td class='info_menu14' rowspan='"+(rowspan+1)+"' align='center'>"+deptname+"</td>\n");
						html.append("<td class='info_menu14' align='center'>"+username+"</td>\n"); 
						html.append("<td class='info_menu14' align='center'>"+lasttime+"</td>\n");
						html.append("<td class='info_menu14' align='center'>"+logcount+"</td>\n");
						html.append("</tr>\n");
					}
					else{
						html.append("<tr>\n");
						html.append("<td class='info_menu14' height='26px' align='center'>"+username+"</td>\n"); 
						html.append("<td class='info_menu14' align='center'>"+lasttime+"</td>\n");
						html.append("<td class='info_menu14' align='center'>"+logcount+"</td>\n");
						html.append("</tr>\n");
					}
					
					// After the department's last user row, a total row is written with the summed
					// logcount, and both counters are reset for the next department.
					if(index==rowspan){
						index=0;
						html.append("<tr>\n");
						html.append("<td class='info_menu14' height='26px' align='center' style='font-weight:bold'>部门访问量</td>\n");
						html.append("<td class='info_menu14' align='center'></td>\n");
						html.append("<td class='info_menu14' align='center' style='font-weight:bold'>"+dept_count+"</td>\n");
						html.append("</tr>\n");
						dept_count = 0;
					}
				}
			}
		}
		return_html = table_begin+html.toString()+table_end;
		return return_html;
	}
	
	/**
	 * Splits the comma-joined times and returns the largest as a decimal string. Because the
	 * maximum starts at 0, a result of "0" means no positive value was found. A part that is not a
	 * number makes Long.parseLong throw.
	 */
	public String getLastLogTime(String logtimes){
		String lasttime = "";
		String[] times = IncString.allSplit(logtimes, ",");
		if(times!=null){
			int times_len = times.length;
			long last_temp=0;//取出最大值
			for(int i=0;i<times_len;i++){
				long last=Long.parseLong(times[i]);
				if(last_temp<last){
					last_temp=last;
				}
			}
			lasttime = String.valueOf(last_temp);
		}
		return lasttime;
	}
	
	/**
	 * Loads a tab-separated export into the given table, one insert per line, through this
	 * object's own connection. The first line is read and discarded before the loop, so the file
	 * is expected to begin with a header.
	 */
	public void importBackupFileToDB(String tabname, String file){
		InputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        BufferedReader reader = null;  
        try{
        	reader = new BufferedReader(new InputStreamReader(is));
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        String field = "ip,account,password,logyear,logmonth,logday,loghour,logminute,logsecond,accessfile,finish";
        try {  
            String line = reader.readLine();
            String[] log = null;
            while((line = reader.readLine()) != null){  
                try{
                	log = IncString.allSplit(line, "\t");
                }
                catch(Exception e){
                	e.printStackTrace();
                }
                // Each line must hold at least six fields: ip, account, password, a yyyy-MM-dd
                // HH:mm:ss time, the accessed file and the finish flag. The time is split into the
                // six numeric columns the table stores.
                String ip = log[0];
                String account = log[1];
                String password = log[2];
                Date logtime = Md5.formatDate(log[3], "yyyy-MM-dd HH:mm:ss");
                String logyear = Md5.formatDate(logtime, "yyyy");
                String logmonth = Md5.formatDate(logtime, "MM");
                String logday = Md5.formatDate(logtime, "dd");
                String loghour = Md5.formatDate(logtime, "HH");
                String logminute = Md5.formatDate(logtime, "mm");
                String logsecond = Md5.formatDate(logtime, "ss");
                String accessfile = log[4];
                String finish = log[5];
                finish = finish.trim();
                
                // Text fields pass through escapeSql because they come straight from the file into
                // quoted literals. The time parts are produced by date formatting and are inserted
                // as they are.
                String sql = "insert into "+tabname+"("+field+")"+
                			  "values('"+escapeSql(ip)+"','"+escapeSql(account)+"','"+escapeSql(password)+"',"+
		                	  "'"+logyear+"','"+logmonth+"','"+logday+"',"+
		                	  "'"+loghour+"','"+logminute+"','"+logsecond+"',"+
		                	  "'"+escapeSql(accessfile)+"','"+escapeSql(finish)+"')";
                ExecSql(sql);
            }  
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally{
        	// The stream and the reader are each closed in their own try, so a failure closing one
        	// does not stop the other from being closed.
        	if (is != null) {
        		try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
	}

	/**
	 * Doubles single quotes so the value stays inside a quoted SQL literal. On mysql the
	 * backslash is doubled as well.
	 */
	private static String escapeSql(String text) {
		if (text == null) {
			return null;
		}
		if (PoolConfig.currentDBType == 3) {
			text = text.replace("\\", "\\\\");
		}
		return text.replace("'", "''");
	}

	public static void main(String[] args) {
		
	}
	

	/**
	 * Builds a condition comparing compareField with quoted datetime strings covering whole days.
	 * When both dates are given, they are swapped if needed, and the range runs from 00:00:00 of
	 * the earlier date to 23:59:59 of the later one. A single date bounds only that side, and two
	 * empty strings return "".
	 */
	public static String getDateCompareWhereSql(String startTime, String endTime,String compareField) {
		String whereSql = "";
		if (!startTime.equals("") && !endTime.equals("")) {
			Date temp_startTime = Md5.formatDate(startTime, "yyyy-MM-dd");
			Date temp_endTime = Md5.formatDate(endTime, "yyyy-MM-dd");
			if (temp_startTime.compareTo(temp_endTime) > 0) {
				Date swap = temp_startTime;
				temp_startTime = temp_endTime;
				temp_endTime = swap;
			}
			startTime = Md5.formatDate(temp_startTime, "yyyy-MM-dd") + " 00:00:00";
			endTime = Md5.formatDate(temp_endTime, "yyyy-MM-dd") + " 23:59:59";
			whereSql = compareField+" >= " + "'" + startTime + "'" + " and " + compareField+" <= " + "'" + endTime + "'";
		}
		else if (!startTime.equals("")) {
			Date temp_startTime = Md5.formatDate(startTime, "yyyy-MM-dd");
			startTime = Md5.formatDate(temp_startTime, "yyyy-MM-dd")+ " 00:00:00";
			whereSql = compareField+" >= '" + startTime +"'";
		}
		else if (!endTime.equals("")) {
			Date temp_endTime = Md5.formatDate(endTime, "yyyy-MM-dd");
			endTime = Md5.formatDate(temp_endTime, "yyyy-MM-dd")+ " 23:59:59";
			whereSql = compareField+" <= " + "'" + endTime + "'";
		}
		return whereSql;
	}
	
	/**
	 * Selects system log rows from one table joined to their user and department. The date
	 * condition is added only when getDateCompareWhereSql returns one.
	 */
	public String getsysloginfosql(String tablename, String begintime, String endtime) {//获取系统日志信息
		String timesql = getDateCompareWhereSql(begintime, endtime, "s.createtime");
		return "select s.sysid,u.email as userename,u.name as username,d.name as deptname,s.createtime as logtime,s.ip,s.count,'1' from "+tablename+" " +
					"s,userinfo u,deptinfo d where s.userid=u.id and u.dept_id=d.id"+(timesql.equals("")?"":" and "+timesql);
	}
	
	/**
	 * Builds the login-table counterpart of getsysloginfosql. It uses the constant '1' for sysid
	 * and count, and the 14-digit time string as logtime. Dates are parsed and swapped as in
	 * getLogInfoList, then bounded through getLogtimeWhereSql.
	 */
	public String getloginfosql(String tablename, String begintime, String endtime) {//获取登录信息
		int begin = IncString.formatInt(Md5
				.formatDate(Md5.formatDate(begintime, "yyyy-MM-dd"), "yyyyMMdd"));
		int end = IncString.formatInt(Md5.formatDate(Md5.formatDate(endtime,
				"yyyy-MM-dd"), "yyyyMMdd"));

		if (begin > 0 && end > 0 && begin > end) {
			int temp = begin;
			begin = end;
			end = temp;
		}
		String timesql = this.getLogtimeWhereSql(this.getLogtime("l"),begin,end);
		return "select '1' as sysid,u.email as userename,u.name as username,d.name as deptname,("+this.getLogtime("l")+") as logtime," +
					"l.ip,'1' as count from "+tablename+" " +
					"l,userinfo u,deptinfo d where l.account=u.email and u.dept_id=d.id "+timesql;
	}
	
	/**
	 * Queries every table whose name starts with sysloginfo, and then every one starting with
	 * loginfo, appending each result with IncString.copyArray, so system-log rows come before
	 * login rows. Table names are used as getTables returns them, without getTableName. The result
	 * is null if no table yields data.
	 */
	public String[][] getLogInfoData(String begintime, String endtime, String userids){
		String[] sysloginfo = this.getTables("RunAdmin", "sysloginfo");
		String[] loginfo = this.getTables("RunAdmin", "loginfo");
		String[][] return_data =null;
		if(sysloginfo!=null){
			int sysloginfo_len = sysloginfo.length;
			for(int i=0;i<sysloginfo_len;i++){
				String tabname = sysloginfo[i];
				String temp_sql = this.getsysloginfosql(tabname, begintime, endtime);
				return_data = IncString.copyArray(return_data, queryRowAndCol(temp_sql));
			}
		}
		if(loginfo!=null){
			int loginfo_len = loginfo.length;
			for(int i=0;i<loginfo_len;i++){
				String tabname = loginfo[i];
				String temp_sql = this.getloginfosql(tabname, begintime, endtime);
				return_data = IncString.copyArray(return_data, queryRowAndCol(temp_sql));
			}
		}
		return return_data;
	}

}
