/*
 * Decides which UI style a user sees. The constructor parses the style XML, falling back to a
 * built-in document when the file is missing or unreadable. It then reads the user's chosen style
 * id from a cookie or from the styleconfig table. Finally loadStyles lists every style and copies
 * the matching one's properties into fields read by the getters. setUserDefaultStyleInfo only
 * stores a new choice; the fields change on the next construction.
 */
package com.hr.oa;

import com.hr.basic.Parm;
import com.hr.util.HrDB;
import com.hr.util.IncString;
import com.hr.util.XMLOp;

import java.io.File;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

/**功能：提供OA界面风格访问对象
*/

public class OAStyleOP{

    private XMLOp xmlOp = null;

    private String styleId = null;//当前风格的ID号

    private String styleName = null;//当前风格的中文名称

    private String topHeight = null;//当前风格的顶部标题的高度

    private String menuBgColor = null;//当前风格的menu背景颜色
    private String sendMenuBgColor = null;//当前风格的发起菜单背景颜色

    private String styleDir = null;//风格文件夹名称

    private File configFile = null;

    private String[][] allStyles = null;//可用风格的列表，包括风格ID号和中文名称

    /**
     * Stays -1 when nothing is stored, which makes loadStyles fall back to the default style.
     */
    private int selectedStyleId = -1;

	/**
	 * Starts false and no shown code changes it, so the database branch is the one taken.
	 */
	private boolean useCookie = false;

	private HrDB hrDB = null;

	private int userId = -1;

	/**
	 * Fallback configuration with a single style, id 1, that is also the default.
	 */
	private String defaultXml = "<?xml version=\"1.0\" encoding=\"gb2312\" ?>" +
								"<root>" +
								"<styles defaultId=\"1\">" +
								"<style>" +
								"<id>1</id>" +
								"<name>经典风格</name>" +
								"<!-- 顶部高度  -->" +
								"<topHeight>66</topHeight>" +
								"<menubgcolor>#e9b867</menubgcolor>" +
								"<sendmenubgcolor>#F9ED99</sendmenubgcolor>" +
                                "<styledir>.</styledir>" +
								"</style>" +
								"</styles>" +
								"</root>";

    /**
    *
    *@param configfile 风格配置文件XML
    *@param request
    *@param UserId_sess 用户ID
    *@param pool
    */
    public OAStyleOP(String configfile,HttpServletRequest request,int UserId_sess,Object pool){
		userId = UserId_sess;
        this.configFile = new File(configfile);
		if (this.configFile.exists()){
			try{
				this.xmlOp = new XMLOp(this.configFile);
			}catch(Exception ex){
				// A config file that exists but cannot be parsed is treated like a missing one.
				this.xmlOp = new XMLOp(defaultXml,"gb2312");
			}
		}else{
			this.xmlOp = new XMLOp(defaultXml,"gb2312");
		}

		//useCookie为true时从cookie读取风格，否则从数据库读取
		if( useCookie ){
	        try{
	            Cookie[] cookies = request.getCookies();
	            if (cookies!=null){
	                for(int i=0;i<cookies.length;i++){
	                    if (cookies[i].getName().equals("OAStyleID")){
	                        // When several cookies share the name, the last one wins.
	                        selectedStyleId = IncString.formatInt(cookies[i].getValue());
	                    }
	                }
	            }
	        }catch(Exception ex){}
		}else{
			hrDB = new HrDB(pool);
			try{
				selectedStyleId = IncString.formatInt(hrDB.myOne("select itemid from styleconfig where userid="+UserId_sess+" and sysid=1"));
			}catch(Exception ex){
				String errorstr = ex.getMessage();
				// A missing table is recognised only by fragments of the database's error text;
				// after the table is created, selectedStyleId stays -1.
				if( (errorstr.indexOf("对象名") != -1) || (errorstr.indexOf("表或") != -1) ){
					// The key on userid and sysid allows one row per user per system, which is why
					// the setter deletes before inserting.
					String sql = "create table styleconfig(itemid int ,userid int,sysid int,primary key(userid,sysid))";
					hrDB.ExecSql(sql);
				}
			}
		}

		// Must run after selectedStyleId is set, because loadStyles reads it to pick the style.
		loadStyles();
    }


