/*
 * Builds the workflow form buttons for one task as rows of control name, display name and
 * JavaScript call. getMenuAndJavaScriptArr reads the div controls of the workflow's form. It keeps
 * those that have a display name, are not hidden for the task, contain _MENU_ and end in _DIV. It
 * then sorts them by control name and asks getScriptByStr to turn each name into a call.
 * controlNameToCname is filled during the read, consumed by sortMenuArr, and kept on the instance
 * across calls.
 */
package com.hr.workflow;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.SortArray;

/**
 * <p>
 * Title: 生成工作流 按扭 的类
 * </p>
 * <p>
 * 按钮控件名中含 _menu_ 并以 _div 结尾，例如 xxx_menu_函数名_div 或 xxx_menu_函数名_参数_div
 * </p>
 */
public class AddButton extends BaseDataOP {
	public AddButton(Object pool) {
		super(pool);
	}

	private String firstText = "";

	private String secondText = "";

	// 控件名到中文名的映射
	private MyHash controlNameToCname = new MyHash();

	/**
	 * 根据工作流和任务返回按钮的控件名称、中文名称和脚本
	 * 
	 * @param workflowid
	 * @param taskID
	 * @return String[][] 下标0为控件名称，下标1为控件中文名称，下标2为js脚本
	 */
	public String[][] getMenuAndJavaScriptArr(int workflowid, int taskID) {
		String sql = "select controlname,controlcnname,permission from  GWFORMPERMIT where workflowid="
				+ workflowid
				+ " and controltype='div' and formid in(select formid from workflow where id="
				+ workflowid + ")";

		String[][] arr = this.queryRowAndCol(sql);
		if (arr == null || arr.length == 0){
			return new String[0][0];
		}

		String ctrlNameList = "";
		for (int i = 0; i < arr.length; i++) {
			String controlName = arr[i][0];
			String controlCname = arr[i][1];
			// The permission column is wrapped in semicolons so that a ";taskID,隐藏" entry is
			// matched at the start of an entry, and a control with such an entry is left out.
			String controlPermits = ";" + IncString.formatNull(arr[i][2]) + ";";

			// 如果权限为隐藏则不显示该控件
			if (controlCname != null
					&& !controlCname.trim().equals("")
					&& (controlPermits.indexOf(";" + taskID + "," + "隐藏") == -1)) {
				if ((controlName != null)
						&& (controlName.toUpperCase().indexOf("_MENU_") != -1)) { // 当前就是按扭类型
					if (controlName.toUpperCase().endsWith("_DIV")) {
						ctrlNameList += ("," + controlName);

						this.controlNameToCname.set(controlName, controlCname);
					}
				}
			}
		}
		String[] ctrlArr = Md5.split(ctrlNameList, ",");

		if (ctrlArr == null || ctrlArr.length == 0){
			return new String[0][0];
		}

		// 按控件名排序
		String[][] sortedMenu = sortMenuArr(ctrlArr, controlNameToCname);
		ctrlArr = null;

		if (sortedMenu == null || sortedMenu.length == 0) {
			return new String[0][0];
		}

		// 获取javascript脚本
		for (int i = 0; i < sortedMenu.length; i++) {
			String ctrlName = sortedMenu[i][0];
			try {
				// A malformed name is logged and leaves column 2 null, so its button is still
				// returned without a script.
				String javascript = this.getScriptByStr(ctrlName);

				sortedMenu[i][2] = javascript;
			} catch (Exception ex) {
				Log.error(ex);
			}
		}

		return sortedMenu;
	}

	/**
	 * Fields after the _menu marker decide the call: the fields menu, save, div give save(), and
	 * menu, open, 3, div give open('3'). Fewer than three fields throw, and more than four return
	 * null.
	 */
	public String getScriptByStr(String str) throws Exception {

		// indexOf gives -1 for a name without _menu, and substring then throws.
		String Mstr = str.substring(str.toLowerCase().indexOf("_menu"));

		String[] arr = Md5.split(Mstr, "_");

		String javascript = null;
		if (arr == null) {
			return null;
		}

		int len = arr.length;
		if (len < 3) {
			throw new Exception("格式不对" + Mstr);
		}

		for (int i = 0; i < len; i++) {
			String tempStr = arr[0];
			if (tempStr == null || tempStr.trim().equals("")
					|| !tempStr.equalsIgnoreCase("menu")) { // menu开头的
				throw new Exception("格式不对" + Mstr);
			}

			String parm = arr[2];
			String javaFun = arr[1];

			if (javaFun.trim().equals("")) {
				throw new Exception("格式不对" + Mstr);
			}

			if (len == 3) {

				if (!parm.equalsIgnoreCase("DIV")) {
					throw new Exception("格式不对" + Mstr);
				}

				javascript = javaFun + "()";
			} else if (len == 4) {
				javascript = javaFun + "('" + parm + "')";
			}
		}

		return javascript;
	}

	/**
	 * 按控件名排序，返回控件名、中文名称和排序列
	 * 
	 * @param controlNameArr
	 * @param controlNameToCname
	 * @return
	 */
	private String[][] sortMenuArr(String[] controlNameArr,
			MyHash controlNameToCname) {
		// A name without _menu throws on substring, is logged, and leaves its row as nulls.
		String[][] tempArr = new String[controlNameArr.length][3];
		for (int i = 0; i < controlNameArr.length; i++) {
			String ctrlName = controlNameArr[i];
			String ctrlM = "";
			try {
				ctrlM = ctrlName.substring(ctrlName.toLowerCase().indexOf(
						"_menu"));

				tempArr[i][0] = ctrlName;
				tempArr[i][1] = controlNameToCname.get(ctrlName);
				// Column 2 repeats the name as the String sort key; the caller later overwrites it
				// with the script.
				tempArr[i][2] = ctrlName;
			} catch (Exception ex) {
				Log.error(ex);
			}

		}

		return SortArray.sortBy(tempArr, 2, "String");
	}

	/**
	 * Runs the lookup for workflow 46, task 1 with a null pool and logs the result.
	 */
	public static void main(String[] args) throws Exception {
		AddButton ab = new AddButton(null);

		Log.debug(ab.getMenuAndJavaScriptArr(46, 1));
	}
}
