/*
 * Imports a monthly salary or monthly bonus Excel sheet into the per-year run tables. An uploaded
 * sheet is first saved under the temp folder with a generated name. Each import then resolves that
 * name through getFileFullByOnlyFileName, builds an employee-number-to-user-id map and maps each
 * header title to its column. For every data row it finds the user, makes sure their month rows
 * exist, and passes the row to updateSalaryItems, which writes each requested item and then calls
 * sumUp. The salary import gathers skipped employees and throws them as one HTML message at the
 * end, while the bonus import skips unknown employees silently.
 */
package com.hr.hrm.data;

import com.hr.basic.Parm;
import com.hr.hrm.HRMset;
import com.hr.hrm.HrmVar;
import com.hr.hrm.excel.ReadJxl;
import com.hr.hrm.salary.MonthSalary;
import com.hr.util.BaseDataOP;
import com.hr.util.FupLoadBase;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 月工资和月奖金导入类
 * 没有导入到数据表中的员工，则显示出来。
 */
public class ImportMonthSalary {

	// 上传Excel文件，并保存到temp目录中。
	public static MyHash getUploadFile(BaseDataOP op, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The returned hash carries the full saved path, the client's original file name and the
		// saved name without its path.
		MyHash hash = new MyHash();
		String gpk = d.getGpkSavePath(op);
		String workPath = "temp";
		FupLoadBase fload = new FupLoadBase();
		String path = d.addPath(gpk, workPath);
		File pFile = new File(path);
				
		fload.setPath(path);
		// A name from Md5.md5(20) replaces the client's file name on disk, so the original name
		// survives only under realname.
		String saveFileName = Md5.md5(20) ;
		fload.setFileNameNoExt(saveFileName);
		try {
			fload.getOneFile(request, response);
			hash.set("savename", fload.getFileNameWithPath());
			hash.set("realname", fload.getSourceName());
			hash.set("savenamenopath", fload.getFilename());
		} catch (ServletException e) {
			throw new Exception("ServletException");
		} catch (IOException e) {
			throw new Exception("IOException");
		}
		return hash;
	}

	//月奖金导入

	public static void updateJJData(int nd, int month,HttpServletRequest request,Object pool) throws Exception {
		// nd selects the year table suffix and month is matched against MonthFlag; zero or
		// negative values stop the import before any file or database work.
		if (nd < 1 || month < 1) {
			throw new Exception("参数丢失，请重新点击月奖金录入");
		}
		BaseDataOP op = new BaseDataOP(pool);
		
		
		String  req_fileName = Parm.sVar(request,"filename");
		
		// Null means the file does not exist or does not resolve inside the temp folder.
		String fileFullName = getFileFullByOnlyFileName(op,req_fileName);
		if (fileFullName ==null){
			throw new Exception("上载的Excel文件不存在，请重新上载");
		}
		//得到人员编号和 id的对照关系表
		MyHash allManBHandUserIdHash = new MyHash();
		String allManBHandUserIdArr[][] = HrmVar.getManBHandUserid(op);
		if (allManBHandUserIdArr ==null){
			throw new Exception("没有设置" + HrmVar.PrimaryKey+"!! ");
		}
		
		// If an employee number appears twice, the later row's user id overwrites the earlier one.
		for (int e=0;e<allManBHandUserIdArr.length;e++){
			String s_bh = allManBHandUserIdArr[e][0];
			String s_userid = allManBHandUserIdArr[e][1];
			allManBHandUserIdHash.set(s_bh,s_userid);
		}
		
		HRMset set = new HRMset(pool);
		// The bonus template id names the request parameter findex_<id>, whose values are the
		// Excel column titles to import.
		int templeID = set.getJJTemple(HrmVar.JJTempleFlag);
		String s_templeID = templeID + "";
		MonthSalary salary = new MonthSalary(pool,nd,month,true);
		
		String [] requestFieldArr = request.getParameterValues("findex_" + s_templeID);
		
		String itemArr[][] = MonthSalary.getItemArr(templeID, op);
		
		ReadJxl read = null;
		try {
			read =  new ReadJxl(fileFullName);
			String myArr[] = read.getHeaders(read.getFieldRow());//excel中列标题行的信息 

			MyList li = new MyList();

			if (myArr == null) {
				throw new Exception("Excel没有列名");
			}
			//把列放入一个列表中，放入 的key为 excel中的列标题，value 为列所在的位置。

			for (int i = 0; i < myArr.length; i++) {
				String tempV = myArr[i];
				if ((tempV != null) && (!tempV.trim().equals(""))) {
					// Blank titles are skipped, so those columns can never be looked up; for a
					// repeated title, the later column index is stored.
					li.set(tempV, i + "");
				}
			}
			//读取表的行数和数据开始的行数
			int dataLen = read.getRowCount();
			int DataBeginRow = read.getDataBeginRow();

			MyHash haveRecord = new MyHash();
			// Collects users who already have bonus rows for this month, so they are not
			// initialised again; ids below 1 are ignored.
			String sql = "select distinct userid from " +tab.get("HrmJJ"+nd, "RunInfo") + " where MonthFlag=" + month;
			String allRecord[] = op.queryColumn(sql);
			if (allRecord !=null){
				for (int u=0;u<allRecord.length;u++){
					int i_userID = IncString.formatInt(allRecord[u]);
					if (i_userID >=1){
						haveRecord.set(i_userID + "","true");
					}
				}
			}
			
			// Rows run from getDataBeginRow up to, but not including, getRowCount.
			for (int b = DataBeginRow; b < dataLen; b++) {
				String dataArr[] = read.getHeaders(b);
				MyHash vals = ImportToSet.getHashVals(dataArr, li);
				String ManNo = vals.get(HrmVar.PrimaryKey);//得到人员的编号;
				if (HrmVar.needFormat){
				  ManNo = HrmVar.formatPrimaryKey(ManNo);
				}
				String s_userid = allManBHandUserIdHash.get(ManNo);
				// A row whose employee number gives no user id of 1 or more is skipped with no
				// message.
				int ManID = IncString.formatInt(s_userid);
				if (ManID >=1){

					if (!haveRecord.getB(s_userid)){
					  //一个人 一个人的初始化 
					  salary.initAllMonthJJ(ManID,templeID);
					}
					//只更新本期表
					updateSalaryItems(requestFieldArr,vals,itemArr,templeID,ManID,nd,month,false,salary,true,op);
				}	
					
			}
			

		} catch (Exception ex) {
			// The exception is rethrown unchanged, and the finally block closes the reader on both
			// the success and failure paths.
			throw ex;
		} finally {
			if (read != null) {
				read.close();
			}
		}
	 } 
	
