/*
 * Handles a login form. It picks up the shared connection pool from the servlet context, checks
 * the user name and password, logs the attempt with the password masked, and applies a lockout
 * counter kept in the session. It then branches on a result code: 0 loads the user record, renews
 * the session, fills the Session_Bean, records the session in the database and redirects. The
 * codes 1, 2, 9999 and any other code write an alert script that returns to the login page.
 * lockUser and getIsLockUser read and write the userlock table that drives the lockout.
 */
package com.hr.servlet;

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
import com.hr.util.Md5;
import com.hr.util.PoolConfig;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>Description:用户登录物理验证</p>
 */
public class SzhbjLogCheck extends HttpServlet{
    private static final long serialVersionUID = 1L;
    private static final String CONTENT_TYPE =
        "text/html;charset=GBK";
    private SubReadDataOP dataOp;
    private AddSessionToDB sessionDb;

    /**
     * 初始化
     * @throws ServletException
     */
    public void init() throws ServletException{
    }

    /**
     * 登录日志
     * @param ip String
     * @param userName String
     * @param password String
     * @param year int
     * @param month int
     * @param day int
     * @param hour int
     * @param minute int
     * @param second int
     * @param flag int
     * @param op BaseDataOP
     * @return boolean
     */
     public boolean logRecord(String ip, String userName, String password,
                                    int year, int month, int day,
                                    int hour, int minute, int second, int flag,
                                    BaseDataOP op){
        // Values are inserted by position, so their order must match the loginfo table's columns.
        // flag carries the check result code.
        String LOGINLOG = "insert into " +
            tab.get("loginfo", "runadmin") +
            " values('"
            + ip + "','" + userName + "','" + password + "'," + year + "," +
            month + "," + day + "," + hour + "," + minute + "," + second +
            ",'/logcheck'," + flag + ")";
        return op.ExecSql(LOGINLOG);
    }
    /**
     * 登录验证
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException{
        response.setContentType(CONTENT_TYPE);
        PrintWriter out = response.getWriter();
        Object obj = getServletContext().getAttribute("mypool");
        Object pool = obj;
        // Pool type 1 reuses the context pool, or creates one with ConnectionPool.getPool and
        // stores it. Type 2 reuses or creates a DataAccess and always stores it back. Any other
        // type keeps whatever the attribute held, which may be null.
        switch (ConfigInfo.currentPool){
            case 1: {
                ConnectionPool pool_0 = (ConnectionPool)obj;
                if (pool_0 == null){
                    //创建连接池
                    pool_0 = ConnectionPool.getPool();
                    pool = pool_0;
                    //放到容器中
                    getServletContext().setAttribute("mypool", pool);
                }
                break;
            }
            case 2: {
                DataAccess pool_0 = (DataAccess)obj;
                if (pool_0 == null){
                    //创建连接池
                    pool_0 = new DataAccess();
                }
                pool = pool_0;
                //放到容器中
                getServletContext().setAttribute("mypool", pool);
                break;
            }
            default:
                break;
        }
        SubReadDataOP dataOp = new SubReadDataOP(pool);
        AddSessionToDB sessionDb = new AddSessionToDB(pool);
        int userid = -1;
        int dept_id = -1;
        String cnname = "";
        String username = "";
        String username1 = request.getParameter("username1");
        // Single quotes are doubled because username1 is concatenated into SQL literals below.
        username1=IncString.str_Replace(username1, "'", "''");
        String userpwd = request.getParameter("userpwd");
        String password = "";

        Session_Bean bean_sess = null;
        HttpSession session = null;
        try{
            // getSession(false) gives null when no session exists, and the resulting
            // NullPointerException is what sends the user to index.jsp. A session without
            // bean_sess passes here; that null only fails later, in the success branch's catch.
            session = request.getSession(false);
            bean_sess = (Session_Bean) session.getAttribute("bean_sess");
        }
        catch (NullPointerException e){
            response.sendRedirect("index.jsp");
            return;
        }

/** *登录日志监控* */
		int year = IncString.formatInt(Md5.date("yyyy"));
		int month = IncString.formatInt(Md5.date("MM"));
		int day = IncString.formatInt(Md5.date("dd"));
		int hour = IncString.formatInt(Md5.date("HH"));
		int minute = IncString.formatInt(Md5.date("mm"));
		int second = IncString.formatInt(Md5.date("ss"));

