/*
 * Feeds a tree widget from the table that tab.get("SysInfo", "runadmin") names. getNodeValue
 * returns the children of a parent that are themselves superior_ID of some Service_ID 2 row, and
 * these are drawn as folders. getLeafValue returns the remaining children as leaves. Both lists
 * are ordered by TabIndex. The root id comes from the rootid parameter, folder and leaf links call
 * the page scripts displaymember and customAddrole, and images come from img under the user
 * folder.
 */
package com.hr.gw;

import com.hr.basic.UserVar;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class TreeTest extends TreeDataImpl {
    public int getRootID() {
        return IncString.formatInt(getParmHash().get("rootid"));
    }

    // 返回叶子节点的链接，parts为id,name
    public String getLeafEvent(String[] parts) {
        return "<a href=\"javascript:customAddrole('" + parts[0] + ":" + parts[1] + "')\">" + parts[1] + "</a>";
    }

    //id,name
    public String[][] getNodeValue(String parentid) {
        BaseDataOP op = new BaseDataOP(getPool());
        // This query and the one in getLeafValue split the children of parentid with no overlap: a
        // child is a folder when a Service_ID 2 row names it as superior_ID, and a leaf otherwise.
        // parentid goes through formatInt before it is placed in the SQL.
        String sql = "select id,name from " + tab.get("SysInfo", "runadmin") + " where superior_ID=" + IncString.formatInt(parentid) + " and id  in(select superior_ID from " + tab.get("SysInfo", "runadmin") + "  where Service_ID=2) " +
                " order by TabIndex";
        return op.queryRowAndCol(sql);
    }

    public String getNodeEvent(String[] parts) {
        return "<a href=\"javascript:displaymember(" + parts[0] + ")\">" + parts[1] + "</a>";
    }

    private String imgPath(String imgname) {
        return "../" + UserVar.getFolder() + "img/" + imgname;
    }

    public String getRootNode() {
        return "";
    }

    public String[][] getLeafValue(String parentid) {
        BaseDataOP op = new BaseDataOP(getPool());
        String sql = "select id,name from " + tab.get("SysInfo", "runadmin") + " where superior_ID=" + IncString.formatInt(parentid) +
                " and id not in(select superior_ID from " + tab.get("SysInfo", "runadmin") + " where Service_ID=2)" +
                " order by TabIndex";
        return op.queryRowAndCol(sql);
    }

    public String getFolderOpenImg() {
        return imgPath("books_open.gif");
    }

    public String getFolderColseImg() {
        return imgPath("books_close.gif");
    }

    public String getLeafImg() {
        return imgPath("newstubiao.jpg");
    }

    public String getRootOpenImg() {
        return "";
    }

    public String getRootCloseImg() {
        return "";
    }

    public String getBodyCss() {
        return "BODY{BACKGROUND-COLOR: #DBECFC;SCROLLBAR-FACE-COLOR: #8db4db; MARGIN: 0px; SCROLLBAR-HIGHLIGHT-COLOR: #99ccff; SCROLLBAR-SHADOW-COLOR: #6699cc; SCROLLBAR-3DLIGHT-COLOR: #f3f7f0; SCROLLBAR-ARROW-COLOR: green; SCROLLBAR-TRACK-COLOR: #adcff1; SCROLLBAR-DARKSHADOW-COLOR: #add8e6;}";
    }
}
