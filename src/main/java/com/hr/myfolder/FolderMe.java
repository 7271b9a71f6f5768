/*
 * Maps each user's personal folder tree on disk to rows in a property table, identifying files and
 * folders by the Base64 of their path relative to the shared root folder. getRootFolder and
 * getChildFiles resolve and list directories, mkdir creates uniquely named subfolders, and the
 * property methods read and write rows keyed by folder id, user id and property name. A template
 * row set (folder id 'systemporperty', user '-1') defines the per-file properties;
 * getUserFilePropertys copies it into each file's rows before they are read or updated. Sharing
 * stores one 'share' row per file and user, which getNetWorkFiles matches by pattern.
 */
package com.hr.myfolder;

import com.hr.basic.ItemVar;
import com.hr.util.BaseDataOP;
import com.hr.util.Encry;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.Trans;
import com.hr.util.WordUitl;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;

public class FolderMe {
	public static final String rootfolderName="我的文件夹";
	/**
	 * Resolved once when the class loads, so every query here uses the same physical table name.
	 */
	private static  String tableName = tab.get("UserFolderPerporty", "runinfo");
	public static String getRootFolder(BaseDataOP op){
		
		
		// The directory is created on demand, so callers always get an existing path; several
		// other methods call this only to learn the prefix to strip from absolute paths.
		String rootdir=d.addPath(d.getGpkSavePath(op), "PersonFolder");
		File f=new File(rootdir);
		if(!f.exists()){
			f.mkdirs();
		}
		
		return rootdir;
	}
	public static String getUserFolder(BaseDataOP op,int UserId){
		String myfolder=d.addPath(getRootFolder(op), getUserFoldName(UserId));
		File f=new File(myfolder);
		if(!f.exists()){
			f.mkdirs();
		}
		// Returns only the last path component ("User" plus the id), not the full path; the
		// directory is still created if missing.
		return f.getName();
	}
	public static String getUserFolderId(int UserId){
		return Base64.encode(getUserFoldName(UserId));
	}
	public static String getUserFoldName(int UserId){
		return "User"+UserId;
	}
	public static String getUserFolder(String rootdir,int UserId){
		String myfolder=d.addPath(rootdir,  getUserFoldName(UserId));
		File f=new File(myfolder);
		if(!f.exists()){
			f.mkdirs();
		}
		return f.getName();
	}
	private static String sqlText(String s){
		// Doubles single quotes so values can sit inside '...' literals; a null comes back as
		// null, which string concatenation then writes as the text null.
		return s==null?null:s.replace("'", "''");
	}
	public static String[][] getFilePropertys(BaseDataOP op){
		// The constant empty third column gives rows the same name, type, value shape that
		// getUserFilePropertys returns.
		String sql="select PropertyName,by1,'' from "+tableName+" where folderid='systemporperty' and userId='-1' order by tabindex" ;
		return op.queryRowAndCol(sql);
	}
	/**
	 * 更新用户文件夹的各项属性值
	 * @param fileid
	 * @param userid
	 * @param names 属性名称
	 * @param values 属性值
	 */
	public static void setUserFilePropertys(BaseDataOP op,String fileid,int userid,  String[] names,String[] values){
		
		  // names and values are parallel arrays, so values must be at least as long as names.
		  // Only existing flag-1 rows are updated, so getUserFilePropertys must have seeded them
		  // first or nothing changes.
		  for(int i=0;i<names.length;i++){
			  op.ExecSql("update "+tableName+" set PropertyValue='"+sqlText(values[i])+"' where  folderid='"+sqlText(fileid)+"' and userId='"+userid+"' and PropertyFlag='1' and PropertyName='"+sqlText(names[i])+"'");
		  }
	}
	
