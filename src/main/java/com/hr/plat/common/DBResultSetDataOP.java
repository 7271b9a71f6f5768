/*
 * Reads, saves and deletes document data that is described by XML, either as one result set or as
 * a list of result sets where the first is the master and the rest are details. Reading goes
 * through queryRows. It turns "cx_" request parameters into filter conditions and asks the bean or
 * beans for SQL. It fills ${var} placeholders through parseVars, runs the query through HrDB,
 * paged or not, and turns each row into a MyHash keyed "tab_<resultset>.<field>", adding
 * user-defined fields along the way. Saving and deleting write the master row first and then
 * rewrite or remove the detail rows through foreign-key relationships. setPool and
 * setDocEventManager must be called first, since saveRecord and deleteData use hrdb and
 * docEventManager without null checks.
 */
package com.hr.plat.common;

import bsh.Interpreter;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;

public class DBResultSetDataOP {

	/**
	 * Source of the HttpServletRequest; it is handed to each bean before the bean formats table
	 * names or SQL.
	 */
	private DocumentEventManager docEventManager;

	/**
	 * Set only by the type-1 constructors; any other type sets resultSetList instead, so the
	 * methods below branch on whichever one is non-null.
	 */
	private DBResultSetBean singleResultSet = null;

	private DBResultSetListBean resultSetList = null;

	/**
	 * Built lazily by getDBFieldArray and then cached; each entry is {qualified key, field column
	 * 1, field column 2}.
	 */
	private String[][] dbFieldArray;

	private HrDB hrdb = null;

	/**
	 * Set by queryRows: the total from HrDB in paged mode, the number of rows returned otherwise.
	 */
	private int rowLen;

	/**
	 * Set by queryRows: the page total from HrDB in paged mode, always 1 in unpaged mode.
	 */
	private int pageLen;

	/**
	 * Last source that parseVars checks for a variable; values that look like expressions are run
	 * through the interpreter first.
	 */
	private MyHash varValueHash = null;

	/**
	 * One BeanShell interpreter, created on first need and reused, so variables bound by putVar
	 * are still set when evalVar later evaluates the script.
	 */
	private Interpreter interpreter = null;

	/**
	 * Collects HUIZONG_ values across every row of one query; queryRows resets it and copies it
	 * into all rows at the end.
	 */
	private MyHash userDefineHash = null;

	/**
	 * Non-null only while parseUserDefinField handles one field whose type is "sql"; it is reset
	 * to null right after.
	 */
	private MyHash sqlVarHash = null; // sql类型自定义字段中行字段的值，作为语句参数传入

	public void setPool(Object pool) {
		hrdb = new HrDB(pool);
	}

	public void setVarValueHash( MyHash varsHash ) {
		this.varValueHash = varsHash;
	}
	public MyHash getVarValueHash( ) {
		return varValueHash;
	}

	public String[][] getDBFieldArray() {
		// Computed once; later calls return the cached array even if the beans change.
		if (dbFieldArray == null) {
			if (singleResultSet != null) {
				dbFieldArray = buildFieldArray(singleResultSet);
			} else if (resultSetList != null) {
				DBResultSetBean[] rsBean = resultSetList.getResultSets();
				int rsLen = rsBean.length;
				for (int i = 0; i < rsLen; i++) {
					// Result sets are appended in list order, and queryRows maps result column j
					// to entry j, so this order must match the column order of the generated
					// select.
					dbFieldArray = IncString.copyArray(dbFieldArray,
							buildFieldArray(rsBean[i]));
				}
			}
		}
		return dbFieldArray;
	}

	public int getRowLen() {
		return rowLen;
	}

	public int getPageLen() {
		return pageLen;
	}

	public DBResultSetBean getDbresultbean() {
		return this.singleResultSet;
	}

	public DBResultSetListBean getDbresultsetlistbean() {
		return resultSetList;
	}

	public HrDB getHrdb() {
		return hrdb;
	}

	public MyHash[] getRowData(int rows, int pageNum) throws Exception {
		// Both arguments must be positive to get a paged query; any other value falls back to the
		// unpaged query.
		return queryRows(rows, pageNum);
	}

	public MyHash[] getRowData() throws Exception {
		// -1 forces the unpaged branch of queryRows, which returns every matching row.
		return queryRows(-1, -1);
	}

