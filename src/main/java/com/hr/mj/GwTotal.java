/*
 * Builds and runs SQL reports over document-workflow list tables that are split by year, and turns
 * result arrays into lookup tables. For a date range, getGwDataArray splits the range into years
 * with getYearString and adds a starttime filter from getDateCompareWhereSql. For each year it
 * calls the single-year getGwDataArray, which asks getGwListWhereSql for SQL strings built by
 * getGwListSql, runs each with queryRowAndCol and appends the rows with IncString.copyArray. Other
 * methods build department and handler maps, read and write page counts in gwfileinfo, and list
 * years found in table names, mostly through the SzhbjUtil field made in the constructor.
 */
package com.hr.mj;

import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.PoolConfig;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class GwTotal extends BaseDataOP {
    /**
     * Built in the constructor from the same pool as the superclass; the page-count, insert/update
     * and total-report methods use it to turn arrays into MyHash objects and to read or write
     * tables.
     */
    SzhbjUtil util = null;
    public GwTotal(Object pool) {
        super(pool);
        util = new SzhbjUtil(pool);
    }

    //获取某年某流程数据（二维数组）
    public String[][] getGwDataArray(int workflowid, int gwyear,
			     String gwlistfields, String controlnames,
			     String wheresql,
			     String orderby, int status) {
        // Stays null until a query returns rows, so callers get null rather than an empty array
        // when nothing matched.
        String[][] data = null;
        // Status -1 yields two statements (the general list table and the year table), 0 only the
        // general one, and 1 only the year one; any other status gives an empty list, so the
        // method returns null.
        ArrayList sqllist = getGwListWhereSql(workflowid, gwyear,
    				       gwlistfields, controlnames,
    				       wheresql, status);
        if (sqllist != null)
            for (int i = 0; i < sqllist.size(); i++) {
    	    String sql_temp = sqllist.get(i).toString();
    	    if (sql_temp != null && sql_temp.length() > 0) {
                    // The orderby text is appended raw, so it must start with a space. Each
                    // statement is sorted on its own, so the concatenated result is ordered within
                    // each part, not across parts.
                    sql_temp += orderby;
                    String[][] data_temp = queryRowAndCol(sql_temp);
                    // Queries that return no rows are skipped so copyArray only ever merges real
                    // data.
                    if (data_temp != null && data_temp.length > 0)
                            data = IncString.copyArray(data, data_temp);
    	    }
            }
        return data;
    }

    //查询where条件获取
    public ArrayList getGwListWhereSql(int workflowid, int gwyear,
                                       String gwlistfields, String controlnames
    				   ,String wheresql
    				   ,int status,MyHash convert) {
        // Both branches pass gwyear as the snapshot year, so the control values always come from
        // that year's snapshot table. Example: status -1 and gwyear 2020 give one statement over
        // the "gwlist" table and one over "gwlist2020", both joining "gwbrowseshot_2020".
        ArrayList sqllist = new ArrayList();
        if (status == -1) {
            sqllist.add(getGwListSql(workflowid, 0, gwyear,
    		      gwlistfields, controlnames,
    		      wheresql,convert));
            sqllist.add(getGwListSql(workflowid, gwyear, gwyear,
    		      gwlistfields, controlnames,
    		      wheresql,convert));
        } else if (status == 0)
            sqllist.add(getGwListSql(workflowid, 0, gwyear,
    		      gwlistfields, controlnames,
    		      wheresql,convert));
        else if (status == 1)
            sqllist.add(getGwListSql(workflowid, gwyear, gwyear,
    		      gwlistfields, controlnames,
    		      wheresql,convert));
        return sqllist;
    }
    /**
     * Passing a null convert map means no column gets a type-conversion wrapper.
     */
    public ArrayList getGwListWhereSql(int workflowid, int gwyear,String gwlistfields, String controlnames,String wheresql,int status) {
        return getGwListWhereSql(workflowid,gwyear,gwlistfields,controlnames,wheresql,status,null);
    }


    //日期比较条件
    public String getDateCompareWhereSql(String startTime, String endTime,
                                              String compareField) {
    	// Returns an empty string when both dates are empty. startTime and endTime must be
    	// non-null because equals is called on them.
    	String whereSql = "";
    	if (!startTime.equals("") && !endTime.equals("")) {
            Date temp_startTime = Md5.formatDate(startTime, "yyyy-MM-dd");
            Date temp_endTime = Md5.formatDate(endTime, "yyyy-MM-dd");
            // A reversed pair is swapped so the lower bound is never after the upper bound.
            if (temp_startTime.compareTo(temp_endTime) > 0) {
                Date Third = temp_startTime;
                temp_startTime = temp_endTime;
                temp_endTime = Third;
            }
            // The bounds are rebuilt in the stored text form yyyy年MM月dd日 plus hour and minute, so
            // the SQL comparison is a string comparison that relies on zero padding. Example:
            // "2021-03-05" and "2021-03-01" are swapped and become field >= '2021年03月01日00时00分'
            // and field <= '2021年03月05日23时59分'.
            startTime = Md5.formatDate(temp_startTime, "yyyy年MM月dd日") +
    		"00时00分";
            endTime = Md5.formatDate(temp_endTime, "yyyy年MM月dd日") +
    		"23时59分";

            whereSql += compareField + " >= '" + startTime + "' and " +
    		compareField + " <= '" + endTime + "'";
    	} else {
            // With only one date given, a one-sided condition is built; the start bound still
            // begins at 00时00分 and the end bound at 23时59分, so the whole day is covered.
            if (!startTime.equals("")) {
                Date temp_startTime = Md5.formatDate(startTime, "yyyy-MM-dd");
                startTime = Md5.formatDate(temp_startTime, "yyyy年MM月dd日") +
    		"00时00分";

                whereSql += compareField + " >= '" +
    		startTime + "'";
            } else if (!endTime.equals("")) {
                Date temp_endTime = Md5.formatDate(endTime, "yyyy-MM-dd");
                endTime = Md5.formatDate(temp_endTime, "yyyy年MM月dd日") +
    		"23时59分";

                whereSql += compareField + " <= '" +
    		endTime + "'";
            }
    	}
    	return whereSql;
    }

    //获取公文数据二维数组
     public String[][] getGwDataArray(int workflowid,
                                     String gwlistfields, String controlnames,
                                     String wheresql,
                                     String orderby,int status,
                                     String startdate, String enddate
                                     ) {
        String flag = ",";
        String temp = "";
        String[][] data = null;
        // This is a plain string comparison, so swapping reversed dates works only for zero-padded
        // yyyy-MM-dd input.
        if(startdate.compareTo(enddate)>0){
            temp = enddate;
            enddate = startdate;
            startdate = temp;
        }

        // The year is parsed through a date round trip; the begin_y > 0 check below routes a value
        // that did not parse to the per-year branch.
        int begin_y = IncString.formatInt(Md5.formatDate(Md5.formatDate(
            startdate, "yyyy-MM-dd"), "yyyy"));
        int end_y = IncString.formatInt(Md5.formatDate(Md5.formatDate(enddate,
                "yyyy-MM-dd"), "yyyy"));
        // When both dates fall in the same year, a single call covers the whole range against that
        // year's tables.
        if(begin_y>0&&begin_y==end_y){//开始时间和结束时间是同一年
            String timesql = " and " +
                    getDateCompareWhereSql(startdate, enddate, "starttime");
            data = getGwDataArray(workflowid, begin_y, gwlistfields, controlnames,
                                  wheresql + timesql, orderby,status);
        } else {//开始时间和结束时间跨年，按年分别查询
            // Cross-year ranges are queried one year at a time because each year lives in its own
            // list and snapshot tables.
            String gwyears = getYearString(startdate, enddate, flag);
            if (gwyears != null) {
                String year[] = IncString.allSplit(gwyears, flag);
                if (year != null) {
                    int ys = year.length;
                    for (int i = 0; i < ys; i++) {
                        int nd = IncString.formatInt(year[i]);
                        String timesql = "";
                        // The first year is clipped to start at startdate, the last year to end at
                        // enddate, and middle years cover Jan 1 to Dec 31. Example: 2019-11-01 to
                        // 2021-02-10 gives 2019-11-01..2019-12-31, all of 2020, and
                        // 2021-01-01..2021-02-10.
                        if (nd > 0 && nd == begin_y) {
                            timesql = " and " +
                                      getDateCompareWhereSql(startdate,
                                    		  nd+"-12-31", "starttime");
                        } else if (nd > 0 && nd == end_y) {
                            timesql = " and " +
                                      getDateCompareWhereSql(nd+"-01-01", enddate,
                                    		"starttime");
                        } else {
                            timesql = " and " +
                                      getDateCompareWhereSql(nd+"-01-01", nd+"-12-31",
                                    		"starttime");
                        }
                        // Each per-year call passes nd as gwyear, so both the year list table and
                        // the snapshot table for that year are used.
                        String[][] data_temp = getGwDataArray(workflowid, nd,gwlistfields, controlnames,
                                                      wheresql + timesql,
                                                      orderby,status);
                        if (data_temp != null && data_temp.length > 0)
                                data = IncString.copyArray(data, data_temp);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Wraps a column expression in the conversion function chosen by PoolConfig.currentDBType. For
     * type 1 the result is to_char, or TO_NUMBER when the requested type equals
     * Constants.fieldTypeInt ignoring case. Type 2 uses CONVERT(type, field) and type 3 uses
     * to_char. Any other value returns an empty string.
     */
    public String function_convert(String field,String convertToType){
        String tochar = "";
        if(PoolConfig.currentDBType==1)
        {
            tochar="to_char("+field+")";
            if(convertToType.toLowerCase().equals(Constants.fieldTypeInt)){
                tochar="TO_NUMBER("+field+")";
            }

        }else if(PoolConfig.currentDBType==2){
            tochar="CONVERT("+convertToType+","+field+")";
        }else if(PoolConfig.currentDBType==3)
        {
            tochar="to_char("+field+")";
        }
        return tochar;
    }

    //公文列表查询sql
    public String getGwListSql(int workflowid,
			       int gwlistyear, int gwbrowseshotyear,
			       String gwlistfields, String controlnames,
			       String whereSql
			       ,MyHash convert) {
    	// Always true here, so every statement carries the gwtab literal column.
    	boolean addtablename = true;
            // When gwlistyear is 0 the table for key "gwlist" is used; a positive year selects the
            // table for key "gwlist" plus that year.
            String gwlist = tab.get("gwlist", "RunOffice");
            if (gwlistyear > 0)
                    gwlist = tab.get("gwlist" + gwlistyear, "RunOffice");

            // The snapshot table name always comes from gwbrowseshotyear, independent of which
            // list table was chosen.
            String gwbrowseshot = tab.get("gwbrowseshot_" + String.valueOf(
                    gwbrowseshotyear), "RunOffice");
            String table_gwlist = gwlistfields;
            String table_gwlist_sname = "gw";
            String gwbrowseshot_sname = "shot";

            //一、构建where子句
            String where_sql = " where " + table_gwlist_sname + ".workflowid=" +
                               workflowid;
            if (whereSql != null && whereSql.length() > 0)
                where_sql += " and " + whereSql;
            String sql_public_field = controlnames;

            //二、构建left join子句
            StringBuffer left_join = new StringBuffer("");
            //三、构建查询字段子句
            StringBuffer list_field = new StringBuffer("");
            StringBuffer list_sql = new StringBuffer("");

            // Each list column is qualified with gw. When a convert map is given, a non-blank type
            // looked up by the bare field name wraps the column via function_convert.
            if (table_gwlist != null && ! table_gwlist.equals("")) {
                String[] table_gwlist_arr = IncString.allSplit(table_gwlist, ",");
                if (table_gwlist_arr != null && table_gwlist_arr.length > 0) {
        	for (int i = 0; i < table_gwlist_arr.length; i++) {
                            String table_gwlist_f = IncString.formatNull(
                                    table_gwlist_arr[i]);
                            String table_gwlist_f_temp = table_gwlist_sname + "." +
                                                         table_gwlist_f;
                            if(convert!=null){
                                String convert_type = convert.get(table_gwlist_f);
                                if(convert_type.trim().length()>0){
                                   table_gwlist_f_temp = function_convert(table_gwlist_f_temp,convert_type);
                                }
                            }
                            // The first column written starts the select clause; later ones are
                            // comma-appended.
                            if (list_field.toString().equals("")) {
                                list_field.append("select " + table_gwlist_f_temp);
        		}
                            else {
                                list_field.append("," + table_gwlist_f_temp);
        		}
        	}
                }
            }
            // Each control name adds one left-joined subquery aliased shot0, shot1 and so on by
            // position. The subquery picks that control's rows from the snapshot table, exposes
            // controlvalue under the control name, and joins on listid = gw.id. Example: "a,b"
            // gives shot0.a as a and shot1.b as b with two joins.
            if (sql_public_field != null && ! sql_public_field.equals("")) {
                String[] sql_public_field_arr = IncString.allSplit(sql_public_field,
                        ",");
                if (sql_public_field_arr != null &&
                    sql_public_field_arr.length > 0) {
                    for (int i = 0; i < sql_public_field_arr.length; i++) {
                        String table_gwbrowseshot_sname = new String(gwbrowseshot_sname + String.valueOf(i));
                        String sql_public_field_arr_f = IncString.formatNull(
                                sql_public_field_arr[i]);
                        String sql_public_field_arr_f_temp = table_gwbrowseshot_sname + "." + sql_public_field_arr_f;
                        if(convert!=null){
                                String convert_type = convert.get(sql_public_field_arr_f);
                            if(convert_type.trim().length()>0){
                               sql_public_field_arr_f_temp = function_convert(sql_public_field_arr_f_temp,convert_type);
                            }
                        }
                      if (list_field.toString().equals(""))
                          list_field.append("select " + sql_public_field_arr_f_temp + " as " + sql_public_field_arr_f);
                      else
                          list_field.append("," + sql_public_field_arr_f_temp + " as " +sql_public_field_arr_f);
                          left_join.append(" left join(");
                          // The requested type varchar(2000) is not the int type, so database type
                          // 1 gets to_char here, type 2 gets CONVERT(varchar(2000), controlvalue)
                          // and type 3 gets to_char.
                          left_join.append("select listid,"+function_convert("controlvalue","varchar(2000)")+" as ");
                          left_join.append(sql_public_field_arr_f);
                          left_join.append(" from " + gwbrowseshot);
                          left_join.append(" where controlname='" + sql_public_field_arr_f + "'");
                          left_join.append(") " + table_gwbrowseshot_sname);
                          left_join.append(" on " + table_gwbrowseshot_sname +
                                           ".listid=" + table_gwlist_sname + ".id");
        	}
                }
            }

            if(addtablename==true){
                // The resolved table name is emitted as a constant column so rows from the general
                // and year tables stay distinguishable after they are merged or unioned.
                list_field.append(",'"+gwlist+"' as gwtab");
            }
            // The parts are assembled as select list, from, joins, then where. No order by is
            // added here; callers append their own.
            list_sql.append(list_field);
            list_sql.append(" from " + gwlist + " " + table_gwlist_sname);
            list_sql.append(left_join);
            list_sql.append(where_sql);
    	return list_sql.toString();
        }

    public String getGwListSql(int workflowid,
             		       int gwlistyear, int gwbrowseshotyear,
             		       String gwlistfields, String controlnames,
             		       String whereSql) {
        return getGwListSql(workflowid,gwlistyear,gwbrowseshotyear,gwlistfields,controlnames,whereSql,null);
    }


    /**
     * Returns every year from the smaller to the larger of the two dates' years, joined by flag,
     * for example "2019,2020,2021" for 2019-11-01 and 2021-02-10 with ",". It returns an empty
     * string if either year is not positive. Reversed dates are handled by the max/min assignments
     * below.
     */
    public String getYearString(String begindate, String enddate,
                                String flag) {
        int starttime_p = IncString.formatInt(Md5.formatDate(Md5.formatDate(begindate,
                "yyyy-MM-dd"), "yyyy")); //开始年
        int endtime_p = IncString.formatInt(Md5.formatDate(Md5.formatDate(enddate,
                "yyyy-MM-dd"), "yyyy")); //结束年
        int ys = 0;
        String years = "";
        if (starttime_p > 0 && endtime_p > 0) {
            int maxy = 0; //大年
            int mainy = 0; //小年
            if (starttime_p > endtime_p) {
                maxy = starttime_p;
                mainy = endtime_p;
            }
            if (endtime_p > starttime_p) {
                maxy = endtime_p;
                mainy = starttime_p;
            } else if (endtime_p == starttime_p) {
                mainy = starttime_p;
                maxy = starttime_p;
            }
            ys = maxy - mainy; //中间年之间的差
            for (int i = 0; i <= ys; i++) {
                if (years.equals(""))
                    years = String.valueOf(mainy + i);
                else
                    years += flag + (mainy + i);
            }
        }
        return years;
    }

    /**
     * Lists mission tasks whose enddate lies between the two strings, with responsible department
     * and task type names from subselects and a finish date from approved, submitted advice rows.
     * The advice table suffix is taken from starttime's year alone. Rows with mtype 0 are kept
     * only when supertask is not -1. The result is ordered by mtype, then enddate.
     */
    public String[][] getMissionTaskData(String starttime,String endtime,String wheresql){
    	String[][] data=null;
    	String wheresql_temp="select supertask,id,taskname,mtype,nd,userid,adddate,"
               +"principaluser,principaldept,rolelist,zrrstr,jbrstr,enddatestr,"
               +"enddate,descstr,zbr,zbrid,by1,by2,by3,by4,by5,by6,by7,by8,by9,"
               +"finishflag,by10,(select d.name from userinfo u,deptinfo d where u.dept_id=d.id"
               +" and u.id=principaluser) as zrdw,(select name from missiontype where id=MTYPE)"
               +" as renwuleixing,tadvice.finishdate from missiontask m"
               +" left join(select missionID,finishdate from MissionAdvice_"+Md5.formatDate(Md5.formatDate(starttime,"yyyy-MM-dd"),"yyyy")+" where"
               +" role=1 and adviceflag=1 and submitflag=1) tadvice on tadvice.missionID=m.id"
               +" where enddate>='"+quoteLiteral(starttime)+"' and enddate<='"+quoteLiteral(endtime)+"' and ((mtype=0 and supertask<>-1) or mtype<>0)"
               +" order by mtype,enddate";
    	data=this.queryRowAndCol(wheresql_temp);
    	return data;
    }

    /**
     * Doubling single quotes keeps the value inside one SQL string literal; String.valueOf turns a
     * null argument into the text "null".
     */
    private static String quoteLiteral(String value){
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Maps column keyCol to column valueCol for each row. Rows with a blank key are skipped, and a
     * later row with the same key overwrites an earlier one. Null data gives an empty table.
     */
    public Hashtable getMyHash(String[][] data,int keyCol,int valueCol){
    	Hashtable hash=new Hashtable();
    	if(data!=null){
            int data_len = data.length;
            if(data_len>0){
    	    for(int i=0;i<data_len;i++){
                    String ksy_s = IncString.formatNull(data[i][keyCol]);
                    String value_s = IncString.formatNull(data[i][valueCol]);
                    if(!ksy_s.trim().equals("")){
                        hash.put(ksy_s,value_s);
                    }
    	    }
            }
    	}
    	return hash;
    }
    //收文处理部门
    public Hashtable getShouwenZbdwHash(){
    	// Maps each type-4 task's by9 value to the department name of its principal user.
    	String sql="select by9,(select d.name from userinfo u,deptinfo d where u.dept_id=d.id"
            +" and u.id=principaluser) as zbdw from missiontask where mtype=4";
    	return getMyHash(queryRowAndCol(sql),0,1);
    }

    public String[][] getLogInfoData(String begintime,String endtime){
        LoginfoBackup lb = new LoginfoBackup(pool);
        // The empty third argument is passed through unchanged to LoginfoBackup.getLogInfoData.
        return lb.getLogInfoData(begintime,endtime,"");
    }

    public Hashtable getSystemTotalInfo(){
        SystemTotal st = new SystemTotal(pool);
        // The first two columns of the SystemTotal result become key and value.
        return getMyHash(st.getSystemTotalInfo(),0,1);
    }

    public Hashtable getDeptNameHash(){
    	// Maps department id to name for departments whose superior_id is positive.
    	String sql="select id,name from "+tab.get("deptinfo", "RunAdmin")+" where superior_id>0 order by superior_id,tabindex";
    	return getMyHash(queryRowAndCol(sql),0,1);
    }

    //处理人员信息统计
    public Hashtable getHandlerHash(int workflowid,String starttime,String endtime){
    	Hashtable hash=new Hashtable();
    	String gwlistfields="id,handler";
    	String controlnames="";
    	// Only sortnum 0 rows are read, and status -1 below queries both the general and the year
    	// tables.
    	String wheresql= " sortnum=0";
    	String orderby="";
    	int dept_temp=44;
    	//先获取人员统计信息列表
    	String[][] gwlist=this.getGwDataArray(workflowid,gwlistfields,controlnames,wheresql,orderby,-1,starttime,endtime);
    	Hashtable depthash=getDeptNameHash();
    	if(gwlist!=null){
    	    int gwlist_len = gwlist.length;
    	    for(int i=0;i<gwlist_len;i++){
    		String id=gwlist[i][0];
    		String handler=IncString.formatNull(gwlist[i][1]);
    		String[] handler_arr=null;
    		ArrayList handler_dept=new ArrayList();
    		if(!handler.equals("")){
    		    handler_arr=IncString.allSplit(handler,",");
    		    if(handler_arr!=null){
                        int handler_arr_len = handler_arr.length;
                        int index=0;
                        for(int j=0;j<handler_arr_len;j++){
                            int user_dept=IncString.formatInt(handler_arr[j]);

                            boolean add=true;
                            // Only handler entries between 1 and 9999 count as department ids. The
                            // first occurrence of dept_temp is skipped and later ones are kept;
                            // duplicates are dropped. Example: "44,12,44,12" gives ["12","44"].
                            if(user_dept>0&&user_dept<10000){
                                if(user_dept==dept_temp){
                                    if(index<1)add=false;
                                    index++;
                                }
                                if(add){
                                    if (!handler_dept.contains(String.valueOf(user_dept))) {
                                            handler_dept.add(String.
                                                    valueOf(user_dept));
                                        }
                                }
                            }
                        }
                    }
    		}

    		String handler_dept_str="";
                if(handler_dept!=null)
    		for(int j=0;j<handler_dept.size();j++){
                    String deptname="";
                    try{
                        // An id missing from depthash makes get return null, so toString throws;
                        // the catch leaves that department out of the name list.
                        deptname=depthash.get(handler_dept.get(j).toString()).toString();
                        if(handler_dept_str.equals(""))
                            handler_dept_str=deptname;
                        else
                            handler_dept_str+=","+deptname;
                    }catch(Exception e){
                        deptname="";
                    }
                }
                // Every row gets an entry, with an empty string when no department name was
                // resolved.
                hash.put(String.valueOf(id),handler_dept_str);
    	    }
    	}
    	return hash;
    }

    //承办部门
    public String getChengbanDataArraySql(int year,int type){
    	String gwprocess = tab.get("gwprocess_2_" + year, "RunOffice");
    	String deptinfo = tab.get("deptinfo", "RunAdmin");
    	String wheresql="";
    	int actionstatus=-5;//主送
    	if(type==2){//协办
            actionstatus=232;
            wheresql=" and gw.CONTROLNAME=4";//协办主送
    	}
    	return "select gw.listid,de.name as revicedept from " + gwprocess +
    		     " gw left join(select id,name from " + deptinfo +
    		     ")de on de.id=to_char(gw.controlvalue) where workflowid=2 and gw.controlid=-1 " +
    		      "and gw.actionstatus=" + actionstatus + wheresql + " order by gw.listid";

    }
    /**
     * Years come from the passed gw object and queries run through op, not this instance. Results
     * are concatenated year by year, each ordered by listid.
     */
    public String[][] getChengbanDataArray(String startdate, String enddate,BaseDataOP op,GwTotal gw,int type) {
        String flag=",";
        String gwyears = gw.getYearString(startdate, enddate, flag);
        String[][] data = null;
        if (gwyears != null) {
            String[] years = IncString.allSplit(gwyears, flag);
            if (years != null) {
                int years_len = years.length;
                if (years_len > 0) {
                    for (int i = 0; i < years_len; i++) {
                        int year = IncString.formatInt(years[i]);
                        String sql = getChengbanDataArraySql(year,type);
		        String[][] data_temp = op.queryRowAndCol(sql);
		        if (data_temp != null && data_temp.length >0)
		            data = IncString.copyArray(data, data_temp);
                    }
                }
            }
        }
        return data;
    }

    public Hashtable getChengbanbumenHash(String startdate, String enddate,BaseDataOP op,GwTotal gw,int type) {
    	String[][] data = getChengbanDataArray(startdate, enddate, op, gw,type);
        // Keyed by listid, so when a list id has several departments only the last row read is
        // kept.
        return gw.getMyHash(data, 0, 1);
    }
    /**
     * Joins the non-blank entries with flag, skipping null or empty ones; for example ["a","","b"]
     * with "," gives "a,b". A null array gives an empty string.
     */
    public String convertArrayToString(String[] msgid_arr,String flag){
        String return_str="";
        if(msgid_arr==null)return return_str;
        int msgid_arr_len = msgid_arr.length;
        for (int i = 0; i < msgid_arr_len; i++) {
            String str = IncString.formatNull(msgid_arr[i]);
            if (!"".equals(str)) {
                if ("".equals(return_str)) {
                    return_str = str;
                } else {
                    return_str += flag + str;
                }
            }
        }
        return return_str;
    }
    public String getXiebanbumen(String zbbm,String jbbm){
        String temp="";
        int zbbm_len = IncString.formatNull(zbbm).length();
        int jbbm_len = IncString.formatNull(jbbm).length();
        //主办+协办，去掉字符串中主办字符串
        if(zbbm_len>0&&jbbm_len>0&&jbbm.indexOf(zbbm)!=-1){
            String[] jbbm_arr=IncString.allSplit(jbbm,",");
            if(jbbm_arr!=null){
                for(int i=0;i<jbbm_arr.length;i++){
                    if(zbbm.trim().equals(IncString.formatNull(jbbm_arr[i]).trim()))jbbm_arr[i]="";
                }
            }
            temp=convertArrayToString(jbbm_arr,",");
        }else if(jbbm_len>0){//主办
            temp=jbbm;
        }
        // Splitting and rejoining drops the empty entries that the removal step left.
        temp=convertArrayToString(IncString.allSplit(temp,","),",");
        return temp;
    }
    /**
     * 公文页数统计
     * @param workflowid 文档流程id
     * @param year 年份
     * @param gwid 公文id数组，为空时不按id过滤
     */
    public String[][] getGwPageCount(int workflowid,int year,String[] gwid){
        String[] tabs  = {"gwlist","gwlist"+String.valueOf(year)};
        String [][] data = null;
        String gwids = "";
        //转数组成字符串
        String[] gwidNums = null;
        if(gwid!=null){
            gwidNums = new String[gwid.length];
            for (int i = 0; i < gwid.length; i++) {
                String s = IncString.formatNull(gwid[i]).trim();
                // Each non-blank id is reparsed as an integer before it is joined into the IN
                // list; blank ids become empty strings and are dropped by convertArrayToString.
                gwidNums[i] = s.equals("") ? "" : String.valueOf(IncString.formatInt(s));
            }
        }
        gwids = convertArrayToString(gwidNums,",");
        if(tabs!=null)
        {
            for (int i = 0; i < tabs.length; i++) {
               String gwlist = tab.get(tabs[i],"runoffice");
               String gwfileinfo = tab.get("gwfileinfo","runoffice");
               //汇总正数页数，并统计负数页数的记录数
               String sql = "select gw.id,gw.title,info.pagecount,info2.errorpagecount from "+gwlist+" gw"
                            +" left join(select gwid,sum(pagecount)as pagecount from "+gwfileinfo
                            +" where pagecount>0 group by gwid) info on info.gwid=gw.id"
                            +" left join(select gwid,count(pagecount)as errorpagecount from "+gwfileinfo+" where pagecount<0 group by gwid) info2 on info2.gwid=gw.id"
                            +" where gw.status=6 and sortnum=0 and workflowid='"+workflowid+"' and year='"+year+"'";
               // With no usable ids the IN clause is omitted, so every finished sortnum-0 document
               // of the workflow and year is returned.
               if(gwids.length()>0)
               {
                   sql += " and id in("+gwids+")";
               }
               data = IncString.copyArray(data,queryRowAndCol(sql));
            }
        }

        return data;
    }

    /**
     * 创建（文档流程id——文字信息）的hash对象
     * MyHash@value值二维数组
     */
    public Hashtable getGwPageCountHash(String[][] dataArr,String[] keyArr,int keyindex){
        Hashtable hash = new Hashtable();
        int dataArr_len = util.getDataArrayLength(dataArr);
        for(int i=0;i<dataArr_len;i++)
        {
            String [] value = dataArr[i];
            //构建数据键值对
            MyHash myhash = util.getMyHash(keyArr,value);
            //新增数据:
            hash.put(value[keyindex],myhash);
        }
        return hash;
    }

    /**
     * 创建（文档流程id——文字信息）的hash对象
     * value是String []
     */
    public Hashtable getGwPageCountHash(String[][] dataArr,int keyindex){
        Hashtable hash = new Hashtable();
        int dataArr_len = util.getDataArrayLength(dataArr);
        for(int i=0;i<dataArr_len;i++)
        {
            String []parmValue = dataArr[i];
            hash.put(parmValue[keyindex],parmValue);
        }
        return hash;
    }

    public String[][] getGwPageCount(int workflowid,int year){
        return getGwPageCount(workflowid,year,null);
    }

    //获取公文标题
    public String getGWTitleName(int workflowid,int listid,int gwyear){
        String gwlist = tab.get("gwlist","RunOffice");
        String wheresql = " where workflowid='"+workflowid+"' and id='"+listid+"' and sortnum='0' and year='"+gwyear+"'";
        String sql = "select title from "+gwlist+wheresql;
        String title = querySingleData(sql);
        if(IncString.formatNull(title).equals("")){
           gwlist = tab.get("gwlist"+String.valueOf(gwyear),"RunOffice");
           sql = "select title from "+gwlist+wheresql;
           title = querySingleData(sql);
        }
        return title;
    }

    /**
     * Writes page counts for one document's attachments. Each fujianlistarry row holds saved name,
     * file name, type and stored page count in columns 0 to 3, and pagecount[i] is the counted
     * value, so pagecount needs at least as many entries as there are rows. Always returns true.
     */
    public boolean insertGWFileInfo(int workflowid,int listid,int gwyear,String[][] fujianlistarry,String[] pagecount)
    {
        String tabName = "gwfileinfo";
        String dbName = "RunOffice";
        String wheresql_temp = " where workflowid='"+workflowid+"' and gwid='"+listid+"'"
                         +" and gwnd='"+gwyear+"'";
        MyHash fjlisthash = new MyHash();
        // Existing rows for this document are loaded first, so each attachment is updated rather
        // than inserted again.
        fjlisthash = util.getMyHash(util.getDataArray(tabName,dbName,"savefilename,gwid",wheresql_temp,""),0,1);
        int fujianlistarry_len = util.getDataArrayLength(fujianlistarry);
        for(int i=0;i<fujianlistarry_len;i++){
            String realname = fujianlistarry[i][0];
            String filename = fujianlistarry[i][1];
            int type = IncString.formatInt(fujianlistarry[i][2]);
            int pagenumber = IncString.formatInt(fujianlistarry[i][3]);
            int getpagenumber = IncString.formatInt(pagecount[i]);
            // Rows whose stored count already equals the counted value and is positive are left
            // untouched.
            if(pagenumber<=0||pagenumber!=getpagenumber)//页数为非正数或与实际页数不等时写入
            {
                MyHash hashValue = new MyHash();
                hashValue.setIgnoreCase("workflowid",String.valueOf(workflowid));
                hashValue.setIgnoreCase("gwid",String.valueOf(listid));
                hashValue.setIgnoreCase("gwnd",String.valueOf(gwyear));
                hashValue.setIgnoreCase("savefilename",realname);
                hashValue.setIgnoreCase("filename",filename);
                hashValue.setIgnoreCase("writetime",Md5.date("yyyy-MM-dd HH:mm:ss"));
                hashValue.setIgnoreCase("pagecount", String.valueOf(getpagenumber));
                hashValue.setIgnoreCase("type",String.valueOf(type));
                // The existence check uses the lowercased saved name, while the update condition
                // matches savefilename exactly as given.
                if(fjlisthash.containsParmName(realname.toLowerCase())){
                   String wheresql = wheresql_temp+" and savefilename='"+realname+"'";
                   util.updateData(tabName,dbName,hashValue,wheresql);
                }else{
                   util.insertData(tabName,dbName,hashValue);
                }
            }

        }
        return true;
    }
    /**
     * Builds one list of MyHash rows: finished sortnum-0 outgoing documents (workflow 1) first,
     * then incoming ones (workflow 2), for the given year.
     */
    public ArrayList getGWTotalData(int gwyear)
    {
        ArrayList data = new ArrayList();
        String [][] fawenDataArr = null;//发文数据
        String [][] shouwenDataArr = null;//收文数据
        // The array mixes ids and labels; each entry is parsed as an id, and only iterations that
        // parse to 1 or 2 store query results.
        String [] workflowid_arr = {"1","发文","2","收文"};
        String gwlistfields="workflowid,id,title";

        //发文
        String controlnames_fw="tab_fawen_zihao,niandu_year,fawen_bianhao,tab_fawen_miji,tab_fawen_gongkai,nian_year,yue_month,ri_day";
        //收文
        String controlnames_sw="tab_fawen_miji,laiwendanwei,laiwenzihao,laiwen_date";
        int countindex = 0;//数组0
        int status = -1;
        if(workflowid_arr!=null)
        {
                for (int i = 0; i < workflowid_arr.length; i++) {
                    int workflowid = IncString.formatInt(workflowid_arr[i]);
                    String controlnames = "";
                    String wheresql = " workflowid='"+workflowid+"' and year='"+gwyear+"' and sortnum=0 and status=6";
                    String orderbys = "";
                    String sql = "";
                    MyHash convert = new MyHash();
                    switch (workflowid) {
                        case 1://发文
                                controlnames = controlnames_fw;
                                // fawen_bianhao is wrapped with the integer conversion so the
                                // ORDER BY on that alias can follow the converted value.
                                convert.setIgnoreCase("fawen_bianhao",Constants.fieldTypeInt);
                                orderbys = " order by tab_fawen_zihao,niandu_year,fawen_bianhao";
                                break;
                        case 2://收文
                                controlnames = controlnames_sw;
                                orderbys = "  order by laiwendanwei,laiwenzihao";
                                break;
                    }

                    ArrayList fwsqllist = new ArrayList();
                    // Status -1 returns the general-table and year-table statements, which are
                    // combined with UNION. The gwtab column differs between them, so rows from the
                    // two tables are not merged as duplicates.
                    fwsqllist = getGwListWhereSql(workflowid,gwyear,gwlistfields,controlnames,wheresql,status,convert);
                    for(int j=0;j<fwsqllist.size();j++){
                        String sql_temp=fwsqllist.get(j).toString();
                        if (sql.equals("")) {
                            sql = sql_temp;
                        } else {
                            sql += " union " + sql_temp;
                        }
                    }
                    if (!sql.equals("")) {
                        sql += orderbys;
                    }

                    //获取列表数据
                    if(workflowid==1){
                            fawenDataArr = queryRowAndCol(sql);
                    }else if(workflowid==2){
                            shouwenDataArr = queryRowAndCol(sql);
                    }

                }
        }
         //数据整理

        //发文整理数据
        int  fawenDataArr_len = util.getDataArrayLength(fawenDataArr);
        // Keys are the list fields followed by the control names, in the same order as the
        // selected columns.
        String [] fw_key = IncString.allSplit(gwlistfields+","+controlnames_fw,",");
        for(int i=0;i<fawenDataArr_len;i++)
        {
            String [] temp_value = fawenDataArr[i];
            MyHash fwvalue = util.getMyHash(fw_key,temp_value);

            //保存数据
            data.add(countindex,fwvalue);
            countindex++;

        }

        //收文整理数据
        int shouwenDataArr_len = util.getDataArrayLength(shouwenDataArr);
        String [] sw_key = IncString.allSplit(gwlistfields+","+controlnames_sw,",");
        for(int i=0;i<shouwenDataArr_len;i++)
        {
            String [] temp_value = shouwenDataArr[i];
            MyHash fwvalue = util.getMyHash(sw_key,temp_value);

            //保存数据
            data.add(countindex,fwvalue);
            countindex++;

        }

        return data;
    }

    public MyHash getGWTotalDataPageCountHash(int gwyear){
        // Maps gwid to the sum of its positive page counts recorded for that year.
        return util.getMyHash(util.getDataArray("gwfileinfo","RunOffice","gwid,sum(pagecount)",
                " where pagecount>0 and gwnd='"+gwyear+"' group by gwid",""),0,1);
    }

    /**
     * Finds tables whose names match gwlist%, strips "gwlist" from the lowercased name, and keeps
     * positive numbers as years, each as a pair. For example, GWLIST2020 gives {"2020","2020"}. If
     * none is found, the current year is returned as the single pair.
     */
    public String[][] getGWYEARS(){
        String [][] years = null;
        // This local array shadows the tab class inside this method.
        String [] tab = util.getTables("gwlist%","RunOffice");
        int tab_len = 0;
        if(tab!=null){
            tab_len = tab.length;
            for(int i=0;i<tab_len;i++){
                String year_str = IncString.str_Replace(tab[i].toLowerCase(),"gwlist","");
                int year_temp = IncString.formatInt(year_str);
                if(year_temp>0){
                    years = IncString.copyArray(years,new String[][]{{String.valueOf(year_temp),String.valueOf(year_temp)}});
                }
            }
        }
        if(years==null||years.length==0){
            years=new String[][]{{Md5.date("yyyy"),Md5.date("yyyy")}};
        }
        return years;
    }

    public static void main(String[] args) {

    }

}
