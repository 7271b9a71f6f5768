/*
 * Stores and reads driver records in the p_DriverMessage table and renders them as HTML for pages.
 * Seven plain columns are written directly, while five further fields are packed as XML into the
 * description column through XMLInfo; getOneDriverMsg unpacks them into a flat array. The yuliou1
 * column holds a sort rank starting at 1000. addDriver sets it, updateDriverSort rewrites it, and
 * getDriverInfo orders by it before getDriverList pages the result. delDriver first scans tables
 * whose names contain CARMANAGER and deletes the driver only when none of them refers to it.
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

public class DriverManager extends BaseDataOP{

	/**
	 * Element names of the XML kept in description. Their order decides which inArray entries
	 * after the first seven feed each element, and which values row getOneDriverMsg reads into
	 * each output slot.
	 */
	private String[] xmlFieldNames = {"birthday", "FristDate", "startdate", "enddate","paperNumber"};

	
	public DriverManager(Object pool) { //带连接池的构造函数
		super(pool);
	}

	/**
	 * Prints each slot of driver 1's record next to its index, using the shared pool from
	 * ConnectionPool.
	 */
	public static void main( String args[] ) {
		 DriverManager dd = new DriverManager(ConnectionPool.getPool());
		String tmp[] =  dd.getOneDriverMsg("1");
		for(int i=0;i<tmp.length;i++){
			System.out.println(i+"   "+tmp[i]);
		}
	}
	

	/**
 	* 更新p_DriverMessage表中的驾驶员信息
 	* @param inArray 前7项依次为name,sex,Age,lxType,address,isUse,AccidentNote,其后为存入description的XML字段值
 	* @param driverid 驾驶员id
	 */
	public void UpdateDriver(String inArray[], String driverid){
		
		// Counts the leading inArray entries written as plain columns. inArray must hold len plus
		// xmlFieldNames.length entries, so twelve, or the arraycopy below throws.
		int len=7;	
		String ss[] = { "name", "sex", "Age", "lxType", "address","isUse", "AccidentNote", "description"  };
		
		String sql = "update "+tab.get("p_DriverMessage","runcar")+" set ";
		int i=0;
		for(; i<len; i++){
			// Doubling single quotes keeps a value such as O'Neil from closing the SQL literal
			// early. The escaped text is also written back into the caller's array.
			inArray[i] = Manager.str_Replace(inArray[i], "'", "''");
			sql = sql + ss[i] + "='" + inArray[i] + "',";  //以逗号分隔
		}
		String values[] = new String[xmlFieldNames.length];
		// Entries 7 to 11 become the XML values and are matched by position to xmlFieldNames.
		System.arraycopy(inArray, len, values, 0, xmlFieldNames.length);
		String description = "";
		
		XMLInfo xmlin = new XMLInfo();
		description = xmlin.getXML("DriverMessage", xmlFieldNames, values);
		// After the loop i equals len, so ss[i] is description; no comma follows this last
		// assignment.
		sql = sql + ss[i] + "='" + description + "'";
		
		sql = sql + " where id="+IncString.formatInt(driverid);
		ExecSql(sql);
	}

	public  String[] getOneDriverMsg(String driverid){
		
		String sql = "select id,name,sex,Age,lxType,address,isUse,AccidentNote,description from "+tab.get("p_DriverMessage","runcar")+" where id="+IncString.formatInt(driverid);
		
		// temp holds the nine selected columns in select order, with description at index 8.
		String temp[] = queryLine(sql);
		
		XMLInfo xmlin = new XMLInfo();
		
		String values[][] = xmlin.getXMLValues(temp[8]);//解析description中的xml数据
		// When getXMLValues returns null, the fallback array holds only nulls, so the XML-derived
		// slots in msg come back null instead of throwing.
		if(values==null){			
			values = new String[xmlFieldNames.length][2];
		}
		
		// With five XML values this is 9 + 5 - 1 = 13, because description is replaced by its
		// parts; that matches indexes 0 to 12 filled below.
		int len = temp.length+values.length-1;
		String msg[] = new String[len];
		
		msg[0] = temp[0];
		msg[1] = temp[1];
		msg[2] = temp[2];
		// Rows of values are read by position in xmlFieldNames order, taking column 1 of each row.
		// Row 0 (birthday) goes to slot 3, row 4 (paperNumber) to slot 7, and rows 1 to 3 to slots
		// 8 to 10.
		msg[3] = values[0][1];
		msg[4] = temp[3];
		msg[5] = temp[4];
		msg[6] = temp[5];
		msg[7] = values[4][1];
		msg[8] = values[1][1];
		msg[9] = values[2][1];
		msg[10] = values[3][1];
		msg[11] = temp[6];
		msg[12] = temp[7];
		
		return msg;
		
	}
	
	/**
	 * 驾驶员排序
	 * @param ids 以逗号分隔的驾驶员id
	 */
	public void updateDriverSort(String ids){
		// Ranks follow the order of ids: the first id gets 1000, the second 1001, and so on, which
		// getDriverInfo then sorts by.
		String id[] = Md5.split(ids,",");
		String sql ="";
		
		int index1 = 1000;
		for(int i=0;i<id.length;i++){
			// Each id is quoted after escaping instead of going through formatInt, and each update
			// runs as its own statement.
			sql = "update "+tab.get("p_DriverMessage","runcar")+" set yuliou1='"+index1+"' where id='"+Manager.str_Replace(id[i], "'", "''")+"' ";
			ExecSql(sql);
			index1++;
		}
		
	}
	/**
	 * 获得全部驾驶员信息,按排序字段排列
	 * @return
	 */
	public String[][] getDriverInfo(){
		
		// Drivers with equal yuliou1 are then ordered by isUse descending.
		String sql = "select id,name,sex,Age,lxType,address,isUse from " + tab.get("p_DriverMessage","runcar")+" order by yuliou1,isUse desc";
		return queryRowAndCol(sql);
	}
	/**
	 * 获得驾驶员列表
	 * @param currpage
	 * @return
	 */
	public String getDriverList(int currpage) {
		// Out-of-range pages are clamped: a page below 1 becomes 1, and a page above PageCount
		// becomes the last page.
		if (currpage < 1)currpage = 1;
		StringBuffer szHTML = new StringBuffer();
		String msg[][] = getDriverInfo();
		// An empty table returns an empty string, so no header, buttons or pager are drawn.
		if(msg.length==0){
			return "";
		}
		int Count = 10;
		int len = msg.length;
		// This is ceiling division by Count. 25 rows give 25/10+1 = 3 pages, while 20 rows give 3
		// and then drop to 2 because 20 % 10 is 0.
		int PageCount = len / Count + 1;
		if (len % Count == 0)
			PageCount--;
		if (currpage > PageCount)
			currpage = PageCount;
		// For page 3 of 25 rows, begin is 20 and end is cut from 30 to 25, so indexes 20 to 24 are
		// shown.
		int begin = (currpage - 1) * Count;
		int end = begin + Count;
		if (end > len)
			end = len;
		szHTML.append("<table nowrap border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"700\" bordercolordark=\"#FFFFFF\" bordercolorlight=\"#000000\" align=\"center\">");
		szHTML.append("<tr><td colspan=5 align='left'><font style='font-size:12px'>总共有"+len+"条驾驶员信息</font></td><td align='right' colspan=2><font style='font-size:12px'>共" + PageCount + "页 当前第" + currpage + "页</font> "+ "</td></tr></table>");
		szHTML.append("<table border='0' cellpadding='2' cellspacing='1' bgcolor='buttonface' align='center' width='700px' >");
		szHTML.append("<tr><td nowrap class='bgcolor2' width='5%'align='center'><input type='checkbox'id='chkAll' name='chkAll' value='ON' onclick='chkAllItem()'></td><td nowrap class='bgcolor2' width='25%'align='center'><font style='font-size:12px'color='#FFFFFF'>姓 名</font></td><td nowrap class='bgcolor2' width='10%'align='center'><font style='font-size:12px'color='#FFFFFF'>性 别</font></td>"+
				"<td nowrap class='bgcolor2' width='10%'align='center'><font style='font-size:12px'color='#FFFFFF'>籍 贯</font></td><td nowrap class='bgcolor2' width='15%'align='center'><font style='font-size:12px'color='#FFFFFF'>联系电话</font></td><td nowrap class='bgcolor2' width='25%'align='center'><font style='font-size:12px'color='#FFFFFF'>住 址</font></td><td nowrap class='bgcolor2' width='10%'align='center'><font style='font-size:12px'color='#FFFFFF'>驾驶员状态</font></td></tr>");
		for (int i = begin; i < end; i++) {
			
			String state = "";
			// Any isUse value other than "0" is shown as on post.
			if(msg[i][6].equals("0")){
				state = "不在岗位";
			}else{
				state = "在岗位";
			}
			
			// The edit link carries the current page as page1 and the driver id as driverid, and
			// the checkbox value is the id used by the delete button.
			szHTML.append("<tr><td nowrap class='bgcolor3' align='center'><input  type='checkbox' id='chkItem' name='chkItem' value="+msg[i][0]+"></td>" +
					"<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'><a href='DriverAdd.jsp?page1="+currpage+"&driverid="+msg[i][0]+"'>"+Manager.escapeHtml(msg[i][1])+"</a></font></td>" +
					"<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+Manager.escapeHtml(msg[i][2]) +"</font></td>" +
					"<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+Manager.escapeHtml(msg[i][3]) +"</font></td>" +
					"<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+Manager.escapeHtml(msg[i][4]) +"</font></td>" +
					"<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+Manager.escapeHtml(msg[i][5]) +"</font></td>" +
					"<td nowrap class='bgcolor3' align='center'><font style='font-size:12px'>"+state +"</font></td>" +
							"</tr>"
									
					);	
		}
		
		szHTML.append("<tr><td  colspan='7' align='right' class='bgcolor3'><input type='button' id='cancel' name='cancel' value='驾驶员排序' class='loginlong' onClick='javascript:onsort()'><input type='button' id='cancel' name='cancel' value='添加驾驶员' class='loginlong' onClick='javascript:Doadd()'>&nbsp;<input type='button' value='删除所选驾驶员' name='btnSave' class='loginlong' onClick='javascript:onSubmit()'></td></tr></table>");
		
		// The pager table appears only when there is more than one page.
		if (PageCount > 1) {
			szHTML.append("<table border='0' cellpadding='0' cellspacing='0' width='700' align='center'><tr><td align='right'>");
			if (currpage > 1) {
				int n = currpage;
				// n is a copy, so the previous-page button gets currpage - 1 while currpage stays
				// unchanged for the next-page check.
				szHTML.append("<input type='button'  name='back' value='上一页' class='login' onClick=javascript:nextpage('"+ --n + "')>");
			}
			if (currpage < PageCount) {
				// The pre-increment changes currpage itself; it is not read again afterwards, and
				// the jump button uses PageCount.
				szHTML.append("<input type='button' value='下一页' name='next' class='login' onClick=javascript:nextpage('"+ ++currpage + "')>");
			}
			szHTML.append("<font style='font-size:12px'>跳转到 <input type=text size=2 name=goPage style='height:16px'/> 页</font>  ");
			szHTML.append( "<input type=button  class='login' name=forward value='转 到' onClick='javascript:submit2("+ PageCount+")'></td>" + "</tr>" + "</table>");
		}
		return szHTML.toString();
	}
	
	/**
	 * 删除驾驶员
	 * @param id
	 */
	public void delDriver(String id){
		
		// yes becomes true once any matching table holds a row for this driver, and that blocks
		// the delete.
		boolean yes = false;
		
		String sql = "";
		// The CARMANAGER table lookup reads sysobjects when currentDBType is 2 and tab when it is
		// 1. For other values sql stays empty.
		if( ConfigInfo.currentDBType == 2) {
			sql="select " +
			"name from "+tab.get("sysobjects","runcar")+" where name like '%CARMANAGER%" +
			"'";
		}else if (ConfigInfo.currentDBType == 1) {
			sql="select " +
			"tname from "+tab.get("tab","runcar")+" where tname like '%CARMANAGER%" +
			"'";
		}
		String msg[][]=queryRowAndCol(sql);
		for(int i=0;i<msg.length;i++){
			// Each table name found is resolved through tab.get and searched for a driverid match;
			// the first hit stops the scan.
			sql = "select id from "+tab.get(msg[i][0],"runcar")+" where driverid="+IncString.formatInt(id);
			String []temp=null;
			temp=queryLine(sql);
			
			// A non-null temp[0] means a referencing row exists.
			if(temp!= null && temp[0]!=null){
				yes = true;
			break;
			}
		}
		
		if(!yes){	
			ExecSql("delete from "+tab.get("p_DriverMessage","runcar")+" where id="+IncString.formatInt(id));
		}
		
	}

	/**
	 * 添加驾驶员
	 */
	public void addDriver(String inArray[]){

		int len=7;		
		
		String tablename = tab.get("p_DriverMessage","runcar");
		String sql = "";
		
		// A result of -1 from formatInt starts ranks at 1000. Otherwise the new driver ranks one
		// past the current maximum, which places it last in getDriverInfo order.
		int index1 = IncString.formatInt(querySingleData(1,"select max(yuliou1) from "+tablename));
		
		if(index1==-1){
			index1 = 1000;
		}else{
			index1 ++;
		}
		
		// With currentDBType 2 the id column is left out of the insert. With 1 it comes from
		// TableIndex.getOkMaxID and is written explicitly.
		if(ConfigInfo.currentDBType==2){
			sql = "insert into "+tablename+" (yuliou1,name,sex,Age," +
			"lxType,address,isUse,AccidentNote,description)values('"+index1+"'," ;
		}else if(ConfigInfo.currentDBType==1){
			
			TableIndex index = new TableIndex(pool);
			int MaxId = index.getOkMaxID(tab.get("p_DriverMessage","runcar"),"runcar","id");
			
			sql = "insert into "+tablename+" (yuliou1,id,name,sex,Age," +
			"lxType,address,isUse,AccidentNote,description)values('"+index1+"','"+MaxId+"'," ;
		}
		
		int i=0;
		// Values follow the column list from name through AccidentNote in order, each one quoted
		// and followed by a comma ahead of description.
		for(; i<len; i++){
			inArray[i] = Manager.str_Replace(inArray[i], "'", "''");
			sql = sql + "'" + inArray[i] + "',";  //以逗号分隔
		}
		
		String values[] = new String[xmlFieldNames.length];
		System.arraycopy(inArray, len, values, 0, xmlFieldNames.length);
		String description = "";
		// A failure while building the XML is printed, and description stays empty, so the row is
		// still inserted with an empty description.
		try{
			XMLInfo xmlin = new XMLInfo();
			description = xmlin.getXML("DriverMessage", xmlFieldNames, values);
		}catch(Exception e){
			e.printStackTrace();
		}
		sql += "'"+description+"'";
		
		sql += ")";
		ExecSql( sql );
		
	}
	
	/**
	 * 生成年月日下拉框,其中type为字符串,是下拉框的名字,最后返回页面控件
	 */
	public String BuildDateSelect(String date, String type){
		// A null or empty date falls back to today's date from getCurrTime, in y-m-d form.
		if (date == null) date = getCurrTime();
		if (date.equals("")) date = getCurrTime();
		
		// date must split on dashes into year, month and day numbers, or the parses below throw.
		String temp[] = Md5.split(date, "-");
		// type prefixes each select's name and id; for example, type birth gives birthYear,
		// birthMonth and birthDay.
		String returnStr = "";
		
		//获得日期声明和默认值
		int Day = Integer.parseInt(temp[2]);
		int Month = Integer.parseInt(temp[1]);
		int Year = Integer.parseInt(temp[0]);
		
		//开始构造
		returnStr = "<select class='input'name='"+ type +"Year' id='"+ type +"Year'>";
		// Years run from 55 before to 10 after the given year, so 1990 offers 1935 to 2000, which
		// is 66 options.
		for(int i = Year - 55 ; i <= Year + 10; i++){
			String onSelect = "";
			if (i == Year){
				onSelect = " selected" ;
			}else{
				onSelect = "";
			}
			returnStr = returnStr + "<option" + onSelect + " value='" + i + "'>" + i + "</option>";
		}
		returnStr = returnStr + "</select>年";
		
		returnStr = returnStr + "<select class='input' name='"+ type +"Month' id='"+ type +"Month'>";
		for(int i = 1; i <= 12; i++){
			String onSelect = "";
			if (i == Month){
				onSelect = " selected" ;
			}else{
				onSelect = "";
			}
			returnStr = returnStr + "<option" + onSelect + " value='" + i + "'>" + i + "</option>";
		}
		returnStr = returnStr + "</select>月";
		
		returnStr = returnStr + "<select class='input' name='"+ type +"Day' id='"+ type +"Day'>";
		// Day choices always run 1 to 31, whatever the month.
		for(int i=1; i < 32 ; i++)
		{
			String onSelect = "";
			if (i == Day){
				onSelect = " selected" ;
			}else{
				onSelect = "";
			}
			returnStr = returnStr + "<option" + onSelect + " value='" + i + "'>" + i + "</option>";
		}
		returnStr = returnStr + "</select>日";
		
		return returnStr;
	}
	
	/**
	 * 获得现在的时间
	 * @return String
	 */
	public String getCurrTime(){
		Calendar c = Calendar.getInstance();
		int d = c.get(Calendar.DATE);
		// Calendar months start at 0, hence the +1. Nothing is zero padded, so March 5 comes out
		// as year-3-5.
		int m = c.get(Calendar.MONTH)+1;
		int y = c.get(Calendar.YEAR);
		return y + "-" + m + "-" + d;
	}
	
	/**
	 * 将年-月-日格式的日期转换为中文年月日
	 * @return String
	 */
	public String formatDate(String date) {
     // Expects at least three dash-separated parts, and a trailing space follows the day.
     String[] s = Md5.split(date,"-");
     return s[0]+"年"+s[1]+"月"+s[2]+"日 ";
 }
	/**
	 * 由年、月、日生成yyyy-MM-dd格式的日期
	 * @return String
	 */
	public String getDate(String year,String month, String day){
		Calendar cal = Calendar.getInstance();
		int y = Integer.parseInt(year);
		int m = Integer.parseInt(month);
		int d = Integer.parseInt(day);
		// Calendar is lenient by default, so out-of-range input rolls over before the fields are
		// read back. Month 13 becomes January of the next year, and day 31 of month 4 becomes May
		// 1.
		cal.set(y,m-1,d);
		
		d = cal.get(Calendar.DATE);
		m = cal.get(Calendar.MONTH) + 1;
		y = cal.get(Calendar.YEAR);
		String zero1 = "";
		String zero2 = "";
		// Month and day are zero padded to two digits, so 2005, 3, 7 gives 2005-03-07.
		if (m < 10) zero1 = "0";
		if (d < 10) zero2 = "0";
		return y + "-" + zero1 + m + "-" + zero2 + d;
	}

	
}
