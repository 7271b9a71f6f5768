/*
 * Keeps supervision ("duban") records for missions and renders the pages that show them. Records
 * live in three tables per suffix (duban_, dubanadvice_ and dubanfj_) plus the shared
 * dubanAndmission table. Each dubanAndmission row ties one supervision topic to a comma-bracketed
 * list of duban ids such as ",3,5,". Most methods first call getTaskYear, which turns the
 * mission's addTime into that suffix, then build SQL for the inherited
 * queryLine/queryRowAndCol/ExecSql methods, and many return ready-made HTML or XML strings.
 * getRole classifies a user against a mission, and its result decides both where a reply is stored
 * and which rows a list shows. Instance state shared between calls: currdate/currTime captured at
 * construction, f_askId written by getdubanInfo, and adminFlag and f_deptTaskid read by
 * getTypeXml.
 */
package com.hr.mission;

import com.hr.basic.Parm;
import com.hr.table.Constants;
import com.hr.util.BaseDataOP;
import com.hr.util.ConfigInfo;
import com.hr.util.ConnectionPool;
import com.hr.util.DownFile;
import com.hr.util.FileUpload;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.d;
import com.hr.util.tab;

import java.io.File;
import java.sql.Date;
import java.sql.Time;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extends BaseDataOP, so every query below runs through the inherited connection handling set up
 * by the constructor's super(pool) call.
 */
public class SuperintendManager extends BaseDataOP{
	/**
	 * Captured once, when the object is built, as java.sql.Date text (yyyy-mm-dd); every
	 * addTime/backTime this instance writes uses it, so a long-lived instance keeps stamping its
	 * construction day.
	 */
	public String currdate = new Date(System.currentTimeMillis()).toString();
	/**
	 * Time-of-day text (hh:mm:ss) captured at construction; only createsuperintend uses it, joined
	 * to currdate to form dubanTime.
	 */
	String currTime = new Time(System.currentTimeMillis()).toString();
	/**
	 * Used only by getDubanBackList, to turn a supervised user id into the name shown in the
	 * feedback column.
	 */
	MissionManager miss = null;
	/**
	 * Overwritten for each row by getdubanInfo, so after that call it holds the askId of the last
	 * row read; it stays "" if no rows came back.
	 */
	public String f_askId = "";
	/**
	 * Filled by Mission.getDeptTaskID in the constructor; getTypeXml compares mission type ids
	 * against it.
	 */
	public int f_deptTaskid = -1;
	/**
	 * Zero unless setAdminFlag changes it; while it is zero, getTypeXml skips the department query
	 * for the type whose id ends with f_deptTaskid.
	 */
	private int adminFlag = 0;

	/**
	 * super(pool) must run first because the next calls query the database through the inherited
	 * methods. Splitting currdate (yyyy-mm-dd) on "-" gives three parts, and the first part, the
	 * year, is passed to createTable so that year's tables exist before any method uses them.
	 */
	public SuperintendManager(Object pool){
		super(pool);
		f_deptTaskid = Mission.getDeptTaskID(this);
		miss = new MissionManager(pool);
		String[] y = Md5.split(currdate,"-");
		createTable(y[0]);
	}
	
	/**
	 * Any nonzero value makes getTypeXml always run its department query, whatever the type id.
	 */
	public void setAdminFlag(int adminflag){
		this.adminFlag = adminflag;
	}
	
	/**
	 * Only builds an instance; the useful side effect is the constructor's createTable call for
	 * the current year.
	 */
	public static void main(String args[]){
		SuperintendManager superintendmanager = new SuperintendManager(ConnectionPool.getPool());
	}
	/**
	 * 根据督办消息ID和督办任务ID取得对应督办消息
	 * @param id String
	 * @param missionid String
	 * @return String[]
	 */
	public String[] getMessage(String id,String missionid){
		// Returns one row: the reply fields of duban row id, followed by count1, the number of
		// dubanadvice_ rows that share the same id, i.e. how many separate replies were filed for
		// it.
		String taskyear = getTaskYear(missionid);
		String sql = "select TaskEvolve,TaskQuestion,description,askId,askType,backTime,(select count(*) from dubanadvice_"+taskyear+" where id='"+id+"') as count1"
					 +" from "
					 +tab.get("duban_"+taskyear,"runoffice")
					 +" where  id='"+id+"'";
		// queryLine yields only the first row, which is enough because ids are looked up one at a
		// time here.
		return queryLine(sql);
	}
	/**
	 * 删除督办消息
	 * @param id String
	 * @param nd String
	 */
	public void deletedubanmsg(String id ,String nd){
		// Unlike most methods, the suffix nd is taken from the caller as given rather than
		// resolved through getTaskYear.
		String sql = "delete from duban_"+nd+" where id='"+id+"'";
		ExecSql(sql);
		// The link row matches only when its whole dubanid list is exactly ",id,", so topics that
		// list this id together with others keep their rows.
		sql = "delete from dubanAndmission where dubanid=',"+id+",'";
		ExecSql(sql);
	}
	/**
	 * 获取督办消息的回复信息列表
	 * @param dubanid String
	 * @param missionid String
	 * @param UserId int
	 * @return String[][]
	 */
	public String[][] getDuBanMsgList(String dubanid,String missionid,int UserId){
		String taskyear = getTaskYear(missionid);
		// The ninth column is a '' placeholder that the loop below fills with a role label;
		// askname and askdeptname are looked up from the replying user's id.
		String sql ="select TaskEvolve,TaskQuestion,description,askId,askType,backTime,(select name from "+tab.get("userinfo","runadmin")+" where id=askid) as askname,"
					+"(select name from "+tab.get("deptinfo","runadmin")+" where id=(select dept_id from "+tab.get("userinfo","runadmin")+" where id=askid)) as askdeptname,'' from "
					+tab.get("dubanadvice_"+taskyear,"runoffice")
					+" where  id='"+dubanid+"'";
		// Each row comes from dubanadvice_, the table addSuperintendMsg writes for replies from
		// users whose role is not "E".
		String[][] temp = queryRowAndCol(sql);
		// getRole runs two or more queries per row, so the cost grows with the number of replies.
		for(int i=0;i<temp.length;i++){
			String askId = temp[i][3];
			String role = getRole(missionid,askId);
			// Role "E", or no role at all, leaves the placeholder column as an empty string.
			if(role.equals("D")) temp[i][8]="协办单位";
			else if(role.equals("EA")) temp[i][8]="主办单位主办人";
			else if(role.equals("DA")) temp[i][8]="协办单位主办人";
			else if(role.equals("EB")) temp[i][8]="主办单位协办人";
			else if(role.equals("DB")) temp[i][8]="协办单位协办人";
		}
		return temp;
	}
	/**
	 * 取得用户id的对应角色
	 * @param missionid String
	 * @param userid String
	 * @return String
	 */
	public String getRole(String missionid,String userid){
		// joinids holds entries such as "E-12," or "D-30," (department level), and secondids holds
		// entries such as "EA-7" (person level).
		String sql = "select joinids,secondids from mission where id='"+missionid+"'";
		String[] temp = queryLine(sql);
		// With no mission row, or a null joinids, the user gets the empty role.
		if(temp==null || temp[0]==null)return "";
		String joinids = temp[0];
		String secondids = temp[1];
		String role = "";
		// Departments the user manages; the first of them found in joinids decides the role, and
		// "E" is tested before "D" for each department. Example: joinids ",E-12,D-30," and managed
		// department 30 → "E-30," is absent, "D-30," is present → "D".
		String[] deptids = UserInfo.getUserManagerDept(userid, this);
		for(int i=0;i<deptids.length;i++){
			if(joinids.indexOf("E-"+deptids[i]+",")!=-1){
				role = "E";
				break;
			}else if(joinids.indexOf("D-"+deptids[i]+",")!=-1){
				role = "D";
				break;
			}
		}
		// Person-level roles are consulted only when no department role was found, in the fixed
		// order EA, DA, DB, EB.
		if(role.equals("")){
			if(secondids.indexOf("EA-"+userid)!=-1){
				role = "EA";
			}else if(secondids.indexOf("DA-"+userid)!=-1){
				role = "DA";
			}else if(secondids.indexOf("DB-"+userid)!=-1){
				role = "DB";
			}else if(secondids.indexOf("EB-"+userid)!=-1){
				role = "EB";
			}
		}
		return role;
	}
		
