/*
 * Stores incoming SOAP document messages in the wsgwlist table, or updates or deletes existing
 * rows by trace number, depending on the header's content type. The public entry points set the
 * instance fields location and msgType, call the package-private worker, then restore the defaults
 * in finally. Because these fields hold per-call state, calls on one instance must not overlap. A
 * GW01A message is written to a temp file, read back as a blob and inserted. A GW01B message marks
 * the original row and copies extracted attachments into storage and the gwfj_<year> table.
 */
package com.hr.wsgw;

import com.hr.data.DataBean;
import com.hr.io.BinaryIO;
import com.hr.jms.RouterResources;
import com.hr.message.ContentType;
import com.hr.message.HRHeader;
import com.hr.message.HRMessage;
import com.hr.table.TabField;
import com.hr.util.BaseDataDAO;
import com.hr.util.BlobImpl;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.d;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.xml.soap.SOAPMessage;

public class SoapMsgToDB {

	/**
	 * Bound to the wsGwlist table through the shared pool; it also runs raw SQL against gwlist and
	 * the gwfj_ tables.
	 */
	BaseDataDAO dao = null;
	
	/**
	 * Becomes "remote" only during the one-argument entry point; it prefixes the temp file name
	 * and makes the worker take the receiver name from the router.
	 */
	private String location = "local";
	
	/**
	 * Written to the msgtype column for GW01A; the value "1" also enables the year lookup stored
	 * in by4.
	 */
	private String msgType = "1";
	
	private String realPath = "";
	
	private Object connPool = null;
	
	public SoapMsgToDB(String realPath) {
		// The pool is fetched before the DAO is built because the DAO is constructed with it.
		connPool = ConnectionPool.getPool();
		this.realPath = realPath;
		dao = new BaseDataDAO("wsGwlist", connPool);
	}
	
	public SoapMsgToDB() {
		this("");
	}

	/**
	 * 从外部接收的msg
	 */
	public boolean execSoapMsg(SOAPMessage msg) {
		// The finally block restores the defaults, so later calls on this instance see "local" and
		// "1" again.
		location = "remote";
		msgType = "2";
		try{
			// Workflow, gw and task ids are stored as "-1" and user ids as -1; toname is replaced
			// from the router because location is remote.
			return execSoapMsg(msg, "-1","-1","-1",-1, -1, "", "");
		}finally{
			location = "local";
			msgType = "1";
		}
	}

	/**
	 * 以msgtype为2保存msg，附带发送人、接收人、父跟踪编号和接收方名称
	 */
	public boolean execSoapMsg(SOAPMessage msg,int sendUserId, int toUserId,String parentTraceNumber , String toname) {
		// Location stays "local", so these messages skip the by4 year lookup because msgType is
		// not "1".
		msgType = "2";
		try{
			return execSoapMsg(msg, "-1","-1","-1", sendUserId, toUserId, parentTraceNumber, toname);
		}finally{
			msgType = "1";
		}
	}
	
