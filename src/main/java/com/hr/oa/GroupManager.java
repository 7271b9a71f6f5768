/*
 * Keeps groups in two tables: a group table with name, detail, ordering, org and two extra
 * columns, and a member table that holds one comma-delimited user list per group. Table names come
 * from the two fields or from parameters and are resolved through tab.get with a schema name. When
 * the member-table name starts with "person", add works on per-user groups owned by UserId instead
 * of system groups. Membership is saved by deleting the group's member row and inserting a new
 * one. execAction then passes the list to the inherited delPermitOfNotGroup and addGroupPersons.
 * Errors come back as HTML fragments for display.
 */
package com.hr.oa;

import com.hr.admin.OrgnizationImpl;
import com.hr.basic.Parm;
import com.hr.gw.GwSign;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

public class GroupManager extends PermitManager
{
  /**
   * These match the positions add reads for the name and the detail in its info array.
   */
  public static final int GROUP_NAME = 0;
  public static final int GROUP_DETAIL = 1;

  /**
   * Besides naming the member table, a "person" prefix switches add into per-user mode.
   */
  public String tab_GroupUserList = "GroupUserList";

  public String tab_GroupList = "GroupList";

  /**
   * Owner of groups in per-user mode; add reads it, so it must be set before add is called in that
   * mode.
   */
  public String UserId;

  public GroupManager(Object pagemanager)
  {
    super(pagemanager);
  }

  /**
   * Returns null when the group has no member row; otherwise the stored list is passed to
   * Md5.split with a comma separator.
   */
  public String[] getAllUsers(int group_id)
  {
    String v = "SELECT USER_LIST FROM " + tab.get(this.tab_GroupUserList, "runadmin") + " WHERE GROUP_ID=" + group_id;
    String AllUserStr = querySingleData("USER_LIST", v);
    if (AllUserStr != null)
      return Md5.split(AllUserStr, ",");
    return null;
  }

  /**
   * Layout of info in system mode: [0] name, [1] detail, [2] org id, [3] by0, [4] by1. The whole
   * array is bound to the five placeholders of the insert, so it needs at least five entries.
   * Returns the new group id and throws an HTML-message Exception for a blank or duplicate name.
   */
  public int add(String[] info)
    throws Exception
  {
    String group_name = IncString.formatNull(info[0]);
    // A blank name is rejected before any query runs.
    if (group_name.equals(""))
      throw new Exception("<center><font color='#ff0000'>请填写组名称</font></center>");
    String detail = IncString.formatNull(info[1]);
    String rStr = null;
    // In per-user mode a name only has to be unique among this user's groups.
    if (this.tab_GroupUserList.startsWith("person"))
      rStr = querySingleData("select group_id from " + tab.get(this.tab_GroupList, "runadmin") + " where group_name='" + escapeSql(group_name) + "' and userid='" + escapeSql(this.UserId) + "'");
    else {
      int inp_orgid = -1;
      try {
        // An unparsable org id leaves -1, and the duplicate check then spans every org.
        inp_orgid = IncString.formatInt(info[2]);
      }
      catch (Exception ee) {
      }
      rStr = querySingleData("select group_id from " + tab.get(this.tab_GroupList, "runadmin") + " where group_name='" + escapeSql(group_name) + "'" + (inp_orgid > 0 ? new StringBuilder().append(" and orgid=").append(inp_orgid).toString() : ""));
    }
    if (rStr != null) throw new Exception("<center><font color='#ff0000'>组名称重复，请检查 ！</font></center>");

    // The next id is the highest id in the whole table plus one, whatever its user or org. With
    // ids up to 1000005 the new id is 1000006. An empty table gives null or "", which both fall
    // back to 1000001.
    rStr = querySingleData("smax_id", "select max(group_id)+1 smax_id from " + tab.get(this.tab_GroupList, "runadmin"));

    int max_id = 1000001;
    if (rStr == null)
      max_id = 1000001;
    else if (rStr.equals("")) {
      max_id = 1000001;
    }
    else {
      // A non-integer result makes parseInt throw NumberFormatException.
      max_id = Integer.parseInt(rStr);
    }
    if (this.tab_GroupUserList.startsWith("person"))
      ExecSql(new StringBuilder().append("insert into ").append(tab.get(this.tab_GroupList, "runadmin")).append(" values(").append(max_id).append(",?,?,?)").toString(), new String[] { group_name, detail, this.UserId });
    else {
      // tabindex starts equal to the id. getSysGroupInfo orders by tabindex, so a new group lists
      // after older groups unless their tabindex was changed.
      ExecSql(new StringBuilder().append("insert into ").append(tab.get(this.tab_GroupList, "runadmin")).append("(group_id,GROUP_NAME,DETAIL,tabindex,orgid,by0,by1)values(").append(max_id).append(",?,?,").append(max_id).append(",?,?,?)").toString(), info);
    }

    return max_id;
  }

