/*
 * Handles the save step of an information-submission form in a workflow. Depending on session
 * actions and request parameters, it deletes, creates or updates a publication record through
 * KanWuOP. When qkAuditPass is 1, it moves the document into review: it fetches the publication
 * group and copies the main document, its seal file, an optional revised copy and their HTML pages
 * into the group's attachment directory. It then rewrites the group's attachment rows and runs
 * each action named in the qkcaiyongexec values. Request-supplied file names pass through
 * requireInDir before any copy.
 */
package com.hr.infosubmit;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.data.Session_Bean;
import com.hr.io.BinaryIO;
import com.hr.kanwu.KanWuOP;
import com.hr.message.InfoListOP;
import com.hr.oa.SaveFormData;
import com.hr.oa.SqlSet;
import com.hr.oa.expand.WFormSaveData;
import com.hr.qhproject.QHZWInterface;
import com.hr.util.BaseDataOP;
import com.hr.util.HRHttpReq;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.d;
import com.hr.util.tab;
import com.hr.win32.AddRedHead;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Workflow form-save handler whose entry point is exec; the other public methods are the dispatch
 * targets it reaches through bsxxtoParentOrgAndFaBuXX.
 */
public class XXBSFormSave extends WFormSaveData {
	/**
	 * Only constructs an instance; does no work.
	 */
	public static void main(String[] args) {
		// 测试代码
		XXBSFormSave xxbsFormSave = new XXBSFormSave();
		File ff = null;
	}

