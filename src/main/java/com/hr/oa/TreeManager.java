/*
 * Builds JavaScript source text that declares nested arrays describing trees of departments,
 * people, service items, permission classes and groups. Each node is one statement of the form
 * dir<path>=new Array(label, link, flag[, id]), where the path is a chain of indices; slots 0 to 2
 * (or 0 to 3 when an id is added) hold the node's own data, so its children start at index 3 (or
 * 4). The public builders read a root or top-level rows through the inherited
 * queryRowAndCol/queryRow, and private recursive helpers walk the hierarchy by Superior_ID,
 * writing depth-first so that within one script a node's line comes before any line that assigns
 * into it. The fields showAllPeople, isMoible and itemids change what the people and service
 * helpers emit and take effect only if set before a builder is called. Names pass through jsText
 * before being placed in quoted literals; ids are concatenated as read.
 */
package com.hr.oa;

import com.hr.basic.ItemVar;
import com.hr.basic.UserVar;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.tab;

/**
 * Query results come back as arrays of string columns in the order of each select list, and the
 * code treats a null result as no rows.
 */
public class TreeManager extends BaseDataOP {

  /**
   * The argument is handed unchanged to BaseDataOP; main passes a ConnectionPool here.
   */
  public TreeManager(Object p) {
    super(p);
  }

  /**
   * When true, getPeopleNodes and getPeopleNewTree add a '全部门人员' node after a department's people,
   * whose link lists every person in that department.
   */
  public boolean showAllPeople = true;
  /**
   * Read only by getPeopleNodes: when true, a person's label gets its mobile number in parentheses
   * and the mobile replaces the user ID in the link and the combined people list.
   */
  public boolean isMoible = false;
  /**
   * Text placed verbatim inside "id in(...)" by appendServiceNodes; an empty string adds no
   * filter.
   */
  public String itemids = "";

  private static final int LEVEL_ONE = 1;
  private static final int LEVEL_TWO = 2;
  /**
   * LEVEL_THREE doubles as the first child index of a three-slot node; the literal 4 passed
   * elsewhere selects the layout whose fourth slot carries an id, so children start at index 4.
   */
  private static final int LEVEL_THREE = 3;

  /**
   * 获得部门结构树
   * @return  部门结构Tree
   */
  public String getDeptTreeScript() {
    String returnValue = "";
    String other = "";

    // 创建根结点
    String SQL_ROOT = "select Superior_id,id,Hierarchy,Name from " + tab.get("DeptInfo", "RunAdmin") +
                      " where Superior_id=-1  order by TabIndex";
    System.out.println(SQL_ROOT);
    String[][] root = queryRowAndCol(SQL_ROOT);

    // If the root query returns null or no rows, root[0] throws and the method returns an empty
    // script; only the first root row is used even if several departments have Superior_id=-1.
    try {
      returnValue = "var dir=new Array('" + jsText(root[0][3]) +
                    "','ddir_disp.jsp?dept_id=1',1);\r\n";
    } catch (Exception e) {
      return "";
    }
    // 递归地创建子结点
    returnValue += appendDeptNodes(IncString.formatNull(root[0][1], -8832), "");

    return returnValue;
  }

  /**
   * 获得部门权限结构树
   * @return  部门权限结构Tree
   */
  public String getPermitTreeScript() {

    // Same structure as getDeptTreeScript, but every link is javascript:void(0) and the recursion
    // goes through the permit variants, whose person links carry the dept_id as well.
    String returnValue = "";
    String other = "";

    // 创建根结点
    String SQL_ROOT = "select Superior_id,id,Hierarchy,Name from " + tab.get("DeptInfo", "RunAdmin") +
                      " where Superior_id=-1  order by TabIndex";
    String[][] root = queryRowAndCol(SQL_ROOT);

    try {
      returnValue = "var dir=new Array('" + jsText(root[0][3]) + "','javascript:void(0)',1);\r\n";
    } catch (Exception e) {
      return "";
    }
    // 递归地创建子结点
    returnValue += appendDeptPermitNodes(IncString.formatNull(root[0][1], -8832), "");

    return returnValue;
  }

  /**
   * Writes a department's people and then its sub-departments under the node at "dir"+other.
   * Example: a department with 2 people and 1 sub-department gives dir[3]='人员', people at
   * dir[3][3] and dir[3][4], dir[4]='子部门', and the sub-department at dir[4][3], whose own children
   * then start under dir[4][3][3].
   */
  private String appendDeptNodes(int deptId, String other) {
    String returnValue = "";
    int ID = 1;
    int peopleSize = 0;
    // The people are written first because whether the '子部门' group sits at index 3 or 4 depends on
    // the people count returned in element 1.
    String[] tempPeopleReturn = getDeptPeopleNodes(deptId, other);
    returnValue += tempPeopleReturn[0];
    peopleSize = IncString.formatInt(tempPeopleReturn[1]);

    String sql = "select Superior_id,id,Hierarchy,Name from " + tab.get("DeptInfo", "RunAdmin") +
                 " where Superior_id=" + deptId + "  order by TabIndex";

    String[][] result = queryRowAndCol(sql);
    String dept_ht = "[3]";

    if (result != null) {

      // The two checks are exclusive: with no people, index 3 is free for the sub-department
      // group; otherwise '人员' holds index 3 and the group moves to 4.
      if (result.length != 0 && peopleSize == 0) {
        returnValue += "dir" + other + "[3]=new Array('子部门','ddir_disp.jsp?dept_id=" +
                       deptId + "',0);\r\n";
        dept_ht = "[3]";
      }

      if (result.length != 0 && peopleSize != 0) {
        returnValue += "dir" + other + "[4]=new Array('子部门','ddir_disp.jsp?dept_id=" +
                       deptId + "',0);\r\n";
        dept_ht = "[4]";
      }

      String[] tempGetPeople = null;
      String tempOther = "";

      for (int xx = 0; xx < result.length; ++xx) {
        // xx + ID + 2 equals xx + 3, so the k-th sub-department goes in child slot k + 3, after
        // the three data slots of the group node.
        tempOther = other + dept_ht + "[" + (xx + ID + 2) + "]";
        returnValue += "dir" + tempOther + "=new Array('" + jsText(result[xx][3]) +
                       "','dept_disp.jsp?dept_id=" + result[xx][1] + "',0);\r\n";
        returnValue += appendDeptNodes(IncString.formatNull(result[xx][1], -8832), tempOther);
      }

    }
    return returnValue;
  }

