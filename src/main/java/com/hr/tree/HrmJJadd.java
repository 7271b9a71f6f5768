/*
 * Builds the tree for entering monthly JJ values. It reuses HrmJJset but limits departments and
 * employees to those present in the info table of the template returned by HRMset.getJJTemple.
 * getNodeValue and getLeafValue each look the template up again, and both return an empty array
 * when no template is defined. Root, department and employee links open MyAllJJ.jsp,
 * MonthJJMyDept.jsp and MonthJJ.jsp in the hrmmain frame.
 */
package com.hr.tree;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.gw.GwSign;
import com.hr.hrm.HRMset;
import com.hr.hrm.HrmVar;
import com.hr.util.IncString;
import com.hr.util.tab;

/**
 * <p>Title: 设置每月绩效</p> <p>Description: </p>
 */
public class HrmJJadd extends HrmJJset {
    public String getLeafEvent(String[] line) {
        return new StringBuffer("<a href=\"").append(contextpath).append(
            "RunHR/salary/MonthJJ.jsp?deptid=").
            append(line[2]).append(
                "&userid=").append(line[0])
            .append("\" target='hrmmain' >").append(line[1]).append("</a>").
            toString();
    }

    public String getNodeEvent(String[] line) {
        StringBuffer tmpSb = new StringBuffer();
        tmpSb.append("<a href=\"").append(contextpath).append(
            "RunHR/salary/MonthJJMyDept.jsp?deptid=").
            append(line[0]).
            append("\" target='hrmmain'>").
            append(line[1]).
            append("</a>");
        return tmpSb.toString();
    }

    //重载
    public String[][] getNodeValue(String parentid) {
        HRMset msetTool = new HRMset(pool);
        // A negative id means no JJ template has been defined, and both value methods then return
        // no rows.
        int templeId = msetTool.getJJTemple(HrmVar.JJTempleFlag);
        if (templeId < 0) { //没定义绩效模板
            return new String[0][0];
        }
        String infoTable = tab.get("subset_" + templeId, "RunInfo");

        // The tree asks for the top level with -1, which here is mapped to department 1.
        if (parentid.equals("-1")) {
            parentid = "1";
        }
        String sql;
        // Collects the departments of every non-deleted employee who has a row in the template's
        // info table. That set then restricts which child departments appear.
        sql = " select dept_id from " + tab.get("userinfo", "runadmin") +
            " where id in(select" +
            " userid from " + infoTable + ") and email<>'" +GwSign.getdeleteManFlag()+"' ";
        String[] DeptIDS = op.queryColumn(sql);
        if (DeptIDS == null || DeptIDS.length == 0) {
            return new String[0][0];
        }
        // The ids are turned into a query list string and passed through HrmVar.getDeptList before
        // use in the IN clause.
        String deptStr = Parm.getDbQueryStr(DeptIDS, "int");
        deptStr = HrmVar.getDeptList(deptStr, op);
        sql = "select id,name from " + tab.get("deptinfo", "runadmin") +
            " where Superior_ID=" + IncString.formatInt(parentid) + "";

        // When the list comes back empty, no IN filter is added, so every child department of
        // parentid is listed.
        if (! (deptStr.equals(""))) {
            sql += " and id in(" + deptStr + ") ";
        }

        sql += " order by tabindex";

        return op.queryRowAndCol(sql);
    }

    public String[][] getLeafValue(String parentid) {
        HRMset msetTool = new HRMset(pool);
        int templeId = msetTool.getJJTemple(HrmVar.JJTempleFlag);
        if (templeId < 0) { //没定义绩效模板
            return new String[0][0];
        }
        String infoTable = tab.get("subset_" + templeId, "RunInfo");

        // Leaves are the employees of this department who have a row in the template's info table.
        // The rows come back as id, name, dept_id, matching the indexes getLeafEvent uses.
        return op.queryRowAndCol("select id,name,dept_id from " +
                                 tab.get("userinfo", "runadmin") +
                                 " where dept_id=" + IncString.formatInt(parentid) +
                                 " and dept_id!=-1  " +
                                 " and id in (select userid from " + infoTable + ")");
    }

    //重载
    public String getRootNode() {
        StringBuffer rootSb = new StringBuffer();
        rootSb.append("<a href=\"").append(contextpath).append(
            "RunHR/salary/MyAllJJ.jsp\" title='点击可导出工资数据' target='hrmmain'>").
            append(UserVar.oaaaa_user).
            append("</a>");
        return rootSb.toString();
    }

    public static void main(String[] args) {
        HrmJJadd HrmJJadd1 = new HrmJJadd();
    }
}
