/*
 * Runs a background polling loop that decides which TimerEvent rows are due and launches each due
 * one as an AutoExecApp thread. The loop in run sleeps for AutoExecActionOnTime.SleepPeriod per
 * pass and calls ExecTimerWrok while it holds the work role. At intervals it calls selfAction,
 * which uses the TimerThread table to elect one master thread across servers and to heartbeat it.
 * ExecTimerWrok loads the schedule once into waitToDoArr and asks isToRun per row; isToRun calls
 * isHaveRun for the database check against lastRunTime. State is shared through the static
 * ConfigInfo.hash properties and the TimerEvent and TimerThread tables.
 */
package com.hr.util;

public class AutoExecThread extends Thread {
	/**
	 * Refreshed from AutoExecActionOnTime.isDebug each time run starts, so it is shared by every
	 * instance.
	 */
	private static boolean debugMode = false;

	/**
	 * Rows of TimerEvent in the column order selected by queryTimerWrok; isToRun also uses columns
	 * 13 and 14 as in-memory slots for the last check time and the next due time in milliseconds.
	 */
	public String[][] waitToDoArr = null;// 待处理事件数组

	public void run() {
		// Sum of the sleeps since the last selfAction call; when it passes nextQueryDB the master
		// election runs again and this resets to 0.
		long havePass = 0;// 到目前为止，经过了多少毫秒
		boolean isOtherThreadRunInfirst = false;// 同一台服务器上有其他的线程在比我先运行

		// Starts at the base interval and is doubled once when this thread is told to wait; it is
		// not lowered again afterwards.
		long nextQueryDB = AutoExecActionOnTime.queryDBTime;// 再次查询数据库看同一台服务器上是否有其他比我新的线程在运行的间隔

		debugMode = AutoExecActionOnTime.isDebug;
		boolean isExecWork = true;
		while (true) {
			long cur = System.currentTimeMillis();
			String currentThredName = AutoExecActionOnTime.processBean
					.getCurrentThreadName();

			// The name logged and published is the running thread's own name, replacing the value
			// read from processBean just above.
			currentThredName = this.currentThread().getName();
			String isCloseThread = ConfigInfo.hash
					.getProperty(AutoExecActionOnTime.isCloseThread);
			// ----------------如果返回1表示该线程被关闭了----------------//
			if (isCloseThread != null && isCloseThread.equals("1"))
				break;

			// 检查其它线程是否在同一台服务器上在运行
			if (havePass > nextQueryDB) {// 超过了nextQueryDB时间没有去查询数据库，重新查询一下
				// Status 0 means keep working, 1 means a newer or closing master exists so the
				// thread ends, and 2 means another server holds the master role so work pauses.
				int currentAction = selfAction();
				if (currentAction == 1) {// 关闭该线程
					if (debugMode)
						Log.debug("同一台服务器上有其他的线程在运行(比我新)，所以把我关闭了！！ ");
					return;
				} else if (currentAction == 2) {
					// The equality check makes the doubling happen only once; with a base of 60000
					// ms the check interval becomes 120000 ms and stays there.
					if (nextQueryDB == AutoExecActionOnTime.queryDBTime)
						nextQueryDB = AutoExecActionOnTime.queryDBTime * 2;
					isExecWork = false;
				} else {
					isExecWork = true;
				}

				havePass = 0;
			}
			// ----------------------------start do something----------------------------//

			if (isExecWork) {
				// 设置规定线程执行的标识
				ConfigInfo.hash.setProperty(AutoExecActionOnTime.timerThread, cur
						+ "");
				AutoExecActionOnTime.processBean
						.setCurrentThreadName(currentThredName);
				// --------------------检测定时器类型是否可以运行-----------//
				try {
					// The sleep comes before the work, so each pass waits a full SleepPeriod
					// first; an interrupt is logged and the loop carries on.
					sleep(AutoExecActionOnTime.SleepPeriod);
				} catch (Exception ex) {
					Log.error(ex);
				}
				havePass += AutoExecActionOnTime.SleepPeriod;
				if (debugMode) {
					Log.debug(currentThredName + "在运行......("
							+ ConfigInfo.hash.getProperty("ip") + ")");
				}
				// The first pass runs here before any election, because havePass starts at 0 and
				// cannot exceed nextQueryDB yet.
				this.ExecTimerWrok();
			} else {
				try {
					sleep(AutoExecActionOnTime.SleepPeriod);
				} catch (Exception ex) {
					Log.error(ex);
				}
				havePass += AutoExecActionOnTime.SleepPeriod;
			}
		}
		if (debugMode)
			Log.debug("已经得到关闭的指令！！ ");
	}

