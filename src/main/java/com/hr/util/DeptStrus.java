/*
 * Holds the department tree from the DeptInfo table in memory and answers hierarchy questions from
 * it: ancestors, depth, all IDs at one depth, all descendants, and names for an ID list. The
 * constructor loads every id/superior_id row once into two maps, ID to superior and superior to
 * comma-separated child IDs. Later lookups walk these maps, and only the name lookups query again.
 * ID 1 acts as the root: depth 1 starts at its children, and it can be left out of ancestor lists.
 */
package com.hr.util;

import com.hr.basic.Parm;

/**
 * <p>Title: OA开发项目</p>
 *
 * <p>Description: 获取部门上下级关系</p>
 */
public class DeptStrus extends HrDB {
  public DeptStrus(Object poolname) {
    super(poolname);
    loadSuperiorAndChildren();
  }

  MyHash deptToChild = new MyHash();
  public MyHash getDeptToChild() {
    return deptToChild;
  }

  MyHash deptToSuper  = new MyHash();
  public MyHash getDeptToSuper() {
    return deptToSuper;
  }

  /**
   * 根据给定的部门,获取与这个部门有关(上级可能包含根部门 子部门 已指定层次的部门)
   * @param deptID int
   * @param floor int
   */
  public String getDeptAboutHim(int deptID, int floor) {
    // Equal depth returns the department itself. A shallower one is expanded level by level to its
    // descendants at floor. A deeper one returns its ancestor at index floor of the root-first
    // list. With superiors 5→3→1, dept 5 and floor 1 give "3", and dept 3 and floor 2 give the
    // children of 3.
    String ids = "";
    String parentDepts = getParentDeptsOfDept(deptID, true);
    int hisFloor = getFloorFromParentIds(parentDepts);


    if (hisFloor == floor) {
      ids = ""+deptID;
    }
    else if (hisFloor < floor) {
      String tempDeptIDs = ""+deptID;  //部门ID
      for (int tempFloor = hisFloor; tempFloor < floor; tempFloor++) {
        tempDeptIDs = getNextFloorIds(tempDeptIDs);
      }
      ids = tempDeptIDs;
    }
    else {
      String[] arr = Md5.splitOnly(parentDepts,",");
      ids = arr[floor];
    }
    return ids;
  }

  /**
   * 取出给定部门的上级ID
   * @param deptID int 可能的部门ID
   * @param isIncludeRoot boolean 是否包含根部门
   * @return String
   */
  public String getParentDeptsOfDept(int deptID, boolean isIncludeRoot) {
    int returnInt=-1;
    String parentDepts = "";
    String s_parentID = deptToSuper.get(deptID+"");
    // Climbs superior links until the parsed parent ID is not positive, prepending each one so the
    // list runs root first. For 5→3→1, where 1 has superior 0, the result is "1,3", or "3" without
    // the root.
    while (deptID > 0) {
      s_parentID = deptToSuper.get(deptID+"");
      deptID = IncString.formatInt(s_parentID);
      if (deptID > 0) {
        if(isIncludeRoot||(deptID!=1)){
          if (parentDepts.equals("")) {
            parentDepts = deptID+"";
          }
          else {
            parentDepts = deptID + "," + parentDepts;
          }
        }
      }
    }
    return parentDepts;
  }



  public int getFloorOfDept(int deptID){
    String parentDepts = getParentDeptsOfDept(deptID,true);
    return getFloorFromParentIds(parentDepts);
  }

  /**
   * 根据上级部门ID列表计算层次
   * @param ParentIDs String
   * @return int
   */
  private int getFloorFromParentIds(String ParentIDs) {
    // Depth is the number of ancestors counted with the root, so the root's children sit at depth
    // 1; -1 means the split produced nothing.
    String[] arr = Md5.splitOnly(ParentIDs, ",");
    if (arr == null || arr.length == 0) {
      return -1;
    }
    else {
      return arr.length;
    }
  }

  /**
   * 获取所有特定层次ID列表
   * @param floor int 层次
   * @return String
   */
  public String getDeptIdsFloor(int floor) {
    String returnS = "";
    String preIDs = "";
    // floor 1 returns the root's children, and each further pass replaces the list with the
    // children of all its members; floor below 1 returns an empty string.
    for (int i = 1; i <= floor; i++) {
      if (i == 1) {
        returnS = deptToChild.get("1");
        preIDs = returnS;
      }
      else {
        returnS = getNextFloorIds(preIDs);
        preIDs = returnS;
      }
    }

    return returnS;

  }

