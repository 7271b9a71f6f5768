/*
 * Computes the login URL for another system and signs the user on by fetching that URL. Each
 * constructor loads the system's definition row into logInfo, which holds the URL, the success
 * keywords and the form field names. The username and userpwd are then either supplied directly or
 * derived from the login policy in the by1 column. Logon calls LogTo, which builds the URL with
 * getFullUrl, keeps it in fullUrl and fetches the page text; the login succeeds only if every
 * success keyword appears in that text.
 */
package com.hr.sso;

import com.hr.servlet.LoginPlus;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.JspResponse;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.RowBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * <p>Title: 提供SSO 登陆信息的计算 和 登陆</p>
 */
public class SSOLogin extends BaseDataOP{
    protected MyHash logInfo =new MyHash();
     public String fullUrl="";
    private int sysId=-1;
    private int policy=4;
    public int getPolicy(){
    	return policy;
    }
    /**
     * 构造函数（使用给定的登陆用户名和密码）
     * @param pool Object
     * @param UserName String
     * @param userPwd String
     * @param sysID int
     */
    public SSOLogin(Object pool,String UserName,String userPwd,int sysID) throws Exception{

		super(pool);
		// This query selects no policy column, so this constructor leaves policy at 4 and uses the
		// given name and password as they are.
		String sql =new StringBuffer()
         .append("select sys.URL as url,sys.description as success,")
         //1
         .append("sys.FORM_USERNAME as formUser,sys.FORM_USERPWD as formPwd,sys.description ")
         //2
         .append(" from ").append(LoginPlus.TAB_SYSDEFINE).append(" sys")
         .append(" where  sys.ID=").append(sysID).toString();
		RowBean rb =new RowBean(sql,this);


     logInfo =rb.Vals;

     sysId=sysID;
     // The credentials are set after the row has replaced logInfo; set before, they would be
     // discarded.
     logInfo.set("username",UserName);
     logInfo.set("userpwd",userPwd);
}

/**
 * 构造方法(根据系统ID和用户ID计算登陆信息)
 * @param pool Object
 * @param sysID int
 * @param UserId_sess int
 */
public SSOLogin(Object pool,int sysID,int UserId_sess) throws Exception
{
    super(pool);
    sysId=sysID;
    // The definition is loaded before the ID check, so an ID below 1 still runs the query and then
    // throws.
    loadSysDefine(UserId_sess);
    if(sysID<1){
      throw new Exception("登陆的系统ID错误！！ ");
    }
}

/**
 * Turns the space-separated success keywords into a quoted, comma-separated list: "Welcome Logout"
 * becomes "Welcome","Logout". With no keywords it returns "&&&&&" in quotes.
 */
public String successStr(){
    String str="";
    String success=logInfo.getIgnoreCase("success");
    String[] arr =Md5.split(success," ");
    for(int i=0;i<arr.length;i++){
        String frage=arr[i].trim();//
        if(str.equals("")){
            str=new StringBuffer().append(str).append("\"").append(frage).append("\"").toString();
        }else{
            str=new StringBuffer().append(str).append(",\"").append(frage).append("\"").toString();
        }
    }

    if(str.equals("")){
        str="\"&&&&&\"";
    }
    return str;
}
/**
 * 构造方法(根据用户选项的所属系统信息和静态定义自动判断登陆和密码)
 * @param pool Object
 * @param SysName String
 * @param UserId_sess int
 */
public SSOLogin(Object pool,String SysName,int UserId_sess) throws Exception
{
    super(pool);
    String sql =new StringBuffer().append("select ID from ").append(LoginPlus.TAB_SYSDEFINE).append(" where Name='").append(SysName==null?null:SysName.replace("'","''")).append("'").toString();
    int sysID =IncString.formatInt(querySingleData(sql));
    // An ID below 1 from this lookup throws before any definition is loaded.
    if(sysID<1){
      throw new Exception("登陆的系统名称可能错误！！ ");
    }
    sysId=sysID;
    loadSysDefine(UserId_sess);
}

    /**
     * 具体登陆
     * @return boolean
     * @throws Exception
     */
    public boolean Logon() throws Exception{
        String loginResult =LogTo();
        System.out.println(loginResult);
        String success =logInfo.getIgnoreCase("success");
        boolean isSuccess=true;
        // A blank or missing success column throws, so a page is never counted as a success
        // without keywords.
        if (success!=null && !success.trim().equals("")){
        	String[] arr=Md5.split(success," ");
        	if(arr==null){
        		 throw new Exception("没有设置登陆成功的关键词，请与系统管理员联系!! ");
        	}
        	for(int i=0;i<arr.length;i++){
        		String frage=arr[i].trim();
        	    // One missing keyword is enough to report failure: with keywords "Welcome Logout"
        	    // the page must contain both words.
        	    if(loginResult.indexOf(frage)==-1){
        		    isSuccess=false;
        		    break;
        		}
        	}
        }else{
        	throw new Exception("没有设置登陆成功的关键词，请与系统管理员联系!! ");
        }
        return isSuccess;
    }

