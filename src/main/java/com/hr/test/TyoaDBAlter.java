/*
 * Runs one-off database upgrade steps on the workflow, document-list, info-submission and
 * department tables, using the ExecSql and queryRowAndCol helpers inherited from BaseDataOP with
 * the pool given to the constructor. modifyTableStruct adds columns and creates per-list step
 * tables. The format and set methods then fill those columns with org ids, department ids, target
 * orgs and permission mappings, and they query columns that modifyTableStruct adds, so it has to
 * run first. Table families are found by name prefix through InfoOP.getTabArry, so each step is
 * repeated on every matching table. Org ids resolved through OrgnizationImpl are kept in a MyHash
 * keyed by department or user id, with -1 meaning no company was found.
 */
package com.hr.test;

import com.hr.admin.OrgnizationImpl;
import com.hr.infosubmit.InfoOP;
import com.hr.oa.HoldTwo;
import com.hr.oa.SaveFormData;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TempConnectionPool;
import com.hr.win32.AddRedHead;

public class TyoaDBAlter extends BaseDataOP {
	/**
	 * Gates the INFOSUBMITGROUP, P_FINAL and info-submission steps in modifyTableStruct and the
	 * P_FINAL update in setOrgid; it starts true and nothing in this class changes it.
	 */
	private boolean extendedSchema=true;
    public TyoaDBAlter(Object pool) {
        super(pool);
    }

