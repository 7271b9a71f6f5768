/*
 * Imports an exported XML package of platform nodes and their data-list applications into the
 * development tables. _writeData first loads existing id-to-parentid maps from both tables and
 * checks the first item's type against itemHash. It then walks the item elements recursively
 * through importItem, which queues insert or update statements and CLOB statements on the shared
 * myTran and calls importDataListApp for each dataList; that method also copies side files and
 * queues BLOB streams. The queued statements are executed and committed only outside check mode.
 * Per-item failures are gathered in errInfoList, so one failure does not stop the remaining items.
 */
package com.hr.plat.strus;

import com.hr.basic.Parm;
import com.hr.io.BinaryIO;
import com.hr.oa.HoldTwo;
import com.hr.plat.common.RequestBean;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.FupLoadBase;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.MyTransaction;
import com.hr.util.MyXml;
import com.hr.util.d;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

public class ImportXml extends HrDB {

	MyHash idHash = new MyHash( );

	/**
	 * Parent id given to every top-level item that _writeData imports; deeper items take their
	 * parent's id from the XML tree.
	 */
	public String itemIDWhereExportTo = "" ;
	//新协同导入模块树节点,导出时的新协同节点下只有一部分能够导入
	public String itemType = "" ;

	/**
	 * Read by importDataListApp through RequestBean to find the web root, so it has to be assigned
	 * before importing any item that carries dataList applications.
	 */
	public HttpServletRequest req;
	/**
	 * Directory that holds the XML file, set by _writeData; the xls, class and blob files named in
	 * the XML are resolved against it.
	 */
	String filePath;

	/**
	 * When true, statements are queued but neither executed nor committed, so a run only collects
	 * errors.
	 */
	boolean isImportCheck = false;
	
	public ImportXml(Object pool) {
		super(pool);

		req = null;

		filePath = "";
	}

	//key存储导出源节点、value源节点能够导入的子节点(多选，逗号分割)
	static MyHash itemHash = new MyHash( );
	
	/**
	 * Looks up the child types allowed under the current itemType and pads the tested type with
	 * commas so that partial numbers cannot match. Example: itemType "1" maps to ",11,12,15,", so
	 * "12" finds ",12," and passes, while "1" looks for ",1," and fails.
	 */
	public boolean isSucessItemType(String xmlItemType){
		String childItemType = itemHash.get(itemType);
		if(childItemType.indexOf(","+xmlItemType+",") != -1)return true;
		return false;
	}
	
	/**
	 * Runs a full import of one local package under node 2800 with type 1, with check mode off.
	 */
	public static void main(String[] args) throws Exception {

		BaseDataOP op = new BaseDataOP(ConnectionPool.getPool());

		ImportXml _ImportXml = new ImportXml(op.getCurPool( ));

		_ImportXml.itemIDWhereExportTo = "2800";
		_ImportXml.itemType = "1";
		String xmlPath = "D:\\gpk\\platXmlFile\\20101928072707\\2009.xml";

		_ImportXml._writeData(xmlPath,false);  
	}

