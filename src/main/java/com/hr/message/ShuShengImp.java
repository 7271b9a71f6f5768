/*
 * Imports electronic documents into the workflow document tables from XML. exec takes an uploaded
 * XML and reads its identifier. Three colon-separated parts attach a Gd body file to an existing
 * document; any other shape names a user's email, and a new document is built through
 * insertGwRecord. ParseShuShengXML maps a received XML to form values through a config file,
 * downloading the body and attachments over http(s), then calls insertGwRecord. When no single
 * import workflow exists, the XML is parked per organisation by saveShuShengXMLtoFile, listed by
 * getShuShengXMLList and later imported by ShuShengOKInput.
 */
package com.hr.message;

import bsh.Interpreter;

import com.hr.admin.OrgnizationImpl;
import com.hr.io.BinaryIO;
import com.hr.io.FileUtility;
import com.hr.oa.SaveFormData;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.ParserXMLOP;
import com.hr.util.XMLOp;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.wsgw.FormatUtil;
import com.hr.wsgw.WSGWList;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.jdom.Element;

/**
   <p>功能：数生接口类导入公文</p>
   <p>类名：ShuShengImp</p>
 */
public class ShuShengImp {
	
	/**
	 * Looks up the company of a fixed user and prints index 1 of the result as the org id, keeping
	 * "1" when getUserCompany returns null.
	 */
	public static void main(String[] args) throws Exception {
		int userid = 11451;
		OrgnizationImpl orgop = new OrgnizationImpl(null);
		String[] companyinfo = orgop.getUserCompany(userid);
		String orgId = "1";
		if(companyinfo != null){
			orgId = companyinfo[1];
		}
		System.out.println("orgId="+orgId);
	}
	
	/**
	 * Wraps a local XML file in a DataHandler so exec can be run outside a service call.
	 */
	public static void main3(String[] args) throws Exception {
		ShuShengImp ss = new ShuShengImp();
		FileDataSource ds = new FileDataSource("c:\\xmlfile0909.xml");
		DataHandler dh = new DataHandler(ds);
		exec(dh);
	}
	
	
	
	public static void main1(String[] args) throws Exception {
		String mailserver = "";
	}
	
	//转义SQL字符串中的单引号
	private static String sqlQuote(String s){
		// Doubling each quote lets the value sit inside a '...' literal in concatenated SQL, e.g.
		// O'Neil becomes O''Neil; null passes through unchanged.
		return s == null ? null : s.replace("'", "''");
	}
	
	//判断文件是否位于指定目录之下
	private static boolean isUnderDir(String dir, File target) throws IOException {
		// Canonical paths resolve ".." and links, so a name such as "../x" under the temp dir is
		// compared by where it really points.
		String base = new File(dir).getAbsoluteFile().getCanonicalPath();
		// The trailing separator stops a sibling like /tmp2/a from matching base /tmp.
		if(!base.endsWith(File.separator)){
			base = base + File.separator;
		}
		return target.getAbsoluteFile().getCanonicalPath().startsWith(base);
	}
	