  /**
   * Returns the script lines and, as a string, the number of people found (an empty string when
   * the query gives null). The '人员' group is written at other[3] only when there is at least one
   * person, and each person then sits at [3][n+3] with an emp_disp.jsp link.
   */
  private String[] getDeptPeopleNodes(int deptId, String other) {
    String returnValue = "";
    String returnValue2 = "";
    int ID = 1;

    String sql = "select Dept_ID,Name,ID from " + tab.get("UserInfo", "RunAdmin") +
                 " where dept_id=" + deptId + " order by TabIndex";
    String[][] people = queryRowAndCol(sql);
    returnValue2 = people != null ? ( (Integer) people.length).toString() : "";
    String people_ht = "[15]";

    if (people != null) {
      int peopleLen = people.length;
      if (peopleLen != 0) {
        people_ht = "[3]";
        // other is a local copy, so appending [3] here only changes the paths of the person lines
        // below, not the caller's path.
        other += people_ht;
        returnValue += "dir" + other + "=new Array('人员','edir_disp.jsp?dept_id=" +
                       deptId + "',0);\r\n";

      }

      String tempOther = "";
      int xx = 0;
      for (; xx < peopleLen; ++xx) {
        tempOther = other + "[" + (xx + ID + 2) + "]";
        returnValue += "dir" + tempOther + "=new Array('" + jsText(people[xx][1]) +
                       "','emp_disp.jsp?user_id=" + people[xx][2] + "',0);\r\n";
      }
    }

    return new String[] {
        returnValue, returnValue2};
  }

  /**
   * Mirrors appendDeptNodes, with javascript:void(0) for the group links and
   * getDeptPermitPeopleNodes for the people; each sub-department keeps its dept_disp.jsp link.
   */
  private String appendDeptPermitNodes(int deptId, String other) {
    String returnValue = "";
    int ID = 1;
    int peopleSize = 0;
    String[] tempPeopleReturn = getDeptPermitPeopleNodes(deptId, other);
    returnValue += tempPeopleReturn[0];
    peopleSize = IncString.formatInt(tempPeopleReturn[1]);

    String sql = "select Superior_id,id,Hierarchy,Name from " + tab.get("DeptInfo", "RunAdmin") +
                 " where Superior_id=" + deptId + "  order by TabIndex";

    String[][] result = queryRowAndCol(sql);
    String dept_ht = "[3]";
    if (result != null) {

      if (result.length != 0 && peopleSize == 0) {
        dept_ht = "[3]";
        returnValue += "dir" + other + "[3]=new Array('子部门','javascript:void(0)',0);\r\n";
      }

      if (result.length != 0 && peopleSize != 0) {
        dept_ht = "[4]";
        returnValue += "dir" + other + "[4]=new Array('子部门','javascript:void(0)',0);\r\n";

      }

      String[] tempGetPeople = null;
      String tempOther = "";

      for (int xx = 0; xx < result.length; ++xx) {
        tempOther = other + dept_ht + "[" + (xx + ID + 2) + "]";
        returnValue += "dir" + tempOther + "=new Array('" + jsText(result[xx][3]) +
                       "','dept_disp.jsp?dept_id=" + result[xx][1] + "',0);\r\n";
        returnValue += appendDeptPermitNodes(IncString.formatNull(result[xx][1], -8832), tempOther);
      }

    }
    return returnValue;
  }

  /**
   * Same layout as getDeptPeopleNodes; the only difference in output is the void link on the '人员'
   * group and the extra dept_id parameter on each person link.
   */
  private String[] getDeptPermitPeopleNodes(int deptId, String other) {
    String returnValue = "";
    String returnValue2 = "";
    int ID = 1;

    String sql = "select Dept_ID,Name,ID from " + tab.get("UserInfo", "RunAdmin") +
                 " where dept_id=" + deptId + " order by TabIndex";
    String[][] people = queryRowAndCol(sql);
    returnValue2 = people != null ? ( (Integer) people.length).toString() : "";

    String people_ht = "[15]";

    if (people != null) {
      int peopleLen = people.length;
      if (peopleLen != 0) {
        people_ht = "[3]";
        other += people_ht;
        returnValue += "dir" + other + "=new Array('人员','javascript:void(0)',0);\r\n";
      }
      String tempOther = "";
      int xx = 0;
      for (; xx < peopleLen; ++xx) {
        tempOther = other + "[" + (xx + ID + 2) + "]";
        returnValue +=

            "dir" + tempOther + "=new Array('" + jsText(people[xx][1]) +
            "','emp_disp.jsp?user_id=" + people[xx][2] + "&dept_id="+deptId+"',0);\r\n";

      }
    }
    return new String[] {
        returnValue, returnValue2};
  }

  /**
   * 获得服务项目树
   * @return  服务项目Tree
   */
  public String getServiceTreeScript() {
    // Delegates with orgId_sess -1, which in appendServiceNodes means no organisation filter or
    // grouping.
    return getServiceTreeScript(-1);

  }

  public String getServiceTreeScript(int orgId_sess) {
    String str = "";
    // When the isDepartFromNews switch is on, service 2 and the service named ItemVar.khServiceCn
    // are left out of the tree.
    if (UserVar.getbVal("isDepartFromNews")) {
      str = "service_id <>2 and Name<>'" + ItemVar.khServiceCn + "'";
    }
    return getServiceTreeScript(str, true, orgId_sess);
  }

