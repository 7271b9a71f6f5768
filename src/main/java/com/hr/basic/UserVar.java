/*
 * Holds process-wide settings in static fields and in a shared Properties table. When the class
 * first loads, the static block fills the table with built-in defaults. It then overlays values
 * read from userconfig.xml on the classpath, where root/yhdm selects which root/caseN section
 * applies. That same step sets the user's English and Chinese names and records the config file
 * path and case index. getXMLVal and getNodeElement reuse those to reopen the file on every call,
 * while getVal, getiVal and getbVal serve typed lookups from the table.
 */
package com.hr.basic;

import com.hr.util.HrXml;
import com.hr.util.IncString;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;

public class UserVar {
    public static String yhEname = ""; //用户名称
    public static String oaaaa_user="";//用户中文名称,单位名称
    public static final int SpManId=10158;//默认审批人
    public static final String SpflNodeName="审批分类";  //节点名定义
    public static final String spActionName="申报";     //节点名定义
    public static final String InterFirstNodeName="登记分发";     //节点名定义
    public static final String LocalMessNode="0028";     //本地报文节点号
    public static final String SjptMessNode="0000";     //省级平台报文节点号
    public static final String DefaultDJRid="10103";    //默认登记人

    /**
     * Both paths are joined with whatever separator Parm.fgh() returns, and iniFile is the
     * Config.xml inside iniFilePath.
     */
    public static final String AUDIT_PATH="d:"+Parm.fgh()+"sjptdata"+Parm.fgh();
    public static final String iniFilePath="d:"+Parm.fgh()+"SJPT"+Parm.fgh();
    public static final String iniFile=iniFilePath+"Config.xml";
    public static final String fontStyle1 = " STYLE='{color:black;font-size:20px;font-family: 楷体_GB2312;}' ";
    public static final String fontStyle2 = " STYLE='{color:black;font-family: 楷体_GB2312;}' ";
	public static final String[] tempSpXx={"DWMC","SPLB","EMAILDZ","DWJGDM", //申请单位信息
		                        "HYFL","ZCDD","SPSXMC","ZCMC","LXR","DWXZ",
		                        "FMYZBM","TXDZ","ZGBM","FRDB","ZCZJ","DWYWMC",
		                        "SPBH","BZ","LXDH","DWGM","YYZZBH"};
	public static final String[] tempGcXx={"GCKGRQ","SQBH","SJDWZZZSBH","GCSYRQ", //申请工程信息
		                        "JSDW","GCSZQX","GCZTZ","SQSPMC","GCMC",
		                        "BZ","SJDW","GCLXRQ","GCXZ","DWDM",
		                        "JSDWZZZSBH","GCWGRQ","GCSZD"};

	public static final String[] tempHeader={"TraceNumber","From","To","Title","TimeStamp","ContentType","ContentVersion"};
	public static final String[] tempBody={"SN","PN","Timestamp"};//验证码信息
	public static final String[] tempAtt={"href","isPredefined","mode","Code","SequenceNumber","Name","Version","FileName"};//附件信息
	public static final String SpXx="BJXSSL_BJSSLJXZSPSXSQB_V001";//审批信息固定ID
	public static final String GcXx="BJXSSL_GCJBQKB_V001";//工程信息固定ID
	/**
	 * Selects the root/caseN block of userconfig.xml. It stays 4 unless root/yhdm gives a positive
	 * number during class loading.
	 */
	private static int caseIndex = 4;
	/**
	 * Stays null if userconfig.xml is not found on the classpath. getXMLVal and getNodeElement
	 * pass it to new File, which throws NullPointerException for null.
	 */
	private static String configFilePath = null;
	public static final String shenqrId = String.valueOf(10158);

    /**
     * Returns a per-user folder prefix: yhEname "abc" gives "Userabc/", and an empty name gives
     * the empty string.
     */
    public static String getFolder(){
       if (!yhEname.equals("")) {
           return "User" + yhEname + "/";
       } else {
           return "";
       }
    }

    public static String getDwmc(){
      return oaaaa_user;
    }
    /**
     * Builds a new HrXml on each call and reads root/caseN/oa/<nodename> under the active case,
     * with null as the default argument.
     */
    public static String getXMLVal(String nodename) {
      HrXml xml = new HrXml(new File(configFilePath));
      return xml.getNodeInfo("root/case"+caseIndex+"/oa/"+nodename,null);
    }
    public static Element getNodeElement(String nodename) {
      HrXml xml = new HrXml(new File(configFilePath));
      return xml.getCurrentEl("root/case"+caseIndex+"/oa/"+nodename);
    }
    public static Properties hash;
    /**
     * Returns the stored string for fieldName, or the empty string when the key is absent or maps
     * to null, so the result is never null.
     */
    public static String getVal(String fieldName) {
        String tempField = null;
        if (hash.containsKey(fieldName)) {
            tempField = (String) hash.get(fieldName);
        }
        if (tempField == null) {
            tempField = "";
        }
        return tempField;
    }
    //当前配置的数据库名称
    public static String getDatabaseName() {
        return getVal("databaseName");
    }
    /**
     * Unlike getVal, passes null to IncString.formatInt when the key is absent, leaving the
     * numeric fallback to that method.
     */
    public static int getiVal(String fieldName) {
        String tempField = null;
        if (hash.containsKey(fieldName)) {
            tempField = (String) hash.get(fieldName);
        }

        return IncString.formatInt(tempField);
    }
    /**
     * Only the exact strings "true" and "1" count as true; a missing key, "TRUE", "yes" or "0" all
     * give false.
     */
    public static boolean getbVal(String fieldName) {
        String tempField = null;
        if (hash.containsKey(fieldName)) {
            tempField = (String) hash.get(fieldName);
        }
        if (tempField != null) {
            if (tempField.equals("true") || tempField.equals("1")) {
                return true;
            } else{
                return false;
            }
        } else {
                return false;
        }
    }

