package com.hr.oa;

import com.hr.basic.UserVar;
import com.hr.util.BaseDataOP;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.Str;
import com.hr.util.tab;
import java.util.ArrayList;
import java.util.List;

//公文操作
public class SaveFormData extends HrDB {    
	//存放错误信息，一般需要返回给用户看
	public String errorInfo = "";
	public boolean isZL = false;
	public String sendToQueueError = "";
	
	private String gwSendTarget = null;
	private int gwNodeId = -1;
	
	private int gwFlowId = -1;
	private int gwPageId = -1;
	private int gwStepId = -1;
	private int gwOwnerId = -1;
	private int gwPrevId = -1;
	
	private String gwNoteText = null;
	private int gwSortNo = -1;
	private int gwCopyNo = -1;
	
	private String gwFormCode = null;
	private String gwFormName = null;
	private int gwVersion = -1;
	private int gwRevision = -1;
	private int gwStatusCode = -1;
	private int gwDefaultLevel = 1;
	
	private String gwRemark = "";
	private String gwSourceTag = "";
	private String gwExtraInfo = "";
	//公文起始年份，默认为当前年份
	public int gwStartNd = IncString.formatInt(Md5.date("yyyy"));
	
	private String gwSignature = "";
	private int gwPendingCount = 0;
	private int gwReadCount = 0;
	
	List gwlistModifyInfo = new ArrayList();
	  
	int dateTime = 0;
	
	int actiontotaskid = -2;
	
	int actiontype = -2; //动作的类型
	
	int actionid = -2;   //动作的ID
	
	int clerkid  = -2;   //动作的操作员ID
	
	String sClerkid = "";
	
	int bAction=0;
	int eAction=0;
	String tempsqlbt = "";
	
	String localfilename = "";//上传之后的本地存储名
	String remotefn = "";		//页面上传的远端文件名	
	String SpMess = "";//存储签片的记录信息
	String[] SpInfo = new String[7];
	String departmentadvice = "";
	
	String sendall = null;

	boolean ifHaveFj = false;
	
	String nowtime = getNowDayStr();
	String[] gwInfo = null;
	int gwBeginYear = IncString.formatInt(Md5.date("yyyy"));
	String biaoti = "";
	
	
	//*************************************
	//紧急程度，默认为 1
	int levelflag = 1;
	//处理时限
	String limitdate = "";
	//原始编号
	String filenumber = "";
	//原定处理时限
	String currGwDblimitdate = "";
	
	//***************************
	boolean piShiUseHandWrite = UserVar.getbVal("piShiUseHandWrite");// 是否批示使用手写
	MyHash pishihash = new MyHash();

	int deptId_sess=-1;
	int orgId_sess=-1;
	int myselfDeptId = -1;

    public SaveFormData(Object pool) {
        super(pool);
    }

    /**
     * *************************************************
     * 公用函数区间
     **************************************************
     */

    //检测同一流程下公文编号是否重复，重复时抛出异常
    //laiwenBHCtrl 要检测编号的字段名, laiwen_bianhao 要检测的编号值, CurrentWorkflowID 流程ID
    public static void checkBianhaoIsDoubleErr(String laiwenBHCtrl, String laiwen_bianhao, int CurrentWorkflowID, BaseDataOP op) throws Exception {
        String errorInfo = "";
        
    	int fir = laiwen_bianhao.indexOf("[");
    	int sec = laiwen_bianhao.indexOf("]");
    	
        String sqlStr = " ";
        if (!laiwen_bianhao.equals("")) {
        	sqlStr = " and controlvalue like '" + quoteSqlText(laiwen_bianhao) + "' ";
        	// With no "[" only this condition applies, so the whole value must match LIKE as one
        	// pattern.
        	if(fir!=-1){//含"["的编号按"["分段模糊匹配
        		// Each segment between "[" marks is matched on its own. Segments "A","B","C" give
        		// like 'A%' and like '%B%' and like '%C'. A single segment becomes a prefix match.
        		String[] arrBh = Md5.split(laiwen_bianhao, "[");
        		if(arrBh!=null){
        			int arrLen = arrBh.length;
        			for(int y=0 ;y < arrLen; y++){
        				String Str = quoteSqlText(arrBh[y]);
        				if(y ==0){
        					// This replaces the whole-value condition set above rather than adding
        					// to it.
        					sqlStr = " and controlvalue like '" + Str + "%' ";
        				}else if(y == arrLen-1){
        					sqlStr = sqlStr + " and controlvalue like '%" + Str + "' ";
        				}else{
        					sqlStr = sqlStr + " and controlvalue like '%" + Str + "%' ";
        				}
        			}
        		} 
        	}
	
            //判断是否重复，记录在哪个表
            String shotTab = "GWBROWSESHOT_" + Md5.date("yyyy");
            String sqlDoble = "select listid from " + tab.get(shotTab,"runoffice") + " where " + " workflowid=" + CurrentWorkflowID
                                + sqlStr + " and controlname='" + quoteSqlText(laiwenBHCtrl) + "'";
            // Only a positive listid counts as a duplicate.
            int oldListid = IncString.formatInt(op.querySingleData(sqlDoble));

            if (oldListid > 0) {//已存在相同编号的公文，取其标题用于提示

                sqlDoble = "select controlvalue from " + tab.get(shotTab,"runoffice") + " where listid=" + oldListid + " and controlname like 'biaoti'";
                String add = IncString.formatNull(op.querySingleData(sqlDoble));
                // With no stored title, the message leaves out the "与（…）" part.
                if (add != null && !add.equals("")) {
                    add = "与（" + add + "）";
                }

                errorInfo = "公文编号" + add + "重复，不允许再次录入！！  ";
                throw new Exception(errorInfo);
            }

        }


    }

    //将文本中的单引号转义后用于SQL字符串常量
    private static String quoteSqlText(String s) {
        // Doubling each quote keeps the value inside its SQL string literal, so a'b becomes a''b.
        // Null is passed through unchanged.
        return s == null ? null : s.replace("'", "''");
    }
}