	public void deleteData(){
		HttpServletRequest request = docEventManager.getDocContex()
				.getHttpServletRequest();
		String appPrimaryKey = request.getParameter("appPrimaryKey");
		// Single result set: removes only the row whose primary key equals the appPrimaryKey
		// request parameter.
		if (singleResultSet != null) {
			singleResultSet.setDocEventManager(docEventManager);
			String tablename = singleResultSet.formatTableName();
			String tableId = singleResultSet.getTableId();
			TableBean tableBean = TableBean.buildTableBean(tableId, hrdb);
			String sql = "delete from " + tablename
					+ " where " + tableBean.getPrimaryKey() + "='"
					+ escapeSql(appPrimaryKey) + "'";
			hrdb.ExecSql(sql);
		}else if (resultSetList != null) {
			resultSetList.setDocEventManager(docEventManager);
			DBResultSetBean[] rsBean = resultSetList.getResultSets();
			int rsLen = rsBean.length;
			MyHash masterValueHash = new MyHash();// 主表外键字段值
			// Index 0 is the master; every later index is a detail linked to it through its
			// relationship's foreign-key array.
			for (int i = 0; i < rsLen; i++) {
				rsBean[i].setDocEventManager(docEventManager);
				String tablename = rsBean[i].formatTableName();
				if (i == 0) {
					String tableId = rsBean[i].getTableId();
					TableBean tableBean = TableBean.buildTableBean(tableId, hrdb);
					String sql = "delete from " + tablename
							+ " where " + tableBean.getPrimaryKey() + "='"
							+ escapeSql(appPrimaryKey) + "'";
					// Master key values are read into masterValueHash before the master row is
					// deleted, because the detail deletes below need them and the row is gone
					// afterwards.
					String masterWhere = " from " + tablename + " where "
							+ tableBean.getPrimaryKey() + "='"
							+ escapeSql(appPrimaryKey) + "'";
					// For every detail's relationship, column 0 of each foreign-key entry names a
					// master column whose current value is fetched with one single-value query.
					for (int j = 1; j < rsLen; j++) {
						RsRelationship masterRel = resultSetList
								.getRelationShip(rsBean[j].getResultSetEname());
						String[][] masterFks = (masterRel == null ? null : masterRel.getFkArray());
						for (int n = 0; masterFks != null && n < masterFks.length; n++) {
							masterValueHash.set(masterFks[n][0], IncString.formatNull(hrdb
									.querySingleData("select " + masterFks[n][0] + masterWhere)));
						}
					}
					hrdb.ExecSql(sql);
				} else {
					// 获取子单外键关系
					RsRelationship relationshipop = resultSetList
							.getRelationShip(rsBean[i].getResultSetEname());
					// A detail with no relationship is left untouched.
					if (relationshipop != null) {
						String sql = "delete from " + tablename + " where ";
						String[][] foreignKeys = relationshipop.getFkArray();
						for (int n = 0; n < foreignKeys.length; n++) {
							String masterkey = foreignKeys[n][0];
							// Column 2 of a foreign-key entry is the detail column; it must equal
							// the master value read above, and several entries are joined with
							// "and".
							String slavekey = foreignKeys[n][2];
							if (n == 0) {
								sql += slavekey + "='" + escapeSql(masterValueHash.get(masterkey)) + "'";
							} else {
								sql += " and " + slavekey + "='" + escapeSql(masterValueHash.get(masterkey)) + "'";
							}
						}
						hrdb.ExecSql(sql);
					}
				}
			}
		}
	}
	// 保存主对象数据
	public String saveData() throws Exception{
		String appPrimaryKey = null;
		if (singleResultSet != null) {
			singleResultSet.setDocEventManager(docEventManager);
			appPrimaryKey = saveRecord(singleResultSet).get("appPrimaryKey");
		} else if (resultSetList != null) {
			resultSetList.setDocEventManager(docEventManager);

			DBResultSetBean[] rsBean = resultSetList.getResultSets();
			int rsLen = rsBean.length;
			MyHash masterFieldvaluehash = new MyHash();// 主表数据

			for (int i = 0; i < rsLen; i++) {
				rsBean[i].setDocEventManager(docEventManager);
				// The master is saved first so that its saved values (only the non-blank ones) are
				// available to fill the detail foreign keys.
				if (i == 0) {
					masterFieldvaluehash = saveRecord(rsBean[i]);
					appPrimaryKey = masterFieldvaluehash.get("appPrimaryKey");
				} else {
					// 获取子单外键关系
					RsRelationship relationshipop = resultSetList
							.getRelationShip(rsBean[i].getResultSetEname());
					if (relationshipop != null) {
						MyHash foreignKeysValueHash = new MyHash();
						String[][] foreignKeys = relationshipop.getFkArray();
						// Maps each detail column (entry column 2) to the master value of entry
						// column 0, e.g. {"dept_id","x","master_id"} with master dept_id "5" gives
						// master_id "5".
						for (int n = 0; n < foreignKeys.length; n++) {
							String masterkey = foreignKeys[n][0];
							String slavekey = foreignKeys[n][2];
							foreignKeysValueHash.set(slavekey,
									masterFieldvaluehash.get(masterkey));
						}
						// Passing i, which is never 0 here, makes saveRecord treat the detail rows
						// as new rows and replace the existing ones.
						saveRecord(rsBean[i], i, foreignKeysValueHash);
					}
				}

			}
		}
		return appPrimaryKey;
	}

	private MyHash saveRecord(DBResultSetBean singleresultbean) {
		return saveRecord(singleresultbean, 0, null);
	}