  /**
   *
   * @param parentDeptIds String 上级ID列表
   * @return String 返回下级列表
   */
  private String getNextFloorIds(String parentDeptIds) {
    String nextids = "";
    String[] arr = Md5.splitOnly(parentDeptIds, ",");
    if (arr == null || arr.length == 0) {
      nextids = "";
    }
    for (int i = 0; i < arr.length; i++) {
      String s_tempID = deptToChild.get(arr[i]);
      // IDs without children add nothing, so leaves drop out of the next level.
      if (!s_tempID.trim().equals("")) {
        if (nextids.equals("")) {
          nextids = s_tempID;
        }
        else {
          nextids += ","+ s_tempID ;
        }
      }
    }
    return nextids;
  }

  /**
   * 按给定ID次序获取一串部门的名称
   * @param ids String
   * @return String[][]
   */
  public String[][] getDeptNameOnOrder(String ids) {
    String[][] arr = getDeptName(ids);
    String[] idArr = Md5.splitOnly(ids, ",");
    MyHash vals = new MyHash();
    // Rows are keyed by ID so the output follows the order and repeats of the ids argument, not
    // the query's order.
    for (int i = 0; i < arr.length; i++) vals.set(arr[i][0], arr[i][1]);

    arr = null;

    int len = idArr.length;

    String[][] dataArr = new String[len][2];

    for (int i = 0; i < len; i++) {
      String s_id = idArr[i];
      dataArr[i][0] = s_id;
      dataArr[i][1] = vals.get(s_id);
    }

    return dataArr;

  }
  /**
   * 获取一批部门名称
   * @param ids String
   * @return String[][]
   */
  public String[][] getDeptName(String ids) {
     String tabs = tab.get("DeptInfo", "RunAdmin");
     String whereSql = " where id in(" + toIdList(ids) + ")";
     return queryRowAndCol(2000, 1, "id,name", "id", tabs, whereSql, "");
  }

  /**
   * 将逗号分隔的部门ID列表整理为数字列表
   * @param ids String
   * @return String
   */
  private static String toIdList(String ids) {
    StringBuilder sb = new StringBuilder();
    if (ids == null) return "";
    String[] arr = Md5.splitOnly(ids, ",");
    if (arr == null) return "";
    for (int i = 0; i < arr.length; i++) {
      if (arr[i] == null) continue;
      String s = arr[i].trim();
      // A quoted entry such as '12' is unwrapped, and entries that do not parse as a long are
      // skipped, so " '12',x,7" yields "12,7" for the IN clause.
      if (s.length() > 1 && s.startsWith("'") && s.endsWith("'")) {
        s = s.substring(1, s.length() - 1).trim();
      }
      try {
        long v = Long.parseLong(s);
        if (sb.length() > 0) sb.append(',');
        sb.append(v);
      }
      catch (NumberFormatException ex) {
      }
    }
    return sb.toString();
  }

  private void loadSuperiorAndChildren() {
    String sql = "select id,superior_id from " +  tab.get("DeptInfo", "RunAdmin");

    String[][] arr = queryRowAndCol(sql);
    if (arr == null || arr.length <= 0)return;

    for (int i = 0; i < arr.length; i++) {

      deptToSuper.set(arr[i][0], arr[i][1]);
      String childDepts = deptToChild.get(arr[i][1]);
      // Wrapping both the list and the ID in commas makes the duplicate test match whole IDs only:
      // ",1," is not found in ",11,12,".
      String compS = ","+childDepts+",";
      if (compS.indexOf("," + arr[i][0] + ",") == -1) { //防止重复
        childDepts = childDepts.trim();
        if (childDepts.equals("")) {
          deptToChild.set(arr[i][1], arr[i][0]);
        }
        else {
          childDepts += "," + arr[i][0];
          deptToChild.set(arr[i][1], childDepts);
        }
      }
    }
  }
  public String getAllChildDeptStr(int deptID) {
    // The department itself comes first, followed by every descendant collected depth first.
    String str = deptID + "," + collectChildIds( deptID+"", deptToChild);
    if (! str.trim().equals(""))str = Parm.getDbQueryStr(str,",");
    return str;
  }

  private static String collectChildIds(String deptID, MyHash deptToHisChild) {
    String deptStr = "";
    // The superior links must contain no cycle, or this recursion never ends.
    String childDs = deptToHisChild.get(deptID);
    deptStr += "," + childDs ;
    String[] arr = Md5.split(childDs,",");
    if(arr.length > 0){
      for(int i=0;i<arr.length;i++){
        String tempID = arr[i];
        deptStr += collectChildIds(tempID,deptToHisChild);
      }
    }
    return deptStr;
  }


  public static void main(String[] args){
    new DeptStrus(ConnectionPool.getPool());

  }
}
