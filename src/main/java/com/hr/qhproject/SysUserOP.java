/*
 * Mirrors departments and users from a source database (tables bm, users and logs) into the OA
 * tables DEPTINFO and USERINFO, either for the whole tree through go or for one logged-in user
 * through getLoginUserInfo and sysSingleUser. The constructor opens two BaseDataOP handles: one on
 * the pool it is given for OA, and one on a separate pool built from dbconfig.xml for the source.
 * Departments are matched across the two systems by storing the source code jgdm in the OA
 * Assistant column, and users are matched by storing the source username in the OA email column.
 * addDept and addUser perform the insert-or-update writes; addDept also sets the shared
 * hierarchyChanged flag, which tells sysSingleUser to rebuild the hierarchy strings of the
 * ancestor chain. parsedata compares both sides, rewrites the Assistant links by department name
 * and prints whatever does not match.
 */
package com.hr.qhproject;

import com.hr.basic.UserVar;
import com.hr.gw.GwSign;
import com.hr.servlet.AddSessionToDB;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.TempConnectionPool;

import java.io.File;

/**
 * 同步网站部门人员数据到OA
 */
public class SysUserOP {
	/**
	 * Writes go through this handle, which wraps the pool passed to the constructor.
	 */
	private BaseDataOP oaDataOP = null;
	/**
	 * Used only for reads, through a TempConnectionPool named qhwzuser that is built from
	 * dbconfig.xml.
	 */
	private BaseDataOP sourceDataOP = null;
	/**
	 * Each pair maps a MyHash key to an OA column, and each pair adds one column and one
	 * placeholder to the insert and update that addDept builds; bmmc is written to name.
	 */
	private String[][] deptAttrMap = {{"bmmc","name"}}; //属性映射关系
	/**
	 * Used the same way by addUser, where userxm is written to name.
	 */
	private String[][] userAttrMap = {{"userxm","name"}}; //属性映射关系
	private String userTable = "USERINFO";
	private String deptTable = "DEPTINFO";
	/**
	 * Only addDept sets this flag, and only to true; no code here sets it back to false, so once
	 * it is set it stays on for the rest of this instance's life.
	 */
	private boolean hierarchyChanged = false;
	
	/**
	 * The config file is looked up first through the system class loader and then through the
	 * loader of UserVar's class, falling back to the thread context loader. A missing file or an
	 * empty path ends the constructor with an exception before either pool is created.
	 */
	public SysUserOP(Object pool) throws Exception {
		ClassLoader classLoader = null;
		String configfilepath = null;
		try{classLoader = new UserVar().getClass().getClassLoader();}catch(Exception ex){}
		try{if(classLoader==null){classLoader=Thread.currentThread().getContextClassLoader();}}catch(Exception ex){}
		if(classLoader!=null){
			try{configfilepath=ClassLoader.getSystemResource("dbconfig.xml").getFile();}catch(Exception ex){}
			try{if(configfilepath == null){configfilepath=classLoader.getResource("dbconfig.xml").getFile();}}catch(Exception ex){}
		}
		// getResource followed by getFile gives a URL path, so the exists check below only passes
		// when the resource sits on disk rather than inside a jar.
		if(configfilepath == null || configfilepath.equals("")){throw new Exception("连接专网数据库配置文件不存在！");}
		File dbconfile = new File(configfilepath);
		if(!dbconfile.exists()){
			throw new Exception("连接专网数据库配置文件不存在！");
		}
		this.oaDataOP = new BaseDataOP(pool);
		Object sourcepool = new TempConnectionPool("qhwzuser",dbconfile.getAbsolutePath());
		this.sourceDataOP = new BaseDataOP(sourcepool);
	}
	
