/*
 * Feeds a tree widget with department nodes and no leaves. Each level is loaded from the
 * department table by parent id, ordered by tabindex. Nodes and the root render as links that call
 * showTMain or showRootTMain in the parent frame.
 */
package com.hr.cert.web;

import com.hr.basic.UserVar;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class DeptCertTree extends TreeDataImpl
{
  private BaseDataOP op = null;

  public DeptCertTree()
  {
    this.op = new BaseDataOP(getPool());
  }

  public String[][] getLeafValue(String parentID)
  {
    return (String[][])null;
  }

  public String getLeafEvent(String[] dataArr)
  {
    return "";
  }

  public String[][] getNodeValue(String parentID)
  {
    // Any parent id that formats to less than 1 becomes 1. For example, "0" lists the children of
    // department 1.
    int _parentid = IncString.formatInt(parentID);
    if (_parentid < 1) _parentid = 1;

    String sql = new StringBuffer().append("select id,name from ").append(tab.get("deptinfo", "runAdmin")).append(" where superior_id=").append(_parentid).append(" order by tabindex").toString();
    return this.op.queryRowAndCol(sql);
  }

  public String getNodeEvent(String[] dataArr)
  {
    // dataArr follows getNodeValue's column order. Index 0 is the id passed to showTMain, and
    // index 1 is the name used as the link text.
    return new StringBuffer().append("<a href='javascript:parent.showTMain(").append(dataArr[0]).append(")'>").append(dataArr[1]).append("</a>").toString();
  }

  public String getRootNode()
  {
    return new StringBuffer().append("<a href='javascript:parent.showRootTMain()'>").append(UserVar.oaaaa_user).append("</a>").toString();
  }

  public static void main(String[] args)
  {
    new DeptCertTree();
  }
}
