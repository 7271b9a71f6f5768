/*
 * Holds the schema of the mj modules' tables as pairs of table name and column list, and create()
 * walks that list and issues a create table for each one the RunInfo database lacks. Whether a
 * table exists is checked through BaseDataOP.ifExistsTab, and the qualified name comes from
 * tab.get, so on SQL Server a table lands in RunInfo.dbo and on Oracle (currentDBType 1) in
 * RunInfo. Each column list is pasted verbatim between parentheses, so it must already be valid
 * DDL for the target database. Tables that already exist are left untouched, so adding a column to
 * an entry here does not change an installed database.
 */
package com.hr.mj;

import com.hr.util.BaseDataOP;
import com.hr.util.tab;

/**
 * mj 各模块用到的表 (RunInfo): 安装时建立没有的表
 */
public class MjTables {

	/** {表名, 字段定义} */
	static final String[][] TABLES = {
		{ "bgyp_gongyingshang", "id int NOT NULL,name varchar(100),flag int,tabindex int" },
		{ "bgyp_fenlei", "id int NOT NULL,name varchar(100),gongyingshangid int,tabindex int" },
		{ "bgyp_goodsitem", "superiorid int,id int NOT NULL,name varchar(100),flag int,unitname varchar(50),beizhu varchar(500),createtime varchar(50),userid int,tabindex int" },
		{ "bgyp_officegoodslib", "parentid int,id int NOT NULL,guigexinghao varchar(200),createtime varchar(50),tabindex int" },
		{ "bgyp_officegoods", "id int NOT NULL,gongyingshangid int,fenleiid int,goodsid int,goodsname varchar(100),brandname varchar(100),unitname varchar(50),price decimal(12,2),tabindex int" },
		{ "bgyp_purchase", "id int NOT NULL,cgdh varchar(50),gwid int,deptid int,deptname varchar(100),userid int,username varchar(50),flag int,createtime varchar(50)" },
		{ "bgyp_goodslist", "id int NOT NULL,sysid int,goodsid int,officegoodsid int,name varchar(100),price decimal(12,2),countnumber int,beizhu varchar(500),tabindex int" },
		{ "fygl_address", "superiorid int,id int NOT NULL,name varchar(100),flag int,state varchar(20),tabindex int" },
		{ "fygl_fangyuanxinxi", "superiorid int,id int NOT NULL,addrid int,name varchar(100),roomtype varchar(50),floor varchar(20),fitment varchar(50),facilities varchar(200),area varchar(20),state varchar(20),available varchar(2),beizhu varchar(500),tabindex int" },
		{ "fygl_roomregister", "id int NOT NULL,workflowid int,gwid int,year int,startorid int,deptid int,userid int,roomnumber varchar(200),fangyuanid int,addrid int,apply_date varchar(50),starttime varchar(50),sendtime varchar(50),by8 varchar(500),createtime varchar(50)" },
		{ "fygl_roomnumberregister", "superiorid int,id int NOT NULL,fangyuanid int,allroom int,beizhu varchar(500),tabindex int,createtime varchar(50),userid int" },
		{ "wjdt_surveymessage", "id int NOT NULL,biaoti varchar(200),description varchar(1000),startdate varchar(50),enddate varchar(50),surveytype int,alerttype varchar(50),answeruserid varchar(2000),answerusername varchar(2000),beizhu varchar(500),createtime varchar(50),userid int,deptid int,tabindex int" },
		{ "wjdt_surveyquestion", "superiorid int,id int NOT NULL,biaoti varchar(500),questiontype int,answerflag int,weighing decimal(9,2),answercount int,description varchar(1000),beizhu varchar(500),createtime varchar(50),userid int,deptid int,tabindex int" },
		{ "wjdt_surveyquestionoption", "superiorid int,id int NOT NULL,name varchar(500),scope decimal(9,2),beizhu varchar(500),createtime varchar(50),userid int,deptid int,tabindex int" },
		{ "wjdt_surveyquestionoptionscope", "id int NOT NULL,superiorid int,questionid int,answerid int,scope decimal(9,2),beizhu varchar(500),createtime varchar(50),userid int,deptid int" },
		{ "wjdt_surveyquestionoptionvalue", "id int NOT NULL,superiorid int,questionid int,scope decimal(9,2),content text,beizhu varchar(500),createtime varchar(50),userid int,deptid int" },
		{ "wjdt_surveyquestionscope", "id int NOT NULL,superiorid int,questionid int,scope decimal(9,2),createtime varchar(50),userid int,deptid int" },
		{ "regionalism", "superiorid int,id int NOT NULL,name varchar(100),rome varchar(100),szcode varchar(50),zmcode varchar(50)" },
		{ "jdgl_receivemessage", "id int NOT NULL,biaoti varchar(500),laifangdanwei varchar(200),daodashijian varchar(50),likaishijian varchar(50),regionalismid int,danweijibie varchar(50),danweileibie varchar(50),daiduilingdao varchar(100),daiduilingdaozhiwu varchar(100),laifangrenshu int,jiedairenyuan varchar(500),jiedairenyuanidstr varchar(500),diaoyanneirong varchar(1000),laifangmudi varchar(500),huiyi varchar(500),canguanjingdian varchar(500),jiesongqingkuang varchar(500),zhusuanpai varchar(10),chelianganpiai varchar(10),yongcanqingkuang varchar(500),beizhu varchar(500),createtime varchar(50),userid int" },
		{ "jdgl_laifangrenyuan", "superiorid int,id int NOT NULL,xingming varchar(50),danweimingcheng varchar(200),zhiwu varchar(100),dianhua varchar(50),beizhu varchar(500),createtime varchar(50),userid int,tabindex int" },
		{ "jdgl_chelianganpiai", "superiorid int,id int NOT NULL,chepaihao varchar(50),sijixingming varchar(50),yongcheshichang varchar(50),beizhu varchar(500),createtime varchar(50),userid int,tabindex int" },
		{ "jdgl_feiyonglist", "superiorid int,id int NOT NULL,zhichumingcheng varchar(200),zhichushijian varchar(50),feiyongjine decimal(12,2),beizhu varchar(500),createtime varchar(50),userid int,tabindex int" },
		{ "leaveboard", "id int NOT NULL,title varchar(200),content varchar(2000),userid int,username varchar(50),createtime varchar(50),publishdate varchar(50),publishuserid int" },
		{ "leaveboardreceived", "id int NOT NULL,leaveid int,userid int,createtime varchar(50)" },
		{ "zfjd_receipt", "id int NOT NULL,bianhao varchar(50),deptid int,deptname varchar(100),fuwuduixiang varchar(200),qianshouren varchar(50),qianshourendianhua varchar(50),zhifaren varchar(200),zhifashijian varchar(50),beizhu varchar(500),userid int,createtime varchar(50)" },
		{ "zfjd_questionnaire", "id int NOT NULL,receiptid int,bianhao varchar(50),fuwutaidu varchar(50),yewushuiping varchar(50),chinakayao varchar(50),tuijiangongcheng varchar(50),zhifadanwei varchar(50),huanbaoju varchar(50),qitayijianjianyi varchar(50),yijianjianyitype varchar(50),yijianjianyi varchar(500),createtime varchar(50)" },
		{ "zfjd_pishi", "id int NOT NULL,receiptid int,renshibu_yijian varchar(500),jiweishuji_yijian varchar(500),dangzushuji_yijian varchar(500),userid int,createtime varchar(50)" },
		{ "zfjd_roleset", "id int NOT NULL,roleid int,deptid int,deptname varchar(100),userid varchar(500),username varchar(500),createtime varchar(50),createuserid int" },
		{ "zfobjtype", "id int NOT NULL,superid int,name varchar(100)" },
		{ "zfobjectlist", "id int NOT NULL,superid int,dwmc varchar(200),dwaddress varchar(200),hytype varchar(100),descstr varchar(500)" },
	};

	/**
	 * Tables are created in TABLES order, and no entry declares a foreign key, so no table depends
	 * on another being created first. A repeated call issues no statements for tables that
	 * ifExistsTab reports as present.
	 */
	public static void create(BaseDataOP op) {
		// TABLES[i][0] is the bare table name and TABLES[i][1] the column list; every row has
		// exactly these two entries.
		for (int i = 0; i < TABLES.length; i++) {
			// The check uses the bare name plus the database RunInfo, while the create statement
			// uses the qualified name; for example, bgyp_fenlei becomes RunInfo.dbo.bgyp_fenlei on
			// SQL Server.
			if (!op.ifExistsTab(TABLES[i][0], "RunInfo")) {
				// The statement is built by concatenation, e.g. create table
				// RunInfo.dbo.leaveboardreceived(id int NOT NULL,leaveid int,userid int,createtime
				// varchar(50)); id is declared NOT NULL, but no primary key is added here.
				op.ExecSql("create table " + tab.get(TABLES[i][0], "RunInfo") + "(" + TABLES[i][1] + ")");
			}
		}
	}
}
