/*
 * Manages case records in DcdbInfo, their per-department receipt rows, the feedback text and
 * attachments for each round, and information reports in DcdbSend with their attachments, all
 * through SQL run by the inherited HrDB helpers. Tables keyed by a case id are sharded by
 * splitTableName, which creates the shard on first use through ensureTable, so every access to
 * DCDeptList, DCfeedback or DCfeedbackfj resolves its name there first. The exec dispatcher picks
 * a private handler from the fid request parameter and returns a script snippet for the calling
 * page. Department rows move through the flag constants, and againdb raises dubancount so later
 * feedback is stored under a new round.
 */
package com.hr.dcdb;

import com.hr.basic.Parm;
import com.hr.data.SubReadDataOP;
import com.hr.infosubmit.InfoOP;
import com.hr.io.BinaryIO;
import com.hr.kanwu.KanWuOP;
import com.hr.message.MsgMapping;
import com.hr.oa.ManagerOfDept;
import com.hr.oa.SaveFormData;
import com.hr.oa.SqlSet;
import com.hr.util.DownFile;
import com.hr.util.FileUpload;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.io.FileFilter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 督查督办数据处理
 */
public class DcDbOP extends HrDB
{
	/**
	 * Values stored in the flag column of DCDeptList shard rows: addDcDeptList inserts begindb,
	 * while addOrgReInfo, cancelDCsbxx and updateFeedbackFlag write the other states;
	 * getStateCname turns begindb through onbackdb into display labels.
	 */
	public final static int stopdb = 0;// 终止督办
	public final static int begindb = 1;// 启动督办
	public final static int againdb = 2;// 再次督办
	public final static int feedbackdb = 3;// 已反馈
	public final static int onbackdb = 4;// 信息退回

	/// 督查督办分表大小
	private int tableSplitSize = 50000;

	//当前登录用户的ID
	private int userId = -1;

	/**
	 * Hands the connection pool to HrDB and keeps the session user id, which is written as the
	 * author on DcdbInfo and DcdbSend inserts and used in the permission, attachment and workflow
	 * lookups below.
	 */
	public DcDbOP(Object pool, int UserId_sess)
	{
		super(pool);
		this.userId = UserId_sess;
	}

	/**
	 * 判断用户是否有某个权限
	 * 
	 * @param permit
	1. 信息上报权限判断
	2. 通报登记权限判断
	 * @return
	 */
	public boolean isHavePermit(int permit)
	{
		boolean yes = false;
		// Both cases ask SubReadDataOP for one permission item of the current user and differ only
		// in the second item name; any other permit code skips the switch and returns false.
		switch (permit)
		{
		case 1:
			yes = new SubReadDataOP(pool).queryOneItemPermit("\u7763\u67e5\u7763\u529e\u7ba1\u7406\u7cfb\u7edf", "\u4fe1\u606f\u4e0a\u62a5", "\u5904\u7406", userId);
			break;
		case 2:
			yes = new SubReadDataOP(pool).queryOneItemPermit("\u7763\u67e5\u7763\u529e\u7ba1\u7406\u7cfb\u7edf", "\u767b\u8bb0", "\u5904\u7406", userId);
			break;
		}
		return yes;
	}

	/**
	 * 撤销信息上报
	 * 
	 * @param request
	 * @throws Exception
	 */
	public void cancelDCsbxx(HttpServletRequest request) throws Exception
	{
		// Missing parameters become -1; splitTableName(-1) yields shard 0 because integer division
		// truncates toward zero, so the update still targets a real table.
		int dcdbid = Parm.getValueInt(request, "dcdbid", -1);// 督查督办问id
		int dcdbitemid = Parm.getValueInt(request, "dcdbitemid", -1);// 部门接收主键
		// 查询出当前接收单位所属的表名
		//清空feedbackDate，督办次数+1，状态改为再次督办
		String tname = tab.get(splitTableName("DCDeptList", dcdbid), "RunInfo");
		// Starts a new round for this department row: dubancount goes up by one, the state becomes
		// againdb and the feedback time is cleared, so later feedback and attachments are filed
		// under the new count.
		String sql = "update " + tname + " set dubancount=dubancount+1,flag=" + againdb + ",feedbackDate=''" + " where dcid=" + dcdbid
				+ "  and id=" + dcdbitemid;
		myExec(sql);
	}

	/**
	 * 获取正文和附件
	 * 
	 * @param type
	 * @param objid
	 * @param txtContent
	 * @return
	 */
	public String[][] getDCDBFJAndZW(int type, int objid, StringBuffer txtContent)
	{
		// Returns attachment rows of four columns (five for feedback) and, as a side effect,
		// appends plain body text to txtContent whenever no attachment row carries flag 1, the
		// marker for an uploaded body document.
		String[][] returnfjarry = null;
		String sql = "";
		// type 1 reads a report from DcdbSend by objid; any other type treats objid as a case id
		// and gathers feedback from every department that has fed back.
		if (type == 1)// 信息发布
		{
			//先查询附件
			sql = "select savename,filename,filesize,flag from " + tab.get("DcdbSendfj", "RunInfo") + " where parentid=" + objid;
			returnfjarry = queryRowAndCol(sql);
			// A null result is treated as zero rows, so the flag scan is skipped and the text body
			// is looked up instead.
			int fjarrylen = (returnfjarry == null) ? 0 : returnfjarry.length;
			boolean havzwfj = false;// 判断是否有正文
			for (int i = 0; i < fjarrylen; i++)
			{
				int flag = IncString.formatInt(returnfjarry[i][3]);
				// One row with flag 1 is enough; the loop stops there and the stored text content
				// is not appended.
				if (flag == 1)
				{
					havzwfj = true;
					break;
				}
			}
			//如果没有正文，则查询发布内容
			if (!havzwfj)
			{
				//查询出发布正文来
				String tname = tab.get("DcdbSend", "RunInfo");
				sql = "select title,senddept,content from " + tname + " where id=" + objid;
				String[][] temp = queryRowAndCol(sql);
				int tempLen = (temp == null) ? 0 : temp.length;
				if (tempLen > 0)
				{
					String p_content = IncString.formatNull(temp[0][2]).trim();
					if (!p_content.equals(""))
					{
						// Appends a header line built from the sending department and the title
						// between separator dashes, then the trimmed text; blank content appends
						// nothing.
						txtContent.append("\r\n--" + temp[0][1] + "\u300a" + temp[0][0] + "\u300b--\r\n");
						txtContent.append(p_content);
					}
				}
			}
		}
		else
		// 反馈内容
		{
			//获取该信息的所有联办单位
			String deptlist = tab.get(splitTableName("DCDeptList", objid), "RunInfo");//部门接收主项
			String feedback = tab.get(splitTableName("DCfeedback", objid), "RunInfo");//反馈内容表
			String feedbackfj = tab.get(splitTableName("DCfeedbackfj", objid), "RunInfo");//反馈附件表
			// Only department rows in the feedbackdb state contribute, so departments still
			// working or returned add neither files nor text.
			sql = "select id,deptname from " + deptlist + " where dcid=" + objid + " and flag=" + feedbackdb;
			String[][] depts = queryRowAndCol(sql);
			int deptslen = (depts == null) ? 0 : depts.length;
			for (int i = 0; i < deptslen; i++)
			{
				int dcchildid = IncString.formatInt(depts[i][0]);
				String deptname = depts[i][1];
				// The department name is selected as a literal fifth column, with single quotes
				// doubled so the literal stays valid SQL; the subquery keeps only the latest round
				// (highest dubancount) for this department row.
				sql = "select savename,filename,filesize,flag,'" + String.valueOf(deptname).replace("'", "''") + "'" + " from " + feedbackfj + " where dcid=" + objid
						+ " and parentid=" + dcchildid
						+ " and dubancount=(select max(dubancount) from "
						+ feedbackfj + " where dcid=" + objid + " and parentid=" + dcchildid + ")";
				String[][] tempfjarry = queryRowAndCol(sql);
				int fjarrylen = (tempfjarry == null) ? 0 : tempfjarry.length;
				boolean havzwfj = false;
				//判断反馈是否有正文
				if (fjarrylen > 0)
				{
					for (int fj = 0; fj < fjarrylen; fj++)
					{
						int flag = IncString.formatInt(tempfjarry[fj][3]);
						if (flag == 1)
						{
							havzwfj = true;
							break;
						}
					}
					// The department's rows and the rows gathered so far are passed to
					// IncString.copyArray, whose result replaces returnfjarry, so rows from all
					// departments end up in the one returned array.
					returnfjarry = IncString.copyArray(tempfjarry, returnfjarry);
				}

				// 如果反馈正文为空
				if (!havzwfj)
				{
					//查询反馈内容出来
					sql = "select speedinfo from " + feedback + " where dcid=" + objid + " and parentid=" + dcchildid
							+ " and dubancount=(select max(dubancount) from " + feedback + " where dcid=" + objid
							+ " and parentid=" + dcchildid + ")";
					// Reads the progress text of the latest round only, matching the round used
					// for the attachment query above.
					String speedinfo = IncString.formatNull(querySingleData(sql)).trim();
					if (!speedinfo.equals(""))
					{

						// The case subject is fetched inside the loop, once per department that
						// has text, and used in that department's header line.
						sql = "select subject from " + tab.get("DcdbInfo", "RunInfo") + " where id=" + objid;
						String dctitle = IncString.formatNull(querySingleData(sql)).trim();
						txtContent.append("\r\n--" + deptname + "\u300a" + dctitle + "\u300b\u53cd\u9988\u7ed3\u679c--\r\n");
						txtContent.append(speedinfo);
					}
				}
			}
		}
		return returnfjarry;

	}

