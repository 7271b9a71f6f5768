/*
 * Moves a database's schema and data in and out of portable scripts over JDBC. On export,
 * buildDBTablesScriptToFile and getTableSql turn table, column, key and unique-index metadata into
 * CREATE TABLE text with placeholder types such as :NUMERIC:. buildDBDumpScriptToFile and
 * dumpTableData write every row into a GB2312 XML file whose col elements carry an internal type
 * code from toHrdbType. On import, execStructScript runs the statements from parseStructScript,
 * which swaps the placeholders for the type names of ConfigInfo.currentDBType, and execDumpScript
 * replays the XML as parameterised inserts in one transaction. The type codes 1 to 5 are the
 * shared contract: the writer picks a value format per code and the reader decodes it by the same
 * code.
 */
package com.hr.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds no fields, so instances carry no state; every method takes its Connection from the caller,
 * and none of them closes it.
 */
public class DBInstall {
  // Replaces the type placeholders of a CREATE TABLE statement for the configured database type (2 is SQL Server)
  private static String convertDialectTypes(String sql) {
    switch(ConfigInfo.currentDBType) {
      case 1:
        sql = sql.replaceAll(":BLOB:", "BLOB");
        sql = sql.replaceAll(":CLOB:", "CLOB");
        sql = sql.replaceAll(":NUMERIC:", "NUMBER");
        sql = sql.replaceAll(":TIMESTAMP:", "TIMESTAMP");
        sql = sql.replaceAll(":IDENTITY:", "");
        break;
      case 2:
        sql = sql.replaceAll(":BLOB:", "IMAGE");
        sql = sql.replaceAll(":CLOB:", "TEXT");
        sql = sql.replaceAll(":NUMERIC:", "NUMERIC");
        sql = sql.replaceAll(":TIMESTAMP:", "DATETIME");
        sql = sql.replaceAll(":IDENTITY:", "IDENTITY");
        break;
    }
    return sql;
  }
  
