/*
 * Creates a JNDI InitialContext and leaves the DataSource null.
 */
package com.hr.info;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class test extends Thread{

    public static void main(String[] args) throws Exception {
      new InitialContext();
      DataSource ds=null;
    }
}
