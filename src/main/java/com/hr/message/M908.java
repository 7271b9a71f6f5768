/*
 * Same flow as M907, but driven by the RunUserSzhbTrain/info.xml mapping. It reads the document's
 * year and starter from gwlist and turns each snapshot field into an F_ entry. It then adds the
 * sign and the starter's id and name, and inserts the set through DataAdmin. Failures inside the
 * try, including a missing mapping file, are logged and not rethrown.
 */
package com.hr.message;

import com.hr.basic.Parm;
import com.hr.dataAdmin.DataAdmin;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyList;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;

public class M908 {

    public M908() {
    }

    /**

     * @param args MsgParmBean
     * gwID 公文ID
     * workflowID 流程ID
     */
    public void exec(MsgParmBean args) {
        int gwID = args.get("gwID", 0);
        int workflowID = args.get("workflowID", 0);
        int misstype = IncString.formatInt(args.get("misstype")); //任务类型ID
        int clerkID = args.get("clerkID", 0); //创建人ID
        int userID = args.get("userID", 0); //当前处理人ID

        //同步公文数据到相应的业务表
        BaseDataOP op = new BaseDataOP(args.pool);
        try {
            String RootRealPath = Parm.getConfigInfo("RootRealPath", op);
            // The primary location is the configured RootRealPath, with webapps/ROOT under the
            // working directory tried next. The RuntimeException below fires only if both are
            // missing.
            String xmlFile = d.addPath(RootRealPath,
                                       "RunUserSzhbTrain" + d.fgh() + "info.xml");
            File xmlf = new File(xmlFile);
            if (!xmlf.exists()) {
                xmlFile = d.addPath(new File("webapps", "ROOT").
                                    getAbsolutePath(),
                                    "RunUserSzhbTrain" + d.fgh() + "info.xml");
                xmlf = new File(xmlFile);
            }
            if (!xmlf.exists()) {
                throw new RuntimeException("数据转换失败，配置文件不存在！");
            }
            DataAdmin data = new DataAdmin(xmlFile, args.pool);
            String[] gwtemp = op.queryLine(
                    "select year,startorid from gwlist where id=" + gwID +
                    " and sortnum=0");
            // gwyear selects the GWBROWSESHOT_<year> table, and startorid selects the user row.
            String gwyear = gwtemp[0];
            String startorid = gwtemp[1];

            //人事档案
            String[][] controlvals = op.queryRowAndCol(
                    "SELECT controlname,controlvalue FROM GWBROWSESHOT_" +
                    gwyear + " WHERE (listid =" + gwID + ")");
            MyList mylist = new MyList();
            for (int i = 0; i < controlvals.length; i++) {
                // Lower-casing keeps keys uniform; for example, LaiWen becomes F_laiwen whatever
                // case the form stored.
                String controlname = controlvals[i][0].toLowerCase();
                String controlvalue = IncString.formatNull(controlvals[i][1]);
                mylist.set("F_" + controlname, controlvalue);
            }
            // Sign workflowID:gwID:year, matching the by9 value written by the task classes.
            mylist.set("F_gwflag",
                       workflowID + ":" + gwID + ":" + gwyear);

            //人事档案基本信息
            String[] userinfo = op.queryLine("select id,name from " +
                    tab.get("UserInfo", "RunAdmin") + " where id=" + startorid);
            mylist.set("F_userid", userinfo[0]);
            mylist.set("F_usercn", userinfo[1]);
            // Insert failures are rewrapped with the cause's message before they reach the log.
            try {
                data.insert(mylist);
            } catch (Exception ex1) {
                throw new RuntimeException("数据转换失败，插入数据不成功！" +
                                           ex1.getMessage());
            }
        } catch (Exception ex) {
            Log.error(this, ex);
        }

    }

    public static void main(String[] args) {

        M908 op = new M908();

    }
}
