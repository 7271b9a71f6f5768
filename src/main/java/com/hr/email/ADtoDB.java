/*
 * Copies an LDAP directory into the department and user tables, walking it one level per call from
 * root plus basicDN. searchDirectory visits organizational units and then common-name entries, and
 * recurses into each result. In insert mode it upserts rows keyed by a digest of each entry's
 * objectGUID; in any other mode it only prints or logs the entries. Attribute-to-column mappings
 * come from the bean and are parsed once in the constructor. The hierarchy field is shared,
 * mutable state: a path of four-digit ids that grows as the walk descends and is restored on the
 * way back.
 */
package com.hr.email;

import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.Encry;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.tab;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class ADtoDB {
	private DirContext ctx=null;//目录
	private ADbean adBean=null;//配置/连接信息
	private BaseDataOP dataOp=null;//数据库连接
	private String root="";//根节点
	private String basicDN="";//搜索范围
	private String[][] deptAttrs=null;//部门属性
	private String[][] userAttrs=null;//人员属性
	private String hierarchy="";//部门级别
	public  String execType="log";//运行类型

	/**
	 * Takes a directory context that is already open, plus a database operator; close() later
	 * closes the context. Root, basicDN and both mappings are copied here, so later changes to the
	 * bean have no effect on this instance.
	 */
	public ADtoDB(ADbean bean,DirContext dirCtx,BaseDataOP op){
		ctx=dirCtx;
		adBean=bean;
		dataOp=op;
		root=adBean.getRoot();
		basicDN=adBean.getBasicDN();
		deptAttrs=parseMapping(adBean.getDeptAttr());
		userAttrs=parseMapping(adBean.getUserAttr());		
	}

	/**
	 * 解析A1:B1;A2:B2;A3:B3;........... 到[ [A1,B1][A2,B2]...]
	 * */
	private String[][] parseMapping(String str){
		// Each pair becomes one row, with the directory attribute at index 0 and the column name
		// at index 1, which is the order saveUser and saveDept read. For example
		// "mail:Email;sn:Name" gives [[mail,Email],[sn,Name]].
		str=IncString.formatNull(str);
		String[] tt=Md5.split(str,";");		
		String[][] returnArry=new String[tt.length][2];
		for(int i=0;i<tt.length;i++){
			String ss=tt[i];
			returnArry[i]=Md5.split(ss,":");
		}	
		return returnArry;
	}

	/**
	 * 传入根节点，部门或人员    返回部门及人员记录
	 */
	private void searchDirectory(String seachdn,String type,int deptid) throws Exception{
		// A deptid of -1 comes from saveDept when no department id was obtained, so that whole
		// subtree is skipped.
		if(deptid==-1)return;
		NamingEnumeration ne;
		SearchControls scon = new SearchControls();
		// Searches one level only; depth comes from the recursive calls at the end of the loop.
		scon.setSearchScope(SearchControls.ONELEVEL_SCOPE);//单层结构
		ne = ctx.search(seachdn, type, scon);
		boolean exec=false;
		String parentHierarchy=hierarchy;
		// Appends this level's four-digit id only when the OU search has results. The exec flag
		// makes the closing restore undo exactly what was added.
		if(type.equals("OU=*")&&ne.hasMore()){
			int tempid=deptid;
			// The top call passes 1, and it is written as 0000 rather than 0001.
			if(deptid==1) tempid=0;
			hierarchy=getHierarchy(hierarchy,tempid+"");
			exec=true;
		}
		while(ne.hasMore()){
			SearchResult result=(SearchResult)ne.next();
			Attributes attrs=result.getAttributes();
			Attribute att=attrs.get("objectGUID");
			Encry md5=new Encry((String)att.get());
			md5.getDigest();
			// This digest string is the sid that keys people by Speciality and departments by
			// Assistant.
			String sid=md5.getStringDigest();
			att=attrs.get("distinguishedName");
			String dn=(String)att.get();
			// Stays 1 for people and in every non-insert mode, so children of those entries are
			// still searched with parent id 1.
			int t_deptid=1;//当前插入的部门
			// Entries that carry groupType are not saved as people, but they are still logged and
			// searched beneath.
			if(type.equals("CN=*")&&attrs.get("groupType")==null){//排除组对象
				//人员节点 返回人员属性
				if(execType.equals("insert")){
					// Runs first so that a row already matching the account by Email gets this sid
					// in Speciality. saveUser then finds that row and updates it instead of
					// inserting a second one.
					updateUserSpeciality(sid,attrs);
	 	 			saveUser(sid,deptid,attrs);//保存人员
				}				
			}else if(type.equals("OU=*")){
				//部门节点 返回部门属性	
				if(execType.equals("insert")){
					this.updateDeptName(sid,attrs);
					t_deptid=saveDept(sid,deptid,attrs);//保存部门
				}
			}
			if(!execType.equals("insert")){					
				// "print" goes to standard output; any other value, including the default "log",
				// goes to Log.error.
				if(execType.equals("print")) System.out.println(type+"  "+attrs.get("name").get()+"  sid="+sid);
				else Log.error(type+"  "+attrs.get("name").get()+"  sid="+sid);
			}	
			if(t_deptid!=-1){
				// At each child, units are searched before people, both using the child's DN as
				// base and the saved id as parent.
				searchDirectory(dn,"OU=*",t_deptid);//递归所有人员部门
	 	 		searchDirectory(dn,"CN=*",t_deptid);			
			}
		}//end while	
		if(exec){
			hierarchy=parentHierarchy;
		}		
	}
	
	/**
	 * 获取层次信息 
	 */
	public static String getHierarchy(String inHierarchy,String deptid){
		// Left-pads the id to four digits and appends it, e.g. ("", "7") gives "0007". An id of
		// five or more digits makes len negative, so it is appended unpadded.
		int len=4;
		len-=deptid.length();//不满足四位
		for(int i=0;i<len;i++){
			deptid="0"+deptid;//补足0
		}
		inHierarchy=inHierarchy+deptid;
		return inHierarchy;
	}

	//同时运行搜索AD和处理
	public void getActiveDirectoryInfo() throws Exception{
		// Starts with parent id 1, so top-level units get Superior_ID 1 and the path prefix 0000.
		searchDirectory(root+","+basicDN,"OU=*",1);//第一次
		if(this.execType.equals("insert")){//如果是插入到数据库
			String modi="";
			// When currentDBType is 1, the filler is one space instead of an empty string.
			if(ConfigInfo.currentDBType==1) modi=" ";//加个空格				
			// Runs only after the whole walk: every row whose privateKey is null or empty gets the
			// filler and Status 在职.
			String sql="update runadmin.dbo.userInfo set privateKey='"+modi+"',Status='在职' where privateKey is null or privateKey=''";
			dataOp.ExecSql(sql);//补全未设置私钥的人员
		}
	}

	/*更新人员SID信息*/
	private void updateUserSpeciality(String sid,Attributes attrs) throws Exception{
		//得到用户名对应到关系数据库
		if(attrs!=null){
			String tab1=tab.get("userinfo","runadmin");
			// The account name is matched against the Email column, and the sid is written to
			// Speciality.
			String emial1=(String)attrs.get("sAMAccountName").get();
			String updatesql="update "+tab1+" set Speciality=? where Email=?";
			dataOp.ExecSql(updatesql,new String[]{sid,emial1});
		}			
	}	

	/*更新自定义部门名称*/
	private void updateDeptName(String sid,Attributes attrs) throws Exception{
		if(attrs!=null){
			String tab1=tab.get("DEPTINFO","runadmin");
			String name1=(String)attrs.get("name").get();
			String updatesql="update "+tab1+" set Name=? where Assistant=?";
			dataOp.ExecSql(updatesql,new String[]{name1,sid});
		}
	}

	/*保存人员信息*/
	private void saveUser(String sid,int deptid,Attributes attrs) throws Exception{
		// With no user mapping, nothing is written.
		if(this.userAttrs!=null){
			String tab1=tab.get("userinfo","runadmin");
			int attlen=userAttrs.length;
			//查询是否已经存在
			String sql="select id from "+tab1+" where Speciality='"+sid+"'";//可以考虑加锁
			String id=dataOp.querySingleData(sql);
			String insertsql="insert into "+tab1+"(Dept_ID,Speciality";//插入sql头部
			String updatesql="update "+tab1+" set Dept_ID=?,Speciality=?";//更新sql
			// Placeholder list; it starts with the two for Dept_ID and Speciality, then gains one
			// per mapping.
			sql="?,?";
			// Two fixed values plus one per mapping; with three mappings it holds five, in the
			// same order as the columns in both statements.
			String[] value=new String[attlen+2];
			value[0]=deptid+"";
			value[1]=sid;
			for(int i=0;i<attlen;i++){
				String attname=userAttrs[i][0];//属性名称
				String fieldName=userAttrs[i][1];//字段名称
				String attvalue="";
				Attribute att=attrs.get(attname);//属性集中查询属性
				// A missing attribute is stored as an empty string; only the first value of a
				// multi-valued attribute is used.
				if(att!=null) attvalue=(String)att.get();
				updatesql=updatesql+","+fieldName+"=?";
				insertsql=insertsql+","+fieldName;
				sql=sql+",?";
				value[i+2]=attvalue;
			}
			updatesql=updatesql+" where Speciality='"+sid+"'";
			insertsql=insertsql+" )values("+sql+")";
			// With the single mapping sn:Name, the insert reads "insert into
			// T(Dept_ID,Speciality,Name )values(?,?,?)", and the update binds the same three
			// values.
			if(id==null) dataOp.ExecSql(insertsql,value);//人员不存在 插入
			else dataOp.ExecSql(updatesql, value);//人员已存在 更新			
		}		
	}

	/*保存部门信息  返回部门ID*/
	private int saveDept(String sid,int deptid,Attributes attrs) throws Exception{
		// Stays -1 when there is no department mapping, which makes searchDirectory skip the
		// subtree.
		int returnint=-1;//初始值
		if(this.deptAttrs!=null){
			String tab1=tab.get("deptinfo","runadmin");
			int attlen=deptAttrs.length;
			//查询是否已经存在
			String sql="select id from "+tab1+" where Assistant='"+sid+"'";//可以考虑加锁
			String id=dataOp.querySingleData(sql);
			String insertsql="insert into "+tab1+"(Superior_ID,Assistant";//插入sql头部
			String updatesql="update "+tab1+" set Superior_ID=?,Assistant=?";//更新sql
			sql="?,?";
			String[] value=new String[attlen+2];
			value[0]=deptid+"";
			value[1]=sid;
			for(int i=0;i<attlen;i++){
				String attname=deptAttrs[i][0];//属性名称
				String fieldName=deptAttrs[i][1];//字段名称
				String attvalue="";
				Attribute att=attrs.get(attname);//属性集中查询属性
				if(att!=null) attvalue=(String)att.get();
				updatesql=updatesql+","+fieldName+"=?";
				insertsql=insertsql+","+fieldName;
				sql=sql+",?";
				value[i+2]=attvalue;
			}		
			updatesql=updatesql+" where Assistant='"+sid+"'";
			insertsql=insertsql+" )values("+sql+")";
			if(id==null) {
				this.dataOp.ExecSql(insertsql,value);//部门不存在 插入
				// The new row's id is read back by sid, since the insert does not return it.
				sql="select id from "+tab1+" where Assistant='"+sid+"'";
				id=dataOp.querySingleData(sql);
			}
			else this.dataOp.ExecSql(updatesql, value);//部门已存在 更新
			returnint=IncString.formatInt(id);//返回整型值						
			// Only a positive id gets its Hierarchy column written.
			if(returnint>0){
				// Stores parent path plus own id, e.g. "0000"+"0012" gives "00000012". Restoring
				// the saved value gives the parent path back for sibling OUs.
				String parentHierarchy=hierarchy;
				hierarchy=getHierarchy(hierarchy,(returnint)+"");
				this.dataOp.ExecSql("update "+tab1+" set Hierarchy='"+this.hierarchy+"' where id='"+returnint+"'");//更新hierarchy字段
				hierarchy=parentHierarchy;
			}
		}		
		return returnint;
	}

	/*断开连接*/
	public void close(){
		// Any exception from closing is swallowed; the database operator is not closed here.
		try{
			if(ctx!=null){
				ctx.close();
			}
		}catch(Exception ex){}	
	}

	public static void main(String[] args) {
	}
}
