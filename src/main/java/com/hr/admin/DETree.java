/*
 * Supplies an organization tree with department rows as branches and department users as leaves,
 * and renders each row as a clickable HTML span that calls parent-frame JavaScript. getRootNode,
 * getNodeValue and getLeafValue pick the starting id and filters from the request parameters
 * "from", "neworgid", "selectalluser" and "showinline", or from the session's orgId. The instance
 * keeps state between calls: getLeafValue sets deptUsersNo, which getLeafEvent and getLeafall
 * read, and getLeafEvent sets onlineState, which getLeafImg reads. Names reach the markup only
 * through htmlText or jsAttr.
 */
package com.hr.admin;

import com.hr.basic.UserVar;
import com.hr.oa.SqlSet;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

/**
 * <p>
 * 组织机构树：部门为节点，部门人员为叶子
 * </p>
 */

public class DETree extends TreeDataImpl {
    protected BaseDataOP op = null;

    /**
     * -1 means no shared id; otherwise it holds the department id that every leaf span of that
     * department gets as its element id, so getLeafall can reach them all.
     */
    private int deptUsersNo = -1;

    /**
     * -1 when online display is off; otherwise the current leaf row's online flag, which
     * getLeafImg uses to pick an icon.
     */
    private int onlineState = -1;

    /**
     * op is built from the base class pool and is reused by getLeafValue, getNodeValue and
     * getRootNode.
     */
    public DETree() {
        op = new BaseDataOP(getPool());
    }

    /**
     * val[0] is the user id and val[1] the name, and val[2] is read as the online flag only when
     * showinline is 1; the last element is taken as the part-time flag, and 1 appends the
     * part-time suffix.
     */
    public String getLeafEvent(String[] val) {
        int valLen = val.length;
        String userid = val[0];
        String userName = val[1];
        int showinline = getParmHash().get("showinline", -1);
        if (showinline == 1) {
            onlineState = IncString.formatNull(val[2], 0);
        } else {
            onlineState = -1;
        }
        int isjzuserflag = IncString.formatInt(val[valLen - 1]);
        String displayname = htmlText(userName);
        if (isjzuserflag == 1)
            displayname += "(兼职)";
        // userid goes into the call unquoted, while the name is escaped with jsAttr for the string
        // literal and with htmlText for the visible text.
        return "<span "
                + (deptUsersNo != -1 ? "id=deptusers" + deptUsersNo : "")
                + " onclick=\"parent.showUserInfo(" + userid + ",'" + jsAttr(userName)
                + "'," + isjzuserflag + ")\">" + displayname + "</span>";
    }

