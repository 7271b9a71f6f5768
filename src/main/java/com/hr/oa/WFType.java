/*
 * Keeps a tree of workflow types in the WORKFLOWTYPE table, where each row points at its parent
 * through superid and is ordered among its siblings by tabindex. The constructor adds the tree
 * columns on first use, so every later query can rely on them. getRootNode, getNodeValue and
 * getNodeEvent feed the tree renderer: the root and each node render as spans that call
 * parent.onObject with the type id, -1 meaning the top level. saveType applies a whole edit form
 * in one pass: it updates or inserts the submitted rows, then deletes the removed ones.
 */
package com.hr.oa;

import com.hr.basic.Parm;
import com.hr.tree.TreeDataImpl;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.TableIndex;

import javax.servlet.http.HttpServletRequest;

public class WFType extends TreeDataImpl{
	private BaseDataOP op=null;
	public WFType(){
		op= new BaseDataOP(this.getPool());
		addColumnsIfMissing(); 
	}
	
	/**
	 * The tabindex column serves as the marker for all six columns: if it already exists, none of
	 * them is added, so the six are only ever added together.
	 */
	private void addColumnsIfMissing(){
		String sql="select * from WORKFLOWTYPE";
		String fields[]=op.queryColumnNames(sql);
		
		boolean exec=true;
		for(int i=0;i<fields.length;i++){
			if("tabindex".equalsIgnoreCase(fields[i])){
				exec=false;
				break;
			}
		}
		if(exec){
			sql="alter table WORKFLOWTYPE add superid int";
			op.ExecSql(sql);
			sql="alter table WORKFLOWTYPE add tabindex int";
			op.ExecSql(sql);
			sql="alter table WORKFLOWTYPE add orgid int";
			op.ExecSql(sql);
			sql="alter table WORKFLOWTYPE add by1 int";
			op.ExecSql(sql);
			sql="alter table WORKFLOWTYPE add by2 varchar(50)";
			op.ExecSql(sql);
			sql="alter table WORKFLOWTYPE add by3 varchar(100)";
			op.ExecSql(sql);			
		}
	}
	
	public static String getWfIdSql(BaseDataOP op,String fieldname,int wftypeid){	
		// The result is a where-clause fragment over direct children only. For example, with
		// fieldname "t.typeid" and id 3: no children gives "t.typeid=3", a single child 7 gives
		// "t.typeid=7", and children 7 and 9 give "t.typeid in(7,9)". A negative id gives an empty
		// string, so the caller must not add it to a where clause.
		if(wftypeid<0){
			return "";
		}		
		String sql=new StringBuffer()
					.append("select wf.WorkFlowTypeid,wf.WORKFLOWTYPENAME")
					.append(" from WORKFLOWTYPE wf where wf.superid=")
					.append(wftypeid).toString();		
		String childArray[][]=op.queryRowAndCol(sql);
		int len=childArray==null?0:childArray.length;
		if(len<=0 ){
			return new StringBuffer().append(fieldname).append("=")
								.append(wftypeid).toString();
			
		}else if(len==1){
			return new StringBuffer().append(fieldname).append("=")
							.append(childArray[0][0]).toString();
		}else{
			String ids=null;
			for(int i=0;i<len;i++){
				if(ids==null)
					ids=childArray[i][0];
				else
					ids=new StringBuffer().append(ids).append(",")
										.append(childArray[i][0]).toString();
			}
			return new StringBuffer().append(fieldname).append(" in(")
									.append(ids).append(")").toString();
		}		
	}
	
	
	public void saveType(HttpServletRequest request){
		// objid and objname are read as parallel lists, so objnames must have at least as many
		// entries as objids. Each entry's form position i+1 becomes its tabindex.
		String objids[]=Parm.getValues(request,"objid");		
		String objnames[]=Parm.getValues(request,"objname");
		
		int parentid=Parm.getValueInt(request,"parentid",-1);

		int objlen=objids.length;
	    TableIndex ti=new TableIndex(op.getCurPool());
		for(int i=0;i<objlen;i++){
			int objid=IncString.formatInt(objids[i]);
			String vals[]={objnames[i],String.valueOf(i+1)};
			
			// An id of zero or below marks a new row. It is inserted under parentid, with a key
			// that TableIndex takes from the WorkFlowTypeid column in the RunOffice database.
			if(objid>0){
				op.ExecSql(new StringBuffer()
								.append("update WORKFLOWTYPE ")
								.append("set WORKFLOWTYPENAME=?,tabindex=? ")
								.append("where WorkFlowTypeid=")
								.append(objid).toString(),vals);
			}else{
				int wftypeid=ti.getOkMaxID("WORKFLOWTYPE","RunOffice","WorkFlowTypeid");
								
				op.ExecSql(new StringBuffer()
								.append("insert into WORKFLOWTYPE(superid,")
								.append("WorkFlowTypeid,WORKFLOWTYPENAME,tabindex)values(")
								.append(parentid).append(",")
								.append(wftypeid).append(",?,?)").toString(),vals);
			}
		}
		
		// Deletes run after the saves and remove only the listed rows; rows whose superid points
		// at a deleted type are left as they are.
		String delobjid[]=Parm.getValues(request,"delobjid");
		int dellen=delobjid.length;
		for(int i=0;i<dellen;i++){
			op.ExecSql(new StringBuffer()
							.append("delete from WORKFLOWTYPE where WorkFlowTypeid=")
							.append(IncString.formatInt(delobjid[i])).toString());
		}
	}
	