  /**
   * Splits a script into statements: trimmed lines are appended with no separator until a line
   * ends with ';', so a line break inside a statement adds no space between words. Blank lines and
   * lines starting with "--" or "#" are dropped, which removes the table headers written by
   * buildDBTablesScriptToFile. Text after the last ';' is never added to the list.
   */
  public static List parseStructScript(String filename) throws Exception {
    List statements = new ArrayList();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(filename));
      StringBuffer sql = new StringBuffer(512);
      String line;
      while((line = reader.readLine()) != null) {
        line = line.trim();
        if(line.length() != 0
            && !line.startsWith("--")
            && !line.startsWith("#")
            ) {
          sql.append(line);
          if(line.endsWith(";")) {
            // Each finished statement is upper-cased as a whole, string literals and the trailing
            // ';' included, and only CREATE TABLE statements then get their placeholders replaced.
            String _sql = sql.toString().toUpperCase();
            if(_sql.startsWith("CREATE TABLE")) {
              _sql = convertDialectTypes(_sql);
            }
            statements.add(_sql);
            // A fresh buffer starts the next statement, so text before a ';' never carries into
            // the following one.
            sql = null;
            sql = new StringBuffer(512);
          }
        }
      }
    } catch(Exception e) {
      throw e;
    } finally {
      if(reader != null) {
        try {
          reader.close();
        } catch(Exception e) {
        }
      }
    }
    return statements;
  }
  
  /**
   * Runs each parsed statement on its own Statement in file order; the first failure stops the run
   * and is rethrown wrapped. Nothing here changes the connection's commit mode, so earlier
   * statements are not undone here.
   */
  public void execStructScript(Connection con, String filename) throws Exception {
    List l = parseStructScript(filename);
    int _len = l.size();
    for(int i = 0; i < _len; i++) {
      Statement stm = null;
      try {
        stm = con.createStatement();
        stm.execute((String)l.get(i));
      } catch(Exception ex) {
        ex.printStackTrace();
        throw new Exception("初始化数据库表失败！", ex);
      } finally {
        // stm is still null if createStatement failed; the exception from close is swallowed so
        // the original error is the one reported.
        try {
          stm.close();
        } catch(Exception ex1) {
        }
      }
    }
  }
  
  public void execDumpScript(Connection con, String filename) throws Exception {
    // Auto-commit is off so the whole dump loads as one transaction: commit only after the last
    // table, rollback on any exception, and the finally block turns auto-commit back on either
    // way.
    con.setAutoCommit(false);
    try {
      // The three features stop the parser from resolving external entities or fetching an
      // external DTD while reading the dump file.
      DocumentBuilderFactory docf = DocumentBuilderFactory.newInstance();
      docf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      docf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      docf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document doc = null;
      doc = docf.newDocumentBuilder().parse(filename);
      Element root = doc.getDocumentElement();
      NodeList tables = root.getElementsByTagName("table");
      int tabLen = tables.getLength();
      for(int i = 0; i < tabLen; i++) {
        Element _tablenode = (Element)tables.item(i);
        String tablename = _tablenode.getAttribute("name");
        String _isAutoIncrement = _tablenode.getAttribute("isAutoIncrement");
        boolean isAutoIncrement = false;
        // Identity wrapping applies only when the configured type is 2 and the table element says
        // isAutoIncrement="true" in any case; getAttribute yields an empty string for a missing
        // attribute, so a missing flag counts as false.
        isAutoIncrement = ConfigInfo.currentDBType == 2 && (_isAutoIncrement != null && _isAutoIncrement.equalsIgnoreCase("true"));
        NodeList rows = _tablenode.getElementsByTagName("row");
        int rowLen = rows.getLength();
        if(rowLen > 0) {
          for(int j = 0; j < rowLen; j++) {
            Element _rownode = (Element)rows.item(j);
            NodeList cols = _rownode.getElementsByTagName("col");
            int colLen = cols.getLength();
            if(colLen > 0) {
              // One statement is built per row from that row's own col elements, so rows of one
              // table may list different columns, and a row with no col element is skipped. For
              // cols ID and NAME on table T this gives "insert into T(ID,NAME)values(?,?)".
              StringBuffer beginsql = new StringBuffer();
              if(isAutoIncrement) {
                // With identity wrapping the same text becomes "set identity_insert T on;insert
                // into T(ID,NAME)values(?,?)set identity_insert T off;", sent as one command so
                // explicit values can go into the identity column.
                beginsql.append(new StringBuffer().append("set identity_insert ").append(tablename).append(" on;").toString());
              }
              beginsql.append(new StringBuffer().append("insert into ").append(tablename).append("(").toString());
              StringBuffer endsql = new StringBuffer(")values(");
              for(int k = 0; k < colLen; k++) {
                Element _colnode = (Element)cols.item(k);
                String colname = _colnode.getAttribute("name");
                
                beginsql.append(k == 0 ? "" : ",");
                beginsql.append(colname);
                endsql.append(k == 0 ? "" : ",");
                endsql.append("?");
              }
              beginsql.append(endsql);
              beginsql.append(")");
              if(isAutoIncrement) {
                beginsql.append(new StringBuffer().append("set identity_insert ").append(tablename).append(" off;").toString());
              }
              PreparedStatement pstm = con.prepareStatement(beginsql.toString());
              try {
              for(int k = 0; k < colLen; k++) {
                Element _colnode = (Element)cols.item(k);
                // Binding uses position k + 1, matching the order in which the first loop listed
                // the columns. A missing or non-numeric hrdbtype attribute throws
                // NumberFormatException and rolls back the whole load.
                int hrdbtype = Integer.parseInt(_colnode.getAttribute("hrdbtype"));
                String colvalue = "";
                // An empty col element has no child node, so the call throws and the value stays
                // "".
                try {
                  colvalue = _colnode.getFirstChild().getNodeValue();
                } catch(Exception ex1) {
                }
                // Decoding mirrors dumpTableData: codes 2 and 3 are CDATA text, 4 is parsed as a
                // double, 5 is epoch milliseconds from Timestamp.getTime, and 1 is bound as null
                // because blob content is never written to the dump. An empty value under code 4
                // or 5 fails parsing and aborts the transaction.
                switch(hrdbtype) {
                  case 1:
                    pstm.setBlob(k + 1, (Blob)null);
                  break;
                  case 2:
                  case 3:
                    pstm.setString(k + 1, colvalue);
                  break;
                  case 4:
                    pstm.setDouble(k + 1, Double.parseDouble(colvalue));
                  break;
                  case 5:
                    pstm.setTimestamp(k + 1, new java.sql.Timestamp(Long.parseLong(colvalue.trim())));
                  break;
                  // Unknown codes insert SQL NULL.
                  default:
                    pstm.setString(k + 1, null);
                  break;
                }
              }
              pstm.executeUpdate();
              } finally {
                pstm.close();
              }
              beginsql = null;
              endsql = null;
            }
          }
        }
      }
      con.commit();
    } catch(Exception ex) {
      ex.printStackTrace();
      con.rollback();
      throw new Exception("数据初始化失败！", ex);
    } finally {
      con.setAutoCommit(true);
    }
  }
  /**
   * Concatenates getTableSql for every listed table, with no header lines; an exception from any
   * one table aborts the whole result.
   */
  public String buildDBTablesScript(Connection con) throws Exception {
    StringBuffer sqlstr = new StringBuffer();
    DatabaseMetaData dm = con.getMetaData();
    // Null catalog, schema and name patterns list every table the connection can see, limited to
    // the TABLE type so views are left out.
    ResultSet rs = dm.getTables(null, null, null, new String[]{"TABLE"});
    try {
    while(rs.next()) {
      String tableName = rs.getString("TABLE_NAME");
      sqlstr.append(getTableSql(con, tableName));
    }
    } finally {
      rs.close();
    }
    return sqlstr.toString();
  }
  
  public void buildDBDumpScriptToFile(Connection con, String saveDir) throws Exception {
    File dirf = new File(saveDir);
    if(!dirf.exists()) {
      dirf.mkdirs();
    }
    // The file is written in GB2312 to match the encoding declared in its XML header, so
    // execDumpScript's parser reads the text back with the same charset.
    Writer dataDumpfile = new OutputStreamWriter(new FileOutputStream(new File(dirf, "db_data_dump.xml")), "GB2312");
    try {
    dataDumpfile.write("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
    dataDumpfile.write("<DataDump>\n");
    DatabaseMetaData dm = con.getMetaData();
    ResultSet rs = dm.getTables(null, null, null, new String[]{"TABLE"});
    try {
    while(rs.next()) {
      String tableName = rs.getString("TABLE_NAME");
      // dumpTableData prints and swallows its own errors, so one unreadable table does not stop
      // the dump of the rest.
      dumpTableData(con, tableName, dataDumpfile);
    }
    } finally {
      rs.close();
    }
    dataDumpfile.write("</DataDump>\n");
    dataDumpfile.flush();
    } finally {
      dataDumpfile.close();
    }
  }
  
  public void buildDBTablesScriptToFile(Connection con, String saveDir) throws Exception {
    File dirf = new File(saveDir);
    if(!dirf.exists()) {
      dirf.mkdirs();
    }
    // FileWriter uses the platform default charset, unlike the GB2312 data dump.
    FileWriter sqlfile = new FileWriter(new File(dirf, "db_struct.sql"));
    try {
    DatabaseMetaData dm = con.getMetaData();
    ResultSet rs = dm.getTables(null, null, null, new String[]{"TABLE"});
    try {
    while(rs.next()) {
      String tableName = rs.getString("TABLE_NAME");
      String dmlSql = getTableSql(con, tableName);
      // Empty statements are skipped; the header written before each one is made of "--" lines,
      // which parseStructScript drops when the file is read back.
      if(dmlSql != null && !dmlSql.trim().equals("")) {
        sqlfile.write(new StringBuffer().append("--\n--[").append(tableName).append("]\n--\n").toString());
        sqlfile.write(dmlSql);
        sqlfile.flush();
      }
    }
    } finally {
      rs.close();
    }
    sqlfile.flush();
    } finally {
      sqlfile.close();
    }
  }
  
  /**
   * The table name goes into the select text as it comes from metadata.
   */
  private void dumpTableData(Connection con, String tablename, Writer dataDumpfile) throws Exception {
    String sql = new StringBuffer().append("select * from ").append(tablename).
        toString();
    Statement stm = null;
    ResultSet rs = null;
    try {
      stm = con.createStatement();
      rs = stm.executeQuery(sql);
      ResultSetMetaData rsmd = rs.getMetaData();
      int colLen = rsmd.getColumnCount();
      // A table is marked auto-increment if any one of its columns is, and execDumpScript uses
      // that flag to decide on identity_insert wrapping.
      boolean isAutoIncrement = false;
      for(int i = 1; i <= colLen; i++) {
        if(rsmd.isAutoIncrement(i)) {
          isAutoIncrement = true;
          break;
        }
      }
        
      int rowscount = 0;
      while(rs.next()) {
        // The table element is opened only on the first row, so a table with no rows leaves
        // nothing in the file, and the closing tag below is guarded by the same count.
        if(rowscount == 0) {
          dataDumpfile.write(new StringBuffer().append(
              "\t<table name=\"").append(tablename).append("\" isAutoIncrement=\"").append(isAutoIncrement).append("\">\n").
              toString());
        }
        StringBuffer rowdata = new StringBuffer();
        rowdata.append("\t\t<row>\n");
        for(int i = 1; i <= colLen; i++) {
          String colname = rsmd.getColumnName(i);
          int hrdbtype = toHrdbType(rsmd.getColumnType(i));
          // null values are left out of the row
          switch(hrdbtype) {
            // Codes 2 and 3 go inside CDATA so markup characters in the text do not need escaping.
            case 2:
              String val2 = rs.getString(i);
              if(val2 == null) {
                continue;
              }
              rowdata.append(new StringBuffer().append("\t\t\t<col name=\"").append(colname).append("\"  hrdbtype=\"").append(hrdbtype).append("\"><![CDATA[").append(val2).append("]]></col>\n").toString());
              break;
            case 3:
              String val3 = rs.getString(i);
              if(val3 == null) {
                continue;
              }
              rowdata.append(new StringBuffer().append("\t\t\t<col name=\"").append(colname).append("\"  hrdbtype=\"").append(hrdbtype).append("\"><![CDATA[").append(val3).append("]]></col>\n").toString());
              break;
            // Numeric values are written in the driver's string form and read back with
            // Double.parseDouble.
            case 4:
              String val4 = rs.getString(i);
              if(val4 == null) {
                continue;
              }
              rowdata.append(new StringBuffer().append("\t\t\t<col name=\"").append(colname).append("\"  hrdbtype=\"").append(hrdbtype).append("\">").append(val4).append("</col>\n").toString());
              break;
            // Timestamps are stored as milliseconds since the epoch, so a value one second after
            // the epoch is written as 1000.
            case 5:
              java.sql.Timestamp val5 = rs.getTimestamp(i);
              if(val5 == null) {
                continue;
              }
              rowdata.append(new StringBuffer().append("\t\t\t<col name=\"").append(colname).append("\"  hrdbtype=\"").append(hrdbtype).append("\">").append(val5.getTime()).append("</col>\n").toString());
              break;
            // Blob columns and columns of unmapped types are never written, so their data is not
            // carried over.
            case 1:
              break;
            default:
              break;
          }
        }
        rowdata.append("\t\t</row>\n");
        // Each row is flushed as soon as it is complete.
        dataDumpfile.write(rowdata.toString());
        dataDumpfile.flush();
        rowdata = null;
        rowscount++;
      }
      if(rowscount > 0) {
        dataDumpfile.write("\t</table>\n");
      }
    } catch(Exception ex) {
      ex.printStackTrace();
    } finally {
      try {
        rs.close();
      } catch(Exception ex) {
      }
      try {
        stm.close();
      } catch(Exception ex) {
      }
    }
  }
  
  // Maps a java.sql.Types code to the internal type: 1 blob, 2 clob, 3 varchar, 4 numeric, 5 timestamp, -1 unknown
  private int toHrdbType(int coltype) {
    int returnVal = -1;
    switch(coltype) {
      // DOUBLE, DATE and BINARY are not listed and map to -1.
      case Types.BIT: case Types.TINYINT: case Types.BIGINT: case Types.NUMERIC: case Types.DECIMAL: case Types.INTEGER: case Types.SMALLINT: case Types.FLOAT: case Types.REAL:
        returnVal = 4;
      break;
      case Types.LONGVARBINARY: case Types.VARBINARY: case Types.BLOB:
        returnVal = 1;
      break;
      case Types.LONGVARCHAR: case Types.CLOB: 
        returnVal = 2;
      break;
      // Both are recreated as VARCHAR.
      case Types.CHAR: case Types.VARCHAR:
        returnVal = 3;
      break;
      case Types.TIMESTAMP:
        returnVal = 5;
      break;
    }
    return returnVal;
  }
  
  /**
   * Rebuilds a CREATE TABLE statement from metadata in three passes through rs: primary key
   * columns, then unique-index columns outside the key, then the columns themselves. For a key
   * column ID of size 10 with identity and a nullable NAME of VARCHAR 50 the result is "CREATE
   * TABLE T(\r\n\tID :NUMERIC:(10,0) :IDENTITY: not null \n\t,NAME VARCHAR(50)\n\t,primary
   * key(ID)\n);\n\n".
   */
  public String getTableSql(Connection con, String tablename) throws Exception {
    // The upper-cased name is used both in the statement text and as the pattern for every
    // metadata lookup below.
    tablename = tablename.toUpperCase();
    ResultSet rs = null;
    StringBuffer createsql = new StringBuffer();
    createsql.append(
        new StringBuffer().append("CREATE TABLE ").append(tablename).
        append("(").toString());
    createsql.append("\r\n");
    try {
      DatabaseMetaData dm = con.getMetaData();
      DataBeanHash primaryInfo = new DataBeanHash();
      DataBeanHash indexInfo = new DataBeanHash();
      rs = dm.getPrimaryKeys(null, null, tablename);
      while(rs.next()) {
        String colname = rs.getString("COLUMN_NAME");
        if(colname != null) {
          primaryInfo.setVal(colname, "1");
        }
      }
      try {
        rs.close();
      } catch(SQLException ex1) {
      }

      // Only unique indexes are requested; NON_UNIQUE is then checked again with isBoolean, and
      // key columns are excluded so they are not marked unique on top of the primary key clause.
      rs = dm.getIndexInfo(null, null, tablename, true, true);
      while(rs.next()) {
        String colname = rs.getString("COLUMN_NAME");
        if(colname != null && primaryInfo.getVal(colname) == null &&
           !isBoolean(rs.getString("NON_UNIQUE"))) {
          indexInfo.setVal(colname, "1");
        }
      }
      try {
        rs.close();
      } catch(SQLException ex1) {
      }
      rs = dm.getColumns(null, null, tablename, null);
      // isfirst turns true once the first column is written, so every later column is prefixed
      // with a comma.
      boolean isfirst = false;
      while(rs.next()) {
        String fieldCname = "未说明";
        String colname = rs.getString("COLUMN_NAME");
        String typename = rs.getString("TYPE_NAME");
        int coltype = rs.getInt("DATA_TYPE");
        int collen = rs.getInt("COLUMN_SIZE");
        int coljd = rs.getInt("DECIMAL_DIGITS");
        String fieldLen = "";
        int nullflag = rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls ? 1 : 0;
        String defaultVal = rs.getString("COLUMN_DEF");
        String coldesc = rs.getString("REMARKS");
        if(coldesc != null && !coldesc.equals("")) {
          fieldCname = coldesc;
        }
        int uniquefalg = indexInfo.getVal(colname, 0);
        // identityflag depends on the lower-case word "identity" inside the driver's type name; it
        // adds :IDENTITY:, which convertDialectTypes resolves per database type.
        boolean identityflag = typename.indexOf("identity") != -1;
        int hrdbtype = toHrdbType(coltype);
        switch(hrdbtype) {
          case 1:
            typename = ":BLOB:";
          break;
          case 2:
            typename = ":CLOB:";
          break;
          case 4:
            typename = ":NUMERIC:";
            // Precision is kept within 1 to 30, with 18 for an unknown size, and the scale is kept
            // as given: COLUMN_SIZE 38 with 2 digits gives (30,2), and size 0 with 0 digits gives
            // (18,0).
            fieldLen = new StringBuffer().append(String.valueOf((collen <= 0 ? 18 : (collen > 30 ? 30 : collen)))).append(",").append(String.valueOf(coljd)).toString();
          break;
          case 3:
            typename = "VARCHAR";
            // CHAR columns are emitted as VARCHAR of the same length.
            fieldLen = String.valueOf(collen);
          break;
          case 5:
            typename = ":TIMESTAMP:";
          break;
          // An unmapped type keeps its driver type name unless it is BLOB or CLOB, and it is
          // reported on stderr; the column still goes into the statement.
          default:
            if(typename.equalsIgnoreCase("BLOB")) {
              typename = ":BLOB:";
            } else if(typename.equalsIgnoreCase("CLOB")) {
              typename = ":CLOB:";
            } else {
              System.err.println(new StringBuffer().append("###################未知类型：").append(colname).append("：default-->>coltype=").append(coltype).append(",typename=").append(typename).append("####################collen=").append(collen).toString());
            }
          break;
        }
        if(isfirst) {
          createsql.append("\t,");
        } else {
          createsql.append("\t");
        }
        createsql.append(new StringBuffer()
                         .append(colname).append(" ").append(typename).append(fieldLen.equals("") ? "" : new StringBuffer().append("(").append(fieldLen).append(")").toString())
                         .append(identityflag ? " :IDENTITY:" : "")
                         .append((defaultVal == null) ? "" : new StringBuffer().append(" DEFAULT ").append(defaultVal).append("").toString())
                         .append((nullflag == 1) ? " not null " : "")
                         .append((uniquefalg == 1) ? " unique " : "")
                         .toString());
        createsql.append("\n");
        isfirst = true;
      }
      // Key columns are listed in the order getKeys returns them.
      String[] keys = primaryInfo.getKeys();
      int keylen = keys.length;
      if(keylen > 0) {
        createsql.append("\t,primary key(");
        for(int i = 0; i < keylen; i++) {
          if(i > 0)
            createsql.append(",");
          createsql.append(keys[i]);
        }
        createsql.append(")");
        createsql.append("\n");
      }
      createsql.append(");\n\n");
    } catch(Exception e) {
      e.printStackTrace();
      System.out.println(new StringBuffer().append(tablename).append("：生成建表语句出错！").append(e.getMessage()).toString());
      throw e;
    } finally {
      try {
        rs.close();
      } catch(SQLException ex) {
      }
    }

    return createsql.toString();
  }
  
  /**
   * Interactive cleanup: for each table it counts the rows, asks on the console, and deletes all
   * rows only when the answer is "y" in any case; empty tables are reported and skipped without
   * asking.
   */
  public void testDelTableData(Connection con) throws Exception {
    DatabaseMetaData dm = con.getMetaData();
    BufferedReader bufread = new BufferedReader(new InputStreamReader(System.
        in));
    ResultSet rs = dm.getTables(null, null, null, new String[]{"TABLE"});
    while(rs.next()) {
      String tableName = rs.getString("TABLE_NAME");
      String str;

      String sql = new StringBuffer().append("select count(1) from ").append(
          tableName).toString();
      Statement stm = null;
      ResultSet result = null;
      int dataCount=0;
      try {
        stm = con.createStatement();
        result = stm.executeQuery(sql);
        if (result.next()) {
          dataCount = result.getInt(1);
        }
      } catch(Exception ex) {
        ex.printStackTrace();
        System.err.println(sql);
      }finally {
        try {
          stm.close();
        } catch(Exception ex) {}
        try {
          result.close();
        } catch(Exception ex) {}
      }

      if (dataCount > 0) {
        System.out.print(new StringBuffer().append("是否清空表").append(tableName).append(",共").
                         append(dataCount).
                         append("条数据！>> ").toString());
        str = bufread.readLine();
        if (str != null && str.equalsIgnoreCase("y")) {
          Statement delstm = con.createStatement();
          try {
            System.out.println(new StringBuffer().append("已删除：").append(delstm.
                executeUpdate(new StringBuffer().append(
                "delete from ").append(tableName).toString())).toString());
          } finally {
            delstm.close();
          }
        } else {
          System.out.println("跳过！");
        }
      } else {
        System.out.println(new StringBuffer().append("").append(tableName).
                           append("为空表跳过！>>").
                           toString());
      }
    }
    rs.close();
  }

  /**
   * Command-line entry that loads the SQL Server driver by class name, connects, and writes
   * db_data_dump.xml into the given directory, printing a time before and after.
   */
  public static void main(String[] args) throws Exception {
    Connection conn = null;
    DBInstall install = new DBInstall();
	java.lang.Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
    conn = DriverManager.getConnection("jdbc:sqlserver://localhost:1433;DatabaseName=SampleDb;selectMethod=cursor;", "db_user", "db_password");

    System.out.println(new StringBuffer().append("start ").append( Md5.date("yyyy-MM-dd HH:mm:ss")).toString());
    install.buildDBDumpScriptToFile(conn, "c:/rundoc");
    System.out.println(new StringBuffer().append("生成数据初始化角本OK").append( Md5.date("yyyy-MM-dd HH:mm:ss")).toString());
  }
  
  /**
   * Writes db_struct.sql first and then db_data_dump.xml into the same directory.
   */
  public static void main22(String[] args) throws Exception {
    Connection conn = null;
    DBInstall install = new DBInstall();
	java.lang.Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
    conn = DriverManager.getConnection("jdbc:sqlserver://192.168.1.11:1433;DatabaseName=RunInfo;selectMethod=cursor;", "db_user", "db_password");
    install.buildDBTablesScriptToFile(conn, "c:/rundoc");
    System.out.println("生成建表角本OK");
    install.buildDBDumpScriptToFile(conn, "c:/rundoc");
    System.out.println("生成数据初始化角本OK");
  }
  
  /**
   * Prints column labels and values padded to 30 characters; longer values print in full and push
   * later columns right. nn is tested before it grows and the loop stops once it exceeds 40, so at
   * most 41 rows are printed. SQLException is swallowed.
   */
  public void printResultInfo(ResultSet rs) {
    try {
      ResultSetMetaData rsmeta = rs.getMetaData();
      int colCount = rsmeta.getColumnCount();
      for (int i = 1; i <= colCount; i++) {
        String labelname = new StringBuffer().append("[").append(rsmeta.getColumnLabel(i)).append("]").toString();
        System.out.print(labelname);
        for (int n = labelname.length(); n < 30; n++) {
          System.out.print(" ");
        }
      }
      System.out.println();
        int nn = 1;
        while (rs.next()) {
          for (int i = 1; i <= colCount; i++) {
            String val = rs.getString(i);
            if (val == null) {
              val = "";
            }
            System.out.print(val);
            for (int n = val.length(); n < 30; n++) {
              System.out.print(" ");
            }
          }
          System.out.println();
          if (nn++ > 40) {
            break;
          }
        }
    } catch(SQLException ex) {
    }
  }

  /**
   * Reads a metadata flag as true for "1", or for yes, true or on in any case; any other text,
   * such as "0" or "false", gives false.
   */
  public boolean isBoolean(String val) {
    if (val.equals("1") || val.equalsIgnoreCase("yes") ||
        val.equalsIgnoreCase("true") || val.equalsIgnoreCase("on")) {
      return true;
    }
    return false;
  }
}