  /**
   * Deletes the group row first and then its member-list row.
   */
  public void delete(int group_id)
  {
    ExecSql(new StringBuilder().append("delete from ").append(tab.get(this.tab_GroupList, "runadmin")).append(" where group_id=").append(group_id).toString());

    ExecSql(new StringBuilder().append("delete from ").append(tab.get(this.tab_GroupUserList, "runadmin")).append(" where group_id=").append(group_id).toString());
  }

  /**
   * Renames a per-user group. The table name comes from dataH rather than the field, and a missing
   * UserId_sess becomes -1. The name clash check covers the same user's other groups and skips
   * this group. Returns "" on success, or an HTML message when the name is taken.
   */
  public String modiGroup(MyHash dataH)
  {
    String group_name = dataH.get("group_name");
    String group_id = dataH.get("group_id");
    int UserId_sess = dataH.get("UserId_sess", -1);
    String tab_GroupList = dataH.get("tab_GroupList");
    String detail = dataH.get("detail");

    String v = "";
    String rStr = "";
    rStr = querySingleData("group_id", "select * from " + tab.get(tab_GroupList, "RunAdmin") + " where group_name='" + escapeSql(group_name) + "' and group_id<>" + IncString.formatInt(group_id) + " and userid='" + UserId_sess + "'");

    if (rStr == null) {
      v = "update " + tab.get(tab_GroupList, "RunAdmin") + " set group_name=?,detail=? where group_id=" + IncString.formatInt(group_id);
      ExecSql(v, new String[] { group_name, detail });
      return "";
    }

    return "<center><font style=\"font-size:12px;color:'#ff0000'\">组名称重复,无法修改,请检查 ！</font></center>";
  }

  public String[][] getMailGroup(String tab_GroupList, int UserId_sess)
  {
    String v = "";
    v = "select * from " + tab.get(tab_GroupList, "RunAdmin") + " where userid='" + UserId_sess + "' ";
    return queryRowAndCol(v);
  }

  /**
   * Each row is [user_list, group_id]. Only session ids above 10000 are limited to their own
   * groups; lower ids get every group.
   */
  public String[][] getAllGroupByUser(String tab_GroupUserList, String tab_GroupList, int UserId_sess)
  {
    String v = "select groupuserlist.user_list,groupuserlist.Group_ID from " + tab.get(tab_GroupList, "RunAdmin") + " grouplist," + tab.get(tab_GroupUserList, "RunAdmin") + " groupuserlist" + " where grouplist.Group_ID=groupuserlist.Group_ID";

    if (UserId_sess > 10000) {
      v = new StringBuilder().append(v).append(" and grouplist.userid=").append(UserId_sess).toString();
    }
    return queryRowAndCol(v);
  }

  public String[][] manOfGroupByStr(String groupUserList)
  {
    // An empty list becomes "0" so that the IN clause stays well-formed.
    groupUserList = Parm.getDbQueryStr(groupUserList, ",");
    if (groupUserList.equals("")) groupUserList = "0";
    // Rows are [dept_id, name, id]. Users whose email equals the deleted-user flag are left out.
    String v = new StringBuilder().append("select dept_id,name,id from ").append(tab.get("UserInfo", "RUNADMIN")).append(" where id in (").append(groupUserList).append(") and email<>'").append(GwSign.getdeleteManFlag()).append("'").toString();
    return queryRowAndCol(v);
  }

