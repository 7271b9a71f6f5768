/*
 * Fills a per-organization monthly bonus summary workbook. The constructor copies a template
 * workbook to a year-and-month file under the save path and opens it. initSheet then finds the
 * Chinese header row, the English header row and the first data row, and maps each organization
 * code in the code column to its row. writeMonthSum queries the database for each mapped code and
 * writes head count, bonus head count and bonus total into columns found by their Chinese header
 * name; importData and setFDLFZ write other cells. Nothing reaches the file until close saves it,
 * and the static getExcel and deleteData work on the saved file by path only.
 */
package com.hr.hrm.salary;

import com.hr.hrm.HrmVar;
import com.hr.hrm.data.ImportToSet;
import com.hr.hrm.excel.ReadJxl;
import com.hr.hrm.excel.WriteJxl;
import com.hr.io.BinaryIO;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.DownFile;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Sheet;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/*
 * 这个类只用于根据机构CODE统计月奖金数据.
 */
public class MonthJJSum{
	/**
	 * The constructor overwrites these defaults; curMonth is used unpadded in the SQL monthFlag
	 * filter.
	 */
	int curYear=IncString.formatInt(Md5.date("yyyy"));
	int curMonth=1;
	Object curPool=null;
	String gpk=null;
	String excelFile=null;
	String templeFile=null;
	MyHash ALLManCount=new MyHash();
	MyHash JJmanCount=new MyHash();
	MyHash rateSum=new MyHash();
	
	/**
	 * Maps Chinese header text to its column index, held as a string. It is replaced only when
	 * checkHeaderRow accepts a Chinese row, and every column lookup goes through it.
	 */
	MyList cnHash=null;
	MyList jgdmToRow=null;	// 机构代码到报表数据行的对应表:<String Jgdm,int row>	
	
	String[] cnArr=null;
	String[] enArr=null;
	/**
	 * Rows start at 0, 1 and 2, and initSheet moves them down by one when the headers sit one row
	 * lower.
	 */
	int cnRow=0;
	int enRow=1;
	int dataRow=2;  //数据开始行
	
	/**
	 * Row count of the sheet; the data loops run from dataRow up to totalRow minus one.
	 */
	int totalRow=0;	//统计行数
	
	Sheet sheet=null;
	WriteJxl wJ=null;
	WritableSheet wsheet=null;
	WritableWorkbook wworkbok=null;
	
	/**
	 * Keeps the three rows consecutive: a Chinese row at 1 puts the English row at 2 and the data
	 * at 3.
	 */
	private void setHeaderRows(int curCnRow){
		//设置标题行的值，中文行，英文行，数据起始行。 
		cnRow=curCnRow;
		enRow=cnRow+1;
		dataRow=enRow+1;
	}
	
	/**
	 * 删除月奖金汇总的数据
	 * @param nd int,年
	 * @param month int,月
	 * @param pool Object,连接池
	 * @throws Exception 出错时抛出异常.异常信息中包含错误信息
	 */
	public static void deleteData(int nd,int month,Object pool)throws Exception{
		//将月填充成两位数.
		String s_month=month+"";
		// Month 3 becomes "03", so the name matches the one the constructor and getExcel build;
		// months of 10 or more stay as they are.
		if(s_month.length()<2)
			s_month="0"+s_month;

		String gpk=d.getGpkSavePath( new BaseDataOP(pool));
		String excel=d.addPath(gpk,"monthJJ"+d.fgh()+"JJ"+nd+s_month+".xls");

		File ex=new File(excel);
		// A missing file is not an error, and the result of the delete is not checked.
		if(ex.exists())
			ex.delete();
	}
	
	/**
	 * 月统计构造方法 ，初始化操作。可以用new ，也可以先调用汇总方法 writeMonthSum()后调用getExcel()
	 * @param nd int,年
	 * @param month int,月
	 * @param pool Object,连接池
	 * @exception Exception  初始化失败时抛出异常.异常信息中包含错误信息
	 */
	public MonthJJSum(int nd,int month,Object pool)throws Exception{
		//以下代码初始化参数.
		curYear=nd;
		curMonth=month;
		curPool=pool;

		//将月填充成两位数.
		String s_month=month+"";
		if(s_month.length()<2)
			s_month="0"+s_month;
		// The template and the monthly file both live under this save path, and the template must
		// exist before anything else is done.
		gpk=d.getGpkSavePath( new BaseDataOP(pool));
		templeFile=d.addPath(gpk,"monthJJ"+d.fgh()+"temple.xls");
		//判断模板文件是否存在
		if(!new File(templeFile).exists())
			throw new Exception(templeFile+"模板文件不存在！！！ ");
		
		excelFile=d.addPath(gpk,"monthJJ"+d.fgh()+"JJ"+nd+s_month+".xls");

		// An existing monthly file is reused, so earlier writes for the same month stay unless a
		// later write replaces those cells.
		copyTemplateIfMissing();
		
		try{
			wJ=new WriteJxl(excelFile);
			initSheet();
		}catch(Exception ex){
			// The workbook is closed before rethrowing because a caller never gets an object to
			// close when the constructor throws.
			if(wJ!=null) wJ.close();
			wJ=null;
			throw ex;
		}
	}
	
