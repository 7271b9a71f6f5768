package com.hr.oa;

import com.hr.admin.OrgnizationImpl;
import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.data.Session_Bean;
import com.hr.gw.GwList;
import com.hr.io.BinaryIO;
import com.hr.path.Path;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.BaseDataOP;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;

public class SaveFormData extends HrDB {

    public String errorInfo = "";

    public boolean isZL = false; // 判断是否是转交

    private String currentSess = null;
    private int currentTaskId = -1;
    private int currentWorkflowId = -1;
    private int currentRoleId = -1;
    private int userId = -1;
    private int currentListId = -1;
    private int currentStatus = -1;
    private String userFromWhere = null;
    private int currentFormId = -1;
    private int currentStep = -1;
    private String cnName = null;
    private String userName = null;
    private int currentSortnum = -1;
    private int currentManagerId = -1;
    private int historyYear = -1;
    private int currentDocReadonly = 1;
    private String workFlowType = "";
    private String ftpUrl = "";
    private String infoSign = "";
    public int gwStartNd = IncString.formatInt(Md5.date("yyyy")); // 查找收文公共表对应的年份
    private String rootRealPath = "";

    int actiontotaskid = -2;
    int actionid = -2;
    int clerkid = -2;
    String nowtime = getNowDayStr();
    int gwBeginYear = IncString.formatInt(Md5.date("yyyy"));
    String limitdate = "";

    int deptId_sess = -1;
    int orgId_sess = -1;
    int myselfDeptId = -1;

    

    private String lookupRowValue(String[][] arr, String deptstr) {
        String val = "";
        int len = arr.length;
        if (len > 0) {
            for (int kp = 0; kp < len; kp++) {
                String tempName = arr[kp][0];
                if (tempName != null && tempName.equalsIgnoreCase(deptstr)) {
                    val = arr[kp][2];
                    return val;
                }
            }
        } else {
            return val;
        }
        return val;
    }

    /**
     * 每往下推进一步，记录下相关步骤
     * 
     * @param TableProcessName
     *            String
     */
    private void writeProcessStep(String TableProcessName) {
        writeProcess_step(this, currentWorkflowId, currentListId, actionid,
                userId, currentManagerId, currentTaskId, clerkid, actiontotaskid, currentStep,
                limitdate, TableProcessName);
    }
    
