/*
 * Manages user accounts in the UserInfo table and their grants in GrantInfo. Each method builds
 * SQL from request parameters or arguments and runs it through the query and execute methods
 * inherited from BaseDataOP. Servlet-facing methods such as add, modi and addAdmin read form
 * fields and check that no other account uses the email before writing. They then return a flag,
 * throw, or write or return small JavaScript snippets that redirect or alert the browser. After a
 * successful add or modi, when the UseWebservicetongbu switch is on, buildUserDescXML renders the
 * row to XML and gotongbu pushes it to every endpoint listed in a config file. When encodePwd is
 * set, passwords are encoded before storage and decoded whenever they are read back for comparison
 * or export.
 */
package com.hr.oa;

import com.hr.admin.OrgnizationImpl;
import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.gw.GwSign;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.DateTime;
import com.hr.util.EnString;
import com.hr.util.ExecJwsClient;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.TableIndex;
import com.hr.util.XMLOp;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

/**
 * 执行用户管理的类
 */
public class UserManager extends BaseDataOP {

    /**
     * Hands the pool to BaseDataOP; the inherited pool field is reused below to build TableIndex
     * and a second BaseDataOP on the same connection source.
     */
    public UserManager( Object pool ) {
        super( pool ) ;
    }

    /**
     * Doubles every single quote so the value can sit inside a quoted SQL literal, e.g. a'b
     * becomes a''b; null passes through unchanged, so callers that may pass null get the text null
     * appended by StringBuffer.
     */
    private static String sqlText( String value ) {
        return value == null ? null : value.replace( "'" , "''" ) ;
    }

