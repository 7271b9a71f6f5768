/*
 * Servlet that installs the application's database tables at startup and then starts, restarts or
 * stops a single background timer thread. State is shared through static fields and
 * ConfigInfo.hash. The running thread sits in an AutoExecProcessBean stored under timerName, with
 * a close flag under isCloseThread, the node id under "ip" and the start time under "startTime".
 * init runs the table setup and then runTimerThread(1), while HTTP requests call runTimerThread
 * with their startType parameter. isThreadAlive judges liveness from a heartbeat time stored under
 * timerThread and falls back to the last restart time.
 */
package com.hr.util;

import com.hr.basic.UserVar;
import com.hr.budget.BudgetOP;
import com.hr.calendar.CalendarOP;
import com.hr.dcdb.DcDbOP;
import com.hr.car.Manager;
import com.hr.goods.OfficeGoodsDispense;
import com.hr.hrm.HrmTable;
import com.hr.hrm.train.TrainTab;
import com.hr.infosubmit.InfoOP;
import com.hr.meeting.Meeting;
import com.hr.mission.FreeTask;
import com.hr.mission.Mission;
import com.hr.mj.MjTables;
import com.hr.oa.HoldTwo;
import com.hr.plat.strus.CommonParm;
import com.hr.reporttab.TemplateOP;
import com.hr.Supervision.Supervision;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.wsda.CreateSYStable;
import com.hr.wzgl.WzGlOP;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AutoExecActionOnTime extends HttpServlet {
    public static long queryDBTime = 1000 * 60; //60秒
    public static String timerName = "HighRunTimer";
    public static String timerThread = "HighRunTimerThread";


    public static String isCloseThread = "isCloseThread";

    /**
     * Base heartbeat interval in milliseconds. runTimerThread may raise it from the TimerPeriod
     * user value but never lowers it, and isThreadAlive measures its windows in multiples of it.
     */
    public static long SleepPeriod = 10 * 1000; //（10秒钟）；


    /**
     * Set to the current millis each time runTimerThread starts a thread; 0 until then.
     */
    public static long reStartTime = 0;
    public static boolean isDebug = false;
    public static AutoExecProcessBean processBean = null;

    /**
     * With SleepPeriod 10000 and now at 100000, a heartbeat of 85000 counts as alive because it is
     * not older than 80000, two periods back. A missing or non-numeric heartbeat lands in the
     * empty catch, and then only a restart after 90000 keeps the thread alive. The close flag "1"
     * overrides both checks.
     */
    public static boolean isThreadAlive() {
        String isCloseThread = ConfigInfo.hash.getProperty(
                AutoExecActionOnTime.isCloseThread); //关闭时会置成1
        if (isCloseThread != null && isCloseThread.equals("1")) {
            return false;
        }

        long cur = System.currentTimeMillis();

        String lastModifyCurrentTimeMillis = ConfigInfo.hash.
                                             getProperty(
                timerThread);
        try {
            long signMillis = Long.parseLong(lastModifyCurrentTimeMillis);
            long shouldRem = cur - 2 * SleepPeriod;
            if (signMillis >= shouldRem) {
                return true;
            }
        } catch (Exception ex) {
            //转换出现错误则表示出错了，此情况下要继续走reStartTime的判断
        }
        if (reStartTime > cur - SleepPeriod)
            return true;
        return false;
    }

    /**
     * Computes the node id once and caches it in ConfigInfo.hash, so later calls return the same
     * string. The id is the host address followed by a colon and the value from Md5.md5(5).
     */
    public static String getIP() {
        //只有ip为空时，才去生成ip
        String ip = ConfigInfo.hash.getProperty("ip");
        if (ip == null || ip.equals("")) {
            try {
                InetAddress localAddr = InetAddress.
                                                 getLocalHost(); //获得本机器对象


                ip = localAddr.getHostAddress(); //获得IP地址
            } catch (Exception ex) {
            }

            //再加上5位的随机数
            String radom = Md5.md5(5);
            ip = ip + ":" + radom;

            ConfigInfo.hash.setProperty("ip", ip);
        }
        return ip;
    }

    /**
     * Runs every setup step in order inside one try. An exception in any step is logged and skips
     * all later steps, including the timer start at the end.
     */
    public void init() throws ServletException {
        try {
            getIP();
            if (isDebug) {
                Log.debug("我被class更新启动.....");
            }
            //启动时安装：建库建表及初始数据，已有的库表不变
            BaseDataOP op = new BaseDataOP(null);
            TabField.init(op);
            CreateSYStable sysTable = new CreateSYStable();
            sysTable.setExec(true);
            // Creates the system table groups numbered 0 through 5, six calls in all.
            for (int n = 0; n <= 5; n++) sysTable.ExeccreateTable(n, false);
            new HrmTable(null).createHrTab();
            TrainTab.createTab(op, 0);
            new HoldTwo(null).createHoldTab();
            MjTables.create(op);
            CommonParm.createTabs(op);
            TemplateOP.createTab(op);
            InfoOP.createGroupTabs(op);
            Meeting.createTabs(op);
            Manager.createTabs(op);
            OfficeGoodsDispense.createTabs(op);
            BudgetOP.createTabs(op);
            WzGlOP.createTabs(op);
            CalendarOP.createTab(op);
            new DcDbOP(null, -1).createTabs();
            Mission mission = new Mission(null);
            mission.createTab();
            mission.createMissionAdviceYearTable(Integer.parseInt(Md5.date("yyyy")));
            mission.createMissionMessageTable();
            new FreeTask(null).createTab();
            new Supervision().createSupTable(op);
            //文件存储（共盘）目录：未设置时放在 target/gpk
            if (op.querySingleData("select path from " + tab.get("wsda_gpk", ConfigInfo.databaseName)) == null)
                op.ExecSql("insert into " + tab.get("wsda_gpk", ConfigInfo.databaseName) + " (path,flag,tabindex,mmgz) values(?,?,?,?)",
                        new String[] {new File("target/gpk").getAbsolutePath(), "Y", "1", " "});
            //定时器表 TimerEvent（由定时器列表建）、TimerThread（定时线程的登记）；上传目录 e:/yanjie/temp（info.Actiondo 的存储路径）
            new AutoExecTimer(null).getTimer();
            // The TimerThread table is created only when it is absent, using getCreateTabSQL.
            if (!op.ifExistsTab("TimerThread")) op.ExecSql(getCreateTabSQL());
            new File("e:/yanjie/temp").mkdirs();
            AutoExecActionOnTime ac = new AutoExecActionOnTime();

            // runTimerThread works on static state, so a fresh instance behaves the same as this
            // one would.
            ac.runTimerThread(1);

        } catch (Exception ex) {
            Log.error(ex);
        }

    }

    /**
     * doGet
     *
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws
            ServletException, IOException {
        // startType is read with IncString.formatInt; any exception is swallowed and no response
        // body is written.
        try {
            int actionType = IncString.formatInt(request.getParameter(
                    "startType")); //1表示开启,2、3表示关闭
            getIP();

            runTimerThread(actionType);


        } catch (Exception ex1) {
        }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws
            ServletException, IOException {
        doGet(request, response);
    }

    /**
     * Servlet shutdown leaves the timer running; stopping it goes through runTimerThread with type
     * 2 or 3.
     */
    public void destroy() {
    }

    /**
     * The primary key on ip and thread allows one row per node and thread; signTime is an 18-digit
     * number, wide enough for millisecond timestamps.
     */
    public static String getCreateTabSQL() {
        return
                "create table TimerThread(ip varchar(100) not null,thread varchar(200) not null,signTime " +
                Constants.fieldTypeNumber +
                "(18,0) null,isMaster varchar(2) null,isClosed " +
                " varchar(2) null,startTime  varchar(20),primary key(ip,thread))";
    }

    public void signClosed(String ip, String threadName
                           ) {
        if (isDebug) {
            Log.debug("已经关闭定时器了！！ ");
        }

    }

    /**
     * Under the class lock, decides whether to start a new timer thread. Only startType 2 or 3
     * stops one, and a stored bean whose thread is still alive blocks a new start. For example,
     * type 1 with no stored bean starts a thread, type 1 with a dead stored thread starts a
     * replacement, and type 2 with no stored bean does nothing.
     */
    public void runTimerThread(int startType) {
        try { //允许程序员自己设定来传递定时器时间
            // A TimerPeriod below the current SleepPeriod is raised to it, so 5000 leaves 10000 in
            // place while 30000 replaces it; an unset or non-numeric value keeps the old period.
            long tempSleepPeriod = Long.parseLong(UserVar.getVal("TimerPeriod"));
            if (tempSleepPeriod < SleepPeriod)
                tempSleepPeriod = SleepPeriod; //用户设置的值大于程序的值就用用户的
            SleepPeriod = tempSleepPeriod;
        } catch (Exception ex) {
        }

        // The lock stops init and concurrent requests from both finding no live thread and each
        // starting one.
        synchronized (AutoExecActionOnTime.class) {
        boolean toStart = startType != 2 && startType != 3;

        Object obj = ConfigInfo.hash.get(timerName);
        if (obj == null) {
        } else {
            if (isDebug)
                Log.debug("----obj----不为空");
            try {
                // If the stored object is not a bean, the cast fails silently and processBean
                // keeps its previous value.
                processBean = (AutoExecProcessBean) obj;
            } catch (Exception ex) {
            }

            if (processBean != null) {
                Thread highRunThread = processBean.getThread();
                if (startType == 2 || startType == 3) { //强制关闭

                    if (isDebug)
                        Log.debug("我开始关闭了.......");

                    try {
                        toStart = false;
                        // Closing only sets the flag read by isThreadAlive; the thread object is
                        // not interrupted here. Type 3 also marks every TimerThread row closed.
                        ConfigInfo.hash.setProperty(isCloseThread, "1");

                        if (startType == 3) { //是否修改到DB
                            String sql = "update TimerThread set isClosed=1 ";
                            HrDB db = new HrDB(ConnectionPool.getPool());
                            db.Exec(sql);
                        }
                    } catch (Exception ex) {
                        Log.error(ex);
                    }


                } else {
                    if (highRunThread.isAlive()) {
                        String currentThreadName = processBean.
                                                   getCurrentThreadName();
                        if (isDebug)
                            Log.debug("正在运行的线程为...." + currentThreadName);
                        toStart = false;
                    }
                }
            }

        }

        if (toStart) {
            if (isDebug)
                Log.debug("我开始启动了.......");

            if (isDebug)
                Log.debug("ip地址是：" + ConfigInfo.hash.getProperty("ip"));

            // The close flag is reset before the start so isThreadAlive does not report the new
            // thread as closed.
            ConfigInfo.hash.setProperty(isCloseThread, "0");
            AutoExecThread timer = new AutoExecThread();
            timer.setName(timerName);
            processBean = new AutoExecProcessBean();
            processBean.setThread(timer);

            // reStartTime lets isThreadAlive treat the thread as alive for one period before its
            // first heartbeat.
            reStartTime = System.currentTimeMillis();

            ConfigInfo.hash.setProperty("startTime",
                                        reStartTime + "");
            // The bean is stored before start(), so a later call finds it and sees its thread
            // alive.
            ConfigInfo.hash.put(timerName, processBean);
            timer.start();

        }
        }

    }

    public static void main(String[] args) {

    }


}
