/*
 * Creates, updates, deletes and reads training plan rows in trainPlan from request parameters. The
 * field array is matched by position to the ? placeholders of both the insert and the update, with
 * numeric fields normalized the same way in each path. save runs the requested action and then
 * returns the plan row for the resulting id, while helper queries list people from an id list and
 * training types.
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
import com.hr.workplan.StatusException;

import javax.servlet.http.HttpServletRequest;

/**
 * 文件名称:com.hr.hrm.train.AddTrainMessage.java<br>
 * 功能描述:添加培训通知 <br>
 */

public class AddTrainMessage extends BaseDataOP {
	Object pool = null;
	TableIndex index = null;
	/**
	 * Thirteen entries bound in order to title, personTotal, startTime, typeId, endTime, address,
	 * coust, telephone, teacher, content, intention, flag and by1.
	 */
	String[] field = { "biaoti", "proNumber", "starttime", "D1", "endtime",
			"address", "traincost", "phone", "teacher", "describ", "intention",
			"C2","C3" };

	/**
	 * tabindex receives the same value as ID, and nd the year.
	 */
	String fields = "ID,title,personTotal,startTime,typeId,endTime,address,coust,telephone,teacher,"
			+ "content,intention,flag,tabindex,nd,by1";

	int len = field.length;
	/**
	 * The year is taken once when the object is built, not at each insert.
	 */
	String nd = Md5.date("yyyy");

	public AddTrainMessage(Object pool) throws Exception {
		super(pool);
		// One TableIndex serves every later addTrainMessage call.
		index = new TableIndex(pool);
	}

	public MyHash getRow(int id) {
		MyHash mh = new MyHash();
		String sql = "select * from " + tab.get("trainplan", "runinfo")
				+ " where ID='" + id + "'";
		RowBean rb = new RowBean(sql, this);
		mh = rb.Vals;
		return mh;
	}

	public MyHash save(HttpServletRequest request, String action) {
		// Actions are tested one by one: add replaces id with the new ID, delete resets it to 0 so
		// getRow(0) is returned, and modify reads its own id from the request.
		int id = Parm.getValueInt(request, "id", 0);
		if (action.equals("add")) {
			id = addTrainMessage(request);
		}
		if (action.equals("delete") && id > 0) {
			System.out.println("delete:" + id);
			delete(id);
			id = 0;
		}
		if (action.equals("modify")) {
			modiTrain(request);
		}
		if (action.equals("guidang")) {
			archive(request);
		}
		return getRow(id);
	}

	private void archive(HttpServletRequest request) {
	}

