/*
 * Imports one record described by a data XML file into a database table, then registers its
 * attached files. The constructor loads a configuration XML whose root/field element names the
 * target table and database. insertOneDataToDB parses the data file with XMLParse against the
 * configured field list and inserts one row. setUpFile copies the files beside the data file, plus
 * the data file itself, into a storage directory and records each in an attachment table. It takes
 * its parent id from the same id source, so it is meant to run right after insertOneDataToDB.
 */
package com.hr.mj;

import com.hr.dataAdmin.DataFjAdmin;
import com.hr.io.BinaryIO;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyXml;
import com.hr.util.TableIndex;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public class ImportDataByXML extends BaseDataOP {

	Object pool = null;
	/**
	 * Result list shared by getFileList calls; it is never cleared, so paths accumulate across
	 * calls.
	 */
	ArrayList alist = new ArrayList();
	MyXml xml;
	Object[] files;
	BinaryIO bi; // 二进制文件

	public ImportDataByXML(File XmlFile,Object pool) {
		super(pool);
		this.pool = pool;
		xml=new MyXml(XmlFile);
		files = null;
		bi = new BinaryIO();
	}

	/**
	 * @param dirName
	 * @return 获取指定目录及其子目录下所有以typeName结尾的文件路径
	 */
	public ArrayList getFileList(String dirName,String typeName) {
		File[] fileList = null;
		try {
			File file = new File(dirName);
			if (file.isDirectory()) {
				fileList = file.listFiles();
				// Subdirectories are walked before this directory's own files are added, so deeper
				// paths come first. Any error is printed, and the paths collected so far are
				// returned.
				for (int j = 0; j < fileList.length; j++) {
					if (fileList[j].isDirectory()) {
						getFileList(fileList[j].getPath(),typeName);
					}
				}
				for (int j = 0; j < fileList.length; j++) {
					if (fileList[j].isFile()&& fileList[j].getName().endsWith(typeName)) {
						alist.add(fileList[j].getPath());
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Error： " + e);
		}
		return alist;
	}

	/**
	 * @param xmlFileName
	 * @return 解析XML文件
	 */
	public String[][] getDataByXML(String xmlFileName) {
		XMLParse xp = new XMLParse(xmlFileName);
		// The field list read from the config (root/field with its cname and attri attributes)
		// tells XMLParse which name/value pairs to extract.
		String[][] nodeArr = xml.getNodeArr("root/field", "cname", "attri");
		return xp.getXMLData(nodeArr);
	}

	/**
	 * 插入一条从本地获取的文件数据
	 * @param xmlFileName
	 * @return 
	 */
	public boolean insertOneDataToDB(String xmlFileName) {
		String tabName = xml.getNodeInfo("root/field", "tab");
		String dbName = xml.getNodeInfo("root/field", "db");
		TableIndex index = new TableIndex(this.pool);
		// getOkMaxID supplies the new row's id. For example, 12 with the pair {title, O'Neil}
		// gives insert into <table>(id,title) values(12,'O''Neil'). Pairs with a null name are
		// skipped.
		int maxID = index.getOkMaxID(tabName, dbName, "id");
		String fields = "id";
		String values = String.valueOf(maxID);
		String[][] dataArr = this.getDataByXML(xmlFileName);
		if (dataArr != null && dataArr.length > 0) {
			for (int i = 0; i < dataArr.length; i++) {
				if (dataArr[i][0] != null) {
					fields += "," + dataArr[i][0];
					// 转义单引号，防止数据破坏SQL语句
					values += ",'"+ IncString.formatNull(dataArr[i][1]).replace("'", "''") + "'";
				}
			}
		}
		String sql = "insert into " + tab.get(tabName, dbName) + "("+ fields + ") values(" + values + ")";
		return ExecSql(sql);
	}

	/**
	 * @param request
	 * @param fjXmlName
	 * @param dataXml
	 * 插入文件名，路径，文件大小到附件表
	 */
	@SuppressWarnings("static-access")
	public void setUpFile(HttpServletRequest request, String fjXmlName,String dataXml){
		String UserId_sess = "-1";
		//设置文件存放路径
		String gpk = d.getGpkSavePath(this);
		String fjDir = new File(fjXmlName).getName();
		// A file name without a dot makes lastIndexOf return -1, so substring throws before the
		// try block is reached.
		fjDir = fjDir.substring(0, fjDir.lastIndexOf('.'));
		String workPath = fjDir + d.fgh();
		String path = d.addPath(gpk, workPath);
		File f = new File(path);
		f.mkdirs();
		int flag = 0;//保存方式为文件
		try {
			DataFjAdmin dfj = new DataFjAdmin(fjXmlName, ConnectionPool.getPool());
			String fields = "parentid,savename,filename,filesize,sysid,userid,flag,sessionid";
			File file = new File(dataXml);
			String dirName = file.getName();
			dirName = dirName.substring(0, dirName.lastIndexOf('.'));
			String filesPath = file.getParent();
			// Attachments are looked up in a folder beside the data file named after its base
			// name; for example, rec1.xml pairs with rec1. If that folder is absent, only the XML
			// itself is stored.
			File file2 = new File(filesPath + "\\" + dirName);
			File[] filelist = null;
			if (file2.isDirectory() && file2.getName().equals(dirName)) {
				filelist = file2.listFiles();
			}
			String[] arr = Md5.split(fields, ",");
			String[] vals = new String[arr.length];

			//所获得的最大的ID减去1等于当前数据的ID
			String tabName = xml.getNodeInfo("root/field", "tab");
			String dbName = xml.getNodeInfo("root/field", "db");
			TableIndex index = new TableIndex(this.pool);
			int maxID = index.getOkMaxID(tabName, dbName, "id") - 1;
			// vals is reused for every insert. parentid, userid -1, flag 0, and the empty sysid
			// and sessionid stay fixed, while savename, filename and filesize are overwritten for
			// each file.
			vals[0] = maxID + "";
			vals[4] = "";
			vals[5] = UserId_sess;
			vals[6] = flag+"";
			vals[7] = "";
			if (filelist != null && filelist.length > 0) {
				for (int i = 0; i < filelist.length; i++) {
					File sourceName = filelist[i];
					if (sourceName != null && sourceName.isFile()) {
						// Each copy is stored under a new name from Md5.md5(15) with a .dat
						// suffix, while the original name goes into filename.
						String savename = Md5.md5(15) + ".dat";
						vals[1] = savename; // 保存文件名
						vals[2] = sourceName.getName(); // 文件名
						vals[3] = String.valueOf(sourceName.length()); // 文件大小
						bi.copy(sourceName.getPath(), path + "//" + savename);
						dfj.insert(fields, vals);
					}
				}
			}
			//上传xml文件
			String sourceName = dataXml;
			String fileName = new File(sourceName).getName().toString();
			String savename = Md5.md5(15) + ".xml";// 保存文件名
			vals[1] = savename;
			vals[2] = fileName;
			vals[3] = String.valueOf(new File(sourceName).length());
			bi.copy(sourceName, path + "//" + savename);
			dfj.insert(fields, vals);
		} catch (Exception e) {
			// Any failure is printed and rethrown unchecked, so callers need no throws clause.
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	public static void main(String[] args) {

	}
}
