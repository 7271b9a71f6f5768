/*
 * Builds XML trees and HTML option lists of departments and their users from the DeptInfo and
 * UserInfo tables, walking the department hierarchy recursively by superior_id, starting from the
 * root id "-1". Rows come from the inherited query helpers. Values placed in SQL go through
 * sqlText, and names placed in markup go through escapeMarkup. The deptIds field holds the
 * departments a user may pick. The constructor fills it with every department reachable from the
 * root, and setDeptids can narrow it, so setDeptids must run before getUserTree for getDeptNode's
 * disabled flags to reflect it.
 */
package com.hr.goods;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.Md5;
import com.hr.util.tab;

public class BgrInfo extends BaseDataOP
{
  /**
   * Current recursion depth, shared by getDeptName, bgPersonInfo and showPerson; the first two
   * increment it on entry and decrement it on exit, so it is back to its prior value after a
   * normal return.
   */
  private int level = 0;
  private String rootId = "-1";
  private String mark = "!";
  private String blank = "";
  /**
   * Comma-wrapped list such as ",3,5," so a membership test can search for ",id," without matching
   * 3 inside 13.
   */
  private String deptIds = "";

  public BgrInfo(Object ConnectionPool)
  {
    super(ConnectionPool);

    String str = getDeptAllChild("-1");
    // getDeptAllChild returns ",3,5" with only a leading comma; appending one closes it, and an
    // empty tree yields ",".
    this.deptIds = (str + ",");
  }

  /**
   * Emits one User element per user of the department; a user is checked when sChked holds
   * "userId-deptId" as a whole token, for example user 12 of department 3 with sChked "12-3,15-4".
   * disable1 is inserted verbatim as an attribute.
   */
  public String getUserNode(String strDeptId, String sChked, String deptName, String disable1)
  {
    String sql = "select ID,Name from " + tab.get("UserInfo", "runadmin") + " where dept_id='" + sqlText(strDeptId) + "' order by TabIndex";

    String sUserXml = "";
    String[][] sResult = queryRowAndCol(sql);
    for (int i = 0; i < sResult.length; i++)
    {
      String UserId = sResult[i][0];
      String UserName = sResult[i][1];
      if (!containsToken(sChked, UserId + "-" + strDeptId))
      {
        sUserXml = sUserXml + "<User id='" + UserId + "' deptId='" + strDeptId + "' deptName='" + escapeMarkup(deptName) + "' name='" + escapeMarkup(UserName) + "' isT='2' " + disable1 + " checked='0'/>";
      }
      else
      {
        sUserXml = sUserXml + "<User id='" + UserId + "' deptId='" + strDeptId + "' deptName='" + escapeMarkup(deptName) + "' name='" + escapeMarkup(UserName) + "' isT='2' " + disable1 + " checked='1'/>";
      }
    }

    return sUserXml;

  }

  /**
   * Recurses into child departments before appending this department's users, so child Dept
   * elements precede User elements inside each Dept. Type 1 adds managers, type 2 adds all users,
   * type 3 marks departments checked from sChked by department id, and other types emit
   * departments only.
   */
  public String getDeptNode(String strParentDeptId, String sChked, int type)
  {
    String sql = "select ID,Name from " + tab.get("DeptInfo", "runadmin") + " where superior_id='" + sqlText(strParentDeptId) + "' order by TabIndex";

    String sDeptXml = "";
    String[][] sResult = queryRowAndCol(sql);
    for (int i = 0; i < sResult.length; i++)
    {
      String deptId = sResult[i][0];
      String deptName = sResult[i][1];
      String oncheck = "0";
      String disable1 = "";
      // Departments outside deptIds are disabled.
      if (this.deptIds.indexOf("," + deptId + ",") == -1)
      {
        disable1 = "disable1='true'";
      }
      else {
        disable1 = "disable1='false'";
      }
      if ((type == 3) && containsToken(sChked, deptId))
      {
        oncheck = "1";
      }
      String tempdis = disable1;
      // For type 1 the department element itself is always disabled, while its manager nodes get
      // the saved value restored below.
      if (type == 1)
        disable1 = "disable1='true'";

      sDeptXml = sDeptXml + "<Dept id='" + deptId + "' name='" + escapeMarkup(deptName) + "' checked='" + oncheck + "' " + disable1 + " >";

      sDeptXml = sDeptXml + getDeptNode(deptId, sChked, type);

      if (type == 1)
      {
        disable1 = tempdis;
        sDeptXml = sDeptXml + getManagerOfDept(deptId, sChked, deptName, disable1);
      }
      else if (type == 2)
      {
        sDeptXml = sDeptXml + getUserNode(deptId, sChked, deptName, disable1);
      }

      sDeptXml = sDeptXml + "</Dept>";
    }

    return sDeptXml;
  }

