/*
 * Cancels an office goods request approval, then deletes the request's list row, its process rows
 * and its stored control values. The per-year table names come from the year on the request's
 * sortnum 0 row, so that query has to run before the gwlist row is removed.
 */
package com.hr.message;

import com.hr.goods.OfficeGoodsDispense;
import com.hr.util.IncString;

public class M903 {
    /**
     * 支持动作参数:
     *   取消物品领用申请审核功能
     */
    public void exec(MsgParmBean args) {
        int gwID=IncString.formatInt(args.get("gwID"));
        if(gwID>0){
            OfficeGoodsDispense op=new OfficeGoodsDispense(args.pool);
            op.cancelAudit(gwID); //取消审核,还原库存
            //删除对应公文记录
            int CurrentWorkflowID=IncString.formatInt(args.get("workflowID"));
            String gwtab="gwlist";
            String yearnd=op.querySingleData("select year as year1 from "+gwtab+" where  id="+gwID+" and sortnum=0");
            String TableShotName="GWBROWSESHOT_"+yearnd;
            // Process table names combine workflow id and year; workflow 3 gives GWPROCESS_3_
            // followed by the year.
            String TableProcessName="GWPROCESS_"+CurrentWorkflowID+"_"+yearnd;
            String v="delete from gwlist where  id="+gwID;
            op.ExecSql(v);
            v="delete from " + TableProcessName + " where  listid="+gwID;
            op.ExecSql(v);
            v="delete from " +TableShotName+" where listid="+gwID;
            op.ExecSql(v);
        }else{
            throw new RuntimeException("处理提交物品领用申请动作参数错误！\r\ngwID="+gwID);
        }
    }
}
