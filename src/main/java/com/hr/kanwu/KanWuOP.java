/*
 * Manages group records in the infosubmitGroup table, together with their member rows in
 * GroupMember, their attachment rows in infosubmitGroupfj, their receiving departments in
 * xxreceivedepts and their linked gwlist workflow rows. Each instance carries a sysid and a useid.
 * Queries filter on sysid, and inserts record useid as the owner. The servlet entry point exec
 * picks a handler from the request's fid, and the handler builds SQL and runs it through the query
 * and ExecSql methods inherited from BaseDataOP. The flag constants 100 to 104 mark a group's
 * review state in its flag column.
 */
package com.hr.kanwu;

import com.hr.basic.Parm;
import com.hr.dcdb.DcDbOP;
import com.hr.infosubmit.InfoOP;
import com.hr.infosubmit.ZWXXGrade;
import com.hr.message.MsgImpl;
import com.hr.message.MsgMapping;
import com.hr.message.MsgParmBean;
import com.hr.util.BaseDataOP;
import com.hr.util.EnString;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.Trans;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One instance serves one system and one user, because every sysid filter and every userid stamp
 * reads the two fields set in the constructor.
 */
public class KanWuOP extends BaseDataOP {
    /**
     * The system id is used as a query filter. It also picks table prefixes in addInfoToKanWu and
     * infolist, and the attachment subfolder in downloadFile.
     */
    private int sysid = 0;

    /**
     * The user id is written as userid by the insert methods, and delInfoGroupfj uses it to limit
     * which attachment rows it deletes.
     */
    private int useid = 0;
    /**
     * These values are stored in infosubmitGroup.flag. getStateCname gives 103 and 104 the same
     * label, and a msgstate of -999 in getInfoGroupArry selects both of them.
     */
    public static final int noflag = 100; //未处理
    public static final int auditing = 101; //审核中
    public static final int auditcancel = 102; //审核不通过
    public static final int caiyong = 103; //采用
    public static final int caiyongandfabu = 104; //采用并发布

    /**
     * The three-argument addInfoGroup writes this value into the by4 column, so callers must set
     * it before that call. It defaults to an empty string.
     */
    public String allFromdept = "";

    /**
     * The pool goes to the base class and is reused by every helper this class creates, including
     * TableIndex, Trans, InfoOP, MsgMapping and ZWXXGrade.
     */
    public KanWuOP(Object pool, int sysid, int useid) {
        super(pool);
        this.sysid = sysid;
        this.useid = useid;
    }

    /**
     * Looks up the group by its own id, since type 1 selects the id column.
     */
    public MyHash getInfoGroup(int objid) {
        return getInfoGroup(objid, 1, this);
    }

    /**
     * A type of 1 matches the id column, and any other type matches the gwlist column. The
     * returned hash is keyed by the names in the fields list, in the same order as the values from
     * queryLine. The method is static so that other BaseDataOP subclasses can read a group through
     * their own connection.
     */
    public static MyHash getInfoGroup(int infogroupid, int type, BaseDataOP op) {
        String fields = "id,subject,publicationinfo,flag,userid,addDate," +
                "toAuditDate,infotabnde,publicationNum,infolistid,workflowid,gwlist,gwnd,sysid,orgId";
        String sql = "select " + fields + " from " +
                tab.get("infosubmitGroup", "RunInfo") + " where " + (type == 1 ? "id" : "gwlist") + "=" + infogroupid;
        String[] v = op.queryLine(sql);
        return LineDataOP.getLineHashVal(fields, v);
    }

    /**
     * Builds the SET clause from only the non-null strings and a positive flag. Text values are
     * bound as parameters in the same order as their placeholders, while the flag is written
     * inline. For example, subject "A" with flag 103 gives
     * "subject=?,flag=103,caiyongdate='<date>'" with the values ["A"]. Rows are matched on GWLIST,
     * not on id.
     */
    public void upDanWuInfo(String subject, String publicationinfo, String publicationnum, int flag,
            int GwId) {
        String upParm = "";
        List<String> values = new ArrayList<String>();
        if (subject != null) {
            upParm += ",subject=?";
            values.add(subject);
        }
        if (publicationinfo != null) {
            upParm += ",publicationinfo=?";
            values.add(publicationinfo);
        }
        if (publicationnum != null) {
            upParm += ",publicationnum=?";
            values.add(publicationnum);
        }
        if (flag > 0) {
            upParm += ",flag=" + flag;
            // Only the caiyong state stamps caiyongdate. Flag 104 sets the flag but leaves the
            // date unchanged.
            if (flag == KanWuOP.caiyong) {
                upParm += ",caiyongdate='" + Md5.date("yyyy-MM-dd HH:mm:ss") +
                        "'";
            }
        }
        // Every fragment starts with a comma, so substring(1) removes the first one. An empty
        // clause means there is nothing to change, and no statement runs.
        if (!upParm.equals("")) {
            upParm = upParm.substring(1);
            String sql = "update " +
                    tab.get("infosubmitGroup", "RunInfo") + " set " +
                    upParm + " where GWLIST=" + GwId;
            ExecSql(sql, values.toArray(new String[values.size()]));
        }
    }

