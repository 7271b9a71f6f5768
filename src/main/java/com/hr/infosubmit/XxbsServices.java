/*
 * Builds and reads information-submission packages as GB-encoded XML, and looks up the reporting
 * user and department behind them. onSubmit writes the request fields and a Base64-encoded Word
 * body into a temporary XML file and hands it to a remote node's uploadInfo operation. addInfo
 * reads a file with the same element layout through parseXXBSXML, creates year-suffixed tables on
 * demand, inserts the record, and copies the body and attachment from the temp directory into the
 * save path. All database access goes through the inherited BaseDataOP helpers, using the pool
 * given to the constructor.
 */
package com.hr.infosubmit;

import com.hr.basic.Parm;
import com.hr.distribute.DistributeNodeInfo;
import com.hr.gw.GwSign;
import com.hr.io.BinaryIO;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.ExecJwsClient;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.ParserXMLOP;
import com.hr.util.TableIndex;
import com.hr.util.XMLOp;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.win32.AddRedHead;
import com.hr.win32.Word;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;

/**
 *
 * <p>Title:信息报送系统接口类 </p>
 *
 * <p>Description:信息报送系统接口类 </p>
 *
 */
public class XxbsServices extends BaseDataOP{
	/**
	 * The pool is kept by BaseDataOP and is later handed to FinalOP, TableIndex and
	 * DistributeNodeInfo, so each database method needs a working pool.
	 */
	public XxbsServices(Object pool) {
		super(pool);
	}
	/**
	 * Finds the one user whose macaddress column equals the given value, skipping users whose
	 * email holds the deleted-user flag from GwSign. It returns the department id and name plus
	 * the user id and name. No match throws a RuntimeException. More than one match also throws,
	 * with each matching user's name appended to the message.
	 */
	public MyHash getRemoteUser(String ipaddress)
	{
		MyHash hash=new MyHash();
		//转义单引号，防止SQL注入
		String safeAddress=ipaddress==null?null:ipaddress.replace("'", "''");
		// The select order fixes the indexes read below: 0 is the department id, 1 the department
		// name, 2 the user id and 3 the user name.
		String sql=new StringBuffer().append("select d.id as detpid,d.name as deptname,u.id,u.name from ")
										.append(tab.get("userinfo", "runadmin"))
										.append(" u,")
										.append(tab.get("deptinfo","runadmin"))
										.append(" d")
										.append(" where u.dept_id=d.id and u.macaddress='")
										.append(safeAddress).append("'")
										.append(" and u.email<>'")
										.append(GwSign.getdeleteManFlag()).append("'")
										.toString();
		String val[][]=queryRowAndCol(sql);
		if(val!=null&&val.length!=0)
		{
			int len=val.length;
			// For example, two rows named A and B give the message "addr:...,A,B", so whoever
			// maintains the data can see which accounts share the address.
			if(len!=1)
			{
				String str=new StringBuffer().append(ipaddress).append(":没有对应的上报用户大于一个！").toString();
				for(int i=0;i<len;i++)
				{
					str=new StringBuffer().append(str).append(",").append(val[i][3]).toString();
				}
				throw new RuntimeException(str);
			}
			hash.set("deptid",val[0][0]);
			hash.set("deptname",val[0][1]);
			hash.set("id",val[0][2]);
			hash.set("name",val[0][3]);
			return hash;
		}else
		{
			throw new RuntimeException(new StringBuffer().append(ipaddress).append(":没有对应的上报用户！").toString());
		}
	}
	/**
	 * Uses the same join as getRemoteUser, keyed by user id. The first row is read without
	 * checking the result, so the caller must pass an id that exists.
	 */
	public MyHash getUserInfo(int Userid)
	{
		MyHash hash=new MyHash();
		String sql=new StringBuffer().append("select d.id as detpid,d.name as deptname,u.id,u.name from ")
										.append(tab.get("userinfo", "runadmin"))
										.append(" u,")
										.append(tab.get("deptinfo","runadmin"))
										.append(" d")
										.append(" where u.dept_id=d.id and u.id='")
										.append(Userid).append("'")
										.toString();
		String val[][]=queryRowAndCol(sql);
		hash.set("deptid",val[0][0]);
		hash.set("deptname", val[0][1]);
		hash.set("id", val[0][2]);
		hash.set("name", val[0][3]);
		return hash;
	}
	/**
	 * 根据系统类型，用户Id获取信息类别,签发人,报送人等信息
	 * @param sysid
	 * @param Userid
	 * @return
	 */
	public String getSysInfoXML(int sysid,int Userid)
	{
		// The XML is built by hand. Names go inside CDATA and ids are written as they are, so the
		// caller reads them back with an XML parser such as XMLOp.
		StringBuffer xml=new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"gb2312\" ?>");
		xml.append("<root>");
		MyHash hash=getUserInfo(Userid);
		xml.append("<用户信息>");
		xml.append(new StringBuffer().append("<用户标识>").append(hash.get("id")).append("</用户标识>").toString());
		xml.append(new StringBuffer().append("<用户名称><![CDATA[").append(hash.get("name")).append("]]></用户名称>").toString());
		xml.append(new StringBuffer().append("<单位标识>").append(hash.get("deptid")).append("</单位标识>").toString());
		xml.append(new StringBuffer().append("<单位名称><![CDATA[").append(hash.get("deptname")).append("]]></单位名称>").toString());
		xml.append("</用户信息>");
		// Only column 0 of each returned row is used. getFinalInfo() fills the category list,
		// getFinalInfo(3) the signers and getFinalInfo(2) the submitters. An empty array produces
		// an empty parent element.
		FinalOP fop=new FinalOP(pool,sysid,FinalOP.baosongxinxileibie,Userid);
		String value[][]=fop.getFinalInfo();
		xml.append("<信息类别>");
		for(int i=0;i<value.length;i++)
		{
			xml.append(new StringBuffer().append("<val><![CDATA[").append(value[i][0]).append("]]></val>").toString());
		}
		xml.append("</信息类别>");
		