	public static void exec(DataHandler dh) throws Exception {
		String fname = dh.getName();
		String tempdir = System.getProperty("java.io.tmpdir", "");
		// The upload is written to the temp dir under a generated .dat name; the finally block
		// removes it.
		File f = new File(d.addPath(tempdir, Md5.md5(10)+".dat"));
		try {
			BinaryIO.saveBytesToFile(dh.getInputStream(), f);
			if(!f.exists())
				throw new Exception("接收文件错误！");
			
			// Each row is a query; later code reads l1.get(0) as the identifier values and
			// l1.get(1) as the body file name values.
			String[][] tj = {
				     {"电子公文","公文标识",""},
				     {"电子公文/主体/正文","","文件名"}
				   };
			List l1 = null;
			try{
				l1 = ParserXMLOP.parseXml(tj, f, tempdir);
			}catch(Exception e){
				throw new Exception("xml解析错误！");
			}
			List temp = (List) l1.get(0);
			if(temp == null)
				throw new Exception("公文标识不能为空！");
			String strv = (String) temp.get(0);
			if(strv == null || strv.trim().length() == 0)
				throw new Exception("公文标识不能为空！");
			
			int gwid = -1;
			int workflowid = -1;
			int nd = -1;
			String sql = "";
			Object pool = ConnectionPool.getPool();
			BaseDataOP op = new BaseDataOP(pool);
			
			// Three parts are read as gwid, workflowid and nd, e.g. "12:3:45" gives document 12 in
			// tables gwlist45 and Gwfj_45.
			String[] gwarry = Md5.split(strv, ":");
			if(gwarry.length != 3){//如果不是本系统中的公文导入，这里再解析需要登入的用户名
				String swworkflowid = "";
				// Two parts give the registering user's email and the workflow id; with any other
				// count the whole string stays the email and the workflow id comes from the "snsw"
				// mapping.
				if(gwarry.length == 2){//传来了部门简称，也就是省内收文
					strv = gwarry[0];
					swworkflowid = gwarry[1];
				}else{
					swworkflowid = new MsgMapping(pool).getMapping("snsw", "workflowid");//由配置文件中取到
				}
				// A result of -1 from formatInt is treated as no workflow.
				if(IncString.formatInt(swworkflowid) == -1){
					throw new Exception("省内收文工作流未指定！");
				}
				
				sql = "select id from "+tab.get("userinfo", "runadmin")+" where email='"+sqlQuote(strv)+"'";
				int userid = IncString.formatInt(op.querySingleData(sql));
				if(userid == -1){
					throw new Exception("提供的登记人账号："+strv+",在系统中不存在！");
				}

				// The returned Properties are read by insertGwRecord under upper-cased control
				// names.
				FormatUtil fu = new FormatUtil(pool, swworkflowid, null);
				Properties pro = fu.standardXMLToGW(f.getAbsolutePath());
				if(!insertGwRecord(swworkflowid, pool, op, userid, pro)){
					throw new Exception("公文导入失败！");
				}
			}else{
				gwid = IncString.formatInt(gwarry[0]);
				workflowid = IncString.formatInt(gwarry[1]);
				nd = IncString.formatInt(gwarry[2]);
				// Only gwid and nd are checked here; workflowid is written to the attachment row
				// as parsed.
				if(gwid == -1 || nd == -1){
					throw new Exception("公文标识错误!");
				}
				// The document is looked up first in gwlist and then in the per-nd table; null
				// from both means it does not exist.
				sql = "select id from gwlist where id="+gwid;
				String ishavegw = op.querySingleData(sql);
				if(ishavegw == null){
					sql = "select id from gwlist"+nd+" where id="+gwid;
					ishavegw = op.querySingleData(sql);
				}
				if(ishavegw == null){
					throw new Exception("没有找到对应的公文!");
				}
				
				temp = (List) l1.get(1);
				if(temp == null)
					throw new Exception("xml中没有Gd文件！");
				strv = (String) temp.get(0);
				if(strv == null)
					throw new Exception("xml中没有Gd文件！");
					
				// The name comes from the XML, so it is resolved inside the temp dir and rejected
				// by isUnderDir if it points elsewhere.
				File gdfile = new File(d.addPath(tempdir, strv));
				if(!isUnderDir(tempdir, gdfile))
					throw new Exception("Gd文件名错误！");
					
				// The upload is deleted now and f is switched to the Gd file, so the finally block
				// deletes the Gd file instead.
				f.delete();//删除原来的附件zip包
				f = gdfile;
				if(!f.exists())
					throw new Exception("Gd文件不存在！");
				
				// The stored file goes to <gpk>/gwfj/<nd>/<nd + generated>.dat, and that generated
				// name is written to the attachment row.
				String serverfilename = nd+Md5.md5(20)+".dat";
				String localcname = "Gd正文.gd";
				String savepath = d.getGpkSavePath(op);
				savepath = d.addPath(savepath, "gwfj");
				savepath = d.addPath(savepath, nd+"");
				savepath = d.addPath(savepath, serverfilename);
				boolean exec = BinaryIO.copy(f.getAbsolutePath(), savepath);
				if(!exec){
					throw new Exception("Gd文件加入公文附件错误！");
				}
				
				sql = "select max(indextab) from Gwfj_"+nd+" where listid="+gwid;
				// The next index is max + 1, with no rows counting as 0, so the first attachment
				// gets 1 and a document whose max is 3 gets 4.
				int indextab = IncString.formatNull(op.querySingleData(sql), 0)+1;
				sql = "insert into Gwfj_"+nd+" (workflowid,listid,indextab,timeflag,cname,serverfilename,localcname,delflag,step)"
					+		" values('"+workflowid+"','"+gwid+"','"+indextab+"','"+Md5.md5(10)+"',' ','"+serverfilename+"','"+localcname+"','n','1')";
				exec = op.ExecSql(sql);
				if(!exec){
					throw new Exception("Gd文件信息加入附件信息表中错误！");
				}
			}
			
		}catch(Exception e){
			throw e;
		}finally{
			// Runs on success and failure alike, removing the current temp file and then a file at
			// the path given by the handler's name.
			f.delete();
			f = new File(fname);
			f.delete();
		}
	}
	
