/*
 * Deletes one OA document by gwID, first removing its gwlist row and then its rows in the
 * year-specific process and snapshot tables. A gwID that is not positive throws instead.
 */
package com.hr.message;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;

/**
 *  删除一个OA公文
 * 
 */
public class M109 {

	public void exec(MsgParmBean args){
		int gwID = IncString.formatInt(args.get("gwID"));
		if(gwID>0){
			BaseDataOP op = new BaseDataOP(args.pool);
		    int CurrentWorkflowID=IncString.formatInt(args.get("workflowID"));
		    // The year is read before the gwlist delete, since that row supplies it. With
		    // workflowID 3 and year 2008 the tables are GWPROCESS_3_2008 and GWBROWSESHOT_2008.
		    String yearnd=op.querySingleData("select year as year1 from gwlist where  id="+gwID+" and sortnum=0");
		    //简单快照表
	        String TableShotName="GWBROWSESHOT_" + yearnd;	
	        String TableProcessName = "GWPROCESS_"+CurrentWorkflowID+"_"+yearnd;
	        String v="delete from gwlist where  id=" + gwID;	//删除此公文
	        op.ExecSql(v);			        
	        v = "delete from "+TableProcessName+" where  listid=" + gwID;	//清理公文节点表
	        op.ExecSql(v);				        
	        v = "delete from "+TableShotName+" where listid=" + gwID;		//清理公文快照表
	        op.ExecSql(v);
		}else{
			throw new RuntimeException("删除M109参数错误！\r\ngwID="+gwID);
		}
	}

	public static void main(String[] args) {	 	 
		  String TableShotName="GWBROWSESHOT_2008";
		  String v="select workflowid,listid,snlist,controlid,controlname,controlvalue,writerid,writetime from "+TableShotName+" order by listid,controlname";
		}
}
