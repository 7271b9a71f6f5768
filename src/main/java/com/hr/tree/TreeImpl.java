/*
 * Renders a tree as nested HTML tables from a TreeDataImpl subclass that is loaded by class name.
 * The mode field decides what buildNode fetches and what it emits. getNodeStr sets mode 0 for the
 * whole tree and getLeafStr sets mode 1 for the children of one parent. The list builders then
 * switch mode to 2, 3 or 4 for each row. buildNodeRow may recurse in mode 1 for nodes the data
 * source marks as expanded. Call setTreeDataImplParmHash before rendering so the data source sees
 * the request parameters.
 */
package com.hr.tree;

import com.hr.util.BaseDataOP;
import com.hr.util.Log;

import javax.servlet.http.HttpServletRequest;

public class TreeImpl extends BaseDataOP {

	/**
	 * Blank cell placed left of every child block; it creates the visible indent of each tree
	 * level.
	 */
	private String indent = "&nbsp;&nbsp;&nbsp;";
	private String treeClass = "";
	// 创建树的模式 0得到树内容 1得到叶子 2得到节点 3 得到叶子 4全部叶子 5 子部门 6 人员
	private int mode = 0;

	private int userId = -1; // 取的树需要使用到的userid
	private String currentText = ""; // 当前的处理节点的显示
	private String rootNodeName = ""; // 根节点显示文字
	/**
	 * True only after getNodeStr. While false, ids and names are escaped for a double-quoted
	 * JavaScript string. Once getNodeStr has run, it stays true for this instance.
	 */
	private boolean doubleQuote = false;
	private String contextPath = "/";
	private TreeDataImpl dataImpl = null;
	private boolean nodeFound = false;
	private boolean leafFound = false;

	/**
	 * 根据一个树构造加入相应的条件
	 */
	public TreeImpl(Object pool, String treeclass, int UserId_sess, String contextPath) {
		super(pool);
		this.treeClass = treeclass;
		this.userId = UserId_sess;
		this.contextPath = contextPath;

		try {
			// A bare name such as "TreeSample" resolves to "com.hr.tree.TreeSample". Names that
			// start with either listed package prefix are used as they stand.
			String classPosition = "com.hr.tree." + treeclass;
			if (treeclass.startsWith("com.hr") || treeclass.startsWith("com.crfchina")) {
				classPosition = treeclass;
			}

			// Throws if the class does not extend TreeDataImpl or has no usable no-argument
			// constructor. The catch logs the error and rethrows it as IllegalArgumentException.
			Class<? extends TreeDataImpl> dataClass = this.getClass().getClassLoader().loadClass(classPosition).asSubclass(TreeDataImpl.class);
			dataImpl = dataClass.newInstance();

			dataImpl.setUserId(UserId_sess);
			dataImpl.setContextPath(contextPath);
			dataImpl.setPool(pool);
		} catch (Exception e) {
			Log.error(this, e);
			throw new IllegalArgumentException("Cannot create tree class: " + treeclass, e);
		}
	}

	public TreeDataImpl getDataimpl() {
		return this.dataImpl;
	}

	public void setTreeDataImplParmHash(HttpServletRequest request) {
		this.dataImpl.setParmHash(request);
	}

	public String getParmStr() {
		return this.dataImpl.getParmStr();
	}

	public static void main(String[] args) {

	}

	/** 全树数据 */
	public String getNodeStr() {
		mode = 0;
		this.doubleQuote = true;

		// The int root id becomes the parent id string, for example -1 becomes "-1". Mode 0 reads
		// no row array, so null is passed.
		return buildNode(dataImpl.getRootID() + "", null);

	}

	/**
	 * Trims the name, replaces the double quote with a typographic quote, and removes ' : and ;.
	 * For example, " A'B:C " becomes "ABC", and null becomes "".
	 */
	private String filterName(String dispalyName) {
		if (dispalyName == null) {
			return "";
		}
		dispalyName = dispalyName.trim();
		dispalyName = com.hr.util.IncString.str_Replace(dispalyName, "\"", "“");
		dispalyName = com.hr.util.IncString.str_Replace(dispalyName, "'", "");
		dispalyName = com.hr.util.IncString.str_Replace(dispalyName, ":", "");
		dispalyName = com.hr.util.IncString.str_Replace(dispalyName, ";", "");

		return dispalyName;
	}

