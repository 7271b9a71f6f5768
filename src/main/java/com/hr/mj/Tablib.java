/*
 * Holds the names of the office goods, housing and zfjd tables of the RunInfo database as
 * constants. Each constant is the value tab.get returns for its base name and db_RunInfo, computed
 * once when the class is initialized.
 */
package com.hr.mj;

import com.hr.util.tab;


public class Tablib {
    /**
     * A compile-time constant, passed as the second argument of every lookup below.
     */
    public static final String db_RunInfo="RunInfo";
    /**
     * These lookups run during class initialization, so a failure in tab.get surfaces as an
     * ExceptionInInitializerError on first use of Tablib.
     */
    public static final String tab_bgyp_gongyingshang=tab.get("bgyp_gongyingshang",db_RunInfo);
    public static final String tab_bgyp_fenlei=tab.get("bgyp_fenlei",db_RunInfo);
    public static final String tab_bgyp_officegoods=tab.get("bgyp_officegoods",db_RunInfo);
    public static final String tab_bgyp_purchase=tab.get("bgyp_purchase",db_RunInfo);
    public static final String tab_bgyp_goodslist=tab.get("bgyp_goodslist",db_RunInfo);
    public static final String tab_bgyp_officegoodslib=tab.get("bgyp_officegoodslib",db_RunInfo);
    public static final String tab_bgyp_goodsitem=tab.get("bgyp_goodsitem",db_RunInfo);
    
    /**
     * Housing tables are resolved the same way.
     */
    public static final String tab_fygl_address=tab.get("fygl_address",db_RunInfo);
    public static final String tab_fygl_fangyuanxinxi=tab.get("fygl_fangyuanxinxi",db_RunInfo);
    public static final String tab_fygl_roomregister=tab.get("fygl_roomregister",db_RunInfo);
    
    /**
     * zfjd and related tables are resolved the same way.
     */
    public static final String tab_zfjd_receipt = tab.get("zfjd_receipt",db_RunInfo);
    public static final String tab_zfjd_questionnaire = tab.get("zfjd_questionnaire",db_RunInfo);
    public static final String tab_zfjd_pishi = tab.get("zfjd_pishi",db_RunInfo);
    public static final String tab_zfjd_roleset = tab.get("zfjd_roleset",db_RunInfo);
    public static final String tab_zfobjectlist=tab.get("zfobjectlist",db_RunInfo);
    public static final String tab_zfobjtype=tab.get("zfobjtype",db_RunInfo);
    
}