	/**
	 * 设置份子钱,写入每一个机构的数据行.
	 * @param parm String,如果是0.0 ,则抛出异常.
	 * @throws Exception 出错时抛出异常 
	 */
	public void setFDLFZ(String parm)throws Exception{
		// A value that formats to 0 is rejected, including one that falls back to the 0.0 default.
		double dou=IncString.formatDouble(parm,0.0);
		if(dou==0)
			throw new Exception(HrmVar.FDLFZ+"设置错误!! ");
		int col=cnHash.get(HrmVar.FDLFZ,-1);
		
		// The same value goes into every data row, including rows that have no organization code.
		for(int i=dataRow;i<totalRow;i++){
			wJ.writeNum(i,col,parm);
		}
	}
	
	/** 获取份子钱的金额.
	 * @return double,返回份子钱的数量。-1表示没有该列
	 */
	public double getFDLFZ(){
		// Reads the value back from the first data row only, since setFDLFZ writes one value to
		// all rows. A read failure gives 0 and a missing column gives -1.
		int col=cnHash.get(HrmVar.FDLFZ,-1);
		if(col<0) return -1;
		double returnDouble=0;
		try{
			String[] headers=wJ.getHeaders(dataRow);
			returnDouble=IncString.formatDouble(headers[col]);
		}catch(Exception ex){}
		return returnDouble;
	}
	
	/**
	 * 汇总该月所有的奖金
	 * @exception Exception 汇总失败时抛出异常.异常信息中包含错误信息
	 */
	public void writeMonthSum()throws Exception{
		// Each entry holds code, total staff, bonus staff and bonus total; an entry stays null
		// when its code has no department.
		String[][] data=buildMonthData();
		if(data!=null){
			for(int i=0;i<data.length;i++){
				String code=data[i][0];
				String totalMan=data[i][1];
				String jjMan=data[i][2];
				String jjSum=data[i][3];
				// A row whose write fails, including a null entry, is skipped without notice. The
				// bonus total goes into the column headed HrmVar.jjrate.
				try{
					int userRow=IncString.formatInt(jgdmToRow.get(code,""));
					wJ.writeNum(userRow,cnHash.get(HrmVar.deptTotal,0),totalMan);
					wJ.writeNum(userRow,cnHash.get(HrmVar.jjCount,0),jjMan);
					wJ.writeNum(userRow,cnHash.get(HrmVar.jjrate,0),jjSum);
				}catch(Exception ex){
				}
			}
		}
	}
	