	/**
	 * 按当前模式创建树内容
	 * 
	 * @param parentId
	 *            父节点ID
	 * @param arry
	 *            数组内容
	 */
	private String buildNode(String parentId, String[] arry) {
		// Works in two passes: the first switch gathers data for the current mode and the second
		// emits the HTML. Modes 0 and 1 use parentId, modes 2 and 3 use arry[0] as the id, mode 4
		// uses the fixed id -1, and modes 5 and 6 reuse parentId.
		StringBuffer str = new StringBuffer();
		String id = "-1";
		String dispalyName = "未定义";
		String functionName = "javascript:void(0)";
		String target = "";

		String[][] nodevalues = new String[0][0];
		String[][] lefavalues = new String[0][0];
		String[][] nodeANDlefavalues = new String[0][0];

		nodeFound = false;
		leafFound = false;

		// A null target tells the row builders to use the default folder or leaf images.
		target = null;

		switch (mode) {
		case 0: {
			rootNodeName = dataImpl.getRootNode();
			// The combined list wins. The separate lists are asked for only when it is null, so an
			// empty combined array means the parent has no children.
			nodeANDlefavalues = dataImpl.getNodeAndLeafValues(parentId);
			if (nodeANDlefavalues == null) {
				nodevalues = dataImpl.getNodeValue(parentId);
				lefavalues = dataImpl.getLeafValue(parentId);
			}
			break;
		}

		case 1: {
			nodeANDlefavalues = dataImpl.getNodeAndLeafValues(parentId);
			if (nodeANDlefavalues == null) {
				nodevalues = dataImpl.getNodeValue(parentId);
				lefavalues = dataImpl.getLeafValue(parentId);
			}
			break;
		}
		case 2: {
			id = arry[0];

			String[] tempnode = dataImpl.getNodeEventArray(arry);
			if (tempnode != null) {
				// Element 0 is the HTML shown in the row and element 1 is the image used for it.
				dispalyName = tempnode[0];
				target = tempnode[1];
			} else {
				dispalyName = dataImpl.getNodeEvent(arry);
				target = null;
			}

			break;
		}
		case 3: {
			id = arry[0];
			String[] temp = dataImpl.getLeafEventArray(arry);
			if (temp != null) {
				dispalyName = temp[0];
				target = temp[1];
			} else {
				dispalyName = dataImpl.getLeafEvent(arry);
				target = null;
			}

			break;
		}
		case 4: {
			id = "-1";
			String[] temp = dataImpl.getLeafallArray(arry);
			if (temp != null) {
				dispalyName = temp[0];
				target = temp[1];
			} else {
				dispalyName = dataImpl.getLeafall();
				target = null;
			}

			break;
		}
		case 5: {
			id = parentId;
			dispalyName = dataImpl.getNodeowner();
			break;
		}

		case 6: {
			id = parentId;
			dispalyName = dataImpl.getLeafowner();
			break;
		}

		default:
			break;
		}

		switch (mode) {
		case 0: {
			str.append("<table id='table_0' name='table_0' border='0' width='336' cellspacing='0' cellpadding='0' >");

			// The root header row, with id 0, is drawn only when getRootNode returns non-empty
			// text.
			if (!dataImpl.getRootNode().equals("")) {
				str.append("<tr style='color: #000099;'>");
				str.append("<td width='36'  nowrap valign='top' onclick='displaymember(0)'>");
				str.append("<img id='img_0' src='" + dataImpl.getOpenImg() + "' style='cursor:hand' >");
				str.append("<img id='folder_0' src='" + dataImpl.getRootOpenImg() + "' style='cursor:hand'>");
				str.append("</td>");
				str.append("<td width='300'  style='cursor:hand' id='treerootnode'>");
				str.append(rootNodeName);
				str.append("</td>");
				str.append("</tr>");
			}

			str.append("<tr  id='tr_0' style='display:'>");
			str.append("<td width='336' colspan='2'> ");
			str.append("<table width='100%' cellspacing='0' cellpadding='0'>");
			str.append("<td>" + this.indent + "</td>");

			str.append("<td>");
			str.append("<div id=divmem_0 style='display:'>");
			if (nodeANDlefavalues != null) {
				int nodeflag = 0;
				for (int k = 0; k < nodeANDlefavalues.length; k++) {
					// A missing flag counts as 0, which means a leaf. Each entry is rendered as
					// its own one-row list so nodes and leaves keep the order the data source
					// gave.
					nodeflag = com.hr.util.IncString.formatNull(nodeANDlefavalues[k][2], 0);
					if (nodeflag == 0) { // 叶子
						str.append(buildLeafList(new String[][] { nodeANDlefavalues[k] }));
					} else {
						str.append(buildNodeList(new String[][] { nodeANDlefavalues[k] }));
					}
				}
			} else {
				str.append(buildNodeList(nodevalues));
				str.append(buildLeafList(lefavalues));
			}
			str.append("</div>");
			str.append("</td>");

			str.append("</table>");
			str.append("</td>");
			str.append("</tr>");

			str.append("</table>");
			break;
		}
		case 1: {

			if (nodeANDlefavalues != null) {
				int nodeflag = 0;
				for (int k = 0; k < nodeANDlefavalues.length; k++) {
					nodeflag = com.hr.util.IncString.formatNull(nodeANDlefavalues[k][2], 0);
					if (nodeflag == 0) { // 叶子
						str.append(buildLeafList(new String[][] { nodeANDlefavalues[k] }));
					} else {
						str.append(buildNodeList(new String[][] { nodeANDlefavalues[k] }));
					}
				}
			} else {
				String tempstr = buildNodeList(nodevalues);
				StringBuffer tempnodestr = new StringBuffer();
				boolean exec = false;
				// 获得所有子部门 /人员时增加显示拥有的子部门和人员
				if (dataImpl.getNodeowner() != null && !tempstr.equals("")) {
					exec = true;
					mode = 5;
					tempnodestr.append(buildNode(parentId, arry));
					tempnodestr.insert(tempnodestr.indexOf("</div>"), tempstr);
					tempstr = tempnodestr.toString();
				}
				str.append(tempstr);
				tempstr = buildLeafList(lefavalues);
				tempnodestr = new StringBuffer();
				if (dataImpl.getLeafowner() != null && !tempstr.equals("")) {
					exec = true;
					mode = 6;
					tempnodestr.append(buildNode(parentId, arry));
					tempnodestr.insert(tempnodestr.indexOf("</div>"), tempstr);
					tempstr = tempnodestr.toString();
				}
				str.append(tempstr);

				// Group rows are bare tr elements, so when one was added the whole result is
				// wrapped in a table.
				if (exec) {
					str.insert(0, tableStart());
					str.append(tableEnd());
				}
			}

			break;
		}

		// 节点的输出
		case 2: {
			str.append(this.buildNodeRow(id, dispalyName, functionName, target, false));
			break;
		}

		// 叶子的输出
		case 3: {
			str.append(this.buildLeafRow(id, dispalyName, functionName, target));
			break;
		}

		// 全部人员
		case 4: {
			str.append(this.buildLeafRow(id, dispalyName, functionName, target));
			break;
		}

		// 所有子部门
		case 5: {
			str.append(this.buildNodeRow(id + "_dept", dispalyName, functionName, target, true));
			break;
		}

		// 所有子人员
		case 6: {
			str.append(this.buildNodeRow(id + "_person", dispalyName, functionName, target, true));
			break;
		}

		default:
			break;
		}

		return str.toString();
	}