	/**
	 * 修改表结构
	 */
	public void modifyTableStruct() {
		String sql = null;
		// Statements are issued one at a time with no check of their result here; GroupList gains
		// owner, order, org and spare by0-by3 columns.
		sql = "alter table GroupList add userid int";
		ExecSql(sql);
		sql = "alter table GroupList add tabindex int";
		ExecSql(sql);
		sql = "alter table GroupList add orgid int";//收发组所属组织ID
		ExecSql(sql);
		sql = "alter table GroupList add by0 int";
		ExecSql(sql);
		sql = "alter table GroupList add by1 int";
		ExecSql(sql);
		sql = "alter table GroupList add by2 varchar(50)";
		ExecSql(sql);
		sql = "alter table GroupList add by3 varchar(100)";
		ExecSql(sql);
	
		// Every table name returned for the GWLIST prefix gets the same column set plus its own
		// process step table built from TabField.gwSetpprocessTemple.
		String[] gwtabarry=InfoOP.getTabArry("GWLIST",ConfigInfo.databaseName,this);
		
		for(int i=0;i<gwtabarry.length;i++){
			String GWLIST=gwtabarry[i];
			sql = "alter table "+GWLIST+" add deptid int";
			ExecSql(sql);
			sql = "alter table "+GWLIST+" add orgid int";
			ExecSql(sql);
			sql = "alter table "+GWLIST+" add levelflag int";
			ExecSql(sql);
			sql = "alter table "+GWLIST+" add limitdate varchar(30)";
			ExecSql(sql);
			sql = "alter table "+GWLIST+" add filenumber varchar(50)";
			ExecSql(sql);
			sql = "alter table "+GWLIST+" add receivedate varchar(50)";
			ExecSql(sql);
			sql = "alter table "+GWLIST+" add firstlimitdate varchar(50)";
			ExecSql(sql);
			sql = "alter table "+GWLIST+" add firstlimitrole int";
			ExecSql(sql);
			sql = "alter table "+GWLIST+" add firstlimitsend int";
			ExecSql(sql);
			sql = "alter table "+GWLIST+" add firstlimitreceive int";
			ExecSql(sql);
			
			sql = "alter table "+GWLIST+" add by1 int";
			ExecSql(sql);
			sql = "alter table "+GWLIST+" add by2 int";
			ExecSql(sql);
			sql = "alter table "+GWLIST+" add by3 varchar(50)";
			ExecSql(sql);
			sql = "alter table "+GWLIST+" add by4 varchar(100)";
			ExecSql(sql);
			
			String GWPROCESStab=null;
			// Only the exact table gwlist takes the current year as its step-table suffix. Other
			// list tables keep everything after the GWLIST prefix.
			if(GWLIST.equalsIgnoreCase("gwlist")){
			    GWPROCESStab="GWPROCESS"+Md5.date("yyyy")+"_step";
			}
			else{
			    // For example GWLIST2011 gives GWPROCESS2011_step; the suffix keeps its case
			    // because only the prefix length is cut off.
			    GWPROCESStab="GWPROCESS"+GWLIST.substring("GWLIST".length())+"_step";
			}
		    ExecSql(Constants.BuildCreateTabSql(GWPROCESStab, TabField.gwSetpprocessTemple));
		}
		// The array is reused for the copyTrace family, which gets the send/receive task and
		// deadline columns.
		gwtabarry=InfoOP.getTabArry("copyTrace",ConfigInfo.databaseName,this);
		for(int i=0;i<gwtabarry.length;i++){
			String _traceTab=gwtabarry[i];
			sql=null;
			sql = "alter table "+_traceTab+" add sendSortnum int";
			ExecSql(sql);
            sql = "alter table "+_traceTab+" add sendTaskId int";
            ExecSql(sql);
            sql = "alter table "+_traceTab+" add receiveTaskId int";
            ExecSql(sql);
            sql = "alter table "+_traceTab+" add limitdate varchar(30)";
            ExecSql(sql);
            sql = "alter table "+_traceTab+" add levelflag int";
            ExecSql(sql);
            sql = "alter table "+_traceTab+" add by10 varchar(100)";
            ExecSql(sql);
            sql = "alter table "+_traceTab+" add by11 varchar(50)";
            ExecSql(sql);
            sql = "alter table "+_traceTab+" add by12 int";
            ExecSql(sql);
            sql = "alter table "+_traceTab+" add by13 int";
            ExecSql(sql);
		}
    
		sql = "alter table SELECTVALUE add orgid int";
		ExecSql(sql);
		//修改selectvalue的字段长度
		ExecSql("alter table SELECTVALUE ALTER COLUMN CTRLVALUE varchar(200)") ;
		ExecSql("alter table SELECTVALUE ALTER COLUMN TEXTLIST varchar(200)") ;
		
		sql = "alter table SYSINFO add orgid int";
		ExecSql(sql);
		sql = "alter table DeptInfo add isinnersysorg int";//是否系统内部单位
		ExecSql(sql);
		sql = "alter table DeptInfo add by1 int";
		ExecSql(sql);
		sql = "alter table DeptInfo add by2 varchar(50)";
		ExecSql(sql);
		sql = "alter table DeptInfo add by3 varchar(150)";
		ExecSql(sql);
		sql = "alter table DeptInfo add by4 varchar(200)";
		ExecSql(sql);
		sql = "alter table gwform add workflowid int";//表单关联的工作流ID
		ExecSql(sql);
		
		if(extendedSchema){
			sql = "alter table INFOSUBMITGROUP add orgid int";//信息报送分组的组织ID
			ExecSql(sql);
			sql = "alter table GROUPMEMBER add gradevalue int";
			ExecSql(sql);
			sql = "alter table ZWXXGRADE add orgid int";
			ExecSql(sql);
			sql = "alter table P_FINAL add orgid int";//信息编审分组所属组织ID
			ExecSql(sql);
			
			// Both info-submission families, p_infosubmit_ and p_infozbxx_, receive identical
			// columns, matching the two table sets that formatinfosubmit chooses between by sysid.
			gwtabarry=InfoOP.getTabArry("p_infosubmit_",ConfigInfo.databaseName,this);
			for(int i=0;i<gwtabarry.length;i++){
				String tabname=gwtabarry[i];
				sql = "alter table "+tabname+" add xxbsDeptId int";
				ExecSql(sql);
				sql = "alter table "+tabname+" add xxbsTargetOrgId int";
				ExecSql(sql);
				sql = "alter table "+tabname+" add xxzwtype int";
				ExecSql(sql);
				sql = "alter table "+tabname+" add md5tr varchar(50)";
				ExecSql(sql);
			}
			gwtabarry=InfoOP.getTabArry("p_infozbxx_",ConfigInfo.databaseName,this);
			for(int i=0;i<gwtabarry.length;i++){
				String tabname=gwtabarry[i];
				sql = "alter table "+tabname+" add xxbsDeptId int";
				ExecSql(sql);
				sql = "alter table "+tabname+" add xxbsTargetOrgId int";
				ExecSql(sql);
				sql = "alter table "+tabname+" add xxzwtype int";
				ExecSql(sql);
				sql = "alter table "+tabname+" add md5tr varchar(50)";
				ExecSql(sql);
			}
		}

		// A failure while creating the hold table is only printed, so it does not throw out of the
		// method after all the alters above have run.
		try{
		    new HoldTwo(pool).createHoldTab();
		}
		catch(Exception ex){
		    ex.printStackTrace();
		}
	}
    /**
     * 递归生成部门的层次编码
     */
    public void buildDeptHierarchy(int superid,String hierarchy) {
		// Works depth-first: each child of superid gets the parent's code plus its own id padded
		// to four digits, is written back, and then its own children are coded from it. For
		// example, from (1, "0000") child 5 becomes 00000005 and its child 23 becomes
		// 000000050023. The superid row itself is not updated, and recursion stops only at
		// departments with no children, so Superior_ID links must form a tree.
		String sql=null;
		sql="select Superior_ID,id,name from deptInfo where Superior_ID="+superid;
		String[][] values = queryRowAndCol(sql);
		// A null query result is treated as having no children.
		int valuesLen = (values == null ? 0 : values.length);
		for (int i = 0; i < valuesLen; i++) {
			int Superior_ID = IncString.formatInt(values[i][0]);
			int id = IncString.formatInt(values[i][1]);
			String name = values[i][2];
			String dbHierarchy=hierarchy+padId(id);
            System.out.println(name+""+dbHierarchy);
            sql = "update deptInfo set Hierarchy='" + dbHierarchy + "'"
                + " where id=" + id;
            ExecSql(sql);
            buildDeptHierarchy(id,dbHierarchy);
		}
    }

