/*
 * Stores permission grants as rows of PermitMapping, each linking a source id to a target id under
 * a permit name, and reads them back. The constructor creates the table when it is absent.
 * clsPermit and writePermit remove and add grants. The get methods join the table with the user or
 * department table named by tab.get. They list who holds a document manager or receive permit over
 * a target, or which targets a given source holds one for. All SQL is built by string
 * concatenation; ids are ints appended as numbers, and permit names go through sqlEscape.
 */
package com.hr.admin;

import com.hr.util.BaseDataOP;
import com.hr.util.tab;

public class PermitOP extends BaseDataOP
{
    public final static String permit_DeptGWReceive="DeptGWReceive";//部门公文接收
    public final static String permit_OrgGWReceive="OrgGWReceive";//公司公文接收
    public final static String permit_DeptGWManager="DeptGWManager";//部门公文管理
    public final static String permit_OrgGWManager="OrgGWManager";//公司公文管理
    /**
     * Permit names read by getXXSBOrgList, getZBXXSBOrgList and getDCDBXXSBOrgList; the last two
     * values start in lower case, so stored rows must use exactly that text.
     */
    public final static String permit_XXSBOrg="XXSBOrg";
    public final static String permit_ZBXXSBOrg="zbXXSBOrg";
    public final static String permit_DCDBXXSBOrg="dcdbXXSBOrg";