    /**
     * 添加一个管理员拥有一个部门时
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public String addAdmin( HttpServletRequest request , HttpServletResponse response ) throws Exception {
        // A value above 10000 selects the update branch below; -1 is the fallback passed in when
        // the parameter is absent.
        int adminuserid = Parm.getValueInt( request , "adminuserid" , -1 ) ;
        int dept_id  = Parm.getValueInt( request , "dept_id" , -1 ) ;
        String dept_name = Parm.getValueStr( request , "dept_name" , UserVar.oaaaa_user ) ;
        String redirectUrl = null ;
        // A positive department id sends the browser back to that department's admin list and is
        // then negated, so department 7 is stored as dept_id -7. Otherwise dept_id stays at its
        // value (usually -1), the marker the count query below uses for administrators.
        if( dept_id > 0 ){
            redirectUrl = new StringBuffer().append( "see_admin.jsp?dept_id=" ).append( dept_id ).append( "&dept_name=" ).append( SendForm.escapeJsString( dept_name ) ).toString() ;
            dept_id = dept_id*-1 ;
        }else{
            redirectUrl = "add_admin.jsp" ;
        }
        // Both email and id are read from the same "id" parameter, so they always hold the same
        // text; id is what the insert binds into the email column.
        String email = request.getParameter("id") ;
        String name = request.getParameter("name") ;
        String detail = request.getParameter("detail") ;
        String id = request.getParameter( "id" ) ;
        String password = request.getParameter( "password" ) ;
        // Encoding happens before either branch, so both the update and the insert store the
        // encoded form.
        if( UserVar.getbVal( "encodePwd" ) ) password = EnString.encodePwd( password ) ;
        BaseDataOP op2 = new BaseDataOP( pool ) ;
        // Existing admin: overwrite name, description, email and key in place by id; no
        // duplicate-email check is made on this path.
        if( adminuserid > 10000 ){
            String sql = new StringBuffer().append( "update " ).append( tab.get( "UserInfo" , "RUNADMIN" ) )
                    .append( " set name=?,description=?,email=?,privateKey=?" ).append( " where id=" ).append( adminuserid ).toString() ;
            // Bind order must match the placeholders: name, description, email, privateKey.
            op2.ExecSql( sql , new String[]{name , detail , email , password} ) ;
            response.getWriter().println("<SCRIPT LANGUAGE='JAVASCRIPT'>window.location.replace('" + redirectUrl + "')</SCRIPT>");
        }else{
            // New admin: any row already using this email blocks the insert and triggers the alert
            // branch.
            String SQL = new StringBuffer().append( "SELECT ID FROM " ).append( tab.get( "UserInfo" , "RUNADMIN" ) )
                    .append( " WHERE email='" ).append( sqlText( email ) ).append( "'" ).toString() ;
            String sqlResult = op2.querySingleData( "ID" , SQL ) ;
            int manageUserCount = 0 ;
            if( sqlResult == null ){ //email is not exist
                // Counts rows whose dept_id is -1; the new admin's tabindex is that count plus
                // one, so with 3 such rows it gets 4.
                SQL = new StringBuffer().append( "SELECT ID FROM " ).append( tab.get( "UserInfo" , "RUNADMIN" ) ).append( " WHERE dept_id= -1 ")
                        .toString() ; //通过 d_id 是 -1 找出管理员的人数
                manageUserCount = op2.queryRowNum( SQL ) ;
                // Database type 1 needs an explicit id, taken from TableIndex; type 2 leaves id
                // out of the column list so the database assigns it.
                if ( ConfigInfo.currentDBType == 1 ) {
                    int maxid = new TableIndex( pool ).getOkMaxID( "UserInfo" , "runadmin" , "id" ) ;
                    SQL = new StringBuffer().append( "INSERT INTO " ).append( tab.get( "UserInfo" , "RUNADMIN" ) )
                            .append( " ( dept_id,id,name,description,email,privateKey,tabindex" )
                            .append( ")VALUES(" ).append( dept_id ).append( ",").append( maxid ).append( ",?,?,?,?," )
                            .append( ++manageUserCount ).append( ")" ).toString() ;// 同时把录入的人员插入到用户表中
                }
                if ( ConfigInfo.currentDBType == 2 ) { //SQLSERVER
                    SQL = new StringBuffer().append( "INSERT INTO " ).append( tab.get( "UserInfo" , "RUNADMIN" ) )
                            .append( " ( dept_id,name,description,email,privateKey,tabindex" )
                            .append( ")VALUES(" ).append( dept_id ).append( ",?,?,?,?," )
                            .append( ++manageUserCount ).append( ")" ).toString() ;// 同时把录入的人员插入到用户表中
                }
                // Parameters fill name, description, email, privateKey in that order; id carries
                // the same value as email.
                op2.ExecSql( SQL , new String[]{name , detail , id , password} ) ;
                response.getWriter().println("<SCRIPT LANGUAGE='JAVASCRIPT'>window.location.replace('" + redirectUrl + "')</SCRIPT>");
            }else{
                // Duplicate email: alert and step the browser back one page without writing
                // anything.
                response.getWriter().println( "<SCRIPT LANGUAGE='JAVASCRIPT'>" +
                "      alert( '你所填写的帐号已存在，请更改' ) ;" +
                "      window.history.go(-1);</SCRIPT>") ;
            }
        }
        // All output has already been written to the response; the empty string is only a
        // placeholder return.
        return "" ;
    }

    /**
     * 添加用户信息
     * @param request HttpServletRequest
     * @throws Exception
     * @return 是否添加成功
     */
    public boolean add( HttpServletRequest request ) throws Exception {
        // Stays false on a duplicate email or a failed insert; becomes true only after the insert
        // and the optional grant copy.
        boolean returnValue = false ;
        String Email = IncString.formatNull( request.getParameter( "Email" ) ) ;
        String SQL_QUERYID = new StringBuffer().append( "select id from " ).append( tab.get( "UserInfo" , "RunAdmin" ) )
                .append( " where email='" ).append( sqlText( Email ) ).append( "'" ).toString() ;
        // A non-null id means the email is taken, so nothing is inserted.
        String userIdByDB = querySingleData( "id" , SQL_QUERYID ) ;
        if( userIdByDB != null ) return returnValue ;
        int deptId = IncString.formatInt( request.getParameter( "dept_id" ) ) ;
        // Missing year defaults to the current year from Md5.date("yyyy"); missing month and day
        // default to 1.
        int year = IncString.formatNull( request.getParameter( "year" ) , IncString.formatInt( Md5.date( "yyyy" ) ) ) ;
        int month = IncString.formatNull( request.getParameter( "month" ) , 1 ) ;
        int day = IncString.formatNull( request.getParameter( "day" ) , 1 ) ;
        String Photo = IncString.formatNull( request.getParameter( "Photo" ) ) ;
        String Name = IncString.formatNull( request.getParameter( "Name" ) ) ;
        String Description = IncString.formatNull( request.getParameter( "Description" ) ) ;
        String Country = IncString.formatNull( request.getParameter( "Country" ) ) ;
        String State = IncString.formatNull( request.getParameter( "State" ) ) ;
        String City = IncString.formatNull( request.getParameter( "City" ) ) ;
        String ZipCode = IncString.formatNull( request.getParameter( "ZipCode" ) ) ;
        String Address = IncString.formatNull( request.getParameter( "Address" ) ) ;
        String Office = IncString.formatNull( request.getParameter( "Office" ) ) ;
        String Manager = IncString.formatNull( request.getParameter( "Manager" ) ) ;
        String Assistant = IncString.formatNull( request.getParameter( "Assistant" ) ) ;
        String Phone = IncString.formatNull( request.getParameter( "Phone" ) ) ;
        String Fax = IncString.formatNull( request.getParameter( "Fax" ) ) ;
        String PhotoType = IncString.formatNull( request.getParameter( "PhotoType" ) ) ;
        String JobTitles = IncString.formatNull( request.getParameter( "JobTitles" ) ) ;
        String ProfessionalTitle = IncString.formatNull( request.getParameter( "ProfessionalTitle" ) ) ;
        String Status = IncString.formatNull( request.getParameter( "Status" ) ) ;
        String Sex = IncString.formatNull( request.getParameter( "Sex" ) ) ;
        String BirthPlace = IncString.formatNull( request.getParameter( "BirthPlace" ) ) ;
        String Nation = IncString.formatNull( request.getParameter( "Nation" ) ) ;
        String Province = IncString.formatNull( request.getParameter( "Province" ) ) ;
        String OfficeAddress = IncString.formatNull( request.getParameter( "OfficeAddress" ) ) ;
        String OfficePhone = IncString.formatNull( request.getParameter( "OfficePhone" ) ) ;
        String OfficeZipCode = IncString.formatNull( request.getParameter( "OfficeZipCode" ) ) ;
        String HomePhone = IncString.formatNull( request.getParameter( "HomePhone" ) ) ;
        String HomeAddress = IncString.formatNull( request.getParameter( "HomeAddress" ) ) ;
        String Mobile = IncString.formatNull( request.getParameter( "Mobile" ) ) ;
        String BP = IncString.formatNull( request.getParameter( "BP" ) ) ;
        String PrivateKey = IncString.formatNull( request.getParameter( "PrivateKey" ) ) ;
        String PStatus = IncString.formatNull( request.getParameter( "PStatus" ) ) ;
        String MacAddress = IncString.formatNull( request.getParameter( "MacAddress" ) ) ;
        String AcademicTitle = IncString.formatNull( request.getParameter( "AcademicTitle" ) ) ;
        String EducationRecord = IncString.formatNull( request.getParameter( "EducationRecord" ) ) ;
        String img = IncString.formatNull( request.getParameter( "img" ) ) ;
        String by6 = IncString.formatNull( request.getParameter( "by6" ) ) ;
        String GetGrant = IncString.formatNull( request.getParameter( "GetGrant" ) ) ;
        String loginset = IncString.formatNull( request.getParameter( "loginset" ) ) ;
        String by4=""; 
        // The personcon value is stored in by4 only when loginset is exactly "1"; otherwise by4 is
        // written as an empty string.
        if(loginset.equals("1")){
        	 by4 = IncString.formatNull( request.getParameter( "personcon" ) ) ;
        }
       
        
        // Parts are joined without zero padding, so month 3 and day 5 produce "-3-5"; the database
        // must accept that form when parsing the Birthday literal.
        String Birthday = new StringBuffer().append( year ).append( "-" ).append( month ).append( "-" ).append( day ).toString() ;
        //获取该部门总人数
        String SQL_USER_BYDEPTID = new StringBuffer().append( "select * from " ).append( tab.get( "UserInfo" , "RunAdmin" ) )
                .append( " where Dept_id=" ).append( deptId ).toString() ;
        // The number of users already in the department becomes the new user's TabIndex, so with 3
        // existing members the newcomer gets 3.
        int index = queryRowNum( SQL_USER_BYDEPTID ) ;
        String sql = null ;
        // The key is encoded before being quoted into the SQL, so the stored value is the encoded
        // form.
        if( UserVar.getbVal( "encodePwd" ) ) PrivateKey = EnString.encodePwd( PrivateKey ) ;
        int MaxID = 0 ;
        // Type 1 path: the id comes from TableIndex and is kept in MaxID for the sync step. The
        // VALUES list must stay in the same order as the 46 columns named above, with fixed empty
        // strings and zeros for the columns the form does not supply.
        if( ConfigInfo.currentDBType == 1 ){
            TableIndex f_id = new TableIndex( pool ) ;
            MaxID = f_id.getOkMaxID( "UserInfo" , "runadmin" , "id" ) ;
            sql = new StringBuffer().append( " INSERT INTO " ).append( tab.get( "UserInfo" , "RunAdmin" ) )
                    .append( " (" ).append( "Dept_ID,ID,Name,Description,Email,Headship," )
                    .append( "ProfessionalTitle,Status,Sex,Birthday,BirthPlace,Country," )
                    .append( "Nation,Province,City,OfficeAddress,OfficePhone,OfficeZipCode,Fax," )
                    .append( "HomePhone,HomeAddress,Mobile,BP,PublicKey,PrivateKey,PoliticStatus," )
                    .append( "MacAddress,AcademicTitle,EducationRecord,PhotoType,TabIndex,PartyTime,WorkTime,School,Speciality,ngw,nbbs,nemail,by1,by2,by3,by4,by5,by6,by7,by8,by9,by10" )
                    .append( ") " ).append( " VALUES (" ).append( deptId ).append( "," ).append( MaxID ).append( ",'" ).append( sqlText( Name ) ).append( "','" ).append( sqlText( Description ) )
                    .append( "','" ).append( sqlText( Email ) ).append( "','" ).append( sqlText( JobTitles ) ).append( "','" ).append( sqlText( ProfessionalTitle ) )
                    .append( "','" ).append( sqlText( Status ) ).append( "','" ).append( sqlText( Sex ) ).append( "','" ).append( Birthday ).append( "','" ).append( sqlText( BirthPlace ) )
                    .append( "'," ).append( "'" ).append( sqlText( Country ) ).append( "','" ).append( sqlText( Nation ) ).append( "','" ).append( sqlText( Province ) ).append( "','" )
                    .append( sqlText( City ) ).append( "','" ).append( sqlText( OfficeAddress ) ).append( "','" ).append( sqlText( OfficePhone ) ).append( "','" ).append( sqlText( OfficeZipCode ) )
                    .append( "','" ).append( sqlText( Fax ) ).append( "'," ).append( "'" ).append( sqlText( HomePhone ) ).append( "','" ).append( sqlText( HomeAddress ) ).append( "','" )
                    .append( sqlText( Mobile ) ).append( "','" ).append( sqlText( BP ) ).append( "','" ).append( "" ).append( "','" ).append( sqlText( PrivateKey ) ).append( "','" )
                    .append( sqlText( PStatus ) ).append( "','" ).append( sqlText( MacAddress ) ).append( "','" ).append( sqlText( AcademicTitle ) ).append( "','" )
                    .append( sqlText( EducationRecord ) ).append( "','" ).append( sqlText( PhotoType ) ).append( "'," ).append( index ).append( ",'','','','',0,0,0,'','','','" )
                    .append(sqlText(by4)).append("','','").append(sqlText(by6)).append("','','','','')").toString();
        }
        // SQL Server path: same column list without ID, so MaxID stays 0 and is looked up by email
        // afterwards if sync needs it.
        if ( ConfigInfo.currentDBType == 2 ) {//SQLSERVER
            sql = new StringBuffer().append( " INSERT INTO " ).append( tab.get( "UserInfo" , "RunAdmin" ) )
                    .append( " (Dept_ID,Name,Description,Email,Headship,ProfessionalTitle,Status,Sex,Birthday,BirthPlace,Country," )
                    .append( "Nation,Province,City,OfficeAddress,OfficePhone,OfficeZipCode,Fax,HomePhone,HomeAddress,Mobile,BP,PublicKey,PrivateKey,PoliticStatus," )
                    .append( "MacAddress,AcademicTitle,EducationRecord,PhotoType,TabIndex,PartyTime,WorkTime,School,Speciality,ngw,nbbs,nemail,by1,by2,by3,by4,by5,by6,by7,by8,by9,by10" )
                    .append( ") " ).append( " VALUES (" ).append( deptId ).append( ",'" ).append( sqlText( Name ) ).append( "','" ).append( sqlText( Description ) )
                    .append( "','" ).append( sqlText( Email ) ).append( "','" ).append( sqlText( JobTitles ) ).append( "','" ).append( sqlText( ProfessionalTitle ) )
                    .append( "','" ).append( sqlText( Status ) ).append( "','" ).append( sqlText( Sex ) ).append( "','" ).append( Birthday ).append( "','" ).append( sqlText( BirthPlace ) )
                    .append( "'," ).append( "'" ).append( sqlText( Country ) ).append( "','" ).append( sqlText( Nation ) ).append( "','" ).append( sqlText( Province ) ).append( "','" )
                    .append( sqlText( City ) ).append( "','" ).append( sqlText( OfficeAddress ) ).append( "','" ).append( sqlText( OfficePhone ) ).append( "','" ).append( sqlText( OfficeZipCode ) )
                    .append( "','" ).append( sqlText( Fax ) ).append( "'," ).append( "'" ).append( sqlText( HomePhone ) ).append( "','" ).append( sqlText( HomeAddress ) ).append( "','" )
                    .append( sqlText( Mobile ) ).append( "','" ).append( sqlText( BP ) ).append( "','" ).append( "" ).append( "','" ).append( sqlText( PrivateKey ) ).append( "','" )
                    .append( sqlText( PStatus ) ).append( "','" ).append( sqlText( MacAddress ) ).append( "','" ).append( sqlText( AcademicTitle ) ).append( "','" )
                    .append( sqlText( EducationRecord ) ).append( "','" ).append( sqlText( PhotoType ) ).append( "'," ).append( index ).append( ",'','','','',0,0,0,'','','','" )
                    .append(sqlText(by4)).append("','','").append(sqlText(by6)).append("','','','','')").toString();
        }
        boolean yes = ExecSql( sql ) ;
        // A failed insert returns false before any sync or grant copy runs.
        if( !yes ) return returnValue ;
        if( yes && UserVar.getbVal("UseWebservicetongbu")){
        	// MaxID is still 0 on the SQL Server path, so the new id is fetched by the unique
        	// email just written.
        	if(MaxID==0){
        		MaxID=IncString.formatInt(querySingleData( "id" , new StringBuffer().append( "select id from " ).append( tab.get( "UserInfo" , "RunAdmin" ) )
                        .append( " where email='" ).append( sqlText( Email ) ).append( "'" ).toString()));
        	}
        	// Only ids above 10000 are pushed to the sync endpoints.
        	if(MaxID>10000) gotongbu(buildUserDescXML(MaxID));
        }
        // With GetGrant "on", every grant the department holds (type 1) is copied to the new user
        // as a personal grant (type 0).
        if ( GetGrant.equals("on")) {  //如果在增加成员的时候选择了直接复制部门权限
            String SQL_NEW_USERID = new StringBuffer().append( "select id from " ).append( tab.get( "UserInfo" , "RunAdmin" ) )
                    .append( " where email='" ).append( sqlText( Email ) ).append( "'" ).toString() ;
            String newUserId = querySingleData( "id" , SQL_NEW_USERID ) ;
            String SQL_GRANT = new StringBuffer().append( "select * from " ).append( tab.get( "GrantInfo" , "RunAdmin" ) )
                    .append( " where type=1 and id=" ).append( deptId ).toString() ;
            // Positions 2 to 7 of each row are read as IsService, Item_ID, Class_ID, FromEmployee,
            // FromDepartment and FromGroup, matching the order of the WHERE clause below; this
            // relies on the table's column order.
            String[][] grantInfoSet = queryRowAndCol( SQL_GRANT ) ;
            if ( grantInfoSet != null ) {
                int grantInfoSetLen = grantInfoSet.length ;
                for ( int xx = 0 ; xx < grantInfoSetLen ; xx++ ) {
                    // Looks for an identical personal grant already marked FromSupervise=1, so
                    // repeating the copy adds no duplicates.
                    String SQL_GRANT_BYUSERID = new StringBuffer().append( "select * from " ).append( tab.get( "GrantInfo" , "RunAdmin" ) )
                            .append( " where Type=0 and id=" ).append( newUserId ).append( " and IsService=" )
                            .append( grantInfoSet[xx][2] ).append( " and Item_ID=" ).append( grantInfoSet[xx][3] )
                            .append( " and Class_ID=" ).append( grantInfoSet[xx][4] ).append( " and FromEmployee=" )
                            .append( grantInfoSet[xx][5] ).append( " and FromDepartment=" ).append( grantInfoSet[ xx ][6] ).append( " and FromGroup=" )
                            .append( grantInfoSet[xx][7] ).append( " and FromSupervise=1" ).toString() ;
                    String[][] grantInfoSet2 = queryRowAndCol( SQL_GRANT_BYUSERID ) ;
                    if ( grantInfoSet2 == null ) {
                        // The positional insert writes type 0, the user id, the six copied values
                        // and FromSupervise 1, and must match the table's column order exactly.
                        String SQL_IN = new StringBuffer().append( "insert into " ).append( tab.get( "GrantInfo" , "RunAdmin" ) )
                                .append( " values(0," ).append( newUserId ).append( "," ).append( grantInfoSet[xx][2] )
                                .append( "," ).append( grantInfoSet[xx][3] ).append( "," ).append( grantInfoSet[xx][4] )
                                .append( "," ).append( grantInfoSet[xx][5] ).append( "," ).append( grantInfoSet[xx][6] )
                                .append( "," ).append( grantInfoSet[xx][7] ).append( ",1)" ).toString() ;
                        ExecSql( SQL_IN ) ;
                    }
                }
            }
        }
        // Reached after the insert succeeded, whatever the outcome of the sync or the grant copy.
        returnValue = true ;
        return returnValue ;
    }