  /**
   * Unlike getUserNode it selects Name before id, hence the swapped column indexes, and it keeps
   * only users whose by2 column holds the fixed value in the query; a null result yields an empty
   * string.
   */
  public String getManagerOfDept(String strDeptId, String sChked, String deptName, String disable1)
  {
    String sql = "select Name,id from " + tab.get("UserInfo", "runadmin") + " where by2='领取人' and Dept_id='" + sqlText(strDeptId) + "' order by TabIndex";

    String sUserXml = "";
    String[][] sResult = queryRowAndCol(sql);
    if (sResult == null) {
      return "";
    }

    for (int i = 0; i < sResult.length; i++)
    {
      String UserId = sResult[i][1];
      String UserName = sResult[i][0];
      if (!containsToken(sChked, UserId + "-" + strDeptId))
      {
        sUserXml = sUserXml + "<User id='" + UserId + "' deptId='" + strDeptId + "' deptName='" + escapeMarkup(deptName) + "' name='" + escapeMarkup(UserName) + "' isT='2' " + disable1 + " checked='0'/>";
      }
      else
      {
        sUserXml = sUserXml + "<User id='" + UserId + "' deptId='" + strDeptId + "' deptName='" + escapeMarkup(deptName) + "' name='" + escapeMarkup(UserName) + "' isT='2' " + disable1 + " checked='1'/>";
      }
    }

    return sUserXml;
  }

  /**
   * Wraps the department nodes under a single root element with an XML declaration.
   */
  public String getUserTree(String sChked, int type)
  {
    StringBuffer UserTree = new StringBuffer("<?xml version='1.0'?><root name='人员列表'>");
    UserTree.append(getDeptNode("-1", sChked, type));
    return UserTree.append("</root>").toString();
  }

  public static void main(String[] args) {
    ConnectionPool.getPool();
  }

  /**
   * Doubles single quotes so the value stays inside its quoted SQL literal, for example O'Neil
   * becomes O''Neil; null stays null.
   */
  private static String sqlText(String value)
  {
    if (value == null) {
      return null;
    }
    return value.replace("'", "''");
  }

  /**
   * Finds token where neither neighbour is a letter or digit. For token "12-3", the list "112-3"
   * fails because '1' precedes it, "12-34" fails because '4' follows, and "12-3,5" matches. list
   * must not be null.
   */
  private static boolean containsToken(String list, String token)
  {
    int from = 0;
    int idx;
    while ((idx = list.indexOf(token, from)) != -1) {
      int end = idx + token.length();
      if (((idx == 0) || !Character.isLetterOrDigit(list.charAt(idx - 1)))
          && ((end == list.length()) || !Character.isLetterOrDigit(list.charAt(end)))) {
        return true;
      }
      // Resumes one character past the rejected match so overlapping occurrences are still tried.
      from = idx + 1;
    }
    return false;
  }

  private static String escapeMarkup(String value)
  {
    if (value == null) {
      return null;
    }
    // The ampersand is replaced first so the entities added afterwards are not escaped again.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
  }

  /**
   * Builds indented option elements for all descendants of Superior_id. Each department's option
   * precedes the options of its children, even though the children are generated first, and an
   * option is coloured red when deptid contains ",id,".
   */
  public String getDeptName(String Superior_id, String deptid, int userid)
  {
    String OnSelected = "";
    String szHTML = "";
    String str = "";

    String[][] temp1 = queryRowAndCol(new StringBuffer().append("select ID,Name from ").append(tab.get("DeptInfo", "runadmin")).append(" where Superior_id='").append(sqlText(Superior_id)).append("' order by TabIndex").toString());

    // Indentation is built before level is incremented, so top-level departments have none.
    for (int i = 0; i < this.level; i++) {
      str = str + "&nbsp&nbsp";
    }
    this.level += 1;

    for (int i = 0; i < temp1.length; i++) {
      String childDept = getDeptName(temp1[i][0], deptid, userid);
      boolean yes = true;

      if (yes) {
        if (deptid.indexOf(new StringBuilder().append(",").append(temp1[i][0]).append(",").toString()) != -1)
          OnSelected = "style='color:red'";
        else {
          OnSelected = "";
        }
        szHTML = szHTML + "<option  value='" + temp1[i][0] + "' " + OnSelected + "  >" + str + escapeMarkup(temp1[i][1]) + "</option>";
      }
      szHTML = szHTML + childDept;
    }

    this.level -= 1;
    return szHTML;
  }

