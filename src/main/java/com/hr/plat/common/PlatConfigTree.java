/*
 * Builds the HTML for a tree whose shape comes from configured XML: a root link, branch nodes and
 * leaf links, each an anchor with a right-click handler plus a hidden spacer image whose onload
 * passes the row's values to a page script. loadTreeInfo parses the XML into a TreeXMLDataInfo
 * once and caches it in treeInfo. The XML comes either from a stored app record keyed by
 * appUniqueID or from a field definition of a table or info document. getRootNode, getNodeValue
 * and getLeafValue load that state, while getNodeEvent and getLeafEvent only read it, so one of
 * the loaders must run first.
 */
package com.hr.plat.common;

import com.hr.plat.strus.CommonParm;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;

public class PlatConfigTree extends TreeDataImpl {
	/**
	 * Null until loadTreeInfo first runs, then reused for the life of this object, so request
	 * parameters are read only on that first load.
	 */
	private TreeXMLDataInfo treeInfo;
	
	public PlatConfigTree(){
		
	}
	
	public String getLeafEvent(String[] val) {
		String leafnodeId = val[0];

		String displayName = treeInfo.getLeafName(val);
		String hrefurl = treeInfo.getLeafHrefURL();
		String target = treeInfo.getLeafHrefTarget();

		if (hrefurl == null || hrefurl.trim().equals(""))
			hrefurl = "javascript:void(0)";
		if (target == null || target.trim().equals(""))
			target = "_self";
		String args = null;
		// val[0] is the row id, and all of val becomes a quoted, comma-separated argument list,
		// e.g. {"7","Sales"} gives '7','Sales'.
		for (int i = 0; i < val.length; i++) {
			if (i == 0)
				args = "'" + escapeJsString(val[i]) + "'";
			else
				args += ",'" + escapeJsString(val[i]) + "'";
		}
		String nodeStr = "<a id='node_"
				+ escapeHtmlAttr(leafnodeId)
				+ "' href='"
				+ hrefurl
				+ "' target='"
				+ target
				+ "' oncontextmenu=\"newDisplayRightMouse("
				+ args
				+ ");return false;\">"
				+ displayName
				+ "</a>";
		// The hidden image exists only so its onload runs formatLeafImg with the same arguments
		// once the markup is in the page.
		nodeStr += "<img style='display:none' src='img/spacer.gif' onload=\"formatLeafImg("+args+")\">";

		return nodeStr;
	}

	public String getLeafImg() {
		return "img/file.gif";
	}

	public String[][] getLeafValue(String parentid) {
		loadTreeInfo();

		return treeInfo.getLeafArray();
	}

	public String[] getNodeEventArray(String[] val) {
		// Pairs the node markup with the fixed image base "img/folder".
		return new String[] { getNodeEvent(val), "img/folder" };
	}

	public String getNodeEvent(String[] val) {
		String nodeId = val[0];

		String displayName = treeInfo.getNodeName(val);
		String hrefurl = treeInfo.getNodeHrefURL();
		String target = treeInfo.getNodeHrefTarget();

		if (hrefurl == null || hrefurl.trim().equals(""))
			hrefurl = hrefurl = "javascript:displaymember(\"" + escapeJsString(val[0]) + "\")";
		if (target == null || target.trim().equals(""))
			target = "_self";

		String args = null;
		for (int i = 0; i < val.length; i++) {
			if (i == 0)
				args = "'" + escapeJsString(val[i]) + "'";
			else
				args += ",'" + escapeJsString(val[i]) + "'";
		}
		String nodeStr = "<a id='node_"
				+ escapeHtmlAttr(nodeId)
				+ "' href='"
				+ hrefurl
				+ "' target='"
				+ target
				+ "' oncontextmenu=\"newDisplayRightMouse("
				+ args
				+ ");return false;\">"
				+ displayName
				+ "</a>";
		nodeStr += "<img style='display:none' src='img/spacer.gif' onload=\"formatNodeImg("+args+")\">";

		return nodeStr;
	}

	public String[][] getNodeValue(String parentid) {
		loadTreeInfo();

		return treeInfo.getNodeArray();
	}