    /**
     * String.valueOf turns null into "null" first; the five HTML-special characters become
     * entities, so "A&B<" becomes "A&amp;B&lt;".
     */
    private static String htmlText(String s) {
        String str = String.valueOf(s);
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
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

    private static String jsAttr(String s) {
        String str = String.valueOf(s);
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<'
                    || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The generated handler walks document.all.deptusersN and fires each leaf's onclick. It works
     * as a loop only when several elements share the id, which is why getLeafValue sets the id
     * only for more than one user.
     */
    public String getLeafall() {
        if (deptUsersNo != -1) {
            String objid = "deptusers" + deptUsersNo;
            return "<span onclick=\"for(var i=0;i<document.all." + objid
                    + ".length;i++){document.all." + objid
                    + "[i].onclick();}\" style='color:red'>所有人员</span>";
        } else
            return null;
    }

    public String getLeafImg() {
        if (onlineState == 1)
            return "img/onlineuser.gif";
        else if (onlineState == 0)
            return "img/offlineuser.gif";
        else
            return super.getLeafImg();
    }

    /**
     * deptUsersNo is reset on every call so that the id of a previously listed department cannot
     * carry over.
     */
    public String[][] getLeafValue(String parentid) {
        deptUsersNo = -1;
        int neworgid = getParmHash().get("neworgid", -1);
        int selectalluser = getParmHash().get("selectalluser", -1);
        int orgId_sess = 1;
        if (neworgid > 0)
            orgId_sess = neworgid;
        else
            orgId_sess = IncString.formatInt(bean_sess.getOtherPro("orgId"));
        int showinline = getParmHash().get("showinline", -1);
        int parentInt = IncString.formatInt(parentid);
        // Ids of 1 or less, including unparseable ids, get no user leaves.
        if (parentInt <= 1) {
            parentInt = 1;
            return null;
        } else {
            String[] companyinfo = null;
            String[] opencompanyinfo = null;
            String from = getParmHash().get("from");
            if ("onlyshowOrg".equals(from)) {
                return null;
            } else if ("onlyshowChildOrg".equals(from)) {
                return null;
            } else if ("groupmember".equals(from) || "wfrolemember".equals(from)) {
                // Index 2 of the company info is compared as a hierarchy prefix, so a department
                // outside the session company's branch lists no users, e.g. "001002" is accepted
                // under "001" but "002" is not.
                if (orgId_sess > 1 && parentInt > 1) {
                    OrgnizationImpl orgop = new OrgnizationImpl(getPool());
                    companyinfo = orgop.getDeptCompany(orgId_sess);
                    opencompanyinfo = orgop.getDeptCompany(parentInt);
                    String orghierarchy = companyinfo[2];
                    String openorghierarchy = opencompanyinfo[2];
                    if (!openorghierarchy.startsWith(orghierarchy)) {
                        return null;
                    } else {
                        if ("wfrolemember".equals(from)) {
                            int nodetype = orgop.getNodeType(parentInt);
                            // For workflow role selection, a node whose type is 2 shows no users.
                            if (nodetype == 2) {
                                return null;
                            }
                        }
                    }
                }
            } else if (parentInt == 1 && orgId_sess > 1) {
                parentInt = orgId_sess;
            }
            if (parentInt > 1) {
                String fields = null;
                if (showinline == 1) {
                    fields = "id,name,isinline";
                } else
                    fields = "id,name";

                String[][] users = OrgnizationImpl.getDeptUsers(op, fields,
                        parentInt);
                // The shared id is set only when at least two users are returned, matching what
                // the loop in getLeafall needs.
                if (selectalluser == 1) {
                    int userslen = users == null ? 0 : users.length;
                    if (userslen > 1)
                        deptUsersNo = parentInt;
                }
                return users;
            } else
                return null;

        }
    }

    /**
     * val follows getNodeValue's columns (id, name, state, isinnersysorg); state maps to type 0
     * for sysOrganization, 3 for sysNodeGroup and 1 otherwise, and the same arguments go to the
     * click and right-click handlers, where "return false" suppresses the browser menu.
     */
    public String getNodeEvent(String[] val) {
        String id = val[0];
        String name = val[1];
        String state = val[2];
        int isinnersysorg = IncString.formatNull(val[3], 1);
        int type = "sysOrganization".equals(state) ? 0
                : "sysNodeGroup".equals(state) ? 3 : 1;
        return "<span  onmouseover='TrMouseOver(this)' onmouseout='TrMouseOut(this)' onclick=\"parent.nodeInfo("
                + type
                + ","
                + id
                + ",'"
                + jsAttr(name)
                + "',"
                + isinnersysorg
                + ")\""
                + " oncontextmenu=\"newDisplayRightMouse("
                + type
                + ","
                + id
                + ",'" + jsAttr(name) + "',1," + isinnersysorg + ");return false;\">"
                + htmlText(name) + "</span>";
    }

    public String[] getNodeEventArray(String[] val) {
        String id = val[0];
        String name = val[1];
        String state = val[2];
        // isinnersysorg stays 2 unless the OAIsBigFrameWork flag is on; the value 2 selects the
        // folder3 icon for organizations.
        int isinnersysorg = 2;
        if (UserVar.getbVal("OAIsBigFrameWork")) {
            isinnersysorg = IncString.formatInt(val[3]);
        }
        if ("sysOrganization".equals(state)) {
            return new String[] {
                    getNodeEvent(val),
                    "img/" + (isinnersysorg == 2 ? "folder3" : "folder1") };
        } else if ("sysNodeGroup".equals(state)) {
            return new String[] { getNodeEvent(val), "img/folder2" };
        }
        // Any state other than the two organization kinds yields null.
        return null;
    }

    public String[][] getNodeValue(String parentid) {
        int neworgid = getParmHash().get("neworgid", -1);
        int orgId_sess = 1;
        if (neworgid > 0)
            orgId_sess = neworgid;
        else
            orgId_sess = IncString.formatInt(bean_sess.getOtherPro("orgId"));
        int parentInt = IncString.formatInt(parentid);
        // Ids below 1, or values that fail to parse, fall back to the top-level parent 1.
        if (parentInt < 1)
            parentInt = 1;
        String wheresql = "";
        String from = getParmHash().get("from");
        // Both org-only modes limit children to organization and node-group rows, and
        // onlyshowChildOrg also moves the root to the session organization.
        if ("onlyshowOrg".equals(from)) {
            wheresql = " and (state='sysOrganization' or state='sysNodeGroup')";
        } else if ("onlyshowChildOrg".equals(from)) {
            wheresql = " and (state='sysOrganization' or state='sysNodeGroup')";
            if (parentInt == 1 && orgId_sess > 1) {
                parentInt = orgId_sess;
            }
        } else if ("groupmember".equals(from) || "wfrolemember".equals(from)) {
            if (orgId_sess > 1 && parentInt > 1) {
                OrgnizationImpl orgop = new OrgnizationImpl(getPool());
                String[] companyinfo = orgop.getDeptCompany(orgId_sess);
                String[] opencompanyinfo = orgop.getDeptCompany(parentInt);
                String orghierarchy = companyinfo[2];
                String openorghierarchy = opencompanyinfo[2];
                // A node opened outside the session company's hierarchy lists only
                // organization-level children, so no plain departments are shown there.
                if (!openorghierarchy.startsWith(orghierarchy)) {
                    wheresql = " and (state='sysOrganization' or state='sysNodeGroup')";
                }
            }
        } else {
            if (parentInt == 1 && orgId_sess > 1) {
                parentInt = orgId_sess;
            }
        }

        // parentInt is an int and wheresql is one of the fixed strings above, so the only variable
        // in the SQL is numeric; rows come back in tabindex order.
        String sql = "select id,name,state,isinnersysorg from "
                + tab.get("DeptInfo", "RunAdmin") + " where SUPERIOR_ID="
                + parentInt + wheresql + " order by tabindex";
        return op.queryRowAndCol(sql);
    }

    public String getRootNode() {
        int neworgid = getParmHash().get("neworgid", -1);
        int orgId_sess = 1;
        if (neworgid > 0)
            orgId_sess = neworgid;
        else
            orgId_sess = IncString.formatInt(bean_sess.getOtherPro("orgId"));
        int rootId = 1;
        String rootName = UserVar.oaaaa_user;
        String from = getParmHash().get("from");
        // In these three modes the root stays at id 1 with the default name, even when the session
        // has its own organization.
        if ("onlyshowOrg".equals(from) || "groupmember".equals(from)
                || "wfrolemember".equals(from)) {
        } else if (orgId_sess > 1) {
            rootName = SqlSet.MyDept(orgId_sess, op);
            rootId = orgId_sess;
        }
        return "<span onmouseover='TrMouseOver(this)' onmouseout='TrMouseOut(this)' onclick=\"parent.deptList(0,"
                + rootId
                + ",'"
                + jsAttr(rootName)
                + "',0,'onclick')\" oncontextmenu=\"newDisplayRightMouse(0,"
                + rootId
                + ",'"
                + jsAttr(rootName)
                + "',0);return false;\">"
                + htmlText(rootName) + "</span>";
    }

    /**
     * Only constructs an instance, which creates the BaseDataOP from the pool.
     */
    public static void main(String[] args) {
        new DETree();

    }
}
