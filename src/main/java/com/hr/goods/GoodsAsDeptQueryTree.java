package com.hr.goods;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class GoodsAsDeptQueryTree extends TreeDataImpl {
	BaseDataOP op=null;
	public GoodsAsDeptQueryTree(){
		op=new BaseDataOP(this.getPool());
	}
	public String getLeafEvent(String[] val) {
		return "";
	}

	public String[][] getLeafValue(String parentid) {
		return null;
	}

	public String getNodeEvent(String[] val) {
		return new StringBuffer("<a href=javascript:setTypeName('")
		.append(val[0]).append(",").append(val[1]).append("','dept')>")
		.append(val[1]).append("</a>").toString();
	}

	public String[][] getNodeValue(String parentid) {
		return op.queryRowAndCol(new StringBuffer(
				"select id,name from ").append(tab.get("deptinfo", "runadmin"))
				.append(" where superior_id=").append(IncString.formatInt(parentid)).append(" and name not like '%分公司%'")
				.append(" and name not like '%办事处%' order by tabindex").toString());
	}

	public String getRootNode() {
		return "<a>部门列表</a>";
	}

	public static void main(String[] args) {
		

	}

}
