/*
 * Manages meetings and each department's registration for them: creating a meeting, notifying or
 * excusing departments, storing the attendee lists, advice and attachments that departments send
 * back, and reading them back for pages and downloads. Page requests come in through exec, which
 * picks an action from the fid parameter and returns a script snippet for the calling page. A
 * department's row in p_hybm carries a flag that moves through the class constants: notification
 * inserts 4, declining inserts 6, an upload or a confirmed list sets 5 with a feedback time, and
 * new advice sets 7. A meeting is linked to a workflow document through workflowid, gwlist and
 * gwnd, which delHyGroup and getGwlistinfo use to reach the gwlist tables.
 */
package com.hr.meeting;

import com.hr.basic.Parm;
import com.hr.dcdb.DcDbOP;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.FileUpload;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.PoolConfig;
import com.hr.util.TableIndex;
import com.hr.util.Trans;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.win32.Word;

import java.io.File;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Relies on the inherited pool and the query and ExecSql helpers of BaseDataOP for every database
 * access.
 */
public class MeetManager extends BaseDataOP {

    /**
     * Flag values are written as text into the flag columns of p_meetInfo and p_hybm; getFlagCname
     * maps each one to its display label.
     */
    public static final int auditing = 2;//审核中
    public static final int auditpass = 3;//审核通过
    public static final int tzxf = 4;//已通知，未反馈
    public static final int tzfk = 5;//已通知，已反馈，通知附件
    public static final int hyjy = 6;//已通知，不参与会议
    public static final int tzxfagain = 7;//已通知，重新通知反馈
    /**
     * Fixed at construction: addMeetingInfo stamps new meetings with them, and getInfoList uses
     * them to filter the current user's lists.
     */
    private int userId = 0;
    private int sysId = 0;

    public MeetManager(Object pool, int UserId, int sysid) {
        super(pool);
        userId = UserId;
        sysId = sysid;
    }

    /**
     * Prints the configured driver and URL and the first value of a userinfo query, as a manual
     * check that the pool can reach the database.
     */
    public static void main(String[] args) {
        Object pool = ConnectionPool.getPool();
        MeetManager mm = new MeetManager(pool, 1, 1);
        System.out.println(PoolConfig.currentDriver);
        System.out.println(PoolConfig.currentURL);
        System.out.print(mm.queryLine("select name from " + tab.get("userinfo", "runadmin") + " ")[0]);

    }

    /**
     * 删除会议的刊物
     *
     * @param hyid
     */
    public void delHyGroup(int hyid) {
        // A zero or negative id does nothing; otherwise every delete below is queued on one Trans
        // and run together.
        if (hyid > 0) {
            Trans trans = new Trans(pool);
            trans.begin();
            String tabname = tab.get("p_meetInfo", "RunMeeting");
            // Reads the meeting's workflow link first, because the workflow rows are found by
            // these values and the meeting row itself is deleted later in the same batch.
            String sql = "select workflowid,gwlist,gwnd from " + tabname + " where id='" + hyid + "'";
            String[] gwinfo = queryLine(sql);
            int CurrentWorkflowID = IncString.formatInt(gwinfo[0]);//流程ID
            int CurrentListID = IncString.formatInt(gwinfo[1]);
            int yearnd = IncString.formatInt(gwinfo[2]);
            // With no positive document id the workflow tables are left alone and only the meeting
            // data is removed.
            if (CurrentListID > 0) {
                // The document is removed from gwlist and from the year-suffixed gwlist<year>,
                // then its steps from GWPROCESS_<workflow>_<year> and its form values from
                // GWBROWSESHOT_<year>.
                String v = "delete from gwlist where workflowid=" + CurrentWorkflowID + " and id=" + CurrentListID + "";
                trans.addStmt(v);
                v = "delete from gwlist" + yearnd + " where workflowid=" + CurrentWorkflowID + " and id=" + CurrentListID + "";
                trans.addStmt(v);
                v = "delete from GWPROCESS_" + CurrentWorkflowID + "_" + yearnd + " where workflowid=" + CurrentWorkflowID + " and listid=" + CurrentListID + "";
                trans.addStmt(v);
                v = "delete from GWBROWSESHOT_" + yearnd + " where workflowid=" + CurrentWorkflowID + " and listid=" + CurrentListID + "";
                trans.addStmt(v);
            }
            // Then the meeting row and everything keyed to it: department registrations
            // (parentid), attendee lists and attachments (hyid).
            sql = "delete from " + tabname + " where id=" + hyid + "";
            trans.addStmt(sql);
            sql = "delete from " + tab.get("p_hybm", "RunMeeting") + " where parentid=" + hyid + "";
            trans.addStmt(sql);
            sql = "delete from " + tab.get("p_hybmlist", "RunMeeting") + " where hyid=" + hyid + "";
            trans.addStmt(sql);
            sql = "delete from " + tab.get("p_hybmfj", "RunMeeting") + " where hyid=" + hyid + "";
            trans.addStmt(sql);
            trans.ExecTrans();
            // A failed batch is only logged; the caller gets no signal that the meeting still
            // exists.
            String resultstr = trans.end();
            if (!resultstr.equals("success")) {
                Log.error("删除刊物错误！" + resultstr);
            }
        }
    }