	/**
	 * True until the first complete ExecTimerWrok pass; during that pass periodic and daily rows
	 * only have their next due time seeded and never run.
	 */
	public boolean isFirstCheckAfterStart = true;// 刚开启是否能执行，

	public void queryTimerWrok() {
		com.hr.util.HrDB db = new com.hr.util.HrDB(ConnectionPool.getPool());
		String sql = "select id,name,classname,startDate,endDate,RunTime,periodicity,frequency,frequencyname,lastRunTime,isSuccess,isExeApp,by2,by3,by4 from TimerEvent order by id";
		try {
			waitToDoArr = db.myRC(sql);
			// The Y flag in the shared ConfigInfo.hash stops ExecTimerWrok from reloading on every
			// pass; it only reloads if the flag becomes null or empty, or if the array is still
			// null after a failed query.
			ConfigInfo.hash.setProperty("isQueryTimerWrok", "Y");// 防止多次查询数据库
		} catch (Exception ex) {
			Log.error(ex);
		}
	}

	/**
	 * 是否已经运行过了(主要为了防止一个定时器重复运行)
	 * 
	 * @param id
	 *            定时器的ID
	 * @param compareTimeM
	 *            比较的时间长整形
	 * @return 是否可以运行
	 */
	public boolean isHaveRun(String id, long compareTimeM) {
		// Any failure, including a missing row, is logged and leaves the answer false, so an
		// unreadable timer never runs.
		boolean isRun = false;// 默认是不运行
		com.hr.util.HrDB db = new com.hr.util.HrDB(ConnectionPool.getPool());
		String sql = "select periodicity,frequency,lastRunTime from TimerEvent where id='"+ id + "'";
		try {
			String[] infoArr = db.myRow(sql);
			String lastRun = infoArr[2];
			// A timer that has never recorded a run is always allowed.
			if (lastRun == null || lastRun.trim().length() == 0) {
                if(debugMode)
                	Log.debug("-----------**********----------------" + id
							+ "的定时器于" + Md5.date("yyyy-MM-dd HH:mm:ss") + "运行！！ ");
				isRun = true;
			} else {
				long i_lastRun = Md5.formatDate(lastRun, "yyyy-MM-dd HH:mm:ss")
						.getTime();// 转化成Long型
				int runType = IncString.formatInt(infoArr[0]);// 事件类型
				if (runType == 1) {// 周期型
					int periodStep = IncString.formatInt(infoArr[1]);// 周期步长
					// Periodic timers use the step in minutes; for example, a last run at 10:00
					// with step 15 allows the next run only after 10:15.
					long nextshould = i_lastRun + periodStep * 60L * 1000L;
					if (System.currentTimeMillis() > nextshould)
						isRun = true;
				} else {
					// For the other types, compareTimeM is the start of the current window, so a
					// lastRunTime inside that window blocks a second run.
					if (i_lastRun < compareTimeM) {// 如果在比较时间前没运行的话，就可以运行了
						isRun = true;
						if (debugMode)
							Log.debug("-----------**********----------------" + id
									+ "的定时器于" + Md5.date("yyyy-MM-dd HH:mm:ss")
									+ "运行！！ ");
					}
				}
			}
		} catch (Exception ex) {
			Log.error(ex);
		}
		return isRun;
	}

