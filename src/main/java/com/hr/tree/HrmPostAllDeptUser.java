/*
 * Builds the employee tree for assigning posts. Departments under a parent are listed in tabindex
 * order as inert labels. Each employee leaf replaces the parent's main frame with manPostList.jsp
 * for that person. The leaves can be narrowed to one user type when the request carries usertype
 * and bsourcename.
 */
package com.hr.tree;

import com.hr.basic.UserVar;
import com.hr.gw.GwSign;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

/**
 * <p>Title: 员工岗位设置，员工树</p> <p>Description: </p>
 */
public class HrmPostAllDeptUser extends TreeDataImpl {
    protected BaseDataOP op = null;
    private String extraSql = "";
    public HrmPostAllDeptUser() {
         op = new BaseDataOP(pool);
    }
    public String getLeafEvent(String[] line) {

      // line[2] is the department and line[0] the user id, in the order getLeafValue selects them.
      return new StringBuffer("<a onclick=parent.main.location.replace(\"")
          .append(contextpath).append("RunHR/manPostList.jsp?deptid=")
          .append(line[2])
          .append("&userids=").append(line[0]).append("&width=600\") target='main' >")
          .append(line[1]).append("</a>")
          .toString();
    }

  public String[][] getNodeValue(String parentid) {
      // -1 requests the top level, which maps to department 1.
      if(parentid.equals("-1")) parentid="1";
        String sql = "select id,name from " + tab.get("deptinfo", "runadmin") +
            " where Superior_ID=" + IncString.formatInt(parentid) + " order by tabindex";
        return op.queryRowAndCol(sql);

    }

  public String getNodeEvent(String[] line) {
      // The onclick returns false, so clicking a department does nothing.
      return new StringBuffer("<a onclick=\"return false;\">").append(line[1])
              .append("</a>")
              .toString();
  }
//重载 获取根节点
  public String getRootNode() {
      return UserVar.oaaaa_user;
  }


 public String[][] getLeafValue(String parentid) {
   //得到用户选择的用户类型属性
   String usertype = parmHash.get("usertype");
   String userTypeFiled = "";
   String usertypeINSql="";
   String bsourcename="";
   // bsourcename names a field item in set 1, and its id and fieldType form the column name; for
   // example, a row with id 8 and fieldType varchar gives varchar_field_1_8. Users are then kept
   // only if their subset_1 row for this department holds usertype in that column.
   if(usertype!=null && !usertype.equals("")){
      bsourcename= parmHash.get("bsourcename");
      // 转义单引号，防止SQL注入
      String safeSourceName = bsourcename == null ? null : bsourcename.replace("'", "''");
      usertypeINSql = "select id,fieldType from " + tab.get("hrmfielditem","runinfo")
                      +" where cname='"+safeSourceName+"' and parentid=1";
      String[] tmpids = op.queryLine(usertypeINSql);
      if(tmpids!=null && tmpids.length>0 && tmpids[0]!=null){
        userTypeFiled = tmpids[1]+"_field_1_"+tmpids[0];
        usertypeINSql = " and id in (select userid from "
                        +tab.get("subset_1","runinfo")
                        +" where deptid="
                        +IncString.formatInt(parentid)
                        +" and "+userTypeFiled+" in ('" + usertype.replace("'", "''") + "'))";

      } else {
        // When no field item matches bsourcename, the filter is dropped and all employees of the
        // department are listed.
        usertypeINSql = "";
      }

   }
   String sql = "select id,name,dept_id from " + tab.get("userinfo", "runadmin") +
                   " where dept_id=" + IncString.formatInt(parentid) + " and dept_id!=-1 and email<>'" +GwSign.getdeleteManFlag()+"' " + usertypeINSql;

   return op.queryRowAndCol(sql);
 }
}
