/*
 * Keeps each employee's monthly salary items, or bonus items when built with the bonus flag, as
 * rows in a yearly table that the constructors create when missing. initAllMonthSalary and
 * initAllMonthJJ feed user/template pairs to insertUsersMonthData, which writes one row per
 * template item through insertSetValues, reading values from the employee's subset table or
 * evaluating formula items. The request update paths rewrite changed input rows and then call
 * sumUp, which recomputes calculated items in the template's sorted order. getHtml renders one
 * template's month as an HTML table, which ExprtToExcel saves as a GBK .xls file. Both sumUp
 * overloads share two per-template caches.
 */
package com.hr.hrm.salary;

import com.hr.basic.Parm;
import com.hr.hrm.Commons;
import com.hr.hrm.HRMset;
import com.hr.hrm.HrmVar;
import com.hr.io.BinaryIO;
import com.hr.oa.SqlSet;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.Folder;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyTransaction;
import com.hr.util.PreparedConnection;
import com.hr.util.RowBean;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * Extends Formula so evalAsDouble, getNumCode and getBeginAndEndOfSpecialSign can be called
 * directly; op and pool are inherited, since neither is declared here.
 */
public class MonthSalary extends Formula {
	/**
	 * Both defaults are overwritten by every constructor before use.
	 */
	private int month = -1;
	private int year = IncString.formatInt(Md5.date("yyyy"));
	/**
	 * Replaced by "HrmJJ" in bonus mode, which sends every query to a separate yearly table.
	 */
	private String tabPrefix = "HrmSalary";
	private boolean isJJ = false;
	/**
	 * The prefix followed by the year; tab.get(..., "runinfo") turns it into tabName, which all
	 * queries use.
	 */
	protected String tabNameNodb = "";
	/**
	 * Cache keyed by template id string, holding FormulaOfTemple.NoSortItemArr; filled on first
	 * use by either sumUp.
	 */
	MyHash allNotNeedCaculateField = new MyHash();
	/**
	 * Same key as allNotNeedCaculateField, holding the calculation order: item indexes into the
	 * cached item array, split from FormulaOfTemple.sortedCaculateFieldStr.
	 */
	MyHash allNeedCaculateField = new MyHash();
	/**
	 * Templates whose setup error text has already been added, so insertUsersMonthData reports
	 * each failing template once per instance.
	 */
	MyHash isDisplayErrorSet = new MyHash();
	public String tabName = "";
	/**
	 * Same pool as passed to super; given to FormulaOfTemple, HRMset and MyTransaction.
	 */
	protected Object curPool = null;
	public int delFlag = 0;// 为1时先删除当月已有数据再重新生成

	/**
	 * Salary mode. createTableIfAbsent can run here because the MonthSalaryTemple field
	 * initializer runs after super() and before this body.
	 */
	public MonthSalary(Object pool, int year, int month) {
		super(pool);
		this.curPool = pool;
		this.month = month;
		this.year = year;
		tabNameNodb = tabPrefix + "" + year;
		tabName = tab.get(tabNameNodb, "runinfo");
		createTableIfAbsent(tabNameNodb);
	}

	/**
	 * Bonus mode when isJJset is true; otherwise the same as the three-argument constructor.
	 */
	public MonthSalary(Object pool, int year, int month, boolean isJJset) {
		super(pool);
		this.curPool = pool;
		this.month = month;
		this.year = year;
		if (isJJset) {
			isJJ = true;
			tabPrefix = "HrmJJ";
		}
		tabNameNodb = tabPrefix + "" + year;
		tabName = tab.get(tabNameNodb, "runinfo");
		createTableIfAbsent(tabNameNodb);
	}

	/**
	 * Writes getHtml's text, with null becoming empty, into a file with a random ten-character
	 * name plus .xls. The file goes in an HrExcel folder under the configured save path, and the
	 * full path is returned. An existing folder is first passed to Folder.delete. GBK encoding
	 * keeps the Chinese headers readable.
	 */
	public String ExprtToExcel(int set_ID, MyHash args) throws Exception {
		String str = getHtml(set_ID, args);
		if (str == null)str = "";
		String gpk = d.getGpkSavePath(op);
		String tempDir = d.addPath(gpk, "HrExcel");
		File f = new File(tempDir);
		if (!f.exists()) {
			f.mkdirs();
		} else {
			Folder.delete(f, 1, "day", "before");
		}
		tempDir = d.addPath(tempDir, Md5.md5(10) + ".xls");
		BinaryIO.saveBytesToFile(str.getBytes("GBK"), tempDir);
		return tempDir;
	}

