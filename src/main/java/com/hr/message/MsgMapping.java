/*
 * Links workflow documents, each identified by a workflow id, a document id (gwid) and a year
 * (yearnd), to records in the info-submit group, meeting, car and duty tables, using node
 * attributes read from xml/msgMapping.xml through the XMLOp built in the constructor. Message ids
 * take the form "<sysname>_<id>", optionally followed by ",<ids>": the prefix picks a subsystem
 * and the number picks a record. setMsgFlagAuditing runs when a document goes to audit and stores
 * the workflow triple on the target record. setMsgAuditPass later finds that record by the same
 * triple, copies mapped control values, files the main text as an attachment and can publish it
 * through insertToInfoList and wordToHTML. setMsgCancelAudit deletes or resets the records found
 * by that triple, while getfj and getInfoStr read data back.
 */
package com.hr.message;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.info.InfoAdmin;
import com.hr.infosubmit.ZWXXGrade;
import com.hr.io.BinaryIO;
import com.hr.kanwu.KanWuOP;
import com.hr.meeting.MeetManager;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.XMLOp;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.win32.AddRedHead;
import com.hr.win32.Word;
import com.hr.win32.WordByBookMark;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.Properties;

/**
 * Maps workflow documents to the message/info subsystems, driven by xml/msgMapping.xml.
 */
public class MsgMapping extends BaseDataOP
{
    /**
     * Every lookup in this class goes through this reader, using paths of the form "root/<node>"
     * plus an attribute name.
     */
    private XMLOp xmlOp = null;
    /**
     * Absolute path of the process working directory, taken once at construction. It is the base
     * for the xml file here and for the webapps/ROOT folder in setMsgAuditPass.
     */
    private String appPath = "";
    private String sepFile = null;

    /**
     * When non-empty, setMsgAuditPass uses this as the template id for hyjyworkflow documents
     * instead of the "hyjy" mapping node, so callers set it before that call.
     */
    public String varTemple = "";

    public MsgMapping(Object pool)
    {
        super(pool);
        // new File("").getAbsolutePath() resolves to the JVM's current directory, so
        // msgMapping.xml is looked up under <startup dir>/xml.
        appPath = new File("").getAbsolutePath();
        File xmlfile = new File(appPath, new StringBuffer().append("xml").append(File.separator).append("msgMapping.xml").toString());
        // A missing mapping file is only logged. Construction still goes on and builds the XMLOp
        // on that path.
        if (!xmlfile.exists())
        {
            Log.debug(xmlfile.getAbsolutePath());
        }
        xmlOp = new XMLOp(xmlfile);
    }

    public void setSepFile(String sepfile)
    {
        sepFile = sepfile;
    }

    /**
     * Returns the "sysfield" attribute of the given mapping node.
     */
    public String getInfoField(String nodeName)
    {
        return xmlOp.getNodeInfo(new StringBuffer().append("root/").append(nodeName).toString(), "sysfield");

    }

    /**
     * Returns an attribute of the given mapping node.
     * @param nodeName node below root
     * @param attributename attribute to read
     */
    public String getMapping(String nodeName, String attributename)
    {
        return xmlOp.getNodeInfo(new StringBuffer().append("root/").append(nodeName).toString(), attributename);
    }

    /**
     * Reads a mapped field of the record behind a message id.
     * @param inmsgid message id, e.g. jyxtworkflow_0
     * @param nodeName mapping node
     * @return the field value
     */
    public String getInfoStr(String inmsgid, String nodeName)
    {
        String value = "";
        // Both attributes must be non-empty and the id must contain "_"; otherwise the method
        // returns "" without querying.
        String fieldname = xmlOp.getNodeInfo(new StringBuffer().append("root/").append(nodeName).toString(), "infofield");
        String tabname = xmlOp.getNodeInfo(new StringBuffer().append("root/").append(nodeName).toString(), "infotab");
        if (fieldname != null && fieldname.length() > 0 && tabname != null && tabname.length() > 0)
        {
            int len = inmsgid.indexOf("_");
            if (len != -1)
            {
                // Everything after the first "_" is the record id, e.g. "jyxtworkflow_12" gives
                // 12, which is then matched against the id column.
                int msgid = IncString.formatInt(inmsgid.substring(len + 1));
                // a leading '*' means a literal table name
                String tablename = null;
                // For example "*p_table" queries p_table directly, while "p_table" is resolved
                // through tab.get with the "runinfo" group.
                if (tabname.startsWith("*"))
                {
                    tablename = tabname.substring(1);
                }
                else
                {
                    tablename = tab.get(tabname, "runinfo");
                }
                String sql = new StringBuffer().append("select ").append(fieldname).append(" from ").append(tablename).append(" where id='").append(msgid).append("'").toString();
                value = querySingleData(sql);
                value = IncString.formatNull(value);
            }
        }
        return value;
    }

