/*
 * Moves platform components and their element records between three kinds of table: a formal
 * table, a per-user working table suffixed _develop, and an archive table suffixed _history. Each
 * move is queued on a MyTransaction. checkOut copies a node's whole subtree into the caller's
 * working rows. checkIn writes those rows back with a version bump after archiving the old formal
 * rows, and checkOutHistoryInfo restores an archived version into the working rows.
 * getItemBasicInfo builds the merged formal/working row list that checkIn, upLoadPlatInfo,
 * deleteNode and copyNode walk; matching .xls and .xls.xml files are copied alongside under a base
 * name, a _userId name or a _version name. One instance shares a single timestamp, the import flag
 * and the list of streams and temporary files to release.
 */
package com.hr.plat.common;

import com.hr.basic.Parm;
import com.hr.dataAdmin.TableFields;
import com.hr.io.BinaryIO;
import com.hr.oa.SqlSet;
import com.hr.plat.object.PlatAppDataBean;
import com.hr.plat.object.PlatDataBean;
import com.hr.plat.strus.CommonParm;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyTransaction;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;

//签入签出工具
public class CheckOutIn extends BaseDataOP {
	/**
	 * Raised on entry and lowered on exit of each getItemBasicInfo call, so it equals the
	 * recursion depth: the start node's rows carry 1, its children 2, its grandchildren 3.
	 */
	private int queryIndex=0;//递归查询层级，作为查询结果的首列
	/**
	 * Taken once in the constructor, so every checkout, checkin and import row written through one
	 * instance carries the same timestamp.
	 */
	private String checkDate=null;//签入签出日期
	/**
	 * Written into the importflag column of every working row this instance inserts;
	 * upLoadPlatInfo sets it to 1 and nothing sets it back, so later calls on the same instance
	 * also write 1.
	 */
	private int importFlag=0;//文件导入标识（上传导入时为1）
	private String platSavePath=null;//开发流程中，过程文档保存路径
	private String platTempClassdir=null;//开发流程中，临时表单文件路径
	/**
	 * Database name passed to TableFields when the column lists are read; it is a public static
	 * non-final field, so a change affects every instance.
	 */
	public static String adminDataBase="RunAdmin";
	public CheckOutIn(Object pool){
		super(pool);
		this.checkDate=Md5.date("yyyy-MM-dd HH:mm:ss");
	}
	/**
	 * Resolved on first use from the RootRealPath setting and then cached; checkIn deletes
	 * per-user .jsp, .css and .js files under a <elementId>/ subfolder of this directory.
	 */
	public String getPlatTempClassdir(){
		if(this.platTempClassdir==null){
			this.platTempClassdir = d.addPath(Parm.getConfigInfo("RootRealPath", this), "RunPlat/Tempclass");
		}
		return this.platTempClassdir;
	}
	/**
	 * Resolved on first use and cached; the formal, per-user and per-version spreadsheet copies
	 * all sit flat in this one directory.
	 */
	public String getPlatSavePath(){
		if(this.platSavePath==null){
			this.platSavePath = d.addPath(d.getGpkSavePath(this), "platFile");
		}
		return this.platSavePath;
	}
	/**
	 * 签入签出之前先输入用户名密码
	 * @param adminusername 用户
	 * @param adminpassword 密码
	 * @return -1参数不正确(如未输入用户名或密码),0密码不正确不允许进行签入签出操作，1密码正确允许进行签入签出操作
	 */
	public int checkAdmin(String adminusername,String adminpassword){
		// Outcome table: a blank name or password gives -1; a user whose dept_id is not -1 gives 0
		// without the password being looked at; otherwise the given password is compared exactly
		// with SqlSet.getPWD's value, giving 1 on a match and 0 otherwise.
		if(adminusername==null||adminusername.equals("")||adminpassword==null||adminpassword.equals("")){
			return -1;//参数不正确(如未输入用户名或密码)
		}
		//只有不属于任何部门的用户（dept_id=-1）才允许强制签入
		String sql = "select dept_id from "+tab.get("UserInfo","RunAdmin")+" where email='"+adminusername.replace("'","''")+"'";
		// The name is matched against the email column with quotes doubled; only a stored dept_id
		// of exactly -1 lets the call go on to the password comparison.
		int dept_id=IncString.formatNull(querySingleData(sql),0);
		if(dept_id!=-1){
			return 0;
		}
		String dbpassword = SqlSet.getPWD(adminusername,this);
		if(adminpassword.equals(dbpassword)){
			return 1;
		}
		return 0;
	}
	/**
	 * 签入
	 * @param userId 用户ID
	 * @param id 节点ID
	 * @param adminusername 管理员账号
	 * @param adminpassword 管理员密码
	 * @return 签入提示信息 
	 */
	public String checkIn(int userId,String id,String adminusername,String adminpassword) throws Exception {
		// Check-in walks the node's subtree. For each row this user has a working copy of, it
		// queues statements that archive the formal component and element rows to _history. It
		// then replaces them with the working rows at the new version and deletes the working
		// rows. Everything runs in one transaction, and spreadsheet files are promoted only after
		// the commit.
		String tabName = CommonParm.getDevelopingTab();//开发过程，组件、元素信息；开发人员的临时修改也保存在这里
		String apptabName =  CommonParm.getDevelopingDataListAppTab();//开发过程，界面文件；开发人员的临时修改也保存在这里
		//读取相应开发流程需要用到的组件、元素表的表结构
		TableFields fieldop = new TableFields(this.pool);
		// Column metadata: [i][0] is the column name and [i][1] its type; only the names are used
		// in this method.
		String[][] developingInfotableFields = fieldop.getFieldArr("developingInfo",CheckOutIn.adminDataBase);
		String[][] dataListApptableFields = fieldop.getFieldArr("dataListApp",CheckOutIn.adminDataBase);
		int developingInfotableFieldsLen = developingInfotableFields.length;
		int dataListApptableFieldsLen = dataListApptableFields.length;
		String developingInfofieldnames = null;
		if(developingInfotableFieldsLen>0){
			for(int i=0;i<developingInfotableFieldsLen;i++){
				// Names are lower-cased so the ",version," substitution below can match; e.g.
				// columns ID, PARENTID, VERSION, CNAME give "id,parentid,version,cname".
				String colname = developingInfotableFields[i][0].toLowerCase();
				String coltype = developingInfotableFields[i][1];
				developingInfofieldnames=(developingInfofieldnames==null?colname:developingInfofieldnames+","+colname);
			}
		}
		String dataListAppfieldnames = null;
		if(dataListApptableFieldsLen>0){
			for(int i=0;i<dataListApptableFieldsLen;i++){
				String colname = dataListApptableFields[i][0].toLowerCase();
				String coltype = dataListApptableFields[i][1];
				dataListAppfieldnames=(dataListAppfieldnames==null?colname:dataListAppfieldnames+","+colname);
			}
		}
		
		// One row per formal or working node of the whole subtree, columns laid out as in the
		// comment inside the loop.
		String[][] iteminfo = this.getItemBasicInfo(userId,id,1);
		int iteminfoLen=(iteminfo==null?0:iteminfo.length);
		if(iteminfoLen>0){
			//进行判断输入的密码是否正确，未输入或密码不正确不允许签入操作
			int checkadmin=checkAdmin(adminusername,adminpassword);
			MyTransaction myTran = new MyTransaction(this.pool);
			// Holds working element ids whose per-user spreadsheet must be copied over the formal
			// one once the database commit has succeeded.
			List filesList=new ArrayList();
			// Counts only rows that had a working copy of this user.
			int _count=0;
			try{
				myTran.begin();
				//同一个节点id,可能正式版本记录只出现一次，开发版本可能出现多次（因为存在多个开发人员同时开发一个节点情况）
				for(int i=0;i<iteminfoLen;i++){
					//queryIndex,s_id,s_cname,s_version,s_type,develop_id,d_cname,d_version,d_type,historycount,s_isleaf,d_isleaf,importflag
					int i_id = IncString.formatInt(iteminfo[i][0]);
					String s_id = IncString.formatNull(iteminfo[i][1]).trim();
					String s_cname = iteminfo[i][2];
					// -1 marks a missing or unparsable version, so the clamp below leaves it alone
					// while lifting values such as 0 or 0.5 to 1.
					double s_version = IncString.formatDouble(iteminfo[i][3],-1);
					String s_type  = iteminfo[i][4];
					String develop_id = IncString.formatNull(iteminfo[i][5]).trim();
					String d_cname = iteminfo[i][6];
					double d_version = IncString.formatDouble(iteminfo[i][7],-1);
					String d_type = iteminfo[i][8];
					int historycount = IncString.formatInt(iteminfo[i][9]);
					int isleaf = IncString.formatInt(iteminfo[i][10]);
					// Formal-only rows, with no working copy of this user, are passed over and not
					// counted.
					boolean checkin = (!develop_id.equals(""));//必须在开发版本中存在
					if(checkin){
						String itemName=(!s_id.equals(""))?s_cname:d_cname;
						if(s_version!=-1&&s_version<1){//兼容性处理，版本号最小为1
							s_version=1;
						}
						if(d_version!=-1&&d_version<1){
							d_version=1;
						}
						//有两个判断操作，分别对s_id,develop_id进行是否存在判断；s_id存在表示有正式版本，反之第一次为开发创建数据元素、组件
						double currversion=-1;
						if(!s_id.equals("")){//有正式版本记录
							// Example: formal 1.2 against working 1.1 means another check-in
							// happened after this user's checkout.
							if(s_version!=d_version){//正式版本必须与开发版本相同，反之表示 有人修改了正式版本（重新读取最新的开发版本，修改），或开发人员多次修改了正式版本（读取旧版本有误）
								boolean exec=true;
								// Without credentials (-1) exec stays true and the version error
								// is thrown; credentials that checkAdmin rejects (0) throw a
								// permission error; only a 1 lets the check-in overwrite the newer
								// formal row.
								if(checkadmin!=-1){//表示在进行签入签出操作
									if(checkadmin==1){//密码为正确的（1密码正确允许进行签入签出操作）
										exec=false;
									}else{
										throw new Exception("没有权限强制签入！");
									}
								}
								if(exec){
									throw new Exception("("+s_version+"--"+d_version+")CheckIn["+itemName+"]错误，服务器版本比开发环\u7484版本新，无法完成CheckIn操作！");
								}
							}
							//版本持续累加
							currversion = s_version + 0.1;
							//1、插入历史版本。
							myTran.addStmt("insert into "+tabName+"_history("+developingInfofieldnames+",checkinuser,checkindate)"
										  +"select "+developingInfofieldnames+",'"+userId+"','"+this.checkDate+"' from "+tabName 
										  +" where id='"+escapeSql(s_id)+"'");
							//2、备份正式版本的界面文件，插入元素历史版本
							String childId = this.querySingleData("select id from "+apptabName+" where parentid='"+escapeSql(s_id)+"'");
							// The spreadsheet copies below are made immediately, outside the
							// transaction, so a later rollback does not remove them.
							if(childId!=null){//存在
								File excelfile = new File(this.getPlatSavePath(),childId+"_infoExcel.xls");
								if(excelfile.exists()){//存在备份文件
									// The current spreadsheet is archived under its old version,
									// e.g. e1_infoExcel.xls copied to e1_infoExcel_version1.0.xls,
									// the name checkOutHistoryInfo reads back.
									File targetexcelfile = new File(this.getPlatSavePath(),childId+"_infoExcel_version"+s_version+".xls");//进行版本化管理
									BinaryIO.copy(excelfile.getAbsolutePath(), targetexcelfile.getAbsolutePath());
								}
								File excelxmlfile = new File(this.getPlatSavePath(),childId+"_infoExcel.xls.xml");
								if(excelxmlfile.exists()){//存在备份文件
									File targetexcelxmlfile = new File(this.getPlatSavePath(),childId+"_infoExcel_version"+s_version+".xls.xml");//进行版本化管理
									BinaryIO.copy(excelxmlfile.getAbsolutePath(), targetexcelxmlfile.getAbsolutePath());
								}
								
								myTran.addStmt("insert into "+apptabName+"_history("+dataListAppfieldnames+",checkinuser,checkindate)"
										      +"select "+dataListAppfieldnames+",'"+userId+"','"+this.checkDate+"' from "+apptabName
										      +" where id='"+escapeSql(childId)+"'");
							}
							
							//3、删除现有正式版本的组件信息
							myTran.addStmt("delete from "+tabName+" where id='"+escapeSql(s_id)+"'");
							//4、删除现有正式版本的元素信息
							if(childId!=null){//存在
								myTran.addStmt("delete from "+apptabName+" where id='"+escapeSql(childId)+"'");
							}
						}else{
							currversion = 1;
						}
						//5、将开发版本的组件信息插入为正式版本
						myTran.addStmt("insert into "+tabName+"("+developingInfofieldnames+")"
								  +"select "+developingInfofieldnames.replaceAll(",version,","," + currversion + ",")+" from "+tabName+"_develop "
								  +"where id='"+escapeSql(develop_id)+"' and checkoutuser="+userId+"");
						//6、将现有开发版本的元素信息同步
						String childId_develop = this.querySingleData("select id from "+apptabName+"_develop "
								  +"where parentid='"+escapeSql(develop_id)+"' and checkoutuser="+userId+"");
						if(childId_develop!=null){//有值
							myTran.addStmt("insert into "+apptabName+"("+dataListAppfieldnames+")"
									  +"select "+dataListAppfieldnames.replaceAll(",version",","+currversion+"")+" from "+apptabName+"_develop "
									  +"where id='"+escapeSql(childId_develop)+"' and checkoutuser="+userId+"");
						}
						//7、删除现有开发版本的组信息
						myTran.addStmt("delete from "+tabName+"_develop where id='"+escapeSql(develop_id)+"' and checkoutuser="+userId+"");
						//8、删除现有开发版本的元素信息
						if(childId_develop!=null){//存在
							myTran.addStmt("delete from "+apptabName+"_develop where id='"+escapeSql(childId_develop)+"' and checkoutuser="+userId+"");
							//界面文件在事务提交后再同步
							File excelfile = new File(this.getPlatSavePath(),childId_develop+"_infoExcel_"+userId+".xls");
							if(excelfile.exists()){//存在
								filesList.add(childId_develop);
							}
							//删除本地缓存文件
							File jspfile = new File(this.getPlatTempClassdir(),childId_develop+"/"+childId_develop+"_"+userId+".jsp");
							if(jspfile.exists()){
								jspfile.delete();
							}
							File cssfile = new File(this.getPlatTempClassdir(),childId_develop+"/"+childId_develop+"_"+userId+".css");
							if(cssfile.exists()){
								cssfile.delete();
							}
							File javascriptfile = new File(this.getPlatTempClassdir(),childId_develop+"/"+childId_develop+"_"+userId+".js");
							if(javascriptfile.exists()){
								javascriptfile.delete();
							}
						}
						_count++;
					}
				}
				// All queued statements execute here; nothing above has touched the database
				// except the reads.
				myTran.ExecTrans();
				myTran.commit();
				//sql执行完后再复制界面文件，复制失败不回滚数据库
				int filesListSize=filesList.size();
				// Promotion example for element e1 and user 7: e1_infoExcel_7.xls overwrites
				// e1_infoExcel.xls, the same for .xls.xml, then both per-user files are deleted.
				for(int k=0;k<filesListSize;k++){
					String childId_develop=(String)filesList.get(k);
					File excelfile = new File(this.getPlatSavePath(),childId_develop+"_infoExcel_"+userId+".xls");
					if(excelfile.exists()){//存在
						File targetexcelfile = new File(this.getPlatSavePath(),childId_develop+"_infoExcel.xls");
						BinaryIO.copy(excelfile.getAbsolutePath(), targetexcelfile.getAbsolutePath());
					}
					File excelxmlfile = new File(this.getPlatSavePath(),childId_develop+"_infoExcel_"+userId+".xls.xml");
					if(excelxmlfile.exists()){//存在
						File targetexcelxmlfile = new File(this.getPlatSavePath(),childId_develop+"_infoExcel.xls.xml");
						BinaryIO.copy(excelxmlfile.getAbsolutePath(), targetexcelxmlfile.getAbsolutePath());
					}
					excelfile.delete();
					excelxmlfile.delete();
				}
				if(_count>0){
					return "已成功签入数据，共("+_count+")项！";
				}else{
					return "没有可签入的数据！";
				}
			}catch(Exception e){
				// Any failure rolls back the queued statements and is rethrown to the caller.
				e.printStackTrace();
				myTran.rollback();
				throw e;
			}finally{
				myTran.end();
			}
		}
		// Reached when the subtree query returns no rows at all.
		return "没有可签入的数据！";
	}
	/**
	 * 签出
	 * @param userId 用户ID
	 * @param id 节点ID
	 * @return 签出提示信息
	 */
	public String checkOut(int userId,String id) throws Exception {
		//读取相应开发流程需要用到的组件、元素表的表结构
		TableFields fieldop = new TableFields(this.pool);
		// Check-out collects delete-and-insert statements for the node and every descendant and
		// runs them in one transaction. The per-user spreadsheet copies are made while the
		// statements are being collected. It returns the number of components copied.
		String[][] developingInfotableFields = fieldop.getFieldArr("developingInfo",CheckOutIn.adminDataBase);
		String[][] dataListApptableFields = fieldop.getFieldArr("dataListApp",CheckOutIn.adminDataBase);
		int developingInfotableFieldsLen = developingInfotableFields.length;
		int dataListApptableFieldsLen = dataListApptableFields.length;
		String developingInfofieldnames = null;
		if(developingInfotableFieldsLen>0){
			for(int i=0;i<developingInfotableFieldsLen;i++){
				// Names are used as read, without lower-casing, since no substitution is done on
				// this list.
				String colname = developingInfotableFields[i][0];
				String coltype = developingInfotableFields[i][1];
				developingInfofieldnames=(developingInfofieldnames==null?colname:developingInfofieldnames+","+colname);
			}
		}
		String dataListAppfieldnames = null;
		if(dataListApptableFieldsLen>0){
			for(int i=0;i<dataListApptableFieldsLen;i++){
				String colname = dataListApptableFields[i][0];
				String coltype = dataListApptableFields[i][1];
				dataListAppfieldnames=(dataListAppfieldnames==null?colname:dataListAppfieldnames+","+colname);
			}
		}
		List sqlList=new ArrayList();
		// The list receives two statements per component and two per element.
		int _count=this.collectCheckOutSql(sqlList, userId, id, 1, developingInfofieldnames, dataListAppfieldnames);
		int sqlListSize=(sqlList==null?0:sqlList.size());
		// An empty list (node missing or of an excluded type) skips the transaction entirely.
		if(sqlListSize>0){
			MyTransaction myTran = new MyTransaction(this.pool);
			try{
				myTran.begin();
				String sql=null;
				for(int i=0;i<sqlListSize;i++){
					sql=(String)sqlList.get(i);
					myTran.addStmt(sql);
				}
				myTran.ExecTrans();
				myTran.commit();
				return "已成功签出数据，共("+_count+")项！";
			}catch(Exception ex){
				Log.error(ex);
				myTran.rollback();
				throw ex;
			}finally{
				myTran.end();
			}
		}
		return "没有可签出的数据！";
	}
	/**
	 * 递归收集签出所需的sql语句，并复制界面文件
	 * @param userId 用户ID
	 * @param id 节点ID
	 * @param datatype 1按id查询节点本身，2按parentid查询子节点
	 * @return 签出数量
	 */
	private int collectCheckOutSql(List sqllist,int userId,String id,int datatype,String developingInfofieldnames,String dataListAppfieldnames) {
		// Walks formal rows only: datatype 1 selects the node itself, 2 its children. Types 12,
		// 121 and 122 are skipped, and so is everything below them, because recursion follows only
		// returned rows.
		int count=0;//签出数量
		
		String tabName = CommonParm.getDevelopingTab();//开发过程，组件、元素信息；开发人员的临时修改也保存在这里
		String apptabName =  CommonParm.getDevelopingDataListAppTab();//开发过程，界面文件；开发人员的临时修改也保存在这里
		
		String sql ="select id from "+tabName+" "+
				    "where "+(datatype==1?"id":"parentid")+"='"+escapeSql(id)+"'"+
				    " and (type!=12 and type!=121 and type!=122)";
		String[][] values = this.queryRowAndCol(sql);//组件、元素
		int len = (values==null?0:values.length);
		for(int i=0;i<len;i++){
			// The working row keeps the formal id and adds checkoutuser, checkoutdate and
			// importflag. The delete queued before each insert lets a repeated check-out replace
			// this user's earlier working row instead of adding a second one.
			String _id = values[i][0];
			// Each formal component adds one, and the recursive call at the end adds its subtree's
			// count.
			count++;
			
			//先删除后添加
			sqllist.add("delete from "+tabName+"_develop where id='"+escapeSql(_id)+"' and checkoutuser="+userId+"");
			//签出，同时带上相关属性
			sqllist.add("insert into "+tabName+"_develop("+developingInfofieldnames+",checkoutuser,checkoutdate,importflag)" 
					  +"select "+developingInfofieldnames+",'"+userId+"','"+this.checkDate+"','"+this.importFlag+"' from "+tabName+" where id='"+escapeSql(_id)+"'");
			//把元素数据复制一份到开发表中
			sql = "select id from "+apptabName+" where parentid='"+escapeSql(_id)+"'";
			// Every element row under the component is copied, each with its spreadsheet.
			String[][] childvalues = this.queryRowAndCol(sql);//元素
			int childlen = (childvalues==null?0:childvalues.length);
			for(int j=0;j<childlen;j++){
				String childid = childvalues[j][0];
				//签出时复制一份当前用户的界面文件
				File excelfile = new File(this.getPlatSavePath(),childid+"_infoExcel.xls");
				if(excelfile.exists()){//存在
					File targetexcelfile = new File(this.getPlatSavePath(),childid+"_infoExcel_"+userId+".xls");
					try{
						BinaryIO.copy(excelfile.getAbsolutePath(), targetexcelfile.getAbsolutePath());
					}catch(Exception ex){
						
					}
				}
				File excelxmlfile = new File(this.getPlatSavePath(),childid+"_infoExcel.xls.xml");
				if(excelxmlfile.exists()){//存在
					File targetexcelxmlfile = new File(this.getPlatSavePath(),childid+"_infoExcel_"+userId+".xls.xml");
					try{
						BinaryIO.copy(excelxmlfile.getAbsolutePath(), targetexcelxmlfile.getAbsolutePath());
					}catch(Exception ex){
						
					}
				}
				// Same delete-then-insert pairing as for the component, keyed by element id and
				// user.
				sqllist.add("delete from "+apptabName+"_develop where id='"+escapeSql(childid)+"' and checkoutuser="+userId+"");
				sqllist.add("insert into "+apptabName+"_develop("+dataListAppfieldnames+",checkoutuser,checkoutdate,importflag)"
						  +"select "+dataListAppfieldnames+",'"+userId+"','"+this.checkDate+"','"+this.importFlag+"' from "+apptabName+" where id='"+escapeSql(childid)+"'");
			}
			//2.处理嵌套
			count+=this.collectCheckOutSql(sqllist, userId, _id, 2, developingInfofieldnames, dataListAppfieldnames);
		}
		// Counts components only; elements are not included.
		return count;
	}
	/**
	 * 获取开发版本，组件、元素信息组
	 * @param userId 当前用户ID
	 * @param id 节点ID
	 * @param datatype 1按id查询节点本身，2按parentid查询子节点
	 */
	public String[][] getItemBasicInfo(int userId,String id,int datatype){
		//查询开始前将自定义变量的顺序号加1，查询结束后，顺序号减1
		this.queryIndex++;
		String tabName = CommonParm.getDevelopingTab();//开发过程，组件、元素信息；开发人员的临时修改也保存在这里
		// First query: formal rows (a) left-joined to this user's working rows (b), so the b
		// columns are empty when the node is not checked out. Only type 12 is excluded here, and
		// the rows are ordered by formal type.
		String sql = "select '"+this.queryIndex+"',a.id,a.cname,a.version,a.type"
				    +",b.id,b.cname,b.version,b.type"//a原始版本记录，b开发过程版本记录
					+",(select count(id) from "+tabName+"_history where id=a.id) as historycount"//版本历史记录数
					+",a.isLeaf,b.isLeaf"
					+",b.importflag"//文件导入标志
					+" from "+tabName+" a "
					+"left join"+"(select id,cname,version,type,isLeaf,importflag from "+tabName+"_develop where checkoutuser="+userId+")b on b.id=a.id "//取出自己签出的的最新数据
					+"where "+(datatype==1?"a.id":"a.parentid")+"='"+escapeSql(id)+"' and a.type!=12 "+
					"order by a.type";
		String values[][] = this.queryRowAndCol(sql);//组件、元素
		
		//获取只存在于开发版本中、新建的组件、元素
		sql = "select '"+this.queryIndex+"',a.id,a.cname,a.version,a.type"
				     +",b.id,b.cname,b.version,b.type"//a原始版本记录，b开发过程版本记录
					 +",'0' as historycount"//不查询版本历史记录
					 +",a.isLeaf,b.isLeaf"
					 +",b.importflag"//文件导入标志
					 +" from "+tabName+"_develop b "//取出自己签出的的最新数据
					 +"left join"+"(select id,cname,version,type,isLeaf from "+tabName+")a on a.id=b.id "
					 +"where "+(datatype==1?"b.id":"b.parentid")+"='"+escapeSql(id)+"'"
					 +" and b.checkoutuser="+userId+""
					 +" and a.id is null"//只取出新建组件
					 +" order by b.type";
		// Second query adds nodes that exist only in this user's working table (a.id is null),
		// with the a columns empty and the history count fixed at 0. The results are concatenated,
		// formal-side rows first.
		String values2[][] = this.queryRowAndCol(sql);//组件、元素
		values=IncString.copyArray(values, values2);
		// valuesLen is fixed before the loop, so the children appended inside it are not walked
		// again at this level; their own descendants were already gathered by the recursive call.
		int valuesLen=(values==null?0:values.length);
		for(int i=0;i<valuesLen;i++){
			// A working-only node has an empty formal id, so its children are looked up by its
			// working id.
			String _id = (values[i][1].equals("")?values[i][5]:values[i][1]);//只存在于开发版本中的节点，按开发版本id查询子节点
			String iteminfo[][] = this.getItemBasicInfo(userId, _id, 2);
			values= IncString.copyArray(values, iteminfo);
		}
		//如果查询结束，将顺序号减1
		this.queryIndex--;
		//页面显示顺序，按类型排序（正式版本、开发版本 ）
		if(datatype==1){
			Arrays.sort(values, new Comparator(){
			    public int compare(Object o1,Object o2){
				     // Each row sorts by the larger of its formal and working type.
				     int type1 = Math.max(IncString.formatInt(((String[])o1)[4]),IncString.formatInt(((String[])o1)[8]));
				     int type2 = Math.max(IncString.formatInt(((String[])o2)[4]),IncString.formatInt(((String[])o2)[8]));
				     // When one type has three or more digits and the other fewer, the longer one
				     // is divided by ten before comparing. For example, 121 against 13 compares 12
				     // with 13, so 121 comes first, and 121 against 12 compares equal. Arrays.sort
				     // on objects is stable, so equal rows keep their query order.
				     if(type1>=100&&type2<100){
				    	 type1 = type1/10;
				     }else if(type1<100&&type2>=100){
				    	 type2 = type2/10;
				     }
				     return type1-type2;
				    }
			    } 
			);
		}
		return values;
	}
	//上传功能：必须在当前节点下才能上传文件，不能上传到当前节点的相邻或子节点下
	/**
	 * 上传，避免大数据量上传，在大数据量创建内存对象之前，尽可能多的处理，以免内存不足服务挂起。
	 * @param nodeId 当前选中节点
	 * @param objfile 上传文件
	 * @throws Exception
	 */
	public void upLoadPlatInfo(int userId,String nodeId,File objfile) throws Exception {
		// Stays 1 for the rest of this instance's life, so every working row written afterwards is
		// marked as imported.
		this.importFlag=1;//文件导入到数据库（开发过程）中处理
		if(objfile.isFile()&&objfile.exists()){
			// The upload's own directory receives the generated spreadsheet and class files.
			File saveDir = objfile.getParentFile();
			PlatDataBean bean = null;
			try{
				// Any failure to read the bean is reported as a wrong file format.
				bean = PlatDataBean.newInstance(objfile);
			}catch(Exception ex){
				ex.printStackTrace();
				throw new Exception("上传文件格式不正确！");
			}
			String parentid = bean.getParentid();
			String id = bean.getId();
			// Overwrite case: the file's root is the selected node itself. It is re-attached to
			// the node's current parent, read from the formal table first and then from this
			// user's working row.
			if(nodeId.equals(id)){//同节点覆盖操作
				//上传文件根节点的parentid取数据库中当前节点的父节点
				String tabName = CommonParm.getDevelopingTab();//开发过程，组件、元素信息；开发人员的临时修改也保存在这里
				String dbparentid = this.querySingleData("select parentid from "+tabName+" where id='"+escapeSql(nodeId)+"'");
				if(dbparentid==null){
					dbparentid = this.querySingleData("select parentid from "+tabName+"_develop where id='"+escapeSql(nodeId)+"' and checkoutuser="+userId);
				}
				if(dbparentid!=null){
					bean.setParentid(dbparentid);
				}else{
					throw new Exception("找不到父节点信息，无法关联！");
				}
			}else if(!nodeId.equals(parentid)){
				throw new Exception("("+nodeId+")("+id+")["+bean.getCname()+"]上传文件与当前选中节点无任何关联关系，不等于当前节点，也不属于当前属点子节点！");
			}
			
			//idhash 记录当前节点下已有的id，上传数据中的id若在其他节点下已存在则报错
			MyHash idhash = new MyHash();
			// idhash receives every formal or working id in the subtree rooted at the uploaded
			// root id. beanInsertToDB lets an existing id through only if it is in this set, so an
			// upload can replace nodes inside that subtree but not a node that lives elsewhere.
			String[][] iteminfo = this.getItemBasicInfo(userId,id,1);
			int iteminfoLen=(iteminfo==null?0:iteminfo.length);
			for(int i=0;i<iteminfoLen;i++){
				//queryIndex,s_id,s_cname,s_version,s_type,develop_id,d_cname,d_version,d_type,historycount,s_isleaf,d_isleaf,importflag
				int i_id = IncString.formatInt(iteminfo[i][0]);
				String s_id = IncString.formatNull(iteminfo[i][1]).trim();
				String s_cname = iteminfo[i][2];
				double s_version = IncString.formatDouble(iteminfo[i][3],-1);
				String s_type  = iteminfo[i][4];
				String develop_id = IncString.formatNull(iteminfo[i][5]).trim();
				String d_cname = iteminfo[i][6];
				double d_version = IncString.formatDouble(iteminfo[i][7],-1);
				String d_type = iteminfo[i][8];
				int historycount = IncString.formatInt(iteminfo[i][9]);
				int isleaf = IncString.formatInt(iteminfo[i][10]);
				//优先使用正式版本id，正式版本不存在时使用开发版本id
				String itemId = (!s_id.equals(""))?s_id:develop_id;
				idhash.set(itemId, "1");
			}
			
			//读取相应开发流程需要用到的组件、元素表的表结构
			TableFields fieldop = new TableFields(this.pool);
			String[][] developingInfotableFields = fieldop.getFieldArr("developingInfo",CheckOutIn.adminDataBase);
			String[][] dataListApptableFields = fieldop.getFieldArr("dataListApp",CheckOutIn.adminDataBase);
			MyTransaction myTran = new MyTransaction(this.pool);
			try{
				myTran.begin();
				// The whole bean tree is queued on this one transaction, so the upload commits or
				// rolls back as a unit.
				this.beanInsertToDB(idhash,developingInfotableFields,dataListApptableFields,bean,myTran,saveDir,userId);
				//上传功能具有覆盖功能	（上传同id数据将会被覆盖）
				myTran.ExecTrans();
				myTran.commit();
			}catch(Exception ex){
				Log.error(ex);
				ex.printStackTrace();
				myTran.rollback();
				throw ex;
			}finally{
				myTran.end();
				//回收资源：关闭输入流，删除临时文件
				int len = inList.size();
				for(int i=0;i<len;i++){
					Object obj = inList.get(i);
					if(obj instanceof File){
						try{
							File fn = (File)obj;
							fn.delete();
						}catch(Exception ex){
						}
					}else if(obj instanceof InputStream){
						try{
							InputStream fn = (InputStream)obj;
							fn.close();
						}catch(Exception ex){
						}
					}
				}
			}
		}else{
			// Also thrown when the path names a directory.
			throw new Exception("文件不存在！");
		}
	}
	/**
	 * Filled by beanInsertToDB with class-file streams (possibly null) and temporary class files;
	 * upLoadPlatInfo closes and deletes them in its finally block.
	 */
	public List inList= new ArrayList();
	/**
	 * javabean值插入到数据库之中,采取递归方法
	 * @param idhash 要导入的数据信息id(如果在其它的地方已经存在)
	 * @param developingInfotableFields 签入签出开发过程中的数据字段（组件）
	 * @param dataListApptableFields 签入签出开发过程中的数据字段（元素）
	 * @param bean 要导入的功能bean
	 * @param myTran 数据库事务（插入）
	 * @param saveDir 文件存放目录（对应xml导入目录）
	 * @throws Exception
	 */
	public void beanInsertToDB(MyHash idhash,String[][] developingInfotableFields,String[][] dataListApptableFields
			,PlatDataBean bean,MyTransaction myTran,File saveDir,int userId) throws Exception {
		// Every write here goes to the _develop tables: each bean becomes this user's working row,
		// and the recursion at the end does the same for every child bean on the same transaction.
		String tabName = CommonParm.getDevelopingTab()+"_develop";//开发过程，组件、元素信息；开发人员的临时修改也保存在这里
		String apptabName =  CommonParm.getDevelopingDataListAppTab()+"_develop";//开发过程，界面文件；开发人员的临时修改也保存在这里

		int developingInfotableFieldsLen = developingInfotableFields.length;
		int dataListApptableFieldsLen = dataListApptableFields.length;
		String developingInfofieldnames = null;
		String developingInfofieldParms = null;
		// Image and text columns are left out of the parameterised insert and filled afterwards;
		// e.g. columns id, cname, content(text) give "id,cname" and "?,?".
		for(int i=0;i<developingInfotableFieldsLen;i++){
			String colname = developingInfotableFields[i][0];
			String coltype = developingInfotableFields[i][1];
			if(Constants.fieldTypeImage.equalsIgnoreCase(coltype)
			||Constants.fieldTypetext.equalsIgnoreCase(coltype)
			||coltype.equalsIgnoreCase("text")){//大字段另行处理
				continue;
			}
			developingInfofieldnames=(developingInfofieldnames==null?colname:developingInfofieldnames+","+colname);
			developingInfofieldParms=(developingInfofieldParms==null?"?":developingInfofieldParms+","+"?");
		}
		
		String beanId = bean.getId();
		//校验是否可以进行数据导入
		String dbid = myTran.querySingleData("select id from "+tabName+" where id='"+escapeSql(beanId)+"' and checkoutuser='"+userId+"'");//当前用户的开发版本
		if(dbid==null){
			dbid = myTran.querySingleData("select id from "+CommonParm.getDevelopingTab()+" where id='"+escapeSql(beanId)+"'");//正式版本
		}
		if(dbid!=null){
			// An id found in the database but absent from idhash belongs to a node outside the
			// uploaded subtree, so the import is refused.
			if(idhash.get(dbid, 0)!=1){//表示值在其它节点下存在
				throw new Exception("数据库中在其他的节点中已经包含要导入项，无法导入！");
			}
			// Only this user's working row is removed before the re-insert; the formal row is left
			// for check-in to replace.
			myTran.addStmt("delete from "+tabName+" where id='"+escapeSql(beanId)+"' and checkoutuser='"+userId+"'");
		}
		// Values come from the bean's getters in the same order as the column list, matching the ?
		// placeholders.
		String[] values = this.getBeanFieldValues(bean, Md5.split(developingInfofieldnames, ","));
		String sql = "insert into "+tabName+"("+developingInfofieldnames+",checkoutuser,checkoutdate,importflag)"
				    +"values("+developingInfofieldParms+",'"+userId+"','"+this.checkDate+"',"+importFlag+")";
		myTran.addStmt(sql, values);//插入组表
		//2.插入clob表值(最后再插入)
		for(int i=0;i<developingInfotableFieldsLen;i++){
			String colname = developingInfotableFields[i][0];
			String coltype = developingInfotableFields[i][1];
			// Image columns of the component table get no value; text columns are written with
			// addClobStmt against the row just queued, identified by id and user.
			if(Constants.fieldTypeImage.equalsIgnoreCase(coltype)){
				continue;
			}else if(Constants.fieldTypetext.equalsIgnoreCase(coltype)
                   ||coltype.equalsIgnoreCase("text")){
				//2.插入clob表值
				String[] clobvalues = this.getBeanFieldValues(bean, new String[]{colname});//反射，获取bean中的对应colname值
				myTran.addClobStmt("where id='"+escapeSql(beanId)+"' and checkoutuser='"+userId+"'",tabName, colname, clobvalues[0]);//插入组表
				continue;
			}
		}
		
		PlatAppDataBean appbean = bean.getAppDataBean();//元素
		if(appbean!=null){
			String dataListAppfieldnames = null;
			String dataListAppfieldParms = null;
			// Same column split as for the component: image and text columns are filled after the
			// insert.
			if(dataListApptableFieldsLen>0){
				for(int i=0;i<dataListApptableFieldsLen;i++){
					String colname = dataListApptableFields[i][0];
					String coltype = dataListApptableFields[i][1];
					if(Constants.fieldTypeImage.equalsIgnoreCase(coltype)
					||Constants.fieldTypetext.equalsIgnoreCase(coltype)
					||coltype.equalsIgnoreCase("text")){//大字段另行处理
						continue;
					}
					dataListAppfieldnames=(dataListAppfieldnames==null?colname:dataListAppfieldnames+","+colname);
					dataListAppfieldParms=(dataListAppfieldParms==null?"?":dataListAppfieldParms+","+"?");
				}
			}
			//1.插入table表值
			String appbeanId = appbean.getId();
			// This user's existing working element row is removed first, so re-uploading the same
			// element replaces it.
			myTran.addStmt("delete from "+apptabName+" where id='"+escapeSql(appbeanId)+"' and checkoutuser='"+userId+"'");
			String[] values_app = this.getBeanFieldValues(appbean, Md5.split(dataListAppfieldnames, ","));
			String sql_app = "insert into "+apptabName+"("+dataListAppfieldnames+",checkoutuser,checkoutdate,importflag)"
					        +"values("+dataListAppfieldParms+",'"+userId+"','"+this.checkDate+"',"+importFlag+")";
			myTran.addStmt(sql_app, values_app);//插入包表
			
			//2.插入文件，或clob表中值
			for(int i=0;i<dataListApptableFieldsLen;i++){
				String colname = dataListApptableFields[i][0];
				String coltype = dataListApptableFields[i][1];
				// For an image column the element's spreadsheet, its .xls.xml and a .hrclass file
				// are written into saveDir, and the class file is then fed as a stream to
				// addBlobStmt.
				if(Constants.fieldTypeImage.equals(coltype)){
					appbean.writeExcelFile(new File(saveDir,appbeanId+"_infoExcel_"+userId+".xls"));
					appbean.writeExcelXmlFile(new File(saveDir,appbeanId+"_infoExcel_"+userId+".xls.xml"));
					File classFile = new File(saveDir,appbeanId+".hrclass");
					appbean.writeClassFile(classFile);
					if(classFile.exists()){
						FileInputStream in = null;
						try{
							in = new FileInputStream(classFile);
							myTran.addBlobStmt("where id='"+escapeSql(appbeanId)+"' and checkoutuser='"+userId+"'",apptabName, colname, in);
						}catch(Exception ex){
							Log.error(ex);
						}finally{
							// Recorded even when opening failed, so the caller can close the
							// stream and delete the class file after the transaction has used
							// them.
							inList.add(in);//需要关闭资源
							inList.add(classFile);//需要删除的临时文件
						}
					}
					continue;
				}else if(Constants.fieldTypetext.equalsIgnoreCase(coltype)
	                   ||coltype.equalsIgnoreCase("text")){
					//2.插入clob表值
					String[] clobvalues = this.getBeanFieldValues(appbean, new String[]{colname});//反射，获取bean中的对应colname值
					myTran.addClobStmt("where id='"+escapeSql(appbeanId)+"' and checkoutuser='"+userId+"'",apptabName, colname, clobvalues[0]);
					continue;
				}
			}
		}
		// Children are inserted after their parent, depth first, and each is checked against the
		// same idhash.
		List childList = bean.getChilds();
		int size=(childList==null?0:childList.size());
		for(int i=0;i<size;i++){
			PlatDataBean childbean = (PlatDataBean)childList.get(i);
			this.beanInsertToDB(idhash,developingInfotableFields,dataListApptableFields,childbean,myTran,saveDir,userId);
		}
	}
	//反射，获取bean中的对应colname值
	private String[] getBeanFieldValues(Object beanobj,String[] tableFields) throws Exception{
		// Maps each column to a no-argument getter: "cname" becomes getCname and "PARENTID"
		// becomes getParentid. A missing getter, a null result or an empty string leaves that slot
		// null.
		Class beanClass = beanobj.getClass();
		int tableFieldsLen = tableFields.length;
		String[] values = new String[tableFieldsLen];
		for(int i=0;i<tableFieldsLen;i++){
			String colname = tableFields[i];
			colname=colname.toLowerCase();
			String methodName = "get"+(colname.substring(0,1).toUpperCase())+""+(colname.substring(1));
			Method methodop=null;
			try{
				methodop = beanClass.getMethod(methodName);
			}catch(Exception ex){
				
			}
			if(methodop==null){
				// A missing getter is only logged; the call does not fail.
				System.err.println("自动赋值，未实现调方法 public void "+methodName+"()");
			}else{
				Object ref = methodop.invoke(beanobj);
				if(ref!=null){
					String refstr = String.valueOf(ref);
					if(refstr.equals("")){
						continue;
					}else{
						values[i]=refstr;
					}
				}
			}
		}
		return values;
	}
	//SQL字符串常量中的单引号转义
	private static String escapeSql(String value){
		// Doubles single quotes so a value can sit inside a '...' SQL literal, e.g. it's becomes
		// it''s; null stays null.
		return value==null?null:value.replace("'","''");
	}
	//获取父节点ID，优先取当前用户的开发版本，再取正式版本
	public String getNodeParentId(String nodeId,int userId){
		// This user's working row is checked first, so a node re-parented in the working copy
		// reports its new parent.
		String tabName = CommonParm.getDevelopingTab()+"";//开发过程，组件、元素信息；开发人员的临时修改也保存在这里
		String parentid = this.querySingleData("select parentid from "+tabName+"_develop where id='"+escapeSql(nodeId)+"' and checkoutuser="+userId);
		if(parentid==null){
			parentid = this.querySingleData("select parentid from "+tabName+" where id='"+escapeSql(nodeId)+"'");
		}
		return parentid;
	}
	
