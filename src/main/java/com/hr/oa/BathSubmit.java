/*
 * Parses a batch-submit XML document once, in the constructor, into action rows, named parameters
 * and alert entries, and hands them out grouped by action type. Each action row has six columns:
 * actionid, actionname, totaskid, actiontype, interface and receiveids. Parallel (type 1), copy
 * (type 9) and normal (type 0 or 18) actions are recorded as comma lists of row indexes, which
 * getActionsByIds turns back into rows. Only one normal action is allowed, and its ids are copied
 * into fields. The receiver-to-task map is filled only while getAllParallelActionSendto runs, so
 * it must be called first.
 */
package com.hr.oa;

import com.hr.util.ConnectionPool;
import com.hr.util.HrXml;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;

import java.util.List;

import org.jdom.Element;

/**
 * 
 * 目标接收人Id(targetIds),存在多个接收人的情况下,通过逗号分隔
 * 
 *
 */
public class BathSubmit extends SaveFormData {
	/**
	 * Comma-separated indexes into SubmitActions, such as "0,1,2". The field stays null when no
	 * action of that type exists.
	 */
	String parallelActionIds = null;
	String copyActionIds = null;
	String nomalActionIds = null;

	String[][] SubmitActions = null;
	String[][] AlertUserInfo = null;
	String[][] ParmInfo = null;
	/**
	 * These four fields stay at -1 until a type 0 or type 18 action is parsed.
	 */
	private int normalTotaskid = -1;
	private int normalActionid = -1;
	private int normalActorid = -1;
	private int normalActionType = -1;

	/**
	 * Filled by recordSendTo, with each receiver id mapped to the totaskid of its parallel action.
	 */
	private MyHash userToActiontotaskid = new MyHash();

	public BathSubmit(Object pool, String xmlstr) throws Exception 
	{
		super(pool);
		SubmitActions = parseActions(xmlstr);
	}

	public int getNormalActionType() 
	{
		return normalActionType;
	}
	public int getNormalTotaskid() 
	{
		return normalTotaskid;
	}

	public int getNormalActionid() 
	{
		return normalActionid;
	}

	public int getNormalActorid() 
	{
		return normalActorid;
	}

	public String[][] getAlertUserInfo() 
	{
		return AlertUserInfo;
	}
	public String[][] getParmInfo() 
	{
		return ParmInfo;
	}

	private String[][] parseActions(String xmlstr) throws Exception 
	{
		String[][] actions = null;
		HrXml x = new HrXml(xmlstr);
		Element el = null;
		List li = x.rootEl.getChildren("action");
		int len = li.size();
		// With no action elements, actions stays null and the getters for the action types return
		// null.
		if (len > 0) {
			actions = new String[len][6];
		}
		int normalSendCount = 0;
		for (int i = 0; i < len; i++) {
			el = (Element) li.get(i);
			actions[i][0] = el.getAttributeValue("actionid");
			actions[i][1] = el.getAttributeValue("actionname");
			actions[i][2] = el.getAttributeValue("totaskid");
			actions[i][3] = el.getAttributeValue("actiontype");
			actions[i][4] = el.getAttributeValue("interface");
			actions[i][5] = el.getAttributeValue("receiveids");

			int actionType = IncString.formatNull(actions[i][3], 0);
			// Actions of any other type are stored in the array but are not indexed in any list.
			if (actionType == 1) {
				if (parallelActionIds == null) {
					parallelActionIds = "" + i;
				} else {
					parallelActionIds = parallelActionIds + "," + i;
				}
			} else if (actionType == 9) {
				if (copyActionIds == null) {
					copyActionIds = "" + i;
				} else {
					copyActionIds = copyActionIds + "," + i;
				}
			} else if (actionType == 0 || actionType == 18 ) {
				if(actionType == 18){
					// Type 18 keeps 18, while type 0 is reported as 2.
					normalActionType = 18;
				}else{
					normalActionType = 2;
				}
				if (nomalActionIds == null) {
					nomalActionIds = "" + i;
				} else {
					nomalActionIds = nomalActionIds + "," + i;
				}
				normalTotaskid = IncString.formatInt(actions[i][2]);
				normalActionid = IncString.formatInt(actions[i][0]);
				normalActorid = IncString.formatInt(actions[i][5].trim());
				// A second normal action throws and aborts construction. In the sample in main
				// only actionid 5 is type 0, so parsing succeeds.
				if (++normalSendCount > 1) {
					throw new Exception("不能有多个串行动作");
				}
			}
		}
		
		// JDOM's getChildren returns an empty list rather than null, so the array is simply
		// zero-length when no parm elements exist.
		li=x.rootEl.getChildren("parm");
		if(li!=null)
		{
			len=li.size();
			ParmInfo=new String[len][2];
			for(int i=0;i<len;i++)
			{
				el=(Element)li.get(i);
				ParmInfo[i][0]=el.getAttributeValue("name");
				ParmInfo[i][1]=el.getTextTrim();
			}
		}

		li = x.rootEl.getChildren("alertUsers");
		if (li != null) {
			len = li.size();
			AlertUserInfo = new String[len][3];
			for (int i = 0; i < len; i++) {
				el = (Element) li.get(i);
				AlertUserInfo[i][0] = el.getAttributeValue("msgType");
				AlertUserInfo[i][1] = el.getAttributeValue("targetIds");
				AlertUserInfo[i][2] = el.getTextTrim();
			}
		}
		return actions;
	}