	/**
	 * 添加信息上报
	 * 
	 * @param orgId_sess
	 * @param parentOrgId_sess
	 * @param request
	 * @throws Exception
	 */
	public void addOrgDCDBXXInfo(int orgId_sess, int parentOrgId_sess, HttpServletRequest request) throws Exception
	{
		// A blank title aborts before the upload folder is scanned or any row is written.
		String title = Parm.getValueStr(request, "title", "").trim();//标题
		if (title.equals(""))
			throw new Exception("\u6ca1\u6709\u8f93\u5165\u4fe1\u606f\u6807\u9898\uff01");
		String xxbz = Parm.getValueStr(request, "xxbz", "").trim();//备注
		String xxcontent = Parm.getValueStr(request, "content", "").trim();//正文
		int xxzwtype = Parm.getValueInt(request, "zwtype", 1);//正文类型 1：txt 2:doc
		// md5str is the file-name prefix that identifies this form's uploads in the shared upload
		// folder.
		String md5str = Parm.getValueStr(request, "md5str", "");

		// For a text body (zwtype 1) the content must be non-empty here; for a document body
		// (zwtype 2) the check waits until the files have been scanned.
		if (xxzwtype == 1 && xxcontent.equals(""))
		{
			Log.error("\u6ca1\u6709\u8f93\u5165\u4fe1\u606f\u6b63\u6587,md5str=" + md5str);
			throw new Exception("\u6ca1\u6709\u8f93\u5165\u4fe1\u606f\u6b63\u6587\uff01");
		}

		String currDate = Md5.date("yyyy-MM-dd HH:mm");

		//附件路径
		final String CurrentFtpUrl = Parm.getConfigInfo("RootRealPath", this);
		File ftpdir = new File(d.addPath(CurrentFtpUrl, "RunOffice/docfile"));

		//找到上传文件
		File[] upFiles = ftpdir.listFiles(new FileFilter()
		{
			public boolean accept(File pathname)
			{
				if (pathname.isFile())
				{
					String _name = pathname.getName();
					// An empty md5str accepts no file, so a request without a prefix never picks
					// up other forms' uploads.
					if (!md5str.equals("") && _name.startsWith(md5str))
					{
						return true;
					}
				}
				return false;
			}
		});
		//目标文件夹路径
		String savepath = d.addPath(d.getGpkSavePath(this), "DcdbSendFj");
		File targetDir = new File(savepath);
		if (!targetDir.exists())
			targetDir.mkdirs();
		//复制文件到目标文件夹
		boolean haveDocZw = false;
		int upFileLen = (upFiles == null) ? 0 : upFiles.length;
		// Per file: display name, stored name, size in bytes, and flag (1 for the body document, 0
		// for an ordinary attachment).
		String[][] xxfjArry = new String[upFileLen][4];
		for (int i = 0; i < upFileLen; i++)
		{
			String fname = upFiles[i].getName();
			String newfname = fname;
			// The file named exactly md5str plus .doc becomes the body: it keeps its own name,
			// gets flag 1, and clears the typed text so the text body is not stored as well.
			if (fname.equals(md5str + ".doc"))
			{
				xxfjArry[i][0] = "\u6b63\u6587.doc";
				xxfjArry[i][1] = fname;
				xxfjArry[i][2] = String.valueOf(upFiles[i].length());
				xxfjArry[i][3] = "1";
				haveDocZw = true;
				xxcontent = "";
			}
			else
			{
				// Display name drops the prefix and stored name is rebuilt; e.g. md5str "abc" and
				// file "abcreport.pdf" give display "report.pdf" and stored
				// "abc_<lastModified>_0.pdf". A name without a dot ends in a bare dot.
				xxfjArry[i][0] = fname.substring(md5str.length());
				int offset = fname.lastIndexOf(".");
				String hzname = "";
				if (offset != -1)
					hzname = fname.substring(offset + 1);
				// The loop index i keeps stored names distinct among files of one upload even when
				// their modification times are equal.
				newfname = fname.substring(0, md5str.length()) + "_" + upFiles[i].lastModified() + "_" + i + "." + hzname;
				xxfjArry[i][1] = newfname;
				xxfjArry[i][2] = String.valueOf(upFiles[i].length());
				xxfjArry[i][3] = "0";
			}
			BinaryIO.copy(upFiles[i].getAbsolutePath(), d.addPath(savepath, newfname));
		}

		// 正文类型为doc时必须上传正文
		if (xxzwtype == 2 && !haveDocZw)
		{
			Log.error("\u6ca1\u6709\u4e0a\u4f20\u4fe1\u606f\u6b63\u65872,md5str=" + md5str);
			throw new Exception("\u6ca1\u6709\u4e0a\u4f20\u4fe1\u606f\u6b63\u65872\uff01");
		}

		TableIndex ti = new TableIndex(pool);
		// Ids come from the TableIndex counter; a result of 1 or less seeds the counter with "2"
		// through sysInfo and gives this row id 1.
		int id = ti.getMaxID("DcdbSend");
		if (id <= 1)
		{
			ti.sysInfo("DcdbSend", "2");
			id = 1;
		}
		//所属区组织
		String senddept = SqlSet.MyDept(orgId_sess, this);
		//新增上报信息
		String tname = tab.get("DcdbSend", "RunInfo");
		String sql = "insert into " + tname
				+ "(id,title,userid,bz,senddept,addtime,content,browsecount,by5,by1)values(?,?,?,?,?,?,?,?,?,?)";
		// by5 holds the parent org and by1 the submitting org, the two columns
		// getOrgDCDBXXInfoList filters on; content is inserted empty and filled separately.
		String[] vals = new String[] { id + "", title, userId + "", xxbz, senddept, currDate, "", "0", parentOrgId_sess + "", orgId_sess
				+ "" };
		ESql(sql, vals);
		// 新增正文
		if (!xxcontent.equals(""))
		{
			// The body text goes through ExecClob keyed by the new id, after the row exists, since
			// the insert left the content column empty.
			ExecClob("where id=" + id, tname, "content", xxcontent);
		}

		//新增附件
		for (int i = 0; i < upFileLen; i++)
		{
			String upfilename = xxfjArry[i][0];
			String savename = xxfjArry[i][1];
			String fielsize = xxfjArry[i][2];
			String fileflag = xxfjArry[i][3];
			//获取下一个附件的ID
			int fjid = ti.getMaxID("DcdbSendfj");
			if (fjid <= 1)
			{
				ti.sysInfo("DcdbSendfj", "2");
				fjid = 1;
			}

			sql = "insert into " + tab.get("DcdbSendfj", "RunInfo")
					+ " (id,savename,filename,filesize,flag,parentid,sysid,userid)values(?,?,?,?,?,?,?,?)";
			// sysid 3 matches the sysid=3 filters this class uses for its group and attachment
			// queries; parentid links the file to the report id.
			String[] v = new String[] { fjid + "", savename + "", upfilename + "", fielsize, fileflag, id + "", "3", userId + "" };
			ESql(sql, v);
		}
	}

	/**
	 * 提交单位反馈信息
	 * 
	 * @param request
	 * @throws Exception
	 */
	public void addOrgReInfo(HttpServletRequest request) throws Exception
	{
		// dcdbid picks the shard tables and dcdbitemid is the department row id inside the
		// DCDeptList shard.
		int dcdbid = Parm.getValueInt(request, "dcdbid", -1);//督查督办id
		int dcdbitemid = Parm.getValueInt(request, "dcdbitemid", -1);//部门接收主键
		String xxcontent = Parm.getValueStr(request, "content", "").trim();//正文
		int xxzwtype = Parm.getValueInt(request, "zwtype", 1);//正文类型 1：txt 2:doc
		String md5str = Parm.getValueStr(request, "md5str", "");

		// Same body rules as report submission: typed text required for zwtype 1, md5str.doc file
		// required for zwtype 2.
		if (xxzwtype == 1 && xxcontent.equals(""))
		{
			Log.error("\u6ca1\u6709\u8f93\u5165\u4fe1\u606f\u6b63\u6587,md5str=" + md5str);
			throw new Exception("\u6ca1\u6709\u8f93\u5165\u4fe1\u606f\u6b63\u6587\uff01");
		}

		String currDate = Md5.date("yyyy-MM-dd HH:mm");

		//附件路径
		final String CurrentFtpUrl = Parm.getConfigInfo("RootRealPath", this);
		File ftpdir = new File(d.addPath(CurrentFtpUrl, "RunOffice/docfile"));

		//找到上传文件
		File[] upFiles = ftpdir.listFiles(new FileFilter()
		{
			public boolean accept(File pathname)
			{
				if (pathname.isFile())
				{
					String _name = pathname.getName();
					if (!md5str.equals("") && _name.startsWith(md5str))
					{
						return true;
					}
				}
				return false;
			}
		});
		//目标文件夹路径
		String savepath = d.addPath(d.getGpkSavePath(this), "dcdbxxfj");
		File targetDir = new File(savepath);
		if (!targetDir.exists())
			targetDir.mkdirs();
		//复制文件到目标文件夹
		boolean haveDocZw = false;
		int upFileLen = (upFiles == null) ? 0 : upFiles.length;
		String[][] xxfjArry = new String[upFileLen][4];
		for (int i = 0; i < upFileLen; i++)
		{
			String fname = upFiles[i].getName();
			String newfname = fname;
			if (fname.equals(md5str + ".doc"))
			{
				xxfjArry[i][0] = "\u6b63\u6587.doc";
				xxfjArry[i][1] = fname;
				xxfjArry[i][2] = String.valueOf(upFiles[i].length());
				xxfjArry[i][3] = "1";
				haveDocZw = true;
				xxcontent = "";
			}
			else
			{
				xxfjArry[i][0] = fname.substring(md5str.length());
				int offset = fname.lastIndexOf(".");
				String hzname = "";
				if (offset != -1)
					hzname = fname.substring(offset + 1);
				newfname = fname.substring(0, md5str.length()) + "_" + upFiles[i].lastModified() + "_" + i + "." + hzname;
				xxfjArry[i][1] = newfname;
				xxfjArry[i][2] = String.valueOf(upFiles[i].length());
				xxfjArry[i][3] = "0";
			}
			BinaryIO.copy(upFiles[i].getAbsolutePath(), d.addPath(savepath, newfname));
		}

		// 正文类型为doc时必须上传正文
		if (xxzwtype == 2 && !haveDocZw)
		{
			Log.error("\u6ca1\u6709\u4e0a\u4f20\u4fe1\u606f\u6b63\u65872,md5str=" + md5str);
			throw new Exception("\u6ca1\u6709\u4e0a\u4f20\u4fe1\u606f\u6b63\u65872\uff01");
		}
		// Loads the case and its department row with item_ prefixed keys; get with a -1 default
		// yields -1 when the row was not found, which the check below rejects.
		MyHash hash = getOneDcDbInfo(dcdbid, dcdbitemid);
		int dubancount = hash.get("item_dubancount", -1);
		int receivedeptid = hash.get("item_deptid", -1);//接收部门ID
		if (dubancount < 1 || receivedeptid == -1)
			throw new Exception("\u83b7\u53d6\u901a\u77e5\u4fe1\u606f\u9519\u8bef\uff01");

		//插入反馈信息
		String tname = tab.get(splitTableName("DCfeedback", dcdbid), "RunInfo");
		// One feedback row per case, department row and round; ensureTable gives DCfeedback the
		// primary key (dcid,deptid,parentid,dubancount), so a second insert in the same round
		// conflicts with it.
		String sql = "insert into "
				+ tname
				+ " (dcid,parentid,deptid,dubancount,speedinfo,addDate)"
				+ "values("
				+ dcdbid
				+ ","
				+ dcdbitemid
				+ ","
				+ receivedeptid
				+ ","
				+ dubancount
				+ ",'','"
				+ currDate
				+ "')";
		myExec(sql);

		//新增正文
		if (!xxcontent.equals(""))
		{
			// The text is stored through ExecClob with the same three keys used by the insert, so
			// it lands in the row just created.
			ExecClob("where dcid=" + dcdbid + " and parentid=" + dcdbitemid + " and dubancount=" + dubancount, tname, "speedinfo",
					xxcontent);
		}

		//更新部门接收项
		tname = tab.get(splitTableName("DCDeptList", dcdbid), "RunInfo");
		// Marks the department row as fed back and stamps feedbackDate; deptid is part of the
		// condition as well as the row id.
		sql = "update " + tname + " set flag=" + feedbackdb + ",feedbackDate='" + currDate + "'" + " where dcid=" + dcdbid
				+ " and deptid=" + receivedeptid + " and id=" + dcdbitemid;
		myExec(sql);

		//新增附件
		String fjtname = splitTableName("DCfeedbackfj", dcdbid);
		for (int i = 0; i < upFileLen; i++)
		{
			String upfilename = xxfjArry[i][0];
			String savename = xxfjArry[i][1];
			String fielsize = xxfjArry[i][2];
			String fileflag = xxfjArry[i][3];

			sql = "insert into " + tab.get(fjtname, "RunInfo")
					+ " (dcid,deptid,parentid,savename,filename,filesize,flag,dubancount)values(?,?,?,?,?,?,?,'" + dubancount + "')";
			String[] v = new String[] { dcdbid + "", receivedeptid + "", dcdbitemid + "", savename, upfilename, fielsize, fileflag };
			ExecSql(sql, v);
		}
	}

