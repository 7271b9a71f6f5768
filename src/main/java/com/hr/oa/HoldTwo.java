/*
 * Keeps track of staff who hold a part-time (兼职) post in a department other than their own. Those
 * links live in the DeptHoldTwo table as userid, deptid and a tabindex used for ordering.
 * insertManWhoHoldTwo syncs that table to a submitted id list, getDeptAllManIncludeHoldTwo merges
 * a department's own staff with its part-timers in tabindex order, and updateTabindex writes a new
 * display order back to DeptHoldTwo or UserInfo. Several reads create the table with createHoldTab
 * when their query fails, and the isManHaveMutiDept user setting turns part-time lookups off. The
 * class also carries array, comma-list, money-format and permission-path helpers.
 */
package com.hr.oa;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.gw.GwSign;
import com.hr.table.Constants;
import com.hr.util.ConnectionPool;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.MyTransaction;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

/**
 * Inherits HrDB's query methods (myRC, queryRowAndCol, myExec) on the pool given to the
 * constructor; static methods that need instance queries build a HoldTwo on op.getCurPool().
 */
public class HoldTwo extends HrDB
{
	// 兼职机构管理

	public HoldTwo(Object pool)
	{
		super(pool);
	}

	/**
	 * Key passed with "RunAdmin" to tab.get to resolve the real table name; getHoldTwoMan uses the
	 * same literal text directly.
	 */
	public static String DeptHoldTwo = "DeptHoldTwo";// 兼职用表

	public static void insertManWhoHoldTwo(HttpServletRequest request, int deptid, HrDB op) throws Exception
	{
		String ids = Parm.sVar(request, "ids");
		insertManWhoHoldTwo(ids, deptid,op);
	}
	/**
	 * Makes the DeptHoldTwo rows for deptid match ids: held links missing from ids are deleted,
	 * new ids are inserted, and links already present are kept. Example: the table holds users 5
	 * and 7 and ids is "7,9", so 5 is deleted, 7 is kept and 9 is inserted. Users whose main
	 * department is deptid are not inserted; their names are collected and reported in one
	 * exception thrown at the end.
	 */
	public static void insertManWhoHoldTwo(String ids, int deptid, HrDB op) throws Exception
	{		
		HoldTwo two = new HoldTwo(op.getCurPool());
		
		String[] idArr = Md5.splitOnly(ids, ",");
		String[][] manArr = two.getHoldTwoMan(deptid);
		
		// 可以设置为兼职，但是兼职机构和主机构不能相同；
		
		MyList idli = new MyList();

		int len = 0;
		if (idArr != null)
		{
			len = idArr.length;
		}

		for (int i = 0; i < len; i++)
		{
			// Marks every requested id "1", meaning insert it, unless the loop below finds it
			// already held.
			idli.set(idArr[i], "1");
		}

		len = 0;
		if (manArr != null)
		{
			len = manArr.length;
		}

		String deleteIDs = "";

		for (int i = 0; i < len; i++)
		{
			String tempID = manArr[i][0];

			// A held user absent from the request is queued for deletion; one present is flipped
			// to "0" so the insert loop skips it.
			if (idli.get(tempID, 0) != 1)
			{
				deleteIDs += ("," + tempID);
			} else
			{
				idli.set(tempID, "0");
			}

		}

		// An empty result means nothing is queued, so no delete is issued.
		String dbstr = Parm.getDbQueryStr(deleteIDs, ",");

		if (!dbstr.equals(""))
		{
			String sql = "delete from " + tab.get(DeptHoldTwo, "RunAdmin") + " where deptid=" + deptid + " and userid in(" + dbstr	+ ")";

			op.myExec(sql);
		}

		String[][] addID = idli.getArr();

		len = 0;

		// New rows go after the highest tabindex among both the department's own staff and its
		// part-timers, so they sort last in the merged list; the 0 default covers a null max when
		// there are no rows.
		int maxTabindexInUserInfo = IncString.formatNull(op.myOne("select max(tabindex) from "	+ tab.get("UserInfo", "RunAdmin") + " where dept_id=" + deptid), 0);
		int maxTabindexInHoldTwo = IncString.formatNull(op.myOne("select max(tabindex) from " + tab.get(DeptHoldTwo, "RunAdmin")	+ " where deptid=" + deptid), 0);
		int maxTabindex = maxTabindexInUserInfo;
		if (maxTabindexInHoldTwo > maxTabindex)
		{
			maxTabindex = maxTabindexInHoldTwo;
		}

		if ((addID != null) && (addID.length > 0))
		{
			len = addID.length;
		}

		TableIndex index = new TableIndex(op.getCurPool());
		
		String ErrorInfo = null;

		for (int i = 0; i < len; i++)
		{
			// Incremented before the skip checks, so skipped entries leave gaps in the tabindex
			// sequence.
			maxTabindex++;

			String sign = addID[i][1];

			int id = IncString.formatInt(addID[i][0]);

			if (id < 0)
			{
				continue;
			}

			int hisDeptID = SqlSet.DeptOfMan(id, op);

			// A person cannot hold a part-time post in their own main department, so the name is
			// recorded and the id is skipped.
			if (hisDeptID == deptid)
			{
				String CNname = SqlSet.UserCname(id, op);

				if (ErrorInfo == null)
				{
					ErrorInfo = CNname;
				} else
				{
					ErrorInfo += ("," + CNname);
				}

				continue;
			}

			// Only "1" entries are new; "0" entries already have a row.
			if ((sign != null) && (sign.equals("1")))
			{
				int maxID = index.getOkMaxID(DeptHoldTwo, "RunAdmin", "id");

				String sql = "insert into " + tab.get(DeptHoldTwo, "RunAdmin") + "" + " (id,userid,deptid,tabindex) values(" + maxID
						+ "," + id + "," + deptid + "," + maxTabindex + ")";

				op.myExec(sql);
			}
		}

		// The deletes and the other inserts have already been issued through op when this
		// exception is thrown.
		if (ErrorInfo != null)
		{
			throw new Exception("(" + ErrorInfo + ")本来在该机构中，不能设置为兼职!! ");
		}
	}

