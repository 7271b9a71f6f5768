/*
 * Supplies a department and user picker tree driven by the deptid (comma-separated department ids)
 * and selecttype values read in the constructor. Branches are departments and leaves are a
 * department's users. Clicking either calls funSetValue(userid, username, deptid, deptname) in the
 * parent window. With selecttype 1 no users are listed, and with selecttype 2 a department click
 * calls displaymember instead.
 */
package com.hr.mj;

import com.hr.basic.UserVar;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.tab;

public class DeptOrUserTree extends TreeDataImpl{
    private BaseDataOP baseOp;
    private Object pool;
    MyHash parmStr;
    SzhbjUtil util;
    public DeptOrUserTree() {
        pool = ConnectionPool.getPool();
        baseOp = new BaseDataOP(pool);
        util = new SzhbjUtil(pool);
        // The parameters are read once, so deptid and selecttype stay fixed for the life of the
        // instance.
        parmStr = this.getParmHash();
    }
    public String getRootNode(){
        return UserVar.oaaaa_user;
    }
    public String[][] getNodeValue(String superiorid){
        String[][] dataArr=null;
        int superior_id=IncString.formatInt(superiorid);
        // The root request ("-1") is treated as department 1, so both produce the same query.
        if(superior_id==-1){
            superior_id=1;
        }
        String whereSql=" where 1=1";
        String orderbys=" order by superior_id,tabindex";
        String[] deptidArr = IncString.allSplit(parmStr.get("deptid"),",");
        int deptidArr_len =deptidArr==null?0:deptidArr.length;
        String deptidanduserid="";
        for(int i=0;i<deptidArr_len;i++){
            // Only positive ids are kept, so "3,0,5" builds the list "3,5".
            int deptidTemp = IncString.formatInt(deptidArr[i]);
            if(deptidTemp>0){
                if(deptidanduserid.equals("")){
                    deptidanduserid = String.valueOf(deptidTemp);
                }else{
                    deptidanduserid = deptidanduserid+","+String.valueOf(deptidTemp);
                }
            }
        }
        // 顶层且指定了部门时，只显示所给部门中不属于其他所给部门下级的部门
        if(superior_id==1&&deptidanduserid.length()>0){
            // Given departments 3 and 5, where 5 is under 3, only 3 shows at the top, and 5
            // appears when 3 is expanded. Below the top level, children are found by superior_id
            // alone.
            whereSql=whereSql+" and id in("+deptidanduserid+") and id not in(select id from "+tab.get("deptinfo","runadmin")+" where superior_id in("+deptidanduserid+"))";
        }else{
            whereSql = whereSql+" and superior_id='"+superior_id+"'";
        }
        String sql="select id,name from "+tab.get("deptinfo","runadmin")+
            " "+whereSql+" "+orderbys;
        dataArr=baseOp.queryRowAndCol(sql);
        return dataArr;
    }
    public String getNodeEvent(String[] val){
        String deptnid=val[0];
        String deptname=val[1];
        // A department click passes '-1' and an empty name for the user fields.
        String returnstr = "<div onclick=\"window.parent.funSetValue('-1','','"+escapeJs(deptnid)+"','"+escapeJs(deptname)+"')\">"+escapeHtml(deptname)+"</div>";
        int selecttype=IncString.formatInt(parmStr.get("selecttype"));
        if(selecttype==2){
            // With selecttype 2, a department click calls displaymember with its id instead of
            // setting a value.
            returnstr="<span onclick=\"displaymember("+deptnid+")\">"+escapeHtml(deptname)+"</span>";
        }
        return returnstr;
    }
    public String getLeafImg(){
        return "img/d2.gif";
    }
    public String[][] getLeafValue(String parentid){
        String[][] dataArr=null;
        int selecttype=IncString.formatInt(parmStr.get("selecttype"));
        // With selecttype 1 only departments can be picked, so no user leaves are listed.
        if(selecttype==1){
            return null;
        }
        int dept_id=IncString.formatInt(parentid);
        String sql="select u.id,u.name,u.dept_id,d.name from "+tab.get("userinfo","runadmin")+
                   " u left join (select id,name,tabindex from "+tab.get("deptinfo","runadmin")+
                   ") d on d.id=u.dept_id" +
                   " where dept_id>0 and u.dept_id='"+dept_id+"' and u.email<>'delete^^flag'"+
        " order by d.tabindex,u.tabindex";
        dataArr=baseOp.queryRowAndCol(sql);
        return dataArr;
    }
    public String getLeafEvent(String[] val){
        String userid=val[0];
        String username=val[1];
        String deptid=val[2];
        String deptname=val[3];
        // The user and department values are escaped for the JavaScript call, and the user name
        // for display.
        return "<div onclick=\"window.parent.funSetValue('"+escapeJs(userid)+"','"+escapeJs(username)+"','"+escapeJs(deptid)+"','"+escapeJs(deptname)+"')\">"+escapeHtml(username)+"</div>";
    }
    /**
     * Encodes &, <, >, " and ' as HTML entities. null becomes the text "null".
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