	public String getTypeName(int typeid){
		String sql=new StringBuffer().append("select WORKFLOWTYPENAME from WORKFLOWTYPE where WorkFlowTypeid=")
							.append(typeid).toString();
		return IncString.formatNull(op.querySingleData(sql));
	}

	public static void main(String[] args) {
		TableIndex ti=new TableIndex(null);
		ti.getOkMaxID("WORKFLOWTYPE","RunOffice","WorkFlowTypeid");
	}

	public String getRootNode() {
		// The root calls onObject(-1), the same value getNodeValue treats as the top level.
		return new StringBuffer()
			.append("<span onclick='parent.onObject(-1)'>")
			.append("工作流类型维护</span>").toString();
	}

	public String[][] getNodeValue(String parentid) {
		// Each row is [id, name, childcount]. childcount comes from a left join, so it is null for
		// a type with no children.
		int _parentid=IncString.formatNull(parentid,-1);
		String sql=new StringBuffer().append("select wf.WorkFlowTypeid,wf.WORKFLOWTYPENAME,childty.childcount")
							.append(" from WORKFLOWTYPE wf")
							.append(" left join")
							.append("(select superid,count(WorkFlowTypeid) as childcount from WORKFLOWTYPE")
							.append(" where superid is not null group by superid)")
							.append("childty on childty.superid=wf.WorkFlowTypeid")
							.append(" where wf.superid=").append(_parentid).toString();
		// At the top level, rows whose superid is null are shown as well, so rows with no parent
		// still appear under the root.
		if(_parentid<0){
			sql=new StringBuffer().append(sql).append(" or wf.superid is null").toString();
		}
		sql=new StringBuffer().append(sql).append(" order by tabindex").toString();
		return op.queryRowAndCol(sql);
	}

	public String getNodeEvent(String[] val) {
		
		
		// val[1] is escaped twice: once for the JavaScript string argument and once for the
		// visible HTML text.
		return new StringBuffer().append("<span onclick=\"parent.onObject(")
			.append(val[0]).append(",'")
			.append(SendForm.escapeJsString(val[1])).append("')\">")
			.append(SendForm.escapeHtml(val[1])).append("</span>").toString();
	}

	public String[][] getLeafValue(String parentid) {
		// Every entry is a node, so the tree has no leaves.
		return null;
	}

	public String getLeafEvent(String[] val) {
		return "";
	}

}
