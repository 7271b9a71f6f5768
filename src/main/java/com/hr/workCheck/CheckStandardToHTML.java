/*
 * Defines the three scoring-result tables as column arrays and creates any that are missing on
 * construction. It then reads and writes appraisal scores through SQL strings run by the inherited
 * query helpers. saveGradeValues takes a form post and writes or reuses one basic row. It then
 * queues per-item rows, per-category totals and the weighted overall score in one transaction.
 * getCheckGradeInfo reads those rows back into hashes keyed by column name and by
 * "grade_<type>_<standard>". Other methods fetch categories, standards, a user's posts, department
 * bonus and deduction rows and work reports.
 */
package com.hr.workCheck;

import com.hr.basic.Parm;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.Trans;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Title: 基础数据操作,如建表,创建基础数据</p>
 */

public class CheckStandardToHTML extends BaseDataOP{
  //考评管理结果,基本信息表
  public static String[][] WorkCheckGradeBasic={
    {"objid",Constants.fieldTypeNumber,"9","0","1"},
    {"checkid",Constants.fieldTypeNumber,"9","0","0"},
    {"deptid",Constants.fieldTypeNumber,"9","0","0"},
    {"deptname","varchar","50","0","0"},
    {"userid",Constants.fieldTypeNumber,"9","0","0"},
    {"username","varchar","50","0","0"},
    {"postid",Constants.fieldTypeNumber,"9","0","0"},
    {"postname","varchar","50","0","0"},
    {"checkroleid",Constants.fieldTypeNumber,"9","0","0"},
    {"checkcycle","varchar","50","0","0"},
    {"cycledate","varchar","50","0","0"},
    {"currcycledate","varchar","50","0","0"},
    {"wirteuserid",Constants.fieldTypeNumber,"9","0","0"},
    {"wirteroleid",Constants.fieldTypeNumber,"9","0","0"},
    {"gradevalue",Constants.fieldTypeNumber,"9,2","0","0"},
    {"wirtedate","varchar","50","0","0"},
    {"lastmodifyuser",Constants.fieldTypeNumber,"9","1","0"},
    {"lastmodifydate","varchar","50","1","0"},
  };

    //考评管理结果,保存每项标准值列表
  public static String[][] WorkCheckGradeListVals={
    {"basicid",Constants.fieldTypeNumber,"9","0","1"},
    {"checkid",Constants.fieldTypeNumber,"9","0","0"},
    {"standardtypeid",Constants.fieldTypeNumber,"9","0","0"},
    {"standardid",Constants.fieldTypeNumber,"9","0","1"},
    {"gradevalue",Constants.fieldTypeNumber,"9,2","0","0"},
  };

  //考评管理结果,保存每个分类标准值列表
  public static String[][] WorkCheckGradeTypeVals={
    {"basicid",Constants.fieldTypeNumber,"9","0","1"},
    {"checkid",Constants.fieldTypeNumber,"9","0","0"},
    {"standardtypeid",Constants.fieldTypeNumber,"9","0","1"},
    {"gradevalue",Constants.fieldTypeNumber,"9,2","0","0"},
  };