    /**
     * When type is 1, Objid is a document id and is turned into a group id through GWLIST.
     * Otherwise it is the group id itself. Child rows (members, then attachments) are deleted
     * before the group row.
     */
    public void deleteKanWu(int Objid, int type) {
        int qkid = -1;
        if (type == 1) { //公文id
            String sql = "select id from " + tab.get("infosubmitGroup", "RunInfo") +
                    " where GWLIST=" + Objid;
            // Only one id is read, even if several groups share the same GWLIST value.
            qkid = IncString.formatInt(querySingleData(sql));
        } else { // 刊物id
            qkid = Objid;
        }
        String delmemeber = "delete from " +
                tab.get("GroupMember", "RunInfo") + " where groupid in(" + qkid + ")";
        ExecSql(delmemeber);
        String delfj = "delete from " + tab.get("infosubmitGroupfj", "RunInfo") + " where parentid in(" + qkid + ")";
        ExecSql(delfj);
        String sql = "delete from " + tab.get("infosubmitGroup", "RunInfo") + " where id=" + qkid;
        ExecSql(sql);
    }

    /**
     * 新建刊物，publicationnum 公文编号，infoids 每项格式为 infoid:nd
     */
    public void createNewKanWu(String subject, String publicationinfo, String publicationnum,
            int flag, int workFlowId, int GwId, int gwNd, int orgId, String[] infoids) {
        // The new id is taken from TableIndex before the insert, and the same id is then used for
        // the member rows.
        int infogroupid = new TableIndex(pool).getOkMaxID("infosubmitGroup", "RunInfo",
                "id");
        // The seven placeholders are bound in order from v: subject, publicationinfo,
        // publicationnum, workflowid, gwlist, gwnd and orgid. infotabnde is written as the literal
        // ','.
        String sql =
                "insert into " + tab.get("infosubmitGroup", "RunInfo") + "(id,sysid,subject,publicationinfo,publicationnum,flag,userid,addDate" +
                ",infotabnde,WORKFLOWID,GWLIST,GWND,Orgid)" + "values('" + infogroupid + "','" +
                sysid + "'," +
                "?,?,?,'" + flag + "','" + useid + "'" +
                ",'" +
                Md5.date("yyyy-MM-dd HH:mm") + "'" + ",',',?,?,?,?)";
        String[] v = new String[] {
                subject, publicationinfo, publicationnum, String.valueOf(workFlowId),
                String.valueOf(GwId), String.valueOf(gwNd), String.valueOf(orgId)
        };
        ExecSql(sql, v);
        // Members are inserted only after the group row exists, and they carry the same
        // infogroupid.
        addInfoToKanWu(infogroupid, infoids);
    }

    /**
     * Finds the group linked to the document within this sysid. A result that is not positive adds
     * nothing.
     */
    public void addInfoToKanWuForGW(int gwId, String[] infoids) {
        String sql = "select id from " + tab.get("infosubmitGroup", "RunInfo") + " where gwlist=" + gwId +
                " and sysid=" + sysid;
        int kanwuId = IncString.formatInt(querySingleData(sql));
        if (kanwuId > 0) {
            addInfoToKanWu(kanwuId, infoids);
        }
    }

    /**
     * Each entry is split at its first colon into an info id and a suffix. With sysid 1, "15:2020"
     * becomes info id 15 in table p_infosubmit_2020. With sysid 2 it uses p_infozbxx_2020, and any
     * other sysid uses the suffix itself as the table name. A null array adds nothing. An entry
     * without a colon makes indexOf return -1, and substring(0,-1) then throws.
     */
    public void addInfoToKanWu(int kanwuId, String[] infoids) {
        int infoLen = infoids == null ? 0 : infoids.length;
        for (int i = 0; i < infoLen; i++) {
            String fullidstr = infoids[i];
            int offset = fullidstr.indexOf(":");
            String infoid = fullidstr.substring(0, offset);
            String nd = fullidstr.substring(offset + 1);
            String tabname = null;
            if (sysid == 1) {
                tabname = "p_infosubmit_" + nd;
            } else if (sysid == 2) {
                tabname = "p_infozbxx_" + nd;
            } else {
                tabname = nd;
            }
            String sql = "insert into " +
                    tab.get("GroupMember", "RunInfo") + "(groupid,infoid,infotab,sysid)" +
                    "values('" + kanwuId + "','" +
                    infoid + "','" +
                    tabname + "','" + sysid + "')";
            ExecSql(sql);
        }
    }