	/**
	 * Reads workflow, user and organisation identifiers from the session, then runs the
	 * publication step and the optional review step in that order, so the review step can read the
	 * group the first step created or updated.
	 */
	public void exec(Session_Bean bean_sess, HttpServletRequest request, Object pool) throws Exception {
		// 流程信息
		int CurrentWorkflowID = bean_sess.getCurrentWorkflowID_Sess(); // 当前流程模板标识
		int CurrentListID = bean_sess.getCurrentListID_Sess(); // 当前流程标识
		int UserId_sess = bean_sess.getUserid_Sess(); // 当前操作者标识
		int orgId_sess = IncString.formatInt(bean_sess.getOtherPro("orgId"));// 当前操作者所属单位标识
		int deptId_sess = bean_sess.getDeptId_Sess(); // 当前操作者所属部门标识


		String biaoti = request.getParameter("biaoti");
		String gongwenzhutici = request.getParameter("gongwenzhutici");
		String qianfa_self = request.getParameter("qianfa_self");
		String publicationinfo = request.getParameter("publicationname");
		String publicationnum = request.getParameter("bh");
		int bAction = IncString.formatInt(bean_sess.getOtherPro("bAction"));
		int eAction = IncString.formatInt(bean_sess.getOtherPro("eAction"));
		int actiontype = Parm.getValueInt(request, "actiontype", -1);
		// 是否为新建或处理公文
		boolean isEditgw = bean_sess.getCurrent_Sess().equals("StartNew") || bean_sess.getCurrent_Sess().equals("toDeal");

		int qkAuditPass = Parm.getValueInt(request, "qkAuditPass", -1); // 审核是否通过
		int global_sysid = -1;
		// With a request and no list yet (a new flow), the system id comes from the global_sysid
		// parameter. Otherwise it is looked up from the existing workflow and list.
		if (request!=null&&bean_sess.getCurrentListID_Sess() < 1) {
			global_sysid = Parm.getValueInt(request, "global_sysid", -1);
		} else {
			global_sysid = InfoOP.getSysid(new BaseDataOP(pool), bean_sess.getCurrentWorkflowID_Sess(), bean_sess.getCurrentListID_Sess());
		}
		KanWuOP kanwu = new KanWuOP(pool, global_sysid, UserId_sess);

		// When either session action equals 302 or actiontype is 11, the publication record for
		// this list is deleted. The workflow is force-abandoned as well unless actiontype is 11.
		if (bAction == 302 || eAction == 302 || actiontype == 11) {
			// 表示表单要拿回来重编辑或是发送到刊物处理
			kanwu.deleteKanWu(CurrentListID, 1); // 参数１表示删除刊物
			// 强制废弃本流程
			if (actiontype != 11) {
				// 如果非发送信息处理则直接强制废弃本流程
				SaveFormData.sfForceAbandon(CurrentWorkflowID, CurrentListID, UserId_sess, pool);
			}
		} else if (isEditgw) { // 如果是提交公文或是编辑公文
			// 判断是第一次提交公文还是编辑
			int qkflag = -1; // 101:草稿状态 103:送审中
			// StartNew creates a new publication with the draft or in-review flag. The other
			// editing state (toDeal) updates the existing one, and there qkflag stays -1 unless
			// qkAuditPass is 1.
			if (bean_sess.getCurrent_Sess().equals("StartNew")) {
				int gwNd = IncString.formatInt(Md5.date("yyyy"));
				if (qkAuditPass == 1) {// 如果要直接进入审核状态
					qkflag = 103;
				} else {
					qkflag = 101;
				}

				// 生成公文流转组
				String[] infoIds = Parm.getValues(request, "global_infoid");
				kanwu.createNewKanWu(biaoti, publicationinfo, publicationnum, qkflag, CurrentWorkflowID, CurrentListID, gwNd, orgId_sess, infoIds);
			} else {
				if (qkAuditPass == 1) {
					qkflag = 103;
				}
				kanwu.upDanWuInfo(biaoti, publicationinfo, publicationnum, qkflag, CurrentListID);
			}
		}

		// Everything below runs only for a direct move into review and needs the group record
		// written above.
		if (qkAuditPass == 1) {

//			 ================ 直接进入审核状态处理============

			MyHash kwHash = KanWuOP.getInfoGroup(CurrentListID, 2, kanwu);
			// Both values default to 0 when the group has no such field; only sysid 1 triggers the
			// grading call below.
			int groupId = kwHash.get("id", 0);
			int sysid = kwHash.get("sysid", 0);

			// 发布到政务信息公开
			if (sysid == 1) {
				new ZWXXGrade(pool, orgId_sess).setGroupGradeInfo(groupId, kwHash.get("publicationinfo"));
			}

			InfoOP infoop = new InfoOP(pool, sysid, UserId_sess);

			// 如果有处理单位单位信息后要生成info list
			if (isEditgw) {
				// Only new or edited documents regenerate the info list for the group; exectype 1
				// asks getInfoListArray to generate it.
				HRHttpReq hrReq = new HRHttpReq();
				hrReq.setParameter("groupid", String.valueOf(groupId));
				hrReq.setParameter("exectype", String.valueOf(1));// 生成ＩＮＦＯＬＩＳＴ
				infoop.getInfoListArray(hrReq);

			}
//			 处理信息及附件属性
			String infofjdir = infoop.getFjSaveDir();
			String gpkPath = d.getGpkSavePath(kanwu);
			// Attachments go to the publication save path joined with the info attachment
			// subdirectory. The directory is created first so the copies below have somewhere to
			// land.
			String targetDir = d.addPath(gpkPath, infofjdir); // 目标存放位置

			File targetDirFile = new File(targetDir);
			if (!targetDirFile.exists()) {
				targetDirFile.mkdirs();

			}

			String CurrentRealPath = bean_sess.getRootRealPath_Sess();
			String CurrentFtpUrl = bean_sess.getCurrentFtpUrl_Sess();

//			 取出公文的正文和附件　复制到刊物处返附件用文件
			String localfilename = request.getParameter("localfilename"); // 正文本地的文件名称
			String remotefn = request.getParameter("md5id"); // 正文随机名称　此处会拿传值的文件的ＭＤ５值的

			File docfileDir = new File(CurrentFtpUrl, "docfile");
			// Both request-derived names must resolve inside the docfile directory; a name such as
			// "../x" makes requireInDir throw IOException before anything is copied or deleted.
			File gwzwDoc = requireInDir(new File(CurrentFtpUrl, "docfile/" + localfilename), docfileDir);

			File gwzwSep = requireInDir(new File(CurrentFtpUrl, "docfile/" + remotefn + ".sep"), docfileDir);
			File gwzwDochtmlfile = null;

			// 增加各个附件到组处理文件

			String fjtab = tab.get("infosubmitGroupfj", "RunInfo");
			// Existing attachment rows for this group are removed first, so saving again replaces
			// the list instead of adding duplicate rows.
			kanwu.ExecSql("delete from " + fjtab + " where parentid=" + groupId);// 去掉头　先去掉从新增量

			// 增加信息附件
			String addfjsql = "insert into " + fjtab + " (parentid,savename,filename,filesize,sysid,userid,flag)values(?,?,?,?,?,?,?)";
			// A row is recorded only when the copy reports success; the seal file keeps its own
			// name on disk but is listed as 正文.sep.
			if (gwzwSep.exists()) { // 处理印章文件
				if (BinaryIO.copy(gwzwSep.getAbsolutePath(), d.addPath(targetDir, gwzwSep.getName()))) {
					kanwu.ExecSql(addfjsql, new String[] { String.valueOf(groupId), gwzwSep.getName(), "正文.sep", String.valueOf(gwzwSep.length()),
							String.valueOf(sysid), String.valueOf(UserId_sess), "2" });// 2表示此属性是正文
				}
			}

			File qkZwDoc = null;
			if (gwzwDoc.exists()) {
				//				 这是处理复制文件　如果没有就不处理
				qkZwDoc = requireInDir(new File(targetDir, remotefn), targetDirFile);
				if (BinaryIO.copy(gwzwDoc.getAbsolutePath(), qkZwDoc.getAbsolutePath())) {
					kanwu.ExecSql(addfjsql, new String[] { String.valueOf(groupId), remotefn, "正文.doc", String.valueOf(qkZwDoc.length()),
							String.valueOf(sysid), String.valueOf(UserId_sess), "2" });// 2表示此属性是正文

					//生成对应的htm
					{
						String fileName = remotefn;
						// Strips the last four characters as the extension, e.g. "ab12.doc" gives
						// "ab12" and the page "ab12.htm" next to the source document; a name
						// shorter than four characters throws.
						String fileNamePre = fileName.substring(0, fileName.length() - 4);
						gwzwDochtmlfile = requireInDir(new File(gwzwDoc.getParent(), (fileNamePre + ".htm")), docfileDir);
						if (gwzwDochtmlfile.exists()) {
							if (BinaryIO.copy(gwzwDochtmlfile.getAbsolutePath(), d.addPath(targetDir, gwzwDochtmlfile.getName()))) {
								//同时复制图片到目标目录
								copyHtmlAndImages(gwzwDochtmlfile, targetDir);
							}
						}
					}

				}
			}

			// The revised copy is the docfile entry named "addreadbefor" followed by md5id. If
			// present it is copied under its own name along with its HTML page and images, and it
			// is preferred over the plain copy by the dispatch step.
			File addreadbeforDoc = requireInDir(new File(CurrentFtpUrl, "docfile/addreadbefor" + remotefn), docfileDir); // 正文本地的文件名称
			File addreadbeforDochtmlfile = null;
			if (addreadbeforDoc.exists()) {
				//				 这是处理复制文件　如果没有就不处理
				if (BinaryIO.copy(addreadbeforDoc.getAbsolutePath(), d.addPath(targetDir, addreadbeforDoc.getName()))) {
					//生成对应的htm
					String fileName = addreadbeforDoc.getName();
					String fileNamePre = fileName.substring(0, fileName.length() - 4);

					//生成对应的htm
					addreadbeforDochtmlfile = new File(addreadbeforDoc.getParent(), (fileNamePre + ".htm"));
					if (addreadbeforDochtmlfile.exists()) {
						if (BinaryIO.copy(addreadbeforDochtmlfile.getAbsolutePath(), d.addPath(targetDir, addreadbeforDochtmlfile.getName()))) {
							//同时复制图片到目标目录
							copyHtmlAndImages(addreadbeforDochtmlfile, targetDir);
						}
					}

				}
			}

			//xxbs待处理 信息到上级或发布
			//利用生成的处理稿里的正文生成信息用的html信息稿件
			bsxxtoParentOrgAndFaBuXX(infoop, qkZwDoc, addreadbeforDoc, gwzwDoc, kwHash, bean_sess, request);

			// 删除生成档案 这里要看有无归档标识　如果公文有归档的环节就不应该处理生成档案功能
			//                这里看　是否有后续电子文件归档的环节，如果没有就归档
			// 测试状态下不要归档
			if (UserVar.getbVal("istestxxbs") == false) {
				// The archive step is skipped entirely under the istestxxbs flag. Otherwise, if no
				// action of this workflow has a name ending in 归档 (a null result), the list is
				// marked as not archived.
				String archiveqkInfo = kanwu.querySingleData("select id from action where workflowid=" + CurrentWorkflowID + " and name like '%归档'");
				if (archiveqkInfo == null) {
					SqlSet.noArchive(CurrentWorkflowID, CurrentListID, pool);
				}
			}

		}

	}

