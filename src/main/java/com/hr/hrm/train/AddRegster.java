/*
 * Manages training registrations: rows in the trainMessage table, a per-user status list in the
 * trainPlan applicant column, eligibility checks against trainPlan flags, and discussion rows in
 * trainDiscus. addShenqing loads, creates or finds a registration, and on save it inserts the row
 * and also records status 1 through changeUserFlag. auditPass reads the users behind a list of
 * registration ids, sets each user's status in the plan list, and stamps the audit result on those
 * rows. The index field is rebuilt before each getOkMaxID call on the insert paths.
 */
package com.hr.hrm.train;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.RowBean;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

/**
 * 文件名称:com.hr.hrm.train.AddRegster.java<br>
 * 功能描述:培训报名登记 <br>
 */

public class AddRegster extends BaseDataOP {
	/**
	 * Kept so a TableIndex can be built from it when a new ID is needed.
	 */
	Object pool = null;
	TableIndex index = null;

	public AddRegster(Object pool) throws Exception {
		super(pool);
		this.pool = pool;
	}

	// 添加登记表
	public MyHash addShenqing(HttpServletRequest request, int nid,
			int user_id) {

		// Exactly one branch runs: nid > 0 loads that registration by ID, otherwise action "save"
		// inserts a new one, otherwise the current user's registration for train_id is loaded.
		String action = Parm.getValueStr(request, "action", "");
		String title = Parm.sVar(request, "title");
		String train_id= Parm.sVar(request, "train_id");
		MyHash mh = new MyHash();
		String sql = "";
		int tabId = Parm.getValueInt(request, "id", 0);
		int Id = nid;
		RowBean rb = null;
		if (nid > 0) {
			sql = "select * from " + tab.get("trainMessage", "runinfo")
					+ " where ID='" + nid + "'";
			rb = new RowBean(sql, this);
			mh = rb.Vals;
			     // Only on the load-by-ID branch is a missing title filled in, taken from the plan
			     // row named by the loaded record's train_id.
			     if(title == null || title.equals("")) {
			            title = querySingleData("select title from " + tab.get("trainPlan", "runinfo") + " where id='"
			                    + mh.getIgnoreCase("train_id")+"'");
			      }

		} else if (action.equals("save")) {
			index = new TableIndex(pool);
			// Order must match the five ? placeholders: train_id, user_id, regcontent, by8, by9;
			// id, regtime and flag are written as literals.
			String field[] = { "train_id", "user_id", "regContent","by8","by9"};

			// The new ID replaces the request's id and is used again to read the inserted row
			// back.
			tabId = index.getOkMaxID("trainMessage", "Runinfo", "ID");
			String fields = "train_id,user_id,id,regtime,regcontent,flag,by8,by9";
			int len = field.length;
			String[] vals = new String[len];
			for (int i = 0; i < len; i++) {
				vals[i] = Parm.sVar(request, field[i]);
			}
			int flag = 1;
			sql = "insert into " + tab.get("trainMessage", "Runinfo") + "("
					+ fields + ") " + "values(?,?,'" + tabId + "','"
					+ Md5.date("yyyy-MM-dd") + "',?," + flag + ",?,?)";
			ExecSql(sql, vals);
			// The applicant entry is keyed by the user_id argument, while the inserted row takes
			// user_id from the request.
			changeUserFlag(train_id, user_id, 1);
			sql = "select * from " + tab.get("trainMessage", "Runinfo")
					+ " where ID='" + tabId + "'";

			rb = new RowBean(sql, this);
			mh = rb.Vals;
		} else {
			sql = "select * from " + tab.get("trainMessage", "runinfo")
					+ " where train_id='" + IncString.formatInt(train_id)
					+ "' and user_id=" + user_id;
			rb = new RowBean(sql, this);
			mh = rb.Vals;

		}
		// Both keys are overwritten with the title, so the returned map's train_id holds the title
		// text, not the numeric plan id.
		mh.set("train_id", title);
		mh.set("title", title);
		return mh;

	}

	/**
	 * id is a comma list of registration ids placed in an IN clause; null or empty does nothing.
	 * For every user found, changeUserFlag writes type into the plan's applicant list, then the
	 * update binds option to examoption and sets flag to type and examtime to today on all listed
	 * rows.
	 */
	public void auditPass(String id, int type, String option, String train_id) {
		// 更改申请表状态
		if (id != null && !id.equals("")) {

			String[] ids = queryColumn("select user_id from "
					+ tab.get("trainMessage", "runinfo") + " where id in(" + id
					+ ")");

			for (int i = 0; i < ids.length; i++) {
				int user_id = IncString.formatInt(ids[i]);
				changeUserFlag(train_id, user_id, type);

				String sql = "update " + tab.get("trainMessage", "runinfo")
						+ " set examoption=?,flag=" + type
						+ ",examtime='" + Md5.date("yyyy-MM-dd")
						+ "' where id in (" + id + ")";
				ExecSql(sql, new String[] { option });
			}

		}

	}

	/**
	 * Returns the registration id for this user and training as converted by formatInt; both
	 * arguments are converted the same way before entering the query.
	 */
	public int exists(String trainid, String userid) {
		String sql = "select id from " + tab.get("trainMessage", "runinfo")
				+ " where train_id=" + IncString.formatInt(trainid)
				+ " and user_id=" + IncString.formatInt(userid);
		String id = querySingleData(sql);
		return IncString.formatInt(id);
	}

