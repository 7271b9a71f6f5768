/*
 * Keeps scoring items for one organisation in the zwxxgrade table, links groups to items in
 * zwxxgradevals, and writes a computed score into each member row of groupmember. The add, update,
 * delete and list methods each run one statement, and failures in add, update and delete are
 * logged rather than thrown. Both setGroupGradeInfo overloads replace a group's links in one
 * transaction and then call parseGrade, so member scores are recomputed after every link change.
 * The orgId given at construction is stamped on inserted items and filters the item list.
 */
package com.hr.infosubmit;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.TableIndex;
import com.hr.util.Trans;
import com.hr.util.tab;

/**
 * 信息填报,职位信息评分管理系统数据操作
 * 
 * @desc:组内人数超过1人则以平均分计算，其余以总分计算
 * @see parseGrade
 */
public class ZWXXGrade extends BaseDataOP
{
	/**
	 * Concatenated into each inserted row and into the list filter; the name-based group lookup
	 * uses it only when positive.
	 */
	private int orgId;

	public ZWXXGrade(Object pool) {
		// With the default -1, new items get orgId -1 and lists match only rows whose orgId is -1.
		this(pool, -1);
	}

	public ZWXXGrade(Object pool, int orgId) {
		super(pool);
		this.orgId = orgId;
	}

	/**
	 * 增加职位信息评分项目信息
	 * 
	 * @param gradename
	 *            String 名称
	 * @param gradetype
	 *            int 类型：1－筹码类，2－非筹码类
	 * @param sumvalue
	 *            int 总分
	 * @param averagevalue
	 *            int 平均分
	 * @param useflag
	 *            int 是否启用：0－否，默认1-是
	 */
	public void addGradeInfo(String gradename, int gradetype, int sumvalue,
			int averagevalue, int useflag) {
		// Only orgId is concatenated; the other seven values are bound from vals in the order of
		// the column list.
		String sql = "insert into "
				+ tab.get("zwxxgrade", "RunInfo")
				+ " (id,gradename,gradetype,sumvalue,averagevalue,useflag,tabindex,orgId)"
				+ " values(?,?,?,?,?,?,?," + orgId + ")";
		TableIndex ti = new TableIndex(pool);
		// The same value is stored as both id and tabindex, so a new item's position in the
		// ordered list follows its id.
		int id = ti.getMaxID("zwxxgrade", "RunInfo", "id");
		String[] vals = { String.valueOf(id), gradename,
				String.valueOf(gradetype), String.valueOf(sumvalue),
				String.valueOf(averagevalue), String.valueOf(useflag),
				String.valueOf(id) };
		// Errors are only logged, so the caller cannot tell whether the row was inserted.
		try {
			ESql(sql, vals);
		} catch (Exception ex) {
			Log.error(this, ex);
		}
	}

	/**
	 * 修改职位信息评分项目信息
	 * 
	 * @param id
	 *            int id
	 * @param gradename
	 *            String 名称
	 * @param gradetype
	 *            int 类型：1－筹码类，2－非筹码类
	 * @param sumvalue
	 *            int 总分
	 * @param averagevalue
	 *            int 平均分
	 * @param useflag
	 *            int 是否启用：0－否，默认1－是
	 */
	public void updateGradeInfo(int id, String gradename, int gradetype,
			int sumvalue, int averagevalue, int useflag) {
		// tabindex and orgId are left as they were.
		String sql = "update "
				+ tab.get("zwxxgrade", "RunInfo")
				+ " set  gradename=?,gradetype=?,sumvalue=?,averagevalue=?,useflag=?"
				+ " where id=" + id;
		String[] vals = { gradename, String.valueOf(gradetype),
				String.valueOf(sumvalue), String.valueOf(averagevalue),
				String.valueOf(useflag) };
		try {
			ESql(sql, vals);
		} catch (Exception ex) {
			Log.error(this, ex);
		}
	}

