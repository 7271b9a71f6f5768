/*
 * Works out which roles a user holds within one application and, from those roles, which menu
 * entries and scripts the user may see. The constructor picks an application type from the child
 * folder. loadXml then resolves and parses the menu XML and reads the department depth, and
 * loadMenus calls loadRoles before mapping each role to its menu set. Roles live in the shared
 * role list, keyed by role number, with a value of either "true" or a comma-separated list of
 * department ids. The call order matters, because loadRoles reads firstfloorOfDept, which loadXml
 * sets from the XML.
 */
package com.hr.workCheck;

import com.hr.hrm.HRPermit;
import com.hr.util.BaseDataOP;
import com.hr.util.DeptStrus;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.MyXml;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;

public class WorkCheckPermit extends BaseDataOP {

	MyXml xml = null;

	/**
	 * Role number to value; isRole treats any non-empty value as holding the role, whether it is
	 * "true" or a department list.
	 */
	MyList role = new MyList();

	// 检查的菜单类型和java 运行脚本的映射
	MyHash menuToJavascript = new MyHash();

	// 是否是系统管理员
	boolean isSysAdmin = false;

	int userid = -1;

	// 用户拥有的权限
	String[][] hismenu = null;

	String xmlName = "menu.xml";

	String hisChildFoder = "";

	String hisAppName = "";

	// 部门直系上级员工，第二层部门的查询参考水平
	// 部门最上级为第一层，第二层是最基层的员工部门，常用
	int firstfloorOfDept = 2;

	/**
	 * 1 by default, 2 for the award folder and 3 for the train folder; passed as sysType to the
	 * permission checks.
	 */
	private int appType = 1;

	/**
	 * 
	 * @param UserId_sess
	 * @param appName
	 *            应用的中文名 例如 考勤
	 * @param childFoder
	 *            应用的子目录，例如 M
	 * @param xmlf
	 *            菜单目录xml文件名
	 * @param pool
	 * @throws Exception
	 */
	public WorkCheckPermit(int UserId_sess, String appName, String childFoder,
			String xmlf, Object pool) throws Exception {
		super(pool);

		if (childFoder.equals(WorkCheckConfig.AwardFolder)) {
			appType = 2;
		}

		// If both folder constants matched, this later check would win and leave appType at 3.
		if (childFoder.equals(WorkCheckConfig.TrainFolder)) {
			appType = 3;
		}

		this.userid = UserId_sess;
		this.hisAppName = appName;
		this.xmlName = xmlf;
		this.hisChildFoder = childFoder;
		// loadXml must run first, since loadMenus reads xml and the department depth taken from
		// it.
		this.loadXml();
		this.loadMenus();
	}

	public MyXml getMyXml() {
		return this.xml;
	}

	/**
	 * 如果不是系统管理员，不是人力资源经理或副经理，不是部门经理，则是普通员工
	 * 
	 * @return
	 */
	private boolean isOrdinaryStaff() {
		// Reads only the role list, so the answer reflects the roles added so far; loadRoles calls
		// it after adding department and general roles.
		boolean isPTYG = true;

		// 的人力资源经理或副经理
		if (isRole(42) || isRole(43) || isRole(4)) {
			isPTYG = false;
		}

		// 如果是副总或者是常务副经理也认为不是普通员工
		if (isRole(0) || isRole(3)) {
			isPTYG = false;
		}

		return isPTYG;
	}

	private void checkHrCzRole() {
		// Only the award and train applications check this extra permission; when it is granted,
		// role 8 is set to "true".
		if (appType == 2 || appType == 3) {
			boolean isRsCz = isHavePerit(userid, appType,
					WorkCheckConfig.RSCZcn, pool);
			if (isRsCz) {
				role.set("8", "true");
			}
		}
	}

