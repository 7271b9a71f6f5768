/*
 * Holds Chinese labels for system modules and their permission names as public static strings.
 * getVal exposes a subset of them by field name. When the class loads, the static block copies
 * selected fields, plus a few extra keys, into a Properties table; three of those values come from
 * UserVar.getVal. Because the table holds copies taken at load time, later assignments to these
 * public fields do not change what getVal returns.
 */
package com.hr.basic;

import java.util.Properties;

public class ItemVar{

//shared domain
	public static String permitName="处理";
//khServiceCn
	public static String khServiceCn="目标方针考核系统";
//gwServiceCn
	public static String gwServiceCn="公文管理系统";
    public static int gwServiceID=1;//sysGuid
	public static String gwPermitDeal="处理";

	public static String gwMobile="手机短信";
	public static String gwPermitMobile="短信开放";
	public static String gwAdminCn="公文管理员";
	public static String gwSuperAdmin="超级";
   public static String gwDeptAdmin="部门";
   public static String gwBackPermit="强制返回";
   public static String gwDelete="公文清理";
   public static String gwReceivePermit="公文接收";
//infoServiceCn
	public static String infoServiceCn="信息发布系统";
	public static int infoServiceID=2;//sysGuid
   public static String infoBrowser="浏览";
   public static String infoPublish="发布";
   public static String infoVerify="审核";
   public static String infoClean="清理";
//newsServiceCn
	public static String newsServiceCn="信息管理系统";

   public static String newsEdit="编辑";
   public static String newsRegister="登记";
   public static String newsHeader="领导";
	public static String newsPermitDeal="处理";

//meetingServiceCn
	public static String meetingServiceCn="会议管理系统";

   public static String meetingVerify="审核";
//carServiceCn
	public static String carServiceCn="车辆管理系统";
   public static String carVerify="审核";
	public static String carPermitDeal="处理";

//goodServiceCn
	public static String goodServiceCn="物品管理系统";
	public static String goodBorrowRegister="登记";
//officegoodServiceCn
	public static String officegoodServiceCn="办公用品管理系统";
	public static String officegoodBorrowRegister="登记";
//workServiceCn
	public static String workServiceCn="部门工作计划";

	public static String workRegister="登记";
	public static String workHeader="领导";
//holidaysSeviceCn
	public static String holidaysSeviceCn="请假统计";
   public static String holidaysQuery="查看";
//deptHomeCn
	public static String deptHomeCn="部门主页";

   public static String deptHomePermitModi="维护";
//HomePageServiceCn
	public static String HomePageServiceCn="主页模块";

//missionServiceCn
	public static String missionServiceCn="任务管理系统";

	public static String missionVerify="发起";

	//workplanServiceCn
	public static String workplanServiceCn="工作总结汇报";

	public static String wrokplanVerify="系统管理员";
	public static String CommonFolder="公共资源";

	public static String CommonFolderAdmin="维护";
//kjdaCn
	public static String kjdaCn="科技档案";

   /**
    * These values repeat their field names, except UserJMS, whose value is "UseJMS".
    */
   public static String UserJMS="UseJMS";
   public static String registerWF="registerWF";
public static String formMustWrite="formMustWrite";
public static String modiFormPermit="modiFormPermit";
public static String NotUserInternalEmailAlert="NotUserInternalEmailAlert";
public static String wsGWAlert="wsGWAlert";
public static String NotUserImportantWork="NotUserImportantWork";
/**
 * Only keys put in the static block are present. Fields such as gwReceivePermit, infoPublish or
 * missionVerify can be read directly, but getVal returns an empty string for their names.
 */
static Properties hash=new Properties();
static{
     hash.put("gwServiceCn",gwServiceCn);
     hash.put("gwAdminCn",gwAdminCn);
     hash.put("gwSuperAdmin",gwSuperAdmin);
     hash.put("gwDeptAdmin",gwDeptAdmin);
     hash.put("gwPermitDeal",gwPermitDeal);
     hash.put("gwBackPermit",gwBackPermit);
     hash.put("infoServiceCn",infoServiceCn);
     hash.put("infoBrowser",infoBrowser);
     hash.put("newsServiceCn",newsServiceCn);
     hash.put("newsEdit",newsEdit); 
     hash.put("newsRegister",newsRegister);
     hash.put("newsHeader",newsHeader);
     hash.put("newsPermitDeal",newsPermitDeal);
     hash.put("meetingServiceCn",meetingServiceCn);
     hash.put("carServiceCn",carServiceCn);
     hash.put("deptHomeCn",deptHomeCn);
     // No field backs this key, so getVal is the only way to read it.
     hash.put("addSerious","新加串行流");
     // Read from UserVar once, during class initialisation, so values changed there afterwards are
     // not seen through getVal.
     hash.put("isDepartFromNews", UserVar.getVal("isDepartFromNews"));
     hash.put("isSendToSmtpMail",UserVar.getVal("isSendToSmtpMail"));
     hash.put("isUserWaterSms",UserVar.getVal("isUserWaterSms"));
}//static
/**
 * Returns the stored string for a known key and an empty string otherwise, so callers cannot tell
 * an unknown name from a blank value.
 */
public static String getVal(String fieldName){
	String tempField="";
	if(hash.containsKey(fieldName)){
		tempField=(String)hash.get(fieldName);
	}else{
		tempField="";
	}
	return tempField;
}
/**
 * Creating an instance forces the class to load, which runs the static block.
 */
public static void main(String[] args){
	
	new ItemVar();
}
}
