/*
 * Forwards four operations to a node's NodeGWWebService over a web-service client.
 * getWSClientForNodeCode looks up the node's address and port by node code and builds a client
 * aimed at the service WSDL. Each operation calls it first, invokes the remote method by name with
 * string arguments, and turns a null client or a failed call into an Exception.
 */
package com.hr.distribute;

import com.hr.util.ExecJwsClient;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyHash;

import javax.servlet.http.HttpServletResponse;

public class NodeGWDealWSImpl extends NodeGWDeal{

	public NodeGWDealWSImpl() {
	}
	/**
	 * 根据节点编码获取调用客户口
	 */
	public ExecJwsClient getWSClientForNodeCode(String nodecode) {
		// Any failure in lookup or client setup, including a node code with no stored info, is
		// logged and becomes a null return, which every caller below reports as an unreachable
		// server.
		try {
			Object pool = null;
			DistributeNodeInfo nodeop = new DistributeNodeInfo(pool);
			MyHash nodehash = nodeop.getNodeInfoForNodeCode(nodecode);
			String IPAddress = nodehash.getIgnoreCase("IPAddress");
			// 增加端口
			int serverProt = IncString.formatNull(nodehash
					.getIgnoreCase("serverProt"), 80);
			// Port 80 and non-positive ports add no suffix, so the default HTTP port is used; a
			// port of 8080 turns host into host:8080.
			if(serverProt>0&&serverProt!=80 )
				IPAddress +=":"+serverProt;
			ExecJwsClient call = new ExecJwsClient();
			call.Http ="http://" + IPAddress +"/services/NodeGWWebService?wsdl";
			return call;
		} catch (Exception e) {
			Log.error("get NodeGWWebService client error! ",e);
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 处理公文
	 */
	 public void execDealGW(String nodeCode,java.lang.String dealgwxml) throws Exception{
			ExecJwsClient client = getWSClientForNodeCode(nodeCode);
			HttpServletResponse res = null;
			if(client!=null){
				Object urlObj ;
				try {
					// The remote result is discarded; only a thrown failure reaches the caller.
					urlObj =client.Exec("execDealGW",new Object[] {dealgwxml});
				}catch(Exception e) {
					e.printStackTrace();
					throw new Exception("\u5904\u7406\u516c\u6587\u5931\u8d25\u539f\u56e0\uff01 "+e.getMessage());
				}
			} else throw new Exception("\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668("+nodeCode+")\uff01 ");
	 }
	/**
	 * 获取文件的列表信息
	 */
	 public String getGWInfo(String nodeCode,java.lang.String gwSign) throws Exception{
			ExecJwsClient client = getWSClientForNodeCode(nodeCode);
			if(client!=null){
				Object urlObj;
				try {
					urlObj =client.Exec("getGWInfo",new Object[] {gwSign});
				}catch(Exception e) {
					throw new Exception("\u5f97\u5230\u6587\u4ef6\u4fe1\u606f\u5931\u8d25\uff01 "+e.getMessage());
				}
				// The cast sits outside the try, so a non-String result escapes as
				// ClassCastException rather than the wrapped message.
				return (String)urlObj;
			} else throw new Exception("\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668("+nodeCode+")\uff01 ");
	 }
	/**
	 * 获取待办文件的数量
	 */
	 public String getTodoCount(String nodeCode,String userSign) throws Exception{
			ExecJwsClient client = getWSClientForNodeCode(nodeCode);
			if(client!=null){
				Object urlObj;
				try {
					urlObj =client.Exec("getTodoCount",new Object[] {userSign});
				}catch(Exception e) {
					throw new Exception("\u5f97\u5230\u5f85\u529e\u6587\u4ef6\u6570\u91cf\u5931\u8d25\uff01 "+e.getMessage());
				}
				return (String)urlObj;
			} else throw new Exception("\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668("+nodeCode+")\uff01 ");
	 }
	/**
	 * 获取待办文件的列表
	 */
	 public String getWaitTodo(String  nodeCode,String userSign,int offset, int rows) throws Exception{
			ExecJwsClient client = getWSClientForNodeCode(nodeCode);
			if(client!=null){
				Object urlObj;
				try {
					// Offset and rows travel as strings, so 20 and 10 are sent as "20" and "10".
					urlObj =client.Exec("getWaitTodo",new Object[] {userSign,String.valueOf(offset),String.valueOf(rows)});
				}catch(Exception e) {
					throw new Exception("\u5f97\u5230\u5f85\u529e\u6587\u4ef6\u5217\u8868\u5931\u8d25\uff01 "+e.getMessage());
				}
				return (String)urlObj;
			} else throw new Exception("\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668("+nodeCode+")\uff01 ");
	 }

	public static void main(String[] args) {
		new NodeGWDealWSImpl();
	}

}
