/*
 * Servlet filter that writes a usage log entry when a request reaches one of several known pages,
 * then passes the request on down the chain. doFilter reads the user id from the session's
 * Session_Bean, or uses -1 when there is none. It matches the servlet path by suffix and calls
 * SystemTotal.addSystemLog with a module label. For the login redirect page, the module is chosen
 * by the sysId request parameter. getSessionBeanInfo does the same session lookup but stores the
 * id in the userId field instead.
 */
package com.hr.mj;

import com.hr.basic.Parm;
import com.hr.data.Session_Bean;
import com.hr.util.ConnectionPool;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class SystemTotalFilter implements Filter {

	/**
	 * Holds the id set by getSessionBeanInfo; it is -1 until that method runs.
	 */
	private int userId = -1;

	Object pool;
	public SystemTotalFilter() {
		
	}

	public void init(FilterConfig config) throws ServletException {
		
	}

	public void getSessionBeanInfo(HttpServletRequest request){
		Session_Bean bean_sess = (Session_Bean)request.getSession().getAttribute("bean_sess");
		// Expects a Session_Bean under "bean_sess"; without one the user id is -1.
		userId = bean_sess != null ? bean_sess.getUserid_Sess() : -1;
		
	}
	
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// Must run before any parameter is read, because the Parm calls below read nID and sysId
		// and the request body is decoded only once.
		request.setCharacterEncoding("GBK");
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		String url = httpRequest.getServletPath();
		Session_Bean bean_sess = (Session_Bean)httpRequest.getSession().getAttribute("bean_sess");
		int userId = bean_sess != null ? bean_sess.getUserid_Sess() : -1;
		
		// A new SystemTotal is built for every request, even when no path matches.
		SystemTotal st = new SystemTotal(ConnectionPool.getPool());
		// Matching uses endsWith, so the page is logged under any context prefix.
		if(url.endsWith("/RunInfo/InfoDisplay.jsp")){
			String nID = Parm.getValueStr(httpRequest,"nID","");
			// Only this branch passes the nID parameter (empty when absent) and the extra fixed
			// arguments of the longer addSystemLog overload.
			st.addSystemLog("信息栏目",userId,1,0,0,nID,"","",httpRequest);
		}
		else if(url.endsWith("/UserSzhbj/bgrclist.jsp")){
			st.addSystemLog("办公日程",userId,1,httpRequest);			
		}
		else if(url.endsWith("/gososMail.jsp")){
			st.addSystemLog("电子邮件",userId,1,httpRequest);						
		}	
		else if(url.endsWith("/Runoffice/logoffice.jsp")){
			st.addSystemLog("公文管理系统",userId,1,httpRequest);									
		}
		else if(url.endsWith("/Loginplus/go.jsp")){
			// sysId defaults to 0, which matches no branch, so nothing is logged then; the same
			// holds for any id other than 2, 3, 4 or 9.
			int sysid = Parm.getValueInt(httpRequest,"sysId",0);
			if(sysid == 2){
				st.addSystemLog("业务监管系统",userId,1,httpRequest);	
			}else if(sysid == 9){
				st.addSystemLog("应急管理系统",userId,1,httpRequest);
			}else if(sysid == 3){
				st.addSystemLog("环境数据中心",userId,1,httpRequest);
			}else if(sysid == 4){
				st.addSystemLog("地理信息平台",userId,1,httpRequest);
			}
			
		}
		
	

		// Reached only after logging, so an exception thrown while logging stops the request
		// before it gets here.
		chain.doFilter(request, response);
	
	}

	public void destroy() {
	}


	public static void main(String args[]) {

	}
}
