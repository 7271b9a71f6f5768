/*
 * Stores and queries application roles and their members on top of HrDB. Two column-spec arrays
 * describe SysRoleInfo and SysRoleMemberInfo. createTables builds those tables only after
 * addRole's insert or getRoleList's query throws. Numeric ids are appended straight into the SQL,
 * while string ids are passed through escapeSql or bound as parameters. addRoleMember replaces a
 * role's member list as a whole, getUserRoles resolves which roles a user holds, and getSysAppId
 * climbs a parent chain to a top-level application.
 */
package com.hr.plat.admin;

import com.hr.plat.strus.CommonParm;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.HrDB;
import com.hr.util.Log;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.tab;

/**
 * 角色业务层
 * 
 */
public class SysRoleOP extends HrDB {
	/*
	 * 1.roleId:角色ID 主键 2.roleEname:角色英文名 3.roleCname:角色中文名 4.roleDesc:角色描述 5.appId:角色所属应用
	 * 6.tabindex:排序 7.wfId:流程ID 8.wfroleid:流程角色 9.rolescope:1:所有人,0:指定人
	 * 10.by0:备用数值0 11.by1:备用数值字符串 12.by2:备用对象ID 13.by3:备用其它日期
	 * 14.by4:备用其它字符串 15.by5:备用其它长字符串
	 */
	String[][] roleInfoTab = {
			{
					"appId",
					"varchar",
					"50",
					"0",
					"0"
			},
			{
					"roleId",
					Constants.fieldTypeNumber,
					"18",
					"0",
					"1"
			},
			{
					"roleEname",
					"varchar",
					"50",
					"0",
					"0"
			},
			{
					"roleCname",
					"varchar",
					"100",
					"0",
					"0"
			},
			{
					"roleDesc",
					"varchar",
					"2000",
					"1",
					"0"
			},
			{
					"tabindex",
					Constants.fieldTypeNumber,
					"18",
					"1",
					"0"
			},
			{
					"rolescope",
					Constants.fieldTypeNumber,
					"18",
					"1",
					"0"
			},

			{
					"wfId",
					Constants.fieldTypeNumber,
					"18",
					"1",
					"0"
			}, {
					"wfroleid",
					Constants.fieldTypeNumber,
					"18",
					"1",
					"0"
			}, {
					"by0",
					Constants.fieldTypeNumber,
					"18",
					"1",
					"0"
			}, {
					"by1",
					"varchar",
					"50",
					"1",
					"0"
			}, {
					"by2",
					"varchar",
					"50",
					"1",
					"0"
			}, {
					"by3",
					"varchar",
					"100",
					"1",
					"0"
			}, {
					"by4",
					"varchar",
					"100",
					"1",
					"0"
			}, {
					"by5",
					"varchar",
					"200",
					"1",
					"0"
			}
	};

	/*
	 * 1.memberid:成员ID 主键 2.roleId:角色ID 主键 3.appId:所属应用
	 * 4.tabindex:排序 5.by0:备用数值0 6.by1:备用数值字符串 7.by2:备用对象ID 8.by3:备用其它日期
	 * 9.by4:备用其它字符串 10.by5:备用其它长字符串
	 */
	String[][] roleMemberInfoTab = {
			{
					"appId",
					"varchar",
					"50",
					"0",
					"0"
			},
			{
					"roleId",
					Constants.fieldTypeNumber,
					"18",
					"0",
					"1"
			},
			{
					"memberid",
					Constants.fieldTypeNumber,
					"18",
					"0",
					"1"
			},
			{
					"tabindex",
					Constants.fieldTypeNumber,
					"18",
					"1",
					"0"
			},
			{
					"by0",
					Constants.fieldTypeNumber,
					"18",
					"1",
					"0"
			},
			{
					"by1",
					"varchar",
					"50",
					"1",
					"0"
			}, {
					"by2",
					"varchar",
					"50",
					"1",
					"0"
			}, {
					"by3",
					"varchar",
					"100",
					"1",
					"0"
			}, {
					"by4",
					"varchar",
					"100",
					"1",
					"0"
			}, {
					"by5",
					"varchar",
					"200",
					"1",
					"0"
			}
	};

