/*
 * Reads and updates meeting records in the szmeet table and maps user id lists to names, using the
 * query helpers of BaseDataOP.
 */
package com.hr.meeting;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

public class SZMeet extends BaseDataOP{

	public SZMeet(Object pool) {
		super(pool);
	}
	
	public MyHash getMeetInfo(int meetid){
		// The same field list drives the select and the hash keys, so a column's position here
		// must match its key.
		String fields="id,actorid,conferee,title,huiyi_date,huiyididian,shouwen_date,laiwendanwei,zhuchiren,huiyiyaoqiu,"+
		              "huiyileixing,sourcegwid,sourcegwnd,sourceworkflowid,targetgwid,targetgwnd,targetworkflowid,writeid,writedate,"+
		              "flag";
		String sql="select "+fields+" from "+tab.get("szmeet","RunMeeting")+" where id="+meetid;
		MyHash hash=new MyHash();
		// Each key gets its value with nulls normalised by formatNull; any failure, including no
		// matching row, is swallowed and returns an empty or partly filled hash.
		try{
			String[] value=this.queryLine(sql);
			String[] keys=Md5.split(fields,",");
			for(int i=0;i<keys.length;i++){
				hash.setIgnoreCase(keys[i],IncString.formatNull(value[i]));
			}
		}catch(Exception ex){}
		return hash;
	}
	
	public void updateConfereeInfo(int meetid,String confereestr){
		// Single quotes are doubled so the list fits inside the SQL string literal.
		String sql="update "+tab.get("szmeet","RunMeeting")+" set conferee='"+(confereestr==null?null:confereestr.replace("'","''"))+"'"+
		           " where id="+meetid;
		ExecSql(sql);
	}
	
	public void updateFlag(int meetid,int flag){
		String sql="update "+tab.get("szmeet","RunMeeting")+" set flag="+flag+" where id="+meetid;
		ExecSql(sql);
	}
	
	public String[] getNames(String ids){
		if(ids==null || ids.equals("")) return null;
		// Only digits, commas and whitespace pass, so "3, 7" is queried while empty or any other
		// input returns null.
		if(!ids.matches("[0-9,\\s]+")) return null;
		String sql="select name from "+tab.get("UserInfo","RunAdmin")+" where id in("+ids+")";
		return queryColumn(sql);
	}
	public static void main(String[] args){
		SZMeet t=new SZMeet(null);
	}
}
