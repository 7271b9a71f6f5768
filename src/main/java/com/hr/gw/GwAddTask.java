/*
 * Fills name caches for a batch of document rows with one query. The array constructor groups each
 * row's task id under its workflow id in workflowToTaskids. It then builds one WHERE clause of
 * OR-joined groups, one per workflow, and stores the results. Workflow names go into
 * workflowToName, and task names go into workflowTaskToName under "workflowid-taskid" keys.
 * getTaskNames is a separate per-workflow query that uses none of these maps.
 */
package com.hr.gw;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;

/**
 * 智能公文获取数据
 *
 */
public class GwAddTask  extends  BaseDataOP {

    public MyHash workflowToName = new MyHash();
    public MyHash workflowTaskToName = new MyHash();
    /**
     * Holds a comma-joined task id list per trimmed workflow id; it is only written during
     * loadWorkflowTasks.
     */
    MyHash workflowToTaskids = new MyHash();

    public GwAddTask(Object pool) {
        super(pool);
    }

    /**
     * 取得公文workflow与task的所有对应信息，减少多次连接。
     * @param dataArr
     * @param pool
     */
    public GwAddTask( String[][] dataArr,Object pool) {
        super(pool);
        // Loading runs inside the constructor, so both public maps are already filled when the
        // object is returned.
        loadWorkflowTasks( dataArr);
    }

    private   void  loadWorkflowTasks( String[][] dataArr) {
//0	1	         2	 3	   4	  5                 6	   7	       8	        9
//ID	maintitle	dTitle	cTitle	ordernum	passperson	passid	workflowid	workflowname	taskid

        if ((dataArr == null) || (dataArr.length == 0)) {
            return  ;
        }

        String workflowids = "";
        StringBuffer  whereSQL =new StringBuffer("");

        for (int k = 0; k < dataArr.length; k++) {
            //本流程的 id
            String workflowid = dataArr[k][7];//
            // Trimming makes padded and unpadded copies of one workflow id share a single key.
            workflowid = workflowid.trim();
            //存放所有流程
            workflowids = workflowids + "," + workflowid;

            //本流程的所有taskids
            String taskid = dataArr[k][9];//
            //获取已经存取的taskids
            String taskids = this.workflowToTaskids.get(workflowid);
            //本流程追加到taskids里
            taskids = taskids + "," + taskid;
            // Each row appends its task id to that workflow's list, so a workflow seen in several
            // rows collects all of their task ids.
            this.workflowToTaskids.set(workflowid, taskids);
        }

        workflowids = Parm.getDbQueryStr(workflowids, ",");

        String[] arr = Md5.split(workflowids, ",");

        if ((arr == null) || (arr.length == 0)) {
            return  ;
        }

        for (int i = 0; i < arr.length; i++) {

            int wID = IncString.formatInt(arr[i]);

            // Ids that format to a negative number add no clause.
            if (wID < 0) {
                continue;
            }

            //获取所有的taskids
            String taskids = this.workflowToTaskids.get(wID + "");
            //去重 剔除多余的，，，
            taskids = Parm.getDbQueryStr(taskids, ",");
           // The first group has no "or"; workflows 3 and 5 give "(w.id=3 and t.workflowid=3 and
           // t.id in(...)) or (w.id=5 and t.workflowid=5 and t.id in(...))".
           if(whereSQL.toString().equals("")){
             whereSQL.append(" (w.id=" + wID + " and t.workflowid=" + wID + " and t.id in(" + taskids + ")) ");
           }else{
             whereSQL.append(" or (w.id=" + wID + " and t.workflowid=" + wID + " and t.id in(" + taskids + ")) ");
           }
        }

        String SQL=whereSQL.toString();
         // With no group built, no query runs and both maps stay empty.
         if(SQL.equals("")) return;

        //取得此workflow所有对于的task
        SQL =
                "select w.id,w.name,t.id,t.name" +
                " from task t,workflow w where "+SQL;
        String[][] hisArr = this.queryRowAndCol(SQL);

        if ((hisArr == null) || (hisArr.length <= 0)) {
            return ;
        }

        for (int p = 0; p < hisArr.length; p++) {
            String s_wid = hisArr[p][0];
            String s_wname = hisArr[p][1];
            // The workflow name is written once per task row, and each write for the same id
            // overwrites the previous one.
            this.workflowToName.set(s_wid, s_wname);
            String s_taskid = hisArr[p][2];
            // The composite key lets the same task id exist under different workflows, for example
            // "5-12".
            this.workflowTaskToName.set(s_wid + "-" + s_taskid, hisArr[p][3]);
        }

    }

 /**
 * 取得指定流程下的任务名称
 * @param workflowid
 * @return
 */
public MyHash   getTaskNames(int workflowid){
        // Keys are "taskid_" plus the task id; when the query returns null, an empty hash is
        // returned.
        MyHash hash=new MyHash();
        String sql="select id,name from task where workflowid="+workflowid;
        String[][] value=queryRowAndCol(sql);
        if(value!=null){
            int len=value.length;
            for(int i=0;i<len;i++){
              String id=value[i][0];
              String name=value[i][1];
              hash.set("taskid_"+id,name);
            }
        }
        return hash;

}

}