  public PermitOP(Object pool)
  {
    super(pool);
    // Checked on every construction, so the first PermitOP built against a pool creates the table
    // and later ones skip creation.
    if(!ifExistsTab("PermitMapping"))//检查表存在与否
    {
        // The composite primary key allows one row per (sourceId, targetId, permitname), so
        // inserting the same triple a second time is rejected by the database.
        String sql="create table PermitMapping( sourceId int, targetId int, permitname varchar(50), by1 int, by2 int, by3 int, by4 varchar(50), by5 varchar(50), by6 varchar(100), by7 varchar(200), primary key(sourceId,targetId,permitname))";
        ExecSql(sql);
    }
   }
   //单引号转义，防止SQL注入
   private static String sqlEscape(String value){
       return value==null?null:value.replace("'","''");
   }
   /**
    * Deletes grants by name and adds the sourceId or targetId filter only when that id is
    * positive. For example, clsPermit(permit_XXSBOrg,5,0) removes every XXSBOrg target of source
    * 5, and passing 0 for both ids removes every grant of that name.
    */
   public void clsPermit(String permitName,int sourceId,int targetId){
       String sql=new StringBuffer().append("delete PermitMapping where ")
               .append("permitname='").append(sqlEscape(permitName)).append("'")
               .append(sourceId>0?(new StringBuffer().append(" and ").append("sourceId='").append(sourceId).append("'").toString()):"")
               .append(targetId>0?(new StringBuffer().append(" and ").append("targetId='").append(targetId).append("'").toString()):"").toString();
       ExecSql(sql);
   }
   /**
    * Fills only the three key columns, leaving by1 to by7 null. Clearing a source with clsPermit
    * before writing its new targets avoids primary key clashes with rows already present.
    */
   public void writePermit(String permitName,int sourceId,int targetId){
       String sql=new StringBuffer().append("insert into PermitMapping(sourceId,targetId,permitname)")
               .append("values(")
               .append(sourceId).append(",")
               .append(targetId).append(",")
               .append("'").append(sqlEscape(permitName)).append("')").toString();
       ExecSql(sql);
   }
   /**
    * Each row holds sourceId, user name and dept_id for users holding either manager permit over
    * targetId. An empty or null result is turned into null, so callers test for null rather than
    * for a zero-length array.
    */
   public String[][] getGWManagerPermitUserName(int targetId){
       String sql=new StringBuffer().append("select p.sourceId,u.name,u.dept_id from PermitMapping p join")
               .append("(select dept_id,id,name from ").append(tab.get("UserInfo","RunAdmin")).append(")u on u.id=p.sourceId")
               .append(" where ").append("p.targetId=").append(targetId)
               .append(" and ").append("p.permitname in('").append(permit_DeptGWManager).append("','").append(permit_OrgGWManager).append("')").toString();
       String vals[][]=queryRowAndCol(sql);
       int len=vals==null?0:vals.length;
       if(len>0)
          return vals;
       else
          return (String[][])null;
   }
   /**
    * The reverse of the previous query: for one source it lists department targets as id, name and
    * permit name, and returns queryRowAndCol's result unchanged.
    */
   public String[][] getUserManagerDeptOrgGWInfo(int sourceid){
      String sql=new StringBuffer().append("select p.targetId,u.name,p.permitname from PermitMapping p join")
               .append("(select id,name from ").append(tab.get("DeptInfo","RunAdmin")).append(")u on u.id=p.targetId")
               .append(" where ").append("p.sourceId=").append(sourceid)
               .append(" and ").append("p.permitname in('").append(permit_DeptGWManager).append("','").append(permit_OrgGWManager).append("')").toString();
       return queryRowAndCol(sql);

   }
   /**
    * Same join as getGWManagerPermitUserName but over the two receive permits; it returns just the
    * first matched row of sourceId, name and dept_id, or null when none match.
    */
   public String[] getGWReceivePermitUserName(int targetId){
       String sql=new StringBuffer().append("select p.sourceId,u.name,u.dept_id from PermitMapping p join")
               .append("(select dept_id,id,name from ").append(tab.get("UserInfo","RunAdmin")).append(")u on u.id=p.sourceId")
               .append(" where ").append("p.targetId=").append(targetId)
               .append(" and ").append("p.permitname in('").append(permit_OrgGWReceive).append("','").append(permit_DeptGWReceive).append("')").toString();
       String vals[][]=queryRowAndCol(sql);
       int len=vals==null?0:vals.length;
       if(len>0)
          return vals[0];
       else
          return null;
   }
   public String[][] getUserReceiveDeptOrgGWInfo(int sourceid){
      String sql=new StringBuffer().append("select p.targetId,u.name,p.permitname from PermitMapping p join")
               .append("(select id,name from ").append(tab.get("DeptInfo","RunAdmin")).append(")u on u.id=p.targetId")
               .append(" where ").append("p.sourceId=").append(sourceid)
               .append(" and ").append("p.permitname in('").append(permit_OrgGWReceive).append("','").append(permit_DeptGWReceive).append("')").toString();
       return queryRowAndCol(sql);

   }
   /**
    * The three org-list methods differ only in the permit name, and each sorts its rows by the
    * department's tabindex.
    */
   public String[][] getXXSBOrgList(int sourceid){
      String sql=new StringBuffer().append("select p.targetId,u.name,p.permitname from PermitMapping p join")
               .append("(select id,name,tabindex from ").append(tab.get("DeptInfo","RunAdmin")).append(")u on u.id=p.targetId")
               .append(" where ").append("p.sourceId=").append(sourceid)
               .append(" and ").append("p.permitname='").append(permit_XXSBOrg).append("'")
               .append(" order by u.tabindex").toString();

       return queryRowAndCol(sql);

   }
   public String[][] getZBXXSBOrgList(int sourceid){
      String sql=new StringBuffer().append("select p.targetId,u.name,p.permitname from PermitMapping p join")
               .append("(select id,name,tabindex from ").append(tab.get("DeptInfo","RunAdmin")).append(")u on u.id=p.targetId")
               .append(" where ").append("p.sourceId=").append(sourceid)
               .append(" and ").append("p.permitname='").append(permit_ZBXXSBOrg).append("'")
               .append(" order by u.tabindex").toString();

       return queryRowAndCol(sql);

   }
   public String[][] getDCDBXXSBOrgList(int sourceid){
      String sql=new StringBuffer().append("select p.targetId,u.name,p.permitname from PermitMapping p join")
               .append("(select id,name,tabindex from ").append(tab.get("DeptInfo","RunAdmin")).append(")u on u.id=p.targetId")
               .append(" where ").append("p.sourceId=").append(sourceid)
               .append(" and ").append("p.permitname='").append(permit_DCDBXXSBOrg).append("'")
               .append(" order by u.tabindex").toString();

       return queryRowAndCol(sql);

   }
   /**
    * Constructs one instance with a null pool, so running the class only triggers the
    * constructor's table check.
    */
   public static void main(String[] args)
  {
         Object pool=null;

         new PermitOP(pool);
  }
}
