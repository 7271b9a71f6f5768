/*
 * Stores and queries free tasks: ad hoc tasks that a user writes and assigns to users or
 * departments, who can then reply to them and forward them to further targets. Four tables hold
 * the data: task rows, target rows (flag 1 for the original targets, flag 2 for forward targets),
 * attachment rows (sysid 1 for task files, 2 for reply files) and reply rows. Each insert takes a
 * new id from TableIndex. Attachments are inserted first with a parent id below 1 and are later
 * linked to their task or reply through the sessionid they were uploaded under.
 */
package com.hr.mission;

import com.hr.info.InfoPermit;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * All SQL runs through the inherited BaseDataOP helpers on the pool given to the constructor,
 * which TableIndex instances here also reuse.
 */
public class FreeTask extends BaseDataOP
{
	public FreeTask(Object pool)
	{
		super(pool);
	}

	/**
	 * Builds the four table definitions and creates each table that ifExistsTab does not report
	 * under "RunInfo", so calling this again leaves existing tables untouched.
	 */
	public void createTab()
	{
		// Each row gives a column name, type and length, then two flags that differ only for objid
		// ("0","1" against "1","0" for every other column).
		String[][] FREETASKINFO =
			{
			{ "objid", Constants.fieldTypeNumber, "9", "0", "1" },
			{ "taskflag", Constants.fieldTypeNumber, "9", "1", "0" },
			{ "taskname", "varchar", "200", "1", "0" },
			{ "writeuser", Constants.fieldTypeNumber, "9", "1", "0" },
			{ "writedate", "varchar", "50", "1", "0" },
			{ "viewflag", Constants.fieldTypeNumber, "9", "1", "0" },
			{ "enddate", "varchar", "50", "1", "0" },
			{ "descstr", Constants.fieldTypetext, "16", "1", "0" },
			{ "by1", "varchar", "100", "1", "0" },
			{ "by2", "varchar", "100", "1", "0" },
			{ "by3", "varchar", "100", "1", "0" },
			{ "by4", "varchar", "100", "1", "0" } };
		String[][] FREETASKROLES =
			{
			{ "objid", Constants.fieldTypeNumber, "9", "0", "1" },
			{ "taskid", Constants.fieldTypeNumber, "9", "1", "0" },
			{ "targetid", Constants.fieldTypeNumber, "9", "1", "0" },
			{ "tabindex", Constants.fieldTypeNumber, "9", "1", "0" },
			{ "flag", Constants.fieldTypeNumber, "9", "1", "0" },
			{ "sourceid", Constants.fieldTypeNumber, "9", "1", "0" },
			{ "descstr", "varchar", "200", "1", "0" },
			{ "reobjid", Constants.fieldTypeNumber, "9", "1", "0" } };
		String[][] FREETASKATTACHS =
			{
			{ "objid", Constants.fieldTypeNumber, "9", "0", "1" },
			{ "taskid", Constants.fieldTypeNumber, "9", "1", "0" },
			{ "sysid", Constants.fieldTypeNumber, "9", "1", "0" },
			{ "filename", "varchar", "200", "1", "0" },
			{ "savename", "varchar", "200", "1", "0" },
			{ "filesize", "varchar", "50", "1", "0" },
			{ "sessionid", "varchar", "200", "1", "0" } };
		String[][] REPFREETASK =
			{
			{ "objid", Constants.fieldTypeNumber, "9", "0", "1" },
			{ "taskid", Constants.fieldTypeNumber, "9", "1", "0" },
			{ "roleobjid", Constants.fieldTypeNumber, "9", "1", "0" },
			{ "revertuserid", Constants.fieldTypeNumber, "9", "1", "0" },
			{ "revertpcontent", Constants.fieldTypetext, "16", "1", "0" },
			{ "reverttime", "varchar", "50", "1", "0" },
			{ "remoteip", "varchar", "50", "1", "0" } };
		createTab("freetaskinfo", FREETASKINFO);
		createTab("freetaskroles", FREETASKROLES);
		createTab("freetaskAttachs", FREETASKATTACHS);
		createTab("repfreeTask", REPFREETASK);
	}

	/**
	 * Physical table names come from tab.get with the "RunInfo" group, the same lookup every query
	 * in this class uses.
	 */
	private void createTab(String tabName, String[][] fields)
	{
		if (!ifExistsTab(tabName, "RunInfo"))
			ExecSql(Constants.BuildCreateTabSql(tab.get(tabName, "RunInfo"), fields));
	}