    /**
     * 左补0至4位
     */
    private String padId(int id){
    	// Ids of four digits or more come back unchanged, e.g. 7 gives 0007 while 12345 stays
    	// 12345, so such ids make that level of the code longer than four characters.
    	String idstr = String.valueOf(id);
        while (idstr.length() < 4) {
            idstr = "0" + idstr;
        }
        return idstr;
    }
    
    public void modifyGWFormWorkflowMapping() {
        // For each workflow, writes its id onto the form it uses and onto that form's GWFORMPERMIT
        // rows; if several workflows share one form, the one read last decides the value.
        String sql;
        sql="select w.id,w.name,w.formid from workflow w";
        String[][] values = queryRowAndCol(sql);
        int valuesLen = (values == null ? 0 : values.length);
        for (int i = 0; i < valuesLen; i++) {
            int wfid = IncString.formatInt(values[i][0]);
            String wfname = values[i][1];
            int formid = IncString.formatInt(values[i][2]);
            sql = "update GWFORM set workflowid=" + wfid
                + " where id=" + formid;
            System.out.println(sql);
            ExecSql(sql);
            sql = "update GWFORMPERMIT set workflowid=" + wfid
            	+ " where formid=" + formid;
            ExecSql(sql);
        }
    }
    
    public void formatGWList() {
        OrgnizationImpl org=new OrgnizationImpl(pool);
        MyHash cache=new MyHash();
        // One timestamp is taken before the loop, so every updated row across all tables gets the
        // same receivedate.
        String datestr=Md5.date("yyyy-MM-dd HH:mm:ss");
		String sql=null;
		String[] gwtabarry=InfoOP.getTabArry("GWLIST",ConfigInfo.databaseName,this);
		for(int i=0;i<gwtabarry.length;i++){
			String GWLIST=gwtabarry[i];
			
			// Only start rows (sortnum=0) without an org are picked, so rows updated by an earlier
			// run are not read again; the starter's department comes from userinfo through
			// startorid.
			sql="select gw.workflowid,gw.id,gw.startorid,u.dept_id,d.name,u.id,u.name,gw.title,gw.starttime,gw.year from "+GWLIST+" gw"
					+" left join(select dept_id,id,name from userinfo) u on u.id=gw.startorid"
					+" left join(select id,name from deptinfo) d on d.id=u.dept_id"
					+" left join(select id,name from workflow) w on w.id=gw.workflowid"
					+" where sortnum=0 and gw.orgId is null";
	        String[][] values=queryRowAndCol(sql);
			int valuesLen = (values == null ? 0 : values.length);
			System.out.println(GWLIST+">>"+valuesLen);
			for(int k=0;k<valuesLen;k++){
				
				int gw_workflowid=IncString.formatInt(values[k][0]);
				int gwid=IncString.formatInt(values[k][1]);
				String gw_startorid=values[k][2];
				int u_dept_id=IncString.formatInt(values[k][3]);
				String d_name=values[k][4];
				String u_id=values[k][5];
				String u_name=values[k][6];
				String gw_title=values[k][7];
				String gw_starttime=values[k][8];
				int year=IncString.formatInt(values[k][9]);
				
				// The org id is taken from company[1]; when no company is found it stays -1.
				String[] company=org.getDeptCompany(u_dept_id);
				
				int orgid=cache.get(u_dept_id+".orgId",-1);
				if(orgid==-1){
					if(company!=null){
						orgid=IncString.formatInt(company[1]);
					}
					if(orgid==-1){
						cache.set(u_dept_id+".orgId",String.valueOf(orgid));
					}
				}

				// A start row whose starter has no resolvable company is force-abandoned through
				// SaveFormData and listed on stderr instead of being updated.
				if(orgid==-1){
					SaveFormData.sfForceAbandon(gw_workflowid,gwid,year,pool);
					System.err.println(GWLIST+">"+gwid+"--"+gw_startorid+"-->"+u_name+";"+gw_starttime+" "+gw_title);
					
				}
				else{
					// Stores the starter's department and org and resets the level to 1 and the
					// deadline to empty.
					sql="update "+GWLIST+" set receivedate='"+datestr+"',deptid="+u_dept_id+",orgid="+orgid
						+",levelflag=1,limitdate=''"
					    +" where id="+gwid;
					ExecSql(sql);
				}
			}
		}
    }

