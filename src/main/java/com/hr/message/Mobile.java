/*
 * Keeps SMS records in the MobileInfo table and prepares recipient numbers for sending.
 * buildLegalPhone cleans a number list and, as a side effect, fills the public LegalStr field;
 * send and getLegalMobile rely on that, so the field always holds the result of the most recent
 * call. saveMsg inserts or updates a record and leaves its key in newLsh for the caller. UserID
 * must be set before infoList, which limits users who are not super admins to the records they
 * sent.
 */
package com.hr.message;

import com.hr.basic.ItemVar;
import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.data.SubReadDataOP;
import com.hr.oa.PermitManager;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;

public class Mobile extends BaseDataOP {
	/**
	 * The pool is kept here so PermitManager instances can be built from it.
	 */
	private Object poolObj = null;

	public Mobile(Object pool) {
		super(pool);
		poolObj = pool;
	}

	public String LegalStr = ""; // 经过检查合法的手机串

	public int UserID = 0; // 用户id，在页面中对该属性赋值,程序中可通过其来判断是否是超级办公

	public int newLsh = 0;

	public static void main(String[] args) {
	}

	/**
	 * 删除短信
	 */
	public boolean delMsg(int lsh) {

		// Returns ExecSql's result directly.
		return ExecSql("delete from MobileInfo where lsh=" + lsh);
	}

	/**
	 * 设置短信的标志位
	 * 
	 * @param sign
	 * @param lsh
	 */
	public void flag(String sign, int lsh) {

		// The sign text is stored as the flag; infoList tells flag 2 apart from every other value.
		ExecSql("update MobileInfo set flag='" + sign + "' where lsh=" + lsh);

	}

	/**
	 * 发送短信
	 * 
	 * @param send_content
	 *            String
	 * @param send_phone
	 *            String
	 * @return String
	 */
	public String send(String send_content, String send_phone) {
		// The message goes to the semicolon list that buildLegalPhone leaves in LegalStr, not to
		// the quoted list it returns.
		buildLegalPhone(send_phone, ";");
		smssender smssender = new smssender();
		return smssender.send(send_content, LegalStr);
	}

	/**
	 * 短信保存
	 * 
	 * @param lsh
	 *            String
	 * @param userid
	 *            int
	 * @param cnname
	 *            String
	 * @param send_phone
	 *            String
	 * @param send_content
	 *            String
	 * @return boolean
	 */
	public boolean saveMsg(String lsh, int userid, String cnname,
			String send_phone, String send_content) {
		String tab_MobileInfo = "MobileInfo";
		int id = Parm.getNewIndex(tab_MobileInfo, "lsh", this);
		String sendtime = Md5.date("yyyy-MM-dd HH:mm");
		// 单引号转义，防止SQL注入
		String safeName = cnname == null ? null : IncString.str_Replace(cnname, "'", "''");
		String safePhone = send_phone == null ? null : IncString.str_Replace(send_phone, "'", "''");
		String safeContent = send_content == null ? null : IncString.str_Replace(send_content, "'", "''");
		// 同一会话，相同流水号对短信进行更新
		int curLsh = IncString.formatInt(lsh);
		if (curLsh > 0) {
			String sql_up = "update " + tab_MobileInfo + " set sendphone='"
					+ safePhone + "',sendcontent='" + safeContent
					+ "',sendphone='" + safePhone + "',by3='" + sendtime
					+ "' where lsh=" + curLsh;
			// newLsh tells the caller which record was written on either path.
			newLsh = curLsh;
			return ExecSql(sql_up);
		} else {
			// 保存短信
			String sql_ins = "insert into " + tab_MobileInfo
					+ "(lsh,senderid,sendername,sendphone,sendcontent,flag,by3)"
					+ "values('" + id + "','" + userid + "','" + safeName + "','"
					+ safePhone + "','" + safeContent + "','1" + "','"
					+ sendtime + "')";
			newLsh = id;
			return ExecSql(sql_ins);
		}

	}

	/**
	 * 筛选短信
	 * 
	 * @param send_phone
	 *            String
	 */
	public String filerMsg(String send_phone) {

		return "";
	}

