/*
 * Joins file-system paths and URL paths so exactly one separator sits between the parts, and reads
 * storage root paths from the wsda_gpk table through a caller-supplied BaseDataOP. Both query
 * helpers fall back to an operating-system dependent root when the query yields null.
 */
package com.hr.util;

import java.io.File;

/**
 *
 * <p>Description:路径工具类 </p>
 *
 */

public class d {
    
    public static String d() {
    	return "";
    }
    
    public static String s() {
    	return "systemInfo";
    }
    
    public static String fgh() {
    	// The platform separator: "\" on Windows, "/" elsewhere; addPath and defaultRoot both test
    	// against it.
    	return File.separator;
    }
    
    /**
     * 将两个路径合并在一起
     * @param prePath String
     * @param endPath String
     * @return String
     */
    
    public static String addPath(String prePath, String endPath) {
    	String addPath = "";
    	
    	// Null parts are treated as empty, so on Unix addPath(null, "x") gives "/x".
    	if(prePath ==null) {
    		prePath = "";
    	}
    	
    	if(endPath == null) {
    		endPath = "";
    	}
    	
    	if (prePath.endsWith(fgh())) {
    		if (endPath.startsWith(fgh())) {
    			// Only one leading separator is removed: on Unix "/data/" plus "//x" gives
    			// "/data//x".
    			addPath = prePath + endPath.substring(1);
    		} else {
    			addPath = prePath + endPath;
    		}
    	} else {
    		if (endPath.startsWith(fgh())) {
    			addPath = prePath + endPath;
    		} else {
    			// Neither side has a separator, so one is inserted: "/data" plus "x" gives
    			// "/data/x".
    			addPath = new StringBuffer(prePath).append(fgh()).append(endPath) + "";
    		}
    	}
    	
    	return addPath;
    }
    
    /**
     * url地址
     * @param prePath
     * @param endPath
     * @return
     */
    public static String addHttpPath(String prePath, String endPath) {
    	if(prePath ==null) {
    		prePath = "";
    	}
    	
    	if(endPath == null) {
    		endPath = "";
    	}
    	String addPath = "";
    	if (prePath.endsWith("/")) {
    		if (endPath.startsWith("/")) {
    			addPath = prePath + endPath.substring(1);
    		} else {
    			addPath = prePath + endPath;
    		}
    	} else {
    		if (endPath.startsWith("/")) {
    			addPath = prePath + endPath;
    		} else {
    			addPath = new StringBuffer(prePath).append("/").append(endPath) + "";
    		}
    	}
    	
    	return addPath;
    }
    
    /**
     * 获取保存路径
     * @param op BaseDataOP
     * @return String
     */
    public static String getGpkSavePath(BaseDataOP op) {
    	String path = null;
    	
    	String sql = "select *  from  " 
    		+ tab.get("wsda_gpk", ConfigInfo.databaseName)
    		+ " where flag='Y' or flag='y'";
    	
    	// Uses whatever value querySingleData returns for rows flagged Y or y; either case counts.
    	path = op.querySingleData(sql);
    	
    	
    	if (path == null) {
    		// With no result, the default root is used instead of null.
    		path = defaultRoot();
    	}
   		     
    	return path;
    }
    
    /**
     * 获取所有保存路径
     * @param op BaseDataOP
     * @return String[][]
     */
    public static String[][] getAllGpk(BaseDataOP op) {
    	String sql = "select * from  " 
    	  		+ tab.get("wsda_gpk", ConfigInfo.databaseName)
    	  		+ " order by tabindex";
    	
    	String[][] allPath = op.queryRowAndCol(sql);
        
    	// A null result becomes a one-cell table holding the default root; an empty but non-null
    	// table is returned unchanged.
    	if (allPath == null) {
    		String path = defaultRoot();
	    	allPath = new String[1][1];
	    	allPath[0][0] = path;
    	}
    	
    	return allPath;
    }
    
    private static String defaultRoot() {
    	String path = "";
    	
    	// Chooses "c:" when the platform separator is a backslash and "/" otherwise.
    	if (fgh().equals("\\")) {
    		path = "c:";
    	} else {
    		path = "/";
    	}
    	
    	return path;
    }
}