    /**
     * A missing fid gives -1 and an empty result. Cases 2 and 4 write the file to the response
     * themselves and return an empty string; the other cases return a script that calls oncancel1
     * in the parent window, or an alert when the upload fails.
     */
    public String exec(HttpServletRequest request, HttpServletResponse response) {
        int fid = Parm.getValueInt(request, "fid", -1);
        StringBuffer str = new StringBuffer();
        switch (fid) {
            case 1://参会人员上传附件
            {
                boolean ok = uploadAttachment(request, response);
                str.append("<script>");
                if (ok) {
                    str.append("parent.oncancel1();");
                } else {
                    str.append("alert(\"会议报名失败，上传文件不成功!! \");");
                }
                str.append("</script>");
                break;

            }
            case 2://下载文件
            {
                downloadAttachment(request, response);
                break;
            }
            case 3://增加会议意见
            {
                addAdvice(request);
                str.append("<script>");
                str.append("parent.oncancel1();");
                str.append("</script>");
                break;
            }
            case 4://下载表格
            {
                downloadPersonList(request, response);
                break;
            }
            case 5://主持人增加审核
            {
                // Passing 4 rather than tzfk saves the list and remark without changing the
                // department's flag or feedback time.
                addHYbmList(request, 4);
                break;
            }
            case 6://主持人增加审核通过
            {
                addHYbmList(request, tzfk);
                str.append("<script>");
                str.append("parent.oncancel1();");
                str.append("</script>");
                break;
            }
        }
        return str.toString();
    }

    /**
     * The p_hybm update stamps by1 with the current minute only while by1 is still empty, so it
     * keeps the time of the first fetch. The rows come back as name and position pairs in the
     * order they were entered.
     */
    public String[][] getHYbmList(int meetid, int deptid) {
        String tablename = tab.get("p_hybmlist", "runmeeting");
        String sql = "update " + tab.get("p_hybm", "runmeeting") + " set by1='" + Md5.date("yyyy-MM-dd HH:mm") + "' where parentid='" + meetid + "' and userdeptid='" + deptid + "' and (by1='' or by1 is null)";
        ExecSql(sql);
        sql = "select val1,val2 from " + tablename + " where hyid='" + meetid + "' and deptid='" + deptid + "' order by tabindex";
        return queryRowAndCol(sql);
    }

    /**
     * 获得用户的审核备注信息
     *
     * @param meetid
     * @param deptid
     * @return
     */

    public String getHyBz(int meetid, int deptid) {
        // by4 holds the remark that addHYbmList stores; non-positive ids give an empty string.
        if (meetid > 0 && deptid > 0) {
            String sql = "select by4 from " + tab.get("p_hybm", "runmeeting") + " where parentid='" + meetid + "' and userdeptid='" + deptid + "'";
            return IncString.formatNull(querySingleData(sql));
        }
        return "";
    }

