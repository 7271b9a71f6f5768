/*
 * Stores and displays reader comments attached to an info item, kept in the InfoAdvice table. exec
 * dispatches on the FID parameter to add a comment (optionally hiding the name and IP), to raise
 * its egg or flower count by one, or to delete it. getTabView renders one page of an item's
 * comments as table rows, newest first. It stores the total row count and page count in fields, so
 * getAdviceNum and maxpage only hold values after it has run. A delete link is rendered only for
 * users with the info-verify permission on the item.
 */
package com.hr.info;

import com.hr.basic.ItemVar;
import com.hr.basic.Parm;
import com.hr.data.DataBean;
import com.hr.data.SubReadDataOP;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.BaseDataDAO;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

public class InfoAdvice {
	/**
	 * The DAO is bound to the resolved InfoAdvice table name; db is rebuilt on every exec call.
	 */
	BaseDataDAO dao = null;

	DataBean db = null;

	String tabname = "";

	/**
	 * Total comment count from the latest getTabView; it stays 0 until that method runs.
	 */
	int f_num = 0;
	// 获得页码的最大页码值
	public int maxpage = 0;

	//信息的查看权限
	private SubReadDataOP infoPermit = null;

	/**
	 * The table name is resolved before the DAO is built, and the table is created if it is
	 * absent.
	 */
	public InfoAdvice(Object _pool) {
		tabname = tab.get("InfoAdvice", "runInfo");
		dao = new BaseDataDAO(tabname, _pool);
		infoPermit=new SubReadDataOP(_pool);
		createTableIfNeeded();
	}

	/**
	 * 建表
	 *  
	 */
	private void createTableIfNeeded() {
		// 如果表结构不存在则建之
		if (!dao.ifExistsTab("infoAdvice", "runInfo")) {
			String sql = Constants.BuildCreateTabSql(tabname, TabField.InfoAdvice);
			dao.ExecSql(sql);
		}
	}
	/**
	 * Ensures the table exists, then prints a sample permission check.
	 */
	public static void main(String args[]){
		new InfoAdvice(ConnectionPool.getPool());
		Object pool=ConnectionPool.getPool();
		SubReadDataOP sub=new SubReadDataOP(pool);
		System.out.println(sub.queryInfoPermit("审核", 55, 10255));
	
	}

	/**
	 * 执行方法
	 *  
	 * @param request
	 */
	public void exec(HttpServletRequest request) {
		// A missing FID reads as 0, which matches no case, so nothing happens.
		int fid = Parm.getValueInt(request, "FID", 0);
		int id;
		switch (fid) {
		case 1:
			// 增加
			id = Parm.getNewIndex(tabname, "id", dao);
			db = DataBean.getDataBean(request, TabField.InfoAdvice);
			db.setVal("id", id + "");
			//判断是否为匿名，为匿名时将部门名称，用户名称为空保存
			if(!Parm.getValueStr(request, "showname", "").equals("yes")){
				db.setVal("DeptName", " ");
				db.setVal("UserName", " ");
				db.setVal("UserId", "-100");
				
			}else{
				// With a name shown, the DeptName parameter carries a department id that is looked
				// up and replaced by the department's name.
				String sql = "select name from " + tab.get("deptInfo", "runAdmin") + " where id="
						+ Parm.getValueInt(request, "DeptName", 0);
				
				db.setVal("DeptName", IncString.formatNull(dao.querySingleData(sql)));				
			}
			//判断是否匿名IP发送
			if(!Parm.getValueStr(request, "showip", "").equals("yes")){
				db.setVal("remoteIp", " ");
				
			}else{
				db.setVal("remoteIp", request.getRemoteAddr());				
			}			
			db.setVal("addTime", Md5.date("yyyy-MM-dd HH:mm:ss"));
			dao.insert(db);
			break;
		case 2:
			// 更新id为当前的鸡蛋值加1
			db = DataBean.getUpdateDataBean(TabField.InfoAdvice);
			// The new count is the value posted in the hidden egg_<id> field plus one; for
			// example, egg_12=4 stores 5 for id 12. An id of 0 or below updates nothing.
			id = Parm.getValueInt(request, "id", -1);
			if (id > 0) {
				db.setVal("id", id + "");
				db.setVal("egg",
						(Parm.getValueInt(request, "egg_" + id, 0) + 1) + "");
				dao.update(db);
			}
			break;
		case 3:
			// 更新id为当前的鲜花值加1
			db = DataBean.getUpdateDataBean(TabField.InfoAdvice);
			id = Parm.getValueInt(request, "id", -1);
			if (id > 0) {
				db.setVal("id", id + "");
				db.setVal("flower",
						(Parm.getValueInt(request, "flower_" + id, 0) + 1) + "");
				dao.update(db);
			}
			break;
		case 4:
			// 删除
			db = DataBean.getDataBean(request, TabField.InfoAdvice);
			dao.delete(db);
			break;
		}
	}

