/*
 * Supplies the department and employee tree used on the salary pages. Department nodes come from
 * HrmDeptUser, while this class overrides the employee leaves and the HTML for both kinds of
 * entry. Leaf rows are read in the column order id, name, dept_id, which is the order getLeafEvent
 * indexes.
 */
package com.hr.tree;

import com.hr.gw.GwSign;
import com.hr.util.IncString;
import com.hr.util.tab;

/**
 * <p>Title: 工资单中使用的</p> <p>Description:根据部门、用户ID显示员工信息</p>
 */
public class HrmGZDeptUser extends HrmDeptUser {
    public String getLeafEvent(String[] line) {
        // Each employee becomes a link to gzmain.jsp in the hrmmain frame. It carries line[2] as
        // deptid and line[0] as userid, and shows line[1] as the text.
        return new StringBuffer("<a href=\"").append(contextpath)
            .append("RunHR/salary/gzmain.jsp?deptid=").append(line[
                                                              2]).append(
                "&userid=").append(line[0])
            .append("\" target='hrmmain' >").append(
            line[1]).append("</a>").toString();
    }

    /**
     * A department becomes a javascript link that passes its id, line[0], to displaymember.
     */
    public String getNodeEvent(String[] line) {
        return new StringBuffer("<a href=\"javascript:displaymember(").
            append(line[0]).
            append(")\">").
            append(line[1]).
            append("</a>").
            toString();
    }

    public String[][] getLeafValue(String parentid) {

        // Lists the employees directly under the department. It skips dept_id -1 and anyone whose
        // email equals the GwSign deleted-person flag.
        return op.queryRowAndCol("select id,name,dept_id from " +
                                 tab.get("userinfo", "runadmin") + " where dept_id=" +
                                 IncString.formatInt(parentid) + " and dept_id!=-1 and email<>'" +GwSign.getdeleteManFlag()+"' ");

    }

}
