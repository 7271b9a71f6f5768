/*
 * Imports rows from a configured source, either a database table or an Excel file, into a target
 * table described by a template node under root in hrconfig.xml. loadConfig must run first: it
 * sets tag, reads the parallel field arrays and builds Key from the template's key node.
 * importData then fetches the source rows through getSourceDate. For each row, putValue stores the
 * values in mh and buildRowSql yields an insert or an update, which runs at once. A row becomes an
 * update when getActionType finds an existing row matching the template's distinct fields and
 * foreign-key values.
 */
package com.hr.hrm.tools;

import com.hr.hrm.excel.ReadJxl;
import com.hr.util.BaseDataOP;
import com.hr.util.ConnectionPool;
import com.hr.util.IncString;
import com.hr.util.Md5;
import com.hr.util.MyHash;
import com.hr.util.MyXml;
import com.hr.util.TableIndex;
import com.hr.util.tab;

import java.io.File;

public class DataImport
{

    /*
     * sourceKey String 源文件表示一条数据的关键字段fieldTypes String[]各字段类型itemIds String[]各字段id valueArr
     * String[]各字段固定指 configName String 当前选取的模板名称 fieldNames String[]各字段名称 tableName
     * String 数据库表名 whereSql String 源数据的sql子语句 key Key 保存外键信息的类 dbName String
     * 数据库表的库名 keyField String 数据库表中外键的字段名 tag String 当前模板在配置文件中对应的标签名
     * subsetId String 当前模板所代表数据在数据库中的子集id
     */
    private String[] fieldTypes, itemIds, valueArr;
    private String configName;
    private String[] fieldNames;
    private String tableName;
    private String whereSql = "";
    Key key;
    String dbName, tag;
    private String sourceKey;
    private String subsetId;
    private String keyField;
    MyXml xml;

    /**
     * Holds the current row's values under their built field names plus "key"; each row overwrites
     * the previous row's entries.
     */
    MyHash mh = new MyHash();
    BaseDataOP op;
    Object pool = null;

    int l = 0;// 插入的行数
    
    /**
     * 保存选取的模板名称
     * 
     * @param config
     */
    public void setConfigName(String config)
    {
        configName = config;
    }

    /**
     * 获取选取的模板名称
     * 
     * @return
     */
    public String getConfigName()
    {
        return configName;
    }

    /**
     * 保存源文件的数据的sql子句，whereSql的语句只是sql语句的一部分
     * 
     * @param str
     */
    public void setWhereSql(String str)
    {
        whereSql = str;
    }

    /**
     * 
     * @return 获取源文件数据的sql子句
     */
    public String getWhereSql()
    {
        return whereSql;
    }

    public DataImport(Object pool)
    {
        this.pool = pool;
        op = new BaseDataOP(pool);
        // The path is relative, so it resolves against the process's working directory.
        xml = new MyXml(new File("xml/hrconfig.xml"));

    }

    /**
     * 以二维数组的形式返回源数据库的数据或者文件中的数据
     * 
     * @return String[][] 源数据库的数据或者文件中的数据
     */
    public String[][] getSourceDate()
    {

        // Source names come from each field node's sourcetable attribute in node order, so they
        // line up with fieldNames by index.
        String[] sourcefield = getInfoArr("sourcetable");
        String sourceStr = "";
        String type = xml.getNodeInfo(tag, "type");// 数据源的类型，为空或1表示从数据库中导入，2表示从excel文件中导入

        if (type == null || type.equals("") || type.trim().equals("1"))// 从数据库中导入
        {
            /* 字段组成串，如：real_field_5_52,etc */
            for (int i = 0; i < sourcefield.length; i++)
            {
                // With columns a and b the loop builds "a,b". sourceKey, when set, is appended as
                // the last column, which is where putValue reads it.
                if (i == 0)
                {
                    sourceStr += sourcefield[i];
                }
                else
                {
                    sourceStr += "," + sourcefield[i];
                }
            }
            String db = xml.getNodeInfo(tag + "/source", "dbname");
            String tablename = xml.getNodeInfo(tag + "/source", "tablename");
            String sql = "select " + sourceStr;
            if (sourceKey != null && !sourceKey.equals(""))// 源文件中是否有关键字段
                sql += "," + sourceKey;
            // whereSql is appended straight after the table name, so it must begin with a space,
            // e.g. " where ...".
            sql += " from " + tab.get(tablename, db) + whereSql;

            return op.queryRowAndCol(sql);
        }
        else
            if (type.equals("2"))
            {
                try
                {
                    int lingth = sourcefield.length + 1;
                    String[] sfields = new String[lingth];
                    for (int i = 0; i < sourcefield.length; i++)
                    {
                        sfields[i] = sourcefield[i];
                    }
                    // For Excel, sourceKey always takes the last slot, even when it is null or
                    // empty.
                    sfields[lingth - 1] = sourceKey;
                    ReadJxl read = new ReadJxl(xml.getNodeInfo(tag + "/source", "filepath"));
                    return read.getDataToArr(sfields, "");
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }

            }
        // Any other type yields null, which importData treats as no rows.
        return null;
    }