	/**
	 * rstype 0 saves one master or single row, either inserted or updated; any other value saves
	 * many detail rows by deleting the old rows that match the foreign keys and inserting the
	 * posted ones. Returns the saved non-blank values, plus appPrimaryKey for rstype 0. For a
	 * detail with no usable foreign key it returns null and writes nothing.
	 */
	private MyHash saveRecord(DBResultSetBean singleresultbean, int rstype,
			MyHash foreignKeysValueHash) {

		MyHash fieldvalueHash = new MyHash();
		HttpServletRequest request = docEventManager.getDocContex()
				.getHttpServletRequest();
		String appPrimaryKey = request.getParameter("appPrimaryKey");
		String appPrimaryKeyName = request.getParameter("appPrimaryKeyName");
		// Detail rows are always new; a master is new only when the request has no appPrimaryKey
		// or an empty one.
		boolean isnew = (rstype != 0 || (appPrimaryKey == null || appPrimaryKey
				.equals("")));

		// result fields
		String rsEname = singleresultbean.getResultSetEname();// result ename,用于获取控件的值

		// table
		String tableName = singleresultbean.formatTableName();
		String tableId = singleresultbean.getTableId();

		// 流水号开发
		TableIndex sequence_okmaxop = null;

		// result fields
		String[][] rsField = singleresultbean.getSearchfields();
		int rsFieldLen = rsField.length;

		// controlVals
		String[][] controlValues = null;
		// A master reads one value per field from the parameter "<rsEname>.<field>".
		if (rstype == 0) {
			controlValues = new String[1][rsFieldLen];
			for (int k = 0; k < rsFieldLen; k++) {
				String rsFieldName = rsField[k][0];// field name
				// 获取控件值
				String controlName = rsEname + "." + rsFieldName;
				String controlValue = request.getParameter(controlName);// 字段控件的值
				controlValues[0][k] = controlValue;
			}
		} else {
			// Details read every value of each field parameter; row i takes the i-th value of each
			// field.
			for (int k = 0; k < rsFieldLen; k++) {
				String rsFieldName = rsField[k][0];// field name
				// 获取控件值数组
				String controlName = rsEname + "." + rsFieldName;
				String[] reqValues = request.getParameterValues(controlName);
				int reqValuesLen = (reqValues == null ? 0 : reqValues.length);
				// The table grows to the longest parameter array, so fields with fewer values
				// leave nulls: 3 values for A and 2 for B give 3 rows, and row 2 has B null.
				if (controlValues != null && reqValuesLen > controlValues.length) {
					String[][] grownValues = new String[reqValuesLen][];
					System.arraycopy(controlValues, 0, grownValues, 0, controlValues.length);
					for (int g = controlValues.length; g < reqValuesLen; g++) {
						grownValues[g] = new String[rsFieldLen];
					}
					controlValues = grownValues;
				}
				for (int i = 0; i < reqValuesLen; i++) {
					if (controlValues == null) {
						controlValues = new String[reqValuesLen][rsFieldLen];
					}
					String controlValue = reqValues[i];
					controlValues[i][k] = controlValue;
				}
			}
		}

		int controlValuesLen = (controlValues == null ? 0
				: controlValues.length);
		// table fields
		TableBean tableBean = TableBean.buildTableBean(tableId, hrdb);
		String[][] fieldArray = tableBean.getFields();
		int fieldArrayLen = (fieldArray == null ? 0 : fieldArray.length);
		// 大数据字段
		String[] clobfieldnames = null;
		String[] clobfieldvalues = null;

		// 主外键
		String primaryKeyFieldName = null;
		String primaryKeyValue = null;
		String foreignKeySQL = null;

		// Builds the detail filter from result fields that are foreign keys, except the table's
		// primary key; it is used for the delete before the insert.
		for (int k = 0; k < rsFieldLen; k++) {
			String rsFieldName = rsField[k][0];
			// 处理子明细保存外键
			if (rstype != 0
					&& !tableBean.getPrimaryKey().equals(rsFieldName)
					&& foreignKeysValueHash.containsParmName(rsFieldName)) {
				if (foreignKeySQL == null) {
					foreignKeySQL = rsFieldName + "='"
							+ escapeSql(foreignKeysValueHash.get(rsFieldName)) + "'";
				} else {
					foreignKeySQL += " and " + rsFieldName + "='"
							+ escapeSql(foreignKeysValueHash.get(rsFieldName)) + "'";
				}
			}
		}
		// A detail without any foreign-key column is skipped, so its rows are not wiped out by an
		// unfiltered delete.
		if (rstype != 0 && foreignKeySQL == null) {
			return null;
		}

		for (int line = 0; line < controlValuesLen; line++) {
			for (int k = 0; k < rsFieldLen; k++) {
				// 根据output中字段属性获取tablefield属性
				String rsFieldName = rsField[k][0];
				String controlValue = controlValues[line][k];
				// 对于从表的外键保存主表数据
				if (rstype != 0
						&& foreignKeysValueHash.containsParmName(rsFieldName)) {
					// Posted values of foreign-key columns are replaced by the master's values, so
					// every detail row points to the saved master.
					controlValue = foreignKeysValueHash.get(rsFieldName);
				}

				String ename = null;
				String cname = null;
				String fieldtype = null;
				String fieldlen = null;
				String dotlen = null;
				int nullflag = 1; // 是否允许null
				int validate = 1;
				int primarykey = 0; // 是否为主键
				String datasource = null; // 数据源
				String autofill = null; // 自动赋值

				// Looks up the table metadata row with the same name; its columns 0 to 9 are name,
				// caption, type, length, decimals, nullable flag, validate flag, primary-key flag,
				// data source and autofill.
				for (int i = 0; i < fieldArrayLen; i++) {
					ename = fieldArray[i][0];
					cname = fieldArray[i][1];
					fieldtype = fieldArray[i][2];
					fieldlen = fieldArray[i][3];
					dotlen = fieldArray[i][4];
					nullflag = IncString.formatNull(fieldArray[i][5], 1);
					validate = IncString.formatNull(fieldArray[i][6], 1);
					primarykey = IncString
							.formatNull(fieldArray[i][7], 0);
					datasource = fieldArray[i][8];
					autofill = fieldArray[i][9];

					if (rsFieldName.equals(ename) == false) {
						continue;
					}

					if (primarykey == 1) {
						primaryKeyFieldName = ename;
						// On a master update the key comes from the request and the field is left
						// out of SET, and the break skips autofill and type handling. On a master
						// insert the posted key is dropped so autofill can produce it.
						if (rstype == 0) {
							if (isnew == false) {
								controlValue = null;
								primaryKeyValue = appPrimaryKey;
								break;
							}
							controlValue = null;
						}
					}

					// Autofill runs only when no value was posted and either the row is new or the
					// column is not nullable.
					if (controlValue == null && isBlank(autofill) == false
							&& (isnew || nullflag == 0)) {
						String autofillExpression = parseVars(autofill, null,
								isExpression(autofill) ? "Expression" : null);
						// The special result "sequence_okmax" takes the next id from TableIndex
						// for this table, database and column; one TableIndex is reused for the
						// whole call.
						if ("sequence_okmax".equals(autofillExpression)) {
							if (sequence_okmaxop == null) {
								sequence_okmaxop = new TableIndex(hrdb.getCurPool());
							}
							int sequencevalue = sequence_okmaxop.getOkMaxID(
									singleresultbean.getTableEname(),
									singleresultbean.getDbEname(), ename);
							controlValue = String.valueOf(sequencevalue);
						} else {
							if (isExpression(autofill)) {
								controlValue = evalVar("Expression",
										autofillExpression);
							} else {
								controlValue = autofillExpression;
							}
						}
					}

					// Numeric blanks become "0" for new non-nullable columns, otherwise null.
					if (fieldtype.equals("int")
							|| fieldtype.equals("number")) {
						if (isBlank(controlValue)) {
							if (nullflag == 0 && isnew) {
								controlValue = "0";
							} else {
								controlValue = null;
							}
						}
					} else if (fieldtype.equals("text")) {
						// Text columns are collected (master only) for the separate CLOB write
						// below and sent as null in the main statement; blob columns are never
						// written here.
						if (rstype == 0) {
							clobfieldnames = copyArray(clobfieldnames,
									new String[] { ename });
							clobfieldvalues = copyArray(clobfieldvalues,
									new String[] { controlValue });
						}
						controlValue = null;
					} else if (fieldtype.equals("blob")) {
						controlValue = null;
					} else {
						// Other types: a blank in a new non-nullable column becomes a single
						// space.
						if (isBlank(controlValue) && nullflag == 0 && isnew) {
							controlValue = " "; // 非数字型且不允许为空时，默认值为空格
						}
					}
					if (primarykey == 1) {
						primaryKeyValue = controlValue;
					}
					break;
				}

				// Only non-blank values reach the returned hash, which saveData uses as the source
				// of detail foreign keys.
				if (isBlank(controlValue) == false) {
					fieldvalueHash.set(rsFieldName, controlValue);
				}

				// The processed value is written back so the statements below bind it instead of
				// the posted one.
				controlValues[line][k] = controlValue;
			}
		}
		String sql = null;
		if (rstype == 0) {
			// For an insert this is whatever autofill or the posted value produced for the
			// primary-key field; it is null if the table has no primary-key field among the result
			// fields.
			fieldvalueHash.set("appPrimaryKey", primaryKeyValue);
		} else {
			// 删除明细表
			sql = "delete from " + tableName + " where " + foreignKeySQL;
			hrdb.ExecSql(sql);
		}

		if (isnew) {
			String fieldnames = null;
			String fieldparms = null;
			// Inserts list every result field with one "?" each, and the whole row array is bound,
			// nulls included.
			for (int k = 0; k < rsFieldLen; k++) {
				String rsFieldName = rsField[k][0];
				if (fieldnames == null) {
					fieldnames = rsFieldName;
					fieldparms = "?";
				} else {
					fieldnames += "," + rsFieldName;
					fieldparms += ",?";
				}
			}
			sql = "insert into " + tableName + "(" + fieldnames + ")" + "values"
					+ "(" + fieldparms + ")";
		} else {
			String fieldnames = null;
			// Updates set only the columns that are non-null in row 0, so a null value leaves the
			// column unchanged; only the master reaches this branch, with one row.
			for (int k = 0; k < rsFieldLen; k++) {
				if (controlValues[0][k] != null) {
					String rsFieldName = rsField[k][0];
					if (fieldnames == null) {
						fieldnames = rsFieldName + "=?";
					} else {
						fieldnames += "," + rsFieldName + "=?";
					}
				}
			}
			sql = "update " + tableName + " set " + fieldnames + " where "
					+ primaryKeyFieldName + "='" + escapeSql(primaryKeyValue) + "'";
		}

		for (int i = 0; i < controlValuesLen; i++) {
			String[] datavals = null;
			if (isnew) {
				datavals = controlValues[i];
			} else {
				// Applies the same non-null filter as the SET list so the number of parameters
				// matches the placeholders.
				List tempvals = new ArrayList();
				for (int k = 0; k < rsFieldLen; k++) {
					if (controlValues[i][k] != null) {
						tempvals.add(controlValues[i][k]);
					}
				}
				int datavalssize = tempvals.size();
				datavals = new String[datavalssize];
				for (int nnn = 0; nnn < datavalssize; nnn++) {
					datavals[nnn] = (String) tempvals.get(nnn);
				}
			}
			hrdb.ExecSql(sql, datavals);
		}

		// 处理大数据字段
		int clobLen = (clobfieldnames == null ? 0 : clobfieldnames.length);
		// CLOB values are written after the row exists, keyed by the primary key: a null clears
		// the column, anything else goes through ExecClob.
		for (int i = 0; i < clobLen; i++) {
			String clobFieldName = clobfieldnames[i];
			String clobFieldValue = clobfieldvalues[i];
			if (clobFieldValue == null) {
				sql = "update " + tableName + " set " + clobFieldName
						+ "=null where " + primaryKeyFieldName + "='"
						+ escapeSql(primaryKeyValue) + "'";
				hrdb.ExecSql(sql);
			} else {
				hrdb.ExecClob("where " + primaryKeyFieldName + "='"
						+ escapeSql(primaryKeyValue) + "'", tableName, clobFieldName,
						clobFieldValue);
			}
		}

		return fieldvalueHash;
	}