  /**
   * 带过滤功能的服务项目树
   * @param filterService 过滤服务项目条件的SQL字符串
   * @return  服务项目树SCRIPT
   */
  public String getServiceTreeScript(String filterService, boolean showLeaf) {

    // Delegates with orgId_sess -1.
    return getServiceTreeScript(filterService, showLeaf, -1);

  }

  /**
   * 带过滤功能的服务项目树
   * @param filterService 过滤服务项目条件的SQL字符串，如Service_ID > 0
   * @return  服务项目树SCRIPT
   */
  public String getServiceTreeScript(String filterService, boolean showLeaf, int orgId_sess) {
    // Top-level service rows go at dir[i+3] and are collected in returnValue, while all their item
    // lines are collected in returnValue2 and appended afterwards, so every service array is
    // declared before any item is assigned into it.
    String returnValue = "var dir=new Array(\"服务项目\",\"0)\",1);\r\n";
    String returnValue2 = "";
    String other = "";

    String SQL_FUNCINFO = "select Service_ID,Name,TabIndex from " +
                          tab.get("FunctionInfo", "RunAdmin") +
                          " where service_id > 0 ";
    // filterService is pasted as raw SQL after "and"; null or empty adds nothing, so every service
    // with service_id > 0 appears.
    if (filterService != null && filterService.length() > 0) {
      SQL_FUNCINFO += " and " + filterService;
    }
    SQL_FUNCINFO += " order by TabIndex";
    String[][] funcInfoSet = queryRowAndCol(SQL_FUNCINFO);

    if (funcInfoSet != null) {
      int funcInfoSetLen = funcInfoSet.length;
      for (int i = 0; i < funcInfoSetLen; ++i) {
        other = "[" + (i + 2 + 1) + "]";
        returnValue += "dir" + other + " = new Array( '" +
        jsText(funcInfoSet[i][1]) + "' , '0)' , 0);\r\n";

        // funcInfoSet[i][0] is the Service_ID, which scopes the SysInfo lookup for this service.
        returnValue2 += appendServiceNodes(funcInfoSet[i][0], other, showLeaf, orgId_sess);
      }
    }
    return returnValue + returnValue2;

  }

  /**
   * 取得部门及人员树
   * @return  部门人员树SCRIPT
   */
  public String getPeopleMailTree() {
    // The mail tree uses appendDeptTreeNodes with no links, no '子部门' or '人员' group nodes, the
    // three-slot layout and people included, so people and sub-departments sit directly under each
    // department.
    String returnValue = "";

    // 创建根结点
    String SQL_ROOT = "select Superior_id,id,Hierarchy,Name from " + tab.get("DeptInfo", "RunAdmin") +
                      " where Superior_id=-1  order by TabIndex";
    String[][] root = queryRowAndCol(SQL_ROOT);

    try {
      returnValue += "var dir=new Array('" + jsText(root[0][3]) +
                    "','',1);\r\n";
    } catch (Exception e) {
      return "";
    }
    // 递归地创建子结点
    returnValue +=
        appendDeptTreeNodes(IncString.formatNull(root[0][1], -8832), "", false, false,LEVEL_THREE,true);

    return returnValue;
  }

  /**
   * Writes the top-level SysInfo items (Superior_ID=0) of one service under "dir"+other, each with
   * the link "<ID>)", and, when showLeaf is set, recurses into their descendants.
   */
  private String appendServiceNodes(String servId, String other,
                                    boolean showLeaf, int orgId_sess) {
    String returnValue = "";
    final int SERVICE_ID = 0, SUPERIORID = 2;
    String SQL_SYSINFO = "select Service_ID,Superior_ID" +
                         ",ID,Name,TabIndex,orgId from " +
                         tab.get("SysInfo", "RunAdmin") +
                         " where Superior_ID=0 and Service_ID=" + servId;
    // For service 2 a session org above 1 restricts items to that org; org 1 instead sees all
    // orgs, with other orgs grouped below.
    if (IncString.formatInt(servId) == 2) {
      if (orgId_sess > 1) {
        SQL_SYSINFO += " and orgid=" + orgId_sess + "";
      }
    }
    if (itemids.length() > 0) {
      SQL_SYSINFO += " and id in(" + itemids + ")";
    }
    // Ordering by orgid first keeps each org's items together, which the grouping cache below
    // builds on.
    SQL_SYSINFO += " order by orgid,TabIndex";
    String tempOther = "";

    String[][] sysInfoSet = queryRowAndCol(SQL_SYSINFO);

    if (sysInfoSet != null) {
      int sysInfoSetLen = sysInfoSet.length;
      MyHash cache = new MyHash();
      for (int i = 0; i < sysInfoSetLen; ++i) {
        tempOther = other + "[" + (i + 2 + 1) + "]";

        // Column 5 is orgId; the second argument 1 is passed as the value for an empty column,
        // which the check below then compares with org 1.
        int _sysorgId = IncString.formatNull(sysInfoSet[i][5], 1);
        // Example with items A(org 1), B(org 5), C(org 5), D(org 1) and orgId_sess 1: A goes to
        // other[3], an '*<org 5 name>栏目' group goes to other[4] with B at other[4][3], C goes to
        // other[4][4], slot other[5] receives no entry, and D goes to other[6].
        if (IncString.formatInt(servId) == 2 && orgId_sess == 1 &&
            _sysorgId != orgId_sess) {
          // 其他机构的栏目归入该机构的分组节点下
          String tempstr = cache.get(_sysorgId + ".arry");

          // An empty lookup means this org has no group node yet; the group takes this item's slot
          // and the item moves to its first child index, 3.
          if (tempstr.equals("")) {
            String _sysorgName = SqlSet.MyDept(_sysorgId, this);
            returnValue += "dir" + tempOther + "=new Array('*" + jsText(_sysorgName) +
                "栏目','0)',0);\r\n";
            cache.set(_sysorgId + ".arry", tempOther);
            cache.set(_sysorgId + ".arrycount", "3");
            tempOther += "[3]";
          }
          else {
            // arrycount stores the last child index used inside the org's group, so each later
            // item of the same org takes the next index.
            int arrycount = cache.get(_sysorgId + ".arrycount", 3) + 1;
            cache.set(_sysorgId + ".arrycount", String.valueOf(arrycount));
            tempOther = tempstr + "[" + arrycount + "]";
          }

          returnValue += "dir" + tempOther + "=new Array('" +
              jsText(sysInfoSet[i][3]) +
              "','" + sysInfoSet[i][2] + ")',0);\r\n";
        }
        else {
          returnValue += "dir" + tempOther + "=new Array('" +
              jsText(sysInfoSet[i][3]) +
              "','" + sysInfoSet[i][2] + ")',0);\r\n";
        }

        // Index 2 (named SUPERIORID) is the ID column in this select, so descendants are the rows
        // whose Superior_ID equals this item's ID, and they nest under the item's final path,
        // inside the org group if one was used.
        if (showLeaf) {
          returnValue += appendSubServiceNodes(sysInfoSet[i][SUPERIORID], servId, tempOther);
        }
      }
    }
    return returnValue;
  }