    /**
     * Marks the message behind a workflow document as being audited.
     * @param inmsgid message id, e.g. jyxtworkflow_0
     */
    public void setMsgFlagAuditing(String inmsgid, int gwid, int workflowid, String yearnd, int UserId)
    {
        // The prefix before the first "_" picks sysid. An unknown prefix leaves sysid at 0, and no
        // branch below handles 0, so the call changes nothing.
        int len = inmsgid.indexOf("_");
        if (len != -1)
        {
            String sysname = inmsgid.substring(0, len);
            int sysid = 0;
            // Flag written to the group for sysids 1–3. xxbsworkflow gets 100, while xxspworkflow
            // shares sysid 1 but keeps 101. The meeting branch replaces it with
            // MeetManager.auditing.
            int falg = 101;
            if (sysname.equals("xxbsworkflow"))
            {
                falg = 100;
                sysid = 1;
            }
            else if (sysname.equals("xxspworkflow"))
            {
                sysid = 1;
            }
            else if (sysname.equals("zbglworkflow"))
            {
                sysid = 2;
            }
            else if (sysname.equals("dctbworkflow"))
            {
                sysid = 3;
            }
            else if (sysname.equals("hyytworkflow"))
            {
                sysid = 4;
            }
            else if (sysname.equals("hytzworkflow"))
            {
                sysid = 5;
            }
            else if (sysname.equals("hyjyworkflow"))
            {
                sysid = 6;
            }
            else if (sysname.equals("carworkflow"))
            {
                sysid = 7;
            }
            else if (sysname.equals("hyjbworkflow"))
            {
                sysid = 8;
            }

            int msgid = -1;
            String groupinfoids = null;
            // Example: "xxbsworkflow_15,3,4" gives msgid 15 and groupinfoids "3,4". Without a
            // comma, the whole rest after "_" is the id.
            int _offset = inmsgid.indexOf(",");
            if (_offset != -1)
            {
                msgid = IncString.formatInt(inmsgid.substring(len + 1, _offset));
                groupinfoids = inmsgid.substring(_offset + 1);
            }
            else
            {
                msgid = IncString.formatInt(inmsgid.substring(len + 1));
            }
            // Sysids 1–3 store the audit state on the info-submit group row. 4–6 go through
            // MeetManager, 7 updates the car table and 8 updates the szmeet table.
            if (sysid == 1 || sysid == 2 || sysid == 3)
            {
                String biaoti = AddRedHead.getGwControlValue(gwid, yearnd, this, "biaoti");
                // An id of 0 means the document has no group yet. A group is created through
                // KanWuOP.addInfoGroup from the document title and a publication name, and the
                // update below then targets that new id.
                if (msgid == 0)
                {
                    // no group yet: create one for the publication
                    String kuname = "\u520a\u7269";
                    if (sysid == 1)
                    {
                        kuname = AddRedHead.getGwControlValue(gwid, yearnd, this, "publicationname");
                        if (kuname.equals(""))
                        {
                            kuname = "\u9752\u6d77\u5feb\u8baf";
                        }
                    }
                    else if (sysid == 2)
                    {
                        kuname = AddRedHead.getGwControlValue(gwid, yearnd, this, "publicationname");
                        if (kuname.equals(""))
                        {
                            kuname = "\u503c\u73ed\u5feb\u62a5";
                        }
                    }
                    else if (sysid == 3)
                    {
                        kuname = AddRedHead.getGwControlValue(gwid, yearnd, this, "publicationname");
                        if (kuname.equals(""))
                        {
                            kuname = "\u7763\u67e5\u901a\u62a5";
                        }
                    }
                    else
                    {
                        return;
                    }
                    KanWuOP kop = new KanWuOP(pool, sysid, UserId);
                    int tempid = kop.addInfoGroup(biaoti, kuname);
                    msgid = tempid;
                }

                String tablename = tab.get("infosubmitGroup", "runinfo");
                // The row is matched on both id and userid, so a group owned by another user is
                // left unchanged. The workflowid/gwlist/gwnd triple written here is the key that
                // setMsgAuditPass and setMsgCancelAudit later use to find this group.
                String sql = new StringBuffer().append("update ").append(tablename).append(" set flag=?,").
                append(" subject=?").
                    append(", workflowid=?").
                    append(", gwlist=?").
                    append(", gwnd=?").
                    append(",toauditdate=? ").
                append(" where id=?").
                    append(" and userid=?").toString();
                // Values must follow placeholder order: flag, subject, workflowid, gwid, yearnd,
                // current time to the minute, then msgid and UserId for the where clause.
                String[] values = new String[]{String.valueOf(falg), String.valueOf(biaoti), String.valueOf(workflowid), String.valueOf(gwid), String.valueOf(yearnd), Md5.date("yyyy-MM-dd HH:mm"), String.valueOf(msgid), String.valueOf(UserId)};

                ExecSql(sql, values);
            }
            else if (sysid == 4 || sysid == 5 || sysid == 6)
            {
                falg = MeetManager.auditing;
                String subject = AddRedHead.getGwControlValue(gwid, yearnd, this, "biaoti");
                // A blank title is replaced by a fixed subject per meeting type, followed by the
                // current timestamp to the second, e.g. "<fixed text>" + "yyyy-MM-dd HH:mm:ss".
                if (subject.trim().equals(""))
                {
                    if (sysid == 4)
                    {
                        subject = "\u4f1a\u8bae\u8bae\u9898\u5ba1\u6838";
                    }
                    else if (sysid == 5)
                    {
                        subject = "\u4f1a\u8bae\u901a\u77e5\u5ba1\u6838";
                    }
                    else if (sysid == 6)
                    {
                        subject = "\u4f1a\u8bae\u7eaa\u8981\u5ba1\u6838";
                    }
                    subject = new StringBuffer().append(subject).append(Md5.date("yyyy-MM-dd HH:mm:ss")).toString();
                }

                new MeetManager(pool, UserId, sysid).addMeetingInfo(subject, workflowid, gwid, yearnd, falg);
            }
            else if (sysid == 7)
            {
                // Car requests get auditstate 4 plus the workflow triple. The record id is
                // appended to the SQL as a number, not bound as a parameter.
                String sql = new StringBuffer().append("update ").append(tab.get("p_CarManager", "runCar")).append(" set auditstate=4,").append("workflowid=?, ").append("gwlist=?, ").append("gwnd=? ").toString();
                sql = new StringBuffer().append(sql).append(" where id=").append(msgid).toString();
                ExecSql(sql, new String[]{String.valueOf(workflowid), String.valueOf(gwid), String.valueOf(yearnd)});
            }
            else if (sysid == 8)
            {
                // For sysid 8 the szmeet row only receives the target document id, year and
                // workflow id. Its audit state is not touched.
                String sql = new StringBuffer().append("update ").append(tab.get("szmeet", "runMeeting")).append(" set targetgwid=").append(gwid).append(",").append("targetgwnd=?").append(",").append("targetworkflowid=").append(workflowid).append("").append(" where id=").append(msgid).toString();
                ExecSql(sql, new String[]{String.valueOf(yearnd)});
            }
        }
    }

    /**
     * Handles an approved workflow document without publishing scope.
     */
    public void setMsgAuditPass(int gwid, int workflowid, String yearnd, int UserId)
    {
        // Passes a null scope, so the five-argument overload skips publishing to the info list.
        setMsgAuditPass(gwid, workflowid, yearnd, UserId, null);
    }