	/**
	 * 最开始属性表是空的，所有要有初始化的过程，这也是该函数的作用所在
	 * 在列出用户文件夹属性时，数据库里可能没有用户文件夹属性项，所以有初始化该项的作用
	 * 将系统的属性值设置到userPerporty表中，供用户查看并修改其值
	 * @param fileid
	 * @param userid
	 * @return
	 */
	public static String[][] getUserFilePropertys(BaseDataOP op,String fileid,int userid){
		  String sql="";
		  String qfileid=sqlText(fileid);
		  // Step 1 drops this file's properties whose names are no longer in the template, so
		  // renamed or removed template entries do not linger.
		  sql= "delete from "+tableName+" where  folderid='"+qfileid+"' and userId='"+userid+"' and PropertyFlag='1' and PropertyName not in(select PropertyName from "+tableName+" where folderid='systemporperty' and userId='-1')" ;
		  op.ExecSql(sql);
		  // Step 2 adds each template property the file lacks, with an empty value and the
		  // template's tabindex and editor type; existing values are kept.
		  sql= "insert into "+tableName+" (folderid,userId,PropertyName,PropertyValue,PropertyFlag,tabindex,by1)"
			  +"("
			  +"select '"+qfileid+"','"+userid+"',PropertyName,'','1',tabindex,by1 from "+tableName+" where folderid='systemporperty' and userId='-1' and PropertyName not in(select PropertyName from "+tableName+" where folderid='"+qfileid+"' and userId='"+userid+"' and PropertyFlag='1')"
			  +")"
			  ;
		  op.ExecSql(sql);
		  
	
		  // The join keeps only names present in the template and orders by the template's
		  // tabindex, so the display order follows the template even if the file's own tabindex
		  // differs.
		  sql="select f1.PropertyName,f1.by1,f1.PropertyValue from "+tableName+" f1, "+tableName+" f2 where f1.PropertyName=f2.PropertyName and f1.folderid='"+qfileid+"' and f1.userId='"+userid+"' and f1.PropertyFlag='1' and f2.folderid='systemporperty' and f2.userId='-1' order by f2.tabindex" ;
		  return op.queryRowAndCol(sql);
	}
	public static void setFilePropertys(Object pool,String[] proname,String[] protype){
		String sql="";
		Trans tran=new Trans(pool);
		tran.begin();
		sql= "delete "+tableName+" where folderid='systemporperty' and userId='-1'" ;
		tran.addStmt(sql);
		int num=0;
		for(int i=0;i<proname.length;i++){
			String propername=proname[i];
			String propertype=protype[i];
			// Separator entries get generated names so several can coexist under the unique-name
			// lookups, e.g. types [text, hr, text, hr] yield counters 1 and 2. A null type throws
			// NullPointerException here.
			if(propertype.equals("hr")){
				propername="分隔线"+(++num);
			}
			// The loop index becomes tabindex, so template order is the order of the input arrays;
			// the delete and all inserts commit in one transaction.
			sql= "insert into "+tableName+"(folderid,userId,PropertyName,PropertyValue,PropertyFlag,tabindex,by1)"
				  +"values("
				  +"'systemporperty',"+"'-1',"
				  +"'"+sqlText(propername)+"','',"+"'1','"+i+"','"+sqlText(propertype)+"'"
				  +")"
				  ;
			tran.addStmt(sql);
		}
		tran.ExecTrans();
		tran.end();
	}
	public static String mkdir(String rootdir,int UserId,String username,String parentid){
		//parentid是被编码过的
		String deparentid=Base64.decode(parentid);
		String foldername="新建文件夹";
		String newfolder=foldername;
		File[] flist=FolderMe.getChildFiles(rootdir,parentid, 1);
		boolean exec=false;
		// Tries the base name, then name(1) up to name(10): 11 candidates. exec stays true only
		// when every candidate is already taken.
		for(int nn=0;nn<=10;nn++){
			exec=false;
			if(nn>0){
				newfolder=foldername+"("+nn+")";
			}
			for(int i=0;i<flist.length;i++){
				if(flist[i].getName().equals(newfolder)){
					exec=true;
					break;
				}
			}
			if(!exec){
				break;
			}
			
		}
		if(exec){
			// Fallback when all 11 names exist; the suffix comes from Md5.md5(10).
			newfolder="新建文件夹"+com.hr.util.Md5.md5(10);
		}
		String tempfile=d.addPath(deparentid, newfolder);
		File f=new File(d.addPath(rootdir, tempfile));
		
		if(f.mkdirs()){
			// The leading separator is stripped so the id matches those built by
			// getChildFilesArry.
			if(tempfile.startsWith(File.separator)){
				tempfile=tempfile.substring(1);
			}
			return Base64.encode(tempfile);
		}
		else{
			// An empty string signals that mkdirs failed, for example because the directory could
			// not be created.
			return "";
		}
	}
	/**
	 * 将doc或pdf源文件的文件内容提取出来，并将其转化为用户的文件夹属性
	 * 属性名为“正文”
	 * @param pool
	 * @param sourcef
	 * @param UserId
	 */
	public static void setDoc_Pdf_ContentToProperty(Object pool,File sourcef,int UserId){
		String content="";
		// The test is a case-sensitive suffix match without the dot; anything not ending in pdf is
		// handed to the Word reader.
		if(sourcef.getName().endsWith("pdf"))
		{
			content=WordUitl.PdfReadStatic(sourcef);  
		}
		else{
			content=WordUitl.WordReadStatic(sourcef);  
		}
		
		String sql="";
		Trans tran=new Trans(pool);
		String tempfileid=sourcef.getAbsolutePath(); 
		// The folder id is the absolute path with the root prefix removed, then Base64 encoded,
		// matching how ids are formed elsewhere.
		tempfileid=IncString.str_Replace(tempfileid, FolderMe.getRootFolder(tran),"");
		tempfileid=Base64.encode(tempfileid);
		tran.begin();
		sql= "delete "+tableName+" where folderid='"+tempfileid+"' and userId='"+UserId+"' and PropertyName='正文'" ;
		tran.addStmt(sql);
		// The extracted text is stored with a space on each side, under a fixed tabindex of 8 and
		// editor type textarea.
		sql= "insert into "+tableName+"(folderid,userId,PropertyName,PropertyValue,PropertyFlag,tabindex,by1)"
			  +"values("
			  +"'"+tempfileid+"',"+"'"+UserId+"',"
			  +"'正文',"+"' "+sqlText(content)+" ',"+"'1','8','textarea'"
			  +")"
			  ;
		tran.addStmt(sql);
		tran.ExecTrans();
		tran.end();
	}
	/**
	 * 
	 * @param pool 数据链接池类型
	 * @param sourcef 要设置属性的文件夹或文件  真实而非编码过的路径
	 * @param UserId 所属的用户
	 * @param PropertyName 属性名称
	 * @param PropertyValue 属性值
	 * @param PropertyFlag 属性类型1：普通属性  7 分隔符 
	 * @param by1 编辑器类型
	 */
	public static void setFileProperty(Object pool,File sourcef,int UserId,String PropertyName,String PropertyValue,int PropertyFlag,String by1){
		String sql="";
		BaseDataOP tran=new BaseDataOP(pool);
		String tempfileid=sourcef.getAbsolutePath();
		tempfileid=IncString.str_Replace(tempfileid, FolderMe.getRootFolder(tran),"");
		tempfileid=Base64.encode(tempfileid);
		String wheresql=" where folderid='"+tempfileid+"' and userId='"+UserId+"' and PropertyName='"+sqlText(PropertyName)+"'";
		sql= "delete "+tableName+wheresql ; 
		tran.ExecSql(sql); 
		// The value is first inserted as a single space; UpdateClob below writes the real value
		// using the same where clause, so this insert must run first or the update finds no row.
		sql= "insert into "+tableName+"(folderid,userId,PropertyName,PropertyValue,PropertyFlag,tabindex,by1)"
			  +"values("
			  +"'"+tempfileid+"',"+"'"+UserId+"',"
			  +"'"+sqlText(PropertyName)+"',"+"' ',"+"'"+PropertyFlag+"','0','"+sqlText(by1)+"'"
			  +")"
			  ;
		tran.ExecSql(sql);
		// Only < and > are turned into entities before storage.
		String content=IncString.str_Replace(PropertyValue, "<", "&lt;");
		content=IncString.str_Replace(content, ">", "&gt;");
		tran.UpdateClob(wheresql,tableName, "PropertyValue", content);
	}
	