  /**
   * Each table gets a CREATE statement built from its column array only when ifExistsTab reports
   * it absent, so constructing the class again leaves existing tables and their data alone.
   */
  public CheckStandardToHTML(Object pool){
    super(pool);

    String sql=null;
    if(!ifExistsTab("WorkCheckGradeBasic")){
      sql=Constants.BuildCreateTabSql("WorkCheckGradeBasic",WorkCheckGradeBasic);
      this.ExecSql(sql);
    }

    if(!ifExistsTab("WorkCheckGradeTypeVals")){
      sql=Constants.BuildCreateTabSql("WorkCheckGradeTypeVals",WorkCheckGradeTypeVals);
      this.ExecSql(sql);
    }

    if(!ifExistsTab("WorkCheckGradeListVals")){
      sql=Constants.BuildCreateTabSql("WorkCheckGradeListVals",WorkCheckGradeListVals);
      this.ExecSql(sql);
    }
  }

/**
 * 获取指定分类所属顶级分类的计算方式.
 * @param typeid int
 * @return int
 */
public int getTypeWhfs(int typeid){
  	// Stays 0 unless a category whose superid is -1 is reached; an exception from the lookup or
  	// parsing ends the walk with 0.
  	int returnVal=0;
  	int n=1;
  	while(true){
  		try{
  			// Each pass loads one category's parent and calculation method; the whfs of
  			// intermediate categories is read but discarded.
  			String sql="select superid,whfs from workCheckStandardType where objid="+typeid;
  			String[] vals=this.queryLine(sql);
  			int superid=IncString.formatInt(vals[0]);
  			int whfs=IncString.formatNull(vals[1],0);
  			// superid -1 marks a top-level category, so only its whfs is returned; otherwise the
  			// walk moves one level up.
  			if(superid==-1){
  				returnVal=whfs;
  				break;
  			}else{
  				typeid=superid;
  			}
  		}catch(Exception ex){
  			break;
  		}
  		// n is compared before it is incremented, so the walk makes at most 11 lookups before
  		// returning 0, which ends a loop in the superid links.
  		if(n++>10) break;
  	}
  	return returnVal;
}


/**
 *
 * 获取指定父分类下的指标分类
 * @param checkid int
 * 		考核id
 * @param superid int
 * 		父分类id
 * @param userid int
 * 		用户id
 * @param checkrole int
 * 		用户在指定考核下的角色
 * @param khcycle int
 * 		考核周期,只用于过滤顶级分类
 * @param hash MyHash
 * 		参数容器
 * @return String[][]
 * 		返回分类行
 */
public String[][] getTypeInfos(int checkid, int superid, int userid, int checkrole,int khcycle,MyHash hash){
	// The childcount subquery counts each category's direct children and arrives as column 15; by1
	// holds the check id.
	String sql="select objid,superid,typename,descstr,khcycle,khscope,begingrade,endgrade,increasegrade,tabindex,whfs,by1,by2,by3,by4"+
	",(select count(objid) from workCheckStandardType where superid=wy.objid) as childcount from workCheckStandardType wy where by1="+checkid+" and superid="+superid;
	// The cycle filter applies only to top-level categories and only for a positive khcycle; child
	// categories come back whatever their cycle.
	if(superid==-1&&khcycle>0){
		sql+=" and khcycle="+khcycle;
	}


	// khscope is a role list wrapped in commas, and a null or empty scope shows the category to
	// every role; role 3 matches ",1,3," but not ",13,".
	sql+=" and (khscope is null or khscope='' or khscope like '%,"+checkrole+",%')";

	sql+=" order by tabindex";

	return this.queryRowAndCol(sql);
}

/**
 * 获取指定分类的所有标准
 * @param typeid int
 * 		分类id
 * @return String[][]
 * 		返回行
 */
public String[][] getStandardInfos(int typeid){
	// -1 means no post filter, because the two-argument form adds the postid condition only for
	// positive values.
	return this.getStandardInfos(typeid,-1);

}


/**
 * 获取指定分类的所有标准
 * @param typeid int
 * 		分类id
 * @param postid int
 * 		岗位id
 * @return String[][]
 *      返回行
 */
public String[][] getStandardInfos(int typeid,int postid){
	String sql="select id,postid,parentid,name,indexid,rate,introduce from workCheckStandard where parentid="+typeid;
	// A postid of zero or below returns every standard under the category.
	if(postid>0)
	  sql+=" and postid="+postid;
	return this.queryRowAndCol(sql);
}



/**
 *获取指定人员所属的岗位
 * @param userid int
 * @return String[][]
 * 		返回岗位行
 */
public String[][] getUserPostInfo(int checkID,int userid,int deptid)throws Exception{
	String[][] values=null;
	// A userid of 10000 or below skips the query and returns null; getWorkCheckReport also uses
	// 10000 as the boundary between department ids and user ids.
	if(userid>10000){
		// personids is a comma-separated list, and the four patterns match the user as the whole
		// value, the first, the last or a middle entry, so 12345 does not match 112345; by4 holds
		// the check id.
		String sql="select id,postname,deptid,parentid,personids from "+tab.get("postinfo","RunInfo")+" where by4="+checkID+" and "+(deptid>0?("deptid="+deptid+" and "):"")+" (personids='"+userid+"' or personids like '"+userid+",%' or personids like '%,"+userid+"' or personids like '%,"+userid+",%')";
		values=this.queryRowAndCol(sql);
	}
	return values;
}

/**
 * 保存前台的各个部门的评分信息.
 * @param objid int
 * 		编辑的考核id
 * @param checkID int
 * 		考核id
 * @param UserId_sess int
 * 		用户id
 * @param wirteroleid int
 * 		当前用户的角色
 * @param checkUser int
 * 		被考评人
 * @param checkDept int
 * 		被考评部门
 * @param checkPost int
 * 		被考评岗位
 * @param checkRoleId int
 * 		被考评角色
 * @param request HttpServletRequest
 */
public void saveGradeValues(int objid,int checkID,int UserId_sess,int wirteroleid,int checkUser,int checkDept,int checkPost,int checkRoleId,int checkcycle,HttpServletRequest request){
	String sql=null;

	// Single quotes are doubled so the posted names can sit inside quoted SQL literals.
	String checkDeptName=Parm.getValueStr(request,"checkDeptName","").replace("'","''");//被考核部门名称
	String checkuserCname=Parm.getValueStr(request,"checkuserCname","").replace("'","''");//被考核人
	String checkPostName=Parm.getValueStr(request,"checkPostName","").replace("'","''");//考核岗位

	String cycledate=Parm.getValueStr(request,"cycledate","").replace("'","''");
	String currcycledate=Parm.getValueStr(request,"currcycledate","").replace("'","''");


    TableIndex inop=new TableIndex(pool);
    int basicid=-1;

    if(objid>0){//修改
    	basicid=objid;
    }else{//新增
		// When getMaxID yields 1 or less, the row gets id 1 and sysInfo is called with "2" for the
		// table.
		basicid=inop.getMaxID("WorkCheckGradeBasic");
		if(basicid<=1){
			inop.sysInfo("WorkCheckGradeBasic","2");
			basicid=1;
		}
		//保存这次的基础信息表
		sql="insert into WorkCheckGradeBasic(objid,checkid,deptid,deptname,userid,username,postid,postname,checkroleid,checkcycle,cycledate,currcycledate,wirteuserid,wirteroleid,gradevalue,wirtedate)values("+basicid+","+checkID+","+checkDept+",'"+checkDeptName+"'"+","+checkUser+",'"+checkuserCname+"'"+","+checkPost+",'"+checkPostName+"'"+","+checkRoleId+","+checkcycle+",'"+cycledate+"','"+currcycledate+"'"+","+UserId_sess+","+wirteroleid+",0,'"+Md5.date("yyyy-MM-dd HH:mm:ss")+"'"+")";
		// Runs at once, before the transaction opens; gradevalue is written as 0 here and is set
		// by the update queued at the end.
		this.ExecSql(sql);
    }


	//总总分
	double sumgrade=0;

	// Every statement from here on is added to this one Trans and executed at ExecTrans.
	Trans trans=new Trans(pool);
	trans.begin();

//如果是修改的话首先删除原来的所有相关纪录.
if(objid>0){

	// When editing, the old category and item rows for this basic id are removed first, so the
	// inserts below replace them instead of adding duplicates.
	sql="delete from WorkCheckGradeTypeVals where basicid="+objid;
	trans.addStmt(sql);

	sql="delete from WorkCheckGradeListVals where basicid="+objid;
	trans.addStmt(sql);


}


	//得到现在的所有大分类标准
	String[] checkStandarTypes=Parm.getValues(request,"checkStandarTypes");
	// Each posted category id carries its own weight, rate sum (default 100) and end grade
	// (default 5) under parameters suffixed with that id.
	for(int type=0,typeLen=checkStandarTypes.length;type<typeLen;type++){
		String standartypeid=checkStandarTypes[type];
		//此分类的计权百分比
		double TypeRate=IncString.formatDouble(Parm.getValueStr(request,"TypeRate_"+standartypeid,""));
		//此分类所有的总分(所有标准百分比相加,默认是100)
		double standarRateSum=IncString.formatDouble(Parm.getValueStr(request,"standarRateSum_"+standartypeid,"100"));

	    //此分类的结束分
	    double endgrade=IncString.formatDouble(Parm.getValueStr(request,"endgrade_"+standartypeid,"5"));

	    //该分类的总得分
	    double standartypegrade=0;//在计算各标准项分数的时候计算出来的.

		String[] StandardItems=Parm.getValues(request,"StandardItems_"+standartypeid);
		for(int item=0,itemLen=StandardItems.length;item<itemLen;item++){
			String itemid=StandardItems[item];

			//此项标准的得分
			String parmid="item_"+standartypeid+"_"+itemid;
			double itemgrade=IncString.formatDouble(Parm.getValueStr(request,parmid,""));

			// The item row stores the raw posted grade, not the weighted one computed below.
			sql="insert into WorkCheckGradeListVals(basicid,checkid,standardtypeid,standardid,gradevalue)values("+basicid+","+checkID+","+IncString.formatInt(standartypeid)+","+IncString.formatInt(itemid)+","+itemgrade+")";
			trans.addStmt(sql);

			//此项标准的计权比率
			double itemrate=IncString.formatDouble(Parm.getValueStr(request,"itemRate_"+itemid,"0"));

			double absgrade=0;//标准项绝对成绩,在除去比率的情况下的结果.

				if(itemrate>0){
				    // An item grade is scaled by its rate over the category's rate sum: grade 4,
				    // rate 30 and sum 100 give 1.2; a rate of 0 or no rate adds the raw grade.
				    absgrade=itemgrade*(itemrate/standarRateSum);//该项绝对得分
				}else{
					absgrade=itemgrade;
				}
				standartypegrade+=absgrade;

		}//end item

		//保存该指定标准分类的总分
		sql="insert into WorkCheckGradeTypeVals(basicid,checkid,standardtypeid,gradevalue)values("+basicid+","+checkID+","+IncString.formatInt(standartypeid)+","+standartypegrade+")";
		// The category row stores the sum of weighted item grades before the end-grade and
		// TypeRate conversion below.
		trans.addStmt(sql);

		//分别得到每个分类转换成百分比的分数.
		 if(TypeRate>0){
		     // Converts the category sum into its share of the overall score: sum 4, end grade 5
		     // and TypeRate 40 give 32; a TypeRate of 0 adds the sum unconverted.
		     standartypegrade=(standartypegrade/endgrade)*TypeRate;
		   }

		 //总分的累加
		 sumgrade+=standartypegrade;

	}//end type



	// An edit also stamps lastmodifyuser and lastmodifydate; a new row only receives its score.
	if(objid>0){
		sql="update WorkCheckGradeBasic set gradevalue="+sumgrade+",lastmodifyuser="+UserId_sess+",lastmodifydate='"+Md5.date("yyyy-MM-dd HH:mm:ss")+"'"+" where objid="+objid;
	}else{
	    sql="update WorkCheckGradeBasic set gradevalue="+sumgrade+" where objid="+basicid;
	}
	trans.addStmt(sql);

	// Each posted deptscore id overwrites that workCheckScoreAdd row's score in the same
	// transaction.
	String deptscore[] =  Parm.getValues(request,"deptscore");
	for(int i = 0;i<deptscore.length;i++){//循环添加考评结果
		String deptscoreID = deptscore[i];
		double deptscoregradeval=IncString.formatDouble(Parm.getValueStr(request,"deptscoregrade_"+deptscoreID,""));
		sql="update workCheckScoreAdd set score="+deptscoregradeval+" where id="+IncString.formatInt(deptscoreID);
		trans.addStmt(sql);
	}
	trans.ExecTrans();
	trans.end();
}




/**
 * Returns null when no basic row matches; userid and checkcycle are always filtered, and dept,
 * role, post and writer are filtered only when positive.
 */
public List getCheckGradeInfo(int checkID,int checkDept,int checkUser,int checkRoleId,int checkcycle,int checkPost,int writeuser){
	//得到打分项目
	String fidles="objid,checkid,deptid,deptname,userid,username,postid,postname,checkroleid,checkcycle,cycledate,currcycledate,wirteuserid,wirteroleid,gradevalue,wirtedate";
	String sql="select "+fidles+" from WorkCheckGradeBasic"+
	" where checkid='"+checkID+"' and userid="+checkUser+" and checkcycle="+checkcycle;
	if(checkDept>0){
		sql+=" and deptid="+checkDept;
	}
	if(checkRoleId>0){
		sql+=" and checkroleid="+checkRoleId;
	}
	if(checkPost>0){
		sql+=" and postid="+checkPost;
	}
	if(writeuser>0){
		sql+=" and wirteuserid="+writeuser;
	}

	String[][] values=this.queryRowAndCol(sql);
	int Len=0;
	if(values!=null){
		Len=values.length;
	}
	if(Len==0){
	  return null;
	}
	List gradeList=new ArrayList();
	// The field list is split in the same order as the select columns, so values[i][n] is stored
	// under the nth field name.
	String fidlearry[]=Md5.split(fidles,",");
	for(int i=0;i<Len;i++){
	  MyHash hash=new MyHash();
	  for(int n=0;n<fidlearry.length;n++){
	  	hash.set(fidlearry[n],values[i][n]);
	  }
	  //得到考核项目分数
      sql="select standardtypeid,standardid,gradevalue from WorkCheckGradeListVals where basicid="+hash.get("objid");

      // Each item grade is added to the row's hash under "grade_<standardtypeid>_<standardid>",
      // for example "grade_7_42".
      String[][] items=this.queryRowAndCol(sql);
	  if(items!=null){
		  for(int k=0;k<items.length;k++){
		  	String standardtypeid=items[k][0];
		  	String standardid=items[k][1];
		  	String gradevalue=items[k][2];
		  	hash.set("grade_"+standardtypeid+"_"+standardid,gradevalue);

		  }
	  }
	  gradeList.add(hash);
	}
	return gradeList;
}



/**
 * 获得部门的加、减分信息
 * @param parentid int
 * 		分类id,0表示不按分类过滤
 * @param checkid int
 * 		考核id
 * @param deptid int
 * 		部门id
 * @return String[][]
 * 		返回的行
 */
public String[][] getWorkCheckScoreAdd(int parentid,int checkid,int deptid){
	// The join picks the score rows whose nd and sortnum equal those of the given workCheck row; a
	// parentid of 0 adds no category filter.
	String sql="select score.id,score.name,score.applyscore,score.score,score.introduce,score.parentid from workCheckScoreAdd score,workCheck wcheck where wcheck.id="+checkid+" and score.deptid="+deptid+" and score.nd=wcheck.nd and score.sortnum=wcheck.sortnum";
	if(parentid!=0){
		sql+=" and parentid="+parentid;
	}
	return this.queryRowAndCol(sql);
}

/**
 * 获得部门的所有加、减分信息
 * @param checkid int
 * 		考核id
 * @param deptid int
 * 		部门id
 * @return String[][]
 * 		返回的行
 */
public String[][] getWorkCheckScoreAdd(int checkid,int deptid){
	// Passes 0 as parentid, which drops the category filter.
	return getWorkCheckScoreAdd(0,checkid,deptid);

}

/**
 * 获取部门或者用户工作报告
 * @param checkid int
 * 		对应考核id
 * @param UserIdORDeptDd int
 * 		用户id或者部门id(用id<10000来判断)
 * @return String[][]
 * 		返回的行
 */
public String[][] getWorkCheckReport(int checkid,int UserIdORDeptDd){
//id,title,writertime,content
	String sql="select report.id,report.title,report.writertime,report.content from WorkCheckReport report,workCheck wcheck"+
	" where wcheck.id="+checkid+" and report."+(UserIdORDeptDd<10000?("deptid="+UserIdORDeptDd):("userid="+UserIdORDeptDd+" and deptid=-1"))+" and report.flag="+1+" and report.nd=wcheck.nd and report.sortnum=wcheck.sortnum";
	// Ids below 10000 match report.deptid; other ids match userid with deptid -1. Only flag 1
	// reports are returned, joined to the check through nd and sortnum.
	return this.queryRowAndCol(sql);

}




    /**
     * Prints the CREATE statements generated from the three column arrays.
     */
    public static void main(String[] args){
        new CheckStandardToHTML(null);
        String sql=Constants.BuildCreateTabSql("WorkCheckGradeBasic",WorkCheckGradeBasic);
        System.out.println(sql);
        sql=Constants.BuildCreateTabSql("WorkCheckGradeTypeVals",WorkCheckGradeTypeVals);
        System.out.println(sql);
        sql=Constants.BuildCreateTabSql("WorkCheckGradeListVals",WorkCheckGradeListVals);
        System.out.println(sql);
    }
}
