/*
 * Handles a login request by checking the caller's IP against the configured black or white list,
 * verifying the credentials and, on success, building a fresh session and redirecting the browser.
 * The connection pool object is shared through the servlet context attribute "mypool" and is
 * handed to LoginLoger, SubReadDataOP, AddSessionToDB, OrgnizationImpl and LoginFormat. Each
 * outcome is written back as a small JavaScript block: an alert plus history.go(-1) for
 * rejections, or window.location.replace for success. Successful logins and failure codes 1 and 2
 * each add a row through LoginLoger.addLoginInfo. doPost simply delegates to doGet.
 */
package com.hr.servlet;

import com.hr.admin.OrgnizationImpl;
import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.data.Session_Bean;
import com.hr.data.SubReadDataOP;
import com.hr.email.ADbean;
import com.hr.email.ADsslUser;
import com.hr.oa.LoginFormat;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.DataAccess;
import com.hr.util.EnString;
import com.hr.util.IncString;
import com.hr.util.PoolConfig;
import com.hr.util.tab;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LogCheck extends HttpServlet {
    static {
        // Runs once at class load; when the UseJMS setting is on it sets the openjms.home system
        // property to the process working directory, since new File("") resolves against it.
        if (UserVar.getbVal("UseJMS")) {
            System.out.println();
            System.out.println();
            System.out.println("==================OPENJMS startup====================================");
            System.setProperty("openjms.home", new File("").getAbsolutePath());
            String[] temp = new String[]{};
            System.out.println("==================OPENJMS end====================================");
            System.out.println();
            System.out.println();
        }
    }

    /**
     * GBK is declared so the Chinese alert texts written into the scripts are decoded by the
     * browser as sent.
     */
    private static final String CONTENT_TYPE = "text/html; charset=GBK";
    private SubReadDataOP subReadDataOP;
    private AddSessionToDB addSessionToDB;

    public void init() throws ServletException {
    }

    /**
     * Inserts one row into the runadmin loginfo table with values in column order: ip, user name,
     * password, the six date-time parts, the fixed path '/logcheck' and the flag; returns
     * ExecSql's result.
     */
    public boolean logRecord(String ip, String userName, String password, int year, int month, int day, int hour, int minute, int second, int flag, BaseDataOP op) {
        String LOGINLOG = "insert into  " + tab.get("loginfo", "runadmin")
                + "  values('" + ip + "','" + userName + "','" + password + "'," + year + ","
                + month + "," + day + "," + hour + "," + minute + "," + second + ",'/logcheck',"
                + flag + ")";
        return op.ExecSql(LOGINLOG);
    }

    private static String jsEscape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        response.setHeader("P3P", "CP=CAO PSA OUR");
        PrintWriter out = response.getWriter();
        Object obj = getServletContext().getAttribute("mypool");
        Object pool = obj;
        // currentPool 1 reuses the ConnectionPool in the context, fetching and storing one only
        // when missing; 2 uses a DataAccess and stores it back on every request; any other value
        // leaves pool as the raw attribute, which may be null.
        switch (ConfigInfo.currentPool) { //连接池
            case 1:
                ConnectionPool connPool = (ConnectionPool) obj;
                if (connPool == null) {
                    connPool = ConnectionPool.getPool();
                    pool = connPool;
                    getServletContext().setAttribute("mypool", pool);
                }
                break;
            case 2:
                DataAccess dataAccess = (DataAccess) obj;
                if (dataAccess == null) {
                    dataAccess = new DataAccess();
                }
                pool = dataAccess;
                getServletContext().setAttribute("mypool", pool);
                break;
        }
        String ip = request.getRemoteAddr();
        LoginLoger lloger = new LoginLoger(pool);
        // Mode from ReqControlConfig: 1 rejects IPs inside any type-1 range, 2 rejects IPs outside
        // every type-2 range, and any other value, including the 0 returned when the table is
        // missing, skips the IP check.
        int configtype = lloger.getReqControlConfig();
        if (configtype == 1) {//黑名单
            if (lloger.isIpInArea(ip, 1)) {
                out.println("<script language=\"javascript\">");
                out.println("alert(\"登陆异常错误，没有权限(1)，请与管理员联系！\");");
                out.println("history.go(-1);");
                out.println("</script>");
                return;
            }
        } else if (configtype == 2) {//白名单
            if (!lloger.isIpInArea(ip, 2)) {
                out.println("<script language=\"javascript\">");
                out.println("alert(\"登陆异常错误，没有权限(2)，请与管理员联系！\");");
                out.println("history.go(-1);");
                out.println("</script>");
                return;
            }
        }
        SubReadDataOP subReadDataOP=new SubReadDataOP(pool);
        AddSessionToDB addSessionToDB = new AddSessionToDB(pool);
        int userid = -1, dept_id = -1;
        String cnname = "", username = "";
        String username1 = request.getParameter("username1");
        // loginName keeps the raw parameter for the login log, while username1 has single quotes
        // doubled because it is concatenated into SQL literals below.
        String loginName = username1;
        username1 = IncString.str_Replace(username1, "'", "''");
        String userpwd = request.getParameter("userpwd");
        String password = "";
        String toUrl = Parm.getValueStr(request, "toUrl", "");
        Session_Bean bean_sess = null;
        HttpSession session = null;
        session = request.getSession();
        try {
            // Reuses the Session_Bean already in the session or creates and stores one; if this
            // throws, the method returns without writing any response.
            Object bean_sessobj = session.getAttribute("bean_sess");
            if (bean_sessobj == null) {
                bean_sess = new Session_Bean();
                session.setAttribute("bean_sess", bean_sess);
            } else {
                bean_sess = (Session_Bean) bean_sessobj;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // checkUser result as handled below: 0 success, 1 and 2 wrong name or password, anything
        // else a generic error; an exception is reported as a database connection failure showing
        // database name, DB type and URL.
        int chkValue = 1;
        try {
            chkValue = subReadDataOP.checkUser(username1, userpwd);
        } catch (Exception ex) {
            out.println("<script language=\"javascript\">");
            out.println("alert(\"无法连接数据库(\r\n" + ConfigInfo.databaseName + ":" + Constants.currentDBType + PoolConfig.currentURL + "\r\n)，请与管理员联系！\");");
            out.println("history.go(-1);");
            out.println("</script>");
            return;
        }
        // For code 2, when AD verification is enabled and the user is not "su" (any case),
        // isLateDBPwd can still accept the old database password and turn the attempt into a
        // success.
        if (chkValue == 2 && !(username1.equalsIgnoreCase("su")) && UserVar.getbVal("UserADVerify")) { //此用户如属于活动目录用户，则判断其原有数据库密码是否仍然有效
            ADbean ab = new ADbean(subReadDataOP);
            ADsslUser ad = new ADsslUser(ab);
            if (ad.isLateDBPwd(username1, userpwd, subReadDataOP)) {
                chkValue = 0;
            }
        }
        String session_id = session.getId();
        int pLen = (IncString.formatNull(userpwd)).trim().length();
        String pwdSign = "";
        while (pLen > 0) {
            pwdSign += "*";
            pLen--;
        }
        switch (chkValue) {
            case 0:
                // The old session is invalidated and a new one created so the authenticated user
                // gets a new session id; the bean is carried over and session_id refreshed so the
                // login log stores the new id.
                session.invalidate();
                session = request.getSession(true);
                session.setAttribute("bean_sess", bean_sess);
                session_id = session.getId();
                String[][] userObj = null;
                // Looks up the user by the email column; the result columns map to id, username
                // (email), cnname (name), dept_id, password (Privatekey), the login-count setting
                // (by4) and the mail address (by6).
                String sql = "select id,email,name,dept_id,Privatekey,by4,by6 from " + tab.get("UserInfo", "runadmin") + " where email='" + username1 + "'";
                userObj = subReadDataOP.queryRowAndCol(sql);
                userid = IncString.formatInt(userObj[0][0]);
                username = userObj[0][1];
                cnname = userObj[0][2];
                dept_id = IncString.formatInt(userObj[0][3]);
                password = userObj[0][4];
                if (UserVar.getbVal("encodePwd")) {
                    password = EnString.encodePwd(password);
                }
                bean_sess.setOtherPro("emailaddress", userObj[0][6]);
                bean_sess.setOtherPro("password", password);
                // Defaults orgcode "0000" and orgId "1" stay unless getDeptCompany returns a row,
                // whose entries 1 and 4 are used; Math.abs is applied because dept_id can be
                // negative for users without a department.
                String orgcode = "0000";
                String orgId = "1";
                if (UserVar.getbVal("OAIsBigFrameWork")) {
                }
                OrgnizationImpl orgop = new OrgnizationImpl(pool);
                String[] companyinfo = orgop.getDeptCompany(Math.abs(dept_id));
                if (companyinfo != null) {
                    orgId = companyinfo[1];
                    orgcode = companyinfo[4];
                }
                bean_sess.setUserid_Sess(userid);
                bean_sess.setUsername_Sess(username);
                bean_sess.setCnname_Sess(cnname);
                bean_sess.setDeptId_Sess(dept_id);
                bean_sess.setOtherPro("orgId", orgId);
                bean_sess.setOtherPro("orgcode", orgcode);
                // 36000 seconds gives a ten-hour idle timeout.
                session.setMaxInactiveInterval(36000);
                String rootRealPath = getServletContext().getRealPath("");
                bean_sess.setRootRealPath_Sess(rootRealPath);
                String rootHttpPath = IncString.basePath(request.getRequestURI());
                bean_sess.setRootHttpPath_Sess(rootHttpPath);
                addSessionToDB.deptid = dept_id;
                addSessionToDB.writeSession(
                        session.getId(), username, String.valueOf(userid), cnname);
                //将目录存入session
                addSessionToDB.addInfo("RootHttpPath", rootHttpPath);
                addSessionToDB.addInfo("RootRealPath", rootRealPath);
                // When by4 parses to a positive number, LoginFormat clears its context-level data
                // and records this login (session id, user name, id, remote address), and the
                // session gets the LoginSet and Loginnum markers.
                if (userObj[0][5] != null) {
                    int num = IncString.formatInt(userObj[0][5]);
                    if (num > 0) {
                        LoginFormat lg = new LoginFormat(pool);
                        String[] t_value = {session.getId(), username,
                                userid + "", request.getRemoteAddr()};
                        lg.clearInfo(this.getServletContext());
                        lg.setLoginInfo(t_value);
                        session.setAttribute("LoginSet", "yes");
                        session.setAttribute("Loginnum", num + "");
                    }
                }
                // Success is logged with flag 1, using the login name as typed and the numeric
                // form of orgId.
                lloger.addLoginInfo(loginName, userid, dept_id, IncString.formatInt(orgId), session_id, ip, 1);
                // Target is the root path plus the decoded toUrl if one was given, otherwise a.hr
                // for dept_id <= -1 and root.hr for everyone else; for example, with a root path
                // of /app/ and dept 5, the result is /app/root.hr.
                String uri = rootHttpPath;
                if (!toUrl.equals("")) {
                    toUrl = EnString.decodePwd(toUrl);
                    uri += toUrl;
                } else if (dept_id <= -1) {//无部门用户
                    uri += "a.hr";
                } else {
                    uri += "root.hr";
                }
                out.println("<script language=\"javascript\">");
                // location.replace keeps the login page out of browser history; the URI is escaped
                // because it goes into a single-quoted literal.
                out.println("window.location.replace('" + jsEscape(uri) + "');");
                out.println("</script>");
                break;
            case 1:
            case 2:
                // Only the first failure in a session gets an alert and a history step back; later
                // failures print plain text, because loginerror stays set in the session.
                if (session.getAttribute("loginerror") == null) {
                    session.setAttribute("loginerror", "1");
                    out.println("<script language=\"javascript\">");
                    out.println("alert(\"用户名错误或口令错误!\");");
                    out.println("history.go(-1);");
                    out.println("</script>");
                } else {
                    out.println("用户名错误或口令错误!");
                }
                // Failures are logged with flag 0 and org -1; userid and dept_id are still -1
                // here.
                lloger.addLoginInfo(loginName, userid, dept_id, -1, session_id, ip, 0);
                break;
            // Unexpected check codes are reported with no login log row.
            default:
                out.println("<script language=\"javascript\">");
                out.println("alert(\"登陆异常错误，请与管理员联系！\");");
                out.println("history.go(-1);");
                out.println("</script>");
                break;
        }//end switch;
    }

    /**
     * POST is handled exactly like GET.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doGet(request, response);
    }

    public void destroy() {
    }
}
