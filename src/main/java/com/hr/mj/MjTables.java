package com.hr.mj;

import com.hr.util.BaseDataOP;
import com.hr.util.tab;

/**
 * mj 各模块用到的表 (RunInfo): 安装时建立没有的表
 */
public class MjTables {

	/** {表名, 字段定义} */
	static final String[][] TABLES = {
		{ "zfjd_receipt", "id int NOT NULL,bianhao varchar(50),deptid int,deptname varchar(100),fuwuduixiang varchar(200),qianshouren varchar(50),qianshourendianhua varchar(50),zhifaren varchar(200),zhifashijian varchar(50),beizhu varchar(500),userid int,createtime varchar(50)" },
		{ "zfjd_questionnaire", "id int NOT NULL,receiptid int,bianhao varchar(50),fuwutaidu varchar(50),yewushuiping varchar(50),chinakayao varchar(50),tuijiangongcheng varchar(50),zhifadanwei varchar(50),huanbaoju varchar(50),qitayijianjianyi varchar(50),yijianjianyitype varchar(50),yijianjianyi varchar(500),createtime varchar(50)" },
		{ "zfjd_pishi", "id int NOT NULL,receiptid int,renshibu_yijian varchar(500),jiweishuji_yijian varchar(500),dangzushuji_yijian varchar(500),userid int,createtime varchar(50)" },
		{ "zfjd_roleset", "id int NOT NULL,roleid int,deptid int,userid varchar(500),username varchar(500)" },
		{ "zfobjtype", "id int NOT NULL,superid int,name varchar(100)" },
		{ "zfobjectlist", "id int NOT NULL,superid int,dwmc varchar(200),dwaddress varchar(200),hytype varchar(100),descstr varchar(500)" },
	};

	public static void create(BaseDataOP op) {
		for (int i = 0; i < TABLES.length; i++) {
			if (!op.ifExistsTab(TABLES[i][0], "RunInfo")) {
				op.ExecSql("create table " + tab.get(TABLES[i][0], "RunInfo") + "(" + TABLES[i][1] + ")");
			}
		}
	}
}
