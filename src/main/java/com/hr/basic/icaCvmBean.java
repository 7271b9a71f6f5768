/*
 * Creates and caches CVM certificate objects, keyed by the beandir string in a Hashtable that is
 * created on the first successful lookup. GetBaseCvm builds each CVM from the cert folder under
 * rootRealPath and turns any construction exception into null. Null results are never stored, so a
 * failed key is tried again on the next GetCvm call.
 */
package com.hr.basic;

import com.itrus.server.tools.CVM;

import java.util.Hashtable;

/*
 此类主要用于读取数字证书
 */
public class icaCvmBean {

    public String rootRealPath=""; //根路径
    static String CONFIGFILE = "config.txt";
    // 存放多个实例的Hashtable
    Hashtable table = null;
    public icaCvmBean() {
    }

    public CVM GetCvm(String beandir) {

        CVM cvm1=null;

        if (table == null) {
            cvm1 = GetBaseCvm(beandir);
            if (cvm1 == null) {
                return null;
            }
            table = new Hashtable();
            table.put(beandir, cvm1);
        }
        else {
            cvm1 = (CVM) table.get(beandir);
            if (cvm1 != null) {
                return cvm1;
            }
            cvm1 = GetBaseCvm(beandir);
            if (cvm1 == null) {
                return null;
            }
            table.put(beandir, cvm1);
        }
        return cvm1;
    }

    public CVM GetBaseCvm(String beandir) {
        String certpath = null;
        String configfile = null;
        CVM cvm1 = null;
        try {
            certpath = Parm.addPath(rootRealPath,"cert");

            cvm1 = new CVM(certpath);
        }
        catch (Exception e) {
            return null;
        }
        return cvm1;
    }

}
