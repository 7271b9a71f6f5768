/*
 * Builds column layouts for info and publication list pages and turns each fetched row into
 * display values plus per-row HTML cells. The constructor picks a layout into fieldArray from
 * sysid, viewType and, for sysid 2, a permission check on InfoOP. getFields joins that layout into
 * a select list. Each row whose values follow the same order then goes to getLineHashVal, which
 * maps values by column key and rewrites slot 4 of the matching fieldArray rows with markup. Slot
 * 4 lives in the shared array, so a caller must read it for one row before passing the next.
 */
package com.hr.infosubmit;

import com.hr.table.Constants;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.tab;

import java.util.Date;

class LineDataOP {
	private int sysid = 0,userId = 0;
	/**
	 * Each row is {key, label, a "0"/"1" marker, width, HTML cell for the current row, select
	 * expression}. getFields reads slots 0 and 5, and getLineHashVal writes slot 4.
	 */
	private String[][] fieldArray = null; // 字段列表
	private Object extra;
	/**
	 * Chooses among the layouts inside each sysid branch of initFieldArray. Sysid 2 also reads it
	 * in getLineHashVal to choose the title markup.
	 */
	private int viewType = 0; 
	/**
	 * Minutes added to a row's addDate for the sysid 1, role 3 view. The shift only happens when
	 * this is above zero.
	 */
	private int minuteOffset = 0;
	private InfoOP info = null;
	/**
	 * Fixed when the object is built. An instance kept past midnight keeps comparing rows against
	 * the earlier day.
	 */
	private String today = Md5.date("yyyy-MM-dd");
	public LineDataOP(int sysid, int UserId_sess,Object infoArg , int viewtype){
		this.sysid = sysid;
		this.userId = UserId_sess;
		this.viewType = viewtype;
		// Must be built before initFieldArray, because the sysid 2 branch calls info.isHavePermit.
		info = new InfoOP(infoArg, sysid, UserId_sess);
		minuteOffset = info.getswbgtMinue();
		initFieldArray();
	}
	
