/*
 * Builds department and staff pickers from the runadmin tables in two forms. An XML tree comes
 * from getUserTree, which recurses through getDeptNode and adds each department's users via
 * getUserNode or getManagerOfDept. An indented HTML select list comes from getDeptMsg, which
 * recurses through getDeptName and adds users via getEmployeeName. The HTML path shares instance
 * state: getDeptMsg stores missionId and roleType for getEmployeeName to read, and deptDepth rises
 * and falls during the recursion to set indentation, so getDeptMsg must run first. The class also
 * looks up department managers and the departments a user manages.
 */
package com.hr.mission;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.tab;

public class UserInfo extends BaseDataOP {
	/**
	 * Tracks the current getDeptName recursion level. Each call adds one on entry and removes one
	 * on exit, and both indent strings are built from it.
	 */
	private int deptDepth = 0;

    /**
     * Stays "-1" until getDeptMsg sets it, and getEmployeeName uses it to find the mission's
     * secondIds.
     */
    private String missionId = "-1";

    private String roleType = "!";

    /**
     * getDeptMsg stores the userid it is given here, as a string.
     */
    private String currentDeptId = "";
    public UserInfo( Object pool ){
        super(pool);
    }

    /**
     * Wraps the value in single quotes and doubles any quotes inside it, e.g. ab'c becomes
     * 'ab''c'. A null value becomes 'null'.
     */
    private static String quoteLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * The ampersand is replaced first so the entities added after it are not escaped a second
     * time, e.g. a<b becomes a&lt;b.
     */
    private static String escapeXml(String value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    /**
     * An occurrence counts only when the characters on both sides are not letters or digits. In
     * "12-3,112-3" the token "12-3" matches at 0, while "2-3" is skipped because it follows '1'.
     * After a rejected hit the search resumes one character later.
     */
    private static boolean containsToken(String list, String token) {
        int from = 0;
        int pos;
        while ((pos = list.indexOf(token, from)) != -1) {
            int end = pos + token.length();
            boolean startOk = pos == 0 || !Character.isLetterOrDigit(list.charAt(pos - 1));
            boolean endOk = end == list.length() || !Character.isLetterOrDigit(list.charAt(end));
            if (startOk && endOk) return true;
            from = pos + 1;
        }
        return false;
    }

    //得到部门下人员的列表表达式
    public String getUserNode(String strDeptId, String sChked,String deptName) {
        String sql =
        		"select ID,Name from "+ tab.get("UserInfo", "runadmin" ) +" where dept_id=" + quoteLiteral(strDeptId);
        String sUserXml = "";
        String sResult [][] = queryRowAndCol(sql);
        for (int i = 0; i < sResult.length; i++) {
            String UserId = sResult[i][0];
            String UserName = sResult[i][1];
            if (!containsToken(sChked, "" + UserId + "-" + strDeptId + "")) {
                sUserXml = sUserXml + "<User id='" + escapeXml(UserId) + "' deptId='" +
                           escapeXml(strDeptId) + "' deptName='"+escapeXml(deptName)+"' name='" + escapeXml(UserName)+"' isT='1' checked='0'/>";
            } else {
                sUserXml = sUserXml + "<User id='" + escapeXml(UserId) +
                           "' deptId='" + escapeXml(strDeptId) +"' deptName='"+escapeXml(deptName)+"' name='" + escapeXml(UserName) + "' isT='1' checked='1'/>";
            }
        }
        return sUserXml;
    }

    //得到子部门的列表表达式
    //type : 1:只加载部门负责人, 其它:加载部门全部人员
    public String getDeptNode(String strParentDeptId, String sChked,int type) {
        // Lists child departments in tabindex order. Each Dept element holds its sub-departments
        // first, then that department's users, or only its manager when type is 1. The recursion
        // stops at departments with no children, so superior_id must form a tree without cycles.
        String sql =
       		"select ID,Name from "+ tab.get("DeptInfo", "runadmin" )+ 
       		" where superior_id=" + quoteLiteral(strParentDeptId) + " order by tabindex";
        String sDeptXml = "";
        String sResult [][] = queryRowAndCol(sql);
        for (int i = 0; i < sResult.length; i++) {
            String deptId = sResult[i][0];
            String deptName = sResult[i][1];
            sDeptXml = sDeptXml + "<Dept id='" + escapeXml(deptId) + "' name='" +escapeXml(deptName) + "' checked='0'>";
            sDeptXml = sDeptXml + getDeptNode(deptId, sChked, type);
            if(type==1)
                sDeptXml = sDeptXml + getManagerOfDept(deptId, sChked,deptName);
            else
                sDeptXml = sDeptXml + getUserNode(deptId, sChked,deptName);
            sDeptXml = sDeptXml + "</Dept>";
        }

        return sDeptXml;
    }
    //获取部门负责人，列表表达式
    public String getManagerOfDept(String strDeptId, String sChked,String deptName) {
        // Only the first manager row is used. When there is none, sid stays -1, and a null user
        // row ends the method with an empty string.
        String sql =
              "select user_id from "+ tab.get("ManagerOfDept", "runadmin"
              )+  " where dept_id=" + quoteLiteral(strDeptId);
        String[] temp = queryLine(sql);
        int sid = -1;
        if (temp != null && temp[0] != null)
            sid = IncString.formatInt(temp[0]);
        else
            sid = -1;
        sql =
                "select Name from "+ tab.get("UserInfo", "runadmin" )+ 
                " where id='" + sid +
                "'";
        String sUserXml = "";
        String sResult[] = queryLine(sql);
        if (sResult == null) return "";
        if (sResult[0] != null) {
            String UserId = sid + "";
            String UserName = sResult[0];
            // isT='2' marks manager entries, apart from full-staff entries.
            if (!containsToken(sChked, "" + UserId + "-" + strDeptId + "")) {
                sUserXml = sUserXml + "<User id='" + escapeXml(UserId) + "' deptId='" +escapeXml(strDeptId) +
                           "' deptName='"+escapeXml(deptName)+"' name='" + escapeXml(UserName) + "' isT='2' checked='0'/>";
            } else {
                sUserXml = sUserXml + "<User id='" + escapeXml(UserId) +"' deptId='" + escapeXml(strDeptId) +
                			"' deptName='"+escapeXml(deptName)+ "' name='" + escapeXml(UserName)+"' isT='2' checked='1'/>";

            }
        }
        return sUserXml;
    }

    //生成部门，人员列表
    //type : 1:只加载部门负责人, 其它:加载部门全部人员
    public String getUserTree(String sChked,int type) {
        // Top-level departments are those whose superior_id is "-1", and the whole tree grows from
        // them.
        StringBuffer UserTree = new StringBuffer(
                "<?xml version='1.0'?><root name='人员列表'>");
        UserTree.append(getDeptNode("-1", sChked,type ));
        UserTree.append("</root>");
        return UserTree.toString();
    }

    /**
     * Looks up and prints the manager of user 10024's department, using the shared connection
     * pool.
     */
    public static void main(String[] args) {
    	ConnectionPool pool = ConnectionPool.getPool();
    	UserInfo userInfo = new UserInfo( pool );
    	String deptMainId = userInfo.getDeptMainID( 10024 );
    	System.out.println( deptMainId );
       
    }

    /**
     * getDeptMsg 得到部门信息列表表达式
     *
     * @param userid int
     * @param missionid1 String
     * @param roletype1 String
     * @return String
     */
    public String getDeptMsg(int userid, String missionid1, String roletype1) {
        // These fields must be set before getEmployeeName runs, since it reads them to colour
        // users by their mission role.
        missionId = missionid1; //任务id
        roleType = roletype1; //任务角色类型
        currentDeptId = userid + "";
        String deptid = currentDeptId;
        String OnSelected = "";
        String temp[][] = queryRowAndCol(
                "select ID,Name from "+ tab.get("DeptInfo", "runadmin" )+ 
                " where Superior_id=-1" + " order by tabindex");
        String szHTML = "<select name='deptInfo' id='deptInfo' size='10' style='width:300' >";
        for (int i = 0; i < temp.length; i++) {
            // The sub-department options are built before this top-level option but appended after
            // it, so each department is followed by its descendants. Top-level departments are
            // always listed.
            String childDept = getDeptName(temp[i][0], deptid, userid);
                OnSelected = "";
                String color1 = "buttonface";
                if ((temp[i][0]).equals(deptid)) {
                    OnSelected = "selected";
                    color1 = "#000000";
                }
                szHTML = szHTML + "<option type='dept' value='" + temp[i][0] + "' " +
                         OnSelected +
                         " style='color:" + color1 + "' >" + temp[i][1] + "</option>";
                szHTML = szHTML + childDept;
        }
        szHTML = szHTML + "</select>";
        return szHTML;

    }

    /**
     * getDeptName 通过getDeptMsg得到的部门信息进行遍历得到子部门
     *
     * @param Superior_id String
     * @param deptid String
     * @param userid int
     * @return String
     */
    public String getDeptName(String Superior_id, String deptid, int userid) {
        String OnSelected = "";
        String szHTML = "";
        int i;
        String str = "";
        String userinfo = "";
        // Depth goes up before children are listed, so the first level below the top gets one
        // "&nbsp&nbsp" pair, and depth 2 gets two pairs.
        deptDepth++;
        String temp1[][] = queryRowAndCol(
                "select ID,Name from "+ tab.get("DeptInfo", "runadmin" )+
                " where Superior_id=" + quoteLiteral(Superior_id) + " order by tabindex");
        for (i = 0; i < deptDepth; i++) {
            str = str + "&nbsp&nbsp";
        }
        for (i = 0; i < temp1.length; i++) {
            userinfo = getEmployeeName(temp1[i][0], userid);
            String childDept = getDeptName(temp1[i][0], deptid, userid);

            boolean yes = true;
            // A department option appears only when it has users or a descendant produced options,
            // so empty branches vanish. childDept is still appended either way.
            if ((userinfo.indexOf("option") == -1) &&
            		(childDept.indexOf("option") == -1)) {
                yes = false;
            } else {
                yes = true;
            }
            if (yes) {
                if (temp1[i][0].equals(deptid)) {
                    OnSelected = "selected";
                } else {
                    OnSelected = "";
                }
                szHTML = szHTML + "<option type='dept' value='" + temp1[i][0] + "' " +
                         OnSelected
                         + " style='color:buttonshadow' >" + str +
                         temp1[i][1] + "</option>";
                szHTML = szHTML + userinfo;
            }

            szHTML = szHTML + childDept;

        }
        // Restores the depth so sibling departments get the same indent.
        deptDepth--;
        return szHTML;
    }

    /**
     * getEmployeeName 得到部门下的人员
     *
     * @param dept_id String
     * @param userid int
     * @return String
     */
    public String getEmployeeName(String dept_id, int userid) {
        //判断人确定那些人有任务
        String sql = "select secondIds  from "+ tab.get("mission", "runoffice" )+" where id=" +
                     quoteLiteral(missionId);
        // An empty secondIds results when the mission row or its value is missing, and then no
        // user is coloured.
        String ids[] = queryLine(sql);
        String secondIds = "";
        if ((ids != null) && (ids[0] != null)) {
            secondIds = ids[0];
        }
        String temp[][] = queryRowAndCol(
                "select ID,Name from "+ tab.get("UserInfo", "runadmin" )+
                " where Dept_ID=" + quoteLiteral(dept_id) + " order by tabindex");
        String szHTML = "";
        String str = "";
        // Users are indented four &nbsp per level, twice the step used for departments at the same
        // depth.
        for (int i = 0; i < deptDepth; i++) {
            str = str + "&nbsp&nbsp&nbsp&nbsp";
        }
        for (int i = 0; i < temp.length; i++) {
            String style = "";
            //指定任务已经有人员的用蓝色显示；当前人员有任务的用红色显示，其它正常显示；
            //一个选择框中有两种颜色，先判断下级人员，若没有，就判断该人员；
            if (containsToken(secondIds, userid + "-" + roleType + "B-" +
                                  temp[i][0])) {
                style = "style='color:blue'";
            }
            if (containsToken(secondIds, userid + "-" + roleType + "A-" +
                                  temp[i][0])) {
                style = "style='color:red'";
            }

            szHTML = szHTML + "<option type='user' deptid=" + dept_id + " value='" +
                     temp[i][0] + "' " +
                      style +
                     ">" + str + temp[i][1] + "</option>";

        }
        return szHTML;
    }

    /**
     * getDeptID 得到员工所属的部门ID
     *
     * @param UserId_sess int
     * @return String
     */
    public String getDeptID(int UserId_sess) {

        // Expects the user row to exist, because the first column is read without a check.
        String[] temp = queryLine( "select Dept_ID from "+ 
        		tab.get("UserInfo", "runadmin" )+ 
        		" where ID=" +
                                      UserId_sess);
        return temp[0];

    }

    /**
     * 得到员工所属的科室负责人ID
     *
     * @param User_sess int
     * @return String
     */
    public String getDeptMainID(int User_sess) {
        // Chains a user-to-department lookup with a department-to-manager lookup.
        String deptid = getDeptID(User_sess);
        return getDempMain(deptid);
    }

    /**
     * Returns "-1" when the department has no manager row.
     */
    public String getDempMain(String deptid) {
        String returnstr = "-1";
        String sql =
                "select user_id from "+ tab.get("ManagerOfDept", "runadmin"
                )+ 
                " where dept_id=" + quoteLiteral(deptid);
        String[] temp = queryLine(sql);
        if (temp != null && temp[0] != null)
            returnstr = temp[0];
        return returnstr;
    }

    //获取部门负责人
    public String[] getDeptMains(int objid) {
        // An objid below 10000 is taken as a department id, and any other value as a user id whose
        // department is looked up. For example, 35 means department 35, while 10024 means that
        // user's department. Only the first row (id, name, dept_id) is returned.
        String sql = "select u.id,u.name,mf.dept_id from " + tab.get("ManagerOfDept", "runAdmin") + " mf," +
        			tab.get("UserInfo", "runAdmin" )+ 
        			" u";
        if (objid < 10000) {
            sql += " where mf.dept_id='" + objid + "' and u.id=mf.user_id";
        } else {
            sql +=
                    " where mf.dept_id=(select dept_id from "+ tab.get("UserInfo", "runAdmin" )+ 
                    " where id=" +
                    objid + ") and u.id=mf.user_id";
        }

        return queryLine(sql);
    }

    //根据userId获取该用户管理的部门信息
    public String[] getUserManagerDept(String userid) {
        String[] returnStr = new String[0];
        // Matches departments where the user is the manager or appears as devolve_id. It returns
        // an empty array, not null, when none match.
        String sql = "select dept_id from "+ tab.get("ManagerOfDept", "RunAdmin")+ 
        		" where user_id =" + quoteLiteral(userid) +  " or devolve_id=" + quoteLiteral(userid);
        String[][] value = queryRowAndCol(sql);
        if (value != null && value.length > 0) {
            returnStr = new String[value.length];
            for (int i = 0; i < value.length; i++)
                returnStr[i] = value[i][0];
        }
        return returnStr;
    }
    
    /**
     * Runs the same query as the instance method, but through the BaseDataOP it is given.
     */
    public static String[] getUserManagerDept(String userid, BaseDataOP op ){
        String[] returnStr = new String[0];
        String sql = "select dept_id from "+ tab.get("ManagerOfDept", "RunAdmin")+ 
        		" where user_id =" + quoteLiteral(userid) +  " or devolve_id=" + quoteLiteral(userid);
        String[][] value =op.queryRowAndCol(sql);
        if (value != null && value.length > 0) {
            returnStr = new String[value.length];
            for (int i = 0; i < value.length; i++)
                returnStr[i] = value[i][0];
        }
        return returnStr;
    }
}
