/*
 * Records page counts of official-document body files and attachments in a GWFileInfo table, and
 * reads them back. Construction opens the database helper, creates the table if missing, loads the
 * storage roots and fixes one write timestamp. For each list table and year, formatGWFileInfo
 * selects finished documents (status 6, sortnum 0) that have no GWFileInfo row yet.
 * insertFilePageCountInfo finds each file under the storage roots, counts its pages through Word
 * automation or the TIFF directory count, and inserts a row. All Word calls share the application
 * from oleOp, which is started and ended around each formatGWFileInfo run.
 */
package com.hr.oa;

import com.hr.basic.Parm;
import com.hr.path.Path;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.FileOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.PoolConfig;
import com.hr.util.d;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;

import org.apache.batik.ext.awt.image.codec.SeekableStream;
import org.apache.batik.ext.awt.image.codec.tiff.TIFFDirectory;
import org.jawin.DispatchPtr;
import org.jawin.win32.Ole32;

/**
 * 处理公文正文和附件的相关信息
 */
public class FormatGWFileInfo {

	/**
	 * Shared database helper used by every query and insert in this class.
	 */
	private BaseDataOP dataOp = null;
	/**
	 * Storage roots; getGPKFilePath reads only column 0 of each row, and a null array makes every
	 * file lookup return null.
	 */
	private String[][] gpkPaths = null;
	/**
	 * Set once at construction, so every row inserted by one instance carries the same timestamp,
	 * even over a long run.
	 */
	private String writeTime = null;
	/**
	 * Supplies the shared Word application through getDocumentApp; it is only usable between
	 * startDocOle and endDocOle.
	 */
	private OLEOP oleOp = null;

	/**
	 * Order matters: dataOp must exist before the table check and the root lookup, and the table
	 * must exist before any insert.
	 */
	public FormatGWFileInfo() {
		dataOp = new BaseDataOP(ConnectionPool.getPool());
		createGWFileInfoTable();
		gpkPaths = Path.getAllGpk(dataOp);
		writeTime = Md5.date("yyyy-MM-dd HH:mm:ss");
		oleOp = new OLEOP();
	}

	/**
	 * Appends one line to a log file named by today's date plus parselog.txt in the working
	 * directory, opening and closing it on each call; if opening fails, pw stays null and the
	 * resulting close exception is swallowed.
	 */
	public void println(String str) {
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileOutputStream(Md5.date("yyyy-MM-dd")
					+ "parselog.txt", true));
			pw.println(str);
			pw.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				pw.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Only creates the table when it is absent; an existing table is never altered. Each column
	 * row holds a name, a type and three further settings read by Constants.BuildCreateTabSql.
	 */
	public void createGWFileInfoTable() {
		String tabName = "GWFileInfo";
		if (!dataOp.ifExistsTab(tabName)) {
			String[][] GWFileInfo = {
					{"workflowid", Constants.fieldTypeNumber, "9", "0", "0"} // 工作流id
					,
					{"gwid", Constants.fieldTypeNumber, "9", "0", "0"} // gwlistid
					,
					{"gwnd", Constants.fieldTypeNumber, "9", "0", "0"} // 年度
					,
					{"savefilename", "varchar", "50", "1", "0"} // 保存文件名
					,
					{"filename", "varchar", "200", "1", "0"} // 自定义文件名
					,
					{"writetime", "varchar", "50", "1", "0"} // 写入时间
					,
					{"PageCount", Constants.fieldTypeNumber, "9", "0", "0"} // 页数
					,
					{"type", Constants.fieldTypeNumber, "9", "0", "0"} // 类型 1正文
																		// 2附件
					,
					{"by1", "varchar", "50", "1", "0"} // 备注
					,
					{"by2", "varchar", "150", "1", "0"} // 备注
					,
					{"by3", "varchar", "150", "1", "0"} // 备注
					,
					{"by4", "varchar", "100", "1", "0"} // 备注
					,
					{"by5", Constants.fieldTypeNumber, "9", "1", "0"} // 备注

			};
			String sql = Constants.BuildCreateTabSql(tabName, GWFileInfo);
			dataOp.ExecSql(sql);
		}
	}

