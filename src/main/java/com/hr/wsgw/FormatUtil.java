/*
 * Converts official documents between a workflow's database records and two XML forms: a standard
 * XML with fixed node paths, and a forms package that holds the filled-in form as HTML plus the
 * body and the attachments. Each conversion calls initXmlOps, sets nodePathPrefix to the
 * workflow's section in standardmapping.xml, and then walks the standard template's leaves,
 * looking up each leaf's full path to find which form controls feed it or receive it. Values
 * travel through instance state: loadFormValues fills formValues, the writers append to outStream,
 * and gwTogw passes data between its two passes in hash. Each public conversion sets gwId, gwYear
 * and sometimes workflowId on the instance before it starts.
 */
package com.hr.wsgw;

import bsh.Interpreter;

import com.hr.admin.OrgnizationImpl;
import com.hr.basic.UserVar;
import com.hr.io.BinaryIO;
import com.hr.oa.SaveFormData;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.ParserXMLOP;
import com.hr.util.XMLOp;
import com.hr.util.d;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

//转换工具
public class FormatUtil {
	//xml模板
	private String formXmlTemplate= "<?xml version=\"1.0\" encoding=\"gb2312\" ?>"+
		"<电子公文 公文标识=\"\"  版本号=\"1.0\">"+
		"\t<公文种类/>"+
		"\t<公文类别/>"+
		"\t<文件机关/>"+
		"\t<眉首>"+
		"\t\t<秘密等级/>"+
		"\t\t<保密期限/>"+
		"\t\t<紧急程度/>"+
		"\t\t<发文机关名称/>"+
		"\t\t<文件编号/>"+
		"\t</眉首>"+
		"\t<主体>"+
		"\t\t<标题/>"+
		"\t\t<主送机关/>"+
		"\t\t<正文 数据类型=\"\" 文件名=\"\" 正文名称=\"\" 编码方式=\"\"/>"+
		"\t\t<附件 数据类型=\"\" 文件名=\"\" 正文名称=\"\" 编码方式=\"\"/>"+
		"\t\t<成文日期/>"+
		"\t\t<附注 />"+
		"\t</主体>"+
		"\t<版记>"+
		"\t\t<主题词/>"+
		"\t\t<抄送机关/>"+
		"\t\t<印制版记>"+
		"\t\t\t<印发机关/>"+
		"\t\t\t<印发日期/>"+
		"\t\t\t<印发份数/>"+
		"\t\t</印制版记>"+
		"\t</版记></电子公文>";
		//输出文档字符集
		private String xmlCharset="GB2312";
		/**
		 * Bare file name at first; the constructor replaces it with a path under the root's Common
		 * folder. Its nodes under root/工作流<id>/公文转标准 or 标准转公文 hold the mapping text for each
		 * standard node path.
		 */
		private String standardMappingPath="standardmapping.xml";					//标准xml与收文转换
		/**
		 * Optional file: initXmlOps loads it only if it exists, and writeExpandItems does nothing
		 * without it.
		 */
		private String expandItemsPath="expandItems.xml";						//扩展要素
		/**
		 * Set by each conversion before the traversal starts; getMappingInfo and writeExpandItems
		 * put it in front of every lookup path, so it chooses both the workflow and the direction.
		 */
		private String nodePathPrefix="";
		private BaseDataOP dbOp=null;
		/**
		 * Keys are control names trimmed and upper-cased by loadFormValues. Entries are only ever
		 * added, so values from an earlier load stay present when the same instance is reused.
		 */
		private Properties formValues=new Properties();//流程表单
		private XMLOp standardMappingXml=null;
		private XMLOp expandItemsXml=null;
		/**
		 * Year suffix that picks the per-year tables (GWBROWSESHOT_, gwfj_) and the year folder of
		 * stored files; the conversions throw if it is empty.
		 */
		private String gwYear="";
		/**
		 * Shared output that every write method and appendBase64File append to; opened and closed
		 * only by the two dbGWTo...File methods.
		 */
		private FileOutputStream outStream=null;
		private String workflowId;
		private String gwId;
		/**
		 * Base folder of stored body files (gwglfile) and attachments (gwfj), taken once from
		 * d.getGpkSavePath in the constructor.
		 */
		private String gpkSavePath="";
		//属性值所表示的含义
		public final static String SOAPAttDescritpion_StandarXML="公文XML规范";
		public final static String SOAPAttDescritpion_FormsXML="公文表单XML规范";
		//表单
		public static String[][] formstandardNode={
			{"公文/表单","","文件名"},
			{"公文/正文","","文件名"},
			{"公文/附件","","文件名"}
			};
		//标准xml节点
		public static String[][] standardNode={
			{"电子公文/公文种类","",""},
			{"电子公文/公文类别","",""},
			{"电子公文/文件机关","",""},
			{"电子公文/眉首/秘密等级","",""},
			{"电子公文/眉首/保密期限","",""},
			{"电子公文/眉首/紧急程度","",""},
			{"电子公文/眉首/发文机关名称","",""},
			{"电子公文/眉首/文件编号","",""},
			{"电子公文/主体/标题","",""},
			{"电子公文/主体/主送机关","",""},
			{"电子公文/主体/正文","","文件名"},
			{"电子公文/主体/附件","","文件名"},
			{"电子公文/主体/成文日期","",""},
			{"电子公文/主体/附注","",""},
			{"电子公文/版记/主题词","",""},
			{"电子公文/版记/抄送机关","",""},
			{"电子公文/版记/印制版记/印发机关","",""},
			{"电子公文/版记/印制版记/印发日期","",""},
			{"电子公文/版记/印制版记/印发份数","",""}			
		    };
		/**
		 * Maps standard node paths to values. The type 1 pass of fillFromXml fills it and the type
		 * 2 pass reads it; gwTogw creates a new one on each call.
		 */
		MyHash hash=null;
		/**
		 * Passed to ParserXMLOP.parseXml and put in front of the file names it returns for body
		 * and attachment nodes.
		 */
		String tempdir="";
		Object pool=null;
		/**
		 * Chooses how body and attachments are written: BASE64 embeds the bytes, GPKFile writes a
		 * path relative to gpkSavePath, FILE writes the absolute path, FTP and HTTP write an empty
		 * CDATA.
		 */
		private String codingMode="BASE64";
		public static final String GPKCodingMode="GPKFile";
		public static final String FILECodingMode="FILE";
		public static final String FTPCodingMode="FTP";
		public static final String HTTPCodingMode="HTTP";
		public static final String BASE64CodingMode="BASE64";
		/**
		 * dbOp must exist before d.getGpkSavePath is called with it. A null or empty root is
		 * derived from the context class loader's root: for /app/WEB-INF/classes, the parent is
		 * /app/WEB-INF and its parent /app becomes the root.
		 */
		public FormatUtil(Object pool,String workflowid,String RootRealPath){
			   dbOp=new BaseDataOP(pool);
			   this.pool=pool;
			   workflowId=workflowid;
			   gpkSavePath=d.getGpkSavePath(dbOp);
			   if(RootRealPath==null||RootRealPath.equals("")){
				   String classesurl=Thread.currentThread().getContextClassLoader().getResource("").getPath();
				   File classesfile=new File(classesurl);
				   RootRealPath=classesfile.getParentFile().getParent();
			   }
			   tempdir=d.addPath(RootRealPath,"RunOffice")+File.separator+"docfile"+File.separator;
			   standardMappingPath=d.addPath(d.addPath(RootRealPath,"Common"),standardMappingPath);
			   expandItemsPath=d.addPath(d.addPath(RootRealPath,"Common"),expandItemsPath);			   
			   
			   // A blank user setting keeps the BASE64 default.
			   String _CodingMode=UserVar.getVal("CodingMode");
			   if (!_CodingMode.equals("")){
				   // Matching is case-sensitive and any unknown value falls back to BASE64: "FTP"
				   // gives FTPCodingMode, but "ftp" gives BASE64CodingMode.
				   codingMode=_CodingMode.equals(GPKCodingMode)?GPKCodingMode:_CodingMode.equals(FILECodingMode)?FILECodingMode:_CodingMode.equals(FTPCodingMode)?FTPCodingMode:_CodingMode.equals(HTTPCodingMode)?HTTPCodingMode:BASE64CodingMode;
			   }
		 }
		/**
		 * Stored as given, without normalising; the writers compare it ignoring case and treat
		 * anything unmatched as BASE64.
		 */
		public void setCodingMode(String codingmode){
			   codingMode=codingmode;
		   }
		/**
		 * For each standardNode path, stores the node value under the path, the mapping text under
		 * path.mapping, and every value mapped to the same control under the upper-cased mapping
		 * name, joined with "*".
		 */
		public Properties standardXMLToGW(String xmlfilepath)throws Exception{
			//初始化标准公文转换xml对象
			initXmlOps();
			// Reads the 标准转公文 section, so node paths resolve to this workflow's form control
			// names.
			nodePathPrefix="root/工作流"+workflowId+"/标准转公文/";

			long startTime=System.currentTimeMillis(); 
			// Returns one list per standardNode row, in the same order, so index n lines up with
			// standardNode[n]; a null list means the node is absent from the file.
			List nodeValueLists=ParserXMLOP.parseXml(standardNode, new File(xmlfilepath),tempdir);  
			int len=standardNode.length;
			Properties pro=new Properties();
			for(int n=0;n<len;n++){
				List nodeValues=(List)nodeValueLists.get(n);
				String key=standardNode[n][0];
				// standardMappingXml must already be loaded by initXmlOps.
				String mappinfo=getMappingInfo(standardMappingXml,key).trim();
				String value="";
				if(nodeValues!=null){
					int len1=nodeValues.size();
					// A single value is stored under the bare path; repeated nodes take the branch
					// below with numbered keys.
					if(len1<=1){
						// Body and attachment values are file names, so tempdir makes them paths:
						// tempdir /r/RunOffice/docfile/ and value a.doc give
						// /r/RunOffice/docfile/a.doc.
						if(mappinfo.equalsIgnoreCase("doccontent")||mappinfo.equalsIgnoreCase("gongwenfujian")){
							value=tempdir;
						}
						value+=(String)nodeValues.get(0);
						pro.setProperty(key,value);
						pro.setProperty(key+".mapping",mappinfo);
						// Collects values of all nodes that share a mapping: nodes with x and y
						// both mapped to fj leave FJ as x*y.
						String tempstr=pro.getProperty(mappinfo.toUpperCase(),"");
                        if(tempstr.length()>0)tempstr+="*";
                        tempstr+=value;	
						pro.setProperty(mappinfo.toUpperCase(),tempstr);
					}else{
						// Repeated nodes are stored as path0, path1 and so on, while the joined
						// mapping key still receives each value.
						for(int j=0;j<len1;j++){
							value="";
							if(mappinfo.equalsIgnoreCase("doccontent")||mappinfo.equalsIgnoreCase("gongwenfujian")){
								value=tempdir;
							}
							value+=(String)nodeValues.get(j);
						    pro.setProperty(key+""+j,value);
						    pro.setProperty(key+".mapping",mappinfo);
						    String tempstr=pro.getProperty(mappinfo.toUpperCase(),"");
	                        if(tempstr.length()>0)tempstr+="*";
						    tempstr+=value;	
							pro.setProperty(mappinfo.toUpperCase(),tempstr);
						}
					}
				}
				else{
					// An absent node writes blank entries only when no earlier node filled the
					// same mapping key, so it cannot erase an earlier value.
					String tempstr=pro.getProperty(mappinfo.toUpperCase(),"");
                        if(tempstr.length()==0){
						   pro.setProperty(key,"");
						   pro.setProperty(key+".mapping",mappinfo);
						   pro.setProperty(mappinfo.toUpperCase(),value);
                    }
				}
			}
			return pro;
		}
		/**
		 * For each of 表单, 正文 and 附件, passes every returned file name through d.addPath with
		 * tempdir and joins the results with "*" under the node path; an absent node gives "".
		 */
		public Properties formsXMLToGW(String xmlfilepath)throws Exception{
			Properties pro=new Properties();
			List nodeValueLists=ParserXMLOP.parseXml(formstandardNode, new File(xmlfilepath),tempdir);
			int len=formstandardNode.length;
			for(int n=0;n<len;n++){
				List nodeValues=(List)nodeValueLists.get(n);
				String key=formstandardNode[n][0];
				String value="";
				if(nodeValues!=null){
					int len1=nodeValues.size();
					for(int j=0;j<len1;j++){
						String tempstr=pro.getProperty(key,"");
						value=d.addPath(tempdir,(String)nodeValues.get(j));
                        if(tempstr.length()>0)tempstr+="*";
                        tempstr+=value;	
						pro.setProperty(key,tempstr);
					}
				}
				else{
					pro.setProperty(key,"");					
				}
			}
			return pro;
		}
		public void dbGWToFormsXMLFile(String gwid,String realpath)throws Exception{
			// The year comes from findYear, which searches gwlist and the per-year gwlist tables.
			dbGWToFormsXMLFile(gwid,realpath,findYear(workflowId,gwid));
		}
		/**
		 * Writes a 公文 root holding 表单 (the form as HTML), 正文 (the body) and one 附件 element per
		 * attachment. formValues must be loaded first because writeFormHtml puts those values into
		 * the HTML. The finally block closes outStream whether or not a step fails.
		 */
		public void dbGWToFormsXMLFile(String gwid,String realpath,String nd)throws Exception{
		     try{
			      
		    	this.gwId=gwid;
			    this.gwYear=nd;
			    if(this.gwYear.length()==0)throw new Exception("获取公文年度错误!");
			    
			    outStream=new FileOutputStream(realpath);
			   
				loadFormValues(workflowId,gwid,gwYear);
				outStream.write("<?xml version=\"1.0\" encoding=\"gb2312\" ?>".getBytes(xmlCharset));
				outStream.write("<公文>".getBytes(xmlCharset));
				//写入表单
				File f=new File(tempdir+Md5.md5(10)+"forms_.html");
				writeFormHtml("表单",f);
				f.delete();
				//写入正文
				String fname=formValues.getProperty("doccontent".toUpperCase(),"");
				writeDocContent("正文",fname);
				writeAttachments("附件");
				outStream.write("</公文>".getBytes(xmlCharset));
		      }catch(Exception e){
		    	  throw e;
		      }finally{
		    	    
		    	  try{
		    		  if(outStream!=null)outStream.close();
		    	  }catch(Exception e){}
		    }
		}
		/**
		 * Two passes over one template. Type 1 reads the source document through this workflow's
		 * 公文转标准 mapping into hash. Type 2 writes those values through the target's 标准转公文 mapping
		 * as control rows of a new document. Blank rows then follow for the remaining target
		 * controls, and a gwlist row registers the document. workflowId and gwId stay set to the
		 * target afterwards.
		 */
		public MyHash  gwTogw(String formGwid,String toWorkFlowid,String nd,int userid)throws Exception{
			   MyHash mh=new MyHash();
		     try{
		    	this.gwId=formGwid;
		    	
		    	//初始化标准公文转换xml对象
				initXmlOps();
				nodePathPrefix="root/工作流"+workflowId+"/公文转标准/";
		    	
		    	//生成一个xml文档
				Document doc=parseTemplate(formXmlTemplate);
				//读取表单数据
				this.gwYear=nd;
				if(this.gwYear.length()==0)throw new Exception("获取公文年度错误!");
				hash=new MyHash();
				loadFormValues(workflowId,gwId,gwYear);
				Element root=doc.getRootElement();
				//根据xml元素别名的对应转换从表单数据填写标准xml
				fillFromXml(root,1,userid,null,(String[][])null);
				
			    String fromworkflowid=this.workflowId;
				String fromgwid=this.gwId;
				String fromgwnd=this.gwYear;
				
				// Switched before the second pass, so the same standard paths now resolve to the
				// target workflow's control names.
				nodePathPrefix="root/工作流"+toWorkFlowid+"/标准转公文/";
					    	
				this.workflowId=(toWorkFlowid);
				SaveFormData saveop=new SaveFormData(pool);
				//取得新公文id
				gwId=saveop.getMaxid()+"";
				// Year text from Md5.date("yyyy"), used as the table suffix of the inserts below
				// and as the gwlist year.
				String togwnd=Md5.date("yyyy");
				mh.set("newListID",gwId);
				mh.set("newWorkflowID",toWorkFlowid);
				//填写到工作流中去
				//生成一个xml文档
				doc=parseTemplate(formXmlTemplate);
				root=doc.getRootElement();
				String nowdate=Md5.date("yyyy年MM月dd日HH时mm分");
				// Column 0 holds target control names. fillFromXml sets an entry to null once it
				// has written its row, so the loop below adds blank rows only for controls that
				// still have no value.
				String[][] controlname=WSGWList.getFormControls(workflowId,dbOp);
				fillFromXml(root,2,userid,nowdate,controlname);
				// The title read through the standard path becomes the gwlist title.
				String biaoti=hash.get("电子公文/主体/标题");
				//转换剩余的标准数据
				for(int i=0;i<controlname.length;i++){
					if(controlname[i][0]!=null){
					String sql="insert into GWBROWSESHOT_"+togwnd+"(workflowid,listid,snlist,controlid,controlname,controlvalue,writerid,writetime)"+
			                    " values(?,?,?,?,?,?,?,?)";
			        // controlid is the 1-based position in controlname, the same numbering
			        // fillFromXml uses.
			        String[] v={workflowId,gwId,"0",(i+1)+"",controlname[i][0],"",userid+"",nowdate};
			                    dbOp.ExecSql(sql,v);
			                    controlname[i][0]=null;
					}
				}
				//插入流程表
				OrgnizationImpl orgop=new OrgnizationImpl(pool);
				String[] companyinfo=orgop.getUserCompany(userid);
				// Falls back to organisation "1" when getUserCompany returns null; otherwise
				// element 1 of its result is used.
				String orgId="1";
				if(companyinfo!=null)orgId=companyinfo[1];
				int deptId=SqlSet.DeptOfMan(userid,dbOp);
				// deptId and orgId are joined into the SQL text, while the other columns are bound
				// from v.
				String sql="insert into gwlist (workflowid,id,sortnum,step,startorid,starttime,"+
                "senderid, sendtime,actorid,title,currenttaskid,status,year,handler,deptid,orgid,levelflag,limitdate)"+
                " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,"+deptId+","+orgId+",1,'')";
				String firsttaskid=dbOp.querySingleData("select firsttaskid from workflow where id="+workflowId);
				
				// Status "2", the first task of the target workflow, and the handler wrapped in
				// commas: user 15 gives ",15,".
				String[] v={workflowId,gwId,"0","0",userid+"",nowdate,userid+"",nowdate,userid+"",biaoti,""+firsttaskid+"","2",togwnd,","+userid+","};
				dbOp.ExecSql(sql,v);
				return mh;
				}catch(Exception e){
					e.printStackTrace();
			      throw e;
			    }
		}
		/**
		 * type=1 from db to xml
		 * type=2 from xml to db
		 */ 
		private void fillFromXml(Element node,int type,int userid,String nowdate,String[][] controlname)throws Exception{

			// Recurses to the leaves only. A leaf's path is built by walking its parents: 标题 under
			// 主体 under 电子公文 gives 电子公文/主体/标题, which is then looked up under nodePathPrefix.
			List listnode=node.getChildren();
			int len=listnode.size();
			if(len==0){
				String nodepath=node.getName();
				Element tempnode=node.getParent();
				while(tempnode!=null){
					nodepath=tempnode.getName()+"/"+nodepath;
					tempnode=tempnode.getParent();
				}
				//查找xml别名与公文表单对应的转换
				String mappinfo=getMappingInfo(standardMappingXml,nodepath).trim();
				//有转换列表名
				if(mappinfo.length()>0){
					
					//填入公文正文
					if(mappinfo.equalsIgnoreCase("doccontent")){
						// Type 1 stores the full stored path of the body file. Type 2 writes only
						// its base name (IncString.baseName) into each control whose name matches
						// the mapping, ignoring case.
						if(type==1){
						  String fname=formValues.getProperty(mappinfo.toUpperCase(),"");
						  String realpath=d.addPath(gpkSavePath,"gwglfile");
						  realpath=d.addPath(realpath,this.gwYear);
						  realpath=d.addPath(realpath,fname);
						  hash.set(nodepath,realpath);
						}else{
							for(int i=0;i<controlname.length;i++){
								if(controlname[i][0]!=null&&controlname[i][0].toLowerCase().equals(mappinfo.toLowerCase())){
									String sql="insert into GWBROWSESHOT_"+Md5.date("yyyy")+"(workflowid,listid,snlist,controlid,controlname,controlvalue,writerid,writetime)"+
				                    " values(?,?,?,?,?,?,?,?)";
				                    String[] v={workflowId,gwId,"0",(i+1)+"",controlname[i][0],IncString.baseName(hash.get(nodepath)),userid+"",nowdate};
				                    dbOp.ExecSql(sql,v);
				                    // Clearing the name keeps gwTogw from adding a blank row for
				                    // this control later.
				                    controlname[i][0]=null;
								}
							}
						}
					}
					//填入公文附件 用*号分割
					else if(mappinfo.equalsIgnoreCase("gongwenfujian")){
						if(type==1){
						  // Type 1 joins stored attachment paths with "*" under the node path, and
						  // display names in the same order under gongwenfujianCNAME. Two rows
						  // (s1, a.doc) and (s2, b.xls) give .../gwfj/<year>/s1*.../gwfj/<year>/s2
						  // and a.doc*b.xls.
						  String[][] fj=queryAttachments(workflowId,gwId,gwYear);
						  String fnames="";
						  String fjcnames="";
						  for(int i=0;i<fj.length;i++){
							String fname=fj[i][1];
							String realpath=d.addPath(gpkSavePath,"gwfj");
							realpath=d.addPath(realpath,this.gwYear);
							realpath=d.addPath(realpath,fj[i][0]);
							//file
						    fnames+=(i==0?realpath:"*"+realpath);
						    //file real cname fn
						    fjcnames+=(i==0?fname:"*"+fname);
						  }
						  hash.set(nodepath,fnames);
						  hash.set("gongwenfujianCNAME",fjcnames);
						}
						else{
							// Type 2 splits both lists and pairs path nn with name nn; a node
							// whose path ends in 正文 always gets the name 正文.doc.
							String[] att=Md5.split(hash.get(nodepath),"*");
							String[] cnames=Md5.split(hash.get("gongwenfujianCNAME"),"*");
							if(nodepath.endsWith("正文"))cnames=new String[]{"正文.doc"};
							for(int nn=0;nn<att.length;nn++){
							   String key=att[nn];
							   File tempfj=new File(key);
							   // Only existing files are copied and recorded. Each gets a new
							   // stored name of the current year plus Md5.md5(20) plus .dat, and
							   // indextab nn+1 keeps the list position even when earlier files
							   // were skipped.
							   if(tempfj.exists()&&tempfj.isFile()){
								   String nd=Md5.date("yyyy");
								   String stroename=nd+Md5.md5(20)+".dat";
								   String cname=cnames[nn];
								   String fjsql="insert into gwfj_"+nd+"(workflowid,listid,indextab,timeflag,cname,"+
					                "serverfilename,localcname,delflag,step)"+
							                "values(?,?,?,?,?,?,?,?,?)";
							        String[] v={workflowId, gwId,(nn+1)+"", stroename," ",stroename,cname, "n","1"};
							        dbOp.ExecSql(fjsql,v);
							        // The copy goes into the gwfj folder for the current year,
							        // which is also the suffix of the gwfj_ table just written.
							        String realpath=d.addPath(d.getGpkSavePath(dbOp),"gwfj");
							        realpath=d.addPath(realpath,nd);
							        realpath=d.addPath(realpath,stroename);
							        BinaryIO.copy(key,realpath);
							   }
							}
						}
					}
					//直接替换变量
					else{       
					    if(type==1){
					    	String valuestr="";
					    	// Mapping text is split on ":"; parts starting with "*" are literal
					    	// text and the rest are control names. With WENHAO=12, *第:wenhao:*号
					    	// gives 第12号.
					    	String[] temp=Md5.split(mappinfo,":");
					    	boolean istitle=false;
						    for(int i=0;i<temp.length;i++){
						    	if(temp[i].startsWith("*"))valuestr+=temp[i].substring(1);
						    	else valuestr+=formValues.getProperty(temp[i].toUpperCase(),"");
						    	// Reassigned for every part, so biaoti is set only when the last
						    	// part is biaoti.
						    	istitle=temp[i].equalsIgnoreCase("biaoti");
						    }
						    if(istitle){
						    	   hash.set("biaoti",valuestr);
						    }
					    	hash.set(nodepath,valuestr);
					    }else{
					    	// Writes the value that the type 1 pass stored for this path into
					    	// every matching control that is not yet filled.
					    	for(int i=0;i<controlname.length;i++){
								if(controlname[i][0]!=null&&controlname[i][0].toLowerCase().equals(mappinfo.toLowerCase())){
									String sql="insert into GWBROWSESHOT_"+Md5.date("yyyy")+"(workflowid,listid,snlist,controlid,controlname,controlvalue,writerid,writetime)"+
				                    " values(?,?,?,?,?,?,?,?)";
				                    String[] v={workflowId,gwId,"0",(i+1)+"",controlname[i][0],hash.get(nodepath),userid+"",nowdate};
				                    dbOp.ExecSql(sql,v);
				                    controlname[i][0]=null;
								}
							}
					    }
				    }
				}
			}else{
			    // Visits children in document order, so controls are filled in template order.
			    for(int i=0;i<len;i++){
				    Element temp=(Element)listnode.get(i);
				    fillFromXml(temp,type,userid,nowdate,controlname);
			    }
			}
		}
		//以知道流程类型id,gwid,转换公文xml文件到下载目录中
		public void dbGWToStandardXMLFile(String gwid,String realpath)throws Exception{
			dbGWToStandardXMLFile(gwid,realpath,findYear(workflowId,gwid));
		}
		
