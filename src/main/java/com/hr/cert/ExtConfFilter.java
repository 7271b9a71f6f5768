/*
 * Accepts file names that end with the configured extension, ignoring case. A null or empty
 * extension accepts nothing.
 */
package com.hr.cert;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 按扩展名（配置项CACertExt，如 .cer）过滤CA证书文件
 */
public class ExtConfFilter implements FilenameFilter {
    private String ext = null;

    public ExtConfFilter(String ext) {
        this.ext = ext;
    }

    public boolean accept(File dir, String name) {
        return ext != null && !ext.equals("") && name.toLowerCase().endsWith(ext.toLowerCase());
    }
}