	/**
	 * Creates a new document from form values: one snapshot row per form control, one attachment
	 * row per existing attachment file, then the gwlist row, all sharing one new id. It returns
	 * false only for an empty workflow id or when no form controls are found; otherwise it returns
	 * true.
	 */
	private static boolean insertGwRecord(String workflowid, Object pool, BaseDataOP op, int userid, Properties standarpro1){
		if(workflowid == null || workflowid.equals("")){
			Log.error("没有找到要转入的工作流id");
			return false;
		}
		
		// This id ties the snapshot rows, attachment rows and gwlist row together.
		String gwid = new SaveFormData(pool).getMaxid()+"";
		
		String firsttaskid = op.querySingleData("select firsttaskid from workflow where id="+workflowid);
		
		// nowdate is stored as formatted text in the time columns, and nd (the current year)
		// suffixes the table names.
		String nowdate = Md5.date("yyyy年MM月dd日HH时mm分");
		String nd = Md5.date("yyyy");
		String gpk = d.getGpkSavePath(op);
		
		String sql = "";
		String[] v = null;
		String title = "";
		
		String[][] controlname = new WSGWList(pool,"").getFormControls(workflowid);
		//没有取到表单控件信息时不导入
		if(controlname.length == 0){
			Log.error("没有取到表单控键信息！");
			return false;
		}

		SaveFormData savedata = new SaveFormData(pool);
		String TableShotName = "GWBROWSESHOT_"+nd;
		String TableProcessName = "GWPROCESS_"+workflowid+"_"+nd;
		// The process, snapshot and attachment tables for this workflow and year are created
		// before any insert targets them.
		savedata.CreateTab(TableProcessName,"PROCESS");
		savedata.CreateTab(TableShotName,"SNAPSHOT");
		savedata.CreateTab("gwfj_"+nd,"GWFJ");
		
		//插入快照
		for(int i=0; i<controlname.length; i++){
			sql = "insert into GWBROWSESHOT_"+nd+"(workflowid,listid,snlist,controlid,controlname,controlvalue,writerid,writetime)"
				+" values(?,?,?,?,?,?,?,?)";
			String tname = controlname[i][0];
			String tv = "";
			if(standarpro1 != null){
				// Missing properties become "", so a control absent from the XML still gets a
				// snapshot row with an empty value.
				tv = standarpro1.getProperty(tname.toUpperCase(), "").trim();
			}
			// The BIAOTI value is kept as the title for the gwlist row.
			if(tname.equalsIgnoreCase("BIAOTI")){
				title = tv;
			}else if((tname.equalsIgnoreCase("doccontent") && tv.length() > 0) 
					|| (tname.equalsIgnoreCase("gongwenfujian") && tv.length() > 0)){//如果是收文的话，需要加入附件
				
				// The value is a '*'-separated list of local paths, as built by ParseShuShengXML;
				// each existing file is registered, copied under gpk/gwfj/<nd> and then deleted.
				String[] att = Md5.split(tv,"*");
				for(int nn=0;nn<att.length;nn++){
					String key = att[nn];
					File tempfj = new File(key);
					if(tempfj.exists() && tempfj.isFile()){
						String stroename = nd+tempfj.getName();
						String cname = "附件"+nn;
						// Files saved by downHttpFile are named "<generated>_<original>", so the
						// text after the first underscore recovers the original; e.g.
						// "x_report.doc" gives "report.doc". With no underscore, the label ends in
						// index nn.
						int len = stroename.indexOf("_");
						if(len > 0){
							cname = stroename.substring(len+1);
						}
						
						stroename = nd+Md5.md5(20)+".dat";
						String fjsql = "insert into gwfj_"+nd+"(workflowid,listid,indextab,timeflag,cname,"
							+"serverfilename,localcname,delflag,step)"
							+"values(?,?,?,?,?,?,?,?,?)";
						v = new String[]{
								workflowid,
								gwid,
								(nn+1)+"",
								stroename,
								" ",
								stroename,
								cname,
								"n",
								"1"
							};
						op.ExecSql(fjsql, v);
						
						String realpath = d.addPath(gpk, "gwfj");
						realpath = d.addPath(realpath, nd);
						realpath = d.addPath(realpath, stroename);
						BinaryIO.copy(key, realpath);
						tempfj.delete();
					}
				}
				// Attachment controls store an empty snapshot value because their content now
				// lives in the attachment table.
				tv = "";//如果是收发文，正文就不用了。
			}

			v = new String[]{
					workflowid,
					gwid,
					("0"),
					((i+1)+""),
					tname,
					tv,
					(userid+""),
					nowdate
				};
			op.ExecSql(sql,v);
		}
		
		OrgnizationImpl orgop = new OrgnizationImpl(pool);
		String[] companyinfo = orgop.getUserCompany(userid);
		String orgId = "1";
		if(companyinfo != null){
			orgId = companyinfo[1];
		}
		//取得部门id
		int deptId = SqlSet.DeptOfMan(userid, op);
		
		// deptId and orgId are joined into the SQL as numbers; handler wraps the user id in
		// commas, e.g. ",11,".
		sql = "insert into gwlist (workflowid,id,sortnum,step,startorid,starttime,senderid, sendtime,actorid,title,currenttaskid,status,year,handler,deptid,orgid,levelflag,limitdate) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,"+deptId+","+orgId+",1,'')";
		v = new String[]{
			workflowid,
			gwid,
			"0",
			"0",
			userid+"",
			nowdate,
			userid+"",
			nowdate,
			userid+"",
			title,
			""+firsttaskid+"",
			"2",
			nd,
			","+userid+","
		};
		op.ExecSql(sql,v);
		return true;
	}
	