	/**
	 * 取得单位反馈情况（已反馈数/总数）
	 * 
	 * @param dcid
	 * @return
	 */
	public String getOrgReAlterInfo(int dcid)
	{
		String tname = tab.get(splitTableName("DCDeptList", dcid), "RunInfo");
		// Groups rows into fed back (isback 1) and not fed back (isback 0) so one query gives both
		// counts.
		String sql = "select (case when flag=" + feedbackdb + " then 1 else 0 end)as isback,count(id) from " + tname + " where dcid=" + dcid
				+ " group by " + "(case when flag=" + feedbackdb + " then 1 else 0 end)";
		String[][] values = queryRowAndCol(sql);
		int len = (values == null) ? 0 : values.length;
		int sum = 0;
		int back = 0;
		// E.g. rows (1,3) and (0,2) give sum 5 and back 3, so the method returns "3/5".
		for (int i = 0; i < len; i++)
		{
			int isback = IncString.formatNull(values[i][0], 0);
			int count = IncString.formatNull(values[i][1], 0);
			sum = sum + count;
			if (isback == 1)
				back = back + count;
		}

		// A case with no department rows returns null rather than "0/0".
		if (sum > 0)
			return back + "/" + sum;
		else
			return null;
	}

	/**
	 * 获取单位反馈信息
	 * 
	 * @param dcid
	 * @param dcitemid
	 * @return
	 */
	public String[][] getOrgReInfo(int dcid, int dcitemid)
	{
		// 根据督查督办问id 查询出所属表名
		// 根据表名查询出该部门反馈信息
		String tname = splitTableName("DCfeedback", dcid);
		// Returns feedback rows of every round for this department row, one row per round.
		String sql = "select dcid,parentid,deptid,dubancount,speedinfo,adddate from " + tab.get(tname, "RunInfo") + " where dcid=" + dcid
				+ " and parentid=" + dcitemid;
		return queryRowAndCol(sql);
	}

	/**
	 * 获取单位反馈附件
	 * 
	 * @param dcid
	 * @param dcitemid
	 * @param dubancount
	 * @return
	 */
	public String[][] getOrgReInfoFJ(int dcid, int dcitemid, int dubancount)
	{
		// 根据督查督办问id 查询出所属表名
		// 根据表名查询出该部门反馈附件
		String tname = splitTableName("DCfeedbackfj", dcid);
		// Limits attachments to one round; callers pass the dubancount they want shown.
		String sql = "select savename,filename,filesize,flag from " + tab.get(tname, "RunInfo") + " where dcid=" + dcid + " and parentid="
				+ dcitemid + " and dubancount=" + dubancount;
		return queryRowAndCol(sql);
	}

	/**
	 * 获取已经存在的分组
	 * 
	 * @param infoid
	 * @param type
	 * @return
	 */
	public String[][] getInfoJoinGroupInfos(int infoid, int type)
	{
		// Lists the groups that contain the given item under sysid 3 together with the grade
		// stored for it; type 1 checks DcdbSend membership, any other type DcdbInfo membership.
		String sql = "select g.id,g.subject,g.publicationinfo,g.publicationnum,g.flag,g.adddate,g.workflowid,g.gwlist,g.gwnd,gm.gradevalue from "
				+ tab.get("infosubmitgroup", "RunInfo")
				+ " g"
				+ " join(select groupid,gradevalue from "
				+ tab.get("groupmember", "RunInfo")
				+ " where infoid="
				+ infoid
				+ " and sysid=3 and infotab='" + (type == 1 ? "DcdbSend" : "DcdbInfo") + "') gm on gm.groupid=g.id" + " where sysid=3";
		return queryRowAndCol(sql);
	}

	/**
	 * 所有督察督办信息
	 * 
	 * @param offset
	 * @param rows
	 * @param sourceOrgId
	 * @param targeOrgId
	 * @param parms
	 * @return
	 */
	public String[][] getOrgDCDBXXInfoList(int offset, int rows, int sourceOrgId, int targeOrgId, MyHash parms)
	{
		// wheresql is appended directly after the base filter, so it must start with " and ..." or
		// be empty; orderby, when given, must be a full "order by" clause.
		String wheresql = parms.get("wheresql");
		String orderby = parms.get("orderby");
		parms.get("joinsql");
		// 建立表连接
		String tables = tab.get("DcdbSend", "RunInfo")
				+ " dcsend"
				+ " left join(select infoid,count(infoid) as groupcount,sum(gradevalue)as gradevalue from "
				+ tab.get("GroupMember", "RunInfo")
				+ " where sysid=3 and infotab='DcdbSend' group by infoid) g on g.infoid=dcsend.id";
		// 单字段主键
		String keyfields = "id";
		// 查找字段
		String fields = "id,title,userid,senddept,addtime,useflag,browsecount,by1,by5,g.groupcount";
		// where sql
		String wheresqls = "where by5=" + targeOrgId + (sourceOrgId == -1 ? "" : " and by1='" + sourceOrgId + "'") + wheresql;
		String orderbys = (orderby.equals("")) ? "order by addtime desc" : orderby;
		// 获取所有督查督办信息
		return queryRowAndCol(rows, offset, fields, keyfields, tables, wheresqls, orderbys);
	}

	/**
	 * 获取附件
	 * 
	 * @return
	 */
	public String[][] getOrgDCDBXXFJ(int dcxxid)
	{
		// Returns every attachment of a report, including the flag 1 body document.
		String sql = "select savename,filename,filesize,flag from " + tab.get("DcdbSendfj", "RunInfo") + " where parentid=" + dcxxid;
		return queryRowAndCol(sql);
	}

	/**
	 * 获取督察督办信息
	 * 
	 * @param dcxxid
	 * @return
	 */
	public MyHash getOrgDCDBXXInfo(int dcxxid)
	{
		MyHash hash = new MyHash();
		// 浏览次数加1
		String tname = tab.get("DcdbSend", "RunInfo");
		// The browse count is raised before the read, so each call counts as one view even if the
		// read then fails.
		ExecSql("update " + tname + " set browsecount=browsecount+1 where id=" + dcxxid);
		// 查询信息
		String fields = "id,title,userid,senddept,addtime,useflag,browsecount,bz,content";
		String sql = "select " + fields + " from " + tname + " where id=" + dcxxid;
		// Any exception during the read is ignored and the empty MyHash created above is returned.
		try
		{
			hash = LineDataOP.getLineHashVal(fields, myRow(sql));
		}
		catch (Exception ex)
		{}
		return hash;
	}

	/**
	 * 接收通知列表
	 * 
	 * @param offset
	 * @param rows
	 * @param orgId_sess
	 * @param parenOrgId_sess
	 * @param parms
	 * @return
	 */
	public String[][] getReceiveDCDBTZList(int offset, int rows, int orgId_sess, int parenOrgId_sess, MyHash parms)
	{
		// 获取接收通知流水表
		// 按接收部门跟所属区查询接收通知表数据，接收部门为当前用户,接收区域等于当前用户所属区域id
		// 分页返回数据
		// 获取表的名称
		String[] tabs = InfoOP.getTabArry("DCDeptList_", "RunInfo", this);
		int tabsLen = (tabs == null) ? 0 : tabs.length;
		if (tabsLen == 0)
			return null;
		String wheresql = parms.get("wheresql");
		String orderby = parms.get("orderby");
		parms.get("joinsql");
		// 建立表连接
		String[] tables = new String[tabsLen];
		for (int i = 0; i < tabsLen; i++)
		{
			// Each shard is joined to the cases owned by the parent org (by8), so rows are limited
			// to cases sent within that area.
			tables[i] = tab.get(tabs[i], "RunInfo") + " tzitem"
					+ " join(select id,subject,adddate,by1 as dcdbtype,by4 as senddate,by7 as dcdbbh,workflowid,gwlist,gwnd from "
					+ tab.get("DcdbInfo", "RunInfo") + " where by8=" + parenOrgId_sess + ") dc on dc.id=tzitem.dcid";
		}
		// 单字段主键
		String keyfields = "tzitem.id";
		// 查找字段
		String fields = "dc.id,tzitem.id,dc.subject,dc.adddate,dc.dcdbtype,dc.senddate,dc.dcdbbh,tzitem.flag,tzitem.feedbackdate,dc.workflowid,dc.gwlist,dc.gwnd";
		// 附加where sql
		String wheresqls = "where tzitem.deptid=" + orgId_sess + wheresql;
		String orderbys = (orderby.equals("")) ? "order by dc.adddate desc" : orderby;
		// 获取督查督办信息
		return queryRowAndCol(rows, offset, fields, keyfields, tables, wheresqls, orderbys);
	}

