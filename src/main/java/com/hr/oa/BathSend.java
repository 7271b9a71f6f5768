/*
 * Looks up workflow tasks and actions and works out who a document can be routed to: the members
 * of a routing role, optionally narrowed to a department scope, or the staff of a user's managed
 * or own departments. Each method builds SQL from its int arguments and runs it through the
 * inherited query helpers. Result rows hold an id in column 0 and a name in column 1. Department
 * scopes are widened to child departments by matching hierarchy prefixes. No state is kept apart
 * from the pool passed to the base class.
 */
package com.hr.oa;

import com.hr.basic.Parm;
import com.hr.gw.GwSign;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.util.Arrays;

public class BathSend extends BaseDataOP {
	public BathSend(Object pool)
	{
		super(pool);
	}
	/**
	 * 获取任务名称
	 * 
	 * @param workflowid
	 * @param taskid
	 * @return
	 */
	public String getTaskName(int workflowid, int taskid)
	{
		String sql = "select name  from task where workflowid=" + workflowid + " and id=" + taskid;
		return querySingleData(sql);
	}

	/**
	 * 获取任务下的办理行为
	 * 
	 * @param workflowid
	 * @param taskid
	 * @return
	 */
	public String[][] getActions(int workflowid, int taskid)
	{
		String sql = "select id,name,totaskid,selectScope,type,actionType,interface from action where workflowid="
				+ workflowid + " and taskid=" + taskid;
		return queryRowAndCol(sql);
	}