    /**
     * 删除授权信息并将该用户的帐号标记为已删除
     * @param id 用户的ID
     * @param op 数据库操作对象
     */
    public static void deleteMan( int id , BaseDataOP op ){
        // All personal grants (type 0) for the user go first; department grants (type 1) with the
        // same id number are untouched.
        String SQL_DELGRANT = new StringBuffer().append( "delete from " ).append( tab.get( "GrantInfo" , "RunAdmin" ) )
                .append( " where type=0 and id=" ).append( id ).toString() ;
        op.ExecSql( SQL_DELGRANT ) ;
        String SQL_PHOTOTYPE_USERINFO = new StringBuffer().append( "select phototype from " ).append( tab.get( "UserInfo" , "RunAdmin" ) ).append( " " )
                .append( "where id=" ).append( id ).toString() ;
        op.querySingleData( "phototype" , SQL_PHOTOTYPE_USERINFO ) ;
        // The row is kept but its email is overwritten with GwSign.getdeleteManFlag(), and by2,
        // status and Speciality are cleared. Lookups by the old email, such as the duplicate
        // checks in add and changeAccount, no longer find this user.
        String SQL_DELUSER = new StringBuffer().append("update  ").append( tab.get( "UserInfo" , "RunAdmin" ) ).append(" set email='")
                .append(GwSign.getdeleteManFlag()).append("',by2=''").append(",status=''").append( ",Speciality=''" ).append(" where id=").append(id).toString();
        op.ExecSql( SQL_DELUSER ) ;
    }

