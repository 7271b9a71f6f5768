/*
 * Records cell edits to a modify-log table, lets an edit be undone from that log, and pages
 * through the log for display. writelog is the single write path: it keeps one row per cell and
 * user, replacing any earlier one. gorollback reads a log row, puts its old value back into the
 * source table, and then calls writelog with the two values swapped, so the undo is logged over
 * the original entry. getModifyList returns that log newest first with ids turned into names.
 */
package com.hr.hrm;

import com.hr.basic.Parm;
import com.hr.data.Session_Bean;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

public class ModifyLog extends BaseDataOP
{

	public ModifyLog(Object pool)
	{
		super(pool);
	}

	/**
	 * Stores one edit; parm must carry "userid" and "userid_sess", which fill the last two
	 * columns.
	 */
	public void writelog(String cellename, String cellcname, String tablename,
			String oldvalue,
			String newvalue, String primarykey, String fieldid, String subid,
			MyHash parm) {
		/* 首先查看系统表中是否有这记录 */
		TableIndex tableIndex = new TableIndex(pool);
		// The new row's id comes from the shared index table, not from the log table itself.
		int id = tableIndex.getMaxID("hrmmodifylog");
		/* 如果第一次写,这系统中的日志表肯定为空,则根据系统表的索引来设置 */

		if (id == 1 && tableIndex.getMaxID("hrmmodifylog") == 1) {
			tableIndex.sysInfo("hrmmodifylog", "3");
		}
		String userid = parm.getIgnoreCase("userid");
		 
		 // Removing the earlier row for this cell and user first means the log holds at most one
		 // entry per pair.
		 String sql = "delete from "+tab.get("hrmmodifylog","runinfo")+" where cellename=? and userid=?"; 
		 this.ExecSql(sql, new String[] { cellename, userid });
		/* 然后插入记录 */
		String values[] = { cellename, cellcname, tablename,
				oldvalue, newvalue, primarykey, fieldid, subid, userid,parm.getIgnoreCase("userid_sess")};
		// id and the timestamp are put into the SQL text; the other ten values go in as parameters
		// in the order of values.
		sql = "insert into " + tab.get("hrmmodifylog","runinfo") +
			"(id,modifydate,cellename,cellcname,tablename,oldvalue,newvalue,rowid,fieldid,subid,userid,userId_sess)"
				+ "values(" + id+ ",'"+Md5.date("yyyy-MM-dd HH:mm:ss")+"',?,?,?,?,?,?,?,?,?,?)";
		this.ExecSql(sql, values);
	}
	
	/* 得到资源的名称 */
	public String getResourceinfo(String currV) {
		// An empty code returns "" without querying; single quotes are doubled before the value is
		// placed in the SQL.
		if (currV.equals(""))
			return "";
		String name = querySingleData("select name from resourceinfo where codekey ='"
				+ currV.replace("'", "''") + "'");
		return IncString.formatNull(name);
	}
	
	/* 撤消 */
	public void gorollback(HttpServletRequest request)
	{
		int fid = Parm.getValueInt(request,"fid",0);
		// Only fid 1 does anything; any other value, or an objids that is missing or not above
		// zero, returns at once.
		if(fid==1)/*代码撤消*/
		{
			int objid = Parm.getValueInt(request,"objids",0);
			if(objid<=0)return;
		
			String sql="";
			
			/* 回朔前的几个信息 */
			Session_Bean bean_sess = (Session_Bean)request.getSession().getAttribute("bean_sess");
			// With no session bean the acting user is recorded as 0.
			int userid_sess = bean_sess != null ? bean_sess.getUserid_Sess() : 0;
			
			sql = "select cellename,tablename,oldvalue, newvalue,"
					+ "userid,cellcname,rowid,fieldid,subid from " +tab.get("hrmmodifylog","runinfo")+
					" where id="+objid;
			// info's indexes follow the select list: 0 is cellename, 6 is rowid, 8 is subid.
			String info[] = queryLine(sql);
			
			/* 获得日志记录中的值 */
			String cellename = info[0];
			String tablename= info[1];
			String oldvalue = info[2];
			String newvalue = info[3];
			String userid = info[4];
			String cellcname = info[5];
			String rowid = info[6];
			String fieldid = info[7];
			String subid = info[8];
			/*首先写到对应的表中*/
			sql = "update "+tab.get(tablename,"runinfo")+
			" set "+cellename+"=? where id=?";
			// The column name from the log is put into the SQL; the restored value and the row id
			// are parameters.
			ExecSql(sql, new String[] { oldvalue, rowid });
					
			MyHash parm=new MyHash();
			parm.setIgnoreCase("userid",userid);
			parm.setIgnoreCase("userid_sess",userid_sess+"");
			
			// newvalue and oldvalue are passed swapped, so the log now shows the restored value as
			// the new one.
			writelog(cellename, cellcname, tablename,newvalue,oldvalue,
					rowid, fieldid, subid, parm);

	
		}
	}
	
	/* 得到日志内容列表*/
	public String[][] getModifyList(int offset,int rows)
	{
		/* 字段名 */
		String fieldNames = "id,cellcname,oldvalue,newvalue, (select name from "
				+ tab.get("HRMFieldset","runinfo")
				+ " where id=subid) as subname,"
				+ " (select name from "
				+ tab.get("userinfo","runadmin")
				+ " where id=userid) as username,"
				+ " (select name from "
				+ tab.get("userinfo","runadmin")
				+ " where id=userId_sess) as username_sess," + " modifydate,"
				+ " (select appendMode from " + tab.get("HRMFieldItem","runinfo") + " where id=fieldid)"
				+" as appendMode" ;
		/* 区别字段 */
		String filterField = "id";
		/* 表名 */
		String tablename = tab.get("hrmmodifylog","runinfo");
		/* 约束条件 */
		String conditon = "";
		/* 排序 */
		String orderby = " order by modifydate desc";
		/* 具体的日志列表集合 */
		 
		return queryRowAndCol(rows, offset, fieldNames, filterField, tablename,
				conditon, orderby);

	}
	/**
	 * Prints the text after "subset_": 7 is its length, so this sample prints "47".
	 */
	public static void main(String args[])
	{
		String value = "select varchar_field_47_506 from runinfo.dbo.subset_47";
		int indexof = value.indexOf("subset_");
		int subid=1;
		if(indexof!=-1)
			System.out.println(value.substring(indexof+7));
	}
}
