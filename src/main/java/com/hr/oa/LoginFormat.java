/*
 * Tracks login sessions in the SESSION_TEMP table and caps how many active sessions one login id
 * may hold. Each instance captures the current date and time once, at construction, and uses that
 * moment for every row it writes and every daily check it makes. setLoginInfo is the entry point.
 * It asks isNewSession whether an active row already exists; if none does, it calls
 * kickOutOldSessions, which compares countOnlineSessions with getMaxSessionNum and marks one older
 * row inactive, then inserts the new row with by1 '1'. LoginInfoisNew lets a caller see whether
 * its session was displaced, and clearInfo empties the table at most once a day.
 */
package com.hr.oa;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.tab;

import java.sql.Date;
import java.sql.Time;

import javax.servlet.ServletContext;

public class LoginFormat extends BaseDataOP {
    
    
    //构造函数
    public LoginFormat( Object obj) {
        super(obj);
        // java.sql.Date and Time print as yyyy-mm-dd and hh:mm:ss, so loginDateTime reads
        // "yyyy-mm-dd hh:mm:ss"; clearInfo relies on the date part coming before the space.
        long ct = System.currentTimeMillis();
        
        loginDate = (new Date(ct)).toString();
        loginDateTime = (new StringBuffer()).append(loginDate).append(" ").append(new Time(ct)).toString();
    }
    
    
    public static void main(String[]args){
        Object obj = ConnectionPool.getPool();
        LoginFormat lf = new LoginFormat(obj);
    }
    
    
    //the client Login condition:
    /**
     * Usage:
     * String[]value=new String[4];
     * value[0]=HttpSession  session id
     * value[1]=email        HttpSession loginID
     * value[2]=user_id      String format  integer
     * it is from database oa.UserInfo
     * value[3]=loginIP      the remote ip
     * */
    