	/**
	 * Returns an empty MyHash when no task has this objid; otherwise each selected column,
	 * including the joined writer name, becomes a case-insensitive key.
	 */
	public MyHash getFreeTask(int taskid)
	{
		MyHash hash = new MyHash();
		String sql = new StringBuffer().append("select ftk.objid,ftk.taskflag,ftk.taskname,ftk.writeuser,ftk.writedate,ftk.viewflag,ftk.enddate,ftk.by1,ftk.by2,ftk.by3,ftk.by4,ui.writeusername,ftk.descstr from ").append(tab.get("freetaskinfo", "RunInfo")).append(" ftk").append(" left join(select id,name as writeusername from ").append(tab.get("UserInfo", "RunAdmin")).append(") ui on ui.id=ftk.writeuser").append(" where ftk.objid=").append(taskid).toString();
		// Column names and values come from two separate runs of the same SQL, so index i in
		// colnames must match index i in vals.
		String[] colnames = queryColumnNames(sql);
		String[] vals = queryLine(sql);
		if (vals != null)
			for (int i = 0; i < vals.length; i++)
				hash.setIgnoreCase(colnames[i], IncString.formatNull(vals[i]));
		return hash;
	}

	// 目标人ID |目标人名称 顺序 taskid
	public String[][] getFreeTaskTargetList(int taskid)
	{
		// Lists the original targets (flag 1) in tabindex order, which is insertion order because
		// tabindex is set to the row's own objid on insert.
		String sql = new StringBuffer().append("select ftr.objid,ftr.targetid,ui.name,de.name from ").append(tab.get("freetaskroles", "RunInfo")).append(" ftr").append(" left join(select id,name from ").append(tab.get("UserInfo", "RunAdmin")).append(") ui on ui.id=ftr.targetid").append(" left join(select id,name from ").append(tab.get("DeptInfo", "RunAdmin")).append(") de on de.id=ftr.targetid").append(" where flag=1 and taskid=").append(taskid).append(" order by ftr.tabindex").toString();
		String[][] temp = queryRowAndCol(sql);
		String[][] vals = null;
		if (temp != null)
		{
			int len = temp.length;
			vals = new String[len][3];
			for (int i = 0; i < len; i++)
			{
				String objid = temp[i][0];
				int targetid = IncString.formatInt(temp[i][1]);
				String name = null;
				// The target id decides which join supplies the name: 10391 takes the user-table
				// name in column 2, while 53 takes the department name in column 3.
				if (targetid > 10000)
					name = temp[i][2];
				else
					name = temp[i][3];
				vals[i][0] = objid;
				vals[i][1] = String.valueOf(targetid);
				vals[i][2] = name;
			}
		}
		// Callers get a zero-length array rather than null when the task has no targets.
		if (vals == null)
			vals = new String[0][0];
		return vals;
	}

	// 转发目标人: ID |目标人名称 ID |目标人名称 ... 依次类推
	public String[][] getReFreeTaskTargetList(int reobjid)
	{
		// Same shape as getFreeTaskTargetList, but selects the forward targets (flag 2) attached
		// to one reply through reobjid.
		String sql = new StringBuffer().append("select ftr.objid,ftr.targetid,ui.name,de.name from ").append(tab.get("freetaskroles", "RunInfo")).append(" ftr").append(" left join(select id,name from ").append(tab.get("UserInfo", "RunAdmin")).append(") ui on ui.id=ftr.targetid").append(" left join(select id,name from ").append(tab.get("DeptInfo", "RunAdmin")).append(") de on de.id=ftr.targetid").append(" where flag=2 and reobjid=").append(reobjid).append(" order by ftr.tabindex").toString();
		String[][] temp = queryRowAndCol(sql);
		String[][] vals = null;
		if (temp != null)
		{
			int len = temp.length;
			vals = new String[len][3];
			for (int i = 0; i < len; i++)
			{
				String objid = temp[i][0];
				int targetid = IncString.formatInt(temp[i][1]);
				String name = null;
				if (targetid > 10000)
					name = temp[i][2];
				else
					name = temp[i][3];
				vals[i][0] = objid;
				vals[i][1] = String.valueOf(targetid);
				vals[i][2] = name;
			}
		}
		if (vals == null)
			vals = new String[0][0];
		return vals;
	}