	/**
	 * 根据用户和sessionid获取权限
	 * @param username
	 * @param sid
	 * @throws Exception
	 */
	public void getLoginUserInfo(String username,String sid) throws Exception{
		// 查看用户是否存在
		String sql = new StringBuffer().append("select username from logs")
		.append(" where sessionid='").append(escapeSql(sid)).append("'")
		.append(" and username='").append(escapeSql(username)).append("'")
		.append(" order by logbegin desc").toString();
		// A null result means no logs row has this session id together with this username, so the
		// login is rejected.
		String dbusername = this.sourceDataOP.querySingleData(sql);
		if(dbusername == null){
			throw new Exception("非法用户！");
		}
		// The sync has to happen before the OA lookup below, so that a user who was just inserted
		// can be found by email. A null return means the source user has none of the five
		// permission flags.
		String qx = this.sysSingleUser(username);
		if(qx == null){
			throw new Exception("非法用户，没有权限！");
		}
		try{
			AddSessionToDB add = new AddSessionToDB(this.oaDataOP.getCurPool());
			String[] info = add.queryLine(new StringBuffer().append("select id,name,dept_id from ").append(this.userTable).append(" where email='").append(escapeSql(username)).append("'").toString());
			// When no OA row matches (for example, a skipped insert), no session is written and
			// the method still returns normally.
			if(info!=null&&info[0]!=null){
				add.deptid = IncString.formatInt(info[2]);
				add.writeSession(sid,username,info[0],info[1]);
				add.setTempSessionServicePermit(sid,"oa");
				add.setTempSessionServicePermitQH(sid, 7);
				add.setTempSessionServicePermitQH(sid, 9);
				add.setTempSessionServicePermitQH(sid, 8);
				add.setTempSessionServicePermitQH(sid, 4);
			}
		}catch(Exception ex){throw ex;}
	}
	
	/**
	 * 获取父级部门
	 * @param deptid
	 * @return
	 */
	public String[][] getSuperids(int deptid){
		// Each collected row has five columns in this order: Superior_ID, id, name, Assistant,
		// tabindex. sysSingleUser reads columns 1, 3 and 4 from it.
		String[][] vals = null;
		// A self join returns the department's own columns (d1) next to its parent's columns (d2)
		// in a single row.
		String sql = "select d1.Superior_ID,d1.id,d1.name,d1.Assistant,d1.tabindex,d2.Superior_ID,d2.id,d2.name,d2.Assistant,d2.tabindex from "+this.deptTable+" d1" + 
				" left join(select Superior_ID,id,name,Assistant,tabindex from "+this.deptTable+")d2 on d2.id=d1.Superior_ID" +
				" where d1.id="+deptid;
		String[][] values = this.oaDataOP.queryRowAndCol(sql);
		int valuesLen = values==null?0:values.length;
		for(int i=0;i<valuesLen;i++){
			int id1 = IncString.formatInt(values[i][1]);
			vals = IncString.copyArray(new String[][]{{values[i][0],values[i][1],values[i][2],values[i][3],values[i][4]}},vals);
			// Ids of 1 or below end the climb. If the parent id is above 1, the method recurses so
			// the parent's own row and its ancestors are added. Otherwise only the parent row
			// itself is added, which is the top of the chain.
			if(id1>1){
				int id2 = IncString.formatInt(values[i][6]);
				if(id2>1){
					vals = IncString.copyArray(getSuperids(id2),vals);
				}else{
					vals = IncString.copyArray(new String[][]{{values[i][5],values[i][6],values[i][7],values[i][8],values[i][9]}},vals);
				}
			}
		}
		return vals;
	}
	