	/**
	 * 加载角色
	 */
	private void loadRoles() {
		// Role 1 is set when the user passes the system administrator check for the current
		// appType.
		if (isSysAdmin(userid, appType, getCurPool())) {
			this.role.set("1", "true");
		}

		// 检查是否是HR常执

		checkHrCzRole();

		// 获取是部门经理的部门
		String q = " select dept_id  from "
				+ tab.get("ManagerOfDept", "runadmin") + " where (user_id ="
				+ userid + ") and dept_id <10000";
		// Department ids below 10000 where the user is recorded as manager; each one is classified
		// by whether it has child departments and, if not, how deep it sits.
		String[] deptArr = this.queryColumn(q);
		if (deptArr != null && deptArr.length > 0) {
			if (deptArr[0] != null) {
				DeptStrus strus = new DeptStrus(pool);

				for (int i = 0; i < deptArr.length; i++) {
					int tempDeptID = IncString.formatInt(deptArr[i]);

					String deptids = strus.getDeptToChild().get(tempDeptID + "");

					// 部门经理
					if (!deptids.equals("")) {
						this.addRoleDept("42", tempDeptID);
					} else {
						// 需要判断具体是人力资源部门经理是人力资源常务副经理还是人力资源副经理
						MyHash deptToSuper = strus.getDeptToSuper();
						int thisDept = tempDeptID;
						// Floor counts the department itself plus each ancestor found through
						// deptToSuper, until the parent id is not positive; e.g. with a parent of
						// 5 whose own lookup gives 0, Floor ends at 2.
						int Floor = 1;

						thisDept = IncString
								.formatInt(deptToSuper.get(thisDept + ""));

						while (thisDept > 0) {
							Floor++;
							thisDept = IncString.formatInt(deptToSuper
									.get(thisDept + ""));
						}

						// With the default depth of 2, a leaf at Floor 3 or deeper becomes role
						// 43, and one at Floor 2 or less becomes role 4.
						if (Floor > this.firstfloorOfDept) { // 子部门
							this.addRoleDept("43", tempDeptID);
						} else { // 特别部门资产部门
							this.addRoleDept("4", tempDeptID);
						}
					}
				}
			}
		}

		// 获取一般角色
		WorkCheck check = new WorkCheck(this.getCurPool());
		String roles = check.getRoles(userid);
		boolean isPTYG = true; // 是否是普通员工
		// Each entry is expected as dept,role; an entry without a second field throws on
		// roleFields[1] and is skipped by the empty catch.
		String[] roleEntries = Md5.split(roles, ";");
		if (roleEntries != null) {
			int len = roleEntries.length;
			for (int i = 0; i < len; i++) {
				String tempS = roleEntries[i];
				String[] roleFields = Md5.split(tempS, ",");
				try {
					String tempRole = roleFields[1];

					int i_tempRole = IncString.formatInt(tempRole);

					if (i_tempRole == 0 || i_tempRole == 3 || i_tempRole == 4) {
						isPTYG = false;
					}

					int deptID = IncString.formatInt(roleFields[0]);
					addRoleDept(tempRole, deptID);
				} catch (Exception ex) {

				}
			}
		}

		// The value used below comes from isOrdinaryStaff, which tests roles 42, 43, 4, 0 and 3 in
		// the role list.
		isPTYG = this.isOrdinaryStaff();

		// 普通员工
		if (isPTYG) {
			// Default child role, kept when the user's department row is not found.
			int childRole = 51; // 部门内员工
			// 检查是否是本部门员工

			// 是否是直系下属
			String sql = "select superior_id,Hierarchy from "
					+ tab.get("DeptInfo", "RunAdmin") + " where id in(select Dept_ID from "
					+ tab.get("UserInfo", "RunAdmin") + " where id=" + userid + ") ";
			// arr[0] is the superior id and arr[1] the Hierarchy string of the user's own
			// department.
			String[] arr = this.queryLine(sql);
			if (arr != null) {
				if (arr[0] != null) {
					String descri = arr[1];
					int superID = IncString.formatInt(arr[0]);

					// This local value copies the field, so the depth checked in loadXml is used.
					int firstfloorOfDept = this.firstfloorOfDept;
					int signLen = 4 * firstfloorOfDept;// 最后一层节点长度不为两个基点长度则认为不是本部门员工
					// At depth 2 only the superior id decides: 1 gives 51 and anything else gives
					// 52. At other depths the Hierarchy must be 4 characters per level to give 51;
					// e.g. depth 3 needs length 12.
					if (firstfloorOfDept == 2) {
						if (superID == 1) {
							childRole = 51;
						} else {
							childRole = 52;
						}
					} else if (descri.length() == signLen) {
						childRole = 51;
					} else {
						childRole = 52;
					}
				}
			}

			this.role.set(childRole + "", "true");
			// Ordinary staff get role 5 together with either 51 or 52.
			this.role.set("5", "true");
		}
	}

	public static boolean isSysAdmin(int userid, Object pool) {
		return isSysAdmin(userid, 1, pool);
	}

	public static boolean isSysAdmin(int userid, int sysType, Object pool) {
		return isHavePerit(userid, sysType, "系统管理员", pool);
	}

	public static boolean isHavePerit(int userid, int sysType, String roleName,
			Object pool) {
		HRPermit premit;
		premit = new HRPermit(pool);

		// Any sysType other than 2 or 3 checks the default AppCname node.
		String nodeName = WorkCheckConfig.AppCname;
		if (sysType == 2) {
			premit.HRname = WorkCheckConfig.AwardAppCname;
			nodeName = WorkCheckConfig.AwardAppCname;
		} else if (sysType == 3) {
			premit.HRname = WorkCheckConfig.TrainAppCname;
			nodeName = WorkCheckConfig.TrainAppCname;
		} else { // 考勤
			premit.HRname = WorkCheckConfig.AppCname;
		}

		// 判断是否拥有该角色的处理权限
		String nodePath = "root/" + nodeName + "/" + roleName + "/处理";
		return premit.getPermitByXml(nodePath, userid);
	}

