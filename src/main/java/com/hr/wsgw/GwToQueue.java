/*
 * Turns an official document (公文) stored in the database into an HRMessage with XML attachments
 * and delivers one copy per recipient. send splits the recipient list and builds the first message
 * with buildMessage. Each later recipient gets a copyMessage copy with a fresh trace number, and
 * each message goes to deliverMessage. Recipients starting with "N" are nodes and are put on the
 * JMS send queue. Other recipients are internal user or department ids, whose messages are only
 * stored through SoapMsgToDB. Temporary XML files written while building are collected in
 * tempFilePaths and deleted when send finishes, so the instance state is shared across one send
 * call.
 */
package com.hr.wsgw;

import com.hr.data.DataBean;
import com.hr.jms.QueueSenderOP;
import com.hr.jms.Resources;
import com.hr.jms.RouterResources;
import com.hr.message.ContentType;
import com.hr.message.HRBody;
import com.hr.message.HRHeader;
import com.hr.message.HRMessage;
import com.hr.message.HRMessageFactory;
import com.hr.oa.ManagerOfDept;
import com.hr.table.TabField;
import com.hr.util.BaseDataDAO;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.net.InetAddress;
import java.rmi.server.UID;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.soap.AttachmentPart;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GwToQueue {
	/**
	 * Bound to the wsGwlist table and the given pool; every SQL lookup in this class goes through
	 * it.
	 */
	BaseDataDAO dao = null;
	Object pool = null;

	private String realPath = "";
	/**
	 * Filled by send from the sender's id and read later by deliverMessage when it stores the
	 * receiver's copy for an internal recipient.
	 */
	private String sendUserName = "";
	/**
	 * buildMessage appends each temp file path before writing the file, and send's finally block
	 * deletes and clears them, so the list is empty between send calls.
	 */
	private ArrayList tempFilePaths = new ArrayList();

	/**
	 * The pool is kept for ManagerOfDept and FormatUtil. RealPath is handed to SoapMsgToDB and
	 * FormatUtil.
	 */
	public GwToQueue(Object pool, String RealPath) {
		dao = new BaseDataDAO("wsGwlist", pool);
		this.realPath = RealPath;
		this.pool = pool;
	}

	public static void main(String[] args) throws Exception {
	}

	/**
	 * 获取公文最初发出时的编号
	 * 
	 * @param sendUserId
	 *            --发送人员
	 * @param workflowid
	 * @param gwid
	 * @return 公文编号
	 */
	private String getTraceNumber(int sendUserId, String workflowid, String gwid, String to) throws Exception {
		// Rows with msgtype 3 or 8 are read and the first line's columns are used. When both by1
		// and by2 parse to something other than -1, by5 replaces the trace number and by1 replaces
		// the sender.
		String sql = "select TraceNumber,formHeader,toHeader,by1,by2,by5 from wsgwlist where workflowid='" + workflowid
				+ "' and gwid='" + gwid + "' and (msgtype=3 or msgtype=8)"; // 8也要算进去
		String tv[] = dao.queryLine(sql);
		String traceNumber = tv[0];
		String tformHeader = tv[1];
		int by1 = IncString.formatInt(tv[3]);
		int by2 = IncString.formatInt(tv[4]);
		String by5 = tv[5];
		if (by1 != -1 && by2 != -1) {
			traceNumber = by5;
			tformHeader = by1 + "";
		}
		if (traceNumber == null || traceNumber.trim().length() == 0) {
			throw new Exception("返回外来公文办理结果，公文汇合时得不到跟踪号");
		} else {
			// A reply may only go back to the node that originally sent the document; any other
			// target aborts the send.
			if (!to.equals(tformHeader)) {
				throw new Exception("返回外来公文办理结果，公文汇合时，要返回的节点[" + to + "]不是公文的发送节点" + tformHeader + "。");
			}
		}
		return traceNumber;
	}

	/**
	 * 获取返回公文办理结果，公文汇合时的发送者信息
	 */
	public String getFormGWNode(String workflowid, String gwid) throws Exception {
		// Same sender resolution as getTraceNumber but only for msgtype 3 and without the trace
		// number; by1 overrides formHeader when by1 and by2 are both set.
		String sql = "select TraceNumber,formHeader,toHeader,by1,by2 from wsgwlist where workflowid='" + workflowid
				+ "' and gwid='" + gwid + "' and msgtype=3";
		String tv[] = dao.queryLine(sql);
		String tformHeader = tv[1];
		int by1 = IncString.formatInt(tv[3]);
		int by2 = IncString.formatInt(tv[4]);
		if (tformHeader == null) {
			throw new Exception("返回公文办理结果，公文汇合时得不到发送者信息!");
		} else {
			if (by1 != -1 && by2 != -1) {
				tformHeader = by1 + "";
			}
		}
		return tformHeader;
	}

	public void send(int sendUserId, String workflowid, String gwid, String taskid, String tos, ContentType type)
			throws Exception {
		// tos is a "_"-separated list, e.g. "N01_20001" gives a node recipient and an internal
		// user recipient.
		String[] toarry = Md5.split(tos, "_");
		sendUserName = dao.querySingleData(
				"select name from " + tab.get("Userinfo", "runadmin") + " where id='" + sendUserId + "'");
		HRMessage msg = null;
		boolean isnode = false;
		try {
			for (int i = 0; i < toarry.length; i++) {
				String to = toarry[i];
				// The "N" prefix is the only test that distinguishes a node from a user or
				// department id.
				isnode = to.startsWith("N");
				if (i == 0) {
					// Only the first recipient triggers database reads and temp file generation.
					// Later recipients reuse that content through copyMessage, whose header target
					// is the node itself or, for internal ids, the local node, matching
					// buildMessage.
					msg = buildMessage(sendUserId, workflowid, gwid, to, type, taskid);
				} else {
					try {
						if (isnode) {
							msg = copyMessage(msg, to);
						} else
							msg = copyMessage(msg, Resources.getLocalNode());
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
				}
				// Recipients are delivered in order; an exception stops the loop, and recipients
				// already delivered are not rolled back.
				deliverMessage(msg, sendUserId, workflowid, gwid, taskid, to, type);
			}
		} finally {
			// 删除临时文件
			for (int i = 0; i < tempFilePaths.size(); i++) {
				String path = (String) tempFilePaths.get(i);
				File f = new File(path);
				if (f.exists()) {
					f.delete();
				}
			}
			tempFilePaths.clear();
		}
	}

	/**
	 * Copies every header field except the trace number, which is regenerated so each recipient's
	 * message can be tracked and deleted separately. A null target keeps the old header's target.
	 */
	private HRMessage copyMessage(HRMessage oldmsg, String to) throws Exception {
		HRMessage msg = (HRMessage) (new HRMessageFactory()).createMessage();
		HRHeader hr = msg.createHRHeader();
		HRHeader oldhr = oldmsg.getHeader();
		hr.setContentType(oldhr.getContentType());
		hr.setContentVersion(oldhr.getContentVersion());
		hr.setFrom(oldhr.getFrom());
		hr.setTimestamp(oldhr.getTimestamp());
		hr.setTitle(oldhr.getTitle());
		hr.setTraceNumber(createTraceNumber());
		if (to == null) {
			hr.setTo(oldhr.getTo());
		} else
			hr.setTo(to);
		msg.setHeader(hr);
		// 拷贝Body
		HRBody body = msg.createHRBody();
		String xmlstr = "";
		// Assumes the body root's first child is the Attachments element, as built by
		// buildMessage. Each Attachment keeps its src attribute.
		Node rootNode = oldmsg.getBody().getDocument().getFirstChild();
		Node atts = rootNode.getFirstChild();
		NodeList attachnodes = atts.getChildNodes();
		xmlstr = "<GWContent><Attachments>";
		for (int i = 0; i < attachnodes.getLength(); i++) {
			Node temp = attachnodes.item(i);
			String key = temp.getAttributes().getNamedItem("src").getNodeValue();
			xmlstr += "<Attachment src=\"" + key + "\">";
			NodeList attacInfos = temp.getChildNodes();
			for (int j = 0; j < attacInfos.getLength(); j++) {
				Node childtemp = attacInfos.item(j);
				childtemp.getLocalName();
				String value = "";
				if (childtemp.getFirstChild() != null) {
					value = childtemp.getFirstChild().getNodeValue();
				}
				// Every child of an Attachment becomes a Description element whatever its own tag;
				// text is the child's first text node or empty.
				xmlstr += "<Description>" + value + "</Description>";
			}
			xmlstr += "</Attachment>";
		}
		xmlstr += "</Attachments></GWContent>";
		body.setUri(ContentType.GW01A.getUri());
		body.init(xmlstr);
		msg.setBody(body);
		// 拷贝公文附件
		Iterator ite = oldmsg.getAttachments();
		while (ite.hasNext()) {
			AttachmentPart t = (AttachmentPart) ite.next();
			msg.addAttachmentPart(t);
		}
		msg.saveChanges();
		return msg;
	}

	/**
	 * 发送soap消息到队列
	 */
	private void deliverMessage(HRMessage msg, int sendUserId, String workflowid, String gwid, String taskid,
			String to, ContentType type) throws Exception {
		// -1 means a node recipient; any other value marks internal distribution and later
		// suppresses queueing.
		int touserId = -1;
		String toname = "";
		if (!to.startsWith("N")) {
			// 如果是内部分流
			touserId = IncString.formatInt(to);
			if (touserId == -1 || sendUserId == -1) {
				throw new Exception("内部分流时，接收者的人员不正确。form:" + touserId + "to:" + to);
			}
			// Ids below 1 are rejected.
			if (touserId < 1) {
				throw new Exception("发送对象不正确!! ");
			}
			// Ids from 1 to 9999 are treated as departments and replaced by one of that
			// department's managers, e.g. "205" becomes the manager id returned for department
			// 205.
			if (touserId < 10000) {
				// 如果touserId是一个部门，则获取其中一个管理者。
				ManagerOfDept md = new ManagerOfDept(pool);
				touserId = md.getManagerIdOnlyOnce(touserId);
			}
			toname = dao.querySingleData("select name from " + tab.get("Userinfo", "runadmin") + " where id='" + touserId
					+ "'");
			if (toname == null) {
				throw new Exception("发送对象不正确!! ");
			}
		} else {
			toname = RouterResources.getNodeName(to);
		}
		String traceNumber = msg.getHeader().getTraceNumber();
		boolean addtoqueue = true;
		// GW01A maps to 1, GW01B to 2 and GW01C to 3; any other content type falls back to 1.
		int execFormsToXml = 1;
		String contentType = type.getContentType();
		if (contentType.equals(ContentType.GW01A.getContentType())) {
			execFormsToXml = 1;
		} else if (contentType.equals(ContentType.GW01B.getContentType())) {
			execFormsToXml = 2;
		} else if (contentType.equals(ContentType.GW01C.getContentType())) {
			execFormsToXml = 3;
		}
		if (execFormsToXml == 1) {
			SoapMsgToDB soapdb = new SoapMsgToDB(realPath);
			// Type 1 always stores the message record with its workflow and document ids before
			// anything is queued.
			addtoqueue = soapdb.execSoapMsg(msg, workflowid, gwid, taskid, sendUserId, touserId, "", toname);
			if (!addtoqueue) {
				throw new Exception("发送公文到队列在数据库中存SOAPMessage失败 ");
			}
			// 内部分流时，另存一份给接收人员
			if (touserId != -1) {
				// For an internal recipient a second copy with its own trace number is stored for
				// the receiver. On failure the first record is deleted by the original trace
				// number so no half-delivered entry remains.
				HRMessage tempmsg = copyMessage(msg, null);
				addtoqueue = soapdb.execSoapMsg(tempmsg, sendUserId, touserId, traceNumber, sendUserName);
				if (!addtoqueue) {
					// 存储失败时删除已写入的记录
					DataBean bean = DataBean.getEmptyDataBean(TabField.wsGwlist);
					bean.setVal("traceNumber", traceNumber);
					dao.delete(bean);
					throw new Exception("当前公文分流是内部分流、通知接收人员,发送公文到数据库中存SOAPMessage失败!!! ");
				}
			}
		} else if (execFormsToXml == 2) {
			// Types 2 and 3 store a record only for internal recipients; node recipients are just
			// queued.
			if (touserId != -1) {
				SoapMsgToDB soapdb = new SoapMsgToDB(realPath);
				if (!soapdb.execSoapMsg(msg, sendUserId, touserId, "", toname)) {
					throw new Exception("当前公文分流是内部分流、通知接收人员,发送公文到数据库中存SOAPMessage失败!!! ");
				}
			}
		} else if (execFormsToXml == 3) {
			if (touserId != -1) {
				SoapMsgToDB soapdb = new SoapMsgToDB(realPath);
				if (!soapdb.execSoapMsg(msg, sendUserId, touserId, "", toname)) {
					throw new Exception("当前公文分流是内部分流、通知接收人员,发送公文到数据库中存SOAPMessage失败!!! ");
				}
			}
		}
		if (addtoqueue) {
			// Only node recipients (touserId -1) reach the queue; internal ones end after the
			// database writes.
			addtoqueue = (touserId == -1);
		}
		if (addtoqueue) {
			QueueSenderOP op = null;
			try {
				op = new QueueSenderOP();
				op.send(msg);
				if (execFormsToXml == 2) {
					// After a type 2 reply is queued, every wsgwlist row with this trace number is
					// marked msgtype 9.
					String sql = "update wsgwlist set msgtype=9 where traceNumber='" + traceNumber + "'";
					dao.ExecSql(sql);
				}
			} catch (Exception e) {
				// Only type 1 wrote a record that depends on queueing, so only type 1 deletes it
				// when the queue send fails.
				if (execFormsToXml == 1) {
					// 发送失败时删除已写入的记录
					DataBean bean = DataBean.getEmptyDataBean(TabField.wsGwlist);
					bean.setVal("traceNumber", traceNumber);
					dao.delete(bean);
				}
				throw new Exception("<<发送公文到发送队列失败>>：" + e.getMessage());
			} finally {
				if (op != null) {
					// The queue sender is closed on success and failure alike.
					op.close();
				}
			}
		}
	}

	/**
	 * 将公文构造成soap消息
	 */
	private HRMessage buildMessage(int sendUserId, String workflowid, String gwid, String to, ContentType type,
			String tracerno) throws Exception {
		DataBean gwbean = getGwBean(workflowid, gwid);
		HRMessage msg = (HRMessage) (new HRMessageFactory()).createMessage();
		String timeStamp = getTimeStamp();
		String contentType = type.getContentType();
		String traceNumber = "";
		int execFormsToXml = 1;
		// GW01A gets a new trace number. GW01B reuses the original one. GW01C uses the tracerno
		// argument (send passes taskid) when workflowid and gwid are both "-1", otherwise the
		// original one.
		if (contentType.equals(ContentType.GW01A.getContentType())) {
			traceNumber = createTraceNumber();
		} else if (contentType.equals(ContentType.GW01B.getContentType())) {
			traceNumber = getTraceNumber(sendUserId, workflowid, gwid, to);
			execFormsToXml = 2;
		} else if (contentType.equals(ContentType.GW01C.getContentType())) {
			if (workflowid.equals("-1") && gwid.equals("-1")) {
				traceNumber = tracerno;
			} else {
				traceNumber = getTraceNumber(sendUserId, workflowid, gwid, to);
			}
			execFormsToXml = 3;
		}
		HRHeader header = msg.createHRHeader();
		try {
			String localNode = Resources.getLocalNode();
			header.setFrom(localNode);
			// 如果接收者是节点，直接发送给该节点
			if (to.startsWith("N")) {
				header.setTo(to);
			} else // 如果是内部分流，发送给本公文系统处理
				header.setTo(localNode);

			header.setTitle(gwbean.getVal("title", ""));
			header.setTimestamp(timeStamp);
			header.setTraceNumber(traceNumber);
			header.setContentType(contentType);
			header.setContentVersion(type.getVersion());
			msg.setHeader(header);
		} catch (Exception e) {
			throw new Exception("构建SOAP头出错!:" + e.getMessage());
		}
		HRBody body = msg.createHRBody();
		body.setUri(ContentType.GW01A.getUri());
		StringBuffer xmlstr = new StringBuffer();
		xmlstr.append("<GWContent>");
		// Falls back to an empty directory string when java.io.tmpdir is unset.
		String tempdir = System.getProperty("java.io.tmpdir", "");
		try {
			try {
				xmlstr.append("<Attachments>");
				try {
					FormatUtil fu = new FormatUtil(pool, workflowid, realPath);
					// Type 1 attaches both the standard document XML and the forms XML. Type 2
					// attaches only the forms XML. Type 3 attaches nothing, leaving an empty
					// Attachments element.
					if (execFormsToXml == 1) {
						// 跟据公文的 workflowid,gwid生成一个信息的xml标准格式文件
						String tfpath = d.addPath(tempdir, Md5.md5(10) + "gw.xml");
						// Registered before the file is written so a partially written file is
						// still deleted by send.
						tempFilePaths.add(tfpath);
						fu.dbGWToStandardXMLFile(gwid, tfpath, gwbean.getVal("year"));
						// 如果文件不存在将抛出异常
						String ContentId = addAttachment(msg, tfpath);
						xmlstr.append("<Attachment src=\"" + ContentId + "\">");
						xmlstr.append("<Description>公文XML规范</Description>");
						xmlstr.append("</Attachment>");

						// 将表单的详细信息制作成xml文件加入到附件中
						tfpath = d.addPath(tempdir, Md5.md5(10) + "gw.xml");
						tempFilePaths.add(tfpath);
						fu.dbGWToFormsXMLFile(gwid, tfpath, gwbean.getVal("year"));
						// 如果文件不存在将抛出异常
						ContentId = addAttachment(msg, tfpath);
						xmlstr.append("<Attachment src=\"" + ContentId + "\">");
						xmlstr.append("<Description>公文表单XML规范</Description>");
						xmlstr.append("</Attachment>");
					} else if (execFormsToXml == 2) {
						String tfpath = d.addPath(tempdir, Md5.md5(10) + "gw.xml");
						tempFilePaths.add(tfpath);
						fu.dbGWToFormsXMLFile(gwid, tfpath, gwbean.getVal("year"));
						String ContentId = addAttachment(msg, tfpath);
						xmlstr.append("<Attachment src=\"" + ContentId + "\">");
						xmlstr.append("<Description>公文表单XML规范</Description>");
						xmlstr.append("</Attachment>");
					}
				} catch (Exception e) {
					// The inner message is wrapped again by the outer catch, so the caller sees
					// both prefixes.
					throw new Exception(
							"-------------公文数据转为公文XML规范错误-----------------" + e.getMessage());
				}
				xmlstr.append("</Attachments>");
			} catch (Exception e) {
				throw new Exception("-------------往soapmessage中加入附件进错误-----------------" + e.getMessage());
			}
		} catch (Throwable e) {
			throw e;
		}
		xmlstr.append("</GWContent>");
		body.init(xmlstr.toString());
		msg.setBody(body);
		msg.saveChanges();
		return msg;
	}

	private DataBean getGwBean(String workflowid, String gwid) throws Exception {
		DataBean bean = DataBean.getEmptyDataBean(TabField.gwlistTemple);
		// With both ids "-1" no lookup is made and the empty bean yields empty header values.
		if (workflowid.equals("-1") && gwid.equals("-1")) {
			return bean;
		}
		String sql = "";
		try {
			String fieldstr = bean.ListToString(bean.fieldList, ",");
			sql = "select " + fieldstr + " from gwlist where workflowid='" + workflowid + "' and id='" + gwid
					+ "' and sortnum='0'";
			String value[] = dao.queryLine(sql);
			// A null first column means no row in gwlist. The year is then read from by4 of the
			// msgtype 3 wsgwlist row, and the year-suffixed table is queried only if it exists.
			if (value[0] == null) {
				// 当前表中没有时，到按年份命名的公文表中查找
				sql = "select by4 from wsgwlist where workflowid='" + workflowid + "' and gwid='" + gwid
						+ "' and msgtype=3";
				String yyyy = dao.querySingleData(sql);
				if (dao.ifExistsTab("gwlist" + yyyy)) {
					sql = "select " + fieldstr + " from gwlist" + yyyy + " where workflowid='" + workflowid + "' and id='"
							+ gwid + "' and sortnum='0'";
					value = dao.queryLine(sql);
				}
			}
			// If neither table had the row, the null-filled line from the first query is what gets
			// stored.
			bean.setVals(value);
		} catch (Exception e) {
			// The failing SQL is appended to the message to show which table lookup broke.
			throw new Exception("getGwInfo失败：" + e.getMessage() + " " + sql);
		}
		return bean;
	}

	private String[][] getAttachmentRows(String workflowid, String gwid, String nd) throws Exception {
		// Reads from the table suffixed with nd and returns only rows whose delflag is 'n'.
		String sql = "select serverfilename,localcname from gwfj_" + nd + " where workflowid='" + workflowid
				+ "' and listid='" + gwid + "' and delflag='n'";
		return dao.queryRowAndCol(sql);
	}

	private String[][] getBrowseShotRows(String workflowid, String gwid, String nd) throws Exception {
		// Same lookup pattern as getAttachmentRows against the GWBROWSESHOT table suffixed with
		// nd, without a delete flag filter.
		String sql = "select controlname,controlvalue from GWBROWSESHOT_" + nd + " where workflowid='" + workflowid
				+ "' and listid='" + gwid + "'";
		return dao.queryRowAndCol(sql);
	}

	private String createTraceNumber() {
		String traceNumber = null;
		try {
			// The result is the java.rmi.server.UID string, "@", then the local host's IP address;
			// a failed host lookup becomes an unchecked exception.
			String hostIp = InetAddress.getLocalHost().getHostAddress();
			UID uid = new UID();
			StringBuffer sb = new StringBuffer();
			sb.append(uid.toString());
			sb.append("@");
			sb.append(hostIp);
			traceNumber = sb.toString();
		} catch (Exception ex) {
			throw new RuntimeException("不能创建消息序列号", ex);
		}
		return traceNumber;
	}

	private String getTimeStamp() {
		// Formats as year-month-day hour:minute:second in the JVM's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		return dateFormat.format(now);
	}

	private String addAttachment(HRMessage msg, String realpath) throws Exception {
		File f = new File(realpath);
		// Existence and regular-file checks turn a missing or directory path into a descriptive
		// exception instead of a failure later in the DataHandler.
		if (!f.exists()) {
			throw new Exception("文件：" + realpath + "不存在!!");
		}
		if (!f.isFile()) {
			throw new Exception(realpath + "不是一个有效文件!!");
		}
		FileDataSource ds = new FileDataSource(f);
		DataHandler dh = new DataHandler(ds);
		AttachmentPart att = msg.createAttachmentPart();
		att.setDataHandler(dh);
		msg.addAttachmentPart(att);
		// The returned content id is what buildMessage writes into the body's src attribute.
		return att.getContentId();
	}
}