	/**
	 * 添加督办信息
	 * @param inValue String[]
	 * @param missionid String
	 */
	public void addSuperintendMsg(String inValue[],String missionid){
		// inValue layout: [0] duban id, [1] progress, [2] problems, [3] description, [5] replying
		// user id; [4] is not read here.
		String taskyear = getTaskYear(missionid);
		String userid = inValue[5];
		String role = getRole(missionid,userid);
		// A user with role "E" answers on the duban row itself: it is marked askType 4 and
		// validity 1 with today's backTime. Every other role gets its own dubanadvice_ row keyed
		// by the same duban id, so one duban can collect several such replies.
		if(role.equals("E")){
			String sql = "update "+tab.get("duban_"+taskyear,"runoffice")
						 +" set validity='1' , "
						 +"backTime='" + currdate + "',"
						 +"TaskEvolve=?, TaskQuestion =?,"
						 +"askType=4,description=?,"
						 +"askId='"+quoteSqlText(userid)+"' where id='"+quoteSqlText(inValue[0])+"'";
			// The three free-text fields are bound to the ? placeholders in this order; the ids
			// are put into the SQL text after quoteSqlText.
			String[] v ={ inValue[1], inValue[2], inValue[3] };
			ExecSql(sql,v);
		}else{
			// askType '4' marks the advice row as answered, and superintendUserid and askId both
			// take the replying user's id.
			String sql = "insert into dubanadvice_"+taskyear+"(id,missionid,TaskEvolve,TaskQuestion,description,askType,superintendUserid,askId,backTime,validity)"
						 +" values ('"+quoteSqlText(inValue[0])+"','"+quoteSqlText(missionid)+"',?,?,?,'4','"+quoteSqlText(userid)+"','"+quoteSqlText(userid)
						 +"','"+currdate+"',1)";
	
			String[] v ={ inValue[1], inValue[2], inValue[3] };
			ExecSql(sql,v);
		}
	}
	
