/*
 * Reads the settings of a performance-check workflow from a menu XML file and turns them into role
 * lists, period dates and Chinese labels. The constructor picks the application type from the file
 * path and loads the XML. Instance methods read nodes under root/checkFlow, root/cnRoleSet and
 * root/time. Static helpers work out a reference date for a period type, shift dates by day
 * offsets and build labels and options, and getPeriod combines these with XML offsets into a hash
 * of dates. autoCreateCheckID uses these to insert any missing quarterly rows into workcheck for
 * the current and next year.
 */
package com.hr.workCheck;

import com.hr.dataAdmin.DataAdmin;
import com.hr.util.BaseDataOP;
import com.hr.util.DeptStrus;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.MyXml;
import com.hr.util.tab;

import java.io.File;
import java.util.Date;

/**
 * 类的用途配置年度绩效流程：考核流程的配置
 */
public class WorkCheckConfig extends BaseDataOP{
	
	public static String AppCname="绩效考核";
	public static String CheckFolder="RunWorkCheck";
	public static String AwardAppCname="奖惩管理";
	public static String AwardFolder="RunUserSzhbAward";
	public static String TrainAppCname="培训管理";
	public static String TrainFolder="RunUserSzhbTrain";
	
	public static String RSCZcn="人事领导";
	
	/**
	 * Defaults to 1. The constructor sets 2 or 3 by substring match on the path, and because the
	 * training check runs last, a path containing both folder names ends up as 3.
	 */
	private int appType=1;//1:绩效考核 2:奖惩管理 3:培训管理
	
	private MyXml menuXml=null;
	private MyHash cnRoleHash=null;
	
	/**
	 * appType is set before the existence check, and a missing file throws before menuXml is
	 * assigned; pool is handed to BaseDataOP for later queries.
	 */
	public WorkCheckConfig(Object pool,String menuXmlPath) throws Exception{
		super(pool);
		if(menuXmlPath.indexOf(WorkCheckConfig.AwardFolder)!=-1){
			appType=2;
		}
		if(menuXmlPath.indexOf(WorkCheckConfig.TrainFolder)!=-1){
			appType=3;
		}
		File fn=new File(menuXmlPath);
		if(!fn.exists()){
			throw new Exception("menu.xml 文件不存在！！ ");
		}
		menuXml=new MyXml(fn);
	}
	
	public int getBGSdeptID(){
		// A positive BGSID in the XML wins. Otherwise the department named BGSCN is searched among
		// departments on floor firstfloorOfDept minus one.
		int BGSID=IncString.formatInt(menuXml.getNodeInfo("root/checkFlow/BGSID", null));
		if(BGSID>0)return BGSID;
		String bgsCN=menuXml.getNodeInfo("root/checkFlow/BGSCN", null);
		int floor=IncString.formatInt(menuXml.getNodeInfo("root/checkFlow/firstfloorOfDept", null));
		floor--;
		DeptStrus strus=new DeptStrus(this.getCurPool());
		String ids=strus.getDeptIdsFloor(floor);
		String sql="select id from "+tab.get("deptInfo", "RunAdmin")+" where id in("+ids+") and name='"+bgsCN+"'";
		BGSID=IncString.formatInt(this.querySingleData(sql));
		return BGSID;
	}
	
	
	/**
	 * 获得被考核的对象
	 * @param role
	 * @return
	 * @throws Exception
	 */
	public String[] getBeenCheck(int role)throws Exception{
		// Reads the comma-separated list under root/checkFlow/role<role>/been; for example, role 3
		// reads role3/been.
		String been=menuXml.getNodeInfo("root/checkFlow/role"+role+"/been", null);
		return Md5.split(been, ",");
	}
	
	/**
	 * 获得考核对象
	 * @param role
	 * @return
	 * @throws Exception
	 */
	public String[] getCheckObject(int role)throws Exception{
		String checkObj=menuXml.getNodeInfo("root/checkFlow/role"+role+"/checkObject", null);
		return Md5.split(checkObj, ",");
	}
	