	/**
	 * Column 0 of each item row is overwritten with a pixel width and column 6 is the header text.
	 * Without args, the width is the header's byte length times 7 with a floor of 60, so a 12-byte
	 * name gives 84 and a 6-byte name gives 42, raised to 60. With args, the width comes from args
	 * keyed by header text, also floored at 60, and args supplies the table, row and font markup.
	 * Returns "参数丢失" when the template has no items and null when no one has rows.
	 */
	public String getHtml(int set_ID, MyHash args) {
		String[][] parmArr = getItemArr(set_ID);
		if (parmArr == null) {
			return "参数丢失";
		}
		String tabRoot = "";
		String tabColumn = "";
		String dataTR = "";
		String tabColumnFont = "";
		String dataFont = "";
		String fontStyle = "";
		if (args == null) {
			args = new MyHash();
			for (int k = 0; k < parmArr.length; k++) {
				String column = parmArr[k][6];
				int wid = column.getBytes().length * 7;
				if (wid < 60)wid = 60;
				parmArr[k][0] = wid + "";
			}
		} else {
			for (int k = 0; k < parmArr.length; k++) {
				String column = parmArr[k][6];
				int wid = IncString.formatInt(args.get(column));
				if (wid < 60)wid = 60;
				parmArr[k][0] = wid + "";
			}
			tabRoot = args.get("表头");
			tabColumn = args.get("表列");
			tabColumnFont = args.get("表列字体");
			dataTR = args.get("数据列");
			dataFont = args.get("数据列字体");
			fontStyle = args.get("字体风格");
		}
		if (tabRoot == null || tabRoot.equals(""))tabRoot = "<table border=1 cellpadding='0' cellspacing='0' >";
		if (tabColumn == null || tabColumn.equals(""))tabColumn = "<tr>";
		if (dataTR == null || dataTR.equals(""))dataTR = "<tr>";
		// Only users with at least one row for this template and month, in department order and
		// then TabIndex order.
		String sql = "select id,name from " + tab.get("userInfo", "runadmin") + " where id in(select distinct(userid) from " + tabName + " where templeID=" + set_ID + " and monthFlag=" + month + ") order by dept_id,TabIndex";

		String[][] users = op.queryRowAndCol(sql);
		if (users == null)return null;
		StringBuffer s_buff = new StringBuffer("");
		s_buff.append(fontStyle);
		String setName = op.querySingleData("select name from " + tab.get("HRMFieldset", "runinfo") + " where id=" + set_ID);
		String title = year + "年" + month + "月" + IncString.formatNull(setName) + "的报表";
		// colspan is the item count plus one, for the name column.
		s_buff.append("<tr><td colspan='" + (parmArr.length + 1) + "' align=center><b>" + title + "</b></td></tr>");
		s_buff.append(tabRoot);
		s_buff.append(tabColumn);
		s_buff.append("<td width='120' nowrap>姓名</td>");
		for (int p = 0; p < parmArr.length; p++) {
			s_buff.append("<td width='" + parmArr[p][0] + "' nowrap>" + parmArr[p][6] + "</td>");
		}
		s_buff.append("</tr>");
		MyHash MH;
		for (int i = 0; i < users.length; i++) {
			// Looks each cell up by item display name; empty values become &nbsp; so the cell
			// keeps its border.
			MH = getHashValueOfMan(IncString.formatInt(users[i][0]));
			s_buff.append(dataTR);
			s_buff.append("<td width='120' nowrap>" + users[i][1] + "</td>");
			for (int k = 0; k < parmArr.length; k++) {
				String column = parmArr[k][6];
				String val = MH.get(column);
				if (val == null || val.equals(""))val = "&nbsp;";
				s_buff.append("<td width='" + parmArr[k][0] + "' nowrap>" + val + "</td>");
			}
			s_buff.append("</tr>");
			s_buff.append("\r\n");
		}
		return s_buff.toString();
	}

	/**
	 * Maps each row's itemCname (column 6) to a value, reading the columns in getOneManValue's
	 * select order.
	 */
	public MyHash getHashValueOfMan(int Man_ID) {
		MyHash MH = new MyHash();
		String[][] arr;
		arr = getOneManValue(Man_ID);
		if (arr == null)return MH;
		for (int i = 0; i < arr.length; i++) {
			String cname = arr[i][6];
			String dateType = IncString.formatNull(arr[i][3]);
			String value = arr[i][4];
			if (dateType.equalsIgnoreCase("money")) {
				value = arr[i][5];
				value = IncString.formatDouble(value, 0.0) + "";
			}
			MH.set(cname, value);
		}
		return MH;
	}

	/**
	 * Columns: 0 itemID, 1 valueType, 2 templeID, 3 StringValue, 4 moneyValue, 5 flag, 6
	 * itemCname.
	 */
	public String[][] getOneManValue(int Man_ID) {
		String sql = "select itemID,valueType,templeID,StringValue,moneyValue,flag,itemCname from " + tabName + " where userid=" + Man_ID + " and monthFlag=" + month;
		return op.queryRowAndCol(sql);
	}

	/**
	 * 更新某一员工某月的工资数据信息
	 * 
	 * @param Man_ID 进行更新的员工
	 */
	public void updateMonthSalary(int Man_ID, HttpServletRequest request) throws Exception {
		// A negative parentid falls back to the employee's default salary set. If that is still
		// negative, nothing happens. Rows must exist before updateValuesFromRequest runs, because
		// it returns when the employee has no rows.
		int parentid = Parm.iVar(request, "parentid");
		if (parentid < 0) {
			HRMset set = new HRMset(pool);
			parentid = set.getDefaultSalarySetOfMan(Man_ID);
		}
		if (parentid < 0)return;
		initAllMonthSalary(Man_ID, parentid);
		updateValuesFromRequest(Man_ID, parentid, request);
	}

