/*
 * Handles calls from other nodes in a distributed setup. It stores node registrations and
 * info-submission requests as DistributeNodeInfo rows under superid -2, authenticates a caller by
 * user name, password and remote IP, and accepts submitted info files. Caller identity comes from
 * the servlet request in the Axis MessageContext, so every method that calls getCallNodeIP needs
 * an active SOAP call. Row state lives in the flag column: registrations are inserted with 2,
 * submission requests with 8, and user-linked entries with 9, where by11 holds the user id. Query
 * text is assembled from strings, with sqlEscape doubling quotes and sqlInt normalising numbers.
 */
package com.hr.distribute;

import com.hr.admin.OrgnizationImpl;
import com.hr.basic.UserVar;
import com.hr.gw.GwSign;
import com.hr.infosubmit.FinalOP;
import com.hr.infosubmit.InfoOP;
import com.hr.infosubmit.XxbsServices;
import com.hr.servlet.AddSessionToDB;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.EnString;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.io.File;

import javax.activation.DataHandler;
import javax.servlet.http.HttpServletRequest;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;

/**
 * 分布式处理中心
 * 
 */
public class NodeWebService {
	/**
	 * Built once per instance over the global ConnectionPool and reused by every query here.
	 */
	private BaseDataOP baseDataOP = null;
	private String nodeTable = "DistributeNodeInfo";

	public NodeWebService() {
		baseDataOP = new BaseDataOP(ConnectionPool.getPool());

	}

