/*
 * Computes an employee's salary item from a formula text, or in check mode validates that text
 * without reading stored data. getNumCode and getLastCode run the same pipeline. First, each
 * 取值{...} lookup becomes a resource money value. Next, $[set].[field] and [field] references
 * become stored values. Then 年{...}, 月{...} and 到本年N月{...} date spans become counts, and
 * if{cond,a,b} blocks are resolved. The result is evaluated with a lazily created BeanShell
 * interpreter. The shared fields steer every step: isCheck, gzStd, ManID and vars. getVal calls
 * back into getLastCode for items defined by their own formula.
 */
package com.hr.hrm.salary;

import bsh.Interpreter;

import com.hr.basic.Parm;
import com.hr.hrm.HRMsetItem;
import com.hr.oa.SqlSet;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

/*
 * 这里的结构要注意一下，$公式是调用其它集合的，而[]是调用本集合的
 */

public class Formula extends HRMsetItem {

	/**
	 * Created on first use by evalAsDouble or evalAsBool and then reused for every later
	 * evaluation on this object.
	 */
	Interpreter eObj = null; //利用这个来计算值
	private String pendingText = "";
	private MyHash cache = new MyHash();
	/**
	 * replaceAllFun appends to this on each date failure, and nothing shown clears it, so messages
	 * from earlier calls stay in it.
	 */
	public String errorInfo = "";
	/**
	 * Id of the set that unprefixed [field] references resolve against; also the default set id in
	 * replaceValueByNumber.
	 */
	public int gzStd = 0; //工资的标准
	/**
	 * Used as the UserId filter in every value query, so it must be set before a real (non-check)
	 * calculation.
	 */
	public int ManID = -1; //是计算那个员工的工资

	/**
	 * When true, together with isCheck, replaceVar rejects leftover [ or ] characters after
	 * substitution.
	 */
	protected boolean isTongJi = false; //是否是统计时
	/**
	 * Set by check and not reset anywhere in the shown code; while true, lookups are replaced by 0
	 * and a date of 0 means today.
	 */
	protected boolean isCheck = false; //是 否在计算公式合法性
	/**
	 * Checked first by getVal; an entry overrides the database unless its value is empty.
	 */
	protected MyHash vars = null; //临时变量集合

	protected int MonthFlag = 0; //存放某个月份

	protected int yearFlag = IncString.formatInt(Md5.date("yyyy"));

	public Formula(Object pool) {
		super(pool);
	}

	public String convertToDB(String value) {
		return value;
	}

	public String convertToDisplay(String value) {
		return value;
	}

	/**
	 * 统计sign在表达式中出现的次数
	 * 
	 * @param exp
	 * @param sign
	 * @return
	 */
	protected int checkNum(String exp, String sign) {
		// Each search restarts one character after the last hit, so overlapping matches count:
		// "aa" occurs twice in "aaa".
		int p = exp.indexOf(sign);
		int count = 0;
		while (p != -1) {
			count++;
			p = exp.indexOf(sign, p + 1);
		}
		return count;

	}

	/**
	 * 检测表达式合法性
	 * 
	 * @param code
	 * @throws Exception
	 */
	protected void checkCode(String code) throws Exception {
		// Strips every digit, arithmetic operator, parenthesis and dot; anything left apart from
		// whitespace is an error. "3*(2+1)" passes, while "3*x" fails with "x" in the message.
		String[] legalStr = new String[] { "0", "1", "2", "3", "4", "5", "6",
				"7", "8", "9", "+", "-", "*", "/", "%", "(", ")", "." };
		MyHash hash = new MyHash();
		int k;
		for (k = 0; k < legalStr.length; k++) {
			code = IncString.str_Replace(code, legalStr[k], "");
		}
		if (!code.trim().equals("")) {
			throw new Exception("表达式中有不合法字符(" + code + ")");
		}
	}

	/**
	 * 检测各种括号是否成对出现
	 * 
	 * @param exp
	 * @return
	 * @throws Exception
	 */
	protected boolean checkKuohou(String exp) throws Exception {
		// Only the counts of each bracket kind are compared, not their nesting or order.
		int p, q;
		p = checkNum(exp, "(");
		q = checkNum(exp, ")");
		if (p > q) {
			throw new Exception("多一个(号");
		}
		if (p < q) {
			throw new Exception("多一个)号");
		}
		p = checkNum(exp, "[");
		q = checkNum(exp, "]");
		if (p > q) {
			throw new Exception("多一个[号");
		}
		if (p < q) {
			throw new Exception("多一个]号");
		}
		p = checkNum(exp, "{");
		q = checkNum(exp, "}");
		if (p > q) {
			throw new Exception("多" + (p - q) + "个{号");
		}
		if (p < q) {
			throw new Exception("多" + (q - p) + "个}号");
		}
		return true;
	}

