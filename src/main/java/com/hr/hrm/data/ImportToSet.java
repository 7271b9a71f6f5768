/*
 * Imports spreadsheet rows into one personnel subset table. ansiExcel saves an uploaded workbook
 * under the temp folder, reads its header row into a map of header name to column, and keeps the
 * subset items whose display name matches a header. insertToSet later reopens the saved file by
 * name and snapshots the table with backup. It then looks up each data row's employee by the
 * primary-key column and inserts a row or updates that employee's row. Item rows from
 * MonthSalary.getItemArr are read by index: 2 is the append mode, 4 the resource type ID and 6 the
 * display name.
 */
package com.hr.hrm.data;

import com.hr.basic.Parm;
import com.hr.hrm.DBControl;
import com.hr.hrm.HRMset;
import com.hr.hrm.HrmVar;
import com.hr.hrm.excel.ReadJxl;
import com.hr.hrm.salary.MonthSalary;
import com.hr.hrm.tools.HrmTool;
import com.hr.oa.SqlSet;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.Folder;
import com.hr.util.FupLoadBase;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.TableIndex;
import com.hr.util.Trans;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImportToSet extends HRMset {
	/**
	 * Subset number that builds the "subset_N" table name and its "subset_N_Bak" snapshot name.
	 */
	int curSetID = -1;

	Object curPool = null;

	/**
	 * Bare name of the file stored by getUploadFile; getExcelFullPathByName turns such a name back
	 * into a full temp-folder path.
	 */
	private String hiddenExcelFile = null;

	/**
	 * Set to HrmVar.PrimaryKey only when the header row has that column; otherwise it stays null.
	 */
	private String primaryKey = null;

	/**
	 * True when the subset's add type is 1; each Excel row then becomes a new table row instead of
	 * updating the employee's single row.
	 */
	boolean isMutiRowInsert = false;

	public ImportToSet(Object pool, int set_ID) {
		super(pool);
		curPool = pool;
		curSetID = set_ID;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public String getHiddleExcelFile() {
		return hiddenExcelFile;
	}

	/**
	 * Keeps items whose display name is a header with a column index of 0 or more, skipping append
	 * mode 4 and the primary-key column itself. Example: headers {姓名:0, 部门:1} with items 部门 and
	 * 入职日期 return only the 部门 item.
	 */
	public List getFieldSameAsExcel(String[][] allItem, MyList excelField) {
		List li = new ArrayList();
		if (getExcelColumn(excelField, HrmVar.PrimaryKey) >= 0)
			primaryKey = HrmVar.PrimaryKey;
		int j = 0;
		String tempCname;
		int col;
		int appMode;
		while (j < allItem.length) {
			tempCname = allItem[j][6];
			appMode = IncString.formatInt(allItem[j][2]);
			// 如果是取对应日期的数据就过滤掉
			if (appMode != 4) {
				if (tempCname != null && !tempCname.trim().equals("")
						&& !tempCname.trim().equals(HrmVar.PrimaryKey)) {
					col = getExcelColumn(excelField, tempCname);
					if (col >= 0)
						li.add(allItem[j]);
				}
			}
			j++;
		}
		return li;
	}

	/**
	 * Zero-based column of a header name; a missing name falls back to the empty string before
	 * parsing.
	 */
	private int getExcelColumn(MyList excelField, String cname) {
		return IncString.formatInt(excelField.get(cname, ""));
	}

	/**
	 * Replaces subset_N_Bak with a full copy of subset_N in one transaction, creating the table
	 * from the subset's field definitions on first use; insertToSet calls this before writing so
	 * restore can undo an import.
	 */
	public void backup() {
		String set_tab = tab.get("subset_" + curSetID, "RunInfo");
		Trans t = new Trans(curPool);
		t.begin();
		String bakTabNoDB = "subset_" + curSetID + "_Bak";
		if (!op.ifExistsTab(bakTabNoDB, "RunInfo")) {
			DBControl dbc = new DBControl(curPool);
			String createSQL = dbc.getFieldCreateTabSql(curSetID, tab.get(
					bakTabNoDB, "RunInfo"));
			t.addStmt(createSQL);
		} else {
			String deleteSQL = "delete from " + tab.get(bakTabNoDB, "RunInfo");
			t.addStmt(deleteSQL);
		}
		// "select *" copies columns by position, so the backup table must keep the subset table's
		// column order.
		String insSQL = "insert into " + tab.get(bakTabNoDB, "RunInfo")
				+ " select * from " + set_tab;
		t.addStmt(insSQL);
		t.ExecTrans();
		t.end();
	}

	/**
	 * 恢复备份结果(将现有结果全清除，再从备份中导入)
	 */
	public void restore() {
		String set_tab = tab.get("subset_" + curSetID, "RunInfo");
		String bakTabNoDB = "subset_" + curSetID + "_Bak";
		// With no snapshot, nothing is deleted and the table is left as it is.
		if (op.ifExistsTab(bakTabNoDB, "RunInfo")) {
			Trans t = new Trans(curPool);
			t.begin();
			// Delete and reinsert run in one transaction, so a failed copy does not leave the
			// table empty.
			String deleteSQL = "delete from " + set_tab;
			t.addStmt(deleteSQL);
			String insSQL = "insert into " + set_tab + " select * from "
					+ tab.get(bakTabNoDB, "RunInfo");
			t.addStmt(insSQL);
			t.ExecTrans();
			t.end();
		}
	}

	public String getExcelFullPathByName(String excelOnlyName) {
		return getExcelFullPathByName(excelOnlyName, op);
	}

	/**
	 * Keeps only the last path element through File.getName, so "a/b/x.xls" resolves to <save
	 * path>/temp/x.xls.
	 */
	public static String getExcelFullPathByName(String excelOnlyName,
			BaseDataOP op) {
		String gpk = d.getGpkSavePath(op);
		Md5.date("yyyy");
		String workPath = "temp";
		String path = d.addPath(gpk, workPath);
		String fileName = excelOnlyName == null ? null : new File(
				excelOnlyName).getName();
		return d.addPath(path, fileName);
	}

	/**
	 * Upload step of an import: saves the file, reads its headers and returns the items that
	 * insertToSet can fill from it.
	 */
	public List ansiExcel(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String excelFile = getUploadFile(request, response);
		MyList li = getExcelFieldList(excelFile);
		String[][] allItem = MonthSalary.getItemArr(curSetID, curPool);
		return getFieldSameAsExcel(allItem, li);
	}

	/**
	 * 根据一个包含domain为英文cname为中文的List返回一个每行包含name和value的二维组
	 */
	public static String[][] getHtmlByList(List li, int SetID) {
		String[][] returnArr = null;
		if (li == null || li.size() == 0)
			return returnArr;
		returnArr = new String[li.size()][2];
		for (int i = 0; i < li.size(); i++) {
			String[] arr = (String[]) li.get(i);
			String cname = arr[6];
			if (arr != null && arr.length > 0) {
				String controlName = arr[0] + "_field_" + SetID + "_" + arr[1];
				returnArr[i][0] = cname;
				returnArr[i][1] = controlName;
			}
		}
		return returnArr;
	}

	/**
	 * Reads row 0 of the first sheet, trims each non-blank header with FormatImpData.allTrim and
	 * stores its column index as a string; the reader is closed in finally even when reading
	 * throws.
	 */
	public MyList getExcelFieldList(String excelFile) throws Exception {
		MyList li = new MyList();
		ReadJxl jxl = null;
		try {
			jxl = new ReadJxl(excelFile);
			String[] arr = jxl.getHeaders(0);
			if (arr == null)
				return li;
			for (int i = 0; i < arr.length; i++) {
				String tempV = arr[i];
				if (tempV != null && !tempV.trim().equals("")) {
					li.set(FormatImpData.allTrim(tempV), i + "");
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (jxl != null)
				jxl.close();
		}
		return li;
	}

	/**
	 * 从上传界面上取得上传的EXCEL文件存储起给，取得存储的全路径
	 */
	public String getUploadFile(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String gpk = d.getGpkSavePath(op);
		String workPath = "temp";
		FupLoadBase fload = new FupLoadBase();
		String path = d.addPath(gpk, workPath);
		deleteExpTimeFile(path);
		File f = new File(path);
		if (!f.exists())
			f.mkdirs();
		fload.setPath(path);
		String saveFileName = Md5.md5(20);
		fload.setFileNameNoExt(saveFileName);
		try {
			fload.getOneFile(request, response);
		} catch (ServletException e) {
			throw new Exception("上传文件失败!! ");
		} catch (IOException ex) {
			throw new Exception("写文件失败!! ");
		}
		hiddenExcelFile = fload.getFilename();
		return fload.getFileNameWithPath();
	}

	/**
	 * 删除以前没有删除的临时文件,如果有临时文件不要调此方法频繁删以 每天一次
	 */
	public static void deleteExpTimeFile(String RootRealPath) {
		try {
			String DocFolderName = RootRealPath;
			Folder fl = new Folder();
			String signFile = "sign" + Folder.getCurDate("yyyyMMdd");
			String okSignFile = d.addPath(DocFolderName, signFile);
			File sign = new File(okSignFile);
			if (!sign.exists()) {
				fl.NotDelFile.set(signFile, "true");
				fl.delAllExpTimeFile(DocFolderName, 1, "day", "before", null);
				try {
					sign.createNewFile();
				} catch (Exception ex) {

				}
			}
		} catch (Exception e) {
			Log.error("删除临时文件失败!! ");
		}
	}

	/**
	 * Field names sent as repeated "selectfield" parameters; null when none are sent.
	 */
	public String[] getColumnByRequest(HttpServletRequest request) {
		return request.getParameterValues("selectfield");
	}

	public String[] getPrimaryKeyByRequest(HttpServletRequest request) {
		return null;
	}

	public void insertToSet(HttpServletRequest request) throws Exception {
		String set_tab = tab.get("subset_" + curSetID, "RunInfo");
		// Nothing selected means no backup and no writes.
		if (getColumnByRequest(request) == null)
			return;
		backup();
		int addType = HrmVar.getSubsetAddType(curSetID, op);
		if (addType == 1)
			isMutiRowInsert = true;
		String[][] itemArr = MonthSalary.getItemArr(curSetID, op);
		MyHash ResourceHash = buildResourceIDHash(itemArr);
		MyHash appendModeHash = getAppendModeHash(itemArr);
		// 导入EXCEL的全路径
		String excelFile = getExcelFullPathByName(Parm.sVar(request,
				"ExcelHidden"));
		String[] fieldArr = getColumnByRequest(request);

		ReadJxl jxl = null;
		try {
			jxl = new ReadJxl(excelFile);
			// 取得导入EXCEL总行数
			int num = jxl.getRowCount();
			// 从excel第一行取得Excel头信息(域名)列表
			MyList li = getExcelFieldList(excelFile);
			// 一个包括每个员工ID和('主键';'姓名')值的Hash
			MyHash manBHandUser = HrmVar.ManBHandUserID(op);
			// 单个字段CNAME-DATATYPE(长度)-FIELDNAME
			MyList cli = HrmVar.getFieldAndCnname(curSetID, op);
			// Starts at 1 because row 0 holds the headers read into li.
			for (int j = 1; j < num; j++) {
				String[] dataArr = jxl.getHeaders(j);
				MyHash vals = getHashVals(dataArr, li);
				String key = vals.get(HrmVar.PrimaryKey);
				if (HrmVar.needFormat)
					key = HrmVar.formatPrimaryKey(key);
				// Rows with a blank key, or a key that matches no employee, are skipped without an
				// error.
				if (key == null || key.trim().equals(""))
					continue;
				String userID = manBHandUser.get(key);
				// 检查员工主键根据本机编号是否存在
				if (userID == null || userID.equals(""))
					continue;
				// Multi-row mode inserts a new row holding a fresh id, the employee's department,
				// the user ID and the selected values; an all-blank row yields null and inserts
				// nothing.
				if (this.isMutiRowInsert) {
					String updateSQL = buildUpdateSQL(fieldArr, cli, vals,
							false, appendModeHash, ResourceHash,
							true);
					if (updateSQL != null) {
						// Splits the string from getUpdateSQL into the column list and the quoted
						// value list.
						String[] arr = Md5.splitOnly(updateSQL,
								"--|--SPERATOR--|--");
						TableIndex ta = new TableIndex(curPool);
						int id = ta.getOkMaxID("subset_" + curSetID, "RunInfo",
								"id");
						int deptid = SqlSet.DeptOfMan(IncString
								.formatInt(userID), op);
						if (arr != null && arr.length == 2) {
							updateSQL = "insert into " + set_tab
									+ "(id,deptid,userID," + arr[0]
									+ ") values(" + id + "," + deptid + "," + userID
									+ "," + arr[1] + ")";
							op.ExecSql(updateSQL);
						}
					}
				} else {

					String SQL = "select userID from " + set_tab
							+ " where Userid=" + userID;
					int userSign = IncString
							.formatInt(op.querySingleData(SQL));
					// A negative result means the employee has no row yet, so an empty row with
					// department and new id is inserted first and the update below fills it.
					if (userSign < 0) {
						TableIndex ta = new TableIndex(curPool);
						int id = ta.getOkMaxID("subset_" + curSetID, "RunInfo",
								"id");
						int deptid = SqlSet.DeptOfMan(IncString
								.formatInt(userID), op);
						SQL = "insert into " + set_tab
								+ "(deptID,userID,id) values(" + deptid + ","
								+ userID + "," + id + ")";
						op.ExecSql(SQL);
					}
					String updateSQL = buildUpdateSQL(fieldArr, cli, vals,
							false, appendModeHash, ResourceHash,
							false);
					// Blank cells are skipped (canNull is false), so a row with only blanks gives
					// "" and no update runs.
					if (!updateSQL.equals("")) {
						SQL = "update " + set_tab + " set " + updateSQL
								+ " where Userid=" + userID;
						op.ExecSql(SQL);
					}
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (jxl != null)
				jxl.close();
		}
	}

	/**
	 * 如果canNull为false表示如果Field对应的值为空就不更新,如果为true会更新
	 */
	private String buildUpdateSQL(String[] updateField, MyList cli,
			MyHash vals, boolean canNull, MyHash appendModeHash,
			MyHash ResourceHash, boolean isMuti) {
		return getUpdateSQL(updateField, cli, vals, canNull, appendModeHash,
				ResourceHash, isMuti, op);
	}

	/**
	 * Builds "f1='v1',f2='v2'" for an update, or "f1,f2--|--SPERATOR--|--'v1','v2'" when isMuti.
	 * cli maps each field to its display name, which keys both vals and appendModeHash. Example:
	 * fields {a,b} with values "x" and "" and canNull false give "a='x'".
	 */
	public static String getUpdateSQL(String[] updateField, MyList cli,
			MyHash vals, boolean canNull, MyHash appendModeHash,
			MyHash ResourceHash, boolean isMuti, BaseDataOP op) {
		String sql = "";
		String fields = "";
		String valStr = "";
		for (int i = 0; i < updateField.length; i++) {
			String field = updateField[i];
			String cname = cli.get(field, "");
			int appMode = IncString.formatInt(appendModeHash.get(cname));
			String hisVal = vals.get(cname);
			if (((hisVal == null) || (hisVal.trim().equals(""))) && !canNull)
				continue;
			// 如果是取对应日期的数据就过滤掉
			if (appMode == 4)
				continue;
			// A name with no single matching resource code becomes "", which is still written as
			// '' because the blank check has already passed.
			if (appMode == 2) {
				// 取出此字段对应的资源类型的相关ID
				String resourceIDs = ResourceHash.get(cname);
				hisVal = getResouceCodeByValue(resourceIDs, hisVal, op);
				if (hisVal == null)
					hisVal = "";
			} else if (appMode == 1) {
				hisVal = HrmTool.formatDate(hisVal, "-:.");
			}
			// 单引号转义,避免值中的引号破坏SQL
			if (hisVal != null)
				hisVal = hisVal.replace("'", "''");
			if (isMuti) {
				if (fields.equals("")) {
					fields = field;
					valStr = "'" + hisVal.trim() + "'";
				} else {
					fields = fields + "," + field;
					valStr = valStr + "," + "'" + hisVal.trim() + "'";
				}
			} else {
				if (sql.equals("")) {
					sql = field + "='" + hisVal.trim() + "'";
				} else {
					sql = sql + "," + field + "='" + hisVal.trim() + "'";
				}
			}
		}
		// When nothing was collected, insert mode returns null and update mode returns "", and
		// insertToSet checks each case accordingly.
		if (isMuti) {
			if (!fields.equals(""))
				return fields + "--|--SPERATOR--|--" + valStr;
			else
				return null;
		} else
			return sql;
	}

	/**
	 * 从Excel的一行数据获取前台为Excel定义的所有字段的值的对像
	 */
	public static MyHash getHashVals(String[] ExcelRowData, MyList ExcelList)
			throws Exception {
		MyHash vals = new MyHash();
		String[][] arr = ExcelList.getArr();
		if (arr == null) {
			throw new Exception("Excel头为空!! ");
		}
		for (int i = 0; i < arr.length; i++) {
			String cname = arr[i][0];
			int colNum = IncString.formatInt(arr[i][1]);
			try {
				String val = ExcelRowData[colNum];
				vals.set(cname, val);
			} catch (Exception e) {
			}
		}
		return vals;
	}

	/**
	 * Display name to append mode as a string; a null item array gives an empty map.
	 */
	public static MyHash getAppendModeHash(String[][] itemArr) {
		MyHash hash = new MyHash();
		if (itemArr != null)
			for (int i = 0; i < itemArr.length; i++) {
				String cname = itemArr[i][6];
				int appendMode = IncString.formatInt(itemArr[i][2]);
				hash.set(cname, appendMode + "");
			}
		return hash;
	}

	/**
	 * 取资源类型的所有ID(这些ID包含自己和所有资源子目录ID)
	 */
	public static MyHash getResourceIDHash(String[][] itemArr, BaseDataOP op) {
		MyHash hash = new MyHash();
		if (itemArr != null)
			for (int i = 0; i < itemArr.length; i++) {
				String cname = itemArr[i][6];
				int appendMode = IncString.formatInt(itemArr[i][2]);
				// 只取得为资源类型的ID
				if (appendMode == 2) {
					String resurceID = itemArr[i][4];
					String ids = getSelfAndChildIDs(resurceID, op);
					if (ids != null && !ids.trim().equals(""))
						hash.set(cname, ids);
				}
			}
		return hash;
	}

	/**
	 * Display name to the item's data type at index 0.
	 */
	public static MyHash getDataTypeHash(String[][] itemArr) {
		MyHash hash = new MyHash();
		if (itemArr != null)
			for (int i = 0; i < itemArr.length; i++) {
				String cname = itemArr[i][6];
				String DataType = itemArr[i][0];
				hash.set(cname, DataType);
			}
		return hash;
	}

	private MyHash buildResourceIDHash(String[][] itemArr) {
		return getResourceIDHash(itemArr, op);
	}

	/**
	 * 获取一个字符串中的所有子ID
	 */
	public static String getSelfAndChildIDs(String selfID, BaseDataOP op) {
		String ids = selfID;
		String tempIDs = "";
		int findMore = 1;
		while (findMore == 1) {
			tempIDs = queryChildIDs(ids, op);
			if (tempIDs.equals(ids)) {
				findMore = 0;
			} else {
				ids = tempIDs;
			}
		}
		return ids;
	}

	/**
	 * Returns the given IDs plus their direct children, sorted by id and comma-joined, dropping
	 * values that parse negative; the sort makes a stable set give the same string, which ends the
	 * loop above.
	 */
	private static String queryChildIDs(String IDs, BaseDataOP op) {
		String str = "";
		String sql = "select id from " + tab.get("resourceType", "RunOffice")
				+ " where Superior_ID in(" + IDs + ") or id in("
				+ IDs + ") order by id";
		String[] arr = op.queryColumn(sql);
		if (arr != null)
			for (int i = 0; i < arr.length; i++) {
				int i_id = IncString.formatInt(arr[i]);
				if (i_id >= 0) {
					if (str.equals("")) {
						str = i_id + "";
					} else {
						str = str + "," + i_id;
					}
				}
			}
		return str;
	}

	/**
	 * 根据资源类型的source和一个资源类型的值返回此资源中匹配这个值的编码
	 */
	public static String getResouceCodeByValue(String resourceIDs,
			String value, BaseDataOP op) {
		if (value == null || value.trim().equals(""))
			return null;
		String sql = "select codekey from "
				+ tab.get("resourceinfo", "RunOffice") + " where name='"
				+ value.trim().replace("'", "''") + "' and WZtypeID in("
				+ resourceIDs + ")";
		String[][] arr = op.queryRowAndCol(sql);
		if (arr != null && arr.length == 1) {
			String tempCode = arr[0][0];
			if (tempCode != null && !tempCode.trim().equals("")) {
				return tempCode;
			}
		}
		return null;
	}

	/**
	 * Prints the expansion of a fixed resource type ID using the shared connection pool.
	 */
	public static void main(String[] args) {
		System.out.println(getSelfAndChildIDs("1030", new BaseDataOP(
				ConnectionPool.getPool())));
	}
}