	//月工资导入. 

	
	public static void updateMutiTempleData(int nd, int month,HttpServletRequest request,Object pool) throws Exception {
		
		// Collects one HTML line for each sheet row that could not be imported.
		StringBuffer personBHs = new StringBuffer();

		if (nd < 1 || month < 1) {
			throw new Exception("参数丢失，请重新点击月工资录入");
		}
		BaseDataOP op = new BaseDataOP(pool);
		String  req_fileName = Parm.sVar(request,"filename");
		String fileFullName = getFileFullByOnlyFileName(op,req_fileName);
		if (fileFullName ==null){
			throw new Exception("上载的Excel文件不存在，请重新上载");
		}
		
		
		MonthSalary salary = new MonthSalary(pool,nd,month);
		
		//得到人员编号和 id的对照关系表
		MyHash allManBHandUserIdHash = new MyHash();
		String allManBHandUserIdArr[][] = HrmVar.getManBHandUserid(op);
		if (allManBHandUserIdArr ==null){
			throw new Exception("没有设置" + HrmVar.PrimaryKey+"!! ");
		}
		
		for (int e=0;e<allManBHandUserIdArr.length;e++){
			String s_bh = allManBHandUserIdArr[e][0];
			String s_userid = allManBHandUserIdArr[e][1];
			allManBHandUserIdHash.set(s_bh,s_userid);
		}
		
		  //得到本期表中 存在的月工资模板id
		  //得到每期表所有的模板，放在一个列表中。 得到 人员id对模板id的对照表
		  MyList templeList = new MyList();//模板id的列表 做key
		  MyList manToTempleID = new MyList();//人员id对模板id的一个对照表，确定人员的模板id

		  MyHash monthTabExistsManToTempleID = new MyHash();//人员在本期表中的以前的模板id
		  
		  // One result row per user/template pair; if a user has several templates this month, the
		  // last one read wins in monthTabExistsManToTempleID.
		  String sql = "select userID,templeID from " +tab.get("HrmSalary"+nd, "RunInfo") + " where MonthFlag=" + month
		  		+ " group by userID,templeID  ";

		  		String monthArr[][] = op.queryRowAndCol(sql);
		  		int len = 0;
		  		if (monthArr !=null){
		  			len = monthArr.length;
		  		   for (int i=0;i<len;i++){
		  			   String s_templeID = monthArr[i][1];
		  			   templeList.set(s_templeID,"1");
		  			   
		  			   String s_manID = monthArr[i][0];
		  			   monthTabExistsManToTempleID.set(s_manID,s_templeID);
		  			   
		  		   }
		  		}
		  		
		  		
		  //从人员表中，得到每个人的月工资模板
		  sql = "select id,ngw from " +tab.get("UserInfo", "RunAdmin") + " where (ngw is not null) and (ngw>0) ";
		  String arr [][] = op.queryRowAndCol(sql);  
		  
		  if (arr ==null){
			  throw new Exception("没有设置工资模板");
		  }
		  len = arr.length;
		  for (int i=0;i<len;i++){
			  String s_templeID = arr[i][1];//工资模板的id
			  templeList.set(s_templeID,"1");
			  
			  String s_manID = arr[i][0];
			  
			  //本期表中没有记录或模板已改变时，重新初始化
			  String isExistTempleflag = monthTabExistsManToTempleID.get(s_manID);
			  // For example, if user 7 had template 3 this month but ngw is now 5,
			  // initAllMonthSalary(7,5) runs; if the template is unchanged, nothing is done. This
			  // runs for every user with a template before the sheet is opened, including users
			  // absent from the sheet.
			  if (isExistTempleflag == null || !isExistTempleflag.equals(s_templeID)){
				  salary.initAllMonthSalary(IncString.formatInt(s_manID), IncString.formatInt(s_templeID)); 
			  }
			  
			  manToTempleID.set(s_manID,s_templeID);
		  }
		  
		 MyHash templeToRequestFieldArr = new MyHash();//每个模板对应的页面上的字段请求数组 
		   
		 // The list joins the templates already in this month's table with the current ngw
		 // templates. A template with no findex_<id> parameter gets no entry, so updateSalaryItems
		 // returns early for its users and sumUp is not called for them.
		 String templeListArr [][] = templeList.getArr();
		 if (templeListArr ==null){
			 throw new Exception("模板列表为空");
		 }
		 
		 for (int i=0;i<templeListArr.length;i++){
			 String s_templeID =  templeListArr[i][0];
			 String [] requestFieldArr = request.getParameterValues("findex_" + s_templeID);
			 if (requestFieldArr !=null){
				 templeToRequestFieldArr.set(s_templeID,requestFieldArr);
			 }
		 }
		 
		  

		ReadJxl read = null;
		try {
			read =  new ReadJxl(fileFullName);
			String myArr[] = read.getHeaders(read.getFieldRow());//excel中列标题行的信息 

			MyList li = new MyList();

			if (myArr == null) {
				throw new Exception("Excel没有列名");
			}
			//把列放入一个列表中，放入 的key为 excel中的列标题，value 为列所在的位置。

			for (int i = 0; i < myArr.length; i++) {
				String tempV = myArr[i];
				if ((tempV != null) && (!tempV.trim().equals(""))) {
					li.set(tempV, i + "");
				}
			}
			//读取表的行数和数据开始的行数
			int dataLen = read.getRowCount();
			int DataBeginRow = read.getDataBeginRow();

			MyHash haveRecord = new MyHash();
			
			
			MyHash mutiTempleItemArrHash = new MyHash();//保持多个工资模板的itemarr 列表
			String [][] itemArr = null;
			for (int b = DataBeginRow; b < dataLen; b++) {
				String dataArr[] = read.getHeaders(b);
				MyHash vals = ImportToSet.getHashVals(dataArr, li);
				String ManNo = vals.get(HrmVar.PrimaryKey);//得到人员的编号;
				if (HrmVar.needFormat){
				  ManNo = HrmVar.formatPrimaryKey(ManNo);
				}
				
				String s_userid = allManBHandUserIdHash.get(ManNo);
				int ManID = IncString.formatInt(s_userid);

				if (ManID <1){
				  //说明没有这个人员
				  personBHs.append(HrmVar.PrimaryKey+"=" +ManNo+"的员工在系统中不存在！！ ").append("<br>");
				  continue;
				}
					
				//得到他所在的模板
				int templeID = manToTempleID.get(s_userid,0);
				if (templeID <1){
					personBHs.append(ManNo+" 在系统中没有设置工资模板："  ).append("<br>");
					continue;
				}
				
				String s_templeID = templeID+"";
				// Each template's itemArr is cached after the first lookup. A null result is not
				// cached, so it is queried again for every row of that template.
				Object obj = mutiTempleItemArrHash.get((Object) s_templeID);
				if (obj ==null){
				 itemArr = MonthSalary.getItemArr(templeID, op);
				 if (itemArr !=null){
				   mutiTempleItemArrHash.set(s_templeID,itemArr);
				 }
				}
				else{
					itemArr = (String[][]) obj ;
				}
				
				if (itemArr ==null){
					personBHs.append(ManNo+" 在系统中设置错误："  ).append("<br>");
					continue;
				}
				String [] requestFieldArr = (String[]) templeToRequestFieldArr.get((Object) s_templeID);
				
				
				    // A failure for one person is recorded and the loop goes on with the next row.
				    try{
				     //只更新本期表
					updateSalaryItems(requestFieldArr,vals,itemArr,templeID,ManID,nd,month,false,salary,false,op);
				    }
				    catch(Exception ex){
				    	personBHs.append(ManNo +"的数据统计失败！！ <br>");
				    }
			}
			
			// Thrown only after every row has been processed, so the message lists all skipped
			// employees together.
			if (personBHs.length() >0){
			 throw new Exception("在Excel表中，以下员工编号没有导入:<br>" + personBHs.toString());
			}

		} catch (Exception ex) {
			throw ex;
		} finally {
			if (read != null) {
				read.close();
			}
		}
	 } 
	