	/**
	 * 获取用户督办消息条数
	 * @param missionid int
	 * @param userId_sess int
	 * @param op BaseDataOP
	 * @return int
	 */
	public static int getDuBanCount(int missionid,int userId_sess,BaseDataOP op){
		
        // Builds one OR clause per managed department, matching joinIds entries of the form
        // "-<dept>,".
        String[] deptids = UserInfo.getUserManagerDept(userId_sess+"", op);
        String wheresql = "";
        for (int i = 0; i < deptids.length; i++) {
            wheresql += " or joinIds like '%-" + deptids[i] + ",%'";
        }
        String sql = "select distinct id,addTime from " + tab.get("mission", "runoffice") 
                     + " where";
        // A missionid of -1 means the count covers all matching missions.
        if(missionid!=-1){
        	sql += " id="+missionid+" and ";
        }
        // The user qualifies either through a person entry in secondIds or through one of the
        // department clauses; only valid missions (validity '1') are counted.
        sql += "(secondIds like '%-"+userId_sess+"%' " + wheresql + ")"
               + " and validity='1'";
        String[][] temp = op.queryRowAndCol(sql);
        // Groups mission ids by their addTime value, which is the suffix of the duban tables.
        // Example rows (5,A), (7,A), (9,B) give A → "5,7" and B → "9", so each suffix table is
        // queried once with an IN list.
        Properties pro = new Properties();
        for(int i=0;i<temp.length;i++){
            String existing = pro.getProperty(temp[i][1]);
            if(existing==null){
               pro.setProperty(temp[i][1],temp[i][0]);
            }else{
               pro.setProperty(temp[i][1],existing+","+temp[i][0]);
            }
        }
        int count = 0;
        Object[] keys = pro.keySet().toArray();
        // For each suffix group: add the open dubans (askType below 4) of those missions, then
        // subtract the ones this user has already answered in dubanadvice_.
        for(int i=0;i<keys.length;i++){
            String key = (String)keys[i];
            String vstr = pro.getProperty(key,"");
            
            //主办负责人
            sql = "select count(id) from "+tab.get("duban_"+key,"runoffice")+
                  " where missionId in("+vstr+") and (asktype<4)";
            // formatNull is given 0 as the fallback for the count.
            count += IncString.formatNull(op.querySingleData(sql),0);
            //协办负责人
            String tempsql = "select id from "+tab.get("duban_"+key,"runoffice")+
                             " where missionId in("+vstr+") and (asktype<4)";
            sql = "select count(id) from "+tab.get("dubanadvice_"+key,"runoffice")
                          +" where missionId in("+vstr+") and id in("+tempsql+") and askid='"+userId_sess+"'";
            count -= IncString.formatNull(op.querySingleData(sql),0);
            // The clamp applies to the running total after each group. Example: total 3, a group
            // adds 1 and subtracts 5 → -1 → reset to 0 before the next group.
            if(count<0)count=0;
        }
        return count;
    }
	/**
	 * '&' is replaced first so the entities added by the later replacements are not escaped again;
	 * null passes through as null.
	 */
	private static String escapeHtml(String s) {
        if (s == null) {
            return s;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}
	/**
	 * 获取督办计划附件列表Html
	 * @param fjlist String[][]
	 * @return String
	 */
	public static String getFjtabHTML(String[][] fjlist) {
        // The opening table tag is appended before the null check, but a null list still returns
        // "", whereas an empty array returns an empty table.
        StringBuffer sb = new StringBuffer();
        sb.append("<table width='100%' border='0' cellspacing='0' cellpadding='0' >");
        if (fjlist==null){
            return "";
        }
        for (int i = 0; i < fjlist.length; i++) {
            // savename goes into the row attribute as stored, while the user-supplied filename is
            // escaped before use.
            String savename = fjlist[i][0];
            String filename = escapeHtml(fjlist[i][1]);
            // Converts bytes to KB. Below 1 KB it shows 1; otherwise it truncates to two decimals:
            // 1500 bytes → 1.4648… → 146.48 → 146 → 1.46.
            double filesize = IncString.formatDouble(fjlist[i][2],0d);
            filesize = filesize / 1024d;
            if (filesize < 1d) {
                filesize = 1d;
            }
            else {
                filesize = (int) (filesize * 100d) / 100d;
            }
            // The filename and savename attributes on the row are what the client's
            // downfj/deletefj handlers receive through the parent element.
            sb.append("<tr filename='" + filename + "' savename='" +
            		  savename + "' >");
            // Rows are numbered from 1.
            sb.append("<td width='3%'>" + (i + 1) + "、</td>");
            sb.append("<td width='67%'><label onclick='downfj(this.parentElement.parentElement)' style='cursor:hand'>" + filename + "</label></td>");
            sb.append("<td width='15%' align='right'>" + filesize + "KB</td>");
            sb.append("<td width='15%' id='delEventtd' align='center'  onclick='deletefj(this.parentElement)'" +
            		  " style='cursor:hand'><u>删 除</u></td>");
            sb.append("</tr>");
        }
        sb.append("</table>");
        return sb.toString();
    }	
	/**
	 * 按督办任务id和督办消息id获取附件列表
	 * @param missionid String
	 * @param userid String
	 * @param dubanid String
	 * @return String[][]
	 */
	public String[][] getfjList(String missionid,String userid,String dubanid){
		// Attachments are filtered by mission (parentid), uploader and duban id. userid passes
		// through IncString.formatInt so it can sit unquoted in the SQL.
		String taskyear = getTaskYear(missionid);
		String fjndtab = tab.get("dubanfj_"+taskyear,"runoffice");
		String dubantab = "";
		String sql = "select savename,filename,filesize from "+fjndtab
				 +" where parentid='"+quoteSqlText(missionid)+"'"
				 +" and ( userid="+IncString.formatInt(userid)+")"
				 +" and dubanid='"+quoteSqlText(dubanid)+"'";
		return queryRowAndCol(sql);
	}
	/**
	 * 动态构造督办文件列表html
	 * @param request HttpServletRequest
	 * @return String
	 */
	private String buildFjListHtml(HttpServletRequest request) {
        // Reads the same three request parameters that uploadFj and deleteFj use, so the refreshed
        // list shows that user's files for the same duban after the change.
        String missionid = Parm.getValueStr( request,"missionid", "");
        String userid = Parm.getValueStr(request,"userid", "");
        String dubanid = Parm.getValueStr(request,"dubanid", "");
        String[][] temp = getfjList(missionid,userid,dubanid);
        return getFjtabHTML(temp);
    }
    /**
     * 督办消息对象方法解析
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return String
     */
    public String exec(HttpServletRequest request,HttpServletResponse response){
        // fid selects the action, with -1 when it is absent; any value other than 1–3 returns an
        // empty string.
        int fid = Parm.getValueInt(request,"fid", -1);
        StringBuffer sb = new StringBuffer();
        
        switch(fid){
        case 1:
        	// After the upload, the returned script replaces the parent frame's fjlist element
        	// with the regenerated table. The table markup uses single-quoted attributes and
        	// escapes double quotes in file names, so it can sit inside the double-quoted script
        	// string.
        	uploadFj(request, response);
            int infoid = Parm.getValueInt(request,"infoid", 0);
            sb.append("<script>");
            sb.append("parent.document.all.fjlist.innerHTML=\"" +buildFjListHtml(request) + "\";");
            sb.append("</script>");
            
            break;
        case 2:
        	// Same refresh as case 1, after the delete attempt, so the list reflects whether the
        	// row was removed.
        	deleteFj(request);
            infoid = Parm.getValueInt(request,"infoid", 0);
            sb.append("<script>");
            sb.append("parent.document.all.fjlist.innerHTML=\"" +buildFjListHtml(request) + "\";");
            sb.append("</script>");
            break;
        case 3://下载督办附件
        	// The file is written straight to the response, so the returned buffer stays empty.
        	downloadFj(request,response);
            break;  
        }
        return sb.toString();
    }
    /**
     * 下载督办消息附件
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     */
    private void downloadFj(HttpServletRequest request,
			HttpServletResponse response) {
    	// getName keeps only the last path component of the requested savename, so the lookup
    	// stays directly inside the missionfj folder; filename is the name offered to the browser.
    	String savename = new File(Parm.getValueStr(request,"savename", "")).getName();
        String filename = Parm.getValueStr(request,"filename", "");
        String savepath = d.getGpkSavePath(this);
        // The folder is built from d.getGpkSavePath plus the segment missionfj, the same folder
        // uploadFj writes to and deleteFj removes from.
        savepath = d.addPath(savepath, "missionfj");
        File f = new File(savepath,savename);
        DownFile.downHttpFile(d.addPath(savepath, savename),request,response,filename);
	}

    /**
     * 上传督办文件
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     */   
    private void uploadFj(HttpServletRequest request,HttpServletResponse response) {
		// Uploads go to the same missionfj folder that downloadFj and deleteFj use.
		FileUpload up = new FileUpload();
		String savepath = d.getGpkSavePath(this);
		savepath = d.addPath(savepath, "missionfj");
		up.setSavePath(savepath);
		File f = new File(savepath);
		// The folder is created if needed before doUpload tries to write into it.
		if (f.exists() == false) {
			f.mkdirs();
		}
		// The stored name is two Md5.md5(10) results plus ".dat", independent of the uploaded
		// name; the original name is kept only in the filename column.
		String savename = Md5.md5(10) + Md5.md5(10) + ".dat";
		up.setNewname(savename);
		// If the upload throws, the error is logged and no database row is inserted.
		try {
			up.doUpload(request, response);
		} catch (Exception e) {
			Log.error(this,e);
			return ;
		}
		String missionid = Parm.getValueStr(request,"missionid", "");
        String userid = Parm.getValueStr(request,"userid", "");
        String dubanid = Parm.getValueStr(request,"dubanid", "");
		// The suffix is resolved from the mission so the attachment row lands in that mission's
		// dubanfj_ table.
		String taskyear = getTaskYear(missionid);
		String fjndtab = tab.get("dubanfj_"+taskyear,"runoffice");
		// The row ties the stored file to the mission (parentid), the duban and the uploader;
		// filesize comes from up.getFsize and is later shown in KB by getFjtabHTML.
		String sql = "insert into "+fjndtab+" (parentid,dubanid,savename,filename,filesize,userid)"
					 +"values(?,?,?,?,?,?)";
		String[] v ={ missionid ,dubanid ,savename,
					  up.getFilename(), up.getFsize() + "", userid };
		ExecSql(sql,v);
	}
    /**
     * 删除督办相关文件
     * @param request HttpServletRequest
     */
    private void deleteFj(HttpServletRequest request) {
        String missionid = Parm.getValueStr(request,"missionid", "");
        String userid = Parm.getValueStr(request,"userid", "");
        // Only the last path component of savename is kept, matching how downloadFj resolves
        // files.
        String savename = new File(Parm.getValueStr(request,"savename", "")).getName();
        String taskyear = getTaskYear(missionid);
        String fjndtab = tab.get("dubanfj_"+taskyear,"runoffice");
        String savepath = d.getGpkSavePath(this);
        savepath = d.addPath(savepath, "missionfj");
        // Continues only if this mission has a row with this savename uploaded by this user, so a
        // user can remove only their own attachments.
        String chk = "select savename from "+fjndtab+" where parentid='"+quoteSqlText(missionid)+"'"
        			 +" and savename='"+quoteSqlText(savename)+"' and userid="+IncString.formatInt(userid);
        if (querySingleData(chk)==null) return;
        File f = new File(savepath, savename);
        // The database row is removed only after File.delete succeeds; if the file cannot be
        // deleted the row stays and still appears in the list.
        if (f.delete()){
            // The user id is not repeated in this delete because the check above already tied the
            // savename to this user.
            String sql = "delete from "+fjndtab+" where parentid=?"
            			 +" and savename=?";
            String[] v ={ missionid, savename };
            ExecSql(sql,v);
        }
    }
	/**
	 * 再次督办
	 * @param ids String
	 * @param id String
	 * @param dubanTitle String
	 */
	public void againduban(String ids,String id ,String dubanTitle){
		// ids is a comma list of user ids to supervise again; id is the dubanAndmission row. The
		// rows from getdubanUserId are [superintendUserid, duban id, missionid, topic title], and
		// at least one must exist because row 0 supplies the suffix and mission id.
		String sql = "";
		String[][] userids = getdubanUserId(id);
		String[] lsid = Md5.split(ids,",");
		String dubanidss = ",";
		String taskyear = getTaskYear(userids[0][2]);
		int state = 1;
		// state starts at 1 for every target user and drops to 0 when that user already has a
		// duban row under this topic.
		for(int j=0;j<lsid.length;j++){
			state = 1;
			for (int i=0;i<userids.length;i++){
				if(lsid[j].equals(userids[i][0])){
					state = 0;
					// An existing row is reopened: askType goes back to 1 and addTime becomes
					// today, so it shows again as open.
					sql = "update "+tab.get("duban_"+taskyear,"runoffice")
								+" set asktype='1' ,addTime='"+currdate+"' where id ='"+userids[i][1]+"'";
					ExecSql(sql);
					// The topic title is rewritten on every match, which is harmless because the
					// value is the same each time.
					sql = "update "+tab.get("dubanAndmission","runoffice")
					     +" set dubanName='"+quoteSqlText(dubanTitle)+"' where id='"+id+"'";
					ExecSql(sql);
				}
			}
			// A user without a row gets a new duban row, and its id is appended to the topic's
			// list.
			if(state==1){
				int f_duid = getId("duban_"+taskyear);
				sql = "insert into "+tab.get("duban_"+taskyear,"runoffice")
							+" (id,superintendUserid,askType,missionId,addTime,askid)"
							+" values('"+f_duid+"','"+lsid[j]+"','1','"+userids[0][2]+"','"+currdate+"',0)";
				ExecSql(sql);
				sql = "select dubanid,missionid from "+tab.get("dubanAndmission","runoffice")
					  +" where id='"+id+"'";
				// The stored list already ends with a comma, so appending the id plus "," keeps
				// the format: ",3,5," and new id 8 give ",3,5,8,".
				String[] ids11 = queryLine(sql);
				sql = "update "+tab.get("dubanAndmission","runoffice")
					 +" set dubanName='"+quoteSqlText(dubanTitle)+"',dubanid='"+ids11[0]+f_duid+",'"
					 +" where id='"+id+"'";
				ExecSql(sql);
			}
		}
	}

		/**
		 * 再次督办任务添加督办人关联
		 * @param missionid String
		 * @param PersonUserid String
		 */
		public void superintendTask(String missionid,String PersonUserid,int askType,String dubanid){
			// Assigns PersonUserid and askType to one duban row and marks it valid; validity '1'
			// is what stops deleteDuban from removing a topic.
			String taskyear = getTaskYear(missionid);
			String sql = "update "+tab.get("duban_"+taskyear,"runoffice")
						 +" set validity='1' , "
						 +"PersonUserid='" + PersonUserid + "',"
						 +"askType='"+askType+"' where id='"+dubanid+"'";
			ExecSql(sql);
		}
		/**
		 * 向指定的督办表插入督办人
		 * @param taskyear String
		 * @param superuserid String
		 * @param missionid String
		 * @return int
		 */
		public int addDuban_year(String taskyear,String superuserid,String missionid,int askType){
			// The id comes from getId (current max plus one), and askid 0 fills the last column of
			// the table's composite key. The id is returned so callers can add it to a topic's
			// list.
			int id1 = getId("duban_"+taskyear);
			String sql = "insert into "+tab.get("duban_"+taskyear,"runoffice")
							+" (id,superintendUserid,askType,missionId,addTime,askid)"
							+" values('"+id1+"','"+superuserid+"','"+askType+"','"+missionid+"','"+currdate+"',0)";
			ExecSql(sql);
			return id1;
		}
		/**
		 * 创建督办任务
		 * @param missionid String
		 * @param superintendUserid String
		 */
		public void createsuperintend(String missionid,String superintendUserid,String dubanname){
				// One duban row is created per comma-separated user id, each with askType 1
				// (open).
				String[] ids = Md5.split(superintendUserid,",");
				String taskyear = getTaskYear(missionid);
				// Makes sure the mission's suffix tables exist before the inserts.
				createTable(taskyear);
					String dubanid = "";
					for (int i = 0; i < ids.length; i++) {
						// Collects ids as ",a,b"; the insert below appends the closing comma,
						// storing ",a,b,", the form later read through IN(-1…-1) and LIKE
						// '%,id,%'.
						dubanid += "," + addDuban_year(taskyear, ids[i],
								missionid, 1);
					}
				// dubanTime is currdate and currTime joined by a space; getdubaListAll sorts
				// topics on it, newest first.
				String sql = "insert into "
						+ tab.get("dubanAndmission", "runoffice")
						+ " (id,missionId,dubanid,dubanName,dubanTime)"
						+ " values('"
						+ getId("dubanAndmission")
						+ "','"
						+ quoteSqlText(missionid)
						+ "','"
						+ dubanid + ",'" + ",'" + quoteSqlText(dubanname) + "','"
						+ currdate + " " + currTime + "')";
				ExecSql(sql);
		}
		
		/**
		 * 获取tableName表的下一个可用id（最大id加1）
		 * @param tablename String
		 * @return int
		 */
		public int getId(String tablename) {
			// Returns the table's max(id) plus one. An empty table gives a null max, which returns
			// 1; a max below 1 is raised to 1 first, so a max of 0 returns 2.
			String lsname = tablename;
			String sql = "select max(id) from " + tab.get(lsname,"runoffice");
			String[] id = queryLine(sql);
			if (id == null) return 1;
			if (id[0] == null) return 1;
			int lsid = IncString.formatInt(id[0]);
			if (lsid < 1) {
				lsid = 1;
			}
			return lsid + 1;
		}

	/**
	 * 根据用户id获取督办信息列表
	 * @param currpage int
	 * @param userId_sess int
	 * @param missionid String
	 * @param asktype String
	 * @return String
	 */
		public String superintendList(int currpage,int userId_sess,String missionid,String asktype) {
			// asktype "4" lists answered rows whose superintendUserid text contains the user id.
			// Any other value lists open rows (askType below '4', compared as text) for the
			// mission; for users whose role is not "E" it also hides the rows they already
			// answered in dubanadvice_.
			String taskyear = getTaskYear(missionid);
			if (currpage<1){
				currpage = 1;
			}
			StringBuffer szHTML = new StringBuffer();
			String sql = "";
			if (asktype.equals("4")){
				sql = "select id,addTime,askType,backTime from "+tab.get("duban_"+taskyear,"runoffice")
							 +" where  askType='4'"
							 +" and superintendUserid like'%"+userId_sess+"%' and  missionId='"+missionid+"'";
				
			}else{
				sql = "select id,addTime,askType,backTime from "+tab.get("duban_"+taskyear,"runoffice")
				 		 +" where  askType<'4'"
				         +" and missionId='"+missionid+"'";
				String role = getRole(missionid,userId_sess+"");
				if(!role.equals("E")){
					sql += " and id not in(select id from dubanadvice_"+taskyear+" where missionId='"+missionid+"' and askid='"+userId_sess+"')";
				}
			}
			// missionMsg supplies the task name and type shown in every row, since all rows belong
			// to the same mission.
			String[][] msg = queryRowAndCol(sql);
			sql = "select Name,mtype,joinIds from "+tab.get("mission","runoffice")
				 +" where ID='" + missionid + "'";
			String[] missionMsg = queryLine(sql);
			String roleName = ""; 
			String role = "";
			// An empty list returns "" with no table at all.
			if (msg.length == 0){
				return "";
			}else{
				// Ten rows per page, and PageCount is the ceiling of len/10: len 25 → 2+1 = 3; len
				// 20 → 3, then reduced to 2 because 20%10 is 0. currpage is clamped to PageCount,
				// and the rows shown are begin=(currpage-1)*10 up to min(begin+10, len).
				int Count = 10;
				int len = msg.length;              
				int PageCount = len/Count+1;
				if(len%Count==0) PageCount--;
				if(currpage>PageCount){
					currpage = PageCount;
				}
				int begin = (currpage-1)*Count;
				int end = begin + Count;
				if (end>len)  end = len;
				szHTML.append("<table nowrap border=\"0\" cellpadding=\"0\""
						 +" cellspacing=\"0\" width=\"600\" bordercolordark=\"#FFFFFF\""
						 +" bordercolorlight=\"#000000\" align=\"center\">");
				szHTML.append("<tr><td colspan=5 align='left'><font style='font-size:13px'>总共有"+len+"条督办信息</font></td>"
						 +"<td align='right' colspan=2><font style='font-size:13px'>共"+PageCount+"页"
						 +" 当前第"+currpage+"页</font> "
						 +"</td></tr></table>");
				szHTML.append("<table border='0' cellpadding='2' cellspacing='1'"
						 +" bgcolor='buttonface' align='center' width='600px' >");
				szHTML.append("<tr><td nowrap class='bgcolor2' width=''"
					     +"align='center'><font style='font-size:12px'"
					     +"color='#000000'>督办主题</font></td>"
					     +"<td nowrap class='bgcolor2' width=''"
						+"align='center'><font style='font-size:12px'"
						+"color='#000000'>督办任务</font></td>"
						+"<td nowrap class='bgcolor2' width=''"
						+"align='center'><font style='font-size:12px'"
						+"color='#000000'>任务类型</font></td>"
						+"<td nowrap class='bgcolor2' width=''"
						+"align='center'><font style='font-size:12px'"
						+"color='#000000'>督办下达时间</font></td>");
				if (asktype.equals("4")){
					szHTML.append("<td nowrap class='bgcolor2' width=''"
								 +"align='center'><font style='font-size:12px'"
								 +"color='#000000'>督办回复时间</font></td>");
				}
				if (asktype.equals("1")){
					szHTML.append("<td nowrap class='bgcolor2' width=''"
								 +"align='center'><font style='font-size:12px'"
								 +"color='#000000'>督办状态</font></td>");
				}
				szHTML.append("</tr>");
				
				// Type names are looked up by the mission's mtype, used as a string key; negative
				// or unparsable values fall back to key "0".
				MyHash typehash = new MissionType(pool).getMissionTypePro();
				for(int i=begin;i<end;i++){
					int index1 = IncString.formatInt(missionMsg[1]);
					if (index1 < 0)index1 = 0;
					// Each row's title comes from the topic whose id list contains this duban id.
					String dubantitle = getdubanTitle(msg[i][0]);
					szHTML.append("<tr><td  class='bgcolor3' valign='top'>"
								 +"<font style='font-size:12px'>"
								 +"<a href='requestMsg.jsp?f_type="+asktype+"&role="+role+"&id="+msg[i][0]+"&missionid="+missionid+"&f_userid="+userId_sess+"&page1="+currpage+"'>"+dubantitle+"</a>"
								 +"</font></td>"
							     +"<td  class='bgcolor3' valign='top'>"
								 +"<font style='font-size:12px'>"+missionMsg[0]+"</font></td>");
					szHTML.append("<td  class='bgcolor3' valign='top'>"
							 +"<font style='font-size:12px'>"
							 +typehash.get(index1+"")
							 +"</font></td>");
					szHTML.append("<td  nowrap class='bgcolor3' valign='top'>"
								 +"<font style='font-size:12px'>"+formatDate(msg[i][1])
								 +"</font></td>");
					if (asktype.equals("4")){
						szHTML.append("<td nowrap class='bgcolor3' valign='top'><font style='font-size:12px'>"+formatDate(msg[i][3])+"</font></td>");
					}
					if (asktype.equals("1")){
						String askTypes = "负责人督办";
						// For the open list, askType 2 is labelled as a reply from the main
						// handler, and anything else as supervision by the responsible person.
						if (msg[i][2].trim().equals("2")) askTypes = "主办人回复";
						szHTML.append("<td  nowrap class='bgcolor3' valign='top'>"
								 +"<font style='font-size:12px'>"+askTypes+"</font></td>");
					}
					szHTML.append("</tr>");
				}
				szHTML.append("</table>");
				//下一页操作
				if (PageCount>1) {
					szHTML.append("<table border='0' cellpadding='0' cellspacing='0' width='600' align='center'>"+
									"<tr><td align='right'>");
					if (currpage>1) {
						int n=currpage;
						szHTML.append("<input type='button'  name='back' value='上一页' class='login'" +
								" onClick=javascript:nextpage('"+(--n)+"')>");
					}
					if (currpage<PageCount) {
						szHTML.append("<input type='button' value='下一页' name='next'" +
								" class='login' onClick=javascript:nextpage('"+(++currpage)+"')>");
					}
					szHTML.append("<font style='font-size:13px'>跳转到 <input type=text size='2' name=goPage style='height:16px'/> 页</font> " +
						   " <input type=button  class='login' name=forward value='转 到' onClick='javascript:submit2("+PageCount+")'></td>"+
						   "</tr>"+
						   "</table>");
				}
			}
			return szHTML.toString();
		}

		/**
		 * yyyy-MM-dd格式化成yyyy年MM月dd日
		 * @param date String
		 * @return String
		 */
		public String formatDate(String date){
			// Needs at least three '-'-separated parts: yyyy-mm-dd becomes yyyy年mm月dd日, and null
			// or text without '-' gives "".
			if (date==null) return "";
			if (date.indexOf("-")==-1)return "";
			String[] s = Md5.split(date,"-");
			
			if(s.length<3) return "";
			return s[0]+"年"+s[1]+"月"+s[2]+"日";
		}
		/**
		 * 根据用户id和年份获取督办列表的xml
		 * @param userid String
		 * @param s_year String
		 * @return String
		 */
		public String getdubanXML(String userid,String s_year){
			// Builds a root element, then one funcList per mission type from MissionType, each
			// filled by getTypeXml for this user and year.
			StringBuffer returnXML = new StringBuffer();
			returnXML.append("<?xml version='1.0'?><root Name='"+MissionCons.appName+"' URL='javascript:addMissionType();'>");
			String[][] types = new MissionType(pool).getMissionTypeList();
			for(int j=0;j<types.length;j++){
				String typeid = types[j][0];
				String typename = types[j][1];
				returnXML.append(getTypeXml(IncString.formatInt(userid),typename,typeid,s_year));
			}
			returnXML.append("</root>");
			return returnXML.toString();
		}
		
		public String getTypeXml(int userid,String typename,String typeid,String s_year){
			StringBuffer returnXML = new StringBuffer();
			String sql = null;
			// Passing the year through formatInt lets it sit unquoted in the SQL as a number.
			s_year = String.valueOf(IncString.formatInt(s_year));
			// With a user id above 10000, the branch lists top-level tasks (supertask -1) of this
			// type and year where the user is the principal, or that have a child task naming the
			// user as principaluser, zbrid or an entry ",id," in rolelist. Otherwise it lists the
			// principal departments of top-level tasks, ordered by tabindex.
			if (userid > 10000) {
				sql = "select id,taskname from MissionTask where  supertask=-1 and mtype="
					+ typeid
					+ " and nd="
					+ s_year
					+ " and (id in("
					+ " SELECT distinct supertask"
					+ " FROM MissionTask"
					+ " where "
					+ " supertask!=-1 "
					+ " and mtype="
					+ typeid
					+ " and nd="
					+ s_year
					+ " and("
					+ " principaluser="
					+ userid
					+ " or zbrid="
					+ userid
					+ " or rolelist like '%," + userid + ",%'"
					+ " )) or principaluser=" + userid + "" + " ) ";
			} else {
				sql = "select id,name from "+tab.get("deptinfo","RunAdmin")
				+ " where id in("
				+ "select distinct principaldept from MissionTask"
				+ " where supertask=-1"
				+ " and mtype=" + typeid + " and nd=" + s_year + ")"
				+ " order by tabindex";	
			}
			
			returnXML.append("<funcList Name='"+typename+"' id='1' URL='javascript:showTaskList("+typeid+");'>");
		    String[][] value = null;
			// This is a string suffix test: with f_deptTaskid 2, type ids "2" and "12" both skip
			// the query, so value stays null and the 处室 group is left out.
			if(adminFlag == 0 && typeid.endsWith(String.valueOf(f_deptTaskid))){
				
			}else{
				value = queryRowAndCol(sql);
			}
			int len = 0;
			if(value!=null){
				len = value.length;
				if(len>0){
					//按处室分组
					returnXML.append("<funcList Name='处室' id='1' URL='javascript:void(0)'>");
					for(int i=0;i<len;i++){
						String id = value[i][0];
						String name = value[i][1];
						returnXML.append("<func Name='"+name+"'  id='"+id+"' URL='javascript:shwodeptTaskList("+typeid+","+id+")'/>");
					}
					returnXML.append("</funcList>");
				}
			}
			
			//按月分组
			sql = "select distinct ("+Constants.substr+"(enddate,6,2))  as month"
				+" from missiontask"
				+" where  mtype="+typeid
				+" and nd="+s_year
				+" and (enddate is not null or enddate<>'')"
				+" order by month";
			value = queryRowAndCol(sql);
			if(value!=null){
				len = value.length;
				if(len>0){
					returnXML.append("<funcList Name='月份' id='1' URL='javascript:void(0)'>");
					for(int i=0;i<len;i++){
						int month = IncString.formatInt(value[i][0]);
						// Months that parse to 0 or below are not listed.
						if(month>0){
							returnXML.append("<func Name='"+month+"月'  id='month_"+month+"' URL='javascript:shwoMonthTaskList("+typeid+","+month+")'/>");
						}
					}
					returnXML.append("</funcList>");
				}
			}
			
			// Closes the per-type funcList opened before the department group.
			returnXML.append("</funcList>");
			return returnXML.toString();
		}
		
		/**
		 * 从ids中获取第一个type类型的id
		 * @param ids String
		 * @param type String
		 * @return String
		 */
		public String getTaskMainDept(String ids,String type){
			// Returns the id after the first '-' of the first comma-separated entry that starts
			// with type: ",E-12,D-30," with "E" → "12". Input without a comma, or a type longer
			// than one character, gives "".
			if(ids==null) return "";
			if(ids.indexOf(",")==-1) return "";
			String[] tempid =Md5.split(ids,",");
			ids="";
			if(type.length()==1){
				for(int i=0;i<tempid.length;i++){
					// startsWith also accepts two-letter prefixes that begin with type, so "E"
					// matches an "EA-5" entry and returns "5".
					if(tempid[i].startsWith(type)) {
						String[] lstmep = Md5.split(tempid[i],"-");
						return lstmep[1];
					}
				}
			}
			return "";
		}
		
		/**
		 * 根据deptid取得单位名称
		 * @param deptId String
		 * @return String
		 */
		public String getDeptName(String deptId){
			// deptId is placed unquoted in the SQL, so it is expected to be numeric text.
			String sql = "select Name from "+tab.get("DeptInfo","runadmin")
						 +" where id="+deptId;
			String[] msgd = queryLine(sql);
			// A missing department yields the literal text 单位不存在 rather than null or "".
			if( msgd == null || msgd[0] == null ) return "单位不存在";
			return msgd[0];
		}
		
		/**
		 * 根据任务id获取督办主题列表名称
		 * @param userId_sess int
		 * @param missionid String
		 * @return String
		 */
		public String getdubaListAll(int userId_sess,String missionid) {
			String taskyear = getTaskYear(missionid);
			StringBuffer szHTML = new StringBuffer();
			String sql = "";
				// Lists all topics of the mission, newest dubanTime first.
				sql = "select id,dubanName,missionid,dubanid from "+tab.get("dubanAndmission","runoffice")
				 +" where missionId='"+missionid+"' order by dubanTime desc";
			
			String[][] msg = queryRowAndCol(sql);
			if(msg==null){
				msg = new String[0][0];
			}
			szHTML.append("<table border='0' cellpadding='2' cellspacing='1'"
						 +" bgcolor='buttonface' align='' width='450' style='border: 1 solid #000000'>");
			szHTML.append("<tr><td nowrap class='bgcolor2' width='5%'"
					     +"align='center'><font style='font-size:12px'"
					     +" color='#000000'>序号</font></td>"
					     +"<td nowrap class='bgcolor2' width='75%'"
						+" align='center'><font style='font-size:12px'"
						+"   color='#000000'>督办主题</font></td>"
						+"<td nowrap class='bgcolor2' width='10%'"
						+" align='center'><font style='font-size:12px'"
						+"   color='#000000'>&nbsp;</font></td>"
						+"<td nowrap class='bgcolor2' width='10%'"
						+" align='center'><font style='font-size:12px'"
						+"   color='#000000' >&nbsp;</font></td>"
						+"</tr>");

			for(int i=0;i<msg.length;i++){
				// A null id list becomes ",0,", so the IN clause still reads -1,0,-1 and stays
				// valid.
				if(msg[i][3]==null)msg[i][3] = ",0,";
				sql = "select count(id) from "+tab.get("duban_"+taskyear,"runoffice")
							 +" where askType='4' and id in(-1"+msg[i][3]+"-1)";
				String[] counts= queryLine(sql);
				int count1 = IncString.formatInt(counts[0]);
				String href1 = "<font style='font-size:12px'>"+msg[i][1]+"</font>";
				if(count1>0){
				href1 = "<a href='dubanList.jsp?id="+msg[i][0]+"&missionid="+msg[i][2]+"'>"
							 +"<font style='font-size:12px' color='red'>"
							 +msg[i][1]
							 +"</font></a>";
				}
				szHTML.append("<tr><td  class='bgcolor3' align='center'>"
								 +"<font style='font-size:12px'>"
								 +(i+1)
								 +"</font></td>"
							     +"<td  class='bgcolor3' align='center'>"
							     +href1
								 +"</td>");
							    
				// The edit and delete links pass the topic id and mission id to the client-side
				// changeduban/delduban functions.
				szHTML.append("<td  nowrap class='bgcolor3' align='center'>"
								 +"<font style='font-size:12px'><a href='javascript:changeduban("+msg[i][0]+","+msg[i][2]+")'>修 改</a></font></td>");
				szHTML.append("<td  nowrap class='bgcolor3' align='center'>"
						 +"<font style='font-size:12px'><a href='javascript:delduban("+msg[i][0]+","+msg[i][2]+")'>删 除</a></font></td>");
				szHTML.append("</tr>");
			}
			szHTML.append("</table>");
				szHTML.append("<br><table border='0' cellpadding='2' cellspacing='1'" 
						  +"  align='' width='300' >");
			szHTML.append("<tr><td  class='bgcolor3' align='center'>"
						 +"<input type='button' value='新建督办' name='new' class='loginlong' onClick='javascript:Doadd()'>");
			szHTML.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
						 +"</td></tr></table>");
			
			return szHTML.toString();
		}
		/**
		 * 获取任务的督办情况列表
		 * @param currpage int
		 * @param missionid String
		 * @param dubanid String
		 * @return String
		 */
		public String getDubanBackList(int currpage,String missionid,String dubanid){
			String taskyear = getTaskYear(missionid);
			if (currpage<1){
				currpage = 1;
			}
			StringBuffer szHTML = new StringBuffer();
			// Here dubanid is the dubanAndmission row id; its stored list ",a,b," is wrapped as
			// IN(-1,a,b,-1).
			String sql = "select dubanid from "+tab.get("dubanAndmission","runoffice")+" where id='"+dubanid+"'";
			String[] ids = queryLine(sql);
			sql = "select superintendUserid,addTime,backTime,id from "+tab.get("duban_"+taskyear,"runoffice")
						 +" where askType='4' and id in(-1"+ids[0]+"-1)  order by backTime desc";
			String[][] msg = queryRowAndCol(sql);
			sql = "select Name,mtype,joinIds from "+tab.get("mission","runoffice")
				 +" where ID='" + missionid + "'";
			String[] missionMsg = queryLine(sql);
			// Paging works as in superintendList, with one extra case. With no rows, PageCount
			// comes out 0, currpage clamps to 0 and begin to -10, so begin and end are reset to 0
			// below to skip the loop.
			int Count = 10;
			int len = msg.length;              
			int PageCount = len/Count+1;
			if(len%Count==0) PageCount--;
			if(currpage>PageCount){
				currpage = PageCount;
			}
			int begin = (currpage-1)*Count;
			int end = begin + Count;
			if (end>len)  end = len;
			if(msg.length==0){
				begin = 0;
				end = 0;
			}
			szHTML.append("<center><font style='font-size:13px'>["
							 +missionMsg[0]
							 +"]督办反馈信息列表</font>"
							 +"</center>");
			szHTML.append("<table nowrap border=\"0\" cellpadding=\"0\""
						 +" cellspacing=\"0\" width=\"600\" bordercolordark=\"#FFFFFF\""
						 +" bordercolorlight=\"#000000\" align=\"center\">");
			szHTML.append("<tr><td  align='left' nowrap><font style='font-size:13px'>总共有"+len+"条信息</font></td>"
					     +"<td align='right'><font style='font-size:13px'>共"+PageCount+"页"
						 +" 当前第"+currpage+"页</font> "
						 +"</td></tr></table>");
			szHTML.append("<table border='0' cellpadding='2' cellspacing='1'"
					         +" bgcolor='buttonface' align='center' width='600px' >");
			szHTML.append("<tr><td nowrap class='bgcolor2' width='5%'"
					     +"align='center'><font style='font-size:12px'"
					     +"color='#000000'>序号</font></td>"
					     +"<td nowrap class='bgcolor2' width=''"
						+"align='center'><font style='font-size:12px'"
						+"color='#000000'>反馈部门</font></td>"
						+"<td nowrap class='bgcolor2' width=''"
						+"align='center'><font style='font-size:12px'"
						+"color='#000000'>担当角色</font></td>"
						+"<td nowrap class='bgcolor2' width=''"
						+"align='center'><font style='font-size:12px'"
						+"color='#000000'>督办下达时间</font></td>"
						+"<td nowrap class='bgcolor2' width=''"
						+"align='center'><font style='font-size:12px'"
						+"color='#000000'>督办回复时间</font></td>"
						+"<td nowrap class='bgcolor2' width=''"
						+"align='center'><font style='font-size:12px'"
						+"color='#000000'>&nbsp;</font></td>"
						+"</tr>");
			
			for(int i=begin;i<end;i++){
				// The name column comes from MissionManager.getNameList, given the supervised user
				// id with a ",BA-BA-" prefix and type "BA".
				String name11 = miss.getNameList(",BA-BA-"+msg[i][0],"BA",-1);
				// Every row is labelled 负 责 with role E, whatever the user's actual role.
				String roleName = "负 责"; 
				String role = "E";
				szHTML.append("<tr><td  class='bgcolor3' valign='top' align='center'>"
								 +"<font style='font-size:12px'>"
								 +(i+1)
								 +"</font></td>"
							     +"<td  class='bgcolor3' valign='top' align='center'>"
								 +"<font style='font-size:12px'>"
								 +name11
								 +"</font></td>");
				szHTML.append("<td  class='bgcolor3' valign='top' align='center'>"
						     +"<font style='font-size:12px'>"
						     +roleName
						     +"</font></td>");
				szHTML.append("<td  class='bgcolor3' valign='top' align='center'>"
							 +"<font style='font-size:12px'>"+formatDate(msg[i][1])
							 +"</font></td>");
				szHTML.append("<td  class='bgcolor3' valign='top' align='center'>"
							 +"<font style='font-size:12px'>"+formatDate(msg[i][2])
							 +"</font></td>");
				szHTML.append("<td  class='bgcolor3' valign='top' align='center'>"
							 +"<font style='font-size:12px'>"
							 +"<a href='requestMsg.jsp?look=1&f_type=4&role="+role+"&id="+msg[i][3]+"&dubanid="+dubanid+"&missionid="+missionid+"&page1="+currpage+"'>查 看</a>"
							 +"</font></td>");
				szHTML.append("</tr>");
			}
			// The "supervise again" button is added even when the list is empty, and it passes the
			// mission and topic ids to againDuban.
			szHTML.append("<tr><td  class='bgcolor3' colspan='6' align='right'>"
						 +"<input type='button' value='再次督办' name='new' class='loginlong' onClick='javascript:againDuban("+missionid+","+dubanid+")'>"
						 +"</td></tr></table>");
			//下一页操作
			if (PageCount>1) {
				szHTML.append("<table border='0' cellpadding='0' cellspacing='0' width='600' align='center'>"+
								"<tr><td align='right'>");
				if (currpage>1) {
					int n=currpage;
					szHTML.append("<input type='button'  name='back' value='上一页' class='login'" +
							" onClick=javascript:nextpage('"+(--n)+"')>");
				}
				if (currpage<PageCount) {
					szHTML.append("<input type='button' value='下一页' name='next'" +
							" class='login' onClick=javascript:nextpage('"+(++currpage)+"')>");
				}
				szHTML.append("<font style='font-size:13px'>跳转到 <input type=text size='2' name=goPage style='height:16px'/> 页</font> " +
					   " <input type=button  class='login' name=forward value='转 到' onClick='javascript:submit2("+PageCount+")'></td>"+
					   "</tr>"+
					   "</table>");
			}
			return szHTML.toString();
		}
		/**
		 * 督办统计分析
		 * @param deptid String
		 * @param typeid String
		 * @param nd String
		 * @param missionid String
		 * @param UserId int
		 * @return String
		 */
		public String getdubanInfo(String deptid,String typeid,String nd,String missionid,int UserId){
			// Reports answered rows (askType 4 or 9) from duban_<nd> joined to their missions.
			// Each filter applies only when its argument is non-empty, and a missionid filter also
			// switches on the manager check.
			StringBuffer szHTML = new StringBuffer();
			boolean managerOfDeptid = false;
			nd = String.valueOf(IncString.formatInt(nd));
			String sql = "select mis.name,db.superintendUserid,db.addTime,db.backTime,db.id,db.missionid "
				 +",db.TaskEvolve,db.TaskQuestion,db.description"
				 +",mis.ENDTIME,db.askId,mis.joinids"
				 +" from mission mis,duban_"+nd+" db"
				 +" where mis.id=db.missionid and (db.asktype=4 or db.asktype=9)";
				 if(missionid.length()>0){
					 sql += " and mis.id="+IncString.formatInt(missionid);
					 managerOfDeptid = true;
				 }
				 if(typeid.length()>0){
					 sql += " and mis.mtype="+IncString.formatInt(typeid);
				 }
				 if(deptid.length()>0){
					 sql += " and mis.joinids like '%,E-"+quoteSqlText(deptid)+",%'";
				 }
			 sql += " order by mis.id,db.backTime";
			String[][] msg = null;
			// If the year's table does not exist, the result is an empty array instead of a
			// failing query.
			if(ifExistsTab("duban_"+nd+"")){
				msg=queryRowAndCol(sql);
			}else{
				msg = new String[0][0];
			}
			 
			 int len = msg.length;
			 // When a specific mission has no rows, the user counts as manager if their department
			 // is the main (",E-dept,") unit of that mission, so the write button still appears.
			 if(len==0 && missionid.length()>0){
				 UserInfo userInfo = new UserInfo(pool);
				 String dept_id = userInfo.getDeptID(UserId);
				 sql = "select id from mission where joinids like '%,E-"+dept_id+",%'"
					 +" and id="+IncString.formatInt(missionid);
				 managerOfDeptid = querySingleData(sql)!=null;
			 }
			
			szHTML
					.append(""
							+ "<table border='0' cellpadding='2' cellspacing='1' bgcolor='buttonface' style='border:1px solid #000000' align='center' width='750px' >\r\n");
			szHTML
					.append("<tr>\r\n"
							+ "<td nowrap class='bgcolor2' width='' align='center'><font style='font-size:12px'"
							+ "color='#000000'>月份</font></td>\r\n");
			if(missionid.length()==0){
				szHTML
					.append(
							"<td nowrap class='bgcolor2' width='' align='center'><font style='font-size:12px'"
							+ "color='#000000'>任务名称</font></td>\r\n"
					);
			}
			szHTML.append("<td nowrap class='bgcolor2' width='' align='center'><font style='font-size:12px'"
								+ "color='#000000'>进展情况</font></td>\r\n"
								+ "<td nowrap class='bgcolor2' width='' align='center'><font style='font-size:12px'"
								+ "color='#000000'>存在问题</font></td>\r\n"
								+ "<td nowrap class='bgcolor2' width='' align='center'><font style='font-size:12px'"
								+ "color='#000000'>备注</font></td>\r\n"
								+ "<td nowrap class='bgcolor2' width='' align='center'><font style='font-size:12px'"
								+ "color='#000000'>办理期限</font></td>\r\n"
								+ "</tr>\r\n");
			for (int i = 0; i < len; i++) {
				String title = msg[i][0];
				String EUserid = msg[i][1];
				String addTime = msg[i][2];
				String backTime = msg[i][3];
				String dubanid = msg[i][4];
				String tmissionid = msg[i][5];
				String TaskEvolve = msg[i][6];
				String TaskQuestion = msg[i][7];
				String description = msg[i][8];
				String ENDTIME = msg[i][9];
				// Updated before the backTime check, so rows skipped below still change f_askId.
				f_askId = msg[i][10];
				// With rows present, the check runs once, on the first row: the user's department
				// must be the mission's main unit and the user must be that department's head
				// (getDempMain). Only then are checkboxes and edit links shown.
				if(managerOfDeptid && i==0){
					UserInfo userInfo = new UserInfo(pool);
					String dept_id = userInfo.getDeptID(UserId);
					managerOfDeptid = msg[i][11].indexOf(",E-"+dept_id+",")!=-1;
					if(managerOfDeptid){
						String	userid = userInfo.getDempMain(dept_id);
						managerOfDeptid = userid.equals(""+UserId);
					}
				}
				String name11 = "";
				String roleName = "负 责";
				String role = "E";
				// Rows without a reply time are skipped entirely.
				if (backTime == null||backTime.equals(""))continue;
				// The month is the second '-' part of backTime, with 0 as the fallback.
				int month = IncString.formatNull(Md5.split(backTime,"-")[1],0);
				if(managerOfDeptid){
					szHTML.append("<tr><td  class='bgcolor3' valign='top' align='center' nowrap>" +
							"<font style='font-size:12px'>" +
							" <input type='checkbox' id='dubanid' name='dubanid' value='"+dubanid+"'>" +
							"<a href='javascript:goedit("+dubanid+")'>"+month+"月</a></font></td>\r\n");
				}else{
					szHTML.append("<tr><td  class='bgcolor3' valign='top' align='center' nowrap>" +
							"<font style='font-size:12px'>" +month +"月</font></td>\r\n");
				}
				if(missionid.length()==0){
					szHTML.append("<td  class='bgcolor3' valign='top' align='left' >"
						 +"<font style='font-size:12px'>"
						 + title
						 + "</font></td>\r\n");
				}
				// Escaping must come before convEnterToBr; in the other order the inserted <br>
				// tags would be escaped into visible text.
				TaskEvolve = IncString.convEnterToBr(escapeHtml(TaskEvolve));
				szHTML.append("<td  class='bgcolor3' valign='top' align='left'>"
								 +"<font style='font-size:12px'>"
								 + TaskEvolve
								 + "</font></td>\r\n"
								 + "<td  class='bgcolor3' valign='top' align='center'>"
								 + "<font style='font-size:12px'>"
								 + escapeHtml(TaskQuestion)
								 + "</font></td>\r\n"
								 + "<td  class='bgcolor3' valign='top' align='center'>"
								 + "<font style='font-size:12px'>"
								 + escapeHtml(description)
								 + "</font></td>\r\n"
								 + "<td  class='bgcolor3' valign='top' align='center'>"
								 + "<font style='font-size:12px'>"
								 + ENDTIME
								 + "</font></td>\r\n"
								 + "</tr>\r\n");
			}
			szHTML.append("</table>");
			// The write and delete buttons appear only for a user who passed the manager check.
			if(managerOfDeptid){
				szHTML.append("<br>");
				szHTML.append("<center>");
				szHTML.append("<input type='button' value='填写进展情况' class='loginlong' onclick='gowrite()'> ");
				szHTML.append(" <input type='button' value='删除进展情况' class='loginlong' onclick='delete1()'>");
				szHTML.append("</center>");
			}
			return szHTML.toString();
		}
		
