/*
 * Builds the HTML tab strip for the calendar pages as a two-row table: the first row holds one
 * image per tab and the second a 1-pixel underline cell per tab. The tab whose sign equals ename
 * is drawn with its focus image and underline, while the other tabs link to their page with
 * friendId appended. Users for whom AppointMent.isAdmin is true also see a public-calendar tab at
 * the end.
 */
package com.hr.calendar;

import com.hr.info.AppointMent;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.MyHash;

public class Menu {
	public static void main(String[] args){
		ConnectionPool.getPool();
		Menu am = new Menu();
		System.out.println(am.getHtml("","",75,10389));
	}

	/**
	 * A selected calendar tab gives calendar.jpg; otherwise it gives calendar_nofocus.jpg.
	 */
	private String getMenuImage(MyHash suffix,String ename){
		if(suffix.getB(ename)){
			return new StringBuffer().append(ename).append(".jpg").toString();
		}else{
			return new StringBuffer().append(ename).append("_nofocus.jpg").toString();
		}
	}
	/**
	 * The selected tab gets an underline image underlineWidth pixels wide; every other tab gets a
	 * 1x1 dot.
	 */
	private String getUnderlineImg(MyHash suffix,String ename,int underlineWidth){
		String str="<img src=\"img/blue_dot.jpg\" width=\"1\" height=\"1\">";
		if(suffix.getB(ename)){
			str=new StringBuffer().append("<img src=\"img/button_leftBgline.jpg\" width=\"").append(underlineWidth).append("\" height=\"1\">").toString();
		}
		return str;
	}
	//英文标识  跳转路径  中文说明  表格宽度
	public String[][] MenuArr={ {"calendar", "AppointmentIndex.jsp", "日程安排", "75"},
								{"task",     "TaskIndex.jsp",         "近期任务", "75"},
								{"note",     "NoteIndex.jsp",         "便笺",     "56"},
								{"option",   "OptionIndex.jsp",       "选项",     "56"},
								{"other",    "OtherIndex.jsp",        "他人日程", "75"}
							};
	public String getHtml(String friendId, String ename, int underlineWidth, int UserID){
		MyHash suffix = new MyHash();
		suffix.set(ename, "true");
		StringBuffer str = new StringBuffer("");
		StringBuffer bottomStr = new StringBuffer("");
		str.append("<table width=\"495\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
		str.append("<tr>");
		//---处理公开日程安排-----
		if (AppointMent.isAdmin(UserID,null)) {
			String[][] gkrc = {
									{"globalcal", "AppointmentIndex.jsp?gkflag=1", "公开日程", "75"}
								};
			// MenuArr is replaced on this instance, so the added row stays in place for later
			// calls.
			MenuArr = IncString.copyArray(MenuArr,gkrc);
		}
		for (int i = 0; i < MenuArr.length; i++) {
			String sign  = MenuArr[i][0];
			String href  = MenuArr[i][1];
			String width = MenuArr[i][3];
			// The last tab has no fixed width and keeps a link even when selected, pointing it to
			// javascript:void(0); other selected tabs are drawn as plain images.
			if(i==MenuArr.length - 1){
				if(ename != null && ename.equals(sign)){
					href = "javascript:void(0)";
				}else{
					// friendId is appended with ? or &, depending on whether href already has a
					// query; for example, AppointmentIndex.jsp?gkflag=1 becomes
					// AppointmentIndex.jsp?gkflag=1&friendId=....
					if(href.indexOf("?")==-1)
						href = new StringBuffer().append(href).append("?friendId=").append(friendId).toString();
					else
						href = new StringBuffer().append(href).append("&friendId=").append(friendId).toString();
				}
				str.append(new StringBuffer().append("<td class=\"3dimg\" valign=\"bottom\"><a href=\"")
						         .append(href).append("\"><img src=\"img/")
						         .append(getMenuImage(suffix,sign)).append("\" height=\"20\" border=\"0\" ></a></td>").toString());
			}else{
				if(ename != null && ename.equals(sign)){
					str.append(new StringBuffer().append("<td width=\"").append(width).append("\" valign=\"bottom\"><img src=\"img/")
									  .append(getMenuImage(suffix,sign)).append("\"  height=\"20\" border=\"0\"></td>  ").toString());
				}else{
					if(href.indexOf("?")==-1)
						href = new StringBuffer().append(href).append("?friendId=").append(friendId).toString();
					else
						href = new StringBuffer().append(href).append("&friendId=").append(friendId).toString();
					str.append(new StringBuffer().append("<td width=\"").append(width).append("\" valign=\"bottom\"><a href=\"").append(href).append("\"><img src=\"img/")
				    	       			   .append(getMenuImage(suffix,sign)).append("\"  height=\"20\" border=\"0\"></a></td>  ").toString());
				}
			}
			// Each tab also adds one cell to the underline row, so both rows end up with the same
			// number of cells.
			bottomStr.append(new StringBuffer().append("<td height=\"1\" background=\"img/blue_dot.jpg\">").append(getUnderlineImg(suffix,sign,underlineWidth)).append("</td>").toString());
		}
		str.append("</tr>");
		str.append("<tr>");
		str.append(bottomStr);
		str.append("</tr>");
		str.append("</table>");
		return str.toString();
	}
}