	/**
	 * fieldArray stays null for any sysid other than 1, 2 or 3, and for sysid 3 with any viewType
	 * except 9999. getFields and getLineHashVal loop over it without a null check.
	 */
	private void initFieldArray(){
		switch(sysid){
			case 1://排版
				if(viewType==8888){
					fieldArray = new String[][]{ // 字段列表
						{"id","信息组id","0","0","","info.id"},
						{"subject","刊物主题","1","42%","","info.subject"},
						{"username","发送人","1","15%","","(select name from "+tab.get("userinfo", "runadmin")+" where id=gw.senderid ) as username"},	
						{"sendtime","发送时间","1","18%","","gw.sendtime"},
						{"publicationinfo","所属期刊","1","10%","","info.publicationinfo"},
						{"flag","刊物状态","0","","",""},
						{"taskname","任务名称","1","10%","","(select name from task where workflowid=gw.workflowid and id=gw.currenttaskid) as taskname"}
					};
				}else if(viewType==1){//用户
					fieldArray = new String[][]{// 字段列表
							{"infoid","信息id","0","0","",""},
							{"title","标题","1","455","",""},
							{"subjectwrod","主题词","0","","",""},
							{"infotype","信息类型","1","65","",""},
							{"addDate","报送时间","1","100","",""},
							{"flag","信息状态","0","","",""},
							{"fromdept","报送部门","1","120","",""},
							{"handerone","报送登记人","0","","",""},
							{"handertwo","审核登记人","0","","",""}							
							};
				}else if(viewType==2){
					fieldArray = new String[][]{// 字段列表
						{"infoid","信息id","0","0","",""},
						{"title","标题","1","450","",""},
						{"infotype","信息类型","1","80","",""},
						{"flag","信息状态","0","","",""},
						{"groupcount","信息组id","0","","","(select count(groupid) from "+tab.get("groupmember", "runinfo")+" where infoid=info.infoid and sysid='"+sysid+"') as groupcount"},
						{"handertwo","接收人id","0","","",""},
						{"jieshouren","接收人","1","60","","(select name from "+tab.get("userinfo", "runadmin")+" where id=handertwo) as jieshouren"},
						{"xyr","采编人","1","60","","infoid as xyr"},
						{"subby3","接收时间","1","100","",""},
						{"fromdept","报送部门","0","","",""},
						{"gwlistid","记数","0","","",""}
						};
				}else if(viewType==5){//导报
					fieldArray = new String[][]{// 字段列表
							{"infoid","信息id","0","0","",""},
							{"title","标题","1","420","",""},
							{"subjectwrod","主题词","0","","",""},
							{"infotype","信息类型","1","72","",""},
							{"addDate","报送时间","1","102","",""},
							{"flag","信息状态","0","40","",""},
							{"subby1","所属期刊","1","72","",""},
							{"subby2","期刊号","1","72","",""},
							{"handerone","报送登记人","0","","",""},
							{"handertwo","审核登记人","0","","",""},
							{"groupid","所属刊物id","0","","",""}
							};
				}else if(viewType==9999){
					fieldArray = new String[][]{ // 字段列表
							{"id","信息组id","0","0","",""},
							{"subject","刊物主题","1","34%","",""},
							{"qkxx","所属刊物","1","10%","","publicationinfo as qkxx"},
							{"qkh","期刊号","1","15%","","publicationNum as qkh"},
							{"flag","刊物状态","1","10%","",""},
							{"userid","报送登记人","0","","",""},
							{"addDate","建立时间","1","13%","",""},	
							{"toAuditDate","送审核时间","1","13%","",""}
					};
			    }else if(viewType ==110){
					fieldArray = new String[][]{ // 字段列表
							{"infoid","信息id","0","0","",""},
							{"title","标题","1","45%","",""},
							{"subjectwrod","主题词","0","","",""},
							{"infotype","信息类型","1","12%","",""},
							{Constants.substr+"(addDate,1,10)","报送时间","1","13%","",""},
							{"flag","信息状态","0","","",""},
							{"fromdept","报送部门","1","20%","",""},			
							};
				}else{
					fieldArray = new String[][]{ // 字段列表
							{"infoid","信息id","0","0","",""},
							{"title","标题","1","58%","",""},
							{"subjectwrod","主题词","0","","",""},
							{"infotype","信息类型","1","12%","",""},
							{"addDate","报送时间","1","15%","",""},
							{"flag","信息状态","1","10%","",""},
							{"fromdept","报送部门","0","","",""},
							{"fromperson","报送人","0","","",""},
							{"handerone","报送登记人","0","","",""},
							{"handertwo","审核登记人","0","","",""}
							};
				}
				break;
			case 2://录入、析出
				if(viewType==8888){
					fieldArray = new String[][]{ // 字段列表
						{"id","信息组id","0","0","","info.id"},
						{"subject","刊物主题","1","42%","","info.subject"},
						{"username","发送人","1","15%","","(select name from "+tab.get("userinfo", "runadmin")+" where id=gw.senderid ) as username"},	
						{"sendtime","发送时间","1","18%","","gw.sendtime"},
						{"publicationinfo","所属期刊","1","10%","","info.publicationinfo"},
						{"flag","刊物状态","0","","",""},
						{"taskname","任务名称","1","10%","","(select name from task where workflowid=gw.workflowid and id=gw.currenttaskid) as taskname"}
					};
				}else if(info.isHavePermit(2)){ //录入
					if(viewType == 9999){ //上报录入
						fieldArray = new String[][]{ // 字段列表
								{"id","信息组id","0","0","",""},
								{"subject","刊物主题","1","34%","",""},
								{"qkxx","所属刊物","1","10%","","publicationinfo as qkxx"},
								{"qkh","期刊号","1","15%","","publicationNum  as qkh"},
								{"flag","刊物状态","1","10%","",""},
								{"userid","报送登记人","0","","",""},
								{"addDate","建立时间","1","13%","",""},
								{"toAuditDate","送审核时间","1","13%","",""},
						};
					}else if(viewType == 100){ // 应知类
						fieldArray = new String[][]{ // 字段列表
								{"infoid","信息id","0","0","",""},
								{"title","信息标题","1","45%","",""},
								{"infotype","信息类别","1","12%","",""},
								{"addDate","上报时间","1","13%","",""},
								{"mj","密级","1","5%","",""},
								{"fromdept","上报单位","1","20%","",""},
						};
					}else if(viewType ==101){//接收
						fieldArray = new String[][]{ // 字段列表
								{"infoid","信息id","0","0","",""},
								{"title","标题","1","45%","",""},
								{"infotype","信息类型","1","15%","",""},
								{"addDate","报送时间","1","14%","",""},
								{"flag","信息状态","0","","",""},
								{"groupcount","信息组id","0","","","(select count(groupid) from "+tab.get("groupmember", "runinfo")+" where infoid=info.infoid and sysid='"+sysid+"') as groupcount"},
								{"handertwo","接收人id","0","","",""},
								{"jieshouren","接收人","1","8%","","(select name from "+tab.get("userinfo", "runadmin")+" where id=handertwo) as jieshouren"},
								{"zbby3","接收时间","1","13%","",""},
								{"fromdept","报送部门","0","","",""}
					     };
					}else if(viewType == 105){//采编任务
						
						fieldArray = new String[][]{ // 字段列表
								{"infoid","信息id","0","0","",""},
								{"title","标题","1","53%","",""},
								{"infotype","信息类型","1","15%","",""},
								{"addDate","报送时间","1","13%","",""},
								{"flag","信息状态","0","","",""},
								{"zbby1","所属期刊","1","9%","",""},
								{"zbby2","期刊号","1","8%","",""},
								{"handerone","报送登记人","0","","",""},
								{"handertwo","审核登记人","0","","",""},
								{"groupid","所属刊物id","0","","",""},
								{"fromdept","报送部门","0","","",""}
						};
					}else{ //录入
						fieldArray = new String[][]{// 字段列表
								{"infoid","信息id","0","0","",""},
								{"title","信息标题","1","50%","",""},
								{"infotype","信息类别","1","12%","",""},
								{"addDate","上报时间","1","13%","",""},
								{"flag","状态","1","8%","",""},
								{"fromdept","上报单位","1","17%","",""},								
						};
					}
				}else{//析出
					fieldArray = new String[][]{// 字段列表
							{"infoid","信息id","0","0","",""},
							{"title","信息标题","1","60%","",""},
							{"ganhead","刊 头","0","","",""},
							{"infotype","信息类别","1","12%","",""},
							{"addDate","上报时间","1","15%","",""},
							{"flag","状态","1","8%","",""},
							{"fromdept","报送部门","0","","",""},							
					};
				}
				break;	
			case 3://质量监控
				if(viewType == 9999){//质量监控
					fieldArray = new String[][]{ // 字段列表
							{"id","信息组id","0","0","",""},
							{"subject","刊物主题","1","34%","",""},
							{"qkxx","所属刊物","1","10%","","publicationinfo as qkxx"},
							{"qkh","期刊号","1","15%","","publicationNum  as qkh"},
							{"flag","刊物状态","1","10%","",""},
							{"userid","报送登记人","0","","",""},
							{"addDate","建立时间","1","13%","",""},
							{"toAuditDate","送审核时间","1","13%","",""},
					};
				
				}
				
		}
		
	}
	

	
	public String[][] getFieldArry(){
		return fieldArray;
	}
	/**
	 * v[i] must line up with fieldArray[i]. For sysid 1, v also needs two more trailing values: a
	 * role flag second to last and an ND value last. Sysid 2 reads the last value as nd.
	 */
	public MyHash getLineHashVal(String[] v){
		MyHash hash = new MyHash();
		int titlecol = -1,subjectcol = -1,qkxx = -1,qkh=-1,flag = -1;
		switch(sysid){
			case 1://排版
				// 倒数第二列为角色标识
				int roleflag = IncString.formatInt(v[v.length-2]);
				String key,val,infoND;
				titlecol = -1;
				subjectcol = -1;
				flag = -1;
				int addDate = -1,count = -1;
				
				for(int i=0; i< fieldArray.length; i++){
					key = fieldArray[i][0];
					val = v[i];
					// The numeric state is kept in flag for the branch tests below, while the hash
					// stores the text returned by getStateCname.
					if(key.equalsIgnoreCase("flag")) {
						int temp = IncString.formatInt(val);
						val = InfoOP.getStateCname(temp);
						flag = temp;
					}else if(key.equalsIgnoreCase("title")){
						titlecol = i;
					}else if(key.equalsIgnoreCase("subject")){
						subjectcol = i;
					}else if(key.equalsIgnoreCase("qkxx")){
						qkxx = i;
					}else if(key.equalsIgnoreCase("qkh")){
						qkh = i;
					}else if(key.equalsIgnoreCase("addDate")){
						addDate = i;
					}else if(key.equalsIgnoreCase("gwlistid")){
						count = i;		
					}					
					hash.set(key, val);
				}
				int visitCount  = 0;
				// Requires gwlistid to be present at an index above 0, as in viewType 2. For
				// example, gwlistid 3 turns the hashed title "Report" into "Report [3次]".
				if(count > 0){
					visitCount = IncString.formatNull(hash.get("gwlistid"), 0);
					if(visitCount>0){
						String tempTitle = hash.get("title");
						tempTitle += " ["+visitCount+"次]";
						
						hash.set("title",tempTitle);
					}
				}
				// The last row value is exposed as infoND and used as the nd attribute on title
				// links.
				infoND = v[v.length-1];
				hash.set("infoND", infoND);	
				
				//按分钟偏移推算报送时间
				if(roleflag == 3 && addDate>-1 && minuteOffset>0){
					// A parse or shift failure is swallowed, so the addDate cell keeps whatever
					// slot 4 held before.
					try {
						Date date = Md5.formatDate(hash.get("addDate"), "yyyy-MM-dd HH:mm");
						date = Md5.getDate(date, minuteOffset, "minue", "after");
						String datestr = Md5.formatDate(date, "yyyy-MM-dd HH:mm");
						fieldArray[addDate][4] = datestr;
					} catch (Exception e) {
						
					}
					

				}
				
				if(titlecol>=0){
					// The atts string is reused on every link and checkbox for this row, so client
					// handlers such as showinfo can read infoid and nd from the element.
					String atts = "infoid='"+hash.get("infoid")+"' nd='"+infoND+"'";
					if(roleflag == 1){ //用户只提供查看
						fieldArray[titlecol][4] = "<span "+atts+" style='cursor:hand' onclick='showinfo(this)'><u>"+escapeHtml(hash.get("title"))+"</u></span>";
					}else if(roleflag == 2){ //排版
						fieldArray[titlecol][4] = "<table width='100%' border='0' cellpadding='0' cellspacing='0'><tr>";
						// A row that has a receiver, or is past the submitted state, gets a
						// selectable or already-grouped title. Otherwise it gets a lockinfo
						// checkbox and plain title text.
						if(IncString.formatInt(hash.get("handertwo")) > 0 || flag != InfoOP.baosong){
							int groupid = hash.get("groupcount",0);
							fieldArray[titlecol][4]+="<td width='100%'>";
							// groupcount is the number of groups the info already belongs to. A
							// selection checkbox appears only for ungrouped rows that are not
							// adopted and have a known flag. Grouped or adopted rows show a red
							// tick wired to resetFlag.
							if(groupid <= 0 && flag != InfoOP.caiyong){
								if(flag !=-1){
									fieldArray[titlecol][4]+=" <input type='checkbox' id='nibaninfo' name='nibaninfo' value='"+hash.get("infoid")+":"+v[v.length-1]+"'>";
								}
							}else{
								fieldArray[titlecol][4]+="<span style='cursor:hand;'"+atts+" onclick=\"resetFlag(this)\"><font color='red'><b> √ </b></font></span>";
							}
							String fontcolor = "";
							// Rows whose addDate or subby3 begins with today's yyyy-MM-dd are
							// drawn in blue.
							if(hash.get("addDate").startsWith(today) || hash.get("subby3").startsWith(today)){
								fontcolor = "color:blue";
							}
							fieldArray[titlecol][4]+="<span "+atts+" style='cursor:hand;"+fontcolor+"' onclick='showinfo(this)'><u>"+escapeHtml(hash.get("title"))+"</u></span>";
						}else{
							fieldArray[titlecol][4] += "<td width='100%'> <input type='checkbox' "+atts+"  onclick='lockinfo(this)'>&nbsp;&nbsp;"+escapeHtml(hash.get("title"))+"</td>";
						}
						fieldArray[titlecol][4]+="</tr></table>";
					}else if(roleflag == 3){ //质量监控
						fieldArray[titlecol][4] = "<span "+atts+" style='cursor:hand' onclick='showinfo(this)'><u>"+escapeHtml(hash.get("title"))+"</u></span></td>";
					}
					
					// Role 3 shows the visit count after the title cell, e.g. "[3]", on top of the
					// "[3次]" already appended to the hashed title.
					if(roleflag == 3 && visitCount>0){
						fieldArray[titlecol][4] += "["+visitCount+"]";
					}
				}else if(subjectcol>=0){
					// Groups still submitted or cancelled from audit open inline through
					// showgroup. Any other state navigates to the tracking page for the group id.
					if(flag == InfoOP.baosong||flag == InfoOP.audincancel){
						String atts = "infogroupid='"+hash.get("id")+"'";
						fieldArray[subjectcol][4] = "<span "+atts+" style='cursor:hand;' onclick='showgroup(this)'><u>"+escapeHtml(hash.get("subject"))+"</u></span>";
					}else{
						fieldArray[subjectcol][4] = "<span  style='cursor:hand;' onclick='window.location.replace(\"../runoffice/infotrack.jsp?sysid="+sysid+"&groupid="+hash.get("id")+"\")'><u>"+escapeHtml(hash.get("subject"))+"</u></span>";
					}
				}
				// The publication cell is a link only in the auditing or adopted states. Otherwise
				// it is emptied, so no value from an earlier row carries over.
				if(qkxx>=0){ //所属刊物
					if(flag == InfoOP.auditing||flag == InfoOP.caiyong||flag == InfoOP.caiyongandfabu){
						String atts = "infogroupid='"+hash.get("id")+"'";
						fieldArray[qkxx][4] = "<span title='点击查看期刊包含的上报信息内容' "+atts+" style='cursor:hand;' onclick='showgroup(this)'><u>"+escapeHtml(hash.get("qkxx"))+"</u></span>";
					}else{
						fieldArray[qkxx][4] = "";
					}
				}
				
				break;
			case 2://录入、接收
				titlecol = -1;
				subjectcol = -1;
				flag = -1;
				for(int i=0; i< fieldArray.length; i++){
					key = fieldArray[i][0];
					val = v[i];
					if(key.equalsIgnoreCase("flag")) {
						int temp = IncString.formatInt(val);
						val = InfoOP.getStateCname(temp);
						flag = temp;
					}else if(key.equalsIgnoreCase("title")){
						titlecol = i;
					}else if(key.equalsIgnoreCase("subject")){
						subjectcol = i;
					}else if(key.equalsIgnoreCase("qkxx")){
						qkxx = i;
					}else if(key.equalsIgnoreCase("qkh")){
						qkh = i;
					}
					
					hash.set(key, val);
				}
				if(titlecol>=0){
					String atts = "infoid='"+hash.get("infoid")+"' nd='"+v[v.length-1]+"'";
					// Each view type builds its own title cell. 100 is a lock checkbox with plain
					// text; 101 is a selection checkbox or red tick followed by a link; 105 is
					// always a tick plus link; any other is the link alone.
					if(viewType == 100){//应知
						fieldArray[titlecol][4] = "<input type='checkbox' "+atts+"  onclick='lockinfo(this)'> <span "+atts+" >"+escapeHtml(hash.get("title"))+"</span>";
					}else if(viewType ==101){//接收
						int groupid = hash.get("groupcount",0);
						// Same rule as the sysid 1 layout view: only rows outside any group and
						// not in the zb adopted state get a selectable checkbox.
						if(groupid <= 0 && flag != InfoOP.zbcaiyong){
							fieldArray[titlecol][4] = " <input type='checkbox' id='nibaninfo' name='nibaninfo' value='"+hash.get("infoid")+":"+v[v.length-1]+"'>";
						}else{
							fieldArray[titlecol][4] = "<font color='red'><b><span style='cursor:hand;'"+atts+" onclick=\"resetFlag(this)\"> √ </b></font></span>";
						}
						fieldArray[titlecol][4] += "  <span "+atts+" style='cursor:hand' onclick='showinfo(this)'><u>"+escapeHtml(hash.get("title"))+"</u></span>";
					}else if(viewType ==105){//采编任务
						fieldArray[titlecol][4] = "<font color='red'><b><span style='cursor:hand;'"+atts+" onclick=\"resetFlag(this)\"> √ </b></font></span>";
						fieldArray[titlecol][4] += "  <span "+atts+" style='cursor:hand' onclick='showinfo(this)'><u>"+escapeHtml(hash.get("title"))+"</u></span>";
					}else{
						fieldArray[titlecol][4] = "<span "+atts+" style='cursor:hand' onclick='showinfo(this)'><u>"+escapeHtml(hash.get("title"))+"</u></span>";
					}
					
				}else if(subjectcol>=0){
					// The zb states pick inline group display or navigation, in the same way the
					// plain states do for sysid 1.
					if(flag == InfoOP.zbbaosong||flag == InfoOP.zbaudincancel){
						String atts = "infogroupid='"+hash.get("id")+"'";
						fieldArray[subjectcol][4] = "<span "+atts+" style='cursor:hand;' onclick='showgroup(this)'><u>"+escapeHtml(hash.get("subject"))+"</u></span>";
					}else{
						fieldArray[subjectcol][4] = "<span  style='cursor:hand;' onclick='window.location.replace(\"../runoffice/infotrack.jsp?sysid="+sysid+"&groupid="+hash.get("id")+"\")'><u>"+escapeHtml(hash.get("subject"))+"</u></span>";
					}
				}
				if(qkxx>=0){ //所属刊物
					if(flag == InfoOP.zbauditing||flag == InfoOP.zbcaiyong||flag == InfoOP.zbcaiyongandfabu){
						String atts = "infogroupid='"+hash.get("id")+"'";
						fieldArray[qkxx][4] = "<span title='点击查看期刊包含的上报信息内容' "+atts+" style='cursor:hand;' onclick='showgroup(this)'><u>"+escapeHtml(hash.get("qkxx"))+"</u></span>";
					}else{
						fieldArray[qkxx][4] = "";
					}
				}
				break;
			case 3://质量监控
				titlecol = -1;
				subjectcol = -1;
				flag = -1;
				for(int i=0; i< fieldArray.length; i++){
					key = fieldArray[i][0];
					val = v[i];
					if(key.equalsIgnoreCase("flag")) {
						int temp = IncString.formatInt(val);
						val = InfoOP.getStateCname(temp);
						flag = temp;
					}else if(key.equalsIgnoreCase("title")){
						titlecol = i;
					}else if(key.equalsIgnoreCase("subject")){
						subjectcol = i;
					}else if(key.equalsIgnoreCase("qkxx")){
						qkxx = i;
					}else if(key.equalsIgnoreCase("qkh")){
						qkh = i;
					}
					
					hash.set(key, val);
					// These cells are rebuilt on every pass once their column has been seen. The
					// last pass uses the final flag and hash values, so the result matches
					// building them after the loop.
					if(subjectcol>=0){
						if(flag == InfoOP.dcbaosong||flag == InfoOP.dcaudincancel){
							String atts = "infogroupid='"+hash.get("id")+"'";
							fieldArray[subjectcol][4] = "<span "+atts+" style='cursor:hand;' onclick='showgroup(this)'><u>"+escapeHtml(hash.get("subject"))+"</u></span>";
						}else{
							fieldArray[subjectcol][4] = "<span  style='cursor:hand;' onclick='window.location.replace(\"../runoffice/infotrack.jsp?sysid="+sysid+"&groupid="+hash.get("id")+"\")'><u>"+escapeHtml(hash.get("subject"))+"</u></span>";
						}
					}
					if(qkxx>=0){ //所属刊物
						if(flag == InfoOP.dcauditing||flag == InfoOP.dccaiyong||flag == InfoOP.dccaiyongandfabu){
							String atts = "infogroupid='"+hash.get("id")+"'";
							fieldArray[qkxx][4] = "<span title='点击查看期刊包含的上报信息内容' "+atts+" style='cursor:hand;' onclick='showgroup(this)'><u>"+escapeHtml(hash.get("qkxx"))+"</u></span>";
						}else{
							fieldArray[qkxx][4] = "";
						}
					}
				}
				
				break;
		}
		return hash;
	}
	/**
	 * Maps each comma-separated name to the value at the same index, with nulls formatted through
	 * formatNull. v needs at least as many entries as there are names.
	 */
	public static MyHash getLineHashVal(String fields,String[] v){
		MyHash hash = new MyHash();
		String key,val;
		String[] temp = Md5.split(fields,","); 
		for(int i=0; i< temp.length; i++){
			key = temp[i];
			val = IncString.formatNull(v[i]);
			hash.set(key, val);
		}
		return hash;
	}
	/**
	 * Uses the select expression when slot 5 is set, otherwise the key. For sysid 3 view 9999 this
	 * gives "id,subject,publicationinfo as qkxx,publicationNum  as
	 * qkh,flag,userid,addDate,toAuditDate".
	 */
	public String getFields(){
		String fields="";
		for(int i=0; i< fieldArray.length; i++){
			fields += (i==0?"":",");
			if(!fieldArray[i][5].equals("")){//有查询表达式则取之，否则取字段名
				fields += fieldArray[i][5]; 
			}else{
				fields += fieldArray[i][0];
			}
		}
		return fields;
	}
	/**
	 * Escapes both quote kinds as well as &, < and >, so the result fits in text and in quoted
	 * attributes; "a<b" becomes "a&lt;b". Null is returned as null.
	 */
	private static String escapeHtml(String s){
		// Slot-4 title and subject markup passes hashed values through here. Quote escaping
		// matters because some of that text sits next to single-quoted attributes.
		if(s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for(int i=0; i< s.length(); i++){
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
}
