/*
 * Turns a submitted plan form into a DataBean, saves it to the PlanList table and returns the
 * stored record through Display. saveTrain reads the request with Parm. When nID is below 1 it
 * inserts, taking a fresh id from TableIndex; otherwise it updates. Either way it writes through a
 * BaseDataDAO bound to PlanList. tabOfTrain has the same column layout as TrainTab.tabOfTrain.
 */
package com.hr.hrm.train;

import com.hr.basic.Parm;
import com.hr.data.DataBean;
import com.hr.table.Constants;
import com.hr.util.BaseDataDAO;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.tab;
import com.hr.workplan.Display;
import com.hr.workplan.WorkVar;

import javax.servlet.http.HttpServletRequest;

public class TrainPlan {
    /**
     * The one pool passed to every helper this class creates: Display, TableIndex, BaseDataDAO and
     * TrainMutiPage.
     */
    private Object pool = null;

    public TrainPlan(Object pool){
        this.pool = pool;
    }

    public String[][] getList(int rows, int offset) {
        TrainMutiPage mutiPage = new TrainMutiPage(pool);
        return null;
    }

    public String getType(String id) {

        return new String("mao  wei ");
    }

    /**
     * 根据页面的参数形成 需要的数据 然后 执行修改操作
     * @param request HttpServletRequest
     * @return MyHash
     */
    public MyHash saveTrain(HttpServletRequest request){
        // Only subtype "save" leads to a write; any other value goes straight to reading record
        // nID.
        String subtype = Parm.sVar(request,"subtype");
        int nID = Parm.iVar(request,"nID");   //主键
        // Type comes from parameter D1 through WorkVar.getType; the value 3 later stops the
        // time-of-day and suffix fields from being set.
        int Type = WorkVar.getType(Parm.sVar(request,"D1"));

        Display dy = new Display(pool);
        DataBean db = null;
        String saveAction = "";

        if (subtype.equals("save")) {
            // An nID below 1 means a new record: an empty bean built from WorkVar.getPlanList,
            // with the next id from TableIndex for PlanList. nID is overwritten with that id so
            // the final read returns the new row.
            if (nID < 1) {  //Insert (创建)
                db = DataBean.getEmptyDataBean(WorkVar.getPlanList());
                TableIndex index = new TableIndex(pool);
                int maxid = index.getOkMaxID(tab.get("PlanList","runinfo"), "runinfo", "ID"); //取得最大的序号

                nID = maxid;
                saveAction = "insert";
                db.setVal("ID", new StringBuffer().append(maxid).append("").toString());
            } else { //Update
                db = DataBean.getUpdateDataBean(WorkVar.getPlanList());
                db.setVal("ID", new StringBuffer().append(nID).append("").toString());
                saveAction = "update";
            }

            db.setVal("type",  new StringBuffer().append(Type).append("").toString());
            String titlePrefix = Parm.sVar(request,"biaotiPrefix");
            String titleSuffix = Parm.sVar(request,"biaotiSuffix");

            // The sel and sel0 checkboxes are read as integers and stored as reportToFlag and
            // canQueryManFlag.
            int  reportToFlag = Parm.iVar(request,"sel");
           int  canQueryManFlag = Parm.iVar(request,"sel0");


            String queryManIds = Parm.sVar(request,"queryManIds");

            //去掉多余的空格
            queryManIds = queryManIds.trim();
            // A non-empty id list is wrapped so that every id, first and last included, sits
            // between commas. For example, "3,7" becomes " ,3,7, ", including the added spaces. A
            // list that already starts and ends with a comma is left as it is.
            if (!queryManIds.equals("")) {
                //保证头尾都是逗号
                if (!queryManIds.startsWith(",")) {
                    queryManIds = new StringBuffer().append(" ,").append(queryManIds).toString();
                }
                if (!queryManIds.endsWith(",")) {
                    queryManIds = new StringBuffer().append(queryManIds).append(", ").toString();

                }
            }

            //开始时间
            String beginFrom = Parm.sVar(request,"beginFrom");
            String beginTime = Parm.sVar(request,"beginTime");
            String begindate = Parm.sVar(request,"begindate");
            //结束时间
            String endFrom = Parm.sVar(request,"endFrom");
            String endTime = Parm.sVar(request,"endTime");
            String enddate = Parm.sVar(request,"enddate");


            db.setVal("titlePrefix", titlePrefix);

            db.setVal("reportToFlag",  new StringBuffer().append(reportToFlag).append("").toString());

            db.setVal("canQueryManFlag",  new StringBuffer().append(canQueryManFlag).append("").toString());

            db.setVal("canQueryMan",  new StringBuffer().append(queryManIds).append("").toString());


            db.setVal("begindate", begindate);
            db.setVal("enddate", enddate);

            db.setVal("localAdminID", Parm.sVar(request,"localAdminID"));
            //类型为3时不保存以下字段
            if (Type != 3) {
                // For type 3 these five fields are never set on the bean, so neither the insert
                // nor the update is given values for them.
                db.setVal("beginFrom", beginFrom);
                db.setVal("beginTime", beginTime);
                db.setVal("endFrom", endFrom);
                db.setVal("endTime", endTime);
                db.setVal("titleSuffix", titleSuffix);
            }
            // Resolves the PlanList name through tab.get, the same table the insert id was taken
            // from.
            BaseDataDAO bde = new BaseDataDAO(tab.get("PlanList","runinfo"), pool);

            if (saveAction.equals("insert")) {
                bde.insert(db);
            }
            if (saveAction.equals("update")) {
                DataBean bean = db;
                // bean and db are the same object, so the marker that replaces begindate is the
                // value bde.update receives. The begindate read from the request does not reach
                // the update.
                bean.setVal("begindate", "****NOT<->UPDATE****");
                bde.update(db);
              }
          }

          // Runs whether or not anything was saved. After an insert, nID holds the newly assigned
          // id, so the caller gets the row just written.
          return dy.getDataBean(0, nID);
      }
    public  String  getTrainById(){

        return null;
    }
    /**
     * Column definitions as name, type, size and two flag strings. The entries match
     * TrainTab.tabOfTrain one for one, and changing one array leaves the other unchanged.
     */
    public static final String[][] tabOfTrain = {

          {"ID",Constants.fieldTypeNumber, "10","0","1"},//主键
          {"title","varchar","100","0","1"},//标题
	      {"personTotal", Constants.fieldTypeInt, "4","0","0"},
          {"startTime","varchar","10","1","0"},//开始时间
          {"typeId",Constants.fieldTypeInt,"10","1","0"},//培训类型
          {"endTime","varchar","100","1","0"},//结束时间
          {"setPersons","","2000","1","0"},//参训人员
          {"teacher","varchar","50","1","0"},//教师姓名
          {"address","varchar","10","1","0"},//培训地点
          {"coust",Constants.fieldTypeInt,"10","1","0"},//培训费用
          {"telephone","varchar","20","1","0"},//联系电话
          {"content","varchar","20","1","0"},//培训内容
          {"intention","varchar","20","1","0"},//培训目的
          {"tabindex",Constants.fieldTypeInt,"10","1","0"},
          {"nd",Constants.fieldTypeInt,"4","1","0"},
          {"by1",Constants.fieldTypeNumber,"10","1","0"},
          {"by2",Constants.fieldTypeNumber,"10","1","0"},
          {"by3",Constants.fieldTypeNumber,"10","1","0"},
          {"by4",Constants.fieldTypeNumber,"10","1","0"},
          {"by5","varchar","100","1","0"},
          {"by6","varchar","100","1","0"},
          {"by7","varchar","100","1","0"},
          {"by8","varchar","100","1","0"},
          {"by9","varchar","100","1","0"},
          {"by10","varchar","100","1","0"},

    };

   public static void main(String[] args) {
   }



}
