/*
 * Stores the scoring items of a work check as a tree in workCheckStandardType and the bonus score
 * requests in workCheckScoreAdd. Items are keyed by objid, with superid as the parent, by1 as the
 * check id and tabindex as the display order. Bonus rows are grouped by nd, sortnum and department
 * under a parent item. The constructor creates the item table when it is absent, so every instance
 * can read and write it straight away, and new ids for both tables come from TableIndex counters.
 */
package com.hr.workCheck;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;

public class CheckStandardOP extends BaseDataOP
{
	
	public CheckStandardOP(Object pool)
	{
		super(pool);
		// Runs on every construction; the existence check below keeps it to a single CREATE.
		initTable();
	}
	
	private void initTable()
	{
		String sql = "CREATE TABLE workCheckStandardType ( objid int NOT NULL , superid int NOT NULL , typename varchar (200)  NOT NULL , descstr varchar (2000)  , khcycle varchar (50)  , khscopeflag int NULL,  khscope varchar (50)  , begingrade varchar (50)  , endgrade "+
		"varchar (50)  , increasegrade varchar (50)  , tabindex int NULL , whfs int NULL , by1 int NULL , by2 varchar (50)  , by3 varchar (150)  , by4 varchar (200)  , primary key(objid) ) ";
		if(!ifExistsTab("workCheckStandardType"))
			this.ExecSql(sql);
	}
	
	public String[][] getItemByDeptAdmin(int checkid)
	{
		// Returns the items of the check whose whfs flag is 1, as pairs of id and name.
		String sql = "select objid,typename from workCheckStandardType where whfs=1 and by1="+checkid;
		return this.queryRowAndCol(sql);		
	}	
	
	public boolean isHaveScoreItem(int postid, int parentid)
	{
		// Reads the separate workCheckStandard table; any row for the post under that parent makes
		// the result true.
		String sql = "select id from workCheckStandard where postid="+postid+" and parentid="+parentid;
		String val = this.querySingleData(sql);
		if(val==null) return false;
		else return true;
	}
	
	public static String getParentTypeName(int parentid, Object pool)
	{
		String sql = "select typename from workCheckStandardType where objid="+parentid;
		// A fresh BaseDataOP on the given pool runs the query, so no instance is needed, and the
		// result passes through IncString.formatNull.
		return IncString.formatNull((new BaseDataOP(pool)).querySingleData(sql));
	}
	
	public void addCheckStandard(MyHash hash)
	{
		String sql = "insert into workCheckStandardType(objid,superid,typename,descstr,"+
		"khscopeflag,khscope,khcycle,begingrade,endgrade,increasegrade,tabindex,whfs,by1,by2)"+
		"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		TableIndex inop = new TableIndex(pool);
		
		int objid = inop.getOkMaxID("workCheckStandardType","RunOffice","objid");
		// When the counter reports 1 or less, the item takes objid 1 and the counter is recorded
		// as 2; otherwise the counter's id is used directly.
		if(objid<=1)
		{
			inop.sysInfo("workCheckStandardType","2"); //记录当前MaxID
			objid = 1;
		}
		// tabindex starts equal to objid, so items first sort in id order until sortObj renumbers
		// them; the check id from the hash goes to by1, and khscopeflag and whfs default to 0.
		String[] vals = {String.valueOf(objid),hash.get("superid"),hash.get("typename"),
		hash.get("descstr"),String.valueOf(hash.get("khscopeflag",0)),hash.get("khscope"),hash.get("khcycle"),hash.get("begingrade"),hash.get("endgrade"),hash.get("increasegrade"),String.valueOf(objid),
		String.valueOf(hash.get("whfs",0)),String.valueOf(hash.get("checkid",0)),
		hash.get("by2")};
		ExecSql(sql,vals);	
	}
	
	/**
	 * 删除考核评分项
	 * @param objid
	 */
	
	public void deleteCheckStandard(int objid)
	{
		// Only the item row itself is removed; child items with this superid are not touched here.
		String sql = "delete from workCheckStandardType  where objid="+objid;
		ExecSql(sql);
	}
	
	/**
	 * 更新分项内容
	 * @param objid
	 */

	public void updateCheckStandard(int objid,MyHash hash)
	{
		// superid, tabindex and by1 are not updated, so the item keeps its parent, its place and
		// its check.
		String sql = "update  workCheckStandardType set typename=?,descstr=?,"+
		"khscopeflag=?,khscope=?,khcycle=?,begingrade=?,endgrade=?,increasegrade=?,whfs=?,by2=? where objid="+objid;
		String[] vals = {hash.get("typename"),hash.get("descstr"),String.valueOf(hash.get("khscopeflag",0)),
		hash.get("khscope"),hash.get("khcycle"),hash.get("begingrade"),hash.get("endgrade"),hash.get("increasegrade"),String.valueOf(hash.get("whfs",0)),
		hash.get("by2")};
		ExecSql(sql,vals);	
	}	
	