  /**
   * Depth-first walk of one service's SysInfo rows: the children of superiorId go at other[i+3]
   * with the link "<ID>)", and each child's line comes before its own children. Index 3 (SYSID) is
   * the Name column.
   */
  private String appendSubServiceNodes(String superiorId, String serviceId,
                                       String other) {
    String returnValue = "";
    final int SYSID = 3;
    String SQL_SYSBY_SERVID = "select Service_ID,Superior_ID,ID,Name,TabIndex from " +
                              tab.get("SysInfo", "RunAdmin") +
                              " where Superior_ID=" + superiorId +
                              " and Service_ID=" + serviceId +
                              " order by TabIndex";
    String tempOther = "";

    String[][] sysInfoByServIdSet = queryRowAndCol(SQL_SYSBY_SERVID);

    if (sysInfoByServIdSet != null) {
      int sysInfoByServIdSetLen = sysInfoByServIdSet.length;
      for (int i = 0; i < sysInfoByServIdSetLen; ++i) {
        tempOther = other + "[" + (i + 2 + 1) + "]";
        returnValue += "dir" + tempOther + "=new Array('" +
            jsText(sysInfoByServIdSet[i][SYSID]) +
            "','" + sysInfoByServIdSet[i][2] + ")',0);\r\n";

        returnValue += appendSubServiceNodes(sysInfoByServIdSet[i][2], serviceId, tempOther);
      }
    }
    return returnValue;
  }

  /**
   * Same walk as appendSubServiceNodes, but each link opens datamodi/service_disp.jsp for the
   * item's service and id; used by getFundationTree.
   */
  private String appendSubServiceEditNodes(String superiorId, String serviceId,
                                           String other) {
    String returnValue = "";
    final int SYSID = 3;
    String SQL_SYSBY_SERVID = "select Service_ID,Superior_ID,ID,Name,TabIndex from " +
                              tab.get("SysInfo", "RunAdmin") +
                              " where Superior_ID=" + superiorId +
                              " and Service_ID=" + serviceId +
                              " order by TabIndex";
    String tempOther = "";

    String[][] sysInfoByServIdSet = queryRowAndCol(SQL_SYSBY_SERVID);

    if (sysInfoByServIdSet != null) {
      int sysInfoByServIdSetLen = sysInfoByServIdSet.length;
      for (int i = 0; i < sysInfoByServIdSetLen; ++i) {
        tempOther = other + "[" + (i + 2 + 1) + "]";
        returnValue += "dir" + tempOther + "=new Array('" +
            jsText(sysInfoByServIdSet[i][SYSID]) +
            "','datamodi/service_disp.jsp?service_id=" + serviceId + "&id=" +
            sysInfoByServIdSet[i][2] + "',0);\r\n";

        returnValue += appendSubServiceEditNodes(sysInfoByServIdSet[i][2], serviceId, tempOther);
      }
    }
    return returnValue;
  }

  public String getAllDeptScript() {
    // Full department tree: three-slot layout, links of the form 部门:<id> and 子部门:<id>, '子部门' and
    // '人员' group nodes, and people included.
    return buildDeptTree(LEVEL_THREE,true,true);
    }

  /**
   * fromIdx picks the node layout: 3 writes three-slot nodes, 4 adds the department id as a fourth
   * slot, and the same value becomes the first child index in appendDeptTreeNodes; callers in this
   * class pass only 3 or 4.
   */
  private String buildDeptTree(int fromIdx,boolean hasChildBmNode,boolean isAddPeople) {

    String returnValue = "";
    // 创建根结点
    String SQL_ROOT = "select Superior_id,id,Hierarchy,Name from " +
                      tab.get("DeptInfo", "RunAdmin") +
                      " where Superior_id=-1  order by TabIndex";
    String[][] root = queryRowAndCol(SQL_ROOT);
    try {
      // For fromIdx 4 the root array gets root[0][1], the root department id, as its fourth
      // element, matching the id slot written on every child.
      if (fromIdx == LEVEL_THREE) {
        returnValue += "var dir=new Array('" + jsText(root[0][3]) +
            "','',1);\r\n";
      }
      if (fromIdx == 4) {
        returnValue += "var dir=new Array('" + jsText(root[0][3]) +
            "','',1," + root[0][1]+");\r\n";
      }

    }
    catch (Exception e) {
      return "";
    }
    // 递归地创建子结点
    returnValue +=
        appendDeptTreeNodes(IncString.formatNull(root[0][1], -8832), "", true,hasChildBmNode,fromIdx,isAddPeople);

    return returnValue;
  }

