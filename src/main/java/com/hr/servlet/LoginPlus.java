/*
 * Stores login details for other web systems and sends users to them already signed in. One table
 * holds each target system: its URL, the form field names for user and password, a policy and some
 * extra strings. A mapping table holds each user's saved credentials for each system. The forward
 * methods join the two tables for one user and one system, then pass the stored credentials to the
 * target URL as query parameters, and can drop the saved password first. The super* methods
 * maintain system rows and insert, update, insertOrUpdate and saveUserInfo maintain mapping rows,
 * all from request parameters. The remaining methods render HTML fragments and a script that opens
 * the login dialog.
 */
package com.hr.servlet;

import com.hr.basic.Parm;
import com.hr.sso.SSOLogin;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.TableIndex;
import com.hr.util.tab;
import com.hr.wsda.CreateSYStable;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extends BaseDataOP, whose helpers queryRow, queryLine, queryRowAndCol, queryColumn,
 * querySingleData and ExecSql run every statement built here against the connection or pool handed
 * to the constructor.
 */
public class LoginPlus  extends BaseDataOP
{
	/** the table of SYS_DEFINE */
	public static final String TAB_SYSDEFINE = tab.get( "SYS_DEFINE" , "RunAdmin" ) ;
	/**the table of SYS_MAPPING*/
	public static final String TAB_MAPPING = tab.get( "SYS_MAPPING" , "RunAdmin" ) ;
	/**要求每次登陆都需要 输入用户名和密码验证 */
	public static final int POLICY_NEED_PWD = 1 ;
	/**要求首次登陆输入用户名密码,并密保存,下次登陆不需要验证*/
	public static final int POLICY_NEED_UNAME = 2 ;
	/**不需要验证，仅需要记住用户登录的用户名*/
	public static final int POLICY_UNNEED = 3 ;
	/*要求每次登陆都需要输入用户名和密码验证，但是无需保存密码*/
	public static final int POLICY_NEED_2=4;

	public LoginPlus( Object conn_or_pool )
	{
		super(conn_or_pool);
	}

	
	/**
	 * Joins the target system with this user's mapping row. If the row exists, it redirects to the
	 * target login URL with the stored credentials. If not, it writes a script that shows an alert
	 * and steps back in history. When isSavePassword is false, the whole mapping row is deleted
	 * before the redirect.
	 */
	public void forward( HttpServletRequest request ,HttpServletResponse response , int gotoSysId , int UserId_sess , boolean isSavePassword )
	{
		 PrintWriter writer = null ;
		try{  writer = response.getWriter() ; }catch( Exception e ){}
		//得到将要登录进去的系统的url地址，系统的用户名，系统的密码
		int URL = 0 , FORM_USERNAME = 1 , FORM_USERPWD = 2 ,
		    USERNAME = 3 , USERPWD = 4 , SMID = 5 ;
		// The SELECT order must match the index variables above: URL 0, FORM_USERNAME 1,
		// FORM_USERPWD 2, USERNAME 3, USERPWD 4 and the mapping ID 5. sd.ID is compared as a
		// quoted literal and USER_ID as a bare number, though both come from int parameters.
		String SQL = new StringBuffer().append( " SELECT sd." ).append( "URL" ).append( " , sd." ).append( "FORM_USERNAME" ).append( " , sd." ).append( "FORM_USERPWD" )
			                           .append( " , sm." ).append( "USERNAME" ).append( " , sm." ).append( "USERPWD" ).append ( " , sm." ).append( "ID" )
			                           .append( "  FROM " ).append( TAB_SYSDEFINE ).append( " sd ," ).append( TAB_MAPPING ).append( " sm " )
			                           .append( " WHERE sd.ID = sm.SYS_ID AND sd.ID='" ).append( gotoSysId  ).append( "'" )
			                           .append( " AND sm.USER_ID=" ).append( UserId_sess ).toString() ;
		String[] gotoSysInfo = queryRow( SQL ) ;
		// A missing row and a row whose mapping ID is null both give a length of 0, which leads to
		// the refusal branch. Otherwise the array length is used as is.
		int gotoSysInfoLen = ( gotoSysInfo != null && gotoSysInfo[ SMID ] != null ? gotoSysInfo.length : 0 ) ;
		
		if( gotoSysInfoLen > 0 )
		{
			//根据isSavePassword的值判断是否要删除相应的数据库信息
			String deleteSql = new StringBuffer().append( "DELETE FROM " ).append( TAB_MAPPING )
				                                 .append( " WHERE ID=" ).append( gotoSysInfo[ SMID ] ).toString() ;
			// Runs before sendRedirect. The values needed for the redirect are already copied into
			// gotoSysInfo, so removing the row does not change what this request sends.
			if( !isSavePassword )  ExecSql( deleteSql ) ;//删除映射数据库中的相应数据
			// Builds url?userField=value&pwdField=value. For example, URL login.jsp with form
			// fields u and p gives login.jsp?u=<encoded user>&p=<encoded password>, each value
			// passed through SSOLogin.encodeValue. Any exception from the redirect is discarded.
			try
			{
				//url?formUsername=username&formUserpwd=userpwd
				response.sendRedirect( new StringBuffer().append( gotoSysInfo[ URL ] ).append( "?" )
				                                         .append( gotoSysInfo[ FORM_USERNAME ] ).append( "=" ).append( SSOLogin.encodeValue( gotoSysInfo[ USERNAME ] ) ).append( "&" )
				                                         .append( gotoSysInfo[ FORM_USERPWD ] ).append( "=" ).append( SSOLogin.encodeValue( gotoSysInfo[ USERPWD ] ) ).toString() ) ;
			}catch( Exception e ){}
		}else{
			// Reached when the user has no usable mapping for this system. The script shows "no
			// permission to log in, please contact the administrator" and sends the browser back
			// one page.
			writer.println( "<SCRIPT language=\"javascript\">" ) ;
			writer.println( "    alert(\"您无权登陆，请与管理员联系\") ;" ) ;
			writer.println( "    history.go(-1) ;" ) ;
			writer.println( "</SCRIPT>" ) ;
		}
	}
	/**
	 * Does the same lookup and redirect as the five-argument forward. It differs only when
	 * isSavePassword is false: the mapping row is kept and just its USERPWD is set to an empty
	 * string, so the user name and mapping ID remain for later lookups such as isSetting.
	 */
	public void forward2( HttpServletRequest request ,HttpServletResponse response , int gotoSysId , int UserId_sess , boolean isSavePassword )
	{
		 PrintWriter writer = null ;
		try{  writer = response.getWriter() ; }catch( Exception e ){}
		//得到将要登录进去的系统的url地址，系统的用户名，系统的密码
		int URL = 0 , FORM_USERNAME = 1 , FORM_USERPWD = 2 ,
		    USERNAME = 3 , USERPWD = 4 , SMID = 5 ;
		String SQL = new StringBuffer().append( " SELECT sd." ).append( "URL" ).append( " , sd." ).append( "FORM_USERNAME" ).append( " , sd." ).append( "FORM_USERPWD" )
			                           .append( " , sm." ).append( "USERNAME" ).append( " , sm." ).append( "USERPWD" ).append ( " , sm." ).append( "ID" )
			                           .append( "  FROM " ).append( TAB_SYSDEFINE ).append( " sd ," ).append( TAB_MAPPING ).append( " sm " )
			                           .append( " WHERE sd.ID = sm.SYS_ID AND sd.ID='" ).append( gotoSysId  ).append( "'" )
			                           .append( " AND sm.USER_ID=" ).append( UserId_sess ).toString() ;
		String[] gotoSysInfo = queryRow( SQL ) ;
		// Same zero-length rule as in forward: no row, or a null mapping ID, leads to the refusal
		// script.
		int gotoSysInfoLen = ( gotoSysInfo != null && gotoSysInfo[ SMID ] != null ? gotoSysInfo.length : 0 ) ;
		
		if( gotoSysInfoLen > 0 )
		{
			//根据isSavePassword的值判断是否要清空保存的密码
			String deleteSql = new StringBuffer().append( "UPDATE " ).append( TAB_MAPPING )
				                                 .append( " SET USERPWD='' WHERE ID=" ).append( gotoSysInfo[ SMID ] ).toString() ;
			// Runs before the redirect. gotoSysInfo already holds the password read above, so this
			// request still sends it, while later lookups find an empty one.
			if( !isSavePassword )  ExecSql( deleteSql ) ;//清空映射数据中保存的密码
			try
			{
				//url?formUsername=username&formUserpwd=userpwd
				response.sendRedirect( new StringBuffer().append( gotoSysInfo[ URL ] ).append( "?" )
				                                         .append( gotoSysInfo[ FORM_USERNAME ] ).append( "=" ).append( SSOLogin.encodeValue( gotoSysInfo[ USERNAME ] ) ).append( "&" )
				                                         .append( gotoSysInfo[ FORM_USERPWD ] ).append( "=" ).append( SSOLogin.encodeValue( gotoSysInfo[ USERPWD ] ) ).toString() ) ;
			}catch( Exception e ){}
		}else{
			writer.println( "<SCRIPT language=\"javascript\">" ) ;
			writer.println( "    alert(\"您无权登陆，请与管理员联系\") ;" ) ;
			writer.println( "    history.go(-1) ;" ) ;
			writer.println( "</SCRIPT>" ) ;
		}
	}