		/**
		 * 根据userid获取单位名：用户名
		 * @param userid String
		 * @return String
		 */
		public String getDept_UserInfo(String userid){
			// Returns "department：user name" for the user, or "" when no matching user row is
			// found.
			String sql ="select u.name,d.name from "+tab.get("userinfo","runadmin")+" u,"+tab.get("deptinfo","runadmin")+" d "
			            +" where u.id='"+userid+"' and u.Dept_ID=d.id";
			String[] temp = queryLine(sql);
			if(temp==null || temp[0]==null) return "";
			return temp[1]+"："+temp[0];
		}
		/**
		 * 获取督办消息相关用户id
		 * @param id String
		 * @return String[][]
		 */
		public String[][] getdubanUserId(String id){
			// Reads the topic's id list, title and mission, then returns that topic's duban rows
			// as [superintendUserid, id, missionid, title]; the topic row must exist because its
			// fields are used without a check.
			String sql = "select dubanid,dubanName,missionid from "
				 +tab.get("dubanAndmission","runoffice")
				 +" where id='"+id+"'";
			String[] ids = queryLine(sql);
			String taskyear = getTaskYear(ids[2]);
			
			// The title is selected as a constant column, so every returned row carries it.
			sql = "select superintendUserid,id,missionid,'"+ids[1]+"' from "
				 +tab.get("duban_"+taskyear,"runoffice")
				 +" where id in(-1"+ids[0]+"-1)";
			return queryRowAndCol(sql);
		}
		