  /**
   * 获得部门权限结构树
   * @return  部门权限结构Tree
   */
  public String getFenPermitTreeScript() {

    String returnValue = "";
    String other = "";

    // 创建根结点
    String SQL_ROOT = "select Superior_id,id,Hierarchy,Name from " + tab.get("DeptInfo", "RunAdmin") +
                      " where Superior_id=-1  order by TabIndex";
    String[][] root = queryRowAndCol(SQL_ROOT);

    try {
      // Uses the link "-1)" for the root, and the sub-tree below lists departments only, through
      // appendDeptPuerviewNodes.
      returnValue = "var dir=new Array('" + jsText(root[0][3]) + "','-1)',1);\r\n";
    } catch (Exception e) {
      return "";
    }
    // 递归地创建子结点
    returnValue += appendDeptPuerviewNodes(IncString.formatNull(root[0][1], -8832), "");

    return returnValue;
  }

  /**
   * 部门权限树
   * @return 部门权限树
   */
  public String getServiceDeptPermitTree() {
    String returnValue = "";
    String SQL = "";

    SQL = "select Superior_id,id,Hierarchy,Name from " + tab.get("DeptInfo", "RunAdmin") +
          " where Superior_id=-1  order by TabIndex";
    // queryRow returns a single row or null; with null no root is written and the result is an
    // empty string.
    String[] root = queryRow(SQL);

    // 建立根节点
    if (root != null) {

      returnValue = "var dir=new Array('" + jsText(root[3]) + "','-1)',1);\r\n";
      returnValue += buildPermitTreeNodes(root[1], "", 2);
    }

    return returnValue;
  }

  /**
   * 组权限树
   * @return 组权限树
   */
  public String getServiceGroupPermitTree() {

    // Delegates with orgId_sess -1, which leaves groups unfiltered by org.
    return getServiceGroupPermitTree(-1);

  }

  public String getServiceGroupPermitTree(int orgId_sess) {
    String returnValue = "";
    String SQL = "";

    // 建立根节点
    returnValue = "var dir=new Array('" + UserVar.oaaaa_user +
        "','-1)',1);\r\n";
    // Mode 3 ignores the department argument, so null is passed; the groups come back under
    // dir[3].
    returnValue += buildPermitTreeNodes(null, "", 3, orgId_sess);

    return returnValue;
  }

  /**
   * 取得权限类.
   * @return  权限类数据TREE
   */
  public String getPuerviewTree() {
    // 创建根结点
    String returnValue = "var dir=new Array(\"权限类\",'readme.htm',1);\r\n";
    int end = 0;
    int no = 0;
    String other = "";

    // Both tables are read once, and actions are then matched to services in memory.
    String SQL = "select Service_ID,Name,TabIndex from " +
                 tab.get("FunctionInfo", "RunAdmin") +
                 " order by TabIndex";
    String[][] funcInfoSet = queryRowAndCol(SQL);

    SQL = "select Service_ID,Name,Class_ID from " +
          tab.get("UserActionInfo", "RunAdmin") +
          " order by Service_ID";
    String[][] userActionInfoSet = queryRowAndCol(SQL);

    // A null result counts as zero rows, so a missing table gives a root with no children.
    int funcInfoSetLen = funcInfoSet != null ? funcInfoSet.length : 0;
    int userActionInfoSetLen = userActionInfoSet != null ?
        userActionInfoSet.length : 0;

    for (int i = 0; i < funcInfoSetLen; ++i) {
      other = "[" + (i + 2 + 1) + "]";
      no = 3;
      // 子结点
      returnValue += "dir" + other + "=new Array('" + jsText(funcInfoSet[i][1]) +
          "','datamodi/purview_dir_disp.jsp?service_id=" + funcInfoSet[i][0] +
          "',0);\r\n";

      // Each service scans every action row and keeps those whose Service_ID string equals its
      // own; 'no' restarts at 3 for each service, so its actions go at [3], [4], ... in Service_ID
      // order.
      for (int j = 0; j < userActionInfoSetLen; ++j) {
        if (funcInfoSet[i][0].equals(userActionInfoSet[j][0])) {
          returnValue += "dir" + other + "[" + (no++) + "]=new Array('" +
              jsText(userActionInfoSet[j][1]) +
              "','datamodi/purview_disp.jsp?class_id=" + userActionInfoSet[j][2] +
              "',0);\r\n";
        }
      }
    }

    return returnValue;
  }

  /**
   * 人员权限树
   * @return      人员权限树
   */
  public String getServiceEmpPermitTree() {
    String returnValue = "";
    String SQL = "select Superior_id,id,Hierarchy,Name from " + tab.get("DeptInfo", "RunAdmin") +
                 " where Superior_id=-1  order by TabIndex";
    // Mode 1 walks departments from the root, listing each department's people and
    // sub-departments.
    String[] root = queryRow(SQL);

    // 建立根节点
    if (root != null) {
      returnValue = "var dir=new Array('" + jsText(root[3]) + "','-1)',1);\r\n";
      returnValue += buildPermitTreeNodes(root[1], "", 1);
    }

    return returnValue;
  }

  /**
   * Lists only sub-departments: a '子部门' group at other[3] when there is at least one, and each
   * department at [3][k+3] with the link "<id>)", recursing into it.
   */
  private String appendDeptPuerviewNodes(int deptId, String other) {

    String returnValue = "";
    int ID = 1;
    String sql = "select Superior_id,id,Hierarchy,Name from " + tab.get("DeptInfo", "RunAdmin") +
                 " where Superior_id=" + deptId + "  order by TabIndex";
    String[][] result = queryRowAndCol(sql);

    String dept_ht = "[3]";
    if (result != null) {

      if (result.length != 0) {
        dept_ht = "[3]";
        returnValue += "dir" + other + "[3]=new Array('子部门','-1)',0);\r\n";
      }

      String[] tempGetPeople = null;
      String tempOther = "";

      for (int xx = 0; xx < result.length; ++xx) {
        tempOther = other + dept_ht + "[" + (xx + ID + 2) + "]";
        returnValue += "dir" + tempOther + "=new Array('" + jsText(result[xx][3]) +
                       "','" + result[xx][1] + ")',0);\r\n";
        returnValue += appendDeptPuerviewNodes(IncString.formatNull(result[xx][1], -8832), tempOther);
      }

    }
    return returnValue;
  }