	/**
	 * 执行同步单个用户
	 * @param username 用户名
	 * @return 权限
	 * @throws Exception
	 */
	public String sysSingleUser(String username) throws Exception{
		// 查找部门目录
		String sql = new StringBuffer().append("select d.jgdm,d.bmmc,u.username,u.userxm,d.pjgdm,u.qx from bm d,users u") 
		.append(" where d.jgdm=u.jgdm and u.username='").append(escapeSql(username)).append("'")
		.append(" and (u.qx like '%dcxx=1%' or u.qx like '%hygl=1%' or u.qx like '%oa=1%' or u.qx like '%yjxx=1%' or u.qx like '%zwxx=1%')").toString();
		String[][] values = this.sourceDataOP.queryRowAndCol(sql);
		// If there are several matching rows, only the first one is used.
		int len = values.length;
		if(len>0){
			String _jgdm = values[0][0];
			String _bmmc = values[0][1];
			String _username = values[0][2];
			String _userxm = values[0][3];
			String _pjgdm = values[0][4];
			String _qx = values[0][5];
			// sysSingleDept makes sure the department and every missing ancestor exist in OA, and
			// it returns the OA id of the department.
			int deptid = sysSingleDept(_pjgdm,_jgdm,_bmmc);
			String[][] depts = getSuperids(deptid);
			int deptsLen = depts==null?0:depts.length;
			if(deptsLen>1){
				String hier = "0000";
				// Index 0 is skipped. Hierarchy strings are built up one entry at a time, so each
				// entry's value depends on the entries processed before it.
				for(int kk=1;kk<deptsLen;kk++){
					String did = depts[kk][1];
					String wzdeptid = depts[kk][3];
					int tabindex = IncString.formatNull(depts[kk][4],0);
					if(this.hierarchyChanged){
						// Each step appends one four-digit segment. For example, ids 12 and then
						// 34 give "00000012" and then "000000120034".
						hier = buildHierarchy(hier,did);
						this.oaDataOP.ExecSql(new StringBuffer().append("update ").append(this.deptTable)
								.append(" set hierarchy='").append(hier)
								.append("' where id='").append(did).append("'").toString());
					}
					// This selects every source department that shares the parent of this entry's
					// source department, in the order given by bmxh.
					String deptsql = new StringBuffer().append("select jgdm from bm where pjgdm=(select pjgdm from bm where jgdm='")
							.append(wzdeptid).append("') order by bmxh").toString();
					
					String[][] deptArrys = this.sourceDataOP.queryRowAndCol(deptsql);
					int deptArrysLen = deptArrys==null?0:deptArrys.length;
					boolean execsetsort = true;
					for(int i=0;i<deptArrysLen;i++){
						String wzjgdm = deptArrys[i][0]; 
						// Renumbering is skipped only when the department already holds the
						// tabindex that matches its 1-based source position. For example, with
						// siblings A, B, C, a stored tabindex of 2 for B leaves them alone, while
						// 3 renumbers all of them.
						if(wzjgdm.equals(wzdeptid) && tabindex==i+1){
							execsetsort = false;
						}
					}
					if(execsetsort){
						for(int i=0;i<deptArrysLen;i++){
							String wzjgdm = deptArrys[i][0]; 
							this.oaDataOP.ExecSql(new StringBuffer().append("update ").append(this.deptTable).append(" set tabindex=").append(i+1)
									.append(" where Assistant='").append(wzjgdm).append("'").toString());
						}
					}
				}
			}
			MyHash userHash = new MyHash();
			userHash.set("username",_username);
			userHash.set("userxm",_userxm);
			// An offset of 0 leaves an existing tabindex unchanged on update and stores 0 on
			// insert. The return value is the tabindex that was stored before the call, or -1 when
			// the user is new.
			int usertabindex = addUser(_username,deptid,userHash,0);
			boolean execsetsort = true;
			String usersql = new StringBuffer().append("select username,userxm from users where jgdm='").append(_jgdm).append("'")
					.append(" and (qx like '%dcxx=1%' or qx like '%hygl=1%' or qx like '%oa=1%' or qx like '%yjxx=1%' or qx like '%zwxx=1%')")
					.append(" order by userxh").toString();
			String[][] userArrys = null;
			// A new user, or one whose tabindex is 0 or below, always causes a full renumber of
			// the department's users.
			if(usertabindex>0){
				userArrys = this.sourceDataOP.queryRowAndCol(usersql);
				int userArrysLen = userArrys==null?0:userArrys.length;
				for(int i=0;i<userArrysLen;i++){
					String sortusername = userArrys[i][0]; 
					if(sortusername.equals(_username) && usertabindex==i+1){
						execsetsort = false;
					}
				}
			}
			if(execsetsort){
				if(userArrys==null){
					userArrys = this.sourceDataOP.queryRowAndCol(usersql); 
				}
				int userArrysLen = userArrys==null?0:userArrys.length;
				for(int i=0;i<userArrysLen;i++){
					String sortusername = userArrys[i][0]; 
					// Users are renumbered 1..n in source userxh order and matched by email, which
					// holds the source username.
					this.oaDataOP.ExecSql(new StringBuffer().append("update ").append(this.userTable).append(" set tabindex=").append(i+1)
							.append(" where email='").append(escapeSql(sortusername)).append("'").toString());
				}
			}
			return _qx;
		}else{
			return null;
		}
	}
	
