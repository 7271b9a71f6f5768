/*
 * Serves the browser pages, through DWR's WebContext, with HTML and script fragments, lookup
 * values and file copies for document workflow forms. Each public method builds SQL from its
 * arguments and runs it on the one HrDB field made in the constructor, which the alert thread also
 * uses. Most failures are swallowed and returned as "", null or partly filled results. The
 * handwriting helpers return stored ink markup from the per-year advice table plus the highest
 * serial number, which the page later sends back to isHaveNewSign to poll for newer entries.
 * alertAllUserViewLDPS fills psalertinfo on a background thread, and setGWReadFlag removes the
 * caller's own row from it.
 */
package com.hr.oa.ajax;

import com.hr.basic.Parm;
import com.hr.io.BinaryIO;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.SaveFormData;
import com.hr.oa.WorkDate;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyList;
import com.hr.util.PoolConfig;
import com.hr.util.Spell;
import com.hr.util.TableIndex;
import com.hr.util.XMLOp;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.win32.AddRedHead;
import com.hr.workflow.AutoNode;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.jdom.Element;

public class OAAjax{
	/**
	 * Shared database helper for every method and for the alert thread, built with a null
	 * argument.
	 */
	HrDB op = null;
	public OAAjax()
	{
		op = new HrDB(null);
	}

	/**取签字插件的首页.html*/
	public String getHTML0(){

		return getHTMLStr("RunOffice/img/sign/sign.htm");
	}
	/**判断是否有新的手写批示*/
	public boolean isHaveNewSign(int workflowid,int gwid,int nd,int maxlsh){

		// A gwid of 0 means no document, so there is nothing to poll.
		if(gwid==0)
			return false;

		// The document's year from gwlist picks the GWPersonAdvice_ table suffix; the caller's nd
		// is given to formatNull as the alternative value.
		nd=IncString.formatNull(new SaveFormData(null).getGwYear("gwlist",gwid),nd);

		String sql="SELECT max(lsh) FROM GWPersonAdvice_" + nd + " where listid=" + gwid +
			" and controlname='piShiUseHandWrite'";
		int currmaxlsh=IncString.formatInt(op.querySingleData(sql));
		// maxlsh is the value the page read from the hidden vmlmaxlsh input made by getHTML1, and
		// any difference counts as new. Example: the page holds 12 and the table's max is now 14,
		// so this returns true.
		return currmaxlsh != maxlsh;

	}
	/**取签字插件的已批示的手写批示历史记录*/
	public String getHTML1(int workflowid,int gwid,int step,int nd){
		StringBuffer str=new StringBuffer( );
		if(gwid==0)
			return "";
		nd=IncString.formatNull(new SaveFormData(null).getGwYear("gwlist",gwid),nd);

		// A step above 0 keeps only advice from steps up to and including that step; 0 or less
		// returns all steps. Rows come in lsh order, so the markup is appended in serial order.
		String sql="SELECT lsh,controlvalue FROM GWPersonAdvice_" + nd + " where listid=" + gwid +
			" and controlname='piShiUseHandWrite'"+
				( step > 0 ? " and snlist<=" + step : "" ) +
			" order by lsh";

		try{
			String value[][]=op.queryRowAndCol(sql);
			int len=value.length;
			// maxlsh starts at -1 so that the hidden field is written only when at least one
			// advice row exists.
			int lsh,maxlsh=-1;
			String vmlstr;

			for(int i=0;i<len;i++){
				lsh=IncString.formatInt(value[i][0]);
				vmlstr=value[i][1];

				str.append(vmlstr);
				maxlsh=Math.max(maxlsh,lsh);
			}

			//存储最后一次批示的流水号
			if(maxlsh!=-1)
				str.append("<input type='hidden' id='vmlmaxlsh' name='vmlmaxlsh' value='" + maxlsh + "'>");
			//取盖的手写签字
			sql="select controlvalue from PicSignInfo where listid="+gwid +
			    ( step > 0 ?
				" and step<=" + step
				:
				""
				) +	" order by step";

			// Stamped signature markup from PicSignInfo goes after the advice markup, in step
			// order, with the same step limit.
			value=op.queryRowAndCol(sql);
			len=value.length;
			for(int i=0;i<len;i++){
				vmlstr=value[i][0];
				str.append(vmlstr);
			}


		}catch(Exception ex){
		}
		// If either query throws, the markup collected before the failure is returned.
		return str.toString();
	}
	/**取签字插件的脚本*/
	public String getScript0(){

		return getJsScript("RunOffice/img/sign/sign.js");
	}
	/**取事件关联型脚本*/
	public String getScript1(){
		// Wraps event.js in a minimal page that turns on the VML behavior for v: elements and
		// gives an empty signmaindiv container.
		return "<html><head><style type=\"text/css\">v\\:* { behavior: url(#default#VML);}</style><title></title></head>" +
			"<body><div id='signmaindiv' name='signmaindiv'></div></body>" +
				getJsScript("RunOffice/img/sign/event.js") +
			"</html>";
	}

