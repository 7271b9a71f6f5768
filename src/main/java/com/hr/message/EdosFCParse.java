/*
 * Moves official documents between an XML exchange format and the workflow tables, in both
 * directions. For import, xmlTogw(String,String) saves the received XML under RunOffice/docfile
 * and looks up the import workflow and the exchange user. The three-argument xmlTogw then maps
 * config element names to form controls and parses the file through FCHRSaxHandlerEvent, which
 * fills the same mapping hash and collects attachment temp files, and finally inserts snapshot,
 * attachment and gwlist rows. For export, gwToxml reads a document's snapshot values and walks the
 * Archive_<wfid> config element to write GBK XML with Base64 file contents.
 */
package com.hr.message;

import com.hr.admin.OrgnizationImpl;
import com.hr.basic.Parm;
import com.hr.io.BinaryIO;
import com.hr.oa.SaveFormData;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.ExecJwsClient;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.ParserXMLOP;
import com.hr.util.d;
import com.hr.wsgw.WSGWList;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EdosFCParse {
	/**
	 * Config file name; findConfigElement resolves it under rootRealPath/WEB-INF.
	 */
	private String xmlFileName = "edosfc.xml";
	/**
	 * May be empty at construction; xmlTogw(String,String) fills it from the RootRealPath config
	 * entry before building any path.
	 */
	private String rootRealPath;
	/**
	 * Passed untyped to each BaseDataOP, WSGWList, SaveFormData and OrgnizationImpl created per
	 * call.
	 */
	private Object pool;
	public EdosFCParse(Object pool,String rootRealPath){
		this.pool=pool;
		this.rootRealPath=rootRealPath;
	}
	
	
	
	/**
	 * 取xml文件属性的根,
	 * @param nodeName 指定根名称
	 */
	private Element findConfigElement(String nodeName) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			// The file is parsed again on every call. Any parse or I/O failure is printed and null
			// is returned, which callers turn into "没找到配置信息".
			Document doc = docBuilder.parse(new File(rootRealPath,"WEB-INF/"+xmlFileName));
			Element rootEl = doc.getDocumentElement();
			// Returns the first matching element at any depth below the root; item(0) yields null
			// when nothing matches.
			return (Element) rootEl.getElementsByTagName(nodeName).item(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Whitespace-only text counts as empty, so a blank config entry is treated the same as an
	 * absent one.
	 */
	public static boolean isEmpty(String str){
		return (str==null) || str.trim().equals("");
	}
	private static String escapeAttr(String s){
		// The ampersand is replaced first so the entities added afterwards are not escaped twice;
		// for example a<b&c becomes a&lt;b&amp;c.
		return String.valueOf(s).replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;");
	}
	
	/**
	 * 通过xml,fc文件
	 * @param fcuserinfo Fc系统通过接口传过来的用户名称
	 * @param xmlstr xml报文
	 */
	public void xmlTogw(String fcuserinfo, String xmlstr) throws Exception{
		//保存xml文件
		FileWriter fwrite=null;
		BaseDataOP op = new BaseDataOP(pool);
		if(isEmpty(rootRealPath)){
			rootRealPath=Parm.getConfigInfo("RootRealPath",op);
		}
		new EdosFCParse(pool,rootRealPath);
		File docDir=new File(rootRealPath,"RunOffice/docfile");
		// The name is the FC user plus the current milliseconds, for example abc_12345.xml.
		File xmlfile=new File(docDir,fcuserinfo+"_"+System.currentTimeMillis()+".xml");
		String docDirPath=docDir.getCanonicalPath();
		// The trailing separator keeps a sibling directory such as docfile2 from passing the
		// prefix test below.
		if(!docDirPath.endsWith(File.separator)){
			docDirPath+=File.separator;
		}
		// Canonical paths resolve "..", so a user name that climbs out of docfile is rejected
		// before anything is written.
		if(!xmlfile.getCanonicalPath().startsWith(docDirPath)){
			throw new Exception("文件路径无效！ ");
		}
		try{
			fwrite=new FileWriter(xmlfile);
			fwrite.write(xmlstr);
			fwrite.flush();
		}catch(Exception ex){
			Log.error(ex);
			ex.printStackTrace();
			// A write failure is logged and rethrown unchecked, so no workflow lookup happens for
			// an unsaved file.
			throw new RuntimeException("文件写入失败！ "+ex.getMessage());
		}finally{
			try{if(fwrite!=null){fwrite.close();}}catch(Exception ex){}
		}
		try{
            // The import workflow is looked up only under organisation 1.
            int orgId=1;
		    //取得公文交换的工作流程ID
			String sql=
   			"SELECT distinct wf.id "
   			+"FROM workflow wf, WFVars wfv "
   			+"WHERE wf.orgid="+orgId
   			+" and wf.id = wfv.workflowid and (wfv.varname = 'importgw')"
   			+" AND (wfv.vartype = 'final')"
   			+" AND (wfv.varvalue = 'importFC')";
		    String[][] wfId=op.queryRowAndCol(sql);
		    int wfIdLen=wfId==null?0:wfId.length;
		    int workflowid=-1;
		    if(wfIdLen>0){
		    	// Only the first row is used; with no rows workflowid stays -1 and the next check
		    	// throws.
		    	workflowid=IncString.formatInt(wfId[0][0]);
		    }
		    if(workflowid==-1){
		    	throw new Exception("未指定工作流！ ");
		    }
		    
		    //取得公文交换用户ID(用户名中的单引号需转义)
		    sql="select g.id from grantinfo g join"
  		        +"(select service_id,id,name,node from sysInfo where node='"+(fcuserinfo==null?null:fcuserinfo.replaceAll("'","''"))+"')s on s.id=g.item_id"
  		        +" join(select service_id,name from functionInfo where name='公文传输(FC)')f on f.service_id=s.service_id"
  		        +" join(select class_id,name from userActionInfo)u on u.class_id=g.class_id"
  		        +" where g.id>10000 and g.id<1000000";
		    // Quotes in the user name are doubled before it is embedded. The query limits grant
		    // ids to above 10000 and below 1000000, and any result below 10000 is rejected.
		    int userid=IncString.formatInt(op.querySingleData(sql));
		    if(userid<10000){
		    	throw new Exception("未指定用户！ ");
		    }
			// Any exception from either stage is logged and rethrown unchanged.
			xmlTogw(workflowid, userid, xmlfile);
		}catch(Exception ex){
			Log.error(ex);
			ex.printStackTrace();
			throw ex;
		}
	}
	/**
	 * 把xml文件的内容保存成公文
	 */
	public void xmlTogw(int workflowid,int userid,File xmlfile) throws Exception {
		BaseDataOP op = new BaseDataOP(pool);
		WSGWList wsgwlist=new WSGWList(pool,"");
		//取得所有的控件信息
		String[][] controlname=wsgwlist.getFormControls(workflowid+"");
		// An empty control list stops the import before any table is created.
		if(controlname.length==0){
			throw new Exception("没有取到表单控键信息(workflowid:"+workflowid+")！");
		}
		//取得配置信息
		Element rootEl=findConfigElement("ExpandArchive_"+workflowid);
		if(rootEl==null){
			throw new Exception("没找到配置信息！");
		}
		
		MyHash mappingHash=new MyHash();
		//把映射关系取出来存到map中;
		NodeList childList = rootEl.getChildNodes();
		int childListSize=childList==null?0:childList.getLength();
		// Each child element maps an incoming XML node name to a form control name. Children with
		// blank text are skipped, and the handler later adds <control>.value entries to this same
		// hash.
		for(int i=0;i<childListSize;i++){
			Object nodeobj = childList.item(i);
			if(nodeobj instanceof Element){
				Element el = (Element)nodeobj;
				String nodeName=el.getNodeName();
				Node textNode=el.getFirstChild();
				String nodevalue=null;
				if(textNode!=null)nodevalue=textNode.getNodeValue();
				if(!isEmpty(nodevalue)){
					mappingHash.set(nodeName, nodevalue);
				}
			}
		}
		// rootRealPath is the directory where the handler writes decoded attachment files.
		FCHRSaxHandlerEvent event=new FCHRSaxHandlerEvent(rootRealPath,mappingHash);
		//把xml文件解释,得到相对应控件的值,附件的位置
		ParserXMLOP.parseXml(xmlfile, event);
		
		//得到gwtaskid
		String gwid=""+new SaveFormData(pool).getMaxid();
		String firsttaskid=op.querySingleData("select firsttaskid from workflow where id="+workflowid);
		
		//保存公文基本信息字段
        String nowdate = Md5.date("yyyy年MM月dd日HH时mm分");
        // nd is the four-digit year, which suffixes the per-year tables and attachment folders.
        String nd = Md5.date("yyyy");
        
        //取得公文归档位置
        String gpk=d.getGpkSavePath(op);
        
        
		
		
		
	    //保存GWBROWSESHOT,gwprocesslog表单元素的值
		String sql="";
		String[] v=null;
		String title="";
        SaveFormData savedata=new SaveFormData(pool);
		String TableShotName="GWBROWSESHOT_"+nd;
		String TableProcessName="GWPROCESS_"+workflowid+"_"+nd;
		// The tables are created before any insert; the process table is per workflow and year,
		// the other two per year.
		savedata.CreateTab(TableProcessName,"PROCESS");
		savedata.CreateTab(TableShotName,"SNAPSHOT");
	    savedata.CreateTab("gwfj_"+nd,"GWFJ");
		
		// One snapshot row is written per form control, with controlid being its 1-based position.
		for(int i=0;i<controlname.length;i++){
			sql="insert into GWBROWSESHOT_"+nd+"(workflowid,listid,snlist,controlid,controlname,controlvalue,"
			+"writerid,writetime)"
			+" values(?,?,?,?,?,?,?,?)";
			String tname=controlname[i][0];
			String tv=mappingHash.get(tname+".value");
			//处理标题字段
			if(tname.equalsIgnoreCase("biaoti")){	
			   // The biaoti value becomes the gwlist title.
			   title=tv;
			}else
            if((tname.equalsIgnoreCase("doccontent")&&tv.length()>0)||(tname.equalsIgnoreCase("gongwenfujian")&&tv.length()>0)){
                String[] att=Md5.split(tv,"*");
                for(int nn=0;nn<att.length;nn++){
                    String key=att[nn];
                    File tempfj=new File(key);
                    if(tempfj.exists()&&tempfj.isFile()){
                        String stroename=nd+tempfj.getName();
                        String cname="附件"+nn;
                        // The display name is the text after the first underscore of year plus
                        // file name; for 12_report.doc it is report.doc, and with no underscore it
                        // stays 附件0, 附件1 and so on.
                        int len=stroename.indexOf("_");
                        if(len>0){
                            cname=stroename.substring(len+1);
                        }
                        //判断公文是否有附件,如果有,把附件保存到当前目录
                        stroename=nd+Md5.md5(20)+".dat";
                        String fjsql="insert into gwfj_"+nd +"(workflowid,listid,indextab,timeflag,cname,"
                        +"serverfilename,localcname,delflag,step)"
                        +"values(?,?,?,?,?,?,?,?,?)";
                        // indextab is 1-based, and timeflag and serverfilename both hold the
                        // generated stored name.
                        v=new String[]{workflowid+"",gwid,(nn+1)+"",stroename," ",stroename,cname,"n","1"};
                        op.ExecSql(fjsql,v);
                        
                        String realpath=d.addPath(gpk, "gwfj");
                        realpath=d.addPath(realpath, nd);
                        realpath=d.addPath(realpath, stroename);
                        
                        // The file is copied into gwfj/<year>/<stored name> under the archive
                        // path, and the source is then deleted.
                        BinaryIO.copy(key,realpath);
                        tempfj.delete();
                    }
                }
                tv="";
            }
			v=new String[]{workflowid+"",gwid,"0",(i+1)+"",tname,tv,userid+"",nowdate};
			op.ExecSql(sql,v);
		}
		
		//处理附件
		String[][] fjArray=event.getFjArray();
		int fjArrayLen=fjArray==null?0:fjArray.length;
		for(int i=0;i<fjArrayLen;i++){
			String fjname=fjArray[i][0];
			File tempfj=new File(fjArray[i][1]);
			if(tempfj.exists()&&tempfj.isFile()){
				//判断公文是否有附件,如果有,把附件保存到当前目录
                String stroename=nd+Md5.md5(20)+".dat";
				String fjsql="insert into gwfj_"+nd +"(workflowid,listid,indextab,timeflag,cname,"
				+"serverfilename,localcname,delflag,step)"
				+"values(?,?,?,?,?,?,?,?,?)";
				v=new String[]{workflowid+"",gwid,(i+1)+"",stroename," ",stroename,fjname,"n","1"};
				op.ExecSql(fjsql,v);
				
				String realpath=d.addPath(gpk, "gwfj");
				realpath=d.addPath(realpath, nd);
				realpath=d.addPath(realpath, stroename);

                BinaryIO.copy(tempfj.getAbsolutePath(),realpath);
			}
			// The temp entry is deleted whether or not it existed or was copied.
			tempfj.delete();
		}
		
		
        //保存gwlist表单元素的值
        OrgnizationImpl orgop=new OrgnizationImpl(pool);
        String[] companyinfo=orgop.getUserCompany(userid);
        String orgId="1";
        if(companyinfo!=null){
            // Without company info, orgId stays "1"; otherwise the second element of the company
            // row is used.
            orgId=companyinfo[1];
        }
        int deptId=SqlSet.DeptOfMan(userid,op);
        // deptId and orgId are concatenated into the SQL; levelflag is fixed at 1 and limitdate at
        // an empty string.
        sql="insert into gwlist (workflowid,id,sortnum,step,startorid,starttime,senderid, sendtime,actorid,title,"
                +"currenttaskid,status,year,handler,deptid,orgid,"
                +"levelflag,limitdate) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,"+deptId+","+orgId+",1,'')";
        // Status is "2", currenttaskid is the workflow's firsttaskid, and handler is wrapped in
        // commas, for example ",123,".
        v=new String[]{workflowid+"",gwid,"0","0",userid+"",nowdate,userid+"",nowdate,userid+"",title,""+firsttaskid+"","2",nd,","+userid+","};
        op.ExecSql(sql,v);

	}
	
	
	/**
	 * Writes document gwid of year gwnd as GBK XML to out, shaped by the Archive_<wfid> config
	 * element, and closes out when finished.
	 */
	public void gwToxml(OutputStream out, int wfid, int gwid, int gwnd, String username) throws Exception{
		//取得此公文最终修正值MAP
		BaseDataOP op = new BaseDataOP(pool);
		MyHash controlpro = new MyHash();
		// Returns one row per control, together with the writer's name and department id.
		String sql = "select br.controlname,br.controlvalue,u.name,u.dept_id from GWBROWSESHOT_" 
			+ gwnd + " br"
			+" left join(select id,name,dept_id from UserInfo) u on u.id=br.writerid"
			+ " where br.listid="+gwid+"";
		String[][] value = op.queryRowAndCol( sql);
		int valueLen = value==null?0:value.length;
		// With no rows the method throws before writing any output.
		if( valueLen==0){
			throw new Exception("没找到文件！");
		}
		
		MyHash cacheHash=new MyHash();
		//把公文的内容放到MAP中,
		for(int i=0;i<valueLen;i++){
			String cname = value[i][0].trim();
			String cvalue = value[i][1].trim();
			String writeuser=value[i][2];
			int dept_id=IncString.formatInt(value[i][3]);

			controlpro.set(cname, cvalue);
			
			String deptName=cacheHash.get(dept_id+".name");
			// Department names are cached per dept_id, so each department is looked up only once
			// per export.
			if(deptName.equals("")){
				deptName= IncString.formatNull(SqlSet.MyDept(dept_id,op));
				cacheHash.set(dept_id+".name", IncString.formatNull(deptName));
			}
			// Each control also gets .writedept and .writeuser keys, which config expressions
			// below can reference.
			controlpro.set(cname+".writedept", deptName);
			controlpro.set(cname+".writeuser", writeuser);
		}
		controlpro.set("userName",username);
		// gwSign joins the ids with colons, for example 65:15143:2011.
		controlpro.set("gwSign",""+wfid+":"+gwid+":"+gwnd);
		
		//得到公文归档位置
		String gpkpath=Parm.getGpkSavePath(op);
		//取得配置信息
		Element rootEl=findConfigElement("Archive_"+wfid);
		if(rootEl==null){
			throw new Exception("没找到配置信息！");
		}
		
		
		DataOutputStream writeout = null;
		try{
			String rootName=rootEl.getNodeName();
			writeout = new DataOutputStream(out);
			// writeBytes keeps only the low byte of each char, so text that may hold Chinese is
			// encoded with getBytes("GBK") instead.
			writeout.writeBytes("<?xml version=\"1.0\" encoding=\"GBK\"?>");
			writeout.writeBytes("<"+rootName+">");
			NodeList childList = rootEl.getChildNodes();
			int childListSize=childList==null?0:childList.getLength();
			//循环xml文件根下的节点
			for(int i=0;i<childListSize;i++){
				Object nodeobj = childList.item(i);
				if(nodeobj instanceof Element){
					Element el = (Element)nodeobj;
					String nodeName=el.getNodeName();
					Node textNode=el.getFirstChild();
					String nodevalue=null;
					if(textNode!=null)nodevalue=textNode.getNodeValue();
					//判断此元素是否为空,构建成<name/>
					if(isEmpty(nodevalue)){
						writeout.writeBytes("<"+nodeName+"/>");
					}else if(nodevalue.equals("doccontent")){//公文正文
						String zwname=controlpro.get("doccontent");
						//判断正文附件名称是否为空
						if(!isEmpty(zwname)){
							// The body file is read from gwglfile/<year>/<stored name> under the
							// archive path.
							String zwpath=gpkpath+"/gwglfile/"+gwnd+"/"+zwname;
							writeout.write((("<"+nodeName+" filename=\"正文.doc\">").getBytes("GBK")));
							writeout.writeBytes("<content>");
							writeFileBase64(zwpath, writeout);
							writeout.writeBytes("</content>");
							writeout.writeBytes("</"+nodeName+">");
						}else{
							writeout.writeBytes("<"+nodeName+"/>");
						}
					}else if(nodevalue.equals("gongwenfujian")){//公文附件
						writeout.writeBytes("<"+nodeName+">");
						// Selects non-deleted attachments, excluding those whose timeflag marks
						// them as countersign attachments; files missing on disk are skipped.
						sql="select serverfilename,localcname from gwfj_"+gwnd
						+" where workflowid='"+wfid+"' and listid='"+gwid+"' and delflag='n'"
						+" and timeflag!='##会签附件##'";
						String[][] fj=op.queryRowAndCol(sql);
						//查看所有的申请书的附件
						for(int n=0;n<fj.length;n++){
							String fname=fj[n][1];
							String savename=fj[n][0];
							String fjrealpath=d.addPath(gpkpath, "gwfj/"+gwnd+"/"+savename);
							File zwfile=new File(fjrealpath);
							if(zwfile.exists()){
								writeout.write((("<File filename=\""+escapeAttr(fname)+"\">").getBytes("GBK")));
								writeout.writeBytes("<content>");
								writeFileBase64(fjrealpath, writeout);
								writeout.writeBytes("</content>");
								writeout.writeBytes("</File>");
							}
						}
						writeout.writeBytes("</"+nodeName+">");
					}else{//处理其他字段
						// Other config text is ":"-separated. Parts starting with * are literal
						// text and the rest are controlpro keys, so "biaoti:*-:userName" with
						// biaoti=Notice and userName=testuser gives Notice-testuser.
						String[] array=Md5.split(nodevalue, ":");
						String dbval="";
						int arrayLen=array.length;
						for(int k=0;k<arrayLen;k++){
							String itemval=array[k];
							if(itemval.startsWith("*")){
								dbval+=itemval.substring(1);
							}else{
								dbval+=controlpro.get(itemval);
							}
						}
						if(isEmpty(dbval)){
							writeout.writeBytes("<"+nodeName+"/>");
						}else{
							// The value is wrapped in CDATA, so markup characters in it stay
							// uninterpreted.
							writeout.write(("<"+nodeName+"><![CDATA["+dbval+"]]></"+nodeName+">").getBytes("GBK"));
						}
					}
				}
			}
			writeout.writeBytes("</"+rootName+">");
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}finally{
			// Closing writeout also closes the caller's stream.
			try{if(writeout!=null){writeout.close();}}catch(Exception ex){}
		}
	}
	
	
	/**
	 * Copies the file in 4 KB chunks through a Base64 encoder wrapped around out. The encoder is
	 * flushed but not closed, so the caller can keep writing closing tags.
	 */
	private void writeFileBase64(String filepath,OutputStream out) throws Exception{
		FileInputStream fin=null;
		BASE64EncoderStream baseen=null;
		try{
			fin=new FileInputStream(filepath);
			baseen=new BASE64EncoderStream(out);
			byte[] buf=new byte[1024*4];
			// available() never returns -1, so the loop ends only through the read result below.
			while(fin.available()!=-1){
				int n=fin.read(buf);
				if(n<0){
					baseen.flush();break;
				}else{
					baseen.write(buf, 0, n);
				}
			}
		}catch(Exception e){
			throw e;
		}finally{
			try{if(fin!=null){fin.close();}}catch(Exception ex){}
		}
	}
	
	
	
	/**
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		// Exports a sample document, sends the XML to the importToFc web service, and re-imports
		// the same file, printing the elapsed time of each step.
		EdosFCParse edosfcparse = new EdosFCParse(null,"D:/webserver/webapps/ROOT");
		FileOutputStream out=new FileOutputStream("E:/项目/示例客户/sample.xml");
		long l=System.currentTimeMillis();
		edosfcparse.gwToxml(out, 65, 15143, 2011,"testuser");
		System.out.println("1>>>"+(System.currentTimeMillis()-l));
		l=System.currentTimeMillis();
		String xmlstr=new String(Files.readAllBytes(Paths.get("E:/项目/示例客户/sample.xml")),"GBK");
		System.out.println("2>>>"+(System.currentTimeMillis()-l));
		l=System.currentTimeMillis();
	    ExecJwsClient client=new ExecJwsClient();
        client.Http="http://203.0.113.10/edoas2/services/ExternalWSFilecycle?wsdl";
	    String x=(String)client.Exec("importToFc",new String[]{xmlstr});
	    System.out.println(x);
	    System.out.println("3>>>"+(System.currentTimeMillis()-l));
		
		
		

        edosfcparse.xmlTogw(65, 11534, new File("E:/项目/示例客户/sample.xml"));
	}

}