	/**
	 * 检测此公式文本是否正确
	 * 
	 * @param strOfDisplay
	 * @return
	 * @throws Exception
	 */
	public boolean check(String strOfDisplay) throws Exception {
		// Check mode makes getNumCode run the whole pipeline with every lookup replaced by 0, so
		// only the syntax and the referenced names are checked.
		isCheck = true;

		try {

			checkKuohou(strOfDisplay);
			getNumCode(strOfDisplay);

		} catch (Exception ex) {
			// The original exception is rethrown when it has a message; otherwise it is wrapped so
			// the caller always receives readable text.
			String error = ex.getMessage();
			if (error != null && error.trim().length() > 0) {
				throw ex;
			}
			throw new Exception(ex.toString());

		}
		return true;
	}

	/**
	 * 将ｄｂ里面的文本转换成　可利用　ＢＳＨ 来计算的表达式
	 * 
	 * @param formulaOfDB
	 * @return
	 */
	public String convertToNumFormula(String formulaOfDB) {
		return "";
	}

	/**
	 * 将前台制作好的公式保存下来,供计算工资用
	 * 
	 * @param request
	 * @throws Exception
	 */
	public void saveFormula(HttpServletRequest request) throws Exception {

		String objid = Parm.sVar(request, "objid");
		int parentid = Parm.iVar(request, "parentid");

		String formula = Parm.sVar(request, "formula");

		if (formula == null) {
			return;
		}
		// The length is measured in bytes of the platform default charset, so each Chinese
		// character counts as more than one byte.
		if (formula.getBytes().length > 1000) {
			throw new Exception("公式太长,无法保存 ");
		}
		// objid is concatenated into the SQL unquoted, so it must be an optional minus sign
		// followed by digits only.
		if (objid == null || !objid.trim().matches("-?\\d+")) {
			throw new Exception("objid错误");
		}
		objid = objid.trim();

		// Single quotes are doubled so that the formula text stays inside the SQL string literal.
		String sql = "update " + tabn + " set formula=" + "'"
				+ IncString.str_Replace(formula, "'", "''")
				+ "' where id=" + objid;

		op.ExecSql(sql);

	}

	/**
	 * True when "到本年" is followed by "月{" at most three characters later. For "到本年12月{", begin=0
	 * and end=5, and 5 < 0+3+4, so the result is true.
	 */
	private boolean isYearToMonthFun(String exp) {
		String sign = "到本年";
		int begin, end;
		begin = exp.indexOf(sign);
		end = exp.indexOf("月{", begin);
		if (begin != -1 && end != -1 && end < begin + sign.length() + 4) {
			return true;
		}
		return false;
	}

	private int getMonthOfYearFun(String timeExp) throws Exception {
		String s_mon = "";
		String sign = "到本年";
		int begin, end;
		begin = timeExp.indexOf(sign);
		end = timeExp.indexOf("月", begin);
		// A "{" is appended so that a bare unit such as "到本年6月" passes the test. When the unit
		// starts at 0, the month digits lie between 到本年 and 月: "到本年6月" gives "6".
		if (isYearToMonthFun(timeExp + "{")) {
			s_mon = timeExp.substring(begin + sign.length(), end - begin);
		}
		return IncString.formatInt(s_mon);
	}

	/**
	 * 将时间函数的表达式进行替换
	 * 
	 * @param exp
	 * @return
	 * @throws Exception
	 */
	protected String replaceAllFun(String exp) throws Exception {
		try {
			//			 先检测 到本年的标识
			if (isYearToMonthFun(exp)) {
				int begin = exp.indexOf("到本年"), end = exp.indexOf("月", begin);
				String unit = exp.substring(begin, end + 1); //包含后面的月
				exp = replaceDatePeriod(exp, unit);
			}
			// Each replaceDatePeriod call replaces only the first occurrence of its unit.
			exp = replaceDatePeriod(exp, "年");
			exp = replaceDatePeriod(exp, "月");

			return exp;
		} catch (Exception ex) {
			// Any failure is reported as the employee's date parameter being unset, with the
			// employee's name looked up for the message.
			String user = SqlSet.UserCname(ManID, op);
			errorInfo += user + " 的 " + exp + " 出错," + "该用户的[ 日期 ]参数未设置 !! ";
			throw new Exception(errorInfo);
		}

	}

