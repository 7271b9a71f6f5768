package com.hr.infosubmit;

import com.hr.basic.Parm;
import com.hr.message.MsgMapping;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.d;
import com.hr.util.tab;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/** 材料报送管理系统数据处理类 */
public class InfoOP extends HrDB {
    private int _$11466 = 0; // 系统编号
    private int _$7299 = 0; // 当前用户ID
    private String _$10941 = ""; // 附件表
    private String _$10942 = ""; // 信息主表
    private String _$10940 = ""; // 基础字段列表

    /**
     *
     * @param startdate String
     * @param enddate String
     * @param request HttpServletRequest
     * @return String[][]
     */
    public String[][] getFormDeptInfo(String startdate, String enddate,
                                      HttpServletRequest request) {
        String tabs = "";
        String nds = "";
        String[] tabarry;
        String whereSql = ""; //条件
        String tempstr = "p_infosubmit_";
        if (_$11466 == 2) {
            tempstr = "p_infozbxx_";
        }
        if (startdate.equals("") && enddate.equals("")) {
            tabarry = getTabArry(tempstr, "runinfo");
            for (int i = 0; i < tabarry.length; i++) {
                String tname = tabarry[i];
                tabs += tabs.equals("") ? "" : ",";
                tabs += tab.get(tname, "runinfo") + " info ";
                nds += nds.equals("") ? "" : ",";
                nds += tname.substring(11);
            }
            whereSql += "where 2>1";
        } else {
            int bnd = IncString.formatInt(startdate.substring(0, 4));
            int end = IncString.formatInt(enddate.substring(0, 4));
            if (end < bnd) {
                int temp = end;
                end = bnd;
                bnd = temp;
            }
            for (int i = end; i >= bnd; i--) {
                if (ifExistsTab(tempstr + i, "runinfo")) {
                    tabs += tabs.equals("") ? "" : ",";
                    tabs += tab.get(tempstr + i, "runinfo") + " info ";
                    nds += nds.equals("") ? "" : ",";
                    nds += i;
                }
            }
            whereSql += "where addDate>='" + startdate + " 00:00' and addDate<='" +
                    enddate + " 23:59'"; //时间段
        }
        int msgstate = Parm.getValueInt(request, "msgstate", -2);
        //信息状态
        if (msgstate != -2) {
            whereSql += " and flag='" + msgstate + "'"; //信息状态
        }
        String rowDeptInfo[][] = new String[0][0];

        if (tabs.equals("")) {
            return rowDeptInfo;
        }
        tabarry = Md5.split(tabs, ",");
        String sql = "";
        String sqlnot = "";
        int tablen = tabarry.length;
        for (int i = 0; i < tablen; i++) {
            String[] configinfo = this.getConfigValue(1);
            if (configinfo != null && !InfoOP.isEmpty(configinfo[1])) {
                whereSql += " and WORKFLOWID in(" + configinfo[1] + ")";
            }
            sql = "select distinct workflowid as deptid from " + tabarry[i] + " " +
                  whereSql + sqlnot;
            sqlnot += " and  workflowid not in(" + sql + ") " +
                    (i == tablen - 1 ? " order by workflowid" : "");
            sql = "select name,id,hierarchy,tabindex from " +
                  tab.get("deptinfo", "RunAdmin") + " where id in(" +
                   sql + ")";

            rowDeptInfo = IncString.copyArray(rowDeptInfo, this.queryRowAndCol(sql));
        }
        Arrays.sort(rowDeptInfo,
                    new Comparator() {
                        private MyHash hierHash = new MyHash();

                        public int compare(Object o1, Object o2) {
                            int n = 0;
                            // 按机构层次码由父到子排序
                            String[] dept1 = (String[]) o1, dept2 = (String[]) o2;
                            String d_hier1 = IncString.formatNull(dept1[2]);
                            int tabindex1 = IncString.formatNull(dept1[3], 0);
                            String d_hier2 = IncString.formatNull(dept2[2]);
                            int tabindex2 = IncString.formatNull(dept2[3], 0);

                            // 记下机构层次码对应的排序序号，供后续比较查找上级
                            hierHash.set(d_hier1, String.valueOf(tabindex1));
                            hierHash.set(d_hier2, String.valueOf(tabindex2));

                            int len1 = d_hier1.length(), len2 = d_hier2.length();
                            if (len1 != len2) { // 层次码长度不同，取较长者在较短层级上的上级序数
                                if (len1 < len2) {
                                    tabindex2 = hierHash.get(d_hier2.substring(0, len1),
                                            0);
                                } else {
                                    tabindex1 = hierHash.get(d_hier1.substring(0, len2),
                                            0);

                                }
                                if (tabindex2 == 0 || tabindex1 == 0) {
                                    tabindex1 = tabindex2;
                                }
                            }
                            n = tabindex1 - tabindex2;
                            return n;

                        }

                    });

        return rowDeptInfo;
    }