		/**
		 * 更改主题
		 * @param dubaiid String
		 * @param dubanTitle String
		 */
		public void changeDubanTitle(String dubaiid,String dubanTitle){
			// Both values go through quoteSqlText, so titles containing apostrophes are stored
			// intact.
			String sql = "update "+tab.get("dubanAndmission","runoffice")
						  +" set dubanName='"+quoteSqlText(dubanTitle)+"' where id='"+quoteSqlText(dubaiid)+"'";
			ExecSql(sql);
		}
		/**
		 * 创建督办信息表
		 * @param f_year String
		 */
		public synchronized void createTable(String f_year) {
			String sql = "";
			// duban_ existence is tested with isTable, the other two tables with ifExistsTab.
			// duban_ and dubanadvice_ share the same layout and the composite key (id, missionid,
			// askId).
			if (isTable(f_year)==false){
				sql = "CREATE TABLE duban_"+f_year+"("
								 +"id int ,"
								 +"missionId int  ,"
								 +"TaskEvolve varchar (1000)  ,"
								 +"TaskQuestion varchar (1000)  ,"
								 +"description varchar (4000)  ,"
								 +"superintendUserid varchar (4000)  ,"
								 +"PersonUserid varchar (2000)  ,"
								 +"askType char (1)  ,"
								 +"askId varchar (50)  ,"
								 +"addTime varchar (50)  ,"
								 +"backTime varchar (50)  ,"
								 +"validity char (1)  ,"
								 +"yb1 varchar (50)  ,"
								 +"yb2 varchar (50)  ,"
								 +"yb3 varchar (50)  ,"
								 +"yb4 varchar (50), "
								+" primary key(id,missionid,askId)"
								+") ";
				ExecSql(sql);
			}
			if (ifExistsTab("dubanadvice_"+f_year)==false){
				sql = "CREATE TABLE dubanadvice_"+f_year+"("
								 +"id int ,"
								 +"missionId int  ,"
								 +"TaskEvolve varchar (1000)  ,"
								 +"TaskQuestion varchar (1000)  ,"
								 +"description varchar (4000)  ,"
								 +"superintendUserid varchar (4000)  ,"
								 +"PersonUserid varchar (2000)  ,"
								 +"askType char (1)  ,"
								 +"askId varchar (50)  ,"
								 +"addTime varchar (50)  ,"
								 +"backTime varchar (50)  ,"
								 +"validity char (1)  ,"
								 +"yb1 varchar (50)  ,"
								 +"yb2 varchar (50)  ,"
								 +"yb3 varchar (50)  ,"
								 +"yb4 varchar (50), "
								+" primary key(id,missionid,askId)"
								+") ";
				ExecSql(sql);
			}
			if (ifExistsTab("dubanfj_"+f_year)==false){
				// The attachment table links rows to a mission through parentid and to a duban
				// through dubanid; its savename column matches the name of the file written under
				// missionfj.
				sql = "CREATE TABLE dubanfj_"+f_year+" ( "
						+ " parentid int NOT NULL , "
						+ " dubanid int NOT NULL , "
						+ " savename varchar (50)  NOT NULL , "
						+ " filename varchar (200)  NULL , "
						+ " filesize int NULL , "
						+ " userid int NOT NULL , "
						+ " flag int NULL , "
						+ " fjby1 varchar (50)  NULL , "
						+ " fjby2 varchar (100)  NULL , "
						+ " fjby3 varchar (150)  NULL , "
						+ " fjby4 varchar (200)  NULL  " + ") ";

				ExecSql(sql);
			}
		}
		/**
		 * 判断是否创建年份督办表
		 * @param year String
		 * @return boolean
		 */
		public synchronized boolean isTable(String year) {
			boolean yes = false;
			String sql = "";
			// The catalog query depends on ConfigInfo.currentDBType: type 2 reads sysobjects and
			// type 1 reads tab. Names containing the year are fetched and then compared exactly.
			if (ConfigInfo.currentDBType == 2) {
				sql = "select name from " + tab.get("sysobjects", "runoffice")
					  + " where name like '%" + year + "%'";
			}
			else if (ConfigInfo.currentDBType == 1) {
				sql = "select tname from " + tab.get("tab", "runoffice")
					  + " where tname like '%" + year + "%'";
			}
			String[][] msg = queryRowAndCol(sql);
			for (int i = 0; i < msg.length; i++) {
				// Both sides are upper-cased so the match does not depend on the case the catalog
				// stores names in; only an exact DUBAN_<year> counts, not dubanadvice_ or
				// dubanfj_.
				String s1 = msg[i][0].toUpperCase();
				String s2 = "duban_" + year;
				s2 = s2.toUpperCase();
				if (s1.equals(s2)) {
					yes = true;
					break;
				}
			}
			return yes;
		}
		