    /**
    *功能说明：取得request中名称为oastyleid的参数值,参数值即为所选风格的id号,
    *useCookie为true时写入名为“OAStyleID”的cookie,否则写入数据库
    */
    public void setUserDefaultStyleInfo(HttpServletRequest request,HttpServletResponse response){
        //判断用户是否给出了风格ID
	    String oastyleid =  Parm.getValueStr(request ,"oastyleid","");
		// An empty parameter leaves the stored choice unchanged.
		if( !oastyleid.equals("") ){
			if( useCookie ){
	            try{
	                Cookie cook = new Cookie("OAStyleID",oastyleid);
	                // 30*24*60*60 = 2592000 seconds.
	                cook.setMaxAge(30 * 24 * 60 * 60);//一个月
	                response.addCookie(cook);
	            }catch(Exception ex){}

			}else{//把风格写入数据库
				// hrDB is only created when useCookie is false, which is the only case that
				// reaches this branch.
				hrDB.ExecSql("delete from styleconfig where userid="+userId+" and sysid=1");
				String sql = "insert into styleconfig(itemid,userid,sysid)values(?,?,?)";
				String[]values = {oastyleid,String.valueOf(userId),"1"};
				hrDB.ExecSql(sql,values);
			}
		}
    }

    /**
    *功能得到所有风格信息，allStyles的size代表全部风格的个数
    *第二维中0下标代表风格的ID,1下标代表风格的名称
    */
    public String[][] getAllStyles(){
		return this.allStyles;
    }

    /**
    *功能：从配置文件中取得可用风格的信息列表
    */
    private void loadStyles(){
		Element stylesEl = xmlOp.getNodeObj("root/styles");
		// A missing defaultId attribute counts as 1.
		int defaultstyle = IncString.formatNull(stylesEl.getAttributeValue("defaultId"),1);

		List styles = stylesEl.getChildren("style");

		int len = styles.size();
		this.allStyles = new String[len][2];

		for(int i=0;i<len;i++){
			Element el = (Element)styles.get(i);
			String _id = el.getChild("id").getTextTrim();
			String _name = el.getChild("name").getTextTrim();
			this.allStyles[i][0] = _id;
			this.allStyles[i][1] = _name;

			// A selected id that matches always overwrites the fields, even after the default was
			// applied; e.g. defaultId 1 and selected 3 end with style 3. An id that is not in the
			// list keeps the default.
			if( (selectedStyleId>0) && (selectedStyleId == IncString.formatInt(_id) ) ){
				this.styleId = _id;
				this.styleName = _name;
				this.topHeight = el.getChild("topHeight").getTextTrim();
				this.menuBgColor = el.getChild("menubgcolor").getTextTrim();
				this.sendMenuBgColor = el.getChild("sendmenubgcolor").getTextTrim();
				this.styleDir = el.getChild("styledir").getTextTrim();
			}else if( (styleName == null) && (IncString.formatInt(_id) == defaultstyle)  ){ //判断默认值
				this.styleId = _id;
				this.styleName = _name;
				this.topHeight = el.getChild("topHeight").getTextTrim();
				this.menuBgColor = el.getChild("menubgcolor").getTextTrim();
				this.sendMenuBgColor = el.getChild("sendmenubgcolor").getTextTrim();
				this.styleDir = el.getChild("styledir").getTextTrim();
			}
		}
    }

    public static void main(String[] args){
		OAStyleOP so = new OAStyleOP("D:/webserver/webapps/OA/RunOffice/styleconfig.xml",null,1,null);
    }

    public String getId(){
		return this.styleId;
    }

    public String getMenubgcolor(){
		return this.menuBgColor;
    }

    public String getSendMenubgcolor(){
		return this.sendMenuBgColor;
    }

    public String getName(){
		return this.styleName;
    }

    public String getStyledir(){
		// The fallback "." is stored in the field, so later calls return it directly.
		if( (this.styleDir == null) || this.styleDir.equals("") ){
			this.styleDir = ".";
		}
		return this.styleDir;
    }

    public String getTopHeight(){
        return this.topHeight;
    }

}