    /**
     * 
     * @param config
     *            String 要导入的数据的模板名称，如：基本信息
     */
    public void loadConfig(String config)
    {
        setConfigName(config);

        // tag must be set before any getInfoArr call and before Key is built, because both read
        // nodes under it.
        tag = "root/" + getConfigName();
        subsetId = xml.getNodeInfo(tag, "subsetid");// 获取子集的id
        // These must be loaded before getFieldArr, which pairs fieldTypes and itemIds by index.
        fieldTypes = getInfoArr("fieldType");
        itemIds = getInfoArr("itemid");
        // 取指定固定值字段
        valueArr = getInfoArr("values");
        // 返回各个字字段名称
        fieldNames = getFieldArr();
        // 数据库表名
        tableName = xml.getNodeInfo(tag, "tablename");
        // 数据库名
        dbName = xml.getNodeInfo(tag, "dbname");

        // 获取源文件中的关键字段，之所以有倒要关键字，是预防在对已有数据更新的时候，不会影响主键字段
        // 而在源文件中有关键字段的值是由主键关联的字段决定的，所以要有关键字段
        sourceKey = xml.getNodeInfo(tag + "/source", "sourcekey");
        // 主键关联的字段
        keyField = xml.getNodeInfo(tag, "keyfield");

        key = new Key();// new 一个保存外键信息的类

    }

    /**
     * 
     * @param values
     *            String[] 源数据库的一行的各个字段的值或源文件中一行根据key对应的值，而values[values.length-1]表示的是关键字段
     */
    public void putValue(String[] values)
    {
        // The i-th value goes to the i-th field name. With fieldNames {real_field_5_23} and values
        // {abc, K1}, mh gets real_field_5_23=abc and key=K1.
        for (int i = 0; i < fieldNames.length; i++)
            mh.set(fieldNames[i], values[i]);
        // 获取关键字值
        if (sourceKey != null && !sourceKey.trim().equals(""))
        {

            mh.set("key", values[values.length - 1]);
        }
        else
        {
            mh.set("key", "");
        }
    }

    /**
     * Stores each field's configured source attribute under its field name instead of row data.
     */
    public void putField()
    {
        String[] sourcefields = getInfoArr("source");
        for (int i = 0; i < fieldNames.length; i++)
            mh.set(fieldNames[i], sourcefields[i]);
    }

    /**
     * 返回当前模板下各个field节点的指定属性值
     * 
     * @param infoName
     * @return
     */
    public String[] getInfoArr(String infoName)
    {
        // Lists the child nodes under the template's field node. The order of the result follows
        // that list, and all the parallel arrays depend on it.
        String[][] ar = xml.getNodeArr(tag + "/field", "", "node");
        String[] items = new String[ar.length];
        for (int i = 0; i < ar.length; i++)
        {
            items[i] = xml.getNodeInfo(tag + "/field" + "/" + ar[i][0], infoName);
        }
        return items;
    }