		value=fop.getFinalInfo(3);
		xml.append("<签发人>");
		for(int i=0;i<value.length;i++)
		{
			xml.append(new StringBuffer().append("<val><![CDATA[").append(value[i][0]).append("]]></val>").toString());
		}
		xml.append("</签发人>");
		
		value=fop.getFinalInfo(2);
		xml.append("<报送人>");
		for(int i=0;i<value.length;i++)
		{
			xml.append(new StringBuffer().append("<val><![CDATA[").append(value[i][0]).append("]]></val>").toString());
		}
		xml.append("</报送人>");
		
		xml.append("</root>");
		return xml.toString();
	}
	/**
	 * Only sysid 1 is handled. Any other value throws, but only after the XML has been parsed. The
	 * record goes into a table named p_infosubmit_ plus the four-digit year, and its files go into
	 * p_fjInfo_ plus the same year, so each year gets its own pair of tables.
	 */
	public void addInfo(int UserId_sess,String xmlpath)throws Exception
	{
		// The temp directory is used twice: the parser receives it, and the body and attachment
		// names are resolved against it.
		String tempdir=System.getProperty("java.io.tmpdir", "");
		MyHash hash=parseXXBSXML(xmlpath,tempdir);
		int sysid=hash.get("sysid",0);
		String nd=Md5.date("yyyy");
		String savepath=d.getGpkSavePath(this);
		String infosubinputs=null;
		String fjndtab=null;
		String infosubmitndtab=null;
		int infoid=0;
		// The attachment later gets a fresh name. Reusing this one would overwrite the body's copy
		// and repeat the (parentid,savename,userid) key.
		String savename=new StringBuffer().append(Md5.md5(20)).append(".dat").toString();
		//信息报送系统
		if(sysid==1)
		{
			savepath=d.addPath(savepath, "infosubmitfj");
			fjndtab=new StringBuffer().append("p_fjInfo_").append(nd).toString();
			infosubmitndtab=new StringBuffer().append("p_infosubmit_").append(nd).toString();
			infosubinputs="title,subjectwrod,fromdept,infotype,content,fromperson,qianfaperson,quxiang";
			// The same infoid becomes the parentid of every file row, which links the body and
			// attachment to this record.
			infoid=new TableIndex(pool).getMaxID("p_infosubmit");
			File f=new File(savepath);
			if(!f.exists())
			{
				f.mkdirs();
			}
			// The raw names are passed in because both create methods apply tab.get themselves.
			// The mapped names are used only for the inserts below.
			createFjTable(sysid, fjndtab);
			createInfoSubmitTable(sysid,infosubmitndtab);
			fjndtab=tab.get(fjndtab, "runinfo");
			infosubmitndtab=tab.get(infosubmitndtab, "runinfo");
			int deptid=SqlSet.DeptOfMan(UserId_sess, this);
			// The leading values are fixed: flag is 1, handerone is the session user, workflowid
			// holds the user's department id and syssubjectwrod is a single space. The eight
			// content columns then follow as ? placeholders, in the same order as infosubinputs.
			String sql=new StringBuffer().append("insert into ").append(infosubmitndtab).append("(infoid,addDate,flag,handerone,workflowid,syssubjectwrod,").append(infosubinputs).append(") values('").append(infoid).append("','").append(Md5.date("yyyy-MM-dd HH:mm")).append("','").append(1).append("','").append(UserId_sess).append("','").append(deptid).append("',' '").toString();
			// Each field name is replaced in place by its parsed value, so the array order matches
			// the placeholders appended in the same loop.
			String fields[]=Md5.split(infosubinputs, ",");
			for(int i=0;i<fields.length;i++)
			{
				fields[i]=hash.get(fields[i]);
				sql=new StringBuffer().append(sql).append(",?").toString();
			}
			sql=new StringBuffer().append(sql).append(")").toString();
			ExecSql(sql,fields);
			//保存正文
			String xxcontent=hash.get("xxcontent");
			// A blank name means no body was sent, and the file steps are skipped.
			if(!xxcontent.trim().equals(""))
			{
				File zwFile=new File(tempdir,xxcontent);
				// isUnderDir rejects a name such as "../x" that resolves outside the temp
				// directory. Such a file is neither copied nor deleted.
				if(zwFile.exists()&&zwFile.isFile()&&isUnderDir(new File(tempdir,"."),zwFile))
				{
					if(BinaryIO.copy(zwFile.getAbsolutePath(), d.addPath(savepath,savename)))
					{
						String zwname=zwFile.getName();
						// The text up to the last underscore is dropped, so "k3_body.doc" is
						// stored as "body.doc". A name without an underscore is kept whole.
						int index1=zwname.lastIndexOf("_");
						if(index1!=-1)
						{
							zwname=zwname.substring(index1+1);
						}
						sql=new StringBuffer().append("insert into ")
										 .append(fjndtab).append("(parentid,savename,filename,filesize,sysid,userid,flag)")
										 .append("values")
										 .append("(?,?,?,?,?,?,?)")
										 .toString();
						// flag is 1 for the body row and 0 for the attachment row, which is how
						// the two are told apart under the same parentid.
						fields=new String[]{String.valueOf(infoid),savename,zwname,String.valueOf(zwFile.length()),String.valueOf(sysid),String.valueOf(UserId_sess),"1"};
						ExecSql(sql, fields);
					}//end if
					// The temp file is removed even if the copy failed, so a failed copy leaves no
					// database row and no file.
					zwFile.delete();
				}//end if
			}//end if
			//保存信息附件
			String xxattachment=hash.get("xxattachment");
			if(!xxattachment.trim().equals(""))
			{
				File fjFile=new File(tempdir,xxattachment);
				if(fjFile.exists()&&fjFile.isFile()&&isUnderDir(new File(tempdir,"."),fjFile))
				{
					// A new save name keeps the attachment's stored file and key separate from the
					// body's.
					savename=new StringBuffer().append(Md5.md5(20)).append(".dat").toString();
					if(BinaryIO.copy(fjFile.getAbsolutePath(), d.addPath(savepath, savename)))
					{
						String fjname=fjFile.getName();
						int index1=fjname.lastIndexOf("_");
						if(index1!=-1)
						{
							fjname=fjname.substring(index1+1);
						}
						sql=new StringBuffer().append("insert into ")
						 				 .append(fjndtab).append("(parentid,savename,filename,filesize,sysid,userid,flag)")
						 				 .append("values")
						 				 .append("(?,?,?,?,?,?,?)")
						 				 .toString();
						fields=new String[]{String.valueOf(infoid),savename,fjname,String.valueOf(fjFile.length()),String.valueOf(sysid),String.valueOf(UserId_sess),"0"};
						ExecSql(sql, fields);
					}//end if
					fjFile.delete();
				}//end if
			}//end if
			
			return;
		}else
		{
			throw new Exception(new StringBuffer().append("未知系统类型!sysid=").append(sysid).toString());
		}
	}
	/**
	 * Canonical paths resolve "." and ".." before the comparison is made. A trailing separator is
	 * added so that "/tmp/" does not match a file under "/tmpfoo/".
	 */
	private static boolean isUnderDir(File dir,File file)throws IOException
	{
		String dirPath=dir.getCanonicalPath();
		if(!dirPath.endsWith(File.separator))
		{
			dirPath=dirPath+File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}
	/**
	 * The path list tj and the key list value are parallel: the nth path is stored under the nth
	 * key. The two rows with "文件名称" in the third column are the body and attachment entries, which
	 * addInfo later resolves as file names inside tempdir. A missing file throws before anything
	 * is parsed.
	 */
	public MyHash parseXXBSXML(String xmlpath,String tempdir)throws Exception
	{
		MyHash hash=new MyHash();
		File xmlFile=new File(xmlpath);
		if(!xmlFile.exists()||!xmlFile.isFile())
		{
			throw new Exception(new StringBuffer().append(xmlpath).append("文件不存在！").toString());
		}
		String value[]={"sysid","quxiang","title","subjectwrod","fromdept","infotype","fromperson","qianfaperson","content","xxcontent","xxattachment"};
		String tj[][]=
		{
				{"root/系统类型","",""},
				{"root/信息主体/是否报送省委办公厅","",""},
				{"root/信息主体/信息标题","",""},
				{"root/信息主体/主题词","",""},
				{"root/信息主体/报送单位","",""},
				{"root/信息主体/信息类别","",""},
				{"root/信息主体/报送人","",""},
				{"root/信息主体/签发人","",""},
				{"root/信息主体/内容简介","",""},
				{"root/信息主体/信息正文","","文件名称"},
				{"root/信息主体/信息附件","","文件名称"},
		};
		new ParserXMLOP();
		// Each list position n is read with key value[n], so the result must not hold more entries
		// than value. A null entry leaves its key unset.
		List columns=ParserXMLOP.parseXml(tj, xmlFile, tempdir);
		int len=columns.size();
		List valueList;
		for(int n=0;n<len;n++)
		{
			valueList=(List)columns.get(n);
			if(valueList!=null)
			{
				int count=valueList.size();
				String key=value[n];
				String val="";
				// Several matches are joined with no separator, so ["a","b"] is stored as "ab". An
				// empty list leaves the key unset.
				for(int j=0;j<count;j++)
				{
					val=new StringBuffer().append(val).append(valueList.get(j)).toString();
					hash.set(key, val);
				}//end for 
			}//end if
		}//end for
		return hash;
	}
	/**
	 * 提交生成XML,并调用远程应用程序服务器的uploadInfo进行发送。
	 * @param gwid
	 * @param gwnd
	 * @param nodeId
	 * @param request
	 * @throws Exception
	 */
	public void onSubmit(int gwid,int gwnd,int nodeId,HttpServletRequest request)throws Exception
	{
		// A missing sysid defaults to 0 and throws. The temp files are only named at this point,
		// not yet created.
		int sysid=Parm.getValueInt(request, "sysid", 0);
		String tempdir=System.getProperty("java.io.tmpdir", "");
		File xmlfile=new File(d.addPath(tempdir, new StringBuffer().append(Md5.md5(11)).append("_xxbs.xml").toString()));
		File targetdocfile=new File(d.addPath(tempdir, new StringBuffer().append(Md5.md5(11)).append("_xxbszw.doc").toString()));
		FileOutputStream xml=null;
		String value[][]=null;
		File docfile=null;
		String nodeName=null;
		String parmName=null;
		String parmVal=null;
		boolean built=false;
		if(sysid==0)
		{
			throw new Exception("未指定系统类型！ ");
		}
		try{
			xml=new FileOutputStream(xmlfile);
			// The ASCII-only header and root tags use the default charset. The Chinese element
			// names and values are encoded as GBK, which covers the gb2312 encoding declared in
			// the header.
			xml.write("<?xml version=\"1.0\" encoding=\"gb2312\" ?>".getBytes());
			xml.write("<root>".getBytes());
			xml.write(new StringBuffer().append("<系统类型>").append(sysid).append("</系统类型>").toString().getBytes("GBK"));
			xml.write("<信息主体>".getBytes("GBK"));
			
			//节点名称与请求参数名的对应关系
			value=new String[][]
			   				{{"是否报送省委办公厅","quxiang"},
				            {"信息标题","title"},
			    			{"主题词","subjectwrod"},
			    			{"报送单位","fromdept"},
			    			{"信息类别","infotype"},
			    			{"报送人","fromperson"},
			    			{"签发人","qianfaperson"},
			    			{"内容简介","content"},};
			for(int i=0;i<value.length;i++)
			{
				nodeName=value[i][0];
				parmName=value[i][1];
				parmVal=Parm.getValueStr(request, parmName, "");
				// Each "]]>" is split across two CDATA sections so that a value cannot end its
				// section early. For example, "a]]>b" becomes "a]]]]><![CDATA[>b", which parses
				// back as "a]]>b".
				parmVal=parmVal.replace("]]>", "]]]]><![CDATA[>");
				xml.write(
						  new StringBuffer().append("<").append(nodeName).append("><![CDATA[")
						  					.append(parmVal).append("]]></").append(nodeName).append(">")
						  					.toString()
						  					.getBytes("GBK"));
			}//end for
			// The body is taken first from the deployed RunOffice/docfile/<gwid>.doc. Otherwise
			// the path comes from the document's doccontent control. That second file is copied to
			// a temp file and accepted there, so the stored original is not changed. If neither
			// file exists, or the copy fails, the body element stays empty.
			docfile=new File(Parm.addPath(request.getSession().getServletContext().getRealPath(""), new StringBuffer().append("RunOffice/docfile/").append(gwid).append(".doc").toString()));
			xml.write("<信息正文 文件名称=\"信息正文.doc\" 编码方式=\"base64\">".getBytes("GBK"));
			if(docfile.exists())
			{
				setBase64File(docfile.getAbsolutePath(), xml);
			}else
			{
				docfile=new File(AddRedHead.getGwControlValue(gwid, String.valueOf(gwnd), this, "doccontent"));
				if(docfile.exists())
				{
					if(BinaryIO.copy(docfile.getAbsolutePath(), targetdocfile.getAbsolutePath()))
					{
						Word.acceptAllChangesInDoc(targetdocfile.getAbsolutePath());
						setBase64File(targetdocfile.getAbsolutePath(), xml);
					}//end if 
				}//end if
			}//end if
			xml.write("</信息正文>".getBytes("GBK"));
			xml.write("</信息主体>".getBytes("GBK"));
			xml.write("</root>".getBytes());
			xml.flush();
			// built is set only after the whole document has been written, so a partly written
			// file is never sent.
			built=true;

		}catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}//end try{}catch{}finally{}
		finally
		{
			// The stream is closed before the upload so that all bytes are on disk when
			// FileDataSource reads the file. Close errors are ignored.
			try{
				if(xml!=null)
				{
					xml.close();
				}
			}catch(Exception e)
			{
				
			}//end try{}catch(){}
			// The upload runs inside finally but only when built is true. After a write error it
			// is skipped, and the write exception propagates. An upload error propagates instead.
			try{
				/**
				 * 先根据nodeId确定是哪台远程服务器，再调用其uploadInfo发送文件
				 */
				if(built)
				{
					DistributeNodeInfo nodeop=new DistributeNodeInfo(pool);
					// nodeId picks which remote server's client receives the call.
					ExecJwsClient execService=nodeop.getOtherServerNodeClient(nodeId);
					// The whole XML file is sent as a single DataHandler argument.
					DataHandler dh = new DataHandler(new FileDataSource(xmlfile));
					Object[] parms = new Object[] { dh };
					execService.Exec("uploadInfo", parms);
				}
			}catch(Exception e)
			{
				throw e;
			}finally
			{
				// Both temp files are deleted whether or not the upload succeeded. Deleting a doc
				// copy that was never made simply does nothing.
				targetdocfile.delete();
				xmlfile.delete();
			}
			
		}//end try{}catch(){}finally{}
	}
	/**
	 * Opens the file, delegates to the stream overload, and always closes the input. Close errors
	 * are swallowed, and read errors are rethrown.
	 */
	public static void setBase64File(String filepath,OutputStream out) throws Exception {
		FileInputStream fin=null;
		try {
			fin=new FileInputStream(filepath);
			XxbsServices.setBase64File(fin,out);
		}catch (Exception ex) {
			throw ex;
		}//end try{}catch(){}
		finally
		{
			try{
				if(fin!=null)
				{
					fin.close();
				}
			}catch(Exception e)
			{
				
			}
		}//end try{}catch(){}finally{}
	}

	  /**
	   * 将输入流以Base64编码写入输出流
	   * @param in 输入流
	   * @param out 输出流
	   */
	  public static void setBase64File(InputStream in,OutputStream out) throws Exception {
	    // The encoder is only flushed, never closed, so the caller's stream stays open for the
	    // closing tags onSubmit writes after the body.
	    BASE64EncoderStream baseen = null;
	    try {
	      baseen = new BASE64EncoderStream(out);
	      // The input is copied in 4096-byte chunks.
	      byte[] buf=new byte[4096];
	      int n=0;
	      // The loop actually ends when read returns a negative count at end of stream. At that
	      // point the encoder is flushed so the last bytes are encoded.
	      while(in.available()!=-1)
	      {
	    	  n=in.read(buf);
	    	  if(n<0)
	    	  {
	    		  baseen.flush();
	    		  break;
	    	  }
	    	  baseen.write(buf,0,n);
	      }//end while
	    }
	    catch (Exception ex) {
	    	throw ex;
	    }finally
	    {
	    	try {
	    	      if (baseen != null) {
	    	        baseen.flush();
	    	      }
	    	 }
	    	    catch (Exception ex1) {
	    	 }	
	    }	    
	  }//end setBase64File
	/**
	 * For sysid 1 and 2 this creates the same file table, and only when ifExistsTab reports it
	 * missing. Other sysid values do nothing. Rows are keyed by (parentid,savename,userid), so
	 * each saved file needs a distinct savename within a record and user.
	 */
	private void createFjTable(int sysid,String fjndtab)
	{
		if(sysid==1)
		{
			if(!ifExistsTab(fjndtab, "runinfo"))
			{
				String sql=new StringBuffer().append("CREATE TABLE ").append(tab.get(fjndtab, "runInfo")).append(" (")
											  .append(" parentid int not NULL ,")
											  .append(" savename varchar (50) not NULL ,")
											  .append(" filename varchar (200)  ,")
											  .append(" filesize int  ,")
											  .append(" sysid int  ,")
											  .append(" userid int not NULL ,")
											  .append(" flag int  ,")
											  .append(" fjby1 varchar (50)  ,")
											  .append(" fjby2 varchar (100)  ,")
											  .append(" fjby3 varchar (150)  ,")
											  .append(" fjby4 varchar (200)  ,")
											  .append(" primary key(parentid,savename,userid)")
											  .append(" )")
											  .toString();
				ExecSql(sql);
			}
		}else
		{
			if(sysid==2)
			{
				if(!ifExistsTab(fjndtab, "runinfo"))
				{
					String sql=new StringBuffer().append("CREATE TABLE ").append(tab.get(fjndtab, "runInfo")).append(" (")
					  .append(" parentid int not NULL ,")
					  .append(" savename varchar (50) not NULL ,")
					  .append(" filename varchar (200)  ,")
					  .append(" filesize int  ,")
					  .append(" sysid int  ,")
					  .append(" userid int not NULL ,")
					  .append(" flag int  ,")
					  .append(" fjby1 varchar (50)  ,")
					  .append(" fjby2 varchar (100)  ,")
					  .append(" fjby3 varchar (150)  ,")
					  .append(" fjby4 varchar (200)  ,")
					  .append(" primary key(parentid,savename,userid)")
					  .append(" )")
					  .toString();
					ExecSql(sql);
				}
			}
		}
	}//end createFjTable()
	/**
	 * The sysid 1 layout holds the columns addInfo inserts, so that insert must supply the NOT
	 * NULL title, fromdept, infotype, fromperson and qianfaperson. The sysid 2 layout has a
	 * different column set and is created only when called with sysid 2. Nothing happens if the
	 * table already exists.
	 */
	private void createInfoSubmitTable(int sysid,String infosubmitndtab)
	{
		if(sysid==1)
		{
			if(!ifExistsTab(infosubmitndtab, "runinfo"))
			{
				String sql=new StringBuffer().append("CREATE TABLE ").append(tab.get(infosubmitndtab, "runInfo")).append(" (")
											  .append("infoid int NOT NULL ,")
											  .append("title varchar (500) NOT NULL ,")
											  .append("subjectwrod varchar (100)  ,")
											  .append("syssubjectwrod varchar (100)  ,")
											  .append("fromdept varchar (50) NOT NULL ,")
											  .append("infotype varchar (50) NOT NULL ,")
											  .append("fromperson varchar (50) NOT NULL ,")
											  .append("qianfaperson varchar (50) NOT NULL ,")
											  .append("content text  ,")
											  .append("addDate varchar (50)  NOT NULL,")
											  .append("toauditDate varchar (50) ,")
											  .append("flag int NOT NULL ,")
											  .append("handerone int NOT NULL ,")
											  .append("handertwo int NULL ,")
											  .append("workflowid int NULL ,")
											  .append("gwlistid int NULL ,")
											  .append("descript text  ,")
											  .append("groupid int NULL ,")
											  .append("quxiang int,")
											  .append("subby1 varchar (50)  ,")
											  .append("subby2 varchar (50)  ,")
											  .append("subby3 varchar (50)  ,")
											  .append("subby4 varchar (250)  ,")
											  .append("subby5 varchar (300)  ,")
											  .append("subby6 varchar (100)  ,")
											  .append("subby7 varchar (150)  ,")
											  .append("subby8 varchar (200)  ,")
											  .append("primary key(infoid)")
											  .append(")").toString();
				ExecSql(sql);
			}
		}else
		{
			if(sysid==2)
			{
				if(!ifExistsTab(infosubmitndtab, "runinfo"))
				{
					String sql=new StringBuffer().append("CREATE TABLE ").append(tab.get(infosubmitndtab, "runInfo")).append(" (")
												.append("infoid int NOT NULL ,")
												.append("ganhead varchar (100) NOT NULL ,")
												.append("qihaoyear int NOT NULL ,")
												.append("qihaonum int NOT NULL ,")
												.append("mj varchar (20) NOT NULL ,")
												.append("fromdept varchar (50) NOT NULL ,")
												.append("infotype varchar (50) NOT NULL ,")
												.append("title varchar (500) NOT NULL ,")
												.append("begindate varchar (50) NOT NULL ,")
												.append("beginhour int NOT NULL ,")
												.append("beginminute int NOT NULL ,")
												.append("content text  ,")
												.append("fromperson varchar (50) NOT NULL ,")
												.append("qianfaperson varchar (50) NOT NULL ,")
												.append("addDate varchar (50)  NOT NULL,")
												.append("toauditDate varchar (50) ,")
												.append("flag int NOT NULL ,")
												.append("handerone int NOT NULL ,")
												.append("handertwo int NULL ,")
												.append("workflowid int NULL ,")
												.append("gwlistid int NULL ,")
												.append("descript text  ,")
												.append("groupid int NULL ,")
												.append("zbby1 varchar (50)  ,")
												.append("zbby2 varchar (50)  ,")
												.append("zbby3 varchar (50)  ,")
												.append("zbby4 varchar (250)  ,")
												.append("zbby5 varchar (300)  ,")
												.append("zbby6 varchar (100)  ,")
												.append("zbby7 varchar (150)  ,")
												.append("zbby8 varchar (200)  ,")
												.append("primary key(infoid)")
												.append(")")
												.toString();
					ExecSql(sql);
				}
			}
		}
	}//end createInfoSubmitTable()
	/**
	 * Runs parseXXBSXML on a local sample and prints the map. That method makes no database call,
	 * so a null pool is enough here.
	 */
	public static void main(String[] args) throws Exception{
		XxbsServices op=new XxbsServices(null);
		MyHash dd=op.parseXXBSXML("c:/rundoc/test.xml", "c:/rundoc");
		System.out.println(dd);
	}
	/**
	 * Prints the getSysInfoXML output, then parses it as GBK and prints each signer and submitter
	 * value, to check that the hand-built XML reads back.
	 */
	public static void maine(String[] args) throws Exception{
		XxbsServices op=new XxbsServices(null);
		String xml=op.getSysInfoXML(1,11437);
		System.out.println(xml);
		XMLOp xmlop=new XMLOp(xml,"GBK");
		List vals=xmlop.getNodeObjS("root/签发人/val");
		if(vals!=null)
		{
			int _size=vals.size();
			for(int i=0;i<_size;i++)
			{
				Element el=(Element)vals.get(i);
				System.out.println(new StringBuffer().append("签发人=").append(el.getTextTrim()).toString());
			}//end for
		}//end if
		vals=xmlop.getNodeObjS("root/报送人/val");
		if(vals!=null)
		{
			int _size=vals.size();
			for(int i=0;i<_size;i++)
			{
				Element el=(Element)vals.get(i);
				System.out.println(new StringBuffer().append("报送人=").append(el.getTextTrim()).toString());
			}//end for
		}//end if
	}
}