    public String[][] zbxxListarry(int currpage, int rowcount, String startdate,
                                   String enddate, HttpServletRequest request) {
        String tabs = "";
        String nds = "";
        String[] tabarry;
        String whereSql = ""; //条件
        String searchsql = Parm.getValueStr(request, "searchsql", "").trim();
        boolean isMyDocument = false;
        if (searchsql.indexOf("fromdept='MyDocuments'") != -1) {
            isMyDocument = true;
        }
        if (startdate.equals("") && enddate.equals("")) {
            tabarry = getTabArry("p_infozbxx_", "runinfo");
            for (int i = 0; i < tabarry.length; i++) {
                String tname = tabarry[i];
                tabs += tabs.equals("") ? "" : ",";
                tabs += tab.get(tname, "runinfo") + " info ";
                nds += nds.equals("") ? "" : ",";
                nds += tname.substring(11);
            }
            whereSql += "where 2>1";
        } else {
            int bnd = IncString.formatInt(startdate.substring(0, 4));
            int end = IncString.formatInt(enddate.substring(0, 4));
            if (end < bnd) {
                int temp = end;
                end = bnd;
                bnd = temp;
            }
            for (int i = end; i >= bnd; i--) {
                if (ifExistsTab("p_infozbxx_" + i, "runinfo")) {
                    tabs += tabs.equals("") ? "" : ",";
                    tabs += tab.get("p_infozbxx_" + i, "runinfo") + " info ";
                    nds += nds.equals("") ? "" : ",";
                    nds += i;
                }
            }
            whereSql += "where addDate>='" + startdate + " 00:00' and addDate<='" +
                    enddate + " 23:59'"; //时间段
        }
        String searchTitle = Parm.sVar(request, "searchTitle");
        if (!searchTitle.equals("")) {
            whereSql += " and title like '%" + searchTitle + "%'";
        }
        int roleflag = 1;
        int msgstate = Parm.getValueInt(request, "msgstate", -2);
        //消息状态
        if (msgstate != -2) {
            whereSql += " and flag='" + msgstate + "'"; //信息状态
        }

        if (!searchsql.equals("")) {
            whereSql += " and (" + searchsql + ")";
        }

        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            int onfiltergroup = Parm.getValueInt(request, "onfiltergroup", 0);
            //是否选择了该组
            if (onfiltergroup == 1) {
                whereSql += " and (groupid='" + infogroupid + "')";
            } else { //不包含组成员
                whereSql += " and (groupid='0' or groupid is null or groupid='')";
            }
        }

        if (!isHavePermit(2)) {
            whereSql += " and handerone=" + _$7299; //只取本人经办的信息
        }
        String par = Parm.getValueStr(request, "sortname",
                                      "fromdept,addDate desc");
        if (par.toLowerCase().indexOf("fromdept") == -1) {
            par = "fromdept," + par;
        }
        String orderby = " order by " + par;

