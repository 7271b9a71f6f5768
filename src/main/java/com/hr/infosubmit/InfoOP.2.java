package com.hr.infosubmit;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.dcdb.DcDbOP;
import com.hr.io.BinaryIO;
import com.hr.oa.CustomAction;
import com.hr.oa.SqlSet;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.PermitSelect;
import com.hr.util.TableIndex;
import com.hr.util.WordUitl;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;

import javax.servlet.http.HttpServletRequest;

public class InfoOP extends HrDB {

	/*
	 * 系统类型：1 信息报送系统; 2 值班信息; 3 DCDB信息
	 */
	private int _$11466 = 0;
	/*
	 * 登录者的ID
	 */
	private int _$7299 = 0;
	/*
	 * 附件表
	 */
	private String _$10941 = "";
	/*
	 * 信息表
	 */
	private String _$10942 = "";
	/*
	 * 信息表的字段列表
	 */
	private String _$10940 = "";

	/**
	 * 添加信息
	 * 
	 * @throws Exception
	 */
	public void addInfo(int addDeptId, int addOrgId, HttpServletRequest request)
			throws Exception {
		this._$10947();
		TableIndex ti = new TableIndex(this.pool);
		int infoflag = 1; // 信息状态
		if (this._$11466 == 1) {
			infoflag = 1;
		} else if (this._$11466 == 2) {
			infoflag = 100;
		}
		String syssubjectwrodztc = "";
		String xxcontent = Parm.getValueStr(request, "content", "").trim();
		int xxzwtype = Parm.getValueInt(request, "zwtype", 1);
		Parm.getValueStr(request, "toOrgSid", "");
		String md5str = Parm.getValueStr(request, "md5str", "");
		// 取得目的服务的ID
		String[] toOrgSids = Parm.getValues(request, "toOrgSids");
		int toOrgSidsLen = toOrgSids.length; // 得到目的服务的长度
		// 如果没有选择 信息接受单位
		if (toOrgSidsLen == 0) {
			throw new Exception("\u6ca1\u6709\u6307\u5b9a\u4fe1\u606f\u63a5\u6536\u5355\u4f4d\uff01");
		}
		// 判断信息正文是否为空
		if (xxzwtype == 1 && xxcontent.equals("")) {
			Log.error("\u6ca1\u6709\u8f93\u5165\u4fe1\u606f\u6b63\u6587,md5str=" + md5str);
			throw new Exception("\u6ca1\u6709\u8f93\u5165\u4fe1\u606f\u6b63\u6587\uff01");
		}
		String currDate = Md5.date("yyyy-MM-dd HH:mm");
		// 从上传目录取出相应的文件
		String CurrentFtpUrl = Parm.getConfigInfo("RootRealPath", this);
		File ftpdir = new File(d.addPath(CurrentFtpUrl, "RunOffice/docfile"));
		File[] upFiles = md5str.length() == 0 ? null : ftpdir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.isFile()) {
					String name = pathname.getName();
					return name.startsWith(md5str)
							&& (!name.equals(md5str + ".htm"));
				}
				return false;
			}
		});
		// 取得保存该文件附件的路径
		String savepath = d.addPath(d.getGpkSavePath(this), getFjSaveDir());
		File targetDir = new File(savepath);
		if (!targetDir.exists())
			targetDir.mkdirs();
		boolean haveDocZw = false; // 信息正文.doc是否已经存在于上传的文件中
		int upFileLen = (upFiles == null ? 0 : upFiles.length); // 文件的个数
		String[][] xxfjArry = new String[upFileLen][4];
		for (int i = 0; i < upFileLen; i++) {
			String fname = upFiles[i].getName();
			String newfname = fname;
			if (fname.equals(md5str + ".doc")) {
				xxfjArry[i][0] = "\u4fe1\u606f\u6b63\u6587.doc";
				xxfjArry[i][1] = fname;
				xxfjArry[i][2] = String.valueOf(upFiles[i].length());
				xxfjArry[i][3] = "1";
				try {
					xxcontent = WordUitl.WordReadStatic(upFiles[i]); // 从word文档读出信息正文,
				} catch (Exception ex) {
					xxcontent += "\u8be6\u89c1\u300a\u4fe1\u606f\u6b63\u6587.doc\u300b"; // 如果不成功只能显示成这样了
				}

				haveDocZw = true;
			} else {
				xxfjArry[i][0] = fname.substring(md5str.length());
				int offset = fname.lastIndexOf("."); // 寻找最后的 "." 的位置
				String hzname = "";
				if (offset != -1) {
					hzname = fname.substring(offset + 1); // 得到存储文件的后缀名
				}
				/*
				 * 附件保存到服务器上面的名字: md5str前缀 + "_" + 文件最后修改的时间
				 * + "_" + 序号 + "." + 原文件的后缀
				 */
				newfname = fname.substring(0, md5str.length()) + "_"
						+ upFiles[i].lastModified() + "_" + i + "." + hzname;
				xxfjArry[i][1] = newfname;
				xxfjArry[i][2] = String.valueOf(upFiles[i].length());
				xxfjArry[i][3] = "0";

			}
			// 将文件复制到附件保存目录
			BinaryIO.copy(upFiles[i].getAbsolutePath(), d.addPath(savepath,
					newfname));
		}
		if (xxzwtype == 2) {
			if (!haveDocZw) {
				Log.error("\u6ca1\u6709\u4e0a\u4f20\u4fe1\u606f\u6b63\u65872,md5str=" + md5str);
				throw new Exception("\u6ca1\u6709\u4e0a\u4f20\u4fe1\u606f\u6b63\u65872\uff01");
			}
		}
		// 依次作信息上报
		String sql; // 这个东西,用来执行SQL插入语句
		String errorMessage = "";
		int formdeptIndex = -1;
		String myDeptName=null;
		String myOrgName=null;
		for (int k = 0; k < toOrgSidsLen; k++) { // 对于每一个目的服务地址
			String targetOrgstr = toOrgSids[k]; // 目标ID
			String targetOrginfotype = Parm.getValueStr(request, "infotype" + targetOrgstr, "");
			if (targetOrgstr.startsWith("1_")) {
				int xxbsTargetOrgId = IncString.formatInt(targetOrgstr
						.substring(2));
				if (this._$11466 == 3) {
					// 将信息写入DCDB
					DcDbOP dcdbop = new DcDbOP(this.pool, this._$7299);
					dcdbop.addOrgDCDBXXInfo(addOrgId, xxbsTargetOrgId, request);
				} else {
					// 得到信息表上 表示的 每个Field的名字
					String[] fields = Md5.split(this._$10940, ",");
					String parmsql = "";
					for (int i = 0; i < fields.length; i++) { // 添加问号
						String parmName = fields[i]; // 字段名
						if (parmName.equalsIgnoreCase("content")) { // 如果是信息正文,则不再作处理
						} else if (parmName.equalsIgnoreCase("infotype")) {
							// 使用所选单位对应的信息类别
							fields[i] = targetOrginfotype;
						} else if (parmName.equalsIgnoreCase("fromdept")) {
							formdeptIndex = i;
						} else {
							fields[i] = Parm.getValueStr(request, parmName, "");
						}
						parmsql += ",?";
					}
					int xxbsSourceOrgId = -1;
					if (xxbsTargetOrgId == addOrgId) {
						xxbsSourceOrgId = addDeptId;
						if (myDeptName==null){
							myDeptName = SqlSet.MyDept(xxbsSourceOrgId, this);
						}
						if (formdeptIndex != -1)
							fields[formdeptIndex] = myDeptName;
					} else {
						xxbsSourceOrgId = addOrgId;
						if (myOrgName==null){
							myOrgName = SqlSet.MyDept(xxbsSourceOrgId, this);
						}
						if (formdeptIndex != -1)
							fields[formdeptIndex] = myOrgName;
					}
					String tabfix = null;
					if (this._$11466 == 1) {
						tabfix = "p_infosubmit";
					} else if (this._$11466 == 2) {
						tabfix = "p_infozbxx";
					}
					int infoid = ti.getMaxID(tabfix); // 获取最大ID
					if (infoid == 1)
						ti.sysInfo(tabfix, "2");
					sql = "insert into " + this._$10942
							+ "(infoid,addDate,flag,handerone,workflowid"
							+ ",xxbsDeptId,xxbsTargetOrgId,xxzwtype,md5tr,gwlistid,"
							+ this._$10940 + ") values('"
							+ infoid
							+ "','"
							+ currDate
							+ "','"
							+ infoflag
							+ "','"
							// 处理人
							+ this._$7299
							+ "','"
							+ xxbsSourceOrgId
							+ "'"
							+ ","
							+ addDeptId
							+ ","
							+ xxbsTargetOrgId
							+ ","
							+ xxzwtype
							+ ",'"
							// 唯一标示符md5str
							+ md5str.replace("'", "''")
							+ "',0"
							+ parmsql + ")";
					try {
						this.ESql(sql, fields);
					} catch (Exception ex1) {
						Log.error(ex1);
						Log.debug(sql);
						Log.debug(fields);
						errorMessage += "<BR>\u4fe1\u606f\u4e0a\u62a5\u7ed9\uff1a("
								+ SqlSet.MyDept(xxbsTargetOrgId, this) + ")\u5931\u8d25:"
								+ ex1.getMessage();
						Log.error(errorMessage);
					}
					// 保存正文到大字段
					this.ExecClob("where infoid=" + infoid, this._$10942,
							"content", xxcontent);

					// 保存附件到数据库
					for (int i = 0; i < upFileLen; i++) {
						// 上传时的文件名
						String upfilename = xxfjArry[i][0];
						// 保存在服务器上面文件的名字
						String savename = xxfjArry[i][1];
						// 文件的大小
						String fielsize = xxfjArry[i][2];
						// 1为信息正文, 0为正常文件
						String fileflag = xxfjArry[i][3];
						sql = "insert into "
								+ this._$10941
								+ " (parentid,savename,filename,filesize,sysid,userid,flag,fjby1)"
								+ "values(?,?,?,?,?,?,?,?)";
						String[] v = { String.valueOf(infoid), savename,
								upfilename, fielsize + "", this._$11466 + "",
								this._$7299 + "", fileflag, md5str };
						this.ExecSql(sql, v);
					}
				}
			} else if (targetOrgstr.startsWith("2_")) {
				// 外部服务，则传输XML数据。
				// ---------------------
				// 3.3.取得对方的信息服务
				// ---------------------
				int outerOrgdbId = IncString.formatInt(targetOrgstr.substring(2));
				sql = "select  a.outerserverinfo,a.loginusername,a.loginuserpassword,b.targetorgId,b.targetorgName,a.by2 from outerserverinfo a "
						+ "join(select parentid,loginuserpassword as targetorgId,loginusername as targetorgName from outerserverinfo where objid="
						+ outerOrgdbId
						+ ") b on b.parentid=a.objid "
						+ "where a.sysid="
						+ this._$11466 + "";
				String temp[][] = queryRowAndCol(sql);
				int tempLen = (temp == null ? 0 : temp.length);
				if (tempLen > 0) {
					// 服务器链接方式
					String outerserverinfo = temp[0][0];
					// 登录用户名
					String loginusername = temp[0][1];
					// 登录密码
					String loginuserpassword = temp[0][2];
					// 目标服务ID
					int targetorgId = IncString.formatInt(temp[0][3]);
					// 目标服务名称
					String targetorgName = temp[0][4];
					// 存放来源
					String outerServerFromDept = temp[0][5];
					// ---------------------
					// 3.4.组成XMLData
					// ---------------------
					File xmlfile = new File(ftpdir, Md5.md5(11) + "_xxbs.xml");
					FileWriter xml = null;
					try {
						xml = new FileWriter(xmlfile);
						// --------------------------
						// 3.4.1.转化信息正文xmlData
						// --------------------------
						String xmlxxcontent = "";
						if (xxzwtype == 1) {
							// 信息正文xmlData
							ByteArrayOutputStream base64out = null;
							ByteArrayInputStream base64in = null;
							try {
								// 声明 输出流
								base64out = new ByteArrayOutputStream();
								// 声明 输入流
								base64in = new ByteArrayInputStream(xxcontent
										.getBytes());
								// 将信息正文转为base64数据
								XxbsServices.setBase64File(base64in, base64out);
								// 信息正文xmlData
								xmlxxcontent = base64out.toString();
							} catch (Exception ex) {
								throw ex;
							} finally {
								// 关闭 输入流
								try {
									base64in.close();
								} catch (Exception ex) {
								}
								// 关闭 输出流
								try {
									base64out.close();
								} catch (Exception ex) {
								}
							}
						}
						// 写入系统类型
						xml.write("<?xml version=\"1.0\" encoding=\"gb2312\" ?>");
						xml.write("<root>");
						xml.write("<\u7cfb\u7edf\u7c7b\u578b>" + this._$11466 + "</\u7cfb\u7edf\u7c7b\u578b>");
						// ---------------------------------------------
						// 3.4.2.放入成员
						// ---------------------------------------------
						xml.write("<\u4fe1\u606f\u4e3b\u4f53>");
						if (this._$11466 == 1) {
							xml.write("<\u662f\u5426\u62a5\u9001\u7701\u59d4\u529e\u516c\u5385><![CDATA[" +
									Parm.getValueStr(request, "quxiang", "1") + "]]></\u662f\u5426\u62a5\u9001\u7701\u59d4\u529e\u516c\u5385>");
						}else if (this._$11466 == 2) {
							xml.write("<\u671f\u53f7\u5e74\u5ea6><![CDATA[" +
									Parm.getValueStr(request, "qihaoyear", "") + "]]></\u671f\u53f7\u5e74\u5ea6>");
							xml.write("<\u671f\u53f7><![CDATA[" +
									Parm.getValueStr(request, "qihaonum", "") + "]]></\u671f\u53f7>");
							xml.write("<\u5bc6\u7ea7><![CDATA[" +
									Parm.getValueStr(request, "mj", "") + "]]></\u5bc6\u7ea7>");
							String begindate = Parm.getValueStr(request,
									"begindate", "");
							int beginhour = Parm.getValueInt(request,
									"beginhour", 0);
							int beginminute = Parm.getValueInt(request,
									"beginminute", 0);
							xml.write("<\u4e8b\u53d1\u65e5\u671f><![CDATA[" + begindate
									+ "]]></\u4e8b\u53d1\u65e5\u671f>");
							xml.write("<\u4e8b\u53d1\u65f6><![CDATA[" + beginhour
									+ "]]></\u4e8b\u53d1\u65f6>");
							xml.write("<\u4e8b\u53d1\u5206><![CDATA[" + beginminute
									+ "]]></\u4e8b\u53d1\u5206>");
						}

						// 标题
						xml.write("<\u4fe1\u606f\u6807\u9898><![CDATA[" +
								Parm.getValueStr(request, "title", "") + "]]></\u4fe1\u606f\u6807\u9898>");
						// 主题词
						xml.write("<\u4e3b\u9898\u8bcd><![CDATA[" +
								Parm.getValueStr(request, "subjectwrod", "") + "]]></\u4e3b\u9898\u8bcd>");
						// 来源单位
						xml.write("<\u62a5\u9001\u5355\u4f4d><![CDATA[" +
								outerServerFromDept + "]]></\u62a5\u9001\u5355\u4f4d>");
						// 选择的 是那个单位 文档类型
						xml.write("<\u4fe1\u606f\u7c7b\u522b><![CDATA[" +
								targetOrginfotype + "]]></\u4fe1\u606f\u7c7b\u522b>");
						// 报送人
						xml.write("<\u62a5\u9001\u4eba><![CDATA[" +
								Parm.getValueStr(request, "fromperson", "") + "]]></\u62a5\u9001\u4eba>");
						// 签发人
						xml.write("<\u7b7e\u53d1\u4eba><![CDATA[" +
								Parm.getValueStr(request, "qianfaperson", "") + "]]></\u7b7e\u53d1\u4eba>");
						// 内容简介
						xml.write("<\u5185\u5bb9\u7b80\u4ecb><![CDATA[" + xmlxxcontent
								+ "]]></\u5185\u5bb9\u7b80\u4ecb>");
						// 内容是 那中类别的数据
						xml.write("<\u6b63\u6587\u7c7b\u578b><![CDATA[" + xxzwtype + "]]></\u6b63\u6587\u7c7b\u578b>");
						// ------------------------------
						// 3.4.3.放入附件
						// ------------------------------
						for (int i = 0; i < upFileLen; i++) {

							// 上传时的文件名
							String upfilename = xxfjArry[i][0];
							// 保存在服务器上面文件的名字
							String savename = xxfjArry[i][1];
							// 文件的大小
							String fielsize = xxfjArry[i][2];

							int fileflag = IncString.formatInt(xxfjArry[i][3]);
							// ------------------------ --------
							// 3.4.4 读取 附件中的xmlData
							// ------------------------ --------
							ByteArrayOutputStream base64out = null;
							try {
								// 输出流
								base64out = new ByteArrayOutputStream();
								// 将附件转为base64数据
								XxbsServices.setBase64File(d.addPath(savepath,
										savename), base64out);
								if (fileflag == 1) {
								    // 信息正文
									xml.write("<\u4fe1\u606f\u6b63\u6587 \u6587\u4ef6\u540d\u79f0=\"" + upfilename
											+ "\" \u7f16\u7801\u65b9\u5f0f=\"base64\">");
									xml.write("<![CDATA[" + base64out.toString()
											+ "]]>");
									xml.write("</\u4fe1\u606f\u6b63\u6587>");
								} else {
									// 信息附件
									xml.write("<\u4fe1\u606f\u9644\u4ef6 \u6587\u4ef6\u540d\u79f0=\"" + upfilename
											+ "\" \u7f16\u7801\u65b9\u5f0f=\"base64\">");
									xml.write("<![CDATA[" + base64out.toString()
											+ "]]>");
									xml.write("</\u4fe1\u606f\u9644\u4ef6>");
								}
							} catch (Exception ex) {
								throw ex;
							} finally {
								try {
									base64out.close();
								} catch (Exception ex) {
								}
							}
						}
						xml.write("</\u4fe1\u606f\u4e3b\u4f53>");
						xml.write("</root>");
						xml.flush();
						// 关闭 文件
						try {
							xml.close();
						} catch (Exception ex) {
						}
						// -----------------------------------------
						// 3.5.将XML数据发送到对方
						// -----------------------------------------
						OuterServerClient client = new OuterServerClient(
								outerserverinfo);
						client.sendInfoXML(loginusername, loginuserpassword,
								targetorgId, this._$11466, xmlfile);

					} catch (Exception ex2) {
						errorMessage += "<BR>\u4fe1\u606f\u4e0a\u62a5\u7ed9(" + targetorgName + ")\u5931\u8d25:"
								+ ex2.getMessage();
						Log.error(errorMessage);
						Log.error(ex2);
						ex2.printStackTrace();
					} finally {
						try {
							xml.close();
						} catch (Exception ex) {
						}
						// 删除文件
						xmlfile.delete();
					}
				}
			}
		}

		if (UserVar.yhEname.equals("QHzfbgt")) {
			PermitSelect ps = new PermitSelect(pool);
			if (this._$11466 == 1) {
				String[][] value = ps.getPermitServiceOwner("\u4fe1\u606f\u62a5\u9001\u7cfb\u7edf", "\u767b\u8bb0",
						"\u5904\u7406");
				CustomAction ca = new CustomAction(this.pool);
				for (int i = 0; i < value.length; i++) {
					ca.msg_title = "\u4fe1\u606f\u63a5\u6536";
					ca.msg_content = "\u6709\u4e0a\u62a5\u4fe1\u606f\u5f85\u63a5\u6536!!";
					try {
						ca.AllOnTimeMessAlert(IncString
								.formatInt(value[i][0]));
					} catch (Exception ex) {
						ex.printStackTrace();
						Log.error(ex);
					}
				}
			} else if (this._$11466 == 2) {
				String[][] value = ps.getPermitServiceOwner("\u503c\u73ed\u4fe1\u606f\u7ba1\u7406\u7cfb\u7edf",
						"\u767b\u8bb0", "\u5904\u7406");
				CustomAction ca = new CustomAction(this.pool);
				for (int i = 0; i < value.length; i++) {
					ca.msg_title = "\u503c\u73ed\u4fe1\u606f\u63a5\u6536";
					ca.msg_content = "\u6709\u503c\u73ed\u4e0a\u62a5\u4fe1\u606f\u5f85\u63a5\u6536!!";
					try {
						ca.AllOnTimeMessAlert(IncString
								.formatInt(value[i][0]));
					} catch (Exception ex) {
						Log.error(ex);
					}
				}
			}
		}

		// 添加签发人与报送人 之间的角色 将历史记录输入进去
		String qianfaperson = Parm.getValueStr(request, "qianfaperson", "");
		// 报送人
		String fromperson = Parm.getValueStr(request, "fromperson", "");
		// 删除原有的签发人与报送人记录
		sql = "delete from " + tab.get("p_final", "RunInfo")
				+ " where typeid in(-1,-2) and userid=" + addDeptId
				+ " and sysid=" + this._$11466 + " and orgId=" + addOrgId;
		this.ExecSql(sql);

		// 签发人
		String[] temp = { qianfaperson, addDeptId + "", "1", "-1",
				this._$11466 + "", addOrgId + "" };
		sql = "insert into " + tab.get("p_final", "RunInfo")
				+ "(cname,userid,tabindex,typeid,sysid,orgId)" + "values(?,?,?,?,?,?)";
		this.ExecSql(sql, temp);
		// 报送人
		String[] temp1 = { fromperson, addDeptId + "", "1", "-2",
				this._$11466 + "", addOrgId + "" };
		this.ExecSql(sql, temp1);
		if (!InfoOP.isEmpty(errorMessage)) {
			throw new Exception(errorMessage);
		}
	}
}