	/**
	 * 根据角色ID获得中文
	 * @param roleID
	 * @return
	 */
	public String getCnameOfRole(int roleID){
		// Built on the first call and cached. Each child row is stored with column 1 as key and
		// column 0 as value, so a role ID looks up its name.
		if(this.cnRoleHash==null){
			cnRoleHash=new MyHash();
			String [][]arr=menuXml.ChildNodeAndValueArr("root/cnRoleSet");
			if(arr != null){
				for(int i=0;i<arr.length;i++){
					cnRoleHash.set(arr[i][1], arr[i][0]);
				}
			}
		}
		return cnRoleHash.get(roleID+"");
	}
	
	/**
	 * 返回需要显示的行政角色
	 * @return
	 */
	public String[][] getIsDisplayRole(){
		String [][]arr=null;
		arr=menuXml.ChildNodeAttriAndValue("root/cnRoleSet","displayID");
		return arr;
	}
	
	public String[][] getIsDisplayRoleIsDisplay(){
		// Takes each child of cnRoleSet with its roleID attribute.
		String[][] arr=menuXml.ChildNodeAttriAndValue("root/cnRoleSet","roleID");
		
		String[][] returnA=null;
	
		if(arr != null){
			MyList li=new MyList();
			for(int i=0;i<arr.length;i++){
				int role=IncString.formatInt(arr[i][1]);
				// Only rows whose roleID parses to a positive number are kept; the result is null
				// when the XML gives no rows.
				if(role>0){
					li.set(arr[i][0], role+"");
				}
			}
			returnA=li.getArr();
		}
		return returnA;
	}
	
	/**
	 * 尚未实现，始终返回false
	 * @param step
	 * @param periodType
	 * @return
	 */
	public static boolean getIsCan(int step,int periodType){
		// Reads the current date but ignores it; the result is always false.
		Md5.getCurDate();
		return false;
	}
	
	/**
	 * 获得默认考核年
	 * @param periodType
	 * @return
	 */
	public static int[] geDateForReferTo(int periodType){
		// Today's year, month and day are fed to the two-argument overload.
		int year=IncString.formatInt(Md5.date("yyyy"));
		int month=IncString.formatInt(Md5.date("MM"));
		int day=IncString.formatInt(Md5.date("dd"));
		int []dateArr=new int[3];
		dateArr[0]=year;
		dateArr[1]=month;
		dateArr[2]=day;
		return geDateForReferTo(periodType,dateArr);
	}
	
	/**
	 * Returns [year, month, 1, index, checknd], where checknd starts as the input year and changes
	 * only in the quarterly January case. An unknown periodType leaves year and month unchanged
	 * with index -1.
	 */
	public static int[] geDateForReferTo(int periodType,int[] dateArr){
		int year=dateArr[0];
		int month=dateArr[1];
		int day=dateArr[2];
		int checknd=year;
		int index=-1;
		int []iArr=new int[5];
		
		int begin=-1;
		int posi=-1;
		if(periodType==1){//月
			if(day>15){//超过15天属于下一月
				month=month+1;
			}
			if(month>12){
				year++;
				month=1;
			}
			index=month;
		}else if(periodType==2){//季度
			// begin is i when the month opens quarter i, else i+1. Month 5 gives begin 2, so month
			// 7 and index 2; month 4 gives begin 1; month 11 gives begin 4, so next January with
			// index 4.
			for(int i=0;i<4;i++){//计算属于那个季度
				int firstM=i*3+1;
				int nextJdM=(i+1)*3+1;
				if(month>=firstM&&month<nextJdM){
					if(month==firstM){
						begin=i;
					}else{
						begin=i+1;
					}
				}
			}
			
			if(begin==4){
				year++;
				month=1;
				index=4;
			}else if(begin==0){//属于上一年第四季度的考核 跨年
				index=4;
				month=1;
				checknd--;
			}else{
				month=(begin)*3+1;
				index=begin;
			}
		}else if(periodType==3){//年
			// After March the reference moves to next year and index equals that year; 2024-05-01
			// gives [2025,1,1,2025,2024].
			if(month>3){
				year++;
			}
			month=1;
			index=year;
		}else if(periodType==4){//半年
			// Months 4–7 give June with index 2; months 1–3 give January with index 1; months 8–12
			// give January of next year with index 1.
			if(month>3&&month<8){
				month=6;
			}else if(month<=3){
				month=1;
			}else if(month>=8){
				month=1;
				year++;
			}
			if(month==6){//下半年
				index=2;
			}else{
				index=1;//上半年
			}
		}
		iArr[0]=year;
		iArr[1]=month;
		iArr[2]=1;
		iArr[3]=index;
		iArr[4]=checknd;
		return iArr;
	}
	