	/**
	 * 将数生xml生成文件
	 * @param xml
	 * @throws Exception
	 */
	public void saveShuShengXMLtoFile(String xml) throws Exception {
		// -1 is below 10000, so the user is resolved from the XML's receiver email.
		saveShuShengXMLtoFile(-1, xml);
	}
	/**
	 * 将数生xml生成文件
	 * @param xml
	 * @throws Exception
	 */
	public void saveShuShengXMLtoFile(int userid, String xml) throws Exception {
		XMLOp shushengxmlop = new XMLOp(xml, "GB2312");
		
		Object pool = ConnectionPool.getPool();
		BaseDataOP op = new BaseDataOP(pool);
		
		// Ids under 10000 are treated as no logged-in user, and the email node decides whose
		// organisation folder receives the file.
		if(userid < 10000){//如果管理员，没有登陆
			String email = shushengxmlop.getNodeInfo("电子公文/OA接收人", null);
			//通过电子邮箱，取得用户id
			String sql = "select id from "+tab.get("userinfo", "runadmin")+" where email='"+sqlQuote(email)+"'";
			userid = IncString.formatInt(op.querySingleData(sql));
			if(userid == -1){
				throw new Exception("提供的登记人账号："+email+",在系统中不存在！");
			}
		}
		
		OrgnizationImpl orgop = new OrgnizationImpl(pool);
		String[] companyinfo = orgop.getUserCompany(userid);
		String orgId = "1";
		if(companyinfo != null){
			orgId = companyinfo[1];
		}
		
		String filename = Md5.md5(10)+".xml";
		// The folder is ../../shusheng/xml/<orgId> from the classpath root and is created on
		// demand; getShuShengXMLList and ShuShengOKInput read the same layout.
		File dir = new File(this.getClass().getClassLoader().getResource("").getFile(), "../../shusheng/xml/"+orgId);
		if(!dir.exists()){
			dir.mkdirs();
		}
		File xmlFile = new File(dir, filename);
		FileUtility.saveStringAsFile(xml, xmlFile, "GB2312");
	}
	