    public UserVar() {
    }
    static{
        // Field initializers and static blocks run in source order. This block must therefore stay
        // below the caseIndex and configFilePath declarations; moved above them, their
        // initializers (4 and null) would overwrite what readUserConfigXml sets. Defaults go in
        // first so that entries from the config file replace them.
        hash=new Properties();
        hash= setDefault(hash);
        hash= readUserConfigXml(hash);
    }

    /**
     * Fills the given table in place and returns that same object; these values hold only until
     * readUserConfigXml overlays entries from the file.
     */
    public static Properties setDefault(Properties hashParm){
        hashParm.put("fontStyle1", "STYLE='{color:black;font-size:18px;font-family: 宋体;}' "); //用来设置正文中的设置字体

        hashParm.put("fontStyle2", "STYLE='{color:black;font-size:18px;font-family: 楷体_GB2312;}' "); //用来设置大标题的设置字体
        hashParm.put("currentDBType","2"); //1db2;2mssql;3oracle;4informix
        hashParm.put("currentPool","1");
        hashParm.put("MEETING_TYPE","2");
        hashParm.put("PUBLISH_TYPE","1");
        hashParm.put("Copy_TYPE","2");
        hashParm.put("TRACE_TYPE","2"); //环节的跟踪单
        hashParm.put("debugFileName","c:"+Parm.fgh()+"log");
        hashParm.put("Dbserver","localhost");
        hashParm.put("databaseName", "runoffice");
        hashParm.put("USERNAME", "oauser");
        hashParm.put("PASSWORD", "PASSWORD_PLACEHOLDER");
            /*此处用于设置 Sql Server 的数据库连接端口*/
        hashParm.put("Dbport","1433");
        hashParm.put("emailType","0");
        hashParm.put("emailAlertType","0");
        hashParm.put(ItemVar.modiFormPermit,"true");//表单是否可以修改

        hashParm.put("workPlan","工作汇报"); //默认工作计划
        hashParm.put(ItemVar.formMustWrite,"true");//表单是否必须填写
        hashParm.put("UserNewTaskList","true");//主页面显示明细还是汇总信息
        return hashParm;
    }

    /**
     * Looks for userconfig.xml through the system class loader first, then through the chosen
     * class loader. It picks the case section and copies the user names and every oa/parms child
     * into the table, mapping the key attribute to the trimmed text and overwriting defaults with
     * the same key. It returns the same table it was given.
     */
    public static Properties readUserConfigXml(Properties hashParm) {
        Properties hash2 = null;
        hash2 = hashParm;
        ClassLoader classLoader = null;
        try {
            // If getting this class's loader fails, the code falls back to the thread context
            // class loader.
            classLoader = new UserVar().getClass().getClassLoader();
        } catch (Exception ex) {
        }
        try {
            if (classLoader == null) {
                classLoader = Thread.currentThread().
                              getContextClassLoader();
            }
        } catch (Exception ex) {}

//       CaseIndex读取Xml获得

        if (classLoader != null) {
            try {
                if (classLoader != null) {
                    // getSystemResource returns null when the file is absent, so getFile throws
                    // and the catch leaves configFilePath null for the second lookup.
                    configFilePath = ClassLoader.getSystemResource("userconfig.xml").
                            getFile();
                }
            } catch (Exception ex) {
            }
            try {
                if (configFilePath == null) {
                    configFilePath = classLoader.getResource("userconfig.xml").
                            getFile();
                }
            } catch (Exception ex) {
            }
        }
        if (configFilePath != null) {
            HrXml xml = new HrXml(new File(configFilePath));
            Element el = null;
            // A root/yhdm value of 2 switches to root/case2; values that do not format to a
            // positive number keep the current caseIndex.
            int temp = IncString.formatInt(xml.getNodeInfo("root/yhdm", ""));
            if (temp > 0) {
                caseIndex = temp;
            }
            el = xml.getNodeObj("root/case" + caseIndex);
            yhEname = el.getChild("ename").getTextTrim();
            oaaaa_user = el.getChild("cname").getTextTrim();
            // Also exposes the Chinese name through the table under the key LegelUser.
            hash2.put("LegelUser",oaaaa_user);

            Element parmsEl = xml.getNodeObj("root/case" + caseIndex + "/oa/parms");
            if(parmsEl!=null){
                List parms= parmsEl.getChildren();
                String key;
                String val1;
                int len=parms.size();
                for(int i=0;i<len;i++) {
                    el = (Element)parms.get(i);
                    key=el.getAttributeValue("key");
                    val1=el.getTextTrim();
                    hash2.put(key,val1);
                }
            }
        }
        // Runs after the overlay, so a currentDBType of 1 from either the defaults or the file
        // adds isJavaWsda=true.
        if (hash2.get("currentDBType").equals("1")){
            hash2.put("isJavaWsda", "true");
        }
       return hash2;
    }

    public static void main(String args[])throws Exception{
    HrXml xml = new HrXml(new File("D:\\mywork\\HROA\\src\\userconfig.xml"));
    }

}