	/**
	 * 所有部门(兼职,主机构)
	 */
	public String[][] getAllDeptWhoWork(int userid)
	{
		// Returns id,name rows for the user's main department only when multi-department is off.
		// Otherwise part-time departments come first, with the main department appended after
		// them.
		String sql = "select d.id,d.name from " + tab.get("DeptInfo", "RunAdmin") + " d,"
		+ tab.get("UserInfo", "RunAdmin") + " u" + " where d.id=u.dept_id and u.id=" + userid;

		if (!UserVar.getbVal("isManHaveMutiDept")){
			return this.queryRowAndCol(sql);
		}

		String[][] tempArr = null;

		try
		{
			String sql2 = "select distinct d.id,d.name  from "
			+ tab.get("DeptInfo", "RunAdmin") + " d"
			+ "," + tab.get(DeptHoldTwo, "RunAdmin") + " h "
			+ " where d.id=h.deptid and h.userid=" + userid + " ";
			
			tempArr = this.myRC(sql2);
			
			// A user with no part-time posts gets just the main department row.
			if((tempArr==null)||(tempArr.length==0))
			{
				tempArr=this.myRC(sql);
				return tempArr;
			}			
			
			tempArr=_addToArr(tempArr, this.myRC(sql)) ;

		} catch (Exception ex)
		{
			Log.error(ex);
			try
			{
				// A failure is treated as a missing table: the table is created and the result
				// falls back to the main department only.
				createHoldTab();
			} catch (Exception ex2)
			{
				Log.error(ex2);
			}
			tempArr = this.queryRowAndCol(sql);
		}

		return tempArr;
	}

	/**
	 * 所在部门的ID串
	 * 包括全部兼职机构的ID
	 */
	public String getAllDeptIDsWhoWork(int userid)
	{
		if (!UserVar.getbVal("isManHaveMutiDept"))
		{
			// With the feature off, the result is the bare main department id, not a list built
			// from queries.
			return SqlSet.DeptOfMan(userid,this)+"";
		}
		String[][] deptArr = getAllDeptWhoWork(userid);
		String[] deptidArr = getIdArr(deptArr, 0);
		
		return Parm.getDbQueryStr(deptidArr,"int");
	}

	public String getDeptIDsWhoHoldTwo(int userid)
	{
		// Null when the feature is off; otherwise an id list of the part-time departments only,
		// excluding the main one.
		if (!UserVar.getbVal("isManHaveMutiDept"))
		{
			return null;
		}

		String[][] deptArr = getDeptsWhoHoldTwo(userid);

		String[] deptidArr = getIdArr(deptArr, 0);

		return Parm.getDbQueryStr(deptidArr, "int");
	}