    /**
     * Handles an approved workflow document: writes the mapped fields, stores the main text
     * as attachment and optionally publishes it to the info list.
     */
    public void setMsgAuditPass(int gwid, int workflowid, String yearnd, int UserId, String infoscope)
    {
        String tempID = "";
        // Unlike setMsgFlagAuditing, the subsystem is chosen by the "sysname" attribute of node
        // workflow<workflowid>, not by a message id.
        String sysname = getMapping(new StringBuffer().append("workflow").append(workflowid).toString(), "sysname");
        int sysid = 0;
        // Written with caiyongDate on each mapped-field update below. insertToInfoList later moves
        // the group on to flag 104.
        int flag = 103;
        String infofjdir = "";
        String fjtab = tab.get("infosubmitGroupfj", "runinfo");
        String tablename = tab.get("infosubmitGroup", "runinfo");
        String publicationinfo = null;
        if (sysname.equals("xxbsworkflow"))
        {
            sysid = 1;
            infofjdir = "infosubmitfj";
            publicationinfo = IncString.formatNull(AddRedHead.getGwControlValue(gwid, yearnd, this, "publicationname")).trim();
            // tempID names the red-head template. It stays "" unless the mapping node for this
            // publication name yields a value, and "" later means tracked changes are only
            // accepted.
            tempID = getMapping(new StringBuffer().append("xxbs/").append(publicationinfo).toString(), "");

        }
        else if (sysname.equals("zbglworkflow"))
        {
            sysid = 2;
            infofjdir = "zhibanxxfj";
            tempID = getMapping(new StringBuffer().append("zbgl/").append(publicationinfo).toString(), "");

        }
        else if (sysname.equals("dctbworkflow"))
        {
            sysid = 3;
            infofjdir = "dcdbxxfj";
            publicationinfo = IncString.formatNull(AddRedHead.getGwControlValue(gwid, yearnd, this, "publicationname")).trim();
            tempID = getMapping(new StringBuffer().append("dctb/").append(publicationinfo).toString(), "");

        }
        else if (sysname.equals("hyytworkflow"))
        {
            // Meeting-topic documents only get flag 3 on the meeting row matched by the workflow
            // triple. No fields are copied and no file is stored.
            sysid = 4;
            infofjdir = "meetingfj";
            tablename = tab.get("p_meetInfo", "runmeeting");
            String sql = new StringBuffer().append("update ").append(tablename).append(" set ").append("flag='").append(3).append("' ").append(" where ").append("workflowid=? ").append("  and ").append("gwlist=? ").append("  and ").append("gwnd=?").toString();
            ExecSql(sql, new String[]{String.valueOf(workflowid), String.valueOf(gwid), String.valueOf(yearnd)});
            return;
        }
        else if (sysname.equals("hyjyworkflow"))
        {
            // Meeting-summary documents skip the field copy. They continue to the main-text
            // handling, where they may get a red head, but no attachment row is written.
            // hytzworkflow and other names fall through with sysid 0 and return below.
            sysid = 6;
            infofjdir = "meetingfj";
            tablename = tab.get("p_meetInfo", "runmeeting");
            if (!varTemple.equals(""))
            {
                tempID = varTemple;
            }
            else
            {
                tempID = getMapping("hyjy", "");

            }
        }
        if (sysid == 0)
        {
            return;
        }

        String sql = "";
        String gwval = "";
        // Finds the record that setMsgFlagAuditing or MeetManager tied to this workflow triple.
        // yearnd goes through quoteText, which doubles single quotes. No match gives an id of 0 or
        // less, so the call logs and stops.
        int groupid = IncString.formatInt(querySingleData(new StringBuffer().append("select id from ").append(tablename).append(" where workflowid='").append(workflowid).append("' and gwlist='").append(gwid).append("' and gwnd='").append(quoteText(yearnd)).append("'").toString()));
        if (groupid <= 0)
        {
            Log.debug(this, "\u671f\u520a\u91c7\u7528\u65f6\u627e\u4e0d\u5230\u5bf9\u5e94\u7684\u671f\u520a\uff01");
            return;
        }

        if (sysid == 1 || sysid == 2 || sysid == 3)
        {
            // document controls to copy into the group record
            String oafields = getMapping(new StringBuffer().append("workflow").append(workflowid).append("/writes").toString(), "nodes");
            String[] filedtemp = Md5.split(oafields, ",");

            for (int i = 0; i < filedtemp.length; i++)
            {
                String infofieldname = xmlOp.getNodeInfo(new StringBuffer().append("root/workflow").append(workflowid).append("/").append(filedtemp[i]).toString(), "infofield");
                gwval = AddRedHead.getGwControlValue(gwid, yearnd, this, filedtemp[i]);
                sql = new StringBuffer().append("update ").append(tablename).append(" set ").append("caiyongDate=?,").append("flag=?").append(",").append(infofieldname).append("=?").append(" where ").append("id=").append(groupid).toString();
                ExecSql(sql, new String[]{Md5.date("yyyy-MM-dd hh:mm"), String.valueOf(flag), String.valueOf(gwval)});
            }
            if (sysid == 1)
            {
                // For sysid 1, every member info row of the group gets flag 5, plus the group's
                // publicationinfo and publicationNum copied into subby1 and subby2, matched by
                // infoid. Grading then runs through ZWXXGrade for the group.
                sql = new StringBuffer().append("select groupid,infoid,infotab from ").append(tab.get("groupmember", "runinfo")).append(" where groupid=").append(groupid).toString();
                String[][] tabs = queryRowAndCol(sql);
                sql = new StringBuffer().append("select publicationinfo,publicationNum from ").append(tablename).append(" where id=").append(groupid).toString();
                String[] vv = queryLine(sql);
                for (int i = 0; i < tabs.length; i++)
                {
                    sql = new StringBuffer().append("update ").append(tab.get(tabs[i][2], "runInfo")).append(" set flag=?,").append("subby1=?,").append("subby2=?").append(" where infoid=?").toString();
                    ExecSql(sql, new String[]{String.valueOf(5), String.valueOf(vv[0]), String.valueOf(vv[1]), String.valueOf(tabs[i][1])});
                }

                new ZWXXGrade(pool).setGroupGradeInfo(groupid, publicationinfo);
            }
            else if (sysid == 2)
            {
                // Same propagation for sysid 2 but with flag 105 and the zbby1/zbby2 columns. Here
                // the group row is looked up again by the workflow triple rather than by its id.
                sql = new StringBuffer().append("select groupid,infoid,infotab from ").append(tab.get("groupmember", "runinfo")).append(" where groupid=").append(groupid).toString();
                String[][] tabs = queryRowAndCol(sql);
                sql = new StringBuffer().append("select publicationinfo,publicationNum from ").append(tablename).append(" where workflowid='").append(workflowid).append("' and gwlist='").append(gwid).append("' and gwnd='").append(quoteText(yearnd)).append("'").toString();
                String[] vv = queryLine(sql);
                for (int i = 0; i < tabs.length; i++)
                {
                    sql = new StringBuffer().append("update ").append(tab.get(tabs[i][2], "runInfo")).append(" set flag=?,").append("zbby1=?,").append("zbby2=?").append(" where infoid=?").toString();
                    ExecSql(sql, new String[]{String.valueOf(105), String.valueOf(vv[0]), String.valueOf(vv[1]), String.valueOf(tabs[i][1])});
                }
            }

        }

        // main text of the document
        gwval = AddRedHead.getGwControlValue(gwid, yearnd, this, "doccontent");
        // Without a main-text path nothing more happens: no attachment row is written and no
        // publishing occurs, even when infoscope is set. The field updates above are already done.
        if (gwval == null || gwval.equals(""))
        {
            return;
        }
        // Web root defaults to <appPath>/webapps/ROOT. If that folder is missing, the RootRealPath
        // configuration value is used; the client's converted files are looked for below it.
        String rootcontextpath = d.addPath(appPath, new StringBuffer().append("webapps").append(d.fgh()).append("ROOT").toString());
        if (!new File(rootcontextpath).exists())
        {
            rootcontextpath = Parm.getConfigInfo("RootRealPath", this);
        }
        String savepath = d.getGpkSavePath(this);
        String savename = IncString.baseName(gwval);
        // Main-text copies for each subsystem go into their own subfolder (infofjdir) of the path
        // d.getGpkSavePath returns, created on first use.
        String fjsavepath = d.addPath(savepath, infofjdir);
        File tempf = new File(fjsavepath);
        if (!tempf.exists())
        {
            tempf.mkdirs();
        }
        // A failed copy ends the method. Field updates made above stay in place, but no attachment
        // row is written.
        if (BinaryIO.copy(gwval, d.addPath(fjsavepath, savename)) == false)
        {
            return;
        }

        // From here gwval points at the stored copy, so the Word operations below change the copy
        // and not the source file.
        gwval = d.addPath(fjsavepath, savename);

        String zwname = "";

        // Display name of the main-text attachment. It becomes the .sep name only when Word.ToSep
        // returns 0.
        zwname = "\u6b63\u6587.doc";

        // files the client left behind for this document (converted html and its resources)
        File ftpDir = new File(rootcontextpath, "RunOffice/docfile");
        boolean ishavehtmlfile = false;
        // Matches files whose name starts with savename but is not exactly savename, i.e. files
        // derived from the document.
        File[] fileinfo = ftpDir.listFiles(new FileFilter()
        {
            public boolean accept(File pathname)
            {
                String filename = pathname.getName();
                return (!filename.equals(savename) && filename.startsWith(savename)) ? true : false;
            }
        });

        // File.listFiles returns null when the directory does not exist or cannot be read, which
        // skips the loop.
        if (fileinfo != null)
        {
            for (int j = 0; j < fileinfo.length; j++)
            {
                String filename = fileinfo[j].getName();

                // name layout: <savename>_<dir>_<file>
                String[] filearry = Md5.split(filename, "_");
                String fjdir = filearry[1];
                String absfilename = filearry[2];
                // .htm files are copied next to the stored document. Any other derived file goes
                // into "<dir>.files", e.g. <fjsavepath>/x.files/image001.jpg, which mirrors the
                // folder an html export keeps its resources in.
                if (filename.endsWith(".htm"))
                {
                    ishavehtmlfile = true;
                    BinaryIO.copy(fileinfo[j].getAbsolutePath(), d.addPath(fjsavepath, absfilename));
                }
                else
                {
                    fjdir = new StringBuffer().append(fjdir).append(".files").toString();
                    File fjtempf = new File(fjsavepath, fjdir);

                    if (!fjtempf.exists())
                    {
                        fjtempf.mkdirs();
                    }
                    BinaryIO.copy(fileinfo[j].getAbsolutePath(), d.addPath(fjsavepath, new StringBuffer().append(fjdir).append("/").append(absfilename).toString()));
                }
            }
        }
        // Finding an .htm file is taken to mean the red head was already applied on the client, so
        // the stored Word copy is left as it is.
        if (ishavehtmlfile)
        {
            System.out.println("\u5df2\u5728\u5ba2\u6237\u7aef\u52a0\u7ea2\u5934\u5e76\u8f6c\u4e3a");
        }
        else
        {
            // Without a template only tracked changes are accepted. With one, data from AddRedHead
            // is merged into the copy by bookmarks.
            if (tempID.equals(""))
            {
                Word.acceptAllChangesInDoc(gwval);
            }
            else
            {
                try
                {
                    MsgParmBean parm;
                    MyHash readParm;
                    // getData and the read of the static AddRedHead.MyReadParm must happen as one
                    // step. Otherwise a concurrent getData call could replace MyReadParm between
                    // them and pair the wrong parameters with this document.
                    synchronized (AddRedHead.class)
                    {
                        parm = AddRedHead.getData(yearnd, workflowid, tempID, gwid, this);
                        readParm = AddRedHead.MyReadParm;
                    }
                    new WordByBookMark().AddRedHeadUseBookMark(readParm, parm, parm.get("temple"), gwval);
                }
                catch (Exception ex)
                {
                    // A red-head failure is only logged. The unmodified copy is still recorded as
                    // the attachment below.
                    Log.error(this, "\u52a0\u76d6\u7ea2\u5934\u9519\u8bef!", ex);
                }
            }

        }

        // Flag "2" marks the Word main text. insertToInfoList later relies on this to pick the
        // file it converts to html. The size is the stored copy's length in bytes.
        if (sysid == 1 || sysid == 2 || sysid == 3)
        {
            File f = new File(gwval);
            sql = new StringBuffer().append("insert into ").append(fjtab).append(" (").append("parentid,").append("savename,").append("filename,").append("filesize,").append("sysid,").append("userid,").append("flag)").append(" values(?,?,?,?,?,?,?)").toString();
            String[] v = new String[]{String.valueOf(groupid), f.getName(), zwname, new StringBuffer().append(f.length()).append("").toString(), new StringBuffer().append(sysid).append("").toString(), new StringBuffer().append(UserId).append("").toString(), "2"};
            ExecSql(sql, v);

            // With the CovertToSep user setting, a second row with flag "1" is added for the .sep
            // file. The row is written even when conversion fails; then it keeps the Word display
            // name and the length File reports for sepfile.
            if (UserVar.getbVal("CovertToSep"))
            {
                String sepfile = d.addPath(fjsavepath, new StringBuffer().append(savename).append(".sep").toString());
                try
                {
                    int returnv = Word.ToSep(gwval, sepfile, true);
                    if (returnv == 0)
                    {
                        zwname = "\u6b63\u6587.sep";
                    }
                    else
                    {
                        Log.error(this, new Exception("msgmaping-->\u8f6c\u6362sep\u6587\u4ef6\u9519\u8bef,\u7528word\u6587\u4ef6\u66ff\u6362!"));
                    }
                }
                catch (Exception e)
                {
                    Log.error(this,"msgmaping-->toseperror!",e);
                }
                f = new File(sepfile);
                sql = new StringBuffer().append("insert into ").append(fjtab).append(" (").append("parentid,").append("savename,").append("filename,").append("filesize,").append("sysid,").append("userid,").append("flag)").append(" values(?,?,?,?,?,?,?)").toString();
                // flag 2: word main text, flag 1: sep main text
                v = new String[]{String.valueOf(groupid), f.getName(), zwname, new StringBuffer().append(f.length()).append("").toString(), new StringBuffer().append(sysid).append("").toString(), new StringBuffer().append(UserId).append("").toString(), "1"};
                ExecSql(sql, v);
            }
        }
        
        // Publishing only applies to sysids 1–3 with a non-blank scope. The approving user's name
        // is read so insertToInfoList can store it on the new info entry.
        if((sysid == 1 || sysid == 2 || sysid == 3)&& infoscope!=null && !infoscope.trim().equals(""))
        {
            String cname = querySingleData(new StringBuffer().append("select name from ").append(tab.get("userinfo","Runadmin")).append(" where id=").append(UserId).toString());
            insertToInfoList(sysid,infoscope,String.valueOf(groupid),UserId,cname,rootcontextpath);
        }
    }