	public String parseVars(String text) {
		return parseVars(text, null);
	}
	// parse变量
	public String parseVars(String text, MyHash rowHash) {
		return parseVars(text, rowHash, null);
	}

	// parse变量，varType为sql时转义request参数与行字段值中的单引号(sql类型自定义字段的行字段值留作语句参数)，为Expression时变量值作为解释器变量传入脚本
	String parseVars(String text, MyHash rowHash, String varType) {
		boolean forSql = "sql".equals(varType);
		// The interpreter must exist before putVar binds script variables for an Expression parse.
		if ("Expression".equals(varType) && interpreter == null) {
			interpreter = new Interpreter();
		}
		List varList = getVars(text);
		int varLen = varList.size();
		for (int i = 0; i < varLen; i++) {
			String varName = (String) varList.get(i);

			if (varName.startsWith("@")) {
				// Only UserCname and DeptCname are mapped to fixed names; any other "@" name is
				// left as it is.
				String funcName = varName.substring(1);
				// 系统函数
				if (funcName.equalsIgnoreCase("UserCname")) {
					text = IncString.str_Replace(text, "${" + varName + "}",
							"com.hr.plat.strus.CommonParm.Function_UserCName");
				} else if (funcName.equalsIgnoreCase("DeptCname")) {
					text = IncString.str_Replace(text, "${" + varName + "}",
							"com.hr.plat.strus.CommonParm.Function_DeptCName");
				}
			} else {
				// request存在参数
				if (docEventManager != null) {
					HttpServletRequest request = docEventManager.getDocContex()
							.getHttpServletRequest();
					Object requestAttVal = request.getAttribute(varName);
					if (requestAttVal != null
							&& requestAttVal instanceof String) {// 容器属性值优先
						try {
							String varValue = (String) requestAttVal;
							text = putVar(text, varName, varValue, varType, i);
						} catch (Exception ex) {
						}
					} else if (request.getParameterMap().containsKey(varName)) {
						try {
							String varValue = IncString
									.formatNull(request.getParameter(varName));
							if (forSql) {
								varValue = escapeSql(varValue);
							}
							text = putVar(text, varName, varValue, varType, i);
						} catch (Exception ex) {
						}
					}
				}

				// row hash存在字段
				if (rowHash != null && rowHash.containsParmName(varName)) {
					String varValue = forSql ? escapeSql(rowHash.get(varName))
							: rowHash.get(varName);
					// While an sql-type field is being parsed, row values are stored as statement
					// parameters and the placeholder stays for bindSqlVars, so they are not
					// inlined into the SQL.
					if (sqlVarHash != null && text.indexOf("${" + varName + "}") != -1) {
						sqlVarHash.set(varName, rowHash.get(varName));
					} else {
						text = putVar(text, varName, varValue, varType, i);
					}
				}

				// varValueHash存在变量
				if (varValueHash != null && varValueHash.containsParmName(varName)
						&& (sqlVarHash == null || !sqlVarHash.containsParmName(varName))) {
					String varValue = varValueHash.get(varName);

					// 请求参数的值不作为表达式执行
					if (isExpression(varValue) && (docEventManager == null || !docEventManager.getDocContex()
							.getHttpServletRequest().getParameterMap().containsKey(varName))) {
						varValue = evalVar("Expression", varValue);
					}
					text = putVar(text, varName, varValue, varType, i);
				}
			}

		}

		return text;
	}