	/**
	 * 执行单个部门同步
	 * @param pjgdm 父部门代码
	 * @param jgdm 当前部门
	 * @return
	 * @throws Exception
	 */
	public int sysSingleDept(String pjgdm,String jgdm,String bmmc) throws Exception{
		// Parent departments are found through Assistant, which holds the source code of the OA
		// department.
		String sql = new StringBuffer().append("select id from ").append(this.deptTable).append(" where Assistant='").append(pjgdm).append("'").toString();
		int parentid = -1;
		// These two parent codes stand for the top level and attach the department directly under
		// OA id 1.
		if(pjgdm.equals("00")||pjgdm.equals("0000")){
			parentid = 1;
		}else{
			parentid = IncString.formatInt(this.oaDataOP.querySingleData(sql));
		}
		// The value -1 means that the parent is not in OA yet. The parent's own source row is then
		// fetched and synced recursively, so ancestors are created from the top down before this
		// department is created.
		if(parentid == -1){
			sql = new StringBuffer().append("select pjgdm,jgdm,bmmc from bm where jgdm='").append(pjgdm).append("'").toString();
			String[][] temp = this.sourceDataOP.queryRowAndCol(sql);
			int len = temp.length;
			if(len>0){
				String _pjgdm = temp[0][0];
				String _jgdm = temp[0][1];
				String _bmmc = temp[0][2];
				parentid = sysSingleDept(_pjgdm,_jgdm,_bmmc);
			}
		}
		// The parent can still be missing after the recursive sync if its code has no row in the
		// source bm table.
		if(parentid==-1){throw new Exception("上级部门ID不能<1");}
		MyHash deptHash = new MyHash();
		deptHash.set("jgdm",jgdm);
		deptHash.set("bmmc",bmmc);
		int currdeptid = addDept(jgdm,parentid,deptHash);
		if(currdeptid==-1){
			throw new Exception("部门ID不能<1");
		}
		return currdeptid;
	}
	
	/**
	 * 执行同步一级
	 * @param superjgdm 父级代码
	 * @param superjgmc 父级全局名称
	 * @param superiorid 父级部门ID
	 */
	public void go(String superjgdm,String superjgmc,int superiorid) throws Exception{
		// The hierarchy starts at the root segment "0000".
		go(superjgdm,superjgmc,superiorid,"0000");
	}
	/**
	 * 执行同步一级
	 * @param superjgdm 父级代码
	 * @param superjgmc 父级全局名称
	 * @param superiorid 父级部门ID
	 * @param hier 树层次
	 */
	public void go(String superjgdm,String superjgmc,int superiorid,String hier) throws Exception{
		// Departments are processed depth first: each child is written and then recursed into
		// before the next sibling, and the users of this level are handled only after all child
		// subtrees are done.
		String deptsql = new StringBuffer().append("select jgdm,bmmc from bm where pjgdm='").append(superjgdm).append("' order by bmxh").toString();
		String usersql = new StringBuffer().append("select username,userxm from users where jgdm='").append(superjgdm).append("'")
				.append(" and (qx like '%dcxx=1%' or qx like '%hygl=1%' or qx like '%oa=1%' or qx like '%yjxx=1%' or qx like '%zwxx=1%')")
				.append(" order by userxh").toString();
		String[][] deptArrys = this.sourceDataOP.queryRowAndCol(deptsql);
		String[][] userArrys = this.sourceDataOP.queryRowAndCol(usersql);
		int deptArrysLen = deptArrys==null?0:deptArrys.length;
		int userArrysLen = userArrys==null?0:userArrys.length;
		for(int i=0;i<deptArrysLen;i++){
			String jgdm = deptArrys[i][0]; 
			String bmmc = deptArrys[i][1];
			MyHash deptHash = new MyHash();
			deptHash.set("jgdm",jgdm);
			deptHash.set("bmmc",bmmc);
			deptHash.set("superjgmc",superjgmc);
			String tempsuperjgmc = null;
			// The path name shows up only in the log lines. For example, "A" plus child "B" gives
			// "A/B", and an empty parent path gives just "B".
			if(superjgmc.equals("")){
				tempsuperjgmc = bmmc;
			}else{
				tempsuperjgmc = new StringBuffer().append(superjgmc).append("/").append(bmmc).toString(); 
			}
			int currdeptid = addDept(jgdm,superiorid,deptHash);
			if(currdeptid<=0){
				throw new Exception("部门ID不能<1");
			}
			// The new department's id is padded to four digits and appended to its parent's
			// hierarchy, so each level adds four characters.
			String deptHierarchy = buildHierarchy(hier,new StringBuffer().append(currdeptid).append("").toString());
			// The sibling position i+1 is written as tabindex, which overwrites whatever addDept
			// left behind.
			this.oaDataOP.ExecSql(new StringBuffer().append("update ").append(this.deptTable).append(" set Hierarchy='")
					.append(deptHierarchy).append("',tabindex=").append(i+1).append(" where id='").append(currdeptid).append("'").toString());
			go(jgdm,tempsuperjgmc,currdeptid,deptHierarchy);
		}
		for(int i=0;i<userArrysLen;i++){
			String username = userArrys[i][0]; 
			String userxm = userArrys[i][1];
			MyHash userHash = new MyHash();
			userHash.set("username",username);
			userHash.set("userxm",userxm);
			userHash.set("superjgmc",superjgmc);
			// Users listed under this level's source code are attached to superiorid, the OA id of
			// that same department, with their 1-based position as tabindex.
			addUser(username,superiorid,userHash,i+1);
		}
	}
	