    /**
     *  根据公文获得设置截止时间
     * @param op
     * @param wfid
     * @param _CurrentListID
     * @param gwNd
     * @return
     * com.hr.util.MyHash
     */
    public static MyHash getGWLimitInfo(BaseDataOP op,int wfid, int _CurrentListID, int gwNd) {
		MyHash hash = null;
		String TableProcessStepName = new StringBuffer().append("GWPROCESS").append(gwNd).append("_step").toString();
		String sql = new StringBuffer().append("select sendtask,receivetask,limitdate,sendUser,receive from ")
				.append(TableProcessStepName).append(" where listid=").append(_CurrentListID).append(" order by step").toString();
		String[][] values = op.queryRowAndCol(sql);
		int len = (values == null) ? 0 : values.length;
		if (len > 0) {
			String firstSetLimitdate = null;
			int firstSetLimitdateTask = -1;
			for (int i = 0; i < len; i++) {
				int sendtask = IncString.formatInt(values[i][0]);
				int receivetask = IncString.formatInt(values[i][1]);
				String limitdate = IncString.formatNull(values[i][2]).trim();
				int sendUser = IncString.formatInt(values[i][3]);
				int receiveUser = IncString.formatInt(values[i][4]);
				if (!limitdate.equals("")) {
					if (firstSetLimitdate == null) {
						firstSetLimitdate = limitdate;
						firstSetLimitdateTask = sendtask;
						hash = new MyHash();
						hash.set("firstSetLimitdateTask", String.valueOf(firstSetLimitdateTask));
						hash.set("firstSetLimitdate", firstSetLimitdate);
						hash.set("firstSetLimitdateSendUser", String.valueOf(sendUser));
						hash.set("firstSetLimitdateReceiveUser", String.valueOf(receiveUser));
					} else {
						if (firstSetLimitdateTask == sendtask) {
							firstSetLimitdate = limitdate;
							hash = new MyHash();
							hash.set("firstSetLimitdateTask", String.valueOf(firstSetLimitdateTask));
							hash.set("firstSetLimitdate", firstSetLimitdate);
							hash.set("firstSetLimitdateSendUser", String.valueOf(sendUser));
							hash.set("firstSetLimitdateReceiveUser", String.valueOf(receiveUser));
						}
					}
					String key1 = new StringBuffer().append(sendtask).append(".setlimitdate").toString();
					String key2 = new StringBuffer().append(receivetask).append(".receivelimitdate").toString();
					String key3 = new StringBuffer().append(sendtask).append(".receivetask").toString();
					String key4 = new StringBuffer().append(receivetask).append(".sendtask").toString();
					hash.set(key1, limitdate);
					hash.set(key2, limitdate);
					hash.set(key3, String.valueOf(receivetask));
					hash.set(key4, String.valueOf(sendtask));
				} else {
					if (firstSetLimitdateTask == (-1) || (firstSetLimitdateTask != (-1) && firstSetLimitdateTask != sendtask)) {
						continue;
					} else {
						firstSetLimitdate = null;
						firstSetLimitdateTask = -1;
						hash = null;
					}
				}
			}
		}
		return hash;
	}
    private String resolveLimitdate(BaseDataOP op,int wfid, int _CurrentListID, int gwNd, int sendTaskId, int toTaskId, String db_GWLISTLimitdate, String requestLimitdate) {
		if (requestLimitdate != null && !requestLimitdate.equals("")) {
			return requestLimitdate;
		}
		MyHash hash = getGWLimitInfo(op,wfid, _CurrentListID, gwNd);
		if (hash != null) {
			String firstSetLimitdate = hash.get("firstSetLimitdate");
			int firstSetLimitdateTask = hash.get("firstSetLimitdateTask", -1);
			if (sendTaskId != firstSetLimitdateTask) {
				if (hash.containsParmName(new StringBuffer().append(toTaskId).append("receivetask").toString())) {
					requestLimitdate = hash.get(new StringBuffer().append(toTaskId).append(".receivelimitdate").toString());
					if (requestLimitdate.equals("")) {
						requestLimitdate = firstSetLimitdate;
					}
				}
			}
		}
		return requestLimitdate;
	}
    public static void writeProcess_step(BaseDataOP op,int _CurrentWorkflowID,int _CurrentListID,int _actionid,int _senduser,int _CurrentManagerID,int _sendTaskID,int _receiveuser,int _receivetaskid,int _CurrentStep,String _limitdate,String TableProcessName) {
		String datetime1 = Md5.date("yyyy-MM-dd HH:mm:ss");
		String sql_ex = "";
		
		String stepTabName = new StringBuffer().append("GWPROCESS").append(TableProcessName.substring(new StringBuffer().append("GWPROCESS_").append(_CurrentWorkflowID).append("_").toString().length())).append("_step")
				.toString();
		if (_CurrentStep > 1) {
			sql_ex = new StringBuffer().append("update ").append(stepTabName).append(" set backdate='").append(datetime1).append("'").append(" where listid=").append(_CurrentListID)
					.append(" and backdate is null").append(" and step=").append(_CurrentStep - 1).toString();
			op.ExecSql(sql_ex);
		}
		String sendTaskName = "";
		String actionName = "";
		String receiveTaskName = "";
		if (_actionid < 0) { // 正常传递
			sql_ex = new StringBuffer().append("select t0.name,a.name,t1.name  from action a left join(select id,name from task where workflowid=")
					.append(_CurrentWorkflowID).append(") t0 on t0.id=a.taskid").append(" left join(select id,name from task where workflowid=").append(_CurrentWorkflowID)
					.append(") t1 on t1.id=a.totaskid").append(" where a.workflowid=").append(_CurrentWorkflowID).append(" and a.id=").append(Math.abs(_actionid)).toString();
			String[][] values = op.queryRowAndCol(sql_ex);
			int valueslen = (values == null) ? 0 : values.length;
			if (valueslen > 0) {
				sendTaskName = values[0][0];
				actionName = values[0][1];
				receiveTaskName = values[0][2];
			}
		}
		sql_ex = new StringBuffer().append("insert into ").append(stepTabName).append(
				"(workflowid,listid,step,actionid,sendUser,sendActor,sendTask,receive,receiveTask,sendTime,limitdate,sendTaskName,actionName,receiveTaskName)")
				.append("values").append("(").append(_CurrentWorkflowID).append(",").append(_CurrentListID).append(",").append(_CurrentStep).append(",").append(_actionid).append(",")
				.append(_senduser).append(",").append(_CurrentManagerID).append(",").append(_sendTaskID).append(",").append(_receiveuser).append(",").append(_receivetaskid).append(",'")
				.append(datetime1).append("','").append(quoteText(_limitdate)).append("',").append("'").append(quoteText(sendTaskName)).append("','").append(quoteText(actionName)).append("','").append(quoteText(receiveTaskName))
				.append("')").toString();
		op.ExecSql(sql_ex);
	}
    /**
     * 保存控制数据
     * 
     * @param request
     *            HttpServletRequest
     * @param TableProcessName
     *            String
     * @param TableShotName
     *            String
     */
    private void saveControlData(HttpServletRequest request,
            String TableProcessName, String TableShotName) {

        currentStep = currentStep + 1;
        String _controlvalue = String.valueOf(clerkid);
        try {
            String weituo = (String) request.getAttribute("weituo");
            if (weituo != null && !weituo.equals("")) {
                _controlvalue = _controlvalue + "@" + weituo;
            }
        } catch (Exception ex) {
        }

        String sql_ex = new StringBuffer()
                .append("insert into ")
                .append(TableProcessName)
                .append(" values(")
                .append(currentWorkflowId)
                .append(",")
                .append(currentListId)
                .append(",")
                .append(currentStep)
                .append(",")
                .append(actionid)
                .append(",-1,")
                .append(currentTaskId)
                .append(",'")
                .append(_controlvalue)
                .append("',")
                .append(userId)
                .append(",'")
                .append(nowtime)
                .append("')")
                .toString();
        this.ExecSql(sql_ex);

        // 写流程向导步骤表
        writeProcessStep(TableProcessName);

        sql_ex = new StringBuffer()
                .append("SELECT controlid FROM ")
                .append(TableProcessName)
                .append(" where workflowid=")
                .append(currentWorkflowId)
                .append(" and listid=")
                .append(currentListId)
                .append(" and step=")
                .append(currentStep)
                .append(" and controlid <> -1")
                .toString();
        String gpkp = this.querySingleData("controlid", sql_ex);
        if (gpkp == null) {
            sql_ex = new StringBuffer()
                    .append("insert into ")
                    .append(TableProcessName)
                    .append("  select ")
                    .append(currentWorkflowId)
                    .append(",")
                    .append(currentListId)
                    .append(",")
                    .append(currentStep)
                    .append(",")
                    .append(actionid)
                    .append(",")
                    .append("  controlid,controlname,controlvalue,writerid,writetime")
                    .append("  from ")
                    .append(TableShotName)
                    .append(" where workflowid=")
                    .append(currentWorkflowId)
                    .append(" and listid=")
                    .append(currentListId)
                    .append(" and snlist='0'")
                    .toString();

            this.ExecSql(sql_ex);
        }

    }

