/*
 * Implements HttpServletRequest for code that needs a request object when no servlet request
 * exists. Parameter lookups read a local map filled by setParameter first and fall back to an
 * optional wrapped request; the other methods ignore the wrapped request and return fixed values
 * such as "", 0, false or null. A name set through setParameter shadows the wrapped request's
 * value in getParameter, getParameterValues and getParameterNames.
 */
package com.hr.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * HRHttpReq 在没有request到时使用！
 */
public class HRHttpReq implements HttpServletRequest {

	/**
	 * May be null; only the three parameter lookup methods read it.
	 */
	private HttpServletRequest wrappedRequest;

	private Map attributes;
	/**
	 * Each value is a String or a String[], depending on which setParameter overload stored it; a
	 * later call for the same name replaces the earlier value whatever its type.
	 */
	private Map parameters;

	/**
	 * 创建不包装任何请求的对象
	 */
	public HRHttpReq() {
		// With nothing wrapped, only names given to setParameter are visible.
		this(null);
	}

	/**
	 * 创建包装指定请求的对象，未设置的参数从被包装的请求中读取
	 * 
	 * @param _request
	 *            被包装的请求，可为null
	 */
	public HRHttpReq(HttpServletRequest _request) {
		super();
		this.wrappedRequest = _request;
		this.attributes = new HashMap();
		this.parameters = new HashMap();
	}

	/**
	 * 设置请求参数值
	 * 
	 * @param parameterName
	 *            参数名称
	 * @param parameterValue
	 *            参数值
	 */
	public void setParameter(String parameterName, String parameterValue) {
		parameters.put(parameterName, parameterValue);
	}

	/**
	 * 设置请求参数值
	 * 
	 * @param parameterName
	 *            参数名称
	 * @param parameterValues
	 *            参数值
	 */
	public void setParameter(String parameterName, String[] parameterValues) {
		parameters.put(parameterName, parameterValues);
	}

	// ---------------------------------------------- ServletRequest Methods

	@Override
	public Object getAttribute(String name) {

		// setAttribute stores nothing, so every name yields null.
		return null;

	}

	@Override
	public Enumeration getAttributeNames() {

		return null;

	}

	@Override
	public String getAuthType() {

		return "";

	}

	@Override
	public String getCharacterEncoding() {

		return "";

	}

	@Override
	public int getContentLength() {
		return 0;
	}

	@Override
	public String getContentType() {
		return "";
	}

	@Override
	public String getContextPath() {
		return "";

	}

	@Override
	public Cookie[] getCookies() {

		return null;

	}

	@Override
	public long getDateHeader(String name) {
		return 0;
	}

	@Override
	public String getHeader(String name) {
		// No header lookup finds a value: this returns "", the numeric forms return 0, and the
		// enumeration forms return null.
		return "";

	}

	@Override
	public Enumeration getHeaderNames() {

		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Enumeration getHeaders(String name) {
		return null;
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {

		return null;
	}

	@Override
	public int getIntHeader(String name) {
		return 0;

	}

	@Override
	public Locale getLocale() {
		return null;

	}

	@Override
	public Enumeration getLocales() {

		return null;
	}

	@Override
	public String getMethod() {

		return "";
	}

	@Override
	public String getParameter(String parameterName) {
		String parameterValue = null;
		// It uses containsKey rather than a null check, so a name set with a null value returns
		// null instead of reaching the wrapped request.
		if (parameters.containsKey(parameterName)) {
			Object val = parameters.get(parameterName);
			if (val instanceof String[]) {
				// Example: after setParameter("ids", new String[]{"3","4"}) this returns "3"; an
				// empty array throws ArrayIndexOutOfBoundsException.
				parameterValue = ((String[]) val)[0];
			} else {
				parameterValue = (val == null) ? null : String.valueOf(val);
			}
		} else if (wrappedRequest != null) {
			parameterValue = wrappedRequest.getParameter(parameterName);
		}
		return parameterValue;
	}

	@Override
	public Map getParameterMap() {
		// Returns null even when parameters are set; only the lookup methods see them.
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Enumeration getParameterNames() {

		// Local names come first in HashMap order, then wrapped names not yet listed, so each name
		// appears once.
		List keys = new ArrayList();
		for (Iterator it = parameters.keySet().iterator(); it.hasNext();) {
			keys.add(it.next());
		}
		if (wrappedRequest != null) {
			for (Enumeration en = wrappedRequest.getParameterNames(); en
					.hasMoreElements();) {
				Object obj = en.nextElement();
				if (!keys.contains(obj)) {
					keys.add(obj);
				}
			}
		}

		return new EnumerationImpl(keys);
	}

	@Override
	public String[] getParameterValues(String parameterName) {
		String[] parameterValues = null;
		if (parameters.containsKey(parameterName)) {
			Object val = parameters.get(parameterName);
			if (val instanceof String[]) {
				// The stored array itself is returned, so changes the caller makes to it show up
				// in later lookups.
				parameterValues = (String[]) val;
			} else {
				// A single String comes back wrapped in a one-element array.
				parameterValues = (val == null) ? null : new String[] { String.valueOf(val) };
			}
		} else if (wrappedRequest != null) {
			parameterValues = wrappedRequest.getParameterValues(parameterName);
		}
		return parameterValues;
	}

	@Override
	public String getPathInfo() {
		return "";
	}

	@Override
	public String getPathTranslated() {
		return "";

	}

	@Override
	public String getProtocol() {

		return "";

	}

	@Override
	public String getQueryString() {

		return "";
	}

	@Override
	public BufferedReader getReader() throws IOException, IllegalStateException {
		return null;

	}

	@Override
	@SuppressWarnings("deprecation")
	public String getRealPath(String path) {

		return "";
	}

	@Override
	public String getRemoteAddr() {

		return "";
	}

	@Override
	public String getRemoteHost() {

		return "";
	}

	@Override
	public String getRemoteUser() {

		return "";
	}

	@Override
	public RequestDispatcher getRequestDispatcher(String path) {

		return null;
	}

	@Override
	public String getRequestURI() {

		return "";
	}

	@Override
	public StringBuffer getRequestURL() {

		return null;
	}

	@Override
	public String getRequestedSessionId() {

		return "";
	}

	@Override
	public String getScheme() {

		return "";

	}

	@Override
	public String getServerName() {
		return "";

	}

	@Override
	public int getServerPort() {
		return 0;

	}

	@Override
	public String getServletPath() {
		return "";
	}

	@Override
	public HttpSession getSession() {
		// No session exists here; both getSession forms return null, even when creation is
		// requested.
		return null;
	}

	@Override
	public HttpSession getSession(boolean create) {
		return null;

	}

	@Override
	public Principal getUserPrincipal() {
		return null;

	}

	@Override
	public boolean isRequestedSessionIdFromCookie() {
		return false;
	}

	@Override
	public boolean isRequestedSessionIdFromURL() {
		return false;
	}

	@Override
	public boolean isRequestedSessionIdFromUrl() {
		return false;
	}

	@Override
	public boolean isRequestedSessionIdValid() {
		return false;

	}

	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	public boolean isUserInRole(String role) {
		return false;

	}

	@Override
	public void removeAttribute(String name) {

	}

	@Override
	public void setAttribute(String name, Object value) {

	}

	/**
	 * The encoding is ignored, so getCharacterEncoding keeps returning "".
	 */
	@Override
	public void setCharacterEncoding(String arg0)
			throws UnsupportedEncodingException {

	}

	public static void main(String[] args) {

	}

}
