/*
 * Supplies pooled connections through the no-argument getPooledConnection, which creates a
 * MyPooledConnection and registers a MyConnectionEventListener on it. The credential overload and
 * the log and timeout accessors return fixed values or ignore their arguments, and getParentLogger
 * always throws.
 */
package com.hr.db;

import java.io.PrintWriter;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class MyConnectionPoolDataSource implements ConnectionPoolDataSource {

    public PooledConnection getPooledConnection(String user, String password)
            throws SQLException {
        // Returns null whatever the credentials, so only the no-argument overload yields a
        // connection.
        return null;
    }

    public PooledConnection getPooledConnection() throws SQLException {
        MyPooledConnection pooledconn = new MyPooledConnection();
        MyConnectionEventListener listener = new MyConnectionEventListener();
        // Sends a close event to the listener directly, before it is registered; its empty handler
        // makes this call have no effect.
        listener.connectionClosed(new ConnectionEvent(pooledconn));
        pooledconn.addConnectionEventListener(listener);
        return pooledconn;
    }

    public static void main(String[] args) {

    }

    public PrintWriter getLogWriter() throws SQLException {
        return null;
    }

    public int getLoginTimeout() throws SQLException {
        return 0;
    }

    public void setLogWriter(PrintWriter out) throws SQLException {

    }

    public void setLoginTimeout(int seconds) throws SQLException {

    }

    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
        // Always throws, so callers cannot obtain a parent logger from this source.
        throw new java.sql.SQLFeatureNotSupportedException();
    }
}