    private void ensureGwfjTab(int maxid, String localfilename) {
        String nd = Md5.date("yyyy");
        String gwfjtname = new StringBuffer().append("Gwfj_").append(nd)
                .toString();
        if (!this.ifExistsTab(gwfjtname)) {
            String sql = Constants.BuildCreateTabSql(gwfjtname,
                    TabField.gwfjTemple);
            this.ExecSql(sql);
        }
        if (maxid != -2) {
            String fjsql = new StringBuffer().append(" update ")
                    .append(gwfjtname).append(" set listid=").append(maxid)
                    .append(" where timeflag='").append(quoteText(localfilename))
                    .append("'").toString();

            this.ExecSql(fjsql);
        }

    }

    public String getGpkSavePath() {
        return Path.getGpkSavePath(this);
    }

    /** *********************** 一些函数 **************************** */

    public void fromSessionToVar(Session_Bean bean_sess) {
        if (bean_sess == null) {
            return;
        }
        currentSess = bean_sess.getCurrent_Sess();
        currentTaskId = bean_sess.getCurrentTaskID_Sess();
        currentWorkflowId = bean_sess.getCurrentWorkflowID_Sess();
        currentRoleId = bean_sess.getCurrentRoleID_Sess();
        userId = bean_sess.getUserid_Sess();
        currentListId = bean_sess.getCurrentListID_Sess();
        currentStatus = bean_sess.getCurrentStatus_Sess();
        userFromWhere = bean_sess.getUserfromwhere_Sess();
        currentFormId = bean_sess.getCurrentFormID_Sess();
        currentStep = bean_sess.getCurrentStep_Sess();
        cnName = bean_sess.getCnname_Sess();
        userName = bean_sess.getUsername_Sess();
        currentSortnum = bean_sess.getCurrentSortnum_Sess();
        currentManagerId = bean_sess.getCurrentManagerID_Sess();
        historyYear = bean_sess.getHistoryYear_Sess();
        currentDocReadonly = bean_sess.getCurrentDocReadonly_Sess();
        workFlowType = IncString.formatNull(bean_sess.getWorkFlowType_Sess()); // 工作流的类型
        ftpUrl = bean_sess.getCurrentFtpUrl_Sess();
        rootRealPath = bean_sess.getRootRealPath_Sess();
        infoSign = bean_sess.getInfoSign(); // 公共信息标记
        if (myselfDeptId > 0) { // 如果存在
            deptId_sess = myselfDeptId;
            orgId_sess = -1;
        } else {
            deptId_sess = bean_sess.getDeptId_Sess(); // 当前用户所属的部门ID
            orgId_sess = IncString.formatInt(bean_sess.getOtherPro("orgId")); // 当前用户所属的公司ID
        }

        if (deptId_sess < 1) {
            deptId_sess = SqlSet.DeptOfMan(userId, this);
            bean_sess.setDeptId_Sess(deptId_sess);
        }
        if (orgId_sess < 1) {
            if (UserVar.getbVal("OAIsBigFrameWork")) { // 还没有公司id,使用程序获取属于哪个公司
                OrgnizationImpl orgop = new OrgnizationImpl(pool);
                String[] companyinfo = orgop.getDeptCompany(Math.abs(deptId_sess));
                if (companyinfo != null) {
                    orgId_sess = IncString.formatInt(companyinfo[1]);
                }
            } else {
                orgId_sess = 1;
            }
            bean_sess.setOtherPro("orgId", orgId_sess + "");
        }

        if (infoSign != null && !infoSign.equals("")) {
            bean_sess.setInfoSign("");
        }
    }

