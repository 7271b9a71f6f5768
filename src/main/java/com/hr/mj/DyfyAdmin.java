/*
 * Manages the housing units of a compound, the check-in records that occupy them and the address
 * tree they sit in, using BaseDataOP's query methods and a SzhbjUtil helper built on the same
 * pool. Form helpers turn configuration rows into HTML select, radio and checkbox fragments. Query
 * methods build SQL filters from arguments and request values for fygl_address,
 * fygl_fangyuanxinxi, fygl_roomregister and the link table fygl_roomnumberregister. Check-in,
 * checkout and rejection flows write register and link rows first and then call updateRoomState,
 * which reads those link rows to mark units or whole flats rented or vacant. The address tree is
 * held as id-to-superiorid maps and walked recursively to build location paths, collect leaf rooms
 * or find the building just below the root.
 */
package com.hr.mj;

import com.hr.basic.Parm;
import com.hr.dataAdmin.DataAdmin;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyXml;
import com.hr.util.RowBean;
import com.hr.util.tab;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**<p>大院房源管理调用类</p>
 */
public class DyfyAdmin extends BaseDataOP{
	/**
	 * Created in the constructor and shared by every method for generic reads, writes, new ids,
	 * permission checks and HTML option building.
	 */
	SzhbjUtil util=null;
    public static final String available_yes="1";
    public static final String available_no="0";
    /**
     * The two state values written to the state column; getRoomRegisterInfo also compares its
     * state argument against them to choose its tables and joins.
     */
    public static final String state_yes="空置";
    public static final String state_no="已出租";
    /**
     * Compared as the integer 1 in updateRoomState(String,String[]): a link row with allroom 1
     * refers to an fygl_address node (a whole flat), any other value to an fygl_fangyuanxinxi
     * unit.
     */
    public static final String allroom_yes="1";//整租
    public static final String allroom_no="0";//合租
    /**
     * Scopes the gwlist, gwprocess and gwbrowseshot deletions in getShenheNoPass to this one
     * workflow.
     */
    public static final int workflowid=16;
    
    public DyfyAdmin(Object pool) {
        super(pool);
        // Built after super(pool) so the helper works against the same pool as the inherited query
        // methods.
        util=new SzhbjUtil(pool);
    }
    