    /**
     * 返回各个字字段名，如 real_field_5_23
     * 
     * @return
     */
    public String[] getFieldArr()
    {
        // itemIds sets the length, so fieldTypes needs at least as many entries. Type real, subset
        // 5 and item 40 give real_field_5_40.
        String[] fields = new String[itemIds.length];
        for (int i = 0; i < itemIds.length; i++)
        {
            fields[i] = fieldTypes[i] + "_field_" + subsetId + "_" + itemIds[i];
        }
        return fields;
    }

    /**
     * 根据当前行的值生成插入或更新数据表的sql语句
     * 
     * @param value
     *            String[] 源文件中一个行的数据
     * @return
     */
    public String buildRowSql(String[] value)
    {
        // The row is read from mh rather than from value, so putValue must run for the same row
        // first. An actionType of 0 means insert; any other value is the id to update.
        String sql = "";
        String whereSql = "";
        String idkey = xml.getNodeInfo("root/" + configName, "idkey");
        int actionType = 0;// 插入同时更新的开关
        // An empty key skips the lookup, so such rows are always inserted.
        if (!mh.get("key").trim().equals(""))
            actionType = getActionType();
        if (actionType == 0)
        {// 如果在源关键字段在表中不存在，就应该插入
            l++;
            TableIndex index = new TableIndex(pool);
            // The new row's idkey value comes from TableIndex.getOkMaxID for the table.
            int id = index.getOkMaxID(tableName, dbName, idkey);
            String fieldstr = "";
            String valuestr = "";
            String s="";
            for (int i = 0; i < fieldNames.length; i++)
            {
                sql = "insert into " + tab.get(tableName, dbName) + "(";
                if (i == 0)
                {
                    fieldstr += fieldNames[i];
                    valuestr += "'" + quote(mh.get(fieldNames[i])) + "'";
                }
                else
                {
                    fieldstr += "," + fieldNames[i];
                    valuestr += ",'" + quote(mh.get(fieldNames[i])) + "'";

                }

            }
            // The foreign-key value is written without quotes. When the lookup is empty, neither
            // keyField nor a value is added.
            String keyValueStr = key.getKeyValue(mh.get("key"));
            if(keyValueStr.trim().length()>0){
                s=","+keyField;
                keyValueStr=","+keyValueStr;
            }
            // With fields a and b the statement takes the form insert into T(a,b,kf,idkey)
            // values('x','y',12,'id').
            sql += fieldstr + s + "," + idkey
                    + ") values(" + valuestr + keyValueStr + ",'"
                    + id + "')";
        }
        else
        {
            // actionType holds the id of the matching row, which the update targets through idkey;
            // the key column is not rewritten.
            whereSql = " where " + idkey + "='" + actionType + "'";
            sql = "update " + tab.get(tableName, dbName) + " set ";
            for (int i = 0; i < fieldNames.length; i++)
            {
                if (i == 0)
                {
                    sql += fieldNames[i] + "='" + quote(mh.get(fieldNames[i])) + "'";
                }
                else
                    sql += "," + fieldNames[i] + "='" + quote(mh.get(fieldNames[i]))
                            + "'";
            }

        }
        return sql + whereSql;
    }

    /**
     * 返回当前行的数据已在表中的相应id，如返回0，则说明没有该条记录，否则，已有，此方法用于更新
     * 
     * @return
     */
    public int getActionType()
    {
        // Builds conditions from the distinct fields' values in mh. For each name in key.field it
        // also adds the looked-up value, compared against the keyField name at the same index, so
        // keyField needs at least as many names. For example, distinct a, key.field f and keyField
        // kf give where a='1' and kf='12'.
        String distinct = xml.getNodeInfo(tag, "distinct");
        String[] f = Md5.split(distinct, ",");
        String[] field = Md5.split(key.field, ",");
        String[] field1 = Md5.split(keyField, ",");
        int len = f.length + field.length;
        String[] s = new String[len];
        String whereSql = "";
        String idkey = xml.getNodeInfo(tag, "idkey");
        for (int i = 0; i < f.length; i++)
        {// 源文件中的关键字段

            s[i] = f[i] + "='" + quote(mh.get(f[i])) + "'";
        }
        for (int i = f.length; i < len; i++)
        {// 记录主键在其它表中的关键字段

            String sval = key.getValue(field[i - f.length], mh.get("key"));
            if (sval.trim().length() > 0)
                s[i] = field1[i - f.length] + "='" + quote(sval) + "'";
            else
                s[i] = "";
        }
        for (int i = 0; i < len; i++)
        {
            // The first entry, or the first one after an empty start, seeds the clause; later
            // empty entries are skipped.
            if (i == 0 || whereSql.equals(""))
                whereSql = s[i];
            else if (!s[i].trim().equals(""))
                whereSql += " and " + s[i];
        }
        if (whereSql.trim().length() > 0)
        {
            whereSql = " where " + whereSql;
        }
        else
        {
            // With no conditions at all, the row is treated as new.
            return 0;
        }

        String sql = "select " + idkey + " from "
                + tab.get(tableName, dbName) + whereSql;

        String str = op.querySingleData(sql);
        // 如果已经存在相同记录，则返回相应的id，否则不存在相同记录，返回0；
        if (str == null || str.equals(""))
            return 0;
        else
            return IncString.formatInt(str);
    }