    /**
     * Returns one page of groups for the given org and this sysid, with the creator's name as the
     * last of the 13 columns. The wheresql and joinsql values from parms are appended as they are,
     * so wheresql has to start with its own " and ...". An empty orderby falls back to newest
     * addDate first.
     */
    public String[][] getQKList(int offset, int rows, int orgId_sess, MyHash parms) {
        String wheresql = parms.get("wheresql");
        String orderby = parms.get("orderby");
        String joinsql = parms.get("joinsql");

        String tables = tab.get("infosubmitGroup", "RunInfo") + " g" +
                " left join(select id,name from " + tab.get("UserInfo", "RunAdmin") + ") u on u.id=g.userid" +
                joinsql;
        String keyfields = "g.id";
        String fields =
                "g.id,g.subject,g.publicationinfo,g.publicationnum,g.flag,g.userid,g.adddate,g.workflowid,g.gwlist,g.gwnd,g.infolistid,g.caiyongdate,u.name";
        String wheresqls = "where g.orgId=" + orgId_sess + " and g.sysid=" + sysid + wheresql;
        String orderbys = orderby.equals("") ? "order by g.adddate desc" : orderby;
        return queryRowAndCol(rows, offset, fields, keyfields, tables, wheresqls, orderbys);
    }

    /**
     * Creates the receiver table when it does not exist. Every method that reads or writes
     * xxreceivedepts calls this first.
     */
    private void ensureXxreceivedeptsTable() {
        if (!ifExistsTab("xxreceivedepts")) {
            String sql = "create table xxreceivedepts(qkid int,receiveid int,adddate varchar(50),"+
                    "receivedate varchar(50),sortindex int)";
            ExecSql(sql);
        }
    }

    /**
     * Inserts one row per target in array order, with sortindex counting from 1 and an empty
     * receivedate. The values array is built once and reused, so every row gets the same adddate,
     * and only the receiveid and sortindex slots change.
     */
    public void addxxreceivedepts(int qkid, String[] targetOrgInfo) {
        ensureXxreceivedeptsTable();
        int targetOrgInfolen = targetOrgInfo.length;
        String[] values = { String.valueOf(qkid), "", Md5.date("yyyy-MM-dd HH:mm:ss"), "","" };
        for (int nn = 0; nn < targetOrgInfolen; nn++) {
            values[1] = targetOrgInfo[nn];
            values[4] = String.valueOf(nn + 1);
            String sql =
                    "insert into xxreceivedepts(qkid,receiveid,adddate,receivedate,sortindex)values(?,?,?,?,?)";
            ExecSql(sql,values);
        }
    }

    /**
     * Finds a link parameter for an info item. An id found in InfoList gives "nID=0-<id>".
     * Otherwise the InfoList_ tables are scanned, and the first one holding the id gives
     * "nID=<suffix>-<id>"; for example, id 42 in InfoList_3 gives "nID=3-42". If neither matches
     * and groupid is positive, the group's .doc attachments are checked for an .htm copy. The
     * method returns null when nothing is found.
     */
    public String getInfoParm(int groupid,int infoid) {
        String infoParm=null;
        if (infoid>0){
            String sql="select id from InfoList where id="+infoid;
            if (querySingleData(sql)==null){
                String[] infos=InfoOP.getTabArry("InfoList_","RunInfo",this);
                for (int i=0;i<infos.length;i++){
                    String infotab=infos[i];
                    // The text after the "InfoList_" prefix is parsed as the table index, and
                    // tables whose suffix does not parse to a positive number are skipped.
                    int tabindex=IncString.formatInt(infotab.substring("InfoList_".length()));
                    if (tabindex>0){
                        sql="select id from "+infotab+" where id="+infoid;
                        if (querySingleData(sql)!=null){
                            infoParm="nID="+tabindex+"-"+infoid;
                            break;
                        }
                    }
                }
            }else{
                infoParm="nID=0-"+infoid;
            }
        }
        if (infoParm==null&&groupid>0){
            String sql="select savename from infosubmitGroupfj where parentid="+groupid;
            String[][] fj=queryRowAndCol(sql);
            int fjlen=fj==null?0:fj.length;
            String[][] gpkarry=d.getAllGpk(this);
            int gpkarrylen=gpkarry==null?0:gpkarry.length;
            // The break leaves only the directory loop. Later .doc attachments are still checked,
            // so the last attachment with an existing .htm copy decides the result.
            for (int mm=0;mm<fjlen;mm++){
                String savename=fj[mm][0];
                if (savename.endsWith(".doc")){
                    // Only names ending in lowercase ".doc" are matched. "report.doc" is looked up
                    // as infosubmitfj/report.htm under each first-column path returned by
                    // d.getAllGpk.
                    String htmlfile="infosubmitfj/"+savename.substring(0,savename.length()-4)+".htm";
                    for (int i=0;i<gpkarrylen;i++){
                        String dirpath=gpkarry[i][0];
                        File _file=new File(dirpath,htmlfile);
                        if (_file.exists()){
                            // The relative path is passed through EnString.encodePwd before it is
                            // placed in the parameter.
                            infoParm="htmlfile="+EnString.encodePwd(htmlfile);
                            break;
                        }
                    }
                }
            }
        }
        return infoParm;
    }

    public String[][] getbeforexxreceivedepts() {
        return null;
    }