	// type:1、我的任务 2、待处理任务 3、已处理任务
	public String[][] getFreeTaskList(int UserId, int type, String orderby)
	{
		String sql = null;
		// Type 1 lists tasks the user wrote, with placeholder roleid, writer name and reply count.
		// Types 2 and 3 list tasks aimed at the user or any of their departments: 2 keeps those
		// the user has not replied to (recount is null), 3 those with at least one reply. The
		// orderby text is appended directly, so it must start with a space, e.g. " order by
		// writedate desc".
		switch (type)
		{
			case 1:
				sql = new StringBuffer().append("select objid,taskflag,taskname,writeuser,writedate,viewflag,enddate,by1,by2,by3,by4,'-1' as roleid,'writeusername' as writeusername,'0' as recount from ").append(tab.get("freetaskinfo", "RunInfo")).append(" where writeuser=").append(UserId).append(orderby).toString();
				break;
			case 2:
			case 3:
				// The department list is joined after a leading comma and one trailing comma is
				// stripped: for user 5 with departments "3,7," the list becomes in(5,3,7), and
				// with no departments "," becomes "" giving in(5).
				sql = new StringBuffer().append("select distinct fti.objid,fti.taskflag,fti.taskname,fti.writeuser,fti.writedate,fti.viewflag,fti.enddate,fti.by1,fti.by2,fti.by3,fti.by4,'0' as roleid,ui.writeusername,repft.recount from ").append(tab.get("freetaskinfo", "RunInfo")).append(" fti").append(" left join(select objid as roleid,taskid,targetid,flag,sourceid,descstr from  ").append(tab.get("freetaskroles", "RunInfo")).append(") rtr on rtr.taskid=fti.objid").append(" left join(select id,name as writeusername from ").append(tab.get("UserInfo", "RunAdmin")).append(") ui on ui.id=fti.writeuser").append(" left join(select taskid,count(objid) as recount from  ").append(tab.get("repfreetask", "RunInfo")).append(" where revertuserid=").append(UserId).append(" group by taskid) repft on repft.taskid=fti.objid").append(" where rtr.targetid in(").append(UserId).append(("," + InfoPermit.getUserDepts(UserId, this)).replaceFirst(",$", "")).append(")").append(" and repft.recount is ").append(type == 2 ? "null" : "not null").append(orderby).toString();
				break;
		}

		String[][] vals = queryRowAndCol(sql);
		if (vals == null)
			vals = new String[0][0];
		return vals;
	}

	/**
	 * Static so callers can pass any BaseDataOP. Counts distinct tasks aimed at the user or their
	 * departments that have no reply row from that user, matching the type 2 list; a null result
	 * becomes 0.
	 */
	public static int getDealFreeTaskCount(int UserId, BaseDataOP op)
	{
		String sql = new StringBuffer().append("select  count(distinct fti.objid) from ").append(tab.get("freetaskinfo", "RunInfo")).append("  fti ").append(" left join(select  taskid,targetid,flag  from  ").append(tab.get("freetaskroles", "RunInfo")).append(") rtr on rtr.taskid=fti.objid ").append(" left join(select taskid,objid as repid  from ").append(tab.get("repfreetask", "RunInfo")).append(" where revertuserid=").append(UserId).append(" ) repft on repft.taskid=fti.objid ").append(" where rtr.targetid in(").append(UserId).append(("," + InfoPermit.getUserDepts(UserId, op)).replaceFirst(",$", "")).append(")").append(" and repft.repid is null ").toString();
		return IncString.formatNull(op.querySingleData(sql), 0);
	}

	public String[][] getReFreeTaskList(int taskid, int reverUserId)
	{
		// A reply user id of 0 or less drops the user filter and returns every reply to the task.
		// Sorting on the text reverttime is chronological because it is written as "yyyy-MM-dd
		// HH:mm:ss".
		String sql = new StringBuffer().append("select reft.taskid,reft.roleobjid,reft.objid,reft.revertpcontent,reft.revertuserid,reft.reverttime,reft.remoteip,ui.revertusername from ").append(tab.get("repfreeTask", "RunInfo")).append(" reft").append(" left join(select id,name as revertusername from ").append(tab.get("UserInfo", "RunAdmin")).append(") ui on ui.id=reft.revertuserid").append(" where reft.taskid=").append(taskid).append(reverUserId > 0 ? new StringBuffer().append(" and reft.revertuserid=").append(reverUserId).toString() : "").append(" order by reft.reverttime").toString();

		String[][] vals = queryRowAndCol(sql);
		if (vals == null)
			vals = new String[0][0];
		return vals;
	}

