/*
 * Describes a log table: columns lists each column's name, its SQL type with length and a
 * description. Three int constants name the table-split types that the constructor's logTabType
 * argument takes. The constructor and main have empty bodies.
 */
package com.hr.util;

/**
 * The constructor keeps none of its arguments, so an instance holds only the columns array and the
 * shared constants.
 */
public class SysLoger{
	
	/** 数据库列信息*/
	private String[][] columns={
		{"objid","int","日志标识符"},
		{"superId","int","父项标识符(如是哪条信息的日志)"},
		{"sessionId","varchar(200)","session标识符"},
		{"ipAddress","varchar(50)","ip地址"},
		{"logIpAddress","int","转为long的ip地址"},
		{"employeeId","int","当前操作人标识符"},
		{"departmentId","int","当前操作人部门标识符"},
		{"orgId","int","当前操作人机构标识符"},
		{"writeDate","varchar(50)","写入时间"},
		{"writeDate2","varchar(50)","其他时间2"},
		{"contentText","varchar(2000)","内容"},
		{"flag","int","标志位(如登录,1:成功0：不成功)"},
		{"byint1","int","备用1"},
		{"byint2","int","备用2"},
		{"byint3","int","备用3"},
		{"byint4","int","备用5"},
		{"bystr1","varchar(50)","备用6"},
		{"bystr2","varchar(150)","备用7"},
		{"bystr3","varchar(150)","备用8"},
		{"bystr4","varchar(150)","备用9"},
		{"bystr5","varchar(200)","备用10"},
	};
	
	/** 结束(最后的表)*/
	public static final int LogTabType_Final=1;
	/** 按年份划分*/
	public static final int LogTabType_Year=2;
	/** 对象标识划分*/
	public static final int LogTabType_ModSuerId=3;

	/**
	 * 日志对象
	 * @param systemName 系统名称(如 runoffice,还可以是tab表名runoffice-999)
	 * @param logTabType 日志表分表类型(见本类常量)
	 * @param superId 对象(业务)标识符
	 */
	public SysLoger(String systemName,int logTabType,int superId){
	}
	
	public static void main(String[] args){
		
	}
}