    public void formatDcdbSend(int setToOrgId) {
        OrgnizationImpl org=new OrgnizationImpl(pool);
        MyHash cache=new MyHash();
		String sql=null;
		String GWLIST="dcdbsend";
		
		// Every dcdbsend row is examined; the sender's org is cached per user id, including a -1
		// result, so each user is resolved once per call.
		sql="select id,userid from "+GWLIST;
        String[][] values=queryRowAndCol(sql);
		int valuesLen = (values == null ? 0 : values.length);
		System.out.println(Md5.date("yyyy-MM-dd HH:mm:ss")+"#"+GWLIST+">>"+valuesLen);
		for(int k=0;k<valuesLen;k++){
			
			int id=IncString.formatInt(values[k][0]);
			int userid=IncString.formatInt(values[k][1]);
			
			int orgid=cache.get(userid+".orgId",-1);
			if(orgid==-1){
				String[] company=org.getUserCompany(userid);
				if(company!=null){
					orgid=IncString.formatInt(company[1]);
				}
				cache.set(userid+".orgId",String.valueOf(orgid));
			}
			
			// Rows with no org or already in the target org are only printed; others keep their
			// source org in by1 and the target in by5, e.g. setToOrgId 10 and a user in org 4
			// gives by1=4, by5=10.
			if(orgid==-1 || orgid==setToOrgId){
				System.err.println(id+"--;"+userid+";orgid="+orgid);
			}
			else{
				sql="update "+GWLIST+" set by1="+orgid+",by5="+setToOrgId+" where id="+id;
				ExecSql(sql);
			}
		}
    }
    
