/*
 * Qualifies a table name with a database: database.dbo.table on SQL Server, and database.table
 * when currentDBType is 1.
 */
package com.hr.util;

/**
 * 表名工具类：把逻辑表名和数据库名转成SQL中使用的表名.
 * SQL Server 为 库名.dbo.表名，Oracle 为 用户名.表名；不给库名时返回表名本身.
 */
public class tab {

    public static String get(String table) {
        return table;
    }

    public static String get(String table, String database) {
        // A name that already contains a dot counts as qualified and is returned unchanged, as is
        // a call with a null or empty database or a null table.
        if (database == null || database.trim().equals("") || table == null || table.indexOf('.') != -1) {
            return table;
        }
        if (ConfigInfo.currentDBType == 1) {
            return database.trim() + "." + table;
        }
        return database.trim() + ".dbo." + table;
    }
}