	/**
	 * 获取表格的html代码
	 *  
	 * @param infoid
	 * @param offset
	 * @param rows
	 * @param sItemID
	 * @param UserId_sess
	 * @return
	 */
	public String getTabView(String infoid, int offset, int rows,int sItemID, int UserId_sess) {
		StringBuffer html = new StringBuffer();
		// Single quotes in infoid are doubled before quoting; a null infoid becomes the literal
		// text 'null'.
		String wheresql = " where infoid='" + (infoid == null ? null : infoid.replace("'", "''")) + "'";
		String value[][] = dao.queryRowAndCol(rows, offset, "*", "id", tabname,
				wheresql, "order by addTime desc");
		// The row total and page count come from the DAO's paged query just above, so they must be
		// read after it.
		f_num = dao.getRowSum();
		maxpage=dao.getPageSum();
		for (int i = 0; i < value.length; i++) {
			// Columns are read by position in the table's field order, from id through the comment
			// text at index 9.
			String id = value[i][0];
			String infoId = value[i][1];
			String UserId = value[i][2];
			String UserName = value[i][3];
			String DeptName = value[i][4];
			String addTime = value[i][5];
			String remoteIp = value[i][6];
			String egg = value[i][7];
			String flower = value[i][8];
			// The comment text is HTML-encoded before line breaks become tags, so the inserted
			// breaks are not escaped.
			String adviceNode = IncString.convEnterToBr(htmlEncode(value[i][9]));

			html.append("<tr>");
			html.append("<TD  vAlign=center align=middle width=175 bgColor=#dbecec>");
			html.append("&nbsp;");
			html.append("</TD>");
			html.append("<td bgColor=#dbecec>");
			html.append("&nbsp;&nbsp;");
			html
					.append("<IMG height=15 src='images/ip.gif' width=13 align=absMiddle border=0> "
							+ remoteIp + " " + addTime + "&nbsp;&nbsp;");
			// The link labelled 鲜花 passes 2 and the row id to the page's check function; exec case
			// 2 raises the egg column, which is also the count shown beside 鲜花 below.
			html
					.append("<a href='javascript:check(2,"
							+ id
							+ ")'><IMG height=15 src='images/xianhua.gif'  width=16 border=0>鲜花</a>&nbsp;&nbsp;");
			html
					.append("<a href='javascript:check(3,"
							+ id
							+ ")'><IMG height=15 src='images/jidan.gif'    width=16 border=0>鸡蛋</a>&nbsp;&nbsp;");
			//检测当前是否有删除评论权限
			if(sItemID != -1 && UserId_sess != -1){
				boolean exec=infoPermit.queryInfoPermit(ItemVar.infoVerify,sItemID,UserId_sess);
				if(exec){
					html
					.append("<a href='javascript:check(4,"
							+ id
							+ ")'><IMG height=18 src='images/delete.gif'   width=18 border=0>删除</a>");	
				}
			}
			
			html.append("</td>");
			html.append("<tr> ");

			html.append("<tr>");
			html.append("<TD  vAlign=center align=middle width=175 >");
			html.append("<table>");
			html.append("<tr>");
			html
					.append("<td  style='FILTER: glow(color=#9898BA,strength=2)'>");
			// Anonymous rows hold a single-space department name, which trims to empty and renders
			// as a blank cell.
			if (DeptName.trim().length() > 0) {
				html.append(htmlEncode(DeptName) + "：" + htmlEncode(UserName));
			} else {
				html.append("&nbsp;");
			}
			html.append("</td>");
			html.append("</tr>");
			html.append("<tr>");
			html.append("<td>");
			html
					.append("<IMG height=15 src='images/xianhua.gif'  width=16 border=0>鲜花(<FONT color=#ff0000>"
							+ egg + "</FONT>)");
			// The hidden egg_/flower_ fields carry the current counts that exec cases 2 and 3 read
			// and increment.
			html
					.append("<input type='hidden' id='egg_" + id + "' name='egg_"
							+ id + "' value='" + egg + "'>");
			html
					.append("<input type='hidden' id='flower_" + id
							+ "' name='flower_" + id + "' value='" + flower
							+ "'>");
			html
					.append("<IMG height=15 src='images/jidan.gif'    width=16 border=0>鸡蛋(<FONT color=#ff0000>"
							+ flower + "</FONT>)");
			html.append("</td>");
			html.append("</tr>");
			html.append("</table>");
			html.append("</TD>");
			html
					.append("<td style='TABLE-LAYOUT: fixed; WORD-BREAK: break-all'>");
			html.append(adviceNode);
			html.append("</td>");
			html.append("<tr>");
		}
		return html.toString();
	}

	/**
	 * Null input returns null instead of an empty string.
	 */
	private static String htmlEncode(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 取出最近一次 getTabView 查询到的评论个数
	 *  
	 * @return int
	 */
	public int getAdviceNum() {
		return f_num;
	}

}