	/**
	 * 根据前 后多少天返回对应的时间
	 * @param days 如果参考时间前 此时为负值,否则为正值
	 * @param ReferDateArr  参考时间
	 * @return
	 */
	public static Date getLimitedTime(int days,int []ReferDateArr){
		// Builds an unpadded string such as 2024-7-1 and parses it with the yyyy-MM-dd pattern.
		String s_date=ReferDateArr[0]+"-"+ReferDateArr[1]+"-"+ReferDateArr[2];
		return getLimitedTime(days,Md5.formatDate(s_date, "yyyy-MM-dd"));
	}
	
	public static Date getLimitedTime(int days,Date ReferToDate){
		// A negative offset is turned into a positive count with direction "before": -10 from
		// 2024-07-01 gives 2024-06-21. Zero counts as "after" with no shift.
		String sign="after";
		if(days<0){//在参考时间之前
			sign="before";
			days=0-days;
		}
		return Md5.getDate(ReferToDate,days,"day",sign);
	}
	
	/**
	 * 返回周期类型
	 * @param months
	 * @return
	 */
	public static int getPeriodType(int months){
		// Maps 1, 3, 12 and 6 months to types 1–4; any other value falls back to 1.
		int type=1;
		if(months==1){
			type=1;
		}
		if(months==3){
			type=2;
		}
		if(months==12){
			type=3;
		}
		if(months==6){
			type=4;
		}
		
		return type;
	}
	
	/**
	 * 获得中文名称
	 * @param periodType
	 * @return
	 */
	public static String getCnSign(int periodType,int nd,int index){
		// For example, (2, 2024, 3) gives 2024年第三季度; an unknown type gives an empty string, and a
		// half-year index other than 1 counts as the second half.
		String signString="";
		if(periodType==1){
			signString=nd+"年第"+getCnOfNum(index)+"月";
		}else if(periodType==2){
			signString=nd+"年第"+WorkCheckConfig.getCnOfNum(index)+"季度";
		}else if(periodType==3){
			signString=nd+"年";
		}else if(periodType==4){
			if(index==1){
				signString=nd+"年上半年";
			}else{
				signString=nd+"年下半年";
			}
		}
		return signString;
	}
	
	public static String getCnOfNum(int num){
		// The table is rebuilt on every call and covers only 1–12.
		MyHash hash=new MyHash();
		hash.set("1", "一");
		hash.set("2", "二");
		hash.set("3", "三");
		hash.set("4", "四");
		hash.set("5", "五");
		hash.set("6", "六");
		hash.set("7", "七");
		hash.set("8", "八");
		hash.set("9", "九");
		hash.set("10", "十");
		hash.set("11", "十一");
		hash.set("12", "十二");
		
		return hash.get(num+"");
	}
	
	/**
	 * 获得周期选项
	 * @param periodType
	 * @param val
	 * @return
	 */
	public static String getOption(int periodType,String val){
		// Rows are [number, label]; the yearly type passes a null array to getOptions.
		String [][]arr=null;
		if(periodType==1){
			arr=new String[12][2];
			for(int i=0;i<12;i++){
				int j=i+1;
				arr[i][0]=j+"";
				arr[i][1]="第"+WorkCheckConfig.getCnOfNum(j)+"月";
			}
		}else if(periodType==2){
			arr=new String[4][2];
			for(int i=0;i<4;i++){
				int j=i+1;
				arr[i][0]=j+"";
				arr[i][1]="第"+WorkCheckConfig.getCnOfNum(j)+"季度";
			}
		}else if(periodType==3){
			arr=null;
		}else if(periodType==4){
			arr=new String[][]{
				{"1","上半年"},{"2","下半年"}
			};
		}
		return IncString.getOptions(arr, val, 0, 1);
	}
	