	/**
	 * Renders a web-app resource to a string with forwardToString, after prefixing the path with
	 * "/" and setting a GBK content type. It needs an active DWR call, because the context comes
	 * from WebContextFactory.get(). On failure it prints the stack trace and returns "".
	 */
	public String getHTMLStr(String htmlPath) {

         new WebContextFactory();

         WebContext webcontext = WebContextFactory.get();

         HttpServletRequest request = webcontext.getHttpServletRequest();

         HttpServletResponse response = webcontext.getHttpServletResponse();

         String str= "";
         try {
             response.setContentType("text/html;charset=GBK");

			 str = webcontext.forwardToString("/" + htmlPath);
         }
         catch (Exception ex) {
				ex.printStackTrace();
         }
         return str;
     }
	 /**
	  * Same rendering as getHTMLStr, but the result is wrapped in a script tag. On failure it
	  * returns "", not an empty script tag.
	  */
	 private String getJsScript(String jsPath){
		 new WebContextFactory();

		 WebContext webcontext = WebContextFactory.get();

         HttpServletRequest request = webcontext.getHttpServletRequest();

         HttpServletResponse response = webcontext.getHttpServletResponse();

         String str= "";
         try {
             response.setContentType("text/html;charset=GBK");

			 str = "<script type='text/javascript'>" + webcontext.forwardToString("/" + jsPath) + "</script>";
         }
         catch (Exception ex) {

				ex.printStackTrace();
         }
         return str;

	 }


	public String sayHello(String name) {
		return "Hello:"+name;
	}
	/**
	 * Copies filename from gpkdir under the shared save path into RunOffice/docfile under
	 * RootRealPath. It returns "ok" or a message text. Any ".." segment in either argument is
	 * refused before the disk is touched.
	 */
	public String copyFileToFtpDir(String filename,String gpkdir){
		String returnVal="ok";
		if(hasParentSegment(filename) || hasParentSegment(gpkdir))
			return "文件不存在!";
		String CurrentFtpUrl = Parm.getConfigInfo("RootRealPath", op);
		File ftpfile= new File(d.addPath(CurrentFtpUrl, "RunOffice/docfile/"+filename));
         File gpkfile=new File(d.getGpkSavePath(op),d.addPath(gpkdir,filename));
         if(gpkfile.exists()){
			 boolean copyr=BinaryIO.copy(gpkfile.getAbsolutePath(),ftpfile.getAbsolutePath());
			 if(!copyr)
				returnVal="文件拷贝到Ftp目录错误!";

		 }else
			returnVal="文件不存在!";
		return returnVal;
	}
	/**
	 * Splits on both slash kinds and matches whole segments only. "a/../b" and "..\\x" give true;
	 * "a..b" and null give false.
	 */
	private static boolean hasParentSegment(String path){
		if(path==null)
			return false;
		String parts[]=path.split("[/\\\\]");
		for(int i=0;i<parts.length;i++){
			if(parts[i].equals(".."))
				return true;
		}
		return false;
	}
	private static boolean isUnder(File dir,File file){
		try{
			// Adding the separator stops a sibling such as ".../pishisignX/f" from matching
			// ".../pishisign". The directory itself also gives false, and any IOException counts
			// as outside.
			return file.getCanonicalPath().startsWith(dir.getCanonicalPath()+File.separator);
		}catch(java.io.IOException ex){
			return false;
		}
	}
	/**
	 * Builds the source under gpkPath/pishisign and the target under ftpPath/docfile, then checks
	 * both against the configured roots. A failed check returns the same message as a missing
	 * file. Success returns "".
	 */
	public String copyImgToFtpDir(String filename,String ftpPath,String gpkPath){
		File ftpimg = new File(d.addPath(ftpPath, "docfile/" + filename));

        File gpkimg = new File(gpkPath, "pishisign/" + filename);
		String returnVal="";
		//源文件须在共盘的pishisign目录下, 目标须在RunOffice/docfile目录下
		if (!isUnder(new File(d.getGpkSavePath(op), "pishisign"), gpkimg)
				|| !isUnder(new File(d.addPath(Parm.getConfigInfo("RootRealPath", op), "RunOffice/docfile")), ftpimg))
			returnVal="手写批示文件不存在!";
		else if (gpkimg.exists()) {
				boolean copyr = BinaryIO.copy(gpkimg.getAbsolutePath(), ftpimg.getAbsolutePath()); //文件拷贝

				if (!copyr)
						returnVal = "将手写批示文件拷贝到Ftp目录错误!";
		}else
			returnVal="手写批示文件不存在!";
		return returnVal;
	}