	public String[][] getDeptsWhoHoldTwo(int userid)
	{
		if (!UserVar.getbVal("isManHaveMutiDept"))
		{
			return null;
		}

		String sql = "select d.id,d.name from "
				+ tab.get("DeptInfo", "RunAdmin") + " d" + ","
				+ tab.get(DeptHoldTwo, "RunAdmin") + " h "
				+ " where d.id=h.deptid and h.userid=" + userid;

		String[][] returnArr = null;

		try
		{
			// A failed query leaves returnArr null after the table is created, so callers must
			// handle null.
			returnArr = myRC(sql);

		} catch (Exception ex)
		{
			try
			{
				createHoldTab();
			} catch (Exception ex2)
			{
				Log.error(ex2);
			}
		}

		return returnArr;
	}

	/**
	 * SortItem lists user ids separated by ";" in display order, and each 1-based position becomes
	 * a tabindex. Part-timers of dept_id are updated in DeptHoldTwo and everyone else in UserInfo.
	 * Example: "12;5;8" with 5 a part-timer sets DeptHoldTwo(dept,5) to 2 and UserInfo 12 and 8 to
	 * 1 and 3.
	 */
	public static void updateTabindex(HttpServletRequest request, HrDB op)
	{
		String SortItem = IncString.formatNull(request.getParameter("SortItem"));
		int deptId = IncString.formatNull(request.getParameter("dept_id"),	-8833);

		String[] ids = Md5.splitOnly(SortItem, ";");

		if ((ids == null) || (ids.length == 0))
		{
			return;
		}

		int tabindex = 0;
		MyHash idToTabindex = new MyHash();
		for (int i = 0; i < ids.length; i++)
		{
			// Counting happens before the id check, so an invalid entry still uses up a position.
			tabindex++;

			String tempID = ids[i];

			int i_id = IncString.formatInt(tempID);

			if (i_id <= 0)
			{
				continue;
			}

			idToTabindex.set(tempID, tabindex + "");
		}

		HoldTwo two = new HoldTwo(op.getCurPool());
		String[][] HoldTwoManArr = two.getHoldTwoMan(deptId);
		int len = 0;
		if (HoldTwoManArr != null)
		{
			len = HoldTwoManArr.length;
		}

		MyHash idToIsHoldTwo = new MyHash();

		for (int i = 0; i < len; i++)
		{
			String tempID = HoldTwoManArr[i][0];

			int i_id = IncString.formatInt(tempID);

			if (i_id <= 0)
			{
				continue;
			}

			int tempIndex = IncString.formatInt(idToTabindex.get(tempID));

			// Recorded even when no new position was sent, so the second loop never writes this
			// user's UserInfo row.
			idToIsHoldTwo.set(tempID, "1");

			if (tempIndex > 0)
			{
				String sql = "update " + tab.get(DeptHoldTwo, "RunAdmin") + " set tabindex=" + tempIndex + " where deptid=" + deptId
							+ " and userid=" + tempID;
				op.ExecSql(sql);
			}
		}

		for (int i = 0; i < ids.length; i++)
		{
			tabindex++;

			String tempID = ids[i];

			int i_id = IncString.formatInt(tempID);

			if (i_id <= 0)
			{
				continue;
			}

			int i_index = IncString.formatInt(idToTabindex.get(tempID));

			if (i_index > 0)
			{
				// A part-timer's UserInfo tabindex orders them within their main department, so it
				// must stay untouched here.
				if (idToIsHoldTwo.get(tempID).equals("1"))
				{
					continue; // 如果是兼职人员 需要保存到兼职机构!!
				}
				String sql = "update " + tab.get("UserInfo", "RunAdmin") + " set tabindex=" + i_index + " where id=" + i_id;

				op.ExecSql(sql);
			}
		}

	}