	/**
	 * The upper-cased name is used as a LIKE pattern, so "GWLIST%" matches GWLIST and year tables
	 * such as GWLIST2006. Only database types 2 and 1 get a query; any other type returns null,
	 * which callers treat as zero tables.
	 */
	public String[] getTables(String tablename) {
		String[] tables = null;
		String sql = null;
		tablename = tablename.toUpperCase();
		if (PoolConfig.currentDBType == 2) {// sqlserver
			sql = "select name from sysobjects where name like '" + tablename
					+ "' and xtype='U' order by name";
		} else if (PoolConfig.currentDBType == 1) {// oracle
			sql = "select tname from tab where tname like '" + tablename
					+ "' order by tname";
		}
		if (sql != null) {
			tables = dataOp.queryColumn(sql);
		}
		return tables;
	}

	/**
	 * Finds the list table holding listId by taking the first table with exactly one matching row
	 * (id=listId, sortnum=0), then returns rows of saved name, display name, type "1" or "2", and
	 * recorded page count.
	 */
	public String[][] getGWFileList(int listId, int type) {
		String[][] returnVal = new String[0][0];
		String sql = null;
		String tablename = null;// 列表表名
		int workflowId = -1; // 工作流id
		int gwnd = -1; // 工作流年度
		String[] tables = getTables("GWLIST%");
		int len = tables == null ? 0 : tables.length;
		for (int i = 0; i < len; i++) {
			sql = "select workflowid,year from " + tables[i] + " where id="
					+ listId + " and sortnum=0";
			String[][] gwinfo = dataOp.queryRowAndCol(sql);
			int gwinfolen = gwinfo == null ? 0 : gwinfo.length;
			if (gwinfolen == 1) {
				tablename = tables[i];
				workflowId = IncString.formatInt(gwinfo[0][0]);
				gwnd = IncString.formatInt(gwinfo[0][1]);
				break;
			}
		}
		// 说明没有查到gwlist信息，那肯定gwid是错误的
		if (tablename == null) {
			// Null, unlike an empty array, means the document id was not found in any list table.
			return null;
		}
		if (type == 1) {// 正文
			// Body rows only when type is 1: the saved body name comes from the 'doccontent'
			// control in GWBROWSESHOT_<year>, converted to text in the way each database needs.
			// The left join leaves pagecount null where no type-1 row exists yet.
			sql = "select gwbro.gwdoc,'正文.doc','1',info1.pagecount from "
					+ tablename
					+ " gw"
					+ " join(select listid,"
					+ ((PoolConfig.currentDBType == 2) ? "convert(varchar(30),controlvalue)"
							: "to_char(controlvalue)")
					+ " as gwdoc "
					+ " from GWBROWSESHOT_"
					+ gwnd
					+ " where workflowid="
					+ workflowId
					+ " and controlname='doccontent') gwbro on gwbro.listid=gw.id"
					+ " left join(select gwid,savefilename,pagecount from GWFileInfo where workflowid="
					+ workflowId
					+ " and gwnd="
					+ gwnd
					+ " and type=1) info1 on info1.gwid=gw.id and info1.savefilename=gwbro.gwdoc"
					+ " where gw.workflowid=" + workflowId + " and gw.year="
					+ gwnd + " and gw.sortnum=0 and gw.status=6 and gw.id="
					+ listId;
			// returnVal starts as an empty array, and the body and attachment results are merged
			// into it through IncString.copyArray.
			returnVal = IncString.copyArray(returnVal, dataOp.queryRowAndCol(sql));
		}
		// 附件
		sql = "select gwfj.serverfilename,gwfj.localcname,'2',info1.pagecount from "
				+ tablename
				+ " gw"
				+ " join(select listid,serverfilename,localcname from gwfj_"
				+ gwnd
				+ " where workflowid="
				+ workflowId
				+ " and listid>0 and delflag<>'y' and localcname not like '%会签正文.doc') gwfj on gwfj.listid=gw.id"
				+ " left join(select gwid,savefilename,pagecount from GWFileInfo where workflowid="
				+ workflowId
				+ " and gwnd="
				+ gwnd
				+ " and type=2) info1 on info1.gwid=gw.id and info1.savefilename=gwfj.serverfilename"
				+ " where gw.workflowid=" + workflowId + " and gw.year=" + gwnd
				+ " and gw.sortnum=0 and gw.status=6 and gw.id=" + listId;
		// Attachments are always queried; deleted ones (delflag 'y'), those with listid 0 or less,
		// and files whose names end in 会签正文.doc are excluded.
		returnVal = IncString.copyArray(returnVal, dataOp.queryRowAndCol(sql));
		return returnVal;
	}

