/*
 * Builds an HTML tree of departments and their users for choosing where a document is sent.
 * Department nodes come from DeptInfo rows under a parent and show a displaymember link. Leaves
 * are the users of a department, each wired to call parent.jsSendGW with the action and target
 * task ids from the tree's parameters. Names are escaped for JavaScript and HTML before they go
 * into the markup.
 */
package com.hr.oa;

import com.hr.basic.UserVar;
import com.hr.gw.GwSign;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class AllDeptReceiveTree extends TreeDataImpl {

    private BaseDataOP baseDataOP = null;

    public AllDeptReceiveTree() {
        this.baseDataOP = new BaseDataOP(getPool());
    }

    @Override
    public String getLeafEvent(String[] val) {
        String userid = val[0];
        String username = val[1];
        String deptid = val[2];
        String deptname = val[3];
        // Both ids default to -1, so a missing parameter makes every leaf show an error alert
        // instead of sending.
        int actionId = getParmHash().get("actionid", -1);
        int toTaskId = getParmHash().get("totaskid", -1);
        String event = null;
        if ((actionId > 0) && (toTaskId > 0)) {
            event = "parent.jsSendGW(" + actionId + ",'" + SendForm.escapeJsString(username) + "','" + SendForm.escapeJsString(userid) + "','" + toTaskId + "','" + SendForm.escapeJsString(deptname) + "');";
        } else {
            event = "alert('error');";
        }
        return "<span onclick=\"" + event + "\">" + SendForm.escapeHtml(username) + "</span>";
    }

    @Override
    public String[][] getLeafValue(String parentid) {
        if (IncString.formatInt(parentid) > 1) {
            // Rows are user id, user name, department id and department name, the order
            // getLeafEvent reads; users whose email equals the deletion flag are left out.
            return this.baseDataOP.queryRowAndCol("select u.id,u.name,d.id,d.name from " + tab.get("UserInfo", "RunAdmin") + " u" + " join(select id,name from " + tab.get("DeptInfo", "RunAdmin") + ")d on d.id=u.dept_id" + " where u.dept_id=" + IncString.formatInt(parentid) + " and u.email<>'" + GwSign.getdeleteManFlag()
                            + "'" + " order by u.tabindex");
        } else {
            return null;
        }
    }

    @Override
    public String getNodeEvent(String[] val) {
        return "<span onclick='displaymember(" + val[0] + ")'>" + SendForm.escapeHtml(val[1]) + "</span>";
    }

    @Override
    public String[][] getNodeValue(String parentid) {
        // Ids below 1, including unparsable ones, start the tree at department 1.
        if (IncString.formatInt(parentid) < 1) {
            parentid = "1";
        }
        return this.baseDataOP.queryRowAndCol("select id,name from " + tab.get("DeptInfo", "RunAdmin") + " where SUPERIOR_ID=" + IncString.formatInt(parentid) + " order by tabindex");
    }

    @Override
    public String getRootNode() {
        return "<span onclick='displaymember(0)'>" + UserVar.oaaaa_user + "</span>";
    }

    public static void main(String[] args) {
        new AllDeptReceiveTree();
    }
}