	public String getRootNode() {

		loadTreeInfo();

		String displayName = treeInfo.getRootName();
		String hrefurl = treeInfo.getRootHrefURL();
		String target = treeInfo.getRootHrefTarget();

		if (hrefurl == null || hrefurl.trim().equals(""))
			hrefurl = "javascript:displaymember(\"" + "0" + "\")";
		if (target == null || target.trim().equals(""))
			target = "_self";

		// Only the root markup includes plattree.js.
		String nodeStr = "<script src='../RunPlat/js/plattree.js'></script>"
				+ "<a id='node_root' href='" + hrefurl + "' target='" + target
				+ "' oncontextmenu=\"newDisplayRightMouse();return false;\">"
				+ displayName + "</a>";
		nodeStr += "<img style='display:none' src='img/spacer.gif' onload=\"formatNodeImg(0)\">";

		return nodeStr;
	}

	private void loadTreeInfo() {
		String appUniqueID = this.getParmHash().getIgnoreCase("appUniqueID");
		String tablefieldname = this.getParmHash().getIgnoreCase(
				"tablefieldname");
		String tableid = this.getParmHash().getIgnoreCase("tableid");
		// In development mode the "_develop" variant of the app table is queried.
		String sign=bean_sess.getOtherPro("isDevelop"); //表示开发模式、正常运行模式
		boolean isDevelop=sign.equals("true");
		
		if (treeInfo == null) {
			String treexml = null;
			if (!appUniqueID.equals("")) {

				String tabName = CommonParm.getDevelopingDataListAppTab();
				if (isDevelop) tabName += "_develop";
				String[] infoArr = RecordList.getListSet(appUniqueID,
						tabName, new BaseDataOP(this.getPool()), userid);
				// Element 3 of the stored record holds the tree XML.
				treexml = IncString.formatNull(infoArr[3]);

			} else if (!tableid.equals("") && !tablefieldname.equals("")) {
				// A ".tree" suffix is cut before matching, e.g. "dept.tree" becomes "dept".
				if(tablefieldname.endsWith(".tree")){
					tablefieldname=tablefieldname.substring(0,tablefieldname.indexOf(".tree"));
				}
				String[][] fields = null;
				// Ids with the five-character "info_" prefix name an info document whose id
				// follows the prefix; any other id names a table.
				if (tableid.startsWith("info_")) {
					InfoDocument infoop = InfoDocument.buildInfoDocument(this
							.getUserid(), tableid.substring(5), new BaseDataOP(
							this.getPool()));
					fields = infoop.getDefineAdvancfields();
				} else {
					TableBean tableBean = TableBean.buildTableBean(tableid,
							new BaseDataOP(this.getPool()));
					fields = tableBean.getFields();
				}

				int fieldsLen = fields == null ? 0 : fields.length;
				for (int i = 0; i < fieldsLen; i++) {
					// Matches the field name exactly or after "." or "_cx_", e.g. "t.dept" and
					// "q_cx_dept" both match field "dept"; the first match wins and its column 8
					// holds the tree XML.
					if (tablefieldname.endsWith("." + fields[i][0])
							|| tablefieldname.equals(fields[i][0])
							|| tablefieldname.endsWith("_cx_" + fields[i][0])) {
						treexml = fields[i][8];
						break;
					}
				}
			}

			// With no XML found, a one-node tree named testroot is used.
			if (treexml == null) { //treexml为空时使用默认的树
				treexml = "<tree rootId=\"1\"><name><![CDATA[testroot]]></name><url href=\"\"><![CDATA[]]></url></tree>";
			}
			this.treeInfo = new TreeXMLDataInfo(this, treexml, this.getParmHash());
		}

	}

	private static String escapeJsString(String s) {
		String str = String.valueOf(s);
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities for use in a quoted attribute; null
	 * is rendered as "null".
	 */
	private static String escapeHtmlAttr(String s) {
		String str = String.valueOf(s);
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Only constructs an instance, with no tree loaded.
	 */
	public static void main(String[] args) {
		new PlatConfigTree();
	}

}