	/**
	 * 更新某一员工某月的奖金数据信息
	 * 
	 * @param Man_ID 进行更新的员工
	 */
	public void updateMonthJJ(int Man_ID, HttpServletRequest request) throws Exception {
		// Falls back to the single bonus template given by HrmVar.JJTempleFlag.
		int parentid = Parm.iVar(request, "parentid");
		if (parentid < 0) {
			HRMset set = new HRMset(pool);
			parentid = set.getJJTemple(HrmVar.JJTempleFlag);
		}
		if (parentid < 0)return;
		initAllMonthJJ(Man_ID, parentid);
		updateValuesFromRequest(Man_ID, parentid, request);

	}

	/**
	 * The request parameter for a row is valueType + "_field_" + parentid + "_" + itemID, for
	 * example money_field_5_12. That is the same shape getValueFromCurTab builds, so a form
	 * prefilled from it posts back matching names. Rows with flag 0 are calculated items and take
	 * no input; a null flag counts as 1 here. Only values that differ from the stored text are
	 * written. sumUp then recomputes the calculated items from the new inputs.
	 */
	private void updateValuesFromRequest(int Man_ID, int parentid, HttpServletRequest request) throws Exception {
		MyHash itemValue = new MyHash();
		String[][] curValues = getValueArrFromCurTab(Man_ID);
		if (curValues == null)return;
		String[][] arr = null;
		String tempValue = "";
		String dataType = "";
		for (int i = 0; i < curValues.length; i++) {
			String varName = "[" + curValues[i][6].trim() + "]";
			String itemField = curValues[i][1].trim() + "_field_" + parentid + "_" + curValues[i][0].trim();
			dataType = curValues[i][1];
			int flag = IncString.formatNull(curValues[i][5], 1);
			if (flag == 0) {
				String[][] newArr = new String[1][curValues[i].length];
				newArr[0] = curValues[i];
				arr = IncString.copyArray(arr, newArr);
			} else {
				// money rows compare against moneyValue (column 4); other rows compare against
				// StringValue (column 3).
				if (dataType.equals("money")) {
					tempValue = curValues[i][4].trim();
				} else {
					tempValue = curValues[i][3].trim();
				}
				itemValue.set(varName, IncString.formatNull(tempValue));
				String val = Parm.sVar(request, itemField);
				String updateFieldName = "StringValue";
				if (dataType.equalsIgnoreCase("money")) {
					// Money input is normalized through formatDouble before the comparison, so an
					// unparsable value is compared and stored as 0.0.
					val = IncString.formatDouble(val, 0.0) + "";
					updateFieldName = "moneyValue";
				}
				if (!tempValue.equals(val)) {
					// 只更新修改过的信息
					String sqlVal = val == null ? null : val.replace("'", "''");
					String sql = "update " + tabName + " set " + updateFieldName + "='" + sqlVal + "' where userid=" + Man_ID + " and monthFlag=" + month + " and itemid=" + curValues[i][0].trim();
					op.ExecSql(sql);
					itemValue.set(varName, IncString.formatDouble(val, 0.0) + "");
				}
			}
		}
		sumUp(Man_ID);
	}

	/**
	 * Prefix test on the lowercased, trimmed name. For setId 3, "SubSet_3_x" matches, and so does
	 * "subset_31".
	 */
	public boolean isTempleField(int setId, String fieldName) {
		int i = fieldName.toLowerCase().trim().indexOf("subset_" + setId);
		return i == 0;
	}

	/**
	 * Runs every element's toString as one statement in a single transaction on a connection taken
	 * from ConnectionPool.getPool(). On failure it logs, tries to roll back, and rethrows as
	 * RuntimeException. The transaction is closed in every case.
	 */
	public void doUpdate(Object[] sqlArr) {
		MyTransaction myTran = new MyTransaction(curPool);
		String sql = "";
		try {
			PreparedConnection pcon = ConnectionPool.getPool().getConnection();
			myTran.init(pcon.getConnection());
			myTran.begin();
			for (int i = 0; i < sqlArr.length; i++) {
				myTran.addStmt(sqlArr[i].toString());
			}
			myTran.ExecTrans();
			myTran.commit();

		} catch (Exception e) {
			Log.error(" 更新用户工资数据出错 " + e);
			try {
				myTran.rollback();
			} catch (Exception ex) {
				Log.error(" 无法完成事务回滚" + ex);
			}
			throw new RuntimeException(e);
		} finally {
			myTran.close();
		}
	}

