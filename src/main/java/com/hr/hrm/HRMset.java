/*
 * Stores and maintains rows of a field-set table, whose name comes from tab.get for "HRMFieldset",
 * through a BaseDataOP built from the pool passed to the constructor. Servlet entry points read
 * request parameters into an id or a MyHash, then call overloads that build SQL and run it. Rows
 * form a tree: each row's hrstr is its parent's hrstr plus its own id left-padded to four digits,
 * and tabindex sets display order, which sort changes by swapping a row with a neighbour. Rows
 * flagged through issalary or isdefaultsalary, or with a description equal to HrmVar.gzTempleFlag,
 * act as salary sets. The user table's ngw column holds each person's chosen set, and per-set data
 * lives in tables named "subset_" plus the set id.
 */
package com.hr.hrm;

import com.hr.basic.Parm;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyHash;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HRMset {

      /**
       * Shared by every query in this class; created once in the constructor from the same pool.
       */
      protected BaseDataOP op = null;
      Object pool = null;
      /**
       * Set to true only by getDefaultSalarySetOfMan when the person has a positive ngw. This
       * class never resets it, so a reused instance keeps it true.
       */
      public boolean templeIsSet = false;

      /**
       * Resolved once when the object is created and used by every query on the field-set table.
       */
      protected String tabn = tab.get("HRMFieldset", "runinfo");

      public HRMset (Object pool) {
            this.pool = pool;
            op = new BaseDataOP(pool);
      }

      /**
       * 删除对象
       * @param request HttpServletRequest
       * @param response HttpServletResponse
       */
      public void exec_delete(HttpServletRequest request,
                              HttpServletResponse response){
            // Only fid "delete" triggers deletion, and nothing is forwarded or written to the
            // response here.
            String fid = Parm.getValueStr(request, "fid","");
            if (fid.equals("delete")) {
                  this.deleteHRMFieldset(request);
            }
      }

      /**
       * 根据fid新建或更新子集,然后跳转到main.jsp
       * @param request HttpServletRequest
       * @param response
       */
      public void exec_add_update(HttpServletRequest request,
    		  HttpServletResponse response) {
    	  String fid = Parm.getValueStr(request, "fid", "");
    	  // Only "add" and "update" act and forward to main.jsp. Exceptions from the forward are
    	  // logged, and any other fid leaves the response untouched.
    	  if(fid.equals("add")){
    		  this.addHRMFieldset(request);    		  
    		  try {
				request.getRequestDispatcher("main.jsp").forward(request,response);
			} catch (Exception e) {
				Log.error(e);
			}
    	  }else if(fid.equals("update")){
    		  this.updateHRMFieldset(request);
    		  try {
				request.getRequestDispatcher("main.jsp").forward(request,response);
			} catch (Exception e) {
				Log.error(e);
			}
    	  }
      }




      /**
       * 删除对象
       * @param request HttpServletRequest
       */
      public void deleteHRMFieldset(HttpServletRequest request) {
            // Each submitted id is converted with IncString.formatInt, and the int overload skips
            // any result of zero or less.
            String[] objid = Parm.getValues(request, "objids");
            for (int i = 0; i < objid.length; i++) {
                  this.deleteHRMFieldset(IncString.formatInt(objid[i]));
            }
      }

      /**
       * 得到所有的子集
       * @return String[][]
       */
      public String[][] getAllSet(){
          // Returns id, name and description for every row, with no filter or ordering.
          String sql = "select id,name,description from "+this.tabn;
          return this.op.queryRowAndCol(sql);
      }

      /**
       * 删除一个子集
       * @param objid int
       */
      public void deleteHRMFieldset(int objid)
      {
            // Ids of zero or less are ignored, so a missing or unparsable objid deletes nothing.
            if (objid <= 0)
                  return;
            // Removes only the field-set row; the matching "subset_" table and people whose ngw
            // points at this id are left as they are.
            String sql = "delete " + this.tabn +
                    " where id='" + objid + "'";
            this.op.ExecSql(sql);
      }

      /**
       * 得到普通调动模版ID
       * @return int
       */
      public int getJJTemple(String flag){
          String adSql = Constants.getTextLike("description", flag);
          // Matches rows whose description equals flag exactly and converts the single returned
          // value to an int. getJJTempleArr matches through Constants.getTextLike instead.
          String sql = " select id from "+this.tabn + " where  description='"+flag+"'";
          return IncString.formatInt(this.op.querySingleData(sql));
      }
      /**
       * Returns id and name pairs for rows whose description matches flag as built by
       * Constants.getTextLike.
       */
      public String[][] getJJTempleArr(String flag){
          String adSql = Constants.getTextLike("description", flag);
          String sql = " select id,name from "+this.tabn + " where  "+adSql;
          return this.op.queryRowAndCol(sql);
      }

      /**
       * 更新子集
       * @param request HttpServletRequest
       */
      public void updateHRMFieldset(HttpServletRequest request){
         // Missing integer fields default to 0, so an absent objid makes the MyHash overload
         // return without updating.
         String name = Parm.getValueStr(request, "name", "");
         int objid = Parm.getValueInt(request, "objid", 0);
         String descript = Parm.getValueStr(request, "description", "");
         int by1 = Parm.getValueInt(request, "by1", 0);
         int  issalary = Parm.getValueInt(request, "issalary", 0);
         int  isdefaultsalary = Parm.getValueInt(request, "isdefaultsalary", 0);
         // Stores the description under the key "descript", which is the key the MyHash overload
         // reads.
         MyHash args = new MyHash();
         args.set("objid",objid+"");
         args.set("name",name+"");
         args.set("descript",descript+"");
         args.set("by1",by1+"");
         args.set("issalary",issalary+"");
         args.set("isdefaultsalary",isdefaultsalary+"");
        this.updateHRMFieldset(args);
      }
     /**
      * Falls back to the default salary set when the person's ngw is below 1. For example, ngw 5
      * returns 5 and sets templeIsSet, while ngw 0 returns the id of the row with
      * isdefaultsalary=1.
      */
     public int getDefaultSalarySetOfMan(int UserId_sess){
          String sql = "select ngw from "+tab.get("UserInfo", "runadmin")+" where id="+UserId_sess;
          int templeID = IncString.formatInt(this.op.querySingleData(sql));
          if(templeID < 1)
                templeID = this.getDefaultSalarySet();
          else
                this.templeIsSet = true;
          return templeID;
     }
      /**
       * Returns the raw ngw with no fallback to the default set. setSalaryTemple uses it to find
       * the set being replaced.
       */
      public int SalarySetOfMan(int UserId_sess){
          String sql = "select ngw from "+tab.get("UserInfo", "runadmin")+" where id="+UserId_sess;
          return IncString.formatInt(this.op.querySingleData(sql));
     }

     /**
      * 判断是否已经设置普通调动模版
      * @param UserId_sess int
      * @return boolean
      */
     public boolean isSetJJtemple(int UserId_sess){
            // A person counts as set only when the set found by HrmVar.JJTempleFlag has an
            // existing "subset_" table containing a row for that userid.
            int jjTempleID = this.getJJTemple(HrmVar.JJTempleFlag);
            // Only a negative id returns early; an id of 0 still goes on to the table existence
            // check.
            if(jjTempleID < 0)
                  return false;
            String jjTab = tab.get("subset_"+jjTempleID, "RunInfo");
            if(! this.op.ifExistsTab("subset_"+jjTempleID,"RunInfo"))
                  return false;
            String sql = "select userid from "+jjTab+" where userid="+UserId_sess;
            int userID = IncString.formatInt(this.op.querySingleData(sql));
            if(userID > 0 )
                  return true;
            return false;
     }


     /**
      * 得到默认的工资设置ID
      * @return int
      */
     public int getDefaultSalarySet(){
          // updateHRMFieldset(MyHash) clears every other default flag before setting a new one, so
          // edits made through it leave a single default row.
          String sql= " select id from "+tabn + " where isdefaultsalary=1";
          return IncString.formatInt(this.op.querySingleData(sql));
     }
     /**
      * 判断设置ID是否是工资设置
      * @return boolean
      */
     public boolean isSalarySet(int SetID){
          // Tests only the description flag; a row marked just with issalary=1 is not counted
          // here.
          String sql= " select id from "+tabn + " where id="+SetID+" and description='"+HrmVar.gzTempleFlag+"' ";
          int flag =IncString.formatNull(this.op.querySingleData(sql),0);
          if(flag > 0)
              return true;
          else
              return false;
     }
     /**
      * 得到单位所对应的所有模版
      * @return String[][]
      */
     public String[][] getSalarySetByDept(int deptid)throws Exception{
          // Collects the distinct set ids chosen by people in the department, leaving out anyone
          // whose ngw is not positive.
          String sql="select distinct(ngw) from "+tab.get("UserInfo", "runadmin")+" where dept_ID="+deptid+" and ngw>0";
          String[] sets = this.op.queryColumn(sql);
          boolean isHaveDefault = false;//是否存在默认设置
          // The seed "-1" keeps the IN list from being empty. For example, sets {3,7} give
          // "-1,3,7".
          String tempIDs = "-1";
          if(sets != null){
                for(int k = 0; k < sets.length; k++){
                      int templeID = IncString.formatNull(sets[k],0);
                      // Values that formatNull turns into 0 or less mark the department as also
                      // using the default set, which is then appended once.
                      if(templeID <= 0)
                            isHaveDefault = true;
                      else
                            tempIDs = tempIDs+","+templeID;
                }
                if(isHaveDefault)
                      tempIDs = tempIDs+","+this.getDefaultSalarySet();
          }
          sql = " select * from "+tabn+ " where id in("+tempIDs+")";
          String[][] salaryItemArr = this.op.queryRowAndCol(sql);
          // Thrown when no row matches, for example when the list is still just "-1" because
          // nobody in the department has ngw above 0.
          if(salaryItemArr == null || salaryItemArr.length == 0){
                throw new Exception("没有设置人员工资或该单位下没有人");
          }
          return salaryItemArr;
     }

     /**
      * 得到所有工资设置的值
      * @return String[][]
      */
     public String[][] getSalarySet()throws Exception{
          // Returns every column of rows flagged issalary=1 or carrying the salary description
          // flag; when there are none it throws instead of returning an empty array.
          String sql= " select * from "+tabn + " where issalary=1 or (description='"+HrmVar.gzTempleFlag+"')";
          String[][] salaryItemArr = this.op.queryRowAndCol(sql);
          if(salaryItemArr == null || salaryItemArr.length == 0){
                throw new Exception("没有设置工资项");
          }
          return salaryItemArr;
     }
     /**
      * Returns the id of the person's row in that set's "subset_" table, or 0 when the person has
      * no row there.
      */
     public int getObjID(int manID,int setID){
          String gzSubsetTab = tab.get("subset_"+setID, "RunInfo");
          return IncString.formatNull(this.op.querySingleData("select id from "+gzSubsetTab+" where userid="+manID),0);
     }

      /**
       * 修改工资表
       * @param selectTempleID int
       * @param manID int
       */
      public int setSalaryTemple(int selectTempleID,int manID){
         //删除老的工资单
         String sql=" ";
         int curGzSet = this.SalarySetOfMan(manID);
         // The person's old salary row is deleted only when a non-negative set is chosen, the
         // current set is positive, and the two differ. For example, with current set 3 and chosen
         // set 5, the row in subset_3 is removed, ngw becomes 5, and 5 is returned.
         if(selectTempleID >= 0 && curGzSet > 0 && curGzSet != selectTempleID){
               String gzSubsetTab = tab.get("subset_"+curGzSet, "RunInfo");
               sql = "delete from "+gzSubsetTab+" where userid="+manID;
               this.op.ExecSql(sql);
         }
         //更新新的工资单
          sql= "update "+tab.get("UserInfo", "runadmin")+" set ngw='"+selectTempleID+"' where id="+manID;
         // A negative choice changes nothing. The chosen id is returned only when the update
         // succeeds, so choosing 0 returns 0 whether or not it succeeded.
         if(selectTempleID >= 0){
               if(this.op.ExecSql(sql)){
                     return selectTempleID;
               }else
                     return 0;
         }
         return 0;
     }

     /**
      * 删除普通调动表中该人员的记录
      * @param UserId_sess int
      */
     public void deleteJJTemple(int UserId_sess){
            // Unlike isSetJJtemple, the id and the table's existence are not checked before the
            // delete runs.
            int jjSet  = this.getJJTemple(HrmVar.JJTempleFlag);
            String jjtab = tab.get("subset_"+jjSet, "RunInfo");
            String sql = "delete from "+jjtab+" where UserId="+UserId_sess;
            this.op.ExecSql(sql);
     }
      /**
       * 更新子集,设为默认工资模版时先去掉原来的默认模版
       * @param args MyHash
       */
      public void updateHRMFieldset(MyHash args) {
          int objid = IncString.formatInt(args.get("objid"));
          // Without a positive objid nothing is written.
          if (objid <= 0) {
                return;
          }
          int issalary = IncString.formatNull(args.get("issalary"),0);
          int isdefaultsalary = IncString.formatNull(args.get("isdefaultsalary"),0);
          String sql = "";
          if(isdefaultsalary == 1){
                // Making a set the default also forces issalary to 1, whatever was submitted.
                issalary = 1;
                //去掉原来的默认模版
                sql= "update "+this.tabn+" set isdefaultsalary=0 where isdefaultsalary=1";
                this.op.ExecSql(sql);
          }
         // Name and description are bound as parameters through the array v. by1, isdefaultsalary
         // and the id are placed directly into the SQL text, and isdefaultsalary uses the raw
         // submitted value.
         sql= "update "+this.tabn+
                 " set name=?,description=?,"+
                 "by1='"+args.get("by1")+"',"+
                 "isdefaultsalary="+args.get("isdefaultsalary")+","+
                 "issalary="+issalary+
                 " where id='" + args.get("objid") + "'";
          String[] v = {  args.get("name"),
                              args.get("descript") };
          this.op.ExecSql(sql, v);
      }

      /**
       * 新建人员高级查询子集
       * @param request HttpServletRequest
       */
      public void addHRMFieldset(HttpServletRequest request) {
            // sysid defaults to 1 and parentid to 0; a parentid of 0 makes the new row a root.
            int sysid = Parm.getValueInt(request, "sysid", 1);
            int parentid = Parm.getValueInt(request, "parentid", 0);
            String name = Parm.getValueStr(request, "name","");
            String descript = Parm.getValueStr(request, "description",
                  "");
            int by1 = Parm.getValueInt(request, "by1",0);
            MyHash args = new MyHash();
            args.set("sysid",sysid+"");
            args.set("parentid",parentid+"");
            args.set("name",name+"");
            args.set("sysid",sysid+"");
            args.set("descript",descript+"");
            args.set("by1",by1+"");
            this.addHRMFieldset(args);
      }

      /**
       * 新建子集
       * @param args MyHash
       */
      public void addHRMFieldset(MyHash args) {
          TableIndex t = new TableIndex(this.pool);
          // The id from getOkMaxID is used as the row id, as the last four digits of hrstr, and as
          // the starting tabindex.
          int id = t.getOkMaxID("HRMFieldset", "runInfo","id");
          //判断是否存在子集,如果不存在,把计数器重新设置
          if (id == 1) {
              //如果标识计数器最大值为1,则说明计数器被清空了,需要重新设置最大值
              int maxid = t.getMaxID("HRMFieldset");
              if (maxid == 1) {
                  t.sysInfo("HRMFieldset", "2");
              }
          }
         int parentid = IncString.formatInt(args.get("parentid"));
         String hrstr = "";
         if (parentid == 0)
         {
              // A root row's hrstr is its padded id alone; for example, id 12 gives "0012".
              hrstr = this.buqi(id + "", 4);
         } else
         {
              // A child row's hrstr extends the parent's. For example, a parent with "0003" and a
              // new id of 12 give "00030012".
              String parenthrstr = this.op.querySingleData("select hrstr from "+
                    this.tabn+
                    " where id='" + args.get("parentid") + "'");
              hrstr = parenthrstr + this.buqi(id + "", 4);
         }
          // sysid, parentid, id, hrstr and by1 are written as quoted literals, and name and
          // description are filled from v in that order.
          String sql = "insert into " + this.tabn +
         "(sysid,parentid,id,hrstr,name,description,tabindex,by1)" +
         "values" + "('" + args.get("sysid") + "','" + args.get("parentid") +
         "','" + id + "','" + hrstr + "',?,?,'" + id + "','" + args.get("by1") + "')";
         String[] v = {args.get("name"), args.get("descript")};
         this.op.ExecSql(sql, v);
     }

      /**
       * 左侧补0到指定长度
       */
      public String buqi(String t_ss2, int inlen) {
        // Prepends one "0" per missing character. For example, "7" with length 4 gives "0007", and
        // a string already at or above the length, such as "12345", comes back unchanged.
        int len = t_ss2.length();
        int i = 0;
        for (i = 0; i < inlen - len; i++) {
          t_ss2 = "0" + t_ss2;
        }
        return t_ss2;
      }

      /**
       * 得到对象
       * @param request HttpServletRequest
       * @return MyHash
       */
      public MyHash getHRMFieldset(HttpServletRequest request){
          int objid = Parm.getValueInt(request, "objid", 0);
          return this.getHRMFieldset(objid);
      }

      /**
       * 得到对象
       * @param objid int
       * @return MyHash
       */
      public MyHash getHRMFieldset(int objid){
         MyHash hash = new MyHash();
         // An objid of zero or less yields an empty MyHash instead of running the query.
         if(objid <= 0)
               return hash;
         String sql = "select * from "+tabn+" where id='"+objid+"'";
         // The same SQL is run twice, once for values and once for column names, and the two
         // arrays are paired by position. Keys are stored case-insensitively.
         String[] value = IncString.formatNull(this.op.queryLine(sql));
         String[] f = this.op.queryColumnNames(sql);
         for(int i = 0; i< f.length; i++){
             hash.setIgnoreCase(f[i],value[i]);
         }
         return hash;
     }

     /**
      * 查询得到所有对象
      * @param request HttpServletRequest
      * @return String[][]
      */
     public String[][] getHRMFieldsetList(HttpServletRequest request){
         // sysid defaults to 1 here but to 0 in sort(request).
         int sysid = Parm.getValueInt(request, "sysid", 1);
              return this.getHRMFieldsetList(sysid);
     }

     /**
      * 得到所有查询字段列表
      * @return String[][]
      */
     public String[][] getHRMFieldsetList(int sysid){

          // Rows are ordered by tabindex, the same order that sort rearranges.
          String sql = "select * from "+tabn+" where sysid='"+sysid+"' "+
                       "    order by tabindex";
          return this.op.queryRowAndCol(sql);
     }
     /**
      * 得到所有查询字段列表,去掉计件和工资设置项
      * @return String[][]
      */
    public String[][] getHRMFieldsetListNoGzAndJJ(int sysid){
          // Same as getHRMFieldsetList, but rows whose description equals either template flag are
          // left out.
          String sql = "select * from "+tabn+" where sysid='"+sysid+"' "+
                       " and description<>'"+HrmVar.JJTempleFlag+"'"+
                       " and description<>'"+HrmVar.gzTempleFlag+"'"+
                       "    order by tabindex";
          return this.op.queryRowAndCol(sql);
    }
     /**
      * 排序
      * @param request HttpServletRequest
      * @return String
      */
     public String sort(HttpServletRequest request){
        // Moves each submitted id one step in the chosen direction, in submission order. The ids
        // are returned wrapped in commas; for example, ids 4 and 9 give ",4,9,".
        String[] objid = Parm.getValues(request, "objids");
        String type = Parm.getValueStr(request, "softtype","");
        String objs = "";
        int sysid =  Parm.getValueInt(request,"sysid",0);
        for (int i = 0; i < objid.length; i++) {
              int id= IncString.formatInt(objid[i]);
              objs = objs + "," + id;
              this.sort(type,id,sysid);
        }
        objs = objs + ",";
        return objs;
     }
     /**
      * 排序
      * @param type String
      * @param objid int
      */
     public void sort(String type,int objid,int sysid){
          if(objid <=0)
                return;
          String sql="";
          // "up" finds the largest tabindex below the object's within the same sysid, and "down"
          // finds the smallest above it; any other type does nothing.
          if(type.equals("up"))
                sql = "select max(tabindex) from "+this.tabn+" where sysid='"+sysid+"' and tabindex<(select tabindex from "+
                      this.tabn+" where id="+objid+")";
          else if(type.equals("down"))
                sql = "select min(tabindex) from "+this.tabn+" where sysid='"+sysid+"' and tabindex>(select tabindex from "+
                                this.tabn+" where id="+objid+")";
          else
                return ;
          int tabindex = IncString.formatInt(this.op.querySingleData(sql));
          // A missing neighbour yields 0 and stops the swap, so a neighbour whose tabindex is 0 is
          // never swapped either.
          if(tabindex > 0){
                // The neighbour must be updated first. For example, with the object at 5 and the
                // neighbour at 3, the row at 3 moves to 5 and then the object is set to 3. In the
                // other order, the second update would also match the object already at 3.
                sql =  "update "+this.tabn+" set tabindex=(select tabindex from "+this.tabn+
                       " where id="+objid+") where tabindex='"+tabindex+"'";
                this.op.ExecSql(sql);
                sql =  "update "+this.tabn+" set tabindex="+tabindex+" where id="+objid ;
                this.op.ExecSql(sql);
          }
     }
      public static void main(String[] args) {
      }
}