    /**
     * Undoes the records created for a workflow document whose audit was cancelled.
     */
    public void setMsgCancelAudit(int gwid, int workflowid, String yearnd, int UserId)
    {
        // Uses the same sysname mapping as setMsgAuditPass. hytzworkflow and carworkflow are
        // handled here too, while hyjbworkflow and unmapped names leave sysid 0 and return.
        String sysname = getMapping(new StringBuffer().append("workflow").append(workflowid).toString(), "sysname");
        int sysid = 0;
        int falg = 102;
        String tablename = tab.get("infosubmitGroup", "runinfo");
        String sql = "";
        if (sysname.equals("xxbsworkflow"))
        {
            sysid = 1;
        }
        else if (sysname.equals("zbglworkflow"))
        {
            sysid = 2;
        }
        else if (sysname.equals("dctbworkflow"))
        {
            sysid = 3;
        }
        else if (sysname.equals("hyytworkflow"))
        {
            tablename = tab.get("p_meetInfo", "runmeeting");
            sysid = 4;
        }
        else if (sysname.equals("hytzworkflow"))
        {
            tablename = tab.get("p_meetInfo", "runmeeting");
            sysid = 5;
        }
        else if (sysname.equals("hyjyworkflow"))
        {
            tablename = tab.get("p_meetInfo", "runmeeting");
            sysid = 6;
        }
        else if (sysname.equals("carworkflow"))
        {
            tablename = tab.get("p_CarManager", "runcar");
            sysid = 7;
        }

        if (sysid == 0)
        {
            return;
        }

        // Parameter order matches every statement below: workflowid, gwlist, gwnd.
        String[] keys = new String[]{String.valueOf(workflowid), String.valueOf(gwid), String.valueOf(yearnd)};
        if (sysid == 1 || sysid == 2 || sysid == 3)
        {
            // remove the group members first
            sql = new StringBuffer().append("delete from ").append(tab.get("groupmember", "runinfo")).append(" where groupid=(").append("select id from ").append(tablename).append("").
            append(" where workflowid=? ").append("and gwlist=? ").append("and gwnd=?").append(")").toString();
            ExecSql(sql, keys);

        }
        // Car requests are reset to auditstate 1 instead of being deleted. Group and meeting rows
        // matching the triple are removed.
        if (sysid == 7)
        {
            sql = new StringBuffer().append("update ").append(tab.get("p_CarManager", "runCar")).append(" set auditstate=1").append(" where workflowid=?").append(" and gwlist=?").append(" and gwnd=?").toString();
        }
        else
        {
            sql = new StringBuffer().append("delete from ").append(tablename).append(" ").append(" where workflowid=?").append(" and gwlist=?").append(" and gwnd=?").toString();
        }
        ExecSql(sql, keys);

    }

