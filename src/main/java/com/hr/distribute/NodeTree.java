/*
 * Feeds the tree view with rows from the DistributeNodeInfo table. It returns the children of a
 * parent id ordered by tabindex and renders each child as a clickable span that calls
 * parent.showlist with the node's id, name and hierarchy. The leaf methods return null.
 */
package com.hr.distribute;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;

public class NodeTree extends TreeDataImpl {
	private BaseDataOP baseDataOP = null;
	private String nodeTable = "DistributeNodeInfo";
	public NodeTree() {
		baseDataOP = new BaseDataOP(this.getPool());
	}

	public String[][] getNodeValue(String parentid) {
		// Columns 0 to 2 (id, nodeName, hierarchy) are the ones getNodeEvent reads.
		return baseDataOP.queryRowAndCol("select id,nodeName,hierarchy,nodeCode,IPAddress from "+nodeTable+" where superid=" + sqlInt(parentid)+" order by tabindex");
	}

	private static String sqlInt(String value) {
		// Parsing to long lets only numeric text into the query, so " 12 " becomes "12" and "abc"
		// throws NumberFormatException; null yields "superid=null", which in SQL matches no row.
		return value == null ? "null" : String.valueOf(Long.parseLong(value.trim()));
	}

	public String getNodeEvent(String[] nodeValues) {
		// The name is escaped twice, once for the JavaScript string argument and once for the HTML
		// text shown.
		return ("<span onclick='parent.showlist("+nodeValues[0]+",\""+escJs(nodeValues[1])+"\",\""+nodeValues[2]+"\")' style='cursor:hand'>"+escHtml(nodeValues[1]))+"</span>";
	}

	private static String escJs(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c)) sb.append(c);
			else sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	private static String escHtml(String value) {
		// "&" is replaced first so the entities added afterwards are not escaped again.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	public String getRootNode() {
		// The root passes -1 as the only argument to parent.showlist.
		return ("<span onclick='parent.showlist(-1)' style='cursor:hand'>系统节点信息</span>");
	}

	public String[][] getLeafValue(String parentid) {
		return null;
	}

	public String getLeafEvent(String[] nodeValues) {
		return null;
	}
	

	public static void main(String[] args) {
		
	}
}