    /**
     * 主持人增加会议报名情况
     *
     * @param request
     */
    public void addHYbmList(HttpServletRequest request, int flag1) {
        int meetid = Parm.getValueInt(request, "meetid", -1);
        int deptid = Parm.getValueInt(request, "deptid", -1);
        // The whole list is replaced: existing rows for this meeting and department are deleted,
        // then one row is inserted per submitted tdname.
        if (meetid > 0 && deptid > 0) {

            String[] cnames = Parm.getValues(request, "tdname");
            String sql = "";
            String tablename = tab.get("p_hybmlist", "runmeeting");
            sql = "delete " + tablename + " where hyid='" + meetid + "' and deptid='" + deptid + "'";
            ExecSql(sql);
            String[] tdzw = Parm.getValues(request, "tdzw");
            // Each tdname pairs with the tdzw value at the same index, and the loop index goes
            // into tabindex so getHYbmList returns the rows in the submitted order.
            for (int i = 0; i < cnames.length; i++) {
                String[] temp = new String[]{meetid + "",
                        deptid + "",
                        cnames[i].trim(),
                        tdzw[i].trim(),
                        i + ""};
                sql = "insert into " + tablename + "(hyid,deptid,val1,val2,tabindex)values(?,?,?,?,?)";
                ExecSql(sql, temp);
            }

            // The remark is written on every call, as an empty string when hybz is absent.
            String[] temp = new String[]{Parm.getValueStr(request, "hybz", "")};
            sql = "update " + tab.get("p_hybm", "runmeeting") + " set by4=?";
            // Only the tzfk call also marks the department as answered, with a backtime to the
            // second.
            if (flag1 == tzfk) {
                sql += ",flag='5',backtime='" + Md5.date("yyyy-MM-dd HH:mm:ss") + "'";
            }
            sql += " where parentid='" + meetid + "' and userdeptid='" + deptid + "'";
            ExecSql(sql, temp);

        }
    }

    /**
     * 下载参会人员名单
     */
    private void downloadPersonList(HttpServletRequest request, HttpServletResponse response) {
        // Each chmd value is "meetid-deptid"; for example "15-3" and "15-8" give meetid "15" and
        // deptids ",3,8", which becomes "3,8" after the leading comma is cut. Only the last meetid
        // is kept, so all selected entries are taken as belonging to one meeting.
        String[] temp = Parm.getValues(request, "chmd");
        int len = temp.length;
        // With nothing selected the method returns and writes nothing to the response.
        if (len == 0) return;
        String deptids = "";
        String meetid = "";
        for (int i = 0; i < len; i++) {
            String[] meetinfo = Md5.split(temp[i], "-");
            // ids come from the request and are put into SQL, so only numbers are kept
            meetid = String.valueOf(IncString.formatInt(meetinfo[0]));
            deptids += "," + IncString.formatInt(meetinfo[1]);
        }
        deptids = deptids.substring(1);
        // Joins each attendee row to its department name and sorts by department; the fourth
        // selected column is an empty string on every row.
        String sql = "select  meet.val1,dept.name,meet.val2,'' from " + tab.get("p_hybmlist", "runmeeting") + " meet," + tab.get("deptInfo", "runadmin") + "  dept" +
                " where meet.hyid='" + meetid + "' and meet.deptid in(" + deptids + ")" +
                " and meet.deptid=dept.id order by meet.deptid";
        String[][] val = queryRowAndCol(sql);
        len = val.length;

        //会议信息
        sql = "select gwlist,gwnd from " + tab.get("p_meetInfo", "runmeeting") + " where id=" + meetid;
        String[] meetinfo = queryLine(sql);
        String gwID = meetinfo[0];
        String yearnd = meetinfo[1];
        String GWBROWSESHOT = "GWBROWSESHOT_" + yearnd;
        sql = "select controlname,controlvalue from " + GWBROWSESHOT + " where snlist=0 and listid=" + gwID;
        String[][] controlval = queryRowAndCol(sql);

        d.getGpkSavePath(this);
        String tempdir = d.getGpkSavePath(this);
        // Output goes to a MeetingGo folder under the save path, created on first use; the file is
        // named by meeting id, so a later download for the same meeting writes over it.
        tempdir = d.addPath(tempdir, "MeetingGo");
        File fn = new File(tempdir);
        if (!fn.exists()) {
            fn.mkdirs();
        }
        String chmddoc = "Meeting" + meetid + ".dat";
        String realpath = request.getSession().getServletContext().getRealPath("");

        // The template is the Common folder's sign-in sheet document inside the web application
        // root.
        String tempfile = d.addPath(realpath, "Common" + File.separator + "会议签到簿.doc");
        String meetpersonlist = d.addPath(tempdir, chmddoc);
        new File(meetpersonlist);
        try {
            Properties pro = new Properties();
            // personList is stored with put because its value is a String[][] table; the control
            // values go in as plain string properties.
            pro.put("personList", val);
            for (int i = 0; i < controlval.length; i++) {
                pro.setProperty(controlval[i][0], controlval[i][1]);
            }
            Word.createWordTable(tempfile, meetpersonlist, pro);
            DcDbOP.downHttpFile(meetpersonlist, request, response, "参会人员名单.doc");
        } catch (Exception e) {
            Log.error(this, e);
        }


    }