	/**
	 * Returns a script string instead of writing to a response. The script calls window.open on
	 * the target login URL, with the encoded user name and password as query parameters named by
	 * the system's form fields. The row is read with queryLine rather than queryRow.
	 */
	public String forward( int gotoSysId , int UserId_sess ) 
	{
		String returnValue = "" ;
		//得到将要登录进去的系统的url地址，系统的用户名，系统的密码
		int URL = 0 , FORM_USERNAME = 1 , FORM_USERPWD = 2 ,
		    USERNAME = 3 , USERPWD = 4 , SMID = 5 ;
		String SQL = new StringBuffer().append( " SELECT sd." ).append( "URL" ).append( " , sd." ).append( "FORM_USERNAME" ).append( " , sd." ).append( "FORM_USERPWD" )
			                           .append( " , sm." ).append( "USERNAME" ).append( " , sm." ).append( "USERPWD" ).append ( " , sm." ).append( "ID" )
			                           .append( "  FROM " ).append( TAB_SYSDEFINE ).append( " sd ," ).append( TAB_MAPPING ).append( " sm " )
			                           .append( " WHERE sd.ID = sm.SYS_ID AND sd.ID='" ).append( gotoSysId  ).append( "'" )
			                           .append( " AND sm.USER_ID=" ).append( UserId_sess ).toString() ;
		String[] gotoSysInfo = queryLine( SQL ) ;
		{
			// Starts from the empty returnValue, so the result is exactly one script element.
			returnValue = new StringBuffer().append( returnValue ).append( "<script language='javascript'>" )
				                            .append( " window.open('" ).append( gotoSysInfo[ URL ] ).append( "?" )
				                            .append( gotoSysInfo[ FORM_USERNAME ] ).append( "=" ).append( SSOLogin.encodeValue( gotoSysInfo[ USERNAME ] ) ).append( "&" )
				                            .append( gotoSysInfo[ FORM_USERPWD ] ).append( "=" ).append( SSOLogin.encodeValue( gotoSysInfo[ USERPWD ] ) ).append( "')" ).append( ";</script>" ).toString() ;
		}
		return returnValue ;
	}
	
	/**
	 * Creates a system definition row from the admin form. The new ID comes from getSequence,
	 * which is the current maximum plus one. Policy goes to BY1 through sqlNumber, so a
	 * non-numeric value becomes NULL. The extra strings map as form_success to DESCRIPTION,
	 * form_init to by6 and form_main to by4.
	 */
	public void superInsert( HttpServletRequest request )
	{
		String sysName = IncString.formatNull( request.getParameter( "sysName" ) ) ;
		String form_username = IncString.formatNull( request.getParameter( "form_username" ) ) ;
		String form_userpwd = IncString.formatNull( request.getParameter( "form_userpwd" ) ) ;
		String form_success = Parm.sVar( request, "form_success" );
		String form_init = Parm.sVar( request, "form_init" );
		String form_main = Parm.sVar( request, "form_main" );
		
		
		String url = IncString.formatNull( request.getParameter( "url" ) ) ;
		IncString.formatNull( request.getParameter( "sysId" ) ) ;
		String policy = IncString.formatNull( request.getParameter( "policy" ) ) ;
		String nameUndifyValue = "" ;
		// The value for BY5 is read only under policy 1, POLICY_NEED_PWD. For any other policy,
		// BY5 is stored as an empty string.
		if( policy.equals( "1" ) )
		{
			nameUndifyValue = IncString.formatNull( request.getParameter( "nameUndifyValue" ) ) ;
		}
		// The VALUES list must follow the column list in order: ID, NAME, FORM_USERNAME,
		// FORM_USERPWD, URL, BY1, BY5, DESCRIPTION, by6, by4.
		String SQL = new StringBuffer().append( "INSERT INTO " ).append( TAB_SYSDEFINE )
			                           .append( " (ID , NAME , FORM_USERNAME , FORM_USERPWD" )
			                           .append( " , URL, BY1 , BY5,DESCRIPTION,by6,by4) VALUES(" ).append( getSequence( TAB_SYSDEFINE ) )
			                           .append( " , '" ).append( sqlText( sysName ) ).append( "' , '" ).append( sqlText( form_username ) )
			                           .append( "' , '" ).append( sqlText( form_userpwd ) ).append( "' , '" ).append( sqlText( url ) ).append( "'," )
			                           .append( sqlNumber( policy ) ).append( " ,'" ).append( sqlText( nameUndifyValue ) ).append("','").append( sqlText( form_success ) ).append("','").append( sqlText( form_init ) ).append("','")
			                           .append( sqlText( form_main ) ).append("')").toString() ;
		ExecSql( SQL ) ;
	}
	