  /**
   * Shared recursive builder for the mail, full and level-4 department trees. hasHref chooses
   * between 部门:/子部门: links and empty links, hasChildBmNode chooses whether people and
   * sub-departments go under group nodes, fromIdx sets the first child index, and isAddPeople
   * controls whether people are read at all.
   */
  private String appendDeptTreeNodes(int deptId, String other,
                                     boolean hasHref, boolean hasChildBmNode, int fromIdx,
                                     boolean isAddPeople) {
    String returnValue = "";
    int ID = 1;
    int peopleSize = 0;
    String[] tempPeopleReturn;
    // Without people, peopleSize stays 0, so the group goes at fromIdx and no offset is added
    // below.
    if (isAddPeople) {
      tempPeopleReturn = getPeopleNodes(deptId, other, hasChildBmNode);
      returnValue += tempPeopleReturn[0];
      peopleSize = IncString.formatInt(tempPeopleReturn[1]);
    }

    String sql = "select Superior_id,id,Hierarchy,Name from " + tab.get("DeptInfo", "RunAdmin") +
                 " where Superior_id=" + deptId + "  order by TabIndex";
    String[][] result = queryRowAndCol(sql);

    String dept_ht = "";
    if (result != null) {
      // Without group nodes dept_ht stays empty and departments are written directly under the
      // parent path.
      if (hasChildBmNode) {

        if (result.length != 0 && peopleSize == 0) {
          returnValue += "dir" + other + "[" + fromIdx +
                  "]=new Array('子部门','" +
                  (hasHref ? "子部门:" + deptId : "") + "',0);\r\n";
          dept_ht = "[" + fromIdx + "]";
        }

        if (result.length != 0 && peopleSize != 0) {
          returnValue += "dir" + other + "[" + (fromIdx + 1) +
              "]=new Array('子部门','" + (hasHref ? "子部门:" + deptId : "") + "',0);\r\n";
          dept_ht = "[" + (fromIdx + 1) + "]";
        }

      }

      String[] tempGetPeople = null;
      String tempOther = "";

      for (int xx = 0; xx < result.length; ++xx) {
        // 无"子部门"节点时，部门排在人员及"全部门人员"节点之后
        int yjadd = 0;
        // Example with fromIdx 3, no group nodes and 2 people: the people sit at [3] and [4],
        // '全部门人员' at [5], so yjadd is 3 and the departments start at [6]; the +1 also reserves [5]
        // when showAllPeople is false.
        if (!hasChildBmNode && peopleSize > 0) {
          yjadd = peopleSize + 1;
        }
        tempOther = other + dept_ht + "[" + (yjadd + xx + fromIdx) + "]";
        // Only 3 and 4 produce a department line; the level-4 form adds the department id as a
        // fourth array element.
        if (fromIdx == LEVEL_THREE) {
          returnValue += "dir" + tempOther + "=new Array('" + jsText(result[xx][3]) +
                      "','" + (hasHref ? "部门:" + result[xx][1] : "") +
                      "',0);\r\n";
        }
        if (fromIdx == 4) {
          returnValue += "dir" + tempOther + "=new Array('" + jsText(result[xx][3]) +
              "','" + (hasHref ? "部门:" + result[xx][1] : "") +
              "',0," + result[xx][1] + ");\r\n";
        }
        returnValue += appendDeptTreeNodes(IncString.formatNull(result[xx][1], -8832), tempOther, hasHref, hasChildBmNode,
        fromIdx, isAddPeople);
      }

    }
    return returnValue;
  }

  /**
   * hasRyNode decides whether the people go under a '人员' group at other[3] or directly at
   * other[3], other[4], ...; the group index is fixed at 3 whatever fromIdx the caller uses.
   * Element 1 of the result is the row count as a string, or an empty string for a null result.
   */
  private String[] getPeopleNodes(int deptId, String other, boolean hasRyNode) {
    String returnValue = "";
    String returnValue2 = "";
    int ID = 1;
    int xx = 0;

    String sql = "select Dept_ID,Name,ID,mobile from " + tab.get("UserInfo", "RunAdmin") +
                 " where dept_id=" + deptId + " order by TabIndex";
    String[][] people = queryRowAndCol(sql);
    returnValue2 = people != null ? ( (Integer) people.length).toString() : "";
    // With a group the path gains [3]; without one, people_ht is empty and the person paths extend
    // other directly.
    String people_ht = (hasRyNode ? "[3]" :"");
    String peoplelist = "";

    if (people != null) {
      int peopleLen = people.length;

      if (peopleLen != 0) {
        if (hasRyNode) {
          returnValue += "dir" + other +
              "[3]=new Array('人员','',0);\r\n";
        }
        peoplelist = "";
        String tempOther = "";
        for (xx = 0; xx < peopleLen; ++xx) {
          tempOther = other + people_ht + "[" + (xx + ID + 2) + "]";
          String temp = "";
          String inputVal = people[xx][2];
          // Column 3 is the mobile; in mobile mode a blank mobile leaves the label unchanged,
          // while the link value is still taken from column 3.
          if (isMoible) {
            temp = IncString.formatNull(people[xx][3]);
            if (!temp.equals("")) {
              temp = "(" + temp + ")";
            }
            inputVal = people[xx][3];
          }
          returnValue += "dir" + tempOther + "=new Array('" + jsText(people[xx][1] + temp) +
              "','人员:" + jsText(inputVal) + "',0);\r\n";
          // peoplelist joins ID:Name pairs with ':', so IDs 7 and 9 give "7:A:9:B"; in mobile mode
          // it is just the mobiles joined with ':'.
          String tempS = (people[xx][2] + ':' + people[xx][1]);
          if (isMoible) {
            tempS = people[xx][3];
          }
          if (peoplelist.equals("")) {
            peoplelist = tempS;
          }
          else {
            peoplelist += ':' + tempS;
          }

        }
        // After the loop xx equals the people count, so this node takes the index right after the
        // last person, e.g. [5] after two people.
        if (showAllPeople) {
          returnValue += "dir" + other + people_ht + "[" + (xx + ID + 2) + "]=" +
              "new Array('全部门人员','人员:" + jsText(peoplelist) + "',0);\r\n";
        }
      }

    }

    return new String[] {
        returnValue, returnValue2};
  }