	public static void shareFolder(Object pool,String sharename,String sharedescription,String permitestr, int UserId,String fileid) {
		String sql="";
		Trans tran=new Trans(pool);
		tran.begin();
		sql= "delete "+tableName+" where folderid='"+sqlText(fileid)+"' and userId='"+UserId+"' and PropertyName='share'" ;
		tran.addStmt(sql);
		// Delete then insert in one transaction keeps at most one share row per file and user. The
		// permission string goes in PropertyValue padded with spaces, the share name in by1 and
		// the description in by2.
		sql= "insert into "+tableName+"(folderid,userId,PropertyName,PropertyValue,PropertyFlag,tabindex,by1,by2)"
			  +"values("
			  +"'"+sqlText(fileid)+"',"+"'"+UserId+"',"
			  +"'share',"+"' "+sqlText(permitestr)+" ',"+"'0','1','"+sqlText(sharename)+"','"+sqlText(sharedescription)+"'"
			  +")"
			  ;
		tran.addStmt(sql);
		
		tran.ExecTrans();
		tran.end();
	}
	
	public static void deleteshare(BaseDataOP op,int UserId,String fileid){
		String sql= "delete "+tableName+" where folderid='"+sqlText(fileid)+"' and userId='"+UserId+"' and PropertyName='share'" ;
		op.ExecSql(sql);
	}
	public static String[] getshareInfo(BaseDataOP op,int UserId,String fileid) {
		String sql="select PropertyValue,by1,by2 from "+tableName+" where folderid='"+sqlText(fileid)+"' and userId='"+UserId+"' and PropertyName='share'"; 
		return op.queryLine(sql);
	}