	//删除节点及其子节点，返回被删除节点的父节点ID
	public String deleteNode(String nodeId,int userId) throws Exception {
		// Stays "0" only when the subtree query returns no rows.
		String parentid = "0";
		String tabName = CommonParm.getDevelopingTab()+"";//开发过程，组件、元素信息；开发人员的临时修改也保存在这里
		String apptabName = CommonParm.getDevelopingDataListAppTab()+"";//开发过程，元素信息；开发人员的临时修改也保存在这里
		// The whole subtree is walked, and the delete mode chosen from the selected node is
		// applied to every row.
		String[][] iteminfo = this.getItemBasicInfo(userId,nodeId,1);
		int iteminfoLen=(iteminfo==null?0:iteminfo.length);
		int deltype=-1;//1只删除开发版本 2同时删除正式版本
		MyTransaction myTran = new MyTransaction(this.pool);
		try{
			myTran.begin();
			for(int i=0;i<iteminfoLen;i++){
				int i_id = IncString.formatInt(iteminfo[i][0]);
				String s_id = IncString.formatNull(iteminfo[i][1]).trim();
				String s_cname = iteminfo[i][2];
				double s_version = IncString.formatDouble(iteminfo[i][3],-1);
				String s_type  = iteminfo[i][4];
				String develop_id = IncString.formatNull(iteminfo[i][5]).trim();
				String d_cname = iteminfo[i][6];
				double d_version = IncString.formatDouble(iteminfo[i][7],-1);
				String d_type = iteminfo[i][8];
				int historycount = IncString.formatInt(iteminfo[i][9]);
				int isleaf = IncString.formatInt(iteminfo[i][10]);
				if(i==0){//按类型排序后第一项不一定是节点本身，按节点本身的开发版本决定删除方式
					// Mode 1 when the user has a working copy of the selected node: only the
					// subtree's working rows are removed. Mode 2 otherwise: working and formal
					// rows both go, with elements deleted by parentid.
					parentid = this.querySingleData("select parentid from "+tabName+"_develop where id='"+escapeSql(nodeId)+"' and checkoutuser="+userId);
					if(parentid!=null){//开发版本存在
						deltype = 1;
					}else{//开发版本不存在，删除正式版本
						parentid = this.querySingleData("select parentid from "+tabName+" where id='"+escapeSql(nodeId)+"'");
						deltype = 2;
					}
				}
				//存在开发版本
				if(deltype==1){
					if(!develop_id.equals("")){
						myTran.addStmt("delete from "+tabName+"_develop where id='"+escapeSql(develop_id)+"' and checkoutuser="+userId);
						myTran.addStmt("delete from "+apptabName+"_develop where parentid='"+escapeSql(develop_id)+"' and checkoutuser="+userId);
					}
				}else if(deltype==2){
					if(!develop_id.equals("")){//开发版本存在,删除开发版本的组件与元素
						myTran.addStmt("delete from "+tabName+"_develop where id='"+escapeSql(develop_id)+"' and checkoutuser="+userId);
						myTran.addStmt("delete from "+apptabName+"_develop where parentid='"+escapeSql(develop_id)+"' and checkoutuser="+userId);//元素使用parentid进行删除
					}
					if(!s_id.equals("")){//正式版本存在，删除正式版本的组件与元素
						myTran.addStmt("delete from "+tabName+" where id='"+escapeSql(s_id)+"'");
						myTran.addStmt("delete from "+apptabName+" where parentid='"+escapeSql(s_id)+"'");
					}
				}
			}
			// An empty subtree still runs an empty transaction.
			myTran.ExecTrans();
			myTran.commit();
		}catch(Exception e){
			e.printStackTrace();
			myTran.rollback();
			throw e;
		}finally{
			myTran.end();
		}
		return parentid;
	}
	//查询历史修改记录
	public String[][] getNodeHistoryInfo(String nodeId){
		// Returns one row per archived version of the component, oldest first: parentid, id,
		// cname, ename, version, check-in user id, check-in time and the user name joined from the
		// user table.
		String tabName = CommonParm.getDevelopingTab()+"_history";//组件、元素历史版本
		String apptabName = CommonParm.getDevelopingDataListAppTab()+"_history";//元素历史版本
		
		String sql="select d.parentid,d.id,d.cname,d.ename,d.version,d.checkinuser,d.checkindate,u.name from "+tabName+" d "
					+"left join(select id,name from "+tab.get("UserInfo","RunAdmin")+") u on u.id=d.checkinuser "
					+"where d.id='"+escapeSql(nodeId)+"' "
					+"order by d.version";
		return this.queryRowAndCol(sql);
	}
	/**
	 * 签出历史修改记录，根据选中的版本进行签出操作（根据具体的版本号进行复制）
	 * @param nodeId
	 * @param version
	 * @throws Exception
	 */
	public void checkOutHistoryInfo(int userId,String nodeId,double version) throws Exception {
		// Restores an archived version into this user's working tables. The restored rows carry
		// the current formal version number, so a later checkIn sees equal versions and does not
		// reject them. The archived spreadsheet for that version is copied to the user's file.
		String tabName = CommonParm.getDevelopingTab()+"";//开发过程，组件、元素信息；开发人员的临时修改也保存在这里
		String apptabName = CommonParm.getDevelopingDataListAppTab()+"";//开发过程，元素信息；开发人员的临时修改也保存在这里
		
		//读取相应开发流程需要用到的组件、元素表的表结构
		TableFields fieldop = new TableFields(this.pool);
		String[][] developingInfotableFields = fieldop.getFieldArr("developingInfo",CheckOutIn.adminDataBase);
		String[][] dataListApptableFields = fieldop.getFieldArr("dataListApp",CheckOutIn.adminDataBase);
		int developingInfotableFieldsLen = developingInfotableFields.length;
		int dataListApptableFieldsLen = dataListApptableFields.length;
		String developingInfofieldnames = null;
		if(developingInfotableFieldsLen>0){
			for(int i=0;i<developingInfotableFieldsLen;i++){
				String colname = developingInfotableFields[i][0];
				String coltype = developingInfotableFields[i][1];
				developingInfofieldnames=(developingInfofieldnames==null?colname:developingInfofieldnames+","+colname);
			}
		}
		String dataListAppfieldnames = null;
		if(dataListApptableFieldsLen>0){
			for(int i=0;i<dataListApptableFieldsLen;i++){
				String colname = dataListApptableFields[i][0];
				String coltype = dataListApptableFields[i][1];
				dataListAppfieldnames=(dataListAppfieldnames==null?colname:dataListAppfieldnames+","+colname);
			}
		}
		
		// The version is matched as a number, so e.g. 1.1 finds the row archived when formal 1.1
		// was replaced.
		String dbnodeId = this.querySingleData("select id from "+tabName+"_history where id='"+escapeSql(nodeId)+"' and version="+version);
		if(dbnodeId==null){
			throw new Exception("要签出的历史版本不存在！");
		}
		// Null when that version had no element; then only the component is restored.
		String dbappId = this.querySingleData("select id from "+apptabName+"_history where parentid='"+escapeSql(nodeId)+"' and version="+version);
		MyTransaction myTran = new MyTransaction(this.pool);
		try{
			myTran.begin();
			//删除签出当前用户开发版本
			myTran.addStmt("delete from "+tabName+"_develop where id='"+escapeSql(nodeId)+"' and checkoutuser='"+userId+"'");
			//读取正式版本
			String NormalVersion = this.querySingleData("select version from "+tabName+" where id='"+escapeSql(nodeId)+"'");
			// A formal row is required, since it supplies the version written into the restored
			// row.
			if(NormalVersion==null){//不存在正式版本
				throw new Exception("没有找到正式的版本号！ ");
			}
			//替换历史版本号为现在的正式版本号
			String seldevelopingInfofieldnames = ","+developingInfofieldnames;
			seldevelopingInfofieldnames = seldevelopingInfofieldnames.replaceAll(",version,", ",'"+NormalVersion+"',");
			seldevelopingInfofieldnames = seldevelopingInfofieldnames.substring(1);
			String seldataListAppfieldnames = ","+dataListAppfieldnames;
			// Without a trailing comma here, so a version column in last position also matches.
			seldataListAppfieldnames = seldataListAppfieldnames.replaceAll(",version", ",'"+NormalVersion+"'");
			seldataListAppfieldnames = seldataListAppfieldnames.substring(1);
			myTran.addStmt("insert into "+tabName+"_develop("+developingInfofieldnames+",checkoutuser,checkoutdate,importflag)"
					  +"select "+seldevelopingInfofieldnames+",'"+userId+"','"+this.checkDate+"','"+this.importFlag+"' from "+tabName+"_history where id='"+escapeSql(nodeId)+"' and version="+version+"");
			if(dbappId!=null){
				myTran.addStmt("delete from "+apptabName+"_develop where parentid='"+escapeSql(nodeId)+"' and checkoutuser='"+userId+"'");
				myTran.addStmt("insert into "+apptabName+"_develop("+dataListAppfieldnames+",checkoutuser,checkoutdate,importflag)"
						  +"select "+seldataListAppfieldnames+",'"+userId+"','"+this.checkDate+"','"+this.importFlag+"' from "+apptabName+"_history where id='"+escapeSql(dbappId)+"' and version="+version+"");
			}
			// Statements are executed before the file copies but committed only after them, so a
			// missing version spreadsheet throws and the restore is rolled back.
			myTran.ExecTrans();
			//复制历史版本的界面文件给当前用户
			File excelfile = new File(this.getPlatSavePath(),dbappId+"_infoExcel.xls");
			if(excelfile.exists()){//存在备份文件
				// Follows checkIn's archive naming, e.g. e1_infoExcel_version1.1.xls for version
				// 1.1.
				File versionexcelfile = new File(this.getPlatSavePath(),dbappId+"_infoExcel_version"+version+".xls");//历史管理
				if(versionexcelfile.exists()){//存在版本文件
					File targetexcelfile = new File(this.getPlatSavePath(),dbappId+"_infoExcel_"+userId+".xls");
					BinaryIO.copy(versionexcelfile.getAbsolutePath(), targetexcelfile.getAbsolutePath());
				}else{
					throw new Exception("历史版本("+version+".xls)文件不存在，无法签出！");
				}
			}
			// The .xls.xml version file is copied when present; its absence is not an error.
			File versionexcelxmlfile = new File(this.getPlatSavePath(),dbappId+"_infoExcel_version"+version+".xls.xml");//历史管理
			if(versionexcelxmlfile.exists()){//存在备份文件
				File targetexcelxmlfile = new File(this.getPlatSavePath(),dbappId+"_infoExcel_"+userId+".xls.xml");
				BinaryIO.copy(versionexcelxmlfile.getAbsolutePath(), targetexcelxmlfile.getAbsolutePath());
			}
			myTran.commit();
		}catch(Exception ex){
			Log.error(ex);
			myTran.rollback();
			throw ex;
		}finally{
			myTran.end();
		}
	}
	/**
	 * 复制节点（将节点复制到选中节点下）
	 * @param targetParentId 要复制到的目标父节点
	 * @param sourceId 源节点
	 * @param UserId 当前签出用户Id
	 * @throws Exception
	 */
	public void copyNode(String targetParentId,String sourceId,int UserId) throws Exception {
		// Copies the source node's whole subtree, as merged by getItemBasicInfo, into this user's
		// working tables under targetParentId. Every copy gets a new id and version 1.0, and
		// spreadsheets are copied under the new element ids.
		String tabName = CommonParm.getDevelopingTab()+"";//开发过程，组件、元素信息；开发人员的临时修改也保存在这里
		String apptabName = CommonParm.getDevelopingDataListAppTab()+"";//开发过程，元素信息；开发人员的临时修改也保存在这里
		//检查是否允许粘贴
		//1、正式版本中查询
		String sql = "select type from "+tabName+" where id='"+escapeSql(targetParentId)+"'";
		// The paste target must be of type 15, looked up in the formal table and, when that yields
		// -1, in this user's working table.
		int targetParentType=IncString.formatInt(this.querySingleData(sql));
		if(targetParentType==-1){//开发版本中查询
			sql = "select type from "+tabName+"_develop where id='"+escapeSql(targetParentId)+"' and checkoutuser="+UserId;
			targetParentType=IncString.formatInt(this.querySingleData(sql));
		}
		if(targetParentType==15){
			//允许粘贴
		}else{
			//禁止粘贴
			throw new Exception("节点禁止粘贴！");
		}
		String[][] iteminfo = this.getItemBasicInfo(UserId,sourceId,1);
		//复制后的新节点版本号为1.0
		int iteminfoLen=(iteminfo==null?0:iteminfo.length);
		if(iteminfoLen==0){
			throw new Exception("要复制的节点不存在！");
		}
		//读取相应开发流程需要用到的组件、元素表的表结构
		TableFields fieldop = new TableFields(this.pool);
		String[][] developingInfotableFields = fieldop.getFieldArr("developingInfo",CheckOutIn.adminDataBase);
		String[][] dataListApptableFields = fieldop.getFieldArr("dataListApp",CheckOutIn.adminDataBase);
		int developingInfotableFieldsLen = developingInfotableFields.length;
		int dataListApptableFieldsLen = dataListApptableFields.length;
		String developingInfofieldnames = null;
		if(developingInfotableFieldsLen>0){
			for(int i=0;i<developingInfotableFieldsLen;i++){
				String colname = developingInfotableFields[i][0].toLowerCase();
				String coltype = developingInfotableFields[i][1];
				developingInfofieldnames=(developingInfofieldnames==null?colname:developingInfofieldnames+","+colname);
			}
		}
		String dataListAppfieldnames = null;
		if(dataListApptableFieldsLen>0){
			for(int i=0;i<dataListApptableFieldsLen;i++){
				String colname = dataListApptableFields[i][0].toLowerCase();
				String coltype = dataListApptableFields[i][1];
				dataListAppfieldnames=(dataListAppfieldnames==null?colname:dataListAppfieldnames+","+colname);
			}
		}
		// Maps each source id to its generated copy id, filled on first need because rows are
		// sorted by type, so a child can be reached before its parent.
		MyHash newIds = new MyHash();//源节点id对应的新组件id
		MyTransaction myTran = new MyTransaction(this.pool);
		try{
			myTran.begin();
			for(int i=0;i<iteminfoLen;i++){
				int i_id = IncString.formatInt(iteminfo[i][0]);
				String s_id = IncString.formatNull(iteminfo[i][1]).trim();
				String s_cname = iteminfo[i][2];
				double s_version = IncString.formatDouble(iteminfo[i][3],-1);
				String s_type  = iteminfo[i][4];
				String develop_id = IncString.formatNull(iteminfo[i][5]).trim();
				String d_cname = iteminfo[i][6];
				double d_version = IncString.formatDouble(iteminfo[i][7],-1);
				String d_type = iteminfo[i][8];
				int historycount = IncString.formatInt(iteminfo[i][9]);
				int isleaf = IncString.formatInt(iteminfo[i][10]);
				
				//源节点id
				String itemId=null;
				//源组件表、源元素表、源元素id
				String sourceTab=null;
				String sourceAppTab=null;
				String sourceUser="";//开发版本只取当前用户签出的记录
				String childId=null;
				//要复制的界面文件
				File excelfile=null;
				File excelxmlfile=null;
				
				//1、确定复制来源（开发版本优先）
				if(!develop_id.equals("")){//开发版本存在
					itemId=develop_id;
					sourceTab=tabName+"_develop";
					sourceAppTab=apptabName+"_develop";
					sourceUser=" and checkoutuser="+UserId;
					childId = this.querySingleData("select id from "+sourceAppTab+" where parentid='"+escapeSql(itemId)+"' and checkoutuser="+UserId);
					if(childId!=null){
						excelfile = new File(this.getPlatSavePath(),childId+"_infoExcel_"+UserId+".xls");
						excelxmlfile = new File(this.getPlatSavePath(),childId+"_infoExcel_"+UserId+".xls.xml");
					}
				}else{//开发版本不存在
					itemId=s_id;
					sourceTab=tabName;
					sourceAppTab=apptabName;
					childId = this.querySingleData("select id from "+sourceAppTab+" where parentid='"+escapeSql(itemId)+"'");
					if(childId!=null){
						excelfile = new File(this.getPlatSavePath(),childId+"_infoExcel.xls");
						excelxmlfile = new File(this.getPlatSavePath(),childId+"_infoExcel.xls.xml");
					}
				}
				//2、生成新的组件id与元素id；源节点挂到目标节点下，子节点挂到其父节点复制后的新id下
				if(newIds.get(itemId).equals("")) newIds.set(itemId, Md5.date("yyyyMMddHHmmss")+""+Md5.md5(8));
				String developid = newIds.get(itemId);
				String newParentId = targetParentId;
				// Only the source node hangs under targetParentId; each descendant is attached to
				// its parent's copy id, found through getNodeParentId.
				if(!itemId.equals(sourceId)){
					String parentId = this.getNodeParentId(itemId,UserId);
					if(newIds.get(parentId).equals("")) newIds.set(parentId, Md5.date("yyyyMMddHHmmss")+""+Md5.md5(8));
					newParentId = newIds.get(parentId);
				}
				String appid = Md5.date("yyyyMMddHHmmss")+""+Md5.md5(8);
				String seldevelopingInfofieldnames = ","+developingInfofieldnames;
				// Select-list rewrite: e.g. "id,parentid,version,cname" becomes
				// 'NEW','TARGET',1.0,cname. quoteReplacement stops $ or \ in the parent id from
				// being read by replaceAll as group references.
				seldevelopingInfofieldnames = seldevelopingInfofieldnames.replaceAll(",parentid,", ",'"+Matcher.quoteReplacement(escapeSql(newParentId))+"',");
				seldevelopingInfofieldnames = seldevelopingInfofieldnames.replaceAll(",id,", ",'"+developid+"',");
				seldevelopingInfofieldnames = seldevelopingInfofieldnames.replaceAll(",version,", ",1.0,");
				seldevelopingInfofieldnames = seldevelopingInfofieldnames.substring(1);
				String seldataListAppfieldnames = ","+dataListAppfieldnames;
				// Element rows point to the new component id and receive a new id of their own.
				seldataListAppfieldnames = seldataListAppfieldnames.replaceAll(",parentid,", ",'"+developid+"',");
				seldataListAppfieldnames = seldataListAppfieldnames.replaceAll(",id,", ",'"+appid+"',");
				seldataListAppfieldnames = seldataListAppfieldnames.replaceAll(",version", ",1.0");
				seldataListAppfieldnames = seldataListAppfieldnames.substring(1);
				
				//3、插入组件数据
				sql="insert into "+tabName+"_develop("+developingInfofieldnames+",checkoutuser,checkoutdate,importflag)"
					+"select "+seldevelopingInfofieldnames+",'"+UserId+"','"+this.checkDate+"','"+this.importFlag+"' from "+sourceTab+" where id='"+escapeSql(itemId)+"'"+sourceUser;
				myTran.addStmt(sql);
				//4、插入元素数据
				sql="insert into "+apptabName+"_develop("+dataListAppfieldnames+",checkoutuser,checkoutdate,importflag)"
				    +"select "+seldataListAppfieldnames+",'"+UserId+"','"+this.checkDate+"','"+this.importFlag+"' from "+sourceAppTab+" where parentid='"+escapeSql(itemId)+"'"+sourceUser;
				myTran.addStmt(sql);
				//5、excel文件复制
				if(excelfile!=null&&excelfile.exists()){
					File targetexcelfile = new File(this.getPlatSavePath(),appid+"_infoExcel_"+UserId+".xls");
					BinaryIO.copy(excelfile.getAbsolutePath(), targetexcelfile.getAbsolutePath());
				}
				if(excelxmlfile!=null&&excelxmlfile.exists()){
					File targetexcelxmlfile = new File(this.getPlatSavePath(),appid+"_infoExcel_"+UserId+".xls.xml");
					BinaryIO.copy(excelxmlfile.getAbsolutePath(), targetexcelxmlfile.getAbsolutePath());
				}
			}
			myTran.ExecTrans();
			myTran.commit();
		}catch(Exception ex){
			ex.printStackTrace();
			myTran.rollback();
			throw ex;
		}finally{
			myTran.end();
		}
	}
	/**
	 * Manual entry point that runs an upload as user 1 with a null pool.
	 */
	public static void main(String args[]) throws Exception {
		CheckOutIn checkoutin = new CheckOutIn(null);
		File objfile = new File("c:/temp/bb.hrobject");
		checkoutin.upLoadPlatInfo(1,"20110310161456mZhx28My",objfile);
	}
	/**
	 * 标记从根节点可达的组件与元素，删除未被标记的数据。
	 * @param superid 启动时superid=0，递归时为父节点id
	 */
	public void setUseDataFlag(String superid){
		// Mark-and-sweep over the formal tables, named directly. Called with "0", it clears
		// tabindex and rownumber and marks every component reachable from the root, along with
		// their elements. It then deletes every unmarked row. Recursive calls only mark.
		String[][] develops = null;
		if(superid.equals("0")){
			//清除全部标记
			ExecSql("update developinginfo set tabindex=null");
			ExecSql("update dataListApp set rownumber=null");
			develops=this.queryRowAndCol(
					"select id from developinginfo where parentid='"+escapeSql(superid)+"'");
		}else{
			develops=this.queryRowAndCol(
					"select id from developinginfo where parentid='"+escapeSql(superid)+"'");
		}
		int developsLen=((develops==null)?0:develops.length);
		for(int i=0;i<developsLen;i++){
			String _id=develops[i][0];
			//标记当前节点及其元素
			ExecSql("update developinginfo set tabindex=1 where id='"+escapeSql(_id)+"'");
			ExecSql("update dataListApp set rownumber=1 where parentid='"+escapeSql(_id)+"'");
			//递归标记子节点
			this.setUseDataFlag(_id);
		}
		if(superid.equals("0")){
			// Components whose parent chain never reaches "0", and elements of such components,
			// are removed here.
			ExecSql("delete developinginfo where tabindex is null");
			ExecSql("delete dataListApp where rownumber is null");
		}
	}
}
