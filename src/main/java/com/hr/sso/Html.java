/*
 * Holds a site's context path, its real file-system path and its scheme-host-port prefix, taken
 * from a servlet request or passed in directly, and returns them through getters.
 */
package com.hr.sso;

import javax.servlet.http.HttpServletRequest;

	public  class Html {
	//网站的虚拟路径,比如DXconfig1.0/
	private String rootHttpPath="";
	//网站的真实路径,比如c:\Tomcat\webapps\DXconfig1.0
	private String rootRealPath="";
	//
	private boolean big5=false;

	//简体中文
	public static final int simpleChinese=0;

	//路径头部，如 http://host:8001，端口为80时省略端口
	private String httpServerAndPart=null;



	public void setBig5(boolean parm){
		big5=parm;
	}

	/**
	 * 构造函数,用于servlet
	 * @param request HttpServletRequest
	 */
	public Html(HttpServletRequest request){
		rootHttpPath =request.getContextPath();

		// An empty context path, which the root web application returns, is replaced by "/".
		if (!rootHttpPath.startsWith("/")){//如果不是以/开头
			rootHttpPath="/";
		}

		rootRealPath = request.getSession().getServletContext().getRealPath("/");
		String prefix=request.getServerName();
		int port=request.getServerPort();
		httpServerAndPart="http://"+prefix;
		if(port !=80){
			httpServerAndPart=httpServerAndPart+":"+port;
		}

	}

	/**
	 * 构造函数
	 * @param httpPath String
	 * @param RealPath String
	 */
	public Html(String httpPath,String RealPath,String httpServerAndPart)
	{
		rootHttpPath=httpPath;
		rootRealPath=RealPath;
		// Only the prefix is trimmed; the two paths are stored as given.
		this.httpServerAndPart=httpServerAndPart.trim();
	}
/**
 * 网站的虚拟路径,比如/DXconfig1.0/
 * @return String
 */
	public String getRootHttpPath()
	{
		return rootHttpPath;
	}

	/**
	 * 网站的真实路径,比如c:\Tomcat\webapps\DXconfig1.0
	 * @return String
	 */
	public String getRootRealPath()
	{
		return rootRealPath;
	}

	public String getHttpServerAndPart(){
		return httpServerAndPart;
	}

	}