	/**
	 * 导入已使用的xml文件
	 * @param xmlfile
	 * @param workflowid
	 * @throws Exception
	 */
	public void ShuShengOKInput(String xmlfile, int workflowid) throws Exception {
		// -1 makes the file be looked up in the base folder without an organisation subfolder.
		ShuShengOKInput(-1, xmlfile, workflowid);
	}
	/**
	 * 导入已使用的xml文件
	 * @param xmlfile
	 * @param workflowid
	 * @throws Exception
	 */
	public void ShuShengOKInput(int orgId_sess, String xmlfile, int workflowid) throws Exception {
		File xmlfileop = null;
		if(orgId_sess > 0){
			xmlfileop = new File(this.getClass().getClassLoader().getResource("").getFile(), "../../shusheng/xml/"+orgId_sess+"/"+xmlfile);
		}else{
			xmlfileop = new File(this.getClass().getClassLoader().getResource("").getFile(), "../../shusheng/xml/"+xmlfile);
		}
		if(xmlfileop.exists()){
			try{
				// The file is deleted only after parsing succeeds, so a failed import leaves it
				// listed for another try.
				ParseShuShengXML("workflow", FileUtility.loadFileAsString(xmlfileop, "GB2312"), workflowid);
				xmlfileop.delete();//解析成功后，将该文件删除
			}catch(Exception ex){
				throw ex;
			}
			xmlfileop = null;
		}else{
			throw new Exception("要转入的公文文件不存在！");
		}
	}
	
	
	/**
	 * 取得系统中生成的xml文件列表
	 * @param rootnode：需要取出列表中显示的记录的根名称
	 * @param nodes：需要取出汇总到前台显示的xml中的子元素的列表
	 * @return String[][]二维数组
	 */
	public String[][] getShuShengXMLList(String rootnode, String[] nodes){
		// -1 lists the base folder instead of an organisation subfolder.
		return getShuShengXMLList(rootnode, nodes, -1);
	}
	
