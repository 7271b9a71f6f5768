/*
 * BaseDataOP subclass that only passes the given pool to its parent constructor.
 */
package com.hr.user;

import com.hr.util.BaseDataOP;

public class setTempSessionServicePermit extends BaseDataOP{
  public setTempSessionServicePermit(Object pool) {
    super(pool);

  }

}