  /**
   * Returns the first column of the first row; the numeric id is appended unquoted.
   */
  public String getDeptID(int UserId_sess) {
    String[] temp = queryLine(new StringBuffer().append("select Dept_ID from ").append(tab.get("UserInfo", "runadmin")).append(" where ID=").append(UserId_sess).toString());

    return temp[0];
  }

  public String getDeptMainID(int User_sess) {
    String deptid = getDeptID(User_sess);
    return getDempMain(deptid);
  }

  /**
   * Falls back to "-1" when the department has no ManagerOfDept row.
   */
  public String getDempMain(String deptid) {
    String returnstr = "-1";
    String sql = "select user_id from " + tab.get("ManagerOfDept", "runadmin") + " where dept_id='" + sqlText(deptid) + "'";
    String[] temp = queryLine(sql);
    if ((temp != null) && (temp[0] != null)) {
      returnstr = temp[0];
    }
    return returnstr;
  }

  /**
   * Returns an empty array rather than null when the user manages no department.
   */
  public String[] getUserManagerDept(String userid) {
    String[] returnStr = new String[0];
    String sql = "select dept_id from " + tab.get("ManagerOfDept", "RunAdmin") + " where user_id ='" + sqlText(userid) + "'";
    String[][] value = queryRowAndCol(sql);
    if ((value != null) && (value.length > 0)) {
      returnStr = new String[value.length];
      for (int i = 0; i < value.length; i++) {
        returnStr[i] = value[i][0];
      }
    }
    return returnStr;
  }

  /**
   * Pre-order list of all descendant ids, each preceded by a comma: if the root has 3, with child
   * 7, and 5, the result is ",3,7,5".
   */
  public String getDeptAllChild(String deptid) {
    String str = "";
    String sql = "select ID,Name from " + tab.get("DeptInfo", "runadmin") + " where superior_id='" + sqlText(deptid) + "' order by TabIndex ";

    String[][] sResult = queryRowAndCol(sql);

    if (sResult == null) {
      return "";
    }

    for (int i = 0; i < sResult.length; i++)
    {
      String t_deptid = sResult[i][0];
      str = str + "," + t_deptid;
      String ls1 = getDeptAllChild(t_deptid);
      if (ls1.length() > 0)
        str = str + ls1;
    }
    return str;
  }

  /**
   * Combines the user's by3 department list with their own department, then for each token not yet
   * present adds it plus all its descendants. It stores the comma-wrapped result in deptIds and
   * returns it.
   */
  public String setDeptids(int UserId_sess) {
    String[] value;
    String ids;
    // A null by3 is replaced by "," so the own department id can be appended.
    String deptids = querySingleData(1, "select by3 from " + tab.get("UserInfo", "runadmin") + " where ID='" + UserId_sess + "'");

    int i = 0; if (deptids == null) {
      deptids = ",";
    }
    deptids = deptids + getDeptID(UserId_sess) + ",";

    ids = "";

    value = Md5.split(deptids, ",");

    for (i = 0; i < value.length; i++)
      if (ids.indexOf("," + value[i] + ",") == -1) {
        ids = new StringBuilder().append(ids).append(",").append(value[i]).append(getDeptAllChild(value[i])).toString();
      }
    if (ids.length() > 0) {
      ids = new StringBuilder().append(ids).append(",").toString();
    }
    this.deptIds = ids;
    return ids;
  }

