/*
 * Manages the TimerEvent rows that the polling thread reads, through the HrDB query and execute
 * methods this class inherits. It maps the type and period codes to display labels, and loads one
 * timer into a MyHash keyed for the edit form. It also lists and deletes timers, and creates the
 * table when listing fails and the table is missing. saveData turns the submitted form into a
 * ten-slot parameter array whose slot meanings depend on the selected type. It then binds that
 * array to an insert for a new id or to an update for an existing one.
 */
package com.hr.util;

import com.hr.table.Constants;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class AutoExecTimer extends HrDB {
	public AutoExecTimer(Object pool) {
		super(pool);

	}

	public String[][] getTimer(String sql) {
		return this.queryRowAndCol(sql);
	}

	/**
	 * Code and label pairs for the selectable periodic intervals in minutes; periodCN looks labels
	 * up by the code.
	 */
	public static String[][] periodArr = { { "15", "15分钟" }, { "30", "半小时" },
			{ "45", "45分钟" }, { "60", "一小时" } };

	public static String periodCN(String minutes) {

		// The lookup map is rebuilt from periodArr on every call, so changes to the static array
		// take effect immediately.
		MyHash hash = new MyHash();
		for (int i = 0; i < periodArr.length; i++) {
			hash.set(periodArr[i][0], periodArr[i][1]);

		}
		return hash.get(minutes);
	}

	/**
	 * Codes 0 to 3 match the periodicity values that AutoExecThread.isToRun handles; any other
	 * code gives an empty string.
	 */
	public static String getTimerType(int type) {
		String N = "";
		if (type == 0) {
			N = "一次性";
		} else if (type == 1) {
			N = "周期性";
		} else if (type == 2) {
			N = "每日";
		} else if (type == 3) {
			N = "每周";
		}
		return N;

	}

	/**
	 * 取得特定ID的定时器的数据
	 * 
	 * @param idStr
	 *            特定的ID
	 * @return MyHash
	 */
	public MyHash getValues(String idStr) {
		MyHash hash = new MyHash();
		String sql = "select name,className,startDate,endDate,runTime,PERIODICITY,FREQUENCY,FREQUENCYNAME,isExeApp from TIMEREVENT where id='"
				+ String.valueOf(idStr).replace("'", "''") + "'";
		try {
			String[] arr = this.myRow(sql);
			int type = IncString.formatInt(arr[5]);
			hash.set("type", type + "");
			hash.set("name", IncString.formatNull(arr[0]));
			hash.set("classname", IncString.formatNull(arr[1]));
			hash.set("isexeapp", IncString.formatNull(arr[8]));
			// Date, time and period keys carry the type as a suffix, so a daily timer fills
			// startdate_2, enddate_2 and runtime_2, and only that type's form fields get values.
			hash.set("startdate_" + type, IncString.formatNull(arr[2]));
			hash.set("enddate_" + type, IncString.formatNull(arr[3]));
			hash.set("runtime_" + type, IncString.formatNull(arr[4]));

			hash.set("period_" + type, IncString.formatNull(arr[6]));
		} catch (Exception ex) {
			Log.error(ex);
		}
		return hash;
	}

	/**
	 * 取得所有的定时器的数据
	 * 
	 * @return String[][]
	 */
	public String[][] getTimer() {
		String[][] arr = null;
		try {
			String sql = "select id,name,Periodicity,startDate,endDate,runTime from TimerEvent order by id";
			arr = this.myRC(sql);
		} catch (Exception ex) {
			// Returns null when the query fails, whether or not the table then has to be created.
			boolean flag = this.ifExistsTab("TimerEvent");
			if (!flag) {// 不存在TimerEvent就创建一个

				String createSQL = "create table TimerEvent("
						+ "ID            varchar(20) not null,"
						+ "NAME          varchar(50) not null,"
						+ "CLASSNAME     varchar(200) not null,"
						+ "startDate     varchar(50),"
						+ "endDate       varchar(50),"
						+ "runTime      varchar(50),"
						+ "Periodicity   " + Constants.fieldTypeNumber
						+ "(9,0),"
						+ "FREQUENCY     varchar(200),"
						+ "FREQUENCYNAME varchar(400),"
						+ "LastRunTime   varchar(50),"
						+ "isSuccess     " + Constants.fieldTypeNumber
						+ "(9,0),"
						+ "errorDescription       varchar(1000),"
						+ "isExeApp      varchar(5)," + "parms         varchar(50),"
						+ "BY1           varchar(500)," + "BY2           varchar(50),"
						+ "BY3           varchar(50)," + "BY4           varchar(50),"
						+ "BY5           varchar(50)," + "BY6           varchar(50),"
						+ "primary key(id))";
				this.ExecSql(createSQL);

			}
		}

		return arr;
	}

	public void updateTimer(String sql, String[] timerArray) {
		this.ExecSql(sql, timerArray);

	}

	public void insertTimer(String sql, String[] timerArray) {
		this.ExecSql(sql, timerArray);

	}

	/**
	 * 删除定时器
	 * 
	 * @param id定时器ID
	 * @return 删除成功
	 */
	public boolean delTimer(String id) {
		String sql = "delete from TimerEvent where id ='" + String.valueOf(id).replace("'", "''") + "'";
		return this.ExecSql(sql);
	}

	public String getSingID() {
		// The id starts with a timestamp to the second, followed by the Md5.md5(5) value.
		return Md5.date("yyyyMMddHHmmss") + Md5.md5(5);
	}

	/**
	 * 插入修改定时器中的数据
	 * 
	 * @param request
	 */
	public void saveData(HttpServletRequest request) {
		String currentID = request.getParameter("id");// 当前的ID
		// -----------------------
		String id = getSingID();// 定时器ID
		String planName = request.getParameter("timer");// 定时器名称
		String className = request.getParameter("className");// 执行的类名
		String radiobutton = request.getParameter("radiobutton");// 定时器类型
		String frequencyName = "";
		String startTime = "";// 开始时间
		String endTime = "";// 结束时间

		String dateNextRun = "";

		java.util.Date date = new Date();
		long currentMillis = date.getTime();
		// Slots follow the insert columns: 0 name, 1 classname, 2 startDate, 3 endDate, 4 RunTime,
		// 5 periodicity, 6 frequency, 7 frequency name, 8 lastRunTime (left null), 9 id.
		String[] timerArray = new String[10];
		timerArray[0] = planName;
		timerArray[1] = className;
		// A missing or non-numeric isExeApp becomes 0 and is concatenated into the SQL as a
		// number.
		int isExeApp = IncString.formatNull(request.getParameter("isExeApp"), 0);
		timerArray[9] = id;

		timerArray[5] = radiobutton;

		// radiobutton must be present, because a null value throws at equals before anything is
		// saved.
		if (radiobutton.equals("0")) {// 一次性事件
			timerArray[6] = "0";
			String oneOffStart_date = request.getParameter("oneOffStart_date");
			String oneOffStartTime = request.getParameter("oneOffStartTime");
			// A one-off timer keeps no end date, and its frequency is forced to 0.
			timerArray[4] = oneOffStartTime;
			timerArray[2] = oneOffStart_date;
		} else if (radiobutton.equals("1")) {// 周期
			timerArray[5] = "1";// 周期
			String bedinDate = request.getParameter("beginCircle_date");// 开始日期
			timerArray[2] = bedinDate;

			String endDate = request.getParameter("endCircle_date");// 结束日期
			timerArray[3] = endDate;

			String CirclePeriod = request.getParameter("CirclePeriod");// 周期(分钟)
			timerArray[6] = CirclePeriod;

			// The label comes from periodArr, so a period that is not listed there has no matching
			// label.
			frequencyName = periodCN(CirclePeriod);
			timerArray[7] = frequencyName;
		} else if (radiobutton.equals("2")) {// 每日
			timerArray[5] = "2";
			String DayStartTime = request.getParameter("DayStartTime");// 开始时间
			timerArray[4] = DayStartTime;
			String DayStart_date = request.getParameter("DayStart_date");
			String Day = request.getParameter("Day");// 周期
			String DayEnd_date = request.getParameter("DayEnd_date");// 结束日期
			startTime = DayStart_date + " " + DayStartTime;

			timerArray[2] = DayStart_date;

			timerArray[3] = DayEnd_date;
			// Only Day values 1 and 2 set a frequency and label; any other value leaves slot 6
			// null and the label empty.
			if (Day.equals("1")) {
				frequencyName = "每天";
				timerArray[6] = "1";
			}
			if (Day.equals("2")) {
				frequencyName = "每周工作日";
				timerArray[6] = "2";
			}
			timerArray[7] = frequencyName;
		} else if (radiobutton.equals("3")) {// 每周
			String WeekStartTime = request.getParameter("WeekStartTime");// 开始时间
			timerArray[4] = WeekStartTime;
			String WeekBegin_date = request.getParameter("WeekBegin_date");// 开始日期
			String WeekEnd_date = request.getParameter("WeekEnd_date");// 结束日期
			timerArray[2] = WeekBegin_date;
			timerArray[3] = WeekEnd_date;

			String WeekNum = request.getParameter("WeekNum");// 周期
			timerArray[6] = WeekNum;

			String[] Week = request.getParameterValues("Week");// 复选框WEEK
			if (Week == null) {
				Week = new String[0];
			}
			// Checked weekdays are joined with commas, so 1, 3 and 5 become "1,3,5", the form that
			// the weekly check in isToRun searches.
			for (int j = 0; j < Week.length; j++) {
				if (j != Week.length - 1) {
					frequencyName = frequencyName + Week[j] + ",";
				} else {
					frequencyName = frequencyName + Week[j];
				}
			}
			timerArray[7] = frequencyName;
		}
		if (currentID == null || currentID.equals("")) {// 新增
			String sql = "insert into TIMEREVENT(name,classname,startDate,endDate,RunTime,PERIODICITY,FREQUENCY,FREQUENCYNAME,LASTRUNTIME,ID,isExeApp) values ( ? , ? , ? , ? , ? , ? , ? , ? , ? ,?,"
					+ isExeApp + ")";
			ExecSql(sql, timerArray);
		} else {// 更新定时器
			String sql = "update TIMEREVENT set NAME = ?, CLASSNAME = ?, startDate= ?, endDate = ? ,runTime = ? ,PERIODICITY = ? ,FREQUENCY = ? ,FREQUENCYNAME = ?,by1=?,by2=?,isExeApp="
					+ isExeApp + " where ID = ?";
			// 当前ID作为最后一个参数绑定
			String[] updateArray = new String[timerArray.length + 1];
			System.arraycopy(timerArray, 0, updateArray, 0, timerArray.length);
			updateArray[timerArray.length] = currentID;
			ExecSql(sql, updateArray);
		}
	}

	public static void main(String[] args) throws Exception {
		AutoExecTimer ht = new AutoExecTimer(null);
		Process ps = Runtime.getRuntime().exec(
				"C:\\jdk1.4\\bin\\bin\\javac com.hr.test.TestW");

	}

}