	/**
	 * Deletes system definitions together with every mapping row whose SYS_ID matches, so no user
	 * credentials stay attached to a removed system. IDs come from the checked chk boxes that
	 * superFindAll writes.
	 */
	public void superDelete( HttpServletRequest request )
	{
		String[] toDelItems = request.getParameterValues( "chk" ) ;
		int toDelItemsLen = ( toDelItems != null ? toDelItems.length : 0 ) ;
		String SQL = "" ;
		// A single chk value of -1 means the ID is taken from p_delLine instead. The loop below
		// still runs afterwards over the chk values, so in this case it also issues deletes for ID
		// -1.
		if( toDelItemsLen == 1 && IncString.formatNull( request.getParameter( "chk" ) ).equals( "-1" ) )
		{
			SQL = new StringBuffer().append( "DELETE FROM " ).append( TAB_SYSDEFINE ).append( " WHERE ID=" ).append( sqlNumber( request.getParameter( "p_delLine" ) ) ).toString() ;
			ExecSql( SQL ) ;
			SQL = new StringBuffer().append( "DELETE FROM " ).append( TAB_MAPPING ).append( " WHERE SYS_ID=" ).append( sqlNumber( request.getParameter( "p_delLine" ) ) ).toString() ;
			ExecSql( SQL ) ;
		}
		// Each checked ID costs two statements. A non-numeric value becomes NULL through
		// sqlNumber, and in SQL a comparison with NULL matches no row.
		for( int i=0 ; i<toDelItemsLen ; i++ )
		{
			SQL = new StringBuffer().append( "DELETE FROM " ).append( TAB_SYSDEFINE ).append( " WHERE ID=" ).append( sqlNumber( toDelItems[i] ) ).toString() ;
			ExecSql( SQL ) ;
			SQL = new StringBuffer().append( "DELETE FROM " ).append( TAB_MAPPING ).append( " WHERE SYS_ID=" ).append( sqlNumber( toDelItems[i] ) ).toString() ;
			ExecSql( SQL ) ;
		}
	}
	
	/**
	 * Rewrites every editable column of the one system row named by the sysId parameter, using the
	 * same parameter-to-column mapping as superInsert. BY5 is emptied whenever policy is not 1. A
	 * non-numeric sysId becomes NULL, so no row is updated.
	 */
	public void superUpdate( HttpServletRequest request )
	{
		String sysName = IncString.formatNull( request.getParameter( "sysName" ) ) ;
		String form_username = IncString.formatNull( request.getParameter( "form_username" ) ) ;
		String form_userpwd = IncString.formatNull( request.getParameter( "form_userpwd" ) ) ;
		
		String form_success = Parm.sVar( request, "form_success" );
		String form_init = Parm.sVar( request, "form_init" );
		String form_main = Parm.sVar( request, "form_main" );
		
		String url = IncString.formatNull( request.getParameter( "url" ) ) ;
		String sysId = IncString.formatNull( request.getParameter( "sysId" ) ) ;
		String policy = IncString.formatNull( request.getParameter( "policy" ) ) ;
		String nameUndifyValue = "" ;
		if( policy.equals( "1" ) )
		{
			nameUndifyValue = IncString.formatNull( request.getParameter( "nameUndifyValue" ) ) ;
		}
		String SQL = new StringBuffer().append( "UPDATE " ).append( TAB_SYSDEFINE )
			                           .append( " SET NAME='" ).append( sqlText( sysName ) )
			                           .append( "' , FORM_USERNAME='" ).append( sqlText( form_username ) )
			                           .append( "' , FORM_USERPWD='" ).append( sqlText( form_userpwd ) )
			                           .append( "' , URL='" ).append( sqlText( url ) ).append( "'" )
			                           .append( " , BY1=" ).append( sqlNumber( policy ) ).append(",BY5='" ).append( sqlText( nameUndifyValue ) )
			                           .append("',DESCRIPTION='").append( sqlText( form_success ) )
			                           .append("',by6='").append( sqlText( form_init ) )
			                           .append("',by4='").append( sqlText( form_main ) )
			                           .append("'") 
			                           .append( " WHERE ID=" ).append( sqlNumber( sysId ) ).toString() ;
		ExecSql( SQL ) ;
	}
	
	/**
	 * Returns one system row in this order: NAME 0, FORM_USERNAME 1, FORM_USERPWD 2, URL 3, ID 4,
	 * BY1 (the policy) 5, BY5 6, DESCRIPTION 7, by6 8, by4 9, by3 10, by2 11.
	 */
	public String[] superFindByPrimaryKey( int id )
	{
		String SQL = new StringBuffer().append( "SELECT NAME , FORM_USERNAME" )
			                           .append( " , FORM_USERPWD , URL , ID , BY1 , BY5,DESCRIPTION,by6,by4,by3,by2" )
			                           .append( " FROM " ).append( TAB_SYSDEFINE )
			                           .append( " WHERE ID=" ).append( id ).toString() ;
		return queryRow( SQL ) ;
	}
	
