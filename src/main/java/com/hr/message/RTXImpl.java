/*
 * Wraps COM automation objects of an instant-messaging server, reached through Jawin DispatchPtr
 * handles, to send notices, check whether a user is online and copy the organisation's departments
 * and users into the server. The private constructor creates every handle once and keeps it in a
 * static field that all instance methods share, so callers get the object from newInstance before
 * calling anything else. Synchronisation starts at execOADeptAndUserToRTX, which walks the
 * department table down from a given superior ID. For each department it creates the department,
 * then its users through addUser, which also sets the password, basic info and department
 * membership. Most COM failures are printed or swallowed rather than thrown.
 */
package com.hr.message;

import com.hr.util.BaseDataOP;
import com.hr.util.ExecJwsClient;
import com.hr.util.IncString;
import com.hr.util.MyXml;
import com.hr.util.tab;

import org.jawin.COMException;
import org.jawin.DispatchPtr;

public class RTXImpl{
	/**
	 * These handles are set only in the constructor; if creating one throws, the ones after it
	 * stay null for the life of the class.
	 */
	private static DispatchPtr rootObj = null;
	private static DispatchPtr deptManager = null;
	private static DispatchPtr userManager = null;
	private static RTXImpl instance = null;
	private static DispatchPtr rtxObj = null;
	private static DispatchPtr rtxParams = null;
	
	private RTXImpl(){
	    try {
            rtxObj = new DispatchPtr("rtxserver.rtxobj");
            rtxParams = new DispatchPtr("rtxserver.collection");
            rootObj = new DispatchPtr("RTXSAPIRootObj.RTXSAPIRootObj");

		    // The department and user managers are child objects fetched from the root object, so
		    // they exist only if the root object was created.
		    deptManager = (DispatchPtr) rootObj.get("DeptManager");  		
    		userManager = (DispatchPtr) rootObj.get("UserManager");
    		// A failing version call throws into the catch below, so a broken connection shows up
    		// as a printed trace when the instance is first made.
    		System.out.println(rootObj.invoke("GetVersion"));
		} catch (Exception ex) {
            ex.printStackTrace();
		}

	}

	/**
	 * The first call runs the constructor; later calls return that same object even if the
	 * constructor failed to create its handles.
	 */
	public static RTXImpl newInstance(){
		if(instance == null){
			instance = new RTXImpl();	
		}
		return instance;
	}
    /**
     * Standalone send on fresh handles with the same parameter sequence as SendNotify, plus a
     * fixed MSGID.
     */
    public static void main2(String[] args) throws Exception {
    	 DispatchPtr RTXObj = new DispatchPtr("rtxserver.rtxobj");
    	 DispatchPtr RTXParams= new DispatchPtr("rtxserver.collection");
         RTXObj.put("Name", "SYSTOOLS");
         RTXParams.invoke("Remove", "SENDMODE");
         RTXParams.invoke("Add", "USERNAME", "demo");
         RTXParams.invoke("Add", "MSGINFO", "MSGINFOdemo");
         RTXParams.invoke("Add", "TITLE", "TITLEdemo");
         RTXParams.invoke("Add", "MSGID", "1234567");
         RTXParams.invoke("Add", "ASSTYPE", "0");
         RTXParams.invoke("Add", "DELAYTIME", "0");
         RTXParams.invoke("Add", "TYPE", "1");
         RTXObj.invoke("Call2", "&H2100", RTXParams);
    }

    public static void maine(String[] args) throws Exception {
      newInstance();
 }
    
	/**
	 * Sends a test notice through the web-service client instead of COM: sendIMNotify gets
	 * receiver, title and content, and its Boolean result is printed.
	 */
	public static void main(String args[]) throws Exception {
		  ExecJwsClient	jwsClient =new ExecJwsClient();
		  jwsClient.Http="http://203.0.113.2:8080/services/MessageImpl?wsdl";
		  Object[] parms={"gly","msgTitle","msgContent新文件"};
		  
		  try {
			  Boolean success = (Boolean)jwsClient.Exec("sendIMNotify",parms);
			  System.out.println(success.booleanValue());
		} catch (Exception e) {
			  e.printStackTrace();
		}
   }

