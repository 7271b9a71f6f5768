/*
 * Static helpers shared by the development platform. They give the names of the component and
 * data-list tables in the local database, and decide whether a record is read from its checked-out
 * "_develop" copy. They hold the column definitions used to create each table with its "_develop"
 * and "_history" variants. They also hold lookup arrays for field types, display types, system
 * variables and functions, fill in system variable values from the session, and serialise JDOM
 * elements as GB2312 text.
 */
package com.hr.plat.strus;

import com.hr.data.Session_Bean;
import com.hr.oa.SqlSet;
import com.hr.plat.common.CheckOutIn;
import com.hr.plat.common.RequestBean;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.io.ByteArrayOutputStream;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

 /**
 * <p>Title: 共有参数设置</p>
 * <p>Description: </p>
 * <br>public static String getDevelopingDataListAppTabName()
 * <br>public static String getDevelopingTabName()
 * <br>public static String getLocalDB()
 * <br>public static String[][] fieldTypeArr
 * <br>public static String[][] displayTypeArr
 * <br>public static String[][] sysVarArr
 * <br>public static String getTableName(int userId,String id,String tablename,String dbname,BaseDataOP op)
 * <br>public static void setSysVarValue(MyHash hash,RequestBean reqBean)
 * <br>public static String getXmlString(Element EL)
 */

public class CommonParm {
  
  public CommonParm() {
  }

  /**
   * Doubles single quotes for use inside a quoted SQL literal; null passes through.
   */
  private static String sqlLiteral(String value){
      return value==null?null:value.replaceAll("'", "''");
  }


    /**
     * 得到正在修改的表
     * @param userId int
     * @param id String
     * @param tablename String
     * @param dbname String
     * @param op BaseDataOP
     * @return String
     */
    public static String getTableName(int userId,String id,String tablename,String dbname,BaseDataOP op){
        // An empty id returns the "_develop" name without querying. Otherwise it looks for a row
        // with that id checked out by userId. If one is found it returns tablename plus
        // "_develop", and if not it returns tablename unchanged. For example, tablename
        // "RunAdmin.dataListApp" with dbname "RunAdmin" already carries the prefix, so
        // "RunAdmin.dataListApp_develop" is queried directly.
        if(id==null||id.trim().equals(""))
            return tablename+"_develop";
        // A null database name falls back to CheckOutIn.adminDataBase.
        dbname=(dbname==null?CheckOutIn.adminDataBase:dbname);
        String seltab=null;
        if(tablename.startsWith(dbname+"."))
                seltab=tablename+"_develop";
        else    seltab=tab.get(tablename+"_develop",dbname);
        
        String sql = new StringBuffer().append("select id from ").append(seltab)
                        .append(" where id='").append(sqlLiteral(id)).append("' and checkoutuser=").append(userId)
                        .toString();
        
        String tabname=null;
        // Any non-null result means this user holds a checked-out copy.
        if( op.querySingleData(sql)!=null)
            tabname=tablename+"_develop";
        else	tabname=tablename;        
        return tabname ;
    }  
   
    /**
     * 保存信息的表
     * @return String
     */
    public static String getDevelopingDataListAppTabName(){
        return "dataListApp";
    }

    /**
     * 保存信息的表
     * @return String
     */
    public static String getDevelopingTabName(){
        return "developingInfo";
    }

    /**
     * 本平台的数据库
     * @return String
     */
    public static String getLocalDB(){
        return "RunAdmin";
    }

    /**
     * 保存信息的表
     * @return String
     */
    public static  String getDevelopingTab(){
        return tab.get(getDevelopingTabName(),getLocalDB());
    }

    /**
     * 保存信息的表
     * @return String
     */
    public static  String getDevelopingDataListAppTab(){
        // Passes the data-list table name and the local database to tab.get; the menu and tree SQL
        // in this package is built from the result.
        return tab.get(getDevelopingDataListAppTabName(),getLocalDB());
    }

