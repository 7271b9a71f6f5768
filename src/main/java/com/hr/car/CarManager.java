/*
 * Stores, edits, lists and deletes vehicle records in one car table, building each SQL string by
 * concatenation and running it through the inherited query and execute helpers. Seven core columns
 * are written directly, and seven further fields are packed by XMLInfo into XML held in the
 * description column. That XML is unpacked again when a single car is read. A sort key kept in
 * yuliou1 is assigned on insert and reassigned by updateSort, and it orders the listing. The
 * listing is rendered as a paged HTML table, and date helpers produce select boxes and formatted
 * date strings.
 */
package com.hr.car;

import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.util.Calendar;

public class CarManager extends BaseDataOP {
	/**
	 * Order matters: inArray slots 7 to 13 in addCar and UpdateCar map to these names in turn, and
	 * getOneCarMsg reads the parsed XML values by the same positions.
	 */
	private String[] extraColumns={"Address","EngineNumber","CarFrameNumber","Factory","Weight","StoreWeight","CabStorePeople"};
	public CarManager(Object pool) {
		super(pool);
	
	}
	/**
	 * Runs the listing query once and discards the result.
	 */
	public static void main(String[] args) {
		CarManager dd=new CarManager(ConnectionPool.getPool());
		String sql=new StringBuffer()
		.append("select id,CarType,CarNum,storepeople,CarColor,buyCarTime,isUse,CarMaster from ")
		.append(tab.get("p_CarMessage","runcar"))
		.append(" order by isUse desc")
		.toString();
	   dd.queryRowAndCol(sql);
		
	}
	/**
	 * 更新车辆信息
	 */
    public void UpdateCar(String[] inArray, String carid) {
    	// inArray needs at least 14 entries: slots 0 to 6 for the first seven names in ss, then
    	// seven for extraColumns, or the arraycopy below throws.
    	int len = 7;
	 	// Holds eight names while the loop writes only seven, so "description" is left for the XML
	 	// value after the loop.
	 	String[] ss = {
	 			"CarType",
	 			"CarNum",
	 			"CarMaster", 
	 			"buyCarTime", 
	 			"storepeople",
	 			"CarColor", 
	 			"isUse",
	 			"description"
	 			};
		String sql = new StringBuffer()
				.append("update ")
				.append(tab.get("p_CarMessage", "runcar"))
				.append(" set ").toString(); 
		int i=0;
		for (i = 0; i < len; i++) {
			// Doubles single quotes in place, so the caller's array is changed too.
			inArray[i] = Manager.str_Replace(inArray[i], "'", "''");
			sql = new StringBuffer().append(sql).append(ss[i])
					.append("='").append(inArray[i]).append("',").toString();
		}
		String[] values=new String[extraColumns.length];
		System.arraycopy(inArray, len, values, 0, extraColumns.length);
		String description="";
		XMLInfo xmlin=new XMLInfo();
		description=xmlin.getXML("CarMessage", extraColumns, values);
		// i is 7 after the loop, so ss[i] is "description". This last assignment has no trailing
		// comma, which keeps the SET list valid.
		sql = new StringBuffer()
			.append(sql).append(ss[i])
			.append("='").append(escapeSql(description)).append("'")
			.toString();

		sql=new StringBuffer().append(sql).append(" where id='").append(escapeSql(carid)).append("'")
		.toString();
		ExecSql(sql);
}
    /**
     * 获取车辆信息
     *@param carid 车辆id
     */
    public String[] getOneCarMsg(String carid) {
    	// Nine columns are selected; the ninth, description, holds the XML with the extra fields.
    	String sql=new StringBuffer()
    	.append("select id,CarType,CarNum,CarMaster,CarColor,storepeople,buyCarTime,isUse,description from ")
    	.append(tab.get("p_CarMessage","runcar"))
    	.append(" where id='").append(escapeSql(carid)).append("'")
    	.toString();
    	String[] temp=queryLine(sql);
    	XMLInfo xmlin=new XMLInfo();
    	// Each row of the result is a name/value pair, and the value is read from column 1.
    	String[][] values=xmlin.getXMLValues(temp[8]);
    	if(values==null){
    		// With no parsable XML, a 7x2 array of nulls lets the reads below return null instead
    		// of failing.
    		values=new String[extraColumns.length][2];
    	}
    	// The description column is replaced by its seven unpacked values: 9 + 7 - 1 = 15 slots.
    	int len=temp.length+values.length-1;
    	String[] msg=new String[len];
    	// The output order mixes table columns and XML values and differs from the input order of
    	// addCar and UpdateCar: slots 4-7, 9, 10 and 12 come from the XML; slots 8, 11, 13 and 14
    	// are color, storepeople, buyCarTime and isUse.
    	msg[0]=temp[0];
    	msg[1]=temp[1];
    	msg[2]=temp[2];
    	msg[3]=temp[3];
    	msg[4]=values[0][1];
    	msg[5]=values[1][1];
    	msg[6]=values[2][1];
    	msg[7]=values[3][1];
    	msg[8]=temp[4];//车辆颜色
    	msg[9]=values[4][1];
    	msg[10]=values[5][1];
    	msg[11]=temp[5];
    	msg[12]=values[6][1];
    	msg[13]=temp[6];
    	msg[14]=temp[7];
    	return msg;
    }
    
