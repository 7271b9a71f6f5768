/*
 * Stores pop-up alert messages for users in the alertInfoList table, which the constructor creates
 * on first use. addMessage inserts a row with a fresh id and the current time as writetime.
 * getUserAlertMessage first purges rows written more than ten days ago, then returns the newest
 * pending alert for a user. A normal message is deleted as soon as it is read. Other flags keep
 * the row until userClieckButton deletes it, or sets its flag to -1 so that isCancelAlert can
 * detect the cancellation by TraceNumber.
 */
package com.hr.message;

import com.hr.table.Constants;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.TableIndex;

import java.util.Date;

public class AlertDialogOP extends HrDB {
    public AlertDialogOP(Object pool){
        super(pool);
        createTableIfAbsent();

    }

    /**
     * Flag values stored in the flag column. Only MSGFLAG_Normal rows are removed when read. Rows
     * with flag -1 are cancel markers and are never returned by getUserAlertMessage, whose query
     * requires flag>0.
     */
    public final static int MSGFLAG_Normal                  =1;
    public final static int MSGFLAG_NeedConfirmYES          =2;
    public final static int MSGFLAG_ConfirmCancelAlert      =3;


    private void createTableIfAbsent() {
        if (ifExistsTab("alertInfoList") == false)
            ExecSql(Constants.BuildCreateTabSql("alertInfoList", alertinfolist));

    }

    //转义SQL字符串中的单引号
    private static String escapeSql(String s) {
        return s == null ? null : s.replace("'", "''");
    }
    
    
    //-----------------Fields-----------------------
    static public String[][] alertinfolist = {{"id", Constants.fieldTypeNumber, "18", "0","1"},
                                        {"TraceNumber", "varchar", "50", "0","0"},
                                        {"title", "varchar", "50", "0","0"},
                                        {"content", "varchar", "2000", "1","0"},
                                        {"writeuser", Constants.fieldTypeNumber, "18", "0","0"},
                                        {"writedate", "varchar", "50", "0","0"},
                                        {"alertuser", Constants.fieldTypeNumber, "18", "0","0"},
                                        {"alertdate", "varchar", "50", "1","0"},
                                        {"flag", Constants.fieldTypeNumber, "10", "0","0"},
                                        {"writetime", "varchar", "50", "1","0"},
                                        {"by1", Constants.fieldTypeNumber, "18", "1","0"},
                                        {"by2", "varchar", "150", "1","0"},
                                        {"by3", "varchar", "150", "1","0"},
                                        {"by4", "varchar", "200", "1","0"},
                                        {"by5", "varchar", "200", "1","0"}};

    /**
     * Here flag is the kind of message the user answered, not a new flag value. A cancel-alert
     * message is kept and marked -1; any other kind is deleted outright.
     */
    public void userClieckButton(int msgid,int flag){
        String sql=null;
        //确定取消消息
        if(MSGFLAG_ConfirmCancelAlert==flag)
            sql="update alertInfoList set flag="+(-1)+" where id="+msgid;
        else
            sql="delete alertInfoList  where id="+msgid;

        ExecSql(sql);
    }