	/**
	 * 督查督办列表
	 * 
	 * @param offset
	 * @param rows
	 * @param orgId_sess
	 * @param parms
	 * @return
	 */
	public String[][] getDCDBTZList(int offset, int rows, int orgId_sess, MyHash parms)
	{
		// 从督查督办信息表中获取数据
		// 按所属公司区域等用户所属区域查询信息表数据
		// 分页返回数据
		String wheresql = parms.get("wheresql");
		String orderby = parms.get("orderby");
		// joinsql is appended after the group join, letting callers add further joins to dc.
		String joinsql = parms.get("joinsql");
		// 建立表连接
		String tables = tab.get("DcdbInfo", "RunInfo") + " dc"
				+ " left join(select infoid,count(infoid) as groupcount,sum(gradevalue)as gradevalue from "
				+ tab.get("GroupMember", "RunInfo")
				+ " where sysid=3 and infotab='DcdbInfo' group by infoid) g on g.infoid=dc.id" + joinsql;
		// 单字段主键
		String keyfields = "dc.id";
		// 查找字段
		String fields = "dc.id,dc.subject,dc.adddate,dc.userid,dc.cname,dc.source,dc.lixiangren,dc.workflowid,dc.gwlist,dc.gwnd,dc.flag,dc.by1,dc.by7,dc.by4,g.groupcount";
		// where sql
		String wheresqls = "where dc.by8=" + orgId_sess + " " + wheresql;
		String orderbys = (orderby.equals("")) ? "order by dc.adddate desc" : orderby;
		// 获取督查督办信息
		return queryRowAndCol(rows, offset, fields, keyfields, tables, wheresqls, orderbys);
	}

	/**
	 * 更新督查督办信息
	 * 
	 * @param type
	 * @param objid
	 * @param subject
	 * @param dcdbtype
	 * @param dcdbbh
	 * @param flag
	 * @return
	 */
	public int updateDCDBInfo(int type, int objid, String subject, String dcdbtype, String dcdbbh, int flag)
	{
		int dcid = -1;
		String tnnn = tab.get("DcdbInfo", "RunInfo");
		// type 1 treats objid as a workflow list id and looks up the case id by gwlist; other
		// types use objid as the case id.
		if (type == 1)
		{
			String sql = "select id from " + tnnn + " where gwlist=" + objid;
			dcid = IncString.formatInt(querySingleData(sql));
		}
		else
		{
			dcid = objid;
		}

		// Null strings and flag -1 leave their columns unchanged; e.g. subject "A" and flag 2
		// build ",subject='A',flag=2,by4='<now>'", and the leading comma is dropped below.
		String fields = "";
		if (subject != null)
			fields = fields + ",subject='" + subject + "'";
		if (dcdbtype != null)
			fields = fields + ",by1='" + dcdbtype + "'";
		if (dcdbbh != null)
			fields = fields + ",by7='" + dcdbbh + "'";
		if (flag != -1)
		{
			fields = fields + ",flag=" + flag;
			// Setting flag 2 also stamps by4 with the current time, the column the receive list
			// reads as the send date.
			if (flag == 2)
			{
				fields = fields + ",by4='" + Md5.date("yyyy-MM-dd HH:mm") + "'";
			}
		}
		// Runs only when at least one column was set and a positive case id was found; the case id
		// is returned either way.
		if (!fields.equals("") && dcid > 0)
		{
			fields = fields.substring(1);
			String sql = "update " + tnnn + " set " + fields + " where id=" + dcid;
			ExecSql(sql);
		}
		return dcid;
	}

	/**
	 * 删除督查督办信息
	 * 
	 * @param objid
	 * @param type
	 */
	public void delDcDBInfo(int objid, int type)
	{
		String[][] values;
		String sql = "";
		String tnnn = tab.get("DcdbInfo", "RunInfo");
		int dcdbtzid = -1;
		// type 1 only looks up the case by gwlist; other types also force-abandon the linked
		// workflow through SaveFormData before the rows are deleted.
		if (type == 1)
		{
			sql = "select id from " + tnnn + " where gwlist=" + objid;
			dcdbtzid = IncString.formatInt(querySingleData(sql));
		}
		else
		{
			sql = "select workflowid,gwlist from " + tnnn + " where id=" + objid;
			values = queryRowAndCol(sql);
			int valuesLen = (values == null) ? 0 : values.length;
			if (valuesLen > 0)
			{
				int CurrentWorkflowID = IncString.formatInt(values[0][0]);
				int CurrentListID = IncString.formatInt(values[0][1]);
				SaveFormData.sfForceAbandon(CurrentWorkflowID, CurrentListID, userId, this.pool);
			}
			dcdbtzid = objid;
		}

		// 删除督查督办部门流转
		String DCDeptListtname = splitTableName("DCDeptList", dcdbtzid);
		sql = "delete from " + tab.get(DCDeptListtname, "RunInfo") + " where dcid=" + dcdbtzid;
		ExecSql(sql);

		// 删除督查督办信息
		sql = "delete from " + tnnn + " where id=" + dcdbtzid;
		ExecSql(sql);
	}

	/**
	 * 添加一条督查督办信息
	 * 
	 * @param dcdbbh
	 * @param dcdbtype
	 * @return
	 */
	public int adddDCDBInfo(String dcdbbh, String dcdbtype, int orgid, String source, String subject, String cname, String lixiangren,
			int workflowid, int gwlist, int gwnd)
	{
		String tnnn = tab.get("DcdbInfo", "RunInfo");
		// gwlist -1 means no linked workflow list; otherwise an existing case with the same gwlist
		// makes the method return -1 without inserting.
		if (gwlist != -1)
		{
			String sql = "select id from " + tnnn + " where gwlist='" + gwlist + "'";
			int tempid = IncString.formatNull(querySingleData(sql), -1);
			if (tempid > 0)
				return -1;
		}
		TableIndex ti = new TableIndex(pool);
		int id = ti.getMaxID("DcdbInfo");
		if (id <= 1)
		{
			ti.sysInfo("DcdbInfo", "2");
			id = 1;
		}
		String sql = "insert into "
				+ tnnn
				+ "(id,subject,addDate,Userid,cname,source,lixiangren,workflowid,gwlist,gwnd,flag,by1,by7,by8)" + "values(" + "?,?,?,?,?,?,?,?,?,?,?,?,?,?"
				+ ")";
		// New cases start with flag 1; by1 holds the type, by7 the number and by8 the owning org,
		// as the table layout in ensureTable records.
		String[] v = new String[] { id + "", subject, Md5.date("yyyy-MM-dd HH:mm"), userId + "", cname, source, lixiangren, workflowid + "",
				gwlist + "", gwnd + "", "1", dcdbtype, dcdbbh, orgid + "" };
		ExecSql(sql, v);
		return id;
	}

	/**
	 * 导出为指定信息组
	 * 
	 * @param request
	 * @return
	 */
	private String exportKanWuGroup(HttpServletRequest request, String kwname)
	{
		String sql = "";
		// Each selected value has the form infoid:deptid:dcid:dubancount; with none selected an
		// error message is returned and no group is created.
		String[] infos = Parm.getValues(request, "nibaninfo");
		int len = infos.length;
		if (len == 0)
			return "\u9519\u8bef\uff1a\u8bf7\u9009\u62e9\u4e0a\u62a5\u4fe1\u606f!";
		KanWuOP kop = new KanWuOP(pool, 3, userId);//督查督办
		int groupid = 0;

		// Counts earlier groups with the same publication name to number the new one, e.g. four
		// existing groups make this group number 5 in its title.
		sql = "select count(id) from " + tab.get("infosubmitGroup", "runinfo") + " where publicationinfo='" + kwname + "' and sysid=3";
		int kanwucount = IncString.formatNull(querySingleData(sql), 0) + 1;
		groupid = kop.addInfoGroup("" + kwname + "\u3010" + kanwucount + "\u3011" + Md5.date("yyyy-MM-dd HH:mm:ss"), kwname);

		for (int i = 0; i < len; i++)
		{
			//信息id:deptid:dcid:dubancount
			String[] temp = Md5.split(infos[i], ":");
			// Only infoid and dcid are used: dcid picks the DCDeptList shard the item is recorded
			// under in the group.
			int infoid = IncString.formatInt(temp[0]);
			int dcid = IncString.formatNull(temp[2], 0);
			String infotname = splitTableName("DCDeptList", dcid);
			kop.joinInfoGroup(infotname, groupid, infoid);
		}
		// The group id is returned as text; exec tells it apart from the error message by the
		// message's prefix.
		return groupid + "";
	}

