/*
 * Parses an XML message describing one step of an official document (公文) workflow and applies it
 * to the database and file store. parse(nodecode, gwSign, timeflag) fetches the XML through
 * NodeGWDeal and caches it, then both entry points reach parse(String), which fills the instance
 * fields: basic info, form controls, form HTML, the body and attachment files decoded under
 * filesaveDir, the actions with their recipients in memberMap, and relationship data. execGwDeal
 * parses first and then reads those fields to check the sign, save the form, copy the body and
 * attachments into permanent storage and run each action in order. Every file path goes through
 * saveDirFile, so setFilesaveDir should be called before parsing, and clearFiles deletes the
 * decoded files once execGwDeal has copied them.
 */
package com.hr.distribute;

import com.hr.basic.Parm;
import com.hr.gw.GWSetZBR;
import com.hr.io.BinaryIO;
import com.hr.io.FileUtility;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.SaveFormData;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.ParserXMLOP;
import com.hr.util.d;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.List;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * One instance keeps the parsed state of a document between parse, execGwDeal and clearFiles, so
 * it should not be shared between documents parsed at the same time.
 */
public class ParseGWDealXml {  //解析处理公文
	private String gwSign;
	private String wfName;
	private String biaoti;
	private String sendDate ;
	private String sendUser;
	/**
	 * One row per child of 表单, holding the element name, the name attribute, the canwrite
	 * attribute and the trimmed text.
	 */
	private String[][] controlsArray;
	/**
	 * One row per Action element, holding actionid, name, actiontype, totaskid and type, all as
	 * strings.
	 */
	private String[][] actionsArray;
	/**
	 * Maps "<actionid>.member" to rows of user id, user name and dept name; it stays null until a
	 * parse finds at least one Action.
	 */
	private Properties memberMap=null;
	/**
	 * Base directory for the cached XML, the decoded body and the attachments; saveDirFile
	 * resolves every such file against it.
	 */
	private String filesaveDir="";
	/**
	 * One row per attachment holding its 标题 and the saved file name; the name stays null when
	 * nothing was found or decoded.
	 */
	private String[][] attachmentArray;	
	private String gwcontent;
	private boolean gwcontentCanWrite=false;
	private String gwFormHtml=null;  
	private String[] relationShipXmlArray = null; //向业务系统发送的表单数据或这备注信息
	/**
	 * -1 means no relationship data; 0 sends it after every action, and a positive value sends it
	 * only after the action with that id.
	 */
	private int eventActionId = -1; //向业务系统发送数据的触发动作ID

	//处理公文流程
	public void parse(String nodecode,String gwSign,String timeflag)throws Exception{		
		NodeGWDeal gwdealop=NodeGWDeal.newInstance();
		// Colons are replaced and the time flag appended, so sign "1:0:0:432:136" becomes
		// "1_0_0_432_136" followed by timeflag, plus ".xml".
		String tempgwSign=IncString.str_Replace(gwSign, ":", "_")+timeflag;
		File xmlFile = saveDirFile(tempgwSign+".xml");
		String xmlContent=null;
		boolean exec=true;
		if(xmlFile.exists()){
			xmlContent=gwdealop.getGWInfo(nodecode,"form://"+gwSign);
			exec=false;
		}else{
			xmlContent=gwdealop.getGWInfo(nodecode,gwSign);			
		}
		if(xmlContent==null || xmlContent.equals(""))throw new Exception("文件不存在！");
		parse(xmlContent);
		// The cache is written only after parsing succeeds, so XML that fails to parse is not
		// cached.
		if(exec)writeTxtFile(xmlFile, xmlContent);
	}
	