	/**
	 * 转义sql字符串值中的单引号
	 */
	private static String sqlEscape(String value) {
		// Doubles quotes, so "O'Hara" becomes "O''Hara"; null stays null and prints as "null" when
		// concatenated.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 将整数参数规范为sql数值文本
	 */
	private static String sqlInt(String value) {
		// " 7 " becomes "7"; non-numeric text throws NumberFormatException, and null becomes the
		// literal null.
		return value == null ? "null" : String.valueOf(Long.parseLong(value.trim()));
	}

	public int isRegeditInDnsTree(String ipaddress) {
		// Return codes: 0 means not present, 1 means this level's node cannot be added, and 2
		// means already registered.
		int returnVal = 0;// 0 不在,1 不可添加本级节点,2 已经注册
		// Only rows whose flag is null, 1 or 2 count; other flags for the same IP are ignored.
		String superid = baseDataOP.querySingleData("select superid from "+nodeTable+" where ipaddress='"
				+ sqlEscape(ipaddress) + "' and (flag is null or flag=1 or flag=2)");
		if (superid != null) {
			// A found superid of -2 maps to 1, 0 stays 0, and any other value, for example 5, maps
			// to 2.
			returnVal = IncString.formatNull(superid, 0);
			if (returnVal == -2)
				returnVal = 1;
			else if (returnVal == 0)
				;
			else
				returnVal = 2;
		}
		return returnVal;
	}

	public void regeditNode(String nodeName, String nodeIp, String nodePort,
			String otherinfo) {
		// Inserts only when isRegeditInDnsTree reports 0; otherwise the call returns without doing
		// anything.
		if (isRegeditInDnsTree(nodeIp) == 0) {
			int port = IncString.formatNull(nodePort, 80);
			MyHash _hash = new MyHash();
			_hash.set("F_nodeName", nodeName);
			_hash.set("F_IPAddress", nodeIp);
			_hash.set("F_flag", "2");
			// Port 80, or any value of 0 or below, is stored as empty, so "8080" is stored as
			// "8080" and "80" as "".
			_hash.set("F_serverProt", port > 0 && port != 80 ? String.valueOf(port)
					: "");
			_hash.set("F_descstr", "注册申请待审核");
			_hash.set("F_by1", Md5.date("yyyy-MM-dd HH:mm:ss"));
			try {
				DistributeNodeInfo nodeop = new DistributeNodeInfo(null);
				// Inserted under parent -2 with flag 2; any failure is logged and rethrown as a
				// RuntimeException carrying only the message.
				nodeop.addNode(-2, _hash);
			} catch (Exception ex) {
				Log.error(ex);
				throw new RuntimeException(ex.getMessage());
			}
		}
	}
	/**
	 * 
	 * @param nodeIp
	 * @param flag
	 */
	public void setInfoSubmitRequestFlag(String nodeIp,String flag){
		// Only flag-3 rows under -2 for this IP are updated, and by2 is stamped with the update
		// time.
		String sql ="update "+nodeTable+" set flag="+sqlInt(flag)+",by2='"+Md5.date("yyyy-MM-dd HH:mm:ss")+"' where superid=-2 and IPAddress='"+sqlEscape(nodeIp)+"' and flag=3";
		baseDataOP.ExecSql(sql);
	}
	
	public int infoSubmitRequest(String nodeName, String reqNodeIp,
			String nodePort, String otherinfo) {
		// Besides returning the status, this call first runs getInfoSubmitStatus's cleanup and may
		// insert a flag-9 row itself.
		int returnval = getInfoSubmitStatus(nodeName, reqNodeIp, nodePort);
		// A new flag-8 request is inserted only for status 0, and the method still returns 0 after
		// inserting it.
		if (returnval == 0) {
			int port = IncString.formatNull(nodePort, 80);
			MyHash _hash = new MyHash();
			_hash.set("F_nodeName", nodeName);
			_hash.set("F_IPAddress", reqNodeIp);
			_hash.set("F_flag", "8");
			_hash.set("F_serverProt", port > 0 && port != 80 ? String.valueOf(port)
					: "");
			_hash.set("F_descstr", "向我上报信息的申请待审核");
			_hash.set("F_by1", Md5.date("yyyy-MM-dd HH:mm:ss"));
			try {
				DistributeNodeInfo nodeop = new DistributeNodeInfo(null);
				nodeop.addNode(-2, _hash);
			} catch (Exception ex) {
				Log.error(ex);
				throw new RuntimeException(ex.getMessage());
			}
		}
		return returnval;
	}

	public int getInfoSubmitStatus(String nodeName, String reqNodeIp,
			String nodePort) {
		int returnval = 0;
		String usertable = tab.get("UserInfo","RunAdmin");
		// Clears macaddress for users whose email equals the deleted-user marker, so the next
		// delete treats them as gone; this order matters.
		String sql = "update "+usertable+" set macaddress='' where macaddress is not null and macaddress<>'' and email='"+GwSign.getdeleteManFlag()+"'";
		baseDataOP.ExecSql(sql);
		
		// Selects flag-9 nodes whose by11 no longer matches a user with a non-empty macaddress and
		// a non-deleted email, and the following statement deletes them.
		sql = "select node.id from DistributeNodeInfo node left join(select id from "+usertable+" where macaddress is not null and macaddress<>'' and email<>'"+GwSign.getdeleteManFlag()+"')u on u.id=node.by11 where node.flag=9 and u.id is null";
		sql = "delete from "+nodeTable+" where id in("+sql+")";
		baseDataOP.ExecSql(sql);
		sql = "select flag from " + nodeTable
				+ " where superid=-2 and ipaddress='" + sqlEscape(reqNodeIp) + "'"
				+ " and flag in(8,9)";
		// Flag 8 gives 1 and flag 9 gives 2; otherwise a user whose macaddress equals the caller's
		// IP gets a new flag-9 row and the result is 3, and if there is no such user the result
		// stays 0.
		int flag = IncString.formatNull(baseDataOP.querySingleData(sql), 0);
		if (flag == 8)
			returnval = 1;
		else if (flag == 9)
			returnval = 2;
		else {
			// 判断是否存在
			sql = "select id from "+usertable+" where macaddress is not null and macaddress<>'' and macaddress='" + sqlEscape(reqNodeIp)
					+ "'";
			String userid = baseDataOP.querySingleData(sql);
			if (userid != null) {
				int port = IncString.formatNull(nodePort, 80);
				MyHash _hash = new MyHash();
				_hash.set("F_nodeName", nodeName);
				_hash.set("F_IPAddress", reqNodeIp);
				_hash.set("F_flag", "9");
				_hash.set("F_serverProt",
						port > 0 && port != 80 ? String.valueOf(port) : "");
				_hash.set("F_by1", Md5.date("yyyy-MM-dd HH:mm:ss"));
				_hash.set("F_by2", Md5.date("yyyy-MM-dd HH:mm:ss"));
				_hash.set("F_by11", userid);
				try {
					DistributeNodeInfo nodeop = new DistributeNodeInfo(null);
					nodeop.addNode(-2, _hash);
				} catch (Exception ex) {
					Log.error(ex);
					throw new RuntimeException(ex.getMessage());
				}
				returnval = 3;
			}
		}
		return returnval;
	}

	
	public boolean sendModifyIpMessage(String oldip,String oldprot,String newip,String newprot){
		boolean yes = true;
		int _newprot = IncString.formatNull(newprot, 80);
		// Every row with the old IP is updated whatever its flag; serverProt changes only when the
		// new port is not 80.
		String sql = "update "+nodeTable+" set ipaddress='"+sqlEscape(newip)+"' "+(_newprot!=80?",serverProt="+_newprot:"")+" where ipaddress='"+sqlEscape(oldip)+"'";
		try{
			// Only the first update's result decides the return value; an exception makes it
			// false.
			yes = baseDataOP.Exec(sql);
			// Must run after the IP update because it selects flag-9 rows by the new IP; it then
			// copies that IP into the linked users' macaddress.
			sql = "update "+tab.get("UserInfo","RunAdmin")+" set macaddress='"+sqlEscape(newip)+"' where id in(select by11 from "+nodeTable+" where flag=9 and ipaddress='"+sqlEscape(newip)+"' and superid=-2)";
			baseDataOP.Exec(sql);
		}catch(Exception ex){
			ex.printStackTrace();
			yes = false;
		}
		return yes;
	}
	
	public String[][] getNodeList(String parentId) {
		// Columns are returned in this order: id, nodename, shortname, nodeCode, ipaddress,
		// serverProt.
		return baseDataOP.queryRowAndCol("select id,nodename,shortname,nodeCode,ipaddress,serverProt from "+nodeTable+" where superid=" + sqlInt(parentId)+" order by tabindex");
	}

	public String[][] getOrgListInfo(String parentid) {
		// Only departments whose state is sysOrganization or sysNodeGroup are listed.
		String sql = "select id,name,state,isinnersysorg from "+tab.get("DeptInfo","RunAdmin")+" where SUPERIOR_ID="
				+ sqlInt(parentid)
				+ " and (state='"
				+ "sysOrganization"
				+ "' or state='"
				+ "sysNodeGroup" + "')" + " order by tabindex";
		return baseDataOP.queryRowAndCol(sql);
	}

	/**
	 * 上报系统登陆认证
	 * 
	 * @param username
	 * @param password
	 * @return 1为大框架版本，0为单位版本
	 */
	public String sayhello(String username, String password) {
		//启用密码加密时，此处须先加密
		if (UserVar.getbVal("encodePwd"))
		password = EnString.encodePwd(password);
		// When encodePwd is on, the password has already been encoded here so it matches the
		// stored form before quotes are doubled.
		if (username != null && !username.equals("") && password != null
				&& !password.equals("")) {
			username = IncString.str_Replace(username, "'", "''");
			password = IncString.str_Replace(password, "'", "''");
			String sql = "select macaddress from "+tab.get("UserInfo","RunAdmin")+" where  email='" + username
					+ "' and privatekey='" + password + "'";
			String macaddress = baseDataOP.querySingleData(sql);
			if (macaddress == null) {
				return "用户名或密码错误！";
			} else {
				String remoteipaddress = getCallNodeIP();
				if (!remoteipaddress.equals(macaddress)) {
					return "安全设置不允许：请联系统上级机构检查用户信息“网卡地址”是否与当前使用服务器IP["
							+ remoteipaddress + "]地址相同！";
				} else {
					// Only "1" or "0" mean success, and every other return value is an error
					// message; callers rely on this distinction.
					return UserVar.getbVal("OAIsBigFrameWork") ? "1" : "0";
				}
			}
		} else {
			return "用户名或密码不能为空！";
		}
	}

	/**
	 * 得到用户有权上报共享信息的所有栏目、目录，并以二维数组方式返回
	 * 
	 * @param username
	 *            发文登陆用户名
	 * @param password
	 *            发文登陆密码
	 * @param orgId
	 * @param sysid
	 * @return
	 */
	public String[][] getInfoTypeArry(String username, String password,
			String orgId, String sysid) {
		// Any result from sayhello other than "1" or "0" is thrown as the exception message.
		String ref = sayhello(username, password);
		if (!"1".equals(ref) && !"0".equals(ref))
			throw new RuntimeException(ref);
		FinalOP fop = new FinalOP(baseDataOP.getCurPool(),IncString.formatInt(sysid),1,-1,IncString.formatInt(orgId));
		return fop.getFinalInfo();
	}

	/**
	 * 得到远程访问系统访问对应的IP地址
	 * 
	 * @return
	 */
	public String getCallNodeIP() {
		MessageContext mc = MessageContext.getCurrentContext();
		// Outside an Axis call, mc is null and this line throws.
		HttpServletRequest request = (HttpServletRequest) mc
				.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
		return request.getRemoteAddr();
	}

	/**
	 * 获得远程上报表对应的xml文件结构，上报表需要用到的信息
	 * 
	 * @param sysid
	 * @return
	 */
	public String getRemoteInfo(String sysid) {
		try {
			String ipaddress = getCallNodeIP();
			XxbsServices xxbsop = new XxbsServices(null);
			MyHash hash = xxbsop.getRemoteUser(ipaddress);
			int userid = hash.get("id", 0);
			// A user id below 10000 is treated as having no submission user set up for this IP.
			if (userid < 10000)
				throw new Exception(ipaddress + ":没有设置对应的上报用户！ ");
			return xxbsop.getSysInfoXML(IncString.formatInt(sysid), userid);
		} catch (Exception e) {
			// Checked failures are rethrown as a RuntimeException that keeps only the message.
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * 远程同服务器问的信息上报, 同步共享信息用
	 * 
	 * @param username
	 *            登录者身份
	 * @param password
	 *            密码
	 * @param trgetOrgId
	 *            目标目录的ID
	 * @param sysid
	 *            对应上报系统
	 * @param dh
	 *            上报的文件信息
	 */
	public void sendInfoXML(String username, String password, String trgetOrgId,
			String sysid, DataHandler dh) {
		String ref = sayhello(username, password);
		if (!"1".equals(ref) && !"0".equals(ref))
			throw new RuntimeException(ref);
		int UserId_sess = -1;
		int deptId_sess = -1;
		int orgId_sess = -1;
		String sql = "select dept_id,id from "+tab.get("UserInfo","RunAdmin")+" where email='" + sqlEscape(username)
				+ "'";
		String[][] values = baseDataOP.queryRowAndCol(sql);
		// A null result counts as zero rows; when several users share the email, the first row is
		// used.
		int len = values == null ? 0 : values.length;
		if (len == 0)
			throw new RuntimeException("用户[" + username + "]不存在！");
		UserId_sess = IncString.formatInt(values[0][1]);
		deptId_sess = IncString.formatInt(values[0][0]);
		UserId_sess = IncString.formatInt(values[0][1]);
		OrgnizationImpl orgop = new OrgnizationImpl(
				baseDataOP.getCurPool());
		String[] companyinfo = orgop.getDeptCompany(deptId_sess);
		// orgId_sess stays -1 when no company is found for the department.
		if (companyinfo != null)
			orgId_sess = IncString.formatInt(companyinfo[1]);
		InfoOP infoop = new InfoOP(baseDataOP.getCurPool(),
				IncString.formatInt(sysid), UserId_sess);
		String fname = dh.getName();
		// The DataHandler's name is used as a file path, and that file is deleted in finally
		// whether the import succeeds or fails.
		File f = new File(fname);
		try {
			infoop.addXMLInfo(deptId_sess, orgId_sess, IncString
					.formatInt(trgetOrgId), f);
		} catch (Exception ex) {
			Log.error("不同服务器间远程上报信息 sendInfoXML error!");
			Log.error(ex);
			throw new RuntimeException(ex.getMessage());
		} finally {
			f.delete();
		}
	}

	/**
	 * 文件、附件上报
	 * 
	 * @param dh
	 */
	public void uploadInfo(DataHandler dh) {
		String fname = dh.getName();
		File f = new File(fname);
		try {
			String ipaddress = getCallNodeIP();
			XxbsServices xxbsop = new XxbsServices(null);
			MyHash hash = xxbsop.getRemoteUser(ipaddress);
			int userid = hash.get("id", 0);
			if (userid < 10000)
				throw new Exception(ipaddress + ":没有设置对应的上报用户！ ");
			// Unlike sendInfoXML, this method identifies the user by the caller's IP rather than
			// by credentials.
			xxbsop.addInfo(userid, f.getAbsolutePath());

		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		} finally {
			f.delete();
		}
	}
	/**
	 * 添加sessionid到系统中，可以主动发送
	 * @param radomStr
	 */
	public void setRadomStr(String radomStr){
		AddSessionToDB todb = new AddSessionToDB(baseDataOP.getCurPool());
		// Passes the caller's IP as the second argument, whereas setRadomFullStr passes the
		// username second and the IP third.
		todb.writeSession(radomStr,getCallNodeIP(),"password","SSOUser");
	}
	
	/**
	 * 添加sessionid到系统中，可以主动发送
	 * @param radomStr
	 * @param username
	 */
	public void setRadomFullStr(String radomStr,String username){
		AddSessionToDB todb = new AddSessionToDB(baseDataOP.getCurPool());
		todb.writeSession(radomStr,username,getCallNodeIP(),"SSOUser");
	}
	
	


	public static void main(String args[]) {
		new NodeWebService();
	}
}