    /**
     * 增加会议领导回复的记录
     *
     * @param request
     */
    private void addAdvice(HttpServletRequest request) {
        int meetid = Parm.getValueInt(request, "meetid", -1);
        int deptid = Parm.getValueInt(request, "deptid", -1);
        // With valid ids the department's flag is set to 7 even when the advice text is empty,
        // which puts the meeting back in the department's pending list (viewtype 2).
        if (meetid > 0 && deptid > 0) {
            String descript = Parm.getValueStr(request, "yjcontent", "");
            if (!descript.equals("")) {
                String[] v = new String[]{meetid + "",
                        descript,
                        Md5.date("yyyy-MM-dd HH:mm"),
                        deptid + ""
                };
                // The id column holds the meeting id, so one meeting can have many advice rows;
                // getAdvice reads them back by meeting and department.
                String sql = "insert into " + tab.get("p_hyAdvice", "runmeeting") + "(id,content,addDate,deptid)values(?,?,?,?)";
                ExecSql(sql, v);
            }
            String sql = "update " + tab.get("p_hybm", "runmeeting") + " set flag='" + tzxfagain + "' where parentid='" + meetid + "' and userdeptid='" + deptid + "'";
            ExecSql(sql);
        }
    }

    /**
     * 下载文件
     *
     * @param request
     */
    private void downloadAttachment(HttpServletRequest request, HttpServletResponse response) {
        // only the file name is used, so the request cannot leave the attachment folder
        String savename = new File(Parm.getValueStr(request, "savename", "")).getName();
        // savename is the stored file in the meetingfj folder, filename only the name the browser
        // is given for the download.
        String filename = Parm.getValueStr(request, "filename", "");
        String savepath = d.getGpkSavePath(this);
        savepath = d.addPath(savepath, "meetingfj");
        DcDbOP.downHttpFile(d.addPath(savepath, savename), request, response, filename);
    }

    /**
     * 参会人员上传附件
     *
     * @param request
     */
    private boolean uploadAttachment(HttpServletRequest request, HttpServletResponse response) {
        FileUpload up = new FileUpload();
        int meetid = Parm.getValueInt(request, "meetid", -1);
        int deptid = Parm.getValueInt(request, "deptid", -1);
        // Without both ids nothing is uploaded and false is returned, which exec turns into an
        // alert.
        if (meetid > 0 && deptid > 0) {
            String savepath = d.getGpkSavePath(this);
            savepath = d.addPath(savepath, "meetingfj");
            up.setSavePath(savepath);
            File f = new File(savepath);
            if (!f.exists()) {
                f.mkdirs();
            }
            // The stored name is two Md5.md5(10) results plus ".dat", so the uploaded name never
            // reaches the disk; it is kept in the filename column instead.
            String savename = Md5.md5(10) + Md5.md5(10) + ".dat";
            up.setNewname(savename);
            // An upload failure returns before any database change, so the previous attachment and
            // flag stay as they were.
            try {
                up.doUpload(request, response);
            } catch (Exception e) {
                Log.error(this, e);
                return false;
            }
            // Rows with flag 1 are the department's own uploads; deleting them first leaves one
            // uploaded file per meeting and department.
            String sql = "delete from " + tab.get("p_hybmfj", "runmeeting") + " where hyid='" + meetid + "' and deptid='" + deptid + "' and flag=1";
            ExecSql(sql);
            sql = "insert into " + tab.get("p_hybmfj", "runmeeting") + " (hyid,deptid,savename,filename,filesize,flag)values(?,?,?,?,?,?)";
            String[] v = new String[]{meetid + "", deptid + "", savename, up.getFilename(), up.getFsize() + "", "1"};
            ExecSql(sql, v);
            // A successful upload counts as feedback: flag 5 with the time to the second.
            sql = "update " + tab.get("p_hybm", "runmeeting") + " set flag='" + tzfk + "',backtime='" + Md5.date("yyyy-MM-dd HH:mm:ss") + "' where parentid='" + meetid + "' and userdeptid='" + deptid + "'";
            ExecSql(sql);
            return true;
        }
        return false;
    }

    /**
     * 得到会议附件列表
     *
     * @param meetid
     * @return
     */
    public String[][] getMeetingfjs(int meetid) {
        // Returns only rows stored with deptid -10, unlike getMeetingDeptfjs, which filters by the
        // given department.
        String tablename = tab.get("p_hybmfj", "runmeeting");
        String sql = "select savename,filename,filesize from " + tablename + " where (hyid=" + meetid + " and deptid=-10)";
        return queryRowAndCol(sql);
    }