	/**
	 * periodType is not used. A positive DeptID filters by department, otherwise by user.
	 */
	public static int isScoreAdded(int periodType,int nd,int sortnum,int userid,int DeptID,Object pool){
		String sql="select id from workCheckScoreAdd where nd="+nd+
							" and sortnum="+sortnum;
		if(DeptID>0){
			sql+=" and deptid="+DeptID;
		}else{
			sql+=" and userid="+userid;
		}
		return IncString.formatInt(new BaseDataOP(pool).querySingleData(sql));
	}
	
	/**
	 * 是否已经添加总结
	 * @param periodType
	 * @param nd
	 * @param sortnum
	 * @param userid
	 * @param DeptID
	 * @param pool
	 * @return
	 */
	public static int isReportAdded(int periodType,int nd,int sortnum,int userid,int DeptID,Object pool){
		String sql="select id from WorkCheckReport where nd="+nd+
					" and sortnum="+sortnum;
		if(DeptID>0){//如果为部门
			sql+=" and deptid="+DeptID;
		}else{
			// deptid<=0 keeps a user's own reports apart from department reports.
			sql+=" and userid="+userid+" and deptid<=0";
		}
		return IncString.formatInt(new BaseDataOP(pool).querySingleData(sql));
	}
	
	/**
	 * 获得本年期限的起止
	 * @param parentNode
	 * @return
	 */
	public MyHash getPeriod(String parentNode){
		// Derives the period type from the node's periodmonths attribute and uses today's
		// reference date for it.
		int periodmonths=IncString.formatInt(menuXml.getNodeInfo(parentNode, "periodmonths"));
		int PeriodType=WorkCheckConfig.getPeriodType(periodmonths);
		int []referDate=geDateForReferTo(PeriodType);
		return getPeriod(parentNode,referDate);
	}
	
	/**
	 * writebegin, alertday, writeend and countday are day offsets from referDate. "count" is set
	 * only for a positive countday, and "checkyear" only when the array has a fifth element, which
	 * getBeginAndEndDate does not pass.
	 */
	public MyHash getPeriod(String parentNode,int []referDate){
		MyHash hash=new MyHash();
		if(referDate==null){
			return null;
		}
		String cname=menuXml.getNodeInfo(parentNode, "periodname");
		int periodmonths=IncString.formatInt(menuXml.getNodeInfo(parentNode, "periodmonths"));
		int PeriodType=WorkCheckConfig.getPeriodType(periodmonths);
		
		int beginDays=IncString.formatInt(menuXml.getNodeInfo(parentNode, "writebegin"));
		String s_begin=Md5.formatDate(WorkCheckConfig.getLimitedTime(beginDays, referDate), "yyyy-MM-dd");
		
		int alertDays=IncString.formatInt(menuXml.getNodeInfo(parentNode, "alertday"));
		String s_alert=Md5.formatDate(WorkCheckConfig.getLimitedTime(alertDays, referDate), "yyyy-MM-dd");
		
		int endDays=IncString.formatInt(menuXml.getNodeInfo(parentNode, "writeend"));
		String s_end=Md5.formatDate(WorkCheckConfig.getLimitedTime(endDays, referDate), "yyyy-MM-dd");
		
		int countDays=IncString.formatInt(menuXml.getNodeInfo(parentNode, "countday"));
		
		if(countDays>0){
			String s_count=Md5.formatDate(WorkCheckConfig.getLimitedTime(countDays, referDate), "yyyy-MM-dd");
			hash.set("count", s_count);
		}
		hash.set("cname", cname);
		hash.set("periodtype", PeriodType+"");
		hash.set("begin", s_begin);
		hash.set("alert", s_alert);
		hash.set("end", s_end);
		hash.set("refer", referDate[0]+"-"+referDate[1]+"-"+referDate[2]);
		
		hash.set("index", referDate[3]+"");
		hash.set("year", referDate[0]+"");//参考年份
		if(referDate.length>=5){
			hash.set("checkyear", referDate[4]+"");//考核年份
		}
		return hash;
	}
	
	/**
	 * Returns 1 if the date is after the current date, -1 if before, and 0 if equal.
	 */
	public static int isMoreCurDay(String dateString){
		Date his=Md5.formatDate(dateString, "yyyy-MM-dd");
		Date cur=Md5.getCurDate();
		int isMore=0;
		if(his.compareTo(cur)>0){
			isMore=1;
		}
		if(his.compareTo(cur)<0){
			isMore=-1;
		}
		return isMore;
	}
	