    /**
     * Returns the attachments of a message: source, file name, saved name, flag.
     */
    public String[][] getfj(String inmsgid)
    {
        // Without "_" in the id the result is an empty array. Each row holds source department,
        // file name, saved name and flag.
        String[][] returnarry = new String[0][0];
        int len = inmsgid.indexOf("_");
        if (len != -1)
        {
            String systype = inmsgid.substring(0, len);
            int msgid = -1;
            String groupinfoids = null;

            int _offset = inmsgid.indexOf(",");

            if (_offset != -1)
            {
                msgid = IncString.formatInt(inmsgid.substring(len + 1, _offset));
                groupinfoids = inmsgid.substring(_offset + 1);
            }
            else
            {
                msgid = IncString.formatInt(inmsgid.substring(len + 1));
            }
            String sql;

            // An id of 0 or less means there is no group. If ids follow the comma, the .doc
            // attachments of those groups are returned with a fixed label and flag '1'; e.g.
            // "xxbsworkflow_0,5,6" queries parentid in(5,6).
            if (msgid <= 0)
            {
                if (groupinfoids != null)
                {
                    sql = new StringBuffer().append("select '\u4e8c\u6b21\u7f16\u8f91',filename,savename,'1' from ").append(tab.get("infosubmitgroupfj", "runInfo")).append(" where parentid in(").append(groupinfoids).append(")").append(" and filename like '%.doc'").toString();
                    returnarry = queryRowAndCol(sql);
                }
                return returnarry;
            }

            String tablename = tab.get("groupmember", "runinfo");
            sql = new StringBuffer().append("select groupid,infoid,infotab from ").append(tablename).append(" where groupid='").append(msgid).append("'").toString();
            String[][] tabs = queryRowAndCol(sql);
            String infoid;
            int index1;
            String nd;
            String tabname;
            if (systype.equals("xxbsworkflow") || systype.equals("xxspworkflow"))
            {
                for (int i = 0; i < tabs.length; i++)
                {
                    tabname = tabs[i][2];
                    infoid = tabs[i][1];
                    // year suffix of the info table
                    index1 = tabname.lastIndexOf("_");
                    nd = tabname.substring(index1 + 1);
                    sql = new StringBuffer().append("select info.fromdept,fj.filename,fj.savename,fj.flag from ").append(tab.get(tabname, "runinfo")).append(" info, ").append(tab.get(new StringBuffer().append("p_fjinfo_").append(nd).toString(), "runinfo")).append(" fj ").append(" where fj.parentid=info.infoid and info.infoid=").append(infoid).append("  order by info.fromdept,fj.flag").toString();
                    // Results of all members are appended in member order. Within one member, rows
                    // are sorted by department and then by flag.
                    returnarry = IncString.copyArray(returnarry, queryRowAndCol(sql));
                }
            }
            else if (systype.equals("zbglworkflow"))
            {
                for (int i = 0; i < tabs.length; i++)
                {
                    tabname = tabs[i][2];
                    infoid = tabs[i][1];
                    index1 = tabname.lastIndexOf("_");
                    nd = tabname.substring(index1 + 1);
                    sql = new StringBuffer().append("select info.fromdept,fj.filename,fj.savename,fj.flag from ").append(tab.get(tabname, "runinfo")).append(" info, ").append(tab.get(new StringBuffer().append("p_fjzbxx_").append(nd).toString(), "runinfo")).append(" fj ").append(" where fj.parentid=info.infoid and info.infoid=").append(infoid).append("  order by info.fromdept,fj.flag").toString();
                    returnarry = IncString.copyArray(returnarry, queryRowAndCol(sql));
                }
            }
            else if (systype.equals("dctbworkflow"))
            {
                for (int i = 0; i < tabs.length; i++)
                {
                    tabname = tabs[i][2];
                    infoid = tabs[i][1];
                    index1 = tabname.lastIndexOf("_");
                    // Here the suffix keeps its "_", e.g. "t_7" gives "DCfeedbackfj_7".
                    // Attachments must also match the feedback row's dubancount.
                    String fjndtab = new StringBuffer().append("DCfeedbackfj").append(tabname.substring(index1)).toString();
                    fjndtab = tab.get(fjndtab, "runinfo");
                    sql = new StringBuffer().append("select dc.deptname,fj.filename,fj.savename,fj.flag from ").append(fjndtab).append(" fj,").append(tab.get(tabname, "runinfo")).append(" dc").append(" where dc.id='").append(infoid).append("' and fj.parentid=dc.id").append(" and fj.dubancount=dc.dubancount").toString();
                    returnarry = IncString.copyArray(returnarry, queryRowAndCol(sql));
                }
            }
        }
        return returnarry;
    }

