/*
 * Builds a two-level navigation tree for a picture or video library and renders each node as an
 * HTML link that opens in the "picmain" frame. getRootNode reads "sysid" from the request
 * parameters, defaulting to 1, opens a data operator on the inherited pool and returns the root
 * link. getLeafValue queries the type rows for that sysid, and getLeafEvent turns each row into a
 * file-list link. getRootNode must run before getLeafValue, because only it sets dataOp and sysId.
 */
package com.hr.piclib;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.tab;

/**类型树
 *
 */
public class PicLibTypeTree extends TreeDataImpl {

	/**
	 * Selects both the root label and the rows that getLeafValue loads; a value other than 1 or 2
	 * still queries, but the root is labelled as unknown.
	 */
	private int sysId = 1;// 系统编码 1:图片库 2:视频库
	private BaseDataOP dataOp = null;

	public PicLibTypeTree() {

	}

	public static void main(String[] args) {
		new PicLibTypeTree();
	}

	public String getRootNode() {
		// dataOp is created here rather than in the constructor, so getLeafValue would fail on a
		// null operator if this method had not run first.
		this.dataOp = new BaseDataOP(super.getPool());
		MyHash parmhash = this.getParmHash();
		// The second argument is the default used when the request has no "sysid" parameter.
		this.sysId = parmhash.get("sysid", 1);

		String rootname = null;
		if (this.sysId == 1) {
			rootname = "图片库";
		} else if (this.sysId == 2) {
			rootname = "视频库";
		} else {
			rootname = "未知类型";
		}
		StringBuffer rootrtn = new StringBuffer();
		rootrtn.append("<a href='../RunPicLib/typelist.jsp?sysid=").append(
				this.sysId).append("' target='picmain'>").append(rootname)
				.append("</a>");

		return rootrtn.toString();
	}

	public String[][] getNodeValue(String parentId) {
		return null;
	}

	public String getNodeEvent(String[] arr) {
		return null;
	}

	public String getLeafImg() {
		return this.getOpenImg();
	}

	public String[][] getLeafValue(String parentId) {
		IncString.formatInt(parentId);
		StringBuffer sqlb = new StringBuffer();
		// Rows come back as objid then name, which is the [0] and [1] layout getLeafEvent reads;
		// the rows are sorted by tabindex.
		sqlb.append("select objid,name from ").append(
				tab.get("fileLibType", "RunInfo"));
		sqlb.append(" where sysid=").append(this.sysId);
		sqlb.append(" order by tabindex");
		return this.dataOp.queryRowAndCol(sqlb.toString());
	}

    // 0:类型ID,1:类型名称
	public String getLeafEvent(String[] arr) {
		StringBuffer eventb = new StringBuffer();
		eventb.append("<a href='../RunPicLib/filelist.jsp?sysid=").append(
				this.sysId).append(
				"&typeid=");
		// Both values are escaped because they come from the database and are placed inside an
		// attribute and inside the link body.
		eventb.append(htmlEncode(arr[0])).append("' target='picmain'>");
		eventb.append(htmlEncode(arr[1])).append("</a>");
		return eventb.toString();
	}

	/**
	 * Returns "" for null. Escaping both quote kinds makes the result fit either attribute style,
	 * e.g. "A&B's" becomes "A&amp;B&#39;s".
	 */
	private static String htmlEncode(String value) {
		if (value == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
