/*
 * Builds an XML document that presents one workflow document to a mobile client: basic info, form
 * control values, the rendered form page, the body file, attachments and the workflow actions open
 * to the current user. The constructor resets the session through DealGW, takes the list row and
 * the control-name map from it, and parses a fixed XML skeleton. ExportToXml then fills the
 * sections in a fixed order and serializes the result. Session extras select the mode:
 * "saveFileURL" swaps file contents for encoded relative paths, and "actions" returns only the
 * actions XML. The static getGwInfo turns semicolon-separated signatures into one exporter each.
 */
package com.hr.kgj;

import com.hr.basic.Parm;
import com.hr.data.Session_Bean;
import com.hr.gw.WFAdvancedConfig;
import com.hr.html.HRHTTPClient;
import com.hr.io.BinaryIO;
import com.hr.io.FileUtility;
import com.hr.oa.FormSpecail;
import com.hr.oa.InterfaceException;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.SendForm;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.EnString;
import com.hr.util.ExecJwsClient;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyXml;
import com.hr.util.ParserXMLOP;
import com.hr.util.RowBean;
import com.hr.util.WordUitl;
import com.hr.util.d;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class ExportToMobileXml extends BaseDataOP 
{
   /**
    * The same pool handed to the base class, kept so FormSpecail, SendForm, WFAdvancedConfig and
    * ManagerOfDept can be built on it.
    */
   private Object pool=null;
   /**
    * These three ids are copied from the session after DealGW resets it, and they key every SQL
    * query and signature built below.
    */
   private int workflowId=-1;
   private int listId=-1;
   private int sortNum=0;
   /**
    * Set by addFormControls from the value of the gwdoc control. It stays null until then, and
    * becomes "" when no gwdoc control exists. addDocContent takes its first four characters as a
    * subdirectory.
    */
   private String docFileName=null;
   /**
    * Kept as the literal text "true" or "false" because it is written straight into the canwrite
    * attribute of the body node.
    */
   private String docCanWrite="false";
   public String gwlist="gwlist";
   /**
    * Starts as the current year but is overwritten in the constructor with the list row's "year".
    * It names the GWFJ_ table and the attachment directory.
    */
   public int gwnd=IncString.formatInt(Md5.date("yyyy"));
   private MyXml mobileXml=null;
   private Element rootEl=null;
   private RowBean gwListInfo=null;
   private Session_Bean sessionBean=null;
   private String charset="GB2312";
   /**
    * Maps internal control names to the element names used under the form node.
    */
   private MyHash ctrlMap=null;
   /**
    * Never reassigned in this class, so with this value the Word and plain-text reading branches
    * in addDocContent and addAttachments are not taken.
    */
   private String encodeMode="BASE64";
   /**
    * 传入的公文年度
    */
   private int gwNdArg=-1;
   private boolean buildWfForm=true;
   public void setgwND(int nd)
   {
	   this.gwNdArg=nd;
   }
   public void setBuildWFForm(boolean isbuildWFForm)
   {
	   this.buildWfForm=isbuildWFForm;   
   }
   
   /**
    * Instance initializers run in textual order, so charset (declared above) already holds
    * "GB2312" here. The skeleton supplies the nodes that setNodeText and addNode later target by
    * path.
    */
   private String xmlTemplate= new StringBuffer()
   .append("<?xml version=\"1.0\" encoding=\"").append(charset).append("\"?>")
   .append("<root><公文>").append("<基本信息>").append("<公文标识/>").append("<主办单位/>")
   .append("<流程类型/>").append("<公文标题/>")
   .append("<发送时间/>").append("<发送人/>").append("<办理人/>")
   .append("</基本信息>").append("<表单/>").append("<正文/>").append("<附件部分/>")
   .append("</公文></root>").toString();
   private boolean saveFileUrlMode=false;
   private boolean actionsMode=false;
   /**
    * Order matters here: the skeleton is parsed first, then DealGW replaces the caller's session
    * with its reset bean, and all later reads go through that replacement.
    */
   public ExportToMobileXml(Session_Bean bean,Object pool)
   {
	   super(pool);
	   this.pool=pool;
	   this.sessionBean=bean;
	  
	   this.mobileXml=new MyXml(xmlTemplate,this.charset);
	   this.rootEl=mobileXml.rootEl;
	   DealGW dg=new DealGW(bean,pool);
	   this.sessionBean=dg.getResetSessionBean();
	   this.gwListInfo=dg.getGwListInfo();
	   this.ctrlMap=dg.getCtrlMap();
	   
	   this.gwlist=dg.gwlist;
	   this.workflowId=sessionBean.getCurrentWorkflowID_Sess();
	   this.listId=sessionBean.getCurrentListID_Sess();
	   this.sortNum=sessionBean.getCurrentSortnum_Sess();
	   this.gwnd=IncString.formatInt(gwListInfo.Vals.getIgnoreCase("year"));
	   // Status 6 or a list other than "gwlist" forces read-only viewing. Later this suppresses
	   // the actions and adds Current=toSearch to the form URL.
	   if((sessionBean.getCurrentStatus_Sess()==6)||!this.gwlist.equalsIgnoreCase("gwlist"))
	   {
		   sessionBean.setCurrent_Sess("toSearch");
	   }
	   // Both modes read the same session key, so at most one of them can be on. Example:
	   // "actions" sets actionsMode and leaves saveFileUrlMode false.
	   saveFileUrlMode="saveFileURL".equals(bean.getOtherPro("saveFileURL"));
	   actionsMode="actions".equals(bean.getOtherPro("saveFileURL"));
   }
   /**
    * Does nothing when the list row is missing. Otherwise it fills the basic-info nodes; the
    * main-unit node in the template is left empty.
    */
   private void fillBasicInfo()
   {
	   if(this.gwListInfo!=null)
	   {
		   String title=gwListInfo.Vals.getIgnoreCase("title");
		   String sendTime=gwListInfo.Vals.getIgnoreCase("sendtime");
		   // The sender id from the list row is resolved to a display name; a null name is written
		   // as formatNull's result.
		   String sendUserName=SqlSet.UserCname(IncString.formatInt(gwListInfo.Vals.getIgnoreCase("senderid")), this);
		   // The send time goes through two Md5.formatDate calls, so the text that reaches the XML
		   // uses the yyyy-MM-dd HH:mm pattern.
		   sendTime=Md5.formatDate(Md5.formatDate(sendTime,"yyyy年MM月dd日HH时mm分"),"yyyy-MM-dd HH:mm");
		   String[] wfInfo= SqlSet.getWFinfo(this.workflowId, this);
		   String workFlowName="";
		   // The signature takes sortnum from the list row, not from the session. Example:
		   // workflow 65, list 15273, sortnum 0, year 2011, actor 11534 gives
		   // "65:15273:0:2011:11534".
		   int _sortnum=IncString.formatInt(gwListInfo.Vals.getIgnoreCase("sortnum"));
		   int actorid=IncString.formatInt(gwListInfo.Vals.getIgnoreCase("actorid"));
	       actorid=SqlSet.getFormatUserId(actorid);
		   String gwSign=new StringBuffer()
		   .append(this.workflowId)
		   .append(":")
		   .append(this.listId)
		   .append(":")
		   .append(_sortnum)
		   .append(":")
		   .append(gwnd)
		   
		   .append(":")
		   .append(actorid)
		   .toString();
		   String userName=sessionBean.getUsername_Sess();
		   // The workflow name is the first element returned by getWFinfo; when nothing is
		   // returned it stays "".
		   if(wfInfo!=null&&wfInfo.length>0)
		   { 
			   workFlowName=wfInfo[0];
		   }
		   this.mobileXml.setNodeText("root/公文/基本信息/公文标识", gwSign);
		   this.mobileXml.setNodeText("root/公文/基本信息/流程类型", workFlowName);
		   // The title is escaped before it is stored as node text.
		   title=MyXml.formatXml(title,true);
		   this.mobileXml.setNodeText("root/公文/基本信息/公文标题", title);
		   this.mobileXml.setNodeText("root/公文/基本信息/发送时间", sendTime);
		   this.mobileXml.setNodeText("root/公文/基本信息/发送人",IncString.formatNull(sendUserName));
		   this.mobileXml.setNodeText("root/公文/基本信息/办理人", userName);
		   
	   }
   }
   /**
    * Fetches the server-rendered form page for this document over HTTP and embeds it encoded,
    * unless setBuildWFForm(false) was called.
    */
   private void addFormHtml()
   {
	   
	   if(!buildWfForm){return;}
	   int _actorid=IncString.formatInt(gwListInfo.Vals.getIgnoreCase("actorid"));
	   int _sortnum=IncString.formatInt(gwListInfo.Vals.getIgnoreCase("sortnum"));
	   _actorid=SqlSet.getFormatUserId(_actorid);
	   // This is the same five-part signature as in fillBasicInfo, which the form page receives as
	   // its gwSign parameter.
	   String gwSign=new StringBuffer()
	   .append(this.workflowId)
	   .append(":")
	   .append(this.listId)
	   .append(":")
	   .append(_sortnum)
	   .append(":")
	   .append(gwnd)
	   .append(":")
	   
	   .append(_actorid)
	   .toString();
	   String url="http://localhost/RunOffice/getGWFormHtml.jsp?gwSign="+gwSign;
	   // Unlike the constructor, this also checks that the session is in "toDeal". Otherwise the
	   // page is asked for its read-only view of the same list.
	   if((sessionBean.getCurrentStatus_Sess()==6)||!this.gwlist.equalsIgnoreCase("gwlist")||!sessionBean.getCurrent_Sess().equals("toDeal"))
	   {
		   url+="&Current=toSearch&gwlist="+this.gwlist;
	   }
	   // A null response adds nothing. Any exception is printed and swallowed, so the export goes
	   // on without a form node.
	   try
	   {
	     String html=HRHTTPClient.getResponseText(url);
	     if(html!=null)
	     {
	    	html=ParserXMLOP.EncoderStr(html);
		    this.mobileXml.addNode("root/公文", "处理表单", html);
		    this.mobileXml.addAttri("root/公文/处理表单", "编码方式", "BASE64");
	     }
	   }
	   catch(Exception ex){ex.printStackTrace();}
   }
   /**
    * Walks the control rows for this workflow. Each row holds type, permission text, name, value,
    * writer and time, in that order. A permission of 2 means writable.
    */
   private void addFormControls()
   {
	  try
	  {
	     FormSpecail fs=new FormSpecail(pool);
		 String workflowtype=SqlSet.getWorkflowType(this.workflowId, this);
		 String[][] ctrlInfo=fs.getCtrlIndenfy(sessionBean, this.gwlist, "-1", workflowtype);
		 int size1=ctrlInfo.length;
		
		 String ctrltype="";
		 String allpermit="";
		 String ctrlname="";
		 String ctrlvalue="";
		 String ctrlwriter="";
		 String ctrlwritetime="";
		 String sql_v="";
	
		 int permit=1;
		 int CurrentStatus=sessionBean.getCurrentStatus_Sess();
		 // Status overrides come after the base permission. Status 9 makes every control
		 // read-only. Under status 18, a 2 survives only for personaladvice controls or the gwdoc
		 // control. Example: "personaladvice1" with 2 stays writable, while any other name with 2
		 // drops to 1.
		 for (int kkkk=0;kkkk<size1;kkkk++)
		 {
			 
			   ctrltype=ctrlInfo[kkkk][0];
			   allpermit=ctrlInfo[kkkk][1];
			   ctrlname=ctrlInfo[kkkk][2];
               ctrlvalue=ctrlInfo[kkkk][3];
               ctrlwriter=ctrlInfo[kkkk][4];
               ctrlwritetime=ctrlInfo[kkkk][5];
               permit=fs.getCtrlPermit(allpermit, workflowtype);
               // Controls whose name starts with departmentadvice are always exported read-only.
               if(ctrlname.startsWith("departmentadvice"))
               {
            	   permit=1;
               }
               
                if (CurrentStatus==9)
                {
                	permit=1;
                }
                else if (CurrentStatus==18)
                {
			      if(permit==2&&(ctrlname.startsWith("personaladvice")||ctrltype.equalsIgnoreCase("gwdoc")))
			      {
				     permit=2;
			      }
			      else
			      {
				     permit=1;				
			      }
			    }
        	    // The gwdoc control is not emitted as a form node; it only records the body file
        	    // name and its writability for addDocContent. If several rows are gwdoc, the last
        	    // one wins.
        	    if (ctrltype.equalsIgnoreCase("gwdoc"))
                {
        	    	docFileName=ctrlvalue;
        	    	if(permit==2)
        	    	{
        	    		this.docCanWrite="true";
        	    	}
        	    	else
        	    	{
        	    		this.docCanWrite="false";
        	    	}
        	    }
        	    else if (!ctrltype.equalsIgnoreCase("gwfj"))
                    {
            	        // A failure on one control is printed and the loop moves on to the next
            	        // row.
            	        try
                         {
            	        	String ctrlCnname=this.ctrlMap.get(ctrlname);
            	        	this.mobileXml.addNode("root/公文/表单", ctrlCnname, ctrlvalue);
            	        	String canwrite="false";
            	        	if(permit==2)
            	        	{
            	        		canwrite="true";
            	        	}
            	        	this.mobileXml.addAttri("root/公文/表单/"+ctrlCnname, "name", ctrlname);
            	        	this.mobileXml.addAttri("root/公文/表单/"+ctrlCnname, "canwrite", canwrite);
            	        	
                         }catch(Exception ex){ex.printStackTrace();}
            	        
                    } 
        	    
		 }
		 // This runs only if the loop finished. If an exception was logged earlier, docFileName
		 // can still be null and addDocContent then adds nothing.
		 if(docFileName==null){docFileName="";} 
	  }
	  catch(Exception ex)
	  {
		  Log.error(ex);
	  }
   }
   /**
    * Depends on addFormControls having set docFileName and docCanWrite. Only names longer than
    * four characters are looked up.
    */
   private void addDocContent()
   {
	   String sql=null;
	   if(docFileName==null){sql= "select ";}
	   else if(!docFileName.equals("")&&docFileName.length()>4)
	   {
	           String gpk=d.getGpkSavePath(this);
	           File fn=null;
	           // When the body is writable at a real step, it first looks for the step's saved
	           // copy: a GWFJ_ row whose timeflag equals this signature (built from the session
	           // sortNum) and whose delflag is 'y'. It uses that row only if the file exists.
	           if(sortNum>0&&"true".equals(this.docCanWrite))
	           {
		           String gwSign=new StringBuffer()
		          .append(this.workflowId)
		          .append(":")
		          .append(this.listId)
		          .append(":")
		          .append(sortNum)
		          .append(":")
		          .append(this.gwnd)
		          .append(":")
		          .append(SqlSet.getFormatUserId(IncString.formatInt(gwListInfo.Vals.getIgnoreCase("actorid"))))
		         .toString();
		         String filesavename=this.querySingleData("SELECT serverfilename FROM GWFJ_"+this.gwnd+" where listid="+this.listId+" and timeflag='"+gwSign+"' and delflag='y'");
		         if(filesavename!=null)
		         {
		           fn=new File(d.addPath(gpk,"gwfj"+d.fgh()+gwnd+d.fgh()+filesavename));
		           if(!fn.exists())
		           {
		        	   fn=null;
		           }
		         }
           	 }
	           if(fn==null)
	           {
	        	   // The fallback is the registered body file. Example: "abcd1234.doc" resolves to
	        	   // gwglfile/abcd/abcd1234.doc under the save path.
	        	   fn=new File(d.addPath(gpk,"gwglfile"+d.fgh()+docFileName.substring(0,4)+d.fgh()+docFileName));
	           }
	           
           if(fn.exists())
           {
        	   String content=null;
        	   String pixinfo=sessionBean.getOtherPro("pixinfo");
        	   if("form://".equals(pixinfo))
        	   {
        		 content="";   
        	   }
        	   else if(encodeMode.equalsIgnoreCase("BASE64"))
        	   {
		           // The base64 form is cached next to the file as name.base64 and made only when
		           // missing, so later exports reuse it. An encoding failure is logged and the
		           // load below then fails as well.
		           String tempF=fn.getAbsolutePath()+".base64";
		           File tempf=new File(tempF);
		           if(!tempf.exists())
		           {
			    	  try{ParserXMLOP.EncoderFile(fn.getAbsolutePath(), tempF);}catch(Exception ex){Log.error(ex);}
		           }
		           // In URL mode the content is the encoded path from the "gwglfile" or "gwfj"
		           // segment onward, which getFileBase64Content later decodes.
		           if(saveFileUrlMode)
		           {
		        	   String filedir=fn.getAbsolutePath();
		        	   int pos=filedir.indexOf("gwglfile");
		        	   if(pos<0){pos=filedir.indexOf("gwfj");}
		        	   filedir=filedir.substring(pos);
		        	   content=EnString.encodePwd(filedir);
		           }
		           else
		           {
		        	   try
		        	   {
		        		  content=FileUtility.loadFileAsString(tempf);
		        	   }
		        	   catch(Exception ex1){Log.error(ex1);}   
		           }
        	   }
        	   else
        	   {   
		           content=WordUitl.WordReadStatic(fn);
		           content=Parm.base64Encoder(content);
        	   }
		     
		       this.mobileXml.addAttri("root/公文/正文", "canwrite", this.docCanWrite);
		       // In URL mode the encoded path goes into an id attribute and no text is written;
		       // otherwise the base64 text becomes the node's content.
		       if(saveFileUrlMode)
		       {
		    	   this.mobileXml.addAttri("root/公文/正文", "id", content);   
		       }
		       else
		       {
		          this.mobileXml.addAttri("root/公文/正文", "编码方式", "BASE64");
		          this.mobileXml.setNodeText("root/公文/正文",content);
		       } 
           }
   }
  }
   /**
    * Lists non-deleted attachment rows for this list and workflow, and adds one child per file
    * that exists on disk.
    */
   private void addAttachments()
   {
	   String gwFjTab="gwfj"+"_"+this.gwNdArg;
	   String sql="select localcname,serverfilename from " + gwFjTab + " where listid=" + this.listId + " and delflag<>'y' and workflowid="+this.workflowId;
	   String[][] arr=queryRowAndCol(sql);
	   if(arr!=null)
	   {
		  int offset=0;
		  for (int k=0;k<arr.length;k++)
		  {
			  String realFile=arr[k][0];
			  String saveFile=arr[k][1];
			  String content="";
			  boolean isAddContent=false;
			  // The counter advances before the existence check, so missing files leave gaps.
			  // Example: if the first row's file is missing and the second's exists, the second is
			  // exported as 附件2.
			  offset++;
			  String gpk=d.getGpkSavePath(this);
			  String fjFile=d.addPath(gpk,"gwfj"+d.fgh()+gwnd+d.fgh()+saveFile);
              File fn=new File(fjFile);
              if(fn.exists())
              {
            	   
            	  this.mobileXml.addNode("root/公文/附件部分", "附件"+offset, "");
                  this.mobileXml.addNode("root/公文/附件部分/附件"+offset, "标题", realFile);
                  // Lower-casing happens after the title is written, so the title keeps its case
                  // and only the extension test sees lowercase.
                  realFile=realFile.toLowerCase();
                  String pixinfo=sessionBean.getOtherPro("pixinfo");
            	  if("form://".equals(pixinfo))
            	  {
                      content="";
                  	  isAddContent=fn.exists();
            	  }
            	  else 
            	  {
	                  if(realFile.endsWith(".doc")&&!encodeMode.equalsIgnoreCase("BASE64"))
	                  {
	                      if(fn.exists())
	                      {
	                		 try
	                		 {  
	                		    content=WordUitl.WordReadStatic(fn);
	                		    content=Parm.base64Encoder(content);
	                		    isAddContent=true;
	                		 }
	                		 catch(Exception ex){}
	                		  
	                      }
	                  }
	                  else if(realFile.endsWith(".txt")&&!encodeMode.equalsIgnoreCase("BASE64"))
	                  {
	                	  
	                      if(fn.exists())
	                      {
		         	         try{ 
		         		        byte[] cont=BinaryIO.readBytesFromFile(fn);
	                		    content=new String(cont);
	                		    content=Parm.base64Encoder(content);
		        	            isAddContent=true;
		         	         }catch(Exception ex){}
	                      }
	                  }
	                  else if(fn.exists())
	                  {
		                    // This uses the same .base64 caching as the body file; encoding and
		                    // load errors are swallowed, and the content node is then omitted.
		                    String base64F=fjFile+".base64";
				            File tempf=new File(base64F);
				            if(!tempf.exists())
				            {
					           try
					           {
					        	  ParserXMLOP.EncoderFile(fjFile, base64F);
					           }catch(Exception ex){}
				            }
		                    if(saveFileUrlMode)
		         		    {
		         		    	String filedir=fn.getAbsolutePath();
		        	            filedir=filedir.substring(filedir.indexOf("gwfj"));
		        	            content=EnString.encodePwd(filedir);
		         		    }
		                    else
		                    {
		                       try{
		                  	       content=FileUtility.loadFileAsString(tempf);
		                  	       isAddContent=true;
					            }
		                  	    catch(Exception ex1){}
		                    }
	                  }
            	  }
	              // In URL mode the encoded path from the "gwfj" segment onward is written as an
	              // id attribute instead of a content node.
	              if(saveFileUrlMode)
	              {
	            	  this.mobileXml.addAttri("root/公文/附件部分/附件"+offset, "id", content);
	              }
	              else if(isAddContent)
	              {
	                  this.mobileXml.addNode("root/公文/附件部分/附件"+offset, "内容", content);
	                  this.mobileXml.addAttri("root/公文/附件部分/附件"+offset+"/内容", "编码方式", "BASE64");
	              }
	              
               }
		  }
	   }
   }
   /**
    * 获取文件的Base64编码的文存内容
    */
   public static String getFileBase64Content(String fileid,BaseDataOP op) throws Exception
   {
	   // The id is decoded back to a path relative to the save directory, and ".base64" is
	   // appended to read the cached encoding.
	   String gpkpath=d.getGpkSavePath(op);
	   File tempf=new File(gpkpath,EnString.decodePwd(fileid)+".base64");
	   String basePath=new File(gpkpath).getCanonicalPath();
	   // The trailing separator stops a sibling directory that shares the prefix from passing.
	   // Example: a base of /data/gpk must not accept /data/gpk2/x.
	   if(!basePath.endsWith(File.separator))
	   {
		   basePath=basePath+File.separator;
	   }
	   // The decoded id is rejected when its canonical path falls outside the save directory, for
	   // example an id that decodes to ../other.
	   if(!tempf.getCanonicalPath().startsWith(basePath))
	   {
		   throw new IllegalArgumentException("invalid file id: "+fileid);
	   }
       return FileUtility.loadFileAsString(tempf);
   }
   /**
    * Slot order is name, actionid, actiontype, totaskid, selectScope, type, ids, and buildActions
    * reads the slots back by these indices. selectScope is carried but never written to XML.
    */
   private String[] buildAction(String actionName,int actionid,int actiontype,int totaskid,int selectScope,int type,String ids)
   {
	   String[] tempActionArr=new String[7];
	   tempActionArr[0]=actionName;
	   tempActionArr[1]=actionid+"";
	   tempActionArr[2]=actiontype+"";
	   tempActionArr[3]=totaskid+"";
	   tempActionArr[4]=selectScope+"";
	   tempActionArr[5]=type+"";
	   tempActionArr[6]=ids+"";
	   return tempActionArr;
  }
  /**
   * "&" is replaced first so that the entities produced by the later replacements are not escaped
   * again. Null becomes "".
   */
  private static String escapeXmlText(String s)
  {
	   if(s==null){return "";}
	   return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&apos;");
  }
  /**
   * Returns "" unless the session is dealing a "gwlist" document with a status other than 6.
   * Otherwise it builds the action XML, attaches the 流程相关 element to the main document, and
   * returns the standalone string.
   */
  private String buildActions()
  {
	   	int CurrentStatus=sessionBean.getCurrentStatus_Sess();
	    String tempAction = "";
	    List allaction=new ArrayList();
	    if((CurrentStatus==6)||!this.gwlist.equalsIgnoreCase("gwlist") ||!sessionBean.getCurrent_Sess().equals("toDeal"))
	    {
	    	 return "";
	    }
	    else if (CurrentStatus==9)
      	{
	    	tempAction="已阅";
	    	allaction.add(buildAction(tempAction, -1, 91, -1, -1, -1,""));
      	}
      	else if(CurrentStatus==0)
      	{
      		tempAction="协商返回";
      		allaction.add(buildAction(tempAction, -1, 0, -1, -1, -1,""));
      	}
      	else if(CurrentStatus==18&&IncString.formatInt(this.querySingleData("select count(id) from action where workflowid="+this.sessionBean.getCurrentWorkflowID_Sess()+" and actiontype=0 and taskid="+this.sessionBean.getCurrentTaskID_Sess()))<=0)
      	{
         		tempAction="处理返回";
         		allaction.add(buildAction(tempAction, -1, 18, -1, -1, -1,""));
      	}
      	else if (CurrentStatus==23)
      	{
      		tempAction="完 成";
      		allaction.add(buildAction(tempAction, -1, 23, -1, -1, -1,""));
      	}else
      	{
      	    SendForm sendForm=new SendForm(pool);
      	    sendForm.setSortNum(sessionBean.getCurrentSortnum_Sess());
      	    // The actor falls back from the session user to the current manager. An id below 10000
      	    // after formatting is mapped through ManagerOfDept.
      	    int actorid =sessionBean.getUserid_Sess();
    		if (actorid <= 0) {
    			actorid = sessionBean.getCurrentManagerID_Sess();
    		}
    		actorid = SqlSet.getFormatUserId(actorid);
    		if (actorid < 10000) {
    			ManagerOfDept dept = new ManagerOfDept(pool);
    			actorid = dept.getManagerIdOnlyOnce(actorid);
    		}
      	    sendForm.buildSendDisplay(sessionBean.getCurrentWorkflowID_Sess(),sessionBean.getCurrentTaskID_Sess(),sessionBean.getCurrentListID_Sess(),actorid);
      	    int size1=sendForm.commonArr.length;
            int actionid=-1;
            String actionname="";
            int actiontype=-1;
            int type=-1;
            int totaskid=-1;
            int selectScope=-1;
            
            String ids="";
            WFAdvancedConfig wfconfigop=new WFAdvancedConfig(pool,sessionBean.getCurrentWorkflowID_Sess(),
      				sessionBean.getCurrentListID_Sess(),
      				sessionBean.getCurrentSortnum_Sess(),actorid);
      	    // The commonArr columns are 0 id, 1 name, 2 target task, 3 select scope, 4 type, 5
      	    // actiontype. Only actiontypes 0, 1 and 3 are kept, and only when no custom send-form
      	    // URL is configured, the action has recipients and actionIsShow allows it.
      	    for(int i=0;i<size1;i++)
      	    {
      	    	actionid=IncString.formatInt(sendForm.commonArr[i][0].toString());
      	    	actionname=sendForm.commonArr[i][1].toString();
      	    	actiontype=IncString.formatInt(sendForm.commonArr[i][5].toString());
      	    	totaskid=IncString.formatInt(sendForm.commonArr[i][2].toString());
      	    	selectScope=IncString.formatInt(sendForm.commonArr[i][3].toString());
      	    	type=IncString.formatInt(sendForm.commonArr[i][4].toString());
      	    	if(actiontype==0||actiontype==1|| actiontype==3)
                {
      	    		String sendformurl=wfconfigop.getActionSendFormURL(sessionBean.getCurrentTaskID_Sess(), actionid);
              		if(sendformurl==null||sendformurl.trim().equals(""))
              		{
              		   String actionSin="action_"+actionid;
              		   ids=sendForm.idStrByActionID.get(actionSin);
              		   if(ids==null||ids.trim().equals(""))
           		       {
              			   continue;
           		       }
              		   if(!wfconfigop.actionIsShow(sessionBean.getCurrentTaskID_Sess(), actionid))
              		   {
              			   continue;
              		   }
              		   allaction.add(buildAction(actionname, actionid, actiontype, totaskid, selectScope, type, ids));
              		}
                }
      	    }
      	    // A return-to-sender action with type 16 is appended whenever SendForm reports that
      	    // this step can send back.
      	    if(SendForm.isHaveSendToSendUser(sessionBean.getCurrentWorkflowID_Sess(), sessionBean.getCurrentListID_Sess(), sessionBean.getCurrentStep_Sess(), sessionBean.getCurrentTaskID_Sess(), this))
      		{
            	allaction.add(buildAction("退回发送人", -1, 16, -1, -1, -1,""));
      		}	
      	}
	    StringBuffer s_buff=new StringBuffer("");
	    if(allaction!=null && allaction.size()>0){
    	       int len=allaction.size();
    	        s_buff.append("<root>");
    	        s_buff.append("<流程相关>");
    	       for(int j=0;j<len;j++)
    	       {
    	    	   String[] actionArr=(String[])allaction.get(j);
    	    	   String ids= actionArr[6];
    			   // Recipients are separated by ";" and each one is "id#name#dept". Entries
    			   // without exactly three parts are dropped. Example: "12#name#dept" becomes
    			   // <User id='12' deptName='dept'>name </User>.
    			   String[] userArr=ids.split(";");
    			   int actiontypeInt=IncString.formatInt(actionArr[2]);
    			   int actionid=IncString.formatInt(actionArr[1]);
    			   s_buff.append("<Action name=\"")
    			         .append(escapeXmlText(actionArr[0]))
    			         .append("\"")
    			         .append(" actionid=")
    			         .append("\"")
    			         .append(actionArr[1])
    			         .append("\"")
    			         .append(" actiontype=")
    			         .append("\"")
    			         .append(actionArr[2])
    			         .append("\"")
    			         .append(" type=\'").append(actionArr[5])
    			         .append("\'")
    			         .append(" totaskid=")
    			         .append("\"")
    			         .append(actionArr[3])
    			         .append("\">");
    			   
    			   
    			   
    			    if(userArr!=null&&userArr.length>0)
    				{   
    					for(int k=0;k<userArr.length;k++)
    					{ 
    						String str=userArr[k];
    						if((str==null)||str.trim().length()==0){continue;}
    						String[] parmArr=userArr[k].split("#");
    						if(parmArr!=null&&parmArr.length==3)
    						{
    							         s_buff.append("<User id=\'")
    									 .append(parmArr[0])
    									  .append("\'")
    									 .append(" deptName=\'")
    									 .append(escapeXmlText(parmArr[2]))
    									  .append("\'")
    									 .append(">")
    									 .append(escapeXmlText(parmArr[1]))
    									 .append(" </User>");
    							
    						         
    						}
    					}	
    				}
    				   s_buff.append("</Action>");
    	      }
    	       s_buff.append("</流程相关>");
    	       s_buff.append("</root>");
    	      String actions=s_buff.toString();
    	      actions="<?xml version=\"1.0\" encoding=\"" + charset + "\"?>" + actions;
    	      // The string is parsed again so the 流程相关 element can be detached and attached under
    	      // 公文 in the main document.
    	      MyXml actionXML= new MyXml(actions,this.getCharset());
    	      Element Eaction=actionXML.getCurrentEl("root/流程相关");
    	      // move the action node into the document
    	      Eaction=Eaction.detach();
    	      Element curE=mobileXml.getCurrentEl("root/公文");
    	      curE.addContent(Eaction);
    	      return actions;
    	      
	    }else{
	    	return "";
	    }
  }
   public String getCharset()
   {
	   return this.charset;
   }
   /**
    * Actions mode short-circuits to the action XML alone. Otherwise each section is filled in
    * order, with addFormControls ahead of addDocContent. Actions are added only outside URL mode,
    * and the whole document is then serialized in the charset.
    */
   public String  ExportToXml()
   {
	   if(this.actionsMode)
	   {
		   return this.buildActions();   
	   }
	   
	   this.fillBasicInfo();
	   this.addFormControls();
	   this.addFormHtml();
	   this.addDocContent();	  
	   this.addAttachments();
	   if(!this.saveFileUrlMode) {this.buildActions();}
	   return MyXml.xmlToString(this.rootEl.getDocument(),this.getCharset());
   }
   public static void SendToMobile(String GwlistModifyInfoString,Object pool) throws InterfaceException
   {
   }
   /**
    * Builds the export with the form page included.
    */
   public static String getGwInfo(String GwlistModifyInfoString,Object pool) throws Exception
   {
	   return (getGwInfo(GwlistModifyInfoString, pool, true));
   }
   /**
    * 按";"分隔的公文标识（workflowid:listid:sortnum:year[:actorid]，可带form://、saveFileURL://、actions://前缀）生成移动端XML，返回最后一个结果
    */
   public static String getGwInfo(String GwlistModifyInfoString,Object pool,boolean isbuildwfForm) throws Exception
   {
	    String xmlString=null;
		// Blank entries are skipped. Each valid entry overwrites the result, so only the last one
		// is returned, and null comes back when none is valid.
		String[] arr=GwlistModifyInfoString.split(";");
	    if(arr!=null&&arr.length>0)
	    {
		    for (int k=0;k<arr.length;k++)
		    {	
		    	String tempStr=arr[k];
		        if(tempStr==null||tempStr.trim().length()<=0){continue;}
		        		        		    	
			    Session_Bean bean_sess=new Session_Bean();
			    String pixinfo="all://";
	    	    if(tempStr.startsWith("form://"))
			    {
	    	    	tempStr=tempStr.substring("form://".length());
			        pixinfo="form://";
			    }
	    	    else if(tempStr.startsWith("saveFileURL://"))
			    {
	    	    	tempStr=tempStr.substring("saveFileURL://".length());
	    	    	bean_sess.setOtherPro("saveFileURL", "saveFileURL");
			    }
	    	    else if(tempStr.startsWith("actions://"))
	    	    {
	    	    	tempStr=tempStr.substring("actions://".length());
	    	    	bean_sess.setOtherPro("saveFileURL", "actions");
	    	    }
	       		String[] signArr=tempStr.split(":");
	       		if(signArr!=null&&signArr.length>3)
	       		{
	       		    int CurrentWorkflowID =IncString.formatInt(signArr[0]);
	       	 	    int CurrentListID     =IncString.formatInt(signArr[1]);
	       	 	    int CurrentSortNum     =IncString.formatInt(signArr[2]);
	       			bean_sess.setOtherPro("pixinfo", pixinfo);
	       		
	       		    bean_sess.setCurrentWorkflowID_Sess(CurrentWorkflowID);
				    bean_sess.setCurrentListID_Sess(CurrentListID);
			        bean_sess.setCurrentSortnum_Sess(CurrentSortNum);
			        bean_sess.setOtherPro("gwyear", signArr[3]);
			        if(signArr.length==4)
			        {
			        	bean_sess.setCurrent_Sess("toSearch");
			        }
			        else
			        {
			        	bean_sess.setCurrent_Sess("toDeal");
			        }
			        ExportToMobileXml ex=new ExportToMobileXml(bean_sess,pool);
			        ex.setBuildWFForm(isbuildwfForm);
			        ex.setgwND(IncString.formatInt(signArr[3]));
					xmlString=ex.ExportToXml();
	       		}
		   }	
	    }
	    return xmlString;
   }
   /**
    * Writes the XML under MobileDir with a generated name from Md5.md5(10). mkdir creates only
    * that last directory level. getBytes uses the platform default encoding, and write errors are
    * logged.
    */
   private static void saveXmlToFile(String xmlString,Object pool)
   {
	   	String gpk=d.getGpkSavePath(new BaseDataOP(pool));
		String dir=d.addPath(gpk,"MobileDir"+d.fgh()+Md5.md5(10)+".xml");
		File fn=new File(d.addPath(gpk,"MobileDir"+d.fgh()));
		if(!fn.exists())
		{
			fn.mkdir();
		}
		try
		{
		     BinaryIO.saveBytesToFile(xmlString.getBytes(),dir);
		}
		catch(Exception ex){Log.error(ex);}	   
   }
   
   /**
    * Calls getGwInfo on a remote service with the single signature as its argument and prints the
    * reply; errors are printed.
    */
   public static void testService(String gwSign)
   {
	    com.hr.util.ExecJwsClient ec=new ExecJwsClient();
	    ec.Http="http://mobile.example:8000/Ora/MobileWork.jws?wsdl";
	    Object[] objs=new Object[1];
	    objs[0]=gwSign;
	    String info="";
	    try
	    {
	       info=(String)ec.Exec("getGwInfo",objs);
	       System.out.println(info);
	    }catch(Exception ex2){ex2.printStackTrace();}
   }
   public static void main(String[] args) throws Exception
   {
	   String xml=getGwInfo("actions://65:15273:0:2011:11534",null,false);
	   System.out.println(xml);
   }
   public static void main1(String[] args) throws Exception
   {
   }
}