    //----------------------------------------------------------
    //判断是否请求取消消息
    public boolean isCancelAlert(String TraceNumber,int alertUser){
        // Matches only rows already turned into cancel markers (flag -1) by userClieckButton for
        // this user and trace number.
        String sql="select id from alertInfoList where alertUser="+alertUser+" and flag="+(-1)+" and TraceNumber='"+escapeSql(TraceNumber)+"'";
        return querySingleData(sql)!=null;
    }
    //判断是否已经包含
    public boolean isContainMessage(String TraceNumber,int alertUser){
        String sql="select id from alertInfoList where alertUser="+alertUser+" and TraceNumber='"+escapeSql(TraceNumber)+"'";
        return querySingleData(sql)!=null;
    }
    public void addMessage(MessageBean msg) {
        String sql = "insert into alertInfoList(id,TraceNumber,title,content,writeuser,writedate,alertuser,alertdate,flag,writetime,by1,by2,by3,by4,by5)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        TableIndex ti = new TableIndex(pool);
        // When getMaxID yields 1 or less, the row gets id 1 and sysInfo is given "2" for this
        // table.
        int id = ti.getMaxID("alertInfoList");
        if (id <= 1) {
            id = 1;
            ti.sysInfo("alertInfoList", "2");
        }
        // Order must match the column list above. writetime is not taken from the bean but stamped
        // now in yyyy-MM-dd HH:mm:ss, which the purge and the newest-first ordering in
        // getUserAlertMessage rely on.
        String[] values = new String[]{String.valueOf(id), msg.getTraceNumber(),msg.getTitle(),
                                       msg.getContent(),String.valueOf(msg.getWriteuser()),msg.getWritedate(),
                                       String.valueOf(msg.getAlertuser()), msg.getAlertdate(),String.valueOf(msg.getFlag()),Md5.date("yyyy-MM-dd HH:mm:ss"),
                                       String.valueOf(msg.getBy1()), msg.getBy2(),msg.getBy3(),msg.getBy4(),msg.getBy5() };
        ExecSql(sql, values);
    }

    public MessageBean getUserAlertMessage(int alertUser) {

        //删除十天前写入的消息
        String currfulldate = Md5.formatDate(Md5.getDate(new Date(), 10, "day", "before"),"yyyy-MM-dd");
        // Text comparison works because writetime is zero-padded yyyy-MM-dd HH:mm:ss. Every row
        // written up to the last second of the day ten days back is removed, for all users.
        String sql = "delete from alertInfoList  where writetime<'" +currfulldate+" 23:59:59'";
        ExecSql(sql);
        //读取消息
        sql = "select id,TraceNumber,title,content,writeuser,writedate,alertuser,alertdate,flag,by1,by2,by3,by4,by5 from alertInfoList where alertuser=" + alertUser + " and flag>0 and (alertdate is null or alertdate<='" + Md5.date("yyyy-MM-dd") + "')" + " order by writetime desc";
        String[] value;
        MessageBean bean = null;
        try {
            value = myRow(sql);
            if (value != null) {
                bean = new MessageBean();
                // Indexes follow the select list, which omits writetime, so by1 is at 9, not 10.
                bean.setId(IncString.formatInt(value[0]));
                bean.setTraceNumber(value[1]);
                bean.setTitle(value[2]);
                bean.setContent(value[3]);
                bean.setWriteuser(IncString.formatInt(value[4]));
                bean.setWritedate(value[5]);
                bean.setAlertuser(IncString.formatInt(value[6]));
                bean.setAlertdate(value[7]);
                bean.setFlag(IncString.formatInt(value[8]));
                bean.setBy1(IncString.formatInt(value[9]));
                bean.setBy2(value[10]);
                bean.setBy3(value[11]);
                bean.setBy4(value[12]);
                bean.setBy5(value[13]);
                //普通消息读取后删除
                if(bean.getFlag()==MSGFLAG_Normal){
                    sql="delete from alertInfoList where id="+bean.getId();
                    ExecSql(sql);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bean;
    }
    public static void main(String[] args) {
        // Manual check that builds a flag-2 sample message addressed to and from the same user and
        // inserts it.
        AlertDialogOP alertdialogop=new   AlertDialogOP(null);

        String currfulldate=Md5.date("yyyy-MM-dd HH:mm:ss:ssss");
        MessageBean msgbean=new MessageBean();
        msgbean.setTitle("绩效考核提醒");
        msgbean.setContent(""+currfulldate+" testuser start绩效考核提醒绩效考核提醒绩效考核提醒绩效考核提醒"+"第二季度考核将于2008-06-08开始，请您尽快完成岗位关键工作指标维护，并提交部门季度工作报告！testuser");
        msgbean.setTraceNumber("workcheck_2_"+10377);
        msgbean.setAlertuser(11534);
        msgbean.setWriteuser(11534);
        msgbean.setWritedate(currfulldate);
        msgbean.setFlag(MSGFLAG_NeedConfirmYES);
        alertdialogop.addMessage(msgbean);
    }
}
