/*
 * Supplies the classification type tree for either office goods (the default) or fixed assets
 * (sysid 2). Every child is shown as a leaf linking to a page in the lxmain frame. getRootNode
 * creates the database helper and reads sysid, so it must run before getLeafValue.
 */
package com.hr.goods;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;

public class GoodsLXTree extends TreeDataImpl{
	private int sysId=1;
	private int orgId=-1;
	private BaseDataOP op=null;
	public String getLeafEvent(String[] val) {
		if(sysId==2){
			return new StringBuffer("<a href='../RunGdzc/lxNodes.jsp?nodeId=")
			.append(val[0]).append("&sysid=").append(sysId).append("' target='lxmain'>")
			.append(val[1]).append("</a>").toString();
		}
		return new StringBuffer("<a href='../RunGoods/lxNodes.jsp?nodeId=")
		.append(val[0]).append("' target='lxmain'>")
		.append(val[1]).append("</a>").toString();
	}

	public String[][] getLeafValue(String parentid) {
		// sysid is read again here, so leaf links follow the current request; a missing value
		// defaults to 1.
		sysId=this.getParmHash().get("sysid", 1);
		int superid=IncString.formatInt(parentid);
		String sql=new StringBuffer("select id,nodename from NodeInfo where sysid=")
		.append(sysId).append(" and superid=").append(superid).append(" and orgid=").append(orgId).append(" order by tabindex").toString();
		return op.queryRowAndCol(sql);
	}

	public String getNodeEvent(String[] val) {
		return null;
	}
	public String[][] getNodeValue(String parentid) {
		return null;
	}
	public String getRootNode() {
		op=new BaseDataOP(this.getPool());
		sysId=this.getParmHash().get("sysid", 1);
		if(sysId==2){
			return new StringBuffer("<a href='../RunGdzc/lxNodes.jsp?sysid=")
			.append(sysId).append("' target='lxmain'>固定资产类型</a>").toString();
		}
		return "<a href='../RunGoods/lxNodes.jsp' target='lxmain'>办公用品采购类型</a>";
	}
	public GoodsLXTree(){
		
	}
	public String getLeafImg(){
		return "img/file.gif";
	}

	public static void main(String[] args) {
		new GoodsLXTree();
		
	}

}