	/**
	 * 处理公文相关信息--处理工作流下的所有公文
	 * 
	 * @param workflowId
	 *            工作流ID
	 * @param type
	 *            1：分析正文 否则：不分析正文
	 */
	public void formatGWFileInfo(int workflowId, int type) {
		// A listId of -1 fails the listId > 0 tests below, so every finished document of the
		// workflow is processed.
		this.formatGWFileInfo(workflowId, -1, type);
	}

	/**
	 * 处理公文相关信息
	 * 
	 * @param workflowId
	 *            工作流ID
	 * @param listId
	 *            公文id
	 * @param type
	 *            1：分析正文 否则：不分析正文
	 */
	public void formatGWFileInfo(int workflowId, int listId, int type) {
		// 先打开word文档
		oleOp.startDocOle();
		// endDocOle sits in finally, so Word is shut down on every exit from this block, including
		// the early return for an unknown listId.
		try {
			String[] tables = getTables("GWLIST%");
			int len = tables == null ? 0 : tables.length;
			String sql = null;
			// With no list tables the loops below do nothing; only a message is printed.
			if (len == 0) {
				System.out.println("没有表信息");
			}
			// 如果传入了公文id
			if (listId > 0) {
				// When a table holds listId, tables is replaced by a one-element array naming that
				// table, so only it is scanned below.
				for (int i = 0; i < len; i++) {
					String tablename = tables[i].toLowerCase();
					if (dataOp.querySingleData("select id from " + tablename
							+ " where id=" + listId + " and sortnum=0") != null) {
						tables = new String[] {tablename};
						len = tables == null ? 0 : tables.length;
						break;
					}
				}
				if (len == 0) {
					System.out.println(listId + "不存在");
					return;
				}
			}
			for (int i = 0; i < len; i++) {
				String tablename = tables[i].toLowerCase();
				String[] gwndArry = null;
				// The plain gwlist table mixes years, so distinct years are queried; a year table
				// gives its year from the suffix, e.g. gwlist2006 gives "2006".
				if (tablename.equals("gwlist")) {
					sql = "select distinct year from gwlist where workflowid="
							+ workflowId
							+ " and status=6 and sortnum=0"
							+ (listId > 0 ? (" and id=" + listId) : "");
					gwndArry = dataOp.queryColumn(sql);
				} else if (tablename.startsWith("gwlist")) {
					gwndArry = new String[] {tablename.substring(6)};
				}
				int ndLen = gwndArry == null ? 0 : gwndArry.length;
				for (int n = 0; n < ndLen; n++) {
					int gwnd = IncString.formatInt(gwndArry[n]);
					// The draft comes from step 1 of GWPROCESS_<workflow>_<year> and the body name
					// from GWBROWSESHOT_<year>. The "info1.savefilename is null" filter keeps only
					// documents without a body row, so a rerun skips those already recorded.
					if (type == 1) {// 如果要分析正文的话则先分析正文
						// 取审批意见表
						sql = "select gw.id,gwpro.nigaodoc,gwbro.gwdoc from "
								+ tablename
								+ " gw"
								+ " join(select listid,"
								+ ((PoolConfig.currentDBType == 2) ? "convert(varchar(30),controlvalue)"
										: "to_char(controlvalue)")
								+ " as nigaodoc"
								+ " from GWPROCESS_"
								+ workflowId
								+ "_"
								+ gwnd
								+ " where workflowid="
								+ workflowId
								+ " and step=1 and controlname='doccontent') gwpro on gwpro.listid=gw.id"
								+ " join(select listid,"
								+ ((PoolConfig.currentDBType == 2) ? "convert(varchar(30),controlvalue)"
										: "to_char(controlvalue)")
								+ " as gwdoc "
								+ " from GWBROWSESHOT_"
								+ gwnd
								+ " where workflowid="
								+ workflowId
								+ " and controlname='doccontent') gwbro on gwbro.listid=gw.id"
								+ " left join(select gwid,savefilename from GWFileInfo where workflowid="
								+ workflowId
								+ " and gwnd="
								+ gwnd
								+ " and type=1) info1 on info1.gwid=gw.id and info1.savefilename=gwbro.gwdoc"
								+ " where gw.workflowid=" + workflowId
								+ " and gw.year=" + gwnd
								+ " and gw.sortnum=0 and gw.status=6"
								+ " and info1.savefilename is null"
						// 只处理需要分析的gwid
						+ (listId > 0 ? (" and gw.id=" + listId) : "");
						String[][] array = dataOp.queryRowAndCol(sql);
						println(sql);
						println("--->" + tablename + "，" + gwnd
								+ "年度，处理公文正文" + array.length + "个 ");
						// Rows with a blank body name are skipped. The draft, if found under
						// gwglfile/<year>, gets all changes accepted into a new copy, but the page
						// count is then read from the body file named by savefilename, not from
						// that copy.
						for (int k = 0; k < array.length; k++) {
							int _gwid = IncString.formatInt(array[k][0]);
							String nigaodoc = array[k][1];
							String savefilename = IncString
									.formatNull(array[k][2]);
							if (isEmpty(savefilename))
								continue;
							// 查找拟稿文件
							File nigaodocgwfile = getGPKFilePath(d.addPath("gwglfile", String
									.valueOf(gwnd)), nigaodoc);
							if (nigaodocgwfile != null) {
								// 正文需要先在word中进行接受修订操作后再进行读取页数
								wordAcceptAllChangesSaveAs(nigaodocgwfile
										.getAbsolutePath(), oleOp
										.getDocumentApp());
							}
							// The fixed .doc display name sends every body file to Word page
							// counting, whatever the saved file's own extension is.
							String filename = "公文正文.doc";
							insertFilePageCountInfo(workflowId, _gwid, gwnd,
									savefilename, filename, 1);
						}
					}
					// 处理附件
					sql = "select gw.id,gwfj.serverfilename,gwfj.localcname from "
							+ tablename
							+ " gw"
							+ " join(select listid,serverfilename,localcname from gwfj_"
							+ gwnd
							+ " where workflowid="
							+ workflowId
							+ " and listid>0 and delflag<>'y' and localcname not like '%会签正文.doc') gwfj on gwfj.listid=gw.id"
							+ " left join(select gwid,savefilename from GWFileInfo where workflowid="
							+ workflowId
							+ " and gwnd="
							+ gwnd
							+ " and type=2) info1 on info1.gwid=gw.id and info1.savefilename=gwfj.serverfilename"
							+ " where gw.workflowid=" + workflowId
							+ " and gw.year=" + gwnd
							+ " and gw.sortnum=0 and gw.status=6"
							+ " and info1.savefilename is null"
					// 只处理需要分析的gwid
					+ (listId > 0 ? (" and gw.id=" + listId) : "")
							+ " order by gw.id";
					// Attachments are handled whatever type is, with the same "not yet recorded"
					// filter, in document id order.
					String[][] array = dataOp.queryRowAndCol(sql);
					println(sql);
					println("--->" + tablename + "，" + gwnd
							+ "年度，处理公文附件" + array.length + "个 ");
					for (int k = 0; k < array.length; k++) {
						int gwid = IncString.formatInt(array[k][0]);
						String savefilename = array[k][1];
						String filename = array[k][2];
						// The attachment's display name (localcname) decides which page-count
						// method is used.
						insertFilePageCountInfo(workflowId, gwid, gwnd,
								savefilename, filename, 2);
					}
				}
			}
		} catch (Exception ex) {
			// Any exception ends the remaining tables and years of this run; it is only printed,
			// not rethrown.
			ex.printStackTrace();
		} finally {
			// 关闭word文档
			oleOp.endDocOle();
		}
	}