	//===end 签字插件的方法=====
	public String[] buildSendHTML(Map hash,int gwid,int workflowid,int actionid,int autoNodeTaskID
	,int userid){
		String html[]=new String[3];
		String nd=null;
		String sql="select condition from action where workflowid="+workflowid + " and id="+actionid+"";
		String condition=op.querySingleData(sql);
		if(condition==null)
			return html;
		else{
			MyList args=new MyList();
			try{
				Iterator iter = hash.keySet().iterator();
				while (iter.hasNext()){
					String key=(String)iter.next();
					String val=(String)hash.get(key);
					// A null map value is read from the document's own control of that name. The
					// year lookup runs at most once, and only when such a key first appears.
					if(val==null){
						if(nd==null)
							nd=op.querySingleData("select year from GWLIST " + " where id=" + gwid);

						val=AddRedHead.getGwControlValue(gwid,nd,op,key);
					}
					// Each value goes through formatDouble with a 0.0 fallback and is stored as a
					// decimal string, so a double of 3 is passed as "3.0".
					args.set(key,String.valueOf(IncString.formatDouble(val,0.0)));
				}
				AutoNode autonode=new AutoNode(null);
				autonode.setUserId_sess(userid);
				// The user is set before initAutoSendTo, and the three getters are read only after
				// it.
				autonode.initAutoSendTo(workflowid,gwid, autoNodeTaskID, condition,args);
				html[0]=autonode.getScript();
				html[1]=autonode.getSendHtml();
				html[2]=String.valueOf(autonode.getActionIDOfSendTo());
			}catch(Exception ex){
				System.out.println("sql="+sql);
				System.out.println("condition="+condition);
				Log.error(ex);//记录到日志文件中
				ex.printStackTrace();
			}
		}
		return html;
	}
	/**
	 * Emits one JavaScript assignment for each variable that getVarsOfWorkflowScript finds in the
	 * action's condition, copying the form field's value into varshash. The page must define
	 * varshash and frmname. Example: variable amount gives
	 * varshash['amount']=(frmname.amount==null)?null:frmname.amount.value;. Returns null when
	 * there is no condition, no variable or an error.
	 */
	public String getVarsJavaScript(int actionid,int workflowid){
		AutoNode n=new AutoNode(null);
		StringBuffer javascript=null;
		try{
			String sql="select condition from action where workflowid="+workflowid + " and id="+actionid+"";
				String str=op.querySingleData(sql);
				if(str!=null){
					List list=n.getVarsOfWorkflowScript(str);
					int len=list.size();
					if(len>0){
						javascript=new StringBuffer();
						for(int i=0;i<len;i++){
							String controlname=(String)list.get(i);
							javascript.append("varshash['"+controlname+"']=(frmname."+controlname+
								"==null)?null:frmname." + controlname + ".value;");
						}
					}
				}
			}catch(Exception ex){
				javascript=null;
		}
		return javascript==null?null:javascript.toString();
	}

