/*
 * Manages periodic work plans for a web office module: it saves and deletes plan rows in the
 * PlanList table, keeps each plan's list of reporting departments and their reporters in
 * PlanReportObj, and checks PlanResult before changing a plan. Most queries begin by asking
 * ManagerOfDept for the department ids a user manages, then match them against plan or
 * report-object columns, with dates compared as yyyy-MM-dd strings. getReportAction, getAdminInfo
 * and isCanWrite together turn a plan's date range and its beginFrom/endFrom offsets into
 * per-week, per-month or per-quarter write windows. Every table name comes from WorkVar.getTab
 * with the shared num field, and SQL text is built by string concatenation.
 */
package com.hr.workplan;

import com.hr.basic.Parm;
import com.hr.data.DataBean;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.SqlSet;
import com.hr.table.Constants;
import com.hr.util.BaseDataDAO;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.RowBean;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Admin extends BaseDataOP {
	/**
	 * Connection pool handed to helpers that this class creates per call, such as ManagerOfDept,
	 * TableIndex, Display and BaseDataDAO.
	 */
	private Object poolObj = null;

	/**
	 * Set by delPlan when a plan cannot be deleted; callers read it after the call.
	 */
	public String message = "";

	/**
	 * Table-set selector passed to every WorkVar.getTab call and to WorkVar.getSysCn; it starts at
	 * 0 unless a caller changes it.
	 */
	public int num = 0;

	public Admin(Object pool) {
		super(pool);
		poolObj = pool;
	}

	/**
	 * Resolves a comma-separated id list against both the user table and the department table and
	 * appends the two (id, name) results into one array. Example: " ,3,x,5, " is trimmed and loses
	 * one edge comma on each side to give "3,x,5", and toIdList then reduces it to "3,5".
	 */
	public String[][] getQueryArr(String ids) {
		if (ids != null && !ids.equals("")) {
			ids = ids.trim();
			if (ids.startsWith(",")) {
				ids = ids.substring(1);
			}
			if (ids.endsWith(",")) {
				ids = ids.substring(0, ids.length() - 1);
			}
			// Only numeric tokens survive, so the id list in the SQL below contains nothing but
			// digits, minus signs and commas; an empty result returns an empty array without
			// querying.
			ids = toIdList(ids);
			if (ids.equals("")) {
				return new String[0][0];
			}
			String sql = "select id,name from " + tab.get("UserInfo", "runadmin")
					+ " where id in(" + ids + ")";
			String[][] temp = new String[0][0];
			temp = IncString.copyArray(temp, queryRowAndCol(sql));
			sql = "select id,name from " + tab.get("DeptInfo", "runadmin")
					+ " where id in(" + ids + ")";
			temp = IncString.copyArray(temp, queryRowAndCol(sql));
			return temp;
		} else {
			return new String[0][0];
		}
	}

	/**
	 * Accepts an optional leading minus sign followed by digits only, so "12" and "-4" pass while
	 * "", " 7" and "1.5" fail.
	 */
	private static boolean isNumericId(String s) {
		return s != null && s.matches("-?\\d+");
	}

	/**
	 * Rebuilds a comma list, keeping only the tokens that isNumericId accepts after trimming.
	 * Example: "12, a,-4,,7" becomes "12,-4,7"; null or no valid token gives "".
	 */
	private static String toIdList(String ids) {
		StringBuffer sb = new StringBuffer();
		if (ids == null) {
			return "";
		}
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (isNumericId(part)) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	public String[][] getReportArr() {
		return null;
	}

	/**
	 * Looks up one name: type 1 reads the user table and type 2 reads the department table. A
	 * blank or non-numeric id returns "" without a query.
	 */
	public String getTotalArr(String id, int type) {
		String sql = "";
		String returnstr = "";
		if (id != null && !id.equals("")) {
			id = id.trim();
			if (!isNumericId(id)) {
				return "";
			}
			switch (type) {
			case 1:
				sql = "select name from " + tab.get("UserINfo", "runadmin")+ " where id=" + id;
				break;
			case 2:
				sql = "select name from " + tab.get("DeptInfo", "runadmin")+ " where id=" + id;
				break;
			default:
				break;
			}
			returnstr = querySingleData(sql);
			return returnstr;
		} else {
			return "";
		}
	}

	//判断当前员工上是否有填报的任务,根据计划填报人属性<br>
	//如计划汇报人为张三,而此时员工为张三,在此判断正在搞什么计划表单<br>
	//首先判断当前日期属于哪种计划当前日期大于计划开始时间 小于结束时间<br>
	//其次判断计划填报人员中是否包括当前用户 <br>
	//由此判断用户是否有填报任务<br>
	public boolean haveWorkTodo(int userID) {
		//如果用户有多个部门，找出每个部门的上级<br>
		ManagerOfDept manager = new ManagerOfDept(poolObj);
		String ids = manager.queryManagerDeptIdStr(userID);
		String curDate = Md5.date("yyyy-MM-dd");
		// 有任务
		String whereSql = " where ID in(select planID from "
				+ WorkVar.getTab("PlanReportObj", num) + " where deptID in("
				+ ids + ") or reportManID in(" + ids + "))";

		// Dates are zero-padded yyyy-MM-dd strings, so comparing them as text gives the same order
		// as comparing the dates.
		whereSql += " and ( beginDate<='" + curDate + "' and enddate>='"
				+ curDate + "')";
		
		String sql = "select count(id) from "
				+ WorkVar.getTab("PlanList", num) + whereSql;
		if (IncString.formatInt(querySingleData(sql)) > 0) {
			return true;
		}
		return false;
	}

	//判断用户管理的部门是否有重点工作计划汇报表<br>
	public boolean isDpetFZRB(String deptIDs,int planID) {
		if (deptIDs == null) {
			return false;
		}
		deptIDs = toIdList(deptIDs);
		if (deptIDs.equals("")) {
			return false;
		}
		String sql = "select id from " + WorkVar.getTab("PlanReportObj", num)
				+ " where deptID in(" + deptIDs + ") and planId='" + planID
				+ "'";
		// The first matching id is parsed as an int, so a row counts only if that id is greater
		// than zero.
		if (IncString.formatInt(querySingleData(sql)) > 0) {
			return true;
		}
		return false;
	}
	

	/**
	 * 取当前管理员所管理的部门的id号 <br>
	 * 
	 * @param userID 用户ID
	 * 
	 * @return 管理的部门id号,以逗号分隔
	 */
	public String getMangerIDs(int userID) {
		// 如果用户有多个部门，找出每个部门的上级<br>
		 ManagerOfDept manager = new ManagerOfDept(poolObj);
		 return manager.queryManagerDeptIdStr(userID);
	}

	/**
	 * Report-object departments of one plan as (deptID, deptName), in their stored tabindex order;
	 * getObjArr runs the same query.
	 */
	public String[][] lookPlanDept(int planID) {
		String tabReportObj = WorkVar.getTab("PlanReportObj", num);
		String sql = "select deptID,deptName from " + tabReportObj
				+ " where planID=" + planID + " order by tabindex";
		return queryRowAndCol(sql);
	}

	/**
	 * 传入用户的id<br>
	 * 根据用户的id号找出管理的部门id号<br>
	 * 
	 * @param userID用户的id号
	 * @return 管理的部门id号,如果无返回null
	 */
	public String Dept_OF_Manager(int userID) {
		// 如果用户有多个部门，找出每个部门的上级<br>
		 ManagerOfDept manager = new ManagerOfDept(poolObj);
		 String ids = manager.queryManagerDeptIdStr(userID);
		 
		 
		 String[] idArr=Md5.split(ids, ",");
		 String returnIDs=null;
		 if(idArr!=null){
			 for(int k=0;k<idArr.length;k++){
				 int tempID=IncString.formatInt(idArr[k]);
				 if(tempID>0&&tempID<10000){
					 if(returnIDs==null){
						 returnIDs=""+tempID+"";
					 }else{
						 returnIDs=returnIDs+","+tempID+"";
					 }
				 }
			 }
		 }

		return returnIDs;
	}

	/**
	 * Splits a yyyy-MM-dd string into {year, month, day}. Example: "2023-05-17" gives {2023, 5,
	 * 17}. Any input that does not split into exactly three parts gives null. Year, month and day
	 * pass 1900, 1 and 1 to IncString.formatNull as its fallback values.
	 */
	public static int[] formatTime(String dateStr) {
		int[] dateArr = new int[3];
		String[] arr = Md5.split(dateStr, "-");
		if (arr != null && arr.length == 3) {
			dateArr[0] = IncString.formatNull(arr[0], 1900);
			dateArr[1] = IncString.formatNull(arr[1], 1);
			dateArr[2] = IncString.formatNull(arr[2], 1);
		} else {
			dateArr = null;
		}
		return dateArr;
	}

	/**
	 * 根据员工填报 或者 显示期限 得到用户对各个周期计划所能填报的动作 <br>
	 * 
	 * @param allVals
	 *            计划度其他属性标记
	 * @param planYear
	 *            填报年
	 * @param type
	 *            计划类型 0 周 1月 2季 3长期
	 * 
	 * @return String[] 每项为 read 读 write 写 timeout 不在填报范围,全部不在范围时返回空数组
	 */
	public String[] getReportAction(MyHash allVals, int planYear, int type) {
		// The defaults 2000-01 and 9999-12 are kept only when begindate or enddate does not parse
		// through formatTime.
		String tempS = "";
		// 这里即要考虑时间范围,也要考虑计划填报人
		// 用户选择时间范围,获取begindate及enddate
		String begindatestr = allVals.getIgnoreCase("begindate");
		String enddatestr = allVals.getIgnoreCase("enddate");
		int[] tempBeginDate = formatTime(begindatestr);
		int[] tempEndDate = formatTime(enddatestr);
		int beginYear = 2000;
		int endYear = 9999;
		int beginMonth = 1;
		int endMonth = 12;
		if (tempBeginDate != null) {
			beginYear = tempBeginDate[0];
			beginMonth = tempBeginDate[1];
		}
		if (tempEndDate != null) {
			endYear = tempEndDate[0];
			endMonth = tempEndDate[1];
		}
		int curYear = IncString.formatInt(Md5.date("yyyy"));
		int curMonth = IncString.formatInt(Md5.date("MM"));
		int curTime = yearMonthToInt(curYear, curMonth);
		int beginTime = yearMonthToInt(beginYear, beginMonth);
		int endTime = yearMonthToInt(endYear, endMonth);
		String[] actions;
		switch (type) {
		// 月
		case 1:
			actions = new String[12];
			for (int j = 0; j < 12; j++) {
				// 这里看职员写的权限
				String datestr = "";
				if (j < 9) {
					datestr = planYear + "-0" + (j + 1) + "-01";
				} else {
					datestr = planYear + "-" + (j + 1) + "-01";
				}
				// 用月份判断
				if ((datestr.substring(0, 7).compareTo(begindatestr.substring(
						0, 7)) >= 0)
						&& (datestr.substring(0, 7).compareTo(enddatestr
								.substring(0, 7)) <= 0)) {
					// 再判断是否能填写判断该部门职员能否填写并判断用户能否填写
					if (isCanWrite(allVals, planYear, j + 1, 1)) {
						actions[j] = "write";
					} else {
						actions[j] = "read";
					}
				} else {
					actions[j] = "timeout";
				}
			}
			break;
		// 季度
		case 2:
			actions = new String[4];
			int count = 0;
			for (int j = 0; j < 12; j = j + 3) {
				// 计算用户填报最后期限时选择的季度 如0000-04-01季二 0000-10-01 季四
				begindatestr = getQuarterStart(beginYear, beginMonth);
				enddatestr = getQuarterStart(endYear, endMonth);
				String datestr = "";
				if (j < 9) {
					datestr = planYear + "-0" + (j + 1) + "-01";
				} else {
					datestr = planYear + "-" + (j + 1) + "-01";
				}
				// 用月份判断
				if ((datestr.substring(0, 7).compareTo(begindatestr.substring(
						0, 7)) >= 0)
						&& (datestr.substring(0, 7).compareTo(enddatestr
								.substring(0, 7)) <= 0)) {
					// 判断该部门职员能否填写并判断用户能否填写
					if (isCanWrite(allVals, planYear, j + 1, 2)) {
						actions[count] = "write";
					} else {
						actions[count] = "read";
					}
				} else {
					actions[count] = "timeout";
				}
				count++;
			}
			break;
		// Other types get twelve null entries. null is not "timeout", so the check below leaves
		// isNone false and these arrays are returned unchanged.
		default:
			actions = new String[12];
		}// end switch
			// 判断一下是不是所有的动作都是不能填写
		boolean isNone = true;
		for (int i = 0; i < actions.length; i++) {
			if (!"timeout".equals(actions[i])) {
				isNone = false;
			}
		}
		// An empty array means every slot is "timeout"; a single "read" or "write" entry keeps the
		// whole array.
		return isNone ? new String[0] : actions;
	}

	/**
	 * Pages through plans of one type. Passing -1 as UserId_sess skips the localAdminID filter;
	 * any other value limits the rows to plans whose localAdminID is a department that user
	 * manages.
	 */
	public String[][] planList(int type, int rows, int offset,int UserId_sess) {
		// 这里需要两个都符合条件
		String table = WorkVar.getTab("PlanList", num);
		String whereSql=" where type="+type;
		if(UserId_sess!=-1){
			whereSql+=" and localAdminID in("+getMangerIDs(UserId_sess)+")";
		}
		return queryRowAndCol(rows, offset, "*",
				"id", table, whereSql, "");

	}

	/**
	 * Returns flags named "type_<n>" set to "1". A system administrator gets one flag for each
	 * entry of WorkVar.periodArr. Anyone else gets a flag only for the distinct plan types among
	 * plans whose localAdminID is in their managed departments.
	 */
	public MyHash getUniquePlanType(int UserId_sess) {
		MyHash si = new MyHash();
		boolean isSysAdmin=Parm.isAdmin(UserId_sess, poolObj);
		if(isSysAdmin){
			for (int j = 0; j < WorkVar.periodArr.length; j++) {
				String sign = "type_" + j;
				si.set(sign, "1");
			}
		}else{
			String table = WorkVar.getTab("PlanList", num);
			String whereSql=" where localAdminID in("+getMangerIDs(UserId_sess)+")";
			String sql="select distinct(type) from "+table+whereSql;
			String[] arr=queryColumn(sql);
			if(arr!=null){
				for (int j = 0; j < arr.length; j++) {
					String sign = "type_" + arr[j];
					si.set(sign, "1");
				}				
			}
		}
		return si;

	}

	// 获取季度的第一天
	// 根据用户填入的起始日期判断时间 如0000.4月 判断0000.4 0000.05 0000.06
	// 0000.7 0000.8 0000.9 0000.10 0000.11 0000.12
	private String getQuarterStart(int year, int month) {
		String datestr1 = year + "-";

		int temp1 = month / 3;
		int temp2 = month % 3;
		if (temp1 == 0 || (temp1 == 1 && temp2 == 0)) {
			datestr1 += "01";
		} else if (temp1 == 1 || (temp1 == 2 && temp2 == 0)) {
			datestr1 += "04";
		} else if (temp1 == 2 || (temp1 == 3 && temp2 == 0)) {
			datestr1 += "07";
		} else {
			datestr1 += "10";
		}

		return datestr1 + "-01";
	}

	/**
	 * Joins year and month as decimal text and parses the result, with no zero padding. Example:
	 * (2023, 4) gives 20234 and (2023, 10) gives 202310.
	 */
	private int yearMonthToInt(int nd, int month) {
		return IncString.formatInt(nd + "" + month);
	}

	// 获取用户当前有权限的填写项 返回格式 :第2周、第3周、第4周现在可以填报结果
	public String getAdminInfo(MyHash allVals, int nd, int type) {
		String info = "";
		// 周往月份推
		if (type == 0) {
			// 获取共有多少周
			int weeks = (int) getWeeksOfPlan(allVals);
			for (int i = 0; i < weeks; i++) {
				int monthID = i + 1;
				// 判断是否能填写
				if (isCanWrite(allVals, nd, monthID, type)) {
					if (info.equals("")) {
						info = "第" + monthID + "周";
					} else {
						info += "、第" + monthID + "周";
					}
				}
			}
			if (!info.equals("")) {
				info += "现在可以填报结果";
			}
		}

		// 月根据月份推算
		if (type == 1) {
			for (int i = 0; i < 12; i++) {
				int monthID = i + 1;
				// 判断是否能填写
				if (isCanWrite(allVals, nd, monthID, type)) {
					if (info.equals("")) {
						info = "第" + monthID + "月";
					} else {
						info += "、第" + monthID + "月";
					}
				}
			}
			if (!info.equals("")) {
				info = "当前年(" + info + ")现在可以填报结果";
			}
		}

		// 季根据季节推算
		if (type == 2) {
			for (int i = 0; i < 4; i++) {
				int monthID = i + 1;
				// 判断是否能填写
				if (isCanWrite(allVals, nd, i * 3 + 1, type)) {
					if (info.equals("")) {
						info = "第" + monthID + "季度";
					} else {
						info += "、第" + monthID + "季度";
					}
				}
			}
			if (!info.equals("")) {
				info = "当前年(" + info + ")现在可以填报结果";
			}
		}

		// 多年推算
		if (type == 3) {
			info = "填报期限为：" + allVals.get("begindate") + "至"
					+ allVals.get("enddate");
		}
		return info;
	}

	// 判断当前时段是否员工可填写
	public boolean isCanWrite(MyHash allVals, int nd, int monthID, int type) {
		// 周按开始时间推算
		// 月根据月份推算
		// 季根据季节推算
		Date firstDay_OF_Month = null;
		Date endDay_OF_Month = null;
		if (type == 0) {
			// 获取第一周或者第二周等
			int moveNum = monthID - 1;
			String beginDate = allVals.getIgnoreCase("beginDate");
			String[][] weekDays = Display.getFirst_Last_DateOfThisWeek(
					beginDate, moveNum);
			// 获取第一天
			firstDay_OF_Month = Md5.formatDate(weekDays[0][0], "yyyy-MM-dd");
			// 获取最后一天
			endDay_OF_Month = Md5.formatDate(weekDays[6][0], "yyyy-MM-dd");
		}
		// 按月获取首末日
		else if (type == 1) {
			firstDay_OF_Month = Md5.formatDate(Display.buildDate(nd, monthID, 1),
					"yyyy-MM-dd");
			// 判断一下这个月多少天
			int days = Display.getDAYS_OF_MONTH(Display.buildDate(nd, monthID, 1));
			// 获取最后一天
			endDay_OF_Month = Md5.formatDate(Display.buildDate(nd, monthID, days),
					"yyyy-MM-dd");
		}
		// 按季获取首末日
		else if (type == 2) {
			firstDay_OF_Month = Md5.formatDate(Display.buildDate(nd, monthID, 1),
					"yyyy-MM-dd");
			// 判断一下季度最后一个月多少天
			monthID += 2;
			int days = Display.getDAYS_OF_MONTH(Display.buildDate(nd, monthID, 1));
			// 获取最后一天
			endDay_OF_Month = Md5.formatDate(Display.buildDate(nd, monthID, days),
					"yyyy-MM-dd");
		}

		// 开始时间
		String flag = allVals.getIgnoreCase("beginFrom");
		java.util.Date startWriteTime = null;
		java.util.Date endWriteTime = null;
		// "第" and "前" count beginTime days after or before the period's first day, while "后"
		// counts days after its last day. The same three flags, with endTime, set the end of the
		// window below.
		if (flag.equals("第")) {
			startWriteTime = Md5.getDate(firstDay_OF_Month, IncString
					.formatInt(allVals.getIgnoreCase("beginTime")), "day",
					"after");
		} else if (flag.equals("前")) {
			startWriteTime = Md5.getDate(firstDay_OF_Month, IncString
					.formatInt(allVals.getIgnoreCase("beginTime")), "day",
					"before");
		} else if (flag.equals("后")) {
			startWriteTime = Md5.getDate(endDay_OF_Month, IncString
					.formatInt(allVals.getIgnoreCase("beginTime")), "day",
					"after");
		}
		// 结束时间
		flag = allVals.getIgnoreCase("endFrom");
		if (flag.equals("第")) {
			endWriteTime = Md5.getDate(firstDay_OF_Month, IncString
					.formatInt(allVals.getIgnoreCase("endTime")), "day",
					"after");
		} else if (flag.equals("前")) {
			endWriteTime = Md5.getDate(firstDay_OF_Month, IncString
					.formatInt(allVals.getIgnoreCase("endTime")), "day",
					"before");
		} else if (flag.equals("后")) {
			endWriteTime = Md5.getDate(endDay_OF_Month, IncString
					.formatInt(allVals.getIgnoreCase("endTime")), "day",
					"after");
		}

		long curDate = System.currentTimeMillis();
		if ((curDate >= startWriteTime.getTime())
				&& (curDate <= endWriteTime.getTime())) {
			return true;
		} else {
			return false;
		}
	}

	private long calcTime(Date cTime, String flag, int amount) {
		return 0;
	}

	/**
	 * Paged join of plans with their report objects. It yields one row per matching report object,
	 * so a plan assigned to several of the user's departments appears once for each department.
	 * Only plans active today are listed, and type 0–4 narrows the result to that plan type.
	 */
	public String[][] getMissionList(int userID, int scope, int type, int rows,int offset) {
		// 这里需要两个都符合条件
		ManagerOfDept manager = new ManagerOfDept(poolObj);
		String ids = manager.queryManagerDeptIdStr(userID);
		
		String curDate = Md5.date("yyyy-MM-dd");
		// 有任务
		String tabs=WorkVar.getTab("PlanList", num)+" pl,"+WorkVar.getTab("PlanReportObj", num)+" pr";
		String fields="pl.id as missionid,pl.type,pl.titlePrefix,pl.titlesuffix,pl.localAdminId,pl.begindate,pl.enddate,pr.id,pr.deptId,pr.deptname,pr.reportManId,pr.reportManName,pl.beginfrom,beginTime,pl.endFrom,pl.endTime";
		String whereSql = " where pl.id=pr.planid and (pr.deptId in("
				+ ids + ") or pr.reportManID in(" + ids + "))";
		
		
		whereSql+="and ( beginDate<='" + curDate + "' and enddate>='"
				+ curDate + "')";
		if (type <= 4 && type >= 0) {
			whereSql += " and type=" + type;
		}
		
			return queryRowAndCol(rows,offset,fields,"pl.id",tabs,whereSql,"");

	}

	/**
	 * 获取任务列表<br>
	 * 
	 * @param userID
	 *            用户id号
	 * @param scope
	 *            未使用
	 * @param type
	 *            0至4按计划类型过滤 其他为全部
	 * @return 返回信息列表
	 */
	public List getMissionList(int userID, int scope, int type) {
		ManagerOfDept manager = new ManagerOfDept(poolObj);
		List returnList = new ArrayList();
		String ids = manager.queryManagerDeptIdStr(userID);
		
		String curDate = Md5.date("yyyy-MM-dd");
		// 有任务
		String whereSql = " where ID in(select planID from "
				+ WorkVar.getTab("PlanReportObj", num) + " where deptID in("
				+ ids + ") or reportManID in(" + ids + "))";
		whereSql+=" and ( beginDate<='" + curDate + "' and enddate>='"
				+ curDate + "')";
		if (type <= 4 && type >= 0) {
			whereSql += " and type=" + type;
		}
		// Each result row is turned into a MyHash keyed by WorkVar.getPlanList(), so the row's
		// columns must come in the order that list expects, which "select *" leaves to the table.
		String sql = "select * from "
				+ WorkVar.getTab("PlanList", num) + whereSql+" order by type";
		String[][] planIDArr = queryRowAndCol(sql);

		for (int i = 0; i < planIDArr.length; i++) {
			RowBean RB = new RowBean(planIDArr[i], WorkVar.getPlanList());
			returnList.add(RB.Vals);
		}
		return returnList;
	}

	/**
	 * Dispatches on the request's fid parameter, and only fid 1 is handled. A non-empty message is
	 * wrapped in a script alert, while success returns "" so the page shows nothing.
	 */
	public String exec(HttpServletRequest request, HttpServletResponse response) {
		int fid = Parm.getValueInt(request, "fid", 0);
		String str = "";
		switch (fid) {
		case 1:
			str = reportPlanObj(request);
			break;
		default:
			str = "未知Action类型!";
		}
		if (!str.equals("")) {
			str = "<script>alert(\"" + str + "\");</script>";
		}
		return str;
	}

	/**
	 * Assigns a reporter to one report-object row. A missing ReportObjid stops before any update;
	 * a missing reportUserid is written as -1.
	 */
	private String reportPlanObj(HttpServletRequest request) {
		int ReportObjid = Parm.getValueInt(request, "ReportObjid", -1);
		if (ReportObjid == -1) {
			return "设置汇报人错误,任务id传递错误!";
		}
		int reportUserid = Parm.getValueInt(request, "reportUserid", -1);
		String reportUserName = Parm.getValueStr(request, "reportUserName","");
		// 转义单引号,防止SQL注入
		if (reportUserName != null) {
			reportUserName = reportUserName.replace("'", "''");
		}
		String sql = "update "+ WorkVar.getTab("PlanReportObj", num) +" set reportManID='"
				+ reportUserid + "',reportManName='" + reportUserName
				+ "' where id='" + ReportObjid + "'";
		ExecSql(sql);
		return "";
	}

	/**
	 * True when at least one plan has a localAdminID among the user's managed departments.
	 */
	public boolean isOneLocalAdmin(int UserId_sess) {
		String deptIDs = getMangerIDs(UserId_sess);
		String tabPlan = WorkVar.getTab("planList", num);
		String whereSql = " where localAdminID in(" + deptIDs + ")";
		String sql = "select id from " + tabPlan + whereSql;
		return querySingleData(sql) != null;
	}

	/**
	 * Same check as isOneLocalAdmin, but for a single plan id.
	 */
	public boolean isLocalAdmin(int UserId_sess,int planID) {
		String deptIDs = getMangerIDs(UserId_sess);
		String tabPlan = WorkVar.getTab("planList", num);
		String whereSql = " where localAdminID in(" + deptIDs + ") and id="+planID;
		String sql = "select id from " + tabPlan + whereSql;
		return querySingleData(sql) != null;
	}

	/**
	 * Lists plans administered by the given departments, optionally narrowed to type 0–4. Unlike
	 * getLookPlan, it applies no date window.
	 */
	public String[][] getLocalAdminPlanList(String deptIDs,int type) {
		String tabPlan = WorkVar.getTab("planList", num);
		String curDate=Md5.date("yyyy-MM-dd");
		String whereSql = " where localAdminID in(" + toIdList(deptIDs) + ")";
		if (type <= 4 && type >= 0) {
			whereSql += " and type=" + type;
		}
		String sql = "select * from " + tabPlan + whereSql+" order by type";
		return queryRowAndCol(sql);
	}
	
	/**
	 * Lists plans that are active today and visible to the given departments. A plan with
	 * canQueryManFlag other than 1 is visible to everyone. One with flag 1 needs one of the ids
	 * inside canQueryMan, matched by the comma-delimited clauses from Constants.getLikeSql and
	 * joined with "or".
	 */
	public String[][]  getLookPlan(String deptIDs,int type){
		String tabPlan = WorkVar.getTab("planList", num);
		String curDate=Md5.date("yyyy-MM-dd");
		String addSql="";
		String[] deptArr=Md5.splitOnly(deptIDs, ",");
		for(int i=0;i<deptArr.length;i++){
			int tempID=IncString.formatInt(deptArr[i]);
			if(addSql.equals("")){
				addSql=Constants.getLikeSql("canQueryMan", tempID+"", ",");
			}else{
				addSql+=" or "+Constants.getLikeSql("canQueryMan", tempID+"", ",");
			}
		}
		String whereSql=" where ((canQueryManFlag=1 and "+addSql+") or (canQueryManFlag<>1))";
		whereSql+=" and ( beginDate<='" + curDate + "' and enddate>='"+ curDate + "')";
		if (type <= 4 && type >= 0) {
			whereSql += " and type=" + type;
		}
		String sql="select * from " + WorkVar.getTab("PlanList", num)
		+ whereSql+" order by type";
		return queryRowAndCol(sql);
	}

	/**
	 * 计算当前计划已填报到多少周或月或季或明细<br>
	 * 目前总是返回0<br>
	 */
	public int getCurMissionID(MyHash planVals) {
		int type = IncString.formatInt(planVals.getIgnoreCase("type"));
		if (type == 3) {
			return 0;
		}
		return 0;
	}

	// 通过当前计划填报的情况<br>
	// 到底计算天还是月
	public String getCurMissionTimeStamp(MyHash planVals) {
		return "0";
	}

	/**
	 * Only subtype "save" writes anything; any other subtype just reloads the plan's display bean
	 * for nID. An nID below 1 inserts a new row under an id from TableIndex.getOkMaxID, while an
	 * existing nID updates that row. Report objects are then rebuilt from deptIDs.
	 */
	public MyHash savePlan(HttpServletRequest request)
			throws StatusException {
		String subtype = Parm.sVar(request,"subtype");
		int nID = Parm.iVar(request,"nID");

		int Type = WorkVar.getType(Parm.sVar(request,"D1"));
		// 显示对象
		Display dy = new Display(poolObj);
		DataBean db = null;
		String saveAction = "";
		if (subtype.equals("save")) {
			if (nID < 1) {
				db = DataBean.getEmptyDataBean(WorkVar.getPlanList());
				TableIndex index = new TableIndex(pool);
				int maxid = index.getOkMaxID(WorkVar.getTab("PlanList", num),
						"runoffice", "ID");
				nID = maxid;
				saveAction = "insert";
				db.setVal("ID", maxid + "");
			} else {
				db = DataBean.getUpdateDataBean(WorkVar.getPlanList());
				db.setVal("ID", nID + "");
				saveAction = "update";
			}
			db.setVal("type", Type + "");

			// This check runs before any insert or update, so a bad period leaves the tables
			// unchanged.
			if (Type < 0) {
				throw new StatusException("选择的周期不对！！ ", 1);
			}

			String titlePrefix = Parm.sVar(request,"biaotiPrefix");
			String titleSuffix = Parm.sVar(request,"biaotiSuffix");
			int reportToFlag = Parm.iVar(request,"sel");// 汇报给领导 0 不汇报 1 汇报
			 int canQueryManFlag=Parm.iVar(request,"sel0"); // 0全部可查询
			// 1自己可查询 2自己不可查询
			String queryManIds=Parm.sVar(request,"queryManIds");
			queryManIds=queryManIds.trim();
			// Pads the visible-to list with commas at both ends so that every id sits between
			// separators. Example: "3,5" is stored as " ,3,5, ".
			if(!queryManIds.equals("")){
				if(!queryManIds.startsWith(",")){
					queryManIds=" ,"+queryManIds;
				}
				if(!queryManIds.endsWith(",")){
					queryManIds+=", ";
				}				
			}

			String beginFrom = Parm.sVar(request,"beginFrom");
			String beginTime =Parm.sVar(request,"beginTime");
			// 开始日期
			String begindate = Parm.sVar(request,"begindate");
			String endFrom = Parm.sVar(request,"endFrom");
			String endTime = Parm.sVar(request,"endTime");
			// 结束日期
			String enddate = Parm.sVar(request,"enddate");
			db.setVal("titlePrefix", titlePrefix);
			db.setVal("reportToFlag", reportToFlag+"");
			db.setVal("canQueryManFlag", canQueryManFlag+"");
			db.setVal("canQueryMan", queryManIds+"");
			db.setVal("begindate", begindate);
			db.setVal("enddate", enddate);
			db.setVal("localAdminID", Parm.sVar(request,"localAdminID"));
			// Long-term plans (type 3) store no offset flags, offset days or title suffix.
			if (Type != 3) {
				db.setVal("beginFrom", beginFrom);
				db.setVal("beginTime", beginTime);
				db.setVal("endFrom", endFrom);
				db.setVal("endTime", endTime);
			db.setVal("titleSuffix", titleSuffix);
			} 
			BaseDataDAO bde = new BaseDataDAO(
					WorkVar.getTab("PlanList", num), poolObj);
			if (saveAction.equals("insert")) {
				bde.insert(db);
			}
			if (saveAction.equals("update")) {
				// The start-date value is replaced with a marker string before the update when
				// results already exist for this plan.
				if(hasPlanResult(nID)){
					//已有填报结果时不更新开始日期
					DataBean  bean=db;
					db.setVal("begindate", "****NOT<->UPDATE****");
				}
				bde.update(db);
			}
			insertToObj(nID, Parm.sVar(request,"deptIDs"));
		}
		return dy.getDataBean(num, nID);
	}
	
	/**
	 * True as soon as any PlanResult row references the plan.
	 */
	private boolean hasPlanResult(int planID){
		String sql="select id from "+WorkVar.getTab("PlanResult", num)+" where planID="+planID;
		return querySingleData(sql)!=null;
	}

	/**
	 * Same lookup as getQueryArr, except that the input is not trimmed before the edge commas are
	 * stripped.
	 */
	public String[][] getNames(String ids) {
		if (ids != null && !ids.equals("")) {
			if (ids.startsWith(",")) {
				ids = ids.substring(1);
			}
			if (ids.endsWith(",")) {
				ids = ids.substring(0, ids.length() - 1);
			}
			ids = toIdList(ids);
			if (ids.equals("")) {
				return new String[0][0];
			}
			String sql = "select id,name from " + tab.get("UserINfo", "runadmin")
					+ " where id in(" + ids + ")";
			String[][] temp = new String[0][0];
			temp = IncString.copyArray(temp, queryRowAndCol(sql));
			sql = "select id,name from " + tab.get("DeptInfo", "runadmin")
					+ " where id in(" + ids + ")";
			temp = IncString.copyArray(temp, queryRowAndCol(sql));
			return temp;
		} else {
			return new String[0][0];
		}
	}

	public String getName(String id, int type) {
		String sql = "";
		String returnstr = "";
		if (id != null && !id.equals("")) {
			id = id.trim();
			if (!isNumericId(id)) {
				return "";
			}
			switch (type) {
			case 1:
				sql = "select name from " + tab.get("UserINfo", "runadmin")
						+ " where id=" + id;
				break;
			case 2:
				sql = "select name from " + tab.get("DeptInfo", "runadmin")
						+ " where id=" + id;
				break;
			default:
				break;
			}
			returnstr = querySingleData(sql);
			return returnstr;
		} else {
			return "";
		}
	}

	/**
	 * Joins the first column of each row with commas. Example: {{"3","A"},{"5","B"}} gives "3,5";
	 * null gives "".
	 */
	public String getdeptIDStr(String[][] deptArr) {
		String returnS = "";
		if (deptArr != null) {
			for (int j = 0; j < deptArr.length; j++) {
				String temp = deptArr[j][0];
				if (returnS.equals("")) {
					returnS += temp;
				} else {
					returnS += (","+temp);
				}
			}
		}
		return returnS;
	}

	/**
	 * Sets the reporter id and name on one report-object row, doubling single quotes in the name
	 * before it is placed in the SQL.
	 */
	public void setReport(int id, int reportId, String reportName) {
		// 转义单引号,防止SQL注入
		if (reportName != null) {
			reportName = reportName.replace("'", "''");
		}
		String sql = "update " + WorkVar.getTab("PlanReportObj", num)
				+ " set reportManID=" + "" + reportId + ",reportManName='"
				+ reportName + "'" + " where id=" + id;
		ExecSql(sql);
	}

	public String[][] getObjArr(int planID) {
		String sql = "select deptID,deptName from "
				+ WorkVar.getTab("PlanReportObj", num) + " where planID="
				+ planID+" order by tabindex";
		return queryRowAndCol(sql);
	}

	/**
	 * Deletes the plan row and then its report objects, but only when no results exist. Otherwise
	 * nothing is deleted and message is set.
	 */
	public void delPlan(HttpServletRequest request)  throws StatusException {
		int planId=Parm.iVar(request,"nID");
		//如果存在填报结果则不能删除
		if(!hasPlanResult(planId)){
			String sql = "delete from "+WorkVar.getTab("planlist", num)+ " where id="
			+ planId;
			ExecSql(sql);			
			sql = "delete from " + WorkVar.getTab("PlanReportObj", num)
			+ " where planID=" + planId;
			ExecSql(sql);
		}else{
			this.message="已存在记录,无法删除!!! ";
		}
	}

	/**
	 * Replaces the plan's report objects with one row per id in deptIDs, keeping input order as
	 * tabindex 1, 2, …. Reporters are snapshotted before the delete and carried over to a
	 * department that is re-added. Example: "4,9", where dept 9 had reporter 12, gives dept 4 with
	 * no reporter and dept 9 with reporter 12.
	 */
	public void insertToObj(int planID, String deptIDs) {
		String[] arr = Md5.split(deptIDs, ",");
		TableIndex index = new TableIndex(poolObj);
		String tabObj=WorkVar.getTab("PlanReportObj", num);
		int ID = index.getOkMaxID(tabObj, "runoffice", "ID") + 1;
		String[][] oldArr = queryRowAndCol("select deptID,reportManID,reportManName from "
				+ tabObj + " where planID=" + planID);
		String sql = "delete from " + WorkVar.getTab("PlanReportObj", num)
				+ " where planID=" + planID;
		// The delete runs before the null check, so an empty deptIDs leaves the plan with no
		// report objects.
		ExecSql(sql);
		if(arr==null){
			return;
		}
		int len = arr.length;
		for (int i = 0; i < len; i++) {
			int deptID = IncString.formatInt(arr[i]);
			// Negative ids are skipped without using up an ID, so the ids stay consecutive.
			if(deptID<0){
				continue;
			}
			String deptName = IncString.formatNull(SqlSet.MyDept(deptID, this));
			String extCols = "";
			String[] extVals = new String[0];
			for (int k = 0; oldArr != null && k < oldArr.length; k++) {
				// If a department appears more than once in the old rows, the last match with a
				// non-null reporter wins.
				if (IncString.formatInt(oldArr[k][0]) == deptID && oldArr[k][1] != null) {
					extCols = ",reportManID,reportManName";
					extVals = new String[] { oldArr[k][1], oldArr[k][2] };
				}
			}

			sql = "insert into " + WorkVar.getTab("PlanReportObj", num)
					+ "(ID,PlanID,deptID,deptName,tabindex" + extCols + ") values(" + ID + ","
					+ planID + "," + deptID + "," + "'" + deptName.replace("'", "''") + "',"+(i+1)+(extVals.length > 0 ? ",?,?" : "")+")";
			ExecSql(sql, extVals);
			ID++;
		}
		// Records the next free ID, one past the last row inserted, for TableIndex.
		index.sysInfo(tabObj,ID+"");
	}

	/**
	 * sign is placed as the SQL aggregate over nd. When the query yields nothing usable,
	 * IncString.formatNull receives the current year as its fallback.
	 */
	public int getResultYear(int planID, String sign) {
		String sql = "select " + sign + "(nd) from "
				+ WorkVar.getTab("PlanResult", num) + " where planID="
				+ planID;
		return IncString.formatNull(querySingleData(sql), IncString
		.formatInt(Md5.date("yyyy")));
	}

	/**
	 * Applies sign to sortnum across the plan's results for one year, counting only rows whose
	 * title sorts after a single space, which leaves out null and empty titles.
	 */
	public int getResultSignID(int planID, int planYear, String sign) {
		String sql = "select " + sign + "(sortnum) from "
				+ WorkVar.getTab("PlanResult", num) + " where planID="
				+ planID + " and nd=" + planYear
				+ " and (title>' ')";
		return IncString.formatNull(querySingleData(sql), IncString
				.formatInt(Md5.date("yyyy")));
	}

	// 只做了列表的判断
	public boolean isExistsPlan(int deptID, int planID, int signID, int planYear,
			int displayType) {
		String sql = "";
		if (displayType < 0 || displayType > 3) {
			return false;
		}
		if (displayType == 1 || displayType == 2) {
			sql = "select ID from " + WorkVar.getTab("PlanResult", num)
					+ " where planID=" + planID + " and sortnum="
					+ signID + " and nd=" + planYear
					+ " and (title>' ') and deptID=" + deptID;
		}
		if (displayType == 0) {
			sql = "select ID from " + WorkVar.getTab("PlanResult", num)
					+ " where planID=" + planID
					+ " and (title>' ') and deptID=" + deptID + " and sortnum="
					+ signID;
		}
		// 多年
		if (displayType == 3) {
			sql = "select ID from " + WorkVar.getTab("PlanResult", num)
					+ " where planID=" + planID
					+ " and (title>' ') and deptID=" + deptID;
		}
		return querySingleData(sql) != null;
	}

	public MyHash getPlan(int planID) {
		String sql = "select * from "
				+ WorkVar.getTab("PlanList", num) + " where ID=" + planID;
		return new RowBean(sql, WorkVar.getPlanList(), this).Vals;
	}

	/**
	 * Number of weeks between the plan's beginDate and endDate per Display.getWeeks; a null map
	 * gives 0.
	 */
	public long getWeeksOfPlan(MyHash planVals) {
		long i = 0L;
		if (planVals != null) {
			i = Display.getWeeks(planVals.getIgnoreCase("beginDate"),
					planVals.getIgnoreCase("endDate"));
		}
		return i;
	}

	/**
	 * Emits one funcList element per period in WorkVar.periodArr, with a func child for each (id,
	 * title) row that getPlanArr returns for that period index.
	 */
	public String getLeftMenu() {
		StringBuffer s_buff = new StringBuffer("");
		for (int i = 0; i < WorkVar.periodArr.length; i++) {
			s_buff.append("<funcList Name='" + WorkVar.periodArr[i] + "报' id='2'>");
			String[][] arr = getPlanArr(i);
			if (arr != null) {
				for (int j = 0; j < arr.length; j++) {
					String id = arr[j][0];
					String title = arr[j][1];
					s_buff.append("<func Name='" + title + "' ID='" + id
							+ "' URL='infoDisplayList.jsp?itemid=" + id + "'/>");
				}

			}
			s_buff.append("</funcList>");
		}

		return s_buff.toString();
	}

	/**
	 * Builds the same period menu as getLeftMenu, wrapped in an XML root element named after
	 * WorkVar.getSysCn(num).
	 */
	public String getTree() {
		StringBuffer s_buff = new StringBuffer("");
		s_buff.append("<?xml version='1.0'?><root Name='" + WorkVar.getSysCn(num)
				+ "'>");
		for (int i = 0; i < WorkVar.periodArr.length; i++) {
			s_buff.append("<funcList Name='" + WorkVar.periodArr[i] + "报' id='2'>");
			String[][] arr = getPlanArr(i);
			if (arr != null) {
				for (int j = 0; j < arr.length; j++) {
					String id = arr[j][0];
					String title = arr[j][1];
					s_buff.append("<func Name='" + title + "' ID='" + id
							+ "' URL='infoDisplayList.jsp?itemid=" + id + "'/>");
				}

			}
			s_buff.append("</funcList>");
		}
		s_buff.append("</root>");
		return s_buff.toString();
	}

	private String[][] getPlanArr(int type) {
		return null;
	}

	public static void main(String[] args) {
	}
}
