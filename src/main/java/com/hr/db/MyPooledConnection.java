/*
 * Wraps one connection taken lazily from the shared ConnectionPool. The first getConnection
 * borrows a PreparedConnection, and later calls reuse it until close hands it back. close then
 * sends a connectionClosed event to every registered listener, even when nothing was borrowed.
 * Statement event listeners are accepted and ignored.
 */
package com.hr.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

import com.hr.util.ConnectionPool;
import com.hr.util.PreparedConnection;

/**
 * 连接池中的一个物理连接,取自ConnectionPool,close时交回并通知监听者.
 */
public class MyPooledConnection implements PooledConnection {
    private Vector listeners = new Vector();
    private PreparedConnection pconn = null;

    public Connection getConnection() throws SQLException {
        // Borrows only once, so repeated calls return the same underlying connection.
        if (pconn == null) {
            pconn = ConnectionPool.getPool().getConnection();
        }
        return pconn.getConnection();
    }

    public void close() throws SQLException {
        if (pconn != null) {
            ConnectionPool.getPool().free(pconn);
            // Clearing the field lets a later getConnection borrow again, and a second close does
            // not free the same connection twice.
            pconn = null;
        }
        for (int i = 0; i < listeners.size(); i++) {
            ((ConnectionEventListener) listeners.get(i)).connectionClosed(new ConnectionEvent(this));
        }
    }

    public void addConnectionEventListener(ConnectionEventListener listener) {
        listeners.add(listener);
    }

    public void removeConnectionEventListener(ConnectionEventListener listener) {
        listeners.remove(listener);
    }

    public void addStatementEventListener(StatementEventListener listener) {
    }

    public void removeStatementEventListener(StatementEventListener listener) {
    }
}
