/*
 * Close helpers for finally blocks: a null argument does nothing, and a failing close is logged,
 * not thrown, so the caller's own exception or return value survives and the next close still
 * runs.
 */
package com.hr.util;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * 关闭Statement和ResultSet，出错时只记录日志.
 */
public class CloseSet {

    public static void closeStatement(Statement stmt) {
        if (stmt == null) return;
        try {
            stmt.close();
        } catch (Exception ex) {
            Log.error(ex);
        }
    }

    public static void closeResultSet(ResultSet rs) {
        if (rs == null) return;
        try {
            rs.close();
        } catch (Exception ex) {
            Log.error(ex);
        }
    }
}
