/*
 * Base for form load hooks: the setters store the pool, request and session for subclasses, which
 * return control values through getControlValues and extra script through getScript.
 */
package com.hr.oa.expand;

import com.hr.data.Session_Bean;
import com.hr.util.MyHash;

import javax.servlet.http.HttpServletRequest;

/**
 * 表单内容加载事件
 */
public abstract class WFormLoadEvent {
	protected Session_Bean bean_sess=null;
	protected HttpServletRequest request=null;
	protected Object pool;
	
	public void setPool(Object _pool){
		pool=_pool;
	}
	
	public void setRequest(HttpServletRequest _request){
		request=_request;
	}
	
	public void setSession_Bean(Session_Bean _bean_sess){
		bean_sess=_bean_sess;
	}
	
	/**
	 * 需返回控件赋值的参数，返回Hash值
	 * @return
	 */
	public abstract  MyHash getControlValues();
	/**
	 * 需辅助执行的脚本
	 * @return
	 */
	public abstract  String getScript();
	
	public static void main(String[] args){
		
	}
}
