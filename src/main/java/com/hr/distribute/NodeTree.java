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
		return baseDataOP.queryRowAndCol("select id,nodeName,hierarchy,nodeCode,IPAddress from "+nodeTable+" where superid=" + sqlInt(parentid)+" order by tabindex");
	}

	private static String sqlInt(String value) {
		return value == null ? "null" : String.valueOf(Long.parseLong(value.trim()));
	}

	public String getNodeEvent(String[] nodeValues) {
		return ("<span onclick='parent.showlist("+nodeValues[0]+",\""+nodeValues[1]+"\",\""+nodeValues[2]+"\")' style='cursor:hand'>"+nodeValues[1])+"</span>";
	}

	public String getRootNode() {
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
