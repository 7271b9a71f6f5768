/*
 * Describes the columns of a meeting list for one view type, builds the SQL select list from them,
 * and turns each result row into a key-to-value hash while writing that row's HTML cell markup
 * back into the shared column table. The constructor picks the column set and getFields gives the
 * select list. getLineHashVal then runs once per row, after which column 4 of the table from
 * getFieldArry holds markup for that row only, so it must be read before the next row.
 */
package com.hr.meeting;

import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

// 保存会议显示类
class LineDataOP {
	// 字段值,显示名称,可不可见,宽度,用法
	private int count = 0;
	/**
	 * One row per column: key, display name, visible flag ("1" means shown), width, per-row HTML
	 * filled in by getLineHashVal, and select expression, which is empty when the key itself is
	 * selected. Stays null for any view type other than 1 to 5.
	 */
	private String[][] fieldTable = null; 
	private int viewType = 0;
	private int sysId = 0;

	public LineDataOP(int viewtype,int sysid) {
		viewType = viewtype;
		sysId = sysid;
		initFields();
	}
	
	private void initFields(){
		 
		switch(viewType){
		case 2: //2、发布列表
				fieldTable = new String[][]{
						{"id", "信息id", "0", "0", "", "meet.id as id"}, 
						{"subject", "标 题", "1", "75%", "", "meet.subject as subject"},
						{"addDate", "下发时间", "1", "20%", "", "meet.addDate as addDate"},
						{"flag", "状态", "0", "", "", "bm.flag as flag"},
						};
				break;
		case 1: //1、收文列表
			if(sysId == 5){
				fieldTable = new String[][]{
					{"id", "信息id", "0", "0", "", ""}, 
					{"subject", "标 题", "1", "55%", "", ""},
					{"addDate", "建立时间", "1", "20%", "", ""},
					{"flag", "状态", "1", "10%", "", ""},
					{"bmqk", "报名情况", "1", "10%", "", "'查看' as bmqk"},
					};
			} else {
				fieldTable = new String[][]{
					{"id", "信息id", "0", "0", "", ""}, 
					{"subject", "标 题", "1", "65%", "", ""},
					{"addDate", "建立时间", "1", "20%", "", ""},
					{"flag", "状态", "1", "10%", "", ""},
					};
			}
			break;
		case 3: //3、已接收
			fieldTable = new String[][]{
					{"id", "信息id", "0", "0", "", "meet.id as id"}, 
					{"subject", "标 题", "1", "55%", "", "meet.subject as subject"},
					{"addDate", "下发时间", "1", "20%", "", "meet.addDate as addDate"},
					{"backtime", "反馈时间", "1", "20%", "", "bm.backtime as backtime"},
					};
			break;
		case 4: //4、已撤消
			fieldTable = new String[][]{
					{"id", "信息id", "0", "0", "", "meet.id as id"}, 
					{"subject", "标 题", "1", "75%", "", "meet.subject as subject"},
					{"addDate", "下发时间", "1", "20%", "", "meet.addDate as addDate"},
					};
			break;
		     
		case 5: //5、报名情况
			fieldTable = new String[][]
			{	{"id", "信息id", "0", "0", "", "meet.id as id"}, 
				{"addDate", "下发时间", "0", "", "", "meet.addDate as addDate"}, 
				{"userdeptid", "与会单位id", "0", "0", "", "bm.userdeptid as userdeptid"}, 
				{"subject", "与会单位", "1", "55%", "", 
						"(select name from "+tab.get("deptinfo","runadmin")+" where id=bm.userdeptid) as subject"},
				{"flag", "状态", "1", "8%", "", "bm.flag as flag"},
				{"backtime", "反馈时间", "1", "17%", "", "bm.backtime as backtime"},
				{"by1", "接收时间", "1", "15%", "", "bm.by1 as by1"},
			};
			break;
		}
	}
	