	/**
	 * Only quarters produce a hash; other types return null. Quarter k is referred to the first
	 * day of the next quarter, so quarter 4 of 2024 uses 2025-01-01, read against
	 * root/time/period2.
	 */
	public MyHash getBeginAndEndDate(int periodtype,int nd,int sortnum){
		MyHash hash=null;
		if(periodtype==1){//月
			
		}else if(periodtype==2){//季度
			int month=1;
			if(sortnum==1){
				month=4;
			}else if(sortnum==2){
				month=7;
			}else if(sortnum==3){
				month=10;
			}else if(sortnum==4){
				nd++;
				month=1;
			}
			int []arr=new int[4];
			arr[0]=nd;
			arr[1]=month;
			arr[2]=1;
			arr[3]=sortnum;
			hash=this.getPeriod("root/time/period"+periodtype,arr);
		}
		
		return hash;
	}
	
	/**
	 * 自动创建workcheck数据
	 * @param checkTabXmlFile  RunWorkCheck/check.xml
	 * @throws Exception
	 */
	public void autoCreateCheckID(String checkTabXmlFile) throws Exception{
		// For each of the two years, a quarter is inserted only when no workcheck row has the same
		// nd and sortnum. li is reused across quarters, so keys set for an earlier quarter stay
		// unless overwritten.
		DataAdmin da=new DataAdmin(checkTabXmlFile,this.getCurPool());
		int CurYear=IncString.formatInt(Md5.date("yyyy"));
		int nextYear=CurYear+1;
		int periodtype=2;//2:季度
		for(int i=CurYear;i<=nextYear;i++){
			MyList li=new MyList();
			li.set("H_periodtype", periodtype+"");
			li.set("H_nd",i+"");
			for(int k=1;k<=4;k++){
				String sql="select id from workcheck where nd="+i+" and sortnum="+k;
				if(this.querySingleData(sql)==null){
					li.set("H_sortnum", k+"");
					String cname=getCnSign(periodtype,i,k);
					MyHash time=getBeginAndEndDate(periodtype,i,k);
					String s_begin=time.get("begin");
					String s_alert=time.get("alert");
					String s_end=time.get("end");
					
					li.set("H_name", cname);
					li.set("H_begindate", s_begin);
					li.set("H_alertdate", s_alert);
					li.set("H_enddate", s_end);
					String s_count=time.get("count");
					if(!s_count.equals("")){
						li.set("H_countdate", s_count);
					}
					
					da.insert(li);
				}
			}
		}
	}
	
	public static int getPeriodType(int nd,int sortnum,Object pool){
		String sql="select periodtype from workcheck where nd="+nd+" and sortnum="+sortnum;
		// formatNull is given 2, the quarterly type, as the fallback for the query result.
		return IncString.formatNull(new BaseDataOP(pool).querySingleData(sql), 2);
	}
	
	public static int getPeriodType(int checkid,Object pool){
		String sql="select periodtype from workcheck where id="+checkid;
		// Same fallback of 2 as the overload above, looked up by check ID instead.
		return IncString.formatNull(new BaseDataOP(pool).querySingleData(sql), 2);
	}
	
	public boolean isSecondDept(int deptid){
		int firstfloor=IncString.formatInt(menuXml.getNodeInfo("root/checkFlow/firstfloorOfDept", null));
		DeptStrus strus=new DeptStrus(this.getCurPool());
		int hisdeptid=strus.getFloorOfDept(deptid);
		// A department counts as second level when its floor plus one equals firstfloorOfDept.
		if(++hisdeptid==firstfloor){
			return true;
		}
		return false;
	}
	
	public static void main(String []args)throws Exception{
		// Runs with a null pool; getPeriod reads only the XML and the current date, so no database
		// is touched.
		WorkCheckConfig config=new WorkCheckConfig(null,"D:\\webserver\\webapps\\ROOT\\RunWorkCheck\\menu.xml");
		
		MyHash timHash=config.getPeriod("root/checkFlow/workreportperiod");
		String begin=timHash.get("begin");
		String end=timHash.get("end");
		System.out.println("begin="+begin+";end="+end);
	}

}