    /**
     * 生成房型下拉框
     * @param arr
     * @param value
     * @param selectname
     * @return
     */
    public String getRoomType(String arr[][],String[] value,String selectname) {
        // Each row of arr is {suffix, "begin-end"} and yields its own select, all under the same
        // selectname; for example {"室","1-3"} gives options 1室, 2室 and 3室, so the request later
        // carries one value per select.
        StringBuffer html=new StringBuffer();
        // Maps each submitted value to itself, so a lookup that returns value_ unchanged means
        // that option was chosen before; within one range the last matching number becomes the
        // selected option.
        MyHash typevalue=util.getMyHash(value, value); 
        int roomtype_len=arr==null?0:arr.length;
        for(int i=0;i<roomtype_len;i++){
            String name = IncString.formatNull(arr[i][0]);
            // Rows whose range text does not split into exactly two parts on "-" are skipped and
            // produce no select.
            String[] count_b_e=IncString.allSplit(IncString.formatNull(arr[i][1]), "-");
            int count_b_e_l=count_b_e==null?0:count_b_e.length;
            if(count_b_e_l==2) {
	            int begin = IncString.formatInt(count_b_e[0]);
	            int end = IncString.formatInt(count_b_e[1]);
	            // The range is inclusive on both ends and a non-positive end suppresses the select
	            // entirely.
	            if(end>0){
		            //转换为方便操作的数组
		            String curr_value="";
		            String[][] arr_temp=(String[][])null;
		            for(int j=begin;j<=end;j++){
		                String value_=String.valueOf(j).concat(name);
		                // arr_temp starts null and gets one {value, label} row appended per
		                // number, with value and label equal.
		                arr_temp=IncString.copyArray(arr_temp, new String[][]{{value_, value_}});
		                if(typevalue.getIgnoreCase(value_).equals(value_)){
		                    curr_value=value_;
		                }
		            }
		            String option_temp=IncString.getOptions(arr_temp, curr_value,0,0);
		            html.append("<select name=\""+selectname+"\" id=\""+selectname+"\">"+option_temp+"</select>\n");
	            }
            }
        }
        return html.toString();
    }
    /**
     * 生成楼层下拉框
     * @param arr
     * @param value
     * @param selectname
     * @return
     */
    public String getFloor(String arr[][],String value,String selectname) {
        // Only arr[0][1] is read, as a floor count; a count of 4 gives options "1" to "4". An
        // empty arr or a count below 1 returns an empty string.
        StringBuffer html=new StringBuffer();
        int floor_len=0;
        if(arr!=null){
        	floor_len=arr.length; 
        }
	    if(floor_len>0){
	        int count=IncString.formatInt(arr[0][1]);
	        if(count>0){
	            String[][] arr_temp=new String[count][2];
		       	for(int j=0;j<count;j++){
			        String value_=String.valueOf(j+1);
			        arr_temp[j][0]=value_;
			        arr_temp[j][1]=value_;
		        }
		       	// The same number serves as option value and label, and value marks the
		       	// preselected floor.
		       	String option_temp=IncString.getOptions(arr_temp, value,0,0);
		       	html.append("<select name=\""+selectname+"\" id=\""+selectname+"\">"+option_temp+"</select>\n");
	        }
	    }
		
        return html.toString();
    }
    /**
     * 装修情况
     * @param arr
     * @param curr_value
     * @param destName
     * @return
     */
    public String getFitmentRadio(String arr[][],String curr_value,String destName) {
        // Column 0 of arr supplies both value and label of each radio, and consecutive radios are
        // separated by two non-breaking spaces.
        return util.getRadio(arr, 0, 0, curr_value, destName, "&nbsp;&nbsp;");
    }
    /**
     * 生成设施
     * @param arr
     * @param value
     * @param destName
     * @return
     */
    public String getFacilitiesCheckbox(String arr[][],String[] value,String destName) {
        // Column 0 of arr supplies both value and label; every entry found in value is rendered
        // checked.
        return util.getCheckbox(arr, 0, 0, value, destName, "");
    }
    /**
     * 更新房源信息
     * @param request
     * @param dbName
     * @param tabName
     * @param infoid
     * @param addrid
     * @return
     */
    public boolean updateFangyuanxinxi(HttpServletRequest request,String dbName,String tabName,int infoid,int addrid) {
        // Only roomtype and facilities are written; the selected values of each multi-value field
        // are passed to convertArrayToString with "-" and stored as one column.
        MyHash hashValue=new MyHash();
        // Matching both id and addrid keeps a unit id submitted under the wrong address from
        // updating anything.
        String wheresql=" where id='"+infoid+"' and addrid='"+addrid+"'";
        //房型
        String[] roomtype=Parm.getValues(request, "roomtype");
        //设施
        String[] facilities=Parm.getValues(request, "facilities");
        hashValue.setIgnoreCase("roomtype", util.convertArrayToString(roomtype,"-"));
        hashValue.setIgnoreCase("facilities", util.convertArrayToString(facilities,"-"));
        return util.updateData(tabName, dbName, hashValue, wheresql);
    }
    /**
     * 返回Hash
     * @param addrid
     * @param op
     * @return
     */
    public MyHash getAddressHash(int addrid,BaseDataOP op) {
        MyHash hash=new MyHash();
        String sql="select * from "+Tablib.tab_fygl_address+" where id='"+addrid+"'";
        // RowBean runs the query through op, and its Vals replace the empty hash created above, so
        // the caller receives the fields RowBean read for that id.
        RowBean rb=new RowBean(sql,op);
        hash=rb.Vals;
        return hash;
    }
    /**
     * 返回Hash
     * @param fangyuanid
     * @param op
     * @return
     */
    public MyHash getFangyuanxinxiHash(int fangyuanid,BaseDataOP op) {
        MyHash hash=new MyHash();
        String sql="select * from "+Tablib.tab_fygl_fangyuanxinxi+" where id='"+fangyuanid+"'";
        // Same pattern as getAddressHash, but for one unit row; updateRoomState reads its state
        // and addrid from the result.
        RowBean rb=new RowBean(sql,op);
        hash=rb.Vals;
        return hash;
    }
    /***
     * 提出地址薄信息
     * @param fields
     * @return
     */
    public String[][] getAddressInfo(String fields) {
        String[][] data=null;
        String wheresql="";
        String orderbys=" order by tabindex";
        // No filter is applied, so every address node is returned in tabindex order.
        data=util.getDataArray("fygl_address", "RunInfo", fields, wheresql, orderbys);
        return data;
    }
    /**
     * 取得地址与房源信息
     * @param addrid
     * @param infoid
     * @param available
     * @param state
     * @return
     */
    public String[][] getAddressAndFangyuanxinxiArr(String[] addrid,String[] infoid,String available,String state) {
        String[][] data=null;
        // The result has three address columns followed by twelve unit columns, so f.id is column
        // 3 and f.createtime the last column.
        String address_f="a.id,a.name,a.region";
        String fangyuanxinxi_f="f.id,f.donghao,f.housetype,f.housenumber,f.roomtype,f.area,f.floor,f.toward,f.fitment,f.facilities,f.rent,f.createtime";
        String wheresql=" where a.id=f.addrid";
        String orderby=" order by a.tabindex,f.createtime";
        if(addrid!=null&&addrid.length>0) {
            // Every id goes through toIdArray before being placed in the IN list, so only integer
            // text is concatenated.
            wheresql+=" and a.id in("+util.convertArrayToString(toIdArray(addrid),",")+")";
        }
        if(infoid!=null&&infoid.length>0) {
            wheresql+=" and f.id in("+util.convertArrayToString(toIdArray(infoid),",")+")";
        }
        if(available!=null&&!available.equals("")) {
            // available and state are written without a table alias here, unlike the join columns
            // above.
            wheresql+=" and available='"+quoteSqlText(available)+"'";
        }
        if(state!=null&&!state.equals("")) {
            wheresql+=" and state='"+quoteSqlText(state)+"'";
        }
        String sql="select "+address_f+","+fangyuanxinxi_f+" from "+Tablib.tab_fygl_address+" a,"+Tablib.tab_fygl_fangyuanxinxi+" f "+wheresql+" "+orderby;
        data=queryRowAndCol(sql);
        return data;
    }
    /**
     * 修改房源状态
     * @param tabName
     * @param dbName
     * @param hashValue
     * @return
     */
    public boolean updateRoomState(String tabName,String dbName,MyHash hashValue) {
        boolean bool=false;
        // A missing or non-positive gwid skips all work and returns false.
        int gwid=IncString.formatInt(hashValue.get("gwid"));
        if(gwid>0) {
            String wheresql=" where gwid='"+gwid+"'";
            String sql_temp="select fangyuanid from "+Tablib.tab_fygl_roomregister+" "+wheresql;
            // Looks for an existing register row for this document id; its fangyuanid is the unit
            // it currently holds.
            int fangyuanid=IncString.formatInt(querySingleData(sql_temp));
            if(fangyuanid>0) {
                MyHash hash=getFangyuanxinxiHash(fangyuanid, this);
                // When the stored unit is rented and the incoming fangyuanid differs, the old unit
                // is set vacant and the new one rented before the row is rewritten; for example
                // stored unit 5 and incoming 7 gives 5 vacant and 7 rented, while the same unit
                // leaves states untouched.
                if(state_no.equals(hash.get("state"))&&fangyuanid!=IncString.formatInt(hashValue.get("fangyuanid"))) {
                    this.updateRoomState(state_yes, IncString.formatInt(hash.get("addrid")), fangyuanid);
                    this.updateRoomState(state_no, IncString.formatInt(hashValue.get("addrid")), IncString.formatInt(hashValue.get("fangyuanid")));
                }
                bool=util.updateData(tabName, dbName, hashValue, wheresql);
            }else {
	            // With no row for this gwid a new register row is inserted under the next id from
	            // getOkMaxID; this path changes no unit state.
	            hashValue.setIgnoreCase("id", String.valueOf(util.getOkMaxID(tabName, dbName, "id")));
	            bool=util.insertData(tabName, dbName, hashValue);
            }
        }
        return bool;
    }
    /**
     * 修改房间状态
     * @param state
     * @param addrid
     * @param fangyuanid
     * @return
     */
    public boolean updateRoomState(String state,int addrid,int fangyuanid) {
        MyHash hashValue_fangyuanxinxi=new MyHash();
        hashValue_fangyuanxinxi.setIgnoreCase("state", state);
        // Matches on both addrid and id, so a unit under a different address is not changed.
        return util.updateData("fygl_fangyuanxinxi", "runinfo", hashValue_fangyuanxinxi, " where addrid='"+addrid+"' and id='"+fangyuanid+"'");
    }
    /**
     * 修改房间状态
     * @param state
     * @param fangyuanid
     * @return
     */
    public boolean updateRoomState(String state,String[] fangyuanid) {
        // Returns the result of the last update only, and false when no ids are given or no link
        // row matches.
        boolean bool=false;
        if(fangyuanid==null||fangyuanid.length==0){
        	return bool;
        }
        String fields="superiorid,id,fangyuanid,allroom,beizhu,tabindex,createtime,userid";
        String wheresql=" where fangyuanid in("+util.convertArrayToString(toIdArray(fangyuanid),",")+")";
        // The state targets come from the link table rather than from the ids directly, so an id
        // that has no link row is ignored.
        String[][] dataArr=util.getDataArray("fygl_roomnumberregister", "runinfo", fields, wheresql, "");
        int dataArrLen=dataArr==null?0:dataArr.length;
        // keyArr is split from the same field list as the query, so position i of each data row
        // pairs with key i.
        String[] keyArr=IncString.allSplit(fields, ",");
        for(int i=0;i<dataArrLen;i++){
        	String[] dataArrTemp=dataArr[i];
        	MyHash hashvalue=util.getMyHash(keyArr, dataArrTemp);
        	// Missing values default to -1, which fails both the positive-id test and the
        	// allroom==1 test.
        	int allroom=hashvalue.get("allroom", -1);
        	int fangyuanid_temp=hashvalue.get("fangyuanid", -1);
        	if(fangyuanid_temp>0){
        		// A whole-flat link stores an fygl_address id in fangyuanid, so the state goes on
        		// the address node; shared-room links update the unit row instead.
        		if(allroom==1){
        	        MyHash hashValue_address=new MyHash();
        	        hashValue_address.setIgnoreCase("state", state);
                    bool=util.updateData("fygl_address", "runinfo", hashValue_address, " where id='"+fangyuanid_temp+"'");
        		}else{
        	        MyHash hashValue_fangyuanxinxi=new MyHash();
        	        hashValue_fangyuanxinxi.setIgnoreCase("state", state);
                    bool=util.updateData("fygl_fangyuanxinxi", "runinfo", hashValue_fangyuanxinxi, " where id='"+fangyuanid_temp+"'");
        		}
        	}
        }
        return bool;
    }
    /**
     * 将ID统一转换为整数形式，避免拼接SQL时注入
     * @param ids
     * @return
     */
    private static String[] toIdArray(String[] ids) {
        // A null array stays null; otherwise each element is passed through IncString.formatInt
        // and printed back, keeping length and order, so only integer text reaches an IN list.
        if(ids==null) return null;
        String[] result=new String[ids.length];
        for(int i=0;i<ids.length;i++){
            result[i]=String.valueOf(IncString.formatInt(ids[i]));
        }
        return result;
    }
    /**
     * 将字符串中的单引号转义，用于SQL字符串常量
     * @param value
     * @return
     */
    private static String quoteSqlText(String value) {
        // Doubles each single quote, so O'Brien becomes O''Brien and stays inside a quoted SQL
        // literal.
        if(value==null) return null;
        return value.replace("'", "''");
    }
    /**
     * 提取地址信息
     * @param fields
     * @param addrid
     * @return
     */
    public String[][] getRoomRegisterAddress(String fields,int addrid) {
        // The "1=1" base lets every optional filter be appended with a leading " and".
        String wheresql=" where 1=1";
        // A positive addrid selects that one node; otherwise only root nodes, whose superiorid is
        // -1, are returned.
        if(addrid>0) {
            wheresql+=" and id='"+addrid+"'";
        }else {
            wheresql+=" and superiorid='-1'";
        }
        String orderbys=" order by tabindex";
        return util.getDataArray("fygl_address", "RunInfo", fields, wheresql, orderbys);
    }
    
