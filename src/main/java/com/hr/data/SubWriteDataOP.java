/*
 * Builds SQL statements as strings for a login log table, a temporary session table and a user
 * table, and runs them through ExecSql and queryRowAndCol from BaseDataOP, with table names taken
 * from tab.get. String values are placed in single quotes after escapeSql doubles any embedded
 * quote; ints are appended as they are. The log methods cover listing, looking up distinct values
 * and deleting by request parameters. In execRecord, remove_log first writes every log row to a
 * tab-separated text file and only then empties the table.
 */
package com.hr.data;

import com.hr.basic.Parm;
import com.hr.path.Path;
import com.hr.util.BaseDataOP;
import com.hr.util.FileOP;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.PreparedConnection;
import com.hr.util.tab;

import java.io.File;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class SubWriteDataOP extends BaseDataOP {
    


    public SubWriteDataOP(Object pool) {
        super(pool);
    }
    public PreparedConnection returnConn(){return null;}

    /**
     * Doubles single quotes so a value can be placed inside a SQL string literal.
     */
    private static String escapeSql(String value) {
        // Example: O'Brien becomes O''Brien, so the quote stays inside the literal; null is
        // returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     *	Writes a login attempt into the login log table.
     *	@return the result of executing the insert
     */
    public boolean logRecord(String ip, String userName, String password, int year, int month, int day, int hour, int minute, int second,int flag) {
        // Inserts by position with no column list, so the values must follow the table's column
        // order: ip, account, an empty string in the column execRecord reads as PASSWORD, the six
        // date-time parts, the fixed text /logcheck, then flag.
        String LOGINLOG =("insert into  ")+ tab.get("loginfo", "runadmin") + ("  values('")+
        escapeSql(ip)+("','")+
        escapeSql(userName)+("','")+
        ("',")+
        year+(",")+
        month+(",")+
        day+(",")+
        hour+(",")+
        minute+(",")+
        second+(",'/logcheck',")+
        flag+(")");
        
        return ExecSql(LOGINLOG);
    }
    
    /**
     * Returns every log row unless the userdz parameter is list; in that case each non-empty ip,
     * account and finish parameter adds an equality filter, and joiner makes the first filter
     * start with WHERE and later ones with AND, e.g. account=admin and finish=1 give WHERE
     * account='admin' AND finish='1'.
     */
    public String[][] getRecordList(HttpServletRequest request){
        
        
        String userdz = (IncString.formatNull(request.getParameter("userdz")));
        String SQL1 = "";
        SQL1 = ("SELECT * FROM ") +tab.get("LogInfo","RunAdmin");
        String SQL2 = SQL1;
        
        
        String ip = (IncString.formatNull(request.getParameter("ip")));
        String account = (IncString.formatNull(request.getParameter("account")));
        String finish = (IncString.formatNull(request.getParameter("finish")));
        
        if (userdz.equals("list")){
            String joiner = " WHERE ";
            if (!ip.equals("")) {
                SQL2 +=joiner +("ip='") +escapeSql(ip) +("'");
                joiner = " AND ";
            }
            if (!account.equals("")) {
                SQL2 +=joiner +("account='") +escapeSql(account) +("'");
                joiner = " AND ";
            }
            if (!finish.equals(""))
            SQL2 +=joiner +("finish='") +escapeSql(finish) +("'");
        }
        // Sorting on all six date-time columns from year down to second puts the newest row first.
        SQL2 +=(" order by logyear desc,logmonth desc,logday desc,loghour desc,logminute desc,logsecond desc");
        
        return this.queryRowAndCol(SQL2);
    }
    
    
    /**
     * Type 1 gives the distinct ip values and type 2 the distinct account values; any other type
     * passes the empty initial SQL1 unchanged to queryRowAndCol.
     */
    public String[][] getRecordDistinctInfo(int type){
        
        String SQL1 = "";
        if (type ==1){
            SQL1 = ("SELECT distinct(ip) FROM ") +tab.get("LogInfo","RunAdmin");
        }else if (type ==2){
            SQL1 = ("SELECT distinct(account) FROM ")+tab.get("LogInfo","RunAdmin");
        }
        
        
        return this.queryRowAndCol(SQL1);
    }
    
    
    /**
     * Dispatches on the subtype parameter: remove_log archives and then empties the log table,
     * delete_log deletes rows by the request filters, and any other value does nothing.
     */
    public void execRecord(HttpServletRequest request) {
        String longstring ="";
        
        String ip = "";
        String account = "";
        String finish = "";
        String password = "";
        String logyear = "";
        String logmonth = "";
        String logday = "";
        String loghour = "";
        String logminute = "";
        String logsecond = "";
        String accessfile = "";
        
        // Positions of the columns in a SELECT * row of the log table; they depend on the table's
        // column order and must change with it.
        int IP = 0;
        int ACCOUNT = 1;
        int PASSWORD = 2;
        int LOGYEAR = 3;
        int LOGMONTH = 4;
        int LOGDAY = 5;
        int LOGHOUR = 6;
        int LOGMINUTE = 7;
        int LOGSECOND = 8;
        int ACCESSFILE = 9;
        int FINISH = 10;
        
        
        String subtype = IncString.formatNull(request.getParameter("subtype"));
        if (subtype.equals("remove_log")){
            
            // When the save path is null nothing is archived or deleted; otherwise the gwlog
            // folder is created on first use.
            String path = Path.getGpkSavePath(this);
            if (path != null){
                
                String filepath1 = (Parm.addPath(path ,"gwlog"));
                File file1 = new File (filepath1);
                if (!file1.exists()){
                    file1.mkdirs();
                }
                
                String logfilename = (Parm.addPath(filepath1 ,Md5.date("yyyyMMddHHmmss") +Md5.md5(8) +".txt"));
                String[][] logInfoSet = this.queryRowAndCol("select * from " +tab.get("LogInfo","RunAdmin"));
                int logInfoSetLen = (logInfoSet != null) ?logInfoSet.length :0;
                
                
                if (logInfoSet != null ){
                    
                    // Each row becomes one line: ip, account and an always-empty password field
                    // separated by tabs, then year-month-day hour:minute:second, a tab, the access
                    // file, a tab and a space, the finish label, four spaces and CRLF.
                    for (int i =0;i <logInfoSetLen; i++){
                        
                        ip = (logInfoSet[i][IP]);
                        longstring +=(ip);
                        
                        account = (logInfoSet[i][ACCOUNT]);
                        longstring +=("\t") +account;
                        
                        password = "";
                        longstring +=("\t") +password;
                        
                        logyear = (logInfoSet[i][LOGYEAR]);
                        longstring +=("\t") +logyear;
                        
                        logmonth = (logInfoSet[i][LOGMONTH]);
                        longstring +=("-") +logmonth;
                        
                        logday = (logInfoSet[i][LOGDAY]);
                        longstring +=("-") +logday;
                        
                        loghour = (logInfoSet[i][LOGHOUR]);
                        longstring +=(" ") +loghour;
                        
                        logminute = (logInfoSet[i][LOGMINUTE]);
                        longstring +=(":") +logminute;
                        
                        logsecond = (logInfoSet[i][LOGSECOND]);
                        longstring +=(":") +logsecond;
                        
                        accessfile = (logInfoSet[i][ACCESSFILE]);
                        longstring +=("\t") +accessfile;
                        
                        finish = (logInfoSet[i][FINISH]);
                        // finish must parse as an int: a non-numeric value throws
                        // NumberFormatException out of the method, so neither the file is written
                        // nor the table emptied. Codes 0, 1 and 2 become fixed text labels; any
                        // other number is written as stored.
                        switch (Integer.parseInt(finish)){
                            case 0:
                                finish = "\u6210\u529f";
                            break;
                            case 1:
                                finish = "\u5e10\u53f7\u9519\u8bef";
                            break;
                            case 2:
                                finish = "\u5bc6\u7801\u9519\u8bef";
                            break;
                        }
                        longstring +=("\t ") +finish +("    \r\n");
                        
                        
                    }
                    
                    // Called before the delete below; a null query result skips it, while zero
                    // rows pass an empty string.
                    FileOP.saveStringToFile(logfilename ,longstring);
                    
                }
                // Runs whenever the save path exists, even when the query returned null.
                this.ExecSql("delete from " +tab.get("LogInfo","RunAdmin"));
                
                
            }
        }else if (subtype.equals("delete_log")){
            String SQL = "";
            
            ip = (IncString.formatNull(request.getParameter("ip")));
            account = (IncString.formatNull(request.getParameter("account")));
            finish = (IncString.formatNull(request.getParameter("finish")));
            
            // Each non-empty filter runs its own DELETE, so the filters combine as OR: with ip and
            // account both set, rows matching either are removed, unlike the AND filtering in
            // getRecordList.
            if (ip.length() > 0){
                SQL = ("DELETE FROM ") + tab.get("LogInfo","RunAdmin") +(" WHERE ip='") +escapeSql(ip) +("'");
                this.ExecSql(SQL);
            }
            if (account.length() > 0){
                SQL = ("DELETE FROM ") +tab.get("LogInfo","RunAdmin") +(" WHERE account='") +escapeSql(account) +("'");
                this.ExecSql(SQL);
            }
            if (finish.length() > 0){
                SQL = ("DELETE FROM ") +tab.get("LogInfo","RunAdmin") +(" WHERE finish='") +escapeSql(finish) +("'");
                this.ExecSql(SQL);
            }
            
        }
        
        
    }

    /**
     *	Stores a temporary session record for the given user.
     *	@param sessionId the session id
     *	@param connId the connection id
     *	@param userId the user id
     *	@return the result of executing the insert
     */
    public boolean addTempSession(String sessionId,String connId ,int userId){
        // user_id is written as a quoted literal, and by1 receives Date.toString output in the EEE
        // MMM dd HH:mm:ss zzz yyyy form for the JVM's default time zone.
        String IN = ("insert into  ") + tab.get("session_temp", "runadmin") + ("  (session_id, conn_id, user_id, by1) values('") +
        escapeSql(sessionId) +("','") +
        escapeSql(connId) +("','") +
        userId +("','") +
        new Date() +("')");

        return ExecSql(IN);
    	
    }
    /**
     *	Updates the temporary session id of the given user.
     *	@param sessionId the new session id
     *	@param userId the user id
     *	@return the result of executing the update
     */
    public boolean updateSession(String sessionId,int userId){
        // Matches on user_id only, so every session_temp row of that user gets the new session id.
        String UP = ("update  ")+
        tab.get("session_temp","runadmin")+
        ("  set session_id ='")+
        escapeSql(sessionId)+ 
        ("' where user_id = ")+
        userId;

        return ExecSql(UP);

    }
    /**
     *	Removes the temporary session record with the given session id.
     *	@param sessionId the session id
     *	@return the result of executing the delete
     */
    public boolean deleteSession(String sessionId){
        String DEL = ("delete ")+
        tab.get("session_temp", "runAdmin")+
        (" where session_id = '")+
        escapeSql(sessionId)+("'");

        return ExecSql(DEL);
    }
    /**
     *	Resets the ngw flag of the given user to 0.
     *	@param userId the user id
     *	@return the result of executing the update
     */

    public boolean updateUserNgw(int userId){
        String UPDATE = ("update ")+
        tab.get("userinfo", "runadmin")+
        (" set ngw=0 where id=")+
        userId;

        return ExecSql(UPDATE);

    }
}