  public String[][] DeptOfGroupByStr(String groupUserList)
  {
    groupUserList = Parm.getDbQueryStr(groupUserList, ",");
    if (groupUserList.equals("")) groupUserList = "0";
    // Departments whose superior_ID is -9 are left out.
    String v = new StringBuilder().append("select  id,name from ").append(tab.get("DeptInfo", "RUNADMIN")).append(" where id in (").append(groupUserList).append(") and superior_ID<>'-9'").toString();
    return queryRowAndCol(v);
  }

  public String[][] notIncludeGroup(String tab_GroupList, String groupUserList, int UserId_sess)
  {
    String v = "";
    groupUserList = groupUserList.trim();
    groupUserList = Parm.getDbQueryStr(groupUserList, ",");
    if (groupUserList.equals("")) groupUserList = "0";
    // Returns the given user's groups whose ids are not in the list.
    v = "select Group_ID from " + tab.get(tab_GroupList, "RunAdmin") + " where Group_ID not in(" + groupUserList + ") and userid=" + UserId_sess;
    return queryRowAndCol(v);
  }

  public String[][] getGroupInfo(String tab_GroupList, String group_id)
  {
    String v = "";
    // group_id goes into the SQL as given, with no conversion to a number.
    v = "select * from " + tab.get(tab_GroupList, "RunAdmin") + " where group_id=" + group_id;
    return queryRowAndCol(v);
  }

  public String[][] getSysGroupInfo()
  {
    return getSysGroupInfo(-1);
  }

  public String[][] getSysGroupInfo(int orgid)
  {
    return getSysGroupInfo(orgid, -1, -1);
  }

  /**
   * Always reads "GroupList", not the field. orgid and viewtype filter only when positive. A
   * positive parentId matches by1 exactly, -1 matches by1 of -1 or null, and any other value drops
   * the filter. Example: (3, -1, -1) gives "where 2>1 and orgid=3 and (by1=-1 or by1 is null)
   * order by tabindex".
   */
  public String[][] getSysGroupInfo(int orgid, int viewtype, int parentId)
  {
    String sql = new StringBuilder().append("select * from ").append(tab.get("GroupList", "RunAdmin")).append(" where 2>1").append(orgid > 0 ? new StringBuilder().append(" and orgid=").append(orgid).toString() : "").append(viewtype > 0 ? new StringBuilder().append(" and by0=").append(viewtype).toString() : "").append(parentId > 0 ? new StringBuilder().append(" and by1=").append(parentId).toString() : parentId == -1 ? new StringBuilder().append(" and (by1=").append(parentId).append(" or by1 is null)").toString() : "")

      .append(" order by tabindex").toString();
    return queryRowAndCol(sql);
  }

  /**
   * Wraps a list in commas: " 5,7" becomes ",5,7,", while "" becomes ",". A null input returns a
   * single space and gets no commas.
   */
  public static String formatStr(String v_role)
  {
    if (v_role == null) return " ";
    v_role = v_role.trim();
    if (!v_role.startsWith(","))
      v_role = new StringBuilder().append(",").append(v_role).toString();
    if (!v_role.endsWith(",")) {
      v_role = new StringBuilder().append(v_role).append(",").toString();
    }
    return v_role;
  }

  /**
   * Same as modiGroup, but the name clash check spans every group in the table named by the field.
   */
  public String modiSysGroup(String group_name, String group_id, String detail)
  {
    String v = "";
    String rStr = "";
    rStr = querySingleData("group_id", "select * from " + tab.get(this.tab_GroupList, "RunAdmin") + " where group_name='" + escapeSql(group_name) + "' and group_id<>" + IncString.formatInt(group_id) + "");

    if (rStr == null) {
      v = "update " + tab.get(this.tab_GroupList, "RunAdmin") + " set group_name=?,detail=? where group_id=" + IncString.formatInt(group_id);
      ExecSql(v, new String[] { group_name, detail });
      return "";
    }

    return "<center><font style=\"font-size:12px;color:'#ff0000'\">组名称重复,无法修改,请检查 ！</font></center>";
  }

  public void execAction(HttpServletRequest request)
  {
    execAction(request, -1);
  }