	/**
	 * 取办管打分标志
	 */
	public int getWhfs(int parentid)
	{
		String sql = "select whfs from workCheckStandardType where objid="+parentid;
		// A missing item or a null flag gives 0.
		return IncString.formatNull(querySingleData(sql),0);
	}	
	
	public String[][] getTypeList(int superid, int checkid)
	{
		String sql = "select objid,typename,descstr,khscope,khcycle,"+
		"begingrade,endgrade,increasegrade,whfs from workCheckStandardType where superid="+superid+" and by1="+checkid+" order by tabindex";
		return queryRowAndCol(sql);
	}
	
	public MyHash getTypeInfo(int objid)
	{
		String sql = "select * from workCheckStandardType where objid="+objid;
		MyHash hash = new MyHash();
		// Column names and values come from the same query, so vals[i] belongs to cols[i]; keys
		// are stored without regard to case.
		String[] cols = queryColumnNames(sql);
		String[] vals = queryLine(sql);
		// childcount counts direct children only, e.g. 0 for a leaf item.
		sql = "select count(objid) from workCheckStandardType where superid="+objid;
		int childcount = IncString.formatNull(querySingleData(sql),0);
		for(int i=0;i<cols.length;i++)
			hash.setIgnoreCase(cols[i],IncString.formatNull(vals[i]));
		hash.setIgnoreCase("childcount",String.valueOf(childcount));
		return hash;
	}
	
	public void sortObj(String[] ids)
	{
		// Array positions become tabindex 1..n, e.g. ids {9,4} set item 9 to 1 and item 4 to 2.
		for(int i=0;i<ids.length;i++)
			ExecSql("update workCheckStandardType set tabindex="+(i+1)+" where objid=?",new String[]{ids[i]});
	}
	
	public int addWorkCheckScoreAdd(MyHash hash) 
	{
		String sql;
		TableIndex index = new TableIndex(pool);
		// The new id is returned so the caller can later update or delete this row; score and flag
		// start at "0" and parentid defaults to -1.
		int max = index.getOkMaxID("workCheckScoreAdd","RunOffice","id");
		sql = "insert into workCheckScoreAdd(parentid,id,deptid,nd,sortnum,userid,name,applyscore,score,flag,introduce,sessionid)"+
		"values(?,?,?,?,?,?,?,?,?,?,?,?)";
		String[] values = {String.valueOf(hash.get("parentid",-1)),String.valueOf(max),hash.get("deptid"),hash.get("nd"),hash.get("sortnum"),
		hash.get("userid"),hash.get("name"),hash.get("applyscore"),"0","0",hash.get("introduce"),hash.get("sessionid")};
		ExecSql(sql,values);
		return max;
	}
	
	public void updateWorkCheckScoreAdd(int max, MyHash hash) 
	{
		String sql = "update workCheckScoreAdd set name=?,applyscore=?,introduce=? where id="+max;
		String[] values = {hash.get("name"),hash.get("applyscore"),hash.get("introduce")};
		ExecSql(sql,values);
	}
		
	public void delWorkCheckScoreAdd(int objid) 
	{
		String sql = "delete from workCheckScoreAdd where id="+objid;
		ExecSql(sql);
	}
	
	public void updateScoreMapping(int parentid, int nd, int sortnum, int deptid, int dbparentid) 
	{
		// Moves every bonus row of one nd, sortnum and department from parent dbparentid to
		// parentid.
		String sql = "update workCheckScoreAdd set parentid="+parentid+" where nd="+nd+
		" and sortnum="+sortnum+" and deptid="+deptid+" and parentid="+dbparentid;
		ExecSql(sql);
	}
	
	public void delWorkCheckDeptScoreAdd(int nd,int sortnum,int deptid)
	{
		// Removes the department's rows for that nd and sortnum under every parent.
		String sql = "delete from workCheckScoreAdd where nd="+nd+" and sortnum="+sortnum+" and deptid="+deptid;
		ExecSql(sql);
	}
	
	public String[][] getWorkCheckScoreAddList(int parentid, int nd, int sortnum, int deptid) 
	{
		String sql = "select id,name,applyscore,introduce from workCheckScoreAdd where nd="+nd+" and sortnum="+sortnum+
		" and parentid="+parentid+" and deptid="+deptid;
		return queryRowAndCol(sql);
	}
	
	public static void main(String[] args)
	{
		// Prints 21 lines, from {"0.0","+0.0"} to {"10.0","+10.0"}, in steps of 0.5.
		for(double i=0;i<=10;i+=0.5)
		{
			System.out.println("{\""+i+"\",\"+"+i+"\"}");
		}
	}
}
