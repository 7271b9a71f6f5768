/*
 * Resolves single sign-on session IDs against the OAtempSession table, where each row is used
 * once. getFCUserName deletes the row in every case; the other two lookups delete it only when
 * they find a user. getFCUserName also maps the session's user to a permission entry for the
 * 公文传输(FC) function through getFCPermit. importFileFromFC hands an FC XML payload to EdosFCParse.
 */
package com.hr.sso;

import com.hr.message.EdosFCParse;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.tab;

public class LoginInfo {

	public LoginInfo() {
	}
	public void importFileFromFC(String fcuserinfo,String xmlstr){
		Object pool =ConnectionPool.getPool();
		EdosFCParse edosfcparse = new EdosFCParse(pool,null);
		try{
			// Any import failure is logged and rethrown as an unchecked exception that carries the
			// original message.
			edosfcparse.xmlTogw(fcuserinfo, xmlstr);
		}catch(Exception ex){
			Log.error(ex);
			ex.printStackTrace();
			throw new RuntimeException("文件导入失败！ " + ex.getMessage());
		}
	}
	public String getFCUserName(String sid){
		Object pool =ConnectionPool.getPool();
		BaseDataOP op = new BaseDataOP(pool);
		String sqlSid =escapeSql(sid);
		// Joins the session row to userinfo by matching the session's username to the user's
		// email, with the user id as column 0.
		String sql =(new StringBuffer()).append("select u.id,u.name,t.username,u.privatekey")
		.append(" from ").append(tab.get("OAtempSession","RunOffice")).append(" t")
		.append(" join(select dept_id,id,name,email,privatekey from ").append(tab.get("userinfo","RunAdmin")).append(") u on u.email=t.username")
		.append(" where t.sessionid='").append(sqlSid).append("'").toString();
		String[][] values = op.queryRowAndCol(sql);
		int valuesLen = values==null?0:values.length;
		//默认userid非法值
		int userId =-1; 
		if(valuesLen>0){
			userId =IncString.formatInt(values[0][0]);
		}
		//直接删除掉OAtempSession中对应sid的记录--无论正常or异常都删除
		sql = new StringBuffer().append("delete from ").append(tab.get("OAtempSession","RunOffice")).append(" where sessionID='").append(sqlSid).append("'").toString();
		op.ExecSql(sql);
		//获取到用户ID则查询公文传输(FC)中的权限用户名
		if(userId>0){
			String[][] fcuserInfo = LoginInfo.getFCPermit(op,userId);
			//处理权限数据
			int fcuserInfoLen = fcuserInfo==null?0:fcuserInfo.length;
			if(fcuserInfoLen>0){
				//有权限则直接返回权限人员的用户名
				String fcUserName = IncString.formatNull(fcuserInfo[0][2]).trim();
				if(!fcUserName.equals("")){
					return fcUserName;
				}
			}
		}
		return null;
	}
	//执行读取公文传输系统（FC）权限数据查询
	public static String[][] getFCPermit(BaseDataOP op,int userId){
		//														0	 1	   2
		String sql =(new StringBuffer()).append("select s.id,s.name,s.node from ").append(tab.get("grantinfo","RunAdmin")).append(" g")
		.append(" join(select service_id,id,name,node from ").append(tab.get("sysInfo","RunAdmin")).append(")s on s.id=g.item_id")
		.append(" join(select service_id,name from ").append(tab.get("functionInfo","RunAdmin")).append(" where name='公文传输(FC)')f on f.service_id=s.service_id")
		.append(" join(select class_id,name from ").append(tab.get("userActionInfo","RunAdmin")).append(")u on u.class_id=g.class_id")
		.append(" where g.id=").append(userId).append("")
		.toString();
		return op.queryRowAndCol(sql);
	}


	public String getLoginUserName(String sid) {
		Object pool = ConnectionPool.getPool();
		BaseDataOP op = new BaseDataOP(pool);
		String sqlSid = escapeSql(sid);
		String sql = new StringBuffer().append("select UserName from ")
		.append(tab.get("OAtempSession", "RunOffice")).append(
		" where sessionID='").append(sqlSid).append("'").toString();

		// A missing row and a blank UserName are handled alike: null is returned and nothing is
		// deleted.
		String UserName = IncString.formatNull(op.querySingleData(sql)).trim();
		String signS = null;
		if (!UserName.equals("")) {
			signS = UserName;

		    sql =new StringBuffer().append("delete from ").append(tab.get("OAtempSession","RunOffice")).append(" where sessionID='").append(sqlSid).append("'").toString();
		    op.ExecSql(sql);

		}
		return signS;
	}

	public String[] getLoginUserNameAndOrg(String sid){
	    Object pool = ConnectionPool.getPool();
	    BaseDataOP op = new BaseDataOP(pool);
	    String sqlSid = escapeSql(sid);

	    String sql =new StringBuffer().append("select UserName,other from ").append(tab.get("OAtempSession","RunOffice")).append(" where sessionID='").append(sqlSid).append("'").toString();
	    // queryLine gives the first row as UserName and other; if that row is missing or either
	    // column is null, the method returns null and deletes nothing.
	    String[] arry=op.queryLine(sql);

	    if(arry ==null || arry[0] ==null || arry[1] ==null){
	      return null;
	    }

        sql = new StringBuffer().append("delete from ").append(tab.get(
            "OAtempSession", "RunOffice")).append(" where sessionID='").append(
            sqlSid).append("'").toString();

	    op.ExecSql(sql);

	    return arry;

	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubles single quotes so the sid stays inside its quoted SQL literal.
		return value==null?null:value.replace("'","''");
	}
}