    /**
     * @param meetid
     * @return
     */
    public String[][] getAdvice(int meetid, int deptid) {
        String sql = "select content,addDate from " + tab.get("p_hyAdvice", "runmeeting") + " where id='" + meetid + "' and deptid='" + deptid + "'";
        return queryRowAndCol(sql);
    }

    /**
     * 得到指定部门的附件列表
     *
     * @param meetid
     * @return
     */
    public String[][] getMeetingDeptfjs(int meetid, int deptid) {
        String tablename = tab.get("p_hybmfj", "runmeeting");
        // Returns the department's attachments regardless of their flag.
        String sql = "select savename,filename,filesize from " + tablename + " where (hyid=" + meetid + " and deptid=" + deptid + ")";
        return queryRowAndCol(sql);
    }


    public void addMeetingInfo(String subject, int workflow, int gwid, String gwnd, int flag) {
        String tablename = tab.get("p_meetInfo", "runmeeting");
        String sql = "insert into " + tablename + "(id,subject,flag,UserId,addDate,workflowid,gwlist,gwnd,sysid)values(";
        sql += "?,?,?,?,?,?,?,?,?";
        sql += ")";
        TableIndex indexop = new TableIndex(pool);
        // When the counter gives 1 or less, sysInfo is called with "2" and this meeting takes id
        // 1.
        int id = indexop.getMaxID("p_meetInfo");
        if (id <= 1) {
            indexop.sysInfo("p_meetInfo", "2");
            id = 1;
        }

        // The values follow the column order of the insert; the owner and system come from the
        // constructor, and addDate is the current time to the second.
        String[] v = new String[]{id + "",
                subject,
                flag + "",
                userId + "",
                Md5.date("yyyy-MM-dd HH:mm:ss"),
                workflow + "",
                gwid + "",
                gwnd,
                sysId + ""
        };
        ExecSql(sql, v);
    }

    public void addMeetTZ(String depts, String meetid) {
        // Departments already registered are read once before the loop and compared as strings;
        // for example depts "3,5,8" with 5 already present inserts 3 and 8 with flag 4. A
        // department listed twice in depts is inserted twice, since the existing list is not
        // reloaded.
        String[] arry = Md5.split(depts, ",");
        String tablename = tab.get("p_hybm", "runmeeting");
        String sql = "select userdeptid from " + tablename + " where parentid=" + IncString.formatInt(meetid);
        String[][] userdeptids = queryRowAndCol(sql);
        for (int i = 0; i < arry.length; i++) {
            boolean exec = true;
            for (int j = 0; j < userdeptids.length; j++) {
                if (userdeptids[j][0].equals(arry[i])) {
                    exec = false;
                    break;
                }
            }
            if (exec) {
                sql = "insert into " + tablename + "(parentid,userdeptid,flag)values(?,?,?)";
                // meetid goes into the insert as the given text, while the lookup above uses its
                // integer form.
                ExecSql(sql, new String[]{meetid, arry[i], tzxf + ""});
            }
        }
    }

    public void addMeetJY(String depts, String meetid) {
        String[] arry = Md5.split(depts, ",");
        String tablename = tab.get("p_hybm", "runmeeting");
        // No existing-row check here: every listed department gets a new row with flag 6.
        for (int i = 0; i < arry.length; i++) {
            String sql = "insert into " + tablename + "(parentid,userdeptid,flag)values(?,?,?)";
            ExecSql(sql, new String[]{meetid, arry[i], hyjy + ""});
        }
    }


