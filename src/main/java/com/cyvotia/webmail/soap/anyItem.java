/*
 * Empty common base type that every item class in this package extends.
 */
package com.cyvotia.webmail.soap;

public class anyItem{
    public anyItem()
    {

    }


}