	//更新一个人的月工资或月奖金的各项数据，然后重新汇总
	private static void   updateSalaryItems(String [] requestFieldArr,MyHash vals,String itemArr[][],int curSetID,int userID,int nd,int month,boolean isCanNull,MonthSalary salary,boolean isJJ,BaseDataOP op) throws Exception{
		
		String sql = "";
		// With no requested fields, the method returns before any update and also skips sumUp.
		if (requestFieldArr ==null){
			return;
		}
		// Maps each item name to its data type, which decides the column written below.
		MyHash dataTypeHash = ImportToSet.getDataTypeHash(itemArr);
		
		
		 HrDB db = new HrDB(op.getCurPool());
		 
		
		
		 //更新月工资记录集
		   
				     
					  for (int i = 0; i < requestFieldArr.length; i++) {
							String tempCname = requestFieldArr[i];
							  String hisVal = vals.get(tempCname);
							  
							  
							  String tabNameNodb =  "HrmSalary"+nd;
							  if (isJJ){
								  tabNameNodb =  "HrmJJ"+nd;
							  }
							  
							  String dataType = dataTypeHash.get(tempCname);
							  String updateField = "stringValue";
							  
							  // Both callers pass false for isCanNull, so an empty cell leaves the
							  // stored value unchanged. Money items go to moneyValue via
							  // formatDouble; every other type is written as text to stringValue.
							  if ((isCanNull) || (!hisVal.equals(""))){
								  if (dataType.equalsIgnoreCase("money")){
									  updateField = "moneyValue";
									  hisVal = IncString.formatDouble(hisVal) + "";
								  }
								   
								 // Only rows with flag=1 for this user, month and item are
								 // updated, and single quotes in the value and item name are
								 // doubled first.
								 sql = "update " +tab.get(tabNameNodb, "RunInfo") + " set " +updateField + "='" + escapeSql(hisVal) + "'"
										+ " where MonthFlag="  + month + " and userID="+userID+" and itemCname='" + escapeSql(tempCname) + "' and flag=1";

								    db.myExec(sql);
								  
							  }
							    
				     }
		//更新汇总表
		
		salary.sumUp(userID);
			 
		
	}
	
	//把单引号变成两个，防止拼接到sql中的值破坏语句
	private static String escapeSql(String value) {
		// Null passes through unchanged; otherwise "a'b" becomes "a''b".
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}
	
	
	
	public static String getFileFullByOnlyFileName(BaseDataOP op,String fileNameNoPath ){
		String gpk = d.getGpkSavePath(op);
		String workPath = "temp";
		String basePath = d.addPath(gpk, workPath);
		// The bare file name is appended to the same temp folder that getUploadFile saves into.
		String fname = d.addPath(gpk, workPath + d.fgh() + fileNameNoPath);
		File fn = new File(fname);
		// The file must both exist and lie inside the temp folder, so a name like "../x.xls" that
		// resolves outside it returns null.
		if (fn.exists() && isInsideFolder(new File(basePath), fn)){
			return fname;
		}
		else{
			return null;
		}
	}
	
	//判断文件是否位于指定目录之内
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The trailing separator stops a sibling folder from matching: with base /a/temp, the
			// file /a/temp2/x fails the prefix "/a/temp/".
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			// If the paths cannot be resolved, the file is treated as outside the folder, and the
			// caller then reports it as missing.
			return false;
		}
	}
	
	
	
}