	/**
	 * The rows returned are the same array objects held in SubmitActions, so changing them changes
	 * the parsed data.
	 */
	private String[][] getActionsByIds(String ids)
	{
		String[][] actionArr = null;
		if (SubmitActions == null || SubmitActions.length == 0) {
			return null;
		}
		if (ids == null) {
			return actionArr;
		}
		String[] arr = Md5.split(ids, ",");
		if (arr == null || arr.length <= 0) {
			return actionArr;
		}
		int len = arr.length;
		actionArr = new String[len][6];
		for (int j = 0; j < len; j++) {
			int cur = IncString.formatInt(arr[j]);
			// Each index comes from parseActions, so it falls within SubmitActions.
			actionArr[j] = SubmitActions[cur];
		}
		return actionArr;
	}

	/**
	 * Every id in the comma list is mapped to the same actiontotaskid.
	 */
	private void recordSendTo(String ids, String actiontotaskid)
	{
		String[] arr = null;
		if (ids != null) {
			arr = Md5.split(ids, ",");
		}
		if (arr == null || arr.length <= 0) {
			return;
		}
		for (int j = 0; j < arr.length; j++) {
			String sid = arr[j];
			userToActiontotaskid.set(sid, actiontotaskid);
		}
	}

	public MyHash getHashOfUseridToActiontotaskid() 
	{
		return userToActiontotaskid;
	}

	/**
	 * Joins the receiveids of all parallel actions without removing duplicates. In the sample in
	 * main, 7, 2 and 4 ids give 13 entries. The ids 70 and 54 appear twice, and their map entries
	 * are written first with totaskid 5 and then with 7.
	 */
	public String[] getAllParallelActionSendto()
	{
		String[][] parallelArr = getParallelAction();
		String ids = null;
		int len = 0;
		if (parallelArr != null) {
			len = parallelArr.length;
		}
		for (int j = 0; j < len; j++) {
			String idsOfOneAction = parallelArr[j][5];
			if (idsOfOneAction != null) {
				if (ids == null) {
					ids = idsOfOneAction;
				} else {
					ids = ids + "," + idsOfOneAction;
				}
				// 同时记录每个接收人发送到哪个actiontotaskid
				recordSendTo(idsOfOneAction, parallelArr[j][2]);
			}
		}
		String[] arr = null;
		if (ids != null) {
			arr = Md5.split(ids, ",");
		}
		return arr;
	}

	public String[][] getParallelAction() 
	{
		return getActionsByIds(parallelActionIds);
	}

	public String[][] getCopyAction() 
	{
		return getActionsByIds(copyActionIds);
	}