	/**
	 * 取得系统中生成的xml文件列表
	 * @param rootnode：需要取出列表中显示的记录的根名称
	 * @param nodes：需要取出汇总到前台显示的xml中的子元素的列表
	 * @param orgId_sess：单位id
	 * @return String[][]二维数组
	 */
	public String[][] getShuShengXMLList(String rootnode, String[] nodes, int orgId_sess){
		String[][] vals = null;
		File dir = null;
		if(orgId_sess > 0){
			dir = new File(this.getClass().getClassLoader().getResource("").getFile(), "../../shusheng/xml/"+orgId_sess);
		}else{
			dir = new File(this.getClass().getClassLoader().getResource("").getFile(), "../../shusheng/xml");
		}
		// Only regular files are kept, so per-organisation subfolders are skipped; if the folder
		// is missing, listFiles gives null and the method returns null.
		File[] xmlfiles = dir.listFiles(new FileFilter(){
			public boolean accept(File p){ return p.isFile(); }
		});
		if(xmlfiles != null){
			int fileLen = xmlfiles.length;
			int nodeLen = nodes.length;
			// Each row holds the node values and then the file name, e.g. two nodes give values in
			// columns 0 and 1 and the name in column 2.
			vals = new String[fileLen][nodeLen+1];
			for(int i=0; i<fileLen; i++){
				XMLOp shushengxmlop = new XMLOp(xmlfiles[i], "GB2312");
				for(int j=0; j<nodeLen; j++){
					String nodeval = shushengxmlop.getNodeInfo(rootnode+"/"+nodes[j], null);//"电子公文/OA接收人"
					vals[i][j] = nodeval;
				}
				vals[i][nodeLen] = xmlfiles[i].getName();//最后放的是xml名称，主要为了解析先准备的
				shushengxmlop = null;
			}
		}
		xmlfiles = null;
		dir = null;
		return vals;
	}
	
	
	public void ParseShuShengXML(String xml) throws Exception {
		// -1 makes the import look up the organisation's import workflow.
		ParseShuShengXML("workflow", xml, -1);
	}
	/**
	 * 数生中传来xml.转换成原生态的工作流中的收发文表单
	 * @param xml：从数生传来的xml
	 */
	public void ParseShuShengXML(String workflownodename, String xml, int workflowid) throws Exception {
		
		Properties proper = new Properties();
		XMLOp shushengxmlop = new XMLOp(xml, "GB2312");
		
		// The mapping file is opened relative to the working directory; the children of
		// root/workflow pair control names with paths in the received XML.
		XMLOp configxmlop = new  XMLOp(new File("xml/shushengtogwmapping.xml"), "GB2312");
		
		Object pool = ConnectionPool.getPool();
		BaseDataOP op = new BaseDataOP(pool);
		
		//通过电子邮箱，取得用户id和部门id
		String email = shushengxmlop.getNodeInfo("电子公文/OA接收人", null);
		String sql = "select id,dept_id from "+tab.get("userinfo", "runadmin")+" where email='"+sqlQuote(email)+"'";
		// Only the first matching row is used for the user and department.
		String[][] userinfo = op.queryRowAndCol(sql);
		int userid = -1;
		int dept_id = -1;
		int orgId = -1;
		
		int userinfoLen = userinfo == null ? 0 : userinfo.length;
		if(userinfoLen > 0){
			userid = IncString.formatInt(userinfo[0][0]);
			dept_id = IncString.formatInt(userinfo[0][1]);
		}
		if(userid == -1){
			throw new Exception("提供的登记人账号："+email+",在系统中不存在！");
		}
		
		OrgnizationImpl orgop = new OrgnizationImpl(pool);
		// The department id is passed as its absolute value.
		String[] companyinfo = orgop.getDeptCompany(Math.abs(dept_id));
		if(companyinfo != null){
			orgId = IncString.formatInt(companyinfo[1]);
		}
		if(orgId == -1){
			throw new Exception("提供的登记人账号："+email+",没有找到机构id！");
		}
		
		
		//取出系统中所有单位的收发文工作流
		if(workflowid == -1){
			// Selects workflows of this organisation that have a final variable importgw set to
			// importgd.
			sql = "SELECT distinct wf.id FROM workflow wf, WFVars wfv WHERE wf.orgid="+orgId+" and wf.id = wfv.workflowid and (wfv.varname = 'importgw')"
			+" AND (wfv.vartype = 'final')"
			+" AND (wfv.varvalue = 'importgd')";
			String[][] wfId = op.queryRowAndCol(sql);
			int wfIdLen = wfId == null ? 0 : wfId.length;
			// Exactly one match is required; with none or several, the XML is saved for a later
			// manual import and nothing is inserted now.
			if(wfIdLen != 1){
				saveShuShengXMLtoFile(userid, xml);
				return;
			}
			
			workflowid = IncString.formatInt(wfId[0][0]);//收発文工作流id
		}
		
		// The name is reset to "workflow", so the lookup below always uses root/workflow whatever
		// the caller passed.
		workflownodename = "workflow";//就一个工作流(收发文)
		Element el = configxmlop.getNodeObj("root/"+workflownodename);
		if(el == null){
			el = configxmlop.getNodeObj("root/"+"workflow");
		}
		if(el == null){
			throw new Exception(workflownodename+"节点为空，没有正确配置公文xml文件与工作流表单的对应关系！");
		}
		List confignodes = el.getChildren();
		if(confignodes != null){
			int len = confignodes.size();
			for(int i=0; i<len; i++){
				Element childEl = (Element)confignodes.get(i);
				// The upper-cased tag name is the property key that insertGwRecord looks up.
				String nodename = childEl.getName().toUpperCase();
				String nodevalue = childEl.getText();
				
				if(nodename.equalsIgnoreCase("doccontent")){//如果是正文
					String filename = IncString.formatNull(shushengxmlop.getNodeInfo(nodevalue+"/正文名称", null));
					String downurl = shushengxmlop.getNodeInfo(nodevalue+"/正文路径", null);
					// Only the extension is kept, so "notice.pdf" is saved with the fixed body
					// prefix plus ".pdf".
					int _offset = filename.lastIndexOf(".");
					if(_offset != -1){
						filename = "正文"+filename.substring(_offset);
					}
					String savepath = downHttpFile(filename, downurl);
					
					// The body path goes under GONGWENFUJIAN, joined with '*', so the body and
					// attachments form one list for insertGwRecord.
					nodename = "gongwenfujian".toUpperCase();
					if(savepath != null){
						String temp = proper.getProperty(nodename);
						if(temp != null){//如果存在正文，前面又有该键，则修改其值
							proper.setProperty(nodename, temp+"*"+savepath);
						}else{
							proper.setProperty(nodename, savepath);
						}
					}
				}else if(nodename.equalsIgnoreCase("gongwenfujian")){
					Element attachEl = shushengxmlop.getNodeObj(nodevalue);
					if(attachEl != null){
						// Every sibling with the same tag as the configured node counts as one
						// attachment.
						List attachments = attachEl.getParent().getChildren(attachEl.getName());
						if(attachments != null){
							int attachlen = attachments.size();
							for(int n=0; n<attachlen; n++){
								attachEl = (Element)attachments.get(n);
								Element attachnameEl = attachEl.getChild("附件名称");
								Element attachurlEl = attachEl.getChild("附件路径");
								String filename = attachnameEl.getText();
								String downurl = attachurlEl.getText();
								
								// Attachments without a download path are skipped.
								if(downurl == null || downurl.equals("")){
									continue;
								}
								
								String savepath = downHttpFile(filename, downurl);
								
								if(savepath != null){
									String temp = proper.getProperty(nodename);
									if(temp != null){//如果存在正文，前面又有该键，则修改其值
										proper.setProperty(nodename, temp+"*"+savepath);
									}else{
										proper.setProperty(nodename, savepath);
									}
								}
							}
						}
					}
				}else{
					// Any other control takes the text at its configured path, passed through
					// formatNull.
					String value = IncString.formatNull(shushengxmlop.getNodeInfo(nodevalue, null));
					proper.setProperty(nodename, value);
				}
			}
		}
		
		
		if(!insertGwRecord(workflowid+"", pool, op, userid, proper)){
			throw new Exception("公文导入失败！");
		}
	}
	
