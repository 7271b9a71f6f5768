/*
 * Holds a year, a month and a day as separate int fields, each with a plain getter and setter. No
 * range check is applied, so zero or a negative value is stored as given.
 */
package com.hr.hrm.tools;

public class DateFormat
{
    private int year;
    private int month;
    private int day;

    public int getDay()
    {
        return day;
    }

    public void setDay(int day)
    {
        this.day = day;
    }

    public int getMonth()
    {
        return month;
    }

    public void setMonth(int month)
    {
        this.month = month;
    }

    public int getYear()
    {
        return year;
    }

    public void setYear(int year)
    {
        this.year = year;
    }

    public String getDate()
    {
        return null;
    }

    public static void main(String[] args)
    {
    }
}
