/*
 * Generates a standalone HTML page whose body is one centred, borderless iframe built from the
 * bean's properties. The constructor fills in defaults: full width and height, scrolling on,
 * caching off, and a name from Md5.md5(5). getIframe reads each property through its getter and
 * passes it through IncString.formatNull before putting it into the markup. Setters called
 * beforehand change the result.
 */
package com.hr.mj;

import com.hr.util.IncString;
import com.hr.util.Md5;

public class Iframe {

//############################ 属性区 ################################
	
	//网页标题
	private String title;
	
	//宽度
	private String width;
	//高度
	private String height;
	//地址
	private String src;
	//命名
	private String name;
	//是否带滚动条
	private String scrolling;
	
	//是否禁止缓存
	private boolean nocache;
	
//########################## 构造初始化 ###############################
	
	public Iframe(){
		// The defaults give a page-filling frame; src stays empty until setSrc is called.
		this.title = "";
		this.width = "100%";
		this.height = "100%";
		this.src = "";
		this.name = Md5.md5(5);
		this.scrolling="yes";
		this.nocache = true;
	}
	
	public String getIframe(){
		StringBuffer html = new StringBuffer();
		html.append("<html>\n");
			html.append("<head>\n");
				html.append("<title>" + IncString.formatNull(this.getTitle()) + "</title>\n");
				// On by default; setNocache(false) drops all three meta tags, so the page may be
				// cached.
				if(this.isNocache()){
					html.append("<META http-equiv=Pragma content=no-cache>\n");
					html.append("<META http-equiv=Cache-Control content=no-cache>\n");
					html.append("<META http-equiv=Expires content=0>\n");
				}
			html.append("</head>\n");
			html.append("<body>\n");
				html.append("<center>\n");
					// Values go into the double-quoted attributes as given, so width and height
					// strings must already carry any unit such as % or px.
					html.append("<iframe allowTransparency=\"true\" name=\"" + IncString.formatNull(this.getName()) + "\" frameborder=\"0\" scrolling=\"" + IncString.formatNull(this.getScrolling()) + "\" width=\"" + IncString.formatNull(this.getWidth()) + "\" height=\"" + IncString.formatNull(this.getHeight()) + "\" src=\"" + IncString.formatNull(this.getSrc()) + "\"></iframe>\n");
				html.append("</center>\n");
			html.append("</body>\n");
		html.append("</html>\n");
		return html.toString();
	}
	
//############################ get/set语句区 ##########################
	
	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScrolling() {
		return scrolling;
	}

	public void setScrolling(String scrolling) {
		this.scrolling = scrolling;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}
	
//##############################   测试区   ###############################

	public static void main(String[] args) {
		// Builds a page with the default size and discards the result.
		Iframe iframe = new Iframe();
		iframe.setTitle("");
		iframe.setSrc("");
		iframe.setScrolling("yes");
		iframe.getIframe();
	}
	public boolean isNocache() {
		return nocache;
	}
	public void setNocache(boolean nocache) {
		this.nocache = nocache;
	}
}