	/**
	 * 查看发送短信列表
	 * 
	 * @param rows
	 *            int
	 * @param offset
	 *            int
	 * @param ifsend
	 *            String
	 * @return String[][]
	 */
	public String[][] infoList(int rows, int offset, String ifsend) {
		// ifsend "1" selects rows whose flag isn't 2, "2" selects flag 2, and any other value
		// applies no filter; a null ifsend throws NullPointerException.
		String whereSql = " where 2>1 ";
		if (ifsend.equals("1"))
			whereSql = "  where flag<>2  ";
		if (ifsend.equals("2"))
			whereSql = "  where flag=2  ";
		boolean ifSuperManager = false;

		PermitManager permit = new PermitManager(this.poolObj);
		// Only a super admin sees every sender's rows; all others get a senderid filter added.
		ifSuperManager = permit.queryOnceManPermit(String.valueOf(UserID),
				"公文管理员", "超级", "处理");
		if (!ifSuperManager)
			whereSql += " and senderid=" + UserID;

		// Sorted by by3, the yyyy-MM-dd HH:mm send time, with the newest first.
		return queryRowAndCol(rows, offset, "*", "lsh", "mobileInfo", whereSql,
				"order by by3 desc");
	}

	public boolean isSuperAdmin(int userID) {

		PermitManager permit = new PermitManager(this.poolObj);
		return permit.queryOnceManPermit(String
				.valueOf(userID), "公文管理员", "超级", "处理");
	}

	public boolean isAdmin(int userID) {
		// Checks the mobile item permission on the document service, which is a separate test from
		// the super-admin check above.
		SubReadDataOP op=new SubReadDataOP(pool);
		return op.queryOneItemPermit(ItemVar.gwServiceCn, ItemVar.gwMobile, ItemVar.gwPermitMobile, userID);

	}
	public String buildLegalPhone(String phoneStr, String separtor) {
		// Cleared first, so a call that finds no valid numbers leaves LegalStr empty.
		LegalStr = "";
		if (separtor == null || separtor.trim().length() == 0)
			separtor = ";"; // 缺省的分隔符
		// Full-width and ASCII commas and semicolons all become the separator; with the default
		// ";" the last replacement changes nothing.
		phoneStr = IncString.str_Replace(phoneStr, ",", separtor); // 英文逗号处理
		phoneStr = IncString.str_Replace(phoneStr, "，", separtor); // 中文逗号

		phoneStr = IncString.str_Replace(phoneStr, "；", separtor); // 中文分号
		phoneStr = IncString.str_Replace(phoneStr, ";", separtor); // 英文分号

		String[] str = phoneStr.split(separtor);
		if (str == null)
			return ""; // 空串

		// 手机号码
		String str_mobile = "";
		int len = str.length;
		for (int i = 0; i < len; i++) {
			String tempM = str[i];
			// Entries that IncString.formatDouble turns into 0, such as words or blanks, are
			// skipped.
			if (IncString.formatDouble(tempM) == 0)
				continue; // 转换后不为0数字

			// 只取11位手机号
			if (tempM.length() != 11)
				continue;
			String pri = tempM.substring(0, 3);

			// Under the "Userzj/" folder, only numbers starting 135 to 139 are kept; elsewhere any
			// 11-character numeric entry is kept.
			if (UserVar.getFolder().equals("Userzj/")) {
				if (pri.startsWith("139") || pri.startsWith("138")
						|| pri.startsWith("137") || pri.startsWith("136")
						|| pri.startsWith("135")) {
					// 逗号分隔
					if (str_mobile.equals("")) {
						str_mobile = "'" + tempM + "'";
						LegalStr = tempM;
					} else {
						str_mobile += ",'" + tempM + "'";
						LegalStr += ";" + tempM;

					}
				}
			} else {
				// 逗号分隔
				if (str_mobile.equals("")) {
					str_mobile = "'" + tempM + "'";
					LegalStr = tempM;
				} else {
					str_mobile += ",'" + tempM + "'";
					LegalStr += ";" + tempM;

				}
			}

		}
		// For "13912345678,13812345678" this returns "'13912345678','13812345678'", ready for an
		// SQL IN list, and LegalStr becomes "13912345678;13812345678".
		return str_mobile;
	}

	public String getLegalMobile(String phoneStr) {
		String str_mobile = "";
		String member = "";
		// 电话号码串
		str_mobile = buildLegalPhone(phoneStr, ";");

		if (str_mobile.equals(""))
			return "";

		// Only numbers already in the quoted list are matched, and the mobile>' ' condition skips
		// blank mobiles.
		String sql = "select name,mobile from runadmin.dbo.userinfo where mobile in("
				+ str_mobile + ")  and mobile>' '";

		String[][] arr = queryRowAndCol(sql);
		// Each match becomes name（mobile）, and entries are joined by ";"; numbers with no user row
		// don't appear.
		for (int i = 0; i < arr.length; i++) {
			String tempName = arr[i][0];
			String tempMobile = arr[i][1];
			if (member.equals(""))
				member = tempName + "（" + tempMobile + "）";
			else
				member += ";" + tempName + "（" + tempMobile + "）";
		}

		return member;
	}

	public String[] getMsgInfo(int lsh) {

		String sql = "select * from mobileInfo where lsh=" + lsh;

		return queryLine(sql);
	}

}