	/**
	 * 本机构及兼职人员信息
	 * @return name,sex,headship,ProfessionalTitle,Nation,Email,ID,tabindex,description,dept_id
	 */
	public static String[][] getDeptAllUserInfo(int deptid, HrDB op)
	{
		// Gets the merged member list and loads the UserInfo columns for those ids. Rows are put
		// back into merged order through a hash keyed by the ID column (index 6). A name gets
		// "(兼)" appended when the row's dept_id (index 9) differs from deptid.
		HoldTwo two = new HoldTwo(op.getCurPool());
		String[][] manArr = two.getDeptAllManIncludeHoldTwo(deptid);// 兼职和本机构

		String[] manIDArr = getIdArr(manArr, 0);

		String dbStr = Parm.getDbQueryStr(manIDArr, "int");

		if (dbStr.equals(""))
		{
			// No members means an empty 0x0 array rather than null.
			return new String[0][0];
		}

		String sql = "select name,sex,headship,ProfessionalTitle,Nation,Email,ID,tabindex,description,dept_id from " + tab.get("UserInfo", "RunAdmin")	+ " where   id in(" + dbStr + ")";

		String[][] arr = op.queryRowAndCol(sql);
		MyHash li = new MyHash();

		int len = 0;
		if (arr != null)
		{
			len = arr.length;
		}

		for (int i = 0; i < len; i++)
		{
			// Cloned so each returned row is its own array and the "(兼)" suffix changes only that
			// copy.
			String[] vals = arr[i].clone();

			String id = arr[i][6];

			li.set(id, vals);
		}

		String[][] returnArr = new String[len][10];

		for (int i = 0; i < manArr.length; i++)
		{
			String tempID = manIDArr[i];

			// The in() query has no ORDER BY, so rows are placed by position in manArr to keep its
			// tabindex order.
			returnArr[i] = (String[]) li.get((Object) tempID);

			int hisTrueDeptid = IncString.formatInt(returnArr[i][9]);

			if (hisTrueDeptid != deptid)
			{
				returnArr[i][0] += "(兼)";
			}

		}

		return returnArr;
	}

	/**
	 * Pulls column inCur out of each row; a null input gives null, an empty one gives an empty
	 * array.
	 */
	public static String[] getIdArr(String[][] manArr, int inCur)
	{
		int len = 0;

		if (manArr == null)
		{
			return null;
			
		} else
		{
			len = manArr.length;
		}

		String[] manIDArr = new String[len];

		for (int p = 0; p < len; p++)
		{
			manIDArr[p] = manArr[p][inCur];
		}

		return manIDArr;
	}

	/**
	 * Optional filters spliced verbatim into in()/not in() clauses by getDeptAllManIncludeHoldTwo
	 * and getHoldTwoMan. They must hold comma-separated ids and be set before those calls; null or
	 * empty means no filter.
	 */
	public String NoindecludeIDs = 				null;
	public String UseridMustIn   = 				null;
	public String DeptIDMustIn 	 = 				null;
	public String NoindecludeDeptIDs = 			null;

	/**
	 * Rows are id,name,dept_id,tabindex,flag,mobile,email,by6, where flag is '0' for own staff and
	 * '1' for part-timers. Merged rows are sorted by tabindex (column 3). Returns null if any step
	 * throws.
	 */
	public String[][] getDeptAllManIncludeHoldTwo(int deptid)
	{

		String[][] returnManArr = null;

		try
		{
			// Column order matches getHoldTwoMan so the two result sets can be concatenated row
			// for row.
			String selectFields = "id,name,dept_id,tabindex,'0',mobile,email,by6";

			String SQL =	"select " + selectFields + " from " + tab.get("userinfo", "runadmin") + " where dept_id=" + deptid
							+ " and dept_id!=-1 and  email<>'" + GwSign.getdeleteManFlag() + "'";

			if (NoindecludeIDs != null && !NoindecludeIDs.equals(""))
			{
				SQL += " and id not in(" + NoindecludeIDs + ") ";
			}

			if (UseridMustIn != null && !UseridMustIn.equals(""))
			{
				SQL += " and id  in(" + UseridMustIn + ") ";
			}

			if (DeptIDMustIn != null && !DeptIDMustIn.equals(""))
			{
				SQL += " and dept_id  in(" + DeptIDMustIn + ") ";
			}

			if (NoindecludeDeptIDs != null && !NoindecludeDeptIDs.equals(""))
			{
				SQL += " and dept_id not in(" + NoindecludeDeptIDs + ") ";
			}

			SQL += " order by tabindex";

			// 正常人员
			String[][] localDeptManArr = queryRowAndCol(SQL);

			if (!UserVar.getbVal("isManHaveMutiDept"))
			{
				return localDeptManArr;
			}

			String[][] holdTwo = getHoldTwoMan(deptid);

			if ((holdTwo == null) || (holdTwo.length == 0))
			{
				return localDeptManArr;
			}

			if ((localDeptManArr == null)
					|| (localDeptManArr.length == 0))
			{
				return holdTwo;
			}

			MyList tempList = new MyList();

			String[][] tempArrMan = IncString.copyArray(localDeptManArr, holdTwo);

			// Sorting on tabindex interleaves both groups; part-timers added by
			// insertManWhoHoldTwo start after the current maximum, so they appear last until
			// reordered.
			returnManArr = sortArray(tempArrMan, 3);

		} catch (Exception ex)
		{
			Log.error(ex);
		}

		return returnManArr;
	}

