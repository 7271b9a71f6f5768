/*
 * Contract for a pool that lends PreparedConnection objects, takes them back through free, and
 * sets the database a connection uses.
 */
package com.hr.util;

import java.sql.SQLException;

public interface HighrunConnectionPool {
    public  PreparedConnection getConnection() throws SQLException;

    public void free(PreparedConnection conn);
    
    public void setDatabase(String database,PreparedConnection conn);


}