	//工具方法.
	//初始化控件属性
	private void initSheet()throws Exception{
		wsheet=wJ.getWritableSheet();
		wworkbok=wJ.getWritableWorkbook();
		totalRow=wsheet.getRows();
		if(totalRow<1) throw new Exception("模板错误！！ ");
		
		//获取中文行.
		cnArr=wJ.getHeaders(cnRow);
		if(!checkHeaderRow(cnArr,"中文字段")){
			cnRow+=1;
			cnArr=wJ.getHeaders(cnRow);
			if(!checkHeaderRow(cnArr,"中文字段")){
				throw new Exception("模板(中文字段)格式错误！！ ");
			}else setHeaderRows(cnRow);
		}
		enArr=wJ.getHeaders(enRow);
		// The English row is checked on its own, so it may sit one row below where the Chinese row
		// puts it, and dataRow moves with it.
		if(!checkHeaderRow(enArr,"英文字段")){
			enRow+=1;
			dataRow+=1;
			enArr=wJ.getHeaders(enRow);
			if(!checkHeaderRow(enArr,"英文字段")){
				throw new Exception("模板(英文字段)格式错误！！ ");
			}
		}
		
		//初始化机构代码到报表数据行号的对应关系jgdmToRow
		jgdmToRow=new MyList();
		// The code column is found by its Chinese header. Each non-empty code cell, normalized by
		// getIntString, is mapped to its row number.
		int col=IncString.formatInt(cnHash.get(HrmVar.deptPrimaryKey,""));
		if(col<0) throw new Exception("模板(机构代码)格式错误！！ ");
		
		for(int i=dataRow;i<totalRow;i++){
			String[] arr=wJ.getHeaders(i);
			//取得机构代码
			String jgdm=arr[col];
			jgdm=WriteJxl.getIntString(jgdm);
			if(!(jgdm==null || jgdm.trim().equals("")))
				jgdmToRow.set(jgdm,i+"");
		}
	}
	//获取必须有输入的字段用,号分隔,字符串中的数据表示对应enArr在数组中的下标
	 private String getRequiredColumns(){
		// Columns whose English header contains "*" are the importable ones: headers
		// {"a","b*","c","d*"} give "1,3".
		String colstr="";
		if(enArr!=null){
			for(int i=0;i<enArr.length;i++){
				String tempS=enArr[i];
				if(tempS!=null && tempS.indexOf("*")!=-1){
					if(colstr.equals(""))
						colstr=i+"";
					else
						colstr+=","+i;
				}
			}
		}
		return colstr;
	}
	
	
	/**
	 * <p>导入每个部门的全部统计数据</p>
	 * 说明：<p>上传文件的数据行必须与报表中机构代码所在的行一致</p> 
	 */
	public void importData(HttpServletRequest request,HttpServletResponse response)throws Exception{
		
		String cols=getRequiredColumns();
		String[] colArr=Md5.split(cols,",");
		if(colArr==null)
			throw new Exception("没有可导入的数据字段"); 
		
		//导入上传文件
		ImportToSet ip=new ImportToSet(this.curPool,1);
		// The upload is opened here and closed on any failure, because the finally block below
		// covers only the copy loop.
		String uploadFile=ip.getUploadFile(request,response);

		ReadJxl rjx=null;
		try{
			rjx=new ReadJxl(uploadFile);
			if(rjx.getRowCount()<1)
				throw new Exception("没有可处理的数据,上载的文件可能有错"); 
		}catch(Exception ex){
			if(rjx!=null)
				rjx.close();
			throw ex;
		}
		
		//取出所有的部门 对应行的映射.
		String[][] deptArr=jgdmToRow.getArr();
		try{
			if(deptArr==null){
				throw new Exception("没有可处理的数据"); 
			}
			for(int i=0;i<deptArr.length;i++){
				String code=deptArr[i][0];
				int rowNum=IncString.formatInt(deptArr[i][1]);
				int jgdmColNum=cnHash.get(HrmVar.deptPrimaryKey,-1);
				if(jgdmColNum<0)
					throw new Exception(HrmVar.deptPrimaryKey+"初始化失败！！ ");
				
				try{
					// The upload is read at the same row index as the report row and copied only
					// when its code cell matches the mapped code. Rows that are shifted or
					// reordered are skipped, and errors within a row are ignored.
					String[] dataArr=rjx.getHeaders(rowNum);
					String datJgdm=WriteJxl.getIntString(dataArr[jgdmColNum]);
					if(datJgdm.equals(code)){
						for(int k=0;k<colArr.length;k++){
							int tempCol=IncString.formatInt(colArr[k]);
							String val=WriteJxl.getIntString(dataArr[tempCol]);
							wJ.writeNum(rowNum,tempCol,val);
						}
					}
				}catch(Exception e){
					
				}
			}
		}catch(Exception e){
			// Errors outside a row are logged and rethrown, and the upload is closed in every
			// case.
			Log.error(e);
			throw e;
		}
		finally{
			if(rjx!=null)
				rjx.close();
		}
	}
		