	public static MyHash getDeptIDOfMans(String[][] manArr, HrDB op)
	{
		return getDeptIdOrNameOfMans(manArr, op,0);
	}
	/**
	 * Same as getDeptNameOfMans; both pass type 1.
	 */
	public static MyHash getDeptOfMans(String[][] manArr, HrDB op)
	{
		return getDeptIdOrNameOfMans(manArr, op,1);
	}	
	public static MyHash getDeptNameOfMans(String[][] manArr, HrDB op)
	{
		return getDeptIdOrNameOfMans(manArr, op,1);
	}
	/**
	 * Maps each user id in column 0 of manArr to the main department id (type 0) or the department
	 * name (any other type), using a UserInfo–DeptInfo join. Users without a matching department
	 * row are absent from the map.
	 */
	public static MyHash getDeptIdOrNameOfMans(String[][] manArr, HrDB op,int type)
	{
		MyHash hash = new MyHash();

		if ((manArr == null) || (manArr.length == 0))
		{
			return hash;
		}

		int len = manArr.length;

		String[] manIDArr = new String[len];

		for (int p = 0; p < len; p++)
		{
			manIDArr[p] = manArr[p][0];
		}

		String sql =	"select distinct u.id,u.dept_id,d.name from " + tab.get("UserInfo", "RunAdmin") + " u"	+ ","
						+ tab.get("DeptInfo", "RunAdmin")
						+ " d where u.dept_id=d.id and u.id in(" + Parm.getDbQueryStr(manIDArr, "int") + ")";

		String[][] userArr = op.queryRowAndCol(sql);

		len = 0;

		if (userArr != null)
		{
			len = userArr.length;
		}

		for (int u = 0; u < len; u++)
		{
			if(type==0)
			{
				hash.set(userArr[u][0], userArr[u][1]);
			}
			else
			{
				hash.set(userArr[u][0], userArr[u][2]);
			}
		}

		return hash;
	}

	public String[][] getHoldTwoMan(int deptid)
	{
		//id,name,dept_id,tabindex,'1',mobile,email,by6
		String[][] userArr = null;

		try
		{
			// The subquery drops users whose main department is deptid, so merging with own staff
			// never lists anyone twice.
			String sql =	"select h.userid,u.name,h.deptid,h.tabindex,'1',u.Mobile,u.email,u.by6 from " + tab.get("DeptHoldTwo", "RunAdmin") + " h,"
							+ tab.get("UserInfo", "RunAdmin")
							+ " u" + " where h.deptid=" + deptid + " and u.id=h.userid "
							+ " and u.email<>'" + GwSign.getdeleteManFlag() + "' "
							+ " and h.userid not in(select id from "
							+ tab.get("UserInfo", "RunAdmin") 
							+ " where dept_id='"+deptid+"')";

			if (NoindecludeIDs != null && !NoindecludeIDs.equals(""))
			{
				sql += " and h.userid not in(" + NoindecludeIDs + ")";
			}

			if (UseridMustIn != null && !UseridMustIn.equals(""))
			{
				sql += " and h.userid  in(" + UseridMustIn + ") ";
			}
			
			if (NoindecludeDeptIDs != null && !NoindecludeDeptIDs.equals(""))
			{
				sql += " and h.deptid not in(" + NoindecludeDeptIDs + ") ";
			}
			
			if (DeptIDMustIn != null && !DeptIDMustIn.equals(""))
			{
				sql += " and h.deptid  in(" + DeptIDMustIn + ") ";
			}			

			sql += "order by h.tabindex";

			userArr = myRC(sql);

		} catch (Exception ex)
		{
			try
			{
				// Retries once after creating a missing table; if the table exists, the error is
				// only logged and null is returned.
				if (!ifExistsTab(DeptHoldTwo, "RunAdmin"))
				{
					createHoldTab();

					return getHoldTwoMan(deptid);
				}
				Log.error(ex);

			} catch (Exception ex2)
			{
				Log.error(ex2);
			}

		}

		return userArr;
	}

	/**
	 * Builds the CREATE statement from holdTwoField and does nothing when the table already
	 * exists.
	 */
	public void createHoldTab() throws Exception
	{
		if (!ifExistsTab(DeptHoldTwo, "RunAdmin"))
		{
			String createSQL = Constants.BuildCreateTabSql(tab.get(DeptHoldTwo, "RunAdmin"), holdTwoField);
			myExec(createSQL);
		}
	}
	