	/**
	 * Existing node ids mapped to their parent ids; importItem uses this map to choose between
	 * update, insert and rejection.
	 */
	MyList idToParentID = new MyList();
	/**
	 * The same map for the data-list application table, used by importDataListApp.
	 */
	MyList dataListIDToParentID = new MyList();
	/**
	 * Stays null until the first error; each message is appended through HoldTwo._addToArr.
	 */
	String []errInfoList=null;
	public String[] getErrInfo(){
		return errInfoList;
	}
	/**
	 * Both id maps are filled before parsing, so every decision reflects the table contents as
	 * they stood before this run and ignores rows queued by the run itself.
	 */
	public boolean _writeData(String xmlPath,boolean isCheck) throws Exception {

		isImportCheck = isCheck;
		boolean checkTypeResult = true;
		//先取出现有的所有的UniqueID  判断是否实现了增量导入
		String tableName = CommonParm.getDevelopingTab();
		String sql = "select id,parentid from "+tableName;
		String [][]arr = myRC(sql);
		if(arr != null){
			for(int i=0;i<arr.length;i++){
				String tempID = arr[i][0];
				String tempParentID = arr[i][1];
				idToParentID.set(tempID, tempParentID);
			}
		}
		sql = "select id,parentid from " +CommonParm.getDevelopingDataListAppTab();
		 arr = myRC(sql);
			if(arr != null){
				for(int i=0;i<arr.length;i++){
					String tempID = arr[i][0];
					String tempParentID = arr[i][1];
					dataListIDToParentID.set(tempID, tempParentID);
				}
			}
		File f = new File(xmlPath);
		filePath = f.getParent();
		MyXml xml = new MyXml(f);
		try {
				Element rootEl = xml.rootEl;
				List itemList = rootEl.getChildren ("item");
				int itemListLen = itemList==null ? 0 : itemList.size();

				// Only the first top-level item's type is checked; any later top-level items are
				// imported without a type check.
				if(itemListLen>0){
					String itemType = ((Element)itemList.get(0)).getAttributeValue("type");
					String cname = ((Element)itemList.get(0)).getAttributeValue("cname");
					cname = ((Element)itemList.get(0)).getAttributeValue("cname");
					checkTypeResult = isSucessItemType(itemType);
				}
				
				if(!checkTypeResult){
					throw new Exception("导入的节点与导出的数据时的节点分类不一样，导入失败！！ ");
				}
				// A new transaction is created on every call and shared with importItem and
				// importDataListApp through the field.
				myTran = new MyTransaction(this.getCurPool());

				try {
					myTran.begin();
					try {
						for (int i = 0; i < itemListLen; i++) {
							// A failing top-level item is logged and recorded, and the loop goes
							// on; any statements that item queued before it failed stay in the
							// transaction.
							try{
								importItem(null, itemIDWhereExportTo, (Element) itemList.get(i));
							} catch (Exception ex) {
								ex.printStackTrace(); 
								errInfoList = HoldTwo._addToArr(errInfoList, ex.getMessage());
							}
						}
					} catch (Exception ex2) {
						Log.error(ex2);
					}

					if (!isImportCheck) {  
						myTran.ExecTrans();
						myTran.commit();
					}
				} catch (Exception e) {
					try {
						myTran.rollback();
					} catch (Exception ex) {
						throw new Exception(" 无法完成事务回滚");
					}
					throw new Exception(" 用事务数据提交数据出错----: " + e.getMessage());
				} finally {
					// The blob streams are closed only here, after the transaction ends, because
					// addBlobStmt receives the open stream itself rather than its bytes.
					myTran.end();
					for(int b=0;b<openedBlobins.size();b++){
						((FileInputStream)openedBlobins.get(b)).close();
					}
					openedBlobins.clear();
				}

		} catch(Exception ex){
			throw ex;
		}

		return true;
	}

	MyTransaction myTran = null;
	/**
	 * Lock object for importItem; it is a distinct instance for each ImportXml, and re-entry
	 * during the recursion works because Java monitors are reentrant.
	 */
	String isUse = new String();
	int nextID = 0;
	MyList needModifyUniqueIDInDataListAppOfXml = new MyList();

