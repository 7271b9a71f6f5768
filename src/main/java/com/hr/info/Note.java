/*
 * Stores and lists a user's notes in the p_Note table, each tied to a catalog row in p_Catalog,
 * and renders catalog selectors and paged HTML list rows for them. Writes go through addMessage,
 * updateMessage and delMessage, which build SQL text and pass it to the inherited ExecSql. Listing
 * runs getSQL inside GetNotesListViewXML, may filter rows by date period in memory through
 * isInDate, then cuts one page; that call leaves ItemCount and PageCount set for the caller to
 * read afterwards. The date helpers share the yyyy-MM-dd text form that getCurrTime produces.
 */
package com.hr.info;

import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.util.Calendar;
import java.util.StringTokenizer;

/*
 * 处理数据库操作类。
 *
*/

public class Note extends BaseDataOP {
	
	/**
	 * Row count after any date filtering, set by GetNotesListViewXML; it stays zero until that
	 * method runs.
	 */
	public int ItemCount=0;
	/**
	 * Number of 15-row pages, also set by GetNotesListViewXML.
	 */
	public int PageCount=0;
	
	public Note(Object pool){
		super(pool);
	}
	
	/**
	 * 获得日志分类名称。
	 */
	public String getDisplayName(int UserID_sess,String CatalogID){
		String returnStr="";
		String onSelect="";
		
		// Offers system catalogs above id 1 plus the given user's own catalogs; id 1 is the fixed
		// no-category option added separately below.
		String sql="select CatalogID,DisplayName from "+tab.get("p_Catalog","RunInfo")+" where (CatalogID>1 And IsSystem=1) or UserID_sess='"+UserID_sess+"'";

		String[][] name=queryRowAndCol(sql);
		returnStr=" <select name='CatalogID' id='CatalogID'><option value='1' selected>==无分类==</option>";

		if(name.length==0){
			return returnStr;
		}
		for(int i=0;i<1;i++){
			for(int j=0;j<name.length;j++){
				// Compares as strings, so CatalogID must match the column text exactly to be
				// marked selected.
				if(CatalogID.equals(name[j][0])){onSelect="Selected";}else{onSelect="";}
				returnStr=returnStr+"<option value='"+name[j][0]+"'"+onSelect+">"+name[j][1]+"</option>";
			}
		}
		returnStr+="</select>";
		return returnStr;
	}
	
	/**
	 * 填加日志。
	 */
	public void addMessage(String [] inStr){
		for(int i=0;i<inStr.length;i++){
			// Doubles single quotes so each value can sit inside a quoted SQL literal; this
			// rewrites the caller's array in place.
			inStr[i]=str_Replace(inStr[i],"'","''");
		}
		String sql="";
		// With database type 2 the NoteID is left to the database, while type 1 takes the next id
		// from TableIndex.
		if(ConfigInfo.currentDBType==2){
			// The expected order of inStr is UserID_sess, Subject, theContent, CatalogID, matching
			// the column list before ModifyDate.
			sql="insert into "+tab.get("p_Note","RunInfo")+"(UserID_sess,Subject,theContent,CatalogID,ModifyDate)values('"+inStr[0];
			for(int i=1;i<inStr.length;i++){
				sql+="','"+inStr[i];
			}
			sql+="','"+getCurrTime()+"')";
		}else if(ConfigInfo.currentDBType==1){
			TableIndex index=new TableIndex(this.pool);
			int Maxid=index.getOkMaxID(tab.get("p_Note","RunInfo"),"RunInfo","NoteID");
			sql="insert into "+tab.get("p_Note","RunInfo")+"(NoteID,UserID_sess,Subject,theContent,CatalogID,ModifyDate)values('"+Maxid+"','"+inStr[0];
			for(int i=1;i<inStr.length;i++){
				sql+="','"+inStr[i];
			}
			sql+="','"+getCurrTime()+"')";
		}
		ExecSql(sql);
	}
	