    /**
     * Lists groups that were sent to the given org. It joins on the distinct qkid values whose
     * receiveid equals orgId_sess, so each group appears once even if it was sent more than once.
     * Unlike getQKList, it does not filter on the group's own orgId. The final '' column takes the
     * place of the user name so that the columns line up with getQKList.
     */
    public String[][] getXXSendToDeptsList(int offset, int rows, int orgId_sess, MyHash parms) {
        ensureXxreceivedeptsTable();
        String wheresql = parms.get("wheresql");
        String orderby = parms.get("orderby");
        String joinsql = parms.get("joinsql");

        String tables = tab.get("infosubmitGroup", "RunInfo") + " g" +
                " join(select distinct qkid from xxreceivedepts where receiveid="+orgId_sess+") u on u.qkid=g.id"+
                joinsql;
        String keyfields = "g.id";
        String fields =
                "g.id,g.subject,g.publicationinfo,g.publicationnum,g.flag,g.userid,g.adddate,g.workflowid,g.gwlist,g.gwnd,g.infolistid,g.caiyongdate,''";
        String wheresqls = "where g.sysid=" + sysid + wheresql;
        String orderbys = orderby.equals("") ? "order by g.adddate desc" : orderby;
        return queryRowAndCol(rows, offset, fields, keyfields, tables, wheresqls, orderbys);
    }

    /**
     * Adds the linked workflow's sender, actor, task, sort, step and status to the group hash. The
     * method returns early when workflowid, gwlist, gwnd or flag is missing (the -1 default) or
     * when the flag is auditcancel. It tries the gwlist table first and then the yearly table
     * gwlist<gwnd>.
     */
    public MyHash getGwlistinfo(int groupid) {
        MyHash hash = getInfoGroup(groupid);
        int workflowid = hash.get("workflowid", -1);
        int gwlist = hash.get("gwlist", -1);
        int gwnd = hash.get("gwnd", -1);
        int flag = hash.get("flag", -1);
        if (workflowid == -1 || gwlist == -1 || gwnd == -1 || flag == -1 ||
                flag == auditcancel) {
            return hash;
        }
        String gwfields = "senderid,actorid,currenttaskid,sortnum,step,status";
        String sql = "select " + gwfields + " from gwlist where workflowid=" +
                workflowid + " and id=" + gwlist;
        String[] temp = queryLine(sql);
        // A null first value is treated as "no row found". Names and values are then paired by
        // position.
        if (temp[0] != null) {
            String[] arry = Md5.split(gwfields, ",");
            for (int i = 0; i < arry.length; i++) {
                hash.set(arry[i], temp[i]);
            }
        } else {
            sql = "select " + gwfields + " from gwlist" + gwnd +
                    " where workflowid=" + workflowid + " and id=" + gwlist;
            temp = queryLine(sql);
            if (temp[0] != null) {
                String[] arry = Md5.split(gwfields, ",");
                for (int i = 0; i < arry.length; i++) {
                    hash.set(arry[i], temp[i]);
                }
            }
            // The isndtab marker is set whenever the main gwlist table had no row, even if the
            // yearly table also returned nothing.
            hash.set("isndtab", "yes");
        }
        return hash;
    }

    /**
     * 执行业务请求
     * @param request   HttpServletRequest
     * @param response   HttpServletResponse
     * @return  返回页面信息
     * fid 代表每个不同的执行请求
     */
    public String exec(HttpServletRequest request, HttpServletResponse response) {
        int fid = Parm.getValueInt(request, "fid", -1);
        StringBuffer str = new StringBuffer();
        switch (fid) {
            case 1:
                // The new group id is written into the parent form, which is then resubmitted to
                // InfoGroupAdd.jsp so the user continues editing the group that was just created.
                int infogroupid = addInfoGroup(request);
                str.append("<script>");
                str.append(" parent.f.target='_self';parent.f.infogroupid.value='" +
                        infogroupid +
                        "';parent.f.action='InfoGroupAdd.jsp';parent.f.submit();");
                str.append("</script>");
                break;
            case 2:
                updateInfoGroup(request);
                str.append("<script> parent.cancel1(); </script>");
                break;
            case 3:
                delInfoGroup(request);
                str.append("<script> parent.cancel1(); </script>");
                break;
            case 4:
                downloadFile(request, response);
                break;
            case 5:
                removeInfoFromGroup(request);
                str.append("<script> parent.cancel1(); </script>");
                break;
            case 6:
                addInfoToGroup(request);
                str.append("<script> parent.cancel1(); </script>");
                break;
            case 7:
                addInfoToInfoList(request);
                str.append("<script> parent.cancel1(); </script>");
                break;
            case 8:
                sendInfoToZw(request);
                str.append("<script> parent.cancel1(); </script>");
                break;
            case 9:
                // Passes the group id and every submitted grade value, where a missing group id
                // becomes 0.
                new ZWXXGrade(pool).setGroupGradeInfo(Parm.getValueInt(request,
                        "infogroupid",0),Parm.getValues(request, "grade"));
                str.append("<script> parent.cancel1(); </script>");
                break;
        }
        return str.toString();
    }