	/**
	 * Queues the row for one node and its content fields, imports that node's data-list
	 * applications, and then recurses into the child item elements with this node's id as their
	 * parent.
	 */
	private void importItem(String selfID, String parentid, Element nodeEl) throws Exception {
		synchronized (isUse) {

		String tableName = CommonParm.getDevelopingTab( );
		try {

			Element fieldsEl = nodeEl.getChild("fields");
			List ls = fieldsEl.getChildren( );
			int fieldsLen = ls.isEmpty() ? 0 : ls.size( ); //取出fields 节点下的所有子节点

			String appGuidID = "";
			String tempUniqueID = "";
			String tempParentUniqueID = "";
			MyList clobList = new MyList();
			MyList otherFieldList =  new MyList(); 
			String cname =null;
			
			for (int i = 0; i < fieldsLen; i++) {

				Element el = (Element)ls.get(i);
				String fieldsName = el.getAttributeValue("name"); // 取name 值
				String fieldsValue = el.getText(); // 取值
				String properties = el.getAttributeValue("properties");
				String _fieldType = el.getAttributeValue("fieldType");
				// The id field becomes the node key and is kept out of both field lists; it is
				// written separately in the insert.
				if(fieldsName.equalsIgnoreCase("id")){
					tempUniqueID = fieldsValue;
				}else{
					
					if(fieldsName.equalsIgnoreCase("cname")){
						cname = fieldsValue;
					}
					
					// 指定了字段类型的空值不导入
					if(_fieldType!=null && !_fieldType.trim().equals("")){
						if(fieldsValue==null || fieldsValue.trim().equals("")){
							continue;
						}
					}
					// Base64 fields are decoded and written afterwards as CLOB statements instead
					// of in the insert or update.
					if (IncString.formatNull(properties).equalsIgnoreCase("base64")) { // base64 编码的是内容字段
						fieldsValue = Parm.base64Decoder(fieldsValue);
						clobList.set(fieldsName,fieldsValue);
					} else {
						otherFieldList.set(fieldsName,fieldsValue);
					}
				}
			} 
			String [][]otherFieldArr = otherFieldList.getArr();
			
			if(tempUniqueID.equals("")){
				errInfoList = HoldTwo._addToArr(errInfoList, "待导入的数据没有uniqueID,格式错误！！ ");  
			}
			// A node without an id is recorded as an error and skipped, and its whole subtree is
			// skipped with it.
			if(tempUniqueID.equals("")) return;
			boolean isInsert = true;
			// If the id already exists under the same parent, the row is updated. If it exists
			// under a different parent, an error is recorded and the node and its subtree are
			// skipped. If it is absent, the row is inserted.
			String dbParentID = idToParentID.get(tempUniqueID, "");
			if(!dbParentID.equals("")){
				if(!parentid.equals(dbParentID)){
					if(cname!=null && !cname.equals("")){
						errInfoList = HoldTwo._addToArr(errInfoList, "【"+cname+"】在当前平台中已经存在，现导入的与存在的不在同一个节点下，导入失败！！ "); 
					}
					return;
				}
				isInsert = false;
			}
			 
			if(!isInsert){
				String updateSQL = "update "+ CommonParm.getDevelopingTab()+" set ";
				if(otherFieldArr!=null){
					String addSQL = "";
					for(int m=0;m<otherFieldArr.length;m++){
						String tempUniqueKey = otherFieldArr[m][0];
						// uniqueID and parentid are left out of the update, so an existing node is
						// never moved.
						if(tempUniqueKey.equalsIgnoreCase("uniqueID") || tempUniqueKey.equalsIgnoreCase("parentid")){
							continue;
						}
						if(addSQL.equals("")){
							addSQL += sqlName(otherFieldArr[m][0]) +"='"+ sqlText(otherFieldArr[m][1]) +"'";
						}else{
							addSQL += ","+sqlName(otherFieldArr[m][0]) +"='"+ sqlText(otherFieldArr[m][1]) +"'";
						}
					}
					updateSQL += addSQL + " where id='"+sqlText(tempUniqueID)+"'";
					myTran.addStmt(updateSQL);
				}
			}else{//只有不存在的页面才需要插入，否则不需要插入
				if(otherFieldArr!=null){
					String fields = null;
					String values = null;
					for(int m=0;m<otherFieldArr.length;m++){
						// The XML's parentid is ignored here; the parentid argument is used
						// instead. Example: cname=A under 2800 gives insert into
						// T(id,parentid,cname) values('x','2800','A').
						if(otherFieldArr[m][0].equalsIgnoreCase("parentid")){
							continue;
						}
						if (fields==null) {
							fields = sqlName(otherFieldArr[m][0]);
							values = "'" + sqlText(otherFieldArr[m][1]) + "'";
						}else{
							fields += ","+sqlName(otherFieldArr[m][0]);
							values += ",'" + sqlText(otherFieldArr[m][1]) + "'";
						}
					}
					String insertSQL = "insert into "+ CommonParm.getDevelopingTab()+"(id,parentid,"+fields+") values('"+sqlText(tempUniqueID)+"','"+sqlText(parentid)+"',"+values+")";
					myTran.addStmt(insertSQL);
				}
			}

				// The CLOB statements are queued after the row statement for the same id, on both
				// the insert path and the update path.
				String [][]clobFieldArr = clobList.getArr();
			int clobLen = 0;
			if(clobFieldArr!=null)clobLen = clobFieldArr.length;
			for(int p=0;p<clobLen;p++){
				String clobN = clobFieldArr[p][0];
				String clobV = clobFieldArr[p][1];
				myTran.addClobStmt("where id='" + sqlText(tempUniqueID) + "'", CommonParm.getDevelopingTab(), clobN, clobV);
			}

			//直接导入此节点下的所有应用
			List itemlist = null;
			// Only the first DataListApps element is read; a failing application is recorded and
			// does not stop its sibling applications.
			itemlist = nodeEl.getChildren("DataListApps");
			if (itemlist.size() > 0) {
				itemlist = ((Element) itemlist.get(0)).getChildren("dataList");
				for (int i = 0; i < itemlist.size(); i++) {
					try{
						importDataListApp(null, tempUniqueID, (Element) itemlist.get(i)); 
					} catch (Exception ex) {
						errInfoList = HoldTwo._addToArr(errInfoList, ex.getMessage()); 
					}
				}
			}
			
			itemlist = nodeEl.getChildren("item");
			int itemlistLen = itemlist==null ? 0 : itemlist.size();
			
			for (int i = 0; i < itemlistLen; i++) { // 递归导入下级信息
				// Exceptions from a child propagate upward and abort the remaining siblings,
				// ending in _writeData's per-item catch.
				importItem(null, tempUniqueID, (Element) itemlist.get(i));
			}

		} catch (Exception e) {
			e.printStackTrace(); 
			Log.error(e);
			throw e;
		}

		}
	}

