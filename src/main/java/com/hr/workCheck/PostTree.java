/*
 * Builds a post-maintenance tree of departments, with each department's posts for the current
 * checkid as leaves. System administrators, as judged by WorkCheckPermit.isSysAdmin, see every
 * department. Other users see only the departments they administer with all their children, plus
 * the ancestor departments that lead to them from the root. Department nodes open postList.jsp and
 * post leaves open postEdit.jsp in the postmain frame, both carrying checkid.
 */
package com.hr.workCheck;

import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.DeptStrus;
import com.hr.util.IncString;
import com.hr.util.tab;

/**
 * 根据部门生成岗位树
 * @see TreeDataImpl
 */
public class PostTree extends TreeDataImpl{

	protected BaseDataOP op=null;
	private String emptyText="";
	private Object pool=null;

	public PostTree(){
		pool=getPool();
		op=new BaseDataOP(pool);
}

	public String getLeafEvent(String[] val){

	  // checkid defaults to 0 when the request parameter is absent.
	  int checkid=IncString.formatNull(this.getParmHash().get("checkid"),0);
	  String url="../"+WorkCheckConfig.CheckFolder+"/postEdit.jsp?id="+val[0]+"&checkid="+checkid;
	  return "<a href=\""+url+"\" target='postmain'>"+val[1]+"</a>";
	}

	/**
	 * 获取当前用户的管辖部门
	 * @return String
	 * 		部门id串
	 * 		结果格式:(-1,deptid1,deptid2..)
	 */
	public String getAdminDept(){
	  //得到管辖的部门
	  String canAdmin="-1";
	  // The result starts with "-1", so the IN list it feeds is never empty even when the user
	  // administers no department.
	  WorkCheck check=new WorkCheck(pool);
	  String[] depts=check.getAdminDeptOfDeptAdmin(this.getUserid());
	  DeptStrus strus=new DeptStrus(pool);
	  if(depts!=null){
		for(int j=0;j<depts.length;j++){//所有管辖部门
		  int tempDeptID=IncString.formatInt(depts[j]);
		  if(tempDeptID>0){//所有子部门
			// Only positive department ids contribute their child department list.
			canAdmin+=","+strus.getAllChildDeptStr(tempDeptID);
		  }
		}
	  }
	  return canAdmin;
	}

	/**
	 * 获取当前用户管辖部门的所有上级部门
	 * @return String
	 * 		结果格式:(,deptid1,deptid2..)
	 */
	private String getAdminDeptParents(){
	  // Begins empty and adds ",id" per ancestor, so it can be appended directly to getAdminDept's
	  // result.
	  String parents="";
	  String[] depts=new WorkCheck(pool).getAdminDeptOfDeptAdmin(this.getUserid());
	  if(depts==null){
		return parents;
	  }
	  for(int j=0;j<depts.length;j++){
		int cur=IncString.formatInt(depts[j]);
		// Climbs superiors until reaching department 1 or below, a missing row or an id already
		// collected; for example dept 12 under 8 under 1 adds ",8".
		while(cur>1){
		  String[][] row=op.queryRowAndCol("select Superior_ID from "+tab.get("deptinfo","runadmin")+" where id="+cur);
		  if(row==null||row.length==0){
			break;
		  }
		  int sup=IncString.formatInt(row[0][0]);
		  // Wrapping both sides in commas matches whole ids only, so an existing 18 does not stop
		  // 8 from being added; the repeat check also keeps departments with shared ancestors from
		  // adding them twice.
		  if(sup<=1||(parents+",").indexOf(","+sup+",")>=0){
			break;
		  }
		  parents+=","+sup;
		  cur=sup;
		}
	  }
	  return parents;
	}

	public String[][] getNodeValue(String  parentid){
		String viewtype="";
		if(parentid.equals("-1")){
			parentid="1";
		}
		int i_parentid=IncString.formatInt(parentid);


		String condiDeptStr="";
		boolean isAdmin=WorkCheckPermit.isSysAdmin(this.getUserid(),pool);
		if(!isAdmin){//如果不是考核系统管理员
		    // "-1,..." joined with ",8,3" forms one comma list for the IN clause below.
		    condiDeptStr=this.getAdminDept()+this.getAdminDeptParents();
		}

		String sql="select id,name from "+tab.get("deptinfo","runadmin")+" where Superior_ID="+i_parentid;
		if(!isAdmin){
			// Restricting children to this list shows ancestors only as paths down to administered
			// departments.
			sql+=" and id in("+condiDeptStr+")";
		}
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
		int checkid=IncString.formatNull(this.getParmHash().get("checkid"),0);
		int pID=IncString.formatInt(val[0]);
		String deptAction="../"+WorkCheckConfig.CheckFolder+"/postList.jsp?deptid="+pID+"&checkid="+checkid;
		return "<a href=\""+deptAction+"\" target=postmain>"+val[1]+"</a>";
	}

	public String getRootNode(){
		return "岗位维护";
	}

	/**
	 * 获取指定部门的所有岗位
	 * @param parentid String
	 * parentid  部门id
	 * @return String[][]
	 * 		返回的行
	 * 		行格式(postid,postname,deptid)
	 */
	public String[][] getLeafValue(String parentid) {
		int checkid=IncString.formatNull(this.getParmHash().get("checkid"),0);
		int deptID=IncString.formatInt(parentid);
		// Rows are (id, postname, deptid); posts with deptid -1 are excluded, and by4 ties each
		// post to the check id, as in getUserPostInfo.
		return op.queryRowAndCol("select id,postname,deptid from "+tab.get("postinfo","runInfo")+" where deptid="+deptID+" and deptid<>'-1' and by4="+checkid+" order by tabindex");
	}
}
