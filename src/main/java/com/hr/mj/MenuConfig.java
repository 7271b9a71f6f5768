/*
 * Loads one menu configuration, chosen by sysid, from a gb2312 XML file into an application name,
 * a logo path, a parameter table and an ordered list of MenuConfigBean entries. The constructor
 * does all the loading. It first copies the request parameters into the table, then reads
 * root/menusconfig_<sysid>, its parms/parm elements and its menus/cell elements. Each parm value
 * and each cell display text goes through parseCellValue, which resolves ${name} references
 * against the table. The getters expose the results, and getParmStr renders the table as key=value
 * pairs joined by '&'.
 */
package com.hr.mj;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Log;
import com.hr.util.MyHash;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Element;

public class MenuConfig {
    BaseDataOP op;
    Object pool;
    String xmlFile = "";
    Dom4jReadXML dom4j = null;
    SzhbjUtil util = null;
    private ArrayList menusCellBeanList = null;

    private String appName = "";
    private String logoImgSrc = "";
    private MyHash parmHash = null;

    public MenuConfig(String xmlFile, int sysid,HttpServletRequest request) {
        pool = ConnectionPool.getPool();
        op = new BaseDataOP(pool);
        util = new SzhbjUtil(pool);

        // The list and the table are created before the early returns, so the getters return empty
        // objects rather than null when the file is missing or sysid is not positive.
        menusCellBeanList = new ArrayList();
        parmHash = new MyHash();

        File xml = new File(xmlFile);

        if (!xml.exists()) {
            Log.debug("系统找不到" + xml + "文件。");
            return;
        }

        // A non-positive sysid keeps every default, and the request parameters are not loaded
        // either.
        if (sysid <= 0) {
            return;
        }
        
        // Request parameters go in before the XML is read, so parm values and display texts can
        // refer to them through ${name}.
        loadRequestParms(request);

        try {
            dom4j = new Dom4jReadXML(xmlFile, "gb2312");
            Element element_menusconfig = dom4j.getSingleElement(
                    "root/menusconfig_" + sysid);
            Hashtable menusconfig_attr = dom4j.
                                         getElementAttributeNameAndValue(element_menusconfig);
            appName = IncString.formatNull( (String) menusconfig_attr.get("name"));
            
            Element element_logoimgsrc = dom4j.getSingleElement(
                    "root/menusconfig_" + sysid + "/logoimgsrc");
            
            // The logoimgsrc element is optional; without it, logoImgSrc stays "".
            if (element_logoimgsrc != null)
            	logoImgSrc = IncString.formatNull(element_logoimgsrc.getStringValue());
            
            List element_parms = dom4j.getElementList(
                    "root/menusconfig_" + sysid + "/parms/parm");

            // A null element list counts as zero entries, so the loop is skipped.
            int element_parms_len = (element_parms == null) ? 0 : element_parms.
                                    size();

            for (int i = 0; i < element_parms_len; i++) {
                Element element_parm = (Element) element_parms.get(i);
                Hashtable cellvalue_hash = dom4j.getElementAttributeNameAndValue(
                        element_parm);
                String parmName = IncString.formatNull(
                        (String) cellvalue_hash.get("name"));
                String parmValue = IncString.formatNull(element_parm.
                        getStringValue());
                
                // Each parm is resolved against the parameters stored so far. It can therefore
                // refer to request parameters and to parms listed above it. If parsing throws, the
                // stack trace is printed and the raw text is kept.
                try {
					parmValue = parseCellValue(parmHash,parmValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
                parmHash.setIgnoreCase(parmName, parmValue);
            }

            List menus_list = dom4j.getElementList(
                    "root/menusconfig_" + sysid + "/menus/cell");

            int menus_list_len = (menus_list == null) ? 0 : menus_list.size();

            for (int i = 0; i < menus_list_len; i++) {
                MenuConfigBean menuBean = new MenuConfigBean();
                Element element_cell = (Element) menus_list.get(i);
                Hashtable cellvalue_hash = dom4j.getElementNodeNameAndValue(
                        element_cell);
                String menuName = IncString.formatNull(
                        (String) cellvalue_hash.get("name"));
                // A missing width becomes 100 and a missing defaultid becomes -1.
                int menuWidth = IncString.formatNull(
                        (String) cellvalue_hash.get("width"), 100);
                String menuHref = IncString.formatNull(
                        (String) cellvalue_hash.get("href"));
                String menuDisplay = IncString.formatNull(
                        (String) cellvalue_hash.get("display"));
                int menuDefaultid = IncString.formatNull(
                        (String) cellvalue_hash.get("defaultid"), -1);
                
                try {
					menuDisplay = parseCellValue(parmHash,menuDisplay);
				} catch (Exception e) {
					e.printStackTrace();
				}

                menuBean.setMenuName(menuName);
                menuBean.setMenuWidth(menuWidth);
                menuBean.setMenuHref(menuHref);
                menuBean.setMenuDisplay(menuDisplay);
                menuBean.setMenuDefaultid(menuDefaultid);

                // Inserting at index i is the same as appending, because the list grows by exactly
                // one entry on each pass.
                menusCellBeanList.add(i, menuBean);
            }
        }
        catch (Exception e) {
            // Any exception ends the loading here; parameters and menu entries read before the
            // failure are kept.
            e.printStackTrace();
        }
        finally {
            if (dom4j != null) {
                // The reader is closed in finally, so it is released whether or not parsing
                // failed.
                dom4j.closeAll();
            }
        }
    }

    /**
     * @return Returns the appName.
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @param appName The appName to set.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public ArrayList getMenusCellBeanList() {
        return menusCellBeanList;
    }
    /**
     * @return Returns the logoImgSrc.
     */
    public String getLogoImgSrc() {
        return logoImgSrc;
    }
    /**
     * @param logoImgSrc The logoImgSrc to set.
     */
    public void setLogoImgSrc(String logoImgSrc) {
        this.logoImgSrc = logoImgSrc;
    }
    /**
     * @return Returns the parmHash.
     */
    public MyHash getParmHash() {
        return parmHash;
    }

    /**
     * Pairs appear in the order that getKeys enumerates them, and values are written as stored;
     * for entries a=1 and b=2 the result is "a=1&b=2", and an empty table gives "".
     */
    public String getParmStr()
    {
    	String parmstr = "";
    	
    	Enumeration en = parmHash.getKeys();
    	
    	while(en.hasMoreElements())
    	{
    		String key = (String)en.nextElement();
    		String val = parmHash.get(key);
    		
    		if (parmstr.equals(""))
    		{
    			parmstr = key + "=" + val;
    		}
    		else {
        		parmstr = parmstr + "&" + key + "=" + val;
			}
    	}
    	
    	return parmstr;
    }
    
    public String getParmValue(String parmName)
    {    	
    	return parmHash.get(parmName);
    }
    
    public int getParmValue(String parmName,int defaultvalue)
    {    	
    	return parmHash.get(parmName,defaultvalue);
    }
    
    public void setParmValue(String parmName,String parmValue)
    {
    	// Name and value both pass through formatNull and are stored with set, whereas the XML
    	// parms use setIgnoreCase.
    	parmHash.set(IncString.formatNull(parmName), IncString.formatNull(parmValue));
    }
    
    private void loadRequestParms(HttpServletRequest request)
    {
    	// SzhbjUtil builds the table from the request, and each pair is then copied in through
    	// setParmValue.
    	MyHash parmHashTemp = util.getParmHash(request);
    	
    	Enumeration en = parmHashTemp.getKeys();
    	
    	while(en.hasMoreElements())
    	{
    		String key = (String)en.nextElement();
    		String val = parmHashTemp.get(key);
    		
    		this.setParmValue(key, val);
    	}
    }
    
    /**
     * 将valueStr中的${参数名}替换为参数值后再进行解析。
     */
    public String parseCellValue(MyHash parmHash,String valueStr)
	{
		String returnValue = "";
		
		String formulaval = IncString.formatNull(valueStr);
		
		// Null or blank input returns "" without calling parseValue. A parse failure is rethrown
		// wrapped in a RuntimeException, which the constructor catches and prints.
		if (!formulaval.equals(""))
		{
			try {
				returnValue = util.parseValue(parmHash, formulaval);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		
		return returnValue;
	}
    public static void main(String[] args) {

    }
}