	/**
	 * $[子集名称].[子集字段]\[当前字段] 如果为传进当前的字段 则集合的名称为空
	 */
	public String[] getSetAndItemOfVar(String var) throws Exception {
		// "$[工资].[基本]" yields {"[工资]","[基本]"} and "[基本]" yields {"[基本]"}; the brackets are kept in
		// both cases.
		var = var.trim();
		String[] sign = null;
		if (var.startsWith("$")) { //表示调用其它子集的变量
			sign = new String[2];
			//将集合 与子集区分开来 
			int dotPosi = var.indexOf(".");
			if (dotPosi == -1) {
				throw new Exception("子集表达式没有.标识符");
			}
			try {
				String firstV = var.substring(1, dotPosi).trim();
				if (!firstV.startsWith("[") || !firstV.endsWith("]")) {
					throw new Exception("子集表达式没有[或]" + var);
				}
				sign[0] = firstV;
				String endV = var.substring(dotPosi + 1).trim();
				if (!endV.startsWith("[") || !endV.endsWith("]")) {
					throw new Exception("字段" + endV + "表达式没有[或]");
				}
				sign[1] = endV;

			} catch (Exception ex) {
				throw ex;
			}
		} else {
			var = var.trim();
			if (!var.startsWith("[") || !var.endsWith("]")) {
				throw new Exception("字段" + var + "表达式没有[或]");
			}
			//如果调用本子集的
			sign = new String[1];
			sign[0] = var;

		}
		return sign;
	}

	/**
	 * 找出一个条目的基本信息
	 * 
	 * @param SetName
	 * @param itemName
	 * @return 子集id,条目id,fieldType,appendMode,resourceId
	 */
	protected String[] getItemInfo(String SetName, String itemName) {
		// The columns come back in the order set id, item id, fieldtype, appendMode, resourceId.
		// Only sets with sysid=1 are searched.
		String sql = "select rset.id,item.id,item.fieldtype,item.appendMode,item.resourceId from "
				+ tab.get("HRMFieldset", "runinfo")
				+ " rset,"
				+ tab.get("HRMFieldItem", "runinfo")
				+ " item"
				+ " where rset.sysid=1 and rset.name='"
				+ IncString.str_Replace(SetName, "'", "''")
				+ "' and item.parentid =rset.id and item.cname='"
				+ IncString.str_Replace(itemName, "'", "''")
				+ "'";
		return op.queryLine(sql);

	}

