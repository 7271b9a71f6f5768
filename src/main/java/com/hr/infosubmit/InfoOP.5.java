package com.hr.infosubmit;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.kanwu.KanWuOP;
import com.hr.message.MsgMapping;
import com.hr.oa.CustomAction;
import com.hr.oa.SqlSet;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.PermitSelect;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.win32.AddRedHead;
import com.hr.win32.Word;
import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * 上报信息管理类操作类
 *
 */
public class InfoOP extends HrDB {
    //系统ID 
    private int sysId = 0;
    //用户id
    private int userId = 0;
    //主表名，在初始化时创建
    private String infoTab = "";
    //临时附件表名
    private String tempFjTable = "";
    //主表名，在初始化是做更改
    private String infoTable = "";

    /**
     * 服务器端  
     * 字段列表，在初始化时，创建
     */
    private String fieldList = "";

    /**
     * 创建拟办公文
     *
     * @param infos      信息ID列表
     * @param createqk   是否创建期刊 。0不创建，否则 创建
     * @param kanwuname  期刊名称
     * @return 失败返回错误信息，成功返回组ID
     */
    public String createnibangroup(String[] infos, int createqk, String kanwuname) {
        String sql = "";
        String tempid = "";
        int len = infos.length;
        if (len == 0) {
            return "错误：请选择上报信息!";
        }
        for (int i = 0; i < len; i++) {
            String[] temp = Md5.split(infos[i], ":");
            if (!isTableSuffix(temp[1])) {
                return "错误：请选择上报信息!";
            }
            int infoid = IncString.formatInt(temp[0]); //信息ID
            sql = "select infoid from " + tab.get("groupmember", "runinfo") + " where infoid='" + infoid + "'"
                    + " and sysid='" + sysId + "'";
            tempid = querySingleData(sql);
            if (tempid != null) {
                return "错误：您选择的信息已被其它人使用，请您刷新页面重新选择上报信息!";
            }
        }


        KanWuOP kop = new KanWuOP(pool, sysId, userId);
        int groupid = 0;
        String subjectstr = "";  //标题
        String fromdept = "";   //报送单位，以，隔开
        String infosource = ""; //信息来源：报送单位 报送人
        for (int i = 0; i < len; i++) {
            String[] temp = Md5.split(infos[i], ":");
            String infotname = "";
            if (sysId == 1) {   //信息报送
                infotname = "p_infosubmit_" + temp[1];
            } else if (sysId == 2) { //值班
                infotname = "p_infozbxx_" + temp[1];
            }
            int infoid = IncString.formatInt(temp[0]); //信息ID
            sql = "select fromdept,title,fromperson from " + tab.get(infotname, "runinfo") + " where "
                    + "infoid='" + infoid + "'";
            String[] tt = IncString.formatNull(queryLine(sql));
            if (!subjectstr.equals("")) {
                subjectstr = subjectstr + "；\r\n";
            }
            //系统变量 创建文的时候不添加渠道
            if (UserVar.getbVal("CreateKanWuNotAddFromDept")) {
                subjectstr = subjectstr + tt[1];
            } else {
                subjectstr = subjectstr + tt[0] + "报送：" + tt[1];
            }


            if (!fromdept.equals("")) {
                fromdept = fromdept + "，";
                infosource = infosource + "，";
            }
            fromdept = fromdept + tt[0];
            infosource = infosource + tt[0] + " " + tt[2];
        }
        //系统变量
        if (UserVar.getbVal("InfoSourceAddFromPerson")) {
            kop.allFromdept = infosource;
        } else {
            kop.allFromdept = fromdept;
        }
        subjectstr = IncString.str_Replace(subjectstr, "\"", "“");//将半角双引号换成全角
        //期刊ID
        if (sysId == 1) {
            //0：不创建期刊，其他值创建
            if (createqk == 0) {
                groupid = kop.addInfoGroup(subjectstr, "未知");
            } else {
                //指定一键生成期刊
                if (kanwuname.equals("")) {
                    return "错误：未指定期刊名称";
                }
                groupid = kop.addInfoGroup(subjectstr, kanwuname, 101);
            }
        } else {
            //创建期刊。期刊名称不能为空
            if (kanwuname.equals("")) {
                return "错误：未指定期刊名称";
            }
            groupid = kop.addInfoGroup(subjectstr, kanwuname, 101);
        }
        //将信息加入期刊
        for (int i = 0; i < len; i++) {
            String[] temp = Md5.split(infos[i], ":");
            String infotname = "";
            if (sysId == 1) {   //信息报送
                infotname = "p_infosubmit_" + temp[1];
            } else if (sysId == 2) { //值班
                infotname = "p_infozbxx_" + temp[1];
            }
            int infoid = IncString.formatInt(temp[0]); //信息ID
            kop.joinInfoGroup(infotname, groupid, infoid);
        }
        return String.valueOf(groupid);
    }

