/*
 * Builds HTML fragments and file downloads for meeting pages. Attachment and advice tables are
 * built from string matrices, the latter fetched through MeetManager. The paged meeting list pairs
 * rows from MeetManager.getInfoList with column definitions from LineDataOP. The roster document
 * lives at a fixed path built from the save path, MeetingGo and the meeting id; isExistsDoc and
 * downArriveDoc both rebuild that path.
 */
package com.hr.meeting;

import com.hr.basic.Parm;
import com.hr.util.BaseDataOP;
import com.hr.util.DownFile;
import com.hr.util.IncString;
import com.hr.util.MyHash;
import com.hr.util.d;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MeetView{
	private int userId=0;
	private Object pool;
	private int sysId=0;
	public MeetView(Object pool,int UserId_sess,int sysid){
		this.pool=pool;
		this.userId=UserId_sess;
		this.sysId=sysid;
	}
	
	/**
	 * Ampersands are replaced first so the entities added by the later replacements are not
	 * escaped a second time.
	 */
	private static String escapeHtml(String s){
		if(s==null) return s;
		return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("'","&#39;").replace("\"","&quot;");
	}
	/**
	 * 得到会议附件列表HTML
	 * */
	public static String getFjtabHTML(String[][] fjlist){
		// Each fjlist row is read as [saved name, display name, size in bytes]; only the display
		// name is escaped. The tr carries both names as attributes, and the label's downfj handler
		// climbs two parents to reach that tr.
		StringBuffer sb=new StringBuffer();
		sb.append("<table width='100%' border='0' cellspacing='0' cellpadding='0' >");
		for(int i=0;i<fjlist.length;i++){
			String savename=fjlist[i][0];
			String filename=escapeHtml(fjlist[i][1]);
			double filesize=IncString.formatDouble(fjlist[i][2],0);
			// Bytes become KB; anything under 1 KB shows as 1, larger sizes are cut, not rounded,
			// to two decimals: 1500 bytes gives 1.4648, then 146.48, then 146, then 1.46.
			filesize=filesize/1024;
			if(filesize<1) filesize=1;
			else
				filesize=(int)(filesize*100)/100.0;

			sb.append("<tr filename='"+filename+"' savename='"+savename+"' >");
			sb.append("<td width='3%'>"+(i+1)+"、</td>");
			sb.append("<td width='72%'><label onclick='downfj(this.parentElement.parentElement)' style='cursor:hand'>"+filename+"</label></td>");
			sb.append("<td width='15%' align='right'>"+filesize+"KB</td>");
			sb.append("<td width='30%' id='delEventtd' align='center'  </td>");
			sb.append("</tr>");
		}
		sb.append("</table>");
		return sb.toString();
	}
	
	public boolean isExistsDoc(int meetid){
		// The roster file is expected at the save path, then MeetingGo, then Meeting plus the id
		// plus .dat, for example Meeting42.dat for meeting 42.
		String tempdir=d.getGpkSavePath(new BaseDataOP(this.pool));
		tempdir=d.addPath(tempdir,"MeetingGo");
		File f=new File(tempdir);
		String chmddoc="Meeting"+meetid+".dat";
		String destinctFile=d.addPath(tempdir,chmddoc);
		f=new File(destinctFile);
		return f.exists();
	}
	
	public void downArriveDoc(HttpServletRequest request, HttpServletResponse response,int meetid){
		String tempdir=d.getGpkSavePath(new BaseDataOP(this.pool));
		tempdir=d.addPath(tempdir,"MeetingGo");
		File f=new File(tempdir);
		String chmddoc="Meeting"+meetid+".dat";
		String destinctFile=d.addPath(tempdir,chmddoc);
		// When the file is missing nothing is written to the response.
		boolean isExist=new File(destinctFile).exists();
		if(isExist){
			DownFile downfile=new DownFile();
			// The browser is offered the stored .dat content under a fixed .doc download name.
			downfile.downHttpFile(destinctFile,request,response,"参会人员名单.doc");
		}
	}
	
	public String getAdvicetabHTML(int meetid,int deptid){
		MeetManager op=new MeetManager(this.pool,userId,sysId);
		String[][] advicelist=op.getAdvice(meetid,deptid);
		int len=advicelist.length;
		StringBuffer sb=new StringBuffer();
		// With no advice rows the result is an empty string rather than an empty table; content is
		// escaped, the date is written as stored.
		if(len>0){
			sb.append("<table width='100%' border='0' cellspacing='1' cellpadding='1' bgcolor='#dedede'>");
			for(int i=0;i<len;i++){
				String content=advicelist[i][0];
				String adddate=advicelist[i][1];
				sb.append("<tr>");
				sb.append("<td width='3%'  bgcolor='#ffffff' valign='top'>"+(i+1)+"、</td>");
				sb.append("<td width='72%' bgcolor='#ffffff' valign='top' style='word-wrap:break-word'>"+escapeHtml(content)+"</td>");
				sb.append("<td width='20%' bgcolor='#ffffff' valign='top'>"+adddate+"</td>");
				sb.append("</tr>");
			}
			sb.append("</table>");
		}
		return sb.toString();
	}
	/**
	 * 得到会议信息列表HTML 
	 * */
	public String getInfoListHTML(int currpage,int rowcount,HttpServletRequest request){
		// viewtype comes from the request; 0 or any value outside 1 to 5 returns a plain message
		// instead of a table, and every valid value loads rows through the same getInfoList call.
		StringBuffer sb=new StringBuffer();
		MeetManager op=new MeetManager(pool,userId,sysId);
		String[][] value;
		int viewtype=Parm.getValueInt(request,"viewtype",0);
		if(viewtype==0) return "未知显示模式";
		
		value=(String[][])null;
		switch(viewtype){
		case 1: value=op.getInfoList(currpage,rowcount,request); break;
		case 2: value=op.getInfoList(currpage,rowcount,request); break;
		case 3: value=op.getInfoList(currpage,rowcount,request); break;
		case 4: value=op.getInfoList(currpage,rowcount,request); break;
		case 5: value=op.getInfoList(currpage,rowcount,request); break;
		default: return "未知显示模式";
		}
		//生成表头
		LineDataOP lineop=new LineDataOP(viewtype,this.sysId);
		// Each column definition is read as [field key, title, visible flag, width, fixed text];
		// only columns flagged "1" are drawn, and colnum counts them for the padding rows and
		// footer span.
		String[][] colarry=lineop.getFieldArry();
		int colnum=0;
		sb.append("<table width='700' border='0' cellpadding='1' cellspacing='1' class='blueborder'>\r\n");
		sb.append("<tr>\r\n");
		sb.append("<td class='leftTitleBgcolor' width='5%' >序号</td>\r\n");
		for(int i=0;i<colarry.length;i++){
			if(colarry[i][2].equals("1")){
				colnum++;
				sb.append("<td class='leftTitleBgcolor' width='"+colarry[i][3]+"'><a href=\"javascript:sortfield('"+
						colarry[i][0]+"')\">"+colarry[i][1]+"</a></td>\r\n");
			}
		}
		sb.append("</tr>\r\n");

		//------------显示内容
		int len=op.getRowSum();
		// Row and page totals are read only after getInfoList has run for this request.
		int PageCount=op.getPageSum();
		// Numbering continues across pages: page 3 with 10 rows per page starts begin at 20, and
		// the pre-increment prints 21 for the first row.
		int begin=(currpage-1)*rowcount;
		if(begin<0) begin=0;
		int end=begin+rowcount;
		if(end>len) end=len;
		int row,col;
		String gray;
		boolean waitgrouplist1=false;
		for(row=0;row<value.length;row++){
			gray="gray";
			if(row%2==0) gray="gray2";
			sb.append("<tr height='20px' title=''>\r\n");
			MyHash rowhash=lineop.getLineHashVal(value[row]);
			sb.append("<td class='"+gray+"' align='center'>"+(++begin)+"</td>\r\n");
			for(col=0;col<colarry.length;col++){
				if(colarry[col][2].equals("1")){
					// An empty fixed-text entry shows the row's own value for that field;
					// otherwise the fixed text is printed in every row.
					if(colarry[col][4].equals(""))
						sb.append("<td class='"+gray+"' >"+rowhash.get(colarry[col][0])+"</td>\r\n");
					else{
						sb.append("<td class='"+gray+"' >"+colarry[col][4]+"</td>\r\n");
					}
				}
			}
			sb.append("</tr>\r\n");
		}
		// Blank rows pad the table to rowcount so every page has the same height, keeping the
		// alternating row classes.
		for(;row<rowcount;row++){
			gray="gray";
			if(row%2==0) gray="gray2";
			sb.append("<tr height='20px'>\r\n");
			sb.append("<td class='"+gray+"' >&nbsp;</td>\r\n");
			for(col=0;col<colnum;col++){
				sb.append("<td class='"+gray+"' >&nbsp;</td>\r\n");
			}
			sb.append("</tr>\r\n");
		}
		sb.append("<tr height='23px' >\r\n");
		sb.append("<td colspan='"+(colnum+1)+"' align='center'>\r\n");
		if(len>0){
			sb.append("<font style='font-size:12px'>共"+PageCount+"页,"+len+"条信息,第"+currpage+"页</font>");
			if(currpage>1) sb.append("&nbsp;<a href='javascript:nextpage(-1)'>上一页</a>");
			// A next link appears only when there is more than one page and the current page is
			// not the last.
			if(PageCount>1 && currpage!=PageCount) sb.append("&nbsp;<a href='javascript:nextpage(1)'>下一页</a>");
		}
		sb.append("</td>\r\n");
		sb.append("</tr>\r\n");
		sb.append("</table>\r\n");

		return sb.toString();
	}

	public static void main(String[] args) throws Exception{

	}

}