	/**
	 * Acts only for typename "fabutooa": it inserts the document into the info list with an empty
	 * origin, no attachments and itemids as the scope string. It then writes the new info id back
	 * to the group when both ids are positive.
	 */
	public void execType(BaseDataOP op, String typename, File infoContentDocFilePath, MyHash hash, String itemids, String appPath, int userid) {
		// opType 生成OA的信息文章以供信息发布
		if (typename.equals("fabutooa")) {
			String subject = hash.get("subject");
			String origin = "";
			String[][] fjlist = null;
			String infoscopes = itemids;

			int infoid = InfoListOP.insertToInfoList(op, subject, origin, infoContentDocFilePath, fjlist, infoscopes, userid, appPath);

			// 更新生成的信息为ZWB的全局标识
			if (infoid > 0) {
				int groupId = hash.get("id", 0);
				if (groupId > 0) {
					String sql = "update infosubmitgroup set infolistid=" + infoid + " where id=" + groupId;
					op.ExecSql(sql);
				}
			}

		}
	}

	/**
	 * Converts the document to HTML and collects the publication metadata recorded on the form,
	 * then publishes everything to the government-affairs system in one fbinfo call.
	 */
	public void execTypefabutozw(BaseDataOP op, String typename, File infoContentDocFilePath, MyHash hash, String itemids, String appPath, int userid, String username, int orgId, int CurrentWorkflowID, int CurrentListID) {

		// The snapshot table is per year, so the SQL below reads GWBROWSESHOT_ followed by this
		// year value.
		String gwyear = new SaveFormData(op.getCurPool()).getGwYear("GWLIST", CurrentListID);

		// 认为是qhzw的数据，直接发布到zw
		QHZWInterface qhzwinterface = new QHZWInterface(op.getCurPool(), userid, orgId);

		String content = InfoListOP.wordToHTML(infoContentDocFilePath, appPath);
		String title = hash.get("subject");

		// Joins the form snapshot with the form's control permissions so each row carries the
		// Chinese label, control name and value.
		String sql = "select gwf.controlcnname,gwb.controlname,gwb.controlvalue from GWBROWSESHOT_" + gwyear + " gwb" + " join(select controlname,controlcnname from gwformpermit where workflowid=" + CurrentWorkflowID + ") gwf on gwf.controlname=gwb.controlname" + " where gwb.workflowid=" + CurrentWorkflowID + " and gwb.listid=" + CurrentListID + "";

		String year = gwyear;
		String qhnum = "";
		String qhsum = "";
		String ztc = "";
		String qfr = "";
		String zrbj = "";
		String cb = "";
		String cs = "";
		String cf = "";

		String[][] values = op.queryRowAndCol(sql);

		// A null result runs zero iterations, and the defaults stand: year is the form year, the
		// rest are empty.
		for (int i = 0, valuelen = values == null ? 0 : values.length; i < valuelen; i++) {

			String cname = IncString.formatNull(values[i][0]).trim();
			String ename = IncString.formatNull(values[i][1]).trim();
			String val = IncString.formatNull(values[i][2]).trim();

			// Empty values are skipped, and each row fills the first field whose Chinese label or
			// control name matches; a later matching row overwrites an earlier one.
			if (!val.equals("")) {

				if (cname.equals("年度") || ename.equals("riqi_year")) {
					year = val;
					continue;
				}
				if (cname.equals("编号") || ename.equals("bh")) {
					qhnum = val;
					continue;
				}
				if (cname.equals("期刊总数") || ename.equals("qikanzongshu")) {
					qhsum = val;
					continue;
				}
				if (cname.equals("主题词") || ename.equals("gongwenzhutici")) {
					ztc = val;
					continue;
				}
				if (cname.equals("签发人") || ename.equals("qianfa_self")) {
					qfr = val;
					continue;
				}
				if (cname.equals("责任编辑") || ename.equals("bianji_self")) {
					zrbj = val;
					continue;
				}
				if (cname.equals("报送") || ename.equals("bao_sendto") || ename.equals("baosong_sendto")) {
					cb = val;
					continue;
				}
				if (cname.equals("抄送") || ename.equals("song_sendto") || ename.equals("chaosong_sendto")) {
					cs = val;
					continue;
				}
				if (cname.equals("发送") || ename.equals("fa_sendto") || ename.equals("zhusong_sendto")) {
					cf = val;
					continue;
				}

			}
		}

		//发布到ZW系统
		qhzwinterface.fbinfo(username, itemids, title, content, year, qhnum, qhsum, ztc, qfr, zrbj, cb, cs, cf);
	}