	/**
	 * The template is taken from the first row's templeID, and an empty hash is returned when
	 * there are no rows or that id is below 1. Only rows with a nonzero flag are loaded, keyed by
	 * itemCname; a null flag counts as 0 here. Calculated items therefore enter the hash only as
	 * caculateSumFields computes them.
	 */
	private MyHash loadValueHash(int man_ID) {
		// 获得 templeID,itemCname,flag,valueType,StringValue,moneyValue
		String sql = "select templeID,itemCname,flag,valueType,StringValue,moneyValue from " + tabName + " where userid=" + man_ID + " and monthFlag=" + month;
		String[][] arr = op.queryRowAndCol(sql);
		MyHash valHash = new MyHash();
		if (arr == null || arr.length == 0)return valHash;
		int parentid = IncString.formatNull(arr[0][0], 0);
		if (parentid < 1)return valHash;
		valHash.set("parentid", parentid + "");
		MyHash caculatefieldHash = new MyHash();
		for (int j = 0; j < arr.length; j++) {
			int flag = IncString.formatNull(arr[j][2], 0);
			String valueType = arr[j][3];
			String StringValue = arr[j][4];
			String moneyValue = arr[j][5];
			String itemCname = arr[j][1];
			if (flag == 0) {
				caculatefieldHash.set(itemCname, "1");
			} else {
				String value = "";
				if (valueType.equalsIgnoreCase("money")) {
					value = moneyValue;
				} else {
					value = StringValue;
				}
				valHash.set(itemCname, value);
			}
		}
		return valHash;
	}

	/**
	 * 更新某一员工某月的工资统计计算信息
	 * 
	 * @param man_ID 进行更新的员工
	 */
	public void sumUp(int man_ID) throws Exception {
		// Throws when the employee has no rows for the month or the first row has no valid
		// template.
		MyHash valHash = loadValueHash(man_ID);

		int parentid = IncString.formatInt(valHash.get("parentid"));
		if (parentid < 1)throw new Exception("统计错误(" + parentid + ")");
		String s_templeID = parentid + "";
		Object obj = allNotNeedCaculateField.get((Object) s_templeID);
		String[][] ItemArr = null;
		String[] sarr = null;
		// On the first sight of a template, getSortedCaculate fills NoSortItemArr and
		// sortedCaculateFieldStr. Both are cached so later employees on the same template skip
		// that work.
		if (obj == null) {
			FormulaOfTemple FT = new FormulaOfTemple(parentid, curPool);
			FT.getSortedCaculate();
			ItemArr = FT.NoSortItemArr;
			allNotNeedCaculateField.set(s_templeID, ItemArr);
			String sortedCaculateFieldStr = FT.sortedCaculateFieldStr;
			sarr = Md5.split(sortedCaculateFieldStr, ",");
			allNeedCaculateField.set(s_templeID, sarr);
		} else {
			ItemArr = (String[][]) obj;
			sarr = (String[]) allNeedCaculateField.get((Object) s_templeID);
		}

		caculateSumFields(sarr, ItemArr, man_ID, parentid, valHash);
	}

