/*
 * Stores and queries personal address-book contacts and their groups for one user id, and renders
 * them as SQL results, an XML menu tree and query-string fragments. Instances come only from the
 * synchronized `newInitial` singleton, so every caller shares one `dataOp` built from the first
 * pool passed in. Construction runs `checkColumns` before any query, which guarantees the
 * `readuserids`/`readusernames` columns that `getLine` selects. Group id "0" is a pseudo group
 * labelled "其他" that `getGroup_Id_Name` appends and that `getGroupName` and `getGroup` handle
 * without a `p_MyGroup` row. User-supplied text goes through `quote` and column names through
 * `isColumnName` before being concatenated into SQL.
 */
package com.hr.info;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.RowBean;
import com.hr.util.tab;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class Message {

	/**
	 * Shared by every instance method; created once in the constructor from the pool.
	 */
	private BaseDataOP dataOp = null;
	/**
	 * Set by the first `newInitial` call and returned by all later calls.
	 */
	private static Message instance = null;

	private Message(Object pool) {
		dataOp = new BaseDataOP(pool);
		checkColumns();
	}
	
	//判断是否是信息管理员，目前总是返回true.
	public boolean isggtxlAdmin(int UserId){
		return true;
	}

	// 如果p_message表中没有readuserids列，则添加readuserids和readusernames两列
	private void checkColumns() {
		// The condition 1>2 matches no rows, so the query yields only the column names.
		String sql = "select * from "+tab.get("p_message","RunInfo")+" where 1>2";
		String[] fields = dataOp.queryColumnNames(sql);
		boolean exec = true;
		// The name match ignores case, because databases may report column names in upper case.
		for (int i = 0; i < fields.length; i++) {
			if ("readuserids".equalsIgnoreCase(fields[i])) {
				exec = false;
				break;
			}
		}
		if (exec) {
			dataOp.ExecSql("alter table "+tab.get("p_message","RunInfo")+" add readuserids varchar(2000)");
			dataOp.ExecSql("alter table "+tab.get("p_message","RunInfo")+" add readusernames varchar(2000)");
		}
	}

	/**
	 * The pool argument is used only on the first call; later pools are ignored because the
	 * existing instance is returned.
	 */
	public static synchronized Message newInitial(Object pool) { // 静态工厂方法
		if (instance == null) {
			instance = new Message(pool);
		}
		return instance;
	}

	// 返回：返回一个二维数组s[][]里面装的是所有组的ID和组名,例如：s[0][0]：1 ,s[0][1]：同学
	public String[][] getGroup_Id_Name(int userID_sess) {
		String[][] s = dataOp.queryRowAndCol(
				"select groupID,groupName from "+tab.get("p_MyGroup","RunInfo")+" where userID='"+ userID_sess
						+ "' ORDER BY groupID");
		String[][] other = { { "0", "其他" } }; // 因为p_MyGroup中没有"其他"这个选项，所以添加这个选项
		// The pseudo group is added after the user's groups, which are sorted by groupID, so it
		// appears last.
		s = IncString.copyArray(s, other);
		return s;
	}

	// 输入：用户userID，组编号Groupid
	// 功能：返回一个字符串，这个字符串是这个组的组备注
	public String getGroupBeiWang(int userID_sess, String groupID) {
		String[] s = dataOp
				.queryLine("select Beiwang from "+tab.get("p_MyGroup","RunInfo")+" where userID='"+ userID_sess
						+ "' And groupID='"+ quote(groupID) + "'");
		return s[0];
	}

	// 添加一条信息到账户里面
	// 输入：一条SQL语句
	// 返回true表示添加成功，返回false表示添加失败。
	public boolean addMessage(String sql) {
		return dataOp.ExecSql(sql);
	}

	// 输入：sql语句
	// 功能：通过sql语句得到相应的信息，如果从页面显示信息的话，那么，
	// sql语句应该是select ...from ...where...ORDER BY....之类字样
	// 输出:二维数组一个，里面装的是所有联系人的信息。
	public String[][] getAllMessage(String sql) {
		return dataOp.queryRowAndCol(sql);
	}

	// 输入：用户的会话ID，单击的联系人ID,和他属于哪个组,因为这三条消息构成一条唯一的消息。
	// 功能：显示这个联系人的所有消息。
	// 输出：一个一维数组,里面装的是这个联系人的所有信息。
	public String[] getLine(int UserId_sess, String groupid, String userID) {
		// Result indexes follow this column list, for example readuserids is element 21 and
		// readusernames is element 22.
		String sql = "select UserID_sess, Name,Tel,Sex,age,moveTel,"
				+"Youb,gsName,gsTel,Bumen,Zhiwu,"
				+"Wangzhi,Email,QQ,Msn,Country,Address,"
				+"Beiwang,groupID,yuliou4,userID,readuserids,readusernames"
				+" from "+ tab.get("p_message","RunInfo") + " where (userID='"
				+ quote(userID) + "'And UserId_sess='" + UserId_sess
				+ "'And groupID='" + quote(groupid) + "')"
				+ " order by userID ";
		return dataOp.queryLine(sql);
	}

	// 输入：sql 一条删除联系人的SQL语句
	// 功能：根据sql语句删除联系人
	public void delLine(String sql) {
		dataOp.ExecSql(sql);
	}

	// 输入：用户的session号
	// 返回：一个一维数组（sum[]）,里面存的是每张用户分组下的记录数.
	// 例如：sum[0]=0 表示分组"同学"下没有联系人数据信息。sum[1]=3表示分组"同事"下有三个联系人信息。
	public int[] getSum(int userID_sess) {
		// There is one count per group row, including the appended pseudo group "0", whose count
		// matches rows stored with groupID '0'.
		String[][] MyGroup = getGroup_Id_Name(userID_sess);
		int[] sum = new int[MyGroup.length];
		for (int i = 0; i < MyGroup.length; i++) {
			String[] count1 = dataOp
					.queryLine("select count(userID) from "+ tab.get("p_message","RunInfo")
							+ " where UserID_sess='"+ userID_sess
							+ "' And groupID='" + MyGroup[i][0] + "'");
			// A missing row or a null count is treated as "0" before `formatInt`.
			if (count1 == null) {
				count1 = new String[] { "0" };
			}
			if (count1[0] == null) {
				count1[0] = "0";
			}
			sum[i] = IncString.formatInt(count1[0]);
		}
		return sum;
	}

	// 返回相应的group名字
	// 输入：group的id号
	// 输出：返回相应的名字
	public String getGroupName(String groupId, int UserID_sess) {
		// Returns the pseudo group's label directly, with no query.
		if (groupId.equals("0")) {
			return ("其他");
		}
		String[] m = dataOp.queryLine("Select groupName from "+tab.get("p_MyGroup","RunInfo")+" where userID='"+ UserID_sess + "' And groupID='"+quote(groupId)+"'");
		String Name = (m[0]);
		return IncString.formatNull(Name);
	}

	// 根据不同的组名，用户ID，显示用户相应组下的人的信息
	// 输入：组id,用户ID
	// 输出：二维数组一个,这个数组每一行存放的是一个人的信息
	public String[][] getGroup(String groupid, int UserID_sess) {
		String[][] Group = null;
		String fields = "UserID_sess,Name,Sex,Tel,moveTel,gsTel,gsName,Email,Youb,"
				+ "Country,Address,groupID,userID";

		// Group "0" selects the user's contacts whose groupID is not among the user's own groups,
		// so contacts of deleted groups also land here.
		if (groupid.equals("0")) { // 如果用户单击“其他”
			String SQL = "select " + fields  + " from "
					+ tab.get("p_message","RunInfo") + " where UserID_sess='" + UserID_sess
					+ "' And groupID not in(" + " select groupid from "
					+ tab.get("p_MyGroup","RunInfo") + " where userID='" + UserID_sess
					+ "'" + ")";
			Group = dataOp.queryRowAndCol(SQL);
		} else { // 如果用户单击的是具体的组，而不是“其他”
			Group = dataOp.queryRowAndCol("select " + fields  + " from "
					+ tab.get("p_message","RunInfo") + " where UserID_sess='" + UserID_sess
					+ "' And groupID='" + quote(groupid) + "'");
		}
		return Group;
	}

	/**
	 * 把请求参数拼接成类似"a=1&b=2"的格式的字符串
	 * @param request
	 * @param fullNameOfNotInclude 在该字符串中的参数不进行合并
	 * @param fullNameOfNeed 只有在该字符串中的参数才进行合并
	 * @return
	 */
	public static String getParmString(HttpServletRequest request,
			String fullNameOfNotInclude, String fullNameOfNeed) {
		Enumeration en = request.getParameterNames();
		String parmStr = "";
		String[] needArr = null;
		String[] notNeedArr = null;
		// Both lists are comma separated, and a null or empty list disables that filter.
		if (fullNameOfNeed != null && fullNameOfNeed.length() > 0) {
			needArr = Md5.splitOnly(fullNameOfNeed, ",");
		}
		if (fullNameOfNotInclude != null && fullNameOfNotInclude.length() > 0) {
			notNeedArr = Md5.splitOnly(fullNameOfNotInclude, ",");
		}
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			String val = request.getParameter(key);

			key.toLowerCase();

			// A key is dropped if it matches any exclusion pattern. If an inclusion list is given,
			// the key must also match one of its patterns. Blank patterns are skipped.
			boolean isAdd = true;
			if (notNeedArr != null && notNeedArr.length > 0) {
				for (int i = 0; i < notNeedArr.length; i++) {
					String tempS = notNeedArr[i];
					if (tempS != null && tempS.trim().length() > 0) {
						// "*x*" and "*x" both test whether the key contains x; "x*" tests for the
						// prefix x; anything else needs an exact match.
						if (tempS.startsWith("*")) {
							if (tempS.endsWith("*")) {
								tempS = tempS.substring(1, tempS.length() - 1);
							} else {
								tempS = tempS.substring(1);
							}
							if (key.indexOf(tempS) != -1) {
								isAdd = false;
								break;
							}
						} else if (tempS.endsWith("*")) {
							tempS = tempS.substring(0, tempS.length() - 1);
							if (key.startsWith(tempS)) {
								isAdd = false;
								break;
							}
						} else {
							if (key.equals(tempS)) {
								isAdd = false;
								break;
							}
						}
					}
				}
			}

			if (isAdd) {
				boolean oneIsNeed = false;
				if (needArr != null && needArr.length > 0) {
					for (int i = 0; i < needArr.length; i++) {
						String tempS = needArr[i];
						if (tempS != null && tempS.trim().length() > 0) {
							if (tempS.startsWith("*")) {
								if (tempS.endsWith("*")) {
									tempS = tempS.substring(1, tempS.length() - 1);
								} else {
									tempS = tempS.substring(1);
								}
								if (key.indexOf(tempS) != -1) {
									oneIsNeed = true;
									break;
								}
							} else if (tempS.endsWith("*")) {
								tempS = tempS.substring(0, tempS.length() - 1);
								if (key.startsWith(tempS)) {
									oneIsNeed = true;
									break;
								}
							} else {
								if (key.equals(tempS)) {
									oneIsNeed = true;
									break;
								}
							}
						}
					}
				}
				// A non-empty inclusion list acts as a whitelist; with no inclusion list, every
				// non-excluded key passes.
				if (!oneIsNeed && needArr != null && needArr.length > 0) {
					isAdd = false;
				}
			}

			// For example, with parameters page=2 and name=a and the exclusion "page*", the result
			// is "name=a". Pairs follow the request's enumeration order, and values are not
			// URL-encoded.
			if (isAdd) {
				if (parmStr.equals("")) {
					parmStr = parmStr + key + "="
							+ IncString.formatNull(val);
				} else {
					parmStr = parmStr + "&" + key + "="
							+ IncString.formatNull(val);
				}
			}
		}
		return parmStr;
	}

	// 查找联系人的所有信息
	public String[][] getFindAll(int UserID_sess, String name1, String moveTel1,
			String Tel1, String name, String moveTel, String Tel) {
		String[][] FindAll = null;
		// The three search values must be non-null, because each is trimmed.
		if (name.trim().length() == 0
				&& moveTel.trim().length() == 0 && Tel.trim().length() == 0) { // 如果只输入用户会话ID，其他都为空。
			String sql1 = "select UserID_sess,Name,Sex,Tel,moveTel,gsTel,gsName,Email,Youb,Country,Address,"
					+ "groupID,userID from "
					+ tab.get("p_message","RunInfo")
					+ " where (UserID_sess='"
					+ UserID_sess + "' ) order by groupID";
			FindAll = dataOp.queryRowAndCol(sql1);
			return FindAll;
		}
		String newsql = "";
		String sql = "select UserID_sess,Name,Sex,Tel,moveTel,gsTel,gsName,Email,Youb,Country,"
				+ "Address,groupID,userID"
				+ " from "
				+ tab.get("p_message","RunInfo")
				+ " where (UserID_sess='"
				+ UserID_sess + "' ";

		if (name.trim().length() != 0) { // 如果用户输入了姓名
			// The name1, moveTel1 and Tel1 arguments are used as column names. If one fails
			// `isColumnName`, its term becomes 1=2, so no rows are returned.
			sql += (" And " + (isColumnName(name1) ? name1 + " like '%" + quote(name) + "%'" : "1=2"));
		}

		if (moveTel.trim().length() != 0) { // 如果用户输入了手机
			sql += (" And " + (isColumnName(moveTel1) ? moveTel1 + " like '%" + quote(moveTel) + "%'" : "1=2"));
		}
		if (Tel.trim().length() != 0) { // 如果用户输入了固定电话
			sql += (" And " + (isColumnName(Tel1) ? Tel1 + " like '%" + quote(Tel) + "%'" : "1=2"));
		}
		sql += ") order by groupID";
		FindAll = dataOp.queryRowAndCol(sql);
		return FindAll;
	}

	// 输入：用户Id当前的用户或者说当前的的联系人的id号
	// 功能：得到该用户账户下的所有联系人信息,并且按组别显示出来.
	public String getMXLStr(int UserID_sess) {
		String[][] MyGroup = getGroup_Id_Name(UserID_sess);
		String[][] s = null;
		StringBuffer s_buff = new StringBuffer("");

		// Builds an XML tree with single-quoted attributes, which is why `replaceMSG` escapes the
		// apostrophe.
		s_buff.append("<?xml version='1.0'?>");
		s_buff.append("<root Name='个人通讯录'>");
		s_buff.append("<funcList Name='我的组' "+ "id='2' URL='showAll.jsp" +""+ "'>");
		for (int j = 0; j < MyGroup.length; j++) {
			// Escapes the group name in place inside MyGroup before writing it into an attribute.
			MyGroup[j][1] = replaceMSG(MyGroup[j][1]);
			s_buff.append("<List Name='" + MyGroup[j][1] + "' ID='22' URL='showGroup.jsp?GroupId=" + MyGroup[j][0] + "'>");
			s = dataOp.queryRowAndCol("select UserID_sess,Name,userID from "
					+ tab.get("p_message","RunInfo") + " where UserID_sess='" + UserID_sess
					+ "' And groupID='" + MyGroup[j][0]
					+ "' order by userID");
			int len = s.length;
			// Lists at most 20 contacts per group. For example, 25 contacts give 20 func entries
			// plus one "更多记录..." link to the full group page.
			if (len > 20)
				len = 20;
			for (int i = 0; i < len; i++) {
				s[i][1] = replaceMSG(s[i][1]);
				s_buff.append("<func Name='" + s[i][1] + "' ID='22' URL='showMessage.jsp?userID=" + replaceMSG(s[i][2]) + "," + MyGroup[j][0] + "'/>");
			}
			if (s.length > 20)
				s_buff.append("<func Name='更多记录...' ID='22' URL='showGroup.jsp?GroupId="+MyGroup[j][0]+"'/>");
			s = null;
			s_buff.append("</List>");
		}
		s_buff.append("</funcList>");
		s_buff.append("<funcList Name='搜索' "
				+ "id='2' URL='Found.jsp'></funcList>");
		s_buff.append("</root>");
		return s_buff.toString();
	}

	/**
	 * 通讯录的查询条件
	 * @param request
	 * @return
	 */
	public static String getWhereSQL(HttpServletRequest request) {
		// Each non-empty search value adds " and (…)", so the result is meant to be appended to an
		// existing WHERE clause. It is "" when all three values are empty.
		String whereSqls = "";

		String select1 = Parm.sVar(request, "select1");
		// Each value is paired with the column named by its selector: select1 with name, select2
		// with Tel, select3 with moveTel.
		String tj1 = Parm.sVar(request, "name");
		if (!tj1.equals("")) {
			whereSqls += " and " + buildCondition(select1, tj1);
		}

		String select2 = Parm.sVar(request, "select2");
		String tj2 = Parm.sVar(request, "Tel");
		if (!tj2.equals("")) {
			whereSqls += " and " + buildCondition(select2, tj2);
		}

		String select3 = Parm.sVar(request, "select3");
		String tj3 = Parm.sVar(request, "moveTel");
		if (!tj3.equals("")) {
			whereSqls += " and " + buildCondition(select3, tj3);
		}

		return whereSqls;
	}

	private static String buildCondition(String ctrl, String tj) {
		String whereSqls = "";
		if (tj != null && !tj.equals("")) {
			// An unsafe column name turns the term into " 1=2 ", which matches nothing.
			if (!isColumnName(ctrl)) {
				return " 1=2 ";
			}
			String v = quote(tj);
			if (ctrl.equalsIgnoreCase("name")) {
				boolean isCn = true;
				// isCn holds when the text's byte count in the platform default charset is exactly
				// twice its character count. For example, "abc" gives 3 bytes against 6, so it is
				// not treated as Chinese. Under UTF-8, Chinese characters take three bytes each
				// and also fail this test.
				if (tj.getBytes().length == tj.length() * 2) {
					isCn = true;
				} else {
					isCn = false;
				}

				if (isCn) {
					whereSqls = " ( " + ctrl + "='" + v + "' or " + ctrl + " like '%" + v + "%') ";
				} else {
					// Non-isCn text for name searches yuliou3 or name with LIKE instead of the
					// chosen column.
					whereSqls = " ( yuliou3 like '%" + v + "%' or name like '%" + v + "%') ";
				}
			} else {
				whereSqls = " ( " + ctrl + "='" + v + "' or " + ctrl + " like '%" + v + "%') ";
			}
		}
		return whereSqls;
	}

	private static boolean isColumnName(String s) {
		// Accepts only identifiers made of letters, digits and underscores that do not start with
		// a digit; null and "" are rejected.
		return s != null && s.matches("[A-Za-z_][A-Za-z0-9_]*");
	}

	private static String quote(String s) {
		// Doubles single quotes so the text stays inside a quoted SQL literal; null is returned
		// unchanged.
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * 根据userID取得联系人信息。
	 * @param userID
	 * @return
	 */
	public MyHash getInfo(String userID) {
		String sql = "select " + C_Action.MessageFields + " from "
				+ tab.get("p_message", "RunInfo") + " where userID='" + quote(userID)
				+ "'";
		Log.debug(sql);
		// `RowBean` reads the row into `Vals` using the column list in `C_Action.MessageFields`.
		return new RowBean(sql, dataOp).Vals;
	}
	
	/**
	 * Same as `getInfo(String)`, but also filters on groupID, which picks one row when the same
	 * contact id appears in several groups.
	 */
	public MyHash getInfo(String userID, String groupID) {
		String sql = "select " + C_Action.MessageFields + " from "
				+ tab.get("p_message", "RunInfo") + " where userID='" + quote(userID)
				+ "' and groupID='" + quote(groupID) + "'";
		return new RowBean(sql, dataOp).Vals;
	}
	
	public String replaceMSG(String s1) {
		// The ampersand is replaced first so the entities added afterwards are not escaped again;
		// "a<b" becomes "a&lt;b". Double quotes are left as they are.
		s1 = IncString.str_Replace(s1, "&", "&amp;");
		s1 = IncString.str_Replace(s1, ">", "&gt;");
		s1 = IncString.str_Replace(s1, "<", "&lt;");  
		s1 = IncString.str_Replace(s1, "'", "&#39;");
		return s1;
	}
}