    /**
     * 给期刊添加拟办公文 
     * p_fjInfo_[nd]
     * p_infosubmit_[nd]
     * infosubmitfj
     * @param request
     * @return 成功返回空串，失败返回错误信息
     * */
    private String addNibanToGroup(HttpServletRequest request) {
        String sql = "";
        String[] infos = Parm.getValues(request, "nibaninfo");
        int len = infos.length;
        if (len == 0) {
            return "错误：请选择上报信息!";
        }
        for (int i = 0; i < len; i++) {
            String[] temp = Md5.split(infos[i], ":");
            if (!isTableSuffix(temp[1])) {
                return "错误：请选择上报信息!";
            }
        }
        KanWuOP kop = new KanWuOP(pool, sysId, userId);
        //期刊ID
        int groupid = Parm.getValueInt(request, "selectid", -1);
        if (groupid <= 0) {
            return "错误：请选择要加入的期刊!";
        }
        int addtype = 2; //默认加入正文
        //sysId 为1 时由页面指定加入方式
        if (sysId == 1) {
            addtype = Parm.getValueInt(request, "addtype", -1);
        }
        String fjdir = "";
        String savepath = d.getGpkSavePath(this);

        //获取期刊GWID
        sql = "select gwlist,gwnd from " + tab.get("infosubmitGroup", "runinfo") + " where "
                + "id='" + groupid + "'";
        String[] gwtemp = queryLine(sql);


        String[] cpath;
        if (gwtemp == null || gwtemp[0] == null) {
            return "错误：没有找到正确的对应公文信息，加入失败!";
        }
        //取期刊对应公文的正文文件
        String targetFile = AddRedHead.getGwControlValue(IncString.formatInt(gwtemp[0]),
                gwtemp[1], this, "doccontent");
        if (targetFile.length() == 0 || !new File(targetFile).exists()) {
            return "错误：没有找到正确对应的原有正文，加入失败!";
        }

        String zwpaths = "";
        String infotname = ""; //附件表
        String inftabname = ""; //基本信息表
        for (int i = 0; i < len; i++) {
            String[] temp = Md5.split(infos[i], ":");
            infotname = "";
            inftabname = "";
            if (sysId == 1) {   //信息报送
                infotname = "p_fjInfo_" + temp[1];
                inftabname = "p_infosubmit_" + temp[1];
                fjdir = "infosubmitfj";
            } else if (sysId == 2) { //值班
                infotname = "p_fjzbxx_" + temp[1];
                inftabname = "p_infozbxx_" + temp[1];
                fjdir = "zhibanxxfj";
            }
            int infoid = IncString.formatInt(temp[0]); //信息ID
            //加为正文时才取正文文件
            if (addtype == 2) {
                sql = "select savename from " + tab.get(infotname, "runinfo") + " where "
                        + "parentid='" + infoid + "' and flag=1";
                String savename = querySingleData(sql);
                //判断获取到了文件
                if (savename != null) {
                    zwpaths = zwpaths + "?" + d.addPath(d.addPath(savepath, fjdir), savename);
                }
            }

            kop.joinInfoGroup(inftabname, groupid, infoid);
        }
        //多份正文一起插入期刊正文
        if (!zwpaths.equals("")) {
            cpath = Md5.split(zwpaths, "?");
            Word.InsertFileToWrod(cpath, targetFile, true);
        }
        return "";
    }

    /**
     * 判断表名后缀只由字母、数字及下划线组成
     */
    private static boolean isTableSuffix(String s) {
        return s != null && s.matches("[A-Za-z0-9_]+");
    }

