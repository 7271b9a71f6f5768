/*
 * Dispatches numbered message and workflow actions for the messaging layer. sendMess routes code
 * 101 to mail and 102 to an SMS path chosen by the mobileAlertType setting: an SMS queue table, a
 * web middleware, or a plug-in class. It routes 103 to business alerts that are written to alert
 * tables or pushed over an RTX web service. oaAction handles document actions such as applying a
 * red-header template, marking a workflow item as not archived, and mobile XML export. Any other
 * code is resolved by reflection to a class named com.hr.message.M followed by the code.
 * Recipients are looked up in the user table by clerk ID, and text placed into SQL is
 * quote-escaped by sqlText.
 */
package com.hr.message;

import com.hr.basic.UserVar;
import com.hr.kgj.ExportToMobileXml;
import com.hr.oa.InterfaceException;
import com.hr.oa.MailControl;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.SqlSet;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.EnString;
import com.hr.util.ExecJwsClient;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.Str;
import com.hr.util.TableIndex;
import com.hr.util.tab;
import com.hr.win32.AddRedHead;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class MsgImpl implements MsgInterface
{
	/**
	 * Queues an SMS as a row in the smsSend table rather than sending it. It creates the table on
	 * first use and does nothing when the recipient has no usable mobile number.
	 */
	private static void sendDbSms(MsgParmBean args)
	{
		//短信提醒直接写入短信发送表。
		Object pool=args.pool;
		ManagerOfDept manager = new ManagerOfDept(pool);
		boolean tableIsExist=manager.ifExistsTab("smsSend","tracqData");
		if (!tableIsExist)
		{
			//建表
			String sql="create table "+tab.get("smsSend","tracqData")+"("+
					    "id "+Constants.fieldTypeInt+" "+Constants.fieldIncrease+","+
						"Userid varchar(100) not null,"+
						"Appid varchar(100) null,"+
						"content varchar (1000) null,"+
						"mobileNumber varchar(100) not null,"+
						"urgent_flag varchar(1) not null,"+
						"dataType varchar(5) not null,"+
						"srcNumber varchar(100) not null,"+
						"sendtime varchar(20) null)";
			manager.ExecSql(sql);
		}
		// IDs below 10000 are replaced with whatever getManagerIdOnlyOnce returns before the
		// mobile lookup; larger IDs are used as given.
		int clerkid = IncString.formatInt(args.get("clerkID"));
		if (clerkid < 10000) {
			clerkid = manager.getManagerIdOnlyOnce(clerkid);
		}
		String tempMobile = manager.querySingleData("select mobile from "+tab.get("UserInfo","Runadmin")+" where id="+ clerkid);
		// A number of 8 characters or fewer is treated as missing, so an 11-digit number is queued
		// while "12345678" is skipped.
		if (!(tempMobile == null || tempMobile.length() <= 8))
		{
			String sendTime=args.get("sendTime");
			try
			{
				// A send time that is unparsable, absent or already past falls back to the current
				// time, so the row holds either a future time or now. A future time such as
				// tomorrow 09:00:00 is kept as given.
				Date d_sendTime=Md5.formatDate(sendTime,"yyyy-MM-dd HH:mm:ss");
				if ((d_sendTime==null)||d_sendTime.before(Md5.getCurDate())) sendTime=Md5.date("yyyy-MM-dd HH:mm:ss");
			}
			catch(Exception ex)
			{
				sendTime=Md5.date("yyyy-MM-dd HH:mm:ss");
			}
			sendTime=sqlText(sendTime);
			tempMobile=sqlText(tempMobile);
			String content=sqlText(args.get("msg_content"));
			String sql="insert into "+tab.get("smsSend","tracqData") +
			           "(Userid,Appid,content,mobileNumber,urgent_flag,dataType,srcNumber,sendtime) "+
					   " values('"+clerkid+"','OA','"+content+"','"+tempMobile+"','1','15','13900000000','"+sendTime+"')";
			// For database type 1 the id comes from TableIndex.getOkMaxID and is written
			// explicitly; other types leave id to the auto-increment column created above.
			if (ConfigInfo.currentDBType==1)
			{
				TableIndex index=new TableIndex(pool);
				int maxid=index.getOkMaxID("smsSend","tracqData","id");
				sql="insert into "+tab.get("smsSend","tracqData")+"(id,Userid,Appid,content,mobileNumber,urgent_flag,dataType,srcNumber,sendtime) "+
					" values("+maxid+",'"+clerkid+"','OA','"+content+"','"+tempMobile+"','1','15','13900000000','"+sendTime+"')";

			}
			manager.ExecSql(sql);
		}
	}
	/**
	 * 通过短信中间件直接发送手机短信
	 * @param args MsgParmBean 交互js参数bean
	 * @throws InterfaceException
	 */
	public void WebSms(MsgParmBean args) throws InterfaceException
	{
		Object pool=args.pool;
		ManagerOfDept manager = new ManagerOfDept(pool);
		int clerkid = IncString.formatInt(args.get("clerkID"));
		if (clerkid < 10000) {
			clerkid = manager.getManagerIdOnlyOnce(clerkid);
		}
		String mobileSQL = "select mobile from "+tab.get("UserInfo","Runadmin")+" where id="+clerkid;
		String tempMobile = manager.querySingleData(mobileSQL);
		String content = args.get("msg_content");
		// Missing or short numbers fail with code 1, and the message distinguishes a blank number
		// from one of 8 characters or fewer.
		if (tempMobile == null || tempMobile.length() <= 8)
		{
			if (tempMobile == null || tempMobile.trim().length() == 0)
			{
				throw new InterfaceException("对方手机号码未填写,手机短讯发送失败！",1);
			}
			else
			{
				throw new InterfaceException("对方手机号码格式不对,手机短讯发送失败！",1);
			}
		}
		else
		{
			String sendTime=args.get("sendTime");
			try
			{
				Date d_sendTime=Md5.formatDate(sendTime,"yyyy-MM-dd HH:mm:ss");
				if ((d_sendTime==null)||d_sendTime.before(Md5.getCurDate())) sendTime=Md5.date("yyyy-MM-dd HH:mm:ss");
			}
			catch(Exception ex)
			{
				sendTime=Md5.date("yyyy-MM-dd HH:mm:ss");
			}
			// Credentials come from UserVar settings. The encoding and sender code are static
			// fields of smssender, so they apply to every sender instance.
			smssender sender = new smssender();
			sender.user=UserVar.getVal("smsUser");
			sender.pwd=UserVar.getVal("smsPwd");
			smssender.enCode=UserVar.getVal("smsCode");
			smssender.senderCode=UserVar.getVal("smsMan");
			String result=sender.send(content,tempMobile);
			// Success is judged only by the reply text containing 发送成功; any other reply becomes an
			// InterfaceException naming the number.
			if(result.indexOf("发送成功")==-1){
				throw new InterfaceException("给"+tempMobile+"的手机短讯发送失败！",1);
			}
		}
		return;
	}
	/**
	 * 发送消息
	 * @param args 交互参数bean
	 * @param msgType 动作代码: 101 邮件消息
	                          102 短信消息
	 *						  103 业务提醒
	 *						  其它 交由com.hr.message.M+动作代码实现类处理
	 * @return
	 * @throws InterfaceException
	 */
	public boolean sendMess(MsgParmBean args, String msgType)
			throws InterfaceException
	{
		Object pool = args.pool;
		int actionTypeID = IncString.formatInt(msgType);
		String[] actors;
		int userID;
		int clerkid=-1;

		// One MailControl serves the mail send, the email lookups and the alert inserts below.
		MailControl mailControl = new MailControl(pool);

		switch (actionTypeID)
		{
			case 101:
				actors = new String[1];
				userID = IncString.formatInt(args.get("userID"));
				actors[0] = String.valueOf(args.get("clerkID"));
				// The read-receipt flag is on only when readPrompt is exactly 1, which defaults to
				// 0.
				mailControl.setReadPrompt(args.get("readPrompt", 0) == 1);
				mailControl.sendMail(userID, actors, args.get("title"), args.get("content"));
				// MailControl reports failure through errorInfo rather than an exception, so a
				// non-empty errorInfo is turned into code -2.
				if (!mailControl.errorInfo.equals(""))
				{
					throw new InterfaceException(mailControl.errorInfo, -2);
				}
				break;
			case 102:				//短信消息
				  // Whichever path is chosen, any exception, including an InterfaceException from
				  // WebSms, is rewrapped with code 102 and keeps only its message.
				  try
				  {
					if (UserVar.getVal("mobileAlertType").equals("db")) //直接写入短信发送表
					{
						sendDbSms(args);
					}else if (UserVar.getVal("mobileAlertType").equals("zjWebService"))
				    {
					  //直接通过短信中间件发送
					  WebSms(args);
				    }
				    else
					{
						 execMsgClass(args,msgType);
					}
				 }catch(Exception ex)
				 {
					 throw new InterfaceException(ex.getMessage(),102);
				 }

				break;
			case 103:
				// When the tracq setting is cancel, only the UserKgj/ folder writes a mobile
				// message row. Other folders record nothing in this branch but still reach the
				// mobileAlert check below.
				if (UserVar.getVal("tracq").equals("cancel"))
				{
					 if (UserVar.getFolder().equals("UserKgj/"))//协同发消息到手机
					 {
						int clerkID = IncString.formatInt(args.get("clerkID"));
						if (clerkID < 10000) {
							ManagerOfDept manager = new ManagerOfDept(args.pool);
							clerkID = manager.getManagerIdOnlyOnce(clerkID);
						}
						String email = "select email from  " +
										  tab.get("userinfo", "runadmin") + "  where id=" +
										  clerkID;
						email = mailControl.querySingleData("email", email);
						if (email != null)//需要手机通知(存在邮箱列)
						{
						   int MsgType = 11;//手机通知消息类型 11--手机直接通知消息类型 12--手机业务查询消息类型
						   //　如果提醒次数大于1次，那么就认为这是一条业务查询消息，否则认为是一条直接通知消息
						   int times = IncString.formatNull(args.get("times"), 1);
						   // For example, times 3 gives type 12, while an absent times defaults to
						   // 1 and gives type 11; period defaults to 30.
						   if (times > 1){
								MsgType = 12;
						   }
						   String alert_title = args.get("msg_title");
						   alert_title = Str.substring(alert_title,16);//规定16个字节长度
						   String alert_content = args.get("msg_content");
						   alert_content = Str.substring(alert_content,320);//规定320个字节长度
						   //提醒信息有效期，并且也是业务查询的查询周期
						   int period = IncString.formatNull(args.get("period"), 30);
						   String sql = "insert into " +
						   tab.get("message", "rst") +
						   "(MsgType,MsgTitle,MsgContent,MsgStartSendTime,MsgTimes,MsgInterval,userid) " +
						   " values(" +MsgType+",'" +
						   sqlText(alert_title) + "','" +
						   sqlText(alert_content) + "','" +
						   sqlText(args.get("startTime")) + "'," +
						   times+ "," +
						   period+ ",'" +
						   sqlText(email)+"'"+")";
						   // The user's email, not the clerk ID, is stored in the userid column.
						   mailControl.ExecSql(sql);
						}
					 }
				}else
				{	//直接发送业务提醒
					clerkid = IncString.formatInt(args.get("clerkID"));
					if (clerkid < 10000) {
						ManagerOfDept manager = new ManagerOfDept(pool);
						clerkid = manager.getManagerIdOnlyOnce(clerkid);
					}
					String sql = "select email from  " +
									  tab.get("userinfo", "runadmin") + "  where id=" +
									  clerkid;
					String uname = mailControl.querySingleData("email", sql);
					if (uname!=null) {
						// With RTX, delivery runs on a new thread, so sendMess returns before it
						// finishes. A false, null or failed reply is only logged and never reaches
						// the caller, and an empty RTXWebserviceURL skips sending entirely.
						if("rtx".equalsIgnoreCase(UserVar.getVal("alertSoftWare"))){
							final String url=UserVar.getVal("RTXWebserviceURL");
							final  String rtxaccount=uname;
							final  String msgTitle=args.get("msg_title");
							final  String msgContent=args.get("msg_content");
							if(!url.equals("")){
								Thread rtxcallThread=new Thread(new Runnable(){
									public void run(){
										ExecJwsClient jwsClient=new ExecJwsClient();
										jwsClient.Http=url;
										Object[] parms = new Object[]{rtxaccount,msgTitle,msgContent} ;
										try{
											Boolean success = (Boolean)jwsClient.Exec("sendIMNotify",parms);
											if(success==null||!(success.booleanValue())){
												throw new Exception("(RTX)及时消息发送失败！");
											}
										}catch(Exception ex){
											Log.error(this,ex);
										}
									}
								});
								rtxcallThread.start();
							}

						}else{
							TableIndex ta = new TableIndex(pool);
							int maxid = ta.getOkMaxID("tbl_alert", "tracqdata","msg_id");
							// For database type 2 msg_id is omitted and left to the database;
							// every other type writes the value from getOkMaxID.
							if (ConfigInfo.currentDBType == 2) {
								sql =
									"insert into " + tab.get("tbl_alert", "tracqdata") +
									"(user_id,user_email,user_name,msg_title,msg_content,read_flag,msg_startSendTime,msg_times,msg_interval) " +
									" values(" +
									clerkid + ",'" +
									sqlText(uname) + "','','" +
									sqlText(args.get("msg_title")) + "','" +
									sqlText(args.get("msg_content")) + "',1,'" +
									sqlText(args.get("startTime")) + "','" +
									sqlText(args.get("times")) + "','" +
									sqlText(args.get("period")) + "'" + ")";
							} else {
								// Here the email fills both user_email and user_name, while the
								// type-2 insert leaves user_name empty.
								sql = "insert into " +
									  tab.get("tbl_alert", "tracqdata") +
									  "(msg_id,user_id,user_email,user_name,msg_title,msg_content,read_flag,msg_startSendTime,msg_times,msg_interval) " +
									  " values(" + maxid + "," + clerkid + ",'" + sqlText(uname) +
									  "','" + sqlText(uname)
									  + "','" + sqlText(args.get("msg_title")) + "','" +
									  sqlText(args.get("msg_content")) +
									  "',1,'" + sqlText(args.get("startTime")) + "','" + sqlText(args.get("times")) +
									  "','" + sqlText(args.get("period")) + "')";
							}
							mailControl.ExecSql(sql);
						}
					}
				}

				// With mobileAlert set to all, every 103 alert is also sent as an SMS by
				// re-entering sendMess with code 102, whichever branch ran above. Its failures
				// surface as code 102.
				if(UserVar.getVal("mobileAlert").equals("all"))
				{
					sendMess(args,"102");
				}
				break;
			default:
				execMsgClass(args,msgType);
				break;
		}
		// The result is always true; failures are reported only by throwing.
		return true;
	}

		/**
		 * Runs a plug-in action: msgType 205 loads com.hr.message.M205, creates it through its
		 * no-argument constructor, and calls its public exec method whose parameter type matches
		 * the runtime class of args. Any failure, including a missing class, is logged and
		 * rethrown with code 99.
		 */
		private void execMsgClass(MsgParmBean args,String msgType)
			throws InterfaceException
		{
			try
			{
				Class mClass=Class.forName("com.hr.message.M"+msgType);
				Object mObj=mClass.newInstance();
				Method method=mClass.getMethod("exec",new Class[]{args.getClass()});
				method.invoke(mObj,new Object[]{args});
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				Log.error(this,"并发动作"+msgType+"实现类调用错误",ex);
				// a fault inside exec arrives wrapped; its own message is the reason
				Throwable cause=(ex instanceof InvocationTargetException)?ex.getCause():ex;
				throw new InterfaceException("并发动作"+msgType+"实现类调用错误！原因："+cause.getMessage(),99);
			}
		}

		private static String sqlText(String value)
		{
			// Doubles single quotes so the value can sit inside an SQL string literal, e.g. O'Neil
			// becomes O''Neil; null is returned as null.
			return value == null ? null : value.replace("'", "''");
		}

    /**
     * 写入用户修改表
     * @param   UserName  登录用户名or email
     * @param   passWord  登录用户密码
     * @param   type      类型 update  修改
     *                         insert  添加
     */
    public static void dealQQ(String UserName, String passWord, String type,
                              BaseDataOP op)
    {
        int Type = 1;
        String userCname = "";
        String userid = UserName;
        String password = passWord;
        String sql;
        // Types other than insert and update, in any letter case, write nothing.
        if (!type.equalsIgnoreCase("insert") &&
            !type.equalsIgnoreCase("update"))
        {
            return;
        }

        // An insert writes a type-2 row whose name, user ID and password are all four-space
        // placeholders; the passed user name and password are not used.
        if (type != null && type.equalsIgnoreCase("insert")) //添加tracq功能
        {
            Type = 2;
            userCname = "    ";
            userid = "    ";
            password = "    ";
            sql = "insert into " + tab.get("modify", "rst") +
                  "(type,username,userid,password) " +
                  "values(" + Type + ",'" + sqlText(userCname) + "','" + sqlText(userid) + "','" +
                  sqlText(password) +
                  "'" + ")";
						op.ExecSql(sql);
        }
        if ( (type != null && type.equalsIgnoreCase("update"))) //修改tracq功能
        {
            // For update, UserName is matched against the email column to find the display name.
            sql =
                "select name from " + tab.get("UserInfo", "runadmin") +
                " where email='" + sqlText(userid) +
                "'";
            userCname = op.querySingleData(sql);
            userCname = IncString.formatNull(userCname);
            // When encodePwd is set, the stored password is EnString.encodePwd of the original;
            // otherwise it is written as given.
            if (UserVar.getbVal("encodePwd")) //密码是否加密
            {
                password = EnString.encodePwd(passWord);
            }
            Type = 1;   //修改密码
            // If no user has that email the name is empty and no row is written.
            if (!userCname.equals(""))
            {
                sql = "insert into " + tab.get("modify", "rst") +
                      "(type,username,userid,password)" + "values(" +
                      Type +
                      "," + "'" + sqlText(userCname) + "','" + sqlText(userid) + "','" +
                      sqlText(password) +
                      "'" + ")";
								op.ExecSql(sql);
            }
        }
    }
     /**
     * 平台直接调用接口
     * @param args MsgParmBean 交互参数js bean
     * @param msgType String 动作代码
     * @return
     * @throws InterfaceException
     */
	public boolean oaAction(MsgParmBean args, String msgType)
			throws InterfaceException
	{
		// Delegates with a null request.
		return oaAction(args,msgType,null);
	}
	/**
	 * 平台直接调用接口
	 * @param args MsgParmBean 交互参数js bean
	 * @param msgType String 动作代码: 105 套红头
	 *                           308 设置不归档
	 *                           501 转换为xml手机文件
	 *                           其它 交由com.hr.message.M+动作代码实现类处理
	 * @param request 当前请求，可为null
	 * @return
	 * @throws InterfaceException
	 */
	public boolean oaAction(MsgParmBean args, String msgType, HttpServletRequest request)
			throws InterfaceException
		{
			// Codes 301 to 303 are accepted as no-ops and unknown codes go to execMsgClass; the
			// method returns true unless an exception is thrown.
			int actionTypeID = IncString.formatInt(msgType);
			int CurrentWorkflowID = IncString.formatInt(args.get("workflowID"));
			int CurrentListID = IncString.formatInt(args.get("gwID"));

			IncString.formatInt(args.get("userID"));
			IncString.formatInt(args.get("clerkID"));
			BaseDataOP op = new BaseDataOP(args.pool);
			String GwlistModifyInfoString = "";
			GwlistModifyInfoString = args.get("GwlistModifyInfoString");
			switch (actionTypeID)
			{
				case 301:
				case 302:
				case 303:
						//无需处理
						break;
				case 308: //设置不归档

						SqlSet.noArchive(CurrentWorkflowID,CurrentListID,args.pool);
						break;
				case 105://套红头
					String CurrentZw=args.get("CurrentZw");
					String tempID=args.get("TempleID");
					String localfilename=args.get("localfilename");
					String yearnd=null;
					// The year is looked up only for a positive gwID; otherwise getData receives
					// null.
					if(CurrentListID>0)
					   yearnd = op.querySingleData("select year as year1 from gwlist where workflowid="+CurrentWorkflowID+" and id="+CurrentListID+" and sortnum=0");
					try{
						// Locking on AddRedHead.class serializes getData and file creation across
						// requests, since both go through the class's static MyReadParm.
						synchronized (AddRedHead.class) {
						MsgParmBean parm = AddRedHead.getData(yearnd,CurrentWorkflowID,tempID,CurrentListID,op,request);
						AddRedHead.createClientAddRedFiles(localfilename,AddRedHead.MyReadParm,parm,parm.get("temple"),CurrentZw);
						}
					}
					catch(Exception ex){
						ex.printStackTrace();
						throw new InterfaceException(ex.getMessage(),-1);
					}
					break;
				case 501: //转换为xml手机文件
					// GwlistModifyInfoString is passed to the export together with the connection
					// pool.
					ExportToMobileXml.SendToMobile(GwlistModifyInfoString,args.pool);
					break;
				default:
					execMsgClass(args,msgType);
			}
			return true;
		}

 public static String getStr(String fileName,int row){
 	return "";
 }

  public static void main(String[] args){
    	  BaseDataOP op=new BaseDataOP(null);
				String yearnd ="2009";
				int CurrentWorkflowID=19;
				String tempID="select1";
				int CurrentListID =14260;
				String CurrentZw="D:/webserver/webapps/ROOT/RunOffice/docfile/newdoc.doc";
				String localfilename="sample.doc";

				MsgParmBean parm = AddRedHead.getData(yearnd,CurrentWorkflowID,tempID,CurrentListID,op);
				AddRedHead.createClientAddRedFiles(localfilename,AddRedHead.MyReadParm,parm,parm.get("temple"),CurrentZw);
    }
}
