/*
 * Reads the resource bundle named after this class once, when the class is loaded, into a static
 * Properties table. Every lookup reads from that table. getCertificate and getCertificateStore use
 * reflection to create a new instance of the class named in configuration on every call. If
 * loading fails, the table stays empty, so lookups return their defaults.
 */
package com.hr.cert.web;

import com.hr.util.IncString;

import java.util.Enumeration;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class CertConfig {
    /**
     * Never null after class initialisation, because loadConfig creates it before reading the
     * bundle.
     */
    private static Properties config = null;

    static {
        loadConfig();
    }

    public static String getConfigValue(String key, String defaultv) {
        return config.getProperty(key, defaultv);
    }
    
    public static int getCertificateReqMode(){
      return 	IncString.formatInt(config.getProperty("Certificate.reqMode", "1"));
    }
    public static int getCertificateLimit(){
      return 	IncString.formatInt(config.getProperty("Certificate.limit", "12"));
    }
    
    /**
     * With no "Certificate.class" entry the name is empty, Class.forName fails, and the caller
     * gets a RuntimeException.
     */
    public static Certificate getCertificate(){
        Certificate cert=null;
        try{
            String certClassName=CertConfig.getConfigValue("Certificate.class","");
            cert =(Certificate) Class.forName(certClassName).newInstance();
        } catch(Exception ex){
            ex.printStackTrace();
            throw new RuntimeException("Certificate构建失败！");
        }
        return cert;
    }  

    public static CertificateStore getCertificateStore(){
        CertificateStore store=null;
        try{
            String storeClassName=CertConfig.getConfigValue("CertificateStore.class","");
            store =(CertificateStore) Class.forName(storeClassName).newInstance();
        } catch(Exception ex){
            ex.printStackTrace();
            throw new RuntimeException("Certificate构建失败！");
        }
        return store;
    }
    private static void loadConfig() {
        config = new Properties();
        try {
            // Finds a bundle named after this class's full name, such as a CertConfig.properties
            // file in the same package on the classpath.
            ResourceBundle rb = PropertyResourceBundle.getBundle(CertConfig.class.getName());
            Enumeration enu = rb.getKeys();
            while (enu.hasMoreElements()) {
                String key = (String) enu.nextElement();
                String value = rb.getString(key);
                // Turns the value back into its raw bytes one-for-one and reads them as GBK, so a
                // GBK-saved file that was loaded as ISO-8859-1 gives the right Chinese text.
                byte[] bs = value.getBytes("ISO-8859-1");
                value = new String(bs, "GBK");
                config.setProperty(key, value);
            }
        }
        catch (Exception e) {
            System.err.println("读取配置文件失败" + e.getMessage());
        }
    }
    public static void main(String[] args){
        CertConfig cf = new CertConfig();
        System.out.println(cf.getCertificate());
    }
}
