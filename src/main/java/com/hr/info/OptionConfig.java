/*
 * Builds HTML fragments for a department drop-down, an employee list and a schedule-sharing
 * ("friend") relation between users, reading tables whose names come from tab.get. getDeptMsg
 * lists the top-level departments (Superior_id=-1) and calls getDeptName for each one. getDeptName
 * recurses through sub-departments and uses the depth field to indent each level. addToMyFriend
 * writes a mirrored pair of p_friend rows: a To_ row for the owner and a from_ row for the other
 * user. removeToMyFriend deletes both rows of a pair.
 */
package com.hr.info;

import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.TableIndex;
import com.hr.util.tab;

public class OptionConfig extends BaseDataOP {
	/**
	 * Current recursion level of getDeptName, kept on the instance and shared across calls, so one
	 * instance should build one tree at a time.
	 */
	private int depth=0;
	public OptionConfig(Object pool) {
		super(pool);
	}
	public static void main(String[] args){
		OptionConfig o=new OptionConfig(ConnectionPool.getPool());
		System.out.println(o.getName(1003,"1005"));
	}
		/**
		 * Returns the complete select element, marking as selected the option whose ID equals
		 * deptid; for roots 1 and 2 where 1 has child 5, options come out as 1, &nbsp&nbsp5, 2.
		 */
		public String getDeptMsg(String deptid)
		{	
			   
				String OnSelected="";
				String[][] temp=queryRowAndCol("select ID,Name from "+tab.get("DeptInfo","runadmin")+" where Superior_id=-1");
				String szHTML="<select name='deptid' onchange='javascript:checkSum()' style='width:170'>";			  	
			  	for(int i=0;i<temp.length;i++){
			  		// The match is a string equals, so deptid "05" would not select ID "5".
			  		if(temp[i][0].equals(deptid)){
			  			OnSelected="selected";
			  		}else{
			  			OnSelected="";
			  		}
					szHTML=szHTML+"<option value='"+temp[i][0]+"' "+OnSelected+">"+temp[i][1]+"</option>";			  		
					// Children are appended right after their parent, which gives depth-first
					// order in the list.
					szHTML=szHTML+getDeptName(temp[i][0],deptid);			  		
			  	}
				szHTML=szHTML+"</select>";
		return szHTML;		
		}		
		/**
		 * Returns option tags only, with no select wrapper; it is called once per parent and
		 * recurses for each child.
		 */
		public String getDeptName(String Superior_id,String deptid){
			String OnSelected="";
		  	String szHTML="";
		  	String str="";
			// Incremented before building the padding, so the first child level gets depth 1 (two
			// &nbsp), the next level gets four, and so on.
			depth=depth+1;
			String[][] temp1=queryRowAndCol("select ID,Name from "+tab.get("DeptInfo","runadmin")+" where Superior_id="+Superior_id);
	
			for(int i=0;i<depth;i++){
				str=str+"&nbsp&nbsp";
			}
			for(int i=0;i<temp1.length;i++){
				if(temp1[i][0].equals(deptid)){
					OnSelected="selected";
				}else{
					OnSelected="";
				}
				szHTML=szHTML+"<option value='"+temp1[i][0]+"' "+OnSelected+">"+str+temp1[i][1]+"</option>";			  		
				szHTML=szHTML+getDeptName(temp1[i][0],deptid);			  		
			} 
				for(int i=0;i<temp1.length;i++){
			  	}	
		  	// Restores the level on the way out so siblings that follow share the same
		  	// indentation.
		  	depth=depth-1;
			return szHTML;
		}
		/**
		 * The session user's name gets a trailing asterisk; no option is preselected, and dept_id
		 * is normalized by formatInt before it enters the query.
		 */
		public String getEmployeeName(String dept_id,int UserId_sess){
			String[][] temp=queryRowAndCol("select ID,Name from "+tab.get("UserInfo","runadmin")+" where Dept_ID="+IncString.formatInt(dept_id));
			String szHTML="<select id='employee' name='employee' size='10' style='width:100'>";
			String str="*";
			for(int i=0;i<temp.length;i++){
				// The int is turned into a string so it can be compared with the string ID column.
				if(temp[i][0].equals(UserId_sess+"")){
					str="*";
				}else{
					str="";
				}
				szHTML=szHTML+"<option value='"+temp[i][0]+"'>"+temp[i][1]+str+"</option>";	
			}
			szHTML=szHTML+"</select>";
			return szHTML;
		}
		public String getDeptID(int UserId_sess){
			String[] temp=queryLine("select Dept_ID from "+tab.get("UserInfo","runadmin")+" where ID="+UserId_sess);
			return temp[0];
		}
		/**
		 * Lists users who share their schedule with this user (rows with from_name set), each
		 * linked to showMain.jsp by friendID; an empty result yields one placeholder row instead.
		 */
		public String getFromMsg(int UserId_sess){
			String szHTML="";
			String[][] temp=queryRowAndCol("select friendID,from_name from "+tab.get("p_friend","RunInfo")+" where from_name IS NOT NULL And UserID_sess='"+UserId_sess+"'");
			if(temp.length==0){
				 szHTML=szHTML+"<tr class='whiteBgColor'>";       	
				 szHTML=szHTML+ "<td height='20' colspan='2'>没有人向您公开他的日程</td>";	
				 szHTML=szHTML+ "</tr>";	
			}else{
				for(int i=0;i<temp.length;i++){
	                szHTML=szHTML+ "<tr class='whiteBgColor'>";      	
	                szHTML=szHTML+ "<td height='20' colspan='2'>&nbsp;&nbsp;<a href='showMain.jsp?friendId="+temp[i][0]+"'> "+temp[i][1]+"</a></td>";		
	                szHTML=szHTML+ "</tr>";	         		
				}
			}    
			return szHTML;
		}
		/**
		 * Emits options for users this one shares with (rows with To_name set); the option value
		 * is the friendID key that removeToMyFriend expects.
		 */
		public String getToMsg(int UserId_sess){
			String szHTML="";
			String[][] temp=queryRowAndCol("select friendID,To_name from "+tab.get("p_friend","RunInfo")+" where To_name IS NOT NULL And UserID_sess="+UserId_sess);
			for(int i=0;i<temp.length;i++){
				szHTML=szHTML+"<option value='"+temp[i][0]+"'>"+temp[i][1]+"</option>";
			}
			return szHTML;
		}
		/**
		 * A null first element of the lookup is treated as "no pair yet", so repeated calls for
		 * the same pair add nothing. For user 7 adding 9 it inserts (UserID_sess=7, To_name=name
		 * of 9, To_UserID_sess=9) and (UserID_sess=9, from_name=name of 7, from_UserID_sess=7).
		 */
		public void addToMyFriend(int UserID_sess,String To_UserID_sess){
			To_UserID_sess=IncString.formatInt(To_UserID_sess)+"";
			String[] temp=queryLine("select friendID from "+tab.get("p_friend","RunInfo")+" where UserID_sess="+UserID_sess+" And To_UserID_sess="+To_UserID_sess);
			if(temp[0]!=null){
				return;
			}else{
				// DB type 2 leaves friendID to the database, type 1 takes it from TableIndex, and
				// any other type inserts nothing.
				if (ConfigInfo.currentDBType == 2) { 
					String[] name=queryLine("select Name from "+tab.get("UserInfo","runadmin")+" where ID="+To_UserID_sess);
					ExecSql("insert into "+tab.get("p_friend","RunInfo")+" (UserID_sess,To_name,To_UserID_sess)values("+UserID_sess+",'"+escapeQuote(name[0])+"',"+To_UserID_sess+")");
					name=queryLine("select Name from "+tab.get("UserInfo","runadmin")+" where ID="+UserID_sess);
					ExecSql("insert into "+tab.get("p_friend","RunInfo")+" (UserID_sess,from_name,from_UserID_sess)values("+To_UserID_sess+",'"+escapeQuote(name[0])+"',"+UserID_sess+")");  
				}else if(ConfigInfo.currentDBType == 1){
					TableIndex index=new TableIndex(pool);
					int Maxid=index.getOkMaxID(tab.get("p_friend","RunInfo"),"RunInfo","friendID"); 
					String[] name=queryLine("select Name from "+tab.get("UserInfo","runadmin")+" where ID="+To_UserID_sess);
					ExecSql("insert into "+tab.get("p_friend","RunInfo")+" (friendID,UserID_sess,To_name,To_UserID_sess)values('"+Maxid+"',"+UserID_sess+",'"+escapeQuote(name[0])+"',"+To_UserID_sess+")");
					// The ID is fetched again after the first insert so the mirrored row gets its
					// own key.
					Maxid=index.getOkMaxID(tab.get("p_friend","RunInfo"),"RunInfo","friendID");
					name=queryLine("select Name from "+tab.get("UserInfo","runadmin")+" where ID="+UserID_sess);
					ExecSql("insert into "+tab.get("p_friend","RunInfo")+" (friendID,UserID_sess,from_name,from_UserID_sess)values('"+Maxid+"',"+To_UserID_sess+",'"+escapeQuote(name[0])+"',"+UserID_sess+")");  
				}
			}	
		}
		/**
		 * Looks up the To_ row by friendID, deletes the mirrored from_ row in the other user's
		 * list, then deletes the row itself and returns the other user's ID; for friendID 30
		 * holding (7,9) it removes UserID_sess=9/from_UserID_sess=7, then row 30, and returns "9".
		 */
		public String removeToMyFriend(String friendid){
			friendid=IncString.formatInt(friendid)+"";
			String[] temp=queryLine("select UserID_sess,To_UserId_sess from "+tab.get("p_friend","RunInfo")+" where friendID="+friendid);
			ExecSql("delete from "+tab.get("p_friend","RunInfo")+" where UserID_sess="+temp[1]+" And from_UserID_sess="+temp[0]);
			ExecSql("delete from "+tab.get("p_friend","RunInfo")+" where friendID="+friendid);
			return temp[1];
		}
		/**
		 * Doubles single quotes so a name stays inside its SQL string literal, turning a'b into
		 * a''b; null passes through unchanged.
		 */
		private static String escapeQuote(String s){
			return s==null?null:s.replace("'","''");
		}
		public int getfrom_UserId_sess1(String friendId){
			return IncString.formatInt(friendId);
		}
		/**
		 * With no friendId, or the literal text "null", the greeting names the session user.
		 * Otherwise it names the viewed user, but only when that ID differs from the session user;
		 * viewing one's own ID returns the bare prefix.
		 */
		public String getName(int UserID_sess,String friendId){
			String[] name=null;
			String welcomemeg="您好,";
			if(friendId==null||friendId.equals("null")){
				name=queryLine("select Name from "+tab.get("UserInfo","runadmin")+" where ID="+UserID_sess);
		        welcomemeg=welcomemeg+name[0]+"!";
			}else {
				int ID=IncString.formatInt(friendId);
		    	name=queryLine("select Name from "+tab.get("UserInfo","runadmin")+" where ID="+ID);
		    	if(ID!=UserID_sess){
		    		String Name=name[0];
			    	welcomemeg=welcomemeg+",您正在查看 [ "+Name+" ] 的个人日程";
		    	}	
		    }
			return welcomemeg;
		}
}
