/*
 * Sends SMS messages and finds the mobile numbers to send them to. sendMessage reads the SMS
 * client configuration and hands the message to one of three senders chosen by its smstype value,
 * each on a new thread. getphoneNumbers, gwNotifyMobileAlert and exec turn user or department ids
 * into 11-character numbers from the user table and then call sendMessage. sendMessagesz builds a
 * "$"-separated payload from the account fields. A static main rebuilds one group's user list from
 * grant records.
 */
package com.hr.message;

import com.ctcc.www.CCTCSendSmsOP;
import com.hr.basic.UserVar;
import com.hr.oa.GroupManager;
import com.hr.oa.ManagerOfDept;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyHash;
import com.hr.util.TempConnectionPool;
import com.hr.util.tab;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.jaxp.SAXParserFactoryImpl;
import org.csapi.www.SendSmsOP;

/**
 *  短信发送处理
 * 
 */
public class M102 {

	private  String smsHost = "172.17.6.68"; 
	private  int smsPort = 8088; 
	private  String smsAccount = "sms_user"; 
	private  String smsPassword = "CHANGE_ME";

	public void sendMessage(final String[] phonearry, final String send_content) {
		final String _phonearry[] = phonearry;
		final String _content = send_content;
		SMSClient cop = new SMSClient(null);
		MyHash hash = cop.getSmsClientConfg();
		// 1--OA原短信，2--火峰短信，3--数字天堂短信
		final int smsclienttype = hash.get("smstype", 0);
		// 仅在火峰或数字天堂发送时有效
		final String smsurl = hash.get("smsurl");
		final String attr1 = hash.get("attr1");
		if (smsclienttype == 1) {
			// Each send runs on its own thread, so sendMessage returns at once and the caller
			// never sees a failure; exceptions are only logged from inside run().
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						String yhEname = UserVar.yhEname;
						// Under type 1, a configured user name equal to this one routes to
						// sendMessageqhszf; any other name goes through TyoaMobile.
						if (yhEname.equalsIgnoreCase("QHzfbgt")) {
							sendMessageqhszf(_phonearry, _content);
						} else {
							TyoaMobile.getInstance().sendMessage(_phonearry, _content);
						}
					} catch (Exception ex) {
						Log.error(this, ex);
						ex.printStackTrace();
					}
				}
			});
			t.start();
		} else if (smsclienttype == 2) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						sendToHuoFengSms(smsurl, attr1, _phonearry, _content);
					} catch (Exception ex) {
						Log.error(this, ex);
						ex.printStackTrace();
					}
				}
			});
			t.start();
		} else if (smsclienttype == 3) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						sendToSZTTSms(smsurl, attr1, _phonearry, _content);
					} catch (Exception ex) {
						Log.error(this, ex);
						ex.printStackTrace();
					}
				}
			});
			t.start();
		} else {
			Log.error("短信接口未实现-" + smsclienttype + "-！");
		}
	}

	// 发送到火峰的短信接口中
	public void sendToHuoFengSms(String _ctcc_ema_wbs_address, String _appId, String[] phonearry, String send_content) {
		// An empty app id falls back to "APPOA". A null app id or null address throws before the
		// try block.
		if (_appId.equals("")) {
			_appId = "APPOA";
		}
		int len = phonearry == null ? 0 : phonearry.length;
		if (!_ctcc_ema_wbs_address.equals("")) {
			try {
				SendSmsOP send = new SendSmsOP(_ctcc_ema_wbs_address, _appId);
				// One web-service call per number. Because the catch wraps the whole loop, an
				// exception on one number skips every number after it.
				for (int i = 0; i < len; i++) {
					send.sendMsg(phonearry[i], send_content);
				}
				send = null;
			} catch (Exception ex) {
				Log.error("火峰的短信接口调用错误！！", ex);
			}
		} else {
			Log.error("火峰的短信接口WebService地址没有配置！！");
		}
	}

	// 发送到数字天堂的短信接口中
	public void sendToSZTTSms(String _ctcc_ema_wbs_address, String _appId, String[] phonearry, String send_content) {
		if (_appId.equals("")) {
			_appId = "APPOA";
		}
		int len = phonearry == null ? 0 : phonearry.length;
		if (!_ctcc_ema_wbs_address.equals("")) {
			try {
				CCTCSendSmsOP send = new CCTCSendSmsOP(_ctcc_ema_wbs_address, _appId);
				for (int i = 0; i < len; i++) {
					send.sendMsg(phonearry[i], send_content);
				}
				send = null;
			} catch (Exception ex) {
				Log.error("数字天堂的短信接口调用错误！！", ex);
			}
		} else {
			Log.error("数字天堂的短信接口WebService地址没有配置！！");
		}
	}

	public void sendMessageqhszf(String[] phonearry, String send_content) {
		try {
			Moble_qh mobleobj = Moble_qh.init();
			mobleobj.sendMessage(phonearry, send_content);
		} catch (Exception ex) {
			Log.error("M102=" + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 *  用于处理短信发送服务
	 * 
	 * @param phonearry
	 *            接收短信的手机号码
	 * @param send_content
	 *            短信内容
	 */
	public void sendMessagesz(String[] phonearry, String send_content) {

		// 判断短信内容 若有$ 符号则用空格替换
		String content = IncString.str_Replace(send_content, "$", " ");

		Socket _socket = null;
		StringBuffer tempMobile = new StringBuffer();
		// Numbers are joined with ";", e.g. {"13800000000","13900000000"} gives
		// "13800000000;13900000000". A null array leaves the field empty, while an empty array
		// returns at once.
		if (phonearry != null) {
			int len = phonearry.length;
			if(len==0){
				return;
			}
			for (int i = 0; i < len; i++) {
				if (i > 0) {
					tempMobile.append(";");
				}
				tempMobile.append(phonearry[i]);
			}
		}

		String dataMsg = null;
		try {
			String format = "\n示例单位";
			content += format;

			// Payload layout is account$password$numbers$content, where the content already ends
			// with the unit signature appended above.
			dataMsg = smsAccount + "$" + smsPassword + "$" + tempMobile.toString() + "$" + content;

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		} finally {
			try {
				if (_socket != null) {
					_socket.close();
				}
			} catch (Exception ex) {

			}
		}

	}

	// 提供根据代码获取手机号码字符串数组 pool=对象
	/**
	 * 过滤ids字符串
	 * 1-10000：部门id 10000-1000000：成员id 1000000以上：小组id
	 * -1：忽略
	 */
	public String[] getphoneNumbers(String[] ids, Object pool) {
		// A null ids array throws NullPointerException.
		int len = ids.length;
		String userids = null;
		ManagerOfDept manager = new ManagerOfDept(pool);
		GroupManager gm = null;
		for (int i = 0; i < len; i++) {
			int clerkid = IncString.formatInt(ids[i]);
			// Ids that parse to zero or less, or to 1000000 and above, are skipped entirely.
			if (clerkid<=0 || clerkid >= 1000000) {//忽略小组
				continue;
			}
			// Ids below 10000 are taken as departments and replaced by the user id that
			// getManagerIdOnlyOnce returns.
			if (clerkid < 10000) {
				// 部门
				clerkid = manager.getManagerIdOnlyOnce(clerkid);
			} else if (clerkid >= 1000000) {
				// 小组，获取小组成员id
				if (gm == null) {
					gm = new GroupManager(pool);
				}
				String[] users = gm.getAllUsers(clerkid);
				if (users != null) {
					for (int n = 0; n < users.length; n++) {
						if (IncString.formatInt(users[n]) > 0) {
							if (userids == null) {
								userids = users[n];
							} else {
								userids = userids + "," + users[n];
							}
						}
					}
				}
				clerkid = -1;
			}
			// Surviving ids build a comma list for the IN clause, e.g. {"5","10023"} with
			// department 5 mapping to 10001 gives "10001,10023". Duplicates are not removed.
			if (clerkid > 0) {
				if (userids == null) {
					userids = String.valueOf(clerkid);
				} else {
					userids += "," + String.valueOf(clerkid);
				}
			}
		}
		String[] mobilestr = null;
		List mobilelist = new ArrayList();
		if (userids != null) {
			String sql = "select mobile from " + tab.get("UserInfo", "Runadmin") + " where id in(" + userids + ")";
			String[][] values = manager.queryRowAndCol(sql);
			if (values != null) {
				for (int i = 0; i < values.length; i++) {
					String tempMobile = values[i][0];
					if ((tempMobile == null) || (tempMobile.equals(""))) {
						continue;
					}
					// Only values exactly 11 characters long are kept; anything else, including
					// numbers with spaces or prefixes, is dropped.
					if (tempMobile.length() != 11) {
						continue;
					}
					mobilelist.add(tempMobile);
				}
			}
			mobilestr = new String[mobilelist.size()];
			for (int i = 0; i < mobilelist.size(); i++) {
				mobilestr[i] = (String) mobilelist.get(i);
			}
		}
		// Returns null when no id survived the filter, and an empty array when ids existed but
		// none had a usable mobile.
		return mobilestr;
	}

	/**
	 * 公文办理提醒事件专用接口,将获取并过滤手机号码和发送短信集成到短信接口中
	 * 
	 * @param message
	 * @param gwid
	 * @param op
	 */
	public void gwNotifyMobileAlert(String message, int gwid, BaseDataOP op) {
		// Every actorid of the document row is passed through getphoneNumbers, so the same id
		// ranges and department rule apply.
		String sql = "select actorid from gwlist where id=" + gwid;
		String[] userids = op.queryColumn(sql);
		this.sendMessage(getphoneNumbers(userids, op.getCurPool()), message);
	}

	/**
	 *  短信业务处理过程实体方法
	 * 
	 * @param args
	 */
	public void exec(MsgParmBean args) {

		Object pool = args.pool;
		int clerkid = IncString.formatInt(args.get("clerkID"));// 用户的id
		String content = args.get("msg_content");//短信内容

		// 如果获取到的是部门id就要处理
		if (clerkid < 10000) {
			ManagerOfDept manager = new ManagerOfDept(pool);
			clerkid = manager.getManagerIdOnlyOnce(clerkid);
		}
		String mobileSQL = "select mobile from " + tab.get("UserInfo", "Runadmin") + " where id=" + clerkid;
		BaseDataOP op = new BaseDataOP(pool);
		String tempMobile = IncString.formatNull(op.querySingleData(mobileSQL)).trim();
		// Only an 11-character number is sent; otherwise the clerk id is logged and nothing is
		// sent.
		if ((tempMobile == null) || (tempMobile.equals("")) || tempMobile.length() != 11) {
			Log.error("M102.java手机号码不合法！tempMobile=" + tempMobile + ";clerkid=" + clerkid);
			return;
		}

		String[] phones = new String[1];
		phones[0] = tempMobile;
		this.sendMessage(phones, content);
	}

	/**
	 * 更新小组用户表
	 */
	public static void main(String[] args) throws Exception {
		// A maintenance routine: it collects the distinct user ids granted item 15 and writes them
		// into the user_list CLOB of group 1000018.
		TempConnectionPool pool = new TempConnectionPool("bgtRunOffice", "D:/webserver/xml/db.xml");
		BaseDataOP op = new BaseDataOP(pool);
		int itemid = 15;
		int groupid = 1000018;
		String sql = "select u.id,g.id from grantinfo g"
				+ " left join(select id,name from userinfo) u on u.id=g.id where g.item_id=" + itemid + "";
		String[][] values = op.queryRowAndCol(sql);
		int len = values.length;
		String ids = null;
		for (int i = 0; i < len; i++) {
			int userid = IncString.formatInt(values[i][0]);
			if (userid > 0) {
				if (ids == null) {
					ids = String.valueOf(userid);
				} else {
					//去掉重复id
					if (("," + ids + ",").indexOf("," + userid + ",") == -1) {
						ids += "," + String.valueOf(userid);
					}
				}
			}
		}
		System.out.println(ids);
		if (ids != null) {
			// The list is stored with a comma at each end, e.g. ",3,7,".
			ids = "," + ids + ",";
			op.ExecClob("where group_id=" + groupid, "groupuserlist", "user_list", ids);
		}
	}

	/**
	 *  公文短信提醒测试
	 * 
	 * @param args
	 */
	public static void main1(String[] args) throws Exception {
		SAXParserFactoryImpl ddd = null;
		new M102().gwNotifyMobileAlert("testasdfasdfasdftest", 2390, new BaseDataOP(null));
	}

}