	/**
	 * 更新日志。
	 */
	public void updateMessage(String [] inStr,String NoteID){
		for(int i=0;i<inStr.length;i++){
			inStr[i]=str_Replace(inStr[i],"'","''");
		}
		String sql="update "+tab.get("p_Note","RunInfo")+" set ";
		// Reads indexes 1 to 3 in the same layout as addMessage; inStr[0] is escaped but not used
		// here.
		sql+="Subject='"+inStr[1]+"',theContent='"+inStr[2]+"',CatalogID='"+inStr[3]+"',ModifyDate='"+getCurrTime()+"' where NoteID="+noteIdValue(NoteID);
		ExecSql(sql);
	}
	
	/**
	 * 删除日志。
	 */
	public void delMessage(String NoteID){
		String sql="delete from "+tab.get("p_Note","RunInfo")+" where NoteID="+noteIdValue(NoteID);
		ExecSql(sql);
	}
	
	/**
	 * 用日志表数据。
	 */
	public String [] getNoteMsg(String NoteID){
		String sql="select Subject,CatalogID,theContent,ModifyDate from "+tab.get("p_Note","RunInfo")+" where NoteID="+noteIdValue(NoteID);
		return queryLine(sql);
	}
	
	public  String getSQL(int UserId_sess,String OrderType,String SortDes,String FilterType,String SubFilter) {
		String sql = "";
		String sort = "asc";
		String byName = "a.Subject";
		// Any SortDes other than "1" sorts ascending; OrderType "1" sorts by catalog, "2" by date,
		// anything else by subject.
		if(SortDes.equals("1")){
			sort = "desc";
		}
		
		if(OrderType.equals("1")){
			byName = "a.CatalogID";
		}else if(OrderType.equals("2")){
			byName = "a.ModifyDate";
		}
		
		String FilterName="";
		if(FilterType.equals("0")){
			sql = "select a.NoteID,a.Subject,a.ModifyDate,b.DisplayName from "+tab.get("p_Note","RunInfo")+" a,"+tab.get("p_Catalog","RunInfo")+" b ";
			sql += "where a.CatalogID=b.CatalogID And a.UserID_sess="+UserId_sess+" order by "+byName+" "+sort;
			return sql;
		}else if(FilterType.equals("1")){ 
			FilterName = "a.CatalogID";
		}else if(FilterType.equals("2")){
			// SubFilter "0" keeps only notes dated today by exact text match with getCurrTime; any
			// other period code returns the unfiltered query and leaves the period test to
			// GetNotesListViewXML.
			if(SubFilter.equals("0")){
				FilterName = "a.ModifyDate";
				SubFilter = getCurrTime();
			}else{
				sql = "select a.NoteID,a.Subject,a.ModifyDate,b.DisplayName from "+tab.get("p_Note","RunInfo")+" a,"+tab.get("p_Catalog","RunInfo")+" b ";
				sql += "where a.CatalogID=b.CatalogID And a.UserID_sess="+UserId_sess+" order by "+byName+" "+sort;
				return sql;
			}
		}
		// The catalog or date value is quote-doubled because it lands inside a quoted literal.
		String safeFilter = SubFilter==null ? null : str_Replace(SubFilter,"'","''");
		sql = "select a.NoteID,a.Subject,a.ModifyDate,b.DisplayName from "+tab.get("p_Note","RunInfo")+" a,"+tab.get("p_Catalog","RunInfo")+" b ";
		sql += "where a.CatalogID=b.CatalogID And "+FilterName+"='"+safeFilter+"' And a.UserID_sess="+UserId_sess+" order by "+byName+" "+sort;
		return sql;
	}
	
	public  String[][] getNodeList(int UserId_sess) {
		String sql ="";
		sql = " select a.NoteID,a.Subject,a.ModifyDate,b.DisplayName,a.theContent from "+tab.get("p_Note","RunInfo")+" a,";
		sql += tab.get("p_Catalog","RunInfo")+" b";
		// Newest NoteID first and with full content, unlike the paged list.
		sql += " where a.CatalogID=b.CatalogID And a.UserID_sess="+UserId_sess+" order by a.NoteID desc";
		return queryRowAndCol(sql);
	}
	
