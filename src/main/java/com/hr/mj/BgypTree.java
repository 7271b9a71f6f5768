/*
 * Supplies a two-level tree: suppliers under the root, and under each supplier the goods
 * categories that BgypAdmin.getFenleiIDArr returns for its id. Supplier and category rows share
 * one layout {supplier id, category id, name}, so getNodeEvent renders both as a link to gotofun
 * with those three values. Supplier rows use '-1' as their category id. The root link calls
 * gotorootfun instead.
 */
package com.hr.mj;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.tab;

public class BgypTree extends TreeDataImpl {
    private BaseDataOP baseOp;
    private Object pool = ConnectionPool.getPool();
    BgypAdmin bgyp;
    public BgypTree() {
        baseOp = new BaseDataOP(pool);
        // This BgypAdmin supplies getFenleiIDArr and the util used by the leaf query.
        bgyp = new BgypAdmin(pool, -1);
    }

    public String getRootNode() {
        String rootname = "办公用品管理";
        String returnstr = "gotorootfun('-1','" + rootname + "')";
        return "<a href=\"javascript:window.parent." + returnstr + "\">" +
            rootname + "</a>";
    }

    public String[][] getNodeValue(String parentid) {
        int parentIntId=IncString.formatInt(parentid);
        String sql ;
        // Only the root level (ids below 1, such as "-1") has child branches, which are the
        // suppliers. Any positive id returns null, so suppliers have no sub-branches.
        if(parentIntId<1){
            // The constant '-1' fills the fenleiid column so supplier rows match the three-column
            // layout.
            sql = "select id,'-1' as fenleiid,name from " +
                tab.get("bgyp_gongyingshang", "RunInfo") +
                " order by tabindex";
            return baseOp.queryRowAndCol(sql);
        }else{
            return null;
        }
    }

    public String getNodeEvent(String[] val) {
        String gongyingshangid = IncString.formatNull(val[0]);
        String fenleiid = IncString.formatNull(val[1]);
        String fenleiname = IncString.formatNull(val[2]);
        String returnstr = "gotofun('" + escapeJs(gongyingshangid) + "','" +
            escapeJs(fenleiid) + "','" + escapeJs(fenleiname) + "')";
        return "<a href=javascript:window.parent." + returnstr + ">" +
            escapeHtml(fenleiname) + "</a>";
    }

    public String getLeafImg() {
        return "img/file.gif";
    }

    public String[][] getLeafValue(String parentid) {
        int parentIntId=IncString.formatInt(parentid);
        // Leaves exist only under suppliers, whose ids are positive.
        if(parentIntId<1){
            return null;
        }
        String[] arr = bgyp.getFenleiIDArr(parentIntId);
        String wheresql=" where 1=1";
        String orderbys="";
        // The category ids are joined with commas into an IN list. A null or empty array gives no
        // leaves.
        if(arr!=null&&arr.length>0){
            wheresql=wheresql+" and id in("+bgyp.util.convertArrayToString(arr,",")+")";
            // parentid is selected as a literal first column so each category row reads {supplier
            // id, category id, name}. Parent "5" with category 12 gives {"5","12", name}.
            return bgyp.util.getDataArray("bgyp_goodsitem","RunInfo","'"+parentid+"',id,name", wheresql, orderbys);
        }
        return null;
    }

    public String getLeafEvent(String[] val) {
        // Leaf rows use the same layout as supplier rows, so the node renderer is reused.
        return getNodeEvent(val);
    }

    /**
     * Entity-encodes the five HTML-special characters. null turns into "null".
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
