/*
 * Mirrors an LDAP directory's organizational units and user entries into the department and user
 * tables, and offers static helpers that build departments and users from comma-separated id and
 * name paths. The constructor reads connection settings and attribute mappings from the config
 * table, then binds once. The sync walks the tree through recursive one-level searches. It hashes
 * each objectGUID into a key, stored in Speciality for users and in Assistant for departments, and
 * execType decides whether rows are written, printed or logged. The shared hierarchy field holds
 * the running code of four-digit segments and is restored after each level. Other statics copy
 * employees from another pool and change passwords for every user below a department.
 */
package com.hr.test;

import com.hr.oa.SqlSet;
import com.hr.servlet.WriteSession;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.Encry;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyList;
import com.hr.util.TableIndex;
import com.hr.util.TempConnectionPool;
import com.hr.util.tab;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class AdOp {
  /**
   * JNDI provider factory class for the LDAP connection built in the constructor.
   */
  private String ldapFactory = "com.sun.jndi.ldap.LdapCtxFactory";
  /**
   * The constructor calls loadConfig before building the environment, and loadConfig overwrites
   * this field and the four after it, so only ldapPort keeps its initial value.
   */
  private String ldapServer =  "172.18.227.8";
  /**
   * Port 636 makes the constructor add the SSL security protocol.
   */
  private int    ldapPort   = 636;
  /**
   * Bound once in the constructor and shared by every search in this class.
   */
  private DirContext dirContext = null;
  private String baseDn = "dc=corp,dc=example";
  private String ouName = "OU=办公室";
  private String userName = "administrator";
  private String password = "CHANGE_ME";
  private BaseDataOP dbOp = null;
  /**
   * Each row is read as [LDAP attribute name, column name] by insertDept, and likewise userAttrMap
   * by insertUser.
   */
  private String[][] deptAttrMap = null;
  private String[][] userAttrMap = null;
  /**
   * Running hierarchy code of the current OU level, one four-digit segment per level;
   * searchAndSync and insertDept each save it and put it back.
   */
  private String hierarchy = "";
  /**
   * Kept so that TableIndex can allocate ids on the same pool as dbOp.
   */
  private Object pool = null;
   /**
   * log 写日志 数据不入库
   * insert 数据入库
   * print 打印数据
   * */
  public String execType = "log";
  /**
   * ONELEVEL normally; getActiveDirectoryInfo(String) sets OBJECT_SCOPE, which searchAndSync uses
   * for its very next search only and then resets.
   */
  private int searchScope = SearchControls.ONELEVEL_SCOPE;
  /**
   * Config must load before the environment is built, since the server, base DN, account and
   * password all come from it.
   */
  public AdOp(Object pool) throws Exception{
    this.pool = pool;
    this.dbOp = new BaseDataOP(pool);
    loadConfig();
    Hashtable env = new Hashtable();
    env.put(Context.INITIAL_CONTEXT_FACTORY, ldapFactory);
    String PROVIDER_URL = "ldap://"+ldapServer+":"+ldapPort;
    env.put(Context.PROVIDER_URL, PROVIDER_URL);
    if(ldapPort==636) env.put(Context.SECURITY_PROTOCOL,"ssl");
    env.put(Context. SECURITY_AUTHENTICATION , "simple" );
    // Bind DN sits under cn=Users of the base DN, e.g. userName "administrator" with baseDn
    // "dc=corp,dc=example" gives "cn=administrator,cn=Users,dc=corp,dc=example".
    env.put(Context. SECURITY_PRINCIPAL , "cn="+userName+",cn=Users,"+baseDn);
    env.put(Context. SECURITY_CREDENTIALS , password );
    // The connection and bind happen here, so a bad setting makes the constructor throw.
    dirContext = new InitialDirContext(env);
  }
  /**
   * Reads seven ctrlvalue rows from the OAConfigInfo table, keyed by ctrlname, one query each.
   */
  private void loadConfig(){
    String sql = "";
    sql = "select ctrlvalue from "+tab.get("OAConfigInfo","runoffice")+" where ctrlname='LdapServer'";
    ldapServer = this.dbOp.querySingleData(sql);
    sql = "select ctrlvalue from "+tab.get("OAConfigInfo","runoffice")+" where ctrlname='DN'";
    baseDn = this.dbOp.querySingleData(sql);
    sql = "select ctrlvalue from "+tab.get("OAConfigInfo","runoffice")+" where ctrlname='OU'";
    ouName = this.dbOp.querySingleData(sql);
    sql = "select ctrlvalue from "+tab.get("OAConfigInfo","runoffice")+" where ctrlname='UserName'";
    userName = this.dbOp.querySingleData(sql);
    sql = "select ctrlvalue from "+tab.get("OAConfigInfo","runoffice")+" where ctrlname='Password'";
    password = this.dbOp.querySingleData(sql);
    sql = "select ctrlvalue from "+tab.get("OAConfigInfo","runoffice")+" where ctrlname='DeptAttr'";
    String DeptAttrstr = this.dbOp.querySingleData(sql);
    deptAttrMap = parseAttrMapping(DeptAttrstr);
    sql = "select ctrlvalue from "+tab.get("OAConfigInfo","runoffice")+" where ctrlname='UserAttr'";
    String UserAttrstr = this.dbOp.querySingleData(sql);

    userAttrMap = parseAttrMapping(UserAttrstr);
  }
  /**
   * Splits "a:b;c:d" on ";" into pairs and each pair on ":" into a row; callers read index 1 of
   * every row, so each pair needs a colon.
   */
  private String[][] parseAttrMapping(String str){
    str = IncString.formatNull(str);
    String[] pairs = Md5.split(str,";");
    String[][] returnArry = new String[pairs.length][2];
    String pair;
    for(int i=0; i<pairs.length; i++){
      pair = pairs[i];
      returnArry[i] = Md5.split(pair,":");
    }
    return returnArry;
  }
  /**
   * Recursive walk: lists the entries matching the filter type directly under seachdn, syncs each
   * according to execType, then descends into each entry for its OUs and then its CNs. A deptid of
   * -1 means the parent department could not be stored, so nothing below it is visited.
   */
  private void searchAndSync(String seachdn,String type,int deptid) throws Exception{
    if(deptid==-1) return ;
    // Stays 1 unless a department insert sets it, so in log and print modes, and below user
    // entries, the recursion still descends using 1 as the parent id.
    int t_deptid = 1;
    SearchControls scon = new SearchControls();
    // OBJECT_SCOPE makes the first search return the named OU itself rather than its children; the
    // field is reset here so that deeper levels go back to one-level searches.
    if(this.searchScope==SearchControls.ONELEVEL_SCOPE) scon.setSearchScope(SearchControls.ONELEVEL_SCOPE);
    else{
      this.searchScope=SearchControls.ONELEVEL_SCOPE;
      scon.setSearchScope(SearchControls.OBJECT_SCOPE);
    }
    NamingEnumeration ne = dirContext.search(seachdn, type, scon);
    boolean exec = false;
    // Saved so the segment appended below can be removed once this level is done.
    String parentHierarchy = this.hierarchy;
    // Appends the parent's segment only for an OU level that has results; root id 1 is coded as 0,
    // so the root level becomes "0000" and a level under department 37 becomes "00000037".
    if(type.equals("OU=*")&&ne.hasMore()){
      int tempid = deptid;
      if(deptid==1) tempid = 0;
      hierarchy = getHierarchy(hierarchy,tempid+"");
      exec = true;
    }

    while (ne.hasMore()) {
      SearchResult result = (SearchResult) ne.next();
      Attributes attrs = result.getAttributes();
      Attribute att = attrs.get("objectGUID");
      // The GUID is digested through Encry, and changeScopeUserPwd repeats the same steps, so both
      // produce the same key for one entry.
      Encry md5     = new Encry((String)att.get());
      md5.getDigest();
      String sid = md5.getStringDigest();
      att    = attrs.get("distinguishedName");
      String dn     = (String)att.get();
      System.out.println(dn);
      // Reset for each entry so that a user entry never inherits the id of the OU handled before
      // it.
      t_deptid = 1;
      // Entries with a groupType attribute are groups and are not stored as users, though the
      // recursion below still runs for them.
      if(type.equals("CN=*")&&attrs.get("groupType")==null){
           if(this.execType.equals("insert")){
               // Sets Speciality on a row whose Email equals sAMAccountName first, so insertUser's
               // lookup by Speciality finds that existing row and updates it instead of inserting
               // a second one.
               updateUserSpeciality(sid,attrs);
               insertUser(sid,deptid,attrs);
           }
      }
      else if(type.equals("OU=*")){
          if(this.execType.equals("insert")){
              // Renames any existing row with this key before insertDept rewrites its mapped
              // columns.
              updateDeptName(sid, attrs);
              t_deptid = insertDept(sid,deptid,attrs);
          }    
      }

      if(this.execType.equals("insert")){

      }
      else if(this.execType.equals("print"))System.out.println( type+"  "+attrs.get("name").get() + "  sid=" + sid);
      else Log.error(type+"  "+attrs.get("name").get() + "  sid=" + sid);
      // insertDept returns -1 when it cannot store or find the row, so that subtree is skipped.
      if(t_deptid!=-1){
        // OUs are visited before CNs under each entry, with the entry's department id passed down
        // as the parent.
        searchAndSync(dn,"OU=*",t_deptid);
        searchAndSync(dn,"CN=*",t_deptid);
      }
    }
    // Only levels that appended a segment restore it, keeping sibling OUs at the parent's code.
    if(exec==true) this.hierarchy = parentHierarchy;
  }
  /**
   * Left-pads deptid with zeros to four characters and appends it, e.g. ("0000","37") gives
   * "00000037"; ids longer than four digits are appended unpadded.
   */
  public static String getHierarchy(String inHierarchy, String deptid){
    int len = 4;
    len = len - deptid.length();
    for (int i = 0; i < len; i++) {
      deptid = "0"+deptid;
    }
    inHierarchy += deptid;
    return inHierarchy;
  }
  /**
   * Full sync from ouName under baseDn with root id 1. In insert mode, users with no privateKey
   * afterwards get a placeholder key and the working status literal; on DB type 1 the placeholder
   * is a single space rather than an empty string.
   */
  public void getActiveDirectoryInfo() throws Exception{
    searchAndSync(ouName+","+baseDn,"OU=*",1);
    if(this.execType.equals("insert")){
     //启用用户
      String modi = "";
      if(ConfigInfo.currentDBType==1) modi = " ";
      String sql = "update "+tab.get("userInfo","runadmin")+" set privateKey='"+modi+"',Status='在职' where privateKey is null or privateKey=''";
      this.dbOp.ExecSql(sql);
    }
  }
  public void getActiveDirectoryInfo(String oustr) throws Exception{
      // Object scope makes the named OU itself the first result, so it is stored as a department
      // under root id 1.
      this.searchScope = SearchControls.OBJECT_SCOPE;
      searchAndSync(oustr+","+baseDn,"OU=*",1);
      if(this.execType.equals("insert")){
          String modi = "";
          if(ConfigInfo.currentDBType==1) modi = " ";
          String sql = "update "+tab.get("userInfo","runadmin")+" set privateKey='"+modi+"',Status='在职' where privateKey is null or privateKey=''";
          this.dbOp.ExecSql(sql);
      }
  }
  private  void updateUserSpeciality(String sid,Attributes attrs)throws Exception{
      if(attrs != null){
          String tab1 = tab.get("userinfo","runadmin");
          // Matches the account name against the Email column, the same column that updateMan and
          // addMan use for logon names.
          String emial1 = (String)attrs.get("sAMAccountName").get();
          String updatesql = "update "+tab1+" set Speciality=?"+" where Email=?";
          this.dbOp.ExecSql(updatesql, new String[]{sid, emial1});
      }    

  }

  private  void updateDeptName(String sid,Attributes attrs)throws Exception{
        if(attrs != null){
            String tab1 = tab.get("DEPTINFO","runadmin");
            String name1 =  (String)attrs.get("name").get();
            // Matches the department by its GUID key in Assistant and refreshes its name.
            String updatesql = "update "+tab1+" set Name=? where Assistant=?";
            this.dbOp.ExecSql(updatesql, new String[]{name1, sid});
        }    

    }    
  /**
   * Builds a parallel insert and update from one value array: the department id and key first,
   * then one value per mapping row, with an empty string where the attribute is missing. E.g. the
   * mapping {{"mail","Email"}} on DB type 2 gives "insert into T(Dept_ID,Speciality,Email
   * )values(?,?,?)" with values [deptid, sid, mail]. DB type 1 puts the allocated id into the SQL
   * as a literal, so the placeholders still line up with the array.
   */
  private  void insertUser(String sid,int deptid,Attributes attrs)throws Exception{
      if(userAttrMap!=null){
          String tab1 = tab.get("userinfo","runadmin");
          int attlen = userAttrMap.length;
          String sql = "select id from "+tab1+" where Speciality='"+sid+"'";
          String id = this.dbOp.querySingleData(sql);

          String insertsql = "insert into "+tab1+"(Dept_ID,Speciality";
          int UserID = 0;
          if(ConfigInfo.currentDBType==1){
            insertsql = "insert into "+tab1+"(id,Dept_ID,Speciality";
            UserID = (new TableIndex(this.pool)).getOkMaxID("userinfo","runadmin","id");
          }
          String updatesql = "update "+tab1+" set Dept_ID=?,Speciality=?";
          sql = "?,?";
          if(ConfigInfo.currentDBType==1){
            sql = UserID+",?,?";
          }
          String[] value = new String[attlen+2];
          value[0] = deptid+"";
          value[1] = sid;

          for(int i=0;i<attlen;i++){
              String attname   = this.userAttrMap[i][0];
              String fieldName = this.userAttrMap[i][1];
              String attvalue  = "";
              Attribute att    = attrs.get(attname);
              if(att!=null)attvalue = (String)att.get();

              updatesql+=","+fieldName+"=?";
              insertsql+=","+fieldName;
              sql+=",?";
              value[i+2]=attvalue;
          }
          updatesql+=" where Speciality='"+sid+"'";
          insertsql+=" )values("+sql+")";

          // A null id from the key lookup means the user is new; otherwise the same values update
          // the existing row.
          if(id==null)this.dbOp.ExecSql(insertsql,value);
          else this.dbOp.ExecSql(updatesql,value);
      }
  }
    //同步部门 取根部门下两级
    public static String[][] Tongbu(Object OtherPool,String superIDfield,
              String nameField,
              String idField, int rootValue,String deptTab){

         // Finds the single child of rootValue, then collects id paths and name paths for its
         // children and grandchildren, e.g. a root child 5 with child 7 named "A" adds the key
         // "5,7" with the value "<fixed name>,A". The top name is a fixed literal and is not read
         // from the table.
         BaseDataOP op = new BaseDataOP(OtherPool);
         String sql = "select " + idField + " from " + deptTab + " where " +
                 superIDfield + "=" + rootValue;
         int rootID = IncString.formatInt(op.querySingleData(sql));

         sql = "select " + idField + "," + nameField + " from " + deptTab +
                 " where  " + superIDfield + "=" + rootID;
         String[][] arr = op.queryRowAndCol(sql);
         String initIds =  rootID+"";
         String initNames =  "示例能源公司";

         MyList alldept = new MyList();
         for (int i = 0; i < arr.length; i++) {
             String id = arr[i][0];
             String name = arr[i][1];

             String secondDeptids = initIds+","+id;
             String secondDeptNames = initNames+","+name;
             alldept.set(secondDeptids,secondDeptNames);

           //三级名称
             sql = "select " + idField + "," + nameField + " from " + deptTab +
                   " where  " + superIDfield + "=" + id;
             String[][] arr2 = op.queryRowAndCol(sql);
             for (int j = 0; j < arr2.length; j++) {
               String id2 = arr2[j][0];
               String name2 = arr2[j][1];
               String threeDeptids = secondDeptids+","+id2;
               String threeDeptNames = secondDeptNames+","+name2;
               alldept.set(threeDeptids,threeDeptNames);
             }

         }
        return alldept.getArr();
    }
    /**
     * Copies every employee from the other pool, linking each one to the department whose
     * Assistant equals its depbelongto value. Rows are inserted only on DB type 1; afterwards
     * every user row gets the working status, not only the copied ones.
     */
    public static void TongbuMan(Object OtherPool,Object myPool){
              BaseDataOP op = new BaseDataOP(OtherPool);
              String sql = "select OID,depbelongto,name,WORKID from employee order by depbelongto,PX";
              String[][] arr = op.queryRowAndCol(sql);
              BaseDataOP op2 = new BaseDataOP(myPool);
              String tab1 = tab.get("uSERinfo","runadmin");
              for (int j = 0; j < arr.length; j++) {
                  String oldId = arr[j][0];
                  String sid = arr[j][1];
                  String name = arr[j][2];
                  String email = arr[j][3];
                  sql = "select id from deptinfo where Assistant='"+sid+"'";
                  String did = op2.querySingleData(sql);

                  if(ConfigInfo.currentDBType==1){
                     int UserID = (new TableIndex(myPool)).getOkMaxID("userinfo","runadmin","id");
                     String insertsql = "insert into "+tab1+"(id,Dept_ID,SPECIALITY,NAME,EMAIL) values("
                             +UserID+","+did+",'"+oldId+"','"+name+"','"+email+"' )";
                     op2.ExecSql(insertsql);
                  }

                  }
              //更新所有人员为在职
              sql = "update "+tab.get("UserInfo","RunAdmin")+" set status='在职'";
              op2.ExecSql(sql);
                             
    }
    //修改数据库中的用户密码
    public static boolean updateMan(String logonName,String password,String cname){
        // Sets the display name and password of the user whose Email equals logonName; a non-empty
        // ExError after the statement makes the method return false.
        String tab1 = tab.get("USERinfo","runadmin");
        Object pool = ConnectionPool.getPool();
        String sql = "update "+tab1+" set cname=?,privateKey=? where email=?";
        BaseDataOP op = new BaseDataOP(pool);
        op.ExecSql(sql, new String[]{cname, password, logonName});
        if(op.ExError!=null&&!op.ExError.equals(""))return false;
        return true;
    }
    /**
     * Doubles single quotes for SQL text literals, e.g. O'Neil becomes O''Neil; null is returned
     * unchanged.
     */
    private static String quoteLiteral(String value){
        if(value==null) return null;
        return value.replace("'", "''");
    }
    //新增人员 在数据库中创建
    public static boolean addMan(String parentSids,String parentNames,String LogonName, String password,String cname){
        // Boolean wrapper around the pooled overload that turns any exception into false.
        boolean isOK = true;
        Object pool = ConnectionPool.getPool();
        try{
            addMan(parentSids, parentNames,LogonName,password,cname,pool);
        }
        catch(Exception ex){
            isOK = false;
        }
        return isOK;
    }
    public static void logon(String sessionID,String userName,String password,String cname){
         Object pool = ConnectionPool.getPool();
         // run() is called directly, so the session write finishes on the calling thread before
         // logon returns.
         WriteSession ws = new WriteSession(pool, sessionID, "OAtempSession", userName, password, cname);
         ws.run();
    }
    //新增人员 在数据库中创建
    public static int addMan(String parentSids,String parentNames,String LogonName, String password,String cname,Object pool)throws Exception{
        // Rejects a logon name already present in Email, makes sure the department path exists
        // through addDept, then inserts the user with the working status. DB type 1 allocates the
        // id beforehand, while DB type 2 reads it back by email. Any other DB type inserts nothing
        // and returns 0.
        BaseDataOP op = new BaseDataOP(pool);
        String tab1 = tab.get("USERinfo","runadmin");
        String sql = "select id from "+tab.get("UserInfo","RunAdmin")+" where email='"+quoteLiteral(LogonName)+"'";
        int i_UserID = IncString.formatInt(op.querySingleData(sql));
        if(i_UserID>0)throw new Exception("数据已存在!! ");
        int curUserID = 0;
        int deptID = addDept(parentSids,parentNames,pool);
        if(ConfigInfo.currentDBType==1){
            int UserID = (new TableIndex(pool)).getOkMaxID("userinfo","runadmin","id");
            String insertsql = "insert into "+tab1+"(id,Dept_ID,NAME,EMAIL,privateKey,status) values("
                    +UserID+","+deptID+",?,?,?,'在职')";
            op.ExecSql(insertsql, new String[]{cname, LogonName, password});
            if(op.ExError!=null&&!op.ExError.equals(""))throw new Exception("执行插入错误!! ");
            curUserID = UserID;
        }
        if(ConfigInfo.currentDBType==2){
            String insertsql = "insert into "+tab1+"(Dept_ID,NAME,EMAIL,privateKey,status) values("
                    +deptID+",?,?,?,'在职')";
            op.ExecSql(insertsql, new String[]{cname, LogonName, password});
            if(op.ExError!=null&&!op.ExError.equals(""))throw new Exception("执行插入错误!! ");
            sql = "select id from "+tab.get("UserInfo","RunAdmin")+" where email='"+quoteLiteral(LogonName)+"'";
            curUserID = IncString.formatInt(op.querySingleData(sql));
        }
        return curUserID;
    }

    /**
     * parentSids and parentNames are parallel lists ordered from root to leaf. If the leaf key
     * already exists, its id is returned at once. Otherwise the path is walked and each missing
     * element is inserted under the previous one, and the id of the last element is returned.
     */
    public static int addDept(String parentSids,String parentNames,Object pool)throws Exception{
        String tab1 = tab.get("deptinfo","runadmin");
        String[] idArr = Md5.split(parentSids,",");
        String[] nameArr = Md5.split(parentNames,",");
        if(idArr==null||nameArr==null)throw new Exception("没有数据需要处理!! ");
        if(idArr.length!=nameArr.length)throw new Exception("id与Name数据不等长!! ");

        BaseDataOP op = new BaseDataOP(pool);

        int len = idArr.length;
        // The leaf is the last element; when it exists already, the rest of the path is not
        // checked.
        String sql = "select id from "+tab1+" where Assistant='"+quoteLiteral(idArr[len-1])+"'";
        int deptID = IncString.formatInt(op.querySingleData(sql));
        if(deptID>0)return deptID;

        String inStr = "";
        MyHash sidToName = new MyHash();
        MyList existDept = new MyList();

        for(int i=0; i<len; i++){
          String sid = idArr[i];
          sidToName.set(sid,nameArr[i]);
          existDept.set(sid,"0");
          // The first element is always treated as existing, so the root itself is never inserted.
          if(i==0)existDept.set(sid,"1");

          if(sid != null){
            if(inStr.equals(""))inStr = "'"+quoteLiteral(sid)+"'";
            else inStr += ",'"+quoteLiteral(sid)+"'";
          }
        }

        MyHash sidToHierarchy = new MyHash();
        MyHash sidToDeptID = new MyHash();
        // One query loads id and hierarchy for every path key already in the table.
        sql = "select id,Assistant,Hierarchy from "+tab1+" where Assistant in("+inStr+")";
        String[][] arr = op.queryRowAndCol(sql);
        if(arr!=null){
          for(int i=0; i<arr.length; i++){
            String sign = arr[i][1];
            existDept.set(sign,"1");
            sidToHierarchy.set(sign,arr[i][2]);
            sidToDeptID.set(sign,arr[i][0]);
          }
        }

        // Example: keys "r,a,b" where a exists with id 12 and hierarchy "00000012": r sets id 1
        // and "0000", a sets 12, and b is inserted with Superior_ID 12 and hierarchy "00000012"
        // plus its own padded id.
        int superid = -1;
        String superHierarchy = "";
        for(int i=0; i<len; i++){
          String sid = idArr[i];
          int ifExistStr = existDept.get(sid,0);
          if(ifExistStr==0){
              String name = sidToName.get(sid);
              MyHash parm = insertDeptRecord(superid,superHierarchy,sid,name,pool);
              superid = IncString.formatInt(parm.get("id"));
              superHierarchy = parm.get("Hierarchy");
          }
          else{
            if(i==0) {
              superHierarchy = "0000";
              superid = 1;
            }
            else{
              superHierarchy = sidToHierarchy.get(sid);
              // -2 is the fallback when the stored id cannot be read as a number.
              superid = sidToDeptID.get(sid,-2);
            }
          }
        }
        return superid;
    }
    /**
     * Inserts one department and returns a map with its "id" and "Hierarchy". DB type 1 allocates
     * the id before the insert and writes the hierarchy with it. DB type 2 inserts first, reads
     * the generated id back by key, then updates the hierarchy.
     */
    private static MyHash insertDeptRecord(int superID, String superHierarchy, String sid,String name,Object pool)throws Exception{
      String tab1 = tab.get("deptinfo","runadmin");
      MyHash vals = new MyHash();
      BaseDataOP op = new BaseDataOP(pool);

      String insertsql = "";
      if(ConfigInfo.currentDBType==1){
        int deptID = (new TableIndex(pool)).getOkMaxID("deptinfo","runadmin","id");
        String curHierarchy = getHierarchy(superHierarchy,deptID+"");
        insertsql = "insert into "+tab1+"(id,Superior_ID,Hierarchy,Assistant,name) values("
                +deptID+","+superID+",'"+curHierarchy+"',?,?)";
        op.ExecSql(insertsql, new String[]{sid, name});
        if(op.ExError!=null&&!op.ExError.equals(""))throw new Exception("执行插入错误!! ");
        vals.set("id",deptID+"");
        vals.set("Hierarchy",curHierarchy);
      }
      if(ConfigInfo.currentDBType==2){
        insertsql = "insert into "+tab1+"(Superior_ID,Assistant,name) values("
                +superID+",?,?)";
        op.ExecSql(insertsql, new String[]{sid, name});
        if(op.ExError!=null&&!op.ExError.equals(""))throw new Exception("执行插入错误!! ");
        // The extra condition keeps blank or null keys from matching.
        String sql = "select id from "+tab1+" where Assistant='"+quoteLiteral(sid)+"' and (Assistant>' ' and Assistant is not null)";
        int deptID = IncString.formatInt(op.querySingleData(sql));
        if(deptID<=0)throw new Exception("deptID<0更新错误!! ");
        String curHierarchy = getHierarchy(superHierarchy,deptID+"");
        sql = "update "+tab1+" set Hierarchy='"+curHierarchy+"' where id="+deptID;
        op.ExecSql(sql);
        if(op.ExError!=null&&!op.ExError.equals(""))throw new Exception("执行插入错误!! ");
        vals.set("id",deptID+"");
        vals.set("Hierarchy",curHierarchy);
      }
      return vals;
    }



  /**
   * Inserts or updates a department keyed by its GUID hash, using the same value layout as
   * insertUser but with Superior_ID and Assistant first, and returns its id, or -1 when no mapping
   * is loaded.
   */
  private int insertDept(String sid,int deptid,Attributes attrs)throws Exception{
      int returnint = -1;
      if(deptAttrMap!=null){
          String tab1 = tab.get("deptinfo","runadmin");
          int attlen = this.deptAttrMap.length;
          String sql = "select id from "+tab1+" where Assistant='"+sid+"'";
          String id = this.dbOp.querySingleData(sql);

          String insertsql = "insert into "+tab1+"(Superior_ID,Assistant";
          int deptID = 0;
          if(ConfigInfo.currentDBType==1){
            deptID = (new TableIndex(this.pool)).getOkMaxID("deptinfo","runadmin","id");
            insertsql = "insert into "+tab1+"(id,Superior_ID,Assistant";
          }
          String updatesql = "update "+tab1+" set Superior_ID=?,Assistant=?";
          sql = "?,?";
          if(ConfigInfo.currentDBType==1){
            sql = deptID+",?,?";
          }
          String[] value = new String[attlen+2];
          value[0] = deptid+"";
          value[1] = sid;

          for(int i=0;i<attlen;i++){
              String attname   = this.deptAttrMap[i][0];
              String fieldName = this.deptAttrMap[i][1];
              String attvalue  = "";
              Attribute att    = attrs.get(attname);
              if(att!=null)attvalue = (String)att.get();

              updatesql+=","+fieldName+"=?";
              insertsql+=","+fieldName;
              sql+=",?";
              value[i+2]=attvalue;
          }
          updatesql+=" where Assistant='"+sid+"'";
          insertsql+=" )values("+sql+")";

          if(id==null){
            this.dbOp.ExecSql(insertsql,value);
            // Read back by key because on DB type 2 the id is generated by the database.
            sql = "select id from "+tab1+" where Assistant='"+sid+"'";
            id = this.dbOp.querySingleData(sql);
          }
          else this.dbOp.ExecSql(updatesql,value);
          // A non-numeric or missing id makes returnint not positive, which skips the hierarchy
          // write.
          returnint = IncString.formatInt(id);
          if(returnint>0){
                String parentHierarchy = this.hierarchy;
                // Appends this department's own segment to the parent code to make its stored
                // hierarchy, then restores the field so siblings still extend the parent code.
                this.hierarchy = AdOp.getHierarchy(hierarchy,returnint+"");
                this.dbOp.ExecSql("update "+tab1+" set Hierarchy='"+hierarchy+"' where id='"+returnint+"'");
                this.hierarchy = parentHierarchy;
          }
      }
      return returnint;
  }

  /**
   * Sets newpasswd for each non-group entry found one level under dn whose account maps to a user
   * id above 10000. A failed update is logged and the walk goes on; afterwards the method recurses
   * into each OU at the same level.
   */
  private void changeUserPwdRecursive(String dn,String newpasswd)throws Exception{
    try{
        SearchControls scon = new SearchControls();
        //设置查询范围
        scon.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        NamingEnumeration ne1 = dirContext.search(dn, "cn=*", scon);
        while(ne1.hasMore()){
          SearchResult result1 = (SearchResult) ne1.next();
          Attributes attrs1 = result1.getAttributes();
          if(attrs1.get("groupType")==null){
            Attribute att1     = attrs1.get("sAMAccountName");
            String account = (String)att1.get();
            String tab1 = tab.get("UserInfo","runadmin");
            int userid = IncString.formatNull(this.dbOp.querySingleData("select id from "+tab1+" where email='"+account+"'"),0);
            // Same threshold that changeScopeUserPwd uses to tell user ids from department ids.
            if(userid>10000){
              boolean exec = SqlSet.updatePWD(userid,newpasswd,this.dbOp);
              if(exec==false){
                  Log.error(this,new Exception(account+":修改用户密码错误！"));
              }
            }
          }
        }
        NamingEnumeration ne = dirContext.search(dn, "OU=*", scon);
        while(ne.hasMore()){
            SearchResult result = (SearchResult) ne.next();
            Attributes attrs = result.getAttributes();
            Attribute att    = attrs.get("distinguishedName");
            String basedn     = (String)att.get();
            changeUserPwdRecursive(basedn,newpasswd);
        }
    }
    catch(Exception e){
      throw e;
    }
  }
  /**
   * An id above 10000 is a single user whose password is set directly. Smaller ids are
   * departments: their name and key are loaded, the OU is found in the directory, and every user
   * below it is changed.
   */
  public void changeScopeUserPwd(int id,String newpasswd)throws Exception{
    String tab1 = "";
    String[] info = null;
    String sql = "";
    if(id>10000){
      boolean exec = SqlSet.updatePWD(id,newpasswd,this.dbOp);
      if(exec==false)throw new Exception("AD error!");
      else return;
    }
    tab1 = tab.get("deptinfo","runadmin");
    sql = "select name,Assistant from "+tab1+" where id="+id;
    info = this.dbOp.queryLine(sql);
    if(info!=null&&info[0]!=null){//单位信息
      String name = info[0].trim();
      String guid = IncString.formatNull(info[1]).trim();
      try{
          SearchControls scon = new SearchControls();
          //设置查询范围
          scon.setSearchScope(SearchControls.SUBTREE_SCOPE);
          // Searches the whole subtree by name; several OUs may share a name, so the loop keeps
          // only the one whose hashed GUID equals the stored key.
          NamingEnumeration ne = dirContext.search(ouName+","+baseDn, "OU="+name, scon);
          String basedn = "";
          while(ne.hasMore()){
              SearchResult result = (SearchResult) ne.next();
              Attributes attrs = result.getAttributes();
              Attribute att = attrs.get("objectGUID");
              Encry md5     = new Encry((String)att.get());
              md5.getDigest();
              String sid = md5.getStringDigest();
              if(guid.equals(sid)){
                att    = attrs.get("distinguishedName");
                basedn     = (String)att.get();
                break;
              }
          }
          // No matching GUID means the department has no directory entry, which is raised as an
          // error.
          if(basedn.equals(""))throw new Exception("单位在AD不存在!!");
          changeUserPwdRecursive(basedn,newpasswd);
      }
      catch(Exception e){
        throw e;
      }
    }
    else throw new Exception("单位在数据库不存在!!");
  }
  public static void test()throws Exception{

      String configFile = "D:\\1Web\\1MyResin\\webapps\\ora\\Common\\db.xml";
      // Opens a pool from a fixed config file path and logs the result of one user query run on
      // it.
      Object pool = new TempConnectionPool("hysDb", configFile);
      BaseDataOP op = new BaseDataOP(pool);
      Log.debug(op.queryRowAndCol("select * from UserInfo where email='su'"));
      Object curPool = ConnectionPool.getPool();
      BaseDataOP localop = new BaseDataOP(curPool);

  }

  /**
   * Counts the rows whose first column equals name, logging the second column of every match after
   * the first, and logging names with no match; a null in the first column throws.
   */
  private static int countNameMatches(String[][] arr,String name){
    int p = 0;
    String te = "";
    int count = 0;
    String ta = "";
    for(p=0; p<arr.length; p++){
      te = arr[p][0];
      ta = arr[p][1];
      if(te.equals(name)){
        count++;
        if(count>1)Log.debug(name+"  "+count+" "+ta);
      }
    }
    if(count==0)Log.debug(name+"  "+count);
    return count;
  }
  public static void HysData() throws Exception{
      String configFile = "D:\\1Web\\1MyResin\\webapps\\ora\\Common\\db.xml";
      Object pool = new TempConnectionPool("hysDb", configFile);
      BaseDataOP op = new BaseDataOP(pool);
      Object curPool = ConnectionPool.getPool();
      BaseDataOP localop = new BaseDataOP(curPool);
      // Remote users are those in a department other than 33 with a matching subset_1 row.
      String[][] rArr = op.queryRowAndCol("select name,id from Userinfo where dept_ID>0 and dept_ID<>33 and id in(select userid from subset_1)");
      String[][] localArr = localop.queryRowAndCol("select xm,zxjg from RunInfo.dbo.Agz");
      String s_id = "";
      String name = "";
      int k = 0;
      int count = 0;
      // Prints the id and name of each local row whose name matches no remote user.
      for(k=0; k<localArr.length; k++){
        s_id = localArr[k][1];
        name = localArr[k][0];
        count = countNameMatches(rArr,name);
        if(count==0)System.out.println(s_id+"  "+name);
      }
  }

  public static void main(String[] args)throws Exception{
      // Insert mode writes rows instead of only logging them.
      AdOp ad = new AdOp(ConnectionPool.getPool());
      //执行入库同步
      ad.execType="insert";

      String depts = "信息中心,办公室,南山区局,咨询中心,固废处,处理站,宝安区局,审批处,宣教中心,尾气中心,局领导,水保处,水源办,污染源普查减排室,法规处,环科所,生态办,盐田区局,监察支队,监测站,监督处,福田区局,罗湖区局,规划处,认证中心,龙岗区局";
      String[] deptarry = Md5.split(depts,",");
      for(int i=0; i<deptarry.length; i++){
         // Each call switches to object scope, so each listed OU is stored as its own department
         // under root id 1, along with its subtree.
         ad.getActiveDirectoryInfo("OU="+deptarry[i].trim());
      }
   }
}