	public  String GetNotesListViewXML(int CurrPage,int UserId_sess,String OrderType,String SortDes,String FilterType,String SubFilter){
		int Count=15;
		String sql = "";
		String szHTML="";
		String[][] Msg=null;
		sql = getSQL(UserId_sess,OrderType,SortDes,FilterType,SubFilter);
		Msg=queryRowAndCol(sql);
		ItemCount=Msg.length;
		int n=0;
		// Sized to every fetched row; only the first n slots are filled when the period filter
		// runs.
		String [][] lsArray=new String[ItemCount][4];
		if(FilterType.equals("2") && !SubFilter.equals("0")){
			for(int i=0;i<Msg.length;i++){
				if(isInDate(Msg[i][2],SubFilter)){
					lsArray[n][0]=Msg[i][0];
					lsArray[n][1]=Msg[i][1];
					lsArray[n][2]=Msg[i][2];
					lsArray[n][3]=Msg[i][3];
					n++;
				}
			}
			ItemCount=n;
		}
		
		
		// Ceiling division by 15: 31 rows give 31/15+1 = 3 pages, 30 rows give 3 minus one because
		// 30%15 is 0, so 2, and 0 rows give 0 pages.
		PageCount=ItemCount/Count+1;
		if(ItemCount%Count==0){
			PageCount=PageCount-1;
		}
		// CurrPage is 1-based: page 3 with 31 rows starts at index 30, and end is clipped from 45
		// to 31, so only index 30 is shown.
		int begin=(CurrPage-1)*Count;
  	int end=begin+Count;
		if(end>ItemCount){
			end=ItemCount;
		}
  	// Reads the filtered copy when the period filter ran, otherwise the query rows directly.
  	if(FilterType.equals("2") && !SubFilter.equals("0")){
  		for(int i=begin;i<end;i++){
	  		szHTML+="<tr>";
	  		szHTML+="<td nowrap >&nbsp;</td>";
	  		szHTML+="<td nowrap class='gray2'><a href=javascript:goEdit('"+lsArray[i][0]+"')>"+lsArray[i][1]+"</a></td>";
	  		szHTML+="<td nowrap class='gray2'>"+lsArray[i][3]+"</td>";
	  		szHTML+="<td nowrap class='gray2'>"+getDateStr(lsArray[i][2])+"</td>";
	  		szHTML+="<td nowrap >&nbsp;</td>";
	  		szHTML+="</tr>";
  	  }
  	}
  	else{
  		for(int i=begin;i<end;i++){
	  		szHTML+="<tr>";
	  		szHTML+="<td nowrap >&nbsp;</td>";
	  		szHTML+="<td nowrap class='gray2'><a href=javascript:goEdit('"+Msg[i][0]+"')>"+Msg[i][1]+"</a></td>";
	  		szHTML+="<td nowrap class='gray2'>"+Msg[i][3]+"</td>";
	  		szHTML+="<td nowrap class='gray2'>"+getDateStr(Msg[i][2])+"</td>";
	  		szHTML+="<td nowrap >&nbsp;</td>";
	  		szHTML+="</tr>";
  	  }
  	}
		return szHTML;
	}

	
	