	/**
	 * @param ids such as "1,2,3" ;
	 * @return a two-dimensional array that use to initial the interface drop-down box.
	 **/
	public String[][] listApp(String ids){
		// With no ids, every system is listed as name and id pairs for a drop-down. A list such as
		// 1,2,3 is placed verbatim inside IN(...) to narrow the result.
		String sql=new StringBuffer().append("select name,id from ").append(TAB_SYSDEFINE).toString();
		if(ids!=null&&!ids.equals(""))sql=new StringBuffer().append(sql).append(" where id in(").append(ids).append(")").toString();
		return  queryRowAndCol(sql);
	}
	/**
	 * @param ids 应用系统ID
	 * @return 有嵌入框架的模块中的连接
	 **/
	public String listFrames(String ids){
		// by6 holds the form_init value saved by superInsert and superUpdate. The by6 > ' ' test
		// keeps only values that sort above a single space, which excludes empty strings. A
		// trimmed id list narrows the result the same way as in listApp.
		String sql=new StringBuffer().append("select by6 from ").append(TAB_SYSDEFINE).append(" where (by6 is not null) and (by6>' ') ").toString();		
		if(ids!=null&&!ids.trim().equals(""))sql=new StringBuffer().append(sql).append(" and id in(").append(ids).append(")").toString();
		String[] arr=queryColumn(sql);
		String str="";
		String tempS=null;
		if(arr!=null){
			// Each value becomes an iframe of zero width and height, so the browser loads that URL
			// without showing it. Two stored values give two iframe lines, each ended by CRLF.
			// With no values the result is an empty string.
			for(int i=0;i<arr.length;i++){
				tempS=arr[i];
				str=new StringBuffer().append(str).append("<iframe  style=\"width:0;height:0\" src=\"").append(tempS).append("\"").append("></iframe>\r\n").toString();
			}
		}
		return str;
	}
	/**
	 * Renders one admin table row per system: a checkbox named chk carrying the ID (read back by
	 * superDelete), then name, ID, both form field names, URL and an edit icon that calls
	 * superEdit(id, 1). Row colours alternate between even and odd index. With no systems the
	 * result is an empty string.
	 */
	public String superFindAll()
	{
		String returnValue = "" ;
		int NAME = 0 , FORM_USERNAME = 1 , FORM_USERPWD = 2 ,
		    URL = 3 , ID = 4 ;
		String SQL = new StringBuffer().append( "SELECT NAME , FORM_USERNAME" )
			                           .append( " , FORM_USERPWD , URL , ID" ).append( " FROM " )
			                           .append( TAB_SYSDEFINE ).toString() ;
		String[][] rowAndCol = queryRowAndCol( SQL ) ;
		int rowAndColLen = ( rowAndCol != null ? rowAndCol.length : 0 ) ;
		if( rowAndColLen > 0 )
		{
			for( int i=0 ; i<rowAndColLen ; i++ )
			{
				returnValue = new StringBuffer().append( returnValue ).append( "<TR bgcolor=\"" ).append( ( i%2 == 0 ? "#E0E0E0" : "#D8E0E9" ) ).append( "\">\r\n" ).toString() ;
				returnValue = new StringBuffer().append( returnValue )
					                            .append( "<TD noWrap><INPUT type=\"checkbox\" id=\"chk\" name=\"chk\" value=\"" ).append( rowAndCol[i][ID] ).append( "\" onclick=\"selectPlus()\"></TD>" ).toString() ;
				returnValue = new StringBuffer().append( returnValue ).append( "<TD noWrap>" ).append( rowAndCol[i][NAME] ).append( "</TD>" ).toString() ;
				returnValue = new StringBuffer().append( returnValue ).append( "<TD noWrap>" ).append( rowAndCol[i][ID] ).append( "</TD>" ).toString() ;
				returnValue = new StringBuffer().append( returnValue ).append( "<TD noWrap>" ).append( rowAndCol[i][FORM_USERNAME] ).append( "</TD>" ).toString() ;
				returnValue = new StringBuffer().append( returnValue ).append( "<TD noWrap>" ).append( rowAndCol[i][FORM_USERPWD] ).append( "</TD>" ).toString() ;
				returnValue = new StringBuffer().append( returnValue ).append( "<TD noWrap>" ).append( rowAndCol[i][URL] ).append( "</TD>" ).toString() ;
				returnValue = new StringBuffer().append( returnValue ).append( "<TD noWrap><IMG src=\"img/edit.gif\"  width=\"18\" height=\"18\"  title=\"修改\" style=\"cursor:hand\" onclick=\"superEdit(" )
					                                 .append( rowAndCol[i][ID] ).append( " , 1 );\">" )
					                                 .append( "</TD>" ).toString() ;
				returnValue = new StringBuffer().append( returnValue ).append( "</TR>\r\n" ).toString() ;
			}
		}
		return returnValue ;
	}
	
	/**
	 * Computes the next ID as MAX(ID)+1; for example, a largest ID of 7 gives 8. When formatInt
	 * yields -1, the method returns 1 instead.
	 */
	public int getSequence( String tableName )
	{
		String SQL = new StringBuffer().append( "SELECT MAX(ID)+1 MAXNUM FROM " ).append( tableName ).toString() ;
		int returnValue = IncString.formatInt( querySingleData( "MAXNUM" , SQL ) ) ;
		if( returnValue == -1 ) return 1 ;
		else                    return returnValue ;
	}

