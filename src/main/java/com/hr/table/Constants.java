/*
 * Supplies database-dependent SQL pieces. The field type names are copied from ConfigInfo when the
 * class loads, and the helpers choose Oracle or SQL Server syntax by currentDBType.
 * BuildCreateTabSql turns a field table into DDL, getColtypeName maps a column type back to the
 * Constants expression used in generated source, and getTextLike and getLikeSql build search
 * conditions with single quotes doubled.
 */
package com.hr.table;

import com.hr.util.ConfigInfo;

/**
 * 按当前数据库类型(ConfigInfo.currentDBType，1为Oracle，其它为SQL Server)给出字段类型、函数名和建表语句.
 */
public class Constants {

    /**
     * Read once when the class loads; a later change to ConfigInfo.currentDBType is not seen here
     * or by the constants derived from it below.
     */
    public static final int currentDBType = ConfigInfo.currentDBType;
    public static final String fieldTypeInt = ConfigInfo.fieldTypeInt;
    public static final String fieldTypeNumber = ConfigInfo.fieldTypeNumber;
    public static final String fieldTypetext = ConfigInfo.fieldTypetext;
    public static final String fieldTypeImage = ConfigInfo.fieldTypeImage;
    public static final String fieldDateTime = ConfigInfo.fieldDateTime;
    public static final String fieldIncrease = ConfigInfo.fieldIncrease;
    public static final String fieldIncrease2 = ConfigInfo.fieldIncrease2;
    /** 从10000开始的自动编号(用户表ID) */
    public static final String fieldIncrease10000 = currentDBType == 1 ? "" : "IDENTITY (10000, 1)";
    /** 取子串函数名 */
    public static final String substr = currentDBType == 1 ? "substr" : "substring";
    /** 取长度函数名 */
    public static final String len = currentDBType == 1 ? "length" : "len";

    /**
     * 建表语句. 每行为 {字段名, 类型, 长度, 可为空("1")否("0"), 主键("1")否("0")}；
     * 字符类型和给出小数位的数值类型带长度，已带括号的类型不再加长度.
     */
    public static String BuildCreateTabSql(String tableName, String[][] fields) {
        StringBuffer sql = new StringBuffer("create table ").append(tableName).append(" (");
        StringBuffer keys = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            String type = fields[i][1].trim();
            String lower = type.toLowerCase();
            if (i > 0) sql.append(", ");
            sql.append(fields[i][0]).append(" ").append(type);
            // A null length entry means the type is written without a length.
            String len = fields[i][2] == null ? "" : fields[i][2].trim();
            // 字符类型带长度；数值类型只在给出精度和小数位("18,2")时带，单个数字是存储字节数，用默认精度
            if (type.indexOf('(') == -1 && !len.equals("") && !len.equals("0")
                    && (lower.endsWith("char") || lower.equals("varchar2")
                        || (len.indexOf(',') != -1 && (lower.equals("numeric") || lower.equals("decimal") || lower.equals("number"))))) {
                // For example, {"price","decimal","18,2","1","0"} gives price decimal(18,2) null,
                // length "9" on decimal gives plain decimal, and {"name","varchar","100",...}
                // gives varchar(100).
                sql.append("(").append(fields[i][2].trim()).append(")");
            }
            // Anything but "1", including null, makes the column not null.
            sql.append("1".equals(fields[i][3]) ? " null" : " not null");
            // The key flag is optional, so a four-entry row is never a key column; several flagged
            // rows form one composite key in field order.
            if (fields[i].length > 4 && "1".equals(fields[i][4])) {
                keys.append(keys.length() > 0 ? "," : "").append(fields[i][0]);
            }
        }
        if (keys.length() > 0) sql.append(", primary key (").append(keys).append(")");
        return sql.append(")").toString();
    }

    /**
     * 数据库字段类型对应的TabField类型表达式，供TabFieldImp生成源码.
     */
    public static String getColtypeName(String colType) {
        // Unknown types come back as a quoted lower-case literal, e.g. "varchar"; only datetime is
        // mapped, so date stays a literal.
        String type = colType.trim().toLowerCase();
        if (type.equals("int") || type.equals("integer") || type.equals("smallint") || type.equals("bigint")) return "Constants.fieldTypeInt";
        if (type.equals("numeric") || type.equals("decimal") || type.equals("number")) return "Constants.fieldTypeNumber";
        if (type.equals("text") || type.equals("ntext") || type.equals("clob")) return "Constants.fieldTypetext";
        if (type.equals("image") || type.equals("blob")) return "Constants.fieldTypeImage";
        if (type.equals("datetime")) return "Constants.fieldDateTime";
        return "\"" + type + "\"";
    }

    /**
     * 大文本字段包含某串的条件.
     */
    public static String getTextLike(String field, String value) {
        String v = value == null ? "" : value.replaceAll("'", "''");
        if (currentDBType == 1) return "dbms_lob.instr(" + field + ",'" + v + "')>0";
        return field + " like '%" + v + "%'";
    }

    /**
     * 以分隔符分开的列表字段中含有某一项的条件，如 handler 为 "1,2,3" 时查 "2".
     */
    public static String getLikeSql(String field, String value, String sep) {
        String v = value == null ? "" : value.replaceAll("'", "''");
        // Wrapping both sides in sep makes each list item match exactly: with field 1,12,3 and
        // value 2 the test is ,1,12,3, like %,2,%, which fails, while value 12 matches. On SQL
        // Server the field is first converted to varchar(8000) before it is concatenated with +.
        if (currentDBType == 1) return "('" + sep + "'||" + field + "||'" + sep + "' like '%" + sep + v + sep + "%')";
        return "('" + sep + "'+convert(varchar(8000)," + field + ")+'" + sep + "' like '%" + sep + v + sep + "%')";
    }
}