	/**
	 * 使用取值方式的为数值的变量替换成变量++++++++++++++++++++++++++++++++
	 * 
	 * @param exp
	 * @return
	 * @throws Exception
	 */
	protected String replaceValueByNumber(String exp) throws Exception {
		//--------------格式 取值{函数[集合].[字段]}-------------------
		//------------------------[字段]为取值集合,而且必定是选择资源的字段
		String returnVal = "0";
		try {
			String funFlag = "取值{";
			// Only the first 取值{ is handled here; getNumCode and getLastCode loop until none
			// remain.
			int p = exp.indexOf(funFlag);
			//如果不存此函数 直接返回
			if (p == -1) {
				return exp;
			}
			// The closing brace is the first "}" after the opening one, so the lookup cannot
			// contain nested braces.
			int p2 = exp.indexOf("}", p);
			if (p2 == -1) {
				throw new Exception("取值的公式没有}号");
			}
			// p+3 skips the three characters "取值{".
			String var = exp.substring((p + 3), p2);

			//调用不同的方法先分析变量
			String[] arr = this.getSetAndItemOfVar(var);
			if (arr == null) {
				throw new Exception("取值的公式" + var + "表达式错误");
			}

			String itemFeildName = "";
			int SetID = gzStd;
			// A two-part reference names another set, whose id then replaces gzStd as SetID.
			if (arr.length == 2) {

				//效验子集名是否存在,顺便得到内码
				String SetName = arr[0];
				SetName = IncString.str_Replace(SetName, "[", "");
				SetName = IncString.str_Replace(SetName, "]", "");
				String itemName = arr[1];
				itemName = IncString.str_Replace(itemName, "[", "");
				itemName = IncString.str_Replace(itemName, "]", "");
				String sql = "";
				//效验条目是否存在,且取值属性,是否为字符型,而且必须为选择资源方式的
				String[] arr2 = getItemInfo(SetName, itemName);
				if (arr2 == null || arr2.length < 4) {
					throw new Exception("表达式" + SetName + "与" + itemName + "不对应");
				}
				int mode = IncString.formatInt(arr2[3]);
				int resourceId = IncString.formatInt(arr2[4]);

				// Only items whose appendMode is 2 (resource selection) can be used with 取值.
				if (mode != 2) {
					throw new Exception(itemName
							+ "的取值方式不是选择资源的方式,无法用[取值]的函数得到值");
				}
				//确保此资源有效
				SetID = IncString.formatNull(arr2[0], 0);

				// In check mode, every option of the resource must carry a numeric parmValue; the
				// -9999 default marks a value that could not be read.
				if (isCheck) { //如果是检测表达式是否有效
					sql = "select parmValue from "
							+ tab.get("resourceinfo", "runoffice")
							+ " where WZTypeID=" + resourceId;

					String[] valArr = op.queryLine(sql);
					if (valArr == null) {
						throw new Exception("资源" + resourceId
								+ "没有选项,无法用[取值]的函数得到值");
					}
					for (int k = 0; k < valArr.length; k++) {
						int v = IncString.formatNull(valArr[k], -9999);
						if (v == -9999) {
							throw new Exception("资源" + resourceId
									+ "没有没有设置货币值,无法用[取值]的函数得到值");
						}
					}

				}

				// Column names follow fieldtype_field_setId_itemId; for example a set 5 and an
				// item 12 give "<type>_field_5_12".
				itemFeildName = arr2[2] + "_field_" + SetID + "_" + arr2[1];

			} else { //没有调用其它子集的变量
				String itemName = arr[0];
				//得到本集合的item的名称,并检测合法性
				itemFeildName = this.getLocalItemFeildName(itemName);

			}

			//得到指氮资源号
			String setTab = "subset_" + SetID;
			// Check mode substitutes a literal 0 so that later steps still see a number.
			if (isCheck) {
				exp = exp.substring(0, p) + "0" + exp.substring(p2 + 1);
			} else {
				// Joins the resource options to the employee's row on the stored code key. A
				// missing row becomes "0", and the whole 取值{...}, braces included, is replaced.
				String sql = "select ri.parmValue from "
						+ tab.get("resourceinfo", "runoffice")
						+ " ri," + tab.get(setTab, "runinfo")
						+ " rset" + " where  ri.codekey=rset." + itemFeildName
						+ " and UserId=" + ManID;
				String parmValue = op.querySingleData(sql);
				if (parmValue == null) {
					parmValue = "0";
				}

				exp = exp.substring(0, p) + parmValue + exp.substring(p2 + 1);
			}

			return exp;
		} catch (Exception ex) {
			throw ex;
		}

	}

	/**
	 * 验证本子集的表达式是否正确
	 * 
	 * @param localVar
	 * @return
	 * @throws Exception
	 */
	protected String getLocalItemFeildName(String localVar) throws Exception {
		//			去掉变量两边的方括号
		localVar = IncString.str_Replace(localVar, "[", "");
		localVar = IncString.str_Replace(localVar, "]", "");

		String sql = "select id,fieldtype from "
				+ tab.get("HRMFieldItem", "runinfo")
				+ " where parentid=" + gzStd + " and cname='" + localVar + "'";
		String[] arr2 = op.queryLine(sql);
		// Exactly two columns (id, fieldtype) are expected; anything else is treated as a missing
		// item.
		if (arr2 != null && arr2.length == 2) {
			return arr2[1] + "_field_" + gzStd + "_" + arr2[0];
		} else {
			throw new Exception("表达式" + localVar + "在本子集中不存在,"
					+ "如果是其他子集,需加 $[子集名]. ");
		}
	}

	protected String replaceAnd(String exp) {
		return exp;	
	}

