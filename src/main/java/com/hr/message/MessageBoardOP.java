/*
 * Runs an internal message board over two tables: messageboard has one row per sent message, and
 * messagereceive has one row per recipient, linked by messageid. The constructor creates either
 * table if it is missing. exec dispatches a request on its fid parameter to save a message, hide a
 * sent one, hide a received one or mark one read. Flag 1 means live or unread, 2 means read and 0
 * means hidden. Writes and the two list queries are scoped to userId, so setUserId_sess must be
 * called first; otherwise they match user 0.
 */
package com.hr.message;

import com.hr.basic.Parm;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MessageBoardOP extends BaseDataOP {
	private int userId = 0;
	
	/**
	 * Each row gives a column's name, type and length plus two marker values passed to
	 * Constants.BuildCreateTabSql; in both layouts only id has "1" as the last value.
	 */
	private static String[][] messageboardFields = {//消息发送的内容
			{"id", Constants.fieldTypeNumber, "10", "0", "1"},
			{"userid", Constants.fieldTypeNumber, "10", "0", "0"},
			{"addDate", "varchar", "50", "1", "0"},
			{"content", "varchar", "2000", "1", "0"},
			{"flag", Constants.fieldTypeNumber, "10", "1", "0"},
			{"by1", "varchar", "50", "1", "0"},
			{"by2", Constants.fieldTypeNumber, "10", "1", "0"},
			{"by3", "varchar", "500", "1", "0"}};
	/**
	 * Public so other code can reuse the receive table layout.
	 */
	public static String[][] messagereceive = {//消息接收
			{"id", Constants.fieldTypeNumber, "10", "0", "1"},
			{"messageid", Constants.fieldTypeNumber, "10", "0", "0"},//消息id
			{"receiveuser", Constants.fieldTypeNumber, "10", "1", "0"},//接收人
			{"receivedate", "varchar", "50", "1", "0"},
			{"receivecontent", "varchar", "2000", "1", "0"},
			{"flag", Constants.fieldTypeNumber, "10", "1", "0"},
			{"by1", "varchar", "50", "1", "0"},
			{"by2", Constants.fieldTypeNumber, "10", "1", "0"},
			{"by3", "varchar", "500", "1", "0"}};
	
	/**
	 * Each table is built only when ifExistsTab reports it absent, so this can run on every
	 * construction.
	 */
	private void createTables(){
		if(!this.ifExistsTab("messageboard", "RunInfo")){
			String sql=Constants.BuildCreateTabSql(tab.get("messageboard", "RunInfo"), messageboardFields);
			ExecSql(sql);
		}
		if(!this.ifExistsTab("messagereceive", "RunInfo")){
			String sql=Constants.BuildCreateTabSql(tab.get("messagereceive", "RunInfo"), messagereceive);
			ExecSql(sql);
		}		
		
	}
	public MessageBoardOP(Object pool) {
		super(pool);
		this.createTables();
	}

	public void setUserId_sess(int userid) {
		this.userId = userid;
	}

	public void exec(HttpServletRequest request, HttpServletResponse response) {
		// A missing fid gives 0, which matches no case, so nothing happens.
		int fid = Parm.getValueInt(request, "fid", 0);
		switch (fid) {
		case 1:
			//保存
			this.saveMessage(request);
			try{
				// Only the save case writes a response; the alert script goes out after the
				// insert, and a failure to write is ignored.
				response.getWriter().println("<script>alert(\"发送成功!\");</script>");
			}catch(Exception e){}
			break;
		case 2:
			//删除消息
			this.resetBoardFlag(request);
			break;
		case 3:
			//删除接收
			this.resetReceiveFlag(request);
			break;
		case 4:
			this.markReceived(request);
			//标志已接收
			break;

		default:
			break;
		}

	}

	

	
	/**
	 * 获取消息接收者的信息
	 * @param objid
	 * @return
	 */
	public String[][] getreceiveInfo(int objid){
		// The inner join with the user table adds the recipient's name, so a receive row whose
		// receiveuser has no user row is left out of the result.
		String sql=new  StringBuffer().append("select rece.id,rece.messageid,rece.receiveuser,rece.receivedate,rece.receivecontent,rece.flag,u.name from ")
		.append(tab.get("messagereceive", "runinfo"))
		.append(" rece,")
		.append(tab.get("userinfo", "runadmin"))
		.append(" u")
		.append(" where rece.messageid='")
		.append(objid)
		.append("' and u.id=rece.receiveuser").toString();
		return this.queryRowAndCol(sql);
	}
	
	private void markReceived(HttpServletRequest request){
		int objid=Parm.getValueInt(request,"objid",0);
		// An objid of 0 or less, including a missing parameter, skips the update.
		if(objid>0){
			// Stamps the current minute and sets flag 2; the receiveuser condition limits this to
			// the caller's own rows, and an id that doesn't match updates nothing without any
			// error.
			String sql=new StringBuffer().append("update ")
			.append(tab.get("messagereceive", "runinfo"))
			.append(" set receivedate='")
			.append(Md5.date("yyyy-MM-dd HH:mm"))
			.append("',flag=")
			.append(2)
			.append(" where id=")
			.append(objid)
			.append(" and receiveuser=")
			.append(this.userId).toString();
			this.ExecSql(sql);
		}
	}
	/**
	 * 设置某条消息为删除
	 * @param request
	 */
	private void resetBoardFlag(HttpServletRequest request){
		int objid=Parm.getValueInt(request,"objid",0);
		if(objid>0){
			// Flag 0 removes the message from getSendMsgList, and through send.flag=1 also from
			// every recipient's list and new-message count.
			String sql=new StringBuffer().append("update ")
			.append(tab.get("messageboard", "runinfo"))
			.append(" set flag=0 where id=")
			.append(objid)
			.append(" and userid=")
			.append(this.userId).toString();
			this.ExecSql(sql);
		}
	}

	
	/**
	 * 删除接收到的某条消息
	 * @param request
	 */
	private void resetReceiveFlag(HttpServletRequest request){
		int objid=Parm.getValueInt(request, "objid", 0);
		if(objid>0){
			// Flag 0 hides the row from getReceiveMsgList and newMsgCount for this recipient only;
			// the sender's message row is untouched.
			String sql=new StringBuffer().append("update ")
			.append(tab.get("messagereceive", "runinfo"))
			.append(" set flag=0 where id=")
			.append(objid)
			.append(" and receiveuser=")
			.append(this.userId).toString();
			this.ExecSql(sql);
		}
	}
	
	/**
	 * 获取消息列表
	 * @param page
	 * @param count
	 * @return
	 */
	public String[][] getSendMsgList(int page,int count,String wheresql){
		// wheresql is appended after the fixed conditions as it is, so it must be empty or start
		// with "and".
		String sql=new StringBuffer().append("where userid='")
		.append(this.userId)
		.append("' and flag=1 ")
		.append(wheresql).toString();
		// The dates are stored as yyyy-MM-dd HH:mm text, so sorting by addDate descending as text
		// puts the newest first.
		return this.queryRowAndCol(count,page,"id,addDate,content","id",tab.get("messageboard", "runinfo"),sql,"order by addDate desc");
	}
	
	/**
	 * 获取接收到的消息列表
	 * @param page
	 * @param count
	 * @return
	 */
	public String[][] getReceiveMsgList(int page,int count,String wheresql){
		// Both unread (1) and read (2) receive rows are listed, but a message its sender has
		// hidden drops out through send.flag=1.
		String sql=new StringBuffer().append("where rece.receiveuser='")
		.append(this.userId)
		.append("' and send.id=rece.messageid and rece.flag<>0 and send.flag=1 ")
		.append(wheresql).toString();
		String tabstr=new StringBuffer().append(tab.get("messageboard", "runinfo"))
		.append(" send,")
		.append(tab.get("messagereceive", "runinfo"))
		.append(" rece").toString();
		// The sender's name comes from a correlated subquery, so a sender with no user row gives a
		// null sendname instead of dropping the row.
		String fields=new StringBuffer()
		.append("rece.id,rece.messageid,send.content,rece.receivedate,send.addDate,")
		.append("(select name from ").append(tab.get("userinfo", "runadmin"))
		.append(" where id=send.userid) as sendname").toString();
		return this.queryRowAndCol(count,page,fields,"rece.id",tabstr,sql,"order by send.addDate desc");
	}
	
	/**
	 * Counts only unread (flag 1) rows whose message is still live; it uses the user id passed in,
	 * not the userId field, and 0 is the fallback given to formatNull.
	 */
	public int newMsgCount(int userId_sess){
		String sql=new StringBuffer().append("select count(rece.id) from ")
					.append(tab.get("messageboard", "runinfo"))
					.append(" send,")
					.append(tab.get("messagereceive", "runinfo"))
					.append(" rece")
					.append(" where rece.receiveuser='")
					.append(userId_sess)
					.append("' and send.id=rece.messageid and send.flag=1 and rece.flag=1").toString();
		return IncString.formatNull(this.querySingleData(sql), 0);
	}
	/**
	 * 保存此消息
	 *
	 */
	private void saveMessage(HttpServletRequest request){
		String content=Parm.getValueStr(request, "content","");
		String receivescope=Parm.getValueStr(request,"receiverids","");
		TableIndex idop=new TableIndex(pool);
		// If getMaxID returns 1, it is asked again; a second 1 leads to
		// sysInfo("messageboard","2") and the insert still uses id 1.
		int id=idop.getMaxID("messageboard");
		if(id==1){
			id=idop.getMaxID("messageboard");
			if(id==1)
				idop.sysInfo("messageboard","2");
		}
		// Content is bound as a parameter, while id, userId and the send time are written into the
		// SQL text; flag 1 makes the message live at once.
		String sql=new StringBuffer().append("insert into ")
		.append(tab.get("messageboard", "runinfo"))
		.append("(id,userid,addDate,content,flag)values(")
		.append("'")
		.append(id)
		.append("','")
		.append(this.userId)
		.append("','")
		.append(Md5.date("yyyy-MM-dd HH:mm"))
		.append("',?,")
		.append(1)
		.append(")").toString();
		String[] v={content};
		this.ExecSql(sql, v);
		// Each comma-separated receiver id gets its own receive row with flag 1 and no receive
		// date; a repeated id gets two rows.
		String[] receivestr=Md5.split(receivescope, ",");
		for(int i=0;i<receivestr.length;i++){
			// Recipient row ids follow the same retry rule as the message id, using the
			// messagereceive sequence.
			int msgid=idop.getMaxID("messagereceive");
			if(msgid==1){
				msgid=idop.getMaxID("messagereceive");
				if(msgid==1)
					idop.sysInfo("messagereceive","2");
			}
			sql=new StringBuffer()
			.append("insert into ")
			.append(tab.get("messagereceive", "runinfo"))
			.append("(id,messageid,receiveuser,flag)values('")
			.append(msgid)
			.append("','")
			.append(id)
			.append("',?,1)").toString();
			String[] receiver={receivestr[i]};
			this.ExecSql(sql, receiver);
		}
		
	}
	
	/**
	 * Prints the create statements using the bare table names rather than the names from tab.get.
	 */
	public static void main(String[] args) {
		System.out.println(Constants.BuildCreateTabSql("messageboard", messageboardFields));
		System.out.println(Constants.BuildCreateTabSql("messagereceive", messagereceive));
	}

}
