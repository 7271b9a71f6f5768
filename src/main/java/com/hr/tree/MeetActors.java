/*
 * Reuses FriendTree's data and changes only node rendering: a link calling customAddrole with
 * "id:name".
 */
package com.hr.tree;

import com.hr.util.Md5;

public class MeetActors extends FriendTree
{
	/**
	 * 内置事件
	 * @param parm1 String[]
	 * @return String
	 */
	public String getNodeEvent(String[] parm1)
	{
		return "<a href=\"javascript:customAddrole(\'"+parm1[0]+":"+parm1[1]+"\')\">"+parm1[1]+"</a>";
	}
	
	public static void main(String[] args)
	{
	
	// Prints a time shifted by Md5.getDate from a fixed start.
	String yyenddate = Md5.formatDate(Md5.getDate(Md5.formatDate("2008-02-20 12:30","yyyy-MM-dd HH:mm"),50,"minue",null),"yyyy-MM-dd HH:mm");
			System.out.println(yyenddate);
	
	}
}