	/**
	 * 将在表达式中的时间函数替换为数字
	 * 
	 * @param exp
	 * @param unit
	 * @return
	 * @throws Exception
	 */
	protected String replaceDatePeriod(String exp, String unit)
			throws Exception {
		if (unit == null) {
			return exp;
		}

		//			 先得到当前的年和日期
		int month = -1;
		// A "{" is appended so that the unit passes isYearToMonthFun; in that case the month N is
		// read from the unit.
		boolean b_isNextYearFun = isYearToMonthFun(unit + "{");
		if (b_isNextYearFun) {
			month = this.getMonthOfYearFun(unit);
			if (month < 0) {
				throw new Exception("函数" + unit + "错误");
			}
		}

		try {
			int p = exp.indexOf(unit + "{");
			if (p == -1) {
				return exp;
			}
			// beginTime is the text between the unit's "{" and the next "}". After replaceVar this
			// is normally a date taken from a field.
			int p2 = exp.indexOf("}", p);
			String beginTime = exp.substring(p + unit.length() + 1, p2);

			unit = unit.toLowerCase();
			String curDate = Md5.date("yyyy-MM-dd");

			int[] iArr = getTime(curDate);
			// In check mode a start of "0" becomes today, which makes the span 0.
			if (isCheck && beginTime != null && beginTime.equals("0")) {
				beginTime = curDate;
			}
			int[] iArr2 = getTime(beginTime);

			int cha = 0;
			if (unit.equals("月")) {

				// Whole months between the two dates, days ignored: year difference 2, current
				// month 3, start month 11 gives 2*12+3-11=16.
				cha = (iArr[0] - iArr2[0]) * 12 + iArr[1] - iArr2[1];
			}
			// Full years: the difference drops by one when the current month is before the start
			// month. Year difference 2 with months 3 and 11 gives 1.
			if (unit.equals("年")) {

				cha = iArr[0] - iArr2[0];
				if (iArr[1] < iArr2[1]) {
					if (cha > 0) {
						cha = cha - 1;
					}
				}
			}

			// For 到本年N月 the count is the year difference, reduced by one when the current month is
			// before N. With N=6, current month 3 and a gap of 5 years, the count is 4.
			if (b_isNextYearFun) {
				cha = iArr[0] - iArr2[0];
				if (iArr[1] < month) {
					cha--;

				}

			}
			exp = exp.substring(0, p) + cha + exp.substring(p2 + 1);
			return exp;
		} catch (Exception ex) {
			throw ex;
		}

	}

	/**
	 * 得到年的大小int[0]为年,int[1]为月,int[2]为日
	 * 
	 * @param timStr
	 * @return
	 * @throws Exception
	 */
	public static int[] getTime(String timStr) throws Exception {
		// The input needs at least three "-"-separated parts; only the first three are converted,
		// into year, month and day.
		String[] arr = timStr.split("-");
		int[] iArr = null;
		if (arr == null || arr.length < 3) {
			throw new Exception("时间格式错误!! ");
		}

		iArr = new int[arr.length];
		iArr[0] = IncString.formatInt(arr[0]);
		iArr[1] = IncString.formatInt(arr[1]);
		iArr[2] = IncString.formatInt(arr[2]);

		return iArr;
	}

	/**
	 * 通用找标识符方法
	 * 
	 * @param begin
	 * @param exp
	 * @param beignSign
	 * @param endSign
	 * @return
	 * @throws Exception
	 */
	public int[] getBeginAndEndOfSpecialSign(int begin, String exp,
			String beignSign, String endSign) throws Exception {
		// Returns the index where beignSign starts and the index one past its matching endSign, or
		// null when beignSign is absent.
		int[] returnInt = new int[2];

		int beginIF = exp.indexOf(beignSign, begin);
		// A negative begin means the search starts from the beginning of the text.
		if (begin < 0) {
			beginIF = exp.indexOf(beignSign);
			begin = 0;
		}
		if (beginIF != -1) {
			returnInt[0] = beginIF;
			boolean isFindEnd = false;

			//第一下找到的if{
			int findNextIfNum = 0; //紧接beginIF以后找到if{的个数

			int fintNextEnd = 0; //紧接findNextIfNum个数的}找到{的个数
			int circles = 0;
			int first = 0;
			int firstEnd = 0;
			int findEnd = 0;

			while (!isFindEnd) {
				circles++;

				first = beginIF;

				// Each pass moves to the next endSign and stops when the text from the start
				// balances the counts. For "if{a>1,if{b>2,2,1},0}" the first "}" leaves 2 vs 1 and
				// the second gives 2 vs 2.
				findEnd = exp.indexOf(endSign, findEnd + 1);

				String tempStr = exp.substring(returnInt[0], findEnd + 1);
				if (checkNum(tempStr, beignSign) == checkNum(tempStr, endSign)) {
					isFindEnd = true;
					returnInt[1] = findEnd + 1;
				}
				//IF配对出错查找
				if (circles > 100) {
					throw new Exception("无法达到要求");
				}

			}

			return returnInt;

		} else {
			return null;
		}

	}

	protected int[] getIFArr(int begin, String exp) throws Exception {
		return getBeginAndEndOfSpecialSign(begin, exp, "if{", "}");
	}