	//解析处理公文的xml字符串
	public void parse(String xmlstr)throws Exception{
		try{
			// A missing 公文 element causes a NullPointerException, which the outer catch logs and
			// rethrows wrapped.
			Element root=buildDocument(xmlstr).getRootElement().getChild("公文");
			
			Element basicEl=root.getChild("基本信息");
			gwSign=basicEl.getChildTextTrim("公文标识");
			// A blank sign returns early, leaving every other field as it was before this call.
			if(gwSign.equals(""))return;
			
			wfName=basicEl.getChildTextTrim("流程类型");
			
			biaoti=basicEl.getChildTextTrim("公文标题");
			
			sendDate=basicEl.getChildTextTrim("发送时间");

			// The send time is parsed as "yyyy-MM-dd HH:mm" and reformatted as "yyyyMMddHHmm",
			// giving a 12-digit flag; without a send time the flag is empty, and it is used only
			// for the default body file name.
			String timeflag=(sendDate!=null && !sendDate.equals(""))
					?Md5.formatDate(Md5.formatDate(sendDate, "yyyy-MM-dd HH:mm"),
							"yyyyMMddHHmm"):"";
					
			sendUser=basicEl.getChildTextTrim("发送人");
			
			String tempgwSign=IncString.str_Replace(gwSign, ":", "_");
			// A missing 表单 element makes this line throw, which fails the whole parse.
			List controls=root.getChild("表单").getChildren();
			int len=(controls==null?0:controls.size());
			if(len>0){
				controlsArray=new String[len][4];
				for(int i=0;i<len;i++){
					Element controlEl=(Element)controls.get(i);
					String controlCName=controlEl.getName();
					String controlEname=controlEl.getAttributeValue("name");
					String canwrite=controlEl.getAttributeValue("canwrite");
			
					String controlValue=controlEl.getTextTrim();
					
					controlsArray[i][0]=controlCName;
					controlsArray[i][1]=controlEname;
					controlsArray[i][2]=canwrite;
					controlsArray[i][3]=controlValue;
				}
			}
			
			Element gwformEl=root.getChild("处理表单");
			if(gwformEl!=null){
				String coding=gwformEl.getAttributeValue("编码方式");
				String formhtml=gwformEl.getTextTrim();
				if(formhtml!=null && !formhtml.equals("")){
					// Only an 编码方式 of base64, in any case, triggers decoding; any other value
					// keeps the text as it is.
					if("base64".equalsIgnoreCase(coding)){
						gwFormHtml=ParserXMLOP.DecoderStr(formhtml);	
					}else{
						gwFormHtml=formhtml;
					}
				}
			}
			
			Element gwzwEl=root.getChild("正文");
			if(gwzwEl!=null){
				String coding=gwzwEl.getAttributeValue("编码方式");
				String savefilename=gwzwEl.getAttributeValue("savefilename");
				File targetFile=null;
				// An explicit savefilename is preferred, but it still goes through saveDirFile, so
				// a name leading out of the save directory is rejected.
				if(savefilename!=null&&!savefilename.equals("")){//先检测标准的文件名
					targetFile=saveDirFile(savefilename);
				}else{
					targetFile=saveDirFile(tempgwSign+timeflag+".doc");
				}
				
				gwcontentCanWrite=("true".equalsIgnoreCase(gwzwEl.getAttributeValue("canwrite")));
				// An existing target file is reused without decoding again, so a repeated parse of
				// the same document does not rewrite the body.
				if(targetFile.exists()){
					gwcontent=targetFile.getName();
				}else if("base64".equalsIgnoreCase(coding)){
					String base64val=gwzwEl.getTextTrim();
					if(base64val!=null && !base64val.equals("")){
						// The base64 text is first written to a temporary .base64 file and decoded
						// from there into the target; the finally block deletes the temporary file
						// whether or not decoding works.
						File sourceFile=saveDirFile(tempgwSign+".base64");
						try{
							writeTxtFile(sourceFile, base64val);
							ParserXMLOP.DecoderFile(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath());
							if(targetFile.exists()){
								gwcontent=targetFile.getName();	
							}	
						}catch(Exception ex){
							ex.printStackTrace();
							throw ex;
						}finally{
							sourceFile.delete();
						}
					}
				}	
				gwzwEl=null;
			}
			
			
			List attachs=null;
			// A missing 附件部分 element throws inside this try, which is swallowed, so the document
			// is treated as having no attachments.
			try{ attachs=root.getChild("附件部分").getChildren(); }catch(Exception ex){}
			int attLen=(attachs==null?0:attachs.size());
			if(attLen>0){
				attachmentArray=new String[attLen][2];
				for(int k=0;k<attLen;k++){
					Element attachEl=(Element)attachs.get(k);
					String attachName=attachEl.getChildTextTrim("标题");
					String hzm=IncString.getHzm(attachName);
					attachmentArray[k][0]=attachName;
					// Each attachment needs a 内容 child; without one this line throws and the whole
					// parse fails.
					String coding=attachEl.getChild("内容").getAttributeValue("编码方式");
					
					
					String saveattachfilename=attachEl.getChildTextTrim("savefilename");
					File targetFile=null;
					if(saveattachfilename!=null&&!saveattachfilename.equals("")){//先检测标准的文件名
						targetFile=saveDirFile(saveattachfilename);
					}else{
						// The default name joins the sign, the attachment index and the getHzm
						// value of the title, so the third attachment gets tempgwSign +
						// ".attach.2" + that value.
						targetFile=saveDirFile(tempgwSign+".attach."+k+""+hzm);
					}
					
											
					if(targetFile.exists()){
						attachmentArray[k][1]=targetFile.getName();
					}else if("base64".equalsIgnoreCase(coding)){
						String base64val=attachEl.getChildTextTrim("内容");
						if(base64val!=null && !base64val.equals("")){
							File sourceFile=saveDirFile(tempgwSign+".attach."+k+".base64");
							try{
								writeTxtFile(sourceFile, base64val);
								ParserXMLOP.DecoderFile(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath());
								if(targetFile.exists()){
									attachmentArray[k][1]=targetFile.getName();	
								}	
							}catch(Exception ex){
								ex.printStackTrace();
								throw ex;
							}finally{
								sourceFile.delete();
							}
						}
					}
					attachEl=null;
				}
			}
			attachs=null;
			
			List actions=null;
			// Only children named Action are read; a missing 流程相关 element is swallowed and leaves
			// the document without actions.
			try{ actions=root.getChild("流程相关").getChildren("Action"); }catch(Exception ex){}			
			len=(actions==null?0:actions.size());
			if(len>0){
				actionsArray=new String[len][5];
				memberMap=new Properties();
				
				for(int i=0;i<len;i++){
					Element actionEl=(Element)actions.get(i);
					int actionid=IncString.formatInt(actionEl.getAttributeValue("actionid"));
					String name=actionEl.getAttributeValue("name");
					String actiontype=actionEl.getAttributeValue("actiontype");
					String type=actionEl.getAttributeValue("type");
					String totaskid=actionEl.getAttributeValue("totaskid");
					
					actionsArray[i][0]=String.valueOf(actionid);
					actionsArray[i][1]=name;
					actionsArray[i][2]=actiontype;
					actionsArray[i][3]=totaskid;
					actionsArray[i][4]=type;
					
					// Recipients are recorded only for positive action ids; actions with an id of
					// 0 or less never have members.
					if(actionid>0){
						List memberslist=actionEl.getChildren("User");
						int mlen=(memberslist==null?0:memberslist.size());
						if(mlen>0){
							String[][] memberArray=new String[mlen][3];
							for(int j=0; j<mlen; j++){
								Element userEl=(Element)memberslist.get(j);
								String userid=userEl.getAttributeValue("id");
								String userName=userEl.getTextTrim();
								String deptName=userEl.getAttributeValue("deptName");
								
								memberArray[j][0]=userid;
								memberArray[j][1]=userName;
								memberArray[j][2]=deptName;
							}
							// The key is the action id plus ".member", so id 7 gives "7.member";
							// two actions with the same id keep only the later member list.
							memberMap.put(new StringBuffer().append(actionid).append(".member").toString(), memberArray);
						}
					}
				}
			}
			
			List relationShipData = null;
			try{
				Element tempel = root.getChild("SaveRelationShipData");
				if(tempel!=null){
					eventActionId = IncString.formatInt(tempel.getAttributeValue("eventActionId"));
					// Relationship entries are read only when eventActionId is 0 or more; a
					// missing or negative attribute leaves them unread.
					if(eventActionId>=0)
						relationShipData = tempel.getChildren("RelationShipXMLData");
					tempel = null;
				}
			}catch(Exception ex){}
			len=(relationShipData==null?0:relationShipData.size());
			if(len>0){
				relationShipXmlArray = new String[len];
				for(int i=0;i<len;i++){
					try{
						String xmlinfo = ((Element)relationShipData.get(i)).getTextTrim();
						// A failure here is only printed, leaving that slot null while the
						// remaining entries are still decoded.
						xmlinfo = ParserXMLOP.DecoderStr(xmlinfo);
						relationShipXmlArray[i] = xmlinfo;
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();	
			// Any failure logs the full raw XML between separator lines and rethrows it wrapped in
			// a new Exception.
			Log.error(new StringBuffer().append("--------------ParseGWDealXml----------------------------------\r\n")
			.append(xmlstr).append("\r\n--------------------------------------------------" ).toString());
			throw new Exception(ex);
		}
	}
	
	private Document buildDocument(String xmlstr){
		SAXBuilder saxBuilder=new SAXBuilder();
		//不解析外部实体
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc=null;		
		try{
			// The string is encoded as GB2312 bytes before parsing, so its XML declaration has to
			// agree with that encoding, and characters outside GB2312 become '?'.
			doc=saxBuilder.build(new ByteArrayInputStream(xmlstr.getBytes("GB2312")));			
		  } catch(Exception ex){
			ex.printStackTrace();
			throw new RuntimeException(ex);
	    }
		return doc;		
	}
	
	/**
	 * 把收到的xml解析出来并执行其中的请求
	 * @param xmlstr
	 * @param op
	 * @throws Exception
	 */
	public void execGwDeal(String xmlstr,BaseDataOP op)throws Exception{
		Object currPool=op.getCurPool();
		//***解析xml
		parse(xmlstr);
		//******进行公文相应的处理		
		//0、检查公文号
		if(gwSign==null || gwSign.equals("") )throw new Exception("公文标识符不能为空");
		// The sign holds five colon-separated fields; "1:0:0:432:136" gives workflow 1, document 0
		// (new), sortNum 0, gwND 432 and actor 136.
		String[] singArr=gwSign.split(":"); //1:0:0:432:136
		if(singArr==null || singArr.length<5 )throw new Exception("返回的公文标识错误,处理失败！！ ");
		
		int wfID=IncString.formatInt(singArr[0]);
		int gwID=IncString.formatInt(singArr[1]);
		int sortNum=IncString.formatInt(singArr[2]);
		int gwND=IncString.formatInt(singArr[3]);
		int actorID=IncString.formatInt(singArr[4]);
		//1、检查标识并取得当前步骤等信息	
		if(wfID<1||gwID<0||gwND<1||sortNum<0||actorID<1)throw new Exception("返回的公文标识错误,处理失败！！ ");
		
		ManagerOfDept dept=new ManagerOfDept(currPool);
		
		String sql=null;
		int CurrentStep=-1;
		int senderId=-1;
		int currentTaskId=-1;
		
		// A document id of 0 means a new document: the actor is the sender, the step is 0 and the
		// task is the workflow's firsttaskid.
		if(gwID==0){//这是新的公文
			senderId=actorID;//新文件发送人就是处理人
			CurrentStep=0;
			sql="select firsttaskid from workflow where id="+wfID;
			currentTaskId=IncString.formatInt(op.querySingleData(sql));
		}else{	//这是发送的文件						
			// An existing document needs a GWLIST row matching workflow, id, sortnum and actor;
			// when none is found, it is reported as already handled by someone else.
			sql="select step,senderId,currenttaskid from GWLIST where workflowid=" + wfID
				   +" and id=" + gwID +" and sortnum="+sortNum+" and actorid="+actorID;
			String[][] gwInfo=dept.queryRowAndCol(sql);
			int _len=(gwInfo!=null?gwInfo.length:0);
			if(_len==0){
				Log.error(new StringBuffer().append("该公文已被别人处理:\r\n")
						.append(sql).toString());
				throw new Exception("该公文已被别人处理！！ ");
			}
			CurrentStep=IncString.formatInt(gwInfo[0][0]);
			senderId=IncString.formatInt(gwInfo[0][1]);
			currentTaskId=IncString.formatInt(gwInfo[0][2]);
		}
		//2、部门处理人转为部门负责人
		
		if(actorID<10000)actorID=dept.getManagerIdOnlyOnce(actorID);
		if(actorID<10000)throw new Exception("部门没有设置负责人,处理失败！！ ");
		
		int actionLen=(this.actionsArray==null?0:actionsArray.length);
		if(actionLen==0)throw new Exception("没有公文要执行的动作！！ ");
		
		//3、取得表内的相关数据
		MyHash controlHash=new MyHash();
		int contrilLen=(controlsArray==null?0:controlsArray.length);
		// Controls are keyed by element name (column 0), not by the name attribute, with the
		// trimmed text as value.
		for(int i=0; i< contrilLen;i++)controlHash.set(controlsArray[i][0]
				,controlsArray[i][3]);
		
		
		//3.1 处理公文正文编辑情况 
		if(sortNum==0 && isGwcontentCanWrite()){
			String doccontent=getGwcontent();
			if(doccontent!=null){
				File doccontentFile = new File(filesaveDir,doccontent);
				if(doccontentFile.exists() && doccontentFile.isFile()){
					String newfilename=gwND+"" +Md5.md5(20)+".doc";
					String fileSavePath=Parm.addPath(d.getGpkSavePath(dept),
							new StringBuffer()
							.append("gwglfile").append(Parm.fgh())
							.append(gwND).append(Parm.fgh())
							.append(newfilename).toString());
					
					if(BinaryIO.copy(doccontentFile.getAbsolutePath(), fileSavePath))
						controlHash.set("doccontent", newfilename);//重新记录新的公文正文名称
					else throw new Exception("公文正文处理失败！！ ");
				}
			}
		}
		
		//4、保存公文信息
		GWSetZBR dbop=new GWSetZBR(currPool,gwID,wfID);		
		
		if(gwID==0){ //4.1创建公文					
			// The id returned for the new document replaces gwID, so the attachment rows and the
			// actions below refer to it.
			gwID=dbop.saveNewGWInfo(currentTaskId,actorID,controlHash);
		}else{//4.2更新公文
			dbop.saveGWInfo(sortNum, gwND, currentTaskId, actorID, controlHash);
		}
		
		//5、保存附件		
		int attachLen=(attachmentArray==null?0:attachmentArray.length);
		if(attachLen>0){			 
			String gwfjsavePath = Parm.addPath(d.getGpkSavePath(op),
					new StringBuffer()
					.append("gwfj")
					.append(Parm.fgh())
					.append(gwND)
					.toString());
			SaveFormData sf=new SaveFormData(currPool);
			for(int i=0;i<attachLen;i++){					
				
				String fielaname=attachmentArray[i][0];
				String fielasavename=attachmentArray[i][1];				
				String sourcefile=d.addPath(filesaveDir, fielasavename);
				fielasavename=gwND+""+Md5.md5(25)+".dat";
				String targetfile=d.addPath(gwfjsavePath, fielasavename);
				
				// An attachment that fails to copy is skipped without an exception or a GWFJ row,
				// while each copied file gets a row in GWFJ_<gwND> under a new .dat name.
				if(BinaryIO.copy(sourcefile,targetfile)){
					sf.insertFj("GWFJ_"+gwND,CurrentStep,wfID,gwID,fielasavename,
							fielasavename,fielaname);
				}	
			}
		}
		
		//6、处理相关动作		
		for(int i=0;i<actionLen;i++){		
			int actionId=IncString.formatInt(actionsArray[i][0]);
			String name=actionsArray[i][1];
			int actiontype=IncString.formatInt(actionsArray[i][2]);
			int totaskid=IncString.formatInt(actionsArray[i][3]);
			String type=actionsArray[i][4];
			
			String[][] memberArray=null;
			int clerkid = -1;
			
			// For a positive action id, actiontype 0 and 3 need exactly one recipient, 1 needs at
			// least one, and any other type fails the call.
			if(actionId > 0){ //执行人或转阅人
				memberArray=this.getMembers(actionId);
				int mlen=(memberArray==null?0:memberArray.length);//接收人人数
							
				
				if(actiontype==0){//串行处理	
					if(mlen!=1) throw new Exception("接收人错误,串行处理失败！！mlen="+mlen+";");				
					int toUserId=IncString.formatInt(memberArray[0][0]);								
					// The action id is passed as a negative number, and only this branch sets
					// clerkid for the relationship data.
					dbop.sendGWToUser(toUserId, totaskid, 2, actionId*-1, actorID);
					clerkid = toUserId;
				}else if(actiontype==1){//并行处理
					
					if(mlen<=0)throw new Exception("接收人错误,并行处理失败！！mlen="+mlen+";");
					String[] toUsers=new String[mlen];			
					for(int k=0; k< mlen;k++){
						toUsers[k]=memberArray[k][0];
					}
					dbop.sendGWToUsers(toUsers, totaskid, 18, actorID, sortNum);
				}else if(actiontype==3){//分办处理	
					if(mlen!=1) throw new Exception("接收人错误,串行处理失败！！mlen="+mlen+";");				
					int toUserId=IncString.formatInt(memberArray[0][0]);								
					dbop.sendGWToUser(toUserId, 9999, 6, actionId*-1, actorID);
				}else{//错误标记
					throw new Exception("动作类型标识错误,处理失败！！actiontype="+actiontype+";");
				}
			}else if( actiontype == 16 && sortNum==0){ //被退回，第一手处理人进行了回复
				String TableProcessName=new StringBuffer().
						append("GWPROCESS_").append(wfID).append("_" ).append(gwND).toString();
				sql="select controlname,writerid,actionstatus from "
				+ TableProcessName
				+" where workflowid=" + wfID 
				+" and listid="+gwID + " and controlid=-1"
				+" and step="+CurrentStep; //这是解析出来的CurrentStep；
				// The process row for the current step with controlid -1 supplies, in its
				// controlname column, the task that the document is sent back to for senderId.
				String[] temp=dbop.queryLine(sql);
				int _toTaskId=IncString.formatInt(temp[0]);
				if(_toTaskId<=0) throw new Exception("发送人信息错误,处理失败！！_toTaskId="+_toTaskId+";sortNum="+sortNum);
				int _toStep=IncString.formatInt(temp[2]);
				dbop.sendGWToUser(senderId, _toTaskId, 10, 16, actorID);
			}else if( (actiontype==18
							|| actiontype==91)
							&& sortNum >0){//汇类或并行中新增人员处理完毕，结束自己的一份
				if(actiontype==18){
					// Only actiontype 18 saves the edited parallel body, and it passes isdealok
					// true; both types then close their copyTrace rows and delete their own GWLIST
					// row.
					saveParallelContent(wfID,gwID,sortNum,gwND,CurrentStep,actorID,dbop,true);
				}
				sql="update copyTrace" 
					+gwND+" set deleteDate='"
					+Md5.date("yyyy-MM-dd HH:mm")+"'" 
					+" where workflowid="+ wfID
					+" and gwid="+gwID
					+" and by2='"+sortNum+"'" 
					+" and (deleteDate is null or deleteDate<'0')";
				dbop.ExecSql(sql);
		    	sql="delete from GWLIST where workflowid="
		    		+wfID+" and id="+gwID+" and sortnum="+sortNum
		    		+" and status="+(actiontype==18?18:9)+""
		    		;		    	
		    	dbop.ExecSql(sql);
		    	
			}else if(actiontype==5 ){//单纯回复，保持原状
						
				// A plain reply keeps the current task and records the actor as clerk, saving a
				// parallel copy with isdealok false so that it can be finished later.
				totaskid = currentTaskId;
				clerkid = actorID;
	
				if(sortNum>0){
					saveParallelContent(wfID,gwID,sortNum,gwND,CurrentStep,actorID,dbop, false);
				}
			}else{//错误标记
				throw new Exception("动作标识错误,处理失败！！actiontype="+actiontype+";sortNum="+sortNum);	
			}
			
			//向业务系统发送相应的数据
			if(eventActionId>=0 )
				if(eventActionId==0 || eventActionId == actionId)
					SaveFormData.saveRelationShipData(actorID,wfID,gwID,gwND,clerkid,totaskid,this.relationShipXmlArray,op);
			
		}//end for actionLen
	}
	
	/**
	 * Deletes the decoded body and each attachment file from the save directory; it should run
	 * after execGwDeal, which copies from those files.
	 */
	public void clearFiles(){
		String doccontent=getGwcontent();
		if(doccontent!=null){ //删除公文正文(doc)
			File doccontentFile = new File(filesaveDir,doccontent);
			if(doccontentFile.exists()){ 
				doccontentFile.delete();
			}
		}

		int attachLen=(attachmentArray==null?0:attachmentArray.length);
		for(int i=0;i<attachLen;i++){//删除各个附件文件
			String fielaname=attachmentArray[i][0];
			String fielasavename=attachmentArray[i][1];				
			if(fielasavename==null)continue;
			File fjFile=new File(filesaveDir,fielasavename);
			if(fjFile.exists())fjFile.delete();
		}
	}
	
	/**
	 * 并行处理时，把修改后的正文保存到公文附件表中
	 * @param wfid
	 * @param gwid
	 * @param sortNum
	 * @param gwND
	 * @param gwstep
	 * @throws Exception
	 */
	private void saveParallelContent(int wfid,int gwid,int sortNum,int gwND,int gwstep,int actorID,
			BaseDataOP op,boolean isdealok)throws Exception{
		// Works only for parallel copies (sortNum above 0) whose body may be written and whose
		// decoded file exists; otherwise nothing happens.
		if(sortNum>0){ //对于并行的情况
			if(isGwcontentCanWrite()){
				String doccontent=getGwcontent();
				if(doccontent!=null){
					File doccontentFile = new File(filesaveDir,doccontent);
					if(doccontentFile.exists() && doccontentFile.isFile()){
						// The name joins gwND, Md5.md5(16), the document id and sortNum, e.g. gwND
						// 432, id 15 and sortNum 2 give "432" + hash + "_15_2.doc".
						String newfilename=gwND+"" +Md5.md5(16)
								+"_"+gwid+"_"+sortNum+".doc";
						String fileSavePath=Parm.addPath(d.getGpkSavePath(op),
								new StringBuilder().append("gwfj")
								.append(Parm.fgh()).append(gwND)
								.append(Parm.fgh()).append(newfilename)
								.toString());
						if(BinaryIO.copy(doccontentFile.getAbsolutePath(), fileSavePath)){
							String signValue=sqlEscape(gwSign);
							//GWFJ中还没有该正文时新增，否则修改
							boolean nothavehqzw = op.querySingleData("SELECT serverfilename FROM GWFJ_"+gwND
									+" where listid="+gwid+" and timeflag='"+signValue+"' and delflag='y'")==null;
							if(nothavehqzw){
								int maxindextab=0;
								// The next indextab is the table maximum plus one, or 1 when the
								// table is empty, and the new row's step is one past gwstep.
								String sMax=op.querySingleData("select max(indextab) from GWFJ_"+gwND);
								if(sMax!=null)maxindextab = IncString.formatInt(sMax);
								maxindextab++;
								int newstep=gwstep+1;
								String gwfj_name="会签正文.doc";
								// Actor ids above 10000 prefix the user's name, and others, 10000
								// included, prefix the department name.
								if(actorID>10000)gwfj_name=SqlSet.UserCname(actorID, op)+gwfj_name;
								else gwfj_name=SqlSet.MyDept(actorID, op)+gwfj_name;
								// An unfinished save stores the sign with flag 'y' so that a later
								// call finds it again, and a finished one stores the file name
								// with flag 'n'.
								String localfilename = isdealok?newfilename:gwSign;
								String flag = isdealok?"n":"y";
								String sql="insert into GWFJ_"+gwND+" values("
										+wfid+","+gwid+","+maxindextab+",'"+sqlEscape(localfilename)+"','','"
										+newfilename+"','"+sqlEscape(gwfj_name)+"','"+flag+"',"+newstep+")"; 
								op.ExecSql(sql);
							}else{//如果正文在GWFJ中，修改
								// Finishing sets delflag 'n' and swaps the sign out of timeflag,
								// so later lookups by sign no longer match this row.
								if(isdealok){
									op.ExecSql(new StringBuilder().append("update GWFJ_").append(gwND)
											.append(" set delflag='n',timeflag='").append(newfilename)
											.append("',serverfilename='").append(newfilename).append("'")
											.append(" where listid=").append(gwid)
											.append(" and timeflag='").append(signValue)
											.append("' and delflag='y'")
											.toString());
								}else{
									op.ExecSql(new StringBuilder().append("update GWFJ_").append(gwND)
											.append(" set serverfilename='").append(newfilename).append("'")
											.append(" where listid=").append(gwid)
											.append(" and timeflag='").append(signValue)
											.append("' and delflag='y'")
											.toString());
								}
								
							}
						}else throw new Exception("公文并行正文处理失败！！ ");
					}
				}
			}
		}
	}

	//取得保存目录下的文件，文件必须位于保存目录之内
	private File saveDirFile(String name)throws Exception{
		// The base path gets a trailing separator so that a sibling directory sharing its prefix
		// does not count as inside it.
		String basePath=new File(filesaveDir,".").getCanonicalPath();
		if(!basePath.endsWith(File.separator))basePath=basePath+File.separator;
		File file=new File(filesaveDir,name);
		// Comparing canonical paths rejects names such as "../x.doc" that resolve outside the save
		// directory.
		if(!file.getCanonicalPath().startsWith(basePath))throw new Exception("文件名错误："+name);
		return file;
	}

	//转义SQL字符串中的单引号
	private static String sqlEscape(String value){
		// Doubles each single quote, so "a'b" becomes "a''b"; null is returned as null.
		return value==null?null:value.replace("'", "''");
	}
	
	public static void main(String[] args)throws Exception {
		      
		  // Runs execGwDeal on c:/temp/dealxml.xml with c:/temp as the save directory and a
		  // BaseDataOP built with null.
		  ParseGWDealXml dealop=new ParseGWDealXml();
		  dealop.setFilesaveDir("c:/temp");
		  BaseDataOP op = new BaseDataOP(null);		  
		  String content=FileUtility.loadFileAsString(new File("c:/temp/dealxml.xml"));	  
		  dealop.execGwDeal(content,op);
		  	
	}
	
	 public String[][] getMembers(int actionId){
		 // Returns null when the action had no User children; memberMap itself is null until a
		 // parse found actions.
		 return (String[][])memberMap.get(new StringBuffer().append(actionId).append(".member").toString());
	 }	
	 
	 public String[][] getActionsArray(){return this.actionsArray;}
	 public String[][] getControlsArray(){return this.controlsArray;}
	 public String getBiaoti(){return this.biaoti;}
	 public String getGwSign(){return this.gwSign;}
	 public String getSendDate(){return this.sendDate;}
	 public String getWfName(){return this.wfName;}
	 public String[][] getAttachmentArray() {
		return attachmentArray;
	 }
	 public String getGwcontent() {
		return gwcontent;
	 }
	 public boolean isGwcontentCanWrite() {
		return gwcontentCanWrite;
	 }
	 public String getGwFormHtml() {
		return gwFormHtml;
	 }
	 
	 public String getSendUser() {
		return sendUser;
	 }
	 
	 public void setFilesaveDir(String filesaveDir) {this.filesaveDir = filesaveDir;}
	 public void writeTxtFile(File file,String filecontent)throws Exception {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				// Bytes come from the platform default charset, and an existing file is
				// overwritten.
				out.write(filecontent.getBytes());
				out.flush();
			} catch (Exception ex) {
				throw ex;
			} finally{
				try{out.close();	}catch(Exception ex){}
			}
	 }
	 
	 public String readTxtFile(File file)throws Exception {
			FileReader fileread = null;
			StringBuffer filecontent = new StringBuffer();
			try {
				fileread=new FileReader(file);
				int n,buflen=512;char[] buf=new char[buflen];								
				// Reads 512 characters at a time in the default charset while the reader reports
				// ready, stopping early on a read of zero or less.
				while(fileread.ready()){
					n=fileread.read(buf,0,buflen);
					if(n<=0)break;
					filecontent.append(buf,0,n);															
				  }				
			} catch (Exception ex) {
				filecontent = null;
				throw ex;
			} finally{
				try{fileread.close();}catch(Exception ex1){}
			}
			return filecontent.toString();
		}

}
