/*
 * Records which subsystem a user opened, in a monthly log table named "sysloginfo_" plus the
 * current year and month (database RunAdmin). getSystemTotalInfo holds the fixed code/name pairs
 * of the subsystems. addSystemLog reverses them into a name-to-code map, builds an insert, and if
 * the insert reports failure, creates the month's table and tries the insert once more.
 */
package com.hr.mj;

import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.tab;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class SystemTotal extends BaseDataOP {

	public SystemTotal(Object pool) {
		super(pool);
	}

	public String createSyslogInfoTable() {
		String sysloginfo_table = "sysloginfo_" + Md5.date("yyyyMM");
		String sysloginfo_db = "RunAdmin";
		// The table is created only when it is missing; its name is returned either way. A failed
		// create is printed and not thrown.
		if (!ifExistsTab(sysloginfo_table, sysloginfo_db)) {
			String sql = "create table "
					+ tab.get(sysloginfo_table, sysloginfo_db) + "(" + "sysid "
					+ Constants.fieldTypeNumber + "(9) NOT NULL," + "userid "
					+ Constants.fieldTypeNumber + "(9) NOT NULL,"
					+ "createtime varchar(50) NOT NULL," + "ip varchar(50) NULL,"
					+ "count " + Constants.fieldTypeNumber + "(5) NOT NULL,"
					+ "by1 " + Constants.fieldTypeNumber + "(9) NULL,"
					+ "by2 " + Constants.fieldTypeNumber + "(9) NULL,"
					+ "by3 varchar(50) NULL,"
					+ "by4 varchar(150) NULL,"
					+ "by5 varchar(150) NULL" + ")";
			try {
				ExecSql(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sysloginfo_table;
	}

	/**
	 * Builds a map from one column to another. Rows with a blank key are skipped, and a later row
	 * with the same key replaces the earlier one.
	 */
	public Hashtable getMyHash(String[][] data, int keyCol, int valueCol) {
		Hashtable hash = new Hashtable();
		if (data != null) {
			int data_len = data.length;
			if (data_len > 0) {
				for (int i = 0; i < data_len; i++) {
					String ksy_s = IncString.formatNull(data[i][keyCol]);
					String value_s = IncString.formatNull(data[i][valueCol]);
					if (!ksy_s.trim().equals(""))
						hash.put(ksy_s, value_s);
				}
			}
		}
		return hash;
	}

	public void addSystemLog(String sysname, int userid, int count,
			HttpServletRequest request) {
		addSystemLog(sysname, userid, count, 0, 0, "", "", "", request);
	}

	public void addSystemLog(String sysname, int userid, int count, int by1,
			int by2, String by3, String by4, String by5,
			HttpServletRequest request) {
		String sysloginfo = tab.get("sysloginfo_" + Md5.date("yyyyMM"),
				"RunAdmin");
		Hashtable hash = new Hashtable();
		// Keys by column 1 (the system name) and maps to column 0 (its code).
		hash = getMyHash(getSystemTotalInfo(), 1, 0);
		int sysid = -1;
		try {
			// An unknown sysname makes hash.get return null, so toString throws; the exception is
			// printed and sysid stays -1 in the inserted row.
			sysid = IncString.formatInt(hash.get(sysname).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		String field = "sysid,userid,createtime,ip,count,by1,by2,by3,by4,by5";
		String ip = request.getRemoteHost();
		String createtime = Md5.date("yyyy-MM-dd HH:mm:ss");
		String sql_insert = "insert into " + sysloginfo + "(" + field
				+ ") values(" + "'" + sysid + "'," + "'" + userid + "'," + "'"
				+ createtime + "'," + "'" + ip + "'," + "'" + count + "',"
				+ "'" + by1 + "'," + "'" + by2 + "'," + "'" + by3 + "',"
				+ "'" + by4 + "'," + "'" + by5 + "'" + ")";
		try {
			// A false result is taken to mean the month's table does not exist yet. The retry
			// happens once, and its result is not checked.
			boolean add = ExecSql(sql_insert);
			if (!add) {
				// 当月日志表不存在时先建表再重新写入
				createSyslogInfoTable();
				ExecSql(sql_insert);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String[][] getSystemTotalInfo() {
		return new String[][] { { "1", "综合办公系统" }, { "2", "信息栏目" }, { "3", "办公日程" },
				{ "4", "电子邮件" }, { "5", "短信平台" }, { "6", "业务监管系统" },
				{ "7", "应急管理系统" }, { "8", "环境数据中心" }, { "9", "地理信息平台" },
				{ "10", "公文管理系统" }, };
	}

	public static void main(String[] args) {

	}

}