	// 添加
	public void addFreeTask(MyHash hash, int UserId)
	{
		TableIndex indexop = new TableIndex(pool);
		// When getMaxID returns 1 or less, sysInfo is called with "2" and this row takes id 1; the
		// same step appears before every insert in this class.
		int taskid = indexop.getMaxID("freetaskinfo");
		if (taskid <= 1)
		{
			indexop.sysInfo("freetaskinfo", "2");
			taskid = 1;
		}
		String sql = new StringBuffer().append("insert into ").append(tab.get("freetaskinfo", "RunInfo")).append("(objid,taskflag,taskname,writeuser,writedate,viewflag,enddate,descstr)").append("values(?,?,?,?,?,?,?,?)").toString();
		// New tasks always start with taskflag 1 and are stamped with the current time; viewflag
		// falls back to 0 when absent.
		String[] vals =
			{ String.valueOf(taskid), "1", hash.getIgnoreCase("taskname"), String.valueOf(UserId), Md5.date("yyyy-MM-dd HH:mm:ss"), String.valueOf(hash.get("viewflag", 0)), hash.getIgnoreCase("enddate"), hash.getIgnoreCase("descstr") };
		ExecSql(sql, vals);
		// 目标
		String actorids = hash.getIgnoreCase("actorids");
		String[] arry = Md5.split(actorids, ",");
		int objid;
		for (int i = 0; i < arry.length; i++)
		{
			objid = indexop.getMaxID("freetaskroles");
			if (objid <= 1)
			{
				indexop.sysInfo("freetaskroles", "2");
				objid = 1;
			}
			sql = new StringBuffer().append("insert into ").append(tab.get("freetaskroles", "RunInfo")).append("(taskid,objid,targetid,tabindex,flag)").append("values(?,?,?,?,?)").toString();
			// One target row per comma-separated actor id, each with flag 1 and tabindex equal to
			// its own objid.
			vals = new String[]
				{ String.valueOf(taskid), String.valueOf(objid), arry[i], String.valueOf(objid), "1" };
			ExecSql(sql, vals);
		}
		// 附件
		String sessionid = hash.getIgnoreCase("sessionid");
		// sysid类型 1：任务附件 2：回复附件；taskid<1 表示尚未关联
		sql = new StringBuffer().append("update ").append(tab.get("freetaskAttachs", "RunInfo")).append(" set taskid=").append(taskid).append(" where sysid=1 and taskid<1 and sessionid=?").toString();
		// Links files uploaded earlier under the same sessionid with a parent id below 1 to the
		// new task, so attachments must be added before this method runs.
		ExecSql(sql, new String[] { sessionid });
	}

	// 跟据taskid判断sysid 1 跟据 roleid / objid 2
	public void addAttachs(int parentid, String filename, String savename, int sysid, String filesize, String sessionid)
	{
		// The parentid is stored in the taskid column: a task id for sysid 1, a reply objid for
		// sysid 2. A parentid below 1 leaves the file pending until addFreeTask or
		// addReFreeTaskInfo links it by sessionid.
		TableIndex indexop = new TableIndex(pool);
		int objid = indexop.getMaxID("freetaskAttachs");
		if (objid <= 1)
		{
			indexop.sysInfo("freetaskAttachs", "2");
			objid = 1;
		}
		String sql = new StringBuffer().append("insert into ").append(tab.get("freetaskAttachs", "RunInfo")).append("").append("(objid,taskid,sysid,filename,savename,filesize,sessionid)").append("values(?,?,?,?,?,?,?)").toString();
		String[] values =
			{ String.valueOf(objid), String.valueOf(parentid), String.valueOf(sysid), filename, savename, filesize, sessionid };
		ExecSql(sql, values);
	}