  /**
   * okcp "cp" stores the posted v_role list for group rolelist. "all" stores every active user,
   * limited to the org's departments when orgid is not -1. Any other value does nothing.
   */
  public void execAction(HttpServletRequest request, int orgid)
  {
    String v = "";

    String okcp = IncString.formatNull(request.getParameter("okcp"));

    String v_role = IncString.formatNull(request.getParameter("v_role"));

    String rolelist = IncString.formatNull(request.getParameter("rolelist"));

    v_role = formatStr(v_role);

    if (okcp.equals("cp")) {
      int groupId = IncString.formatInt(rolelist);
      v = "delete from " + tab.get("GroupUserList", "RunAdmin") + " where group_id=" + groupId;

      ExecSql(v);

      // An id-only row is inserted first, and the list is then written into User_list through
      // UpdateClob.
      v = "insert into " + tab.get("GroupUserList", "RunAdmin") + " (Group_ID) values (" + groupId + ")";
      ExecSql(v);

      UpdateClob(" where Group_ID=" + groupId, tab.get("GroupUserList", "RunAdmin"), "User_list", v_role);

      // The permission steps run after the new list is stored and get the same split list.
      delPermitOfNotGroup(groupId, Md5.split(v_role, ","));

      addGroupPersons(groupId, Md5.split(v_role, ","), (String[][])null);
    }
    else if (okcp.equals("all")) {
      v = "select id from " + tab.get("UserInfo", "RUNADMIN") + " where  Dept_ID <> '-1' and email<>'" + GwSign.getdeleteManFlag() + "'";

      if (orgid != -1) {
        OrgnizationImpl orgop = new OrgnizationImpl(null);
        String[][] values = orgop.getCompanyDepts(orgid);
        int vlen = values != null ? values.length : 0;
        // For org 1 the id list starts empty. Any other org puts its own id first: org 5 with
        // departments 11 and 12 gives "5,11,12".
        String deptids = orgid == 1 ? null : String.valueOf(orgid);
        for (int i = 0; i < vlen; i++) {
          String _deptid = values[i][1];
          deptids = deptids == null ? _deptid : new StringBuilder().append(deptids).append(",").append(_deptid).toString();
        }
        v = new StringBuilder().append(v).append(" and dept_id in(").append(deptids).append(")").toString();
      }

      String[][] rVar = queryRowAndCol(v);
      // Ids 3 and 8 give ",3,8,", the same shape formatStr produces.
      String str_all = ",";
      for (int i = 0; i < rVar.length; i++) {
        str_all = new StringBuilder().append(str_all).append(rVar[i][0]).append(",").toString();
      }
      int groupId = IncString.formatInt(rolelist);
      v = "delete from " + tab.get("GroupUserList", "RunAdmin") + " where group_id=" + groupId;

      ExecSql(v);

      // Here the list is inserted inline as a literal, in the positional column order group id
      // then list.
      v = "insert into " + tab.get("GroupUserList", "RunAdmin") + " values (" + groupId + ",'" + str_all + "')";

      ExecSql(v);

      delPermitOfNotGroup(groupId, Md5.split(str_all, ","));

      addGroupPersons(groupId, Md5.split(str_all, ","), (String[][])null);
    }
  }

  /**
   * Does the same replace as execAction "cp", but binds the list as a parameter and runs no
   * permission steps.
   */
  public void saveGroupMan(String tab_GroupUserList, String v_role, String rolelist)
  {
    v_role = formatStr(v_role);
    int groupId = IncString.formatInt(rolelist);
    String v = "delete from " + tab.get(tab_GroupUserList, "RunAdmin") + " where group_id=" + groupId;

    ExecSql(v);
    v = "insert into " + tab.get(tab_GroupUserList, "RunAdmin") + " values (" + groupId + ",?)";

    ExecSql(v, new String[] { v_role });
  }

  public String[] getOneGroupInfo(String groupid)
  {
    String sql = "";

    // Returns one row with Detail and Group_Name.
    sql = "select Detail,Group_Name from " + tab.get("GROUPLIST", "RUNADMIN") + " where Group_ID=" + groupid;

    return queryLine(sql);
  }
}
