/*
 * Implements MyInterface by printing which method was called; bb and cc return fixed strings, and
 * cc is not part of the interface.
 */
package com.hr.test;

public class InterfaceImpl implements MyInterface
{

    public void aa()
    {
        System.out.println("call aa");
    }

    public String bb()
    {
        System.out.println("call bb");
        return "yjyjy";
    }

    public String cc()
    {
        System.out.println("call cc");
        return "cccc";
    }

    public static void main(String[] args)
    {
    }

}
