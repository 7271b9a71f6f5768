/*
 * Copies department and user rows, department managers and the distribution node tree from one
 * node's database to another's. The public entry points resolve each node code to a data-access
 * object with getNodeBaseDataOP, borrow one pooled connection per side and pass both to
 * synchronizeObject. That method asks needSynchronize whether the object belongs under the target
 * node, then inserts or updates its row and can recurse into child departments and their users.
 * Ownership comes from zipCode values found by walking DeptInfo up through SUPERIOR_ID. Ids above
 * 10000 are treated as users and the rest as departments.
 */
package com.hr.distribute;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.BaseDataOPFactory;
import com.hr.util.ConfigInfo;
import com.hr.util.HighrunConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.PreparedConnection;
import com.hr.util.TempConnectionPool;
import com.hr.util.d;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class OrgSynch_DBImpl extends Orgsynch {
	/**
	 * Path of the node database description that BaseDataOPFactory reads. It is static but
	 * assigned only in the constructor, so static code such as bb sees null until an instance has
	 * been built.
	 */
	private static String nodeDbInfoPath=null;

	public OrgSynch_DBImpl() {
		// The path is the configured RootRealPath joined with RunDistribute/nodedbinfo.xml.
		String RootRealPath=Parm.getConfigInfo("RootRealPath", new BaseDataOP(null));
		nodeDbInfoPath=d.addPath(RootRealPath, "RunDistribute/nodedbinfo.xml");
	}
	
	/**
	 * Runs a whole department and user copy from node N001 to node N001001, a target whose code
	 * extends the source code as needSynchronize requires.
	 */
	public static void main(String[] args) throws Exception{
		OrgSynch_DBImpl sysop=(OrgSynch_DBImpl) Orgsynch.getOrgsynchInstance();
		sysop.synchronizeDeptAndUsers("N001", "N001001");
	}
	
	/**
	 * Looks up, on node N001, the undelegated manager row for user 10374 and prints it. It uses
	 * the same query as needSynchronize. A connection is also opened to N001001.
	 */
	public static void bb() throws Exception{
		OrgSynch_DBImpl sysop=(OrgSynch_DBImpl) Orgsynch.getOrgsynchInstance();
		BaseDataOP sourceDBop=(BaseDataOP) BaseDataOPFactory.getBaseDataOP("N001", nodeDbInfoPath);
		BaseDataOP targetDBop=(BaseDataOP) BaseDataOPFactory.getBaseDataOP("N001001", nodeDbInfoPath);
		HighrunConnectionPool sourcepool=(HighrunConnectionPool) sourceDBop.getCurPool();
		HighrunConnectionPool targetpool=(HighrunConnectionPool) targetDBop.getCurPool();
		
		PreparedConnection sourcePConn=null;
		PreparedConnection targetPConn=null;
		Connection sourceConn=null;
		Connection targetConn=null;
		try{
			sourcePConn=sourcepool.getConnection();
			targetPConn=targetpool.getConnection();
			sourceConn=sourcePConn.getConnection();
			targetConn=targetPConn.getConnection();

			String sql="select lsh from ManagerOfDept where (devolve_id is null or devolve_id='') and dept_id<10000 and USER_ID=10374";
			System.out.println(querySingleData(sourceConn, sql));
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				// Connections from a TempConnectionPool are handed back with close(pool) and all
				// others with close(). The empty catch also absorbs the case where getConnection
				// failed and the connection is still null.
				if (sourcepool instanceof TempConnectionPool) {
					sourcePConn.close(sourcepool);
				} else {
					sourcePConn.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (targetpool instanceof TempConnectionPool) {
					targetPConn.close(targetpool);
				} else {
					targetPConn.close();
				}
			} catch (Exception ex) {
			}
		}
	}
	
	public void aa(){
		BaseDataOP op=new BaseDataOP(null);
		
	}
	
	/**
	 * Maps a node code to its data-access object. If the DNS server's node code matches, the
	 * result comes from the factory. Otherwise, if the local node's code matches, the
	 * DistributeNodeInfo object itself is returned. In every other case the result is null,
	 * including when no DNS node info exists, since the local node is checked only on the DNS
	 * branch.
	 */
	public BaseDataOP getNodeBaseDataOP(String nodeName){
		DistributeNodeInfo nodeop=new DistributeNodeInfo(null);
		
		MyHash dnsval=nodeop.getDNSServerNodeInfo();
		if(dnsval!=null){
			String dnsNodedoce=dnsval.getIgnoreCase("nodeCode");
			if(!dnsNodedoce.equals("")){
				if(dnsNodedoce.equals(nodeName)){ //本节点包含dns服务器,返回服务器的数据操作对象
					return (BaseDataOP) BaseDataOPFactory.getBaseDataOP(dnsNodedoce, nodeDbInfoPath);
				}else{
					MyHash localval=nodeop.getLocalNodeInfo();
					String localNodedoce=localval.getIgnoreCase("nodeCode");
					if(localNodedoce.equals(nodeName)){
						return nodeop;
					}
					
				}
			}
		}
		return null;
	}
	
	/**
	 * Copies one user row, with no child handling, from sourceNode to targetNode. Any failure is
	 * printed and rethrown after both connections are released.
	 */
	public void synchronizeUser(int userId,String sourceNode,String targetNode) throws Exception{
		BaseDataOP sourceDBop=getNodeBaseDataOP(sourceNode);
		BaseDataOP targetDBop=getNodeBaseDataOP(targetNode);
		HighrunConnectionPool sourcepool=(HighrunConnectionPool) sourceDBop.getCurPool();
		HighrunConnectionPool targetpool=(HighrunConnectionPool) targetDBop.getCurPool();
		
		PreparedConnection sourcePConn=null;
		PreparedConnection targetPConn=null;
		Connection sourceConn=null;
		Connection targetConn=null;
		try{
			sourcePConn=sourcepool.getConnection();
			targetPConn=targetpool.getConnection();
			sourceConn=sourcePConn.getConnection();
			targetConn=targetPConn.getConnection();
			synchronizeObject(userId, sourceNode, targetNode, sourceConn, targetConn);
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (sourcepool instanceof TempConnectionPool) {
					sourcePConn.close(sourcepool);
				} else {
					sourcePConn.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (targetpool instanceof TempConnectionPool) {
					targetPConn.close(targetpool);
				} else {
					targetPConn.close();
				}
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Copies one department row only. The five-argument synchronizeObject passes containChild
	 * false, so sub-departments and users are not copied.
	 */
	public void synchronizeDept(int deptId,String sourceNode,String targetNode) throws Exception{
		BaseDataOP sourceDBop=getNodeBaseDataOP(sourceNode);
		BaseDataOP targetDBop=getNodeBaseDataOP(targetNode);
		HighrunConnectionPool sourcepool=(HighrunConnectionPool) sourceDBop.getCurPool();
		HighrunConnectionPool targetpool=(HighrunConnectionPool) targetDBop.getCurPool();
		
		PreparedConnection sourcePConn=null;
		PreparedConnection targetPConn=null;
		Connection sourceConn=null;
		Connection targetConn=null;
		try{
			sourcePConn=sourcepool.getConnection();
			targetPConn=targetpool.getConnection();
			sourceConn=sourcePConn.getConnection();
			targetConn=targetPConn.getConnection();
			synchronizeObject(deptId, sourceNode, targetNode, sourceConn, targetConn);
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (sourcepool instanceof TempConnectionPool) {
					sourcePConn.close(sourcepool);
				} else {
					sourcePConn.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (targetpool instanceof TempConnectionPool) {
					targetPConn.close(targetpool);
				} else {
					targetPConn.close();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Copies the whole organisation downward from the head office, id 1, using one connection on
	 * each side for the entire walk.
	 */
	public void synchronizeDeptAndUsers(String sourceNode, String targetNode)
			throws Exception {
		BaseDataOP sourceDBop = getNodeBaseDataOP(sourceNode);
		BaseDataOP targetDBop = getNodeBaseDataOP(targetNode);
		HighrunConnectionPool sourcepool = (HighrunConnectionPool) sourceDBop
				.getCurPool();
		HighrunConnectionPool targetpool = (HighrunConnectionPool) targetDBop
				.getCurPool();

		PreparedConnection sourcePConn = null;
		PreparedConnection targetPConn = null;
		Connection sourceConn = null;
		Connection targetConn = null;
		try {
			sourcePConn = sourcepool.getConnection();
			targetPConn = targetpool.getConnection();
			sourceConn = sourcePConn.getConnection();
			targetConn = targetPConn.getConnection();

			// Nothing is copied unless the root department passes needSynchronize. It is then
			// copied alone, and each first-level department is copied with its whole subtree.
			if(needSynchronize(1, sourceNode, targetNode, sourceConn)){//总公司在源端节点
				synchronizeObject(1, sourceNode, targetNode, sourceConn,
						targetConn); // 总公司同步
				
				//一级部门同步
				String tname = "DeptInfo";
				String sql = "select id,name from " + tname	+ " where SUPERIOR_ID=1";
				String[][] deptInfos = queryAllData(sourceConn, sql);
				for (int i = 0; i < deptInfos.length; i++) {
					int deptId = IncString.formatInt(deptInfos[i][0]);
					// This check is repeated inside synchronizeObject. Skipping here only avoids
					// the call for departments that would be ignored anyway.
					if(needSynchronize(deptId, sourceNode, targetNode, sourceConn)){//部门在源端节点
						synchronizeObject(deptId, sourceNode, targetNode, sourceConn,
								targetConn, true);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				if (sourcepool instanceof TempConnectionPool) {
					sourcePConn.close(sourcepool);
				} else {
					sourcePConn.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (targetpool instanceof TempConnectionPool) {
					targetPConn.close(targetpool);
				} else {
					targetPConn.close();
				}
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Replaces every ManagerOfDept row of one department on the target with the source rows. It
	 * goes through the BaseDataOP helpers instead of raw connections.
	 */
	public void synchronizeMangerOfDept(int deptId,String sourceNode,String targetNode) throws Exception{
		BaseDataOP sourceop = getNodeBaseDataOP(sourceNode);
		BaseDataOP targetop = getNodeBaseDataOP(targetNode);
		// isObjSynchronize opens its own source connection and answers false on any error, so a
		// failed check silently skips the copy.
		if (!isObjSynchronize(deptId, sourceNode, targetNode, sourceop)) {
			return;//本节点不包含源端数据
		}
		String tname = "ManagerOfDept";
		String sql = "select * from " + tname + " where DEPT_ID=" + deptId;
		
		String[] colnames=sourceop.queryColumnNames(sql);

		// The delete on the target runs even when the source has no rows, leaving the department
		// without managers there.
		String[][] dataInfos = sourceop.queryRowAndCol(sql);
		int rowLen = dataInfos != null ? dataInfos.length : 0;
		
		//先删除目标端的原子公司的管理者
		targetop.ExecSql("delete from " + tname + " where DEPT_ID=" + deptId);
		//再插入源端的管理者
		String fields = null;
		// Builds the column list and one placeholder per column. For columns A,B,C this gives
		// fields A,B,C and parms ?,?,?. Unlike synchronizeObject, no column is skipped.
		String parms = null;
		for (int i = 0; i < colnames.length; i++) {
			String fieldname = colnames[i];
			if (i == 0) {
				fields = fieldname;
				parms = "?";
			} else {
				fields += "," + fieldname;
				parms += ",?";
			}
		}
		sql = "insert into " + tname + "(" + fields + ")values(" + parms + ")";
		for (int i = 0; i < rowLen; i++) {
			targetop.ExecSql(sql, dataInfos[i]);
		}
	}
	
	/**
	 * Wraps needSynchronize with a connection borrowed from sourceDBop. Exceptions are printed and
	 * turned into false.
	 */
	public static boolean isObjSynchronize(int objid,String sourceNode,String targetNode,BaseDataOP sourceDBop){
		HighrunConnectionPool sourcepool=(HighrunConnectionPool) sourceDBop.getCurPool();
		
		PreparedConnection sourcePConn=null;
		Connection sourceConn=null;
		try{
			sourcePConn=sourcepool.getConnection();
			sourceConn=sourcePConn.getConnection();
			
			return needSynchronize(objid,sourceNode,targetNode,sourceConn);
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		} finally {
			try {
				if (sourcepool instanceof TempConnectionPool) {
					sourcePConn.close(sourcepool);
				} else {
					sourcePConn.close();
				}
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Returns the zipCode that owns objid, or null when the lookup fails or finds no owning row.
	 */
	public static String getNodeCode(int objid,BaseDataOP op){
		HighrunConnectionPool pool=(HighrunConnectionPool) op.getCurPool();
		PreparedConnection PConn=null;
		Connection conn=null;
		try{
			PConn=pool.getConnection();
			conn=PConn.getConnection();
			return findZipCode(objid,conn);
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		} finally {
			try {
				if (pool instanceof TempConnectionPool) {
					PConn.close(pool);
				} else {
					PConn.close();
				}
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Finds a user by email on the source node and returns dept_id, id, name and privatekey from
	 * the first matching row, or null when none matches. Query errors propagate after the
	 * connection is released.
	 */
	public String[] getUserInfo(String username,String sourceNode) throws Exception{
		BaseDataOP sourceop=getNodeBaseDataOP(sourceNode);
		HighrunConnectionPool pool=(HighrunConnectionPool) sourceop.getCurPool();
		PreparedConnection PConn=null;
		String[][] vals=null;
		try{
			PConn=pool.getConnection();
			Connection conn=PConn.getConnection();
			vals=queryAllData(conn, "select dept_id,id,name,privatekey from UserInfo where email=?", new String[]{username});
		} finally {
			try {
				if (pool instanceof TempConnectionPool) {
					PConn.close(pool);
				} else {
					PConn.close();
				}
			} catch (Exception ex) {
			}
		}
		// Values were copied out of the query before the connection was closed, so this part needs
		// no connection.
		int len=vals==null?0:vals.length;
		String[] userinfo=null;
		if(len>0){
			userinfo=new String[4];
			userinfo[0]=vals[0][0];
			userinfo[1]=vals[0][1];
			userinfo[2]=vals[0][2];
			userinfo[3]=vals[0][3];
		}
		return userinfo;
	}
	
	/**
	 * Replaces the superid -1 rows of DistributeNodeInfo held by the local nodeop with those read
	 * from sourceNode. If the source returns no rows, nothing is deleted.
	 */
	public void synchronizeNodeTree(String sourceNode) throws Exception{
		BaseDataOP sourceop=getNodeBaseDataOP(sourceNode);

		DistributeNodeInfo nodeop=new DistributeNodeInfo(null);
		String fields=nodeop.getAllFieldStr();
		String sql="select "+fields+" from DistributeNodeInfo where superid=-1";
		String[][] vals=sourceop.queryRowAndCol(sql);

		int len=vals!=null?vals.length:0;
		if(len>0){
			// The placeholder string starts with a comma per field and the first comma is cut off.
			// Three fields give ,?,?,? and then ?,?,?.
			String[] fieldarry=Md5.split(fields, ",");
			String parms="";
			for(int i=0;i<fieldarry.length;i++){
				parms+=",?";
			}
			parms=parms.substring(1);
			
			//先清空目标节点所有分布式树
			sql="delete from DistributeNodeInfo where superid=-1";
			nodeop.ExecSql(sql);
			//再插入源端的分布式树
			for(int i=0;i<len;i++){
				sql="insert into DistributeNodeInfo("+fields+")values("+parms+")";
				nodeop.ExecSql(sql,vals[i]);
			}
		}
	}
	//判断对象是否需要同步
	private static boolean needSynchronize(int objid,String sourceNode, String targetNode,Connection sourceConn){
		// Rejects blank codes, ids below 1, equal codes, and any target that is not a strictly
		// longer extension of the source. For example, source N001 with target N001001 passes,
		// while N001001 to N001 fails. The trimming below happens only after these checks.
		if(sourceNode==null||sourceNode.equals("")||targetNode==null||targetNode.equals("")||objid<1||sourceNode.equals(targetNode)||sourceNode.length()>=targetNode.length()||!targetNode.startsWith(sourceNode)){
			return false;
		}else{
			sourceNode=sourceNode.trim();
			targetNode=targetNode.trim();
			String sql=null;
			if(objid>10000){//用户
				sql= "select lsh from ManagerOfDept where (devolve_id is null or devolve_id='') and dept_id<10000 and USER_ID="+objid;
				
				// queryAllData turns SQL NULL into an empty string, so a non-null result means a
				// matching manager row exists. Any such user is copied, wherever they sit.
				String lsh=querySingleData(sourceConn, sql);
				if(lsh!=null){//说明该用户是管理者
					return true;
				}else{
					// A user who is not a manager is copied only when their department's zipCode
					// equals the target code exactly.
					String nodeCode=findZipCode(objid,sourceConn);
					if(targetNode.equals(nodeCode)){
						return true;
					}				
				}
			}else{//部门
				String nodeCode=findZipCode(objid,sourceConn);
				if(targetNode.equals(nodeCode)){
					return true;
				}
				// A department also qualifies when its zipCode starts with the root department's
				// zipCode. Since startsWith already covers equality, the equals test adds nothing.
				String rootnodeCode=IncString.formatNull(findZipCode(1,sourceConn));
				if(nodeCode!=null&&(nodeCode.startsWith(rootnodeCode)||nodeCode.equals(rootnodeCode))){
					return true;
				}
			}
			return false;
		}
	}
	
	//查找对象的节点编号
	private static String findZipCode(int objid,Connection conn){
		// Users are located through their department's row. Departments are located through their
		// own row.
		String sql=null;
		if(objid>10000){
			sql="select d.SUPERIOR_ID,d.zipCode from DeptInfo d,UserInfo u where u.id="+objid+" and u.dept_id=d.id";
		}else{
			sql="select SUPERIOR_ID,zipCode from DeptInfo where id="+objid;
		}
		String[][] temp=queryAllData(conn, sql);
		int len=temp==null?0:temp.length;
		// Only exactly one matching row is accepted. No row, or more than one, yields null.
		if(len==1){
			int superId=IncString.formatInt(temp[0][0]);
			String zipCode=IncString.formatNull(temp[0][1]).trim();
			if(!zipCode.equals("")){
				return zipCode;
			}else{
				// An empty zipCode is inherited. For example, department 35 with no zipCode and
				// SUPERIOR_ID 3, whose zipCode is N001001, resolves to N001001.
				return findZipCode(superId,conn);
			}	
		}else{
			return null;
		}
	}
	
	/** 同步对象 (对象包括部门和用户)
	 * 
	 * @param sourceNode 源端节点
	 * @param targetNode 目标端节点
	 * */
	private void synchronizeObject(int objid,String sourceNode,String targetNode,Connection sourceConn,Connection targetConn) throws Exception{
		// The short form never copies children.
		synchronizeObject(objid,sourceNode,targetNode,sourceConn,targetConn,false);
	}
	
	/**
	 * Re-checks needSynchronize on every call, so each child department or user in a recursive
	 * walk is filtered on its own. Columns come from the source row of select *, and values are
	 * bound in the same column order.
	 */
	private void synchronizeObject(int objid,String sourceNode,String targetNode,Connection sourceConn,Connection targetConn,boolean containChild) throws Exception{
		if(!needSynchronize(objid,sourceNode,targetNode,sourceConn)){
			return ;
		}
		String tname = null;
		String userTname = "UserInfo";
		String deptTname = "DeptInfo";

		if (objid > 10000) {// 同步用户
			tname = userTname;
			containChild = false;
		} else {// 同步部门
			tname = deptTname;
		}
		String sql = "select * from " + tname + " where id=" + objid;
		
		//得到字段名称
		String[] colnames = queryColumnNames(sourceConn, sql);
		String[] userInfo=queryRow(sourceConn, sql);
		
		String[] vals=null;
		// The presence of the id on the target decides between insert and update.
		if (querySingleData(targetConn, "select id from " + tname + " where id=" + objid)==null) {
			// The array holds every column except one, matching the single PHOTO column that the
			// loop skips.
			vals=new String[colnames.length-1];
			
			String fields = null;
			String parms = null;
			int n=0;
			for (int i = 0; i < colnames.length; i++) {
				String fieldname = colnames[i];
				if (fieldname.equalsIgnoreCase("PHOTO")) {// 忽略照片字段
					continue;
				}
				if (fields == null) {
					fields = fieldname;
					parms = "?";
				} else {
					fields += "," + fieldname;
					parms += ",?";
				}				
				
				String valstr=userInfo[i];
				// Empty strings become SQL NULL. Since queryAllData reported NULL as an empty
				// string, this restores source nulls, and it also turns real empty strings into
				// NULL.
				vals[n++]=(valstr!=null&&!valstr.equals("")?valstr:null);
			}
			// When currentDBType is 2, the insert is wrapped in set identity_insert on and off so
			// the source id can be written into an identity column.
			if(ConfigInfo.currentDBType==2){
				sql="set identity_insert "+tname+" on;";
				sql+="insert into "+tname+"("+fields+")values("+parms+");";
				sql+="set identity_insert "+tname+" off;";
			}else{
				sql = "insert into " + tname + "(" + fields + ")values(" + parms + ")";
			}
			
			executeUpdate(targetConn, sql, vals);
		} else {			
			// The update binds every column except id and PHOTO, so the array is two shorter than
			// the column list. The id is fixed in the where clause instead.
			vals=new String[colnames.length-2];
			
			String fields = null;
			int n=0;
			for (int i = 0; i < colnames.length; i++) {
				String fieldname = colnames[i];
				if (fieldname.equalsIgnoreCase("id")||fieldname.equalsIgnoreCase("PHOTO")) {// 忽略id和照片字段
					continue;
				}
				if (fields == null) {
					fields =fieldname+"=?";
				} else {
					fields += "," + fieldname+"=?";
				}				
				
				String valstr=userInfo[i];
				vals[n++]=(valstr!=null&&!valstr.equals("")?valstr:null);
			}
			sql = "update " + tname + " set " + fields + " where id="+objid;
			executeUpdate(targetConn, sql,vals);
		}
		//判断是否需要同步子部门和该对象的用户
		if(objid>0&&objid<10000&&containChild){
			//同步子部门
			sql = "select id from " + deptTname+ " where SUPERIOR_ID=" + objid;
			// Child departments recurse with containChild true, so the whole subtree is visited.
			// The department's own users follow with containChild false. Id 10000 itself fails the
			// objid<10000 test and is never expanded.
			String[][] childdepts = queryAllData(sourceConn, sql);
			for (int i = 0; i < childdepts.length; i++) {
				synchronizeObject(IncString.formatInt(childdepts[i][0]), sourceNode, targetNode, sourceConn, targetConn,true);
			}
			
			//同步该对象下的所有用户
			sql = "select id,name from " + userTname+ " where DEPT_ID=" + objid;
			String[][] childusers = queryAllData(sourceConn, sql);
			for (int i = 0; i < childusers.length; i++) {
				synchronizeObject(IncString.formatInt(childusers[i][0]), sourceNode, targetNode, sourceConn,targetConn,false);
			}
		}
	}

	/**
	 * Runs the full query only to read its metadata. On error it logs and returns null instead of
	 * throwing.
	 */
	private static String[] queryColumnNames(Connection conn, String sql) {
		String[] returnValue = null;
		Statement stm = null;
		ResultSet rs = null;
		try {
			stm = conn.createStatement();
			rs = stm.executeQuery(sql);
			ResultSetMetaData meta = rs.getMetaData();
			int len = meta.getColumnCount();
			returnValue = new String[len];
			for (int i = 1; i <= len; i++) {
				returnValue[i - 1] = meta.getColumnName(i);
			}
		} catch (Exception e) {
			Log.error("查询方法 queryColumnNames SQL语句有错: ", e);
			Log.error(sql);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (stm != null) {
					stm.close();
				}
			} catch (Exception ex) {
			}
		}
		return returnValue;
	}
	
	/**
	 * SQL NULL in the first column comes back as an empty string, not null.
	 */
	public static String querySingleData(Connection conn, String sql) {
		try{
			// Returns null when there is no row.
			return queryAllData(conn, sql)[0][0];
		}catch(ArrayIndexOutOfBoundsException ex){
			return null;
		}
	}
	
	/**
	 * Returns the first row, or null when the query returns no row.
	 */
	public static String[] queryRow(Connection conn, String sql) {
		try{
			return queryAllData(conn, sql)[0];
		}catch(ArrayIndexOutOfBoundsException ex){
			return null;
		}
	}
	
	private static String[][] queryAllData(Connection conn, String sql) {
		return queryAllData(conn, sql, null);
	}

	/**
	 * Never returns null. A query that fails is logged and rethrown as an unchecked exception.
	 * Every SQL NULL becomes "".
	 */
	private static String[][] queryAllData(Connection conn, String sql, String[] params) {
		// Starting from an empty array means a query with no rows yields a zero-length result.
		// Loops then do nothing, and index access throws the exception that querySingleData and
		// queryRow catch.
		String[][] returnValue = new String[0][0];

		PreparedStatement stm = null;
		ResultSet rs = null;
		try {
			stm = conn.prepareStatement(sql);
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					stm.setString(i + 1, params[i]);
				}
			}
			rs = stm.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			int len = meta.getColumnCount();
			while (rs.next()) {
				String[][] temp = new String[1][len];
				for (int i = 0; i < len; i++) {
					String value = null;
					// CLOB columns are read in full through readClobText. Other columns use
					// getString.
					if (java.sql.Types.CLOB == meta.getColumnType(i + 1)) {
						value = readClobText(rs, i + 1);
					} else {
						value = rs.getString(i + 1);
					}
					temp[0][i] = (value == null ? "" : value);
				}
				// returnValue is rebuilt through IncString.copyArray with each fetched row.
				returnValue = IncString.copyArray(returnValue, temp);
			}
		} catch (Exception e) {
			Log.error("查询方法 queryColumnNames SQL语句有错: ", e);
			Log.error(sql);
			throw new RuntimeException(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ex) {
			}
			try {
				if (stm != null) {
					stm.close();
				}
			} catch (Exception ex) {
			}
		}
		return returnValue;
	}

	/**
	 * Reads the column's character stream in 1024-char chunks. Any error, including a NULL CLOB
	 * whose reader is null, ends the read and returns the text gathered so far, possibly empty.
	 */
	private static String readClobText(ResultSet rs, int colIdx) {
		Reader reader = null;
		StringBuffer sb = new StringBuffer();
		char[] cb = new char[1024];
		try {
			reader = rs.getCharacterStream(colIdx);
			BufferedReader br = new BufferedReader(reader);
			int len;
			for (len = br.read(cb); len != -1; len = br.read(cb)) {
				sb.append(cb, 0, len);
			}
		} catch (Exception ex) {
		} finally {
			try {
				reader.close();
			} catch (Exception ex) {
			}
		}
		return sb.toString();
	}

	private static int executeUpdate(Connection conn, String sql)
			throws Exception {
		return executeUpdate(conn, sql, null);
	}

	/**
	 * Binds every value as a string at positions 1 to n in array order and returns the affected
	 * row count. Errors are rethrown after the statement is closed.
	 */
	private static int executeUpdate(Connection conn, String sql, String[] value)
			throws Exception {
		PreparedStatement stm = null;
		int n = 0;
		try {
			stm = conn.prepareStatement(sql);
			if (value != null) {
				for (int i = 0; i < value.length; i++) {
					int colindex = i + 1;
					stm.setString(colindex, value[i]);
				}
			}

			n = stm.executeUpdate();
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				if (stm != null) {
					stm.close();
				}
			} catch (SQLException ex2) {
			}
		}
		return n;
	}
}