	/**
	 * 保存补充接收到的SOAPMessage消息到数据库表 WSGWLIST 中
	 * @param msg：消息根节点
	 */
	boolean execSoapMsg(SOAPMessage msg,String workflowid,String gwid,String taskid,int sendUserId, int toUserId,
			String parentTraceNumber , String toname) {
		
		boolean yes = true;
		//完善接收到对象的数据保存工作----------------------------------------------------
		try{
			// A SOAPMessage that is not an HRMessage fails this cast; the outer catch then returns
			// false.
			HRMessage hrmsg = (HRMessage)msg;
			HRHeader header = hrmsg.getHeader();
			String titel = header.getTitle();
			String timeStamp = header.getTimestamp();
			String form = header.getFrom();
			String to = header.getTo();
			String contenttype = header.getContentType();
			header.getContentVersion();
			//公文流转跟踪编号----------------------------------------------------------
			String traceNumber = header.getTraceNumber();
			//校验消息类型
		    if(location.equals("remote")){
		        // For remote messages the caller's toname is replaced by the node name
		        // RouterResources gives for the sender.
		        toname = IncString.formatNull(RouterResources.getNodeName(form));
		    }
			if(contenttype.equals(ContentType.GW01A.getContentType())){
				DataBean bean = DataBean.getEmptyDataBean(TabField.wsGwlist);
				bean.setVal("traceNumber", traceNumber);
				bean.setVal("workflowid", workflowid);
				bean.setVal("gwid", gwid);
				bean.setVal("taskid", taskid);
				bean.setVal("title", titel);
				bean.setVal("addTime", timeStamp);
				
				bean.setVal("contentType", contenttype);
				bean.setVal("formHeader", form);
				bean.setVal("toHeader", to);
				bean.setVal("msgtype", msgType);
				bean.setVal("by1", sendUserId + "");
				bean.setVal("by2", toUserId + "");
				bean.setVal("by3", toname);
				// The year is looked up only for msgType "1"; gwid is embedded after quoteLiteral
				// doubles its single quotes.
				if(msgType.equals("1")){
				   bean.setVal("by4", this.dao.querySingleData("select year from gwlist where  id='" + quoteLiteral(gwid) + "' and sortnum='0'"));
				}
				bean.setVal("by5", parentTraceNumber);
				FileOutputStream out = null;
				String tempdir = System.getProperty("java.io.tmpdir", "");
				String fileName = location + "_" + Md5.md5(8) + "_SOAP.dat";
				//临时目录可能不以分隔符结尾，需按目录拼接
				File f = tempdir.length() > 0 ? new File(tempdir, fileName) : new File(fileName);
				try{
					out = new FileOutputStream(f);
					msg.writeTo(out);
				}catch(Exception e){
					Log.error(this,"SOAPMessage存为文件时出错!",e);
					// The flag is cleared, but execution still continues into the read step below.
					yes = false;
				}finally{
					try{
						if( out!= null )out.close();
					}catch(Exception e){}
				}
				FileInputStream in = null;
				try{
					in = new FileInputStream(f);
					// available() serves as the blob length for the freshly written file.
					BlobImpl blob = new BlobImpl(in,in.available());
					bean.setObject("soapmsg", blob);
					// Short-circuit: insert is not called once the write step has cleared yes.
					yes = yes && this.dao.insert(bean);
				}catch(Exception e){
					Log.error(this,"SOAPMessage存为文件后转为Blob对象时出错!",e);
					yes = false;
				}finally{
					try{
						if( in != null )in.close();
					}catch(Exception e){}
				}
				// Deleted after both streams are closed, whatever the outcome.
				f.delete();
			}else if(contenttype.equals(ContentType.GW01B.getContentType())){
				//消息B,补充表wsgwlist字段的msgtype为4
				//取数据
				String sql = "select gwid,by3,workflowid,by4 from wsgwlist where traceNumber='" + quoteLiteral(traceNumber) + "'";
				// Columns come back in select order: gwid, by3 (sender name), workflowid, by4
				// (year); a null first value counts as no matching row.
				String temp[] = this.dao.queryLine(sql);
					String sourcegw = temp[0];
					if( sourcegw != null ){
						String formname = temp[1];
						// The row is marked 4 before extraction, so it stays marked even if
						// attachment handling fails later.
						sql = "update wsgwlist set msgtype=4 where traceNumber=?";
						this.dao.ExecSql(sql, new String[]{ traceNumber });
						gwid = sourcegw;
						ExtractSOAPMSG exsoap = new ExtractSOAPMSG(this.connPool,this.realPath);
						exsoap.extractSoapMessage(hrmsg,"");
						//解出附件及相关变量
						Properties formspro = exsoap.controlPro;
						Object tempobj = formspro.get("公文表单XML规范");//有表单数据转成对象
						if( tempobj != null ){
							//保存附件等等--------------------------------------
							String nd = temp[3];
							workflowid = temp[2];
							if( nd != null ){
								String gpk = d.getGpkSavePath(this.dao);
								formspro = (Properties)tempobj;
								for( int i=0 ; i < FormatUtil.formstandardNode.length ; i++ ){
									String key = FormatUtil.formstandardNode[i][0];
									String v = formspro.getProperty(key,"");
									// Each formstandardNode key maps to a '*'-separated list of
									// temp file paths.
									String tv[] = Md5.split(v,"*");
									//得到indextab
									sql = "select max(indextab) from gwfj_" + nd + " where workflowid='"
										  + quoteLiteral(workflowid) + "' and listid='" + quoteLiteral(gwid) + "' ";
									// Numbering continues from the current maximum indextab, with
									// 1 passed to formatNull as the fallback.
									int indextab = IncString.formatNull(this.dao.querySingleData(sql),1);
									//保存附件到权威目录,入库
									for( int j=0 ; j < tv.length ; j++ ){
										String tmppath = tv[j];
										File tempfj = new File(tmppath);
										if( !tempfj.exists() || !tempfj.isFile() )continue;
										String stroename = nd + tempfj.getName(); 
										String cname = "来自" + formname + "的[" + key.replaceAll("/","") + "]";
										// The original name only supplies the display suffix: with
										// nd "Y" and file "p_q.doc", stroename is "Yp_q.doc", the
										// underscore sits at 2 and "q.doc" is appended.
										int len = stroename.indexOf("_");
										if( len > 0 )cname += stroename.substring(len+1);
										// The stored name is regenerated and used as both timeflag
										// and serverfilename.
										stroename = nd + Md5.md5(20) + ".dat";
										sql = "insert into gwfj_" + nd 
										  + "(workflowid,listid,indextab,timeflag,cname,"
										  + "serverfilename,localcname,delflag,step)"
										  + "values(?,?,?,?,?,?,?,?,?)";
										// The pre-increment gives the first attachment max+1.
										String varry[] = { workflowid ,gwid ,++indextab + "", stroename ," ", 
												stroename , cname , "n" , "1" };
										this.dao.ExecSql(sql,varry);
										String realpath = d.addPath(gpk,"gwfj");
												realpath = d.addPath(realpath,nd);
												realpath = d.addPath(realpath,stroename);
										// Copied to gpk/gwfj/<nd>/<stroename>; the temp file is
										// deleted only after the copy.
										BinaryIO.copy(tmppath,realpath);
										tempfj.delete();//删除
									}
								}
							}else{
								Log.error(this,new Exception("\r\n接收公文汇合消息时出错!。从gwlist中没有找到所对应的公文，\r\n"
										+ sql + "\r\n公文主题为：" + titel));
							}
						}else{
							Log.error(this,new Exception("接收公文汇合消息时出错!。得不到汇合的公文：正文、附件、表单信息，\r\n公文主题为：" + titel));
						}
					}else{
						Log.error(this,new Exception("接收公文汇合消息时出错!。从wsgwlist 中没有找到所对应的公文，\r\n公文主题为：" + titel));
					}
			}else if(contenttype.equals(ContentType.GW01C.getContentType())){
				//消息C，补充表wsgwlist字段的msgtype为5
				String sql = "update wsgwlist set msgtype=5 where traceNumber=?";
				this.dao.ExecSql(sql, new String[]{ traceNumber });
			}else if(contenttype.equals(ContentType.GW01D.getContentType())){
				//消息D,补充表wsgwlist字段的msgtype为6
				String sql = "update wsgwlist set msgtype=6 where traceNumber=?";
				this.dao.ExecSql(sql, new String[]{ traceNumber });
			}else if(contenttype.equals(ContentType.GW01E.getContentType())){
				//消息E,补充表wsgwlist字段的msgtype为7
				String sql = "update wsgwlist set msgtype=7 where traceNumber=?";
				this.dao.ExecSql(sql, new String[]{ traceNumber });
			}else if(contenttype.equals(ContentType.GW01F.getContentType())){
				//消息F,补充表wsgwlist字段的msgtype为8
				String sql = "update wsgwlist set msgtype=8 where traceNumber=?";
				this.dao.ExecSql(sql, new String[]{ traceNumber });
			}else if(contenttype.equals(ContentType.GW01G.getContentType())){
				//消息G,补充表wsgwlist字段的msgtype为9
				String sql = "update wsgwlist set msgtype=9 where traceNumber=?";
				this.dao.ExecSql(sql, new String[]{ traceNumber });
			}else if(contenttype.equals(ContentType.GW01H.getContentType())){
				//消息H,补充表wsgwlist字段的msgtype为1
				String sql = "update wsgwlist set msgtype=1 where traceNumber=?";
				this.dao.ExecSql(sql, new String[]{ traceNumber });
			}else if(contenttype.equals(ContentType.GW01I.getContentType())){
				//消息I,删除wsgwlist中对应的记录
				String sql = "delete from wsgwlist  where traceNumber=?";
				this.dao.ExecSql(sql, new String[]{ traceNumber });
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.error(this,"接收SOAPMessage时出错!",e);
			yes = false;
		}
		return yes;
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal; null stays null and
	 * concatenates as the text "null".
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
