/*
 * Implements ConnectionEventListener with empty handlers, so close and error events delivered to
 * it have no effect.
 */
package com.hr.db;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

public class MyConnectionEventListener implements ConnectionEventListener {

    public void connectionClosed(ConnectionEvent event) {
    }

    public void connectionErrorOccurred(ConnectionEvent event) {
    }

    public static void main(String[] args) {

    }

}