	public void delete(int id) {
		// Child ids are collected before the plan row goes, then used only to decide whether child
		// deletes are needed.
		String[] fj = queryColumn("select id from "
				+ tab.get("trainfj", "runinfo") + " where train_id=" + id);
		String[] message = queryColumn("select id from "
				+ tab.get("trainMessage", "runinfo") + " where train_id=" + id);
		// Only a plan whose starttime sorts after today's yyyy-MM-dd string is deleted;
		// attachments and registrations go only when Exec succeeds and the plan row can no longer
		// be found.
		String sql = "delete from " + tab.get("trainplan", "runinfo")
				+ " where ID=" + id + " and starttime > '"
				+ Md5.date("yyyy-MM-dd") + "'";

		try {
			if (Exec(sql) && querySingleData("select id from " + tab.get("trainplan", "runinfo")
					+ " where ID=" + id) == null) {
				if (message != null && message.length > 0) {
					sql = "delete from " + tab.get("trainMessage", "runinfo")
							+ " where train_id=" + id;
					Exec(sql);
				}
				if (fj != null && fj.length > 0) {
					sql = "delete from " + tab.get("trainfj", "runinfo")
							+ " where train_id=" + id;
					Exec(sql);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void modiTrain(HttpServletRequest request) {

		int id = Parm.getValueInt(request, "id", 0);
		String sql = "";
		String personIds = Parm.sVar(request, "personIds");

		// Same normalization as addTrainMessage so both paths bind values of the same shape; the
		// update leaves ID, tabindex and nd unchanged.
		String[] vals = new String[len];
		for (int i = 0; i < len; i++) {
			String fieldName = IncString.formatNull(field[i]);
			vals[i] = Parm.sVar(request, field[i]);
			// proNumber goes through formatNull, and D1, C2, C3 and traincost go through
			// formatInt, each turned back into text for binding.
			if (fieldName.equals("proNumber")) {
				vals[i] = IncString.formatNull(vals[i], 0) + "";
			}
			if (fieldName.equals("D1")) {
				vals[i] = IncString.formatInt(vals[i]) + "";
			}
			if (fieldName.equals("C2")) {
				vals[i] = IncString.formatInt(vals[i]) + "";
			}
			if (fieldName.equals("C3")) {
				vals[i] = IncString.formatInt(vals[i]) + "";
			}

			if (fieldName.equals("traincost")) {
				vals[i] = IncString.formatInt(vals[i]) + "";
			}
		}

		String modifySql = "update " + tab.get("trainplan", "runinfo")
				+ " set title=?," + " personTotal=?,"
				+ " startTime=?," + " typeId=?,"
				+ " endTime=?," + " address=?,"
				+ " coust=?," + " telephone=?,"
				+ " teacher=?," + " content=?,"
				+ " intention=?," + " flag=?,"
				+ " by1=?"
				+ " where ID=" + id;
		ExecSql(modifySql, vals);
		// A blank personIds keeps the stored list rather than clearing it.
		if (!personIds.trim().equals("")) {
			ExecClob(" where ID=" + id, tab.get("trainPlan", "Runinfo"),
					"personIds", personIds);
		}
	}

	/**
	 * @return 通知书人员
	 */
	public String[][] getPerson(String ids) throws StatusException {
		// Status suffixes ":1", ":2", ":3" and an edge comma are removed to leave an IN list, e.g.
		// "5:1, 12:2" becomes "5, 12"; null or empty returns an empty array.
		if (ids != null && !ids.equals("")) {
			ids = ids.trim();
			ids = IncString.str_Replace(ids, ":1", "");
			ids = IncString.str_Replace(ids, ":2", "");
			ids = IncString.str_Replace(ids, ":3", "");
			if (ids.startsWith(",") == true) {
				ids = ids.substring(1);
			}
			if (ids.endsWith(",") == true) {
				ids = ids.substring(0, ids.length() - 1);
			}
		} else {
			return new String[0][0];
		}

		String sql = "select id,name from " + tab.get("userinfo", "runadmin")
				+ " where  id in (" + ids + ")";
		String[][] temp = {};
		temp = IncString.copyArray(temp, queryRowAndCol(sql));
		return temp;
	}

	/**
	 * @return 培训类型
	 */
	public String[][] getType() throws StatusException {
		// Returns id and name pairs for the training types under the fixed WZTypeId.
		String sql = "select id,name from "
				+ tab.get("resourceinfo") + " where WZTypeId =1641";
		String[][] temp = {};
		temp = IncString.copyArray(temp, queryRowAndCol(sql));
		return temp;
	}

	public int addTrainMessage(HttpServletRequest request) {
		String sql = "";

		// The new ID is also written into tabindex and returned to save.
		int tabId = index.getOkMaxID("trainPlan", "Runinfo", "ID");

		String personIds = Parm.sVar(request, "personIds");

		String[] vals = new String[len];
		for (int i = 0; i < len; i++) {
			String fieldName = IncString.formatNull(field[i]);
			vals[i] = Parm.sVar(request, field[i]) + "";
			if (fieldName.equals("proNumber")) {
				vals[i] = IncString.formatNull(vals[i], 0) + "";
			}
			if (fieldName.equals("D1")) {
				vals[i] = IncString.formatInt(vals[i]) + "";
			}
			if (fieldName.equals("C2")) {
				vals[i] = IncString.formatInt(vals[i]) + "";
			}
			if (fieldName.equals("C3")) {
				vals[i] = IncString.formatInt(vals[i]) + "";
			}
			
			if (fieldName.equals("traincost")) {
				vals[i] = IncString.formatInt(vals[i]) + "";
			}
		}


		sql = "insert into " + tab.get("trainPlan", "Runinfo") + "(" + fields
				+ ") " + "values(" + tabId + ",?,?,?"
				+ ",?,?,?" + ",?,?"
				+ ",?,?,?" + ",?," + tabId + "," + nd + ",?)";
		ExecSql(sql, vals);
		
		// personIds goes into its clob after the insert, since ExecClob targets the row by ID.
		if (!personIds.trim().equals("")) {
			ExecClob(" where ID=" + tabId, tab.get("trainPlan", "Runinfo"),
					"personIds", personIds);
		}
		return tabId;
	}
}
