/*
 * Supplies the rows and click markup for a tree of information columns stored in the sysinfo
 * table. getNodeAndLeafValues loads the children of one parent and flags each row as a node or a
 * leaf. When asked, it also drops leaves the user may not publish to. getNodeEvent, getLeafEvent
 * and getRootNode wrap a row in a span that calls clicknode or clickleaf on the parent frame,
 * passing the row id.
 */
package com.hr.infoFlow;

import com.hr.basic.Parm;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.MyHash;

public class ItemTree extends TreeDataImpl{
	private BaseDataOP dataOp = null;
	public ItemTree() {
		super();
		dataOp = new BaseDataOP(this.getPool()); 
	}
	
	/**
	 * val holds the id and then the name. The name is HTML-encoded, and the id is turned into an
	 * int before it is placed in the handler.
	 */
	public String getLeafEvent(String[] val) {
		int _id = IncString.formatInt(val[0]);
		String _name = val[1];
		
		return "<span onclick='parent.clickleaf("+_id+",this)'>"+Parm.htmlEncode(_name)+"</span>";
	}

	public String getLeafImg() {
		return "img/file.gif";
	}

	public String[][] getLeafValue(String parentid) {
		return null;
	}

	public String getNodeEvent(String[] val) {
		String _id = val[0];
		String _name = val[1];
		
		return "<span onclick='parent.clicknode("+_id+",this)'>"+Parm.htmlEncode(_name)+"</span>";
	}

	public String[][] getNodeValue(String parentid) {		
		
		return null;
	}

	/**
	 * The org id comes from the neworgid parameter when that is present, and otherwise from the
	 * session's orgId.
	 */
	public String[][] getNodeAndLeafValues(String parentid) {
		//得到当前机构id，优先取参数中的neworgid
		int newOrgId = this.getParmHash().get("neworgid", -1);
		int orgId_sess = 1;
		
		if(newOrgId!=-1){
			orgId_sess = newOrgId;
		}else{
			orgId_sess = IncString.formatInt(bean_sess.getOtherPro("orgId"));
		}
		
		int _superid = IncString.formatInt(parentid);
		
		
		// A parent of -1, which is the id the root span passes, means the top level, stored as
		// superior_id 0.
		if(_superid==-1) _superid=0;
		
		
		// nodeflag is 1 when some row names this one as its superior, so a row with children is a
		// node and any other row is a leaf. The orgid filter is added only when the org id is
		// above 0; otherwise rows of every org match.
		String sql = 
			"select s1.id,s1.name,(case when s2.childcount is not null then 1 else 0 end)as nodeflag " +
			"from sysinfo s1 " +
			"left join(select superior_id,count(id) as childcount from sysinfo group by superior_id)s2 on s2.superior_id=s1.id " +
			"where s1.service_id=2" +
			(
					(orgId_sess)>0?(" and orgid="+orgId_sess):("")
			)+" and s1.superior_id="+_superid+""+
			" order by s1.tabindex";
			
			String[][] values = dataOp.queryRowAndCol(sql);					
			
			
			int fabupermit = this.getParmHash().get("fabupermit", -1);
			
			// With fabupermit=1 every node is kept. A leaf is kept only if it is not curritemid
			// and the user's permission hash holds 1 under the publish key. If the query returns
			// no rows, temp stays null and null is returned.
			if(fabupermit==1){
				String[][] temp = null;
				
				int curritemid = this.getParmHash().get("curritemid", -1);
				InfoFlow infof = new InfoFlow(this.getPool());
				for(int i=0;i<values.length;i++){
					int _id = IncString.formatInt(values[i][0]);
					int nodeflag = IncString.formatInt(values[i][2]);
					
					if(nodeflag==0){
						//叶子栏目：排除当前栏目
						if(curritemid!=_id){
							MyHash permithash = infof.getUserPermit(_id,this.getUserid(),-1);
							if(permithash.get("发布权限",-1)==1){
								temp = IncString.copyArray(temp,new String[][]{values[i]});
							}
						}
					}else{
						temp = IncString.copyArray(temp,new String[][]{values[i]});
					}
				}
				
				return temp;
			}
					
			
			return values;
	}

	public String getRootNode() {
		return "<span onclick='parent.clicknode(-1,this)'>信息栏目</span>";
	}
	
	public static void main(String[] args){
		new ItemTree();
	}

}