    /**
     * @param currpage 当前页
     * @param rowcount 每页显示几行
     * @param request
     * @return
     */
    public String[][] getInfoList(int currpage, int rowcount, HttpServletRequest request) {

        String whereSql = "";
        String sortname = Parm.getValueStr(request, "sortname", "addDate desc");
        // the sort column goes straight into SQL, so only plain column lists are accepted
        if (!sortname.matches("[\\w., ]+")) {
            sortname = "addDate desc";
        }
        String orderby = "order by " + sortname;
        int viewtype = Parm.getValueInt(request, "viewtype", 0);
        // LineDataOP supplies the column list for the chosen view.
        String fieldNames = new LineDataOP(viewtype, sysId).getFields();
        String tabname = "";
        String fieldname = "";
        // View 1: meetings this user added under this system id, read from p_meetInfo alone.
        if (viewtype == 1) { //我申请的会议
            whereSql = "where userid='" + userId + "' and sysid=" + sysId + "";
            tabname = tab.get("p_meetInfo", "runmeeting");
            fieldname = "id";
        } else if (viewtype == 2 || viewtype == 3 || viewtype == 4) {
            String flagstr = "";
            if (viewtype == 2) {
                flagstr = "and (bm.flag=" + tzxf + " or bm.flag=" + tzxfagain + ")";
            } else if (viewtype == 3) {
                flagstr = "and (bm.flag=" + tzfk + ")";
            } else if (viewtype == 4) {
                flagstr = "and (bm.flag=" + hyjy + ")";
            }
            tabname = tab.get("p_meetInfo", "runmeeting") + " meet," + tab.get("p_hybm", "runmeeting") + " bm";
            fieldname = "meet.id";
            whereSql = "where  bm.parentid=meet.id and bm.userdeptid=(select dept_id from " + tab.get("userinfo", "runadmin") + " where id='" + userId + "')" + flagstr;
        } else if (viewtype == 5) {
            int meetid = Parm.getValueInt(request, "meetid", 0);
            tabname = tab.get("p_meetInfo", "runmeeting") + " meet," + tab.get("p_hybm", "runmeeting") + " bm";
            fieldname = "meet.id";
            whereSql = "where meet.id=" + meetid + " and bm.parentid=meet.id";
        }

        // Pages through the result with rowcount rows per page at page currpage, passing the id
        // column of the chosen tables as fieldname.
        return queryRowAndCol(rowcount, currpage, fieldNames, fieldname, tabname, whereSql, orderby);
    }

    /**
     * An unknown flag gives an empty string; flag 7 is shown as returned rather than as
     * re-notified.
     */
    public static String getFlagCname(int flag) {
        String v = "";
        switch (flag) {
            case auditing:
                v = "审核中";
                break;
            case auditpass:
                v = "审核通过";
                break;
            case tzxf:
                v = "未反馈";
                break;
            case tzfk:
                v = "已反馈";
                break;
            case hyjy:
                v = "不参与会议";
                break;
            case tzxfagain:
                v = "已退回";
                break;
        }
        return v;
    }

    /**
     * 获得会议信息
     *
     * @param meetid
     * @return
     */
    public MyHash getInfoMeet(int meetid) {
        // The same field list drives both the select and the keys of the returned hash, so their
        // order must match.
        String fields = "id,subject,flag,userid,addDate,AuditpassDate,workflowid,gwlist,gwnd";
        String sql = "select " + fields + " from " + tab.get("p_meetInfo", "runmeeting") + " where id='" + meetid + "'";
        String[] v = queryLine(sql);
        return LineDataOP.getLineHashVal(fields, v);
    }

    public MyHash getGwlistinfo(int meetid) {
        MyHash hash = getInfoMeet(meetid);
        int workflowid = hash.get("workflowid", -1);
        int gwlist = hash.get("gwlist", -1);
        int gwnd = hash.get("gwnd", -1);
        int flag = hash.get("flag", -1);
        // If any of the four values is missing (-1) only the meeting fields are returned.
        if (workflowid != -1 && gwlist != -1 && gwnd != -1 && flag != -1) {
            String gwfields = "senderid,actorid,currenttaskid,sortnum,step,status";
            String sql = "select " + gwfields + " from gwlist where workflowid=" + workflowid + " and id=" + gwlist;
            String[] temp = queryLine(sql);
            // A null first value is taken as no row in the main gwlist table, so the year table
            // gwlist<gwnd> is tried next.
            if (temp[0] != null) {
                String[] arry = Md5.split(gwfields, ",");
                for (int i = 0; i < arry.length; i++) {
                    hash.set(arry[i], temp[i]);
                }
            } else {
                sql = "select " + gwfields + " from gwlist" + gwnd + " where workflowid=" + workflowid + " and id=" + gwlist;
                temp = queryLine(sql);
                if (temp[0] != null) {
                    String[] arry = Md5.split(gwfields, ",");
                    for (int i = 0; i < arry.length; i++) {
                        hash.set(arry[i], temp[i]);
                    }
                }
                // isndtab is set to "yes" whenever the main table had no row, even if the year
                // table had none either.
                hash.set("isndtab", "yes");
            }
            return hash;

        }
        return hash;
    }
}
