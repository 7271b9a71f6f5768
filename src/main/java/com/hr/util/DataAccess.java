package com.hr.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Fetches the container's JNDI data source "jdbc/SqlServer". getAccess() shares one instance.
 */
public class DataAccess
{
	private Connection connection = null;
	private static DataAccess instance = null;

	private Context initialContext = null;

	public DataAccess()
	{

		try
		{
			this.initialContext = new InitialContext();
		}
		catch (NamingException ex)
		{
			// If this fails, initialContext stays null and lookup() creates its own.
			System.err.println(new StringBuffer().append("ERROR-0: ").append(getClass().getName()).append(ex).toString());
		}
	}

	public static synchronized DataAccess getAccess()
	{
		if (instance == null) {
			instance = new DataAccess();
		}
		return instance;
	}

	public DataSource lookup()
	{
		DataSource ds = null;
		try {
			Context envCtx = (Context) (this.initialContext != null ? this.initialContext : new InitialContext()).lookup("java:comp/env");

			ds = (DataSource)envCtx.lookup("jdbc/SqlServer");
		}
		catch (NamingException ex) {
			System.err.println(new StringBuffer().append("ERROR-2: ").append(getClass().getName()).append(ex).toString());
		}
		// This is null when the lookup failed.
		return ds;
	}

	public Connection getConnection() throws SQLException
	{
		Connection conn = this.connection;
		// Only type 2 opens a connection, and throws when it cannot. Any other type returns whatever
		// connection is already held, or null. Each successful call replaces the held one.
		switch (ConfigInfo.currentDBType)
		{
		case 2:
			try {
				Context iniCtx = new InitialContext();
				DataSource ds = (DataSource)iniCtx.lookup("java:comp/env/jdbc/SqlServer");

				conn = ds.getConnection();
				this.connection = conn;
			} catch (NamingException ex) {
				throw new SQLException(ex);
			}
		}

		return conn;
	}
}