    /**
     * 保存车辆排序
     */
    public void updateSort(String ids){ 
		// ids is a comma-separated list in the wanted display order.
		String[] id=Md5.split(ids, ","); 
		String sql="";//p_CarMessage 
		// Each listed car gets the next key, 1000, 1001 and so on, written as one UPDATE per id.
		// getCarInfo sorts on these keys.
		int index1=1000;
		for(int i=0;i<id.length;i++){
			sql=new StringBuffer()
			.append("update ")
			.append(tab.get("p_CarMessage","runcar"))
			.append(" set yuliou1='")
			.append(index1)
			.append("' where id='")
			.append(escapeSql(id[i]))
			.append("' ")
			.toString();
			ExecSql(sql);
			index1++;
		}
    }
    
    /**
     * 获取车辆信息
     */
    public String[][] getCarInfo() {
    	String sql=new StringBuffer()
    	.append("select id,CarType,CarNum,storepeople,CarColor,buyCarTime,isUse,CarMaster from ")
    	.append(tab.get("p_CarMessage","runcar"))
    	.append(" order by yuliou1,isUse desc")
    	.toString();
    	// Replaces the query above. The first join counts maintenance rows with flag=1 per car.
    	// The second counts usage rows with auditstate=2 and no back time. Columns 8 and 9 are
    	// null for cars with no matching rows.
    	sql="select c.id,c.CarType,c.CarNum,c.storepeople,c.CarColor,c.buyCarTime,c.isUse,c.CarMaster,w.wxcount,q.usecount from p_CarMessage c left join(select parentid,count(flag) as wxcount from CarWeiXiuInfo where flag=1 group by parentid)w on w.parentid=c.id left join(select carid,count(id) as usecount from p_CarManager_list where auditstate=2 and (backtime is null or backtime='') group by carid)q on q.carid=c.id order by c.yuliou1,c.isUse desc";
    	return queryRowAndCol(sql);
    }
    
    
    /**
     * 获取车辆管理列表
     * @param currpage分页 
     */
    public String getCarList(int currpage){
    	// currpage is clamped to the range 1..PageCount before the slice is taken.
    	if(currpage<1)
    		currpage=1;
    	StringBuffer szHTML = new StringBuffer();
		String[][] msg=getCarInfo();
		if(msg.length==0)
			return "";
		int Count=10;
		int len=msg.length;
		// Ceiling division with 10 rows per page. For 25 cars: 25/10+1 = 3, and 25%10 is 5, so 3
		// pages stay. For 20 cars: 3, then 2 after the decrement.
		int PageCount=len/Count+1;
		if(len%Count==0)
			PageCount--;
		if(currpage>PageCount)
			currpage=PageCount;
		// For page 3 of 25 cars, begin is 20 and end is 30, which is clamped to 25.
		int begin=(currpage-1)*Count;
		int end=begin + Count;
		if (end > len) {
			end = len;
		}

		
		szHTML.append("<table nowrap border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"860px\" bordercolordark=\"#FFFFFF\" bordercolorlight=\"#000000\" align=\"center\">");
		szHTML.append(new StringBuffer()
			.append("<tr>")
			.append("<td colspan=5 align='left'><font style='font-size:12px'>总共有").append(len).append("条车辆信息</font></td>")
			.append("<td align='right' colspan=2><font style='font-size:12px'>共")
			.append(PageCount)
			.append("页 当前第")
			.append(currpage)
			.append("页</font> ")
			.append("</td></tr></table>")
			
			.toString());
		//生成表头信息
		szHTML.append("<table border='0' cellpadding='2' cellspacing='1' bgcolor='buttonface' align='center' width='860px' >");
		szHTML.append("<tr><td nowrap class='bgcolor2' width='5%'align='center'>")
		.append("<input type='checkbox'id='chkAll' name='chkAll' value='ON' onclick='chkAllItem()'>")
		.append("</td><td nowrap class='bgcolor2' width='25%'align='center'>")
		.append("<font style='font-size:12px'color='#FFFFFF'>车辆类型</font>")
		.append("</td><td nowrap class='bgcolor2' width='20%'align='center'>")
		.append("<font style='font-size:12px'color='#FFFFFF'>车牌号</font>")
		.append("</td><td nowrap class='bgcolor2' width='10%'align='center'>")
		.append("<font style='font-size:12px'color='#FFFFFF'>核定载人</font>")
		.append("</td><td nowrap class='bgcolor2' width='10%'align='center'>")
		.append("<font style='font-size:12px'color='#FFFFFF'>车辆颜色</font>")
		.append("</td><td nowrap class='bgcolor2' width='20%'align='center'>")
		.append("<font style='font-size:12px'color='#FFFFFF'>购车时间</font>")
		.append("</td><td nowrap class='bgcolor2' width='10%'align='center'>")
		.append("<font style='font-size:12px'color='#FFFFFF'>是否启用</font>")
		.append("</td><td nowrap class='bgcolor2' width='10%'align='center'>")
		.append("<font style='font-size:12px'color='#FFFFFF'>使用状态</font>")
		.append("</td><td nowrap class='bgcolor2' width='10%'align='center'>")
		.append("<font style='font-size:12px'color='#FFFFFF'>健康状态</font>")
		.append("</td></tr>");
		for (int i = begin; i <end; i++) {
			String state="";
			// A positive maintenance count marks the car as under maintenance. A positive
			// open-usage count marks it as dispatched.
			int wxcount=IncString.formatInt(msg[i][8]);
			int usecount= IncString.formatInt(msg[i][9]);
			String usestate=usecount>0?"派出":"空闲";
			String  jkstate=wxcount>0?"维护":"正常";
			// Only an isUse value of "0" is shown as not enabled; any other value is shown as
			// enabled.
			if(msg[i][6].equals("0"))
				state="不启用";
			else
				state="启用";
			// Row values are HTML-escaped. The car type links to the edit page with the current
			// page and car id.
			szHTML.append(new StringBuffer()
				.append("<tr><td nowrap class='bgcolor3' align='center'>")
				.append("<input  type='checkbox' id='chkItem' name='chkItem' value='").append(Manager.escapeHtml(msg[i][0])).append("'>")
				.append("</td>")
				.append("<td nowrap class='bgcolor3' align='center'>")
				.append("<font style='font-size:12px'><a href='CarAdd.jsp?page1=")
				.append(currpage).append("&carid=").append(Manager.escapeHtml(msg[i][0])).append("'>").append(Manager.escapeHtml(msg[i][1])).append("</a>" )
				.append("</font></td>")
				.append("<td nowrap class='bgcolor3' align='center'>")
				.append("<font style='font-size:12px'>") 
				.append(Manager.escapeHtml(msg[i][2]))
				.append("</font></td>")
				.append("<td nowrap class='bgcolor3' align='center'>")
				.append("<font style='font-size:12px'>") 
				.append(Manager.escapeHtml(msg[i][3]))
				.append("</font></td>")
				.append("<td nowrap class='bgcolor3' align='center'>")
				.append("<font style='font-size:12px'>") 
				.append(Manager.escapeHtml(msg[i][4]))
				.append("</font></td>")
				.append("<td nowrap class='bgcolor3' align='center'>")
				.append("<font style='font-size:12px'>") 
				.append(formatDate(msg[i][5]))
				.append("</font></td>")
				.append("<td nowrap class='bgcolor3' align='center'>")
				.append("<font style='font-size:12px'>") 
				.append(state)
				.append("</font></td>")
				.append("<td nowrap class='bgcolor3' align='center'>")
				.append("<font style='font-size:12px'>") 
				.append(usestate)
				.append("</font></td>")
				.append("<td nowrap class='bgcolor3' align='center'>")
				.append("<font style='font-size:12px'>").append(jkstate).append("</font></td>")
				.append("</tr>")
				.toString());
		}
		// The action buttons call page script functions onsort, Doadd and onSubmit, which the
		// surrounding page must define.
		szHTML.append("<tr><td  colspan='9' align='right' class='bgcolor3'>"
				+"<input type='button' id='cancel' name='cancel' value='车辆排序' class='loginlong' onClick='javascript:onsort()'>"
				+"<input type='button' id='cancel' name='cancel' value='添加新车辆' class='loginlong' onClick='javascript:Doadd()'>&nbsp;"
				+"<input type='button' value='删除所选车辆' name='btnSave' class='loginlong' onClick='javascript:onSubmit()'>"
				+"</td></tr></table>");
	

		//如果页数超过1页
		if (PageCount > 1) {
			szHTML.append("<table border='0' cellpadding='0' cellspacing='0' width='860px' align='center'><tr><td align='right'>");

			if (currpage > 1) {
				// A copy is used so the previous-page number does not change currpage.
				int n=currpage;
				szHTML.append(new StringBuffer().append("<input type='button'  name='back' value='上一页' class='login' onClick=javascript:nextpage('").append(--n).append("')>")
						.toString());
			}

			//判断是否为尾页
			if (currpage < PageCount) {
				// Increments currpage itself; nothing after this reads it.
				szHTML.append(new StringBuffer().append("<input type='button' value='下一页' name='next' class='login' onClick=javascript:nextpage('")
						.append(++currpage).append("')>")
						.toString());
			}
			//转到指定页码
			szHTML.append(new StringBuffer()
						.append("<font style='font-size:12px'>跳转到 <input type=text size=2 name=goPage style='height:16px'/> 页</font> ")
					.append(" <input type=button  class='login' name=forward value='转 到' onClick='javascript:submit2(" ).append(PageCount ).append(")'>")
					.append("</td>")
						.append("</tr>")
					.append("</table>")
					.toString());
			}
		return szHTML.toString();
    }
    
