/*
 * Supplies an office-goods item tree in which the root, the branches and the leaves are all links.
 * The root calls gotofun('-1','-1', name), branches (flag=0) call gotofun(id, flag, name), and
 * leaves (flag=1) call gotofun2 with the same three values, all in the parent window. A branch
 * reports flag 1 instead of its own flag when it has a flag=1 child, which getNodeEvent checks
 * with one extra query per branch.
 */
package com.hr.mj;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.tab;

public class BgypItemTree extends TreeDataImpl {
    private BaseDataOP baseOp;
    private Object pool = ConnectionPool.getPool();

    public BgypItemTree() {
        baseOp = new BaseDataOP(pool);
    }
    public String getRootNode(){
        String rootname="办公用品信息";
        // The root name is a fixed literal, so it is written without escaping.
        String returnstr="gotofun('-1','-1','"+rootname+"')";
        return "<a href=\"javascript:window.parent."+returnstr+"\">"+rootname+"</a>";
    }
    public String[][] getNodeValue(String superiorid){
        String sql="select id,name,flag from "+tab.get("bgyp_goodsitem","RunInfo")+
        " where superiorid='"+String.valueOf(superiorid).replace("'","''")+"' and flag=0 order by tabindex";
        return baseOp.queryRowAndCol(sql);
    }
    public String getNodeEvent(String[] val){
        String id=IncString.formatNull(val[0]);
        String name=IncString.formatNull(val[1]);
        String flag=IncString.formatNull(val[2]);
        // Finds the first flag=1 child of this branch in tabindex order.
        String sql="select id from "+tab.get("bgyp_goodsitem","RunInfo")+
        " where superiorid='"+id+"' and flag=1 order by tabindex";
        // 有下级物品时按flag=1处理
        int superiorid=IncString.formatInt(baseOp.querySingleData(sql));
        // A positive child id switches the reported flag to 1. Otherwise val[2] is kept, which is
        // 0 for rows from getNodeValue.
        if(superiorid>0){
            flag="1";
        }
        // Each argument is escaped for its single-quoted JavaScript position, and the name is
        // escaped again for display.
        String returnstr="gotofun('"+escapeJs(id)+"','"+escapeJs(flag)+"','"+escapeJs(name)+"')";
        return "<a href=javascript:window.parent."+returnstr+">"+
                 escapeHtml(name)+"</a>";
    }
    public String getLeafImg(){
        return "img/file.gif";
    }
    public String[][] getLeafValue(String parentid){
        String sql="select id,name,flag from "+tab.get("bgyp_goodsitem","RunInfo")+
        " where superiorid='"+String.valueOf(parentid).replace("'","''")+"' and flag=1 order by tabindex";
        return baseOp.queryRowAndCol(sql);
    }
    public String getLeafEvent(String[] val){
        String id=IncString.formatNull(val[0]);
        String name=IncString.formatNull(val[1]);
        String flag=IncString.formatNull(val[2]);
        // Leaves call gotofun2, while branches call gotofun.
        String returnstr="gotofun2('"+escapeJs(id)+"','"+escapeJs(flag)+"','"+escapeJs(name)+"')";
        return "<a href=javascript:window.parent."+returnstr+">"+
                 escapeHtml(name)+"</a>";
    }
    /**
     * Entity-encodes the five HTML-special characters. null becomes "null".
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
