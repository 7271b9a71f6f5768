/*
 * Turns reminder and imported message data into appointment records through the data-access
 * methods inherited from `BaseDataOP`. `getRemindMessage` reads reminders in a date range and runs
 * one `p_Appointment` lookup per reminder to build 9-column rows. `AddMessage` inserts an
 * appointment for a meeting or gw message and, when a reminder is requested, looks the new row up
 * and hands it to `AppointMent.setMesToRemind`. Dates are strings with dash-separated year, month,
 * day and optionally hour and minute, which `getDateDifference` turns into minutes.
 */
package com.hr.info;

import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.sql.Date;
import java.util.Calendar;

public class MessageImport extends BaseDataOP {

	public MessageImport(Object pool) {
		super(pool);
	}

	public static void main(String[] args) {
		System.out.println("2008-12-23a 12:20".substring(0, 10));
	}

	public String[][] getRemindMessage(String startDate, String endDate) {
		String[][] returnArray = null;
		// `java.sql.Date.toString` yields the year-month-day form with dashes, matching the
		// expected input.
		String Today = (new Date(System.currentTimeMillis()).toString());
		// 如果任一时间为空或格式不对，那么，使用今天的时间。
		if (startDate == null || endDate == null) {
			endDate = Today;
			startDate = Today;
		}
		if (startDate.indexOf("-") == -1 || endDate.indexOf("-") == -1) {
			endDate = Today;
			startDate = Today;
		}
		String sql = "";
		sql = "select AppointmentID,remindCount,remindTime,remindType,intervalTime from "
				+ tab.get("p_RemindInfo","RunInfo")
				+ " where (remindTime "
				+ " BETWEEN '"
				+ startDate + "' AND '" + endDate + "-23-59')";
		String[][] RemindMsg = queryRowAndCol(sql);
		int len = RemindMsg.length;
		returnArray = new String[len][9];

		for (int i = 0; i < len; i++) {
			sql = "SELECT UserID_sess,Subject,StartDate,Duration,importType FROM "
					+ tab.get("p_Appointment","RunInfo")
					+ " where AppointmentID='"
					+ RemindMsg[i][0] + "'";
			String[] msg = queryLine(sql);
			// An appointment with a null or blank importType is reported as "0".
			if (msg[4] == null) {
				msg[4] = "0";
			}
			if (msg[4].trim().equals("")) {
				msg[4] = "0";
			}
			returnArray[i][0] = msg[0];// UserId_sess
			returnArray[i][1] = msg[4];// importtype重要标识
			returnArray[i][2] = RemindMsg[i][3];// 提醒方式
			returnArray[i][3] = RemindMsg[i][2];// 具体时间
			returnArray[i][4] = RemindMsg[i][1];// 时间对应的顺序号
			returnArray[i][5] = RemindMsg[i][4];// 试图对应的自定义时间
			returnArray[i][6] = msg[1];// Subject
			returnArray[i][7] = msg[2];// StartDate
			returnArray[i][8] = AppointMent.getDurationDate(msg[2], msg[3]);// EndDate
		}
		return returnArray;
	}