	/**
	 * Builds the system table and the mapping table through CreateSYStable, with setExec and
	 * setReCreate both true and the RunAdmin database set. Column types switch on
	 * ConfigInfo.currentDBType: when it is 1, the integer and decimal columns use NUMBER;
	 * otherwise they use INT and NUMERIC.
	 */
	public void create()
	{
		//数值型字段
		String fieldTypeInt =  ( ConfigInfo.currentDBType == 1 ? "NUMBER" : "INT" ) ;
		//数值型字段, 可带小数
		String fieldTypeNumber =  ( ConfigInfo.currentDBType == 1 ? "NUMBER" : "NUMERIC" ) ;
		//文本型字段
		String fieldTypetext = ( ConfigInfo.currentDBType == 1 ? "varchar(4000)" : "text" ) ;
		//大文本字段
		String fieldTypeClob = ( ConfigInfo.currentDBType == 1 ? "CLOB" : "text" ) ;
		//二进制大数据字段
		String fieldTypeImage = ( ConfigInfo.currentDBType == 1 ? "BLOB" : "image" ) ;
		//自增长字段
		String fieldIncrease = ( ConfigInfo.currentDBType == 1 ? "" : "IDENTITY (1, 1)" ) ;
		String fieldDateTime = ( ConfigInfo.currentDBType == 1 ? " VARCHAR2(25) " : "" ) ;
		String fieldIncrease2 = ( ConfigInfo.currentDBType == 1 ? "" : "IDENTITY (15, 1)" ) ;
		
		CreateSYStable create = new CreateSYStable() ;
		create.setDB( "RunAdmin" ) ;
		create.setExec( true ) ;
		create.setReCreate( true ) ;
		
		// The methods here use the system columns as follows: BY1 holds the policy, BY5 the value
		// kept under policy 1, DESCRIPTION form_success, BY6 form_init and BY4 form_main.
		String sql = new StringBuffer( "CREATE TABLE " )
		.append( TAB_SYSDEFINE ).append( " (" )
		.append( "ID " ).append( fieldTypeInt ).append( " NOT NULL , " )//not null
		.append( "URL varchar (500)  NULL ,          " )
		.append( "NAME varchar (50)  NULL ,         " )
		.append( "FORM_USERNAME varchar (50)  NULL ,")
		.append( "FORM_USERPWD varchar (50)  NULL , " )
		.append( "DESCRIPTION varchar (50)  NULL ,  " )
		.append( "DBNAME varchar (50)  NULL ,       " )
		.append( "POLICY  " ).append( fieldTypeInt ).append( " NULL ," )
		.append( "BY1  " ).append( fieldTypeInt ).append( " NULL ," )
		.append( "BY2  " ).append( fieldTypeInt ).append( " NULL ," )
		.append( "BY3  " ).append( fieldTypeNumber ).append( " NULL ," )
		.append( "BY4 " ).append( " VARCHAR(500) NULL ," )
		.append( "BY5 " ).append( " VARCHAR(1000) NULL ," )
		.append( "BY6 " ).append( " VARCHAR(1000) NULL ," )
		.append( "PRIMARY KEY(ID)" ).append( ")" ).toString() ;
		create.exec( sql, "runAdmin" ) ;
		
		// Each mapping row ties one USER_ID to one SYS_ID, which is a SYS_DEFINE ID. BY1 holds the
		// prompt-every-time flag and BY2 the save-password flag written by insertOrUpdate.
		sql = new StringBuffer( "CREATE TABLE " )
		.append( TAB_MAPPING ).append( " (   " )
		.append( "ID " ).append( fieldTypeInt ).append( " NOT NULL ,     " )//not null
		.append( "SYS_ID " ).append( fieldTypeInt ).append( " NOT NULL , " ) //not null
		.append( "USER_ID " ).append( fieldTypeInt ).append( " NOT NULL ," ) //not null
		.append( "USERNAME varchar (500)  NULL," )
		.append( "USERPWD varchar (500)  NULL," )
		.append( "BY1  " ).append( fieldTypeInt ).append( " NULL ," )
		.append( "BY2  " ).append( fieldTypeInt ).append( " NULL ," )
		.append( "BY3  " ).append( fieldTypeNumber ).append( " NULL ," )
		.append( "BY4  " ).append( fieldTypeNumber ).append( " NULL ," )
		
		.append( "BY5 " ).append( " VARCHAR(1000) NULL ," )
		.append( "BY6 " ).append( " VARCHAR(1000) NULL ," )
		.append( "PRIMARY KEY(ID)" ).append( ")" ).toString() ;
		
		create.exec( sql, "runAdmin" ) ;
	}
	
	/**
	 * Renders one user's login settings table. It has one row per system with a position number,
	 * the name, a settings button, and a status cell that reads 已设置 (already set) when isSetting
	 * finds a mapping for that user and system.
	 */
	public String loginOptionTable( int UserId_sess )
	{
		String returnValue = "" ;
		String isSetting = "" ; //是否设置过
		int NAME = 0 , FORM_USERNAME = 1 , FORM_USERPWD = 2 ,
		    URL = 3 , ID = 4 ;
		String SQL = new StringBuffer().append( "SELECT NAME , FORM_USERNAME" )
			                           .append( " , FORM_USERPWD , URL , ID" ).append( " FROM " )
			                           .append( TAB_SYSDEFINE ).toString() ;
		String[][] rowAndCol = queryRowAndCol( SQL ) ;
		int rowAndColLen = ( rowAndCol != null ? rowAndCol.length : 0 ) ;
		returnValue = new StringBuffer().append( returnValue )
			.append( "<table border='0' width='100%' cellspacing='1' cellpadding='1'>" )
			.append( "      <tr class='title'>                                              " )
			.append( "<th colspan='4'>登陆设置</th>                               </tr>                                                         " )
			.append( "<tr>                                                            <td width='7%' >                                                " )
			.append( "<p>序号</p>                                                 </td>                                                         " )
			.append( "<td width='31%' >                                               <p>系统名称</p>                                             " )
			.append( "</td>                                                         <td width='10%' >                                               " )
			.append( "<p>操作</p>                                                 </td>                                                         " )
			.append( "<td width='10%' >                                               <p>状态</p>                                                 " )
			.append( "</td>                                                       </tr>                                                   " )
			.toString() ;
		if( rowAndColLen > 0 )
		{
			for( int i=0 ; i<rowAndColLen ; i++ )
			{
				//得到此映射关系的ID
				String mappingId = isSetting( UserId_sess , IncString.formatInt( rowAndCol[i][ID] ) ) ;
				if( mappingId != null )
				{
					isSetting = "已设置" ;
				}else{
					isSetting = "&nbsp;" ;
					returnValue = new StringBuffer().append( returnValue ).append( "<TR bgcolor=\"" ).append( ( i%2 == 0 ? "#E0E0E0" : "#D8E0E9" ) ).append( "\">\r\n" ).toString() ;
				}
				
				// The number shown counts from 1 by position in the query result, not by system
				// ID.
				returnValue = new StringBuffer().append( returnValue ).append( "<TD noWrap><P>" ).append( i+1 ).append( "</P></TD>" ).toString() ;
				returnValue = new StringBuffer().append( returnValue ).append( "<TD noWrap>" ).append( rowAndCol[i][NAME] ).append( "</TD>" ).toString() ;
				returnValue = new StringBuffer().append( returnValue ).append( "<TD noWrap><INPUT class='clarity' type=\"button\" name=\"btn_option\" value=\"设置\" onclick=\"edit( " )
					                            .append( rowAndCol[i][ID] ).append( " , " ).append( mappingId ).append( " )\"></TD>" ).toString() ;
				returnValue = new StringBuffer().append( returnValue ).append( "<TD noWrap>" ).append( isSetting ).append( "</TD>" ).toString() ;//显示是否设置过
				returnValue = new StringBuffer().append( returnValue ).append( "</TR>\r\n" ).toString() ;
			}
		}
		// The close button calls parent.parent.close(), which acts on the window two frame levels
		// above the page holding this table.
		returnValue = new StringBuffer().append( returnValue ).append( "<tr><td colspan='4'><center><input class='clarity' type='button' value='关闭' onclick='parent.parent.close()'></center></td></tr>" ).toString() ;
		returnValue = new StringBuffer().append( returnValue ).append( "</table>\r\n" ).toString() ;
		return returnValue ;
	}
	
