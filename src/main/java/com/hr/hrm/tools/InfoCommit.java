/*
 * Writes field values for one user into an HR subset table, from a MyHash built by the caller or
 * from request parameters in doUpdate. The hash carries setid, userid, deptid and fieldname, a
 * comma-separated list of field display names. It also holds one entry per display name with that
 * field's value. updateToHrmSet checks whether the user already has a row and picks buildInsertSql
 * or buildUpdateSql. Both look up the named fields in hrmfieldItem, map them to generated column
 * names and quote each value.
 */
package com.hr.hrm.tools;

import com.hr.basic.Parm;
import com.hr.hrm.HrmVar;
import com.hr.hrm.data.ImportToSet;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;

public class InfoCommit extends BaseDataOP{
  /**
   * Kept so updateToHrmSet can create a TableIndex on the same pool.
   */
  Object currPool;
  public InfoCommit(Object pool){
    super(pool);
    this.currPool = pool;
  }

/**
 * 根据用户id把字段值写入人力资源集合(subset_?),没有记录时插入
 * @param mh MyHash 要修改的人力资源的字段和值
 */
  public  void updateToHrmSet(MyHash mh){
    int setID = IncString.formatInt(mh.get("setid"));
    int userId = IncString.formatInt(mh.get("userid"));
    int deptid  = IncString.formatInt(mh.get("deptid"));
    String fieldName = mh.get("fieldname"); //得到字段项的名称
    // Nothing is written when no field names are given.
    if(fieldName ==null || fieldName.equals(""))return ;
    TableIndex index = new TableIndex(currPool);
        // A negative setid falls back to the basic info set.
        if(setID<0){
					  setID = HrmVar.getBasicInfoSetID(this);
	  }

	  // formatNull turns a missing row into -1, which selects the insert path below.
	  int id  = IncString.formatNull(this.querySingleData("select id from subset_"+setID+" where userid="+userId),-1);
	  String sql ="";
	  if(id <0){ //没有数据
	     id = index.getOkMaxID("subset_"+setID,"runinfo","id");
	     sql = buildInsertSql(mh,id,setID);
	  }else{
	    sql =  buildUpdateSql(mh,id,setID);
	  }
	  this.ExecSql(sql);
   }

/**
 * 根据myhash中的键值封装插入sql语句
 * @param myhash MyHash
 * @param setID int
 * @return String
 */
  public String  buildInsertSql(MyHash myhash,int id,int setID){
    // The column list starts with deptid, userid and id; one column per matched field item follows
    // in query order, with values in the same order.
    String reSql = "insert into "+tab.get("subset_"+setID,"runinfo")+"(deptid,userid,id";
    String deptid  = myhash.get("deptid");
    String userid = myhash.get("userid");
    if(deptid==null || userid==null || deptid.equals("") || userid.equals(""))return "";
    String fieldName =myhash.get("fieldname");
    String[][] hrmItemInfo =  this.queryRowAndCol("select fieldtype,appendmode,resourceid,cname,id from "+
              tab.get("hrmfieldItem","runinfo")+" where parentid="+setID
                                                +" and cname in ('"+IncString.str_Replace(fieldName,",","','")+"')");
    String values = "";
    String fields ="";
    values = " values("+deptid+","+userid+","+id;
    if(hrmItemInfo ==null){
    	hrmItemInfo = new String[0][0];
    }
    for(int i=0;i<hrmItemInfo.length;i++){
      String value = myhash.get(hrmItemInfo[i][3]);
      // For appendmode 2, the display value is converted through ImportToSet.getResouceCodeByValue
      // using the item's resourceid.
      if(IncString.formatInt(hrmItemInfo[i][1])==2){
         value =  ImportToSet.getResouceCodeByValue(hrmItemInfo[i][2],value,this);
      }
      if(value !=null){
         value = value.replace("'","''"); //转义单引号
      }
      // Column names follow fieldtype_field_setID_itemId, the same form HrmTool.getFieldName
      // builds.
      fields  = fields+","+hrmItemInfo[i][0]+"_field_"+setID+"_"+hrmItemInfo[i][4];
      values = values+",'"+(value ==null ? "" : value)+"'";
    }

    reSql = reSql+fields+")"+values+")";
    return reSql;
  }

/**
 * 形成基本数据修改的sql
 * @param myhash MyHash
 * @param id int
 * @param setID int
 * @return String
 */
  public String  buildUpdateSql(MyHash myhash,int id,int setID){
    String deptid  = myhash.get("deptid");
    // deptid is always rewritten and unquoted; each matched field is appended as column='value',
    // with null written as an empty string.
    String reSql = "update "+tab.get("subset_"+setID,"runinfo")+" set deptid="+deptid;
    String fieldName =myhash.get("fieldname");
    String[][] hrmItemInfo =  this.queryRowAndCol("select fieldtype,appendmode,resourceid,cname,id from "+
              tab.get("hrmfieldItem","runinfo")+" where parentid="+setID
                                                +" and cname in ('"
                                                +IncString.str_Replace(fieldName,",","','")+"')");
    if(hrmItemInfo ==null){
    	hrmItemInfo = new String[0][0];
    }
    for(int i=0;i<hrmItemInfo.length;i++){
      String value = myhash.get(hrmItemInfo[i][3]);
      if(IncString.formatInt(hrmItemInfo[i][1])==2){
         value =  ImportToSet.getResouceCodeByValue(hrmItemInfo[i][2],value,this);
      }
      if(value !=null){
         value = value.replace("'","''"); //转义单引号
      }
      reSql  = reSql+","+hrmItemInfo[i][0]+"_field_"+setID+"_"+hrmItemInfo[i][4]+"='"
               +(value ==null ? "" : value)+"'";
    }
    reSql = reSql+" where id="+id;

    return reSql;
  }

/**
 * 根据基本资料表(系统的userInfo)中的userId 把部门信息和名称
 * 修改到hrm中
 * @param request HttpServletRequest
 */
  public void doUpdate(HttpServletRequest request){
	 // Missing user_id or dept_id parameters default to -1; a missing user_id is then looked up by
	 // Email.
	 int userId = Parm.getValueInt(request,"user_id", -1);
	 int deptid = Parm.getValueInt(request,"dept_id", -1);
   String  userName = Parm.getValueStr(request,"Name", "");
   String  deptName = Parm.getValueStr(request,"deptname", "");
   String  sex = Parm.getValueStr(request,"Sex", "");
   String  email = Parm.getValueStr(request,"Email", "");
   String  setid = Parm.getValueStr(request,"setid", "1");
   if(userId ==-1){
   	 userId = this.getUserIdByEmail(email);
   }
   // Without both ids nothing is updated.
   if(userId ==-1  || deptid == -1) return;
   if(deptName.equals("")){
   	deptName = this.querySingleData("select name from "+tab.get("deptinfo","runadmin")+" where id="+deptid);
   }
   MyHash myha = new MyHash();
	 myha.set("userid", userId+"");
   myha.set("deptid", deptid+"");
   myha.set("setid", setid);
   // Department is always written; name and sex join the field list only when non-empty. Their
   // hash keys are the field display names that the SQL builders match on.
   myha.set("部门",deptName );
   String  upField = "部门";
   if(userName !=null&&!userName.equals("")) {
   	upField= upField+",姓名";
   	myha.set("姓名", userName);
   }
   if(sex !=null &&!sex.equals("")){
   	 upField= upField+",性别";
   	 myha.set("性别", sex);
   }
	 myha.set("fieldname",upField);
   this.updateToHrmSet(myha);
 }


 public static void main(String[] args) {
   MyHash myha = new MyHash();
   myha.set("userid", "11202");
   myha.set("deptid", "33");
   myha.set("setid", "1");
   myha.set("部门","项目组");
   myha.set("性别", "男");
   myha.set("出生时间", "2001-12-22");
   myha.set("fieldname","部门,性别,出生时间");
   InfoCommit  ic = new InfoCommit(ConnectionPool.getPool());
   ic.updateToHrmSet(myha);



 }
 /**
  * Returns -1 when no user has that email.
  */
 public int getUserIdByEmail(String email){
  String safeEmail = email ==null ? null : email.replace("'","''"); //转义单引号
  String sql = "select id from "+tab.get("userinfo","runadmin")+" where email='"+safeEmail+"'";
  return IncString.formatNull(this.querySingleData(sql),-1);
 }
}