	// 判断时间是否应该执行
	public boolean isToRun(int cur) {
		boolean isRun = false;
		try {
			// 当前时间
			long currentTime = System.currentTimeMillis();
			// 今天的日期
			long todayTime = Md5
					.formatDate(Md5.date("yyyy-MM-dd"), "yyyy-MM-dd").getTime();
			// 获得上一次运行定时器的时间
			String lastRunTime = waitToDoArr[cur][10];
			// 开始日期
			String tempBeginDate = waitToDoArr[cur][3];
			// 结束日期
			String tempEndDate = waitToDoArr[cur][4];
			// 开始时间
			long starttime = 0;
			// 类型
			int i_periodicity = IncString.formatNull(waitToDoArr[cur][6], 0);
			// ----------------------------------------------------------//
			try {
				// If the start date does not parse, the date string falls back to today while
				// starttime stays 0, so range checks treat the timer as already started.
				starttime = Md5.formatDate(tempBeginDate, "yyyy-MM-dd")
						.getTime();
			} catch (Exception ex) {
				tempBeginDate = Md5.date("yyyy-MM-dd");
			}
			// 结束时间
			long endtime = 0;
			try {
				endtime = Md5.formatDate(tempEndDate, "yyyy-MM-dd").getTime();
			} catch (Exception ex) {
				// An unparsable end date is replaced by a far-future date, so the timer keeps no
				// end.
				tempEndDate = "2100-01-01";
				endtime = Md5.formatDate(tempEndDate, "yyyy-MM-dd").getTime();
			}
			if (debugMode) {
				Log.debug("类型是：" + i_periodicity);

			}
			if (i_periodicity == 0) {// 一次性，在设定的那一分钟内运行
				// A one-off timer is due only within the minute given by RunTime on its start
				// date; RunTime 08:30 gives a window from 08:30:00 to 08:30:59.
				String min_time = tempBeginDate + " " + waitToDoArr[cur][5]
						+ ":00";
				String max_time = tempBeginDate + " " + waitToDoArr[cur][5]
						+ ":59";
				starttime = Md5.formatDate(min_time, "yyyy-MM-dd HH:mm:ss")
						.getTime();// 最小的时间
				endtime = Md5.formatDate(max_time, "yyyy-MM-dd HH:mm:ss")
						.getTime();// 最大的时间
				if (starttime <= currentTime && currentTime <= endtime) {
					// Passing the window start lets isHaveRun refuse a second run if lastRunTime
					// is already inside that minute.
					isRun = isHaveRun(waitToDoArr[cur][0], starttime);
				}
			} else if (i_periodicity == 1) {// 周期型
				long period = 0;// 周期
				long nextM = 0;// 周期后再次开启时间(毫秒)
				try {
					period = Long.parseLong(waitToDoArr[cur][7]);
					// On the first pass the next due time is only seeded as now plus the period,
					// so a 30-minute timer first becomes due 30 minutes after start.
					if (isFirstCheckAfterStart) {
						nextM = currentTime + period * 60L * 1000L;
						waitToDoArr[cur][13] = currentTime + "";
						waitToDoArr[cur][14] = nextM + "";
					} else {
						if (currentTime >= starttime && currentTime < endtime) {// 在一个时间段内
							nextM = Long.parseLong(waitToDoArr[cur][14]);
							if (nextM <= currentTime) {
								String tempID = waitToDoArr[cur][0];
								// Once the seeded time has passed, the database lastRunTime and
								// the frequency in minutes decide each run through isHaveRun.
								isRun = isHaveRun(tempID, nextM);
								if (isRun) {
									nextM = currentTime + period * 60L * 1000L;
								}
							}
						}
					}
				} catch (Exception ex) {
					// A non-numeric frequency, or a missing slot 14, lands here, and that row is
					// reported and skipped.
					Log.error(waitToDoArr[cur][1] + "的定时器设置有问题，不能运行！！ ");
					Log.error(ex);
				}

			} else if (i_periodicity == 2) {// 每日
				long nextM = 0;// 周期后再次开启时间(毫秒)
				if (isFirstCheckAfterStart) {// 刚启动时，只判断时间大于起始时间就可以了
					String min_time = tempBeginDate + " " + "00:00:00";
					String max_time = tempEndDate + " " + "24:00:00";

					// When the start date has already come, the first due time is today at
					// RunTime, even if that hour is already past. With RunTime 02:00 and startup
					// at 09:00 the row is due on the next pass, unless lastRunTime already falls
					// after 02:00 today.
					if (todayTime >= starttime) {
						nextM=Md5.formatDate(Md5.date("yyyy-MM-dd")+" "+waitToDoArr[cur][5]+":00", "yyyy-MM-dd HH:mm:ss").getTime();
						waitToDoArr[cur][13] = currentTime + "";
						waitToDoArr[cur][14] = nextM + "";
					} else {
						// A start date in the future seeds the first due time at RunTime on that
						// date.
						nextM=Md5.formatDate(tempBeginDate+" "+waitToDoArr[cur][5]+":00", "yyyy-MM-dd HH:mm:ss").getTime();
						waitToDoArr[cur][13] = currentTime + "";
						waitToDoArr[cur][14] = nextM + "";
					}
				} else {
					if (currentTime >= starttime && currentTime < endtime) {// 在一个时间段内
						nextM = Long.parseLong(waitToDoArr[cur][14]);
						if (nextM <= currentTime) {
							isRun = isHaveRun(waitToDoArr[cur][0], nextM);
							if (isRun)
								waitToDoArr[cur][14] = (nextM + 24L * 60 * 60 * 1000) + "";
						}
					}
				}
			} else if (i_periodicity == 3) {// 每周
				// The frequency name holds the selected weekday numbers joined by commas, such as
				// "1,3,5", and today's weekday number is matched by substring search.
				String weeks = waitToDoArr[cur][8];
				DateCount dc = new DateCount();
				int thisDayWeek = dc.getWeekAsInt(Md5.date("yyyy-MM-dd"));

				if (currentTime >= starttime && currentTime < endtime
						&& weeks.indexOf(String.valueOf(thisDayWeek)) != -1) {
					String min_time = Md5.date("yyyy-MM-dd") + " "
							+ waitToDoArr[cur][5] + ":00";
					String max_time = Md5.date("yyyy-MM-dd") + " "
							+ waitToDoArr[cur][5] + ":59";

					long mintime = Md5.formatDate(min_time,
							"yyyy-MM-dd HH:mm:ss").getTime();// 最小的时间
					long maxtime = Md5.formatDate(max_time,
							"yyyy-MM-dd HH:mm:ss").getTime();// 最大的时间
					// As with one-off timers, a weekly timer is due only within its RunTime minute
					// today.
					if (mintime <= currentTime && currentTime <= maxtime) {

						isRun = isHaveRun(waitToDoArr[cur][0], mintime);

					}
				}

			}
		} catch (Exception ex) {
			Log.error(ex);
		}
		return isRun;
	}