	/**
	 * 字符串为空即为true
	 */
	public boolean isEmpty(String str) {
		// A string made only of whitespace also counts as empty.
		return str == null || str.trim().equals("");
	}

	/**
	 * 获取文件的页数信息并插入
	 * 
	 * @param workflowid
	 *            工作流ID
	 * @param gwid
	 *            公文ID
	 * @param gwnd
	 *            公文年度
	 * @param savefilename
	 *            保存的文件名例如：moi_xxx.doc moi_xxx.tif
	 * @param filename
	 *            自定义文件名例如：公文正文.doc
	 * @param filetype
	 *            文件类型 1正文 2附件
	 */
	public void insertFilePageCountInfo(int workflowid, int gwid, int gwnd,
			String savefilename, String filename, int filetype) {
		// Blank names insert nothing. Files are looked for under gwglfile/<year> for bodies and
		// gwfj/<year> for attachments. The method is chosen by the display name's extension, e.g.
		// "Scan.TIF" becomes "scan.tif" and goes to TIFF counting.
		if (isEmpty(savefilename) || isEmpty(filename))
			return;
		String sql = null;
		int PageCount = -1;
		File gwfile = getGPKFilePath(d.addPath((filetype == 1 ? "gwglfile"
				: "gwfj"), String.valueOf(gwnd)), savefilename);
		if (gwfile != null) {
			String tempsavefilename = filename.toLowerCase();
			if (tempsavefilename.endsWith(".doc")) {
				PageCount = getWordPageCount(gwfile.getAbsolutePath(), oleOp
						.getDocumentApp());
			} else if (tempsavefilename.endsWith(".tif")
					|| tempsavefilename.endsWith(".tiff")) {
				PageCount = this.getTifPageCount(gwfile.getAbsolutePath());
			} else {
				println("不支持格式读页数:" + tempsavefilename + ">>"
						+ gwfile.getAbsolutePath());
			}
			// An unsupported format or a failed read still inserts a row with PageCount -1, and
			// the "not yet recorded" filter then keeps it from being retried; a missing file
			// inserts nothing, so it is tried again on the next run.
			sql = "insert into GWFileInfo(workflowid,gwid,gwnd,savefilename,filename,writetime,PageCount,type)values(?,?,?,?,?,?,?,?)";
			dataOp.ExecSql(sql, new String[] {String.valueOf(workflowid),
					String.valueOf(gwid), String.valueOf(gwnd), savefilename,
					filename, writeTime, String.valueOf(PageCount),
					String.valueOf(filetype)});
		} else {
			println("workflowid=" + workflowid + ";gwid=" + gwid + ";gwnd="
					+ gwnd + ";filename=" + filename + "--->没有找到文件"
					+ savefilename);
		}
	}