	public SysRoleOP(Object pool) {
		super(pool);
	}

	// 创建角色表和角色成员表(如不存在)
	private void createTables() {
		// Each table is checked on its own, so a database that lacks only one of the two tables
		// gets just that table created.
		if (!this.ifExistsTab("SysRoleInfo")) {
			String sql = Constants.BuildCreateTabSql("SysRoleInfo",
					this.roleInfoTab);
			this.ExecSql(sql);
		}
		if (!this.ifExistsTab("SysRoleMemberInfo")) {
			String sql = Constants.BuildCreateTabSql("SysRoleMemberInfo",
					this.roleMemberInfoTab);
			this.ExecSql(sql);
		}
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value inside its SQL literal, e.g. O'Brien becomes
		// O''Brien. Null stays null, and StringBuffer.append then writes the text "null".
		return value == null ? null : value.replace("'", "''");
	}

	 //判断userid是否是系统管理员
    public static boolean isSystemAdmin(int UserId_sess,BaseDataOP op) {
    	// Returns false for every user and never touches the database.
    	return false;
    }
	/**
	 * 获取角色下的用户
	 * 
	 * @param roleId
	 * @return
	 */
	public String[][] getRoleMember(int roleId) {
		StringBuffer sqlb = new StringBuffer();
		// A memberid may be either a user or a department, so both tables are left-joined. The
		// user name is taken when there is one, otherwise the department name, and membercname is
		// null if the id matches neither.
		sqlb
				.append(
						"select rm.memberid,(case when u.name is null then d.name else u.name end) as membercname from SysRoleMemberInfo rm left join(select id,name from ")
				.append(tab.get("UserInfo", "RunAdmin"));
		sqlb.append(") u on u.id=rm.memberid").append(
				" left join(select id,name from ").append(
				tab.get("DeptInfo", "RunAdmin"));
		sqlb.append(") d on d.id=rm.memberid").append(" where rm.roleId=")
				.append(roleId).append(" order by rm.tabindex");
		return this.queryRowAndCol(sqlb.toString());
	}

	/**
	 * 为角色添加用户
	 * 
	 * @param roleId
	 * @param members
	 */
	public void addRoleMember(String appId, int roleId, int rolescope,
			String[] members) {
		// A negative rolescope leaves the role's stored scope unchanged and only replaces its
		// members.
		if (rolescope >= 0) {
			StringBuffer sqlb = new StringBuffer();
			sqlb.append("update SysRoleInfo set rolescope=").append(rolescope)
					.append(" where roleId=").append(roleId);
			this.ExecSql(sqlb.toString());
		}
		StringBuffer sqlb = new StringBuffer();
		// All existing members are deleted before the inserts, so the call replaces the list
		// rather than adding to it. A null or empty array leaves the role with no members.
		sqlb.append("delete from SysRoleMemberInfo where roleId=").append(
				roleId);
		this.ExecSql(sqlb.toString());
		sqlb = new StringBuffer();
		sqlb
				.append("insert into SysRoleMemberInfo(appId,roleId,memberid,tabindex)");
		sqlb.append("values(?,?,?,?)");

		String sql = sqlb.toString();
		int memberLen = (members == null) ? 0 : members.length;
		for (int i = 0; i < memberLen; i++) {
			// The array position is stored as tabindex, so getRoleMember returns members in the
			// order they were passed, e.g. {"7","3"} gives 7 with tabindex 0 and 3 with tabindex
			// 1.
			this.ExecSql(sql, new String[] {
					appId,
					String.valueOf(roleId),
					members[i],
					String.valueOf(i)
			});
		}
	}