	/**
	 * 删除职位信息评分项目信息
	 * 
	 * @param id
	 *            int 项目id
	 */
	public void deleteGradeInfo(int id) {
		String sql = "delete from " + tab.get("zwxxgrade", "RunInfo")
				+ " where id=" + id;
		try {
			Exec(sql);
		} catch (Exception ex) {
			Log.error(this, ex);
		}
	}

	/**
	 * 取出职位信息评分项目列表
	 * 
	 * @return String[][]
	 */
	public String[][] getGradeInfoList() {
		// -1 adds no useflag condition, so enabled and disabled items are both returned.
		return this.getGradeInfoList(-1);
	}

	/**
	 * 取出职位信息评分项目列表
	 * 
	 * @param useflag
	 *            int -1表示所有,0：不启用,1：启用
	 * @return String[][]
	 */
	public String[][] getGradeInfoList(int useflag) {
		String sql = "SELECT id,gradename,gradetype,sumvalue,averagevalue,useflag,tabindex FROM "
				+ tab.get("zwxxgrade", "RunInfo")
				+ " where orgId="
				+ orgId
				+ ((useflag == -1) ? "" : (" and useflag=" + useflag))
				+ " order by tabindex";
		return this.queryRowAndCol(sql);
	}

	/**
	 * 取出职位信息评分项目
	 * 
	 * @param objid
	 *            int
	 * @return String[]
	 */
	public String[] getGradeInfo(int objid) {
		String sql = "SELECT id,gradename,gradetype,sumvalue,averagevalue,useflag,tabindex FROM "
				+ tab.get("zwxxgrade", "RunInfo") + " where id=" + objid;
		return IncString.formatNull(this.queryLine(sql));
	}

	/**
	 * 设置指定用户局的分组信息，职位信息评分项
	 * 
	 * @param groupid
	 *            int 组id
	 * @param gradename
	 *            String 职位信息评分项名称
	 */
	public void setGroupGradeInfo(int groupid, String gradename) {
		// 转义单引号，防止SQL注入
		String safeName = gradename == null ? null : gradename.replace("'", "''");
		String sql = "select id from " + tab.get("zwxxgrade", "RunInfo")
				+ " where gradename='" + safeName + "'";
		// With orgId zero or negative the name is matched across all organisations.
		if (this.orgId > 0) {
			sql += " and orgid='" + orgId + "'";
		}
		int gradeid = IncString.formatInt(querySingleData(sql));
		// When the lookup yields -1 the method returns before touching the group, so its links and
		// scores stay unchanged.
		if (gradeid == -1) {
			return;
		}
		String tablename = tab.get("zwxxgradevals", "RunInfo");
		Trans trans = new Trans(pool);
		// The delete and insert run in one transaction, leaving the group linked to just this one
		// item.
		trans.begin();
		trans.addStmt("delete " + tablename + " where groupid=" + groupid);
		trans.addStmt("insert into " + tablename + "(groupid,gradeid)"
				+ " values(" + groupid + "," + gradeid + ")");
		trans.ExecTrans();
		trans.end();
		// Member scores depend on the links, so they are recomputed right after the change.
		this.parseGrade(groupid);
	}

	/**
	 * 设置指定用户局的分组信息，职位信息评分项
	 * 
	 * @param groupid
	 *            int 组id
	 * @param gradeids
	 *            String[] 职位信息评分项id数组
	 */
	public void setGroupGradeInfo(int groupid, String[] gradeids) {
		// A null array throws NullPointerException here, before any statement is added.
		int gradeLen = gradeids.length;
		String tablename = tab.get("zwxxgradevals", "RunInfo");
		Trans trans = new Trans(pool);
		trans.begin();
		// Old links are deleted even if every entry below is skipped, so an empty or all-invalid
		// array leaves the group with no items.
		trans.addStmt("delete " + tablename + " where groupid=" + groupid);
		for (int i = 0; i < gradeLen; i++) {
			// Null and non-numeric entries are skipped; for example {"3", " 5 ", "x"} inserts
			// links to 3 and 5, and a repeated id is inserted twice.
			if (gradeids[i] == null) {
				continue;
			}
			int gradeid;
			try {
				gradeid = Integer.parseInt(gradeids[i].trim());
			} catch (NumberFormatException ex) {
				continue;
			}
			trans.addStmt("insert into " + tablename + "(groupid,gradeid)"
					+ " values(" + groupid + "," + gradeid + ")");
		}
		trans.ExecTrans();
		trans.end();
		this.parseGrade(groupid);
	}