    /**
     * 删除车辆信息
     * @param id
     */
    public void delCar(String id){
    	boolean yes=false;
    	String sql="";
    	// Table names are read from the system catalog matching the current database type:
    	// sysobjects for type 2 and tab for type 1.
    	if (ConfigInfo.currentDBType == 2) {
	 
		sql = new StringBuffer()
				.append("select name from ")
				.append(tab.get("sysobjects","runcar"))
				.append(" where name like '%CARMANAGER%'")
				.toString();
		} else if (ConfigInfo.currentDBType == 1) {
		 
			sql = new StringBuffer()
					.append("select tname from ")
					.append(tab.get("tab","runcar"))
					.append(" where tname like '%CARMANAGER%'")
					.toString();
		}
		String[][] msg=queryRowAndCol(sql);
		// Each table whose name contains CARMANAGER is checked for rows referencing the car. The
		// scan stops at the first hit.
		for (int i=0;i<msg.length ;i++) {
			sql=new StringBuffer()
			.append("select id from ")
			.append(tab.get(msg[i][0],"runcar"))
			.append(" where carid='").append(escapeSql(id)).append("'")
			.toString();
			String[] temp= null;
			temp=queryLine(sql);
			if(temp!= null && temp[0]!=null){
			 	yes=true;
			 	break;
			}
		}
			
		// The car is deleted only when no referencing row was found; otherwise the call does
		// nothing.
		if (!yes) {
			ExecSql(new StringBuffer()
					    .append("delete from ")
					    .append(tab.get("p_CarMessage","runcar"))
						.append(" where id='")
						.append(escapeSql(id))
						.append("'")
						.toString()
					);
		}
    }
    /**
     * 添加车辆信息
     * @param inArray 
     * 数据项顺序 CarType,CarNum,CarMaster,buyCarTime,storepeople,CarColor,isUse
     */
    public void addCar(String[] inArray) {
		int len = 7;//共有几个数据项
		String tablename = tab.get("p_CarMessage","runcar");
		String sql = "";
		// The new car is placed after all existing ones in sort order: max(yuliou1)+1, or 1000
		// when formatInt yields -1.
		int index1=IncString.formatInt(querySingleData(1, new StringBuffer()
				.append("select max(yuliou1) from ")
				.append(tablename)
				.toString()));
		if(index1==-1){
			index1=1000;
		}else{
			index1++;
		}
		
		// For type 2 the database supplies id. For type 1 an id from TableIndex.getOkMaxID is
		// inserted explicitly.
		if (ConfigInfo.currentDBType == 2) {
			sql = new StringBuffer()
					.append("insert into ")
					.append(tablename)
					.append(" (yuliou1,CarType,CarNum,CarMaster,")
					.append("buyCarTime,storepeople,CarColor,isUse,description)values('")
					.append(index1)
					.append("',")
					.toString();
		} else if (ConfigInfo.currentDBType == 1) {
			TableIndex index = new TableIndex(pool);
			int MaxId = index.getOkMaxID(tab.get("p_CarMessage","runcar"), "runcar", "id");
			sql = new StringBuffer()
					.append("insert into ")
					.append(tablename)
					.append(" (yuliou1,id,CarType,CarNum,CarMaster,")
					.append("buyCarTime,storepeople,CarColor,isUse,description)values('")
					.append(index1)
					.append("','")
					.append(MaxId)
					.append("',")
					.toString();
		}
		// Each of the seven values is quote-doubled in place and followed by a comma, in the
		// column order listed in the INSERT.
		for (int i = 0; i < len; i++) {
			inArray[i] = Manager.str_Replace(inArray[i], "'", "''");
			sql = new StringBuffer()
				.append(sql)
				.append("'")
				.append(inArray[i])
				.append("',").toString();
		}
		String[] values=new String[extraColumns.length];
		System.arraycopy(inArray, len, values, 0, extraColumns.length);
		String description="";
		// If building the XML throws, description stays empty and the row is still inserted.
		try {
			XMLInfo xmlin=new XMLInfo();
			 description=xmlin.getXML("CarMessage", extraColumns, values);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		sql = new StringBuffer()
			.append(sql)
			.append("'")
			.append(escapeSql(description)).append("'")
			.toString();
		// The closing parenthesis completes the VALUES list after the description value.
		sql = new StringBuffer()
			.append(sql) 
			.append(")")
			.toString();
		ExecSql(sql);
	}
    
    

	/**
     * 生成年月日选择框
     * @param date 时间默认值
     * @param type 选择框名称
     */
    public String BuildDateSelect(String date,String type) { 
		// A null or empty date falls back to today in the unpadded y-m-d form.
		if (date == null) {
			date = getCurrTime();
		}
		if (date.equals("")) {
			date = getCurrTime();
		}
		// Expects year-month-day separated by "-"; parseInt throws on non-numeric parts.
		String[] temp = Md5.split(date, "-");
		String returnStr = "";//输出结果
		int Day = Integer.parseInt(temp[2]);// 日
		int Month = Integer.parseInt(temp[1]);// 月
		int Year = Integer.parseInt(temp[0]);// 年 
		returnStr = new StringBuffer()
			.append("<select class='input'name='")
			.append(type)
			.append("Year' id='")
			.append(type)
			.append("Year'>")
			.toString(); 
		// The year box offers 66 options, from 55 years before to 10 after the given year, with
		// that year selected.
		for (int i = Year - 55; i <= Year + 10; i++) {
			String onSelect = "";
			if (i == Year) {
				onSelect = " selected";
			} else {
				onSelect = "";
			}
			returnStr = new StringBuffer()
				.append(returnStr)
				.append("<option")
				.append(onSelect)
				.append(" value='")
				.append(i)
				.append("'>")
				.append(i)
				.append("</option>")
				.toString();
		}
		returnStr = new StringBuffer()
		.append(returnStr)
		.append("</select>年")
		.toString();

returnStr = new StringBuffer()
		.append(returnStr)
		.append("<select class='input' name='")
		.append(type)
		.append("Month' id='")
		.append(type).append("Month'>")
		.toString();

	for (int i = 1; i <= 12; i++) {
		String onSelect = "";
		if (i == Month) {
			onSelect = " selected";
		} else {
			onSelect = "";
		}

		returnStr = new StringBuffer()
			.append(returnStr).append("<option")
			.append(onSelect).append(" value='")
			.append(i).append("'>").append(i).append("</option>")
			.toString();
	}
	returnStr = new StringBuffer()
		.append(returnStr)
		.append("</select>月")
		.toString();


	returnStr = new StringBuffer()
		.append(returnStr)
		.append("<select class='input' name='")
		.append(type)
		.append("Day' id='")
		.append(type)
		.append("Day'>")
		.toString();

	// The day box always lists 1 to 31, whatever the month.
	for (int i = 1; i <= 31; i++) {
		String onSelect = "";
		if (i == Day) {
			onSelect = " selected";
		} else {
			onSelect = "";
		}

		returnStr = new StringBuffer()
			.append(returnStr)
			.append("<option")
			.append(onSelect)
			.append(" value='")
			.append(i)
			.append("'>")
			.append(i).append("</option>")
			.toString();
	}

	returnStr = new StringBuffer()
		.append(returnStr)
		.append("</select>日")
		.toString();


	return returnStr;
    }
    
    
    /**
     * 获取当前日期
     */
    public String getCurrTime() {
    	Calendar c = Calendar.getInstance();
    	int d = c.get(Calendar.DAY_OF_MONTH);// 当前月份的某一天
    	int m = c.get(Calendar.MONTH) + 1;// 月份的第一天为0，所以必须加1才能得到相应的月份值
    	int y = c.get(Calendar.YEAR);  
    	// No zero padding: the third day of the third month comes out as "y-3-3".
    	return new StringBuffer()
    			.append(y).append("-").append(m)
    			.append("-").append(d)
    			.toString();
    }
    /**
     * 分割时间 并生成年月日信息
     * @param date 时间
     * @return String
     */
    public String formatDate(String date){
    	// Requires at least three "-"-separated parts, or the index reads throw.
    	String[] s=Md5.split(date, "-");
    	return new StringBuffer()
		.append(s[0]).append("年")
		.append(s[1]).append("月")
		.append(s[2]).append("日 ")
		.toString();
    }
    private static String escapeSql(String value) {
    	// Null passes through unchanged, so a null id is appended to the SQL as the text "null".
    	return value == null ? null : Manager.str_Replace(value, "'", "''");
    }
    /**
     * 对输入的时间进行格式转换  并输出
     * @param year 年
     * @param month 月
     * @param day 日
     * @return String
     */
    public String getDate(String year,String month,String day){
    	Calendar cal = Calendar.getInstance();
    	int y=Integer.parseInt(year);
    	int m=Integer.parseInt(month);
    	int d=Integer.parseInt(day);
    	// Calendar is lenient by default, so out-of-range parts roll over. Month 13, day 1 becomes
    	// the first month of the next year, and day 31 in the fourth month becomes day 1 of the
    	// fifth.
    	cal.set(y, m-1, d);
    	
        d = cal.get(Calendar.DAY_OF_MONTH);// 当前月份的某一天
    	m = cal.get(Calendar.MONTH) + 1;// 月份的第一天为0，所以必须加1才能得到相应的月份值
    	y = cal.get(Calendar.YEAR); 
    	// Unlike getCurrTime, month and day are zero-padded to two digits, so month 3 and day 7
    	// become "03" and "07".
    	String zero1="";
    	String zero2="";
    	if(m<10){
    		zero1="0";
    	}
    	if(d<10){
    		zero2="0";
    	}
    	return new StringBuffer()
    				.append(y).append("-")
    				.append(zero1).append(m).append("-")
    				.append(zero2).append(d)
    				.toString();
    }	
}