    public String getUserName(){
    	return logInfo.getIgnoreCase("username");
    }
    public String getUserPwd(){
    	return logInfo.getIgnoreCase("userpwd");

    }

    public String getFullUrl(){
    	String userName=logInfo.getIgnoreCase("username");
        String userPwd=logInfo.getIgnoreCase("userpwd");
        String url=logInfo.getIgnoreCase("url");
        String formUser=logInfo.getIgnoreCase("formUser");
        String formPwd=logInfo.getIgnoreCase("formPwd");
        if(url==null||url.equals("")){
            return null;
        }
	    String logStr=new StringBuffer().append(formUser).append("=").append(encodeValue(userName)).append("&").append(formPwd).append("=").append(encodeValue(userPwd)).toString();
        if(url.indexOf("?")!=-1){
            url=new StringBuffer().append(url).append("&").append(logStr).toString();
        }else{
             url=new StringBuffer().append(url).append("?").append(logStr).toString();
        }
    	return url;
    }

    public static String encodeValue(String value){
        if(value==null){
            return null;
        }
        try{
            // Values are URL-encoded as GBK; null passes through, and an unsupported encoding
            // returns the value unencoded.
            return URLEncoder.encode(value,"GBK");
        }catch(UnsupportedEncodingException e){
            return value;
        }
    }
    /**
     * 具体登陆
     * @return String 登陆返回的页面内容
     * @throws Exception
     */
    public String LogTo() throws Exception
    {
        String url=getFullUrl();

        if(url ==null || url.equals("")){
            throw new Exception("登陆的Url不正确！！ ");
        }
        // The full URL, credentials included, is kept in the public fullUrl field for callers to
        // read after the call.
        fullUrl=url;

        JspResponse jsp =new JspResponse();
        return jsp.getText(url);
    }

    /**
     * 根据sysId读取系统定义并计算登陆信息
     * @param UserId_sess int
     */
    private void loadSysDefine(int UserId_sess)
    {
        String sql
         =new StringBuffer().append("select sys.URL as url,sys.description as success,")
         //1
         .append("sys.FORM_USERNAME as formUser,sys.FORM_USERPWD as formPwd,sys.description,")
         //2
         .append("sys.by1 as policy,by5 as absouldname")
         .append(" from ").append(LoginPlus.TAB_SYSDEFINE).append(" sys")
         .append(" where sys.ID=").append(sysId).toString();
        RowBean rb =new RowBean(sql,this);
        logInfo =rb.Vals;
        // policy comes from by1 and absouldname from by5 of the row just loaded, so the policy is
        // applied only after that row has replaced logInfo.
        policy =IncString.formatInt(logInfo.getIgnoreCase("policy"));
        applyPolicy(policy,logInfo.getIgnoreCase("absouldname"),UserId_sess);
    }

    /**
     * 通过解析当前登陆使用的登陆密码策略，生产用户可能的登陆的用户名和密码
     * @param policy int 使用的密码策略标志
     * @param absouldname String 绝对值的登陆名标志
     */
    private void applyPolicy(int policy,String absouldname,int UserId_sess)
    {
        String sql ="";
        String[] arr =null;
        // For policy 1 the name comes from by5 and the password from the mapping table. Policies 2
        // and 3 set nothing here. Any other value, 4 included, takes both name and password from
        // the mapping row for this user and system. Without a mapping row, neither credential is
        // set.
        switch (policy){
        	case 1://固定登陆名，密码取自映射表
        		logInfo.set("username",absouldname);
        		arr =getMappingLine(UserId_sess);
				if(arr!=null && arr.length>0){
					String pwd= toLoginPwd(IncString.formatNull(arr[2]));
					logInfo.set("userpwd",pwd);
				}
        		break;
			case 2:
				break;
			case 3:
				break;
		default://方案为mapping
                arr =getMappingLine(UserId_sess);
				if(arr!=null && arr.length>0){
					String pwd= toLoginPwd(IncString.formatNull(arr[2]));
                    logInfo.set("username",IncString.formatNull(arr[1]));
					logInfo.set("userpwd",pwd);
				}

			break;

        }
    }

    /**
     * 根据当前系统和用户获得映射行数据
     * @param UserId_sess int
     * @return String[]
     */
    private String[] getMappingLine(int UserId_sess)
    {
        // queryLine gives the first matching row, with SYS_ID, username and userpwd at indexes 0,
        // 1 and 2.
        String sql =new StringBuffer().append("select SYS_ID,username,userpwd from ").append(LoginPlus.TAB_MAPPING).append(" where USER_ID=").append(UserId_sess).append(" and SYS_ID=").append(sysId).toString();
        return queryLine(sql);
    }

    /**
     * 为登陆显示做转换，目前原样返回
     * @param dbPWD String
     * @return String
     */
    private String toLoginPwd(String dbPWD){
        return dbPWD;

    }


    public static void main(String[] args)
    {
        try{
        SSOLogin SSOLogin1 = new SSOLogin(ConnectionPool.getPool(),"demo_user","1",5);
        System.out.println(SSOLogin1.Logon());
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