    public void formatinfosubmit(int sysid,int setToOrgId) {
        OrgnizationImpl org=new OrgnizationImpl(pool);
        MyHash cache=new MyHash();
		// sysid 2 selects the p_infozbxx_ tables; 1 and any other value keep p_infosubmit_.
		String tabfix="p_infosubmit_";
		if(sysid==1){
			tabfix="p_infosubmit_";
		}
		else if(sysid==2){
			tabfix="p_infozbxx_";
		}
		String sql=null;
		String[] gwtabarry=InfoOP.getTabArry(tabfix,ConfigInfo.databaseName,this);
		for(int i=0;i<gwtabarry.length;i++){
			String tabname=gwtabarry[i];
			
			// Only rows without a target org are read, together with the handler's department, so
			// rows moved by an earlier run are skipped.
			sql="select u.dept_id,u.name,p.infoid,p.handerone,p.workflowid,p.xxbsDeptId,p.xxbsTargetOrgId,p.xxzwtype from "+tabname+" p"
					+" left join(select dept_id,id,name from userinfo) u on u.id=p.handerone"
					+" where p.xxbsTargetOrgId is null";
	        String[][] values=queryRowAndCol(sql);
			int valuesLen = (values == null ? 0 : values.length);
			System.out.println(Md5.date("yyyy-MM-dd HH:mm:ss")+"#"+tabname+">>"+valuesLen);
			for(int k=0;k<valuesLen;k++){
				
				int dept_id=IncString.formatInt(values[k][0]);
				String username=values[k][1];
				String infoid=values[k][2];
				String userid=values[k][3];
				
				// Org ids are cached per department, including -1, across all tables handled in
				// this call.
				int orgid=cache.get(dept_id+".orgId",-1);
				if(orgid==-1){
					String[] company=org.getDeptCompany(dept_id);
					if(company!=null){
						orgid=IncString.formatInt(company[1]);
					}
					cache.set(dept_id+".orgId",String.valueOf(orgid));
				}
				
				if(orgid==-1 || orgid==setToOrgId){
					System.err.println(infoid+"--"+tabname+"-->"+username+";dept_id="+dept_id+";sourceorgid="+orgid+";setToOrgId="+setToOrgId);
				}
				else{
					// The source org id is written into the workflowid column, xxzwtype becomes 2
					// and the row is pointed at setToOrgId.
					sql="update "+tabname+" set xxzwtype=2,workflowid="+orgid+",xxbsDeptId="+dept_id+",xxbsTargetOrgId="+setToOrgId+" where infoid="+infoid;
					ExecSql(sql);
				}
			}
			
			//修改Group的orgid
			sql="update infosubmitGroup set orgid="+setToOrgId+" where sysid="+sysid;
			// The group update does not depend on the table, so running it once per table repeats
			// the same assignment.
			ExecSql(sql);
			//修改gwlistid设定值为0，强制等于0，不为空
			sql="update "+tabname+" set gwlistid=0 where gwlistid is null";
			ExecSql(sql);
		}
    }
	
