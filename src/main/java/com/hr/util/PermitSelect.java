/*
 * Finds who holds a given role-based permission: getPermitServiceOwner joins four permission
 * tables, whose physical names come from tab.get, on service, item and class IDs. It filters the
 * rows by the three names and returns the matching gi.ID values as rows. Each name goes through
 * escapeSql before it is put into the SQL text. The main method runs one sample lookup and prints
 * the first column of each row.
 */
package com.hr.util;

/**
 * <p>
 * Title: 权限查询类
 * </p>
 * <p>
 * Description: 这个类用来查询某个功能模块的权限拥有者,可以细化到功能模块的某个项，也可以是一个功能模块。该权限必须是角色权限。
 * </p>
 */
public class PermitSelect extends BaseDataOP {
	public PermitSelect(Object pool) {
		super(pool);
	}

	public static void main(String[] args) {
		Object pool = ConnectionPool.getPool();
		// 查看某个功能模块的项的“审核”权限谁能处理?返回权限拥有人的人员内码！
		PermitSelect permitSelect1 = new PermitSelect(pool);
		String[][] value = permitSelect1.getPermitServiceOwner("会议管理系统",
				"审核", "处理");
		for (int i = 0; i < value.length; i++) {
			System.out.println(value[i][0]);
		}
	}

	/**
	 * 这个在权限表里查询那么人拥有对某个功能模块的特定操作权限,这个权限是角色权限,而不是用户权限
	 * 
	 * @param serviceName
	 *            String
	 * @param ItemName
	 *            String
	 * @param className
	 *            String
	 * @return String[][] 权限拥有人的ID内码
	 */
	public String[][] getPermitServiceOwner(String serviceName,
			String ItemName, String className) {
		// Only grant rows with IsService = '0' and type = '0' match, which the class description
		// ties to role permissions rather than user permissions; fi, ui and si must also share one
		// Service_ID.
		String sql = (new StringBuffer("SELECT gi.ID FROM ")
				.append(tab.get("FunctionInfo", "runadmin"))
				.append(" fi ,")
				.append(" ")
				.append(tab.get("USERACTIONINFO", "runadmin"))
				.append(" ui , ")
				.append(" ")
				.append(tab.get("SysInfo", "runadmin"))
				.append(" si , ")
				.append(" ")
				.append(tab.get("GrantInfo", "runadmin"))
				.append(" gi")
				.append(" WHERE fi.Name = '")
				.append(escapeSql(serviceName))
				.append("' AND si.Name = '")
				.append(escapeSql(ItemName))
				.append("' AND ui.Name = '")
				.append(escapeSql(className))
				.append("' AND ")
				.append(" fi.Service_ID = ui.Service_ID and fi.Service_ID = si.Service_ID and ")
				.append(" ui.Class_ID = gi.Class_ID AND si.ID = gi.Item_ID and ")
				.append(" gi.IsService = '0' and gi.type='0' ")).toString();
		// queryRowAndCol may return null; it is replaced by an empty array so callers can loop
		// over the length without a null check.
		String value[][] = queryRowAndCol(sql);
		if (value == null) {
			return new String[0][0];
		} else {
			return value;
		}
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String s) {
		// Doubling each quote keeps the value inside its SQL literal, e.g. O'Brien becomes
		// O''Brien; a null stays null and StringBuffer then appends it as the text null.
		return s == null ? null : s.replace("'", "''");
	}
}
