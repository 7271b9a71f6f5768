/*
 * Builds the pool data source and requests one pooled connection, discarding it.
 */
package com.hr.db;

public class Test {

    public static void main(String[] args) throws Exception {
        MyConnectionPoolDataSource pool = new MyConnectionPoolDataSource();
        pool.getPooledConnection();
    }

}
