/*
 * Renders a stored page layout as absolutely positioned HTML. The user-id overload of
 * getPageContent looks up that user's layout id through dbBean and passes it to the integer
 * overload. That overload loads the layout XML, rewrites its paths with
 * ImageAdmin.ConvertStrToPath and walks each child of the root element. Each child becomes an
 * optional title bar plus an iframe, a window.open script or an image with an optional link.
 * httpPath goes to dbBean in both overloads, templFlag only in the user-id one, and text placed
 * into the markup goes through escapeHtml or escapeJs.
 */
package com.hr.info;

import com.hr.basic.Parm;
import com.hr.util.IncString;
import com.hr.util.MyXml;

import java.util.List;

import org.jdom.Element;

public class GenPage {

	/**
	 * Null until setTemplFlag is called; only the user-id lookup passes it to dbBean.
	 */
	private String templFlag = null;

	public void setTemplFlag(String flagstr) {
		this.templFlag = flagstr;
	}

	/**
	 * Root web path given to dbBean and ImageAdmin.ConvertStrToPath, and joined onto depthome
	 * image links.
	 */
	private String httpPath = "";

	public void setHttpPath(String RootHttpPath) {
		this.httpPath = RootHttpPath;
	}

	/**
	 * Replaces the five HTML-special characters with entities, so values stay inside the
	 * single-quoted attributes and text they are placed in; null becomes empty.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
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

	private static String escapeJs(String s) {
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++)
					sb.append('0');
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public String getPageContent(String userid, Object pool) throws Exception {
		String Uid = String.valueOf(userid);
		dbBean db = new dbBean(pool);
		db.setTemplFlag(this.templFlag);
		db.setHttpPath(this.httpPath);
		int id;
		// The connection is closed even when the lookup throws, and rendering then opens its own
		// dbBean.
		try {
			id = IncString.formatInt(db.getXmlDataId(Uid));
		} finally {
			db.close();
		}
		return getPageContent(id, pool);
	}

	public String getPageContent(int templeID, Object pool) throws Exception {

		String winid = "";
		int left = 0;
		int top = 0;
		int width = 0;
		int height = 0;
		String title = "";
		String src = "";
		String type = "";
		String isMin = "";
		String imglink = "";
		String border = "";
		String imgStretch = "";
		String showTitle = "";
		String colsNum = "";
		String rowsNum = "";
		String iframeheight = "";
		String resultxml = "";
		StringBuffer resulthtml = new StringBuffer();
		String imagehtml = "";
		
		String hrefType = "";// 链接方式 new:新窗口

		String resourceType = "";// 地址来源
		// :""默认路径为runPortal/design/;depthome实际路径是设计数据库的路径;temple实际路径是绝对路径

		String border_by3 = ""; // 为空时无边框
		int showmore_by4 = 0; // 新闻查看更多 0:显示;1:不显示
		int isopen_by5 = 0; // 0:普通 1:弹出静态页形式

		int zIndex = 0;

		dbBean db = new dbBean(pool);
		db.setHttpPath(httpPath);
		try {
			resultxml = db.getXmlDataByTempleID(templeID);
			// A missing layout gives empty markup; the finally still closes the connection before
			// returning.
			if (resultxml == null)
				return "";

			resultxml = ImageAdmin.ConvertStrToPath(resultxml, httpPath);
		} finally {
			db.close();
		}
		MyXml xml = new MyXml(resultxml);
		Element root = xml.rootEl;
		// Every child of the root is one window; JDOM getAttribute returns null for an absent
		// attribute, so each attribute read below must be present or getValue throws.
		List pagedives = root.getChildren();
		// 加载div
		for (int i = 0; i < pagedives.size(); i++) {
			Element pagediv = (Element) pagedives.get(i);
			winid = pagediv.getAttribute("winid").getValue();
			left = IncString.formatInt(pagediv.getAttribute("left").getValue());
			top = IncString.formatInt(pagediv.getAttribute("top").getValue());
			width = IncString.formatInt(pagediv.getAttribute("width").getValue());
			height = IncString.formatInt(pagediv.getAttribute("height").getValue());
			title = pagediv.getAttribute("title").getValue();
			src = pagediv.getAttribute("url").getValue();
			type = pagediv.getAttribute("type").getValue();
			showTitle = pagediv.getAttribute("showTitle").getValue();
			isMin = pagediv.getAttribute("isMin").getValue();
			imglink = pagediv.getAttribute("imglink").getValue();
			border = pagediv.getAttribute("border").getValue();
			imgStretch = pagediv.getAttribute("imgStretch").getValue();
			colsNum = pagediv.getAttribute("colsNum").getValue();
			rowsNum = pagediv.getAttribute("rowsNum").getValue();
			zIndex = IncString.formatInt(pagediv.getAttribute("zIndex").getValue());

			hrefType = (pagediv.getAttribute("by1")).getValue(); 
			resourceType = IncString.formatNull(pagediv.getAttribute("by2")
					.getValue());

			border_by3 = IncString.formatNull(pagediv.getAttribute("by3").getValue());

			showmore_by4 = IncString.formatNull(pagediv.getAttribute("by4").getValue(), 0);

			isopen_by5 = IncString.formatNull(pagediv.getAttribute("by5").getValue(), 0);

			String border1 = border_by3;
			IncString.formatNull(pagediv.getAttribute("by6").getValue(), 0);
			
			IncString.formatNull(pagediv.getAttribute("by7").getValue(), 0);
			
			IncString.formatNull(pagediv.getAttribute("by8").getValue());

			IncString.formatNull(pagediv.getAttribute("by9").getValue(), 1);

			String display1 = "";

			// isMin 1 hides the content div at first and lets a double click on the title bar, or
			// the title button, call min with the window id.
			if (isMin.equals("1")) {
				display1 = " display:none;";
			}

			if (showTitle.equals("1") || isMin.equals("1")) {
				// When a title bar is shown and by3 is empty, a default one-pixel border is used.
				if (border1.length() == 0) {
					border1 = "border:1 #ccceee solid;";
				}

				String ondbclick = "";

				if (isMin.equals("1")) {
					ondbclick = " ondblclick='min(" + escapeHtml(winid) + ")' ";
				}

				resulthtml
						.append("<div id='win"
								+ escapeHtml(winid)
								+ "' "
								+ ondbclick
								+ " style='border-style: outset; border-width: 1px;background-color:#dedede;z-index:"
								+ zIndex + ";overflow:hidden;width:" + width
								+ ";height:20;left:" + left + ";top:" + top
								+ ";position:absolute;cursor:default;'>");

				// title
				
				resulthtml.append("<span style='font-size:13px;color:DA3A3A;width:"
								+ (width - 24 - 2)
								+ ";padding-left:3px;overflow:hidden;word-break:keep-all;'>&nbsp;"
								+ escapeHtml(title) + "</span>");

				if (isMin.equals("1")) {
					resulthtml
							.append("<span style='width:12;border-width:0px;color:white;font-family:webdings;cursor:hand;' onclick='min("
									+ escapeHtml(winid) + ")'>2</span>"); // min
				} else {
					resulthtml
							.append("<span style='width:12;border-width:0px;color:white;font-family:webdings;' >&nbsp;</span>");
				}

				resulthtml.append("</div>");

				// The title bar takes a 20-pixel strip, so the content moves down, shrinks and
				// sits one layer higher: top 100, height 300 becomes top 120, height 280.
				top = top + 20;
				zIndex = zIndex + 1;

				height = height - 20;
			}

			iframeheight = height + "";

			if (type.equals("func")) {
				// by5 0 embeds src in an iframe inside a positioned div; any other value emits a
				// script that opens src in a new window with the same geometry.
				if (isopen_by5 == 0) {
					// List modules receive their grid size, more-link flag, window id and the
					// content size after the title-bar deduction as query parameters, joined with
					// ? or & depending on whether src already has a query.
					if (src.indexOf("infoDisplayList.jsp") >= 0) {
						if (src.indexOf("?") == -1) {
							src = src + "?";
						} else {
							src = src + "&";
						}
						src = src + "cols=" + colsNum + "&rows=" + rowsNum + "&showMore=" + showmore_by4 + "&divid=" + winid + "&divheight=" + height + "&divwidth=" + width;
					} else if (src.indexOf("modulePicNews.jsp") >= 0) {
						src = src.trim() + (src.indexOf("?") == -1 ? "?" : "&") + "imgwidth=" + width+ "&imgheight=" + height + "";
					}
					resulthtml.append("<div id='win" + escapeHtml(winid) + "_1'  style='"
							+ display1 + border1
							+ " z-index:" + zIndex
							+ ";overflow:hidden;width:"+ width + ";height:" + height
							+ ";left:" + left + ";top:" + top
							+ ";position:absolute;cursor:default;'>");
					resulthtml.append("<iframe allowTransparency='true' src='"+ escapeHtml(src) + "' name='iframe" + escapeHtml(winid)
							+"' frameborder=0 frameborder=0 marginwidth=0 marginheight=0 scrolling=no width ='100%' height='100%'></iframe>");
					resulthtml.append("</div>");
				} else {
					// open url
					resulthtml.append("<script> window.open('" + escapeJs(src)	+ "','','left=" + left + ",top=" + top	+ ",width=" + width	+ ",height=" + height + "');" + "</script>");
				}
			}

			if (type.equals("img")) {
				String imgSrc = "";
				imgSrc = src;
				// Image paths without http: that do not start with a slash are resolved under
				// runPortal/design/.
				if ((imgSrc.indexOf("http:") == -1) && (!imgSrc.startsWith("/"))) {
					imgSrc = "runPortal/design/" + src;
				}
				resulthtml.append("<div id='" + escapeHtml(winid) + "_1'  style='"
						+ display1 + border1 + " z-index:" + zIndex
						+ ";overflow:hidden;width:" + width + ";height:"+(height-20)+";left:"+left + ";top:"+top+ ";position:absolute;cursor:default;'>");
				// imgStretch 1 fills the div and 0 keeps the natural size; any other value leaves
				// imagehtml as the previous image window set it, or empty.
				if (imgStretch.equals("1")) {
					imagehtml = "<img src='" + escapeHtml(imgSrc)	+ "' border='0' height='100%' width='100%'>";
				}
				if (imgStretch.equals("0")) {
					imagehtml = "<img src='" + escapeHtml(imgSrc) + "' border='0' >";
				}

				if (imglink.equals("")) // 图片无链接时
				{
					resulthtml.append(imagehtml);
				} else { // 图片链接外部设计窗口时
					// by2 decides how the link is resolved: empty prefixes relative links with
					// runPortal/design/, depthome joins httpPath through Parm.addPath unless
					// httpPath starts with a slash, and temple leaves the link as given.
					if (resourceType.equals("")) { // 新的图片
						if (!(imglink.toLowerCase().startsWith("http:")
								|| imglink.toLowerCase().startsWith("https:")
								|| imglink.toLowerCase().startsWith("www.") || imglink
								.startsWith("/"))) {
							imglink = "runPortal/design/" + imglink;
						}
					} else if (resourceType.equalsIgnoreCase("depthome")) {
						if (!httpPath.startsWith("/")) {
							imglink = Parm.addPath(httpPath, imglink);
						}
					} else if (resourceType.equalsIgnoreCase("temple")) {
						// 实际路径是绝对路径
					}

					// 新窗口打开新的链接
					String tar = "_blank";
					// by1 equal to new in any case opens the link in a new window; any other value
					// replaces the top frame.
					if (!(hrefType.equalsIgnoreCase("new"))) {
						tar = "_top";
					}

					resulthtml.append("<a href='" + escapeHtml(imglink) + "' target='"
							+ tar + "'>");
					resulthtml.append(imagehtml);
					resulthtml.append("</a>");
				}
				resulthtml.append("</div>");
			}

		}

		return resulthtml.toString();
	}

	public static void main(String[] args) throws Exception {
	}
}