	/**
	 * 督察督办案件管理
	 * 
	 * @param request
	 * @param response
	 */
	public String exec(HttpServletRequest request, HttpServletResponse response)
	{
		// A missing fid becomes -1, matches no case, and the method returns an empty string.
		int fid = Parm.getValueInt(request, "fid", -1);
		StringBuffer out = new StringBuffer();
		switch (fid)
		{
		case 1:
			String source = Parm.getValueStr(request, "source", "");
			String subject = Parm.getValueStr(request, "subject", "");
			String cnname = Parm.getValueStr(request, "cnname", "");
			String lixiangren = Parm.getValueStr(request, "lixiangren", "");
			// Case 1 creates a case with no workflow links (-1 for workflow, list and archive
			// number), then adds the chosen departments to it.
			int dcid = adddclx(source, subject, cnname, lixiangren, -1, -1, -1);
			//添加部门列表项
			String dcdepts = Parm.getValueStr(request, "dcdepts", "");//部门数列表存储[deptid:部门名称,]
			// dcdepts holds "deptid:name" entries separated by commas; entries with a non-positive
			// id are skipped, and addDcDeptList leaves departments already on the case as they
			// are.
			String[] arry1 = Md5.split(dcdepts, ",");
			String[] arry2;
			for (int i = 0; i < arry1.length; i++)
			{
				// 拆分
				arry2 = Md5.split(arry1[i], ":");
				int deptid1 = IncString.formatInt(arry2[0]);
				if (deptid1 > 0)
					addDcDeptList(dcid, deptid1, arry2[1]);
			}
			out.append("<script>");
			// The returned script resubmits the parent page's form to List.jsp in the same frame.
			out.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
			out.append("</script>");
			break;
		case 2:
			dcid = Parm.getValueInt(request, "dcid", 0);
			if (dcid > 0)
			{
				source = Parm.getValueStr(request, "source", "");
				subject = Parm.getValueStr(request, "subject", "");
				lixiangren = Parm.getValueStr(request, "lixiangren", "");
				updateDcDbBase(dcid, source, subject, lixiangren);
			}
			out.append("<script>");
			out.append(" parent.f.target='_self';parent.f.action='List.jsp';parent.f.submit();");
			out.append("</script>");
			break;
		case 4:
			dcid = Parm.getValueInt(request, "dcid", 0);
			if (dcid > 0)
			{
				//添加部门列表项
				dcdepts = Parm.getValueStr(request, "dcdepts", "");//部门数列表存储[deptid:部门名称,]
				arry1 = Md5.split(dcdepts, ",");
				for (int i = 0; i < arry1.length; i++)
				{
					// 拆分
					arry2 = Md5.split(arry1[i], ":");
					int deptid1 = IncString.formatInt(arry2[0]);
					if (deptid1 > 0)
						addDcDeptList(dcid, deptid1, arry2[1]);
				}
			}
			out.append("<script>");
			// Reassigning the frame's src to itself reloads the department list after the
			// additions.
			out.append("parent.document.all.dcdeptlist.src=parent.document.all.dcdeptlist.src;");
			out.append("</script>");
			break;
		case 5:
			dcid = Parm.getValueInt(request, "dcid", 0);
			int deptid = Parm.getValueInt(request, "deptid", 0);
			Parm.getValueInt(request, "feedbackid", 0);
			// With a positive dcid case 5 does nothing; otherwise it falls through into the
			// download of case 6.
			if (dcid > 0)
				break;
			// dcid无效时按下载附件处理
		case 6:
			downDcDbFj(request, response);
			break;
		case 7:
			//上传反馈附件
			uploadFeedbackFj(request, response);
			dcid = Parm.getValueInt(request, "dcid", -1);
			int id = Parm.getValueInt(request, "id", -1);
			deptid = Parm.getValueInt(request, "deptid", -1);
			out.append("<script>");
			out.append("parent.document.all.fjlist.innerHTML=\""
					+ DcDbView.getFjtabHTML(getfeedbackfjList(deptid, id, dcid, -1)) + "\";");
			out.append("</script>");
			break;
		case 8:
			//删除反馈附件
			delFeedbackFj(request);
			dcid = Parm.getValueInt(request, "dcid", -1);
			id = Parm.getValueInt(request, "id", -1);
			deptid = Parm.getValueInt(request, "deptid", -1);
			out.append("<script>");
			out.append("parent.document.all.fjlist.innerHTML=\""
					+ DcDbView.getFjtabHTML(getfeedbackfjList(deptid, id, dcid, -1)) + "\";");
			out.append("</script>");
			break;
		case 9:
			//保存反馈进展情况
			saveSpeedInfo(request);
			out.append("<script>");
			out.append("parent.oncancel1();");
			out.append("</script>");
			break;
		case 10:
			//反馈结束
			saveSpeedInfo(request);
			updateFeedbackFlag(request, feedbackdb);
			out.append("<script>");
			out.append("parent.oncancel1();");
			out.append("</script>");
			break;
		case 11:
			//信息退回
			saveAdvice(request);
			updateFeedbackFlag(request, onbackdb);
			out.append("<script>");
			out.append("parent.oncancel1();");
			out.append("</script>");
			break;
		case 12:
			//再次督办
			updateFeedbackFlag(request, againdb);//办件状态
			out.append("<script>");
			out.append("parent.oncancel1();");
			out.append("</script>");
			break;
		case 13:
			//添加信息分组
			new KanWuOP(pool, 3, userId).addInfoGroup(request);
			out.append("<script>");
			out.append("</script>");
			break;
		case 14:
			//修改信息分组
			new KanWuOP(pool, 3, userId).updateInfoGroup(request);
			out.append("<script>");
			out.append("</script>");
			break;
		case 15:
			//删除信息分组
			new KanWuOP(pool, 3, userId).delInfoGroup(request);
			out.append("<script>");
			out.append("</script>");
			break;
		case 16:
			//选中的信息导出到指定组
			String msg = exportKanWuGroup(request, "\u7763\u67e5\u901a\u62a5");
			out.append("<script>");
			// A result starting with the error prefix is shown as an alert; anything else is the
			// new group id used in the redirect.
			if (msg.startsWith("\u9519\u8bef"))
			{
				out.append(" alert(\"" + msg + "\")");
			}
			else
			{
				out.append(" window.location.replace('setWorkFlowMapping.jsp?infogroupid=" + msg + "')");
			}
			out.append("</script>");
			break;
		case 17:
			//选中的信息导出到指定组
			msg = exportKanWuGroup(request, "\u7763\u67e5\u62a5\u544a");
			out.append("<script>");
			if (msg.startsWith("\u9519\u8bef"))
			{
				out.append(" alert(\"" + msg + "\")");
			}
			else
			{
				out.append(" window.location.replace('setWorkFlowMapping.jsp?infogroupid=" + msg + "')");
			}
			out.append("</script>");
			break;
		}
		return out.toString();
	}

	/**
	 * 保存反馈进展情况
	 * 
	 * @param request
	 */
	private void saveSpeedInfo(HttpServletRequest request)
	{
		int dcid = Parm.getValueInt(request, "dcid", -1);
		int id = Parm.getValueInt(request, "id", -1);
		int deptid = Parm.getValueInt(request, "deptid", -1);
		// The current round comes from the department row, so text saved here always belongs to
		// the latest dubancount.
		int dubancount = getdubancount(dcid, id, deptid);
		String tname = tab.get(splitTableName("DCfeedback", dcid), "RunInfo");
		String sql = "select dubancount from " + tname + " where parentid='" + id + "' and dubancount='" + dubancount + "' and deptid='"
				+ deptid + "' and dcid='" + dcid + "'";
		String[] v = new String[] { Parm.getValueStr(request, "speedinfo", "") };
		// A null scalar result is taken to mean no row exists for this round, so the text is
		// inserted; otherwise the existing row's text and time are replaced.
		if (querySingleData(sql) == null)
		{
			sql = "insert into " + tname + " (dcid,parentid,deptid,dubancount,speedinfo,addDate)" + "values('" + dcid + "','" + id + "','"
					+ deptid + "','" + dubancount + "'" + ",?,'" + Md5.date("yyyy-MM-dd HH:mm") + "')";
		}
		else
		{
			sql = "update " + tname + " set speedinfo=? ,addDate='" + Md5.date("yyyy-MM-dd HH:mm") + "' where parentid='" + id
					+ "' and dubancount='" + dubancount + "' and deptid='" + deptid + "' and dcid='" + dcid + "'";
		}
		ExecSql(sql, v);
	}

	/**
	 * 修改反馈状态：更新接收通知表中指定主键id通知部门的反馈状态
	 * 
	 * @param request
	 */
	private void updateFeedbackFlag(HttpServletRequest request, int flag)
	{
		int dcid = Parm.getValueInt(request, "dcid", -1);
		int id = Parm.getValueInt(request, "id", -1);
		int deptid = Parm.getValueInt(request, "deptid", -1);
		// Only feedbackdb records a completion time; every other state clears feedbackDate.
		String feedbackDate = "";
		if (flag == feedbackdb) // 反馈结束
			feedbackDate = Md5.date("yyyy-MM-dd HH:mm"); // 反馈时间
		String tempsql = "";
		// Raising dubancount on againdb is what separates rounds in the feedback and attachment
		// tables.
		if (flag == againdb) // 再次督办则督办次数加1
			tempsql = ",dubancount=dubancount+1";
		String sql = "update " + tab.get(splitTableName("DCDeptList", dcid), "runinfo") + " set flag='" + flag + "',feedbackDate='"
				+ feedbackDate + "'" + tempsql + " where dcid='" + dcid + "' and deptid='" + deptid + "' and id='" + id + "'";
		ExecSql(sql);
	}

	/**
	 * 上传反馈附件 获取附件存放路径和文件名称 重新设置上传路径 进行上传 写入附件表信息
	 * 
	 * @param request
	 * @param response
	 */
	private void uploadFeedbackFj(HttpServletRequest request, HttpServletResponse response)
	{
		FileUpload up = new FileUpload();
		int dcid = Parm.getValueInt(request, "dcid", -1);
		int id = Parm.getValueInt(request, "id", -1);
		int deptid = Parm.getValueInt(request, "deptid", -1);
		String flag = Parm.getValueStr(request, "flag", "0");

		String savepath = d.getGpkSavePath(this); // 获取文件路径
		savepath = d.addPath(savepath, "dcdbxxfj");
		up.setSavePath(savepath);
		File f = new File(savepath);
		if (!f.exists()) // 如目录不存在则创建目录
			f.mkdirs();
		// The stored name is built from two Md5.md5(10) calls plus .dat, while the uploaded file
		// name is kept separately as the display name.
		String savename = Md5.md5(10) + Md5.md5(10) + ".dat";
		up.setNewname(savename);

		try
		{
			// An upload failure is logged and the method returns before any attachment row is
			// written.
			up.doUpload(request, response);
		}
		catch (Exception e)
		{
			Log.error(this, e);
			return;
		}
		String fjndtab = "";
		String tname = splitTableName("DCfeedbackfj", dcid);
		fjndtab = tab.get(tname, "RunInfo");
		// A flag of "1" marks a new body document, so earlier body rows for this department row
		// are deleted first, across all rounds.
		if (flag.equals("1")) // 删除以前正文
		{
			String sql = "delete from " + fjndtab + " where parentid='" + id + "' and flag='1' ";
			ExecSql(sql);
		}
		// The attachment is filed under the department row's current round.
		int dubancount = getdubancount(dcid, id, deptid);
		String sql = "insert into " + fjndtab
				+ " (dcid,deptid,parentid,savename,filename,filesize,flag,dubancount)values(?,?,?,?,?,?,?,'" + dubancount + "')";
		String[] v = new String[] { dcid + "", deptid + "", id + "", savename, up.getFilename(), up.getFsize() + "", flag };
		ExecSql(sql, v);
	}

	/**
	 * 获取督办次数
	 * 
	 * @param dcid
	 * @param id
	 * @param deptid
	 * @return
	 */
	public int getdubancount(int dcid, int id, int deptid)
	{
		// Reads the current round of the department row, with 0 passed to IncString.formatNull as
		// the fallback value.
		return IncString.formatNull(
				querySingleData("select dubancount from "
						+ tab.get(splitTableName("DCDeptList", dcid), "RunInfo") + " where id='" + id + "' and deptid='" + deptid
						+ "' and dcid='" + dcid + "'"), 0);
	}

	/**
	 * 下载附件
	 * 
	 * @param request
	 * @param response
	 */
	private void downDcDbFj(HttpServletRequest request, HttpServletResponse response)
	{
		String savename = Parm.getValueStr(request, "savename", "");// 附件编号
		String filename = Parm.getValueStr(request, "filename", "");// 附件名称
		String savepath = d.getGpkSavePath(this);
		savepath = d.addPath(savepath, "dcdbxxfj");
		// new File(savename).getName() keeps only the last path part, so the served file is always
		// looked up directly inside dcdbxxfj; filename becomes the download name.
		downHttpFile(d.addPath(savepath, new File(savename).getName()), request, response, filename);
	}