	/**
	 * 删除角色
	 * 
	 * @param roleId
	 */
	public void deleteRole(int roleId) {
		StringBuffer sqlb = new StringBuffer();
		// The role row is deleted first and its member rows second, and the two statements run as
		// separate ExecSql calls.
		sqlb.append("delete from SysRoleInfo  where roleId=").append(roleId);
		this.ExecSql(sqlb.toString());

		sqlb = new StringBuffer();
		sqlb.append("delete from SysRoleMemberInfo  where roleId=").append(
				roleId);
		this.ExecSql(sqlb.toString());
	}

	/**
	 * 获取角色信息
	 * 
	 * @param roleId
	 * @return
	 */
	public MyHash getRoleInfo(int roleId) {
		// Callers get an empty hash when no role has this id, so a missing role cannot be told
		// apart from a role whose fields are all unset.
		MyHash rtn = new MyHash();
		StringBuffer sqlb = new StringBuffer();
		sqlb
				.append("select roleEname,roleCname,roleDesc,appId,rolescope,wfId,wfroleid from SysRoleInfo  where roleId=")
				.append(roleId);
		String[][] resulvalue = this.queryRowAndCol(sqlb.toString());
		int len = (resulvalue == null) ? 0 : resulvalue.length;
		if (len > 0) {
			rtn.set("roleEname", resulvalue[0][0]);
			rtn.set("roleCname", resulvalue[0][1]);
			rtn.set("roleDesc", resulvalue[0][2]);
			rtn.set("appId", resulvalue[0][3]);
			rtn.set("rolescope", resulvalue[0][4]);
			rtn.set("wfId", resulvalue[0][5]);
			rtn.set("wfroleid", resulvalue[0][6]);
		}
		return rtn;
	}

	/**
	 * 添加角色
	 * 
	 * @param hash
	 */
	public void addRole(String appId, MyHash hash) {
		TableIndex ti = new TableIndex(pool);
		// The new id is also written as tabindex, so roles are listed in id order until a tabindex
		// is changed. rolescope always starts at 0, meaning specified members only.
		int roleId = ti.getOkMaxID("SysRoleInfo", ConfigInfo.databaseName,
				"roleId");
		String roleEname = hash.get("roleEname");
		String roleCname = hash.get("roleCname");
		String roleDesc = hash.get("roleDesc");
		String sql = "insert into SysRoleInfo(appId,roleId,roleEname,roleCname,roleDesc,tabindex,rolescope)"
				+ "values(?,?,?,?,?,?,0)";
		String[] values = {
				appId,
				String.valueOf(roleId),
				roleEname,
				roleCname,
				roleDesc,
				String.valueOf(roleId)
		};
		// A failed insert is treated as a sign that the tables are missing. The error is logged,
		// both tables are created if absent, and the insert is retried once with ExecSql.
		try {
			this.ESql(sql, values);
		} catch (Exception ex) {
			Log.error(ex);
			this.createTables();
			this.ExecSql(sql, values);
		}
	}