	/**
	 * 添加用户，存在于数据库中时，执行更新
	 * @param email
	 * @param deptid
	 * @param attrs
	 * @return
	 */
	private int addUser(String email,int deptid,MyHash attrs,int _useroffset) throws Exception{
		// The insert and update are built in parallel, and both bind value[0]=deptid,
		// value[1]=email and then one value per attribute pair. With the single pair here, that
		// gives three values.
		if(this.userAttrMap != null){
			int attlen = this.userAttrMap.length;
			String sql = new StringBuffer().append("select id,tabindex from ").append(this.userTable).append(" where email='").append(escapeSql(email)).append("'").toString();
			String[][] uinfo = this.oaDataOP.queryRowAndCol(sql);
			int uinfoLen = uinfo==null?0:uinfo.length;
			int userid = -1;
			// This stays at -1 when no OA row exists, and the method returns it to callers who use
			// it to test sort order.
			int tabindex = -1; 
			if(uinfoLen>0){
				userid = IncString.formatInt(uinfo[0][0]);
				tabindex = IncString.formatInt(uinfo[0][1]);
			}
			String insertsql = new StringBuffer().append("insert into ").append(this.userTable).append("(privatekey,status,Description ,tabindex,Dept_ID,email").toString();
			int UserID = 0;
			// For database type 1, the id is taken from TableIndex and placed into the insert as a
			// literal instead of a placeholder.
			if(ConfigInfo.currentDBType == 1){
				insertsql = new StringBuffer().append("insert into ").append(this.userTable).append("(id,privatekey,status,Description ,tabindex,Dept_ID,email").toString();
				UserID = new TableIndex(this.oaDataOP.getCurPool()).getOkMaxID("userinfo","runadmin", "id");   
			}
			String updatesql = new StringBuffer().append("update ").append(this.userTable).append(" set status='在职'")
					.append(_useroffset>0?new StringBuffer().append(",tabindex=").append(_useroffset).append("").toString():"")
					.append(",Dept_ID=?,email=?").toString();
			sql = new StringBuffer().append("'1','在职','insert',").append(_useroffset).append(",?,?").toString();
			if(ConfigInfo.currentDBType == 1){
				sql = new StringBuffer().append(UserID).append(",").append(sql).toString();
			}
			String[] value = new String[attlen+2];
			value[0] = new StringBuffer().append(deptid).append("").toString();
			value[1] = email;
			for(int i=0;i<attlen;i++){
				String attname = this.userAttrMap[i][0];
				String fieldName = this.userAttrMap[i][1];
				String attvalue = attrs.get(attname);
				updatesql = new StringBuffer().append(updatesql).append(",").append(fieldName).append("=?").toString();
				insertsql = new StringBuffer().append(insertsql).append(",").append(fieldName).toString();
				sql = new StringBuffer().append(sql).append(",?").toString();
				value[i+2] = attvalue;
			}
			updatesql = new StringBuffer().append(updatesql).append(" where email='").append(escapeSql(email)).append("'").toString();
			insertsql = new StringBuffer().append(insertsql).append(" )values(").append(sql).append(")").toString();
			if(userid < 1){
				String superjgmc = attrs.get("superjgmc");
				// A new user whose display name contains the fixed marker text is never inserted.
				// Existing users who match the marker are still updated.
				if(attrs.get("userxm").indexOf("公文") == -1){
					System.out.println(new StringBuffer().append("添加人员:").append(superjgmc).append("----------").append(attrs.get("userxm")).append("(").append(email).append(")").toString());
					this.oaDataOP.ExecSql(insertsql,value); 
				}
			}else{
				this.oaDataOP.ExecSql(updatesql,value);
			}
			return tabindex;
		}else{
			return -1;
		}
	}
	
