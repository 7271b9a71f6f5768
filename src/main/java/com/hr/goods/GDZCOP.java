/*
 * Keeps fixed-asset records and two per-asset logs in database tables: one for changes of the
 * responsible person and department, and one for maintenance. The constructor creates any missing
 * tables from the three column arrays. getGDZCInfo and getGDZCFFInfos read asset rows and resolve
 * display names through left joins. execAction deletes, updates and inserts assets in one
 * transaction from parallel request arrays. addZCModifyLog writes the logs, and gdzcBuildBH
 * generates asset numbers from a per-org counter.
 */
package com.hr.goods;

import com.hr.basic.Parm;
import com.hr.data.SubReadDataOP;
import com.hr.oa.ManagerOfDept;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.Trans;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class GDZCOP{
	/**
	 * Asset columns, one row per column: name, SQL type, size and two flag strings. The
	 * constructor uses this array to build CREATE TABLE. The read methods use it as the select
	 * order, and isGDZCField uses it as the list of writable fields. The constructor only creates
	 * tables that are missing, so a row added here reaches the queries at once but not an existing
	 * table.
	 */
	public static String[][]GDZCFF={
		{"superid",Constants.fieldTypeInt,"10","0","0"},
		{"id",Constants.fieldTypeInt,"10","0","1"},
		{"orgid",Constants.fieldTypeInt,"10","0","0"},
		{"zcId",Constants.fieldTypeInt,"10","1","0"},
		{"zcrkdId",Constants.fieldTypeInt,"10","1","0"},
		{"zcbmId",Constants.fieldTypeInt,"10","0","0"},
		{"zcType","varchar","100","1","0"},
		{"zcbh","varchar","50","0","0"},
		{"zcmoney",Constants.fieldTypeNumber,"18,2","1","0"},
		{"zcrkdate","varchar","20","1","0"},
		{"zcckdate","varchar","20","1","0"},
		{"zrr",Constants.fieldTypeInt,"10","1","0"},
		{"zrdw",Constants.fieldTypeInt,"10","1","0"},
		{"zclaiy","varchar","50","1","0"},
		{"zczuangt","varchar","50","1","0"},
		{"bmtypecode","varchar","50","1","0"},
		{"bmcode","varchar","50","1","0"},
		{"descstr","varchar","500","1","0"},
		{"adduser",Constants.fieldTypeInt,"10","1","0"},
		{"adddate","varchar","50","1","0"},
		{"tabindex",Constants.fieldTypeInt,"10","1","0"},
		{"by1",Constants.fieldTypeInt,"10","1","0"},
		{"by2",Constants.fieldTypeInt,"10","1","0"},
		{"by3","varchar","50","1","0"},
		{"by4","varchar","100","1","0"},
		{"by5","varchar","150","1","0"},
		{"by6","varchar","200","1","0"},
	};
	
	/**
	 * Columns of the log of responsible-person and department changes. superid holds the asset id,
	 * and olduserid/olddeptid hold the values before the change.
	 */
	public static String[][]GDZCZZRLOG={
		{"superid",Constants.fieldTypeInt,"10","0","0"},
		{"id",Constants.fieldTypeInt,"10","0","1"},
		{"olduserid",Constants.fieldTypeInt,"10","1","0"},
		{"olddeptid",Constants.fieldTypeInt,"10","1","0"},
		{"modifydate","varchar","50","1","0"},
		{"adddate","varchar","50","0","0"},
		{"descstr","varchar","500","0","0"},
		{"by1",Constants.fieldTypeInt,"10","1","0"},
		{"by2",Constants.fieldTypeInt,"10","1","0"},
		{"by3","varchar","50","1","0"},
		{"by4","varchar","100","1","0"},
		{"by5","varchar","150","1","0"},
		{"by6","varchar","200","1","0"},
	};
	/**
	 * Columns of the maintenance log, keyed to an asset through superid.
	 */
	public static String[][]GDZCWHLOG={
		{"superid",Constants.fieldTypeInt,"10","0","0"},
		{"id",Constants.fieldTypeInt,"10","0","1"},
		{"whdate","varchar","50","1","0"},
		{"whtype","varchar","50","1","0"},
		{"adddate","varchar","50","0","0"},
		{"descstr","varchar","500","0","0"},
		{"by1",Constants.fieldTypeInt,"10","1","0"},
		{"by2",Constants.fieldTypeInt,"10","1","0"},
		{"by3","varchar","50","1","0"},
		{"by4","varchar","100","1","0"},
		{"by5","varchar","150","1","0"},
		{"by6","varchar","200","1","0"},
	};
	private HrDB db=null;
	private int userId=1;
	/**
	 * Starts at -1 and is appended unchanged into org filters, inserted rows and the asset-number
	 * counter name.
	 */
	private int orgId=-1;
	private String tableName="GDZCFF";
	/**
	 * Allocates new ids and asset-number counters, and runs the statements of addZCModifyLog. It
	 * is built on the same pool as db.
	 */
	private TableIndex tableIndex=null;
	
	/**
	 * Each table is created only when ifExistsTab reports it absent, so building an instance
	 * repeatedly is needed only for the first creation.
	 */
	public GDZCOP(Object pool,int userid){
		super();
		db =new HrDB(pool);
		userId=userid;
		if(!db.ifExistsTab("GDZCFF")){
			db.ExecSql(Constants.BuildCreateTabSql("GDZCFF",GDZCFF));
		}
		if(!db.ifExistsTab("GDZCZZRLOG")){
			db.ExecSql(Constants.BuildCreateTabSql("GDZCZZRLOG",GDZCZZRLOG));
		}
		if(!db.ifExistsTab("GDZCWHLOG")){
			db.ExecSql(Constants.BuildCreateTabSql("GDZCWHLOG",GDZCWHLOG));
		}
		tableIndex=new TableIndex(db.getCurPool());
	}
	//IN访问用户id，OUT用户角色
	public static int getUserRole(int userId,Object pool){
		SubReadDataOP readop=new Goodscheck(pool);
		int role=1;
		if(readop.queryOneItemPermit("固定资产管理系统","资产管理员","处理",userId)){
			role=2;
		}else if(readop.queryOneItemPermit("固定资产管理系统","领导","处理",userId)){
			role=3;
		}else if(new ManagerOfDept(pool).ifDeptManager(userId)){
			role=4;
		}
		return role;
	}
	
	public static void main(String[] args) {
		// Prints the JVM names of String[] and String[][], that is "[Ljava.lang.String;" and
		// "[[Ljava.lang.String;".
		System.out.println(new String[0].getClass().getName());
		System.out.println(new String[][]{new String[0]}.getClass().getName());
	}
	
	public MyHash getGDZCInfo(int objid){
		String fields=null;
		List fieldList=new ArrayList();
		// Builds "zc.superid,zc.id,..." in GDZCFF order. fieldList mirrors that order, so column j
		// of each result row maps back to its name.
		for(int i=0;i<GDZCFF.length;i++){
			fieldList.add(GDZCFF[i][0]);
			fields=i>0?new StringBuffer().append(fields).append(",zc.").append(GDZCFF[i][0]).toString():new StringBuffer().append("zc.").append(GDZCFF[i][0]).toString();
		}
		// These three joined name columns come after all GDZCFF columns in the select, so they are
		// appended last here too.
		fieldList.add("zcbmId_name");
		fieldList.add("zrr_name");
		fieldList.add("zrdw_name");
		String sql=new StringBuffer().append("select ").append(fields).append(",bm.zcbmId_name,u.zrr_name,d.zrdw_name ")
		.append(	" from GDZCFF zc")
		.append( " left join (select id,leafname as zcbmId_name from LeafInfo where sysid=2 and orgid=")
		.append(	orgId).append(") bm on bm.id=zc.zcbmId")
		.append(	" left join (select id,name as zrr_name from ").append(tab.get("UserInfo","RunAdmin")).append(") u on u.id=zc.zrr")
		.append(	" left join (select id,name as zrdw_name from ").append(tab.get("DeptInfo","RunAdmin")).append(") d on d.id=zc.zrdw")
		.append(	" where zc.id=").append(objid).toString();
		String[][] values=db.queryRowAndCol(sql);
		MyHash hash=new MyHash();
		// With no row the hash stays empty. If several rows came back, each later row would
		// overwrite the same keys.
		if(values!=null){
			int _len=values.length;
			for(int i=0;i<_len;i++){
				for(int j=0;j<fieldList.size();j++){
					String _key=(String)fieldList.get(j);
					hash.setIgnoreCase(_key, values[i][j]);
				}
			}
		}	
		return hash;
	}
	
	
	/**
	 * Same select as getGDZCInfo, but it returns one hash per asset under the given parent,
	 * filtered by orgId and ordered by tabindex.
	 */
	public List getGDZCFFInfos(int superid){
		String fields=null;
		List fieldList=new ArrayList();
		for(int i=0;i<GDZCFF.length;i++){
			fieldList.add(GDZCFF[i][0]);
			fields=i>0?new StringBuffer().append(fields).append(",zc.").append(GDZCFF[i][0]).toString():new StringBuffer().append("zc.").append(GDZCFF[i][0]).toString();
		}
		fieldList.add("zcbmId_name");
		fieldList.add("zrr_name");
		fieldList.add("zrdw_name");
		String sql=new StringBuffer().append("select ").append(fields).append(",bm.zcbmId_name,u.zrr_name,d.zrdw_name ")
		.append(	" from GDZCFF zc")
		.append( " left join (select id,leafname as zcbmId_name from LeafInfo where sysid=2 and orgid=")
		.append(	orgId).append(") bm on bm.id=zc.zcbmId")
		.append(	" left join (select id,name as zrr_name from ").append(tab.get("UserInfo","RunAdmin")).append(") u on u.id=zc.zrr")
		.append(	" left join (select id,name as zrdw_name from ").append(tab.get("DeptInfo","RunAdmin")).append(") d on d.id=zc.zrdw")
		.append(	" where zc.orgid=").append(orgId).append(" and zc.superid=").append(superid).append(" order by zc.tabindex").toString();
		String[][] values=db.queryRowAndCol(sql);
		List vallist=new ArrayList();
		if(values!=null){
			int _len=values.length;
			for(int i=0;i<_len;i++){
				MyHash hash=new MyHash();
				for(int j=0;j<fieldList.size();j++){
					String _key=(String)fieldList.get(j);
					hash.setIgnoreCase(_key, values[i][j]);
				}
				vallist.add(hash);
			}
		}	
		return vallist;
	}
	/**
	 * 执行编缉固定资产动作
	 * @param request
	 */
	public void execAction(HttpServletRequest request){
		// The request carries parallel arrays. Entry j of objid and of every field named in
		// dbfields describes one row, so each of those field arrays needs at least objids.length
		// entries.
		int superid=Parm.getValueInt(request,"superid",-1);
		String objids[]=Parm.getValues(request,"objid");
		String[] delobjid=Parm.getValues(request,"delobjid");
		String dbfields=Parm.getValueStr(request,"dbfields","");
		int nodeId=Parm.getValueInt(request,"nodeId",-1);
		String adddate=Md5.date("yyyy-MM-dd HH:mm:ss");
		String bmtypecodearry[]=Parm.getValues(request,"bmtypecode");
		String bmcodearry[]=Parm.getValues(request,"bmcode");
		String tablename=null;
		if(tableName==null){
			return;
		}
		tablename=tableName;
		// A positive nodeId replaces superid as the parent for inserted rows.
		if(nodeId>0){
			superid=nodeId;
		}
		String[] fields=Md5.split(dbfields,",");
		int _fieldLen=fields.length;
		int objLen=objids.length;
		String delObjids=null;
		String tempval;
		// Each delete id goes through formatInt before joining. For example, "7" and "9" become
		// "7,9" for the IN list.
		for(int i=0;i<delobjid.length;i++){
			tempval=String.valueOf(IncString.formatInt(delobjid[i]));
			delObjids=delObjids==null?tempval:new StringBuffer().append(delObjids).append(",").append(tempval).toString();
		}
		String sql=null;
		Trans trans=new Trans(db.getCurPool());
		trans.begin();
		// The delete is queued first, so it runs before the updates and inserts in the same
		// transaction.
		if(delObjids!=null){
			trans.addStmt(new StringBuffer().append("delete from ").append(tablename).append(" where id in(").append(delObjids).append(")").toString());
		}
		for(int j=0;j<objLen;j++){
			int objid=IncString.formatInt(objids[j]);
			String vals=null;
			// A positive objid updates that row. Any other value inserts a new row with an id from
			// getOkMaxID. In both cases tabindex becomes j+1, so the submitted order becomes the
			// stored order.
			if(objid>0){
				sql=new StringBuffer().append("update ").append(tablename).append(" set tabindex=").append(j+1).toString();
			}else{
				sql=new StringBuffer().append("insert into ").append(tablename).append("(superid,id,orgid,tabindex,adduser,adddate").toString();
				int id= tableIndex.getOkMaxID(tablename,"RunOffice","id");
				vals=new StringBuffer().append(superid).append(",").append(id).append(",").append(orgId).append(",").append(j+1).append(",").append(userId).append(",'").append(adddate).append("'").toString();
			}
			String fieldVal=null;
			for(int i=0;i<_fieldLen;i++){
				String fieldname=fields[i];
				// Names not in GDZCFF are skipped. The match trims and ignores case.
				if(!isGDZCField(fieldname)){
					continue;
				}
				String[] fieldVals=Parm.getValues(request,fieldname);
				fieldVal=fieldVals[j].trim();
				// Single quotes are doubled before quoting. An empty value is stored as '', except
				// zcbh, which gets a generated number from the matching bmtypecode/bmcode entries.
				if(!fieldVal.equals("")){
					fieldVal=IncString.str_Replace(fieldVal,"'","''");
				}else{
					if(fieldname.equals("zcbh")){
						fieldVal=gdzcBuildBH(bmtypecodearry[j].trim(),bmcodearry[j].trim());
					}
				}
				if(objid>0){
					sql=new StringBuffer().append(sql).append(",").append(fieldname).append("=").append("'").append(fieldVal).append("'").toString();
				}else{
					sql=new StringBuffer().append(sql).append(",").append(fieldname).toString();
					vals=new StringBuffer().append(vals).append(",").append("'").append(fieldVal).append("'").toString();
				}
			}
			// Example with objids ["5","0"] and dbfields "zcbh": row 0 becomes "update GDZCFF set
			// tabindex=1,zcbh='..' where id=5". Row 1 becomes "insert into
			// GDZCFF(superid,id,orgid,tabindex,adduser,adddate,zcbh)values(superid,newid,orgId,2,userId,'adddate','..')".
			if(objid>0){
				sql=new StringBuffer().append(sql).append(" where id=").append(objid).toString();
			}else{
				sql=new StringBuffer().append(sql).append(")values(").append(vals).append(")").toString();
			}
			trans.addStmt(sql);
		}
		trans.ExecTrans();
		trans.end();
	}
	private static boolean isGDZCField(String name){
		if(name==null){
			return false;
		}
		String _name=name.trim();
		for(int i=0;i<GDZCFF.length;i++){
			if(GDZCFF[i][0].equalsIgnoreCase(_name)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Result columns come in this order: superid, id, olduserid, olddeptid, modifydate, descstr,
	 * adddate, zrr_name, zrdw_name. descstr comes before adddate.
	 */
	public String[][] getZCZZRLogList(int objid){
		String sql=new StringBuffer().append("select zzrlog.superid,zzrlog.id,zzrlog.olduserid,zzrlog.olddeptid,zzrlog.modifydate,zzrlog.descstr,zzrlog.adddate,u.zrr_name,d.zrdw_name")
		.append(	" from GDZCZZRLOG zzrlog")
		.append(	" left join (select id,name as zrr_name from ").append(tab.get("UserInfo","RunAdmin")).append(") u on u.id=zzrlog.olduserid")
		.append(	" left join (select id,name as zrdw_name from ").append(tab.get("DeptInfo","RunAdmin")).append(") d on d.id=zzrlog.olddeptid")
		.append(	" where zzrlog.superid=").append(objid).append(" order by adddate").toString();
		return db.queryRowAndCol(sql);
	}
	public String[][] getZCWHLogList(int objid){
		// No order by, so the row order is whatever the database returns.
		String sql=new StringBuffer().append("select superid,id,whdate,whtype,adddate,descstr from GDZCWHLOG where superid=").append(objid).toString();
		return db.queryRowAndCol(sql);
	}
	/**
	 * Does two independent updates: a change of responsible person and department, and a
	 * maintenance entry. Either one, both or neither may run.
	 */
	public void addZCModifyLog(HttpServletRequest request){
		int objid=Parm.getValueInt(request,"objid",-1);
		int zrr=Parm.getValueInt(request,"zrr",-1);
		int zrdw=Parm.getValueInt(request,"zrdw",-1);
		String zrrdate=Parm.getValueStr(request,"zrrdate","");
		String zrrdesc=Parm.getValueStr(request,"zrrdesc","");
		String sysdate=Md5.date("yyyy-MM-dd HH:mm:ss");
		String sql=null;
		// The change runs only when both new ids are positive. The previous values are logged
		// first, and only if the stored zrr and zrdw are both positive, so the first assignment
		// leaves no log entry.
		if(zrr>0&&zrdw>0){
			MyHash _hash=getGDZCInfo(objid);
			int olduserid=_hash.get("zrr",0);
			int olddeptid=_hash.get("zrdw",0);
			if(olduserid>0&&olddeptid>0){
				int id= tableIndex.getOkMaxID("GDZCZZRLOG","RunOffice","id");
				sql="insert into GDZCZZRLOG(superid,id,olduserid,olddeptid,modifydate,adddate,descstr)values(?,?,?,?,?,?,?)";
				// Values are bound to the ? placeholders in column order, with zrrdate as
				// modifydate and the current time as adddate.
				String vals[]={String.valueOf(objid),String.valueOf(id),String.valueOf(olduserid),String.valueOf(olddeptid),zrrdate,sysdate,zrrdesc};
				tableIndex.ExecSql(sql,vals);
			}
			sql=new StringBuffer().append("update GDZCFF set zrr=").append(zrr).append(" , zrdw=").append(zrdw).append("  where id=").append(objid).toString();
			tableIndex.ExecSql(sql);
		}
		String whdesc=Parm.getValueStr(request,"whdesc","").trim();
		String whtype=Parm.getValueStr(request,"whtype","");
		String whdate=Parm.getValueStr(request,"whdate","");
		// A blank description after trimming skips the maintenance log, even if a type or date was
		// sent.
		if(!whdesc.equals("")){
			int id= tableIndex.getOkMaxID("GDZCWHLOG","RunOffice","id");
			sql="insert into GDZCWHLOG(superid,id,whdate,whtype,adddate,descstr)values(?,?,?,?,?,?)";
			String vals[]={String.valueOf(objid),String.valueOf(id),whdate,whtype,sysdate,whdesc};
			tableIndex.ExecSql(sql,vals);
		}
	}
	/**
	 * Returns the dept ids ordered by a hierarchy-aware sort. A null or empty input, or a null
	 * query result, gives an empty array.
	 */
	public String[] sortDeptIds(String[] idarrays){
		String deptids=null;
		int len=idarrays==null?0:idarrays.length;
		for(int i=0;i<len;i++){
			if(deptids==null){
				deptids=idarrays[i];
			}else{
				deptids=new StringBuffer().append(deptids).append(",").append(idarrays[i]).toString();
			}
		}
		String[] returnVal=new String[]{};
		if(deptids!=null){
			String sql=new StringBuffer().append("select id,name,hierarchy,tabindex,'','','','' from ").append(tab.get("deptInfo","RunAdmin")).append(" where id in(").append(deptids).append(") order by tabindex").toString();
			String values[][]=db.queryRowAndCol(sql);
			if(values!=null){
				Arrays.sort(values,new Comparator(){
					// Maps each hierarchy code seen so far to its tabindex. It fills as compare
					// calls run, so a prefix lookup only finds ancestors already compared.
					private MyHash cache=new MyHash();
					public int compare(Object o1,Object o2){
						String[] dept1=(String[])o1;
						String[] dept2=(String[])o2;
						String d_hier1=IncString.formatNull(dept1[2]);
						int tabindex1=IncString.formatNull(dept1[3],0);
						String d_hier2=IncString.formatNull(dept2[2]);
						int tabindex2=IncString.formatNull(dept2[3],0);
						cache.set(d_hier1,String.valueOf(tabindex1));
						cache.set(d_hier2,String.valueOf(tabindex2));
						int n=0;
						int len1=d_hier1.length();
						int len2=d_hier2.length();
						// When depths differ, the deeper dept takes the tabindex of its ancestor
						// at the shallower depth. Example: "02"(tab 2) against "0101"(tab 5) with
						// "01"→1 cached gives 2-1=1, so "02" sorts after. A child against its own
						// parent compares as 0.
						if(len1!=len2){
							if(len1<len2){
								tabindex2=cache.get(d_hier2.substring(0,len1),0);
							}else{
								tabindex1=cache.get(d_hier1.substring(0,len2),0);
							}
							// If the ancestor was not cached, both sides get the same value and
							// the pair compares as equal.
							if(tabindex2==0||tabindex1==0){
								tabindex1=tabindex2;
							}
						}
						n=tabindex1-tabindex2;
						return n;
					}
				});
				int len1=values.length;
				returnVal=new String[len1];
				for(int i=0;i<len1;i++){
					returnVal[i]=values[i][0];
				}
			}
		}
		return returnVal;
	}
	/**
	 * A non-blank zcbh is returned unchanged. Otherwise an instance with a null pool builds the
	 * number, which also runs the constructor's table checks.
	 */
	public static String gdzcBuildBH(String zcbh,int UserId,String bmtypecode,String bmcode){
		if(zcbh.trim().equals("")){
			GDZCOP op=new GDZCOP(null,UserId);
			return op.gdzcBuildBH(bmtypecode,bmcode);
		}
		return zcbh;
	}
	public String gdzcBuildBH(String bmtypecode,String bmcode){
		String bh;
		String tablename=new String("GDZCBH");
		// With a negative orgId, such as the initial -1, the counter name stays GDZCBH. Otherwise
		// it becomes GDZCBH_<orgId>.
		if(orgId>=0){
			tablename=new StringBuffer().append(tablename).append("_").append(orgId).toString();
		}
		int id= tableIndex.getMaxID(tablename);
		// A counter value of 1 or less resets through sysInfo with "2", and this call uses 1.
		if(id<=1){
			tableIndex.sysInfo(tablename,"2");
			id=1;
		}
		bh=String.valueOf(id);
		// Left-pads to four digits. 7 becomes "0007", and values past 9999 keep all their digits.
		while(bh.length()<4){
			bh=new StringBuffer().append("0").append(bh).toString();
		}
		// The result is bmtypecode + bmcode + two-digit year + two-digit month + counter. Example:
		// "A", "01" and 7 give "A01<yy><MM>0007".
		bh=new StringBuffer().append(bmtypecode).append(bmcode).append(Md5.date("yy")).append(Md5.date("MM")).append(bh).toString();
		return bh;
	}
	
	/**
	 * Resolves a user name and department name to ids, returned as {userId, deptId} with -1 for
	 * anything unresolved. Both names must be non-null because they are trimmed at once.
	 */
	public static String[] getGDZCZrr(int UserId,String userCname,String deptCname){
		BaseDataOP op=new BaseDataOP(null);
		userCname=userCname.trim();
		deptCname=deptCname.trim();
		int deptId=-1;
		int userId=-1;
		String sql;
		String[][] array=null;
		int deptLen=0;
		int userLen=0;
		if(!deptCname.equals("")){
			sql=new StringBuffer().append("select id from ").append(tab.get("DeptInfo","RunAdmin")).append(" where name='").append(IncString.str_Replace(deptCname,"'","''")).append("'").toString();
			array=op.queryRowAndCol(sql);
			deptLen=array==null?0:array.length;
			// A department counts only when exactly one department has that name. No match or a
			// duplicate name leaves -1.
			if(deptLen==1){
				deptId=IncString.formatInt(array[0][0]);
			}
		}
		if(!userCname.equals("")){
			sql=new StringBuffer().append("select id,dept_id from ").append(tab.get("UserInfo","RunAdmin")).append(" where name='").append(IncString.str_Replace(userCname,"'","''")).append("'").toString();
			// A resolved department narrows the user search to that department.
			if(deptId!=-1){
				sql=new StringBuffer().append(sql).append(" and dept_id=").append(deptId).toString();
			}
			array=op.queryRowAndCol(sql);
			userLen=array==null?0:array.length;
			// A single user match also replaces deptId with the user's own dept_id. Zero or
			// several matches keep userId at -1 and leave deptId as resolved above.
			if(userLen==1){
				userId=IncString.formatInt(array[0][0]);
				deptId=IncString.formatInt(array[0][1]);
			}
		}else{
			userId=-1;
		}
		return new String[]{String.valueOf(userId),String.valueOf(deptId)};
	}
}