    /**
     * 删除
     * @param userIds String[] 要删除的用户的ID
     */
    public void delete( String[] userIds ) throws Exception {
        // A null array is a no-op; each id string is converted with IncString.formatInt and
        // handled by deleteMan on this instance's connection.
        if ( userIds != null ) {
            int user_idsLen = userIds.length ;
            String SQL_DELGRANT = "" ;
            for ( int xx = 0 ; xx < user_idsLen ; xx++ ) {
                deleteMan( IncString.formatInt( userIds[xx] ) , this ) ;
            }
        }
    }



    /**
     * 修改用户
     * @param request HttpServletRequest
     * @throws Exception
     */
    public boolean modi( HttpServletRequest request ) throws Exception {
        // The user being edited is excluded from the duplicate-email check, so keeping one's own
        // email is allowed.
        int userId = IncString.formatInt( request.getParameter( "user_id" ) ) ;
        String Email = IncString.formatNull( request.getParameter( "Email" ) ) ;
        String byIdSQL = new StringBuffer().append( "select id from " ).append( tab.get( "UserInfo" , "RunAdmin" ) )
                .append( " where email='" ).append( sqlText( Email ) ).append( "' and id!=" ).append( userId ).toString() ;
        String id = querySingleData( byIdSQL ) ;
        // A clash aborts with an exception whose message names the taken email; nothing is
        // written.
        if ( id != null ) throw new Exception( new StringBuffer().append("修改用户失败！用户名“" ).append( Email ).append( "”已经被注册！").toString() ) ;
        int deptId = IncString.formatInt( request.getParameter( "dept_id" ) ) ;
        // Unlike add, these date parts have no defaults and go straight into the Birthday string.
        int year = IncString.formatInt( request.getParameter( "year" ) ) ;
        int month = IncString.formatInt( request.getParameter( "month" ) ) ;
        int day = IncString.formatInt( request.getParameter( "day" ) ) ;
        String Photo = IncString.formatNull( request.getParameter( "Photo" ) ) ;
        String Name = IncString.formatNull( request.getParameter( "Name" ) ) ;
        String Description = IncString.formatNull( request.getParameter( "Description" ) ) ;
        String Country = IncString.formatNull( request.getParameter( "Country" ) ) ;
        String State = IncString.formatNull( request.getParameter( "State" ) ) ;
        String City = IncString.formatNull( request.getParameter( "City" ) ) ;
        String ZipCode = IncString.formatNull( request.getParameter( "ZipCode" ) ) ;
        String Address = IncString.formatNull( request.getParameter( "Address" ) ) ;
        String Office = IncString.formatNull( request.getParameter( "Office" ) ) ;
        String Manager = IncString.formatNull( request.getParameter( "Manager" ) ) ;
        String Assistant = IncString.formatNull( request.getParameter( "Assistant" ) ) ;
        String Phone = IncString.formatNull( request.getParameter( "Phone" ) ) ;
        String Fax = IncString.formatNull( request.getParameter( "Fax" ) ) ;
        String PhotoType = IncString.formatNull( request.getParameter( "PhotoType" ) ) ;
        String JobTitles = IncString.formatNull( request.getParameter( "JobTitles" ) ) ;
        String ProfessionalTitle = IncString.formatNull( request.getParameter( "ProfessionalTitle" ) ) ;
        String Status = IncString.formatNull( request.getParameter( "Status" ) ) ;
        String Sex = IncString.formatNull( request.getParameter( "Sex" ) ) ;
        String BirthPlace = IncString.formatNull( request.getParameter( "BirthPlace" ) ) ;
        String Nation = IncString.formatNull( request.getParameter( "Nation" ) ) ;
        String Province = IncString.formatNull( request.getParameter( "Province" ) ) ;
        String OfficeAddress = IncString.formatNull( request.getParameter( "OfficeAddress" ) ) ;
        String OfficePhone = IncString.formatNull( request.getParameter( "OfficePhone" ) ) ;
        String OfficeZipCode = IncString.formatNull( request.getParameter( "OfficeZipCode" ) ) ;
        String HomePhone = IncString.formatNull( request.getParameter( "HomePhone" ) ) ;
        String HomeAddress = IncString.formatNull( request.getParameter( "HomeAddress" ) ) ;
        String Mobile = IncString.formatNull( request.getParameter( "Mobile" ) ) ;
        String BP = IncString.formatNull( request.getParameter( "BP" ) ) ;
        String PrivateKey = IncString.formatNull( request.getParameter( "PrivateKey" ) ) ;
        String PStatus = IncString.formatNull( request.getParameter( "PStatus" ) ) ;
        String MacAddress = IncString.formatNull( request.getParameter( "MacAddress" ) ) ;
        String AcademicTitle = IncString.formatNull( request.getParameter( "AcademicTitle" ) ) ;
        String EducationRecord = IncString.formatNull( request.getParameter( "EducationRecord" ) ) ;
        String img = IncString.formatNull( request.getParameter( "img" ) ) ;
        String by6 = IncString.formatNull( request.getParameter( "by6" ) ) ;
        String GetGrant = IncString.formatNull( request.getParameter( "GetGrant" ) ) ;
        String Birthday = new StringBuffer().append( year ).append( "-" ).append( month ).append( "-" ).append( day ).toString() ;
        String loginset = IncString.formatNull( request.getParameter( "loginset" ) ) ;
        String by4="";
        if(loginset.equals("1")){
        	 by4 = IncString.formatNull( request.getParameter( "personcon" ) ) ;
        }
         
        // When encodePwd is on, the submitted key is encoded before the update, as in add.
        if( UserVar.getbVal( "encodePwd" ) ) PrivateKey = EnString.encodePwd( PrivateKey ) ;
        // PublicKey is always reset to empty; Photo, State, City-level extras and other fields
        // read above that do not appear here keep their stored values.
        String sql = new StringBuffer().append( "UPDATE " ).append( tab.get( "UserInfo" , "RunAdmin" ) ).append( " SET Dept_ID=" ).append( deptId ).append( " , Name='" ).append( sqlText( Name ) )
        	.append( "', Description='" ).append( sqlText( Description ) ).append( "', Email='" ).append( sqlText( Email ) ).append( "', Headship='" ).append( sqlText( JobTitles ) )
        	.append( "', ProfessionalTitle='" ).append( sqlText( ProfessionalTitle ) ).append( "', Status='" ).append( sqlText( Status ) ).append( "',Sex='" ).append( sqlText( Sex ) )
        	.append( "', Birthday='" ).append( Birthday ).append( "', BirthPlace='" ).append( sqlText( BirthPlace ) ).append( "', Country='" ).append( sqlText( Country ) )
        	.append( "',Nation='" ).append( sqlText( Nation ) ).append( "', Province='" ).append( sqlText( Province ) ).append( "', City='" ).append( sqlText( City ) )
        	.append( "', OfficeAddress='" ).append( sqlText( OfficeAddress ) ).append( "', OfficePhone='" ).append( sqlText( OfficePhone ) ).append( "', OfficeZipCode='" )
        	.append( sqlText( OfficeZipCode ) ).append( "', Fax='" ).append( sqlText( Fax ) ).append( "', HomePhone='" ).append( sqlText( HomePhone ) ).append( "', HomeAddress='" )
        	.append( sqlText( HomeAddress ) ).append( "', Mobile='" ).append( sqlText( Mobile ) ).append( "', BP='" ).append( sqlText( BP ) ).append( "', PublicKey='" ).append( "" )
        	.append( "', PrivateKey='" ).append( sqlText( PrivateKey ) ).append( "', PoliticStatus='" ).append( sqlText( PStatus ) ).append( "', MacAddress='" ).append( sqlText( MacAddress ) )
        	.append( "', AcademicTitle='" ).append( sqlText( AcademicTitle ) ).append( "', EducationRecord='" ).append( sqlText( EducationRecord ) ).append( "',by4='" ).append(sqlText(by4))
        	.append("', by6='").append(sqlText(by6)).append( "' WHERE id=" ).append( userId ).toString() ;
        boolean yes = ExecSql( sql ) ;
        // Every successful update is pushed when sync is on, with no id threshold as in add.
        if( yes && UserVar.getbVal("UseWebservicetongbu")){
        	gotongbu(buildUserDescXML(userId));
        }
        return yes ;
    }
    