	/**
	 * Wrapping both the stored list and the id in commas makes the match exact, so 12 is not found
	 * inside "112". e.g. "3" plus 5 gives "3,5", and adding 5 again leaves it unchanged.
	 */
	private void addRoleDept(String roleKey, int DeptID) {
		String tempV = this.role.get(roleKey, "");
		if (tempV.length() > 0) {
			String compV = "," + DeptID + ",";
			if ((("," + tempV + ",").indexOf(compV) == -1)) {
				this.role.set(roleKey, tempV + "," + DeptID);
			}
		} else {
			this.role.set(roleKey, DeptID + "");
		}
	}

	/**
	 * 加载权限树
	 */
	private void loadMenus() throws Exception {
		this.loadRoles();
		// menuSet maps each menu name to its script, which is looked up below when filling
		// hismenu.
		String[][] menuArr = this.xml.ChildNodeAndValueArr("root/menuSet");
		int i = 0;
		for (i = 0; i < menuArr.length; i++) {
			String tempM = menuArr[i][0];
			menuToJavascript.set(tempM, menuArr[i][1]);
		}

		String[][] roleList = role.getArr();
		String menuS = buildMenuString(roleList);

		if (!menuS.equals("")) {
			String[] mArr = Md5.splitOnly(menuS, ",");
			if (mArr != null && mArr.length > 0) {
				// hismenu stays null when no role yields a menu, so getMenu can return null; each
				// row holds a menu name and its script.
				this.hismenu = new String[mArr.length][2];
				for (int k = 0; k < mArr.length; k++) {
					String te = mArr[k];
					this.hismenu[k][0] = te;
					this.hismenu[k][1] = menuToJavascript.get(te);
				}
			}
		}
	}

	/**
	 * Role 4 is skipped when role 0 or 3 is also held. For each other role, the children of
	 * root/roleSet/role<N> are appended, and the comma-wrapped search keeps the list free of
	 * duplicates, in first-seen order.
	 */
	private String buildMenuString(String[][] roleList) {
		String menuS = "";

		for (int i = 0; i < roleList.length; i++) {
			String tempRole = roleList[i][0];

			// 如果是副总或者是常务副经理就不去给部门经理权限，以避免将常务副经理与部门经理混淆
			if (tempRole.equals("4") && (isRole(0) || isRole(3))) {
				continue;
			}

			String roleStr = "role" + tempRole;

			String[][] tempMenu = xml.ChildNodeAndValueArr("root/roleSet/"
					+ roleStr);
			if (tempMenu != null) {
				for (int j = 0; j < tempMenu.length; j++) {
					String tempM = tempMenu[j][0];
					if (menuS.equals("")) {
						menuS = tempM;
					} else {
						String comps = "," + menuS + ",";
						if (comps.indexOf("," + tempM + ",") == -1) {
							menuS += ("," + tempM);
						}
					}
				}
			}
		}

		return menuS;
	}

	/**
	 * 加载xml配置文件
	 * 
	 * @throws Exception
	 */
	private void loadXml() throws Exception {
		// A name without the separator from d.fgh is treated as relative and placed inside the
		// child folder under the working directory.
		if (this.xmlName.indexOf(d.fgh()) == -1) {
			// 加载XML文件

			String rootpath = new File("").getAbsolutePath();
			this.xmlName = d.addPath(rootpath, this.hisChildFoder + d.fgh()
					+ this.xmlName);
		}

		File fn = new File(this.xmlName);

		if (!fn.exists()) {
			throw new Exception(this.xmlName + "文件不存在！ ");
		}

		this.xml = new MyXml(fn);

		// 默认第二级的部门是员工直系上级
		int i_firstfloorOfDept = IncString.formatInt(this.xml.getNodeInfo(
				"root/checkFlow/firstfloorOfDept", null));

		// Values below 2 keep the default depth of 2.
		if (i_firstfloorOfDept >= 2) {
			this.firstfloorOfDept = i_firstfloorOfDept;
		}

	}

	/**
	 * 判断当前用户是否拥有指定角色
	 * 
	 * @param roleID
	 *            角色编号
	 */
	public boolean isRole(int roleID) {
		String val = this.role.get(roleID + "", "");
		if (val.length() > 0) {
			return true;
		}

		return false;
	}

	public String[][] getRoleArr() {
		return this.role.getArr();
	}

	public String[][] getMenu() {
		return this.hismenu;
	}
}
