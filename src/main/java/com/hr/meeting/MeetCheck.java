/*
 * Answers whether a user holds a given meeting permission, each method passing the meeting service
 * name, one item name, the permission name and the user id to the inherited queryOneItemPermit.
 */
package com.hr.meeting;

import com.hr.basic.ItemVar;
import com.hr.data.SubReadDataOP;

//检查与会议有关的权限
public class MeetCheck extends SubReadDataOP{
	public MeetCheck(Object pool) {
		super(pool);
	}
	
	//会议管理员
	public boolean isMeetAdmini(int userId){
		return queryOneItemPermit(ItemVar.meetingServiceCn, ItemVar.meetingVerify,ItemVar.permitName, userId);
	}
	
	//会议管理权限
	public boolean isMeetmanager(int userId){
		return queryOneItemPermit(ItemVar.meetingServiceCn, "会议管理", ItemVar.permitName, userId);
	}
	
	//会议报名权限
	public boolean isMeetfeedback(int userId){
		return queryOneItemPermit(ItemVar.meetingServiceCn, "会议报名", ItemVar.permitName, userId);
	}
}