	/**
	 * Reads the user's DEPT_ID from the table that tab.get resolves for UserInfo. Only the exact
	 * string -1 counts as a super user. Any other value, or no value at all, gives false.
	 */
	public boolean isSuperUser( int UserId_sess )
	{
		String SQL = new StringBuffer().append( "SELECT DEPT_ID FROM " )
			                           .append( tab.get( "UserInfo" , "RunAdmin" ) )
			                           .append( " WHERE ID=" ).append( UserId_sess ).toString() ;
		if( "-1".equals( querySingleData( "DEPT_ID" , SQL ) ) )
			return true ;
		else
			return false ;
	}
	
	/**
	 * Returns USERNAME, USERPWD and BY1 (the prompt-every-time flag) of one mapping row, in that
	 * order.
	 */
	public String[] findMappingByPrimaryKey( int mappingId )
	{
		String SQL = new StringBuffer().append( "SELECT map.USERNAME , map.USERPWD , map.BY1" )
			                           .append( " FROM " ).append( TAB_MAPPING ).append( " map" )
			                           .append( " WHERE map.ID=" ).append( mappingId ).toString() ;
		return queryLine( SQL ) ;
		
	}
	
	/**
	 * Returns the same three columns, looked up by system and user. The join on SYS_DEFINE also
	 * leaves out mappings whose system row no longer exists.
	 */
	public String[] findMappingBySysId( int sysId , int UserId_sess )
	{
		String SQL = new StringBuffer().append( "SELECT map.USERNAME , map.USERPWD , map.BY1" )
			                           .append( " FROM " ).append( TAB_MAPPING ).append( " map , " )
			                           .append( TAB_SYSDEFINE ).append( " def" )
			                           .append( " WHERE map.SYS_ID=def.ID AND user_id=" ).append( UserId_sess )
			                           .append( " AND def.ID=" ).append( sysId ).toString() ;
		return queryLine( SQL ) ;
	}
	
	/**
	 * need is a raw column list placed after SELECT. When it is null, * selects the columns of
	 * both joined tables.
	 */
	public String[] findMappingBySysId(String need, int sysId , int UserId_sess )
	{
		String SQL = new StringBuffer().append( "SELECT " ).append( need == null ? "*" : need)
			                           .append( " FROM " ).append( TAB_MAPPING ).append( " map , " )
			                           .append( TAB_SYSDEFINE ).append( " def" )
			                           .append( " WHERE map.SYS_ID=def.ID AND user_id=" ).append( UserId_sess )
			                           .append( " AND def.ID=" ).append( sysId ).toString() ;
		return queryLine( SQL ) ;
	}
	
	/**
	 * Adds a mapping for the session user from the user, pwd, gotoSysId and isEveryAlert
	 * parameters, with an ID from getSequence over the mapping table. BY2 is left unset, unlike in
	 * the insert branch of insertOrUpdate.
	 */
	public void insert( HttpServletRequest request , int UserId_sess )
	{
		String userName = IncString.formatNull( request.getParameter( "user" ) ) ;
		String userPwd = IncString.formatNull( request.getParameter( "pwd" ) ) ;
		String sysId = IncString.formatNull( request.getParameter( "gotoSysId" ) ) ;
		String isEveryAlert = IncString.formatNull( request.getParameter( "isEveryAlert" ) ) ;
		
		String SQL = new StringBuffer().append( "INSERT INTO " ).append( TAB_MAPPING )
			                           .append( " (ID , SYS_ID , USER_ID , USERNAME , USERPWD, BY1) VALUES(" ).append( getSequence( TAB_MAPPING ) )
			                           .append( " , " ).append( sqlNumber( sysId ) ).append( " , " ).append( UserId_sess ).append( " , '" )
			                           .append( sqlText( userName ) ).append( "' , '" ).append( sqlText( userPwd ) ).append( "','" ).append( sqlText( isEveryAlert ) ).append("')").toString() ;
		ExecSql( SQL ) ;
	}
	
	/**
	 * Inserts or updates the mapping for one system and user, with the system ID taken from the id
	 * parameter. When no mapping ID is found, it inserts with an ID from TableIndex.getOkMaxID
	 * over the pool. Otherwise it overwrites USERNAME and USERPWD of every matching row with
	 * formUser and formPwd. BY1 and BY2 are not touched in either case.
	 */
	public void saveUserInfo(HttpServletRequest request ,int UserId_sess){
		int sysID=Parm.iVar(request,"id");
		String sql=new StringBuffer().append("select id from ").append(TAB_MAPPING).append(" where SYS_ID=").append(sysID).append(" and user_id=").append(UserId_sess).toString();
		String id=querySingleData(sql);
		// A null result from the one-argument querySingleData is taken to mean there is no mapping
		// for this system and user yet.
		if(id==null){
			TableIndex index=new TableIndex(pool);
			int maxid=index.getOkMaxID("SYS_MAPPING","runadmin","id");	
			sql=new StringBuffer().append("insert into ").append(TAB_MAPPING).append("(id,SYS_ID,user_id,username,userpwd) values(")
				                      .append(maxid).append(",")
				                      .append(sysID).append(",")
				                      .append(UserId_sess).append(",'")
				                      .append(sqlText(Parm.sVar(request,"formUser"))).append("','")
				                      .append(sqlText(Parm.sVar(request,"formPwd"))).append("'")
				                      .append(")")
				                      .toString();
			ExecSql(sql);
		}else{
			sql=new StringBuffer().append("update ").append(TAB_MAPPING).append(" set USERNAME='")
									.append(sqlText(Parm.sVar(request,"formUser"))).append("'")
									.append(",USERPWD='").append(sqlText(Parm.sVar(request,"formPwd"))).append("'")
									.append(" where SYS_ID=").append(sysID).append(" and user_id=").append(UserId_sess).toString();
			ExecSql(sql);
		}
	}
	