    public boolean isNewSession(String[] value) {
        // The descending loginTime order makes only the newest row for this session id and login
        // id count. The result is true only when that row's by1 is "1", meaning an active record
        // is already stored; no row, a null by1 or a marked-out "0" all give false.
        String sql = (new StringBuffer()).append("select by1 from ")
        .append(tab.get("SESSION_TEMP", "runadmin"))
        .append(" where session_id='"+quoteText(value[0])+"' and conn_id='"+quoteText(value[1])+"' order by loginTime desc").toString();
        String[]temparry=queryLine(sql);
        if(temparry==null){
            return false;
        }
        if(temparry[0]==null){
            return false;
        }
        if(temparry[0].equals("1")){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * Expects at least four values (session id, login id, user id, IP) and silently ignores null
     * or shorter arrays. A row is written only when isNewSession finds no active record, so
     * repeated calls for the same live session add no duplicates.
     */
    public void setLoginInfo(String[] value) {
        if(value==null){
            return;
        }
        if(value.length<4){
            return;
        }
        if(!isNewSession(value)){
            // loginIp has to be set before kickOutOldSessions, which uses it both to prefer a
            // same-IP session and to record, in by2, which IP displaced it.
            loginIp = value[3];
            kickOutOldSessions(value[1]);
            String sql = (new StringBuffer()).append("insert into ")
            .append(tab.get("SESSION_TEMP", "runadmin"))
            .append(" (session_id,conn_id,user_id,loginIP,loginTime,by1,by2) values(")
            .append("'").append(quoteText(value[0]))
            .append("','").append(quoteText(value[1]))
            .append("','").append(quoteText(value[2]))
            .append("','").append(quoteText(value[3])).append("','").append(quoteText(loginDateTime)).append("','1',''")
                    .append(")")
                    .toString();
                    ExecSql(sql);
        }
    }
    
    
    //get the oa.UserInfo.by4 data ,user max session num;
    private   int getMaxSessionNum(String username){
        // Reads the per-user limit from userInfo.by4, keyed by email. Any parsed value below 1,
        // such as 0, is raised to 1, so every user may hold at least one session.
        String maxNumStr=querySingleData(1,(new StringBuffer()).append("Select by4 from ")
        .append(tab.get("userInfo","runadmin"))
        .append(" where email='")
        .append(quoteText(username)).append("'").toString());
        int t_n =IncString.formatInt(maxNumStr);
        if(t_n<1){
            t_n=1;
        }
        return  t_n;
    }
    
    
    //get the Count of Online User Sessions in Session_TEMP in running;
    private   int countOnlineSessions(String username){ 
        // Counts rows for this login id that are not marked out: by1 other than '0', with null by1
        // counted explicitly because an SQL <> comparison alone drops nulls. A missing row or a
        // negative count gives 0.
        String[]countRow=queryLine((new StringBuffer()).append("Select count(conn_id) from ")
        .append(tab.get("SESSION_TEMP","runadmin"))
        .append(" where conn_id='")
        .append(quoteText(username)).append("' and (by1<>'0' or by1 is null)").toString());
          if(countRow==null){
            return  0;  
          }
          
          int t_n =IncString.formatInt(countRow[0]);
          if(t_n<0){
              t_n=0;
          }
          return  t_n;
    }
    
    //use this bye4 strategy to avoid too many user login!!!
    private   void kickOutOldSessions(String     username){  
        int cum=getMaxSessionNum(username);  //max Session Want to run for oa.UserInfo;            
        int onLinecount=countOnlineSessions(username); 
        
         // Reached only when the active count has reached the limit; e.g. limit 2 with 2 active
         // rows frees one slot for the new login. A single call frees only one slot, so if the
         // count exceeds the limit by more than one, the extra rows stay active.
         if(onLinecount>=cum){
          //mark the oldest active session of this user as kicked out, preferring one from the same IP;
             int cou = IncString.formatInt(querySingleData(1,(new StringBuffer()).append("select count(session_id) from ")
            .append(tab.get("SESSION_TEMP","runadmin"))
            .append(" where conn_id='")
            .append(quoteText(username))
            .append("' and loginIP='").append(quoteText(loginIp)).append("' and by1<>'0'").toString()));

            // When the new login's IP already has active rows, the oldest of those is chosen, so
            // logging in again from the same machine displaces that machine's own session. The
            // update matches on the exact loginTime, so rows sharing that time are all marked.
            if(cou>0){
                String logintime=querySingleData(1,(new StringBuffer()).append("select min(loginTime) from ")
                .append(tab.get("SESSION_TEMP","runadmin"))
                .append(" where conn_id='")
                .append(quoteText(username))
                .append("' and loginIP='").append(quoteText(loginIp)).append("' and by1<>'0'").toString());
                                
                String sql= (new StringBuffer()).append("update ").append(tab.get("SESSION_TEMP","runadmin"))
                .append(" set by1='0',by2='").append(quoteText(loginIp)).append("'")
                .append(" where conn_id='").append(quoteText(username))
                .append("' and loginIP='").append(quoteText(loginIp)).append("' and by1<>'0' and loginTime='").append(quoteText(logintime))
                .append("'").toString();
                
                ExecSql(sql);
            }else{
                 // With no active row from this IP, the oldest active row of the login id from any
                 // IP is marked instead.
                 String logintime=querySingleData(1,(new StringBuffer()).append("select min(loginTime) from ")
                 .append(tab.get("SESSION_TEMP","runadmin"))
                 .append(" where conn_id='")
                 .append(quoteText(username)).append("' and by1<>'0'").toString());
                
                 String sql= (new StringBuffer()).append("update ").append(tab.get("SESSION_TEMP","runadmin"))
                 .append(" set by1='0',by2='").append(quoteText(loginIp)).append("'")
                 .append(" where conn_id='").append(quoteText(username)).append("' and by1<>'0' and loginTime='")
                 .append(quoteText(logintime)).append("'").toString();
                
                 ExecSql(sql);
            }
          
      }
    }
    
    
    /**
     * Returns a String rather than a boolean so it can carry by2. It gives "true" when there is no
     * row, by1 is null or by1 is "1". For a row marked "0" it returns by2, which
     * kickOutOldSessions filled with the IP of the login that displaced it.
     */
    public    String LoginInfoisNew(String sessionid,String username){  
              String sql = (new StringBuffer()).append("select by1,by2 from ")
              .append(tab.get("SESSION_TEMP", "runadmin"))
              .append(" where session_id='"+quoteText(sessionid)+"' and conn_id='"+quoteText(username)+"' order by loginTime desc").toString();
                String[]temparry=queryLine(sql);
                if(temparry==null){
                      return "true";
                }
                 if(temparry[0]==null){
                      return "true";
                }
                  if(temparry[0].equals("1")){
                      return "true";
                 }else{
                      return temparry[1];
               }
    }
    
    //clear the whole SESSION_TEMP once a day when its latest login is not from today
  public void clearInfo(ServletContext sc){
    // The ServletContext attribute "cleardate" remembers the last day checked, so after the first
    // call of a day the rest return at once. If the newest loginTime's date part is an earlier day
    // than loginDate, every row is deleted; if it is today's, nothing is. Either way the day is
    // recorded. An empty table (null max) returns before recording, so the check repeats on later
    // calls.
    String cleardate = IncString.formatNull((String)sc.getAttribute("cleardate"));
    if (cleardate.equals(loginDate))
      return;
    
    
    String sql = (new StringBuffer()).append("select max(loginTime) from ")
    .append(tab.get("SESSION_TEMP", "runadmin"))
                                     .toString();
    String t_time = querySingleData(1, sql);
    if (t_time==null)
      return;
    String[] parts = Md5.split(t_time," ");
    if (!parts[0].equals(loginDate)) {
      sql = (new StringBuffer()).append("delete from ")
                                .append(tab.get("SESSION_TEMP", "runadmin"))
                                .toString();
                                ExecSql(sql);
    }
    sc.setAttribute("cleardate", loginDate);
    
  }
    
    
    
    //double the single quotes of a value placed inside an SQL string literal
    private static String quoteText(String s) {
        // Doubles each single quote so a value stays inside its '...' literal, e.g. a'b becomes
        // a''b; null passes through unchanged.
        return s == null ? null : s.replaceAll("'", "''");
    }
    
    /**
     * Set by setLoginInfo from value[3] and read by kickOutOldSessions; it is an empty string
     * until then.
     */
    private String loginIp = "";
    /**
     * Built once in the constructor, so every row inserted by one instance carries the same
     * loginTime.
     */
    private String loginDateTime = "";
    private String loginDate = "";
    
    //=oa.UserInfo.by4 = 10,为 10人允许同时登录和用用;
    //=oa.UserInfo.by4=0 or 1,null 为1人;
    
}