    /**
     * 构建用于同步的用户信息XML
     * @param userid 用户的ID
     * @return 用户信息XML
     */
    public String buildUserDescXML(int userid){
     	 StringBuffer xml=new StringBuffer();
     	 // The nested select resolves dept_id to the department name; the order of selected
     	 // columns fixes the info indexes used below, e.g. info[2] is privatekey and info[14] is
     	 // by6.
     	 String sql=new StringBuffer().append("select Email,name,privatekey,(select name from ").append(tab.get( "DEPTINFO" , "runadmin" ))
     	 		.append(" where id=dept_id) as deptname,").append("birthday,sex,")
     	 		.append("BirthPlace,nation,PoliticStatus,Mobile,OfficePhone,Headship,")
     	 		.append("ProfessionalTitle,EducationRecord,by6,Description").append(" from ")
     	 		.append(tab.get( "USERINFO" , "runadmin" )).append(" where id='").append(userid).append("'").toString();
     	 String[] info=queryLine(sql);
     	 // A null first column (Email) is treated as no usable row.
     	 if(info!=null&&info[0]!=null){
     		// The export carries the decoded key, so endpoints receive the same text the user
     		// types.
     		if( UserVar.getbVal( "encodePwd" ) ) info[2]=EnString.decodePwd(info[2]);
     		xml.append("<?xml version=\"1.0\" encoding=\"gb2312\" ?>");
     		xml.append("<用户信息 version=\"1.0\">");
     		// Each value passes through SendForm.escapeHtml before being wrapped in its element,
     		// so markup characters in user data do not break the XML.
     		xml.append(new StringBuffer().append("<用户名>").append(SendForm.escapeHtml(info[0])).append("</用户名>").toString());
     		xml.append(new StringBuffer().append("<真实姓名>").append(SendForm.escapeHtml(info[1])).append("</真实姓名>").toString());
     		xml.append(new StringBuffer().append("<密码>").append(SendForm.escapeHtml(info[2])).append("</密码>").toString());
     		xml.append(new StringBuffer().append("<所属部门>").append(SendForm.escapeHtml(info[3])).append("</所属部门>").toString());
     		xml.append(new StringBuffer().append("<出生日期>").append(SendForm.escapeHtml(info[4])).append("</出生日期>").toString());
     		xml.append(new StringBuffer().append("<性别>").append(SendForm.escapeHtml(info[5])).append("</性别>").toString());
     		xml.append(new StringBuffer().append("<籍贯>").append(SendForm.escapeHtml(info[6])).append("</籍贯>").toString());
     		xml.append(new StringBuffer().append("<民族>").append(SendForm.escapeHtml(info[7])).append("</民族>").toString());
     		xml.append(new StringBuffer().append("<政治面貌>").append(SendForm.escapeHtml(info[8])).append("</政治面貌>").toString());
     		xml.append(new StringBuffer().append("<手机电话>").append(SendForm.escapeHtml(info[9])).append("</手机电话>").toString());
     		xml.append(new StringBuffer().append("<办公电话>").append(SendForm.escapeHtml(info[10])).append("</办公电话>").toString());
     		xml.append(new StringBuffer().append("<职务>").append(SendForm.escapeHtml(info[11])).append("</职务>").toString());
     		xml.append(new StringBuffer().append("<职称>").append(SendForm.escapeHtml(info[12])).append("</职称>").toString());
     		xml.append(new StringBuffer().append("<学历>").append(SendForm.escapeHtml(info[13])).append("</学历>").toString());
     		// The mailbox element is filled from by6, not from Email; Email goes into the
     		// user-name element.
     		xml.append(new StringBuffer().append("<邮箱>").append(SendForm.escapeHtml(info[14])).append("</邮箱>").toString());
     		xml.append(new StringBuffer().append("<备注>").append(SendForm.escapeHtml(info[15])).append("</备注>").toString());
     		xml.append("</用户信息>");
     	 }else{
     		xml.append("<?xml version=\"1.0\" encoding=\"gb2312\" ?><用户信息/>"); 
     	 }
     	return xml.toString();
     	
    }
    
