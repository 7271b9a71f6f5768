package com.hr.distribute;

import com.hr.data.SubReadDataOP;
import com.hr.util.BaseDataOP;
import com.hr.util.MyHash;
import com.hr.util.tab;

/**
 * Abstract service for a node's pending documents, with static helpers that build the user
 * identity XML passed to it. newInstance always returns a NodeGWDealWSImpl. getUserSign combines
 * the id list from getUserSignIds with the document ranges from NodeGWOP and optional search
 * conditions into one root string.
 */
public abstract class NodeGWDeal {

	public abstract String getWaitTodo(String nodeCode, String userSign,
			int pageIndex, int pageSize) throws Exception;

	public abstract String getTodoCount(String nodeCode, String userSign)
			throws Exception;

	public abstract String getGWInfo(String nodeCode, String gwId)
			throws Exception;

	public abstract void execDealGW(String nodeCode, String xml)
			throws Exception;

	public static NodeGWDeal newInstance() {
		return new NodeGWDealWSImpl();
	}

	public static String getUserSign(String nodeCode, int UserId_sess,
			BaseDataOP op) {
		return getUserSign(nodeCode, UserId_sess, op, null);
	}
	
	
	/**
	 * Returns a comma-separated id list that starts with the user's own id. Holders of the 机构收文员
	 * processing permission also get the id of the department whose zipCode equals their node
	 * code, followed by that department's managers: user 10, department 5 and managers 7 and 8
	 * give 10,5,7,8. The user's id can appear twice if they manage that department.
	 */
	public static String getUserSignIds(int UserId_sess, BaseDataOP op) {
		SubReadDataOP permit = new SubReadDataOP(op.getCurPool());

		String userSign = "";

		// 具有“机构收文员”处理权限时，附加本机构部门id及其管理用户id
		if (permit.queryOneItemPermit("公文管理员", "机构收文员", "处理", UserId_sess)) {
			String localnode = OrgSynch_DBImpl.getNodeCode(UserId_sess, op);

			String deptId = op.querySingleData("select id from "
					+ tab.get("DeptInfo", "RunAdmin") + " where zipCode='"
					+ localnode + "'");

			userSign = String.valueOf(UserId_sess);

			if (deptId != null) {
				userSign += "," + deptId;

				String[][] temp = op
						.queryRowAndCol("select distinct user_id from ManagerOfDept where dept_id="
								+ deptId);
				int len = (temp == null) ? 0 : temp.length;

				for (int i = 0; i < len; i++) {
					userSign += "," + temp[i][0];
				}
			}
		} else {
			userSign = String.valueOf(UserId_sess);
		}

		return userSign;
	}
	
	
	
	public static String getUserSign(String nodeCode, int UserId_sess,
			BaseDataOP op, MyHash searchHash) {

		NodeGWOP nodegwop = new NodeGWOP(op.getCurPool());

		String userSign = getUserSignIds(UserId_sess, op);

		String usersignxml = "<root>";

		usersignxml += "<userSign>" + userSign + "</userSign>";

		// 不包含的公文id或者开始结束id
		String sendgwids = nodegwop.getPersonDealGWInfo(nodeCode, UserId_sess,
				1);

		if (sendgwids != null && !sendgwids.equals("")) {
			usersignxml += "<notcontaingw>" + sendgwids + "</notcontaingw>";
		}

		// 包含的公文id或者开始结束id
		String revicegwids = nodegwop.getPersonDealGWInfo(nodeCode,
				UserId_sess, 2);

		if (revicegwids != null && !revicegwids.equals("")) {
			usersignxml += "<containgw>" + revicegwids + "</containgw>";
		}

		// 搜索条件
		if (searchHash != null) {
			Object[] keys=searchHash.getKeysArray();
			int keyLen=(keys==null)?0:keys.length;
			
			if(keyLen>0){
				usersignxml+="<searchCondition>";
				for (int i = 0; i < keyLen; i++) {
					String key=(String)keys[i];
					String val=String.valueOf(searchHash.get(key)).replace("]]>", "]]]]><![CDATA[>");
					usersignxml+="<condition key=\""+escapeAttr(key)+"\"><![CDATA["+val+"]]></condition>";
				}
				usersignxml+="</searchCondition>";
			}
		}

		usersignxml += "</root>";
		return usersignxml;
	}
	 
	/**
	 * & is replaced first so the entities added for <, > and " are not escaped again; a"b becomes
	 * a&quot;b.
	 */
	private static String escapeAttr(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) 
	 {
	 }
}