    /**
     * 取得入住房间的信息
     * @param fields
     * @param addrid
     * @param deptid
     * @param starttime
     * @param sendtime
     * @return
     */
    public String[][] getRoomRegisterInfo(String fields,int addrid,String[] deptid,String starttime,String sendtime) {
        String wheresql=" where 1=1";
        if(addrid>0) {
            // Here addrid filters the superiorid column of the register, not an addrid column.
            wheresql+=" and superiorid='"+addrid+"'";
        }
        if(deptid!=null&&deptid.length>0) {
            wheresql+=" and deptid in("+util.convertArrayToString(toIdArray(deptid), ",")+")";
        }
        // Yields an empty string when both dates are empty, and then no date condition is added.
        String timesql=getDateCompareWhereSql(starttime, sendtime, "apply_date");
        if(!timesql.equals("")) {
            wheresql+=" and "+timesql;
        }
        String orderbys=" order by sendtime desc";
        return util.getDataArray("fygl_roomregister", "RunInfo", fields, wheresql, orderbys);
    }
    public String getFieldStr(String[] fields,String sname){
    	// Delegates to the helper; getRoomRegisterInfo passes a table alias as sname so the
    	// columns can be used in a joined query.
    	return util.getFieldStr(fields, sname);
    }
    /**
     * 取得房源及入住房间的信息
     * @param addrid 地址
     * @param roomregisterfields[] 入住字段
     * @param fangyuanxinxifields[] 房源信息字段
     * @param deptid 部门ID
     * @param userid 申请人
     * @param starttime 开始时间
     * @param sendtime 结束时间
     * @param state 房间状态（空置，已出租,空）
     * @return String[][] 所选字段的数据（先房源信息字段，后入住字段）
     */
    public String[][] getRoomRegisterInfo(String[] addrid,String[] roomregisterfields,String[] fangyuanxinxifields,String[] deptid,String[] userid,String starttime,String sendtime,String state) {
        // Aliases used in every generated condition: r for the register table, f for the unit
        // table.
        String tab_r="r";
        String tab_f="f";
        String tablenames="";
        String wheresql=" where 1=1";
        String orderby="";
        String fields="";
        String room_f=this.getFieldStr(roomregisterfields, tab_r);
        String fangyuan_f=this.getFieldStr(fangyuanxinxifields, tab_f);
        // Unit columns always come first; register columns are appended only in the rented case,
        // so callers index unit fields before register fields.
        fields=fangyuan_f;//先房源，后入住信息
        // state must not be null, since equals is called on it here before any null test. Empty or
        // vacant reads units alone; rented joins the register table; any other value leaves
        // tablenames empty.
        if(state.equals("")||state.equals(state_yes)){
        	tablenames=Tablib.tab_fygl_fangyuanxinxi+" "+tab_f;
        	if(state.equals(state_yes)){
        		wheresql+=" and "+tab_f+".state='"+state_yes+"'";
        	}
        }else if(state.equals(state_no)){
        	tablenames=Tablib.tab_fygl_roomregister+" "+tab_r+","+Tablib.tab_fygl_fangyuanxinxi+" "+tab_f;
        	// Register and unit rows are joined on both addrid and the unit id stored in
        	// fangyuanid.
        	wheresql+=" and "+tab_f+".addrid="+tab_r+".addrid and "+tab_f+".id="+tab_r+".fangyuanid";
        	if(fields.equals(""))
        		fields=room_f;
        	else
        		fields+=","+room_f;
        }
        if(addrid!=null&&addrid.length>0) {
            wheresql+=" and "+tab_f+".addrid in("+util.convertArrayToString(toIdArray(addrid), ",")+")";
        }
        // Department, applicant and date filters all refer to alias r, so they are added only in
        // the rented case where the register table is part of the query.
        if(deptid!=null&&deptid.length>0&&state.equals(state_no)) {
            wheresql+=" and "+tab_r+".deptid in("+util.convertArrayToString(toIdArray(deptid), ",")+")";
        }
        if(userid!=null&&userid.length>0&&state.equals(state_no)){
        	wheresql+=" and "+tab_r+".startorid in("+util.convertArrayToString(toIdArray(userid), ",")+")";
        }
        if(state!=null&&!state.equals("")){
        	// Any non-empty state is also applied as a filter on the unit table, with quotes
        	// escaped.
        	wheresql+=" and "+tab_f+".state='"+quoteSqlText(state)+"'";
        }
        String timesql=getDateCompareWhereSql(starttime, sendtime, tab_r+".apply_date");
        if(!timesql.equals("")&&state.equals(state_no)) {
            wheresql+=" and "+timesql;
        }
        String sql="";
        // When neither field list yields any columns the query text stays empty and is still
        // passed to queryRowAndCol.
        if(!fields.equals("")){
        	sql="select "+fields+" from "+tablenames+" "+wheresql+" "+orderby;
        }
        return queryRowAndCol(sql);
    }
    /**
     * 取得房源及入住房间的信息
     * @param addrid 地址
     * @param roomregisterfields[] 入住字段
     * @param fangyuanxinxifields[] 房源信息字段
     * @param deptid 部门ID
     * @param userid 申请人
     * @param starttime 开始时间
     * @param sendtime 结束时间
     * @param state 房间状态（空置，已出租,空）
     * @return String[][] 所选字段的数据（先房源信息字段，后入住字段）
     */
    public String[][] getRoomRegisterInfo(int addrid,String[] roomregisterfields,String[] fangyuanxinxifields,String[] deptid,String[] userid,String starttime,String sendtime,String state) {
    	// The single address id is wrapped into a one-element array, so even 0 becomes an "in(0)"
    	// filter in the array overload.
    	return this.getRoomRegisterInfo(new String[]{String.valueOf(addrid)}, roomregisterfields, fangyuanxinxifields, deptid, userid, starttime, sendtime, state);
    }
    /**
     * 房源信息转Hash
     * @param fields
     * @param addrid
     * @param fangyuanid
     * @param keyindex
     * @param flag
     * @return key为Index所在的字段值，value为各字段用flag分隔而成
     */
    public MyHash getFangyuanxinxiHash(String fields,int addrid,int fangyuanid,int keyindex,String flag ) {
    	// Keyed by the column at keyindex, with each row's fields passed to convertArrayToString
    	// with flag as value; for fields "id,housenumber,area", keyindex 0 and flag "|", a row
    	// {"12","301","45"} gives key "12" and value "12|301|45".
    	MyHash hash=new MyHash();
        String wheresql=" where 1=1";
        String orderbys=" order by addrid,donghao,housenumber";
        // Non-positive addrid or fangyuanid disables that filter, so passing both as 0 reads every
        // unit ordered by address, building number and house number.
        if(addrid>0) {
            wheresql+=" and addrid='"+addrid+"'";
        }
        if(fangyuanid>0) {
            wheresql+=" and id='"+fangyuanid+"'";
        }
        String[][] data=util.getDataArray("fygl_fangyuanxinxi", "RunInfo", fields, wheresql, orderbys);
        int length=util.getDataArrayLength(data);
        for(int i=0;i<length;i++){
        	String[] data_tmep=data[i];
        	String parmName=data_tmep[keyindex];
        	String parmValue=util.convertArrayToString(data_tmep, flag);
        	hash.set(parmName, parmValue);
        }
        return hash;
    }