    /**
     * 值班信息保存
     *
     * @return 空串
     */
    private String saveZbxx(HttpServletRequest request) {
        String returnstr = "";
        prepareSave();

        TableIndex ti = new TableIndex(pool);
        int infoid = ti.getMaxID("p_infozbxx"); //索引表
        //索引尚未初始化时
        if (infoid <= 1) {
            ti.sysInfo("p_infozbxx", "2");
            infoid = 1;
        }
        int deptid = SqlSet.DeptOfMan(userId, this);
        //插入主表
        String sql = "insert into " + infoTable + "(infoid,addDate,flag,handerone,workflowid,"
                + fieldList + ") values('" + infoid + "','" + Md5.date("yyyy-MM-dd HH:mm") + "'," +
                "'" + 100 + "','" + userId + "','" + deptid + "'";

        String temp = "";
        //将值赋值
        String[] fields = Md5.split(fieldList, ",");
        for (int i = 0; i < fields.length; i++) {
            temp = fields[i];
            fields[i] = Parm.getValueStr(request, temp, "").trim();
            if ((temp.equals("beginhour") || temp.equals("beginminute")) && fields[i].equals("")) {
                fields[i] = "-1";
            }
            sql = sql + ",?";
        }
        sql = sql + ")";
        ExecSql(sql, fields);

        //通知有登记处理权限的人员
        PermitSelect ps = new PermitSelect(pool);
        String[][] value = ps.getPermitServiceOwner("值班信息管理系统", "登记", "处理");
        CustomAction ca = new CustomAction(pool);
        for (int i = 0; i < value.length; i++) {
            ca.msg_title = "值班信息接收";
            ca.msg_content = "有值班上报信息待接收!!";
            try {
                ca.AllOnTimeMessAlert(IncString.formatInt(value[i][0]));
            } catch (Exception ex) {
                Log.error(ex);
            }
        }

        //更新附件的
        ExecSql("update " + tempFjTable + " set parentid='" + infoid
                + "' where parentid='0' and sysid='" + sysId
                + "' and userid='" + userId + "'"
                + " and fjby1='" + request.getSession().getId() + "'");
        return returnstr;
    }

    /**
     * 更新信息本身
     *
     * @param request
     */
    private void updateInfo(HttpServletRequest request) {
        int infoid = Parm.getValueInt(request, "infoid", 0);
        if (infoid == 0) {
            return;
        }
        String sql = "update " + infoTable + " set addDate='" + Md5.date("yyyy-MM-dd HH:mm") + "'";
        String[] fields = Md5.split(fieldList, ",");
        for (int i = 0; i < fields.length; i++) {
            sql = sql + "," + fields[i] + "=?";
            fields[i] = Parm.getValueStr(request, fields[i], "");
        }

        sql = sql + " where infoid='" + infoid + "'";
        ExecSql(sql, fields);
    }