	/**
	 * 替换掉所有的if指数,替换出的也替换
	 * 
	 * @param Exp
	 * @return
	 */
	public String replaceAllIF(String Exp) throws Exception {
		int[] posi = getIFArr(-1, Exp);
		if (posi == null) {
			return Exp;
		}
		//先得到条件字符串
		int firstDot = Exp.indexOf(",", posi[0]);
		// The condition runs from just after "if{" up to the first comma.
		String condStr = Exp.substring((posi[0] + 3), firstDot);
		//查找有没有if{
		int findIF = Exp.indexOf("if{", firstDot);
		// 找到下一个逗号(注意 if中可能也有逗号),nextDot必须大于beginIF和endIF 因为 可能为 
		//if{card_duration>=3,if{工龄>=10,2,1},0}
		int nextDot = Exp.indexOf(",", firstDot + 1);
		String result = "";
		String trueResult = "";
		String falseResult = "";
		if (nextDot > 0) {
			// When a nested if{ starts before the second comma, as in if{x>=3,if{y>=10,2,1},0},
			// the whole nested block is the true branch. The false branch then runs from after
			// that block to before the outer "}".
			if (nextDot >= findIF && findIF != -1) {
					// Starting one character past the outer if makes getIFArr find the nested
					// block instead.
					int nextBegin=posi[0]+1;
					
				int[] nextPosi = this.getIFArr(nextBegin, Exp);
				trueResult = Exp.substring(findIF, nextPosi[1]);
				falseResult = Exp.substring((nextPosi[1] + 1), (posi[1] - 1));
			} else {
				trueResult = Exp.substring((firstDot + 1), nextDot);
				falseResult = Exp.substring((nextDot + 1), (posi[1] - 1));
			}
			// The condition must already be numeric, which is why getNumCode replaces variables
			// and dates before this step.
			boolean isTrue = this.evalAsBool(condStr);
			if (isTrue) {
				result = trueResult;
			} else {
				result = falseResult;
			}
			// Only the text of the chosen branch is spliced in, unevaluated; the recursion below
			// then resolves any ifs it still contains.
			Exp = Exp.substring(0, posi[0]) + result
					+ Exp.substring(posi[1], Exp.length());
			//此结果还需要完成替换所有的if,但必须判断是否有IF
			if (Exp.indexOf("if{") != -1) {

				return replaceAllIF(Exp);
			} else {
				return Exp;
			}
		} else {
			// An if with no second comma has no false branch.
			throw new Exception("表达式错误");
		}

	}

	/**
	 * 得到表达式中第一个if{,的表达式的值
	 * 
	 * @param exp
	 * @return
	 * @throws Exception
	 */
	protected double replaceOnlyOneIF(String exp) throws Exception {
		try {
			// Spaces are removed, and only a flat if with no nested if or comma in its branches is
			// parsed correctly.
			exp = exp.replaceAll(" ", "");
			int p = exp.indexOf("if{");
			if (p == -1) {
				return evalAsDouble(exp);
			}
			int p2 = exp.indexOf(",", p);
			String condStr = exp.substring(p + 3, p2);
			int p3 = exp.indexOf(",", p2 + 1);
			String trueResult = exp.substring(p2 + 1, p3);

			int p4 = exp.indexOf("}", p3 + 1);
			String falseResult = exp.substring((p3 + 1), p4);

			boolean isTrue = this.evalAsBool(condStr);

			if (isTrue) {
				return evalAsDouble(trueResult);
			} else {

				return evalAsDouble(falseResult);
			}

		} catch (Exception ex) {
			throw ex;
		}
	}

	protected double evalAsDouble(String exp) throws Exception {
		checkKuohou(exp);

		// % becomes a division by 100 before the character check, so % never reaches the
		// interpreter.
		exp = IncString.str_Replace(exp, "%", "/100");
		// After this step only numbers and operators may remain, so every variable must already be
		// replaced.
		checkCode(exp);
		if (eObj == null) {
			eObj = new bsh.Interpreter();
		}
		Object val = eObj.eval(exp);
		// A null result is treated as 0; any other result is parsed from its text form.
		if (val == null) {

			return 0;
		}
		String valStr = val.toString();
		return IncString.formatDouble(valStr);
	}

