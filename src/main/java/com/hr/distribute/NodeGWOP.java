/*
 * Registers official documents exchanged between network nodes in two tables: NodeGWSendList for
 * documents handed to local users, and NodeGWList for documents received locally. It can also
 * import a remote document into a local workflow. A document sign is a colon-separated string of
 * workflow id, document id, sort number, year and actor id, and importSystem and sendToPersion
 * validate it the same way. importSystem parses the remote document through ParseGWDealXml, given
 * filesaveDir, and may create local form, list and attachment rows; it always records the receipt
 * in NodeGWList. backDealInfo closes a pending send row and then calls execReturn, which imports
 * the document without a local workflow when no related user has received it yet, then marks the
 * receipt handled.
 */
package com.hr.distribute;

import com.hr.basic.Parm;
import com.hr.gw.GwSign;
import com.hr.io.BinaryIO;
import com.hr.oa.SaveFormData;
import com.hr.table.Constants;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.wsgw.WSGWList;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 节点通信处理管理类
 *  <p>公文节点处理化
 */
public class NodeGWOP {
	
	//节点公文发送登记表
	private static String[][] sendListColumns={
		{"id",Constants.fieldTypeNumber,"18","0","1"},
		{"nodeCode","varchar","50","0","0"}, //节点编号
		{"nodeWorkFlowid",Constants.fieldTypeNumber,"18","0","0"}, //节点运行号码
		{"nodeGWID",Constants.fieldTypeNumber,"18","0","0"}, //节点公文号码
		{"nodeGWYear",Constants.fieldTypeNumber,"18","0","0"}, //节点公文年度
		{"nodegwSign","varchar","50","0","0"}, //公文标志符
		{"senduser",Constants.fieldTypeNumber,"18","0","0"}, //发送者
		{"senddate","varchar","50","0","0"}, //发送时间
		{"receiveuser",Constants.fieldTypeNumber,"18","0","0"}, //接收者
		{"receivedate","varchar","50","1","0"}, //接收时间
		{"flag",Constants.fieldTypeNumber,"18","0","0"}, //1未处理 2已经处理 3已办理
		{"by1",Constants.fieldTypeNumber,"18","1","0"},
		{"by2",Constants.fieldTypeNumber,"18","1","0"},
		{"by3","varchar","50","1","0"},
		{"by4","varchar","100","1","0"},
		{"by5","varchar","100","1","0"},
		{"by6","varchar","200","1","0"},
		{"by7","varchar","200","1","0"},
		{"by8","varchar","300","1","0"},
		{"by9","varchar","300","1","0"}
	};
	
	//节点收文登记表
	private static String[][] listColumns={
		{"id",Constants.fieldTypeNumber,"18","0","1"}, //ID号
		{"title","varchar","200","0","0"}, //标题
		{"nodeCode","varchar","50","0","0"}, //节点编号
		{"nodeWorkFlowid",Constants.fieldTypeNumber,"18","0","0"}, //节点运行号码
		{"nodeGWID",Constants.fieldTypeNumber,"18","0","0"}, //节点公文号码
		{"nodeGWYear",Constants.fieldTypeNumber,"18","0","0"}, //节点公文年度
		{"nodegwSign","varchar","50","0","0"}, //公文标志符
		{"senduser","varchar","50","0","0"}, //发文部门
		{"senddate","varchar","50","0","0"}, //发文日期
		{"wfName","varchar","50","0","0"}, //发文流程程
		{"localWorkFlowId",Constants.fieldTypeNumber,"18","0","0"}, //本地收文流程号（当前节点） 
		{"localGWID",Constants.fieldTypeNumber,"18","0","0"}, //本地收文公文号码（当前节点） 
		{"localGWYear",Constants.fieldTypeNumber,"18","0","0"}, //本地收文公文年度（当前节点）
		{"writeUserId",Constants.fieldTypeNumber,"18","0","0"}, //收文登记用户ID（当前节点处理的用户ID）
		{"writeDate","varchar","50","1","0"}, //收文登记日期（当前节点的用户处理时间）
		{"flag",Constants.fieldTypeNumber,"18","0","0"}, //1未处理 2已经处理 3已办理
		{"status",Constants.fieldTypeNumber,"18","0","0"}, //状态 1 未办 2 已办 
		{"statusdate","varchar","50","1","0"}, //状态日期
		{"by1",Constants.fieldTypeNumber,"18","1","0"},
		{"by2",Constants.fieldTypeNumber,"18","1","0"},
		{"by3","varchar","50","1","0"},
		{"by4","varchar","100","1","0"},
		{"by5","varchar","100","1","0"},
		{"by6","varchar","200","1","0"},
		{"by7","varchar","200","1","0"},
		{"by8","varchar","300","1","0"},
		{"by9","varchar","300","1","0"}
	};
	