	/**
	 * Rounds through the string formatter and falls back to money if the result won't parse.
	 * Example: 3.456 becomes "3.46" and then 3.46.
	 */
	public static double _formatMoney(double money){
		String value = _formatMoney(money+"", 0);
		return IncString.formatDouble(value, money);
	}	
	/**
	 * 过滤金额  String CNmoney
	 */
	public static String _formatMoney(String CNmoney, double defaultValue){

		if(CNmoney==null) return defaultValue+"";
		
		CNmoney=CNmoney.trim();
		String[] specialSign={"\uffe5"};
		
		for(int i=0;i<specialSign.length;i++){
			CNmoney = IncString.str_Replace(CNmoney, specialSign[i], "");
		}
		CNmoney = IncString.str_Replace(CNmoney, ",", "");
		CNmoney = IncString.str_Replace(CNmoney, "，", "");
		
		double val = IncString.formatDouble(CNmoney,defaultValue);
		
		java.text.DecimalFormat decimalFormat=new java.text.DecimalFormat("######.00");
		
		return decimalFormat.format(val);
	}	
	
	public static String[] _addToArr(String[] arr, String str){
		return _addToArr(arr, new String[]{str});
	}
	
	/**
	 * Lock for _useTransToSubmit; each instance has its own, so only calls on the same HoldTwo are
	 * serialized.
	 */
	String isUse = new String();
	
	/**
	 * Runs every statement in one transaction. On failure it logs the SQL, rolls back and rethrows
	 * the original exception.
	 */
	public void _useTransToSubmit(String[] writeDataSQL) throws Exception
	{
		synchronized (isUse)
		{
			MyTransaction myTran = new MyTransaction(this.getCurPool());
			String sql = "";
			try
			{
				myTran.begin();

				for (int i = 0; i < writeDataSQL.length; i++)
				{
					sql = writeDataSQL[i];
					myTran.addStmt(sql);
				}
				myTran.ExecTrans();
				myTran.commit();
			} catch (Exception e)
			{
				Log.error(" 用事务数据提交数据出错----: " + e);
				Log.debug(writeDataSQL);
				try
				{
					myTran.rollback();
				} catch (Exception ex)
				{
					Log.error(" 无法完成事务回滚" + ex);
				}

				throw e;

			}
		}
	}	
	
	/**
	 * 数组累加!
	 */
	public static String[] _addToArr(String[] destinctArr, String[] addDataArr)
	{
		if ((addDataArr == null) || (addDataArr.length == 0))
		{
			return destinctArr.clone();
		}

		if ((destinctArr == null) || (destinctArr.length == 0))
		{
			return addDataArr.clone();
		}

		int len1 = destinctArr.length;
		int len2 = addDataArr.length;
		String[] msg = new String[len1 + len2];
		System.arraycopy(destinctArr, 0, msg, 0, len1);
		System.arraycopy(addDataArr, 0, msg, len1, len2);

		return msg;
	}
 
	/**
	 * 数组转为MyHash
	 * @return MyHash
	 */
	public static MyHash _ArrToHash(String[][] arr,int keyCur,int valCur)
	{
		MyHash hash = new MyHash();
		
		int len=0;
		if(arr!=null)
		{
			len=arr.length;
		}
		for(int j=0;j<len;j++)
		{
			String tempKey=arr[j][keyCur];
			if((tempKey==null)||(tempKey.trim().equals("")))
			{
				continue;
			}
			hash.set(tempKey, arr[j][valCur]);
		}
		return hash;		
	}
	
	/**
	 * Like getIdArr, but also returns null for an empty array.
	 */
	public static String[] _getIDArr(String[][] arr,int cur)
	{
		if((arr==null)||(arr.length==0))
		{
			return null;
		}
		
		String[] idArr = new String[arr.length];
		
		for(int j=0;j<idArr.length;j++)
		{
			idArr[j]=arr[j][cur];
		}
		
		return idArr;		
	}	
	
	
	/**
	 * Appends with a comma: "1,2" plus "3" gives "1,2,3"; a null or blank source is replaced by
	 * newstr.
	 */
	public static String _addToStr(String sourcestr, String newstr)
	{
		if ((sourcestr != null) && (!sourcestr.trim().equals("")))
		{
			sourcestr += "," + newstr;
		} else
		{
			sourcestr = newstr;
		}
		return sourcestr;
	}
	
