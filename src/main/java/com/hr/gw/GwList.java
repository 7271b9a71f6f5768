/*
 * Builds paged lists of documents from gwlist joined with workflow through DataArr.
 * getAllTrackGwList lists documents started or handled by the user or by people they are linked
 * to, depending on ConfigInfo.TRACE_TYPE. getAllTodoGwList lists pending documents whose actorid
 * is among the ids from the manager lookup. Both can set taskListSql and copySql, which
 * getTaskList and isHaveCopy then run, so those two must be called on the same instance after a
 * list method. getYearTab lists database tables whose names start with a prefix.
 */
package com.hr.gw;

import com.hr.basic.UserVar;
import com.hr.data.MutiQuery;
import com.hr.data.SubReadDataOP;
import com.hr.data.displayDoneWork2;
import com.hr.hrOA.ManagerOfDept;
import com.hr.oa.WFType;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

/**
 * <p>Title: Oa Oa组主要列表图</p>
 */
public class GwList extends MutiQuery{
    public GwList(Object pool) {
        super(pool);
    }
/**
 * These are the keys under which the list methods read their filters from the MyHash parameter.
 */
public static String workflowID="workflowid";
public static String taskID="taskid";
public static String titlestr="titlestr";
public static String seleTitle="seleTitle";

/**
 * Both stay null until a list method sets them. Until then getTaskList returns null and isHaveCopy
 * returns false.
 */
private String taskListSql=null;
private String copySql=null;

public String[][] getTaskList(){
    String[][] arr=null;
    if(this.taskListSql==null)  return null;
    return this.queryRowAndCol(taskListSql);
}

public boolean isHaveCopy(){
    if(this.copySql==null)  return false;
    // True when copySql yields a value, meaning an allocated (status 9) row exists for the chosen
    // workflow.
    return this.querySingleData(copySql)!=null;
}