	/**
	 * Overwrites user name, password and BY1 of the one mapping chosen by mappingId. It does not
	 * read isSavePwd and leaves BY2 as it is.
	 */
	public void update( HttpServletRequest request )
	{
		String mappingId = IncString.formatNull( request.getParameter( "mappingId" ) ) ;
		String SQL = null ;
			String userName = IncString.formatNull( request.getParameter( "user" ) ) ;
			String userPwd = IncString.formatNull( request.getParameter( "pwd" ) ) ;
			String isEveryAlert = IncString.formatNull( request.getParameter( "isEveryAlert" ) ) ;
			SQL = new StringBuffer().append( "UPDATE " ).append( TAB_MAPPING )
				                    .append( " SET USERNAME='" ).append( sqlText( userName ) )
				                    .append( "' , USERPWD = '" ).append( sqlText( userPwd ) )
				                    .append( "' , BY1='" ).append( sqlText( isEveryAlert ) )
				                    .append( "' WHERE ID=" ).append( sqlNumber( mappingId ) ).toString() ;
			ExecSql( SQL ) ;
	}
	
	public void insertOrUpdate( HttpServletRequest request ,int UserId_sess)
	{
		String mappingId = IncString.formatNull( request.getParameter( "mappingId" ) ) ;
		String sysId = IncString.formatNull( request.getParameter( "gotoSysId" ) ) ;
		String SQL = null ;
		// A non-empty mappingId selects an update of that row. Otherwise a non-empty gotoSysId
		// selects an insert for the session user. When both are empty, SQL is still null when it
		// reaches ExecSql.
		if( !mappingId.equals( "" ) )//先判断要执行更新操作还是插入操作
		{//更新
			String userName = IncString.formatNull( request.getParameter( "user" ) ) ;
			String userPwd = IncString.formatNull( request.getParameter( "pwd" ) ) ;
			String isEveryAlert = IncString.formatNull( request.getParameter( "isEveryAlert" ) ) ;
			String isSavePwd= IncString.formatNull( request.getParameter( "isSavePwd" ) ) ;
			// Unless isSavePwd is exactly 1, USERNAME and USERPWD are both set to empty strings;
			// for example, isSavePwd 0 with user li stores '' and ''. The flag itself is kept in
			// BY2.
			SQL = new StringBuffer().append( "UPDATE " ).append( TAB_MAPPING )
				                    .append( " SET USERNAME='" ).append(isSavePwd.equals("1")?sqlText( userName ):"")
				                    .append( "' , USERPWD = '" ).append(isSavePwd.equals("1")?sqlText( userPwd ):"")
				                    .append( "' , BY1='" ).append( sqlText( isEveryAlert ) )
				                    .append( "' , BY2='"  ).append( sqlText( isSavePwd ) )
				                    .append( "' WHERE ID=" ).append( sqlNumber( mappingId ) ).toString() ;
		}else if( !sysId.equals( "" ) ){
			//插入
			String userName = IncString.formatNull( request.getParameter( "user" ) ) ;
			String userPwd = IncString.formatNull( request.getParameter( "pwd" ) ) ;
			String isEveryAlert = IncString.formatNull( request.getParameter( "isEveryAlert" ) ) ;
			String isSavePwd= IncString.formatNull( request.getParameter( "isSavePwd" ) ) ;
			// The insert branch stores the user name and password as given, whatever isSavePwd
			// holds, and records the flag in BY2.
			SQL = new StringBuffer().append( "INSERT INTO " ).append( TAB_MAPPING )
				                    .append( " (ID , SYS_ID , USER_ID , USERNAME , USERPWD, BY1 , BY2) VALUES(" ).append( getSequence( TAB_MAPPING ) )
				                    .append( " , " ).append( sqlNumber( sysId ) ).append( " , " ).append( UserId_sess ).append( " , '" )
				                    .append( sqlText( userName ) ).append( "' , '" ).append( sqlText( userPwd ) ).append( "','" ).append( sqlText( isEveryAlert ) ).append("','").append( sqlText( isSavePwd ) ).append("')").toString() ;
		}
		ExecSql( SQL ) ;
	}
	
	/**
	 * Removes one mapping chosen by mappingId. A non-numeric value becomes NULL through sqlNumber
	 * and matches no row.
	 */
	public void delete( HttpServletRequest request )
	{
		String mappingId = IncString.formatNull( request.getParameter( "mappingId" ) ) ;
		String SQL = new StringBuffer().append( "DELETE " ).append( TAB_MAPPING )
			                           .append( " WHERE ID=" ).append( sqlNumber( mappingId ) ).toString() ;
		ExecSql( SQL ) ;
	}
	
	/**
	 * Returns BY1 of one system, the policy written by superInsert or superUpdate, for comparison
	 * with the POLICY_ constants. The result is whatever formatInt makes of the stored text.
	 */
	public int getPolicy( int id )
	{
		String sql = new StringBuffer().append( "SELECT BY1 FROM " ).append( TAB_SYSDEFINE )
			                           .append( " WHERE ID=" ).append( id ).toString() ;
		return IncString.formatInt( querySingleData( "by1" , sql ) ) ;
	}
	
	/**
	 * Returns the same policy value, starting from a mapping ID and joining through SYS_ID.
	 */
	public int getPolicyByMapID( int id )
	{
		String sql = new StringBuffer().append( "SELECT def.BY1 FROM " ).append( TAB_SYSDEFINE ).append( " def ," )
			                           .append( TAB_MAPPING ).append( " map WHERE def.ID=map.SYS_ID AND map.ID=" )
			                           .append( id ).toString() ;
		return IncString.formatInt( querySingleData( "by1" , sql ) ) ;
	}
	
	/**
	 * Tells whether the user should be prompted. It returns true when querySingleData gives null,
	 * which covers a missing mapping, and when BY1 is exactly 1. Any other stored value, such as 0
	 * or an empty string, gives false.
	 */
	public boolean isEveryAlert( int sysId , int UserId_sess )
	{
		String sql = new StringBuffer().append( "SELECT BY1 FROM " ).append( TAB_MAPPING )
			                           .append( " WHERE SYS_ID=" ).append( sysId )
			                           .append( " AND user_id=" ).append( UserId_sess ).toString() ;
		String returnFlag = querySingleData( "BY1" , sql ) ;
		if( returnFlag == null )
		{
			return true ;
		}
		if( returnFlag.equals( "1" ) )
		{
			return true ;
		}
		return false ;
	}
	
