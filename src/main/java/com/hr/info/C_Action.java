/*
 * Builds and runs SQL for a per-user contact list. Contacts live in p_message and named groups in
 * p_MyGroup, with both table names resolved through tab.get. Most writes go through a Message
 * object created from the same pool, while ID lookups and the read-list columns use BaseDataOP's
 * queryLine, querySingleData and ExecSql. Text values are spliced into SQL after their single
 * quotes are doubled. Each public method returns the JSP page to show next.
 */
package com.hr.info;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.Spell;
import com.hr.util.tab;

public class C_Action extends BaseDataOP
{

 private  Message message = null;
 /**
  * When 1, delGroup deletes the group's contacts; any other value moves them to group 0.
  */
 public  int  isAll=0;
	public C_Action(Object pool)
	{
		super(pool);
             message = Message.newInitial(pool);
	}

	public String str_Replace(String str,String oldS,String newS)
	{
		return IncString.str_Replace(str,oldS,newS);
	}

	//转义拼入SQL的值中的单引号，null 原样返回
	private String sqlQuote(String value)
	{
		// A null value passes through, so concatenation writes the text null inside the quotes.
		if(value==null)return null;
		return str_Replace(value,"'","''");
	}

	public String delMessage(String groupId,int UserId_sess,String userID)
	{
         String path="showGroup.jsp?GroupId="+groupId;
	  // The row is matched by group, owner and contact id together.
	  message.delLine("delete from "+tab.get("p_message","RunInfo")+" where groupID='"+sqlQuote(groupId)+"'And UserId_sess='"+UserId_sess+"'And userID='"+sqlQuote(userID)+"'");
         return path;
	}


	public String delMessageOnFound(String groupId,int UserId_sess,String userID)
	{
           String path="showFound.jsp";
	  message.delLine("delete from "+tab.get("p_message","RunInfo")+" where groupID='"+sqlQuote(groupId)+"'And UserId_sess='"+UserId_sess+"'And userID='"+sqlQuote(userID)+"'");

         return path;
	}


	public String insertMessage(String[] inStr,String groupId,int UserID_sess,String go)
	{
            // Passing null read lists skips the read-permission update.
            return  insertMessage(inStr,groupId,UserID_sess,go,null,null);
	}

	public String insertMessage(String[] inStr,String groupId,int UserID_sess,String go,String readuserids,String readusernames)
	{
           String path="showGroup.jsp?GroupId="+groupId;
          String userID="";
            // Rewrites the caller's array in place: null or blank entries become "", then quotes
            // are doubled.
            for(int i=0;i<inStr.length;i++)
            {
             if(inStr[i]==null)inStr[i]="";
             else if(inStr[i].trim().length()==0)inStr[i]="";
             inStr[i]=str_Replace(inStr[i],"'","''");
            }

            // The new contact id comes from the maximum over the whole table, not just this owner.
            // An empty table or null maximum starts at "100000000"; otherwise the next id is
            // computed from IncString.formatInt of the maximum.
            String[] s=	queryLine("select max(userID) from "+tab.get("p_message","RunInfo")+"" );
             if(s==null)
		          userID="100000000";
		          else if(s[0]==null||s[0].length()==0)
		          userID="100000000";
                  else
                  userID=IncString.formatInt(s[0])+1+"";
			 // MessageFields begins with UserID_sess and userID, so inStr fills the remaining 18
			 // columns, Name through yuliou4, in order, followed by groupID and yuliou3.
			 String  sql="insert into "+tab.get("p_message","RunInfo")+"("+MessageFields+",groupID,yuliou3) values('"+UserID_sess+"','"+userID+"'";
               String cname=inStr[0];
	       for(int j=0;j<inStr.length;j++)
                   sql=sql+",'"+inStr[j]+"'";
	     sql=sql+",'"+sqlQuote(groupId)+"','"+buildSpell(cname)+"')";
            // Nothing is written when the name is blank, but the path is still returned.
            if(inStr[0].trim().length()!=0)
             {
                    message.addMessage(sql);
                  if(readuserids!=null)
                    {
                     // Wraps the ids in commas, so "3,7" becomes ",3,7,"; an empty string stays
                     // empty.
                     if(!readuserids.equals("")){readuserids=","+readuserids+",";}
                     String[] values1={readuserids,readusernames};
			     // Finds the row by owner and the new id, so the insert must already be applied.
			     ExecSql("update "+tab.get("p_message","RunInfo")+" set readuserids=?,readusernames=?  where (UserID_sess='" + UserID_sess + "'  and userID='" + userID + "')",values1);
                     }
	       }
            // go must not be null. "addMore" sends the user back to the entry page for the same
            // group.
            if(go.equals("addMore")==true)
             {
             path="message.jsp?GroupID="+groupId;}
             return  path;
         }

    public static String MessageFields="UserID_sess,userID,Name,Sex,Tel,moveTel,gsTel,gsName,Country,Address,Youb,Email,QQ,Msn,age,Bumen,Zhiwu,Wangzhi,Beiwang,yuliou4";

	/**
	 * jx is always null, so only the full spelling is used. A spelling s gives ",s,", and null
	 * gives "".
	 */
	private String buildSpell(String cname)
	{
        String returnStr = "";
        String jx = null;
        String full = Spell.getFullSpell(cname);
        if(jx!=null)
         returnStr += "," + jx;
        if(full!=null)
         returnStr += "," + full;
        if(!returnStr.equals(""))
        returnStr+=",";
        return returnStr;
       }

       public String ChangeMessage(String[] inStr,String groupId,int UserID_sess,String userID)
    {
          return      ChangeMessage(inStr,groupId,UserID_sess,userID,null,null);
       }