	public static String _addUniqueStr(String sourcestr, String newstr)
	{
		if (newstr == null)
		{
			return sourcestr;
		}

		newstr = newstr.trim();
		if ((sourcestr != null) && (!sourcestr.trim().equals("")))
		{
			// Wrapping both sides in commas matches whole items only: for "12,3", adding "2"
			// checks ",12,3," for ",2,", finds nothing and appends it.
			String find = "," + sourcestr + ",";
			String key = "," + newstr + ",";
			int isFind = find.indexOf(key);
			if (isFind == -1)
			{
				sourcestr += "," + newstr;
			}
		} else
		{
			sourcestr = newstr;
		}
		return sourcestr;
	}	
	
	/**
	 * Like _addUniqueStr, but newstr is parsed to an int first, so " 07" is stored as 7 and
	 * negative results are ignored.
	 */
	public static String _addUniqueID(String sourcestr, String newstr)
	{
		if (newstr == null)
		{
			return sourcestr;
		}

		int i_newstr =IncString.formatInt(newstr.trim());
		
		if(i_newstr<0)
		{
			return sourcestr;
		}
		
		if ((sourcestr != null) && (!sourcestr.trim().equals("")))
		{
			String find = "," + sourcestr + ",";
			String key = "," + i_newstr + ",";
			int isFind = find.indexOf(key);
			if (isFind == -1)
			{
				sourcestr += "," + i_newstr;
			}
		} else
		{
			sourcestr = i_newstr+"";
		}
		return sourcestr;
	}	
	/**
	 * 数组累加!
	 */
	public static String[][] _addToArr(String[][] destinctArr, String[][] addDataArr)
	{
		if ((addDataArr == null) || (addDataArr.length == 0))
		{
			if (destinctArr == null)
			{
				return null;
			}
			return destinctArr.clone();
		}

		if ((destinctArr == null)
				|| (destinctArr.length == 0))
		{
			return addDataArr.clone();
		}

		int len1 = destinctArr.length;
		int len2 = addDataArr.length;
		String[][] msg = new String[len1 + len2][];
		System.arraycopy(destinctArr, 0, msg, 0, len1);
		System.arraycopy(addDataArr, 0, msg, len1, len2);

		return msg;
	}

	public static String[][] _sortArray(String[][] arr, int cursor)
			throws Exception
	{

		return sortArray(arr, cursor);
	}

	/**
	 * Selection sort on the integer value of column cursor; a value that won't parse counts as 0.
	 * Chosen indices are recorded as a comma list and then used to copy rows. Example: values
	 * 3,1,2 pick index 1, then 2, then 0. Ties keep their input order because findMinIndex uses a
	 * strict less-than.
	 */
	public static String[][] sortArray(String[][] arr, int cursor)
			throws Exception
	{
		if ((arr == null) || (arr.length == 0))
		{
			return arr;
		}

		int len = arr.length;
		String curs = "";

		int[] i_arr = new int[len];
		int i_begin = i_arr[0];
		for (int i = 0; i < len; i++)
		{
			int _i = IncString.formatNull(arr[i][cursor], 0);
			i_arr[i] = _i;
			if (i_begin > _i)
			{
				i_begin = _i;
			}
		}

		for (int j = 0; j < len; j++)
		{
			int mycursor = findMinIndex(i_arr, j);
			// -200 marks an index as taken so findMinIndex skips it on later passes.
			i_arr[mycursor] = -200;
			curs = curs + "," + mycursor;
		}

		String[] curArr = Md5.split(curs, ",");
		int cols = arr[0].length;

		String[][] returnArr = new String[len][cols];
		for (int k = 0; k < len; k++)
		{
			int tempCur = IncString.formatInt(curArr[k]);

			for (int p = 0; p < cols; p++)
			{
				returnArr[k][p] = arr[tempCur][p];
			}

		}

		return returnArr;
	}

	/**
	 *
	 * <p>Description: 获取最小的游标,数按从小到大</p>
	 */
	private static int findMinIndex(int[] tabindex, int No)
	{
		int firstCur = -1;

		int begin = -100;

		int len = tabindex.length;

		for (int j = 0; j < len; j++)
		{
			int tempV = tabindex[j];

			if (tempV == -200)
			{
				continue; // 已经获取过了
			}

			if (begin == -100)
			{
				begin = tempV;
				firstCur = j;
			} else if (tempV < begin)
			{
				begin = tempV;
				firstCur = j;
			}
		}

		return firstCur;
	}

	/**
	 * Column definitions passed to Constants.BuildCreateTabSql: five numeric columns in the order
	 * the inserts and selects use.
	 */
	public static String[][] holdTwoField =
	{
		{	"id",	  	     Constants.fieldTypeNumber,"9","1","0"},
		{	"userid",	     Constants.fieldTypeNumber,"9","1","0"},
		{	"deptid",	     Constants.fieldTypeNumber,"9","1","0"},
		{	"tabindex",	     Constants.fieldTypeNumber,"9","1","0"},
		{	"flag",	         Constants.fieldTypeNumber,"9","1","0"}
	};

