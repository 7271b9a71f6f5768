/*
 * Handles meeting-room booking data: it reads lookup lists, rooms, services, attendees, advice and
 * attachments with SQL run through the inherited query helpers, and it writes replies, calendar
 * entries and notification mail. Comma-separated id strings from callers go through idList before
 * they are placed in IN lists, and free text has its quotes doubled. checkHyList adds room,
 * company and service filters to the overlap clause from getBeginEndDateSql to find clashing
 * bookings. Mail sending loads a booking, renders a FreeMarker template from a given directory,
 * keeps CalendarInfo rows in step and mails attendees and service managers. setAppRealPath must be
 * called before execReturnMsg, which builds its DataAdmin objects from that path.
 */
package com.hr.meeting;

import com.hr.basic.ItemVar;
import com.hr.data.SubReadDataOP;
import com.hr.dataAdmin.DataAdmin;
import com.hr.oa.MailControl;
import com.hr.oa.ManagerOfDept;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.FreeMarkerUtil;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class HyGlOP extends BaseDataOP {

    public static int hyydtype = 1;//预定会议

    /**
     * Base directory holding the DataAdmin XML descriptors; it stays null until setAppRealPath is
     * called.
     */
    private String appRealPath = null;
    
    /**
     * Control-name prefixes in selectvalue; each company's list is stored under prefix plus "_"
     * plus company id.
     */
    public static String tab_hyslc="tab_hyslc";
    public static String tab_hyslx="tab_hyslx";//会议类型
    public static String tab_hyszyx ="tab_hyszyx";//重要性程度

    public HyGlOP(Object p) {
        super(p);
    }

    public String[][] getHysArea(int companyId) {
        // For example, company 1 reads the control "tab_hyslc_1".
        return getTabArray(tab_hyslc + "_" + companyId);
    }

    public String[][] getHYTypeInfo(int companyId) {
        return getTabArray(tab_hyslx + "_" + companyId);
    }

    public String[][] getHYZYXInfo(int companyId) {
        return getTabArray(tab_hyszyx + "_" + companyId);
    }

    /**
     * 从selectvalue中获取信息
     * @param controlname
     * @return
     */
    public String[][] getTabArray(String controlname) {
        // Returns rows of value, display text and by2, sorted by by1; doubling quotes keeps the
        // control name inside its string literal.
        String sql = "select ctrlvalue,textlist,by2 from selectvalue where ctrlname='" + controlname.replace("'", "''") + "' order by by1";
        return queryRowAndCol(sql);
    }

    /**
     * Keeps only tokens that are whole integers and blanks the rest but keeps every comma, so " 3,
     * x,5" becomes "3,,5".
     */
    private static String idList(String ids) {
        StringBuilder sb = new StringBuilder();
        String[] parts = ids.split(",", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            String p = parts[i].trim();
            if (p.matches("-?\\d+")) {
                sb.append(p);
            }
        }
        return sb.toString();
    }

    public void setAppRealPath(String _appRealPath) {
        this.appRealPath = _appRealPath;
    }

    /**
     * 角色：
     * 经办人或申请人：0
     * 部门领导：1
     * 管理部门：2
     * 高管：3
     * 总经理：4
     * @param userId
     */
    public int getRole(int userId) {
        // The checks run in a fixed order and the first match wins, so a meeting administrator who
        // is also a department manager gets 2, not 1; a user who matches nothing keeps 0.
        SubReadDataOP sub = new SubReadDataOP(pool);
        int roleid = 0;

        if (sub.queryOneItemPermit(ItemVar.meetingServiceCn, ItemVar.meetingVerify, ItemVar.permitName, userId)) { //会议管理员
        	roleid=2;
        } else if (sub.queryOneItemPermit(ItemVar.meetingServiceCn, "总经理", ItemVar.permitName, userId)) {//总经理
        	roleid=4;
        } else if (new ManagerOfDept(pool).ifDeptManager(userId)) {
            roleid=1;
        } else if (sub.queryOneItemPermit(ItemVar.meetingServiceCn, "高管", ItemVar.permitName, userId)) {//高管
        	roleid=3;
        }

        return roleid;
    }
    
    /**
     * 获取用户公司ID
     * @param op
     * @param userId
     * @return
     */
    public static int getCompanyId(BaseDataOP op, int userId){
        // Every user maps to company 1; execReturnMsg stores this value as the writing company.
        return 1;
    }

    /**
     * 获取会议室
     */
    public String getHysNames(String hysids) {
        String hysname = "";

        // Null or blank input returns an empty string; otherwise the room names are joined with
        // ";" in the order the query returns them.
        if (hysids != null && !hysids.trim().equals("")) {
            String[][] values = queryRowAndCol("select hysname from hysInfo where id in(-1" + idList(hysids)+"-1)");
            int len = values != null ? values.length : 0;

            for (int i = 0; i < len; i++) {
                if (i == 0) {
                    hysname = values[i][0];
                } else {
                    hysname = hysname + ";" + values[i][0];
                }
            }
        }

        return hysname;
    }

    /**
     * 获取审核意见或反馈意见
     * @param hyid
     * @param flag
     * @return
     */
    public String[][] getHyAdviceInfo(int hyid,int flag){
        // flag separates kinds of opinion, and execReturnMsg stores attendee feedback with flag 2;
        // the newest entries come first.
        String sql="SELECT advicecontent,adddate,writeuser FROM hyAdviceInfo where hyid="+hyid+" and flag="+flag+" order by adddate desc";
        return queryRowAndCol(sql);
    }

    public void addHyAttach(int hyid,String sessionid){
       // Links attachments uploaded under this session that have no meeting yet (hyid below 1) to
       // the booking, so call it once the booking id is known.
       String sql="update hyAttachment set hyid=? where sessionid=? and hyid<1";
        ExecSql(sql, new String[]{String.valueOf(hyid), sessionid});
    }
    
    /**
     * 获取会议附件信息
     * @param hyid
     * @return
     */
    public String[][] getHyAttachInfo(int hyid,int flag){
        String sql="SELECT upfilename,savefilename,filesize FROM hyAttachment where hyid="+hyid+" and flag="+flag;
        return queryRowAndCol(sql);
    }

    private String trimCommas(String serviceids){
        // Strips at most one leading and one trailing comma, so ",3,5," becomes "3,5"; null or
        // blank input gives null, which callers treat as "no services".
        if (serviceids != null && !serviceids.trim().equals("")) { //去掉serviceids中的前尾","
            if (serviceids.startsWith(",")) {
                serviceids = serviceids.substring(1);
            }

            if (serviceids.endsWith(",")) {
                serviceids = serviceids.substring(0, serviceids.length() - 1);
            }
            return serviceids;
        }
        return null;
    }

    public String getHyServiceNames(String serviceids) {
        String hyservicename = "";
        serviceids=trimCommas(serviceids);

        if (serviceids != null && !serviceids.trim().equals("")) {
            // Service names are joined with ";"; when no ids remain the method returns an empty
            // string.
            String[][] values = queryRowAndCol("select hysservicename from hysServiceInfo where id in(" + idList(serviceids) +
                    ")");
            int len = values != null ? values.length : 0;

            for (int i = 0; i < len; i++) {
                if (i == 0) {
                    hyservicename = values[i][0];
                } else {
                    hyservicename = hyservicename + ";" + values[i][0];
                }
            }
        }

        return hyservicename;
    }

    public static String getBeginEndDateSql(String dbstartField, String dbendField, String startdate,
                                            String enddate) {
        // A start given as a date only is widened to the start of that day.
        if (startdate.indexOf(":") == -1) {
            startdate += " 00:00:00";
        }

        if (enddate.indexOf(":") == -1) {
            // A date-only end gets " 24:60:60", which as text sorts after any real time on that
            // day, so the whole day is covered.
            enddate += " 24:60:60";
        }

        // The extra "0" makes the start text compare just above an equal stored value, so a
        // booking that starts at exactly the same moment satisfies the first clause below.
        startdate += "0";

        startdate = startdate.replace("'", "''");
        enddate = enddate.replace("'", "''");

        // Flags a clash when an existing booking spans the requested start, spans the requested
        // end, or lies wholly inside the range; all comparisons are strict, so touching ends do
        // not clash.
        return
                "((" + dbstartField + "<'" + startdate + "' and " + dbendField + ">'" + startdate + "')" +
                " or" +
                " (" + dbstartField + "<'" + enddate + "' and " + dbendField + ">'" + enddate + "')" + " or" +
                " (" + dbstartField + ">'" + startdate + "' and " + dbendField + "<'" + enddate + "')" + " )";
    }

    /**
     * 校验会议安排时间是否与已有会议时间有冲突
     *
     * @param hysid  会议室ID
     * @param startdate 开始时间
     * @param enddate  结束时间
     * @return 冲突的会议记录
     */
    public String[][] checkHyList(int hyid,int hysid, String hyserviceids, String startdate,
                                  String enddate) {
        // Passes no company filter.
        return checkHyList(hyid,hysid, hyserviceids, startdate, enddate, null);
    }
    
    public String[][] checkHyList(int hyid,int hysid, String hyserviceids, String startdate,
            String enddate,String shipinCompany) {
        // The inner joins drop bookings that lack a matching room, user or department row; a
        // positive hyid excludes the booking being edited, and a hysid of 0 or less searches every
        // room.
        String sql =
                "select hy.id,hy.hysubject,hy.hysid,hy.hystartdate,hy.hyenddate,hy.writeuser,hy.writeuserdept,hys.hysname,u.name,d.name,hy.hyserviceids"+
                " from hysydinfo hy" +
                " join(select id,hysname from hysinfo) hys on hys.id=hy.hysid" +
                " join(select id,name from UserInfo) u on u.id=hy.writeuser"+
                " join(select id,name from DeptInfo) d on d.id=hy.writeuserdept"+
                " where " +
                getBeginEndDateSql("hy.hystartdate", "hy.hyenddate", startdate, enddate) +
                (hyid > 0 ? (" and hy.id<>" + hyid) : "") + (hysid > 0 ? (" and hy.hysid=" + hysid) : "");
     
               String[][] msg=null;
                if(shipinCompany!=null&&!shipinCompany.equals("")){
                	// Wraps by5 in commas so each id matches only as a whole element; the
                	// concatenation operator depends on the configured database type.
                	String fieldname=  (ConfigInfo.currentDBType == 2) ?"(','+hy.by5+',')":"(',' || hy.by5 || ',')";
                	 String[] shipinCompanys=Md5.split(shipinCompany, ",");
                	   String _sql=null;
                	   for(int i=0;i<shipinCompanys.length;i++){
                		   String shipincompanyid=shipinCompanys[i].replace("'", "''");
                		   if(_sql==null){
                			   // Company ids are ORed, so a booking that shares any one company
                			   // counts as a clash.
                			   _sql=fieldname+" like '%,"+shipincompanyid+",%'";
                		   }else{
                			   _sql+=" or "+fieldname+" like '%,"+shipincompanyid+",%'";
                		   }
                	   }
                	   if(_sql!=null){
                		   sql=sql+"and ("+_sql+")";
                	   }
                }
                
               if(hyserviceids!=null&&!hyserviceids.equals("")){
                   // Each service entry has the form "id:count", and only the id part goes into
                   // the filter.
                   String[] services = Md5.split(hyserviceids, ",");
                   String fieldname=  (ConfigInfo.currentDBType == 2)?"(','+hy.hyserviceids+',')":"(',' || hy.hyserviceids || ',')";
                   String _sql=null;
                   for(int i=0;i<services.length;i++){
                       String[] temp = Md5.split(services[i], ":");
                       String sySerid = temp[0].replace("'", "''");
                       IncString.formatNull(temp[1],0);
                       if(_sql==null){
                           _sql=fieldname+" like '%,"+sySerid+",%'";
                       }else{
                           _sql+=" or "+fieldname+" like '%,"+sySerid+",%'";
                       }
                   }
                   if(_sql!=null){
                       sql=sql+"and ("+_sql+")";
                   }
                   msg = queryRowAndCol(sql);
                   //冲突会议数少于所选服务的最小可用数量时视为无冲突
                   try {
                       // Clashes are ignored while there are fewer of them than the smallest
                       // count, e.g. "3:2,7:5" gives 2, so a single clashing booking returns an
                       // empty result.
                       int len = msg == null ? 0 : msg.length;
                       int syCount = Integer.MAX_VALUE;
                       for(int j=0;j<services.length;j++){
                           String[] temp = Md5.split(services[j], ":");
                           String sySerid = temp[0];
                           int syby1 = IncString.formatNull(temp[1],0);
                           syCount = Math.min(syCount, syby1);
                       }
                       if(len < syCount){
                           msg = new String[0][0];
                       }
                   } catch (Exception ex) {}
               }else{
                   // With no services, every overlapping booking found is returned.
                   msg = queryRowAndCol(sql);
               }

        return msg;
    }

    public String[][] getHyServices(int hysid) {
        // A service with no scope belongs to every room; otherwise its scope must contain
        // ",hysid,".
        String sql = "select  id,hysservicename,by1 from hysServiceInfo where (hysscope is null or hysscope='' or hysscope like '%," + hysid + ",%')";
        return queryRowAndCol(sql);
    }

    public String[][] getHysLocation(int companyId) {
        String sql = "select distinct hyslocation from hysInfo where writecompany=" + companyId;
        return queryRowAndCol(sql);
    }

    public String[][] getHysInfoList(int superid, int companyId, String hysLocation) {
        // hysLocation must not be null; an empty value skips the location filter, and rooms are
        // listed in tabindex order.
        String sql =
                "select id,hysname,hysarea,hyslocation,hysrs,hyslxdy,tyyflag,netflag,useflag,bzdesc,auditflag,by1,by2,by3,by4,by5,by6,by7,by8,by9 from hysInfo where superid=" +
                superid + " and writecompany=" + companyId +
                (hysLocation.equals("") ? "" : (" and hyslocation='" + hysLocation.replace("'", "''") + "'")) +
                " order by tabindex";

        return queryRowAndCol(sql);
    }

    public String[][] getHyActorids(int hyid) {
        // Returns one row per attendee: user id, name, flag, reply state and reply code.
        return queryRowAndCol("select hysactor.actorid,u.name,hysactor.flag,hysactor.returnflag,hysactor.returnMsg from hysActorInfo hysactor" +
                             " join(select id,name from " + tab.get("UserInfo", "RunAdmin") + ") u on u.id=hysactor.actorid" + " where hysactor.hyid=" + hyid);
    }

    /**
     * 执行申请人回执
     */
    public void execReturnMsg(int hysqid, int userId, int returnMsg,
                              String advicecontent, String appendsel_receiverids) {
        try {
            // Both DataAdmin objects read their XML descriptors from appRealPath, so
            // setAppRealPath must have been called first.
            DataAdmin ActorInfodata = new DataAdmin(d.addPath(appRealPath,
                    "hysActorInfo.xml"), pool);
            DataAdmin hyadvicedata = new DataAdmin(d.addPath(appRealPath,
                    "hyAdviceInfo.xml"), pool);
            //更新会议接收确认表:hysActorInfo
            String sql =
                    "update hysActorInfo set returnflag=2,returnMsg=" +
                    returnMsg + " where hyid=" + hysqid + " and actorid=" +
                    userId;
            // Marks this user's reply as returned (returnflag 2) with the chosen code; the comment
            // text is then stored as feedback with flag 2.
            this.ExecSql(sql);
            MyList itemvals = new MyList();
            itemvals.set("F_hyid", String.valueOf(hysqid));
            itemvals.set("F_advicecontent", advicecontent);
            itemvals.set("F_flag", "2");
            itemvals.set("F_writeuser", String.valueOf(userId));
            hyadvicedata.insert(itemvals);
            // Extra receivers named in the reply become new attendee rows with flag 1 and
            // returnflag 1, numbered from 1 in tabindex.
            String[] receiverArry = Md5.split(appendsel_receiverids, ",");
            int receiveLen = receiverArry.length;
            MyList actiorvals = new MyList();
            for (int i = 0; i < receiveLen; i++) {
                actiorvals.set("F_hyid", String.valueOf(hysqid));
                actiorvals.set("F_actorid", receiverArry[i]);
                actiorvals.set("F_flag", "1");
                actiorvals.set("F_returnflag", "1");
                actiorvals.set("F_writeuser", String.valueOf(userId));
                actiorvals.set("F_writecompany",
                               "" + HyGlOP.getCompanyId(this, userId));
                actiorvals.set("F_tabindex", String.valueOf(i + 1));
                ActorInfodata.insert(actiorvals);
            }

        } catch (Exception ex) {
            // Any failure is logged and not passed to the caller.
            Log.error("会议回执:execReturnMsg", ex);
        }
    }
    
    /**
     * 统计会议各返回状态的人数
     * 
     * @param hyid
     * @return
     */
    public MyHash getReturnInfoHash(int hyid){
        MyHash hash=new MyHash();
        // Counts only returned replies (returnflag 2), grouped by reply code.
        String sql="SELECT returnmsg,count(id) as returntypecount FROM hysActorInfo WHERE hyid = "+hyid+" and returnflag=2 group by returnmsg";
        String[][] msg=queryRowAndCol(sql);
        for(int i=0;i<msg.length;i++){
            int returnmsg=IncString.formatInt(msg[i][0]);
            int returntypecount=IncString.formatInt(msg[i][1]);
            // For example, rows (1,3) and (2,4) give returnmsg.1=3, returnmsg.2=4 and a running
            // returnmsgsum of 7.
            hash.set("returnmsg."+returnmsg, String.valueOf(returntypecount));
            hash.set("returnmsgsum", String.valueOf(hash.get("returnmsgsum",0) + returntypecount));
        }

        return hash;
    }

    /**
     * 产生会议预定表制单编号
     * @param session
     * @param companyId
     * @param UserId_sess
     * @return
     */
    public String geHhysYdBH(HttpSession session, int companyId,int UserId_sess) {
        // The number is cached in the session, so repeated calls return the same number until the
        // attribute is removed.
        String hysydbh = (String) session.getAttribute("hysydbh");
        if (hysydbh == null) {
            String currYear = Md5.date("yyyy");
            TableIndex ti = new TableIndex(pool);
            int id = ti.getMaxID("hysydInfo_" + companyId + "_" +
                                 currYear);

            // When the yearly counter gives 1 or less, the counter is set up with "2" and this
            // booking uses 1.
            if (id <= 1) {
                ti.sysInfo("hysydInfo_" + companyId + "_" +
                           currYear, "2");
                id = 1;
            }

            String idstr = String.valueOf(id);

            // Zero-pads the counter to five digits, so 42 becomes "00042" after the four-digit
            // year.
            while (idstr.length() < 5) {
                idstr = "0" + idstr;
            }
            hysydbh = currYear + idstr;
            session.setAttribute("hysydbh", hysydbh);
        }
        return hysydbh;
    }

    public String[][] getMeetInfoforMail(int hyid){
        String sql = "select sq.hysubject,hys.hysname,sq.hystartdate,sq.hyenddate,sq.zcridname,sq.zjridname,sq.hytype,sq.hyzycd,sq.hyserviceids,"
             + "sq.otherhyservice,sq.hycontent,u.username,d.deptname,sq.by1,sq.by2,sq.by3,sq.by4,sq.writeuser from hysydInfo sq"
             + " join(select id,name as username from userInfo) u on u.id=sq.writeuser join(select id,name as deptname from deptInfo) d on d.id=sq.writeuserdept join(select id,hysname from hysinfo) hys on hys.id=sq.hysid"
             + " where sq.id=" + hyid + "";
        return queryRowAndCol(sql);
    }

    public void sendMailToMeetActorForThread(final int hyid, final int toUser,final int type,final String hygldir) {
        // The booking row is read on the calling thread before the worker starts, and the worker
        // uses its own HyGlOP instance.
        final String[][] meetinfo=getMeetInfoforMail(hyid);
        Thread t = new Thread(new Runnable() {
            public void run() {
            HyGlOP hyglop = new HyGlOP(null);
            hyglop.sendMailToMeetActor(hyid,toUser,type,hygldir,meetinfo );
            }
        });
        t.start();
    }

    public void sendMailToMeetActor(int hyid, int toUser,int type,String hygldir) {
       sendMailToMeetActor(hyid,toUser,type,hygldir,(String[][])null);
    }

    public void sendMailToMeetActor(int hyid, int toUser,int type,String hygldir,String[][] meetInfo) {

        // When no row is passed, the booking is loaded here; an unknown id sends nothing.
        if(meetInfo==null){
            meetInfo=getMeetInfoforMail(hyid);
        }

        int len    = meetInfo == null ? 0 : meetInfo.length;
        if(len>0){
            try {
                // The indexes follow the column order of the select in getMeetInfoforMail, with 17
                // being the writer's user id.
                String hysydbh=meetInfo[0][14];//编号
                String hysmc=meetInfo[0][1];//会议室名称
                String sqrmc= meetInfo[0][11];//申请人姓名
                String sqrbmmc= meetInfo[0][12];//申请人部门名称
                String hyzt= meetInfo[0][0];//会议主题,
                String lxdh= meetInfo[0][13];//联系电话
                         
                String hylx= meetInfo[0][6];//会议类型
                // Keeps the first 16 characters, dropping seconds from a "yyyy-MM-dd HH:mm:ss"
                // value; a shorter value throws and is caught below.
                String hystarttime= meetInfo[0][2].substring(0,16);//会议开始时间
                String hyendtime= meetInfo[0][3].substring(0,16);//会议结束时间
                String hysj=hystarttime+"至"+hyendtime;
                String zjr= meetInfo[0][5];
                String zcr= meetInfo[0][4];//主持人
                
                String serviceids=trimCommas(meetInfo[0][8]);//会议服务
                String hyfw = "";//会议服务内容
                String qthyfw  = meetInfo[0][9];//其他会议服务
                String hyzyx = meetInfo[0][7];//会议重要性
                String hysqsq = meetInfo[0][15];//会议申请事由描述
                String hyfwqr = meetInfo[0][16];
                String hynr = meetInfo[0][10];//会议主题内容描述
                
                String chry = "";//参加人员
                String []receiverList=null;
    
                String[][]actorArrys=getHyActorids(hyid);
                int _len = actorArrys == null ? 0 : actorArrys.length;
                // toUser -1 mails every attendee; any other value mails only that user.
                if(toUser==-1){
                    receiverList=new String[_len];
                }else{
                    receiverList=new String[]{String.valueOf(toUser)};
                }

                // The attendee list in the mail (chry) names every attendee, even when only one
                // user receives it.
                for (int i = 0; i < _len; i++) {
                    if(toUser==-1){
                        receiverList[i]=actorArrys[i][0];
                    }
                    if (i == 0) {
                        chry = actorArrys[i][1];
                    } else {
                        chry += "、" + actorArrys[i][1];
                    }
                }

                MyHash servcieHash   = new MyHash();//key:管理员Id,value:会议服务内容["电视;文件夹"]
                if (serviceids != null) {
                        String _sql = "select id,hysservicename,managerid from hysServiceInfo where id in(" +
                                      idList(serviceids) + ")";

                        String[][] servcieinfo     = queryRowAndCol(_sql);
                        int servcieinfolen = servcieinfo == null ? 0 : servcieinfo.length;

                        for (int i = 0; i < servcieinfolen; i++) {
                            String _servicename = servcieinfo[i][1];
                            int _servicemanagerid = IncString.formatInt(servcieinfo[i][2]);
                            // Services with a manager are grouped by manager id, so one manager
                            // gets one ";"-joined list.
                            if(_servicemanagerid>0){
                                String _tsval=servcieHash.get(String.valueOf(_servicemanagerid));
                                if(_tsval.equals("")){
                                    _tsval=_servicename;
                                }else{
                                    _tsval+=";"+_servicename;
                                }
                                servcieHash.set(String.valueOf(_servicemanagerid),_tsval);
                            }

                            if (i == 0) {
                               hyfw=_servicename;
                            } else {
                                hyfw += ";" + _servicename;
                            }
                        }
                }

                File templatedir=new File(hygldir);
                FreeMarkerUtil freemarkerutil=new FreeMarkerUtil(templatedir);
                Map map=new HashMap();
                map.put("hysydbh",hysydbh);
                map.put("hysmc",hysmc);
                map.put("sqrmc",sqrmc);
                map.put("sqrbmmc",sqrbmmc);
                map.put("hyzt",hyzt);
                map.put("lxdh", lxdh);
                map.put("hylx", hylx);
                map.put("hysj", hysj);
                map.put("zjr", zjr);
                map.put("zcr", zcr);
                map.put("hyfw", hyfw);
                map.put("qthyfw", qthyfw);
                map.put("hyzyx", hyzyx);
                map.put( "hysqsq", hysqsq);
                map.put("hyfwqr", hyfwqr);
                map.put("hynr", hynr);
                map.put("chry", chry);
                map.put("currEdate", Md5.date("yyyy-MM-dd"));
                map.put("currCdate", Md5.date("yyyy年MM月dd日"));
                
                String title=null;
                String contentstr=null;
                String templename=null;
                if(type==2){//取消
                    title="关于取消会议("+hyzt+")的通知";
                    templename="cancelmeettz.htm";
                    // Deletes the calendar rows created below, whose ids start with "_hyid_"; the
                    // "!" escape makes the underscores match literally and not as LIKE wildcards.
                    String calsql="delete CalendarInfo where id like '!_"+hyid+"!_%' escape '!'";
                    ExecSql(calsql);
                }else{
                    String[] calvals = new String[] {"", hyzt,
    			            hysmc, hystarttime, hyendtime, "5",
    			            "1", "", ""
    		          };
                    for(int kk=0;kk<receiverList.length;kk++){
                        String receiveid=receiverList[kk];
    	              // Calendar ids are "_" + meeting id + "_" + receiver id, which lets a later
    	              // cancellation find them.
    	              String calid="_"+hyid+"_"+receiveid;
    	              calvals[0]=calid;
    	              calvals[7]=receiveid;
    	              calvals[8]=receiveid;
    	              String calsql="insert into CalendarInfo(id,title,place,startdate,enddate,catalogid,priority,userid,writeuserid)"+
    	            						"values(?,?,?,?,?,?,?,?,?)";
    	              ExecSql(calsql, calvals);
                    }
                    templename="meettz.htm";
                    title="会议通知("+hyzt+")";
                }
    
                // Templates are looked up in the hygldir directory, and the map keys must match
                // the template variables.
                contentstr=freemarkerutil.process(templename, map);
                int writeuser=IncString.formatInt(meetInfo[0][17]);
                MailControl mc=new MailControl(pool);
                mc.sendMail(writeuser,receiverList,title,contentstr);

                //新建会议信息，同时发送给服务管理员:
                if(type==1&&toUser==-1){
                        Enumeration en=servcieHash.getKeys();
                        while(en.hasMoreElements()){
                            String mamagerid=(String)en.nextElement();
                            String servicename=servcieHash.get(mamagerid);
                            String mailtitle=hyzt+"会议安排";
                            String mailcontent="兹定于 "+hysj+"在("+hysmc+")召开会议："+hyzt+",需要: "+servicename+" 请您安排!";
                            mc.sendMail(writeuser,new String[]{mamagerid},mailtitle,mailcontent);
                        }
                }
            } catch (Exception ex) {
                // Any error while building or sending is printed and logged; the caller never sees
                // it.
                ex.printStackTrace();
                Log.error(ex);
            }
        }
    }
   
    public String[][] getshipinCompanyInfo(String ids){
    	if(ids!=null&&!ids.equals("")){
    		// Null or empty ids return an empty array without a query.
    		String sql="select id,name from "+tab.get("DeptInfo", "RunAdmin")+" where id in("+idList(ids)+")";
    		return queryRowAndCol(sql);
    	}
    	return new String[0][0];
    }
    public static void main(String[] args){
        HyGlOP hyglop=new HyGlOP(null);
        // Prints the overlap clause built for a sample time range.
        String sql = hyglop.getBeginEndDateSql("hystartdate","hyenddate","2009-12-15 08:15:00","2009-12-15 09:30:00");
        System.out.println(sql);
    }
}