		/**
		 * Reads the mapping file directly and evaluates this workflow's 公文转标准 section against the
		 * given control values. A missing section, or any parse error, returns the hash as filled
		 * so far, which may be empty.
		 */
		public MyHash getGwMappingHash(MyHash controlValues){
			MyHash returnVal=new MyHash();
			InputStream in=null;
			try{
				in=new FileInputStream(this.standardMappingPath);
				SAXBuilder saxBuilder=new SAXBuilder();
				Document doc=saxBuilder.build(in);
				Element root=doc.getRootElement();
				Element nodeOp=null;
				try{
					// A missing 工作流 element makes the first getChild return null, so the second
					// call throws; the catch leaves nodeOp null.
					nodeOp=root.getChild("工作流"+workflowId).getChild("公文转标准");
				}catch(Exception ex1){
					
				}
				if(nodeOp!=null){
					readGwMapping(returnVal,controlValues,nodeOp);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				try{
					if(in!=null)in.close();
				}catch(Exception ex){}
			}
			return returnVal;
		}
		/**
		 * Unlike fillFromXml, keys by the leaf's own name and not its full path, so leaves with
		 * the same name in different branches overwrite each other. Control names are passed to
		 * controlValues as written, without changing case.
		 */
		private void readGwMapping(MyHash returnHash,MyHash controlValues,Element node){

			List listnode=node.getChildren();
			int len=listnode.size();
			if(len==0){
				String nodeName=node.getName();
				String mappinfo=IncString.formatNull(node.getTextTrim()).trim();
				//有转换列表名
				if(mappinfo.length()>0){
				    String valuestr="";
				    String[] temp=Md5.split(mappinfo,":");
				    for(int i=0;i<temp.length;i++){
				    	if(temp[i].startsWith("*"))valuestr+=temp[i].substring(1);
				    	else valuestr+=controlValues.get(temp[i]);
				    }
				    returnHash.set(nodeName,valuestr);
				    returnHash.set(nodeName+".mapping",mappinfo);
				}
			}else{
			    for(int i=0;i<len;i++){
				    Element temp=(Element)listnode.get(i);
				    readGwMapping(returnHash,controlValues,temp);
			    }
			}
		}
		//以知道流程类型id,gwid,转换公文xml文件到下载目录中
		public void dbGWToStandardXMLFile(String gwid,String realpath,String nd)throws Exception{
			try{
				this.gwId=gwid;
				//初始化标准公文转换xml对象
				initXmlOps();
				nodePathPrefix="root/工作流"+workflowId+"/公文转标准/";
				//生成一个xml文档
				Document doc=parseTemplate(formXmlTemplate);
				
				this.gwYear=nd;
			    if(this.gwYear.length()==0){
			    	throw new Exception("获取公文年度错误!");
			    }
				outStream=new FileOutputStream(realpath);	
				loadFormValues(workflowId,gwid,gwYear);
				Element root=doc.getRootElement();			
				String nodename=root.getName();
				outStream.write("<?xml version=\"1.0\" encoding=\"gb2312\" ?>".getBytes(xmlCharset));
				writeStandardXmlNode(root);
			}catch(Exception e){
				throw e;
			}finally{
				try{
					if(outStream!=null)outStream.close();
				}catch(Exception e){}
			}
		}
		

		//获得表单控件变量名称和控件值
		public Properties getGWFormControls(String[][] v){
			Properties pro=new Properties();
			for(int i=0;i<v.length;i++){
				pro.setProperty(v[i][0].toLowerCase(),v[i][1]);
			}
			return pro;
		}
		//获得表单控件变量名称和控件值
		public String[][] getGWFormControlsArry(){			
			// Lists the controls of the form attached to this workflow, ordered by control id.
			String sql= "select g.controlname,g.controlcnname from GWFORMPERMIT g,workflow w where w.formid=g.formid and w.id="+this.workflowId+" order by g.controlid";
			return dbOp.queryRowAndCol(sql);
		}
		//生成填好控件值的表单html,以BASE64写入输出
		private void writeFormHtml(String nodename,File f)throws Exception{
			// The form body is queried twice; only the first result is checked for null.
			String sql= "select f.formbody from GWFORM f,WORKFLOW w  where f.id=w.formid and w.id="+this.workflowId;
			String tempstr=dbOp.querySingleData(sql);
			if(tempstr==null)throw new Exception("得不到公文表单");
			StringBuffer html=new StringBuffer(dbOp.querySingleData(sql));
			FileOutputStream outhtml=null;
			try{
				outhtml=new FileOutputStream(f);				

				
				//hide gongwenzhenwen
				html.append("<script>");
				html.append(" var obj=document.all.gongwenzhengwen;");
				html.append(" if(obj!=null){ ");
				html.append(" obj.outerHTML=\"&nbsp;\";");
				html.append(" }");
				html.append(" var obj=document.all.gongwenfujian;");
				html.append(" if(obj!=null){ ");
				html.append(" obj.outerHTML=\"&nbsp;\";");
				html.append(" }");
				// formValues keys are upper-case; they are lower-cased here to name the element
				// through document.all.
				Object[] key=formValues.keySet().toArray();
				for(int i=0;i<key.length;i++){
					String controlid=(String)key[i];
					String cvalue=formValues.getProperty(controlid,"&nbsp;");                    
					// The value sits inside a double-quoted script string, so escapeMarkup turning
					// " into &quot; and \ into &#92; keeps the literal intact: a<b becomes a&lt;b
					// before line breaks become <br>.
					cvalue=IncString.convEnterToBr(escapeMarkup(cvalue));
					controlid=controlid.toLowerCase();
					html.append(" var obj=document.all."+controlid+";");
					html.append(" if(obj!=null){ ");
					html.append(" obj.outerHTML=\"<font style='color:black'>"+cvalue+"&nbsp;</font>\";");
					html.append(" }");
                    
				    
				}
				html.append("</script>   ");
				outhtml.write(html.toString().getBytes());
			}catch(Exception e){
			    e.printStackTrace();
				f.delete();
				throw new Exception("公文表单生成html出错");
			}
			finally{
				try{
					if(outhtml!=null)outhtml.close();
				}catch(Exception e){}
			}
			String fname="";
			// Declared as BASE64 whatever codingMode is, because the form HTML is always embedded
			// through appendBase64File.
			outStream.write(("<"+nodename+" 数据类型=\"html\" 文件名=\"表单.html\" 正文名称=\"\" 编码方式=\"BASE64\">").getBytes(xmlCharset));
			appendBase64File(f.getAbsolutePath());
			outStream.write(("</"+nodename+">").getBytes(xmlCharset));
		}
		/**
		 * Writes nothing when the name is empty or the file gwglfile/<year>/<name> under
		 * gpkSavePath does not exist.
		 */
		private void writeDocContent(String nodename,String fname)throws Exception{
			String realpath=d.addPath(this.gpkSavePath,"gwglfile");
            realpath=d.addPath(realpath,this.gwYear);
			realpath=d.addPath(realpath,fname);
			File zwfile=new File(realpath);
			if(fname.length()>0&&zwfile.exists()){
				     outStream.write(("<"+nodename+" 数据类型=\"doc\" 文件名=\"正文.doc\" 正文名称=\"\" 编码方式=\""+codingMode+"\">").getBytes(xmlCharset)); 
					 if(codingMode.toLowerCase().equals(GPKCodingMode.toLowerCase())){
						 outStream.write(("<![CDATA[gwglfile/"+this.gwYear+"/"+fname+"]]>").getBytes(xmlCharset)); 
					 }else if(codingMode.toLowerCase().equals(FILECodingMode.toLowerCase())){
						 outStream.write(("<![CDATA["+realpath+"]]>").getBytes(xmlCharset)); 
					 }else if(codingMode.toLowerCase().equals(FTPCodingMode.toLowerCase())){
						 outStream.write("<![CDATA[]]>".getBytes(xmlCharset)); 
					 }else if(codingMode.toLowerCase().equals(HTTPCodingMode.toLowerCase())){
						 outStream.write("<![CDATA[]]>".getBytes(xmlCharset)); 
					 }else{
					     appendBase64File(realpath);
					 }
				     outStream.write(("</"+nodename+">").getBytes(xmlCharset)); 
			 }
			zwfile=null;
		}
		/**
		 * Writes one element per attachment row whose stored file exists. The data type is the
		 * text after the first dot, so report.final.doc gives final.doc.
		 */
		private void writeAttachments(String nodename)throws Exception{
			//附件
			String[][] fj=queryAttachments(workflowId,gwId,gwYear);
			for(int i=0;i<fj.length;i++){
				String fname=fj[i][1];
				String savename=fj[i][0];
				String realpath=d.addPath(gpkSavePath,"gwfj");
				realpath=d.addPath(realpath,this.gwYear);
				realpath=d.addPath(realpath,savename);
				File zwfile=new File(realpath);
				if(zwfile.exists()){
					String type="";
					if(fname.indexOf(".")!=-1){
				    	type=fname.substring(fname.indexOf(".")+1);
				    }
				     outStream.write(("<"+nodename+" 数据类型=\""+escapeMarkup(type)+"\" 文件名=\""+escapeMarkup(fname)+"\" 正文名称=\"\" 编码方式=\""+codingMode+"\">").getBytes(xmlCharset)); 
				     if(codingMode.toLowerCase().equals(GPKCodingMode.toLowerCase())){
						 outStream.write(("<![CDATA[gwfj/"+this.gwYear+"/"+savename+"]]>").getBytes(xmlCharset)); 
					 }else if(codingMode.toLowerCase().equals(FILECodingMode.toLowerCase())){
						 outStream.write(("<![CDATA["+realpath+"]]>").getBytes(xmlCharset)); 
					 }else if(codingMode.toLowerCase().equals(FTPCodingMode.toLowerCase())){
						 outStream.write("<![CDATA[]]>".getBytes(xmlCharset)); 
					 }else if(codingMode.toLowerCase().equals(HTTPCodingMode.toLowerCase())){
						 outStream.write("<![CDATA[]]>".getBytes(xmlCharset)); 
					 }else{
						 appendBase64File(realpath);
					 }
				     outStream.write(("</"+nodename+">").getBytes(xmlCharset)); 
			    }
			}
		}
		/**
		 * Leaves without mapping text are left out of the output entirely, while every inner
		 * element is written. A body or attachment leaf is written under its own name, so several
		 * attachments give several elements with that name.
		 */
		private void writeStandardXmlNode(Element node)throws Exception{
			List listnode=node.getChildren();
			int len=listnode.size();
			if(len==0){
				String nodepath=node.getName();
				Element tempnode=node.getParent();
				while(tempnode!=null){
					nodepath=tempnode.getName()+"/"+nodepath;
					tempnode=tempnode.getParent();
				}
				
				//查找xml别名与公文表单对应的转换
				String mappinfo=getMappingInfo(standardMappingXml,nodepath).trim();
				//有转换列表名
				if(mappinfo.length()>0){
					//填入公文正文
					if(mappinfo.equalsIgnoreCase("doccontent")){
                        String fname=formValues.getProperty(mappinfo.toUpperCase(),"");
                        writeDocContent(node.getName(),fname);
                    }
					//填入公文附件
					else if(mappinfo.equalsIgnoreCase("gongwenfujian")){
						writeAttachments(node.getName());
					}
					//直接替换变量
					else{
				    	String valuestr="";
				    	String[] temp=Md5.split(mappinfo,":");
					    for(int i=0;i<temp.length;i++){
					    	if(temp[i].startsWith("*"))valuestr+=temp[i].substring(1);
					    	else valuestr+=formValues.getProperty(temp[i].toUpperCase(),"");
					    }
					    outStream.write(("<"+node.getName()+"><![CDATA[").getBytes(xmlCharset)); 
					    outStream.write(valuestr.getBytes(xmlCharset));
					    outStream.write(("]]></"+node.getName()+">").getBytes(xmlCharset)); 								  
				    }
				}
			}
			else{
				String nodename=node.getName();
				outStream.write(("<"+nodename+">").getBytes(xmlCharset));
				// The root starts with oaid, which holds workflow id, document id and year joined
				// by ":".
				if(node.isRootElement())outStream.write(("<oaid>"+workflowId+":"+gwId+":"+gwYear+"</oaid>").getBytes(xmlCharset));
			    for(int i=0;i<len;i++){
				   Element temp=(Element)listnode.get(i);
				   writeStandardXmlNode(temp);
			    }
			    // Expand items go after all template children, just before the root closes.
			    if(node.isRootElement())writeExpandItems();
			    outStream.write(("</"+nodename+">").getBytes(xmlCharset));
			}
		}
		/**
		 * Runs only when expandItems.xml was loaded and has children under 扩展要素 for the current
		 * prefix. Each child becomes one element, and its mapping text is split on ":" like other
		 * mappings.
		 */
		private void writeExpandItems()throws Exception{
			MyHash varhash=new MyHash();
			varhash.set("gwid",gwId);
			varhash.set("gwnd",gwYear);
			varhash.set("workflowid",workflowId);
			if(expandItemsXml!=null){
				Element expEl=expandItemsXml.getNodeObj(nodePathPrefix+"/扩展要素");
				if(expEl!=null){
					List exchilds=expEl.getChildren();
					if(exchilds!=null){
						int exchildsLen=exchilds.size();
						if(exchildsLen>0){
							outStream.write("<扩展要素>".getBytes(xmlCharset)); 
							for(int k=0;k<exchildsLen;k++){
								Element leafel=(Element)exchilds.get(k);
								
								String nodeName=leafel.getName();
								outStream.write(("<"+nodeName+"><![CDATA[").getBytes(xmlCharset)); 
								//确定标准中对应节点是否要计算公式                    
				                String mappinfo=this.expandItemsXml.getNodeInfo(nodePathPrefix+"/扩展要素/"+nodeName,"");
				                String valuestr="";
		                        String[] temp=Md5.split(mappinfo,":");
		                        for(int i=0;i<temp.length;i++){
		                        	// A part starting with "$" is added to the text built so far,
		                        	// variables are replaced, and the whole string is run by a
		                        	// BeanShell Interpreter; the result replaces valuestr, earlier
		                        	// parts included. $"No."+[gwid] with gwid 35 becomes "No."+35
		                        	// and evaluates to No.35.
		                        	if(temp[i].startsWith("$")){
		                        		try{
		                        			valuestr+=temp[i].substring(1);
		                        			valuestr=replaceVariables(valuestr,varhash);
		                        			Interpreter bshop=new Interpreter();
		                        			valuestr=IncString.formatNull((String)bshop.eval(valuestr));
		                        		}catch(Exception ex){
		                        			ex.printStackTrace();
		                        			Log.error(this,ex);
		                        			// On failure the exception message becomes the
		                        			// element's value.
		                        			valuestr=ex.getMessage();
		                        		}
		                        	}
		                        	else if(temp[i].startsWith("*"))valuestr+=temp[i].substring(1);
		                        	else valuestr+=formValues.getProperty(temp[i].toUpperCase(),"");
		                        }
		                        outStream.write(valuestr.getBytes(xmlCharset)); 
		                        outStream.write(("]]></"+nodeName+">").getBytes(xmlCharset)); 
								
							}
						    outStream.write("</扩展要素>".getBytes(xmlCharset)); 
						}
					}
				}
			}
		}
		/**
		 * Replaces each [name] with its value from vals, or "0" when the value is null or empty:
		 * [gwid]-[gwnd] with gwid 35 and gwnd empty gives 35-0. offset stops the loop after 20
		 * replacements, and each search takes the first "]" in the string.
		 */
		private String replaceVariables(String formulastr,MyHash vals)throws Exception{
			String oldString = formulastr; 
			int offset=1;
			int p=formulastr.indexOf("[");
			if(p==-1)return formulastr;
			while(p!=-1){
                p=formulastr.indexOf("[");
				if(p==-1)break;
				int q=formulastr.indexOf("]");
					
				if(q==-1){
					throw new Exception("表达式中有变量无]结束符");
				}
				String ItemCname=formulastr.substring(p+1,q);
				String val="0";
				try{
					val=vals.get(ItemCname);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				if(val==null||val.equals("")){
				    val="0";
				}
				formulastr=IncString.str_Replace(formulastr,"["+ItemCname+"]",val);

				offset+=1;
				if(offset>20)break;
			}
			return formulastr;
		
		}
		//base64
		private void appendBase64File(String filepath)throws Exception{
			FileInputStream fin=null;
			BASE64EncoderStream baseen=null;
			try{
				fin=new FileInputStream(filepath);
				baseen=new BASE64EncoderStream(outStream);
				byte[] buf=new byte[4096];
				while(fin.available()!=-1){
					int n=fin.read(buf);
					if(n<0){
						baseen.flush();
						break;
					}
					baseen.write(buf,0,n);
				}
			}catch(Exception e){
				throw e;
			}finally{
				try{
					if(fin!=null)fin.close();
				}catch(Exception e){}
			}
		}
		//转义标记字符
		private static String escapeMarkup(String s){
			if(s==null)return s;
			StringBuffer sb=new StringBuffer();
			for(int i=0;i<s.length();i++){
				char c=s.charAt(i);
				if(c=='&')sb.append("&amp;");
				else if(c=='<')sb.append("&lt;");
				else if(c=='>')sb.append("&gt;");
				else if(c=='"')sb.append("&quot;");
				else if(c=='\'')sb.append("&#39;");
				else if(c=='\\')sb.append("&#92;");
				else sb.append(c);
			}
			return sb.toString();
		}
		//通过流程id,公文listid查找年度
		private String findYear(String workflowid,String gwid){
			//通过流程和id找到年度
			String sql="";
			if(gwid!=null)gwid=gwid.replace("'","''");
			sql="select year from gwlist where workflowid='"+workflowid+"' and id='"+gwid+"' and sortnum='0'";
			String year=dbOp.querySingleData(sql);
			if(year==null){
				int nd=IncString.formatInt(Md5.date("yyyy"));
				for(int i=nd;i>nd-3;i--){
					if (dbOp.ifExistsTab("gwlist"+i)){
						sql="select year from gwlist"+i+" where workflowid='"+workflowid+"' and id='"+gwid+"' and sortnum='0'";
					    year=dbOp.querySingleData(sql);
					    if (year!=null)break;
					}
				}	
			}
			return year;
		}
		//查找公文附件信息
		private String[][] queryAttachments(String workflowid,String gwid,String nd){
			if(gwid!=null)gwid=gwid.replace("'","''");
			String sql="select serverfilename,localcname from gwfj_"+nd+" where workflowid='"+workflowid+"' and listid='"+gwid+"' and delflag='n'";
			return dbOp.queryRowAndCol(sql);
		}
		//读入公文控件值
		private void loadFormValues(String workflowid,String gwid,String nd){
			if(gwid!=null)gwid=gwid.replace("'","''");
			String sql="select controlname,controlvalue from GWBROWSESHOT_"+nd+" where workflowid='"+workflowid+"' and listid='"+gwid+"'";
			String[][] value=dbOp.queryRowAndCol(sql);
			//属性key值都转成大写保存
			for(int i=0;i<value.length;i++) formValues.setProperty(value[i][0].trim().toUpperCase(),value[i][1]);
		}
		
		public static void main(String[] args)throws Exception{
		    String str="ok";
		    
		    System.err.println(str);
		}
		/**
		 * The mapping file is loaded on every call. The expand-items file is loaded only if
		 * present; otherwise expandItemsXml keeps its earlier value, null at first.
		 */
		private void initXmlOps(){
			standardMappingXml=new XMLOp(new File(standardMappingPath));
			File expfile=new File(expandItemsPath);
			if(expfile.exists())expandItemsXml=new XMLOp(expfile);
		}
		/**
		 * Returns the text at nodePathPrefix plus the given path, or "" when there is none.
		 */
		private String getMappingInfo(XMLOp tempxmlop,String instr){
			String str="";
			str=tempxmlop.getNodeInfo(nodePathPrefix+instr,"");
			return str;
		}
		private  Document parseTemplate(String str)throws Exception{
			 //取得解析器
	        SAXBuilder saxBuilder=new SAXBuilder();
	        //解析
	        Document doc=null;   
			// The template is encoded in xmlCharset, matching its gb2312 declaration, so the
			// parser decodes the Chinese element names correctly.
			doc=saxBuilder.build(new ByteArrayInputStream(str.getBytes(xmlCharset)));
	        return doc;
	    }
}
