/*
 * Exports four kinds of statistics into one gb2312-encoded XML file: outgoing documents, incoming
 * documents, tasks and system logins. getTotalDataXML opens the file, writes the header and the
 * root element, and then walks tjtypes in order. For each type it calls getDataArrayList, which
 * turns the String[][] rows returned by GwTotal queries into MyHash rows with derived fields, and
 * it writes each result as a table element. Each write goes through writeXML(BufferedWriter,
 * String), which catches its own errors and sets the shared writeFailed flag. getTotalDataXML
 * clears that flag at the start of each export and checks it in its finally block, so the flag
 * only describes the latest export.
 */
package com.hr.mj;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Title: 数据中心-统计信息导出
 *（需要导出的表与对应字段）
 *   发文统计表（t_tjyb_fwtj）
 *     gwid nwdw gwbt ngr wh jjcd wz sftw ngsj fwzl sjbjsj
 *   收文统计表（t_tjyb_swtj）
 *     gwid zbbm gwbt lwrq bjrq jjcd lwzh lwjb bwbh lwdw sfcs sjbjsj sfas xbbm gwlx
 */

public class TotalDataToSJZX extends BaseDataOP {

    /**
     * The row order fixes the order of the table elements in the export. The first column is
     * parsed with IncString.formatInt and matched by the switch in getTotalDataXML, so a code
     * other than 1 to 4 adds no table. The second column is only a label.
     */
    String[][] tjtypes = new String[][]{
            {"1","发文统计"},
            {"2","收文统计"},
            {"3","任务管理"},
            {"4","使用统计"}
    };

    /**
     * Replaced in the constructor by a GwTotal built on the same pool, and every query in this
     * class goes through it.
     */
    GwTotal gwtotal = null;

    // Set when a write to the export file fails.
    private boolean writeFailed = false;

    public TotalDataToSJZX(Object pool) {
        // The same pool object is handed to both BaseDataOP and GwTotal, so both use one source of
        // connections.
        super(pool);
        gwtotal = new GwTotal(pool);
    }

    /**
     * A failed write is printed, recorded for the export and returns false. The caller carries on
     * with the next write.
     */
    public boolean writeXML(BufferedWriter bw,String xmlcontent){
        // Stays false unless bw.write returns normally. A null bw raises a NullPointerException
        // inside the try, which is caught the same way as an I/O error.
        boolean bool = false;
        try {

            // BufferedWriter only buffers here, so an error may not show until the flush or close
            // in closeBufferedWriter, and that method reports it through its own return value.
            bw.write(xmlcontent);

            bool = true;
        } catch (Exception e) {
            e.printStackTrace();
            writeFailed = true;
        }
        return bool;
    }

