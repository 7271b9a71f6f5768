/*
 * Opens a text file as a LineNumberReader for callers that read it line by line, and runs queries
 * through the BaseDataOP it extends.
 */
package com.hr.basic;

import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.Log;
import com.hr.util.Md5;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class Te extends BaseDataOP {
    public Te(Object pool) {
        super(pool);
    }

    /**
     * A null charset becomes gb2312. An open failure is logged, then rethrown as
     * IllegalArgumentException with the cause attached. The returned reader belongs to the caller,
     * who must close it.
     */
    public static LineNumberReader readTextFile(String filename, String charset) {
        FileInputStream in = null;
        InputStreamReader inr = null;
        LineNumberReader line = null;
        if (charset == null)
            charset = "gb2312";
        try {
            in = new FileInputStream(filename);
            if ((charset != null) && charset.trim().length() > 0) {
                inr = new InputStreamReader(in, charset);
            } else {
                inr = new InputStreamReader(in);
            }
        } catch (Exception ex) {
            Log.error(ex.getMessage());
            throw new IllegalArgumentException("Cannot open text file: " + filename, ex);
        }

        StringBuffer s_buff = new StringBuffer();
        line = new LineNumberReader(inr);
        return line;
    }

    public static void main(String args[]) {
        Object pool = ConnectionPool.getPool();
        BaseDataOP OP = new BaseDataOP(pool);
        System.out.println(Md5.getCurDate().getTime());
    }

}