 public String[][] getAllTrackGwList(MyHash parm, int rows, int offset)throws Exception{
           boolean isSelf =false;
           // isSelf is set from the AdminNotCanQueryAll setting or from a specific login name,
           // then passed on to read.getSqlStrByUserID.
           if(UserVar.getbVal("AdminNotCanQueryAll") ||  UserVar.yhEname.equalsIgnoreCase("kgj")){
             isSelf=true;
           }
           return getAllTrackGwList( parm,  rows,  offset,isSelf);
}

/**
 * 追踪
 *  查询条件中 &&自己,，他人并未启动的流程，，选择后也不可以导出记录
 * @param parm
 * @param rows
 * @param offset
 * @return
 * @throws Exception
 */
 public String[][] getAllTrackGwList(MyHash parm, int rows, int offset,boolean isSelf)throws Exception{
        // A default of -1 means no filter; only positive ids add conditions.
        int workflowid =parm.get(workflowID,-1);
        int taskid =parm.get(taskID,-1);

        int userId =UserId_sess;  //当前用户的actorid
        int WorkFlowTypeId=parm.get("WorkFlowTypeId",-1);

        String titlelikeCodition=parm.get(titlestr);
        String or_and_Condition=parm.get(seleTitle);
        int showtoplist=parm.get("showtoplist",0);

        SubReadDataOP read =new SubReadDataOP( pool);
        ManagerOfDept manager=new ManagerOfDept(pool);
        String notactorid=null;
         String userIds ="";
        // With TRACE_TYPE 2 the related user ids come from getTraceStrBelongTo. Otherwise
        // startorid is limited to the managed department id string, which is also kept in
        // notactorid.
        if(ConfigInfo.TRACE_TYPE==2){ //(自己和他人的启动或者经办的)
                userIds=read.getTraceStrBelongTo(UserId_sess);
        }else{ //自己启动的

                String deptIds=manager.queryManagerDeptIdStr(UserId_sess);//取得负责的所有部门
                userIds=" l.startorid in("+deptIds+")";
                notactorid=deptIds;
       }

        if(ConfigInfo.TRACE_TYPE==2){ //在经办或者启动中找
         //获取自己负责的下级  beging
           String[] tempUserId=Md5.split(userIds,",");
                   userIds="";
                   for(int pp=0;pp<tempUserId.length;pp++){

                       if(userIds.equals("")) {
                         userIds= Constants.getLikeSql("handler",tempUserId[pp],",") ;
                       }else{
                         userIds =userIds+" or "+Constants.getLikeSql("handler",tempUserId[pp],",") ;
                       }
                       notactorid=(notactorid==null)?tempUserId[pp]:notactorid+","+tempUserId[pp];
                  }
        }
        if(!userIds.equals("")){
          // Wrapping the conditions in " and (...) " lets them be appended directly; an empty
          // string adds nothing.
          userIds=" and ("+userIds+") ";
        }



     if(workflowid>0){
      // Set only for a positive workflowid. It lists the distinct current tasks of sortnum 0 rows
      // outside statuses 6, 9 and 18, restricted by the same user condition.
      taskListSql=" select distinct l.currenttaskid as id1, t.name as name1, t.id as id2 from task t, gwlist l, workflow wf where l.workflowid= "+workflowid+" and t.workflowid=l.workflowid and "+
      " t.id=l.currenttaskid and wf.debug=0 "+userIds+
      " and l.sortnum=0 and l.status<>6 and l.status<>9 and l.status<>18"+
      " order by l.currenttaskid";
        }

        String sql="";
         if(ConfigInfo.TRACE_TYPE==2){ //在经办或者启动中找
         //获取自己负责的下级  end
              String userIdStr="";

                 userIdStr=read.getSqlStrByUserID(userId ,isSelf);
                userIdStr=" ("+userIdStr+") ";
            // With showtoplist 1, rows whose actorid is among the collected ids are left out.
            sql=
           " where "+(  (workflowid>0)?  "l.workflowid= "+workflowid+" and":"")+ (" wf.debug=0 and wf.id=l.workflowid ")+ 
           ( (taskid>0)?" and l.currenttaskid="+taskid+"":"")+       
           ( (showtoplist==1 && notactorid!=null )?" and actorid not in("+notactorid+")":"")+  //下属经办或者启动
           " and "+userIdStr+" and l.status<>6 and l.status<>9 "+
            " and l.status<>18 "
           ;

        }else{

        // Outside TRACE_TYPE 2 the list is limited to documents started by the current user; the
        // department condition built above only affects taskListSql.
        sql=
           " where "+(  (workflowid>0)?  "l.workflowid= "+workflowid+" and":"")+ (" wf.debug=0 and wf.id=l.workflowid ")+ 
           ( (taskid>0)?" and l.currenttaskid="+taskid+"":"")+       
           ( (showtoplist==1 && notactorid!=null )?" and actorid not in("+notactorid+")":"")+   //下属经办或者启动
           " and startorid="+userId+" and l.status<>6 and l.status<>9 "+
            " and l.status<>18 "
           ;

                 }

     // Zero counts as a valid type id here, unlike the workflow and task ids.
     if(WorkFlowTypeId>=0){
        sql=sql+WFType.getWfIdSql(this," and wf.sortnum",WorkFlowTypeId );
     }

      if(!titlelikeCodition.trim().equals("")){
          sql=sql+displayDoneWork2.getTitleSQL("l.title",titlelikeCodition,or_and_Condition);
      }

      {
      String s_orderBY=parm.get("orderby");
      String s_fieldNames=parm.get("fieldnames");
      String s_tabnames=parm.get("tabnames");
      // Columns, tables and order each fall back to these defaults when their parameter is empty;
      // callers can replace any of them.
      String fieldNames="'未知',l.sendtime,l.sortnum,l.id,l.step,l.title,l.actorid,l.workflowid,l.status,l.currenttaskid,l.year";
       if(!s_fieldNames.equals("")) fieldNames=s_fieldNames;

       String tabnames="  gwlist l,workflow wf ";
       if(!s_tabnames.equals(""))  tabnames=s_tabnames;

       String orderby=" order by l.sendtime desc";
       if(!s_orderBY.equals("")) orderby=s_orderBY;

      // l.id is passed as the key column for DataArr's paging.
      return DataArr( rows,  offset,fieldNames,"l.id",tabnames,sql,orderby);

      }




    }





/**
 * 待办公文列表
 * @return
 */
public  String[][] getAllTodoGwList(MyHash parm, int rows, int offset)throws Exception{


      int i_workflowID =parm.get(workflowID,-1);
      int i_taskID =parm.get(taskID,-1);

      int i_userID=this.UserId_sess;  //当前用户的actorid

      int WorkFlowTypeId=parm.get("WorkFlowTypeId",-1);

      // This uses the com.hr.oa ManagerOfDept with curPool, not the com.hr.hrOA class imported for
      // the tracking list.
      com.hr.oa.ManagerOfDept manager=new com.hr.oa.ManagerOfDept(this.curPool);
      String userIds=null;
            //按经办人过滤
             userIds =" l.actorid in("+ manager.queryManagerDeptIdStr(i_userID)+") ";
     {
      String s_orderBY=parm.get("orderby");
      String s_fieldNames=parm.get("fieldnames");
      String s_tabnames=parm.get("tabnames");
      String fieldNames="c.name,l.sendtime,l.sortnum,l.id,l.step,l.title,l.actorid,l.workflowid,l.status,l.currenttaskid,l.year";
       if(!s_fieldNames.equals("")) fieldNames=s_fieldNames;



       String tabnames=
           " gwlist l join(select id,debug,sortnum from workflow)wf on "+
           "wf.id=l.workflowid join(select id,name from "+tab.get("userinfo","runadmin")+")c on c.id=l.senderid";

       if(!s_tabnames.equals(""))  tabnames=s_tabnames;

       String orderby=" order by l.sendtime desc";
       if(!s_orderBY.equals("")) orderby=s_orderBY;


//--注意status=9分配状态
String whereSql=
        " where  "+userIds+" and wf.debug=0 and l.status<>6";
      if(WorkFlowTypeId>=0){
           whereSql=whereSql+WFType.getWfIdSql(this," and wf.sortnum",WorkFlowTypeId);
        }

      if( i_workflowID>0){
          // taskid=9999时 申请已分配
          whereSql=whereSql+" and l.workflowid="+i_workflowID;
         // Looks for allocated (status 9) rows in the chosen workflow under the same actorid
         // filter; isHaveCopy uses it.
         copySql="select l.id from gwlist l,workflow wf where wf.debug=0 and l.status=9 and wf.id=l.workflowid "+
       "  and l.workflowid="+i_workflowID+" and "+userIds;

         // Lists the current tasks of the chosen workflow's pending rows, leaving out allocated
         // rows.
         taskListSql=" select distinct t.id,t.name "+
          " from gwlist l,workflow wf,task t "+
          " where wf.debug=0 and l.status<>6 and l.status<>9 and wf.id=l.workflowid "+
          " and t.id=l.currenttaskid and t.workflowid="+i_workflowID+"  and l.workflowid="+i_workflowID+" and "+ userIds;

           if(i_taskID>0  ){
               // Any other positive task id leaves out allocated rows and filters on the current
               // task.
               if(i_taskID==9999){
                  whereSql=whereSql+" and l.status=9" ;
                   }
               else {
                 whereSql=whereSql+" and l.status<>9 and l.currenttaskid="+i_taskID;
               }

        }//if(i_taskID>0  ))

      }//if( i_workflowID>0)

        //扩充
       String othertabnames=parm.get("othertabnames");
       // Extra tables and conditions from the parameters are appended after all built-in filters.
       if(!othertabnames.equals("")) tabnames=tabnames+othertabnames;
       String otherwheresqls=parm.get("otherwheresqls");
       if(!otherwheresqls.equals("")) whereSql=whereSql+otherwheresqls;

      return DataArr( rows,  offset,fieldNames,"l.id",tabnames,whereSql,orderby);

      }



    }

/**
 * Reads the system catalog (sysobjects, or Oracle's tab and tname when currentDBType is 1) for
 * names equal to or starting with the upper-cased prefix, in descending order.
 */
public static String[] getYearTab(String preFix,BaseDataOP op){
     if(preFix==null) return null;
    preFix=preFix.toUpperCase();

    String sysObj="sysobjects",field="name";

   if(ConfigInfo.currentDBType==1 ){//oracle
     sysObj="tab";
     field="tname";
   }

   String sql="select "+field+" from "+sysObj+" where "+field+" like '"+preFix+"%' or "+field+"='"+preFix+"' order by "+field+" desc";
   String[] arr=op.queryColumn(sql);
    String str="";


    // For "gwlist" the result starts with GWLIST. The loop then adds every other matching name, so
    // GWLIST_B and GWLIST_A give "GWLIST;GWLIST_B;GWLIST_A" before the split.
    if( preFix.equalsIgnoreCase("gwlist")){
     str="GWLIST";
    }

    for(int i=0;i<arr.length;i++){
        String ta=arr[i];
        if(ta!=null && !ta.trim().equalsIgnoreCase(preFix))
         str=str+";"+arr[i];
    }
   return Md5.split(str,";");

}
    public static void main(String[] args) {

    }
}