	// 转发任务
	public void addReFreeTaskInfo(int taskid, int roleid, int UserId_sess, MyHash hash)
	{
		TableIndex indexop = new TableIndex(pool);
		int objid = indexop.getMaxID("repfreeTask");
		if (objid <= 1)
		{
			indexop.sysInfo("repfreeTask", "2");
			objid = 1;
		}
		// Saves a reply by the session user, stamped with the current time and the given remote
		// IP. Its objid is reused as reobjid on the forward targets and as the parent id of its
		// files.
		String sql = new StringBuffer().append("insert into ").append(tab.get("repfreeTask", "RunInfo")).append("(taskid,roleobjid,objid,revertuserid,revertpcontent,reverttime,remoteip)").append("values(?,?,?,?,?,?,?)").toString();
		String[] values =
			{ String.valueOf(taskid), String.valueOf(roleid), String.valueOf(objid), String.valueOf(UserId_sess), hash.getIgnoreCase("revertpcontent"), Md5.date("yyyy-MM-dd HH:mm:ss"), hash.getIgnoreCase("remoteip") };
		ExecSql(sql, values);
		String actorids = hash.getIgnoreCase("actorids");
		String[] arry = Md5.split(actorids, ",");
		for (int i = 0; i < arry.length; i++)
		{
			int roleobjid = indexop.getMaxID("freetaskroles");
			if (roleobjid <= 1)
			{
				indexop.sysInfo("freetaskroles", "2");
				roleobjid = 1;
			}
			sql = new StringBuffer().append("insert into ").append(tab.get("freetaskroles", "RunInfo")).append("(taskid,objid,targetid,tabindex,flag,sourceid,descstr,reobjid)").append("values(?,?,?,?,?,?,?,?)").toString();
			// Forward targets get flag 2, sourceid set to the replying user and reobjid set to the
			// reply, which is how getReFreeTaskTargetList finds them.
			String[] vals =
				{ String.valueOf(taskid), String.valueOf(roleobjid), arry[i], String.valueOf(roleobjid), "2", String.valueOf(UserId_sess), "", String.valueOf(objid) };
			ExecSql(sql, vals);
		}
		// 附件
		String sessionid = hash.getIgnoreCase("sessionid");
		// sysid类型 1：任务附件 2：回复附件；taskid<1 表示尚未关联
		sql = new StringBuffer().append("update ").append(tab.get("freetaskAttachs", "RunInfo")).append(" set taskid=").append(objid).append(" where sysid=2 and taskid<1 and sessionid=?").toString();
		// Reply files are linked to the reply objid, not the task id, which is why deleteFreeTask
		// looks them up through the reply table.
		ExecSql(sql, new String[] { sessionid });
	}

	/**
	 * Returns rows of objid, taskid, sysid, filename, savename and filesize; taskid holds a reply
	 * objid when sysid is 2.
	 */
	public String[][] getAttachs(int taskid, int sysid)
	{
		String sql = new StringBuffer().append("select objid,taskid,sysid,filename,savename,filesize from ").append(tab.get("freetaskAttachs", "RunInfo")).append(" where taskid=").append(taskid).append(" and sysid=").append(sysid).toString();
		String[][] vals = queryRowAndCol(sql);
		if (vals == null)
			vals = new String[0][0];
		return vals;
	}

	/**
	 * Returns a zero-length array when no attachment has this objid.
	 */
	public String[] getAttachInfo(int attachmentid)
	{
		String sql = new StringBuffer().append("select objid,taskid,sysid,filename,savename,filesize from ").append(tab.get("freetaskAttachs", "RunInfo")).append(" where objid=").append(attachmentid).toString();
		String[] vals = queryLine(sql);
		if (vals == null)
			vals = new String[0];
		return vals;
	}

	// type 1: taskid 2: revert objid 3: attach objid
	public void deleteFreeTask(int objid, int type)
	{
		// Type 1 removes a whole task with its targets, replies and both kinds of files; type 2
		// removes one reply and its files; type 3 removes a single attachment row. Any other type
		// does nothing.
		switch (type)
		{
			// Reply files are removed before the reply rows because the subquery finds them
			// through repfreeTask; reversing these two steps would leave those files behind.
			case 1:
				// free taskinfo
				ExecSql(new StringBuffer().append("delete from ").append(tab.get("freetaskinfo", "RunInfo")).append(" where objid=").append(objid).toString());
				// task roles
				ExecSql(new StringBuffer().append("delete from ").append(tab.get("freetaskroles", "RunInfo")).append(" where taskid=").append(objid).toString());
				// delete revert attachs
				ExecSql(new StringBuffer().append("delete from ").append(tab.get("freetaskAttachs", "RunInfo")).append(" where sysid=2 and taskid in(select objid from ").append(tab.get("repfreeTask", "RunInfo")).append(" where taskid=").append(objid).append(")").toString());
				// delete revert task
				ExecSql(new StringBuffer().append("delete from ").append(tab.get("repfreeTask", "RunInfo")).append(" where taskid=").append(objid).toString());
				// delete attachs
				ExecSql(new StringBuffer().append("delete from ").append(tab.get("freetaskAttachs", "RunInfo")).append(" where sysid=1 and taskid=").append(objid).toString());
				break;
			// Only the reply and its sysid 2 files are removed here.
			case 2:
				// delete revert task
				ExecSql(new StringBuffer().append("delete from ").append(tab.get("repfreeTask", "RunInfo")).append(" where objid=").append(objid).toString());
				// delete attachs
				ExecSql(new StringBuffer().append("delete from ").append(tab.get("freetaskAttachs", "RunInfo")).append(" where sysid=2 and taskid=").append(objid).toString());
				break;
			case 3:
				ExecSql(new StringBuffer().append("delete from ").append(tab.get("freetaskAttachs", "RunInfo")).append(" where objid=").append(objid).toString());
				break;
		}
	}

