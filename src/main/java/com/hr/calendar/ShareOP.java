/*
 * Keeps one row per user in the P_share table under RunInfo, holding an isAll flag and a text list
 * of shared people whose entries look like ";id:writeFlag:name" inside parentheses. saveSet and
 * setAllShare write that row, inserting it with a fresh id the first time, and act only when the
 * request's subtype matches. getPermit and getCanWriteCalendars read the list by substring match,
 * while listAllShareIds splits it into entries.
 */
package com.hr.calendar;

import com.hr.basic.Parm;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ShareOP extends BaseDataOP {

	Object curPool = null;

	public static String shareTabName = "P_share";

	public ShareOP(Object pool) {
		super(pool);
		curPool = pool;
	}

	public void setAllShare(HttpServletRequest request, int UserId, int flag) {
		String subtype = Parm.sVar(request, "subtype");
		if (!subtype.equals("allShare"))
			return;
		String sql = "select id from "
				+ tab.get(shareTabName, "RunInfo") + " where userid="
				+ UserId;
		// A null result means the user has no row yet, so one is inserted with isAll 0 before the
		// update stores the requested flag.
		String isExistsFlag = querySingleData(sql);
		if (isExistsFlag == null) {
			TableIndex index = new TableIndex(curPool);
			isExistsFlag = index.getOkMaxID(shareTabName,
					"RunInfo", "id") + "";
			sql = "insert into "
					+ tab.get(shareTabName, "RunInfo")
					+ "(id,userid,isAll) values(" + isExistsFlag
					+ "," + UserId + ",0)";
			ExecSql(sql);
		}
		sql = "update "
				+ tab.get(shareTabName, "RunInfo") + " set isAll='"
				+ flag + "'" + " where id=" + isExistsFlag;
		ExecSql(sql);
	}

	public void saveSet(HttpServletRequest request, int UserId) {
		String subtype = Parm.sVar(request, "subtype");
		if (!subtype.equals("save"))
			return;
		// Builds the table on first use, before the select and insert below touch it.
		createTab();
		String[] arr = request.getParameterValues("selMan");
		String shareIds = "";
		String sql = "select id from "
				+ tab.get(shareTabName,
						"RunInfo") + " where userid="
				+ UserId;
		String isExistsFlag = querySingleData(sql);
		// Each selMan value is "manID:name" and its write flag comes from canWrite_manID,
		// defaulting to 0; selMan "7:Zhang" with canWrite_7=1 adds ";7:1:Zhang", stored as
		// "(;7:1:Zhang)", while entries without two parts or with a non-positive id are dropped.
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				String manIDAndCname = arr[i];
				String[] infoArr = Md5.split(manIDAndCname, ":");
				if (infoArr != null && infoArr.length == 2) {
					String manID = infoArr[0];
					String Cname = infoArr[1];
					if (IncString.formatInt(manID) > 0) {
						String canWriteFlag = "canWrite_"
								+ manID;
						int flag = Parm.getValueInt(
								request, canWriteFlag, 0);
						shareIds += ";" + manID + ":"
								+ flag + ":" + Cname;
					}
				}
			}
			shareIds = "(" + shareIds + ")";
			if (isExistsFlag == null) {
				// 新增纪录
				TableIndex index = new TableIndex(curPool);
				isExistsFlag = index.getOkMaxID(
						shareTabName, "RunInfo", "id")
						+ "";
				sql = "insert into "
						+ tab.get(shareTabName,
								"RunInfo")
						+ "(id,userid,isAll) values("
						+ isExistsFlag + "," + UserId
						+ ",0)";
				ExecSql(sql);
			}
		}
		// The list is written through ExecClob because the column is a large text field; with no
		// selMan values an existing row gets an empty string, and a user without a row gets
		// nothing.
		if (isExistsFlag != null) {// 大字段部分
			ExecClob(" where id="
					+ isExistsFlag, tab.get(
					shareTabName, "RunInfo"),
					"shareIds", shareIds);
		}
	}

	/**
	 * @return 返回(id,name)
	 */
	public static String[][] getCanWriteCalendars(int userId, BaseDataOP op) {
		// Finds owners whose list grants this user write access; the ";" before the id keeps user
		// 5 from matching an entry for user 15.
		String sql = "select s.userid,u.name from "
				+ tab.get(shareTabName, "RunInfo") + " s"
				+ " join(select id,name from "
				+ tab.get("UserInfo", "RunAdmin") + ") u on u.id=s.userid"
				+ " where s.shareIds like '%;" + userId + ":1:%'";
		return op.queryRowAndCol(sql);
	}

	/**
	 * Returns 2 for the owner or a ";id:1:" entry, 1 for isAll or a ";id:0:" entry, else 0; the
	 * write check runs last, so "(;9:0:A;9:1:A)" gives 2 for user 9.
	 */
	public static int getPermit(int sourceid, int Userid, BaseDataOP op) {
		if (sourceid == Userid) {
			return 2;
		}
		String sql = "select shareIds,isAll from "
				+ tab.get(shareTabName, "RunInfo") + " where userid="
				+ sourceid;
		String[] arr = op.queryLine(sql);
		if (arr == null) {
			return 0;
		}
		int returnInt = 0;
		String shareIds = arr[0];
		int isAll = IncString.formatInt(arr[1]);
		if (shareIds == null && isAll != 1) {
			returnInt = 0;
		}
		if (isAll == 1) {
			returnInt = 1;
		}
		if (shareIds != null) {
			String flagStr = ";" + Userid + ":0:";
			if (shareIds.indexOf(flagStr) != -1) {
				returnInt = 1;
			}
			flagStr = ";" + Userid + ":1:";
			if (shareIds.indexOf(flagStr) != -1) {
				returnInt = 2;
			}
		}
		return returnInt;
	}

	public int getAllShareFlag(int Userid) {
		String sql = "select isAll from "
				+ tab.get(shareTabName, "RunInfo") + " where userid="
				+ Userid;
		return IncString.formatInt(querySingleData(sql));
	}

	/**
	 * Entries that do not split into exactly three parts are skipped, and null comes back when the
	 * user has no row.
	 */
	public List listAllShareIds(int UserId) {
		String[] arr = getShareIdArray(UserId);
		if (arr == null) {
			return null;
		}
		int cur = 0;
		List li = new ArrayList();
		for (int j = 0; j < arr.length; j++) {
			String manInfo = arr[j];
			if (manInfo != null) {
				String[] infoArr = Md5.split(manInfo, ":");
				if (infoArr != null && infoArr.length == 3) {
					MyHash man = new MyHash();
					man.set("id", infoArr[0]);
					man.set("write", infoArr[1]);
					man.set("name", infoArr[2]);
					li.add(man);
				}
			}
		}
		return li;
	}

	private String[] getShareIdArray(int UserId) {
		String sql = "select shareIds from "
				+ tab.get(shareTabName, "RunInfo") + " where userid="
				+ UserId;
		String shareIds = querySingleData(sql);
		if (shareIds == null) {
			return null;
		}
		// Strips the parentheses that saveSet wraps around the list before splitting on ";".
		shareIds = shareIds.trim();
		shareIds = IncString.str_Replace(shareIds, "(", "");
		shareIds = IncString.str_Replace(shareIds, ")", "");
		return Md5.split(shareIds, ";");
	}

	public void createTab() {
		if (!ifExistsTab(shareTabName, "RunInfo")) {
			// 创建数据表——个人共享设置
			Constants.BuildCreateTabSql(tab.get(shareTabName,
					"RunInfo"), shareTab);
		}
	}

	/**
	 * Each row gives a column name, type and size, then two flag values passed to
	 * BuildCreateTabSql.
	 */
	public static String[][] shareTab = new String[][] {
			// 个人共享设置表
			{ "id", Constants.fieldTypeInt, "4", "0", "1" },
			{ "userid", Constants.fieldTypeNumber, "9", "0", "0" },
			{ "shareIds", Constants.fieldTypetext, "16", "1", "0" },
			{ "isAll", Constants.fieldTypeInt, "4", "1", "0" },
			{ "deflaultShare", Constants.fieldTypetext, "16", "1", "0" },
			{ "flag", Constants.fieldTypeInt, "4", "1", "0" },
			{ "by1", "varchar", "50", "1", "0" },
			{ "by2", "varchar", "50", "1", "0" },
			{ "by3", "varchar", "50", "1", "0" } };

}