    /**
     * 删除当前用户在期刊下的附件
     *
     * @param request
     */
    private void deleteGroupFj(HttpServletRequest request) {
        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            String sql = "delete from " + tab.get("infosubmitgroupfj", "runinfo")
                    + " where  parentid='" + infogroupid + "' and userid='" + userId + "'";
            ExecSql(sql);
        }
    }


    /**
     * 插入上报信息依附列表
     *
     * @param request
     */
    private void insertInfoList(HttpServletRequest request) {
        String scopestr = Parm.getValueStr(request, "scope", "");
        String infogroupid = Parm.getValueStr(request, "infogroupid", "");
        String cnname = Parm.getValueStr(request, "addname", "");
        MsgMapping mop = new MsgMapping(pool);
        mop.insertToInfoList(sysId, scopestr, infogroupid, userId,
                cnname, request.getSession().getServletContext().getRealPath(""));

    }

    /**
     * 新增一个期刊
     *
     * @return 返回期刊ID
     */
    public int addInfoGroup(HttpServletRequest request) {
        int infogroupid = new TableIndex(pool).getOkMaxID("infosubmitGroup", "runinfo", "id");

        //信息报送 期刊状态为1 
        //值班 为100
        int flag = 1;  //设为1生效状态
        if (sysId == 2) {
            flag = 100;
        }
        if (sysId == 3) {
            flag = 201;
        }

        String sql = "insert into " + tab.get("infosubmitGroup", "runinfo") +
                "(id,sysid,subject,publicationinfo,flag,userid,addDate,infotabnde)" +
                "values('" + infogroupid + "','" + sysId + "'," +
                "?,?,'" + flag + "','" + userId + "','" + Md5.date("yyyy-MM-dd HH:mm") + "'"
                + ",',')";
        String[] v = {Parm.getValueStr(request, "subject", ""),
                Parm.getValueStr(request, "publicationinfo", "")};
        ExecSql(sql, v);

        return infogroupid;
    }

    /**
     * 加入组成员
     *
     * @param request
     */
    private void joinGroupMember(HttpServletRequest request) {
        int infoid = Parm.getValueInt(request, "infoid", 0);
        if (infoid == 0) {
            return;
        }
        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            String sql = "insert into " + tab.get("groupmember", "runinfo") + "(groupid,infoid,infotab,sysid)"
                    + "values('" + infogroupid + "','" + infoid + "','" + infoTab + "','" + sysId + "')";
            ExecSql(sql);
        }
    }

    /**
     * 踢出组中信息
     *
     * @param request
     */
    private void removeGroupMember(HttpServletRequest request) {
        int infoid = Parm.getValueInt(request, "infoid", 0);
        if (infoid == 0) {
            return;
        }

        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            String sql = "select infotab from " + tab.get("groupmember", "runinfo")
                    + " where groupid='" + infogroupid + "' and infoid='" + infoid
                    + "' and sysid='" + sysId + "'";
            String infotab = querySingleData(sql);
            if (infotab != null) {
                String log = "update " + tab.get(infotab, "runinfo") + " set flag=" + 2 + ",groupid=0"
                        + " where infoid=" + infoid;
                ExecSql(log);
                sql = "delete from " + tab.get("groupmember", "runinfo")
                        + " where groupid='" + infogroupid + "' and infoid='" + infoid
                        + "' and sysid='" + sysId + "'";
                ExecSql(sql);
                //重新统计期刊评分
                ZWXXGrade zg = new ZWXXGrade(pool);
                zg.parseGrade(infogroupid);
            }
        }
    }

    public void updateInfoGroup(HttpServletRequest request) {
        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            String sql = "update " + tab.get("infosubmitGroup", "runinfo") + " set subject=?,publicationinfo=?"
                    + " where  id='" + infogroupid + "'";
            String[] v = {Parm.getValueStr(request, "subject", ""),
                    Parm.getValueStr(request, "publicationinfo", "")};
            ExecSql(sql, v);
        }
    }

    public void delInfoGroup(HttpServletRequest request) {
        int infogroupid = Parm.getValueInt(request, "infogroupid", 0);
        if (infogroupid > 0) {
            String tabname = tab.get("infosubmitGroup", "runinfo");
            //解分期刊成员的信息
            String sql = "select infotabnde from " + tabname + " where id='" + infogroupid + "'";
            String infotabnde = querySingleData(sql);
            if (infotabnde != null) {
                String[] nd = Md5.split(infotabnde, ",");
                String temptab = "";
                for (int i = 0; i < nd.length; i++) {
                    if (sysId == 2) {
                        temptab = tab.get("p_infozbxx_" + nd[i], "runInfo");
                    } else {
                        temptab = tab.get("p_infosubmit_" + nd[i], "runInfo");
                    }

                    sql = "update " + temptab + " set groupid='0' where groupid='" + infogroupid + "'";
                    ExecSql(sql);
                }
            }
            sql = "delete from " + tabname
                    + " where id='" + infogroupid + "'";
            ExecSql(sql);
        }
    }

    /**
     * 获得信息组
     *
     * @param currpage
     * @param rowcount
     * @param request
     * @return
     */
    public String[][] getInfoGroupArry(int currpage, int rowcount, HttpServletRequest request) {
        String whereSql = " where sysid='" + sysId + "' and userid='" + userId + "'";
        String sortname = Parm.getValueStr(request, "sortname", "addDate desc");
        //排序只接受字段名及可选的 asc/desc
        if (sortname == null || !sortname.trim().matches("(?i)[A-Za-z0-9_.]+(\\s+(asc|desc))?")) {
            sortname = "addDate desc";
        }
        String orderby = "order by " + sortname;
        String fieldNames = new LineDataOP(sysId, userId, pool, 9999).getFields();
        int msgstate = Parm.getValueInt(request, "msgstate", -2);
        if (msgstate != -2) {
            whereSql = whereSql + " and flag=" + msgstate;
        }
        return queryRowAndCol(rowcount, currpage, fieldNames, "id", tab.get("infosubmitGroup", "runinfo"),
                whereSql, orderby);
    }
}
