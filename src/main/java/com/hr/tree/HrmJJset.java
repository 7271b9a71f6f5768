/*
 * Supplies the department and employee tree for setting up JJ. Department nodes come from
 * HrmDeptUser, and both departments and employees render as links to jjMain.jsp in the hrmmain
 * frame. A department link passes only deptid, while an employee link passes deptid and userid, so
 * the page can tell which one was picked.
 */
package com.hr.tree;

import com.hr.gw.GwSign;
import com.hr.util.IncString;
import com.hr.util.tab;

/**
 * <p>Title: 设置绩效类</p> <p>Description: </p>
 */
public class HrmJJset extends HrmDeptUser {
    public HrmJJset() {
        super();
    }

    /**
     * line[2] is dept_id and line[0] is the user id, matching the column order of getLeafValue.
     */
    public String getLeafEvent(String[] line) {
        return new StringBuffer("<a href=\"").append(contextpath).append(
            "RunHR/salary/jjMain.jsp?deptid=").
            append(line[2]).append(
                "&userid=").append(line[0])
            .append("\" target='hrmmain' >").append(line[1]).append("</a>").
            toString();
    }

    public String getNodeEvent(String[] line) {
        StringBuffer tmpSb = new StringBuffer();
        tmpSb.append("<a href=\"").append(contextpath).append(
            "RunHR/salary/jjMain.jsp?deptid=").
            append(line[0]).
            append("\" target='hrmmain'>").
            append(line[1]).
            append("</a>");
        return tmpSb.toString();
    }

    public String[][] getLeafValue(String parentid) {
        // Excludes dept_id -1 and anyone whose email equals the GwSign deleted-person flag.
        return op.queryRowAndCol("select id,name,dept_id from " +
                                 tab.get("userinfo", "runadmin") +
                                 " where dept_id=" + IncString.formatInt(parentid) +
                                 " and dept_id!=-1 and email<>'" +GwSign.getdeleteManFlag()+"' ");
    }

    public static void main(String[] args) {
        HrmJJset HrmJJset1 = new HrmJJset();
    }
}
