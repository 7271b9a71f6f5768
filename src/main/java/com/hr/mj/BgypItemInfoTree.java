/*
 * Supplies the nodes and HTML of an item selection tree to the TreeDataImpl tree builder. Branches
 * are items with flag=0 and leaves are items with flag=1. Both are looked up by superiorid and
 * ordered by tabindex. Only leaves can be clicked: a leaf renders as a link that calls gotofun(id,
 * name) in the parent window, while the root and branches are plain spans.
 */
package com.hr.mj;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.tab;

public class BgypItemInfoTree extends TreeDataImpl{
    private BaseDataOP baseOp;
    private Object pool = ConnectionPool.getPool();

    public BgypItemInfoTree() {
        baseOp = new BaseDataOP(pool);
    }
    public String getRootNode(){
        String rootname="选择办公用品信息";
        return "<span>"+rootname+"</span>";
    }
    public String[][] getNodeValue(String superiorid){
        String sql="select id,name from "+tab.get("bgyp_goodsitem","RunInfo")+
        " where superiorid='"+String.valueOf(superiorid).replace("'","''")+"' and flag=0 order by tabindex";
        return baseOp.queryRowAndCol(sql);
    }
    public String getNodeEvent(String[] val){
        String name=IncString.formatNull(val[1]);
        // A branch shows only its escaped name and has no click handler.
        return "<span>"+escapeHtml(name)+"</span>";
    }
    public String getLeafImg(){
        return "img/file.gif";
    }
    public String[][] getLeafValue(String parentid){
        String sql="select id,name from "+tab.get("bgyp_goodsitem","RunInfo")+
        " where superiorid='"+String.valueOf(parentid).replace("'","''")+"' and flag=1 order by tabindex";
        return baseOp.queryRowAndCol(sql);
    }
    public String getLeafEvent(String[] val){
        String id=IncString.formatNull(val[0]);
        String name=IncString.formatNull(val[1]);
        // Values placed inside the single-quoted JavaScript arguments go through escapeJs. The
        // visible text goes through escapeHtml.
        String returnstr="gotofun('"+escapeJs(id)+"','"+escapeJs(name)+"')";
        return "<a href=javascript:window.parent."+returnstr+">"+
                 escapeHtml(name)+"</a>";
    }
    /**
     * Replaces &, <, >, double and single quotes with entities. A null input becomes the text
     * "null" through String.valueOf.
     */
    private static String escapeHtml(String s) {
        String v = String.valueOf(s);
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
    private static String escapeJs(String s) {
        String v = String.valueOf(s);
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                out.append(c);
            } else {
                String hex = Integer.toHexString(c);
                out.append("\\u").append("0000".substring(hex.length())).append(hex);
            }
        }
        return out.toString();
    }
  public static void main(String[] args) {
  }
}