	// 取指定父节点下的子节点和叶子
	public String getLeafStr(String parentId) {
		// Used to load one parent's children on demand. It returns "" when the parent has no nodes
		// or leaves, and buildNodeRow relies on that result.
		mode = 1;
		return this.buildNode(parentId, null);
	}

	/** 创建一个根据节点 */
	private String buildNodeItem(String[] arry) {
		// mode must be set before buildNode, because buildNode chooses its work from that field
		// alone.
		mode = 2;
		return buildNode(null, arry);
	}

	/** 创建一个根据叶子 */
	private String buildLeafItem(String[] arry) {
		mode = 3;
		return buildNode(null, arry);
	}

	/** 创建节点列表 */
	private String buildNodeList(String[][] arry) {

		// Null or empty input yields "", so callers can use an empty result to mean no rows.
		if (arry == null) {
			return "";
		}
		int len = arry.length;
		if (len == 0) {
			return "";
		}
		StringBuffer str = new StringBuffer();
		str.append(tableStart());
		for (int i = 0; i < len; i++) {
			currentText = "";
			str.append(buildNodeItem(arry[i]));
		}
		str.append(tableEnd());

		return str.toString();
	}

	/** 创建叶子列表 */
	private String buildLeafList(String[][] arry) {
		if (arry == null) {
			return "";
		}
		int len = arry.length;
		if (len == 0) {
			return "";
		}

		StringBuffer str = new StringBuffer();

		str.append(leafTableStart());
		for (int i = 0; i < len; i++) {
			str.append(buildLeafItem(arry[i]));
		}

		// Every non-empty leaf list gets one extra "all" row with id -1 when getLeafall is
		// non-null.
		if (dataImpl.getLeafall() != null) {
			mode = 4;
			str.append(buildNode(null, null));
		}

		str.append(leafTableEnd());

		return str.toString();
	}

	/** 树节点开始表格标记 */
	private String tableStart() {
		StringBuffer str = new StringBuffer();
		str.append("<table id='table_0' name='table_0' border='0' width='300' cellspacing='0' cellpadding='0' >");

		return str.toString();
	}

