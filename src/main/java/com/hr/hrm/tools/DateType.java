/*
 * Declares an empty public class with no members.
 */
package com.hr.hrm.tools;

public class DateType
{
}
