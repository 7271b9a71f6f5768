/*
 * Builds the field values for stamping a red-header Word template onto a document and writes them
 * out for a client tool. getData gathers control names and values (from the saved snapshot table,
 * or the workflow's permitted controls, with non-empty request parameters taking priority).
 * getField reads the field layout for the workflow and template from Common/temple.xml, and
 * buildFormValues joins constants and control values into each field. getField stores the field
 * order in fieldNames and the label-to-field map in MyReadParm, static state that getData reads
 * under the class lock; createClientAddRedFiles then writes one label=value ini line per
 * MyReadParm entry and copies the template beside it.
 */
package com.hr.win32;

import com.hr.basic.Parm;
import com.hr.io.BinaryIO;
import com.hr.message.MsgParmBean;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyXml;
import com.hr.util.d;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;

/**
 * 加盖红头
 */

public class AddRedHead {
	/**
	 * Maps each non-empty attri label from the XML to its field name; replaced on every getField
	 * call that finds the node.
	 */
	public static MyHash MyReadParm = null;
	/**
	 * Field names in XML order from the last getField that found its node; while still null,
	 * buildFormValues returns only the temple path.
	 */
	private static String[] fieldNames = null;

	/**
	 * Same as the full overload with no request, so only stored values are used.
	 */
	public static MsgParmBean getData(String yearnd, int CurrentWorkflowID, String templeID, int CurrentListID, BaseDataOP OP) {
		return getData(yearnd, CurrentWorkflowID, templeID, CurrentListID, OP, null);
	}

	/**
	 * 获取值, 请求中非空的控件值优先
	 */
	public static MsgParmBean getData(String yearnd, int CurrentWorkflowID, String templeID, int CurrentListID, BaseDataOP OP, HttpServletRequest request) {
		String[][] valArr = null;
		// A saved document has real values in its snapshot rows; otherwise every control permitted
		// for the workflow is listed with an empty value.
		if (CurrentListID > 0) {
			String TableShotName = "GWBROWSESHOT_" + tableSuffix(yearnd);

			valArr = OP.queryRowAndCol("select controlname,controlvalue from " + TableShotName + " where listid=" + CurrentListID);

		} else {
			valArr = OP.queryRowAndCol("select p.controlname,'' as controlvalue from gwformpermit p,workflow w" + " where p.workflowid=w.id and w.id=" + CurrentWorkflowID);
		}

		int valArrLen = (valArr == null) ? 0 : valArr.length;
		if (request != null) {
			for (int j = 0; j < valArrLen; j++) {
				String controlname = IncString.formatNull(valArr[j][0]).trim();
				String reqControlVal = Parm.getValueStr(request, controlname, "");
				// An empty request parameter never clears a stored value.
				if (!reqControlVal.equals("")) {
					valArr[j][1] = reqControlVal;

				}
			}
		}
		MsgParmBean mb;
		// getField rewrites the static fieldNames that buildFormValues reads, so both run under
		// one class lock to keep another thread from swapping the names in between; getField's own
		// synchronized re-enters the same lock.
		synchronized (AddRedHead.class) {
		MsgParmBean fields = getField(CurrentWorkflowID, templeID, OP);

		mb = buildFormValues(fields, fieldNames, valArr, CurrentListID, yearnd, OP);
		}

		return mb;
	}