	/**
	 * 计算职位信息评分项的真实值
	 * 
	 * @param groupid
	 *            int 组id
	 */
	public void parseGrade(int groupid) {
		String tablename = tab.get("groupmember", "RunInfo");
		String sql = "select infoid,infotab,sysid from " + tablename
				+ " where groupid=" + groupid;
		String[][] infolist = this.queryRowAndCol(sql);
		int infoLen = infolist.length;
		// An empty group has no rows to update, so the item query is skipped as well.
		if (infoLen > 0) {
			sql = "select gradetype,sumvalue,averagevalue from "
					+ tab.get("zwxxgrade", "RunInfo")
					+ " where id in("
					+ " select gradeid from "
					+ tab.get("zwxxgradevals", "RunInfo") + " where groupid="
					+ groupid + ")";
			String[][] gradelist = this.queryRowAndCol(sql);
			int gradeLen = gradelist.length;
			// Both totals start at 0, so a type 1 item with a negative value never lowers the
			// score, and items of other types add nothing.
			int grad_1_val = 0;
			int grad_2_val = 0;
			for (int i = 0; i < gradeLen; i++) {
				int gradetype = IncString.formatInt(gradelist[i][0]);
				int sumvalue = IncString.formatInt(gradelist[i][1]);
				int averagevalue = IncString.formatInt(gradelist[i][2]);
				if (gradetype == 1) {
					// Example: items type 1 (sum 10, avg 4), type 1 (sum 8, avg 6) and type 2 (sum
					// 5). With 3 members this gives max(4,6)=6 plus 5 = 11; with 1 member,
					// max(10,8)=10 plus 5 = 15.
					int temp = (infoLen > 1) ? averagevalue : sumvalue;
					if (temp > grad_1_val) {
						grad_1_val = temp;
					}
				} else if (gradetype == 2) {
					grad_2_val += sumvalue;
				}
			}
			Trans trans = new Trans(pool);
			trans.begin();
			for (int i = 0; i < infoLen; i++) {
				// Every member row, keyed by groupid, infoid, sysid and infotab, gets the same
				// total.
				trans.addStmt("update " + tablename + " set gradevalue="
						+ (grad_1_val + grad_2_val) + " where groupid="
						+ groupid + " and infoid=" + infolist[i][0]
						+ " and sysid=" + infolist[i][2] + " and infotab='"
						+ infolist[i][1] + "'");
			}
			trans.ExecTrans();
			trans.end();
		}
	}

	/**
	 * 获取分组对应评分项
	 * 
	 * @param groupid
	 *            int 组id
	 * @return
	 *        String[] 评分项id
	 */
	public String[] getGroupGradeInfo(int groupid) {
		// Returns the linked item ids as strings, in whatever order the query yields them.
		return this.queryColumn("select gradeid from "
				+ tab.get("zwxxgradevals", "runinfo") + " where groupid="
				+ groupid);
	}
	
	/**
	 * Recomputes the scores of every group id found in the infosubmitGroup table, printing each id
	 * before it is processed.
	 */
	public static void main(String[] args) {
		ZWXXGrade zwxxgrade=new ZWXXGrade(null, 1);
		String sql="select id from "+tab.get("infosubmitGroup","RunInfo")+"";
		String[][] values=zwxxgrade.queryRowAndCol(sql);
		for(int i=0;i<values.length;i++){
			int groupid=IncString.formatInt(values[i][0]);
			System.out.println(groupid);
			zwxxgrade.parseGrade(groupid);
		}
	}
}
