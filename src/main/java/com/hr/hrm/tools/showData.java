/*
 * Console diagnostics against the user and HR tables. showCount prints userinfo rows that have no
 * subset_1 record, and deptSum prints each department that has no users.
 */
package com.hr.hrm.tools;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.TableIndex;

public class showData extends BaseDataOP {
	Object currPool;
	public showData(Object pool) {
		super(pool);
		this.currPool = pool;
	}

	public static void main(String[] args) {

	 String sql1 = "select id from userinfo where name like 'su'";
	  showData show = new showData(ConnectionPool.getPool());
	 show.showCount();

	}

	/**
	 * Only departments with no users are printed; the others produce no output.
	 */
	public void deptSum(){
	 String sql= "select id,name from deptinfo";
	 String sql1 = "select name,privatekey from userinfo ";

	 String[][] deptList = this.queryRowAndCol(sql);
	 for(int i=0;i<deptList.length;i++){
		String[][] userList = this.queryRowAndCol(sql1+" where dept_id="+deptList[i][0]);
		if(userList ==null ||  userList.length ==0 ){
		  System.out.println(deptList[i][1]+"的总人数为： 0");
	    continue;
		}
	 }
	}
	public void showCount(){
	 
	 String sql= "select count(*) from subset_1";
	 String sql1 = "select count(*) from userinfo";

	 	//查看员工信息，但有部分员工在人力资源中不存在
	 	sql =
	 				"select id,dept_id,name from userinfo where id not in(select userid from subset_1)";
 		// Prints the number of such users, then one line per user with name, department id and
 		// user id.
 		String[][] user = this.queryRowAndCol(sql);
		System.out.println("不在人力资源中的人员:"+user.length);
		TableIndex index = new TableIndex(currPool);
	 	for(int i=0;i<user.length;i++){ //列出这些人员
	 	 System.out.println(user[i][2]+"   "+user[i][1]+"   "+user[i][0]	 );
	    if(user[i][0].equals("10000") || user[i][1].equals("-1")){
       continue; //不处理系统超级用户
	 	  }
	 	}
	}


}