  //通过中心通同步服务
    public void gotongbu(String userinfoxml){
 	   // The config path is resolved against the process working directory, so
 	   // xml/Webservicetongbu.xml must sit below wherever the server was started.
 	   String rootpath=new File("").getAbsolutePath();
 	   String configXml=d.addPath(rootpath,"xml/Webservicetongbu.xml");
 	   File f=new File(configXml);
 	   XMLOp xmlop=new XMLOp(f,"gb2312");
 	   // Each root/interfaces/interface element is one endpoint; its url attribute and the name
 	   // attribute of its tongbumethod child drive the call.
 	   List l=xmlop.getNodeObjS("root/interfaces/interface");
 	   for(int i=0;i<l.size();i++){
 		   Element tEle=(Element)l.get(i);
 		   String url=tEle.getAttributeValue("url");
 		   String webservicename=tEle.getAttributeValue("name");
 		   // The tongbumethod child is read outside the try block, so every interface element must
 		   // have one for the loop to get past it.
 		   String tongbumethod=tEle.getChild("tongbumethod").getAttributeValue("name");
 		   // Errors from one endpoint are logged and the loop continues, so the remaining
 		   // endpoints still receive the XML.
 		   try {
			ExecJwsClient.callUseWebservicetongbuMethod(url, tongbumethod, userinfoxml);
		} catch (Exception e) {
			  Log.error(this,e);
		}
 	   }
    }
    

