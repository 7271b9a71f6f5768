/*
 * Records login sessions and their permissions in the database. writeSession first creates the
 * session, mobile-info and config tables if they are missing, then hands the actual row writing to
 * a WriteSession run. The permit methods read a session's permit XML by session id, add service
 * entries to it and write it back as a CLOB. The deptid field is shared state: at -1 the setup and
 * config writes happen, and any other value skips them. The session table is named tempSession
 * when UserVar.yhEname equals "Dxswj" and OAtempSession otherwise.
 */
package com.hr.servlet;

import com.hr.basic.Parm;
import com.hr.basic.UserVar;
import com.hr.data.SubReadDataOP;
import com.hr.infosubmit.InfoOP;
import com.hr.table.Constants;
import com.hr.table.TabField;
import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyXml;
import com.hr.util.tab;

public class AddSessionToDB extends BaseDataOP{

	public AddSessionToDB(Object pool) {
		super(pool);
	}


	public static void main(String[] args) {

	}


	public String pathStr = "";
	/**
	 * -1 is the default case, where tables are created and OAConfigInfo is written. Any other
	 * value skips both and is copied into WriteSession.
	 */
	public int deptid = -1;


    /**
     * Inserts or updates OAConfigInfo keyed by ctrlname. A new row takes the id that
     * Parm.getNewIndex returns plus one, so a returned 7 gives id 8.
     */
    public void addInfo(String infoName, String infoValue) {

    	if (deptid != -1) { //不同部门登录时，写导入的session时，不需要修改字段
    		return;
		}

        String sql = "";
        if (Parm.isNull("ctrlname", "OAConfigInfo", infoName, this)) {

            int id = Parm.getNewIndex("OAConfigInfo", "id", this);
            id++;

            sql = "insert into OAConfigInfo(id,ctrlname,ctrlvalue) values(?,?,?)";

            ExecSql(sql, new String[] {String.valueOf(id), infoName, infoValue});
        }
        else {
            sql = "update OAConfigInfo set ctrlvalue=? where ctrlname=?";

            ExecSql(sql, new String[] {infoValue, infoName});

        }
    }


    public void writeSession(String sessionID, String userName,String userID,String cname){

    	Md5.date("yyyyMMdd");
        String tempTab = "OAtempSession";
        if (UserVar.yhEname.equals("Dxswj")) {
            tempTab = "tempSession";
        }

        // Tables must exist before WriteSession runs, because it writes into them. ManagerOfDept
        // is checked and created in the runadmin database with the ManagerOfKjda field layout.
        if (deptid == -1) { //不同部门登录时不需要创建
	            //若不存在，则新建登陆session临时表
	            if (!ifExistsTab(tempTab)) {
	                createTab(tempTab, TabField.OAtempSession);
	            }

	            if (!ifExistsTab("MobileInfo")) {
	                createTab("MobileInfo", TabField.mobileInfo);
	            }

	            if (!ifExistsTab("OAConfigInfo")) {
	                createTab("OAConfigInfo", TabField.OAConfigInfo);
	            }

	            if (!ifExistsTab("ManagerOfDept", "runadmin")) {
	                String sql = Constants.BuildCreateTabSql("ManagerOfDept", TabField.ManagerOfKjda);
	                ExecDbSql(sql, "runadmin");
	            }

        }

        // deptid is copied before run() so WriteSession sees the department login. run() is called
        // directly, so the work finishes in the calling thread before this method returns.
        WriteSession ws = new WriteSession(this.pool, sessionID, tempTab, userName, userID, cname);
        ws.deptid = deptid;
        ws.run();

    }


    /**
     * Returns whatever ExecSql reports for the generated CREATE statement.
     */
    public boolean createTab(String tabName, String[][] fields){
        String sql = Constants.BuildCreateTabSql(tabName, fields);
        return ExecSql(sql);
    }