    /**
     * 把刊物对应的公文信息通过消息接口转送
     * @param request HttpServletRequest
     */
    private void sendInfoToZw(HttpServletRequest request) {
        String scopestr = Parm.getValueStr(request, "scope", "");
        int infogroupid = Parm.getValueInt(request, "infogroupid", -1);
        MsgImpl msg = new MsgImpl();
        MsgParmBean bean = new MsgParmBean();
        try {
            MyHash hash = getInfoGroup(infogroupid);
            int workflowid = hash.get("workflowid", -1);
            int gwlist = hash.get("gwlist", -1);
            int gwnd = hash.get("gwnd", -1);
            bean.pool = pool;
            bean.set("infoscope", scopestr); //信息源
            bean.set("userID", useid + ""); //登陆用户ID
            bean.set("clerkID", useid + ""); //拟稿人
            bean.set("workflowID", workflowid + ""); //流程ID
            bean.set("gwID", gwlist + ""); //公文ID
            bean.set("yearnd", gwnd + ""); //年度
            msg.oaAction(bean, "312");
        } catch (Exception e) {
            Log.error(this, "info2zw", e);
        }
    }

    /**
     * 把刊物信息添加到信息列表
     * @param request   HttpServletRequest
     */
    private void addInfoToInfoList(HttpServletRequest request) {
        String scopestr = Parm.getValueStr(request, "scope", "");
        String infogroupid = Parm.getValueStr(request, "infogroupid", "");
        String cnname = Parm.getValueStr(request, "addname", "");
        new MsgMapping(pool).insertToInfoList(sysid, scopestr, infogroupid, useid,
                cnname, request.getSession().getServletContext().getRealPath(""));
    }

    /**
     * 下载文件
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     */
    private void downloadFile(HttpServletRequest request,
            HttpServletResponse response) {

        // Any savename that contains ".." ends the request without writing a response.
        String savename = Parm.getValueStr(request, "savename", "");
        if (savename.indexOf("..") >= 0) {
            return;
        }
        String filename = Parm.getValueStr(request, "filename", "");
        // sysid 1, 2 and 3 each add their own attachment subfolder, and any other sysid reads from
        // the base path directly. The request's filename is passed on as the name for the
        // download.
        String savepath = d.getGpkSavePath(this);
        if (sysid == 1) { //院长信息
            savepath = d.addPath(savepath, "infosubmitfj");
        } else if (sysid == 2) { //志办信息
            savepath = d.addPath(savepath, "zhibanxxfj");
        } else if (sysid == 3) { //督察督办
            savepath = d.addPath(savepath, "dcdbxxfj");
        }
        DcDbOP.downHttpFile(d.addPath(savepath, savename), request, response, filename);
    }

    /**
     * Both 103 and 104 return the same label. Any flag outside 100 to 104 returns an empty string.
     */
    public static String getStateCname(int flag) {
        String v = "";
        switch (flag) {
            case noflag:
                v = "未处理";
                break;
            case auditing:
                v = "审核中";
                break;
            case auditcancel:
                v = "审核不通过";
                break;
            case caiyong:
                v = "采用";
                break;
            case caiyongandfabu:
                v = "采用";
                break;
        }
        return v;
    }

    public static void main(String[] args) {
        KanWuOP kanWuOP1 = new KanWuOP(null, 1, 1);
        String oauser=kanWuOP1.querySingleData("select name from deptinfo where id=1");
        System.out.println(oauser);
        kanWuOP1.ensureXxreceivedeptsTable();
    }