  /**
   * Nested List elements linking to tongji.jsp; when isfgld is set, departments missing from the
   * comma-wrapped deptids get a no-op link instead.
   */
  public String getDeptXML(String sperid, String deptids, boolean isfgld)
  {
    String sql = "select ID,Name from " + tab.get("DeptInfo", "runAdmin") + " where superior_id='" + sqlText(sperid) + "' order by TabIndex";

    String sDeptXml = "";
    String[][] sResult = queryRowAndCol(sql);

    for (int i = 0; i < sResult.length; i++) {
      String Id = sResult[i][0];
      String Name = sResult[i][1];
      String url = "tongji.jsp?id=" + Id;
      if ((isfgld) && (deptids.indexOf("," + Id + ",") == -1))
        url = "javascript:void(0);";
      sDeptXml = sDeptXml + "<List Name='" + escapeMarkup(Name) + "' ID='" + Id + "' URL='" + url + "'>";

      String ls = getDeptXML(Id, deptids, isfgld);
      sDeptXml = sDeptXml + ls;

      sDeptXml = sDeptXml + "</List>";
    }
    return sDeptXml;
  }

  /**
   * checkids is "userId-deptId". The department whose id equals the second part gets selected, and
   * when kai is "1" its users follow its option via showPerson with the first part preselected.
   * Children follow after that.
   */
  public String bgPersonInfo(String Superior_id, String checkids, String kai) {
    String szHTML = "";
    String str = "";
    String[] t_info = { "-8", "-8" };
    // Only a dash after the first character triggers the split; otherwise the "-8" pair is kept.
    if (checkids.indexOf("-") > 0) {
      t_info = Md5.split(checkids, "-");
    }
    String[][] temp1 = queryRowAndCol(new StringBuffer().append("select ID,Name from ").append(tab.get("DeptInfo", "runadmin")).append(" where Superior_id='").append(sqlText(Superior_id)).append("' order by tabindex").toString());

    for (int i = 0; i < this.level; i++) {
      str = str + "&nbsp;&nbsp;&nbsp;&nbsp;";
    }
    this.level += 1;

    for (int i = 0; i < temp1.length; i++)
    {
      String deptid = temp1[i][0];

      String selected1 = "";
      String personinfo = "";
      String iskai = "iskai='0'";
      if (t_info[1].equals(deptid)) {
        selected1 = " selected ";
        if (kai.equals("1"))
        {
          personinfo = showPerson(deptid, temp1[i][1], t_info[0]);
          iskai = "iskai='1'";
        }
      }

      szHTML = szHTML + "<option  " + iskai + " deptid='' " + selected1 + " value='" + deptid + "' style='color:#000000' >" + str + escapeMarkup(temp1[i][1]) + "</option>";
      szHTML = szHTML + personinfo;
      String childDept = bgPersonInfo(deptid, checkids, kai);

      szHTML = szHTML + childDept;
    }

    this.level -= 1;
    return szHTML;
  }

  /**
   * Runs while bgPersonInfo has already raised level, so the users are indented one step deeper
   * than their department's option. The option whose id equals userid is marked selected.
   */
  public String showPerson(String deptid, String deptname, String userid)
  {
    StringBuffer str1 = new StringBuffer();
    String sql = "select id,name from " + tab.get("UserInfo", "runadmin") + " where dept_id='" + sqlText(deptid) + "' order by tabindex";
    String[][] value = queryRowAndCol(sql);
    String str = "";
    for (int i = 0; i < this.level; i++) {
      str = str + "&nbsp;&nbsp;&nbsp;&nbsp;";
    }
    for (int i = 0; i < value.length; i++) {
      if (userid.equals(value[i][0])) {
        str1.append(new StringBuffer().append("<option  deptname='").append(escapeMarkup(deptname)).append("' username='").append(escapeMarkup(value[i][1])).append("' deptid='").append(deptid).append("' selected value='").append(value[i][0]).append("' style='color:blue;font-size:12px'>").append(str).append(escapeMarkup(value[i][1])).append("</option>").toString());
      }
      else
      {
        str1.append(new StringBuffer().append("<option  deptname='").append(escapeMarkup(deptname)).append("' username='").append(escapeMarkup(value[i][1])).append("' deptid='").append(deptid).append("'  value='").append(value[i][0]).append("' style='color:blue;font-size:12px'>").append(str).append(escapeMarkup(value[i][1])).append("</option>").toString());
      }
    }

    return str1.toString();
  }
}
