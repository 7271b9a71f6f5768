// Stand-in for the older SQL Server JDBC driver class name (com.microsoft.jdbc.sqlserver.SQLServerDriver, with URLs
// jdbc:microsoft:sqlserver://host:port;DatabaseName=db). It hands on to H2 through the same code as
// com.microsoft.sqlserver.jdbc.SQLServerDriver, which loads and registers with this class.
package com.microsoft.jdbc.sqlserver;

public class SQLServerDriver extends com.microsoft.sqlserver.jdbc.SQLServerDriver {
}