	/**
	 * 获取共享给所有人或共享给本用户的文件夹和文件
	 * 
	 * @param op
	 * @param UserId
	 * @param sortcol
	 *            排列的列选择，1为资源名称，2为共享人；其他为共享描述
	 * @param sorttype
	 *            排序方式,5为升序,其他为降序；
	 * @return
	 */
	public static String[][] getNetWorkFiles(BaseDataOP op,int UserId,int sortcol,int sorttype){
	
		String orderby="";
		// Example: sortcol 2 with sorttype 3 gives "u.name desc"; any sortcol other than 1 or 2
		// sorts by description.
		orderby=(sortcol == 1 ? "f.by1" : (sortcol == 2 ? "u.name" : "f.by2"));
		orderby=orderby+  (sorttype == 5 ? "" : " desc");
		String userInfo=tab.get("UserInfo", "runadmin");
		// Matches permission strings holding ";all:" or ";<user id>:", so entries must be written
		// in that ";key:" form for a share to be found.
		String sql="select f.folderid,f.PropertyValue,f.by1,f.by2,u.name from " + tableName 
			+ " f,"+userInfo+" u"
			+" where u.id=f.userId and f.PropertyName='share' and (f.PropertyValue like '%;all:%' or f.PropertyValue like '%;"
			+ UserId + ":%') "

			+" order by "+orderby  ;
		return op.queryRowAndCol(sql);
	}
	 
	/**
	 * 按查询条件查找本用户有属性记录的文件
	 * @param op
	 * @param UserId
	 * @param serachCondition
	 * @return
	 */ 
	
	public static File[] getSerachFiles(BaseDataOP op,int UserId,String serachCondition){  
		// serachCondition is appended verbatim after "and", so the caller must supply a complete
		// SQL condition.
		String sql="select distinct folderid from "+tableName+" where userId='"+UserId+"' and "+serachCondition;
			 
		String[] value=op.queryColumn(sql);
		int len=value.length;

		String rootdir=getRootFolder(op);
		File[] f=new File[len];
		for(int i=0;i<len;i++){
			// Each stored id is decoded back to a path under the root; the resulting File objects
			// are not checked for existence.
			f[i]=new File(d.addPath(rootdir,  Base64.decode(value[i])));
		}
		
		return f;
	}
	
