/*
 * Copies a user's department and user record from the DNS server node to the local node, but only
 * when the given password matches the key held there. Also reads the user's current row from the
 * user table for that node. Each method first compares the node codes from DistributeNodeInfo and
 * does nothing when the DNS node code is empty or equal to the local node code.
 */
package com.hr.mj;

import com.hr.basic.UserVar;
import com.hr.distribute.DistributeNodeInfo;
import com.hr.distribute.OrgSynch_DBImpl;
import com.hr.distribute.Orgsynch;
import com.hr.gw.GwSign;
import com.hr.util.EnString;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.tab;

public class SynchronizeUserInfo {
	
	public void synchronizeDeptOrUser(String username,String password,Object pool){
		int deptid=-1;
		int userid=-1;
		String privatekey="";
		String userinfo[]=null;
		Orgsynch orgop = null ;
		DistributeNodeInfo nodeop = new DistributeNodeInfo(pool);
        String localNodeCode = nodeop.getLocalNodeInfo().getIgnoreCase("nodecode");
        String dnsNodeCode = nodeop.getDNSServerNodeInfo().getIgnoreCase("nodecode");
        int dnsNodeCodeLen=dnsNodeCode==null?0:dnsNodeCode.length();
		// Runs only when a DNS node is configured and it is a different node from this one.
		if(dnsNodeCodeLen>0 && !dnsNodeCode.equals(localNodeCode)){
			orgop = Orgsynch.getOrgsynchInstance();
			try{
				//同步用户所属的部门信息
				userinfo = orgop.getUserInfo(username, dnsNodeCode);
				int userinfoLen = userinfo==null?0 : userinfo.length;
				// An unknown user (null or empty result) ends the method without synchronizing
				// anything.
				if( userinfoLen == 0 )return;
				try{
					// Positions used in the returned array: 0 is the department id, 1 is the user
					// id, 3 is the stored key. The key is decoded first when the encodePwd setting
					// is on.
					deptid=IncString.formatInt(userinfo[0]);
					userid=IncString.formatInt(userinfo[1]);
					privatekey=IncString.formatNull(userinfo[3]);
					if (UserVar.getbVal("encodePwd")) {
						privatekey = EnString.decodePwd(privatekey);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// Department and user are synchronized only when both ids are positive and the
				// decoded key equals the supplied password. The department is synchronized before
				// the user. Any exception is printed and the method returns normally.
				if(deptid>0 && userid>0 && privatekey.equals(password)){
					try{
						orgop.synchronizeDept(deptid, dnsNodeCode, localNodeCode) ;
						orgop.synchronizeUser(userid, dnsNodeCode, localNodeCode);
					}catch(Exception e1){
						e1.printStackTrace();
					}
				}
			}catch(Exception e3){
				e3.printStackTrace();
			}
		}
	}
	//更新当前用户的信息
	public void modifyUserMessage(int userid_sess,String fields,Object pool){
		DistributeNodeInfo nodeop = new DistributeNodeInfo(pool);

		SzhbjUtil util = new SzhbjUtil(pool);
		String localNodeCode = nodeop.getLocalNodeInfo().getIgnoreCase("nodecode");
        String dnsNodeCode = nodeop.getDNSServerNodeInfo().getIgnoreCase("nodecode");
        if(dnsNodeCode==null || !(dnsNodeCode.length()>0) || dnsNodeCode.equals(localNodeCode)){
        	 return;
        }else{
        	OrgSynch_DBImpl osdb = new OrgSynch_DBImpl();
        	osdb.getNodeBaseDataOP(dnsNodeCode);
        	// Default column list, used unless the caller passes a non-empty fields string.
        	// Whichever list is used, it serves both as the select list and as the hash keys, so
        	// its order must match.
        	String fieldsTemp="dept_id,name,email,headship,professionaltitle," +
        			"status,sex,birthday,birthplace,country,nation,province,city,officeaddress," +
        			"officephone,officezipcode,fax,homephone,homeaddress,mobile,bp,publickey," +
        			"politicstatus,macaddress,academictitle,educationrecord,phototype,tabindex," +
        			"partytime,worktime,school,speciality,ngw,nbbs,nemail,by1,by2,by3,by4,by5,by6," +
        			"by7,by8,by9,by10";
        	int fieldsLen = fields == null ? 0 : fields.length();
        	if( fieldsLen > 0 ){
        		fieldsTemp = fields;
        	}
        	// Only a row with a positive dept_id whose email is not the deleted-user flag is
        	// selected.
        	String userSql="select "+fieldsTemp+" from "+tab.get("userinfo", "runoffice")+" where dept_id>0 and id='"+userid_sess+"' and email<>'"+ GwSign.getdeleteManFlag()+"'";
        	String[] userArr=nodeop.queryLine(userSql);
        	String[] keyArr = IncString.allSplit(fieldsTemp, ",");
        	MyHash hashValue = util.getMyHash(keyArr, userArr);
        	String whereSql=" where id='"+userid_sess+"'";
        }
		
	}
	
	 public static void main(String args[]) {
		 
	 }
}
