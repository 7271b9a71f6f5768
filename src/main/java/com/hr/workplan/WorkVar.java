/*
 * Static helpers for work plans. Period types are coded 0 to 3 (周, 月, 季, 不定期), and getType and
 * getPeriodName convert between a code and its name. The option builders emit HTML option tags and
 * mark the current value selected. Four column arrays describe the plan tables; getTab names a
 * numbered set of them, and createTab turns each array into a CREATE TABLE statement through
 * Constants.BuildCreateTabSql and runs it on the given BaseDataOP. main drops the unnumbered
 * tables and rebuilds them as set 0.
 */
package com.hr.workplan;

import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;

public class WorkVar {
    public static long getTime(String flag, String unit,int timePeriod) throws StatusException {
    	// A negative period is rejected with StatusException code 1; zero passes this check.
    	if (timePeriod<0) {
    		throw new StatusException("数据必须是大于0的整数",1);
    	}
    	
    	return 0;
    }
    
    public static String formatTime(long Ltime, String format) {
        return Md5.formatDate(Ltime,format);
    }

    /**
     * Every num gives the same title, because case 0 assigns the value the variable already holds
     * and every other value keeps the initial one.
     */
    public static String getSysCn(int num) {
        String WorkPlanCn = "工作总结汇报";
        switch (num) {
        case 0:
            WorkPlanCn = "工作总结汇报";
            break;
        default:

        }
        return WorkPlanCn;
    }

    /**
     * Inverse of getPeriodName: "月" gives 1, "不定期" gives 3, and null or any other text gives -1.
     * The tests are separate ifs, but the names all differ, so at most one sets returnInt.
     * Matching is exact, so " 月" with a space yields -1.
     */
    public static int getType(String typeName) {
        int returnInt = -1;

        if (typeName == null)
            return -1;
        if (typeName.equals("周")) {
            returnInt = 0;
        }
        if (typeName.equals("月")) {
            returnInt = 1;
        }
        if (typeName.equals("季")) {
            returnInt = 2;
        }
        if (typeName.equals("不定期")) {
            returnInt = 3;
        }
        return returnInt;
    }

    /**
     * Codes outside 0 to 3 fall to default and return the empty string, so getPeriodName(4) is "".
     */
    public static String getPeriodName(int type) {
        String returnS = "";
        switch (type) {
        case 0:
            returnS = "周";
            break;
        case 1:
            returnS = "月";
            break;
        case 2:
            returnS = "季";
            break;
        case 3:
            returnS = "不定期";
            break;
        default:

        }
        return returnS;
    }

    /**
     * Index i holds the name getPeriodName(i) returns, so this order must stay in step with the
     * codes 0 to 3.
     */
    public static String[] periodArr = { "周", "月", "季", "不定期" };

    /**
     * Builds the four period options in code order after trimming curVal. curVal may be the name
     * or its numeric code, so "月" and "1" both select the 月 option. Option values are the names,
     * so a form posting this list sends a name, which getType turns back into a code.
     */
    public static String getPeriodOpion(String curVal) {
        String returnS = "", Sel = "";
        curVal = IncString.formatNull(curVal).trim();
        if (curVal.equals("周") || IncString.formatInt(curVal) == 0) {
            Sel = "selected";
        }
        else
            Sel = "";
        returnS = "<option value='周' " + Sel + ">周</option>";
        if (curVal.equals("月") || IncString.formatInt(curVal) == 1) {
            Sel = "selected";
        }
        else
            Sel = "";
        returnS += "<option value='月' " + Sel + ">月</option>";
        if (curVal.equals("季") || IncString.formatInt(curVal) == 2) {
            Sel = "selected";
        }
        else
            Sel = "";
        returnS += "<option value='季' " + Sel + ">季</option>";
        if (curVal.equals("不定期") || IncString.formatInt(curVal) == 3) {
            Sel = "selected";
        }
        else
            Sel = "";
        returnS += "<option value='不定期' " + Sel + ">不定期</option>";
        return returnS;
    }