	public  String[] getObjectInfo(String tablename,String fields,String wheresql){
		String temp[]=op.queryLine("select " + fields + " from " + tablename + " " + wheresql);
		if(temp!=null){
			// A row whose first column is null is reported the same way as no row, as null.
			if(temp[0]==null){
				temp=null;
			}
		}
	 	return temp;
	}
	/**
	 * Prints the current DWR request and response objects; main only calls this.
	 */
	public static void ttt(){
		  String htmlPath="";

        WebContextFactory facotry = new WebContextFactory();

        WebContext webcontext = WebContextFactory.get();

        HttpServletRequest request = webcontext.getHttpServletRequest();

        HttpServletResponse response = webcontext.getHttpServletResponse();

         String str= "";
         try {
			 	System.out.println(request);
				System.out.println(response);

         }
         catch (Exception ex) {
				ex.printStackTrace();
         }
	}
	public static void main(String args[])throws Exception{
		ttt();
	}
	public String getDBFieldValue(String tablename,String dbname,String fields,String wheresql){
		String val=null;
		// The physical table name comes from tab.get using both tablename and dbname.
		String sql="select " + fields + " from " + tab.get(tablename,dbname) + " " + wheresql;

		try{
			String temp[]=op.myRow(sql);
			if(temp!=null){
				   for (int i = 0; i < temp.length; i++) {
						// Joins the row's columns with commas, so columns "a" and "b" give "a,b".
						// A missing row or an exception gives "".
						val=val==null?temp[i]:val+","+temp[i];
					}
			}else{
				val="";
			}
		}catch(Exception ex){
			val="";
		}
		return val;
	}
	/**获得开始日期到结束日期中间的有效工作日的天数*/
	public int getWorkDays(String startdate,String enddate){
		// Delegates the count to WorkDate on the current pool.
		return new WorkDate(op.getCurPool()).getWorkDays(startdate,enddate);
	}
	/**获得发文单的拟稿人*/
	public int getGWStartor(int listid){
		// 0 is given to formatNull as the alternative for when no gwlist row is found.
		return IncString.formatNull(op.querySingleData("select startorid from gwlist where id="+listid),0);
	}
	//============begin 获得正文的文件地址============
	/**
	 * 获得正文的文件名称
	 * @param timeflag String
	 * @param gwid int
	 */
	public String[] getScanFileName(String timeflag,int gwid){
		String nd=null;
		// Attachments live in yearly gwfj_ tables. A document id picks its own year, and without
		// one the current year is used and the match is by timeflag, with single quotes doubled.
		if(gwid>0)
			nd=new SaveFormData(op.getCurPool()).getGwYear("GWLIST",gwid);
		else
			nd=Md5.date("yyyy");

		String val[]=null;
		String sql="select serverfilename,localcname from gwfj_" + nd +
		" where " + (gwid >0? "listid='"+gwid+"'":"timeflag='" + (timeflag==null ? null : timeflag.replace("'", "''")) + "'" )
		+ " and delflag ='n' and localcname like '正文.%'";
		// Only the first returned row is used, and only if it is not deleted and its local name
		// starts with "正文.".
		String files[][]=op.queryRowAndCol(sql);
		if(files!=null){
			int len=files.length;
			if(len>0){
				val=new String[2];
				val[0]=IncString.formatNull(files[0][0]);//获得文件名称
				val[1]=IncString.formatNull(files[0][1]);//获得本地文件名称
				int index=val[1].lastIndexOf(".");
				if(index!=-1){
					// The second slot turns from the local name into its extension, so "正文.doc"
					// gives "doc". A name with no dot makes the whole result null.
					val[1]=val[1].substring(index+1);//获得扩展名
				}else{
					val=null;
				}
			}
		}
		return val;
	}
	//============end 获得正文的文件地址============
	//=======收发文的转换函数========
	/**获得单据转换的信息
	* @param gwid int 文件ID
	* @param type int 1,取转换后的信息 其他,取转换前的信息
	* @return String 流程ID:文件ID:年度
	*/
	public String getConvertInfo(int gwid,int type){
		String signStr="";
		// Type 1 looks forward from this document through fromgwid. Any other type looks back
		// through togwid.
		String fields=type==1?"toworkflowid,togwid,togwnd":"formworkflowid,fromgwid,fromgwnd";
		String sql="select "+fields+" from gwConvertinfo" +
						" where "+( type==1?"fromgwid":"togwid")+"="+gwid;
		String vals[]=op.queryRow(sql);
		if(vals!=null){
			// Joined as "workflow:document:year". An empty string means there is no conversion
			// row.
			signStr=(vals[0]+":"+vals[1]+":"+vals[2]);
		}
		return signStr;
	}
	/**标记当前为已读*/
	public void setGWReadFlag(int gwid,int sortnum,int userid){
		int dbtype=PoolConfig.currentDBType;
		String sql="update gwlist set sendtime=" +
		( dbtype==2?"RTRIM" :"trim" ) + "(sendtime)" + " where id=" +
		gwid + " and sortnum=" + sortnum;

		sql="update gwlist set receivedate='"+Md5.date("yyyy-MM-dd HH:mm:ss")+"'" + " where id=" +
		gwid + " and sortnum=" + sortnum;

		op.ExecSql(sql);
		// Deleting the caller's psalertinfo row clears this user's pending alert after the receive
		// time is stored.
		delAlertInfo(gwid,userid);
	}
	public void alertAllUserViewLDPS(int gwid,int workflowid,int userid){
			final int listid=gwid;//流程对象ID
			final int wfid=workflowid;
			final int user=userid;//发文人
			// The work runs on a new thread, so the caller returns at once while the shared op
			// serves the inserts.
			Thread alertcallThread = new Thread(new Runnable() {
                 public void run()
                 {
					 		String ids="",sql=null;
							ManagerOfDept manager=new ManagerOfDept(op.getCurPool());
							String nd=new SaveFormData(op.getCurPool()).getGwYear("GWLIST",listid);
							int actorid=-1;
							String userIds[][]=null;
							String dealingids="";
							sql="select actorid from gwlist where id="+listid+" and actorid<10000";
							userIds=op.queryRowAndCol(sql);
							for(int i=0;i<userIds.length;i++){
								actorid=IncString.formatInt(userIds[i][0]);
								// Current actors under 10000 form dealingids, a comma list that is
								// used as an exclusion set below.
								dealingids=appendUnique(dealingids,String.valueOf(actorid));
							}

							sql="select userId from copytrace"+nd+" where gwid="+listid+" and userId<10000";
							if(!dealingids.equals("")){
								sql+=" and userId not in(" + dealingids + ")";
							}
							userIds=op.queryRowAndCol(sql);
							try{
								for(int i=0;i<userIds.length;i++){
									actorid=IncString.formatInt(userIds[i][0]);
									if(actorid>0){
										if(actorid<10000){
											// Ids under 10000 are replaced by
											// getManagerIdOnlyOnce's result before the sender's
											// own id is filtered out.
											actorid=manager.getManagerIdOnlyOnce(actorid);
										}
										if(user!=actorid){
											ids=appendUnique(ids,String.valueOf(actorid));
										}
									}
								}
							}catch(Exception ex){
							}
							//再取流程中的批示人
							sql="select writerid from gwprocess_"+wfid+"_"+nd+""+" where listid="+listid+" and controlid=-1 and step>1"+
								" order by step";
							userIds=op.queryRowAndCol(sql);
							try{
								for(int i=0;i<userIds.length;i++){
									actorid=IncString.formatInt(userIds[i][0]);
									// The id is checked against dealingids both before and after
									// manager mapping, so a mapped manager who is a current actor
									// is also skipped.
									if(actorid>0 && (dealingids.equals("") || ( "," + dealingids + ",").indexOf("," + actorid + ",")==-1)){
										if(actorid<10000){
											actorid=manager.getManagerIdOnlyOnce(actorid);
										}
										if( (dealingids.equals("") || ( "," + dealingids + ",").indexOf("," + actorid + ",")==-1) && user!=actorid){
											ids=appendUnique(ids,String.valueOf(actorid));
										}
									}
								}
							}catch(Exception ex){
							}
							// Two fixed ids are always appended after the collected ones.
							ids+=(",10390,10391");
							String idarry[]=Md5.split(ids,",");
							TableIndex index=new TableIndex(op.getCurPool());
							String writedate=Md5.date("yyyy-MM-dd HH:mm:ss");
							for(int i=0;i<idarry.length;i++){
								// Each id gets at most one alert row per document, so repeated
								// calls add no duplicates.
								if(op.querySingleData("select objid from psalertinfo where gwid="+listid+" and alertuserid="+idarry[i])==null){
									int alertid=index.getMaxID("psalertinfo");
									// A getMaxID result of 1 or less resets the counter through
									// sysInfo with "2" and uses 1 for this row.
									if(alertid<=1){
										index.sysInfo("psalertinfo","2");
										alertid=1;
									}
									sql="insert into psalertinfo(objid,workflowid,gwid,gwnd,writeid,writedate,alertuserid)"+
									"values(" + alertid + "," + wfid+","+listid+","+nd+","+user+
									",'"+writedate+"',"+idarry[i]+")";
									try{
										op.Exec(sql);
									}catch(Exception ex2){
										String errorstr=ex2.getMessage();
										//表不存在时先建表再插入
										if(errorstr!=null && (errorstr.indexOf("对象名")!=-1 || errorstr.indexOf("表或")!=-1)){
											op.ExecSql("create table psalertinfo(objid int,workflowid int,gwid int,gwnd int,writeid int,writedate varchar(50),alertuserid int,primary key(objid))");
											op.ExecSql(sql);
										}else{
											Log.error(ex2);//记录到日志文件中
										}
									}
								}
							}

						}
						// Appends newstr to a comma list unless it is already there as a whole
						// item. "5,7" plus "7" stays "5,7"; "" plus "9" gives "9".
						private String appendUnique(String sourcestr,String newstr){
							String str=null;
							if(isBlank(sourcestr)&&isBlank(newstr))
								str="";
							if(("," + sourcestr+",").indexOf(","+newstr+",")==-1){
								if(isBlank(sourcestr))
									str=newstr;
								else
									str=sourcestr+","+newstr;
							}else{
								str=sourcestr;
							}
							return str;
						}
						private boolean isBlank(String str){
							return str==null || str.trim().equals("");
						}
			 });
			 alertcallThread.start();
	}
	public void delAlertInfo(int gwid,int userid){
		String sql="delete from psalertinfo where gwid="+gwid+" and alertuserid="+userid;
		op.ExecSql(sql);
	}
	/**
	 * 根据刊物名称获得发文信息提交所用的模板ID
	 * @param CurrentWorkflowID
	 * @param CurrentListID
	 * @param localDOC
	 * @param publicationinfo
	 * @return 模板ID
	 */
	public String buildInfoSubmitAddReadInfo(int CurrentWorkflowID,
			int CurrentListID, String localDOC,String publicationinfo) {
		String TempleID = "";

		String CurrentFtpUrl = Parm.getConfigInfo("RootRealPath", op);
		try {
			// Reads Common/temple.xml under RootRealPath. With no publication given and a positive
			// list id, the document's publicationname control is used. Under root/temple followed
			// by the workflow id, the first child whose name text equals the publication gives its
			// element name as the result; otherwise, or on error, "" is returned.
			XMLOp xmlop = new XMLOp(new File(CurrentFtpUrl,
					"Common/temple.xml")); //主配置文件

			if ( ( publicationinfo == null || publicationinfo.trim().equals("")) &&
					CurrentListID > 0) {
				String nd = new SaveFormData(op.getCurPool()).getGwYear("GWLIST",
						CurrentListID);
				publicationinfo = IncString.formatNull(AddRedHead.getGwControlValue(
						CurrentListID, nd, op, "publicationname")).trim();
			}

			if ( ( publicationinfo != null) &&
					!publicationinfo.trim().equals("")) { //有选择
				Element templeEl = xmlop.getNodeObj("root/temple" +
						CurrentWorkflowID);
				if (templeEl != null) {
					List childs = templeEl.getChildren();
					if (childs != null) {
						for (int i = 0; i < childs.size(); i++) {
							Element selectEl = (Element) childs.get(i);
							String selectname = selectEl.getName();
							String readname = selectEl.getChildTextTrim("name");
							if (readname.equals(publicationinfo)) {
								TempleID = selectname;
								break;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		TempleID = TempleID.trim();
		return TempleID;
	}
	public void insertInserGwFj(){
		// Only calls ifDeptManager(1) and throws away the result.
		new ManagerOfDept(null).ifDeptManager(1);
	}
	public String getFullSpell(String cname)
    {
		// Any exception from Spell.getFullSpell gives "".
		try{
			return Spell.getFullSpell(cname);
		}catch(Exception ex){
			return "";
		}
    }
}
