/*
 * Works out the user name and password for signing the session user into another system, using a
 * login policy read from column 5 of a row the caller supplies. The constructor does all the work
 * through initLogInfo and stores the results in logInfo, which getUserName, getUserPwd and
 * getPolicy only read.
 */
package com.hr.sso;

import com.hr.oa.SqlSet;
import com.hr.servlet.LoginPlus;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.RowBean;

public class SSO extends BaseDataOP{
	
	int policy=4;
	MyHash logInfo =new MyHash();
	int curSysID=-1;
	public SSO(Object pool,String[] thisRow,int UserId_sess,int sysID){
		super(pool);
		curSysID=sysID;
		initLogInfo(thisRow,UserId_sess);
	}
	
	public String getUserName(){
		return logInfo.getIgnoreCase("username");
	}
	public String getUserPwd(){
		return logInfo.getIgnoreCase("userpwd");
		
	}
	public int getPolicy(){
		return this.policy;
	}
	public static void main(String[] args) {

	}

	/**
	 * Replaces logInfo entirely with the definition row for curSysID, so any username and userpwd
	 * set earlier would be lost.
	 */
	private void loadSysDefine(int UserId_sess)
	{

		String sql
		=new StringBuffer().append("select sys.URL as url,sys.description as success,")
		//1
		.append("sys.FORM_USERNAME as formUser,sys.FORM_USERPWD as formPwd,sys.description,")
		//2
		.append("sys.by1 as policy,by5 as absouldname")		
		.append(" from ").append(LoginPlus.TAB_SYSDEFINE).append(" sys")
		.append(" where sys.ID=").append(curSysID).toString();
		RowBean rb =new RowBean(sql,this);
		logInfo =rb.Vals;
	}
	/**
	 * 根据当前系统和用户获得映射行数据
	 * @param UserId_sess int
	 * @return String[]
	 */
	private String[] getMappingLine(int UserId_sess)
	{
		String sql =new StringBuffer().append("select SYS_ID,username,userpwd from ").append(LoginPlus.TAB_MAPPING).append(" where USER_ID=").append(UserId_sess).append(" and SYS_ID=").append(curSysID).toString();
		return queryLine(sql);
	}
	//根据登陆策略计算登陆名和密码：1-固定登陆名,2-本系统用户名,3/5-本系统用户名和密码,4-映射表
	private void initLogInfo(String[] thisRow,int UserId_sess)
	{
		String logName="";
		String logPwd="";
		// The branch is chosen by the value read with 4 as its default; a number outside 1 to 5
		// matches no branch and leaves both name and password empty.
		int LogPolicy=IncString.formatNull(thisRow[5],4);
		if(LogPolicy==1){
			// Policy 1 takes a fixed name from column 6 of the row and leaves the password empty.
			logName = thisRow[6];
		}else if(LogPolicy==2){
			String[][] user =SqlSet.UserInfo(UserId_sess,getCurPool());
			logName= user[0][1];
		}else if(LogPolicy==3){
			String[][] user =SqlSet.UserInfo(UserId_sess,getCurPool());
			logName= IncString.formatNull(user[0][1]);
			logPwd =IncString.formatNull(SqlSet.getPWD(UserId_sess,this));
		}else if(LogPolicy == 4){//这个直接取得mapping中特殊配置即可
			String[] arr =getMappingLine(UserId_sess);
			// If this user and system have no mapping row, name and password stay empty.
			if(arr!=null && arr.length>0){
				String pwd=IncString.formatNull(arr[2]);
				logName=IncString.formatNull(arr[1]);
				logPwd =pwd;
			}
		}else if(LogPolicy ==5){
			String[][] user =SqlSet.UserInfo(UserId_sess,getCurPool());
			logName= IncString.formatNull(user[0][1]);
			logPwd =IncString.formatNull(SqlSet.getPWD(UserId_sess,this));
		}

	    // The policy is stored even when no branch matched.
	    policy=LogPolicy;
	    logInfo.set("username",logName);
	    logInfo.set("userpwd",logPwd);


	}


}