    /**
     * Converts a Word file to html and copies its images to the portal data folder.
     * @param abspath path of the Word file
     * @param apppath application root path
     */
    public static String wordToHTML(String abspath, String apppath)
    {
        MsgParmBean mb = new MsgParmBean();

        // Images are copied to <apppath>/RunPortal/design/data. If that folder is missing, the
        // returned string is a message containing the path instead of html.
        File picsavefolder = new File(apppath, new StringBuffer().append("RunPortal").append(File.separator).append("design").append(File.separator).append("data").append(File.separator).toString());
        if (!picsavefolder.exists())
        {
            return new StringBuffer().append(picsavefolder.getAbsolutePath()).append("\u8def\u5f84\u4e0d\u5b58\u5728\uff01").toString();
        }
        String filedir = IncString.basePath(abspath);
        String fileName = IncString.baseName(abspath);
        // strip the extension (".doc")
        String fileNamePre = fileName.substring(0, fileName.length() - 4);

        File htmlfile = new File(filedir, new StringBuffer().append(fileNamePre).append(".htm").toString());
        // An existing html export beside the document is reused. Otherwise Word.wordToHtml
        // converts the file into the same folder and reports the html file and resource folder.
        if (!htmlfile.exists())
        {
            mb = Word.wordToHtml(abspath, IncString.basePath(abspath));
        }
        else
        {
            mb.set("html", htmlfile.getAbsolutePath());
            mb.set("folder", d.addPath(filedir, new StringBuffer().append(fileNamePre).append(".files").toString()));
        }
        if (mb.get("html") == null)
        {
            return "";
        }

        StringBuffer zw = new StringBuffer();
        File f = null;
        String imgfile = mb.get("folder");
        String htmfile = mb.get("html");
        try
        {
            f = new File(htmfile);
            FileReader read = new FileReader(f);
            char[] buf = new char[500];
            // Reads in 500-character chunks while the reader reports ready, using the platform
            // default charset. An exception is logged and whatever was read so far is kept.
            while (read.ready())
            {
                int n = read.read(buf, 0, 500);
                if (n > 0)
                {
                    zw.append(new String(buf, 0, n));
                }
                else
                {
                    break;
                }
            }
            read.close();
        }
        catch (Exception e)
        {
            Log.error("com.hr.message.MsgMapping",e);
        }
        String content = zw.toString();
        if (imgfile != null)
        {
            f = new File(imgfile);
            if (f.exists())
            {
                File[] tf = f.listFiles();
                String fname;
                String parent;
                String newname;
                String oldRef;
                String newRef;
                for (int i = 0; i < tf.length; i++)
                {
                    fname = tf[i].getName();
                    parent = tf[i].getParentFile().getName();
                    newname = new StringBuffer().append(Md5.md5(8)).append(fname).toString();
                    BinaryIO.copy(tf[i].getAbsolutePath(), d.addPath(picsavefolder.getAbsolutePath(), newname));
                    // point the image references at the copied files
                    oldRef = new StringBuffer().append(parent).append("/").append(fname).toString();
                    newRef = new StringBuffer().append("--OASystemRootHttpPath--RunPortal/design/data/").append(newname).toString();
                    content = IncString.str_Replace(content, oldRef, newRef);
                }
            }
        }
        return content;
    }