	/**
	 * 按字段的构成(常量与控件名)拼出各字段的值
	 */
	private static MsgParmBean buildFormValues(MsgParmBean fields, String[] sign, String[][] valArr, int CurrentListID, String gwyear, BaseDataOP OP) {

		MsgParmBean mb = new MsgParmBean();
		MsgParmBean tempValArr = new MsgParmBean();
		mb.set("temple", fields.get("temple"));
		// Without control values or a field list only the template path is returned, with no move
		// entry.
		if (valArr == null || sign == null) {
			return mb;
		}
		for (int j = 0; j < valArr.length; j++) {
			String str = IncString.formatNull(valArr[j][0]).trim();
			String val = valArr[j][1];
			tempValArr.set(str, val);
		}
		for (int i = 0; i < sign.length; i++) {
			String tempVal = "";
			String tempField = sign[i];
			String strus = fields.get(tempField);// field的构成

			if (strus == null || strus.equals("")) {
				continue;
			}

			// Each part split at ':' is either a '*'-prefixed constant or a control name, e.g.
			// '*No.:wenhao' with wenhao=12 gives 'No.12'; parts are trimmed first, so spaces
			// around a constant are lost.
			String[] strusArr = Md5.split(strus, ":");
			for (int k = 0; k < strusArr.length; k++) {
				String tempS = IncString.formatNull(strusArr[k]).trim();
				if (tempS.startsWith("*")) { // 常量
					tempVal += tempS.substring(1);
				} else { // 控件名
					String _controlvalue = null;

					// Multi-entry advice controls are read from the advice table rather than from
					// the form values, and only for saved documents.
					if (tempS.toLowerCase().startsWith("personaladvice") && CurrentListID > 0) { // 可编辑多次意见
						_controlvalue = getFormatReadOnlyMutiAdvice(gwyear, CurrentListID, tempS, OP);
						if (!_controlvalue.trim().equals("")) {
							BufferedReader contentRead = null;
							StringBuffer controlBuf = new StringBuffer();
							try {
								contentRead = new BufferedReader(new StringReader(_controlvalue));
								String enterChar = Parm.base64Decoder("DQ==");
								// Rebuilds the text line by line, appending the decoded separator
								// after every line including the last; on a read error the raw
								// text is appended instead.
								while (contentRead.ready()) {
									String linecontent = contentRead.readLine();
									if (linecontent == null) {
										break;
									}
									controlBuf.append(linecontent + enterChar);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								controlBuf.append(_controlvalue);
							} finally {
								try {
									contentRead.close();
								} catch (Exception ex) {
								}
							}
							_controlvalue = controlBuf.toString();
						}
					} else { // 非可编辑多词意见
						// An absent control name yields an empty string, as MsgParmBean.get never returns null.
						_controlvalue = tempValArr.get(tempS);
					}
					tempVal += _controlvalue;
				}
			}
			mb.set(tempField, tempVal);
		}
		// The move setting passes through unchanged from getField.
		mb.set("move", fields.get("move"));
		return mb;

	}

	/**
	 * Concatenates every advice entry stored for the document and control with no separator
	 * between entries; returns an empty string when there are none.
	 */
	public static String getFormatReadOnlyMutiAdvice(String gwnd, int GWID, String personAdviceCtrname, BaseDataOP op) {

		String perAdviceTab = "GWPersonAdvice_" + tableSuffix(gwnd);
		String ctrName = sqlText(personAdviceCtrname);
		String sql = null;
		// Office and leader-instruction controls are ordered by the writer's tabindex, all others
		// by entry sequence.
		if (personAdviceCtrname.endsWith("pishi") || personAdviceCtrname.endsWith("_ldps")) { // 办公室人员意见，领导批示
			sql = "SELECT gw.controlvalue,gw.writerid,gw.writetime,u.name,u.tabindex FROM " + perAdviceTab + " gw" + " left join(select id,name,tabindex,dept_id from userinfo) u on u.id=gw.writerid"
					+ " where gw.listid=" + GWID + " and controlname='" + ctrName + "'" + " order by u.tabindex,gw.lsh"; // 按意见者顺序
		} else {
			sql = "SELECT gw.controlvalue,gw.writerid,gw.writetime,u.name,u.tabindex FROM " + perAdviceTab + " gw" + " left join(select id,name,tabindex,dept_id from userinfo) u on u.id=gw.writerid"
					+ " where gw.listid=" + GWID + " and controlname='" + ctrName + "'" + " order by gw.lsh"; // 按意见时间排序
		}

		StringBuffer advicestr = new StringBuffer();
		String[][] vals = op.queryRowAndCol(sql);
		int len = (vals == null) ? 0 : vals.length;
		for (int i = 0; i < len; i++) {
			String gw_controlvalue = vals[i][0];
			String gw_writerid = vals[i][1];
			String gw_writetime = vals[i][2];
			String gw_name = vals[i][3];

			advicestr.append(gw_controlvalue);
		}
		return advicestr.toString();
	}

	/**
	 * 生成加红头用的ini文件并复制模板
	 */
	public static void createClientAddRedFiles(String localfilename, MyHash MyReadParm, MsgParmBean args, String templeName, String currentZw) {
		// Keys are the ini labels; each maps to a field name whose built value is looked up in
		// args.
		Object[] keys = MyReadParm.getKeysArray();
		StringBuffer inibuf = new StringBuffer();

		File templFile = new File(templeName);
		String templfilename = templFile.getName();// 模板文件名称

		if (currentZw != null && !currentZw.equals("")) {
			File contentdocfile = new File(currentZw);
			String contentdocfilename = contentdocfile.getName();// 正文文件名称
			if (!contentdocfile.exists() && !contentdocfilename.endsWith(".doc")) {
				Log.error(currentZw + "正文不存在,或不是word文本");
				throw new RuntimeException("正文不存在,或不是word文本,加盖红头失败!");
			}
		}

		if (!templFile.exists() || !templfilename.toLowerCase().endsWith(".doc")) {
			Log.error(templeName + "不存在或模板不是word文档");
			throw new RuntimeException("不存在或模板不是word文档,加盖红头失败!");

		}
		// Output goes two levels above the template's directory: a template at /app/common/fw.doc
		// gives /app/RunOffice/docfile.
		String ftpdir = templFile.getParentFile().getParentFile().getAbsolutePath();// 红头ftp位置
		ftpdir = d.addPath(ftpdir, "RunOffice/docfile");

		// 生成的文件: 文件名.ini(字段值), temple+文件名(模板副本)
		File inifile = new File(ftpdir, localfilename + ".ini");// 临时的ini

		for (int i = 0; i < keys.length; i++) {
			String c_name = (String) keys[i];
			String e_name = MyReadParm.get(c_name);
			String value = args.get(e_name);

			// 以标签名写入
			inibuf.append(c_name + "=" + value + "\r\n");
		}

		// 添加当前年,月,日,日期
		inibuf.append("当前年=" + Md5.date("yyyy") + "\r\n");
		inibuf.append("当前月=" + Md5.date("MM") + "\r\n");
		inibuf.append("当前日=" + Md5.date("dd") + "\r\n");
		inibuf.append("当前日期=" + Md5.date("yyyy年MM月dd日") + "\r\n");

		try {
			// Uses the platform default charset. An IO failure is printed and rethrown as a
			// RuntimeException.
			BinaryIO.saveBytesToFile(inibuf.toString().getBytes(), inifile);
			// The template copy is named 'temple' plus the local file name, with no extension
			// added, next to the ini file.
			BinaryIO.copy(templFile.getAbsolutePath(), d.addPath(ftpdir, "temple" + localfilename));
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new RuntimeException("生成红头文件失败,加盖红头失败!", ex);
		}

	}

	/**
	 * Returns field name to its layout text from the XML, plus temple (full template path) and
	 * move; as a side effect resets fieldNames and MyReadParm.
	 */
	public static synchronized MsgParmBean getField(int CurrentWorkflowID, String templeID, BaseDataOP OP) {
		MsgParmBean mb = new MsgParmBean();
		String rootRealPath = Parm.getConfigInfo("RootRealPath", OP); // 数据库配置的项目实际路径
		String xmlFileName = Parm.addPath(rootRealPath, "Common" + Parm.fgh() + "temple.xml");
		String nodeName = null;

		// A 'printtemple&' prefix selects the print layout: workflow 5 with 'printtemple&fw' reads
		// root/printtemple5/fw, since substring(12) drops the 12-character prefix.
		if (templeID.startsWith("printtemple&")) {
			nodeName = "root/printtemple" + CurrentWorkflowID + "/" + templeID.substring(12);
		} else {
			nodeName = "root/temple" + CurrentWorkflowID + "/" + templeID;

		}
		MyXml xmlop = new MyXml(new File(xmlFileName));

		String[][] MyReadParmArr = xmlop.getNodeArr(nodeName, "name", "attri");
		// On a missing node the static fields keep their previous values, while the empty bean
		// makes buildFormValues skip every field.
		if (MyReadParmArr == null) {
			Log.error("没有取到红头配置文件信息！nodeName=" + nodeName + ";xmlFileName=" + xmlFileName);
			return mb;
		}
		int len = MyReadParmArr.length;
		fieldNames = new String[len];
		// Default template file name, used unless a file child node supplies one.
		String templeWord = "waterTechFW.doc";
		MyReadParm = new MyHash();
		for (int i = 0; i < len; i++) {
			String NameAttri = MyReadParmArr[i][1];
			fieldNames[i] = MyReadParmArr[i][0];
			if (NameAttri != null && !NameAttri.equals("")) {
				MyReadParm.set(NameAttri, MyReadParmArr[i][0]);
			}

			String node = nodeName + "/" + MyReadParmArr[i][0];
			String tempConfig = xmlop.getNodeInfo(node, null);
			// The file child names the template document; a value containing a path separator is
			// cut to its base name so it resolves under common.
			if (MyReadParmArr[i][0].equals("file") && tempConfig != null) {
				templeWord = tempConfig;
				if (templeWord.indexOf(Parm.fgh()) != -1) {
					templeWord = IncString.baseName(templeWord);// 配置含路径时只取文件名
				}
			}
			mb.set(MyReadParmArr[i][0], tempConfig);
		}

		mb.set("temple", Parm.addPath(rootRealPath, "common" + Parm.fgh() + templeWord));

		String node = nodeName + "/move";
		String move = xmlop.getNodeInfo(node, null);

		mb.set("move", move);

		return mb;

	}

	/**
	 * 根据公文id、年度和控件名获取控件值, doccontent时返回正文的完整路径
	 */
	public static String getGwControlValue(int gwID, String yearnd, BaseDataOP op, String controlname) {
		String GWBROWSESHOT = "GWBROWSESHOT_" + tableSuffix(yearnd);
		String sql = "select controlvalue from " + GWBROWSESHOT + " where snlist=0 and listid=" + gwID + " and controlname='" + sqlText(controlname) + "'";
		String fileName = op.querySingleData(sql);
		String fullPath = "";// 完全路径
		// A missing or blank stored value gives an empty string.
		if (fileName != null && fileName.trim().length() > 0) {
			// Only the main text control becomes a full path: save path, gwglfile, the year, then
			// the stored file name.
			if (controlname.equals("doccontent")) {
				fullPath = Parm.getGpkSavePath(op) + File.separator + "gwglfile" + File.separator + yearnd + File.separator + fileName;
			} else {
				fullPath = fileName;
			}
		}
		return fullPath;
	}

	/**
	 * Allows only word characters so the year can be joined into a table name; a null year becomes
	 * the text 'null', which passes.
	 */
	private static String tableSuffix(String suffix) {
		String s = String.valueOf(suffix);
		if (!s.matches("\\w+")) {
			throw new IllegalArgumentException("invalid table suffix: " + s);
		}
		return s;
	}

	/**
	 * Doubles single quotes for use inside a quoted SQL literal; null becomes 'null'.
	 */
	private static String sqlText(String s) {
		return String.valueOf(s).replace("'", "''");
	}

	public static void main(String[] args) {

	}
}