	FileInputStream blobin = null;
	/**
	 * Every stream opened for BLOB import is kept here so that _writeData can close it after the
	 * transaction.
	 */
	List openedBlobins = new java.util.ArrayList();

	static{
		itemHash.set("0",",1,");
		itemHash.set("1",",11,12,15,");
		itemHash.set("12",",121,122,");
		itemHash.set("15",",151,152,154,155,");
	}

	/**
	 * parentID is the id of the owning node. When uniqueIDWhenmodifyDataListApp is non-null, it
	 * replaces the XML parentid value.
	 */
	private void importDataListApp(String uniqueIDWhenmodifyDataListApp,String parentID, Element nodeEl) throws Exception {
		
		String tableName = CommonParm.getDevelopingDataListAppTab();
			try {
				RequestBean reqBean = new RequestBean(req);
				String RootRealPath = reqBean.getRootRealPath();

				MyList clobList = new MyList();
				MyList blobList = new MyList();
				Element fieldsEl = nodeEl.getChild("fields");
				List ls = fieldsEl.getChildren();
				int fieldsLen = ls.isEmpty() ? 0 : ls.size();
				String fields = "";
				String values = "";
				Map insertMap = new HashMap();
				Map modifyMap = new HashMap();
				String appGuidID = "";
				String appField = "";
				String versionInXML = "";
				String hisParentid = "";

				MyList otherFieldList =  new MyList(); 
				
				String idInXML="";
				String xlsFile = null;
				String TempclassFile = null;
				String cname = "";
				
				for (int i = 0; i < fieldsLen; i++) {

					Element el = (Element)ls.get(i);
					String fieldsName = el.getAttributeValue("name"); // 取name 值
					String fieldsValue = el.getText(); // 取值
					String properties = el.getAttributeValue("properties");
					String _fieldType = el.getAttributeValue("fieldType");
					// The application id also names the companion _infoExcel.xls file next to the
					// XML.
					if(fieldsName.equalsIgnoreCase("id")){
						appGuidID = fieldsValue;
						 idInXML = fieldsValue;
						 xlsFile = filePath + d.fgh() + fieldsValue+"_infoExcel.xls";
					} else if(fieldsName.equalsIgnoreCase("classsavename")){
						if(!fieldsValue.equals("")){
							TempclassFile = filePath + d.fgh() + fieldsValue;
						}
					}else
					if(fieldsName.equalsIgnoreCase("title")){
						cname = fieldsValue;
					}else
					if(fieldsName.equalsIgnoreCase("version")){
						versionInXML = fieldsValue;
					}else
					if(fieldsName.equalsIgnoreCase("parentid")){
						if(uniqueIDWhenmodifyDataListApp!=null){
							fieldsValue = uniqueIDWhenmodifyDataListApp;
						}
						hisParentid = fieldsValue;
					}
					// The parentid field from the XML also falls through to the field lists, so an
					// insert stores the exported value and not the parentID argument.
					if (IncString.formatNull(properties).equalsIgnoreCase("base64")) { // base64 编码的是内容字段
						fieldsValue = Parm.base64Decoder(fieldsValue);
						appField = fieldsName;
						clobList.set(fieldsName,fieldsValue);
					} else if (IncString.formatNull(properties).equalsIgnoreCase("blobURL")) { // 二进制内容以文件名导出
						appField = fieldsName;
						blobList.set(fieldsName,fieldsValue);
					} else {
						// 指定了字段类型的空值不导入
						if(_fieldType!=null && !_fieldType.trim().equals("")){
							if(fieldsValue==null || fieldsValue.trim().equals("")){
								continue;
							}
						}
						
						// fields and values are built in parallel for the insert, while
						// otherFieldList keeps the same pairs for a possible update.
						otherFieldList.set(fieldsName,fieldsValue);
						if(fields.equals("")){
							fields = sqlName(fieldsName);
							values = "'"+sqlText(fieldsValue)+"'";
						}else{
							fields += ","+sqlName(fieldsName);
							values += ",'"+sqlText(fieldsValue)+"'";
						}
					}
				}

				if(appGuidID == null || appGuidID.equals("")){
					throw new Exception("导入的数据格式错误，导入失败！！ ");
				}
				// The id is rejected when it contains a path separator or equals "..", because it
				// is later used as a file name and a directory name.
				if(appGuidID.indexOf('/')!=-1 || appGuidID.indexOf('\\')!=-1 || appGuidID.equals("..")){
					throw new Exception("导入的数据格式错误，导入失败！！ ");
				}
				// An application already stored under another node causes an exception, which
				// importItem records before it moves on to the next application.
				String dbParentID = dataListIDToParentID.get(appGuidID, "");
				boolean isInsert = true;
				if(dbParentID!=null && !dbParentID.equals("")){
					if(!dbParentID.equals(parentID)){
						throw new Exception(dbParentID+"  ? "+ parentID+"导入页面【"+cname+"】在现有的平台中已经存在，而且节点不同，导入失败！！"); 
					}
					isInsert = false;
				}
				

				if(isInsert){
					String insertSQL = "insert into " + tableName + "(" + fields
					+ ") values(" + values + ")";
				myTran.addStmt(insertSQL);
				}else{
					String updateSQL = "update "+ tableName+" set ";
					String [][]otherFieldArr = otherFieldList.getArr();
					if(otherFieldArr!=null){
						String addSQL = "";
						for(int m=0;m<otherFieldArr.length;m++){
							String tempUniqueKey = otherFieldArr[m][0];
							// parentid and id are left out of the update, so an existing
							// application keeps its key and owner.
							if(tempUniqueKey.equalsIgnoreCase("parentid") || tempUniqueKey.equalsIgnoreCase("id")){
								continue;
							}
							if(addSQL.equals("")){
								addSQL += sqlName(otherFieldArr[m][0]) +"='"+ sqlText(otherFieldArr[m][1]) +"'";
							}else{
								addSQL += ","+sqlName(otherFieldArr[m][0]) +"='"+ sqlText(otherFieldArr[m][1]) +"'";
							}
						}
						updateSQL += addSQL + " where id='"+sqlText(appGuidID)+"'";
						myTran.addStmt(updateSQL);
					}
				}

				// 复制应用的 _infoExcel.xls 文件
				if(xlsFile!=null){
					// The xls file is copied only if it is present; a missing file is skipped
					// without error.
					File xmlF = new File(xlsFile);
					if(xmlF.exists()){
						BinaryIO.copy(xlsFile, d.getGpkSavePath(this)+ d.fgh() + "platFile"+ d.fgh() + appGuidID + "_infoExcel.xls");
						String savePath = d.addPath(RootRealPath, "RunOffice/docfile/");
					}
				}

				// 类存储路径 RunPlat/Tempclass/应用id/文件名
				if(TempclassFile!=null){
				// The class file is copied to RunPlat/Tempclass/<application id>/<base name>, and
				// the directory is created when needed.
				String appDir = d.addPath(RootRealPath, "RunPlat/Tempclass/");
				File fn = new File(TempclassFile);
				if(fn.exists()){
					String onlyName = IncString.baseName(TempclassFile); // 文件名
					String destFile = appDir + appGuidID; // 文件目标存放路径+应用id
					File fn2 = new File(destFile);
					if(!fn2.exists()) fn2.mkdirs();
					destFile += d.fgh() + onlyName;
					BinaryIO.copy(TempclassFile, destFile);
					}
				}

				String [][]clobFieldArr = clobList.getArr();
			int clobLen = 0;
			if(clobFieldArr!=null)clobLen = clobFieldArr.length;
			for(int p=0;p<clobLen;p++){
				String clobN = clobFieldArr[p][0];
				String clobV = clobFieldArr[p][1];
				myTran.addClobStmt("where id='" + sqlText(appGuidID) + "'", CommonParm.getDevelopingDataListAppTab(), clobN, clobV);
				}

			String [][]blobFieldArr = blobList.getArr();
			int blobLen = 0;
			if(blobFieldArr!=null)blobLen = blobFieldArr.length;
			for(int p=0;p<blobLen;p++){
				String blobN = blobFieldArr[p][0];
				String bName = blobFieldArr[p][1];
				// A blob file is used only if it exists and its canonical path lies inside the
				// XML's directory; otherwise the field is skipped without error. Example: "a.bin"
				// is accepted and "../a.bin" is not.
				if(bName!=null && !bName.trim().equals("")){
					String thisFilePath = filePath+"/"+bName;
					File fn = new File(thisFilePath);
					if(fn.exists() && fn.getCanonicalPath().startsWith(new File(filePath).getCanonicalPath() + File.separator)){
						blobin = new java.io.FileInputStream(fn);
						openedBlobins.add(blobin);
					myTran.addBlobStmt("where id='" + sqlText(appGuidID) + "'", CommonParm.getDevelopingDataListAppTab(), blobN, blobin);
				}
			}
				}

			} catch (Exception e) {
				e.printStackTrace(); 
				throw e;
			}
	}

