/*
 * Builds and runs SQL for reporting screens. It covers mission tasks filtered by year, month,
 * mission type and department, and document listings and counts read from per-year browse-snapshot
 * tables. In those tables each form control of a document is its own row, and left-join subqueries
 * pivot the rows back into columns. It also covers appointment lookups and HTML option lists or
 * XML strings made from the results. Queries run through helpers inherited from BaseDataOP, and
 * most query methods print or log an exception and return null instead of throwing. The instance
 * strings fields and gwlistFields are shared state: getMissionList fills fields when it is an
 * empty string, getFieldIndex reads it, and getGwListSql reads gwlistFields, so the setters must
 * run before those calls.
 */
package com.hr.user;

import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.PoolConfig;
import com.hr.util.RowBean;
import com.hr.util.tab;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * The pool object goes to BaseDataOP, which runs every query. The two field-list strings persist
 * between calls on one instance, so calls made from different threads on the same instance see and
 * overwrite each other's values.
 */
public class MissionExport extends BaseDataOP{

	/**
	 * Comma-separated missiontask column names placed at the front of the select list in
	 * getMissionList and searched by getFieldIndex. Only an exact empty string, not null, makes
	 * getMissionList load the defaults from designusefields.
	 */
	private String fields;  //表name字段
	/**
	 * Comma-separated gwlist column names; getGwListSql prefixes each with the alias gw and lists
	 * them before the pivoted control columns.
	 */
	private String gwlistFields;
	
	/**
	 * The pool is only handed to the superclass; no query runs here.
	 */
	public MissionExport(Object pool) {
		super(pool);
	}
	
