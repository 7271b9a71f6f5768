/*
 * Stores and reads schedule entries in the CalendarInfo table, which the constructor creates from
 * calendarTab when it is absent. saveInfo turns request parameters into an insert or an update.
 * getCalendarList and getCalendarInfo read rows back as MyHash maps keyed by lower-cased column
 * names, and delInfo removes a row by id. The static date method gives the current
 * Monday-to-Sunday range.
 */
package com.hr.calendar;

import com.hr.basic.Parm;
import com.hr.car.CarInfoOP;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 *日程安排Op,存储日程信息
 */
public class CalendarOP extends BaseDataOP {
	/**
	 * Building the op makes sure the table exists before any other method runs.
	 */
	public CalendarOP(Object pool){
	super(pool);
	createTab(this);
	}

	/** 建日程表CalendarInfo（安装时调用），已有则不变 */
	public static void createTab(BaseDataOP op){
		if(!op.ifExistsTab("CalendarInfo")){
			op.ExecSql(Constants.BuildCreateTabSql("CalendarInfo", calendarTab));
		}
	}

	/** 日程表CalendarInfo(本类与会议室管理HyGlOP写入) */
	public static String[][] calendarTab = new String[][] {
			{ "id", "varchar", "50", "0", "1" },
			{ "userid", Constants.fieldTypeInt, "10", "1", "0" },
			{ "writeuserid", Constants.fieldTypeInt, "10", "1", "0" },
			{ "title", "varchar", "500", "1", "0" },
			{ "place", "varchar", "500", "1", "0" },
			{ "startdate", "varchar", "30", "1", "0" },
			{ "enddate", "varchar", "30", "1", "0" },
			{ "catalogid", "varchar", "50", "1", "0" },
			{ "priority", "varchar", "50", "1", "0" },
			{ "joinids", Constants.fieldTypetext, "16", "1", "0" },
			{ "joinnames", Constants.fieldTypetext, "16", "1", "0" },
			{ "alerttype", "varchar", "100", "1", "0" },
			{ "prompttime", "varchar", "50", "1", "0" },
			{ "alertscope", "varchar", "50", "1", "0" },
			{ "iskongkan", "varchar", "10", "1", "0" },
			{ "kongkaids", Constants.fieldTypetext, "16", "1", "0" },
			{ "content", Constants.fieldTypetext, "16", "1", "0" },
			{ "descstr", Constants.fieldTypetext, "16", "1", "0" },
			{ "kongkanames", Constants.fieldTypetext, "16", "1", "0" } };
	
