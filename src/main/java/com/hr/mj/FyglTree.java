/*
 * Feeds a tree widget with the fygl_address hierarchy, using a different parent-window callback
 * per level. The root and flag=0 nodes call gotoaddresstype(id, name, flag), while flag=1 leaves
 * call gotofangyuanlist(id, name). Nodes are listed under a parent by getNodeValue and leaves by
 * getLeafValue. getNodeEvent makes one extra query per node to learn whether it has leaf children.
 * Names are escaped for JavaScript and for HTML before they go into each link.
 */
package com.hr.mj;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.tab;

public class FyglTree extends TreeDataImpl {

	private BaseDataOP dataOp;
	private Object pool = ConnectionPool.getPool();
	MyHash parmStr = null;

	public FyglTree() {
		dataOp = new BaseDataOP(pool);
		parmStr = getParmHash();
	}

	public String getRootNode() {
		String rootname = "房源管理系统";
		int superiorid = parmStr.get("superiorid", -1);
		String returnstr = "javascript:void(0)";
		if (superiorid > 0) {
			rootname = IncString.formatNull(parmStr.get("rootname"));
			// The root passes its flag as the quoted string '0', whereas node links pass an
			// unquoted 0 or 1.
			returnstr = "javascript:window.parent.gotoaddresstype(" + superiorid + ",'" + jsText(rootname) + "','0')";
		}
		return "<a href=\"" + returnstr + "\">" + htmlText(rootname) + "</a>";
	}

	private static String jsText(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	private static String htmlText(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	public String[][] getNodeValue(String parentid) {
		int parent_id = IncString.formatInt(parentid);
		if (parent_id < 1) {
			// 小于 1 或为非数字时
			parent_id = parmStr.get("superiorid", -1);
		}
		String sql = "select id,name,superiorid,flag from " + tab.get("fygl_address", "RunInfo") + " where superiorid='" + parent_id + "' and flag=0 order by tabindex";
		return dataOp.queryRowAndCol(sql);
	}

	public String getNodeEvent(String[] val) {
		String id = IncString.formatNull(val[0]);
		String name = IncString.formatNull(val[1]);
		// Rows from getNodeValue carry 0 here because that query filters on flag=0. The value is
		// raised to 1 when the lookup finds a flag=1 child; for example, a child id of 57 yields
		// the link gotoaddresstype(id,'...',1).
		int flag = IncString.formatNull(val[3], 0);// 为0时判断是否为末级节点
		if (flag == 0) {
			String sql = "select id from fygl_address where superiorid='" + id + "' and flag=1";
			int count = IncString.formatInt(dataOp.querySingleData(sql));
			if (count > 0) {
				flag = 1;
			}
		}
		String returnstr = "gotoaddresstype(" + id + ",'" + jsText(name) + "'," + flag + ")";
		return "<a href=\"javascript:window.parent." + returnstr + "\">" + htmlText(name) + "</a>";
	}

	public String getLeafImg() {
		return "img/file.gif";
	}

	public String[][] getLeafValue(String parentid) {
		int parent_id = IncString.formatInt(parentid);
		// Without the superiorid fallback used for nodes, a parentid below 1 is queried directly.
		String sql = "select id,name,superiorid from " + tab.get("fygl_address", "RunInfo") + " where superiorid='" + parent_id + "' and flag=1 order by tabindex";
		return dataOp.queryRowAndCol(sql);
	}

	public String getLeafEvent(String[] val) {
		String id = IncString.formatNull(val[0]);
		String name = IncString.formatNull(val[1]);
		// Leaves open the listing through gotofangyuanlist rather than gotoaddresstype, and pass
		// no flag.
		String returnstr = "gotofangyuanlist(" + id + ",'" + jsText(name) + "')";
		return "<a href=\"javascript:window.parent." + returnstr + "\">" + htmlText(name) + "</a>";
	}

	public static void main(String[] args) {

	}
}
