// Stand-in for the SQL Server JDBC driver (com.microsoft.sqlserver.jdbc.SQLServerDriver; the older class name
// com.microsoft.jdbc.sqlserver.SQLServerDriver extends this one). There is no SQL Server here, so this driver takes
// the URLs the code builds, jdbc:sqlserver://host:port;DatabaseName=db;... and jdbc:microsoft:sqlserver://...,
// and hands on to an embedded H2 database in MODE=MSSQLServer:
// - host and port are not used: every URL reaches the one H2 file <dir>/oa, where <dir> is the system property
//   oa.db.dir (default target/db under the working directory). Only one JVM can open it at a time.
// - login and password are H2's: the first connection to a new file makes that login its admin.
// - each SQL Server database is an H2 schema, made on first use (DatabaseName=, use db, setCatalog, db.dbo.table,
//   db..table) or by create database; each has the views sysobjects (name, id, xtype, type, status) and
//   syscolumns (name, id, colid, length) and the function object_id; master also has sysdatabases (name, filename)
//   and syslogins (name). Names and text compare without regard to case, as in SQL Server's default collation;
//   year, month, day and value may name columns.
// - SQL text is rewritten only where H2 does not take it: db.dbo.table and db..table become db.table, [name]
//   becomes "NAME", use db, create database, exec sp_addlogin / sp_addsrvrolemember 'sysadmin' / sp_rename,
//   "select name=expr", datepart(part, x), a primary key declared (non)clustered, and convert(char(n), x, 120) (styles 20, 23, 120, 121 are H2's own
//   text form of a datetime). set identity_insert is dropped: H2 takes an explicit identity value and, as SQL
//   Server does, moves the next value past it. DatabaseMetaData reads a catalog as the database (schema) and
//   names in upper case, and calls itself Microsoft SQL Server.
// - SQL Server stores '' given for a number as 0 and for a datetime as 1900-01-01: so does an '' in
//   insert (cols) values (...), in update ... set col='', and bound with setString. It also reads a text
//   column's '' (or blanks) as 0 where the column is compared with a number (where c = 5, and 5 < t.c,
//   or c in (1, 2)): such a comparison of a column that is text in some table reads the column as
//   case when trim(c)='' then '0' else c end. A table named without its
//   database is looked up in the current one, then in runadmin, runoffice, runinfo, runcar and runmeeting.
package com.microsoft.sqlserver.jdbc;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLServerDriver implements Driver {
	private static final Pattern INSERT_VALUES = Pattern.compile("(?is)\\s*insert\\s+into\\s+([\\w.\\[\\]]+)\\s*(?=values\\s*\\()");
	private static final Pattern INSERT_COLS = Pattern.compile("(?is)\\s*insert\\s+into\\s+([\\w.\\[\\]\"]+)\\s*\\(([^()]*)\\)\\s*values\\s*\\(");
	private static final Pattern UPDATE_SET = Pattern.compile("(?is)\\s*update\\s+([\\w.\\[\\]\"]+)\\s+set\\s+");
	private static final Pattern SET_BLANK = Pattern.compile("(?s)\\s*([\\w\\[\\]\"]+)\\s*=\\s*''\\s*");
	private static final Pattern WHERE = Pattern.compile("(?i)where\\b");
	private static final String SEARCH_PATH = "SET SCHEMA_SEARCH_PATH RUNADMIN, RUNOFFICE, RUNINFO, RUNCAR, RUNMEETING";
	private static final Pattern USE = Pattern.compile("(?is)\\s*use\\s+(\\[?\\w+\\]?)\\s*;?\\s*");
	private static final Pattern CREATE_DB = Pattern.compile("(?is)\\s*create\\s+database\\s+(\\[?\\w+\\]?)");
	private static final Pattern EXEC = Pattern.compile("(?is)\\s*exec(?:ute)?\\s+(?:\\w+\\.\\w*\\.)?(sp_\\w+)(.*?)[\\s;]*");
	private static final Pattern ARG = Pattern.compile("(?:@\\w+\\s*=\\s*)?(?:N?'((?:[^']|'')*)'|([^,\\s]+))");
	private static final Pattern IDENTITY_INSERT = Pattern.compile("(?i);?\\s*set\\s+identity_insert\\s+[\\w.\\[\\]]+\\s+o(?:n|ff)\\b\\s*;?");
	private static final Pattern DB_DOT = Pattern.compile("(?i)(\\[\\w+\\]|\\b[a-z_]\\w*)\\.(?:\\[?dbo\\]?)?\\.");
	private static final Pattern DBO_DOT = Pattern.compile("(?i)(?<![\\w.\\]])\\[?dbo\\]?\\.");
	private static final Pattern BRACKET = Pattern.compile("\\[([^\\[\\]]+)\\]");
	private static final Pattern SELECT_ALIAS = Pattern.compile("(?is)(\\s*select\\s+(?:top\\s+\\d+\\s+)?)(\\w+)\\s*=(?!=)");
	private static final Pattern FROM = Pattern.compile("(?i)\\s+from\\b");
	private static final Pattern CLUSTERED = Pattern.compile("(?i),?\\s*(constraint\\s+\\w+\\s+primary\\s+key)\\s+(?:non)?clustered\\s*\\(([^()]*)\\)");
	private static final Pattern DATEPART = Pattern.compile("(?i)\\bdatepart\\s*\\(\\s*(\\w+)\\s*,");
	private static final Pattern NUM_COMPARE = Pattern.compile("(?i)(\\b(?:where|and|or|on|when|not|having)\\s+|\\(\\s*)(?:((?:\\w+\\.)*(\\w+))"
			+ "(?=\\s*(?:[=<>!]+\\s*-?\\d|(?:not\\s+)?in\\s*\\(\\s*-?\\d))|(-?\\d[\\d.]*\\s*[=<>!]+\\s*)((?:\\w+\\.)*(\\w+))\\b(?![.(]))");
	private static final Pattern DDL = Pattern.compile("(?is)\\s*(?:create|alter|drop|exec)\\b");
	/** Upper-case names of the text columns of all tables, read again after a statement that may change them. */
	private static volatile Set<String> textColumns;
	private static final Pattern ISO_STYLE = Pattern.compile(
			"(?i)(\\bconvert\\s*\\(\\s*(?:n?var)?char\\s*(?:\\(\\s*\\d+\\s*\\))?\\s*,[^,()]*(?:\\([^()]*\\)[^,()]*)?),\\s*(?:20|23|120|121)\\s*\\)");

	static {
		// SQL Server moves an identity's next value past a value inserted with identity_insert on.
		org.h2.engine.Mode.getInstance("MSSQLServer").updateSequenceOnManualIdentityInsertion = true;
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && (url.startsWith("jdbc:sqlserver://") || url.startsWith("jdbc:microsoft:sqlserver://"));
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		Properties p = new Properties();
		String[] parts = url.split(";");
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq > 0)
				p.setProperty(parts[i].substring(0, eq).trim().toLowerCase(Locale.ENGLISH), parts[i].substring(eq + 1).trim());
		}
		if (info != null)
			for (String k : info.stringPropertyNames())
				p.setProperty(k.toLowerCase(Locale.ENGLISH), info.getProperty(k));
		Properties login = new Properties();
		login.setProperty("user", p.getProperty("user", ""));
		login.setProperty("password", p.getProperty("password", ""));
		String file = new File(System.getProperty("oa.db.dir", "target/db"), "oa").getAbsolutePath();
		Connection c = new org.h2.Driver().connect("jdbc:h2:" + file + ";MODE=MSSQLServer;NON_KEYWORDS=YEAR,MONTH,DAY,VALUE", login);
		try {
			Handler h = new Handler(c, null, file + ".mv.db");
			String db = p.getProperty("databasename", p.getProperty("database", "master"));
			h.ensure("master");
			h.ensure(db);
			for (String d : new String[] {"RunAdmin", "RunOffice", "RunInfo", "RunCar", "RunMeeting"})
				h.ensure(d);
			c.setSchema(name(db));
			Statement st = c.createStatement();
			st.execute(SEARCH_PATH);
			st.close();
			return (Connection) h.proxy;
		} catch (SQLException e) {
			c.close();
			throw e;
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	/** object_id(name): the id sysobjects and syscolumns give the table of that name (owner and database left out). */
	public static Integer objectId(String name) {
		return name == null ? null : Integer.valueOf(name(name.substring(name.lastIndexOf('.') + 1)).hashCode());
	}

	/** What SQL Server stores for '' in a column of that type: 0 for a number, 1900-01-01 for a date; null keeps ''. */
	static String blank(Integer type) {
		if (type == null)
			return null;
		switch (type.intValue()) {
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.NUMERIC:
			case Types.DECIMAL: case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
				return "0";
			case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
				return "'1900-01-01 00:00:00'";
			default:
				return null;
		}
	}

	/** A SQL Server name ([x], "x" or x) as H2 stores it unquoted. */
	static String name(String s) {
		return s.replaceAll("[\\[\\]\"]", "").trim().toUpperCase(Locale.ENGLISH);
	}

	static String quote(String s) {
		return "\"" + name(s) + "\"";
	}

	/** Wraps the H2 connection and the statements and metadata it hands out. */
	static final class Handler implements InvocationHandler {
		final Object target;
		final Handler conn;
		final Object proxy;
		final String file;
		final Set<String> ready = new HashSet<String>();

		Handler(Object target, Handler conn, String file) {
			this.target = target;
			this.conn = conn == null ? this : conn;
			this.file = file;
			Class<?> type = target instanceof CallableStatement ? CallableStatement.class
					: target instanceof PreparedStatement ? PreparedStatement.class
					: target instanceof Statement ? Statement.class
					: target instanceof DatabaseMetaData ? DatabaseMetaData.class : Connection.class;
			proxy = Proxy.newProxyInstance(SQLServerDriver.class.getClassLoader(), new Class<?>[] {type}, this);
		}

		public Object invoke(Object p, Method m, Object[] a) throws Throwable {
			String n = m.getName();
			Connection c = (Connection) conn.target;
			if (n.equals("equals"))
				return Boolean.valueOf(p == a[0]);
			if (n.equals("hashCode"))
				return Integer.valueOf(System.identityHashCode(p));
			if (n.equals("getConnection"))
				return conn.proxy;
			if (n.equals("setCatalog") && target == c) {
				ensure((String) a[0]);
				c.setSchema(name((String) a[0]));
				return null;
			}
			if (n.equals("getCatalog") && target == c)
				return c.getSchema();
			if (target instanceof DatabaseMetaData) {
				if (n.equals("getDatabaseProductName"))
					return "Microsoft SQL Server";
				Class<?>[] t = m.getParameterTypes();
				if (t.length > 2 && t[0] == String.class && t[1] == String.class) {
					a[1] = a[0] != null ? name((String) a[0]) : c.getSchema();
					a[0] = null;
					for (int i = 2; i < a.length; i++)
						if (a[i] instanceof String)
							a[i] = ((String) a[i]).toUpperCase(Locale.ENGLISH);
				}
			} else if (a != null && a.length > 0 && a[0] instanceof String
					&& (n.startsWith("prepare") || n.startsWith("execute") || n.equals("addBatch") || n.equals("nativeSQL"))) {
				a[0] = conn.rewrite((String) a[0]);
			}
			if (n.equals("setString") && target instanceof PreparedStatement && "".equals(a[1])) {
				String v = null;
				try {
					v = blank(((PreparedStatement) target).getParameterMetaData().getParameterType(((Integer) a[0]).intValue()));
				} catch (SQLException e) {
				}
				if (v != null)
					a[1] = v.equals("0") ? "0" : "1900-01-01 00:00:00";
			}
			Object r;
			try {
				r = m.invoke(target, a);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			if (r instanceof Statement || r instanceof DatabaseMetaData)
				return new Handler(r, conn, null).proxy;
			return r;
		}

		/** Makes database db (an H2 schema) with its catalogue views, unless this connection has seen it. */
		void ensure(String db) throws SQLException {
			String s = name(db);
			if (!ready.add(s))
				return;
			Connection c = (Connection) target;
			synchronized (SQLServerDriver.class) {
				PreparedStatement q = c.prepareStatement(
						"select count(*) from information_schema.tables where table_schema=? and table_name='SYSOBJECTS'");
				try {
					q.setString(1, s);
					ResultSet rs = q.executeQuery();
					rs.next();
					if (rs.getInt(1) > 0)
						return;
				} finally {
					q.close();
				}
				String v = "CREATE OR REPLACE VIEW \"" + s + "\".", id = "\"" + s + "\".OBJECT_ID(TABLE_NAME) ID";
				String in = " WHERE TABLE_SCHEMA='" + s + "'";
				String xtype = "CAST(CASE WHEN TABLE_TYPE='BASE TABLE' THEN 'U' WHEN TABLE_NAME IN "
						+ "('SYSOBJECTS','SYSCOLUMNS','SYSDATABASES','SYSLOGINS') THEN 'S' ELSE 'V' END AS VARCHAR_IGNORECASE)";
				Statement st = c.createStatement();
				try {
					st.execute("CREATE SCHEMA IF NOT EXISTS \"" + s + "\"");
					st.execute("CREATE ALIAS IF NOT EXISTS \"" + s + "\".OBJECT_ID FOR \"" + SQLServerDriver.class.getName() + ".objectId\"");
					st.execute(v + "SYSOBJECTS AS SELECT CAST(TABLE_NAME AS VARCHAR_IGNORECASE) NAME, " + id + ", " + xtype + " XTYPE, "
							+ xtype + " TYPE, CASE WHEN TABLE_TYPE='BASE TABLE' THEN 1 ELSE 0 END STATUS FROM INFORMATION_SCHEMA.TABLES" + in);
					st.execute(v + "SYSCOLUMNS AS SELECT CAST(COLUMN_NAME AS VARCHAR_IGNORECASE) NAME, " + id + ", ORDINAL_POSITION COLID, "
							+ "COALESCE(CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION) LENGTH FROM INFORMATION_SCHEMA.COLUMNS" + in);
					if (s.equals("MASTER")) { // a new file: text compares as in SQL Server's default collation (kept by H2)
						st.execute("SET IGNORECASE TRUE");
						st.execute(v + "SYSDATABASES AS SELECT CAST(SCHEMA_NAME AS VARCHAR_IGNORECASE) NAME, '" + file.replace("'", "''")
								+ "' FILENAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME NOT IN ('INFORMATION_SCHEMA','PUBLIC')");
						st.execute(v + "SYSLOGINS AS SELECT CAST(USER_NAME AS VARCHAR_IGNORECASE) NAME FROM INFORMATION_SCHEMA.USERS");
					}
				} finally {
					st.close();
				}
			}
		}

		/** Upper-case column name -> java.sql.Types of a table named as the code names it (db.dbo.t, db..t, t). */
		Map<String, Integer> columnTypes(String table) throws SQLException {
			String[] p = table.replace("..", ".").split("\\.");
			Connection c = (Connection) target;
			Map<String, Integer> t = new HashMap<String, Integer>();
			ResultSet r = c.getMetaData().getColumns(null, p.length > 1 ? name(p[0]) : c.getSchema(), name(p[p.length - 1]), null);
			while (r.next())
				t.put(r.getString("COLUMN_NAME"), Integer.valueOf(r.getInt("DATA_TYPE")));
			r.close();
			return t;
		}

		/** The statement with '' given to number or datetime columns as SQL Server stores it. */
		String blanks(String sql) throws SQLException {
			List<int[]> items = null;
			List<String> cols = new ArrayList<String>();
			Matcher m = INSERT_COLS.matcher(sql);
			String table = null;
			if (m.lookingAt()) {
				table = m.group(1);
				for (String col : m.group(2).split(","))
					cols.add(name(col));
				items = items(sql, m.end(), false);
				if (items.size() != cols.size())
					return sql;
			} else if ((m = UPDATE_SET.matcher(sql)).lookingAt()) {
				table = m.group(1);
				items = items(sql, m.end(), true);
			} else
				return sql;
			if (sql.indexOf("''") < 0)
				return sql;
			Map<String, Integer> types = null;
			StringBuilder b = new StringBuilder(sql);
			for (int i = items.size() - 1; i >= 0; i--) {
				int[] it = items.get(i);
				String item = sql.substring(it[0], it[1]), col = null;
				int at = it[0];
				if (!cols.isEmpty()) {
					if (item.trim().equals("''"))
						col = cols.get(i);
				} else {
					Matcher e = SET_BLANK.matcher(item);
					if (e.matches()) {
						col = name(e.group(1));
						at = it[0] + item.lastIndexOf("''");
					}
				}
				if (col == null)
					continue;
				if (types == null)
					types = columnTypes(table);
				String v = blank(types.get(col));
				if (v != null) {
					int q = cols.isEmpty() ? at : it[0] + item.indexOf("''");
					b.replace(q, q + 2, v);
				}
			}
			return b.toString();
		}

		/** Spans of the items from start, split at top-level commas, to the closing parenthesis or a top-level where. */
		static List<int[]> items(String s, int start, boolean toWhere) {
			List<int[]> l = new ArrayList<int[]>();
			int depth = 0, from = start, i = start;
			for (char q = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				if (q != 0) {
					if (ch == q)
						q = 0;
				} else if (ch == '\'')
					q = ch;
				else if (ch == '(')
					depth++;
				else if (ch == ')' && depth-- == 0)
					break;
				else if (depth == 0 && ch == ',') {
					l.add(new int[] {from, i});
					from = i + 1;
				} else if (toWhere && depth == 0 && Character.isWhitespace(ch) && WHERE.matcher(s).region(i + 1, s.length()).lookingAt())
					break;
			}
			l.add(new int[] {from, i});
			return l;
		}

		/** The statement as H2 takes it. */
		String rewrite(String sql) throws SQLException {
			if (DDL.matcher(sql).lookingAt())
				textColumns = null;
			Matcher m = INSERT_VALUES.matcher(sql);
			if (m.lookingAt()) { // SQL Server leaves identity columns out of "insert into t values(...)"
				String t = plain(m.group(1)), sch = null;
				int dot = t.lastIndexOf('.');
				if (dot > 0) { sch = t.substring(0, dot).replace("\"", ""); t = t.substring(dot + 1); }
				StringBuilder cols = new StringBuilder();
				boolean ident = false;
				ResultSet r = ((Connection) target).getMetaData().getColumns(null, sch == null ? ((Connection) target).getSchema() : sch.toUpperCase(Locale.ENGLISH), t.replace("\"", "").toUpperCase(Locale.ENGLISH), null);
				while (r.next()) {
					if ("YES".equals(r.getString("IS_AUTOINCREMENT"))) ident = true;
					else cols.append(cols.length() == 0 ? "" : ",").append('"').append(r.getString("COLUMN_NAME")).append('"');
				}
				r.close();
				if (ident) sql = sql.substring(0, m.end(1)) + " (" + cols + ") " + sql.substring(m.end(1));
			}
			sql = blanks(sql);
			m = USE.matcher(sql);
			if (m.matches()) {
				ensure(m.group(1));
				return "SET SCHEMA " + quote(m.group(1));
			}
			m = CREATE_DB.matcher(sql);
			if (m.lookingAt())
				return "CREATE SCHEMA " + quote(m.group(1));
			m = EXEC.matcher(sql);
			if (m.matches()) {
				List<String> a = new ArrayList<String>();
				Matcher g = ARG.matcher(m.group(2));
				while (g.find())
					a.add(g.group(1) != null ? g.group(1).replace("''", "'") : g.group(2));
				String proc = m.group(1).toLowerCase(Locale.ENGLISH);
				if (proc.equals("sp_addlogin") && a.size() > 0)
					return "CREATE USER " + quote(a.get(0)) + " PASSWORD '" + (a.size() > 1 ? a.get(1) : "").replace("'", "''") + "'";
				if (proc.equals("sp_addsrvrolemember") && a.size() > 1 && a.get(1).equalsIgnoreCase("sysadmin"))
					return "ALTER USER " + quote(a.get(0)) + " ADMIN TRUE";
				if (proc.equals("sp_rename") && a.size() > 1) {
					String obj = a.get(0);
					if (a.size() > 2 && a.get(2).equalsIgnoreCase("column")) {
						int dot = obj.lastIndexOf('.');
						return "ALTER TABLE " + rewrite(obj.substring(0, dot)) + " ALTER COLUMN " + quote(obj.substring(dot + 1))
								+ " RENAME TO " + quote(a.get(1));
					}
					return "ALTER TABLE " + rewrite(obj) + " RENAME TO " + quote(a.get(1));
				}
			}
			m = SELECT_ALIAS.matcher(sql);
			if (m.lookingAt()) { // T-SQL "select name=expr ...": the first item as "expr name"
				int i = m.end(), depth = 0;
				for (char q = 0; i < sql.length(); i++) {
					char ch = sql.charAt(i);
					if (q != 0) {
						if (ch == q)
							q = 0;
					} else if (ch == '\'')
						q = ch;
					else if (ch == '(')
						depth++;
					else if (ch == ')')
						depth--;
					else if (depth == 0 && (ch == ',' || FROM.matcher(sql).region(i, sql.length()).lookingAt()))
						break;
				}
				sql = m.group(1) + sql.substring(m.end(), i) + " " + m.group(2) + sql.substring(i);
			}
			// the rest is rewritten outside quoted text only
			StringBuilder out = new StringBuilder(), seg = new StringBuilder();
			char q = 0;
			for (int i = 0; i < sql.length(); i++) {
				char ch = sql.charAt(i);
				if (q == 0 && ch == '\'' && sql.startsWith("''", i) && !sql.startsWith("'''", i) && (i == 0 || sql.charAt(i - 1) != '\'')) {
					// an empty literal, typed so that H2 can read it back inside a derived table
					out.append(plain(seg.toString())).append("CAST('' AS VARCHAR_IGNORECASE(1))");
					seg.setLength(0);
					i++;
				} else if (q == 0 && (ch == '\'' || ch == '"')) {
					out.append(plain(seg.toString()));
					seg.setLength(0);
					q = ch;
					out.append(ch);
				} else if (q != 0) {
					out.append(ch);
					if (ch == q)
						q = 0;
				} else
					seg.append(ch);
			}
			return out.append(plain(seg.toString())).toString();
		}

		Set<String> textColumns() throws SQLException {
			Set<String> t = textColumns;
			if (t == null) {
				t = new HashSet<String>();
				Statement st = ((Connection) target).createStatement();
				try {
					ResultSet r = st.executeQuery("select distinct column_name from information_schema.columns where table_schema<>'INFORMATION_SCHEMA'"
							+ " and data_type in ('CHARACTER VARYING','CHARACTER','VARCHAR_IGNORECASE')");
					while (r.next())
						t.add(r.getString(1));
				} finally {
					st.close();
				}
				textColumns = t;
			}
			return t;
		}

		private String plain(String s) throws SQLException {
			if (s.length() == 0)
				return s;
			s = IDENTITY_INSERT.matcher(s).replaceAll("");
			s = DATEPART.matcher(s).replaceAll("EXTRACT($1 FROM ");
			Matcher k = CLUSTERED.matcher(s); // T-SQL takes a key after a column without a comma, and (non)clustered
			StringBuffer kb = new StringBuffer();
			while (k.find())
				k.appendReplacement(kb, Matcher.quoteReplacement(", " + k.group(1) + " (" + k.group(2).replaceAll("(?i)\\s+(asc|desc)\\b", "") + ")"));
			s = k.appendTail(kb).toString();
			// styles 20, 23, 120 and 121 are the ISO form H2 gives a datetime as text anyway
			s = ISO_STYLE.matcher(s).replaceAll("$1)");
			Matcher m = DB_DOT.matcher(s);
			StringBuffer b = new StringBuffer();
			while (m.find()) {
				ensure(m.group(1));
				m.appendReplacement(b, Matcher.quoteReplacement(m.group(1) + "."));
			}
			s = DBO_DOT.matcher(m.appendTail(b).toString()).replaceAll("");
			m = NUM_COMPARE.matcher(s);
			b = new StringBuffer();
			while (m.find()) {
				String col = m.group(2) != null ? m.group(2) : m.group(5);
				if (!textColumns().contains((m.group(2) != null ? m.group(3) : m.group(6)).toUpperCase(Locale.ENGLISH)))
					continue;
				String num = "case when trim(" + col + ")='' then '0' else " + col + " end";
				m.appendReplacement(b, Matcher.quoteReplacement(m.group(1) + (m.group(2) != null ? num : m.group(4) + num)));
			}
			s = m.appendTail(b).toString();
			m = BRACKET.matcher(s);
			b = new StringBuffer();
			while (m.find())
				m.appendReplacement(b, Matcher.quoteReplacement(quote(m.group(1))));
			return m.appendTail(b).toString();
		}
	}
}