	/**
	 * Same joining as for parallel actions, but nothing is recorded in the receiver map.
	 */
	public String[] getAllCopyActionSendto()
	{
		String[][] copyArr = getCopyAction();
		String ids = null;
		int len = 0;
		if (copyArr != null) {
			len = copyArr.length;
		}
		for (int j = 0; j < len; j++) {
			String idsOfOneAction = copyArr[j][5];
			if (idsOfOneAction != null) {
				if (ids == null) {
					ids = idsOfOneAction;
				} else {
					ids = ids + "," + idsOfOneAction;
				}
			}
		}
		String[] arr = null;
		if (ids != null) {
			arr = Md5.split(ids, ",");
		}
		return arr;
	}

	public String[][] getNomalAction() {
		return getActionsByIds(nomalActionIds);
	}

	public static void main(String[] args) 
	{
		// Sample run: parses a fixed batch document and prints the parallel receivers, alerts,
		// parameters and normal action.
		Object pool = ConnectionPool.getPool();
		int sendBatch = 1;
		if (sendBatch == 1) 
		{
			String batchsendxml="<root><action actionid=\"3\" actionname=\"送传阅\" totaskid=\"5\" actiontype=\"1\" interface=\"\" receiveids=\"43,53,70,54,58,87,1000007\">人事室,建管处,规划处,宣教中心,水源办,环境科学学会,办公室领导</action><action actionid=\"4\" actionname=\"送批示\" totaskid=\"6\" actiontype=\"1\" interface=\"\" receiveids=\"10463,10460\">王小明,李大华</action><action actionid=\"16\" actionname=\"送协办\" totaskid=\"7\" actiontype=\"1\" interface=\"\" receiveids=\"70,54,49,61\">规划处,宣教中心,环境工程科技中心,环境科研院</action><action actionid=\"5\" actionname=\"送承办\" totaskid=\"4\" actiontype=\"0\" interface=\"\" receiveids=\"53\">建管处</action><parm name=\"souwenniban_toMissionType\">4</parm><parm name=\"souwenniban_isldps\">1</parm><alertUsers msgType=\"102\" targetIds=\"43,53,70,54,58,87,1000007,10463,10460\">(文件标题文件标题文件标题)，请您尽快办理！</alertUsers></root>";
			try 
			{
				BathSubmit bathSubmit = new BathSubmit(pool, batchsendxml);
				
				// This call must come before the map lookup, because it is the call that fills the
				// map.
				String[] AllParallelActionSendto=bathSubmit.getAllParallelActionSendto();
				
				MyHash useridToActiontotaskid=bathSubmit.getHashOfUseridToActiontotaskid();
				for(int i=0;i<AllParallelActionSendto.length;i++)
				{
					System.out.println("处理并行的情况:"+AllParallelActionSendto[i]+"--->"+useridToActiontotaskid.get(AllParallelActionSendto[i]));
				}
				/**
				 * 处理信息
				 */
				String[][] alertUsers=bathSubmit.getAlertUserInfo();
				if(alertUsers!=null)
				{
					for(int i=0;i<alertUsers.length;i++)
					{
						int msgtype=IncString.formatInt(alertUsers[i][0]);
						// Only msgType 102 is handled; any other type is printed as unsupported.
						if(msgtype==102)//发短信
						{
							String alertuser=alertUsers[i][1];
							String alertmsg=alertUsers[i][2];
							if(!alertmsg.equals(""))
							{
								System.out.println("发短信:"+alertuser+";alertmsg="+alertmsg);
							}
						}else{
							System.out.println("不支持信息类型：msgtype="+msgtype);
						}
					}
				}
				/**
				 * 处理参数
				 */
				String[][] parms=bathSubmit.getParmInfo();
				if(parms!=null)
				{
					for(int i=0;i<parms.length;i++)
					{
						String parmname=parms[i][0];
						String parmvalue=parms[i][1];
						System.out.println("处理参数:"+parmname+"="+parmvalue);
					}
				}
				/**
				 * 串行的情况
				 */
				int tempToTaskid = bathSubmit.getNormalTotaskid();
				// Stays at -1 when no normal action was parsed, so this block is skipped.
				if(tempToTaskid>0){
					System.out.println("构造出串行的情况:tempToTaskid="+tempToTaskid);
					System.out.println("构造出串行的情况:actionid="+bathSubmit.getNormalActionid());
					System.out.println("构造出串行的情况:temptClerkid="+bathSubmit.getNormalActorid());
				}
			} catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}
}