    //平台的组件表(developingInfo)、界面表(dataListApp)，各带开发版(_develop)与历史版(_history)：{字段名,类型,长度,可为空,主键}
    private static final String V="varchar", I=Constants.fieldTypeInt, T=Constants.fieldTypetext;
    /**
     * Each row is name, type, length, nullable flag and key flag, as the comment above states;
     * only id has a nullable flag of "0". Number lengths such as "9,1" are kept as one string.
     */
    private static String[][] developingInfo={{"parentid",V,"50","1","0"},{"id",V,"50","0","0"},{"type",I,"4","1","0"},
        {"cname",V,"200","1","0"},{"ename",V,"200","1","0"},{"describ",V,"1000","1","0"},{"xmlinfo",T,"16","1","0"},
        {"version",Constants.fieldTypeNumber,"9,1","1","0"},{"tabindex",I,"4","1","0"},{"isleaf",I,"4","1","0"},
        {"by1",V,"200","1","0"},{"by2",V,"200","1","0"},{"by3",V,"200","1","0"},{"by4",V,"200","1","0"}};
    private static String[][] dataListApp={{"parentid",V,"50","1","0"},{"id",V,"50","0","0"},{"title",V,"200","1","0"},
        {"rownumber",I,"4","1","0"},{"menuxml",T,"16","1","0"},{"fielddisplayxml",T,"16","1","0"},{"type",I,"4","1","0"},
        {"ishavefj",I,"4","1","0"},{"javapackage",V,"200","1","0"},{"javaclassname",V,"100","1","0"},{"javacode",T,"16","1","0"},
        {"buildclasstime",V,"30","1","0"},{"classsavename",V,"100","1","0"},{"execjs",T,"16","1","0"},{"execdataset",T,"16","1","0"},
        {"version",Constants.fieldTypeNumber,"9,1","1","0"},{"execclass",Constants.fieldTypeImage,"16","1","0"}};
    /**
     * Extra columns for "_develop" tables; checkoutuser is the column the "_develop" queries in
     * this package filter on.
     */
    private static String[][] developFields={{"checkoutuser",I,"4","1","0"},{"checkoutdate",V,"30","1","0"},{"importflag",I,"4","1","0"}};
    /**
     * Extra columns for "_history" tables, recording who checked a version in and when.
     */
    private static String[][] historyFields={{"checkinuser",I,"4","1","0"},{"checkindate",V,"30","1","0"}};

    /**
     * 安装时建平台用表，已有的表不变
     * @param op BaseDataOP
     */
    public static void createTabs(BaseDataOP op){
        // For each of the two base definitions it builds three variants, combined with
        // IncString.copyArray: the plain columns, plus developFields, plus historyFields. That
        // gives six tables in the local database, and each one is created only if it does not
        // exist yet.
        String[][][] tabs={developingInfo,dataListApp};
        String[] names={getDevelopingTabName(),getDevelopingDataListAppTabName()};
        for(int i=0;i<tabs.length;i++){
            String[][][] kinds={tabs[i],IncString.copyArray(tabs[i],developFields),IncString.copyArray(tabs[i],historyFields)};
            String[] ends={"","_develop","_history"};
            for(int k=0;k<kinds.length;k++){
                if(!op.ifExistsTab(names[i]+ends[k],getLocalDB())) TabField.createTab(getLocalDB(),names[i]+ends[k],kinds[k],op);
            }
        }
    }

    /**
     * 字段类型
     */
   public static String[][] fieldTypeArr={{"整型","int"}
                     ,{"可变字符","varchar"}
                     ,{"数字","number"}
                     ,{"大文本","text"}
                     ,{"二进制流","blob"}
                     };


    /**
     * 前端异步展现HR开发平台的的展现类型
     */
  public static String[][] displayTypeArr={
                                          {"字符串","0"}
                                        ,{"隐藏域","6"}
                                        ,{"下拉列表(select)","1"}
                                        ,{"日期","2"}
                                        ,{"多选框(checkbox)","3"}
                                        ,{"多行下拉列表(select Muti)","4"}
                                        ,{"文本区(textarea)","5"}
                                         };

    /**
     * 替换的系统变量
     */
  public static String[][] sysVarArr={
                                          {"GUID_sess","唯一字符串"}
                                        ,{"sequence_sess","唯一数字序列"}
                                        ,{"UserId_sess","登录用户标识符"}
                                        ,{"UserCName_sess","登录用户姓名"}
                                        ,{"UserEName_sess","登录用户用户名"}
                                        ,{"UserDeptId_sess","登录用户单位标识符"}
                                        ,{"UserDeptCName_sess","登录用户单位名称"}
                                        ,{"CurrSysDate_sess","系统日期"}      
                                        ,{"CurrSysDateTime_sess","系统时间"}
                                         };
   /**
    * Each entry is a function name, a label and a default argument list written as text.
    */
   public static String[][] sysFuncArr={
                                           {"UserCname","用户名称","(\"\",\"\")"}
                                         ,{"DeptCname","部门名称","(\"\",\"\")"}
                                         ,{"toInt","转int","(\"\",-1)"}
                                         };

