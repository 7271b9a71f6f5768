/*
 * Records a mapping from a source document to the document of the current message in
 * gwConvertinfo. exec takes the source ids and year from the request and stops unless all three
 * are positive. It then passes them to execConvertInfo together with the current document,
 * workflow and calendar year. execConvertInfo deletes any mapping for that source and inserts the
 * new one. If that fails, it creates the table and executes the statement again.
 */
package com.hr.message;

import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.IncString;
import com.hr.util.Md5;

/**
 * 发文环节中 转换发文 流程时需要处理的信息<BR>
 * 记录下 源发文的 工作流id，转换的目标gwid 等
 */
public class M912 {

    public void exec(MsgParmBean args) {
        // The request's fawenmapping_to* values become the source side of the mapping. The
        // message's gwID and workflowID become the target side.
        int fromgwid = args.get("request.fawenmapping_toGwId", 0);
        int fromworkflowid = args.get("request.fawenmapping_toWorkFlowId", 0);
        int fromgwnd = args.get("request.fawenmapping_toGwNd", 0);
        // All three source values must be positive. For example, gwId 5, workflow 3 and year 0
        // return without recording anything.
        if (fromgwid <= 0 || fromworkflowid <= 0 || fromgwnd <= 0) {
            return;
        }
        int togwid = args.get("gwID", 0);
        int toWorkFlowid = args.get("workflowID", 0);
        // The target year is the current calendar year, not a year read from the target document.
        int togwnd = IncString.formatInt(Md5.date("yyyy"));
        Object pool = args.pool;
        int clerkID = args.get("clerkID", 0);
        int userID = args.get("userID", 0);

        execConvertInfo(fromworkflowid,fromgwid,fromgwnd,toWorkFlowid,togwid,togwnd,userID);
    }

     /**
      * Keeps one mapping per source document: rows with this fromgwid are deleted first, then one
      * row is inserted. convertdate is stored as text in the Chinese date pattern.
      */
     public static void execConvertInfo(int fromworkflowid,int fromgwid, int fromgwnd, int toWorkFlowid, int togwid, int togwnd,int userID) {
         BaseDataOP dao = new BaseDataOP(null);
         String nowdate = Md5.date("yyyy年MM月dd日 HH时mm分");
         String sql = null;
         // If either statement throws, the catch treats the table as absent, creates it and
         // executes sql again.
         try {
             sql = new StringBuffer()
                     .append("delete from gwConvertinfo where fromgwid='").append(fromgwid).append("'")
                     .toString();
             dao.ExecSql(sql);
             // The first column is spelled formworkflowid here and in both create statements. All
             // of them must keep that same spelling.
             sql = new StringBuffer()
                     .append("insert into gwConvertinfo(formworkflowid,fromgwid,fromgwnd,toworkflowid,togwid,togwnd,userid,convertdate)")
                     .append("values(")
                     .append(fromworkflowid).append(",")
                     .append(fromgwid).append(",")
                     .append(fromgwnd).append(",")
                     .append(toWorkFlowid).append(",")
                     .append(togwid).append(",")
                     .append(togwnd).append(",")
                     .append(userID).append(",")
                     .append("'").append(nowdate).append("'")
                     .append(")")
                     .toString();
             dao.Exec(sql);
         } catch (Exception e2) {
             // table missing: create it and retry the insert
             String createsql = new StringBuffer()
                     .append("create table gwConvertinfo(")
                     .append("formworkflowid ").append(ConfigInfo.fieldTypeNumber).append(",")
                     .append("fromgwid ").append(ConfigInfo.fieldTypeNumber).append(",")
                     .append("fromgwnd ").append(ConfigInfo.fieldTypeNumber).append(",")
                     .append("toworkflowid ").append(ConfigInfo.fieldTypeNumber).append(",")
                     .append("togwid ").append(ConfigInfo.fieldTypeNumber).append(",")
                     .append("togwnd ").append(ConfigInfo.fieldTypeNumber).append(",")
                     .append("userid ").append(ConfigInfo.fieldTypeNumber).append(",")
                     .append("convertdate varchar(50)")
                     .append(")").toString();
             // Every column uses ConfigInfo.fieldTypeNumber except convertdate. A failure in this
             // create or in the rerun is not caught and propagates.
             dao.ExecSql(createsql);
             dao.ExecSql(sql);
         }

     }



    public static void main(String[] args) {
        // Builds and prints the same create statement as the catch block, so the two copies need
        // to stay identical.
        String createsql = new StringBuffer()
                    .append("create table gwConvertinfo(")
                    .append("formworkflowid ").append(ConfigInfo.fieldTypeNumber).append(",")
                    .append("fromgwid ").append(ConfigInfo.fieldTypeNumber).append(",")
                    .append("fromgwnd ").append(ConfigInfo.fieldTypeNumber).append(",")
                    .append("toworkflowid ").append(ConfigInfo.fieldTypeNumber).append(",")
                    .append("togwid ").append(ConfigInfo.fieldTypeNumber).append(",")
                    .append("togwnd ").append(ConfigInfo.fieldTypeNumber).append(",")
                    .append("userid ").append(ConfigInfo.fieldTypeNumber).append(",")
                    .append("convertdate varchar(50)")
                    .append(")").toString();
        System.out.println(createsql);

    }


}