        String fieldNames = new LineDataOP(_$11466, _$7299, pool, msgstate).
                getFields() + ",'" + roleflag + "'";
        if (isMyDocument) {
            whereSql = "where   infoid in (select infoID from " +
                    tab.get("MyDocument", "runInfo") + " where sysid=" +
                    MyDocument.infozggl + " and userid=" + _$7299 + ")";

        }
        return queryRowAndCol(rowcount, currpage,
                              fieldNames, "infoid", Md5.split(tabs, ","),
                              whereSql, orderby, Md5.split(nds, ","));

    }

    /**
     * 判断字符串是否为空
     * @param str String
     * @return boolean
     */
    public static boolean isEmpty(String str) {
        if (str == null || str.trim().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    public String[] getConfigValue(int configtype) {
        String sql = "select id,configvalue from InfoSubmitConfig where sysid=" +
                     _$11466 + " and configtype=" + configtype +
                     " and writeuser=" + _$7299;
        String[][] vals = queryRowAndCol(sql);
        if (vals != null && vals.length > 0) {
            return vals[0];
        }
        return null;
    }

    public String[][] infoListarry(int currpage, int rowcount,
                                   String startdate, String enddate,
                                   HttpServletRequest request) {
        String tabs = "";
        String nds = "";
        String[] tabarry;
        String whereSql = ""; //条件

        int msgstate = Parm.getValueInt(request, "msgstate", -2);
        int myaction = Parm.getValueInt(request, "myaction", -2);
        String sortDateField = (msgstate == 2) ? "subby3" : "addDate";

        String searchsql = Parm.getValueStr(request, "searchsql", "").trim();
        boolean isMyDocument = false;
        if (searchsql.indexOf("fromdept='MyDocuments'") != -1) {
            isMyDocument = true;
        }

        if (startdate.equals("") && enddate.equals("")) {
            tabarry = getTabArry("p_infosubmit_", "runinfo");
            for (int i = 0; i < tabarry.length; i++) {
                String tname = tabarry[i];
                tabs += (i == 0 ? "" : ",");
                tabs += tab.get(tname, "runinfo") + " info";
                nds += (i == 0 ? "" : ",");
                nds += tname.substring(13);
            }
            whereSql = "where 2>1";
        } else {
            int bnd = IncString.formatInt(startdate.substring(0, 4));
            int end = IncString.formatInt(enddate.substring(0, 4));
            if (end < bnd) {
                int temp = end;
                end = bnd;
                bnd = temp;
            }
            for (int i = end; i >= bnd; i--) {
                if (ifExistsTab("p_infosubmit_" + i, "runinfo")) {
                    tabs += tabs.equals("") ? "" : ",";
                    tabs += tab.get("p_infosubmit_" + i, "runinfo") + " info";
                    nds += nds.equals("") ? "" : ",";
                    nds += i;
                }
            }
            whereSql += "where " + sortDateField + ">='" + startdate +
                    " 00:00' and " + sortDateField + "<='" +
                    enddate + " 23:59'"; //时间段
        }

        String searchTitle = Parm.sVar(request, "searchTitle");
        if (!searchTitle.equals("")) {
            whereSql += " and title like '%" + searchTitle + "%'";
        }

        if (tabs.equals("")) {
            return new String[0][0]; // 以免一个表名都没有
        }
        int roleflag = 1;
        if (isHavePermit(2)) {
            String[] configinfo = this.getConfigValue(1);
            if (configinfo != null && !InfoOP.isEmpty(configinfo[1])) {
                whereSql += " and WORKFLOWID in(" + configinfo[1] + ")";
            }
            if (myaction != 1) {
                whereSql += " and flag<>'" + 0 + "'"; //信息状态
                roleflag = 2;
                if (msgstate != -2) {
                    whereSql += " and (flag='" + msgstate + "')";
                }
            }
        } else if (isHavePermit(3)) {
            if (msgstate != -2) {
                whereSql += " and (flag='" + msgstate + "')";
            }
            whereSql += " and quxiang=1";
            msgstate = 110;
            roleflag = 3;
            try {
                int bgtMinues = getswbgtMinue();
                if (bgtMinues > 0) {
                    Date date = Md5.getDate(Md5.getCurDate(), bgtMinues,
                                            "minue", "before");
                    String datestr = Md5.formatDate(date, "yyyy-MM-dd HH:mm");
                    whereSql += " and addDate<'" + datestr + "'";
                }
            } catch (Exception e) {
            }
        } else {
            whereSql += " and (handerone='" + _$7299 + "')";
            if (msgstate != -2) {
                whereSql += " and (flag='" + msgstate + "')";
            }
        }
        String infostatus = Parm.sVar(request, "infostatus");
        if (infostatus.equalsIgnoreCase("Back")) {
            whereSql += " and flag=0 ";
        }
        if (infostatus.equalsIgnoreCase("DP")) {
            whereSql += " and " +
                    " infoid in(select infoid from " +
                    tab.get("infosubmitAdvice", "runInfo") + " where sysid=" +
                    _$11466 +
                    " and adviceflag=1" +
                    " and receiver=" + _$7299 + ") ";
        }
        if (!searchsql.equals("")) {
            whereSql += " and (" + searchsql + ")";
        }

        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            int onfiltergroup = Parm.getValueInt(request, "onfiltergroup", 0);
            //是否选择了该组
            if (onfiltergroup == 1) {
                whereSql += " and infoid in(select infoid from " +
                        tab.get("groupmember", "runinfo") +
                        " where groupid='" + infogroupid + "')";
            } else { //不包含组成员
                whereSql += " and infoid not in(select infoid from " +
                        tab.get("groupmember", "runinfo") +
                        " where groupid='" + infogroupid + "')";
            }
        }

        String par = Parm.getValueStr(request, "sortname",
                                      "fromdept," + sortDateField + " desc");
        if (par.toLowerCase().indexOf("fromdept") == -1) {
            par = "fromdept," + par;
        }
        String orderby = " order by " + par;
        String fieldNames = new LineDataOP(_$11466, _$7299, pool, msgstate).
                getFields() + ",'" + roleflag + "'";

        if (isMyDocument) {
            whereSql = "where  (flag='2') and infoid in (select infoID from "
                    +
                    tab.get("MyDocument", "runInfo") + " where sysid=" +
                    MyDocument.infosubmit + " and userid=" +
                    _$7299 + ")";
        }
        return queryRowAndCol(rowcount, currpage, fieldNames, "infoid",
                              Md5.split(tabs, ","), whereSql,
                              orderby, Md5.split(nds, ","));
    }

    public int getswbgtMinue() {
        int hour = 0;
        hour = IncString.formatNull(new MsgMapping(pool).getMapping("swbgthour",
                "hour"), 0);
        int minue = IncString.formatNull(new MsgMapping(pool).getMapping("swbgthour",
                "minue"), 0);
        int time = hour * 60 + minue;
        return time;
    }


    public MyHash getzbxxInfo(int infoid) {
        String fields = _$10940 +
                ",flag,(select count(groupid) from " +
                tab.get("groupmember", "runinfo") +
                " where infoid=info.infoid and sysid='" + _$11466 + "') as groupcount,handerone,handertwo,zbby1,zbby2";

        String sql = "select " + fields + " from " + _$10942 +
                " info where infoid='" + infoid + "'";
        String v[] = queryLine(sql);
        fields = _$10940 +
                ",flag,groupcount,handerone,handertwo,zbby1,zbby2";
        return LineDataOP.getLineHashVal(fields, v);
    }

    /**
     * 得到材料报送信息
     * @param infoid int
     * @return MyHash
     */
    public MyHash getInfo(int infoid) {
        String fields = _$10940 +
                ",flag,(select count(groupid) from " +
                tab.get("groupmember", "runinfo") +
                " where infoid=info.infoid and sysid='" + _$11466 + "') as groupcount,handerone,handertwo,subby1,subby2";
        String sql = "select " + fields + " from " + _$10942 +
                " info where infoid='" + infoid + "'";
        String v[] = IncString.formatNull(queryLine(sql));
        fields = _$10940 +
                ",flag,groupcount,handerone,handertwo,subby1,subby2";
        return LineDataOP.getLineHashVal(fields, v);
    }

    /**
     * 得到一个材料报送组信息
     * @return MyHash
     */
    public MyHash getInfoGroup(int infogroupid) {
        String fields =
                "id,subject,publicationinfo,flag,userid,addDate,toAuditDate,infotabnde,publicationNum,infolistid,workflowid,gwlist,gwnd";

        String sql = "select " + fields + " from " +
                tab.get("infosubmitGroup", "runinfo") +
                " where id='" + infogroupid + "'";
        String v[] = queryLine(sql);
        return LineDataOP.getLineHashVal(fields, v);
    }

    /**
     * 得到附件信息
     * @param infoid int
     * @return String[][]
     */
    public String[][] getfjList(int infoid) {
        _$10946();
        String sql = "select savename,filename,filesize,flag from " + _$10941 +
                " where parentid='" + infoid + "'" + " and sysid='" + _$11466 +
                "'";
        if (infoid == 0) {
            sql += " and userid='" + _$7299 + "'";
        }
        return queryRowAndCol(sql);
    }

    /**
     * 取组的附件列表
     * @param infogroupid int
     * @return String[][]
     */
    public String[][] getgroupfjlist(int infogroupid) {
        String sql =
                "select savename,filename,filesize,flag from " +
                tab.get("infosubmitgroupfj", "runinfo") +
                " where parentid='" + infogroupid + "'" + " and sysid='" +
                _$11466 + "'";
        return queryRowAndCol(sql);
    }


    /**
     * 取组的 .doc 文档
     *
     * @param infogroupid int
     * @return File
     */
    public File getGroupDocContent(int infogroupid) {
        String sql = "select savename from " +
                tab.get("infosubmitgroupfj", "runinfo") +
                " where parentid=" +
                infogroupid +
                " and flag=2" +
                " and savename like '%.doc'" +
                " and sysid=" + _$11466;
        String savename = querySingleData(sql);
        if (savename != null) {
            return
                    new File(d.getGpkSavePath(this),
                             getFjSaveDir() + "/" + savename);
        } else {
            return null;
        }

    }


    public String[][] getinfoAdvice(int infoid) {
        String sql = "select content,username,addDate,userid,nd,adviceflag,receiver,sendid,replycontent,replydate from " +
                     tab.get("infosubmitadvice", "runinfo") +
                " where infoid='" + infoid + "'" + " and sysid='" +
                _$11466 + "' order by addDate desc";
        return queryRowAndCol(sql);

    }

    private void _$11629(HttpServletRequest request) {
        int infoid = Parm.getValueInt(request, "infoid", 0);
        if (infoid == 0) {
            return;
        }
        String sql =
                "select infoid from " + tab.get("groupmember", "runinfo") +
                " where sysid=1" +
                " and infoid=" + infoid;

        sql = "update " + _$10942 +
              " set handertwo='0',flag='" + 0 +
              "' where infoid='" + infoid + "' and (handertwo='" +
              _$7299 + "')";
        ExecSql(sql);
    }

    private void _$11638(HttpServletRequest request) {
        int infoid = Parm.getValueInt(request, "infoid", 0);
        if (infoid == 0) {
            return;
        }
        int flag = 7;

        String sql = "update " + _$10942 +
                     " set handertwo='" + _$7299 +
                     "',flag='" + flag +
                     "' where infoid='" + infoid + "'";
        ExecSql(sql);

    }

    private void _$11639(HttpServletRequest request) {
        int infoid = Parm.getValueInt(request, "infoid", 0);
        if (infoid == 0) {
            return;
        }
        int flag = 2;

        String sql = "update " + _$10942 +
                     " set handertwo='" + _$7299 +
                     "',flag='" + flag +
                     "' where infoid='" + infoid + "'";
        ExecSql(sql);

    }

}
