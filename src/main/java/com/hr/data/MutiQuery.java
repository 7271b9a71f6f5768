/*
 * Runs paged queries over one table or over a set of same-shaped tables, such as yearly tables
 * found by name prefix. Every path ends in one of the two DataArr overloads. These fetch rows
 * through BaseDataOP.queryRowAndCol, keep them in queryResult for getDataArr, copy display
 * settings into a fresh MutiPages, and publish its pageInfo and buttonInfo. Search methods build
 * WHERE text from space-separated title keywords joined by "and" or "or". They also add session
 * filters from UserId_sess, wfID and gwID, which callers must set before querying.
 */
package com.hr.data;

import com.hr.basic.Parm;
import com.hr.gw.GwList;
import com.hr.infosubmit.InfoOP;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.SqlSet;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MutiPages;
import com.hr.util.MyHash;
import com.hr.util.tab;

public class MutiQuery extends BaseDataOP {
	/**
	 * Keeps the constructor's pool so helpers such as ManagerOfDept can be built on the same pool.
	 */
	protected Object curPool = null;
	public String pageInfo = "";
	public String buttonInfo = "";
	protected MyHash fieldNum = new MyHash();
	/**
	 * These display settings are copied into MutiPages on every DataArr call, so they must be set
	 * before the query runs.
	 */
	public boolean ifDisplayReturn = true;
	public String formID = "findex";
	public String returnFile = "";
	public String imgPath = "";
	public boolean isUseButton = false; //是否采用按钮?
	public int imgWidth = 46; //按钮图片长度
	public int imgHeight = 24; //按钮图片高度
	/**
	 * -1 means no session filter: the copy-trace searches add sender, workflow and document
	 * conditions only when UserId_sess is above 0.
	 */
	public int UserId_sess = -1;
	public int wfID = -1;
	public int gwID = -1;
	/**
	 * Starts as an empty array rather than null, so getDataArr before any query yields zero rows.
	 * Callers that assign DataArr's result can later set it to null.
	 */
	private String[][] queryResult = new String[][] {};
	/**
	 * Once set, explicitly or by the first multi-table DataArr call, this is passed to every later
	 * multi-table query on this object, even when that query supplies different tabs.
	 */
	private String[] finalTabs = null;

	public MutiQuery(Object pool) {
		super(pool);
		curPool = pool;
	}

	public void setfinalTabs(String[] finalTabs) {
		this.finalTabs = finalTabs;
	}