    public String ChangeMessage(String[] inStr,String groupId,int UserID_sess,String userID,String readuserids,String readusernames)
    {
        for(int i=0;i<inStr.length;i++)
            {
             if(inStr[i]==null)inStr[i]="";
             else if(inStr[i].trim().length()==0)inStr[i]="";
             inStr[i]=str_Replace(inStr[i],"'","''");
            }
             // userID and groupId share one parameter, joined by a comma.
             String path="showMessage.jsp?userID="+userID+","+groupId;
                // inStr indices 0 to 16 map to Name through Beiwang, and index 17 to yuliou4.
                // yuliou3 is recomputed from the name.
                String sql = "update "+tab.get("p_message","RunInfo")+" set Name='"+inStr[0]+"',Sex='"+inStr[1]+"',Tel='"+inStr[2] ;
                sql+="',moveTel='"+inStr[3]+"',gsTel='"+inStr[4]+"',gsName='"+inStr[5]+"',Country='"+inStr[6]+"'";
                sql+=",Address='"+inStr[7]+"',Youb='"+inStr[8]+"',Email='"+inStr[9]+"'";
                sql+=",QQ='"+inStr[10]+"',Msn='"+inStr[11]+"',age='"+inStr[12]+"'";
                sql+=",Bumen='"+inStr[13]+"',Zhiwu='"+inStr[14]+"',Wangzhi='"+inStr[15]+"',Beiwang='"+inStr[16];
                sql+="'";
                sql+=",yuliou3='"+buildSpell(inStr[0])+"'";
                sql+=",yuliou4='"+inStr[17]+"'";
                sql+=",groupID='"+sqlQuote(groupId)+"'";
                sql+=" where (UserID_sess='" + UserID_sess + "'  and userID='" + sqlQuote(userID) + "')";
              // The same rule as insert applies: a blank name skips both updates.
              if(inStr[0].trim().length()!=0)
		    { message.addMessage(sql);
                 if(readuserids!=null)
                    {
                     if(!readuserids.equals("")){readuserids=","+readuserids+",";}
                     String[] values1={readuserids,readusernames};
			     ExecSql("update "+tab.get("p_message","RunInfo")+" set readuserids=?,readusernames=? "
                   +" where (UserID_sess='" + UserID_sess + "'  and userID='" + sqlQuote(userID) + "')",values1);
                     }
                  }
            return  path;
    }


	public String AddGroup(String gName,String Beiwang,int UserID_sess)
	{
         // A null or blank note becomes a space here and is turned back into "" before the insert.
         if(Beiwang==null)Beiwang=" ";
         else if(Beiwang.trim().length()==0)Beiwang=" ";
	      gName=str_Replace(gName,"'","''");
	      // Quotes are doubled first, then & becomes &amp;, for both the name and the note.
	      gName=str_Replace(gName,"&","&amp;");
	      Beiwang=str_Replace(Beiwang,"'","''");
	      Beiwang=str_Replace(Beiwang,"&","&amp;");
           String path="showAll.jsp";

          boolean isNull = true;
          gName = gName.trim();
          if (gName.length() > 0 && isNull)
          {
           String sql = "select max(groupID) as id from "+tab.get("p_MyGroup","RunInfo");
           // 1000000 is passed to IncString.formatNull together with the current maximum, and the
           // new id is that result plus one.
           int groupID = IncString.formatNull(querySingleData("id", sql), 1000000);
            int newGroupID=groupID + 1;
            if(Beiwang.trim().length()==0)Beiwang="";
          // The values are positional, so they must follow the table's column order: id, owner,
          // name, note.
          sql = "insert into "+tab.get("p_MyGroup","RunInfo")+" values('" + newGroupID + "','" + UserID_sess + "','" + gName + "','" + Beiwang + "')";
          message.addMessage(sql);
         }
            return path;
	}


	public String delGroup(int UserID_sess,String GroupID)
	{
         String path="showAll.jsp";

        String sql="";

	if(isAll==1)
        {
         sql ="delete from "+tab.get("p_message","RunInfo")+" where UserID_sess='"+UserID_sess+"' And groupID='"+sqlQuote(GroupID)+"'";
         }else
        {
         //保留分组下的记录，将其移入分组0
         sql="update "+tab.get("p_message","RunInfo")+" set groupID='0'  where UserID_sess='"+UserID_sess+"' And groupID='"+sqlQuote(GroupID)+"'";


        }
	  message.addMessage(sql);

        // In p_MyGroup, the userID column holds the owner id.
        sql="delete from "+tab.get("p_MyGroup","RunInfo")+" where userID='"+UserID_sess+"'And groupID='"+sqlQuote(GroupID)+"'";
	 message.addMessage(sql);
         return path;
	}

	public String changeGroup(String oldName,String newName,String Beiwang,int UserID_sess)
        {
         if(Beiwang==null)Beiwang=" ";
         else if(Beiwang.trim().length()==0)Beiwang=" ";
	      newName=str_Replace(newName,"'","''");
	      newName=str_Replace(newName,"&","&amp;");
	      Beiwang=str_Replace(Beiwang,"'","''");
	      Beiwang=str_Replace(Beiwang,"&","&amp;");
           String path="showAll.jsp";
            if(Beiwang.trim().length()==0)Beiwang="";
            // A blank new name keeps the old one. The old name is quoted here because newName was
            // already escaped above.
            if(newName.trim().length()==0)newName=sqlQuote(oldName);

           // The group is matched by name rather than id, so every group of this user with that
           // name is updated.
           String sql = "UPDATE "+tab.get("p_MyGroup","RunInfo")+" SET groupName = '" + newName +"',Beiwang='"+Beiwang+"' WHERE (userID = '" + UserID_sess + "') AND (groupName ='" +sqlQuote(oldName) + "')";
           message.addMessage(sql);
            return path;
	}










}
