/*
 * Approves an office goods request by id and then applies the workflow's no-archive rule. A
 * missing, zero or negative gwID throws instead, with the value in the message.
 */
package com.hr.message;

import com.hr.goods.OfficeGoodsDispense;
import com.hr.oa.SqlSet;
import com.hr.util.IncString;

public class M902 {
    /**
     * 支持动作参数:
     *   提交物品领用申请审核功能
     */
    public void exec(MsgParmBean args) {
        int gwID=IncString.formatInt(args.get("gwID"));
        if(gwID>0){
            OfficeGoodsDispense ogd=new OfficeGoodsDispense(args.pool);
            // This runs before noArchive, so if that later step throws, the approval has already
            // been applied.
            ogd.auditPass(gwID); //审核通过,扣除库存
            //如果审核通过,获当前公文信息,生成标识
            int CurrentWorkflowID=IncString.formatInt(args.get("workflowID"));
            String gwtab="gwlist";
            String yearnd=ogd.querySingleData("select year as year1 from "+gwtab+" where  id="+gwID+" and sortnum=0");
            SqlSet.noArchive(CurrentWorkflowID,gwID,args.pool); //支持不归档
        }else{
            throw new RuntimeException("处理提交物品领用申请动作参数错误！\r\ngwID="+gwID);
        }
    }
}
