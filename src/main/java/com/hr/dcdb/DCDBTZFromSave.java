/*
 * Handles a form save in the supervision workflow, with ids taken from the session bean and field
 * values from the request. A withdrawal or cancel deletes the supervision record and, unless
 * actiontype is 11, force-abandons the flow. A new start creates the record. A later handling step
 * updates the record or creates it if missing. If a notice is to be sent, it also copies the body
 * document into gpk storage, rewrites the attachment rows and adds the receiving departments, then
 * archives the flow when the workflow has no archive step.
 */
package com.hr.dcdb;

import com.hr.basic.Parm;
import com.hr.data.Session_Bean;
import com.hr.io.BinaryIO;
import com.hr.oa.SaveFormData;
import com.hr.oa.SqlSet;
import com.hr.oa.expand.WFormSaveData;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * 督查督办单独配置流程
 * 
 */
public class DCDBTZFromSave extends WFormSaveData {

	public void exec(Session_Bean bean_sess, HttpServletRequest request,
			Object pool) throws Exception {
		int CurrentWorkflowID = bean_sess.getCurrentWorkflowID_Sess();
		int CurrentListID = bean_sess.getCurrentListID_Sess();
		int UserId_sess = bean_sess.getUserid_Sess();
		String usercname = bean_sess.getCnname_Sess();
		int bAction = IncString.formatInt(bean_sess.getOtherPro("bAction"));
		int eAction = IncString.formatInt(bean_sess.getOtherPro("eAction"));
		// Defaults to -1 when the parameter is absent, so only an explicit 11 takes the cancel
		// path.
		int actiontype = Parm.getValueInt(request, "actiontype", -1);
		int orgId_sess = IncString.formatInt(bean_sess.getOtherPro("orgId"));
		bean_sess.getDeptId_Sess();
		String subject = request.getParameter("biaoti");
		String dcdbbh = request.getParameter("bh");
		String tab_duchadubantype = request.getParameter("tab_duchadubantype");
		String source = "公文文件";
		String lixiangren = usercname;
		// True only in the StartNew or toDeal states; any other state with no 302 action saves
		// nothing here.
		boolean isEditgw = (bean_sess.getCurrent_Sess().equals("StartNew") || bean_sess
				.getCurrent_Sess().equals("toDeal")) ? true : false;
		if (bAction == 302 || eAction == 302 || actiontype == 11) {
			// 退稿或撤消流程
			DcDbOP dcdbop = new DcDbOP(pool, UserId_sess);
			dcdbop.delDcDBInfo(CurrentListID, 1);
			// Actiontype 11 only deletes the supervision data; the 302 actions also force-abandon
			// the workflow list.
			if (actiontype != 11) {
				SaveFormData.sfForceAbandon(CurrentWorkflowID, CurrentListID,
						UserId_sess, pool);
			}
		} else if (isEditgw) {
			DcDbOP dcdbop = new DcDbOP(pool, UserId_sess);
			if (bean_sess.getCurrent_Sess().equals("StartNew")) {
				// 新建时创建督查督办信息
				int gwNd = IncString.formatInt(Md5.date("yyyy"));
				dcdbop.adddDCDBInfo(dcdbbh, tab_duchadubantype, orgId_sess,
						source, subject, usercname, lixiangren,
						CurrentWorkflowID, CurrentListID, gwNd);
			} else {
				// 处理状态： 是否发送督查督办
				int sendTCTZ = Parm.getValueInt(request, "sendTCTZ", -1);
				// 接收对象
				String[] receiveDcDbTZObjs = Parm.getValues(request,
						"receiveDcDbTZObj");
				String[] receiveDcDbTZObjName = Parm.getValues(request,
						"receiveDcDbTZObjName");
				int receiveDcDbTZObjsLen = receiveDcDbTZObjs.length;
				// Stays -1 unless a notice is being sent, in which case 2 is passed to the update;
				// sending requires at least one receiver or the save fails.
				int tzflag = -1;
				if (sendTCTZ == 1) {
					tzflag = 2;
					if (receiveDcDbTZObjsLen == 0) {
						throw new Exception("没有设置接收对象！ ");
					}
				}
				// A result below 1 means no record exists for this list id, so one is created with
				// the document year read from GWLIST.
				int dcid = dcdbop.updateDCDBInfo(1, CurrentListID, subject,
						tab_duchadubantype, dcdbbh, tzflag);
				// 没有已有记录时新建
				if (dcid < 1) {
					int gwNd = IncString.formatInt(new SaveFormData(pool)
							.getGwYear("GWLIST", CurrentListID));
					dcid = dcdbop.adddDCDBInfo(dcdbbh, tab_duchadubantype,
							orgId_sess, source, subject, usercname, lixiangren,
							CurrentWorkflowID, CurrentListID, gwNd);
					// 更改督查督办通知
					if (sendTCTZ == 1)
						dcdbop.updateDCDBInfo(2, dcid, subject,
								tab_duchadubantype, dcdbbh, tzflag);
				}
				// 要发送通知
				if (sendTCTZ == 1) {
					// Guards the case where creation also failed, since the attachment and
					// department rows below need a valid dcid.
					if (dcid < 1) {
						throw new Exception("通知获取错误！ ");
					}
					// 复制正副文件到gpk库中
					String gpkPath = d.getGpkSavePath(dcdbop);
					File targetDir = new File(gpkPath, "dcdbxxfj");
					if (!targetDir.exists()) {
						targetDir.mkdirs();
					}
					bean_sess.getRootRealPath_Sess();
					String CurrentFtpUrl = bean_sess.getCurrentFtpUrl_Sess();
					String localfilename = request
							.getParameter("localfilename");
					String remotefn = request.getParameter("md5id");
					File docDir = new File(CurrentFtpUrl, "docfile");
					File gwzwDoc = new File(CurrentFtpUrl, "docfile/"
							+ localfilename);
					File gwzwSep = new File(CurrentFtpUrl, "docfile/" + remotefn
							+ ".sep");
					// Each path built from request values must resolve inside its intended
					// directory; names containing ".." that lead elsewhere abort the save.
					if (!gwzwDoc.exists() || !isInside(docDir, gwzwDoc)) {
						throw new Exception("没有通知正文！ ");
					} else if (!isInside(docDir, gwzwSep)
							|| !isInside(targetDir, new File(targetDir, String
									.valueOf(remotefn)))
							|| !isInside(targetDir, new File(targetDir, remotefn
									+ ".sep"))) {
						throw new Exception("通知正文复制错误！ ");
					} else if (!BinaryIO.copy(gwzwDoc.getAbsolutePath(), d
							.addPath(targetDir.getAbsolutePath(), remotefn))) {
						throw new Exception("通知正文复制错误！ ");
					}
					// The .sep companion file is optional and copied only when present, and its
					// copy result is not checked.
					if (gwzwSep.exists()) {
						BinaryIO.copy(gwzwSep.getAbsolutePath(), d.addPath(targetDir
								.getAbsolutePath(), remotefn + ".sep"));
					}
					// 更新DcdbInfofj信息
					String fjtab = tab.get("DcdbInfofj", "RunInfo");
					// Deleting the old attachment rows first makes a repeated send replace the
					// body entry instead of adding duplicates.
					dcdbop.ExecSql("delete from " + fjtab
							+ " where parentid=" + dcid);
					String sql = "insert into " + fjtab
							+ " (parentid,savename,filename,filesize,sysid,userid,flag)"
							+ " values(?,?,?,?,?,?,?)";
					// Flag "1" marks the row as the body file, which DcDbView.getFjtabHTML renders
					// with its body-file note.
					String values[] = new String[] { String.valueOf(dcid),
							remotefn, "正文.doc", String.valueOf(gwzwDoc.length()),
							"7", String.valueOf(UserId_sess), "1" };
					dcdbop.ExecSql(sql, values);
					// 更新DcDbDeptList信息
					for (int i = 0; i < receiveDcDbTZObjsLen; i++) {
						int _toorgid = IncString.formatInt(receiveDcDbTZObjs[i]);
						// Names are read by the same index as ids, so a names array shorter than
						// the ids array throws ArrayIndexOutOfBoundsException.
						String _toorgname = receiveDcDbTZObjName[i];
						dcdbop.addDcDeptList(dcid, _toorgid, _toorgname);
					}
					// 流程中没有归档环节时直接做归档处理
					if (dcdbop.querySingleData("select id from action where workflowid="
							+ CurrentWorkflowID + " and name like '%归档'") == null) {
						// Runs only when no action name in this workflow ends in the archive
						// suffix.
						SqlSet.noArchive(CurrentWorkflowID, CurrentListID,pool);
					}
				}
			}
		}
	}

	/**
	 * Compares canonical paths, so "." and ".." are resolved first; for example, with base
	 * /d/docfile, /d/docfile/../x becomes /d/x and fails. The appended separator stops
	 * /d/docfile2/x from matching on the prefix /d/docfile.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	public static void main(String[] args) {
		new DCDBTZFromSave();
	}
}