	/**
	 * Directory for the files fetched from remote nodes. importSystem reads bodies and attachments
	 * relative to it and clearCache deletes from it, so call setFilesaveDir before those when the
	 * working directory is not the right place.
	 */
	private String filesaveDir=System.getProperty("user.dir");
	
	/**
	 * Every query and insert here goes through this one store, built from the pool passed to the
	 * constructor.
	 */
	private HrDB db=null;
	
	public NodeGWOP(Object pool)
	{
		db=new HrDB(pool);
		// Each column array row describes one column for Constants.BuildCreateTabSql. A table is
		// created only when it is missing, so changing a column array has no effect on an existing
		// database.
		if(!db.ifExistsTab("NodeGWList")) {
			String sql=Constants.BuildCreateTabSql("NodeGWList",listColumns);
			db.ExecSql(sql);
		}
		if(!db.ifExistsTab("NodeGWSendList")) {
			String sql=Constants.BuildCreateTabSql("NodeGWSendList",sendListColumns);
			db.ExecSql(sql);
		}
	}
	
	public void setFilesaveDir(String filesaveDir)
	{
		this.filesaveDir=filesaveDir;
	}
	
	/**
	 * 判断调用部门是否是普通部门
	 * @param deptId 部门ID
	 * @return
	 */
	public boolean isNormalDept(int deptId)
	{
		// A department counts as normal when its zipcode column is empty after formatNull and
		// trim; any non-empty value returns false.
		String sql=new StringBuffer().append("select zipcode from ")
		.append(tab.get("DeptInfo","RunAdmin")).append(" where id=")
		.append(deptId).toString();
		String actorNodeCode=IncString.formatNull(db.querySingleData(sql)).trim();
		if(actorNodeCode.equals("")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 取得部门里面用户的信息(例： 取得用户ID，用户名，部门，不包括已删除的用户)
	 * @param deptid
	 * @return
	 */
	public String[][] getUsers(int deptid)
	{
		// Users whose email equals GwSign's deleted-man flag are left out. Rows come back as user
		// id, user name and department name, ordered by tabindex.
		String sql=new StringBuffer()
		  .append("select u.id,u.name,de.name from ")
		  .append(tab.get("UserInfo","RunAdmin")).append(" u")
		  .append(" join(select id,name from ")
		  .append(tab.get("DeptInfo","RunAdmin")).append(") de on de.id=u.dept_id")
		  .append(" where u.dept_id=").append(deptid)
		  .append(" and u.email<>'").append(GwSign.getdeleteManFlag()).append("'")
		  .append(" order by u.tabindex").toString();
		return db.queryRowAndCol(sql);
	}
	
	/**
	 * 取得跟公文标识的所有符合条件的公文
	 * @param nodeCode 节点编号
	 * @param nodeGwSign 公文标识
	 * @param writeUserId 写公文的人员ID
	 * @return [][] 返回二维数组
	 */
	public String[][] getImportLocalGWInfo(String nodeCode,String nodeGwSign,int writeUserId)
	{
		// The single id becomes a one-element list for the IN clause of the string overload.
		return getImportLocalGWInfo(nodeCode,nodeGwSign,String.valueOf(writeUserId));
	}
	
	/**
	 * 取得跟公文标识的所有符合条件的公文
	 * @param nodeCode 节点编号
	 * @param nodeGwSign 公文标识
	 * @param writeUserIds 写公文的人员
	 * @return [][] 返回二维数组
	 */
	public String[][] getImportLocalGWInfo(String nodeCode,String nodeGwSign,String writeUserIds)
	{
		// writeUserIds goes into the IN clause as given, so it must be a comma-separated list of
		// numbers such as "3,7,12". Only flag 2 rows are returned, newest id first; importSystem
		// writes flag 2 for every receipt.
		String sql=new StringBuffer().append("select id,localWorkFlowId,localGWID,localGWYear,senddate")
		   .append(" from NodeGWList where writeUserId in(").append(writeUserIds).append(")")
		   .append(" and nodeCode='").append(sqlLiteral(nodeCode)).append("'")
		   .append(" and nodegwSign='").append(sqlLiteral(nodeGwSign)).append("' and flag=2")
		   .append(" order by id desc").toString();
		return db.queryRowAndCol(sql);
	}
	
	/**
	 * 将远程节点公文收文到本地
	 * @param nodecode 节点信息
	 * @param gwSign 收文的公文信息
	 * @param toWorkFlowId 本地公文的运行号码
	 * @param UserId_sess 系统的当前登录用户ID（用于公文传输）
	 * @param toUserId 导入公文的人员ID
	 * @param tiemflag 远程节点的运行标识
	 * @throws Exception
	 */
	public void importSystem(String nodecode,String gwSign,
			int toWorkFlowId,int UserId_sess,int toUserId,String tiemflag)
	throws Exception
	{
		// For example, the sign "5:120:0:12:8" gives workflow 5, document 120, sort 0, year 12 and
		// actor 8, which passes the checks below. Fewer than five parts, a workflow, document,
		// year or actor below 1, or a negative sort raises an exception before anything is
		// written.
		if(gwSign!=null && !gwSign.equals("")) 
		{
			String[] singArr=gwSign.split(":");
			if(singArr!=null && singArr.length>=5)
			{
				int wfID=IncString.formatInt(singArr[0]);
				int gwID=IncString.formatInt(singArr[1]);
				int sortNum=IncString.formatInt(singArr[2]);
				int gwND=IncString.formatInt(singArr[3]);
				int actorID=IncString.formatInt(singArr[4]);
				if(wfID>=1 && gwID>=1 && gwND>=1
						&& sortNum>=0 && actorID>=1)
				{
					// parse runs with this node, sign and tiemflag before the getters below read
					// title, sender, date and workflow name.
					ParseGWDealXml parsegw=new ParseGWDealXml();
					parsegw.setFilesaveDir(filesaveDir);
					parsegw.parse(nodecode,gwSign,tiemflag);
					String biaoti=parsegw.getBiaoti(); //公文标题
					String senduser=parsegw.getSendUser(); //发文单位
					String senddate=parsegw.getSendDate();//发文日期
					String wfName=parsegw.getWfName();//流程名称
					
					Object currPool=db.getCurPool();
					TableIndex tx=new TableIndex(currPool);
					// Current four-digit year. It picks the year-suffixed browse-shot and
					// attachment tables and is stored as the local document year.
					String nd=Md5.date("yyyy");
					// Stays -1 when toWorkFlowId is not positive; then only the NodeGWList row is
					// written, with localGWID -1.
					int GWID=-1;
					if(toWorkFlowId>0) {
						//表控件列表
						String[][] formControls=WSGWList.getFormControls(String.valueOf(toWorkFlowId),db);
						int formcontrolLen=formControls==null?0:formControls.length;
						// A target workflow without form controls aborts the import before any row
						// is written.
						if(formcontrolLen==0) {
							throw new Exception("没有获取控键信息！ ");
						} else {
							// New local document id, shared by the browse-shot rows, the GWLIST
							// row, the attachment rows and the NodeGWList row.
							GWID=new SaveFormData(currPool).getMaxid();
							String sql=new StringBuffer().append("select firsttaskid from WorkFlow where id=")
							  .append(toWorkFlowId).toString();
							String firsttaskid=db.querySingleData(sql);
							String nowdate=Md5.date("yyyy年MM月dd日HH时mm分");
						
							// Root under which the body is copied to gwglfile/<year> and
							// attachments to gwfj/<year>.
							String gpkpath=d.getGpkSavePath(db);
							
							// Cleared when the target form has a doccontent control, so the body
							// goes into that control and is not also added as an attachment.
							boolean importzwtoAttach=true;
							String GWContent=parsegw.getGwcontent();
							String RootRealPath=Parm.getConfigInfo("RootRealPath",db);
							String[][] controlsArray=parsegw.getControlsArray();
							int contrilLen=controlsArray==null?0:controlsArray.length;
							//进行公文替换的做单独的替换处理
							MyHash mappingHash=new MyHash();
							File nodeGWImportMappingFile=new File(d.addPath(RootRealPath,"RunWorkflow"),
									"nodeGWImportMapping.xml");
							// Optional mapping file. Under workflow_<toWorkFlowId>, the child
							// named <nodecode>_<wfID> lists control elements whose name attribute
							// is a local control and whose text is its value. A parse failure or a
							// missing element ends the loop through the catch below, keeping only
							// the entries already set; the other controls fall back to their
							// defaults.
							if(nodeGWImportMappingFile.exists()) 
							{
								try {
									Element root=parseXmlFile(nodeGWImportMappingFile);
									Element wfel=root.getChild("workflow_"+toWorkFlowId);
									List controls=wfel.getChild(nodecode+"_"+wfID).getChildren("control");
									int size = controls==null?0:controls.size();
									for (int i = 0; i < size; i++ ) 
									{
										Element controlEl = (Element) controls.get(i);
										String controlName = controlEl.getAttributeValue("name");
										String controlMappInfo = controlEl.getTextTrim();
										if(controlMappInfo.equals("")) {
											continue;
										}
										// Each ${ename} is replaced by the remote control value in
										// column 3 of the row whose column 1 is ename. For
										// example, text "No.${x}" with a remote control x valued 7
										// becomes "No.7".
										if(controlMappInfo.indexOf("${")!=-1)
										{
											//替换XML里面的配置
											for(int k=0;k<contrilLen;k++) {
												//控件ENAME
												String ename=controlsArray[k][1];
												String value=controlsArray[k][3];
												controlMappInfo=IncString.str_Replace(controlMappInfo,
														new StringBuffer().append("${").append(ename).append("}").toString()
														,value);
											}
										}
										mappingHash.set(controlName,controlMappInfo);
									}
								}
								catch(Exception ex) {
								}
							}
							// One browse-shot row per local form control, with snlist holding its
							// 1-based position.
							for(int i=0;i<formcontrolLen;i++) {
								//写表单控件浏览痕迹
								sql=new StringBuffer().append("insert into ")
								.append("GWBROWSESHOT_").append(nd)
								.append("(workflowid,listid,snlist,controlid,controlname,controlvalue,writerid,writetime)")
								.append(" values(?,?,?,?,?,?,?,?)").toString();
								String controlname=formControls[i][0];
								String controlvalue=null;
								//name biaoti 为标题 由于标题不存在表控件，不能在表单上面定义
								if (controlname.equalsIgnoreCase("biaoti")) {
									// biaoti takes a mapped value first, otherwise the remote
									// title.
									if(mappingHash.containsParmName(controlname)) {
										controlvalue=mappingHash.get(controlname);
									} else {
										controlvalue=biaoti;
									}
								} else if(controlname.equalsIgnoreCase("doccontent")) {
									importzwtoAttach=false;
									if(GWContent!=null) {
										// The copied body is named <year> plus the Md5.md5(20)
										// result plus .doc, and the control stores only that name.
										// A failed copy stores an empty string; a null body leaves
										// the value null.
										String doccontentFile=d.addPath(filesaveDir,GWContent);
										String realpath=d.addPath(gpkpath,"gwglfile");
										realpath=d.addPath(realpath,nd);
										controlvalue=new StringBuffer().append(nd).append(Md5.md5(20)).append(".doc").toString();
										realpath=d.addPath(realpath,controlvalue);
										if(!BinaryIO.copy(doccontentFile,realpath)) {
											controlvalue="";
										}
									}
								} else if(controlname.equalsIgnoreCase("gongwenfujian")) {
									// Attachments are not carried in this control; they go to the
									// GWFJ table below.
									controlvalue="";
								} else {
									// Any other control takes its mapped value, or an empty string
									// when unmapped.
									if(mappingHash.containsParmName(controlname)) {
										controlvalue=mappingHash.get(controlname);
									} else {
										controlvalue="";
									}
								}
								String[] brosetshotVals={
									String.valueOf(toWorkFlowId),
									String.valueOf(GWID),
									"0",
									new StringBuffer().append(i+1).append("").toString(),
									controlname,
									controlvalue,
									String.valueOf(toUserId),
									nowdate
								};
								db.ExecSql(sql,brosetshotVals);
							}
							//写公文列表
							sql="insert into GWLIST (workflowid,id,sortnum,step,startorid,starttime,senderid, sendtime,actorid,title,currenttaskid,status,year,handler) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
							// The local list row starts at step 0 with status 2 and the workflow's
							// first task as current task, with toUserId as starter, sender and
							// actor. The handler list is wrapped in commas: users 7 and 9 give
							// ",7,9,".
							String[] gwlistvals={
									String.valueOf(toWorkFlowId),
									String.valueOf(GWID),
									"0",
									"0",
									String.valueOf(toUserId),
									nowdate,
									String.valueOf(toUserId),
									nowdate,
									String.valueOf(toUserId),
									biaoti,
									String.valueOf(firsttaskid),
									"2",
									nd,
									new StringBuffer().append(",").append(toUserId).append(",").append(UserId_sess).append(",").toString()
							};
							db.ExecSql(sql,gwlistvals);
							/**发文附件*********************************/
							String[][] attachmentList=parsegw.getAttachmentArray();
							// Without a doccontent control, the body is appended as an attachment
							// named 正文.doc.
							if(GWContent!=null && importzwtoAttach) {
								//添加正文
								if(attachmentList==null) {
									attachmentList=new String[0][0];
								}
								attachmentList=IncString.copyArray(attachmentList,
										new String[][]{{"正文.doc",GWContent}});
							}
							int attachLen=attachmentList==null?0:attachmentList.length;
							if(attachLen>0) {
								String gwfjTab=new StringBuffer().append("GWFJ_").append(nd).toString();
								for(int nn=0;nn<attachLen;nn++) {
									//添加附件
									int maxLsh=tx.getOkMaxID(gwfjTab,"RunOffice","indextab");
									String attachName=attachmentList[nn][0];
									String attachFile=d.addHttpPath(filesaveDir,attachmentList[nn][1]);
									// The stored file name is the year, the Md5.md5(20) result and
									// .dat; the attachment's display name goes to localcname.
									String storename=new StringBuffer().append(nd).append(Md5.md5(20)).append(".dat").toString();
									String realpath=d.addPath(gpkpath,"gwfj");
									realpath=d.addPath(realpath,nd);
									realpath=d.addPath(realpath,storename);
									//copy文件
									if(BinaryIO.copy(attachFile,realpath)) {
										// Only a successful copy gets a row. A failed copy is
										// printed and skipped, and the remaining attachments still
										// import.
										String fjsql=new StringBuffer().append("insert into ")
										   .append(gwfjTab).append("(workflowid,listid,indextab,timeflag,cname,")
										   .append("serverfilename,localcname,delflag,step)")
										   .append("values(?,?,?,?,?,?,?,?,?)").toString();
										String[] fjvals={
											String.valueOf(toWorkFlowId),
											String.valueOf(GWID),
											String.valueOf(maxLsh++),
											storename,
											" ",
											storename,
											attachName,
											"n",
											"1"
										};
										db.ExecSql(fjsql,fjvals);
									} else {
										System.out.println(new StringBuffer().append(attachFile)
												.append(" copy is error!").toString());
									}
								}
							}
						}
					}
					// The receipt is recorded whether or not a local document was created.
					int id=tx.getOkMaxID("NodeGWList","RunOffice","id");
					String title=biaoti;
					String nodeCode=nodecode;
					String nodeWorkFlowid=String.valueOf(wfID);
					String nodeGWID=String.valueOf(gwID);
					String nodeGWYear=String.valueOf(gwND);
					String nodegwSign=gwSign;
					String localWorkFlowId=String.valueOf(toWorkFlowId);
					String localGWID=String.valueOf(GWID);
					String localGWYear=nd;
					String writeUserId=String.valueOf(UserId_sess);
					// writeDate stays empty when no local workflow was given, as in the call from
					// execReturn.
					String writeDate=(toWorkFlowId>0)?Md5.date("yyyy-MM-dd HH:mm:ss"):"";
					// flag 2 makes the row visible to getImportLocalGWInfo. status 1 marks it
					// unhandled until execReturn sets it to 2.
					String flag="2";
					String status="1";
					String sql="insert into NodeGWList(id,title,nodeCode,nodeWorkFlowid,nodeGWID,nodeGWYear,nodegwSign,senduser,senddate,wfName,localWorkFlowId,localGWID,localGWYear,writeUserId,writeDate,flag,status)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					String[] nodegwvals={
							String.valueOf(id),
							title,
							nodeCode,
							nodeWorkFlowid,
							nodeGWID,
							nodeGWYear,
							nodegwSign,
							senduser,
							senddate,
							wfName,
							localWorkFlowId,
							localGWID,
							localGWYear,
							writeUserId,
							writeDate,
							flag,
							status
					};
					db.ExecSql(sql,nodegwvals);
				} else {
					throw new Exception("返回的公文标识错误,处理失败！！ ");
				}
			} else {
				throw new Exception("返回的公文标识错误,处理失败！！ ");
			}
		} else throw new Exception("公文标识符不能为空");
	}
	
	private static String sqlLiteral(String value)
	{
		// Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Brien
		// becomes O''Brien; null returns null.
		if(value==null) {
			return null;
		}
		return IncString.str_Replace(value,"'","''");
	}
	
	private Element parseXmlFile(File xmlFile)
	{
		// External general and parameter entities and external DTD loading are switched off before
		// building.
		SAXBuilder saxBuilder=new SAXBuilder();
		//不加载外部实体
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities",false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
		saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
		FileInputStream in=null;
		try {
			in=new FileInputStream(xmlFile);
			return saxBuilder.build(in).getRootElement();
		}
		catch (Exception e) {	
			// Any read or parse failure is printed and the method returns null; the stream is
			// closed in either case.
			e.printStackTrace();
		} finally {
			try {
				if(in!=null) {
					in.close();
				}
			} catch(Exception ex) {
				
			}
		}
		return null;
	}
	
	/**
	 * 将文件回执(文件已经处理)
	 * @param nodecode 节点信息
	 * @param gwSign 收文的公文信息
	 * @param UserId 执行回执的用户ID
	 * @param tiemflag 远程节点的运行标识
	 */
	public void backDealInfo(String nodecode,String gwSign,int UserId,String tiemflag)
	{
		// Only pending rows (flag 1) for this node, sign and receiver are marked handled with the
		// current time. execReturn then runs whether or not a row matched.
		String sql=new StringBuffer().append("update NodeGWSendList set flag=2,")
		  .append("receivedate='").append(Md5.date("yyyy-MM-dd HH:mm:ss")).append("'")
		  .append(" where nodeCode=?")
		  .append(" and receiveuser=").append(UserId)
		  .append(" and nodegwSign=?")
		  .append(" and flag=1").toString();
		db.ExecSql(sql,new String[]{nodecode,gwSign});
		execReturn(nodecode,gwSign,UserId,tiemflag);
	}
	
	/**
	 * 判断公文是否已经被发送给某个人
	 * @param nodecode 节点编号
	 * @param gwSign 公文标志
	 * @param UserId 人员ID
	 * @return
	 */
	public boolean isSendGW(String nodecode,String gwSign,int UserId)
	{
		String sql=new StringBuffer().append("select id from NodeGWSendList where nodeCode='")
		  .append(sqlLiteral(nodecode)).append("'")
		  .append(" and receiveuser=").append(UserId)
		  .append(" and nodegwSign='").append(sqlLiteral(gwSign)).append("'")
		  .append(" and flag=1").toString();
		// True only while a pending flag 1 row exists for this receiver; rows closed by
		// backDealInfo no longer count.
		return db.querySingleData(sql)!=null;
	}
	
	/**
	 * 将公文发送给指定的人 
	 * @param nodecode 节点信息
	 * @param gwSign 收文的公文信息
	 * @param UserId_sess 系统的当前登录用户ID（用于公文传输）
	 * @param tiemflag 远程节点的运行标识
	 * @param tousers 接收的人员信息 例如:1,2,3
	 * @throws Exception
	 */
	public void sendToPersion(String nodecode,String gwSign,int UserId_sess,
			String tiemflag,String tousers)
	throws Exception
	{
		if(gwSign!=null && !gwSign.equals("")) {
			String[] singArr=gwSign.split(":");
			if(singArr!=null && singArr.length>=5)
			{
				TableIndex tx=new TableIndex(db.getCurPool());
				int wfID=IncString.formatInt(singArr[0]);
				int gwID=IncString.formatInt(singArr[1]);
				int sortNum=IncString.formatInt(singArr[2]);
				int gwND=IncString.formatInt(singArr[3]);
				int actorID=IncString.formatInt(singArr[4]);
				if(wfID>=1 && gwID>=1 && gwND>=1
						&& sortNum>=0 && actorID>=1) 
				{
					String datestr=Md5.date("yyyy-MM-dd HH:mm:ss");
					// The id is read once and then incremented per receiver: a start of 40 with
					// tousers "1,2,3" yields ids 40, 41 and 42.
					int id=tx.getOkMaxID("NodeGWSendList","RunOffice","id");
					String sql="insert into NodeGWSendList(id,nodeCode,nodeWorkFlowid,nodeGWID,nodeGWYear,nodegwSign,senduser,senddate,receiveuser,flag)values(?,?,?,?,?,?,?,?,?,?)";
					String[] users=Md5.split(tousers,",");
					int userlen=users.length;
					// Any earlier row for the same node, sign, sender and receiver is deleted
					// first, so sending again replaces it with a fresh flag 1 row.
					for(int i=0;i<userlen;i++) {
						//防止重复发送
						db.ExecSql(new StringBuffer().append("delete NodeGWSendList where nodeCode=?")
						  .append(" and nodegwSign=?")
						  .append(" and senduser=").append(UserId_sess)
						  .append(" and receiveuser=?").toString(),
						  new String[]{nodecode,gwSign,users[i]});
						String[] nodegwvals={
								String.valueOf(id++),
								nodecode,
								String.valueOf(wfID),
								String.valueOf(gwID),
								String.valueOf(gwND),
								gwSign,
								String.valueOf(UserId_sess),
								datestr,
								users[i],
								"1"
						};
						db.ExecSql(sql,nodegwvals);
					}
				} else {
					throw new Exception("返回的公文标识错误,处理失败！！ ");
				}
			} else {
				throw new Exception("返回的公文标识错误,处理失败！！ ");
			}
		} else {
			throw new Exception("公文标识符不能为空");
		}
	}
	
	/**
	 * 删除远程节点产生的文件
	 * @param gwSign
	 * @param tiemflag
	 */
	public void clearCache(String gwSign,String tiemflag)
	{
		// File names come from the sign with colons turned into underscores, plus tiemflag. For
		// example, "5:120:0:12:8" and "t1" give 5_120_0_12_8t1.xml and 5_120_0_12_8t1.doc.
		String tempgwSign=new StringBuffer().append(IncString.str_Replace(gwSign,":","_"))
		   .append(tiemflag).toString();
		File xmlFile=new File(filesaveDir,new StringBuffer().append(tempgwSign).append(".xml").toString());
		xmlFile.delete();
		xmlFile=null;
		File contentdoc=new File(filesaveDir,new StringBuffer().append(tempgwSign).append(".doc").toString());
		contentdoc.delete();
		contentdoc=null;
	}
	
	/**
	 * 取得用户所有的待处理的公文标识，以逗号分隔
	 * @param nodeCode 节点代码
	 * @param UserId_sess 当前执行的用户
	 * @param type 1 发文未处理 2 收文未处理 其他值不返回任何公文
	 * @return
	 */
	public String getPersonDealGWInfo(String nodeCode,int UserId_sess,int type)
	{
		// type 1 lists pending documents this user sent. type 2 lists those sent to this user by
		// someone else. Any other type adds 1>2, so nothing matches.
		String sql=new StringBuffer().append("select nodegwSign from NodeGWSendList where nodeCode='")
		  .append(sqlLiteral(nodeCode)).append("' and flag=1").toString();
		if(type==1) {
			sql=new StringBuffer().append(sql).append(" and senduser=")
			   .append(UserId_sess).toString();
		} else if(type==2) {
			sql=new StringBuffer().append(sql).append(" and receiveuser=").append(UserId_sess)
			   .append(" and senduser<>").append(UserId_sess).toString();
		} else {
			sql=new StringBuffer().append(sql).append(" and 1>2").toString();
		}
		String[][] array=db.queryRowAndCol(sql);
		
		int _len=array==null?0:array.length;
		// Returns null rather than an empty string when no row matches; otherwise the signs are
		// joined with commas.
		String ids=null;
		for(int i=0;i<_len;i++) {
			if(ids==null) {
				ids=array[i][0];
			} else {
				ids=new StringBuffer().append(ids).append(",").append(array[i][0]).toString();
			}
		}
		return ids;
	}
	
	/**
	 * 执行收回操作
	 * @param nodecode 节点编号
	 * @param gwSign 公文标识
	 * @param UserId_sess 当前执行的用户
	 * @param tiemflag 远程传过来的时间标识（判断是否已经收文进来）
	 */
	public void execReturn(String nodecode,String gwSign,int UserId_sess,String tiemflag)
	{
		//取得跟当前用户关联的人员
		NodeGWDeal.newInstance();
		// newInstance is called before getUserSignIds, whose result is put as given into both IN
		// clauses below.
		String gwSignIds=NodeGWDeal.getUserSignIds(UserId_sess,db);
		//判断是否已经收文
		if(db.querySingleData(new StringBuffer().append("select id from NodeGWList where writeUserId in(")
		  .append(gwSignIds).append(") and nodeCode='").append(sqlLiteral(nodecode)).append("'")
		  .append(" and nodegwSign='").append(sqlLiteral(gwSign)).append("'").toString())==null)
		{
			// With toWorkFlowId -1, importSystem only records the receipt in NodeGWList. Its
			// errors are printed, and the status update still runs.
			try {
				importSystem(nodecode,gwSign,-1,UserId_sess,UserId_sess,tiemflag);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		// Only rows still at status 1 move to status 2 with the current time, so repeated calls
		// keep the first statusdate.
		String sql=new StringBuffer().append("update NodeGWList set status=2,statusdate='")
		   .append(Md5.date("yyyy-MM-dd HH:mm:ss")).append("'")
		   .append("  where writeUserId in(").append(gwSignIds)
		   .append(") and nodeCode=? and nodegwSign=? and status=1").toString();
		db.ExecSql(sql,new String[]{nodecode,gwSign});
	}
	
	/**
	 * Runs one import with fixed node, sign, workflow and user values on a store built from a null
	 * pool.
	 */
	public static void main(String[] args) throws Exception
	{
		NodeGWOP nodegwop=new NodeGWOP(null);
		nodegwop.setFilesaveDir("d:\\webserver\\webapps\\ROOT\\RunOffice\\docfile");
		nodegwop.importSystem("N001","2:14200:0:2009:64",2,10591,10591,"ok");
	}
}