  /**
   * 服务项目维护树
   * @return
   */
  public String getFundationTree() {

    // Delegates with orgId_sess -1, which shows every service and every top-level item.
    return getFundationTree(-1);

  }

  public String getFundationTree(int orgId_sess) {
    String returnValue = "";
    // Org 1 or -1 gets the clickable root link to dir_disp.jsp; any other org gets a void link.
    if (orgId_sess <= 1) {
      returnValue = "var dir = new Array(\"服务项目\",\"datamodi/dir_disp.jsp\",1);\r\n";
    }
    else {
      returnValue = "var dir = new Array(\"服务项目\",\"javascript:void(0)\",1);\r\n";
    }
    // Any org other than -1 and 1 sees only service 2; otherwise all services with service_id > 0
    // are listed.
    String SQL_FUNCINFO = "select Service_ID,Name,TabIndex from " +
                          tab.get("FunctionInfo", "RunAdmin") +
                          " where " +
                          (orgId_sess != -1 && orgId_sess != 1 ? "service_id=2" : "service_id>0") +
                          " order by TabIndex";
    String sql = "";

    String[][] FirstSysInfo = null;
    String[][] funcInfoSet = queryRowAndCol(SQL_FUNCINFO);
    int j = 0;
    if (funcInfoSet != null) {
      int funcInfoSetLen = funcInfoSet.length;

      String other = "";
      for (int i = 0; i < funcInfoSetLen; ++i) {
        other = "[" + (i + 2 + 1) + "]";
        returnValue += "dir" + other + " = new Array('" +
            jsText(funcInfoSet[i][1]) +
            "','datamodi/service_disp.jsp?service_id=" + funcInfoSet[i][0] +
            "&superior_id=0',0);\r\n";

        // Any org other than -1, including 1, limits the top-level items to orgId equal to it.
        sql = "select Service_ID,Superior_ID,ID,Name,TabIndex from " +
              tab.get("SysInfo", "RunAdmin") +
              " where Superior_ID=0" + " and Service_ID=" + funcInfoSet[i][0] +
              (orgId_sess != -1 ? " and orgId=" + orgId_sess + "" : "") +
              " order by TabIndex";

        FirstSysInfo = queryRowAndCol(sql);
        String tempOther = "";

        for (j = 0; j < FirstSysInfo.length; ++j) {
          tempOther = other + "[" + (j + 2 + 1) + "]";
          returnValue += "dir" + tempOther + " = new Array('" +
              jsText(FirstSysInfo[j][3]) +
              "','datamodi/service_disp.jsp?service_id=" + FirstSysInfo[j][0] +
              "&id=" + FirstSysInfo[j][2] + "',0);\r\n";

          // funcInfoSet[i][0] is passed as the service id so the recursion stays within this
          // service.
          returnValue += appendSubServiceEditNodes(FirstSysInfo[j][2], funcInfoSet[i][0], tempOther);
        }
      }
    }
    return returnValue;
  }

  // 打印调试数据
  public static void _P(String s) {
    // Prints the text between <debug> markers on standard output.
    System.out.println("<debug>");
    System.out.println(s);
    System.out.println("</debug>");
  }

