/*
 * Archives a workflow document into a yearly archive table. action drives the process. It first
 * calls initVal to fill paramSet, the shared name/value array that getVal and setVal read and
 * write. Then it either prefills values from the workflow list and snapshot tables, or inserts or
 * updates the row keyed by lsh in WJTM_<year>. fieldDefs lists the extra fields kept as XML in
 * xmlArchive, each with a role permission string; buildArchiveXml and getReadOnlyControlsScript
 * use these strings to decide who may edit. When ToKjda is "yes", toKjda also copies the record
 * into a kjda table.
 */
package com.hr.wsda;

import com.hr.basic.Parm;
import com.hr.oa.CreateWsdaUser;
import com.hr.oa.SaveFormData;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.XMLOp;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

public class ToArchive extends SaveFormData{

 int actiontotaskid=-2;
 int actiontype=-2;
 int actionid=-2;
 int clerkid=-2;
 String sClerkid="";
 int bAction=0;
 int eAction=0; 
 String tempsqlbt="";
 /**
  * Table key for the kjda copy, taken from the position request parameter in action and returned
  * by getKjVal("wjtm"); toKjda does nothing unless it is one or more word characters.
  */
 String kjwjtm="";
 String localfilename="";
 String remotefn="";
 String sendall=null;
 
 /**
  * The order of these names fixes the rows of paramSet; getVal and setVal only find names listed
  * here or rows appended later by loadArchiveXml.
  */
 private String[] fieldNames= {"endtime","title","year","handler","listid","currenttaskid_end",
		 "docname","wjname","xgbz","d_s_x_bz","gdh","swh","sharepoint",
		 "Run_Doc","mlh","lsh","request_Lsh","fwsjy","fwsjm","fwsjd","priv","bgqx","mj",
		 "ztgg","wb","fz","ljlm","dwh","jh","sxh","flh","wjbt","userid","ljh","dagdh",
		 "dagjh","zrz","wz","wjbh","ztbs","ztsl","ztdw","ztc","dwmc"};  
/**
 * The permission string is a comma-wrapped role list matched with indexOf(","+role+","), so role
 * "1" matches ",1,99," but role "11" does not; flag "1" rows overwrite an existing paramSet entry,
 * flag "0" rows are appended to it.
 */
private String[][] fieldDefs={//字段名称，字段显示名称，标志，权限代码
		{"wjbt","文件标题","1",",1,99,"},
		{"ztc","主题词","1",",1,99,"},
		{"fwsjy","形成日期(年)","1",",1,99,"},
		{"fwsjm","形成日期(月)","1",",1,99,"},
		{"fwsjd","形成日期(日)","1",",1,99,"},		
		{"fjlist","附 件","0",",1,99,"},
		{"dwh","部门名称","1",",1,99,"},
		{"ztsl","页数","1",",1,99,"},//主体数量
		{"wb","文件稿本代码","1",",1,99,"},
		{"wz","文件类别代码","1",",1,99,"},
		{"ldps","是否有领导批示","0",",1,99,"},
		{"wjbh","文号","1",",1,99,"},
		{"djwj","单件文件","0",",1,2,99,"},
		{"ctwj","成套文件(标明件数)","0",",1,2,99,"},
		{"jlgs","记录格式","0",",1,2,99,"},
		{"wjzttypeval","文件载体型号","0",",1,2,99,"},
		{"wjztsl","文件载体数量","0",",1,2,99,"},
		{"wjztbflx","文件载体备份","0",",1,2,99,"},
		{"otherdesc","其他说明","0",",1,2,99,"},
		{"jianhao","件号","0",",2,99,"},
		{"bgqx","保管期限","1",",2,99,"},
		{"mj","密级","1",",2,99,"},
		{"bmldyj","部门领导意见","0",",2,99,"},
		{"zrz","归档人","1",",1,99,"},
		{"mlh","归档年度","1",",2,99,"}//目录号
		,{"bmdagly","部门档案员","0",",2,99,"}
	};
/**
 * Holds the raw request value until action maps it: "" becomes "0" (first visit, prefill only),
 * "0" becomes "1" (first save, insert), anything else becomes "2" (update).
 */
private String archStatus;
private String kjdaFlag;
/**
 * Starts with one row per fieldNames entry; loadArchiveXml replaces it with a longer copy when it
 * appends flag "0" fields.
 */
public String[][] paramSet=new String[fieldNames.length][2];//每行为字段名和字段值

public ToArchive(Object pool) {   
	super(pool);
}
/**
 * On a first visit (blank archStatus) every value starts empty, because the form has not been
 * submitted yet; otherwise each value is read from the request parameter of the same name.
 */
public void initVal(HttpServletRequest request,int UserId_sess,int Gddwlength){
	archStatus = IncString.formatNull(request.getParameter("archStatus"));
	kjdaFlag=IncString.formatNull(request.getParameter("ToKjda"));
	for(int i=0;i<fieldNames.length;i++){
		paramSet[i][0]=fieldNames[i];
		if (archStatus.equals("")) {
			paramSet[i][1] = "";
		} else {
			paramSet[i][1] = IncString.formatNull(request.getParameter(fieldNames[i]));
		}
	}
	// Defaults are applied after loading so that blank submissions still yield numeric priv, lsh
	// and ztsl.
	if(this.getVal("priv").equals("")) this.setVal("priv", "0");
	if(this.getVal("lsh").equals("")) this.setVal("lsh", "1");
	if(this.getVal("ztsl").equals("")) this.setVal("ztsl", "0");						
	
	// Only on the first visit are the archive user and the current year's WJTM table created, and
	// a provisional lsh computed for display.
	if (archStatus.equals("")) { //如果用户是第一次归档该文，则要生成用户信息及流水号
		CreateWsdaUser Wsda=new CreateWsdaUser(pool);
		Wsda.CreateUser(UserId_sess,Gddwlength);// 生成用户信息
		
		String SQL="";
		CreateNDtable cR = new CreateNDtable(pool);//创建当年的一个归档表
		cR.tableOfwsda("WJTM_" + Md5.date("yyyy"), "WJTM", "RUNOFFICE");
		
		SQL	="select max(lsh) as mlsh from WJTM_" + Md5.date("yyyy");//生成一个归档的流水号
		// A -1 from formatInt is treated as an empty table: -1 gives lsh 1, while a max of 41
		// gives lsh 42.
		int rowMax = IncString.formatInt(this.querySingleData(SQL));
		if (rowMax == -1) {
			this.setVal("lsh", "1");
		} else {
			this.setVal("lsh", String.valueOf(rowMax + 1));
		}
	}
}
/**
 * Builds a name-to-value hash from the snapshot table of the given year; when several rows share a
 * control name, the later row overwrites the earlier one.
 */
public MyHash getGwData(String gwYear,int CurrentWorkflowID,int CurrentListID){
	MyHash hash = new MyHash();
	String TableShotName = "GWBROWSESHOT_"+gwYear;
	
	String SQL="select controlvalue,controlname from "+TableShotName+
	" where workflowid = " + CurrentWorkflowID + " and listid=" +CurrentListID;
	
	String[][] rows = this.queryRowAndCol(SQL);
	int j;
	String tempVal,tempName;
	for(j=0;j<rows.length;j++){
		tempVal = rows[j][0];
		tempName = rows[j][1];
		// Any control named tab_fawen…_zihao is also stored under the fixed key tab_fawen_zihao,
		// so action can build the file number whatever the middle part is; for example,
		// tab_fawen1_zihao is copied there too.
		if(tempName.startsWith("tab_fawen")&&tempName.endsWith("_zihao")){//发文字号
			hash.set("tab_fawen_zihao",tempVal);
		}
		if(tempName.endsWith("_bianhao")&&tempName.startsWith("fawen")){//发文编号
			hash.set("fawen_bianhao",tempVal);
		}
		hash.set(tempName,tempVal);
	}	
	return hash;
}
/**
 * Ensures an xmlArchive row exists for gwid with flag 1, then replaces its xmlinfo CLOB with XML
 * rebuilt from the request; a null query result is taken to mean no row yet.
 */
public void saveArchiveXMLInfo(HttpServletRequest request,int workflowid,int gwid,int UserId_sess){
	String sql="select xmlinfo from xmlArchive where gwid="+gwid;
	String xmlinfo=this.querySingleData(sql);
	if(xmlinfo==null){//以前没存过，插入记录
		sql="select year as year1 from gwlist where workflowid="+workflowid+" and id="+gwid+" and sortnum=0";
		// The gwlist year is used when the lookup finds it; the current year is passed as the
		// fallback value.
		int gwnd=IncString.formatNull(this.querySingleData(sql),IncString.formatInt(Md5.date("yyyy")));
		sql="insert into xmlArchive(gwid,workflowid,gwnd,userid,flag)values("+gwid+","+workflowid+","+gwnd+","+UserId_sess+",1)";//flag标识相应的操作（归档1，验收2）
		this.ExecSql(sql);
		xmlinfo="";
	}else{//修改批示标识
		sql="update xmlArchive set flag=1 where gwid="+gwid;
		this.ExecSql(sql);
	}
	// A blank stored document is replaced by an empty skeleton so that buildArchiveXml can still
	// read root/parms nodes.
	if(xmlinfo.trim().equals("")) xmlinfo="<root><parms/></root>";
	
	xmlinfo=this.buildArchiveXml(request,xmlinfo);
	
	this.UpdateClob("where gwid="+gwid, "xmlArchive", "xmlinfo", xmlinfo);
}
/**
 * Appends the advice text, followed by the user name and a timestamp, to the existing adviceinfo
 * HTML and sets flag 2; a blank advice_txt changes nothing.
 */
public void saveAdviceInfo(HttpServletRequest request,int gwid,String usercnname){
	String advice_txt=Parm.getValueStr(request,"advice_txt","");
	if(!advice_txt.equals("")){
		String sql="select adviceinfo from xmlArchive where gwid="+gwid;
		String adviceinfo=IncString.formatNull(this.querySingleData(sql));
		adviceinfo+="<div align='left'>"+advice_txt+"</div>"+
					"<div align='right'>"+usercnname+" "+Md5.date("yyyy-MM-dd HH:mm:ss")+"</div>";
		sql="update xmlArchive set flag=2 where gwid="+gwid;
		this.ExecSql(sql);
		this.UpdateClob("where gwid="+gwid, "xmlArchive", "adviceinfo", adviceinfo);
	}
}
public String getAdviceInfo(int gwid){
	String sql="select adviceinfo from xmlArchive where gwid="+gwid;
	return IncString.formatNull(this.querySingleData(sql));
}
/**
 * Creates xmlArchive on first use so that the lookup after it cannot fail on a missing table;
 * returns true when a row for gwid exists.
 */
public boolean haveArchiveXML(int gwid){	
	if (!this.ifExistsTab("xmlArchive", "runoffice")){//创建表
		TabField.createTab("xmlArchive", TabField.xmlArchive, this);
	}
	String sql="select gwid from xmlArchive where gwid="+gwid;
	String xmlinfo=this.querySingleData(sql);
	return xmlinfo!=null;
}
/**
 * Copies each fieldDefs value from the stored XML into paramSet; a missing node yields "".
 */
private void loadArchiveXml(int gwid){
	if (!haveArchiveXML(gwid)) return;
	
	String sql="select xmlinfo from xmlArchive where gwid="+gwid;
	String xmlinfo=this.querySingleData(sql);
	if(xmlinfo==null||xmlinfo.trim().equals("")) xmlinfo="<root><parms/></root>";
	XMLOp xmlop=new XMLOp(xmlinfo);
	for(int i=0;i<fieldDefs.length;i++){
		String ename=fieldDefs[i][0];
		String cname=fieldDefs[i][1];
		String flag=fieldDefs[i][2];
		String permitstr=fieldDefs[i][3];
		String value=xmlop.getNodeInfo("root/parms/"+ename,"");
		if(flag.equals("1")){
			this.setVal(ename,value);
		}else{
			this.paramSet = IncString.copyArray(paramSet, 
					new String[][] { {ename, value}});
		}
	}	
}
/**
 * Emits client script that, for each field the role may not edit, does one of three things:
 * replaces a text input with its escaped value, replaces a select with its chosen text, or
 * disables every control in a group. It also adds a hidden textarea for each such field so the
 * form still posts the value.
 */
public String getReadOnlyControlsScript(String userRole){
	StringBuffer html = new StringBuffer();
	StringBuffer hiddens=new StringBuffer();
		
	for(int i=0;i<fieldDefs.length;i++){
		String ename = fieldDefs[i][0];
		String permitstr = fieldDefs[i][3]; // 权限代码
			
		if (permitstr.indexOf("," + userRole + ",")==-1) {
			html.append("var _obj=document.all." + ename + ";\r\n")
.append("if(_obj!=null){\r\n")
.append("  if(_obj.type=='text' || _obj.type=='textarea'){\r\n")
.append("       _obj.outerHTML='" + escHtmlJs(this.getVal(ename)) + "'")
.append("  }else if(_obj.type=='select-one'){\r\n")
.append("      _obj.outerHTML=_obj[_obj.selectedIndex].text;\r\n")
.append("  }else if(_obj.length!=null){\r\n")
.append("     for(var i=0;i<_obj.length;i++){_obj[i].disabled=true;} \r\n")
.append("  }else alert(_obj.type);\r\n")
.append("}\r\n");
			
			hiddens.append("<textarea id='"+ename+"' name='"+ename+"' style='display:none'>"+
			escHtmlJs(this.getVal(ename))+"</textarea>");
		}
	}
	// All hidden textareas are appended to the end of the first form in one call; document.all and
	// forms(0) are Internet Explorer-style DOM calls.
	html.append("document.forms(0).insertAdjacentHTML(\"Beforeend\",\""+hiddens.toString()+"\");");
	return html.toString();
}
/**
 * Rebuilds the whole XML rather than editing dbxml, so any node not listed in fieldDefs is
 * dropped.
 */
private String buildArchiveXml(HttpServletRequest request,String dbxml){	
	//取值
	StringBuffer xml=new StringBuffer();
	// The default role "0" appears in no permission string, so without a userRole parameter every
	// field keeps its stored value.
	String userRole=Parm.getValueStr(request,"userRole","0");
	XMLOp xmlop=null;
	
	xml.append("<root><parms>");
	for(int i=0;i<fieldDefs.length;i++){
		String ename=fieldDefs[i][0];
		String cname=fieldDefs[i][1];
		String flag=fieldDefs[i][2];
		String permitstr=fieldDefs[i][3];
		String value=null;
		//无修改权限时保留库中原值
		if(permitstr.indexOf(","+userRole+",")==-1){
			if(xmlop==null){
				// The stored XML is parsed only once, on the first field that needs it; a blank
				// document becomes an empty root so every lookup returns "".
				if(dbxml==null||dbxml.trim().equals("")) dbxml="<root></root>";
				xmlop=new XMLOp(dbxml);
			}
			value=xmlop.getNodeInfo("root/parms/"+ename,"");
		}else{
			value=Parm.getValueStr(request,ename,"");
		}
		// Each value is wrapped in CDATA and the display label is written as the cname attribute.
		xml.append("<"+ename+" cname=\""+cname+"\"><![CDATA["+value+"]]></"+ename+">");
	}
	xml.append("</parms></root>");
	
	return xml.toString();
}
/**
   * 对数据进行处理
   * 1.初始化数据
   * 2.为每种归档方式插入数据
   * 3.处理相关联的辅助表
   */
public String action(HttpServletRequest request,int UserId_sess,int CurrentWorkflowID,int CurrentListID,int Gddwlength){
  // initVal must run first, because every later step reads and writes paramSet.
  String SQL="";
  String returnValue=null;
	
  //对数据进行初始化
  initVal(request,UserId_sess,Gddwlength);
  String TableShotName="GWBROWSESHOT_";	
	
  // mlh is the archive year and names the target table WJTM_<mlh> on save.
  if(this.getVal("mlh").equals(""))  this.setVal("mlh",Md5.date("yyyy"));//如果文档的年度为空，则取当年的值并且赋值给MLH
  
  // This mapping makes status "0" mean prefill, "1" mean insert and "2" mean update.
  if(this.archStatus.equals("")) this.archStatus="0";
  else if(this.archStatus.equals("0")) this.archStatus="1";
  else this.archStatus="2";
   	//////获取相应的字段
  if(archStatus.equals("0")){//验收类型为0的，进行数据的复制操作，1或者2的进行数据更新操作
	// These positions index the queryLine result: year1 is placed first, and the rest must match
	// the order of the TabField.GWLIST field list.
	int YEAR1=0,WORKFLOWID=1,ID=2,SORTNUM=3,STEP=4,STARTORID=5,STARTTIME=6,SENDERID=7,SENDTIME=8;
	int ACTORID=9,TITLE=10,CURRENTTASKID=11,STATUS=12,YEAR=13,HANDLER=14;
	
	String fields=TabField.getSqlFieldStr(TabField.GWLIST);
	//归档字段的获取
	SQL="select year as year1,"+fields+" from gwlist where workflowid="+CurrentWorkflowID+" and id="+CurrentListID+" and sortnum="+0;
	  
	String rowYear[] = this.queryLine(SQL);
	
	// When the row is not in the live gwlist, it is read from the year table named by getGwYear.
	if (rowYear == null || rowYear[YEAR1] == null) {//当对应的年份没有查到时
		SQL="select year as year1,"+fields+" from gwlist"+this.getGwYear("gwlist",CurrentListID)+
		" where workflowid="+CurrentWorkflowID+" and id="+CurrentListID+" and sortnum="+0;
		rowYear = this.queryLine(SQL);
    }
	
	String title="",endtime="",year="",
	handler="",listid="",currenttaskid_end="",zhutici="",wenjanbh="",workflowname="",tempbh="";
	MyHash vals=null;
	if (rowYear != null && rowYear[YEAR1] != null) {
	   endtime = rowYear[SENDTIME];	//形成时间
	   title = rowYear[TITLE];
	   year = rowYear[YEAR1];		
	   handler = rowYear[HANDLER];
	   listid = rowYear[ID];
	   currenttaskid_end = rowYear[CURRENTTASKID];
	   TableShotName += year;
	   vals=getGwData(year,CurrentWorkflowID,CurrentListID);
	   this.setVal("docname",vals.get("doccontent"));
	   this.setVal("mj",vals.get("mjk"));	//密级
	   this.setVal("bgqx",vals.get("bgqxk"));	//保管期限
	   this.setVal("ztc",vals.get("gongwenzhutici"));
	   
	   SQL = "select name from workflow where id=" + CurrentWorkflowID;
		workflowname = IncString.formatNull(this.querySingleData(SQL));
		// Documents from a 发文 workflow get wjbh built as zihao[year]number号; zihao "A", year "N"
		// and number "7" give "A[N]7号".
		if (workflowname.indexOf("发文") != -1){//文件编号在归档时要特殊处理
			tempbh=vals.get("tab_fawen_zihao")+"["+vals.get("niandu_year")+"]"+vals.get("fawen_bianhao")+"号";
			this.setVal("wjbh", tempbh);
		}
		// Checked after the 发文 case, so a name containing both substrings ends with the wenhao
		// value.
		if(workflowname.indexOf("收文")!=-1){
			this.setVal("wjbh", vals.get("wenhao"));
		}
	}	
	//初始化归档应填写的值
	this.setVal("currenttaskid_end",currenttaskid_end);
	this.setVal("jh","0");
	this.setVal("wjname","WJTM_" + Md5.date("yyyy"));
	this.setVal("sxh","0");
	this.setVal("wjbt",title);//文件标题
	// The current user id is appended to the handler list; handler "5," and user 8 give "5,8,".
	this.setVal("xgbz",handler+UserId_sess+",");
	this.setVal("d_s_x_bz",this.getVal("docname"));
	// Fixed positions assume the value starts with YYYY-MM-DD; shorter values leave the date
	// fields unchanged.
	if(endtime!=null&&endtime.length()>=10){
	this.setVal("fwsjy",endtime.substring(0,4));
	this.setVal("fwsjm",endtime.substring(5,7));
	this.setVal("fwsjd",endtime.substring(8,10));
	}
	Logon user=new Logon(pool);
	// Kept in this order: Logon.CurDept is read only after CreateDeptByMan has run.
	String deptDwh=user.CreateDeptByMan(UserId_sess,Gddwlength);//在归档记录时去部门(非科室)的dwh
	String ljlm=Logon.CurDept;            //ljlm表示了部门条码
	this.setVal("ljlm",ljlm);
	this.setVal("dwmc",ljlm);
	this.setVal("dwh",deptDwh);
	// Runs after the prefill, so stored XML values replace the workflow values for flag "1" fields
	// such as wjbt, mj and bgqx.
	loadArchiveXml(CurrentListID);
	returnValue = "";//操作状态
  }else{
	  // Parses and re-prints the year, so " 0123" becomes "123"; non-numeric input throws
	  // NumberFormatException.
	  this.setVal("mlh",toNum(this.getVal("mlh")));
	  String nd=this.getVal("mlh");
	  this.setVal("wjname","WJTM_"+nd.trim());
	  String curTab="WJTM_"+nd.trim();
	  if(!this.ifExistsTab(curTab,"runoffice")){//没有相应的年度表，则重新创建
		  String sql_create=Constants.BuildCreateTabSql(curTab,TabField.wjtmTemple);
		  this.ExecSql(sql_create);
	  }

	  if(archStatus.equals("1")){//单独归档（保存）
		// The lsh shown on the first visit is replaced here by max+1 taken at save time.
		SQL="select max(lsh) as mlsh from WJTM_"+nd;//生成一个归档的流水号
	    int rowMax= IncString.formatInt(this.querySingleData(SQL));
	    if(rowMax == -1) this.setVal("lsh","1");
	    else this.setVal("lsh",String.valueOf(rowMax+1));
	  
	    // The insert fills only the key and a few columns, with blanks or 0 elsewhere; the updates
	    // below fill the rest by lsh.
	    SQL=" insert into "+getVal("wjname")+
			" (lsh, flh, ljlm, "+							
			" nd, dwh,ljh,     "+
			" bgqx, jh, sxh,   "+
			" dagdh, dagjh, swh, "+
			" zrz, fwsjy, fwsjm, "+
			" fwsjd, wjbt, wz,   "+
			" wb, mj,wjbh,       "+
			" ztbs, ztsl, ztdw,  "+
			" ztgg, fz, ztc,     "+
			" zwbz, cjwbbz, fjbz,"+
			" ldpsbz,cbjgbz, jybz,"+
			" d_s_x_bz, xgbz, gdh,"+
			" priv) "+							
			" values("+
			this.getVal("lsh")+
			",'','"+
			sq(this.getVal("ljlm"))+
			"','"+
			this.getVal("mlh")+
			"','"+
			sq(this.getVal("dwh"))+
			"','001','"+
			sq(this.getVal("bgqx"))+
			"','"+
			sq(this.getVal("jh"))+
			"','"+
			sq(this.getVal("sxh"))+
			"', "+
			" '','','',"+
			" '',0,0, "+
			" 0,'"+sq(this.getVal("wjbt"))+
			"','',"+
			" '','','',"+
			" '',0,'', "+
			" '','','',"+
			" '','','',"+
			" '','','',"+
			" '','','"+
			sq(this.getVal("gdh"))+
			"',"+toNum(this.getVal("priv"))+")";
	 	this.ExecSql(SQL);
	  }
	  else{//更新数据
	    // The update path relies on the submitted lsh as its key; toNum rejects non-numeric values
	    // with an exception.
	    this.setVal("lsh",toNum(this.getVal("lsh")));
	    SQL="update "+getVal("wjname")+" set nd="+this.getVal("mlh")+",dwh='"+sq(this.getVal("dwh"))+
			"',ljlm='"+sq(this.getVal("ljlm"))+
			"',bgqx='"+sq(this.getVal("bgqx"))+
			"',jh='"+sq(this.getVal("jh"))+
			"',sxh='"+sq(this.getVal("sxh"))+
			"',wjbt='"+sq(this.getVal("wjbt"))+
			"',priv='"+sq(this.getVal("priv"))+
			"' where lsh="+this.getVal("lsh");
	    this.ExecSql(SQL);	    
	  }
	  
	  // Left-pads the date parts with zeros: month "3" becomes "03" and year "99" becomes "0099".
	  String fwsjy1=this.getVal("fwsjy");
	  String fwsjm1=this.getVal("fwsjm");
	  String fwsjd1=this.getVal("fwsjd");
	  while(fwsjy1.length()<4) fwsjy1="0"+fwsjy1;
	  while(fwsjm1.length()<2) fwsjm1="0"+fwsjm1;
	  while(fwsjd1.length()<2) fwsjd1="0"+fwsjd1;
	  this.setVal("fwsjy",fwsjy1);
	  this.setVal("fwsjm",fwsjm1);
	  this.setVal("fwsjd",fwsjd1);

	  // The remaining columns are written in several updates, all keyed by lsh, so they apply to
	  // both the inserted and the updated row.
	  SQL="update "+getVal("wjname")+" set dagdh='"+sq(this.getVal("dagdh"))+
		"',dagjh='"+sq(this.getVal("dagjh"))+		
		"',gdh='"+sq(this.getVal("gdh"))+
		"',swh='"+sq(this.getVal("swh"))+
		"',zrz='"+sq(this.getVal("zrz"))+
		"',fwsjy='"+sq(this.getVal("fwsjy"))+
		"' where lsh="+this.getVal("lsh");
	  debug(SQL);
	  this.ExecSql(SQL);
	
	  SQL="update "+getVal("wjname")+" set fwsjm='"+sq(this.getVal("fwsjm"))+
		"',fwsjd='"+sq(this.getVal("fwsjd"))+
		"',wz='"+sq(this.getVal("wz"))+
		"',wb='"+sq(this.getVal("wb"))+
		"',mj='"+sq(this.getVal("mj"))+	
		"' where lsh="+this.getVal("lsh");
	  debug(SQL);
	  this.ExecSql(SQL);
	  
	//更新主体
	  SQL="update "+getVal("wjname")+" set wjbh='"+sq(this.getVal("wjbh"))+
		"',ztbs='"+sq(this.getVal("ztbs"))+
		"',ztsl='"+sq(this.getVal("ztsl"))+
		"',ztdw='"+sq(this.getVal("ztdw"))+
		"',ztgg='"+sq(this.getVal("ztgg"))+
		"' where lsh="+this.getVal("lsh");
	  debug(SQL);
	  this.ExecSql(SQL);
	  
	  // jybz records the source as workflowid:listid, for example "12:345".
	  String zhjy=CurrentWorkflowID+":"+CurrentListID;
	  SQL="update "+getVal("wjname")+" set fz='"+sq(this.getVal("fz"))+
	  "',ztc='"+sq(this.getVal("ztc"))+
	  "',jybz='"+zhjy+
	  "',xgbz='"+sq(this.getVal("xgbz"))+
	  "',d_s_x_bz='"+sq(this.getVal("d_s_x_bz"))+
	  "' where lsh="+this.getVal("lsh");
	  this.ExecSql(SQL);
	  
	  if(kjdaFlag.equals("yes")){	//单独把文档信息导入到科技档案中
		  kjwjtm=IncString.formatNull(request.getParameter("position"));
		  this.toKjda();
	  }
	  
	  // On first save the gwlist row is copied into GwList<year> before it is deleted, so the
	  // record is not lost between the two statements.
	  if(archStatus.equals("1")){//首次保存时把公文记录移入年度表
	  	  nd=getGwYear("GwList",CurrentListID);//根据CurrentListID来取年度
		  String newTab="GwList"+nd;
		  CreateTab(newTab, "GWLIST");
		  //把gwlist表的数据搬入新表
		  SQL="insert into "+newTab+" select * from gwlist where workflowid="+CurrentWorkflowID+" and id="+CurrentListID+" and sortnum=0";
		  this.ExecSql(SQL);
		  SQL=" delete from gwlist where workflowid="+CurrentWorkflowID+" and id="+CurrentListID+" and sortnum=0";
		  this.ExecSql(SQL);
	  }
	  // The returned script calls toArchive two frames up; the prefill branch returns "".
	  returnValue=	"<SCRIPT language='javascript'>\r\n";
	  returnValue += "    parent.parent.toArchive();\r\n";	
	  returnValue += "</SCRIPT>";
  }
  return returnValue;
}
/**
 * Linear search returning the first matching row's value, or "" when the name is absent.
 */
public String getVal(String name){
	String returnValue="";
	for(int i = 0;i < paramSet.length;i++){
        if(paramSet[i][0].equals(name)){
        	returnValue = paramSet[i][1];
            break;
    	}
    }
    return returnValue;
}
/**
 * Returns defaultval when the name is absent or its value is null or blank.
 */
public String getVal(String name,String defaultval){
	String returnValue=null;
	for(int i = 0;i < paramSet.length;i++){
        if(paramSet[i][0].equals(name)){
        	returnValue = paramSet[i][1];
            break;
    	}
    }
    return returnValue!=null&&!returnValue.trim().equals("")?returnValue:defaultval;
}
/**
 * Updates only the first matching row; an unknown name is silently ignored.
 */
public void setVal(String name, String value){
	for(int i = 0;i < paramSet.length;i++){
    	if(paramSet[i][0].equals(name)){
    		paramSet[i][1]=value;
    		break;
        }
	}
}

/**
 * Returns dwh/dwmc pairs for user-table rows whose dwh starts with Y2 and whose department column
 * links to a DeptInfo row; the column name depends on isJavaWsda.
 */
public String[][] getLJDWS(){
	String deptCol=ConfigInfo.isJavaWsda?"deptid":"notes_user";//单位id所在字段同Logon
	String sql="select da.dwh,da.dwmc from "+getUserTab()+" da,"+tab.get("DeptInfo","RunAdmin")+" d"+
	" where da.dwh like 'Y2%' and da."+deptCol+" is not null and d.id=da."+deptCol;
	return this.queryRowAndCol(sql);
}

public static String getUserTab(){
	return ToArchive.getWsdaTab("yhdm","dagl");
}
public static String getQzhTab(){
	return ToArchive.getWsdaTab("dw_qzh","dagl");
}
public static String getSysinfoTab(){
	return ToArchive.getWsdaTab("sysinfo","dagl");
}

/**
 * Maps logical table names to physical ones: with isJavaWsda, dw_qzh becomes Hqzhk in zhda;
 * without it, yhdm stays yhdm in dagl; null gives "".
 */
public static String getWsdaTab(String tabName,String db){
	if(tabName==null) return "";
	
	if(ConfigInfo.isJavaWsda) db="zhda";//切换到zhda库
	
	if(tabName.equalsIgnoreCase("dw_qzh")&&ConfigInfo.isJavaWsda){
		tabName="Hqzhk";
	}
	if(tabName.equalsIgnoreCase("sysinfo")&&ConfigInfo.isJavaWsda){
		tabName="wsda_sysinfo";
	}
	if(tabName.equalsIgnoreCase("yhdm")||tabName.equalsIgnoreCase("UserInfo")){//处理用户表
		if(ConfigInfo.isJavaWsda) tabName="wsda_UserInfo";
		else tabName="yhdm";
	}
	
	return tab.get(tabName,db);
}

/**
 * Copies the archive record into the kjda table and marks the source row with fjbz 'k' and ldpsbz
 * set to the new kjda number.
 */
public void toKjda(){
	if(kjwjtm==null||!kjwjtm.matches("\\w+")) return;
	// Creates the kjda table with fixed-width text columns keyed by num when it is missing.
	if(!this.ifExistsTab(getKjVal("wjtm"),"dagl")){
		String sql="create table "+tab.get(getKjVal("wjtm"),"dagl")+"(num "+ConfigInfo.fieldTypeNumber+"  not null,"+
		"  ss1 varchar(20) NULL,ss2 varchar(20) NULL,ss3 varchar(20) NULL,"+
		"  ss4 varchar(20) NULL,ss5 varchar(20) NULL,ss6 varchar(20) NULL,"+
		"  ss7 varchar(20) NULL,ss8 varchar(20) NULL,ss9 varchar(20) NULL,"+
		"  ss10 varchar(20) NULL,ss11 varchar(20) NULL,ss12 varchar(20) NULL,"+
		"  ss13 varchar(20) NULL,ss14 varchar(20) NULL,ss15 varchar(20) NULL,"+
		"  sm1 varchar(80) NULL,sm2 varchar(80) NULL,sm3 varchar(80) NULL,sm4 varchar(80) NULL,"+
		"  sm5 varchar(80) NULL,sm6 varchar(80) NULL,sm7 varchar(80) NULL,sm8 varchar(80) NULL,"+
		"  sm9 varchar(80) NULL,sm10 varchar(80) NULL,sm11 varchar(80) NULL,sm12 varchar(80) NULL,"+
		"  sm13 varchar(80) NULL,sm14 varchar(80) NULL,sm15 varchar(80) NULL,sm16 varchar(80) NULL,"+
		"  sm17 varchar(80) NULL,sm18 varchar(80) NULL,sm19 varchar(80) NULL,sm20 varchar(80) NULL,"+
		"  sl1 varchar(200) NULL,sl2 varchar(200) NULL,sl3 varchar(200) NULL,"+
		"  sl4 varchar(200) NULL,sl5 varchar(200) NULL,sl6 varchar(200) NULL,"+
		"  sl7 varchar(200) NULL,sl8 varchar(200) NULL,sl9 varchar(200) NULL,"+
		"  sl10 varchar(200) NULL,sl11 varchar(200) NULL,sl12 varchar(200) NULL,"+
		"  PRIMARY KEY(num)) ";
		
		this.ExecSql(sql);
	}
	// getKjVal("lsh") increments a shared counter on each call, so it is called once and the
	// number is reused for the insert, the update and the back-reference.
	String tempLsh=getKjVal("lsh");
	String vv="insert into "+tab.get(getKjVal("wjtm"),"dagl")+" values( "+tempLsh
		+","+"'','','','','','','','','','','','','','','',"+
		"'','','','','','','','','','','','','','','','','','','','',"+
		"'','','','','','','','','','','',''"+")";
	this.ExecSql(vv);
	
		vv="update "+tab.get(getKjVal("wjtm"),"dagl")+" set sm5='"+sq(getKjVal("sm5"))+"',"+ //责任者
		" sm4='"+getKjVal("sm4")+"',"+ //年度
		" sm2='000',"+ 
		" sm8='"+sq(getKjVal("sm8"))+"',"+ //文号
		" sm10='"+sq(getKjVal("sm10"))+"',"+
		" sm18='"+getVal("mlh")+"',"+ //归档年度
		" sm20='"+sq(getKjVal("sm20"))+"',"+ //服务部门
		" ss1='"+sq(getKjVal("ss1"))+"',"+ //保管期限
		" ss2='"+sq(getKjVal("ss2"))+"',"+ //件号
		" ss9='"+sq(getKjVal("ss9"))+"',"+ //密级
		" ss11='"+sq(getKjVal("ss11"))+"',"+ //页数
		" ss12='"+sq(getKjVal("ss12"))+"',"+
		" sl1='"+sq(getKjVal("sl1"))+"',"+ //项目名称
		" sl12='"+sq(getKjVal("sl12"))+"'"+ //完成日期
		" where num="+tempLsh;
	this.ExecSql(vv);
	String SQL="update "+tab.get(getVal("wjname"),"runoffice")+" set fjbz='k',ldpsbz='"+tempLsh+"' where lsh="+getVal("lsh");
    this.ExecSql(SQL);
}
/**
 * 获取科技档案中的字段值
 */
public String getKjVal(String name){
	// A chain of independent ifs: an unmatched name returns "".
	String returnStr="";
	
	if(name.equalsIgnoreCase("sm4")) returnStr=getVal("mlh"); 
	if(name.equalsIgnoreCase("sm5")) returnStr=getVal("zrz"); 	
	if(name.equalsIgnoreCase("sm8")) returnStr=getVal("wjbh");
	if(name.equalsIgnoreCase("sm10")) returnStr=getVal("ljlm");
	//sm20 服务部门
	if(name.equalsIgnoreCase("sm20")) returnStr=getVal("dwh");
	if(name.equalsIgnoreCase("ss1")) returnStr=getVal("bgqx");
	if(name.equalsIgnoreCase("ss2")) returnStr=getVal("jh");
	if(name.equalsIgnoreCase("ss9")) returnStr=getVal("mj");
	if(name.equalsIgnoreCase("ss11")) returnStr=getVal("ztsl");
	if(name.equalsIgnoreCase("ss12")) returnStr=getVal("ztdw");
	if(name.equalsIgnoreCase("sl1")) returnStr=getVal("wjbt");
	// sl12 joins the padded date parts with dots, for example "YYYY.MM.DD".
	if(name.equalsIgnoreCase("sl12")) returnStr=getVal("fwsjy")+"."+getVal("fwsjm")+"."+getVal("fwsjd");
	if(name.equalsIgnoreCase("wjtm")) returnStr=kjwjtm;
	
	// This branch has a side effect: it reads the kjda_lsh counter, treats -1 as 0, adds 1 and
	// writes the result back, so the first number is 1.
	if(name.equalsIgnoreCase("lsh")){
		String sql_lsh="select lsh from "+tab.get("kjda_lsh","dagl");
		int maxLsh=IncString.formatInt(this.querySingleData(sql_lsh));
		if(maxLsh==-1) maxLsh=0;
		maxLsh+=1;	
		sql_lsh="update "+tab.get("kjda_lsh","dagl")+" set lsh="+maxLsh;
		this.ExecSql(sql_lsh);
		returnStr=String.valueOf(maxLsh);
	}
	return returnStr;
}
/**
 * Intentionally empty, so the debug calls in action produce no output.
 */
public static void debug(String str){
}
/**
 * Doubles each single quote, so O'Neil becomes O''Neil; null becomes "".
 */
private static String sq(String s){
	return s==null?"":s.replaceAll("'","''");
}
/**
 * Throws NumberFormatException for blank or non-numeric input; null causes a NullPointerException.
 */
private static String toNum(String s){
	return String.valueOf(Long.parseLong(s.trim()));
}
/**
 * HTML-encodes the value, then escapes backslashes and line breaks so it fits inside a
 * single-quoted JavaScript string on one line.
 */
private static String escHtmlJs(String s){
	if(s==null) return "";
	return Parm.htmlEncode(s).replace("\\","\\\\").replace("\r","\\r").replace("\n","\\n");
}
public static void main(String[] args) {
			
}
public String getArchStatus() {
	return archStatus;
}
public void setArchStatus(String archStatus) {
	this.archStatus = archStatus;
}
}