	public  boolean isInDate(String date, String type) {
		// Every bound keeps the time of day from getInstance, because set(y,m,d) changes only the
		// date fields.
		Calendar in_date=getCalendarInstance(date);
		Calendar cal=Calendar.getInstance();
		Calendar cal2=Calendar.getInstance();
		int year=cal.get(Calendar.YEAR);
		int month=cal.get(Calendar.MONTH);
		month=month+1;
		int day=cal.get(Calendar.DAY_OF_MONTH);
		if(type.equals("1")){
			//本周
			int n=cal.get(Calendar.DAY_OF_WEEK);
			// Steps back to Monday: DAY_OF_WEEK is 1 for Sunday and MONDAY is 2, so Sunday gives
			// (1-2+7)%7 = 6 days back and Wednesday (4) gives 2; a day at or below zero rolls into
			// the previous month because Calendar is lenient by default.
			day=day-(n-Calendar.MONDAY+7)%7;
			cal2.set(year,month-1,day);
			return !in_date.after(cal) && !in_date.before(cal2);
		}else if(type.equals("2")){
			//上周一至今
			int n=cal.get(Calendar.DAY_OF_WEEK);
			// Same Monday minus 7 more days, so the window starts at last week's Monday.
			day=day-(n-Calendar.MONDAY+7)%7-7;
			cal2.set(year,month-1,day);
			return !in_date.after(cal) && !in_date.before(cal2);
		}else if(type.equals("3")){
			//本月
			cal2.set(year,month-1,1);
			// month is 1-based here, so as Calendar's 0-based month it names the next month, and
			// day 0 rolls back to this month's last day: in April, month 4 with day 0 gives April
			// 30.
			cal.set(year,month,0);
			return !in_date.after(cal) && !in_date.before(cal2);
		}else if(type.equals("4")){
			//本月以外
			cal2.set(year,month-1,1);
			cal.set(year,month,0);
		}
		// Type "4" reaches here with this month's bounds and is true outside them; any other type
		// compares against the current time on both sides.
		return in_date.after(cal) || in_date.before(cal2);
	}
	
	public  Calendar getCalendarInstance(String date) {
		// Takes the first three dash-separated tokens as year, month and day, shifting month to
		// Calendar's 0-based form.
		String[] temp=getTimeArray(date);
		int y=Integer.parseInt(temp[0]);
		int m=Integer.parseInt(temp[1])-1;
		int d=Integer.parseInt(temp[2]);
		Calendar cal=Calendar.getInstance();
		cal.set(y,m,d);
		return cal;
	}
	
	public String getDisplayNameSort(int UserID_sess){
		String szHTML="";
		// Same catalog set as getDisplayName; each link passes filter type 1, the value getSQL
		// treats as a catalog filter.
		String sql="select CatalogID,DisplayName from "+tab.get("p_Catalog","RunInfo")+" where (CatalogID>1 And IsSystem=1) or UserID_sess='"+UserID_sess+"'";
		
		String[][] name=queryRowAndCol(sql);
		for(int i=0;i<name.length;i++){
			szHTML+="<tr class='whiteBgColor'><td colspan='2'><a href='javascript:SetFilterType(1,"+name[i][0]+")'>"+name[i][1]+"</a></td></tr>";
		}
		return szHTML;
	}
	
	public String getDateStr(String date) {
		String[] newStr=getTimeArray(date);
		// Rewrites a year-month-day string with the Chinese year, month and day markers.
		return newStr[0]+"年"+newStr[1]+"月"+newStr[2]+"日";
	}
	
	
  public static String[] getTimeArray(String date){
		// StringTokenizer skips empty tokens, so repeated dashes give no blank entries.
		StringTokenizer s=new StringTokenizer(date,"-");
		String[] newDate = new String[s.countTokens()];
		int i=0;
		while(s.hasMoreTokens()){
			newDate[i]=s.nextToken();
			i++;
    }
    return newDate;
  }


	/**
	 * 得到当前日期(yyyy-MM-dd)。
	 */
	public String getCurrTime(){
		Calendar c = Calendar.getInstance();
		int d = c.get(Calendar.DAY_OF_MONTH);
		int m = c.get(Calendar.MONTH) + 1;
		int y = c.get(Calendar.YEAR);
		String zero="";
		// Pads day and month to two digits, so month 3 day 5 ends in -03-05.
		if(d<10) zero="0";
		String zero1="";
		if(m<10) zero1="0";
		return (y+"-"+zero1+m+"-"+zero+d);
	}
	
	/**
	 * 替换字符串中的指定字符。
	 */
	public String str_Replace(String str,String oldS,String newS){
		return IncString.str_Replace(str,oldS,newS);
	}
	
	/**
	 * 将日志编号转换为数值形式，无效编号不匹配任何记录。
	 */
	private String noteIdValue(String NoteID){
		// Re-rendering the parsed long strips spaces and leading zeros, so " 0042 " becomes "42";
		// null or non-numeric input falls to the catch.
		try{
			return String.valueOf(Long.parseLong(NoteID.trim()));
		}catch(Exception e){
			return "null";
		}
	}
	
}