	/**
	 * Walks the indexes in order; for example "3,7" computes item 3 before item 7. Each formula is
	 * turned into code with valHash as its variables and evaluated as a double. The result is
	 * written to moneyValue by itemCname and also put into valHash, so later items in the order
	 * see it. A failing item is logged and keeps its stored value, and the loop goes on.
	 */
	private void caculateSumFields(String[] sarr, String[][] ItemArr, int man_ID, int parentid, MyHash valHash) {
		String newStr = "";
		if (sarr == null)return;
		for (int k = 0; k < sarr.length; k++) {
			int cur = IncString.formatInt(sarr[k]);
			// Entries that parse below 0 are skipped.
			if (cur < 0)continue;
			String itemCname = ItemArr[cur][6];
			String formula = ItemArr[cur][3];
			Formula fu = new Formula(pool);
			fu.ManID = man_ID;
			fu.gzStd = parentid;
			fu.isTongJi = true;
			fu.vars = valHash;
			try {
				String code = fu.getLastCode(formula);
				String moneyV =  evalAsDouble(code)+"";
				String sql = "update " + tabName + " set moneyValue=" + moneyV + " where userid=" + man_ID + " and monthFlag=" + month + " and itemCname='" + itemCname + "'";

				op.ExecSql(sql);
				valHash.set(itemCname, moneyV);
			} catch (Exception ex) {
				Log.error(itemCname + "：" + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Recomputes every employee with rows this month. A user listed with two templates is
	 * processed once per pair. The cached arrays come from the row's template, but the formulas
	 * get the template from loadValueHash's first row. Users without a valid template are skipped
	 * rather than thrown.
	 */
	public void sumUp() throws Exception {
		String[][] Users = op.queryRowAndCol("select distinct userid,templeID  from " + tabName + " where monthFlag=" + month);
		if (Users == null)return;
		for (int i = 0; i < Users.length; i++) {
			int man_ID = IncString.formatInt(Users[i][0]);
			int parentid = IncString.formatInt(Users[i][1]);
			String s_templeID = parentid + "";
			Object obj = allNotNeedCaculateField.get((Object) s_templeID);
			String[][] ItemArr = null;
			String[] sarr = null;
			if (obj == null) {
				FormulaOfTemple FT = new FormulaOfTemple(parentid, curPool);
				FT.getSortedCaculate();
				ItemArr = FT.NoSortItemArr;
				allNotNeedCaculateField.set(s_templeID, ItemArr);
				String sortedCaculateFieldStr = FT.sortedCaculateFieldStr;
				sarr = Md5.split(sortedCaculateFieldStr, ",");
				allNeedCaculateField.set(s_templeID, sarr);
			} else {
				ItemArr = (String[][]) obj;
				sarr = (String[]) allNeedCaculateField.get((Object) s_templeID);
			}

			MyHash valHash = loadValueHash(man_ID);

			int parentid2 = IncString.formatInt(valHash.get("parentid"));
			if (parentid2 < 1)continue;
			caculateSumFields(sarr, ItemArr, man_ID, parentid2, valHash);
		}
	}

	/**
	 * 循环替换公式中的变量，计算各项目的值
	 */
	private MyHash caculateFormulaValues(String[][] arr, MyHash itemValue, String[][] itemArr, int parentid) throws Exception {
		Formula fu = new Formula(pool);
		int circles = 0;
		MyHash formula = new MyHash();
		// 把itemArr变为Hash,以便更快获取值
		for (int k = 0; k < itemArr.length; k++) {
			String itemID = itemArr[k][1];
			formula.set(itemID, itemArr[k][3]);
		}
		boolean isOK = false;
		while (!isOK) {
			circles++;
			int kk = 0;
			for (int k = 0; k < arr.length; k++) {
				String itemID = arr[k][0];
				String curFormula = formula.get(itemID);
				boolean isStop = false;
				while (!isStop) {
					kk++;
					if (kk > 1000)break; // 防止死循环
					try {
						curFormula = replaceFirstVar(itemValue, curFormula);
					} catch (Exception ex) {
						String msg = ex.getMessage();
						if (msg != null && msg.equals("1")) {
							throw new Exception(itemID + "的公式有错!!! " + curFormula);
						}
						if (msg != null && msg.equals("2")) {
							isStop = true;
						}
					}
					formula.set(itemID, curFormula);
					if (curFormula.indexOf("[") == -1) {
						isStop = true;
					}
				}
				if (curFormula.indexOf("[") == -1) {
					try {
						double varValue = getNumCode(curFormula);
						String varName = "[" + arr[k][6].trim() + "]";
						itemValue.set(varName, varValue + "");
					} catch (Exception ex) {
						throw new Exception(ex);
					}
				}
			}
			isOK = true;
			// 判断是否完成了所有项目的值的计算
			for (int k = 0; k < arr.length; k++) {
				String itemID = arr[k][0];
				String varName = "[" + arr[k][6].trim() + "]";
				String ValueOfItem = itemValue.get(varName);
				if (ValueOfItem == null || ValueOfItem.equals("")) {
					isOK = false;
				}
			}
			if (circles > 100)isOK = true;
		}
		return itemValue;
	}

	/**
	 * Looks up the first bracketed span exactly as cut out, matching keys stored in the "[name]"
	 * form. Returns the formula unchanged when no span is found or locating fails. Throws "2" when
	 * the variable has no value yet.
	 */
	private String replaceFirstVar(MyHash itemValue, String curFormula) throws Exception {
		int[] jj = null;
		try {
			jj = getBeginAndEndOfSpecialSign(0, curFormula, "[", "]");
		} catch (Exception ex) {
		}
		if (jj == null)return curFormula;
		String varName = curFormula.substring(jj[0], jj[1]); // 公式中存在的变量名
		String val = itemValue.get(varName); // 变量对应的值
		if (val == null || val.equals(""))throw new Exception("2");
		curFormula = IncString.str_Replace(curFormula, varName, val);
		return curFormula;
	}

	/**
	 * 获得所有项目的值
	 * 
	 * @param ManID
	 * 用户ID
	 * @return 该员工当月所有项目的值
	 */
	public String[][] getValueArrFromCurTab(int ManID) {
		// Same column order as getOneManValue; updateValuesFromRequest depends on it.
		String sql = " select itemID,valueType,templeID,StringValue,moneyValue,flag,itemCname from " + tabName + " where userid=" + ManID + " and monthFlag=" + month;
		return op.queryRowAndCol(sql);
	}

	/**
	 * Keys are valueType_field_templeID_itemID, set ignoring case, plus "templeID" from the first
	 * row. With three rows or fewer the hash stays empty.
	 */
	public MyHash getValueFromCurTab(int ManID) {
		MyHash mh = new MyHash();
		String[][] arr = getValueArrFromCurTab(ManID);
		if (arr != null && arr.length > 3) {
			for (int i = 0; i < arr.length; i++) {
				String itemField = arr[i][1] + "_field_" + arr[i][2] + "_" + arr[i][0];
				String valueType = IncString.formatNull(arr[i][1]);
				String val = "";
				if (valueType.equalsIgnoreCase("money")) {
					val = arr[i][4];
				} else {
					val = arr[i][3];
				}
				mh.setIgnoreCase(itemField, val);
			}
			mh.set("templeID", arr[0][2]);
		}
		return mh;
	}

	/**
	 * 得到某一部门的所有员工
	 * 
	 * @param deptID
	 */
	public String[][] getManArr(int set_ID, int deptID) {
		// A set_ID above 0 limits the result to employees whose ngw equals it.
		String sql = "select id,name from " + tab.get("UserInfo", "runadmin") + "  where dept_ID=" + deptID;
		if (set_ID > 0) {
			sql = sql+" and (ngw=" + set_ID + ") ";
		}
		return op.queryRowAndCol(sql);
	}

	/**
	 * 得到某一工资标准的参数项目数组
	 * 
	 * @param set_ID
	 */
	public static String[][] getItemArr(int set_ID, Object pool) {
		return getItemArr(set_ID, new BaseDataOP(pool));
	}
	/**
	 * Public and mutable; changing it changes the columns every getItemArr call returns, and the
	 * indexes above rely on them.
	 */
	public static String queryField=HrmVar.queryField;
	public static String[][] getItemArr(int set_ID, BaseDataOP op) {
		String sql = "select "+queryField+" from " + tab.get("HRMFieldItem", "runInfo") + " where parentid=" + set_ID + " order by tabindex";
		return op.queryRowAndCol(sql);
	}

	public String[][] getItemArr(int set_ID) {
		return getItemArr(set_ID, pool);
	}

	/**
	 * 得到模板中的一个子集中某一员工的所有值
	 * 
	 * @param set_ID
	 * @param Man_ID
	 */
	public MyHash getTempleAllSetAllValue(int set_ID, int Man_ID) {
		String setTab = tab.get("subset_" + set_ID, "runinfo");
		return new RowBean("select * from " + setTab + " where userid=" + Man_ID, op).Vals;
	}

	/**
	 * Mode "2" items hold a code key. Each key is replaced in vals, in place, by its name from
	 * resourceinfo; blank keys are left alone.
	 */
	private MyHash resolveCodeValues(String[][] allItem, int set_ID, MyHash vals) {
		if (allItem == null)return new MyHash();
		for (int i = 0; i < allItem.length; i++) {
			String type = allItem[i][2];
			if (type == null || !type.equals("2"))continue; // 不是代码的项目不处理
			String itemField = allItem[i][0] + "_field_" + set_ID + "_" + allItem[i][1];
			String tempVal = vals.get(itemField);
			if (tempVal == null || tempVal.trim().equals(""))continue;
			tempVal = op.querySingleData("select name from resourceinfo where codekey ='" + tempVal + "'");
			tempVal = IncString.formatNull(tempVal);
			vals.set(itemField, tempVal);

		}
		return vals;
	}

	/**
	 * Writes one row per item. Mode 4 items are evaluated from formulas whose variables are the
	 * values already set in this loop. Other items are read from the subset row, with a missing
	 * value becoming "0". flag is 1 when isFinish says the item has no unresolved references.
	 * Money rows keep moneyValue and leave the text blank. Other rows store text with moneyValue
	 * "0", so a text "0" or "0.00" is stored as ''.
	 */
	private void insertSetValues(int Man_ID, int set_ID, String[][] allItem, boolean[] isFinish) throws Exception {
		MyHash vals = getTempleAllSetAllValue(set_ID, Man_ID); // 得到当前修改的模板所有对应数据
		resolveCodeValues(allItem, set_ID, vals);
		MyHash isSetValue = new MyHash(); // 存储被设置过的值
		if (allItem == null || allItem.length == 0)return;
		String val = "0.00";
		for (int i = 0; i < allItem.length; i++) {
			boolean isOK = isFinish[i];
			String[] templeArr = allItem[i];
			String itemFieldName = templeArr[6];
			String itemField = templeArr[0] + "_field_" + set_ID + "_" + templeArr[1];
			String code = getItemCode(templeArr, Man_ID, isSetValue);
			int mode = IncString.formatInt(templeArr[2]);
			int flag = 0; // 0表示未完成运算
			if (isOK) {
				flag = 1; // 该下标对应的公式项目已完成运算
			}
			if (mode != 4) {
				val = vals.getIgnoreCase(itemField);
				if (val == null || val.trim().equals(""))val = "0";
			} else {
				try {
					if (code != null && !code.trim().equals(""))
						val = evalAsDouble(code) + "";
					else
						val = "0.00";
				} catch (Exception ex) {
					Log.error(ex);
					throw ex;
				}
			}
			isSetValue.set(itemFieldName, val);
			String dataType = allItem[i][0];
			String stringValue = val;
			String MoneyValueStr = val;
			MoneyValueStr = IncString.formatDouble(MoneyValueStr, 0.0) + "";
			if (dataType.equalsIgnoreCase("money")) {
				stringValue = "";
			} else {
				if (stringValue.equals("0.00") || stringValue.equals("0"))stringValue = "";
				MoneyValueStr = "0";
			}
			String sql = "insert into " + tab.get(tabNameNodb, "runinfo") + "(MonthFlag,userID,templeID,itemID,itemCname,flag,valueType,stringValue,MoneyValue) values(" + month + "," + Man_ID + "," + set_ID + "," + allItem[i][1] + ",'" + allItem[i][6] + "'," + flag + ",'" + dataType + "','" + stringValue.replace("'", "''") + "','" + MoneyValueStr + "'" + ")";
			op.ExecSql(sql);
		}
	}

	/**
	 * Only mode 4 items produce code; every other mode returns "". Column 5 supplies the set id
	 * given to Formula.
	 */
	private String getItemCode(String[] templeArr, int Man_ID, MyHash vals) throws Exception {
		int set_ID = IncString.formatInt(templeArr[5]);
		if (templeArr == null)return null;
		String code = "";
		int mode = IncString.formatInt(templeArr[2]);
		if (mode == 4) {
			String formula = templeArr[3];
			Formula fu = new Formula(pool);
			fu.ManID = Man_ID;
			fu.gzStd = set_ID;
			fu.isTongJi = true;
			fu.vars = vals;
			try {
				code = fu.getLastCode(formula);
			} catch (Exception ex) {
				throw ex;
			}
		}
		return code;
	}

	/**
	 * Copies the previous month's rows into the current month. January reads December from the
	 * previous year's table, creating that table if missing. Only IDs above 10000 limit the copy
	 * to one user; smaller values copy every user.
	 */
	public void InheritValue(int Man_ID) {
		int PriorMonth = month - 1;
		String curTab = tabName;
		String priorTab = tabName;
		if (PriorMonth < 1) {
			PriorMonth = 12;
			createTableIfAbsent(tabPrefix + "" + (year - 1));
			priorTab = tab.get(tabPrefix + "" + (year - 1), "runinfo");
		}
		String sql = "insert into " + curTab + "(MonthFlag,userID,templeID,itemID,itemCname,flag,valueType,stringValue,MoneyValue) " + "select " + month + ",userID,templeID,itemID,itemCname,flag,valueType,stringValue,MoneyValue" + " from " + priorTab + " where MonthFlag=" + PriorMonth;
		if (Man_ID > 10000)sql += " and userID=" + Man_ID;
		op.ExecSql(sql);
	}

	/**
	 * Does nothing when set_ID is below 1 or the employee already has rows for this month.
	 */
	public void initAllMonthSalary(int Man_ID, int set_ID) throws Exception {
		String sql = "select MonthFlag from " + tabName + " where monthFlag=" + month + " and userid=" + Man_ID;
		if (set_ID < 1)return;
		if (op.querySingleData(sql) == null) {
			String[][] Users = new String[1][2];
			Users[0][0] = Man_ID + "";
			Users[0][1] = set_ID + "";
			insertUsersMonthData(Users);
		}
	}

	/**
	 * The set_ID argument is not read; the bonus template from HrmVar.JJTempleFlag is always used.
	 */
	public void initAllMonthJJ(int Man_ID, int set_ID) throws Exception {
		String sql = "select MonthFlag from " + tabName + " where monthFlag=" + month + " and userid=" + Man_ID;
		if (op.querySingleData(sql) == null) {
			String[][] Users = new String[1][2];
			HRMset set = new HRMset(curPool);
			int jjSet = set.getJJTemple(HrmVar.JJTempleFlag);
			Users[0][0] = Man_ID + "";
			Users[0][1] = jjSet + "";
			insertUsersMonthData(Users);
		}
	}

	/**
	 * With delFlag 1 this month's rows are deleted and rebuilt. Otherwise it returns as soon as
	 * any row exists. Users are the distinct user IDs in the bonus template's subset table.
	 */
	public void initAllMonthJJ() throws Exception {
		String sql = "";
		if (delFlag == 1) {
			sql = "delete from " + tabName + " where monthFlag=" + month;
			op.ExecSql(sql);
		} else {
			sql = "select MonthFlag from " + tabName + " where monthFlag=" + month;
			if (op.querySingleData(sql) != null)return;
		}
		HRMset set = new HRMset(curPool);
		int jjSet = set.getJJTemple(HrmVar.JJTempleFlag);
		sql = "select distinct(UserId) from " + tab.get("subset_" + jjSet, "runinfo");
		String[] UserArr = op.queryColumn(sql);
		if (UserArr != null && UserArr.length > 0) {
			int Len = UserArr.length;
			String[][] Users = new String[Len][2];
			for (int i = 0; i < Len; i++) {
				Users[i][0] = UserArr[i];
				Users[i][1] = jjSet + "";
			}
			insertUsersMonthData(Users);

		}
	}

	/**
	 * Same delete or skip rule as the bonus version. Each user's ngw is their salary template, and
	 * dept_ID -1 excludes users.
	 */
	public void initAllMonthSalary() throws Exception {
		String sql = "";
		if (delFlag == 1) {
			sql = "delete from " + tabName + " where monthFlag=" + month;
			op.ExecSql(sql);
		} else {
			sql = "select MonthFlag from " + tabName + " where monthFlag=" + month;
			if (op.querySingleData(sql) != null)return;
		}
		String errorInfo = "";
		String[][] Users = op.queryRowAndCol("select id,ngw from " + tab.get("UserInfo", "runadmin") + " where dept_ID<>-1 and ngw>0");
		if (Users == null)return;
		insertUsersMonthData(Users);
	}

	/**
	 * Each row is {userId, templateId}. A template's sorted items are cached after the first
	 * successful setup. If setup fails, the error is noted once and that user is skipped, and the
	 * next user on the template retries setup. Per-user insert errors are collected with the
	 * user's name, so one failure does not stop the rest. The combined text is thrown at the end.
	 */
	private void insertUsersMonthData(String[][] Users) throws Exception {
		HRMset set = new HRMset(pool);
		set.getDefaultSalarySet();
		MyHash setHash = new MyHash();
		MyHash setIsFinish = new MyHash();
		int tempSetID = 0;
		String[][] allItem = null;
		boolean[] isFinish = null;
		int UsersLen = Users.length;
		String errorInfo = "";
		for (int k = 0; k < UsersLen; k++) {
			int Man_ID = IncString.formatInt(Users[k][0]);
			// 得到当前用户的工资标准
			int set_ID = IncString.formatInt(Users[k][1]);
			if (set_ID < 1) {
				continue;
			}
			// 判断当前工资标准的项目是否已经存在
			String tempS = set_ID + "";
			Object obj = setHash.get((Object) tempS);
			if (obj == null) {
				try {
					FormulaOfTemple FT = new FormulaOfTemple(set_ID, curPool);
					String[][] sortedCaculateArr = FT.getSortedCaculate();
					isFinish = isFinishCaculate(sortedCaculateArr);
					if (sortedCaculateArr != null) {
						setHash.set(set_ID + "", sortedCaculateArr);
					}
					if (isFinish != null)setIsFinish.set(set_ID + "", isFinish);
				} catch (Exception ex) {
					if (isDisplayErrorSet.get(set_ID + "").equals("")) {
						errorInfo += ex.getMessage();
						isDisplayErrorSet.set(set_ID + "", "1");
					}
					continue;
				}
			}
			allItem = (String[][]) setHash.get((Object) tempS);
			isFinish = (boolean[]) setIsFinish.get((Object) tempS);
			isFinish = isFinishCaculate(allItem); // 判断项目是否可以计算
			try {
				insertSetValues(Man_ID, set_ID, allItem, isFinish);
			} catch (Exception ex) {
				String name = SqlSet.UserCname(Man_ID, op);
				errorInfo += name + "：" + ex.getMessage() + "<br>";
			}
		}
		if (!errorInfo.equals("")) {
			throw new Exception(errorInfo);
		}
	}

	/**
	 * cname must include the brackets, for example "[基本]", to match.
	 */
	private int indexOfItemByCname(String[][] allItem, String cname) {
		for (int k = 0; k < allItem.length; k++) {
			String tempCname = "[" + allItem[k][6] + "]";
			if (tempCname != null && tempCname.equals(cname)) { return k; }
		}
		return -1;
	}

	// 判断项目是否可以直接统计计算
	public boolean[] isFinishCaculate(String[][] allItem) {
		if (allItem == null)
			return null;
		boolean[] returnB = new boolean[allItem.length];
		for (int i = 0; i < allItem.length; i++) {
			String formula = allItem[i][3];
			try {
				returnB[i] = isFormulaResolvable(allItem, formula);
			} catch (Exception ex) {
				Log.error(ex + "（" + formula + "）");
			}

		}
		return returnB;
	}

	// 判断该公式能否计算
	private boolean isFormulaResolvable(String[][] allItem, String Exp) throws Exception {
		if (allItem == null)return true;
		int circle = 0;
		String firstOtherSet = "";
		int p$ = Exp.indexOf("$[");
		while (p$ != -1) {
			circle++;
			if (circle > 100)break;
			try {
				firstOtherSet = getFirstOtherSet(Exp);
			} catch (Exception ex) {
				throw ex;
			}
			if (Exp.length() < firstOtherSet.length())return false;
			Exp = IncString.str_Replace(Exp, firstOtherSet, "0");
			p$ = Exp.indexOf("$[");
		}
		int pKH = Exp.indexOf("[");
		if (pKH == -1)return true;
		return false;
	}

	/**
	 * The column layout comes from MonthSalaryTemple (Commons.MonthSalaryTempleArr).
	 */
	private void createTableIfAbsent(String tabNodb) {
		if (!op.ifExistsTab(tabNodb, "runinfo")) {
			String sql = Constants.BuildCreateTabSql(tab.get(tabNodb, "runinfo"), MonthSalaryTemple);
			op.ExecSql(sql);
		}
	}

	public String MonthSalaryTemple[][] = Commons.MonthSalaryTempleArr;

	/**
	 * Prints a fixed string; the class does no work from the command line.
	 */
	public static void main(String args[]) {
		System.out.println("nishishiui");
	}
}