  // 转义为 JavaScript 单引号字符串内容
  private static String jsText(String s) {
    // String.valueOf turns a null argument into the text "null", so the loop always has a string;
    // each character that could end or break a single-quoted JavaScript literal is escaped, e.g.
    // a'b becomes a\'b.
    String v = String.valueOf(s);
    StringBuilder sb = new StringBuilder(v.length() + 16);
    for (int i = 0; i < v.length(); ++i) {
      char c = v.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case '\r': sb.append("\\r"); break;
        case '\n': sb.append("\\n"); break;
        // < and > become \x3C and \x3E, so a value cannot form an HTML tag such as a closing
        // script tag when the script is embedded in a page.
        case '<': sb.append("\\x3C"); break;
        case '>': sb.append("\\x3E"); break;
        // U+2028 and U+2029 are line terminators in older JavaScript string literals, so they are
        // written as escapes.
        case '\u2028': sb.append("\\u2028"); break;
        case '\u2029': sb.append("\\u2029"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  // 递归创建 部门的 组或人员
  private String buildPermitTreeNodes(String superDeptId, String other,
                                      int mode) {
    // Delegates with orgId_sess -1, so the recursive calls below add no org filter.
    return buildPermitTreeNodes(superDeptId, other, mode, -1);
  }

  // mode: 1 人员, 2 部门, 3 组
  private String buildPermitTreeNodes(String superDeptId, String other,
                                      int mode, int orgId_sess) {
    String returnValue = "";
    String SQL = "";

    // Mode 3 lists groups instead of departments: the '组' header goes at dir[3] only when there is
    // at least one group, each group sits at dir[3][i+3] with the link "<GROUP_ID>)", and the
    // method returns before any department query.
    if (mode == 3) {
      SQL = "SELECT GROUP_ID , GROUP_NAME FROM " +
          tab.get("GroupList", "RunAdmin") +
          (orgId_sess != -1 ? " where orgId=" + orgId_sess : "");
      String[][] thisArr = queryRowAndCol(SQL);
      String[] userArr = null;
      String[][] treeArr = null;

      int len = thisArr != null ? thisArr.length : 0;
      for (int i = 0; i < len; ++i) {
        if (i == 0) {
          returnValue += "dir[3] = new Array('组' , '-1)' , 0) ;\r\n";
        }
        // other is overwritten with a path fixed at dir[3], so the superDeptId and other passed in
        // play no part in mode 3.
        other = "[3][" + (i + 2 + 1) + "]";
        returnValue += "dir" + other + " = new Array('" + jsText(thisArr[i][1]) +
            "' , '" + thisArr[i][0] + ")' , 0 );\r\n";
      }

      return returnValue;

    }

    SQL = "select Superior_id,id,Hierarchy,Name from " + tab.get("DeptInfo", "RunAdmin") +
          " where Superior_id=" + superDeptId + "  order by TabIndex";
    String[][] root = queryRowAndCol(SQL);

    if (root != null) {
      int numOfPeople = 0;
      // Mode 1 places people under a '人员' node at [3] with the link "-2)" and each person at
      // [3][n+3] with the link "<id>)".
      if (mode == 1) {
        SQL = "select Dept_ID,Name,ID from " + tab.get("UserInfo", "RunAdmin") +
            " where dept_id=" + superDeptId + " order by TabIndex";
        String[][] people = queryRowAndCol(SQL);
        numOfPeople = people != null ? people.length : 0;
        if (numOfPeople > 0) {
          returnValue += "dir" + other + "[3] = new Array('人员','-2)',0);\r\n";
        }

        String people_ht = "[3]";
        String tempOther = "";
        for (int xx = 0; xx < numOfPeople; ++xx) {
          tempOther = other + people_ht + "[" + (xx + 2 + 1) + "]";
          returnValue += "dir" + tempOther + " = new Array('" + jsText(people[xx][1]) +
              "','" + people[xx][2] + ")',0);\r\n";
        }
      }

      // Mode 2 only counts the people; the group index below depends on the count only in mode 1,
      // so mode 2 departments always use [3].
      if (mode == 2) {
        SQL = "select ID from " + tab.get("UserInfo", "RunAdmin") +
            " where dept_id=" + superDeptId + " order by TabIndex";
        String[][] thisArr = queryRowAndCol(SQL);
        numOfPeople = thisArr != null ? thisArr.length : 0;
      }

      String dept_ht = "";
      String tempOther = "";
      int rootLen = root.length;

      if (rootLen > 0) {
        // The '子部门' node moves to [4] only when the '人员' node already holds [3].
        dept_ht = (mode == 1 && numOfPeople > 0) ? "[4]" : "[3]";
        returnValue += "dir" + other + dept_ht + "=new Array('子部门','-2)',0);\r\n";

      }

      for (int xx = 0; xx < rootLen; ++xx) {
        tempOther = other + dept_ht + "[" + (xx + 2 + 1) + "]";
        if (mode == 1) {
          returnValue += "dir" + tempOther + "=new Array('" +
              jsText(root[xx][3]) + "','-2)',0);\r\n";
        }
        if (mode == 2) {
          returnValue += "dir" + tempOther + "=new Array('" + jsText(root[xx][3]) +
              "','" + root[xx][1] + ")',0);\r\n";
        }

        // The recursion always passes the current mode, so a subtree keeps the same link style as
        // its parent.
        returnValue += buildPermitTreeNodes(root[xx][1], tempOther, mode);

      }

    }

    return returnValue;
  }

  /**
   * 新建立通讯录部门树
   */
  public String getDeptNewTree() {
    // Departments only, in the four-slot layout without group nodes, so each department's
    // sub-departments start at index 4 and its id sits in slot 3; people are loaded later, one
    // department at a time, with getPeopleNewTree.
    return buildDeptTree(4,false,false);
  }

  /**
   * Writes assignments into parent.dir+idxConstruct, an array expected to already exist in the
   * parent window. People take indices from 4, after the four-slot department node, each with flag
   * 1 and the user ID as a fourth element. Rows come back in the order the database returns them,
   * since the query has no ORDER BY.
   */
  public String getPeopleNewTree(int deptId, String idxConstruct) {
    String sql = "SELECT ID , NAME FROM " + tab.get("USERINFO", "RUNADMIN") +
                 " WHERE DEPT_ID=" + deptId;
    String[][] userinfo = queryRowAndCol(sql);
    // null is returned, not an empty string, when the department has no users, so callers can tell
    // the two cases apart.
    String returnValue = null;
    String peoplelist = "";
    int len = userinfo != null ? userinfo.length : 0;
    if (len > 0) {
      returnValue = "";
    }
    int i = 0;

    for (; i < len; ++i) {
      // Example for users 7 and 9: they go at [4] and [5], and peoplelist becomes "7:A:9:B".
      returnValue += "parent.dir" + idxConstruct +
          "[" + (i + 3 + 1) + "] = new Array('" + jsText(userinfo[i][1]) +
          "','人员:" + userinfo[i][0] + "', 1 ," + userinfo[i][0] + ");\r\n";
      if (peoplelist.equals("")) {
        peoplelist = (userinfo[i][0] + ':' + userinfo[i][1]);
      }
      else {
        peoplelist += ':' + userinfo[i][0] + ':' + userinfo[i][1];
      }
    }
    if (len > 0 && showAllPeople) {
        // The all-people node takes the index after the last user, [6] in that example, and its
        // fourth element is the first user's ID negated, here -7.
        returnValue += "parent.dir" + idxConstruct +
            "[" + (i + 3 + 1) + "]=" +
            "new Array('全部门人员','人员:" + jsText(peoplelist) + "',0,-" + userinfo[0][0] +
            ");\r\n";
      }

    return returnValue;

  }

  //---------------------- test code -----------------------------
  public static void main(String[] args) {
    // Builds the mail tree over the shared pool and prints the generated script.
    ConnectionPool pool = ConnectionPool.getPool();
    TreeManager tree = new TreeManager(pool);

    System.out.println(tree.getPeopleMailTree());

  }
  //---------------------- test code -----------------------------
}