	private String tableEnd() {
		return "</table>";
	}

	/** 创建节点行 */
	private String buildNodeRow(String id, String displayName, String function, String target, boolean show) {
		StringBuffer str = new StringBuffer();

		String tempstr = "";

		// An expanded node renders its children now through a mode 1 recursion. If that yields "",
		// the text "noleaf" goes into its div and the node stays collapsed. Otherwise the node is
		// shown open whatever show was passed in.
		if (dataImpl.isExtractNode(id)) {
			mode = 1;

			tempstr = buildNode(id, null);
			if (tempstr.equals("")) {
				tempstr = "noleaf";
				show = false;
			} else {
				show = true;
			}
		}
		// The display value "" shows the child block and "none" hides it. The same flag picks the
		// open or closed images.
		String none = show ? "" : "none";
		String close_open = show ? dataImpl.getOpenImg() : dataImpl.getColseImg();
		String foldImg = show ? dataImpl.getFolderOpenImg() : dataImpl.getFolderColseImg();

		str.append("<tr style='color: #000099;'>");
		// With doubleQuote the handler reads displaymember("id"). Without it, the quotes come out
		// as \" so the markup can sit inside a double-quoted JavaScript string.
		if (doubleQuote) {
			str.append("<td width='36'  nowrap valign='top' onclick='displaymember(\"" + id + "\")'>");
		} else {
			str.append("<td width='36'  nowrap valign='top' onclick='displaymember(\\\"" + id + "\\\")'>");
		}
		str.append("<img id='img_" + id + "' src='" + close_open + "' style='cursor:hand' >");

		if (target != null) {
			// For a target of "img/dept" this gives img/dept_open.gif, hidden, and
			// img/dept_close.gif, shown, whatever the value of show.
			str.append("<img id='openfolder_" + id + "' src='" + target + "_open.gif' style='cursor:hand;display:none'>");
			str.append("<img id='closefolder_" + id + "' src='" + target + "_close.gif' style='cursor:hand;display:'>");
		} else {
			str.append("<img id='folder_" + id + "' src='" + foldImg + "' style='cursor:hand'>");
		}

		str.append("</td>");

		str.append("<td width='264' style='cursor:hand' treenode='1' id='treenode_" + id + "'>");

		if (!this.doubleQuote) {
			// Backslashes are doubled before quotes are escaped so the added backslashes are not
			// doubled again. For example, a"b becomes a\"b.
			displayName = com.hr.util.IncString.str_Replace(com.hr.util.IncString.str_Replace(displayName, "\\", "\\\\"), "\"", "\\\"");
		}

		str.append(displayName);
		str.append("</td>");
		str.append("</tr>");

		// The tr_ and divmem_ ids share the node id with img_ and treenode_, so client script can
		// toggle each node's child block.
		str.append("<tr treenodenextSibling='1' id='tr_" + id + "' style='display:" + none + "'>");
		str.append("<td width='300' colspan='2'> ");

		str.append("<table width='100%' cellspacing='0' cellpadding='0'>");
		str.append("<td>" + indent + "</td>");
		str.append("<td>");
		str.append("<div id=divmem_" + id + " style='display:" + none + "'>");
		str.append(tempstr);
		str.append("</div>");
		str.append("</td>");

		str.append("</table>");

		str.append("</td>");
		str.append("</tr>");

		return str.toString();
	}

	/** 树叶子开始表格标记 */
	private String leafTableStart() {
		return "<table border='0' width='200' cellspacing='1' cellpadding='1'>";
	}

	/** 树叶子结束表格标元标记 */
	private String leafTableEnd() {
		return "</table>";
	}

	/** 创建叶子行 */
	private String buildLeafRow(String id, String displayName, String function, String leafimg) {
		StringBuffer str = new StringBuffer();

		str.append("<tr>");
		str.append("<td width='14'>");
		// A null or blank icon falls back to getLeafImg.
		if (leafimg != null && !leafimg.trim().equals("")) {
			str.append("<img id='leafIcon" + id + "' src='" + leafimg + "'>");
		} else {
			str.append("<img id='leafIcon" + id + "' src='" + dataImpl.getLeafImg() + "'>");
		}

		str.append("</td>");
		str.append("<td width='186' style='cursor:hand' id='treenode_" + id + "'>");

		if (!this.doubleQuote) {
			displayName = com.hr.util.IncString.str_Replace(com.hr.util.IncString.str_Replace(displayName, "\\", "\\\\"), "\"", "\\\"");
		}

		str.append(displayName);

		str.append("</td>");
		str.append("</tr>");

		return str.toString();
	}
}