    /**
     * Only sysname "oa" changes anything; any other value reads the permit and returns without
     * writing. A null or empty stored permit starts from "<root/>".
     */
    public void setTempSessionServicePermit(String sessionID, String sysname){
    	SubReadDataOP op = new SubReadDataOP(this.pool);
    	String tempTab = "OAtempSession";
        if (UserVar.yhEname.equals("Dxswj")) {
            tempTab = "tempSession";
        }
        String sid = escapeQuotes(sessionID);
        String xmlstr = this.querySingleData("select permit from "+tab.get(tempTab)+" where sessionid='"+sid+"'");
        if (xmlstr == null || xmlstr.length() == 0) {
        	xmlstr = "<root/>";
		}

        if (sysname.equals("oa")) {
        	//按所属部门的层级判断是否可使用OA系统
	        String sql = "select dept.Hierarchy from " + tempTab + " sess," + tab.get("DEPTINFO", "runadmin") + " dept where sess.sessionID='" + sid + "' and sess.by1=dept.id";
	        String Hierarchy = IncString.formatNull(this.querySingleData(sql));
	        MyXml xmlop = new MyXml(xmlstr, "gb2312");
	        xmlop.addNode("root", "OA系统", "");
	
	        // The session's by1 column links to a DEPTINFO row. OA access is granted ("true") only
	        // when that department's Hierarchy begins with the BGT hierarchy prefix; otherwise the
	        // 使用 node is written empty.
	        if (Hierarchy != null && Hierarchy.startsWith(InfoOP.getBGTHierarchy())) {
	        	xmlop.addNode("root/OA系统", "使用", "true");  //OA系统可用
	        }
	        else{
	        	xmlop.addNode("root/OA系统", "使用", "");  //OA系统不可用
	        }
	
	        String xmlStr = MyXml.xmlToString(xmlop.rootEl.getDocument(),"gb2312");
	        if (xmlStr!= null) {
	            op.UpdateClob(" where sessionID='"+sid+"'",tab.get(tempTab),"permit",xmlStr);
	        }
        }
        return;
    }


    /**
     * Merges the requested service into the stored permit XML, so earlier entries are kept, and
     * uses gb2312 for both parsing and output.
     */
    public void setTempSessionServicePermitQH(String sessionID, int ServiceID){

    	SubReadDataOP op = new SubReadDataOP(this.pool);
    	String tempTab = "OAtempSession";
        if (UserVar.yhEname.equals("Dxswj")) {
            tempTab = "tempSession";
        }
        String sid = escapeQuotes(sessionID);
        String xmlstr = this.querySingleData("select permit from "+tab.get(tempTab)+" where sessionid='"+sid+"'");
        if (xmlstr == null || xmlstr.length() == 0) {
        	xmlstr = "<root/>";
		}

        // The session's dwh column serves as the user id passed to getPermit.
        int userID = IncString.formatInt(op.querySingleData("select dwh from "+tab.get(tempTab)+" where sessionID='"+sid+"'"));
        String xmlStr = MyXml.xmlToString(op.getPermit(xmlstr, ServiceID, userID,"gb2312").getDocument(),"gb2312");


        if (xmlStr!= null) {
            op.UpdateClob(" where sessionID='"+sid+"'",tab.get(tempTab),"permit",xmlStr);
        }

        return;
    }


    /**
     * Starts from an empty "<root/>" rather than the stored permit, so whatever the session held
     * before is replaced by this single service.
     */
    public void setTempSessionServicePermit(String sessionID, int ServiceID){
    	SubReadDataOP op = new SubReadDataOP(this.pool);
    	String tempTab = "OAtempSession";
        if (UserVar.yhEname.equals("Dxswj")) {
            tempTab = "tempSession";
        }

        String sid = escapeQuotes(sessionID);
        int userID = IncString.formatInt(op.querySingleData("select dwh from "+tab.get(tempTab)+" where sessionID='"+sid+"'"));
        String xmlStr = MyXml.xmlToString(op.getPermit("<root/>", ServiceID, userID).getDocument(),"gb2312");


        if (xmlStr!= null) {
            op.UpdateClob(" where sessionID='"+sid+"'",tab.get(tempTab),"permit",xmlStr);
        }
    }

    //sessionID写入SQL字符串时，单引号需转义
    private static String escapeQuotes(String value) {
        // Doubles each quote so the value stays inside its SQL literal, e.g. a'b becomes a''b.
        return value == null ? null : value.replace("'", "''");
    }

}