	/**
	 * 根据保存路径 保存文件名获得公文文件所在的gpk路径全路径
	 * 
	 * @param saveidr
	 *            保存路径。例如:gwfj/2006/ dabm/20061/
	 * @param savename
	 *            保存的文件名例如：moi_xxx.doc moi_xxx.tif
	 * @return 找到的文件信息
	 */
	public File getGPKFilePath(String saveidr, String savename) {
		// Roots are tried in order and the first existing file wins: with roots A and B and
		// directory gwfj/2006, the path A + gwfj/2006 is checked before B + gwfj/2006.
		if (gpkPaths == null || savename == null || savename.equals(""))
			return null;
		for (int i = 0; i < gpkPaths.length; i++) {
			String gpkpath = gpkPaths[i][0];
			File gwfile = new File(Parm.addPath(gpkpath, saveidr), savename);
			if (gwfile.exists()) {
				return gwfile;
			}
		}
		return null;
	}

	/**
	 * 读取tif文件的页数
	 */
	private int getTifPageCount(String SourceTif) {
		SourceTif.toLowerCase();
		// Stays -1 if the file cannot be opened or parsed as a TIFF.
		int Len = -1;
		InputStream in = null;
		try {
			in = new FileInputStream(SourceTif);
			SeekableStream seek = SeekableStream.wrapInputStream(in, true);
			// Reading directory 0 throws for input that is not a TIFF, which lands in the catch;
			// getNumDirectories then counts the image file directories, one for each page of a
			// multi-page TIFF.
			new TIFFDirectory(seek, 0);
			Len = TIFFDirectory.getNumDirectories(seek);
			seek.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception ex) {
			}
		}
		return Len;
	}

	/**
	 * 读取word文档的页数
	 * 
	 * @param file
	 *            需要读页数的word文档
	 * @return word文档的页数
	 */
	private int getWordPageCount(String file) {
		// Passing no application makes the two-argument overload start and quit its own Word
		// instance.
		return getWordPageCount(file, null);
	}

	/**
	 * 读取word文档的页数
	 * 
	 * @param file
	 *            需要读页数的word文档
	 * @param app
	 *            如果多次执行则可以将app传进来减少读取次数
	 * @return word文档的页数
	 */
	private int getWordPageCount(String file, DispatchPtr app) {
		String pagecount = "-1";
		file.toLowerCase();
		// Ownership flag: 2 means this call created Word and must quit it and uninitialize COM,
		// while 1 only closes the opened document and leaves the shared application running.
		int type = 1;// 1：使用传入的app，2：自行创建的app
		DispatchPtr activeDoc = null;
		try {
			if (app == null) {
				Ole32.CoInitialize();
				app = new DispatchPtr("word.Application");
				app.put("Visible", false);
				type = 2;
			}
			DispatchPtr doc = (DispatchPtr) app.get("Documents");
			Object[] params = {file};
			doc.invokeN("Open", params);
			activeDoc = (DispatchPtr) app.get("ActiveDocument");
			// 按页统计计算页数
			pagecount = String.valueOf(activeDoc.invoke("ComputeStatistics",
					new Integer(2)));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (type == 2) {
				if (app != null) {
					try {
						// Quits without saving changes, then releases the dispatch pointer and COM
						// for this thread.
						app.invoke("quit", new Integer(0));
						app.close();
						Ole32.CoUninitialize();
					} catch (Exception e) {
					}
				}
			} else if (type == 1) {
				try {
					// If Open failed, activeDoc is still null and the resulting exception is
					// printed here.
					activeDoc.invoke("Close");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// A failure leaves "-1" in pagecount, so the method returns -1.
		return IncString.formatInt(pagecount);
	}

	/**
	 * 接受文档中的所有修订操作后保存为新文件名(文件名自动加上 后缀名.AcceptAllChanges.doc)
	 * 
	 * @param file
	 *            world文件带路径
	 * @param app
	 *            如果多次执行则可以将app传进来减少读取次数
	 * @return 是否修改成功
	 */
	public static boolean wordAcceptAllChangesSaveAs(String file,
			DispatchPtr app) {
		boolean OK = false;
		String compFile = file.toLowerCase();
		// Returns false at once when FileOP.exists reports the file missing, unless the
		// lower-cased path starts with ".doc".
		if (!FileOP.exists(file) && !compFile.startsWith(".doc")) {
			return OK;
		}
		int type = 1;// 1：使用传入的app，2：自行创建的app
		DispatchPtr activeDoc = null;
		try {
			if (app == null) {
				Ole32.CoInitialize();
				app = new DispatchPtr("word.Application");
				app.put("Visible", false);
				type = 2;
			}
			DispatchPtr doc = (DispatchPtr) app.get("Documents");
			Object[] params = {file};
			doc.invokeN("Open", params);
			activeDoc = (DispatchPtr) app.get("ActiveDocument");
			// 接受所有修订
			DispatchPtr basic = (DispatchPtr) app.get("WordBasic");
			basic.invoke("AcceptAllChangesInDoc");
			activeDoc.invoke("SaveAs", file + ".AcceptAllChanges.doc");
			OK = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (type == 2) {
				if (app != null) {
					try {
						app.invoke("quit", new Integer(0));
						app.close();
						Ole32.CoUninitialize();
					} catch (Exception e) {
					}
				}
			} else if (type == 1) {
				try {
					// After SaveAs the active document is the new copy, so this close leaves the
					// shared Word instance ready for the next file.
					activeDoc.invoke("Close");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return OK;
	}

	/**
	 * At least two arguments are required. args[0] picks the mode, and each later argument is
	 * colon-separated: in mode 1 "workflow:type" processes all documents, otherwise
	 * "workflow:gwid:type", e.g. "15:301:1". If parsing throws, the values keep -1, and the range
	 * check exits the program, leaving earlier arguments already processed.
	 */
	public static void main(String[] args) throws Exception {
		if ((args == null) || (args.length <= 1)) {
			System.out.println("-------启动参数错误！ ");
			System.out.println("参数1：启动类型 1:处理公作流否则处理单个公文");
			System.out
					.println("参数2~n：公文信息 启动类型==1格式为(工作流id:是否分析正文1是分析否则不分析)");
			System.out
					.println("参数2~n：公文信息 启动类型!=1格式为(工作流id:公文id:是否分析正文1是分析否则不分析)");
			System.exit(0);
		}
		int exectype = IncString.formatInt(args[0]);
		FormatGWFileInfo _op = new FormatGWFileInfo();
		for (int i = 1; i < args.length; i++) {
			String[] temp = Md5.split(args[i], ":");
			// 工作流id
			int workflowId = -1;
			// 公文id
			int gwid = -1;
			// 1：分析
			int type = -1;
			if (exectype == 1) {
				try {
					workflowId = IncString.formatInt(temp[0]);
					type = IncString.formatInt(temp[1]);
				} catch (Exception ex) {
				}
				if (workflowId < 1 || type < 0) {
					System.out
							.println("参数错误！工作流id:公文id=" + args[i]);
					System.exit(0);
				}
			} else {
				try {
					workflowId = IncString.formatInt(temp[0]);
					gwid = IncString.formatInt(temp[1]);
					type = IncString.formatInt(temp[2]);
				} catch (Exception ex) {
				}
				if (workflowId < 1 || gwid < 1 || type < 0) {
					System.out
							.println("参数错误！工作流id:公文id:是否分析正文=" + args[i]);
					System.exit(0);
				}

			}
			_op.formatGWFileInfo(workflowId, gwid, type);
		}
	}

	/**
	 * Only constructs an instance, which creates the GWFileInfo table if missing and loads the
	 * storage roots.
	 */
	public static void main0(String[] args) throws Exception {
		FormatGWFileInfo _op = new FormatGWFileInfo();
	}

	/**
	 * Accepts all changes in every .doc file in c:/docs/ through one shared Word instance, timing
	 * each file. Because the application is passed in, each call only closes its document, and
	 * Word is quit once at the end.
	 */
	public static void main2(String[] args) throws Exception {
		FormatGWFileInfo _op = new FormatGWFileInfo();
		Ole32.CoInitialize();
		DispatchPtr app = new DispatchPtr("word.Application");
		app.put("Visible", false);
		long begin = System.currentTimeMillis();
		File dir = new File("c:/docs/");
		File[] docfiles = dir.listFiles(new FileFilter() {// 取得所有后缀名为doc的文档
					public boolean accept(File docfile) {
						return (docfile.isFile()) && docfile.getName().endsWith(".doc");
					}
				});
		for (int i = 0; i < docfiles.length; i++) {
			long i1 = System.currentTimeMillis();
			System.out.print(docfiles[i].getName() + ";接受修订："
					+ wordAcceptAllChangesSaveAs(docfiles[i].getAbsolutePath(), app));
			System.out.println(";用时：" + (System.currentTimeMillis() - i1));
			i1 = System.currentTimeMillis();
		}
		System.out.println("总用时：" + (System.currentTimeMillis() - begin));
		app.invoke("quit", new Integer(0));
		app.close();
		Ole32.CoUninitialize();
	}

}