    /**
     * 获取系统当前年份
     * 
     * @return String
     */
    public String getNowYear() { // 得到现在的年份
        long l_time = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        String thisYear = "";
        thisYear = df.format(new Date(l_time));
        return thisYear;

    }

    /**
     * 把当前工作流之后的ID加一、之前的ID减一
     */
    public void errorTodo() {
        String sk = new StringBuffer().append("update workflow set id=id+1 where id>").append(currentWorkflowId).toString();
        this.ExecSql(sk);
        sk = "update workflow set id=id-1 where id<" + currentWorkflowId;
        this.ExecSql(sk);
    }

    /**
     * 取得公文所归属的年度
     * 
     * @param gwTab
     *            String
     * @return String
     */
    public String getGwYear(String gwTab) {
        if (gwBeginYear == -1) {
            gwBeginYear = IncString.formatInt(getGwYear(gwTab, currentListId));    
        }
        return String.valueOf(gwBeginYear);
    }

    public String getGwYear(String gwTab, int gwid) {
        String thisYear = null;
        String[] tabs = GwList.getYearTab("gwlist", this);
        String sql;
        for (int i = 0; i < tabs.length; i++) {
            sql = new StringBuffer().append("select year as nd from ").append(
                    tabs[i]).append(" where id=").append(gwid).toString();
            thisYear = querySingleData(sql);
            if (thisYear != null) {
                break;
            }
        }
        if (thisYear == null) {
            thisYear = getNowYear();
        }
        return thisYear;
    }

