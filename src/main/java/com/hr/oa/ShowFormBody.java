/*
 * Builds the HTML page that shows a workflow form for the logged-in user. It first reads the
 * session bean and copies the user's identity into a second bean, which GwSign turns into the
 * sessionParmStr string that the page's scripts append to their URLs. It then clears the stored
 * bean's current-task fields, looks up the workflow type and form body, and prints the form. After
 * the form it prints the hidden upload control from getLoadFile and scripts that fill controls
 * through FormSpecail. Those scripts also add hidden inputs, stage the document body through
 * PrepareDownFtpFile, and define the VBScript routines that move the body file.
 */
package com.hr.oa;

import com.hr.basic.UserVar;
import com.hr.data.Session_Bean;
import com.hr.data.SubReadDataOP;
import com.hr.gw.GwSign;
import com.hr.html.Html;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.d;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 显示表单
 */
public class ShowFormBody extends HttpServlet {
	/**
	 * Response content type; doGet sets it before calling getWriter, so the writer encodes the
	 * page as GBK.
	 */
	private static final String CONTENT_TYPE = "text/html; charset=GBK";
	/**
	 * Delegates so that GET and POST render the same page.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request,response);
	}
	/**
	 * Writes the page in order: session script, loading image, form body, upload control,
	 * DisplayValue script, helper functions, then the VBScript transfer routines. Each early
	 * return leaves whatever was already written as the whole response.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Object pool=null;
		String CurrentFtpUrl=null,RootRealPath =null,RootHttpPath=null;
		Html htm=new Html(request);
		String rootUri =htm.getAppHttp();
		// HTTP endpoint that the ajax upload routine in the VBScript section posts the body file
		// to.
		String receiveUrl=d.addHttpPath(rootUri,"SaveAjaxFile");//ajax方式的文件接收地址
		d.addHttpPath(rootUri,"RunOffice/docfile/");
		response.setContentType(CONTENT_TYPE);
		// Must run before the first getParameter call (ProcessStep, gwtab) for the encoding to
		// apply to request parameters.
		request.setCharacterEncoding("gb2312");
		String oaaaa_user = UserVar.oaaaa_user;
		try{
			// Any exception in this block is swallowed, so RootRealPath, RootHttpPath,
			// CurrentFtpUrl and pool stay null and are passed on as null.
			RootRealPath =(request.getSession()).getServletContext().getRealPath("");//Context路径
			RootHttpPath= d.addHttpPath(request.getContextPath(),"/");
		    CurrentFtpUrl = d.addPath(RootRealPath,"RunOffice");
			pool=(request.getSession().getAttribute("mypool"));
		}catch(Exception ex){}
		int UserId_sess=-1;
		String cnname="",Current="";
		int CurrentWorkflowID=-1,HistoryYear=-1;
		String username="";
		GwSign MyGw=null;
		String sessionParmStr="";
		PrintWriter out = response.getWriter();
		Session_Bean bean_sess=null;
		Session_Bean tempbean_sess=null;//需要传递到其他页面去的session对象
		// A missing bean_sess attribute makes the getUserid_Sess call throw, so a missing or
		// expired session ends here with the login message and no form.
		try{
			bean_sess=(Session_Bean)request.getSession().getAttribute("bean_sess");
			UserId_sess=bean_sess.getUserid_Sess();
			// The bean handed to other pages carries only identity, the RunOffice path, InfoSign
			// and Pro, with Current set to an empty string.
			tempbean_sess=new Session_Bean();

			tempbean_sess.setUserid_Sess(UserId_sess);
			username=bean_sess.getUsername_Sess();
			cnname=bean_sess.getCnname_Sess();
			tempbean_sess.setUsername_Sess(username);
			tempbean_sess.setCnname_Sess(cnname);
			tempbean_sess.setCurrent_Sess("");
			tempbean_sess.setInfoSign(bean_sess.getInfoSign());
			tempbean_sess.setCurrentFtpUrl_Sess(CurrentFtpUrl);
			tempbean_sess.setInfoSign(bean_sess.getInfoSign());
			tempbean_sess.setPro(bean_sess.getPro());
			
			// Resets the stored session bean's task, workflow, role, list and step fields to -9
			// and its string fields to empty. This clears any task context that earlier pages left
			// in the session.
			bean_sess.setCurrent_Sess("");
			bean_sess.setCurrentTaskID_Sess(-9);
			bean_sess.setCurrentServiceID_Sess(-9);
			bean_sess.setCurrentClassID_Sess(-9);
			bean_sess.setCurrentWorkflowID_Sess(-9);
			bean_sess.setCurrentRoleID_Sess(-9);
			bean_sess.setCurrentListID_Sess(-9);
			bean_sess.setCurrentStatus_Sess(-9);
			bean_sess.setCurrentFormID_Sess(-9);
			bean_sess.setCurrentStep_Sess(-9);
			bean_sess.setCurrentSortnum_Sess(-9);
			bean_sess.setCurrentManagerID_Sess(-9);
			bean_sess.setHistoryYear_Sess(-9);
			bean_sess.setCurrentDocReadonly_Sess(-9);
			bean_sess.setWorkFlowType_Sess("");
			bean_sess.setTodoTasks_Sess(-9);
			bean_sess.setTodoWorkflows_Sess(-9);
			MyGw=new GwSign(request);
			// The returned string is written as the page variable sessionParmStr; later URLs such
			// as gwfjiframe.jsp and DocDealXml.jsp append it to carry the session to those pages.
			sessionParmStr=MyGw.setSessionBean(tempbean_sess);
			out.println(" <script>");
			out.println("var sessionParmStr =\""+sessionParmStr+"\";");
			out.println("var OAUser =\""+UserVar.oaaaa_user+"\";");
			out.println("</script>");
		}catch(Exception ex){
			ex.printStackTrace();
			out.println("<font style='font-size:12px'>用户未登录或登录已超时，请重新登录！</font>");
			return;
		}
		// These values come from tempbean_sess, not from bean_sess, so the -9 resets above do not
		// reach them.
		Current=tempbean_sess.getCurrent_Sess();
		int CurrentTaskID=tempbean_sess.getCurrentTaskID_Sess();
	    tempbean_sess.getCurrentServiceID_Sess();
		tempbean_sess.getCurrentClassID_Sess();
		CurrentWorkflowID=tempbean_sess.getCurrentWorkflowID_Sess();
		int CurrentRoleID=tempbean_sess.getCurrentRoleID_Sess();
		int CurrentListID=tempbean_sess.getCurrentListID_Sess();
	    tempbean_sess.getCurrentStatus_Sess();
	    tempbean_sess.getCurrentFormID_Sess();
		int CurrentStep=tempbean_sess.getCurrentStep_Sess();
		int CurrentSortnum=tempbean_sess.getCurrentSortnum_Sess();
		int CurrentManagerID=tempbean_sess.getCurrentManagerID_Sess();
		HistoryYear=tempbean_sess.getHistoryYear_Sess();
		int CurrentDocReadonly=tempbean_sess.getCurrentDocReadonly_Sess();
		tempbean_sess.getWorkFlowType_Sess();
		tempbean_sess.getTodoTasks_Sess();
		tempbean_sess.getTodoWorkflows_Sess();
		tempbean_sess.getInfoSign();
		new OAStyleOP(d.addPath(RootRealPath,"RunOffice/styleconfig.xml"),request,UserId_sess,pool);
		SubReadDataOP read=new SubReadDataOP(pool);
		// The department text is emitted later as the userDept script variable.
		String selfdept=SqlSet.getDeptOfMan(UserId_sess,read);
		String dateYMD=Md5.date("yyyy年MM月dd日");
		// User's Chinese name followed by today's date in year-month-day Chinese form; it becomes
		// the addStr script variable.
		String addStr=cnname+dateYMD;
		String yearnd="",md5id="";
		String ProcessStep=request.getParameter("ProcessStep"),sql_v="";
		// Unique client-side file name: username, a 12-digit yyMMddHHmmss stamp, then
		// Math.round(random*999), which is 0 to 999. The extension is appended only after
		// FormSpecail supplies FileType.
		String localfilename=username+Md5.date("yyMMddHHmmss")+Math.round(Math.random()*999);
		String ctrltype="",allpermit="",ctrlname="",ctrlvalue="",ctrlwriter="",ctrlwritetime="",FileType="";
		String[][] fileArray=null;
		int rowCount=0,counter=0,found=0,fjpermit=0;
		String ifhavezw="",ifhaveTif="",downdoc="";
		int permit=1;
		String gwlist="",ifHaveDmtZw="";
		
		// History mode reads from GWLIST followed by HistoryYear's digits. The normal mode uses
		// GWLIST unless gwtab overrides it.
		if (Current.equals("toQueryHistory"))
		{
			gwlist="GWLIST"+HistoryYear;
		    String wfstatus="";
		}
		else
		{
			gwlist="GWLIST";
			String wfstatus=" and wf.debug=0 ";
		    String gwtab=IncString.formatNull(request.getParameter("gwtab"));
			// The override applies only to names longer than four characters made of letters,
			// digits, underscores and dots. For example, "GWLIST_A" (8 characters) is used, while
			// "GWL" (too short) or "a b" (space) leaves GWLIST.
			if (gwtab.length()>4 && gwtab.matches("[A-Za-z0-9_.]+"))
			{
				gwlist=gwtab;
			}
			yearnd=Md5.date("yyyy");
			String statisticTable="GWBROWSESHOT_"+yearnd;
			String switchStatisticTable="GWPROCESS_"+CurrentWorkflowID+"_"+yearnd;
		}
	      
		// Loading image, absolutely positioned and hidden until the script below centres and shows
		// it.
		out.println("<div id=\"img\" name=\"name\" style='position: absolute; display:none;z-Index:999999'>");
		out.println("<img src=\"images/temp.gif\" width=168 height=44 name=\"picture\"  BORDER=0></div>");
		int roleId=read.queryRoleId(CurrentTaskID,UserId_sess,CurrentRoleID,CurrentWorkflowID);
		if(roleId!=-1){int queriedRoleID=roleId;}else{int queriedRoleID=0;}
		String workflowtype=SqlSet.getWorkflowType(CurrentWorkflowID,read);
		// A null workflow type ends the page after the session script and the hidden image.
		if (workflowtype==null) {
			return;
		}
		// An empty type defaults to "solid"; the result is stored in both tempbean_sess and GwSign
		// under WorkFlowType.
		if (workflowtype.equals("")){workflowtype="solid";}
		tempbean_sess.setWorkFlowType_Sess(workflowtype);
		MyGw.setVar("WorkFlowType", workflowtype);
		String formbody=SqlSet.getWFormBody(CurrentWorkflowID,read);
		if(formbody==null){
			out.println("<font style='font-size:12px'>公文摸板不存在或文件信息有错！</font>");
			return;
		}
		// The form body is printed before getLoadFile's upload form. When the body holds a single
		// form, it is document.forms(0) and the upload form is forms(1), which the VBScript
		// routines address as document.forms(1).runocx.
		out.println(formbody);
		out.println(ShowFormBody.getLoadFile(request));
		out.println("<script language=\"javascript\">");
		// Centres the image: half the client height minus 30 down, and half of scrollLeft plus
		// width minus 100 across. heartBeat repeats this every 500 ms so the image follows
		// scrolling.
		out.println("  img.style.top=parseInt(document.body.scrollTop)+parseInt(document.body.clientHeight)/2-30;");
		out.println("  img.style.left=(parseInt(document.body.scrollLeft)+parseInt(document.body.clientWidth))/2-100;");
		out.println("  img.style.display=\"\"");
		out.println("  window.onload=DisplayValue;");
		out.println("");
		out.println("function heartBeat()");
		out.println("{");
		out.println("  img.style.top=parseInt(document.body.scrollTop)+parseInt(document.body.clientHeight)/2-30;");
		out.println("  img.style.left=(parseInt(document.body.scrollLeft)+parseInt(document.body.clientWidth))/2-100;");
		out.println("}");
		out.println("");
		out.println("action = window.setInterval(\"heartBeat()\",500);");
		out.println("");
		out.println("function DisplayValue()");
		out.println("{  ");
		out.println("   var i,found,newoption;");
		out.println("   var form1;");
		out.println("   form1=document.forms[0];");
		// Zero-size file input kept off-screen behind the form; DisplayValue adds it together with
		// the hidden action fields.
		out.println("   form1.insertAdjacentHTML(\"Beforeend\", \"<input type=file name='Run_Doc' id='Run_Doc'  style='position:relative;top:-150; left:-150;width:0;height:0;z-index:-1;'>\"); ");
		out.println("   form1.insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='doccontent' >\");");
		out.println("   form1.insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='actiontotaskid'>\");");
		out.println("   form1.insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='clerkid'>\");");
		out.println("   form1.insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='actiontype'>\");");
		out.println("   form1.insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='actionid'>\");");
		out.println("   form1.insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='ifhavezw' id='ifhavezw'>\"); ");
		FormSpecail Fsp=new FormSpecail(pool);
		// SetCtrlValue returns script statements that run inside DisplayValue and also fills
		// FormSpecail's public fields. That is why those fields are read only after this call.
		String valueStr= Fsp.SetCtrlValue(tempbean_sess,gwlist,ProcessStep,workflowtype);
		out.println(valueStr);
		ifhaveTif=Fsp.ifhaveTif;
		ifhavezw=Fsp.ifhavezw;
		fjpermit=Fsp.fjpermit;
		md5id=Fsp.md5id;
		FileType=Fsp.FileType;
		CurrentDocReadonly=Fsp.CurrentDocReadonly;
		ifHaveDmtZw=Fsp.ifHaveDmtZw;
		downdoc=Fsp.downdoc;
		// Approval project data is added only when FormSpecail flags the form with ifspxm; spmonth
		// holds the full Chinese date, not just a month.
		if (Fsp.ifspxm)
		{
			out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden id=spdwname name=spdwname value='"+Fsp.spdwname+"'>\");");
			out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden id=spxmname name=spxmname value='"+Fsp.spxmname+"'>\");");
			out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden id=spyear name=spyear value='"+Md5.date("yyyy")+"'>\");");
			out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden id=spmonth name=spmonth value='"+Md5.date("yyyy年MM月dd日")+"'>\");");
			out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden id=SJPTSPBH name=SJPTSPBH value='"+Fsp.SJPTSPBH+"'>\");");
		}
		// FileType becomes the extension: "doc" gives name.doc, and an empty FileType leaves a
		// trailing dot.
		localfilename=localfilename+"."+FileType;
		// Collects the list, step, workflow, pool, target path and file names that
		// PrepareDownFtpFile.ExecDownFtp needs to stage the body file.
		ParamSet param=new ParamSet();
		param.setListid(CurrentListID);
		param.setLocalFileName(localfilename);
		param.setMd5id(downdoc);
		param.setPool(pool);
		param.setStep(CurrentStep);
		param.setUrl(CurrentFtpUrl);
		param.setWorkflowid(CurrentWorkflowID);
		param.setFileType(FileType);
		// An existing list entry with a stored document reuses downdoc. With a body it stages the
		// file and emits downword() on success; without one it stages downdoc plus ".tif".
		if(CurrentListID>0&&!downdoc.equals("")){
			if (ifhavezw.equals("have"))
			{
				if(PrepareDownFtpFile.ExecDownFtp(param)){
					out.println("downword();");
				}
			} 				
			else
			{
				param.setMd5id(downdoc+".tif");
				PrepareDownFtpFile.ExecDownFtp(param);
			}
		}else {
			// With no stored document, a body comes from the news-draft handler or from the
			// "newdoc.doc" template. Only a successful staging emits downword(), and a form
			// without a body just hides the loading image.
			if (ifhavezw.equals("have")){
				boolean toFtpSuccess=false;
				if(Fsp.isNewsDraft){
					try {
						Fsp.toDealNewsZwAndFj(localfilename);
						toFtpSuccess=true;
					}catch(Exception e){
						e.printStackTrace();
						out.println("alert(\"正文加载失败！\");");
					}
				}else {
					param.setMd5id("newdoc.doc");
					toFtpSuccess=PrepareDownFtpFile.ExecDownFtp(param);
				}
				if (toFtpSuccess){
					out.println("downword();");
				}
			}else {
				out.println("img.style.display=\"none\";");
			}
		}
		// Fixed hidden fields; userFlag is the user's name followed by the yyyy-MM-dd date.
		out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='SPJG' id='SPJG'>\"); ");
		out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='mobileAlert' id='mobileAlert'>\");  ");		
		out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='writername' id='writername' value='"+cnname+"'>\");  ");
		out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='userFlag' id='userFlag' value='"+cnname+Md5.date("yyyy-MM-dd")+"'>\");");
		
		out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='adviceFlag' id='adviceFlag' value='"+Fsp.adviceFlag+"'>\");");
		out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='secondAdviceFlag' id='secondAdviceFlag' value='"+Fsp.secondAdviceFlag+"'>\");");
		out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='threeAdviceFlag' id='threeAdviceFlag' value='"+Fsp.threeAdviceFlag+"'>\"); ");
	    // doccontent and md5id both carry FormSpecail's md5id, and listid and listid_hidden both
	    // carry CurrentListID.
	    out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='doccontent' value='"+md5id+"'>\");");
		out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='md5id' value='"+md5id+"'>\");");
		out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='listid' value='"+CurrentListID+"'>\");");
		out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='sourceid_hidden' value='"+CurrentManagerID+"'>\");");
		out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='listid_hidden' value='"+CurrentListID+"'>\");");
		out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='workflowid_hidden' value='"+CurrentWorkflowID+"'>\");");
		out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='sortnum_hidden' value='"+CurrentSortnum+"'>\");");
		out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='current_hidden' value='"+Current+"'>\");");
	
		out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name='WordDocRO' value='"+CurrentDocReadonly+"'>\");");
	    out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name=ifHaveDmtZw id=ifHaveDmtZw value='"+ifHaveDmtZw+"'>\"); ");
	    out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name=localfilename value='"+localfilename+"'>\");  ");
	    // The empty signcontrols field is added only when the piShiUseHandWrite setting is on.
	    if(UserVar.getbVal("piShiUseHandWrite")){//手写签名标记
	    	out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<input type=hidden name=signcontrols id=signcontrols value=''>\");");
	    }
	    // GwSign's list hiddens are embedded inside a double-quoted script string passed to
	    // insertAdjacentHTML.
	    out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \""+MyGw.getMyListHiddens()+"\");");
	    out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\", \"<textarea id='batchsendxml' name='batchsendxml' style='display:none'></textarea>\");");
	    // Closes DisplayValue, the onload handler opened above.
	    out.println("}//function");
		out.println("var subwindow;");
		//查看word正文
		out.println("function openWord()");
		out.println("{  ");
		out.println("    parent.ShowZW();");
		out.println("    return true;");
		out.println("}");
		out.println("function Showgongwenziliao()");
		out.println("{  ");
		// Opens the material dialog for the same localfilename, using the permit stored in
		// specialGongwen under "gongwenziliao".
		out.println("	window.showModalDialog(\"gwfjiframe.jsp?localfilename="+localfilename+"&permit="+Fsp.specialGongwen.get("gongwenziliao")+"&type=gongwenziliao&\"+sessionParmStr);");
		out.println("}");
		out.println("function adviceAdd()");
		out.println("{}");
		out.println("function Showgongwenyuanwen()");
		out.println("{	");
		out.println("	window.open(\"RunTrace/article.jsp\");");
		out.println("}");
		out.println("function ShowFJ()");
		out.println("{	");
		out.println("	window.showModalDialog(\"gwfjiframe.jsp?localfilename="+localfilename+"&permit="+fjpermit+"&\"+sessionParmStr);");
		// showModalDialog blocks until the dialog closes. With attachment permit 2, ShowFJ then
		// reloads the attachment list into ifrm1 if the add_fujianlist element exists.
		if (IncString.formatInt(fjpermit+"")==2)
		{
			out.println("if(document.all.add_fujianlist!=null)");
			out.println("{	");
	        out.println("	ifrm1.location.replace(\"ifrmDeal.jsp?type=fujianlist&localfilename="+localfilename+"&\"+sessionParmStr);");
			out.println("}");
		}
		out.println("}");
		
		out.println("</script>");
		out.println("<script language=\"javascript\" src=\"css/event.js\"></script>");
		out.println("<script language=\"javascript\" src=\"seldate/js/setday.js\"></script>");
		// Hidden iframe ifrm1 receives the background requests: file deletion, attachment list and
		// read registration.
		out.println("<iframe frameborder=1 style=\"width=0;height:0\" style=\"display:none\" id=ifrm1></iframe>");
		out.println("<script language=javascript>");
		// Page-wide script variables read by event.js, setday.js and the form's own handlers.
		out.println("	var isSignNameByHand ="+UserVar.getbVal("signNameByHand")+";");
		out.println("	var prefixCtrl =\""+""+"\";");//前缀
		out.println("	var userID =\""+UserId_sess+"\";");
		out.println("	var userFlag =\""+UserVar.yhEname+"\";");
		out.println("	var userCname =\""+cnname+"\";");
		out.println("	var userDept =\""+selfdept+"\";");
		out.println("	var dateYMD =\""+dateYMD+"\";");
		// When oaaaa_user is empty, SystemUser holds a warning text instead of the user name;
		// either value is shown in the status bar below.
		if (oaaaa_user.equals(""))
		 out.println("	var SystemUser=\"你是非法用户 请与13800000000联系！\"");
		else
		 out.println("	var SystemUser=\""+UserVar.oaaaa_user+"\"");
		 
		out.println("	var addStr =\""+addStr+"\";");
		out.println("	var localfilename =\""+localfilename+"\";");
		out.println("	var CurYear =\""+Md5.date("yyyy")+"\";");
		out.println("	var CurMonth =\""+Md5.date("MM")+"\";");
		out.println("	var CurDay =\""+Md5.date("dd")+"\";");
		out.println("	var onlyManOrDept =\""+""+"\";");
		out.println("	var curWorkflowID =\""+CurrentWorkflowID+"\";");
		Workflow WF=new Workflow(pool);
		// Builds the cpm array from the workflow and role. The try block keeps the page working
		// when setMustWriteBgColor is not defined.
		out.println("	var cpm=new Array("+WF.getScriptArrayStr(CurrentWorkflowID,CurrentRoleID)+");\r\n");
		out.println("	try{setMustWriteBgColor(cpm);}catch(e){}\r\n");
		out.println("	window.status=\"授权用户：\"+SystemUser; ");
		// Asks deleteFtp.jsp through ifrm1 to remove the server copy named localfilename; both
		// downword routines call it after downloading.
		out.println("function deleteFtpFile()");
		out.println("{	");
		out.println("	ifrm1.location.replace(\"deleteFtp.jsp?remotefile="+localfilename+"\")");		
		out.println("}");
		out.println("function writeHTML(ref)");
		out.println("{	");
		out.println("	document.writeln(ref);");
		out.println("}");
		out.println("function _isHaveNewSign()");
		out.println("{");
		out.println("	return false;");
		out.println("}");
		// Registers that the body was read by loading DocDealXml.jsp with the session parameters;
		// showWordDoc calls it only for CurrentDocReadonly 2.
		out.println("function registerReadZW()");
		out.println("{");
		out.println("	try{");
		out.println("		frames(\"ifrm1\").location.replace(\"DocDealXml.jsp?\"+sessionParmStr);");
		out.println("	}catch(e){}");
		out.println("}");
		out.println("</script>");
		out.println("<script language=\"vbscript\">");
		// Transfer routines are defined only when FormSpecail reports ifHaveDmtZw as "yes". The
		// sendFileType setting picks HTTP transfer through the control's ajax methods or FTP
		// settings taken from UserVar.
		if (ifHaveDmtZw.equals("yes"))
		{
			String downHttp=d.addHttpPath(rootUri,"RunOffice/docfile/"+localfilename);
			if(UserVar.getVal("sendFileType").equals("ajax")){
				out.println("sub uploadfile()");
				out.println("	dim returnV ");
				// The control returns 0 on success; only then is sendto() called to submit the
				// form.
				out.println("	returnV =document.forms(1).runocx.uploadByLuaishengJIA(\""+receiveUrl+"\",\""+localfilename+"\")");
				out.println("	if  returnV=0 then");
				out.println("		sendto()");
				out.println("	else");
				out.println("		exit sub ");
				out.println("	end if");
				out.println("end sub");
				
				out.println("sub downword()");
				out.println("	On Error Resume Next");
				out.println("	document.forms(0).ifhavezw.value=\"have\"");
				// A 0 result applies the read-only flag and deletes the server copy; any other
				// result shows a download failure message and leaves the copy.
				out.println("	if(document.forms(1).runocx.downByLuaishengJIA(\""+downHttp+"\",\""+localfilename+"\")=0) then");
				out.println("		document.forms(1).runocx.readonly="+CurrentDocReadonly+""); 	    //只读设置
				out.println("		deleteFtpFile()");
				out.println("	else");
				out.println("		msgbox \"文件下载失败！！ \"");
				out.println("	end if");
				out.println("	img.style.display=\"none\"");
				out.println("end sub");
			}else {
			// In FTP mode the address, folder and user name come from the ftp_ip, ftpdir and
			// dominoname settings.
			String ftpSite=UserVar.getVal("ftpdir");
			String dominoname=UserVar.getVal("dominoname");
			String ftp_ip=UserVar.getVal("ftp_ip");
			out.println("sub uploadfile()");
			out.println("	document.forms(1).runocx.remoteaddress=\""+ftp_ip+"\"");//ftp地址
			out.println("	document.forms(1).runocx.remotedir=\""+ftpSite+"\"");//ftp文件夹
			out.println("	document.forms(1).runocx.username=\""+UserVar.getVal("dominoname")+"\"");//ftp用户名
			out.println("	document.forms(1).runocx.localfile=\""+localfilename+"\"");//本地文件名
			out.println("	document.forms(1).runocx.remotefile=\""+localfilename+"\"");//远程文件名
			// If the earlier transfer did not complete, the upload is refused with a message
			// asking the user to process the document again.
			out.println("	if document.forms(1).Runocx.transferprocess=false  then");
			out.println("		msgbox \"正文没能下载成功，所以无法发送，请重新处理！\"");
			out.println("		exit sub");
			out.println("	end if");
			// Upload reads the file from the c:\rundoc folder, while the remote name stays the
			// bare localfilename.
			out.println("	document.forms(1).runocx.localfile=\"c:\\rundoc\\"+localfilename+"\"");
			out.println("	if  document.forms(1).runocx.uploadfile=true then");
			out.println("		sendto()");
			out.println("	else");
			out.println("	exit sub");
			out.println("	end if");
			out.println("end sub");

			out.println("sub downword()");
			out.println("	On Error Resume Next");
			out.println("	document.forms(0).ifhavezw.value=\"have\"");
			out.println("	document.forms(1).runocx.username=\""+dominoname+"\"");//ftp用户名
			out.println("	document.forms(1).runocx.remoteaddress=\""+ftp_ip+"\"");//ftp地址
			out.println("	document.forms(1).runocx.remotedir=\""+ftpSite+"\"");//ftp文件夹
			out.println("	document.forms(1).runocx.readonly=\""+CurrentDocReadonly+"\"");//只读设置
			out.println("	document.forms(1).runocx.remotefile=\""+localfilename+"\"");//远程文件名
			out.println("	document.forms(1).runocx.localfile=\""+localfilename+"\"");//本地文件名
			out.println("	document.forms(1).runocx.downdocument");
			out.println("	deleteFtpFile()");			
			out.println("	img.style.display=\"none\"");
			out.println("end sub");
			}
			// showWordDoc is defined only when the form has a body; it passes the user's name to
			// the control as both worduser and UserInitials.
			if (ifhavezw.equals("have"))
			{
				out.println("sub showWordDoc()");
				out.println("	On Error Resume Next");
				out.println("	document.forms(1).runocx.worduser =\""+cnname+"\"");		
				out.println("	document.forms(1).runocx.UserInitials =\""+cnname+"\"");//设置签名
				out.println("	document.forms(1).runocx.localfile=\""+localfilename+"\"");//文件名
	    		if(UserVar.getbVal("notdisplayhenjy")){
	    			out.println("document.forms(1).runocx.notdisplayhenjy=\"yes\"");//不显示痕迹签名
	    		}
				// A read-only value of 2 additionally records the read before the document is
				// shown.
				if (CurrentDocReadonly==2){
				out.println("registerReadZW()");
				}
				out.println("	document.forms(1).runocx.viewdocument");
				out.println("end sub");
			}
		}
		out.println("</script>");
		
	}
 	/**
 	 * Returns the hidden multipart form holding the runocx control and two script helpers,
 	 * upfileforFtp and downfileforFtp. The helpers use the same sendFileType choice as doGet;
 	 * doGet prints this output right after the form body.
 	 */
 	public static String getLoadFile(HttpServletRequest request)
	{
 		String ftpSite=UserVar.getVal("ftpdir");
 		String dominoname=UserVar.getVal("dominoname");
		String ftp_ip=UserVar.getVal("ftp_ip");
    	String ver=UserVar.getVal("ocxVersion");
		// A null or blank ocxVersion setting falls back to the built-in version string in the
		// CODEBASE.
		if(ver==null || ver.trim().equals("")){
			ver= "10,1,0,14";
		}
		StringBuffer s_buff=new StringBuffer("");
		s_buff.append("<form id=uploaddoc method=post enctype='multipart/form-data'>\r\n");
		s_buff.append("<div style=\"width:1;height:1;display:\">\r\n");
		s_buff.append("<OBJECT ID=\"runocx\"\r\n");
		s_buff.append("CLASSID=\"CLSID:FC5B9BE9-134C-42B2-9F52-B4775660EEBB\"\r\n");
		s_buff.append("CODEBASE=\"control/luaisheng.cab#version="+ver+"\"  style='HEIGHT: 0px; LEFT: 0px; TOP: 0px; WIDTH: 0px'>\r\n");
		
		s_buff.append("</OBJECT>\r\n");	
		s_buff.append("<div>\r\n");
		s_buff.append("</form>\r\n");
		
		
		s_buff.append("<script language=\"javascript\">\r\n");
		Html htm=new Html(request);
		String rootUri =htm.getAppHttp();
		String receiveUrl=d.addHttpPath(rootUri,"SaveAjaxFile");//ajax方式的文件接收地址
		String downHttpUrl=d.addHttpPath(rootUri,"RunOffice/docfile/");
		
		// Ajax helpers return true only when the control returns 0. Upload ignores remotefile, and
		// download appends remotefile to the docfile URL.
		if(UserVar.getVal("sendFileType").equals("ajax")) {
		s_buff.append("function upfileforFtp(remotefile,localfile){\r\n");
		s_buff.append("        document.all.runocx.localfile=localfile;\r\n");
		s_buff.append("      \treturn document.all.runocx.uploadByLuaishengJIA(\""+receiveUrl+"\",localfile)==0\r\n");
		s_buff.append("}	\r\n");
		s_buff.append("function downfileforFtp(remotefile,localname){\r\n");
		s_buff.append("        return document.all.runocx.downByLuaishengJIA(\""+downHttpUrl+"\"+remotefile,localname)==0;\r\n");
		s_buff.append("}\r\n");
		}else {
			// The FTP helpers set the address, folder and user on every call, so no earlier call
			// has to configure the control. The upload helper returns uploadfile()'s result, while
			// the download helper returns nothing.
			s_buff.append("function upfileforFtp(remotefile,localfile){\r\n");
			s_buff.append("\tdocument.all.runocx.remoteaddress=\""+ftp_ip+"\";\r\n");
			s_buff.append("\tdocument.all.runocx.remotedir=\""+ftpSite+"\";\r\n");
			s_buff.append("\tdocument.all.runocx.username=\""+dominoname+"\";\r\n");//获取用户名
			s_buff.append("\tdocument.all.runocx.remotefile=remotefile;\r\n");
			s_buff.append("        document.all.runocx.localfile=localfile;\r\n");
			s_buff.append("      \treturn document.all.runocx.uploadfile();\r\n");//返回函数值
			s_buff.append("}\r\n");
			
			s_buff.append("function downfileforFtp(remotefile,localname){\r\n");
			s_buff.append("	document.all.runocx.remoteaddress=\""+ftp_ip+"\";\r\n");
			s_buff.append("	document.all.runocx.remotedir=\""+ftpSite+"\";\r\n");
			s_buff.append("	document.all.runocx.username=\""+UserVar.getVal("dominoname")+"\";\r\n");		//获取用户名
			s_buff.append("	document.all.runocx.remotefile=remotefile;\r\n");
			s_buff.append("  document.all.runocx.localfile=localname;\r\n");     
			s_buff.append("	document.all.runocx.downdocument();\r\n");
			s_buff.append("}\r\n");
		}
		s_buff.append("</script>\r\n");	
		return s_buff.toString();		
	}
}
