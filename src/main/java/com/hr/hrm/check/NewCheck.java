/*
 * Empty data-operation class that only hands the pool to BaseDataOP; its main does nothing.
 */
package com.hr.hrm.check;

import com.hr.util.BaseDataOP;

public class NewCheck extends BaseDataOP {
  private Object pool = null;

  public NewCheck(Object pool) {
    super(pool);
  }

  public static void main(String[] args) {
  }

}