    /**
     * Builds three options, 第, 前 and 后, in that order. There is no numeric code here, so only an
     * exact name after trimming marks an option selected; any other value leaves none selected.
     */
    public static String getFromOption(String curVal) {
        String returnS = "", Sel = "";
        curVal = IncString.formatNull(curVal).trim();
        if (curVal.equals("第")) {
            Sel = "selected";
        }
        else
            Sel = "";
        returnS = " <option value='第' " + Sel + ">第</option>";
        if (curVal.equals("前")) {
            Sel = "selected";
        }
        else
            Sel = "";
        returnS += " <option value='前' " + Sel + ">前</option>";
        if (curVal.equals("后")) {
            Sel = "selected";
        }
        else
            Sel = "";
        returnS += " <option value='后' " + Sel + ">后</option>";
        return returnS;
    }
    
    public static void checkStatus(int checkID) throws StatusException{
    	throw new StatusException("还未开始", 1);  
    }
    public int permitStatus(int checkID, int userID) {
        try{
        	checkStatus(checkID);
        }catch(StatusException ex){
        }
        return 1;
    }
    
    /**
     * Returns the shared array itself, not a copy, so a caller that changes it also changes what
     * createTab builds later.
     */
    public static String[][] getPlanList() {
        return planListColumns;
    }

    /**
     * Each row holds a column name, a type, a size and two "0"/"1" flags, all passed as they are
     * to BuildCreateTabSql. ID is the only row whose last flag is "1", and the same is true of the
     * other three arrays.
     */
    private static String[][] planListColumns = {
            {"ID", Constants.fieldTypeNumber, "10", "0", "1"},
            {"Type", Constants.fieldTypeNumber, "10", "0", "0"},
            {"titlePrefix", "varchar", "400", "0", "0"},
            {"titleSuffix", "varchar", "400", "0", "0"},
            {"localAdminID", Constants.fieldTypeNumber, "10", "1", "0"},
            {"reportToFlag", Constants.fieldTypeNumber, "5", "0", "0"},
            {"reportTo", Constants.fieldTypetext, "16", "1", "0"},
            {"canQueryManFlag", Constants.fieldTypeNumber, "5", "0", "0"},
            {"canQueryMan", Constants.fieldTypetext, "16", "1", "0"},
            {"beginFrom", "varchar", "10", "1", "0"},
            {"beginTime", Constants.fieldTypeNumber, "10", "1", "0"},
            {"begindate", "varchar", "10", "1", "0"},
            {"endFrom", "varchar", "10", "1", "0"},
            {"endTime", Constants.fieldTypeNumber, "10", "1", "0"},
            {"enddate", "varchar", "10", "1", "0"},
            {"by1","varchar","10","1","0"},
			{"by2","varchar","10","1","0"},
			{"by3","varchar","10","1","0"},
			{"by4",Constants.fieldTypeNumber,"9","1","0"}
    };

    public static String[][] getPlanResult() {
        return planResultColumns;
    }

    private static String[][] planResultColumns = {
            {"ID", Constants.fieldTypeNumber, "10", "0", "1"},
            {"PlanID", Constants.fieldTypeNumber, "10", "0", "0"},
            {"deptID", Constants.fieldTypeNumber, "10", "0", "0"},
            {"deptName", "varchar", "100", "0", "0"},
            {"nd", Constants.fieldTypeNumber, "6", "0", "0"},
            {"sortnum", Constants.fieldTypeNumber, "10", "0", "0"},
            {"writerID", Constants.fieldTypeNumber, "10", "0", "0"},
            {"title", "varchar", "400", "0", "0"},
            {"content", Constants.fieldTypetext, "16", "1", "0"},
            {"by1","varchar","40","1","0"},
			{"by2","varchar","40","1","0"},
			{"by3","varchar","400","1","0"},
			{"by4","varchar","400","1","0"}
    };