	// 开始执行定时器工作
	public void ExecTimerWrok() {// 是否查询过数据库。
		// The row cache loads on the first call, when the shared flag is null or empty, or when
		// the array is still null.
		String isquery = ConfigInfo.hash.getProperty("isQueryTimerWrok");
		if (isquery == null || isquery.equals("") || waitToDoArr == null)
			queryTimerWrok();
		if (debugMode) {
			Log.debug("----开始查找任务列表-----");
			Log.debug(waitToDoArr);
		}
		if (waitToDoArr == null)
			return;
		int len = waitToDoArr.length;
		for (int i = 0; i < len; i++) {
			if (isToRun(i)) {
				if (debugMode)
					Log.debug("I will do ");
				String id = waitToDoArr[i][0];
				String myClass = waitToDoArr[i][2];
				int isExeApp = IncString.formatNull(waitToDoArr[i][11], 0);
				// lastRunTime is written before the app starts, so a later pass in the same window
				// sees the run and isHaveRun refuses it; if this update throws, the app is not
				// started.
				String sql = "update TimerEvent set lastRunTime='"
						+ Md5.date("yyyy-MM-dd HH:mm:ss") + "' where id='" + id
						+ "'";
				com.hr.util.HrDB db = new com.hr.util.HrDB(ConnectionPool
						.getPool());
				try {
					db.Exec(sql);
					// Column 11 set to 1 selects the isExeApp mode of AutoExecApp, and column 2
					// gives the class name it runs.
					AutoExecApp execApp = new AutoExecApp(isExeApp == 1, myClass);
					execApp.start();
				} catch (Exception ex) {
					Log.error(ex);
				}
			}
		}
		// Cleared only after the whole first pass, so every row gets its due time seeded from the
		// same startup state.
		isFirstCheckAfterStart = false;
	}