		// Result codes used below: 0 success, 1 unknown user, 2 wrong password, 9999 locked.
		// Anything else falls to the generic error.
		int chkValue = 1;
		try{
		    chkValue=dataOp.checkUser(username1, userpwd);
		    //强制更新数据库用户信息处理
		    if(chkValue!=0&&!PoolConfig.USERNAME.equals("dagladmin")){
			   String sql="select id from DAGLADMIN.UserInfo where email='"+username1+"'";
			   int hbjdbUserId=IncString.formatInt(dataOp.querySingleData(sql));
			   if(hbjdbUserId>10000){
		          sql="delete from UserInfo where id="+hbjdbUserId+"";
		          dataOp.ExecSql(sql);
		          sql="insert into UserInfo select * from DAGLADMIN.UserInfo where id="+hbjdbUserId+"";
		          dataOp.ExecSql(sql);
               chkValue=dataOp.checkUser(username1, userpwd);
			   }
		    }
		}catch(Exception ex){
			// Any exception while checking or recopying shows the database name, type and URL and
			// sends the browser back one page.
			out.println("<script language=\"javascript\">");
			out.println("alert(\"无法连接数据库("+"\r\n"+ConfigInfo.databaseName+":"+Constants.currentDBType+PoolConfig.currentURL+"\r\n"+")，请与管理员联系！\");");
			out.println("history.go(-1);");
			out.println("</script>");
            return;
		}
		//处理AD验证问题
		if(chkValue==2&&!username1.equalsIgnoreCase("su")&&UserVar.getbVal("UserADVerify")){
			ADbean ab=new ADbean(dataOp);
			ADsslUser ad=new ADsslUser(ab);
			if(ad.isLateDBPwd(username1,userpwd,dataOp))chkValue=0;
		}
		String ip=request.getRemoteAddr();
		// One asterisk is logged per character of the trimmed password; for example, "ab1 " gives
		// "***".
		int pLen=IncString.formatNull(userpwd).trim().length();
		String pwdSign="";
		while(pLen>0){
			pwdSign+="*";
			pLen--;
		}
	    // The attempt is logged before the lockout block, so the recorded flag is the credential
	    // result, not 9999.
	    logRecord(ip,username1,pwdSign,year,month,day,hour,minute,second,chkValue,dataOp);
/** 登录日志监控 */

	    /**
	     * 处理用户登录错误锁定
	     */
        int lockcount = UserVar.getiVal("lockcount");
        String count_value = "";
        int countTemp = 1;
        boolean update_status = false;