    /**
     * Publishes an approved group to the info list.
     */
    public void insertToInfoList(int sysid, String scopestr, String msgid, int userid,String cnname,String apppath)
    {

        String zwsavepath = "";
        String[][] fjlist = null;
        String fjstr = "";
        String subjectstr = "";
        String origin = "";
        String tablename ="";
        String gpkpath = d.getGpkSavePath(this) ;
        // Attachments other than the main text are copied here under new names, and the info entry
        // lists them by those names.
        String path= gpkpath +File.separator+"InfoAttachments"+File.separator;

        String fjdir = "";
        String sql ;
        
        // Written to the group row after publishing, replacing the 103 set at approval.
        int flag =104;
        switch (sysid)
        {
            case 1:
                fjdir = "infosubmitfj";
                break;
            case 2:
                fjdir = "zhibanxxfj";
                break;
            case 3:
                fjdir = "dcdbxxfj";
                break;
            default:break;
        }
        
        
        // Reads the group's attachment rows for this sysid. The flag "2" row gives the Word main
        // text, and the last such row wins if there are several. Every other row, including a .sep
        // row, is copied and appended to fjstr.
        sql = new StringBuffer().append("select savename,filename,filesize,flag from ").append(tab.get("infosubmitgroupfj", "runinfo")).append(" where parentid='").append(msgid).append("'").append(" and sysid='").append(sysid).append("'").toString();
        fjlist = queryRowAndCol(sql);
        String baosongepath = d.addPath(gpkpath,fjdir);
        for (int i = 0; i < fjlist.length; i++)
        {
            String source = fjlist[i][0];
            source= d.addPath(baosongepath,source);
            
            String fname = fjlist[i][1];
            String fsize = fjlist[i][2];
            String fjflag = fjlist[i][3];
            if (fjflag .equals("2")){   // flag 2 is the main text
                zwsavepath = source;
            }else{
                String tempname =  Md5.md5(8)+""+fname;
                // fjstr format is "name:size:savedname;", e.g. "a.pdf:2048:<prefix>a.pdf;" for a
                // 2048-byte file.
                fjstr =fjstr + fname + ":" + fsize + ":" + tempname + ";";
                BinaryIO.copy(source,path+tempname);
            }
        }
        
        // The xxbstofabu node supplies the title column, group table, origin column and the column
        // that receives the new info id. It is used for every sysid.
        String fieldname = xmlOp.getNodeInfo("root/xxbstofabu", "title");
        String tabname = xmlOp.getNodeInfo("root/xxbstofabu", "infotab");
        String sourceFieldName = xmlOp.getNodeInfo("root/xxbstofabu", "origin");
        tablename = tab.get(tabname, "runinfo");

        sql = new StringBuffer().append("select ").append(fieldname).append(" from ").append(tablename).append(" where id='").append(msgid).append("'").toString();
        subjectstr = querySingleData(sql);
        // A missing title becomes a fixed placeholder. A null origin, or the literal text "null",
        // becomes "".
        if (subjectstr == null || subjectstr.equals("")){
            subjectstr = "\u65e0\u6807\u9898";
        }

        sql = new StringBuffer().append("select ").append(sourceFieldName).append(" from ").append(tablename).append(" where id='").append(msgid).append("'").toString();
        origin = querySingleData(sql);
        if (origin == null || origin.equals("null")){
            origin = "";
        }

        // Nine values for InfoAdmin.InfoContentDeal("insert"): index 0 title, 2 origin, 5 creation
        // time and 6 the user's name, with the rest blank. The call returns the new entry's id
        // (id12), which the updates below target.
        String[] fieldValue =new String[9];
        fieldValue[0] = subjectstr;
        fieldValue[1] = "";
        fieldValue[2] = origin;
        fieldValue[3] = "";

        if (!new File(apppath).exists())
        {
            apppath = Parm.getConfigInfo("RootRealPath", this);
        }
        // The html is produced before the insert and written into the content CLOB afterwards
        // through UpdateClob.
        String htmlcontent = wordToHTML(zwsavepath, apppath);
        fieldValue[4] = " ";
        fieldValue[5] = Md5.date("yyyy-MM-dd HH:mm:ss");
        fieldValue[6] = cnname;
        fieldValue[7] = "";
        fieldValue[8] = "";
        String id12 = new InfoAdmin(pool).InfoContentDeal("insert", "", userid, fieldValue);

        String v = "";
        String InfoListTabl = tab.get("InfoList", "RunInfo");
        v = new StringBuffer().append("update ").append(InfoListTabl).append(" set by5=?").append(",InfoScope=?").append(",publishdate=?").append(",shenheren=?").append(",by2='1' where id=?").toString();
        // by5 holds the attachment list string, InfoScope the caller's scope and shenheren the
        // approving user's id, and by2 is set to '1'.
        ExecSql(v, new String[]{fjstr, scopestr, Md5.date("yyyy-MM-dd HH:mm:ss"), String.valueOf(userid), String.valueOf(id12)});
        UpdateClob(new StringBuffer().append(" where id=").append(id12).toString(), InfoListTabl, "content", htmlcontent);

        String fabuedfalg = xmlOp.getNodeInfo("root/xxbstofabu", "fabuedfalg");
        // Links the group to its published entry by storing id12 in the configured column,
        // together with flag 104.
        v = new StringBuffer().append("update ").append(tablename).append(" set flag='").append(flag).append("',").append(fabuedfalg).append("='").append(id12).append("' where id='").append(msgid).append("'").toString();
        ExecSql(v);
        
        // Only sysid 1 derives department permissions from the group's members.
        switch (sysid)
        {
        case 1:
            setScope(id12,msgid,userid);
            break;
            
        default:break;
        }
    }

