/*
 * Declares an empty public class whose only member is a constructor that does nothing.
 */
package com.hr.plat.common;

public class Untitled1
{
  public Untitled1()
  {
  }
}