        // A missing count attribute starts the counter at 1, and each wrong password stores it
        // plus one. With lockcount 3, the first failure stores 2 and the second stores 3. On the
        // third request countTemp equals 3, so the result becomes 9999 and a lock row is written
        // whatever the password.
        try{
            count_value = session.getAttribute("count").toString();
        } catch (Exception e){
            count_value = "";
        }
        if (!count_value.equals("")){
            countTemp = IncString.formatInt(count_value);
        }
        if (lockcount > 0){
            if (countTemp == lockcount){
                chkValue = 9999; //锁定密码不对情况
                update_status = true;
            }
            // A user already marked locked in userlock also gets 9999, but update_status is false,
            // so no second lock row is added.
            if(this.getIsLockUser(username1,dataOp) == true){
                chkValue = 9999;
                update_status = false;
            }
        }
		switch(chkValue){
		case 1://用户名不存在
			out.println("<script language=\"javascript\">");
			out.println("alert(\"用户名错误\");");
			out.println("window.location.replace('" +UserVar.getFolder() +"index1.jsp');");
			out.println("</script>");
			break;
		case 2://密码错误
	    	 countTemp = countTemp + 1;
            session.setAttribute("count", String.valueOf(countTemp));
			out.println("<script language=\"javascript\">");
			out.println("alert(\"口令错误\");");
			out.println("window.location.replace('" +UserVar.getFolder() +"index1.jsp');");
			out.println("</script>");
			break;
		case 0://验证成功
			String[][] userObj = null;
			//开放多个用户同时登陆帐号
			int loginnum = -1;
			String emailaddress="";
			String sql = "select id,email,name,dept_id,privatekey,by4,by6 from " + tab.get("userinfo", "runadmin") +
			" where email='" + username1+"'";
			userObj = dataOp.queryRowAndCol(sql);
			// With no matching row the defaults stay, so userid and dept_id remain -1.
			if (userObj != null&&userObj.length>0) {
				userid = IncString.formatInt(userObj[0][0]);
				username = IncString.formatNull(userObj[0][1]);
				cnname = IncString.formatNull(userObj[0][2]);
				dept_id = IncString.formatInt(userObj[0][3]);
				password = IncString.formatNull(userObj[0][4]);
				loginnum = IncString.formatInt(userObj[0][5]);
				emailaddress = IncString.formatNull(userObj[0][6]);
			}
			// When encodePwd is on, the bean receives the encoded privatekey value.
			if(UserVar.getbVal("encodePwd")){
				password=EnString.encodePwd(password);
			}
			String rootHttpPath = IncString.basePath(request.getRequestURI());
			// renewSession carries the same attribute objects into a new session with a new id. So
			// bean_sess, read from the old session, is the bean the new session holds.
			session = renewSession(request, session);
			try {
				bean_sess.setOtherPro("emailaddress",emailaddress);
				bean_sess.setOtherPro("password",password);
				bean_sess.setUserid_Sess(userid);
				bean_sess.setUsername_Sess(username);
				bean_sess.setCnname_Sess(cnname);
				bean_sess.setDeptId_Sess(dept_id);
				// 36000 seconds, that is 10 hours.
				session.setMaxInactiveInterval(36000);
				String rootRealPath = getServletContext().getRealPath("");
				bean_sess.setRootRealPath_Sess(rootRealPath);
				bean_sess.setRootHttpPath_Sess(rootHttpPath);
				sessionDb.deptid = dept_id;
				sessionDb.writeSession(session.getId(), username, String.valueOf(userid), cnname);
				sessionDb.addInfo("RootHttpPath", rootHttpPath);
				sessionDb.addInfo("RootRealPath", rootRealPath);

			}
			catch (Exception e) {
				// Any failure here, including a missing bean_sess, drops the new session before
				// the error script is written.
				session.invalidate();
				out.println("<script language=\"javascript\">");
				out.println("alert(\"登陆异常错误，请与管理员联系！\");");
				out.println("window.location.replace('" +UserVar.getFolder() +"index1.jsp');");
				out.println("</script>");
				return;
			}
			//开放多个用户同时登陆帐号处理
			if(loginnum>0){
				LoginFormat lg=new LoginFormat(pool);
				String []t_value=new String[4];
				t_value[0]=session.getId();
				t_value[1]=username;
				t_value[2]=String.valueOf(userid);
				t_value[3]=request.getRemoteAddr();
				lg.clearInfo(getServletContext());
				lg.setLoginInfo(t_value);
				session.setAttribute("LoginSet","yes");
				session.setAttribute("Loginnum",String.valueOf(loginnum));
			}
			String uri=rootHttpPath;
			// dept_id -1, which includes the no-row case, goes to a.hr; any other department goes
			// to root.hr.
			if(dept_id==-1){
				uri+="a.hr";
			}else{
				uri+="root.hr";
			}
			response.sendRedirect(uri);
			break;
		    case 9999: /*---锁定用户---*/
		         // Only the counter path writes a lock row and resets the session count to "0". A
		         // user already locked just sees the message.
		         if (update_status == true) {
		             this.lockUser(username1,dataOp);
		             session.setAttribute("count", "0");
		         }
		             out.println("<script language=\"javascript\">");
		             out.println("alert(\"" + UserVar.getVal("lockmessage") + "\");");
		             out.println("window.location.replace('" + UserVar.getFolder() + "index1.jsp');");
		             out.println("</script>");
		         break;
		default:
			out.println("<script language=\"javascript\">");
			out.println("alert(\"登陆异常错误，请与管理员联系！\");");
			out.println("window.location.replace('" +UserVar.getFolder() +"index1.jsp');");
			out.println("</script>");
			break;
		}

    }
    /**
     * 同样,让doPost()调用doGet()完成操作
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException{
        doGet(request,response);
    }
    
    
    /**
     * 锁定用户,并发处理
     * @param username
     * @param op
     * @return
     */
    public boolean lockUser(String username,BaseDataOP op){
   	    // Builds the row with an id from TableIndex on ConnectionPool.getPool, whatever pool type
   	    // is configured. The row has userid '-1', an empty unlock time and status '1', the value
   	    // getIsLockUser looks for. Returns false only if ExecSql throws; its own result is
   	    // ignored.
   	    String tableName = tab.get("userlock", "RunInfo");
   	    String filed = "id,userid,username,createtime,unlocktime,status";
   	    
   	    TableIndex tabindex = new TableIndex(ConnectionPool.getPool());
		int maxid = tabindex.getOkMaxID("userlock", "RunInfo", "id"); 
   	    
    	String sql_ = "insert into "+tableName+"("+filed+") values("+maxid+",'-1','"+username+"','"+Md5.date("yyyy-MM-dd HH:mm:ss")+"','','1')";
    		
    	try{
    		op.ExecSql(sql_);
    		return true;
    	}catch(Exception e){
    		return false;
    	}
    }
    /**
     * 判断用户是否锁定
     * @param username
     * @param op
     * @return
     */
    public boolean getIsLockUser(String username,BaseDataOP op){
	    String tableName = tab.get("userlock", "RunInfo");
		   
		String sql_ = "select status from "+tableName+" where username='"+username+"'";
		String user_status = "";
		try{
			user_status = op.querySingleData(sql_);
			// Returns true only when the stored status is exactly "1". A query exception, or a
			// null result that makes equals throw, counts as unlocked.
			if(!user_status.equals("1")){
				return false;
			}else{
				return true;
			}
		}catch(Exception e){
			return false;
		}
    }

    /**
     * Copies every attribute, invalidates the old session, then creates a new one and restores the
     * attributes. The session id therefore changes at login while its contents stay.
     */
    private HttpSession renewSession(HttpServletRequest request, HttpSession old){
        Map<String, Object> attrs = new HashMap<String, Object>();
        Enumeration<?> names = old.getAttributeNames();
        while(names.hasMoreElements()){
            String name = (String)names.nextElement();
            attrs.put(name, old.getAttribute(name));
        }
        old.invalidate();
        HttpSession fresh = request.getSession(true);
        for(Map.Entry<String, Object> e : attrs.entrySet()){
            fresh.setAttribute(e.getKey(), e.getValue());
        }
        return fresh;
    }

    public void destroy(){
    }
}
