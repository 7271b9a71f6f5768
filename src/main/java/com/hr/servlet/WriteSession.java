/*
 * Records a logged-in session in a temporary session table whose name is passed in, and is meant
 * to run on its own thread through run(). updateSession first deletes every row whose logonDate is
 * not today's yyyyMMdd. It then inserts the session row, or, if the sessionID already exists,
 * rewrites that row's user fields and keeps its logonDate.
 */
package com.hr.servlet;

import com.hr.util.BaseDataOP;
import com.hr.util.Log;
import com.hr.util.Md5;

import java.io.IOException;

//将会话信息写入临时会话表
public  class WriteSession implements Runnable{
	
	//数据库操作对象
	BaseDataOP op=null;
	//用户名
	String user=null;
	//帐号
	String uid=null;
	//session ID
	String sID=null;
	String cn = null;
	String tempTab=null;
	
	/**
	 * Written into the by1 column; set it before run() executes, otherwise -1 is stored.
	 */
	public int deptid = -1;
	//构造函数
	public WriteSession(Object pool,String sessionID,String tempSessionTab,String UserName,String userID,String cname){
		op=new BaseDataOP(pool);
		user=UserName;
		sID=sessionID;
		uid=userID;
		cn = cname;
		tempTab=tempSessionTab;
	}

	//运行
	public void run(){
		try{
			 updateSession();
		}
		catch(Exception ex){
			// Failures can only be logged here, because Runnable.run cannot throw checked
			// exceptions.
			Log.error(this,ex);
		}
		
	}
	
	public synchronized void updateSession()throws IOException{
		
		String logonDate =Md5.date("yyyyMMdd");
		String sqlSID =escapeSql(sID);
		String sqlUser =escapeSql(user);
		String sqlUid =escapeSql(uid);
		String sqlCn =escapeSql(cn);
		try{
			// Since rows from other days are deleted first, an update can only touch a row from
			// today.
			String sql =(new StringBuffer()).append("delete from ").append(tempTab).append(" where logonDate<>'").append(logonDate).append("'").toString();
			op.ExecSql(sql);
			sql =new StringBuffer().append("select sessionID from ").append(tempTab).append(" where sessionID='").append(sqlSID).append("'").toString();
			//如果没有找到该会话，则插入，否则更新
			if(op.querySingleData(sql)==null){
				sql =(new StringBuffer()).append("insert into ").append(tempTab).append(" (sessionID,UserName,dwh,logonDate,priv,by1) values('").append(sqlSID).append("','").append(sqlUser).append("','").append(sqlUid).append("','").append(logonDate).append("','").append(sqlCn).append("','").append(deptid).append("')").toString();
				op.ExecSql(sql);
			}else{
				//更新时不修改logonDate
				sql =(new StringBuffer()).append("update ").append(tempTab).append(" set UserName='").append(sqlUser).append("',dwh='").append(sqlUid).append("',priv='").append(sqlCn).append("',by1='").append(deptid).append("'").append(" where sessionID='").append(sqlSID).append("'").toString();
				op.ExecSql(sql);
			}		
		}catch(Exception ex){
			try{
				// Pauses 300 ms before wrapping the failure in an IOException; an interrupted
				// sleep is ignored.
				Thread.sleep(300);
			}catch(Exception e){

			}
			throw new IOException(ex);
		}
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubling each quote keeps a value such as O'Neil inside its SQL literal as O''Neil.
		return value==null?null:value.replace("'","''");
	}
}