	// 把${varName}换成变量值，脚本(Expression)中换成值为varValue的解释器变量
	private String putVar(String text, String varName, String varValue,
			String varType, int i) {
		// The index i gives each variable its own interpreter name, "_var0", "_var1" and so on, so
		// bindings in one script do not clash.
		if ("Expression".equals(varType)) {
			return bindScriptVar(interpreter, text, "${" + varName + "}",
					varValue, "_var" + i);
		}
		return IncString.str_Replace(text, "${" + varName + "}", varValue);
	}

	/**
	 * varValue must be non-null. Returns true for text that has both "." and "(" or any of + - * /
	 * % " '. Text with a hyphen at index 4 and the next one at index 7, shaped like "dddd-dd-dd",
	 * returns false so a dashed date is not taken as subtraction.
	 */
	public boolean isExpression(String varValue) {
		boolean yes = false;
		if (varValue.indexOf(".") != -1 && varValue.indexOf("(") != -1 || //表达式
				(varValue.indexOf("+") != -1 || //数学运算符号
				varValue.indexOf("-") != -1 || varValue.indexOf("*") != -1
				|| varValue.indexOf("/") != -1 || varValue.indexOf("%") != -1
				|| varValue.indexOf("\"") != -1 || varValue.indexOf("'") != -1)) {
			int offset1 = varValue.indexOf("-");
			if (offset1 == 4) {
				offset1 = varValue.indexOf("-", 5);
				if (offset1 == 7) {
					return false;
				}
			}
			yes = true;
		}
		return yes;
	}
	// 获取变量表达式
	public String evalVar(String varTypeName, String varExpression) {
		String valuestr = null;

		if (varTypeName.equals("sql")) {
			valuestr = IncString.formatNull(hrdb
					.querySingleData(varExpression));
		} else if (varTypeName.equals("Expression")) {
			try {
				if (interpreter == null) {
					interpreter = new Interpreter();
				}
				Object evalResult = interpreter.eval(varExpression);
				valuestr = (evalResult == null ? null : String.valueOf(evalResult));

				if (valuestr == null) {
					valuestr = "";
				}
			} catch (Exception ex) {
				System.out.println("varExpression=" + varExpression);
				valuestr = "";
				ex.printStackTrace();
			}

		} else if (varTypeName.equals("ClassMethod")) {
			valuestr = "ClassMethod未实现";
		} else {
			valuestr = varExpression;
		}
		return valuestr;
	}

	/**
	 * 把脚本中的占位符换成解释器变量name的引用并把值赋给这个变量，值不作为脚本代码执行。
	 * 双引号字符串里的占位符换成与该变量的串接(整个字符串加括号)；字符串外的值为整数、小数或true/false时按该类型赋值，否则为字符串。
	 */
	public static String bindScriptVar(Interpreter bsh, String script,
			String placeholder, String value, String name) {
		// If the placeholder does not occur, no variable is bound and the script comes back
		// unchanged.
		if (script == null || script.indexOf(placeholder) == -1) {
			return script;
		}
		value = IncString.formatNull(value);
		StringBuffer out = new StringBuffer();
		StringBuffer literal = null; // 当前双引号字符串
		boolean bound = false;
		try {
			for (int i = 0; i < script.length(); i++) {
				char c = script.charAt(i);
				if (script.startsWith(placeholder, i)) {
					if (literal == null) {
						// Outside a string the placeholder becomes the variable name plus "n",
						// keeping it apart from the string-concatenation variable; "3" in "${a} *
						// 2" gives "_var0n * 2" with _var0n bound to the int 3.
						out.append(name).append("n");
						// Up to 9 digits still fits an int; longer digit strings or decimals are
						// bound as double, so "1234567890" becomes a double.
						if (value.matches("-?\\d{1,9}")) {
							bsh.set(name + "n", Integer.parseInt(value));
						} else if (value.matches("-?\\d+(\\.\\d+)?")) {
							bsh.set(name + "n", Double.parseDouble(value));
						} else if (value.equals("true") || value.equals("false")) {
							bsh.set(name + "n", value.equals("true"));
						} else {
							bsh.set(name + "n", value);
						}
					} else {
						// Inside a string the text is split into a concatenation: "Hi ${a}"
						// becomes ("Hi "+_var0+"") with _var0 bound to the value.
						literal.append("\"+").append(name).append("+\"");
						bsh.set(name, value);
						bound = true;
					}
					i += placeholder.length() - 1;
				} else if (c == '\\' && literal != null && i + 1 < script.length()) {
					literal.append(c).append(script.charAt(++i));
				} else if (c == '"' && literal == null) {
					literal = new StringBuffer("\"");
				} else if (c == '"') {
					literal.append(c);
					out.append(bound ? "(" + literal + ")" : literal.toString());
					literal = null;
					bound = false;
				} else {
					(literal == null ? out : literal).append(c);
				}
			}
		} catch (bsh.EvalError ex) {
			throw new IllegalArgumentException(ex.getMessage());
		}
		// A string with no closing quote is passed on as collected, without parentheses.
		if (literal != null) {
			out.append(literal);
		}
		return out.toString();
	}

