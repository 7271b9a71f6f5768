/*
 * Thin HrDB subclass that only hands a pool to its parent; main builds one from the shared pool
 * and discards it.
 */
package com.hr.user;

import com.hr.util.ConnectionPool;
import com.hr.util.HrDB;

public class EmployeeAdmin extends HrDB{
  public EmployeeAdmin(Object pool) {
    super(pool);
  
  }
     public static void main(String[] args) throws Exception{
    
        new EmployeeAdmin(ConnectionPool.getPool());
  } 
    
}