    /**
     * 获取当前时间，精确到分钟
     * 
     * @return String
     */
    public static String getNowDayStr() {
        long l_time = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
        String thisDay = "";
        thisDay = df.format(new Date(l_time));
        return thisDay;
    }

    public String getClerkName(int clerkid) {
        String vvv = new StringBuffer().append("select email,id from  ")
                .append(tab.get("userinfo", "runadmin")).append("  where id=")
                .append(clerkid).toString();
        String clerkname = querySingleData("Email", vvv);
        return clerkname;
    }

    public void signHaveTask(int clerkid) {
        CustomAction obj = new CustomAction(pool);
        try {
            obj.msg_title = "公文提醒";
            obj.msg_content = "您有新公文待处理！";
            obj.AllOnTimeMessAlert(clerkid);
        } catch (InterfaceException ex) {
            Log.error(ex);
        }
    }

    // /** 以下为获取公文ID号的代码 *****//////////////////////////////////////////////////////

    /**
     * 返回公文加号用
     * 
     * @return int
     */
    public int getMaxid() {
        int maxID = -1;
        try {
            maxID = this.getMaxidInternal();
        } catch (Exception ex) {
            Log.error(ex);
        }
        return maxID;
    }

    private int getMaxidInternal() throws Exception {
        String tabName = "GW_ID";
        int maxid = 0;
        int maxid2 = 0;
        String sql = "";
        String error = "";
        HrDB db = new HrDB(pool);
        if (!this.ifExistsTab(tabName, "runoffice")) {
            sql = new StringBuffer().append("CREATE table ").append(tabName)
                    .append("(maxid numeric(9))").toString();
            this.ExecSql(sql);
        }

        sql = "select max(maxid) from GW_ID";
        try {
            maxid2 = IncString.formatInt(db.myOne(sql));
        } catch (Exception ex) {
            int priID = 0;
            int moreNum = 0;
            for (int i = 0; i < 3; i++) {
                try {
                    priID = IncString.formatInt(db.myOne(sql));
                    if (priID > 0) {
                        moreNum++;
                    }
                } catch (Exception exi) {
                }
            }
            if (moreNum == 3) {
                maxid2 = priID;
            } else {
                errorInfo = new StringBuffer()
                        .append(errorInfo)
                        .append(
                                "数据连接发现问题，请与系统管理员联系！！ ").toString();
            }
        }
        if (maxid2 < 1) {
            try {
                int gwlistMaxid = IncString.formatInt(db
                        .myOne("select max(id) from gwlist "));
                if (gwlistMaxid < 0) {
                    sql = new StringBuffer().append("delete from ").append(
                            tabName).toString();
                    this.ExecSql(sql);
                    sql = new StringBuffer().append("insert into ").append(
                            tabName).append(" values(0)").toString();
                    this.ExecSql(sql);
                }
            } catch (Exception ex) {
                Log.error("得到公文的最大ID错误！！ ");
                throw ex;
            }
        } else {
            maxid2++;
        }
        sql = new StringBuffer().append("update ").append(tabName).append(
                " set maxid=maxid +1").toString();
        db.myExec(sql);
        return maxid2;
    }