		/**
		 * 根据missionid获取要生成的年份标识
		 * @param missionid String
		 * @return String
		 */
		public String getTaskYear(String missionid){
			// Returns the mission's addTime column exactly as stored; every caller uses it
			// directly as the suffix of the duban_, dubanadvice_ and dubanfj_ table names.
			String sql = "select addTime from "+tab.get("mission","runoffice")
					  +" where id='"+quoteSqlText(missionid)+"'";
			String[] temp = queryLine(sql);
			return temp[0];
		}
		
		/**
		 * Doubles each single quote so the value can sit inside a quoted SQL literal: it's →
		 * it''s. null becomes "".
		 */
		private static String quoteSqlText(String value){
			if (value == null) return "";
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if (c == '\'') sb.append('\'');
				sb.append(c);
			}
			return sb.toString();
		}
		/**
		 * 根据missionid彻底删除督办主题
		 * @param missionid String
		 */
		public void deleteMission(String missionid){
			// The suffix must be resolved before the mission row is deleted, because getTaskYear
			// reads that row.
			String taskyear = getTaskYear(missionid);
			String sql = "delete from mission where id='"+missionid+"'";
			ExecSql(sql);
			sql = "delete from "+tab.get("dubanAndmission","runoffice")
				 +" where missionid='"+missionid+"'";
			ExecSql(sql);
			
			// The topic rows, duban rows, attachment rows and advice rows of the mission are
			// removed after the mission row itself, each from that mission's suffix tables.
			sql = "delete from "+tab.get("duban_"+taskyear,"runoffice")
				 +" where missionid='"+missionid+"'";
			ExecSql(sql);
			
			sql = "delete from "+tab.get("dubanfj_"+taskyear,"runoffice")
				 +" where parentid='"+missionid+"'";
			ExecSql(sql);
			
			sql = "delete from "+tab.get("dubanadvice_"+taskyear,"runoffice")
			 	 +" where missionid='"+missionid+"'";
			ExecSql(sql);
		}
		
		/**
		 * dubanid is the topic (dubanAndmission) id. Nothing is deleted if any of its duban rows
		 * has validity '1', i.e. was answered or assigned; otherwise the topic, its duban rows and
		 * the matching attachment rows are removed.
		 */
		public void deleteDuban(String dubanid,String missionid){
			String sql = "select dubanid,missionid from "
						 +tab.get("dubanAndmission","runoffice")
						 +" where id='"+dubanid+"'";
			String[] ids = queryLine(sql);
			String taskyear = getTaskYear(missionid);
			sql = "select count(id) from "+tab.get("duban_"+taskyear,"runoffice")
				 +" where  validity='1' and id in(-1"+ids[0]+"-1)";
			String[] value = queryLine(sql);
			if(IncString.formatInt(value[0])==0){
				sql = "delete from "+tab.get("dubanAndmission","runoffice")
					 +" where id='"+dubanid+"'";
				ExecSql(sql);
				
				sql = "delete from "+tab.get("duban_"+taskyear,"runoffice")
					 +" where id in(-1"+ids[0]+"-1)";
				ExecSql(sql);
				
				sql = "delete from "+tab.get("dubanfj_"+taskyear,"runoffice")
					 +" where parentid in(-1"+ids[0]+"-1)";
				ExecSql(sql);
			}
		}
		/**
		 * Finds the first topic whose id list contains ",id,"; when no topic matches, or its name
		 * is null, it returns "".
		 */
		public String getdubanTitle(String id){
			String sql = "select dubanName from "+tab.get("dubanAndmission","runoffice")
						 +" where dubanid like '%,"+id+",%'";
			String[] temp = queryLine(sql);
			if(temp==null) return "";
			if(temp[0]==null)temp[0]="";
			return temp[0];
		}
}
