/*
 * Holds only an entry point that constructs one instance and does nothing else.
 */
package com.hr.hrm.report;

public class YearSalary {

  public static void main(String[] args) {
        new YearSalary();
  }
}