	public void formatManagerOfDept(){
		// Each manager record whose department has a non-blank state is deleted; when that state
		// is sysOrganization it is re-added as an OrgGWReceive mapping from the user to the
		// department. Records of departments with a blank state stay in place.
		String sql="select d.id,d.name,d.state,m.lsh,m.dept_id,m.user_id from deptinfo d,ManagerOfDept m where d.id=m.dept_id";
		String[][] values=queryRowAndCol(sql);
		int len=values.length;
		for(int i=0;i<len;i++){
			String deptid=values[i][0];
			String deptname=values[i][1];
			String deptstate=values[i][2];
			String mlsh=values[i][3];
			String mdeptid=values[i][4];
			String muserid=values[i][5];
			if(!deptstate.trim().equals("")){
				sql="delete from ManagerOfDept where lsh="+mlsh;
				ExecSql(sql);
				if("sysOrganization".equals(deptstate)){
					sql="insert into permitmapping(sourceid,targetId,permitname)values("+muserid+","+mdeptid+",'OrgGWReceive')";
					ExecSql(sql);
				}
			}
		}
	}
    public void setXXBSPermitMapping(String permitname,String groupids,int toorgid) {
        OrgnizationImpl org=new OrgnizationImpl(pool);
    	// groupids goes into the IN list as given, so it must be a comma-separated list of ids.
    	String sql="select user_list from GROUPUSERLIST where group_id in("+groupids+")";
    	String[][] user_list=queryRowAndCol(sql);
    	String userids=null;
    	// Each user_list value is itself a comma-separated list; entries for which formatInt
    	// returns -1 are dropped and the rest are joined, e.g. rows "3,5" and "7" give "3,5,7".
    	for(int i=0;i<user_list.length;i++){
    		String ids=user_list[i][0];
    		String[] idarray=Md5.split(ids,",");
    		for(int j=0;j<idarray.length;j++){
    			int userid=IncString.formatInt(idarray[j]);
    			if(userid==-1){
    				continue;
    			}
    			else{
    	    		if(userids==null){
    	    			userids=""+userid;
    	    		}
    	    		else{
    	    			userids=userids+","+userid;
    	    		}
    			}
    		}
    	}
    	sql="select d.id,d.name,d.state,u.id,u.name from deptInfo d,userInfo u where u.dept_id=d.id and u.id in("+userids+")";
    	user_list=queryRowAndCol(sql);
    	for(int i=0;i<user_list.length;i++){
    		int deptid=IncString.formatInt(user_list[i][0]);
    		String  deptname=user_list[i][1];
    		String  deptstate=user_list[i][2];
    		String  userid=user_list[i][3];
    		String  username=user_list[i][4];
        	int orgid=-1;
        	// A department marked sysOrganization is its own org; any other department uses
        	// company[1] from getDeptCompany.
        	if("sysOrganization".equalsIgnoreCase(deptstate)){
        		orgid=deptid;
        	}
        	else{
    			String[] company=org.getDeptCompany(deptid);
    			if(company!=null){//-1:未找到用户所在单位
    				orgid=IncString.formatInt(company[1]);
    			}
        	}
        	if(orgid==-1 || orgid==toorgid){
				System.err.println(deptname+"--"+username+";orgid="+orgid);
    		}
    		else{
    			// The existing mapping for this source, target and permit is deleted before the
    			// insert, so repeated runs keep one row per pair when toorgid is the source.
    			sql="delete from permitmapping where sourceid="+toorgid+" and targetId="+orgid+" and permitname='"+permitname+"'";
    			ExecSql(sql);
    			if(toorgid==-100){//以用户ID作为来源
        			sql="insert into permitmapping(sourceid,targetId,permitname)values("+userid+","+orgid+",'"+permitname+"')";
    			}
    			else{
        			sql="insert into permitmapping(sourceid,targetId,permitname)values("+toorgid+","+orgid+",'"+permitname+"')";
    			}
    			ExecSql(sql);
    		}
    	}
    }
    public void setOrgid(int orgid) {
        //workflow
        String sql;
        // Assigns one org to every workflow, GROUPLIST and SELECTVALUE row and to SYSINFO rows;
        // the two SYSINFO updates split on service_id, so rows whose service_id is null match
        // neither under SQL comparison rules.
        sql="update workflow set orgid="+orgid;
        ExecSql(sql);
        
        sql="update SYSINFO set orgid="+orgid+" where service_id=2";
        ExecSql(sql);
        sql="update SYSINFO set orgid="+orgid+" where service_id!=2";
        ExecSql(sql);
        sql="update GROUPLIST set orgid="+orgid+"";
        ExecSql(sql);
        sql="update SELECTVALUE set orgid="+orgid+"";
        ExecSql(sql);
        sql="update workflow set orgid="+orgid+"";
        ExecSql(sql);

        if(extendedSchema){
        	// Only P_FINAL rows of typeid 1 get the org.
        	sql="update P_FINAL set orgid="+orgid+" where typeid=1";
        	ExecSql(sql);
        	
        }
    }
    public static void main(String[] args) throws Exception {
    	TempConnectionPool pool=null;
        // Codes every department under id 1 with the root prefix 0000, then prints the root's
        // name.
        TyoaDBAlter tyoadbalter=new TyoaDBAlter(pool);
        tyoadbalter.buildDeptHierarchy(1,"0000");
        System.out.println(tyoadbalter.querySingleData("select name from deptinfo where id=1"));
    }

    
    public static void main2(String[] args) throws Exception {
    	TempConnectionPool pool=null;
        TyoaDBAlter tyoadbalter=new TyoaDBAlter(pool);
        AddRedHead.getGwControlValue(1, "2011", null, "");
        tyoadbalter.modifyGWFormWorkflowMapping();
    }
}