	/**
	 * Returns the first row of the action query. If the result is null or empty, the exception
	 * from the index is swallowed and null is returned.
	 */
	public String[] getAction(int workflowid, int actionId)
	{
		String sql = "select id,name,totaskid,selectScope,type,actionType,interface from action where workflowid="
				+ workflowid + " and id=" + actionId;
		try {
			return queryRowAndCol(sql)[0];
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * 根据gwid,路由角色查找人员
	 * 
	 * @param workflowid
	 * @param roleid
	 * @param actScope
	 * @param UserId
	 * @return
	 */
	public String[][] getRolsMembers(int workflowid, int roleid, int actScope, int UserId, int gwid)
	{
		// Uses the gwlist entry whose sortnum is 0.
		return getRolsMembers(workflowid, roleid, actScope, UserId, gwid,0);
	}
	/**
	 * 获取用户管辖部门(无管辖部门时为所在部门)的人员
	 */
	public String[][] getDeptMembers(int UserId)
	{
		String deptids=null;
		ManagerOfDept man=new ManagerOfDept(this.getCurPool());
		// An empty result, or one equal to the user's own id, counts as having no managed
		// departments, so the user's own department is used instead.
		String ids=man.queryManagerDeptIdStr(UserId);
		if (ids != null && !ids.equals("") && !ids.equals(String.valueOf(UserId)))
			deptids = Parm.getDbQueryStr(ids, ",");
		else {
			deptids = String.valueOf(SqlSet.MyDept(UserId, this));
		}
		// Users whose email equals the deletion flag are left out.
		String sql = "select id,name from "+tab.get("UserInfo","DeptInfo")+" where dept_id in("+deptids+") and email<>'"+GwSign.getdeleteManFlag()+"' order by dept_id desc,tabindex";
		// Fewer than two members, not only zero, triggers the widening to child departments below.
		String[][] members=queryRowAndCol(sql);
		//如果没找到适合条件的人员，就查找该部门下级及下下级部门的人员就行办理
		if(members==null||members.length<2)
		{
			// A like 'prefix%' match on hierarchy covers each department and all its descendants,
			// for example "001002" also matches "001002003".
			String _sql="select hierarchy from "+tab.get("deptInfo","RunAdmin")+" where id in("+deptids+")";
			String childsql=null;
			String[] deptArry=queryColumn(_sql);
			if(deptArry!=null&&deptArry.length>0)
			{
				for(int i=0;i<deptArry.length;i++)
				{
					if(i==0)
					{
						childsql=" hierarchy like '"+deptArry[i]+"%'";
					}else{
						childsql=childsql+" or hierarchy like '"+deptArry[i]+"%'";
					}
				}
			}
			// When no hierarchy rows are found, the first query's result is returned unchanged.
			if(childsql!=null)
			{
				childsql="select id from "+tab.get("deptInfo","RunAdmin")+" where "+childsql;
				sql="select id,name from "+tab.get("UserInfo","DeptInfo")+" where dept_id in("+childsql+")  and email<>'"+GwSign.getdeleteManFlag()+"'  order by dept_id desc,tabindex";
				members=queryRowAndCol(sql);
			}
		}
		return members;
	}
	/**
	 * 根据gwid,路由角色查找人员
	 * 
	 * @param workflowid
	 * @param roleid
	 * @param actScope
	 * @param UserId
	 * @return
	 */
	public String[][] getRolsMembers(int workflowid, int roleid, int actScope, int UserId, int gwid,int sortnum)
	{
		String[][] member = null;
		// The actor stored for this document step; a value that does not format to a positive int
		// yields an empty result.
		String sql="select actorid from gwlist where id="+gwid+" and sortnum="+sortnum;
		int actorId=IncString.formatInt(querySingleData(sql));
		if (actorId <= 0) {
			return new String[0][0];
		}
		
		String deptids = null;
		// Only scopes 2 and 7 set deptids. Any other scope leaves it null, and then every query
		// below runs without a department filter.
		switch (actScope)
		{
			case 2:// 所在部门
				// Actor ids below 10000 are used directly as department ids, larger ones are
				// mapped to the actor's department.
				if (actorId < 10000) {
					deptids = String.valueOf(actorId);
				} else {
					deptids = String.valueOf(SqlSet.DeptOfMan(actorId, this));
				}
				break;
			case 7:// 管辖部门
					//1.先判断当前的用户是不是继续办理人，如果是就将其管理部门作为受管的部门，如果不是就将最后办理人所在的部门作为受管部门
				if (actorId < 10000) {
						deptids = String.valueOf(actorId);
					} else {// 最后办理人
						//判断是不是继续办理人
						ManagerOfDept man=new ManagerOfDept(this.getCurPool());
						String ids=man.queryManagerDeptIdStr(UserId);
						// The managed-department string equals the user's id when the user manages
						// nothing, so the actor's department is used instead.
						if (ids.equals(String.valueOf(UserId))) {//不是继续办理人
							deptids = String.valueOf(SqlSet.DeptOfMan(actorId, this));
						} else {//是继续办理人
							deptids=Parm.getDbQueryStr(ids, ",");
						}
					}
					// Replaces deptids with the ids of the chosen departments and all their
					// descendants. If no hierarchy rows match, deptids keeps its earlier value.
					String _sql = "select hierarchy from " + tab.get("deptinfo", "RunAdmin") + " where id in(" + deptids + ")";
					String[] depthierarchyArry = queryColumn(_sql);
					if (depthierarchyArry != null && depthierarchyArry.length > 0) {
						for (int i = 0; i < depthierarchyArry.length; i++) {
							if (i == 0) {
								_sql = " hierarchy like '" + depthierarchyArry[i] + "%'";
							} else {
								_sql = _sql + " or hierarchy like '" + depthierarchyArry[i] + "%'";
							}
						}
						_sql = "select id from " + tab.get("deptinfo", "RunAdmin") + " where " + _sql;
						String[] deptInfos = queryColumn(_sql);
						int _len = deptInfos != null ? deptInfos.length : 0;
						for (int i = 0; i < _len; i++) {
							if (i == 0) {
								deptids= deptInfos[i];
							} else {
								deptids += "," + deptInfos[i];
							}
						}
					}
					break;
			default:
				break;
		}
		// Role members with ids of 1000000 or more are joined to group user lists. Each user_List
		// string is then matched against both departments and users.
		String groupsql ="select gu.user_List from " + tab.get("GROUPUSERLIST", "RunAdmin") + " gu,rolemember ro" + " where  ro.id>=1000000  " +
				" and ro.workflowid="+workflowid+" and ro.roleid="+roleid+" and ro.id=gu.Group_ID";
		String[] userlistarry=IncString.formatNull(queryColumn(groupsql));
		for(int n=0;n<userlistarry.length;n++){
			String userlist=IncString.formatNull(userlistarry[n]);
			if(!userlist.equals("")){
				// The -1 sentinels bracket userlist, so a list stored as ",12,10463," becomes
				// in(-1,12,10463,-1).
				sql = "select id,name from " + tab.get("deptInfo", "runAdmin") + " where " + ((deptids != null) ? " id in(" + deptids + ") and " : "") + " id in(-1" + userlist
						+ "-1)";
				member = IncString.copyArray(member, queryRowAndCol(sql));
	
				sql = "select  id,name from " + tab.get("userInfo", "runAdmin") + " where " + ((deptids != null) ? " dept_Id in(" + deptids + ") and " : "") + " id in(-1" + userlist
						+ "-1)  and email<>'"+GwSign.getdeleteManFlag()+"'";
				member = IncString.copyArray(member, queryRowAndCol(sql));
				//按用户列表中的顺序排序,确保与用户一致
				String[] array=Md5.split(userlist, ",");
				MyHash sorthash=new MyHash();
				for(int i=0;i<array.length;i++)
				{
					sorthash.set(array[i],String.valueOf(i));
				}
				Arrays.sort(member, new SortMember(sorthash));
			}
		}
		// 部门
		String deptsql = "select  d.id,d.name  from " + tab.get("deptInfo", "runAdmin") + " d,rolemember ro" + " where ro.id>=1 and ro.id<10000 "
				+" and ro.workflowid="+workflowid+" and ro.roleid="+roleid+" and d.id=ro.id"
				+ ((deptids != null) ? " and d.id in(" + deptids + ")" : "") + " order by d.tabindex";
		// Departments that are direct role members (ids 1 to 9999), limited to deptids when it is
		// set.
		member = IncString.copyArray(member, queryRowAndCol(deptsql));
		// 用户
		String usersql = "select  u.id,u.name from " + tab.get("userInfo", "runAdmin") + " u,rolemember ro" + " where ro.id>=10000 and ro.id<1000000 "
				+" and ro.workflowid="+workflowid+" and ro.roleid="+roleid+" and u.id=ro.id"
				+ ((deptids != null) ? " and u.dept_Id in(" + deptids + ")" : "") + "  and email<>'"+GwSign.getdeleteManFlag()+"' " + " order by u.tabindex";
		// Users who are direct role members (ids 10000 to 999999). Rows from every source are
		// appended, so one id can appear more than once.
		member = IncString.copyArray(member, queryRowAndCol(usersql));
		return (member != null) ? member : new String[0][0];
	}

	public static void main(String[] args) throws Exception
	{
	}
}