	/**
	 * Overwrites name, viewflag, end date, taskflag and description, then rebuilds the flag 1
	 * target rows from actorids; forward targets with flag 2 are kept.
	 */
	public void updateFreeTask(int taskid, MyHash hash)
	{
		TableIndex indexop = new TableIndex(pool);
		String sql = new StringBuffer().append("update ").append(tab.get("freetaskinfo", "RunInfo")).append(" set taskname=?,viewflag=?,enddate=?,taskflag=?,descstr=?").append(" where objid=").append(taskid).toString();
		String[] vals =
			{ hash.getIgnoreCase("taskname"), String.valueOf(hash.get("viewflag", 0)), hash.getIgnoreCase("enddate"), hash.getIgnoreCase("taskflag"), hash.getIgnoreCase("descstr") };
		ExecSql(sql, vals);
		// first dele role
		ExecSql(new StringBuffer().append("delete ").append(tab.get("freetaskroles", "RunInfo")).append(" where taskid=").append(taskid).append(" and flag=1").toString());
		// New target rows are numbered like in addFreeTask, so the refreshed list is ordered by
		// the new objids.
		String actorids = hash.getIgnoreCase("actorids");
		String[] arry = Md5.split(actorids, ",");
		int objid;
		for (int i = 0; i < arry.length; i++)
		{
			objid = indexop.getMaxID("freetaskroles");
			if (objid <= 1)
			{
				indexop.sysInfo("freetaskroles", "2");
				objid = 1;
			}
			sql = new StringBuffer().append("insert into ").append(tab.get("freetaskroles", "RunInfo")).append("(taskid,objid,targetid,tabindex,flag)").append("values(?,?,?,?,?)").toString();
			vals = new String[]
				{ String.valueOf(taskid), String.valueOf(objid), arry[i], String.valueOf(objid), "1" };
			ExecSql(sql, vals);
		}
	}