    /**
     * 日期比较语句
     * @param startTime
     * @param endTime
     * @param compareField
     * @return
     */
    public static String getDateCompareWhereSql(String startTime,String endTime,String compareField) {
        // Both dates must be non-null, since equals is called on each; an empty string means no
        // bound, and both empty gives an empty result.
        String whereSql="";
        if(!startTime.equals("")&&!endTime.equals("")) {
            //同为不为空
            Date temp_startTime=Md5.formatDate(startTime, "yyyy-MM-dd");
            Date temp_endTime=Md5.formatDate(endTime, "yyyy-MM-dd");
            // A start later than the end is swapped, so the generated range always runs from the
            // earlier to the later day.
            if(temp_startTime.compareTo(temp_endTime)>0) {
                //如果起始日期大于结束日期
            	Date Third = temp_startTime;
                temp_startTime = temp_endTime;
                temp_endTime = Third;
            }
            // Each date is parsed and re-formatted with yyyy-MM-dd, so the SQL literal is written
            // back in that pattern before comparison.
            startTime=Md5.formatDate(temp_startTime, "yyyy-MM-dd");
            endTime=Md5.formatDate(temp_endTime, "yyyy-MM-dd");
            // Both bounds are inclusive, giving field>='start' and field <= 'end'.
            whereSql=compareField+">='"+startTime+"' and "+compareField+" <= '"+endTime+"'";
        }else if(!startTime.equals("")) {
            Date temp_startTime=Md5.formatDate(startTime, "yyyy-MM-dd");
            startTime=Md5.formatDate(temp_startTime, "yyyy-MM-dd");
            whereSql=compareField+">='"+startTime+"'";
        }else if(!endTime.equals("")) {
            Date temp_endTime=Md5.formatDate(endTime, "yyyy-MM-dd");
            endTime=Md5.formatDate(temp_endTime, "yyyy-MM-dd");
            whereSql=compareField+"<='"+endTime+"'";
        }
        return whereSql;
    }
    /**
     * 取得房源的状态
     * @param addrid
     * @param fangyuanid
     * @return
     */
    public String getFangyuanState(int addrid,int fangyuanid) {
        String sql="select state from "+Tablib.tab_fygl_fangyuanxinxi+" where addrid='"+addrid+"' and id='"+fangyuanid+"'";
        // IncString.formatNull is applied to the single value before it is returned.
        return IncString.formatNull(querySingleData(sql));
    }
    /**
     * 审核通过
     * @param request
     * @param tabName
     * @param dbName
     * @param modifyfields
     * @param infoid
     * @return
     */
    public boolean getShenhePass(HttpServletRequest request, String tabName, String dbName,
            String modifyfields, int infoid) {
        boolean bool=false;
        // Reads the request values named in modifyfields into rows, maps column 0 to column 1, and
        // writes that map onto the register row with id infoid.
        String[][] data_temp=util.getParmArray(request, modifyfields);
        bool=util.updateData(tabName, dbName, util.getMyHash(data_temp, 0, 1), " where id='"+infoid+"'");
        return bool;
    }
    /**
     * 审核不通过
     * @param infoid
     * @param gwid
     * @param gwyear
     * @return
     */
    public boolean getShenheNoPass(int infoid,int gwid,int gwyear) {
        // Returns the result of the last step that ran; earlier failures are not reported
        // separately.
        boolean bool=false;
        //改变房间状态从已出租至空置
        bool=this.updateRoomState(state_yes, util.getColumnDataArray("fygl_roomnumberregister","runinfo","fangyuanid"," where superiorid='"+infoid+"'",""));
        //删除本条入住信息
        bool=util.deleteData("fygl_roomregister", "RunInfo", " where id='"+infoid+"'");
        //删除公文相关表数据
        if(gwid>0) {
            // The document row is removed from gwlist first; if that delete reports failure, the
            // year-suffixed table gwlist plus gwyear is tried.
            bool=util.deleteData("gwlist","RunOffice", " where workflowid='"+DyfyAdmin.workflowid+"' and id='"+gwid+"'");
            if(!bool) {
                bool=util.deleteData("gwlist"+gwyear,"RunOffice", " where workflowid='"+DyfyAdmin.workflowid+"' and id='"+gwid+"'");
            }
            // Table names are built from the workflow id and year, so workflowid 16 with year
            // value Y targets gwprocess_16_Y and gwbrowseshot_Y.
            bool=util.deleteData("gwprocess"+"_"+DyfyAdmin.workflowid+"_"+gwyear+"","RunOffice", " where workflowid='"+DyfyAdmin.workflowid+"' and listid='"+gwid+"'");
            bool=util.deleteData("gwbrowseshot"+"_"+gwyear+"","RunOffice", " where workflowid='"+DyfyAdmin.workflowid+"' and listid='"+gwid+"'");
        }
        return bool;
    }
    /**
     * 退房
     * @param addrid
     * @param fangyuanid
     * @param hashValue
     * @return
     */
    public boolean getCheckoutRoomRegister(int addrid,int fangyuanid,MyHash hashValue) {
        // Only open records for this unit, with a null or empty checkout_date, receive the
        // checkout values.
        boolean bool=util.updateData("fygl_roomregister", "RunInfo", hashValue, " where addrid='"+addrid+"' and fangyuanid='"+fangyuanid+"' and (checkout_date is null or checkout_date='')");
        // The unit is set vacant only if the register update succeeded.
        if(bool) {
            bool=this.updateRoomState(state_yes, addrid, fangyuanid);
        }
        return bool;
    }
    /**
     * 前台退房功能
     * @param request
     * @param parameters
     * @return
     */
    public boolean getCheckoutRoomRegister(HttpServletRequest request,String parameters) {
    	// The request fields named in parameters become the column values written to the register.
    	MyHash parmHash=util.getMyHash(util.getParmArray(request, parameters),0,1);
    	int startorid=Parm.getValueInt(request, "startorid",-1);
    	// Several units may be submitted in one fangyuanid value, separated by ";".
    	String[] fangyuanidArr=IncString.allSplit(Parm.getValueStr(request, "fangyuanid",""),";");
    	String sql=new StringBuffer()
    	.append("select distinct superiorid from ")
    	.append(tab.get("fygl_roomnumberregister","runinfo"))
    	.append(" where fangyuanid in(")
    	.append(util.convertArrayToString(toIdArray(fangyuanidArr), ","))
    	.append(")").toString();
    	// Collects the distinct register ids linked to the submitted units, so one register
    	// covering several units is updated once.
    	String[] superioridArr=queryColumn(sql);
        // Only open records belonging to the submitting applicant (startorid) are closed.
        boolean bool=util.updateData("fygl_roomregister", "runinfo", parmHash, 
        		new StringBuffer()
        		.append(" where id in(")
        		.append(util.convertArrayToString(superioridArr, ","))
        		.append(") and startorid='")
        		.append(startorid)
        		.append("' and checkout_date is null").toString());
        if(bool) {
            // Vacancy goes through the link table, so whole-flat links mark their address node and
            // shared rooms mark their unit row.
            bool=this.updateRoomState(state_yes, fangyuanidArr);
        }
        return bool;
    }
    /**
     * 判断用户权限
     * @param user_sess
     * @param typename
     * @return
     */
    public boolean getDYFYPermission(int user_sess,String typename) {
        boolean bool=false;
        // The checked permission path has the form root/大院房源管理系统/typename/处理, with typename
        // inserted as given.
        String typestring="root/大院房源管理系统/"+typename+"/处理";
        bool=util.getPermission(user_sess, typestring);
        return bool;
    }
    /**
     * 进住房间信息入库处理 
     * @param request
     * @param superiorid
     * @param xmlfile
     * @return
     */
    public int insertFangyuanxinxilib(HttpServletRequest request,int superiorid,String xmlfile) {
        String dbName="";
        String tabName="";
        // Database and table names come from the db and tab attributes of root/field in the XML
        // file; if loading fails the trace is printed and both names stay empty while processing
        // continues.
        try {
            DataAdmin data=new DataAdmin(xmlfile,pool);
            MyXml xml=data.getMyXml();
            dbName=xml.getNodeInfo("root/field", "db");
            tabName=xml.getNodeInfo("root/field", "tab");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The five request arrays are read in parallel by index, so each must be at least as long
        // as fangyuanid.
        String[] fangyuanid=Parm.getValues(request, "fangyuanid");
        String[] housenumber=Parm.getValues(request, "housenumber");
        String[] area=Parm.getValues(request, "area");
        String[] available=Parm.getValues(request, "available");
        String[] beizhu=Parm.getValues(request, "fangyuanbeizhu");
        int fangyuanid_len=fangyuanid==null?0:fangyuanid.length;
        String idarr=util.convertArrayToString(toIdArray(fangyuanid), ",");
        //首先删除不在实际结果范围之内的数据
        String wheresql=" where superiorid='"+superiorid+"'";
        if(fangyuanid_len>0) {
            wheresql=wheresql+" and id not in("+idarr+")";
        }
        util.deleteData(tabName, dbName, wheresql);
        for(int i=0;i<fangyuanid_len;i++) {
            int tempid=IncString.formatInt(fangyuanid[i]);
            MyHash hashValue=new MyHash();
            hashValue.setIgnoreCase("housenumber", IncString.formatNull(housenumber[i]));
            double areatemp=IncString.formatDouble(IncString.formatNull(area[i]));
            // A non-positive area is not written, so an update keeps the stored area.
            if(areatemp>0) {
                hashValue.setIgnoreCase("area", String.valueOf(areatemp));
            }
            hashValue.setIgnoreCase("available", IncString.formatNull(available[i]));
            hashValue.setIgnoreCase("beizhu", IncString.formatNull(beizhu[i]));
            // tabindex records submission order, 0 for the first row.
            hashValue.setIgnoreCase("tabindex", String.valueOf(i));
            // A positive submitted id updates the existing row; anything else inserts a new row
            // with the next id, the superiorid and the current time.
            if(tempid>0) {
                util.updateData(tabName, dbName, hashValue, " where id='"+tempid+"'");
            }else {
	            hashValue.setIgnoreCase("id", String.valueOf(util.getOkMaxID(tabName, dbName, "id")));
	            hashValue.setIgnoreCase("superiorid", String.valueOf(superiorid));
	            hashValue.setIgnoreCase("createtime", Md5.date("yyyy-MM-dd HH:mm:ss"));
	            util.insertData(tabName, dbName, hashValue);
            }
        }
        // Returns the number of submitted rows, not the number written successfully.
        return fangyuanid_len;
    }
    /**
     * 转换房源号
     * @param dataArr
     * @param superiorid
     * @return
     */
    public String getFangyuanxinhaostr(String[][] dataArr,int superiorid) {
        StringBuffer html=new StringBuffer();
        int dataArrLen=dataArr==null?0:dataArr.length;
        if(dataArrLen>0) {
            // Rows are chosen through util.getDistinctArray on column 1 against superiorid.
            String[][] dataArrTemp=util.getDistinctArray(dataArr, 1, String.valueOf(superiorid));
            int dataArrTempLen=dataArrTemp==null?0:dataArrTemp.length;
            for(int i=0;i<dataArrTempLen;i++) {
                // Column 4 holds the display name and column 5 the area; name "301" with area 45
                // appends "301,45.0㎡<br>", and a non-positive area leaves out the area part.
                String name=dataArrTemp[i][4];
                double area=IncString.formatDouble(dataArrTemp[i][5]);
                html.append(name);
                if(area>0) {
                    html.append(","+area+"㎡");
                }
                html.append("<br>");
            }
        }
        return html.toString();
    }
    /**
     * 递归查找上级信息
     * @param hashlevel
     * @param strb
     * @param infoid
     * @return
     */
    private String[] getLevelIds(MyHash hashlevel,StringBuffer strb,int infoid) {
        // hashlevel maps an id to its parent; recursion climbs to the topmost ancestor before
        // anything is appended, so ids come out root first. With {3→2, 2→1} and infoid 3 the
        // buffer becomes "1,2,3". The map must not contain a cycle.
        int superiorid=IncString.formatInt(hashlevel.get(String.valueOf(infoid)));
        if(superiorid>0) {
            this.getLevelIds(hashlevel, strb, superiorid);
        }
        if(strb.toString().equals("")) {
            strb.append(infoid);
        }else {
            strb.append(","+infoid);
        }
        return IncString.allSplit(strb.toString(), ",");
    }
    /**
     * 递归查找上级信息
     * @param hashlevel
     * @param infoid
     * @return
     */
    private String[] getLevelIds(MyHash hashlevel,int infoid) {
        // Starts each lookup with a fresh buffer so paths from earlier calls do not accumulate.
        StringBuffer strb=new StringBuffer();
        return getLevelIds(hashlevel, strb, infoid);
    }
    /**
     * 整合房源信息路径
     * @param hashlevel
     * @param hashlevelvalue
     * @param addressid
     * @param type
     * @return
     */
    public String getFangYuanLevelStr(MyHash hashlevel,MyHash hashlevelvalue,int addressid,int type) {
        StringBuffer str=new StringBuffer();
        // ids_arr runs from the root down to addressid, so names are concatenated in that order.
        String[] ids_arr=getLevelIds(hashlevel, addressid);
        int ids_arr_len=ids_arr==null?0:ids_arr.length;
        for(int i=0;i<ids_arr_len;i++) {
            String tempStr=hashlevelvalue.get(ids_arr[i]);
            //判断是否是楼层号
            if(type>0&&(tempStr.equals("环保局五十号大院")||tempStr.indexOf("层")!=-1)) {
                //不显示楼层地址
            }else {
                str.append(tempStr);
            }
        }
        return str.toString();
    }
    /**
     * 整合房源信息路径
     * @param hashlevel
     * @param hashlevelvalue
     * @param addressid
     * @return
     */
    public String getFangYuanAllLevelStr(MyHash hashlevel,MyHash hashlevelvalue,int addressid) {
        // Type -1 fails the type>0 test, so every level, floors included, is kept.
        return getFangYuanLevelStr(hashlevel, hashlevelvalue, addressid, -1);
    }
    /**
     * 整合房源信息路径
     * @param hashlevel
     * @param hashlevelvalue
     * @param addressid
     * @return
     */
    public String getFangYuanLevelStr(MyHash hashlevel,MyHash hashlevelvalue,int addressid) {
        // Type 1 drops the compound name and floor levels from the path.
        return getFangYuanLevelStr(hashlevel, hashlevelvalue, addressid, 1);
    }
    /**
     * 整合房源信息路径
     * @param fangyuanid
     * @param allroom
     * @return
     */
    public String getFangYuanAllLevelStr(String[] fangyuanid,String[] allroom) {
        //首先取得树状列表
        String strTemp="";
        // allroom is read by the same index, so it must be at least as long as fangyuanid; no ids
        // gives an empty string.
        int fangyuanidLen=fangyuanid==null?0:fangyuanid.length;
        if(fangyuanidLen==0) return strTemp;
        // The whole address tree is loaded once and turned into an id→superiorid map and an
        // id→name map shared by all paths.
        String[][] addressDataArr=util.getDataArray("fygl_address", "runinfo", "superiorid,id,name", "", " order by tabindex");
        MyHash hashlevel=util.getMyHash(addressDataArr, 1, 0);
        MyHash hashlevelvalue=util.getMyHash(addressDataArr, 1, 2);
        for(int i=0;i<fangyuanidLen;i++) {
        	int fangyuanid_temp=IncString.formatInt(fangyuanid[i]);
            int allroom_temp=IncString.formatInt(allroom[i]);
            // A shared-room entry (allroom 0) holds a unit id, so its superiorid address node
            // becomes the end of the path; whole-flat entries already hold an address node.
            if(allroom_temp==0) {
            	String sql=new StringBuffer()
            	.append("select superiorid from ")
            	.append(tab.get("fygl_fangyuanxinxi","runinfo"))
            	.append(" where id='").append(fangyuanid_temp).append("'").toString();
            	fangyuanid_temp=IncString.formatInt(querySingleData(sql));
            }
            // Paths are joined with ";" in input order, one per submitted unit.
            if(strTemp.equals("")) {
            	strTemp=getFangYuanAllLevelStr(hashlevel, hashlevelvalue, fangyuanid_temp);
            }else {
            	strTemp+=";"+getFangYuanAllLevelStr(hashlevel, hashlevelvalue, fangyuanid_temp);
            }
        }
        return strTemp;
    }
    
    /**
     * 递归调用整个树状列表
     * @param roomnumber
     * @param hashlevel
     * @param hashflagvalue
     * @param addressid
     */
    private void collectRoomNumbers(StringBuffer roomnumber,Hashtable hashlevel,MyHash hashflagvalue,int addressid){
    	// Scans every entry for children of addressid; a child whose flag is 1 is a room and is
    	// appended as ",id", otherwise its own children are searched. Each visited node rescans
    	// the whole table, and output order follows Hashtable enumeration.
    	Enumeration enumeration=hashlevel.keys();
    	while(enumeration.hasMoreElements()){
    		// Any exception on one entry is swallowed and the scan continues with the next entry.
    		try{
        		int key=IncString.formatInt((String)enumeration.nextElement());
        		int value=IncString.formatInt((String)hashlevel.get(String.valueOf(
        				key)));
        		if(addressid==value){
        			int flag=IncString.formatInt(hashflagvalue.get(String.valueOf(key)));
        			if(flag==1) roomnumber.append(","+key);
        			else collectRoomNumbers(roomnumber, hashlevel, hashflagvalue, key);
        		}
    		}catch(Exception e){
    		}
    	}
    }
    /**
     * 取得树状下所有的房源编号
     * @param dataArr 数据源（superiorid,id,name,flag）
     * @param addressid 要取得树状目录的ID
     * @return 返回addressid树下所有的房源ID标号如（id,id,id,...）
     */
    public String[] getRoomNumberArr(String[][] dataArr,int addressid) {
    	String[] tempArr=null;
    	StringBuffer roomnumber=new StringBuffer();
    	// dataArr columns are superiorid, id, name, flag; this maps id to flag.
    	MyHash hashflagvalue=util.getMyHash(dataArr, 1, 3);
    	Hashtable dataHash=new Hashtable();
    	//先构建树状HashTable
    	int dataArrLen=dataArr==null?0:dataArr.length;
    	for(int i=0;i<dataArrLen;i++){
    		int superiorid=IncString.formatInt(dataArr[i][0]);
    		int id=IncString.formatInt(dataArr[i][1]);
    		// Builds the id→superiorid table that collectRoomNumbers walks.
    		dataHash.put(String.valueOf(id), String.valueOf(superiorid));
    	}
    	//再递归获取对应信息
    	this.collectRoomNumbers(roomnumber,dataHash,hashflagvalue,addressid);
    	// The buffer has the form ",5,6" before splitting; for rows (1,2,A,0), (2,5,501,1),
    	// (2,6,502,1) and addressid 1, rooms 5 and 6 are collected through node 2.
    	tempArr=IncString.allSplit(roomnumber.toString(), ",");
    	return tempArr;
    }
    
    /**
     * 取得userinfo的脚本数组
     * @param deptid
     * @param userid
     * @return
     */
    public String getUserInfoScriptArr(int deptid,int userid) {
        // d.id>0 drops users whose dept_id matches no department, since the left join leaves d.id
        // null for them.
        String whereSql=" where d.id>0";
        if(deptid>0) {
            whereSql+=" and u.dept_id='"+deptid+"'";
        }
        if(userid>0) {
            whereSql+=" and u.id='"+userid+"'";
        }
        String sql="select u.id,u.name,d.id,d.name from userinfo u left join(select id,name from deptinfo) d on d.id=u.dept_id"+whereSql;
        StringBuffer str=new StringBuffer();
        String[][] dataArr=queryRowAndCol(sql);
        int dataArrLen=dataArr==null?0:dataArr.length;
        //开始构造脚本：[0]用户id,[1]用户名,[2]部门id,[3]部门名
        str.append("var userinfo=new Array();\n");
        for(int i=0;i<dataArrLen;i++) {
            String userid_=dataArr[i][0];
            String username_=dataArr[i][1];
            String deptid_=dataArr[i][2];
            String deptname_=dataArr[i][3];
            str.append("userinfo["+userid_+"]=new Array();\n");
            str.append("userinfo["+userid_+"][0]=\""+userid_+"\";\n");
            str.append("userinfo["+userid_+"][1]=\""+username_+"\";\n");
            str.append("userinfo["+userid_+"][2]=\""+deptid_+"\";\n");
            str.append("userinfo["+userid_+"][3]=\""+deptname_+"\";\n");
        }
        return str.toString();
    }
    /**
     * 入住信息入库处理
     * @param request
     * @param infoid
     * @param userid_sess
     * @return
     */
    public int insertRoomRegisterInfo(HttpServletRequest request,int infoid,int userid_sess) {
        // A positive infoid means an existing record is edited; otherwise the id is taken from the
        // request attribute "id".
        int temp_infoid=-1;
        // fangyuanid and allroom are parallel ";"-separated lists with one entry per selected
        // unit.
        String[] fangyuanidArr=IncString.allSplit(Parm.getValueStr(request, "fangyuanid",""),";");
        String[] allroomArr=IncString.allSplit(Parm.getValueStr(request, "allroom",""),";");
        int fangyuanidArrLen=fangyuanidArr==null?0:fangyuanidArr.length;
        if(infoid>0) temp_infoid=infoid;
        else temp_infoid=IncString.formatInt((String)request.getAttribute("id"));
        //先根据入住人信息完善入住人信息,需要职工信息表原始信息为人事信息
        int startorid=Parm.getValueInt(request, "H_startorid",-1);
        MyHash fygl_roomregister=new MyHash();
        // Loads the applicant from userinfo only when the user belongs to a department; otherwise
        // the map is empty and the profile fields below are skipped.
        MyHash userinfo=new RowBean("select * from "+tab.get("userinfo","runadmin")+" where dept_id>0 and id='"+startorid+"'",this).Vals;
        //此处判断用户类型
        if(userinfo.get("id",-1)>10000){
        	MyHash newHash=util.getMyHash(util.getDataArray("userotherattribute","runadmin","attname,attvalue", " where userid='"+startorid+"'", ""), 0, 1);
        	userinfo=util.copyMyHash(userinfo, newHash);
	        fygl_roomregister.setIgnoreCase("tab_sex", userinfo.get("sex"));
	        fygl_roomregister.setIgnoreCase("birth_date", userinfo.get("birthday"));
	        fygl_roomregister.setIgnoreCase("tab_educational", userinfo.get("educationrecord"));
	        fygl_roomregister.setIgnoreCase("tab_professionaltitle", userinfo.get("headship"));
	        fygl_roomregister.setIgnoreCase("workingtime_date", userinfo.get("bp"));
	        // mobile is copied only when non-empty, so an empty value does not overwrite a stored
	        // phone number.
	        if(userinfo.get("mobile").length()>0){
	        	fygl_roomregister.setIgnoreCase("phonenumber", userinfo.get("mobile"));
	        }
	        fygl_roomregister.setIgnoreCase("tab_maritalstatus", userinfo.get("marriage"));
        }
        // by8 stores the full location path of each selected unit, joined with ";".
        String by8=this.getFangYuanAllLevelStr(fangyuanidArr,allroomArr);
        fygl_roomregister.setIgnoreCase("by8", by8);
        util.updateData("fygl_roomregister", "runinfo", fygl_roomregister, " where id='"+temp_infoid+"'");
        // When editing, existing links are removed first so the link table reflects only the units
        // now submitted.
        if(infoid>0) {
            util.deleteData("fygl_roomnumberregister", "runinfo", " where superiorid='"+temp_infoid+"'");
        }
        for(int i=0;i<fangyuanidArrLen;i++) {
            MyHash fygl_roomnumberregister=new MyHash();
            int fangyuanid_temp=-1;
            int allroom_temp=-1;
            // If allroomArr is shorter, the index error is caught and allroom stays -1, which
            // later counts as a shared room.
            try {
                fangyuanid_temp=IncString.formatInt(fangyuanidArr[i]);
                allroom_temp=IncString.formatInt(allroomArr[i]);
            }catch(Exception e) {
            }
            if(fangyuanid_temp>0) {
                fygl_roomnumberregister.setIgnoreCase("superiorid", String.valueOf(temp_infoid));
                // Each link row takes its own new id from getOkMaxID before insertion.
                fygl_roomnumberregister.setIgnoreCase("id", String.valueOf(util.getOkMaxID("fygl_roomnumberregister", "runinfo", "id")));
                fygl_roomnumberregister.setIgnoreCase("fangyuanid", String.valueOf(fangyuanid_temp));
                fygl_roomnumberregister.setIgnoreCase("allroom", String.valueOf(allroom_temp));
                fygl_roomnumberregister.setIgnoreCase("userid", String.valueOf(userid_sess));
                util.insertData("fygl_roomnumberregister", "runinfo", fygl_roomnumberregister);
            }
        }
        //修改房源信息中状态
        this.updateRoomState(state_no, fangyuanidArr);
        return temp_infoid;
    }
    /**
     * 取得入住信息值
     * @param fields(入住信息字段1,入住信息字段2)
     * @param countfield
     * @param roomregisterid
     * @return 以countfield字段值为关键字的字段信息
     */
    public MyHash getRoomRegisterHash(String fields,String countfield,String[] roomregisterid) {
    	// Empty fields or countfield returns an empty hash without querying.
    	MyHash roomregisterhash=new MyHash();
    	if(fields==null||fields.equals("")||countfield==null||countfield.equals("")){
    		return roomregisterhash;
    	}
    	// countfield is prepended so column 0 of every row is the key value; keys take the form
    	// value_field, e.g. countfield "id" and fields "name" give a row {"8","A"} the keys "8_id"
    	// and "8_name".
    	fields=countfield+","+fields;
    	String wheresql=" where 1=1";
    	String orderbys="";
    	if(roomregisterid!=null&&roomregisterid.length>0){
    		// Without register ids every register row is read.
    		wheresql+=" and id in("+util.convertArrayToString(toIdArray(roomregisterid), ",")+")";
    	}
    	String[] fieldsArr=IncString.allSplit(fields, ",");
    	String[][] dataArr=util.getDataArray("fygl_roomregister", "runinfo", fields, wheresql, orderbys);
    	int dataArrLen=dataArr==null?0:dataArr.length;
    	for(int i=0;i<dataArrLen;i++){
    		String[] dataArrTemp=dataArr[i];
    		int dataArrTempLen=dataArrTemp==null?0:dataArrTemp.length;
    		for(int j=0;j<dataArrTempLen;j++){
    			roomregisterhash.set(new StringBuffer()
    			.append(dataArrTemp[0]).append("_").append(fieldsArr[j])
    			.toString(), dataArrTemp[j]);
    		}
    	}
    	return roomregisterhash;
    }
    /**
     * 获得地址类别列表
     * @param superiorid
     * @param currentValue
     * @return
     */
    public String getAddressTypeOption(int superiorid,String currentValue) {
        // Lists the direct children of superiorid, with id as option value and name as label; no
        // children gives an empty string.
        String[][] dataArr=util.getDataArray("fygl_address", "runinfo","id,name", " where superiorid='"+superiorid+"'", " order by tabindex");
        int dataArrLen=dataArr==null?0:dataArr.length;
        if(dataArrLen==0) return "";
        return IncString.getOptions(dataArr,currentValue,0,1);
    }
    /**
     * 取得入住信息值（假设房源信息ID在前相应关系如keyArr中）
     * @param dataArr
     * @param keyArr
     * @return
     */
	public MyHash getRoomRegisterHash(String[][] dataArr,String[] keyArr) {
    	MyHash roomregistrer=new MyHash();
    	//先得到对应的关系
    	int dataArrLen=dataArr==null?0:dataArr.length;
        for(int i=0;i<dataArrLen;i++){
        	// Column 2 of each row must hold the unit id.
        	int fangyuanid=IncString.formatInt(dataArr[i][2]);
        	// The keys are qualified with the unit id through getFieldStr, the same helper that
        	// qualifies columns with a table alias, so each row's values are stored under keys
        	// tied to its unit.
        	String[] keyArrTemp=IncString.allSplit(util.getFieldStr(keyArr, String.valueOf(fangyuanid)), ",");
        	String[] dataArrTemp=dataArr[i];
        	roomregistrer=util.copyMyHash(roomregistrer,util.getMyHash(keyArrTemp, dataArrTemp));        	
        }
    	return roomregistrer;
    }
	/**
	 * 取得状态下拉框selected
	 * @param currentValue
	 * @return
	 */
	public String getStateOption(String currentValue) {
		// The two fixed state values serve as both option value and label.
		String[][] dataArr={{state_yes,state_yes},{state_no,state_no}};
		return IncString.getOptions(dataArr, currentValue, 0, 1);
	}
	/**
	 * 根据idstr取得usernames和deptname
	 * @param idstr
	 * @return 返回值为hashValue,key=userid.propName
	 */
	public MyHash getUserDeptHash(String idstr){
		MyHash hash=new MyHash();
		// A null or empty idstr returns an empty hash without querying.
		if(idstr==null||idstr.length()==0) return hash;
		// The comma list is converted to integers before use in the IN lists.
		idstr=util.convertArrayToString(toIdArray(IncString.allSplit(idstr, ",")), ",");
		String sql=new StringBuffer()
		.append("select u.id,u.name,u.dept_id,d.name from ")
		.append(tab.get("userinfo","runadmin")).append(" u left join (select id,name,tabindex from ")
		.append(tab.get("deptinfo","runadmin")).append(") d on d.id=u.dept_id")
		.append(" where dept_id>0 and (u.dept_id in(").append(idstr).append(") or u.id in(").append(idstr).append("))")
		.append(" order by d.tabindex,u.tabindex")
		.toString();
		String[][] dataArr=queryRowAndCol(sql);
		int dataArrLen=dataArr==null?0:dataArr.length;
		for(int i=0;i<dataArrLen;i++){
			String userid=dataArr[i][0];
			String username=dataArr[i][1];
			String deptid=dataArr[i][2];
			String deptname=dataArr[i][3];
			// Keys are userid.userid, userid.username, userid.deptid and userid.deptname, so user
			// 7 has "7.username".
			hash.setIgnoreCase(new StringBuffer().append(userid).append(".userid").toString(), userid);
			hash.setIgnoreCase(new StringBuffer().append(userid).append(".username").toString(), username);
			hash.setIgnoreCase(new StringBuffer().append(userid).append(".deptid").toString(), deptid);
			hash.setIgnoreCase(new StringBuffer().append(userid).append(".deptname").toString(), deptname);
		}
		return hash;
	}
	/**
	 * 取得入住信息值
	 * @param roomnumber
	 * @param roomregisterFields
	 * @return 返回值为hashValue，key为房间ID.字段名
	 */
	public MyHash getRoomRegisterHash(String[] roomnumber,String roomregisterFields){
		MyHash roomHash=new MyHash();
		int roomnumberLen=roomnumber==null?0:roomnumber.length;
		// Empty field text returns an empty hash; roomnumber only has its length taken.
		if(roomregisterFields==null||roomregisterFields.length()==0) return roomHash;
		// 取得房间与入住信息的关系
		String fields="superiorid,fangyuanid";
		// The select list is r1.superiorid and r1.fangyuanid followed by the requested r2 columns,
		// in the same order as keyArr, so names line up with positions.
		String fieldsTemp=util.getFieldStr(IncString.allSplit(fields, ","), "r1");
		fieldsTemp+=","+util.getFieldStr(IncString.allSplit(roomregisterFields, ","), "r2");
		fields+=","+roomregisterFields;
		String sqlTemp=new StringBuffer().append("select ").append(fieldsTemp)
			.append(" from ").append(tab.get("fygl_roomnumberregister","runinfo"))
			.append(" r1 left join (select * from ").append(tab.get("fygl_roomregister","runinfo"))
			.append(") r2 on r1.superiorid=r2.id").toString();
		String[] keyArr=IncString.allSplit(fields, ",");
		// Reads every link row, with the left join leaving register columns blank when a link has
		// no matching register row.
		String[][] dataArr=queryRowAndCol(sqlTemp);
		int dataArrLen=dataArr==null?0:dataArr.length;
		for(int i=0;i<dataArrLen;i++){
			String[] dataArrTemp=dataArr[i];
			MyHash tempHash=util.getMyHash(keyArr, dataArrTemp);
			for(int j=0;j<keyArr.length;j++){
				String keyTemp=keyArr[j];
				//key=房间id.字段名
				roomHash.setIgnoreCase(tempHash.get("fangyuanid").concat(".").concat(keyTemp), tempHash.get(keyTemp));
			}
		}
		return roomHash;
	}
	/**
	 * 取得地址树状的最上级
	 * @return
	 */
	public MyHash getAddressRootInfo(){
		MyHash roomHash=new MyHash();
		String sql=new StringBuffer().append("select id,name from ")
				.append(tab.get("fygl_address","runinfo")).append(" where superiorid=-1")
				.append(" order by tabindex").toString();
		// The query selects nodes with superiorid -1 in tabindex order, and the result comes from
		// RowBean's Vals; getRootID reads its id.
		roomHash=new RowBean(sql,this).Vals;
		return roomHash;
	}
	/*递归查找根节点下的直属上级*/
    private int findTopLevelChild(MyHash hashValue,int fangyuanid,int rootidTemp){
    	// hashValue maps id to superiorid; the walk climbs until the parent equals rootidTemp and
    	// returns the node just below the root. With {9→4, 4→1} and root 1, id 9 gives 4; a chain
    	// that never reaches the root ends at -1.
    	int fangyuanid_temp=hashValue.get(String.valueOf(fangyuanid),-1);
    	if(fangyuanid_temp==rootidTemp){
    		fangyuanid_temp=fangyuanid;
    	}else if(fangyuanid_temp!=-1){
    		fangyuanid_temp=findTopLevelChild(hashValue,fangyuanid_temp,rootidTemp);
    	}
    	return fangyuanid_temp;
    }
    /**
     * 取得可能的楼栋
     * @param fangyuanid
     * @param allroom(true or false)
     * @return
     */
    public int getRootID(int fangyuanid,boolean allroom){
    	int rootid_temp=-1;
    	int fangyuanid_temp=-1;
    	if(allroom){
    		// A whole flat already holds an address node; a shared room is first resolved to its
    		// unit's superiorid.
    		fangyuanid_temp=fangyuanid;
    	}else{
    		String sql_temp=new StringBuffer()
    		.append("select superiorid from ").append(tab.get("fygl_fangyuanxinxi","runinfo"))
    		.append(" where id='").append(fangyuanid).append("'").toString();
    		fangyuanid_temp=IncString.formatInt(this.querySingleData(sql_temp));
    	}
    	// Either a -1 input or a failed unit lookup returns -1 without reading the tree.
    	if(fangyuanid==-1||fangyuanid_temp==-1) return rootid_temp;
    	int rootidTemp=this.getAddressRootInfo().get("id",-1);
    	String sql=new StringBuffer().append("select superiorid,id from ")
    			.append(tab.get("fygl_address","runinfo")).toString();
    	String[][] dataArr=this.queryRowAndCol(sql);
    	// The address table is loaded as an id→superiorid map for the upward walk.
    	MyHash hashValue=util.getMyHash(dataArr, 1, 0);
    	rootid_temp=this.findTopLevelChild(hashValue, fangyuanid_temp, rootidTemp);
    	return rootid_temp;
    }
    
    public static void main(String[] args) {
    }
}