	/**
	 * 下载文件
	 * 
	 * @param fileName String
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param realName String
	 */
	public static void downHttpFile(String fileName, HttpServletRequest request, HttpServletResponse response, String realName)
	{
		// Static so it can be called without a pool; it only forwards to DownFile.
		DownFile.downHttpFile(fileName, request, response, realName);
	}

	/**
	 * 查询出通报特批意见
	 * 
	 * @param request
	 * @return
	 */
	public String[][] getdbAdvice(HttpServletRequest request)
	{
		int dcid = Parm.getValueInt(request, "dcid", -1);
		int id = Parm.getValueInt(request, "id", -1);
		int deptid = Parm.getValueInt(request, "deptid", -1);
		// Advice rows are keyed by the department row id; the subquery limits them to that row's
		// current round.
		String sql = "select content,addDate from " + tab.get("DcdbAdvice", "runinfo") + " where id='" + id + "'" + " and dubancount=(select dubancount from " + tab.get(splitTableName("DCDeptList", dcid), "RunInfo") + " where id='"
				+ id + "' and dcid='" + dcid + "' and deptid='" + deptid + "'" + ")";
		return queryRowAndCol(sql);
	}

	/**
	 * 保存特批意见\退回意见
	 * 
	 * @param request
	 */
	private void saveAdvice(HttpServletRequest request)
	{
		int dcid = Parm.getValueInt(request, "dcid", -1);
		int id = Parm.getValueInt(request, "id", -1);
		int deptid = Parm.getValueInt(request, "deptid", -1);
		// An id of 0 stores nothing; a missing id reads as -1 and is not caught by this test.
		if (id == 0)
			return;
		int dubancount = getdubancount(dcid, id, deptid);
		String descript = Parm.getValueStr(request, "yjcontent", "");
		// Empty advice text inserts no row, though exec case 11 still changes the state to
		// onbackdb.
		if (!descript.equals(""))
		{
			String[] v = new String[] { id + "", descript, Md5.date("yyyy-MM-dd HH:mm"), dubancount + "" };
			String sql = "insert into " + tab.get("DcdbAdvice", "runinfo") + "(id,content,addDate,dubancount)values(?,?,?,?)";
			ExecSql(sql, v);
		}
	}

	/**
	 * 根据deptid、dubancount、dcid、id查询某部门的办件反馈信息
	 * 
	 * @param dcid
	 * @param id
	 * @param deptid
	 * @param dubancount -1时取当前督办次数
	 * @return
	 */
	public MyHash getDeptfeedbackInfo(int dcid, int id, int deptid, int dubancount)
	{
		String tname = tab.get(splitTableName("DCfeedback", dcid), "RunInfo");
		String dlist = tab.get(splitTableName("DCDeptList", dcid), "RunInfo");
		// The department name is pulled in through a scalar subquery on the DCDeptList shard, so
		// one row carries both feedback and name.
		String fields = "speedinfo,addDate,dubancount,(select deptname from " + dlist + " where id='" + id + "' and dcid='" + dcid
				+ "' and deptid='" + deptid + "') as deptname";
		String sql = "select " + fields + " from " + tname + " where dcid='" + dcid + "' and parentid='" + id + "'  and deptid='" + deptid
				+ "'";
		// dubancount -1 resolves the current round from the department row; any other value
		// selects that round directly.
		if (dubancount == -1)
			sql = sql + " and dubancount=(select dubancount from " + tab.get(splitTableName("DCDeptList", dcid), "RunInfo") + " where id='"
					+ id + "' and dcid='" + dcid + "' and deptid='" + deptid + "'" + ")";
		else
			sql = sql + " and dubancount=" + dubancount;
		String[] line = IncString.formatNull(queryLine(sql));
		// The field list is reset to plain names because the select list above contains a subquery
		// expression that cannot serve as a key.
		fields = "speedinfo,addDate,dubancount,deptname";
		return LineDataOP.getLineHashVal(fields, line);
	}

	/**
	 * 获取督查督办基本信息
	 * 
	 * @param dcid
	 * @return
	 */
	public MyHash getOneDcDbInfo(int dcid)
	{
		// Passing -1 skips the department row lookup, so only case fields are returned.
		return getOneDcDbInfo(dcid, -1);
	}

	/**
	 * 获取督查督办基本信息
	 * 
	 * @param dcid
	 * @param dcitemid 大于0时同时查询该督查督办项的信息，以item_为前缀
	 * @return
	 */
	public MyHash getOneDcDbInfo(int dcid, int dcitemid)
	{
		String fields = "id,subject,addDate,Userid,cname,source,lixiangren,workflowid,gwlist,gwnd,description,flag,by1,by7,by4";
		String sql = "select " + fields + " from " + tab.get("DcdbInfo", "RunInfo") + " where id='" + dcid + "'";
		MyHash vals = LineDataOP.getLineHashVal(fields, queryLine(sql));
		// With a positive dcitemid the department row's columns are added under item_ keys, e.g.
		// item_dubancount and item_deptid.
		if (dcitemid > 0)
		{
			String tname = splitTableName("DCDeptList", dcid);
			fields = "id,deptid,deptname,flag,adddate,feedbackdate,dubancount";
			sql = "select " + fields + " from " + tab.get(tname, "RunInfo") + " where dcid='" + dcid + "' and id='" + dcitemid + "'";
			String[][] arry = queryRowAndCol(sql);
			int arrylen = (arry == null) ? 0 : arry.length;
			if (arrylen > 0)
			{
				String[] fieldname = Md5.split(fields, ",");
				// Keys are taken from the same field list used in the select, so position i in the
				// row matches field name i.
				for (int i = 0; i < fieldname.length; i++)
				{
					vals.set("item_" + fieldname[i], arry[0][i]);
				}
			}
		}
		return vals;
	}

	/**
	 * 获取一个督查督办通知所涉及的单位
	 * 
	 * @param dcid
	 * @return
	 */
	public String[][] getOneDcDbDeptList(int dcid)
	{
		String tname = splitTableName("DCDeptList", dcid);
		// The shard name is returned as the last column so callers can later pass it back as the
		// tabname parameter of getfeedbackfjList.
		String sql = "select id,deptid,deptname,flag,adddate,feedbackdate,dubancount,'" + tname + "' from " + tab.get(tname, "RunInfo")
				+ " where dcid='" + dcid + "'";
		return queryRowAndCol(sql);
	}

	/**
	 * 删除部门列表信息
	 * 
	 * @param dcid
	 * @param deptid
	 * @param id
	 */
	private void delDeptList(int dcid, int deptid, int id)
	{
		String tname = splitTableName("DCDeptList", dcid);
		// All three keys must match, so a row id from another case or department deletes nothing.
		String sql = "delete from " + tab.get(tname, "RunInfo") + " where id='" + id + "' and deptid='" + deptid + "' and dcid='" + dcid
				+ "'";
		ExecSql(sql);
	}

	/**
	 * 删除附件 从附件目录里删除文件，然后从附件表中删除相应附件信息
	 * 
	 * @param request
	 */
	private void delFeedbackFj(HttpServletRequest request)
	{
		int dcid = Parm.getValueInt(request, "dcid", -1);
		int id = Parm.getValueInt(request, "id", -1);
		Parm.getValueInt(request, "deptid", -1);
		String savename = Parm.getValueStr(request, "savename", "");
		String savepath = d.getGpkSavePath(this);
		savepath = d.addPath(savepath, "dcdbxxfj");

		String tname = splitTableName("DCfeedbackfj", dcid);
		// 只取文件名，防止删除附件目录以外的文件
		File f = new File(savepath, new File(savename).getName());
		if (f.exists())
			f.delete();

		// The row is matched on department row id and stored name, with the name bound as a
		// parameter.
		String sql = "delete from " + tab.get(tname, "RunInfo") + " where parentid='" + id + "' and savename=?";
		ExecSql(sql, new String[] { savename });
	}

	/**
	 * 增加督查立项
	 * 
	 * @param source
	 * @param subject
	 * @param cname
	 * @param lixiangren
	 * @param workflowid
	 * @param gwlist
	 * @param gwnd
	 * @return
	 */
	public int adddclx(String source, String subject, String cname, String lixiangren, int workflowid, int gwlist, int gwnd)
	{
		String tnnn = tab.get("DcdbInfo", "RunInfo");
		// Same duplicate rule as adddDCDBInfo: an existing case with this gwlist returns -1 and
		// inserts nothing.
		if (gwlist != -1)
		{
			String sql = "select id from " + tnnn + " where gwlist='" + gwlist + "'";
			int tempid = IncString.formatNull(querySingleData(sql), -1);
			if (tempid > 0)
				return -1;
		}
		TableIndex ti = new TableIndex(pool);
		int id = ti.getMaxID("DcdbInfo");
		if (id <= 1)
		{
			ti.sysInfo("DcdbInfo", "2");
			id = 1;
		}
		String sql = "insert into "
				+ tnnn
				+ "(id,subject,addDate,Userid,cname,source,lixiangren,workflowid,gwlist,gwnd)" + "values(" + "?,?,?,?,?,?,?,?,?,?" + ")";
		// A blank creator name is replaced with the current user's name from UserInfo.
		if (cname == null || cname.equals(""))
		{
			cname = querySingleData("select name from " + tab.get("UserInfo", "RunAdmin") + " where id='" + userId + "'");
		}
		// Unlike adddDCDBInfo, flag and the by columns are not written here.
		String[] v = new String[] { id + "", subject, Md5.date("yyyy-MM-dd HH:mm"), "" + userId, cname, source, lixiangren, workflowid + "",
				gwlist + "", gwnd + "" };
		ExecSql(sql, v);
		return id;
	}

	/**
	 * 更新督查督办基本信息
	 * 
	 * @param dcid
	 * @param source
	 * @param subject
	 * @param lixiangren
	 */
	private void updateDcDbBase(int dcid, String source, String subject, String lixiangren)
	{
		// addDate is overwritten with the current time on every update.
		String sql = "update " + tab.get("DcdbInfo", "RunInfo") + " set subject=?,addDate=?,source=?,lixiangren=? " + " where id='" + dcid
				+ "'";
		String[] v = new String[] { subject, Md5.date("yyyy-MM-dd HH:mm"), source, lixiangren };
		ExecSql(sql, v);
	}

