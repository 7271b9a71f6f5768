/*
 * Supplies a department tree whose nodes are HTML spans. getNodeValue loads the child departments
 * of a parent, with each department's user count, in tabindex order. getNodeEvent turns each row
 * into a clickable span. The leaf methods return nothing, so the tree holds only department nodes,
 * under the fixed span from getRootNode.
 */
package com.hr.gw;

import com.hr.basic.UserVar;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

/**
 * 公文启动部门树
 *
 */
public class GWStartDeptTree extends TreeDataImpl {

    private BaseDataOP baseOp = null;

    public GWStartDeptTree() {
        // baseOp is built once from the tree's pool, and every getNodeValue query goes through it.
        baseOp = new BaseDataOP(getPool());
    }

    public String getLeafEvent(String[] val) {
       
        return "";
    }

    public String[][] getLeafValue(String parentid) {
        return null; 
    }

    /**
     *
     * @param val
     *            0 id, 1 name, 2 usernum
     * @return
     */
    public String getNodeEvent(String[] val) {
        String deptid = val[0];
        String deptname = val[1];
         // Only a positive user count wires the click to parent.setdeptid; any other count falls
         // through to the displaymember span.
         int usernum = IncString.formatInt(val[2]);
         if(usernum>0){ //如果为0 人数，就不联动
          // The name sits inside a single-quoted JS string inside an HTML attribute, so it is
          // JS-escaped first and HTML-escaped second; O'Brien becomes O\'Brien and then
          // O\&#39;Brien, which the browser decodes before running the handler.
          return "<span onclick=\"parent.setdeptid("+deptid+",'"+escHtml(escJs(deptname))+"')\" >" + escHtml(deptname) + "</span>";
         }
        return "<span onclick=displaymember("+deptid+")>" + escHtml(deptname) + "</span>";
    }

    public String[][] getNodeValue(String parentid) {
        // The root request "-1" is mapped to department 1, so the top level shows departments
        // whose Superior_ID is 1.
        if (parentid.equals("-1")) {
            parentid = "1";
        }
        try {
            // Parsing to long and printing it back lets only a plain integer reach the SQL; " 007"
            // becomes "7", and non-numeric input returns null.
            parentid = String.valueOf(Long.parseLong(parentid.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
        String sql =
          "select de.id,de.name,u.usernum from "+ tab.get("deptInfo","RunAdmin") +" de "+
          "left join(select dept_id,count(id) as usernum from "+tab.get("UserInfo","RunAdmin")+" group by dept_id) u on de.id=u.dept_id"+
          " where de.Superior_ID=" + parentid + " order by de.tabindex";
        // Each row is id, name and usernum, matching the val indices that getNodeEvent reads.
        return baseOp.queryRowAndCol(sql);
    }

    public String getRootNode() {
       return   "<span onclick=parent.setdeptid(-1,'') >"+UserVar.oaaaa_user+"</span>";
    }

    /**
     * The & is replaced first, so the entities added by the later replacements are not escaped a
     * second time.
     */
    private static String escHtml(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * The backslash is doubled first, so the backslashes added for quotes and line breaks are not
     * doubled again.
     */
    private static String escJs(String s) {
        if (s == null) return "";
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }

    public static void main(String[] args) {
        new GWStartDeptTree();
    }
}