	// 执行sql类型自定义字段: sqlVarHash中的值作为语句参数传入
	private String querySqlVars(String sql) {
		List vals = new ArrayList();
		String[][] rows = hrdb.queryRowAndCol(bindSqlVars(sql, sqlVarHash, vals),
				(String[]) vals.toArray(new String[vals.size()]));
		return rows.length > 0 ? rows[0][0] : null;
	}

	/**
	 * 把SQL中values里有的${x}换成语句参数, 值依次加入vals: '${x}'及${x}换成?, 字符串中间的${x}换成'+?+'。
	 */
	public static String bindSqlVars(String rest, MyHash values, List vals) {
		StringBuffer out = new StringBuffer();
		int at;
		while ((at = rest.indexOf("${")) != -1 && rest.indexOf("}", at) != -1) {
			int end = rest.indexOf("}", at);
			String key = rest.substring(at + 2, end);
			out.append(rest.substring(0, at));
			rest = rest.substring(end + 1);
			if (!values.containsParmName(key)) {
				out.append("${").append(key).append("}");
				continue;
			}
			// An even number of quotes written so far means the placeholder is outside a string
			// literal; a doubled escape quote counts 2 and keeps the parity.
			if (out.toString().replaceAll("[^']", "").length() % 2 == 0) {
				out.append("?");
			} else if (out.charAt(out.length() - 1) == '\'' && rest.startsWith("'")) {
				out.setCharAt(out.length() - 1, '?');
				rest = rest.substring(1);
			} else {
				out.append("'+?+'");
			}
			vals.add(values.get(key));
		}
		return out.append(rest).toString();
	}

	/**
	 * Returns names in order of appearance, duplicates included, e.g. "a${x}b${y}${x}" gives [x,
	 * y, x]; a "${" with no closing brace is skipped.
	 */
	public static List getVars(String text) {
		List varList = new ArrayList();
		if (text == null || text.equals("")) {
			return varList;
		}
		int beginOffset = text.indexOf("${");
		while (beginOffset != -1) {
			text = text.substring(beginOffset + 2);// ${
			int endOffset = text.indexOf("}");
			if (endOffset != -1) {
				String var = text.substring(0, endOffset);
				varList.add(var);
				text = text.substring(endOffset + 1);
			}
			beginOffset = text.indexOf("${");// ${
		}
		return varList;
	}

	// 生成动态字段
	public void parseUserDefinField(MyHash rowHash) {
		// 动态字段
		if (this.resultSetList != null) {

			String[][] userDefinCol = resultSetList.getUserDefineFields();
			int len = (userDefinCol == null ? 0 : userDefinCol.length);
			// Each entry is {name, template, type}; type "sql" runs the filled template as a
			// parameterised query, other types go to evalVar.
			for (int i = 0; i < len; i++) {
				String fieldname = userDefinCol[i][0];
				sqlVarHash = "sql".equals(userDefinCol[i][2]) ? new MyHash() : null;
				String fieldvalue = parseVars(userDefinCol[i][1], rowHash,
						userDefinCol[i][2]);
				String fieldType = userDefinCol[i][2];

				String parsevalue = sqlVarHash != null ? IncString
						.formatNull(querySqlVars(fieldvalue)) : evalVar(fieldType, fieldvalue);
				sqlVarHash = null;

				// 设置单文档动态变量---------
				rowHash.set("tab_" + fieldname, parsevalue);

				// 汇总字段
				if (fieldname.toUpperCase().startsWith("HUIZONG_")) {
					if (userDefineHash == null) {
						userDefineHash = new MyHash();
					}
					String tempVal = userDefineHash.get("tab_" + fieldname);
					if (tempVal.equals("") == false) {
						tempVal += "<BR>" + parsevalue;
					} else {
						tempVal = parsevalue;
					}
					userDefineHash.set("tab_" + fieldname, tempVal);
				}
			}
		}
	}
	public static void main(String[] args) throws Exception {
	}

	/*
	 * ---------------------数组操作---------------
	 */
	public static String[] copyArray(String[] first, String[] second) {
		if (first == null) {
			first = new String[0];
		}
		if (second == null) {
			second = new String[0];
		}

		int len1 = first.length;
		int len2 = second.length;
		String[] msg = new String[len1 + len2];
		System.arraycopy(first, 0, msg, 0, len1);
		System.arraycopy(second, 0, msg, len1, len2);
		return msg;
	}