	/**
	 * 保存日程
	 */
	public String saveInfo(int userId ,int calhaveUser,HttpServletRequest request){
		// An empty objid means a new entry; otherwise it is the id of the row to update.
		String primarykeyval=Parm.getValueStr(request, "objid", "");
		String sql =null;
		
		
		// The sixteen values are bound in order to the ? placeholders. The insert column list and
		// the update set list both follow this order, from title through kongkanames, so any new
		// field must be added in all three places.
		String[] values = new String[16];
		
		
		
		String _title = Parm.getValueStr(request, "title", "");
		
		values[0] = _title;
		
		String _place=Parm.getValueStr(request, "place", "");
		
		values[1] = _place;
		
		String _startdate=Parm.getValueStr(request, "startdate", "");
		
		values[2] = _startdate;
		
		String _enddate=Parm.getValueStr(request, "enddate", "");
		
		values[3] = _enddate;
		
		String _CatalogID=Parm.getValueStr(request, "CatalogID", "");
		
		values[4] = _CatalogID;
		
		String _priority = Parm.getValueStr(request, "priority", "");
		
		values[5] = _priority;
		
		String _joinids=Parm.getValueStr(request, "joinids", "");
		// Non-empty id lists are wrapped in commas, so "3,5" becomes ",3,5,", and a single id can
		// then be matched with like '%,5,%', as getCalendarList does on kongkaids.
		if(!_joinids.equals("")){
			_joinids = new StringBuffer().append(",").append(_joinids).append(",").toString();
		}
		
		values[6] = _joinids;
		
		String _joinnames=Parm.getValueStr(request, "joinnames", "");
		
		values[7] = _joinnames;
		
		String[] _alerttypes=Parm.getValues(request, "alerttype");
		String _alerttype="";
		int _alerttypesLen=_alerttypes.length;
		// Each checked alert type gets a leading comma and a final comma closes the list, so
		// {"a","b"} becomes ",a,b,"; with no values the field stays empty.
		if(_alerttypesLen>0){
			for(int i=0;i<_alerttypesLen;i++){
				_alerttype +=new StringBuffer().append(",").append(_alerttypes[i]).toString();
			}
			_alerttype = new StringBuffer().append(_alerttype).append(",").toString();
		}
		
		values[8] = _alerttype;
		
		String _prompttime=Parm.getValueStr(request, "prompttime", "");
		
		values[9] = _prompttime;
		
		String _alertscope=Parm.getValueStr(request, "alertscope", "");
		
		values[10] = _alertscope;
		
		String _iskongkan=Parm.getValueStr(request, "iskongkan", "");
		
		values[11] = _iskongkan;
		
		String _kongkaids = Parm.getValueStr(request, "kongkaids", "");
		if(!_kongkaids.equals("")){
			_kongkaids = new StringBuffer().append(",").append(_kongkaids).append(",").toString();
		}
		
		values[12] = _kongkaids;
		
		String _content = Parm.getValueStr(request, "content", "");
		
		values[13] = _content;
		
		String _descstr = Parm.getValueStr(request, "descstr", "");
		
		values[14] = _descstr;
		
		String _kongkanames = Parm.getValueStr(request, "kongkanames", "");
		
		values[15] = _kongkanames;
		
		
		if(primarykeyval.equals("")){//新增
			// A new id is a timestamp string followed by the result of Md5.md5(7).
			primarykeyval=new StringBuffer().append(Md5.date("yyyyMMddHHmmssSSSS")).append(Md5.md5(7)).toString();
			
			// userid is the calendar owner calhaveUser and writeuserid is the user doing the save;
			// these two and the id are written into the SQL text, while the other fields are
			// bound.
			sql=new StringBuffer().append("insert into CalendarInfo(")
			.append("id,userid,writeuserid,title,place,startdate,enddate,").append("catalogid,priority,joinids,joinnames,alerttype,").append("prompttime,alertscope,iskongkan,kongkaids,content,descstr,kongkanames")
			.append(")values('")
			.append(primarykeyval)
				.append("',")
				.append(calhaveUser)
				.append(",")
				.append(userId)
				.append(",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
		}else{//修改
			sql=new StringBuffer().append("update CalendarInfo set ").append("title=?,place=?,startdate=?,enddate=?,catalogid=?,priority=?,")
			.append("joinids=?,joinnames=?,alerttype=?,prompttime=?,alertscope=?,iskongkan=?,kongkaids=?,")
			.append("content=?,descstr=?,kongkanames=? where id='").append(primarykeyval.replace("'","''")).append("'").toString();
			
		}
		// Returns the key that was used, so after an insert the caller gets the generated id.
		ExecSql(sql, values);
        return primarykeyval;
	}
	
	/**
	 * 查询日程信息
	 */
	public List getCalendarList(String begindate,String enddate,int haveuserid,int UserId_sess){
		// On one's own calendar, a row matches when the user owns it, appears in kongkaids, or the
		// row's owner is in the share table with isAll=1 or a shareIds entry of the form ;id:.
		String sql=new StringBuffer().append("select * from CalendarInfo where ")
								     .append("(userid=").append(haveuserid)
								     .append(" or kongkaids like '%,").append(haveuserid).append(",%'")
								     .append(" or userid in(SELECT distinct userid")
								     .append(" FROM ").append(tab.get(ShareOP.shareTabName,"RunInfo"))
								     .append(" where (isAll=1 or shareIds like '%;").append(haveuserid).append(":%')))").toString();
		
		 
		// Viewing another user replaces this with a query for that owner's own rows only.
		if(UserId_sess!=haveuserid){
			sql=new StringBuffer().append("select * from CalendarInfo where userid=").append(haveuserid).toString();
		}
		// Dates are compared as strings. With only a begin date, entries starting after 'begin
		// 00:00' are kept; with only an end date, entries ending before 'end 24:00' are kept; with
		// both, CarInfoOP.getBeginEndDateSql builds the condition.
		if(!begindate.equals("")&&!enddate.equals("")){//查询日期都选了
			sql=new StringBuffer().append(sql).append(" and ")
			                      .append(CarInfoOP.getBeginEndDateSql("startdate", "enddate", begindate, enddate)).toString();
		}else if(!begindate.equals("")){//只选了开始日期
			sql=new StringBuffer().append(sql).append(" and startdate>'")
			                      .append(begindate.replace("'","''")).append(" 00:00'").toString();
		}else if(!enddate.equals("")){//只选了结束日期
			sql=new StringBuffer().append(sql).append(" and enddate<'")
			                      .append(enddate.replace("'","''")).append(" 24:00'").toString();
		}
		sql=new StringBuffer().append(sql).append(" order by startdate").toString();
		
		
		// Returns null rather than an empty list when no rows match; otherwise each row becomes a
		// MyHash keyed by lower-cased column name.
		String[][] values=queryRowAndCol(sql);
		List resList = null;
		int i,k,row;
		int valuesLen=(values==null)?0:values.length;
		if(valuesLen>0){
			resList = new ArrayList();
			String[] names=queryColumnNames(sql);
			
			for(row=0;row<valuesLen;row++){
				i=0;		
				MyHash hash=new MyHash();
				for(k=i;k<names.length;k++){
					String fieldname = names[k].toLowerCase();
					hash.set(fieldname, values[row][k]);
				}
				resList.add(hash);
			}
		}
		return resList;
	}
	
	/**
	 * 删除日程
	 */
	public void delInfo(String id){
        String sql = new StringBuffer().append("delete from CalendarInfo where id='").append(id==null?null:id.replace("'","''")).append("'").toString();
        ExecSql(sql);
	}
	
	/**
	 * 日程详细信息
	 */
	public MyHash getCalendarInfo(String id){
		// Builds the same lower-cased MyHash as getCalendarList but returns only the first
		// matching row, or null if none match.
		String sql=new StringBuffer().append("select * from CalendarInfo where id='").append(id==null?null:id.replace("'","''")).append("'").toString();
		String[][] values=queryRowAndCol(sql);
		int i,k,row;
		int valuesLen=(values==null)?0:values.length;
		if(valuesLen>0){
			String[] names=queryColumnNames(sql);
			
			for(row=0;row<valuesLen;row++){
				i=0;		
				MyHash hash=new MyHash();
				for(k=i;k<names.length;k++){
					String fieldname = names[k].toLowerCase();
					hash.set(fieldname, values[row][k]);
				}
				return hash;
			}
		}
		return null;
	}	                     
                             
	public static void main(String args[]){
		
	}
	
	
	
	
	/**
	 * Returns the Monday and Sunday of the current week, formatted as yyyy, MM and dd joined by
	 * delim, and also prints them.
	 */
	public static String[] date(String delim){
		String[] datearray = new String[2];
		Calendar cal=Calendar.getInstance();
		Calendar cal2 =Calendar.getInstance();
		int year = cal.get(Calendar.YEAR); 
	    int month = cal.get(Calendar.MONTH)+1; 
	    int day = cal.get(Calendar.DAY_OF_MONTH);
	    int t_n=cal.get(Calendar.DAY_OF_WEEK);
	    // t_n is the number of days since Monday: Sunday maps to 6, Monday (2) to 0 and Wednesday
	    // (4) to 2. On a Wednesday the 3rd, monday is 1 and the range ends on the 7th.
	    if(t_n==Calendar.SUNDAY){
	    	t_n=6;
	    }else{
	    	t_n=t_n - 2;
	    }
	    // monday can fall to zero or below; Sunday the 2nd, for example, gives -4. The default
	    // lenient Calendar rolls such days back into the previous month, and rolls monday+6 past
	    // the month's end into the next month.
	    int monday=day-t_n;
	    cal.set(year,month-1,monday);
	    cal2.set(year,month-1,monday+6);
	    SimpleDateFormat sf = new SimpleDateFormat(new StringBuffer().append("yyyy").append(delim).append("MM").append(delim).append("dd").toString());
	    datearray[0]=sf.format(cal.getTime());
	    datearray[1]=sf.format(cal2.getTime());
	    
	    System.out.println(new StringBuffer().append(datearray[0]).append("   ").append(datearray[1]).toString());
	   return datearray;
	}
}