	public static String[][] getPlanResultFJ(){
		return planResultFJColumns;
	}
	private static String[][] planResultFJColumns={
			{"ID", Constants.fieldTypeInt,"9","0","1"},
		    {"PlanID", Constants.fieldTypeInt, "9", "0", "0"},
		    {"resultID", Constants.fieldTypeInt, "10", "0", "0"},
		    {"writerID", Constants.fieldTypeInt, "10", "1", "0"},
		    {"writerName", "varchar", "100", "1", "0"},
			{"realName","varchar","200","1","0"},
			{"saveFileName","varchar","200","1","0"},
			{"tabindex",Constants.fieldTypeInt,"9","1","0"},
			{"by1","varchar","200","1","0"},
			{"by2","varchar","200","1","0"},
			{"by3",Constants.fieldTypeInt,"10","1","0"}
	};	

    public static String[][] getPlanReportObj() {
		return planReportObjColumns;
	}

	private static String[][] planReportObjColumns = {
	        {"ID", Constants.fieldTypeNumber, "10", "0", "1"},
	        {"PlanID", Constants.fieldTypeNumber, "10", "0", "0"},
	        {"deptID", Constants.fieldTypeNumber, "10", "0", "0"},
	        {"deptName", "varchar", "100", "1", "0"},
	        {"reportManID", Constants.fieldTypeNumber, "10", "1", "0"},
	        {"reportManName", "varchar", "100", "1", "0"},
	        {"tabindex", Constants.fieldTypeNumber, "10", "1", "0"},
	        {"by1", Constants.fieldTypeNumber, "10", "1", "0"},
			{"by2", Constants.fieldTypeNumber, "10", "1", "0"},
			{"by3", Constants.fieldTypeNumber, "10", "1", "0"},
			{"by4", Constants.fieldTypeNumber, "10", "1", "0"}
	};		
    
  //    获取表名
    public static String getTab(String prefix, int num) {
        // A non-zero num appends an underscore and the number: getTab("PlanResult", 3) is
        // "PlanResult_3".
        String tabName = prefix + "_" + num;
        // Set 0 uses the bare prefix, so getTab("PlanList", 0) is "PlanList". main relies on this
        // after it drops the bare tables.
        if (num == 0)
            tabName = prefix;
        return tabName;
    }

    /**
     * Creates one numbered set of four tables. For num 2 these are PlanList_2, PlanResult_2,
     * PlanResultFJ_2 and PlanReportObj_2, each built from its own column array in that order.
     */
    public static void createTab(BaseDataOP op ,int num) {
        String sql = "";
        String planList = getTab("PlanList", num);
        // Only the existence of the PlanList of num decides whether anything is created. If it
        // exists, the other three tables are skipped even when they are missing.
        if (!op.ifExistsTab(planList)) {
            sql = Constants.BuildCreateTabSql(planList, planListColumns);
            op.ExecSql(sql);
            sql = Constants.BuildCreateTabSql(getTab("PlanResult", num),
                    planResultColumns);
            op.ExecSql(sql);
            sql = Constants.BuildCreateTabSql(getTab("PlanResultFJ", num),
                    planResultFJColumns);
            op.ExecSql(sql);
            sql = Constants.BuildCreateTabSql(getTab("PlanReportObj", num),
                    planReportObjColumns);
            op.ExecSql(sql);
        }
    }
    
    
    /**
     * The four unnumbered tables are dropped before createTab(op, 0) runs. Because PlanList no
     * longer exists, the existence check in createTab lets all four tables be created again.
     */
    public static void main(String args[]){
    	WorkVar var = new WorkVar();
    	 BaseDataOP op = new BaseDataOP(ConnectionPool.getPool());
    	 op.ExecSql("drop table PlanList");
    	 op.ExecSql("drop table PlanResult");
    	 op.ExecSql("drop table PlanReportObj");
    	 op.ExecSql("drop table PlanResultFJ");
    	 WorkVar.createTab(op,0);
    }
}
