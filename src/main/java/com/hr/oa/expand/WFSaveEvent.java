/*
 * Contract for save hooks: exec receives the session, request and pool, and may throw.
 */
package com.hr.oa.expand;

import com.hr.data.Session_Bean;

import javax.servlet.http.HttpServletRequest;

/**
 * 异动保存逻辑数据
 */
public interface WFSaveEvent {

	public abstract void exec(Session_Bean sess, HttpServletRequest request,
			Object pool) throws Exception ;
}
