/*
 * Serves a polling chat over HTTP and picks its action from the integer request parameter fid.
 * With fid 1 a client refreshes the in-memory talkState of online users, reads the session user's
 * unread rows from the talkMessage table, marks them read and gets them back as XML. With fid 2 it
 * stores a message and wakes the waiting readers. The two actions share talkState and lockobj: a
 * send records the mark "receiverId.sendmessage" and calls notifyAll, and a read that sees that
 * mark but finds no rows waits on lockobj before it queries again.
 */
package com.hr.servlet;

import com.hr.basic.Parm;
import com.hr.data.Session_Bean;
import com.hr.table.Constants;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TalkServlet extends HttpServlet{
	private static final String CONTENT_TYPE = "text/html; charset=GBK";
	/**
	 * Column definitions for talkMessage, each giving the name, type and length plus two further
	 * settings, all passed to Constants.BuildCreateTabSql; they are used only to create the table
	 * when reading it fails.
	 */
	public String[][] talkMessage= {
		{ "id", "varchar", "30","0","1" },//主键
		{ "receiveuser", Constants.fieldTypeNumber, "9","1","0" },//接受者ID
		{ "senduser", Constants.fieldTypeNumber, "9","1","0" },//发送者ID
		{ "sendusername", "varchar", "30","1","0" },//发送者姓名
		{ "sendtime", "varchar", "30","1","0" },//发送时间//"yyyy-MM-dd HH:mm:ss"
		{ "sendcontent", "varchar", "2000","1","0" },//发送内容
		{ "readflag", Constants.fieldTypeNumber, "9","1","0" },//0-未读.1-已读.2-发送者副本
		{ "ipaddress", "varchar", "30","1","0" },//客户端IP地址
	};
	
	//记录在线用户ID及“接收者ID.sendmessage”的最近时间
	private Properties talkState =null;
	/**
	 * Monitor shared by all requests: fid 2 calls notifyAll on it and fid 1 waits on it.
	 */
	Object lockobj =null;
	public TalkServlet(){
		this.talkState = new Properties();
		this.lockobj =new Object();
	}
	//Process the HTTP Get request
	public void	 doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException{
		request.setCharacterEncoding("GBK");
		//默认fid为非法值，因为正常值都大于0
		int fid = Parm.getValueInt(request,"fid",-1);
		// Without the session bean the request ends with an empty response, so only logged-in
		// users can read or send.
		Session_Bean bean_sessobj = (Session_Bean)request.getSession().getAttribute("bean_sess");
		if(bean_sessobj==null){
			return;
		}
		Object pool = this.getServletContext().getAttribute("mypool");
		int UserId_sess =bean_sessobj.getUserid_Sess();		
		long currtime =System.currentTimeMillis();
		String threadinfo=Thread.currentThread().getName();//如：Thread-25
		threadinfo =threadinfo.substring(threadinfo.indexOf("-"));//-25
		HrDB op = new HrDB(pool);
		if(fid == 1){//获得当前用户聊天所有人的信息
			//清理超时的记录
			Enumeration en = this.talkState.keys();
			while(en.hasMoreElements()) {
				String key =(String)en.nextElement();
				long val =Long.parseLong(this.talkState.getProperty(key));
				//是否为发送留言的记录
				if(key.endsWith(".sendmessage")){
					if((currtime-val)>12000){//超过12秒则删除
						this.talkState.remove(key);
					}
				}else{
					//在线用户超过32秒未刷新则删除
					if((currtime-val)>32000){
						this.talkState.remove(key);
					}
				}
			}
			// Each talkuser value is stamped with the current time as an online-user key, so an ID
			// stays online only while some poll lists it at least every 32 seconds.
			String[] talkuser = Parm.getValues(request,"talkuser");
			int talkuserlen =talkuser.length;
			for(int i=0; i<talkuserlen; i++){
				//记录在线用户的刷新时间
				this.talkState.setProperty(talkuser[i],String.valueOf(currtime));
			}
			//查询未读消息
			String[][] msg =null;
			String sql = new StringBuffer()
				.append("select senduser,sendusername,sendcontent,sendtime,id from talkMessage")
				.append(" where receiveuser=")
				.append(UserId_sess)
				.append(" and readflag=0")//状态是未读的
				.append(" order by senduser,sendtime").toString();
			// A failed query is taken to mean the table does not exist yet, so the table is
			// created and msg stays null, and this request returns no messages.
			try{
				msg = op.myRC(sql);
			}catch(Exception ex){
				//查询出现异常则创建数据表
				op.ExecSql(Constants.BuildCreateTabSql("talkMessage",this.talkMessage));
			}
			
			//type=2:最近有发给当前用户的消息, type=1:当前用户在线, 否则为0
			int type =0;//默认为0
			// The pending-send mark takes precedence, so type 2 wins even when the user's online
			// key also exists.
			if(this.talkState.containsKey(""+UserId_sess+".sendmessage")){
				type =2;
			}else if(this.talkState.containsKey(String.valueOf(UserId_sess))){
				type =1;
			}
			
			int msglen =(msg==null)? 0:msg.length;
			// The wait ends on any send's notifyAll or after 30 seconds, whichever comes first,
			// and the same query then runs again.
			if((type==2) && (msglen==0)){//有待收消息但尚未查到，最多等待30秒
				synchronized(this.lockobj){
					try{
						this.lockobj.wait(30000);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				//等待结束后重新查询消息
				msg = op.queryRowAndCol(sql);
				msglen =(msg==null)? 0:msg.length;
			}
			//设置为已读状态
			if(msglen>0){
				for(int i=0; i<msglen; i++){
					// Because of the readflag=0 guard, a row that another request has already
					// marked stays as it is; column 4 holds the id, which is selected last.
					op.ExecSql("update talkMessage set readflag=1 where id=? and readflag=0", new String[]{msg[i][4]});
				}
			}
			//输出
			StringBuffer xml =new StringBuffer((new StringBuffer()).append("<root type=\"").append(type).append("\">").toString());
			for(int i=0; i<msglen; i++){
				int userid =IncString.formatInt(msg[i][0]);
				String username =msg[i][1];
				String content =msg[i][2];
				String sendtime =msg[i][3];
				// Each row becomes one msglist element with the sender's ID and escaped name, and
				// with content and sendtime as children, in the query order of sender and then
				// time.
				xml.append((new StringBuffer()).append("<msglist id=\"").append(userid).append("\" name=\"").append(escapeXml(username)).append("\">").toString());			
				xml.append((new StringBuffer()).append("<content>").append(escapeXml(content)).append("</content>").toString());
				xml.append((new StringBuffer()).append("<sendtime>").append(escapeXml(sendtime)).append("</sendtime>").toString());
				xml.append("</msglist>");
			}
			xml.append("</root>");
			response.setContentType(CONTENT_TYPE);
			response.getWriter().println(xml.toString());
			response.flushBuffer();
		}else if(fid == 2){//发送消息
			String msgContent = Parm.getValueStr(request,"msgcontent","");
			int receiveUser = Parm.getValueInt(request,"receiveuser",-1);
			//记录接收者有待收消息的时间
			this.talkState.setProperty((new StringBuffer()).append(receiveUser).append(".sendmessage").toString(),String.valueOf(currtime));
			//主键前缀由当前时间和Md5.md5(7)组成
			String _id =(new StringBuffer()).append(Md5.date("yyyyMMddHHmmssSSSS")).append(Md5.md5(7)).toString();
			String sql = "insert into talkMessage" +
					"(id,receiveuser,senduser,sendusername,sendtime,sendcontent,readflag,ipaddress)" +
					"values(?,?,?,?,?,?,?,?)";
			// The same array is inserted twice. The first row is the receiver's copy, with id
			// suffix A and readflag 0. Then only the id and the flag change, and the second row is
			// the sender's copy with suffix B and readflag 2, which the unread query never
			// returns.
			String[] values = {
				(new StringBuffer()).append(_id).append("A").toString(),				//id
				String.valueOf(receiveUser),											//receiveuser
				String.valueOf(UserId_sess),											//senduser
				bean_sessobj.getCnname_Sess(),											//sendusername
				Md5.date("yyyy-MM-dd HH:mm:ss") , //sendtime
				msgContent, //sendcontent
				"0", //readflag
				request.getRemoteAddr()//ipaddress
			};
			op.ExecSql(sql,values);
			//再加一条发送者记录，设置主键ID后缀B
			values[0] =(new StringBuffer()).append(_id).append("B").toString();
			//发送者记录的readflag为2
			values[6] ="2";
			op.ExecSql(sql, values);
			//唤醒所有等待中的请求
			synchronized(this.lockobj){
				try{
					this.lockobj.notifyAll();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}
	public void doPost(HttpServletRequest req, HttpServletResponse res)throws ServletException, IOException {
		doGet(req,res);
	}

	//转义XML文本中的特殊字符
	static String escapeXml(String value){
		// Null columns print as empty text; other values go through Parm.htmlEncode.
		return value==null ? "" : Parm.htmlEncode(value);
	}
	
	public static void main(String[] args){
		TalkServlet  xy= new TalkServlet();
	}
}