	/**
	 * 添加部门列表项
	 * 
	 * @param dcid
	 * @param deptids
	 * @param deptnames
	 */
	public void addDcDeptLists(int dcid, String deptids, String deptnames)
	{
		// deptids and deptnames are parallel comma lists paired by index, so both must have the
		// same order and count.
		String[] deptarry = Md5.split(deptnames, ",");
		String[] deptidarry = Md5.split(deptids, ",");
		String notfounddepts = "";
		String sql = "";
		for (int i = 0; i < deptarry.length; i++)
		{
			String dept = deptarry[i].trim();
			int deptid = IncString.formatInt(deptidarry[i]);
			// Entries without a positive id are not added; their names are collected, each wrapped
			// in bracket characters, for the case description.
			if (deptid > 0)
			{
				addDcDeptList(dcid, deptid, deptarry[i]);
			}
			else
			{
				notfounddepts = notfounddepts + "\u3010" + dept + "\u3011";
			}
		}
		if (!notfounddepts.equals(""))
		{
			//添加备注尚未找到部门
			sql = "update " + tab.get("DcdbInfo", "RunInfo") + " set description='" + notfounddepts + "' where id='" + dcid + "'";
			ExecSql(sql);
		}
	}

	/**
	 * 添加部门列表项
	 * 
	 * @param dcid
	 * @param deptid
	 * @param deptname
	 */
	public int addDcDeptList(int dcid, int deptid, String deptname)
	{
		String tname = splitTableName("DCDeptList", dcid);
		String tablename = tab.get(tname, "RunInfo");
		// An existing row for this case and department is reused and its id returned, so adding a
		// department twice creates no second row.
		int id = IncString.formatInt(querySingleData("select id from " + tablename + " where dcid=" + dcid + " and deptid=" + deptid));
		if (id < 1)
		{
			TableIndex ti = new TableIndex(pool);
			// All shards draw ids from the one DCDeptList counter, with the same seeding rule as
			// the other id counters.
			id = ti.getMaxID("DCDeptList");
			if (id <= 1)
			{
				ti.sysInfo("DCDeptList", "2");
				id = 1;
			}
			String sql = "insert into "
					+ tablename
					+ "(dcid,id,deptid,deptname,flag,addDate,dubancount)" + "values(" + "?,?,?,?,'" + begindb + "','"
					+ Md5.date("yyyy-MM-dd HH:mm") + "',1" + ")";
			if (deptname == null || deptname.equals(""))
			{
				// A blank name is filled from deptInfo by the department id.
				deptname = querySingleData("select name from " + tab.get("deptInfo", "RunAdmin") + " where id='" + deptid + "'");
			}
			String[] v = new String[] { dcid + "", id + "", deptid + "", deptname };
			ExecSql(sql, v);
		}
		return id;
	}

	/**
	 * 显示当前督查督办信息的所有项
	 * 
	 * @param currpage
	 * @param rowcount
	 * @param request
	 * @return
	 */
	public String[][] getInfoList(int currpage, int rowcount, HttpServletRequest request)
	{
		String orderby = "";
		String whereSql = "";

		// The requested sort must pass safeSort; otherwise addDate desc is used.
		orderby = "order by " + safeSort(Parm.getValueStr(request, "sortname", "addDate desc"), "addDate desc");// 排序字段
		int viewtype = Parm.getValueInt(request, "viewtype", 0);// 视图类型
		// viewtype picks the column list through LineDataOP.
		String fieldNames = new LineDataOP(viewtype).getFields();
		String searchsql = Parm.getValueStr(request, "searchsql", "").trim();
		if (!(searchsql.equals("")))
		{
			// searchsql is wrapped in parentheses so its own OR terms stay grouped.
			whereSql += " where (" + searchsql + ")";
		}
		return queryRowAndCol(rowcount, currpage, fieldNames, "id", tab.get("DcdbInfo", "runinfo"), whereSql, orderby);
	}

	public String[][] getDbDeptInfoList(int currpage, int rowcount, HttpServletRequest request)
	{
		// "2>1" is a condition that is always true, so the search text can always be added with
		// "and".
		String tempsql = "where 2>1";
		String searchsql = Parm.getValueStr(request, "searchsql", "").trim();
		if (!(searchsql.equals("")))
		{
			tempsql = tempsql + " and (" + searchsql + ")";
		}
		Parm.getValueInt(request, "dcid", 0);
		String[] tabs = InfoOP.getTabArry("DCDeptList_", "runinfo", this);// 所有分表名
		int len = tabs.length;
		String[] whereSql = new String[len];
		String[] orderby = new String[len];
		String[] fieldNames = new String[len];
		int viewtype = 4;// 显示全部督办事务
		String fields = new LineDataOP(viewtype).getFields();
		String defaultSort = " feedbackDate";
		// When the column list includes dbsubject, rows are ordered by case id first so each
		// case's departments sit together.
		if (fields.indexOf(" dbsubject") != -1)
		{
			defaultSort = "dcid desc," + defaultSort;
		}
		String sortStr = Parm.sVar(request, "sortname");
		if (sortStr.equals(""))
		{
			sortStr = defaultSort;
		}
		else
		{
			// A caller's sort gets "dcid desc," in front unless it already mentions dbsubject.
			if (sortStr.trim().indexOf("dbsubject") == -1)
			{
				sortStr = " dcid desc," + sortStr;
			}
		}
		String order = "order by " + sortStr;
		for (int i = 0; i < len; i++)
		{
			tabs[i] = tab.get(tabs[i], "runinfo");
			fieldNames[i] = fields;
			whereSql[i] = tempsql;
			orderby[i] = order;
		}
		// Queries every DCDeptList shard with the same columns, filter and order, paging across
		// them.
		return queryRowAndCol(rowcount, currpage, fieldNames, new String[] { "id" }, tabs, whereSql, orderby, null);
	}

	/**
	 * 根据视图类型viewType显示部门待办或已结束的督查督办信息
	 * 
	 * @param currpage
	 * @param rowcount
	 * @param request
	 * @return
	 */
	public String[][] getduchadaiban(int currpage, int rowcount, HttpServletRequest request)
	{
		String[] tabs = InfoOP.getTabArry("DCDeptList_", "runinfo", this);// 所有分表名
		int len = tabs.length;
		String[] whereSql = new String[len];
		String[] orderby = new String[len];
		String[] fieldNames = new String[len];
		int viewtype = Parm.getValueInt(request, "viewtype", 5);// 视图类型
		String fields = new LineDataOP(viewtype).getFields();
		// The requested sort must pass safeSort; otherwise addDate desc is used.
		String order = "order by " + safeSort(Parm.getValueStr(request, "sortname", "addDate desc"), "addDate desc"); // 排序字段
		int deptid = Parm.getValueInt(request, "deptid", -1); // 部门id
		for (int i = 0; i < len; i++)
		{
			tabs[i] = tab.get(tabs[i], "runinfo");
			fieldNames[i] = fields;
			// viewtype 6 lists fed-back rows; every other value lists rows in begindb, againdb or
			// onbackdb, the states still waiting for the department.
			if (viewtype == 6) // 已反馈
				whereSql[i] = " where deptid='" + deptid + "' and (flag='" + feedbackdb + "')";
			else
				// 办件时显示所有状态为督办中，再次督办，信息退回的情况
				whereSql[i] = " where deptid='" + deptid + "' and (flag='" + begindb + "' or flag='" + againdb + "' or flag='" + onbackdb
						+ "')";
			orderby[i] = order;

		}

		return queryRowAndCol(rowcount, currpage, fieldNames, new String[] { "id" }, tabs, whereSql, orderby, null);
	}

	/**
	 * 查询当前用户的待办刊物列表
	 * 
	 * @param currpage
	 * @param rowcount
	 * @param request
	 * @return
	 */
	public String[][] getDaibanKanWu(int currpage, int rowcount, HttpServletRequest request)
	{
		// 根据视图类型确定流程
		// 根据当前用户管理的部门查询流程中的待办

		// 先获取流程id
		MsgMapping ma = new MsgMapping(pool);
		int viewtype = Parm.getValueInt(request, "viewtype", 0);//类型
		int workflowID = -1;
		String workflows = "";
		// Each group of view types gathers its workflow ids from MsgMapping into a comma list for
		// the IN clause.
		switch (viewtype)
		{
		case 2:
		case 3:
			workflowID = IncString.formatInt(ma.getInfoField("dcdbworkflow"));// 从信息转换中获取流程id
			workflows = workflowID + "";
			workflowID = IncString.formatInt(ma.getInfoField("dctbworkflow"));// 从信息转换中获取流程id
			workflows += "," + workflowID + "";
			workflowID = IncString.formatInt(ma.getInfoField("dcbqworkflow"));// 从信息转换中获取流程id
			workflows += "," + workflowID + "";
			break;
		case 102:
		case 103:
		case 104:
			workflowID = IncString.formatInt(ma.getInfoField("hyytworkflow"));// 从信息转换中获取流程id
			workflows = workflowID + "";
			workflowID = IncString.formatInt(ma.getInfoField("hytzworkflow"));// 从信息转换中获取流程id
			workflows += "," + workflowID + "";
			workflowID = IncString.formatInt(ma.getInfoField("hyjyworkflow"));// 从信息转换中获取流程id
			workflows += "," + workflowID + "";
			break;
		case 105:
			workflowID = IncString.formatInt(ma.getInfoField("zbglworkflow"));// 从信息转换中获取流程id
			workflows = workflowID + "";
			break;
		case 106:
		case 107:
			workflowID = IncString.formatInt(ma.getInfoField("xxbsworkflow"));// 从信息转换中获取流程id
			workflows = workflowID + "";
			workflowID = IncString.formatInt(ma.getInfoField("xxspworkflow"));// 从信息转换中获取流程id
			workflows += "," + workflowID + "";
			break;
		case 108:
			workflowID = IncString.formatInt(ma.getInfoField("carworkflow"));// 从信息转换中获取流程id
			workflows = workflowID + "";
			break;
		}
		// Only the last id fetched is compared with -1; a viewtype matching no case keeps -1 and
		// returns an empty array.
		if (workflowID == -1)
			return new String[0][0];

		String fieldNames = new LineDataOP(2).getFields();
		ManagerOfDept dept = new ManagerOfDept(pool);
		String ids = dept.queryManagerDeptIdStr(userId);// 管理部门ID
		String tabname = "gwlist gw";
		// Lists workflow items of the chosen workflows, excluding status 6, whose actor is one of
		// the departments the user manages.
		String whereSql = "where  gw.workflowid in (" + workflows + ")  and gw.status<>6 and gw.actorid in(" + ids
				+ ")";
		String sortname = safeSort(Parm.getValueStr(request, "sortname", "sendtime desc"), "sendtime desc");
		String orderby = "order by " + sortname;
		return queryRowAndCol(rowcount, currpage, fieldNames, "id", tabname, whereSql, orderby);
	}