	/**
	 * 添加部门，存在于数据库中时，执行更新
	 * @param sid 部门唯一标识
	 * @param superdeptid 父级部门ID
	 * @param attrs
	 * @return
	 */
	private int addDept(String sid,int superdeptid,MyHash attrs) throws Exception{
		int returnint = -1;
		if(this.deptAttrMap != null){
			int attlen = this.deptAttrMap.length;
			// The lookup uses the source code stored in Assistant, and it returns the current
			// parent and hierarchy so that moves can be detected.
			String sql = new StringBuffer().append("select id,tabindex,Superior_ID,hierarchy from ").append(this.deptTable).append(" where Assistant='").append(sid).append("'").toString();
			String[][] dinfo = this.oaDataOP.queryRowAndCol(sql);
			int dinfoLen = dinfo==null?0:dinfo.length;
			int deptid = -1;
			if(dinfoLen>0){
				deptid = IncString.formatInt(dinfo[0][0]);
				int tabindex = IncString.formatInt(dinfo[0][1]);
				int deptsuper = IncString.formatInt(dinfo[0][2]);
				String hierarchy = dinfo[0][3];
				// A department that has changed parent, or whose hierarchy holds no more than two
				// four-digit segments, is marked for a hierarchy rebuild.
				if(deptsuper != superdeptid || hierarchy.length()<=8){
					this.hierarchyChanged = true;
				}
			}
			String insertsql = new StringBuffer().append("insert into ").append(this.deptTable).append("(Superior_ID,Assistant").toString();
			int deptID = 0;
			if(ConfigInfo.currentDBType == 1){
				deptID = new TableIndex(this.oaDataOP.getCurPool()).getOkMaxID("deptinfo", "runadmin", "id");   
				insertsql = new StringBuffer().append("insert into ").append(this.deptTable).append("(id,Superior_ID,Assistant").toString();
			}
			String updatesql = new StringBuffer().append("update ").append(this.deptTable).append(" set Superior_ID=?,Assistant=?").toString();
			sql = "?,?";
			if(ConfigInfo.currentDBType == 1){
				sql = new StringBuffer().append(deptID).append(",?,?").toString();
			}
			String[] value = new String[attlen+2];
			value[0] = new StringBuffer().append(superdeptid).append("").toString();
			value[1] = sid;
			for(int i=0;i<attlen;i++){
				String attname = this.deptAttrMap[i][0];
				String fieldName = this.deptAttrMap[i][1];
				String attvalue = attrs.get(attname);
				updatesql = new StringBuffer().append(updatesql).append(",").append(fieldName).append("=?").toString();
				insertsql = new StringBuffer().append(insertsql).append(",").append(fieldName).toString();
				sql = new StringBuffer().append(sql).append(",?").toString();
				value[i+2] = attvalue;
			}
			updatesql = new StringBuffer().append(updatesql).append(" where Assistant='").append(sid).append("'").toString();
			insertsql = new StringBuffer().append(insertsql).append(" )values(").append(sql).append(")").toString();
			// After an insert the new id is read back through Assistant, and then Description is
			// marked.
			if(deptid < 1){
				this.hierarchyChanged = true;
				String superjgmc = attrs.get("superjgmc");
				System.out.println(new StringBuffer().append("添加部门:").append(superjgmc).append("/").append(attrs.get("bmmc")).toString());
				this.oaDataOP.ExecSql(insertsql,value);
				sql = new StringBuffer().append("select id from ").append(this.deptTable).append(" where Assistant='").append(sid).append("'").toString();
				deptid = IncString.formatInt(this.oaDataOP.querySingleData(sql));
				this.oaDataOP.ExecSql(new StringBuffer().append("update ").append(this.deptTable).append(" set Description='insert' where id=").append(deptid).toString());
			}else{
				this.oaDataOP.ExecSql(updatesql,value);
			}
			returnint = deptid;
		}
		return returnint;
	}
	