    /**
     * 将用户从一部门移至别的部门需要删除在授权表中的授权信息
     * @param deptId 移至的部分的ID
     * @param userId 移动的用户的ID
     * @throws Exception
     */
    public void move( int deptId , int userId ) throws Exception {
        // The department change runs first, then inherited grants are removed.
        String SQL_UPDATE = new StringBuffer().append( "update " ).append( tab.get( "UserInfo" , "RunAdmin" ) )
                .append( " set dept_id=" ).append( deptId ).append( " where id=" ).append( userId ).toString() ;
        ExecSql( SQL_UPDATE ) ;
        // Only grants that came purely from the department (FromDepartment=1, every other source
        // 0) are deleted; grants given to the person directly survive the move.
        String SQL_DELETE = new StringBuffer().append( "Delete from " ).append( tab.get( "GrantInfo" , "RunAdmin" ) )
                .append( " where Type=0 and id=" ).append( userId )
                .append( " and FromEmployee=0 and FromDepartment=1 and FromGroup=0 and FromSupervise=0 " )
                .append( "" ).toString() ; //如果是直接授权过来的人则不删除
        ExecSql( SQL_DELETE ) ;
    }

    /**
     * 通过ID找到生日
     * @param userId int 用户的ID
     * @return int[] 如：new int[]{year,month,day}
     */
    public int[] getBirthday( int userId ) {
        // Stays null when currentDBType is neither 1 nor 2, so callers must handle a null result.
        int[] returnValue = null ;
        String SQL_USERBIRTH = "" ;
        int year = 1920;
        int month = 1 ;
        int day = 1 ; 
        switch ( ConfigInfo.currentDBType ) {
            // Type 1 reads the stored text and parses it as yyyy-MM-dd; a missing row or empty
            // value yields {1920,1,1}.
            case 1 : {
                SQL_USERBIRTH = new StringBuffer().append( "select birthday from " )
                        .append( tab.get( "UserInfo" , "RunAdmin" ) ).append( " where id=" ).append( userId ).toString() ;
                String birthStr = querySingleData( "birthday" , SQL_USERBIRTH ) ;
                if( birthStr == null || birthStr.equals("")  ){
                	returnValue=new int[]{year,month,day};
                }else{
                    returnValue = DateTime.parse( birthStr , "yyyy-MM-dd" ) ;
                }
                break ;
            }
            case 2 : {
                // Type 2 lets SQL Server split the date with DATEPART, so no string parsing is
                // needed.
                SQL_USERBIRTH = new StringBuffer().append( "select DATEPART(year,birthday),DATEPART(month,birthday),DATEPART(day,birthday) from " )
                        .append( tab.get( "UserInfo" , "RunAdmin" ) ).append( " where id=" ).append( userId ).toString() ;
                String[] userBirthRow = queryLine( SQL_USERBIRTH ) ;
                if( userBirthRow != null ){
                    // Each part falls back on its own, so a row with a null birthday still yields
                    // {1920,1,1}.
                    year = IncString.formatNull( userBirthRow[0] , 1920 ) ;
                    month = IncString.formatNull( userBirthRow[1] , 1 ) ;
                    day = IncString.formatNull( userBirthRow[2] , 1 ) ;
                    returnValue = new int[]{year , month , day} ;
                }else{
                	returnValue = new int[]{year , month , day} ;
                }
                break ;
            }
        }
        return returnValue ;
    }

    /**
     * 增加、删除人和本控制组授权给全部人不同，其各自返回的页面也不同，故需单独写一个返回的页面
     * @param leftPage String 左边导航
     * @param mainPage String 主页面
     * @return String
     */
    public static String refresh( String leftPage , String mainPage ){
        return new StringBuffer().append( "<Form method=\"post\" name=\"FormLink\" action=\"" ).append( leftPage )
                .append( "\" target=\"left\">" ).append( "</Form>" ).append( "<SCRIPT LANGUAGE='JAVASCRIPT'>" )
                .append( "  location.replace(\"" ).append( mainPage ).append( "\");" )
                .append( "  document.FormLink.submit(); " ).append( "</SCRIPT>" ).toString() ;
    }

    /**
     * 获得该部门的所有人员的信息
     * @param deptId String
     * @return String[][]
     */
    public String[][] getDeptAllUserInfo( String deptId ) {
        // The column list fixes the order of each returned row, e.g. index 6 is ID and index 9 is
        // dept_id; deptId is converted with IncString.formatInt before the lookup.
        return OrgnizationImpl.getDeptUsers( this , "name,sex,headship,ProfessionalTitle,Nation,Email,ID,tabindex,description,dept_id" , IncString.formatInt( deptId ) ) ;
    }

    /**
     * 更新该员工对应的排序
     * @param request HttpServletRequest
     */
    public void updateTabindex( HttpServletRequest request ) {
        // SortItem is a ";"-separated list of user ids in their new display order; position i gets
        // tabindex i+1.
        String SortItem = IncString.formatNull( request.getParameter( "SortItem" ) ) ;
        String[] afterSplitSortItem = Md5.split( SortItem , ";" ) ;
        String SQL_UPDATE_SEQ = "" ;
        // -8833 is the value used when dept_id is absent, and it only affects the DeptHoldTwo
        // branch.
        int deptId = IncString.formatNull( request.getParameter( "dept_id" ) , -8833 ) ;
        int startPos = -1 ;
        int endPos = -1 ;
        String sub = "" ;
        System.out.println( SortItem );
        for ( int i = 0 ; i < afterSplitSortItem.length ; i++ ) {
            String userid = afterSplitSortItem[i] ;
            // Entries with the jz_ prefix are ordered in DeptHoldTwo for this department rather
            // than in the user table. For "12;jz_40;7", user 12 gets 1, user 40 gets 2 in
            // DeptHoldTwo, and user 7 gets 3.
            if ( userid.startsWith( "jz_" ) ) {
                userid = userid.substring( 3 ) ;
                SQL_UPDATE_SEQ = new StringBuffer().append( "update DeptHoldTwo set tabindex=" ).append( ( i + 1 ) ).append( " where deptid=" )
                        .append( deptId ).append( " and userid='" ).append( sqlText( userid ) ).append( "'" ).toString() ;
            } else {
                SQL_UPDATE_SEQ = new StringBuffer().append( "update " ).append( tab.get( "UserInfo" , "RUNADMIN" ) )
                        .append( " set tabindex=" ).append( ( i + 1 ) ).append( " where id='" ).append( sqlText( userid ) ).append( "'" ).toString() ;
            }
            ExecSql( SQL_UPDATE_SEQ ) ;
        }
    }

