/*
 * Builds a one-level department tree from deptinfo. The root links to sysSetMaster.jsp, and each
 * department under department 1 links to sysSetAdmin.jsp in the postmain frame. It produces no
 * leaves.
 */
package com.hr.workCheck;

import com.hr.basic.UserVar;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

/**
 * 创建部门树
 * @see TreeDataImpl
 */
public class DeptTree extends TreeDataImpl{

	protected BaseDataOP op=null;
	private String emptyText="";
	private Object pool=null;

	public DeptTree(){
		pool=getPool();
		op=new BaseDataOP(pool);
	}

	public String getLeafEvent(String[] val){
		return "";
	}

	public String[][] getNodeValue(String  parentid){
		String viewtype="";
		// The root request arrives as "-1" and is mapped to department 1, whose children form the
		// first level.
		if(parentid.equals("-1")){
			parentid="1";
		}

		int i_parentid=IncString.formatInt(parentid);

		// Any parent above 1 returns null, so only the children of department 1 are listed and
		// deeper departments never expand.
		if( i_parentid>1) return null;
		String sql="select id,name from "+tab.get("deptinfo","runadmin")+" where Superior_ID="+i_parentid;

		sql+=" order by tabindex";

		String[][] allChildDept=op.queryRowAndCol(sql);
		i_parentid=Math.abs(i_parentid);

		String[][] deptAndClassArr=null;

		deptAndClassArr=allChildDept;

		return  deptAndClassArr;
	}

	public String getNodeEvent(String[] val) {
		if(val==null){
			return "";
		}
		int pID=IncString.formatInt(val[0]);
		// val[0] is the department id and goes into the URL as given; val[1] is the name.
		String deptAction="../"+WorkCheckConfig.CheckFolder+"/sysSetAdmin.jsp?deptid="+val[0];
		return "<a href=\""+deptAction+"\" target=postmain>"+val[1]+"</a>";
	}


	public String getRootNode() {
		String url="../"+WorkCheckConfig.CheckFolder+"/sysSetMaster.jsp";
        return "<a href="+"'"+url+"'"+" target='postmain'>"+UserVar.oaaaa_user+"</a>";
	}

	public String[][] getLeafValue(String parentid) {
		return null;
	}



}
