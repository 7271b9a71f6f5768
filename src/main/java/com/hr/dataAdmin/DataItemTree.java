/*
 * Supplies a two-level tree to the TreeDataImpl base. Folder nodes are read from DataItem's parent
 * table and leaves from its son table; both are selected by parentid and returned as id, cname and
 * parentid rows. Each node becomes a link that opens dataItemList.jsp in the dataItemMain frame
 * and offers a right-click menu.
 */
package com.hr.dataAdmin;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class DataItemTree extends TreeDataImpl {
	protected BaseDataOP op = null;
	private String emptyText = "";
	private DataItem dataItem  =null;
	public DataItemTree (){ 
		super();
		op = new BaseDataOP ( getPool() );
		dataItem = new DataItem ( getPool() );
	}
	

/**
 * 获得叶子节点的显示内容
 * @return   叶子节点的显示内容
 * 
 */
public String getLeafEvent(String[] parm1){  
	// A negative id gives an empty label; otherwise the label returned is parm1[1], the display
	// value.
	int infoID = IncString.formatInt(parm1[0]);
	if ( infoID < 0 ) {
		return "";
	}
	String sql = "select rset.cname from  " + tab.get(dataItem.getSonTab(),dataItem.getDbName()) + " rset " + " where rset.id="+infoID;
	op.querySingleData(sql);
	return parm1[1];
}


/**
 * 获得子节点(node Value与叶子节点时相同)
 * 返回类似: {   {相对值1,显示值1},
 *               {相对值2,显示值2}
 *            }
 * @param parentid 父节点ID
 * @return
 */
public String[][] getNodeValue(String parentid  ) {
	// "-1" is mapped to 0, so the root's children are the rows whose parentid is 0.
	if ( parentid.equals("-1") ) {
		parentid = "0";
	}
	String sql = "select id,cname,parentid from "+tab.get(dataItem.getParentTab(),dataItem.getDbName())+" where parentid="+parentid+" order by tabindex";
	return op.queryRowAndCol(sql);
}

 
/**
 * 获得树节点显示的内容及事件的js
 * @return  带右键菜单事件的链接HTML
 */
public String getNodeEvent(String[] parm1){
	// parm1[0] is the node id and parm1[1] its label. The menu type is 1 here, while getRootNode
	// passes 0.
	return	"<a href='../RunPlat/dataItemList.jsp?parentid="+parm1[0]+"' oncontextmenu=\"displayRightMouse(1,'"+parm1[0]+"');return false;\" target='dataItemMain'>"+parm1[1]+"</a>";
}

/**
 * 得到叶子节点(node Value与叶子节点时相同)
 * 返回类似: {   {相对值1,显示值1},
 *               {相对值2,显示值2}
 *            }
 * @param parentid 父节点ID
 * @return
 */
public String[][] getLeafValue(String parentid  ){     
	// Unlike getNodeValue, this query has no ordering and does not map "-1".
	return op.queryRowAndCol("select id,cname,parentid from "+tab.get(dataItem.getSonTab(),dataItem.getDbName())+" where parentid="+parentid);
}

public String getRootNode() {
	return "<a href='../RunPlat/dataItemList.jsp'  oncontextmenu=\"displayRightMouse(0,'1');return false;\" target='dataItemMain'>应用开发平台</a>";
}
}
