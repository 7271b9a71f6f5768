/*
 * Supplies the office goods type tree, linking each type to a page-side customAddrole call; it
 * adds no leaves.
 */
package com.hr.goods;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class GoodsTypeTree extends TreeDataImpl {
    BaseDataOP op=null;
	public GoodsTypeTree(){
		op=new BaseDataOP(this.getPool());
	}
	public String getLeafEvent(String[] val) {

		return "";
	}

	public String[][] getLeafValue(String parentid) {
		return null;
	}

	public String getNodeEvent(String[] val) {
		// The argument has the form id:name:type, and the root uses -1 as its id. The name is
		// trimmed here but shown untrimmed as the link text.
		String ss=new StringBuffer(val[0]).append(":").append(val[1].trim()).append(":type").toString();
		return new StringBuffer("<a href=javascript:customAddrole('")
		.append(ss).append("')>")
		.append(val[1]).append("</a>").toString();
	}
	public String[][] getNodeValue(String parentid) {
		return op.queryRowAndCol(new StringBuffer(
				"select id,name from ").append(tab.get("office_goodstype", "runinfo"))
				.append(" where superid=").append(IncString.formatInt(parentid)).toString());
	}
	public String getRootNode() {
		return "<a href=javascript:customAddrole('-1:办公用品:type')>办公用品</a>";
	}

	public static void main(String[] args) {

		
		
	}

}