	/**
	 * 根据http路径下载文件到本地临时目录
	 * @param filename：文件名
	 * @param httpurl：文件路径
	 * @return 本地保存路径，路径为空、不是http(s)路径或下载失败时返回null
	 */
	public String downHttpFile(String filename, String httpurl){
		// Downloads an http(s) resource into the temp dir and returns the saved path, or null when
		// the URL is empty, uses another protocol, or the download fails.
		InputStream in = null;
		// getName drops directory parts of the given name, so "a/b/c.doc" is saved as
		// "<generated>_c.doc" directly in the temp dir; a null name becomes "null".
		String savepath = d.addPath(System.getProperty("java.io.tmpdir"), Md5.md5(20)+"_"+new File(String.valueOf(filename)).getName());
		try{
			if(httpurl == null || httpurl.trim().equals(""))
				return null;
			URL url = new URL(httpurl);
			// Any other protocol throws into the catch below, so the method returns null.
			if(!url.getProtocol().equals("http") && !url.getProtocol().equals("https"))
				throw new IOException("不是http路径："+httpurl);
			in = url.openStream();
			BinaryIO.saveStreamToFile(in, savepath);
			return savepath;
		}catch(Exception ex){
			ex.printStackTrace();
			Log.error(this, ex);
		}finally{
			try{if(in != null) in.close();}catch(Exception ex){}
		}
		// Reached only after a failure; any partly written file is removed before returning null.
		new File(savepath).delete();
		return null;
	}

	
	
	
	public static void main0(String[] args) throws Exception {
		Interpreter.debug("");
		System.out.println("------------------------------------------------------");
		
		ShuShengImp ss = new ShuShengImp();
		
		// Loads a local sample XML and imports it with the workflow looked up automatically.
		String xml = FileUtility.loadFileAsString(new File("E:\\项目\\青海省\\interface.xml"));
		ss.ParseShuShengXML(xml);
	}
	
}