    public void setScope(String id12,String msgid,int userid){

        IncString.formatNull(id12,0);
        // Columns are infoid then infotab, so [i][0] is the id and [i][1] the table key.
        String sql =new StringBuffer().append("select infoid,infotab from ").append(tab.get("groupmember", "runinfo")).append(" where groupid=").append(msgid).toString();
        String[][] groupmember = queryRowAndCol(sql);

        int len =groupmember.length;
        String _infoid;
        String _infotab;
        String _val;
        // info ids grouped by info table
        Properties pro = new Properties();
        // Example: members (11,"t_a"), (12,"t_a") and (13,"t_b") give t_a="11,12" and t_b="13", so
        // one query runs per table.
        for(int i=0;i<len;i++){
            _infoid = groupmember[i][0];
            _infotab=groupmember[i][1];
            _val = pro.getProperty(_infotab);
            if (_val==null){
                pro.setProperty(_infotab,_infoid);
            }else{
                pro.setProperty(_infotab,new StringBuffer().append(_val).append(",").append(_infoid).toString());
            }
        }
        Object[] keys = pro.keySet().toArray();
        String[][] deptids = new String[0][0];
        for(int i=0;i<keys.length;i++){
            _infotab = (String)keys[i];
            _val = pro.getProperty(_infotab);
            // Collects the distinct departments of the users in each info row's handerone column.
            // Rows from different tables are appended, so a department can appear more than once,
            // and Properties key order sets the order.
            sql =new StringBuffer().append("select distinct dept_id from ").append(tab.get("userinfo","runadmin")).append(" where id in(").append(" SELECT handerone").append(" FROM ").append(tab.get(_infotab,"runinfo")).append(" where infoid in(").append(_val).append(")").append(" )").toString();
            deptids=IncString.copyArray(deptids,queryRowAndCol(sql));
        }

        len = deptids.length;

        String permitStr = "";
        for (int p=0;p<deptids.length;p++)
        {
            if (permitStr.equals(""))
            {
                // permitStr takes the form "dept:0;dept:0", e.g. departments 7 and 9 give
                // "7:0;9:0".
                permitStr = new StringBuffer().append(deptids[p][0]).append(":0").toString();
            }
            else
            {
                permitStr = new StringBuffer().append(permitStr).append(";").append(deptids[p][0]).append(":0").toString();
            }
        }
        // top-level unit of the publishing user's department
        sql = new StringBuffer().append("select d.hierarchy  from  ").append(tab.get("userinfo","runadmin")).append(" u,").append(tab.get("deptinfo","runadmin")).append(" d where u.dept_id=d.id and u.id=").append(userid).toString();
        String hierarchy =  querySingleData(sql);
        // Only a hierarchy longer than 8 characters is used. Its first 8 characters go through
        // IncString.formatNull, and a positive result is added as one more "id:0" entry.
        if (hierarchy != null && hierarchy.length() > 8){
            hierarchy = hierarchy.substring(0,8);
            int swbgt = IncString.formatNull(hierarchy,0);
            if (swbgt > 0)
            {
                if (permitStr.equals(""))
                {
                    permitStr = new StringBuffer().append(swbgt).append(":0").toString();

                }
                else
                {
                    permitStr = new StringBuffer().append(permitStr).append(";").append(swbgt).append(":0").toString();
                }
            }
        }
        Md5.split(permitStr,";");
    }
    
    public void sendFileForEmailToUsers(int workflowid,int gwid,String gwyear,int UserId,String[][] filearry){

        // The "to" attribute of node WorkFlowSendMail<workflowid> names the document controls that
        // hold recipients. If it is empty, the method returns before any lookup.
        String controlnames = getMapping(new StringBuffer().append("WorkFlowSendMail").append(workflowid).toString(),"to");
        String backcontent = "";
        if (controlnames == null || controlnames.equals("")) return;
        String sendmailtoUser = getMappingVals(gwid,gwyear,this,controlnames);
        // Control values are split on the delimiter characters given, which include ',', ';' and
        // line breaks. If no entries remain, the method returns.
        String[] toarry = Md5.split(sendmailtoUser,",\uff0c\uff1b;\u3001\r\n");
        
        int len = toarry.length;
        if (len == 0){
            return ;
        }
        String tabname =tab.get("userInfo","runadmin");
        
        String sql ;
        // Reads the sending user's email and name. queryLine must return at least two values, or
        // the index access throws.
        sql = new StringBuffer().append("select email,name from ").append(tabname).append(" where id=").append(UserId).toString();
        String[] senduserinfo = queryLine(sql);
        IncString.formatNull(senduserinfo[0]);
        IncString.formatNull(senduserinfo[1]);
    }
    
    public String getMappingVals(int CurrentListID,String yearnd,BaseDataOP op,String controlnames){
        if (controlnames == null || controlnames.equals("")) return "";
        // Entries are ":"-separated, each either a control name or "*prefix*control". Example:
        // "*Dept-*zhusong:chaosong" yields "Dept-" + value of zhusong + value of chaosong, with
        // nothing placed between values.
        String[] arry = Md5.split(controlnames,":");
        String result = "";
        for(int i=0;i<arry.length;i++){
            String controlname = arry[i];
            String finalstr = "";
            // "*prefix*control": literal prefix followed by the control value
            if (controlname.startsWith("*")){
                // The prefix is taken from temp[0] and the control name from temp[1], so the split
                // result must start with the prefix and not with an empty piece.
                String[] temp = Md5.split(controlname,"*");
                finalstr = temp[0];
                controlname = temp[1];
            }
            result = new StringBuffer().append(result).append(finalstr).append(AddRedHead.getGwControlValue(CurrentListID, yearnd, op, controlname)).toString();
        }
        return result;
    }
    private static String quoteText(String value)
    {
        // Doubles single quotes so yearnd can sit inside a quoted SQL literal, e.g. "a'b" becomes
        // "a''b". Null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    public static void main(String[] args) throws Exception
    {
        // Only prints IncString.basePath for a sample path and uses no database or mapping file.
        System.out.println(IncString.basePath("D:/gpk/aa/bb/test"));

    }

   
}
