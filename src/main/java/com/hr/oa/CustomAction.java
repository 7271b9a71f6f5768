/*
 * Turns a workflow action into a message-parameter bean and hands it to the message interface,
 * either as a notification (mail, SMS, instant message, or an instant message followed by mail) or
 * as a general OA action. Callers can set the public fields before calling ExecAction or
 * AllOnTimeMessAlert, and those fields are copied into the bean. The SMS, instant-message and
 * combined cases overwrite msg_content, so a later call on the same instance sees the changed
 * text. getTempleList reads template id/name pairs for a workflow from an XML file, and main
 * inserts three numbered rows through TableIndex.
 */
package com.hr.oa;

import com.hr.basic.Parm;
import com.hr.message.MsgFactory;
import com.hr.message.MsgInterface;
import com.hr.message.MsgParmBean;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyXml;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CustomAction extends BaseDataOP {

	public CustomAction(Object pool) {
		super(pool);
	}

	public String msg_title = "任务提醒"; //接口使用,在外部修改值

	public String msg_content = "有任务待办！！";

	/**
	 * Formatted once, when the instance is created, not at send time.
	 */
	public String startTime = Md5.date("yyyy-MM-dd HH:mm:ss");

	public String times = "1";

	public String period = "0";

	/**
	 * 0:使用传入的标题,其他:从gwlist读取标题
	 */
	public int whenAlert = 0;

	/**
	 * Each element is cast to int[] by getModifyInfoString and flattened into the
	 * GwlistModifyInfoString key.
	 */
	public List gwlistModifyInfo = null;//文件的从新获取修改信息,以便以后的查看

	/**
	 * @param SpInfo
	 *            [0]审批意见,[1]同意或者不同意,[2]签名ID,[3]特殊串/或者为模板串,[4]单独串,[5]当前环节名称
	 * 
	 */
	public boolean ExecAction(int workflowID, int gwID, int taskID,
			int userID, int clerkID, MyHash mh, int actionTypeID, String[] SpInfo)
			throws InterfaceException {

		
		// Passes a null request, so no "request." keys are added to the bean.
		return ExecAction(workflowID,gwID,taskID, userID,
			 clerkID,  mh,actionTypeID,SpInfo,null);
	}
	
	/**
	 * @param SpInfo
	 *            [0]审批意见,[1]同意或者不同意,[2]签名ID,[3]特殊串/或者为模板串,[4]单独串,[5]当前环节名称
	 * 
	 */
	public boolean ExecAction(int workflowID, int gwID, int taskID,
			int userID, int clerkID, MyHash mh, int actionTypeID,
			String[] SpInfo,HttpServletRequest request) throws InterfaceException {
		
		String returnVar = "";
		String sql = "";
		boolean bVar = false;
		String uname = "";
		
		// Ids below 10000 are replaced by ManagerOfDept.getManagerIdOnlyOnce's result, and the
		// resolved id is used for the name lookup and for every clerkID key below.
		if (clerkID < 10000) {
			ManagerOfDept manager = new ManagerOfDept(pool);
			clerkID = manager.getManagerIdOnlyOnce(clerkID);
		}

		sql = "select name from " + tab.get("UserInfo", "runadmin") + " where id=" + clerkID;
		// An unmatched id gives an empty name, so the message text then begins with "同志".
		uname = IncString.formatNull(querySingleData("name", sql));
		
		
		String sATP = String.valueOf(actionTypeID);

		// 以下代码主要使用消息接口进行*******************************************************
		MsgInterface MI = MsgFactory.getMsgInterface();
		MsgParmBean MB = new MsgParmBean();

		
		// Parameters are copied first and String attributes after them, so an attribute with the
		// same name overwrites the parameter value under "request.<name>".
		if(request!=null){
			Enumeration en = request.getParameterNames();
			while(en.hasMoreElements()){
				String key=(String)en.nextElement();
				if(key!=null){
					  MB.set("request."+key,Parm.getValueStr(request,key,""));
				}
			}
			en = request.getAttributeNames();
			while(en.hasMoreElements()){
				String key=(String)en.nextElement();
				if(key!=null){
					Object val=request.getAttribute(key);
					// Attributes that are not Strings are skipped.
					if(val!=null&&val instanceof String)
					 MB.set("request."+key,(String)val);
				}
			}
					
		}
		
		MB.pool = pool;

		MB.set("uname", uname);
		MB.set("clerkID", String.valueOf(clerkID));

		String content = "";
		// An empty result from either source becomes "无标题" on the next line.
		if (whenAlert == 0) {
			content = mh.get("title");
		} else {
			content = IncString.formatNull(querySingleData("select title from gwlist where id="+gwID));
		}
		if (content.equals("")) content = "无标题";

		String clerkid;
		switch (actionTypeID) {

			case 101:// 给办理人发通知邮件,内容不重要

				// 给A邮箱地址,主题、内容、标题发邮件
				
				String title = msg_title;
				// For example, user 张三 and title 报告 give "张三同志：(报告)待办！！".
				content = uname + "同志：(" + content + ")待办！！";
				MB.set("title",title);
				MB.set("content",content);
				MB.set("userID", String.valueOf(userID));

				try {
					MI.sendMess(MB, sATP);
				} catch (InterfaceException ex) {
					// The cause's message is dropped and replaced by a fixed mail-failure text.
					throw new InterfaceException("发送邮件提醒失败！！ ",1);
				}
			break;

			case 102:// 给办理人发通知手机短信,内容不重要
				// 给A邮箱地址,主题、内容、标题发手机短信
				msg_title = msg_title;
				msg_content = uname + "同志：(" + content + ")待办！！";
				
				clerkid = String.valueOf(clerkID);

				MB.set("clerkID", String.valueOf(clerkID));
				MB.set("msg_title", msg_title);
				MB.set("msg_content", msg_content);
				MB.set("workflowID",String.valueOf(workflowID));
				MB.set("gwID", String.valueOf(gwID));
				MB.set("taskID", String.valueOf(taskID));
				MB.set("userID", String.valueOf(userID));
				// SpInfo needs at least six elements here, or indexing fails.
				MB.set("CurrentZw", IncString.formatNull(SpInfo[5]));
				try {
					MI.sendMess(MB, sATP);
				} catch (InterfaceException ex) {
					// Unlike the other cases, this keeps the original failure message.
					throw new InterfaceException(ex.getMessage(),1);
				}


			break;

			case 103:// 给办理人发通知及时消息：消息栏或即时消息框还有一个单独的“我的消息”页面的显示
				// 给人的UserID,及内容标题发即时消息，“提交，查询，转办，回退，无效"等
				msg_title = msg_title;
				msg_content = content;
				msg_content = uname + "同志：(" + msg_content + ")待办！！";
				clerkid = String.valueOf(clerkID);

				MB.set("clerkID", clerkid);
				MB.set("msg_title", msg_title);
				MB.set("msg_content", msg_content);


				try {
					MI.sendMess(MB, sATP);
				} catch (InterfaceException ex) {
					throw new InterfaceException("发送及时消息失败!! ",1);
				}
			break;


			// The instant message uses msg_content as it stood before this call, not the task
			// title. The same bean is then reused for the mail, so the 103 keys travel with it.
			// Failures from either send propagate unwrapped.
			case 104:// 综合发通知邮件,及时消息
				// 先发即时消息，再发邮件
				MB.set("clerkID", String.valueOf(clerkID));
				MB.set("times", times);
				MB.set("startTime", startTime);
				MB.set("period", period);
				MB.set("msg_title", msg_title);
				MB.set("msg_content", msg_content);

				MI.sendMess(MB, "103");

				msg_title = msg_title;
				msg_content = content;
				if (msg_content.equals("")) msg_content = "无标题";
				msg_content = uname + "同志：(" + msg_content + ")待办！！";

				MB.set("userID", String.valueOf(userID));
				MB.set("title", msg_title);
				MB.set("content", msg_content);
			
				MI.sendMess(MB, "101");

			break;

			// Needs SpInfo of length six or more. Type 105 also reads SpInfo[6], so it needs
			// seven.
			default:// 其他所有的ActionType,一般操作
				MB.set("workflowID", String.valueOf(workflowID));
				MB.set("gwID", String.valueOf(gwID));
				MB.set("taskID", String.valueOf(taskID));
				MB.set("userID", String.valueOf(userID));
				MB.set("clerkID", String.valueOf(clerkID));
				MB.set("CurrentZw", IncString.formatNull(SpInfo[5]));
				MB.set("InfoSign", SpInfo[0]);

				// The value is empty when gwlistModifyInfo is null or empty.
				MB.set("GwlistModifyInfoString",getModifyInfoString());//文件的从新获取修改信息,以便以后的查看

				// 按操作类型附加SpInfo[3]等参数
				if (actionTypeID == 105){
					MB.set("TempleID",IncString.formatNull(SpInfo[3]));
					MB.set("localfilename", IncString.formatNull(SpInfo[6]));
				}
				else if(actionTypeID==310||(actionTypeID==303)||(actionTypeID==312))
					MB.set("infoscope",IncString.formatNull(SpInfo[3]));
				else if((actionTypeID==305)||(actionTypeID==307)||(actionTypeID==309))
					MB.set("todeptids",IncString.formatNull(SpInfo[3]));
				else if(actionTypeID==905)MB.set("misstype",IncString.formatNull(SpInfo[3]));
					
					
				// Values come straight from mh; no defaulting is applied here, unlike the title.
				MB.set("newListID", mh.get("newListID"));
				MB.set("newWorkflowID", mh.get("newWorkflowID"));
				
				
				MB.set("ftpurl", mh.get("ftpurl"));

				MI.oaAction(MB, sATP);
		}
		// Reached for every action type, so failure is reported only by exception.
		return true;
	}

	
	/**
	 * Joins numbers within an entry with ":" and entries with ";". For example, [[1,2],[3]] gives
	 * "1:2;3".
	 */
	private String getModifyInfoString(){//文件的从新获取修改信息,以便查看
		String returnString="";
		String tempStr="";
		if(gwlistModifyInfo!=null){
			for(int k=0;k<gwlistModifyInfo.size();k++){
				int []intArr=(int[])gwlistModifyInfo.get(k);
				tempStr="";
					for(int p=0;p<intArr.length;p++){
						// The first number starts the string, so no leading separator is written.
						if(tempStr.equals(""))tempStr=""+intArr[p];
						else tempStr=tempStr+":"+intArr[p];
					}
				if(returnString.equals(""))returnString=tempStr;
				else returnString=returnString+";"+tempStr;
			}
		}
		return returnString;
	}
	
	private boolean sendMail(String mailFrom, String mailTo, String mailCC,

			String mailTitle, String mailBody) {

		// ③发邮件

		return true;

	}

	private boolean sendSms(String smsServer, String smsPort, String smsTo,

			String smsMessage) {
 

		// ④发短信

		return true;

	}


	public static String[][] getTempleList(int CurrentWorkflowID,String rootRealPath) {
		String[][] getTempleList=(String[][])null;
		
		// The file is Common/temple.xml under the given root; each workflow's templates sit under
		// the node root/temple<workflowID>.
		String fn = d.addPath(rootRealPath, "Common/temple.xml");

		File f = new File(fn);

		try {
			
			MyXml xmlF = new MyXml(f);
		

			// For workflow 5, this is root/temple5, and template children are read from there.
			String parentTemple = "root/temple" + CurrentWorkflowID;

			String[][] arr = xmlF.getNodeArr(parentTemple, "ppppdp$$ppdppp", "node");

			if (arr != null) {

				int len = arr.length;

				getTempleList = new String[len][2];

				for (int j = 0; j < len; j++) {

					// Column 0 of each returned node row is the child node name. That name is kept
					// as the id and also used to build the path to its name element.
					String tempStr = arr[j][0];

					String tempNodeStr = parentTemple + "/" + tempStr + "/name";

					getTempleList[j][0] = tempStr;

					// Each row is {node name, text of that node's name child}.
					getTempleList[j][1] = xmlF.getNodeInfo(tempNodeStr, null);

			}

			}

		} catch (Exception ex) {

			// A missing or unreadable file is logged, and null is returned, as it also is when the
			// node has no children.
			Log.error(ex);
		}
		return getTempleList;
	}

	

	/**
	 * Sends only the instant-message half of case 104, using the current field values. Unlike that
	 * case, it sets the pool and wraps any failure in a fixed message.
	 */
	public void AllOnTimeMessAlert(int clerkid) throws InterfaceException{
			//及时消息提醒
			MsgInterface MI = MsgFactory.getMsgInterface();
			MsgParmBean MB = new MsgParmBean();
			
			MB.pool=pool;
			MB.set("clerkID", String.valueOf(clerkid));
			MB.set("times",times);
			MB.set("startTime", startTime);
			MB.set("period", period);
			MB.set("msg_title", msg_title);
			MB.set("msg_content", msg_content);
			
			try{
				MI.sendMess(MB, "103");
			}catch (InterfaceException ex) {
				throw new InterfaceException("发送及时消息失败!! ",1);
			}
	}
	
	
	
	
	/**
	 * Runs three times: each pass takes the current highest indextab from TableIndex, adds one,
	 * and inserts a row with that value and otherwise fixed values.
	 */
	public static void main(String[] args) {
		TableIndex tx=new TableIndex(ConnectionPool.getPool());
		for(int i=0;i<3;i++){
		int maxLsh=tx.getOkMaxID("gwfj_2006","runoffice","indextab");
		maxLsh++;
		String sql="insert into gwfj_2006(workflowid,listid,indextab,timeflag,cname,serverfilename,localcname,delflag,step) values(1,3,"+maxLsh+",'','','','','','')";
		tx.ExecSql(sql);
		}
	}

}
