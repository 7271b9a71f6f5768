/*
 * Supplies data and click markup for a department tree whose leaves are users. The tree base class
 * asks for a root label, child departments and, optionally, users under a parent id, and each [id,
 * name] row is wrapped in a span that calls parent.setObj with that id.
 */
package com.hr.meeting;

import com.hr.basic.UserVar;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

public class MeetUserTree extends TreeDataImpl{
	
	private BaseDataOP dataOp=null;
	public MeetUserTree(){
		dataOp=new BaseDataOP(this.getPool());
	}
	
	public String getLeafEvent(String[] val){
		return "<span onclick='parent.setObj(this,"+val[0]+")'>"+val[1]+"</span>";
	}
	public String[][] getLeafValue(String parentid){
		int _parentid=IncString.formatInt(parentid);
		// Leaves come only for department ids above 1 and only when the showUser parameter is 1;
		// otherwise null is returned, so department 1 never lists users itself.
		if(_parentid>1 && this.getParmHash().get("showUser",0)==1)
			return dataOp.queryRowAndCol("select id,name from "+tab.get("UserInfo","RunAdmin")+" where dept_id="+_parentid+" order by tabindex");
		else
			return null;
	}
	public String getNodeEvent(String[] val){
		return "<span onclick='parent.setObj(this,"+val[0]+")'>"+val[1]+"</span>";
	}
	public String[][] getNodeValue(String parentid){
		int _parentid=IncString.formatInt(parentid);
		// Any id below 1 is raised to 1, so the top level is the children of department 1.
		if(_parentid<1) _parentid=1;
		return dataOp.queryRowAndCol("select id,name from "+tab.get("DeptInfo","RunAdmin")+" where SUPERIOR_ID="+_parentid+" order by tabindex");
	}
	public String getRootNode(){
		return UserVar.oaaaa_user;
	}
	public static void main(String[] args){
		MeetUserTree t=new MeetUserTree();
	}
}
