/*
 * Builds a department and staff tree whose links open the work status query page in the main
 * frame, passing queryDeptId for departments and queryUserId for staff. Visibility depends on the
 * current user. loadUserScope runs on each getNodeValue and getRootNode call. It grants full view
 * when the user holds the boss or admin permit or has dept_id -1, and otherwise limits departments
 * to the user's own department and its parents. The root becomes a link to the unfiltered query
 * page only with full view.
 */
package com.hr.tree;

import com.hr.basic.UserVar;
import com.hr.gw.GwSign;
import com.hr.hrm.HRPermit;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.DeptStrus;
import com.hr.util.IncString;
import com.hr.util.tab;

public class WorkStatusUserTree extends TreeDataImpl {
  private BaseDataOP dataOp = null;
  /**
   * The only roleType values getPermit accepts.
   */
  public final static int ROLE_BOSS = 1; // 领导
  public final static int ROLE_ADMIN = 2; // 管理员

  private int userId;
  /**
   * Recomputed by loadUserScope; getLeafValue does not filter by these fields.
   */
  private boolean hasPermit = false;
  private String deptIds = "";

  public WorkStatusUserTree() {
    dataOp = new BaseDataOP(ConnectionPool.getPool());
  }

  // 取人员
  public String getLeafEvent(String[] val) {
    return "<A href=\"../RunWorkStatus/query.jsp?"
        + "queryUserId=" + val[0] + "\" target=\"main\">" + val[1] + "</A>";
  }

  public String[][] getLeafValue(String parentId) {
    // The root id -1 has no direct staff.
    if (parentId.equals("-1"))
      return null;
    String sql = "select id,name from " + tab.get("UserInfo", "RunAdmin")
        + " where dept_id=" + IncString.formatInt(parentId) + " and email<>'"
        + GwSign.getdeleteManFlag() + "' order by tabindex";
    return dataOp.queryRowAndCol(sql);
  }

  // 取部门
  public String getNodeEvent(String[] val) {
    return "<A href=\"../RunWorkStatus/query.jsp?"
        + "queryDeptId=" + val[0] + "\" target=\"main\">" + val[1] + "</A>";
  }

  public String[][] getNodeValue(String parentId) {
    loadUserScope();
    if (parentId.equals("-1"))
      parentId = "1";
    String sql = "select id,name from " + tab.get("DeptInfo", "RunAdmin")
        + " where superior_id=" + IncString.formatInt(parentId);
    // Without permit, only departments in the user's chain are listed. For example, if dept 5 has
    // parents "1,2", the clause is id in(1,2,5).
    if (!hasPermit)
      sql += " and id in(" + deptIds + ")";
    sql += " order by tabindex";
    return dataOp.queryRowAndCol(sql);
  }

  public String getRootNode() {
    loadUserScope();
    if (hasPermit)
      return "<A href=\"../RunWorkStatus/query.jsp\" target=\"main\">" + UserVar.oaaaa_user + "</A>";
    else
      return UserVar.oaaaa_user;
  }

  /**
   * Builds the permit path root/<permitName>/<role>/是 and asks HRPermit whether the user holds it.
   * Any roleType other than the two constants throws a RuntimeException.
   */
  public boolean getPermit(int roleType, int userId) {
    String permitName = "工作状态";
    HRPermit hrPermit = new HRPermit(dataOp.getCurPool());
    hrPermit.HRname = permitName;
    String permitStr = "";
    if (roleType == ROLE_BOSS) {
      permitStr = "root/" + permitName + "/单位领导" + "/是";
    } else if (roleType == ROLE_ADMIN) {
      permitStr = "root/" + permitName + "/管理员" + "/是";
    } else {
      throw new RuntimeException("角色错误！");
    }
    return hrPermit.getPermitByXml(permitStr, userId);
  }

  // 读取当前用户的权限及其所在部门和上级部门
  private void loadUserScope() {
    userId = getUserid();
    hasPermit = getPermit(ROLE_BOSS, userId) || getPermit(ROLE_ADMIN, userId);

    String sql = "select dept_id from " + tab.get("UserInfo", "RunAdmin") + " where id=" + userId;
    String dept = dataOp.querySingleData(sql);
    int deptId = IncString.formatInt(dept);
    // The raw query result is compared, so only an exact "-1" grants full view.
    if ("-1".equals(dept)) // 系统管理员
      hasPermit = true;
    deptIds = new DeptStrus(dataOp.getCurPool()).getParentDeptsOfDept(deptId, false);
    // With no parent departments, deptIds is just the user's own department.
    if (deptIds.equals("")) {
      deptIds = String.valueOf(deptId);
    } else {
      deptIds += "," + String.valueOf(deptId);
    }
  }

  public static void main(String[] args) {
    DeptStrus ds = new DeptStrus(ConnectionPool.getPool());
    System.out.println(ds.getParentDeptsOfDept(3, true));
  }
}