	public String[][] getFieldArry(){
		return fieldTable;
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, so "A<B" becomes "A&lt;B"; null is
	 * returned as null.
	 */
	private static String escapeHtml(String s){
		if(s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			switch(c){
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Values must come in the same order as the table's rows, as produced by a query built from
	 * getFields. The flag is parsed to an int and stored under "flag" as its display name from
	 * MeetManager, while the raw int drives the markup choices below.
	 */
	public MyHash getLineHashVal(String[] value){
		MyHash hash = new MyHash();
		String key,val;
		// flag stays -1 when the view has no flag column (views 3 and 4), so the tzxfagain (7) and
		// tzfk (5) branches never fire there.
		int flag = -1, i ,subjectcol=-1,bmqk=-1;
		for(i=0;i<fieldTable.length;i++){
			key = fieldTable[i][0];
			val = value[i];
			if(key.equalsIgnoreCase("flag")){
				flag = IncString.formatInt(val);
				val = MeetManager.getFlagCname(flag);
			}
			else if(key.equalsIgnoreCase("subject"))
				subjectcol = i;
			else if(key.equalsIgnoreCase("bmqk"))
				bmqk = i;
			    
			hash.set(key,val);
		}
		
		if(viewType ==1) fieldTable[subjectcol][4]="";
		switch(viewType){
		case 1: //1、收文列表
			if(subjectcol>=0){
				String titlestr = escapeHtml(hash.get("subject"));
	            if (titlestr.equals(""))
	            	 titlestr = "无主题";
	            fieldTable[subjectcol][4]="<input type='checkbox' id='meetobjid' name='meetobjid' value='"+hash.get("id")+"'>"
                        + "<span  style='cursor:hand;' onclick='parent.showgwbody("+sysId+","+hash.get("id")+")'><u>"+titlestr+"</u></span>";
			}
			if(bmqk>=0){
				// The 查看 link appears only in system 5 and only when the row's flag equals
				// MeetManager.auditpass; otherwise the cell holds just spaces.
				if(sysId==5&&flag==MeetManager.auditpass)
					fieldTable[bmqk][4]="&nbsp;<span style='cursor:hand' meetid='"+hash.get("id")+"' onclick='showbm(this)'><u>查看</u></span>";
				else
					fieldTable[bmqk][4]="&nbsp;&nbsp;";
			}
			break;
		case 2: //2、发布列表
		case 3: //3、已接收
		case 4: //4、已撤消
			if(subjectcol>=0){
				String titlestr = escapeHtml(hash.get("subject"));
	            if (titlestr.equals(""))
	            	 titlestr = "无主题";
	            // Returned items get a red title followed by the 被退回 marker.
	            if(flag ==MeetManager.tzxfagain)
	            	titlestr = "<font color=red>"+titlestr+"    <b>(被退回)</b></font>";
	            fieldTable[subjectcol][4]="<span style='cursor:hand' meetid='"+hash.get("id")+"' onclick='gobm(this)'><U>"+titlestr+"</U></span>";
			}
			break;
		case 5: //5、报名情况
			if (subjectcol>=0){
				String titlestr = escapeHtml(hash.get("subject"));
	            if (titlestr.equals(""))
	            	 titlestr = "无主题";
	            String deptid = hash.get("userdeptid");
	            // Units in the tzfk state get a checkbox whose value joins meeting id and
	            // department id with a dash, so meeting 12 and department 3 give "12-3", plus a
	            // clickable title. Other units get a red cross before the plain escaped name.
	            if(flag ==MeetManager.tzfk)  //被指定
	            	fieldTable[subjectcol][4]="<input type='checkbox' id='chmd' name='chmd' value='"+hash.get("id")+"-"+deptid+ "'>"
	                        + "<span style='cursor:hand' deptid='"+deptid+"' meetid='"+hash.get("id")+"' onclick='gobm(this)'><U>"+titlestr+"</U></span>";
	            	
	            else	//未被指定
	            {  fieldTable[subjectcol][4]="&nbsp;<b><font color='red'>×</font></b>";
	            	fieldTable[subjectcol][4]+=escapeHtml(hash.get("subject"));
	            }	
			}
			break;
		}
		return hash;
	}
	
	
	/**
	 * Splits the comma-separated key list and pairs each key with the value at the same index
	 * after IncString.formatNull; value needs at least as many entries as there are keys.
	 */
	public static MyHash getLineHashVal(String fields, String[] value){
		MyHash hash = new MyHash();
		String key,val;
		String[] temp = Md5.split(fields,",");
		for(int i=0;i<temp.length;i++){
			key = temp[i];
			val = IncString.formatNull(value[i]);
			hash.set(key,val);
		}
		return hash;
	}
	
	
	/**
	 * Joins each column's select expression, or its key when that is empty, with commas. View 4
	 * gives "meet.id as id,meet.subject as subject,meet.addDate as addDate", and view 1 outside
	 * system 5 gives "id,subject,addDate,flag".
	 */
	public String getFields(){
		String fields = "";
		for(int i=0;i<fieldTable.length;i++){
			fields += (i==0?"":",");
			if(!fieldTable[i][5].equals(""))
				fields +=fieldTable[i][5];
			else
				fields +=fieldTable[i][0];
		}
		return fields;
	}
}