	// 自动生成一条消息内容
	public void AddMessage(int isRemind, int type, String[] inValue1,String[] inValue2) {
		// inValue1 holds, in order: user id, subject, place, start, end and source message id.
		String UserId_sess = inValue1[0];
		// `String.valueOf` turns a null into the text "null", and doubling quotes keeps the text
		// inside its SQL literal.
		String subject = String.valueOf(inValue1[1]).replace("'", "''");
		String place = String.valueOf(inValue1[2]).replace("'", "''");
		String startTime = inValue1[3];
		String endTime = inValue1[4];
		String messageId = inValue1[5];
		String id = "";
		// 控制信息是否为全天事件
		String IsAllDayEvent = (startTime.substring(0, 10).equals(endTime.substring(0, 10))) ? "0"
				: "1";
		// Computed from the untrimmed start time, before the next step shortens it by three
		// characters.
		String Duration = getDateDifference(startTime, endTime) + "";
		if (startTime.length() > 18) {
			startTime = startTime.substring(0, startTime.length() - 3);
		}
		// The type selects which source-id column is written: 1 writes MeetingId and 2 writes
		// gwId. The type itself is stored as importType.
		if (type == 1)
			id = "MeetingId";
		else if (type == 2)
			id = "gwId";

		String sql = "";

		// For database type 2, AppointmentID is left out of the insert. For type 1, it is supplied
		// from `TableIndex.getOkMaxID`.
		if (ConfigInfo.currentDBType == 2) {
			sql = "insert into "
					+ tab.get("p_Appointment","RunInfo")
					+ "("
					+ "UserID_sess,Subject,Place,CatalogID,StartDate,IsAllDayEvent,Duration,isRemind,"
					+ id
					+ ",importType)"
					+ "values('"
					+ UserId_sess
					+ "','"
					+ subject
					+ "','"
					+ place
					+ "','5','"
					+ startTime
					+ "','"
					+ IsAllDayEvent
					+ "','"
					+ Duration
					+ "','"
					+ isRemind
					+ "','"
					+ messageId
					+ "','"
					+ type + "'" + ")";

		} else if (ConfigInfo.currentDBType == 1) {
			TableIndex in = new TableIndex(pool);
			int Maxid = in.getOkMaxID(tab.get("p_Appointment","RunInfo"), "RunInfo", "AppointmentID");
			sql = "insert into "
					+ tab.get("p_Appointment","RunInfo")
					+ "("
					+ "AppointmentID,UserID_sess,Subject,Place,CatalogID,StartDate,IsAllDayEvent,Duration,isRemind,"
					+ id
					+ ",importType)"
					+ "values('"
					+ Maxid
					+ "','"
					+ UserId_sess
					+ "','"
					+ subject
					+ "','"
					+ place
					+ "','5','"
					+ startTime
					+ "','"
					+ IsAllDayEvent
					+ "','"
					+ Duration
					+ "','"
					+ isRemind
					+ "','"
					+ messageId
					+ "','"
					+ type
					+ "'"
					+ ")";
		}

		ExecSql(sql);
		// Must run after the insert: the new AppointmentID is found by user and source id and then
		// receives the reminder settings in inValue2.
		if (isRemind == 1) {
			sql = "select AppointmentID from "
					+ tab.get("p_Appointment","RunInfo")
					+ " where UserID_sess='"
					+ UserId_sess + "' and " + id + "='" + messageId + "'";
			String[] appid = queryLine(sql);
			AppointMent am = new AppointMent(pool);
			am.setMesToRemind(appid[0], inValue2);
		}
	}

	// 获取两个日期的相差的分钟数
	public long getDateDifference(String startdata1, String enddata2) {
		// Expects at least year, month and day parts; with fewer than five parts the time is set
		// to midnight.
		String[] s1 = Md5.split(startdata1, "-");
		String[] s2 = Md5.split(enddata2, "-");
		Calendar cal = Calendar.getInstance();
		// 如果参数中没有小时，分。那么，小时，分重置为00:00
		if (s1.length >= 5) {
			int[] ls1 = fromatArrayInt(s1);
			// Calendar months are zero based, hence the -1.
			cal.set(ls1[0], ls1[1] - 1, ls1[2], ls1[3], ls1[4]);
		} else {
			int[] ls1 = fromatArrayInt(s1);
			cal.set(ls1[0], ls1[1] - 1, ls1[2], 0, 0);
		}
		
		// A single Calendar is reused for both dates, so the seconds and milliseconds left over
		// from `getInstance` are the same for both and cancel out.
		long time1 = cal.getTime().getTime();
		
		if (s2.length >= 5) {
			int[] ls2 = fromatArrayInt(s2);
			cal.set(ls2[0], ls2[1] - 1, ls2[2], ls2[3], ls2[4]);
		} else {
			int[] ls2 = fromatArrayInt(s2);
			cal.set(ls2[0], ls2[1] - 1, ls2[2], 0, 0);
		}
		
		long time2 = cal.getTime().getTime();
		// Integer division truncates. For example, 10:30 to 12:15 on the same day gives 6,300,000
		// ms, which is 105 minutes, and an end before the start gives a negative result.
		return (time2 - time1) / (1000 * 60);
	}

	// 转换成整数数组
	public int[] fromatArrayInt(String[] s) {
		int[] n = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			// Each part is converted through `IncString.formatInt`, keeping the positions of the
			// input.
			n[i] = IncString.formatInt(s[i]);
		}
		return n;
	}

}