    /**
     * 将FTP服务器上的文件转换成数据库中存储
     * 
     * @param gwfjtname
     *            String
     * @param ftpFile
     *            String
     * @param gwfj_name
     *            String
     * @param localfilename
     *            String
     * @param bean_sess
     *            Session_Bean
     * @return boolean
     */
    public boolean fjUploadDeal(String gwfjtname, String ftpFile, String gwfj_name, String localfilename, Session_Bean bean_sess) {
        this.fromSessionToVar(bean_sess);
        String ftpfile = Parm.addPath(ftpUrl,"docfile"+Parm.fgh()+ftpFile);
        File f = new File(ftpfile);

        if (!f.exists()) {
            return false;
        }

        String gpkPath = null;
        boolean returnValue = false;
        gpkPath = getGpkSavePath();
        String tempNd = "";
        if (gwStartNd <= 0) {
            try {
                tempNd = gwfjtname.substring("Gwfj_".length());
            } catch (Exception ex) {
                tempNd = Md5.date("yyyy");
            }
        } else {
            tempNd = String.valueOf(gwStartNd);
        }
        String savePath = Parm.addPath(gpkPath,"gwfj"+Parm.fgh()+tempNd);
        // 得到fjename
        String fjename = new StringBuffer().append(tempNd).append(
                Md5.md5(25)).append(".dat").toString();
        // 保存到数据库
        this.CreateTab(gwfjtname, "GWFJ");

        String targetFile = Parm.addPath(savePath,fjename);
        if (BinaryIO.copy(ftpfile, targetFile)) {
            returnValue = true;
        } else {
            returnValue = false;
        }

        insertFj(gwfjtname, currentStep, currentWorkflowId, currentListId,
                localfilename, fjename, gwfj_name);

        return returnValue;
    }

    public boolean insertFj(String gwfjtname, int CurrentStep,
            int CurrentWorkflowID, int CurrentListID, String localfilename,
            String fjename, String gwfj_name) {
        int maxindextab = 0;
        // 得到maxindextab
        String sql = new StringBuffer().append(
                "select max(indextab) as maxindextab from ")
                .append(gwfjtname).toString();
        String sMax = this.querySingleData("maxindextab", sql);
        if (sMax != null) {
            maxindextab = IncString.formatInt(sMax);
        }

        maxindextab++;
        int newstep = CurrentStep + 1;
        String flag = "n";
        if (this.isZL) {
            flag = "1";
        }
        sql = new StringBuffer().append("insert into ").append(gwfjtname)
                .append(" values(").append(CurrentWorkflowID).append(",")
                .append(CurrentListID).append(",").append(maxindextab).append(
                        ",'").append(quoteText(localfilename)).append("','").append("','").append(
                        quoteText(fjename)).append("','").append(quoteText(gwfj_name)).append(
                        "','").append(flag).append("',").append(newstep)
                .append(")").toString();
        return this.ExecSql(sql);
    }

    private static String quoteText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /*************************************** 以下为全新的建表函数 **************************************************************/
    public void CreateTab(String tname, String type) {
        String sql = "";
        if (!this.ifExistsTab(tname)) {
            if (type.equals("PROCESS")) {
                sql = Constants.BuildCreateTabSql(tname, TabField.processTemple);
                this.ExecSql(sql);
            }
            if (type.equals("GWFJ")) {
                sql = Constants.BuildCreateTabSql(tname, TabField.gwfjTemple);
                this.ExecSql(sql);
            }
            if (type.equals("SNAPSHOT")) {
                sql = Constants.BuildCreateTabSql(tname, TabField.shotTemple);
                this.ExecSql(sql);

                String gwNd = tname.substring("GWBROWSESHOT_".length());

                sql = Constants.BuildCreateTabSql(new StringBuffer().append(
                        "GWPROCESS").append(gwNd).append("_step").toString(),
                        TabField.gwSetpprocessTemple);
                this.ExecSql(sql);
                sql = Constants.BuildCreateTabSql(new StringBuffer().append(
                        "GWPersonAdvice_").append(gwNd).toString(),
                        PersonAdviceTemple);
                this.ExecSql(sql);
                sql = Constants.BuildCreateTabSql(new StringBuffer().append(
                        "copyTrace").append(gwNd).toString(),TabField.copyTrace); 
                this.ExecSql(sql);

            }
            if (type.equals("GWLIST")) {
                sql = Constants.BuildCreateTabSql(tname, TabField.gwlistTemple);
                this.ExecSql(sql);
            }

        }
    }

	

	public static void main(String[] args) {
		System.out.println(3750);
		System.out.println(3900);
	}
}