	// 自身行为
	synchronized public int selfAction() {
		int status = 0;
		try {

			String sql = "";
			// 检测是否还存在更新的线程
			long currentMillis = System.currentTimeMillis();
			// Rows whose signTime is older than two check intervals plus two sleeps count as dead;
			// with queryDBTime 60000 and SleepPeriod 1000 the cutoff is now minus 122000 ms.
			long before = currentMillis - AutoExecActionOnTime.queryDBTime * 2
					- AutoExecActionOnTime.SleepPeriod * 2;// 两次更新时间
			String selfIp = ConfigInfo.hash.getProperty("ip");
			String currentThredName = this.currentThread().getName();
			HrDB db = new HrDB(ConnectionPool.getPool());
			String[] arr = null;
			// 一次性查询
			try {
				sql = "select ip,thread,isMaster,signTime,startTime from TimerThread  where thread='"
						+ currentThredName
						+ "' and ip='"
						+ selfIp
						+ "' and isClosed<>1 and signTime>=" + before;
				// A live row for this thread name and ip means this thread is already the
				// registered one, so only its heartbeat is refreshed below.
				arr = db.myCol(sql);
			} catch (Exception ex) {
				Log.error(ex);
				// If the query failed because TimerThread does not exist, the table is created,
				// and arr stays null so the code goes on to register.
				boolean flag = db.ifExistsTab("TimerThread");
				if (!flag) {
					sql = AutoExecActionOnTime.getCreateTabSQL();
					db.Exec(sql);
				}
			}
			if (arr == null) {
				if (debugMode) {
					Log.debug(db
							.queryRowAndCol("select signTime from TimerThread"));
					Log.debug("sql=" + sql);
				}
				sql = "select ip,thread,signTime,startTime,isClosed from TimerThread  where isMaster='1'   and signTime>="
						+ before;
				// Looks for any live master, which may be this server's earlier thread or one on
				// another server.
				arr = db.myRow(sql);
				if (debugMode) {
					Log.debug("--------下面是查询出来的结果-------");
					Log.debug(arr);
				}
				boolean isRegisterSelf = true;
				if (arr != null) {// 但是这里也要判断IP地址是否一致。
					// 判断IP是否是同一台IP。
					String runIP = arr[0];
					// Addresses are expected as host:port and only the host part is compared; a
					// value without a colon throws, and the outer catch returns status 0.
					String prefixRunIP = runIP.substring(0, runIP.indexOf(":"));
					String prefixSelfIp = selfIp
							.substring(0, selfIp.indexOf(":"));
					if (prefixRunIP.equals(prefixSelfIp)) {// IP是同一台地址
						String selfStartTime = ConfigInfo.hash
								.getProperty("startTime");
						long l_selfStartTime = Long.parseLong(selfStartTime);
						// 运行事件
						String runStartTime = arr[3];
						long l_runStartTime = 0;
						try {
							l_runStartTime = Long.parseLong(runStartTime);
						} catch (Exception ex) {

						}
						// A running master that started later than this instance wins, and this
						// thread ends. An unparsable start time becomes 0, so this thread keeps
						// the role.
						if (l_selfStartTime < l_runStartTime) {// 如果在其他的线程中存在更新的线程的话，就不会再注册
							status = 1;
							isRegisterSelf = false;
						}
					} else {// IP不是同一台
						// 运行的线程是否是结束的。
						int isCloseAllFlag = IncString.formatInt(arr[4]);
						// With a closed master on another server the status is 1, but
						// isRegisterSelf stays true, so the table is still rewritten before the
						// thread ends.
						if (isCloseAllFlag == 1) {// 直接关闭所有线程，退出
							status = 1;

						} else {// 让它等待。
							status = 2;
							isRegisterSelf = false;
						}
					}
				}
				if (isRegisterSelf) {// 可以注册自身了
					if (debugMode)
						Log.debug("把自己注册进去了！！ ");
					// Clearing every row before the insert leaves this thread as the only master.
					// The positional insert depends on TimerThread's column order: ip, thread,
					// signTime, isMaster, isClosed, startTime.
					sql = "delete from TimerThread ";
					db.Exec(sql);
					String data = "insert into TimerThread values('"
							+ selfIp
							+ "','"
							+ currentThredName
							+ "','"
							+ currentMillis
							+ "','1',0,'"
							+ currentMillis
							+ "')";
					db.Exec(data);
				}
			} else {
				// Heartbeat: moving signTime forward keeps this row newer than the cutoff that
				// other threads use.
				sql = "update  TimerThread set signTime="
						+ currentMillis
						+ " where ip='"
						+ selfIp
						+ "' and  thread='"
						+ currentThredName + "'";
				db.Exec(sql);
				if (debugMode)
					Log.debug("已经更新时间了！！ ");
			}
		} catch (Exception ex) {
			Log.error(ex);
		}
		return status;
	}

	public static void main(String[] args) {

		AutoExecThread aet = new AutoExecThread();
	}
}