	private String[][] buildMonthData()throws Exception
	{		
		String errorInfo="";
		//存放: 机构代码, 机构人数, 奖金人数, 奖金合计
		String[][] data=(String[][])null;
		//数据检查
		if(jgdmToRow==null)
			throw new Exception("取"+HrmVar.deptPrimaryKey+"错误");
		
		String[][] allArr=jgdmToRow.getArr();
		BaseDataOP op=new BaseDataOP(curPool);
		
		// These lookups are loaded once per call: code to department id, department id to code,
		// and code to comma-separated part-time user ids.
		MyList dli=HrmVar.getJGDMtoDeptID(op);
		MyList deptForJGDM=HrmVar.getDeptIDtoJGDM(op);
		MyList JGDMtoMans=HrmVar.getAllJZManByJGDM(op);
		if(allArr!=null){
			//此处是在全部机构下循环.(按机构代码进行循环)
			int len=allArr.length;
			data=new String[len][4];
			String monthJJtab="HrmJJ"+curYear;
			
			for(int j=0;j<len;j++)
			{
				String addManSQL="";
				String code=allArr[j][0];
				
				// -2 marks a code with no department. Such codes are gathered and logged together
				// at the end instead of stopping the run.
				int deptid=dli.get(code,-2);
				if(deptid==-2)
					errorInfo+=code+"没有对应相应的机构 \r\n";
				else{
					
					//用于取得全部的子机构ID,字符串.
					String deptScope=HrmVar.getSelfAndAllChildDeptQueryStr(deptid,op); 
					
					//如果有子部门,则取各子机构代码包含的兼职人员
					String[] deptIDs = deptScope.split(",");
					String JZmans="";
					
					// A scope with one id has no children, so only this code's part-timers are
					// used. Otherwise the part-timers of every department in scope are joined and
					// the trailing comma dropped, so "4,9," becomes "4,9".
					if(deptIDs==null || deptIDs.length<=1)
					{
						JZmans = JGDMtoMans.get(code,"");
					}
					else
					{
						//存放各子部门所对应的员工ID
						StringBuffer subDeptJGDM = new StringBuffer();
						String subJGDM = "";
						String subMan = "";
						
						for(int i=0;i<deptIDs.length;i++)
						{
							subJGDM = deptForJGDM.get(deptIDs[i],"");
							subMan = JGDMtoMans.get(subJGDM,"");
							if(subMan.length()>0)
								subDeptJGDM.append(subMan).append(',');
						}
						if(subDeptJGDM.length()>1)
							JZmans = subDeptJGDM.substring(0,subDeptJGDM.length()-1);
					}
					
					// Head count covers only users whose own department is in scope; part-timers
					// are not counted here.
					String sql= "select count(distinct id) from "+tab.get("UserInfo","RunAdmin")+" where dept_ID in("+deptScope+")";
					int totalMan=IncString.formatNull(op.querySingleData(sql),0);
					
					//加入兼职人员
					if(!JZmans.equals(""))
						addManSQL=" or id in("+JZmans+")";
					
					//如果是退养.
					if(HrmVar.MyName(deptid,HrmVar.DeptNameType,op).indexOf("退养")!=-1)
					{
						JZmans=HrmVar.getDeptUseridForJZStr(op,deptid);
						//退养机构排除兼职人员
						if(JZmans.length()>0)
							addManSQL=" and id not in("+JZmans+")";
					}
					
					//以下语句用于查询个部门的所有jj .
					sql= "select userid,moneyValue from "+tab.get(monthJJtab,"RunInfo")+" where itemCname='"+HrmVar.tjAndmanKey+"' and monthFlag='"+curMonth+"' and userid in(select id from "+tab.get("UserInfo","RunAdmin")+" where (dept_ID in("+deptScope+") "+addManSQL+")) and moneyValue>0.00 ";
					String[][] deptJJ=op.queryRowAndCol(sql);
					if(deptJJ==null)
						deptJJ=new String[0][0];
					
					//数据校验: 退养机构中不应存在奖金。
					if(deptJJ.length>0 && HrmVar.MyName(deptid,HrmVar.DeptNameType,op).indexOf("退养")!=-1){
						String Error="以下的退养人员存在奖金，但又不是返聘的，请检查个人奖金的设置和所属班组代码的设置:<br>";
						for(int i=0;i<deptJJ.length;i++){
							Error+=HrmVar.MyName(IncString.formatInt(deptJJ[i][0]),HrmVar.UserNameType,op)+"<br>";
						}
						throw new Exception(Error);
					}
					
					double sum=sumMoney(deptJJ);
					data[j][0]=code;
					data[j][1]=totalMan+"";
					// Bonus head count is the number of rows the bonus query returned.
					data[j][2]=deptJJ.length+"";
					data[j][3]=sum+"";
				}				
			}
		}
		if(!errorInfo.equals(""))
			Log.error(new Exception(errorInfo));
		return data;
	}
	