	public String getFields() {
		return fields;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

	//存放表GWLIST中需要查询的字段，以,分隔
	public String getGwlistFields() {
		return gwlistFields;
	}

	public void setGwlistFields(String gwlistFields) {
		this.gwlistFields = gwlistFields;
	}

	//获得designusefields中指定类别(sysid)的字段英文名和中文名
	public String[][] getDesignUseFields(int sysid){
	    String sql_fields = "select ename,cname from "+tab.get("designusefields","RunInfo")+" where sysid="+sysid+" order by tabindex";
	    String[][] fields_arr = null;
	    try{
	        fields_arr = this.qRowAndColumn(sql_fields);
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	    return fields_arr;
	}
	
	//获得任务类别表(missiontype)id,name
	public String[][] getMissionTYpes(){
	    String sql_missiontype = "select id,name from missiontype order by tabindex";
	    String[][] missiontypes = null;
	    try{
	        missiontypes = this.qRowAndColumn(sql_missiontype);
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	    return missiontypes;
	}
	
    //获得text选择的字段，转化成ArrayList对象
    public ArrayList getFieldArrayList(){
        String[] field_Arr = IncString.allSplit(this.getFields(),",");
        ArrayList alist = new ArrayList();
        if(field_Arr!=null){
            int len = field_Arr.length;
            if(len>0){
                for(int i=0;i<len;i++){
                    alist.add(IncString.formatNull(field_Arr[i]));
                }
            }
        }
        return alist;
    }
    
    //将二维数组中指定的键列和值列转化成Hashtable中的键值对
    public Hashtable getMyHash(String[][] data,int keyCol,int valueCol){
        Hashtable hash = new Hashtable();   
        if(keyCol<1)keyCol=1;
        if(valueCol<1)valueCol=1;
        if(data!=null){
            int data_len = data.length;
            if(data_len>0){
                for(int i=0;i<data_len;i++){
                    String ksy_s = IncString.formatNull(data[i][keyCol-1]);
                    String value_s = IncString.formatNull(data[i][valueCol-1]);
                    if(!ksy_s.trim().equals("")){
                        hash.put(ksy_s,value_s);
                    }
                }
            }
        }
        return hash;
    }
    
    //传入查询任务任务类型参数，获得任务主管部门id列表
    public ArrayList getMissionDeptsID(int mission_type,int dept_id){
        ArrayList dept_list = new ArrayList();
        // principaldept>0 keeps out rows without a real owning department, so the list never holds
        // zero or negative ids.
        String sql_depts = "select distinct principaldept from missiontask where principaldept>0 and mtype="+mission_type+" order by principaldept";
        String[] depts = null;
        if(dept_id>0){//部门id大于0
            depts = new String[1];
            depts[0] = String.valueOf(dept_id);
        }else{//部门id小于等于0
            depts = this.queryColumn(sql_depts);
        }
        
        if(depts!=null){
            int len = depts.length;
            for(int i=0;i<len;i++){
                String deptid = new String(IncString.formatNull(String.valueOf(depts[i])));
                if(!deptid.equals("")){
                    dept_list.add(deptid);
                }
            }
        }
        
        return dept_list;
    }
    
    //传入查询任务任务类型参数，获得部门名称
    public String[][] getDeptInfo(int mission_type,int dept_id){
        ArrayList deptlist = this.getMissionDeptsID(mission_type,dept_id);
        String deptids = "";
        // "2>1" is always true, so each later condition can be appended with a leading " and"
        // whether or not the IN clause is added. For ids 5 and 9 the tail becomes " where 2>1 and
        // id in(5,9) and superior_id>0".
        String wheresql = " where 2>1";
        if(deptlist!=null && deptlist.size()>0){
           for(int i=0;i<deptlist.size();i++){
               if(deptids.equals("")){
                   deptids = String.valueOf(deptlist.get(i));
               }else{
                   deptids = deptids+","+String.valueOf(deptlist.get(i));
               }
           }
           wheresql = wheresql + " and id in("+deptids+")";
        }
        wheresql = wheresql + " and superior_id>0";
        String sql = "select id,name from "+tab.get("deptinfo","RunAdmin")+wheresql;
        String[][] deptinfo = null;
        try{
            deptinfo = this.qRowAndColumn(sql);
        }catch(Exception e){
            e.printStackTrace();
        }
        return deptinfo;
    }
    
    //获得任务类别中部门主管的任务(传入年度（提取字段）,字：0.按部门，；1.按主管任务) 
    public String[][] getMissionByDept(int year_nd,int year_month,int mission_type,int deptid,int type){
        return getMissionList(year_nd,year_month,mission_type,deptid,type,-111);
    }
    
    //获得任务类别中部门主管的任务的子任务类别
    public String[][] getMissionTask(int year_nd,int year_month,int mission_type,int deptid,int supertask){
        return getMissionList(year_nd,year_month,mission_type,deptid,2,supertask);
    }
    
    //获得任务类别中部门主管的任务
    public String[][] getMissionList(int year_nd,int year_month,int mission_type,int deptid){
        return getMissionList(year_nd,year_month,mission_type,deptid,0,-1);
    }
    
    //查询任务类别(missionType)的对应id信息
    public RowBean getTaskType(int mtype,BaseDataOP op){
        String f = "id,name,by1,by2";
        String sql = "select "+f+" from missiontype where id="+mtype;
        return new RowBean(sql,op);
    }
    
    //获得任务类别中部门主管的任务
    public String[][] getMissionList(int year_nd,int year_month,int mission_type,int deptid,int type,int supertask){
        String[][] return_arr = null;
        //获得designusefields中前台选择输出的字段instruction
        if("".equals(getFields())){//若是字段为空的话就设置予值
            //获得designusefields中输出的字段的相关信息
            String fields_arr[][] = getDesignUseFields(mission_type);
            String f_str = "";
            if(fields_arr!=null){
                int len_arr = fields_arr.length;
                for(int i=0;i<len_arr;i++){
                    if("".equals(f_str)){
                        f_str = fields_arr[i][0];
                    }else{
                        f_str = f_str + "," + fields_arr[i][0];
                    }
                }
            }
            setFields(f_str);
        }
        String add_field = "principaldept";
        // year_nd and mission_type are concatenated as numbers, which keeps this base filter
        // numeric.
        String where_sql = " where nd="+year_nd+" and mtype="+mission_type;
        String monthsql = null;
        // The month filter compares the first seven characters of enddate with a yyyy-MM string,
        // using the substring function name held in Constants.substr. For year 2008 and month 3
        // the compared value is "2008-03". A month of 0 or below means no month filter.
        if(year_month>0){
            String m = String.valueOf(year_month);
            if(year_month<10){//月份为<10的,则则十位数补0
                m = "0".concat(String.valueOf(year_month));
            }
            String year_month_max = String.valueOf(year_nd).concat("-").concat(String.valueOf(m));//最大的查询日期范围
            monthsql = " and "+Constants.substr.concat("(enddate,1,7)='"+year_month_max+"'");
        }
        
        String orderby = " order by principaldept,adddate";
        if(deptid>0){
            where_sql = where_sql + " and principaldept="+deptid;
        }
                
        // When the sentinel is used, the month condition is rewritten to match the ids of tasks
        // that are the supertask of some task in department deptid ending in that month.
        if(supertask ==-111){//为-111则主管任务id=-1
            supertask = -1;
            if(monthsql!=null){
                monthsql = " and id in(select supertask from missiontask where principaldept="+deptid+monthsql+")";
            }
        }
            
        if(monthsql!=null){
            where_sql = where_sql + monthsql;
        }
        
        // The caller's field list is saved because type 1 blanks fields so that only id and
        // taskname are selected. It is restored right after the SQL text is built, so a type-1
        // call does not wipe the selection for later calls.
        String chosenFields = getFields();
        if(type==1){//获得主管任务，supertask=-1
            where_sql = where_sql + " and supertask=-1";
            add_field = "id,taskname";
            setFields("");
        }else if(type==2){//获得该部门的任务（根据指定的主任务获得）
            where_sql = where_sql + " and supertask="+supertask;
            add_field = "id";
        }
        
        // Chosen fields go first and the type's columns last. With fields "a,b" and type 2 the
        // select list is "a,b,id", so the positions from getFieldIndex still match the returned
        // columns.
        if(!(IncString.formatNull(getFields()).equals(""))){
            add_field = getFields() +  "," +add_field;
        }
        
        String sql_list = "select "+ add_field + " from missiontask "+where_sql+orderby;
        setFields(chosenFields);
        
        try{
            return_arr = this.qRowAndColumn(sql_list);
        }catch(Exception e){
            e.printStackTrace();
        }
        return return_arr;
    }
    
    //获得查询字段值的列数
    public int getFieldIndex(String fieldname)
    {
        String fieldstr = this.getFields();
        String[] field = null;
        int returnvalue = 0;
        if(fieldstr!=null)
        {
            field = IncString.allSplit(fieldstr,",");
            if(field!=null)
            {
                for(int i=0;i<field.length;i++)
                {
                    if(IncString.formatNull(field[i]).equals(fieldname))
                    {
                        returnvalue = i;
                    }
                }
            }
        }
        return returnvalue;
    }
    
    //获得任务类别中部门主管的任务数
    public int getMissionTaskCount(int year_nd,int year_month,int mission_type,int deptid,int type){
        String where_sql = " where 2>1 and nd="+year_nd+" and mtype="+mission_type;
        if(deptid>0){
            where_sql = where_sql + " and principaldept="+deptid;
        }
        
        if(type==1){//该部门总监的任务
            where_sql = where_sql + " and supertask>-1";
        }else if(type==0){//本部门负责人的任务
            where_sql = where_sql + " and supertask=-1";
        }
        
        if(year_month>0){
            String m = String.valueOf(year_month);
            if(year_month<10){//月份为<10的,则则十位数补0
                m = "0".concat(String.valueOf(year_month));
            }
            String year_month_max = String.valueOf(year_nd).concat("-").concat(String.valueOf(m));//最大的查询日期范围
            where_sql = where_sql + " and "+Constants.substr.concat("(enddate,1,7)='"+year_month_max+"'");
        }
        
        String sql = "select count(id) from missiontask "+where_sql;
        
        return this.queryRowNum(sql);
    }
    
    //使当前年前面生成一个数(获得年度options)
    public String getYearOption(int years,int curyear){//years int型，表示要生成的年度个数，其中当前年度是要生成数组的中间数,curyear今年的年度
        int maxNd = IncString.formatInt(Md5.date("yyyy"));
        if(curyear<0){//判断当前年度是否格式化
            curyear= maxNd;
        }
        StringBuffer returnStr = new StringBuffer("");
        for (int i=curyear-(years/2); i<=curyear+(years/2); i++)
        {
            String sel = "";
            if(i==curyear)
            {
                sel = "selected";
            }
            returnStr.append("<option value='"+i+"' "+sel+">"+i+"</option>\r\n");
        }
        return returnStr.toString();
    }
    
    //会议类型组装
    public String[][] getMeetingType(){
    	// Value and display text are the same in both rows. getMeetingTypeOption passes columns 0
    	// and 1 to IncString.getOptions.
    	return new String[][]{{"局级","局级"},{"处级","处级"}};
    }
    
    public String getMeetingTypeOption(String CurrentVal){
    	String[][] typeArr = this.getMeetingType();
    	String returnstr = "";
    	if(typeArr!=null){
    		returnstr = IncString.getOptions(typeArr,CurrentVal,0,1);
    	}
    	return returnstr;
    }
    
    //依据年份、会议名称查询符合条件的数据的ID
    public String[] getMeetingIDArray(int workflowid,int gwyear,String meetingtype){
    	// Reads the distinct listids in the year's snapshot table whose controlvalue matches
    	// meetingtype with LIKE. Single quotes are doubled, but % and _ in meetingtype still act
    	// as wildcards. When the query throws, the SQL is logged at debug level and null is
    	// returned.
    	String sql_id  = "select distinct listid from "+tab.get("gwbrowseshot_".concat(String.valueOf(gwyear)),"RunOffice")+" where workflowid="+workflowid+" and  controlvalue like '"+String.valueOf(meetingtype).replace("'","''")+"'";
    	String[] ids = null;
    	try{
    		ids = this.queryColumn(sql_id);
    	}catch(Exception e){
    		Log.debug(sql_id);
    	}
    	return ids;
    }
    
	/*
	 *表格数据统计，合计 
	 */
	//获取每个单位主办的文种的份数(二维数组)
	public String[][] getTotalCountArray(int year){
		// Returns rows of [drafting department value, document type value, count]. Each
		// nigaodanwei_selfdept control row is joined to the tab_fawen_wenzhong row of the same
		// listid. Because that join is a left join, documents without a type are still counted,
		// under a null type.
		String gwbrowseshot = "gwbrowseshot_".concat(String.valueOf(year));
		String gwbrowseshot_as = "gwbrowseshot";
		String shot = "shot";
		
		// The converted controlvalue expression is repeated in the select, group by and order by,
		// so all three use the same dialect-specific expression from function_convert.
		String sql = "select "+
		    function_convert(gwbrowseshot_as+".controlvalue","varchar(100)")+" as nigaodanwei_selfdept,"+
		    shot+".tab_fawen_wenzhong,count("+gwbrowseshot_as+".listid)" +
		        " from "+gwbrowseshot+" "+gwbrowseshot_as+
		        " left join(select listid,"+function_convert("controlvalue","varchar(100)")+" as tab_fawen_wenzhong from "+gwbrowseshot+" where controlname='tab_fawen_wenzhong') "+shot+" on "+shot+".listid="+gwbrowseshot_as+".listid"+
		        " where controlname='nigaodanwei_selfdept'"+
		        " group by "+function_convert(gwbrowseshot_as+".controlvalue","varchar(100)")+","+shot+".tab_fawen_wenzhong"+
		        " order by "+function_convert(gwbrowseshot_as+".controlvalue","varchar(100)");
		return this.queryRowAndCol(sql);
	}
	
	//合计文种和合计部门的合计数
	public int getTotalDeptOrType(String[][] data,String deptname,String typename){
	    int count = 0;
	    if(data!=null){
	        int data_len = data.length;
	        if(data_len>0){
	            for(int i=0;i<data_len;i++){
	                String dept_temp = IncString.formatNull(data[i][0]);
	                String type_temp = IncString.formatNull(data[i][1]);
	                int num = IncString.formatInt(data[i][2]);
	                if(!dept_temp.equals("")){
	                    if(dept_temp.equals(deptname)){
	                        count = count + num;
	                    }
	                }
	                if(!type_temp.equals("")){
	                    if(type_temp.equals(typename)){
	                        count = count + num;
	                    }
	                }
	            }
	        }
	    }
	    return count;
	}
	
	//获得各部门和文种的合计
	public ArrayList getTotalCountArrayList(String[][] data){
	    return new ArrayList();
	}
	
	//获取每个单位主办的文种的份数(格式化二维数组)
	public String[][] getFormatTotalCountArray(int year){
		// Copies the rows from getTotalCountArray and replaces a blank department or type with a
		// fixed "unknown" label, so grouped null or empty values become visible keys. Returns null
		// when the query gives null or no rows. Every row needs at least three columns.
		String[][] data = this.getTotalCountArray(year);
		String[][] newData = null;
		if(data!=null){
			int data_len = data.length;
			if(data_len>0){
				int len2 = data[0].length;
				newData = new String[data_len][len2];
				for(int i=0;i<data_len;i++){
					String dept = IncString.formatNull(data[i][0]);
					String type = IncString.formatNull(data[i][1]);
					String num  = IncString.formatNull(data[i][2]);
					if(dept.trim().equals("")){
						dept = "未知部门";
					}
					if(type.trim().equals("")){
						type = "未知文种";
					}
					newData[i][0] = dept;
					newData[i][1] = type;
					newData[i][2] = num;
				}
			}
		}
		return newData;
	}
	
	//获取每个单位主办的文种的份数(存在Hashtable中
	public Hashtable getTotalCountHash(int year,ArrayList depts,ArrayList types){
	    Hashtable hash = new Hashtable();
		String[][] data = this.getFormatTotalCountArray(year);
		if(data!=null){
			int data_len = data.length;
			if(data_len>0){
				for(int i=0;i<data_len;i++){
					String dept = IncString.formatNull(data[i][0]);
					String type = IncString.formatNull(data[i][1]);
					String key = dept+"_"+type;
					String value = data[i][2];
					
					hash.put(key,value);
				}
				
				int total = 0;//合计
                if(depts!=null){//各部门合计
                    int depts_l = depts.size();
                    if(depts_l>0){
                        for(int i=0;i<depts_l;i++){
                            String dept = IncString.formatNull(depts.get(i).toString());
                            int num = this.getTotalDeptOrType(data,dept,"");
                            total = total + num;
                            hash.put(dept+"_合计",String.valueOf(num));
                        }
                    }
                }
                
                if(types!=null){//各文种合计
                    int types_l = types.size();
                    if(types_l>0){
                        for(int i=0;i<types_l;i++){
                            String type = IncString.formatNull(types.get(i).toString());
                            int num = this.getTotalDeptOrType(data,"",type);
                            hash.put("合计_"+type,String.valueOf(num));
                        }
                    }
                }
                hash.put("合计_合计",String.valueOf(total));
			}
		}
		return hash;
	}

	//获取各年度文件数量总和(年度表和不带年度的表都统计)
	public int getTotalCount(int workflowid,String gwyears,String fields,String whereSql){
	    String[] gw_ys = null;
	    int count = 0;
	    if(gwyears!=null && !gwyears.equals("")){
	        gw_ys = IncString.allSplit(gwyears,",");
        }
        if(gw_ys!=null && gw_ys.length>0){
            for(int i=0;i<gw_ys.length;i++){
            	int gwyear = IncString.formatInt(gw_ys[i]);
            	String sql = getGwListSql(workflowid,gwyear,fields,whereSql);
            	try{
            		count = count + this.getResultRowCount(sql);
            		
            		sql = getGwListSql(workflowid,gwyear,0,fields,whereSql);
            		count = count + this.getResultRowCount(sql);
            	}catch(Exception e){
            		e.printStackTrace();
            	}
        	}
    	}
        return count;
    }
	
    //获取各年度文件数据--2维数组
    public String[][] getGwDataArray(int workflowid,String gwyears,String fields,String whereSql){
        String[][] data = null;
        String[] gw_ys = null;
        if(gwyears!=null && !gwyears.equals("")){
            gw_ys = IncString.allSplit(gwyears,",");
        }
        if(gw_ys!=null && gw_ys.length>0){
            for(int i=0;i<gw_ys.length;i++){
                int gwyear = IncString.formatInt(gw_ys[i]);
                String sql = getGwListSql(workflowid,gwyear,fields,whereSql);
                try{
                    data = IncString.copyArray(data,this.qRowAndColumn(sql));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return data;
    }
    
    //获取符合条件的会议信息记录(带控件名称controlname的二维数组)
    public String[][] getMeetingArray(int workflowid,int gwyear,String meetingtype){
        String meetingArray[][] = null;
        String tabname = tab.get("gwbrowseshot_".concat(String.valueOf(gwyear)),"RunOffice");
        String fields = "listid,controlid,controlname,controlvalue,writetime";
        String[] idArr = this.getMeetingIDArray(workflowid,gwyear,meetingtype);
        String ids = "";
        if(idArr!=null){
            int id_len = idArr.length;
            if(id_len>0){
                for(int i=0;i<id_len;i++){
                    if("".equals(ids)){
                        ids = String.valueOf(idArr[i]);
                    }else{
                        ids = ids + "," + String.valueOf(idArr[i]);
                    }
                }
            }
            
            String sql_arr = "select "+fields+" from "+tabname+" where listid in("+ids+")";
            try{
                meetingArray = this.qRowAndColumn(sql_arr);
            }catch(Exception e){
                e.printStackTrace();
            }
            
        }
        return meetingArray;
    }
	
    //生成转化的方法名
    public String function_convert(String field,String convertToType){
        String tochar = "";
        if(PoolConfig.currentDBType==1){//oracle
            tochar = "to_char("+field+")";
        }else if(PoolConfig.currentDBType==2){//mssql
            tochar = "CONVERT("+convertToType+","+field+")";
        }else if(PoolConfig.currentDBType==3){//mysql
            tochar=field;
        }
        return tochar;
    }
    
    /**
     * Passes gwyear twice, so the year-specific gwlist table is used.
     */
    public String getGwListSql(int workflowid,int gwyear,String ControlNames,String whereSql){
        return this.getGwListSql(workflowid,gwyear,gwyear,ControlNames,whereSql);
    }
    
    //获得文件SQL
    public String getGwListSql(int workflowid,int gwyear,int year,String ControlNames,String whereSql){
        //year为0时取不带年度的gwlist表
        String gwlist = tab.get("gwlist".concat(String.valueOf(gwyear)),"RunOffice");
        if(year==0){
            gwlist = tab.get("gwlist","RunOffice");
        }
        
        String gwbrowseshot = tab.get("gwbrowseshot_".concat(String.valueOf(gwyear)),"RunOffice");
        String table_gwlist = this.getGwlistFields();
        String table_gwlist_sname = "gw";
        String gwbrowseshot_sname = "shot";
        String where_sql = " where "+table_gwlist_sname+".workflowid="+workflowid;
        if(whereSql!=null && whereSql.length()>0){//附加的查询条件不为空时加上
            where_sql = where_sql +" and "+ whereSql;
        }
        String sql_public_field = ControlNames;
                
        StringBuffer left_join = new StringBuffer("");
        StringBuffer list_field = new StringBuffer("");
        StringBuffer list_sql = new StringBuffer("");
        
        if(table_gwlist!=null && !table_gwlist.equals("")){
            String[] table_gwlist_arr = IncString.allSplit(table_gwlist,",");
            if(table_gwlist_arr!=null && table_gwlist_arr.length>0){
                for(int i=0;i<table_gwlist_arr.length;i++){
                    if(list_field.toString().equals("")){
                        list_field.append("select ").append(table_gwlist_sname).append(".").append(table_gwlist_arr[i]);
                    }else{
                        list_field.append(",").append(table_gwlist_sname).append(".").append(table_gwlist_arr[i]);
                    }
                }
            }
        }
        
        if(sql_public_field!=null && !sql_public_field.equals("")){
            String[] sql_public_field_arr = IncString.allSplit(sql_public_field,",");
            if(sql_public_field_arr!=null && sql_public_field_arr.length>0){
                for(int i=0;i<sql_public_field_arr.length;i++){
                    // A separate alias shot0, shot1 and so on for each control keeps the pivot
                    // subqueries apart, even when one control name is listed twice.
                    String table_gwbrowseshot_sname = new String(gwbrowseshot_sname.concat(String.valueOf(i)));
                    if(list_field.toString().equals("")){
                        list_field.append("select ").append(table_gwbrowseshot_sname).append(".").append(sql_public_field_arr[i]);
                    }else{
                        list_field.append(",").append(table_gwbrowseshot_sname).append(".").append(sql_public_field_arr[i]);
                    }
                    
                    left_join.append(" left join(");
                        // varchar(2000) is wider than the varchar(100) used in the statistics
                        // queries, so long field values survive the conversion on the second
                        // database type.
                        left_join.append("select listid,"+function_convert("controlvalue","varchar(2000)")+" as ").append(sql_public_field_arr[i]);
                        left_join.append(" from ").append(gwbrowseshot);
                        left_join.append(" where controlname='").append(sql_public_field_arr[i]).append("'");
                    left_join.append(") ").append(table_gwbrowseshot_sname).append(" on ").append(table_gwbrowseshot_sname).append(".listid=").append(table_gwlist_sname).append(".id");
                }
            }
        }
        
        list_sql.append(list_field);
        list_sql.append(" from ").append(gwlist).append(" ").append(table_gwlist_sname);
        list_sql.append(left_join);
        list_sql.append(where_sql);
        return list_sql.toString();
    }
	
	/**
	 * 获取电子简报
	 * @param workflowid
	 * @param gwyear
	 * @param meetingtype
	 * @return
	 */
	public String getMeetingList(int workflowid,int gwyear,String meetingtype){
		String[][] dataArray = this.getMeetingArray(workflowid,gwyear,meetingtype);
		StringBuffer returnString = new StringBuffer("");
		if(dataArray!=null){
        	int data_len = dataArray.length;
			for(int i=0;i<data_len;i++){
				
				
				
			}
		}else{
			return returnString.toString();
		}
		return returnString.toString();
	}
	
	//判断时间compareField 是否在startTime和endTime之间
	public static String getDateCompareWhereSql(String startTime,String endTime,String compareField){
		String whereSql = "";
		Date temp_startTime,temp_endTime;
		if(!startTime.equals("") && !endTime.equals("")){
			temp_startTime = Md5.formatDate(startTime,"yyyy-MM-dd");
			temp_endTime = Md5.formatDate(endTime,"yyyy-MM-dd");
			
			if(temp_startTime.compareTo(temp_endTime)>0){
				Date Third = temp_startTime;
				temp_startTime = temp_endTime;
				temp_endTime = Third;
			}
			// The -00-00 and -23-59 suffixes turn whole days into the first and last stored
			// minute, so a lexical comparison includes every time on the boundary days.
			startTime = Md5.formatDate(temp_startTime,"yyyy-MM-dd")+"-00-00";
			endTime = Md5.formatDate(temp_endTime,"yyyy-MM-dd")+"-23-59";
			whereSql = compareField+">='"+startTime+"' and "+compareField+"<='"+endTime+"'";
			
		}else if(!startTime.equals("")){
			temp_startTime = Md5.formatDate(startTime,"yyyy-MM-dd");
			startTime = Md5.formatDate(temp_startTime,"yyyy-MM-dd")+"-00-00";
			whereSql = compareField+">='"+startTime+"'";
			
		}else if(!endTime.equals("")){
			temp_endTime = Md5.formatDate(endTime,"yyyy-MM-dd");
			endTime = Md5.formatDate(temp_endTime,"yyyy-MM-dd")+"-23-59";
			whereSql = compareField+"<='"+endTime+"'";
			
		}
		return whereSql;
	}
	
	//根据周数偏移获得某周的开始日期和结束日期
	public String[] getWeekDate(int week){
		String[] weekdate = new String[2];
		try{
			Calendar   calendar   =   Calendar.getInstance(); 
		    // Stepping back one day first matters when the calendar's week starts on Sunday: on a
		    // Sunday, setting DAY_OF_WEEK to Monday would otherwise jump to the following Monday.
		    // With the step back, a Sunday stays in the week that started six days earlier.
		    calendar.add(Calendar.DATE,-1);   //得到前一天 
		    calendar.add(Calendar.WEEK_OF_YEAR,week);   //以当前日期为基准。 
		    calendar.set(Calendar.DAY_OF_WEEK,2); //设置为每周的第几天（2表示星期一）
		    String MONDAY = Md5.formatDate(calendar.getTime(),"yyyy-MM-dd"); 
		    calendar.add(Calendar.DATE,6); 
		    String SUNDAY = Md5.formatDate(calendar.getTime(),"yyyy-MM-dd"); 
		    weekdate[0]=MONDAY;
		    weekdate[1]=SUNDAY;
		}catch(Exception e){
			Log.error(e);
		}
	   return weekdate;
	}
	
	/**
	 * 获取用户日程安排
	 * 	参数：userid_sess，starttime，endtime
	 */
	public String[][] getAppointment(int rows,int userid,String starttime,String endtime){
		StringBuffer sql = new StringBuffer("");
		String[][] returnValue = null;
		String fields = "";
		String p_appointment = tab.get("p_appointment","RunInfo");
		String p_catalog = tab.get("p_catalog","RunInfo");
		String p_appointment_s = "pa";
		String p_catalog_s = "pc";
		String p_appointment_fields = "appointmentid,subject,place,catalogid,isalldayevent,startdate,duration,yuliou2,yuliou3";
		String p_catalog_fields = "DISPLAYNAME";
		String[] p_appointment_s_array = IncString.allSplit(p_appointment_fields,",");
		String[] p_catalog_s_array = IncString.allSplit(p_catalog_fields,",");
		
		if(p_appointment_s_array!=null){
			int len1 = p_appointment_s_array.length;
			for(int i=0;i<len1;i++){
				// Commas go between the pa columns only; the catalog loop below adds its own
				// leading comma, so the list ends as
				// "pa.appointmentid,...,pa.yuliou3,pc.DISPLAYNAME".
				if(i!=len1-1){
					fields = fields + p_appointment_s + "."+p_appointment_s_array[i]+",";
				}else{
					fields = fields + p_appointment_s + "."+p_appointment_s_array[i];
				}
			}
		}
		
		if(p_catalog_s_array!=null){
			int len2 = p_catalog_s_array.length;
			for(int i=0;i<len2;i++){
				if(!fields.equals("")){
					fields = fields +","+p_catalog_s + "."+p_catalog_s_array[i];
				}else{
					fields = p_catalog_s + "."+p_catalog_s_array[i];
				}
			}
		}
		
		sql.append("select ");
		sql.append(fields);
		sql.append(" from ");
		sql.append(p_appointment).append(" ").append(p_appointment_s).append(",");
		sql.append(p_catalog).append(" ").append(p_catalog_s).append(" ");
		sql.append(" where ").append(p_appointment_s).append(".userid_sess=").append(userid);
		String dateSql = getDateCompareWhereSql(starttime,endtime,"startdate");
		if(!dateSql.equals("")){
			sql.append(" and ").append(dateSql);
		}
		sql.append(" and ").append(p_appointment_s).append(".").append("catalogid").append("=").append(p_catalog_s).append(".").append("CATALOGID");
		sql.append(" order by ").append(p_appointment_s).append(".startdate").append(" desc");
		
		try{
			returnValue = this.qRowAndColumn(sql.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
		return returnValue;
	}
	
	//获取日程安排
	public String[][] getAppointment(int userid,String starttime,String endtime){
		String[][] returnValue = null;
		String sql = "";
		try{
			sql = this.getSql(userid,starttime,endtime,1);
			returnValue = this.qRowAndColumn(sql);
			returnValue = IncString.copyArray(returnValue,this.qRowAndColumn(this.getSql(userid,starttime,endtime,0)));
		}catch(Exception e){
			Log.error("getAppointment"+sql,e);
			e.printStackTrace();
		}
		return returnValue;
	}
	
	//获得SQL语句
	public String getSql(int userid,String startdate,String enddate,int type){//type对应isalldayevent
		startdate = String.valueOf(startdate).replace("'","''");
		enddate = String.valueOf(enddate).replace("'","''");
		String enddatesql = null;
		String startdate_todate = null;
		String enddate_todate = null;
		String sql = null;
		if(ConfigInfo.currentDBType==1){
			startdate_todate = startdate;
			enddate_todate = enddate;
			if(type==1){
				//天数并且标准时间格式
				enddatesql = "to_char(to_date(substr(startdate,1,10),'yyyy-MM-dd')+duration/(60*24),'yyyy-MM-dd')";
			}else{
				//非天数所以还要在加上时分
				enddatesql = "to_char(to_date(startdate,'yyyy-MM-dd-HH24-MI')+duration/(60*24),'yyyy-MM-dd HH24:MI')";
			}
		}else if(ConfigInfo.currentDBType==2){
			startdate_todate = startdate;
			enddate_todate = enddate;
			if(type==1){
				//天数并且标准时间格式
				enddatesql = "dateadd(minute,duration,convert(datetime,substring(startdate,1,10)))";
			}else{
				//非天数所以还要在加上时分
				enddatesql = "dateadd(minute,duration+substring(startdate,12,2) * 60+substring(startdate,15,2),convert(datetime,substring(startdate,1,10)))";
			}
			// Style 20 formats the computed end as yyyy-mm-dd hh:mi:ss text, so it can be compared
			// as a string with the quoted bounds.
			enddatesql ="convert(varchar(50),".concat(enddatesql).concat(",20)"); 
		}
		sql = "select p.appointmentid,p.subject,p.place,p.catalogid,p.isalldayevent,p.startdate,p.duration,p.yuliou2,p.yuliou3,p3.DISPLAYNAME,p2.enddate "+
				" from "+tab.get("P_APPOINTMENT","RunInfo")+"  p"+
				" left join("+
				" select appointmentid,"+enddatesql+" as enddate "+
				" from "+tab.get("P_APPOINTMENT","RunInfo")+""+
				" ) p2 on p2.appointmentid=p.appointmentid "+
				" left join("+
				" select catalogid,DISPLAYNAME"+
				" from "+tab.get("p_catalog","RunInfo")+""+
				" ) p3 on p3.catalogid=p.catalogid "+
				" where userid_sess="+userid+
				" and isalldayevent="+type+" and (" +
				" (p.startdate<'"+startdate+"-59-59' and  p2.enddate>'"+startdate_todate+"')" +
				" or (p.startdate<'"+enddate+"-59-59' and  p2.enddate>'"+enddate_todate+"') " +
				" or (p.startdate>'"+startdate+"' and p2.enddate<'"+enddate_todate+" 59:59') " +
				" ) "+
				" order by startdate";
		
		return sql;
	}
	
	//字符串日期格式化
	public String formatDate(String datetime,String style1,String style2){
		String timestr = "";
		DateFormat df1 = new SimpleDateFormat(style1);  
		DateFormat df2 = new SimpleDateFormat(style2);
		try {
			timestr = df2.format(df1.parse(datetime));
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		return timestr;
	}
	
    //将office转化成swf(未实现，始终返回false)
	public boolean conversionFileToSwf(String sourceFile,String saveFile){
		Runtime.getRuntime();
		return false;
	}
	
	/**
     * 获取组织机构的全部用户用户
     */
	public String[][] getAllUser()
	{
		String sql = "select d.SUPERIOR_ID,d.NAME,u.DEPT_ID,u.NAME ,  u.ID ," +
			" u.DESCRIPTION , u.EMAIL , u.HEADSHIP ,u.PROFESSIONALTITLE," +
			"u.STATUS , u.SEX , u.BIRTHDAY   ,  u.BIRTHPLACE  , u.COUNTRY ,  u.NATION , u.PROVINCE  ,   u.CITY ,  " +
			"u.OFFICEADDRESS,"+
			" u.OFFICEPHONE ,   u.OFFICEZIPCODE ,u.FAX , u.HOMEPHONE  , u.HOMEADDRESS ,  u.MOBILE " +
			", u.BP , u.PUBLICKEY ,'' as PRIVATEKEY  ,u.POLITICSTATUS  , u.MACADDRESS , " +
			"u.ACADEMICTITLE  , u.EDUCATIONRECORD,"+
			"u.TABINDEX , u.PARTYTIME , u.WORKTIME , u.SCHOOL , u.NGW,  u.NBBS,u.NEMAIL, u.BY1 ,u.BY2 , u.BY3 , u.BY4 ,  u.BY5 ,    u.BY6 ,u.BY7 " +
			"from userinfo u,deptinfo d where u.DEPT_ID=d.ID " +
			"and u.DEPT_ID<>-1 and u.EMAIL<>'delete^^flag' order by u.DEPT_ID,u.TABINDEX,d.TABINDEX";
		return this.queryRowAndCol(sql);
	}
	
	
	/**
	 * 获取组织机构
	 * @return
	 */
		public String[][] getAllUserDept(){
			String sql = "select ID,NAME " +
						 "from "+tab.get("DEPTINFO","runinfo")+" order by id";
		
			return this.queryRowAndCol(sql);
		}
		
   /**
    * 将用户信息转化成html表格形式，字符串形式返回
    * @return
    */
	public String getUserInfo()
	{
		StringBuffer userinfo = new StringBuffer(); 
		String[][] user = this.getAllUser();
		userinfo.append("<table width='100%' height='100%'>");
		if(user != null){
		int len = user.length;
		for(int i = 0; i < len; i++)
		{
			userinfo.append("<tr>");
			for (int j = 0; j < 45; j++) {
				userinfo.append("<td>").append(user[i][j]).append("</td>");
			}
			userinfo.append("</tr>");
		}
		}
		userinfo.append("</table>");
		return userinfo.toString();
	}

	/**
	 * 通过username判断用户是否在组groupid中
	 * @param username
	 * @param groupid 传入groupid，
	 * @return 存在True,否则false
	 */
	public boolean isInGroup(String username,int groupid){
		String sql = "";
		sql = "select id from "+tab.get("USERINFO","runadmin")+" where email='"+String.valueOf(username).replace("'","''")+"'";
		int userid = IncString.formatInt(this.querySingleData(sql));
		if(userid==-1)
			return false;
		return isInGroup(userid,groupid);
	}
	/**
	 * 用户是否在组中
	 * @param userid_sess，用户id
	 * @param groupid 传入groupid
	 * @return 存在True,否则false
	 */
	public boolean isInGroup(int userid_sess,int groupid){
		String sql = "";
		sql = "select group_id from "+tab.get("GROUPUSERLIST","runadmin")+" where group_id='"+groupid+"' and (User_list like ',"+userid_sess+",%'" +
				" or User_list like '%,"+userid_sess+",%')";
		String group_id = this.querySingleData(sql);
		if(group_id==null)
			return false;
		else
			return true;
	}
	
	
	/**
	 * 根据控件名字查询出所有选项值
	 * 
	 * @param ctrlname
	 *            控件名字，例如：yjwelectronicversion
	 * @return 二维数组，每行两列，第一列为ctrlname，第二列为textlist
	 */
	public String[][] getSelectValue(String ctrlname){
		String table = tab.get("selectvalue", "RunOffice");
		String sql = "select ctrlname,textlist from " + table + " where ctrlname='"
				+ String.valueOf(ctrlname).replace("'","''") + "' order by by1";
		return this.queryRowAndCol(sql);
	}
	
	/**
	 * 获取控件名所有选项组成的选择菜单
	 * @param ctrlname 控件名字，例如：yjwelectronicversion
	 * @param selectvalue
	 * @return String
	 */
	public String getSelectValueSelectOption(String ctrlname,String selectvalue){
		String[][] data = null;
		String select = "";
		try{
			data = this.getSelectValue(ctrlname);
			if(data!=null && data.length>0){
				select = IncString.getOptions(data,selectvalue,1,1);
			}
		}catch(Exception e){
			Log.error(e);
		}
		return select;
	}
	
	/**
	 * Reads [id, name] from the workflow table. Each comma-separated id is passed through
	 * IncString.formatInt before it goes into the IN list, so only numbers built by that helper
	 * reach the SQL. A null or empty argument lists every workflow.
	 */
	public String[][] getWorkFlowTypeArray(String workflowid){
		String table = tab.get("workflow","RunOffice");
		String wheresql = "";
		if(workflowid!=null && workflowid.length()>0){
			String[] workid = IncString.allSplit(workflowid,",");
			String ids = "";
			if(workid!=null){
				int workid_len = workid.length;
				if(workid_len>0){
					for(int i=0;i<workid_len;i++){
						String id = String.valueOf(IncString.formatInt(IncString.formatNull(workid[i]).trim()));
						if(ids.equals("")){
							ids = id;
						}else{
							ids = ids +","+ id;
						}
					}
					wheresql = " where id in("+ids+")";
				}
			}
		}
		String sql = "select id,name from "+ table+wheresql;
		return this.queryRowAndCol(sql);
	}
	
	/**
	 * Uses the workflow id as the option value and the name as the label. Any exception is logged
	 * and "" is returned.
	 */
	public String getWorkFlowType(String workflowid,String selectValue){
		String[][] data = null;
		String select = "";
		try{
			data = this.getWorkFlowTypeArray(workflowid);
			if(data!=null && data.length>0){
				select = IncString.getOptions(data,selectValue,0,1);
			}
		}catch(Exception e){
			Log.error(e);
		}
		return select;
	}
	/**
	 * superior_id>0 leaves out top-level departments; the rows [id, name] are ordered by tabindex.
	 */
	public String[][] getDeptName(){
		String table = tab.get("DEPTINFO","RunAdmin");
		String sql = "select id,name from "+table+" where superior_id>0 order by tabindex";
		return this.queryRowAndCol(sql);
	}
	//获取二维数组里的某一列组成列表
	public ArrayList getMyArrayList(String[][] deptName,int valueIndex){
		ArrayList alist = new ArrayList();
		try{
			if(deptName!=null){
				int deptName_len = deptName.length;
				if(deptName_len>0){
					for(int i=0;i<deptName_len;i++){
						String dept = IncString.formatNull(deptName[i][valueIndex]);
						alist.add(dept);
					}
				}
			}
		}catch(Exception e){
			Log.error(e);
		}
		return alist;
	}
	//获取部门列表
	public ArrayList getDeptNameArrayList(){
		return getMyArrayList(this.getDeptName(),1);
	}
	//获取文种列表
	public ArrayList getWenzhongTypeArrayList(){
		return getMyArrayList(this.getSelectValue("tab_fawen_wenzhong"),1);
	}
	
	/**
	 * The department name is used for both the value and the label, and the superior_id argument
	 * does not affect the query.
	 */
	public String getDeptNameSelectOption(int superior_id,String selectvalue){
		String[][] data = null;
		String select = "";
		try{
			data = this.getDeptName();
			if(data!=null && data.length>0){
				select = IncString.getOptions(data,selectvalue,1,1);
			}
		}catch(Exception e){
			Log.error(e);
		}
		return select;
	}
	
    /**
     * Builds an XML document with one user element per row and one child element per requested
     * column, named by the trimmed column name. The names must be plain identifiers for the tags
     * to be well formed. It reads the shared pool itself, so it can be called without an instance.
     * The same user filter as getAllUser applies. "" comes back when there are no rows.
     */
    public static String getAllUsers(String columns)
    {
        String fields = "dept_id,name,id,email,tabindex";
        if(columns!=null && !columns.trim().equals(""))
        {
            fields = columns;
        }
	   String[] fieldarr = IncString.allSplit(fields,",");
	   int fieldarr_len = 0;
	   int arr_len = 0;
	    if(fieldarr!=null && fieldarr.length>=1){
	    	fieldarr_len = fieldarr.length;
	    	Object pool = ConnectionPool.getPool();
	    	BaseDataOP op = new BaseDataOP(pool);
	    	String sql = "select "+fields+" from "+tab.get("UserInfo","RunAdmin")+" where DEPT_ID<>-1 and EMAIL<>'delete^^flag' order by dept_id,tabindex";
	    	String[][] arr = op.queryRowAndCol(sql);
		    if(arr==null || arr.length==0)
		    {
		        return "";
		    }
		    else{
		        arr_len = arr.length;
		    }
		    //将数组数据改成xml格式
		    StringBuffer s_buff = new StringBuffer("");
		    // The header declares gb2312, but the result is a Java string; whoever writes it out
		    // must encode it in that charset for the declaration to hold.
		    s_buff.append("<?xml version='1.0' encoding='gb2312'?>");
		    s_buff.append("<root>");
		    for(int i=0;i<arr_len;i++){
	    		s_buff.append("<user>");
	    		if(fieldarr_len>0){
	    		for(int j=0;j<fieldarr_len;j++){
		    		String name = fieldarr[j].trim();
		    		String value = arr[i][j].trim();
		    		s_buff.append("<").append(name).append(">");
		    		s_buff.append(value);
		    		s_buff.append("</").append(name).append(">");
	    		}
		    	}
		    	s_buff.append("</user>");
		    }
		    s_buff.append("</root>");
		    return s_buff.toString();
		}
		return "";
    }
    
    //将ArrayList对象里的源数据去除重复值并放在另一个ArrayList中并返回
    public ArrayList getDistinctArrayList(ArrayList arraylist){
        ArrayList alist = new ArrayList();
        if(arraylist!=null){
            int arraylist_len = arraylist.size();
            if(arraylist_len>0){
                for(int i=0;i<arraylist_len;i++){
                    String value = IncString.formatNull(arraylist.get(i).toString());
                    if((!value.trim().equals("")) && (!alist.contains(value))){
                        alist.add(value);
                    }
                }
            }
        }
        return alist;
    }
    
    /**
     * 按照时间(年度)生成select option控件
     * @param number 数量
     * @param CurrentVal 当前值(若当前值不为空，则会默认选择上该值对应的option)
     * @param unit 显示文字后附加的单位
     * @return
     */
    public String getYearOption(int number,String CurrentVal,String unit){
    	return getYMDOption("yyyy",number,CurrentVal,unit);
    }
    
    /**
     * Gives months 1 to 12; values below 10 get a leading zero, such as "03".
     */
    public String getMonthOption(String CurrentVal,String unit){//按年度月份表 
    	return this.getYMDOption("mm",12,CurrentVal,unit);
    }
    
    /**
     * The day count comes from getMaxMonthDay, so the list always fits the given month.
     */
    public String getDayOption(String CurrentVal,String unit,String yyyy,String mm){
    	return this.getYMDOption("dd",this.getMaxMonthDay(yyyy,mm),CurrentVal,unit);
    }
    
    /**
     * Months are 1-based here and converted to Calendar's 0-based month. For "2008" and "02" the
     * result is 29. If parsing throws, the error is logged and 1 is returned.
     */
    public synchronized int getMaxMonthDay(String yyyy,String mm){
    	Calendar cal = Calendar.getInstance();
    	int maxDay = 1;
    	try{
	    	int y = IncString.formatInt(yyyy);
	    	int m = IncString.formatInt(mm);
	    	cal.set(y,m-1,1);
	    	maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    	}catch(Exception e){
    		Log.error(e);
    	}
    	return maxDay;
    }
    
    /**
     * The format key is compared without regard to case. Years run from current-number+1 up to the
     * current year, so number 3 in 2010 gives 2008 to 2010. Months and days run from 1 to number.
     * A number below 1 becomes 1.
     */
    public String getYMDOption(String yyyyMMdd,int number,String CurrentVal,String unit)
    {
    	if(number<1)number = 1;
    	int max = 0;
    	int main=0;
    	if(yyyyMMdd.toUpperCase().equals("YYYY")){
    		max = IncString.formatInt(Md5.date("yyyy"));
    		main = max-number+1;
    	}else if(yyyyMMdd.toUpperCase().equals("MM")){
    		max = number;
    		main = 1;
    	}else if(yyyyMMdd.toUpperCase().equals("DD")){
    		max = number;
    		main = 1;
    	}
        String[][] year = new String[number][2];
        int j = 0;
        for (int i=main; i<=max; i++)
        {
        	String value = String.valueOf(i);
        	// Values under 10 get a leading zero to match two-digit stored text, while the label
        	// keeps the plain number followed by unit.
        	if(i<10){
        		value = 0+String.valueOf(i);
        	}
            String key = String.valueOf(i).concat(IncString.formatNull(unit));
            year[j][0] = value;	       
            year[j][1] = key;
            j++;
        }
        return IncString.getOptions(year,CurrentVal,0,1);
    }
    
	/**
	 * Passing "" selects the default column list dept_id,name,id,email,tabindex.
	 */
	public static String getAllUsers()
    {
	    return getAllUsers("");
    }
	
    /**
     * 按部门或者文种获取文件信息
     * @param workflowid 流程id
     * @param nd 年度
     * @param sortcols 所需排序的字段
     * @param viewcols 获取表中的字段列表(如tab_fawen_hao之类的）
     * @param conditions 查询条件，每行为{字段名,条件(含运算符和值),表别名}
     * @return 文件String二维数组数组
     */
    public String[][] getGWTjInfo(int workflowid,int nd,String[] sortcols, String[] viewcols, String[][] conditions)
    {
    	StringBuffer sql = new StringBuffer();
    	String wheresql = "";
    	if(conditions != null)
    	{
    		for(int i = 0; i < conditions.length; i++)
    		{
    			String fieldname  = conditions[i][0];
	        	String fieldvalue = conditions[i][1];
	        	String tabalas    = conditions[i][2];
	        	wheresql =wheresql+" and " + 
	        				function_convert(tabalas+"."+fieldname,"varchar(100)")+fieldvalue; 
    		}
    	}
    	String fieldnames = "gw1.listid,"+function_convert("controlvalue","varchar(100)")+" as biaoti";
    	String orderby = "";
    	String leftjoin = "";
    	int index= 1;
    	for(int i = 0; i < sortcols.length; i++)
    	{
    		index++;
    		String tabalias = "gw"+index;
    		String fieldname = sortcols[i];
    		String fullfieldname = tabalias+"."+fieldname;

    		if(i == 0)
    		{
    			orderby = " order by  "+fullfieldname;
    		}else
    		{
	    		orderby = orderby+","+tabalias+"."+fieldname;
    		}
    		fieldnames = fieldnames+","+fullfieldname;
    		// Sort-column joins are held apart in leftjoin and placed right after the from clause.
    		// View-column joins were already written into sql, so they follow. Aliases go in the
    		// order the loops run: sortcols {"a"} with viewcols {"tab_fawen_zihao"} gives gw2=a,
    		// gw3=tab_fawen_zihao, gw4=niandu_year, gw5=fawen_bianhao.
    		leftjoin=leftjoin+" left join(select  listid,"+function_convert("controlvalue","varchar(100)") +" as "+fieldname+",writetime from GWBROWSESHOT_"+nd+"  where controlname='"+fieldname+"'"+
					") "+tabalias+" on gw1.listid="+tabalias+".listid";
        }
    	for(int i = 0; i < viewcols.length; i++)
    	{
    		index++;
    		String fieldname = viewcols[i];
    		fieldnames = fieldnames+","+"gw"+index+"."+fieldname;
    		sql.append(" left join(select  listid,"+function_convert("controlvalue","varchar(100)") +" as " +fieldname+ 
						" from GWBROWSESHOT_"+nd+" where controlname='"+fieldname+"'"+
					") gw"+index+" on gw1.listid=gw"+index+".listid");
    		// A tab_fawen_zihao column always brings the niandu_year and fawen_bianhao columns
    		// right after it.
    		if(fieldname.equals("tab_fawen_zihao")){
    			index++;
        		fieldname = "niandu_year";
        		fieldnames = fieldnames+","+"gw"+index+"."+fieldname;
        		sql.append(" left join(select  listid,"+function_convert("controlvalue","varchar(100)") +" as " +fieldname+ 
    						" from GWBROWSESHOT_"+nd+" where controlname='"+fieldname+"'"+
    					") gw"+index+" on gw1.listid=gw"+index+".listid");
        		index++;
        		fieldname = "fawen_bianhao";
        		fieldnames = fieldnames+","+"gw"+index+"."+fieldname;
        		sql.append(" left join(select  listid,"+function_convert("controlvalue","varchar(100)") +" as " +fieldname+ 
    						" from GWBROWSESHOT_"+nd+" where controlname='"+fieldname+"'"+
    					") gw"+index+" on gw1.listid=gw"+index+".listid");
    		}
    	}
    	sql.append(" where (gw0.status is null or gw0.status=6) and gw1.workflowid="+workflowid+wheresql+" and gw1.controlname='biaoti'");
    	// The select and from text is inserted at position 0 only after the joins and where clause
    	// are in sql, because the select list is complete only once both loops have run.
    	sql.insert(0,"select "+fieldnames+" from "+"GWBROWSESHOT_"+nd+" gw1" +
    			" left join(select id,status from gwlist where sortnum=0) gw0 on gw1.listid=gw0.id "+leftjoin);
    	sql.append(orderby);
    	return   this.queryRowAndCol(sql.toString());
    }

    /**
     * 按部门和文种统计文件数量，结果存放在hash中
     * @param workflowid 流程id
     * @param nd 年度
     * @param conditions 查询条件，每行为{字段名,条件(含运算符和值),表别名}
     * @return MyHash，键包括部门、文种、部门_文种、文种_部门、文种_deptnames、部门_wenzhongs及sum
     */
    public MyHash getDeptWZInfo(int workflowid,int nd, String[][] conditions)
    {
    	String tname = new StringBuffer().append("GWBROWSESHOT_").append(nd).toString();
    	String wheresql = "";
    	if(conditions != null)
    	{
    		for(int i = 0; i < conditions.length; i++)
    		{
    			String fieldname  = conditions[i][0];
	        	String fieldvalue = conditions[i][1];
	        	String tabalas    = conditions[i][2];
	        	wheresql =wheresql+" and " + 
	        				function_convert(tabalas+"."+fieldname,"varchar(100)")+fieldvalue; 
	        }
    	}

	    String	sql = "select gw2.nigaodanwei_selfdept,"+
			    function_convert("(gw3.controlvalue)","varchar(100)") +
			    " as tab_fawen_wenzhong ,count(gw3.listid)"+
			    " from "+ tname + " gw3 "+
			    " left join(select id,status from gwlist where sortnum=0) gw0 on gw3.listid=gw0.id"+
			    " left join(select listid,"+function_convert("(controlvalue)","varchar(100)") +" as nigaodanwei_selfdept,writetime" +
			    "  from "+tname +
			    " where controlname='nigaodanwei_selfdept')" +
			    " gw2 on gw2.listid=gw3.listid "+
			    " where (gw0.status is null or gw0.status=6) and gw3.workflowid="+workflowid +
			    " "+wheresql+" and gw3.controlname='tab_fawen_wenzhong'" +
			    " group by gw2.nigaodanwei_selfdept ,"+
			    function_convert("(gw3.controlvalue)","varchar(100)")+
			    " order by "+function_convert("(gw3.controlvalue)","varchar(100)");
	    
    	MyHash hash = new MyHash();
		String[][] values = queryRowAndCol(sql);
		
		for(int i=0;i<values.length;i++)
		{	
			String deptname = values[i][0];
			// Empty department and type values become fixed "unknown" labels, so two spellings of
			// a missing value can merge into one key; the accumulating sums below allow that.
			if(deptname.equals("")){
				deptname = "未知单位";
			}
			{
				String wenzhong = values[i][1];
				if(wenzhong.equals("")){
					wenzhong = "未知文种";
				}
				{
					// The count column is parsed with a default of 0, so an unreadable count adds
					// nothing.
					int count = IncString.formatNull( values[i][2],0);
					//部门总计
					hash.set(deptname,String.valueOf(hash.get(deptname,0)+count));
					//部门文种
					int temp = hash.get(new StringBuffer().append(deptname).append("_").append(wenzhong).toString(),0);
					hash.set(new StringBuffer().append(deptname).append("_").append(wenzhong).toString(),String.valueOf(temp+count));
					//该部门与文种组合第一次出现时记录
					if(temp == 0){
						//文种下的部门列表
						hash.set(new StringBuffer().append(wenzhong).append("_deptnames").toString(),
							new StringBuffer().append(hash.get(new StringBuffer().append(wenzhong).append("_deptnames").toString())).append(",").append(deptname).toString());
						//部门下的文种列表
						hash.set(new StringBuffer().append(deptname).append("_wenzhongs").toString(),
								new StringBuffer().append(hash.get(new StringBuffer().append(deptname).append("_wenzhongs").toString())).append(",").append(wenzhong).toString());
					}
					//文种总计
					hash.set(wenzhong,String.valueOf(hash.get(wenzhong,0)+count));
					hash.set(new StringBuffer().append(wenzhong).append("_").append(deptname).toString(),
							String.valueOf(hash.get(new StringBuffer().append(wenzhong).append("_").append(deptname).toString(),0)+count));
					//总合计
					hash.set("sum",String.valueOf(hash.get("sum",0)+count));
				}
			}
		}
    	return hash;
    	
    }
	/**
	 * 以字符串形式存储在一个数组中
	 * @param ctrlname 控件名字
	 * @return 行数组
	 */
	public String[] getSelectValue_Cols(String ctrlname){
		String table = tab.get("selectvalue", "RunOffice");
		String sql = "select textlist from " + table + " where ctrlname='" + String.valueOf(ctrlname).replace("'","''") + "' order by by1";
		return this.queryColumn(sql);
	}
	/**
	 * Copies bljg_yijian values to departmentadvice_bljg for workflow 16 in the 2008 snapshot
	 * table, using the shared pool.
	 */
	public static  void main(String args[]){
	    MissionExport me = new MissionExport(ConnectionPool.getPool());
	    me.changeControl(2008,16,"bljg_yijian","departmentadvice_bljg",null);
	}
	
	/**
	 * 将控件controlname的值复制为控件tocontrolname的记录(已存在则跳过)
	 * @param nd
	 * @param workflowid
	 * @param controlname
	 * @param tocontrolname
	 * @param valstr
	 */
	public void changeControl(int nd,int workflowid, String controlname,String tocontrolname,String valstr ){
		String sql ="select gw.controlid,controlname from GWFORMPERMIT gw,workflow wf where wf.id="+
			workflowid+" and gw.formid=wf.formid";
		MyHash controlHash = new MyHash();
		String[][] controls = queryRowAndCol(sql);
		// The map is filled before the copy loop because each inserted row needs the target
		// control's id from the workflow's form.
		for(int i=0;i<controls.length;i++)
		{	
			controlHash.setIgnoreCase(controls[i][1],controls[i][0]);
		}
		sql = "select listid,snlist,controlid,"+
			function_convert("controlvalue","varchar(200)")+
			",writerid,writetime"+
			" from GWBROWSESHOT_"+nd+" where workflowid="+workflowid+" and controlname='"+String.valueOf(controlname).replace("'","''")+"'";
		String[][] controlvalues = this.queryRowAndCol(sql);
		System.out.println("GWBROWSESHOT="+controlvalues.length+ " 条信息！");
		for(int i=0;i<controlvalues.length;i++)
		{	 
			String listid = controlvalues[i][0];
			String snlist = controlvalues[i][1];
			String controlid = controlvalues[i][2];
			// Only the first 200 characters survive function_convert on the second database type,
			// and the value is trimmed before it is copied.
			String controlvalue = IncString.formatNull( controlvalues[i][3]).trim();
			String writerid = controlvalues[i][4];
			String writetime = controlvalues[i][5];
			int count = IncString.formatInt(
					this.querySingleData("select count(listid) from GWBROWSESHOT_"+nd+" where listid="+IncString.formatInt(listid)+" and controlname='"+String.valueOf(tocontrolname).replace("'","''")+"'"));
			if(count==0){
				sql = "insert into GWBROWSESHOT_"+nd+"(workflowid,listid,snlist,controlid,controlname,controlvalue,writerid,writetime)" +
						"values(?,?,?,?,?,?,?,?)"; 
				// The values go in as bound parameters through ExecSql, so quotes in copied text
				// cannot change the statement.
				String[] values = {String.valueOf(workflowid),listid,snlist,controlHash.getIgnoreCase(tocontrolname),tocontrolname,controlvalue,writerid,writetime};
				this.ExecSql(sql, values);
			}else
				System.out.println("1、listid="+listid+" GWBROWSESHOT_"+nd+",表中"+tocontrolname+"值已插入！count="+count);
			// A target such as departmentadvice_bljg also gets a personaladvice_bljg row with an
			// empty value for the same listid, added only when that listid has none yet.
			if(tocontrolname.startsWith("departmentadvice")){//e.g. departmentadvice_zhongshen 对应 personaladvice_zhongshen
				String temptocontrolname = "personaladvice"+tocontrolname.substring("departmentadvice".length());
				count = IncString.formatInt(
								this.querySingleData("select count(listid) from GWBROWSESHOT_"+nd+" where listid="+IncString.formatInt(listid)+" and controlname='"+temptocontrolname.replace("'","''")+"'"));
				if(count==0){
					sql = "insert into GWBROWSESHOT_"+nd+"(workflowid,listid,snlist,controlid,controlname,controlvalue,writerid,writetime)" +
						"values(?,?,?,?,?,?,?,?)"; 
					String[] values = {
						String.valueOf(workflowid),listid,snlist,controlHash.get(temptocontrolname),
						temptocontrolname,"",writerid,writetime};
					this.ExecSql(sql, values);
				}else
					System.out.println("2、listid="+listid+" GWBROWSESHOT_"+nd+",表中"+temptocontrolname+"值已插入！count="+count);
			}
		}
	}
}
