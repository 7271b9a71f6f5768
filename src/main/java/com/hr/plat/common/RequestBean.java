/*
 * Captures per-request context for platform code: the webapp root on disk and as a URL path, the
 * shared connection pool from the servlet context, the session user's id, department and name, and
 * a snapshot of all request parameters. ReportServlet and ResourceSet build one per request and
 * pass it to helpers, which read these values through its getters.
 */
package com.hr.plat.common;

import com.hr.basic.Parm;
import com.hr.data.Session_Bean;
import com.hr.dataAdmin.DataAdmin;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.MyList;
import com.hr.util.d;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class RequestBean {

  private String rootHttpPath=null;
  private String rootRealPath=null;
  private Object pool=null;
  
  /**
   * The -1 and empty defaults are always overwritten by the constructor.
   */
  private Session_Bean beanSess=null;
  private int userId=-1;
  private int deptId=-1;
  private String userCname="";
  
  private MyList parmList=new MyList();
  /**
   * Parameters are concatenated without URL encoding; for example, a=1 and b=x give "&a=1&b=x".
   */
  private String allParmString="";
  
  private HttpServletRequest httpRequest;
  public RequestBean(HttpServletRequest request) throws Exception{
    // The encoding must be set before the first parameter is read, or GBK values would decode
    // wrongly.
    request.setCharacterEncoding("GBK");
    this.httpRequest=request;
    this.rootRealPath=request.getSession().getServletContext().getRealPath("");
    this.rootHttpPath=d.addHttpPath(request.getContextPath(),"/");
    
    this.pool=request.getSession().getServletContext().getAttribute("mypool");
    // A bean_sess must be present, since the next line dereferences it; both servlets check for it
    // before constructing.
    this.beanSess=(Session_Bean)request.getSession().getAttribute("bean_sess");
    this.userId=beanSess.getUserid_Sess();
    this.deptId=beanSess.getDeptId_Sess();
    this.userCname=beanSess.getCnname_Sess();
    
    Enumeration en=request.getParameterNames();
    while(en.hasMoreElements()){
      String key=(String)en.nextElement();
      // Only the first value of a multi-valued parameter is kept.
      String val=request.getParameter(key);
      this.parmList.set(key,val);
      this.allParmString+="&"+key+"="+IncString.formatNull(val);
    }
  }

  public String getAllParmString() {
    return allParmString;
  }


  /**
   * 过滤请求串
   * @param request HttpServletRequest
   * @param fullNameOfNotInclude String
   * @param fullNameOfNeed String
   * @return String
   */
  public static String getFilterParmString(HttpServletRequest request,String fullNameOfNotInclude,String fullNameOfNeed){
    return DataAdmin.getParmString(request,fullNameOfNotInclude,fullNameOfNeed);
  }
 
  
  public HttpServletRequest getHttpServletRequest(){
    return this.httpRequest;
  }
  
  /**
   * Falls back to ConnectionPool.getPool() when the context has no "mypool" attribute, and caches
   * the result.
   */
  public Object getPool() {
    if (pool == null) {
      pool = ConnectionPool.getPool();
    }
    return pool;
  }

  public int getUserId_sess() { return userId; }

  public String getUserCname() { return userCname; }

  public Session_Bean getBean_sess() { return beanSess; }

  public int getUserDeptID_sess() { return deptId; }
  
  public String getRootHttpPath() { return rootHttpPath; }

  public String getRootRealPath() { return rootRealPath; }

  /**
   * Reads the live request through Parm with an empty default, not the parmList snapshot.
   */
  public String getParmValue(String parmName){
    return Parm.getValueStr(this.httpRequest,parmName,"");
  }
  
  public String[][] getAllParmKeyAndValue(){
    return this.parmList.getArr();
  }

  
  public static void main(String[] args) {
    
  }
}