	// 查询数据
	private MyHash[] queryRows(int rows, int pageNum) throws Exception {
		// 处理条件查询control值
		String cxSQl = "";

		if (docEventManager != null) {
			HttpServletRequest request = docEventManager.getDocContex()
					.getHttpServletRequest();
			// Filter parameters have the form "cx_<alias>_cx_<field>", optionally ending in
			// _startdate, _enddate or .tree; e.g. "cx_emp_cx_hired_startdate"="x" adds " and
			// tab_emp.hired>='x'".
			Enumeration cxParmEn = request.getParameterNames();
			while (cxParmEn.hasMoreElements()) {
				String cxName = (String) cxParmEn.nextElement();
				if (cxName.startsWith("cx_") == false) {
					continue;
				}
				String cxValue = Parm.getValueStr(request, cxName, "").trim();
				if (cxValue.equals("")) {
					continue;
				}
				String cxSqlValue = escapeSql(cxValue);

				String fieldName = cxName.substring(3); // 去掉cx_前缀

				String _rsAlias = fieldName.substring(0, fieldName
						.indexOf("_cx_"));
				String _fieldname = fieldName.substring(fieldName
						.indexOf("_cx_") + 4);
				String _colname = _fieldname.endsWith(".tree") ? _fieldname
						.substring(0, _fieldname.length() - 5) : _fieldname;
				// Alias and column are put into SQL text as they are, so they are limited to
				// letters, digits, _, $ and #; the value itself is quote-escaped.
				if (!isIdentifier(_rsAlias) || !isIdentifier(_colname)) {
					continue;
				}
				fieldName = "tab_" + _rsAlias + "." + _fieldname;

				if (fieldName.endsWith("_startdate")) {
					fieldName = fieldName.substring(0, fieldName
							.indexOf("_startdate"));
					cxSQl += " and " + fieldName + ">='" + cxSqlValue + "'";
				} else if (fieldName.endsWith("_enddate")) {
					fieldName = fieldName.substring(0, fieldName
							.indexOf("_enddate"));
					cxSQl += " and " + fieldName + "<='" + cxSqlValue + "'";
				} else if (fieldName.endsWith(".tree")) { // tree查询的in查询
					fieldName = fieldName
							.substring(0, fieldName.indexOf(".tree"));
					if (this.singleResultSet != null) {
						singleResultSet.setDocEventManager(docEventManager);
						String treeFieldtableId = singleResultSet
								.getTableId();
						TableBean treeTableBean = TableBean.buildTableBean(
								treeFieldtableId, hrdb);
						// A tree filter matches the child ids returned for the selected node, or
						// the node value itself when none come back.
						String childids = new TableFieldToControl(this,
								docEventManager).getTreeWhereSql(fieldName,
								cxValue, treeTableBean, treeFieldtableId);
						if (childids == null || childids.equals("")) {
							cxSQl += " and " + fieldName + " ='" + cxSqlValue + "'";
						} else {
							cxSQl += " and " + fieldName + " in("
									+ childids + ")";
						}
					} else if (this.resultSetList != null) {
						resultSetList.setDocEventManager( docEventManager);

						DBResultSetBean[] temprsbean = resultSetList
								.getResultSets();
						for (int i = 0; i < temprsbean.length; i++) {
							if (_rsAlias.equals(temprsbean[i]
									.getResultSetEname())) {
								temprsbean[i].setDocEventManager(docEventManager);
								String treeFieldtableId = temprsbean[i]
										.getTableId();
								TableBean treeTableBean = TableBean
										.buildTableBean(treeFieldtableId, hrdb);
								String childids = new TableFieldToControl(
										this, docEventManager).getTreeWhereSql(
										fieldName, cxValue, treeTableBean,
										treeFieldtableId);
								if (childids == null || childids.equals("")) {
									cxSQl += " and " + fieldName + " ='"
											+ cxSqlValue + "'";
								} else {
									cxSQl += " and " + fieldName + " in("
											+ childids + ")";
								}
							}
						}
					}
				} else {
					// Any other filter is a substring match.
					cxSQl += " and " + fieldName + " like '%" + cxSqlValue + "%'";
				}
			}
		}

		// Reset per query so HUIZONG_ totals from an earlier call do not carry over.
		userDefineHash =  new MyHash();


		try {
			String[][] fields = getDBFieldArray();
			int fieldLen = fields.length;
			MyHash[] rowsDats = null;
			// The count column for the paged query is the first field, or "distinct" when a group
			// by is present.
			String countField = fields[0][0];
			boolean addfromTabName = false;

			String[][] vals = null;
			if ((rows > 0) && (pageNum > 0)) {
				String[] sqlArray = null;
				String[] tableNameArray = null;
				String[] finalValArray = null;
				if (this.singleResultSet != null) {
					singleResultSet.setDocEventManager(docEventManager);

					// The SQL parts are indexed 0 select list, 1 from, 2 where, 3 order by, 4
					// group by.
					sqlArray = singleResultSet.toSQLArray();
					tableNameArray = singleResultSet.getTableNameArray();

				} else if (this.resultSetList != null) {
					resultSetList.setDocEventManager(docEventManager);

					sqlArray = resultSetList.toSQLArray();
					tableNameArray = resultSetList.getTableNameArray();
				}
				addfromTabName = true;

				String _fieldnames = sqlArray[0];
				String _tablename = sqlArray[1];
				if (tableNameArray == null) {
					tableNameArray = new String[] { _tablename };

					// Table names lose the alias after the first space, e.g. "emp_tab e" becomes
					// "emp_tab".
					String finaltab = _tablename.trim();
					int offset = finaltab.indexOf(" ");// 去掉别名
					if (offset != -1) {
						finaltab = finaltab.substring(0, offset);
					}
					finalValArray = new String[] { finaltab };
				} else {
					finalValArray = new String[tableNameArray.length];
					for (int i = 0; i < tableNameArray.length; i++) {
						String finaltab = tableNameArray[i].trim();
						int offset = finaltab.indexOf(" ");// 去掉别名
						if (offset != -1) {
							finaltab = finaltab.substring(0, offset);
						}
						finalValArray[i] = finaltab;
					}
				}

				String _wheresql = sqlArray[2];
				if (_wheresql.equals("") == false) {
					// "sql" mode escapes quotes in request and row values substituted into the
					// where clause.
					_wheresql = "where " + parseVars(_wheresql, null, "sql");
				}

				if (cxSQl.equals("") == false) {
					if (_wheresql.equals("") == false) {
						_wheresql += cxSQl;
					} else {
						// "2>1" gives a base condition so the leading " and" of the filters stays
						// valid.
						_wheresql = "where 2>1 " + cxSQl;
					}
				}

				String tempGroupSql = sqlArray[4];
				if (!isBlank(tempGroupSql)) {
					countField = "distinct";
					_wheresql += " group by " + tempGroupSql;
				}

				String _orderby = sqlArray[3];
				if (_orderby.equals("") == false) {
					_orderby = "order by " + _orderby;
				}

				if (UserVar.getbVal("debugplatsql")) {
					Log.debug("select " + _fieldnames + " from "
							+ tableNameArray[0] + " " + _wheresql);
				}

				// Paged results carry an extra last column, read below as fromTableName; the
				// unpaged query has none.
				vals = hrdb.queryRowAndCol(rows, pageNum, _fieldnames,
						countField, tableNameArray, _wheresql, _orderby,
						finalValArray);
				rowLen = hrdb.getRowSum();
				pageLen = hrdb.getPageSum();
			} else {
				String sql = null;
				if (this.singleResultSet != null) {
					singleResultSet.setDocEventManager(docEventManager);
					sql = singleResultSet.toSQL();
				} else if (this.resultSetList != null) {
					resultSetList.setDocEventManager(docEventManager);
					sql = resultSetList.toSQL();
				}
				// Placeholders in the full SQL are filled the same way as the paged where clause.
				sql = parseVars(sql, null, "sql");

				if (UserVar.getbVal("debugplatsql")) {
					Log.debug(sql);
				}
				vals = hrdb.myRC(sql);
				this.rowLen = (vals == null ? 0 : vals.length);

				this.pageLen = 1;

			}

			// 格式化行数据
			// 行数据
			int valsLen = (vals == null ? 0 : vals.length);
			rowsDats = new MyHash[valsLen];
			for (int i = 0; i < valsLen; i++) {
				MyHash rowdata = new MyHash();
				// Column j of each result row is stored under field key j, so extra columns beyond
				// the field list are ignored.
				for (int j = 0; j < fieldLen; j++) {
					String key = fields[j][0];
					rowdata.set(key, vals[i][j]);
				}
				if (addfromTabName) {
					String fromTableName = vals[i][vals[i].length - 1];
					rowdata.set("fromTableName", fromTableName);
				}

				// 动态字段
				parseUserDefinField(rowdata);

				rowsDats[i] = rowdata;
			}

			// 动态字段
			Enumeration en = userDefineHash.getKeys();
			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();
				String hzvalue = userDefineHash.get(key);
				for (int i = 0; i < valsLen; i++) {
					rowsDats[i].set(key, hzvalue);
				}
			}
			return rowsDats;
		} catch (Exception ex) {
			ex.printStackTrace();
			String sql = null;
			if (this.singleResultSet != null) {
				sql = singleResultSet.toSQL();
			} else if (this.resultSetList != null) {
				sql = resultSetList.toSQL();
			}

			// The error message carries the unpaged SQL with variables filled but not escaped,
			// even when the paged query failed; the original exception is kept as the cause.
			throw new Exception(parseVars(sql), ex);
		}
	}

	private DBResultSetDataOP(int type, String xml) {
		// Type 1 builds one result set from XML; any other type builds a result-set list.
		if (type == 1) {
			this.singleResultSet = DBResultSetBean.buildDBResultSetBean(xml);
		} else {
			this.resultSetList = DBResultSetListBean
					.buildDBResultSetListBean(xml);
		}
	}

	private DBResultSetDataOP(int type, Element el) {
		if (type == 1) {
			this.singleResultSet = DBResultSetBean.buildDBResultSetBean(el);
		} else {
			this.resultSetList = DBResultSetListBean
					.buildDBResultSetListBean(el);
		}

	}

	public static DBResultSetDataOP parseResultSet(Element el) {// 单一结果集
		return new DBResultSetDataOP(1, el);
	}

	public static DBResultSetDataOP parseResultSetList(Element el) {// 单一结果集集合
		return new DBResultSetDataOP(2, el);
	}

	public static DBResultSetDataOP parseResultSet(String resultsetxml) {
		return new DBResultSetDataOP(1, resultsetxml);
	}

	public static DBResultSetDataOP parseResultSetList(String resultsetListxml) {
		return new DBResultSetDataOP(2, resultsetListxml);
	}

	private String[][] buildFieldArray(DBResultSetBean rsbean) {
		String rsEname = rsbean.getResultSetEname();
		String[][] fields = rsbean.getSearchfields();
		int len = fields.length;
		String[][] returnArray = new String[len][3];
		for (int i = 0; i < len; i++) {
			// Keys use the "tab_<resultset>.<field>" form that the cx_ filters and user-defined
			// fields also use.
			returnArray[i][0] = "tab_" + rsEname + "." + fields[i][0];
			returnArray[i][1] = fields[i][1];
			returnArray[i][2] = fields[i][2];
		}
		return returnArray;
	}

	public void setDocEventManager(DocumentEventManager docEventManager) {
		this.docEventManager = docEventManager;
	}

	private boolean isBlank(String text) {
		return ((text == null) || text.trim().equals(""));
	}

	// 判断是否为合法的表别名或字段名
	private boolean isIdentifier(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// The same character set as the filter check: letters, digits, _, $ and #; an empty
			// name is rejected.
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#')) {
				return false;
			}
		}
		return true;
	}

	// 转义SQL字符串常量中的单引号
	private String escapeSql(String value) {
		// Doubles each single quote, e.g. it's becomes it''s; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
}