    /**
     * Deletes only the attachment rows of the group that were added by this user. A missing or
     * non-positive group id deletes nothing.
     */
    public void delInfoGroupfj(HttpServletRequest request) {
        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            String sql = "delete from " +
                    tab.get("infosubmitgroupfj", "runinfo") +
                    " where  parentid='" + infogroupid + "' and userid='" + useid +
                    "'";
            ExecSql(sql);
        }
    }

    /**
     * 创建刊物，返回刊物ID
     */
    public int addInfoGroup(HttpServletRequest request) {
        int infogroupid = new TableIndex(pool).getOkMaxID("infosubmitGroup", "RunInfo", "id");
        String sql = "insert into " +
                tab.get("infosubmitGroup", "runinfo") +
                "(id,sysid,subject,publicationinfo,flag,userid,addDate" +
                ",infotabnde)" +
                "values('" + infogroupid + "','" + sysid + "'," +
                "?,?,'" + noflag + "','" + useid + "'" +
                ",'" +
                Md5.date("yyyy-MM-dd HH:mm") + "'" + ",',')";
        Log.debug(Parm.getValueStr(request, "publicationinfo", "") + "KanOP");
        String[] v = new String[] {
                Parm.getValueStr(request, "subject",
                        ""),
                Parm.getValueStr(request, "publicationinfo",
                        "")
        };
        ExecSql(sql, v);
        return infogroupid;
    }

    /**
     * Uses noflag as the default state.
     */
    public int addInfoGroup(String subject, String publicationinfo) {
        return addInfoGroup(subject, publicationinfo, noflag);
    }

    /**
     * Like the request variant, but it also stores allFromdept in by4 and accepts the flag from
     * the caller.
     */
    public int addInfoGroup(String subject, String publicationinfo, int flag) {
        int infogroupid = new TableIndex(pool).getOkMaxID("infosubmitGroup", "RunInfo", "id");
        String sql = "insert into " +
                tab.get("infosubmitGroup", "runinfo") +
                "(id,sysid,subject,publicationinfo,by4,flag,userid,addDate" +
                ",infotabnde)" +
                "values('" + infogroupid + "','" + sysid + "'," +
                "?,?,?,'" + flag + "','" + useid + "'" +
                ",'" +
                Md5.date("yyyy-MM-dd HH:mm") + "'" + ",',')";
        String[] v = new String[] {
                subject,
                publicationinfo, allFromdept
        };
        ExecSql(sql, v);
        return infogroupid;
    }

    /**
     * Requires a non-zero infoid and a positive group id. The tabname from the request is bound as
     * a parameter and is not placed in the SQL text.
     */
    private void addInfoToGroup(HttpServletRequest request) {
        int infoid = Parm.getValueInt(request, "infoid", 0);
        if (infoid == 0) {
            return;
        }
        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            String tabname = Parm.getValueStr(request, "tabname", "");
            String sql = "insert into " +
                    tab.get("groupmember", "runinfo") +
                    "(groupid,infoid,infotab,sysid)" +
                    "values('" + infogroupid + "','" +
                    infoid +
                    "',?,'" + sysid + "')";
            ExecSql(sql, new String[] { tabname });
        }
    }

    /**
     * Inserts with no checks at all, and the table name is written inline.
     */
    public void joinInfoGroup(String tabname, int infogroupid, int infoid) {
        String sql = "insert into " +
                tab.get("groupmember", "runinfo") +
                "(groupid,infoid,infotab,sysid)" +
                "values('" + infogroupid + "','" +
                infoid +
                "','" + tabname + "','" + sysid + "')";
        ExecSql(sql);
    }

    /**
     * Removes one membership row, limited to this sysid, and both ids must be set.
     */
    private void removeInfoFromGroup(HttpServletRequest request) {
        int infoid = Parm.getValueInt(request, "infoid", 0);
        if (infoid == 0) {
            return;
        }
        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            String sql = "delete from " +
                    tab.get("groupmember", "runinfo") + " where groupid='" +
                    infogroupid + "' and infoid='" + infoid + "' and sysid='" +
                    sysid + "'";
            ExecSql(sql);
        }
    }

    /**
     * Both columns are always overwritten, so a missing request field stores "".
     */
    public void updateInfoGroup(HttpServletRequest request) {
        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            String sql = "update " +
                    tab.get("infosubmitGroup", "runinfo") +
                    " set subject=?,publicationinfo=? where  id='" + infogroupid +
                    "'";
            String[] v = new String[] {
                    Parm.getValueStr(request, "subject",
                            ""),
                    Parm.getValueStr(request, "publicationinfo",
                            "")
            };
            ExecSql(sql, v);
        }
    }

    /**
     * Deletes a group inside a Trans. If the group has a linked document, it removes the gwlist
     * row, the GWPROCESS_<workflow>_<year> rows and the GWBROWSESHOT_<year> rows; for example,
     * workflow 7, list 30 and year 2021 give GWPROCESS_7_2021. For sysid 1 it also resets each
     * member info row and deletes its grades. The members and the group row come last. trans.end
     * runs in finally, and any result other than "success" is logged.
     */
    public void delInfoGroup(HttpServletRequest request) {
        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            Trans trans = new Trans(pool);
            trans.begin(); //开始事务
            String resultstr;
            try {
            String tabname = tab.get("infosubmitGroup", "runinfo");
            String sql =
                    "select workflowid,gwlist,gwnd from " +
                    tabname + " where id='" +
                    infogroupid + "'";
            String[] gwinfo = queryLine(sql);
            int CurrentWorkflowID = IncString.formatInt(gwinfo[0]);
            int CurrentListID = IncString.formatInt(gwinfo[1]);
            int yearnd = IncString.formatInt(gwinfo[2]);
            if (CurrentListID > 0) {
                String v = "delete from gwlist where workflowid=" +
                        CurrentWorkflowID + " and id=" + CurrentListID;
                trans.addStmt(v);
                v = "delete from gwlist" + yearnd + " where workflowid=" +
                        CurrentWorkflowID + " and id=" + CurrentListID;
                // This yearly gwlist delete runs at once through ExecSql instead of being queued
                // on trans.
                ExecSql(v);
                v = "delete from GWPROCESS_" + CurrentWorkflowID + "_" + yearnd +
                        " where workflowid=" +
                        CurrentWorkflowID + " and listid=" + CurrentListID;
                trans.addStmt(v);
                v = "delete from GWBROWSESHOT_" + yearnd + " where workflowid=" +
                        CurrentWorkflowID + " and listid=" + CurrentListID;
                trans.addStmt(v);
            }

            if (sysid == 1) {
                //院长信息
                sql = "select infoid,infotab from " +
                        tab.get("groupmember", "runinfo") +
                        " where groupid='"
                        + infogroupid + "' and sysid='" + sysid + "'";
                String[][] infolist = queryRowAndCol(sql);
                // Column 1 is the infotab name stored with each member, so each update targets the
                // table that holds that info row.
                for (int i = 0; infolist != null && i < infolist.length; i++) {
                    trans.addStmt("update " + tab.get(infolist[i][1], "RunInfo") +
                            " set flag=2,groupid=0,subby1='',subby2=''"
                            + " where infoid=" + infolist[i][0]);
                }
                trans.addStmt("delete " +
                        tab.get("zwxxgradevals", "RunInfo") +
                        " where groupid=" + infogroupid + "");

            }
            //删除刊物成员
            sql = "delete from " +
                    tab.get("groupmember", "runinfo") + " where groupid='" +
                    infogroupid + "' and sysid='" + sysid + "'";
            trans.addStmt(sql);
            sql = "delete from " + tabname + " where id='" + infogroupid + "'";
            trans.addStmt(sql);

            trans.ExecTrans(); //执行事务
            } finally {
                resultstr = trans.end(); //返回值
            }
            if (!resultstr.equals("success")) {
                Log.error("删除刊物错误！" + resultstr);
            }
            // Attachment rows are removed after the transaction ends and outside it, whatever its
            // result was.
            delInfoGroupfj(request);
        }
    }

    /**
     * Returns one page of groups for this sysid. A msgstate of -2 means none was given, and in
     * that case sysid 1 hides unprocessed groups. A msgstate of -999 selects both adopted states,
     * and any other value is matched exactly. kanwusearchsql is appended inside parentheses. When
     * config entry 3 holds a comma list, publicationinfo must equal one of the names in that list.
     */
    public String[][] getInfoGroupArry(int currpage, int rowcount,
            HttpServletRequest request) {
        String whereSql =
                " where sysid='" + sysid +
                "'";
        String str1 = Parm.getValueStr(request, "sortname", "addDate desc");
        // An empty sortname, or one that does not match the isSafeOrderBy pattern, falls back to
        // addDate desc.
        if (str1.equals("") || !isSafeOrderBy(str1)) {
            str1 = "addDate desc";
        }
        String orderby = "order by " + str1;
        int viewtype = Parm.getValueInt(request, "viewtype", 0);
        String fieldNames = new LineDataOP(sysid, viewtype).getFields();
        int msgstate = Parm.getValueInt(request, "msgstate", -2);
        if (msgstate != -2) {
            if (msgstate==-999){ //采用和采用并发布
                whereSql += " and flag in(" + caiyong +","+caiyongandfabu+ ")";
            }else {
                whereSql += " and flag=" + msgstate;
            }
        } else if (sysid == 1 && msgstate == -2) {
            whereSql += " and flag<>'" + noflag + "'";
        }
        // For sysid 1, unprocessed groups are read with the field set of view type 1234 instead of
        // the requested viewtype.
        if (sysid == 1 && msgstate == noflag) {
            fieldNames = new LineDataOP(sysid, 1234).getFields();
        }
        String searchsql = Parm.getValueStr(request, "kanwusearchsql", "").trim();
        if (!searchsql.equals("")) {
            whereSql += " and (" + searchsql+")";
        }

        InfoOP infoop = new InfoOP(pool, sysid, useid);
        String[] configinfo = infoop.getConfigValue(3);
        if (configinfo != null && !InfoOP.isEmpty(configinfo[1])) {
            String[] kanwulistArry = Md5.split(configinfo[1], ",");
            String _sql = null;
            // The names are joined with OR, and the whole group is then wrapped in parentheses so
            // that it combines with the earlier AND conditions as a single term.
            for (int i = 0; i < kanwulistArry.length; i++) {
                String _kwname = kanwulistArry[i].trim();
                if (i == 0) {
                    _sql = " publicationinfo='" + _kwname + "'";
                } else {
                    _sql += " or publicationinfo='" + _kwname + "'";
                }
            }
            whereSql += " and (" + _sql + ")";
        }


        return queryRowAndCol(rowcount, currpage, fieldNames, "id",
                tab.get("infosubmitGroup", "runinfo"), whereSql, orderby);
    }

    /**
     * Returns an empty hash when primarykey or tabname contains anything other than word
     * characters, or when the id is negative. The column list comes from "select *" on the table,
     * and a subquery then counts the row's group memberships within this sysid. For viewtype 2,
     * the current group is left out of that count.
     */
    public MyHash getInfo(HttpServletRequest request) {
        MyHash hash = new MyHash();
        int id = Parm.getValueInt(request, "infoid", 0);
        String primarykey = Parm.getValueStr(request, "primarykey", "");
        String tabname = Parm.getValueStr(request, "tabname", "");
        if (!primarykey.matches("\\w+") || !tabname.matches("\\w+")) {
            return hash;
        }
        tabname = tab.get(tabname, "runinfo");
        if (id < 0) {
            return hash;
        }
        String[] fieldsarry =
                queryColumnNames("select * from " + tabname);
        String fields = LineDataOP.arrayToStr(fieldsarry, ",");
        int viewtype = Parm.getValueInt(request, "viewtype", 0);
        String wheresql = "";
        if (viewtype == 2) {
            int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
            wheresql = " and groupid <>'" + infogroupid + "'";
        }
        String groupcount = "(select count(groupid) from " +
                tab.get("groupmember", "runinfo") +
                " where infoid=info." + primarykey + " and sysid='" + sysid +
                "'" + wheresql + ") as groupcount";
        String tempfields = "groupcount";
        if (sysid == 3) { //添加督察督办反馈情况
            tempfields += ",speedinfo";
            // The feedback table reuses the suffix from the last underscore. If the resolved name
            // is DCDeptList_2020, feedtab becomes DCfeedback_2020. A name without any underscore
            // makes substring(-1) throw.
            int index1 = tabname.lastIndexOf("_");
            String feedtab = "DCfeedback" + tabname.substring(index1);
            feedtab = tab.get(feedtab, "runinfo");
            groupcount +=
                    ",(select speedinfo from " + feedtab +
                    " where parentid=info.id and dubancount=info.dubancount) as speedinfo";
        }
        String sql = "select " + fields + "," + groupcount + " from " + tabname + " info" +
                " where " + primarykey + "='" + id + "'";
        String[] v = queryLine(sql);
        // The keys are every column plus groupcount, and for sysid 3 also speedinfo.
        return LineDataOP.getLineHashVal(fields + "," + tempfields, v);
    }

    /**
     * Runs one paged query across every table whose name starts with the sysid's prefix. Each
     * table shares the same key, where clause, order and fields, and the raw table names are
     * passed in nds. A sysid other than 1, 2 or 3 leaves both the prefix and the key empty.
     */
    public String[][] infolist(int currpage, int rowcount,
            HttpServletRequest request) {
        String primarykey = "";
        String temptab = "";
        // The always-true "2>1" lets every later condition start with " and".
        String tempsql = " where 2>1";
        switch (sysid) {
        case 1:
            primarykey = "infoid";
            temptab = "p_infosubmit_";
            break;
        case 2:
            primarykey = "infoid";
            temptab = "p_infozbxx_";
            break;
        case 3:
            primarykey = "id";
            tempsql = " where flag='3'"; //督察督办只查询已办件sql
            temptab = "DCDeptList_";
            break;
        }
        String[] tabarry = InfoOP.getTabArry(temptab, "runinfo", this);
        int len = tabarry.length;
        String[] keyarry = new String[len];
        String[] orderby = new String[len];
        String[] fieldNames = new String[len];
        String[] tabs = new String[len];
        String[] nds = new String[len];
        String[] whereSql = new String[len];
        String searchsql = Parm.getValueStr(request, "searchsql", "").trim();
        if (!searchsql.equals("")) {
            tempsql +=" and ("+searchsql+")";
        }

        int viewtype = Parm.getValueInt(request, "viewtype", 0);
        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        // viewtype 2 keeps only items that are members of the given group, and viewtype 3 keeps
        // only those that are not.
        if (viewtype == 2) {
            tempsql += " and " + primarykey +
                    " in(select infoid from " +
                    tab.get("groupmember", "runinfo") + " where groupid='" +
                    infogroupid + "' and sysid='" + sysid + "')";
        } else if (viewtype == 3) {
            tempsql += " and " + primarykey +
                    " not in(select infoid from " +
                    tab.get("groupmember", "runinfo") + " where groupid='" +
                    infogroupid + "' and sysid='" + sysid + "')";
        }

        String str1 = Parm.getValueStr(request, "sortname", "addDate desc");
        if (str1.equals("") || !isSafeOrderBy(str1)) {
            str1 = "addDate desc";
        }
        String temporderby = "order by " + str1;
        String tempfield = new LineDataOP(sysid, 2).getFields();
        for (int i = 0; i < len; i++) {
            keyarry[i] = primarykey;
            orderby[i] = temporderby;
            fieldNames[i] = tempfield;
            nds[i] = tabarry[i];
            whereSql[i] = tempsql;
            tabs[i] = tab.get(tabarry[i], "runinfo");
        }
        return queryRowAndCol(rowcount, currpage, fieldNames, keyarry,
                                         tabs
                                         , whereSql, orderby, nds);
    }

    /**
     * Accepts a comma-separated list of names made of word characters and dots, each optionally
     * followed by asc or desc in any letter case, with whitespace allowed around them. For
     * example, "addDate desc, g.id" matches, while "addDate desc limit 1" does not.
     */
    private static boolean isSafeOrderBy(String s) {
        return s.matches("\\s*[\\w.]+(\\s+(?i:asc|desc))?(\\s*,\\s*[\\w.]+(\\s+(?i:asc|desc))?)*\\s*");
    }

}