	/**
	 * Every String[] argument is parallel to tabs, with one entry per table. getRowSum is read
	 * after queryRowAndCol, so the pager total belongs to this query only if that order is kept.
	 */
	protected String[][] DataArr(int rows, int offset,
								 String[] fields,
								 String[] countField,
								 String[] tabs,
								 String[] whereSql,
								 String[] orderBy) {
		//多表查询时字段不能为空或含有*
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] == null || fields[i].indexOf("*") != -1) {
				// The early return happens before queryResult, pageInfo or buttonInfo change, so
				// those keep the previous query's values.
				return null;
			}
		}
		if (finalTabs == null) {
			finalTabs = tabs;
		}
		queryResult = queryRowAndCol(rows, offset,
									 fields, countField, tabs, whereSql,
									 orderBy, finalTabs);
		MutiPages mp = new MutiPages();
		mp.ifDisplayReturn = ifDisplayReturn;
		mp.isUseButton = isUseButton;
		mp.imgHeight = imgHeight;
		mp.imgWidth = imgWidth;
		int allRows = getRowSum();
		mp.count(rows, allRows, offset, formID, returnFile, imgPath);
		pageInfo = mp.pageInfo;
		buttonInfo = mp.buttonInfo;
		return queryResult;
	}

	/**
	 * Single-table variant: there is no field check, so "*" is accepted (HistoryList and
	 * getCopyTrace pass it), and finalTabs plays no part.
	 */
	protected String[][] DataArr(int rows, int offset,
								 String fields,
								 String countField,
								 String tabs,
								 String whereSql,
								 String orderBy) {
		queryResult = queryRowAndCol(rows, offset,
									 fields, countField, tabs, whereSql,
									 orderBy);

		MutiPages mp = new MutiPages();
		mp.ifDisplayReturn = ifDisplayReturn;
		mp.isUseButton = isUseButton;
		mp.imgHeight = imgHeight;
		mp.imgWidth = imgWidth;
		int allRows = getRowSum();
		mp.count(rows, allRows, offset, formID, returnFile, imgPath);
		pageInfo = mp.pageInfo;
		buttonInfo = mp.buttonInfo;
		return queryResult;
	}

	/**
	 * Queries every table from SqlSet.getGwTab with one shared filter: matching workflowid, and
	 * the user is either the actor or inside the comma-wrapped handler list. For example, user 7
	 * matches handler ",3,7,9," through like '%,7,%'. The parameter UserId_sess shadows the field
	 * of the same name.
	 */
	public String[][] getAllGwlist(int rows, int offset, int workflowid, int UserId_sess, MyHash field) {
		String[] gwlist = SqlSet.getGwTab(this);
		String whereSqls = " where workflowid=" + workflowid +
				" and (actorid=" + UserId_sess + " or handler like '%," + UserId_sess + ",%')";
		String[] whereSql = new String[gwlist.length];
		String[] orderby = new String[gwlist.length];
		String[] countField = new String[gwlist.length];
		String[] field1 = new String[gwlist.length];
		for (int i = 0; i < gwlist.length; i++) {
			whereSql[i] = whereSqls;
			orderby[i] = "order by sendtime desc";
			countField[i] = "id";
			field1[i] = "workflowid,id,title,year,status,currentTaskid";
		}
		queryResult = DataArr(rows, offset, field1, countField, gwlist, whereSql, orderby);
		return queryResult;
	}

	/**
	 * 公共建表结构
	 * @param rows int
	 * @param offset int
	 * @param tabs String[] 表名
	 * @param whereSql String[] where
	 * @param orderby String[] 排序
	 * @param fields String[] 字段
	 * @param countfields String[] 统计行数
	 */
	public String[][] getCommonArr(int rows, int offset,
								   String[] tabs, String[] whereSql,
								   String[] orderby,
								   String[] fields, String[] countfields) {
		// The caller supplies one entry per table in each array, in the same order as tabs.
		queryResult = DataArr(rows, offset, fields, countfields, tabs, whereSql, orderby);
		return queryResult;
	}

	public String[][] getDataArr() {
		return queryResult;
	}

	public String[][] getCommonArr(int rows, int offset,
								   String[] tabs, String whereSqls,
								   String orderbys,
								   String fields, String countfields) {
		// A null tabs returns null before any query, leaving queryResult and the pager text
		// unchanged.
		if (tabs == null) {
			return null;
		}
		int len = tabs.length;
		String[] whereSql = new String[len];
		String[] orderby = new String[len];
		String[] countField = new String[len];
		String[] field = new String[len];
		// Copies the single WHERE, ORDER BY, field and count strings once per table. For example,
		// three tables produce three identical entries in each array.
		for (int i = 0; i < len; i++) {
			whereSql[i] = whereSqls;
			orderby[i] = orderbys;
			countField[i] = countfields;
			field[i] = fields;
		}
		queryResult = DataArr(rows, offset, field, countField, tabs, whereSql,
							  orderby);
		return queryResult;
	}

	/**
	 * 获取报表流转过程记录[跟踪管理]
	 * @param titleStr String
	 * @param sele String
	 * @param rows int
	 * @param offset int
	 * @return String[][]
	 */
	public String[][] getInfoCopyTrace(String titleStr, String sele,
									   int rows, int offset) {
		// Copy-trace search across all tables whose names contain copyTrace. Keywords such as
		// "budget report" with "or" become " and (<like budget> or <like report>) " on gwTitle.
		sele = logicOperator(sele);
		String t_sql = "";
		String[] title = Md5.split(titleStr, " ");
		if (title != null) {
			for (int i = 0; i < title.length; i++) {
				String tempKey = title[i]; //标题s
				if (t_sql.equals("")) {
					t_sql = Constants.getTextLike("gwTitle", tempKey);
				} else {
					t_sql += " " + sele + " " + Constants.getTextLike("gwTitle", tempKey);
				}
			}
			if (!t_sql.equals("")) {
				t_sql = " and (" + t_sql + ") ";
			}
		}
		//只显示当前用户发送的单据
		if (UserId_sess > 0) {
			t_sql += " and senderID='" + UserId_sess + "' "+
					 " and workflowID=" + wfID+"";
		}

		String sql = "select name from " + tab.get("sysobjects", "RunOffice") +
					 " where name like '%copyTrace%' and xtype='U' and status>0 ";
		sql += " order by name desc";
		// Database type 1 reads the tab catalog with an uppercase pattern. Other databases read
		// sysobjects for user tables (xtype 'U'). Both sort names descending, which sets the table
		// order given to DataArr.
		if (ConfigInfo.currentDBType == 1) {
			sql = "select tname from tab ";
			sql += " where tname like '%COPYTRACE%' order by tname desc";
		}
		String[] tabs = queryColumn(sql);
		// With no matching table, null is returned without calling DataArr, so the pager text
		// stays unchanged.
		if (tabs == null) {
			return null;
		}
		int len = tabs.length;
		String[] whereSql = new String[len];
		String[] fields = new String[len];
		String[] countField = new String[len];
		String[] orderBy = new String[len];
		for (int i = 0; i < len; i++) {
			whereSql[i] = " where  2>1 " + t_sql;
			fields[i] = "lsh,workflowID,gwID,gwTitle,senderID,arriveDate,deleteDate,UserID,UserCname,step,by1,by2";
			countField[i] = "lsh";
			orderBy[i] = " order by workflowID,gwID desc ";
		}
		return DataArr(rows, offset, fields, countField, tabs, whereSql, orderBy);
	}

	/**
	 * 获取报表流转过程记录[正常管理]
	 * @param titleStr 标题：支持多关键字已空格隔开
	 * @param sele 是与还是或
	 * @param rows 每页显示多少行
	 * @param offset 第几页
	 * @return 报表流转过程记录
	 */
	public String[][] getCopyTrace(String titleStr, String sele,
								   int rows, int offset) {
		// Same keyword logic as getInfoCopyTrace, but against the single table copyTrace with all
		// columns, counted by lsh.
		sele = logicOperator(sele);
		String t_sql = "";
		String[] title = Md5.split(titleStr, " ");
		if (title != null) {
			for (int i = 0; i < title.length; i++) {
				String tempKey = title[i]; //标题s
				if (t_sql.equals("")) {
					t_sql = Constants.getTextLike("gwTitle", tempKey);
				} else {
					t_sql += " " + sele + " " + Constants.getTextLike("gwTitle", tempKey);
				}
			}
			if (!t_sql.equals("")) {
				t_sql = " and (" + t_sql + ") ";
			}
		}
		//用户有所属部门时，只显示其发送的单据
		if (UserId_sess > 0) {
			int deptID = SqlSet.DeptOfMan(UserId_sess, this);
			// The sender, workflow and document filter applies only when the user resolves to a
			// department id above 0. Otherwise no per-user condition is added.
			if (deptID > 0) {
				t_sql += " and senderID='" + UserId_sess + "' "+
						 " and workflowID=" + wfID+
						 " and gwID="+gwID;
			}
		}

		// The table name is used bare, not passed through tab.get as elsewhere in this class.
		String tabs = "copyTrace";

		String fields = "";
		fields = "*";
		String whereSql = " where  2>1 " + t_sql;
		String orderby = " order by workflowID,gwID desc ";
		queryResult = DataArr(rows, offset, fields, "lsh", tabs, whereSql,
							  orderby);
		return queryResult;
	}

	/**
	 * 请阅(类似于普通公文流转)
	 * @param rows int
	 * @param offset int
	 * @param UserId_sess int
	 */
	public String[][] listDP(int rows, int offset, int UserId_sess) {
		// Collects the distinct infoids the user has advice rows for (sysid 1, adviceflag 1,
		// within InfoOP's time window). It then pages those ids across every yearly info table.
		// Returns null when no advice rows exist.
		String Sql = " ";
		int num = 0;
		String[][] dataArr = null;
		Sql = " select distinct(infoid) from " +
					 tab.get("infosubmitAdvice", "runInfo") + " where sysid=1 and adviceflag=1"
					 +
					 " and userid=" + UserId_sess + " and (" + InfoOP.getTimeAreaSql()+ ")";
		String[] arr = this.queryColumn(Sql);
		if (arr != null) {
			num = arr.length;
			// Formats the ids as an integer list for the IN clause.
			String dbSql = Parm.getDbQueryStr(arr, "int");
			String whereSql = " where   infoid in(" + dbSql + ")";
			String prefix = "p_infosubmit_".toUpperCase();
			String[] tabs = getYearTabArr(prefix, this);
			String fields = "infoid,title,subjectwrod,addDate,fromdept,infotype";
			if (tabs != null) {
				for (int i = 0; i < tabs.length; i++) {
					String tempTab = tabs[i];
					// Each bare table name is replaced in place by its tab.get form before
					// querying.
					tabs[i] = tab.get(tempTab, "RunInfo");
				}
			}
			new MutiQuery(pool);
			// An empty ORDER BY is passed, so row order is left to the database.
			dataArr = getCommonArr(rows, offset,
								   tabs, whereSql, "",
								   fields, "infoid");
		}
		return dataArr;
	}

	/**
	 * 通过前缀名，获取符合前置名的表名
	 * @param prefix String 前缀名
	 * @param op BaseDataOP 连接对象
	 * @return String[] 符合条件的表名
	 */
	public static String[] getYearTabArr(String prefix, BaseDataOP op) {
		// Static, so any BaseDataOP can use it. Database type 1 reads tname from tab; others read
		// name from sysobjects. The prefix goes into LIKE unescaped, so an "_" in it matches any
		// single character.
		String sysTab = "sysobjects";
		String sysField = "name";
		if (ConfigInfo.currentDBType == 1) {
			sysTab = "tab";
			sysField = "tname";
		}
		String sql = "select " + sysField + " from " + tab.get(sysTab, "RunInfo") +
					 " where " + sysField + " like '" + prefix + "%'";
		return op.queryColumn(sql);
	}

	/**
	 * Walks back from last year until a gwlist<year> table is missing, then returns the year after
	 * it. With current year Y, if gwlist(Y-1) and gwlist(Y-2) exist but gwlist(Y-3) does not, the
	 * result is Y-2. If gwlist(Y-1) is missing, the result is Y. The result is 0 only if no year
	 * down to 1 is missing.
	 */
	public int getUserGwBeginYear() {
		String gwlist = "";
		int returnInt = 0;
		int ThisYear = IncString.formatInt(Md5.date("yyyy"));
		for (int k = ThisYear - 1; k > 0; k--) {
			gwlist = "gwlist" + k;
			if (!ifExistsTab(gwlist, "runoffice")) {
				returnInt = k + 1;
				break;
			}
		}
		return returnInt;
	}

	/**
	 * 综合查询
	 *
	 * @param titleStr String标题
	 * @param sele String且或或者
	 * @param userId int
	 * @param rows int
	 * @param offset int
	 * @return String[][]
	 */

	public String[][] searchFinishGWlist(String titleStr, String sele, int userId,
										 int rows, int offset) {
		// Delegates with workflowid -1, so documents of every type are searched.
		return searchFinishGWlist(titleStr, sele, userId, rows, offset, -1);
	}

	/**
	 * @param workflowid 文件类型标号，如果为－1则不区分类型
	 */
	public String[][] searchFinishGWlist(String titleStr, String sele, int userId,
										 int rows, int offset,int workflowid) {
		sele = logicOperator(sele);
		int beginYear = getUserGwBeginYear();
		// An offset below 1 is clamped to 1 here, but not in the other search methods.
		if (offset < 1) {
			offset = 1;
		}
		String[] gwlistArr = GwList.getYearTab("gwlist", this);
		//得到目标表
		int tabNum = gwlistArr.length;
		ManagerOfDept manager = new ManagerOfDept(curPool);
		DataGridValue DG = new DataGridValue(); //分析出来的主办人条件
		DG.setDevolveManNotAllowed(true);
		String MANstr = " actorid  in(" + manager.queryManagerDeptIdStr(userId) + ") ";
		// HandleIds is inserted verbatim between "where" and "and sortnum=0", so it must be a
		// complete boolean SQL condition.
		String HandleIds = DG.buildHandleIdStr(userId, this.pool);
		String[] tabs = new String[tabNum];
		String[] whereSql = new String[tabNum];
		String[] fields = new String[tabNum];
		String[] countField = new String[tabNum];
		String[] orderBy = new String[tabNum];
		String t_sql = "";
		String[] title = Md5.split(titleStr, " ");
		if (title != null) {
			for (int i = 0; i < title.length; i++) {
				String tempKey = title[i]; //标题s
				if (t_sql.equals("")) {
					t_sql = Constants.getTextLike("title", tempKey);
				} else {
					t_sql += " " + sele + " " + Constants.getTextLike("title", tempKey);
				}
			}
			if (!t_sql.equals("")) {
				t_sql = " and (" + t_sql + ") ";
			}
		}
		int pp = 0;
		// pp advances with i, so each array is filled one-to-one with gwlistArr.
		for (int i = 0; i < gwlistArr.length; i++) {
			String gwlist = gwlistArr[i];
			tabs[pp] = gwlist;
			// A workflowid above 0 adds a type filter. For example, 5 gives " where workflowid=5
			// and <HandleIds>  and  sortnum=0 ...". A value of -1 or 0 omits the filter.
			whereSql[pp] = " where  " + ((workflowid > 0) ? ("workflowid=" + workflowid + " and ") : "") +
						   ""+HandleIds + "  and  sortnum=0 " + t_sql;
			fields[pp] = "sortnum, id, title,step,actorid,currenttaskid,workflowid,year";
			countField[pp] = "id";
			orderBy[pp] = " order by starttime desc";
			pp++;
		}
		queryResult = DataArr(rows, offset,
							  fields, countField, tabs,
							  whereSql, orderBy);
		return queryResult;
	}

	/**
	 * Only "or", trimmed and in any case, gives "or". Null, empty or any other text gives "and",
	 * so no caller text is placed between the LIKE terms.
	 */
	private static String logicOperator(String sele) {
		return (sele != null && "or".equalsIgnoreCase(sele.trim())) ? "or" : "and";
	}

	public static void main(String[] args) {
		// Runs the single-table copy-trace search with no keywords, 10 rows per page, and logs the
		// result.
		MutiQuery titleQuery1 = new MutiQuery(ConnectionPool.getPool());
		Log.debug(titleQuery1.getCopyTrace("", "", 10, 1));
	}
}
