/*
 * Supplies department tree data to TreeDataImpl: child departments become nodes and a department's
 * users become leaves. Each label is a span whose click calls parent.addrole with the ids and
 * names. Names are escaped by jsEsc for the script argument and by Parm.htmlEncode for the visible
 * text.
 */
package com.hr.leave;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class UserAndDeptTree extends TreeDataImpl{
  private BaseDataOP dataOp = null;
  public UserAndDeptTree() {
    dataOp = new BaseDataOP(getPool());
  }

  public String getLeafEvent(String[] val){
    String u_id = val[0];
    String u_name = val[1];
    String d_id = val[2];
    String d_name = val[3];
    // A leaf passes both the user and the department to addrole, while a node passes only its own
    // id and name.
    return "<span onclick=parent.addrole('"+u_id+"','"+jsEsc(u_name)+"','"+d_id+"','"+jsEsc(d_name)+"')>"+Parm.htmlEncode(u_name)+"</span>";
  }

  private static String jsEsc(String s){
    if(s==null) return null;
    StringBuffer sb = new StringBuffer();
    for(int i=0;i<s.length();i++){
      char c = s.charAt(i);
      if(Character.isLetterOrDigit(c)) sb.append(c);
      else sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
    }
    return sb.toString();
  }

  /**
   * A non-positive or unparsable parent id yields null, so that node has no leaves.
   */
  public String[][] getLeafValue(String parentid){
    int deptId = IncString.formatInt(parentid);
    if(deptId>0){
      String sql = "select u.id,u.name,d.id,d.name from "+tab.get("UserInfo", "RunAdmin")+" u"+
                   ","+ tab.get("DeptInfo", "RunAdmin") +" d"+
                   " where dept_id="+deptId+" and u.dept_id=d.id"+
                   " order by u.tabindex";
      return dataOp.queryRowAndCol(sql);
    }
    return null;
  }

   public String getNodeEvent(String[] val){
    String u_id = val[0];
    String u_name = val[1];
    return "<span onclick=parent.addrole('"+u_id+"','"+jsEsc(u_name)+"')>"+Parm.htmlEncode(u_name)+"</span>";
  }

  /**
   * Ids below 1, unparsable ones included, fall back to department 1 as the top.
   */
  public String[][] getNodeValue(String parentid){
    int deptId = IncString.formatInt(parentid);
    if(deptId<1){
      deptId = 1;
    }
    String sql = "select id,name from "+
                 tab.get("DeptInfo", "RunAdmin") +
                 " where superior_id="+deptId+
                 " order by tabindex";
    return dataOp.queryRowAndCol(sql);
  }

  public String getRootNode(){
    return UserVar.oaaaa_user;
  }
  public static void main(String[] args) {
    new UserAndDeptTree();
  }
}