	/**
	 * 获取流程的基本信息
	 * 
	 * @param gwlist
	 * @param gwnd
	 * @return
	 */
	public MyHash getGwlistinfo(int gwlist, int gwnd)
	{
		MyHash hash = new MyHash();
		String gwfields = "workflowid,id,senderid,actorid,currenttaskid,sortnum,step,status";
		String sql = "select " + gwfields + " from gwlist where id=" + gwlist;
		String[] temp = queryLine(sql);
		// When the live gwlist table has no row, the archive table named gwlist plus gwnd is read
		// instead, e.g. gwnd 5 reads gwlist5.
		if (temp[0] != null)
		{
			String[] arry = Md5.split(gwfields, ",");
			for (int i = 0; i < arry.length; i++)
			{
				hash.set(arry[i], temp[i]);
			}
		}
		else
		{
			// 防止归档表数据查不到
			sql = "select " + gwfields + " from gwlist" + gwnd + " where id=" + gwlist;
			temp = queryLine(sql);
			if (temp[0] != null)
			{
				String[] arry = Md5.split(gwfields, ",");
				for (int i = 0; i < arry.length; i++)
				{
					hash.set(arry[i], temp[i]);

				}
			}
		}
		return hash;
	}

	/**
	 * 得到附件列表
	 * 
	 * @param type
	 * @param dcid
	 * @return
	 */
	public String[][] getfjList(int type, int dcid)
	{
		String fjndtab = tab.get("DcdbInfofj", "runinfo");
		String sql = "select savename,filename,filesize,flag from " + fjndtab + " where parentid='" + dcid + "'";
		// The per-user filter applies only for dcid 0; attachments linked to a case are returned
		// for every user.
		if (dcid == 0)// 未关联督办信息时只取当前用户的附件
		{
			sql = sql + " and userid='" + userId + "'";
		}
		return queryRowAndCol(sql);
	}

	/**
	 * 根据信息id和部门接收表名查询当前督办次数的反馈附件
	 * 
	 * @param request
	 * @return
	 */
	public String[][] getfeedbackfjList(HttpServletRequest request)
	{
		int id = Parm.getValueInt(request, "infoid", 0);// 信息id
		Parm.getValueStr(request, "primarykey", "");
		String tabname = Parm.getValueStr(request, "tabname", "");
		// tabname must be DCDeptList_ followed by digits, in any letter case; any other value
		// returns an empty array.
		if (!tabname.matches("(?i)DCDeptList_\\d+"))
			return new String[0][0];
		tabname = tab.get(tabname, "runinfo");
		// The shard suffix is reused for the attachment table, e.g. DCDeptList_3 gives
		// DCfeedbackfj_3.
		int index1 = tabname.lastIndexOf("_");
		String fjndtab = "DCfeedbackfj" + tabname.substring(index1);
		fjndtab = tab.get(fjndtab, "runinfo");
		// The subquery limits attachments to the department row's current round.
		String sql = "select savename,filename,filesize,flag from " + fjndtab + " where parentid='" + id + "'" + " and dubancount=(select dubancount from " + tabname + " where id='"
				+ id + "'" + ")";
		return queryRowAndCol(sql);
	}

	/**
	 * 根据督察督办问id、部门id、部件id查询附表信息
	 * 
	 * @param deptid
	 * @param id
	 * @param dcid
	 * @param dubancount
	 * @return
	 */
	public String[][] getfeedbackfjList(int deptid, int id, int dcid, int dubancount)
	{
		String tname = splitTableName("DCfeedbackfj", dcid);
		String fjndtab = tab.get(tname, "RunInfo");
		// Returns attachments of every round for this department row; the dubancount argument does
		// not enter the query.
		String sql = "select savename,filename,filesize,flag from " + fjndtab + " where parentid='" + id + "' and dcid='" + dcid
				+ "' and deptid='" + deptid + "'";
		return queryRowAndCol(sql);
	}

	/**
	 * 只按主表的id对数据进行分表 dcid:主表信息的id
	 * 
	 * @param tname
	 * @param dcid
	 * @return
	 */
	private String splitTableName(String tname, int dcid)
	{
		// Shards hold 50000 case ids each: e.g. dcid 123456 gives 123456 / 50000 = 2, so
		// "DCDeptList" becomes DCDeptList_2 and ids 0 to 49999 share shard 0.
		int num = dcid / tableSplitSize;
		// The existence check runs on every call, so a shard is created the first time any method
		// touches it.
		ensureTable(tname + "_" + num);
		return tname + "_" + num;
	}

	/**
	 * 排序字段只允许字段名及asc/desc
	 */
	private static String safeSort(String sort, String def)
	{
		// Accepts only comma-separated names made of letters, digits, underscores or dots, each
		// optionally followed by asc or desc; e.g. "addDate desc,id" passes while "len(x)" returns
		// def.
		return sort.trim().matches("[\\w.]+(\\s+(?i:asc|desc))?(\\s*,\\s*[\\w.]+(\\s+(?i:asc|desc))?)*") ? sort : def;
	}

	/**
	 * 保证分表存在
	 */
	private void ensureTable(String tableName)
	{
		// Only missing tables are created; the layout is chosen by the shard prefix or by the
		// exact base table name.
		if (!ifExistsTab(tableName, "runinfo"))
		{
			String tabn = tab.get(tableName, "runinfo");
			String sql = "";
			// dcid is numeric(18,0) while the row id is int and the primary key, matching the
			// shared id counter used by addDcDeptList.
			if (tableName.startsWith("DCDeptList_"))
			{
				// 部门接收主流水表
				sql = "CREATE TABLE "
						+ tabn
						+ " ("
						+ " dcid numeric(18, 0) NOT NULL ,"
						+ " id int NOT NULL ,"
						+ " deptid int NULL ,"
						+ " deptname varchar (150)  ,"
						+ " flag int,"
						+ " addDate varchar (50)  ,"
						+ " feedbackDate varchar (50)  ,"
						+ " dubancount int,"
						+ " by1 varchar (50)  ,"
						+ " by2 varchar (200)  ,"
						+ " by3 varchar (100)  ,"
						+ " by4 varchar (150),"
						+ " primary key(id))";
			}
			else if (tableName.startsWith("DCfeedback_"))
			{
				// 部门反馈内容
				sql = "CREATE TABLE "
						+ tabn
						+ " ("
						+ " dcid numeric(18, 0) NOT NULL ,"
						+ " parentid numeric(18, 0) NOT NULL ,"
						+ " deptid int NOT NULL ,"
						+ " dubancount int NOT NULL ,"
						+ " speedinfo text,"
						+ " addDate varchar (50)  ,"
						+ " caption1 varchar (50)  ,"
						+ " caption2 varchar (50)  ,"
						+ " caption3 varchar (100)  ,"
						+ " caption4 varchar (100)  ,"
						+ " caption5 varchar (150)  ,"
						+ " by1 varchar (150)  ,"
						+ " by2 varchar (200)  ,"
						+ " by3 varchar (50)  ,"
						+ " by4 varchar (50)  ,"
						+ " by5 int NULL ,"
						+ " primary key(dcid,deptid,parentid,dubancount))";
			}
			else if (tableName.startsWith("DCfeedbackfj_"))
			{
				// 督查附件
				sql = "CREATE TABLE "
						+ tabn
						+ " ("
						+ " dcid numeric(18, 0) NOT NULL ,"
						+ " deptid numeric(18, 0) NOT NULL ,"
						+ " parentid numeric(18, 0) NOT NULL ,"
						+ " savename varchar (50)  NOT NULL ,"
						+ " filename varchar (200)  ,"
						+ " filesize int,"
						+ " flag int NULL ,"
						+ " dubancount int NOT NULL ,"
						+ " by1 varchar (50)  ,"
						+ " by2 varchar (50)  ,"
						+ " by3 varchar (50),"
						+ " primary key(dcid,deptid,parentid,savename))";
			}
			else if (tableName.equals("DcdbInfo"))
			{
				// 督查督办信息：by1类型 by4通知时间 by7编号 by8所属单位
				sql = "CREATE TABLE " + tabn + " (id int NOT NULL primary key, subject varchar (500), addDate varchar (50), Userid int,"
						+ " cname varchar (100), source varchar (500), lixiangren varchar (100), workflowid int, gwlist int, gwnd int,"
						+ " description varchar (1000), flag int, by1 varchar (100), by2 varchar (100), by3 varchar (100), by4 varchar (50),"
						+ " by5 varchar (100), by6 varchar (100), by7 varchar (100), by8 int)";
			}
			else if (tableName.equals("DcdbSend"))
			{
				// 信息上报：by1上报单位 by5接收单位
				sql = "CREATE TABLE " + tabn + " (id int NOT NULL primary key, title varchar (500), userid int, bz varchar (1000),"
						+ " senddept varchar (150), addtime varchar (50), content text, browsecount int, useflag int, by1 varchar (50), by5 int)";
			}
			else if (tableName.equals("DcdbSendfj") || tableName.equals("DcdbInfofj"))
			{
				// DcdbSendfj and DcdbInfofj share one layout: parentid links to the report or
				// case, flag 1 marks a body document.
				sql = "CREATE TABLE " + tabn + " (id int, parentid int NOT NULL, savename varchar (100), filename varchar (200),"
						+ " filesize int, flag int, sysid int, userid int)";
			}
			else if (tableName.equals("DcdbAdvice"))
			{
				sql = "CREATE TABLE " + tabn + " (id int NOT NULL, content text, addDate varchar (50), dubancount int)";
			}
			ExecSql(sql);
		}
	}

	/**
	 * 建督查督办的基本表(安装时调用)
	 */
	public void createTabs()
	{
		// Only the unsharded base tables are created here; shard tables are created on first use
		// through splitTableName.
		String[] tabs = { "DcdbInfo", "DcdbInfofj", "DcdbSend", "DcdbSendfj", "DcdbAdvice" };
		for (int i = 0; i < tabs.length; i++)
			ensureTable(tabs[i]);
	}

	public static void main(String[] args)
	{
		// Builds an instance with a null pool and prints a formatted date; no database call is
		// made.
		new DcDbOP(null, 1);
		String html = null;

		html = Md5.formatDate("2009-12-21 1:20", "yyyy-MM-dd HH:mm").toString();
		System.out.println(html);
	}

	public static String getStateCname(int flag)
	{
		// Returns the display label for flags begindb through onbackdb; stopdb and any other value
		// give an empty string.
		String v = "";
		switch (flag)
		{
		case DcDbOP.begindb:
			v = "\u7763\u529e\u4e2d";
			break;
		case DcDbOP.againdb:
			v = "\u518d\u6b21\u7763\u529e\u4e2d";
			break;
		case DcDbOP.feedbackdb:
			v = "\u5df2\u53cd\u9988";
			break;
		case DcDbOP.onbackdb:
			v = "\u4fe1\u606f\u9000\u56de";
			break;
		}
		return v;
	}
}
