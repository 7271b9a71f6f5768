/*
 * Builds a two-level workflow configuration tree: the roles of the workflow named by the
 * workflowid parameter, and under each role the actions whose taskid equals that role id. Clicking
 * a role calls parent.roleConfig and clicking an action calls parent.actionConfig, each with its
 * id. The root calls parent.ConfigPage.
 */
package com.hr.tree;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;

public class WFRoleActionTree extends TreeDataImpl {

  private BaseDataOP dataOp = null;

  public WFRoleActionTree() {
    dataOp = new BaseDataOP(getPool());
  }

  // 取动作
  public String getLeafEvent(String[] val) {
    return "<span onclick='parent.actionConfig(" + val[0] + ")'>" + val[1]
        + "</span>";
  }

  public String[][] getLeafValue(String parentid) {
    int _roleId = IncString.formatInt(parentid);
    // Only positive role ids load actions; any other parent id returns null.
    if (_roleId > 0) {
      // workflowid is read from the request parameter hash and defaults to -1.
      int wfId = getParmHash().get("workflowid", -1);
      String sql = "select id,name,type,totaskid,actiontype,"
          + "interface,selectscope from action " + "where workflowid=" + wfId
          + " and taskid=" + _roleId;
      return dataOp.queryRowAndCol(sql);
    }
    return null;
  }

  // 取角色
  public String getNodeEvent(String[] val) {
    return "<span onclick='parent.roleConfig(" + val[0] + ")'>" + val[1]
        + "</span>";
  }

  public String[][] getNodeValue(String parentid) {
    int _parentid = IncString.formatInt(parentid);
    // Roles are listed only for a negative parent id, and every role id returns null here, so
    // roles never nest.
    if (_parentid < 0) {
      int wfId = getParmHash().get("workflowid", -1);
      String sql = "select id,name from role where workflowid=" + wfId;
      return dataOp.queryRowAndCol(sql);
    }
    return null;
  }

  public String getRootNode() {
    return "<span onclick='parent.ConfigPage()'>工作流高级设置</span>";
  }

  public static void main(String[] args) {
    new WFRoleActionTree();
  }
}