    public static void main3(String[] args) throws Exception {
    }

    /**
     * 发送RTX通知消息
     *
     */
    public boolean SendNotify(String usernames,String title,String content,int delayTime){
        try {
            // The parameter collection is a static handle shared by every call; this call removes
            // SENDMODE and then adds the message entries as strings, so delayTime 30 becomes "30".
            // The method returns true once Call2 returns without an exception, and false after
            // printing one.
            rtxObj.put("Name", "SYSTOOLS");
            rtxParams.invoke("Remove", "SENDMODE");
            rtxParams.invoke("Add", "USERNAME", usernames);
            rtxParams.invoke("Add", "MSGINFO", content);
            rtxParams.invoke("Add", "TITLE", title);
            rtxParams.invoke("Add", "ASSTYPE", "0");
            rtxParams.invoke("Add", "DELAYTIME", String.valueOf(delayTime));
            rtxParams.invoke("Add", "TYPE", "1");
            rtxObj.invoke("Call2", "&H2100", rtxParams);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 通过RTXSAPIRootObj发送通知消息
     *
     */
    public boolean SendNotify2(String usernames,String title,String content,int delayTime){
        try {
            // The root object's SendNotify takes receivers, title, the delay as a decimal string
            // and the content last, an order that differs from this method's parameters.
            Object[] parm={usernames,title,new Long(delayTime).toString(),content};
            rootObj.invokeN("SendNotify",parm);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * 执行一个单位以下的RTX同步
     *
     */
    public void execOADeptAndUserToRTX(BaseDataOP op,int superid,String parentDeptName){
        // Children of superid are read in tabindex order, so departments are created in display
        // order.
        String sql=new StringBuffer("select id,name from ").append(tab.get("DeptInfo","RunAdmin")).append(" where Superior_ID=").append(superid).append(" order by tabindex").toString();

        String[][] deptinfo=op.queryRowAndCol(sql);
        for(int i=0;i<deptinfo.length;i++){
            int deptid=IncString.formatInt(deptinfo[i][0]);
            String name=deptinfo[i][1];
            // Each department is created under its parent's full path before its users and its own
            // children, so the parent is created before anything placed under it.
            addDept(name,parentDeptName);
            
            // Builds the backslash-separated full path: parent "Sales" and name "East" give
            // "Sales\East", and an empty parent gives just "East". parentDeptName must not be
            // null.
            String deptFullname=parentDeptName.equals("")?name:(new StringBuffer(parentDeptName).append("\\").append(name).toString());
            execOAUserToRTX(op,deptid,deptFullname);
            // Depth-first recursion with the child's ID and path; Superior_ID links must form a
            // tree, since a cycle would recurse without end.
            execOADeptAndUserToRTX(op,deptid,deptFullname);
        }
    }
    
    /**
     * 执行某个部门下的用户从OA到RTX中
     * @param parentDeptId OA部门ID
     * @param parentDeptName OA此部门的上级部门名称
     */
    public void execOAUserToRTX(BaseDataOP op,int parentDeptId,String parentDeptName){
        // Columns are read by position below, so this select list and those indexes must change
        // together.
        String sql=new StringBuffer("select id,name,Email,Sex,Mobile,HomePhone,privatekey from ").append(tab.get("USERINFO","RunAdmin")).append(" where Dept_ID=").append(parentDeptId).append(" order by tabindex").toString();

        String[][] userinfo=op.queryRowAndCol(sql);
        for(int i=0;i<userinfo.length;i++){
            int userid=IncString.formatInt(userinfo[i][0]);
            String name=userinfo[i][1];
            String username=userinfo[i][2];//邮件帐号
            // Gender is 1 only when the sex column is "女"; any other value gives 0.
            int gender=IncString.formatNull(userinfo[i][3]).equals("女")?1:0;
            String Mobile=userinfo[i][4];
            String phone =userinfo[i][5];
            String password=userinfo[i][6];
            String emailAddress=username+"@mail.example";
            
            //此处调用RTX方法增加用户
            addUser(username,password,name,gender,Mobile,emailAddress,phone,parentDeptName);
        }
    }
	
    /**
     * 添加用户
     *
     */
    public void addUser(String username,String password,String userCname,int gender,String mobile,String email,String phone,String deptname){
    	try {	
      	     // An exception from AddUser skips the later steps and is printed. The three follow-up
      	     // calls catch their own COM errors, so one failing does not stop the next.
      	     Object[] parm={username,new Integer(0)};

      	     userManager.invokeN("AddUser",parm);
             modifyPassowrd(username,password);
             modifyUserInfo(username,userCname,gender,mobile,email,phone);
             AddUserToDept(username,deptname);
        } catch (Exception ex) {
            ex.printStackTrace();
        }  
    }
    
    /**
     * 添加部门
     *
     */
    public void addDept(String deptname, String parentName) {
        try {
            // parentName is the parent's full backslash path, or empty for a top-level department;
            // the returned value is not used.
            Object[] parm = {deptname,parentName};
            String returnVal=(String)deptManager.invokeN("AddDept", parm);    
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * 判断是否存在用户
     *
     */
    public boolean existUser(String username){
        
        return false;
    }
    
    /**
     * 判断是否OnLine
     *
     */
    public boolean isOnLine(String username){
        boolean online=false;
        try {  
              // Only the exact reply "Online" counts; any other reply, or any exception, which is
              // dropped silently, gives false.
              Object ref = rootObj.invoke("QueryUserState", username);
              if (("Online".equals(ref))) {
                  online = true;
              }
        } catch (Exception ex) {
        }
        return online;
    }
    
    /**
     * 修改用户信息
     *
     * @param username
     * @param userCname
     * @param gender
     * @param mobile
     * @param email
     * @param phone
     */
    public void modifyUserInfo(String username,String userCname,int gender,String mobile,String email,String phone){
        // The gender value, 1 or 0, comes from execOAUserToRTX. COM errors are ignored here, so a
        // failed update leaves no trace.
        Object[] parm={username,userCname,new Integer(gender),mobile,email,phone,new Integer(0)};
        try {
			userManager.invokeN("SetUserBasicInfo",parm);
		} catch (COMException e) {}
    }
    
    /**
     * 修改用户密码
     *
     */
    public void modifyPassowrd(String username,String password){
        // The password is passed exactly as read from the privatekey column; COM errors are
        // ignored.
        Object[] parm={username,password};
        try {
			userManager.invokeN("SetUserPwd",parm);
		} catch (COMException e) {
			 
		}
    }
    
    /**
     * 添加用户到部门
     *
     */
    public void AddUserToDept(String username,String deptname){
        try {
        	// The user's current department is looked up first and passed as the old department
        	// together with the target. If that lookup fails it yields "".
        	String oldDept=getUserDepts(username);
            Object[] parm={username,oldDept,deptname,(new Boolean(false))};
            deptManager.invokeN("AddUserToDept",parm);
        }catch(COMException ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * 获得用户所在部门
     *
     */
    public String getUserDepts(String username){
        try {
           // The server answers with XML, and the value named Name under the
           // Departments/Department path is read from it through MyXml. A COM failure prints the
           // trace and yields an empty string.
           String returnVal=(String)deptManager.invoke("GetUserDepts",username);
           MyXml xml=new MyXml(returnVal);
           return xml.getNodeInfo("Departments/Department","Name");
        }catch(COMException ex){
            ex.printStackTrace();
        }
        return "";
    }
}