	/**
	 * 列出个人文件夹根目录下某文件夹的子文件
	 * @param op
	 * @param folderid 编码过的文件夹id
	 * @param filetype
	 * @return
	 */
	public static File[] getChildFiles(BaseDataOP op,String folderid,int filetype){
		String rootdir=getRootFolder(op);
		return getChildFiles(rootdir,folderid,filetype);
	}
	/**
	 * @param rootdir
	 * @param folderid 编码过的文件夹id
	 * @param filetype
	 * @return
	 */
	public static File[] getChildFiles(String rootdir,String folderid,int filetype){
		File[] arry=null;
		String defolderid=Base64.decode(folderid);
		File f=new File(d.addPath(rootdir,defolderid));

		arry=f.listFiles(new FileFilterImpl(filetype));
		// listFiles returns null when the path is not a readable directory; an empty array lets
		// callers loop without a null check.
		if(arry==null){
			arry=new File[0];
		}
		return arry;
		
	}
	/**
	 * 名称最后没有斜杠
	 * @param defoldername
	 * @param op
	 * @return
	 */
	public static String getnetworkResourceFolderName(String defoldername,BaseDataOP op){
		String str="";
		// Paths under the root are joined with one backslash, others with two.
		String fgf="\\\\";//斜杠分隔符，如果是网络区域为两个斜杠，否则为一个
		if(defoldername.startsWith(getRootFolder(op))){
			str=IncString.str_Replace(defoldername, getRootFolder(op), "");
			fgf="\\";
		}
		else{
			str=defoldername;
		}
		str=IncString.str_Replace(str, "\\networkresource\\", "");
		String fullname="公共资源";
		//如果是在networkresource里面
		if(str.startsWith("networkresource")){
			//--如果是在networkresource的子文件夹里
			String[] temp=Md5.split(str, "\\");
			int sysid=IncString.formatInt(temp[0].substring(15));
			String sql="select name from "+tab.get("sysinfo", "runadmin")+" where id='"+sysid+"'";
			String foldername=op.querySingleData(sql);
			fullname=fullname+fgf+foldername;
			for(int i=1;i<temp.length;i++){
				fullname+=fgf+temp[i];
				
			}
		}
		return fullname;
	}
	
	/**
	 * 判断用户是否是某公共资源文件夹的管理员
	 * @param defoldername 文件夹名称，绝对路径
	 * @param op
	 * @return
	 */
	public static boolean isnetworkResourceFolderAdmin(int UserId,String defoldername,BaseDataOP op){
		String str="";
			str=defoldername;
		str=IncString.str_Replace(str, "\\networkresource\\", "");
		//如果是在networkresource里面
		boolean exec=false;
		// Same prefix parsing as getnetworkResourceFolderName; any path not starting with
		// networkresource yields false without a query.
		if(str.startsWith("networkresource")){
			//--如果是在networkresource的子文件夹里
			String[] temp=Md5.split(str, "\\");
			int sysid=IncString.formatInt(temp[0].substring(15));
			//验证是不是管理员:是否分配了公共资源区域管理权限：
			exec=querySysPermitForid(ItemVar.deptHomePermitModi, sysid, UserId, op);
		}
		
		
		return exec;
	}
	public static boolean querySysPermitForid(String classname,int Item_id,int userid,BaseDataOP op){
		String sql="select gi.id   from  "+tab.get("GrantInfo", "runadmin") +" gi,"
		     +tab.get("UserActionInfo","runadmin")+" class" 
		     +" where  gi.item_id="+Item_id+" and gi.id="+userid+" and gi.isservice=0"
		     +" and gi.class_id=class.class_id and class.name='"+sqlText(classname)+"'";
		String permitStr=op.querySingleData(sql);
		// Any row found counts as a grant; the returned value itself is not inspected.
		if (permitStr == null) {
			return false;
		}
			
		
		return true;
	}
	/**
	 * 返回子文件的编码id（相对根目录）与名称
	 * @param op
	 * @param folderid
	 * @param filetype
	 * @return
	 */
	public static String[][] getChildFilesArry(BaseDataOP op,String folderid,int filetype){
		String rootdir=getRootFolder(op);
		File[] flist=getChildFiles(rootdir, folderid, filetype);
		int len=flist.length;
		String[][] arry=new String[len][2];
		for(int i=0;i<len;i++){
			String fileid=flist[i].getAbsolutePath();
			// Ids are relative to the root with no leading separator, so they can be passed back
			// to getChildFiles or mkdir as parentid.
			fileid=IncString.str_Replace(fileid, rootdir, "");
			if(fileid.startsWith(File.separator)) fileid=fileid.substring(1);
			arry[i][0]=Base64.encode(fileid);
			arry[i][1]=flist[i].getName();
		}
		return arry;
		
	}


	/**
	 * Prints the digest Encry computes for a fixed input; nothing else in the class calls it.
	 */
	public static void main(String[] args) throws Exception {
		Encry md5=new Encry("asdf");
		md5.getDigest();
		String sid=md5.getStringDigest();
		System.out.println(sid);
		
	}



	
}
