/*
 * Stores one SMS gateway configuration row per organisation in the SMSClientConfig table, using
 * the inherited BaseDataOP query and execute methods on the pool given to the constructor.
 * Construction creates the table when it is missing, so later reads and writes can rely on it
 * existing. addSMSClientConfig writes a row from request parameters, and getSmsClientConfg reads
 * it back as a hash keyed by lower-case column name.
 */
package com.hr.message;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.MyHash;

import javax.servlet.http.HttpServletRequest;

public class SMSClient extends BaseDataOP{
	/**
	 * orgid is the primary key, so each organisation has at most one row.
	 */
	String createtable="create table SMSClientConfig("+
    "orgid int,smstype int,smsname varchar(50),"+
    "smsurl varchar(300),attr1 varchar(30),attr2 varchar(30),"+
     	"attr3 varchar(30),attr4 varchar(30),attr5 varchar(30),"+
     	"attr6 varchar(30),primary key(orgid))";
	
	public SMSClient(Object pool){
		super(pool);
	    //判断数据表是否存在
	    if(!ifExistsTab("SMSClientConfig"))
	        ExecSql(createtable);//调用超类中的方法ExecSql,创建表名为SMSClientConfig的数据表，字段如括号中指定
	}
	
	/**
	 * Replaces the organisation's row by updating it, or inserts a new one when none exists. attr2 to
	 * attr6 are not written, so they are left unset after a save. smstype is -1 when the request
	 * lacks it.
	 */
	public void addSMSClientConfig(int orgId_sess,HttpServletRequest request){
	    int smstype=Parm.getValueInt(request,"smstype",-1);//得到短信类型
        String smsname=Parm.getValueStr(request,"smsname","");//得到短信名称
        String smsurl=Parm.getValueStr(request,"smsurl","");//得到短信URL
        String attr1=Parm.getValueStr(request,"attr1","");//得到短信的经销商信息
        // The row count picks update or insert, which keeps the insert from clashing with an
        // existing orgid key.
        String[][] existing = queryRowAndCol(new StringBuffer().append("select orgid from SMSClientConfig ").append(" where orgid=").append(orgId_sess).toString());
        if (existing.length > 0) {
            // Placeholders are filled in order, with orgid last for the where clause; a missing
            // smstype of -1 is stored from the string "-1".
            ExecSql("update SMSClientConfig set smstype=?,smsname=?,smsurl=?,attr1=?,attr2=null,attr3=null,attr4=null,attr5=null,attr6=null where orgid=?",
                new String[]{String.valueOf(smstype), smsname, smsurl, attr1, String.valueOf(orgId_sess)});
            return;
        }
        String sql="insert into SMSClientConfig("+
            "orgid,smstype,smsname,smsurl,attr1"+
            ")values(?,?,?,?,?)";
        String[] values={String.valueOf(orgId_sess),
                        String.valueOf(smstype),
                        smsname,
                        smsurl,
                        attr1
                        };
        ExecSql(sql,values);//执行对sMSClientConfig的添加操作，即增加了记录
	}
	public MyHash getSmsClientConfg(){//调用下面的方法，将机构ID默认成1
		return getSmsClientConfg(1);
	}
	public MyHash getSmsClientConfg(int orgId_sess){
		MyHash hash = new MyHash();
		//step 1 得到查询的字段名称
		String sql = new StringBuffer().append("select * from SMSClientConfig ").append(" where orgid=").append(orgId_sess).toString();
		// Column names and row values come from the same query, so fields[i] labels values[0][i].
		// Only the first row is used, and an organisation with no row yields an empty hash.
		String[] fields = queryColumnNames(sql);//得到表SMSClientConfig的所有字段名
		String[][] values = queryRowAndCol(sql);//得到返回数组的行和列值
		int len = values.length;
		if (len > 0) {
			//step 2 字段和值加入到hash中
			for (int i = 0; i < fields.length; i++) {
				// Keys are lower-cased, so a column reported as SMSURL is stored as "smsurl" and
				// lookups use lower-case names whatever case the database reports.
				hash.set(fields[i].toLowerCase(), values[0][i]);//将表SMSClientConfig中所有字段和相应值加入hash中，方便后面使用
			}
		}
		return hash;
	}
	
	public static void main(String[] args){
		

	}
}