	/**
	 * Unparsable amounts count as 0.0, so rows {"5","100.5"} and {"7","abc"} sum to 100.5.
	 */
	private double sumMoney(String[][] arr){
		if(arr==null) return 0.0;
		double sum=0;
		for(int j=0;j<arr.length;j++){
			String moneyValue=arr[j][1];
			double dou=IncString.formatDouble(moneyValue,0.0);
			sum+=dou;
		}
		return sum;
	}
	
	/** 检查头标题有没有我们需要的东西.主要验证中文行和英文行有没有设置正确.
	 * @param arr String[] 要进行检测的数组.
	 * @param what 要检测什么行.其中有 中文字段 英文字段 数据字段
	 * @return boolean ,返回检测结果的真与否.true表示行初始化正确
	 */
	private boolean checkHeaderRow(String[] arr,String what){
		// A Chinese row passes when a cell trims to "应发数", and only then is its header map kept.
		// An English row passes when a cell trims to HrmVar.enKey, and any other kind of row
		// returns false.
		if(arr==null) return false;
		boolean isHe=false;
		if(what.equals("中文字段")){
			//中文行须含有"应发数",检测通过时记录字段名到列号的对应.
			MyList cnTempHash=new MyList();
			for(int i=0;i<arr.length;i++){
				String tempS=arr[i];
				if(!(tempS==null || tempS.trim().equals(""))){
					if(tempS.trim().equals("应发数"))
						isHe=true;
					cnTempHash.set(tempS,i+"");
				}
			}
			if(isHe) cnHash=cnTempHash;
		}
		else if(what.equals("英文字段")){
			//英文行须含有HrmVar.enKey.
			for(int i=0;i<arr.length;i++){
				String tempS=arr[i];
				if(!(tempS==null || tempS.trim().equals(""))){
					if(tempS.trim().equals(HrmVar.enKey))
						isHe=true;
				}
			}
		}
		else if(what.equals("数据字段")){
		}
		return isHe;
	}
	
	private void copyTemplateIfMissing()throws Exception{
		File jj=new File(excelFile);
		if(!jj.exists()){
			//模板文件是否存在
			File fn=new File(templeFile);
			if(!fn.exists()){
				throw new Exception("模板文件不存在！！！ ");
			}
			BinaryIO.copy(templeFile,excelFile); //生成本月的模板.
		}				
	}
	
	/**
	 * 获取汇总好的excel，以流的形式给客户。在服务器上一定要调用汇总方法 writeMonthSum()后调用
	 * @param nd int,年
	 * @param month int,月
	 * @param pool Object,连接池
	 * @param request HttpServletRequest jsp/servlet对像
	 * @param response HttpServletResponse jsp/servlet对像
	 */
	public static void getExcel(int nd,int month,Object pool,HttpServletRequest request,HttpServletResponse response){
		
		String s_month=month+"";
		if(s_month.length()<2)
			s_month="0"+s_month;
		
		BaseDataOP op=new BaseDataOP(pool);
		String gpk=d.getGpkSavePath(op);
		String excelFile=d.addPath(gpk,"monthJJ"+d.fgh()+"JJ"+nd+s_month+".xls");

		File fn=new File(excelFile);
		
		// The download name uses the unpadded month. Nothing is sent when the monthly file is
		// absent, so writeMonthSum and close must run first.
		String realName=nd+"年"+month+"月奖金统计数据.xls";
		if(fn.exists())
			new DownFile().downHttpFile(excelFile,request,response,realName);
	}
	
	/**
	 * 关闭MonthJJSum对像。在用完后，务必调用此方法进行资源的释放。该操作会保存数据
	 */
	public void close(){
		if(wJ!=null){
			try{
				// Data reaches disk only here, so close must be called after writing. Save errors
				// are logged.
				wJ.save();
			}catch(Exception ex){
				Log.error(ex);
			}
			// Closing is tried even when saving failed, and errors from close are ignored.
			try{
				wJ.close();
			}catch(Exception ex){
				
			}
		}
	}
	
	/**
	 * Runs one summary from start to finish for a fixed year and month. The object is closed, and
	 * so saved, even when the summary throws.
	 */
	public static void main(String[] args) throws Exception{
		MonthJJSum monthJJSum1=null;
			try{
		 		Object pool = ConnectionPool.getPool();
		 		monthJJSum1=new MonthJJSum(2006,10,pool);
		 		monthJJSum1.writeMonthSum();
		 	}catch(Exception ex){
		 		ex.printStackTrace();
		 	}
		 	if(monthJJSum1!=null) monthJJSum1.close();
	}
}