	/**
	 * Decides through the given op whether user_id may register for train_id, using the plan's
	 * flag, by1 and personIds; either id at or below zero gives false.
	 */
	public static boolean checkRegister(int user_id, int train_id, BaseDataOP op) {

		if (train_id <= 0 || user_id <= 0)
			return false;
		String sql_ids = "select flag,by1,personIds from "
				+ tab.get("trainPlan", "runinfo") + " where id=" + train_id;
		String[] ids = op.queryLine(sql_ids);
		String sql = "";

		boolean returnValue = false;

		if (ids == null || ids.length <= 0)
			return returnValue;
		// personIds 为逗号分隔的用户id, 按整个id匹配; 不在其中时条件不成立
		String inList = ("," + IncString.formatNull(ids[2]).replace(" ", "") + ",")
				.indexOf("," + user_id + ",") != -1 ? "" : " and 2=1";

		// flag and by1 both "-1" admits anyone if the plan exists; flag 1 with by1 -1 admits only
		// listed users; flag 1 with by1 1 inverts the list. Example with personIds "3, 7": user 7
		// passes the first query, so the second adds "and 2=1" and gives false; user 4 fails the
		// first and the plain query gives true. Any other pair leaves sql empty.
		if (ids[0].equals(ids[1]) && ids[0].equals("-1")) {

			sql = "select id from " + tab.get("trainPlan", "runinfo")
					+ " where id=" + train_id;
		} else if (ids[0].equals("1")) {
			if (ids[0].equals("1") && ids[1].equals("-1")) {
				sql = "select id from " + tab.get("trainPlan", "runinfo")
						+ " where id=" + train_id + inList;
			} else  if (ids[0].equals(ids[1]) && ids[1].equals("1")) {
				sql = "select id from " + tab.get("trainPlan", "runinfo")
						+ " where id=" + train_id + inList;
				String id = op.querySingleData(sql);
				if (id != null && !id.equals("")) {
					sql = "select id from " + tab.get("trainPlan", "runinfo")
							+ " where id=" + train_id
							+ inList + " and 2=1";
				} else {
					sql = "select id from " + tab.get("trainPlan", "runinfo")
							+ " where id=" + train_id;
				}
			}
		}
		String personids = op.querySingleData(sql);
		if (personids != null && !personids.equals("")) {// 该用户有权限
			returnValue = true;
		}

		return returnValue;
	}

	// applicant 字段保存 "用户id:状态" 列表
	public void changeUserFlag(String train_id, int userid, int type) {
		int trainId = IncString.formatInt(train_id);
		String[] row = queryLine("select applicant,flag from "
				+ tab.get("trainPlan", "runinfo") + " where id=" + trainId);
		String personIds = row[0];
		String restr = "";
		int flag = IncString.formatInt(row[1]);
		// restr is the new entry, e.g. user 12 with type 3 gives "12:3".
		restr = userid + ":" + type;

		if (personIds != null && !personIds.equals("")) {
			// A leading space is added so " 12:" matches only a whole entry, not "112:". Only old
			// statuses 1, 2 and 3 are replaced: "5:1, 12:2" becomes " 5:1, 12:3", keeping the
			// added leading space.
			if ((" " + personIds.trim()).indexOf(" " + userid + ":") >= 0) {
				personIds = (" " + personIds.trim()).replace(
						" " + userid + ":1", " " + restr);
				personIds = personIds.replace(" " + userid + ":2",
						" " + restr);
				personIds = personIds.replace(" " + userid + ":3",
						" " + restr);
			} else {
				// A new user is appended after a comma and space: "5:1" plus user 8 with type 1
				// gives "5:1, 8:1".
				personIds = personIds.trim() + ", " + restr.trim();
			}
		} else {
			personIds = " " + restr;
		}
		// The whole rebuilt list is written back into the applicant clob of that plan.
		ExecClob(" where id=" + trainId, tab.get("trainPlan", "runinfo"),
				"applicant", personIds);
	}

	/**
	 * Inserts a discussion row with a fresh ID from getOkMaxID; title_id defaults to -1 when
	 * absent, and sendtime carries seconds.
	 */
	public void addMessage(HttpServletRequest request) {
		index = new TableIndex(pool);
		String fileds = "title_id,id,user_id,content,sendtime";
		int title_id = Parm.getValueInt(request, "title_id", -1);
		int id = index.getOkMaxID("trainDiscus", "Runinfo", "ID");
		String user_id = Parm.sVar(request, "userid");
		String content = Parm.sVar(request, "message");
		String sendtime = Md5.date("yyyy-MM-dd HH:mm:ss");
		String sql = "insert into " + tab.get("trainDiscus", "runinfo") + "("
				+ fileds + ") " + "values('" + title_id + "','" + id
				+ "',?,?,'" + sendtime + "')";
		ExecSql(sql, new String[] { user_id, content });
	}

	public void modiMessage(HttpServletRequest request) {
		// The request's title_id is used as the ID of the row to update; only content and sendtime
		// change.
		int id = Parm.iVar(request, "title_id");
		String user_id = Parm.sVar(request, "userid");
		String content = Parm.sVar(request, "message");
		String sendtime = Md5.date("yyyy-MM-dd HH:mm:ss");
		String sql = "update  " + tab.get("trainDiscus", "runinfo")
				+ " set content=?,sendtime='" + sendtime
				+ "' where id=" + id + "";
		ExecSql(sql, new String[] { content });
	}

	public MyHash getMessage(int id) {
		String sql = "select * from " + tab.get("trainDiscus", "runinfo")
				+ " where id='" + id + "'";
		return new RowBean(sql, this).Vals;
	}

	/**
	 * Removes the row and every row whose title_id points at it; ids of zero or less are ignored.
	 */
	public void delMessage(int id) {
		if (id > 0) {
			String sql = "delete from " + tab.get("trainDiscus", "runinfo")
					+ " where id=" + id + " or title_id=" + id;
			ExecSql(sql);
		}
	}

	public static void main(String[] args) {
	
	}

}
