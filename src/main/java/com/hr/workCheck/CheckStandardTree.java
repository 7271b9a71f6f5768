/*
 * Supplies tree data for appraisal indicator categories. Node rows come from
 * CheckStandardOP.getTypeList for a parent id and the checkid request parameter. Each link opens
 * khzbtypelist.jsp in the khzbmain frame, and no leaves are produced.
 */
package com.hr.workCheck;

import com.hr.tree.TreeDataImpl;
import com.hr.util.IncString;

public class CheckStandardTree extends TreeDataImpl{
	CheckStandardOP op=null;
	public CheckStandardTree() {
		// The operations object is built from getPool at construction, so the pool must be
		// available then.
		op=new CheckStandardOP(this.getPool());
	}

	public static void main(String[] args) {
		new CheckStandardTree();
	}

	@Override
	public String getRootNode() {
		int checkid=this.getParmHash().get("checkid", 0);
		return "<a href='../RunWorkCheck/khzbtypelist.jsp?checkid="+checkid+"' target='khzbmain'>绩效考核指标</a>";
	}

	@Override
	public String[][] getNodeValue(String parentid) {
		int checkid=this.getParmHash().get("checkid", 0);
		return this.op.getTypeList(IncString.formatInt(parentid),checkid);
	}

	@Override
	public String getNodeEvent(String[] val) {
		int checkid=this.getParmHash().get("checkid", 0);
		// val[0] is the category id passed as parentid, and val[1] is the shown name.
		return "<a href='../RunWorkCheck/khzbtypelist.jsp?checkid="+checkid+"&parentid="+val[0]+"' target='khzbmain'>"+val[1]+"</a>";
	}

	@Override
	public String[][] getLeafValue(String parentid) {
		return null;
	}

	@Override
	public String getLeafEvent(String[] val) {
		return "";
	}

}