	/**
	 * Runs one action per qkcaiyongexec request value, passing each the parameter named
	 * qkcaiyongexec_ plus that value. Unknown values are ignored.
	 */
	public void bsxxtoParentOrgAndFaBuXX(InfoOP infoop, File qkZwDoc, File addreadbeforDoc, File gwzwDoc, MyHash kwHash, Session_Bean bean_sess, HttpServletRequest request) throws Exception {


		// 流程信息
		int CurrentWorkflowID = bean_sess.getCurrentWorkflowID_Sess(); // 当前流程模板标识
		int CurrentListID = bean_sess.getCurrentListID_Sess(); // 当前流程标识
		int UserId_sess = bean_sess.getUserid_Sess(); // 当前操作者标识
		String username = bean_sess.getUsername_Sess(); // 当前操作者姓名
		int orgId_sess = IncString.formatInt(bean_sess.getOtherPro("orgId"));// 当前操作者所属单位标识
		int deptId_sess = bean_sess.getDeptId_Sess(); // 当前操作者所属部门标识


		String biaoti = request.getParameter("biaoti");
		String gongwenzhutici = request.getParameter("gongwenzhutici");
		String qianfa_self = request.getParameter("qianfa_self");


		//			判断是否要生成信息
		String appPath = bean_sess.getRootRealPath_Sess();
		String[] qkcaiyongexecs = Parm.getValues(request, "qkcaiyongexec");

		int qkcaiyongexecLen = qkcaiyongexecs.length;
		for (int i = 0; i < qkcaiyongexecLen; i++) {
			String qkcaiyongexec = qkcaiyongexecs[i];
			// 记录相关的参数
			String qkcaiyongexec_Item = Parm.getValueStr(request, "qkcaiyongexec_" + qkcaiyongexec, "");
			// 此为生成OA信息文章的执行过程
			if (qkcaiyongexec.equals("fabutooa")) {
				// Publishing to OA needs the copied document, so it is skipped when the document
				// was absent; the scope string is wrapped in commas, e.g. "3,7" becomes ",3,7,".
				if (qkZwDoc != null && qkZwDoc.exists()) {
					execType(infoop, "fabutooa", qkZwDoc, kwHash, "," + qkcaiyongexec_Item + ",", appPath, UserId_sess);
				}
			} else if (qkcaiyongexec.equals("bsparentorg")) {
				//信息上报过程
				String[] targetOrgInfo = Md5.split(qkcaiyongexec_Item, ",");
				int targetOrgLen = targetOrgInfo.length;

				HRHttpReq hrReq = new HRHttpReq();

				String gwYear = bean_sess.getOtherPro("gwYear");

				// 表单上没有值时取刊物及公文中的值
				// the begin
				if (biaoti == null) {
					biaoti = kwHash.get("subject");
				}
				if (gongwenzhutici == null) {
					gongwenzhutici = AddRedHead.getGwControlValue(CurrentListID, gwYear, infoop, "gongwenzhutici");
				}
				if (qianfa_self == null) {
					qianfa_self = AddRedHead.getGwControlValue(CurrentListID, gwYear, infoop, "qianfa_self");
				}
				// the end

				String fromperson = bean_sess.getCnname_Sess();// 代表人员信息
				hrReq.setParameter("zwtype", "2");
				hrReq.setParameter("toOrgSid", "all");
				hrReq.setParameter("title", biaoti);
				hrReq.setParameter("subjectwrod", gongwenzhutici);
				hrReq.setParameter("content", "");
				hrReq.setParameter("fromperson", fromperson);
				hrReq.setParameter("qianfaperson", qianfa_self);
				hrReq.setParameter("quxiang", "0");

				String md5str = "";// 此处如果有处理后带修改标记的文档生成就，就用该此文档来提交生为信息

				// The revised copy wins when present; the last four characters are stripped, e.g.
				// "addreadbeforab12.doc" becomes "addreadbeforab12".
				if (addreadbeforDoc.exists()) { //判断有无修改过的稿子，因为生成本稿子时检查了有没有文件存在在文档发布过程
					md5str = addreadbeforDoc.getName();
				} else {
					md5str = gwzwDoc.getName();
				}
				md5str = md5str.substring(0, md5str.length() - 4);

				hrReq.setParameter("md5str", md5str);

				String[] toOrgSids = new String[targetOrgLen];

				for (int n = 0; n < targetOrgLen; n++) {
					String temp = targetOrgInfo[n];

					int _offset = temp.indexOf(":");
					String targetOrgId = temp.substring(0, _offset);
					String targetOrgInfoType = temp.substring(_offset + 1);

					toOrgSids[n] = targetOrgId;
					hrReq.setParameter("infotype" + targetOrgId, targetOrgInfoType);
				}

				hrReq.setParameter("toOrgSids", toOrgSids);

				infoop.addInfo(deptId_sess, orgId_sess, hrReq);

			} else if (qkcaiyongexec.equals("fabutozw")) {
				//信息发布过程
				execTypefabutozw(infoop, "fabutozw", addreadbeforDoc.exists() ? addreadbeforDoc : qkZwDoc, kwHash, qkcaiyongexec_Item, appPath, UserId_sess, username, orgId_sess, CurrentWorkflowID, CurrentListID);
			} else if (qkcaiyongexec.equals("sendtodepts")) {
				// 生成流转单，流转单进入后直接处于等待生成信息的状态，那时在处理生成信息
				int groupId = kwHash.get("id", 0);
				// Unlike exec, which defaults sysid to 0, this path defaults it to 1.
				int sysid = kwHash.get("sysid", 1);

				KanWuOP kanwu = new KanWuOP(infoop.getCurPool(), sysid, UserId_sess);
				// Receiving departments are added only for an existing group; the comma-split item
				// is passed as is.
				if (groupId > 0) {
					String[] targetOrgInfo = Md5.split(qkcaiyongexec_Item, ",");
					kanwu.addxxreceivedepts(groupId, targetOrgInfo);
				}
			}
		}
	}

