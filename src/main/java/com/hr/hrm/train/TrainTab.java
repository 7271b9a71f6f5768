/*
 * Holds column definitions for the training and plan tables, each row giving a column name, type,
 * size and two flag strings. It builds the PlanList, PlanResult, PlanResultFJ and PlanReportObj
 * tables from these definitions. getTab makes numbered table names. createTab checks for the
 * PlanList table with a given number and, when it is missing, runs Constants.BuildCreateTabSql for
 * all four layouts. main drops the unnumbered tables and rebuilds them.
 */
package com.hr.hrm.train;

import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.tab;

public class TrainTab {
    /**
     * Returned by getTabOfTrain. It repeats TrainPlan.tabOfTrain entry for entry, so a column
     * change here does not reach that copy.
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


    public static String[][] getTabOfTrain(){
        return tabOfTrain;
    }

	/**
	 * Like every getter here, returns the static array itself, so a caller that changes an element
	 * changes it for all later callers.
	 */
	public static String[][] getPlanList(){
		return planListTab;
	}
	/**
	 * <p>标题: PlanList表</p>
	 * <p>描述: 保存计划本身的属性</p>
	 */
	private static  String[][] planListTab =
	{
		  {"ID",Constants.fieldTypeNumber,"10","0","1"},
		  {"Type",Constants.fieldTypeNumber,"10","0","0"},
		  {"titlePrefix","varchar","400","0","0"},
		  {"titleSuffix","varchar","400","0","0"},

		  {"localAdminID",Constants.fieldTypeNumber,"10","1","0"},
		  {"reportToFlag",Constants.fieldTypeNumber,"5","0","0"},
		  {"reportTo",Constants.fieldTypetext,"16","1","0"},

		  {"canQueryManFlag",Constants.fieldTypeNumber,"5","0","0"},
		  {"canQueryMan",Constants.fieldTypetext,"16","1","0"},

		  {"beginFrom","varchar","10","1","0"},
		  {"beginTime",Constants.fieldTypeNumber,"10","1","0"},
		  {"begindate","varchar","10","1","0"},

		  {"endFrom","varchar","10","1","0"},
		  {"endTime",Constants.fieldTypeNumber,"10","1","0"},
		  {"enddate","varchar","10","1","0"},
		  {"by1","varchar","10","1","0"},
		  {"by2","varchar","10","1","0"},
		  {"by3","varchar","10","1","0"},
		  {"by4",Constants.fieldTypeNumber,"9","1","0"}
	};

	public static String[][] getPlanResult(){
		return planResultTab;
	}

	/**
	 * <p>标题:PlanResult表 </p>
	 * <p>描述:保存计划的执行结果</p>
	 */
	private static  String[][] planResultTab =
	{
		  {"ID",Constants.fieldTypeNumber,"10","0","1"},
		  {"PlanID",Constants.fieldTypeNumber,"10","0","0"},
		  {"deptID",Constants.fieldTypeNumber,"10","0","0"},
		  {"deptName","varchar","100","0","0"},
		  {"nd",Constants.fieldTypeNumber,"6","0","0"},
		  {"sortnum",Constants.fieldTypeNumber,"10","0","0"},

		  {"writerID",Constants.fieldTypeNumber,"10","0","0"},
		  {"title","varchar","400","0","0"},
		  {"content",Constants.fieldTypetext,"16","1","0"},
		  {"by1","varchar","40","1","0"},
		  {"by2","varchar","40","1","0"},
		  {"by3","varchar","400","1","0"},
		  {"by4","varchar","400","1","0"}
	};

   public static String[][] getPlanResultFJ(){
    return planResultFJTab;
  }
	/**
	 * <p>标题:PlanResultFJ表</p>
	 * <p>描述: 某个计划上传的附件</p>
	 */
	private static String[][] planResultFJTab =
	{
		{"ID",Constants.fieldTypeInt,"9","0","1"},
		{"PlanID",Constants.fieldTypeInt,"9","0","0"},
		{"resultID",Constants.fieldTypeInt,"10","0","0"},
		{"writerID",Constants.fieldTypeInt,"10","1","0"},
		{"writerName","varchar","100","1","0"},

		{"realName","varchar","200","1","0"},
		{"saveFileName","varchar","200","1","0"},
		{"tabindex",Constants.fieldTypeInt,"9","1","0"},
		{"by1","varchar","200","1","0"},
		{"by2","varchar","200","1","0"},
		{"by3",Constants.fieldTypeInt,"10","1","0"}
	};

   public static String[][] getPlanReportObj()
   {
    return planReportObjTab;
   }
   /**
    * <p>标题: PlanReportObj表 </p>
    * <p>描述: 保存工作计划可以汇报到的人</p>
    */
   private static  String[][] planReportObjTab =
   {
	 {"ID",Constants.fieldTypeNumber,"10","0","1"},
     {"PlanID",Constants.fieldTypeNumber,"10","0","0"},
     {"deptID",Constants.fieldTypeNumber,"10","0","0"},
     {"deptName","varchar","100","1","0"},
     {"reportManID",Constants.fieldTypeNumber,"10","1","0"},
     {"reportManName","varchar","100","1","0"},
     {"tabindex",Constants.fieldTypeNumber,"10","1","0"},
     {"by1",Constants.fieldTypeNumber,"10","1","0"},
     {"by2",Constants.fieldTypeNumber,"10","1","0"},
     {"by3",Constants.fieldTypeNumber,"10","1","0"},
     {"by4",Constants.fieldTypeNumber,"10","1","0"}
   };


   //num为0时返回前缀本身, 否则返回 前缀_num
   public static String getTab(String prefix,int num)
   {
    // Example: ("PlanResult", 2) gives "PlanResult_2", and a negative num such as -1 gives
    // "PlanResult_-1", since only zero is special-cased.
    String tabName = new StringBuffer().append(prefix).append("_").append(num).toString();
    if(num==0)tabName=prefix;
    return tabName;
   }

   public static void createTab(BaseDataOP op,int num){
     String planList = getTab("PlanList", num);//num对应的PlanList表名
     // Only PlanList is checked. When it exists none of the four tables is created, and when it is
     // missing all four create statements run.
     if (!op.ifExistsTab(planList, "runinfo")) //检查num对应的PlanList表是否存在
     {

      // Only the PlanList name goes through tab.get; the other three tables use getTab's name
      // directly.
      String sql = Constants.BuildCreateTabSql(tab.get(planList, "runinfo"), planListTab);

      op.ExecSql(sql);

      sql = Constants.BuildCreateTabSql(getTab("PlanResult", num), planResultTab);

      op.ExecSql(sql);

      sql = Constants.BuildCreateTabSql(getTab("PlanResultFJ", num), planResultFJTab);

      op.ExecSql(sql);

      sql = Constants.BuildCreateTabSql(getTab("PlanReportObj", num), planReportObjTab);

      op.ExecSql(sql);

     }
   }

   /**
    * The drops come before createTab because it creates tables only when it finds no PlanList
    * table. createTab is static, so the instance is used only to reach it.
    */
   public static void main(String[] args) {
       TrainTab trainTab = new TrainTab();
       BaseDataOP op = new BaseDataOP(ConnectionPool.getPool());
       op.ExecSql("drop table PlanList");
       op.ExecSql("drop table PlanResult");
       op.ExecSql("drop table PlanReportObj");
       op.ExecSql("drop table PlanResultFJ");
       trainTab.createTab(op,0);
   }
}