	/**
	 * Renders a drop-down of all systems whose change handler is the LoginPlus script written by
	 * getInterface. The first option carries -1, which that script treats as no choice.
	 */
	public String getSelect()
	{
		String sql = new StringBuffer().append( "SELECT ID,NAME FROM " ).append( TAB_SYSDEFINE ).toString() ;
		String[][] sysDefine = queryRowAndCol( sql ) ;
		
		String returnValue = "<select onchange='LoginPlus(this)'>\r\n" ;
		returnValue = new StringBuffer().append( returnValue ).append( "<option value='-1'>==单点连接==\r\n" ).toString() ;
		
		int len = ( sysDefine != null ? sysDefine.length : 0 ) ;
		for( int i=0 ; i<len ; i++ )
		{
			returnValue = new StringBuffer().append( returnValue ).append( "<option value=" ).append( sysDefine[i][0] ).append( ">" ).append( sysDefine[i][1] ).append( "\r\n" ).toString() ;
		}
		returnValue = new StringBuffer().append( returnValue ).append( "</select>\r\n" ).toString() ;
		return returnValue ;
	}
	
	/**
	 * Renders one link per system, then a configuration link, then the LoginPlus script. The
	 * script accepts three kinds of argument. The string option opens frame1.jsp in configuration
	 * mode. A number is a system ID passed as gotoSysId. Anything that parseInt turns into NaN is
	 * taken to be the select element from getSelect, whose chosen value is used and which is reset
	 * to its first option.
	 */
	public String getInterface()
	{
		String sql = new StringBuffer().append( "SELECT ID,NAME FROM " ).append( TAB_SYSDEFINE ).toString() ;
		String[][] sysDefine = queryRowAndCol( sql ) ;
		
		String returnValue = "<table border=0 cellpadding=0 cellspacing=0>\r\n" ;
		
		int len = ( sysDefine != null ? sysDefine.length : 0 ) ;
		for( int i=0 ; i<len ; i++ )
		{
			returnValue = new StringBuffer().append( returnValue )
			                                .append( "<tr>\r\n<td><img border='0' src='Img/Arrow2.gif' width='36' height='23'></td>" )
			                                .append( "<td onclick='LoginPlus(" ).append( sysDefine[i][0] ).append( ")'>" )
			                                .append( "<a href='javascript:void(0)'><font color='#000000' style='font-size:12px'>" )
			                                .append( sysDefine[i][1] ).append( "</font></a>" )
			                                .append( "</td>\r\n</tr>\r\n" ).toString() ;
		}
		returnValue = new StringBuffer().append( returnValue ).append( "<tr>\r\n  <td><img border='0' src='Img/Arrow2.gif' width='36' height='23'></td>\r\n" )
		                                .append( "  <td>   \r\n" )
		                                .append( "  <a href='javascript:LoginPlus(\"option\")' target='_self'><font color='#000000' style='font-size:12px'>连接配置</font></a> " )
		                                .append( "\r\n  </td>  \r\n</tr>    \r\n" )
		                                .toString() ;
		returnValue = new StringBuffer().append( returnValue ).append( "" )
		   .append( "</table>\r\n" )
		   .append( "<script language='javascript'>\r\n" )
		   .append( "function LoginPlus( option )  \r\n" )
		   .append( " {        \r\n" )
		   .append( "    if ( option == 'option' ) {\r\n" )
		   .append( "                  showModalDialog('loginplus/frame1.jsp?option=option','','status:no;dialogWidth:320px;dialogHeight:240px;center:yes;' ) ;    \r\n" )
		   .append( "               }    \r\n" )
		   .append( "    else \r\n" )
		   .append( "    {    \r\n" )
		   
		   .append( "        if(isNaN(parseInt(option)))  \r\n" )
		   .append( "        {\r\n" )
		   .append( "            var selectVal = option[option.selectedIndex].value;   \r\n" )
		   
		   .append( "             if(selectVal != -1)\r\n" )
		   .append( "            {         \r\n" )
		   .append( "                 option.selectedIndex = 0;    \r\n" )
		   .append( "                 var returnValue = showModalDialog('loginplus/frame1.jsp?gotoSysId='+ selectVal ,'','status:no;dialogWidth:320px;dialogHeight:240px;center:yes' ) ; \r\n" )
		   .append( "                              }         \r\n" )
		   .append( "         }else{       \r\n" ) //option 直接是系统ID
		   .append( "              var returnValue = showModalDialog('loginplus/frame1.jsp?gotoSysId='+ option ,'','status:no;dialogWidth:320px;dialogHeight:240px;center:yes' ) ;    \r\n" )
		   .append( "            }\r\n" )
		   .append( "    }  \r\n" )
		   .append( "  }     \r\n" )
		   .append( "   </script>\r\n" )
		   .toString() ;
		return returnValue ;
	}
	
	/**
	 * Returns, as text, the ID of the user's mapping for one system. loginOptionTable reads a null
	 * result as not configured.
	 */
	public String isSetting( int UserId_sess , int sysId )
	{
		String SQL = new StringBuffer().append( "SELECT ID FROM " ).append( TAB_MAPPING )
			                           .append( " WHERE USER_ID=" ).append( UserId_sess )
			                           .append( " AND SYS_ID=" ).append( sysId ).toString() ;
		return querySingleData( "ID" , SQL ) ;
	}
	
	/**
	 * Doubles single quotes so the text can sit inside a quoted SQL literal; for example, O'Neil
	 * becomes O''Neil. null stays null, and StringBuffer.append then writes the four letters null
	 * into the statement.
	 */
	private static String sqlText( String value )
	{
		return ( value == null ? null : value.replace( "'" , "''" ) ) ;
	}
	
	/**
	 * Trims the value and keeps it only if it is an optional minus sign followed by digits;
	 * otherwise it returns the literal NULL. For example, ' 42 ' gives 42 and -3 gives -3, while
	 * 4a, an empty value or null give NULL.
	 */
	private static String sqlNumber( String value )
	{
		String v = ( value == null ? "" : value.trim() ) ;
		return ( v.matches( "-?\\d+" ) ? v : "NULL" ) ;
	}
	
	/**
	 * Runs create against the pool from ConnectionPool.getPool, then prints the HTML that
	 * getInterface produces.
	 */
	public static void main( String[] args )
	{
		LoginPlus lo = new LoginPlus( ConnectionPool.getPool() ) ;
		lo.create();

		System.out.println( lo.getInterface()) ;
	}
}