	/**
	 * Drops the "_" plus tabObjID suffix, then reads the number after the last "_". Example:
	 * "name_3_T1" with "T1" gives "name_3" and then 3. A negative result throws.
	 */
	public static int getListSetNo(String ctrlName, String tabObjID)
			throws Exception
	{
		String newctrlName = ctrlName.substring(0, ctrlName.length()	- tabObjID.length() - 1);

		int lastNum = IncString.formatInt(newctrlName.substring(newctrlName.lastIndexOf("_") + 1).trim());

		if (lastNum < 0)
		{
			throw new Exception("字段定义错误:(" + newctrlName + ")" + tabObjID);
		}

		return lastNum;
	}
	
	/**
	 * Looks up a key in the "path||className" form built by getServicePermit.
	 */
	public boolean getPermit(MyList permitList,String permitPath,String permitName)
	{
		String permit = permitList.get(permitPath + "||"+permitName,"");
		
		return !permit.equals("");
	}
	
	/**
	 * Finds the service_id for serviceIDName and loads that service's Sysinfo items. It then loads
	 * the grants user UserID_sess holds on those items. Each grant becomes the key "menu
	 * path||class name" with value "1". Any empty lookup returns an empty list.
	 */
	public MyList getServicePermit(String serviceIDName,int UserID_sess)
	{
		MyList permitList = new MyList();
		
		// 单引号转义,防止SQL注入
		String safeServiceName = (serviceIDName == null) ? null : serviceIDName.replace("'", "''");
		String sql = "select service_id from "+ tab.get("FUNCTIONINFO","RunAdmin") +" where name='"+safeServiceName+"'";
		
		String service_ID = this.querySingleData(sql);
		if(service_ID==null)
		{
			return permitList;
		}

		sql = "select id,superior_ID,name from "+ tab.get("Sysinfo","RunAdmin") +" where service_id="+service_ID;
		
		String[][] arr = this.queryRowAndCol(sql);//[][3] 0 id,1 superior_ID,2 name
		
		if((arr==null)||(arr.length==0))
		{
			return permitList;
		}
		String[] idArr = getIdArr(arr, 0);
		
		String ids = Parm.getDbQueryStr(idArr,"int");
		
		// [0] item_id,[1] class_id,[2] name
		String permitSQL = "select gran.item_id,gran.class_id,class.name  from "+tab.get("GrantInfo","runadmin")+" gran,"+tab.get("UserActionInfo","runadmin")+" class"
			+ " where gran.id="+UserID_sess+"  and class.class_id=gran.class_id "
			+ " and class.service_id="+service_ID+" and gran.item_id in("+ids+")";
		
		String[][] permitArr = this.queryRowAndCol(permitSQL);
		
		if((permitArr==null)||(permitArr.length==0))
		{
			return permitList;
		}
		
		MyHash idToName = new MyHash();
		MyHash idToParent = new MyHash();
		
		for(int i=0;i<arr.length;i++)
		{
			idToName.set(arr[i][0], arr[i][2]);
			idToParent.set(arr[i][0], arr[i][1]);
		}

		for(int j=0;j<permitArr.length;j++)
		{
			String itemID = permitArr[j][0];
			String classID = permitArr[j][1];
			String className = permitArr[j][2];
			
			String pathname = buildPermitPath(itemID,idToName,idToParent);
			
			permitList.set(pathname+"||"+className, "1");
		}
		
		return permitList;
	}
	/**
	 * Walks superior_ID up to "0", prefixing ancestor names. Example: item "Cards" under "Sales",
	 * whose parent is 0, gives "Sales/Cards".
	 */
	private String buildPermitPath(String itemID,MyHash idToName,MyHash idToParent)
	{
		String parentID = idToParent.get(itemID);
		String pathname = idToName.get(itemID);
		
		while(!parentID.equals("0"))
		{
			pathname = idToName.get(parentID)+"/"+pathname ;
			parentID = idToParent.get(parentID);
		}

		return pathname;
	}
	/**
	 * Manual check that prints the permission map for one service and user on the default pool.
	 */
	public static void main(String arr[]) throws Exception
	{
		HoldTwo holdTwo1 = new HoldTwo(ConnectionPool.getPool());
		MyList permitList = holdTwo1.getServicePermit("银行卡销售系统", 10082);
		Log.debug(permitList.getArr());
	}
}