    private static String xmlText(String value) {
        // String.valueOf turns a null value into the text "null". The ampersand is replaced first
        // so the entities added by the later replacements are not escaped again: "A<B&C" becomes
        // "A&lt;B&amp;C".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Flushes and closes in the order writer, encoder, file. Closing the BufferedWriter also
     * closes the streams it wraps, so the later closes have nothing left to do. The first
     * IOException skips the remaining closes and makes the result false.
     */
    public boolean closeBufferedWriter(BufferedWriter bw,OutputStreamWriter osw,FileOutputStream fos){
        boolean bool = false;
        try {
            if (bw != null) {
                bw.flush();
                bw.close();
            }
            if (osw != null) {
                osw.close();
            }
            if (fos != null) {
                fos.close();
            }
            bool = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return bool;
    }
    /**
     * 向XML文件中写入内容
     * @param xmlfile       XML文件名(文件路径)
     * @param xmlcontent    需要写入XML文件的内容
     * @return              返回布尔值
     */
    public boolean writeXML(String xmlfile,String xmlcontent) {
        // Opens, writes and closes the file on every call, so each call is a separate append and
        // not part of the streaming export below.
        BufferedWriter bw = null;
        OutputStreamWriter osw = null;
        FileOutputStream fos = null;
        boolean bool = false;
        try {
            // The append flag true keeps earlier content, so repeated calls pile up text in the
            // file. getTotalDataXML instead opens its file with false and overwrites it.
            fos = new FileOutputStream(xmlfile,true);
            // Characters that gb2312 cannot encode are replaced by the encoder rather than raising
            // an error, so such text is changed on disk without any failure.
            osw = new OutputStreamWriter(fos, "gb2312");
            bw = new BufferedWriter(osw);

            bw.write(xmlcontent);
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still runs and closes the streams. Because it does not return a
            // value, this false is what the caller receives.
            return false;
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
                // A failed write returns false; otherwise the result reports whether the streams
                // closed without error.
                bool = true;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return bool;
    }

    /**
     * @param val String
     * @return boolean
     */
    public boolean isEmptyVal(String val) {
        // trim removes leading and trailing characters up to and including the space, so a value
        // of only spaces or tabs counts as empty just like null.
        return (val == null || val.trim().equals(""));
    }

    /**
     *
     * @param date
     * @return "yyyy-MM-dd HH:mm:ss"
     */
    public String getDateStr(String date){
        // Only a value that is exactly 14 characters long, the compact digits-only timestamp form,
        // is passed through the two Md5.formatDate calls: first with the compact pattern, then
        // with the dashed pattern named in the @return. A null value or a value of any other
        // length is returned unchanged.
        if (date != null && date.length() == 14) {
            date = Md5.formatDate(Md5.formatDate(date, "yyyyMMddHHmmss"),
                                  "yyyy-MM-dd HH:mm:ss");
        }
        return date;
    }

    /**
     * Builds one MyHash per row for the statistic chosen by type 1 to 4. Any other type leaves the
     * list empty, and the method never returns null. Rows are added at index i, so the list keeps
     * the order of the query rows. In cases 1 and 2, columns 0 to 4 follow gwlistfields, columns 5
     * to 11 follow controlnames in order, and column 12 names the source table.
     */
    public ArrayList getDataArrayList(int type,String starttime, String endtime){
        String gwlistfields = "";
        String controlnames = "";
        String wherewql = "";
        String orderby = "";
        gwlistfields = "id,title,starttime,sendtime,status";
        ArrayList returnDataArrayList = new ArrayList();
        String[][] data;
        switch(type){
        case 1:
        //发文统计
        controlnames = "nigaodanwei_selfdept,nigaoren_self,tab_fawen_huanji,tab_fawen_wenzhong,tab_fawen_zihao,niandu_year,fawen_bianhao";
        wherewql = " sortnum=0";
        orderby =" order by nigaodanwei_selfdept,nigaoren_self";
        data = gwtotal.getGwDataArray(1, gwlistfields, controlnames,wherewql,orderby, -1, starttime,endtime);
        if( data != null){
            int data_length = data.length;
            for(int i=0; i < data_length;i++){
                String gwid = data[i][0];
                String deptname = data[i][5]; //拟稿单位
                String writer = data[i][6]; //拟稿人
                String title = data[i][1]; //标题
                String jjcd = data[i][7]; //紧急程度
                // Concatenates the three number parts as zihao[year]number号, so parts Z, Y and N
                // give "Z[Y]N号". A null part appears as the text "null".
                String wenhao = data[i][9]+"["+data[i][10]+"]"+data[i][11]+"号"; //文号
                String wenzhong = data[i][8]; //文种
                // Both timestamps are converted from the Chinese year-month-day-hour-minute
                // pattern to yyyy-MM-dd by DateTime.formatDate.
                String nigaoshijian = DateTime.formatDate(data[i][2],"yyyy年MM月dd日HH时mm分","yyyy-MM-dd"); //拟稿时间
                String banjieshijian = DateTime.formatDate(data[i][3],"yyyy年MM月dd日HH时mm分","yyyy-MM-dd"); //办结时间
                // Nothing in this method fills these two values, so sftw and fwzl are always
                // exported as empty elements.
                String shifoutuiwen = "";
                String fawenzhiliang = "";

                int gwstatus = IncString.formatInt(data[i][4]); //当前状态
                String gwtable = data[i][12]; //用来判断gwid在哪个表中
                // Only rows from the RunOffice table with a status other than 6 lose their end
                // time. Rows from any other table keep the sendtime column as their end time,
                // whatever their status.
                if (gwtable.equals(tab.get("gwlist", "RunOffice")) && gwstatus != 6) {
                    banjieshijian = "";
                }

                MyHash hash_temp = new MyHash();
                hash_temp.setIgnoreCase("gwid", gwid); //公文ID
                hash_temp.setIgnoreCase("nwdw", deptname); //拟稿单位
                hash_temp.setIgnoreCase("gwbt",title); //标题
                hash_temp.setIgnoreCase("ngr", writer); //拟稿人
                hash_temp.setIgnoreCase("wh", wenhao); //文号
                hash_temp.setIgnoreCase("jjcd",jjcd); //紧急程度
                hash_temp.setIgnoreCase("wz", wenzhong); //文种
                hash_temp.setIgnoreCase("sftw",shifoutuiwen); //是否拖尾
                hash_temp.setIgnoreCase("ngsj",nigaoshijian); //拟稿时间
                hash_temp.setIgnoreCase("fwzl", fawenzhiliang); //"发文质量"
                hash_temp.setIgnoreCase("sjbjsj",banjieshijian); //"实际办结时间

                returnDataArrayList.add(i,hash_temp);
            }
        }
        break;
        case 2:
        //收文统计
        Hashtable depthash = new Hashtable();
        Hashtable chengbanbumen = new Hashtable();
        Hashtable chongshechengbanbumen = new Hashtable();
        // These seven names fill columns 5 to 11 in order, so the planned completion date
        // deallimit is column 6 and the source unit laiwendanwei is column 11.
        controlnames = "laiwen_date,deallimit,tab_fawen_huanji,laiwenzihao,tab_shouwenfenlei_zihao,bh,laiwendanwei";
        wherewql = " sortnum=0";
        orderby = "";

        data = gwtotal.getGwDataArray(2, gwlistfields, controlnames,wherewql,orderby, -1, starttime,endtime);

        // The three lookup tables are keyed by gwid and are fetched once for the whole date range,
        // not once per row. The last argument of getChengbanbumenHash, 1 or 2, selects the normal
        // or the reset main-department table.
        depthash = gwtotal.getHandlerHash(2, starttime,endtime); //协办部门hash
        chengbanbumen = gwtotal.getChengbanbumenHash(starttime,endtime,this,gwtotal,1);//承办部门hash

        chongshechengbanbumen = gwtotal.getChengbanbumenHash(starttime,endtime,this,gwtotal,2); //重设承办部门hash

        if( data != null){
            int data_length = data.length;
            for(int i=0; i < data_length;i++){
                String gwid = data[i][0]; //公文id
                String zhubanbumen = ""; //主办部门
                String title = data[i][1]; //公文标题
                String laiwenriqi = data[i][5]; //来文日期
                String banjieriqi = data[i][6]; //办结日期
                String jinjichendu = data[i][7]; //紧急程度
                String laiwenzihao = data[i][8]; //来文字号
                String laiwenjibie = data[i][9]; //来文级别
                String banwenbianhao = data[i][10]; //办文编号(文件编号)
                String laiwendanwei = data[i][11]; //来文单位
                String shifouchaoshi = ""; //是否超时办理
                String banjieshijian = DateTime.formatDate(data[i][3],"yyyy年MM月dd日HH时mm分","yyyy-MM-dd"); //实际办结时间
                int gwstatus = IncString.formatInt(data[i][4]); //当前状态
                // Starts as the numeric status as text, but every branch of the if/else below
                // assigns a new value.
                String shifouanshi = gwstatus+"";
                String gwtable = data[i][12]; //用来判断gwid在哪个表中
                String cszbbm = "";
                String deptlist = ""; //协办部门列表
                String gwtype = "";

                //协作部门hash列表
                try {
                    // A gwid with no entry makes get return null, so toString throws and the catch
                    // sets an empty string. The same happens in the two lookups below.
                    deptlist = depthash.get(gwid).toString();
                } catch (Exception eee) {
                    deptlist = "";
                }

                //主办部门hash列表
                try {
                    zhubanbumen = chengbanbumen.get(gwid).toString();
                } catch (Exception eee) {
                    zhubanbumen = "";
                }

                //重设承办部门列表
                try {
                    cszbbm = chongshechengbanbumen.get(gwid).toString();
                } catch (Exception ex) {
                    cszbbm = "";
                }
                // A non-empty reset department replaces the main department before the assisting
                // list and the document type are derived from it.
                if(!cszbbm.equals("")){ //如果重设承办部门不空,用之
                    zhubanbumen = cszbbm;
                }

                // The assisting list is recomputed from the chosen main department and the raw
                // list, and the result replaces deptlist.
                deptlist = gwtotal.getXiebanbumen(zhubanbumen,deptlist);

                // Dates are compared as strings, which orders correctly only when both are in the
                // same zero-padded yyyy-MM-dd form. For example, a planned day 10 against an
                // actual day 12 of the same month gives compareTo < 0, so the row is marked 未按时.
                // An empty planned date always counts as 按时.
                if(gwtable.equals(tab.get("gwlist", "RunOffice"))){
                    if (gwstatus == 6) {
                        if (!this.isEmptyVal(banjieriqi)) {
                            if (banjieriqi.compareTo(banjieshijian) < 0) {
                                shifouanshi = "未按时";
                            }
                            else {
                                shifouanshi = "按时";
                            }
                        }
                        else {
                            shifouanshi = "按时";
                        }
                    }
                    else { //未办结的公文
                        banjieshijian = ""; //清空未办结的公文的实际办结时间
                        if (this.isEmptyVal(banjieriqi)) { //未设置办结日期,直接显示办理中
                            shifouanshi = "办理中";
                        }
                        else {
                            //设置了办结日期,再判断是否超时
                            if (banjieriqi.compareTo(Md5.date("yyyy-MM-dd")) < 0) {
                                shifouchaoshi = "超时";
                                shifouanshi = "";
                            }
                            else {
                                shifouanshi = "办理中";
                            }
                        }
                    }
                }else{
                    // Rows outside the RunOffice table are judged as finished whatever their
                    // status: the planned date is compared with the sendtime-based end time.
                    if (!this.isEmptyVal(banjieriqi)) {
                        if (banjieriqi.compareTo(banjieshijian) < 0) {
                            shifouanshi = "未按时";
                        }
                        else {
                            shifouanshi = "按时";
                        }
                    }
                    else {
                        shifouanshi = "按时";
                    }
                }

                //主办部门为空表示为阅件
                if(zhubanbumen.equals("")){
                    gwtype = "阅件";
                }else{
                    gwtype = "办件";
                }

                MyHash hash_temp = new MyHash();
                hash_temp.setIgnoreCase("gwid", gwid);
                hash_temp.setIgnoreCase("zbbm", zhubanbumen); //主办部门
                hash_temp.setIgnoreCase("gwbt", title); //公文标题
                hash_temp.setIgnoreCase("lwrq", laiwenriqi); //来文日期
                hash_temp.setIgnoreCase("bjrq", banjieriqi); //办结日期 计划办理日期
                hash_temp.setIgnoreCase("jjcd", jinjichendu); //紧急程度
                hash_temp.setIgnoreCase("lwzh", laiwenzihao); //来文字号
                hash_temp.setIgnoreCase("lwjb", laiwenjibie); //来文级别
                hash_temp.setIgnoreCase("bwbh", banwenbianhao); //办文编号
                hash_temp.setIgnoreCase("lwdw", laiwendanwei); //来文单位
                hash_temp.setIgnoreCase("sfcs",shifouchaoshi); //是否超时
                hash_temp.setIgnoreCase("sjbjsj", banjieshijian); //实际办结时间
                hash_temp.setIgnoreCase("sfas", shifouanshi); //是否按时办理
                hash_temp.setIgnoreCase("xbbm", deptlist); //协办部门
                hash_temp.setIgnoreCase("gwlx", gwtype); //gwlx 公文类型，阅件,办件
                returnDataArrayList.add(i,hash_temp);
            }
        }
        break;
        case 3:
        //任务
        data = gwtotal.getMissionTaskData(starttime,endtime,wherewql);
        if( data != null){
            int data_length = data.length;
            for(int i=0; i < data_length;i++){
                // Each task row must have at least 31 columns, since columns up to index 30 are
                // read.
                String taskid = data[i][1]; //任务编号
                String mtype = data[i][29]; //任务类型
                String enddate = data[i][13]; //截止日期
                String taskname = data[i][2]; //任务名称
                String deptname = data[i][28]; //责任单位
                String finishdate = IncString.formatNull(data[i][30]); //办结日期
                // When column 30 is empty, the finish date falls back to column 20, which is cut
                // from yyyy-MM-dd HH:mm:ss down to yyyy-MM-dd so it compares with enddate as a
                // string.
                if (finishdate.equals("")) {
                    finishdate = DateTime.formatDate(data[i][20], "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                }
                int finishflag  = IncString.formatInt(data[i][26]); //是否结束的标志
                String chaoshi = "";
                String wanchengqingkuang = ""; //完成情况
                // Only a flag of exactly 1 counts as finished. A finished task without a finish
                // date is reported as 按时办结, and one whose deadline sorts before its finish date as
                // 未按时办结.
                if (finishflag == 1) {
                    wanchengqingkuang = "已办结";
                    if (!this.isEmptyVal(finishdate)) {
                        if (enddate.compareTo(finishdate) < 0) {
                            chaoshi = "未按时办结";
                        }
                        else {
                            chaoshi = "按时办结";
                        }
                    }
                    else {
                        chaoshi = "按时办结";
                    }
                }
                else {
                    wanchengqingkuang = "未办结";
                    // An unfinished task is 办理中 until its deadline has passed, then 未按时办结.
                    if (this.isEmptyVal(enddate) || enddate.compareTo(Md5.date("yyyy-MM-dd")) >= 0) {
                        chaoshi = "办理中";
                    }
                    else {
                        chaoshi = "未按时办结";
                    }
                }
                MyHash hash_temp = new MyHash();
                hash_temp.setIgnoreCase("rwbh", taskid); //任务编号
                hash_temp.setIgnoreCase("rwlx", mtype); //任务类型
                hash_temp.setIgnoreCase("jzrq",enddate); //截止日期
                hash_temp.setIgnoreCase("rwmc",taskname); //任务名称
                hash_temp.setIgnoreCase("bjrq",finishdate); //办结日期
                hash_temp.setIgnoreCase("zrdw",deptname); //责任单位
                hash_temp.setIgnoreCase("sfcs",chaoshi); //是否超时
                hash_temp.setIgnoreCase("wcqk",wanchengqingkuang); //完成情况
                returnDataArrayList.add(i,hash_temp);
            }
        }
        break;
        case 4:
        // The empty Hashtable is replaced at once by getSystemTotalInfo, and the system names are
        // looked up there by the sysid text.
        Hashtable hash = new Hashtable(); //获取系统名称
        hash = gwtotal.getSystemTotalInfo();
        //data[i][0] sysid
        //data[i][1] ename
        //data[i][2] cname
        //data[i][3] 所属部门
        //data[i][4] 登陆时间
        //data[i][5] ip

        data = gwtotal.getLogInfoData(starttime,endtime);
        if( data != null){
            int data_length = data.length;
            for(int i=0; i < data_length;i++){
                String sysid = data[i][0];
                String sysname = "";
                String ename = data[i][1];
                String cname = data[i][2];
                String deptname = data[i][3];
                // The login time is reformatted only when it is in the 14-digit compact form. Any
                // other value is exported as it is.
                String logtime = getDateStr(data[i][4]);
                String ip = data[i][5];
                try {
                    // A sysid with no entry in the table gives a null from get, and the caught
                    // exception leaves the system name empty.
                    sysname = hash.get(String.valueOf(sysid)).toString();
                } catch (Exception eo) {
                    sysname = "";
                }
                MyHash hash_temp = new MyHash();
                hash_temp.setIgnoreCase("xtid", sysid); //系统id
                hash_temp.setIgnoreCase("xtmc", sysname); //系统名称
                hash_temp.setIgnoreCase("dlzh",ename); //登陆账户
                hash_temp.setIgnoreCase("dlr",cname); //登录者
                hash_temp.setIgnoreCase("dlsj",logtime); //登陆时间
                hash_temp.setIgnoreCase("dlrbm",deptname); //登录者部门
                hash_temp.setIgnoreCase("dlrip",ip); //登录者ip
                returnDataArrayList.add(i,hash_temp);
            }
        }
        break;
        default:
            break;
        }
        return returnDataArrayList;
    }

    /**
     * 获取统计信息
     * @param xmlfile  导出的路径及文件名称 如 c://test.xml
     * @param year     年份
     * @param month    月
     * @throws Exception
     */
    public void getTotalDataXML(String xmlfile,int year, int month) throws Exception{
        // The month is padded to two digits, and the range always runs from day 01 to day 31 as
        // text. For example, year Y with month 3 gives Y-03-01 to Y-03-31, and the same day 31 is
        // used for every month.
        getTotalDataXML(xmlfile,year + "-"
                        + (month >= 10 ? month + "" : "0" + month) +
                        "-01",
                        year + "-"
                         + (month >= 10 ? month + "" : "0" + month) +
                         "-31");
    }
    /**
     * 获取统计信息
     * @param xmlfile  导出的路径及文件名称
     * @param startdate 开始日期
     * @param enddate   结束日期
     * @throws Exception
     */
    public void getTotalDataXML(String xmlfile,String startdate,String enddate) throws Exception{

        String xmlrow = "";
        BufferedWriter bw = null;
        OutputStreamWriter osw = null;
        FileOutputStream fos = null;
        boolean completed = false;
        // Cleared before any write so that the check in finally sees only failures from this
        // export.
        writeFailed = false;
        try{
            // The file is overwritten, so each export holds a single XML header and root element.
            fos = new FileOutputStream(xmlfile,false);
            osw = new OutputStreamWriter(fos, "gb2312");
            bw = new BufferedWriter(osw);
            // The declared encoding matches the gb2312 writer opened above, so a parser reads the
            // bytes with the charset they were written in.
            this.writeXML(bw,"<?xml version=\"1.0\" encoding=\"gb2312\"?>" + "<root>"); //写入xml文件头，并拼装xml文件根目录
            // Only the year and month of the start date are written, as yyyy-MM, through the same
            // nested Md5.formatDate calls used in getDateStr.
            this.writeXML(bw,"<date>" + Md5.formatDate(Md5.formatDate(startdate,"yyyy-MM-dd"),"yyyy-MM") + "</date>");
            int tjtypes_len = 0;
            if(tjtypes != null){
                tjtypes_len = tjtypes.length;
                for(int i=0; i < tjtypes_len;i++){
                    /**
                     *1-发文；2-收文；3-任务台帐；4-使用统计
                     */
                    int typevalue = IncString.formatInt(tjtypes[i][0]);
                    ArrayList data_temp = null;
                    int data_temp_len = 0;
                    switch(typevalue){
                        case 1:
                            data_temp = this.getDataArrayList(1,startdate,enddate);
                            if(data_temp != null){
                                data_temp_len = data_temp.size();
                                // The length attribute is the number of rows that follow.
                                // getDataArrayList never returns null, so every known type writes
                                // a table element, even when it has zero rows.
                                this.writeXML(bw,"<table tablename=\"t_tjyb_fwtj\" length=\"" + data_temp_len + "\">");
                                this.writeXML(bw,"<data>");
                                for(int j=0; j <data_temp_len; j++){
                                    xmlrow = "";
                                    MyHash data_hash = (MyHash)data_temp.get(j);
                                    xmlrow += "<row>";
                                    xmlrow += "<gwid>" + data_hash.get("gwid") + "</gwid>";
                                    xmlrow += "<nwdw>" + xmlText(data_hash.get("nwdw")) + "</nwdw>";
                                    // Titles go into CDATA; departments, drafters and document
                                    // numbers are escaped; the other fields are written as they are.
                                    xmlrow += "<gwbt><![CDATA[" + data_hash.get("gwbt") + "]]></gwbt>";
                                    xmlrow += "<ngr>" + xmlText(data_hash.get("ngr")) + "</ngr>";
                                    xmlrow += "<wh>" + xmlText(data_hash.get("wh")) + "</wh>";
                                    xmlrow += "<jjcd>" + data_hash.get("jjcd") + "</jjcd>";
                                    xmlrow += "<wz>" + data_hash.get("wz") + "</wz>";
                                    xmlrow += "<sftw>" + data_hash.get("sftw") + "</sftw>";
                                    xmlrow += "<ngsj>" + data_hash.get("ngsj") + "</ngsj>";
                                    xmlrow += "<fwzl>" + data_hash.get("fwzl") + "</fwzl>";
                                    xmlrow += "<sjbjsj>" + data_hash.get("sjbjsj") + "</sjbjsj>";
                                    xmlrow += "</row>";

                                    this.writeXML(bw,xmlrow);

                                }
                                this.writeXML(bw,"</data>");
                                this.writeXML(bw,"</table>");
                            }
                            break;
                        case 2:
                            data_temp = this.getDataArrayList(2,startdate,enddate);
                            int data_temp_2_len = 0;
                            if(data_temp != null){
                                data_temp_2_len = data_temp.size();
                                this.writeXML(bw,"<table tablename=\"t_tjyb_swtj\" length=\"" + data_temp_2_len + "\">");
                                this.writeXML(bw,"<data>");
                                for(int j=0; j <data_temp_2_len; j++){
                                    xmlrow = "";
                                    MyHash data_hash = (MyHash)data_temp.get(j);
                                    xmlrow += "<row>";
                                    xmlrow += "<gwid>" + data_hash.get("gwid") + "</gwid>";
                                    // Department, title, reference number, source unit and
                                    // assisting-department values are wrapped in CDATA so that
                                    // markup characters in them do not break the XML. The
                                    // remaining values are written as they are.
                                    xmlrow += "<zbbm><![CDATA[" + data_hash.get("zbbm") + "]]></zbbm>";
                                    xmlrow += "<gwbt><![CDATA[" + data_hash.get("gwbt") + "]]></gwbt>";
                                    xmlrow += "<lwrq>" + data_hash.get("lwrq") + "</lwrq>";
                                    xmlrow += "<bjrq>" + data_hash.get("bjrq") + "</bjrq>";
                                    xmlrow += "<jjcd>" + data_hash.get("jjcd") + "</jjcd>";
                                    xmlrow += "<lwzh><![CDATA[" + data_hash.get("lwzh") + "]]></lwzh>";
                                    xmlrow += "<lwjb>" + data_hash.get("lwjb") + "</lwjb>";
                                    xmlrow += "<bwbh>" + data_hash.get("bwbh") + "</bwbh>";
                                    xmlrow += "<lwdw><![CDATA[" + data_hash.get("lwdw") + "]]></lwdw>";
                                    xmlrow += "<sfcs>" + data_hash.get("sfcs") + "</sfcs>";
                                    xmlrow += "<sjbjsj>" + data_hash.get("sjbjsj") + "</sjbjsj>";
                                    xmlrow += "<sfas>" + data_hash.get("sfas") + "</sfas>";
                                    xmlrow += "<xbbm><![CDATA[" + data_hash.get("xbbm") + "]]></xbbm>";
                                    xmlrow += "<gwlx>" + data_hash.get("gwlx") + "</gwlx>";
                                    xmlrow += "</row>";

                                    this.writeXML(bw,xmlrow);
                                }
                                this.writeXML(bw,"</data>");
                                this.writeXML(bw,"</table>");
                            }
                            break;
                        case 3:
                            data_temp = this.getDataArrayList(3,startdate,enddate);
                            int data_temp_3_len = 0;
                            if(data_temp != null){
                                data_temp_3_len = data_temp.size();
                                // The task table is written under the name t_tjyb_rwbl, which the
                                // class javadoc does not list. Only the responsible unit is
                                // escaped; the task name goes into CDATA.
                                this.writeXML(bw,"<table tablename=\"t_tjyb_rwbl\" length=\"" + data_temp_3_len + "\">");
                                this.writeXML(bw,"<data>");
                                for(int j=0; j <data_temp_3_len; j++){
                                    xmlrow = "";
                                    MyHash data_hash = (MyHash)data_temp.get(j);
                                    xmlrow += "<row>";
                                    xmlrow += "<rwbh>" + data_hash.get("rwbh") + "</rwbh>";
                                    xmlrow += "<rwlx>" + data_hash.get("rwlx") + "</rwlx>";
                                    xmlrow += "<jzrq>" + data_hash.get("jzrq") + "</jzrq>";
                                    xmlrow += "<rwmc><![CDATA[" + data_hash.get("rwmc") + "]]></rwmc>";
                                    xmlrow += "<bjrq>" + data_hash.get("bjrq") + "</bjrq>";
                                    xmlrow += "<zrdw>" + xmlText(data_hash.get("zrdw")) + "</zrdw>";
                                    xmlrow += "<sfcs>" + data_hash.get("sfcs") + "</sfcs>";
                                    xmlrow += "<wcqk>" + data_hash.get("wcqk") + "</wcqk>";
                                    xmlrow += "</row>";
                                    this.writeXML(bw,xmlrow);
                                }
                                this.writeXML(bw,"</data>");
                                this.writeXML(bw,"</table>");
                            }
                            break;
                        case 4:
                            data_temp = this.getDataArrayList(4,startdate,enddate);
                            int data_temp_4_len = 0;
                            if(data_temp != null){
                                data_temp_4_len = data_temp.size();
                                // The login table escapes only the person name and the department.
                                // The account, system name, time and IP are written as they are.
                                this.writeXML(bw,"<table tablename=\"t_tjyb_xtsytj\" length=\"" + data_temp_4_len + "\">");
                                this.writeXML(bw,"<data>");
                                for(int j=0; j <data_temp_4_len; j++){
                                    xmlrow = "";
                                    MyHash data_hash = (MyHash)data_temp.get(j);
                                    xmlrow += "<row>";
                                    xmlrow += "<xtid>" + data_hash.get("xtid") + "</xtid>";
                                    xmlrow += "<xtmc>" + data_hash.get("xtmc") + "</xtmc>";
                                    xmlrow += "<dlzh>" + data_hash.get("dlzh") + "</dlzh>";
                                    xmlrow += "<dlr>" + xmlText(data_hash.get("dlr")) + "</dlr>";
                                    xmlrow += "<dlsj>" + data_hash.get("dlsj") + "</dlsj>";
                                    xmlrow += "<dlrbm>" + xmlText(data_hash.get("dlrbm")) + "</dlrbm>";
                                    xmlrow += "<dlrip>" + data_hash.get("dlrip") + "</dlrip>";
                                    xmlrow += "</row>";
                                    this.writeXML(bw,xmlrow);
                                }
                                this.writeXML(bw,"</data>");
                                this.writeXML(bw,"</table>");

                            }
                            break;
                    }


                }
            }
            // Set only when every table has been generated without an exception, so the check in
            // finally can tell a completed export from one that was already failing.
            completed = true;
        }catch(Exception ex){
            ex.printStackTrace();
            // The exception is rethrown unchanged. Because completed is still false, the finally
            // block adds no IOException of its own, and this exception reaches the caller.
            throw(ex);
        }finally{
            // This runs even after an exception, so the root element is closed whatever was
            // written. If opening the file failed, bw is still null; writeXML catches the
            // resulting exception and returns false.
            this.writeXML(bw,"</root>");
            // The root element is written before closing, so it lands in the buffer and is flushed
            // by closeBufferedWriter. A false result here, like a set writeFailed flag, turns a
            // completed export into an IOException naming the file.
            boolean closed = closeBufferedWriter(bw,osw,fos);
            if (completed && (writeFailed || !closed)) {
                throw new IOException("导出文件写入失败: " + xmlfile);
            }
        }
    }


    public static void main(String[] args) throws Exception {
    }
}