	/**
	 * 修改角色
	 * 
	 * @param hash
	 */
	public void updateRole(int roleId, MyHash hash) {
		String roleEname = hash.get("roleEname");
		String roleCname = hash.get("roleCname");
		String roleDesc = hash.get("roleDesc");

		String sql = "update SysRoleInfo set roleEname=?,roleCname=?,roleDesc=? where roleId="
				+ roleId;
		String[] values = new String[] {
				roleEname,
				roleCname,
				roleDesc
		};
		try {
			this.ESql(sql, values);
		} catch (Exception ex) {
			Log.error(ex);
			// The failure is rethrown unchecked, so the caller sees the error.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 获取用户的角色
	 * 
	 * @param userId
	 *            用户id
	 * @return 返回用户的所有的角色英文名，以“，”隔开
	 */
	public String getUserRoles(String sysappId, int userId) {
		// Only each role's English name is used. The result starts and ends with a comma, so
		// ",name," can be tested with contains. For roles admin and editor it gives
		// ",admin,editor,", and for no roles it gives ",".
		String roles = "";
		String userIds = String.valueOf(userId);

		StringBuffer sqlb = new StringBuffer();
		sqlb
				.append("select r.roleename,r.rolecname from SysRoleInfo r left join(select distinct roleId from SysRoleMemberInfo where appId='");
		sqlb.append(escapeSql(sysappId)).append("' and memberid in(").append(userIds);
		sqlb.append("))rm on rm.roleId=r.roleId").append(" where r.appId='")
				.append(escapeSql(sysappId));
		// A role matches when it covers everyone (rolescope=1) or when the left join found the
		// user among its members.
		sqlb.append("' and(r.rolescope=1 or rm.roleId is not null)").append(
				" order by r.tabindex");
		String[][] values = this.queryRowAndCol(sqlb.toString());
		int valuelen = (values == null) ? 0 : values.length;
		for (int i = 0; i < valuelen; i++) {
			roles += "," + values[i][0];
		}
		roles += ",";
		return roles;
	}

	/**
	 * 获取角色列表
	 * 
	 * @param appId
	 *            角色所属应用
	 * @return 0:roleId,1:roleEname,2:roleCname,3:roleDesc
	 */
	public String[][] getRoleList(String appId) {
		StringBuffer sqlb = new StringBuffer();
		sqlb
				.append("select roleId,roleEname,roleCname,roleDesc from SysRoleInfo where appId='")
				.append(escapeSql(appId));
		sqlb.append("' order by tabindex");
		// A failed query is taken to mean the tables do not exist yet, so they are created and
		// null is returned instead of an empty list.
		try {
			return this.myRC(sqlb.toString());
		} catch (Exception ex) {
			// 初始化相关表
			this.createTables();
			return null;
		}
	}

	/**
	 * 获取上一级系统应用ID
	 * 
	 * @param datalistAppId
	 *            应用ID
	 * @param type
	 *            1:datalistappid 2:appid
	 * @return
	 */
	public String getSysAppId(String datalistAppId, int type) {
		// Type 1 starts from the data-list app table, and type 2 from the developing table.
		// values[0][0] is returned once its own parent is "0". Otherwise the walk continues one level
		// up, from values[0][0] with type 2. No matching row gives null.
		String sql = null;
		if (type == 1) {
			sql = new StringBuffer().append("select app.parentid,de2.parentid from ").append(
					CommonParm.getDevelopingDataListAppTab()).append("  app").append(
							" left join(select id,parentid from ").append(CommonParm.getDevelopingTab()).append(
									") de2 on de2.id=app.parentid").append(" where app.id='").append(escapeSql(datalistAppId)).append(
											"'").toString();
		} else {
			sql = new StringBuffer().append("select de1.parentid,de2.parentid from ").append(
					CommonParm.getDevelopingTab()).append(" de1").append(" left join(select id,parentid from ").append(
							CommonParm.getDevelopingTab()).append(") de2 on de2.id=de1.parentid").append(
									" where de1.id='").append(escapeSql(datalistAppId)).append("'").toString();
		}
		// Column 0 is the row's parent and column 1 is that parent's own parent. Example:
		// data-list app A sits under developing node D, and D's parent is "0", so the call returns
		// D. If D's parent were E and E's parent were "0", the call would repeat with D and type 2
		// and return E.
		String[][] values = this.queryRowAndCol(sql);

		int valuelen = (values == null) ? 0 : values.length;
		if (valuelen > 0) {
			String appid = values[0][0];
			String parentid = values[0][1];
			if (parentid.equals("0")) {
				return appid;
			} else {
				return this.getSysAppId(appid, 2);
			}
		}
		return null;

	}

	public static void main(String[] args) {
		new SysRoleOP(null);
	}
}
