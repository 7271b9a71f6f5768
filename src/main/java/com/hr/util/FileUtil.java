package com.hr.util;

/**
 * 文件路径工具类.
 */
public class FileUtil {

    /**
     * 将两个路径合并在一起，同 {@link d#addPath(String, String)}.
     */
    public static String addPath(String prePath, String endPath) {
        return d.addPath(prePath, endPath);
    }
}