  /**
   * Only ids above 10000 are looked up; for example "42" returns the default straight away. An
   * empty or null lookup result also yields the default.
   */
  public static String Function_UserCName(String _userId,String _defaultValue){
        int userId = IncString.formatInt(_userId);
        String returnVal = null;
        if(userId>10000)
        {
            Object pool = null;
            returnVal = SqlSet.UserCname(userId,pool);
        }

        return (returnVal==null||returnVal.equals(""))?_defaultValue:returnVal;
       
  }
  /**
   * Only department ids above zero are looked up; otherwise, or on an empty result, the default is
   * returned.
   */
  public static String Function_DeptCName(String _deptId,String _defaultValue){

    int deptId = IncString.formatInt(_deptId);
    String returnVal = null;
    if(deptId>0)
    {
        Object pool = null;
        returnVal = SqlSet.MyDept(deptId,new BaseDataOP(pool));
    }

    return (returnVal==null||returnVal.equals(""))?_defaultValue:returnVal;

  }
  /**
    * 设置系统变量的值
    * @param hash MyHash
    * @param reqBean RequestBean
    */
  public static void setSysVarValue(MyHash hash,RequestBean reqBean){

      // Puts one value into hash for every name in sysVarArr. GUID_sess, CurrSysDate_sess and
      // CurrSysDateTime_sess receive Java source text calling com.hr.util.Md5, which is not
      // evaluated here. sequence_sess receives the literal token sequence_okmax.
      Session_Bean bean_sess = reqBean.getBean_sess();
      for(int i=0;i<sysVarArr.length;i++){
          String varName=sysVarArr[i][0];
          String varValue="";

          if     (varName.equals("GUID_sess")) varValue = "com.hr.util.Md5.date(\"yyyyMMddHHmmssSSSS\")+com.hr.util.Md5.md5(7)";
          else if(varName.equals("sequence_sess")) varValue = "sequence_okmax";
          else if(varName.equals("UserId_sess")) varValue = String.valueOf(reqBean.getUserId_sess());
          else if(varName.equals("UserCName_sess")){
              // When the request has no user name, it is looked up and cached in the session bean
              // so later calls skip the query.
              varValue = reqBean.getUserCname();
              if(varValue==null||varValue.equals(""))
              {
                  varValue = com.hr.oa.SqlSet.UserCname(reqBean.getUserId_sess(),reqBean.getPool());
                  bean_sess.setCnname_Sess(varValue);
              }
          }
          else if(varName.equals("UserEName_sess")) varValue = bean_sess.getUsername_Sess();
          else if(varName.equals("UserDeptId_sess")){
              varValue = String.valueOf(bean_sess.getDeptId_Sess());
              // A department id below 1 counts as unknown, so it is looked up and stored in the
              // session.
              if(com.hr.util.IncString.formatInt(varValue)<1){
                  bean_sess.setDeptId_Sess(com.hr.oa.SqlSet.DeptOfMan(reqBean.getUserId_sess(),new BaseDataOP(reqBean.getPool())));
                  varValue = String.valueOf(bean_sess.getDeptId_Sess());
              }
          }
          else if(varName.equals("UserDeptCName_sess")){
              // The department name is cached in the session's extra properties under the
              // variable's own name.
              varValue = bean_sess.getOtherPro("UserDeptCName_sess");
              if(varValue==null||varValue.equals(""))
              {
                  varValue = IncString.formatNull(com.hr.oa.SqlSet.getDeptOfMan(reqBean.getUserId_sess(),new BaseDataOP(reqBean.getPool())));
                  bean_sess.setOtherPro("UserDeptCName_sess",varValue);
              }
          }
          else if(varName.equals("CurrSysDate_sess")) varValue = "com.hr.util.Md5.date(\"yyyy-MM-dd\")";
          else if(varName.equals("CurrSysDateTime_sess")) varValue = "com.hr.util.Md5.date(\"yyyy-MM-dd HH:mm:ss\")";

          hash.set(varName,varValue);
      }
  }

 /**
  * 得到组装好的文件流（JAVA）
  * @param EL Element
  * @return String
  * @throws Exception
  */
  public static String getXmlString(Element EL) throws Exception {
        String formulaString="";
        // Uses no indent, no newlines and GB2312 encoding; the bytes are decoded with the same
        // charset so the characters come back unchanged.
        XMLOutputter outputter = new XMLOutputter("", false, "GB2312");
        ByteArrayOutputStream strTmp = new ByteArrayOutputStream();
        outputter.output(EL, strTmp);
        formulaString = strTmp.toString("GB2312");

        return formulaString;
  }

 /**
  * Prints the part before the first "_", for example "cccccccc1_dd" gives "cccccccc1", then loads
  * RequestBean by name, which throws if the class cannot be found.
  */
 public static void main(String[] args) throws Exception {
   String tempUniqueID="cccccccc1_dd";
   tempUniqueID=tempUniqueID.substring(0,tempUniqueID.indexOf("_"));
   System.out.println(tempUniqueID);
   Class.forName("com.hr.plat.common.RequestBean");
} 

}