	/**
	 * Doubles single quotes for a SQL literal; a null value becomes the text "null". Example:
	 * O'Neil becomes O''Neil.
	 */
	private static String sqlText(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Accepts only letters, digits and underscores, where letters include any Unicode letter; a
	 * null or empty name throws.
	 */
	private static String sqlName(String name) throws Exception {
		if (name == null || name.length() == 0) {
			throw new Exception("字段名格式错误：" + name);
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') {
				throw new Exception("字段名格式错误：" + name);
			}
		}
		return name;
	}

	/**
	 * Returns the first .xml file in listing order, or "" when the path is not a directory or
	 * contains no such file.
	 */
	public String getXmlFile(String xmlPathDir){
		String xml = "";
		File file = new File(xmlPathDir);
		if(file.isDirectory() ){
			File[] tempF = file.listFiles( );
			for(int i=0;i<tempF.length;i++){
				if(tempF[i].getName( ).endsWith(".xml")){
					xml = tempF[i].getAbsolutePath( );
					break;
				} 
			}
		}
		return xml; 
	}
	//生成一个xml文件保存的目录；
	public String getXmlFileFolder( ){
		// Each call creates a new directory whose name is a timestamp to the second, so two calls
		// in the same second share one directory.
		String gpkSavePath = d.getGpkSavePath(this);

		String xmlFilePath = gpkSavePath + d.fgh() + "platXmlFile"+ d.fgh() + Md5.date( "yyyyMMddHHmmss" );

		File f=new File(xmlFilePath);
		if(!f.exists())f.mkdirs( );

		return xmlFilePath;
	}

	public MyHash uploadXML(HttpServletRequest request, HttpServletResponse response ){
		FupLoadBase fload = new FupLoadBase();

		// Upload failures are only printed, so the returned names may be empty; callers should
		// check them before importing.
		fload.setPath(d.addPath(d.getGpkSavePath(this), "platFile"));//将存储路径移动到自己的路径
		try {
			fload.getOneFile(request, response);
		} catch (Exception ex) {
			ex.printStackTrace(); 
		}
		String uploadFileName = fload.getFileNameWithPath();
		String uploadName = fload.getFilename();
		MyHash vals = new MyHash();
		vals.set("uploadFileName",uploadFileName);
		vals.set("uploadName",uploadName);
		return vals;
	}
}
