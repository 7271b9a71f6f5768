/*
 * Declares an empty class whose main only creates an instance.
 */
package com.hr.leave;

public class UserInfoOP{


  public UserInfoOP() {}


  public static void main(String[] args) {
    new UserInfoOP();
  }
}