	/**
	 * Takes a comma-separated mix of department and user ids, drops any department nested under
	 * another selected one and any user inside a selected department, and returns the kept ids and
	 * names in the caller's original order. Blank or null input returns null.
	 */
	public MyHash filterSelectObjs(String idsstr)
	{
		if (idsstr == null || idsstr.trim().equals(""))
			return null;
		MyHash hash = new MyHash();
		MyHash namehash = new MyHash();
		String[] idarray = Md5.split(idsstr, ",");
		idsstr = null;
		for (int i = 0; i < idarray.length; i++)
		{
			// Maps each raw id to its input position for the final sort, while the SQL list uses
			// the integer form of each id.
			hash.set(idarray[i], String.valueOf(i));
			String numid = String.valueOf(IncString.formatInt(idarray[i]));
			if (idsstr == null)
				idsstr = numid;
			else
				idsstr = new StringBuffer().append(idsstr).append(",").append(numid).toString();
		}
		// 取部门信息 取 id Hierarchy
		String sql = new StringBuffer().append("select id,name,Hierarchy from ").append(tab.get("deptinfo", "runadmin")).append(" where id in(").append(idsstr).append(")").append(" order by Hierarchy").toString();
		// Departments come back sorted by Hierarchy, so a department whose Hierarchy is a prefix
		// of another's is seen first and kept.
		String[][] values = queryRowAndCol(sql);
		int len = values == null ? 0 : values.length;
		String msg = null;
		List hierlist = new ArrayList();
		List useidlist = new ArrayList();
		for (int i = 0; i < len; i++)
		{
			String id = values[i][0];
			String name = values[i][1];
			String Hierarchy = values[i][2];
			int size = hierlist.size();
			if (size == 0)
			{
				namehash.set(id, name);
				useidlist.add(id);
				hierlist.add(Hierarchy);
			}
			else
			{
				boolean exec = true;
				for (int j = 0; j < size; j++)
				{
					String beforhier = (String) hierlist.get(j);
					// A department is dropped when its Hierarchy starts with one already kept:
					// with 53 at "01" and 57 at "0103", 57 is skipped and its name goes into the
					// message.
					if (Hierarchy.startsWith(beforhier))
					{
						exec = false;
						break;
					}
				}
				if (exec == true)
				{
					namehash.set(id, name);
					useidlist.add(id);
					hierlist.add(Hierarchy);
				}
				else
				{
					if (msg == null)
						msg = name;
					else
						msg = new StringBuffer().append(msg).append(",").append(name).toString();
				}
			}
		}
		// 取人员信息 取 dept_id id Hierarchy
		sql = new StringBuffer().append("select ui.dept_id,ui.id,ui.name,de.Hierarchy from ").append(tab.get("userinfo", "runadmin")).append(" ui").append(" left join(").append(" select id,name,Hierarchy from ").append(tab.get("deptinfo", "runadmin")).append(" ) de on de.id=ui.dept_id").append(" where ui.id in(").append(idsstr).append(")").append(" order by de.Hierarchy").toString();
		// Users are checked against the kept department Hierarchy values only; kept users are
		// never added to hierlist, so they never filter anything.
		values = queryRowAndCol(sql);
		len = values == null ? 0 : values.length;
		for (int i = 0; i < len; i++)
		{
			String id = values[i][1];
			String name = values[i][2];
			String Hierarchy = IncString.formatNull(values[i][3]);
			// With no department kept, every user found is kept.
			int size = hierlist.size();
			if (size == 0)
			{
				namehash.set(id, name);
				useidlist.add(id);
			}
			else
			{
				boolean exec = true;
				for (int j = 0; j < size; j++)
				{
					String beforhier = (String) hierlist.get(j);
					if (Hierarchy.startsWith(beforhier))
					{
						exec = false;
						break;
					}
				}
				if (exec == true)
				{
					namehash.set(id, name);
					useidlist.add(id);
				}
				else
				{
					if (msg == null)
						msg = name;
					else
						msg = new StringBuffer().append(msg).append(",").append(name).toString();
				}
			}
		}
		// 重新排序
		Object[] objs = useidlist.toArray();
		// 升续排列
		Arrays.sort(objs, new Comparator()
		{
			// Orders kept ids by their input position from hash, with 0 for an id missing from it,
			// so input "60,53" gives "60,53" again.
			public int compare(Object o1, Object o2)
			{
				String id1 = (String) o1;
				String id2 = (String) o2;
				return hash.get(id1, 0) - hash.get(id2, 0);
			}
		});
		String ids = null;
		String names = null;
		for (int i = 0; i < objs.length; i++)
		{
			String key = (String) objs[i];
			String val = namehash.get(key);
			if (ids == null)
				ids = key;
			else
				ids = new StringBuffer().append(ids).append(",").append(key).toString();
			if (names == null)
				names = val;
			else
				names = new StringBuffer().append(names).append(",").append(val).toString();
		}
		// Also writes the results and any filtered names to standard output.
		System.out.println(ids);
		System.out.println("-------------------------------------");
		System.out.println(names);
		if (msg != null)
		{
			System.out.println("-------------------------------------");
			System.out.println(new StringBuffer().append("系统已将(").append(msg).append(")过滤，因为已包含在所选部门中，！").toString());
		}
		// The "ids" and "names" keys stay null when no id matched a department or user; "message"
		// is set only when something was filtered.
		MyHash returnhash = new MyHash();
		returnhash.set("ids", ids);
		returnhash.set("names", names);
		if (msg != null)
			returnhash.set("message", msg);
		return returnhash;
	}

	/**
	 * Runs filterSelectObjs on a fixed list of mixed ids with no connection pool.
	 */
	public static void main(String[] args) throws Exception
	{
		FreeTask freetask = new FreeTask(null);
		freetask.filterSelectObjs("53,57,60,46,10391,10392");
	}

}
