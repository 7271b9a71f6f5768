/*
 * Renders a configurable record-list page as a servlet and keeps the per-app dispatcher class in
 * the database. doGet reads one configuration row from the app table, or from its _develop copy
 * for developer sessions. It builds the menu links, then gets a dispatcher whose class is fetched
 * as a blob and recompiled from stored source if loading fails. It then runs loadBefore and fills
 * one variable hash from system values, request parameters and declared variables. Last, it
 * renders through DataListView, optionally with a temporary template file, and emits hidden inputs
 * and loadAfter output.
 */
package com.hr.plat.common;

import com.hr.basic.Parm;
import com.hr.data.Session_Bean;
import com.hr.dataAdmin.DataItem;
import com.hr.plat.strus.CommonParm;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.d;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**<p>Title: 记录列表实现 </p>
 * <p>支持两种方式一是有固定的结构，二是有模板化 RecordList?appUniqueID=appUniqueID值&templCode=模板代码(列表处理)</p>
 */
public class RecordList extends HttpServlet {

    //Initialize global variables
    private static final String CONTENT_TYPE = "text/html; charset=GBK";

    Class ExecClass=null;
    String getExecJs="";

	/**
	 * Turns each menu entry into an anchor prefixed by two non-breaking spaces and returns an
	 * empty string when there is no menu list. Javascript entries are emitted only with a
	 * non-empty name, and other entries only with a non-empty href.
	 */
	private String buildMenuString(HttpServletRequest request, String appSign, Object pool) {
		String menuString = "";
		DataItem item = new DataItem(pool);
		List li = item.getMenuArr(appSign);
		if (li != null) {
			for (int j = 0; j < li.size(); j++) {
				MyList mli = (MyList) li.get(j);
				String menuName = mli.get("name", "");
				String displayCondition = mli.get("displayCondition", "");
				String actiontype = mli.get("actiontype", "");
				if (actiontype.equalsIgnoreCase("javascript")) {
					String javascript = mli.get("javascript", "");
					if (!menuName.equals(""))
						menuString += "&nbsp;&nbsp;" + "<A href='javascript:" + javascript + "'><font color='#90001A'>" + menuName + "</font></A>";
				} else {
					String href = mli.get("href", "");
					String target = mli.get("target", "_blank");
					// A stored target becomes an attribute, e.g. _blank gives " target='_blank' ";
					// an empty stored target stays empty, so no attribute is written.
					if (target != null && !target.equals(""))
						target = " target='" + target + "' ";
					if (!href.equals(""))
						menuString += "&nbsp;&nbsp;" + "<A href='" + href + "' " + target + "><font color='#90001A'>" + menuName + "</font></A>";
				}
			}
		}
		return menuString;
	}
    private StrusDataSet loadDataSet(Object pool){
    	return null;
    }
    /**
     * Doubles single quotes so the value can sit inside a single-quoted SQL literal, e.g. O'Neil
     * becomes O''Neil; null is returned as is and becomes the text null when concatenated.
     */
    private static String quoteSqlValue(String value){
    	return value==null?null:value.replace("'","''");
    }
    /**更新Java源码信息
     * @param userId
     * @param DataListAppUniqueID
     * @param packageN
     * @param classN
     * @param classSaveName
     * @param op
     */
    public static void updateJAVAcodeInfo(int userId,String DataListAppUniqueID,String packageN,String classN,String classSaveName,BaseDataOP op)
    {
    	// Touches only the _develop row that this user has checked out; userId is an int and is
    	// inserted unquoted.
    	String sql="update "+CommonParm.getDevelopingDataListAppTab()+"_develop"+" set javaPackage='"+quoteSqlValue(packageN)+"'"+",javaClassName='"+quoteSqlValue(classN)+"'"+",classSaveName='"+quoteSqlValue(classSaveName)+"'"+" where id='"+quoteSqlValue(DataListAppUniqueID)+"' and checkoutuser="+userId;
        op.ExecSql(sql);
    }
    /**
     * With userId -1 the blob goes to the main table, matched by id alone; any other id targets
     * the _develop table limited to that checkout user. Errors are printed, not rethrown, so
     * callers are not told of a failed write.
     */
    public static void updataJAVAClass(int userId,String DataListAppUniqueID,File classFile,BaseDataOP op){
    	FileInputStream in=null;
    	try{
    		in=new FileInputStream(classFile);
    		String tablename=CommonParm.getDevelopingDataListAppTab();
    		String wheresql="where id='"+quoteSqlValue(DataListAppUniqueID)+"'";
    		if(userId!=-1){
    			tablename=tablename+"_develop";
    			wheresql=wheresql+" and checkoutuser="+userId;
    		}
    		op.UpdateBlob(wheresql,tablename,"ExecClass",in);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}finally{
    		try{
    			if(in!=null){in.close();}
    		}catch(Exception ex){
    		}
    	}
    }
	/**
	 * Delegates with userId -1.
	 */
	public static DocumentEventDispatcher getDocumentEventDispatcher(int type, String classSaveName, String javaPackageName, String javaClassName, String appDir, String appUniqueID, BaseDataOP op) throws Exception {
		return getDocumentEventDispatcher(type,classSaveName, javaPackageName, javaClassName, appDir, appUniqueID, op,-1);
	}
    /**得到动态执行类对象
     * @param type 默认对象类型：1 Info表单, 2 List列表, 3 Report报表
     * @param classSaveName 持久化类名
     * @param javaPackageName java包名
     * @param javaClassName java类名
     * @param appDir 应用的根目录
     * @param appUniqueID 应用的id
     * @param op 查询用对象
     * @param userId 该参数存在主要是因为这个功能模块需要接受 _develop和正式用这两种表
     * @throws java.lang.Exception
     * @return DocumentEventDispatcher
     */
    public static synchronized DocumentEventDispatcher getDocumentEventDispatcher(int type,String classSaveName,String javaPackageName,String javaClassName,String appDir,String appUniqueID,BaseDataOP op,int userId)throws Exception{
    	// With an empty classSaveName nothing is loaded and the default dispatcher for the type is
    	// returned.
    	DocumentEventDispatcher docEventImplObj=null;
    	if(classSaveName!=null&&!classSaveName.equals("")){
	    	// Class blob is written to appDir/Tempclass/<appUniqueID>/<classSaveName>; the method
	    	// is synchronized because this directory is cleared and rewritten per call.
	    	File classFile=new File(appDir,"Tempclass/"+appUniqueID+"/"+classSaveName);
	    	if(!classFile.getParentFile().exists()){
	    		classFile.getParentFile().mkdirs();
	    	}else{
	    		// Existing files are deleted first so the exists() checks below only see a file
	    		// written by this call.
	    		File[] filelist=classFile.getParentFile().listFiles();
	    		for(int i=0;i<filelist.length;i++){
	    			filelist[i].delete();
	    		}
	    	}
	    	String tablename=CommonParm.getDevelopingDataListAppTab();
	    	// doGet appends _develop to classSaveName for developer sessions, which switches the
	    	// read to the developer's checked-out row.
	    	if(classSaveName.endsWith("_develop"))	tablename=tablename+"_develop";
	    	String sql="select ExecClass from "+tablename+" where id='"+quoteSqlValue(appUniqueID)+"'"+(tablename.endsWith("_develop")?" and checkoutuser="+userId:"");
	    	op.getBlobToFile(sql,classFile.getAbsolutePath());
	    	// If the developer's row gave no file, the class is read from the main table by id
	    	// only, using the table name cut before _develop.
	    	if(!classFile.exists()){
	    		if(tablename.endsWith("_develop")){
	    			tablename=tablename.substring(0,tablename.indexOf("_develop"));
	    			sql="select ExecClass from "+tablename+" where id='"+quoteSqlValue(appUniqueID)+"'";
	    	    	op.getBlobToFile(sql,classFile.getAbsolutePath());
	    		}
	    	}
	    	if(classFile.exists()){
	    		// Package is joined with a dot only when non-empty, e.g. com.x plus Foo gives
	    		// com.x.Foo.
	    		String fullClassName=javaClassName;
	    		if(!javaPackageName.equals("")) fullClassName=javaPackageName+"."+javaClassName;
	    		Object javaObject=null;
	    		try{
	    			javaObject=JAVABuildUtil.loadJAVAClass(fullClassName, classFile);
	    		}catch(Exception ex){
	    			Log.error("重新编译类！",ex);
		    		String[] infoArr=getListSet(appUniqueID,op);
					String _javaCode=IncString.formatNull(infoArr[8]);
	    			if(!_javaCode.equals("")){
	    				File _javaFile=new File(appDir,"Tempclass/"+appUniqueID+"/"+javaClassName+".java");
	    				File _classFile=new File(appDir,"Tempclass/"+appUniqueID+"/"+javaClassName+".class");
	    				String RootRealPath=IncString.basePath(appDir);
		    			JAVABuildUtil javabuildutil=new JAVABuildUtil(RootRealPath);
						javabuildutil.writeJavaFile(_javaFile,_javaCode);
						javabuildutil.execJAVAC(_javaFile);
			    		javaObject=JAVABuildUtil.loadJAVAClass(fullClassName, _classFile);
			    		//把正确的类更新到数据库里面去
			    		updataJAVAClass(-1,appUniqueID,_classFile,op);
	    			}
	    		}
	    		// A null or foreign object raises an exception rather than falling back to a
	    		// default dispatcher.
	    		if(javaObject instanceof DocumentEventDispatcher) docEventImplObj=(DocumentEventDispatcher)javaObject;
	    		else throw new Exception("接口代码必须继承 com.hr.plat.common.DocumentEventDispatcher");
	    	}
    	}
    	// Types 1, 2 and 3 map to the Info, List and Report dispatchers; any other value gets the
    	// base class.
    	if(docEventImplObj==null){
    		if(type==1){
    			docEventImplObj=new InfoDocumentEventDispatcher();
    		}else if(type==2){
    			docEventImplObj=new ListDocumentEventDispatcher();
    		}else if(type==3){
    			docEventImplObj=new ReportDocumentEventDispatcher();
    		}else{
    			docEventImplObj=new DocumentEventDispatcher();
    		}
    	}
    	return docEventImplObj;
    }
    /**
     * Overwrites the file with the platform default charset and rethrows any write error.
     */
    public static void writeTxtFile(File saveFileName,String contentCode)throws Exception{
		FileWriter write=null;
		try{
    		write=new FileWriter(saveFileName);
    		write.write(contentCode);
		}catch(Exception ex){
			throw ex;
		}finally{
			try{
	    		write.close();
			}catch(Exception ex){
			}
		}
    }
    /**更新信息
     * @param userId
     * @param DataListAppUniqueID
     * @param subtype
     * @param op
     * @param clobField
     * @param clobValue
     */
	public static void updateListInfo(int userId, String DataListAppUniqueID, String subtype, BaseDataOP op,String clobField,String clobValue) {
		// Without a subtype nothing is written; otherwise the clob goes only to the user's
		// _develop row.
		if(subtype==null||subtype.equals("")) return;
		String tabName=CommonParm.getDevelopingDataListAppTab()+"_develop";
		op.UpdateClob("where id='" + quoteSqlValue(DataListAppUniqueID) + "' and checkoutuser="+userId, tabName, clobField, clobValue);
	}
	/**列表应用表中要查询的字段
	 * @return
	 */
	public static String getSelectFieldInDataListAppTab(){
		// Column order fixes the indexes callers use: 0 rowNumber up to 10 version, with
		// javaPackage at 6, javaClassName at 7, javacode at 8 and classSaveName at 9. getListSet
		// appends the table name as index 11.
		return "rowNumber,title,menuXml,fieldDisplayXml,ExecJs,ExecDataSet,javaPackage,javaClassName,javacode,classSaveName,version";
	}
	/**从正式表中读取列表配置信息
	 * 这个方法是给外部调用其接口
	 */
	public static String[] getListSet(String appUniqueID,BaseDataOP op){
		// Reads the main table; userId -1 adds no checkout filter.
		return getListSet(appUniqueID,CommonParm.getDevelopingDataListAppTab(),op,-1);
	}
 	/**
 	 * @param appUniqueID
 	 * @param tabname dataListAppTab、dataListAppTab+"_develop"
 	 * @param op
 	 * @param userid 如果查询开发对象必须指定用户ID，-1,表示正式表中读数据
 	 * @return
 	 */
 	public static String[] getListSet(String appUniqueID,String tabname,BaseDataOP op,int userid){
 		//单引号转义，防止SQL注入
 		String safeAppUniqueID=appUniqueID==null?null:appUniqueID.replace("'","''");
		String sql="select "+getSelectFieldInDataListAppTab()+",'" + tabname + "' from " + tabname + " where id='" + safeAppUniqueID + "'";
 		if(tabname.endsWith("_develop"))	sql=sql+" and checkoutuser="+userid;
 		String[][] values=op.queryRowAndCol(sql);
		int len=values==null?0:values.length;
		// A developer with no checked-out row falls back to the main table.
		if(len<1&&tabname.endsWith("_develop")) return getListSet(appUniqueID,op);
		// Only the first row is used; if the main table query is also empty, the same SQL is run
		// through queryRow.
		if(len>0) return values[0];
		else return op.queryRow(sql);
 	}
/**
	 * 用HttpServletRequest 对象传入的appUniqueID值，和模板templCode应用生成录列表页面
	 *
	 * @param request
	 * @param response
	 * @throws javax.servlet.ServletException
	 * @throws java.io.IOException
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Encoding must be set before any parameter is read.
		request.setCharacterEncoding("GBK");
		String configID = request.getParameter("appUniqueID");
		// Page offset defaults to 1 and is passed to writeInfoDocument.
		int req_offset = Parm.getValueInt(request, "req_offset", 1);
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		// Without the session bean only a plain message is written.
		Session_Bean bean_sess = (Session_Bean) request.getSession().getAttribute("bean_sess");
		if (bean_sess == null) {
			out.println("bean_sess is null!");
			return;
		}
		String sign=bean_sess.getOtherPro("isDevelop");//用于编辑平台列表模式显示与否的标记
		boolean isDevelop=sign.equals("true");
		//高级用户,可以把模板的代码通过templCode参数传过来
		String ExecDataSettemplCode = Parm.getValueStr(request, "templCode", "");
		ExecDataSettemplCode = ExecDataSettemplCode.trim();
		File ExecDataSettemplCodeFile = null;
		FileWriter ExecDataSettemplCodeFileWite = null;
		try {
			RequestBean reqBean=new RequestBean(request);
			String RootRealPath=reqBean.getRootRealPath();
			String RootRealPath_http=reqBean.getRootHttpPath();
			Object pool=reqBean.getPool();
			int UserId_sess=reqBean.getUserId_sess();

		    BaseDataOP op =new BaseDataOP(pool);
			String tabName=CommonParm.getDevelopingDataListAppTab();
			if(isDevelop) tabName=tabName+"_develop";
			String[] infoArr =getListSet(configID,tabName,op,UserId_sess);
			String javaPackageName=infoArr[6];
			String javaClassName=infoArr[7];
			String classSaveName=infoArr[9];
			// This suffix is what makes getDocumentEventDispatcher read from the _develop table.
			if(isDevelop) classSaveName=classSaveName+"_develop";

			String appDir=d.addPath(RootRealPath,"RunPlat");
			String appUniqueID=configID;
			// The menuXml column (index 2) serves as the menu's appSign.
			String MenuString = buildMenuString(request, infoArr[2],pool);
			String _fieldDisplayXml = infoArr[3];
			String websiteHTML = IncString.formatNull(infoArr[4]);
			String subtype = Parm.getValueStr(request, "subtype", "");
			// The test-view subtype replaces the stored field layout with XML sent in the request.
			if ("datalisttestview".equals(subtype)) _fieldDisplayXml=Parm.getValueStr(request, "DataListViewxmlVal", "");
			//验证信息<dataListView><indexField ></indexField><Var ></Var><field ></field></dataListView>
			if (_fieldDisplayXml == null || _fieldDisplayXml.equals("")) _fieldDisplayXml = "<dataListView/>";

			DocumentEventDispatcher docEventDispatcher = getDocumentEventDispatcher(2,classSaveName,javaPackageName,javaClassName,appDir,appUniqueID,op,UserId_sess);
			//这里必须执行程序
			String loadBeforeMsg = docEventDispatcher.loadBefore(reqBean);
			if (loadBeforeMsg != null && !loadBeforeMsg.equals("")) {
				out.println(loadBeforeMsg);
				return;
			}
			// Fill order: system values first, then request parameters overwriting equal names,
			// then declared variables overwriting both.
			MyHash globalVar_valueHash = new MyHash();
			//用于放置系统的环境变量信息值；
			CommonParm.setSysVarValue(globalVar_valueHash, reqBean);
			for (Enumeration en = request.getParameterNames(); en.hasMoreElements();) {
				String reqName = (String) en.nextElement();
				globalVar_valueHash.set(reqName, Parm.getValueStr(request, reqName, ""));
			}
			DocumentEventManager docEventManager = new DocumentEventManager(reqBean, docEventDispatcher);

			DataListView datalistop = new DataListView(_fieldDisplayXml);
			datalistop.setDocEventManager(docEventManager);
			DBResultSetDataOP dbresultsetdataop = datalistop.getDbresultsetdataop();
			dbresultsetdataop.setPool(pool);
			dbresultsetdataop.setDocEventManager(docEventManager);
			dbresultsetdataop.setVarValueHash(globalVar_valueHash);
			String[][] varArray = datalistop.getVars();
			int varLen = varArray == null ? 0 : varArray.length;
			for (int i = 0; i < varLen; i++) {
				String varName = varArray[i][0];
				String varType = varArray[i][1];
				String varExpression = varArray[i][2];
				int varsaveflag = IncString.formatInt(varArray[i][3]);
				// Each variable's expression is parsed and then evaluated by type in declaration
				// order, and its result is stored under its name.
				String varValue = dbresultsetdataop.evalVar(varType, dbresultsetdataop.parseVars(varExpression));
				globalVar_valueHash.set(varName, varValue);
			}

			if (ExecDataSettemplCode.equals(""))
				ExecDataSettemplCode = IncString.formatNull(infoArr[5]);
			ExecDataSettemplCode = ExecDataSettemplCode.trim();

			if (!ExecDataSettemplCode.equals("")) {
				// Template text goes to a temporary .htm file in appDir, named from configID. Only
				// its file name is handed to DataListView, which renders against appDir below, and
				// the file is removed in finally.
				ExecDataSettemplCodeFile = File.createTempFile(configID + "RecordListTempl", ".htm", new File(appDir));
				String listDocumentTemplate = ExecDataSettemplCodeFile.getName();
				ExecDataSettemplCodeFileWite = new FileWriter(ExecDataSettemplCodeFile);
				ExecDataSettemplCodeFileWite.write(ExecDataSettemplCode);
				// Flushing before rendering makes the written template readable from the file.
				ExecDataSettemplCodeFileWite.flush();
				datalistop.setListDocumentTemplate(listDocumentTemplate);
				datalistop.setUserDefinaExecDataSettemplCode(ExecDataSettemplCode);
			}
			datalistop.setMenuString(MenuString);
			datalistop.writeInfoDocument(out, new File(appDir), req_offset);
			out.println("<script>");
			//dialog参数信息
			out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\",\"<input type='hidden' name='appUniqueID' id='appUniqueID' value='" + InfoDocumentItem.escapeJavaScript(Parm.htmlEncode(configID)) + "'>\");");
			for (int i = 0; i < varLen; i++) {
				String varName = varArray[i][0];
				String varType = varArray[i][1];
				String varExpression = varArray[i][2];
				int varsaveflag = IncString.formatInt(varArray[i][3]);
				// Only variables flagged 1 are echoed as hidden inputs, so their values come back
				// on the next submit.
				if (varsaveflag == 1) {//变量值传入也回传，则写入表单
					String varValue = globalVar_valueHash.get(varName);
					out.println("document.forms(0).insertAdjacentHTML(\"Beforeend\",\"<input type='hidden' name='" + varName + "' id='" + varName + "'" + " value='" + varValue + "'>\");");
				}
			}
			out.println("</script>");
			// loadAfter runs after the script block, and its message is written only if non-empty.
			String loadAfterMsg = docEventDispatcher.loadAfter(reqBean);
			if(loadAfterMsg!=null&&!loadAfterMsg.equals("")){
				out.println(loadAfterMsg);
			}
		} catch (Exception ex) {
			// Errors are logged and their stack trace is also written into the response.
			Log.error(ex);
			ex.printStackTrace();
			ex.printStackTrace(out);
		}finally{
			try{
				// The writer is closed before the delete, and both run whether or not rendering
				// succeeded.
				if (ExecDataSettemplCodeFileWite != null)
					ExecDataSettemplCodeFileWite.close();
			}catch(Exception ex){}
			if (ExecDataSettemplCodeFile != null)
				ExecDataSettemplCodeFile.delete();
		}
	}

    //Process the HTTP Post request
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// POST is handled exactly like GET.
		doGet(req, res);
	}
    /**
     * @param args
     * @throws java.lang.Exception
     */
    public static void main(String[] args)throws Exception {
        File buildDir=null;
    }
}
