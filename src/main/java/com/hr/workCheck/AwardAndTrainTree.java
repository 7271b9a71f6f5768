/*
 * Supplies a department-and-employee tree for the award module (isfrom=2) or the training module
 * (isfrom=3). Node rows are departments under a Superior_ID and leaf rows are users of a
 * department. Both queries are narrowed by the caller's roles through a WorkCheckPermit built anew
 * on each call from the module's menu.xml. The event methods render spans that call parent.goview
 * with the row id and the HTML-escaped name. The isfrom request parameter must be present, because
 * it is dereferenced directly.
 */
package com.hr.workCheck;

import com.hr.basic.Parm;
import com.hr.gw.GwSign;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.SqlSet;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.DeptStrus;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.d;
import com.hr.util.tab;

public class AwardAndTrainTree
    extends TreeDataImpl {
  /**
   * Query helper over the same pool that is passed to the permit and to the department helpers.
   */
  protected BaseDataOP op = null;
  private String emptyText = "";
  private Object pool = null;

  public AwardAndTrainTree() {
    pool = getPool();
    op = new BaseDataOP(pool);
  }

  //构建权限类WorkCheckPermit
  private WorkCheckPermit buildPermit() {
    WorkCheckPermit permit = null;
    int UserId_sess = this.getUserid();
    String isFrom = this.getParmHash().get("isfrom");
    String appName = "";
    String childFoder = "";

    if (isFrom.equals("2")) {
      childFoder = WorkCheckConfig.AwardFolder;
      appName = WorkCheckConfig.AwardAppCname;
    }
    if (isFrom.equals("3")) {
      childFoder = WorkCheckConfig.TrainFolder;
      appName = WorkCheckConfig.TrainAppCname;
    }
    String xmlf = Parm.getConfigInfo("RootRealPath", op);
    xmlf = d.addPath(xmlf,
                     childFoder + d.fgh() +
                     "menu.xml");
    try {
      permit = new
          WorkCheckPermit(UserId_sess,
                          appName,
                          childFoder,
                          xmlf, pool);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return permit;
  }

  /**
   * Users with role 0, 1, 8 or 42 see every user of the department. Role 3 sees only itself when
   * parentid is its own department, and unfiltered users elsewhere. Roles 4 and 43 are limited to
   * the departments they manage. Role 49 sees its own department without its manager. Everyone
   * else sees only itself.
   */
  public String[][] getLeafValue(String parentid) {
    WorkCheckPermit permit = buildPermit();
    if (permit == null) {
      return new String[0][];
    }
    String sql = "select id,name from " + tab.get("UserInfo", "runadmin") +
        " where dept_ID=" + IncString.formatInt(parentid)
        + " and dept_ID<>-1 and email<>'" + GwSign.getdeleteManFlag() + "' ";

    //追加角色逻辑
    int rensiCZ = 8;
    if (!permit.isRole(0) &&
        !permit.isRole(1) &&
        !permit.isRole(rensiCZ) &&
        !permit.isRole(42)) {
      if (permit.isRole(3)) {
        if (IncString.formatInt(parentid) == SqlSet.DeptOfMan(getUserid(), op)) {
          sql += " and id=" + getUserid();
        }
      }
      else if (permit.isRole(4) || permit.isRole(43)) {
        //口子上的部门领导及最高领导
        ManagerOfDept manager = new ManagerOfDept(pool);
        String ids = manager.queryManagerDeptIdStr(getUserid());
        // Falling back to -1 keeps the IN list valid; combined with dept_ID<>-1 it returns no
        // rows.
        if (ids.equals("")) {
          ids = "-1";
        }
        sql += " and dept_ID in(" + ids
            +")";
      }
      else if (permit.isRole(49)) {
        ManagerOfDept manager = new ManagerOfDept(pool);
        int hisdeptid = SqlSet.DeptOfMan(getUserid(), manager);
        int deptManagerID = manager.getManagerIdOnlyOnce(hisdeptid);
        sql += " and id<>" + deptManagerID + " and dept_ID=" + hisdeptid;
      }
      else {
        sql += " and id=" + this.getUserid();
      }
    }

    sql += " order by tabindex";

    return op.queryRowAndCol(sql);
  }

  /**
   * Replaces the five HTML-special characters and returns null for null input, for example A&B<1>
   * becomes A&amp;B&lt;1&gt;.
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return s;
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * parm1 is a row from getLeafValue: index 0 is the user id, placed unescaped in goview, and
   * index 1 is the name.
   */
  public String getLeafEvent(String[] parm1) {
    return "<span onclick=\"parent.goview(" + parm1[0] + ")\">" + escapeHtml(parm1[1]) +
        "</span>"; //目前只是用到姓名
  }

  /**
   * A parentid that IncString.formatInt maps below 1 is replaced by 1, the top-level id.
   */
  public String[][] getNodeValue(String parentid) {
    int i_parentid = IncString.formatInt(parentid);
    if (i_parentid < 1) {
      parentid = "1"; //自动修正最高层id=1
    }

    int rensiCZ = 8;

    String rootPath = "";
    WorkCheckPermit permit = buildPermit();
    if (permit == null) {
      return new String[0][];
    }

    String sql = "select id,name from " + tab.get("deptinfo", "runadmin") +
        " where Superior_ID=" + IncString.formatInt(parentid);

    if (!permit.isRole(0) &&
        !permit.isRole(1) &&
        !permit.isRole(rensiCZ) &&
        !permit.isRole(42)) {
      if (permit.isRole(3)) {
        // Role 3 sees the departments assigned to it in WorkCheckConfig with roletype 3, plus its
        // own department.
        sql += " and (id in(select deptid from WorkCheckConfig where memberid=" +
            getUserid() + " and roletype=3)"
            +
            " or id=(select dept_id from " + tab.get("UserInfo", "RunAdmin") +
            " where id=" + getUserid() + ")"
            + ")";
      }
      else if (!permit.isRole(4) && !permit.isRole(43)) { //只能看到自己部门及上级部门

        // Own department plus its parents; for example, own department 12 with parents 3,1 gives
        // in(12,3,1).
        DeptStrus strus = new DeptStrus(pool);
        int hisdeptid = SqlSet.DeptOfMan(getUserid(), strus);
        String hisIDs = hisdeptid + "";

        String parentIDs = strus.getParentDeptsOfDept(hisdeptid, true);
        if (!parentIDs.equals("")) {
          hisIDs += ("," + parentIDs);
        }
        sql += " and id in(" + hisIDs + ")";
      }
      else { //口子上的部门领导,及最高领导
        // Each managed department id within 1..10000 is added with its parents, and ids outside
        // that range are skipped; if none remain, in(-1) returns no departments.
        DeptStrus strus = new DeptStrus(pool);
        ManagerOfDept manager = new ManagerOfDept(pool);
        String ids = manager.queryManagerDeptIdStr(getUserid());
        String[] deptArr = Md5.splitOnly(ids, ",");
        String allDeptIds = "";
        if (deptArr != null && deptArr.length > 0) {
          for (int k=0;k<deptArr.length;k++) {
            int i_deptid = IncString.formatInt(deptArr[k]);
            if (i_deptid>=1 && i_deptid<=10000) {
              if (allDeptIds.equals("")) {
                allDeptIds = i_deptid + "";
              }
              else {
                allDeptIds += ("," + i_deptid + "");
              }

              String parentIDs = strus.getParentDeptsOfDept(i_deptid, false);
              if (!parentIDs.equals("")) {
                allDeptIds += ("," + parentIDs);
              }
            }
          }
        }

        if (null == allDeptIds || allDeptIds.equals("")) {
          allDeptIds = "-1";
        }
        sql += (" and id in(" + allDeptIds + ")");

      }

    }

    sql += " order by tabindex";

    return op.queryRowAndCol(sql);
  }

  /**
   * A null row yields an empty string instead of a span.
   */
  public String getNodeEvent(String[] parm1) {
    if (parm1 == null) {
      return "";
    }
    return "<span onclick=\"parent.goview(" + parm1[0] + ")\">" + escapeHtml(parm1[1]) +
        "</span>";
  }

  /**
   * The root calls goview(1), matching the id that getNodeValue falls back to; an isfrom other
   * than 2 or 3 leaves the label empty.
   */
  public String getRootNode() {
    String isFrom = this.getParmHash().get("isfrom");
    String rootName = "";
    if(isFrom.equals("2"))
    {
      rootName="奖励管理";
    }
    if(isFrom.equals("3"))
    {
      rootName=WorkCheckConfig.TrainAppCname;
    }
    return "<span onclick=\"parent.goview(1)\">" + rootName + "</span>";

  }

}
