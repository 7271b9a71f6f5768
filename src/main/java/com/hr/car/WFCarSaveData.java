/*
 * Saves workflow form data for two car workflows into their business tables whenever a workflow
 * instance is processed. exec builds an HrDB from the pool, makes sure the session has a
 * department, reads the workflow's 'wfename' variable through getSystemForWfId and branches on it:
 * vehicle requests go to CarReqInfo, with vehicle assignments in CarUseInfo, and repair requests
 * go to CarWeiXiuInfo. Each row is tied to its instance through a by1 key of the form
 * workflowId:listId:year, and every later delete, update or select finds it with like
 * '%:listId:%'. getSystemForWfId uses hrDB, which only exec sets, so exec must run first.
 */
package com.hr.car;

import com.hr.basic.Parm;
import com.hr.data.Session_Bean;
import com.hr.oa.SqlSet;
import com.hr.oa.expand.WFormSaveData;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.TableIndex;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class WFCarSaveData extends WFormSaveData{

    /**
     * Replaced on every exec call from the pool passed in; it stays null until then, so calling
     * getSystemForWfId first throws a NullPointerException.
     */
    private HrDB hrDB=null;

    /**
     * Only constructs an instance; exec is never called, so no database work happens.
     */
    public static void main(String[] args) {
        new WFCarSaveData();
    }

    /**
     * Returns the 'wfename' value stored in WFVars for the workflow. exec compares it with
     * "carsystem_ycsq" and "carsystem_bywxsq" and does nothing when it is null or any other value.
     */
    public String getSystemForWfId(int wfid){
        return hrDB.querySingleData("SELECT varvalue FROM WFVars where varname='wfename' and workflowid='"+wfid+"'");
    }

    public void exec(Session_Bean bean_sess, HttpServletRequest _request,Object pool) throws Exception {
        hrDB=new HrDB(pool);

        int CurrentWorkflowID=bean_sess.getCurrentWorkflowID_Sess();//流程ID
        int CurrentListID=bean_sess.getCurrentListID_Sess();//流程实例ID
        int UserId_sess=bean_sess.getUserid_Sess();//登陆人
        int deptId_sess=bean_sess.getDeptId_Sess();
        // A department id below 1 counts as missing. The looked-up value is written back into the
        // session so later calls skip the query.
        if(deptId_sess<1){//会话中没有部门时按用户查询
            deptId_sess=SqlSet.DeptOfMan(UserId_sess, hrDB);
            bean_sess.setDeptId_Sess(deptId_sess);
        }
        // Both default to -1 when absent. actiontype 11 deletes the business rows, carexectype 1
        // runs vehicle assignment and carexectype 2 sets the final repair status.
        int actiontype=Parm.getValueInt(_request, "actiontype", -1);
        int carexectype=Parm.getValueInt(_request, "carexectype", -1);
        // True only for the session states "StartNew" (creating) and "toDeal" (handling); any
        // other state saves nothing.
        boolean isEditgw=(bean_sess.getCurrent_Sess().equals("StartNew")||bean_sess.getCurrent_Sess().equals("toDeal"))&&true;//是否编辑公文

        String wfename=this.getSystemForWfId(CurrentWorkflowID);//流程WEB目录名称

        if(wfename!=null){
            if(wfename.equals("carsystem_ycsq")){//用车申请
                // Deletion is checked before editing, so actiontype 11 removes the request rows
                // and skips both saving and assignment.
                if(actiontype==11){//删除流程
                    hrDB.ExecSql("delete from CarReqInfo where by1 like '%:"+CurrentListID+":%'");
                } else if(isEditgw){//编辑公文
                    if(bean_sess.getCurrent_Sess().equals("StartNew")){//创建
                        // Example: workflow 5, instance 42 gives "5:42:" followed by the
                        // four-digit year, which the pattern '%:42:%' later matches.
                        String gwsingle=CurrentWorkflowID+":"+CurrentListID+":"+Md5.date("yyyy");
                        String sql="insert into CarReqInfo(id,carId,requserId,reqDeptId,biaoti,reqstartdate,reqenddate,flag,by1)"
                        +"values(?,?,?,?,?,?,?,?,?)";
                        TableIndex ti=new TableIndex(pool);
                        int reqId=ti.getOkMaxID("CarReqInfo", "RunOffice", "id");
                        String biaoti=Parm.getValueStr(_request, "biaoti", "");
                        // Date and hour are stored together as "date hour". An empty start hour
                        // becomes 00:00 and an empty end hour 24:00, so an end date D with no hour
                        // is stored as "D 24:00", covering the whole day.
                        String startdate=Parm.getValueStr(_request, "startdate", "");//用户填写的字段，需要后缀
                        String enddate=Parm.getValueStr(_request, "enddate", "");
                        String starthour=Parm.getValueStr(_request, "starthour", "");
                        if(starthour.equals("")){
                            starthour="00:00";
                        }
                        String endhour=Parm.getValueStr(_request, "endhour", "");
                        if(endhour.equals("")){
                            endhour="24:00";
                        }
                        // Values follow the column order. carId starts as 0 because no vehicle is
                        // assigned yet, and flag starts as 1.
                        String [] values={String.valueOf(reqId),"0",String.valueOf(UserId_sess),String.valueOf(deptId_sess),biaoti,startdate+" "+starthour,enddate+" "+endhour,"1",gwsingle};
                        hrDB.ExecSql(sql, values);
                    } else{//编辑
                        // Editing updates only the parameters present in the request. Each one
                        // appends ",column=?" and adds its value in the same order, which keeps
                        // placeholders and values aligned.
                        String upsql="";
                        List<String> upvalues=new ArrayList<String>();
                        String biaoti=_request.getParameter("biaoti");
                        String reqstartdate=_request.getParameter("startdate");
                        String reqenddate=_request.getParameter("enddate");
                        if(biaoti!=null){
                            upsql+=",biaoti=?";
                            upvalues.add(biaoti);
                        }
                        if(reqstartdate!=null){
                            // Hour defaults match the create branch, so an edited date without an
                            // hour gets 00:00 or 24:00 again.
                            String starthour=Parm.getValueStr(_request, "starthour", "");
                            if(starthour.equals("")){
                                starthour="00:00";
                            }
                            upsql+=",reqstartdate=?";
                            upvalues.add(reqstartdate+" "+starthour);
                        }
                        if(reqenddate!=null){
                            String endhour=Parm.getValueStr(_request, "endhour", "");
                            if(endhour.equals("")){
                                endhour="24:00";
                            }
                            upsql+=",reqenddate=?";
                            upvalues.add(reqenddate+" "+endhour);
                        }
                        // The leading comma is removed. If only biaoti and enddate are sent this
                        // gives "biaoti=?,reqenddate=?". If no field is sent, no update runs.
                        if(!upsql.equals("")){
                            upsql=upsql.substring(1);
                            hrDB.ExecSql("update CarReqInfo set "+upsql+" where by1 like '%:"+CurrentListID+":%'", upvalues.toArray(new String[0]));
                        }
                    }
                    // Runs after the create or edit above, so the CarUseInfo rows copy the title
                    // and dates that were just saved.
                    if(carexectype==1){//分派操作，此时必须也是编辑状态
                        String []usecarid=Parm.getValues(_request, "usecarid");
                        String []usejsyids=Parm.getValues(_request, "usejsyid");
                        int usecaridLen=usecarid.length;
                        int usejsyidsLen=usejsyids.length;
                        // Vehicle and driver ids are paired by index. An empty or unequal pair of
                        // arrays throws before anything is deleted, so existing assignments stay
                        // untouched.
                        if(usecaridLen==0 || usecaridLen!=usejsyidsLen){
                            throw new Exception("操作失败！没有指定车辆！");
                        }
                        String datestr=Md5.date("yyyy-MM-dd HH:mm:ss");
                        TableIndex ti=new TableIndex(pool);
                        // Earlier assignments for this instance are removed first, so repeating
                        // the assignment replaces rows instead of adding duplicates.
                        hrDB.myExec("delete from CarUseInfo where by1 like '%:"+CurrentListID+":%'");
                        for(int i=0;i<usecaridLen;i++){
                            int usecarId=IncString.formatInt(usecarid[i]);
                            int usejsyId=IncString.formatInt(usejsyids[i]);
                            int caruseId=ti.getOkMaxID("CarUseInfo", "RunOffice", "id");
                            // One row per vehicle via INSERT ... SELECT, which copies title,
                            // dates, by1 and the request id from the request row. The driver id
                            // goes into writeuser, and adddate is the shared timestamp.
                            String sql="insert into CarUseInfo(id,carId,biaoti,startdate,enddate,by1,reqId,adddate,writeuser) "
                            +"select '"+caruseId+"','"+usecarId+"',biaoti,reqstartdate,reqenddate,by1,id,'"+datestr+"',"+usejsyId+
                            " from CarReqInfo where by1 like '%:"+CurrentListID+":%'";
                            hrDB.myExec(sql);
                        }
                        // Marks the request with flag 2 and records the auditing user, using the
                        // same timestamp as the assignment rows.
                        hrDB.myExec("update CarReqInfo set auditUserId='"+UserId_sess+"',auditdate='"+datestr+"',flag=2" +
                                " where by1 like '%:"+CurrentListID+":%'");
                        SqlSet.noArchive(CurrentWorkflowID, CurrentListID,hrDB.getCurPool());//可以退回
                    }
                }
            } else if(wfename.equals("carsystem_bywxsq")){//维修申请
                // As in the vehicle branch, deletion wins over editing.
                if(actiontype==11){//删除流程
                    hrDB.ExecSql("delete from CarWeiXiuInfo where by1 like '%:"+CurrentListID+":%'");
                } else if(isEditgw){//编辑公文
                    int carId=Parm.getValueInt(_request, "carId", -1);
                    String datestr=Md5.date("yyyy-MM-dd HH:mm:ss");
                    // A carId parameter marks creation. Existing repair rows for the instance are
                    // deleted before one row is inserted, so a resubmission replaces the row.
                    if(carId!=-1){//创建
                        hrDB.ExecSql("delete from CarWeiXiuInfo where by1 like '%:"+CurrentListID+":%'");
                        String gwsingle=CurrentWorkflowID+":"+CurrentListID+":"+Md5.date("yyyy");
                        String sql="insert into CarWeiXiuInfo(id,parentId,reqUserId,reqDeptId,weixiuinfo,reqmoney,flag,type,by1,adddate,weixiuplace,weixiudate,totalmoney,zhifudate)"
                            +"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        TableIndex ti=new TableIndex(pool);
                        int wxreqId=ti.getOkMaxID("CarWeiXiuInfo", "RunOffice", "id");
                        String weixiuinfo=Parm.getValueStr(_request, "weixiuinfo", "");
                        String reqmoney=Parm.getValueStr(_request, "reqmoney", "");
                        String weixiutype=Parm.getValueStr(_request, "weixiutype", "");
                        String weixiuplace=Parm.getValueStr(_request, "weixiuplace", "");
                        String weixiudate=Parm.getValueStr(_request, "weixiudate", "");
                        String totalmoney=Parm.getValueStr(_request, "totalmoney", "");
                        String zhifudate=Parm.getValueStr(_request, "zhifudate", "");
                        // Type is 1 only when weixiutype equals "正常保养"; any other value, including
                        // empty, gives 2. The new row starts with flag -1.
                        int type=weixiutype.equals("正常保养")?1:2;
                        String [] values={String.valueOf(wxreqId),String.valueOf(carId),String.valueOf(UserId_sess),String.valueOf(deptId_sess),
                                    weixiuinfo,reqmoney,"-1",String.valueOf(type),gwsingle,datestr,weixiuplace,weixiudate,totalmoney,zhifudate};
                        hrDB.ExecSql(sql, values);
                    } else{//编辑
                        // Only the listed fields that are present in the request are written,
                        // using the same comma-and-placeholder scheme as the vehicle edit.
                        String []upfileds={"weixiuinfo","reqmoney","weixiutype","weixiuplace","weixiudate","totalmoney","zhifudate"};
                        String sql="";
                        List<String> upvalues=new ArrayList<String>();
                        for (int k=0;k<upfileds.length;k++){
                            String val=_request.getParameter(upfileds[k]);
                            if(val!=null){
                                sql+=","+upfileds[k]+"=?";
                                upvalues.add(val);
                            }
                        }
                        if(!sql.equals("")){
                            sql=sql.substring(1);
                            sql="update CarWeiXiuInfo set "+sql+" where by1 like '%:"+CurrentListID+":%'";
                            hrDB.ExecSql(sql, upvalues.toArray(new String[0]));
                        }
                    }
                    if(carexectype==2){
                        // Reads zhifudate after the create or edit above, so a payment date
                        // submitted in this same request already sets flag 3.
                        int flag=4;//已填写支付日期为3，否则为4
                        String zhifudate=hrDB.querySingleData("select zhifudate from CarWeiXiuInfo where by1 like '%:"+CurrentListID+":%'");
                        if(zhifudate!=null && !zhifudate.equals("")){
                            flag=3;
                        }
                        // writeTime reuses datestr from before the save, so on a new row it equals
                        // adddate.
                        String sql="update CarWeiXiuInfo set flag="+flag+",writeTime='"+datestr+"',writeuser="+UserId_sess+" where by1 like '%:"+CurrentListID+":%'";
                        hrDB.Exec(sql);
                        SqlSet.noArchive(CurrentWorkflowID,CurrentListID,hrDB.getCurPool());//可以退回
                    }
                }

            }
        }
    }
}