	/**
	 * Resolves both paths canonically, so ".." segments and links are followed before comparing.
	 * It appends a separator so a sibling such as docfile2 does not match docfile, and a path
	 * equal to the base itself is rejected. Returns the file unchanged, otherwise throws
	 * IOException.
	 */
	private static File requireInDir(File file, File baseDir) throws IOException {
		String base = baseDir.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!file.getCanonicalPath().startsWith(prefix)) {
			throw new IOException("invalid file name: " + file.getName());
		}
		return file;
	}

	/**
	 * 复制html文件， 并复制对应html中需要的图片资源
	 *
	 * 目录结构如下：
	 * 	目标路径\文件名.htm
	 * 	目标路径\文件名.files\*
	 */
	private void copyHtmlAndImages(File htmlfile, final String targetDir) {

		final String fileName = htmlfile.getName();
		// Strips the last four characters as the extension, e.g. "ab12.htm" gives "ab12".
		final String fileNamePre = fileName.substring(0, fileName.length() - 4);

		// Images sit flat beside the page with a name prefix, e.g. "ab12.files.image001.png". A
		// missing directory makes listFiles return null, which counts as zero files.
		File[] imgFiles = htmlfile.getParentFile().listFiles(new FileFilter() {

			public boolean accept(File f) {
				String fname = f.getName();
				return fname.startsWith(fileNamePre + ".files.");
			}

		});

		int imgFilesLen = imgFiles == null ? 0 : imgFiles.length;
		if (imgFilesLen > 0) {

			File imagesDir = new File(targetDir, fileNamePre + ".files");
			if (!imagesDir.exists()) {
				imagesDir.mkdirs();
			}

			for (int i = imgFilesLen - 1; i >= 0; i--) {
				// Drops the prefix, so the example lands at targetDir/ab12.files/image001.png.
				String imageName = imgFiles[i].getName().substring(
						(fileNamePre + ".files.").length());
				BinaryIO.copy(imgFiles[i].getAbsolutePath(), d.addPath(imagesDir.getAbsolutePath(), imageName));
				// The source image is deleted whatever the copy returned, so a second call for the
				// same page finds no images.
				imgFiles[i].delete();
			}

		}

	}

}
