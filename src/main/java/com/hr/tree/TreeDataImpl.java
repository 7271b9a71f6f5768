/*
 * Defines the data source that TreeImpl queries to draw a tree. Subclasses supply the root label,
 * the node and leaf rows under a parent id, and the display text for each row. The base class
 * keeps the user id, context path, pool and request parameters that the renderer passes in. Hook
 * methods return null by default, which makes the renderer fall back to the abstract methods or
 * leave out optional rows.
 */
package com.hr.tree;

import com.hr.data.Session_Bean;
import com.hr.util.MyHash;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public abstract class TreeDataImpl {
	/**
	 * Filled only by setParmHash from the "bean_sess" session attribute, so it stays null until
	 * that call.
	 */
	protected Session_Bean bean_sess = null;
	protected int userid = 0;
	protected String contextpath = "";
	Object pool = null;
	MyHash parmHash = new MyHash();
	String parmStr = "";

	public MyHash getParmHash() {
		return parmHash;
	}

	public void setUserId(int userid) {
		this.userid = userid;
	}

	public void setContextPath(String contextpath) {
		this.contextpath = contextpath;
	}

	public void setPool(Object pool) {
		this.pool = pool;
	}

	// ----------- 具体子类使用 -------------------------------------------------------

	public int getUserid() {
		return this.userid;
	}

	public Object getPool() {
		return pool;
	}

	/**
	 * Copies every request parameter into parmHash and appends each as "&key=value" to parmStr,
	 * except treename in any letter case. For example, parentid=5 and treename=dept give
	 * "&parentid=5". Neither store is cleared, so a second call appends to parmStr again.
	 */
	public void setParmHash(HttpServletRequest request) {
		/** 取会话对象 */
		bean_sess = (Session_Bean) request.getSession().getAttribute("bean_sess");

		/** 取传过来的参数 */
		Enumeration en = request.getParameterNames();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			String val = request.getParameter(key);
			parmHash.setIgnoreCase(key, val);

			// treename 不拼入参数串
			if (key != null && key.equalsIgnoreCase("treename")) {
			} else {
				parmStr += "&" + key + "=" + com.hr.util.IncString.formatNull(val);
			}
		}
	}

	public String getParmStr() {
		return parmStr;
	}

	/**
	 * 得到根节点的显示
	 */
	public abstract String getRootNode();

	/**
	 * 由父节点ID获得子节点列表
	 * 
	 * @param parentid
	 *            String 父节点ID号
	 * @return String[][] 数组信息的组织0-id号,1-名称
	 */
	public abstract String[][] getNodeValue(String parentid);

	/**
	 * 从数组信息组装成节点显示字符.
	 */
	public abstract String getNodeEvent(String[] arry);

	/**
	 * 由父节点ID获得叶子节点列表
	 * 
	 * @param parentid
	 *            String 父节点ID号
	 * @return String[][] 数组信息的组织0-id号,1-名称
	 */
	public abstract String[][] getLeafValue(String parentid);

	/**
	 * 从数组信息组装成叶子节点显示字符.
	 */
	public abstract String getLeafEvent(String[] arry);

	/**
	 * 由父节点ID获得节点与叶子一体的列表
	 * 
	 * @param parentid
	 *            String 父节点ID号
	 * @return String[][] 数组信息的组织0-id号,1-名称,2-获得的是节点还是叶子0,叶子1,节点
	 */
	public String[][] getNodeAndLeafValues(String parentid) {
		// Null makes TreeImpl ask getNodeValue and getLeafValue instead. A subclass that returns
		// rows must put 0 in column 2 for a leaf and any other number for a node.
		return null;
	}

	/**
	 * 从数组信息组装成叶子节点显示字符列表.
	 * 
	 * @param val 节点基本构成信息
	 * 
	 * @return 0-显示内容 1-图标
	 */
	public String[] getLeafEventArray(String[] val) {
		return null;
	}

	/**
	 * 全部人员项的显示字符列表.
	 * 
	 * @param val 节点基本构成信息
	 * 
	 * @return 0-显示内容 1-图标
	 */
	public String[] getLeafallArray(String[] val) {
		return null;
	}

	/**
	 * 从数组信息组装成节点显示字符列表.
	 * 
	 * @param val 节点基本构成信息
	 * 
	 * @return 0-显示内容 1-图标
	 */
	public String[] getNodeEventArray(String[] val) {
		// Null makes TreeImpl use getNodeEvent and the default folder images. When element 1 is
		// given, it is a path prefix to which "_open.gif" and "_close.gif" are appended.
		return null;
	}

	public String getNodeowner() {
		// A non-null value makes TreeImpl.getLeafStr group the child nodes under an extra row that
		// shows this text. getLeafowner does the same for leaves.
		return null;
	}

	public String getLeafowner() {
		return null;
	}

	public String getLeafall() {
		return null;
	}

	public String getOpenImg() {
		return "img/open.gif";
	}

	public String getColseImg() {
		return "img/close.gif";
	}

	public String getFolderOpenImg() {
		return "img/folder_open.gif";
	}

	public String getFolderColseImg() {
		return "img/folder_close.gif";
	}

	public String getLeafImg() {
		return "img/d2.gif";
	}

	public String getRootOpenImg() {
		return "img/home_open.gif";
	}
	
	public String getRootCloseImg() {
		return "img/home_close.gif";
	}

	public String getBodyCss() {
		return "";
	}

	/**
	 * 节点是否展开
	 * 
	 * @param nodeid
	 */
	public boolean isExtractNode(String nodeid) {
		// Returning true makes TreeImpl fetch this node's children at once and render them
		// expanded.
		return false;
	}

	public int getRootID() {
		// Root parent id used by TreeImpl.getNodeStr, read from the "parentid" parameter with -1
		// passed as the fallback.
		return parmHash.get("parentid", -1);
	}
}