    /**
     * 获得用户的信息
     * @param userId String 用户的ID
     * @return String[] new String[]{Name,Description...}
     */
    public String[] getUserInfo( String userId ){
        // Returns the whole row from select *, so positions follow the table's column order.
        String SQL_USERINFO = new StringBuffer().append( "select * from " ).append( tab.get( "UserInfo" , "RUNADMIN" ) )
                .append( " where id='" ).append( sqlText( userId ) ).append( "'" ).toString() ;
        String[] userInfoRow = IncString.formatNull( queryLine( SQL_USERINFO ) ) ;
        // Position 24 is decoded as the password, which ties this method to PrivateKey being the
        // 25th column.
        if( UserVar.getbVal( "encodePwd" ) && userInfoRow != null && userInfoRow.length > 0 ) userInfoRow[24] = EnString.decodePwd( userInfoRow[24] ) ;
        return userInfoRow ;
    }

    /**
     * Verifies the old password for the account with this email and, if it matches, stores newpwd.
     * Returns a script that opens readme.htm on success or alerts and goes back on a mismatch.
     */
    public String changePwd( String email , String oldpwd , String newpwd ){
        String str = "<SCRIPT LANGUAGE='JAVASCRIPT'> location.replace(\"readme.htm\"); </SCRIPT>" ;
        String SQL = new StringBuffer().append( "SELECT privatekey FROM " ).append( tab.get( "UserInfo" , "RUNADMIN" ) )
                .append( " WHERE email='" ).append( sqlText( email ) ).append( "'" ).toString() ;
        String sqlResult = IncString.formatNull( querySingleData( "privatekey" , SQL ) ) ;
        // With encoding on, the new value is encoded for storage while the stored one is decoded,
        // so the comparison is always between plain texts.
        if( UserVar.getbVal( "encodePwd" ) ){
            newpwd = EnString.encodePwd( newpwd ) ;
            sqlResult = EnString.decodePwd( sqlResult ) ;
        }
        if( sqlResult.equals( oldpwd ) ){
            SQL = new StringBuffer().append( "UPDATE " ).append( tab.get( "UserInfo" , "RUNADMIN" ) )
                    .append( " SET privatekey=? WHERE email=?" ).toString() ;
            ExecSql( SQL , new String[]{ newpwd , email } ) ;
        }else{
            str = "<SCRIPT LANGUAGE='JAVASCRIPT'> alert( \"你所填写的帐号密码错误！\" ) ; history.go(-1) ; </SCRIPT>" ;
        }
        return str ;
    }


    /**
     * Renames an account's email after checking its password. The same script results as changePwd
     * are used, plus an alert for an empty or already-taken new email.
     */
    public String changeAccount( String  oldpwd, String email  ,  String newemail ){
        String str = "<SCRIPT LANGUAGE='JAVASCRIPT'> location.replace(\"readme.htm\"); </SCRIPT>" ;
        // Blank or whitespace-only new emails are rejected before any database access.
        if( newemail.trim().equals("") ){
            str = "<SCRIPT LANGUAGE='JAVASCRIPT'> alert( \"用户名不能为空！\" ) ; history.go(-1) ; </SCRIPT>" ;
            return str;
        }
        String SQL = new StringBuffer().append( "SELECT privatekey FROM " ).append( tab.get( "UserInfo" , "RUNADMIN" ) )
                .append( " WHERE email='" ).append( sqlText( email ) ).append( "'" ).toString() ;
        String sqlResult = IncString.formatNull( querySingleData( "privatekey" , SQL ) ) ;
        if( UserVar.getbVal( "encodePwd" ) ){
            sqlResult = EnString.decodePwd( sqlResult ) ;
        }
        if( sqlResult.equals(oldpwd) ){
            SQL = new StringBuffer().append( "SELECT ID FROM " ).append( tab.get( "UserInfo" , "RUNADMIN" ) )
                    .append( " WHERE email='" ).append( sqlText( newemail ) ).append( "'" ).toString() ;
            // Keeping the same email skips the duplicate check, so the update then just rewrites
            // the same value.
            if( !newemail.equals( email ) && querySingleData( "ID" , SQL ) != null ){
                return "<SCRIPT LANGUAGE='JAVASCRIPT'> alert( \"你所填写的帐号已存在，请更改\" ) ; history.go(-1) ; </SCRIPT>" ;
            }
            // Both the new and the current email are bound as parameters; the update matches on
            // the current email.
            SQL = new StringBuffer().append( "UPDATE " ).append( tab.get( "UserInfo" , "RUNADMIN" ) )
                    .append( " SET email=? WHERE email=?" ).toString();
            ExecSql( SQL , new String[]{ newemail , email } );
        }else{
            str = "<SCRIPT LANGUAGE='JAVASCRIPT'> alert( \"你所填写的帐号密码错误！\" ) ; history.go(-1) ; </SCRIPT>";
        }
        return str ;
    }
    
    /**
     * Sends a fixed sample user XML to one endpoint and method through the same client call
     * gotongbu uses, without reading the config file.
     */
    public static void main(String args[]) throws Exception{
     String userinfoxml="<?xml version=\"1.0\" encoding=\"gb2312\" ?><用户信息 version=\"1.0\"><用户名>zhangsan</用户名><真实姓名>张三</真实姓名><密码>123456</密码><所属部门></所属部门><出生日期>1920-1-1</出生日期><性别>男</性别><籍贯></籍贯><民族></民族><政治面貌></政治面貌><手机电话></手机电话><办公电话></办公电话><职务></职务><职称></职称><学历></学历><邮箱></邮箱><备注></备注></用户信息>";
     ExecJwsClient.callUseWebservicetongbuMethod("http://sync.example:9086/maximo/SSLServer?wsdl", "setUserInfo", userinfoxml);
    	
    }
}
