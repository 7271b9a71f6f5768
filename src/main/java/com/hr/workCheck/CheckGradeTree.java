/*
 * Builds the department tree for grade checking, in which every label links to checkGraderight.jsp
 * in the graderight frame. Department nodes pass deptid, and user leaves pass both deptid and
 * userid. Names are HTML-escaped before they are written into links.
 */
package com.hr.workCheck;

import com.hr.basic.UserVar;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class CheckGradeTree
    extends TreeDataImpl {
  protected BaseDataOP op = null;
  private String emptyText = "";
  private int gradeCount = 0;

  public CheckGradeTree() {
    op = new BaseDataOP(getPool());
  }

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
   * parm1 is a getLeafValue row: index 0 is the user id, index 1 the name and index 2 the
   * department id.
   */
  public String getLeafEvent(String[] parm1) {
    return "<a href='../RunWorkCheck/checkGraderight.jsp?deptid=" + parm1[2] +
        "&userid=" + parm1[0] +
        "' target='graderight'>" + escapeHtml(parm1[1]) + "</a>";
  }

  public String[][] getNodeValue(String parentid) {
    // The root request arrives as -1 and is mapped to department 1.
    if (parentid.equals("-1"))
      parentid = "1";
    String sql =
        "select id,name from " + tab.get("deptinfo", "runadmin") + " where Superior_ID=" +
        IncString.formatInt(parentid) + " order by tabindex";
    return op.queryRowAndCol(sql);
  }

  public String getNodeEvent(String[] parm1) {
    return "<a href='../RunWorkCheck/checkGraderight.jsp?deptid=" + parm1[0] +
        "' target='graderight'>" + escapeHtml(parm1[1]) + "</a>";
  }

  public String getRootNode() {
    return
        "<a href='../RunWorkCheck/checkGraderight.jsp?deptid=1' target='graderight'>" +
        UserVar.oaaaa_user + "</a>";
  }

  public String[][] getLeafValue(String parentid) {
    // The root level has no user leaves, so this returns null rather than an empty array.
    if (parentid.equals("-1"))
      return null;
    // dept_id is selected as a third column so that getLeafEvent can build the deptid parameter.
    String sql =
        "select id,name,dept_id from " + tab.get("userinfo", "runadmin") + " where dept_id=" +
        IncString.formatInt(parentid) + " order by tabindex";
    return op.queryRowAndCol(sql);
  }
}