    private String quote(String value)
    {
        // Doubles single quotes, so it's becomes it''s; null passes through unchanged.
        return value == null ? null : value.replaceAll("'", "''");
    }

    /**
     * 
     * @return 当前数据库表的全称，如：soc.hrmmovecard
     */
    private String getFullTableName()
    {
        // Returns an empty string unless both the table name and the database name are set.
        String table = xml.getNodeInfo(tag, "tablename");
        String dbName = xml.getNodeInfo(tag, "dbname");
        String restr = "";
        if (table != null && !table.equals("") && dbName != null
                && !dbName.equals(""))
            restr = tab.get(table, dbName);
        return restr;
    }

    /**
     * 更新或插入
     * 
     * @return
     */
    public String importData()
    {
        // Each row's statement runs as soon as it is built, with one ExecSql per row; the method
        // returns null.
        String[][] values = getSourceDate();
        String sql = "";
        int len = 0;// 如果源数据库有数据，len则为源数据库数据的行，否则len为0
        if (values != null)
            len = values.length;
        for (int i = 0; i < len; i++)
        {
            putValue(values[i]);
            sql = buildRowSql(values[i]);
            op.ExecSql(sql);

        }
        return null;
    }

    public static void main(String[] args)
    {
        DataImport di = new DataImport(ConnectionPool.getPool());

        di.loadConfig("基本信息");
        di.importData();
    }

    /**
     * Reads the template's key node once, when loadConfig creates it, so it reflects the tag
     * current at that moment.
     */
    class Key
    {
        public String field;// 外键字段
        protected String foreignkey; // 外键关联表中 的 外键名

        /**
         * 外键的完整的表名
         */
        private String fullTable;

        public Key()
        {
            field = xml.getNodeInfo(tag + "/key", "field");
            foreignkey = xml.getNodeInfo(tag + "/key", "foreignkey");
            String dbname = xml.getNodeInfo(tag + "/key", "dbname");
            String tabname = xml.getNodeInfo(tag + "/key", "tablename");
            fullTable = tab.get(tabname, dbname);
        }

        /**
         * 
         * @param value
         *            外键关联表中 的 外键名的值
         * @return 当前的外键关联字段的值
         */
        public String getKeyValue(String value)
        {

            return getValue(field, value);
        }

        /**
         * 
         * @param fi
         *            外键
         * @param value
         *            外键关联表中的 的 外键名的值
         * @return 根据外键关联字段和关联字段的值获取外键的值
         */
        public String getValue(String fi, String value)
        {

            // Selects column fi from the key table where foreignkey equals value. Non-empty
            // results are joined with commas, so {12, , 13} gives 12,13, and the result is an
            // empty string when there are none.
            String sql = "select " + fi + " from " + fullTable + " where "
                    + foreignkey + "='" + quote(value) + "'";

            String[] values = op.queryLine(sql);
            String restr = "";
            for (int i = 0; i < values.length; i++)
            {
                if (values[i] != null && !values[i].equals(""))
                {
                    if (restr.equals(""))
                        restr = values[i];
                    else
                        restr += "," + values[i];
                }
            }
            return restr;
        }
    }

}
