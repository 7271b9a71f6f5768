/*
 * Pairs an address-group id with its name and keeps Object's default toString.
 */
package com.cyvotia.webmail.soap;

public class xaddrgp extends anyItem{
    public String id;
    public String name;


    public xaddrgp() {
    }

    public xaddrgp(String id,String name){
      this.id=id;
      this.name=name;
    }


}