	/**
	 * Pads deptid with leading zeros to four characters and appends it. An id longer than four
	 * digits is appended unpadded, which makes the segment longer than four characters.
	 */
	private String buildHierarchy(String inHierarchy,String deptid){
		int len = 4;
		len = len - deptid.length();
		for(int i=0;i<len;i++){
			deptid = new StringBuffer().append("0").append(deptid).toString();
		}
		inHierarchy = new StringBuffer().append(inHierarchy).append(deptid).toString();
		return inHierarchy;
	}
	
	// 转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubles single quotes so that a value can be placed inside a quoted SQL literal.
		return value==null?null:value.replace("'","''");
	}
	
	/**
	 * This builds a lookup from department name to source code, then walks the OA departments in
	 * hierarchy order. Matched departments get their Assistant set to the code, and unmatched ones
	 * are printed with their path and have Assistant cleared. Afterwards it prints OA users whose
	 * email does not match any source username.
	 */
	public void parsedata(){
		String deptsql = "select jgdm,bmmc from bm order by pjgdm,bmxh";
		String usersql = "select username,userxm from users where (qx like '%dcxx=1%' or qx like '%hygl=1%' or qx like '%oa=1%' or qx like '%yjxx=1%' or qx like '%zwxx=1%') order by jgdm";
		String[][] deptArrys = this.sourceDataOP.queryRowAndCol(deptsql);
		String[][] userArrys = this.sourceDataOP.queryRowAndCol(usersql);
		int deptArrysLen = deptArrys==null?0:deptArrys.length;
		int userArrysLen = userArrys==null?0:userArrys.length;
		
		MyHash hash = new MyHash();
		for(int i=0;i<deptArrysLen;i++){
			String jgdm = deptArrys[i][0]; 
			String bmmc = deptArrys[i][1];
			hash.set(new StringBuffer().append("dept.").append(bmmc).append(".id").toString(),jgdm);
		}
		// Sorting by hierarchy means a parent comes before its children, so parent names are
		// usually in the hash already, and the per-id query below is only a fallback.
		String sql = "select id,name,hierarchy from DeptInfo where superior_id>=1 order by hierarchy";
		String[][] depts =this.oaDataOP.queryRowAndCol(sql);
		int deptsLen = depts==null?0:depts.length;
		System.out.println(new StringBuffer().append("OA部门数：").append(deptsLen).append(";网站部门数：").append(deptArrysLen).append("！").toString());
		int count = 0;
		for(int i=0;i<deptsLen;i++){
			String id = depts[i][0]; 
			String name = depts[i][1];
			String hierarchy = depts[i][2];
			hash.set(new StringBuffer().append("my.").append(id).append(".name").toString(),name);
			hash.set(new StringBuffer().append("my.").append(id).append(".hierarchy").toString(),hierarchy);
			String jgdm = hash.get(new StringBuffer().append("dept.").append(name).append(".id").toString());
			// An empty string back from the hash means that no source department has this name.
			if(jgdm.equals("")){
				count++;
				String temphierarchy = hierarchy;
				String hierarchyname = "";
				// Segments are removed from the end until four characters remain, so the leading
				// "0000" root segment is never named. For example, "000000120034" gives
				// "name12/name34/", with a trailing slash.
				if(hierarchy.length()>8){
					while(hierarchy.length()>4){
						int _deptid = IncString.formatInt(hierarchy.substring(hierarchy.length()-4));
						String _deptname = hash.get(new StringBuffer().append("my.").append(_deptid).append(".name").toString());
						if(_deptname.equals("")){
							_deptname = this.oaDataOP.querySingleData(new StringBuffer().append("select name from deptinfo where id=").append(_deptid).toString());
						}
						hierarchy = hierarchy.substring(0,hierarchy.length()-4);
						hierarchyname = new StringBuffer().append(_deptname).append("/").append(hierarchyname).toString();
					}
				}else{
					hierarchyname = name;
				}
				System.out.println(new StringBuffer().append(count).append("、[").append(hierarchyname).append("]").toString());
				// Clearing Assistant breaks the link, so addDept will no longer find this
				// department by any source code.
				this.oaDataOP.ExecSql(new StringBuffer().append("update deptInfo set Assistant='' where id=").append(id).toString());
			}else{
				this.oaDataOP.ExecSql(new StringBuffer().append("update deptInfo set Assistant='").append(jgdm).append("' where id=").append(id).toString());
			}
		}
		System.out.println(new StringBuffer().append("不匹配部门数：").append(count).append("！").toString());
		
		for(int i=0;i<userArrysLen;i++){
			String username = userArrys[i][0]; 
			String userxm = userArrys[i][1];
			hash.set(new StringBuffer().append("user.").append(username).append(".name").toString(),userxm);
		}
		// Rows carrying the flag value from GwSign, and rows with dept_id of 1 or below, are left
		// out of the comparison.
		sql = new StringBuffer().append("select id,email,name,dept_id from ").append(this.userTable).append(" where dept_id>1 and email<>'").append(GwSign.getdeleteManFlag()).append("' order by dept_id,tabindex").toString();
		
		String[][] users = this.oaDataOP.queryRowAndCol(sql);
		int usersLen = users==null?0:users.length;
		System.out.println(new StringBuffer().append("OA用户数：").append(usersLen).append(";网站用户数：").append(userArrysLen).append("！").toString());
		int usercount = 0;
		for(int i=0;i<usersLen;i++){
			String userid = users[i][0]; 
			String email = users[i][1];
			String name = users[i][2];
			String dept_id = users[i][3];
			String wzusername = hash.get(new StringBuffer().append("user.").append(email).append(".name").toString());
			if(wzusername.equals("")){
				usercount++;
				// This relies on the department hierarchies recorded in the first loop. When a
				// user's dept_id was not among those departments, the hash lookup comes back empty
				// and the path stays empty.
				String hierarchy = hash.get(new StringBuffer().append("my.").append(dept_id).append(".hierarchy").toString());
				String hierarchyname = "";
				while(hierarchy.length()>4){
					int _deptid = IncString.formatInt(hierarchy.substring(hierarchy.length()-4));
					String _deptname = hash.get(new StringBuffer().append("my.").append(_deptid).append(".name").toString());
					if(_deptname.equals("")){
						_deptname = this.oaDataOP.querySingleData(new StringBuffer().append("select name from deptinfo where id=").append(_deptid).toString());
					}
					hierarchy = hierarchy.substring(0,hierarchy.length()-4);
					hierarchyname = new StringBuffer().append(_deptname).append("/").append(hierarchyname).toString();
				}
				System.out.println(new StringBuffer().append(usercount).append("、[").append(hierarchyname).append("--------->").append(name).append("(").append(email).append(")]").toString());
			}
		}
		System.out.println(new StringBuffer().append("不匹配人员数：").append(usercount).append("！").toString());
	}
	
	/**
	 * This runs a single-user sync with a null OA pool as a standalone entry point.
	 */
	public static void main(String[] args) throws Exception{
		SysUserOP sysuserop = new SysUserOP(null);
		sysuserop.sysSingleUser("qwq");
	}
}
