/*
 * Loads a properties file once and answers lookups for the CA certificate files, CRL file, CRL URL
 * and OCSP URL it names. The one-argument constructor builds the file name from the directory,
 * d.fgh() and CONFIGFILE. The directory is kept as configpath and prefixed to the file results.
 * Each getter reads the props that InitConfig loaded, so InitConfig must have succeeded first.
 */
package com.hr.cert;

import com.hr.util.d;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * The <code>CVMConfigInfo</code> class for reading cert information
 */

public class CVMConfigInfo {
    public static String CONFIGFILE = "config.txt";
    private static String certExtKey = "CACertExt";
    private static String crlUrlKey = "crlurl";
    private static String crlFileKey = "crlfile";
    private static String ocspUrlKey = "ocspurl";
    private Properties props = null;
    String configpath = null;
    String CaCert = null;
    String CrlFile = null;
    String CrlUrl = null;
    String OcspUrl = null;
    String Certfiles = null;

    public CVMConfigInfo(String path) {
        this(path, path + d.fgh() + CONFIGFILE);
    }

    public CVMConfigInfo(String path, String configfile) {
        InitConfig(path, configfile);
    }

    public int InitConfig(String path, String configfile) {
        // Loads only while props is null, so repeated calls keep the first file. On failure props
        // is reset to null and -1 is returned, letting a later call try again, and configpath is
        // set only on success.
        if (props == null) {
            try {
                props = new Properties();
                FileInputStream fis = new FileInputStream(configfile);
                try {
                    props.load(fis);
                } finally {
                    fis.close();
                }
                configpath = path;
            } catch (Exception e) {
                System.out.println("error 初始化InitConfig错");
                props = null;
                return -1;
            }
        }
        return 0;
    }

    public String GetCACert() {

        // Built once and cached in Certfiles. Each file in configpath accepted by an ExtConfFilter
        // made from the CACertExt value adds configpath + "/" + name + "#", so a.cer and b.cer in
        // dir give dir/a.cer#dir/b.cer# in listing order.
        if (Certfiles == null) {
            Certfiles = "";
            String tmp = null;
            String certExt = null;
            certExt = props.getProperty(certExtKey);
            File file1 = new File(configpath);
            String[] str = file1.list(new ExtConfFilter(certExt));
            for (int j = 0; j < str.length; j++)
                Certfiles += configpath + "/" + str[j] + "#";
        }
        return Certfiles;
    }

    public String GetCrlFile() {

        // A missing or empty crlfile value gives null; otherwise the name is joined to configpath
        // with d.fgh().
        if (props.getProperty(crlFileKey) == null)
            return null;
        else if (props.getProperty(crlFileKey).equals(""))
            return null;
        else
            return (configpath + d.fgh() + props.getProperty(crlFileKey));
    }

    public String GetCrlUrl() {
        // A missing or empty value gives null, and a URL is returned as written, with no path
        // prefix.
        if (props.getProperty(crlUrlKey) == null)
            return null;
        else if (props.getProperty(crlUrlKey).equals(""))
            return null;
        else
            return (props.getProperty(crlUrlKey));
    }

    public String GetOcsp() {
        if (props.getProperty(ocspUrlKey) == null)
            return null;
        else if (props.getProperty(ocspUrlKey).equals(""))
            return null;
        else
            return (props.getProperty(ocspUrlKey));
    }
}