	protected boolean evalAsBool(String exp) throws Exception {
		if (eObj == null) {
			eObj = new bsh.Interpreter();
		}
		exp = IncString.str_Replace(exp, "%", "/100");
		// Comparison and logical operators are removed only from the copy that is checked; the
		// original text with them is evaluated.
		String code = exp;
		String[] cmpStr = new String[] { "<", ">", "=", "!", "&", "|" };
		for (int k = 0; k < cmpStr.length; k++) {
			code = IncString.str_Replace(code, cmpStr[k], "");
		}
		checkCode(code);
		Object val = eObj.eval(exp);
		// The interpreter must return a Boolean; a numeric result makes the cast fail.
		return ((java.lang.Boolean) val).booleanValue();

	}

	/**
	 * 得到第一个将要替换的表达式,样式如:$[子集].[字段] 如果出错就抛出异常
	 * 
	 * @param exp
	 * @return
	 * @throws Exception
	 */
	protected String getFirstOtherSet(String exp) throws Exception {
		int dollarPos = exp.indexOf("$");
		if (dollarPos == -1) {
			return exp;
		}
		try {
			if (!exp.substring(dollarPos, dollarPos + 2).equals("$[")) {
				throw new Exception(exp + "其他子集表达式中无变量无 [ 开始符");
			}
			int p2 = exp.indexOf("].[", dollarPos);
			if (p2 == -1) {
				throw new Exception(exp + "其他子集表达式中无变量无 ].[ 符");
			}

			// p4 is the "]" closing the field part. A "[" found before it means an extra opening
			// bracket.
			int p4 = exp.indexOf("]", p2 + 2);
			if (p4 == -1) {
				throw new Exception(exp + "其他子集表达式中无变量无 ] 结束符");
			}
			int p3 = exp.indexOf("[", p2 + 4);
			if (p4 > p3 && p3 != -1) {
				throw new Exception(exp + "其他子集表达式中多一个 [ 符");
			}
			// Returns exactly the "$[set].[field]" text, so replaceVar can replace it literally.
			return exp.substring(dollarPos, p4 + 1);
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * 通过名字得出子集的id
	 * 
	 * @param name
	 * @return
	 * @throws Exception
	 */
	protected int getSetIDbyName(String name) throws Exception {
		name = IncString.str_Replace(name, "[", "");
		name = IncString.str_Replace(name, "]", "");
		String sql = "select id from "
				+ tab.get("HRMFieldset", "runinfo") + " where name='"
				+ name + "'";
		int setID = IncString.formatInt(op.querySingleData(sql));
		// A negative id means the set name was not found.
		if (setID < 0) {
			throw new Exception("子集的名称有错!! ");
		}
		return setID;
	}

	protected String replaceVar(String code) throws Exception {
		String oldString = code;
		String setExp;
		//首先替换其他子集的变量
		int dollarPos = code.indexOf("$");
		// Each pass resolves the first remaining $ reference; the loop ends when no "$" is left.
		while (dollarPos != -1) {
			setExp = this.getFirstOtherSet(code);
			String ItemCname;
			int setID;
			String val = "0";
			// In check mode no database read happens and each reference becomes 0.
			if (!isCheck) { //如果不是在检测表达式是否合法
				String[] arr2 = getSetAndItemOfVar(setExp);
				if (arr2.length != 2) {
					throw new Exception("取子集和字段标识错误");
				}
				ItemCname = arr2[1];
				setID = this.getSetIDbyName(arr2[0]);
				val = this.getVal(setID, ItemCname);
				if (val == null) {
					val = "0";
				}

			}

			code = IncString.str_Replace(code, setExp, val);
			dollarPos = code.indexOf("$");
		}
		//				替换[]里面的变量
		int p = code.indexOf("[");
		if (p == -1) {
			return code;
		}
		while (p != -1) {
			// "[a[b]" is rejected because a second "[" appears before the first "]".
			int pL = code.indexOf("[", p + 1);
			int q = code.indexOf("]", p + 1);
			if (q == -1) {
				throw new Exception("表达式中有变量无]结束符");
			}
			if (pL < q && pL != -1) {
				throw new Exception("表达式中两个[ 针对一个 ]结束符");
			}
			
			String ItemCname = code.substring((p + 1), q);
			String val = "0";
			//开始查找变量值
			if (!isCheck) {
				try {
					// Unprefixed names are looked up in the gzStd set; empty results become "0".
					val = this.getVal(this.gzStd, ItemCname);
				} catch (Exception ex) {
					throw ex;
				}
				if (val == null || val.equals("")) {
					val = "0";
				}
			}
			
			code = IncString.str_Replace(code, "[" + ItemCname + "]", val);

			p = code.indexOf("[");
		}
		if (code.indexOf("$") != -1) {
			Log.error("表达式中多一个 $ 符!! code=" + code);
			throw new Exception("表达式中多一个 $ 符 !! " + code);
		}

		// Leftover brackets are treated as errors only during statistics or validation.
		if (isTongJi || isCheck) {
			if (code.indexOf("[") != -1) {
				Log.error("替换变量出错!!");
				throw new Exception("替换变量出错!! ");
			}
			if (code.indexOf("]") != -1) {
				Log.error("表达式中多一个 ] 符!!");
				throw new Exception("表达式中多一个 ] 符 !! ");
			}
		}

		return code;

	}

	/**
	 * 得到一个字段的值
	 */
	protected String getVal(int setID, String itemCname) throws Exception {

		if (vars != null) {
			String curVal = vars.get(itemCname);
			if (curVal != null && !curVal.equals("")) {
				return curVal;
			}
		}
		String returnVal = "";
		itemCname = IncString.str_Replace(itemCname, "[", "");
		itemCname = IncString.str_Replace(itemCname, "]", "");
		itemCname = itemCname.trim();
		String sql = "select fieldType,id,appendMode,formula,resourceId from "
				+ tab.get("HRMFieldItem", "runInfo")
				+ " where parentid=" + setID + " and cname='"
				+ IncString.str_Replace(itemCname, "'", "''") + "'";
		String porp[] = op.queryLine(sql);
		// appendMode picks the source of the value. Mode 1 returns the stored text as is. Mode 4
		// evaluates the item's own formula through getLastCode, sharing this object's state. Mode
		// 2 is refused. Any other mode parses the stored value as a number, with 0.0 as the
		// default.
		int appMode = IncString.formatInt(porp[2]);
		String setTab = "subset_" + setID;
		// A null fieldType means no item with this name exists in the set.
		if (porp[0] != null) {
			String ItemFeildName = porp[0] + "_field_" + setID + "_" + porp[1];
			if (appMode == 1) {
				sql = "select " + ItemFeildName + " from "
						+ tab.get(setTab, "runinfo") + " where UserId="
						+ ManID;
				returnVal = op.querySingleData(sql);
			} else if (appMode == 4) {
				String strOfDisplay = porp[3];
				try {
					returnVal = String.valueOf(this
							.evalAsDouble(this
									.getLastCode(strOfDisplay)));
				} catch (Exception ex) {
					
					throw new Exception(strOfDisplay + "子表达式错误 ");
				}
			} else if (appMode == 2) {
				throw new Exception("计算公式中不能是有资源选择项!! ");
			} else {
				sql = "select " + ItemFeildName + " from "
						+ tab.get(setTab, "runinfo") + " where UserId="
						+ ManID;
				returnVal = String.valueOf(IncString.formatDouble(op
						.querySingleData(sql), 0.0));
			}
		} else {
			throw new Exception(itemCname + "在subset_" + setID + "中不存在!! ");
		}
		return returnVal;
	}

	/**
	 * 取值 lookups run first because their braces hold [..] names that replaceVar would otherwise
	 * replace. Variables are replaced before dates and ifs so that those steps see plain numbers
	 * and dates.
	 */
	public double getNumCode(String exp) throws Exception {
		String funFlag = "取值{";
		//逐一分解
		while (exp.indexOf(funFlag) != -1) {
			exp = this.replaceValueByNumber(exp);
		}
		//逐一分解
		exp = this.replaceVar(exp);

		exp = this.replaceAllFun(exp);
		exp = this.replaceAllIF(exp);

		return this.evalAsDouble(exp);

	}

	/**
	 * Same steps as getNumCode, but the expanded text is returned without being evaluated; getVal
	 * evaluates it for appendMode 4.
	 */
	public String getLastCode(String exp) throws Exception {
		String funFlag = "取值{";
		//逐一分解
		while (exp.indexOf(funFlag) != -1) {
			exp = this.replaceValueByNumber(exp);
		}
		//逐一分解
		exp = this.replaceVar(exp);
		
		
		exp = this.replaceAllFun(exp);
		exp = this.replaceAllIF(exp);

		return exp;

	}

	public static void main(String[] arg) throws Exception {
		// vars supplies 基本工资, so no pool or database is needed, and the output is "2*5".
		Formula fa = new Formula(null);
		MyHash hash = new MyHash();
		hash.set("基本工资", "2");
		fa.vars = hash;
		System.out.println(fa.replaceVar("[基本工资]*5"));
	}
}
