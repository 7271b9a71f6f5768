/*
 * Holds three path values used when building HTML output: the web application's context path, its
 * file-system root, and a scheme-host-port prefix. The request constructor derives all three from
 * a servlet request, while the string constructor takes them as given. getAppHttp joins the prefix
 * and the context path through d.addHttpPath. The big5 flag is stored through setBig5.
 */
package com.hr.html;

import com.hr.util.d;

import javax.servlet.http.HttpServletRequest;

public class Html
{
  /**
   * 根容器的http访问路径,该路径根据servlet/jsp容器方式启动不同而值会有区别和变化
   */
  private String rootHttpPath = "";
  /**
   * 根容器的文件系统路径
   */
  private String rootRealPath = "";

  /**
   * 台湾,香港繁体输出Html,内容编码转换
   */
  private boolean big5 = false;


public void setBig5(boolean parm)
{
	this.big5 = parm;
}


  /**
   * 构造函数
   * @param request 待读取的request
   */
  public Html(HttpServletRequest request)
  {
	rootHttpPath = request.getContextPath();
	// An empty context path, which is what a root deployment gives, fails this test and becomes
	// "/". A path such as "/hr" passes and becomes "/hr/" after the next check.
	if(!rootHttpPath.startsWith("/"))
      rootHttpPath = "/";
	if(!rootHttpPath.endsWith("/"))
	  rootHttpPath = rootHttpPath + "/";
	rootRealPath = request.getSession().getServletContext().getRealPath("/");
	String prefix = request.getServerName();
	int port = request.getServerPort();
	String Protocol = request.getProtocol().toLowerCase();
	// getProtocol returns text such as "HTTP/1.1", so isSecure normally decides the scheme.
	if(request.isSecure() || Protocol.startsWith("https"))
	  httpServerAndPart = "https://" + prefix;
	else
	  httpServerAndPart = "http://" + prefix;
	if (port != 80){
	  httpServerAndPart += ":" + port;
	}
  }



  /**
   * 构造函数
   * @param httpPath 应用的http访问路径,该路径根据servlet/jsp容器方式启动不同而值会有区别和变化
   * @param RealPath 应用的文件系统路径
   * @param httpServerAndPart http方式下的服务器名和端口名，例如:http://localhost:9090
   */
  public Html(String httpPath,String RealPath,String httpServerAndPart)
  {
	rootHttpPath = httpPath;
	rootRealPath = RealPath;
	// Only this value is trimmed. A null argument throws NullPointerException here.
	this.httpServerAndPart = httpServerAndPart.trim();
  }

  /**
   * 取应用的http访问路径,该路径根据servlet/jsp容器方式启动不同而值会有区别和变化
   * @return 应用的http访问路径
   */
  public String getRootHttpPath(){  return rootHttpPath;}

  /**
   * 取应用的文件系统路径
   * @return 应用的文件系统路径
   */
  public String getRootRealPath(){  return rootRealPath;}

  /**
   * 简体中文标识
   */

  public static final int simpleChinese = 0;


  //----------------------------------Html模式相关的方法---------------------------------
  private String httpServerAndPart = null;

  /**
   * 取Html输出的http用的服务器名和端口名
   * @return 返回httpServerAndPart,例如:http://localhost:9090
   */
  public String getHttpServerAndPart(){
	return httpServerAndPart;
  }

  /**
   * 取应用的http的绝对路径
   * @return 返回应用的http访问根路径
   */
  public String getAppHttp(){
	return d.addHttpPath(httpServerAndPart,rootHttpPath);
  }


  public void main( String[] args ) throws Exception
  {
 }


}
